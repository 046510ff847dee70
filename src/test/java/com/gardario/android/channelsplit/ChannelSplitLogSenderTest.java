/*
 * Points the report sender at a local HTTP server through the channelsplit.url system property,
 * then checks what arrives. A first send of the day posts one JSON line with metaInfo and empties
 * the buffer file. A failed upload stays in the buffer and goes out with the next day's report.
 * getAppKey returns the CRC32 of an APK's MANIFEST.MF and leaves the file closed. Each test resets
 * the CurrentInfo singleton and starts a fresh server, whose reply code comes from status.
 */
package com.gardario.android.channelsplit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.gardario.android.utils.AppInfoUtils;
import com.gardario.android.utils.Const;
import com.pelvavo.taskmanager.Device;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelSplitLogSenderTest {

	/**
	 * Request bodies in arrival order; tests poll with a timeout because uploads run on their own
	 * thread.
	 */
	private final BlockingQueue<String> bodies = new LinkedBlockingQueue<String>();
	/**
	 * volatile because the server thread reads it while the test thread changes it.
	 */
	private volatile int status = 200;
	private HttpServer server;
	private Context context;
	private File buffer;

	@Before
	public void setUp() throws Exception {
		// CurrentInfo keeps the first Context; each test has a new application and files dir.
		Field f = Class.forName("com.gardario.android.channelsplit.senders.CurrentInfo")
				.getDeclaredField("mInstance");
		f.setAccessible(true);
		f.set(null, null);
		context = RuntimeEnvironment.getApplication();
		buffer = new File(context.getFilesDir(), Const.LOG_FILE_NAME);
		// Port 0 lets the system choose a free port, which is read back below to build the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// A length of -1 sends the reply with no body.
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		server.start();
		// CalcSender reads this property and falls back to Const.LOGGER_RECEIVER_URL when it is
		// unset.
		System.setProperty("channelsplit.url",
				"http://127.0.0.1:" + server.getAddress().getPort() + "/api/channelSplit");
	}

	@After
	public void tearDown() {
		System.clearProperty("channelsplit.url");
		server.stop(0);
	}

	@Test
	public void firstSendOfDayPostsBufferAndEmptiesIt() throws Exception {
		ChannelSplitLogSender.send(context);

		String body = bodies.poll(5, TimeUnit.SECONDS);
		assertNotNull("nothing posted", body);
		String[] lines = body.trim().split("\n");
		// One line means the buffer held only today's report.
		assertEquals(1, lines.length);
		JSONObject meta = new JSONObject(lines[0]).getJSONObject("metaInfo");
		assertTrue(meta.has("androidVersion"));
		assertTrue(meta.has("imei"));
		// The buffer is emptied only after a 2xx reply, and that happens asynchronously, so the
		// test waits for it.
		assertTrue(waitUntilGone(buffer));

		ChannelSplitLogSender.send(context);
		// A second send on the same day must post nothing within 500 ms.
		assertNull(bodies.poll(500, TimeUnit.MILLISECONDS));
	}

	@Test
	public void failedUploadIsSentAgainWithNextDay() throws Exception {
		status = 500;
		ChannelSplitLogSender.send(context);
		assertNotNull(bodies.poll(5, TimeUnit.SECONDS));
		// Gives the callback time to run; 500 is not 2xx, so the single line stays in the buffer.
		Thread.sleep(300);
		assertEquals(1, Files.readAllLines(buffer.toPath()).size());

		// 下一天：清掉当日标记
		context.getSharedPreferences("sendLogIdentify", Context.MODE_PRIVATE).edit().clear().commit();
		status = 200;
		ChannelSplitLogSender.send(context);

		String body = bodies.poll(5, TimeUnit.SECONDS);
		assertNotNull(body);
		String[] lines = body.trim().split("\n");
		// Yesterday's failed line plus today's new one.
		assertEquals(2, lines.length);
		for (String line : lines) {
			assertTrue(new JSONObject(line).has("metaInfo"));
		}
		assertTrue(waitUntilGone(buffer));
	}

	@Test
	public void appKeyIsTheManifestCrcAndLeavesNoApkOpen() throws Exception {
		byte[] manifest = "Manifest-Version: 1.0\n".getBytes(StandardCharsets.UTF_8);
		CRC32 crc = new CRC32();
		crc.update(manifest);
		install("com.example.signed", "signed.apk", "META-INF/MANIFEST.MF", manifest);
		// The expected key is the CRC32 value written as a decimal string.
		assertEquals(crc.getValue() + "", AppInfoUtils.getAppKey(context, "com.example.signed"));
		assertEquals(0, Device.openHandles("signed.apk"));

		// Signed only with the newer schemes: no MANIFEST.MF, so no key.
		install("com.example.v2only", "v2only.apk", "classes.dex", new byte[] { 1 });
		assertEquals(Const.INVALID_STRING, AppInfoUtils.getAppKey(context, "com.example.v2only"));
	}

	/**
	 * Writes a one-entry zip to the cache dir and registers the package with that file as
	 * sourceDir, so getAppKey reads this file.
	 */
	private void install(String packageName, String apkName, String entry, byte[] data) throws Exception {
		File apk = new File(context.getCacheDir(), apkName);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry(entry));
			zip.write(data);
		}
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.sourceDir = apk.getPath();
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	private static boolean waitUntilGone(File file) throws InterruptedException {
		// Waits at most 50 × 100 ms = 5 s; the check passes when the file is missing or empty.
		for (int i = 0; i < 50 && file.exists() && file.length() > 0; i++) {
			Thread.sleep(100);
		}
		return !file.exists() || file.length() == 0;
	}
}
