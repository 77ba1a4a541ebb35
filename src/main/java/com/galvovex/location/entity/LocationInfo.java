package com.galvovex.location.entity;

/**
 * One location fix of a device as uploadLocationInfo sends it; Gson writes these fields as JSON.
 */
public class LocationInfo {
	private String deviceId;
	private double latitude;
	private double longitude;
	private double radius;
	private int locationtype;
	private long locTime;
	private float speed;
	private short dir;
	private double elev;
	private String address;

	public LocationInfo(String deviceId, FounderLocation location) {
		this.deviceId = deviceId;
		this.latitude = location.getLatitude();
		this.longitude = location.getLongitude();
		this.radius = location.getRadius();
		this.locationtype = location.getLocationtype();
		this.locTime = location.getLocTime();
		this.speed = location.getSpeed();
		this.dir = location.getDir();
		this.elev = location.getElev();
		this.address = location.getAddress();
	}
}
