package com.galvovex.location.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.galvovex.location.FounderLocationClient;
import com.galvovex.location.FounderLocationClientOption;
import com.galvovex.location.Host;
import com.galvovex.location.entity.FounderLocation;
import com.galvovex.location.stubs.LbsStubServer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowScanResult;

/**
 * The location client as an app uses it, on Robolectric as the Android host and the stub LBS
 * server: Wi-Fi fixes first, then GPS once the receiver has a fix. Prints every fix it receives.
 * Run: mvn -B test -Dtest=LocationClientExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.GpsStatusShadow.class)
public class LocationClientExample {

	@Test
	public void run() throws Exception {
		LbsStubServer lbs = new LbsStubServer();
		// The host: network, the access points in view, the GPS receiver switched on.
		Host.network(true);
		WifiManager wifi = Host.service(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("lab", "00:11:22:33:44:01", "", -45, 2437),
				ShadowScanResult.newInstance("lab", "00:11:22:33:44:02", "", -70, 2462)));
		LocationManager locationManager = Host.service(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		// The app.
		FounderLocationClientOption option = new FounderLocationClientOption();
		option.setLBSServerUrl(lbs.baseUrl());
		option.setScanSpan(1000);
		FounderLocationClient client = new FounderLocationClient(Host.app());
		client.setLocOption(option);
		List<FounderLocation> fixes = new CopyOnWriteArrayList<FounderLocation>();
		client.registerListener(location -> {
			if (location != null) {
				fixes.add(location);
				System.out.printf("fix: type %d  lat %.6f  lon %.6f  radius %.0f  %s%n", location.getLocationtype(),
						location.getLatitude(), location.getLongitude(), location.getRadius(), location.getAddress());
			}
		});
		client.start();
		Host.await("two Wi-Fi fixes", () -> fixes.size() >= 2);
		Host.await("a GPS fix", () -> {
			Location gps = new Location(LocationManager.GPS_PROVIDER);
			gps.setLatitude(39.9087);
			gps.setLongitude(116.3975);
			gps.setAccuracy(8);
			gps.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(locationManager).simulateLocation(gps);
			return fixes.get(fixes.size() - 1).getLocationtype() == FounderLocation.TypeGpsLocation;
		});
		client.stop();
		lbs.stop();
	}
}
