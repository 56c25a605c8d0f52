/*
 * Implements PictureParser for icon files. getImage decodes through a fresh ICODecoder, hands its
 * pixels to a new e of the decoded size, disposes of the decoder in every case and returns null on
 * any failure. getMetedata reads only the file's directory. It accepts the file when the reserved
 * word is 0, the type is 1 or 2 and each entry's offset follows the previous image's end, and then
 * reports the size of the first widest entry. The byte-array overload always returns null.
 */
package emo.commonkit.image.plugin.ico;

import com.android.a.a.e.e;

import emo.commonkit.image.IMetedata;
import emo.commonkit.image.PictureMetedata;
import emo.commonkit.image.PictureParser;
import emo.commonkit.image.plugin.common.PICDateInputStream;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class ICOReader implements PictureParser{
    
    @Override
    public void dispose(){
    }
    
    private void resetVarible(){
    }

    @Override
    public synchronized e getImage(String filePath,int x,int y,int desWidth,double desHeight[]) {
        e image = null;
        ICODecoder decoder = null;
        try {
            resetVarible();
            decoder = new ICODecoder();
            decoder.initDecoder(filePath);
            int picWidth = decoder.getWidth();
            int picHeight = decoder.getHeight();
            int[] colorData = decoder.getImageData();
            // Rejects a failed decode; if getWidth or getHeight throws first, the catch below also
            // returns null.
            if(picWidth <= 0 || picHeight <= 0 || colorData == null){
                return null;
            }
            image = new e(picWidth, picHeight, 2);
            // The arguments 0 and picWidth match colorData's layout: it starts at index 0 and each
            // row is picWidth ints long.
            image.b(0, 0, picWidth, picHeight, decoder.getImageData(),0,picWidth);
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (decoder != null) {
                decoder.dispose();
            }
        }
        return image;
    }
    
    @Override
    public synchronized IMetedata getMetedata(String filePath) {
        PICDateInputStream din = null;
        try {
            din = new PICDateInputStream(new BufferedInputStream(new FileInputStream(filePath), 2048));;
            short reserved = din.readShort();
            // A non-zero reserved word means the file is not taken for an icon.
            if(reserved != 0){
                return null;
            }
            short type = din.readShort();
            // 1 标识为图标，2 标识为指针
            if(type == 1 || type == 2){
                short count = din.readShort();
                // The first image is expected right after the 6-byte header and the 16-byte
                // entries; two entries give offset 38.
                int imageOffset = 2 + 2 + 2 + count * 16;
                short width = 0;
                short height = 0;
                short tempWidth = 0;
                short tempHeight = 0;
                for(int i=0; i<count; i++){
                    tempWidth = (short)din.readUnsignedByte();
                    tempHeight = (short)din.readUnsignedByte();
                    // Strict comparison keeps the first of equally wide entries, the same choice
                    // ICODecoder makes.
                    if(tempWidth > width){
                        width = tempWidth;
                        height = tempHeight;
                    }
                    // Skips the six bytes between the sizes and the image size field.
                    din.skipBytes(6);
                    int imageSize = din.readInt();
                    int curImageOffset = din.readInt();
                    // Each offset must equal the previous offset plus that image's size, so any
                    // gap or reordering rejects the file.
                    if(curImageOffset != imageOffset){
                        return null;
                    }else{
                        imageOffset += imageSize;
                    }
                }
                // Both stay zero when no entry had a positive width, including an empty directory.
                if(width > 0 && height > 0){
                    return new PictureMetedata(16,width,height,new String[]{"ico"},false,false);
                }else{
                    return null;
                }
            }else{
                return null;
            }
        } catch (IOException e) {
            // Read errors give null rather than an exception.
            return null;
        }finally{
            if(din != null){
                try {
                    din.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

	@Override
	public IMetedata getMetedata(byte[] data) {
		return null;
	}
}
