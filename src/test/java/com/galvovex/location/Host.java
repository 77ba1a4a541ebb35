package com.galvovex.location;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.NeighboringCellInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.galvovex.location.entity.FounderLocation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The host's part under Robolectric, for tests and the example: device state, two shadows for
 * calls SDK 35 does not serve, and waiting while the main looper runs. Robolectric binds the
 * library's services itself (robolectric.bindRealServices).
 */
public final class Host {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	@SuppressWarnings("unchecked")
	public static <T> T service(String name) {
		return (T) app().getSystemService(name);
	}

	public static void network(boolean up) {
		ConnectivityManager cm = service(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Mobile data on or off, as ConnectivityManager.getMobileDataEnabled reads it. */
	public static void mobileData(boolean on) {
		TelephonyManager telephony = service(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), telephony);
		shadowOf(telephony).setDataEnabled(on);
	}

	/**
	 * Starts a client with the option, as an app does, and gives the first fix it hears; the
	 * listener then takes itself off, as an app may.
	 */
	public static FounderLocation firstFix(FounderLocationClientOption option) throws Exception {
		FounderLocationClient client = new FounderLocationClient(app());
		client.setLocOption(option);
		List<FounderLocation> fixes = new CopyOnWriteArrayList<FounderLocation>();
		client.registerListener(new FounderLocationListener() {
			@Override
			public void onReceiveLocation(FounderLocation location) {
				if (location != null) {
					fixes.add(location);
					client.unRegisterListener(this);
				}
			}
		});
		client.start();
		await("a fix", () -> !fixes.isEmpty());
		client.stop();
		return fixes.get(0);
	}

	/**
	 * Runs the main looper, its clock keeping pace with real time, until the condition holds;
	 * fails after a minute.
	 */
	public static void await(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	/** Waits until the count has stayed the same for the given time; fails after a minute. */
	public static void awaitQuiet(String what, Callable<Integer> count, long millis) throws Exception {
		int[] seen = { count.call() };
		long[] since = { System.currentTimeMillis() };
		await(what, () -> {
			if (count.call() != seen[0]) {
				seen[0] = count.call();
				since[0] = System.currentTimeMillis();
			}
			return System.currentTimeMillis() - since[0] > millis;
		});
	}

	/** SDK 35's shadow refuses GpsStatus listeners, which a device of the library's target takes. */
	@Implements(LocationManager.class)
	public static class GpsStatusShadow extends ShadowLocationManager {
		@Implementation
		protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
			return true;
		}

		@Implementation
		protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		}
	}

	/** Serves the neighbouring cells that a test sets, which SDK 35's shadow cannot. */
	@Implements(TelephonyManager.class)
	public static class NeighbouringCellsShadow extends ShadowTelephonyManager {
		public static List<NeighboringCellInfo> CELLS = new ArrayList<NeighboringCellInfo>();

		@Implementation
		protected List<NeighboringCellInfo> getNeighboringCellInfo() {
			return CELLS;
		}
	}
}
