/*
 * Parses the server's reply to an update-list request and starts updating the listed apps. A reply
 * with success false goes to the listener as a failure, and an empty list is only logged. For the
 * INIT trigger, a ListByInit runner is registered with the listener and posted to its Android
 * handler, which downloads the apps one at a time. For any other trigger the list goes to
 * ListByPortal on the calling thread.
 */
package com.peldelia.emp.client.application.update.list;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.Constants.UPDATE_TIGGER;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.security.ChannelResultProcessor;
import com.peldelia.emp.client.uitl.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析应用更新列表结果
 *
 */
public class AppListProcessor extends ChannelResultProcessor {
	private BaseActivity context;
	private ProgressListener listener;
	private UPDATE_TIGGER trigger;
	
	public AppListProcessor(UPDATE_TIGGER trigger, BaseActivity context,  ProgressListener listener) {
		super(listener);
		this.trigger = trigger;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void callbackChannelResult() throws Exception {
		try {
			// The reply body is decoded as UTF-8 JSON; a parse error lands in the catch below and
			// is only logged, never reported to the listener.
			JSONObject result = JSONObject.parseObject(this.result.getDataString("UTF8"));
			if(!JsonUtil.getBoolean(result, "success")){ //更新列表获取失败
				listener.pushFailure(JsonUtil.getJsonString(result, "errCode"), JsonUtil.getJsonString(result, "errMsg"),  null);
				return;
			}
			JSONArray appList = result.getJSONArray("clientApps"); //获取可更新的app列表
			// A missing or empty clientApps array ends processing without calling the listener, so
			// neither completion nor failure is pushed.
			if(appList==null || appList.size()==0){ //无更新app
				Log.d("AppListProcessor", "无应用更新");
				return;
			}
			List<JSONObject> apps = new ArrayList<JSONObject>();
			for (int i = 0; i < appList.size(); i++) {
				JSONObject app = appList.getJSONObject(i);
				apps.add(app);
			}
			
			if(UPDATE_TIGGER.INIT.equals(trigger)){ //开始从listener开始执行
				ListByInit run = new ListByInit();
				run.setApps(apps);
				run.setContext(context);
				run.setListener(listener);
				// Registering the runner lets the listener reach it later; posting it starts the
				// first app on the handler's thread.
				listener.setRunner(run); //设置监听器执行对象
				listener.getAndroiHandler().post(run);
			}else{
				ListByPortal runner = new ListByPortal();
				runner.process(apps, context, listener);
			}
		} catch (Exception e) {
			Log.e("AppListProcessor", "处理应用列表结果错误", e);
		}
		
	}
	
	public UPDATE_TIGGER getTrigger() {
		return trigger;
	}

	public void setTrigger(UPDATE_TIGGER trigger) {
		this.trigger = trigger;
	}
}
