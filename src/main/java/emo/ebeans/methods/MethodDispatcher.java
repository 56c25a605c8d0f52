/*
 * Routes a numbered method through a chain of dispatchers. The chain runs through a per-id manager
 * from getMethodsManager, then an implementation named by getMethodsClass and created and cached
 * by getMethodsInstance, then the object's own handler, then managers appended with
 * registerManager. doSpecial, getMethods and perform walk this order and stop at the first result
 * found. Subclasses supply routing by overriding the protected hooks, which by default route
 * nowhere.
 */
package emo.ebeans.methods;

import android.view.View;

import java.util.Hashtable;

/**
 * 支持分层的方法分发器。
 */
public abstract class MethodDispatcher {
	/**
	 * 该方法管理器自身的标志。
	 */
	protected byte managerFlag;

	/**
	 * 方法内部实现类的对象列表。
	 */
	private Hashtable methodsTable;

	/**
	 * 备用的方法管理器。
	 */
	private MethodDispatcher extraManager;

	/**
	 * 依次交由管理器、内部实现、自身及备用管理器执行指定编号的特殊操作。
	 *
	 * @param methodId 方法编号。
	 * @return 第一个非空的结果。
	 */
	public final Object doSpecial(int methodId, int len, int loc, Object data) {
		Object result;

		MethodDispatcher mgr = getMethodsManager(methodId);
		// A manager that names itself ends the search with null, because calling it again would
		// re-enter this same method endlessly.
		if (mgr == this) {
			return null;
		}
		if (mgr != null) {
			if ((result = mgr.doSpecial(methodId, len, loc, data)) != null) {
				return result;
			}
		}

		if ((mgr = getMethodsInstance(getMethodsClass(methodId))) != null &&
				mgr != this &&
				(result = mgr.doSpecial(methodId, len, loc, data)) != null) {
			return result;
		}

		if ((result = doSpecial(len, loc, data)) != null) {
			return result;
		}
		if ((mgr = this.extraManager) != null && mgr != this) {
			return mgr.doSpecial(methodId, len, loc, data);
		}

		return null;
	}

	public Object doSpecial(int len, int loc, Object data) {
		return null;
	}

	/**
	 * 获得指定编号的方法内部实现。
	 *
	 * @param methodId 方法编号。
	 * @return 方法内部实现。
	 */
	public final MethodDispatcher getMethods(int methodId) {
		MethodDispatcher result;

		MethodDispatcher mgr = getMethodsManager(methodId);
		if (mgr != null && mgr != this) {
			// Flag 1 makes that manager's own getMethods return null rather than itself when
			// nothing deeper matches. Nothing here resets the flag.
			mgr.managerFlag = 1;

			if ((result = mgr.getMethods(methodId)) != null) {
				return result;
			}
		}

		if ((mgr = getMethodsInstance(getMethodsClass(methodId))) != null &&
				mgr != this &&
				(result = mgr.getMethods(methodId)) != null) {
			return result;
		}

		return (managerFlag != 0 ? null : this);
	}

	/**
	 * 获得指定编号的方法内部实现的类或类名。
	 *
	 * @param methodId 方法编号。
	 * @return 方法内部实现的类或类名。
	 * @see #getMethodsInstance(Object)
	 */
	protected Object getMethodsClass(int methodId) {
		return null;
	}

	/**
	 * 获得指定类或类名的方法内部实现的对象。
	 *
	 * @param methodsClass 方法内部实现的类或类名。
	 * @return 方法内部实现的对象。
	 */
	protected MethodDispatcher getMethodsInstance(Object methodsClass) {
		// Class and String keys are cached in methodsTable, and a String is loaded and initialized
		// through this class's loader. Any failure in loading or construction is swallowed and not
		// cached, so it is retried on every call.
		if ((methodsClass instanceof String) || (methodsClass instanceof Class)) {
			MethodDispatcher result;
			Object key = methodsClass;

			if (methodsTable != null &&
					(result = (MethodDispatcher) methodsTable.get(key)) != null) {
				return result;
			}
			try {
				Class cls;

				if (key instanceof Class) {
					cls = (Class) key;
				} else {
					cls = Class.forName((String) key, true,
							getClass().getClassLoader());
				}
				result = (MethodDispatcher) cls.newInstance();
				if (methodsTable == null) {
					methodsTable = new Hashtable();
				}
				methodsTable.put(key, result);
				return result;
			} catch (Throwable ignored) {
			}
		} else if (methodsClass instanceof MethodDispatcher) {
			// A dispatcher passed directly is returned as is, without caching; null and other
			// types give null.
			return (MethodDispatcher) methodsClass;
		}
		return null;
	}

	/**
	 * 获得指定编号的方法的内部实现的管理器。
	 *
	 * @param methodId 方法编号。
	 * @return 方法的内部实现的管理器。
	 * @see #getMethods(int)
	 */
	protected MethodDispatcher getMethodsManager(int methodId) {
		return null;
	}

	/**
	 * 获取指定方法编号对应的首选管理器方法的编号。
	 *
	 * @param methodId 方法编号。
	 * @return 首选的方法编号，若此方法返回负数，则不尝试首选方法的处理。
	 */
	protected int getPreferredMethods(int methodId) {
		return -1;
	}

	/**
	 * 执行指定编号的方法。
	 *
	 * @param methodId 方法编号。
	 * @return 是否成功。
	 * @see #perform(int,int,View.OnClickListener,int,int)
	 */
	public boolean perform(int methodId, int len, int loc, View.OnClickListener x, int leftClick, int count) {
		if (managerFlag == 2) {
			int code = getPreferredMethods(methodId);
			// Since & binds looser than -, this tests (code - methodId) & 0x1f. With methodId 5, a
			// code of 37 or 5 gives 0 and is skipped, while 6 gives 1 and is tried; this also
			// keeps the call from re-entering itself.
			if (code >= 0 && (code - methodId & 0x1f) != 0 &&
					perform(code, len, loc, x, leftClick, count)) {
				return true;
			}
		}

		MethodDispatcher mgr = getMethodsManager(methodId);
		if (mgr == this) {
			return false;
		}
		if (mgr != null &&
				mgr.perform(methodId, len, loc, x, leftClick, count)) {
			return true;
		}

		if ((mgr = getMethodsInstance(getMethodsClass(methodId))) != null &&
				mgr != this &&
				mgr.perform(methodId, len, loc, x, leftClick, count)) {
			return true;
		}

		if (perform(len, loc, x, leftClick, count)) {
			return true;
		}
		if (superPerform(len, loc, x, leftClick, count)) {
			return true;
		}
		if ((mgr = this.extraManager) != null && mgr != this) {
			return mgr.perform(methodId, len, loc, x, leftClick, count);
		}

		return false;
	}

	/**
	 * 自身的执行实现，默认不处理。
	 *
	 * @return 是否成功。
	 */
	public boolean perform(int len, int loc, View.OnClickListener x, int leftClick, int count) {
		return false;
	}

	/**
	 * 注册一个效力低于自己的方法管理器。
	 *
	 * @param mgr 指定的方法管理器引用。
	 */
	public final void registerManager(MethodDispatcher mgr) {
		// Appends to the end of the chain: A.registerManager(B) then A.registerManager(C) gives A,
		// B, C, each consulted after the one before.
		if (this.extraManager != null) {

			this.extraManager.registerManager(mgr);
		} else {
			this.extraManager = mgr;
		}
	}

	/**
	 * 父级的执行实现，默认不处理。
	 *
	 * @return 是否成功。
	 */
	protected boolean superPerform(int len, int loc, View.OnClickListener x, int leftClick, int count) {
		return false;
	}
}
