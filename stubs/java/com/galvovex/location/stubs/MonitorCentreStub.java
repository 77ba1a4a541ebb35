package com.galvovex.location.stubs;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in (own code) for the monitoring centre, on 127.0.0.1 at free TCP and UDP ports. A frame is
 * AA AA, two type bytes, version 00 22, a four-byte body length (low byte first) and the body; shorts
 * are high byte first, doubles low byte first, text GBK (the login UTF-8). Over TCP it answers a login (BB BB) with
 * AA AA CC BB, forwards a message (44 44) to the client logged in under its receiver id, keeps the
 * last position of each terminal (CC CC), sends heartbeats (EE EE) and closes on FF FF or end of
 * stream. Over UDP it keeps what the position and message frames carry.
 */
public class MonitorCentreStub {
	private static final Charset GBK = Charset.forName("GBK");

	/** What a position frame carried. */
	public static final class Position {
		public String terminalId;
		public double longitude, latitude;
		public int speed, direction;
		public long time;
	}

	/** What a message frame carried. */
	public static final class Message {
		public String sendId, recvId, time, content;
		public int sendType, recvType, msgType;
		public double longitude, latitude;
	}

	private final Set<String> accounts = new HashSet<String>();
	private final ServerSocket tcp;
	private final DatagramSocket udp;
	private final long heartbeatMillis;
	private final Map<String, OutputStream> loggedIn = new HashMap<String, OutputStream>();
	private final Map<String, Position> positions = new HashMap<String, Position>();
	private final List<Message> messages = new ArrayList<Message>();
	private final AtomicInteger heartbeatAnswers = new AtomicInteger();
	private final AtomicInteger endedConnections = new AtomicInteger();
	private volatile boolean running = true;

	/** heartbeatMillis: how often each connection gets a heartbeat. */
	public MonitorCentreStub(long heartbeatMillis) throws IOException {
		this.heartbeatMillis = heartbeatMillis;
		accounts.addAll(LbsStubServer.lines(new File("stubs/data/accounts.txt")));
		tcp = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		udp = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		daemon(this::acceptLoop);
		daemon(this::udpLoop);
	}

	public int tcpPort() {
		return tcp.getLocalPort();
	}

	public int udpPort() {
		return udp.getLocalPort();
	}

	public synchronized Position position(String terminalId) {
		return positions.get(terminalId);
	}

	public synchronized List<Message> messages() {
		return Collections.unmodifiableList(new ArrayList<Message>(messages));
	}

	/** Heartbeat frames the clients sent back. */
	public int heartbeatAnswers() {
		return heartbeatAnswers.get();
	}

	/** TCP connections that ended by a disconnect frame or end of stream. */
	public int endedConnections() {
		return endedConnections.get();
	}

	public void stop() throws IOException {
		running = false;
		tcp.close();
		udp.close();
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	private void acceptLoop() {
		while (running) {
			try {
				Socket s = tcp.accept();
				daemon(() -> session(s));
			} catch (IOException e) {
				return;
			}
		}
	}

	private void session(Socket socket) {
		String id = null;
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			daemon(() -> heartbeats(socket, out));
			while (true) {
				// Skip the padding some frames carry past their body length, up to the next AA AA.
				int b;
				while ((b = in.read()) != 0xAA) {
					if (b < 0) {
						throw new EOFException();
					}
				}
				if (in.readUnsignedByte() != 0xAA) {
					continue;
				}
				byte[] head = new byte[8];
				in.readFully(head);
				ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
				int type = ((head[0] & 0xFF) << 8) | (head[1] & 0xFF);
				byte[] body = new byte[h.getInt(4)];
				in.readFully(body);
				if (type == 0xBBBB) {
					String login = new String(body, StandardCharsets.UTF_8).trim();
					boolean known = accounts.contains(login);
					if (known) {
						id = login.substring(0, login.indexOf(':'));
						synchronized (this) {
							loggedIn.put(id, out);
						}
					}
					send(out, loginAnswer(known, known ? "欢迎 " + id : "未知账号"));
				} else if (type == 0x4444) {
					Message m = message(body);
					OutputStream to;
					synchronized (this) {
						messages.add(m);
						to = loggedIn.get(m.recvId);
					}
					if (to != null) {
						byte[] frame = new byte[10 + body.length];
						frame[0] = frame[1] = (byte) 0xAA;
						System.arraycopy(head, 0, frame, 2, 8);
						System.arraycopy(body, 0, frame, 10, body.length);
						send(to, frame);
					}
				} else if (type == 0xCCCC) {
					keep(position(body));
				} else if (type == 0xEEEE) {
					heartbeatAnswers.incrementAndGet();
				} else if (type == 0xFFFF) {
					break;
				}
			}
		} catch (IOException e) {
			// end of stream
		}
		synchronized (this) {
			if (id != null) {
				loggedIn.remove(id);
			}
		}
		endedConnections.incrementAndGet();
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private void heartbeats(Socket socket, OutputStream out) {
		byte[] beat = { (byte) 0xAA, (byte) 0xAA, (byte) 0xEE, (byte) 0xEE, 0x00, 0x22, 0, 0, 0, 0 };
		while (running && !socket.isClosed()) {
			try {
				Thread.sleep(heartbeatMillis);
				send(out, beat);
			} catch (InterruptedException | IOException e) {
				return;
			}
		}
	}

	private void udpLoop() {
		byte[] buffer = new byte[2048];
		while (running) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				udp.receive(packet);
				byte[] frame = packet.getData();
				int type = ((frame[2] & 0xFF) << 8) | (frame[3] & 0xFF);
				byte[] body = new byte[packet.getLength() - 10];
				System.arraycopy(frame, 10, body, 0, body.length);
				if (type == 0xCCCC) {
					keep(position(body));
				} else if (type == 0x4444) {
					synchronized (this) {
						messages.add(message(body));
					}
				}
			} catch (IOException e) {
				return;
			}
		}
	}

	private synchronized void keep(Position p) {
		positions.put(p.terminalId, p);
	}

	private static byte[] loginAnswer(boolean known, String content) {
		byte[] text = content.getBytes(StandardCharsets.UTF_8);
		ByteBuffer frame = ByteBuffer.allocate(12 + text.length).order(ByteOrder.LITTLE_ENDIAN);
		frame.put(new byte[] { (byte) 0xAA, (byte) 0xAA, (byte) 0xCC, (byte) 0xBB, 0x00, 0x22 });
		frame.putInt(text.length).putShort((short) (known ? 1 : 2)).put(text);
		return frame.array();
	}

	private static void send(OutputStream out, byte[] frame) throws IOException {
		synchronized (out) {
			out.write(frame);
			out.flush();
		}
	}

	/** terminal 20, longitude 8, latitude 8, speed 2, direction 2, height 2, 2 zero, year 2, month ... second. */
	private static Position position(byte[] body) {
		ByteBuffer b = ByteBuffer.wrap(body);
		Position p = new Position();
		p.terminalId = text(body, 0, 20);
		p.longitude = b.order(ByteOrder.LITTLE_ENDIAN).getDouble(20);
		p.latitude = b.getDouble(28);
		b.order(ByteOrder.BIG_ENDIAN);
		p.speed = b.getShort(36);
		p.direction = b.getShort(38);
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(b.getShort(44), body[46] - 1, body[47], body[48], body[49], body[50]);
		p.time = c.getTimeInMillis();
		return p;
	}

	/** send id 30, send type 2, receive id 30, receive type 2, message type 2, longitude 8, latitude 8, time 20, length 4, text. */
	private static Message message(byte[] body) {
		ByteBuffer b = ByteBuffer.wrap(body);
		Message m = new Message();
		m.sendId = text(body, 0, 30);
		m.sendType = b.getShort(30);
		m.recvId = text(body, 32, 30);
		m.recvType = b.getShort(62);
		m.msgType = b.getShort(64);
		b.order(ByteOrder.LITTLE_ENDIAN);
		m.longitude = b.getDouble(66);
		m.latitude = b.getDouble(74);
		m.time = text(body, 82, 20);
		m.content = text(body, 106, b.getInt(102));
		return m;
	}

	private static String text(byte[] body, int from, int length) {
		int end = from;
		while (end < from + length && body[end] != 0) {
			end++;
		}
		return new String(body, from, end - from, GBK);
	}
}
