/*
 * Resolves a bridge name to a BaseBridge for the given activity. getBridge caches five names in
 * the shared static map and rebinds them to the caller's context on each later lookup. The other
 * named bridges are built fresh on every call. Unknown names fall back to createBridge, which
 * loads the class through the extension registry or by reflection and does not cache the result.
 */
package com.peldelia.emp.client.core.component.bridge;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativeAbility.BroadcastBridge;
import com.peldelia.emp.client.core.nativeAbility.ContactsBridge;
import com.peldelia.emp.client.core.nativeAbility.TimeZoneBridge;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.extend.ExtenedManager;

import java.util.HashMap;

public class EmpBridgeManager {

	/**
	 * Static, so all callers share it, and this class only adds entries to it. A cached bridge
	 * therefore stays in the map after the activity that created it, until a later lookup replaces
	 * its context.
	 */
	public static HashMap<String, BaseBridge> bridges = new HashMap<String, BaseBridge>();

	public static BaseBridge getBridge(BaseActivity context, String bridgeName) {
		BaseBridge baseBridge = bridges.get(bridgeName);
		// broadcastBridge and serverBridge are tested before the cache, so they come back new each
		// time even if the map holds an entry under their name.
		if ("broadcastBridge".equals(bridgeName)) {
			return new BroadcastBridge(context);
		} else if ("serverBridge".equals(bridgeName)) {
			return new ServerBridge(context);
		} else if (baseBridge == null) {
			if ("pageBridge".equals(bridgeName)) {
				PageBridge pageBridge = new PageBridge(context);
				bridges.put(bridgeName, pageBridge);
				return pageBridge;
			} else if ("baseCapacityBridge".equals(bridgeName)) {
				BaseBridge baseCapacityBridge = new BaseCapacityBridge(context);
				baseCapacityBridge.setContext(context);
				bridges.put(bridgeName, baseCapacityBridge);
				return baseCapacityBridge;
			} else if ("donwFileBridge".equals(bridgeName)) {
				DonwFileBridge donwFileBridge = new DonwFileBridge(context);
				bridges.put(bridgeName, donwFileBridge);
				return donwFileBridge;
			} else if ("globalDataBridge".equals(bridgeName)) {
				GlobalDataBridge globalDataBridge = new GlobalDataBridge(
						context);
				bridges.put(bridgeName, globalDataBridge);
				return globalDataBridge;
			} else if ("empFileBridge".equals(bridgeName)) {
				EmpFileBridge empFileBridge = new EmpFileBridge(context);
				bridges.put(bridgeName, empFileBridge);
				return empFileBridge;
			} else if ("contactsBridge".equals(bridgeName)) {
				return new ContactsBridge(context);
			} else if ("shareBridge".equals(bridgeName)) {
				return new ShareBridge(context);
			} else if ("wxPayshareBridge".equals(bridgeName)) {
				return new WXPayBridge(context);
			} else if ("wxOAuthBridge".equals(bridgeName)) {
				return new WXOAuthBridge(context);
			} else if ("aliPayBridge".equals(bridgeName)) {
				return new ALIPayBridge(context);
			} else if ("timeZoneBridge".equals(bridgeName)) {
				return new TimeZoneBridge(context);
			} else if ("FingerprintBridge".equals(bridgeName)) {
				return new FingerprintBridge(context);
			} else {
				return createBridge(bridgeName, context);
			}
		}
		// A cached bridge is rebound to the caller's context, so it works against the last
		// activity that asked for it.
		baseBridge.setContext(context);
		return baseBridge;
	}

	/**
	 * Uses the same extension registry as ModelFactory.createModel, so a class registered there
	 * must extend BaseBridge to be returned here. A class that resolves but is not a BaseBridge
	 * falls past the if to the same log-and-null exit as the caught exceptions.
	 */
	public static BaseBridge createBridge(String fileName, BaseActivity cordova) {
		Class clazz;
		try {
			clazz = ExtenedManager.extendWidgetModel.get(fileName);
			if( clazz == null ){
				clazz = Class.forName(fileName, false, EmpBridgeManager.class.getClassLoader());
			}
			if (BaseBridge.class.isAssignableFrom(clazz)) {
				BaseBridge bridge = (BaseBridge) clazz.newInstance();
				bridge.setContext(cordova);
				return bridge;
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		Log.e("create bridge", "create model error:" + fileName);
		return null;
	}
}
