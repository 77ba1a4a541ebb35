/*
 * Sends location and instant messages over UDP. sendMsg picks a frame builder by the message flag.
 * sendData reuses one DatagramSocket, opening it on the first send or after stop has closed it,
 * and hands each packet to a new UdpSendThread.
 */
package com.galvovex.location.msg.net;

import com.galvovex.location.msg.EzMaticsException;
import com.galvovex.location.msg.codec.FrameBuilder;
import com.galvovex.location.msg.entity.IMMsg;
import com.galvovex.location.msg.entity.LocationMsg;
import com.galvovex.location.msg.entity.Msg;

import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * UDP传输服务类。
 * 
 * <p>
 * 
 * 用来进行UDP数据的传输。
 */
public class UdpClient {

	private String ip;

	private int port;

	private DatagramSocket socket;

	public UdpClient(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	/**
	 * 发送一个数据包。
	 * 
	 * @param msg
	 *            发送的数据包。
	 * @throws EzMaticsException
	 */
	public void sendMsg(Msg msg) throws EzMaticsException {
		byte[] buffer = null;
		// Flag 0 builds a location frame and flag 1 an instant-message frame. Any other flag
		// leaves buffer null, which sendData rejects with an EzMaticsException.
		switch (msg.getFlag()) {
		case 0:
			// 定位消息
			buffer = FrameBuilder.GpsFram((LocationMsg) msg);
			break;
		case 1:
			// 即时消息
			buffer = FrameBuilder.messageFram((IMMsg) msg);
			break;
		default:
			break;
		}
		sendData(buffer);
	}

	/**
	 * 使用UDP方式发送一段数据包。
	 * 
	 * @param data
	 *            数据包字节数组。
	 * @throws EzMaticsException
	 */
	protected void sendData(byte[] data) throws EzMaticsException {
		try {
			if (data == null || data.length <= 0) {
				throw new EzMaticsException("非法数据包,不能发送!");
			}
			// One socket serves every send until stop closes it.
			if (socket == null || socket.isClosed()) {
				socket = new DatagramSocket();
			}
			// The packet goes out on a separate thread, so this returns before it is sent, and
			// send failures are only printed, not thrown.
			UdpSendThread service = new UdpSendThread(socket);
			service.sendPacket(data, ip, port);

		} catch (SocketException e1) {
			throw new EzMaticsException(e1);
		}
	}

	/**
	 * 检查Socket是否已经打开。
	 * 
	 */
	public boolean isClientEnable() {
		// Returns false until the first send opens the socket, and again after stop.
		return socket != null && !socket.isClosed();
	}

	/**
	 * 断开链接Server。
	 * 
	 */
	public void stop() {
		if (socket != null && !socket.isClosed()) {
			socket.disconnect();
			socket.close();
		}
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

}
