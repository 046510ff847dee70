/*
 * Keeps a receiver registered for screen-on and screen-off broadcasts for as long as the service
 * lives, and unregisters it in onDestroy. Each event rereads the two screen-kill settings. If the
 * setting matching the event is on, it calls Util.killRunningProcess with a freshly fetched
 * ActivityManager and a new PackagesInfo.
 */
package com.pelvavo.taskmanager;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.pelvavo.util.CommonSettings;
import com.pelvavo.util.PackagesInfo;
import com.pelvavo.util.SettingsProvide;
import com.pelvavo.util.Util;

public class ScreenKillServer extends Service {
	ActivityManager am = null;
	private boolean isScreenOnKill;
	private boolean isScreenOffKill;
	private PackagesInfo packageinfo = null;
	// Kills running processes on screen on/off when enabled in settings
	private BroadcastReceiver screenkillReceiver = null;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		CommonSettings.setContext(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		screenkillReceiver = new ScreenKillReceiver();
		registerReceiver(screenkillReceiver, filter);
		
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(screenkillReceiver);
		super.onDestroy();
	}

	private class ScreenKillReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context ctx, Intent intent) {
			CommonSettings.setContext(ctx);
			
			// Settings are read on every broadcast, so a change takes effect from the next screen
			// event without restarting the service.
			isScreenOnKill = SettingsProvide.getInstance(ctx).getIsScreenOnKill();
			isScreenOffKill = SettingsProvide.getInstance(ctx).getIsScreenOffKill();
			
			// Both branches do the same work; only the action and its own setting decide whether a
			// kill pass runs, and any other action does nothing.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON) && isScreenOnKill) {
				am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
				packageinfo = new PackagesInfo(ScreenKillServer.this);
				Util.killRunningProcess(ScreenKillServer.this,am,packageinfo);
				
			}else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF) && isScreenOffKill){
				am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
				packageinfo = new PackagesInfo(ScreenKillServer.this);
				Util.killRunningProcess(ScreenKillServer.this,am,packageinfo);
				
			}
			
		}
		
	}
	
}
