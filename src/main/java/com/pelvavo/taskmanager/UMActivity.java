package com.pelvavo.taskmanager;

import android.app.Activity;

import com.mobclick.android.MobclickAgent;

/**
 * Base of every screen: reports each screen's resume and pause to the analytics agent.
 */
public class UMActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
