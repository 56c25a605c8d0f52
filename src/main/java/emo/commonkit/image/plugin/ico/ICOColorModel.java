/*
 * Reads colorCount four-byte palette entries and packs each into an opaque ARGB int, taking the
 * bytes as blue, green and red and ignoring the fourth.
 */
package emo.commonkit.image.plugin.ico;

import emo.commonkit.image.plugin.common.PICDateInputStream;

import java.io.IOException;

public class ICOColorModel {

    private int[] colorModel;

    /**
     * 创建调色板，对于位图较小的位色数目（1、4、8）读取相应的调色板
     *
     */
    public ICOColorModel(PICDateInputStream din, int colorCount) throws IOException {
        // With colorCount zero or less nothing is read and getColorModel returns null, which
        // ICOImage treats as a direct-colour image.
        if(colorCount > 0){
            colorModel = new int[colorCount];
            byte[] bytes = new byte[4];
            // For example, entry bytes 0x10, 0x20, 0x30, 0x00 give 0xFF302010.
            for(int i=0; i<colorCount; i++){
                // 读取调色板中的信息
                din.readFully(bytes);
                // 第四个字节保留
                colorModel[i] = 0xff << 24
                                | (((int)bytes[2] & 0xff) << 16)
                                | (((int)bytes[1] & 0xff) << 8)
                                | ((int)bytes[0] & 0xff);
            }
        }
    }

    protected void dispose() {
        colorModel = null;
    }

    // 获取调色板对象
    protected int[] getColorModel() {
        return colorModel;
    }
}
