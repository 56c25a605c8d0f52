package emo.fc.reader;

import emo.fc.para.FileUtil2;

/**
 * Shared helpers of the spreadsheet readers.
 */
public class EIBaseReader {

    /**
     * The default 56-colour workbook palette: the 56 entries of FileUtil2.codeTable from index 8,
     * as HtmlWorkbookImporter.readColorPalette starts its palette.
     */
    public static final com.android.a.a.g[] DEFAULT_PALETTE = defaultPalette();

    private static com.android.a.a.g[] defaultPalette() {
        com.android.a.a.g[] palette = new com.android.a.a.g[56];
        System.arraycopy(FileUtil2.codeTable, 8, palette, 0, 56);
        return palette;
    }

    /** Whether bit number bit (0 the lowest) of flags is set. */
    public static boolean isBitSet(int flags, int bit) {
        return (flags & (1 << bit)) != 0;
    }
}
