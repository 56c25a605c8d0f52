/*
 * Starts a Converter thread for a file ID and, when its GET_DOC_HTML_URL_OK message arrives, opens
 * the activity named by viewActivityName with the URL as the "NextUrl" extra. The message reaches
 * handleMessage only when this instance is the listener's handler. Listener and activity name must
 * be set before requestHtmlUrl.
 */
package com.peldelia.emp.client.core.component.office;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.uitl.EmpException;
import com.peldelia.emp.client.uitl.Tools;

/****
 * 文档转换帮助类 <br/>
 * 提供ConverterHander的传递消息机制
 */
public class ConverterHandler extends Handler {
	private ProgressListener listener;
	private String viewActivityName;
	/**
	 * Differs from 1001 and 9999, which ProgressListener sends on completion and failure.
	 */
	public final static int GET_DOC_HTML_URL_OK = 1000;

	public void requestHtmlUrl(String id) {
		// An empty ID throws EmpException "cov001" on the caller's thread, before any thread
		// starts.
		if (Tools.isStrEmpty(id)) {
			throw new EmpException("cov001", "文件Id为空");
		}
		Converter r = new Converter();
		r.setListener(listener);
		r.setFileId(id);
		r.start();
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Every other what value, including 1001 and 9999, is ignored here.
		if (GET_DOC_HTML_URL_OK != msg.what) {
			return;
		}
		String url = (String) msg.obj;
		// 跳转到文档预览界面
		Intent intent = new Intent();
		intent.putExtra("NextUrl", url);
		ProgressListener l = listener;
		intent.setClassName(l.getContext().getApplicationContext(),
				viewActivityName);
		listener.pushProcess(0, "正在跳转文档页面", null);
		listener.getContext().startActivity(intent);
		// With no responser set, this sends message 1001, which this handler ignores.
		listener.onComplete(null);
	}

	public String getViewActivityName() {
		return viewActivityName;
	}

	public void setViewActivityName(String viewActivityName) {
		this.viewActivityName = viewActivityName;
	}

	public ProgressListener getListener() {
		return listener;
	}

	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}

}
