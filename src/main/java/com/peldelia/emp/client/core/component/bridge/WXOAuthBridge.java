/*
 * Drives a WeChat login and hands the user's profile to the page. The constructor registers the
 * app id with the WeChat API and registers a receiver for the "onWebchatResponse" broadcast.
 * oauth() sends the authorization request, and the receiver stores the returned code. A Handler
 * then chains two asynchronous HTTP calls: getToken exchanges the code for an access token and
 * openid, and getUserInfo fetches the profile and sends it through EventManager. The code, token
 * and openid fields carry state from one step to the next, so each step depends on the one before
 * it having run.
 */
package com.peldelia.emp.client.core.component.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.WXToken;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.uitl.ShareUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

public class WXOAuthBridge extends BaseBridge {
	// IWXAPI 是第三方app和微信通信的openapi接口
	IWXAPI api;
	/**
	 * Meta-data key that ShareUtil reads to get the app id, used for the API instance,
	 * registration and the token URL.
	 */
	public static final String WXAPI_KEY = "webchat_key";
	WXPayBroadcast receiver;
	private BaseActivity context;
	/**
	 * Message codes posted to the handler: GET_CODE_OK starts the token request and GET_TOKEN_OK
	 * starts the user-info request.
	 */
	private final static int GET_CODE_FAIL = -1;
	private final static int GET_CODE_OK = 1;
	private final static int GET_TOKEN_FAIL = -2;
	private final static int GET_TOKEN_OK = 2;
	private final static int GET_USER_FAIL = -3;
	private final static int GET_USER_OK = 3;
	/**
	 * The receiver sets code, which getToken reads; getToken sets token and openid, which
	 * getUserInfo reads.
	 */
	private String code = "";
	private String token = "";
	private String openid = "";
	private WXToken wxToken = null;
	/**
	 * Each new instance registers its own receiver, which stays registered until a result
	 * broadcast or the user info ends the flow.
	 */
	public WXOAuthBridge(BaseActivity cordova) {
		super(cordova);
		this.context = cordova;
		// 通过WXAPIFactory获取IWXAPI实例
		api = WXAPIFactory.createWXAPI(cordova, ShareUtil.getMetaInfo(cordova,WXAPI_KEY));
		// 将应用的appId注册到微信
		api.registerApp(ShareUtil.getMetaInfo(cordova,WXAPI_KEY));
		//注册微信授权相关广播
		this.registReceiveWebchatResponse();		
	}

	//注册广播
	private void registReceiveWebchatResponse(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("onWebchatResponse");    //只有持有相同的action的接受者才能接收此广播
		receiver=new WXPayBroadcast();
		context.registerReceiver(receiver, intentFilter);
	}

	
	/**
	 * 登录并获取用户信息
	 */
	public void oauth() {	
			final SendAuth.Req req = new SendAuth.Req();
			// snsapi_userinfo asks for profile access, which the later sns/userinfo call needs.
			req.scope = "snsapi_userinfo";
			req.state = "demoapp_login_wx";
			// No result comes back here; the reply arrives later as an onWebchatResponse broadcast
			// handled by WXPayBroadcast.
			api.sendReq(req);
	}
	
	
	/**
	 * Scans every installed package for the name com.tencent.mm and returns the serialized success
	 * result on the first match. Otherwise, including when the list is null, it returns a failure
	 * result with a message.
	 */
	public String isWeixinAvilible() {
		final PackageManager packageManager = context
				.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mm")) {
					return ResultUtil.getSuccessResult().toString();
				}
			}
		}
		return ResultUtil.getFailureResult("没有安装微信").toString();
	}

	/**
	 * 获取暂时凭证
	 */
	private void getToken() {
		HttpUtils http = new HttpUtils();
		// Timeout in milliseconds, so a stalled request fails after 10 seconds.
		http.configTimeout(10000);
		String APP_SECRET = "";
		APP_SECRET = ConfigManager.getClientConfig().getWXSecret();		
		// Builds the token exchange from the meta-data app id, the secret from client config and
		// the code stored by the receiver.
		String url = String
				.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
						ShareUtil.getMetaInfo(context, WXAPI_KEY), APP_SECRET, code);
		// The callbacks post to the handler rather than calling the next step directly, so the
		// follow-up request starts from the handler's thread.
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						handler.sendEmptyMessage(GET_TOKEN_FAIL);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						wxToken = new WXToken();
						Gson gson = new Gson();
						try {
							// If parsing throws, wxToken keeps the empty instance created above
							// instead of becoming null.
							wxToken = gson.fromJson(arg0.result, WXToken.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						// A response carrying errcode counts as failure. Otherwise the token and
						// openid are stored for getUserInfo.
						if (null == wxToken
								|| null != wxToken.getErrcode()) {
							handler.sendEmptyMessage(GET_TOKEN_FAIL);
						} else {
							token = wxToken.getAccess_token();
							openid = wxToken.getOpenid();							
							handler.sendEmptyMessage(GET_TOKEN_OK);
						}
					}
				});
	}

	/**
	 * 获取微信用户信息
	 */
	private void getUserInfo() {
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		// Relies on the token and openid stored by getToken, so this must run only after
		// GET_TOKEN_OK.
		String url = String
				.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s",
						this.token, this.openid);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				handler.sendEmptyMessage(GET_USER_FAIL);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				JSONObject userInfo = JSONObject.parseObject(arg0.result);
				// 筛选昵称中的可见ASCII字符和常用汉字
				String name = userInfo.getString("nickname");
				StringBuffer sb = new StringBuffer();
				int len = name.length();
				// Keeps code points from 34 to 126 and from 19968 to 40869. For example, "A n!李"
				// becomes "An李", because the space (32) and "!" (33) fall below the first range.
				for (int i = 0; i < len; i++) {
					char index = name.charAt(i);
					int asc = name.codePointAt(i);
					if (asc > 33 && asc < 127) {
						sb.append(index);
					} else if (asc >= 19968 && asc <= 40869) {
						sb.append(index);
					}
				}				
				// Sends the whole parsed profile, then unregisters the receiver because the login
				// flow is finished.
				EventManager.callBack(context,
						"onWebPayResponseSuccess", userInfo);
				context.unregisterReceiver(receiver);
			}
		});
	}


	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_CODE_OK:// 去获取暂时凭证
				getToken();
				break;
			case GET_TOKEN_OK:// 获取用户信息
				getUserInfo();
				break;
	
			default:
				break;
			}
		}
	};

	private class WXPayBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing retCode defaults to 0, which counts as success.
			int errCode = intent.getIntExtra("retCode", 0);
			// The code is stored before the check and is read only if the handler goes on to
			// getToken.
			code=intent.getStringExtra("code");
			if (errCode == 0) {
				handler.sendEmptyMessage(GET_CODE_OK);
			} else {
				// Any non-zero retCode is reported to the page as a user cancellation, and the
				// receiver is unregistered.
				EventManager.callBack(WXOAuthBridge.this.context,
						"onWebPayResponsefailure", "用户取消授权", "");
				WXOAuthBridge.this.context.unregisterReceiver(receiver);
			}
		}
	}
	private JSONObject result = JSONObject
			.parseObject("{}");

}
