/*
 * On any broadcast, loads the client config and, if the notify token is blank, fills it from
 * MsgUtil.getTokenId and saves it. It then stops when no message server address is configured and
 * otherwise only writes two log lines.
 */
package com.peldelia.emp.client.core.component.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.uitl.Tools;

public class MyBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConfigManager.init();
		ClientConfig config = ConfigManager.getClientConfig();
		String tokenId = config.getNotifyToken();
		if(tokenId == null || "".equals(tokenId.trim())){
			config.setNotifyToken(MsgUtil.getTokenId(context));
			ConfigManager.saveClientConfig(config);
		}
		if (Tools.isStrEmpty(config.getMessageServerAddress())) {
			return;
		}
		Log.e("msginfo","service正在运行，不重新启动");
		Log.e("msginfo","检测启动PushService");
	}

}
