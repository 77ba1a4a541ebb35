/*
 * Calls the library's LBS manager clients (UserManager, ConfigManager and LocationManager) over
 * HTTP against a fresh LbsStubServer for each test. It checks the parsed answers, and that server
 * errors and lost connections come back as EZLBSException. The @Before method points both
 * ServerConfig servers at the stub, and @After stops it.
 */
package com.galvovex.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galvovex.location.config.ConfigManager;
import com.galvovex.location.device.LocationManager;
import com.galvovex.location.entity.Device;
import com.galvovex.location.entity.FounderLocation;
import com.galvovex.location.entity.LocationInfo;
import com.galvovex.location.entity.User;
import com.galvovex.location.service.entity.CollectConfig;
import com.galvovex.location.stubs.LbsStubServer;
import com.galvovex.location.user.UserManager;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The LBS manager calls (user login, collection strategies, upload) against the stub. */
public class ServerCallsTest {

	private LbsStubServer lbs;

	@Before
	public void servers() throws Exception {
		lbs = new LbsStubServer();
		// Both URLs go to the one stub, whose /LbsManagerServlet answers every call in this class.
		ServerConfig.initGPSServer(null, lbs.baseUrl());
		ServerConfig.initLBSServer(null, lbs.baseUrl());
	}

	@After
	public void stop() {
		lbs.stop();
	}

	private static Device device(String id) {
		Device device = new Device();
		device.setId(id);
		return device;
	}

	private static long time(String time) throws Exception {
		// Parses a local time in the JVM's default time zone into epoch milliseconds, for
		// comparison with the strategy times the library parsed.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
	}

	@Test
	public void aKnownUserGetsATokenAndAWrongPasswordTheServersError() throws Exception {
		User user = new User();
		user.setUserId("alice");
		user.setPwd("secret1");
		// The stub issues a random UUID as the token, so only its presence is checked.
		String token = new UserManager().validateUser(user).getToken();
		assertFalse(token.isEmpty());
		user.setPwd("wrong");
		try {
			new UserManager().validateUser(user);
			fail("a wrong password was accepted");
		} catch (EZLBSException e) {
			// The error text the stub returns for a bad password has to reach the exception
			// message.
			assertTrue(e.getMessage(), e.getMessage().contains("用户名或密码错误"));
		}
	}

	@Test
	public void strategiesOfTheDevice() throws Exception {
		ConfigManager config = new ConfigManager();
		List<CollectConfig> settings = config.getSettings(device("dev-1"));
		assertEquals(2, settings.size());
		CollectConfig first = settings.get(0);
		assertEquals(time("2026-01-01 08:00:00"), first.getStartTime());
		assertEquals(time("2026-01-01 12:30:00"), first.getStopTime());
		assertEquals(2000, first.getUploadFreq());
		assertEquals(1, first.getType());
		assertTrue(first.isShare());
		assertFalse(first.isRectify());
		assertFalse(first.isCompress());

		// The stub matches a strategy by comparing its type, as a string, with the posted type
		// field, so type 2 picks the device's entry with type 2.
		CollectConfig second = config.getSettingByType(device("dev-1"), 2);
		assertEquals(time("2026-01-02 09:15:00"), second.getStartTime());
		assertEquals(60000, second.getUploadFreq());
		assertTrue(second.isRectify());
		assertTrue(second.isCompress());

		// getDeviceSet lists every device's strategies in the order Gson keeps them, with
		// isCompress renamed compress, so these checks show the library reads that key.
		List<CollectConfig> set = config.getDeviceSet();
		assertEquals(2, set.size());
		assertFalse(set.get(0).isCompress());
		assertTrue(set.get(1).isCompress());
		assertEquals(5000, set.get(1).getIntervalTime());
	}

	@Test
	public void anUnknownDeviceAndAnUnreachableServerRaiseEZLBSException() throws Exception {
		try {
			new ConfigManager().getSettings(device("dev-404"));
			fail("an unknown device got strategies");
		} catch (EZLBSException e) {
			// The stub's error for an unknown device ends with the device id.
			assertTrue(e.getMessage(), e.getMessage().contains("dev-404"));
		}
		// With the server stopped the connection fails, and that too must surface as
		// EZLBSException.
		lbs.stop();
		try {
			new ConfigManager().getDeviceSet();
			fail("a stopped server answered");
		} catch (EZLBSException expected) {
		}
	}

	@Test
	public void twoUploadsOfOneDeviceAreHeld() throws Exception {
		LocationManager locations = new LocationManager();
		FounderLocation fix = new FounderLocation();
		fix.setLatitude(39.91);
		fix.setLongitude(116.41);
		// The stub answers each upload with how many uploads it now holds for that device, which
		// reaches the caller as a string: "1", then "2".
		assertEquals("1", locations.uploadLocationInfo(new LocationInfo("dev-9", fix)));
		// The same fix is changed and sent again; the stub stored the first upload as parsed JSON,
		// so the two held entries differ.
		fix.setLatitude(39.92);
		assertEquals("2", locations.uploadLocationInfo(new LocationInfo("dev-9", fix)));
		List<JsonObject> held = lbs.uploads("dev-9");
		assertEquals(2, held.size());
		assertEquals(39.91, held.get(0).get("latitude").getAsDouble(), 1e-9);
		assertEquals(39.92, held.get(1).get("latitude").getAsDouble(), 1e-9);
		assertEquals(116.41, held.get(1).get("longitude").getAsDouble(), 1e-9);
	}
}
