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
		synchronized (this) {
			this.running = isStart;
			notify();
		}
	}

	/**
	 * The buffer is set and notify sent under the lock. run writes it once and then waits until
	 * another message replaces it or the thread is stopped.
	 */
	public void setMsg(byte[] msg) {
		synchronized (this) {
			this.buffer = msg;
			notify();
		}
	}

	@Override
	public void run() {
		try {
			while (running) {
				byte[] written = buffer;
				if (written != null) {
					output.write(written);
					output.flush();
					synchronized (this) {
						while (buffer == written && running) {
							wait();
						}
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
