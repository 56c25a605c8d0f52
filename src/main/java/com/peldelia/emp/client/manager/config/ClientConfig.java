/*
 * Holds client settings as plain strings that are filled through setters and read back unchanged
 * through getters, with no parsing or validation in the plain accessors. getAppUrl builds the
 * application server base URL from the address, port and server name. getVerifyMode and
 * hasVerifyServer turn the verifyServer text into a boolean. Every field starts null except
 * verifyServer, which starts as "false", so readers of the other getters must handle null for any
 * setting that was never set.
 */
package com.peldelia.emp.client.manager.config;

import com.peldelia.emp.client.uitl.Tools;

public class ClientConfig {

	private String clientversion = null; // 客户端版本号
	private String buildversion = null; // 客户端构建版本号
	private String orientation = null; // 客户端方向
	private String theme = null; // 客户端主题
	/**
	 * Kept as text, as are the numeric settings below; callers parse it and must handle null or
	 * non-numeric values themselves.
	 */
	private String maxImageCache = null; // 图片缓存个数
	private String maxImageCacheTime = null; //客户端图片缓存时间，单位为天
	private String notifyToken = null; //推送用的token
	private String pageEffectIn = null; //pagein效果
	private String pageEffectOut = null; //pageout效果
	private String appServerAddress = null; // 应用服务器地址
	/**
	 * Used by getAppUrl only when non-empty; otherwise the URL carries no port.
	 */
	private String appServerPort = null; // 应用服务器端口
	private String appServerName = null; // 应用服务器名
	/**
	 * getAppUrl never reads this port; it always uses appServerPort, whatever the security mode
	 * says.
	 */
	private String appServerSecurityPort = null; // 应用服务器https端口
	private String appServerSecurityMode = null; // 应用服务器安全策略
	private String messageServerAddress = null; // 消息服务器地址
	private String messageServerPort = null; // 消息服务器端口
	private String debugServerUrl = null;// 调试服务器url
	/**
	 * Raw text with no default; unlike verifyServer, this class gives it no boolean meaning.
	 */
	private String debugMode = null;
	private String entryPage = null; // 入口页
	private String entryAppId = null; // 入口应用内容
	private String entryImage = null;//客户端启动图
	/**
	 * Read through Boolean.valueOf, so only "true" in any letter case turns it on; null or any
	 * other text counts as false.
	 */
	private String verifyServer = "false";//服务器证书 默认不下载证书
	private String clientCertificateFile = null;//本地证书文件名 
	private String clientAuthPassword = null;//本地证书文件密码
	private String seqId = null;
	private String pageSize = null;
	/**
	 * Like the fields around it, stored as given; any flag or level meaning is applied by the code
	 * that reads it.
	 */
	private String showStatusBar = null;
	private String immersiveStatusBar=null;//沉浸式状态栏配置
	private String jsDebugEnable = null;
	private String logLevel = null;
	private String UMSAgentServerAddress = null;
	private String UMSAppKey = null;
	private String WXSecret = null;

    public String getEntryImage() {
        return entryImage;
    }

    public void setEntryImage(String entryImage) {
        this.entryImage = entryImage;
    }

    public String getImmersiveStatusBar() {
        return immersiveStatusBar;
    }

    public void setImmersiveStatusBar(String immersiveStatusBar) {
        this.immersiveStatusBar = immersiveStatusBar;
    }

    public String getBuildversion() {
		return buildversion;
	}

	public void setBuildversion(String buildversion) {
		this.buildversion = buildversion;
	}

	public String getShowStatusBar() {
		return showStatusBar;
	}

	public void setShowStatusBar(String showStatusBar) {
		this.showStatusBar = showStatusBar;
	}

	public String getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(String logLevel) {
		this.logLevel = logLevel;
	}

	
	
	
	public void setUMSAgentServerAddress(String uMSAgentServerAddress) {
		UMSAgentServerAddress = uMSAgentServerAddress;
	}
	
	public String getUMSAgentServerAddress() {
		return UMSAgentServerAddress;
	}

	public String getUMSAppKey() {
		return UMSAppKey;
	}

	public void setUMSAppKey(String uMSAppKey) {
		UMSAppKey = uMSAppKey;
	}

	public void setWXSecret(String wXSecret) { WXSecret = wXSecret;}

	public String getWXSecret() { return WXSecret;}

	/**
	 * Leaves every field at its declared default, so the object must be filled through setters
	 * before getAppUrl is called.
	 */
	public ClientConfig() {

	}

	public String getClientversion() {
		return clientversion;
	}

	public void setClientversion(String clientversion) {
		this.clientversion = clientversion;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getMaxImageCache() {
		return maxImageCache;
	}

	public void setMaxImageCache(String maxImageCache) {
		this.maxImageCache = maxImageCache;
	}

	public String getNotifyToken() {
		return notifyToken;
	}

	public void setNotifyToken(String notifyToken) {
		this.notifyToken = notifyToken;
	}

	public String getPageEffectIn() {
		return pageEffectIn;
	}

	public void setPageEffectIn(String pageEffectIn) {
		this.pageEffectIn = pageEffectIn;
	}

	public String getPageEffectOut() {
		return pageEffectOut;
	}

	public void setPageEffectOut(String pageEffectOut) {
		this.pageEffectOut = pageEffectOut;
	}

	public String getAppServerAddress() {
		return appServerAddress;
	}

	public void setAppServerAddress(String appServerAddress) {
		this.appServerAddress = appServerAddress;
	}

	public String getAppServerPort() {
		return appServerPort;
	}

	public void setAppServerPort(String appServerPort) {
		this.appServerPort = appServerPort;
	}

	public String getAppServerSecurityPort() {
		return appServerSecurityPort;
	}

	public void setAppServerSecurityPort(String appServerSecurityPort) {
		this.appServerSecurityPort = appServerSecurityPort;
	}

	public String getAppServerSecurityMode() {
		return appServerSecurityMode;
	}

	public void setAppServerSecurityMode(String appServerSecurityMode) {
		this.appServerSecurityMode = appServerSecurityMode;
	}

	public String getMessageServerAddress() {
		return messageServerAddress;
	}

	public void setMessageServerAddress(String messageServerAddress) {
		this.messageServerAddress = messageServerAddress;
	}

	public String getMessageServerPort() {
		return messageServerPort;
	}

	public void setMessageServerPort(String messageServerPort) {
		this.messageServerPort = messageServerPort;
	}

	public String getAppServerName() {
		return appServerName;
	}

	public void setAppServerName(String appServerName) {
		this.appServerName = appServerName;
	}

	public String getEntryPage() {
		return entryPage;
	}

	public void setEntryPage(String entryPage) {
		this.entryPage = entryPage;
	}

	public String getEntryAppId() {
		return entryAppId;
	}

	public void setEntryAppId(String entryAppId) {
		this.entryAppId = entryAppId;
	}

	public String getSeqId() {
		return seqId;
	}

	public void setSeqId(String seqId) {
		this.seqId = seqId;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public String getJsDebugEnable() {
		return jsDebugEnable;
	}

	public void setJsDebugEnable(String jsDebugEnable) {
		this.jsDebugEnable = jsDebugEnable;
	}

	public String getMaxImageCacheTime() {
		return maxImageCacheTime;
	}

	public void setMaxImageCacheTime(String maxImageCacheTime) {
		this.maxImageCacheTime = maxImageCacheTime;
	}
	
	/**
	 * 拼接外部地址（协议、地址、端口、服务器名）
	 * @return
	 */
	public String getAppUrl() {
		// appServerAddress must be set: a null address throws a NullPointerException at the
		// startsWith check below.
		String appServerAddress = this.getAppServerAddress();
		String appServerName = this.getAppServerName();
		
		String appUrl = appServerAddress.startsWith("http")?appServerAddress:("http://" + appServerAddress);
		String serverPort = this.getAppServerPort();
		// When Tools.isStrEmpty reports the port empty, the colon is left out as well, and the
		// same holds for the slash before the server name.
		appUrl += Tools.isStrEmpty(serverPort)?"":":"+serverPort;
		appUrl += Tools.isStrEmpty(appServerName)?"":"/"+appServerName;
		return appUrl;
	}

	public String getDebugMode() {
		return debugMode;
	}

	public void setDebugMode(String debugMode) {
		this.debugMode = debugMode;
	}

	public String getDebugServerUrl() {
		return debugServerUrl;
	}

	public void setDebugServerUrl(String debugServerUrl) {
		this.debugServerUrl = debugServerUrl;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}
	
	/**
	 * Returns the boolean as the text "true" or "false", so a null or unrecognized verifyServer
	 * value comes out as "false".
	 */
	public String getVerifyMode() {
		return hasVerifyServer()+"";
	}
	
	public boolean hasVerifyServer() {
		return Boolean.valueOf(verifyServer);
	}
	
	/**
	 * Any text is accepted here; its meaning is fixed only when hasVerifyServer reads it.
	 */
	public void setVerifyServer(String verifyServer) {
		this.verifyServer = verifyServer;
	}
	
	public String getClientCertificateFile() {
		return clientCertificateFile;
	}
	
	public void setClientCertificateFile(String clientCertificateFile) {
		this.clientCertificateFile = clientCertificateFile;
	}
	
	public String getClientAuthPassword() {
		return clientAuthPassword;
	}
	
	public void setClientAuthPassword(String clientAuthPassword) {
		this.clientAuthPassword = clientAuthPassword;
	}

}
