/*
 * Finds storage directories to browse. getAllMountedFolder runs the mount command, keeps the
 * writable directories from the second column, and then narrows them to the volume paths that
 * StorageManager reports. If mount yields nothing on API 23 or later, it uses readable volume
 * paths directly, and as a last resort the external storage directory. getDefaultPath prefers
 * external storage, then the first writable mounted folder, then a fixed list of common paths, and
 * finally "/sdcard". sortFiles puts directories before files.
 */
package com.syrotro.pdf;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class FileManagerUtility {
    public static String DEF_MOUNTED = "/mnt";
    /**
     * Tried in order by getDefaultPath once external storage and mount output both fail to yield a
     * writable directory.
     */
    private static String[] DEFAULT_PATHS = new String[]{"/mnt/sdcard", "/flash", "/mnt/flash", "/udisk", "/sdcard"};

    // Keeps only the files whose path is one of the storage volume paths
    private static File[] filtMount(Context context, File[] files) {
        // When reflection fails this is null, and the input comes back unfiltered and unsorted.
        String[] volumePaths = getVolumePaths(context);
        if (volumePaths != null) {
            ArrayList<File> list = new ArrayList<>();

            for (File file : files) {
                for (String volumePath : volumePaths) {
                    // An exact string match. The break stops one file from being added twice when
                    // a path repeats among the volume paths.
                    if (file.getPath().equals(volumePath)) {
                        list.add(file);
                        break;
                    }
                }
            }

            File[] filtered = new File[list.size()];
            list.toArray(filtered);
            // Sorts by File's natural order, which compares paths. The array may be empty if
            // nothing matched, and the caller then falls back to external storage.
            Arrays.sort(filtered);
            return filtered;
        }

        return files;
    }

    public static File[] getAllMountedFolder(Context context) throws IOException {
        File[] files = null;
        Process process = null;
        BufferedReader reader = null;

        try {
            process = (new ProcessBuilder()).command("mount").start();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            ArrayList<File> list = new ArrayList<>();

            while(true) {
                String line = reader.readLine();
                if (line == null) {
                    // files stays null when no line qualifies, which sends the caller into the
                    // volume-path and external-storage fallbacks.
                    if (!list.isEmpty()) {
                        files = new File[list.size()];
                        list.toArray(files);
                    }
                    break;
                }

                // For a line such as "/dev/block/sda1 /mnt/sdcard vfat rw", the split gives four
                // tokens, and parts[1] is "/mnt/sdcard".
                String[] parts = line.split("\\s+");
                File file = new File(parts[1]);
                if (file.exists() && file.isDirectory() && file.canWrite()) {
                    list.add(file);
                }
            }
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } finally {
                if (process != null) {
                    try {
                        // exitValue throws while the process is still running, and destroy then
                        // kills it. The nested finally runs this even if closing the reader
                        // throws.
                        process.exitValue();
                    } catch (Exception e) {
                        process.destroy();
                    }
                }
            }
        }

        if (files != null) {
            files = filtMount(context, files);
        } else if (Build.VERSION.SDK_INT >= 23) {
            String[] volumePaths = getVolumePaths(context);
            if (volumePaths != null) {
                ArrayList<File> list = new ArrayList<>();

                for (String volumePath : volumePaths) {
                    File file = new File(volumePath);
                    if (file.exists() && file.isDirectory() && file.canRead()) {
                        list.add(file);
                    }
                }

                if (!list.isEmpty()) {
                    files = new File[list.size()];
                    list.toArray(files);
                }
            }
        }

        // Also catches an empty array from filtMount. files can still be null if external storage
        // is null.
        if (files == null || files.length == 0) {
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            if (externalStorageDirectory != null) {
                files = new File[]{externalStorageDirectory};
            }
        }

        return files;
    }

    public static String getDefaultPath(Context context) {
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        // Returns at once whenever external storage is available, so the searches below run only
        // when it is null.
        if (externalStorageDirectory != null) {
            return externalStorageDirectory.getAbsolutePath();
        } else {
            File[] files = null;

            try {
                // An IOException is ignored and the search moves on to DEFAULT_PATHS.
                files = getAllMountedFolder(context);
            } catch (IOException ex) {
            }

            if (files != null) {
                for (int i = 0; i < files.length; ++i) {
                    File file = files[i];
                    // Writability is rechecked because getAllMountedFolder can return directories
                    // that are only readable, or the external storage directory.
                    if (file != null && file.exists() && file.isDirectory() && file.canWrite()) {
                        return file.getAbsolutePath();
                    }
                }
            }

            int length = DEFAULT_PATHS.length;

            for (int i = 0; i < length; ++i) {
                File file = new File(DEFAULT_PATHS[i]);
                if (file.exists() && file.isDirectory() && file.canWrite()) {
                    return DEFAULT_PATHS[i];
                }
            }

            // Returned without any existence or permission check.
            return "/sdcard";
        }
    }

    public static void sortFiles(File[] files) {
        if (files != null && files.length != 0) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File first, File second) {
                    // For a directory "b" and a file "a", this gives -1, so the directory comes
                    // first. Two directories, two files, or paths that are neither compare by
                    // path.
                    return first.isDirectory() && second.isFile() ? -1 : (first.isFile() && second.isDirectory() ? 1 : first.compareTo(second));
                }
            });
        }
    }

    // StorageManager.getVolumePaths is hidden, so it is called by reflection
    private static String[] getVolumePaths(Context context) {
        String[] volumePaths = null;

        try {
            // "storage" is the storage system service name. Any failure, including a missing
            // method or a null service, leaves null, which callers treat as unavailable.
            volumePaths = (String[]) StorageManager.class.getMethod("getVolumePaths").invoke(context.getSystemService("storage"));
        } catch (Exception e) {
        }

        return volumePaths;
    }
}
