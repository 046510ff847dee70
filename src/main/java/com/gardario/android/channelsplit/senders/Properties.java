package com.gardario.android.channelsplit.senders;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.gardario.android.utils.AppInfoUtils;
import com.gardario.android.utils.Const;
import com.gardario.android.utils.IOUtils;
import com.gardario.android.utils.XMLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the report {"metaInfo": {...}, "infoList": [...]}. It has one infoList entry per listed
 * package that yields a key.
 */
public class Properties {

    static String getJsonString(Context context) {
        List<String> res;
        res = getProperties(context);
        List<AppInfo> infoList = getAppInfoListInCurrentTime(res, context);
        MetaInfo m = getMetaInfo(context);
        return transferJson(m, infoList);
    }

    /**
     * JSON errors are swallowed, so a partly filled object can be returned. toString(4) is used
     * only for the log line.
     */
    private static String transferJson(MetaInfo m, List<AppInfo> infoList) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("metaInfo", m.toJson());
            JSONArray jA = new JSONArray();
            for(AppInfo a : infoList){
                jA.put(a.toJson());
            }
            jo.put("infoList", jA);
            XMLog.i(jo.toString(4));
        } catch (JSONException e) {
            //ignore
        }
        return jo.toString();
    }

    /**
     * A missing IMEI, IMSI or MAC is reported as the literal string "null", not as a JSON null, so
     * those keys are always present.
     */
    private static MetaInfo getMetaInfo(Context context) {
        MetaInfo theMeta = new MetaInfo();
        theMeta.time = System.currentTimeMillis();
        theMeta.androidVersion = android.os.Build.VERSION.RELEASE;
        theMeta.appVersion = "" + AppInfoUtils.getVersionCode(context, context.getPackageName());
        theMeta.channel = "" + AppInfoUtils.getAppChannel(context);
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        String imsi = tm.getSubscriberId();
        String mac;
        if (imei == null) {
            imei = "null";
        }
        if (imsi == null) {
            imsi = "null";
        }
        WifiManager wifi = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        mac = info.getMacAddress();
        if (mac == null) {
            mac = "null";
        }
        theMeta.imei = imei;
        theMeta.imsi = imsi;
        theMeta.mac = mac;

        theMeta.phoneType = Build.MODEL;
        // Android SDK版本号
        theMeta.sdkVersion = Build.VERSION.SDK;
        String sim_country = tm.getSimCountryIso();
        if (sim_country == null) {
            sim_country = "unknown";
        }
        theMeta.simCountry = sim_country;
        int sim_state = tm.getSimState();
        // SIM states outside 0..5 are reported as 0.
        if (sim_state < 0 || sim_state > 5) {
            sim_state = 0;
        }
        theMeta.simState = "" + sim_state;
        //Rom
        theMeta.rom = Build.DISPLAY;
        return theMeta;
    }

    /**
     * Each asset line is trimmed and taken as a package name. Packages whose key lookup returns
     * Const.INVALID_STRING are left out, e.g. ones not installed.
     */
    private static List<AppInfo> getAppInfoListInCurrentTime(List<String> logList, Context context) {
        List<AppInfo> aList = new ArrayList<AppInfo>();
        for (String pName : logList) {
            pName = pName.trim();
            String chan = AppInfoUtils.getAppKey(context, pName);
            if (!chan.equals(Const.INVALID_STRING)) {
                AppInfo appInfo = new AppInfo();
                appInfo.pName = pName;
                appInfo.pChannel = chan;
                appInfo.isUsing = AppInfoUtils.isAppUsing(context, pName);
                appInfo.version = AppInfoUtils.getVersionCode(context, pName);
                appInfo.netTraffic = AppInfoUtils.getNetTraffic(context, pName);
                aList.add(appInfo);
            }
        }
        return aList;
    }

    /**
     * A missing or unreadable asset gives an empty list, and so an empty infoList.
     */
    private static List<String> getProperties(Context context) {
        List<String> res = new ArrayList<String>();
        try {
            InputStream theAsstInput = context.getAssets().open(
                    Const.PROP_FILE_NAME);
            res = IOUtils.readLines(theAsstInput);
        } catch (Exception e) {
            // ignore
        }
        return res;
    }

    /**
     * Fields not set keep these defaults. With org.json, put with a null value removes the key, so
     * unset strings are absent from the JSON.
     */
    static class MetaInfo {
        long time = -1;
        String androidVersion = null;
        String appVersion = null;
        String channel = null;
        String phoneType = null;
        String rom = null;
        String sdkVersion = null;
        String simState = null;
        String simCountry = null;
        String imei = null;
        String imsi = null;
        String mac = null;

        JSONObject toJson() {
            JSONObject jo = new JSONObject();
            try {
                jo.put("time", this.time);
                jo.put("androidVersion", this.androidVersion);
                jo.put("appVersion", this.appVersion);
                jo.put("channel", this.channel);
                jo.put("phoneType", this.phoneType);
                jo.put("rom", this.rom);
                jo.put("sdkVersion", this.sdkVersion);
                jo.put("simState", this.simState);
                jo.put("simCountry", this.simCountry);
                jo.put("imei", this.imei);
                jo.put("imsi", this.imsi);
                jo.put("mac", this.mac);
            } catch (JSONException e) {
                //ignore
            }
            return jo;
        }
    }

    static class AppInfo {
        //包名
        String pName = null;
        //渠道号
        String pChannel = null;
        //是否在使用
        boolean isUsing = false;
        //当时的流量
        long netTraffic = -1;
        //APP版本
        int version = -1;

        JSONObject toJson() {
            JSONObject jo = new JSONObject();
            try {
                jo.put("pName", this.pName);
                jo.put("pChannel", this.pChannel);
                jo.put("netTraffic", this.netTraffic);
                jo.put("version", this.version);
                jo.put("isUsing", this.isUsing);
                // usingTime is taken when the entry is serialized, not when it was collected. It
                // can therefore differ from metaInfo.time.
                jo.put("usingTime", System.currentTimeMillis());
            } catch (JSONException e) {
                // ignore
            }
            return jo;
        }
    }

}
