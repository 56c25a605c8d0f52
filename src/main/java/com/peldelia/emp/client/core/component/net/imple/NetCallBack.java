/*
 * Single-method callback that receives a NetResult object.
 */
package com.peldelia.emp.client.core.component.net.imple;

public interface NetCallBack {
	void callBack(NetResult wobj);
}
