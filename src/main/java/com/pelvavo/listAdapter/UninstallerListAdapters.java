/*
 * Shows installed apps for uninstalling as a grid made of list rows, each row holding up to
 * ROW_ELEMENTS_SIZE app cells. The app list, the batch-mode flag and selectedNum are static, so
 * they are shared across adapter instances, and each constructor call replaces the list. In batch
 * mode, tapping a cell toggles its checked state and sends message 4 to MainActivity's handler.
 * Otherwise, a tap opens the system uninstall screen for that package.
 */
package com.pelvavo.listAdapter;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardario.psdk.R;
import com.pelvavo.taskmanager.MainActivity;
import com.pelvavo.util.AppInfouninstall;
import com.pelvavo.util.Util;

import java.util.ArrayList;
import java.util.List;

public class UninstallerListAdapters {

	

	public static final class ProcessListAdapter extends BaseAdapter {

		/**
		 * Number of cells per row; getCount and generateRowElements both use it, so changing it
		 * changes the row count and the slicing together.
		 */
		public static int ROW_ELEMENTS_SIZE = 4;
		public static boolean isBatchmode = true;
		public static ArrayList<AppInfouninstall> list;
		private LayoutInflater mInflater;
		private MainActivity ctx;
		public static int selectedNum = 0;
		
		private PackageManager pm;

		public ProcessListAdapter(MainActivity context,
				ArrayList<AppInfouninstall> list) {
			mInflater = LayoutInflater.from(context);
			ProcessListAdapter.list = list;
			ctx = context;
			
			pm=ctx.getPackageManager();
		}

		public int getCount() {
			// Ceiling division: with 10 apps and 4 per row, (10 + 3) / 4 = 3 rows, the last
			// holding 2 cells. An empty list gives 0 rows.
			return (list.size() + ROW_ELEMENTS_SIZE - 1) / ROW_ELEMENTS_SIZE;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Adds up to ROW_ELEMENTS_SIZE app views for the given row to the layout.
		 */
		private void generateRowElements(final int position, ViewGroup layout) {
			try {
				View view;
				// The row's first index must be a valid list index. For row 2 of 10 apps, 8 <= 9,
				// so the sublist runs from 8 to min(12, 10) = 10.
				if (ROW_ELEMENTS_SIZE * position <= list.size() - 1) {
					List<AppInfouninstall> sub = list.subList(ROW_ELEMENTS_SIZE
							* position, Math.min((position + 1)
							* ROW_ELEMENTS_SIZE, list.size()));
					for (int i = 0; i < sub.size(); i++) {

						// The cell layout is chosen by display width: at least 400, at least 360,
						// or anything smaller.
						if (Util.getDisplayWidth(ctx) >= 400) {
							view = mInflater.inflate(R.layout.list_uninstall_400, null);
						}else if (Util.getDisplayWidth(ctx) >= 360) {
							view = mInflater.inflate(R.layout.list_uninstall_360, null);
						}else {
							view = mInflater.inflate(R.layout.list_uninstall, null);
						}
						
						// Maps the i-th cell of this row back to its position in the full list.
						int index = ROW_ELEMENTS_SIZE * position + i;
						if (index > list.size() - 1)
							return;

						AppInfouninstall dp = list.get(index);
						// =================batchmode==============
						LinearLayout bg = (LinearLayout) view.findViewById(R.id.item_bg);
						// System apps get a locale-specific background; other apps keep the
						// layout's default background.
						if (Util.isChinese() && dp.isSystem) {
							bg.setBackgroundResource(R.drawable.system_zh);
						}else if (!Util.isChinese() && dp.isSystem) {
							bg.setBackgroundResource(R.drawable.system_en);
						}
						
						ImageView imageView = (ImageView) view.findViewById(R.id.list_icon);
						imageView.setImageDrawable(dp.getInfo().loadIcon(pm));
						TextView textView = (TextView) view.findViewById(R.id.list_name);
						textView.setText(dp.getInfo().loadLabel(pm));

						final CheckBox checkBox;
						final ImageView choiceImage;
						// Outside batch mode the checkbox and marker stay null. The click handler
						// touches them only in batch mode, so the two branches must stay paired if
						// either one changes.
						if(isBatchmode){
							checkBox = (CheckBox) view.findViewById(R.id.checkItem);
							checkBox.setChecked(dp.isChecked());
							choiceImage = (ImageView) view.findViewById(R.id.choice_icon);
							if (dp.isChecked()) {
								choiceImage.setVisibility(View.VISIBLE);
							}else {
								choiceImage.setVisibility(View.INVISIBLE);
							}
						}else {
							checkBox = null;
							choiceImage = null;
						}
						
						// =============batchmodeend=================
						
						view.setOnLongClickListener(new View.OnLongClickListener() {
							
							// Returning true consumes long presses on a cell, so no other
							// long-click handling runs.
							@Override
							public boolean onLongClick(View v) {
								return true;
							}
						});
						
						view.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								if (!isBatchmode) {
									Uri uri = Uri.fromParts("package", dp.getInfo().packageName, null);
									Intent it = new Intent(Intent.ACTION_DELETE, uri);
									try {
										ctx.startActivity(it);
									} catch (Exception e) {
										Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_LONG).show();
									}
									
								}else {
									// The new state is read from the checkbox and written back to
									// both the checkbox and dp.isChecked. selectedNum then goes up
									// or down by one to match.
									boolean ischecked = checkBox.isChecked();
									
									checkBox.setChecked(!ischecked);
									dp.isChecked = !ischecked;
									
									if (dp.isChecked()) {
										choiceImage.setVisibility(View.VISIBLE);
										selectedNum++;
									}else {
										choiceImage.setVisibility(View.INVISIBLE);
										selectedNum--;
									}
									
									// After every batch toggle, a message with what set to 4 is
									// sent to MainActivity's handler.
									Message msg = new Message();
									msg.what = 4;
									ctx.handler.sendMessage(msg);
								}
							}
						});

						// Cells are appended in list order, so a row shows its apps left to right
						// by index.
						layout.addView(view);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Every call inflates a fresh row and ignores convertView, so cells and their
			// listeners are rebuilt each time a row is shown.
			ViewGroup layout = (ViewGroup) mInflater.inflate(R.layout.row, null);
			generateRowElements(position, layout);
			return layout;
		}

	}

}
