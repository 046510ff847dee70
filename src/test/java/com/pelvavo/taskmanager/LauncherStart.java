/*
 * Starts the app the way a launcher would, inside Robolectric, with three packages running and
 * memory set to 700 of 2048 MB. The MAIN/LAUNCHER intent for this package is resolved, and the
 * activity class it names is loaded by reflection and started. The test then walks the three tab
 * pages: for each one it shows only that page, lays out the window at 480×800, prints the tab
 * label and all visible texts, and writes a PNG. It asserts nothing; the results are the printed
 * lines and the image files.
 */
package com.pelvavo.taskmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start under Robolectric: on a device with a few apps installed and running, it
 * starts the activity that the launcher's MAIN/LAUNCHER intent resolves to, prints the texts of
 * each page and saves a picture of each page to target/screens/. Run alone (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Device.run("com.example.browser", "com.example.music", "com.android.calculator2");
		ActivityManager am = Device.activityManager();
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// Sizes are in bytes: x << 20 is x MB, so 700 << 20 = 734003200.
		memory.availMem = 700L << 20;
		memory.totalMem = 2048L << 20;
		shadowOf(am).setMemoryInfo(memory);

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		// get(0) takes the first activity that resolves; it throws if the package declares none.
		ResolveInfo resolved = context.getPackageManager().queryIntentActivities(launch, 0).get(0);
		launch.setClassName(context, resolved.activityInfo.name);
		// asSubclass fails early with ClassCastException if the resolved class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(resolved.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Started " + resolved.activityInfo.name);

		TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
		File dir = new File("target/screens");
		dir.mkdirs();
		// Robolectric's TabHost keeps the tabs but shows no page by itself: show the chosen one.
		View[] pages = new View[3];
		// First pass: switching to each tab once collects that tab's page view.
		for (int page = 0; page < pages.length; page++) {
			tabs.setCurrentTab(page);
			pages[page] = tabs.getCurrentView();
		}
		// Second pass: every page except the current one is set to GONE, so only one page takes
		// space and is drawn.
		for (int page = 0; page < pages.length; page++) {
			tabs.setCurrentTab(page);
			for (View other : pages) {
				other.setVisibility(other == pages[page] ? View.VISIBLE : View.GONE);
			}
			// Without an exact measure and layout the views keep zero size and the bitmap would
			// stay blank.
			View root = activity.getWindow().getDecorView();
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			// The label comes from the shadow of the current TabSpec, since TabHost does not
			// expose it.
			System.out.println("== Page " + (page + 1) + ": " + shadowOf(shadowOf(tabs).getCurrentTabSpec()).getIndicatorLabel());
			printTexts(tabs.getCurrentView());
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// The file name is the 1-based page number plus the tab tag, e.g. page1-<tag>.png.
			File png = new File(dir, "page" + (page + 1) + "-" + tabs.getCurrentTabTag() + ".png");
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Saved " + png.getPath());
		}
	}

	/**
	 * Walks the tree depth first and prints each non-empty TextView text indented by two spaces. A
	 * view that is not VISIBLE is skipped together with its whole subtree, so hidden pages print
	 * nothing. The TextView check and the ViewGroup check are independent, so a view that is both
	 * prints its text and then its children.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
