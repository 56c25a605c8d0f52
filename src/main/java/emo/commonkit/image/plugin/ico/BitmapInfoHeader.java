/*
 * Reads an icon image's bitmap info header from the stream's current position and keeps only
 * width, height and bits per pixel; it consumes 40 bytes in all: skip 4, int, int, skip 2, short,
 * skip 24.
 */
package emo.commonkit.image.plugin.ico;

import emo.commonkit.image.plugin.common.PICDateInputStream;

import java.io.IOException;

public class BitmapInfoHeader {

    private long width;
    /**
     * Raw stored value; ICOImage.getHeight halves it.
     */
    private long height;
    private int bitCount;

    /**
     * 创建辅助信息
     *
     */
    public BitmapInfoHeader(PICDateInputStream din) throws IOException {
        // 跳过4个字节
        din.skipBytes(4);
        // 读取图像宽度
        width = (long)din.readInt();
        // 读取图像高度
        height = (long)din.readInt();
        // 跳过2个字节
        din.skipBytes(2);
        // 读取位色数目
        bitCount = din.readShort();
        // 跳过24个字节
        din.skipBytes(24);
    }

    protected void dispose() {
        ;
    }

    // 获取位色数目
    protected int getBitCount() {
        return bitCount;
    }

    // 获取图像高度
    protected long getHeight() {
        return height;
    }

    // 获取图像宽度
    protected long getWidth() {
        return width;
    }
}
