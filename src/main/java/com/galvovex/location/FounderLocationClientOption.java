/*
 * Serializable settings sent to the service as an intent extra and shared by the engine, the
 * locators and the pool.
 */
package com.galvovex.location;

import java.io.Serializable;

public class FounderLocationClientOption implements Serializable {

	private static final long serialVersionUID = 8656609462541937635L;

	private boolean share;

	private boolean rectify;

	/**
	 * In milliseconds: the GPS update interval, the server loop period, the poll period and the
	 * pool's freshness unit.
	 */
	private int scanSpan = 3000;

	/**
	 * While null, the engine starts GPS only and ignores source.
	 */
	private String lbsServerUrl = null;

	private int source = 7;

	public boolean isShare() {
		return share;
	}

	public void setShare(boolean isShare) {
		this.share = isShare;
	}

	public boolean isRectify() {
		return rectify;
	}

	public void setRectify(boolean isRectify) {
		this.rectify = isRectify;
	}

	public int getScanSpan() {
		return scanSpan;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public String getLBSServerUrl() {
		return lbsServerUrl;
	}

	public void setLBSServerUrl(String lBSServerUrl) {
		this.lbsServerUrl = lBSServerUrl;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}
}
