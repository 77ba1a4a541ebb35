/*
 * Instant message as dealMsgResp fills it: sender and receiver ids with their type codes, a
 * message type, a position, a time string and the text. Nothing here sets the flag. Msg's flag
 * starts at 0, so setFlag(1) is needed before ClientConnection.sendMsg, which picks the frame by
 * flag.
 */
package com.galvovex.location.msg.entity;

/**
 * 即时消息，flag 1。
 */
public class IMMsg extends Msg {
	private String sendId; //发送标识
	private short sendType; //发送类型
	private String recvId; //接收标识
	private short recvType; //接收类型
	private short msgType; //消息类型
	/**
	 * Filled from the first of the frame's two doubles, before latitude.
	 */
	private double langtitude; //东经
	private double latitude; //纬度
	private String time; //时间标识
	/**
	 * The length declared in the frame; it can exceed the length of msgContent when the frame was
	 * shorter than declared.
	 */
	private int msgLength; //消息长度
	private String msgContent; //消息内容

	public String getSendId() {
		return sendId;
	}

	public void setSendId(String sendId) {
		this.sendId = sendId;
	}

	public short getSendType() {
		return sendType;
	}

	public void setSendType(short sendType) {
		this.sendType = sendType;
	}

	public String getRecvId() {
		return recvId;
	}

	public void setRecvId(String recvId) {
		this.recvId = recvId;
	}

	public short getRecvType() {
		return recvType;
	}

	public void setRecvType(short recvType) {
		this.recvType = recvType;
	}

	public short getMsgType() {
		return msgType;
	}

	public void setMsgType(short msgType) {
		this.msgType = msgType;
	}

	public double getLangtitude() {
		return langtitude;
	}

	public void setLangtitude(double langtitude) {
		this.langtitude = langtitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getMsgLength() {
		return msgLength;
	}

	public void setMsgLength(int msgLength) {
		this.msgLength = msgLength;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}
}
