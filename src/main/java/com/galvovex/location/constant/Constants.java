/*
 * Integer codes for the location library: source codes tagged onto request payloads, bit flags for
 * location providers, and fixed request codes, intent keys and request-method names shared by the
 * other classes.
 */
package com.galvovex.location.constant;

public interface Constants {
	
	/**
	 * 1.位置点数据由GPS产生  2.位置点数据由WIFI产生   3.位置点数据由基站产生
	 */
	public final static int LOCATION_FROM_GPS=0x0000;
	public final static int LOCATION_FROM_WIFI=0x0001;
	public final static int LOCATION_FROM_GSM=0x0002;

	/**
	 * Single-provider bits combine by OR into the composite values, e.g. GW = GPS | WIFI = 1 | 2 =
	 * 3, and GWB = 1 | 2 | 4 = 7.
	 */
	public static final int GPS = 0x0001;
	public static final int WIFI = 0x0002;
	public static final int BS = 0x0004;
	public static final int GW = 0x0003;
	public static final int GB = 0x0005;
	public static final int WB = 0x0006;
	public static final int GWB = 0x0007;

	public final static int FLAG_FORGPS = 1000;
	public final static int FLAG_FORWIFI = 1001;
	public final static int FLAG_FORGSM = 1002;

	public final static int SERVICE_GET_LOCATION = 10001;
	public final static String INTENT_KEY_OPTION = "intent_key_option";
	
	public final static String  METHOD_GETLOCATION="GetLocation";
	
	public final static String KEY_PARAM="json";
	
	
	
}
