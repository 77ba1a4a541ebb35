/*
 * Reads the serving and nearby cell towers from the platform's TelephonyManager as BaseStation
 * lists, and repeatedly turns them into a location by posting them to a server. One shared
 * instance holds the managers, the option and the gsmEnable flag. startGSMLocation stores a
 * Handler, sets the flag and hands locationTask to ServiceExecutor. Each round of that task calls
 * the static getCellInfo, formats the list with ParamsUtil, posts it, passes the returned JSON
 * data to parseLocation and sends the result to the handler as a LOCATION_FROM_GSM message.
 * stopTask clears the flag so the loop ends after its current round, and getBSList is a separate
 * instance-based way to build a list that the task does not call.
 */
package com.galvovex.location.locator;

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
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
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

public class CellLocator {
	private TelephonyManager telephonyManager;
	private ConnectivityManager connectivityManager;
	private FounderLocationClientOption option;
	private Context context;// lbs的上下文
	private boolean gsmEnable;// gsm定位线程是否开启
	private static CellLocator instance = null;
	/**
	 * Receives one message per round of locationTask; it stays null until startGSMLocation sets
	 * it, which happens before the task is submitted.
	 */
	private Handler handler;

	/**
	 * Both managers are looked up once here, while the static getCellInfo looks up its own
	 * TelephonyManager from the context it is given.
	 */
	private CellLocator(Context context, FounderLocationClientOption option) {
		this.context = context;
		setOption(option);
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

	}

	/**
	 * 单例模式获取CellLocator对象
	 * @param context
	 * @param opt
	 * @return
	 */
	public static CellLocator getInstance(Context context,
			FounderLocationClientOption opt) {
		// The lock is taken only while no instance exists yet. Once one is built, the context and
		// option passed to later calls are ignored, and only setOption changes the option.
		if (instance == null) {
			synchronized (CellLocator.class) {
				if (instance == null) {
					instance = new CellLocator(context, opt);
				}
			}
		}
		return instance;
	}

	/**
	 * 判断GPRS是否开启
	 */
	@SuppressWarnings("rawtypes")
	public boolean isGsmOpened() {
		// The mobile-data state is read through reflection, by finding a no-argument method named
		// getMobileDataEnabled on the ConnectivityManager. Any failure, such as that method being
		// absent or throwing, yields false.
		Class<ConnectivityManager> cmClass = (Class<ConnectivityManager>) connectivityManager
				.getClass();
		Class[] argClasses = null;
		Object[] argObject = null;
		Boolean isOpen = false;
		try {
			Method method = cmClass.getMethod("getMobileDataEnabled",
					argClasses);
			isOpen = (Boolean) method.invoke(connectivityManager, argObject);
		} catch (Exception e) {
			isOpen = false;
		}
		return isOpen;
	}

	/**
	 * This only clears the flag. A round that is already running still sends its message and may
	 * sleep out the scan span before the loop checks the flag again.
	 */
	public void stopTask() {
		this.gsmEnable = false;
	}

	/**
	 * 开启GSM定位
	 * @param handler
	 */
	public void startGSMLocation(Handler handler) {
		// The handler is stored before the flag is set and the task is submitted, because every
		// round sends to it. Calling this again while a round is running submits the same Runnable
		// again, and both loops share the flag and the location object.
		this.handler = handler;
		this.gsmEnable = true;
		ServiceExecutor.getInstance().execute(locationTask);
	}

	/**
	 * 该方法根据基站获取手机的基站信息
	 * 
	 * @return 返回基站信息 BaseStation 列表
	 */
	public static ArrayList<BaseStation> getCellInfo(Context context) {
		ArrayList<BaseStation> cellList = new ArrayList<BaseStation>();
		try {
			/** Android手机获取基站信息的类 */
			BaseStation currentCellInfo = new BaseStation();
			/** Android获取基站信息 TelephonyManager，实现该类的对象以调用系统资源 */
			TelephonyManager mTelephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (mTelephonyManager == null) {
				return cellList;
			}
			// The operator string is the MCC followed by the MNC, so "31026" gives an mcc of 310
			// and an mnc of 26 below.
			String operator = mTelephonyManager.getNetworkOperator();

			System.out.println(operator.length() + "");
			Log.i("Location", "获取的基站信息是" + operator);
			int mcc, mnc;

			// This returns null, while several other exits return an empty list. locationTask
			// treats null as no stations and skips the request, but it posts an empty list to the
			// server.
			if (operator == null || operator.length() < 3) {
				Log.i("Location", "获取基站信息有问题,可能是手机没插sim卡");
				return null;// 返回的基站信息为空
			}
			mcc = Integer.parseInt(operator.substring(0, 3));
			mnc = Integer.parseInt(operator.substring(3));

			CellLocation cellLocation = mTelephonyManager.getCellLocation();
			int lac = 0;
			int cellId = 0;
			if (cellLocation == null) {
				Log.i("Location", "手机没插sim卡吧");
				return cellList;
			} else {

				// The phone type decides the cast: for GSM the lac and cid come from
				// GsmCellLocation, and for CDMA the network id stands in as lac and the base
				// station id as cid.
				if (mTelephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
					Log.i("Location", "当前是gsm基站");
					GsmCellLocation location = (GsmCellLocation) cellLocation;
					lac = location.getLac();
					cellId = location.getCid();
					Log.i("Location", " MCC移动国家代码 = " + mcc
							+ "\t MNC移动网络号码 = " + mnc + "\t LAC位置区域码 = " + lac
							+ "\t CID基站编号 = " + cellId);

				} else if (mTelephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
					Log.i("Location", "现在是cdma基站");
					CdmaCellLocation cdmaLocation = (CdmaCellLocation) mTelephonyManager
							.getCellLocation(); // 获取cdma基站信息
					lac = cdmaLocation.getNetworkId();
					cellId = cdmaLocation.getBaseStationId();
				} else {
					Log.i("Location", "现在不知道是什么基站");
					return cellList;
				}
				// The serving cell is always added first, with a fixed strength of 100. Its cid is
				// divided by 256 using integer division, so 25600 becomes 100 and 300 becomes 1.
				currentCellInfo.setMnc(mnc);
				currentCellInfo.setLac(lac);
				currentCellInfo.setCid(cellId / 256);
				currentCellInfo.setBsss(100);
				cellList.add(currentCellInfo);

				// 判断安卓本身的SDK版本
				if (Build.VERSION.SDK_INT < 17) {
					// 获取周围的基站信息
					List<NeighboringCellInfo> infos = mTelephonyManager
							.getNeighboringCellInfo();
					// Below API 17 the neighbour list is the only source. A null or empty list
					// returns null, and the serving cell already added is discarded with it.
					if (infos == null) {
						// 这个手机不支持基站定位
						Log.i("Location", "手机不支持基站定位");
						return null;
					}
					if (infos.size() == 0) {
						return null;
					}
					StringBuffer sb = new StringBuffer("附近基站总数 : "
							+ infos.size() + "\n");
					for (NeighboringCellInfo info : infos) { // 遍历周边基站
						currentCellInfo = new BaseStation();
						sb.append(" LAC : " + info.getLac());
						currentCellInfo.setLac(info.getLac());
						currentCellInfo.setMnc(mnc);

						// The raw rssi is stored, and only the log shows -113 + 2 * rssi; for
						// example, an rssi of 20 logs -73.
						currentCellInfo.setBsss(info.getRssi());
						sb.append(" CID : " + info.getCid());
						currentCellInfo.setCid(info.getCid() / 256);
						sb.append(" BSSS : " + (-113 + 2 * info.getRssi())
								+ "\n");
						cellList.add(currentCellInfo);
					}
					Log.i("Location", "基站信息是" + sb);
					return cellList;
				} else {
					// SDK 不低于17时，用新API直接获取所有基站信息
					List<CellInfo> infos = mTelephonyManager.getAllCellInfo();
					// From API 17 getAllCellInfo is used. When it returns null, the neighbour list
					// below is tried instead.
					if (infos != null) {
						// An empty result returns the list holding only the serving cell.
						if (infos.size() == 0) {
							return cellList;
						}
						// Each recognised cell is appended after the serving cell with strength 0,
						// and a cell whose identity is null is skipped.
						for (CellInfo cellInfo : infos) {
							Log.i("Location", "附近基站信息是" + cellInfo.toString());
							// 遍历获取每个基站，判断CELL的类型
							if (cellInfo instanceof CellInfoGsm) {
								Log.i("Location", "现在是gsm基站");
								// 类型为GSM
								CellIdentityGsm cellIdentityGsm = ((CellInfoGsm) cellInfo)
										.getCellIdentity();
								if (cellIdentityGsm == null) {
									continue;
								}
								// 从这个GSM基站的身份信息里面提取出基站信息
								BaseStation tempBS = new BaseStation();
								tempBS.setBsss(0);
								tempBS.setCid(cellIdentityGsm.getCid() / 256);
								tempBS.setLac(cellIdentityGsm.getLac());
								tempBS.setMnc(cellIdentityGsm.getMnc());
								cellList.add(tempBS);
							} else if (cellInfo instanceof CellInfoCdma) {
								Log.i("Location", "现在是cdma基站");
								// 类型为CDMA
								CellIdentityCdma cellIdentityCdma = ((CellInfoCdma) cellInfo)
										.getCellIdentity();
								if (cellIdentityCdma == null) {
									continue;
								}
								// 从这个CDMA基站的身份信息里面提取出基站信息
								BaseStation tempBS = new BaseStation();
								tempBS.setBsss(0);
								tempBS.setCid(cellIdentityCdma
										.getBasestationId() / 256);
								// CDMA and LTE entries reuse the serving cell's lac. For CDMA, the
								// system id is stored as the mnc.
								tempBS.setLac(lac);
								tempBS.setMnc(cellIdentityCdma.getSystemId());
								cellList.add(tempBS);
							} else if (cellInfo instanceof CellInfoLte) {
								Log.i("Location", "现在是lte基站");
								// 类型为LTE
								CellIdentityLte cellIdentityLte = ((CellInfoLte) cellInfo)
										.getCellIdentity();
								if (cellIdentityLte == null) {
									continue;
								}
								// 从这个LTE基站的身份信息里面提取出基站信息
								BaseStation tempBS = new BaseStation();
								tempBS.setBsss(0);
								tempBS.setCid(cellIdentityLte.getCi() / 256);
								tempBS.setLac(lac);
								tempBS.setMnc(cellIdentityLte.getMnc());
								cellList.add(tempBS);
							} else if (cellInfo instanceof CellInfoWcdma
									&& Build.VERSION.SDK_INT >= 18) {
								Log.i("Location", "现在是wcdma基站");
								// 类型为WCDMA
								CellIdentityWcdma cellIdentityWcdma = ((CellInfoWcdma) cellInfo)
										.getCellIdentity();
								if (cellIdentityWcdma == null) {
									continue;
								}
								// 从这个WCDMA基站的身份信息里面提取出基站信息
								BaseStation tempBS = new BaseStation();
								tempBS.setBsss(0);
								tempBS.setCid(cellIdentityWcdma.getCid() / 256);
								tempBS.setLac(cellIdentityWcdma.getLac());
								tempBS.setMnc(cellIdentityWcdma.getMnc());
								cellList.add(tempBS);
							} else {
								Log.i("Location", "不知道现在是啥基站");
							}
						}
						return cellList;
					} else {
						// Unlike the path below API 17, an empty or null neighbour list here
						// returns the list that still holds the serving cell.
						Log.i("Location", "通过高版本SDK无法拿到基站信息，准备用低版本的方法");
						List<NeighboringCellInfo> neighbours = mTelephonyManager
								.getNeighboringCellInfo();
						if (neighbours == null || neighbours.size() == 0) {
							Log.i("Location", "该手机确实不支持基站定位，已经无能为力了");
							return cellList;
						}
						StringBuffer sb = new StringBuffer("附近基站总数 : "
								+ neighbours.size() + "\n");
						for (NeighboringCellInfo info : neighbours) { // 遍历周边基站
							currentCellInfo = new BaseStation();
							sb.append(" LAC : " + info.getLac());
							currentCellInfo.setLac(info.getLac());
							currentCellInfo.setMnc(mnc);

							currentCellInfo.setBsss(info.getRssi());
							sb.append(" CID : " + info.getCid());
							currentCellInfo.setCid(info.getCid() / 256);
							sb.append(" BSSS : " + (-113 + 2 * info.getRssi())
									+ "\n");
							cellList.add(currentCellInfo);
						}
						Log.i("Location", "基站信息是" + sb);
						return cellList;
					}
				}
			}

		} catch (Exception e) {
			// Any exception, such as a non-numeric operator string reaching parseInt, turns the
			// whole result into null.
			return null;
		}
	}

	/**
	 * This reads the instance's TelephonyManager. It returns an empty list when neither the phone
	 * type is GSM nor the network type is LTE, and null when no GsmCellLocation is available.
	 * Without a neighbouring-cell list only the serving cell is listed.
	 */
	public ArrayList<BaseStation> getBSList() {
		ArrayList<BaseStation> cellList = new ArrayList<BaseStation>();
		int type = telephonyManager.getNetworkType();
		int phoneType = telephonyManager.getPhoneType();
		int lac;
		BaseStation currentCell = new BaseStation();
		// An LTE network type enters this branch even when the phone type is not GSM.
		if (phoneType == TelephonyManager.PHONE_TYPE_GSM
				|| type == TelephonyManager.NETWORK_TYPE_LTE) {
			// A CDMA phone on LTE gives a CdmaCellLocation: no GSM cell, as with none at all.
			GsmCellLocation gsm = telephonyManager.getCellLocation() instanceof GsmCellLocation ? (GsmCellLocation) telephonyManager
					.getCellLocation() : null;
			if (gsm == null)
				return null;
			lac = gsm.getLac();
			int mnc = 0;
			// An operator string shorter than three characters leaves the mnc at 0 for the serving
			// cell and for the neighbours below API 18.
			if (telephonyManager != null
					&& telephonyManager.getNetworkOperator() != null
					&& telephonyManager.getNetworkOperator().length() >= 3)
				mnc = Integer.parseInt(telephonyManager.getNetworkOperator()
						.substring(3));
			currentCell.setCid(gsm.getCid() / 256);
			currentCell.setMnc(mnc);
			currentCell.setLac(lac);
			currentCell.setBsss(100);
			cellList.add(currentCell);
			// Here the switch to getAllCellInfo happens at API 18 rather than 17. Below API 18,
			// each neighbour reuses the serving cell's lac and mnc.
			if (android.os.Build.VERSION.SDK_INT < 18) {
				List<NeighboringCellInfo> list = telephonyManager
						.getNeighboringCellInfo();
				int size = list == null ? 0 : list.size();
				for (int i = 0; i < size; i++) {
					BaseStation info = new BaseStation();
					info.setCid(list.get(i).getCid() / 256);
					info.setMnc(mnc);
					info.setLac(lac);
					info.setBsss(list.get(i).getRssi());
					cellList.add(info);
				}

			} else {
				List<CellInfo> infos = telephonyManager.getAllCellInfo();
				if (infos != null) {
					for (CellInfo i : infos) {
						BaseStation info = new BaseStation();
						// 判断CELL的类型
						if (i instanceof CellInfoGsm) {
							// 类型为GSM
							CellInfoGsm cig = (CellInfoGsm) i;
							CellIdentityGsm cellIdentityGsm = cig
									.getCellIdentity();
							if (cellIdentityGsm == null) {
								continue;
							}
							// 从这个GSM基站的身份信息里面提取出基站信息
							info.setLac(cellIdentityGsm.getLac());
							info.setMnc(cellIdentityGsm.getMnc());
							// GSM and LTE entries take their strength from getDbm, while CDMA and
							// WCDMA entries store 0.
							info.setBsss(cig.getCellSignalStrength().getDbm());
							info.setCid(cellIdentityGsm.getCid() / 256);
							if (info.getMnc() == 0)
								cellList.add(info);
						} else if (i instanceof CellInfoCdma) {
							// 类型为CDMA
							CellInfoCdma cic = (CellInfoCdma) i;
							CellIdentityCdma cellIdentityCdma = cic
									.getCellIdentity();
							if (cellIdentityCdma == null) {
								continue;
							}
							// 从这个CDMA基站的身份信息里面提取出基站信息
							info.setLac(lac);
							info.setMnc(mnc);
							info.setBsss(0);
							// The CDMA base station id is stored without dividing by 256, unlike
							// every cid in getCellInfo.
							info.setCid(cellIdentityCdma.getBasestationId());
							cellList.add(info);
						} else if (i instanceof CellInfoLte) {
							// 类型为LTE
							CellInfoLte cil = (CellInfoLte) i;
							CellIdentityLte cellIdentityLte = cil
									.getCellIdentity();
							if (cellIdentityLte == null) {
								continue;
							}
							// 从这个LTE基站的身份信息里面提取出基站信息
							info.setLac(lac);
							info.setMnc(cellIdentityLte.getMnc());
							info.setCid(cellIdentityLte.getCi() / 256);
							info.setBsss(cil.getCellSignalStrength().getDbm());
							if (info.getMnc() == 0)
								cellList.add(info);
						} else if (i instanceof CellInfoWcdma) {
							// 类型为WCDMA
							CellInfoWcdma ciw = (CellInfoWcdma) i;
							Log.i("Location", "现在是wcdma基站");
							CellIdentityWcdma cellIdentityWcdma = ciw
									.getCellIdentity();
							// 从这个WCDMA基站的身份信息里面提取出基站信息
							info.setLac(cellIdentityWcdma.getLac());
							info.setMnc(cellIdentityWcdma.getMnc());
							// The WCDMA cid is also stored without dividing by 256.
							info.setCid(cellIdentityWcdma.getCid());
							info.setBsss(0);
							cellList.add(info);
						} else {
							Log.i("Location", "不知道现在是啥基站");
						}
					}
					return cellList;
				} else
					return cellList;
			}
		} else
			return cellList;
		return cellList;
	}

	public boolean isGsmEnable() {
		return gsmEnable;
	}

	/**
	 * Setting true does not start anything, because only startGSMLocation submits the task.
	 */
	public void setGsmEnable(boolean isGsmEnable) {
		this.gsmEnable = isGsmEnable;
	}

	/**
	 * GSM定位任务
	 */
	Runnable locationTask = new Runnable() {
		// This object is shared across rounds, so fields stay until they are overwritten. For
		// example, coordinates from a successful round remain after a later round reports a server
		// error.
		FounderLocation location = new FounderLocation();
		List<BaseStation> baseStations = new ArrayList<BaseStation>();

		@Override
		public void run() {
			while (gsmEnable) {
				// The start time is used at the end of the round to sleep only for the part of the
				// scan span not already spent.
				long start = System.currentTimeMillis();
				Message msg = new Message();
				baseStations = getCellInfo(context);
				try {
					// The cell list is read before the network check, so even when the network is
					// down, the first station's identity is still copied into the message.
					if (!NetUtil.isNetAvaliable(context)) {
						location.setDescribe(FounderLocation.TypeNetWorkException);
					} else if (baseStations != null) {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						String bsParams = ParamsUtil
								.formatterBSParams(baseStations, getOption().isShare(),getOption().isRectify(),DeviceUtil.getDeviceId(context));
						BasicNameValuePair valuesPair = new BasicNameValuePair(
								Constants.KEY_PARAM, bsParams);
						params.add(valuesPair);
						// That string is posted as a single form field under KEY_PARAM, encoded as
						// UTF-8.
						String result = HttpClientManager.postData(
								LBSServer.getLocationURL(), "UTF-8", params);
						if (result != null) {
							JSONObject jo = new JSONObject(result);
							// A result of 0 means the data object holds a location, and a result
							// of 1 is reported as no data. Any other code gives TypeNone while
							// keeping the previous description text.
							if (jo.getInt("result") == 0) {
								result = jo.getJSONObject("data").toString();
								location = parseLocation(location, result);
								location.setDescribe(FounderLocation.TypeBSLocation);
							} else if (jo.getInt("result") == 1) {
								location.setDescribe(FounderLocation.TypeNone);
								location.setDescribeContents("数据库无数据");
							} else {
								location.setDescribe(FounderLocation.TypeNone);
							}
						} else {
							location.setDescribe(FounderLocation.TypeNone);
							location.setDescribeContents("服务器返回为空");
						}
					} else {
						location.setDescribe(FounderLocation.TypeNone);
						location.setDescribeContents("基站列表为空");
					}
				} catch (NumberFormatException e) {
					location.setDescribe(FounderLocation.TypeNone);
					location.setDescribeContents("NFETypeNone");
					Log.e("GsmController", "NumberFormatException：" + e.getMessage());
				} catch (JSONException e) {
					location.setDescribe(FounderLocation.TypeNone);
					location.setDescribeContents("JSONTypeNone");
					Log.e("GsmController", "JSONException" + e.getMessage());
				} catch (ClientProtocolException e) {
					location.setDescribe(FounderLocation.TypeNetWorkException);
					location.setDescribeContents("CPNetWorkException");
					Log.e("GsmController", "ClientProtocolException" + e.getMessage());
				} catch (IOException e) {
					// This branch sets only the type, so the description text from an earlier
					// round is left in place.
					location.setDescribe(FounderLocation.TypeServerError);
				} catch (FounderLocationException e) {
					location.setDescribe(FounderLocation.TypeServerError);
					location.setDescribeContents("FLServerError");
					Log.e("GsmController", "FounderLocationException" + e.getMessage());
				}finally {
					// The finally block makes sure every round sends exactly one message, whatever
					// happened. A fresh Message is built each round because a sent Message is
					// owned by the queue. Any other runtime exception still sends the message here
					// and then ends the loop.
					msg.what = Constants.LOCATION_FROM_GSM;
					// The first station is the serving cell whenever getCellInfo added one, so the
					// message carries that cell's mnc, cid and lac.
					if(baseStations != null && !baseStations.isEmpty()){
						BaseStation firstBS =  baseStations.get(0);
						location.setMnc(firstBS.getMnc());
						location.setCid(firstBS.getCid());
						location.setLac(firstBS.getLac());
					}
					msg.obj = location;
					handler.sendMessage(msg);
				}
				long end = System.currentTimeMillis();
				long cost = end - start;
				// With a scan span of 5000 ms and a round that took 1200 ms, the loop sleeps 3800
				// ms. A round that took longer than the span starts the next one at once.
				if (getOption().getScanSpan() > cost) {
					try {
						Thread.sleep(getOption().getScanSpan() - cost);
					} catch (InterruptedException e) {
					}
				}
			}
		}
	};

	/**
	 * 解析服务器返回的定位信息，写入fl后返回fl
	 * @param fl  存放定位信息的对象
	 * @param result 服务器返回的location 信息
	 * @return 写入定位信息后的fl
	 */
	public FounderLocation parseLocation(FounderLocation fl, String result) {
		try {
			JSONObject json = new JSONObject(result);
			// The server's y value goes to latitude and x to longitude. The keys, including
			// "precesion", must match the server's JSON exactly, and a missing key throws.
			fl.setLatitude(json.getDouble("y"));
			fl.setLongitude(json.getDouble("x"));
			// The server time text is converted with the pattern yyyy-MM-dd HH:mm:ss into a
			// timestamp.
			fl.setLocTime(TimeUtil.date2TimeStamp(json.getString("time"),
					"yyyy-MM-dd HH:mm:ss"));
			fl.setRadius(json.getDouble("precesion"));
			fl.setAddress(json.getString("address"));
			// Direction and speed are narrowed to short, so a value of 40000 would become -25536.
			fl.setDir((short) json.getInt("dir"));
			fl.setSpeed((short) json.getInt("speed"));
		} catch (NumberFormatException e) {
			// Both parse failures become FounderLocationException, which run maps to a
			// server-error result. fl may already hold some new fields when that happens.
			throw new FounderLocationException();
		} catch (JSONException e) {
			throw new FounderLocationException();
		}

		return fl;
	}

	/**
	 * The option is read again every round, so a setOption call affects the next round's request
	 * and its sleep time.
	 */
	public FounderLocationClientOption getOption() {
		return option;
	}

	public void setOption(FounderLocationClientOption mOption) {
		this.option = mOption;
	}

}
