// Stand-in for Apache Cordova's Android framework (published only as an Android archive, which
// this build cannot use): a WebView with JavaScript on, the preferences and plugin entries of
// res/xml/config.xml, and an interface that passes activity results to the plugins.
package org.apache.cordova;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CordovaPreferences {
    private final Map<String, String> prefs = new HashMap<>();

    public void set(String name, String value) {
        prefs.put(name.toLowerCase(Locale.ENGLISH), value);
    }

    public String getString(String name, String defaultValue) {
        String v = prefs.get(name.toLowerCase(Locale.ENGLISH));
        return v == null ? defaultValue : v;
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        String v = prefs.get(name.toLowerCase(Locale.ENGLISH));
        return v == null ? defaultValue : Boolean.parseBoolean(v);
    }

    public Map<String, String> getAll() {
        return prefs;
    }
}
