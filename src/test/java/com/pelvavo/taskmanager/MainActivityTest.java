/*
 * Robolectric tests for MainActivity's pages: the task list (tap to kill, select all, long-press
 * menu), the uninstall page, the toolbox grid, the options menu, and two flags read at start. Each
 * test sets up installed or running packages through Device, starts the activity and acts on views
 * found by id. The helpers idle Device before reading list rows, read the static list behind
 * TaskListAdapters.ProcessListAdapter for the remaining tasks, and read the list files from app
 * storage. The results are checked through killed packages, started intents, toasts, files and
 * alarms.
 */
package com.pelvavo.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelvavo.listAdapter.TaskListAdapters;
import com.pelvavo.util.SettingsProvide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = Device.reset();
	}

	private MainActivity start() {
		// setup() runs create, start and resume, so the views are ready when this returns.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The app view of the task list's row at position. */
	private View task(MainActivity activity, int position) {
		// Device is idled first so pending work has updated the rows. position is the index among
		// the ListView's current child rows, and child 0 of a row is the app view.
		Device.idle();
		ListView list = (ListView) activity.findViewById(R.id.list_layer);
		return ((ViewGroup) list.getChildAt(position)).getChildAt(0);
	}

	private List<String> tasks() {
		List<String> names = new ArrayList<String>();
		// The adapter's static list holds the tasks the page shows; its package names are read in
		// order.
		for (int i = 0; i < TaskListAdapters.ProcessListAdapter.list.size(); i++) {
			names.add(TaskListAdapters.ProcessListAdapter.list.get(i).getPackageName());
		}
		return names;
	}

	@Test
	public void tappingATaskKillsItAndTakesItOffTheList() {
		Device.run("com.example.music", "com.example.browser");
		MainActivity activity = start();
		assertEquals("music", ((TextView) task(activity, 0).findViewById(R.id.list_name)).getText().toString());

		// Row 0 is music, so music is killed; the list then holds only browser, and row 0 shows
		// it.
		task(activity, 0).performClick();

		assertEquals("com.example.music", Device.lastKilled());
		assertEquals("[com.example.browser]", tasks().toString());
		assertEquals("browser", ((TextView) task(activity, 0).findViewById(R.id.list_name)).getText().toString());
	}

	@Test
	public void selectAllAndKillKillsEveryCheckedTaskButThisApp() {
		Device.run("com.example.music", context.getPackageName(), "com.example.browser");
		MainActivity activity = start();
		// Pressing kill with nothing selected is expected to give the task_noselected toast.
		activity.findViewById(R.id.btn_killer).performClick();
		assertEquals(context.getString(R.string.task_noselected), ShadowToast.getTextOfLatestToast());

		CheckBox selectAll = (CheckBox) activity.findViewById(R.id.selectAll);
		// Select all sets the static MainActivity.isChecked; unchecking row 0 (music) must then
		// clear the select-all box.
		selectAll.performClick();
		assertTrue(MainActivity.isChecked);
		task(activity, 0).findViewById(R.id.choice_icon).performClick();
		Device.idle();
		assertFalse("unchecking an entry clears select-all", selectAll.isChecked());
		activity.findViewById(R.id.btn_killer).performClick();

		// Browser is the only one killed: music was unchecked and this app is kept although it was
		// checked, so [music, this app] remain.
		assertEquals("com.example.browser", Device.lastKilled());
		assertEquals("[com.example.music, " + context.getPackageName() + "]", tasks().toString());
	}

	/**
	 * A long press is expected to open a popup with exactly 5 text items; the one whose text
	 * equals the string resource action is clicked, and if none matches nothing is clicked.
	 */
	private void longPressMenu(MainActivity activity, int position, int action) {
		task(activity, position).performLongClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup items = (ViewGroup) menu.getContentView();
		assertEquals(5, items.getChildCount());
		for (int i = 0; i < items.getChildCount(); i++) {
			TextView item = (TextView) items.getChildAt(i);
			if (item.getText().toString().equals(context.getString(action))) {
				item.performClick();
			}
		}
	}

	@Test
	public void longPressMenuIgnoresAutoKillsOpensUninstallsAndKills() throws Exception {
		Device.run("com.example.music", "com.example.browser", "com.example.notes");
		MainActivity activity = start();

		longPressMenu(activity, 0, R.string.menu_open);
		assertEquals("com.example.music", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
		longPressMenu(activity, 0, R.string.menu_uninstall);
		Intent delete = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.example.music", delete.getDataString());

		// Each of ignore, auto-kill and kill takes row 0 off the list: ignore writes music,
		// auto-kill then gets browser, kill then gets notes, and the list ends empty.
		longPressMenu(activity, 0, R.string.menu_ignore);
		assertEquals("com.example.music\n", read("ignoreListPath.txt"));
		SettingsProvide settings = SettingsProvide.getInstance(context);
		// With a 5-minute interval, the auto-kill alarm is expected to repeat every 5 × 60000 =
		// 300000 ms.
		settings.setKillTimeInterval(5);
		longPressMenu(activity, 0, R.string.menu_autokill);
		assertEquals("com.example.browser\n", read("autoKillfile.txt"));
		assertTrue(settings.getIsautokill());
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		assertEquals(5 * 60000L, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());
		longPressMenu(activity, 0, R.string.menu_kill);
		assertEquals("com.example.notes", Device.lastKilled());
		assertTrue(tasks().isEmpty());
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	private String read(String name) throws Exception {
		// getFileStreamPath points into the app's files directory; the bytes are decoded with the
		// default charset.
		return new String(Files.readAllBytes(context.getFileStreamPath(name).toPath()));
	}

	/** Taps the uninstall page's entry with this label. */
	private void tapApp(MainActivity activity, String label) {
		Device.idle();
		ListView list = (ListView) activity.findViewById(R.id.uninstalllist);
		for (int row = 0; row < list.getChildCount(); row++) {
			ViewGroup apps = (ViewGroup) list.getChildAt(row);
			for (int i = 0; i < apps.getChildCount(); i++) {
				TextView name = (TextView) apps.getChildAt(i).findViewById(R.id.list_name);
				if (name.getText().toString().equals(label)) {
					apps.getChildAt(i).performClick();
				}
			}
		}
	}

	@Test
	public void uninstallSendsUserAppsToTheUninstallerAndSystemAppsToTheRootDialog() {
		Device.install("com.example.notes");
		ApplicationInfo system = Device.install("com.example.radio");
		// The system flag and a sourceDir under /system/app make radio a system app.
		system.flags |= ApplicationInfo.FLAG_SYSTEM;
		system.sourceDir = "/system/app/Radio.apk";
		MainActivity activity = start();
		tapApp(activity, "notes");
		tapApp(activity, "radio");
		Device.idle();
		assertTrue(((TextView) activity.findViewById(R.id.txt_selected)).getText().toString().contains("2"));

		activity.findViewById(R.id.btn_uninstall).performClick();

		boolean user = false, root = false;
		// All started activities are read in turn. Because user and root are overwritten on each
		// match, the last DELETE intent and the last dialog intent decide them. The system app
		// goes to DialogActivity code 5 with its sourceDir as dir.
		for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null;) {
			if (Intent.ACTION_DELETE.equals(started.getAction())) {
				user = "package:com.example.notes".equals(started.getDataString());
			} else {
				assertEquals(DialogActivity.class.getName(), started.getComponent().getClassName());
				assertEquals(5, started.getIntExtra("doWhat", 0));
				root = "/system/app/Radio.apk".equals(started.getStringExtra("dir"));
			}
		}
		assertTrue(user && root);
	}

	@Test
	public void toolboxListsInstalledDefaultToolsAndATapStartsOne() {
		Device.install("com.android.calculator2");
		MainActivity activity = start();
		GridView grid = (GridView) activity.findViewById(R.id.GridView);
		// Of the packages installed here only calculator2 is shown, so the grid has exactly one
		// cell.
		assertEquals(1, grid.getAdapter().getCount());
		assertTrue(MainActivity.isActive());

		// The view passed to the click comes fresh from the adapter for position 0; the id
		// argument is 0.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

		assertEquals("com.android.calculator2", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void toolboxCellReusedForAnotherToolShowsThatTool() {
		Device.install("com.android.deskclock");
		Device.install("com.android.calculator2");
		GridView grid = (GridView) start().findViewById(R.id.GridView);

		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("deskclock", ((TextView) cell.findViewById(R.id.ItemText)).getText().toString());
		// Passing the deskclock cell back as convertView for position 1 checks that a reused cell
		// is bound again and shows calculator2.
		cell = grid.getAdapter().getView(1, cell, grid);
		assertEquals("calculator2", ((TextView) cell.findViewById(R.id.ItemText)).getText().toString());
	}

	@Test
	public void menuOpensSettingsAndAbout() {
		MainActivity activity = start();
		// Menu item id 1 opens settings and id 2 opens the about dialog.
		shadowOf(activity).clickMenuItem(1);
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		shadowOf(activity).clickMenuItem(2);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		assertEquals("1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
	}

	@Test
	public void selectFlowFlagShowsTheToolboxOnce() {
		// The flag is set before start; the page shown is the tools tab, and the flag is false
		// afterwards.
		MainActivity.isNeedSelectFlow = true;
		MainActivity activity = start();
		TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
		assertEquals("tools", tabs.getCurrentTabTag());
		assertFalse(MainActivity.isNeedSelectFlow);
	}

	@Test
	public void afterRepeatedNotificationsItOffersTheSettingsOnce() {
		// With the tips flag set, start opens DialogActivity with code 6 and clears the flag.
		SettingsProvide.getInstance(context).setIsNeedShowTips(true);
		MainActivity activity = start();
		Intent dialog = shadowOf(activity).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
		assertEquals(6, dialog.getIntExtra("doWhat", 0));
		assertFalse(SettingsProvide.getInstance(context).getIsNeedShowTips());
	}
}
