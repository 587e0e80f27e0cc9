/*
 * Immutable parameters of one app: its id, whether it is a portal or a region app, and whether
 * regions are enabled. It also holds the fixed server address that ZhiyueModel passes to
 * ZhiyueApi.
 */
package com.dormevio.zhiyue.android;

public class AppParams {
	public static final String SERVER_URL = "http://localhost:8765";

	public enum AppType {
		PORTAL, REGION
	}

	private final String appId;
	private final AppType appType;
	private final boolean regionEnabled;

	public AppParams(String appId, AppType appType, boolean regionEnabled) {
		this.appId = appId;
		this.appType = appType;
		this.regionEnabled = regionEnabled;
	}

	public String getAppId() {
		return appId;
	}

	public AppType appType() {
		return appType;
	}

	public boolean isRegionEnabled() {
		return regionEnabled;
	}
}
