package com.galvovex.location.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Desc      位置对象
 */
public class FounderLocation  implements Parcelable{
	
	  //GPS定位
		public static final int TypeGpsLocation    = 0;
	    //WIFI定位
	    public static final int TypeWifiLocation   = 1;
	    //基站定位
	    public static final int TypeBSLocation     = 2;
	    //网络异常
	    public static final int TypeNetWorkException = 10;
	    //未赋值
	    public static final int TypeNone           = 11;
	    //服务器错误
	    public static final int TypeServerError      = 12;
	   
	    
		/**
		 * 纬度（单位：度）
		 */
		private double latitude;
		/**
		 * 经度（单位：度）
		 */
		private double longitude;
		
		/**
		 * 误差半径
		 */
		private double radius;
		
		/**
		 * 获取位置来源方式
		 * 0：GPS
         * 1：WIFI
         * 2：基站
		 */
		private int locationtype;
		
		/**
		 * 卫星的数量
		 */
		private int satelliteNum;
		
		/**
		 * UTC时间
		 */
		private long locTime;
		
		/**
		 * 海拔高度
		 */
		private double elev;
		
		/**
		 * 速度
		 */
		private float speed;
		
		/**
		 * 方向，0-360度（单位：度）
		 */
		private short dir;
		
		/**
		 * 具体地址信息
		 */
		private String address;
		
		private String describeContents;
		
		private int describe;

		
			
		

		/**
		 * No-arg constructor leaves every field at zero or null; callers fill it through the
		 * setters.
		 */
		public FounderLocation() {
		}

		
		//getter/setter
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

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			
			// This order is the wire format. The Parcel constructor reads the same fields in the
			// same order and types, so adding, removing or reordering a field must change both
			// places together.
			out.writeDouble(latitude);
			out.writeDouble(longitude);
			out.writeDouble(radius);
			out.writeInt(locationtype);
			out.writeInt(satelliteNum);
			out.writeLong(locTime);
			out.writeDouble(elev);
			out.writeFloat(speed);
			// Parcel has no short writer, so dir is written as an int. The constructor narrows it
			// back, which is lossless for any short.
			out.writeInt(dir);
			out.writeString(address);
			out.writeString(describeContents);
			out.writeInt(describe);
		}
		
		/**
		 * Parcelable unmarshalling looks up this public static field by the name CREATOR.
		 */
		public final static Parcelable.Creator<FounderLocation> CREATOR = new Creator<FounderLocation>() {  
	        public FounderLocation createFromParcel(Parcel in) {  
	            return new FounderLocation(in);  
	        }  
	        public FounderLocation[] newArray(int size) {  
	            return new FounderLocation[size];  
	        }  
	    }; 
		
		/**
		 * Called through CREATOR. A read that falls out of step with writeToParcel shifts every
		 * later field.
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
			dir =(short) in.readInt();
			address = in.readString();
			describeContents = in.readString();
			describe = in.readInt();
		}
		
		
}
