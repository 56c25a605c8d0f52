/*
 * Parses the fixed 18-byte TGA header field by field in stream order and keeps the values that
 * TGADecoder and TGAColorMap need. It then skips the image ID, leaving the stream at the colour
 * map. The constants are values of the image-type byte, which TGADecoder and TGAReader compare
 * against.
 */
package emo.commonkit.image.plugin.tga;

import emo.commonkit.image.plugin.common.PICDateInputStream;

import java.io.IOException;

/**
 * TGA头信息
 *
 */
public class TGAHeader {
	/** 描述字节中的图像原点位，0为底部，1为顶部 */
	private static final int ID_TOPTOBOTTOM = 32;
	/** 无压缩黑白图 */
	protected static final int UBLACKWHITE = 3;
	/** 无压缩有索引彩色图 */
	protected static final int UCOLORMAPPED = 1;
	/** 无压缩真彩色图 */
	protected static final int UTRUECOLOR = 2;
	/** 头文件中没有图像标签 */
	protected static final int NO_IMAGE = 0;
	/** 有索引彩色图 */
	protected static final int COLORMAPPED = 9;
	/** 真彩色图 */
	protected static final int TRUECOLOR = 10;
	/** 黑白图 */
	protected static final int BLACKWHITE = 11;
	/** 哈夫曼算法压缩彩色图 */
	protected static final int HUFFMANCOLORMAP = 32;
	/** 哈夫曼算法压缩彩色图 */
	protected static final int HUFFMANCOLORMAPING = 33;
	/** 头部色彩地图的标识 */
	protected int colorMapType;
	/**
	 * This is a signed byte; the sizes handled here (8, 15, 16, 24, 32) all fit.
	 */
	protected byte colorMapEntrySize;
	protected int colorMapLength;
	protected int width;
	protected int height;
	protected int imageType;
	/** 每像素位数 */
	protected byte pixelDepth;
	/** 描叙字节 */
	protected byte imageDescriptor;
	/**
	 * Palette index of the first stored entry; the colour-map loops start from it.
	 */
	protected int firstEntryIndex;
	/** 图像数据是否自上而下存储 */
	protected boolean topToBottom;
	
	/** 释放 */
	protected void dispose() {
	
	}

	/**
	 * 读取Tga头信息
	 * @param in 输入流
	 * @throws IOException
	 */
	public TGAHeader(PICDateInputStream in) throws IOException {
		// This is the length of the image ID field, which follows the 18 header bytes and is
		// skipped at the end.
		int idlen = in.readUnsignedByte();
		colorMapType = in.readUnsignedByte();
		imageType = in.readUnsignedByte();
		// Color map information
		firstEntryIndex = in.readUnsignedShort();
		colorMapLength = in.readUnsignedShort();
		colorMapEntrySize = in.readByte();
		// Image Information; origin x and y are skipped
		in.readUnsignedShort();
		in.readUnsignedShort();
		this.width = in.readUnsignedShort();
		this.height = in.readUnsignedShort();
		pixelDepth = in.readByte();
		imageDescriptor = in.readByte();
		// Bit 5 of the descriptor marks a top origin. For example, a descriptor of 0x28 gives true
		// and 0x08 gives false.
		topToBottom = ((imageDescriptor & ID_TOPTOBOTTOM) != 0);
		if (idlen > 0)
			in.skip(idlen);
	}
}
