/*
 * Holds the newest fix from each of GPS, Wi-Fi and cell, written by the engine's ResultHandler,
 * and picks one when the poll timer asks. A fix is usable only with positive latitude and
 * longitude and a time within the last two scan spans, strictly before now. Choosing also sends
 * flag messages back to the callback handler.
 */
package com.galvovex.location.provider;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galvovex.location.FounderLocationClientOption;
import com.galvovex.location.constant.Constants;
import com.galvovex.location.entity.FounderLocation;

public class LocationPool {
	private static LocationPool instance;
	private FounderLocation gpsLocation;
	private FounderLocation wifiLocation;
	private FounderLocation gsmLocation;
	private Handler callbackHandler;
	private FounderLocationClientOption option;
	/**
	 * 180000 ms is three minutes; at or above this scan span a fresh GPS fix is withheld and Wi-Fi
	 * is flagged true instead.
	 */
	private final int maxScanSpan = 180000;
	private int maxMissedScans = 3;

	private LocationPool(FounderLocationClientOption option, Handler callbackHandler) {
		this.option = option;
		this.gpsLocation = new FounderLocation();
		this.wifiLocation = new FounderLocation();
		this.gsmLocation = new FounderLocation();
		this.callbackHandler = callbackHandler;
	}

	public void setOption(FounderLocationClientOption option) {
		this.option = option;
	}

	/**
	 * The first call's option and handler are kept; options change later through setOption, the
	 * handler never does.
	 */
	public synchronized static LocationPool getInstance(FounderLocationClientOption option, Handler handler) {
		if (instance == null) {
			instance = new LocationPool(option, handler);
		}
		return instance;
	}

	// Picks the freshest usable fix, preferring GPS, then Wi-Fi, then cell
	public FounderLocation getLocationFromPool() {
		long currentTime = System.currentTimeMillis();
		// With scanSpan 3000 at time t, a fix is fresh when its time lies after t − 6000 and
		// before t.
		long lastTime = currentTime - option.getScanSpan() * 2;
		long gpsLocTime = gpsLocation.getLocTime();
		if (gpsLocation.getLatitude() > 0 && gpsLocation.getLongitude() > 0 && gpsLocTime > lastTime
				&& gpsLocTime < currentTime) {
			if (option.getScanSpan() >= maxScanSpan) {
				sendFlagMessage(true, Constants.FLAG_FORWIFI);
				return null;
			}
			// Scans missed since the GPS fix: an age of 5000 ms with scanSpan 3000 gives 1, below
			// maxMissedScans.
			long missedCount = (currentTime - gpsLocTime) / option.getScanSpan();
			if (missedCount >= maxMissedScans) {
				sendFlagMessage(true, Constants.FLAG_FORWIFI);
				return null;
			}
			// A GPS result sends false for Wi-Fi and cell, a Wi-Fi result sends false for cell
			// only, and a cell result sends no flag.
			sendFlagMessage(false, Constants.FLAG_FORWIFI);
			sendFlagMessage(false, Constants.FLAG_FORGSM);
			return gpsLocation;
		} else {
			long wifiLocTime = wifiLocation.getLocTime();
			if (wifiLocation.getLatitude() > 0 && wifiLocation.getLongitude() > 0 && wifiLocTime > lastTime
					&& wifiLocTime < currentTime) {
				sendFlagMessage(false, Constants.FLAG_FORGSM);
				return wifiLocation;
			} else {
				long gsmLocTime = gsmLocation.getLocTime();
				if (gsmLocation.getLatitude() > 0 && gsmLocation.getLongitude() > 0 && gsmLocTime > lastTime
						&& gsmLocTime < currentTime) {
					return gsmLocation;
				}
			}
		}
		// null when no slot is usable; the engine still forwards it to listeners.
		return null;
	}

	private void sendFlagMessage(boolean flag, int what) {
		Message message = new Message();
		Bundle bundle = new Bundle();
		message.what = what;
		// ResultHandler reads the boolean back under the same key.
		bundle.putBoolean("flag", flag);
		message.setData(bundle);
		callbackHandler.sendMessage(message);
	}

	public void setGpsLocation(FounderLocation gpsLocation) {
		this.gpsLocation = gpsLocation;
	}

	public void setWifiLocation(FounderLocation wifiLocation) {
		this.wifiLocation = wifiLocation;
	}

	public void setGsmLocation(FounderLocation gsmLocation) {
		this.gsmLocation = gsmLocation;
	}
}
