/*
 * Restarts KillServer on each broadcast, asking to stop any running instance before requesting a
 * new start so a fresh kill pass begins.
 */
package com.pelvavo.taskmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BroadcastServer extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent bootActivityIntent = new Intent(context,KillServer.class);
        bootActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    
        context.stopService(bootActivityIntent);
        context.startService(bootActivityIntent);  
	}
}
