/*
 * Builds rows for the list of apps already chosen in SetListActivity, with up to ROW_ELEMENTS_SIZE
 * icon-and-label cells per row. Tapping a cell undoes a pick: the package leaves the activity's
 * needAutoKillList and the app leaves list2. neededKilladapter is then refreshed and
 * saveCheckPackages persists the change. When which is 0 and the map becomes empty, the autokill
 * setting is switched off.
 */
package com.pelvavo.listAdapter;

import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardario.android.utils.XMLog;
import com.gardario.psdk.R;
import com.pelvavo.taskmanager.SetListActivity;
import com.pelvavo.util.AppInfo;
import com.pelvavo.util.SettingsProvide;
import com.pelvavo.util.Util;

import java.util.ArrayList;
import java.util.List;

public class PackagesListAdaptersAutoList {

	public static final class ProcessListAdapter extends BaseAdapter {

		/**
		 * Static and shared by all instances; it drives the row count and sublist bounds.
		 */
		public static int ROW_ELEMENTS_SIZE = 2;
		private LayoutInflater mInflater;
		private PackageManager pm;

		public ProcessListAdapter(SetListActivity context,
				ArrayList<AppInfo> list2) {
			mInflater = LayoutInflater.from(context);
			// The static list is replaced, so the newest adapter's list is what every instance
			// shows.
			list = list2;
			this.ctx = context;
			pm = ctx.getPackageManager();
		}

		private SetListActivity ctx;
		public static ArrayList<AppInfo> list;

		@Override
		public int getCount() {
			// 3 items give 2 rows (2, 1); an even count fills its last row.
			return (list.size() + ROW_ELEMENTS_SIZE - 1) / ROW_ELEMENTS_SIZE;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, because convertView is ignored.
			ViewGroup layout = (ViewGroup) mInflater.inflate(R.layout.row, null);
			generateRowElements(position, layout);
			return layout;
		}

		private void generateRowElements(int position, ViewGroup layout) {
			try {
				if ((ROW_ELEMENTS_SIZE * position) <= list.size() - 1) {
					List<AppInfo> sub = list
							.subList(ROW_ELEMENTS_SIZE * position,
									Math.min(
											(position + 1) * ROW_ELEMENTS_SIZE,
											list.size()));
					for (int i = 0; i < sub.size(); i++) {
						View view = null;
						// Here any width of 360 or more picks the 360 layout.
						if (Util.getDisplayWidth(ctx) >= 360) {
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
								// Removing a package name that is not in the map leaves it
								// unchanged.
								ctx.needAutoKillList.remove(dp.getInfo().packageName);
								// Removes the same AppInfo object shown in this cell from the
								// activity's list.
								ctx.list2.remove(dp);
								ctx.neededKilladapter.notifyDataSetChanged();
								// Runs after both removals, so the saved state no longer includes
								// this package.
								ctx.saveCheckPackages();
								XMLog.v("autokillListsize:"+ctx.needAutoKillList.size());
								// Only the setting flag is cleared here, and only for which 0 once
								// no package remains.
								if (ctx.needAutoKillList.size()==0 && ctx.which==0) {
									SettingsProvide.getInstance(ctx).setIsautokill(false);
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
