/*
 * Handles the server reply to key agreement and stores the negotiated settings in Channel's static
 * state. A null reply, a non-200 code or any failure while reading the reply sends an error to the
 * processor and message 9999 to the listener. On success it records the algorithm, the encryption
 * switch, the RSA-decrypted symmetric key, the compression switch and the channel-config switch.
 * It then marks the channel done and completes the processor with no data.
 */
package com.peldelia.emp.client.security;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.component.net.imple.NetCallBack;
import com.peldelia.emp.client.core.component.net.imple.NetResult;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.core.security.ChannelConfig;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.emp.client.uitl.crypto.RSA;

public class AgreementKeyCallBack implements NetCallBack {
	private RSA rsa;
	private ChannelResultProcessor processor;
	private ProgressListener listener;

	public AgreementKeyCallBack(RSA rsa, ChannelResultProcessor processor,
			ProgressListener listener) {
		this.rsa = rsa;
		this.processor = processor;
		this.listener = listener;
	}

	@Override
	public void callBack(NetResult result) {

		if (result == null) {
			processor.pushError("", "通讯异常，返回空值", null);
			listener.sendAndroidMsg(9999);
			return;
		}

		if (200 != result.getCode()) {// 通讯异常
			processor.pushError("", "通讯异常：" + result.getCode(), null);
			listener.sendAndroidMsg(9999);
			return;
		} else {
			try {
				JSONObject obj = JSONObject.parseObject(new String(result
						.getBytes(), "utf8"));
				// A false success flag throws ChannelException, which the catch below turns into
				// the agreement error path.
				if (!JsonUtil.getBoolean(obj, "success")) {
					ChannelException.raise(ChannelException.Error.SERVER_ERROR,
							null, obj.getString("errCode")
									+ obj.getString("errMsg"));
				}
				Channel.setAlgorithm(JsonUtil.getString(obj, "algorithm"));// 加密算法
				Channel.setCrypto(JsonUtil.getBoolean(obj, "isCrypto"));// 加密开关
				// 加密
				String cryptoKey = JsonUtil.getString(obj, "cryptoKey");
				if (Tools.isStrEmpty(cryptoKey)) {
					Channel.setCryptoKey("");
				} else {
					cryptoKey = rsa.decryptByPrivateKey(cryptoKey, "utf8");
				}
				Channel.setCryptoKey(cryptoKey);
				Channel.setZip(JsonUtil.getBoolean(obj, "isZip"));// 压缩开关
				ChannelConfig.setUseChannel(JsonUtil.getBoolean(obj,
						"isUseChannel"));// 操作通道开关
				// Done is set only after every setting is stored, so code that checks
				// Channel.isDone sees the full configuration.
				Channel.setDone(true);// 安全通道完成
				processor.complete(null);
			} catch (Exception e) {
				processor.pushError("", "接收协商处理异常", e);
				listener.sendAndroidMsg(9999);
				return;
			}
		}
	}
}
