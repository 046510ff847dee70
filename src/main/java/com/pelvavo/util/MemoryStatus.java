/*
 * Each getter reads a fresh ActivityManager.MemoryInfo and turns bytes into whole MB.
 */
package com.pelvavo.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Free and total memory in MB.
 */
public class MemoryStatus {

	public static int getAvailMemoryInt(Context context) {
		// Integer division truncates: 1,610,612,735 bytes gives 1535 MB.
		return (int) (getMemoryInfo(context).availMem / 1024 / 1024);
	}

	public static int getTotalMemoryInt(Context context) {
		return (int) (getMemoryInfo(context).totalMem / 1024 / 1024);
	}

	private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info;
	}
}
