/*
 * Contract for a string callback taking a method name and two parameters.
 */
package com.peldelia.emp.client.core.javascriptEngine;

public interface IJavscriptCallBack {
	public String callBack(String methodName,String param1,String param2);
}
