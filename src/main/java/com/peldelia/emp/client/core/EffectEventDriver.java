/*
 * Static event bus: listeners register once, and fireEvent calls each one with the event type and
 * data. Activity listeners that are finishing or destroyed are dropped instead of called.
 */
package com.peldelia.emp.client.core;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

/**
 * 事件驱动器
 */
public class EffectEventDriver {

	public static final int LANGUAGE_EVENT = 1;
	/**
	 * HashSet, so a repeated registration is ignored and calls happen in no fixed order.
	 */
	private static Set<IEventListener> listeners = new HashSet<IEventListener>();

	private EffectEventDriver() {
	}

	/**
	 * 注册监听
	 */
	public static void registListener(IEventListener listener) {
		listeners.add(listener);
	}

	/**
	 * 调用监听
	 */
	public static void fireEvent(int eventType, Object data) {
		// Iterates a snapshot array so listeners can be removed inside the loop without a
		// ConcurrentModificationException.
		IEventListener[] arrays = listeners.toArray(new IEventListener[listeners.size()]);
		for(int i = 0,len=arrays.length;i<len;i++){
			IEventListener listener = arrays[i];
			if (Activity.class.isAssignableFrom(listener.getClass())) {
				Activity a = (Activity) listener;
				if (a.isDestroyed() || a.isFinishing()) {
					listeners.remove(listener);
					continue;
				}
			}
			listener.finishEvent(eventType, data);
		}
	}
}
