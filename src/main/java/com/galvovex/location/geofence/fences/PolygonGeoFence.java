package com.galvovex.location.geofence.fences;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LinearRing;

import java.util.Arrays;

/**
 * 封闭的多边形。 用至少具有三个节点构造封闭的多边形环描述的电子围栏。
 * <p/>
 * 按顺序输入节点形成多边形而不互相交叉，根据多边形的包含关系判定点是否位于围栏之内。
 */

public class PolygonGeoFence extends GeoFence {

	/**
	 * 用于验证当前构造的电子围栏的参数是否有效。
	 * <p>
	 * 确保ID不为空、坐标数组不为空且长度大于2。
	 * </p>
	 * 
	 * @return 数据是否通过验证，可以构成电子围栏和进行电子围栏判定。
	 */
	@Override
	public boolean isValid() {
		// 检查节点数量是否足够进行返回
		if (id == null || id.length() <= 0 || coords == null || coords.length <= 2) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 判定某个数据记录是否位于电子围栏之内。
	 * 
	 * @param coord
	 *            记录的坐标数据。
	 * @return 记录是否位于电子围栏之内的判定结果。
	 */
	@Override
	public boolean isContain(Coordinate coord) {
		try {
			Geometry point = this.factory.createPoint(coord);
			// JTS requires a closed ring, with the first coordinate equal to the last, so an open
			// ring is closed with its first node.
			Coordinate[] ring = coords;
			if (!coords[0].equals2D(coords[coords.length - 1])) {
				ring = Arrays.copyOf(coords, coords.length + 1);
				ring[coords.length] = coords[0];
			}
			LinearRing linearRing = this.factory.createLinearRing(ring);
			Geometry polygon = this.factory.createPolygon(
					linearRing, null);
			return polygon.contains(point);
		} catch (Exception e) {
			return false;
		}
	}
}
