package com.galvovex.location.msg.net;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * 向TCP连接写出数据，每写出一条后等待下一条消息的通知。
 */
public class SendThread extends Thread {

	private Socket socket;

	private OutputStream output;

	private boolean running = true;

	private byte[] buffer;

	public SendThread(Socket socket) {
		this.socket = socket;
		try {
			output = socket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setStart(boolean isStart) {
		this.running = isStart;
	}

	/**
	 * The buffer is set before notify. run writes it once and then waits for the next notify.
	 */
	public void setMsg(byte[] msg) {
		this.buffer = msg;
		synchronized (this) {
			notify();
		}
	}

	@Override
	public void run() {
		try {
			while (running) {
				if (buffer != null) {
					output.write(buffer);
					output.flush();
					synchronized (this) {
						wait();
					}
				}
			}
			// The stream and socket are closed only after running is cleared and the loop next
			// checks it.
			output.close();
			if (socket != null) {
				socket.close();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
