/*
 * Supplies the home-screen shortcut that opens ShortcutActivity. onCreate answers a launcher's
 * create-shortcut request with a result intent, while addShortcut and delShortcut broadcast
 * install and uninstall requests. All three build the same name, the same shortcut action and the
 * same ShortcutActivity target.
 */
package com.pelvavo.taskmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

public class ShortcutUsage extends UMActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a create-shortcut request gets RESULT_OK with name, icon and target intent; any
		// other action returns RESULT_CANCELED and the activity closes.
		if (this.getIntent().getAction()
				.equals(Intent.ACTION_CREATE_SHORTCUT)) {
			Intent shortcut = new Intent();
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,  getString(R.string.shortcut_name));
			Parcelable icon = Intent.ShortcutIconResource.fromContext(this,R.drawable.shortcut_bg) ;
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

			Intent i = new Intent(this, ShortcutActivity.class);
			i.setAction("com.pelvavo.taskmanager.shortcut");
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, i);
			setResult(Activity.RESULT_OK, shortcut);
		} else {
			setResult(Activity.RESULT_CANCELED);

		}
		finish();
	}
	
	
	
	static void  addShortcut(Context context){ 
	    Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT"); 
	    //快捷方式名称 
	    shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,  context.getString(R.string.shortcut_name)); 
	    boolean repeat=false; 
	    shortcut.putExtra("duplicate", repeat);//不允许重复创建 
	    Intent i =new Intent(context,ShortcutActivity.class);
	    i.setAction("com.pelvavo.taskmanager.shortcut");
	    shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,i);
	    
	    Intent.ShortcutIconResource  iconRes = Intent.ShortcutIconResource.fromContext(context,R.drawable.shortcut_bg);
	    
	    shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,iconRes);
	    context.sendBroadcast(shortcut); 
	}
	
	static void  delShortcut(Context context){ 
	    // Passes the same name and target intent that addShortcut installs, so changes to one
	    // should be made to both.
	    Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT"); 
	    //快捷方式名称 
	    shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,  context.getString(R.string.shortcut_name)); 
	    Intent i =new Intent(context,ShortcutActivity.class);
	    i.setAction("com.pelvavo.taskmanager.shortcut");
	    shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,i);
	    
	    context.sendBroadcast(shortcut); 
	}

}
