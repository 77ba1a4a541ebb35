/*
 * Holds one position fix (coordinates, accuracy radius, fix type, satellite count, time,
 * elevation, speed, heading, address text and cell identifiers) as a mutable bean with getters and
 * setters. It passes between Android components as a Parcelable. writeToParcel flattens the fields
 * in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that
 * same order. The int Type constants name values for locationtype, but nothing checks that a value
 * passed to setLocationtype is one of them.
 */
package com.galvovex.location.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class FounderLocation implements Parcelable {
	private double latitude;
	private double longitude;
	private double radius;
	/**
	 * Fix source or status code, normally one of the Type constants below. On a new object it
	 * defaults to 0, which equals TypeGpsLocation.
	 */
	private int locationtype;

	private int satelliteNum;

	private long locTime;
	private double elev;
	private float speed;
	private short dir;

	private String address;
	private String describeContents;
	private int describe;

	//2G，3G基站定位信息
	private int mnc; //移动网络编号
	private int lac; //位置区码
	private int cid; //小区号
	
	
	/**
	 * Codes 0 to 2 name the source of a successful fix.
	 */
	public static final int TypeGpsLocation = 0;
	public static final int TypeWifiLocation = 1;
	public static final int TypeBSLocation = 2;
	
	/**
	 * Codes from 10 up mark a request that produced no usable position, and the gap keeps them
	 * apart from the fix sources.
	 */
	public static final int TypeNetWorkException = 10;
	public static final int TypeNone = 11;
	public static final int TypeServerError = 12;

	public int getMnc() {
		return mnc;
	}

	public void setMnc(int mnc) {
		this.mnc = mnc;
	}

	public int getLac() {
		return lac;
	}

	public void setLac(int lac) {
		this.lac = lac;
	}

	public int getCid() {
		return cid;
	}

	/**
	 * 设置小区号
	 * @param cid
	 */
	public void setCid(int cid) {
		this.cid = cid;
	}
	
	public FounderLocation() {
		
	}

	/**
	 * 获取纬度
	 * @return
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * 设置纬度
	 * @param latitude
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * 获取经度
	 * @return
	 */
	public double getLongitude() {
		return longitude;
	}

	/**
	 * 设置经度
	 * @param longitude
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * 获取精度
	 * @return
	 */
	public double getRadius() {
		return radius;
	}

	/**
	 * 设置精度
	 * @param radius
	 */
	public void setRadius(double radius) {
		this.radius = radius;
	}

	/**
	 * 获取定位类型
	 * @return
	 */
	public int getLocationtype() {
		return locationtype;
	}

	/**
	 * 设置定位类型
	 * @param locationtype
	 */
	public void setLocationtype(int locationtype) {
		this.locationtype = locationtype;
	}

	/**
	 * 获取能用卫星数
	 * @return
	 */
	public int getSatelliteNum() {
		return satelliteNum;
	}

	/**
	 * 设置可用卫星数
	 * @param satelliteNum
	 */
	public void setSatelliteNum(int satelliteNum) {
		this.satelliteNum = satelliteNum;
	}

	/**
	 * 获取定位时间
	 * @return
	 */
	public long getLocTime() {
		return locTime;
	}

	/**
	 * 设置定位时间
	 * @param locTime
	 */
	public void setLocTime(long locTime) {
		this.locTime = locTime;
	}

	/**
	 * 获取海拔
	 * @return
	 */
	public double getElev() {
		return elev;
	}

	/**
	 * 设置海拔
	 * @param elev
	 */
	public void setElev(double elev) {
		this.elev = elev;
	}

	/**
	 * 获取速度
	 * @return
	 */
	public float getSpeed() {
		return speed;
	}

	/**
	 * 设置速度
	 * @param speed
	 */
	public void setSpeed(float speed) {
		this.speed = speed;
	}

	/**
	 * 获取方向
	 * @return
	 */
	public short getDir() {
		return dir;
	}

	/**
	 * 设置方向
	 * @param dir
	 */
	public void setDir(short dir) {
		this.dir = dir;
	}

	/**
	 * 获取地址
	 * @return
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * 设置地址
	 * @param address
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * 获取位置描述
	 * @return
	 */
	public String getDescribeContents() {
		return describeContents;
	}

	/**
	 * 设置位置描述
	 * @param describeContents
	 */
	public void setDescribeContents(String describeContents) {
		this.describeContents = describeContents;
	}

	/**
	 * 获取位置描述
	 * @return
	 */
	public int getDescribe() {
		return describe;
	}

	/**
	 * 设置位置描述
	 * @param describe
	 */
	public void setDescribe(int describe) {
		this.describe = describe;
	}

	/**
	 * Returns 0 because no field is a file descriptor, so the parcel needs no special content
	 * flags.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes fields in exactly the order the Parcel constructor reads them. Adding, removing or
	 * reordering a write without the matching read shifts every later value, so that, for example,
	 * a double is read as two ints. The flags argument is ignored.
	 */
	public void writeToParcel(Parcel out, int flags) {

		out.writeDouble(latitude);
		out.writeDouble(longitude);
		out.writeDouble(radius);
		out.writeInt(locationtype);

		out.writeInt(satelliteNum);
		out.writeLong(locTime);
		out.writeDouble(elev);

		out.writeFloat(speed);
		// The short heading is written as an int because Parcel has no short writer; a heading of
		// 270 goes out as int 270.
		out.writeInt(dir);
		out.writeString(address);
		out.writeString(describeContents);
		out.writeInt(describe);

	}

	/**
	 * Android looks up this static field by name to rebuild instances. createFromParcel delegates
	 * to the Parcel constructor, and newArray returns an array of nulls for the caller to fill.
	 */
	public static final Parcelable.Creator<FounderLocation> CREATOR = new Parcelable.Creator<FounderLocation>() {
		@Override
		public FounderLocation createFromParcel(Parcel in) {
			return new FounderLocation(in);
		}

		@Override
		public FounderLocation[] newArray(int size) {
			return new FounderLocation[size];
		}
	};

	/**
	 * Must mirror writeToParcel read for read. A null address or description written with
	 * writeString comes back as null.
	 */
	public FounderLocation(Parcel in) {
		latitude = in.readDouble();
		longitude = in.readDouble();
		radius = in.readDouble();
		locationtype = in.readInt();

		satelliteNum = in.readInt();
		locTime = in.readLong();
		elev = in.readDouble();

		speed = in.readFloat();
		// The narrowing cast restores the short that was written as an int. The value came from a
		// short, so nothing is lost, and 270 stays 270.
		dir = (short) in.readInt();
		address = in.readString();
		describeContents = in.readString();
		describe = in.readInt();
	}

}
