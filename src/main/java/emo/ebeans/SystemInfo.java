package emo.ebeans;

import java.util.Locale;

/**
 * The operating system the office runs on: 0 for Windows (paths with backslashes), 1 for any
 * other.
 */
public class SystemInfo {

    public static final int osType = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows") ? 0 : 1;
}
