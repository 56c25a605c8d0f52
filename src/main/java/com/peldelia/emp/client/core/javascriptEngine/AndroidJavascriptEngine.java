/*
 * Runs scripts with Rhino against a two-level scope. A static global holds the standard objects
 * plus an android alias; it is built once and shared by every instance. Each instance also has its
 * own object whose prototype is that global. Top-level script variables and the empBridge binding
 * therefore land in the instance scope, while the built-ins are shared. Call bind before
 * evaluating scripts that use empBridge.
 */
package com.peldelia.emp.client.core.javascriptEngine;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EmpBridge;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextAction;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class AndroidJavascriptEngine implements IJavascriptEngine {

	private BaseActivity context = null;  
	private static ScriptableObject global;
	private ScriptableObject scope;
	private int languageVersion = Context.VERSION_1_8;

	/**
	 * Builds the shared global only on first construction; later calls return at once.
	 */
	private static void initGlobal() {
		if (global != null) {
			return;
		}
		ContextFactory.getGlobal().call(new ContextAction() {
			public Object run(Context cx) {
				global = cx.initStandardObjects();
				Scriptable packages = (Scriptable) global.get("Packages", global);
				Object androidPackage = packages.get("android", packages);
				// DONTENUM keeps the android alias out of for-in enumeration of the global.
				global.defineProperty("android", androidPackage, ScriptableObject.DONTENUM);
				return null;
			}
		});
	}

	public AndroidJavascriptEngine() {
		initGlobal();
		this.scope = new NativeObject();
		// With the global as prototype, name lookups that miss the instance scope fall through to
		// the shared built-ins.
		scope.setPrototype(global);
	}

	@Override
	public void bind(android.content.Context context) {
		this.context = (BaseActivity)context;
		define("empBridge", new EmpBridge(this.context));
	}

	@Override
	public void unbind() {

	}

	
	@Override
	public void evaluate(final InputStream source) {
		ContextFactory.getGlobal().call(new ContextAction() {
			public Object run(Context cx) {
				// Level -1 makes Rhino interpret scripts rather than compile them to JVM bytecode,
				// which Android cannot load.
				cx.setOptimizationLevel(-1);
				cx.setLanguageVersion(languageVersion);
				// With primitive wrapping off, Java strings and numbers returned to scripts behave
				// as JavaScript primitives rather than wrapped Java objects.
				cx.getWrapFactory().setJavaPrimitiveWrap(false);
				try {
					InputStreamReader reader = new InputStreamReader(source);
					cx.evaluateReader(scope, reader, "", 0, null);
				} catch (IOException e) {
					// Read errors are rethrown unchecked because ContextAction.run cannot throw
					// IOException.
					throw new RuntimeException(e);
				}
				return null;
			}
		});
	}

	@Override
	public void evaluate(final String source) {
		ContextFactory.getGlobal().call(new ContextAction() {
			public Object run(Context cx) {
				cx.setOptimizationLevel(-1);
				cx.setLanguageVersion(languageVersion);
				cx.getWrapFactory().setJavaPrimitiveWrap(false);
				try {
					cx.evaluateString(scope, source, null, 1, null);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				return null;
			}
		});
	}

	@Override
	public void dispose() {
		
	}

	private void define(final String varName, final Object bean) {
		ContextFactory.getGlobal().call(new ContextAction() {
			public Object run(Context cx) {
				// The bridge is wrapped against the shared global but stored in the instance scope
				// only.
				Object wrappedOut = cx.getWrapFactory().wrap(cx, global, bean, null);
				scope.put(varName, scope, wrappedOut);
				return null;
			}
		});
	}

	@Override
	public void releaseLocker() {
		
	}
}
