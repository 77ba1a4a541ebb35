/*
 * Condition met when a point lies inside the fence. A null point or a null fence gives false;
 * otherwise the result is the isContain result as is.
 */
package com.galvovex.location.geofence.conditions;

import com.galvovex.location.geofence.fences.GeoFence;
import com.vividsolutions.jts.geom.Coordinate;

/**
 * 当前点位置在围栏区域内满足条件的预定义的触发条件类。
 */
public class TriggerWhenWithinGeofence extends TriggerCondition {

	/**
	 * 构造一个当前点位置在围栏区域内才满足的预定义的触发条件。 
	 * @param name 触发条件实例的名称。
	 */
	public TriggerWhenWithinGeofence(String name) {
		super(name);
	}
	
	@Override
	public boolean canTriggered(Coordinate coord, GeoFence geoFence) {
		if ((null == geoFence) || (null == coord)) {
			return false;
		}
		// A fence test that fails internally returns false, so this condition stays unmet.
		if (true == geoFence.isContain(coord)) {
			return true;
		} else {
			return false;
		}
	}
}
