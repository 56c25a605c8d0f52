/*
 * Holds the application settings as plain String properties, all null until set. Each field has a
 * public String getter and a single-String setter. That is the shape ConfigUtil.parse fills from
 * child elements of the root and ConfigUtil.saveXml writes back, naming each element after its
 * property, such as appId.
 */
package com.peldelia.emp.client.manager.config;

/**
 * 应用配置（config/appConfig.xml），各项都以字符串保存
 */
public class AppConfig {

	/**
	 * saveXml skips a property that is still null, and parse leaves a field null when its element
	 * is absent, so unset values stay absent across a save and reload.
	 */
	private String appId = null; // 应用id
	private String appName = null; // 应用名称
	private String appVersion = null; // 应用版本
	private String patchVersion = null; // 补丁版本
	private String updateTime = null; // 完整版更新时间
	private String patchUpdateTime = null; // 补丁更新时间
	private String entryPage = null; // 应用入口页
	private String icon = null; // 应用图标
	private String theme = null; // 皮肤
	private String description = null; // 应用说明
	private String debugTime = null; // 调试部署时间

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getPatchVersion() {
		return patchVersion;
	}

	public void setPatchVersion(String patchVersion) {
		this.patchVersion = patchVersion;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getPatchUpdateTime() {
		return patchUpdateTime;
	}

	public void setPatchUpdateTime(String patchUpdateTime) {
		this.patchUpdateTime = patchUpdateTime;
	}

	public String getEntryPage() {
		return entryPage;
	}

	public void setEntryPage(String entryPage) {
		this.entryPage = entryPage;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDebugTime() {
		return debugTime;
	}

	public void setDebugTime(String debugTime) {
		this.debugTime = debugTime;
	}
}
