/*
 * Plain holder for one received push message row: ids, device token, type, body, notification-bar
 * text and receive time, all strings except the row id; there is no logic beyond getters and
 * setters.
 */
package com.peldelia.emp.client.core.component.db;

/**
 * 收到的推送消息（消息表的一行）
 */
public class MsgInfo {
	private int id; // 行号
	private String msgId; // 消息id
	private String tokenId; // 设备token
	private String type; // 消息类型
	private String msg; // 消息内容
	private String alertMsg; // 通知栏提示
	private String rcvTime; // 接收时间

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getAlertMsg() {
		return alertMsg;
	}

	public void setAlertMsg(String alertMsg) {
		this.alertMsg = alertMsg;
	}

	public String getRcvTime() {
		return rcvTime;
	}

	public void setRcvTime(String rcvTime) {
		this.rcvTime = rcvTime;
	}
}
