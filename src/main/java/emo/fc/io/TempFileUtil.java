package emo.fc.io;

import emo.fc.para.FileUtil2;
import emo.i.build.DataStream;

/**
 * The temporary files of the file filters, kept in the filters' temporary folder.
 */
public class TempFileUtil {
    private TempFileUtil() {
    }

    /**
     * Returns the temporary folder, ending with a separator.
     */
    public static String getTempDir() {
        return FileUtil2.getTempDir();
    }

    /**
     * Returns a new path in the temporary folder that ends with the given suffix.
     */
    public static String createTempPathInFcDir(String suffix) {
        return FileUtil2.createTempPathInFcDir(suffix);
    }

    /**
     * Opens a stream on the file at path with the given mode; fileBacked keeps it on disk.
     */
    public static DataStream openStorage(String path, String mode, boolean fileBacked) {
        return FileUtil2.openStorage(path, mode, fileBacked);
    }
}
