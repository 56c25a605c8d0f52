package com.peldelia.emp.client.manager;

import android.os.Environment;

import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.io.File;

/**
 * 资源路径管理器
 * 
 */
public class ResourceManager {

	/**
	 * Scheme prefix that is stripped when a path is resolved against the install root.
	 */
	public static final String FILEPrefix = "file://";
	/**
	 * 应用安装目录，安装根路径/apps/
	 */
	private static String instAppDir;
	/**
	 * 安装的根路径
	 */
	private static String instRootpath;
	/**
	 * 数据库存放的根路径
	 */
	private static String databaseDir;
	/**
	 * 配置文件的根路径，安装根路径/config/
	 */
	private static String configDir;
	/**
	 * 资源文件的根路径，安装根路径/doc/
	 */
	private static String docDir;

	/**
	 * 日志文件的根路径，安装根路径/log/
	 */

	private static String logDir;
	/**
	 * 缓存文件的根路径，安装根路径/temp/cache/
	 */

	private static String cacheDir;

	/**
	 * SD卡路径
	 */

	private static String sdcarDir;

	/**
	 * 升级文件的根路径，安装根路径/update/
	 */

	private static String updateDir;

	/**
	 * 下载文件的路径，SD卡路径/emp/downLoad/
	 */
	private static String downLoadDir;

	/**
	 * webview中assets文件的路径前缀
	 */
	public static final String WebviewASSETSPrefix = "file:/android_asset/";

	/**
	 * 证书路径，安装根路径/certs/
	 */
	private static String certsDir;

	/**
	 * assets：//routeMap/pages/003 out:systemTemplate/apps/routeMap/pages/003
	 */
	public static final String ASSETSPrefix = "assets://";

	/**
	 * sd://primeseclient/index.html out:/sdcard/primeseclient/index.html
	 */
	public static final String SDPrefix = "sd://";

	/**
	 * 获取指定APP的默认皮肤资源
	 * 
	 * @param appName
	 * @param relativePath
	 * @return
	 */
	public static String getResourcePathFormRes(String appName, String relativePath) {
		// Always uses the "default" skin folder, whatever skin is adapted. For example, app "bank"
		// and "/img/a.png" give instAppDir + "bank/res/skins/default/img/a.png".
		return instAppDir + appName + File.separator + "res/skins/default" + relativePath;
	}

	/**
	 * 获取values资源
	 *
	 */
	public static String getValuesPathFormRes(String appName, String relativePath) {
		return instAppDir + appName + File.separator + "res/values/" + relativePath;
	}

	/**
	 * 获取国际化资源
	 *
	 */
	public static String getI18nPathFormRes(String appName, String relativePath) {
		return instAppDir + appName + File.separator + "res/i18n/" + relativePath;
	}

	/**
	 * 获取资源文件真实路径
	 * 
	 * @param appName
	 * @param skin
	 * @param dpiMode
	 * @param relativePath
	 * @return
	 */
	public static String getResourceAbsPathFormRes(String appName, String skin, String dpiMode, String relativePath) {
		if (Tools.isStrEmpty(relativePath)) {
			return "";
		}

		if (relativePath.startsWith(FileUtil.dataRoot)) {
			return relativePath;
		}
		if (relativePath.contains(Environment.getExternalStorageDirectory().toString())) {
			return relativePath;
		}
		if (relativePath.startsWith(SDPrefix)) {
			return relativePath.replace(SDPrefix, sdcarDir);
		}
		if (relativePath.startsWith(FILEPrefix)) {
			return instRootpath + relativePath.replace(FILEPrefix, "");
		}
		if (!relativePath.startsWith("/")) {
			return relativePath;
		}
		if (relativePath.startsWith("/storage/")) {
			return relativePath;
		}
		// Only leading-slash paths reach this line. It uses the current app id rather than
		// appName, and dpiMode is not part of the path. For example, skin "blue" and "/skin.xml"
		// give instAppDir + "<current app>/res/skins/blue/skin.xml".
		return instAppDir + AppManager.getCurrentAppId() + File.separator + "res/skins/" + skin + relativePath;
	}

	/**
	 * @param filePath
	 * @return
	 */
	public static String getResourcePathFromInstallRoot(String filePath) {
		if (Tools.isStrEmpty(filePath)) {
			return "";
		} else if (filePath.startsWith(SDPrefix)) {
			return filePath.replace(SDPrefix, sdcarDir);
		} else if (filePath.startsWith(FILEPrefix)) {
			return instRootpath + filePath.replace(FILEPrefix, "");
		} else if (filePath.startsWith("/")) {
			return getResourcePathFormRes(filePath);
		} else if (filePath.startsWith(FileUtil.dataRoot)) {
			return filePath;
		} else if (filePath.contains(Environment.getExternalStorageDirectory().toString())) {
			return filePath;
		}
		return filePath;
	}

	/**
	 * 获取原生资源
	 * 
	 * @param relativePath
	 * @return
	 */
	public static String getResourcePathFormRes(String relativePath) {
		// AppManager.adapte must have run for the current app; otherwise the skin is null and
		// appears as "null" in the path.
		String appName = AppManager.getCurrentAppId();
		return getResourceAbsPathFormRes(appName, AppManager.getAdapteSkin(appName), AppManager.getAdapteDpi(appName),
				relativePath);
	}

	/**
	 * @param appName
	 * @param relativePath
	 * @return
	 */
	public static String getResourcePathFromSrc(String appName, String relativePath) {
		// relativePath must be non-empty, since charAt(0) throws on an empty string. For example,
		// "bank" and "/index.js" give instAppDir + "bank/src/index.js".
		if (relativePath.charAt(0) == '/') {

			return instAppDir + appName + "/src" + relativePath;
		}
		return relativePath;
	}

	/**
	 * @param relativePath
	 * @return
	 */
	public static String getResourcePathFromSrc(String relativePath) {
		if (!Tools.isStrEmpty(relativePath) && relativePath.startsWith(SDPrefix)) {
			return relativePath.replace(SDPrefix, sdcarDir);
		}

		else if (!Tools.isStrEmpty(relativePath) && relativePath.startsWith(FILEPrefix)) {

			return "file:" + instAppDir + AppManager.getCurrentAppId() + "/src"
					+ relativePath.replace("file:/", "");
		} else if (!Tools.isStrEmpty(relativePath) && relativePath.startsWith(SDPrefix)) {
			return relativePath.replace(SDPrefix, sdcarDir);
		} else if (relativePath.charAt(0) == '/') {
			return instAppDir + AppManager.getCurrentAppId() + "/src" + relativePath;
		} else {
			return relativePath;
		}
	}

	/**
	 * 将local://转化为file://用在webview加载文件上
	 * 
	 * @param relativePath
	 * @return
	 */
	public static String getResourcePathFromSrcForWebview(String relativePath) {
		if (!Tools.isStrEmpty(relativePath) && relativePath.startsWith("local://")) {
			return "file:" + instAppDir + AppManager.getCurrentAppId() + "/src/"
					+ relativePath.replace("local://", "");
		} else if (!Tools.isStrEmpty(relativePath) && relativePath.startsWith(SDPrefix)) {
			return relativePath.replace(SDPrefix, sdcarDir);
		} else if (relativePath.charAt(0) == '/') {
			return instAppDir + AppManager.getCurrentAppId() + "/src" + relativePath;
		} else {
			return relativePath;
		}
	}

	public static String convertToAssetPath(String templatePath) {
		String assetPath = ASSETSPrefix;
		assetPath += templatePath.replace(getInstAppDir(), "systemTemplate/apps/");
		return assetPath;
	}

	/**
	 * 转换为webview可用的assets路径 Webview assets://routeMap/pages/003
	 * out:file:/android_asset/systemTemplate/apps/routeMap/pages/003
	 */
	public static String convertWebviewHtmlToAssetPath(String templatePath) {
		String assetPath = WebviewASSETSPrefix;
		// For example, "file:" + instAppDir + "bank/src/a.html" becomes
		// "file:/android_asset/systemTemplate/apps/bank/src/a.html".
		assetPath += templatePath.replace("file:" + getInstAppDir(), "systemTemplate/apps/");
		return assetPath;
	}

	/**
	 * @param relativePath
	 * @return
	 */
	public static String getRemoteSrc(String relativePath) {
		// Null, and any path without a leading slash, comes back unchanged. Other paths get the
		// client config's app URL prepended.
		if (relativePath == null || !relativePath.startsWith("/")) {
			return relativePath;
		}
		return ConfigManager.getClientConfig().getAppUrl() + relativePath;
	}

	/**
	 * 将html文件名转换为对应的js文件名
	 * 
	 * @param OriginHtmlFileName
	 * @return
	 */
	public static String convertHtmlFileName(String OriginHtmlFileName) {
		// index is one past the last slash, or 0 when there is none. The directory part is
		// therefore kept and only the file name is rewritten.
		int index = OriginHtmlFileName.lastIndexOf("/") + 1;
		if (GlobalManager.isDebugMode && GlobalManager.isJSDebugEnable) {
			// In debug mode with JS debugging on but no debug server connected, the plain _emp__
			// name is used without checking any file.
			if (!GlobalManager.isConnectJSDebugServer) {
				return OriginHtmlFileName.substring(0, index) + "_emp__"
						+ OriginHtmlFileName.substring(index).replaceAll("html", "js");
			}
			// With the server connected, the _emp__debug__ file is preferred only if it exists on
			// disk; otherwise control falls through to the plain name. For example,
			// "pages/home.html" gives "pages/_emp__debug__home.js" if that file exists, else
			// "pages/_emp__home.js".
			String newFileName = OriginHtmlFileName.substring(0, index) + "_emp__debug__"
					+ OriginHtmlFileName.substring(index).replaceAll("html", "js");
			File file = new File(newFileName);
			if (file.exists()) {
				return newFileName;
			}
		}

		return OriginHtmlFileName.substring(0, index) + "_emp__"
				+ OriginHtmlFileName.substring(index).replaceAll("html", "js");
	}

	private String convertToInitDir() {
		return null;
	}

	public static String getInstallRootPath() {
		return instRootpath;
	}

	/**
	 * 初始化各资源的路径
	 * 
	 * @param prefix
	 */
	public static void init(String prefix) {
		// The root must be set first, because every other directory is built from it.
		instRootpath = FileUtil.dataRoot + prefix + File.separator + "empInstallRoot" + File.separator;

		instAppDir = instRootpath + "apps" + File.separator;
		configDir = instRootpath + "config" + File.separator;
		logDir = instRootpath + "log" + File.separator;
		cacheDir = instRootpath + "temp/cache" + File.separator;
		docDir = instRootpath + "doc" + File.separator;
		updateDir = instRootpath + "update" + File.separator;

		databaseDir = instRootpath + "database" + File.separator;
		sdcarDir = FileUtil.hasSdCard ? FileUtil.SDCardRoot : instRootpath + "SDCARD" + File.separator;
		downLoadDir = sdcarDir + "emp" + File.separator + "downLoad" + File.separator;
		certsDir = instRootpath + "certs" + File.separator;
	}

	/**
	 * @return the instDir
	 */
	public static String getInstAppDir() {
		return instAppDir;
	}

	/**
	 * @param instAppDir
	 *            the instDir to set
	 */
	public static void setInstAppDir(String instAppDir) {
		// Moves where app paths resolve and what convertToAssetPath strips when mapping paths to
		// assets.
		ResourceManager.instAppDir = instAppDir;
	}

	/**
	 * @return the configDir
	 */
	public static String getConfigDir() {
		return configDir;
	}

	/**
	 * @param configDir
	 *            the configDir to set
	 */
	public static void setConfigDir(String configDir) {
		// ConfigManager computes its client config file path once at class load, so a change made
		// here after that point does not move that file.
		ResourceManager.configDir = configDir;
	}

	/**
	 * @return the docDir
	 */
	public static String getDocDir() {
		return docDir;
	}

	/**
	 * @param docDir
	 *            the docDir to set
	 */
	public static void setDocDir(String docDir) {
		ResourceManager.docDir = docDir;
	}

	/**
	 * @return the cacheDir
	 */
	public static String getCacheDir() {
		return cacheDir;
	}

	/**
	 * @param cacheDir
	 *            the cacheDir to set
	 */
	public static void setCacheDir(String cacheDir) {
		ResourceManager.cacheDir = cacheDir;
	}

	/**
	 * @return the logDir
	 */
	public static String getLogDir() {
		return logDir;
	}

	/**
	 * @param logDir
	 *            the logDir to set
	 */
	public static void setLogDir(String logDir) {
		ResourceManager.logDir = logDir;
	}

	/**
	 * @return the updateDir
	 */
	public static String getUpdateDir() {
		return updateDir;
	}

	/**
	 * @param updateDir
	 *            the updateDir to set
	 */
	public static void setUpdateDir(String updateDir) {
		ResourceManager.updateDir = updateDir;
	}

	/**
	 * @return the databaseDir
	 */
	public static String getDatabaseDir() {
		return databaseDir;
	}

	/**
	 * @param databaseDir
	 *            the databaseDir to set
	 */
	public static void setDatabaseDir(String databaseDir) {
		ResourceManager.databaseDir = databaseDir;
	}

	/**
	 * @return the downLoadDir
	 */
	public static String getDownLoadDir() {
		return downLoadDir;
	}

	/**
	 * @param downLoadDir
	 *            the downLoadDir to set
	 */
	public static void setDownLoadDir(String downLoadDir) {
		ResourceManager.downLoadDir = downLoadDir;
	}

	/**
	 * @return the sdcardDir
	 */
	public static String getSdcarDir() {
		return sdcarDir;
	}

	/**
	 * @return the certsDir
	 */
	public static String getCertsDir() {
		return certsDir;
	}

	/**
	 * @param certsDir
	 *            the certsDir to set
	 */
	public static void setCertsDir(String certsDir) {
		ResourceManager.certsDir = certsDir;
	}

	/**页面未找到时显示的页面脚本*/
	public static final String PAGE_NOT_FOUND_SCRIPT = "Emp.page.setId('_body_689170428');var _nav_2023446650=new Emp.Nav({'id':'_nav_2023446650','title':'页面未找到','enableLeft':'true'});"
			+"Emp.page.add(_nav_2023446650);var _div_687602849=new Emp.Panel({'layout':'VBox','hAlign':'center','width':'360','id':'_div_687602849','vAlign':'middle','height':'640'});"
			+"_div_687602849.addEvent('onClick',goBack);var _input_1921460207=new Emp.Label({'id':'_input_1921460207','value':'该页面未找到，请检查'});_div_687602849.add(_input_1921460207);"
			+"var _input_1142751812=new Emp.Label({'id':'_input_1142751812','value':'点击空白处返回上一页'});_div_687602849.add(_input_1142751812);Emp.page.add(_div_687602849);"
			+"function goBack(){$M.page.goBack()}Emp.page.render();";
	/**看门狗服务类名*/
    public static final String WATCHDOG_SERVICE_NAME = "com.peldelia.emp.client.core.component.msg.service.WatchDogService";
    /**推送服务类名*/
    public static final String PUSH_SERVICE_NAME = "com.peldelia.emp.client.core.component.msg.PushService";
}
