/*
 * Reads server frames from the TCP socket on its own thread and passes them to a MsgListener. Each
 * pass reads into a fresh 512-byte buffer and hands it to ResponseParser. ResponseParser matches
 * an 0xAA 0xAA header, then a type pair for a login reply, a heartbeat reply or a message. The
 * loop stops on setStart(false) or at end of stream, then closes the input and the socket.
 */
package com.galvovex.location.msg.net;

import com.galvovex.location.msg.codec.FrameParser;
import com.galvovex.location.msg.entity.IMMsg;
import com.galvovex.location.msg.entity.LoginResp;
import com.galvovex.location.msg.listener.ByteResponseListener;
import com.galvovex.location.msg.listener.MsgListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * 从TCP连接中循环读取服务器返回的数据并分发给监听器。
 */
public class ReceiveThread extends Thread {

	private Socket socket;
	private byte[] buffer;
	/**
	 * This is volatile so that a setStart(false) from another thread reaches the loop, which still
	 * waits for the current blocking read to return.
	 */
	private volatile boolean running = true;
	private InputStream input;
	private MsgListener listener;
	private ResponseParser parser;
	private ClientConnection client;

	public ReceiveThread(Socket socket, ClientConnection client,
			MsgListener listener) {
		this.socket = socket;
		this.client = client;
		this.listener = listener;
		try {
			this.input = socket.getInputStream();
			parser = new ResponseParser();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setMessageListener(MsgListener feedBackListener) {
		listener = feedBackListener;
	}

	public void setStart(boolean isStart) {
		running = isStart;
	}

	@Override
	public void run() {
		try {
			while (running) {
				buffer = new byte[512];
				// End of stream: the server closed the connection.
				if (input.read(buffer) < 0) {
					break;
				}
				parser.onResponse(buffer);
			}
			input.close();
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private final class ResponseParser implements ByteResponseListener {

		@Override
		public void onResponse(byte[] msg) {
			// Bytes are signed, so 0xAA arrives as -86, and adding 256 gives 170, which equals
			// 0xAA. Byte 0x44 is positive, so it is compared directly below.
			if (((msg[0] + 256) == 0xAA) && ((msg[1] + 256) == 0xAA)) {
				// 如果是登陆响应
				if ((((msg[2] + 256) == 0xCC) && ((msg[3] + 256) == 0xBB))) {
					LoginResp loginResp = FrameParser.dealLoginResp(msg);
					listener.onValidation(loginResp.isSuccess(),
							loginResp.getContent());
				} else if (((msg[2] + 256) == 0xEE)
						&& ((msg[3] + 256) == 0xEE)) {
					// 如果是心跳包返回
					FrameParser.dealBlockResp(msg, client);
				} else if (msg[2] == 0x44 && msg[3] == 0x44) {
					// 如果是消息返回
					IMMsg imMsg = FrameParser.dealMsgResp(msg);
					// Flag 1 marks an instant message, the same value UdpClient uses to pick the
					// message frame.
					imMsg.setFlag(1);
					listener.onMessage(imMsg);
				}
			}
		}

	}
}
