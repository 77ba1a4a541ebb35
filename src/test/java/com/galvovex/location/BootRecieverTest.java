/*
 * Checks recovery after a reboot against a stub LBS server. The boot broadcast restores both
 * server URLs that init stored and starts the share service. Fixes taken while offline are saved
 * and cached, not uploaded. Once the network is back, connectivity broadcasts upload the whole
 * cache.
 */
package com.galvovex.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;

import com.galvovex.location.service.FLocationShareService;
import com.galvovex.location.service.LocationStore;
import com.galvovex.location.service.reciever.BootReciever;
import com.galvovex.location.stubs.LbsStubServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.GpsStatusShadow.class)
public class BootRecieverTest {

	@Test
	public void bootRestoresTheServersAndTheNetworkComingBackUploadsTheCache() throws Exception {
		LbsStubServer lbs = new LbsStubServer();
		LocationManager locationManager = ShareServiceTest.device();
		// Points both servers at the stub. Nulling the fields below then forces the boot path to
		// recover them.
		new EZLBSService(Host.app()).init(lbs.baseUrl(), lbs.baseUrl());
		// Reboot: the process starts with no servers set.
		shadowOf(Host.app()).clearStartedServices();
		ServerConfig.gpsServerUrl = null;
		ServerConfig.lbsServerUrl = null;

		Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The receiver runs only while await pumps the main looper, and a queued service start
		// shows that it has run.
		Host.await("the boot broadcast", () -> shadowOf(Host.app()).peekNextStartedService() != null);
		assertEquals(lbs.baseUrl(), ServerConfig.gpsServerUrl);
		assertEquals(lbs.baseUrl(), ServerConfig.lbsServerUrl);
		Intent started = shadowOf(Host.app()).getNextStartedService();
		assertEquals(FLocationShareService.class.getName(), started.getComponent().getClassName());

		// Offline: the fixes are stored and cached, not uploaded.
		Host.network(false);
		ServiceController<FLocationShareService> service = Robolectric.buildService(FLocationShareService.class, started)
				.create().startCommand(0, 1);
		LocationStore store = new LocationStore();
		// Each poll feeds another fix, so readings keep arriving until the cache holds at least
		// two.
		Host.await("two cached fixes", () -> {
			ShareServiceTest.simulateFix(locationManager);
			return store.loadCache(Host.app()).size() >= 2;
		});
		service.destroy();
		// The last fix is still saved locally even though nothing reached the server.
		assertNotNull(new com.galvovex.location.device.LocationManager().getLocation(Host.app()));
		assertTrue(lbs.uploads("dev-1").isEmpty());
		// Taken after the service is gone, so the upload count can be compared exactly.
		int cached = store.loadCache(Host.app()).size();

		// The first connectivity change after boot is skipped; the next two, quick, upload the
		// cache once.
		Host.network(true);
		for (int i = 0; i < 3; i++) {
			Host.app().sendBroadcast(new Intent(BootReciever.CONNECTIVITY_ACTION));
		}
		Host.await("the cache uploaded", () -> store.loadCache(Host.app()).isEmpty());
		// Each cached fix goes up once, so a duplicate upload from the repeated broadcasts would
		// make this count larger.
		assertEquals(cached, lbs.uploads("dev-1").size());
		for (JsonObject upload : lbs.uploads("dev-1")) {
			assertEquals(39.95, upload.get("latitude").getAsDouble(), 1e-9);
			assertEquals(116.35, upload.get("longitude").getAsDouble(), 1e-9);
		}
		lbs.stop();
	}
}
