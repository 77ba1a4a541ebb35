package com.galvovex.location;

import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import com.galvovex.location.engine.GsmLocator;
import com.galvovex.location.stubs.LbsStubServer;
import com.galvovex.location.util.LBSServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The second engine's cell loop goes on through rounds that have no operator or no GSM cell. */
@RunWith(RobolectricTestRunner.class)
public class GsmLocatorErrorPathsTest {

	@Test
	public void noOperatorAndACdmaPhoneOnLte() throws Exception {
		TelephonyManager telephony = CellLocatorTest.cells(4301);
		// Not registered on a network: no operator, so the cells go with mnc 0, and are known.
		shadowOf(telephony).setNetworkOperator("");
		LbsStubServer lbs = new LbsStubServer();
		Host.network(true);
		LBSServer.setServerURL(Host.app(), lbs.baseUrl());
		FounderLocationClientOption option = new FounderLocationClientOption();
		option.setScanSpan(200);
		List<double[]> rounds = new CopyOnWriteArrayList<double[]>();
		GsmLocator locator = GsmLocator.getInstance(Host.app(), option);
		locator.startGSMLocation(CellLocatorTest.recorder(rounds));
		CellLocatorErrorPathsTest.awaitDescribe(rounds, 2);

		// No GSM cell: the rounds report an empty cell list.
		CellLocatorErrorPathsTest.cdmaOnLte(telephony);
		CellLocatorErrorPathsTest.awaitDescribe(rounds, 11);
		locator.stopTask();
		lbs.stop();
	}
}
