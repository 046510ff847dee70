package com.upaopao.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Replacement for the download service of the SDK that shipped with the toolbox: downloads the
 * file at the extra "url" into the app's files, hands it to the package installer, and stops.
 */
public class DownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String url = intent.getStringExtra("url");
		final String suffix = intent.getStringExtra("fileSuffix");
		new Thread() {
			public void run() {
				try {
					File file = new File(getFilesDir(), "download" + startId + "." + suffix);
					InputStream in = new URL(url).openStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) != -1;) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				} catch (Exception e) {
					Log.e("DownloadService", "download failed: " + url, e);
				}
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}
}
