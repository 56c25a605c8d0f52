package emo.fc.util;

import emo.fc.para.FileUtil2;

/**
 * The temporary files of document loading and saving, kept in the filters' temporary folders.
 */
public final class TempFiles {
    private TempFiles() {
    }

    /**
     * Returns a new, unused path in the temporary folder that ends with the given suffix.
     */
    public static String createTempPath(String suffix) {
        return FileUtil2.createTempPath(suffix);
    }

    /**
     * Returns the temporary folder, ending with a separator; it is created when missing.
     */
    public static String getTempDir() {
        return FileUtil2.getTempDir();
    }
}
