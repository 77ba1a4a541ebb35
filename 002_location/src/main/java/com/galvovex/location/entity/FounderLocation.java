package com.galvovex.location.entity;

/**
 * Plain holder for one location result. Setters store any value without checks, so unset numeric
 * fields read as 0 and unset strings as null.
 */
public class FounderLocation {
	private double latitude;
	private double longitude;
	private double radius;
	private int locationtype;
	private int satelliteNum;
	private long locTime;
	private double elev;
	private float speed;
	/**
	 * Held as short, so callers passing an int must cast it.
	 */
	private short dir;
	private String address;
	private String describeContents;
	private int describe;
	
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public double getRadius() {
		return radius;
	}
	public void setRadius(double radius) {
		this.radius = radius;
	}
	public int getLocationtype() {
		return locationtype;
	}
	public void setLocationtype(int locationtype) {
		this.locationtype = locationtype;
	}
	public int getSatelliteNum() {
		return satelliteNum;
	}
	public void setSatelliteNum(int satelliteNum) {
		this.satelliteNum = satelliteNum;
	}
	public long getLocTime() {
		return locTime;
	}
	public void setLocTime(long locTime) {
		this.locTime = locTime;
	}
	public double getElev() {
		return elev;
	}
	public void setElev(double elev) {
		this.elev = elev;
	}
	public float getSpeed() {
		return speed;
	}
	public void setSpeed(float speed) {
		this.speed = speed;
	}
	public short getDir() {
		return dir;
	}
	public void setDir(short dir) {
		this.dir = dir;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getDescribeContents() {
		return describeContents;
	}
	public void setDescribeContents(String describeContents) {
		this.describeContents = describeContents;
	}
	public int getDescribe() {
		return describe;
	}
	public void setDescribe(int describe) {
		this.describe = describe;
	}
	
	/**
	 * Success codes 0 to 2 name the source of a fix.
	 */
	public static final int TypeGpsLocation = 0;//Gps定位
	public static final int TypeWifiLocation = 1;//Wifi定位
	public static final int TypeBSLocation = 2;//基站定位

	/**
	 * Failure codes start at 10 so they never overlap the success codes 0 to 2. A single value
	 * therefore tells success from failure.
	 */
	public static final int TypeNetWorkException = 10;//网络不通导致定位失败
	public static final int TypeNone = 11;//定位未知原因导致失败
	public static final int TypeServerError = 12;//服务端错误
	
	
}
