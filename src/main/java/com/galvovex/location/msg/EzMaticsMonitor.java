package com.galvovex.location.msg;

import com.galvovex.location.msg.codec.FrameBuilder;
import com.galvovex.location.msg.entity.Msg;
import com.galvovex.location.msg.listener.MsgListener;
import com.galvovex.location.msg.net.ClientConnection;
import com.galvovex.location.msg.net.UdpClient;

/**
 * 监控中心操作类。
 * 
 * <p>
 * 
 * 监控中心的连接、断连及发送消息等操作。
 */
public class EzMaticsMonitor {
	private ClientConnection tcpClient;
	private UdpClient udpClient;

	/**
	 * 通讯协议
	 * 
	 * <p>
	 * 
	 * TCP:可靠的、面向连接的传输层协议。
	 * UDP:不可靠的、面向报文的传输层协议。
	 */
	public static enum Protocol {
		TCP, UDP
	}

	public EzMaticsMonitor() {
	}

	/**
	 * 连接到TCP服务器。
	 * 
	 * @param ip
	 *            服务器地址。
	 * @param port
	 *            服务器端口号。
	 * @param vertification
	 *            用来登陆的字符串。
	 * @param listener
	 *            消息监听器。
	 */
	public void connectToTcp(String ip, int port, String vertification,
			MsgListener listener) throws EzMaticsException {
		tcpClient = new ClientConnection(ip, port, listener);
		tcpClient.start(vertification);
	}

	/**
	 * 连接到UDP服务器。
	 * 
	 * @param ip
	 *            服务器地址。
	 * @param port
	 *            服务器端口号。
	 */
	public void connectToUdp(String ip, int port) {
		// No socket is opened here; the first send opens the one DatagramSocket that later sends use.
		udpClient = new UdpClient(ip, port);
	}

	/**
	 * 断开与TCP服务器的连接。
	 */
	public void discoonectFromTcp() {
		if (tcpClient != null && tcpClient.isClientEnable()) {
			// The disconnect frame is queued on the output thread before the client is stopped and
			// dropped.
			byte[] temp = FrameBuilder.brokenFram();
			tcpClient.getClientOutputThread().setMsg(temp);
			tcpClient.setIsStart(false);
			tcpClient.stop();
			// Clearing the field makes repeated disconnect calls do nothing.
			tcpClient = null;
		}
	}

	/**
	 * 断开链接Server
	 * 
	 */
	public void discoonectFromUdp() {
		if (udpClient != null && udpClient.isClientEnable()) {
			udpClient.stop();
			udpClient = null;
		}
	}

	/*
	 * 发送一条消息
	 * 
	 * @param protocol 发送消息使用的协议
	 * 
	 * @param msg 等待被发送的消息
	 * 
	 * @throws EzMaticsException
	 */
	public void sendMessage(Protocol protocol, Msg msg)
			throws EzMaticsException {
		// The matching connect method must have run first, because the chosen client field is used
		// directly.
		switch (protocol) {
		case TCP:
			tcpClient.sendMsg(msg);
			break;
		case UDP:
			udpClient.sendMsg(msg);
			break;

		default:
			break;
		}
	}

}
