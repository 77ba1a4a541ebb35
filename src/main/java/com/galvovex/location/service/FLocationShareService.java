/*
 * Android service that runs the location client and uploads every fix it reports. onCreate starts
 * the upload manager and then fetches the device's collection strategy on a ServiceExecutor
 * thread. It posts back to the main thread to build and start the client with the resulting
 * option. Each non-null fix goes to UploadManager.upload, and onDestroy stops the client if one
 * was started. Binding is not supported.
 */
package com.galvovex.location.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.galvovex.location.EZLBSException;
import com.galvovex.location.FounderLocationClient;
import com.galvovex.location.FounderLocationClientOption;
import com.galvovex.location.FounderLocationListener;
import com.galvovex.location.ServerConfig;
import com.galvovex.location.ServiceExecutor;
import com.galvovex.location.config.ConfigManager;
import com.galvovex.location.entity.Device;
import com.galvovex.location.entity.FounderLocation;
import com.galvovex.location.service.entity.CollectConfig;
import com.galvovex.location.service.upload.UploadManager;
import com.galvovex.location.util.DeviceUtil;

/**
 * 位置共享服务：按设备的第一条采集策略定位，并把每个位置交给UploadManager上传。
 */
public class FLocationShareService extends Service {

	private FounderLocationClient client;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The strategy is fetched off the main thread; the client starts on the main thread. Without a
	 * strategy the option keeps its defaults.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		UploadManager.getInstance(this).start();
		// Created in onCreate, so it posts to the main thread's looper.
		final Handler mainHandler = new Handler();
		ServiceExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				final FounderLocationClientOption option = new FounderLocationClientOption();
				option.setLBSServerUrl(ServerConfig.lbsServerUrl);
				try {
					Device device = new Device();
					device.setId(DeviceUtil.getDeviceId(FLocationShareService.this));
					// Only the first strategy returned for this device is applied.
					CollectConfig strategy = new ConfigManager().getSettings(device).get(0);
					// The strategy's upload frequency, cast to int, becomes the client's scan
					// span.
					option.setScanSpan((int) strategy.getUploadFreq());
					option.setShare(strategy.isShare());
					option.setRectify(strategy.isRectify());
				} catch (EZLBSException e) {
					// On failure the client still starts, with only the LBS URL set over the
					// defaults.
					Log.e("FLocationShareService", "no strategy: " + e.getMessage());
				}
				// The client is built only after the fetch has finished, so it starts with
				// whichever option resulted.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						startClient(option);
					}
				});
			}
		});
	}

	private void startClient(FounderLocationClientOption option) {
		client = new FounderLocationClient(this);
		client.setLocOption(option);
		client.registerListener(new FounderLocationListener() {
			@Override
			public void onReceiveLocation(FounderLocation location) {
				// Null callbacks are skipped, so only real fixes reach UploadManager.
				if (location != null) {
					UploadManager.getInstance(FLocationShareService.this).upload(location);
				}
			}
		});
		client.start();
	}

	@Override
	public void onDestroy() {
		// client stays null until the posted start has run, so an early destroy skips stop.
		if (client != null) {
			client.stop();
		}
		super.onDestroy();
	}
}
