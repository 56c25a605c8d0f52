// Stand-in for Apache Cordova's Android framework (published only as an Android archive, which
// this build cannot use): a WebView with JavaScript on, the preferences and plugin entries of
// res/xml/config.xml, and an interface that passes activity results to the plugins.
package org.apache.cordova;

import android.webkit.WebView;

public class CordovaWebViewEngine {
    final WebView webView;
    final CordovaPreferences preferences;

    CordovaWebViewEngine(WebView webView, CordovaPreferences preferences) {
        this.webView = webView;
        this.preferences = preferences;
    }
}
