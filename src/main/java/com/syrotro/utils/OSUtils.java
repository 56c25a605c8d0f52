package com.syrotro.utils;

import android.os.Build;

import java.util.Locale;

/**
 * What the comment pop-ups need to know of the phone's system build.
 */
public class OSUtils {

    private OSUtils() {
    }

    /** Whether the phone runs the EMUI system, whose pop-ups mirror the usual gravity. */
    public static boolean isEmui() {
        String display = Build.DISPLAY == null ? "" : Build.DISPLAY.toUpperCase(Locale.ROOT);
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toUpperCase(Locale.ROOT);
        return display.contains("EMUI") || manufacturer.equals("HUAWEI") || manufacturer.equals("HONOR");
    }
}
