/*
 * Holds the update check payload, filled through its setters. hasNew and mustUpdate are ints
 * rather than booleans, so readers compare them against numbers. size and version are strings that
 * hold whatever text the server sends, and nothing here parses them.
 */
package com.bralatro.user.bean.result;

public class CheckUpdateResult {
	private int hasNew;
	private int mustUpdate;
	private String size;
	private String downloadUrl;
	private String version;
	private String content;

	public int getHasNew() {
		return hasNew;
	}

	public void setHasNew(int hasNew) {
		this.hasNew = hasNew;
	}

	public int getMustUpdate() {
		return mustUpdate;
	}

	public void setMustUpdate(int mustUpdate) {
		this.mustUpdate = mustUpdate;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
