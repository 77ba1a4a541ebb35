/*
 * Collects the serving cell and nearby cells from TelephonyManager, posts them to the location
 * server and reports each answer back through an Android Handler. startGSMLocation stores the
 * handler, sets the volatile gsmEnabled flag and submits gsmTask to ServiceExecutor. On each pass
 * that loop builds the cell list with getBSList, posts it, and fills a location with
 * parseLocation. It then sends a LOCATION_FROM_GSM message on every pass, whatever the outcome.
 * stopTask or setGsmEnable(false) clears the flag, so the loop ends after its current pass and
 * sleep. One shared instance reads its option afresh on each pass, so setOption takes effect on
 * the next one.
 */
package com.galvovex.location.engine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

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

/**
 * 基站任务类
 */
@SuppressWarnings("deprecation")
public class GsmLocator {

	private Context context;
	private TelephonyManager telephonyManager;
	private ConnectivityManager connectivityManager;
	/**
	 * Read by the scan thread at the top of each pass and written from other threads; volatile
	 * makes a cleared flag visible to that loop without locking.
	 */
	private volatile boolean gsmEnabled;// GSM定位是否启用
	private FounderLocationClientOption clientOption;
	private Handler handler;

	private static GsmLocator instance = null;

	/**
	 * 构造函数中根据指定的上下文对各种方法进行初始化
	 *
	 * @param context
	 * @param option
	 */
	private GsmLocator(Context context,FounderLocationClientOption option) {
		this.context = context;
		setOption(option);
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);// 获取基站管理器对象
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);// 获取链接管理器对象
	}

	/**
	 * Double-checked creation: only the first call's context and option are used, and later
	 * callers get the same instance and must call setOption to change the option.
	 */
	public static GsmLocator getInstance(Context context,FounderLocationClientOption option) {
		if (instance == null) {
			synchronized (GsmLocator.class) {
				if (instance == null) {
					instance = new GsmLocator(context,option);
				}
			}
		}
		return instance;
	}



	/**
	 * 检查GSM是否被打开
	 *
	 * @return 移动数据是否打开，查询失败时为false
	 */
	public boolean isGsmOpened() {
		// 使用反射获取链接管理器中getMobileDataEnabled方法
		@SuppressWarnings("rawtypes")
		Class cmClass = connectivityManager.getClass();
		@SuppressWarnings("rawtypes")
		Class[] argClasses = null;
		Object[] argObject = null;
		Boolean isOpen = false;
		try {
			// getMobileDataEnabled takes no arguments, so null parameter types and arguments are
			// passed; if the method is absent, inaccessible or throws, the catch reports false.
			Method method = cmClass.getMethod("getMobileDataEnabled", argClasses);// 使用getMobileDataEnabled方法获取mobile网络是否打开
			isOpen = (Boolean) method.invoke(connectivityManager, argObject);
		} catch (Exception e) {
			isOpen = false;
		}
		return isOpen;
	}

	/**
	 * 停止GSM扫描任务
	 */
	public void stopTask() {
		gsmEnabled = false;
	}

	/**
	 * 构造一个定位任务,并提交到线程池执行
	 *
	 * @param handler
	 */
	public void startGSMLocation(Handler handler) {
		// The loop reads this field in its finally block on every pass, so a later call redirects
		// the messages of a loop that is still running.
		this.handler = handler;// 获得处理句柄
		gsmEnabled = true;
		// The flag is set before submitting so the loop's first check passes; the same gsmTask
		// object is submitted on every call.
		ServiceExecutor.getInstance().execute(gsmTask);
	}

	/**
	 * 获取当前网络类型及基站信息
	 *
	 * @return 基站信息列表
	 */
	public ArrayList<BaseStation> getBSList() {
		ArrayList<BaseStation> cellList = new ArrayList<BaseStation>();
		BaseStation currentCell = new BaseStation();
		int mnc;
		int type = telephonyManager.getNetworkType();
		int phoneType = telephonyManager.getPhoneType();// 获得电话网络类型
		// Cells are read only for GSM-type phones or any phone on an LTE network; other phones,
		// such as a CDMA phone on a CDMA network, get the empty list rather than null.
		if (phoneType == TelephonyManager.PHONE_TYPE_GSM || type == TelephonyManager.NETWORK_TYPE_LTE) {
			// 如果电话网络类型为GSM
			// A CDMA phone on LTE gives a CdmaCellLocation: no GSM cell, as with none at all.
			GsmCellLocation gsm = telephonyManager.getCellLocation() instanceof GsmCellLocation ? (GsmCellLocation) telephonyManager.getCellLocation() : null;
			if (gsm == null) {
				// The scan loop treats null as having no cells and sends no request, while an
				// empty list would still be posted.
				return null;// 无有效基站信息直接返回null
			}
			int lac = gsm.getLac();// 获得当前手机所属位置区码
			if (telephonyManager != null && telephonyManager.getNetworkOperator() != null
					&& telephonyManager.getNetworkOperator().length() >= 3) {
				// getNetworkOperator gives the 3-digit MCC followed by the MNC, e.g. "31026" gives
				// 26. A non-numeric tail throws NumberFormatException, which the scan loop reports
				// as describe 11. A shorter string (not registered on a network) gives mnc 0.
				mnc = Integer.parseInt(telephonyManager.getNetworkOperator().substring(3));// 获取中国移动或联通网络识别码
			} else {
				mnc = 0;
			}
			// Integer division by 256 drops the low 8 bits, e.g. cid 107187 (0x1A2B3) becomes 418
			// (0x1A2), and an unknown cid of -1 becomes 0; neighbour and LTE IDs are scaled the
			// same way.
			currentCell.setCid(gsm.getCid() / 256);
			currentCell.setMnc(mnc);
			currentCell.setLac(lac);
			// The serving cell gets a fixed signal value of 100, while neighbour entries carry
			// measured values.
			currentCell.setBsss(100);
			cellList.add(currentCell);
			// Below API 18 neighbours come from getNeighboringCellInfo and share the serving
			// cell's mnc and lac; from API 18 on, getAllCellInfo supplies each entry's own
			// identity.
			if (Build.VERSION.SDK_INT < 18) {
				List<NeighboringCellInfo> list = telephonyManager.getNeighboringCellInfo();// 获取相邻基站的信息
				// A null neighbour list counts as having no neighbours.
				int size = list == null ? 0 : list.size();
				for (int i = 0; i < size; i++) {
					BaseStation info = new BaseStation();
					info.setCid(list.get(i).getCid() / 256);
					info.setMnc(mnc);
					info.setLac(lac);
					// This path stores the raw RSSI value, whereas the API 18 path below stores
					// dBm.
					info.setBsss(list.get(i).getRssi());
					cellList.add(info);
				}
			} else {
				@SuppressWarnings("static-access")
				List<CellInfo> infos = telephonyManager.getAllCellInfo();
				if (infos != null) {
					// Each entry gets a fresh BaseStation, and an entry whose identity is null is
					// skipped without being added.
					for (CellInfo ci : infos) {
						BaseStation info = new BaseStation();
						if (ci instanceof CellInfoGsm) {// 2g网络或者其他
							CellInfoGsm cig = (CellInfoGsm) ci;
							CellIdentityGsm cellIdentityGsm = cig.getCellIdentity();// api18才能用，之前获取网络的cid和lac如何？
							if (cellIdentityGsm == null) {
								continue;
							}
							info.setLac(cellIdentityGsm.getLac());
							info.setMnc(cellIdentityGsm.getMnc());
							info.setBsss(cig.getCellSignalStrength().getDbm());
							info.setCid(cellIdentityGsm.getCid() / 256);
							if (info.getMnc() == 0) {
								cellList.add(info);
							}
							
						} else if (ci instanceof CellInfoCdma) {
							CellInfoCdma cic = (CellInfoCdma) ci;
							Log.i("ExampleLocation", "现在是cdma基站");
							CellIdentityCdma cellIdentityCdma = cic.getCellIdentity();// api18才能用，之前获取网络的cid和lac如何？
							if (cellIdentityCdma == null) {
								continue;
							}
							// CDMA entries take lac and mnc from the serving GSM cell and use the
							// system ID as cid, without dividing by 256.
							info.setLac(lac);
							info.setMnc(mnc);
							info.setBsss(cic.getCellSignalStrength().getDbm());
							info.setCid(cellIdentityCdma.getSystemId());
							cellList.add(info);
						} else if (ci instanceof CellInfoLte) {
							CellInfoLte cil = (CellInfoLte) ci;
							CellIdentityLte cellIdentityLte = cil.getCellIdentity();// api18才能用，之前获取网络的cid和lac如何？
							if (cellIdentityLte == null) {
								continue;
							}
							// LTE entries take lac from the serving cell, and their cid is the
							// cell identity divided by 256.
							info.setLac(lac);
							info.setMnc(cellIdentityLte.getMnc());
							info.setCid(cellIdentityLte.getCi() / 256);
							info.setBsss(cil.getCellSignalStrength().getDbm());
							if (info.getMnc() == 0) {
								cellList.add(info);
							}
						} else if (ci instanceof CellInfoWcdma) {
							if (Build.VERSION.SDK_INT >= 18) {
								CellInfoWcdma ciw = (CellInfoWcdma) ci;
								Log.i("ExampleLocation", "现在是wcdma基站");
								CellIdentityWcdma cellIdentityWcdma = ciw.getCellIdentity();// api18才能用，之前获取网络的cid和lac如何？
								if (cellIdentityWcdma == null) {
									continue;
								}
								info.setLac(cellIdentityWcdma.getLac());
								info.setMnc(cellIdentityWcdma.getMnc());
								// The WCDMA cid is stored as reported, without dividing by 256.
								info.setCid(cellIdentityWcdma.getCid());
								info.setBsss(ciw.getCellSignalStrength().getDbm());
								cellList.add(info);
							}
						} else {
							// Any other cell type is only logged and never added to the list.
							Log.i("ExampleLocation", "不知道现在是啥基站");
						}
					}
				}
			}
		}
		return cellList;
	}

	public boolean isGsmEnable() {
		return gsmEnabled;
	}

	public void setGsmEnable(boolean gsmEnabled) {
		this.gsmEnabled = gsmEnabled;
	}
	/**
	 * This single runnable is reused by every startGSMLocation call, so its location object
	 * persists across passes and calls.
	 */
	Runnable gsmTask = new GsmScanRunnable(); // 定位任务
	private class GsmScanRunnable implements Runnable {
		/**
		 * The same object is filled and sent on every pass, so whoever keeps it sees later passes
		 * overwrite its fields. Fields set by an earlier success stay set when a later pass fails.
		 */
		private FounderLocation location = new FounderLocation();

		@Override
		public void run() {
			// The flag is checked only here, so a stop takes effect after the current request and
			// sleep.
			while (gsmEnabled) {
				long start = System.currentTimeMillis();
				String result;
				// A new Message is needed on each pass, because a sent Message is owned by the
				// handler's queue.
				Message msg = new Message();
				location.setLocationtype(FounderLocation.TypeBSLocation);
				try {
					// 先判断网络是否可用，如果不可用则直接返回10
					if (NetUtil.isNetAvaliable(context)) {
						// A null list means no GSM cell location was found.
						if (getBSList() != null) {
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							// The cell list, the share and rectify flags and the device ID become
							// one string, which is posted under Constants.KEY_PARAM.
							String bsParams = ParamsUtil.formatterBSParams(getBSList(), getOption().isShare(), getOption().isRectify(), DeviceUtil.getDeviceId(context));// 返回json结构

							BasicNameValuePair valuesPair = new BasicNameValuePair(Constants.KEY_PARAM, bsParams);
							params.add(valuesPair);
							result = HttpClientManager.postData(LBSServer.getLocationURL(), "UTF-8", params);// 返回请求结果
							if (result != null) {// 如果有返回结果，则继续判断
								// A body that is not JSON throws JSONException, which is reported
								// as TypeNone with the text JSONTypeNone.
								JSONObject jo = new JSONObject(result);
								// A result of 0 is success, 1 means the server has no data, and
								// any other value gets a generic TypeNone text. A reply with no
								// result key throws JSONException.
								if (jo.getInt("result") == 0 ) {// 返回结果成功
									result = jo.getJSONObject("data").toString(); // 获取data并转换成String字符串
									// parseLocation fills the same object; if it throws, the
									// describe ends as TypeServerError instead of TypeBSLocation.
									location = parseLocation(location, result);// 将经纬度String解析成location
									location.setDescribe(FounderLocation.TypeBSLocation);
								} else if(jo.getInt("result") == 1){
									location.setDescribe(FounderLocation.TypeNone);
									location.setDescribeContents("数据库无数据");
								}else {
									location.setDescribe(FounderLocation.TypeNone);
									location.setDescribeContents("result为空");
								}
							} else {// 服务器未返回
								location.setDescribe(FounderLocation.TypeNone);
								location.setDescribeContents("服务器返回为空");
							}
						} else {
							location.setDescribe(FounderLocation.TypeNone);
							location.setDescribeContents("基站列表为空");
						}
					} else {
						// No request is made, but the finally block still sends the location with
						// TypeNetWorkException.
						location.setDescribe(FounderLocation.TypeNetWorkException);
					}
				} catch (NumberFormatException e) {
					location.setDescribe(FounderLocation.TypeNone);
					location.setDescribeContents("NFETypeNone");
					Log.e("GsmController", "NumberFormatException" + "：" + e.getMessage());
				} catch (JSONException e) {
					location.setDescribe(FounderLocation.TypeNone);
					location.setDescribeContents("JSONTypeNone");
					Log.e("GsmController", "JSONException" + e.getMessage());
				} catch (ClientProtocolException e) {
					location.setDescribe(FounderLocation.TypeNetWorkException);
					location.setDescribeContents("CPNetWorkException");
					Log.e("GsmController", "ClientProtocolException" + e.getMessage());
				} catch (IOException e) {
					location.setDescribe(FounderLocation.TypeServerError);
					location.setDescribeContents("IOServerError：返回信息格式不对");
					Log.e("GsmController", "IOException" + e.getMessage());
				} catch (FounderLocationException e) {
					location.setDescribe(FounderLocation.TypeServerError);
					location.setDescribeContents("FLServerError");
					Log.e("GsmController", "FounderLocationException" + e.getMessage());
				}finally {
					// The message goes out on every pass, success or failure. An unchecked
					// exception not caught above is still preceded by this send, and then it ends
					// the loop.
					msg.what = Constants.LOCATION_FROM_GSM;
					msg.obj = location;
					handler.sendMessage(msg);
				}
				long end = System.currentTimeMillis();
				long cost = end - start;
				// Each pass is padded to the scan span, e.g. span 5000 ms and a 1200 ms pass sleep
				// 3800 ms. A pass longer than the span starts the next one at once, and an
				// interrupt only cuts the sleep short.
				if (getOption().getScanSpan() > cost) {// 如果设置 的扫描间隔大于任务耗时，则等待其余的时间
					try {
						Thread.sleep(getOption().getScanSpan() - cost);
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}

	/**
	 * Fills fl in place: "y" goes to latitude and "x" to longitude. On a missing key, the fields
	 * already set stay and FounderLocationException is thrown, which run reports as 12.
	 */
	public FounderLocation parseLocation(FounderLocation fl, String result) {
		try {
			JSONObject json = new JSONObject(result);
			fl.setLatitude(json.getDouble("y"));
			fl.setLongitude(json.getDouble("x"));
			// The time string is read with the pattern yyyy-MM-dd HH:mm:ss, and a
			// NumberFormatException raised while filling the fields also becomes
			// FounderLocationException.
			fl.setLocTime(TimeUtil.date2TimeStamp(json.getString("time"), "yyyy-MM-dd HH:mm:ss"));
			fl.setRadius(json.getDouble("precesion"));
			fl.setAddress(json.getString("address"));
			// dir and speed are cast to short, which keeps the low 16 bits, e.g. 70000 becomes
			// 4464.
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
		return clientOption;
	}

	public void setOption(FounderLocationClientOption mOption) {
		this.clientOption = mOption;
	}
}
