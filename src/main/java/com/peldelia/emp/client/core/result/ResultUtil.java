/*
 * Builds Result objects for page scripts: success results carry optional data as a string,
 * JSONObject or JSONArray, and failures carry an error message.
 */
package com.peldelia.emp.client.core.result;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 组装原生能力返回给页面脚本的结果：{"status":"true|false","data":...,"errorMsg":...}
 */
public class ResultUtil {

	public static Result getSuccessResult() {
		Result result = new Result();
		result.setStatus(true);
		return result;
	}

	public static Result getSuccessResult(String data) {
		Result result = getSuccessResult();
		result.setData(data);
		return result;
	}

	public static Result getSuccessResult(JSONObject data) {
		Result result = getSuccessResult();
		result.setData(data);
		return result;
	}

	public static Result getSuccessResult(JSONArray data) {
		Result result = getSuccessResult();
		result.setData(data);
		return result;
	}

	/** 其他数据（列表、Map、Bean）先转为 JSON */
	public static Result getSuccessResult(Object data) {
		// fastjson's toJSON turns a bean or map into a JSONObject and a collection or array into a
		// JSONArray; anything else, such as the Integer 5, becomes the string "5", and null stays
		// null data.
		Object json = JSON.toJSON(data);
		if (json instanceof JSONObject) {
			return getSuccessResult((JSONObject) json);
		} else if (json instanceof JSONArray) {
			return getSuccessResult((JSONArray) json);
		}
		return getSuccessResult(json == null ? null : String.valueOf(json));
	}

	public static Result getFailureResult(String errorMsg) {
		Result result = new Result();
		result.setStatus(false);
		result.setErrorMsg(errorMsg);
		return result;
	}
}
