package com.pelvavo.util;

import java.io.DataOutputStream;

/**
 * Removes a system app through a root shell.
 */
public class RootManager {

	/**
	 * Makes /system writable and deletes dir, the app's package file.
	 */
	public static void systemUninstall(String dir) {
		try {
			Process su = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(su.getOutputStream());
			os.writeBytes("mount -o remount,rw /system\n");
			os.writeBytes("rm -r '" + dir + "'\n");
			os.writeBytes("exit\n");
			os.flush();
			su.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
