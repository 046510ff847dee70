/*
 * Builds the main screen's three tabs (running tasks, removable apps, toolbox) and refills all
 * three lists on every onResume, so a kill, an uninstall or a tool installed elsewhere shows up on
 * return. onCreate has to run first: it sets am, which loadTasks passes on, and the handler, which
 * takes message 0 (redraw the task list and memory line), 4 (redraw the selected count) or 7
 * (uncheck select-all). The public static fields hold state that code outside this class can read
 * and set. Each confirmation or warning opens DialogActivity with a title, a text and a doWhat
 * code.
 */
package com.pelvavo.taskmanager;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.gardario.android.channelsplit.ChannelSplitLogSender;
import com.pelvavo.listAdapter.TaskListAdapters;
import com.pelvavo.listAdapter.ToolListAdapters;
import com.pelvavo.listAdapter.UninstallerListAdapters;
import com.pelvavo.util.AppInfouninstall;
import com.pelvavo.util.CommonSettings;
import com.pelvavo.util.MemoryStatus;
import com.pelvavo.util.RunningProcess;
import com.pelvavo.util.SettingsProvide;
import com.pelvavo.util.StatUtils;
import com.pelvavo.util.ToolsAppInfo;
import com.pelvavo.util.ToolsManager;
import com.pelvavo.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher screen: running tasks, the uninstaller and the toolbox on three tabs.
 */
public class MainActivity extends UMActivity {
	/**
	 * Created anew by each onCreate, so messages reach the newest screen's views.
	 */
	public static Handler handler;
	/**
	 * Last state of the select-all box; loadTasks sets it back to false.
	 */
	public static boolean isChecked = false;
	/**
	 * Download link of the last tapped tool that is not installed; set just before DialogActivity
	 * opens with doWhat 0.
	 */
	public static String url;
	/**
	 * Refilled by loadTools with one link for each tool that is not installed.
	 */
	public static ArrayList<String> downloadUrl = new ArrayList<String>();
	/**
	 * Acts once: the next onResume clears it and switches to tab index 2, the tools tab.
	 */
	public static boolean isNeedSelectFlow = false;
	static ActivityManager am = null;

	private TabHost tabHost;
	private CheckBox selectAll;
	private TextView memoryText, selectedText;
	private ListView taskList, uninstallList;
	private GridView toolGrid;
	private TaskListAdapters.ProcessListAdapter taskAdapter;
	private ArrayList<ToolsAppInfo> tools;

	public static ActivityManager getAM() {
		return am;
	}

	/**
	 * True when no toolbox entry is left uninstalled.
	 */
	public static boolean isActive() {
		// Only as current as the last loadTools call; before the first onResume the list is empty,
		// so this gives true.
		return downloadUrl.isEmpty();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		CommonSettings.setContext(this);
		Util.setContext(this);
		am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		StatUtils.initUMengs(this);
		ChannelSplitLogSender.send(this);
		startService(new Intent(this, ScreenKillServer.class));

		// setup() must come before addTab. The order of the three addTab calls gives tasks index
		// 0, uninstall 1 and tools 2, which onResume relies on.
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		addTab("task", R.string.main_title_task, R.id.listbody);
		addTab("uninstall", R.string.main_title_uninstall, R.id.bottomlayer);
		addTab("tools", R.string.main_title_tools, R.id.lay1);

		memoryText = (TextView) findViewById(R.id.txt_memoryram);
		selectedText = (TextView) findViewById(R.id.txt_selected);
		taskList = (ListView) findViewById(R.id.list_layer);
		uninstallList = (ListView) findViewById(R.id.uninstalllist);
		toolGrid = (GridView) findViewById(R.id.GridView);
		selectAll = (CheckBox) findViewById(R.id.selectAll);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					// taskAdapter is replaced by each loadTasks, so this redraws whatever list is
					// currently shown.
					taskAdapter.notifyDataSetChanged();
					showMemory();
					break;
				case 4:
					showSelected();
					break;
				case 7:
					selectAll.setChecked(false);
					break;
				}
			}
		};

		selectAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Copies the box's new state into every row of the adapter's static list, then
				// redraws, so all rows match the box.
				isChecked = selectAll.isChecked();
				for (RunningProcess dp : TaskListAdapters.ProcessListAdapter.list) {
					dp.isChecked = isChecked;
				}
				taskAdapter.notifyDataSetChanged();
			}
		});

		findViewById(R.id.btn_killer).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				killChecked();
			}
		});

		findViewById(R.id.btn_uninstall).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				uninstallSelected();
			}
		});

		findViewById(R.id.btn_feedback).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StatUtils.feedbackUMengs(MainActivity.this);
			}
		});

		toolGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes tools, the same list loadTools gave to the grid adapter.
				ToolsAppInfo tool = tools.get(position);
				if (tool.isInstall()) {
					startActivity(getPackageManager().getLaunchIntentForPackage(tool.getPackageName()));
					StatUtils.toolsClick(MainActivity.this, tool.getPackageName());
				} else {
					// The link travels in a static field, not in the intent.
					url = tool.getdownloadUrl();
					startActivity(dialog(tool.getName(), tool.getDescription(), 0));
				}
			}
		});
	}

	private void addTab(String tag, int title, int content) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(title)).setContent(content));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading all three lists on each resume keeps them in step with installs, uninstalls
		// and kills done on other screens.
		loadTasks();
		loadUninstall();
		loadTools();
		if (isNeedSelectFlow) {
			isNeedSelectFlow = false;
			tabHost.setCurrentTab(2);
		}
		SettingsProvide settings = SettingsProvide.getInstance(this);
		// The flag is cleared before the dialog (doWhat 6) opens, so the tip appears on one resume
		// only.
		if (settings.getIsNeedShowTips()) {
			settings.setIsNeedShowTips(false);
			startActivity(dialog(getString(R.string.dialog_title), getString(R.string.cancleNotify), 6));
		}
	}

	private void loadTasks() {
		isChecked = false;
		selectAll.setChecked(false);
		// The cast assumes getRunningList returns an ArrayList.
		ArrayList<RunningProcess> list = (ArrayList<RunningProcess>) KillServer.getRunningList(this, am);
		taskAdapter = new TaskListAdapters.ProcessListAdapter(this, list);
		taskList.setAdapter(taskAdapter);
		showMemory();
	}

	private void loadUninstall() {
		ArrayList<AppInfouninstall> apps = new ArrayList<AppInfouninstall>();
		List<ApplicationInfo> installed = getPackageManager().getInstalledApplications(0);
		for (ApplicationInfo info : installed) {
			if (!Util.defaultIgnoreUninstall(info.packageName)) {
				AppInfouninstall app = new AppInfouninstall(this);
				app.setInfo(info);
				// The FLAG_SYSTEM bit later decides between the root path and the system
				// uninstaller in uninstallSelected.
				app.isSystem = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
				app.setSourceDir(info.sourceDir);
				apps.add(app);
			}
		}
		// The count is reset before the new adapter is set, so showSelected shows 0 for a freshly
		// loaded list.
		UninstallerListAdapters.ProcessListAdapter.selectedNum = 0;
		uninstallList.setAdapter(new UninstallerListAdapters.ProcessListAdapter(this, apps));
		showSelected();
	}

	private void loadTools() {
		tools = ToolsManager.getInstance(this).getTools();
		// Cleared first so a tool installed since the last resume drops out; for example, 5 tools
		// with 2 not installed leave 2 links.
		downloadUrl.clear();
		for (ToolsAppInfo tool : tools) {
			if (!tool.isInstall()) {
				downloadUrl.add(tool.getdownloadUrl());
			}
		}
		toolGrid.setAdapter(new ToolListAdapters(this, tools));
	}

	private void showMemory() {
		memoryText.setText(getString(R.string.memory_usage_remainder) + MemoryStatus.getAvailMemoryInt(this) + "MB  "
				+ getString(R.string.memory_usage_all) + MemoryStatus.getTotalMemoryInt(this) + "MB");
	}

	private void showSelected() {
		selectedText.setText(getString(R.string.uninstall_secleted) + UninstallerListAdapters.ProcessListAdapter.selectedNum
				+ getString(R.string.uninstall_secleted_unit));
	}

	/**
	 * Kills each checked task but this app itself, and drops it from the list.
	 */
	private void killChecked() {
		// The same static list that the task adapter shows and that select-all writes.
		ArrayList<RunningProcess> list = TaskListAdapters.ProcessListAdapter.list;
		ArrayList<RunningProcess> killed = new ArrayList<RunningProcess>();
		for (RunningProcess dp : list) {
			// The app's own package is skipped, so it never ends itself.
			if (dp.isChecked && !dp.getPackageName().equals(getPackageName())) {
				am.restartPackage(dp.getPackageName());
				killed.add(dp);
			}
		}
		// If nothing was checked, or only this app was, a toast is shown and the list stays as it
		// was.
		if (killed.isEmpty()) {
			Toast.makeText(this, R.string.task_noselected, Toast.LENGTH_SHORT).show();
			return;
		}
		// Removal waits until after the loop, because removing from a list during for-each
		// iteration throws ConcurrentModificationException.
		list.removeAll(killed);
		taskAdapter.notifyDataSetChanged();
		showMemory();
	}

	/**
	 * User apps go to the system uninstaller; a system app needs root, through DialogActivity.
	 */
	private void uninstallSelected() {
		// Each checked app starts its own activity, so three checked apps open three screens.
		for (AppInfouninstall app : UninstallerListAdapters.ProcessListAdapter.list) {
			if (!app.isChecked()) {
				continue;
			}
			if (app.isSystem) {
				// The source path goes along as "dir" for the root removal.
				startActivity(dialog(getString(R.string.warning), getString(R.string.warning_uninstall), 5)
						.putExtra("dir", app.getSourceDir()));
			} else {
				// ACTION_DELETE takes the app as a "package:" URI.
				Uri uri = Uri.fromParts("package", app.getInfo().packageName, null);
				startActivity(new Intent(Intent.ACTION_DELETE, uri));
			}
		}
	}

	/**
	 * doWhat codes used on this screen: 0 tool download, 5 system-app removal, 6 first-run tip.
	 */
	private Intent dialog(String title, String content, int doWhat) {
		Intent i = new Intent(this, DialogActivity.class);
		i.putExtra("title", title);
		i.putExtra("content", content);
		i.putExtra("doWhat", doWhat);
		return i;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 to 3 match the cases in onOptionsItemSelected.
		menu.add(0, 1, 0, R.string.set);
		menu.add(0, 2, 0, R.string.aboutus);
		menu.add(0, 3, 0, R.string.menu_feedback);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			startActivity(new Intent(this, SettingsActivity.class));
			break;
		case 2:
			Util.showAboutusDialog(this);
			break;
		case 3:
			StatUtils.feedbackUMengs(this);
			break;
		}
		// Returns true for every item, including ids it does not handle.
		return true;
	}
}
