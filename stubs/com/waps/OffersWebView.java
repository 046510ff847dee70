package com.waps;

import android.app.Activity;

/**
 * Stand-in for the Waps ad SDK's offers screen: an empty Activity.
 */
public class OffersWebView extends Activity {
}
