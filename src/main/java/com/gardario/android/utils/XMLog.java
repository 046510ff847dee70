package com.gardario.android.utils;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Wrapper over android.util.Log with tag "XM". Output goes to logcat only when Const.IS_LOGGABLE
 * is set, and to a file only when Const.IS_LOG_IN_FILE is set.
 */
public class XMLog {
	private static final String tag = "XM";
    /**
     * Read once at class load, so changing it requires changing Const.
     */
    private static boolean loggable = Const.IS_LOGGABLE;
	private static String logFileName = null;

	@SuppressWarnings("ResultOfMethodCallIgnored")
    private static void record(String info) {
		try {
			if (logFileName == null) {
				logFileName = Const.XM_LOG_FILE;
			}
			File root = new File("/");
			// Writes only if the filesystem root is writable. Otherwise the message is dropped
			// without any error.
			if (root.canWrite()) {
				File logFile = new File(root, logFileName);
				if (!logFile.exists()) {
					logFile.createNewFile();
				}
				FileWriter logWriter = new FileWriter(logFile, true);
				BufferedWriter out = new BufferedWriter(logWriter);
				out.write(info + "\n");
				out.close();
			}
		} catch (IOException e) {
			Log.e(tag, "Could not write file " + e.getMessage());
		}
	}

	/* FOR LOG */
	public static void i(String msg) {
		if (loggable) {
			Log.i(tag, msg);
		}

		if (Const.IS_LOG_IN_FILE) {
			record(msg);
		}
	}

	public static void withTime(String msg) {
		// Appends epoch time in whole seconds, e.g. 1700000000123 ms becomes 1700000000.
		i(msg + " Time: " + (int) Math.floor(System.currentTimeMillis() / 1000));
	}

	/* FOR LOG */
	public static void d(String msg) {
		if (loggable) {
			Log.d(tag, msg);
		}

		if (Const.IS_LOG_IN_FILE) {
			record(msg);
		}
	}

	/* FOR LOG */
	public static void e(String msg) {
		if (loggable) {
			Log.e(tag, msg);
		}

		if (Const.IS_LOG_IN_FILE) {
			record(msg);
		}
	}

	/* FOR LOG */
	public static void v(String msg) {
		if (loggable) {
			Log.v(tag, msg);
		}

		if (Const.IS_LOG_IN_FILE) {
			record(msg);
		}
	}

	/* FOR LOG */
	public static void w(String msg) {
		if (loggable) {
			Log.w(tag, msg);
		}

		if (Const.IS_LOG_IN_FILE) {
			record(msg);
		}
	}

	public static void i(String tag1, String msg) {
		if (loggable) {
			// The tag is "XM" followed by the given suffix, e.g. "XMnet" for tag1 "net".
			Log.i(tag + tag1, msg);
		}

		if (Const.IS_LOG_IN_FILE) {
			record(msg);
		}
	}

	public static void d(String tag1, String msg) {
		if (loggable) {
			Log.d(tag + tag1, msg);
		}

		if (Const.IS_LOG_IN_FILE) {
			record(msg);
		}
	}

	public static void e(String tag1, String msg) {
		if (loggable) {
			Log.e(tag + tag1, msg);
		}

		if (Const.IS_LOG_IN_FILE) {
			record(msg);
		}
	}

	public static void v(String tag1, String msg) {
		if (loggable) {
			Log.v(tag + tag1, msg);
		}

		if (Const.IS_LOG_IN_FILE) {
			record(msg);
		}
	}

	public static void w(String tag1, String msg) {
		if (loggable) {
			Log.w(tag + tag1, msg);
		}

		if (Const.IS_LOG_IN_FILE) {
			record(msg);
		}
	}
}
