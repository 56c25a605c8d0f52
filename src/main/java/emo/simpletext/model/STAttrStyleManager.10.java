package emo.simpletext.model;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.interfacekit.lookup.PackedTable;
import emo.simpletext.layout.LayoutContext;
import emo.g.style.CharAttrs;

/**
 * 文字处理属性和样式管理者
 */
public class STAttrStyleManager {

	protected int memorySize;

	protected int[][] attrMemory;

	protected int editorType;

	protected Document2 doors;

	/**
	 * Returns true only when the char-indent flag is set on this set or on a style reached through
	 * -307. Numbering on the paragraph can stop the search first.
	 */
	public boolean isParaLeftIndentByChar(AttributeSet2 attr) {
		short[] data = attr.getAttributes(doors);
		int leftCharsIndent = Integer.MIN_VALUE;
		int leftLinesIndent = Integer.MIN_VALUE;
		int styleIndent = Integer.MIN_VALUE;
		int BNIndex = Integer.MIN_VALUE;
		boolean hasBN = false;
		int outPut = 1;

		//属性集中的值
		if(data == null || data.length == 0){

		} else {
			// The array holds triples of (id, high, low), so a length that is not a multiple of 3
			// would read past the end. Each value is packed from the two halves, and a later
			// triple with the same id overwrites an earlier one.
			for (int i = 0; i < data.length; i += 3 ) {
				if (data[i] == -327) {
					leftCharsIndent = PackedTable.pack(data[i+1], data[i+2]);
				} else if (data[i] == -307) {
					styleIndent = PackedTable.pack(data[i+1], data[i+2]);
				} else if (data[i] == -10) {
					BNIndex = PackedTable.pack(data[i+1], data[i+2]);
					hasBN = true;
				} else if (data[i] == -312) {
					leftLinesIndent = PackedTable.pack(data[i + 1], data[i + 2]);
				}
			}
		}

		//当设置了按字符左缩进时直接返回
		if(leftCharsIndent != Integer.MIN_VALUE) {
			return (leftCharsIndent & 1) != 0;
		}

		// A lines-indent value of exactly 1 clears the numbering index, so the numbering check
		// below cannot return false.
		if(leftLinesIndent == 1) {
			BNIndex = Integer.MIN_VALUE;
		}
		// Editor types 8, 9, 10, 11 and 14 skip the numbering check and go straight to the style.
		outPut = (editorType == 8 || editorType == 9 || editorType == 10 || editorType == 11 || editorType == 14) ? 0 : 1;
		if(outPut == 1){
			if(BNIndex >= 0){
				return false;
			} else if(hasBN){
				return false;
			}
		}

		//属性定义的样式
		if(styleIndent != Integer.MIN_VALUE){
			// This recurses into the based-on style and stops at the first set that has no -307
			// entry.
			return isParaLeftIndentByChar(new SimpleAttributeSet(getStyle(styleIndent)));
		}
		return false;
	}

	public boolean isParaPGHidden(AttributeSet2 attr) {
		int v=getAttribute(attr, -314);
		if ((v & 1) == 1) {// 设置标志
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This follows the same order as isParaLeftIndentByChar but reads -325. Only a numbering index
	 * >= 0 blocks the style lookup, because BNIndex starts at -1 and there is no hasBN flag.
	 */
	public boolean isParaSpecialIndentByChar(AttributeSet2 attr){
		short[] data = attr.getAttributes(doors);
		int leftCharsIndent = Integer.MIN_VALUE;
		int leftLinesIndent = Integer.MIN_VALUE;
		int styleIndent = Integer.MIN_VALUE;
		int BNIndex = -1;

		//属性集中的值
		if (data == null || data.length == 0) {

		} else {
			for (int i = 0; i < data.length; i += 3) {
				if (data[i] == -325) {
					leftCharsIndent = PackedTable.pack(data[i+1], data[i+2]);
				} else if (data[i] == -307) {
					styleIndent = PackedTable.pack(data[i+1], data[i+2]);
				} else if (data[i] == -10) {
					BNIndex = PackedTable.pack(data[i+1], data[i+2]);
				} else if (data[i] == -312) {
					leftLinesIndent = PackedTable.pack(data[i + 1], data[i + 2]);
				}
			}
		}

		//当设置了按字符特殊缩进时直接返回
		if(leftCharsIndent != Integer.MIN_VALUE) {
			return (leftCharsIndent & 1) != 0;
		}

		if(leftLinesIndent == 1) {
			BNIndex = Integer.MIN_VALUE;
		}
		if (editorType != 8 && editorType != 9 && editorType != 10 && editorType != 11 && editorType != 14){
			if (BNIndex >= 0) {
				return false;
			}
		}


		//属性定义的样式
		if(styleIndent != Integer.MIN_VALUE){
			return isParaSpecialIndentByChar(new SimpleAttributeSet(getStyle(styleIndent)));
		}
		return false;
	}

	public boolean isShowRevisionInsertDelete(AttributeSet2 attrSet) {
		return (getAttribute(attrSet, -392) == 1);
	}

	public boolean isShowRevisionAttribute(AttributeSet2 attrSet) {
		return (getAttribute(attrSet, -391) == 1);
	}

	public boolean isShowRevisionComment(AttributeSet2 attrSet) {
		return (getAttribute(attrSet, -393) == 1);
	}

	public boolean isReversionHidden(AttributeSet2 attrSet, AttributeSet2 resolveParent, LayoutContext layoutContext) {
		return false;
	}

	public boolean isSS() {
		return ((editorType == 7) 
				|| (editorType == 12));
	}

	//字符是否显示阴影,返回true标识有阴影，否则没有阴影
	public boolean isShadow(AttributeSet2 attrSet) {
		// Returns true when the low bit of -296 is set or when CharAttrs reports a char size above
		// 0.
		return ((getAttribute(attrSet, -296) & 1) == 1) || (CharAttrs.getCharSize(this, attrSet) > 0);
	}

	public boolean isShadow(AttributeSet2 attrSet, AttributeSet2 backupAttribute) {
		return (getAttribute(attrSet, backupAttribute, -296) & 1) == 1
				|| (CharAttrs.getCharSize(this, attrSet) > 0);
	}

	public boolean isUnitedChar(AttributeSet2 sas) {
		return isUnitedChar(sas.getAttributes(doors));
	}

	public boolean isUnitedChar(short[] array) {
		return getAttr(array, -277) == 1;
	}

	public boolean isPrintHidden(AttributeSet2 attrSet) {
		return getAttribute(attrSet, -267) == 1;
	}

	public boolean isSpecialAttr(AttributeSet2 attrSet) {
		short[] otherAttr = attrSet.getOtherAttr();
		short[] charArray = attrSet.getAttributes(doors);
		// Returns true if any of these holds; for the two otherAttr ids a value of 0 or more
		// counts as present.
		return (getAttribute(otherAttr, 32733) >= 0
				|| getAttribute(charArray, -277) == 1
				|| getAttribute(charArray, -282) > 0
				|| (getAttribute(charArray, 16040, 16) & 3) > 0
				|| getAttribute(otherAttr, 32732) >= 0);
	}

	public boolean isProtectNoDisplay(AttributeSet2 attrSet) {
		return getAttribute(attrSet, -535)==1;
	}

	/**
	 * 允许分页断行
	 * 
	 * @param allow 是否可以分页断行
	 */
	public void setAllowMultipage(boolean allow) {
	}

	public boolean isShapeHiddenForView(AttributeSet2 attrSet,LayoutContext alc, boolean isForView) {
		return false;
	}

	public boolean isTrackRevisions(AttributeSet2 attrSet) {
		return (getAttribute(attrSet, -395) & 1) == 1;
	}

	public boolean isSectionHidden(AttributeSet2 attr) {
		return getAttribute(attr, -160)==1;//隐藏
	}

	public boolean isSectionHeaderFooterFollow(AttributeSet2 attr) {
		return getAttribute(attr, -364)==1;
	}

	public boolean isSectionProtected(AttributeSet2 attr) {
		return getAttribute(attr, -51)==1;
	}
	public boolean isPlaceHolder(AttributeSet2 attrSet) {
		// Only the low nibble counts, and values 1 to 9 mean a placeholder. 0x13 gives 3 and is
		// true; 0x1A gives 10 and is false.
		byte flag = (byte) (getPlaceHolder(attrSet) & 0x0f);
		return flag > 0 && flag <=9;
	}

	/**
	 * Adjust Right Indent When Defining Grid
	 */

	public void setAutoFitRightIndentToGrid(SimpleAttributeSet sas, boolean b) {
		// Bit 0x10 marks the option as explicitly set and 0x02 holds its value. Clearing keeps
		// 0x10 and masks off 0x02 and the sign bit. With i = 0, true stores 0x12 and false stores
		// 0x10.
		int i = getAttribute(sas, -320);
		i = b ? i | 0x12 : (i | 0x10) & 0x7ffffffd;
		AttributeUtils.setAttrValue(sas, -320, i);
	}

	public void setAutoFitChineseNumberSpace(SimpleAttributeSet sas, boolean b) {
		// Same pattern: 0x800 is the set marker and 0x20 the value. With i = 0, true gives 0x820
		// and false gives 0x800.
		int i = getAttribute(sas, -318);
		i = b ? i | 0x820 : (i | 0x800) & 0x7fffffdf;
		AttributeUtils.setAttrValue(sas, -318, i);
	}

	public void setAutoFitChineseEnglishSpace(SimpleAttributeSet sas, boolean b) {
		// Marker 0x400, value 0x10, in the same -318 word as the other line-break options.
		int i = getAttribute(sas, -318);
		i = b ? i | 0x410 : (i | 0x400) & 0x7fffffef;
		AttributeUtils.setAttrValue(sas, -318, i);
	}

	public void setAllowPunctuationOverflow(SimpleAttributeSet sas, boolean b) {
		// Marker 0x100, value 0x04.
		int i = getAttribute(sas, -318);
		i = b ? i | 0x104 : (i | 0x100) & 0x7ffffffb;
		AttributeUtils.setAttrValue(sas, -318, i);
	}

	/**
	 * 允许在英文单词中间换行
	 */

	public void setAllowEnglishNewLineInWord(SimpleAttributeSet sas, boolean b) {
		int i = getAttribute(sas, -318);
		// Marker 0x80, value 0x02.
		i = b ? i | 0x82 : (i | 0x80) & 0x7ffffffd;
		AttributeUtils.setAttrValue(sas, -318, i);
	}

	/**
	 * 允许行首标点压缩
	 */

	public void setAllowLineStartPuncuationCompress(SimpleAttributeSet sas, boolean b) {
		int i = getAttribute(sas, -318);
		// Marker 0x200, value 0x08.
		i = b ? i | 0x208 : (i | 0x200) & 0x7ffffff7;
		AttributeUtils.setAttrValue(sas, -318, i);
	}

	/**
	 * 换行时不增加空格符
	 */

	public void setAddNoSpaceForShift(SimpleAttributeSet sas, boolean b) {
		AttributeUtils.setAttrValue(sas, -56, b ? 1 : 0);
	}

	public void setAdjustEnglishPunctuationSpace(SimpleAttributeSet sas, boolean b) {
		int i = getAttribute(sas, -396);
		// Marker 0x8, value 0x1, in the -396 word.
		i = b ? i | 0x9 : (i | 0x8) & 0x7ffffffe;
		AttributeUtils.setAttrValue(sas, -396, i);
	}

	public boolean isNoNewPageInPara(short[] sas) {
		return (getAttribute(sas, -319, 0x80) & 0x2) == 0x2;
	}

	public boolean isNoSpaceBetweenSamePara(AttributeSet2 attr) {
		return isNoSpaceBetweenSamePara(attr.getAttributes(doors));
	}

	public boolean isNoSpaceBetweenSamePara(short[] sas) {
		return (getAttribute(sas, -320, 8) & 1) == 1;
	}

	public boolean isOnlyCompressPunctuationSpace(AttributeSet2 attr) {
		return isOnlyCompressPunctuationSpace(attr.getAttributes(doors));
	}

	public boolean isOnlyCompressPunctuationSpace(short[] sas) {
		return (getAttribute(sas, -396, 16) & 2) == 2;
	}

	public boolean isParaAfterSpaceByChar(AttributeSet2 attr) {
		return isParaAfterSpaceByChar(attr.getAttributes(doors));
	}

	public boolean isParaAfterSpaceByChar(short[] sas) {
		return (getAttribute(sas, -323) & 1) != 0;
	}

	public boolean isParaBeforeSpaceByChar(AttributeSet2 attr) {
		return isParaBeforeSpaceByChar(attr.getAttributes(doors));
	}

	public boolean isParaBeforeSpaceByChar(short[] sas) {
		return (getAttribute(sas, -324) & 1) != 0;
	}

	public boolean isParaCollapse(AttributeSet2 attr) {
		return getAttribute(attr, -53) == 1;
	}

	public boolean isParaSnapToGrid(AttributeSet2 attr) {
		return isParaSnapToGrid(attr.getAttributes(doors));
	}

	public boolean isParaSnapToGrid(short[] sas) {
		return (getAttribute(sas, -320, 32) & 4) == 4;
	}

	public boolean isParaRightIndentByChar(AttributeSet2 attr) {
		return isParaRightIndentByChar(attr.getAttributes(doors));
	}

	public boolean isParaRightIndentByChar(short[] sa) {
		return (getAttribute(sa, -326) & 1) != 0;
	}

	public void setCharPosition(SimpleAttributeSet attr, float pos) {
		int posCode = getAttribute(attr, -292);
		// The sign of the stored value carries raise or lower, and a stored 0 counts as positive.
		// pos is kept in hundredths and truncated, so pos 3.5 stores 350, or -350 if the old value
		// was negative.
		int posType = posCode >= 0 ? 1 : -1;
		int posValue = (int) (pos * 10000f / 100.0f);
		AttributeUtils.setAttrValue(attr, -292, Math.abs(posValue) * posType);
	}

	/**
	 * 设置字符位置类型：1 提升，2 降低，其余为标准
	 */
	public void setCharPositionType(SimpleAttributeSet attr, int posType) {
		int posCode = getAttribute(attr, -292);
		// An unset value of 0 becomes 30 before the sign is applied, so choosing type 1 on a fresh
		// set stores 30 and type 2 stores -30. Any other type stores 0.
		posCode = posCode == 0 ? 30 : posCode;
		posCode = posType == 1 ? Math.abs(posCode) : posType == 2 ? -Math.abs(posCode) : 0;
		AttributeUtils.setAttrValue(attr, -292, posCode);
	}

	/**
	 * 设置characterspace
	 */
	public void setCharSpace(SimpleAttributeSet attr, float pos) {
		int posCode = getAttribute(attr, -293);
		// The sign is preserved here as in setCharPosition: pos 1.25 stores 125, or -125 when the
		// stored value is negative.
		int posType = posCode >= 0 ? 1 : -1;
		int posValue = (int) (pos * 10000f / 100.0f);
		AttributeUtils.setAttrValue(attr, -293, Math.abs(posValue) * posType);
	}

	/**
	 * 设置characterspace类型：1 加宽，2 紧缩，其余为标准
	 */
	public void setCharSpaceType(SimpleAttributeSet attr, int posType) {
		int posCode = getAttribute(attr, -293);
		// 0 becomes 30 here too. Type 2 stores the negative magnitude, type 1 the positive one,
		// and any other type stores 0.
		posCode = posCode == 0 ? 30 : posCode;
		posCode = posType == 2 ? -Math.abs(posCode) : posType == 1 ? Math.abs(posCode) : 0;
		AttributeUtils.setAttrValue(attr, -293, posCode);
	}

	public void setCharZoom(SimpleAttributeSet attr, float pos) {
		// pos 1.5 stores 150, and the fraction beyond hundredths is truncated.
		int posCode = (int) (pos * 100.0f);
		AttributeUtils.setAttrValue(attr, -290, posCode);
	}

	public void setCharShading(SimpleAttributeSet sas, short[] shading) {
		int index;
		if (shading == null) {
			// Null shading stores Integer.MIN_VALUE, while the border setters below store
			// -2147483647 for null.
			index = Integer.MIN_VALUE;
		} else {
			// The data is added to the library and then referenced from the system sheet under the
			// same type code.
			index = getLib().addData(shading, 268435479);
			getLib().addReference(-1, -1, -1, 268435479, index, doors.getSysSheet().getSheetID());
		}
		AttributeUtils.setAttrValue(sas, 62, index);
	}

	public void setCharBorder(SimpleAttributeSet sas, short[] border) {
		int index;
		if (border == null) {
			index = -2147483647;
		} else {
			index = getLib().addData(border, 268435478);
			getLib().addReference(-1, -1, -1, 268435478, index, doors.getSysSheet().getSheetID());
		}
		AttributeUtils.setAttrValue(sas, 51, index);
	}

	public void setCharBorderTwo(SimpleAttributeSet sas, short[] border) {
		int index;
		if (border == null) {
			index = -2147483647;
		} else {
			index = getLib().addData(border, 268435478);
			getLib().addReference(-1, -1, -1, 268435478, index, doors.getSysSheet().getSheetID());
		}
		AttributeUtils.setAttrValue(sas, 150, index);
	}

	public void setCapsType(SimpleAttributeSet sas, int type) {
		AttributeUtils.setAttrValue(sas, -295, type);
	}

	public void setBold(SimpleAttributeSet sas, boolean b) {
		AttributeUtils.setAttrValue(sas, -306, b ? 1 : 0);
	}

	public void setBoldComplexText(SimpleAttributeSet sas, boolean b) {
		AttributeUtils.setAttrValue(sas, -284, b ? 1 : 0);
	}

	/**
	 * 粗斜体：0x01 粗体，0x02 斜体
	 */
	public void setBoldItalicType(SimpleAttributeSet sas, int type) {
		// Bit 0 goes to -306 and bit 1 to -305, so type 3 stores 1 in both and type 2 stores 0 and
		// 1.
		AttributeUtils.setAttrValue(sas, -306, type & 1);
		AttributeUtils.setAttrValue(sas, -305, (type & 2) >> 1);
	}

	public void setBoldItalicTypeComplexText(SimpleAttributeSet sas, int type) {
		AttributeUtils.setAttrValue(sas, -284, type & 1);
		AttributeUtils.setAttrValue(sas, -283, (type & 2) >> 1);
	}

	public void setAsiaName(SimpleAttributeSet sas, String name) {
		// A null or empty name stores Integer.MIN_VALUE and adds nothing to the library.
		AttributeUtils.setAttrValue(sas, 107,
				name != null && name.length() != 0 ? getLib().addData(name, 536870972) : Integer.MIN_VALUE);
	}

	public void setAsiaNameIndex(SimpleAttributeSet sas, int index) {
		AttributeUtils.setAttrValue(sas, 107, index);
	}

	public void setAutoshape(SimpleAttributeSet sas, int value) {
		AttributeUtils.setAttrValue(sas, 32732, value);
	}

	public void setBNIndex(SimpleAttributeSet sas, int index) {
		AttributeUtils.setAttrValue(sas, -10, index);
	}

	public void setBNLevel(SimpleAttributeSet sas, byte level) {
		// Level -1 is stored as Integer.MIN_VALUE. Other levels are stored as is.
		if (level == -1) {
			AttributeUtils.setAttrValue(sas, -54, Integer.MIN_VALUE);
			return;
		}
		AttributeUtils.setAttrValue(sas, -54, level);
	}

	public void setBNSequence(SimpleAttributeSet sas, int[] sequence) {
		AttributeUtils.setAttrValue(sas, 32735,
				sequence != null ? getLib().addData(sequence, 536870967) : Integer.MIN_VALUE);
	}

	public void setBasedStyle(SimpleAttributeSet sas, int styleIndex) {
		// Any negative index is stored as Integer.MIN_VALUE, which isParaLeftIndentByChar treats
		// as "no based-on style".
		if (styleIndex < 0) {
			AttributeUtils.setAttrValue(sas, -307, Integer.MIN_VALUE);
			return;
		}
		AttributeUtils.setAttrValue(sas, -307, styleIndex);
	}

	public short[] setBorderDistanceTop(short[] sas, float pos) {
		int posCode = (int) (pos * 10000f / 100.0f);
		return AttributeUtils.setAttr(sas, -24, posCode);
	}

	public short[] setBorderDistanceBottom(short[] sas, float pos) {
		int posCode = (int) (pos * 10000f / 100.0f);
		return AttributeUtils.setAttr(sas, -23, posCode);
	}

	public short[] setBorderDistanceLeft(short[] sas, float pos) {
		int posCode = (int) (pos * 10000f / 100.0f);
		return AttributeUtils.setAttr(sas, -26, posCode);
	}

	public short[] setBorderDistanceRight(short[] sas, float pos) {
		int posCode = (int) (pos * 10000f / 100.0f);
		return AttributeUtils.setAttr(sas, -25, posCode);
	}

	public short[] setBorderDistanceFrom(short[] sas, int type) {
		return setElementAttribute(sas, null, -22, type);
	}

	public short[] setBorderWidth(float width, short[] sas) {
		int posCode = (int) (width * 100.0f);
		return AttributeUtils.setAttr(sas, -203, posCode);
	}

	public short[] setBorderLineType(int type, short[] sas) {
		return AttributeUtils.setAttr(sas, -205, type);
	}

	public short[] setBorderColor(com.android.a.a.g color, short[] sas) {
		// A null color stores -2147483647.
		return AttributeUtils.setAttr(sas, -204, color == null ? -2147483647 : color.d());
	}

	public void setBorderSetting(SimpleAttributeSet sas, short[] setting) {
		// Null and empty both store -2147483647.
		if (setting == null) {
			AttributeUtils.setAttrValue(sas, 151, -2147483647);
			return;
		}
		if (setting.length == 0) {
			AttributeUtils.setAttrValue(sas, 151, -2147483647);
			return;
		}
		AttributeUtils.setAttrValue(sas, 151, getLib().addData((Object) setting, 536870969));
	}

	public short[] setBorderIsInFront(short[] sas, boolean is) {
		return setElementAttribute(sas, null, -18, is ? 1 : 0);
	}

	public void setBorderIsSurroundHeader(SimpleAttributeSet sas, boolean is) {
		AttributeUtils.setAttrValue(sas, -17, is ? 1 : 0);
	}

	public void setBorderIsSurroundFooter(SimpleAttributeSet sas, boolean is) {
		AttributeUtils.setAttrValue(sas, -16, is ? 1 : 0);
	}

	public short[] setBorderHasShadow(short[] sas, boolean is) {
		return setElementAttribute(sas, null, -15, is ? 1 : 0);
	}

	public void setBorderAlignWithTableSection(SimpleAttributeSet sas, boolean is) {
		AttributeUtils.setAttrValue(sas, -21, is ? 1 : 0);
	}

	public short[] setBorderApplyToFirstPage(short[] sas, boolean is) {
		return setElementAttribute(sas, null, -20, is ? 1 : 0);
	}

	public short[] setBorderApplyToOtherPage(short[] sas, boolean is) {
		return setElementAttribute(sas, null, -19, is ? 1 : 0);
	}

	public short[] setAboveMargin(short[] sas, float pos) {
		int posCode = (int) (pos * 10000f / 100.0f);
		return AttributeUtils.setAttr(sas, -47, posCode);
	}

	public short[] setBelowMargin(short[] sas, float pos) {
		int posCode = (int) (pos * 10000f / 100.0f);
		return AttributeUtils.setAttr(sas, -46, posCode);
	}

	public void setBindingLinePosition(SimpleAttributeSet sas, int type) {
		AttributeUtils.setAttrValue(sas, -42, type);
	}

	public short[] setBindingLine(short[] sas, float pos) {
		int posCode = (int) (pos * 10000f / 100.0f);
		return AttributeUtils.setAttr(sas, -43, posCode);
	}

	/**
	 * 文档在指定的网格上对齐字符
	 */
	public void setCharSnapToGrid(SimpleAttributeSet sas, boolean b) {
		final int val = b ? 1 : 0;
		AttributeUtils.setAttrValue(sas, -289, val);
	}

	public void setAutoSpaceFontSize(SimpleAttributeSet sas, float pos) {
		int posCode = (int)(pos * 10000f / 100f);
		AttributeUtils.setAttrValue(sas, -288, posCode);
	}

	public boolean isSyllableBreak(short[] arr) {
		return getAttribute(arr, -13) == 1;
	}

	public boolean isSyllableBreak(AttributeSet2 as) {
		return isSyllableBreak(as.getAttributes(doors));
	}

	public int preAddStyle() {
		return 0;
	}

	/**
	 * 删除样式
	 * 
	 * @param style
	 * @param undoable
	 */
	public void removeStyle(String style, boolean undoable) {

	}

	/**
	 * 删除样式
	 * 
	 * @param style
	 */
	public void removeStyle(String style) {

	}

	public boolean isStyleInUse(int styleIndex) {
		// For editor type 12 no style is ever reported in use.
		if (editorType == 12) {
			return false;
		}
		// The in-use list is the int array at aux sheet 50, row 1, and a missing list means
		// nothing is in use.
		int[] data = (int[]) getData(doors.getAuxSheet(), 50, 1);
		if (data == null) {
			return false;
		}
		for (int i = 0; i < data.length; i++) {
			if (styleIndex == data[i]) {
				return true;
			}
		}
		return false;
	}

	public void removeStyleInUse(int styleIndex) {
		if (editorType == 12) {
			return;
		}
		int[] data = (int[]) getData(doors.getAuxSheet(), 50, 1);
		if (data == null) {
			return;
		}
		// Only the first matching entry is removed. The shorter array replaces the stored one.
		for (int i = 0; i < data.length; i++) {
			if (styleIndex == data[i]) {
				int[] newData = new int[data.length - 1];
				System.arraycopy(data, 0, newData, 0, i);
				System.arraycopy(data, i + 1, newData, i, data.length - i - 1);
				SheetDataUtils.setSheetData(doors, doors.getAuxSheet(), 50, 1, newData);
				break;
			}
		}
	}

	public void removeStyleValid(int styleIndex) {
		if (editorType == 12) {
			return;
		}
		// The valid-style list lives at system sheet 19, row 4, which is a different store from
		// the in-use list.
		int[] data = (int[]) getData(doors.getSysSheet(), 19, 4);
		if (data == null) {
			return;
		}
		for (int i = 0; i < data.length; i++) {
			if (styleIndex == data[i]) {
				int[] newData = new int[data.length - 1];
				System.arraycopy(data, 0, newData, 0, i);
				System.arraycopy(data, i + 1, newData, i, data.length - i - 1);
				setWPSheetData(doors, doors.getSysSheet(), 19, 4, newData);
				break;
			}
		}
	}

	public void resetAttrMemory() {
		// A -1 in the first slot is taken to mean the whole table is already reset, so attrMemory
		// must have at least one row.
		if (attrMemory[0][0] == -1) {
			return;
		}
		for (int i = 0; i < attrMemory.length; i++) {
			attrMemory[i][0] = -1;
		}
		memorySize = 0;
	}

	// 容错：移除已不存在的样式索引
	protected void rongcuo() {
		// Drops every listed index whose entry at aux sheet 50, row index + 2, is missing. -1 is
		// used as the removal mark, so a listed -1 would also be dropped.
		int[] data = (int[]) getData(doors.getSysSheet(), 19, 4);
		if (data == null) {
			return;
		}
		int length = data.length;
		boolean changed = false;
		for (int i = 0; i < data.length; i++) {
			if (getData(doors.getAuxSheet(), 50, data[i] + 2) == null) {
				length--;
				data[i] = -1;
				changed = true;
			}
		}
		// The list is written back only when something was removed.
		if (!changed) {
			return;
		}
		int[] newData = new int[length];
		int j = 0;
		for (int i = 0; i < data.length; i++) {
			if (data[i] != -1) {
				newData[j] = data[i];
				j++;
			}
		}
		setWPSheetData(doors, doors.getSysSheet(), 19, 4, newData);
	}

	// 容错：移除已不存在的样式索引
	protected void rongcuo1() {
		int[] data = (int[]) getData(doors.getAuxSheet(), 50, 1);
		if (data == null) {
			return;
		}
		// Unlike rongcuo, this writes the list back even when nothing was removed.
		int length = data.length;
		for (int i = 0; i < data.length; i++) {
			if (getData(doors.getAuxSheet(), 50, data[i] + 2) == null) {
				length--;
				data[i] = -1;
			}
		}
		int[] newData = new int[length];
		int j = 0;
		for (int i = 0; i < data.length; i++) {
			if (data[i] != -1) {
				newData[j] = data[i];
				j++;
			}
		}
		SheetDataUtils.setSheetData(doors, doors.getAuxSheet(), 50, 1, newData);
	}

}
