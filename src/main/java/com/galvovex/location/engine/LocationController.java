/*
 * Starts the GPS, Wi-Fi and cell locators chosen by the option, gathers their results in
 * LocationPool and hands one pooled location to the registered listeners on a timer. init must run
 * before requestLocation, because it creates ResultHandler, sets the server URL and obtains the
 * three locators and the pool. Locators post results and control flags to ResultHandler, which
 * stores each result in the pool or switches other locators off. ScanTask runs on the timer
 * thread, asks the pool for a location and passes it to ListenerHandler, which calls every
 * listener on its Looper thread. stopLocation cancels the timer and stops all three locators.
 */
package com.galvovex.location.engine;

import android.annotation.SuppressLint;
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
import com.galvovex.location.provider.GpsLocator;
import com.galvovex.location.provider.WifiLocationTask;
import com.galvovex.location.util.LBSServer;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationController {

	private static LocationController instance;
	private Context context;
	private ResultHandler resultHandler;
	private ListenerHandler listenerHandler;
	private Timer timer;
	private LocationManager systemLocationManager;
	private LocationPool locationPool;

	private WifiLocationTask wifiLocator;
	private GsmLocator gsmLocator;
	private GpsLocator gpsLocator;
	private FounderLocationClientOption clientOption;


	private boolean wifiRequested = false;// 是否请求过wifi
	private boolean gsmRequested = true;// 是否请求过gsm
	private boolean gpsRequested = true;// 是否请求过gps
	private boolean wifiResult = false;

	public boolean enabled =true;
	private List<FounderLocationListener> listeners;
	private LocationController() {
		// A copy-on-write list lets ListenerHandler iterate while other threads add or remove
		// listeners.
		listeners=new CopyOnWriteArrayList<FounderLocationListener>();
	}

	public static LocationController getInstance() {// 获得管理器单例对象
		if (instance == null) {
			instance = new LocationController();
		}
		return instance;
	}

	/**
	 * 初始化LocationManager管理类
	 * 
	 * @param context
	 * @param option
	 */
	public void init(Context context,FounderLocationClientOption option) {
		this.context = context;
		// ResultHandler binds to the calling thread's Looper, so init must run on a thread that
		// has one, such as the main thread, and locator messages are handled there.
		resultHandler = new ResultHandler();
		setOption(option);
		LBSServer.setServerURL(this.context, option.getLBSServerUrl());
		systemLocationManager= (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
		gpsLocator = GpsLocator.getInstance(this.context,getOption());
		wifiLocator = WifiLocationTask.getInstance(this.context,getOption());
		gsmLocator = GsmLocator.getInstance(this.context,getOption());
		// The pool singleton keeps the handler from its first creation, so after a second init it
		// still sends its flag messages to the earlier ResultHandler.
		locationPool=LocationPool.getInstance(getOption(),resultHandler);
	}

	/**
	 * 根据用户配置请求位置信息
	 */
	public void requestLocation() {

		// Each request pushes the current option into the locators and the pool, which hold their
		// own references to it.
		if (getOption().getLBSServerUrl() != null) {
			gpsLocator.setOption(getOption());
			gsmLocator.setOption(getOption());
			wifiLocator.setOption(getOption());
			locationPool.setOption(getOption());
			// An unknown source starts no locator, but the timer below still runs and delivers
			// pooled results.
			switch (getOption().getSource()) {// 定位来源
			case Constants.GPS:// GPS定位来源
				openGpsLocation();
				break;
			case Constants.WIFI:// WIFI定位来源
				openWifiLocation();
				break;
			case Constants.GW:// WIFI+GPS定位来源
				openGpsLocation();
				openWifiLocation();
				break;
			case Constants.BS:// GSM定位来源
				openBSLocation();
				break;
			case Constants.GB:// GPS+GSM定位来源
				openGpsLocation();
				openBSLocation();
				break;
			case Constants.WB:// WIFI+GSM定位来源
				openWifiLocation();
				openBSLocation();
				break;
			case Constants.GWB:// GPS+WIFI+GSM定位来源
				openGpsLocation();
				openWifiLocation();
				openBSLocation();
				break;
			default:
				break;
			}
		} else {// 未设置LBS服务地址时只开启GPS定位
			// Without a server URL only GPS starts, whatever source was configured.
			openGpsLocation();
		}
		// A new ListenerHandler binds to the calling thread's Looper, so requestLocation also
		// needs a thread with a Looper.
		listenerHandler = new ListenerHandler();
		// Daemon timer: the first delivery comes after 3000 ms, then one every scan span, e.g.
		// span 5000 gives 3 s, 8 s, 13 s. Timer.schedule rejects a span of zero or less. A timer
		// from an earlier request is cancelled.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer(true);
		 scanTask = new ScanTask();
		timer.schedule(
				scanTask,
				3000L,
				getOption().getScanSpan());
	}
	
	/**
	 * A cancelled Timer cannot be reused; requestLocation creates a new one. GPS stops, and the
	 * Wi-Fi and cell loops end after their current pass. Only the most recently registered
	 * listener is removed here.
	 */
	public void stopLocation() {
		// Cancelling the task stops further deliveries, but a message already sent to
		// ListenerHandler is still delivered.
		if(scanTask!=null){
			scanTask.cancel();
			scanTask=null;
		}
			
		if (timer != null) {
			timer.purge();
			timer.cancel();
		}
		if(lastListener!=null)
			unRegisterListener(lastListener);
		if (gpsLocator != null) {
			gpsLocator.stopGpsLocation();
		}
		if (gsmLocator != null) {
			gsmLocator.stopTask();// gsm停止扫描
		}
		if (wifiLocator != null) {
			wifiLocator.stopTask();
		}
	}
	/**
	 * 打开GPS定位的定位操作
	 */
	public void openGpsLocation() {
		// Each open method starts its locator only when its check passes; otherwise that source is
		// skipped with no report.
		if (gpsLocator.isGpsOpened()) {
			gpsRequested= true;
			gpsLocator.startGpsLocation(resultHandler);
		}
	}
	/**
	 * 打开WIFI定位
	 */
	public void openWifiLocation() {
			if (wifiLocator.isWifiOpened()) {
			wifiRequested= true;
			wifiLocator.startWifiLocation(resultHandler);
		}
	}
	
	/**
	 * 打开基站定位
	 */
	public void openBSLocation() {
		// isGsmOpened reflects the mobile data setting, so with mobile data off no cell requests
		// start, even when Wi-Fi is connected.
		if (gsmLocator.isGsmOpened()) {
			gsmRequested= true;
			gsmLocator.startGSMLocation(resultHandler);
		}
	}

	/**
	 * 包含已经获取到的信息的handler
	 *
	 */
	private final class ResultHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle;
			// Results are stored in the pool, while flag messages, as sent by
			// LocationPool.sendFlagMessage, switch other locators off.
			switch (msg.what) {
			case Constants.LOCATION_FROM_GPS:// gps已定位成功
				locationPool.setGpsLocation((FounderLocation) msg.obj);// 将获取到的GPS定位结果放入GPS定位结果池
				break;
			case Constants.LOCATION_FROM_WIFI:// wifi已定位成功
				locationPool.setWifiLocation((FounderLocation) msg.obj);// 将获取到的WIFI定位结果放入WIFI定位结果池
				break;
			case Constants.LOCATION_FROM_GSM:// gsm已定位成功
				locationPool.setGsmLocation((FounderLocation) msg.obj);// 将获取到的基站定位结果放入基站定位结果池
				break;
			// A GPS flag ends both the Wi-Fi flag and the cell loop, whatever value the flag
			// carries.
			case Constants.FLAG_FORGPS:
				bundle = msg.getData();
				gpsRequested = bundle.getBoolean("flag");
				wifiLocator.setLocationFlag(false);
				gsmLocator.setGsmEnable(false);
				break;
			// getLocationFromPool sends this with false when it picks a recent GPS fix; the cell
			// loop is ended whatever the value.
			case Constants.FLAG_FORWIFI:
				bundle = msg.getData();
				wifiResult = bundle.getBoolean("flag");
				gsmLocator.setGsmEnable(false);// 设置结束当前基站定位线程
				break;
			case Constants.FLAG_FORGSM:
				bundle = msg.getData();
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Runs on the Timer's own thread and hands the pooled result to ListenerHandler, so listeners
	 * are called on its Looper thread; the pooled result may be null.
	 */
	private final class ScanTask extends TimerTask { 
		@Override
		public void run() {
			Message message=new Message();
			message.what=LOCATION_RESULT_SUCCESS;
			message.obj=locationPool.getLocationFromPool();
			listenerHandler.sendMessage(message);
		}
	}
	private final static int LOCATION_RESULT_SUCCESS=10001;
	@SuppressLint("HandlerLeak")
	private final class ListenerHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// The list is copied on write, so a listener may register or unregister listeners
			// from inside onReceiveLocation; this loop goes on over the list as it was.
			if(msg.what==LOCATION_RESULT_SUCCESS&&listeners!=null){
				FounderLocation founderLocation=(FounderLocation)msg.obj;
				// A listener may receive null, or the same object its locator keeps refilling on
				// later passes.
				for (FounderLocationListener listener : listeners) {
					listener.onReceiveLocation(founderLocation);
				}
				
			}
			
		}
	}
	/**
	 * WiFi状态更改时的广播接收者，这里用于关注wifi的开关状态
	 */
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
	 * 关注GPS的开启状态，GPS开启时启动GPS定位
	 */
	public final ContentObserver gpsStateObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
		
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// onChange runs on the main thread, whose Looper GPS updates need. GPS restarts
			// whenever the provider is on, whatever source was configured.
			boolean isOpenGPS = systemLocationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
			if (isOpenGPS) {// 判断GPS当前是否可用，如果GPS可用
				 gpsLocator.startGpsLocation(resultHandler);
			}
		}
	};

	/**
	 * A listener registered twice is called twice per delivery; remove takes out one occurrence,
	 * and stopLocation removes only the one stored here.
	 */
	public void registerListener(FounderLocationListener listener) {
		listeners.add(listener);
		lastListener=listener;
	}

	public void unRegisterListener(FounderLocationListener listener) {
		listeners.remove(listener);
	}
	private ScanTask scanTask;
	private FounderLocationListener lastListener;
	
	
	/************************************** 定位配置相关方法 ******************************************************/
	/**
	 * 获取当前定位配置参数
	 * 
	 * @return 当前定位配置参数
	 */
	public FounderLocationClientOption getOption() {
		return clientOption;
	}

	/**
	 * 为定位服务设置新的配置参数
	 * 
	 * @param mOption
	 *            新配置参数
	 */
	public void setOption(FounderLocationClientOption mOption) {
			this.clientOption = mOption;
	}
}
