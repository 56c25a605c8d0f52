/*
 * Constants shared by the bridge and the service: the broadcast action, intent extra keys, command
 * codes read by the service's onStart, and the download table name.
 */
package com.peldelia.emp.client.core.component.downfile;

import com.peldelia.emp.client.manager.ResourceManager;

public interface DownFileSetings {

	public static final String SEND_BRODCAST_ACTION = "emp.down.files.";
	
	public static final String CODE = "code";
	
	public static final String FILE_NAME = "fileName";
	
	public static final String URL = "file_url";

	public static final String START_SERVICE_CODE = "start_service_code";

	public static final int START_DOWNLOAD_FILE = 0;
	
	public static final int STOP_DOWNLOAD_FILE = 1;
	
	public static final int RESTART_DOWNLOAD_FILE =2;

	public static final String DONW_FILE_DATABASE_NAME = "peldelia_emp_client";

	public static final String FILE_TABLE_NAME = "emp_downfile";
	
	/**
	 * Interface fields are implicitly static and final, so this is computed once when the
	 * interface is first initialized, and later changes to the download directory are not seen.
	 */
	public String DONW_FILE_DIR= ResourceManager.getDownLoadDir();
}
