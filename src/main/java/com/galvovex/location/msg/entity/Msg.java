/*
 * Base of sent messages; flag starts at 0 and picks sendMsg's frame.
 */
package com.galvovex.location.msg.entity;

/**
 * 消息基类。flag 0 为定位消息（LocationMsg），1 为即时消息（IMMsg）。
 */
public class Msg {
	private int flag;

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
