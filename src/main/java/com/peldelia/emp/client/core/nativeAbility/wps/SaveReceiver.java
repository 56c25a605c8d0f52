/*
 * On a save broadcast, marks the document as edited in the wps_setting preferences and records the
 * saved file path from the CurrentPath extra.
 */
package com.peldelia.emp.client.core.nativeAbility.wps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 文档保存后的广播（cn.wps.moffice.broadcast.AfterSaved）：记下已编辑与保存的文件，
 * 关闭文档时（CloseReceiver）据此把文件复制到目标路径
 */
public class SaveReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SettingPreference settingPreference = new SettingPreference(context);
		// Set even when the broadcast carries no extras.
		settingPreference.setSettingParam("isEdit", true);
		if (intent.getExtras() != null) {
			String currentPath = intent.getExtras().getString("CurrentPath");
			if (currentPath != null) {
				settingPreference.setSettingParam("SaveFile", currentPath);
			}
		}
	}
}
