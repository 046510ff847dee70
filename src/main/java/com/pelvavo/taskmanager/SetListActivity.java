/*
 * Lets the user pick installed apps for one of two stored lists, the auto-clean list when the
 * intent extra "which" is 0 and the ignore list when it is 1 or missing, and writes the choice
 * back to a private file. onCreate binds views and builds mHandler; onResume then posts
 * MSG_SET_ADAPTER, whose handling registers LoadFinishReceiver, builds the candidate list (list1)
 * and the selected list (list2) in getRunningProcess, and broadcasts ACTION_LOADFINISH_MAIN so the
 * receiver attaches the adapters. The static fields which, needAutoKillList, list1, list2 and both
 * adapters carry this state. onPause calls saveCheckPackages, which writes the map's values to the
 * file chosen by which.
 */
package com.pelvavo.taskmanager;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvavo.listAdapter.PackagesListAdaptersAllApp;
import com.pelvavo.listAdapter.PackagesListAdaptersAutoList;
import com.pelvavo.util.AppInfo;
import com.pelvavo.util.CommonSettings;
import com.pelvavo.util.PackagesInfo;
import com.pelvavo.util.SettingsProvide;
import com.pelvavo.util.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SetListActivity extends UMActivity {
	/**
	 * Set to true by LoadFinishReceiver once the all-apps adapter is attached; from then on
	 * getRunningProcess does not rebuild allAppadapter and the receiver does not reattach it, so
	 * that list is built once per activity instance.
	 */
	boolean hasSetAllList;
	GestureDetector mGestureDetector;
	private RelativeLayout mainlay;
	private TextView selectedList;
	RelativeLayout hintClick;
	/**
	 * The same string is used for the broadcast sent in the handler and for the receiver's filter,
	 * so the two must stay equal.
	 */
	protected static final String ACTION_LOADFINISH_MAIN = "com.pelvavo.taskmanager.ACTION_LOADFINISH";
	private Button killbtn;
	private ImageView hint_click_txt;
	ListView needKillList;
	public final static boolean DEBUG = true;
	private ListView noNeedKillList;
	NotificationManager notificationManager;

	/**
	 * Replaced on every getRunningProcess call and wraps list2, the apps currently selected.
	 */
	public static PackagesListAdaptersAutoList.ProcessListAdapter neededKilladapter;
	public static PackagesListAdaptersAllApp.ProcessListAdapter allAppadapter;

	public static final String TAG = "TaskManager";
	private PackageManager pm;
	static ActivityManager am = null;
	/**
	 * 0 means the auto-clean list and 1 the ignore list. It is static so the static
	 * saveCheckPackages knows which file to write.
	 */
	public static int which = 0;
	private PackagesInfo packageinfo = null;
	private static File autoKillfile;
	public static FileWriter fOut = null;
	public static BufferedWriter bufWriter = null;
	private BroadcastReceiver loadFinish = new LoadFinishReceiver();
	private boolean isSetAllAppList = false;
	FileReader fileReader;
	public final String MYACTION = "android.intent.action.STARTMYAP";
	BufferedReader bufReader;

	private PackageInfo pkginfo = null;

	/**
	 * Maps which to a file in the app's private files directory: 0 gives autoKillfile.txt and 1
	 * gives ignoreListPath.txt. Any other value keeps whatever file the static field already held.
	 * A missing file is created empty, and an IOException is only printed before the file is
	 * returned. The context comes from CommonSettings, so setContext (done in onCreate) must run
	 * first.
	 */
	public static File getAutoKillFile(int which) {
		if (which == 0) {
			autoKillfile = CommonSettings.getContext().getFileStreamPath(
					"autoKillfile.txt");
		} else if (which == 1) {
			autoKillfile = CommonSettings.getContext().getFileStreamPath(
					"ignoreListPath.txt");
			Log.v("which1", "which=" + which);
			Log.v("file1", "file=" + autoKillfile.getAbsolutePath());

		}

		if (!autoKillfile.exists()) {
			try {
				autoKillfile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return autoKillfile;
	}

	/**
	 * Saves the selection each time the screen leaves the foreground, so changes made in the
	 * adapters reach the file.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		saveCheckPackages();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 获取要显示的列表，0为自动清理列表，1为忽略列表
		which = getIntent().getIntExtra("which", 1);
		packageinfo = new PackagesInfo(SetListActivity.this);
		// The lists are loaded by the handler after onResume returns, not inline. mHandler already
		// exists because onCreate always runs before onResume.
		Message msg = new Message();
		msg.what = MSG_SET_ADAPTER;
		mHandler.sendMessage(msg);

		// Each list type shows its tip dialog only once: the stored flag is set right after the
		// dialog is started.
		if (which == 0) {
			boolean isShow = SettingsProvide.getInstance(SetListActivity.this)
					.getIsshowAutokillTips();
			if (!isShow) {
				Intent i = new Intent(SetListActivity.this,
						DialogActivity.class);
				i.putExtra("title", getResources().getString(R.string.Warning));
				i.putExtra("content",
						getResources().getString(R.string.autoKillTips));
				i.putExtra("doWhat", 3);
				startActivity(i);
				SettingsProvide.getInstance(SetListActivity.this)
						.setIsshowAutokillTips(true);
			}

		} else if (which == 1) {
			boolean isShow = SettingsProvide.getInstance(SetListActivity.this)
					.getIsshowIgnoreTips();
			if (!isShow) {
				Intent i = new Intent(SetListActivity.this,
						DialogActivity.class);
				i.putExtra("title",

				getResources().getString(R.string.dialog_title));
				i.putExtra("content",
						getResources().getString(R.string.ignoreTips));
				i.putExtra("doWhat", 3);
				startActivity(i);
				SettingsProvide.getInstance(SetListActivity.this)
						.setIsshowIgnoreTips(true);
			}

		}

	}

	public static final int MSG_SET_ADAPTER = 0;
	public static final int MSG_REFRESH_HINTCLICK_SHOW = 1;
	/**
	 * a Handler to process the messages,you can use it creating a new thread,
	 * then process somethings in the thread and send a message by this
	 * handler's method what you can get in the method handleMessage
	 */
	public Handler mHandler;

	/**
	 * Returns the ActivityManager stored in onCreate, or null if no instance has been created yet.
	 */
	public static ActivityManager getAM() {
		return am;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// A display exactly 360 wide gets its own layout; every other width uses the default one.
		if (Util.getDisplayWidth(this) == 360) {
			setContentView(R.layout.autokill_list_360);
		} else {
			setContentView(R.layout.autokill_list);
		}

		// Must run before any getAutoKillFile call, because that method reads its context from
		// CommonSettings.
		CommonSettings.setContext(this);
		selectedList = (TextView) findViewById(R.id.selectedList);
		hintClick = (RelativeLayout) findViewById(R.id.hint_click);
		hint_click_txt = (ImageView) findViewById(R.id.click_hint_txt);

		which = getIntent().getIntExtra("which", 1);

		pm = getApplicationContext().getPackageManager();
		am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		packageinfo = new PackagesInfo(SetListActivity.this);
		needKillList = (ListView) this.findViewById(R.id.listKill);
		noNeedKillList = (ListView) this.findViewById(R.id.listnoneedKill);
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// The receiver is registered before the broadcast is sent so that it gets the
				// broadcast. getRunningProcess runs synchronously in between, so the adapters
				// exist by the time the broadcast arrives.
				case MSG_SET_ADAPTER: {
					IntentFilter filter = new IntentFilter(ACTION_LOADFINISH_MAIN);
					registerReceiver(loadFinish, filter);

					getRunningProcess();
					Intent loadFinish = new Intent(ACTION_LOADFINISH_MAIN);
					sendBroadcast(loadFinish);

					// The hint stays visible only when nothing is selected, and its image depends
					// on the list type and language. For example, which 0 with an empty list2 in a
					// Chinese locale uses click_autokill.
					if (which == 0) {
						if (list2.size() > 0) {
							hintClick.setVisibility(View.GONE);
						} else {
							if (Util.isChinese()) {
								hint_click_txt
										.setBackgroundResource(R.drawable.click_autokill);
							} else {
								hint_click_txt
										.setBackgroundResource(R.drawable.click_autokill_en);
							}

						}
					} else if (which == 1) {
						if (list2.size() > 0) {
							hintClick.setVisibility(View.GONE);
						} else {
							if (Util.isChinese()) {
								hint_click_txt
										.setBackgroundResource(R.drawable.click_ignore);
							} else {
								hint_click_txt
										.setBackgroundResource(R.drawable.click_ignore_en);
							}

						}
					}
				}

					break;
				// Hides the hint whatever the list contents.
				case MSG_REFRESH_HINTCLICK_SHOW:
					hintClick.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(loadFinish);
		super.onDestroy();
	}

	public PackagesInfo getPackageInfo() {
		return packageinfo;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Keys are package names, checked with containsKey, and values are what saveCheckPackages
	 * writes, one per line. The raw Map type means values are written through toString.
	 */
	public static Map needAutoKillList;// 保存自动清理或忽略列表

	static ArrayList<AppInfo> list1;
	public static ArrayList<AppInfo> list2;// list2保存已经选择了的列表

	/**
	 * Despite its name, this lists installed applications, not running processes. list1 gets an
	 * app if it declares at least one activity, is not default-ignored and its package name does
	 * not contain "yxlk". list2 gets an app if its name is a key of needAutoKillList and it is not
	 * default-ignored. Activities are not required for list2, so a package with none can appear in
	 * list2 but not in list1.
	 */
	public void getRunningProcess() {
		// 获取自动清理列表或忽略列表
		if (needAutoKillList != null) {
			needAutoKillList = null;
		}

		// For any which other than 0 or 1 the map stays null, list2 stays empty and
		// saveCheckPackages writes nothing.
		if (which == 0) {
			needAutoKillList = Util.getAutoKillList();
		} else if (which == 1) {
			needAutoKillList = Util.getIgnoreList();
			// Only the ignore list changes the title; the auto-clean list keeps the layout's text.
			selectedList.setText(R.string.ignoreTitle);

		}

		list1 = new ArrayList<AppInfo>();
		list2 = new ArrayList<AppInfo>();
		ArrayList<ApplicationInfo> list = (ArrayList<ApplicationInfo>) pm.getInstalledApplications(0);

		for (int i = 0; i < list.size(); i++) {
			AppInfo entry1 = new AppInfo();
			entry1.setInfo(list.get(i));
			String packageName = list.get(i).packageName;
			if (isGoodProcess(packageName)){
				if (!Util.defaultIgnore(packageName)) {
					if (!packageName.contains("yxlk")) {
						list1.add(entry1);
					}
				}
			}
			
			if (needAutoKillList != null) {
				if (needAutoKillList.containsKey(packageName)&&!Util.defaultIgnore(packageName)) {
					list2.add(entry1);
				}
			}
		}

		neededKilladapter = new PackagesListAdaptersAutoList.ProcessListAdapter(
				this, list2);
		// The all-apps adapter is created only until the receiver has attached one, so later
		// resumes rebuild list1 but keep the first adapter.
		if (!hasSetAllList) {
			allAppadapter = new PackagesListAdaptersAllApp.ProcessListAdapter(
					this, list1);
		}
	}

	/**
	 * Returns true only when the package is found and declares at least one activity (requested
	 * with GET_ACTIVITIES). An unknown package prints the exception and gives false. The lookup
	 * result is kept in the field pkginfo.
	 */
	public boolean isGoodProcess(String packageName) {

		boolean result = false;
		try {
			pkginfo = pm.getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			pkginfo = null;
		}
		if (pkginfo != null) {
			if (pkginfo.activities != null) {
				if (pkginfo.activities.length > 0) {
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * Overwrites the file for the current which, since FileWriter without append truncates it,
	 * with each map value followed by "\n". For values "a" and "b" it writes "a\nb\n" in the map's
	 * iteration order. A null map leaves the file untouched.
	 */
	public static void saveCheckPackages() {

		if (needAutoKillList != null) {

			autoKillfile = SetListActivity.getAutoKillFile(which);
			Log.v("which", "which=" + which);
			Log.v("file", "which=" + autoKillfile.getPath());

			try {
				fOut = new FileWriter(autoKillfile);
			} catch (IOException e) {
				e.printStackTrace();
			}
			bufWriter = new BufferedWriter(fOut);

			// 把Map中所有的值读取到字符串ArrayList
			List tempList = new ArrayList();
			tempList.addAll(needAutoKillList.values());

			// An empty map writes a single space instead of nothing.
			if (needAutoKillList.size() == 0) {
				try {
					bufWriter.write(" ");
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			for (int i = 0; i < tempList.size(); i++) {

				try {

					bufWriter.write(tempList.get(i).toString() + "\n");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// The buffered writer is flushed first so its pending text reaches fOut before fOut is
			// closed.
			try {
				bufWriter.flush();
				fOut.flush();

				fOut.close();
				bufWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the main thread. It attaches the selected-list adapter on every load but the
	 * all-apps adapter only the first time.
	 */
	private class LoadFinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			setProgressBarIndeterminateVisibility(false);
			needKillList.setAdapter(neededKilladapter);
			neededKilladapter.notifyDataSetChanged();
			if (!hasSetAllList) {
				noNeedKillList.setAdapter(allAppadapter);
				allAppadapter.notifyDataSetChanged();
				hasSetAllList = true;
			}
		}
	}
}
