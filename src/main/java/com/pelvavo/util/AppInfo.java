package com.pelvavo.util;

import android.content.pm.ApplicationInfo;

/**
 * An installed app in the auto-kill and ignore list editor.
 */
public class AppInfo {
    protected ApplicationInfo info = null;
    public boolean isChecked = false;

    public ApplicationInfo getInfo() {
        return info;
    }

    public void setInfo(ApplicationInfo info) {
        this.info = info;
    }

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
