/*
 * Describes one geofence alarm rule: a fence, an optional time window and a list of trigger
 * conditions. doCheck first rejects the point when the current time falls outside the window. It
 * then asks each condition whether it fires for the coordinate against the rule's fence and
 * collects those that do into triggeredConditions. The rule matches when at least one condition
 * fires. The getters return the internal lists themselves, so a caller's changes alter the rule.
 */
package com.galvovex.location.geofence;

import com.galvovex.location.geofence.conditions.TriggerCondition;
import com.galvovex.location.geofence.fences.GeoFence;
import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * <br>类功能描述:电子围栏服务规则，用于描述一个电子围栏告警规则</br>
 */
public final class GeoFenceRule{
	/** 规则名称 */
	private String name;
	
	/** 规则ID */
	private String id;
	
	/** 定位流水号 */
	private String gpsId;
	
	/** 开始生效时间 */
	private Calendar startTime;
	
	/** 失效时间 */
	private Calendar endTime;

	/** 围栏 */
	private GeoFence geoFence;
	
	/** 触发条件 */
	private List<TriggerCondition> triggerConditions;
	
	/** 已触发的条件 */
	private List<TriggerCondition> triggeredConditions;
	
	/**
	 * Nothing is validated here; isValid reports whether id, gpsId and the fence are usable.
	 */
	public GeoFenceRule(String id,String name, String gpsId, GeoFence geoFence,
			Calendar startTime, Calendar endTime, TriggerCondition[] conditions)
	{
		this.id = id;
		
		// A null or empty name falls back to the id.
		if(null != name && name.length() > 0){
			this.name = name;
		}else{
			this.name = id;
		}
		
		this.gpsId = gpsId;
		this.startTime = startTime;
		this.endTime = endTime;
		this.geoFence = geoFence;
		
		this.triggerConditions = new ArrayList<TriggerCondition>();
		
		// The array is copied into the rule's own list; a null array leaves no conditions.
		if(null != conditions){
			
			for(int i=0;i<conditions.length;++i){
				
				this.triggerConditions.add(conditions[i]);
			}
		}
		
		this.triggeredConditions = new ArrayList<TriggerCondition>();
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGpsId() {
		return gpsId;
	}

	public void setGpsId(String gpsId) {
		this.gpsId = gpsId;
	}

	/** 设置生效时间 */
	public void setTimeRange(Calendar startTime, Calendar endTime)
	{
		this.startTime = startTime;
		this.endTime = endTime;
	}
	
	/** 获取生效时间 */
	public Calendar getStartTime()
	{
		return this.startTime;
	}
	
	/** 获取失效时间 */
	public Calendar getEndTime()
	{
		return this.endTime;
	}

	/** 增加一个触发条件 */
	public void addTriggerCondition(TriggerCondition triggerCondition)
	{
		try{
			this.triggerConditions.add(triggerCondition);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 移除一个触发条件 */
	public void removeTriggerCondition(TriggerCondition triggerCondition)
	{
		// remove drops only the first equal entry, so a condition added twice keeps one copy.
		if (this.triggerConditions.contains(triggerCondition))
		{
			this.triggerConditions.remove(triggerCondition);
		}
		return;
	}

	/** 移除所有触发条件 */
	public void removeAllTriggerCondition()
	{
		this.triggerConditions.clear();
		return;
	}

	/** 获取触发条件列表 */
	public List<TriggerCondition> getTriggerConditions()
	{
		// This is the live list, not a copy; editing it changes what doCheck evaluates.
		return this.triggerConditions;
	}
	
	/** 获取已触发的条件列表 */
	public List<TriggerCondition> getTriggerConditionsTriggered()
	{
		return this.triggeredConditions;
	}
	
	/**
	 * 判断规则有效性
	 * @return 返回规则是否有效，true（有效）；false（无效）
	 */
	public boolean isValid(){

		// The name and the time range are not checked. For example, id "r1" with gpsId "" gives
		// false.
		if(null != this.id && this.id.length() > 0 
				&& null != this.gpsId && this.gpsId.length() > 0
				&& null != this.geoFence && this.geoFence.isValid()){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * <br>方法描述:判断规则时效性</br>
	 * @return true（超出时间范围）；false（在时间范围内）
	 */
	public boolean isOutofDate()
	{
		// Either bound may be null for an open-ended window. With only endTime set, just the end
		// is tested.
		if (null == this.startTime && null == this.endTime){
			
			//若规则服务没有限定时间段，规则持久有效。
			return false;
		}

		try{
			// before and after compare instants and are strict, so a time exactly equal to a bound
			// counts as inside the window.
			Calendar now = Calendar.getInstance(Locale.CHINA);

			if (null != this.startTime && now.before(this.startTime)){
				return true;
			}

			if (null != this.endTime && now.after(this.endTime)){
				return true;
			}

			return false;
		}catch (Exception e) {
			// Any failure while comparing treats the rule as inside its window.
			return false;
		}
	}

	/**
	 * <br>方法描述:检查规则符合度</br>
	 * @param gpsId						定位流水号
	 * @param coordinate				坐标点
	 * @return  true（有匹配）；false（无匹配）
	 */
	public boolean doCheck(String gpsId, Coordinate coordinate){
		
		//规则超出时间段，判为无效规则，直接返回false
		if (true == isOutofDate()){
			// Returning before the clear below leaves triggeredConditions holding the previous
			// call's results.
			return false;
		}
		
		// Cleared before each check so the list reflects only this coordinate.
		this.triggeredConditions.clear();
		TriggerCondition triggerCondition = null;
		for (int i = 0; i < this.triggerConditions.size(); i++) {
			
			triggerCondition = this.triggerConditions.get(i);
			
			//判断当前触发条件是否有效
			if (true == triggerCondition.canTriggered(coordinate,this.geoFence))
			{
				this.triggeredConditions.add(triggerCondition);
			}
		}

		//只要有一个触发条件生效，就认为告警
		if (this.triggeredConditions.size() > 0){
			return true;
		}else{
			return false;
		}
	}
	
}
