/*
 * Decides which running app processes may be killed, and stores the user's package lists; it also
 * holds small Android helpers. A package name is checked against a built-in substring rule, then
 * against the ignore list, and then against the auto-kill list. The ignore list is read from
 * ignoreListPath.txt in app-private storage and the auto-kill list from a file SetListActivity
 * supplies, each one package name per line. Both lists live in static maps shared with the rest of
 * the app, and the save methods write them back. killRunningProcess walks the running processes
 * and restarts each package isNeedKill allows. The other helpers check network, locale, meta-data
 * and remote config switches, schedule a repeating alarm and show an about dialog.
 */
package com.pelvavo.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardario.android.utils.XMLog;
import com.gardario.psdk.R;
import com.mobclick.android.MobclickAgent;
import com.pelvavo.taskmanager.BroadcastServer;
import com.pelvavo.taskmanager.SetListActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * All state is static, so every caller shares the same list maps, reader and writer fields and
 * context.
 */
public class Util {
	public static Context context;
	static SharedPreferences.Editor editor;
	public static boolean isSetIgnore = false;
	/**
	 * Used as a set: each key maps to itself, so a repeated line collapses into one entry.
	 */
	public static Map<String,String> needAutoKillList; 
	

	public static Context getContext() {
		return context;
	}
	public static void setContext(Context context) {
		Util.context = context;
	}
	//是否杀死该包名，需要加载默认的白名单列表
	public static boolean isNeedKillOnlyIgnore(String packageName) {
		// Returns false only when the name is a key of the ignore list and true otherwise,
		// including when the list is empty. Unlike isNeedKill, it does not apply defaultIgnore or
		// the auto-kill list.
		ignoreList = getIgnoreList();
		for (int i = 0; i < ignoreList.size(); i++) {
			if (ignoreList.containsKey(packageName))
				return false;
		}
		return true;
	}
	//是否杀死该包名，加载包括默认的白名单列表和内部白名单列表
	public static boolean isNeedKill(String packageName) {
		//如果默认白名单不过滤
		if (defaultIgnore(packageName))
			return false;
		
	//如果包含默认白名单则不过滤
		ignoreList=getIgnoreList();
		int i=0;
		// A package is spared if it matches defaultIgnore, is a key of the ignore list, or is a
		// key of the auto-kill list. It is killable only when all three checks fail; an empty list
		// skips its loop and so passes.
		for (i = 0; i < ignoreList.size(); i++) {

			XMLog.v("ignorePackage:" + ignoreList);
			if (ignoreList.containsKey(packageName))
				return false;
		}
		
		//如果包含白名单则不过滤
		needAutoKillList=getAutoKillList();
		// getAutoKillList rereads its file on every call and only adds to the cached map, so
		// entries already in the map stay even if the file no longer lists them.
		for(i=0;i<needAutoKillList.size();i++){
			if(needAutoKillList.containsKey(packageName))
				return false;
		}
		
		return true;
	}
	/**
	 * Matching is on the lower-cased name and uses substrings, so any name holding one of these
	 * words is spared. For example, "com.android.phone" contains "phone" and gives true. Only
	 * "android" must match the whole name.
	 */
	public static boolean defaultIgnore(String packageName) {
	return 

			packageName.toLowerCase().contains("widget")
			|| packageName.toLowerCase().contains("home")
			|| packageName.toLowerCase().contains("launcher")
			|| packageName.toLowerCase().contains("dialer")
			|| packageName.toLowerCase().contains("wdm")
			|| packageName.toLowerCase().contains("phone")
			|| packageName.toLowerCase().contains("htc")
			|| packageName.toLowerCase().contains("setup")
			|| packageName.toLowerCase().contains("clock")
			|| packageName.toLowerCase().contains("sms")
			|| packageName.toLowerCase().contains("system")
			|| packageName.toLowerCase().contains("search")
			|| packageName.toLowerCase().contains("location")
			|| packageName.toLowerCase().contains("pico")
			|| packageName.toLowerCase().contains("switch")
			|| packageName.toLowerCase().contains("androiddaemon")
			|| packageName.toLowerCase().contains("sonyericsson")
			|| packageName.toLowerCase().contains("providers")
			|| packageName.toLowerCase().contains("systemui")
			|| packageName.toLowerCase().contains("com.google.android.location")
			|| packageName.toLowerCase().contains("com.android.contacts")
			|| packageName.toLowerCase().contains("com.sohu.inputmethod.sogou")
			|| packageName.toLowerCase().contains("com.android.wallpaper")
			|| packageName.toLowerCase().contains("nfc")
			|| packageName.toLowerCase().equals("android");
	}


	/**
	 * Same substring test with a wider word list. Short words match inside many names:
	 * "com.example.games" contains "mes", so it gives true.
	 */
	public static boolean defaultIgnoreUninstall(String packageName) {
		return 
			

			packageName.toLowerCase().contains("home")
			|| packageName.toLowerCase().contains("launcher")
			|| packageName.toLowerCase().contains("dialer")
			|| packageName.toLowerCase().contains("phone")
			|| packageName.toLowerCase().contains("settings")
			|| packageName.toLowerCase().contains("sms")
			|| packageName.toLowerCase().contains("mms")
			|| packageName.toLowerCase().contains("mes")
			|| packageName.toLowerCase().contains("com.android.wallpaper")
			|| packageName.toLowerCase().contains("nfc")
			|| packageName.toLowerCase().contains("contact")
			|| packageName.toLowerCase().contains("systemui")
			|| packageName.toLowerCase().contains("framwork")
			|| packageName.toLowerCase().contains("installer")
			|| packageName.toLowerCase().contains("container")
			|| packageName.toLowerCase().contains("vpn")
			|| packageName.toLowerCase().contains("usb")
			|| packageName.toLowerCase().contains("sync")
			|| packageName.toLowerCase().contains("provider")
			|| packageName.toLowerCase().contains("storage")
			|| packageName.toLowerCase().contains("setup")
			|| packageName.toLowerCase().contains("pico")
			|| packageName.toLowerCase().contains("megamaid")
			|| packageName.toLowerCase().contains("latin")
			|| packageName.toLowerCase().contains("plugin")
			|| packageName.toLowerCase().contains("checkin")
			|| packageName.toLowerCase().contains("googleapps")
			|| packageName.toLowerCase().contains("firewall")
			|| packageName.toLowerCase().contains("datamanager")
			|| packageName.toLowerCase().contains("conversation")
			|| packageName.toLowerCase().contains("compass")
			|| packageName.toLowerCase().contains("btlow")
			|| packageName.toLowerCase().contains("service")
			|| packageName.toLowerCase().contains("battery")
			|| packageName.toLowerCase().contains("bluetooth")
			|| packageName.toLowerCase().contains("cmd")
			|| packageName.toLowerCase().contains("admin")
			|| packageName.toLowerCase().contains("wallpaper")
			|| packageName.toLowerCase().contains("theme")
			|| packageName.toLowerCase().contains("gsf")
			|| packageName.toLowerCase().contains("sidekick")
			|| packageName.toLowerCase().contains("dsp")
			|| packageName.toLowerCase().contains("cmparts")
			|| packageName.toLowerCase().contains("blade")
			|| packageName.toLowerCase().contains("spare_parts")
			|| packageName.toLowerCase().contains("android.su")
			|| packageName.toLowerCase().contains("superuser")
			|| packageName.toLowerCase().contains("provision")
			|| packageName.toLowerCase().contains("com.huawei.inputmethod")
			|| packageName.toLowerCase().contains("systemconnetor")
			|| packageName.toLowerCase().equals("android");
	}

	/**
	 * These reader and writer fields are shared by every load and save below, so two loads or
	 * saves running at once would use the same objects.
	 */
	public static FileWriter fOut = null;
	public static BufferedWriter bufWriter = null;
	/**
	 * Null until the first getIgnoreList or setIgnoreList call fills it.
	 */
	public static Map<String, String> ignoreList = null;
	static FileReader fileReader;
	static BufferedReader bufReader;
	
	/**
	 * 得到自动杀死列表
	 */
	public static Map<String, String> getAutoKillList() {
		// The file comes from SetListActivity; each non-blank line becomes one entry.
		File file = SetListActivity.getAutoKillFile(0);
		try {

			fileReader = new FileReader(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		bufReader = new BufferedReader(fileReader);
		// The map is created once and reused, so reading merges the file into the existing entries
		// rather than replacing them.
		if (needAutoKillList == null)
			needAutoKillList = new HashMap<String, String>();

		String line = null;
		try {
			while ((line = bufReader.readLine()) != null) {
				// An emptied list is saved as one space, which is no entry.
				if (line.trim().length() > 0)
					needAutoKillList.put(line, line);
			}
			bufReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return needAutoKillList;
		
	}
	/**
	 * 将编辑后的自动杀死程序列表存入文件
	 **/
	public static void saveNeedKillList(){
		// FileWriter without append truncates the file, which then holds one value per line. The
		// lines follow HashMap iteration order, not the order entries were added.
		File file = SetListActivity.getAutoKillFile(0);

		try {
			Util.fOut = new FileWriter(file);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Util.bufWriter = new BufferedWriter(Util.fOut);
		List<String> tempList= new ArrayList<String>();
		tempList.addAll(needAutoKillList.values());

		for (int i = 0; i < tempList.size(); i++) {
			try {
				Util.bufWriter
						.write(tempList.get(i).toString() + "\n");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The buffered writer must flush before the underlying FileWriter closes, or its buffered
		// text never reaches the file.
		try {
			Util.bufWriter.flush();
			Util.fOut.flush();
			Util.fOut.close();
			Util.bufWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 
	 * @return 默认不杀死列表
	 */  
	public static Map<String, String> getIgnoreList() {
		
		// Loads only on the first call. Later calls return the cached map even if the file has
		// changed, unless setIgnoreList is called again.
		if (ignoreList == null) {
			setIgnoreList();
		}
		return ignoreList;

	}
	/**
	 * Like getAutoKillList it adds to any existing map, but here blank lines are not skipped and
	 * become entries too.
	 */
	public static void setIgnoreList(){
		ignoreListFile=getIgnorelistFile();
		try {

			fileReader = new FileReader(ignoreListFile.getCanonicalPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
		bufReader = new BufferedReader(fileReader);
		if (ignoreList == null)
			ignoreList = new HashMap<String, String>();

		String line = null;
		try {
			while ((line = bufReader.readLine()) != null) {
				ignoreList.put(line, line);
			}
			bufReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	static File ignoreListFile;
	/**
	 * Resolves the file in app-private storage through CommonSettings' context and caches the
	 * File. It creates an empty file if none exists, so a first read gives an empty list.
	 */
	public static File getIgnorelistFile(){
		if (ignoreListFile == null) {
			ignoreListFile = CommonSettings.getContext().getFileStreamPath(
					"ignoreListPath.txt");
		}

		if (!ignoreListFile.exists()) {
			try {
				ignoreListFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ignoreListFile;
		
	}
	/**
	 * Mirrors saveNeedKillList for the ignore map: truncate the file, then write one value per
	 * line.
	 */
	public static void saveIgnoreList(){
		ignoreListFile=getIgnorelistFile();
		try {
			Util.fOut = new FileWriter(ignoreListFile.getCanonicalPath());
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Util.bufWriter = new BufferedWriter(Util.fOut);
		List<String> tempList= new ArrayList<String>();
		tempList.addAll(ignoreList.values());

		for (int i = 0; i < tempList.size(); i++) {
			try {
				Util.bufWriter
						.write(tempList.get(i).toString() + "\n");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			Util.bufWriter.flush();
			Util.fOut.flush();
			Util.fOut.close();
			Util.bufWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for a package that is not installed instead of throwing. GET_ACTIVITIES asks
	 * for the package's activities to be included.
	 */
	public static PackageInfo getPackageInfo(PackageManager pm, String name) {
		PackageInfo ret = null;
		try {
			ret = pm.getPackageInfo(name, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
		}

		return ret;
	}

	public static int getDisplayWidth(Context context) {
		// The cast requires an Activity; any other Context throws ClassCastException.
		WindowManager wm = ((Activity) context).getWindowManager();
		Display display = wm.getDefaultDisplay();
		return display.getWidth();
	}

	public static boolean externalMemoryAvailable() {
		// Both conditions are needed: the storage must be mounted read-write and its root
		// directory must be writable.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
				&& Environment.getExternalStorageDirectory().canWrite();
	}

	public static void initAlarmManager(int time, Context context) {
		// Request code 0 and flags 0 give the same PendingIntent on every call, so a new call
		// replaces the earlier alarm rather than adding a second one.
		Intent intent = new Intent(context, BroadcastServer.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE); // Get Alarm Manager.
		// time is in minutes. With time = 5 the interval is 60 * 1000 * 5 = 300000 ms, and the
		// first broadcast comes 5000 ms after now on the elapsed-time clock, waking the device.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + 5000, 60 * 1000 * time,
				pendingIntent);// start task after 5 second(s), then check every (time) minute(s) 
		
		}

	public static boolean isNetUsefull(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isNetUsefull = false;
		// getActiveNetworkInfo returns null when no network is active, which counts as unusable.
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();
		if (networkinfo == null || !networkinfo.isAvailable()
				|| !networkinfo.isConnected()) {
			isNetUsefull = false;

		} else
			isNetUsefull = true;
		return isNetUsefull;
	}

	public static boolean isChinese() {
		// Compares the default locale's language code, which is "zh" for Chinese.
		String phoneLanguage = java.util.Locale.getDefault().getLanguage();
		if (phoneLanguage.contains("zh"))
			return true;
		else
			return false;

	}

	
	/**
	 * Returns "" instead of null when the tag is absent or the package lookup fails, so callers
	 * can call equals on the result directly.
	 */
	public static String getMetaData(Context context, String tag) {
		String msg = "";
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			msg = appInfo.metaData.getString(tag);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (msg == null)
			msg = "";
		return msg;
	}

	
	/**
	 * 
	 * @param context
	 * @return 是否显示广告
	 **/
	public static boolean isShowAds(Context context) {
		// The UMENG_CHANNEL meta-data value is the key for the remote config parameter. Ads show
		// only when that parameter is "on" and the locale language is Chinese.
		String switcher = MobclickAgent.getConfigParams(context,
				Util.getMetaData(context, "UMENG_CHANNEL"));
		XMLog.v("switcher:"+switcher);
		String phoneLanguage = java.util.Locale.getDefault().getLanguage();
		return  (switcher.equals("on") && phoneLanguage.contains("zh"));
	
	}

	/**
	 * 
	 * @param context
	 * @param name 工具的key
	 * @return 是否在工具中显示
	 */
	public static boolean isShowInTools(Context context, String name) {
		// Same "on" switch, looked up directly under the given key.
		String switcher = MobclickAgent.getConfigParams(context,
				name);
		XMLog.v("switcher:"+switcher);
		return  (switcher.equals("on"));
	
	}
	
	/**
	 * 
	 * 杀死后台进程，返回杀死的进程数量
	 */
	public static int killRunningProcess(Context ctx, ActivityManager am,
			PackagesInfo packageinfo) {
		// For each running process the RunningProcess helper loads its application and package
		// info. The package is restarted only when the process passes isGoodProcess and isNeedKill
		// and is not this app's own package.
		int killProcess = 0;
		List<RunningAppProcessInfo> listRunningProcess = am
				.getRunningAppProcesses();
		for (Iterator<ActivityManager.RunningAppProcessInfo> iterator = listRunningProcess
				.iterator(); iterator.hasNext();) {

			RunningAppProcessInfo running = iterator.next();
			RunningProcess runningProcess = new RunningProcess(ctx,
					running);
			runningProcess.fetchApplicationInfo(packageinfo);
			runningProcess.fetchPackageInfo();
			if (runningProcess.isGoodProcess()&& isNeedKill(runningProcess.getPackageName())
					&& !runningProcess.getPackageName().equals(ctx.getPackageName())) {

			
				am.restartPackage(runningProcess.getPackageName());
				// Counts processes, not packages: a package running two killable processes is
				// restarted twice and adds 2.
				killProcess++;

			}
		}
		return killProcess;
	}

	public static boolean isSoftInstalled(Context ct, String packName) {
		boolean result = false;
		PackageInfo packageInfo = null;
		try {
			// Flags 0 requests no extra info; the result depends only on whether the lookup throws
			// NameNotFoundException.
			packageInfo = ct.getPackageManager().getPackageInfo(packName, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (packageInfo != null) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}
	
	public static void showAboutusDialog(Context context){
		// Stays null if the lookup fails, and the version text is then set from that null.
		String versionName = null;
		try {
				PackageInfo pinfo = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0);
				versionName = pinfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Inflating needs an Activity's LayoutInflater, so context must be an Activity here.
		LinearLayout aboutLayout = (LinearLayout) ((Activity) context)
				.getLayoutInflater().inflate(R.layout.about, null);
		
		TextView versionText=(TextView)aboutLayout.findViewById(R.id.version);
		versionText.setText(versionName);
		new AlertDialog.Builder(context).setView(aboutLayout)
				.setIcon(R.drawable.icon).setTitle(R.string.aboutus)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					// The only button just closes the dialog.
					public void onClick(DialogInterface dialog, int which) {
					
						dialog.dismiss();
					}
				}).show();
	}
}
