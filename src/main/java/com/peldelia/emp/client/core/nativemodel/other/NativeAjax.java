package com.peldelia.emp.client.core.nativemodel.other;

import android.app.Activity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.net.imple.ConnHttp;
import com.peldelia.emp.client.core.component.net.imple.CookieStoreManager;
import com.peldelia.emp.client.core.component.net.imple.HttpTask;
import com.peldelia.emp.client.core.component.net.imple.NetCallBack;
import com.peldelia.emp.client.core.component.net.imple.NetResult;
import com.peldelia.emp.client.core.nativemodel.BaseOtherNative;
import com.peldelia.emp.client.core.security.ChannelConfig;
import com.peldelia.emp.client.core.security.SecurityMananger;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;

public class NativeAjax extends BaseOtherNative {

	private static final long serialVersionUID = 1L;
	private Activity context;
	private HttpTask task;
	private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	private String action;
	private String responseText;
	private JSONArray filesUrls = null;
	private boolean secured = false;
	private boolean postxml = false;
	private String rootElement = "xml";
	private String xmlPrefix = ""; // 添加设置post xml的前缀
	private String postData = null;
	private JSONArray heads = new JSONArray();
	boolean enableRedirect = true;
	private int requestTimeout = 15;// 默认15秒

	public NativeAjax(Activity context) {
		super();
		this.context = context;
		setSecured("false");
	}

	public void setSecured(String sec) {
		this.secured = Boolean.parseBoolean(sec);
	}

	public void setPostXml(String postXml) {
		this.postxml = Boolean.parseBoolean(postXml);
	}

	public void setPostXmlRoot(String root) {
		if (Tools.isStrEmpty(root))
			return;
		this.rootElement = root;
	}

	public void setPostXmlPrefix(String prefix) {
		if (Tools.isStrEmpty(prefix))
			return;
		this.xmlPrefix = prefix;
	}

	public void setPostData(String postJson) {
		if (Tools.isStrEmpty(postJson))
			return;
		this.postData = postJson;
	}

	public void setTimeout(String value) {
		if (!Tools.isStrEmpty(value))
			this.requestTimeout = Integer.parseInt(value);
	}

	public void setEnableRedirect(String redirect) {
		if (!Tools.isStrEmpty(redirect))
			enableRedirect = Boolean.valueOf(redirect).booleanValue();
	}

	/**
	 * 设置请求参数。
	 * 
	 * @param params
	 *            请求参数。
	 */
	public void addParam(String params) {
		try {
			JSONObject json = JSONObject.parseObject(params);
			String key = json.getString("name");
			String value = json.getString("value");
			this.params.add(new BasicNameValuePair(key, value));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置请求参数。
	 * 
	 * @param paramSet
	 *            请求参数。
	 */
	public void addParams(String paramSet) {
		Log4j.debug("ajax请求参数：" + paramSet);
		if (paramSet == null || "".equals(paramSet))
			return;
		try {
			JSONArray paramsArray = JSONArray.parseArray(paramSet);
			for (int i = 0; i < paramsArray.size(); i++) {
				JSONObject json = JSONObject.parseObject(paramsArray.get(i)
						.toString());
				String key = json.getString("name");
				String value = json.getString("value");
				this.params.add(new BasicNameValuePair(key, value));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加请求头
	 * 
	 * @param json
	 */
	public void addHeader(String json) {
		if (!Tools.isStrEmpty(json)) {
			JSONObject head = JSONObject.parseObject(json);
			heads.add(head);
		}
	}

	/**
	 * 添加上传文件
	 * 
	 * @param filePair
	 */
	public void addFile(String filePair) {
		if (Tools.isStrEmpty(filePair)) {
			return;
		}

		JSONObject file = JSONObject.parseObject(filePair);
		String jsonParam = file.getString("value");
		jsonParam = ResourceManager.getResourcePathFromInstallRoot(jsonParam);
		file.put("value", jsonParam);
		getFiles().add(file);

	}

	/**
	 * 添加上传文件
	 * 
	 * @param filePairsStr
	 */
	public void addFiles(String filePairsStr) {
		if (Tools.isStrEmpty(filePairsStr)) {
			return;
		}
		JSONArray array = null;
		try {
			array = JSONArray.parseArray(filePairsStr);
		} catch (Throwable e) {
			// unparsable input is ignored
		}
		if (array == null) {
			return;
		}

		int length = array.size();
		for (int i = 0; i < length; i++) {
			addFile(array.get(i).toString());
		}
	}

	private JSONArray getFiles() {
		if (this.filesUrls != null) {
			return this.filesUrls;
		}
		JSONArray value = null;
		try {
			value = getPropertyJSONArray("files");
		} catch (Throwable e) {
			value = new JSONArray();
		}
		this.filesUrls = value;
		return value;
	}

	/**
	 * 设置请求地址。
	 * 
	 * @param action
	 *            请求地址。
	 */
	public void setAction(String action) {
		this.action = action;
	}

	public void submit(String paramObj) {

		ConnHttp.REQUEST_TIMEOUT = requestTimeout * 1000;

		String action_tmp = ResourceManager.getRemoteSrc(action);
		ArrayList<NameValuePair> params_tmp = new ArrayList<NameValuePair>();
		if (Log.isDebug()) {
			android.util.Log.d("ajax", "action:" + action_tmp);
		}

		params_tmp.addAll(this.params);
		task = new HttpTask(this.context, action_tmp);

		if (action.endsWith(".mobile")) {
			this.secured = true;
		}

		if (!"{}".equals(paramObj)) {
			if (action.endsWith(".ext") || action.endsWith(".biz.mobile")) {
				ArrayList<NameValuePair> params = encode(paramObj);
				task.setParams(params);
			} else {
				JSONObject newparams = JSONObject.parseObject(paramObj);
				Iterator<String> it = newparams.keySet().iterator();
				while (it.hasNext()) {
					String key = it.next();
					String value = newparams.getString(key);
					params_tmp.add(new BasicNameValuePair(key, value));
				}
				if (secured) {

					if (ChannelConfig.isUseChannel()) {
						if (Log.isDebug()) {
							android.util.Log.i("ajax", "走安全通道 yes");
						}
						task.setParams(encode(params_tmp));
					} else {

						task.setParams(params_tmp);
						if (Log.isDebug()) {
							android.util.Log.d("ajax", "不 走安全通道 no");
						}

					}

				} else {
					task.setParams(params_tmp);
				}
			}
		}
		task.setPostData(heads, postData);
		task.setPostXml(postxml, rootElement, heads, xmlPrefix);
		task.setFiles(getFiles());
		task.setEnableRedirect(enableRedirect);
		task.request(new NetCallBack() {

			@Override
			public void callBack(NetResult result) {
				if (result == null) {
					EventManager.callBack(context, getModelId() + "onFailure",
							"403", "The request timed out");
					return;
				}

				Log4j.debug("ajax请求返回状态码：" + result.getCode());
				if ("CHANNELTIMEOUT".equals(result.getStringData())) {
					EventManager.callBack(context, getModelId() + "onFailure",
							EventManager.getArgs(""));
					return;
				}
				String content = "";
				if (NativeAjax.this.secured) {
					content = decode(result.getBytes());
				} else {
					content = result.getStringData();
					content = result.getStringDataBycharset(result.getCharset());

					if (NativeAjax.this.postxml) {
						android.util.Log.i("[xml2json-转换前]", content);
						int xmlPos = content.indexOf("<xml");
						// 如果返回xml不带xml root则直接转换结果
						int xmlDePos = content.indexOf("<?xml");

						if (xmlPos > -1 || xmlDePos > -1) {
							String contentTemp = null;
							if (xmlPos > -1) {
								contentTemp = content.substring(xmlPos);
							} else {
								contentTemp = content.substring(xmlDePos);
							}

							content = JsonUtil.xml2JSON(contentTemp);
						}
					}
				}
				if (Log.isDebug()) {
					android.util.Log.d("ajax", "responseText:" + content);
				}
				NativeAjax.this.responseText = content;

				if (result.getCode() == 200) {
					String argsStr = EventManager.getArgs(content);

					EventManager.callBack(context, getModelId() + "onSuccess",
							argsStr);
				} else {
					EventManager.callBack(context, getModelId() + "onFailure",
							result.getCode(), content);
				}
			}
		});
	}

	public String getResponseText() {
		return this.responseText;
	}

	public String getResult() {
		return this.responseText;
	}

	private ArrayList<NameValuePair> encode(ArrayList<NameValuePair> params) {

		if (!ChannelConfig.isUseChannel()) {
			return params;
		}
		ArrayList<NameValuePair> newparams = new ArrayList<NameValuePair>();
		StringBuffer data = new StringBuffer();
		for (NameValuePair param : params) {
			data.append(param.getName());
			data.append("=");
			data.append(param.getValue());
			data.append("&");
		}
		String pw_data = SecurityMananger.encode(data.toString());
		newparams.add(new BasicNameValuePair("data", pw_data));
		return newparams;
	}

	private ArrayList<NameValuePair> encode(String params) {
		ArrayList<NameValuePair> newparams = new ArrayList<NameValuePair>();
		if (this.secured) {
			String pw_data = SecurityMananger.encode(params);
			newparams.add(new BasicNameValuePair("data", pw_data));
		} else {

			newparams.add(new BasicNameValuePair("eos-ext", params));
		}
		return newparams;
	}

	private String decode(byte[] content) {

		String pw_data = SecurityMananger.decode(content);
		return pw_data;
	}

	public String getCookies() {
		JSONObject json = new JSONObject();

		for (Cookie cookie : (List<Cookie>) (List) CookieStoreManager.getCookieStore(action)
				.getCookies()) {
			json.put(cookie.getName(), cookie.getValue());
		}

		return json.toJSONString();
	}
}
