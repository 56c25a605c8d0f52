/*
 * Loads one localized properties file per configured app into a static map keyed by app id, and
 * looks up translated strings in it. initValues must run first, because it stores the Context that
 * the asset and preference reads depend on. For each app config, in sorted key order, it picks a
 * language file name from a forced language in shared preferences or else the system locale. It
 * then resolves that name to a disk or asset path, falling back to a file with the same language
 * part, an older naming scheme or values-zh-CN.prop. Apps whose file cannot be resolved or loaded
 * get no map entry, so getLanguageValue returns its default for them.
 */
package com.peldelia.emp.client.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.uitl.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

public class ValuesManager {
	
	/**
	 * Set by initValues; loadProperties, getCurrentLanguageProperties and the asset listings
	 * dereference it, so they fail with a NullPointerException if initValues has not run.
	 */
	private static Context context = null;
	/**
	 * Never cleared: a second initValues call overwrites entries for app ids it loads again but
	 * keeps entries for apps that are no longer configured.
	 */
	public static HashMap<String, Properties> valuesList = new HashMap<String, Properties>();
	
	public static void initValues(Context context){
		ValuesManager.context = context;
		JSONArray apps= getAllApps();
		for(int i =0 ; i < apps.size(); i++){
			JSONObject appInfo = apps.getJSONObject(i);
			String valuesPath= appInfo.getString("valuesPath");
			// A null result (no such file, or a read failure) leaves the app out of the map rather
			// than storing null.
			Properties properties = loadProperties(valuesPath);
			if (properties != null) {
				valuesList.put(appInfo.getString("appId"), properties); 
			}
		}
	}

	private static JSONArray getAllApps() {
		HashMap<String, AppConfig> appConfigs = ConfigManager.getAppConfigs();
		Object[] pageIds = appConfigs.keySet().toArray();
		// Sorting gives the returned list a fixed order regardless of HashMap iteration order; the
		// keys are Strings, so they compare naturally.
		Arrays.sort(pageIds);
		String currentProperties = getCurrentLanguageProperties();
		JSONArray pages = new JSONArray();
		for (Object pageId : pageIds) {
			JSONObject page = new JSONObject();
			AppConfig appConfig = appConfigs.get(pageId);
			page.put("appId", appConfig.getAppId());
			// Every branch of dealPropertiesPath sets valuesPath except the one where listing
			// assets throws IOException, so the zh-CN retry below runs only after that exception.
			dealPropertiesPath(appConfig, page, currentProperties);
			//如果当前属性文件获取不到
			if(! page.containsKey("valuesPath")) {
				dealPropertiesPath(appConfig, page, "values-zh-CN.prop");
			}
			//获取失败的page将不会显示
			if(page.containsKey("valuesPath")) {
				pages.add(page);
			}
		}
		return pages;
	}

	/**
	 * Stores the chosen file path under valuesPath in page. If the app's i18n directory exists on
	 * disk, it uses the requested file when present, else a file there with the same language
	 * part. Otherwise it lists the same directory in assets and chooses the same way. If that
	 * asset directory is empty, it uses the older values file name from getOldValueResourcePath,
	 * preferring a disk file and else its asset form.
	 */
	private static void dealPropertiesPath(AppConfig appConfig, JSONObject page, String properties) {
		String valuesDir = ResourceManager.getI18nPathFormRes(appConfig.getAppId(), "");
		String valuesPath = ResourceManager.getI18nPathFormRes(appConfig.getAppId(), properties);
		String dirPath = valuesDir.substring(0, valuesDir.length());
		if (ifFileExits(dirPath)) {
			// 获取values文件，如果找不到相对应的语言配置时，获取相应语言中的属性
			page.put("valuesPath", ifFileExits(valuesPath)?valuesPath:ResourceManager.getI18nPathFormRes(appConfig.getAppId(), getSimilarResourcePath(dirPath, properties, "resource")));
		} else {
			dirPath = ResourceManager.convertToAssetPath(valuesDir);
			valuesPath = ResourceManager.convertToAssetPath(valuesPath);
			try {
				// AssetManager.list takes a path relative to the assets root, so the scheme prefix
				// is removed and the last character of the directory path is dropped.
				dirPath = dirPath.replace("assets://", "");
				dirPath = dirPath.substring(0,dirPath.length()-1);
				String[] list = context.getAssets().list(dirPath);
				if (list.length>0) {
					// The exact match compares the bare file name against the listing;
					// getSimilarResourcePath also returns a bare name, which is rebuilt into a
					// full asset path here.
					page.put("valuesPath", Arrays.asList(list).contains(properties)?valuesPath:ResourceManager.convertToAssetPath(ResourceManager.getI18nPathFormRes(appConfig.getAppId(), getSimilarResourcePath(dirPath, properties,"assets"))));
				} else {
					// 对老版本属性文件进行兼容
					String oldPath = ResourceManager.getValuesPathFormRes(appConfig.getAppId(), getOldValueResourcePath(properties));
					if(ifFileExits(oldPath)){
						page.put("valuesPath", oldPath);
					}else{
						page.put("valuesPath", ResourceManager.convertToAssetPath(oldPath));
					}
				}
			} catch (IOException e) {
				// The exception is only printed, so page keeps no valuesPath and getAllApps
				// retries with values-zh-CN.prop.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 判断文件是否存在
	 * @param path
	 * @return
	 */
	private static boolean ifFileExits(String path){
		File f = new File(path);
		return f.exists();
	} 
	
	/**
	 * 获取环境当前语言的属性文件
	 * @return
	 */
	private static String getCurrentLanguageProperties() {
		// A language stored under this private preference overrides the system locale; the value
		// "none" or an empty string means no language is forced.
		SharedPreferences forcedSetLanguage = context.getSharedPreferences("SG_forcedSetLanguage", Context.MODE_PRIVATE);
		String language = forcedSetLanguage.getString("forcedSet_currentLanguageRes", "none");
		if(language.equals("none") || language.equals("")){
			//未强制设置语言时，使用系统当前语言
			String curentProperties = "values-"
					+ context.getResources().getConfiguration().locale
							.getLanguage()
					+ "-"
					+ context.getResources().getConfiguration().locale
							.getCountry() + ".prop";
			// Example: locale zh_CN gives "values-zh-CN.prop"; a locale with no country, such as
			// plain en, gives "values-en-.prop".
			return curentProperties;
		}else{
			// A forced value such as "values-en-US" gets ".prop" appended; a value already ending
			// in ".prop" is returned unchanged.
			if(language.endsWith(".prop")){
				return language;
			}else{
				return language+".prop";
			}
		}
	}
	
	public static Properties getValuesByAppId(String appId) {
		return valuesList.get(appId);
	}

    /**
     * defaultValue serves as both the key source and the fallback: its first 10 characters are
     * dropped and the rest is the property key, so it must be at least 10 characters long. The
     * text is replaced only when the current app has loaded properties and the key maps to a
     * non-empty value.
     */
    public static String getLanguageValue(String functionName,String defaultValue){
		Properties properties = getValuesByAppId(AppManager.getCurrentAppId());
		if (properties != null) {
			String temp = properties.getProperty(defaultValue.substring(10));
			if(!Tools.isStrEmpty(temp)){
				defaultValue = temp;
			}
		}
		return defaultValue;
	}
	
	@SuppressWarnings({ "deprecation", "unused" })
	private static Properties loadProperties(String path){
		try {
			Properties properties = new Properties();
			InputStream in;
			File file = new File(path);
			if(file.exists()){
				 in = new FileInputStream(new File(path));
				 properties.load(new BufferedReader(new InputStreamReader(in)));
			} else if(path.contains("assets://")){
				in  = context.getAssets().open(path.replace("assets://", ""));
				properties.load(new BufferedReader(new InputStreamReader(in)));
			} else {
				return null;
			}

			return properties;
		} catch (Exception e) {
			Log.d("values", "获取资源文件失败");
			return null;
		}
		
	}
	
	/**
	 * 根据属性文件名匹配老版本资源目录下对应路径
	 * @param properties 属性文件名
	 * @return
	 */
	private static String getOldValueResourcePath(String properties) {
		// Example: "values-zh-HK.prop" splits into values, zh and HK.prop, so HK, MO or TW map to
		// values-fan.prop; "values-en-US.prop" maps to values-en.prop; any name without exactly
		// three dash parts maps to values-zh.prop.
		String [] temp = properties.split("-");
		if(temp.length == 3){
			if (temp[2].substring(0,2).equals("HK")) {
				return "values-fan.prop";
			} else if (temp[2].substring(0,2).equals("MO")) {
				return "values-fan.prop";
			} else if (temp[2].substring(0,2).equals("TW")) {
				return "values-fan.prop";
			} 
			if (temp[1].equals("en")) {
				return "values-en.prop";
			}
		}
		return "values-zh.prop";
		
	}
	
	/**
	 * 获取本次资源目录下相似配置文件，老版本中如果属性文件在当前目录不存在使用该方法
	 * @param dirPath 本次资源目录名
	 * @param properties 属性文件名
	 * @param fileType 判断是通过 assets/resources 获取的文件
	 * @return
	 */
	private static String getSimilarResourcePath(String dirPath, String properties, String fileType) {
		// Returns the first listed file whose second dash-separated part equals that of
		// properties, so a request for values-en-GB.prop matches values-en-US.prop; with several
		// matches the listing order decides. Falls back to values-zh-CN.prop when the directory is
		// unreadable, empty or has no match.
		if(fileType.equals("resource")){
			File file = new File(dirPath);
			String[] list = file.list();
			if (list != null) {
				for (String value : list) {
					String[] temp = value.split("-");
					String[] temp1 = properties.split("-");
						if (temp[1].equals(temp1[1])) {
							return value;
						}
				}
			}
		}else{
			try {
				// dirPath here is already the relative asset directory prepared by
				// dealPropertiesPath.
				String[] list = context.getAssets().list(dirPath);
				for (String value : list) {
					String[] temp = value.split("-");
					String[] temp1 = properties.split("-");
						if (temp[1].equals(temp1[1])) {
							return value;
						}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return "values-zh-CN.prop";
	}
}
