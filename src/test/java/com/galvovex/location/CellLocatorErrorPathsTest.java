/*
 * Drives one CellLocator loop through three failing conditions in turn and waits for the describe
 * code each one gives: 10 offline, 11 for an unknown area and 12 once the stub server stops. It
 * then checks the mobile-data switch and that a CDMA phone on LTE yields a null base-station list.
 */
package com.galvovex.location;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

import com.galvovex.location.locator.CellLocator;
import com.galvovex.location.stubs.LbsStubServer;
import com.galvovex.location.util.LBSServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The describe codes of the cell loop's failed rounds. */
@RunWith(RobolectricTestRunner.class)
public class CellLocatorErrorPathsTest {

	@Test
	public void noNetworkUnknownCellsAndAnUnreachableServer() throws Exception {
		TelephonyManager telephony = CellLocatorTest.cells(9999);
		LbsStubServer lbs = new LbsStubServer();
		LBSServer.setServerURL(Host.app(), lbs.baseUrl());
		FounderLocationClientOption option = new FounderLocationClientOption();
		// A 200 ms span keeps the rounds frequent, so each awaited code soon appears.
		option.setScanSpan(200);
		List<double[]> rounds = new CopyOnWriteArrayList<double[]>();
		CellLocator locator = CellLocator.getInstance(Host.app(), option);

		Host.network(false);
		locator.startGSMLocation(CellLocatorTest.recorder(rounds));
		awaitDescribe(rounds, 10);

		// Cells of an area the server does not know.
		Host.network(true);
		awaitDescribe(rounds, 11);

		lbs.stop();
		awaitDescribe(rounds, 12);
		locator.stopTask();

		// Mobile data as the phone reports it; a CDMA phone on LTE has no GSM cell to list.
		Host.mobileData(false);
		assertFalse(locator.isGsmOpened());
		Host.mobileData(true);
		assertTrue(locator.isGsmOpened());
		cdmaOnLte(telephony);
		assertNull(locator.getBSList());
	}

	static void cdmaOnLte(TelephonyManager telephony) {
		shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
		shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		shadowOf(telephony).setCellLocation(new CdmaCellLocation());
	}

	static void awaitDescribe(List<double[]> rounds, int describe) throws Exception {
		// Clearing first drops rounds from the previous condition, so only a round made after the
		// change can match.
		rounds.clear();
		Host.await("describe " + describe, () -> {
			for (double[] round : rounds) {
				// round[1] holds the describe code in the layout that recorder writes.
				if ((int) round[1] == describe) {
					return true;
				}
			}
			return false;
		});
	}
}
