/*
 * Classifies file paths by extension and builds the Intent that opens a file in the WPS app.
 * getOpenIntent also writes destinationPath, isEdit and sourcePathEqualsDestinationPath to
 * wps_setting, so the stored values match whatever document was opened most recently.
 */
package com.peldelia.emp.client.core.nativeAbility.wps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.Locale;

/**
 * 用 WPS 打开文档的参数
 */
public class Util {

	public static final String WPS_PACKAGE = "com.kingsoft.moffice_pro";
	public static final String WPS_CLASS = "cn.wps.moffice.documentmanager.PreStartActivity2";

	private static String extension(String path) {
		// A null path counts as having no dot.
		int dot = path == null ? -1 : path.lastIndexOf('.');
		// Lowercases with Locale.ROOT so device locale rules cannot change letters. "Report.PDF"
		// gives "pdf", and a path with no dot gives "".
		return dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.ROOT);
	}

	public static boolean isPDFFile(String path) {
		return "pdf".equals(extension(path));
	}

	public static boolean isPptFile(String path) {
		String e = extension(path);
		return "ppt".equals(e) || "pptx".equals(e) || "pps".equals(e) || "dps".equals(e);
	}

	public static boolean isExcelFile(String path) {
		String e = extension(path);
		return "xls".equals(e) || "xlsx".equals(e) || "et".equals(e) || "csv".equals(e);
	}

	/**
	 * 打开 openPath 的意图：编辑模式（params.isEdit 为 "true"）时保存到 savePath，关闭、保存时发广播；
	 * 同时记下目标路径与是否编辑，供关闭时处理。isNew 为真时以新建方式打开
	 */
	public static Intent getOpenIntent(Context context, String openPath, String savePath, JSONObject params,
			boolean isNew) {
		// Only the exact string "true" enables editing; null params or any other value opens
		// read-only.
		boolean edit = params != null && "true".equals(params.getString("isEdit"));
		SettingPreference setting = new SettingPreference(context);
		setting.setSettingParam("destinationPath", savePath == null ? "" : savePath);
		setting.setSettingParam("isEdit", edit);
		// Compares absolute paths. A null savePath gives false, because an absolute path is never
		// the empty string.
		setting.setSettingParam("sourcePathEqualsDestinationPath",
				openPath != null && new File(openPath).getAbsolutePath().equals(savePath == null ? "" : new File(savePath).getAbsolutePath()));

		Bundle bundle = new Bundle();
		// Edit mode opens as "Normal", otherwise "ReadOnly".
		bundle.putString("OpenMode", edit ? "Normal" : "ReadOnly");
		bundle.putBoolean("SendCloseBroad", true);
		bundle.putBoolean("SendSaveBroad", true);
		bundle.putString("ThirdPackage", context.getPackageName());
		bundle.putBoolean("ClearBuffer", true);
		bundle.putBoolean("ClearTrace", true);
		bundle.putBoolean("IsNewDocument", isNew);
		// The save path is passed only in edit mode.
		if (edit && savePath != null) {
			bundle.putString("SavePath", savePath);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClassName(WPS_PACKAGE, WPS_CLASS);
		// Needed so the intent can be started from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A null openPath throws here.
		intent.setData(Uri.fromFile(new File(openPath)));
		intent.putExtras(bundle);
		return intent;
	}
}
