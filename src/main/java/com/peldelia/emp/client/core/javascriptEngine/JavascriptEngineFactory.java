/*
 * Maps an integer code to a new engine: 1 gives AndroidJavascriptEngine (Rhino), 2 gives
 * V8JavascriptEngine, 3 gives NewV8JavascriptEngine, and any other code returns null.
 */
package com.peldelia.emp.client.core.javascriptEngine;

public class JavascriptEngineFactory {
    public static final int RHNIO = 1;
    public static final int V8 = 2;
    public static final int newV8 = 3;

    public static IJavascriptEngine getInstance(int type) {
        if (type == RHNIO) {
            return new AndroidJavascriptEngine();
        } else if (type == V8) {
            return new V8JavascriptEngine();
        } else if (type == newV8) {
            return new NewV8JavascriptEngine();
        } else {
            return null;
        }
    }
}
