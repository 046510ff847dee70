/*
 * Shows the settings screen: onCreate reads each stored value from SettingsProvide, shows it
 * through checkbox images and summary texts, and binds click listeners that change the value,
 * update the screen and write it back at once. The kill interval and the maximum app count are
 * stored both as an index and as the value the index picks from time or maxNum. The ignore and
 * auto-clean rows open SetListActivity with "which" set to 1 or 0. Turning the notify option on
 * enables the max-count row and schedules the alarm. Most clicks also send a MobclickAgent event.
 */
package com.pelvavo.taskmanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.pelvavo.util.SettingsProvide;
import com.pelvavo.util.Util;

public class SettingsActivity extends UMActivity {

	private SettingsProvide settingsProvide;

	/**
	 * Interval values shown with the R.string.minis unit. The picker's labels at the time dialog
	 * must list the same numbers in the same order, because the chosen position indexes this
	 * array.
	 */
	public int[] time = { 1, 5, 10, 20, 30, 60 };
	/**
	 * An index into time; for example, 2 picks 10.
	 */
	public int timeIndex = 0;

	/**
	 * Allowed maximum app counts, indexed by numIndex; for example, index 3 gives 25. The
	 * max-count picker's labels must match this order.
	 */
	public int[] maxNum = { 10, 15, 20, 25, 30 };
	public int numIndex = 0;
	RelativeLayout set_ignore, set_autokill, autokill_time, addshortcut, max_num;
	RelativeLayout screenon, screenoff;
	RelativeLayout isnotify;
	ImageView checkbox, checkbox_screenon, checkbox_screenoff;
	public boolean isopen, isScreenOnKill, isScreenOffKill;
	TextView summary_time, summary_maxnum, summary_notify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings);
		settingsProvide = SettingsProvide.getInstance(this);
		// Stored indices are used directly as array indexes below, so they must lie within time (0
		// to 5) and maxNum (0 to 4).
		timeIndex = settingsProvide.getKillTimeIndex();
		numIndex = settingsProvide.getMaxRunningAppNumIndex();
		isopen = settingsProvide.getIsopen();
		isScreenOnKill = settingsProvide.getIsScreenOnKill();
		isScreenOffKill = settingsProvide.getIsScreenOffKill();
		set_ignore = (RelativeLayout) findViewById(R.id.set_ignore);
		set_autokill = (RelativeLayout) findViewById(R.id.set_autokill);
		autokill_time = (RelativeLayout) findViewById(R.id.autokill_time);
		max_num = (RelativeLayout) findViewById(R.id.max_num);
		isnotify = (RelativeLayout) findViewById(R.id.isnotify);
		checkbox = (ImageView) findViewById(R.id.checkbox);
		checkbox_screenon = (ImageView) findViewById(R.id.checkbox_screenon);
		checkbox_screenoff = (ImageView) findViewById(R.id.checkbox_screenoff);
		screenon = (RelativeLayout) findViewById(R.id.screenon);
		screenoff = (RelativeLayout) findViewById(R.id.screenoff);

		addshortcut = (RelativeLayout) findViewById(R.id.addshortcut);
		summary_time = (TextView) findViewById(R.id.summary_time);
		summary_maxnum = (TextView) findViewById(R.id.summary_maxnum);
		summary_notify = (TextView) findViewById(R.id.summary_notify);

		// The max-count row is styled and enabled only while the notify option is on.
		if (isopen) {
			checkbox.setImageResource(R.drawable.choiceline_on);
			max_num.setBackgroundResource(R.drawable.list_set_autokill_time);
			summary_notify.setText(getResources().getString(R.string.set_started));
			max_num.setEnabled(true);
		} else {
			checkbox.setImageResource(R.drawable.choiceline_off);
			max_num.setBackgroundResource(R.drawable.listback_bottom_gray);
			summary_notify.setText(getResources().getString(R.string.set_closed));
			max_num.setEnabled(false);
		}
		
		if (isScreenOnKill) {
			checkbox_screenon.setImageResource(R.drawable.choiceline_on);
		} else {
			checkbox_screenon.setImageResource(R.drawable.choiceline_off);
		}
		
		if (isScreenOffKill) {
			checkbox_screenoff.setImageResource(R.drawable.choiceline_on);
		} else {
			checkbox_screenoff.setImageResource(R.drawable.choiceline_off);
		}

		// For example, with timeIndex 1 the summary reads the interval label, then 5, then the
		// unit string.
		summary_time.setText(getResources().getString(R.string.interveltime) + time[timeIndex] + getResources().getString(R.string.minis));
		summary_maxnum.setText(getResources().getString(R.string.maxPrograms) + " " + maxNum[numIndex] + getResources().getString(R.string.notifactionSummaryTip));

		// Opens the ignore list (which 1).
		set_ignore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(SettingsActivity.this, SetListActivity.class);
				i.putExtra("which", 1);
				startActivity(i);
				MobclickAgent.onEvent(SettingsActivity.this, "set_item_click", "ignore");

			}
		});
		
		
		// Flips the flag, updates the checkbox image, then stores the new value.
		screenon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isScreenOnKill = !isScreenOnKill;
				if (isScreenOnKill) {
					checkbox_screenon.setImageResource(R.drawable.choiceline_on);
				} else {
					checkbox_screenon.setImageResource(R.drawable.choiceline_off);
				}
				
				settingsProvide.setIsScreenOnKill(isScreenOnKill);

			}
		});
		
		screenoff.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isScreenOffKill = !isScreenOffKill;
				if (isScreenOffKill) {
					checkbox_screenoff.setImageResource(R.drawable.choiceline_on);
				} else {
					checkbox_screenoff.setImageResource(R.drawable.choiceline_off);
				}
				
				settingsProvide.setIsScreenOffKill(isScreenOffKill);

			}
		});

		// Opens the auto-clean list (which 0).
		set_autokill.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(SettingsActivity.this, SetListActivity.class);
				i.putExtra("which", 0);
				startActivity(i);
				MobclickAgent.onEvent(SettingsActivity.this, "set_item_click", "autokill");
			}
		});

		// The dialog preselects timeIndex. Picking position 3 stores index 3 and interval 20,
		// updates the summary, and reschedules the alarm with 20 only if auto-kill or notify is
		// on.
		autokill_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 通过内部AlertDialog类的内部Builder类的构造方法实例化Builder对象。
				new AlertDialog.Builder(SettingsActivity.this)
				// 设置要显示的弹出对话框的标题。
						.setTitle(getResources().getString(R.string.set_time_select))
						// 设置要显示的弹出对话框的图标。
						.setIcon(android.R.drawable.ic_dialog_info) /**
						 * 设置要显示的单选按钮。 第一个参数为一个字符序列数组
						 * 第二个参数为需要初始化时默认选择的字符序列数组的下标。 第三个参数为单选按钮选中状态改变时的监听器。
						 */
						.setSingleChoiceItems(new String[] { "1", "5", "10", "20", "30", "60" }, timeIndex, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// 关闭由dialog参数指定的弹出对话框。
								dialog.dismiss();
								settingsProvide.setKillTimeIndex(which);
								timeIndex = which;
								settingsProvide.setKillTimeInterval(time[which]);
								// When both options are off, the new interval is only stored; no
								// alarm is scheduled.
								if (settingsProvide.getIsautokill() || settingsProvide.getIsopen()) {
									Util.initAlarmManager(time[which], SettingsActivity.this);
								}
								summary_time.setText(getResources().getString(R.string.interveltime) + time[timeIndex] + getResources().getString(R.string.minis));

							}
						}).setNegativeButton(getResources().getString(R.string.cancle), null).show();
				MobclickAgent.onEvent(SettingsActivity.this, "set_item_click", "autokill_time");
			}
		});

		// Picking a position stores both the index and the count, for example 1 and 15. The row is
		// disabled while notify is off.
		max_num.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 通过内部AlertDialog类的内部Builder类的构造方法实例化Builder对象。
				new AlertDialog.Builder(SettingsActivity.this)
				// 设置要显示的弹出对话框的标题。
						.setTitle(getResources().getString(R.string.set_maxnum))
						// 设置要显示的弹出对话框的图标。
						.setIcon(android.R.drawable.ic_dialog_info) /**
						 * 设置要显示的单选按钮。 第一个参数为一个字符序列数组
						 * 第二个参数为需要初始化是默认选择的字符序列数组的下标。 第三个参数为单选按钮选中状态改变时的监听器。
						 */
						.setSingleChoiceItems(new String[] { "10", "15", "20", "25", "30" }, numIndex, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// 关闭由dialog参数指定的弹出对话框。
								dialog.dismiss();
								settingsProvide.setMaxRunningAppNumIndex(which);
								numIndex = which;
								settingsProvide.setMaxRunningAppNum(maxNum[which]);
								summary_maxnum.setText(getResources().getString(R.string.maxPrograms) + " " + maxNum[numIndex] + getResources().getString(R.string.notifactionSummaryTip));
								MobclickAgent.onEvent(SettingsActivity.this, "max_running", Integer.toString(maxNum[which]));
							}
						}).setNegativeButton(getResources().getString(R.string.cancle), null).show();
				MobclickAgent.onEvent(SettingsActivity.this, "set_item_click", "max_running");
			}
		});

		// A shortcut is added only when MainActivity reports itself active; otherwise an
		// explanatory dialog opens through showDialog.
		addshortcut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MainActivity.isActive()) {
					ShortcutUsage.addShortcut(SettingsActivity.this);
				} else {
					showDialog("工具未激活", "您好，一键清理插件需要在安装完工具箱中所有未安装的工具之后才能使用，点击确定去工具箱看看吧。", 8);
				}

			}
		});

		// Turning the option on schedules the alarm with the current interval. Turning it off
		// makes no alarm call here and only stores the flag.
		isnotify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				isopen = !isopen;
				if (isopen) {
					checkbox.setImageResource(R.drawable.choiceline_on);
					max_num.setBackgroundResource(R.drawable.list_set_autokill_time);
					MobclickAgent.onEvent(SettingsActivity.this, "notify_mode", "check");
					summary_notify.setText(getResources().getString(R.string.set_started));
					max_num.setEnabled(true);
					Util.initAlarmManager(time[timeIndex], SettingsActivity.this);
				} else {
					checkbox.setImageResource(R.drawable.choiceline_off);
					max_num.setBackgroundResource(R.drawable.listback_bottom_gray);
					summary_notify.setText(getResources().getString(R.string.set_closed));
					max_num.setEnabled(false);
					MobclickAgent.onEvent(SettingsActivity.this, "notify_mode", "uncheck");
				}

				settingsProvide.setIsopen(isopen);
				MobclickAgent.onEvent(SettingsActivity.this, "set_item_click", "notify");

			}
		});

	}

	/**
	 * Packs the title, content and doWhat extras that DialogActivity receives.
	 */
	private void showDialog(String title, String content, int doWhat) {
		Intent i = new Intent(SettingsActivity.this, DialogActivity.class);
		i.putExtra("title", title);
		i.putExtra("content", content);
		i.putExtra("doWhat", doWhat);
		startActivity(i);
	}

	/**
	 * Broadcasts the launcher's uninstall-shortcut action. The name and target intent
	 * (ShortcutActivity with action com.pelvavo.taskmanager.shortcut) identify which shortcut to
	 * remove.
	 */
	private void delShortcut() {
		Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");

		// 指定快捷方式的名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, (getString(R.string.shortcut_name)));

		Intent shortcutIntent = new Intent(this, ShortcutActivity.class);
		shortcutIntent.setAction("com.pelvavo.taskmanager.shortcut");

		// 设置快捷方式的Intent
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

		// 最后发送广播
		sendBroadcast(shortcut);
	}
}
