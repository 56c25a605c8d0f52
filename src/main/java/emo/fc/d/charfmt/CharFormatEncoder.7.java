package emo.fc.d.charfmt;

import emo.book.model.BaseTableView;
import emo.commonkit.FillAttrKit;
import emo.commonkit.font.FontDescriptor;
import app.doors.DoorsDocument;
import emo.fc.para.CellUtil;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import emo.wp.model.PageSetup;
import java.util.Vector;

public class CharFormatEncoder {
	Vector<byte[]> bufferList;
	/**
	 * 边框部分
	 */
	Vector<byte[]> pairBufferList;
	/**
	 * 单元格边距
	 */
	Vector<byte[]> fkpBlocks;
	private byte[] bufferA, bufferB;
	private int bufferLength;
	private byte[] chpBuffer, charBuffer, lineColorBuffer, fontBuffer;
	private int fontCount;
	private boolean hasExtendedData;
	private int limit;
	private byte[] headerBuffer;
	private int headerSize;
	protected int baseOffset;
	protected String fontName;
	protected byte[][] bytePages;
	protected int depth;
	protected PageSetup docModel;
	private IntArrayList doublelineIdSet = new IntArrayList();
	private BinaryWriter writer;

	private TableWriter context;
	private DoorsDocument doorsHelper;
	private IntArrayList auxTable, cacheB;
	protected byte[] outputBuffer;
	private Vector<String> fontNames;
	private Vector<FontDescriptor> fontList;

	protected void buildFontTable(int flag, short[] posArray,
			TextStyle[] styleArray, int[] sizeArray, int[] ascendArr,
			int descentFlag, int[] defaultVals, int[] orderArr,
			boolean hasRuby, boolean hasColor, TextStyle fallback,
			int interval, BaseTableView source, boolean isText,
			boolean isConvertible, int maxIndent, boolean isType50C) {
		limit = 0;
		// posArray holds cell boundaries, so n cells need n + 1 entries. An array of length 1
		// gives zero cells and only fixed headers.
		int charCount = posArray.length - 1;
		// Header holds a 2-byte tag, a 2-byte length, a 1-byte count, (charCount + 1) shorts from
		// posArray and 20 bytes per cell, so 7 + 22 * charCount in all. For 3 cells that is 73
		// bytes. The buffer is only regrown, never shrunk, so headerSize rather than
		// headerBuffer.length marks the valid part.
		int capacity = 7 + charCount * 22;
		this.headerSize = capacity;
		if (this.headerBuffer == null || this.headerBuffer.length < capacity) {
			this.headerBuffer = new byte[capacity];
		}
		int offset = 0;
		offset = putShort(this.headerBuffer, offset, 54792);
		// Length field counts everything after the tag and itself, which is capacity minus 3.
		offset = putShort(this.headerBuffer, offset, 4 + charCount * 22);
		offset = putByte(this.headerBuffer, offset, charCount);
		for (int posIdx = 0; posIdx < posArray.length; posIdx++) {
			offset = putShort(this.headerBuffer, offset, posArray[posIdx]);
		}
		this.hasExtendedData = false;
		// Each cell adds 10 shading bytes to bufferA and to bufferB: 4 for the start colour, 4 for
		// the end colour and a 2-byte pattern.
		this.bufferLength = 10 * charCount;
		if (this.bufferA == null || this.bufferA.length < this.bufferLength) {
			this.bufferA = new byte[this.bufferLength];
			this.bufferB = new byte[this.bufferLength];
		}
		// Each of the four border colour records is a 2-byte tag, a 1-byte length and 4 colour
		// bytes per cell.
		this.fontCount = 4 * charCount + 3;
		if (this.chpBuffer == null || this.chpBuffer.length < this.fontCount) {
			this.chpBuffer = new byte[this.fontCount];
			this.charBuffer = new byte[this.fontCount];
			this.lineColorBuffer = new byte[this.fontCount];
			this.fontBuffer = new byte[this.fontCount];
		}
		int index = 0;
		int num2 = 0;
		int num3 = 0;
		num3 = putShort(this.chpBuffer, num3, 54810);
		num3 = putByte(this.chpBuffer, num3, 4 * charCount);
		int num5 = 0;
		num5 = putShort(this.charBuffer, num5, 54811);
		num5 = putByte(this.charBuffer, num5, 4 * charCount);
		int num6 = 0;
		num6 = putShort(this.lineColorBuffer, num6, 54812);
		num6 = putByte(this.lineColorBuffer, num6, 4 * charCount);

		int num1 = 0;
		num1 = putShort(this.fontBuffer, num1, 54813);
		num1 = putByte(this.fontBuffer, num1, 4 * charCount);
		if(this.bufferList != null) this.bufferList.clear();
		else this.bufferList = new Vector();
		if(this.pairBufferList != null) this.pairBufferList.clear();
		else this.pairBufferList = new Vector();
		if(this.fkpBlocks != null) this.fkpBlocks.clear();
		else this.fkpBlocks = new Vector();
		// 边框颜色索引在各单元格间沿用
		int upc_1 = 0, downc_1 = 0, leftc_1 = 0, rightc_1 = 0;
		for (int fontIndex = 0; fontIndex < charCount; ++fontIndex) {
			TextStyle fs = styleArray[fontIndex];
			note: // 单元格属性
			{
				short charAttr = 0;
				// Order value 2 sets 32 and value 1 sets 96. Any other value leaves these bits
				// clear.
				if (orderArr[fontIndex] == 2)
					charAttr |= 32;
				else if (orderArr[fontIndex] == 1)
					charAttr |= 96;
				// ---------
				int direction = 0;
				// The cell's own vertical alignment wins. The fallback style is used only when the
				// cell has none. Value 2 maps to 256, value 1 maps to 128, and any other value is
				// written unchanged.
				if (fs.hasVertAlign) {
					int dirFlag = fs.vertAlign;
					if (dirFlag == 2) {
						direction = 256;
					} else if (dirFlag == 1) {
						direction = 128;
					} else {
						direction = dirFlag;
					}
				} else if (fallback != null && fallback.hasVertAlign) {
					int kindFlag = fallback.vertAlign;
					if (kindFlag == 2) {
						direction = 256;
					} else if (kindFlag == 1) {
						direction = 128;
					} else {
						direction = kindFlag;
					}
				}
				// 0x600 is always set here. Bit 0x400 is cleared again below when the cell has no
				// usable ascend value.
				charAttr |= (short) (0x600 | direction);
				// Text flow codes 1 to 4 map to 20, 12, 4 and 16. Any other code adds no bits.
				if (fs.hasTextFlow) {
					int alignFlag = fs.textFlow;
					if (alignFlag == 1) {
						charAttr |= 20;
					} else if (alignFlag == 2) {
						charAttr |= 12;
					} else if (alignFlag == 3) {
						charAttr |= 4;
					} else if (alignFlag == 4) {
						charAttr |= 16;
					}
				} else if ((fallback != null) && (fallback.hasTextFlow)) {
					int alignFlag = fallback.textFlow;
					if (alignFlag == 1) {
						charAttr |= 20;
					} else if (alignFlag == 2) {
						charAttr |= 12;
					} else if (alignFlag == 3) {
						charAttr |= 4;
					} else if (alignFlag == 4) {
						charAttr |= 16;
					}
				}

				// 8192 is set unless wrapping is both present and true, so a missing wrap flag
				// counts as no wrap.
				if ((fs.hasWrapText == false) || (fs.wrapText == false)) {
					charAttr |= 8192;
				}
				if ((fs.hasFitText) && (fs.fitText)) {
					charAttr = (short) (charAttr | 4096);
				}
				int sizeAttr = 0;
				float size = ascendArr[fontIndex];
				// 2147483647 (Integer.MAX_VALUE) and 0 both count as no value. In that case
				// sizeAttr stays 0 and bit 0x400 is dropped.
				if ((size != 2147483647) && (size != 0)) {
					int delta = posArray[(fontIndex + 1)]
							- posArray[fontIndex];
					// Cell width minus maxIndent, floored at 0. Boundaries 100 and 400 with
					// maxIndent 50 give 250, while maxIndent 400 gives 0.
					if (delta > maxIndent) {
						delta -= maxIndent;
					} else {
						delta = 0;
					}
					sizeAttr = delta;
				} else
					charAttr = (short) (charAttr & 0xFBFF);
				offset = putShort(this.headerBuffer, offset, charAttr);
				offset = putShort(this.headerBuffer, offset, sizeAttr);
			}
			note: // 单元格边框
			{
				float ups_1 = 0.0F, downs_1 = 0.0F, left_1 = 0.0F, right_1 = 0.0F;
				int upt_1 = 0, downt_1 = 0, leftt_1 = 0, rightt_1 = 0;
				if ((fs.hasTopBorder) && (fs.topBorderStyle != -1)) {
					ups_1 = fs.topBorderWidth;
					upt_1 = mapBorderStyle(fs.topBorderStyle);
					upc_1 = CellUtil.colorIndex(fs.topBorderColor);
					if (upc_1 == -1) {
						upc_1 = 0;
					}
				}
				if ((fs.hasLeftBorder) && (fs.leftBorderStyle != -1)) {
					downs_1 = fs.leftBorderWidth;
					downt_1 = mapBorderStyle(fs.leftBorderStyle);
					downc_1 = CellUtil.colorIndex(fs.leftBorderColor);
					if (downc_1 == -1) {
						downc_1 = 0;
					}
				}
				if ((fs.hasBottomBorder) && (fs.bottomBorderStyle != -1)) {
					left_1 = fs.bottomBorderWidth;
					leftt_1 = mapBorderStyle(fs.bottomBorderStyle);
					leftc_1 = CellUtil.colorIndex(fs.bottomBorderColor);
					if (leftc_1 == -1) {
						leftc_1 = 0;
					}
				}
				if ((fs.hasRightBorder) && (fs.rightBorderStyle != -1)) {
					right_1 = fs.rightBorderWidth;
					rightt_1 = mapBorderStyle(fs.rightBorderStyle);
					rightc_1 = CellUtil.colorIndex(fs.rightBorderColor);
					if (rightc_1 == -1) {
						rightc_1 = 0;
					}
				}
				// Widths are stored in eighths and truncated, so 1.5 becomes 12 and 0.1 becomes 0.
				// Each value must fit the low byte, because the style sits at bits 8 to 15 and the
				// colour index from bit 16 up.
				int ups = (int) (8.0F * ups_1);
				int downs = (int) (8.0F * downs_1);
				int left = (int) (8.0F * left_1);
				int right = (int) (8.0F * right_1);
				offset = writeInt(this.headerBuffer, offset, upc_1 << 16 | 0
						| upt_1 << 8 | ups);

				offset = writeInt(this.headerBuffer, offset, downc_1 << 16 | 0
						| downt_1 << 8 | downs);
				offset = writeInt(this.headerBuffer, offset, leftc_1 << 16 | 0
						| leftt_1 << 8 | left);
				offset = writeInt(this.headerBuffer, offset, rightc_1 << 16 | 0
						| rightt_1 << 8 | right);
			}
			note: // 单元格底纹
			{
				int originNum = 0;
				if (fallback != null) { // 继承默认样式
					originNum = fallback.shadingId;
				}
				int refNum = originNum;
				// The cell's shading replaces the inherited id only when the id is 0 or names a
				// fill of type 2. An id of 0 therefore turns off inherited shading.
				if ((fs.hasShading)
						&& ((fs.shadingId == 0)
								|| ((FillAttrKit.hasAttr(context.attrTable, 268435479,
										fs.shadingId)) && (FillAttrKit
									.getFillType(context.attrTable,
											268435479,
											fs.shadingId) == 2)))) {
					refNum = fs.shadingId;
				}
				// Only fill type 2 writes real colours. Every other case writes 10 bytes of
				// placeholder data so that every cell keeps its 10-byte slot.
				if ((refNum != 0)
						&& (FillAttrKit.hasAttr(context.attrTable,
								268435479, refNum))
						&& (FillAttrKit.getFillType(context.attrTable,
								268435479, refNum) == 2)) {
					com.android.a.a.g startColor = FillAttrKit.getForeColor(
							context.attrTable, 268435479,
							refNum);
					com.android.a.a.g endColor = FillAttrKit.getBackColor(context.attrTable,
							268435479, refNum);
					int fontNum = FillAttrKit.getPattern(
							context.attrTable, 268435479,
							refNum);
					// Set as soon as one cell has a type-2 fill. After that the whole shading
					// block for all cells is emitted.
					this.hasExtendedData = true;
					if (fontNum != -1) {
						// A missing colour is written as 0, 0, 0, 255. A present colour is written
						// as its three components followed by 0.
						if (startColor == null) {
							index = putByte(this.bufferA, index, 0);
							index = putByte(this.bufferA, index, 0);
							index = putByte(this.bufferA, index, 0);
							index = putByte(this.bufferA, index, 255);
							num2 = putByte(bufferB, num2, 0);
							num2 = putByte(bufferB, num2, 0);
							num2 = putByte(bufferB, num2, 0);
							num2 = putByte(bufferB, num2, 255);
						} else {
							index = putByte(this.bufferA, index,
									startColor.c());
							index = putByte(this.bufferA, index,
									startColor.e());
							index = putByte(this.bufferA, index,
									startColor.f());
							index = putByte(this.bufferA, index, 0);
							num2 = putByte(bufferB, num2,
									startColor.c());
							num2 = putByte(bufferB, num2,
									startColor.e());
							num2 = putByte(bufferB, num2,
									startColor.f());
							num2 = putByte(bufferB, num2, 0);
						}
						if (endColor == null) {
							index = putByte(this.bufferA, index, 0);
							index = putByte(this.bufferA, index, 0);
							index = putByte(this.bufferA, index, 0);
							index = putByte(this.bufferA, index, 255);
							num2 = putByte(bufferB, num2, 0);
							num2 = putByte(bufferB, num2, 0);
							num2 = putByte(bufferB, num2, 0);
							num2 = putByte(bufferB, num2, 255);
						} else {
							index = putByte(this.bufferA, index,
									endColor.c());
							index = putByte(this.bufferA, index,
									endColor.e());
							index = putByte(this.bufferA, index,
									endColor.f());
							index = putByte(this.bufferA, index, 0);
							num2 = putByte(bufferB, num2,
									endColor.c());
							num2 = putByte(bufferB, num2,
									endColor.e());
							num2 = putByte(bufferB, num2,
									endColor.f());
							num2 = putByte(bufferB, num2, 0);
						}
						fontNum = mapPattern(fontNum);
						index = putShort(this.bufferA, index, fontNum);
						num2 = putShort(bufferB, num2, fontNum);
					} else {
						index = putByte(this.bufferA, index, 0);
						index = putByte(this.bufferA, index, 0);
						index = putByte(this.bufferA, index, 0);
						index = putByte(this.bufferA, index, 255);

						index = putByte(this.bufferA, index, 0);
						index = putByte(this.bufferA, index, 0);
						index = putByte(this.bufferA, index, 0);
						index = putByte(this.bufferA, index, 255);
						index = putShort(this.bufferA, index, 0);
						// bufferB uses all-ones (-1, -1, 65535) as its empty marker, while bufferA
						// uses the 0, 0, 0, 255 pattern with a zero pattern.
						num2 = writeInt(bufferB, num2, -1);
						num2 = writeInt(bufferB, num2, -1);
						num2 = putShort(bufferB, num2, 65535);
					}
				} else {
					index = putByte(this.bufferA, index, 0);
					index = putByte(this.bufferA, index, 0);
					index = putByte(this.bufferA, index, 0);
					index = putByte(this.bufferA, index, 255);
					index = putByte(this.bufferA, index, 0);
					index = putByte(this.bufferA, index, 0);
					index = putByte(this.bufferA, index, 0);
					index = putByte(this.bufferA, index, 255);
					index = putShort(this.bufferA, index, 0);
					num2 = writeInt(bufferB, num2, -1);
					num2 = writeInt(bufferB, num2, -1);
					num2 = putShort(bufferB, num2, 65535);
				}
			}
			note: // 边框颜色
			{
				// 上颜色
				if ((fs.hasTopBorder) && (fs.topBorderStyle == -2)) {
					num3 = putByte(this.chpBuffer, num3, 255);
					num3 = putByte(this.chpBuffer, num3, 255);
					num3 = putByte(this.chpBuffer, num3, 255);
					num3 = putByte(this.chpBuffer, num3, 255);
				} else {
					com.android.a.a.g upColor = fs.topBorderColor;
					if ((fs.topBorderStyle == -1) || (upColor == null)) {
						num3 = putByte(this.chpBuffer, num3, 0);
						num3 = putByte(this.chpBuffer, num3, 0);
						num3 = putByte(this.chpBuffer, num3, 0);
						num3 = putByte(this.chpBuffer, num3, 255);
					} else {
						if (upColor != null) {
							num3 = putByte(this.chpBuffer, num3,
									upColor.c());
							num3 = putByte(this.chpBuffer, num3,
									upColor.e());
							num3 = putByte(this.chpBuffer, num3,
									upColor.f());
							num3 = putByte(this.chpBuffer, num3, 0);
						}
					}
				}
				// 左颜色
				if ((fs.hasLeftBorder) && (fs.leftBorderStyle == -2)) {
					num5 = putByte(this.charBuffer, num5, 255);
					num5 = putByte(this.charBuffer, num5, 255);
					num5 = putByte(this.charBuffer, num5, 255);
					num5 = putByte(this.charBuffer, num5, 255);
				} else {
					com.android.a.a.g downColor = fs.leftBorderColor;
					if ((fs.leftBorderStyle == -1) || (downColor == null)) {
						num5 = putByte(this.charBuffer, num5, 0);
						num5 = putByte(this.charBuffer, num5, 0);
						num5 = putByte(this.charBuffer, num5, 0);
						num5 = putByte(this.charBuffer, num5, 255);
					} else {
						if (downColor != null) {
							num5 = putByte(this.charBuffer, num5,
									downColor.c());
							num5 = putByte(this.charBuffer, num5,
									downColor.e());
							num5 = putByte(this.charBuffer, num5,
									downColor.f());
							num5 = putByte(this.charBuffer, num5, 0);
						}
					}
				}
				// 下颜色
				if ((fs.hasBottomBorder) && (fs.bottomBorderStyle == -2)) {
					num6 = putByte(this.lineColorBuffer, num6, 255);
					num6 = putByte(this.lineColorBuffer, num6, 255);
					num6 = putByte(this.lineColorBuffer, num6, 255);
					num6 = putByte(this.lineColorBuffer, num6, 255);
				} else {
					com.android.a.a.g colorSet = fs.bottomBorderColor;
					if ((fs.bottomBorderStyle == -1) || (colorSet == null)) {
						num6 = putByte(this.lineColorBuffer, num6, 0);
						num6 = putByte(this.lineColorBuffer, num6, 0);
						num6 = putByte(this.lineColorBuffer, num6, 0);
						num6 = putByte(this.lineColorBuffer, num6, 255);
					} else {
						if (colorSet != null) {
							num6 = putByte(this.lineColorBuffer, num6,
									colorSet.c());
							num6 = putByte(this.lineColorBuffer, num6,
									colorSet.e());
							num6 = putByte(this.lineColorBuffer, num6,
									colorSet.f());
							num6 = putByte(this.lineColorBuffer, num6, 0);
						}
					}
				}
				// 右颜色
				if ((fs.hasRightBorder) && (fs.rightBorderStyle == -2)) {
					num1 = putByte(this.fontBuffer, num1, 255);
					num1 = putByte(this.fontBuffer, num1, 255);
					num1 = putByte(this.fontBuffer, num1, 255);
					num1 = putByte(this.fontBuffer, num1, 255);
				} else {
					com.android.a.a.g rColor =  fs.rightBorderColor;
					if ((fs.rightBorderStyle == -1) || (rColor == null)) {
						num1 = putByte(this.fontBuffer, num1, 0);
						num1 = putByte(this.fontBuffer, num1, 0);
						num1 = putByte(this.fontBuffer, num1, 0);
						num1 = putByte(this.fontBuffer, num1, 255);
					} else {
						if (rColor != null) {
							num1 = putByte(this.fontBuffer, num1,
									rColor.c());
							num1 = putByte(this.fontBuffer, num1,
									rColor.e());
							num1 = putByte(this.fontBuffer, num1,
									rColor.f());
							num1 = putByte(this.fontBuffer, num1, 0);
						}
					}
				}
			}
			note: // 斜线边框
			{
				TextStyle diag;
				// The cell's diagonal is used when it has a style other than -1, or when there is
				// no fallback. Otherwise the fallback's diagonal is inherited.
				if ((fs.hasDiagonalDown) && (fs.diagonalDownStyle != -1) || (fallback == null)) {
					diag = fs;
				} else { // 继承默认样式
					diag = fallback;
				}
				// Only styles of 0 or more emit a record. Style -1 and -2 emit nothing.
				if ((diag.hasDiagonalDown) && (diag.diagonalDownStyle >= 0)) {
					// aBuffer is 3 header bytes plus the first cell, the cell after it, a
					// direction flag (16 down, 32 up), the width, the style and the colour index,
					// which makes 9 bytes. The 10th byte stays zero. bBuffer carries the 4 colour
					// bytes in place of the index, so its last two bytes stay zero. Together each
					// pair is the 24 bytes counted later.
					byte[] aBuffer = new byte[10];
					byte[] bBuffer = new byte[14];
					int aOffset = 0;
					int bOffset = 0;
					aOffset = putShort(aBuffer, aOffset, 54816);
					aOffset = putByte(aBuffer, aOffset, 7);
					bOffset = putShort(bBuffer, bOffset, 54831);
					bOffset = putByte(bBuffer, bOffset, 11);
					aOffset = putByte(aBuffer, aOffset, fontIndex);
					aOffset = putByte(aBuffer, aOffset, fontIndex + 1);
					aOffset = putByte(aBuffer, aOffset, 16);
					bOffset = putByte(bBuffer, bOffset, fontIndex);
					bOffset = putByte(bBuffer, bOffset, fontIndex + 1);
					com.android.a.a.g l_t_1 = diag.diagonalDownColor;
					bOffset = putByte(bBuffer, bOffset, 16);
					if (l_t_1 != null) {
						bOffset = putByte(bBuffer, bOffset, l_t_1.c());
						bOffset = putByte(bBuffer, bOffset, l_t_1.e());
						bOffset = putByte(bBuffer, bOffset, l_t_1.f());
						bOffset = putByte(bBuffer, bOffset, 0);
					} else {
						bOffset = putByte(bBuffer, bOffset, 0);
						bOffset = putByte(bBuffer, bOffset, 0);
						bOffset = putByte(bBuffer, bOffset, 0);
						bOffset = putByte(bBuffer, bOffset, 255);
					}
					// Diagonal widths are rounded, unlike the truncated side widths, so 1.5 gives
					// 12 and 0.1 gives 1.
					int i = Math.round(diag.diagonalDownWidth * 8.0F);
					aOffset = putByte(aBuffer, aOffset, i);
					bOffset = putByte(bBuffer, bOffset, i);
					aOffset = putByte(aBuffer, aOffset, mapBorderStyle(diag.diagonalDownStyle));
					putByte(bBuffer, bOffset, mapBorderStyle(diag.diagonalDownStyle));
					byte colorIdx = (byte) CellUtil.colorIndex(l_t_1);
					if (colorIdx == -1) {
						colorIdx = 0;
					}
					putByte(aBuffer, aOffset, colorIdx);
					// bufferList and pairBufferList grow in step. Entry i of one belongs with
					// entry i of the other when they are merged.
					this.bufferList.addElement(aBuffer);
					this.pairBufferList.addElement(bBuffer);
				}
				if ((fs.hasDiagonalUp) && (fs.diagonalUpStyle != -1) || (fallback == null)) {
					diag = fs;
				} else { // 继承默认样式
					diag = fallback;
				}
				if ((diag.hasDiagonalUp) && (diag.diagonalUpStyle >= 0)) {
					byte[] aBuffer = new byte[10];
					byte[] bBuffer = new byte[14];
					int aOffset = 0;
					int bOffset = 0;
					aOffset = putShort(aBuffer, aOffset, 54816);
					aOffset = putByte(aBuffer, aOffset, 7);
					bOffset = putShort(bBuffer, bOffset, 54831);
					bOffset = putByte(bBuffer, bOffset, 11);
					aOffset = putByte(aBuffer, aOffset, fontIndex);
					aOffset = putByte(aBuffer, aOffset, fontIndex + 1);
					aOffset = putByte(aBuffer, aOffset, 32);
					bOffset = putByte(bBuffer, bOffset, fontIndex);
					bOffset = putByte(bBuffer, bOffset, fontIndex + 1);
					bOffset = putByte(bBuffer, bOffset, 32);
					com.android.a.a.g l_t_1 = diag.diagonalUpColor;
					if (l_t_1 != null) {
						bOffset = putByte(bBuffer, bOffset, l_t_1.c());
						bOffset = putByte(bBuffer, bOffset, l_t_1.e());
						bOffset = putByte(bBuffer, bOffset, l_t_1.f());
						bOffset = putByte(bBuffer, bOffset, 0);
					} else {
						bOffset = putByte(bBuffer, bOffset, 0);
						bOffset = putByte(bBuffer, bOffset, 0);
						bOffset = putByte(bBuffer, bOffset, 0);
						bOffset = putByte(bBuffer, bOffset, 255);
					}
					int i = Math.round(diag.diagonalUpWidth * 8.0F);
					aOffset = putByte(aBuffer, aOffset, i);
					bOffset = putByte(bBuffer, bOffset, i);
					aOffset = putByte(aBuffer, aOffset, mapBorderStyle(diag.diagonalUpStyle));
					putByte(bBuffer, bOffset, mapBorderStyle(diag.diagonalUpStyle));
					byte colorIdx = (byte) CellUtil.colorIndex(l_t_1);
					if (colorIdx == -1) {
						colorIdx = 0;
					}
					putByte(aBuffer, aOffset, colorIdx);
					this.bufferList.addElement(aBuffer);
					this.pairBufferList.addElement(bBuffer);
				}
			}
			note: // 单元格边距
			{
				// Margins are written only when attribute 16267 of this cell's entry is 0, and
				// only for sides that differ from defaultVals. The defaults are indexed 0 for top,
				// 1 for left, 2 for bottom and 3 for right.
				if (source.getAttrValue(interval, sizeArray[fontIndex], 16267) == 0) {
					if (fs.hasTopMargin) {
						int margin = CellUtil.convertMargin(fs.topMargin);
						if (margin != defaultVals[0]) {
							byte[] buffer_115 = new byte[9];
							int offset_ = 0;
							offset_ = putShort(buffer_115, offset_, 54834);
							offset_ = putByte(buffer_115, offset_, 6);
							offset_ = putByte(buffer_115, offset_, fontIndex);
							offset_ = putByte(buffer_115, offset_, fontIndex + 1);
							// The side code is 1 for top, 2 for left, 4 for bottom and 8 for
							// right.
							offset_ = putByte(buffer_115, offset_, 1);
							offset_ = putByte(buffer_115, offset_, 3);
							// The margin is written in units of 50, rounded half up. For example
							// 275 becomes 6 and 240 becomes 5.
							offset_ = putShort(buffer_115, offset_, Math
									.round(margin / 50.0F));
							this.fkpBlocks.addElement(buffer_115);
						}
					}
					if (fs.hasLeftMargin) {
						int margin = CellUtil.convertMargin(fs.leftMargin);
						if (margin != defaultVals[1]) {
							byte[] buffer_115 = new byte[9];
							int offset_ = 0;
							offset_ = putShort(buffer_115, offset_, 54834);
							offset_ = putByte(buffer_115, offset_, 6);
							offset_ = putByte(buffer_115, offset_, fontIndex);
							offset_ = putByte(buffer_115, offset_, fontIndex + 1);
							offset_ = putByte(buffer_115, offset_, 2);
							offset_ = putByte(buffer_115, offset_, 3);
							offset_ = putShort(buffer_115, offset_, Math
									.round(margin / 50.0F));
							this.fkpBlocks.addElement(buffer_115);
						}
					}
					if (fs.hasBottomMargin) {
						int margin = CellUtil.convertMargin(fs.bottomMargin);
						if (margin != defaultVals[2]) {
							byte[] buffer_115 = new byte[9];
							int offset_ = 0;
							offset_ = putShort(buffer_115, offset_, 54834);
							offset_ = putByte(buffer_115, offset_, 6);
							offset_ = putByte(buffer_115, offset_, fontIndex);
							offset_ = putByte(buffer_115, offset_, fontIndex + 1);
							offset_ = putByte(buffer_115, offset_, 4);
							offset_ = putByte(buffer_115, offset_, 3);
							offset_ = putShort(buffer_115, offset_, Math
									.round(margin / 50.0F));
							this.fkpBlocks.addElement(buffer_115);
						}
					}
					if (fs.hasRightMargin) {
						int margin = CellUtil.convertMargin(fs.rightMargin);
						if (margin != defaultVals[3]) {
							byte[] buffer_115 = new byte[9];
							int offset_ = 0;
							offset_ = putShort(buffer_115, offset_, 54834);
							offset_ = putByte(buffer_115, offset_, 6);
							offset_ = putByte(buffer_115, offset_, fontIndex);
							offset_ = putByte(buffer_115, offset_, fontIndex + 1);
							offset_ = putByte(buffer_115, offset_, 8);
							offset_ = putByte(buffer_115, offset_, 3);
							offset_ = putShort(buffer_115, offset_, Math
									.round(margin / 50.0F));
							this.fkpBlocks.addElement(buffer_115);
						}
					}
				}
			}
		}
		byte[] buffer_ = null;
		if (this.bufferList.size() > 0) {
			int size = this.bufferList.size();
			// Each entry is written as its 10-byte record followed by its 14-byte partner, in list
			// order.
			buffer_ = new byte[24 * size];
			offset = 0;
			for (int fontIndex = 0; fontIndex < size; ++fontIndex) {
				byte[] buffer__ = (byte[]) this.bufferList
						.elementAt(fontIndex);
				System.arraycopy(buffer__, 0, buffer_, offset,
						buffer__.length);
				offset += buffer__.length;
				buffer__ = (byte[]) this.pairBufferList.elementAt(fontIndex);
				System.arraycopy(buffer__, 0, buffer_, offset,
						buffer__.length);
				offset += buffer__.length;
			}
			this.limit += 24 * size;
		}
		byte[] buffer_0 = null;
		if (this.fkpBlocks.size() > 0) {
			int size = this.fkpBlocks.size();
			buffer_0 = new byte[9 * size];
			offset = 0;
			for (index = 0; index < size; ++index) {
				byte[] buffer__ = (byte[]) this.fkpBlocks.elementAt(index);
				System.arraycopy(buffer__, 0, buffer_0, offset,
						buffer__.length);
				offset += buffer__.length;
			}
			this.limit += 9 * size;
		}
		this.limit += this.headerSize;
		int k = 1;
		if (this.hasExtendedData) {
			// 底纹数据按每 22 个单元格分段写出
			int rem = charCount % 22;
			k = charCount / 22;
			if (rem != 0)
				++k;
			this.limit += 2 * (this.bufferLength + 3 * k);
		}
		this.limit += 4 * this.fontCount;
		// 12 covers tag 9238 with its byte, tag 9239 with its byte, and tag 26185 with its int.
		// More columns swap tag 9239 for two tagged bytes, which adds 3.
		int m = 12;
		if (!hasColor) {
			m += 6;
		}
		if (hasRuby) {
			m += 3;
		}
		if (flag != 0) {
			m += 4;
		}
		if (isConvertible) {
			m += 4;
		}
		// When not convertible, descentFlag is written twice, once near the start and once at the
		// end, so it needs 8 bytes instead of 4.
		if ((descentFlag != 0) && (!isType50C)) {
			m += (isConvertible ? 1 : 2) * 4;
		}
		m += this.depth;
		m += this.limit;
		if (this.context.columnCount > 1) {
			m += 3;
		}
		// The buffer is only grown. Bytes past baseOffset may hold data from an earlier call.
		if (this.outputBuffer.length < m)
			this.outputBuffer = new byte[m];
		// The order of the records below fixes the output layout, and m must match every optional
		// part written.
		int offset_ = 0;
		offset_ = putShort(this.outputBuffer, offset_, 9238);
		offset_ = putByte(this.outputBuffer, offset_, 1);
		if (this.context.columnCount == 1) {
			offset_ = putShort(this.outputBuffer, offset_, 9239);
			offset_ = putByte(this.outputBuffer, offset_, 1);
		} else {
			offset_ = putShort(this.outputBuffer, offset_, 9291);
			offset_ = putByte(this.outputBuffer, offset_, 1);
			offset_ = putShort(this.outputBuffer, offset_, 9292);
			offset_ = putByte(this.outputBuffer, offset_, 1);
		}
		offset_ = putShort(this.outputBuffer, offset_, 26185);
		offset_ = writeInt(this.outputBuffer, offset_, this.context.columnCount);
		if ((!isType50C)
				&& (descentFlag != 0)) {
			offset_ = putShort(this.outputBuffer, offset_, 21504);
			offset_ = putShort(this.outputBuffer, offset_, descentFlag);
		}
		offset_ = putBytes(this.outputBuffer, offset_, bytePages[3]);
		if (!hasColor) {
			offset_ = putShort(this.outputBuffer, offset_, 13315);
			offset_ = putByte(this.outputBuffer, offset_, 1);
			offset_ = putShort(this.outputBuffer, offset_, 13414);
			offset_ = putByte(this.outputBuffer, offset_, 1);
		}
		if (hasRuby) {
			offset_ = putShort(this.outputBuffer, offset_, 13316);
			offset_ = putByte(this.outputBuffer, offset_, 1);
		}
		if (bytePages[11] != null) {
			offset_ = putBytes(this.outputBuffer, offset_, this.bytePages[11]);
		}
		if (flag != 0) {
			offset_ = putShort(this.outputBuffer, offset_, 37895);
			offset_ = putShort(this.outputBuffer, offset_, flag);
		}
		offset_ = putBytesHead(this.outputBuffer, offset_, this.headerBuffer, this.headerSize);
		if (bytePages[0] != null) {
			offset_ = putBytes(this.outputBuffer, offset_, this.bytePages[0]);
		}
		if (isConvertible) {
			offset_ = putShort(this.outputBuffer, offset_, 22027);
			offset_ = putShort(this.outputBuffer, offset_, 1);
		}
		if (this.bytePages[7] != null) {
			offset_ = putBytes(this.outputBuffer, offset_, this.bytePages[7]);
		}
		if (this.hasExtendedData) {
			// The ranges written here must stay in line with the k count used when sizing m.
			if (k == 1) {
				offset_ = putShort(this.outputBuffer, offset_, 54802);
				offset_ = putByte(this.outputBuffer, offset_, this.bufferLength);
				offset_ = putBytesHead(this.outputBuffer, offset_, this.bufferA, this.bufferLength);
				offset_ = putShort(this.outputBuffer, offset_, 54896);
				offset_ = putByte(this.outputBuffer, offset_, this.bufferLength);
				offset_ = putBytesHead(this.outputBuffer, offset_, this.bufferB, this.bufferLength);
			} else if (k == 2) {
				offset_ = putShort(this.outputBuffer, offset_, 54802);
				offset_ = putByte(this.outputBuffer, offset_, 220);
				offset_ = putBytesHead(this.outputBuffer, offset_, this.bufferA, 220);

				offset_ = putShort(this.outputBuffer, offset_, 54806);
				offset_ = putByte(this.outputBuffer, offset_, this.bufferLength - 220);
				offset_ = putBytesRange(this.outputBuffer, offset_, this.bufferA,
						220, this.bufferLength - 220);

				offset_ = putShort(this.outputBuffer, offset_, 54896);
				offset_ = putByte(this.outputBuffer, offset_, 220);
				offset_ = putBytesHead(this.outputBuffer, offset_, this.bufferB, 220);

				offset_ = putShort(this.outputBuffer, offset_, 54897);
				offset_ = putByte(this.outputBuffer, offset_, this.bufferLength - 220);
				offset_ = putBytesRange(this.outputBuffer, offset_, this.bufferB, 220,
						this.bufferLength - 220);
			} else {
				// For three or more chunks, the tail past byte 440 goes first under its own tag,
				// and then the first two 220-byte chunks follow.
				offset_ = putShort(this.outputBuffer, offset_, 54796);
				offset_ = putByte(this.outputBuffer, offset_, this.bufferLength - 440);
				offset_ = putBytesRange(this.outputBuffer, offset_, this.bufferA,
						440, this.bufferLength - 440);

				offset_ = putShort(this.outputBuffer, offset_, 54802);
				offset_ = putByte(this.outputBuffer, offset_, 220);
				offset_ = putBytesHead(this.outputBuffer, offset_, this.bufferA, 220);

				offset_ = putShort(this.outputBuffer, offset_, 54806);
				offset_ = putByte(this.outputBuffer, offset_, 220);
				offset_ = putBytesRange(this.outputBuffer, offset_, this.bufferA,
						220, 220);

				offset_ = putShort(this.outputBuffer, offset_, 54896);
				offset_ = putByte(this.outputBuffer, offset_, 220);
				offset_ = putBytesHead(this.outputBuffer, offset_, this.bufferB, 220);

				offset_ = putShort(this.outputBuffer, offset_, 54897);
				offset_ = putByte(this.outputBuffer, offset_, 220);
				offset_ = putBytesRange(this.outputBuffer, offset_, this.bufferB, 220,
						220);

				offset_ = putShort(this.outputBuffer, offset_, 54898);
				offset_ = putByte(this.outputBuffer, offset_, this.bufferLength - 440);
				offset_ = putBytesRange(this.outputBuffer, offset_, this.bufferB, 440,
						this.bufferLength - 440);
			}
		}
		if ( bytePages[12] != null )
		{
			offset_ = putBytes(this.outputBuffer, offset_, this.bytePages[12]);
		}
		if ( this.bytePages[5] != null )
		{
			offset_ = putBytes(this.outputBuffer, offset_, this.bytePages[5]);
		}
		if (this.bytePages[2] != null) {
			offset_ = putBytes(this.outputBuffer, offset_, this.bytePages[2]);
		}

		offset_ = putBytesHead(this.outputBuffer, offset_, this.chpBuffer,
				this.fontCount);

		offset_ = putBytesHead(this.outputBuffer, offset_, this.charBuffer,
				this.fontCount);

		offset_ = putBytesHead(this.outputBuffer, offset_, this.lineColorBuffer,
				this.fontCount);

		offset_ = putBytesHead(this.outputBuffer, offset_, this.fontBuffer,
				this.fontCount);

		if (this.bytePages[8] != null) {
			offset_ = putBytes(this.outputBuffer, offset_, this.bytePages[8]);
		}

		if (buffer_ != null) {
			offset_ = putBytes(this.outputBuffer, offset_, buffer_);
		}
		if (buffer_0 != null) {
			offset_ = putBytes(this.outputBuffer, offset_, buffer_0);
		}
		if (bytePages[1] != null) {
			offset_ = putBytes(this.outputBuffer, offset_, this.bytePages[1]);
		}
		offset_ = putBytes(this.outputBuffer, offset_, this.bytePages[4]);

		if (bytePages[13] != null) {
			offset_ = putBytes(this.outputBuffer, offset_, this.bytePages[13]);
		}
		offset_ = putBytes(this.outputBuffer, offset_, this.bytePages[6]);
		if (this.bytePages[9] != null) {
			offset_ = putBytes(this.outputBuffer, offset_, this.bytePages[9]);
		}
		if ((!isType50C) && (!isConvertible)
				&& (descentFlag != 0)) {
			offset_ = putShort(this.outputBuffer, offset_, 21642);
			offset_ = putShort(this.outputBuffer, offset_, descentFlag);
		}
		// Number of valid bytes in outputBuffer for this call.
		this.baseOffset = offset_;
	}
}
