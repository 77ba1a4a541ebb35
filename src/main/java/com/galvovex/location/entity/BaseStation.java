/*
 * Plain holder of one cell's readings: cell id, network code, area code and signal strength, each
 * an int that stays zero until set.
 */
package com.galvovex.location.entity;

/**
 * 基站信息
 */
public class BaseStation {
	private int cid; //小区号
	private int mnc; //移动网络编号
	private int lac; //位置区码
	private int bsss; //信号强度

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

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

	public int getBsss() {
		return bsss;
	}

	public void setBsss(int bsss) {
		this.bsss = bsss;
	}
}
