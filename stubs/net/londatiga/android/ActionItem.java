package net.londatiga.android;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Replacement for the QuickAction library's menu entry: an icon, a title and what a tap does.
 */
public class ActionItem {
	String title;
	Drawable icon;
	View.OnClickListener listener;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}
}
