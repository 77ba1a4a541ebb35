/*
 * Runs the client with source 2 over three shadowed scan results and checks the Wi-Fi fix. It then
 * checks that stopping ends the server requests and that a second start locates again.
 */
package com.galvovex.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.galvovex.location.entity.FounderLocation;
import com.galvovex.location.stubs.LbsStubServer;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowScanResult;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.GpsStatusShadow.class)
public class LocationClientWifiTest {

	@Test
	public void knownAccessPointsGiveAFixNearTheirCentre() throws Exception {
		LbsStubServer lbs = new LbsStubServer();
		Host.network(true);
		WifiManager wifi = Host.service(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("lab", "00:11:22:33:44:01", "", -50, 2437),
				ShadowScanResult.newInstance("lab", "00:11:22:33:44:02", "", -50, 2437),
				ShadowScanResult.newInstance("elsewhere", "66:77:88:99:aa:bb", "", -30, 2412)));

		FounderLocationClientOption option = new FounderLocationClientOption();
		option.setLBSServerUrl(lbs.baseUrl());
		// Source 2 matches the TypeWifiLocation asserted below, and the 1000 ms span sets the 3000
		// ms quiet period as three spans.
		option.setSource(2);
		option.setScanSpan(1000);
		FounderLocation fix = Host.firstFix(option);

		assertEquals(FounderLocation.TypeWifiLocation, fix.getLocationtype());
		assertEquals(1, fix.getDescribe());
		assertEquals(39.985, fix.getLatitude(), 1e-6);
		assertEquals(116.315, fix.getLongitude(), 1e-6);

		// After stop no Wi-Fi request reaches the server; a second start locates again.
		Host.awaitQuiet("no Wi-Fi request for three spans", () -> lbs.located(1), 3000);
		// Read only after the count has stopped changing, so any later rise comes from the second
		// start alone.
		int before = lbs.located(1);
		FounderLocation again = Host.firstFix(option);
		lbs.stop();
		assertEquals(1, again.getDescribe());
		assertEquals(39.985, again.getLatitude(), 1e-6);
		// A strictly larger count shows that the restarted client sent at least one new Wi-Fi
		// request.
		assertTrue(lbs.located(1) > before);
	}
}
