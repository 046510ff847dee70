/*
 * Marks boot as complete in settings on any broadcast. Only for BOOT_COMPLETED does it schedule
 * the kill alarm, when auto-kill or the open flag is set, and start ScreenKillServer.
 */
package com.pelvavo.taskmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvavo.util.SettingsProvide;
import com.pelvavo.util.Util;

public class BootCompleteBroadcastServer extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		SettingsProvide settings = SettingsProvide.getInstance(context);
		
		settings.setIsbootcomplete(true);
		// The flag above is set before this check, so it is recorded for every action this
		// receiver gets.
		if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")){
			   if(settings.getIsautokill() || settings.getIsopen()){
			   Util.initAlarmManager(settings.getKillTimeInterval(), context);}


	    Intent intent1 = new Intent(context, ScreenKillServer.class);
	    context.startService(intent1);
		}
		
	}

}
