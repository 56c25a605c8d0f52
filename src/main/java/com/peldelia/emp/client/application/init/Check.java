/*
 * Runs the startup self-check that opens the init flow. It copies the system directory template
 * from assets into the install root, loads the app list, then installs each bundled zip under
 * systemTemplate/apps and reloads the list. Each zip goes to a numbered temp file, its
 * config/appConfig.xml gives the app id, and Install.version installs it. Failing to copy the
 * template or to read the assets ends the check with 9999; otherwise 1100 starts the channel
 * handshake.
 */
package com.peldelia.emp.client.application.init;

import com.peldelia.emp.client.application.update.installer.Install;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.uitl.Assets;
import com.peldelia.emp.client.uitl.ConfigUtil;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipException;

public class Check {

	public void selfCheck(ProgressListener listener) {
		String file = ResourceManager.getInstAppDir();
		FileUtil.isFileExist(file);
		// 初始化系统目录、拷贝系统配置文件等，更新和数据相关
		try {
			Assets.assetsToDataSpace(listener.getContext(), "systemTemplate/template",
					ResourceManager.getInstallRootPath());
		} catch (IOException e) {
			Log.e("selfCheck", "启动自检错误：拷贝目录模板错误", e);
			listener.sendAndroidMsg(9999);
			return;
		}
		// 初始化应用列表
		ConfigManager.init();
		try {
			String[] apps = listener.getContext().getAssets().list("systemTemplate/apps");
			for(int i=0; i<apps.length; i++) {
				// The temp name uses the loop index, so the third asset becomes <updateDir>2.zip;
				// names cannot collide within one run, and finally deletes the file either way.
				String tmpAppZipPath = ResourceManager.getUpdateDir() + i +".zip";
				Assets.assetsToDataSpace(listener.getContext(), "systemTemplate/apps"+File.separator+apps[i], tmpAppZipPath);
				InputStream stream = null;
				String appId = null;
				try {
					// 初始化内置应用
					stream = ZipUtil.getStreamFromZipFile(tmpAppZipPath,
							"config/appConfig.xml");
					AppConfig appConfig = ConfigUtil.parse(stream, AppConfig.class);
					appId = appConfig.getAppId();
					Log.d("selfCheck", "启动自检错误：安装初始应用["+i+"]"+appId);
					Install.version(appId, tmpAppZipPath, listener);
					Log.d("selfCheck", "启动自检错误：安装初始应用["+i+"]"+appId+"完成");
				} catch (ZipException e) {
					// 非zip文件，忽略
				} catch (Exception e) {
					// Other failures for one app are only logged, so the remaining bundled apps
					// still install.
					Log.e("selfCheck", "启动自检错误：安装初始应用错误["+i+"]"+appId, e);
				} finally {
					if (stream != null) {
						// An IOException from close escapes to the outer catch, which skips the
						// remaining apps and sends 9999.
						stream.close();
					}
					FileUtil.deleteFile(tmpAppZipPath);// 删除
				}
			}
			//再次初始化应用列表
			ConfigManager.init();
		} catch (IOException e) {
			Log.e("selfCheck", "启动自检错误：安装初始应用错误", e);
			listener.sendAndroidMsg(9999);
			return;
		}
		// Reached when both copy steps succeed, even if some individual apps failed to install.
		listener.sendAndroidMsg(1100);
	}

}
