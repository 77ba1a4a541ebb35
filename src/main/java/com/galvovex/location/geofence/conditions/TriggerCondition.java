package com.galvovex.location.geofence.conditions;

import com.galvovex.location.geofence.fences.GeoFence;
import com.vividsolutions.jts.geom.Coordinate;

import java.util.Date;

/**
 * 用来描述围栏区域触发条件的基类。
 */

public abstract class TriggerCondition {
	/*
	 * 触发条件实例的名称
	 */
	private String name;

	/**
	 * 构造函数
	 * @param name 触发条件实例的名称。
	 */
	public TriggerCondition(String name) {
		// A null name becomes "TriggerCondition" plus the current epoch milliseconds, so two
		// instances made in the same millisecond get the same name.
		if(null == name) {
			Date date = new Date();
			this.name = "TriggerCondition"+date.getTime();
		} else {
			this.name = name;
		}
	}

	/**
	 * 获取触发条件实例的名称。
	 * @return 触发条件实例的名称字符串。
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置触发条件实例的名称，在创建实例时默认为TriggerCondition+系统时间，或构造传入字符串。
	 * @param name 触发条件实例的名称。
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * 判断触发条件是否满足，子类必须实现此方法。
	 * @param coord 点数据坐标位置数据。
	 * @param geoFence 围栏数据。
	 * @return 记录是否满足触发条件。
	 */
	abstract public boolean canTriggered(Coordinate coord, GeoFence geoFence);
}
