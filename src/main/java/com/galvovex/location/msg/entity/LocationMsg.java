/*
 * Location report that ClientConnection.sendMsg frames with FrameBuilder.GpsFram. Msg's flag
 * starts at 0, so a new instance already takes that branch without setFlag. Every field is stored
 * as given, with no range checks on coordinates, speed or direction.
 */
package com.galvovex.location.msg.entity;

/**
 * 定位消息，flag 0。
 */
public class LocationMsg extends Msg {
	private String terminalId; //终端ID
	private double longitude; //东经
	private double latitude; //纬度
	private int speed; //速度
	private int direction; //方向
	private long time; //定位时间，毫秒

	public String getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
