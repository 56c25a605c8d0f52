/*
 * Collects a channel outcome into one reused ChannelResult and lets a subclass act on it in
 * callbackChannelResult. complete fills it with the data and with completed set to true. pushError
 * logs the error, fills the result with the code and info and with completed set to false, then
 * sends message 2999.
 */
package com.peldelia.emp.client.security;

import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.debug.Log;

/**
 * 安全通道处理结果类
 *
 */
public abstract class ChannelResultProcessor {
	protected ChannelResult result = new ChannelResult();
	protected ProgressListener listener;

	public ChannelResultProcessor(ProgressListener listener) {
		this.listener = listener;
	}

	/**
	 * 最后回调处理
	 * 
	 * @throws Exception
	 */
	public abstract void callbackChannelResult() throws Exception;

	private void doIt(boolean completed, String channelCode,
			String channelInfo, byte[] data) {
		result.setChannelCode(channelCode);
		result.setChannelInfo(channelInfo);
		result.setCompleted(completed);
		result.setData(data);
		// A throwing callback is logged and also sends 2999, so a pushError whose callback fails
		// sends that message twice.
		try {// 回调应用回调处理
			callbackChannelResult();
		} catch (Exception e) {
			Log.e("ChannelResultProcessor", "应用处理服务响应发送异常", e);
			listener.sendAndroidMsg(2999);
		}
	}

	public void complete(byte[] data) {
		doIt(true, null, null, data);
	}

	public void pushError(String code, String info,Throwable e) {
		Log.e("ChannelResultProcessor", "["+code+"]"+info,e);
		doIt(false, code, info, null);
		listener.sendAndroidMsg(2999);
	}
}
