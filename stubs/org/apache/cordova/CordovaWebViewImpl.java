// Stand-in for Apache Cordova's Android framework (published only as an Android archive, which
// this build cannot use): a WebView with JavaScript on, the preferences and plugin entries of
// res/xml/config.xml, and an interface that passes activity results to the plugins.
package org.apache.cordova;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class CordovaWebViewImpl {
    private final CordovaWebViewEngine engine;
    private final List<PluginEntry> plugins = new ArrayList<>();
    private CordovaInterfaceImpl cordova;

    public CordovaWebViewImpl(CordovaWebViewEngine engine) {
        this.engine = engine;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static CordovaWebViewEngine createEngine(Context context, CordovaPreferences preferences) {
        WebView view = new WebView(context);
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setDomStorageEnabled(true);
        return new CordovaWebViewEngine(view, preferences);
    }

    public void init(CordovaInterfaceImpl cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences) {
        this.cordova = cordova;
        plugins.clear();
        plugins.addAll(pluginEntries);
        String bg = preferences.getString("BackgroundColor", null);
        if (bg != null) {
            engine.webView.setBackgroundColor((int) Long.decode(bg).longValue());
        }
    }

    public WebView getWebView() {
        return engine.webView;
    }

    public List<PluginEntry> getPluginEntries() {
        return plugins;
    }

    public CordovaInterfaceImpl getCordova() {
        return cordova;
    }
}
