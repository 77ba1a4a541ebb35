/*
 * Fetches collection strategies from the LBS management servlet and turns the JSON replies into
 * CollectConfig objects. Each method posts UTF-8 form fields through HttpUtil.postData, compares
 * the top-level "code" with ServerConfig.successCode, and then reads "result" on success or
 * "error" otherwise. A missing key or a wrongly typed value makes the JSON library throw, and that
 * is wrapped in EZLBSException, so callers see one checked exception for both server refusals and
 * malformed replies.
 */
package com.galvovex.location.config;

import com.galvovex.location.EZLBSException;
import com.galvovex.location.HttpUtil;
import com.galvovex.location.ServerConfig;
import com.galvovex.location.entity.Device;
import com.galvovex.location.service.entity.CollectConfig;
import com.galvovex.location.service.settings.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {
	/**
	 * Built once in the constructor from ServerConfig's static values, so an instance keeps this
	 * address even if those values change later; create the manager after the addresses are set.
	 */
	private String serverUrl;
	
	public ConfigManager() {
		serverUrl = ServerConfig.lbsServerUrl + ServerConfig.lbsManagerServlet;
	}
	
	/**
	 * 获取设备对应的各个策略
	 */
	public List<CollectConfig> getSettings(Device device) throws EZLBSException{
		
		// Returns one CollectConfig per element of the "result" array; an empty array is thrown as
		// an error instead of being returned as an empty list.
		List<CollectConfig>  strategies = new ArrayList<CollectConfig>();
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(ServerConfig.methodKey,ServerConfig.getSettingsMethod));
		params.add(new BasicNameValuePair("id",device.getId()));
		
		String retSrc = HttpUtil.postData(serverUrl,"UTF-8",params);
		
		try {
			// getString also turns a numeric code into text, so the reply may carry the code as a
			// number or as a string before parseInt.
			JSONObject jo = new JSONObject(retSrc);
			//如果调用服务器接口得到正确响应
			if(Integer.parseInt(jo.getString("code")) == ServerConfig.successCode){
				JSONArray jArray = jo.getJSONArray("result");
				if(jArray.length() > 0){
					for(int i=0; i<jArray.length();i++){
						CollectConfig strategy = new CollectConfig();
						
						JSONObject jObject = jArray.getJSONObject(i);
						strategy.setStartTime(DateUtil.getStragetyTime(jObject.getString("startTime"), "yyyy-MM-dd HH:mm:ss"));
						strategy.setStopTime(DateUtil.getStragetyTime(jObject.getString("stopTime"), "yyyy-MM-dd HH:mm:ss"));
						strategy.setUploadFreq(jObject.getInt("freq"));
						strategy.setType(jObject.getInt("type"));
						strategy.setCache(jObject.getBoolean("cache"));
						strategy.setCacheCount(jObject.getLong("cacheCount"));
						strategy.setCacheFreq(jObject.getLong("cacheFreq"));
						// The reply uses the keys isCompress, isShare and isRectify; getDeviceSet
						// reads "compress" instead and never reads the last two.
						strategy.setCompress(jObject.getBoolean("isCompress"));
						strategy.setIntervalCount(jObject.getInt("intervalCount"));
						strategy.setIntervalTime(jObject.getLong("intervalTime"));
						strategy.setShare(jObject.getBoolean("isShare"));
						strategy.setRectify(jObject.getBoolean("isRectify"));
						
						strategies.add(strategy);
					}
					return strategies;
				}
				else{
					throw new EZLBSException("未获取到策略");
				}
			}
			else{
				// A non-success reply must include "error"; if it is absent, JSONException is
				// raised and wrapped below instead.
				throw new EZLBSException(jo.getString("error"));
			}
		} catch (JSONException e) {
			throw new EZLBSException(e);
		}
	}
	
	 
	/**
	 * Sends the same fields as getSettings plus the type as decimal text (type 2 goes out as "2"),
	 * and expects a single object as "result", not an array.
	 */
	public CollectConfig getSettingByType(Device device,int type) throws EZLBSException{
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(ServerConfig.methodKey,ServerConfig.getSettingByTypeMethod));
		params.add(new BasicNameValuePair("id",device.getId()));
		params.add(new BasicNameValuePair("type",type+""));
		
		String retSrc = HttpUtil.postData(serverUrl,"UTF-8",params);
		
		try {
			JSONObject jo = new JSONObject(retSrc);
			//如果调用服务器接口得到正确响应
			if(Integer.parseInt(jo.getString("code")) == ServerConfig.successCode){
				JSONObject jObject = jo.getJSONObject("result");
				if(jObject != null){
						CollectConfig strategy = new CollectConfig();
						
						strategy.setStartTime(DateUtil.getStragetyTime(jObject.getString("startTime"), "yyyy-MM-dd HH:mm:ss"));
						strategy.setStopTime(DateUtil.getStragetyTime(jObject.getString("stopTime"), "yyyy-MM-dd HH:mm:ss"));
						strategy.setUploadFreq(jObject.getInt("freq"));
						strategy.setType(jObject.getInt("type"));
						strategy.setCache(jObject.getBoolean("cache"));
						strategy.setCacheCount(jObject.getLong("cacheCount"));
						strategy.setCacheFreq(jObject.getLong("cacheFreq"));
						strategy.setCompress(jObject.getBoolean("isCompress"));
						strategy.setIntervalCount(jObject.getInt("intervalCount"));
						strategy.setIntervalTime(jObject.getLong("intervalTime"));
						strategy.setShare(jObject.getBoolean("isShare"));
						strategy.setRectify(jObject.getBoolean("isRectify"));
						
						return strategy;
				}
				else{
					throw new EZLBSException("未获取到策略");
				}
			}
			else{
				throw new EZLBSException(jo.getString("error"));
			}
		} catch (JSONException e) {
			throw new EZLBSException(e);
		}
	}
	
	
	/**
	 * Sends only the method field, with no device id; an empty "result" array gives an empty list,
	 * not an exception.
	 */
	public List<CollectConfig> getDeviceSet() throws EZLBSException{
		
		List<CollectConfig> strategies = new ArrayList<CollectConfig>(); 
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(ServerConfig.methodKey,ServerConfig.getDeviceSetMethod));
		
		String retSrc = HttpUtil.postData(serverUrl,"UTF-8",params);
		
		try {
			JSONObject jo = new JSONObject(retSrc);
			//如果调用服务器接口得到正确响应
			if(Integer.parseInt(jo.getString("code")) == ServerConfig.successCode){
				JSONArray jArray = jo.getJSONArray("result");
				
				for(int i=0;i<jArray.length();++i){
					
					CollectConfig strategy = new CollectConfig();
					
					JSONObject jObject = jArray.getJSONObject(i);
					strategy.setStartTime(DateUtil.getStragetyTime(jObject.getString("startTime"), "yyyy-MM-dd HH:mm:ss"));
					strategy.setStopTime(DateUtil.getStragetyTime(jObject.getString("stopTime"), "yyyy-MM-dd HH:mm:ss"));
					strategy.setUploadFreq(jObject.getInt("freq"));
					strategy.setType(jObject.getInt("type"));
					strategy.setCache(jObject.getBoolean("cache"));
					strategy.setCacheCount(jObject.getLong("cacheCount"));
					strategy.setCacheFreq(jObject.getLong("cacheFreq"));
					// Share and rectify are left as a new CollectConfig holds them, because this
					// reply format is read without those two keys.
					strategy.setCompress(jObject.getBoolean("compress"));
					strategy.setIntervalCount(jObject.getInt("intervalCount"));
					strategy.setIntervalTime(jObject.getLong("intervalTime"));
					
					strategies.add(strategy);
				}
				return strategies;
			}
			else{
				// The text becomes the cause, so getMessage returns that Throwable's toString, for
				// example "java.lang.Throwable: " followed by the error text.
				throw new EZLBSException(new Throwable(jo.getString("error")));
			}
		} catch (JSONException e) {
			throw new EZLBSException(e);
		}
	}
	
	
}
