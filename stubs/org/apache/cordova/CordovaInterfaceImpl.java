// Stand-in for Apache Cordova's Android framework (published only as an Android archive, which
// this build cannot use): a WebView with JavaScript on, the preferences and plugin entries of
// res/xml/config.xml, and an interface that passes activity results to the plugins.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class CordovaInterfaceImpl {
    public interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent intent);
    }

    private final Activity activity;
    private final List<ActivityResultListener> listeners = new ArrayList<>();

    public CordovaInterfaceImpl(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void addActivityResultListener(ActivityResultListener l) {
        listeners.add(l);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        for (ActivityResultListener l : new ArrayList<>(listeners)) {
            l.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
