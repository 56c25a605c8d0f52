package com.belbevan.java.awt;

/**
 * A class that is used to report that a requested AWT operation failed.
 */
public class AWTException extends Exception {
	
	/**
	 * Fixed serial version keeps serialized instances readable across builds.
	 */
	private static final long serialVersionUID = -1900414231151323879L;

	public AWTException(String message) {
        super(message);
    }
}
