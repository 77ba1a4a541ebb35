/*
 * Singleton that ties the three locators, the LocationPool and the registered listeners together.
 * init creates or fetches the GpsLocator, WifiLocationTask, CellLocationTask and LocationPool
 * singletons and gives them the engine's ResultHandler. That handler stores each reported fix per
 * source in the pool and reacts to the pool's flag messages. After requestLocation starts the
 * chosen sources, a daemon Timer asks the pool for the best fix each period and forwards it
 * through ListenerDispatchHandler to every listener.
 */
package com.galvovex.location.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galvovex.location.FounderLocationClientOption;
import com.galvovex.location.FounderLocationListener;
import com.galvovex.location.constant.Constants;
import com.galvovex.location.entity.FounderLocation;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationEngine {
	private static LocationEngine instance;
	private GpsLocator gpsLocator;
	private WifiLocationTask wifiLocator;
	private CellLocationTask gsmLocator;
	private LocationPool locationPool;

	private boolean wifiOpened = false;

	private boolean gsmOpened = false;

	private boolean gpsOpened = false;

	private boolean wifiEnabled = true;

	public boolean ready = false;

	private LocationManager locationManager;

	private FounderLocationClientOption option;

	private ResultHandler handler;

	private Context context;

	private Timer timer;

	/**
	 * A copy-on-write list, so registering or removing during dispatch does not disturb the loop
	 * in progress.
	 */
	private List<FounderLocationListener> listeners = new CopyOnWriteArrayList<FounderLocationListener>();

	private FounderLocationListener listener;

	private ListenerDispatchHandler locationHandler;

	private LocationEngine() {
	}

	/**
	 * init must run before requestLocation, because the locators, pool and handler are null until
	 * then.
	 */
	public static LocationEngine getInstance() {
		if (instance == null) {
			instance = new LocationEngine();
		}
		return instance;
	}

	public void init(Context context, FounderLocationClientOption option) {
		this.context = context;
		// A Handler made without a Looper binds to the calling thread's Looper, so init needs a
		// thread that has one, and locator and pool messages are handled there.
		this.handler = new ResultHandler();
		setOption(option);
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		// These singletons keep the option from their first creation; requestLocation pushes the
		// current one again.
		gpsLocator = GpsLocator.getInstance(context, getOption());
		wifiLocator = WifiLocationTask.getInstance(context, getOption());
		gsmLocator = CellLocationTask.getInstance(context, getOption());
		locationPool = LocationPool.getInstance(getOption(), handler);
	}

	public void requestLocation() {
		if (getOption().getLBSServerUrl() != null) {
			gpsLocator.setOption(getOption());
			gsmLocator.setOption(getOption());
			wifiLocator.setOption(getOption());
			locationPool.setOption(getOption());

			// source: 1 GPS, 2 Wi-Fi, 4 cell; other values combine them
			switch (getOption().getSource()) {
			case Constants.GPS:
				openGpsLocation();
				break;
			case Constants.WIFI:
				openWifiLocation();
				break;
			case Constants.GW:
				openGpsLocation();
				openWifiLocation();
				break;
			case Constants.BS:
				openBSLocation();
				break;
			case Constants.GB:
				openGpsLocation();
				openBSLocation();
				break;
			case Constants.WB:
				openWifiLocation();
				openBSLocation();
				break;
			case Constants.GWB:
				openGpsLocation();
				openWifiLocation();
				openBSLocation();
				break;
			default:
				break;
			}
		} else {
			openGpsLocation();
		}
		// First poll after 3 s, then every scanSpan ms. Listeners run on the Looper of the thread
		// that called this. The daemon Timer does not keep the process alive. A timer from an
		// earlier request is cancelled.
		locationHandler = new ListenerDispatchHandler();
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer(true);
		pollTask = new LocationPollTask();
		// With scanSpan 3000, listeners get a result about 3 s, 6 s and 9 s after the request.
		timer.schedule(pollTask, 3000L, getOption().getScanSpan());
	}

	/**
	 * Cancels polling, then stops GPS and ends the Wi-Fi and cell loops after their current round.
	 * Only the most recently registered listener is removed.
	 */
	public void stopLocation() {
		if (pollTask != null) {
			pollTask.cancel();
			pollTask = null;
		}
		if (timer != null) {
			timer.purge();
			timer.cancel();
		}
		if (listener != null) {
			unRegisterListener(listener);
		}

		// init creates all three locators together, so checking gpsLocator covers the other two.
		if (gpsLocator != null) {
			gpsLocator.stopGpsLocation();
			wifiLocator.stopTask();
			gsmLocator.stopTask();
		}
	}

	/**
	 * GPS starts only if its provider is enabled; otherwise gpsSettingsObserver starts it once the
	 * user turns it on.
	 */
	public void openGpsLocation() {
		if (gpsLocator.isGpsOpened()) {
			gpsOpened = true;
			gpsLocator.startGpsLocation(handler);
		}
	}

	/**
	 * Wi-Fi and cell are likewise gated on their locator's own check.
	 */
	public void openWifiLocation() {
		if (wifiLocator.isWifiOpened()) {
			wifiOpened = true;
			wifiLocator.startWifiLocation(handler);
		}
	}

	public void openBSLocation() {
		if (gsmLocator.isGsmOpened()) {
			gsmOpened = true;
			gsmLocator.startGSMLocation(handler);
		}
	}

	/**
	 * Runs on the Timer thread; it only reads the pool and posts the result, possibly null, to
	 * locationHandler.
	 */
	private final class LocationPollTask extends TimerTask {
		@Override
		public void run() {
			Message message = new Message();
			message.what = Constants.SERVICE_GET_LOCATION;
			message.obj = locationPool.getLocationFromPool();
			locationHandler.sendMessage(message);
		}
	}

	private LocationPollTask pollTask;

	/**
	 * Fix messages replace that source's slot in the pool, and flag messages come from the pool's
	 * choice. FLAG_FORGPS stores its flag in gpsOpened and passes false to the Wi-Fi and cell
	 * locators; FLAG_FORWIFI stores it in wifiEnabled and passes false to the cell locator
	 * whatever the flag; FLAG_FORGSM changes nothing.
	 */
	private final class ResultHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.LOCATION_FROM_GPS:
				locationPool.setGpsLocation((FounderLocation) msg.obj);
				break;
			case Constants.LOCATION_FROM_WIFI:
				locationPool.setWifiLocation((FounderLocation) msg.obj);
				break;
			case Constants.LOCATION_FROM_GSM:
				locationPool.setGsmLocation((FounderLocation) msg.obj);
				break;
			case Constants.FLAG_FORGPS:
				Bundle bundleGPS = msg.getData();
				gpsOpened = bundleGPS.getBoolean("flag");
				wifiLocator.setLocationFlag(false);
				gsmLocator.setGsmEnable(false);
				break;
			case Constants.FLAG_FORWIFI:
				Bundle bundleWIFI = msg.getData();
				wifiEnabled = bundleWIFI.getBoolean("flag");
				gsmLocator.setGsmEnable(false);
				break;
			case Constants.FLAG_FORGSM:
				msg.getData();
				break;
			default:
				break;
			}
		}
	}

	public final BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
				intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING);
			}
		}
	};

	/**
	 * Restarts GPS updates when the setting changes to enabled. Disabling is not handled here.
	 * Changes are handled on the main thread, whose Looper GPS updates need.
	 */
	public final ContentObserver gpsSettingsObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			boolean enabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (enabled) {
				gpsLocator.startGpsLocation(handler);
			}
		}
	};

	/**
	 * Bound to the Looper of the thread that called requestLocation; each listener gets the polled
	 * fix in registration order.
	 */
	private final class ListenerDispatchHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Constants.SERVICE_GET_LOCATION && listeners != null) {
				FounderLocation location = (FounderLocation) msg.obj;
				for (FounderLocationListener mListener : listeners) {
					mListener.onReceiveLocation(location);
				}
			}
		}
	}

	/**
	 * A listener added twice is called twice per poll; remove drops only one occurrence, and the
	 * last-registered field is left as it is.
	 */
	public void registerListener(FounderLocationListener listener) {
		listeners.add(listener);
		this.listener = listener;
	}

	public void unRegisterListener(FounderLocationListener listener) {
		listeners.remove(listener);
	}

	public FounderLocationClientOption getOption() {
		return option;
	}

	public void setOption(FounderLocationClientOption mOption) {
		this.option = mOption;
	}

}
