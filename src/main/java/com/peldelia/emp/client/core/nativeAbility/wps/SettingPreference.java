/*
 * Thin typed wrapper over the private preferences file "wps_setting", which every instance in the
 * process shares. Getters return the given default when a key is absent. Setters write with apply,
 * which updates memory at once and saves to disk in the background. Reading a key as a different
 * type from the one it was stored with throws ClassCastException.
 */
package com.peldelia.emp.client.core.nativeAbility.wps;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 文档打开设置（是否可编辑、保存位置、阅读进度等），保存在应用偏好 wps_setting 中
 */
public class SettingPreference {

	private final SharedPreferences preferences;

	public SettingPreference(Context context) {
		preferences = context.getSharedPreferences("wps_setting", Context.MODE_PRIVATE);
	}

	public String getSettingParam(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	public boolean getSettingParam(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	public int getSettingParam(String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}

	public float getSettingParam(String key, float defaultValue) {
		return preferences.getFloat(key, defaultValue);
	}

	public void setSettingParam(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	public void setSettingParam(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}

	public void setSettingParam(String key, int value) {
		preferences.edit().putInt(key, value).apply();
	}

	public void setSettingParam(String key, float value) {
		preferences.edit().putFloat(key, value).apply();
	}
}
