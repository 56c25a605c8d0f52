/*
 * Decodes one icon image from a stream positioned at its bitmap header. It reads the header, then
 * a palette when bits per pixel is 8 or less, checks the size this implies against the bytes left,
 * and converts the pixels to ARGB ints with the top row first. Indexed images are looked up in the
 * ICOColorModel palette; 24- and 32-bit images are unpacked directly. The trailing mask is read
 * but not applied. Any IOException is printed, and the object keeps whatever colorData it had by
 * then.
 */
package emo.commonkit.image.plugin.ico;

import emo.commonkit.image.plugin.common.PICDateInputStream;

import java.io.IOException;

public class ICOImage {

    // 辅助信息
    private BitmapInfoHeader imageHeader;
    // 图像的颜色数据
    private int[] colorData;

    /**
     * 创建图像对象
     *
     */
    protected ICOImage(PICDateInputStream din) {
        int bitCount;
        int[] colorModel;
        try {
            imageHeader = new BitmapInfoHeader(din);
            bitCount = imageHeader.getBitCount();
            int colorNum = 0;
            if(bitCount <= 8){
                // The palette has 2^bitCount entries, so 4 bits give 16; above 8 bits no palette
                // is read and colorModel stays null.
                colorNum = (int)Math.pow(2, bitCount);
            }
            colorModel = new ICOColorModel(din, colorNum).getColorModel();
            int width = this.getWidth();
            int height = this.getHeight();
            // Rejects zero or negative header sizes before any row arithmetic or allocation.
            if(width <= 0 || height <= 0){
                throw new IOException("Invalid ICO image size: " + width + "x" + height);
            }
            // 如果没占4个字节整数倍，则进行填充
            long rowLen = ((long)width * bitCount + 31) / 32 * 32 / bitCount;
            // bytes of one colour row, padded to a multiple of 4
            long rowBytes = ((long)width * bitCount + 31) / 32 * 4;
            long pixelCount = rowLen * height;
            // Keeps the padded pixel count within int range for the casts and array sizes below.
            if(pixelCount > Integer.MAX_VALUE){
                throw new IOException("Invalid ICO image size: " + width + "x" + height);
            }
            // 颜色数据与掩码数据所需的字节数不能超过剩余的数据
            long dataLen = pixelCount / 8;
            // The mask takes one bit per padded pixel; indexed colour adds bitCount bits per pixel
            // and direct colour adds the padded rows. For 16x16 at 4 bits, 256/8 + 256/2 = 160
            // bytes.
            if(colorModel != null){
                dataLen += pixelCount / (8 / bitCount);
            }else if(bitCount == 24 || bitCount == 32){
                dataLen += rowBytes * height;
            }
            if(dataLen > din.available()){
                throw new IOException("ICO image data is truncated");
            }
            // Rows in pixels are scanLen apart, while rows in colorData are width long, so the
            // padding pixels are dropped in the copy.
            int scanLen = (int)rowLen;
            int pixelNum = (int)pixelCount;
            colorData = new int[width * height];
            if(colorModel != null){
                byte[] bytes = new byte[pixelNum/(8/bitCount)];
                byte[] pixels = new byte[pixelNum];
                din.readFully(bytes);
                if(bitCount == 8){
                    // At 8 bits each byte is already one index, so the raw bytes replace the
                    // unpacked buffer.
                    pixels = bytes;
                }else if(bitCount == 4){
                    // Each byte gives two indices with the high nibble first, so pixel ii is left
                    // of pixel ii+1.
                    for(int i=0,ii=0,iii=bytes.length; i<iii; i++, ii+=2){
                        // 高4位
                        pixels[ii] = (byte)(((int)bytes[i]&0xf0) >>> 4);
                        // 低4位
                        pixels[ii+1] = (byte)((int)bytes[i]&0x0f);
                    }
                }else if(bitCount == 2){
                    // Each byte gives four indices, with the leftmost pixel in the highest two
                    // bits.
                    for(int i=0,ii=0,iii=bytes.length; i<iii; i++, ii+=4){
                        // 高2位
                        pixels[ii] = (byte)(((int)bytes[i]&0xc0) >>> 6);
                        pixels[ii+1] = (byte)(((int)bytes[i]&0x30) >>> 4);
                        pixels[ii+2] = (byte)(((int)bytes[i]&0x0c) >>> 2);
                        pixels[ii+3] = (byte)((int)bytes[i]&0x03);
                    }
                }else if(bitCount == 1){
                    // Each byte gives eight indices, with the leftmost pixel in bit 7.
                    for(int i=0,ii=0,iii=bytes.length; i<iii; i++, ii+=8){
                        // 从最高位到最低位
                        pixels[ii] = (byte)(((int)bytes[i]&0x80) >>> 7);
                        pixels[ii+1] = (byte)(((int)bytes[i]&0x40) >>> 6);
                        pixels[ii+2] = (byte)(((int)bytes[i]&0x20) >>> 5);
                        pixels[ii+3] = (byte)(((int)bytes[i]&0x10) >>> 4);
                        pixels[ii+4] = (byte)(((int)bytes[i]&0x08) >>> 3);
                        pixels[ii+5] = (byte)(((int)bytes[i]&0x04) >>> 2);
                        pixels[ii+6] = (byte)(((int)bytes[i]&0x02) >>> 1);
                        pixels[ii+7] = (byte)((int)bytes[i]&0x01);
                    }
                }
                //读取数据按行从底到顶，每行按列从左到右
                for(int i=0,ii=height; i<ii; i++){
                    // With height 16, stored row 0 lands in row 15. An index never exceeds the
                    // palette, since it has bitCount bits and the palette has 2^bitCount entries.
                    for(int j=0; j<width; j++){
                        colorData[(ii-i-1)*width+j] = colorModel[(int)pixels[i*scanLen+j]&0xff];
                    }
                }
            }else{
                if(bitCount == 24){
                    // Rows are stride bytes apart and pixels 3 bytes apart, so the row-end padding
                    // is skipped; for width 10 the stride is 32 bytes for 30 bytes of pixels.
                    // Alpha is set to opaque.
                    int stride = (int)rowBytes;
                    byte[] bytes = new byte[stride * height];
                    din.readFully(bytes);
                    // 读取数据按行从底到顶，每行按列从左到右，BGR排列
                    for(int i=0,ii=height; i<ii; i++){
                        for(int j=0; j<width; j++){
                            int k = i * stride + j * 3;
                            colorData[(ii-i-1)*width+j] = 0xFF000000 | (((int)bytes[k+2]&0xff)<<16)
                                | (((int)bytes[k+1]&0xff)<<8) | ((int)bytes[k]&0xff);
                        }
                    }
                }else if(bitCount == 32){
                    // At 32 bits rows need no padding, because rowLen equals width, so k ignores
                    // rowBytes; the fourth byte of each pixel becomes alpha.
                    byte[] bytes = new byte[(int)(bitCount * (long)pixelNum / 8)];
                    din.readFully(bytes);
                    // 读取数据按行从底到顶，每行按列从左到右，BGRa排列
                    for(int i=0,ii=height; i<ii; i++){
                        for(int j=0; j<width; j++){
                            int k = (i * width + j) * 4;
                            colorData[(ii-i-1)*width+j] = (((int)bytes[k+3]&0xff)<<24)
                                | (((int)bytes[k+2]&0xff)<<16)
                                | (((int)bytes[k+1]&0xff)<<8)
                                | ((int)bytes[k]&0xff);
                        }
                    }
                }
            }
            // 读取掩码数据（每8个像素一字节）
            int bytesNum = pixelNum / 8;
            // The mask bytes are read so that the stream moves past this image, then they are
            // discarded; alpha comes only from the colour data.
            byte[] bytes = new byte[bytesNum];
            din.readFully(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void dispose() {
        colorData = null;
        if(imageHeader != null){
            imageHeader.dispose();
            imageHeader = null;
        }
    }

    // 获取像素数据
    protected int[] getColorData() {
        return colorData;
    }

    protected int getHeight() {
        // The stored height is halved, so a 32x32 icon that stores 64 reports 32.
        return (int)imageHeader.getHeight() / 2;
    }

    protected int getWidth() {
        return (int)imageHeader.getWidth();
    }
}
