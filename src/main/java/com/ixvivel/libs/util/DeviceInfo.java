/*
 * Collects Android device details such as model, OS and SDK versions, SIM state, phone number,
 * IMEI, network type, carrier, Wi-Fi state, MAC addresses and the sensor list. The constructor
 * reads the fixed values into public fields once and keeps handles to the telephony, Wi-Fi and
 * sensor services; the getters read from those handles. getPhoneInfo and getPhoneInfoJson join the
 * fields and getters into one labelled text block or one hand-built JSON object.
 */
package com.ixvivel.libs.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

public class DeviceInfo {

	public String model;
	public String phoneNumber;
	public String imei;
	public String sdkVersion;
	public String osVersion;
	public boolean hasSimCard;
	
	private Context context;
	private WifiManager wifiManager;
	private WifiInfo wifiInfo;
	private SensorManager sensorManager;
	private TelephonyManager telephonyManager;
	private static DeviceInfo instance=null;

	/**
	 * Lazily creates the shared instance on the first call; later calls return it and ignore the
	 * context they pass.
	 */
	public static DeviceInfo getInstance(Context context){
		if(instance==null){
			instance=new DeviceInfo(context);
		}
		return instance;
	}

	public DeviceInfo(Context context) {
		this.context = context;
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// The connection info is read once here, so getFormattedIp, getWifiName and getWifiInfo
		// report the connection as it was at construction, while getMac and getWifiStatus query
		// the service again on each call.
		wifiInfo = wifiManager.getConnectionInfo();
		sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);

		hasSimCard=telephonyManager.hasIccCard();
		// The phone number is read only when a card is present; otherwise phoneNumber stays null
		// and appears as null in both reports.
		if(hasSimCard){
			phoneNumber=telephonyManager.getLine1Number();
		}
		model=Build.MODEL;
		sdkVersion=String.valueOf(Build.VERSION.SDK_INT);
		osVersion=Build.VERSION.RELEASE;
		try {
			 imei=telephonyManager.getDeviceId();
		} catch (Exception e) {
			imei="未提供权限，无法获取IMEI";
		}
	}

	public String getFormattedIp() {
		// The int address is stored low byte first, so for example 0x0100A8C0 is formatted as
		// 192.168.0.1.
		return Formatter.formatIpAddress(wifiInfo.getIpAddress());
	}

	/**
	 * 获取网络运营商
	 */
	public String getCarrierName() {
		// The default is returned only when the lookup throws; otherwise whatever the service
		// reports is returned, which may be empty.
		String carrierName = "unknow";
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			carrierName = tm.getNetworkOperatorName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return carrierName;
	}

	public String getNetWorkType(){
		int netWorkType=telephonyManager.getNetworkType();
		switch (netWorkType) {
			/** Network type is unknown */
			case 0x00000000:
				return "NETWORK_TYPE_UNKNOWN";
			/**
			 * Current network is GPRS
			 */
			case 0x00000001:
				return "NETWORK_TYPE_GPRS";
			/**
			 * Current network is EDGE
			 */
			case 0x00000002:
				return "NETWORK_TYPE_EDGE";
			/**
			 * Current network is UMTS
			 */
			case 0x00000003:
				return "NETWORK_TYPE_UMTS";
			/**
			 * Current network is CDMA: Either IS95A or IS95B
			 */
			case 0x00000004:
				return "NETWORK_TYPE_CDMA";
			/**
			 * Current network is EVDO revision 0
			 */
			case 0x00000005:
				return "NETWORK_TYPE_EVDO_0";
			/**
			 * Current network is EVDO revision A
			 */
			case 0x00000006:
				return "NETWORK_TYPE_EVDO_A";
			/**
			 * Current network is 1xRTT
			 */
			case 0x00000007:
				return "NETWORK_TYPE_1xRTT";
			/**
			 * Current network is HSDPA
			 */
			case 0x00000008:
				return "NETWORK_TYPE_HSDPA";
			/**
			 * Current network is HSUPA
			 */
			case 0x00000009:
				return "NETWORK_TYPE_HSUPA";
			/**
			 * Current network is HSPA
			 */
			case 0x0000000a:
				return "NETWORK_TYPE_HSPA";
			/**
			 * Current network is iDen
			 */
			case 0x0000000b:
				return "NETWORK_TYPE_IDEN";
			/**
			 * Current network is EVDO revision B
			 */
			case 0x0000000c:
				return "NETWORK_TYPE_EVDO_B";
			/**
			 * Current network is LTE
			 */
			case 0x0000000d:
				return "NETWORK_TYPE_LTE";
			/**
			 * Current network is eHRPD
			 */
			case 0x0000000e:
				return "NETWORK_TYPE_EHRPD";
			/**
			 * Current network is HSPA+
			 */
			case 0x0000000f:
				return "NETWORK_TYPE_HSPAP";
			/**
			 * Current network is GSM
			 */
			case 0x00000010:
				return "NETWORK_TYPE_GSM";
			case 17:
				return "NETWORK_TYPE_TD_SCDMA";
			/**
			 * Current network is IWLAN
			 */
			case 0x00000012:
				return "NETWORK_TYPE_IWLAN";
			// Codes above 18 fall through to the lowercase default, which differs from the
			// explicit code 0 result.
			default:
				break;
		}
		return "unknow";
	}

	/**
	 * 获取当前的手机MAC地址
	 */
	public String getMac() {
		String macSerial = null;
		try {
			WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info      = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
			if (null != info) {
				macSerial = info.getMacAddress();
				// Colons become dashes, e.g. 02:00:00:00:00:00 gives 02-00-00-00-00-00; the method
				// returns null when the manager or info is missing or a step throws.
				macSerial = macSerial.replaceAll(":", "-");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return macSerial;
	}

	public String getPhoneInfo() {
		String info=
		"型号："+model+"\n"+
		"SDK版本："+sdkVersion+"\n"+
		"系统版本："+osVersion+"\n"+
		"hasIccCard："+hasSimCard+"\n"+
		"IMEI："+imei+"\n"+
			"手机号码："+phoneNumber+"\n"+
		"Mac Address："+getMac()+"\n"+
		"网络类型："+getNetWorkType()+"\n"+
		"运营商："+getCarrierName()+"\n"+
		"IP："+getFormattedIp()+"\n"+
		"WiFi状态："+getWifiStatus()+"\n"+
		"Wifi SSID："+getWifiName()+"\n"+
		"手机所拥有的传感器：\n" + getSensorList();
		return info;
	}

	/**
	 * Every value, including the boolean hasSimCard, is written as a JSON string, and each
	 * fragment ends with a comma so the next key can follow; only the sensors array comes last
	 * without one.
	 */
	public String getPhoneInfoJson(){
		String m="\""+model+"\",";
		String sv="\""+sdkVersion+"\",";
		String osv="\""+osVersion+"\",";
		String hasSim="\""+hasSimCard+"\",";
		String id="\""+imei+"\",";
		String phone="\""+phoneNumber+"\",";
		String macAddr="\""+getMac()+"\",";
		String netWorkType="\""+getNetWorkType()+"\",";
		String cname="\""+getCarrierName()+"\",";
		String ipaddr="\""+getFormattedIp()+"\",";
		String wifiStatus="\""+getWifiStatus()+"\",";
		// getSSID returns a UTF-8 name inside double quotes, any other name or "<unknown ssid>"
		// without them, so the quotes are taken off and put back.
		String wifiSSID="\""+getWifiName().replaceAll("^\"|\"$", "")+"\",";

		return "{\"model\":" + m +
				"\"sdkVersion\":" + sv +
				"\"osVersion\":" + osv +
				"\"hasIccCard\":" + hasSim +
				"\"imei\":" + id +
				"\"phoneNum\":" + phone +
				"\"macAddress\":" + macAddr +
				"\"networkType\":" + netWorkType +
				"\"carrier\":" + cname +
				"\"ipAddress\":" + ipaddr +
				"\"wifiStatus\":" + wifiStatus +
				"\"wifiSsid\":" + wifiSSID +
				"\"sensors\":" + getSensorListJson() +
				"}";
	}

	public String getSensorListJson(){
		StringBuffer jsb=new StringBuffer();
		jsb.append("[");
		// The sensor list is fetched anew on every iteration for both the size check and the
		// element.
		for(int i=0;i<sensorManager.getSensorList(Sensor.TYPE_ALL).size();i++){
			jsb.append("\""+sensorManager.getSensorList(Sensor.TYPE_ALL).get(i).getName() + "\",");
		}
		//删除最后一个逗号
		if (jsb.length() > 1) {
			jsb.deleteCharAt(jsb.length()-1);
		}
		jsb.append("]");
		return jsb.toString();
	}

	public String getSensorList() {
		StringBuffer sb=new StringBuffer();
		// Each name is followed by a newline, so no sensors yields an empty string.
		for(int i=0;i<sensorManager.getSensorList(Sensor.TYPE_ALL).size();i++){
			sb.append(sensorManager.getSensorList(Sensor.TYPE_ALL).get(i).getName() + "\n");
		}
		return sb.toString();
	}

	public String getWifiInfo() {
		return wifiInfo.toString();
	}

	public String getWifiName() {
		return wifiInfo.getSSID();
	}

	public String getWifiStatus() {
		// This fallback is returned only for a state code none of the cases match, separate from
		// WIFI_STATE_UNKNOWN.
		String str_status = "UNKNOW";
		int wifi_status = wifiManager.getWifiState();
		switch (wifi_status) {
			case WifiManager.WIFI_STATE_DISABLED:
				str_status = "WIFI_STATE_DISABLED";
				break;
			case WifiManager.WIFI_STATE_DISABLING:
				str_status = "WIFI_STATE_DISABLING";
				break;
			case WifiManager.WIFI_STATE_ENABLED:
				str_status = "WIFI_STATE_ENABLED";
				break;
			case WifiManager.WIFI_STATE_ENABLING:
				str_status = "WIFI_STATE_ENABLING";
				break;
			case WifiManager.WIFI_STATE_UNKNOWN:
				str_status = "WIFI_STATE_UNKNOWN";
				break;
		}
		return str_status;
	}

	public boolean getWifiEnable() {
		return wifiManager.isWifiEnabled();
	}

	/**
	 * 获取蓝牙MAC地址。
	 */
	public String getBlueToothMac(){
		String bltMac="";
		try {
			// On a device without Bluetooth the default adapter is null, and the resulting
			// exception is turned into the fallback message below.
			BluetoothAdapter bltAdapter=BluetoothAdapter.getDefaultAdapter();
			bltMac=bltAdapter.getAddress();
		}catch(Exception e){
			bltMac="无法获取";
		}
		return bltMac;
	}

	public boolean simValid() {
		boolean result = false;
		try {
			TelephonyManager mTelephonyMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Unlike hasSimCard, which only checks that a card is present, this is true only when
			// the SIM is in the ready state; any other state or a thrown exception gives false.
			if (TelephonyManager.SIM_STATE_READY == mTelephonyMgr.getSimState()) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
