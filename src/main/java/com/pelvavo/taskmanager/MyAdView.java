/*
 * Extends OffersWebView without adding behavior; onCreate only delegates to the superclass.
 */
package com.pelvavo.taskmanager;

import android.os.Bundle;

import com.waps.OffersWebView;

public class MyAdView extends OffersWebView{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	

}
