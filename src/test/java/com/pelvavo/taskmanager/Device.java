package com.pelvavo.taskmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.pelvavo.util.CommonSettings;
import com.pelvavo.util.CpuManager;
import com.pelvavo.util.SettingsProvide;
import com.pelvavo.util.Util;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The device the tests run on: installed and running apps, and the app's process-wide state
 * cleared between tests (Robolectric gives each test a fresh application and data folder).
 */
public class Device {

	public static Context reset() throws Exception {
		setStatic(SettingsProvide.class, "_instance", null);
		setStatic(Util.class, "ignoreListFile", null);
		Util.ignoreList = null;
		Util.needAutoKillList = null;
		CpuManager._instance = null;
		SetListActivity.needAutoKillList = null;
		SetListActivity.which = 0;
		CommonSettings.setContext(RuntimeEnvironment.getApplication());
		Util.setContext(RuntimeEnvironment.getApplication());
		MainActivity.url = null;
		MainActivity.downloadUrl.clear();
		MainActivity.isNeedSelectFlow = false;
		MainActivity.isChecked = false;
		return RuntimeEnvironment.getApplication();
	}

	public static ApplicationInfo install(String packageName) {
		return install(packageName, true);
	}

	/**
	 * Installs an app, with one activity that the launcher lists if withActivity.
	 */
	public static ApplicationInfo install(String packageName, boolean withActivity) {
		Context context = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.processName = packageName;
		info.applicationInfo.nonLocalizedLabel = packageName.substring(packageName.lastIndexOf('.') + 1);
		shadowOf(context.getPackageManager()).installPackage(info);
		if (!withActivity) {
			return info.applicationInfo;
		}
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
		return info.applicationInfo;
	}

	/**
	 * Installs each app and runs it in a process of its own name (with this JVM's pid, so that
	 * its CPU figures can be read).
	 */
	public static void run(String... packageNames) {
		Context context = RuntimeEnvironment.getApplication();
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		for (String packageName : packageNames) {
			if (!packageName.equals(context.getPackageName())) {
				install(packageName);
			}
			processes.add(new ActivityManager.RunningAppProcessInfo(packageName, (int) ProcessHandle.current().pid(), null));
		}
		shadowOf(activityManager()).setProcesses(processes);
	}

	public static ActivityManager activityManager() {
		return (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
	}

	/**
	 * The package the last kill was for.
	 */
	public static String lastKilled() {
		return shadowOf(activityManager()).getBackgroundPackage();
	}

	/**
	 * How many of this process's open file descriptors point at a file of that name.
	 */
	public static int openHandles(String fileName) throws IOException {
		int count = 0;
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			for (Path fd : fds) {
				try {
					if (Files.readSymbolicLink(fd).toString().endsWith("/" + fileName)) {
						count++;
					}
				} catch (IOException closedMeanwhile) {
				}
			}
		}
		return count;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
