/*
 * Unchecked exception carrying an error code alongside the message and optional cause; getErrCode
 * returns the code given to the constructor.
 */
package com.peldelia.emp.client.uitl;

/**
 * 客户端业务异常，带错误码（不受检：安装与更新的各层都可抛出）
 */
public class EmpException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String errorCode;

	public EmpException(String errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public EmpException(String errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public String getErrCode() {
		return errorCode;
	}
}
