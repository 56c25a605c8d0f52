/*
 * Performs the install steps for a downloaded app version or patch. It finds the package under the
 * update directory from fields of the app's JSON info and reports stages to the progress listener.
 * A version install replaces the installed app directory entirely, while a patch install overlays
 * files onto it. Both reload the app config after copying and save it with a new timestamp, and
 * both wrap any failure in an EmpException.
 */
package com.peldelia.emp.client.application.update.installer;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.uitl.DateUtil;
import com.peldelia.emp.client.uitl.EmpException;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ZipUtil;

import java.io.File;
import java.io.IOException;

/**
 * 安装包执行类
 *
 */
public class Install {
	/**
	 * 执行应用安装包
	 * @param context
	 * @param appInfo
	 * @param listener
	 * @throws EmpException
	 */
	public static void version(BaseActivity context, JSONObject appInfo, ProgressListener listener) throws EmpException {
		try {
			listener.pushProcess(1, "正在安装应用", null);
			String appId = appInfo.getString("appId");
			String baseDir = ResourceManager.getUpdateDir();
			// The package path is the update directory followed directly by appId and version,
			// e.g. appId "crm" and version "1.2" give <update>crm1.2. inDir rejects values that
			// would escape the update directory.
			version(appId, inDir(baseDir, baseDir+appId+appInfo.getString("version")), listener);
			listener.pushProcess(2, "安装应用完成", null);
		} catch (Exception e) {
			throw new EmpException("", "应用更新失败", e);
		}
	}
	
	/**
	 * Follows the same order as the full update in AppInstallManager: stage in appId+"_dir",
	 * delete the zip, then delete the installed directory so removed files disappear. It then
	 * copies, deletes the staging directory and records updateTime.
	 */
	public static void version(String appId, String path, ProgressListener listener) throws EmpException {
		try {
			String updateDir = inDir(ResourceManager.getUpdateDir(), ResourceManager.getUpdateDir()+appId+"_dir"); // 更新时的应用目录
	        String appPDir = inDir(ResourceManager.getInstAppDir(), ResourceManager.getInstAppDir() + appId);
			ZipUtil.unzip(path, updateDir);
	        FileUtil.deleteFile(path);	//删除压缩包
	        FileUtil.deleteFile(appPDir);	//删除源应用目录
	        FileUtil.copyFile(updateDir, appPDir);	//更新时应用拷贝到源应用目录
	        FileUtil.deleteFile(updateDir);//删除更新的应用目录
			AppConfig appConfig = ConfigManager.reloadAppConfig(appId);  //重新加载应用配置文件
			appConfig.setUpdateTime(DateUtil.getSysTime()); //加载当前更新完整版时间
			ConfigManager.saveAppConfig(appConfig); //保存应用配置文件
		} catch (Exception e) {
			throw new EmpException("", "应用更新失败", e);
		}
	}

	/**
	 * 执行应用补丁文件
	 * @param context
	 * @param appInfo
	 * @param listener
	 * @throws EmpException
	 */
	public static void patch(BaseActivity context,  JSONObject appInfo, ProgressListener listener) throws EmpException{
		try {
			listener.pushProcess(3, "正在安装补丁", null);
			String appId =	appInfo.getString("appId");
			
			String baseDir = ResourceManager.getUpdateDir();
			// The patch file name is appId followed by the patch field, e.g. "crm" and "p3" give
			// <update>crmp3. It is unzipped into <update>crm, which is a different folder from the
			// version staging folder.
			String patchPath = inDir(baseDir, baseDir+appId+appInfo.getString("patch"));
			String updateDir = inDir(baseDir, baseDir+appId);
			String appPDir = inDir(ResourceManager.getInstAppDir(), ResourceManager.getInstAppDir() + appId);
			ZipUtil.unzip(patchPath, updateDir);
			FileUtil.deleteFile(patchPath); //删除应用包
			// appPDir is not deleted first, so the patch only adds or overwrites files and
			// anything absent from the patch stays installed.
			FileUtil.copyFile(updateDir, appPDir); //复制到 inst_app下 ，资源覆盖操作
			FileUtil.deleteFile(updateDir); //删除update下解压文件
			
			// The config is reloaded after the copy, so it reflects an appConfig.xml shipped in the
			// patch (its patchVersion); only the patch time is changed here.
			AppConfig appConfig = ConfigManager.reloadAppConfig(appId); //只需要更新app配置文件中补丁文件更新时间即可
            appConfig.setPatchUpdateTime(DateUtil.getSysTime());
			ConfigManager.saveAppConfig(appConfig);
			listener.pushProcess(4, "安装补丁完成", null);
		} catch (Exception e) {
			throw new EmpException("", "应用更新失败", e);
		}
	}

	/**
	 * Uses the same canonical-path containment check as AppInstallManager: the base gets a
	 * trailing separator so siblings sharing a prefix are rejected, and the unmodified path is
	 * returned.
	 */
	private static String inDir(String baseDir, String path) throws IOException {
		String base = new File(baseDir).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		String target = new File(path).getCanonicalPath();
		if (!target.startsWith(base)) {
			throw new IOException("路径不在目录内: " + path);
		}
		return path;
	}
}
