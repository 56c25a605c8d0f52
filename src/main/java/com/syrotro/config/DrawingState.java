package com.syrotro.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * State the PDF viewer's screens share: the version line shown in "about" (set from the package
 * at start) and whether the save-as dialog saves as PDF.
 */
public class DrawingState {

    /** "ver " and the package's version name, e.g. "ver 1.0.0". */
    public static String VERSION_INFO = "ver 1.0.0";

    public static boolean saveAsPdf;

    public static void init(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info.versionName != null) {
                String name = info.versionName;
                while (name.length() < 4) {
                    name = name + ".0";
                }
                VERSION_INFO = "ver " + name;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the default line stays
        }
    }
}
