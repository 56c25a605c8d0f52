/*
 * String map for page scripts backed by a ConcurrentHashMap; null keys are ignored, and setting a
 * null value removes the key, because the map rejects nulls.
 */
package com.peldelia.emp.client.manager.context;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 应用（或客户端）范围内的上下文数据：页面脚本以键值存取
 */
public class Context {

	private final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<String, String>();

	public String get(String key) {
		return key == null ? null : values.get(key);
	}

	public void set(String key, String value) {
		if (key == null) {
			return;
		}
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}

	public void remove(String key) {
		if (key != null) {
			values.remove(key);
		}
	}
}
