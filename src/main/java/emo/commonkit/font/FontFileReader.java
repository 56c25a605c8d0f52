/*
 * Opens a TrueType font file or a TrueType collection and exposes one TrueTypeReader for each font
 * it holds. The constructor reads the first four bytes as a tag and treats "ttcf", in any case, as
 * a collection and anything else as a single font. It then builds the readers. close shuts this
 * file and then every reader.
 */
package emo.commonkit.font;

import java.io.IOException;
import java.io.RandomAccessFile;

public class FontFileReader extends RandomAccessFile {
    private int fileType;
    private TrueTypeReader[] tables;

    public FontFileReader(String filePath) throws IOException {
        this(filePath, "r");
    }

    public FontFileReader(String filePath, String mode) throws IOException {
        super(filePath, mode);
        byte[] buf = new byte[4];
        read(buf);
        String type = new String(buf);
        // 2: font collection, 1: single font
        fileType = type.equalsIgnoreCase("ttcf") ? 2 : 1;
        readFontTables(filePath);
    }

    /**
     * For a collection, the header after the tag holds a 4-byte version, then a font count, then
     * one 32-bit offset per font. Each reader is opened on the same path at its font's offset; for
     * example, a count of 2 followed by offsets 12 and 4000 yields two readers at 12 and 4000. A
     * single font gets one reader at offset 0.
     */
    private void readFontTables(String path) throws IOException {
        if (fileType == 2) {
            skipBytes(4);
            int numTbl = readInt();
            int[] tblOffset = new int[numTbl];
            for (int i = 0; i < tblOffset.length; i++) {
                tblOffset[i] = readInt();
            }
            tables = new TrueTypeReader[numTbl];
            for (int i = 0; i < tblOffset.length; i++) {
                tables[i] = new TrueTypeReader(path, tblOffset[i]);
            }
        } else if (fileType == 1) {
            tables = new TrueTypeReader[1];
            TrueTypeReader file1 = new TrueTypeReader(path, 0);
            tables[0] = file1;
        }
    }

    public TrueTypeReader[] getTables() {
        return tables;
    }

    @Override
    public void close() throws IOException {
        super.close();
        if (tables != null && tables.length > 0) {
            for (int i = 0; i < tables.length; i++) {
                tables[i].close();
            }
        }
    }
}
