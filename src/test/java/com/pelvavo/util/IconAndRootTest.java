/*
 * Covers two utilities that work outside the main flow. ToolListAdapters is expected to show a
 * tool's icon that it fetches from the icon URL on another thread, so the test polls the main
 * looper until the drawable appears. RootManager.systemUninstall is run against a temporary file
 * and must remove it.
 */
package com.pelvavo.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.pelvavo.listAdapter.ToolListAdapters;
import com.pelvavo.taskmanager.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** A recommended tool's icon loaded off the main thread, and the root uninstall of a system app. */
@RunWith(RobolectricTestRunner.class)
public class IconAndRootTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Null until a BitmapDrawable is set, which the polling loop treats as not loaded yet.
	 */
	private static Bitmap shown(ImageView view) {
		Drawable d = view.getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	@Test
	public void recommendedToolShowsTheIconLoadedFromItsUrl() throws Exception {
		File png = tmp.newFile("icon.png");
		// An odd 7x5 size, so the width and height checks prove the decoded file is the one shown.
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_ARGB), "png", png);
		ToolsAppInfo tool = new ToolsAppInfo();
		tool.setType(0);
		tool.setName("Tool");
		tool.setPackageName("com.example.tool");
		tool.setIconUrl("file:" + png.getAbsolutePath());

		ImageView icon = new ToolListAdapters(RuntimeEnvironment.getApplication(), new ArrayList<>(List.of(tool)))
				.getView(0, null, null).findViewById(R.id.ItemImage);
		// Waits at most 5 seconds, idling the main looper each pass so that results posted from
		// the loading thread get applied.
		long end = System.currentTimeMillis() + 5000;
		while (shown(icon) == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(shown(icon));
		assertEquals(7, shown(icon).getWidth());
		assertEquals(5, shown(icon).getHeight());
	}

	/** Needs a `su` that reads commands from stdin without a password (root with Debian's su does). */
	@Test
	public void systemUninstallDeletesThePackageFile() throws Exception {
		// The space in the name means the full path has to reach su intact for the file to be
		// deleted.
		File apk = tmp.newFile("Old App.apk");
		RootManager.systemUninstall(apk.getAbsolutePath());
		assertFalse(apk.exists());
	}
}
