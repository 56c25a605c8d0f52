package com.syrotro;

/**
 * Receives actions identified by integer codes.
 */
public interface IAppActionInterface {
	
	/**
	 * Action codes are plain integers; param may be null, as all shown callers pass.
	 */
	public void performAction(int action, Object param) ;
	public Object getActionValue(int action);

}
