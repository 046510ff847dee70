package com.pelvavo.util;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Opens a package that has no launcher entry through one of its activities.
 */
public class Intents {

	public static Intent getIntent(String packageName, PackageManager pm) {
		PackageInfo info = Util.getPackageInfo(pm, packageName);
		if (info == null || info.activities == null || info.activities.length == 0) {
			return null;
		}
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName(packageName, info.activities[0].name);
		return intent;
	}
}
