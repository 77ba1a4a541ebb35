/*
 * Runs the full client with source 4 against the stub server and checks base-station fixes. No
 * cell request is made while mobile data is off. With data on, the fix is a signal-weighted mean
 * of the serving and neighbouring cells. With a null neighbouring list, the fix is the serving
 * cell's own point.
 */
package com.galvovex.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.galvovex.location.entity.FounderLocation;
import com.galvovex.location.stubs.LbsStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Host.GpsStatusShadow.class, Host.NeighbouringCellsShadow.class })
public class LocationClientCellTest {

	@SuppressWarnings("deprecation")
	@Test
	public void knownServingAndNeighbouringCellsGiveASignalWeightedFix() throws Exception {
		LbsStubServer lbs = new LbsStubServer();
		Host.network(true);
		TelephonyManager telephony = Host.service(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_GPRS);
		shadowOf(telephony).setNetworkOperator("46000");
		GsmCellLocation serving = new GsmCellLocation();
		// Here cid 101 is set directly, not scaled by 256 as in CellLocatorTest.
		serving.setLacAndCid(4301, 101);
		shadowOf(telephony).setCellLocation(serving);
		Host.NeighbouringCellsShadow.CELLS.add(new NeighboringCellInfo(20, 102));

		FounderLocationClientOption option = new FounderLocationClientOption();
		option.setLBSServerUrl(lbs.baseUrl());
		option.setSource(4);
		option.setScanSpan(1000);

		// Mobile data off: the cells are not located.
		Host.mobileData(false);
		FounderLocationClient off = new FounderLocationClient(Host.app());
		off.setLocOption(option);
		off.start();
		// The request count must stay unchanged for 3000 ms, three scan spans, before the zero is
		// trusted.
		Host.awaitQuiet("no cell request for three spans", () -> lbs.located(2), 3000);
		off.stop();
		assertEquals(0, lbs.located(2));

		Host.mobileData(true);
		FounderLocation fix = Host.firstFix(option);
		// The serving cell weighs 100, the neighbour its signal 20.
		assertEquals(FounderLocation.TypeBSLocation, fix.getLocationtype());
		assertEquals(2, fix.getDescribe());
		// (100 × 39.90 + 20 × 39.92) / 120 = 4788.4 / 120 ≈ 39.9033, which lies close to the
		// serving cell.
		assertEquals((100 * 39.90 + 20 * 39.92) / 120, fix.getLatitude(), 1e-6);
		assertEquals((100 * 116.40 + 20 * 116.42) / 120, fix.getLongitude(), 1e-6);

		// No neighbouring-cell list: the serving cell alone locates.
		Host.NeighbouringCellsShadow.CELLS = null;
		FounderLocation alone = Host.firstFix(option);
		lbs.stop();
		assertEquals(39.90, alone.getLatitude(), 1e-6);
		assertEquals(116.40, alone.getLongitude(), 1e-6);
	}
}
