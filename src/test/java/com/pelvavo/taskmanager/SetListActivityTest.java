/*
 * Tests SetListActivity, which shows offered apps in listnoneedKill and chosen apps in listKill. A
 * tap on an offered tile moves the app into the chosen list, a tap on a chosen tile removes it,
 * and a repeated add gives a toast. Pausing writes the chosen list to its file, and that file is
 * read again on resume or restart. open builds the activity for a which code, and tile lays out a
 * list and finds a tile by its label. setUp installs browser and music, each with an activity, and
 * the tests check files, the auto-kill setting and the static needAutoKillList.
 */
package com.pelvavo.taskmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvavo.util.SettingsProvide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

/** The auto-kill (which 0) and ignore (which 1) list editor. */
@RunWith(RobolectricTestRunner.class)
public class SetListActivityTest {
	Context app;

	static ActivityController<SetListActivity> open(int which) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SetListActivity.class).putExtra("which", which);
		// setup() runs the whole start sequence up to resume, so the lists can be read at once.
		return Robolectric.buildActivity(SetListActivity.class, i).setup();
	}

	/** The app tile labelled label in the list (R.id.listKill or R.id.listnoneedKill), or null. */
	static View tile(SetListActivity activity, int listId, String label) {
		// The main looper is idled so adapter updates reach the list before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(listId);
		// A ListView only has child rows for the height it is laid out in; 4000 px is tall enough
		// that every row here becomes a child. Each row holds several tiles, and the first tile
		// whose list_name equals label is returned.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		for (int r = 0; r < list.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) list.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				View tile = row.getChildAt(c);
				if (label.equals(((TextView) tile.findViewById(R.id.list_name)).getText().toString())) {
					return tile;
				}
			}
		}
		// null means no tile with that label is shown in this list.
		return null;
	}

	static String target(Intent i) {
		// Expects an explicit intent; getComponent is null otherwise.
		return i.getComponent().getClassName();
	}

	static String file(Context context, String name) throws Exception {
		// Reads a list file from the app's files directory as UTF-8 text.
		return new String(Files.readAllBytes(context.getFileStreamPath(name).toPath()), "UTF-8");
	}

	@Before
	public void setUp() throws Exception {
		app = Device.reset();
		Device.install("com.example.browser", true);
		Device.install("com.example.music", true);
	}

	@Test
	public void ignoreListAddsTappedAppAndSavesItOnPause() throws Exception {
		ActivityController<SetListActivity> c = open(1);
		// Code 1 edits the ignore list; browser moves to listKill, music stays out, and pause
		// writes exactly one line.
		tile(c.get(), R.id.listnoneedKill, "browser").performClick();
		assertNotNull(tile(c.get(), R.id.listKill, "browser"));
		assertNull(tile(c.get(), R.id.listKill, "music"));
		c.pause();
		assertEquals("com.example.browser\n", file(app, "ignoreListPath.txt"));
	}

	@Test
	public void tappingASelectedAppRemovesItAndLastRemovalTurnsAutoKillOff() throws Exception {
		ActivityController<SetListActivity> c = open(0);
		tile(c.get(), R.id.listnoneedKill, "music").performClick();
		// Adding the first app turns auto-kill on.
		assertTrue(SettingsProvide.getInstance(app).getIsautokill());
		c.pause().resume();
		tile(c.get(), R.id.listKill, "music").performClick();
		assertNull(tile(c.get(), R.id.listKill, "music"));
		// Removing the last chosen app turns auto-kill off and takes it out of the saved file.
		assertFalse(SettingsProvide.getInstance(app).getIsautokill());
		assertFalse(file(app, "autoKillfile.txt").contains("com.example.music"));
		// Once more, after the emptied list was saved and read back.
		c.pause().resume();
		tile(c.get(), R.id.listnoneedKill, "music").performClick();
		c.pause().resume();
		tile(c.get(), R.id.listKill, "music").performClick();
		assertFalse(SettingsProvide.getInstance(app).getIsautokill());
	}

	@Test
	public void tappingAnAppAlreadyInTheListToasts() throws Exception {
		ActivityController<SetListActivity> c = open(0);
		View browser = tile(c.get(), R.id.listnoneedKill, "browser");
		// The same tile is clicked twice; the second click only gives the already-added toast, so
		// the list keeps one entry.
		browser.performClick();
		browser.performClick();
		assertEquals(app.getString(R.string.toast_alreadyadded), ShadowToast.getTextOfLatestToast());
		assertEquals(1, SetListActivity.needAutoKillList.size());
	}

	@Test
	public void savedListIsShownAgainAfterRestart() throws Exception {
		ActivityController<SetListActivity> c = open(0);
		tile(c.get(), R.id.listnoneedKill, "browser").performClick();
		// After destroy and Device.reset, the reopened editor must show browser again, read from
		// the saved file.
		c.pause().stop().destroy();
		Device.reset();
		assertNotNull(tile(open(0).get(), R.id.listKill, "browser"));
	}

	@Test
	public void allAppsListOffersOnlyLaunchableAppsOutsideTheDefaultIgnoreSet() throws Exception {
		Device.install("com.example.launcher", true);
		// true or false is whether the package gets an activity; the daemon without one is not
		// offered, and neither is the launcher package.
		Device.install("com.example.daemon", false);
		SetListActivity a = open(0).get();
		assertNotNull(tile(a, R.id.listnoneedKill, "music"));
		assertNull(tile(a, R.id.listnoneedKill, "launcher"));
		assertNull(tile(a, R.id.listnoneedKill, "daemon"));
	}
}
