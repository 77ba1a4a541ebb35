package com.galvovex.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.galvovex.location.entity.FounderLocation;
import com.galvovex.location.stubs.LbsStubServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.GpsStatusShadow.class)
public class LocationClientGpsTest {

	@Test
	public void gpsFixIsDeliveredAsTakenAndRectifiedByTheServer() throws Exception {
		LbsStubServer lbs = new LbsStubServer();
		Host.network(true);
		LocationManager locationManager = Host.service(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location gps = new Location(LocationManager.GPS_PROVIDER);
		gps.setLatitude(39.95);
		gps.setLongitude(116.35);
		gps.setAccuracy(5);

		FounderLocationClientOption option = new FounderLocationClientOption();
		option.setLBSServerUrl(lbs.baseUrl());
		option.setSource(1);
		option.setScanSpan(1000);
		FounderLocationClient client = new FounderLocationClient(Host.app());
		client.setLocOption(option);
		List<FounderLocation> fixes = new CopyOnWriteArrayList<FounderLocation>();
		FounderLocationListener listener = location -> {
			if (location != null) {
				fixes.add(location);
			}
		};
		client.registerListener(listener);
		client.start();
		assertTrue(client.isStarted());
		Host.await("the GPS fix", () -> {
			simulate(locationManager, gps);
			return !fixes.isEmpty();
		});
		// The GPS setting changes; the system tells the service on a binder thread. GPS restarts,
		// and stop still takes every GPS listener off.
		Throwable[] failed = new Throwable[1];
		Thread binder = new Thread(() -> {
			try {
				Host.app().getContentResolver().notifyChange(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), null);
			} catch (Throwable e) {
				failed[0] = e;
			}
		});
		binder.start();
		binder.join();
		assertNull(failed[0]);
		shadowOf(Looper.getMainLooper()).idle();
		client.stop();
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
		assertEquals(39.95, fixes.get(0).getLatitude(), 1e-9);
		assertEquals(116.35, fixes.get(0).getLongitude(), 1e-9);
		assertEquals(5, fixes.get(0).getRadius(), 1e-9);

		// Rectified: the server shifts the point to the GCJ-02 datum. One still reading, which the
		// server loop posts every span, each answer a fix of its own; stop took the listener off.
		double[] shifted = LbsStubServer.wgs84ToGcj02(116.35, 39.95);
		client.registerListener(listener);
		client.setRectify(true);
		client.start();
		Host.await("GPS updates", () -> !shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
		fixes.clear();
		simulate(locationManager, gps);
		Host.await("two rectified fixes", () -> rectified(fixes).size() >= 2);
		client.stop();
		for (FounderLocation fix : rectified(fixes)) {
			assertEquals(shifted[1], fix.getLatitude(), 1e-9);
			assertEquals(shifted[0], fix.getLongitude(), 1e-9);
		}
		// Stop ends the server loop; no server loop thread is left, the idle one the locator
		// started on creation included.
		Host.awaitQuiet("no GPS request for three spans", () -> lbs.located(0), 3000);
		lbs.stop();
		Host.await("the server loop threads' end", () -> Thread.getAllStackTraces().values().stream().noneMatch(
				stack -> Arrays.stream(stack).anyMatch(frame -> frame.getClassName().endsWith("GpsLocator$ServerLocationTask"))));
	}

	/** The server's answers among the fixes, each once. */
	private static Set<FounderLocation> rectified(List<FounderLocation> fixes) {
		Set<FounderLocation> answers = Collections.newSetFromMap(new IdentityHashMap<FounderLocation, Boolean>());
		for (FounderLocation fix : fixes) {
			if (Math.abs(fix.getLatitude() - 39.95) > 1e-4) {
				answers.add(fix);
			}
		}
		return answers;
	}

	/** A new reading of the receiver: the host drops readings no newer than the last. */
	private static void simulate(LocationManager locationManager, Location gps) {
		gps.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager).simulateLocation(gps);
	}
}
