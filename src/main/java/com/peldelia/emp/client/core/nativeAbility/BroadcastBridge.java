/*
 * Lets a page send broadcasts limited to this app's package, and register receivers that pass a
 * broadcast's data string on to a page event. Both methods answer at once with a JSON result
 * string.
 */
package com.peldelia.emp.client.core.nativeAbility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.bridge.BaseBridge;
import com.peldelia.emp.client.core.result.ResultUtil;

/**
 * 应用内广播：页面发送广播 {"action":..., "data":...}，或按 action 监听，收到时回调 funcId 事件
 */
public class BroadcastBridge extends BaseBridge {

	public BroadcastBridge(BaseActivity context) {
		super(context);
	}

	/** 发送应用内广播，data 放在 "data" 附加数据中 */
	public String sendBroadcast(JSONObject params) {
		String action = params.getString("action");
		if (action == null || action.length() == 0) {
			return ResultUtil.getFailureResult("action为空").toString();
		}
		Intent intent = new Intent(action);
		// Restricting the intent to this package keeps other apps' receivers from getting it.
		intent.setPackage(context.getPackageName());
		// data is sent as a string; when absent the extra is null.
		intent.putExtra("data", params.getString("data"));
		context.sendBroadcast(intent);
		return ResultUtil.getSuccessResult().toString();
	}

	/** 监听 action 的广播，收到时以 data 回调页面的 funcId 事件 */
	public String registerBroadcast(JSONObject params) {
		final String action = params.getString("action");
		final String funcId = params.getString("funcId");
		// An empty action or funcId passes this check, unlike the empty-action check in
		// sendBroadcast.
		if (action == null || funcId == null) {
			return ResultUtil.getFailureResult("action或funcId为空").toString();
		}
		// Each call registers a separate receiver, so registering the same action twice fires the
		// event twice.
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				EventManager.callBack(context, funcId, EventManager.getArgs(intent.getStringExtra("data")));
			}
		};
		// From API 33 a receiver flag is passed; RECEIVER_NOT_EXPORTED keeps broadcasts from other
		// apps out.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, new IntentFilter(action));
		}
		return ResultUtil.getSuccessResult().toString();
	}
}
