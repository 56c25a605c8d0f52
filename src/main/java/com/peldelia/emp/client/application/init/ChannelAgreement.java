/*
 * Starts the secure-channel handshake by generating an RSA key pair and sending its public modulus
 * and exponent as one-line JSON (funcId InitHttpCrypto) to the app URL's /mobile/shake path. The
 * reply goes to an AgreementKeyCallBack that holds the same RSA object and a
 * ChannelAgreementProcessor. Any exception while building or sending the request is logged and
 * reported to the listener as message 9999, which InitHandler logs as a startup error.
 */
package com.peldelia.emp.client.application.init;

import com.peldelia.emp.client.core.component.net.imple.HttpTask;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.security.AgreementKeyCallBack;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.crypto.RSA;

import org.json.JSONObject;

/**
 * 安全协商
 */
public class ChannelAgreement implements Runnable {
	/**
	 * Supplies both the Android context for the HTTP task and the channel for reporting failure.
	 */
	private ProgressListener listener;

	public ChannelAgreement(ProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			RSA rsa = new RSA();
			rsa.generateKeys();
			String pubModulus = rsa.getPubModulus();
			String pubExponent = rsa.getPubExponent();
			JSONObject root = new JSONObject();
			root.put("funcId", "InitHttpCrypto");
			JSONObject keys = new JSONObject();
			keys.put("publicKeyMod", pubModulus);
			keys.put("publicKeyExp", pubExponent);
			root.put("data", keys);
			// The app URL comes from the client config, which the self-check loads with
			// ConfigManager.init before it sends the 1100 message that triggers this run.
			String url = ConfigManager.getClientConfig().getAppUrl() + "/mobile/shake";
			HttpTask task = new HttpTask(listener.getContext(), url);
			task.addParam("data", JsonUtil.toOneLineString(root));
			ChannelAgreementProcessor processor = new ChannelAgreementProcessor(listener);
			// The callback keeps the same RSA instance whose public key was sent, together with
			// the processor that reports the outcome.
			AgreementKeyCallBack cb = new AgreementKeyCallBack(rsa, processor, listener);
			task.request(cb);
		} catch (Exception e) {
			Log.e("ChannelAgreement", "安全通道协商处理错误", e);
			listener.sendAndroidMsg(9999, this);
		}

	}

}
