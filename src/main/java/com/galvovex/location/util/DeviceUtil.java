package com.galvovex.location.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 设备信息
 */
public class DeviceUtil {

	/**
	 * The device id (IMEI or MEID) that the TelephonyManager reports; it needs READ_PHONE_STATE.
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}
}
