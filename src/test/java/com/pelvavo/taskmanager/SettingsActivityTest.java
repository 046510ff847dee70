/*
 * Robolectric tests for SettingsActivity and ShortcutUsage. Each test opens the settings screen,
 * clicks a row by id, and checks the values saved in SettingsProvide, the summary texts, the alarm
 * scheduled through AlarmManager, and the intents started or broadcast. choose clicks a row and
 * then an item in the list dialog it opens. The examples give the index-to-value mapping: interval
 * index 2 is 10 minutes, index 4 is 30 minutes, and max index 0 is 10 apps. The last two tests
 * start ShortcutUsage with ACTION_CREATE_SHORTCUT or another action and check the result it sets.
 */
package com.pelvavo.taskmanager;

import static com.pelvavo.taskmanager.SetListActivityTest.target;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvavo.util.SettingsProvide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen, and the launcher's create-shortcut request. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	Application app;
	SettingsProvide settings;

	@Before
	public void setUp() throws Exception {
		app = (Application) Device.reset();
		// The settings object is taken for the same context the activity uses, so values set here
		// are the ones the screen reads.
		settings = SettingsProvide.getInstance(app);
	}

	private SettingsActivity open() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks a row, then the item at position in the choice dialog it opens. */
	private void choose(Activity a, int row, int position) {
		a.findViewById(row).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = dialog.getListView();
		items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
	}

	@Test
	public void freshInstallShows20MinutesAnd25Apps() {
		SettingsActivity a = open();
		// The defaults are checked by substring: 20 minutes and 25 apps.
		assertTrue(text(a, R.id.summary_time).contains("20"));
		assertTrue(text(a, R.id.summary_maxnum).contains("25"));
	}

	@Test
	public void intervalDialogStoresTheChosenMinutesAndReschedulesTheAlarm() {
		SettingsActivity a = open();
		// Turning notify on first means an alarm exists before the interval changes. Afterwards
		// exactly one alarm is left, with a repeat of 10 × 60000 = 600000 ms, so the new interval
		// replaces the old alarm instead of adding a second one.
		a.findViewById(R.id.isnotify).performClick();
		choose(a, R.id.autokill_time, 2);
		assertEquals(10, settings.getKillTimeInterval());
		assertEquals(2, settings.getKillTimeIndex());
		assertTrue(text(a, R.id.summary_time).contains("10"));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(10 * 60000L, alarms.getNextScheduledAlarm().getIntervalMs());
	}

	@Test
	public void maximumDialogStoresTheChosenCount() {
		// With isopen set before open, the max_num row is enabled and can be clicked.
		settings.setIsopen(true);
		SettingsActivity a = open();
		assertTrue(a.findViewById(R.id.max_num).isEnabled());
		choose(a, R.id.max_num, 0);
		assertEquals(10, settings.getMaxRunningAppNum());
		assertEquals(0, settings.getMaxRunningAppNumIndex());
		assertTrue(text(a, R.id.summary_maxnum).contains("10"));
	}

	@Test
	public void screenRowsToggleAndPersist() {
		SettingsActivity a = open();
		// The screen-on and screen-off rows are independent: turning screen-on off leaves
		// screen-off on.
		a.findViewById(R.id.screenon).performClick();
		a.findViewById(R.id.screenoff).performClick();
		assertTrue(settings.getIsScreenOnKill());
		assertTrue(settings.getIsScreenOffKill());
		a.findViewById(R.id.screenon).performClick();
		assertFalse(settings.getIsScreenOnKill());
		assertTrue(settings.getIsScreenOffKill());
	}

	@Test
	public void ignoreAndAutoKillRowsOpenTheListEditor() {
		SettingsActivity a = open();
		a.findViewById(R.id.set_ignore).performClick();
		Intent ignore = shadowOf(a).getNextStartedActivity();
		a.findViewById(R.id.set_autokill).performClick();
		Intent autokill = shadowOf(a).getNextStartedActivity();
		assertEquals(SetListActivity.class.getName(), target(ignore));
		// The ignore row passes which = 1 and the auto-kill row passes which = 0; -1 as the
		// default shows a missing extra.
		assertEquals(1, ignore.getIntExtra("which", -1));
		assertEquals(SetListActivity.class.getName(), target(autokill));
		assertEquals(0, autokill.getIntExtra("which", -1));
	}

	@Test
	public void turningNotifyOnSchedulesTheAlarmAtTheChosenInterval() {
		// Index 4 is saved before the screen opens, so turning notify on schedules a 30 × 60000 =
		// 1800000 ms repeat.
		settings.setKillTimeIndex(4);
		SettingsActivity a = open();
		a.findViewById(R.id.isnotify).performClick();
		assertTrue(settings.getIsopen());
		assertTrue(a.findViewById(R.id.max_num).isEnabled());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(30 * 60000L, alarm.getIntervalMs());
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
		// The alarm's PendingIntent is expected to start BroadcastServer, read from its saved
		// intent.
		assertEquals(BroadcastServer.class.getName(), target(shadowOf(alarm.operation).getSavedIntent()));
	}

	@Test
	public void shortcutRowAsksTheLauncherToInstallTheShortcutWhenActive() {
		// Nothing is added to MainActivity.downloadUrl here, unlike the next test, so the row
		// sends the install broadcast.
		open().findViewById(R.id.addshortcut).performClick();
		Intent sent = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.getAction());
		assertEquals(ShortcutActivity.class.getName(), target(sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)));

		// The launcher removes the shortcut whose intent matches the one it installed.
		ShortcutUsage.delShortcut(app);
		Intent removed = shadowOf(app).getBroadcastIntents().get(1);
		assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", removed.getAction());
		// Intent does not override equals, so the two shortcut intents are compared through their
		// toUri(0) strings.
		assertEquals(((Intent) sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).toUri(0),
				((Intent) removed.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).toUri(0));
	}

	@Test
	public void shortcutRowOpensTheExplanationWhenToolsAreMissing() {
		// With a tool still listed for download, the row opens DialogActivity with code 8 and
		// sends no broadcast.
		MainActivity.downloadUrl.add("http://127.0.0.1/tool.apk");
		SettingsActivity a = open();
		a.findViewById(R.id.addshortcut).performClick();
		Intent dialog = shadowOf(a).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), target(dialog));
		assertEquals(8, dialog.getIntExtra("doWhat", -1));
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
	}

	@Test
	public void createShortcutRequestReturnsNameIconAndShortcutIntent() {
		Intent request = new Intent(Intent.ACTION_CREATE_SHORTCUT);
		// A create-shortcut request sets RESULT_OK with the shortcut's name, icon resource and
		// intent, and then finishes.
		ShortcutUsage a = Robolectric.buildActivity(ShortcutUsage.class, request).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		assertEquals(app.getString(R.string.shortcut_name), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertNotNull(result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE));
		assertEquals(ShortcutActivity.class.getName(), target(result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)));
		assertTrue(a.isFinishing());
	}

	@Test
	public void otherRequestIsCancelled() {
		// Any other action ends with RESULT_CANCELED.
		ShortcutUsage a = Robolectric.buildActivity(ShortcutUsage.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}
}
