/*
 * Feeds hand-made fixes of chosen ages into the singleton LocationPool of the provider package and
 * into that of the engine package. It then checks which fix getLocationFromPool returns as fixes
 * age, turn invalid or the option's scan span changes.
 */
package com.galvovex.location;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Handler;
import android.os.Looper;

import com.galvovex.location.entity.FounderLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which fix the two engines' pools hand their listeners: fresh, GPS before Wi-Fi before cell. */
@RunWith(RobolectricTestRunner.class)
public class LocationPoolTest {

	/**
	 * Builds a fix whose locTime lies ageMillis before now; a negative age puts it in the future.
	 */
	private static FounderLocation fix(double lat, long ageMillis) {
		FounderLocation location = new FounderLocation();
		location.setLatitude(lat);
		location.setLongitude(116.4);
		location.setLocTime(System.currentTimeMillis() - ageMillis);
		return location;
	}

	@Test
	public void clientEnginePoolPrefersTheFreshestSource() {
		FounderLocationClientOption option = new FounderLocationClientOption();
		option.setScanSpan(5000);
		com.galvovex.location.provider.LocationPool pool = com.galvovex.location.provider.LocationPool
				.getInstance(option, new Handler(Looper.getMainLooper()));
		FounderLocation gps = fix(39.9, 100);
		FounderLocation wifi = fix(39.8, 100);
		FounderLocation cell = fix(39.7, 100);
		pool.setGpsLocation(gps);
		pool.setWifiLocation(wifi);
		pool.setGsmLocation(cell);
		assertSame(gps, pool.getLocationFromPool());
		// An 11000 ms old GPS fix is passed over at a 5000 ms span, so the Wi-Fi fix comes next.
		pool.setGpsLocation(fix(39.9, 11000));
		assertSame(wifi, pool.getLocationFromPool());
		// A Wi-Fi fix at latitude 0 is passed over as well, leaving the cell fix.
		pool.setWifiLocation(fix(0, 100));
		assertSame(cell, pool.getLocationFromPool());
		// A cell fix 60000 ms in the future is refused too, leaving nothing to return.
		pool.setGsmLocation(fix(39.7, -60000));
		assertNull(pool.getLocationFromPool());
		// At three minutes or more a fresh GPS fix is held back.
		pool.setGpsLocation(gps);
		// The pool reads the span from the option it was given, so changing it after getInstance
		// changes the next answer.
		option.setScanSpan(180000);
		assertNull(pool.getLocationFromPool());
	}

	@Test
	public void secondEnginePoolFallsBackToTheCellFix() {
		FounderLocationClientOption option = new FounderLocationClientOption();
		option.setScanSpan(5000);
		com.galvovex.location.engine.LocationPool pool = com.galvovex.location.engine.LocationPool
				.getInstance(option, new Handler(Looper.getMainLooper()));
		FounderLocation wifi = fix(39.8, 100);
		FounderLocation staleCell = fix(39.7, 60000);
		pool.setGpsLocation(fix(39.9, 11000));
		pool.setWifiLocation(wifi);
		pool.setGsmLocation(staleCell);
		assertSame(wifi, pool.getLocationFromPool());
		pool.setWifiLocation(fix(39.8, 60000));
		// This pool still returns a cell fix 60000 ms old once the GPS and Wi-Fi fixes are both
		// stale.
		assertSame(staleCell, pool.getLocationFromPool());
	}
}
