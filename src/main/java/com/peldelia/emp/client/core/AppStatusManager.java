/*
 * Holds one process-wide status in an eagerly created instance. It reads STATUS_FORCE_KILLED until
 * setAppStatus changes it, so a fresh process counts as rebuilt.
 */
package com.peldelia.emp.client.core;

/**
 * 应用运行状态：-1 进程被系统回收后重建（尚未经过启动页），1 正常启动
 */
public class AppStatusManager {

	public static final int STATUS_FORCE_KILLED = -1;
	public static final int STATUS_NORMAL = 1;

	private static final AppStatusManager INSTANCE = new AppStatusManager();

	private int appStatus = STATUS_FORCE_KILLED;

	private AppStatusManager() {
	}

	public static AppStatusManager getInstance() {
		return INSTANCE;
	}

	public int getAppStatus() {
		return appStatus;
	}

	public void setAppStatus(int appStatus) {
		this.appStatus = appStatus;
	}
}
