/*
 * Offers two MD5 helpers that take a JSON string whose "data" field is either a resource path to a
 * file or the text to hash. Both return an empty string when "data" is missing.
 */
package com.peldelia.emp.client.core.nativeAbility;

import java.io.File;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.nativemodel.AbilityNativeModel;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.MD5Util;

public class MD5Encrypt extends AbilityNativeModel {

	private static final long serialVersionUID = 1L;

	/**
	 * 获取文件MD5数值
	 *
	 * @param param
	 * @return
	 */
	public String getFileMD5(String param) {
		JSONObject rstObj=JSONObject.parseObject(param);
		String data=rstObj.getString("data");
		if(data==null) return "";
		// The resource path is turned into a real file path before it is hashed.
		String path= ResourceManager.getResourcePathFormRes(data);
		return MD5Util.getMD5(new File(path));
	}

	/**
	 * 计算字符串MD5
	 * @param param
	 * @return
	 */
	public static final String MD5(String param) {
		JSONObject rstObj=JSONObject.parseObject(param);
		String data=rstObj.getString("data");
		if(data==null) return "";
		return MD5Util.MD5(data);
	}

	
}
