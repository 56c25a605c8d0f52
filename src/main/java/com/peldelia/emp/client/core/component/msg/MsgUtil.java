/*
 * Exchanges push-registration and message-list requests with the app server and stores what comes
 * back. serviceGetNewMessage builds a getNewMessageList request from the stored notify token and
 * sequence id. publishSelf posts it and parses the reply; a positive total triggers setSeqId and
 * insertMsg, so the next request carries the newest maxSeqId. The notify token exists only after
 * the listener registered by startMsgService has written it into the client config, where
 * getTokenId reads it. The ConfigManager client config is the shared state, and each write to it
 * is followed by saveClientConfig.
 */
package com.peldelia.emp.client.core.component.msg;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.veltalio.mobile.push.ITokenReceiveListener;
import com.veltalio.mobile.push.MessageMananger;
import com.veltalio.mobile.push.utils.LogUtil;
import com.peldelia.emp.client.core.component.db.DBAdapter;
import com.peldelia.emp.client.core.component.db.MsgInfo;
import com.peldelia.emp.client.core.component.net.PostParams;
import com.peldelia.emp.client.http.HttpClient;
import com.peldelia.emp.client.http.HttpClientFactory;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.security.Channel;
import com.peldelia.emp.client.security.ChannelResultProcessor;
import com.peldelia.emp.client.uitl.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MsgUtil {
	
	/**
	 * Sends obj as single-line JSON in the "data" parameter to /mobile/pushRegister through
	 * Channel; the reply goes to processor, not back to the caller.
	 */
	public static void pulish(JSONObject obj,
			ChannelResultProcessor processor, Context ctx) throws Throwable {

		PostParams params = PostParams.create();
		params.addParams("data", JsonUtil.toOneLineString(obj));

		Channel.appPostunSafely("/mobile/pushRegister", params, ctx, processor);
	}

	/**
	 * Returns the reply's "total" when it is above zero, after the records are stored. An empty
	 * reply, a JSON parse failure, or a total of zero or less all yield 0.
	 */
	private static int publishSelf(Context ctx, JSONObject obj) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair pair = new BasicNameValuePair("data",
				JsonUtil.toOneLineString(obj));
		params.add(pair);
		String server = ConfigManager.getClientConfig().getAppUrl()
				+ "/mobile/pushRegister";
		HttpClient client = HttpClientFactory.getHttpClient();
		client.setRequestURL(server);
		client.send(pair.toString());
        String response=client.getOutputStream().toString();
        if(response!=null&&!"".equals(response)){
			try {
				JSONObject jsObj = JSONObject.parseObject(response);
				int count = jsObj.getIntValue("total");
				if (count > 0) {
					String maxSeqId = jsObj.getString("maxSeqId");
					// maxSeqId is saved before the records are inserted, so if insertMsg then
					// throws a JSONException, the advanced sequence id is already stored.
					setSeqId(maxSeqId);
					String record = jsObj.getString("record");
					insertMsg(record,(Context)ctx);
					return count;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
		return 0;
	}

	/**
	 * Returns "" instead of null when the stored token is missing or only whitespace, so callers
	 * can put it straight into requests and MsgInfo; a non-blank token is returned untrimmed.
	 */
	public static String getTokenId(Context ctx) {
		String access_token = null;
		String value = ConfigManager.getClientConfig().getNotifyToken();
		Log.d("msg-tokenid", String.valueOf(value));
		if (value == null || "".equals(value.trim())) {
			access_token = "";
		} else {
			access_token = value;
		}
		return access_token;
	}

	/**
	 * Null or empty ids are ignored, so a reply without maxSeqId never clears the stored id.
	 */
	public static void setSeqId(String seqId) {
		if (seqId != null && !"".equals(seqId)) {
			ClientConfig config = ConfigManager.getClientConfig();
			config.setSeqId(seqId);
			ConfigManager.saveClientConfig(config);
		}
	}

	/**
	 * A missing id becomes "", which is what the first request sends before any maxSeqId has been
	 * stored.
	 */
	public static String getSeqId() {

		String value = ConfigManager.getClientConfig().getSeqId();
		if (value == null) {
			value = "";
		}
		return value;
	}

	/**
	 * Parses jsonStr as an array of message objects and maps alert, body, seqId, msgTime and type
	 * onto a MsgInfo tagged with the current token. It inserts only messages that checkExist does
	 * not report, so storing the same reply twice adds no duplicates. The adapter is opened before
	 * the loop and closed after it.
	 */
	public static void insertMsg(String jsonStr, Context ctx)
			throws JSONException {
		DBAdapter db = new DBAdapter(ctx);
		db.open();
		JSONArray ja = JSONArray.parseArray(jsonStr);
		for (int i = 0; i < ja.size(); i++) {
			MsgInfo info = new MsgInfo();
			JSONObject jsObj = ja.getJSONObject(i);
			info.setAlertMsg(jsObj.getString("alert"));
			info.setMsg(jsObj.getString("body"));
			info.setMsgId(jsObj.getString("seqId"));
			info.setRcvTime(jsObj.getString("msgTime"));
			info.setType(jsObj.getString("type"));
			info.setTokenId(getTokenId(ctx));
			if (!db.checkExist(info))
				db.insert(info);
		}
		db.close();
	}

	/**
	 * On a first run with nothing stored, tokenId and seqId are both sent as empty strings. Any
	 * exception, including one from the network call, is printed and 0 is returned.
	 */
	public static int serviceGetNewMessage(Context ctx) {

		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("funcId", "getNewMessageList");
			jsObj.put("platform", "2");
			jsObj.put("tokenId", getTokenId(ctx));
			jsObj.put("seqId", getSeqId());
			int count = publishSelf(ctx, jsObj);
			return count;
		} catch (JSONException e) {

			e.printStackTrace();
		} catch (Throwable e) {

			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Requests the token asynchronously; the callback, not this method, stores it. If no config is
	 * loaded yet, the callback initialises ConfigManager first so the token still has somewhere to
	 * go.
	 */
	public static void startMsgService(Context ctx) {
		MessageMananger.getInstance().getToken(new ITokenReceiveListener() {

			@Override
			public void onTokenReceive(String msg) {
				LogUtil.i("msgtoken:"+msg);
				ClientConfig config=ConfigManager.getClientConfig();
				if(null==config){
					ConfigManager.init();
					config=ConfigManager.getClientConfig();
				}
				config.setNotifyToken(msg);
				ConfigManager.saveClientConfig(config);
			}
		});
	}

}
