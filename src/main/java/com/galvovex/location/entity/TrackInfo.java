/*
 * Holds a track id together with its points, which are kept as one unparsed string; the accessors
 * only store and return references, with no checks.
 */
package com.galvovex.location.entity;

public class TrackInfo {
	
	//轨迹Id
	private String trackId;
	//轨迹点数组Json
	private String trackPoints;
	
	public String getTrackId() {
		return trackId;
	}
	public void setTrackId(String trackId) {
		this.trackId = trackId;
	}
	public String getTrackPoints() {
		return trackPoints;
	}
	public void setTrackPoints(String trackPoints) {
		this.trackPoints = trackPoints;
	}
	
}
