/*
 * Exposes TGA files through PictureParser. getMetedata checks header fields directly from the file
 * without decoding pixels, while getImage runs a full TGADecoder pass and builds an e object from
 * the decoded pixels. Both methods are synchronized, and both turn any failure into null.
 */
package emo.commonkit.image.plugin.tga;

import com.android.a.a.e.e;

import emo.commonkit.image.IMetedata;
import emo.commonkit.image.PictureMetedata;
import emo.commonkit.image.PictureParser;
import emo.commonkit.image.plugin.common.PICDateInputStream;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * TGA读取器
 *
 */
public class TGAReader implements PictureParser {

	/**
	 * 重置变量
	 */
	private void resetVarible() {

	}
	
	@Override
	public void dispose() {

	}

	@Override
	public synchronized e getImage(String path, int maxwidth,int maxheight, int servetype, double[] percent) {
		TGADecoder tgaDecoder = null;
        try {
        	resetVarible();
            tgaDecoder = new TGADecoder();
        	tgaDecoder.initDecoder(path);
            tgaDecoder.processTGA();
            int iWidth = tgaDecoder.getWidth();
            int iHeight = tgaDecoder.getHeight();
            // The image dimensions come from the header that processTGA parsed.
            e bitmap = new e(iWidth,iHeight, 2);
            bitmap.b(0, 0, iWidth, iHeight, tgaDecoder.getImageData(), 0, iWidth);
            return bitmap;
        } catch(Exception ex) {
        	// Any exception, including a runtime one, returns null instead of propagating.
        	return null;
        } 
        // 释放资源
        finally {
        	// The finally block runs after either return and closes the decoder's stream.
        	tgaDecoder.dispose();
        }
	}

	@Override
	public synchronized IMetedata getMetedata(String path) {
    	PICDateInputStream in = null;
		try {
			in = new PICDateInputStream(new BufferedInputStream(new FileInputStream(path), 2048));
			// Skips the image ID length byte.
			in.skipBytes(1);
			int colorMapType = in.readUnsignedByte();
			// Only colour map types 0 and 1 are accepted.
			if (colorMapType > TGAHeader.UCOLORMAPPED) {
				return null;
			}
			int imageType = in.readUnsignedByte();
			if (imageType != TGAHeader.UCOLORMAPPED
					&& imageType != TGAHeader.UTRUECOLOR
					&& imageType != TGAHeader.UBLACKWHITE
					&& imageType != TGAHeader.COLORMAPPED
					&& imageType != TGAHeader.TRUECOLOR
					&& imageType != TGAHeader.BLACKWHITE
					&& imageType != TGAHeader.HUFFMANCOLORMAP
					&& imageType != TGAHeader.HUFFMANCOLORMAPING) {
				return null;
			}
			// Palette-based types are rejected when the file declares no colour map.
			if (colorMapType == 0
					&& (imageType == TGAHeader.UCOLORMAPPED
							|| imageType == TGAHeader.COLORMAPPED
							|| imageType == TGAHeader.HUFFMANCOLORMAP || imageType == TGAHeader.HUFFMANCOLORMAPING)) {
				return null;
			}
			// Skips the first-entry index and the entry count, two shorts in total.
			in.skipBytes(4);
			byte colorMapSize = in.readByte();
			// Skips the x and y origin shorts.
			in.skipBytes(4);
			int width = in.readUnsignedShort();
			int height = in.readUnsignedShort();
			int bits = in.readByte();
			if (bits > 32 || colorMapSize > 32) {
				return null;
			}
			// Width and height are unsigned, so this check only rejects zero.
			if (width <= 0 || height <= 0)
				return null;
			return new PictureMetedata(15,
					width, height, new String[] { 
					"tga" }, false, false);
		} catch (IOException ex) {
			return null;
		} finally {
			// The stream is closed on every path, including the early returns.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	@Override
	public IMetedata getMetedata(byte[] data) {
		// Byte-array input is not parsed; this method always returns null.
		return null;
	}

}
