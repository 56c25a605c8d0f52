/*
 * Handles the patch-download callbacks for one app: it reports download progress, and once the
 * file has arrived it installs it through Install.patch and signals completion to the listener.
 * Errors become listener failures instead of propagating.
 */
package com.peldelia.emp.client.application.update.installer;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.downfile.DownFileProcess;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.EmpException;

import java.io.File;

/**
 * 补丁程序下载处理类
 *
 */
public class DownPatchProcess implements DownFileProcess {
	private BaseActivity context;
	private JSONObject appInfo;
	private ProgressListener listener;
	
	public DownPatchProcess(BaseActivity context, JSONObject appInfo, ProgressListener listener) {
		this.listener = listener;
		this.appInfo = appInfo;
		this.context = context;
	}

	@Override
	public void loading(int size, int current) {
		// Stage 2 follows the version download's stages 0 and 1; the text shows received against
		// total, e.g. 40/100.
		listener.pushProcess(2, "正在下载补丁程序:"+current + "/" + size, null);
	}

	@Override
	public void onSuccess(File file) {
		try {
			listener.pushProcess(3, "补丁程序下载完毕", null);
			// Install.patch itself pushes stages 3 and 4; onComplete and message 1150 are reached
			// only if it returns without throwing.
			Install.patch(context, appInfo, listener);
			listener.onComplete(null);
			listener.sendAndroidMsg(1150);
		} catch (EmpException e) {
			listener.pushFailure(e.getMessage(), null);
			Log.e(e.getErrCode(), e.getMessage(), e.getCause());
		} catch (Exception e) {
			listener.pushFailure("应用更新失败", null);
			Log.e("DownVersionProcess", "应用更新失败", e);
		}
	}

	@Override
	public void onFailure(int errCode, String info) {
		// The int error code is turned into a string for pushFailure's code argument.
		listener.pushFailure(errCode+"", info, null);
	}

}
