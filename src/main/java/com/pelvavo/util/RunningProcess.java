package com.pelvavo.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Debug;

import java.util.Map;

/**
 * One running app of the task list: the process, the installed app it belongs to, and its
 * CPU, traffic and memory figures.
 */
public class RunningProcess {
	private Context context;
	private PackageManager pm;
	private RunningAppProcessInfo process;
	private ApplicationInfo appinfo = null;
	private PackageInfo pkginfo = null;
	public boolean isChecked = false;

	public RunningProcess(Context ctx, RunningAppProcessInfo process) {
		this.context = ctx;
		this.process = process;
		pm = ctx.getPackageManager();
	}

	public void fetchApplicationInfo(PackagesInfo packagesInfo) {
		appinfo = packagesInfo.getInfo(process.processName);
	}

	public void fetchPackageInfo() {
		if (appinfo != null) {
			pkginfo = Util.getPackageInfo(pm, appinfo.packageName);
		}
	}

	/**
	 * An installed app was found and it declares at least one activity.
	 */
	public boolean isGoodProcess() {
		return pkginfo != null && pkginfo.activities != null && pkginfo.activities.length > 0;
	}

	public String getPackageName() {
		return appinfo.packageName;
	}

	public ApplicationInfo getAppinfo() {
		return appinfo;
	}

	public String getTitle() {
		return appinfo.loadLabel(pm).toString();
	}

	/**
	 * Share of the CPU time spent so far, as a percentage.
	 */
	public String getPower() {
		CpuManager cpuManager = CpuManager.getInstance(context);
		cpuManager.updateAllCpu();
		return percent(cpuManager.getProcessCPU(process.pid).rate());
	}

	/**
	 * Share of all network traffic, as a percentage.
	 */
	public String getTraffic() {
		Map<Integer, Double> rates = CpuManager.getInstance(context).getAllUidRatingmapping();
		Double rate = rates.get(process.uid);
		return percent(rate == null ? 0 : rate);
	}

	public String getMemory() {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		Debug.MemoryInfo[] info = am.getProcessMemoryInfo(new int[] { process.pid });
		return info[0].getTotalPss() / 1024 + "MB";
	}

	public Intent getIntent() {
		AppInfouninstall app = new AppInfouninstall(context);
		app.setInfo(appinfo);
		return app.getIntent();
	}

	private static String percent(double rate) {
		return String.format("%.1f%%", rate * 100);
	}
}
