/*
 * Static startup helpers for the client: resetting installed files, detecting a changed package,
 * installing bundled apps and checking a bundled license. When an install directory already
 * exists, init deletes the data of installed apps whose names match bundled asset entries and
 * deletes the client config. It then recopies the template, stores the package file's modification
 * time in the _systemInit preferences and loads the config. isEmpClientNeedReInit compares that
 * stored time with the current one, and validateLicese schedules a repeating toast through the
 * static handler on any license failure.
 */
package com.peldelia.emp.client.application.init;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.application.update.installer.AppInstallManager;
import com.peldelia.emp.client.core.gesturepwd.AppUtil;
import com.peldelia.emp.client.core.nativeAbility.MD5Encrypt;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.uitl.Assets;
import com.peldelia.emp.client.uitl.ConfigUtil;
import com.peldelia.emp.client.uitl.DateUtil;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.emp.client.uitl.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipException;

public class ClientInitManager {
	/**
	 * Set by validateLicese so the handler has a context for its toast.
	 */
	private static Context context;
	/**
	 * Message the handler shows; dealLicenseError stores it before scheduling.
	 */
	private static String text;
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(context, text, 3000).show();
			// Each shown toast schedules the next one 10 seconds later, so once started the
			// messages keep repeating.
			handler.sendEmptyMessageDelayed(0, 10000);
		}

	};

	public static void init(Context context) {
		try {
			// Cleanup runs only when a previous install exists; an IOException while listing is
			// ignored, and the template copy still follows.
			if (isInited()) {
				String[] assets = context.getAssets().list("systemTemplate/apps");
				String pre = ResourceManager.getInstAppDir();
				String[] apps = new File(pre).list();
				for (int i = 0; i < apps.length; i++) {
					for (int j = 0; j < assets.length; j++) {
						// Installed entries are matched by exact name against the file names under
						// systemTemplate/apps.
						if (apps[i].equals(assets[j])) {// remove app data
							FileUtil.deleteFile(pre + File.separator + apps[i]);
							break;
						}
					}
				}
				// remove app config
				FileUtil.deleteFile(ResourceManager.getInstallRootPath()+"config/clientConfig.xml");
			}
		} catch (IOException e) {
			// 忽略
		}
		// 拷贝必要文件
		copyAppeTemplate(context);
		
		// The stored value is the baseline that isEmpClientNeedReInit compares against on later
		// launches.
		String lastModifyDate = getSystemTemplateLastModifyDate(context);
		SharedPreferences	sharedPreferences = context.getSharedPreferences("_systemInit", Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("lastmodifydate", lastModifyDate).commit();
		// 读取自检配置信息
		ConfigManager.init();
	}

	private static String getSystemTemplateLastModifyDate(Context context) {
		// sourceDir is the installed package file, so its modification time changes when the
		// package is reinstalled or updated.
		String codePath = context.getApplicationInfo().sourceDir;
		File file = new File(codePath);
		Date date = new Date(file.lastModified());
		String lastModify = DateUtil.getDate(date)+" "+DateUtil.getTime(date);
		return lastModify;
	}

	
	
	//true 客户端安装版本被修改
	public static boolean isEmpClientNeedReInit(Context context) {
		SharedPreferences	
				sharedPreferences = context.getSharedPreferences("_systemInit", Context.MODE_PRIVATE);
		// With the empty default, a client that never ran init always reports needing reinit,
		// since the formatted time always contains a space and so never equals "".
		String lastModifyDate = sharedPreferences.getString("lastmodifydate","");
		String lastModify = getSystemTemplateLastModifyDate(context);
		if (!lastModify.equals(lastModifyDate)) {
			return true;
		}
		return false;
	}

	public static boolean isInited() {
		// The existence of the install app directory is the only marker of a previous
		// initialization.
		return FileUtil.isFileExist(ResourceManager.getInstAppDir());
	}

	public static void copyAppeTemplate(Context context) {
		try {
			Assets.assetsToDataSpace(context, "systemTemplate/template",
					ResourceManager.getInstallRootPath());
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("selfCheck", "启动自检错误：拷贝目录模板错误", e);
			// Rethrown unchecked so that init, which declares no exceptions, stops instead of
			// continuing without the template.
			throw new RuntimeException("启动自检错误：拷贝目录模板错误");
		}
	}
	public static void installInitApp(Context context) {
		String[] apps = null;
		try {
			apps = context.getAssets().list("systemTemplate/apps");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Log.i("initClient", "开始安装初始应用......");
		for(int i=0; i<apps.length; i++) {
			Log.i("initClient", "程序自带安装文件："+apps[i]);
			InputStream stream = null;
			String appId = null;
			try {
				String tmpAppZipPath = ResourceManager.getUpdateDir() + i +".zip";
				Log.i("initClient", "临时保存安装文件："+tmpAppZipPath);
				Assets.assetsToDataSpace(context, "systemTemplate/apps"+File.separator+apps[i], tmpAppZipPath);
				// 初始化内置应用
				stream = ZipUtil.getStreamFromZipFile(tmpAppZipPath,
						"config/appConfig.xml");
				AppConfig appConfig = ConfigUtil.parse(stream, AppConfig.class);
				appId = appConfig.getAppId();
				Log.i("initClient", "安装初始应用["+i+"]"+appId);
				// Installs through AppInstallManager, whereas Check installs through
				// Install.version.
				AppInstallManager.installApp(appId, tmpAppZipPath);
				Log.i("initClient", "安装初始应用["+i+"]"+appId+"完成");
			} catch (ZipException e) {
				Log.e("initClient", "非zip压缩文件，忽略", e);
			} catch (Exception e) {
				Log.e("initClient", "安装初始应用错误["+i+"]"+appId, e);
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		Log.i("initClient", "开始安装初始应用完成......");
	}
	
	
	public static void validateLicese(Context cotext) {
		ClientInitManager.context = cotext;
		String packageName = cotext.getPackageName();
		String programName = AppUtil.getProgramNameByPackageName(
				ClientInitManager.context, packageName);
		// The sample DEV client skips the license check only when both its program name and its
		// package name match.
		if ("示例DEV客户端".equals(programName)
				&& "com.peldelia.emp.client.core".equals(packageName)) {
			return;
		}
		String str = FileUtil.getStringFromAssetsFile("license/license",
				ClientInitManager.context);
		if (!Tools.isStrEmpty(str)) {
			try {
				com.alibaba.fastjson.JSONObject object = JSONObject
						.parseObject(str);
				// The license is JSON whose validate field must equal the MD5 of a fixed string
				// built into the code; expired holds the expiry.
				String expired = object.getString("expired");
				String validate = object.getString("validate");
				String md5 = MD5Encrypt.MD5("{data:\"LICENSE_SECRET_PLACEHOLDER\"}");
				if (!md5.equals(validate)) {
					dealLicenseError("您的程序未经过合法授权,请联系开发商");
				} else {
					// Expiry is checked only after the validate value matches.
					if (validateExpired(expired)) {
						dealLicenseError("您的程序授权已过期,请联系开发商");
					}
				}
			} catch (Exception e) {
				// Unparseable JSON or a non-numeric expiry date lands here and counts as
				// unlicensed.
				dealLicenseError("您的程序未经过合法授权,请联系开发商");
			}

		} else {
			dealLicenseError("您的程序未经过合法授权,请联系开发商");
		}
	}

	private static boolean validateExpired(String expired) {
		// unlimited never expires and an empty value always does; otherwise dashes are removed and
		// the dates are compared as yyyyMMdd integers, so the expiry day itself still counts as
		// valid.
		if ("unlimited".equals(expired)) {
			return false;
		} else if (Tools.isStrEmpty(expired)) {
			return true;
		} else {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
			Date date = new Date();
			String now = format.format(date);
			int dayNow = Integer.parseInt(now);
			int current = Integer.parseInt(expired.replace("-", ""));
			if (dayNow > current) {
				return true;
			}
		}
		return false;
	}

	private static void dealLicenseError(String message) {
		ClientInitManager.text = message;
		// The first toast appears 10 seconds after the failure; the caller returns normally, so
		// startup continues.
		handler.sendEmptyMessageDelayed(0, 10000);
	}
}
