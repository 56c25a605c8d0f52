/*
 * Loads, caches and saves the client configuration and each app's configuration as XML through
 * ConfigUtil. App configs live in one static map keyed by app id, filled in bulk by loadAppsConfig
 * and lazily by getAppConfig. Saving the client config reruns init, which reloads app configs and
 * refreshes GlobalManager's log level. clientConfigFile is computed when the class loads, so
 * ResourceManager.init must already have set the config directory.
 */
package com.peldelia.emp.client.manager;

import android.content.res.AssetManager;

import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.uitl.ConfigUtil;
import com.peldelia.emp.client.uitl.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 管理和存取配置
 */
public class ConfigManager {

    public static final String ROOT = "config";
    // 各应用的配置路径
    public static final String APP_CONFIG_FILE_NAME = "config/appConfig.xml";
    // 客户端配置
    private static ClientConfig clientConfig;
    private static HashMap<String, AppConfig> appConfigs = new HashMap<String, AppConfig>();

    /**
     * Built once at class load. If configDir is still null at that point, the string begins with
     * "null".
     */
    private static String clientConfigFile = ResourceManager.getConfigDir() + "clientConfig.xml";

    public static void init() {
        loadAppsConfig();
        GlobalManager.init();
    }

    /**
     * 获取客户端配置
     *
     * @return
     */
    public static ClientConfig getClientConfig() {
        // The config is assigned before init runs. This way GlobalManager.init, which calls back
        // into this method, finds it set and does not recurse.
        if (clientConfig == null) {
            Log.d("ConfigManager", "应用未初始化");
            clientConfig = (ClientConfig) ConfigUtil.parse(clientConfigFile, ClientConfig.class);
            init();
        }
        return clientConfig;
    }

    /**
     * @param config
     */
    public static void saveClientConfig(ClientConfig config) {
        ConfigManager.clientConfig = config;
        ConfigUtil.saveXml(clientConfigFile, config, ROOT);
        init();
    }

    /**
     * @param config
     */
    public static void saveAppConfig(AppConfig config) {
        // Writes the file only. A cached copy in appConfigs stays unchanged until reloadAppConfig
        // is called.
        ConfigUtil.saveXml(getAppConfigFile(config.getAppId()), config, ROOT);
    }

    /**
     * 根据应用id获取应用配置
     *
     * @param appId
     * @return
     */
    public static AppConfig getAppConfig(String appId) {
        AppConfig appConfig = appConfigs.get(appId);
        // A null parse result is not cached, so a missing config is read again on every call.
        if (appConfig == null) {
            appConfig = (AppConfig) ConfigUtil.parse(getAppConfigFile(appId), AppConfig.class);
            if (appConfig != null) {
                appConfigs.put(appId, appConfig);
            }
        }
        return appConfig;
    }

    /**
     * 重新加载该应用的配置，用于动态更换皮肤等
     *
     * @param appId
     * @return
     */
    public static AppConfig reloadAppConfig(String appId) {
        appConfigs.remove(appId);
        return getAppConfig(appId);
    }

    /**
     * 删除应用配置
     *
     * @param appId
     */
    public static void removeAppConfig(String appId) {
        appConfigs.remove(appId);
    }

    /**
     * 获取当前所有应用配置
     *
     * @return
     */
    public static HashMap<String, AppConfig> getAppConfigs() {
        return appConfigs;
    }

    // 获取某个应用的配置文件
    private static String getAppConfigFile(String appId) {
        // For app id "bank" this yields the install apps directory plus
        // "bank/config/appConfig.xml".
        return ResourceManager.getInstAppDir() + appId + File.separator + ConfigManager.APP_CONFIG_FILE_NAME;
    }

    /**
     * 加载所有应用配置
     */
    public static void loadAppsConfig() {
        ArrayList<String> appConfigFiles = FileUtil.getSubDirs(ResourceManager.getInstAppDir());
        // With no list of installed app directories, nothing is loaded, not even the preset apps.
        if(appConfigFiles == null) {
            return;
        }
        // 先加载assets中预置的应用
        AssetManager assetManager = AppManager.getApp().getAssets();
        try {
            String[] assetsApps = assetManager.list("systemTemplate/apps");
            for (int i = 0; i < assetsApps.length; i++) {
                String configFile = "systemTemplate/apps/" + assetsApps[i] + "/" + ConfigManager.APP_CONFIG_FILE_NAME;
                // Presets are skipped when their folder name is already a key. Installed apps read
                // below are stored with an unconditional put, so an installed config replaces a
                // preset with the same app id.
                if (appConfigs.containsKey(assetsApps[i])) {
                    // 已存在，则不加载
                } else {
                    AppConfig appConfig = (AppConfig) ConfigUtil.parse(ResourceManager.convertToAssetPath(configFile),
                            AppConfig.class);
                    if (appConfig != null) {
                        appConfigs.put(appConfig.getAppId(), appConfig);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < appConfigFiles.size(); i++) {
            // Each installed app is parsed inside its own try, so one bad file only logs an error
            // and the rest still load.
            try {
                AppConfig appConfig = (AppConfig) ConfigUtil.parse(
                        appConfigFiles.get(i) + File.separator + ConfigManager.APP_CONFIG_FILE_NAME, AppConfig.class);
                appConfigs.put(appConfig.getAppId(), appConfig);
            } catch (Throwable e) {
                Log.e("configManager", "加载应用失败" + ConfigManager.APP_CONFIG_FILE_NAME);
            }
        }
    }

    public String getOrientation(){
        // Reads the field directly without the lazy load in getClientConfig, so the client config
        // must already be loaded.
        return clientConfig.getOrientation();
    }

}
