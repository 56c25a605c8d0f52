/*
 * Runs JavaScript on Android through Rhino, taking scripts from app assets, from an open file
 * stream or from a string. Every instance evaluates into its own scope, and that scope inherits
 * from one static global object. The global object is built once, by whichever constructor runs
 * first, and exposes Packages.android as "android". The usual order is to construct, then define
 * Java values, then evaluate scripts. Each step enters a Rhino Context through
 * ContextFactory.getGlobal().call and returns this, so calls can be chained. When the asset
 * js/core.js is evaluated, its text is also stored on app.coreJs.
 */
package com.peldelia.emp.client.core;

import android.content.res.AssetManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextAction;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JsContext {
    /**
     * Shared by all instances as the prototype of their scopes; it stays null until the first
     * constructor initialises it.
     */
    private static ScriptableObject global;

    /**
     * Per-instance scope: top-level vars and defined names land here, and unresolved names fall
     * through to global.
     */
    private ScriptableObject scope;

    private AssetManager assets;

    /**
     * Applied to the Context on every evaluation, for example Context.VERSION_1_8 when the
     * two-argument constructor is used.
     */
    private int languageVersion;

    /**
     * Receives the core.js text and supplies the application context used by getFromAssets; only
     * the constructors taking an App assign it.
     */
    private App app;

    public JsContext(AssetManager assets,App app) {
        this(assets, Context.VERSION_1_8,app);
    }

    public JsContext(AssetManager assets, int languageVersion) {
        this.assets = assets;
        this.languageVersion = languageVersion;

        // Makes sure the standard objects are created once per loaded class rather than once per
        // instance.
        if (global == null) {
            ContextFactory.getGlobal().call(new ContextAction() {
                public Object run(Context context) {
                    global = context.initStandardObjects();

                    // Get the Packages property of the global object
                    Scriptable packagessObj = (Scriptable) global.get("Packages", global);
                    Object androidPackage = packagessObj.get("android", packagessObj);

                    // Expose it on the global object
                    global.defineProperty("android", androidPackage, ScriptableObject.DONTENUM);

                    return null;
                }
            });
        }

        // If you don't create a sub scope, the scope will be shared, even when
        // defining
        // an object and using "var obj = {};" The scope will be retained in the
        // application
        // scope. You have been warned.
        scope = new NativeObject();
        // The prototype link lets scripts see the standard objects while their own declarations
        // stay local to this instance.
        scope.setPrototype(global);
    }


    public JsContext(AssetManager assets, int languageVersion,App app) {
        this.assets = assets;
        this.languageVersion = languageVersion;
        this.app = app;

        if (global == null) {
            ContextFactory.getGlobal().call(new ContextAction() {
                public Object run(Context context) {
                    global = context.initStandardObjects();

                    // Get the Packages property of the global object
                    Scriptable packagessObj = (Scriptable) global.get("Packages", global);
                    Object androidPackage = packagessObj.get("android", packagessObj);

                    // Expose it on the global object
                    global.defineProperty("android", androidPackage, ScriptableObject.DONTENUM);

                    return null;
                }
            });
        }

        // If you don't create a sub scope, the scope will be shared, even when
        // defining
        // an object and using "var obj = {};" The scope will be retained in the
        // application
        // scope. You have been warned.
        scope = new NativeObject();
        scope.setPrototype(global);
    }

    /**
     * Wraps a Java value with the WrapFactory, using global as its scope and no static type so the
     * runtime class decides the wrapper, and binds it only in this instance's scope. Call it
     * before evaluating scripts that read the name.
     */
    public JsContext define(final String name, final Object value) {
        ContextFactory.getGlobal().call(new ContextAction() {
            public Object run(Context context) {
                Object jsValue = context.getWrapFactory().wrap(context, global, value, null);
                scope.put(name, scope, jsValue);

                return null;
            }
        });

        return this;
    }

    public JsContext evaluate(final String source) {
        ContextFactory.getGlobal().call(new ContextAction() {
            public Object run(Context context) {
                // Level -1 selects Rhino's interpreter instead of generating JVM bytecode, which
                // Android cannot load at runtime.
                context.setOptimizationLevel(-1);
                context.setLanguageVersion(languageVersion);
                // With primitive wrapping off, Java Strings, Numbers and Booleans reach scripts as
                // JS primitives, so typeof and === behave like script values.
                context.getWrapFactory().setJavaPrimitiveWrap(false);

                InputStream scriptIn = null;
                try {

                    // source is a path relative to the assets root, such as "js/core.js".
                    scriptIn = assets.open(source);


                    InputStreamReader reader = new InputStreamReader(scriptIn);

                    if("js/core.js".equals(source)){
                        // The asset is read a second time as a String before evaluation, so
                        // app.coreJs is set even if the script throws.
                        app.coreJs = getFromAssets("js/core.js");
                    }

                    // The source name labels error messages and stack traces; 0 is the first line
                    // number.
                    context.evaluateReader(scope, reader, source, 0, null);

                } catch (IOException e) {
                    // I/O failures escape as unchecked exceptions, and the finally block still
                    // closes the stream.
                    throw new RuntimeException(e);
                } finally {
                    if (scriptIn != null) {
                        try {
                            scriptIn.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                return null;
            }
        });

        return this;
    }


    public JsContext loadSystemLib() {
        ContextFactory.getGlobal().call(new ContextAction() {
            public Object run(Context context) {
                context.setOptimizationLevel(-1);
                context.setLanguageVersion(languageVersion);
                context.getWrapFactory().setJavaPrimitiveWrap(false);

                InputStream scriptIn = null;
                try {
                    // Same steps as evaluate(String) but with a fixed asset, and no text is
                    // captured on app.
                    scriptIn = assets.open("js/core1.js");

                    InputStreamReader reader = new InputStreamReader(scriptIn);
                    context.evaluateReader(scope, reader, "js/core1.js", 0, null);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                } finally {
                    if (scriptIn != null) {
                        try {
                            scriptIn.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                return null;
            }
        });

        return this;
    }

    /**
     * The caller keeps ownership of the stream; this method neither opens nor closes it.
     */
    public JsContext evaluate(FileInputStream inputStream) {
        final FileInputStream source = inputStream;

        ContextFactory.getGlobal().call(new ContextAction() {
            @Override
            public Object run(Context context) {
                context.setOptimizationLevel(-1);
                context.setLanguageVersion(languageVersion);
                context.getWrapFactory().setJavaPrimitiveWrap(false);

                try {
                    InputStreamReader reader = new InputStreamReader(source);
                    // The empty source name means script errors carry no file name.
                    context.evaluateReader(scope, reader, "", 0, null);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }

                return null;
            }
        });

        return this;
    }

    public JsContext evaluateJsStr(final String js) {
        ContextFactory.getGlobal().call(new ContextAction() {
            public Object run(Context context) {
                context.setOptimizationLevel(-1);
                context.setLanguageVersion(languageVersion);
                context.getWrapFactory().setJavaPrimitiveWrap(false);

                try {
                    // Line numbering starts at 1, and every exception, including script errors, is
                    // rethrown as a RuntimeException.
                    context.evaluateString(scope, js, null, 1, null);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }

                return null;
            }
        });

        return this;
    }

    /**
     * Reads a whole asset into a String through the application's AssetManager rather than the
     * assets field. The buffer is sized from available() and filled by one read, and on any
     * exception the stack trace is printed and "" is returned.
     */
    public String getFromAssets(String fileName){
        String result = "";
        try {
            InputStream in = app.getApplicationContext().getResources().getAssets().open(fileName);
            //获取文件的字节数
            int lenght = in.available();
            //创建byte数组
            byte[]  buffer = new byte[lenght];
            //将文件中的数据读到byte数组中
            in.read(buffer);
            // Decodes with the platform default charset, which on Android is UTF-8.
            result = new String(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
