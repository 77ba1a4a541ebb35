package com.galvovex.location.geofence.fences;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;

/**
 * 电子围栏的折线描述方式。
 * <p>
 * 用多个节点按顺序构造的折线来描述的电子围栏，按折线缓冲区构造电子围栏区域。
 */

public class PolylineGeoFence extends GeoFence {
	/**
	 * 构成电子围栏的缓冲区半径数据。
	 */
	private double radius = 0;

	/**
	 * 构造一个指定折线、缓冲区半径的电子围栏。
	 * <p>
	 * 半径的单位与所用坐标系的单位一致，如当SRID为4326即WGS84时，半径的单位为度。
	 * </p>
	 * 
	 * @param id
	 *            电子围栏ID。
	 * @param radius
	 *            电子围栏半径，不能小于等于0。
	 * @param coords
	 *            构成电子围栏的折线坐标数据，至少包括两个坐标。
	 */
	public PolylineGeoFence(String id, double radius, Coordinate[] coords) {
		this.radius = radius;
		this.id = id;
		// The array is kept by reference, not copied.
		this.coords = coords;
	}

	/**
	 * 获取该电子围栏半径数据。
	 * 
	 * @return 电子围栏半径数据
	 */
	public double getRadius() {
		return radius;
	}

	/**
	 * 设置该电子围栏半径数据。
	 * 
	 * @param radius
	 *            电子围栏半径数据，不能小于等于0。
	 */
	public void setRadius(double radius) {
		this.radius = radius;
	}
	
	/**
	 * 用于验证当前构造的折线电子围栏的有效性。
	 * <p>
	 * 确保ID不为空、坐标数组不为空且坐标数量大于1、半径不小于等于0。
	 * </p>
	 * 
	 * @return 数据是否通过验证，可以构成电子围栏和进行电子围栏判定。
	 */
	@Override
	public boolean isValid() {
		// 检查半径进行返回
		if (id == null || id.length() <= 0 || coords == null || coords.length <= 1
				|| radius <= 0) {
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
			// A line string needs at least two points, which matches isValid; fewer makes JTS
			// throw and the result false.
			LineString lineString = this.factory.createLineString(coords);
			// The buffer is in coordinate units, so with SRID 4326 a radius of 0.001 is 0.001
			// degrees, not metres. It is rebuilt on every call.
			Geometry bufferEntity = lineString.buffer(radius);
			return bufferEntity.contains(point);
		} catch (Exception e) {
			return false;
		}
	}
}
