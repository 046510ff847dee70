/*
 * Builds, on show(), a horizontal row of entries, one per added item with its icon above, in a
 * focusable popup shown below the anchor.
 */
package net.londatiga.android;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the QuickAction library: a popup beside the anchor view that lists each item's
 * icon and title; a tap on an item runs its listener.
 */
public class QuickAction {
	private final View anchor;
	private final List<ActionItem> items = new ArrayList<ActionItem>();
	private final PopupWindow window;
	private int animStyle;

	public QuickAction(View anchor) {
		this.anchor = anchor;
		window = new PopupWindow(anchor.getContext());
	}

	public void addActionItem(ActionItem item) {
		items.add(item);
	}

	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}

	public void show() {
		LinearLayout list = new LinearLayout(anchor.getContext());
		list.setOrientation(LinearLayout.HORIZONTAL);
		for (ActionItem item : items) {
			TextView entry = new TextView(anchor.getContext());
			entry.setText(item.title);
			entry.setGravity(Gravity.CENTER);
			entry.setPadding(12, 8, 12, 8);
			entry.setTextColor(0xff000000);
			if (item.icon != null) {
				item.icon.setBounds(0, 0, 48, 48);
				entry.setCompoundDrawables(null, item.icon, null, null);
			}
			entry.setOnClickListener(item.listener);
			list.addView(entry);
		}
		window.setContentView(list);
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(0xffeeeeee));
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		if (animStyle != 0) {
			window.setAnimationStyle(android.R.style.Animation_Dialog);
		}
		window.showAsDropDown(anchor);
	}

	public void dismiss() {
		window.dismiss();
	}
}
