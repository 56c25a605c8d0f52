/*
 * Creates objects by class name through reflection. createInstance and createInstanceWithArgs both
 * go through reflectiveCall. That method calls a static method when a name is given, or a
 * constructor when arguments are given, chosen by findConstructor unless parameter types are
 * supplied. Otherwise it uses the no-argument constructor. Failures return null after a stack
 * dump.
 */
package emo.commonkit;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;

/**
 * 对象的反射工具
 */
public class ReflectionHelper {
	/**
	 * 封装Class.forName().newInstance()方法，直接用类名创建实例
	 * 
	 * @param className 类名
	 * @return 如果创建失败则返回null
	 */
	public final static Object createInstance(String className) {
		return reflectiveCall(className, null, null, (Class[]) null);
	}

	/**
	 * 调用类的静态方法，或用参数创建类的实例；失败时打印调用栈并返回null
	 */
	private final static Object reflectiveCall(String className, String methodName, Object[] arg, Class... parameterTypes) {
		Object obj = null;
		try {
			Class c = Class.forName(className);
			if (methodName != null) {
				// The static method's result must be an instance of the class itself, else null is
				// returned.
				obj = c.getMethod(methodName, parameterTypes).invoke(c, arg);
				if (!c.isInstance(obj)) {
					Thread.dumpStack();
					return null;
				}
			} else if (arg != null) {
				Constructor cc;
				if (parameterTypes != null) {
					cc = c.getConstructor(parameterTypes);
				} else {
					cc = findConstructor(c, arg);
				}
				if (cc != null) {
					obj = cc.newInstance(arg);
				} else {
					throw new NoSuchMethodException("the constructor method is not exist");
				}
			} else {
				obj = c.newInstance();
			}
		} catch (ClassNotFoundException e) {
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also reached after a missing class, which prints nothing else; any null result dumps the
		// current stack.
		if (obj == null) {
			Thread.dumpStack();
		}
		return obj;
	}

	/**
	 * args gives one length per dimension, so ("java.lang.String", 2, 3) makes a String[2][3];
	 * null on failure.
	 */
	public final static Object newArray(String className, int... args) {
		Object rv = null;
		try {
			Class c = Class.forName(className);
			rv = Array.newInstance(c, args);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rv;
	}

	/**
	 * 封装Class.forName().newInstance()方法，使用类名和参数动态地创建类的实例。
	 * 
	 * @param className 类名
	 * @param args 参数。
	 * @return 如果创建失败则返回null
	 */
	public final static Object createInstanceWithArgs(String className, Object... args) {
		return reflectiveCall(className, null, args, (Class[]) null);
	}

	/**
	 * 根据参数，找到c类所在的构造方法
	 * 
	 * @param c 需要找到构造方法的类
	 * @param args 可以用于匹配构造方法的参数；如果为null，则返回null
	 * @return 匹配的构造方法，没有则返回null
	 * @throws NoSuchMethodException
	 */
	private final static <T> Constructor<T> findConstructor(Class<T> c, Object... args)
			throws NoSuchMethodException {
		Class[] cc = null;
		if (args != null) {
			int count = args.length;
			Constructor<?>[] cx = c.getConstructors();
			// getConstructors returns no fixed order; the scan from the end takes the first
			// constructor whose parameter count and types fit.
			label: for (int i = cx.length - 1; i >= 0; i--) {
				Class[] cpt = cx[i].getParameterTypes();
				if (cpt.length == count) {
					for (int j = 0; j < count; j++) {
						// A null argument fits any reference type and a boxed value fits its own
						// primitive, with no widening: an Integer does not fit a long parameter.
						if (((args[j] == null) && (!cpt[j].isPrimitive()))
								|| (cpt[j].isInstance(args[j]))
								|| ((cpt[j] == Integer.TYPE) && ((args[j] instanceof Integer)))
								|| ((cpt[j] == Boolean.TYPE) && ((args[j] instanceof Boolean)))
								|| ((cpt[j] == Long.TYPE) && ((args[j] instanceof Long)))
								|| ((cpt[j] == Double.TYPE) && ((args[j] instanceof Double)))
								|| ((cpt[j] == Float.TYPE) && ((args[j] instanceof Float)))
								|| ((cpt[j] == Byte.TYPE) && ((args[j] instanceof Byte)))
								|| ((cpt[j] == Short.TYPE) && ((args[j] instanceof Short)))
								|| ((cpt[j] == Character.TYPE) && ((args[j] instanceof Character)))) {
							continue;
						} else {
							continue label;
						}
					}
					cc = cpt;
					break;
				}
			}
		}
		// The matched parameter types are looked up again to get the public constructor.
		return cc != null ? c.getConstructor(cc) : null;
	}
}
