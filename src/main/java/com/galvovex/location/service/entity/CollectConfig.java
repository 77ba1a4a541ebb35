/*
 * Holds the settings of one collection run as plain mutable fields, each with its own getter and
 * setter. It does no checking and no work of its own, so any range or unit rules belong to the
 * code that reads it.
 */
package com.galvovex.location.service.entity;

/**
 * 采集配置
 * 
 */
public class CollectConfig {
	/**
	 * Times, counts and frequencies are stored exactly as given, and this class does not fix their
	 * units.
	 */
	private long startTime;
	private long stopTime;
	/**
	 * setType stores any int and does not check it against MODE_ONE_SHOT or MODE_CONTINUOUS.
	 */
	private int type;
	private long uploadFreq;
	private boolean share;
	private boolean rectify;
	private boolean cache;
	private long cacheCount;
	private long cacheFreq;
	private int intervalCount;
	private boolean compress;
	private long intervalTime;
	
	/**
	 * A new instance's type defaults to 0, which equals MODE_ONE_SHOT.
	 */
	public static final int MODE_ONE_SHOT = 0;
	public static final int MODE_CONTINUOUS = 1;
	public long getStartTime() {
		return startTime;
	}
	public boolean isCache() {
		return cache;
	}
	public void setCache(boolean cache) {
		this.cache = cache;
	}
	public long getCacheCount() {
		return cacheCount;
	}
	public void setCacheCount(long cacheCount) {
		this.cacheCount = cacheCount;
	}
	public long getCacheFreq() {
		return cacheFreq;
	}
	public void setCacheFreq(long cacheFreq) {
		this.cacheFreq = cacheFreq;
	}
	public int getIntervalCount() {
		return intervalCount;
	}
	public void setIntervalCount(int intervalCount) {
		this.intervalCount = intervalCount;
	}
	public long getIntervalTime() {
		return intervalTime;
	}
	public void setIntervalTime(long intervalTime) {
		this.intervalTime = intervalTime;
	}
	public boolean isCompress() {
		return compress;
	}
	public void setCompress(boolean compress) {
		this.compress = compress;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getStopTime() {
		return stopTime;
	}
	public void setStopTime(long stopTime) {
		this.stopTime = stopTime;
	}
	public long getUploadFreq() {
		return uploadFreq;
	}
	public void setUploadFreq(long uploadFreq) {
		this.uploadFreq = uploadFreq;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public boolean isShare() {
		return share;
	}
	public void setShare(boolean share) {
		this.share = share;
	}
	public boolean isRectify() {
		return rectify;
	}
	public void setRectify(boolean rectify) {
		this.rectify = rectify;
	}
}
