/*
 * Runs one kill-and-notify pass per creation on a background thread, then stops itself. It gathers
 * running processes that pass the good-process and ignore-list checks. When auto-kill is on, it
 * restarts each one whose package appears as a line in the private file autoKillfile.txt. For the
 * first three runs that kill something, counted in settings, a toast via mHandler reports the
 * number killed. If the remaining count exceeds the configured maximum and the open flag is set,
 * it posts a notification that opens MainActivity.
 */
package com.pelvavo.taskmanager;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.gardario.android.utils.XMLog;
import com.pelvavo.util.CommonSettings;
import com.pelvavo.util.PackagesInfo;
import com.pelvavo.util.RunningProcess;
import com.pelvavo.util.SettingsProvide;
import com.pelvavo.util.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KillServer extends Service {

	ActivityManager am = null;
	Notification notification;
	SettingsProvide settings;
	NotificationManager notificationManager;
	PendingIntent pendingIntent;
	FileReader fileReader;
	BufferedReader bufReader;
	public static  FileWriter fOut = null;
	public static  BufferedWriter bufWriter = null;
	
	/**
	 * Replaced in onCreate by a handler created on the main thread, so the worker thread can show
	 * toasts through it.
	 */
	static Handler mHandler=new Handler();
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		CommonSettings.setContext(this);
		settings = SettingsProvide.getInstance(this);

		am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		mHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				Toast.makeText(KillServer.this, getResources().getString(R.string.notifcation_tips2)+""+msg.arg1+getResources().getString(R.string.notifcation_tips3), Toast.LENGTH_LONG).show();
			}	
		};
		// The scan and kills run off the main thread because getRunningList builds package info
		// for every process.
		new Thread() {
			public void run() {
				autoKillAndNotify();
			}
		}.start();


	}

	private void autoKillAndNotify() {
		int killedSize = 0;
		// runningNum counts only processes that passed getRunningList's filters, not every running
		// process.
		ArrayList<RunningProcess> list = (ArrayList<RunningProcess>) getRunningList(this, am);
		int runningNum = list.size();
		if (settings.getIsautokill()){
		Map<String, String> killList = getAutoKillList();
		XMLog.v("autokilling,autoKillListNum"+killList.size());
		for(int i = 0; i<list.size(); i++){
			RunningProcess dp = list.get(i);
			if (killList.containsKey(dp.getPackageName())) {
				am.restartPackage(dp.getPackageName());
				killedSize++;
			}
			
		}
		if (killedSize>0) {
			XMLog.v("killedSize"+killedSize);
			int showtipsNum = settings.getShowtipsNum();
			// The toast is limited to three showings across runs: showtipsNum is stored in
			// settings and allows the values 0, 1 and 2.
			if (showtipsNum<3) {
				Message msg = new Message();
				msg.arg1 = killedSize;
				mHandler.sendMessage(msg);
				settings.setShowtipsNum(++showtipsNum);	
			}
		
		}
		
		}
		// Killed processes are subtracted before the threshold test. With 12 listed, 3 killed and
		// a maximum of 8, 9 > 8 posts a notification.
		runningNum -=killedSize;
		if(runningNum>settings.getMaxRunningAppNum() && settings.getIsopen()){
			XMLog.v("notifying");
			showNotification(getResources().getString(R.string.notifcation_tips1));

		}
		
		// stopSelf ends the service after one pass, so the next start creates it again and
		// rescans.
		stopSelf();
	}
	// Returns the file listing packages to kill automatically, creating it if missing
	public File getAutoKillFile(){
		 // Relies on the CommonSettings context set in onCreate, so it must run after that.
		 File autoKillfile = CommonSettings.getContext().getFileStreamPath("autoKillfile.txt");
		 // An empty file is created on first use, which yields an empty kill list rather than a
		 // missing file.
		 if(!autoKillfile.exists()){
			 try {
				autoKillfile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		 }
		 return autoKillfile;
	}
	/**
	 * Each line becomes both key and value, so duplicate lines collapse and matching is by exact
	 * package name.
	 */
	public Map getAutoKillList(){
		Map<String,String> needAutoKillList = new HashMap<String,String>();
        
		File file = getAutoKillFile();
		try {
			fileReader = new FileReader(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		bufReader = new BufferedReader(fileReader);
		String line=null;
		try {
			while( (line=bufReader.readLine())!=null ){
				 needAutoKillList.put(line, line);
				 }
			bufReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		XMLog.v("needAutoKillList"+needAutoKillList.size());
		return needAutoKillList;
	}
	
	public  void showNotification(String tips) {
		
		// notifiyNum counts up to 4. The first three notifications raise it, the fourth also sets
		// the need-show-tips flag, and later ones leave it at 4.
		int notifiyNum = settings.getNotifiyNum();
		settings.setIsNotificationCancled(false);
		
		if (notifiyNum<3) {
			settings.setNotifiyNum(++notifiyNum);
		}else if(notifiyNum==3){
			settings.setIsNeedShowTips(true);
			settings.setNotifiyNum(++notifiyNum);
		}
		
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent intent=new Intent(KillServer.this,MainActivity.class);
			
		pendingIntent=PendingIntent.getActivity(KillServer.this, 0,
				intent, 0);
		notification=new Notification();
		notification.icon=R.drawable.icon;
		notification.tickerText=getResources().getString(R.string.notificationalert);
	
		notification.setLatestEventInfo(KillServer.this,getResources().getString(R.string.notificationalert), tips, 
				pendingIntent);// 这个参数代表当点击notification时就启动参数里面的intent
		// The fixed id 100 makes each new notice replace the previous one instead of stacking.
		notificationManager.notify(100, notification);
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	
	public static List getRunningList(Context context, ActivityManager am) {

		Util.setContext(context);
		List<ActivityManager.RunningAppProcessInfo> list2 = am
				.getRunningAppProcesses();
		ArrayList<RunningProcess> list = new ArrayList<RunningProcess>();
		for (ActivityManager.RunningAppProcessInfo ti : list2) {
			// Each remaining process is wrapped and checked. An exception on one process skips
			// only that process, and the loop continues.
			if ( (!ti.processName.equals("system")) && (!ti.processName.equals("com.android.phone"))//系统进程和电话进程不算在内
				)
					try {
					System.gc();
					
					System.gc();
					RunningProcess dp = new RunningProcess(context, ti);
					PackagesInfo packageinfo = new PackagesInfo(context);
					dp.fetchApplicationInfo(packageinfo);
					dp.fetchPackageInfo();
					// Only processes passing both isGoodProcess and Util.isNeedKillOnlyIgnore are
					// returned, so the kill loop and the running count both see this filtered
					// list.
					if (dp.isGoodProcess() && Util.isNeedKillOnlyIgnore(dp.getPackageName())){
						list.add(dp);
					}
				}
					catch (Exception e) {
						e.printStackTrace();
					}
		}
		return list;

	}

	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

}
