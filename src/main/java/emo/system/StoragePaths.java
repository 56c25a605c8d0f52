/*
 * Works out a writable storage root once, at class load, builds fixed directory names on it, and
 * hands out per-type directory paths on request. The root is the first writable entry of a fixed
 * candidate list, else Android's external storage directory, else a writable mount point listed by
 * the mount command, else "/sdcard". getPath caches each typed path in a static field and, for
 * most types, passes it through ensureDirectory. ensureDirectory creates missing folders and falls
 * back to the user.home property when it can't. Static fields initialise in textual order, so ROOT
 * must come before storageRoot, and storageRoot before the derived constants.
 */
package emo.system;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Resolves storage paths on Android.
 */
public class StoragePaths {

    // Path cache
    private static String documentsPath;
    /**
     * Each cache field stays null until getPath first builds its path, and only getPath assigns
     * them.
     */
    private static String picturesPath;
    private static String musicPath;
    private static String videoPath;
    private static String officePath;
    private static String homePath;
    private static String tempOfficePath;
    private static String defaultPath;

    // Font directory
    public static String fontsDir = "/sdcard/.Fonts/";

    // Storage root detection
    private static String[] ROOT = {"/flash", "/mnt/flash", "/sdcard", "/udisk", "/mnt/sdcard"};

    /**
     * Computed once when the class loads. The final directory constants below are built from the
     * value found at that moment.
     */
    public static String storageRoot = findStorageRoot();

    // Derived directories
    public static final String officeDir = storageRoot + File.separatorChar + "Nimbus_Suite";
    public static final String noteDir = officeDir + File.separatorChar + "note";
    public static final String autosaveDir = officeDir + File.separatorChar + ".autosave";
    public static final String manuscriptDir = autosaveDir + File.separatorChar + "manuscript";
    public static final String tmpDir = autosaveDir + File.separatorChar + ".tmp";
    /**
     * The same segments as manuscriptDir, but without storageRoot in front.
     */
    public static final String relativeManuscriptDir = "Nimbus_Suite" + File.separatorChar + ".autosave" + File.separatorChar + "manuscript";
    public static final String relativeManuscriptSuffix = ".autosave" + File.separatorChar + "manuscript";
    private static final String tempRoot = storageRoot + File.separator + ".tmp";
    public static final String officeTempDir = tempRoot + File.separator + "Nimbus_Suite";
    public static final String pdfTempDir = tempRoot + File.separator + "pdf";
    public static final String downloadTempDir = tempRoot + File.separator + "download";
    public static final String weLinkTempDir = tempRoot + File.separator + "weLink";
    public static final String screenShotTempDir = tempRoot + File.separator + "screenShot";
    /**
     * These four come from Android's Environment rather than from storageRoot, so they can point
     * somewhere other than the directories above.
     */
    public static final String ramdiskTempDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ramdisk/temp/Nimbus_Suite";
    public static final String pictureTempDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/tempPicture";
    public static final String cachePdfDir = Environment.getExternalStorageDirectory() + "/cachePdf/";
    public static final String cacheTxtDir = Environment.getExternalStorageDirectory() + "/.cacheTxt/";

    /**
     * Get the default base path.
     */
    public static String getDefaultPath() {
        if (defaultPath != null) return defaultPath;
        // getPath(7) caches storageRoot as the default on its first use.
        return getPath(7);
    }

    /**
     * Get directory path by type (0 documents, 1 pictures, 2 music, 3 video,
     * 4 office, 5 home, 6 temp office, 7 default, 11 storage root).
     */
    public static String getPath(int path) {
        // Type 11 bypasses both the cache and ensureDirectory and returns the root as it is.
        if (path == 11) {
            return storageRoot;
        }
        String result;

        switch (path) {
            case 0:
                if (documentsPath == null) {
                    documentsPath = storageRoot + File.separatorChar + "Documents";
                }
                result = documentsPath;
                break;

            case 1:
                if (picturesPath == null) {
                    picturesPath = storageRoot + File.separatorChar + "Documents" + File.separatorChar + "My Pictures";
                }
                result = picturesPath;
                break;

            case 2:
                if (musicPath == null) {
                    musicPath = storageRoot + File.separatorChar + "Documents" + File.separatorChar + "My Music";
                }
                result = musicPath;
                break;

            case 3:
                if (videoPath == null) {
                    videoPath = storageRoot + File.separatorChar + "Documents" + File.separatorChar + "My Video";
                }
                result = videoPath;
                break;

            case 4:
                if (officePath == null) {
                    // On the first call, type 4 returns officeDir without ensureDirectory. Later
                    // calls pass the cached value through it.
                    return officePath = officeDir;
                }
                result = officePath;
                break;

            case 5:
                if (homePath == null) {
                    homePath = System.getProperty("user.home");
                    if (homePath != null && homePath.length() > 0) {
                        int lastIndex = homePath.length() - 1;
                        // A trailing separator is removed, so "/home/user/" becomes "/home/user".
                        // Types 5 and 7 return without any directory check.
                        if (homePath.substring(lastIndex).equals(File.separator)) {
                            homePath = homePath.substring(0, lastIndex);
                        }
                    }
                }
                return homePath;

            case 7:
                if (defaultPath == null) {
                    defaultPath = storageRoot;
                }
                return defaultPath;

            case 6:
                if (tempOfficePath == null) {
                    tempOfficePath = officeTempDir;
                }
                result = tempOfficePath;
                break;

            default:
                // Unknown types, such as 8, get the office temp directory without caching.
                result = officeTempDir;
        }

        return ensureDirectory(result);
    }

    /**
     * Ensure directory exists, creating it if needed.
     * Returns the path if it exists/was created, or falls back to user home.
     */
    public static String ensureDirectory(String path) {
        if (path == null) return null;
        File dir = new File(path);
        // A path that exists as a file rather than a directory also goes to mkdirs.
        if (!dir.exists() || !dir.isDirectory()) {
            try {
                if (dir.mkdirs()) {
                    try {
                        // Only directories created here get chmod 777, run as an external process,
                        // and any error from that is ignored.
                        Runtime.getRuntime().exec(new String[]{"chmod", "777", path});
                    } catch (Exception ex) {
                        // ignore
                    }
                } else {
                    // When creation fails or is denied, user.home is returned if it is set and
                    // non-empty. Otherwise the original path is returned even though it does not
                    // exist.
                    String home = System.getProperty("user.home");
                    if (home != null && home.length() != 0) {
                        path = home;
                    }
                }
            } catch (SecurityException se) {
                String home = System.getProperty("user.home");
                if (home != null && home.length() != 0) {
                    path = home;
                }
            }
        }
        return path;
    }

    /**
     * Find the best available storage root on Android.
     */
    private static String findStorageRoot() {
        // First check known roots
        for (int i = 0; i < ROOT.length; i++) {
            File rootDir = new File(ROOT[i]);
            // Candidates are tried in array order, and the first existing, writable directory
            // wins.
            if (rootDir.exists() && rootDir.isDirectory() && rootDir.canWrite()) {
                return ROOT[i];
            }
        }

        // Try Environment.getExternalStorageDirectory()
        File extDir = Environment.getExternalStorageDirectory();
        // A non-null external directory is returned without checking that it is writable, so the
        // mount scan below runs only when Environment returns null.
        if (extDir != null) {
            return extDir.getAbsolutePath();
        }

        // Try mounted volumes
        File[] mountList = null;
        try {
            mountList = readMountedWritableDirs();
        } catch (IOException e) {
            // Ignore and fall through to /sdcard
        }

        if (mountList != null) {
            for (int i = 0; i < mountList.length; i++) {
                File dir = mountList[i];
                if (dir != null && dir.exists() && dir.isDirectory() && dir.canWrite()) {
                    return dir.getAbsolutePath();
                }
            }
        }

        // Fallback to /sdcard
        return "/sdcard";
    }

    /**
     * Read mounted volumes and return writable directories.
     */
    private static File[] readMountedWritableDirs() throws IOException {
        Process process = null;
        BufferedReader reader = null;
        try {
            process = new ProcessBuilder().command("mount").start();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            List<File> list = new ArrayList<File>();
            String line;
            while ((line = reader.readLine()) != null) {
                // Each mount line is split on whitespace, and its second field is taken as the
                // mount point.
                String[] parts = line.split("\\s+");
                File dir = new File(parts[1]);
                if (dir.exists() && dir.isDirectory() && dir.canWrite()) {
                    list.add(dir);
                }
            }
            File[] result = null;
            // null, rather than an empty array, signals that no writable mount point was found.
            if (!list.isEmpty()) {
                result = new File[list.size()];
                list.toArray(result);
            }
            return result;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } finally {
                if (process != null) {
                    process.destroy();
                }
            }
        }
    }

    /** The root of the device's internal (app-private) storage; files below it are not listed as recent. */
    public static final String internalPath = Environment.getDataDirectory().getAbsolutePath();
}
