package com.galvovex.location.geofence.fences;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.PrecisionModel;

/**
 * GeoFence地理围栏的基类。
 * <p>
 * 定义了一个地理围栏的基本属性，包括围栏ID、组成的节点坐标、使用的坐标系和判定方法。
 */

public abstract class GeoFence {
	private int srid = 4326;
	/**
	 * The factory is built from srid's initial value, so a later setSRID does not change the SRID
	 * of geometries it creates. Every subclass gets single-precision floating coordinates.
	 */
	protected GeometryFactory factory = new GeometryFactory(new PrecisionModel(
			PrecisionModel.FLOATING_SINGLE), srid);
	/**
	 * 围栏ID号。
	 */
	protected String id;

	/**
	 * 构成电子围栏的节点坐标值。
	 */
	protected Coordinate[] coords;

	/**
	 * 一个空的GeoFence基类构造函数，供子类调用。
	 */
	protected GeoFence() {

	}

	/**
	 * 获取电子围栏的ID。
	 * 
	 * @return 电子围栏ID
	 */
	public String getId() {
		return id;
	}

	/**
	 * 设置电子围栏的ID。
	 * 
	 * @param id
	 *            电子围栏ID
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 获取组成电子围栏的有序节点坐标值的数组。
	 * 
	 * @return 返回包含坐标值的数组
	 */
	public Coordinate[] getCoords() {
		return coords;
	}

	/**
	 * 设置组成电子围栏的有序节点坐标值数组。
	 * 
	 * @param coords
	 *            包括坐标值的数组
	 */
	public void setCoords(Coordinate[] coords) {
		// The array is stored as given, so later edits by the caller change the fence.
		this.coords = coords;
	}

	/**
	 * 获取该电子围栏所用的坐标系参照编号（SRID），默认为4326即WGS84。
	 * 
	 * @return 坐标系参照号。
	 */
	public int getSRID() {
		return srid;
	}

	/**
	 * 设定电子围栏所用的坐标系参照编号（SRID）。
	 * 
	 * @param sRID
	 *            坐标系参照号。
	 */
	public void setSRID(int sRID) {
		this.srid = sRID;
	}

	/**
	 * 用于验证当前构造的电子围栏的参数是否有效，子类必须实现此方法。
	 * 
	 * @return 数据是否通过验证，可以构成电子围栏和进行电子围栏判定。
	 */
	public abstract boolean isValid();

	/**
	 * 判定某个数据记录是否位于电子围栏之内。
	 * 
	 * @param coord
	 *            记录的坐标数据。
	 * @return 记录是否位于电子围栏之内的判定结果。
	 */
	public abstract boolean isContain(Coordinate coord);
}
