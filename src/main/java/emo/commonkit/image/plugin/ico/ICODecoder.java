/*
 * Loads a whole icon file into memory, parses its directory, picks the widest image and decodes
 * it, then serves that image's size and pixels. initDecoder must run first: it marks the start of
 * the stream so that loadImage can reset and skip to the chosen entry's offset. IOExceptions are
 * printed rather than thrown, which leaves icoImage null. dispose closes the stream and releases
 * the directory and the image.
 */
package emo.commonkit.image.plugin.ico;

import emo.commonkit.image.plugin.common.PICDateInputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class ICODecoder {

    // ICO文件及数据输入流
    private PICDateInputStream din;
    private ICODir icoDir;
    private ICOImage icoImage;

    // 要读取图片的序号，默认情况下为0，表示读第一幅图像
    private int imageIndex;
    /**
     * Stays -1 until initDecoder reads the directory count.
     */
    private int imageNum = -1;

    /**
     * 读取图像内容
     *
     */
    private void loadImage() throws IOException {
        // Returns to the mark set at byte 0 in initDecoder, so the skip counts from the file
        // start, as the directory offsets do.
        din.reset();
        //跳过到读取位置
        din.skip(icoDir.getEntry(imageIndex).getImageOffset());
        //读取图片
        icoImage = new ICOImage(din);
    }

    protected void dispose() {
        if(din != null){
            try {
                din.close();
                din = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(icoDir != null){
            icoDir.dispose();
            icoDir = null;
        }
        if(icoImage != null){
            icoImage.dispose();
            icoImage = null;
        }
    }

    /**
     * With icoImage null, as after a failed decode, this throws NullPointerException, and
     * ICOReader's catch turns that into a null result.
     */
    protected int getHeight() {
        return icoImage.getHeight();
    }

    protected int[] getImageData() {
        if(icoImage != null){
            return icoImage.getColorData();
        } else {
            return null;
        }
    }

    protected int getWidth() {
        return icoImage.getWidth();
    }

    protected void initDecoder(String iconFileName) {
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(iconFileName),
                    2048);
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            int count = -1;
            while((count = bis.read(bytes)) != -1){
                bytesOut.write(bytes, 0, count);
            }
            // Holding the whole file in memory lets loadImage reset to its start after the
            // directory has been read.
            din = new PICDateInputStream(new ByteArrayInputStream(bytesOut.toByteArray()));
            //记录当前读取位置
            din.mark(1024);
            // 获取图像目录对象
            icoDir = new ICODir(din);
            imageNum = icoDir.getCount();
            if(imageNum > 1){
                // Selects the first entry of greatest width, because the strict comparison keeps
                // earlier ties; for example, widths 16, 32, 32 select index 1.
                for(int i=0; i<imageNum-1; i++){
                    // 读取资源图像时，若存在多幅，一般选取宽度最大的
                    if(icoDir.getEntry(i+1).getWidth() > icoDir.getEntry(imageIndex).getWidth()){
                        imageIndex = i + 1;
                    }
                }
            }
            // 读取图像部分
            loadImage();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(bis != null){
                try {
                    bis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
