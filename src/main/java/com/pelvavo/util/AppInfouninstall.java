/*
 * Extends AppInfo with an uninstall-related source directory, a system flag and a cached intent
 * for bringing the app's package to the front.
 */
package com.pelvavo.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppInfouninstall extends AppInfo {
    private PackageManager pm;
    private Intent intent = null;
    public boolean isSystem;
    public String sourceDir;

	public AppInfouninstall(Context ctx) {
        pm = ctx.getApplicationContext().getPackageManager();
    }

    /**
     * The first non-null intent is cached and returned on later calls, so its flag is added once;
     * a null result is not cached, so a later call looks it up again. Intents.getIntent is tried
     * only when the package has no launch intent.
     */
    public Intent getIntent() {
        if (intent != null) {
            return intent;
        }
        intent = pm.getLaunchIntentForPackage(info.packageName);
        if (intent != null) {
            intent = intent.cloneFilter();
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            return intent;
        }

        intent = Intents.getIntent(info.packageName, pm);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        }
        return intent;
    }

	

	public String getSourceDir() {
		return sourceDir;
	}


	public void setSourceDir(String sourceDir) {
		this.sourceDir = sourceDir;
	}

	
}
