/*
 * Restores the saved GPS and LBS server addresses after the device boots, then starts
 * FLocationShareService. On connectivity broadcasts it passes network state to UploadManager's
 * netHandler: message 0 when the network is available and 1 when it is not. A static flag makes it
 * skip the first connectivity broadcast after boot.
 */
package com.galvovex.location.service.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.galvovex.location.ServerConfig;
import com.galvovex.location.service.FLocationShareService;
import com.galvovex.location.service.settings.ServiceHelper;
import com.galvovex.location.service.settings.SpConfig;
import com.galvovex.location.service.upload.UploadManager;
import com.galvovex.location.util.NetUtil;

public class BootReciever extends BroadcastReceiver{
	public static final String CONNECTIVITY_ACTION = ConnectivityManager.CONNECTIVITY_ACTION;
	/**
	 * Static so that it lasts between broadcasts. It lives only in memory and is false again after
	 * a process restart.
	 */
	private static boolean ignoreConnectivityChange = false;
	@Override
	public void onReceive(Context context, Intent intent) {
		if ((Intent.ACTION_BOOT_COMPLETED).equals(intent.getAction())) {
			// The null default means that when no URL was saved, null is passed on to the init
			// calls.
			String gpsServerUrl = SpConfig.getConfig(context,ServerConfig.configSection, ServerConfig.gpsServerKey, null);
			String lbsServerUrl = SpConfig.getConfig(context, ServerConfig.configSection, ServerConfig.lbsServerKey, null);
			ServerConfig.initGPSServer(context, gpsServerUrl);
			ServerConfig.initLBSServer(context, lbsServerUrl);
			ServiceHelper.startService(context, FLocationShareService.class);
			ignoreConnectivityChange = true;
		} 
		else if (TextUtils.equals(intent.getAction(), CONNECTIVITY_ACTION)) {
			if (ignoreConnectivityChange) {
				ignoreConnectivityChange = false;
				return;
			}
			// With no handler yet, the change is dropped, not queued.
			if(null == UploadManager.getInstance(context).netHandler){
				return;
			}
				if (NetUtil.isNetAvaliable(context))
				{
					UploadManager.getInstance(context).netHandler.sendEmptyMessage(0);
				} else
				{
					UploadManager.getInstance(context).netHandler.sendEmptyMessage(1);
				}
		}
	}

}
