/*
 * Exposes download-task operations as a bridge by forwarding each call to the
 * DownFileManagerBridge obtained for this bridge's context. The query and delete results are
 * wrapped into success-result strings, while delete-all, pause and restart return nothing.
 */
package com.peldelia.emp.client.core.component.bridge;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.downfile.DownFileManagerBridge;
import com.peldelia.emp.client.core.result.ResultUtil;

public class DonwFileBridge extends BaseBridge {
	public DonwFileBridge(BaseActivity context) {
		super(context);
	}

	public String getSystemTaskList() {
		return getSuccessResult(DownFileManagerBridge.getInstance(context)
				.getSystemTaskList());
	}

	public String getAllTaskList() {
		return getSuccessResult(DownFileManagerBridge.getInstance(context)
				.getAllTaskList());
	}

	public String getUserTaskList() {
		return getSuccessResult(DownFileManagerBridge.getInstance(context)
				.getUserTaskList());
	}

	/**
	 * The task is looked up by the "path" key of param, so a null param throws before the manager
	 * is reached.
	 */
	public String getTask(JSONObject param) {
		return getSuccessResult(DownFileManagerBridge.getInstance(context)
				.getTask(param.getString("path")));
	}

	public String deleteDownFile(JSONObject param) {
		// Builds the same success wrapper as getSuccessResult, only by calling ResultUtil
		// directly.
		return ResultUtil.getSuccessResult(
				DownFileManagerBridge.getInstance(context).deleteDownFile(
						param.getString("path"))).toString();
	}

	public void deleteAllDownFile() {
		DownFileManagerBridge.getInstance(context).deleteAllDownFile();
	}

	public void pauseDownFile(String path) {
		DownFileManagerBridge.getInstance(context).pauseDonwFile(path);
	}

	public void reStartDownFile(String sourcePath, String targetPath) {
		DownFileManagerBridge.getInstance(context).reStartDownFile(sourcePath,
				targetPath);
	}

}
