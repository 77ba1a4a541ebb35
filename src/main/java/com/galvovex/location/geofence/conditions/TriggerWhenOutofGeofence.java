/*
 * Condition met when a point lies outside the fence. A null point or a null fence gives false;
 * otherwise the result is the opposite of isContain.
 */
package com.galvovex.location.geofence.conditions;

import com.galvovex.location.geofence.fences.GeoFence;
import com.vividsolutions.jts.geom.Coordinate;

/**
 * 当前点位置在围栏区域外满足条件的预定义的触发条件类。
 */
public class TriggerWhenOutofGeofence extends TriggerCondition {

	/**
	 * 构造一个当前点位置在围栏区域之外时才满足的预定义的触发条件。 
	 * @param name 触发条件实例的名称。
	 */
	public TriggerWhenOutofGeofence(String name) {
		super(name);
	}
	
	@Override
	public boolean canTriggered(Coordinate coord, GeoFence geoFence) {
		if ((null == geoFence) || (null == coord)) {
			return false;
		}
		// A fence whose isContain fails internally returns false, so the point counts as outside
		// here.
		if (true == geoFence.isContain(coord)) {
			return false;
		} else {
			return true;
		}
	}
}
