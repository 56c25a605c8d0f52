/*
 * Receives the result maps posted by NativeInit's worker threads and turns each one into an
 * EventManager callback on this handler's thread. The callback name is the model id plus the map's
 * function entry.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.peldelia.emp.client.core.component.EventManager;

import java.util.HashMap;

public class NativeInitHelper extends Handler{
	private NativeInit initer;
	public NativeInitHelper(NativeInit initer){
		this.initer = initer;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		@SuppressWarnings("unchecked")
		HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
		String params = (String) map.get("params");
		// "true" or "false" params are sent as a Boolean, followed by data parsed as a JSON array
		// or an empty string. Any other params, such as "[]", are passed through unchanged.
		if("true".equals(params) || "false".equals(params)){
			String data = (String) map.get("data");
			if(data != null && !"".equals(data)){
				JSONArray array = JSONArray.parseArray(data);
				EventManager.callBack(initer.getContext(), initer.getModelId()+(String) map.get("function"), Boolean.parseBoolean(params), array);
			}else{
				EventManager.callBack(initer.getContext(), initer.getModelId()+(String) map.get("function"), Boolean.parseBoolean(params),"");
			}
		}else{
			EventManager.callBack(initer.getContext(), initer.getModelId()+(String) map.get("function"), map.get("params"), "");
		}
			
	}

}
