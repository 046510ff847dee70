package com.cynotro.tools.client;

/**
 * Stand-in for one entry of the app-recommendation ad service.
 */
public class Recommend {
	private String packName, iconUrl, downloadUrl, desc, name;

	public String getPackName() {
		return packName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getDesc() {
		return desc;
	}

	public String getName() {
		return name;
	}
}
