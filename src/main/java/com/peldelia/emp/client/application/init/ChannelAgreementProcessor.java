/*
 * Turns the handshake result into a startup message: a completed channel sends 1110, which makes
 * InitHandler request the update app list, and any other outcome logs the channel code and info
 * and sends 9999.
 */
package com.peldelia.emp.client.application.init;

import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.security.ChannelResultProcessor;

/**
 * 处理安全通道协商返回结果
 */
public class ChannelAgreementProcessor extends ChannelResultProcessor  {

	public ChannelAgreementProcessor(ProgressListener listener) {
		super(listener);
	}

	@Override
	public void callbackChannelResult() throws Exception {
		// result comes from the ChannelResultProcessor base class.
		if(result.isCompleted()) {
			Log.d("lxg","安全通道协商完成");
			listener.sendAndroidMsg(1110);
		} else {
			//通道协商失败直接初始化失败
			Log.e("lxg","安全通道协商异常："+result.getChannelCode()+result.getChannelInfo());
			listener.sendAndroidMsg(9999);
		}
	}

}
