package com.gardario.android.channelsplit;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gardario.android.channelsplit.senders.CalcSender;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Uploads the collected report at most once per local calendar day. The day is tracked as a date
 * string in SharedPreferences.
 */
public class ChannelSplitLogSender {
	// 判断是否发送log
	private static String sharedPreferenceName = "sendLogIdentify";
	// 记录sendlog日期的key值
	private static String dayKeyName = "upLogDay";
	
	/**
	 * Returns at once. When offline, a Timer checks connectivity every 2000 ms, starting
	 * immediately, and uploads on the first connected check.
	 */
	public static void send(final Context context){
		// 1. 今日是否已发送上传，没有的话进行下一步
		if (isSendLogToday(context)){
			return;
		}
		// 2. 判断是否有网络
		if (isNetworkConnected(context)) {
			// 3.上传
			sendLog(context);
		} else {
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					// Cancelling the timer after the send stops further checks, so an offline
					// start still sends only once. Another send may have uploaded today's report
					// since this timer started.
					if (isNetworkConnected(context)) {
						if (!isSendLogToday(context)) {
							sendLog(context);
						}
						// 关闭Timer线程
						if(timer != null) timer.cancel();
					}
				}
			}, 0, 2000);
		}
	}
	
	/**
	 * The day mark is written only after send returns, so a send that throws leaves today
	 * unmarked.
	 */
	private static void sendLog(Context context){
		// 上传
		CalcSender.getSender().send(context);
		// 4.写标记
		writeSendLogIdentify(context);
	}
	
	// 返回true表明当日已发送过，否则返回false
	private static boolean isSendLogToday(Context context){
		SharedPreferences prefs = context.getSharedPreferences(sharedPreferenceName, Context.MODE_PRIVATE);
		// The key is the local date as eight digits (year, month, day), so it changes at local
		// midnight.
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		String day = prefs.getString(dayKeyName, "");
		return day.equals(today);
	}
	
	private static void writeSendLogIdentify(Context context){
		SharedPreferences prefs = context.getSharedPreferences(sharedPreferenceName, Context.MODE_PRIVATE);
		// 获取当天的字符串
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// 清空编辑器
		prefs.edit().clear();
		// 把当前日期存入SharedPreferences
		prefs.edit().putString(dayKeyName, today).commit();
	}
	
	private static boolean isNetworkConnected(Context context) {  
		ConnectivityManager cm = (ConnectivityManager) context  
				.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo networkinfo = cm.getActiveNetworkInfo();  
		return networkinfo != null && networkinfo.isAvailable()
				&& networkinfo.isConnected();
	}

}
