/*
 * Holds process-wide state as static fields: the App object, a Handler, the id of the app in use,
 * and a map of the skin and dpi that each app was adapted to. adapte picks the skin folder that an
 * app actually has for the current dpi and records it. ResourceManager and CssManager read the
 * result through getAdapteSkin and getAdapteDpi. setApp must run before adapte, because its asset
 * lookups go through the App's AssetManager.
 */
package com.peldelia.emp.client.manager;

import android.os.Handler;

import com.peldelia.emp.client.core.App;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class AppManager {

    private static App app;
    private static Handler handel;

	public static Handler getHandel() {
		return handel;
	}

	public static void setHandel(Handler handel) {
		AppManager.handel = handel;
	}
	
	/**
	 * 当前正在使用的应用ID
	 */
	private static String currentAppId;
	
	/**
	 * 各个应用的皮肤和dpi适配后的值
	 */
	private static HashMap<String, String> appAdapte = new HashMap<String, String>();
    
    public static List<App> getAppList(){
    	return null;
    }

	/**
	 * 获取当前正在使用的应用ID
	 * @return
	 */
	public static String getCurrentAppId() {
		return currentAppId;
	}

	public static App getApp() {
		return app;
	}

	public static void setApp(App app) {
		AppManager.app = app;
	}

	public static void setCurrentAppId(String currentPageId) {
		AppManager.currentAppId = currentPageId;
	}
	
	/**
	 * 设置皮肤
	 * @param themeId
	 */
	public static void setCurrentSkinId(String themeId) {
		// An empty id is logged and ignored. Otherwise saving the config reruns
		// ConfigManager.init, and only then is the current app re-adapted to the new theme.
		if(Tools.isStrEmpty(themeId)){
			Log.e("app","皮肤ID不能为空");
			return;
		}
		ClientConfig clientConfig = ConfigManager.getClientConfig();
		clientConfig.setTheme(themeId);
		ConfigManager.saveClientConfig(clientConfig);
		adapte(currentAppId);
	}
	
	/**
	 * 获取应用的皮肤
	 * @param appId
	 * @return
	 */
	public static String getAdapteSkin(String appId){
		return appAdapte.get(appId+"_SKIN");
	}
	
	/**
	 * 获取应用的dpi
	 * @param appId
	 * @return
	 */
	public static String getAdapteDpi(String appId){
		// Map keys are the app id plus "_SKIN" or "_DPI". Both lookups return null until adapte
		// has run for that app.
		return appAdapte.get(appId+"_DPI");
	}
	
	/**
	 * 对分辨率和皮肤做适配
	 */
	public static void adapte(String appId) {
		// Tries four skin.xml locations and keeps the first one found: the client theme on disk,
		// the client theme in assets, the app config's theme on disk, then that theme in assets.
		// If none exists the skin is recorded as "default". For example, theme "blue" missing
		// everywhere and app theme "red" present only in assets gives SKIN "red". The DPI entry is
		// always the current getDpiMode value, which can be null.
		String defaultSkinPath = ResourceManager.getResourceAbsPathFormRes(appId,
				ConfigManager.getClientConfig().getTheme()
				, GlobalManager.getDpiMode()
				, "/skin.xml");
		String skinPath = ResourceManager.convertToAssetPath(defaultSkinPath);
		if (FileUtil.isFileExist(defaultSkinPath)) {
			appAdapte.put(appId+"_DPI", GlobalManager.getDpiMode());
			appAdapte.put(appId+"_SKIN", ConfigManager.getClientConfig().getTheme());
			return;
		} else {
			try {
				// Opening the asset only tests that it exists; an IOException moves on to the next
				// candidate.
				app.getAssets().open(skinPath.replace("assets://", ""));
				appAdapte.put(appId+"_DPI", GlobalManager.getDpiMode());
				appAdapte.put(appId+"_SKIN",ConfigManager.getClientConfig().getTheme());
				return;
			} catch (IOException e) {
				e.printStackTrace();
				String skin = ConfigManager.getAppConfig(appId).getTheme();
				defaultSkinPath = ResourceManager.getResourceAbsPathFormRes(appId,skin,
						GlobalManager.getDpiMode(),
						"/skin.xml");
				skinPath = ResourceManager
						.convertToAssetPath(defaultSkinPath);
				if (FileUtil.isFileExist(defaultSkinPath)) {
					appAdapte.put(appId+"_DPI", GlobalManager.getDpiMode());
					appAdapte.put(appId+"_SKIN",skin);
					return;
				} else {
					try {
						app.getAssets().open(skinPath.replace("assets://", ""));
						appAdapte.put(appId+"_DPI", GlobalManager.getDpiMode());
						appAdapte.put(appId+"_SKIN",skin);
						return;
					} catch (IOException ex) {
						ex.printStackTrace();
						appAdapte.put(appId+"_DPI", GlobalManager.getDpiMode());
						appAdapte.put(appId+"_SKIN","default");
						return;
					}
				}
			}
		}
	}
}
