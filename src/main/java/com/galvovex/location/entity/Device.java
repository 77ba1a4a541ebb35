/*
 * Holds one device id string, null until setId is called.
 */
package com.galvovex.location.entity;

/**
 * 设备
 */
public class Device {
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
