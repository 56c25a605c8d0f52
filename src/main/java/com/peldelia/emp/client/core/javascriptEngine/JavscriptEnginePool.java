/*
 * Declares a public class in this package with an empty body.
 */
package com.peldelia.emp.client.core.javascriptEngine;

public class JavscriptEnginePool {

}
