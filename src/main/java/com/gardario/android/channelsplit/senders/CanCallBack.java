package com.gardario.android.channelsplit.senders;

/**
 * Single-method callback with an untyped result. The receiver casts obj itself.
 */
public interface CanCallBack {
	void callback(Object obj);
}
