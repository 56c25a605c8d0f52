// Stand-in for Apache Cordova's Android framework (published only as an Android archive, which
// this build cannot use): a WebView with JavaScript on, the preferences and plugin entries of
// res/xml/config.xml, and an interface that passes activity results to the plugins.
package org.apache.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

/** Reads res/xml/config.xml: &lt;preference name value&gt; and &lt;feature name&gt;&lt;param name="android-package" value&gt;. */
public class ConfigXmlParser {
    private final CordovaPreferences prefs = new CordovaPreferences();
    private final ArrayList<PluginEntry> pluginEntries = new ArrayList<>();
    private String launchUrl = "file:///android_asset/www/index.html";

    public CordovaPreferences getPreferences() {
        return prefs;
    }

    public ArrayList<PluginEntry> getPluginEntries() {
        return pluginEntries;
    }

    public String getLaunchUrl() {
        return launchUrl;
    }

    public void parse(Context context) {
        // Only the app's package name is searched for config.xml, whereas Cordova first tries the
        // package of the given context's class.
        int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
        if (id == 0) {
            return;
        }
        XmlResourceParser xml = context.getResources().getXml(id);
        String service = null;
        String pluginClass = null;
        boolean onload = false;
        try {
            int event;
            while ((event = xml.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = xml.getName();
                    if ("preference".equals(tag)) {
                        prefs.set(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
                    } else if ("feature".equals(tag)) {
                        service = xml.getAttributeValue(null, "name");
                    } else if ("param".equals(tag) && service != null) {
                        String n = xml.getAttributeValue(null, "name");
                        // Only an android-package param names the plugin class here, whereas
                        // Cordova's parser also accepts the older package param.
                        if ("android-package".equals(n)) {
                            pluginClass = xml.getAttributeValue(null, "value");
                        } else if ("onload".equals(n)) {
                            onload = "true".equals(xml.getAttributeValue(null, "value"));
                        }
                    } else if ("content".equals(tag)) {
                        String src = xml.getAttributeValue(null, "src");
                        if (src != null) {
                            launchUrl = src.contains(":") ? src : "file:///android_asset/www/" + src;
                        }
                    }
                } else if (event == XmlPullParser.END_TAG && "feature".equals(xml.getName())) {
                    if (service != null && pluginClass != null) {
                        pluginEntries.add(new PluginEntry(service, pluginClass, onload));
                    }
                    service = null;
                    pluginClass = null;
                    onload = false;
                }
            }
        } catch (Exception e) {
            // a broken config.xml leaves what was read so far
        } finally {
            xml.close();
        }
    }
}
