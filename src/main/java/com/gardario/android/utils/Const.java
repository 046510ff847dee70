package com.gardario.android.utils;

public interface Const {
	// 用于记录
	String XM_LOG_FILE = "XMLog.Txt";
	/**
	 * Name of the buffer file in the app's files directory; report lines accumulate there.
	 */
	String LOG_FILE_NAME = "BufferLog";
	// log开关，避免产生过多log
	boolean IS_LOG_IN_FILE = false;
	// 是否log在外部存储
	boolean IS_RECORD_IN_EXTERNAL_STORAGE = false;
	// XMLog 时候可以打印log
    boolean IS_LOGGABLE = false;
	// properties 文件命名
	String PROP_FILE_NAME = "properties";
	/**
	 * Sentinels compared against elsewhere: -1 for versions and uids, "Invalid" for keys.
	 */
	int INVALID_UID = -1;
	String INVALID_STRING = "Invalid";
	//channel identity
	String CHANNEL_IDENTITY = "xinmei_app_key";
    String LOGGER_RECEIVER_URL = "http://collector.example/api/channelSplit";
}
