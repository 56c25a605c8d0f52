/*
 * Signals a channel failure tagged with an Error value, whose message is the error text followed
 * by optional detail.
 */
package com.peldelia.emp.client.security;

import com.peldelia.emp.client.debug.Log;

/**
 * 安全通道异常类
 *
 */
public class ChannelException extends Exception {

	private static final long serialVersionUID = -763571317939816348L;

	private Error error;

	public enum Error {
		UNSPORT_ALGORITHM("0001", "不支持加密算法"),		
		SERVER_ERROR("0002", "服务器处理错：");
		
		private String msg;
		private String code;

		Error(String code, String msg) {
			this.msg = msg;
			this.code = code;
		}

		public String getMsg() {
			return msg;
		}

		/**
		 * Formats the value as the code in brackets before the message, e.g. [0002] followed by
		 * the server-error text.
		 */
		public String toString() {
			return "[" + code + "]" + msg;
		}
	}

	public ChannelException(Error error, Exception e, String info) {
		super(error.getMsg() + (info == null ? "" : info));
		this.error = error;
		// The cause is only logged and is not passed to the superclass constructor.
		if (e != null) {
			Log.e("Channel", "安全通道错误", e);
		}
	}

	public static void raise(Error error, Exception e, String info)
			throws ChannelException {
		throw new ChannelException(error, e, info);
	}

	public Error getError() {
		return error;
	}

}
