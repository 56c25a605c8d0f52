/*
 * Plain holder for one row of the message-type configuration, tying a message type to the app and
 * page that handle it, the notification mode and the sound; it has no logic beyond getters and
 * setters.
 */
package com.peldelia.emp.client.core.component.db;

/**
 * 消息类型的处理配置（配置表的一行）
 */
public class MsgConfig {
	private int id; // 行号
	private String appId; // 处理该消息的应用
	private String msgType; // 消息类型
	private String notifyType; // 通知方式：0 不通知，2 当前页面不是 url 时通知，3 应用在后台时通知
	private String url; // 处理消息的页面
	private String audio; // 提示音

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getNotifyType() {
		return notifyType;
	}

	public void setNotifyType(String notifyType) {
		this.notifyType = notifyType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}
}
