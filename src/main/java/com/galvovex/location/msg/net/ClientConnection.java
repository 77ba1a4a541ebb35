package com.galvovex.location.msg.net;

import com.galvovex.location.msg.EzMaticsException;
import com.galvovex.location.msg.codec.FrameBuilder;
import com.galvovex.location.msg.entity.IMMsg;
import com.galvovex.location.msg.entity.LocationMsg;
import com.galvovex.location.msg.entity.Msg;
import com.galvovex.location.msg.listener.MsgListener;

import java.io.IOException;
import java.net.Socket;

/**
 * TCP连接。
 * 
 * <p>
 * 
 * 一个连接由一个SendThread写出、一个ReceiveThread读入。
 */
public class ClientConnection {

	private String ip;

	private int port;

	private MsgListener listener;

	private Socket socket;

	private SendThread sendThread;

	private ReceiveThread receiveThread;

	private boolean isStart = false;

	public ClientConnection(String ip, int port, MsgListener listener) {
		this.ip = ip;
		this.port = port;
		this.listener = listener;
	}

	/**
	 * Connects, starts both threads and sends the login frame; the answer reaches
	 * listener.onValidation.
	 */
	public void start(String vertification) throws EzMaticsException {
		try {
			socket = new Socket(ip, port);
		} catch (IOException e) {
			throw new EzMaticsException("连接服务器失败", e);
		}
		sendThread = new SendThread(socket);
		receiveThread = new ReceiveThread(socket, this, listener);
		// The login frame is queued before the send thread starts, so its first pass writes it.
		sendThread.setMsg(FrameBuilder.loginFram(vertification));
		isStart = true;
		sendThread.start();
		receiveThread.start();
	}

	public boolean isClientEnable() {
		return isStart && socket != null && socket.isConnected() && !socket.isClosed();
	}

	public SendThread getClientOutputThread() {
		return sendThread;
	}

	public void setIsStart(boolean isStart) {
		this.isStart = isStart;
		sendThread.setStart(isStart);
		receiveThread.setStart(isStart);
	}

	/**
	 * Closes the connection; the send thread is woken from its wait so that it ends.
	 */
	public void stop() {
		sendThread.interrupt();
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Frames as UdpClient does: flag 0 a location, 1 an instant message.
	 */
	public void sendMsg(Msg msg) throws EzMaticsException {
		byte[] buffer;
		switch (msg.getFlag()) {
		case 0:
			buffer = FrameBuilder.GpsFram((LocationMsg) msg);
			break;
		case 1:
			buffer = FrameBuilder.messageFram((IMMsg) msg);
			break;
		default:
			throw new EzMaticsException("非法数据包,不能发送!");
		}
		sendThread.setMsg(buffer);
	}
}
