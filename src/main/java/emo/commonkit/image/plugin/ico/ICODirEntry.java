/*
 * Reads one 16-byte directory entry: three unsigned bytes for width, height and the value kept in
 * bitCount, nine skipped bytes, then the image data offset as an int.
 */
package emo.commonkit.image.plugin.ico;

import emo.commonkit.image.plugin.common.PICDateInputStream;

import java.io.IOException;

public class ICODirEntry {

    /**
     * Stored as short so that byte values 0 to 255 stay non-negative.
     */
    private short width;
    private short height;
    private short bitCount;
    /**
     * Counted from the file start; ICODecoder skips this many bytes after resetting to byte 0.
     */
    private long imageOffset;

    /**
     * 读取图像目录中描述图像的信息
     *
     */
    public ICODirEntry(PICDateInputStream din) throws IOException {
        // 图像宽度
        width = (short)din.readUnsignedByte();
        // 图像高度
        height = (short)din.readUnsignedByte();
        // 位色信息
        bitCount = (short)din.readUnsignedByte();
        // 跳过无用字段
        din.skipBytes(9);
        // 图像数据偏移
        imageOffset = (long)din.readInt();
    }

    protected void dispose() {
        ;
    }

    protected int getColorCount() {
        return bitCount;
    }

    protected int getHeight() {
        return height;
    }

    protected long getImageOffset() {
        return imageOffset;
    }

    protected int getWidth() {
        return width;
    }
}
