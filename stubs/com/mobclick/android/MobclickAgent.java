package com.mobclick.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics and online-configuration SDK, which no registry serves. Each
 * report is only logged; no online configuration is fetched, so every parameter reads as "".
 */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onEvent(Context context, String event) {
		Log.v(TAG, "event " + event);
	}

	public static void onEvent(Context context, String event, String label) {
		Log.v(TAG, "event " + event + ":" + label);
	}

	public static void updateOnlineConfig(Context context) {
		Log.v(TAG, "updateOnlineConfig");
	}

	public static void onError(Context context) {
		Log.v(TAG, "onError");
	}

	public static void update(Context context) {
		Log.v(TAG, "update");
	}

	public static void onResume(Context context) {
		Log.v(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.v(TAG, "pause " + context.getClass().getSimpleName());
	}

	public static String getConfigParams(Context context, String key) {
		return "";
	}
}
