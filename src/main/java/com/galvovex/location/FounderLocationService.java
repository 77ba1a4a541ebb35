/*
 * Bound service that keeps the LocationEngine singleton hooked to system events while a client is
 * bound. onCreate registers the engine's GPS settings observer and Wi-Fi receiver, and onDestroy
 * removes both. onBind reads the option from the intent, sets the server URL, and returns a
 * LocalBinder through which the client gets this instance to call startLocation and stopLocation,
 * which forward to the engine.
 */
package com.galvovex.location;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.provider.Settings;

import com.galvovex.location.constant.Constants;
import com.galvovex.location.provider.LocationEngine;
import com.galvovex.location.util.LBSServer;

public class FounderLocationService extends Service {
	
	private LocationEngine locationEngine;

	private FounderLocationClientOption option;

	@Override
	public IBinder onBind(Intent intent) {
		option = (FounderLocationClientOption) intent.getSerializableExtra(Constants.INTENT_KEY_OPTION);
		LBSServer.setServerURL(this, option.getLBSServerUrl());
		return new LocalBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	public class LocalBinder extends Binder {

		public FounderLocationService getService() {
			return FounderLocationService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The engine is expected to be initialised already by the client's start, which calls init
		// before binding.
		this.locationEngine = LocationEngine.getInstance();
		getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED),
				false, locationEngine.gpsSettingsObserver);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction("android.intent.action.SIG_STR");
		this.registerReceiver(locationEngine.wifiStateReceiver, intentFilter);
	}

	public void startLocation() {
		locationEngine.requestLocation();
	}

	public void stopLocation() {
		locationEngine.stopLocation();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes exactly the two objects registered in onCreate.
		unregisterReceiver(locationEngine.wifiStateReceiver);
		getContentResolver().unregisterContentObserver(locationEngine.gpsSettingsObserver);
	}
}
