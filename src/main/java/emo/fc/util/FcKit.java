package emo.fc.util;

import emo.fc.para.FileUtil2;

/**
 * Small helpers of the file converters: bit tests on packed record values and the temporary files
 * that a conversion writes beside the document.
 */
public final class FcKit {

    private FcKit() {
    }

    /** Whether bit index (0 the lowest, up to 31) of value is set. */
    public static boolean hasBit(int value, int index) {
        return index >= 0 && index < 32 && (value & (1 << index)) != 0;
    }

    /**
     * A new temporary file path ending with suffix in the converters' folder, which is created
     * when missing.
     */
    public static String prepareTempFile(String suffix) {
        return FileUtil2.createTempPathInFcDir(suffix);
    }
}
