/*
 * Robolectric tests for DialogActivity: each test opens it with a doWhat code (and a dir path
 * where one is needed), presses the confirm button and checks what that code led to. Depending on
 * the code, that is a started DownloadService, the market page, wireless settings,
 * SettingsActivity, MainActivity, a deleted file or a log line. MainActivity's static url,
 * downloadUrl and isNeedSelectFlow pass values between the dialog and the test. The second test
 * serves a small file from a local HTTP server, runs the DownloadService the dialog started, and
 * waits for the file and the installer intent.
 */
package com.pelvavo.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.upaopao.service.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {
	private Context context;

	@Before
	public void setUp() throws Exception {
		// Each test starts from the context that Device.reset returns.
		context = Device.reset();
	}

	/** Opens the dialog for doWhat, confirms it and returns it. */
	private DialogActivity confirm(int doWhat, String dir) {
		// doWhat chooses the action and dir is only read by the code that deletes a file; both
		// ride as intent extras.
		Intent intent = new Intent(context, DialogActivity.class).putExtra("doWhat", doWhat).putExtra("dir", dir);
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
		dialog.findViewById(R.id.sure_button).performClick();
		// Every code is expected to close the dialog once confirmed, so each call of confirm
		// checks this too.
		assertTrue(dialog.isFinishing());
		return dialog;
	}

	@Test
	public void confirmReachesTheTargetOfEachDoWhat() throws Exception {
		// Port 1 here is only compared with the started service's url extra; getNextStartedService
		// reads the recorded intent and nothing fetches it.
		MainActivity.url = "http://127.0.0.1:1/a.apk";
		Intent download = shadowOf(confirm(0, null)).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		assertEquals(MainActivity.url, download.getStringExtra("url"));

		MainActivity.downloadUrl.add("http://127.0.0.1:1/b.apk");
		MainActivity.downloadUrl.add("http://127.0.0.1:1/c.apk");
		// Code 9 starts one service per downloadUrl entry in list order, so the two reads below
		// see b first and then c.
		DialogActivity all = confirm(9, null);
		assertEquals("http://127.0.0.1:1/b.apk", shadowOf(all).getNextStartedService().getStringExtra("url"));
		assertEquals("http://127.0.0.1:1/c.apk", shadowOf(all).getNextStartedService().getStringExtra("url"));

		assertEquals("market://details?id=" + context.getPackageName(), shadowOf(confirm(2, null)).getNextStartedActivity().getDataString());
		assertNull(shadowOf(confirm(3, null)).getNextStartedActivity());
		assertEquals("com.android.settings.WirelessSettings",
				shadowOf(confirm(4, null)).getNextStartedActivity().getComponent().getClassName());

		// Code 5 deletes the file named by the dir extra; the temp file must be gone afterwards.
		File systemApp = File.createTempFile("system", ".apk");
		confirm(5, systemApp.getAbsolutePath());
		assertFalse(systemApp.exists());

		assertEquals(SettingsActivity.class.getName(),
				shadowOf(confirm(6, null)).getNextStartedActivity().getComponent().getClassName());
		confirm(7, null);
		// get(0) expects this to be the first AppConnect log of the test; the url is still the one
		// set at the top.
		assertEquals("downloadAd " + MainActivity.url, ShadowLog.getLogsForTag("AppConnect").get(0).msg);

		Intent main = shadowOf(confirm(8, null)).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(MainActivity.isNeedSelectFlow);
	}

	@Test
	public void downloadFetchesTheToolAndHandsItToTheInstaller() throws Exception {
		// Port 0 lets the system choose a free port, which is read back when the url is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/tool.apk", exchange -> {
			// The declared length of 4 matches the four bytes written next.
			exchange.sendResponseHeaders(200, 4);
			exchange.getResponseBody().write("APK!".getBytes());
			exchange.close();
		});
		server.start();
		try {
			MainActivity.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/tool.apk";
			Intent download = shadowOf(confirm(0, null)).getNextStartedService();
			// The service is created and then given the dialog's intent directly with startId 1.
			DownloadService service = Robolectric.buildService(DownloadService.class, download).create().get();
			service.onStartCommand(download, 0, 1);

			File file = new File(context.getFilesDir(), "download1.apk");
			Intent install = null;
			// The wait is at most 100 × 50 ms = 5 seconds; if no install intent arrives, install
			// stays null and the getAction check below fails.
			for (int i = 0; i < 100 && install == null; i++) {
				Thread.sleep(50);
				install = shadowOf(service).getNextStartedActivity();
			}
			assertEquals("APK!", new String(Files.readAllBytes(file.toPath())));
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals(file.getAbsolutePath(), install.getData().getPath());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}
}
