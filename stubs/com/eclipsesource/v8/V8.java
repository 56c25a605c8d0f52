// Stand-in for J2V8's com.eclipsesource.v8.V8 (J2V8 ships no jar that loads on this machine's
// architecture): a JavaScript runtime backed by Mozilla Rhino (interpreted mode), with one global
// scope, Java functions registered by name, and a locker that ties it to one thread at a time.
package com.eclipsesource.v8;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class V8 extends V8Object {
    private final ScriptableObject scope;
    private final V8Locker locker = new V8Locker();
    private boolean closed;

    private V8() {
        super(null);
        Context cx = enter();
        try {
            scope = cx.initStandardObjects();
        } finally {
            Context.exit();
        }
        value = scope;
    }

    public static V8 createV8Runtime() {
        return new V8();
    }

    private static Context enter() {
        Context cx = Context.enter();
        cx.setOptimizationLevel(-1);
        cx.setLanguageVersion(Context.VERSION_ES6);
        return cx;
    }

    public V8Locker getLocker() {
        return locker;
    }

    private void check() {
        if (closed) {
            throw new IllegalStateException("Runtime disposed error");
        }
    }

    /** Makes callback callable from scripts as the global function name. */
    public V8Object registerJavaMethod(final JavaCallback callback, final String name) {
        check();
        scope.put(name, scope, new BaseFunction() {
            @Override
            public Object call(Context cx, Scriptable s, Scriptable thisObj, Object[] args) {
                Object r = callback.invoke(new V8Object(thisObj), new V8Array(args.clone()));
                if (r instanceof V8Object) {
                    return ((V8Object) r).value;
                }
                return r == null ? Context.getUndefinedValue() : Context.javaToJS(r, scope);
            }

            @Override
            public String getFunctionName() {
                return name;
            }
        });
        return this;
    }

    public void executeVoidScript(String script) {
        executeScript(script);
    }

    /** Runs the script in the global scope and returns its value as a Java value. */
    public Object executeScript(String script) {
        check();
        Context cx = enter();
        try {
            Object r = cx.evaluateString(scope, script, "script", 1, null);
            if (r instanceof CharSequence || r instanceof Number || r instanceof Boolean) {
                return r instanceof CharSequence ? r.toString() : r;
            }
            return r == null || r instanceof org.mozilla.javascript.Undefined ? null : new V8Object(r);
        } finally {
            Context.exit();
        }
    }

    public String executeStringScript(String script) {
        Object r = executeScript(script);
        return r == null ? null : r.toString();
    }

    @Override
    public void close() {
        check();
        closed = true;
        super.close();
    }
}
