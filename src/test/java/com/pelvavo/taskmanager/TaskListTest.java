/*
 * Checks the task list screen end to end under Robolectric. Each test first registers fake apps
 * with app(), which installs the package and adds it to the shadow ActivityManager's running
 * processes, and only then builds MainActivity, so the list is filled from those processes. rows()
 * forces a layout to get at the row views, and tapMenu() drives the long-press popup by matching
 * item text. Traffic replaces the per-uid byte counters for the one test that checks exact shares.
 */
package com.pelvavo.taskmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.*;
import android.net.TrafficStats;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvavo.util.CpuManager;
import com.pelvavo.util.SettingsProvide;
import com.pelvavo.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.*;

/** The task list: each running app's row, its figures and its long-press menu. */
@RunWith(RobolectricTestRunner.class)
public class TaskListTest {
	/**
	 * The JVM's own pid, so each fake process points at a real /proc entry that the CPU figures
	 * can be read from.
	 */
	static final int PID = (int) ProcessHandle.current().pid();
	Application ctx;
	ActivityManager am;
	/**
	 * Grows across app() calls, because setProcesses replaces the whole list each time; two apps
	 * means two entries, all with the same PID.
	 */
	List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<>();

	@Before
	public void reset() throws Exception {
		ctx = (Application) Device.reset();
		am = Device.activityManager();
		// Today's channel report counts as sent: MainActivity posts nothing.
		ctx.getSharedPreferences("sendLogIdentify", 0).edit()
				.putString("upLogDay", new SimpleDateFormat("yyyyMMdd").format(new Date())).commit();
	}

	/**
	 * Installs pkg with the given uid, with or without an activity according to withActivity, and
	 * marks it running under this JVM's pid.
	 */
	private void app(String pkg, int uid, boolean withActivity) {
		Device.install(pkg, withActivity).uid = uid;
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(pkg, PID, null);
		p.uid = uid;
		running.add(p);
		shadowOf(am).setProcesses(running);
	}

	/** The app views inside the task ListView's R.layout.row rows. */
	private static List<View> rows(MainActivity a) {
		// A ListView makes no child views until it is measured and laid out, so without these
		// steps getChildCount would stay 0.
		ListView list = a.findViewById(R.id.list_layer);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) list.getChildAt(i);
			// Rows with no child are skipped, leaving one entry for each app view actually shown.
			if (row.getChildCount() > 0) {
				rows.add(row.getChildAt(0));
			}
		}
		return rows;
	}

	/**
	 * The long click must be handled (true); the popup it opens is expected to hold one TextView
	 * per menu item, and the item whose text equals the title string is clicked.
	 */
	private void tapMenu(View row, int title) {
		assertTrue(row.performLongClick());
		ViewGroup menu = (ViewGroup) shadowOf(ctx).getLatestPopupWindow().getContentView();
		for (int i = 0; i < menu.getChildCount(); i++) {
			TextView item = (TextView) menu.getChildAt(i);
			if (item.getText().toString().equals(ctx.getString(title))) {
				item.performClick();
				return;
			}
		}
		fail("no menu item " + ctx.getString(title));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void rowShowsCpuAndTrafficSharesOfEachAppWithActivities() {
		app("com.example.music", 20001, true);
		app("com.example.noui", 20002, false);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();

		List<View> rows = rows(a);
		// Only the app installed with an activity gets a row; com.example.noui is left out.
		assertEquals(1, rows.size());
		assertEquals("music", text(rows.get(0), R.id.list_name));
		// One decimal digit, with either a dot or a comma depending on the locale.
		assertTrue(text(rows.get(0), R.id.power).matches("\\d+[.,]\\d%"));
		assertTrue(text(rows.get(0), R.id.traffic).matches("\\d+[.,]\\d%"));
		// The shown share rests on this process's own /proc figures: busy, yet part of the total.
		float rate = CpuManager.getInstance(a).getProcessCPU(PID).rate();
		assertTrue("rate " + rate, rate > 0 && rate <= 1);
	}

	@Test
	public void openStartsFirstActivityOfAppWithoutLauncherEntry() {
		app("com.example.music", 20001, true);
		// With its intent filter cleared, the app has no launcher entry, so Open has to fall back
		// to its declared activity com.example.music.Main.
		shadowOf(ctx.getPackageManager()).clearIntentFilterForActivity(new ComponentName("com.example.music", "com.example.music.Main"));
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();

		tapMenu(rows(a).get(0), R.string.menu_open);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, started.getAction());
		assertEquals(new ComponentName("com.example.music", "com.example.music.Main"), started.getComponent());
	}

	/** The row's ignore keeps the name as installed; a later screen-off kill must spare the app. */
	@Test
	public void appIgnoredFromItsRowIsNotKilledAtScreenOff() {
		app("com.example.MusicHD", 20001, true);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		tapMenu(rows(a).get(0), R.string.menu_ignore);

		Robolectric.buildService(ScreenKillServer.class).create();
		SettingsProvide.getInstance(ctx).setIsScreenOffKill(true);
		ctx.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Runs the broadcast and anything it posted before the check.
		shadowOf(Looper.getMainLooper()).idle();
		// The shadow records the package passed to killBackgroundProcesses; null means no kill was
		// requested.
		assertNull(shadowOf(am).getBackgroundPackage());
	}

	@Implements(TrafficStats.class)
	public static class Traffic extends ShadowTrafficStats {
		@Implementation
		protected static long getUidRxBytes(int uid) {
			// uid 20001 counts 200+100=300 bytes and uid 20002 500+200=700; every other uid
			// reports UNSUPPORTED.
			return uid == 20001 ? 200 : uid == 20002 ? 500 : TrafficStats.UNSUPPORTED;
		}

		@Implementation
		protected static long getUidTxBytes(int uid) {
			return uid == 20001 ? 100 : uid == 20002 ? 200 : TrafficStats.UNSUPPORTED;
		}
	}

	/** 300 and 700 bytes give 0.3 and 0.7; a uid shared by two apps and uids without counters add nothing. */
	@Test
	@Config(shadows = Traffic.class)
	public void trafficSharesAreOfTheBytesCounted() {
		app("com.example.music", 20001, true);
		app("com.example.mail", 20002, true);
		// Shares uid 20002 with mail; counting its bytes twice would give 1400 and turn the 300
		// into 300/1700, about 0.18, instead of 0.3.
		app("com.example.mailsync", 20002, true);
		Map<Integer, Double> rates = CpuManager.getInstance(ctx).getAllUidRatingmapping();
		assertEquals(0.3, rates.get(20001), 1e-9);
		assertEquals(0.7, rates.get(20002), 1e-9);
	}
}
