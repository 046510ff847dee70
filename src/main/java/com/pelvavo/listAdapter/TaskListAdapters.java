/*
 * Builds one row per running process for MainActivity, showing icon, title, power and either
 * traffic or, before Froyo, memory. A check image toggles the process's isChecked flag. Tapping a
 * row stops that package, or finishes the activity if it is this app, then drops the process from
 * the shared list and sends message 0 to MainActivity.handler. A long press opens a QuickAction
 * popup whose items ignore, add to autokill, uninstall, stop or open the package. Each item's
 * handler dismisses the popup through the qa field, which the long press sets.
 */
package com.pelvavo.listAdapter;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardario.psdk.R;
import com.pelvavo.taskmanager.MainActivity;
import com.pelvavo.util.RunningProcess;
import com.pelvavo.util.SettingsProvide;
import com.pelvavo.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class TaskListAdapters {

	private static class ViewHolder {
		ImageView icon;
		CheckBox text_size;
		TextView text_name;
	}

	public static final class ProcessListAdapter extends BaseAdapter {

		/**
		 * With one process per row, getCount equals list.size() and the list_main item layout is
		 * used.
		 */
		public static int ROW_ELEMENTS_SIZE = 1;
		private LayoutInflater mInflater;
		private PackageManager pm;

		public ProcessListAdapter(MainActivity context, ArrayList<RunningProcess> list2) {
			mInflater = LayoutInflater.from(context);
			list = list2;
			this.ctx = context;
			pm = ctx.getPackageManager();
		}

		ActivityManager am = null;
		/**
		 * Holds the popup from the latest long press; every menu handler dismisses the popup
		 * through this field.
		 */
		QuickAction qa = null;
		private MainActivity ctx;
		/**
		 * Static: each new adapter replaces the list that all instances and their click handlers
		 * modify.
		 */
		public static ArrayList<RunningProcess> list;

		@Override
		public int getCount() {
			// With one item per row this is list.size().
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
			// convertView is ignored; every call inflates a new row and new item views.
			ViewGroup layout = (ViewGroup) mInflater.inflate(R.layout.row, null);
			generateRowElements(position, layout);
			return layout;
		}

		private void generateRowElements(int position, ViewGroup layout) {
			try {
				// Rows at or past the data end are returned empty.
				if ((ROW_ELEMENTS_SIZE * position) <= list.size() - 1) {
					List<RunningProcess> sub = list.subList(ROW_ELEMENTS_SIZE
							* position, Math.min((position + 1)
							* ROW_ELEMENTS_SIZE, list.size()));
					for (int i = 0; i < sub.size(); i++) {
						View view = null;
						if (ROW_ELEMENTS_SIZE == 1) {
							view = mInflater.inflate(R.layout.list_main, null);
						}
						int index = ROW_ELEMENTS_SIZE * position + i;
						if (index > list.size() - 1) {
							break;
						}
						final RunningProcess dp = list.get(index);

						ImageView imageView = (ImageView) view
								.findViewById(R.id.list_icon);
						imageView.setImageDrawable(dp.getAppinfo().loadIcon(
								pm));
						final ImageView checkImageView = (ImageView) view
								.findViewById(R.id.choice_icon);
						// The image starts out matching the process's current isChecked state.
						if (dp.isChecked) {
							checkImageView
									.setBackgroundResource(R.drawable.choiceline_on);
						} else {
							checkImageView
									.setBackgroundResource(R.drawable.choiceline_off);
						}
						checkImageView.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								// Flips the flag and updates the image. Unchecking while
								// MainActivity.isChecked is true clears that flag and sends
								// message 7, so repeated unchecks send it only once until the flag
								// is set again.
								dp.isChecked = !dp.isChecked;
								if (dp.isChecked) {
									checkImageView
											.setBackgroundResource(R.drawable.choiceline_on);
								} else {
									checkImageView
											.setBackgroundResource(R.drawable.choiceline_off);
									if (MainActivity.isChecked) {
										MainActivity.isChecked = false;
										Message msg = new Message();
										msg.what = 7;
										MainActivity.handler.sendMessage(msg);
									}
								}
							}
						});
						TextView textView = (TextView) view.findViewById(R.id.list_name);
						String title = dp.getTitle();
						textView.setText(title);
						TextView power = (TextView) view.findViewById(R.id.power);
						power.setText(dp.getPower());
						// On Froyo and later the traffic field shows traffic. On older systems the
						// same field is relabelled with the info_memory string and shows memory.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
							TextView traffic = (TextView) view.findViewById(R.id.traffic);
							traffic.setText(dp.getTraffic());
						} else {
							TextView title_traffic = (TextView) view.findViewById(R.id.title_traffic);
							title_traffic.setText(ctx.getResources().getString(R.string.info_memory));
							TextView traffic = (TextView) view.findViewById(R.id.traffic);
							traffic.setText(dp.getMemory());
						}

						view.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// The process is removed before message 0 is sent, so the
								// handler's refresh sees the shorter list.
								list.remove(dp);
								Message msg = new Message();
								msg.what = 0;
								MainActivity.handler.sendMessage(msg);
								// This app's own package closes the activity instead of being
								// stopped through ActivityManager.restartPackage.
								if (dp.getPackageName().equals(ctx.getPackageName())) {
									ctx.finish();
								} else {
									MainActivity.getAM().restartPackage(
											dp.getPackageName());
								}
							}
						});
						// Menu items are built for each row so their handlers capture this row's
						// process.
						ActionItem ignore = new ActionItem();
						ignore.setTitle(ctx.getResources().getString(
								R.string.menu_ignore));
						ignore.setIcon(ctx.getResources().getDrawable(
								R.drawable.mene_ignore));
						ignore.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								if (dp.getPackageName().equals(
										ctx.getPackageName())) {
									return;
								}
								// The ignore map is created on first use; key and value are both
								// the package name.
								if (Util.ignoreList == null) {
									Util.ignoreList = new HashMap<String, String>();
								}
								Util.ignoreList.put(dp.getPackageName(),
										dp.getPackageName());
								list.remove(dp);
								Message msg = new Message();
								msg.what = 0;
								MainActivity.handler.sendMessage(msg);
								// Saved after the put, so the stored ignore list includes this
								// package.
								Util.saveIgnoreList();
								Toast.makeText(
										ctx,
										R.string.toast_addedsuccess,
										Toast.LENGTH_LONG).show();
								qa.dismiss();
							}
						});
						ActionItem autokill = new ActionItem();
						autokill.setTitle(ctx.getResources().getString(
								R.string.menu_autokill));
						autokill.setIcon(ctx.getResources().getDrawable(
								R.drawable.menu_autokill));
						autokill.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								if (dp.getPackageName().equals(
										ctx.getPackageName())) {
									return;
								}
								// getAutoKillList runs before the put into Util.needAutoKillList
								// and the save that follows.
								Util.getAutoKillList();
								list.remove(dp);
								Message msg = new Message();
								msg.what = 0;
								MainActivity.handler.sendMessage(msg);
								Util.needAutoKillList.put(dp.getPackageName(),
										dp.getPackageName());
								Util.saveNeedKillList();
								// Only when autokill was off is it enabled and the alarm scheduled
								// with the stored interval.
								if (!SettingsProvide.getInstance(ctx).getIsautokill()) {
									SettingsProvide.getInstance(ctx).setIsautokill(true);
									Util.initAlarmManager(SettingsProvide.getInstance(ctx).getKillTimeInterval(), ctx);
								}
								Toast.makeText(
										ctx,
										R.string.toast_addedsuccess,
										Toast.LENGTH_LONG).show();
								qa.dismiss();
							}
						});
						ActionItem open = new ActionItem();
						open.setTitle(ctx.getResources().getString(
								R.string.menu_open));
						open.setIcon(ctx.getResources().getDrawable(
								R.drawable.menu_open));
						open.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								if (dp.getPackageName().equals(
										ctx.getPackageName())) {
									return;
								}
								Intent i = dp.getIntent();
								// With no launch intent only a toast appears and the popup stays
								// open; a failed start shows the exception's message.
								if (i == null) {
									Toast.makeText(ctx,
											R.string.message_switch_fail,
											Toast.LENGTH_LONG).show();
								} else {
									try {
										ctx.startActivity(i);
									} catch (Exception ee) {
										Toast.makeText(ctx, ee.getMessage(),
												Toast.LENGTH_LONG).show();
									}
									qa.dismiss();
								}
							}
						});
						ActionItem uninstall = new ActionItem();
						uninstall.setTitle(ctx.getResources().getString(
								R.string.menu_uninstall));
						uninstall.setIcon(ctx.getResources().getDrawable(
								R.drawable.menu_uninstall));
						uninstall.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								// An ACTION_DELETE intent with a package: URI asks the system to
								// uninstall that package.
								Uri uri = Uri
										.fromParts("package", dp.getPackageName(), null);
								Intent it = new Intent(Intent.ACTION_DELETE,
										uri);
								try {
									ctx.startActivity(it);
								} catch (Exception e) {
									Toast.makeText(ctx, e.getMessage(),
											Toast.LENGTH_LONG).show();
								}
								qa.dismiss();
							}
						});
						ActionItem kill = new ActionItem();
						kill.setTitle(ctx.getResources().getString(
								R.string.menu_kill));
						kill.setIcon(ctx.getResources().getDrawable(
								R.drawable.menu_lill));
						kill.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								// Same stop rule as a plain tap: this app finishes itself; any
								// other package is stopped through ActivityManager.
								if (dp.getPackageName().equals(
										ctx.getPackageName())) {
									ctx.finish();
								} else {
									MainActivity.getAM().restartPackage(
											dp.getPackageName());
								}
								// The process leaves the list after the stop request, whichever
								// branch ran.
								list.remove(dp);
								Message msg = new Message();
								msg.what = 0;
								MainActivity.handler.sendMessage(msg);
								qa.dismiss();
							}
						});
						view.setOnLongClickListener(new View.OnLongClickListener() {

							public boolean onLongClick(View v) {
								// A long press on this app's own row is consumed without a popup.
								// Because of this, the own-package checks inside the menu handlers
								// are never reached through this popup.
								if (dp.getPackageName().equals(
										ctx.getPackageName())) {
									return true;
								}
								qa = new QuickAction(v);
								qa.addActionItem(ignore);
								qa.addActionItem(autokill);
								qa.addActionItem(uninstall);
								qa.addActionItem(kill);
								qa.addActionItem(open);
								qa.setAnimStyle(4);
								// Menu items are added in a fixed order: ignore, autokill,
								// uninstall, kill, open.
								qa.show();
								return true;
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
