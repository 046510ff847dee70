package com.gardario.android.channelsplit.senders;

import android.content.Context;

import com.gardario.android.utils.Const;
import com.gardario.android.utils.XMLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads the report buffer to the collector. The buffer is emptied only after a 2xx answer, so a
 * failed upload is sent again together with the next report.
 */
public class CalcSender {

	private static final CalcSender sender = new CalcSender();

	private CalcSender() {
	}

	public static CalcSender getSender() {
		return sender;
	}

	/**
	 * Records today's report, then posts the whole buffer on a new thread and returns at once.
	 */
	public void send(Context context) {
		final CurrentInfo current = CurrentInfo.getInstance(context);
		final String body = current.getCurrentInfo(context, true);
		final String url = System.getProperty("channelsplit.url", Const.LOGGER_RECEIVER_URL);
		final CanCallBack onResult = new CanCallBack() {
			@Override
			public void callback(Object obj) {
				int code = (Integer) obj;
				XMLog.i("upload " + url + " -> " + code);
				if (code >= 200 && code < 300) {
					current.cleanBuffer();
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				onResult.callback(post(url, body));
			}
		}, "CalcSender").start();
	}

	// 返回HTTP状态码，网络异常时返回-1
	private static int post(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			return conn.getResponseCode();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
