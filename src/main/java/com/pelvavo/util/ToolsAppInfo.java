/*
 * Plain holder for one toolbox entry, filled through setters and read by MainActivity's grid:
 * install decides between launching packageName and offering downloadUrl, and type tells how image
 * must be cast.
 */
package com.pelvavo.util;

/**
 * A toolbox entry: a recommended app (type 0, image a Bitmap) or an installed default tool
 * (type 1, image a Drawable).
 */
public class ToolsAppInfo {
	public int type;
	/**
	 * Typed Object so that one field can hold either a Bitmap or a Drawable; check type before
	 * casting.
	 */
	public Object image;
	private String name;
	private String packageName;
	private String iconUrl;
	private String downloadUrl;
	private String description;
	/**
	 * MainActivity.loadTools collects the downloadUrl of each entry for which this is false.
	 */
	private boolean install;

	public void setType(int type) {
		this.type = type;
	}

	public void setImage(Object image) {
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getdownloadUrl() {
		return downloadUrl;
	}

	public void setdownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isInstall() {
		return install;
	}

	public void setInstall(boolean install) {
		this.install = install;
	}
}
