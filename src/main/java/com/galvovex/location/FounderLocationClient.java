/*
 * Lets an app run location through a bound service. setLocOption stores the option and passes its
 * server URL to LBSServer. start then initialises the shared LocationEngine with that option and
 * binds FounderLocationService, carrying the option as an intent extra, and the connection
 * callback starts location on the bound service. Listeners are added straight to the engine
 * singleton, not to this object. setLocOption has to come before start, setRectify and setShare,
 * since all three read option.
 */
package com.galvovex.location;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.galvovex.location.constant.Constants;
import com.galvovex.location.provider.LocationEngine;
import com.galvovex.location.util.LBSServer;

public class FounderLocationClient {

	private FounderLocationService service;

	protected FounderLocationListener listener;

	protected FounderLocationClientOption option;

	private Context context;

	private boolean started;

	public FounderLocationClient(Context context) {
		this.context = context;
	}

	public void setRectify(boolean isRectify) {
		option.setRectify(isRectify);
	}

	public void setShare(boolean isShare) {
		option.setShare(isShare);
	}

	public void setLocOption(FounderLocationClientOption option) {
		this.option = option;
		LBSServer.setServerURL(context, option.getLBSServerUrl());
	}

	public void start() {
		LocationEngine.getInstance().init(context, option);
		Intent intent = new Intent(context, FounderLocationService.class);
		intent.putExtra(Constants.INTENT_KEY_OPTION, option);
		// bindService reports whether binding was initiated; started holds that result, not
		// whether onServiceConnected has run yet.
		started = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	public void stop() {
		// Android does not call onServiceDisconnected for the client's own unbind, so location is
		// stopped here directly whenever a service reference exists.
		context.unbindService(serviceConnection);
		Intent intent = new Intent(context, FounderLocationService.class);
		context.stopService(intent);
		started = false;
		if (service != null) {
			service.stopLocation();
			service.stopSelf();
		}
	}

	public boolean isStarted() {
		return this.started;
	}

	public void registerListener(FounderLocationListener listener) {
		LocationEngine.getInstance().registerListener(listener);
	}

	public void unRegisterListener(FounderLocationListener listener) {
		LocationEngine.getInstance().unRegisterListener(listener);
	}

	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			if (service != null) {
				service.stopLocation();
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The service runs in this process, so its binder is the LocalBinder and the cast
			// exposes the service instance itself.
			FounderLocationService.LocalBinder binder = (FounderLocationService.LocalBinder) service;
			FounderLocationClient.this.service = binder.getService();
			FounderLocationClient.this.service.startLocation();
		}

	};
}
