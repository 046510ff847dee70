package com.gardario.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide cache of device and app details. It is filled on the first getEnvInfo call and
 * never refreshed.
 */
public class EnvInfo {
	
	private static EnvInfo info = null;
	
	/**
	 * deviceInfo and appInfo are static and shared by every caller. getAppInfo writes into the
	 * shared appInfo.
	 */
	private static JSONObject deviceInfo = new JSONObject();
	
	private static JSONObject appInfo = new JSONObject();
	
	private String appKey  = null;
	
	private String imei = null;
	
	private String imsi = null;
	
	private String mac = null;
	
	private String pkgName = null;
	
	private int versionCode;
	
	private String versionName;
	
	private String phoneType;
	
	private String lang;

	private EnvInfo(){
	}
	
	/**
	 * Only the first call reads the Context. Later calls return the cached instance whatever
	 * Context they pass.
	 */
	public static EnvInfo getEnvInfo(Context context){
		if(info == null){
			info = new EnvInfo();			
			// Each lookup has its own try, so one failure leaves the others filled. Failed fields
			// stay null, or 0 for versionCode.
			try {
				PackageInfo pkgInfo = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0);
				info.setVersionCode(pkgInfo.versionCode);
				info.setVersionName(pkgInfo.versionName);
				info.setPkgName(pkgInfo.packageName);
			} catch (Exception e) {
				e.printStackTrace();
			}
	 
			try {
				ApplicationInfo ai = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				Bundle bundle = ai.metaData;
				info.setAppKey(bundle.getString("xinmei_app_key"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// These reads share one try: if getDeviceId throws, IMSI and MAC are not read either
			// and get the placeholders below.
			try{
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				info.setImei(tm.getDeviceId());
				info.setImsi(tm.getSubscriberId());
				WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifi.getConnectionInfo();
				info.setMac(wifiInfo.getMacAddress());
			} catch(Exception e){
				e.printStackTrace();
			}
			
			// Placeholders replace missing ids, so getUserId never contains "null".
			if(info.getImei() == null){
				info.setImei("imei");
			}
			if(info.getMac() == null){
				info.setMac("mac");
			}
			if(info.getImsi() == null){
				info.setImsi("imsi");
			}
			info.setLang(Locale.getDefault().getLanguage());
			info.setPhoneType(android.os.Build.MODEL);
			// Must run after the placeholders are set, because userId is built from them.
			initDeviceInfo(context, deviceInfo);
			try {
				deviceInfo.put("userId", info.getUserId());
				deviceInfo.put("lang", info.getLang());
				deviceInfo.put("country", Locale.getDefault().getCountry());
			}catch (JSONException e){
				
			}
			initAppInfo(context, appInfo);
		}
		return info;
	}
	
	/**
	 * Format is imei_imsi_mac, e.g. "imei_imsi_mac" when all three fell back to placeholders.
	 */
	public String getUserId(){
		return imei + "_" + imsi + "_" + mac;
	}
	
	/**
	 * Puts appKey on every call. initAppInfo does not add it, so it only appears in appInfo
	 * through this method.
	 */
	public JSONObject getAppInfo(){
		try {
			appInfo.put("appKey", getAppKey());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return appInfo;
	}
	
	public JSONObject getDeviceInfo(){
		return deviceInfo;
	}
	
	/**
	 * Returns null only if a put fails.
	 */
	public JSONObject getJsonUserId(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("imei", imei);
			jsonObject.put("imsi", imsi);
			jsonObject.put("mac", mac);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
	
	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getPhoneType() {
		return phoneType;
	}

	public void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}
	
	/**
	 * Null values become "unknown" so that each key is present. netType is stored as the raw int
	 * from TelephonyManager.
	 */
	private static void initDeviceInfo(Context context, JSONObject json){
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneType = android.os.Build.MODEL;
		if(phoneType == null){
			phoneType = "unknown";
		}
		String operator = telephonyManager.getNetworkOperator();
		if(operator == null){
			operator = "unknown";
		}

		String operatorName = telephonyManager.getNetworkOperatorName();
		if(operatorName == null){
			operatorName = "unknown";
		}
		String releaseVersion = android.os.Build.VERSION.RELEASE;
		if(releaseVersion == null){
			releaseVersion = "unknown";
		}

		String sdkVersion = android.os.Build.VERSION.SDK;
		if(sdkVersion == null){
			sdkVersion = "unknown";
		}
		
		String simCountryIso = telephonyManager.getSimCountryIso();
		if(simCountryIso == null){
			simCountryIso = "unknown";
		}
		
		int simState = telephonyManager.getSimState();
		// Same 0..5 clamp as the SIM state in Properties.
		if(simState < 0 || simState > 5){
			simState = 0;
		}
		
		String display = android.os.Build.DISPLAY;
		if(display == null){
			display = "unknown";
		}
		
		try {
			json.put("phoneType", phoneType);
			json.put("netType", telephonyManager.getNetworkType());
			json.put("operator", operator);
			json.put("operatorName", operatorName);
			json.put("releaseVersion", releaseVersion);
			json.put("sdkVersion", sdkVersion);
			json.put("simCountryIso", simCountryIso);
			json.put("simState", simState);
			json.put("display", display);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void initAppInfo(Context context, JSONObject json){
		try {
			PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			json.put("versionCode", pkgInfo.versionCode);
			json.put("versionName", pkgInfo.versionName);
			json.put("packageName", pkgInfo.packageName);
			// sharedUserId may be null, in which case put drops the key.
			json.put("sharedUserId",  pkgInfo.sharedUserId);
			json.put("sharedUserLabel", pkgInfo.sharedUserLabel);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e){
			e.printStackTrace();
		}
	}
}
