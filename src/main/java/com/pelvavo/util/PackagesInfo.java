/*
 * Snapshots the installed applications once at construction and looks one up by process name.
 * Later installs are not seen. getInfo returns null for a null name or no match.
 */
package com.pelvavo.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class PackagesInfo {
	private List<ApplicationInfo> appList;
	
	public PackagesInfo(Context ctx) {
		PackageManager packageManager  = ctx.getApplicationContext().getPackageManager();
		appList = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
	}

	public ApplicationInfo getInfo(String pName) {
		if (pName != null) {
			for (ApplicationInfo info : appList) {
				if (pName.equals(info.processName)) {
					return info;
				}
			}
		}
		return null;
	}
}
