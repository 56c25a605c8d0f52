/*
 * Wraps either a message or a caught exception in an unchecked exception and throws it at once, so
 * callers need no throws clause.
 */
package com.peldelia.emp.client.core.component.exception;

/**
 * @description [运行时异常]
 */
public class AppException extends RuntimeException {
	
	private static final long serialVersionUID = 3856725959618765562L;

	private AppException(String msg) {
		super(msg);
	}
	
	private AppException(Exception e) {
		super(e);
	}
	
	public static void raise(Exception e) {
		throw new AppException(e);
	}
	
	public static void raise(String msg) {
		throw new AppException(msg);
	}

}
