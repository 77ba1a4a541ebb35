/*
 * Repeats Wi-Fi scans on a background thread, sends the access-point list to a location server and
 * passes each outcome to a caller's Handler as a message tagged LOCATION_FROM_WIFI. getInstance
 * creates one shared object. startWifiLocation stores the Handler, sets running and submits
 * scanTask to ServiceExecutor; stopTask or setLocationFlag(false) end the loop after its current
 * pass, and stopWifiLocation also drops the Handler. Each pass refreshes scanResults through
 * startScan, formats them with ParamsUtil, posts them with HttpClientManager and fills a new
 * FounderLocation with parseLocation.
 */
package com.galvovex.location.provider;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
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
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiLocationTask {

	private static WifiLocationTask instance = null;
	/**
	 * Static yet assigned in the constructor, which runs once because of the singleton.
	 */
	private static WifiManager wifiManager;
	private List<ScanResult> scanResults;
	/**
	 * Starts true and is read at the top of each loop pass, so clearing it lets the current pass
	 * finish.
	 */
	private boolean running = true;
	private Handler handler;
	private Context context;
	private FounderLocationClientOption option;
	
	public static WifiLocationTask getInstance(Context context,FounderLocationClientOption option){
		if(instance ==null){
			synchronized (WifiLocationTask.class) {
				if(instance==null){
					instance = new WifiLocationTask(context,option);
				}
			}
		}
		return instance;
	}
	
	private WifiLocationTask(Context context,FounderLocationClientOption option) {
		wifiManager = (WifiManager) 
				context.getSystemService(Context.WIFI_SERVICE);
		this.context = context;
		setOption(option);
	}
	
    public boolean isWifiOpened() {
        return wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
    }
	
    /**
     * startScan only requests a new scan, so getScanResults returns whatever results the system
     * currently holds, which may come from an earlier scan.
     */
    public void startScan() {
        wifiManager.startScan();
        scanResults = wifiManager.getScanResults();
    }
    
    public List<ScanResult> getWifiList(){
    	return scanResults;
    }
    
    /**
     * 定位开关
     * @param flag
     */
    public void setLocationFlag(boolean flag){
    	running = flag;
    }
    
    public void stopTask(){
    	running = false;
    }
    
	public void startWifiLocation(Handler handler){
		this.handler = handler;
		running = true;
		ServiceExecutor.getInstance().execute(scanTask);
	}
	
	public void stopWifiLocation(){
		stopTask();
		handler = null;
	}
	
	/**WiFi定位请求任务*/
	Runnable scanTask = new Runnable() {
		
		 FounderLocation location = null;
		 
		@Override
		public void run() {
			
			while(running){
				long start = System.currentTimeMillis();
				// Goes through the singleton, which is this object once getInstance has run.
				instance.startScan();
				Message msg = new Message();
				// A fresh object on each pass, so no coordinates carry over from an earlier reply.
				location = new FounderLocation();
				location.setLocationtype(FounderLocation.TypeWifiLocation);
					try {
						if(!NetUtil.isNetAvaliable(context)){
							location.setDescribe(FounderLocation.TypeNetWorkException);
						}else if(getWifiList()!=null){
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							String wifiParams = ParamsUtil.formatterWifiParams(getWifiList(),getOption().isShare(),getOption().isRectify(),DeviceUtil.getDeviceId(context));
							BasicNameValuePair valuesPair = new BasicNameValuePair(Constants.KEY_PARAM, wifiParams);
							params.add(valuesPair);
							String result = HttpClientManager.postData(LBSServer.getLocationURL(), "UTF-8", params);
							if(result == null){
								location.setDescribe(FounderLocation.TypeNone);
							}else{
								JSONObject jo = new JSONObject(result);
								if(jo.getInt("result") == 0){
									result = jo.getJSONObject("data").toString();
									location = parseLocation(location, result);//解析服务器定位结果
									location.setDescribe(FounderLocation.TypeWifiLocation);
								}else{
									location.setDescribe(FounderLocation.TypeNone);
								}
							}
						}else{
							location.setDescribe(FounderLocation.TypeNone);
						}
					} catch (NumberFormatException e) {
						location.setDescribe(FounderLocation.TypeNone);
					}catch (JSONException e) {
						location.setDescribe(FounderLocation.TypeNone);
					}catch (ClientProtocolException e) {
						location.setDescribe(FounderLocation.TypeNetWorkException);
					} catch (IOException e) {
						location.setDescribe(FounderLocation.TypeServerError);
					} catch (FounderLocationException e) {
						location.setDescribe(FounderLocation.TypeServerError);
					}finally {
						msg.what = Constants.LOCATION_FROM_WIFI;
						msg.obj = location;
						// stopWifiLocation may have dropped the handler during this cycle.
						Handler target = handler;
						if (target != null) {
							target.sendMessage(msg);
						}
					}
				long end = System.currentTimeMillis();
				long cost = end-start;
				// Sleeps only for the rest of the scan span, e.g. a 3000 ms span and an 800 ms
				// pass give 2200 ms; an interrupt is swallowed and the loop keeps running while
				// running is true.
				if(getOption().getScanSpan()>cost){
					try {
						Thread.sleep(getOption().getScanSpan()-cost);
					} catch (InterruptedException e) {

					}
				}
			}

		}
		
	};
	
    /**
     * 解析Wifi定位结果
     * @param fl
     * @param result
     * @return
     */
	
	public FounderLocation parseLocation(FounderLocation fl,String result){
		
		// Unlike the cell reply, the coordinates are read from top-level "x" and "y" keys; any
		// missing key or bad number becomes FounderLocationException, which scanTask reports as a
		// server error.
		try {
			JSONObject json = new JSONObject(result);
			fl.setLatitude(Double.parseDouble(json.getString("y")));
			fl.setLongitude(Double.parseDouble(json.getString("x")));
			fl.setLocTime(TimeUtil.date2TimeStamp(json.getString("time"),
					"yyyy-MM-dd HH:mm:ss"));
			fl.setRadius(json.getDouble("precesion"));
			fl.setAddress(json.getString("address"));
			fl.setDir((short)json.getInt("dir"));
			fl.setSpeed((short)json.getInt("speed"));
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
