/*
 * Sends one UDP datagram on its own thread. sendPacket resolves the host and builds the packet in
 * the caller's thread, turning an unknown host into an EzMaticsException, then start runs the
 * send.
 */
package com.galvovex.location.msg.net;

import com.galvovex.location.msg.EzMaticsException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class UdpSendThread extends Thread {

	private DatagramSocket socket;

	private DatagramPacket packet;

	public UdpSendThread(DatagramSocket socket) {
		this.socket = socket;
	}

	@Override
	public void run() {
		try {
			if (packet != null) {
				socket.send(packet);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 生成一个包含要发信息的数据包并启动线程发送。
	 * 
	 * @param data
	 *            数据包字节数组。
	 * @param ip
	 *            目的地址。
	 * @param port
	 *            目的端口号。
	 * @throws EzMaticsException
	 */
	public void sendPacket(byte[] data, String ip, int port)
			throws EzMaticsException {
		try {
			packet = new DatagramPacket(data, data.length,
					InetAddress.getByName(ip), port);
			// A Thread can be started only once, so each instance sends a single packet; a second
			// call would make start throw IllegalThreadStateException.
			start();
		} catch (UnknownHostException e1) {
			throw new EzMaticsException("未知的地址");
		}
	}

}
