/*
 * Polls the device's serving and neighbouring cell towers on a background thread, posts them to a
 * location server and hands each outcome to a caller's Handler. getInstance builds one shared
 * object. startGSMLocation stores the Handler, sets gsmEnabled and submits scanTask to
 * ServiceExecutor, and stopTask clears the flag so the loop ends after its current pass. Each pass
 * reads the cells with getBSList, formats them with ParamsUtil, posts them with HttpClientManager
 * and fills a FounderLocation from the reply with parseLocation, while the option, read again on
 * every pass, supplies the share and rectify flags and the scan span.
 */
package com.galvovex.location.provider;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.galvovex.location.FounderLocationClientOption;
import com.galvovex.location.FounderLocationException;
import com.galvovex.location.ServiceExecutor;
import com.galvovex.location.constant.Constants;
import com.galvovex.location.entity.BaseStation;
import com.galvovex.location.entity.FounderLocation;
import com.galvovex.location.util.DeviceUtil;
import com.galvovex.location.util.HttpClientManager;
import com.galvovex.location.util.LBSServer;
import com.galvovex.location.util.NetUtil;
import com.galvovex.location.util.ParamsUtil;
import com.galvovex.location.util.TimeUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CellLocationTask {
	
	/**
	 * Created lazily with double-checked locking, so later getInstance calls return the first
	 * object and ignore their context and option arguments.
	 */
	private static CellLocationTask instance = null;
	private Context context;
	private Handler handler;
	/**
	 * Loop condition for scanTask: set by startGSMLocation, cleared by stopTask or
	 * setGsmEnable(false), and checked only at the top of each pass.
	 */
	private boolean gsmEnabled;
	private FounderLocationClientOption option;
	private ConnectivityManager connectivityManager;
	private TelephonyManager telephonyManager;

	private CellLocationTask(Context context, FounderLocationClientOption option) {
		this.context = context;
		setOption(option);
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static CellLocationTask getInstance(Context context,FounderLocationClientOption option) {
		if (instance == null) {
			synchronized (CellLocationTask.class) {
				if (instance == null) {
					instance = new CellLocationTask(context,option);
				}
			}
		}
		return instance;
	}
	
	 /**
	  * Looks up getMobileDataEnabled on ConnectivityManager by reflection. Any failure while
	  * finding or invoking it is swallowed and reports mobile data as off.
	  */
	 public boolean isGsmOpened() {
        Class cmClass = connectivityManager.getClass();
        Class[] argClasses = null;
        Object[] argObject = null;
        // The null argument arrays make getMethod look up and invoke the no-parameter overload.
        Boolean isOpen = false;
        try {
            Method method =
                cmClass.getMethod("getMobileDataEnabled", argClasses);
            isOpen = (Boolean) method.invoke(connectivityManager, argObject);
        } catch (Exception e) {
        	isOpen = false;
		}
        return isOpen;
    }
    
	public void stopTask(){
		gsmEnabled = false;
	}
	
	
	/**
	 * The handler must be set here before scanTask runs, because every pass sends to it without a
	 * null check.
	 */
	public void startGSMLocation(Handler handler){
		this.handler = handler;
		gsmEnabled = true;
		ServiceExecutor.getInstance().execute(scanTask);
	}
	
	/**
	 * Returns null only when the serving-cell location is null; an unlisted network type yields an
	 * empty list, which scanTask still formats and posts.
	 */
	public ArrayList<BaseStation> getBSList(){
    	ArrayList<BaseStation> cellList = new ArrayList<BaseStation>();
    	BaseStation currentCell = new BaseStation();
    	int type = telephonyManager.getNetworkType();
    	int phoneType = telephonyManager.getPhoneType();

    	if(type ==TelephonyManager.NETWORK_TYPE_GPRS || type ==TelephonyManager.NETWORK_TYPE_EDGE || type ==TelephonyManager.NETWORK_TYPE_HSDPA ){
    		GsmCellLocation gsm = (GsmCellLocation) telephonyManager.getCellLocation();
    		if(gsm ==null){
    			return null;
    		}
    		int lac = gsm.getLac();
    		// The operator string is the three-digit MCC followed by the MNC, so "12345" gives
    		// "45" and an MNC of 45; a shorter string throws StringIndexOutOfBoundsException and a
    		// non-numeric tail NumberFormatException, both caught by scanTask.
    		int mnc = Integer.parseInt(telephonyManager.getNetworkOperator().substring(3));
        	currentCell.setCid(gsm.getCid());
        	currentCell.setMnc(mnc);
        	currentCell.setLac(lac);
        	// The serving cell gets a fixed strength of 100, while each neighbour below carries
        	// its own RSSI.
        	currentCell.setBsss(100);
        	cellList.add(currentCell);
        	
            List<NeighboringCellInfo> list = telephonyManager.getNeighboringCellInfo();
            int size = list == null ? 0 : list.size();
            for (int i =0; i <size; i++) {
            	BaseStation info = new BaseStation();
            	// Neighbours reuse the serving cell's MNC and LAC; only the CID and RSSI come from
            	// each NeighboringCellInfo.
            	info.setCid(list.get(i).getCid());
            	info.setMnc(mnc);
            	info.setLac(lac);
            	info.setBsss(list.get(i).getRssi());
            	cellList.add(info);
            }
    		
    	}else if(type ==TelephonyManager.NETWORK_TYPE_EVDO_0 || type ==TelephonyManager.NETWORK_TYPE_EVDO_A || type ==TelephonyManager.NETWORK_TYPE_CDMA || type ==TelephonyManager.NETWORK_TYPE_1xRTT){
    		CdmaCellLocation cdma = (CdmaCellLocation) telephonyManager.getCellLocation();
    		if(cdma ==null){
    			return null;
    		}
    		// On CDMA the network id stands in the LAC slot and the base-station id in the CID
    		// slot, so both paths fill the same BaseStation fields.
    		int lac = cdma.getNetworkId();
    		int mnc = Integer.parseInt(telephonyManager.getNetworkOperator().substring(3));
    		int cid = cdma.getBaseStationId(); 
        	currentCell.setCid(cid);
        	currentCell.setLac(lac);
        	currentCell.setMnc(mnc);
        	currentCell.setBsss(100);
        	cellList.add(currentCell);
        	
            List<NeighboringCellInfo> list = telephonyManager.getNeighboringCellInfo();
            int size = list == null ? 0 : list.size();

            for (int i =0; i <size; i++) {
            	BaseStation info = new BaseStation();
            	info.setCid(list.get(i).getCid());
            	info.setMnc(mnc);
            	info.setLac(lac);
            	info.setBsss(list.get(i).getRssi());
            	cellList.add(info);
            }
    		
    	}
        return cellList;
    }
	
	public boolean isGsmEnable() {
		return gsmEnabled;
	}

	public void setGsmEnable(boolean isGsmEnable) {
		this.gsmEnabled = isGsmEnable;
	}
	
	 /**Cell网络定位请求任务*/
	Runnable scanTask = new Runnable() {

		// Created once and reused on every pass, so each message carries the same object and a
		// failed pass changes only its describe, leaving coordinates from an earlier success in
		// place.
		FounderLocation location = new FounderLocation();

		@Override
		public void run() {
			while (gsmEnabled) {
				long start = System.currentTimeMillis();
				Message msg = new Message();
				location.setLocationtype(FounderLocation.TypeBSLocation);
				try {
					if (!NetUtil.isNetAvaliable(context)) {
						location.setDescribe(FounderLocation.TypeNetWorkException);
					} else if (getBSList() != null) {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						String bsParams = ParamsUtil.formatterBSParams(getBSList(),getOption().isShare(),getOption().isRectify(),DeviceUtil.getDeviceId(context));
						BasicNameValuePair valuesPair = new BasicNameValuePair(Constants.KEY_PARAM, bsParams);
						params.add(valuesPair);
						String result = HttpClientManager.postData(LBSServer.getLocationURL(), "UTF-8", params);
						if(result != null){
							JSONObject jo = new JSONObject(result);
							// The server wraps its answer as a "result" code and a "data" object;
							// only code 0 leads to parsing, and any other code is reported as
							// TypeNone.
							if(jo.getInt("result") == 0){
								result = jo.getJSONObject("data").toString();
								location = parseLocation(location, result);//解析服务器定位结果
								location.setDescribe(FounderLocation.TypeBSLocation);
							}else{
								location.setDescribe(FounderLocation.TypeNone);
							}
						}else{
							location.setDescribe(FounderLocation.TypeNone);
						}
					} else {
						location.setDescribe(FounderLocation.TypeNone);
					}
				} catch (NumberFormatException e) {
					location.setDescribe(FounderLocation.TypeNone);
				} catch (StringIndexOutOfBoundsException e) {
					// An operator shorter than the MCC: not registered on a network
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
					// The finally block sends one message per pass, whatever the outcome, tagged
					// LOCATION_FROM_GSM.
					msg.what = Constants.LOCATION_FROM_GSM;
					msg.obj = location;
					handler.sendMessage(msg);
				}
				long end = System.currentTimeMillis();
				long cost = end-start;
				// The pass time is deducted from the scan span: with a span of 5000 ms and a pass
				// of 1200 ms the thread sleeps 3800 ms, and a pass at or over the span starts the
				// next one at once.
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
	 * Fills the given object in place from the "data" JSON, reading coordinates from its nested
	 * "point" object, with "y" as latitude and "x" as longitude; a missing key or non-numeric text
	 * becomes FounderLocationException.
	 */
	public FounderLocation parseLocation(FounderLocation fl, String result){
		try {
			JSONObject json = new JSONObject(result);
			fl.setLatitude(Double.parseDouble(json.getJSONObject("point").getString("y")));
			fl.setLongitude(Double.parseDouble(json.getJSONObject("point").getString("x")));
			fl.setLocTime(TimeUtil.date2TimeStamp(json.getString("time"),
					"yyyy-MM-dd HH:mm:ss"));
			fl.setRadius(json.getDouble("precesion"));
			fl.setAddress(json.getString("address"));
			// Direction and speed are narrowed to short, so values outside the short range wrap.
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
