/*
 * Builds the list of tool entries shown to the user. Recommendations from RecommendManager come
 * first, only when Util.isShowAds allows, marked type 0 with an install flag. Installed packages
 * from a fixed list follow, marked type 1 with their icon and label. getTools refreshes a
 * package-name map of installed applications through initInstalls before reading icons and labels
 * from it.
 */
package com.pelvavo.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.cynotro.tools.client.Recommend;
import com.cynotro.tools.client.RecommendManager;
import com.gardario.android.utils.XMLog;
import com.gardario.psdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToolsManager {

	private PackageManager pm;
	private Context context;
	private Map<String, ApplicationInfo> appMap;
	private static ToolsManager _instance = null;

	public ToolsManager(Context ct) {
		this.context = ct;
		pm = context.getApplicationContext().getPackageManager();
	}

	/**
	 * Builds a new manager on every call and stores it in _instance, so each caller gets an object
	 * bound to the context it passed.
	 */
	public static ToolsManager getInstance(Context ct) {
		_instance = new ToolsManager(ct);
		return _instance;
	}

	public ArrayList<ToolsAppInfo> getTools() {
		ArrayList<ToolsAppInfo> toolList = new ArrayList<ToolsAppInfo>();
		toolList.clear();
		List<Recommend> recommends;
		// Recommended entries are added without a size limit and before any defaults, so they take
		// the first slots.
		if(Util.isShowAds(context)) {
			recommends = RecommendManager.getInstance().getRecommendsAll(context);
			if(recommends == null || recommends.size() == 0) {
				XMLog.v("recommends is null");
			}
			for (int i = 0; recommends != null && i < recommends.size(); i++) {
				Recommend recommend = recommends.get(i);
				XMLog.v("packname:"+recommend.getPackName());
				ToolsAppInfo appInfo = new ToolsAppInfo();
				appInfo.setIconUrl(recommend.getIconUrl());
				if (!Util.isSoftInstalled(context, recommend.getPackName())) {
					appInfo.setInstall(false);
				} else {
					appInfo.setInstall(true);
				}
				appInfo.setdownloadUrl(recommend.getDownloadUrl());
				appInfo.setDescription(recommend.getDesc());
				appInfo.setName(recommend.getName());
				appInfo.setPackageName(recommend.getPackName());
				appInfo.setType(0);
				toolList.add(appInfo);
			}
		}

		// Installed default tools fill the list up to 8 entries
		ArrayList<String> tools = getDeFaultTools();
		// Must run before the loop, which reads icons and labels from appMap. The map is rebuilt
		// on each getTools call, so apps installed since the last call are found.
		initInstalls();
		for (int i = 0; i < tools.size(); i++) {
			String packageName = tools.get(i);
			// The size check limits only the defaults. With 6 recommendations and 4 default tools
			// installed, only the first 2 installed, in list order, are added. With 8 or more
			// recommendations, none are added.
			if (Util.isSoftInstalled(context, packageName)&&toolList.size()<8) {
				ToolsAppInfo appInfo = new ToolsAppInfo();
				appInfo.setImage(appMap.get(packageName).loadIcon(pm));
				appInfo.setInstall(true);
				// The Google clock gets a fixed string resource as its name.
				// "com.android.deskclock" does not end with this string, so it falls through and
				// uses its own label.
				if (packageName.endsWith("com.google.android.deskclock")) {
					appInfo.setName(context.getResources().getString(R.string.clock));
				} else {
					CharSequence name;
					try {
						name = appMap.get(packageName).loadLabel(pm);
					} catch (Exception e) {
						name = "";
						e.printStackTrace();
					}
					appInfo.setName((String) name);
				}
				appInfo.setPackageName(packageName);
				appInfo.setType(1);
				toolList.add(appInfo);
			}

		}
		return toolList;
	}

	
	private void initInstalls(){
		ArrayList<ApplicationInfo> list2 = (ArrayList<ApplicationInfo>) pm.getInstalledApplications(0);
		appMap = new HashMap<String, ApplicationInfo>();
		
		for(int i = 0 ; i < list2.size(); i++){
		appMap.put(list2.get(i).packageName, list2.get(i));
		}
	}
	
	private static ArrayList<String> getDeFaultTools() {
		ArrayList<String> tools = new ArrayList<String>();
		tools.add("cn.opda.a.phonoalbumshoushou");
		tools.add("com.qihoo360.mobilesafe");
		tools.add("com.estrongs.android.pop");
		tools.add("com.cooliris.media");
		
		tools.add("com.google.android.deskclock");
		tools.add("com.android.deskclock");
		tools.add("com.miui.antispam");
		tools.add("com.android.calculator2");
		return tools;
	}
}
