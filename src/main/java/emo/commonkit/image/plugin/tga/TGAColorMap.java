/*
 * Reads the palette section of a TGA stream, which sits right after the header, and expands every
 * entry into a flat byte table in R,G,B order, or R,G,B,A for 32-bit entries. Nothing is read
 * unless colorMapType is 1. The table is wrapped in colorModel only for colour-mapped image types,
 * so colorModel stays null in every other case. TGADecoder tests that null to choose between
 * palette lookup and direct pixel values, so the stream must already be past the header when this
 * constructor runs.
 */
package emo.commonkit.image.plugin.tga;

import com.android.a.a.e.z;

import emo.commonkit.image.plugin.common.PICDateInputStream;

import java.io.IOException;

/**
 * tga 色彩地图
 */
public class TGAColorMap {
	protected z colorModel;

	protected void dispose() {
		colorModel = null;
	}

	public TGAColorMap(PICDateInputStream in, TGAHeader header)
			throws IOException {
		// 读取颜色信息
		if (header.colorMapType == 1) {
			byte[] linear = null;
			int index;
			switch (header.colorMapEntrySize) {
			case 8: // gray color
				// Each gray entry is written three times so the table has the same
				// three-bytes-per-entry layout as the colour cases.
				linear = new byte[header.colorMapLength * 3];
				index = 0;
				for (int i = header.firstEntryIndex; i < header.colorMapLength; i++) {
					byte gray = in.readByte();
					linear[index++] = gray;
					linear[index++] = gray;
					linear[index++] = gray;
				}
				break;

			case 16:
			case 15: // 555 16 bit color
				linear = new byte[header.colorMapLength * 3];
				index = header.firstEntryIndex * 3;
				for (int i = header.firstEntryIndex; i < header.colorMapLength; i++) {
					short color = in.readShort(); // 1+5+5+5 ARGB
					// Each 5-bit channel is scaled to 8 bits. For example, 31 gives 31*255/31 =
					// 255 and 16 gives 16*255/31 = 131. The masks ignore the top bit of the short.
					linear[index++] = (byte) ((((int) ((color >> 10) & 0x1F)) * 255) / 31); // RED
					linear[index++] = (byte) ((((int) ((color >> 5) & 0x1F)) * 255) / 31); // GREEN
					linear[index++] = (byte) ((((int) ((color) & 0x1F)) * 255) / 31); // BLUE
				}
				break;

			case 24: // 888 RGB
				linear = new byte[header.colorMapLength * 3];
				index = header.firstEntryIndex * 3;
				for (int i = header.firstEntryIndex; i < header.colorMapLength; i++) {
					// Entries are stored blue, green, red in the stream, so red is read third and
					// written first.
					byte b = in.readByte();
					byte g = in.readByte();
					linear[index++] = in.readByte();
					linear[index++] = g;
					linear[index++] = b;
				}
				break;

			case 32: // 8888 RGBA
				// Four bytes per entry, reordered from the stream's B,G,R,A to R,G,B,A.
				linear = new byte[header.colorMapLength * 4];
				index = header.firstEntryIndex * 4;
				for (int i = header.firstEntryIndex; i < header.colorMapLength; i++) {
					byte b = in.readByte();
					byte g = in.readByte();
					byte r = in.readByte();
					byte a = in.readByte();
					linear[index++] = r;
					linear[index++] = g;
					linear[index++] = b;
					linear[index++] = a;
				}
				break;
			}

			// 创建Tga颜色模型
			if ((header.imageType == TGAHeader.COLORMAPPED || header.imageType == TGAHeader.UCOLORMAPPED)
					&& (linear != null)) {
				// The last argument is true only for 32-bit entries, which matches the four-byte
				// layout built above.
				this.colorModel = new z(8, header.colorMapLength, linear, 0,
						(header.colorMapEntrySize == 32) ? true : false);
			}
		}
	}
}
