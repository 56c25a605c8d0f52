package com.peldelia.emp.client.core.javascriptEngine;

import android.content.Context;

import java.io.InputStream;

/**
 * Contract shared by the Rhino and V8 engines: bind before evaluating, and call dispose when
 * finished.
 */
public interface IJavascriptEngine {

    /**
     * Bind a new instance of bean to scripting object.
     * 
     * @param context
     */
    public void bind(Context context);
    

    /**
     * UnBind bean instance of bean to scripting object.
     */
    public void unbind();
    
    /**
     * 执行脚本
     * @param source
     */
    public void evaluate(InputStream source);
    
    /**
     * 执行脚本
     * @param source
     */
    public void evaluate(String source );
    
    
    /**
     * 释放
     */
    public void dispose();
    
    /**
     * Releases any thread lock the engine holds; engines that do not lock leave this empty.
     */
    public void releaseLocker();
}
