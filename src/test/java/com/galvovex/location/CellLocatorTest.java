/*
 * Tests the GSM cell path in three steps. The serving and neighbouring cells are listed from a
 * shadowed TelephonyManager. Then one CellLocator round is located against the stub server.
 * Finally the cells are listed again when only the older neighbouring-cell call has data. The
 * error-path tests share cells and recorder, so they reuse the same device setup and round
 * records.
 */
package com.galvovex.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.CellInfo;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.galvovex.location.entity.BaseStation;
import com.galvovex.location.entity.FounderLocation;
import com.galvovex.location.locator.CellLocator;
import com.galvovex.location.stubs.LbsStubServer;
import com.galvovex.location.util.LBSServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.NeighbouringCellsShadow.class)
public class CellLocatorTest {

	/** Serving cell 101 and a neighbour 102 in area lac, the ids as the radio gives them. */
	static TelephonyManager cells(int lac) {
		TelephonyManager telephony = Host.service(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		shadowOf(telephony).setNetworkOperator("46000");
		GsmCellLocation serving = new GsmCellLocation();
		// The cid is set as 101 * 256 = 25856, and the listing below reports it as 101.
		serving.setLacAndCid(lac, 101 * 256);
		shadowOf(telephony).setCellLocation(serving);
		CellInfo neighbour = CellInfoGsmBuilder.newBuilder().setCellIdentity(CellIdentityGsmBuilder.newBuilder()
				.setMcc("460").setMnc("00").setLac(lac).setCid(102 * 256).build()).build();
		// The full cell list carries only the neighbour, yet the listing asserted below has both
		// cells, with the serving cell first.
		shadowOf(telephony).setAllCellInfo(Collections.singletonList(neighbour));
		return telephony;
	}

	/** Keeps each round's describe and coordinates: the locator reuses one FounderLocation. */
	static Handler recorder(List<double[]> rounds) {
		// This posts to the main looper, so records are added only while Host.await idles it, and
		// the CopyOnWriteArrayList lets the test read them meanwhile.
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				FounderLocation location = (FounderLocation) msg.obj;
				// Index 0 is msg.what and index 1 is the describe code, the layout that
				// awaitDescribe and the asserts below read.
				rounds.add(new double[] { msg.what, location.getDescribe(), location.getLatitude(),
						location.getLongitude(), location.getCid(), location.getLac() });
			}
		};
	}

	@Test
	public void servingAndNeighbouringCellsAreListedAndLocated() throws Exception {
		cells(4301);
		List<BaseStation> listed = CellLocator.getCellInfo(Host.app());
		assertEquals(2, listed.size());
		assertEquals(101, listed.get(0).getCid());
		assertEquals(100, listed.get(0).getBsss());
		assertEquals(102, listed.get(1).getCid());
		for (BaseStation cell : listed) {
			assertEquals(4301, cell.getLac());
			// Operator 46000 gives mnc "00", which is read as 0.
			assertEquals(0, cell.getMnc());
		}

		LbsStubServer lbs = new LbsStubServer();
		Host.network(true);
		LBSServer.setServerURL(Host.app(), lbs.baseUrl());
		FounderLocationClientOption option = new FounderLocationClientOption();
		option.setScanSpan(500);
		List<double[]> rounds = new CopyOnWriteArrayList<double[]>();
		CellLocator locator = CellLocator.getInstance(Host.app(), option);
		locator.startGSMLocation(recorder(rounds));
		Host.await("a located round", () -> !rounds.isEmpty());
		locator.stopTask();
		lbs.stop();

		double[] round = rounds.get(0);
		// what and describe are both 2 for a round the server located.
		assertEquals(2, (int) round[0]);
		assertEquals(2, (int) round[1]);
		// The serving cell outweighs the neighbour.
		assertEquals(39.90, round[2], 0.001);
		assertEquals(116.40, round[3], 0.001);
		assertEquals(101, (int) round[4]);
		assertEquals(4301, (int) round[5]);

		// Without the full cell list the neighbouring cells are listed, each for itself.
		shadowOf((TelephonyManager) Host.service(Context.TELEPHONY_SERVICE)).setAllCellInfo(null);
		Host.NeighbouringCellsShadow.CELLS = Arrays.asList(new NeighboringCellInfo(20, 102 * 256),
				new NeighboringCellInfo(12, 103 * 256));
		List<BaseStation> fallback = CellLocator.getCellInfo(Host.app());
		// The serving cell comes first, then each neighbouring cell in the order given: 101, 102,
		// 103.
		assertEquals(3, fallback.size());
		assertEquals(101, fallback.get(0).getCid());
		assertEquals(102, fallback.get(1).getCid());
		assertEquals(103, fallback.get(2).getCid());
	}
}
