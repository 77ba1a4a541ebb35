/*
 * Singleton that turns GPS fixes into FounderLocation values and hands them to the engine's
 * handler as LOCATION_FROM_GPS messages. startGpsLocation stores the handler and registers a
 * satellite-status listener and a location listener, and each fix is copied with the current
 * satellite count. Without rectify or share a fix goes straight to the handler; otherwise
 * ServerLocationTask loops on its own thread, posting the latest fix to the LBS server every scan
 * span and sending the server's result or the raw fix. The volatile fields requesting and location
 * are shared between the listener thread and that loop.
 */
package com.galvovex.location.provider;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galvovex.location.FounderLocationClientOption;
import com.galvovex.location.FounderLocationException;
import com.galvovex.location.ServiceExecutor;
import com.galvovex.location.constant.Constants;
import com.galvovex.location.entity.FounderLocation;
import com.galvovex.location.util.DeviceUtil;
import com.galvovex.location.util.HttpClientManager;
import com.galvovex.location.util.LBSServer;
import com.galvovex.location.util.NetUtil;
import com.galvovex.location.util.ParamsUtil;
import com.galvovex.location.util.TimeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GpsLocator {
	private LocationManager locationManager;

	private static GpsLocator instance = null;
	private int satelliteCount = 0;
	private FounderLocationClientOption option;
	/**
	 * True while a server loop runs; set by handleLocation, cleared by stopGpsLocation and by
	 * plain-mode fixes, and read at the top of each loop round.
	 */
	private volatile boolean requesting;
	private Context context;
	private volatile FounderLocation location;
	private LocationListener locationListener;
	private Handler handler;

	private GpsLocator(Context context, FounderLocationClientOption mOption) {
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		setOption(mOption);
		this.location = new FounderLocation();
		this.context = context;

		// requesting is still false here, so unless a fix sets it before this task runs, its loop
		// ends without any request.
		ServiceExecutor.getInstance().execute(new ServerLocationTask());
	}

	/**
	 * The first caller's context and option are kept; later calls get the same instance, so newer
	 * options come in through setOption.
	 */
	public static GpsLocator getInstance(Context context,
			FounderLocationClientOption mOption) {
		if (instance == null) {
			instance = new GpsLocator(context, mOption);
		}
		return instance;
	}

	public boolean isGpsOpened() {
		return locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * requestLocationUpdates without a Looper argument delivers fixes on the calling thread's
	 * Looper, so this needs a thread that has one; the handler is kept for handleLocation and the
	 * server loop.
	 */
	public void startGpsLocation(Handler handler) {
		this.handler = handler;
		requestGpsUpdates(context, getOption().getScanSpan());
	}

	/**
	 * Minimum distance 0, so updates are limited only by time, every scanspan milliseconds. A
	 * listener from an earlier start is removed first.
	 */
	private void requestGpsUpdates(Context context, int scanspan) {
		if (locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
		locationManager.addGpsStatusListener(gpsStatusListener);
		locationListener = new LocationListener() {

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					handleLocation(location);
				}
			}
		};
		locationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, scanspan, 0.0F,
				locationListener);
	}

	public void stopGpsLocation() {
		requesting = false;
		if (gpsStatusListener != null) {
			locationManager.removeGpsStatusListener(gpsStatusListener);
		}
		if (locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
	}

	/**
	 * On each satellite-status event satelliteCount is recounted from the status list;
	 * handleLocation copies it into the next fix, and other events are ignored.
	 */
	GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
		@Override
		public void onGpsStatusChanged(int event) {

			switch (event) {
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				GpsStatus gpsStatus = locationManager.getGpsStatus(null);
				int maxSatellites = gpsStatus.getMaxSatellites();
				Iterator<GpsSatellite> iters = gpsStatus.getSatellites()
						.iterator();
				satelliteCount = 0;
				while (iters.hasNext() && satelliteCount <= maxSatellites) {
					iters.next();
					satelliteCount++;
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The copy is stamped with the device clock, not the fix time, so the pool's freshness check
	 * measures when the fix was delivered.
	 */
	private void handleLocation(Location location) {
		if (location != null) {
			Message msg = new Message();
			FounderLocation founderlocation = new FounderLocation();
			founderlocation.setLatitude(location.getLatitude());
			founderlocation.setLongitude(location.getLongitude());
			founderlocation.setSatelliteNum(satelliteCount);
			founderlocation.setRadius(location.getAccuracy());
			founderlocation.setLocationtype(FounderLocation.TypeGpsLocation);
			founderlocation.setLocTime(System.currentTimeMillis());
			founderlocation.setSpeed(location.getSpeed());
			founderlocation.setElev(location.getAltitude());

			this.location = founderlocation;
			// Plain GPS: each fix goes straight to the handler, and clearing requesting lets a
			// later fix start a loop if rectify or share is turned on afterwards.
			if (!getOption().isRectify() && !getOption().isShare()) {
				msg.what = Constants.LOCATION_FROM_GPS;
				msg.obj = founderlocation;
				handler.sendMessage(msg);
				requesting = false;
			} else if (!requesting) {
				// Rectify or share needs the server, which one loop on a separate thread polls
				// with the latest fix
				requesting = true;
				new Thread(new ServerLocationTask()).start();
			}
		}
	}

	/**
	 * Each round reads the latest fix, asks the server about it when the network is up, and sends
	 * one LOCATION_FROM_GPS message from the finally block; its describe field records how the
	 * round went.
	 */
	private final class ServerLocationTask implements Runnable {
		FounderLocation pendingLocation = new FounderLocation();

		@Override
		public void run() {
			Looper.prepare();
			while (requesting) {
				long start = System.currentTimeMillis();
				Message msg = new Message();
				try {
					// The latest fix as taken; only describe is set on it. The server's answer
					// goes into a fix of its own.
					pendingLocation = location;
					if (!NetUtil.isNetAvaliable(context)) {
						pendingLocation.setDescribe(FounderLocation.TypeGpsLocation);
					} else {
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						// The fix, the share and rectify flags and the device id go into one
						// parameter under KEY_PARAM.
						String gpsParams = ParamsUtil.formatterGPSParams(
								location, getOption().isShare(),
								getOption().isRectify(),
								DeviceUtil.getDeviceId(context));
						BasicNameValuePair urlValues = new BasicNameValuePair(
								Constants.KEY_PARAM, gpsParams);
						nameValuePairs.add(urlValues);
						String result = HttpClientManager.postData(
								LBSServer.getLocationURL(),
								"UTF-8", nameValuePairs);
						if (result == null) {
							pendingLocation.setDescribe(FounderLocation.TypeNone);
						} else {
							JSONObject jo = new JSONObject(result);
							// result 0 is success; data is parsed into a new fix that keeps the
							// raw satellite count and elevation, which parseLocation does not set.
							if (jo.getInt("result") == 0) {
								result = jo.getJSONObject("data")
										.toString();
								FounderLocation answer = new FounderLocation();
								answer.setSatelliteNum(pendingLocation.getSatelliteNum());
								answer.setElev(pendingLocation.getElev());
								pendingLocation = parseLocation(answer, result);
								pendingLocation
										.setDescribe(FounderLocation.TypeGpsLocation);
							} else {
								pendingLocation.setDescribe(FounderLocation.TypeNone);
							}
						}
					}
				} catch (NumberFormatException e) {
					// JSON and number errors raised here mark the fix TypeNone, while those inside
					// parseLocation arrive as FounderLocationException and, like transport errors,
					// keep it a GPS fix.
					pendingLocation.setDescribe(FounderLocation.TypeNone);
				} catch (JSONException e) {
					pendingLocation.setDescribe(FounderLocation.TypeNone);
				} catch (ClientProtocolException e) {
					pendingLocation.setDescribe(FounderLocation.TypeGpsLocation);
				} catch (IOException e) {
					pendingLocation.setDescribe(FounderLocation.TypeGpsLocation);
				} catch (FounderLocationException e) {
					pendingLocation.setDescribe(FounderLocation.TypeGpsLocation);
				} finally {
					msg.what = Constants.LOCATION_FROM_GPS;
					msg.obj = pendingLocation;
					handler.sendMessage(msg);
				}
				long end = System.currentTimeMillis();
				long cost = end - start;
				// Rounds are padded to one scan span: with scanSpan 3000 and a 1200 ms round the
				// thread sleeps 1800 ms, while a round longer than the span starts the next one at
				// once.
				if (getOption().getScanSpan() > cost) {
					try {
						Thread.sleep(getOption().getScanSpan() - cost);
					} catch (InterruptedException e) {
					}
				}
			}
			// The loop has ended: quit first, so that Looper.loop returns and the thread is freed.
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	/**
	 * Fills and returns fl from the server's data object: y as latitude, x as longitude, time
	 * parsed as yyyy-MM-dd HH:mm:ss, precesion as radius, plus address, with dir and speed cast to
	 * short. A missing key or a non-numeric coordinate throws FounderLocationException.
	 */
	public FounderLocation parseLocation(FounderLocation fl, String result) {
		try {
			JSONObject json = new JSONObject(result);
			fl.setLatitude(Double.parseDouble(json.getString("y")));
			fl.setLongitude(Double.parseDouble(json.getString("x")));
			fl.setLocTime(TimeUtil.date2TimeStamp(json.getString("time"),
					"yyyy-MM-dd HH:mm:ss"));
			fl.setRadius(json.getDouble("precesion"));
			fl.setAddress(json.getString("address"));
			fl.setDir((short) json.getInt("dir"));
			fl.setSpeed((short) json.getInt("speed"));
			return fl;
		} catch (NumberFormatException e) {
			throw new FounderLocationException();
		} catch (JSONException e) {
			throw new FounderLocationException();
		}
	}

	public FounderLocationClientOption getOption() {
		return option;
	}

	public void setOption(FounderLocationClientOption mOption) {
		this.option = mOption;
	}
}
