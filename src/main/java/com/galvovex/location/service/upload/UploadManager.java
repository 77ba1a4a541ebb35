package com.galvovex.location.service.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galvovex.location.EZLBSException;
import com.galvovex.location.ServiceExecutor;
import com.galvovex.location.device.LocationManager;
import com.galvovex.location.entity.FounderLocation;
import com.galvovex.location.entity.LocationInfo;
import com.galvovex.location.service.LocationStore;
import com.galvovex.location.util.DeviceUtil;
import com.galvovex.location.util.NetUtil;

import java.util.Map;

/**
 * Saves each shared fix and uploads it; what cannot go up now waits in locationcache until
 * netHandler hears that the network is back.
 */
public class UploadManager {
	private static UploadManager instance;

	private Context context;

	private LocationStore store = new LocationStore();

	/**
	 * Null until the share service starts this manager. Message 0: the network is back; 1: it is
	 * gone.
	 */
	public Handler netHandler;

	private UploadManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public synchronized static UploadManager getInstance(Context context) {
		if (instance == null) {
			instance = new UploadManager(context);
		}
		return instance;
	}

	/**
	 * Runs on the main thread, whose Looper netHandler uses.
	 */
	public void start() {
		if (netHandler == null) {
			netHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						ServiceExecutor.getInstance().execute(new Runnable() {
							@Override
							public void run() {
								uploadCache();
							}
						});
					}
				}
			};
		}
	}

	public void upload(final FounderLocation location) {
		store.saveLocation(context, location);
		if (!NetUtil.isNetAvaliable(context)) {
			store.cacheLocation(context, location);
			return;
		}
		ServiceExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (!send(location)) {
					store.cacheLocation(context, location);
				}
			}
		});
	}

	/**
	 * One at a time, so that a second network-up message finds only what the first left.
	 */
	private synchronized void uploadCache() {
		for (Map.Entry<Long, FounderLocation> cached : store.loadCache(context).entrySet()) {
			if (send(cached.getValue())) {
				store.deleteCache(context, cached.getKey());
			}
		}
	}

	private boolean send(FounderLocation location) {
		try {
			new LocationManager().uploadLocationInfo(new LocationInfo(DeviceUtil.getDeviceId(context), location));
			return true;
		} catch (EZLBSException e) {
			Log.e("UploadManager", "upload failed: " + e.getMessage());
			return false;
		}
	}
}
