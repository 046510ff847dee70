/*
 * Thin static wrappers over the Umeng feedback and analytics SDKs, holding no state of their own.
 */
package com.pelvavo.util;

import android.content.Context;

import com.feedback.NotificationType;
import com.feedback.UMFeedbackService;
import com.mobclick.android.MobclickAgent;

public class StatUtils {

	/**
	 * Enables new-reply notifications in the notification bar using the application context, then
	 * passes the caller's context to MobclickAgent's online-config, error and update calls.
	 */
	public static void initUMengs(Context ct) {
		UMFeedbackService.enableNewReplyNotification(ct.getApplicationContext(), NotificationType.NotificationBar);
		MobclickAgent.updateOnlineConfig(ct);
		MobclickAgent.onError(ct);
		MobclickAgent.update(ct);
	}
	
	public static void feedbackUMengs(Context ct) {
		UMFeedbackService.openUmengFeedbackSDK(ct);
	}
	
	public static void toolsClick(Context ct,String packageName) {
		MobclickAgent.onEvent(ct, "tools_item_click",packageName);
	}
	
	public static void toolsItemdownload(Context ct) {
		MobclickAgent.onEvent(ct, "download");
	}
}
