/*
 * Parses selected fields of a font's OS/2 table in the constructor: average width, weight and
 * width class, embedding type, PANOSE, Unicode ranges, and the typographic ascender and descender.
 * It also reads the code page ranges when the table is long enough. Only the ascender and
 * descender have getters.
 */
package emo.commonkit.font;

import java.io.IOException;

public class Os2Table extends FontTable {
    private short xAvgCharWidth;
    private short usWeightClass;
    private short usWidthClass;
    private short fsType;
    private byte[] panose;
    private int ulCodePageRange1;
    private int ulCodePageRange2;
    private int ulUnicodeRange1;
    private int ulUnicodeRange2;
    private int ulUnicodeRange3;
    private int ulUnicodeRange4;

    private short typoAscender;
    private short typoDescender;

    public Os2Table(TrueTypeReader file, long offset, long length) throws IOException {
        super(file, offset, length);
        tagName = "OS/2";

        // Reading starts 10 bytes into the table and buffers the rest of it, so buffer index i is
        // table byte i + 10.
        file.seek(offset + int16Size * 5);
        byte[] bs = new byte[(int) (length - int16Size * 5)];
        file.read(bs);
        // each value is preceded by a skipped 2-byte field
        int idx = 2;
        xAvgCharWidth = readInt16(bs[idx++], bs[idx++]);
        idx += 2;
        usWeightClass = readInt16(bs[idx++], bs[idx++]);
        idx += 2;
        usWidthClass = readInt16(bs[idx++], bs[idx++]);
        idx += 2;

        fsType = readInt16(bs[idx++], bs[idx++]);
        // Skips 6 more bytes, which puts the 10 PANOSE bytes at buffer indices 22 to 31 and the
        // four Unicode ranges at 32 to 47.
        idx += 6;
        panose = new byte[10];
        for (int i = 0; i < panose.length; i++) {
            panose[i] = bs[idx++];
        }

        ulUnicodeRange1 = readInt32(bs[idx++], bs[idx++], bs[idx++], bs[idx++]);
        ulUnicodeRange2 = readInt32(bs[idx++], bs[idx++], bs[idx++], bs[idx++]);
        ulUnicodeRange3 = readInt32(bs[idx++], bs[idx++], bs[idx++], bs[idx++]);
        ulUnicodeRange4 = readInt32(bs[idx++], bs[idx++], bs[idx++], bs[idx++]);

        // Skips 16 bytes, so the typo ascender and descender sit at indices 64 to 67 and idx ends
        // at 68.
        idx += 4 + 4 + 4 + 2 + 2;

        typoAscender = readInt16(bs[idx++], bs[idx++]);
        typoDescender = readInt16(bs[idx++], bs[idx++]);

        // The code page ranges need buffer indices 68 to 75, so they are read only when the buffer
        // holds at least 76 bytes, which is a table length of 86 or more. A 78-byte table returns
        // here with both ranges left at 0.
        if (idx >= length - int16Size * 5) {
            return;
        }

        if (idx > bs.length - 8) {
            return;
        }
        ulCodePageRange1 = readInt32(bs[idx++], bs[idx++], bs[idx++], bs[idx++]);
        ulCodePageRange2 = readInt32(bs[idx++], bs[idx++], bs[idx++], bs[idx++]);

    }

    public short getTypoAscender() {
        return typoAscender;
    }

    public short getTypoDescender() {
        return typoDescender;
    }
}
