/*
 * Decodes the pixel data of a device-independent bitmap held in a metafile stream into an int
 * array of ARGB pixels, one entry per pixel. Construction records the stream position of the
 * bitmap header as filePos. Then readWmfBitMapInfo or readEmfBitMapInfo must run to fill the
 * header fields before readBitMapBits is called. readBitMapBits picks a reader by bit count; each
 * reader seeks to filePos plus offBits for the pixels, and the palette readers seek to filePos
 * plus 40 for the colour table. Rows stored bottom-up are put into top-down order with dibReverse,
 * flip, or reversed writes.
 */
package emo.commonkit.image.plugin.wmf;

import java.io.IOException;

public class BitMap {

    /**
     * Holds the 1-bit image expanded to one byte per bit, filled only by readBitMap1.
     */
    private byte[] bmpVal;
    private int bmpWidth;
    
    private int bmpHeight;
    private int bmpCompress;
    private int bmpClrUsed;
    private int bmpBitCount;
    /**
     * Byte count of the pixel data.
     */
    private int bmpSize;
    private MetaFileInputStream fileStream;
    /**
     * Stream offset of the bitmap header; every seek in this class is relative to it.
     */
    private int filePos;
    /**
     * Offset of the pixel data, measured from filePos.
     */
    private int offBits;
    public BitMap(MetaFileInputStream fileStream) {
        this.fileStream = fileStream;
		filePos = fileStream.getFilePointer();
    }
    /**
     * For EMF records, offBits and bmpSize come from the record; bmpSize is kept when the header's
     * image size is 0.
     */
    public BitMap(MetaFileInputStream fileStream ,int offBits, int bmpSize) {
        this.fileStream = fileStream;
        this.offBits = offBits;
        this.bmpSize = bmpSize;
		filePos = fileStream.getFilePointer();
    }

    /**
     * 剔除多余填充位: 针对非四字节对齐的位图数据 将数据对位图书的数据有效位导出来
     *
     * @param array 最原始的位图逐比特数据, 此数据是由错乱数据
     * @param add   一行像素占有的字节
     * @param w     位图像素宽度
     * @param h     位图像素高度
     * @return 符合指定位图大小的位数据数据
     */
    private byte[] dibFilter(byte[] array, int add, int w, int h) {
        // Works in place on the same array: entries are only copied toward the front, so no entry
        // is overwritten before it is read. The returned array keeps its full length, and only the
        // first w*h entries are meaningful. For example, with add 8, w 5 and h 2, entries 8..12
        // move to 5..9.
        byte[] temp = array;
        int count = 0;
        for (int i = 0; i < h; i++) {
            int j = add * i + w;
            for (int k = add * i; k < j; k++) {
                temp[count] = array[k];
                count++;
            }
        }
        return temp;
    }

    /**
     * 按照行将数组逆序
     *
     * @param bitMap 被逆序的原始数据
     * @param w      宽度
     * @param h      高度
     * @return 被逆序后的结果数组
     */
    private int[] dibReverse(int[] bitMap, int w, int h) {
        // Swaps row i from the front with row i from the back, so the row order is reversed; for
        // an odd h the middle row stays put. The swap is correct only when len equals w*h.
        int len = bitMap.length;
        int second = 0;
        for (int i = 0; i < h / 2; ) {
            int one = len - w * i;
            int two = len - w * (++i);
            for (int j = two; j < one; j++) {
                int temp = bitMap[j];
                bitMap[j] = bitMap[second];
                bitMap[second++] = temp;
            }
        }
        return bitMap;
    }

    /**
     * u swaps rows top to bottom, and v mirrors each row left to right; both use the current
     * bmpWidth and bmpHeight.
     */
    private int[] flip(int bitMap[], boolean u, boolean v) {
        if (u) {
            for (int i = 0; i < bmpHeight / 2; i++) {
                int a = bmpWidth * i;
                int b = bmpWidth * (bmpHeight - i - 1);
                for (int j = 0; j < bmpWidth; j++) {
                    int temp = bitMap[a + j];
                    bitMap[a + j] = bitMap[b + j];
                    bitMap[b + j] = temp;
                }
            }
        }
        if (v) {
            for (int i = 0; i < bmpHeight; i++) {
                int a = bmpWidth * i;
                int b = bmpWidth * (i + 1);
                for (int j = 0; j < bmpWidth / 2; j++) {
                    int temp = bitMap[a + j];
                    bitMap[a + j] = bitMap[b - j - 1];
                    bitMap[b - j - 1] = temp;
                }
            }
        }
        return bitMap;
    }

    /**
     * Returns the palette size in bytes at 4 bytes per entry. For 1, 4 or 8 bits with no colour
     * count, 2^bits entries are used: 8 bits gives 256*4 = 1024. Other depths get 0. The
     * reassignments change only the local parameters.
     */
    private int getColorTableLen(int bmpBitCount, int bmpClrUsed) {
        int clrLen = 0;
        if (bmpBitCount == 1 && bmpClrUsed > 2) {
            bmpClrUsed = 2;
        }
        if (bmpBitCount == 1 || bmpBitCount == 4 || bmpBitCount == 8) {
            if (bmpClrUsed >= 1) {
                clrLen = bmpClrUsed * 4;
            } else {
                bmpClrUsed = 1 << bmpBitCount;
                clrLen = bmpClrUsed * 4;
            }
        }
        return clrLen;
    }

    /**
     * Returns how far a mask's field must shift left to fill 8 bits. The mask 0x7C00 holds 5
     * contiguous ones, which gives 8-5 = 3.
     */
    private static int maskToLShift(int mask) {
        if (mask == 0)
            return 0;
        int value = mask;
        while ((value & 1) == 0) {
            value >>>= 1;
        }
        int left = 0;
        while ((value & 1) == 1) {
            value >>>= 1;
            left++;
        }
        return 8 - left;
    }

    /**
     * The IOException thrown here reaches readBitMapBits, which turns it into a null result.
     */
    private static int checkedLength(long length) throws IOException {
        if (length < 0 || length > Integer.MAX_VALUE) {
            throw new IOException("Invalid bitmap data length: " + length);
        }
        return (int) length;
    }

    private void checkPixelData(int pixelCount, int dataLength) throws IOException {
        // A zero height would divide by zero in the row stride computations, and too short data
        // would be read past its end.
        if (bmpHeight == 0 || pixelCount > dataLength) {
            throw new IOException("Invalid bitmap dimensions");
        }
    }
    /**
     * Counts the trailing zero bits; 0x7C00 gives 10, and 0x07E0 gives 5.
     */
    private static int maskToRShift(int mask) {
        if (mask == 0)
            return 0;
        int value = mask;
        int right = 0;
        while ((value & 1) == 0) {
            value >>>= 1;
            right++;
        }
        return right;
    }

    private int[] readBitMap1() throws IOException {
        byte[] bitMap;
        int color1, color2;
        fileStream.seek(filePos + 40);
        // The first two palette entries are read in BGRA order, with alpha forced to opaque.
        color1 = 0xff000000 | fileStream.readInt();
        color2 = 0xff000000 | fileStream.readInt();
        // Each data byte expands to eight entries, one per bit.
        int groupLen = checkedLength(bmpSize * 8L);
        fileStream.seek(filePos + offBits);
        int len = groupLen;
        checkPixelData(checkedLength((long) bmpWidth * bmpHeight), len);
        bitMap = new byte[len];
        int k = 0;
        int add = 0;
        byte word;
        for (int i = 0; i < bmpSize; i++) {
            word = fileStream.readByte();

            // The most significant bit comes first, so it is the leftmost pixel.
            bitMap[add + 0] = (byte) ((word & 0x80) >> 7);
            bitMap[add + 1] = (byte) ((word & 0x40) >> 6);
            bitMap[add + 2] = (byte) ((word & 0x20) >> 5);
            bitMap[add + 3] = (byte) ((word & 0x10) >> 4);
            bitMap[add + 4] = (byte) ((word & 0x08) >> 3);
            bitMap[add + 5] = (byte) ((word & 0x04) >> 2);
            bitMap[add + 6] = (byte) ((word & 0x02) >> 1);
            bitMap[add + 7] = (byte) ((word & 0x01) >> 0);
            add += 8;
        }
        if ((groupLen >= 1024) && (groupLen <= 1088)) {
            int offset = groupLen - 1024;
            byte word1 = bitMap[512];
            for (int j = 0; j < offset; j++) {
                bitMap[j] = word1;
            }
        }
        // Row stride in bits. A 10-pixel-wide row padded to 4 bytes gives 32, which is more than
        // 10, so dibFilter drops the padding.
        int add1 = bmpSize * 8 / bmpHeight;
        if (bmpWidth < add1) {
            //去除多余的位
            bitMap = dibFilter(bitMap, add1, bmpWidth, bmpHeight);
        }
        this.bmpVal = bitMap;
        int[] temp = getBitMap1(bitMap, color1, color2);
        return temp;
    }
    private int[] readBitMap16() throws IOException {
        // The three masks are read from wherever the header read left the stream, which is just
        // past the 40-byte header.
        int redMask = this.fileStream.readInt();
        int greenMask = this.fileStream.readInt();
        int blueMask = this.fileStream.readInt();
        this.fileStream.seek(filePos + offBits);
        int add = 0;
        int width = checkedLength(this.bmpWidth * 2L);
        // Rows are padded to 4 bytes: a width of 3 pixels takes 6 bytes, so add is 2 and the
        // stride is 8.
        int m = width % 4;
        if (m != 0) {
            add = 4 - m;
        }
        int[] temp = new int[checkedLength((long) this.bmpHeight * this.bmpWidth)];
        int rows = this.bmpHeight;
        int cols = this.bmpWidth;
        m = checkedLength(((long) width + add) * rows);
        byte[] bitmap = new byte[m];
        fileStream.readArray(bitmap, 0, m);
        if (this.bmpCompress == 3) {
            int redShift = maskToRShift(redMask);
            int greenShift = maskToRShift(greenMask);
            int blueShift = maskToRShift(blueMask);
            int redValue = maskToLShift(redMask);
            int greenValue = maskToLShift(greenMask);
            int blueValue = maskToLShift(blueMask);
            int index = 0;
            for (int m1 = 0; m1 < rows; m1 += 1) {
                for (int n1 = 0; n1 < cols; n1 += 1) {
                    // Each pixel is 16-bit little-endian. With the red mask 0xF800 the right shift
                    // is 11 and the left shift is 3, so a value of 0xFFFF gives red 31<<3 = 248.
                    int value = (bitmap[index] & 255);
                    value |= ((bitmap[index + 1] & 255) << 8);
                    int red = ((redMask & value) >> redShift << redValue) & 0xff;
                    int green = ((greenMask & value) >> greenShift << greenValue) & 0xff;
                    int blue = ((blueMask & value) >> blueShift << blueValue) & 0xff;
                    int argb = (0xFF << 24) | (red << 16) | (green << 8) | blue;
                    temp[m1 * cols + n1] = argb;
                    index += 2;
                }
                index += add;
            }
        } else if (this.bmpCompress == 0) {
            int index = 0;
            for (int m2 = 0; m2 < rows; m2 += 1) {
                for (int n2 = 0; n2 < cols; n2 += 1) {
                    int value = (bitmap[index] & 255);
                    value |= ((bitmap[index + 1] & 255) << 8);
                    int red = ((0x7c00 & value) >> 10 << 3) & 0xff;
                    int green = ((0x03e0 & value) >> 5 << 3) & 0xff;
                    int blue = ((0x001F & value) >> 0 << 3) & 0xff;
                    int argb = (0xFF << 24) | (red << 16) | (green << 8) | blue;
                    temp[m2 * cols + n2] = argb;
                    index += 2;
                }
                index += add;
            }
        }
        if (rows > 0 && temp.length == cols * rows) {
            temp = dibReverse(temp, cols, rows);
        }
        return temp;
    }
    private int[] readBitMap24() throws IOException {
        int len;
        boolean u = false;
        boolean v = false;
        // A negative height or width marks top-down or mirrored data. The fields are replaced by
        // their absolute values, so later getters return positive sizes.
        if (this.bmpHeight < 0) {
            u = true;
            this.bmpHeight = Math.abs(this.bmpHeight);
        }
        if (this.bmpWidth < 0) {
            v = true;
            this.bmpWidth = Math.abs(this.bmpWidth);
        }
        fileStream.seek(filePos + offBits);
        int add = 0;
        int width = checkedLength(this.bmpWidth * 3L);
        // Width 5 takes 15 bytes, so one padding byte makes a 16-byte row.
        int m = width % 4;
        if (m != 0) {
            add = 4 - m;
        }
        int[] temp = new int[checkedLength((long) this.bmpHeight * this.bmpWidth)];
        int rows = this.bmpHeight;
        int cols = this.bmpWidth;
        len = checkedLength(((long) width + add) * rows);
        byte[] bitmap = new byte[len];
        fileStream.readArray(bitmap, 0, len);
        int index = 0;
        for (int m1 = 0; m1 < rows; m1 += 1) {
            // Rows are written from the bottom up, which turns bottom-up storage into top-down.
            // For negative heights, flip with u set undoes this reversal.
            int a = cols * (rows - m1 - 1);
            for (int n1 = 0; n1 < cols; n1 += 1) {
                // Pixel bytes are stored in blue, green, red order.
                int red = (bitmap[index + 2] & 255);
                int green = ((bitmap[index + 1] & 255) << 8);
                int blue = ((bitmap[index + 0] & 255) << 0);
                int argb = (0xFF << 24) | (red << 16) | green | blue;
                temp[a + n1] = argb;
                index += 3;
            }
            index += add;
        }
        temp = flip(temp, u, v);
        return temp;
    }
    private int[] readBitMap32() throws IOException {
        fileStream.seek(filePos + offBits);

        byte[] bitMap = new byte[checkedLength(bmpSize)];
        fileStream.readArray(bitMap, 0, bmpSize);
        int len = bmpSize / 4;
        int[] temp = new int[len];
        int j=0;
        // Bytes come in BGRA order. Alpha is taken from the fourth byte; sign extension of that
        // byte is shifted out, so it lands in the top byte unchanged.
        for (int i = 0; i + 3 < bmpSize; i += 4) {
            int red = (bitMap[i + 2]) & 0xff;
            int green = (bitMap[i + 1]) & 0xff;
            int blue = (bitMap[i + 0]) & 0xff;
            temp[j++] = (bitMap[i + 3] << 24) | (red << 16) | (green << 8) | blue;
        }
        // Rows are reversed only when the pixel count matches width*height; otherwise the pixels
        // stay in stream order.
        if (bmpHeight > 0 && len == bmpWidth * bmpHeight) {
            temp = dibReverse(temp, bmpWidth, bmpHeight);
        }
        return temp;
    }

    private int[] readBitMap4() throws IOException {
        // Compression 2 (4-bit run-length in the BMP format) is not decoded, so the result is
        // null.
        if (bmpCompress == 2) {
            return null;
        }
        int alphaLen = 64;
        byte[] alpha;
        alpha = new byte[alphaLen];
        // The buffer always holds 16 entries. When fewer are declared, only those are read, and
        // the remaining entries stay 0.
        if(bmpClrUsed > 0 && bmpClrUsed < 16) {
            alphaLen = 4 * bmpClrUsed;
        }
        fileStream.seek(filePos + 40);
        fileStream.readArray(alpha, 0, alphaLen);
        fileStream.seek(filePos + offBits);
        int len = checkedLength(bmpSize * 2L);
        checkPixelData(checkedLength((long) bmpWidth * bmpHeight), len);
        byte[] bitMap = new byte[len];
        byte word;
        // Each byte holds two palette indices, the high nibble first.
        for (int m = 0; m < len; m += 2) {
            word = fileStream.readByte();
            bitMap[m] = (byte) ((word & 0xf0) >>> 4);
            bitMap[m + 1] = (byte) (word & 0x0f);
        }
        // Row stride in nibbles, for example 8 for a 5-pixel row padded to 4 bytes.
        int add = len / bmpHeight;
        if (bmpWidth < add) {
            bitMap = dibFilter(bitMap, add, bmpWidth, bmpHeight);
        }
        int[] temp = new int[bmpWidth * bmpHeight];
        for (int m2 = 0; m2 < temp.length; m2++) {
            int index = (bitMap[m2] & 255) * 4;
            int a = 255 << 24;
            int red = (alpha[index + 2] & 255) << 16;
            int green = (alpha[index + 1] & 255) << 8;
            int blue = (alpha[index] & 255) << 0;
            temp[m2] = a | red | green | blue;
        }
        if (bmpHeight > 0) {
            temp = dibReverse(temp, bmpWidth, bmpHeight);
        }
        return temp;
    }
    private int[] readBitMap8() throws IOException {
        // Compression 1 (8-bit run-length) is not decoded, so the result is null.
        if (bmpCompress == 1) {
            return null;
        }
        byte[] alpha;
        int alphaLen = 1024;
        alpha = new byte[alphaLen];
        if(bmpClrUsed > 0 && bmpClrUsed < 256) {
            alphaLen = 4 * bmpClrUsed;
        }
        fileStream.seek(filePos + 40);
        fileStream.readArray(alpha, 0, alphaLen);
        fileStream.seek(filePos + offBits);
        checkPixelData(checkedLength((long) bmpWidth * bmpHeight), checkedLength(bmpSize));
        byte[] bitMap = new byte[bmpSize];
        fileStream.readArray(bitMap, 0, bmpSize);
        // Bytes per row including padding; a width of 6 gives a stride of 8, which dibFilter trims
        // back to 6.
        int add = bmpSize / bmpHeight;
        if (bmpWidth < add) {
            bitMap = dibFilter(bitMap, add, bmpWidth, bmpHeight);
        }
        int[] temp = new int[bmpWidth * bmpHeight];
        for (int j = 0; j < temp.length; j++) {
            int index = (bitMap[j] & 255) * 4;
            int a = 255 << 24;
            int red = (alpha[index + 2] & 255) << 16;
            int green = (alpha[index + 1] & 255) << 8;
            int blue = (alpha[index + 0] & 255) << 0;
            temp[j] = a | red | green | blue;
        }
        if (bmpHeight > 0) {
            temp = dibReverse(temp, bmpWidth, bmpHeight);
        }
        return temp;

    }
    private void readBitMapInfoHeader() throws IOException {
        // Reads the BITMAPINFOHEADER. len is the header size, so the final seek lands just past
        // the header, even for headers longer than 40 bytes.
        int len = fileStream.readInt();
        bmpWidth = fileStream.readInt();
        bmpHeight = fileStream.readInt();
        fileStream.skip(2);
        bmpBitCount = fileStream.readUShort();
        bmpCompress = fileStream.readInt();
        int storeV = fileStream.readInt();
        // An image size of 0 keeps the bmpSize given to the constructor.
        bmpSize = (storeV == 0 ? bmpSize : storeV);
        fileStream.readInt();
        fileStream.readInt();
        bmpClrUsed = fileStream.readInt();
        fileStream.skip(4);
        if (bmpBitCount == 1) {
            fileStream.seek(filePos + 40);
            // For 1-bit images, the first palette entry, made opaque, is kept as clrReplace.
            clrReplace = 0xff000000 | fileStream.readInt();
        }
        fileStream.seek(filePos + len);
    }

    /*处理位深度为1的图片*/
    public int[] getBitMap1(byte[] temp, int color1, int color2) {
        // temp must hold at least width*height entries; values other than 0 and 1 leave the pixel
        // 0.
        int a = bmpWidth * bmpHeight;
        int[] bitpMap = new int[a];
        for (int m = 0; m < bitpMap.length; m++) {
            if (temp[m] == 0) {
                bitpMap[m] = color1;
            } else if (temp[m] == 1) {
                bitpMap[m] = color2;
            }
        }
        if(bmpHeight > 0) {
            bitpMap = dibReverse(bitpMap, bmpWidth, bmpHeight);
        }
        return bitpMap;
    }

    public int getBmpBitCount() {
        return bmpBitCount;
    }
    public int getBmpHeight() {
        return this.bmpHeight;
    }
    public byte[] getBmpVal() {
        return this.bmpVal;
    }
    public int getBmpWidth() {
        return this.bmpWidth;
    }
    /**
     * First palette colour of a 1-bit image, set only by readBitMapInfoHeader.
     */
    private int clrReplace;
    public int getClrReplace() {
        return clrReplace;
    }
    /**
     * Depths other than 1, 4, 8, 16, 24 and 32, the unsupported compressions and any IOException
     * all give null.
     */
    public int[] readBitMapBits() {
        int[] bitMapBuf = null;
        try {
            switch (bmpBitCount) {
            case 1:
                bitMapBuf = readBitMap1();
                break;
            case 4:
                bitMapBuf = readBitMap4();
                break;
            case 8:
                bitMapBuf = readBitMap8();
                break;
            case 16:
                bitMapBuf = readBitMap16();
                break;
            case 24:
                bitMapBuf = readBitMap24();
                break;
            case 32:
                bitMapBuf = readBitMap32();
                break;
            default:
                break;
            }
            if (bitMapBuf == null || bitMapBuf.length == 0) {
                return bitMapBuf;
            }

            if ((bitMapBuf[0] & 0xFFFFFF) == 0xFFFFFF) {
            }
            return bitMapBuf;
        } catch (IOException e) {
            bitMapBuf = null;
        }
        return bitMapBuf;
    }

    public void readEmfBitMapInfo() throws IOException {
        // An offBits of 0 means the record has no bitmap. The header is not read, so the bit count
        // stays 0 and readBitMapBits returns null.
        if (this.offBits == 0) {
            return;
        }
        readBitMapInfoHeader();
    }

    public void readWmfBitMapInfo(int recordSize) throws IOException {

        // The header size is read into offBits. Adding the palette length then gives the pixel
        // offset from filePos; for an 8-bit image with no colour count this is 40 + 1024 = 1064.
        offBits = fileStream.readInt();
        bmpWidth = fileStream.readInt();
        bmpHeight = fileStream.readInt();
        fileStream.skip(2);
        bmpBitCount = fileStream.readUShort();
        bmpCompress = fileStream.readInt();
        // Skips the image size and the two resolution fields.
        fileStream.skip(12);
        bmpClrUsed = fileStream.readInt();
        fileStream.seek(filePos + 40);
        int clrUsedLen = getColorTableLen(this.bmpBitCount, this.bmpClrUsed);

        // The pixel byte count is whatever remains of the record: a recordSize of 2064 with a
        // 1024-byte palette gives 1000.
        int mm = recordSize - clrUsedLen - 40;
        bmpSize = mm;
        offBits += clrUsedLen;
    }
    public void setBmpHeight(int value) {
        this.bmpHeight = value;
    }
    public void setBmpWidth(int value) {
        this.bmpWidth = value;
    }
}
