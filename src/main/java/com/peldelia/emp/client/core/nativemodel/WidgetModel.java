/*
 * Holds a widget model's JSON properties, id, type, tag and owning activity, each exposed through
 * plain getters and setters. The property readers return null instead of throwing when the
 * properties object is unset, when the key is missing or when the value can't be converted.
 */
package com.peldelia.emp.client.core.nativemodel;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.interf.IModel;

public class WidgetModel implements IModel {
	private static final long serialVersionUID = -7249603785316006616L;
	protected  JSONObject properties = null;
	protected  JSONObject defaultProperties = null;
	protected  String modelId = null;
	protected  String type = null;
	protected  String tag = null;
	/**
	 * Subclasses pass this activity as the Android context when they build their native views.
	 */
	protected  BaseActivity context = null;
	
	public BaseActivity getContext() {
		return context;
	}

	public void setContext(BaseActivity context) {
		this.context = context;
	}

	@Override
	public String getModelId() {
		return modelId;
	}
	
	@Override
	public void setModelId(String modelId) {
		  this.modelId = modelId;
	 }

	@Override
	public JSONObject getProperties() {
		return properties;
	}

	@Override
	public void setProperties(JSONObject properties) {
		  this.properties = properties;
	}

    //获取组件对应的属性值
	public String getProperty(String propertyName) {
		// Any Throwable, including the one raised by a null properties object, gives a null
		// result, so a caller can't tell a missing key from a failed read.
		try{
			  return properties.getString(propertyName);
		}catch(Throwable e){
			return null;
		}
	}
   //获取组件对应的属性的JSONObject值
	public JSONObject getPropertyJSONObject(String propertyName) {
		try{
			  return properties.getJSONObject(propertyName);
		}catch(Throwable e){
			return null;
		}
	}
    //获取组件对应的属性的JSONArray值
	public JSONArray getPropertyJSONArray(String propertyName){
		try{
			return properties.getJSONArray(propertyName);
		}catch(Throwable e){
			return null;
		}
	}
   //设置相应组件属性的值
	public void setProperty(String key, String value) {
		// A JSONException from put is rethrown as an unchecked RuntimeException.
		try {
			this.properties.put(key, value);
		} catch (JSONException e) {
			throw new RuntimeException("Model's properties is null");
		}
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String getTag() {
		return tag;
	}

	@Override
	public void setTag(String tag) {
		this.tag = tag;
	}
	
}
