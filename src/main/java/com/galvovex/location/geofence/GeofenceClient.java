/*
 * Keeps geofence rules in memory, keyed by rule id, and for each position report runs every rule
 * bound to that report's gps id. addRule rejects null and any rule failing isValid, and a rule
 * with an id already present replaces the earlier one. doCheck picks rules through
 * getRulesByGpsId, collects each rule whose own doCheck returns true, and passes them together to
 * one listener. The listener is called only when one is set and at least one rule fired; the order
 * of rules follows HashMap iteration.
 */
package com.galvovex.location.geofence;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <br>类功能描述:电子围栏客户端</br>
 * <br>功能详细描述: 管理规则，检查规则和位置数据的符合度，一旦位置数据符合某个规则，则通知告警接口</br>
 * 
 */
public class GeofenceClient{
	
	private Map<String,GeoFenceRule> rules = new HashMap<String,GeoFenceRule>();
	
	/**
	 * Stays null until a non-null listener is set; later calls can replace it, but null input is
	 * ignored, so it can never be cleared.
	 */
	private OnGeofenceAlarmListener alarmListener;

	/** Alarm接口 */
	public interface OnGeofenceAlarmListener {
		void onAlarm(List<GeoFenceRule> rulesAlarmed);
	}
	
	/** 增加一个Rule */
	public void addRule(GeoFenceRule rule) throws GeoFenceException{
		
		if (null == rule){
			throw new GeoFenceException("输入的Rule对象为空");
		}
		if(true != rule.isValid()){
			throw new GeoFenceException("输入的Rule对象不合法，请检查是否正确配置");
		}
		this.rules.put(rule.getId(), rule);
		
		return;
	}
	
	/** 根据ID获取Rule */
	public GeoFenceRule getRuleById(String id){
		
		if(this.rules.containsKey(id)){
			
			return this.rules.get(id);
		}else{

			return null;
		}
	}
	
	/** 根据gpsId获取Rule */
	public List<GeoFenceRule> getRulesByGpsId(String gpsId){
		
		List<GeoFenceRule> outList = new ArrayList<GeoFenceRule>();
		
		// Scans every stored rule, so the cost grows with the total number of rules, not with the
		// number of matches.
		Set<String> keys = rules.keySet();
		Iterator<String> itr = keys.iterator();
		String key = null;
		GeoFenceRule rule = null;
		
		while(itr.hasNext()){
			
			key = itr.next();
			
			rule = rules.get(key);
			
			if(rule.getGpsId().equals(gpsId)){
				
				outList.add(rule);
			}
		}
		
		return outList;
	}
	
	/** 移除一个rule */
	public void removeRule(GeoFenceRule rule){
		
		if (null == rule){
			return;
		}
		
		removeRuleById(rule.getId());
		
		return;
	}
	
	/** 移除一个rule */
	public void removeRuleById(String id){
		
		if (null == id){
			return;
		}
		
		if(this.rules.containsKey(id)){
			
			this.rules.remove(id);
		}
		
		return;
	}
	
	/** 移除所有规则 */
	public void removeAllRules(){
		
		this.rules.clear();
		return;
	}
	
	/** 设置告警接口 */
	public void setGeofenceAlarmListener(OnGeofenceAlarmListener onGeofenceAlarmListener){
		
		if(null != onGeofenceAlarmListener){
			
			this.alarmListener = onGeofenceAlarmListener;
		}
	}
	
	/**
	 * <br>方法描述:检查规则符合度，存在符合条件的规则时通知告警接口
	 * @param gpsId						定位流水号
	 * @param coordinate				坐标点
	 * 
	 * @throws GeoFenceException 
	 */
	public void doCheck(String gpsId, Coordinate coordinate) throws GeoFenceException{
		
		if(null == gpsId || null == coordinate){
			throw new GeoFenceException("输入的某个参数为空");		
		}

		GeoFenceRule rule = null;
		
		// This local list hides the rules field and holds only the rules bound to gpsId.
		List<GeoFenceRule> rules = getRulesByGpsId(gpsId);
		
		List<GeoFenceRule> rulesAlarmed = new ArrayList<GeoFenceRule>();

		for(int i=0; i< rules.size(); i++){
			
			rule = rules.get(i);
			if(true == rule.doCheck(gpsId,coordinate)){
				rulesAlarmed.add(rule);
			}			
		}
		
		// No call is made for an empty result, so the listener never receives an empty list.
		if(null != alarmListener && rulesAlarmed.size() > 0){
			
			alarmListener.onAlarm(rulesAlarmed);
		}
		
		return;
	}
}
