/*
 * Wraps an Android SharedPreferences store for JSON-string calls. open selects the named store,
 * and put and get then read and write string values in it. Every public method returns a
 * ResultUtil result string, and a RuntimeException is turned into a failure result rather than
 * thrown.
 */
package com.peldelia.emp.client.core.nativeAbility;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.nativemodel.AbilityNativeModel;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.debug.Log;

public class SharedPreferences extends AbilityNativeModel {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Stays null until open succeeds. put then fails with an exception, while get returns an empty
	 * value.
	 */
	android.content.SharedPreferences sp=null;
	
	/**
	 * 打开缓存区
	 * @param param
	 * @return
	 */
	public String open(String param) {
		try {
			JSONObject rstObj = JSONObject.parseObject(param);
			// getInteger returns an Integer that is unboxed to int. If "mode" is missing, the call
			// fails and open returns a failure result, even though the mode is not used.
			open_Impl(rstObj.getString("name"), rstObj.getInteger("mode"));
			return ResultUtil.getSuccessResult().toString();
		} catch (RuntimeException e) {
			return ResultUtil.getFailureResult(e.toString()).toString();
		}

	}
	
	// mode 参数被忽略，始终以私有模式打开
	private void open_Impl(String name, int mode){
		// The value 0 is Context.MODE_PRIVATE.
		sp = getContext().getSharedPreferences(name, 0);
	}
	
	
	/**
	 * 写入缓存
	 * @param param
	 * @return
	 */
	public String put(String param) {
		try {
			JSONObject rstObj = JSONObject.parseObject(param);
			put_Impl(rstObj.getString("key"),rstObj.getString("value"));
			return ResultUtil.getSuccessResult().toString();
		} catch (RuntimeException e) {
			return ResultUtil.getFailureResult(e.toString()).toString();
		}

	}
	
	/**
	 * commit writes synchronously, so the read-back log below sees the new value. A null sp makes
	 * edit() throw, and put reports that as a failure.
	 */
	private void put_Impl(String key, String value){
		Log.d("put", "key:"+key+",value:"+value);
		 sp.edit().putString(key, value).commit();
		Log.d("put-get", "key:"+key+",value:"+sp.getString(key, ""));
	}
	
	
	/**
	 * 读取缓存
	 * @param param
	 * @return
	 */
	public String get(String param) {
		try {
			JSONObject rstObj = JSONObject.parseObject(param);
			return get_Impl(rstObj.getString("key"));
		} catch (RuntimeException e) {
			return ResultUtil.getFailureResult(e.toString()).toString();
		}

	}
	
	/**
	 * A missing key, or no store opened yet, both give a success result carrying "".
	 */
	private String get_Impl(String key){
		Log.d("get", "key:"+key);
		if(sp!=null){
			Log.d("get", "value:"+sp.getString(key, ""));
			return ResultUtil.getSuccessResult(sp.getString(key, "")).toString();
		}else{
			return ResultUtil.getSuccessResult("").toString();
		}
	}
	
	
}
