/*
 * Checks EnvInfo against Robolectric's application. Package and version must come from the test
 * manifest. The user id must join device id, subscriber id and MAC with underscores, with "imei",
 * "imsi" and "mac" standing in for any that are missing.
 */
package com.gardario.android.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EnvInfoTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		// EnvInfo is filled once per process; drop the cache so each test reads its own context.
		Field f = EnvInfo.class.getDeclaredField("info");
		f.setAccessible(true);
		f.set(null, null);
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void readsPackageAndVersionFromManifest() {
		EnvInfo info = EnvInfo.getEnvInfo(context);
		assertEquals("com.pelvavo.taskmanager", info.getPkgName());
		assertEquals("1.0", info.getVersionName());
		assertEquals(1, info.getVersionCode());
	}

	@Test
	public void userIdUsesPlaceholdersForMissingIds() {
		// With no telephony ids set, "imei" and "imsi" take their places.
		assertEquals("imei_imsi_" + macOrPlaceholder(), EnvInfo.getEnvInfo(context).getUserId());
	}

	@Test
	public void userIdJoinsDeviceIds() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The shadow ids are set before getEnvInfo fills the cache that setUp emptied, so they are
		// the ones read.
		shadowOf(tm).setDeviceId("860000000000001");
		shadowOf(tm).setSubscriberId("460001234567890");
		assertEquals("860000000000001_460001234567890_" + macOrPlaceholder(),
				EnvInfo.getEnvInfo(context).getUserId());
	}

	private String macOrPlaceholder() {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// The MAC comes from the same WifiManager, so the expectation matches whatever Robolectric
		// reports.
		String mac = wifi.getConnectionInfo().getMacAddress();
		return mac == null ? "mac" : mac;
	}
}
