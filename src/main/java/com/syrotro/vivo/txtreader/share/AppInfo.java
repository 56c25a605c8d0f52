package com.syrotro.vivo.txtreader.share;

import android.graphics.drawable.Drawable;

/**
 * An app the text can be shared to: its name and icon, and the package and activity to start.
 */
public class AppInfo {

    private String appName;
    private Drawable appIcon;
    private String packageName;
    private String className;

    public AppInfo(String appName, Drawable appIcon, String packageName, String className) {
        this.appName = appName;
        this.appIcon = appIcon;
        this.packageName = packageName;
        this.className = className;
    }

    public String getAppName() {
        return appName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }
}
