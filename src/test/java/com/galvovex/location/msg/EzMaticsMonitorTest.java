/*
 * Drives EzMaticsMonitor against a MonitorCentreStub on loopback, covering TCP login answers, a
 * message forwarded from one logged-in monitor to another, and position reports over both TCP and
 * UDP. It also checks heartbeat answers and disconnects. Other tests use a bare ServerSocket to
 * watch the receiving thread end when the peer closes, check where the registration frame puts its
 * text, and expect EzMaticsException for a message flag other than 1 and for a closed port. Waits
 * poll a condition from the test thread, since replies come in asynchronously.
 */
package com.galvovex.location.msg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galvovex.location.msg.EzMaticsMonitor.Protocol;
import com.galvovex.location.msg.codec.FrameBuilder;
import com.galvovex.location.msg.entity.IMMsg;
import com.galvovex.location.msg.entity.LocationMsg;
import com.galvovex.location.msg.listener.MsgListener;
import com.galvovex.location.msg.net.ReceiveThread;
import com.galvovex.location.stubs.MonitorCentreStub;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;

/** The monitoring centre over TCP and UDP, against the stub. */
public class EzMaticsMonitorTest {

	private MonitorCentreStub centre;

	/** What a monitor's listener heard. */
	private static final class Heard implements MsgListener {
		/**
		 * Copy-on-write lists, because callbacks may arrive on the monitor's receiving thread
		 * while the test thread reads them.
		 */
		final List<String> validations = new CopyOnWriteArrayList<String>();
		final List<IMMsg> messages = new CopyOnWriteArrayList<IMMsg>();

		@Override
		public void onValidation(boolean success, String content) {
			validations.add(success + " " + content);
		}

		@Override
		public void onMessage(IMMsg msg) {
			messages.add(msg);
		}
	}

	/**
	 * Checks the condition and sleeps 20 ms between checks; once 30 s have passed, fail throws an
	 * AssertionError, which ends the loop.
	 */
	private static void await(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Connects with the given verification string and returns only after the first validation
	 * callback, so a following send or assertion sees the login finished.
	 */
	private EzMaticsMonitor login(String vertification, Heard heard) throws Exception {
		EzMaticsMonitor monitor = new EzMaticsMonitor();
		monitor.connectToTcp("127.0.0.1", centre.tcpPort(), vertification, heard);
		await("the login answer", () -> !heard.validations.isEmpty());
		return monitor;
	}

	private static LocationMsg position(String terminal, long time) {
		LocationMsg msg = new LocationMsg();
		msg.setTerminalId(terminal);
		msg.setLongitude(116.397128);
		msg.setLatitude(39.916527);
		msg.setSpeed(42);
		msg.setDirection(270);
		msg.setTime(time);
		return msg;
	}

	/**
	 * A delta of 0: the coordinates must come through the encoding unchanged.
	 */
	private static void assertPosition(MonitorCentreStub.Position p, long time) {
		assertNotNull(p);
		assertEquals(116.397128, p.longitude, 0);
		assertEquals(39.916527, p.latitude, 0);
		assertEquals(42, p.speed);
		assertEquals(270, p.direction);
		assertEquals(time, p.time);
	}

	@After
	public void stop() throws Exception {
		if (centre != null) {
			centre.stop();
		}
	}

	@Test
	public void loginMessagesPositionsHeartbeatAndDisconnectOverTcp() throws Exception {
		centre = new MonitorCentreStub(60000);
		// A login longer than its 50-byte field goes as far as the field holds.
		Heard stranger = new Heard();
		// The monitor disconnects right after the answer, which must be a refusal carrying the
		// stub's text for an unknown account.
		login("car-009:a-guess-that-runs-far-past-the-fifty-byte-login-field", stranger).discoonectFromTcp();
		assertEquals("false 未知账号", stranger.validations.get(0));

		Heard one = new Heard();
		Heard two = new Heard();
		EzMaticsMonitor sender = login("调度中心:pass03", one);
		// The receiver logs in as car-002, the recvId of the message below, so the centre has a
		// connection to forward it to.
		EzMaticsMonitor receiver = login("car-002:pass02", two);
		assertEquals("true 欢迎 调度中心", one.validations.get(0));

		IMMsg msg = new IMMsg();
		msg.setFlag(1);
		msg.setSendId("调度中心");
		msg.setSendType((short) 1);
		msg.setRecvId("car-002");
		msg.setRecvType((short) 2);
		msg.setMsgType((short) 3);
		msg.setLangtitude(116.5);
		msg.setLatitude(39.5);
		msg.setTime("2026年3月5日 08:15");
		String content = "请于明日八时前到达城东仓库装货，随后沿京通快速路前往通州物流园卸货，卸货完成后返回调度中心报到，途中如遇交通管制或道路施工请及时联系值班调度员并报告车辆位置。";
		msg.setMsgContent(content);
		sender.sendMessage(Protocol.TCP, msg);
		await("the forwarded message", () -> !two.messages.isEmpty());
		IMMsg got = two.messages.get(0);
		assertEquals(1, got.getFlag());
		assertEquals("调度中心", got.getSendId());
		assertEquals(1, got.getSendType());
		assertEquals("car-002", got.getRecvId());
		assertEquals(2, got.getRecvType());
		assertEquals(3, got.getMsgType());
		assertEquals(116.5, got.getLangtitude(), 0);
		assertEquals(39.5, got.getLatitude(), 0);
		assertEquals("2026年3月5日 08:15", got.getTime());
		assertEquals(content, got.getMsgContent());
		// msgLength counts the content's GBK bytes, not its characters.
		assertEquals(content.getBytes("GBK").length, got.getMsgLength());

		// clear() zeroes every field, milliseconds included, so the time is whole seconds with an
		// afternoon hour.
		Calendar pm = Calendar.getInstance();
		pm.clear();
		pm.set(2026, Calendar.DECEMBER, 16, 14, 30, 45);
		receiver.sendMessage(Protocol.TCP, position("T-1", pm.getTimeInMillis()));
		await("the TCP position", () -> centre.position("T-1") != null);
		assertPosition(centre.position("T-1"), pm.getTimeInMillis());

		// Taken before disconnecting, so the wait below needs a connection end caused by this
		// disconnect.
		int ended = centre.endedConnections();
		sender.discoonectFromTcp();
		await("the end of the connection", () -> centre.endedConnections() > ended);
		receiver.discoonectFromTcp();
	}

	@Test
	public void heartbeatsAreAnswered() throws Exception {
		centre = new MonitorCentreStub(100);
		EzMaticsMonitor monitor = login("car-001:pass01", new Heard());
		await("a heartbeat answer", () -> centre.heartbeatAnswers() > 0);
		monitor.discoonectFromTcp();
	}

	@Test
	public void positionsAndMessagesOverUdp() throws Exception {
		centre = new MonitorCentreStub(60000);
		EzMaticsMonitor monitor = new EzMaticsMonitor();
		monitor.connectToUdp("127.0.0.1", centre.udpPort());
		Calendar am = Calendar.getInstance();
		am.clear();
		am.set(2026, Calendar.JANUARY, 2, 9, 5, 7);
		monitor.sendMessage(Protocol.UDP, position("T-2", am.getTimeInMillis()));
		await("the UDP position", () -> centre.position("T-2") != null);
		assertPosition(centre.position("T-2"), am.getTimeInMillis());
		// Counted after the first UDP send, with the monitor's socket already open.
		int open = openSockets();

		IMMsg msg = new IMMsg();
		msg.setFlag(1);
		msg.setSendId("T-2");
		msg.setRecvId("centre");
		msg.setMsgType((short) 7);
		msg.setTime("2026-01-02 09:05:07");
		msg.setMsgContent("到达");
		monitor.sendMessage(Protocol.UDP, msg);
		await("the UDP message", () -> !centre.messages().isEmpty());
		assertEquals("到达", centre.messages().get(0).content);
		assertEquals(7, centre.messages().get(0).msgType);
		// One socket served both sends, and disconnecting closes it.
		assertTrue(openSockets() <= open);
		monitor.discoonectFromUdp();
		// The count must drop below the snapshot once the monitor's socket closes.
		await("the UDP socket's close", () -> openSockets() < open);
	}

	/** The process's open sockets: files that other threads open for a moment don't count. */
	private static int openSockets() {
		int sockets = 0;
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				if (Files.readSymbolicLink(fd.toPath()).toString().startsWith("socket:")) {
					sockets++;
				}
			} catch (IOException closedMeanwhile) {
			}
		}
		return sockets;
	}

	@Test
	public void aConnectionTheCentreClosesEndsTheReceiver() throws Exception {
		// A bare loopback server with a backlog of 1 takes the centre's place, so the test decides
		// when the connection closes.
		try (ServerSocket closing = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			// Threads alive before connecting, so only a ReceiveThread started for this connection
			// keeps the wait below going.
			Set<Thread> before = Thread.getAllStackTraces().keySet();
			new EzMaticsMonitor().connectToTcp("127.0.0.1", closing.getLocalPort(), "car-001:pass01", new Heard());
			Socket accepted = closing.accept();
			// Reads the first 60 bytes the monitor sends after connecting, then closes from the
			// centre's side.
			new DataInputStream(accepted.getInputStream()).readFully(new byte[60]);
			accepted.close();
			// getAllStackTraces lists live threads only, so the wait ends once every new
			// ReceiveThread has finished.
			await("the receiver's end", () -> {
				for (Thread t : Thread.getAllStackTraces().keySet()) {
					if (t instanceof ReceiveThread && !before.contains(t)) {
						return false;
					}
				}
				return true;
			});
		}
	}

	@Test
	public void registrationFrameCarriesTheWholeText() throws Exception {
		byte[] text = "注册 car-010".getBytes("UTF-8");
		// The text is 14 UTF-8 bytes (two 3-byte characters and 8 ASCII ones), which must sit
		// unchanged from offset 10 of the frame.
		assertArrayEquals(text, Arrays.copyOfRange(FrameBuilder.regFram("注册 car-010"), 10, 10 + text.length));
	}

	@Test
	public void anotherFlagAndAClosedPortRaiseEzMaticsException() throws Exception {
		centre = new MonitorCentreStub(60000);
		IMMsg odd = new IMMsg();
		// Flag 2 instead of the 1 used by the forwarded message; both protocols must refuse it.
		odd.setFlag(2);
		EzMaticsMonitor monitor = login("car-001:pass01", new Heard());
		EzMaticsMonitor udp = new EzMaticsMonitor();
		udp.connectToUdp("127.0.0.1", centre.udpPort());
		for (EzMaticsMonitor m : new EzMaticsMonitor[] { monitor, udp }) {
			try {
				m.sendMessage(m == monitor ? Protocol.TCP : Protocol.UDP, odd);
				fail("a message with flag 2 was sent");
			} catch (EzMaticsException expected) {
			}
		}
		monitor.discoonectFromTcp();

		int closedPort;
		// Binding port 0 and closing at once gives a port with nothing listening on it.
		try (ServerSocket free = new ServerSocket(0)) {
			closedPort = free.getLocalPort();
		}
		try {
			// A refused connection must surface as EzMaticsException, since any other exception
			// would fail the test.
			new EzMaticsMonitor().connectToTcp("127.0.0.1", closedPort, "car-001:pass01", new Heard());
			fail("connected to a closed port");
		} catch (EzMaticsException expected) {
		}
	}
}
