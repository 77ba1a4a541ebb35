package com.galvovex.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;

import com.galvovex.location.service.FLocationShareService;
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
		new EZLBSService(Host.app()).init(lbs.baseUrl(), lbs.baseUrl());
		// Reboot: the process starts with no servers set.
		shadowOf(Host.app()).clearStartedServices();
		ServerConfig.gpsServerUrl = null;
		ServerConfig.lbsServerUrl = null;

		Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.await("the boot broadcast", () -> shadowOf(Host.app()).peekNextStartedService() != null);
		assertEquals(lbs.baseUrl(), ServerConfig.gpsServerUrl);
		assertEquals(lbs.baseUrl(), ServerConfig.lbsServerUrl);
		Intent started = shadowOf(Host.app()).getNextStartedService();
		assertEquals(FLocationShareService.class.getName(), started.getComponent().getClassName());

		// Offline: the fixes are stored and cached, not uploaded.
		Host.network(false);
		ServiceController<FLocationShareService> service = Robolectric.buildService(FLocationShareService.class, started)
				.create().startCommand(0, 1);
		com.galvovex.location.device.LocationManager locations = new com.galvovex.location.device.LocationManager();
		Host.await("a stored fix", () -> {
			ShareServiceTest.simulateFix(locationManager);
			return locations.getLocation(Host.app()) != null;
		});
		service.destroy();
		assertTrue(lbs.uploads("dev-1").isEmpty());

		// The first connectivity change after boot is skipped; the next one uploads the cache.
		Host.network(true);
		Host.app().sendBroadcast(new Intent(BootReciever.CONNECTIVITY_ACTION));
		Host.app().sendBroadcast(new Intent(BootReciever.CONNECTIVITY_ACTION));
		Host.await("the cached fix upload", () -> !lbs.uploads("dev-1").isEmpty());
		lbs.stop();
		JsonObject upload = lbs.uploads("dev-1").get(0);
		assertNotNull(upload);
		assertEquals(39.95, upload.get("latitude").getAsDouble(), 1e-9);
		assertEquals(116.35, upload.get("longitude").getAsDouble(), 1e-9);
	}
}
