/*
 * Plain bean for one wireless reading and its position: mac, ssid, frequce, rssi, latitude,
 * longitude and locationtype. These match the wificache columns except id, and no value is
 * checked.
 */
package com.galvovex.location.service.entity;

public class LocationRecord {
	private String mac;

	private String ssid;

	private int frequce;

	/**
	 * Held as an int here, although the wificache table declares rssi as VARCHAR.
	 */
	private int rssi;

	private double latitude;

	private double longitude;

	private int locationtype;

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public int getFrequce() {
		return frequce;
	}

	public void setFrequce(int frequce) {
		this.frequce = frequce;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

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

	public int getLocationtype() {
		return locationtype;
	}

	public void setLocationtype(int locationtype) {
		this.locationtype = locationtype;
	}

}
