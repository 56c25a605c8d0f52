/*
 * Installs an app package from a zip file into the installed-apps directory and then stamps the
 * app's config with the install time. The full update stages the zip under the update directory,
 * wipes the installed app directory and copies the staged files in. The patch update stages the
 * zip the same way but copies over the existing directory without wiping it. The single-argument
 * installApp reads the appId from config/appConfig.xml inside the zip and then takes the patch
 * route. Every directory built from appId is first checked by inDir.
 */
package com.peldelia.emp.client.application.update.installer;

import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.uitl.ConfigUtil;
import com.peldelia.emp.client.uitl.DateUtil;
import com.peldelia.emp.client.uitl.EmpException;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipException;

/**
 * 
 * 应用安装管理
 *
 */
public class AppInstallManager{

	/**
	 * 应用完整更新
	 * @param appId
	 * @param path
	 */
    public static void installApp(String appId, String path) {
    	try {
	    	// Staging uses appId plus "_dir", which is a different folder from the patch staging
	    	// folder (update dir plus appId). inDir confines both paths to their base directory,
	    	// so an appId such as "../x" fails here before anything is unzipped or deleted.
	    	String updateDir = inDir(ResourceManager.getUpdateDir(), ResourceManager.getUpdateDir()+appId+"_dir"); // 更新时的应用目录
	        String appPDir = inDir(ResourceManager.getInstAppDir(), ResourceManager.getInstAppDir() + appId);
			ZipUtil.unzip(path, updateDir);
	        FileUtil.deleteFile(path);	//删除压缩包
	        // Wiping the installed directory before the copy means files dropped from the new
	        // version do not survive, unlike installAppPatch, which only overlays.
	        FileUtil.deleteFile(appPDir);	//删除源应用目录
	        FileUtil.copyFile(updateDir, appPDir);	//更新时应用拷贝到源应用目录
	        FileUtil.deleteFile(updateDir);//删除更新的应用目录
			// Reloading only after the copy picks up the appConfig.xml that arrived with the new
			// files.
			AppConfig appConfig = ConfigManager.reloadAppConfig(appId);  //重新加载应用配置文件
			appConfig.setUpdateTime(DateUtil.getSysTime()); //加载当前更新完整版时间
			ConfigManager.saveAppConfig(appConfig); //保存应用配置文件
    	} catch (Exception e) {
    		throw new EmpException("", "应用更新失败"+"appId:"+appId, e);
		}
	}
    
    

	/**
	 * 解析安装包并按补丁方式安装，返回是否成功（非法安装包返回false）
	 * @param path
	 * @return
	 */
	public static boolean installApp(String path) {
		boolean succ = true;
		InputStream stream = null;
		try{
			// Opening this entry also tests the package; a non-zip file or a missing entry ends in
			// one of the catches below and makes the method return false.
			stream = ZipUtil.getStreamFromZipFile(path, "config/appConfig.xml"); //解析应用安装文件
			AppConfig appConfig = (AppConfig)ConfigUtil.parse(stream, AppConfig.class);
			String appId = appConfig.getAppId();
			// EmpException from the patch install is unchecked, because installApp declares no
			// throws, so it is caught below as well and reported as an illegal package.
			installAppPatch(appId, path);	
		} catch (ZipException e) {
			Log.e("appUpdate", "非法的安装包！");
			succ = false;
		} catch (Exception e) {
			Log.e("appUpdate", "非法的安装包！");
			succ = false;
		} finally {
			if(stream!=null){
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return succ;
	}
	
	/**
	 * 
	 * 执行应用补丁文件
	 *
	 * @param appId	app编号
	 * @param path	app 补丁 包名
	 */
	public static void installAppPatch(String appId, String path) {
		try {
			String updateDir = inDir(ResourceManager.getUpdateDir(), ResourceManager.getUpdateDir()+appId); //解压到 update下
			String appPDir = inDir(ResourceManager.getInstAppDir(), ResourceManager.getInstAppDir() + appId);
			ZipUtil.unzip(path, updateDir);
			FileUtil.deleteFile(path); //删除应用包
			FileUtil.copyFile(updateDir, appPDir); //复制到 inst_app下 ，资源覆盖操作
			FileUtil.deleteFile(updateDir); //删除update下解压文件
			AppConfig appConfig = ConfigManager.reloadAppConfig(appId); //只需要更新app配置文件中补丁文件更新时间即可
            appConfig.setPatchUpdateTime(DateUtil.getSysTime());
			ConfigManager.saveAppConfig(appConfig);
   		} catch (Exception e) {
   			throw new EmpException("", "应用更新失败", e);
		}
	}

	/**
	 * Canonicalizes both paths and requires the target to lie strictly inside the base. The
	 * appended separator stops "/x/update" from accepting "/x/update2/a", and a path equal to the
	 * base itself is rejected. Example: base "/x/update" with path "/x/update/../inst/a" resolves
	 * to "/x/inst/a" and throws. On success the original, non-canonical path is returned.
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
