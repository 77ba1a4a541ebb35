/*
 * Runs the library's startup path under Robolectric: EZLBSService.init stores both server URLs and
 * starts FLocationShareService. The test then builds and starts that service itself and feeds
 * simulated GPS fixes for device dev-1 until the LbsStubServer holds an upload. Finally it checks
 * the uploaded values and the fix stored on the device.
 */
package com.galvovex.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.galvovex.location.entity.FounderLocation;
import com.galvovex.location.service.FLocationShareService;
import com.galvovex.location.service.settings.SpConfig;
import com.galvovex.location.stubs.LbsStubServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.GpsStatusShadow.class)
public class ShareServiceTest {

	/** Device dev-1 with its GPS on; the share service the host runs from the started intent. */
	static LocationManager device() {
		// The telephony device id dev-1 is the id the stub files the uploads under.
		TelephonyManager telephony = Host.service(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setDeviceId("dev-1");
		LocationManager locationManager = Host.service(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		return locationManager;
	}

	/**
	 * Stamps the fix with the current elapsed realtime, then hands it to the shadow
	 * LocationManager's listeners.
	 */
	static void simulateFix(LocationManager locationManager) {
		Location gps = new Location(LocationManager.GPS_PROVIDER);
		gps.setLatitude(39.95);
		gps.setLongitude(116.35);
		gps.setAccuracy(5);
		gps.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager).simulateLocation(gps);
	}

	@Test
	public void initSavesTheServersAndTheShareServiceUploadsFixes() throws Exception {
		LbsStubServer lbs = new LbsStubServer();
		Host.network(true);
		LocationManager locationManager = device();
		// The base URL without its trailing slash: ServerConfig must end up with the slash
		// restored, while the preferences keep the URL as given.
		String url = lbs.baseUrl().substring(0, lbs.baseUrl().length() - 1);

		new EZLBSService(Host.app()).init(url, url);
		assertEquals(lbs.baseUrl(), ServerConfig.gpsServerUrl);
		assertEquals(lbs.baseUrl(), ServerConfig.lbsServerUrl);
		assertEquals(url, SpConfig.getConfig(Host.app(), ServerConfig.configSection, ServerConfig.gpsServerKey, null));
		assertEquals(url, SpConfig.getConfig(Host.app(), ServerConfig.configSection, ServerConfig.lbsServerKey, null));
		// Robolectric records a started service instead of running it, so the intent is taken here
		// and the service is driven by hand below.
		Intent started = shadowOf(Host.app()).getNextStartedService();
		assertEquals(FLocationShareService.class.getName(), started.getComponent().getClassName());

		// Calls create, then onStartCommand with flags 0 and start id 1, as the system would after
		// startService.
		Robolectric.buildService(FLocationShareService.class, started).create().startCommand(0, 1);
		Host.await("an upload of dev-1", () -> {
			// A fix is simulated on every poll, because the service may register for updates only
			// after an earlier poll has passed.
			simulateFix(locationManager);
			return !lbs.uploads("dev-1").isEmpty();
		});
		lbs.stop();

		JsonObject upload = lbs.uploads("dev-1").get(0);
		assertEquals(39.95, upload.get("latitude").getAsDouble(), 1e-9);
		assertEquals(116.35, upload.get("longitude").getAsDouble(), 1e-9);
		// The strategy shares, so the fix went through the server, which gives GPS 10 m.
		assertEquals(10, upload.get("radius").getAsDouble(), 1e-9);
		// The library's own device LocationManager, not Android's, reads back the last fix it
		// stored for the app.
		FounderLocation stored = new com.galvovex.location.device.LocationManager().getLocation(Host.app());
		assertEquals(39.95, stored.getLatitude(), 1e-9);
		assertEquals(116.35, stored.getLongitude(), 1e-9);
	}
}
