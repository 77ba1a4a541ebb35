/*
 * Builds the JSON request body for a location query from one of three inputs: WiFi scan results,
 * base stations, or a GPS fix. Every variant writes the same header fields (deviceId, source code,
 * rectify, share, current local time) and then a "data" field with the readings. WiFi and base
 * station readings become arrays, while GPS becomes a single object. Any failure while building is
 * rethrown as FounderLocationException.
 */
package com.galvovex.location.util;

import android.net.wifi.ScanResult;

import com.galvovex.location.FounderLocationException;
import com.galvovex.location.constant.Constants;
import com.galvovex.location.entity.BaseStation;
import com.galvovex.location.entity.FounderLocation;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 定位请求参数格式化
 */
public class ParamsUtil {

	

	/**
	 * 格式化Wifi参数
	 * mac：接入点的BSSID
	 * ssid：接入点的SSID
	 * hz：信号频段，Android返回为整数，例如2447
	 * dbm：接收到的信号强度
	 * @param
	 * @return json字符串
	 */
	public static String formatterWifiParams(List<ScanResult> wifiList,boolean isShare,boolean isRectify,String deviceId)
			throws FounderLocationException{
		JSONObject jo = new JSONObject();
		try {
			jo.put("deviceId", deviceId);            //deviceid
			jo.put("source", Constants.LOCATION_FROM_WIFI); //wifi的source为1
			jo.put("rectify", isRectify);//是否矫正
			jo.put("share", isShare); //是否分享
			// The timestamp is taken when the body is built, not when the scan was made, and is
			// formatted as text such as "yyyy-MM-dd HH:mm:ss".
			jo.put(
					"time",
					TimeUtil.timeStamp2String(System.currentTimeMillis(),
							"yyyy-MM-dd HH:mm:ss"));

			JSONArray jArray = new JSONArray();
			// Each scan result becomes one array element in list order; an empty list yields an
			// empty "data" array.
			for (int i = 0; i < wifiList.size(); i++){
				JSONObject jObj = new JSONObject();
				jObj.put("mac", wifiList.get(i).BSSID);
				jObj.put("ssid", wifiList.get(i).SSID);
				jObj.put("hz", wifiList.get(i).frequency);
				jObj.put("dbm", wifiList.get(i).level);
				jArray.put(jObj);
			}
			jo.put("data", jArray);
		} catch (Exception e) {
			throw new FounderLocationException();
		}
		return jo.toString();
	}

	
	/**
	 * 格式化基站参数
	 *
	 * @param baseStations
	 *            基站列表
	 * @return json字符串
	 */
	public static String formatterBSParams(List<BaseStation> baseStations,boolean isShare,boolean isRectify,String deviceId)
			throws FounderLocationException {
		JSONObject jo = new JSONObject();

		try {
			jo.put("deviceId", deviceId);            //deviceid
			jo.put("source", Constants.LOCATION_FROM_GSM); //基站的source为2
			jo.put("rectify", isRectify);//是否矫正
			jo.put("share", isShare); //是否分享
			jo.put(
					"time",
					TimeUtil.timeStamp2String(System.currentTimeMillis(),
							"yyyy-MM-dd HH:mm:ss"));

			JSONArray jArray = new JSONArray();
			// One element per station in list order; an empty list still produces a valid body
			// with an empty array.
			for (int i = 0; i < baseStations.size(); i++) {
				JSONObject jObj = new JSONObject();
				jObj.put("mnc", baseStations.get(i).getMnc());
				jObj.put("lac", baseStations.get(i).getLac());
				jObj.put("cid", baseStations.get(i).getCid());
				jObj.put("bsss", baseStations.get(i).getBsss());
				jArray.put(jObj);
			}
			jo.put("data", jArray);
		} catch (Exception e) {
			throw new FounderLocationException();
		}

		return jo.toString();
	}

	/**
	 * 格式化GPS参数
	 * x：经度
	 * y：纬度
	 * elev：高度
	 * speed：速度
	 * dir：方向
	 * @param location
	 * @return json字符串
	 */
	public static String formatterGPSParams(FounderLocation location,boolean isShare,boolean isRectify,String deviceId) throws FounderLocationException{
		JSONObject jo = new JSONObject();
		try {
			jo.put("deviceId", deviceId);
			jo.put("source", Constants.LOCATION_FROM_GPS); //gps的source为0
			jo.put("rectify", isRectify);//是否矫正
			jo.put("share", isShare); //是否分享
			jo.put(
					"time",
					TimeUtil.timeStamp2String(System.currentTimeMillis(),
							"yyyy-MM-dd HH:mm:ss"));
			JSONObject jObj = new JSONObject();
			jObj.put("x", location.getLongitude());
			jObj.put("y", location.getLatitude());
			// Elevation and speed are cast to short, so only values within the short range arrive
			// unchanged.
			jObj.put("elev", (short) location.getElev());
			jObj.put("speed", (short) location.getSpeed());
			jObj.put("dir", location.getDir());
			// Unlike the WiFi and base station bodies, "data" here is one object, not an array.
			jo.put("data", jObj);
		} catch (Exception e) {
			throw new FounderLocationException();
		}
		return jo.toString();
	}
}
