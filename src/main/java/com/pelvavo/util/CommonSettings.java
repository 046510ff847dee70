/*
 * Static holder for one Context, which ShortcutActivity sets in onCreate.
 */
package com.pelvavo.util;

import android.content.Context;

public class CommonSettings {
	
	private static Context context;
	
	
	public static Context getContext() {
		return context;
	}
	
	public static void setContext(Context context) {
		CommonSettings.context = context;
	} 
}
