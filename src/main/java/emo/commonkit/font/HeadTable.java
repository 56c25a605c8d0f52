/*
 * Reads the units-per-em value from a font's head table when the object is constructed.
 */
package emo.commonkit.font;

import java.io.IOException;

public class HeadTable extends FontTable {
    private int unitsPerEm;

    public HeadTable(TrueTypeReader file, long offset, long length) throws IOException {
        super(file, offset, length);
        tagName = "head";
        // 9 × 2 = 18 bytes skips version, font revision, checksum adjustment, magic number and
        // flags, which leaves the reader on unitsPerEm.
        file.seek(offset + 9 * int16Size); //read glyphs units
        unitsPerEm = file.readUnsignedShort();
    }

    public int getUnitsPerEm() {
        return unitsPerEm;
    }
}
