/*
 * Holds static settings shared by the location client: the parameter and method names posted to
 * the server, location type tags, a success code, timeout and retry values, and the two server
 * base URLs. The URL fields start as null and are filled by initGPSServer and initLBSServer.
 * Classes that build a servlet URL from lbsServerUrl read it when they are constructed, so the
 * init call has to come first.
 */
package com.galvovex.location;

import android.content.Context;

import java.io.File;

/**
 * Shared static settings: method names, location types and the server URLs filled by init.
 */
public class ServerConfig {
	//appToken
	public static final String appToken = "YOUR_APP_TOKEN";
	
	//管理员密码
	public static final String adminPassword = "YOUR_ADMIN_PASSWORD";
	
	//===========参数名========
	public static final String methodKey = "method";
	
	//===========方法名========
	public static final String validateUserMethod = "validateUser";
	/**
	 * Each of these is sent as the value of the methodKey parameter to choose the server
	 * operation.
	 */
	public static final String uploadLocationInfoMethod = "uploadLocationInfo";
	public static final String getLocationByRectMethod = "getLocationByRect";
	public static final String getLocationByTrackMethod = "getLocationByTrack";
	public static final String getSettingsMethod = "getSettings";
	public static final String getSettingByTypeMethod = "getSettingByType";
	public static final String getDeviceSetMethod = "getDeviceSet";
	public static final String trackServiceName= "trackService";
	
	public static final String getLocationByDeviceIdMethod = "getLocationByDeviceId";
	
	//===========定位类型========
	public static final String gpsType = "gps";
	/**
	 * Tags for the source of a location fix.
	 */
	public static final String wifiType = "wifi";
	public static final String bsType = "bs";
	public static final String baiduType = "baidu";
	//=======常量区==========================
	public static final int successCode = 0;
	
	//超时毫秒 10s
	public static final int timeoutMillis = 10000;
	
	//gps服务器地址
	public static String gpsServerUrl = null;
	//lbs服务器地址
	public static String lbsServerUrl = null;
	
	//server address
	public static String lbsManagerServlet = "LbsManagerServlet";
	public static String httpRespondName = "HttpRespond";
	public static String serverAddressServlet = "ServerAddressConServlet";
	
	//配置名称及键
	public static String configSection = "config";
	/**
	 * Section and key names for the stored configuration entries that hold the two server
	 * addresses.
	 */
	public static String gpsServerKey = "gps_server";
	public static String lbsServerKey = "lbs_server";
	
	//重试次数
	public static final int retryCount = 3;
	
	//============百度类配置===========================
	public static String baiduLocationClientClass = "com.baidu.location.LocationClient";
	
	//================================================
	
	/** 设置gps服务器地址，末尾补齐分隔符 */
	public static void initGPSServer(Context context,String gpsServerUrl){
		if(!gpsServerUrl.endsWith(File.separator)){
			gpsServerUrl = gpsServerUrl + File.separator;
		}
		ServerConfig.gpsServerUrl = gpsServerUrl;
	}
	
	/** 设置lbs服务器地址，末尾补齐分隔符 */
	public static void initLBSServer(Context context,String lbsServerUrl){
		// Same trailing-separator rule as initGPSServer, applied to the LBS address.
		if(!lbsServerUrl.endsWith(File.separator)){
			lbsServerUrl = lbsServerUrl + File.separator;
		}
		ServerConfig.lbsServerUrl = lbsServerUrl;
	}
	
}
