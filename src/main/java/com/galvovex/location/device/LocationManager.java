/*
 * Sends a device location to the LBS manager servlet and reads the current location back from
 * local storage. uploadLocationInfo turns a LocationInfo into Gson JSON, posts it with the method
 * name and appKey through HttpUtil.postData, then checks the code field of the JSON reply.
 * getLocation hands off to LocationStore.loadLocation. The servlet URL is fixed in the
 * constructor.
 */
package com.galvovex.location.device;

import android.content.Context;

import com.galvovex.location.EZLBSException;
import com.galvovex.location.HttpUtil;
import com.galvovex.location.ServerConfig;
import com.galvovex.location.entity.FounderLocation;
import com.galvovex.location.entity.LocationInfo;
import com.galvovex.location.service.LocationStore;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 位置管理器
 *
 */
public class LocationManager {
	private String serverUrl;
	/**
	 * Set only by getLocation, and replaced on every call.
	 */
	private Context context;
	//系统使用key
	private String appKey;
	
	public LocationManager(){
		serverUrl = ServerConfig.lbsServerUrl + ServerConfig.lbsManagerServlet;
		appKey = ServerConfig.baiduLocationClientClass;
	}
	
	/**
	 * Posts the location as Gson JSON and returns the server's result string; a nonzero code or
	 * bad JSON becomes EZLBSException.
	 */
	public String uploadLocationInfo(LocationInfo locationInfo) throws EZLBSException{
		String retSrc = null;
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		BasicNameValuePair valuesPair = new BasicNameValuePair(ServerConfig.methodKey,ServerConfig.uploadLocationInfoMethod);
		
		Gson gson = new Gson();
		String str = gson.toJson(locationInfo);
		
		BasicNameValuePair valuesPair2 = new BasicNameValuePair("locationJson",str);
		// The value sent as appKey is the class name held in
		// ServerConfig.baiduLocationClientClass.
		BasicNameValuePair valuesPair3 = new BasicNameValuePair("appKey",appKey);
		
		params.add(valuesPair);
		params.add(valuesPair2);
		params.add(valuesPair3);
		
		retSrc = HttpUtil.postData(serverUrl,"UTF-8",params);
		
		try {
			JSONObject jo = new JSONObject(retSrc);
			//如果调用服务器接口得到正确响应
			if(Integer.parseInt(jo.getString("code")) == ServerConfig.successCode){
				retSrc = jo.getString("result");
			}
			else{
				// The server's error text is carried as the cause of the exception, not as its
				// message.
				throw new EZLBSException(new Throwable(jo.getString("error")));
			}
		} catch (JSONException e) {
			throw new EZLBSException(e);
		}
	
		return retSrc;
	}
	
	/**
	 * 获取当前实时位置
	 */
	public FounderLocation getLocation(Context context){
		
		this.context = context;
		// A new LocationStore is made on every call, so no loaded state is kept between calls.
		LocationStore locationStore = new LocationStore();
		return locationStore.loadLocation(this.context);
	}
	
}
