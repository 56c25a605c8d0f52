/*
 * Handles the full-version download callbacks for one app: it reports progress, installs the
 * downloaded package through Install.version, then starts the patch download for the same app. The
 * patch download therefore begins only after the version install succeeds. Failures are reported
 * to the listener instead of propagating.
 */
package com.peldelia.emp.client.application.update.installer;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.application.update.Updater;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.downfile.DownFileProcess;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.EmpException;

import java.io.File;

/**
 * 版本程序下载处理类
 *
 */
public class DownVersionProcess implements DownFileProcess {
	private BaseActivity context;
	private JSONObject appInfo;
	private ProgressListener listener;
	
	public DownVersionProcess(BaseActivity context, JSONObject appInfo, ProgressListener listener) {
		this.listener = listener;
		this.appInfo = appInfo;
		this.context = context;
	}

	@Override
	public void loading(int size, int current) {
		// Stage 0 opens the per-app sequence; the text shows received against total, e.g. 40/100.
		listener.pushProcess(0, "正在下载版本程序:"+current + "/" + size,  null);
	}

	@Override
	public void onSuccess(File file) {
		try {
			listener.pushProcess(1, "版本程序下载完毕", null);
			Install.version(context, appInfo, listener);
			// appInfo is passed on unchanged, because the patch install later reads its "patch"
			// field.
			Updater.downPatch(context, appInfo, listener);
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
		listener.pushFailure(errCode + "", info, null);
	}

}
