package com.peldelia.emp.client.core.javascriptEngine;

/**
 * V8 引擎（JavascriptEngineFactory.V8）：与 newV8 使用同一运行时与 jstojava 桥
 */
public class V8JavascriptEngine extends NewV8JavascriptEngine {
}
