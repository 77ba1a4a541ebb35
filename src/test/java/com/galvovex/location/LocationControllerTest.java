/*
 * Runs the singleton LocationController under Robolectric against a local LbsStubServer, with a
 * GSM serving cell, one Wi-Fi scan result and mobile data on. It checks that a request yields a
 * base-station fix at the stub's cell coordinates. It also checks that stopLocation ends both the
 * listener deliveries and the repeated Wi-Fi positioning requests. Host supplies the app, its
 * system services and the polling waits.
 */
package com.galvovex.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.galvovex.location.engine.LocationController;
import com.galvovex.location.entity.FounderLocation;
import com.galvovex.location.stubs.LbsStubServer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowScanResult;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.GpsStatusShadow.class)
public class LocationControllerTest {

	@Test
	public void servingCellGivesACellFixAndStopEndsTheWifiLoop() throws Exception {
		LbsStubServer lbs = new LbsStubServer();
		Host.network(true);
		// Wi-Fi runs beside the cells; its access point is unknown, so the pool passes the cell fix.
		WifiManager wifi = Host.service(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("elsewhere", "66:77:88:99:aa:bb", "", -30, 2412)));
		TelephonyManager telephony = Host.service(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		shadowOf(telephony).setNetworkOperator("46000");
		GsmCellLocation serving = new GsmCellLocation();
		// The cell id is 101 * 256 = 25856; the stub looks cells up by MNC, LAC and cell id, so
		// this triple must be an entry of its cells file for a cell fix to come back.
		serving.setLacAndCid(4301, 101 * 256);
		shadowOf(telephony).setCellLocation(serving);
		Host.mobileData(true);

		FounderLocationClientOption option = new FounderLocationClientOption();
		option.setLBSServerUrl(lbs.baseUrl());
		option.setSource(6);
		option.setScanSpan(1000);
		LocationController controller = LocationController.getInstance();
		controller.init(Host.app(), option);
		List<FounderLocation> fixes = new CopyOnWriteArrayList<FounderLocation>();
		// The listener takes itself off after the first cell fix.
		controller.registerListener(new FounderLocationListener() {
			@Override
			public void onReceiveLocation(FounderLocation location) {
				// Only fixes whose describe is 2 are kept, and unregistering inside the callback
				// leaves the first such fix at index 0 for the assertions at the end.
				if (location != null && location.getDescribe() == 2) {
					fixes.add(location);
					controller.unRegisterListener(this);
				}
			}
		});
		// Asked twice without a stop: one delivery timer runs.
		controller.requestLocation();
		controller.requestLocation();
		// lbs.located(1) counts the Wi-Fi requests the stub has answered, so this also waits until
		// the Wi-Fi loop has run at least once.
		Host.await("a cell fix and a Wi-Fi request", () -> !fixes.isEmpty() && lbs.located(1) > 0);
		controller.stopLocation();
		// Idling the main looper runs any delivery already posted before stop, so the listener
		// added next only sees deliveries made after it.
		shadowOf(Looper.getMainLooper()).idle();
		AtomicInteger late = new AtomicInteger();
		controller.registerListener(location -> late.incrementAndGet());
		// The stub's Wi-Fi count must stay unchanged for 3000 ms, three scan spans of 1000 ms, for
		// the loop to count as stopped.
		Host.awaitQuiet("no Wi-Fi request for three spans", () -> lbs.located(1), 3000);
		lbs.stop();
		assertEquals("deliveries after stop", 0, late.get());

		assertEquals(FounderLocation.TypeBSLocation, fixes.get(0).getLocationtype());
		// These are the coordinates the stub returns for the serving cell: with one known entry,
		// its signal-weighted mean is that entry's own point.
		assertEquals(39.90, fixes.get(0).getLatitude(), 1e-9);
		assertEquals(116.40, fixes.get(0).getLongitude(), 1e-9);
	}
}
