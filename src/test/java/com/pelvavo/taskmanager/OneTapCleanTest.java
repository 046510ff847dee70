/*
 * Tests the one-tap clean started from ShortcutActivity and the kill that ScreenKillServer runs on
 * a screen event. KillRecorder replaces ActivityManager.killBackgroundProcesses: it appends the
 * package to the static killed list and adds 100 MB to the static MemoryInfo, which device() also
 * passes to the shadow. device() clears that state and sets 700 of 2048 MB free. It writes notes
 * to the ignore file and lists running processes: music, notes and launcherpro with activities,
 * noui without one, and this app. From these, both tests expect only music to be killed.
 */
package com.pelvavo.taskmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.*;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvavo.util.CommonSettings;
import com.pelvavo.util.SettingsProvide;
import com.pelvavo.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileWriter;
import java.util.*;

/** One-tap clean and screen kill. restartPackage calls killBackgroundProcesses: recorded, freeing 100 MB. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OneTapCleanTest.KillRecorder.class)
public class OneTapCleanTest {
	/**
	 * Both fields are static so that the shadow instance created by Robolectric and the test work
	 * on the same objects; device() resets them before each test.
	 */
	static final List<String> killed = new ArrayList<>();
	static final ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();

	@Implements(ActivityManager.class)
	public static class KillRecorder extends ShadowActivityManager {
		@Implementation
		protected void killBackgroundProcesses(String pkg) {
			killed.add(pkg);
			// One kill adds 100 << 20 bytes, so 700 MB free becomes 800 MB.
			memory.availMem += 100L << 20;
		}
	}

	Application ctx;
	List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<>();

	@Before
	public void device() throws Exception {
		ctx = (Application) Device.reset();
		killed.clear();
		ActivityManager am = ctx.getSystemService(ActivityManager.class);
		memory.availMem = 700L << 20;
		memory.totalMem = 2048L << 20;
		shadowOf(am).setMemoryInfo(memory);
		// The ignore file is written before any activity or service reads it.
		try (FileWriter w = new FileWriter(ctx.getFileStreamPath("ignoreListPath.txt"))) {
			w.write("com.example.notes\n");
		}
		run("com.example.music", true);
		run("com.example.notes", true);
		run("com.example.launcherpro", true);
		run("com.example.noui", false);
		// This app's own process is listed too, with pid 1.
		running.add(new ActivityManager.RunningAppProcessInfo(ctx.getPackageName(), 1, null));
		shadowOf(am).setProcesses(running);
	}

	private void run(String pkg, boolean withActivity) {
		Device.install(pkg, withActivity);
		// Pids are 1000 plus the list size at the time: music 1000, notes 1001, launcherpro 1002,
		// noui 1003.
		running.add(new ActivityManager.RunningAppProcessInfo(pkg, 1000 + running.size(), null));
	}

	@Test
	public void shortcutKillsSelectedAppsShowsRatesAndFinishes() throws Exception {
		Intent shortcut = new Intent("com.pelvavo.taskmanager.shortcut").setClass(ctx, ShortcutActivity.class);
		// The bounds 100..200 have their centre at x = 150, which the margin check below uses.
		shortcut.setSourceBounds(new Rect(100, 100, 200, 200));
		// Only create runs here: the kill and the rate text are checked before start.
		ActivityController<ShortcutActivity> c = Robolectric.buildActivity(ShortcutActivity.class, shortcut).create();
		ShortcutActivity a = c.get();

		assertEquals(List.of("com.example.music"), killed);
		// The auto-kill list is read once for each running app; each read closes its file.
		assertEquals(0, Device.openHandles("autoKillfile.txt"));
		// 700 of 2048 MB free: 100 - 34 - 5.
		assertEquals("61%", ((TextView) a.findViewById(R.id.txt_memoryrate)).getText().toString());
		// Centred over the icon: 150 - 62 / 2.
		assertEquals(119, ((RelativeLayout.LayoutParams) a.findViewById(R.id.shortcutlay).getLayoutParams()).leftMargin);

		// After the activity becomes visible it is expected to finish without input; the main
		// looper is idled every 50 ms for up to 5 seconds.
		c.start().resume().visible();
		long end = System.currentTimeMillis() + 5000;
		while (!a.isFinishing() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(a.isFinishing());
		// 800 of 2048 MB free after the kill: 100 - 39 - 5.
		assertEquals(a.getString(R.string.toast_killtask) + 1 + a.getString(R.string.toast_unit)
				+ a.getString(R.string.toast_releaseMemory) + "100MB" + a.getString(R.string.memory_usage) + "56%",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void screenKillRunsOnlyOnTheEnabledEvent() {
		// The test expects the created service to react to the screen broadcasts sent below.
		Robolectric.buildService(ScreenKillServer.class).create();
		// Only the screen-on kill is turned on, so screen off kills nothing and screen on kills
		// music.
		SettingsProvide.getInstance(ctx).setIsScreenOnKill(true);

		ctx.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Idling the main looper delivers the broadcast before killed is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(), killed);

		ctx.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("com.example.music"), killed);
	}
}
