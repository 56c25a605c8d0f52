/*
 * Holds the fields of a WeChat token exchange and offers getters only, with no setters or
 * constructor, so only a field-based parser can fill it.
 */
package com.peldelia.emp.client.core;

/**
 * 微信授权换取的令牌（接口返回的 JSON 按字段名解析）
 */
public class WXToken {

	private String access_token;
	/**
	 * expires_in and errcode are strings, so parse them before any numeric comparison.
	 */
	private String expires_in;
	private String refresh_token;
	private String openid;
	private String scope;
	private String errcode;
	private String errmsg;

	public String getAccess_token() {
		return access_token;
	}

	public String getExpires_in() {
		return expires_in;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public String getOpenid() {
		return openid;
	}

	public String getScope() {
		return scope;
	}

	public String getErrcode() {
		return errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}
}
