/*
 * Holds process-wide configuration as public static fields: storage paths, feature flags and
 * counters. Other classes read and write these fields directly, with no synchronization. The final
 * path fields are built once, when the class is initialized, from tempDir's initial value.
 */
package com.syrotro.c;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class AppConfig {

    public static String currentPath = "";
    public static String usbPath = "/mnt/udisk";
    public static boolean sdcardEnabled = true;
    public static String tempDir = "/sdcard/ramdisk/temp/";
    public static String picturesDir = "/sdcard/Pictures";
    /**
     * Because this field is final, assigning tempDir later does not change tmpDir, yozoDir or the
     * other derived paths; they keep the original location.
     */
    public static final String tmpDir = tempDir + "/.tmp";
    public static final String yozoDir = tempDir + File.separatorChar + "Yozo_Office";
    public static final String yozoTmpDir = tempDir + "/.tmp/" + "Yozo_Office";
    public static final String pdfTmpDir = tempDir + "/.tmp/" + "pdf";
    public static final String downloadTmpDir = tempDir + "/.tmp/" + "download";
    public static final String noteDir = yozoDir + File.separatorChar
            + "note";
    /**
     * cloudUploadDir and cacheDir have no leading separator, so they are relative paths, unlike
     * the absolute ones above.
     */
    public static final String cloudUploadDir = "Yozo_Office" + File.separatorChar + "yozoCloud" + File.separatorChar + "CacheToUpload";

    /**
     * add cache  diric constant
     */
    public static final String cacheDir = "Yozo_Office" + File.separatorChar + "cache";

    //External storage to save the temporary file.
    public static final String externalTmpDir  = Environment.getExternalStorageDirectory().
            getAbsolutePath() + File.separator + ".tmp" + File.separator + "Yozo_Office";

    public static String[] extSdPaths = {"/extsd", "/flash", "/udisk", "/usb1", "/usb2", "/usb3", "/usb4", "/sdcard", "/noad"};
    /**
     * Read once at class load from the JVM system property; getProperty returns null if the
     * property is unset.
     */
    public static final String fileEncoding = System.getProperties()
            .getProperty("file.encoding");
    public static boolean cloudEnabled = true;
    public static String appVersion = "3.0.4045.1";
    public static boolean debugMode = false;
    public static boolean featureT = true;

    public static int launchCount = 0;
    public static boolean featureV = true;

    public static boolean featureW = false;

    public static boolean featureX = true;
    public static int maxRetry = 18;
    public static boolean featureZ = true;

    /**
     * Ignores ctx and returns true on every call.
     */
    public static boolean isEnabled(Context ctx) {
        return true;
    }
}
