/*
 * Decodes a TGA file into an int array with one entry per pixel, stored row by row. Call
 * initDecoder first to open the file, then processTGA, which reads the header and the colour map,
 * allocates colorData and dispatches on imageType and pixelDepth to a row decoder. getWidth,
 * getHeight and getImageData depend on state that processTGA sets. Rows are stored in order or
 * flipped according to the header's topToBottom flag. When a colour model exists, pixel values go
 * through its b method instead of being used directly.
 */
package emo.commonkit.image.plugin.tga;

import emo.commonkit.image.plugin.common.PICDateInputStream;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Tga解码 
 */
public class TGADecoder {
	/** Tga头 */
	private TGAHeader imageHeader;
	
	/** Tga色彩 */
	private TGAColorMap tgaModel;
	
	/** 2维图像颜色数据 */
	private int[] colorData;
	
	/** IO流 */
    private PICDateInputStream dIn;
    
    /**
     * 释放资源
     */
    protected void dispose() {
		// Each field is null-checked, so dispose works after a partial or failed setup.
		if (imageHeader != null) {
			imageHeader.dispose();
			imageHeader = null;
		}
		if (tgaModel != null) {
			tgaModel.dispose();
			tgaModel = null;
		}
		colorData = null;
		// If close throws, the exception is swallowed and dIn keeps its reference, because the
		// assignment to null comes after close.
		if (dIn != null) {
			try {
				dIn.close();
				dIn = null;
			} catch (IOException e) {
			}	
		}
	}
    
    /**
     * 流转颜色数组
     */
	private void decodeImage(PICDateInputStream in) throws IOException {
		// An image type with no case here, or a UTRUECOLOR depth other than 16, 24 or 32, leaves
		// colorData all zeros.
		switch (imageHeader.imageType) {
		case TGAHeader.UBLACKWHITE:
		case TGAHeader.UCOLORMAPPED:
			decodeImageU8(in);
			break;
		case TGAHeader.UTRUECOLOR:
			switch (imageHeader.pixelDepth) {
			case 32:
			case 24:
				decodeRGBImageU24_32(in);
				break;

			case 16:
				decodeRGBImageU16(in);
				break;
			}
			break;
		// These run-length types are decoded only for 8-bit pixels; any other depth throws.
		case TGAHeader.COLORMAPPED:
		case TGAHeader.TRUECOLOR:
			if (imageHeader.pixelDepth == 8) {
				decodeRLEImageU8(in);
				break;
			}
			throw new IOException("TGADecoder Compressed Grayscale images not supported");
		case TGAHeader.BLACKWHITE:
		case TGAHeader.HUFFMANCOLORMAP:
		case TGAHeader.HUFFMANCOLORMAPING:
			throw new IOException("TGADecoder Compressed Grayscale images not supported");
		}
	}
	/**
	 * 8位图像
	 */
	private void decodeImageU8(PICDateInputStream in) throws IOException {
		// size is the last index. For bottom-up images, size - i*width - j equals
		// (height-1-i)*width + (width-1-j), and that index receives buffer[width-1-j], so rows are
		// flipped but columns keep their order. For example, with width 4 and height 2, i=0 and
		// j=0 writes index 7 from buffer[3].
		int size = imageHeader.height * imageHeader.width - 1;
		boolean hasColorModel = false;
		byte[] buffer = new byte[imageHeader.width];
		// tgaModel is never null here because processTGA always constructs it before decoding.
		hasColorModel = (tgaModel.colorModel != null);
		for (int i = 0; i < imageHeader.height; i++) {
			in.readFully(buffer, 0, imageHeader.width);
			for (int j = 0; j < imageHeader.width; j++) {
				// Without a palette, the raw 0 to 255 value is stored with no alpha, always in
				// top-down order.
				if (hasColorModel) {
					if (imageHeader.topToBottom)
						colorData[i * imageHeader.width + j] = tgaModel.colorModel
								.b(buffer[j] & 0xFF);
					else
						colorData[size - i * imageHeader.width - j] = tgaModel.colorModel
								.b(buffer[imageHeader.width - j - 1] & 0xFF);
				} else
					colorData[i * imageHeader.width + j] = (buffer[j] & 0xFF);
			}
		}
	}
	
	/**
	 * 16位图像
	 */
	private void decodeRGBImageU16(PICDateInputStream in) throws IOException {
		int size = imageHeader.height * imageHeader.width - 1;
		int[] color = new int[imageHeader.width];
		for (int i = 0; i < imageHeader.height; i++)
			for (int j = 0; j < imageHeader.width; j++) {
				// The mask keeps the low 15 bits and drops the top bit.
				color[j] = 0x7FFF & in.readUnsignedShort(); // 0rrrrrgg gggbbbbb
				if (tgaModel.colorModel != null) {
					colorData[size - i * imageHeader.width - j] = tgaModel.colorModel
							.b(color[imageHeader.width - j - 1]);
				} else {
					byte r = (byte) ((((int) ((color[j] & 0x7C00) >> 10)) * 255) / 31);
					byte g = (byte) ((((int) ((color[j] & 0x03E0) >> 5)) * 255) / 31);
					int b = (((int) (color[j] & 0x001F)) * 255) / 31;

					int trueColor = 0xFF000000;
					// r is a signed byte, so values of 128 or more sign-extend. The extra bits
					// land only in bits 24 to 31, which are already set, so no mask is needed.
					trueColor |= (r << 16);
					// g is masked because its sign extension would otherwise overwrite the red
					// bits.
					trueColor |= ((g & 0xFF) << 8);
					trueColor |= b;

					// A bottom-up file's row i goes to row height-i-1.
					if (imageHeader.topToBottom)
						colorData[i * imageHeader.width + j] = trueColor;
					else
						colorData[(imageHeader.height - i - 1)
								* imageHeader.width + j] = trueColor;
				}
			}
	}
	
	/**
	 * 24位或32位图像解码
	 */
	private void decodeRGBImageU24_32(PICDateInputStream in) throws IOException {
		int size = imageHeader.height * imageHeader.width - 1;
		// This is 3 for 24-bit pixels and 4 for 32-bit pixels; readBuf holds exactly one row.
		int bytesPerPixel = imageHeader.pixelDepth / 8;
		byte[] readBuf = new byte[bytesPerPixel * imageHeader.width];
		int[] color = new int[imageHeader.width];
		boolean hasColorModel = false;
		hasColorModel = (tgaModel.colorModel != null);
		for (int i = 0; i < imageHeader.height; i++) {
			in.readFully(readBuf, 0, readBuf.length);
			if (imageHeader.pixelDepth == 24) {
				for (int j = 0, k = 0; j < imageHeader.width; j++, k += 3) {
					// Pixel bytes arrive as B,G,R. Alpha is forced to 0xFF, and for 32-bit pixels
					// the fourth byte is not used.
					color[j] = 0xff000000 | (readBuf[k + 2] & 0xFF) << 16
							| (readBuf[k + 1] & 0xFF) << 8 | (readBuf[k] & 0xFF);
					if (hasColorModel) {
						colorData[size - i * imageHeader.width - j] = tgaModel.colorModel
								.b(color[imageHeader.width - j - 1]);
					} else {
						// For example, with height 3 and a bottom-up file, the first row read
						// (i=0) is stored as row 2.
						colorData[(imageHeader.topToBottom ? i : imageHeader.height - i - 1)
								* imageHeader.width + j] = color[j];
					}
				}
			} else if (imageHeader.pixelDepth == 32) {
				for (int j = 0, k = 0; j < imageHeader.width; j++, k += 4) {
					color[j] = 0xff000000 | (readBuf[k + 2] & 0xFF) << 16
							| (readBuf[k + 1] & 0xFF) << 8 | (readBuf[k] & 0xFF);
					if (imageHeader.topToBottom) {
						if (hasColorModel)
							colorData[i * imageHeader.width + j] = tgaModel.colorModel
									.b(color[j]);
						else
							colorData[i * imageHeader.width + j] = color[j];
					} else {
						if (hasColorModel)
							colorData[size - i * imageHeader.width - j] = tgaModel.colorModel
									.b(color[imageHeader.width - j - 1]);
						else
							colorData[(imageHeader.height - i - 1) * imageHeader.width + j] = color[j];
					}
				}
			}
		}
	}
	
	/**
	 * Reads packets until j reaches the row width. A packet byte with the high bit set is followed
	 * by one value that is written repeatedly; otherwise the packet byte is itself the pixel.
	 * Values are stored as sign-extended bytes in top-down order.
	 */
	public void decodeRLEImageU8(PICDateInputStream in) throws IOException {
		byte packed;
		int i, j;

		for (i = 0; i < imageHeader.height; i++) {
			for (j = 0; j < imageHeader.width;) {
				packed = in.readByte();
				if ((packed & 0x80) == 0x80) {
					byte next = in.readByte();
					for (int k = 0; k < (packed & 0x80); k++) {
						colorData[i * imageHeader.width + j] = next;
						j++;
					}
				} else {
					colorData[i * imageHeader.width + j] = packed;
					j++;
				}
			}
		}
	}
	
	/**
	 * 初始化Tga解码
	 * @param filename 文件路径
	 */
    public void initDecoder(String filename) {
		// On failure the trace is printed and dIn stays null, so a following processTGA fails.
		try {
			dIn = new PICDateInputStream(new BufferedInputStream(
					new FileInputStream(filename), 2048));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    
    /**
     * 流转颜色数组
     * @throws IOException
     */
	public void processTGA() throws IOException {
		// The order matters: the colour map follows the header in the stream, and the pixel data
		// follows the colour map.
		imageHeader = new TGAHeader(dIn);
		tgaModel = new TGAColorMap(dIn, imageHeader);
		colorData = new int[imageHeader.width * imageHeader.height];
        decodeImage(dIn);
	}
	
	public int getHeight() {
		return imageHeader.height;
	}
	
	public int[] getImageData() {
		return colorData;
	}
	
	public int getWidth() {
		return imageHeader.width;
	}
}
