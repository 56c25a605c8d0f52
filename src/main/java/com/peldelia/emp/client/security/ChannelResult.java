/*
 * Holder that a secure-channel exchange fills with its completion flag, channel code and text, and
 * raw result bytes.
 */
package com.peldelia.emp.client.security;

import java.io.UnsupportedEncodingException;

/**
 * 安全通道一次交互的结果：是否完成、通道返回码与说明、解密后的数据
 */
public class ChannelResult {

	private boolean completed;
	private String channelCode;
	private String channelInfo;
	private byte[] data;

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public String getChannelCode() {
		return channelCode;
	}

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

	public String getChannelInfo() {
		return channelInfo;
	}

	public void setChannelInfo(String channelInfo) {
		this.channelInfo = channelInfo;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	/** 数据按字符集解码，没有数据时为 "" */
	public String getDataString(String charset) throws UnsupportedEncodingException {
		// The charset is looked up by name, so an unknown name throws
		// UnsupportedEncodingException; null data yields an empty string.
		return data == null ? "" : new String(data, charset);
	}
}
