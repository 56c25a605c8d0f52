/*
 * Creates objects and calls methods by name through reflection, printing any failure and returning
 * null or "" instead of throwing.
 */
package com.peldelia.emp.client.uitl;

import java.lang.reflect.Method;

public class ClassUtil {

	public static Object createObject(String className,Class[] argsClass, Object[] args){
		try {
			Class clazz = Class.forName(className);
			//确定构造方法,无参数构造方法
			if(argsClass == null || argsClass.length ==0 || args == null || args.length == 0 || args.length != argsClass.length){
				return  clazz.newInstance();
			}else{//确定构造方法,有参数构造方法
				return  clazz.getConstructor(argsClass).newInstance(args);
			}
		}catch (Exception e){
			e.printStackTrace();
			return  null;
		}
	}

	public static String fireObjectMethod(Object object, String fire, String arg){
		if (Tools.isStrEmpty(fire))	return "";
		Class<Object> clazz = (Class<Object>) object.getClass();
		String result = "";
		try {
			// A null arg selects a public method with no parameters, otherwise one taking a single
			// String; the return value is cast to String.
			if (null == arg){
				Method m = clazz.getMethod(fire);
				if (null != m) result = (String)m.invoke(object);
			} else {
				Method m = clazz.getMethod(fire, String.class);
				if (null != m) result = (String)m.invoke(object, arg);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}
}
