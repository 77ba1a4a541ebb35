/*
 * Holds the latest result from each of GPS, Wi-Fi and cell location and picks one to deliver,
 * preferring a recent GPS fix, then Wi-Fi, then cell. A result counts as recent when its latitude
 * and longitude are both above zero and its time falls within the last two scan spans. When it
 * chooses a source, the pool also sends flag messages to the handler given at its first creation,
 * and LocationController uses them to stop other locators. Each setter replaces the stored object
 * with the one the locator passed.
 */
package com.galvovex.location.engine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galvovex.location.FounderLocationClientOption;
import com.galvovex.location.constant.Constants;
import com.galvovex.location.entity.FounderLocation;

/**
 * GPS、WIFI、GSM三种定位结果的数据
 */
public class LocationPool {
	private static LocationPool instance;

	// 用于存放每种定位的结果

	private FounderLocation gpsLocation;
	private FounderLocation wifiLocation;
	private FounderLocation gsmLocation;

	private Handler handler;

	// 扫描间隔的最大值，单位毫秒，当前设置成3分钟
	private final int maxScanSpan = 180000;
	/**
	 * A GPS fix that is at least this many whole spans old is treated as timed out.
	 */
	private int gpsMinCount = 3;// 与定位时间比较的定位次数
	private FounderLocationClientOption clientOption;

	private LocationPool(FounderLocationClientOption option, Handler handler) {

		clientOption = option;
		// Empty placeholders let getLocationFromPool read times and coordinates before any result
		// arrives.
		gpsLocation = new FounderLocation();
		wifiLocation = new FounderLocation();
		gsmLocation = new FounderLocation();
		this.handler = handler;
	}

	public void setOption(FounderLocationClientOption option) {
		this.clientOption = option;
	}

	/**
	 * Only the first call's option and handler are used; setOption can replace the option later,
	 * but the handler cannot be changed.
	 */
	public static synchronized LocationPool getInstance(FounderLocationClientOption option, Handler handler) {
		if (instance == null) {
			instance = new LocationPool(option, handler);
		}
		return instance;
	}

	// 从三种定位结果中获得一个定位点，优先顺序为GPS>WIFI>BASESTATION
	public FounderLocation getLocationFromPool() {

		long currentTime = System.currentTimeMillis();// 获得当前时间距离1970年的毫秒数
		// E.g. span 5000 ms at time T gives a window from T-10000 to T, with both ends excluded,
		// so a fix stamped in the future is not recent.
		long lastTime = currentTime - (clientOption.getScanSpan() * 2); // 两倍扫描间隔之前的时间
		long gpsLocTime = gpsLocation.getLocTime();
		if (gpsLocation.getLatitude() > 0 && gpsLocation.getLongitude() > 0 && gpsLocTime > lastTime && gpsLocTime < currentTime) {

			if (clientOption.getScanSpan() >= maxScanSpan) {
				sendFlagMessage(true, Constants.FLAG_FORGSM);
				return null;
			}
			long longinterval = currentTime - gpsLocTime;// 当前时间与gps定位时间比较, 判断是否已超过3次定位时间
			// Integer division counts whole spans since the fix, e.g. span 5000 and a fix 9000 ms
			// old gives 1, which is below gpsMinCount, so the GPS fix is returned.
			if (longinterval / clientOption.getScanSpan() >= gpsMinCount) {
				sendFlagMessage(true, Constants.FLAG_FORGSM);// gps定位超时
				return null;
			} else {
				// Both flags carry false; LocationController ends the cell loop on the Wi-Fi flag.
				sendFlagMessage(false, Constants.FLAG_FORWIFI);
				sendFlagMessage(false, Constants.FLAG_FORGSM);
				return gpsLocation;
			}
		} else if (wifiLocation.getLatitude() > 0 && wifiLocation.getLongitude() > 0 && wifiLocation.getLocTime() > lastTime
				&& wifiLocation.getLocTime() < currentTime) {

			sendFlagMessage(false, Constants.FLAG_FORGSM);
			return wifiLocation;
		} else if (gsmLocation.getLatitude() > 0 && gsmLocation.getLongitude() > 0 && gsmLocation.getLocTime() > lastTime
				&& gsmLocation.getLocTime() < currentTime) {

			return gsmLocation;
		} else {
			// When no source is recent, the cell result is still returned, either stale or the
			// empty placeholder.
			return gsmLocation;
		}
	}

	/**
	 * The message is queued on the handler's Looper and is handled later, not during this call.
	 */
	private void sendFlagMessage(boolean flag, int what) {
		Message message = new Message();
		Bundle bundle = new Bundle();
		message.what = what;
		bundle.putBoolean("flag", flag);
		message.setData(bundle);
		handler.sendMessage(message);
	}

	public void setGpsLocation(FounderLocation location) {
		gpsLocation = location;

	}

	public void setWifiLocation(FounderLocation location) {
		wifiLocation = location;

	}

	public void setGsmLocation(FounderLocation location) {
		gsmLocation = location;

	}

}
