package com.syrotro.pdf.tools;

import java.io.File;

/**
 * File helpers of the PDF viewer.
 */
public class FileTool {

    /**
     * Deletes the folder with everything in it; returns whether it is gone.
     */
    public static boolean deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete() || !dir.exists();
    }
}
