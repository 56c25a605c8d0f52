/*
 * Releases nothing; release() exists so its owner can call it on dispose.
 */
package emo.table.control;

public class DialogUtilityHandler {

	public void release() {	}

	
}
