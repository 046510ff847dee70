/*
 * Tests automatic killing end to end. Apps are installed and marked as running on the shadow
 * ActivityManager, the auto-kill and ignore lists are written as files of package names, and
 * settings go through SettingsProvide. KillServer is created and awaited until it stops itself.
 * Checks cover the alarm interval (20 minutes by default, 5 when stored), the last killed package,
 * the toast text, notification 100 when more apps run than allowed, and what the boot receiver
 * schedules and starts. Device.reset clears static state before each test.
 */
package com.pelvavo.taskmanager;

import static com.pelvavo.taskmanager.SetListActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pelvavo.util.SettingsProvide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/** The auto-kill list at work: the alarm, KillServer and the boot receiver. */
@RunWith(RobolectricTestRunner.class)
public class AutoKillTest {
	Application app;
	SettingsProvide settings;
	ActivityManager am;
	ShadowAlarmManager alarms;

	@Before
	public void setUp() throws Exception {
		app = (Application) Device.reset();
		settings = SettingsProvide.getInstance(app);
		am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** Installs and runs n apps; returns their packages. */
	private List<String> running(int n) {
		List<String> pkgs = new ArrayList<String>();
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		for (int i = 0; i < n; i++) {
			String pkg = "com.example.app" + i;
			Device.install(pkg, true);
			pkgs.add(pkg);
			// pid 2000+i keeps pids distinct, and processName equals the package so each process
			// maps back to its installed app.
			processes.add(new ActivityManager.RunningAppProcessInfo(pkg, 2000 + i, null));
		}
		shadowOf(am).setProcesses(processes);
		return pkgs;
	}

	private void writeList(String name, String pkg) throws Exception {
		// The file sits in the app's private files dir, with one package per line.
		FileWriter w = new FileWriter(app.getFileStreamPath(name));
		w.write(pkg + "\n");
		w.close();
	}

	/** Creates KillServer and waits until its worker thread has finished and stopped it. */
	private void runKillServer() throws Exception {
		// create() starts KillServer's work on a worker thread, hence the polling below, every 10
		// ms for up to 20 s.
		KillServer server = Robolectric.buildService(KillServer.class).create().get();
		long end = System.currentTimeMillis() + 20000;
		while (!shadowOf(server).isStoppedBySelf() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertTrue(shadowOf(server).isStoppedBySelf());
		// Runs the main looper's queued work so that posted toasts and notifications exist before
		// the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Notification notification() {
		// Only notification id 100 is checked; null when none was posted.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
	}

	@Test
	public void appAddedToAutoKillListIsKilledWhenTheAlarmFires() throws Exception {
		List<String> pkgs = running(2);
		ActivityController<SetListActivity> c = open(0);
		tile(c.get(), R.id.listnoneedKill, "app1").performClick();
		c.pause();
		assertTrue(settings.getIsautokill());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// 20 × 60000 = 1,200,000 ms is the interval when none is stored.
		assertEquals(20 * 60000L, alarm.getIntervalMs());

		// Firing the alarm's PendingIntent must start KillServer.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(KillServer.class.getName(), target(shadowOf(app).getNextStartedService()));
		runKillServer();
		// getBackgroundPackage records the last kill; tapping "app1" put pkgs.get(1) on the list.
		assertEquals(pkgs.get(1), shadowOf(am).getBackgroundPackage());
		assertEquals("Auto-killed 1 apps", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void notifiesWhenMoreAppsRunThanTheMaximum() throws Exception {
		// Eleven running apps against a maximum of 10 must post a notification that opens
		// MainActivity.
		running(11);
		settings.setIsopen(true);
		settings.setMaxRunningAppNum(10);
		runKillServer();
		Notification n = notification();
		assertEquals(MainActivity.class.getName(), target(shadowOf(n.contentIntent).getSavedIntent()));
	}

	@Test
	public void killedAppsDoNotCountTowardsTheMaximum() throws Exception {
		// One of the 11 apps is on the auto-kill list; once it is killed, 10 remain, which is not
		// above 10, so no notification is expected.
		List<String> pkgs = running(11);
		writeList("autoKillfile.txt", pkgs.get(0));
		settings.setIsautokill(true);
		settings.setIsopen(true);
		settings.setMaxRunningAppNum(10);
		runKillServer();
		assertEquals(pkgs.get(0), shadowOf(am).getBackgroundPackage());
		assertNull(notification());
	}

	@Test
	public void ignoredAppIsNotKilledEvenWhenOnTheAutoKillList() throws Exception {
		List<String> pkgs = running(1);
		writeList("autoKillfile.txt", pkgs.get(0));
		// The same package is on both lists; the ignore list wins, so nothing is killed.
		writeList("ignoreListPath.txt", pkgs.get(0));
		settings.setIsautokill(true);
		runKillServer();
		assertNull(shadowOf(am).getBackgroundPackage());
	}

	@Test
	public void bootReArmsTheAlarmAtTheStoredIntervalAndStartsScreenKillServer() {
		settings.setIsautokill(true);
		// Stored in minutes: 5 gives 5 × 60000 = 300,000 ms.
		settings.setKillTimeInterval(5);
		new BootCompleteBroadcastServer().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(5 * 60000L, alarms.getNextScheduledAlarm().getIntervalMs());
		assertEquals(ScreenKillServer.class.getName(), target(shadowOf(app).getNextStartedService()));
	}

	@Test
	public void bootWithOnlyNotifyOnAlsoReArmsTheAlarm() {
		// Notify alone, with auto-kill off, also needs the alarm.
		settings.setIsopen(true);
		new BootCompleteBroadcastServer().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(20 * 60000L, alarms.getNextScheduledAlarm().getIntervalMs());
	}

	@Test
	public void bootWithAutoKillAndNotifyOffSetsNoAlarm() {
		new BootCompleteBroadcastServer().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// With both settings off, no alarm is set, yet a service is still started.
		assertNull(alarms.getNextScheduledAlarm());
		assertNotNull(shadowOf(app).getNextStartedService());
	}
}
