/*
 * Builds the rows of an app picker shown in SetListActivity, placing up to ROW_ELEMENTS_SIZE apps
 * side by side in each row and showing each app's icon and label. Tapping an app that is not yet
 * in the activity's needAutoKillList puts it at the head of the activity's list2, refreshes
 * neededKilladapter and records its package name in the map. When which is 0, the first pick turns
 * on the autokill setting and starts the alarm with the stored interval. When the map holds
 * exactly two entries after a tap, a MSG_REFRESH_HINTCLICK_SHOW message goes to the activity's
 * handler.
 */
package com.pelvavo.listAdapter;

import android.content.pm.PackageManager;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardario.android.utils.XMLog;
import com.gardario.psdk.R;
import com.pelvavo.taskmanager.SetListActivity;
import com.pelvavo.util.AppInfo;
import com.pelvavo.util.SettingsProvide;
import com.pelvavo.util.Util;

import java.util.ArrayList;
import java.util.List;

public class PackagesListAdaptersAllApp {

	public static final class ProcessListAdapter extends BaseAdapter {

		/**
		 * Static, so every adapter of this class shares it; the row count, the sublist bounds and
		 * the checkbox branch all read it.
		 */
		public static int ROW_ELEMENTS_SIZE = 2;
		private LayoutInflater mInflater;
		private PackageManager pm;
		/**
		 * Scratch buffer the click handler uses to rebuild list2 in its new order; it is cleared
		 * before each use.
		 */
		public ArrayList<AppInfo> templist;

		public ProcessListAdapter(SetListActivity context,
				ArrayList<AppInfo> list2) {
			mInflater = LayoutInflater.from(context);
			templist = new ArrayList<AppInfo>();
			list = list2;
			this.ctx = context;
			pm = ctx.getPackageManager();
		}

		private SetListActivity ctx;
		/**
		 * Static: each new adapter replaces the list that every instance of this class reads.
		 */
		public static ArrayList<AppInfo> list;

		@Override
		public int getCount() {
			// Rows rounded up: 5 apps give 3 rows (2, 2, 1), 4 apps give 2 rows, and an empty list
			// gives none.
			return (list.size() + ROW_ELEMENTS_SIZE - 1) / ROW_ELEMENTS_SIZE;
		}

		@Override
		public Object getItem(int position) {
			// Returns the row position as an Integer, not an AppInfo.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is not reused, so a new row layout is inflated on every call.
			ViewGroup layout = (ViewGroup) mInflater.inflate(R.layout.row, null);
			generateRowElements(position, layout);
			return layout;
		}

		private void generateRowElements(int position, ViewGroup layout) {
			try {
				// Rows past the data return the bare row layout.
				if ((ROW_ELEMENTS_SIZE * position) <= list.size() - 1) {
					// Spans the apps of this row, e.g. position 2 with 5 apps gives subList(4, 5),
					// one cell; only its size is read.
					List<AppInfo> sub = list
							.subList(ROW_ELEMENTS_SIZE * position,
									Math.min(
											(position + 1) * ROW_ELEMENTS_SIZE,
											list.size()));
					for (int i = 0; i < sub.size(); i++) {
						View view = null;
						// Only a display width of exactly 360 selects the 360 layout; every other
						// width uses the default item layout.
						if (Util.getDisplayWidth(ctx) == 360) {
							view = mInflater.inflate(
									R.layout.list_allapp_item_360, null);
						} else {
							view = mInflater.inflate(R.layout.list_allapp_item,
									null);
						}

						int index = ROW_ELEMENTS_SIZE * position + i;
						if (index > list.size() - 1) {
							break;
						}
						final AppInfo dp = list.get(index);
						ImageView imageView = (ImageView) view
								.findViewById(R.id.list_icon);
						imageView.setImageDrawable(dp.getInfo().loadIcon(pm));
						TextView textView = (TextView) view
								.findViewById(R.id.list_name);
						textView.setText(dp.getInfo().loadLabel(pm));
						if (ROW_ELEMENTS_SIZE == 3) {
							CheckBox checkBoxremp = (CheckBox) view
									.findViewById(R.id.checkItem);
							checkBoxremp.setChecked(dp.isChecked());
						}

						view.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// A package already in the map only shows a toast, chosen by which
								// (0 or 1); other which values show nothing.
								if (ctx.needAutoKillList
										.containsKey(dp.getInfo().packageName)) {
									if (ctx.which == 0) {
										Toast.makeText(
												ctx,
												R.string.toast_alreadyadded,
												Toast.LENGTH_SHORT).show();
									} else if (ctx.which == 1) {
										Toast.makeText(
												ctx,
												R.string.toast_alreadyaddedIgnore,
												Toast.LENGTH_SHORT).show();
									}
								} else {
									// put the new entry at the head of the list
									templist.clear();
									// Builds the new app followed by the old entries, then copies
									// them back into list2, so list2 stays the same object that
									// neededKilladapter shows.
									templist.add(dp);
									templist.addAll(ctx.list2);
									ctx.list2.clear();
									ctx.list2.addAll(templist);
									ctx.neededKilladapter.notifyDataSetChanged();
									// Key and value are both the package name, so the map works as
									// a set of chosen packages.
									ctx.needAutoKillList.put(
											dp.getInfo().packageName, dp
													.getInfo().packageName);
								}
								// Only when which is 0 is the setting enabled; the alarm is
								// started just when the flag was off, so later picks do not
								// reschedule it.
								if (ctx.needAutoKillList.size() > 0) {
									if (ctx.which == 0) {
										if (!SettingsProvide.getInstance(ctx)
												.getIsautokill()) {
											SettingsProvide.getInstance(ctx)
													.setIsautokill(true);
											Util.initAlarmManager(SettingsProvide.getInstance(ctx).getKillTimeInterval(), 
													ctx);
										}

									}

								}
								XMLog.v("needAutoKillList.size():"
										+ ctx.needAutoKillList.size());
								// Both branches send the same message. Example: the second
								// distinct pick brings the size to 2 and sends it; a repeated tap
								// while the size is 2 sends it again.
								if (ctx.needAutoKillList.size() == 2
										&& ctx.which == 0) {
									Message msg = new Message();
									msg.what = SetListActivity.MSG_REFRESH_HINTCLICK_SHOW;
									ctx.mHandler.sendMessage(msg);
								} else if (ctx.needAutoKillList.size() == 2
										&& ctx.which == 1) {
									Message msg = new Message();
									msg.what = SetListActivity.MSG_REFRESH_HINTCLICK_SHOW;
									ctx.mHandler.sendMessage(msg);
								}
							}
						});
						layout.addView(view);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
