package com.waps;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Waps ad SDK's connection, which no registry serves: it only logs the calls.
 */
public class AppConnect {
	private static AppConnect instance;

	public static AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	public void downloadAd(String url) {
		Log.v("AppConnect", "downloadAd " + url);
	}
}
