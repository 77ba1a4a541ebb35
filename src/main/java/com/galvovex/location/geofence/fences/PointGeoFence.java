package com.galvovex.location.geofence.fences;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;

/**
 * 用点和半径描述的圆形电子围栏。
 * <p>
 * 根据Buffer算法生成的一个点类型的电子围栏。
 */

public class PointGeoFence extends GeoFence {
	/**
	 * 构成电子围栏的点半径数据。
	 */
	private double radius = 0;

	/**
	 * 构造一个圆形点电子围栏。
	 * <p>
	 * 半径的单位与所用坐标系的单位一致，如当SRID为4326即WGS84时，半径的单位为度。
	 * </p>
	 * 
	 * @param id
	 *            电子围栏ID。
	 * @param radius
	 *            电子围栏半径，不能小于等于0。
	 * @param coords
	 *            构成电子围栏的圆心坐标。
	 */
	public PointGeoFence(String id, double radius, Coordinate coords) {
		this.id = id;
		this.coords = new Coordinate[1];

		this.coords[0] = coords;
		this.radius = radius;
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
	 * 用于验证当前构造的圆形电子围栏的有效性。
	 * <p>
	 * 确保ID不为空、坐标数组不为空、半径不小于等于0。
	 * </p>
	 * 
	 * @return 数据是否通过验证，可以构成电子围栏和进行电子围栏判定。
	 */
	@Override
	public boolean isValid() {
		// 检查半径进行返回
		if (id == null || id.length() <= 0 || coords == null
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
			// The circle is rebuilt from centre and radius on every call, so changes to either
			// take effect at once.
			Point point = this.factory.createPoint(coords[0]);
			Geometry geo = point.buffer(radius);
			// JTS contains is false for a point exactly on the circle's edge. Any exception, for
			// example from a null centre, yields false, so an outside condition then fires.
			return geo.contains(this.factory.createPoint(coord));
		} catch (Exception e) {
			return false;
		}
	}
}
