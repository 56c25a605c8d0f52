/*
 * Serves as the native bridge for push messaging, through one shared instance. Remote calls build
 * a JSON body with a funcId, platform "2" and the device token id. Each body goes to
 * MsgUtil.pulish along with a ChannelResultProcessor, and the outcome comes back through
 * EventManager callbacks named with the caller's id. subscribe, unSubscribe, unSubscribeAll and
 * doRegisterAction publish on a new thread, while getNewMessageList, setAlias and removeAlias
 * publish on the calling thread. The query and config methods open a DBAdapter, do one read or
 * write, close it and return the result as a string.
 */
package com.peldelia.emp.client.core.component.msg;

import android.os.Build;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.veltalio.mobile.push.ITokenReceiveListener;
import com.veltalio.mobile.push.MessageMananger;
import com.veltalio.mobile.push.utils.LogUtil;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.db.DBAdapter;
import com.peldelia.emp.client.core.component.db.MsgConfig;
import com.peldelia.emp.client.core.component.db.MsgInfo;
import com.peldelia.emp.client.core.component.exception.AppException;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.core.nativemodel.AbilityNativeModel;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.security.ChannelResultProcessor;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.util.List;

/**
 * 消息（推送消息）
 * 
 */
public class MsgModel extends AbilityNativeModel {

	private static final long serialVersionUID = 1L;

	/**
	 * The constructor is private, so this is the only instance, and its listener field is shared
	 * by every request.
	 */
	public static final MsgModel instance = new MsgModel();

	private MsgModel() {
	}

	/**
	 * This one listener is passed to each ChannelResultProcessor and receives every server-side
	 * failure through pushFailure, even when several requests run at once.
	 */
	private ProgressListener listener = new ProgressListener();
	
	/**
	 * 注册
	 */
	public void register(JSONObject jsonParam, final BaseActivity context) throws Throwable {
		// jsonParam is ignored here. The token arrives asynchronously from the push library, so
		// the fixed callback name getMessageTokenSuccess is used rather than a name built from an
		// id.
		MessageMananger.getInstance().getToken(new ITokenReceiveListener(){

			@Override
			public void onTokenReceive(String token) {
				LogUtil.i("devtoken:"+token);
				ClientConfig appConfig = ConfigManager.getClientConfig();
				// The token is saved to the client config before the page is called back, so the
				// config already holds it when the page reacts.
				appConfig.setNotifyToken(token);
				ConfigManager.saveClientConfig(appConfig);
				EventManager.callBack(context,"getMessageTokenSuccess",token,"");
			}
			
		});
	}
	
	/**
	 * 注册的处理
	 * @param params，参数
	 * @param context ，界面基类
	 * @throws Throwable ，异常
	 */
	private void doRegisterAction(JSONObject params, final BaseActivity context)throws Throwable{
		// The id prefixes both callback names; for example, id "reg1" yields "reg1onSuccess" or
		// "reg1onFailure".
		final String id = params.getString("id");
		// The publish runs on its own thread so the caller returns at once, and results arrive
		// later through the processor.
		new Thread(new Runnable() {
			public void run() {
				ChannelResultProcessor processor = new ChannelResultProcessor(listener) {
					@Override
					public void callbackChannelResult() throws Exception {
						// Only a completed result is handled, and in any other state no callback
						// fires.
						if (this.result.isCompleted()) {
							// 返回值
							String msg = this.result.getDataString("UTF8");
							JSONObject result = JSONObject.parseObject(msg);
							// When JsonUtil.getBoolean does not report success as true, errCode
							// and errMsg go both to the shared listener and to the page's
							// onFailure callback.
							if (!JsonUtil.getBoolean(result, "success")) { // 请求失败
								listener.pushFailure(JsonUtil.getJsonString(result,"errCode"),
								        JsonUtil.getJsonString(result,"errMsg"), null);
								EventManager.callBack(context, id+"onFailure", JsonUtil.getJsonString(result,"errCode"), JsonUtil.getJsonString(result,"errMsg"));
								return;
							}
							// On success, the whole response object is serialised back to a string
							// and passed to the page.
							EventManager.callBack(context, id+"onSuccess", EventManager.getArgs(result.toString()));
						}
					}
				};
				
				JSONObject json = new JSONObject();
				json.put("funcId", "register");
				json.put("platform", "2");
				json.put("tokenId", MsgUtil.getTokenId(context));
				// tokenType carries the device manufacturer as reported by Build.
				json.put("tokenType", android.os.Build.MANUFACTURER);
				try {
					MsgUtil.pulish(json, processor, context);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 订阅主题
	 * @param params，参数
	 * @return ，无返回值
	 * @throws Throwable ，异常
	 */
	public  void subscribe(JSONObject params,final BaseActivity context)throws Throwable{
		// id and topic are read on the caller's thread and captured as finals for the worker
		// thread.
		final String id = params.getString("id");
		final String topic = params.getString("topic");
		
		new Thread(new Runnable() {
			public void run() {
				ChannelResultProcessor processor = new ChannelResultProcessor(listener) {
					@Override
					public void callbackChannelResult() throws Exception {
						if (this.result.isCompleted()) {
							// 返回值
							String msg = this.result.getDataString("UTF8");
							JSONObject result = JSONObject.parseObject(msg);
							if (!JsonUtil.getBoolean(result, "success")) { // 请求失败
								listener.pushFailure(JsonUtil.getJsonString(result,"errCode"),
								        JsonUtil.getJsonString(result,"errMsg"), null);
								EventManager.callBack(context, id+"onFailure", JsonUtil.getJsonString(result,"errCode"), JsonUtil.getJsonString(result,"errMsg"));
								return;
							}
							EventManager.callBack(context, id+"onSuccess", EventManager.getArgs(result.toString()));
						}
					}
				};
				
				// A null or empty topic sends nothing, and the caller then gets no callback at
				// all.
				if (topic!=null&&!"".equals(topic)) {
					JSONObject json = new JSONObject();
					json.put("funcId", "subscribe");
					json.put("platform", "2");
					json.put("tokenId", MsgUtil.getTokenId(context));
					json.put("topic", topic);
					// The subscribe body also carries tokenType, which the unSubscribe body does
					// not.
					json.put("tokenType", android.os.Build.MANUFACTURER);
					try {
						MsgUtil.pulish(json, processor, context);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * 取消订阅（单个）
	 * @param params，参数
	 * @return ，无返回值
	 */
	public void unSubscribe(JSONObject params, final BaseActivity context) {
		final String id = params.getString("id");
		// The topic names the single subscription to drop.
		final String topic = params.getString("topic");
		new Thread(new Runnable() {
			@Override
			public void run() {
				ChannelResultProcessor processor = new ChannelResultProcessor(listener) {
					@Override
					public void callbackChannelResult() throws Exception {
						if (this.result.isCompleted()) {
							// 返回值
							String msg = this.result.getDataString("UTF8");
							JSONObject result = JSONObject.parseObject(msg);
							if (!JsonUtil.getBoolean(result, "success")) { // 请求失败
								listener.pushFailure(JsonUtil.getJsonString(result,"errCode"),
										JsonUtil.getJsonString(result,"errMsg"), null);
								EventManager.callBack(context, id+"onFailure", JsonUtil.getJsonString(result,"errCode"), JsonUtil.getJsonString(result,"errMsg"));
								return;
							}
							EventManager.callBack(context, id+"onSuccess", EventManager.getArgs(result.toString()));
						}
					}
				};
				
				// As in subscribe, a null or empty topic means no request and no callback.
				if (topic!=null&&!"".equals(topic)) {
					JSONObject json = new JSONObject();
					json.put("funcId", "unSubscribe");
					json.put("platform", "2");
					json.put("tokenId", MsgUtil.getTokenId(context));
					json.put("topic", topic);
					try {
						MsgUtil.pulish(json, processor, context);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * 取消订阅所有
	 * @param params，参数
	 * @return ，无返回值
	 * @throws Throwable ，异常
	 */
	public void unSubscribeAll(JSONObject params,final BaseActivity context)throws Throwable {
		final String id = params.getString("id");
		new Thread(new Runnable() {
			public void run() {
				ChannelResultProcessor processor = new ChannelResultProcessor(listener) {
					@Override
					public void callbackChannelResult() throws Exception {
						if (this.result.isCompleted()) {
							// 返回值
							String msg = this.result.getDataString("UTF8");
							JSONObject result = JSONObject.parseObject(msg);
							if (!JsonUtil.getBoolean(result, "success")) { // 请求失败
								listener.pushFailure(JsonUtil.getJsonString(result,"errCode"),
										JsonUtil.getJsonString(result,"errMsg"), null);
								EventManager.callBack(context, id+"onFailure", JsonUtil.getJsonString(result,"errCode"), JsonUtil.getJsonString(result,"errMsg"));
								return;
							}
							EventManager.callBack(context, id+"onSuccess", EventManager.getArgs(result.toString()));
						}
					}
				};
				
				JSONObject json = new JSONObject();
				// The body has no topic, only the funcId, platform and token id.
				json.put("funcId", "unSubscribeAll");
				json.put("platform", "2");
				json.put("tokenId", MsgUtil.getTokenId(context));
				try {
					MsgUtil.pulish(json, processor, context);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 获取服务器最新的消息
	 * @param params，参数
	 * @return ，无返回值
	 * @throws Throwable ，异常
	 */
	public void getNewMessageList(JSONObject params,final BaseActivity context)throws Throwable {
		// This method publishes on the calling thread, and any exception from pulish propagates to
		// the caller through the throws clause.
		final String id = params.getString("id");
		ChannelResultProcessor processor = new ChannelResultProcessor(listener) {
			@Override
			public void callbackChannelResult() throws Exception {
				if (this.result.isCompleted()) {
					// 返回值
					String msg = this.result.getDataString("UTF8");
					JSONObject result = JSONObject.parseObject(msg);
					if (!JsonUtil.getBoolean(result, "success")) { // 请求失败
						listener.pushFailure(JsonUtil.getJsonString(result,"errCode"),
								JsonUtil.getJsonString(result,"errMsg"), null);
						EventManager.callBack(context, id+"onFailure", JsonUtil.getJsonString(result,"errCode"), JsonUtil.getJsonString(result,"errMsg"));
						return;
					}
					String total = JsonUtil.getString(result, "total");
					// The server's maxSeqId is stored before the records are saved, and it becomes
					// the seqId sent in the next request's body.
					String maxSeqId = result.getString("maxSeqId");
					MsgUtil.setSeqId(maxSeqId);
					
					// The raw record string is written to the local database, and the same string
					// is handed to the page.
					String ss = result.getString("record");
					MsgUtil.insertMsg(ss, context);
					EventManager.callBack(context, id+"onSuccess", EventManager.getArgs(ss));
				}
			}
		};
		
		Log.d("msginfo", "本地最大ID："+MsgUtil.getSeqId());
		JSONObject json = new JSONObject();
		json.put("funcId", "getNewMessageList");
		json.put("platform", "2");
		json.put("tokenId", MsgUtil.getTokenId(context));
		// seqId is the value last saved from a response's maxSeqId.
		json.put("seqId", MsgUtil.getSeqId());
		MsgUtil.pulish(json, processor, context);
	}

	/**
	 * 根据消息类型查询所有信息
	 * @param params，参数
	 * @param context ，界面基类
	 * @return ，消息列表JSON字符串
	 */
	public String queryByType(JSONObject params, BaseActivity context) {
		// This matches type exactly. The adapter is closed before conversion, so the loop works
		// only on the returned MsgInfo objects.
		String type = params.getString("type");
		DBAdapter db = new DBAdapter(context);
		db.open();
		List<MsgInfo> list = db.getData("type=?",new String[]{type},null,null);
		db.close();
		// A null list yields an empty string rather than "[]", while an empty list yields "[]".
		if(list==null){
			return "";
		}
		
		JSONArray jsonArray = new JSONArray();
		
		for(MsgInfo info : list){
			JSONObject jsonObject = JsonUtil.toJSON(info);
			jsonArray.add(jsonObject);
		}
		return jsonArray.toString();
	}
	
	/**
	 * 根据seqId查询消息
	 * @param params ，参数
	 * @param context ，界面基类
	 * @return ，消息列表JSON字符串
	 */
	public String queryBySeqId(JSONObject params, BaseActivity context) {
		String seqId = params.getString("seqId");
		DBAdapter db = new DBAdapter(context);
		db.open();
		// The seqId parameter is matched against the msgId column.
		List<MsgInfo> list = db.getData("msgId=?",new String[]{seqId},null,null);
		db.close();
		if(list==null){
			return "";
		}
		
		JSONArray jsonArray = new JSONArray();
		
		for(MsgInfo info : list){
			JSONObject jsonObject = JsonUtil.toJSON(info);
			jsonArray.add(jsonObject);
		}
		return jsonArray.toString();
	}
	
	/**
	 * 根据消息类型查询seqId之后的本地消息
	 * @param params ，参数
	 * @param context ，界面基类
	 * @return ，消息列表JSON字符串
	 */
	public String queryByTypeUpSeqId(JSONObject params, BaseActivity context) {
		String type = params.getString("type");
		String seqId = params.getString("seqId");
		DBAdapter db = new DBAdapter(context);
		db.open();
		// Only messages of the type whose msgId is strictly greater than seqId are returned, so a
		// row equal to seqId is excluded.
		List<MsgInfo> list = db.getData("type=? and msgId > ?",new String[]{type,seqId},null,null);
		db.close();
		if(list==null){
			return "";
		}
		
		JSONArray jsonArray = new JSONArray();
		
		for(MsgInfo info : list){
			JSONObject jsonObject = JsonUtil.toJSON(info);
			jsonArray.add(jsonObject);
		}
		return jsonArray.toString();
	}
	
	/**
	 * 根据消息类型查询seqId之前的本地消息
	 * @param params ，参数
	 * @param context ，界面基类
	 * @return ，消息列表JSON字符串
	 */
	public String queryByTypeLowerSeqId(JSONObject params, BaseActivity context) {
		String type = params.getString("type");
		String seqId = params.getString("seqId");
		DBAdapter db = new DBAdapter(context);
		db.open();
		// The comparison is strictly less than seqId, so the message at seqId itself appears in
		// neither this query nor the upper one.
		List<MsgInfo> list = db.getData("type=? and msgId < ?",new String[]{type,seqId},null,null);
		db.close();
		if(list==null){
			return "";
		}
		
		JSONArray jsonArray = new JSONArray();
		
		for(MsgInfo info : list){
			JSONObject jsonObject = JsonUtil.toJSON(info);
			jsonArray.add(jsonObject);
		}
		return jsonArray.toString();
	}
	
	/**
	 * 查询所有记录
	 * @param context，界面基类
	 * @return ，消息列表JSON字符串
	 */
	public String queryAllMsg(BaseActivity context) {
		DBAdapter db = new DBAdapter(context);
		db.open();
		// No filter is applied, and "asc" is passed as the order argument.
		List<MsgInfo> list = db.getAllData("asc",null);
		db.close();
		if(list==null){
			return "";
		}
		
		JSONArray jsonArray = new JSONArray();
		
		for(MsgInfo info : list){
			JSONObject jsonObject = JsonUtil.toJSON(info);
			jsonArray.add(jsonObject);
		}
		return jsonArray.toString();
	}
	
	/**
	 * 删除一条消息
	 * @param params ，参数
	 * @param context ，界面基类
	 * @return ，删除结果
	 */
	public String deleteMsg(JSONObject params, BaseActivity context) {
		String seqId = params.getString("seqId");
		DBAdapter db = new DBAdapter(context);
		db.open();
		// The adapter's result is returned as a decimal string; for example, 1 becomes "1" and 0
		// becomes "0".
		long delCount = db.deleteOneData(seqId);
		db.close();
		return delCount+"";
	}
	
	/**
	 * 插入消息配置信息，已存在时替换
	 * @param params，参数
	 * @param context ，界面基类
	 * @return ，插入结果
	 */
	public String insertMsgConfg(JSONObject params, BaseActivity context) {
		DBAdapter db = new DBAdapter(context);
		db.open();
		// The existing config is looked up by msgType alone, while the later delete in the else
		// branch matches both appId and msgType.
		MsgConfig msgDB = db.getOneConfig(params.getString("msgType"));
		//通知方式未配置时默认为"2"
		String type = params.getString("notifyType");
		if(type==null||"".equals(type)){
			type = "2";
		}
		long insert = 0;
		// With no existing config, a single insert is done and its result is returned.
		if(msgDB==null){
			Log.d("msginfo", "插入消息"+params.toJSONString());
			MsgConfig msg =new MsgConfig();
			msg.setAppId(params.getString("appId"));
			msg.setUrl(params.getString("url"));
			msg.setMsgType(params.getString("msgType"));
			msg.setNotifyType(type);
			msg.setAudio(params.getString("audio"));
			insert =db.insertConfig(msg);
		}else{
			Log.d("msginfo", "删除记录:"+msgDB.toString()+",新记录："+params.toJSONString());
			MsgConfig msg =new MsgConfig();
			msg.setAppId(params.getString("appId"));
			msg.setUrl(params.getString("url"));
			msg.setMsgType(params.getString("msgType"));
			msg.setNotifyType(type);
			msg.setAudio(params.getString("audio"));
			// The new row is inserted first, then rows matching the new appId and msgType are
			// deleted, and then the row is inserted again. The returned value comes from the final
			// insert, and a found record with a different appId is not touched by the delete.
			insert =db.insertConfig(msg);//先插入新的数据
			db.deleteMsgConfigData(msg.getAppId(), msg.getMsgType());
			insert =db.insertConfig(msg);
		}
		db.close();
		return insert+"";
	}
	
	/**
	 * 根据appId和消息类型删除消息配置
	 * @param params，参数
	 * @param context ，界面基类
	 * @return ，删除结果
	 */
	public String deleteOneMsgConfig(JSONObject params, BaseActivity context) {
		DBAdapter db = new DBAdapter(context);
		db.open();
		// Both appId and msgType must match. The result is returned as text, and 0 is logged as an
		// error.
		long del = db.deleteMsgConfigData(params.getString("appId"), params.getString("msgType"));
		db.close();
		if(del==0){
			Log.e("msginfo", "删除消息失败:"+params.toJSONString());
		}else{
			Log.d("msginfo", "删除消息成功:"+del+","+params.toJSONString());
		}
		
		return del+"";
	}
	
	/**
	 * 根据appId查询消息配置信息
	 * @param params，参数
	 * @param context ，界面基类
	 * @return ，配置列表JSON字符串
	 */
	public String findAllMsgConfig(JSONObject params,BaseActivity context) {
		DBAdapter db = new DBAdapter(context);
		db.open();
		// Configs are filtered by appId, and as in the message queries, a null list gives an empty
		// string.
		List<MsgConfig> list = db.getAllConfig(params.getString("appId"));
		db.close();
		if(list==null){
			return "";
		}
		
		JSONArray jsonArray = new JSONArray();
		
		for(MsgConfig info : list){
			JSONObject jsonObject = JsonUtil.toJSON(info);
			jsonArray.add(jsonObject);
		}
		return jsonArray.toString();
	}
	
	/**
	 * 设置别名
	 * @param params [id：String，alias:String]，参数
	 * @return ，无返回值
	 */
	public void setAlias(JSONObject params,final BaseActivity context) {
		final String id = params.getString("id");
		String alias = params.getString("alias");
		// A blank alias, as judged by Tools.isStrEmpty, sends nothing and fires no callback.
		if(!Tools.isStrEmpty(alias)){
			JSONObject json = new JSONObject();
			json.put("funcId", "setAlias");
			json.put("platform", "2");
			json.put("tokenId", MsgUtil.getTokenId(context));
			json.put("alias", alias);
			try {
				// Only a failure reaches the page; on success no onSuccess callback is made,
				// unlike subscribe.
				MsgUtil.pulish(json, new ChannelResultProcessor(listener){
					@Override
					public void callbackChannelResult() throws Exception {
						if (this.result.isCompleted()) {
							// 返回值
							String msg = this.result.getDataString("UTF8");
							JSONObject result = JSONObject.parseObject(msg);
							
							boolean tag = JsonUtil.getBoolean(result, "success");
							String errCode = JsonUtil.getString(result, "errCode");
							String errMsg = JsonUtil.getString(result, "errMsg");
							if (!tag) { // 请求失败
								listener.pushFailure(errCode, errMsg, null);
								EventManager.callBack(context, id+"onFailure", errCode, errMsg);
								return;
							}
						}
					}
					
				}, context);
			} catch (Throwable e) {
				// A publish failure is rethrown unchecked carrying only the original message text.
				AppException.raise(e.getMessage());
			}
		}
	}
	
	/**
	 * 去除别名
	 * @param params [id：String]，参数
	 * @return ，无返回值
	 */
	public void removeAlias(JSONObject params,final BaseActivity context) {
		// Here id is used only to name the onFailure callback.
		final String id = params.getString("id");
		JSONObject json = new JSONObject();
		json.put("funcId", "removeAlias");
		json.put("platform", "2");
		json.put("tokenId", MsgUtil.getTokenId(context));
		try {
			// The flow matches setAlias, except that the body has no alias and there is no blank
			// check before sending.
			MsgUtil.pulish(json, new ChannelResultProcessor(listener){
				@Override
				public void callbackChannelResult() throws Exception {
					if (this.result.isCompleted()) {
						// 返回值
						String msg = this.result.getDataString("UTF8");
						JSONObject result = JSONObject.parseObject(msg);
						
						boolean tag = JsonUtil.getBoolean(result, "success");
						String errCode = JsonUtil.getString(result, "errCode");
						String errMsg = JsonUtil.getString(result, "errMsg");
						if (!tag) { // 请求失败
							listener.pushFailure(errCode, errMsg, null);
							EventManager.callBack(context, id+"onFailure", errCode, errMsg);
							return;
						}
					}
				}
				
			}, context);
		} catch (Throwable e) {
			AppException.raise(e.getMessage());
		}
	}
	
	/**
	 * 开始后台消息通知（空实现）
	 * @param context ，界面基类
	 */
	public void startPushMsg(BaseActivity context) {
	}
	
	/**
	 * 停止消息推送（空实现）
	 * @param context， 界面基类
	 */
	public void stopPushMsg(BaseActivity context) {
	}
}
