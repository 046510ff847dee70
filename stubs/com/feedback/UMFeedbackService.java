package com.feedback;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng feedback service, which no registry serves: it only logs the calls.
 */
public class UMFeedbackService {
	private static final String TAG = "UMFeedbackService";

	public static void enableNewReplyNotification(Context context, NotificationType type) {
		Log.v(TAG, "reply notification " + type);
	}

	public static void openUmengFeedbackSDK(Context context) {
		Log.v(TAG, "open feedback");
	}
}
