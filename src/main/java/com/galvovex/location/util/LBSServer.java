/*
 * Holds the location server base address in shared preferences and a static field, and builds the
 * GetLocation request URL from it.
 */
package com.galvovex.location.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvovex.location.constant.Constants;

/**
 * LBS服务器
 */

public class LBSServer {
	
	
	private static SharedPreferences  preferences;
	public static String mLBSServer;

	public static void setServerURL(Context context, String server) {
		preferences = context.getSharedPreferences("lbsServer", Context.MODE_WORLD_READABLE);
		SharedPreferences.Editor editor = preferences.edit();
		// A null server changes neither the stored preference nor mLBSServer; otherwise a trailing
		// slash is added before storing.
		if (server != null) {
			if (!server.endsWith("/")) {
				server += "/";
			}
			editor.putString("lbsServer", server);
			editor.commit();
			mLBSServer = server;
		}
	}
	
	
	/**
	 * Precondition: mLBSServer must be set (for example by setServerURL) before this is called.
	 */
	public static String getLocationURL(){
		if (!mLBSServer.endsWith("/")) {
			mLBSServer += "/";
		}
		
		 return mLBSServer +Constants.METHOD_GETLOCATION;
	}
}
