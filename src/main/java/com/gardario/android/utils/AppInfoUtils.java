package com.gardario.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * AppInfo工具类
 */
public class AppInfoUtils {

    /**
     * 得到当前版本号
     */
    public static int getVersionCode(Context context, String pName) {
        // Returns Const.INVALID_UID (-1) when the package cannot be looked up.
        int versionCode;
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(pName, 0);
            versionCode = pinfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            versionCode = Const.INVALID_UID;
        }
        return versionCode;
    }

    /**
     * 得到appKey（MANIFEST.MF 的 CRC）
     *
     * @param context contex
     * @return App key
     */
    public static String getAppKey(Context context, String pName) {
        // The key is the CRC-32 of the APK's META-INF/MANIFEST.MF entry, as a decimal string; e.g.
        // CRC 1234567 gives "1234567". An APK without that entry, or a CRC of -1 (unknown), falls
        // through to INVALID_STRING.
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(
                    pName, PackageManager.GET_META_DATA);
        } catch (Exception e1) {
            e1.printStackTrace();
            return Const.INVALID_STRING;
        }
        String path = applicationInfo.sourceDir;
        try {
            ZipFile zf = new ZipFile(new File(path), ZipFile.OPEN_READ);
            ZipEntry entry = zf.getEntry("META-INF/MANIFEST.MF");
            zf.close();
            long csc = entry == null ? -1 : entry.getCrc();
            XMLog.i("csc:" + csc);
            if (csc != -1) {
                return csc + "";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Const.INVALID_STRING;
    }

    /**
     * 返回应用当前网络流量
     *
     * @param context contex
     * @return 流量
     */
    public static long getNetTraffic(Context context, String pName){
        // Received plus sent bytes counted by TrafficStats for the package's uid. Returns -1 if
        // the package is not found.
        long res = -1;
        try {
            int uid = context.getPackageManager().getApplicationInfo(pName,
                    PackageManager.GET_META_DATA).uid;
            res = TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid);
            if (uid == Const.INVALID_UID) {
                res = -1;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 渠道号
     *
     * @param context contex
     * @return 渠道号
     */
    public static String getAppChannel(Context context) {
        // "unknown" is returned only when the lookup throws. A missing meta-data entry yields null
        // from Bundle.getString.
        String s = "unknown";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            s = bundle.getString(Const.CHANNEL_IDENTITY);
        } catch (Exception e) {
            // ignore
        }
        return s;
    }

    /**
     * 判断某个App是否在使用 通过流量来获取
     *
     * @param pName 包名
     * @return true in using
     */
    public static boolean isAppUsing(Context context, String pName) {
        // Scans every installed package. If pName is not among them, traffic stays 0 and the app
        // reads as not in use.
        PackageManager pckMan = context.getPackageManager();
        List<PackageInfo> packs = pckMan.getInstalledPackages(0);
        long traffic = 0;

        for (PackageInfo appInfo : packs) {
            if (pName.equals(appInfo.packageName)) {
                traffic = getProcessTraffic(appInfo.applicationInfo.uid);
                Log.d("aaaaa traffic=", traffic + "");
                break;
            }
        }
        return traffic > 0;
    }

    /**
     * 根据进程UID来查询进程流量
     * 当前已发送和已接收的字节数
     *
     * @param processUID 进程UID
     * @return 进程流量
     */
    @SuppressWarnings("deprecation")
	private static long getProcessTraffic(int processUID) {
        // Always 0 on SDK 7 and below. Negative totals are clamped to 0, so "in use" means some
        // bytes were counted.
        long i = 0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            i = TrafficStats.getUidRxBytes(processUID) + TrafficStats.getUidTxBytes(processUID);
            if (i < 0) {
                i = 0;
            }
        }
        return i;
    }
}
