package emo.simpletext.model;

import app.doors.AttributeTable2;
import emo.simpletext.edit.TextRun;
import emo.simpletext.spacing.ZoomData2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;

/**
 * Turns typed values into int attribute entries, either in a SimpleAttributeSet or in a returned
 * short[] attribute array. Callers of the short[] setters must keep the returned array, because
 * AttributeUtils.setAttr may return a new one. Lengths are stored as value * 100 (float * 10000 /
 * 100), so 12.5 becomes 1250.
 */
public class STAttrStyleManager {
	
	protected Document2 doors;

	protected int printType;
	
	protected int editorType;
	
	public void setOriginalFontSize(SimpleAttributeSet attrSet, float value) {
		// Font sizes use a factor of 1000, not 100: 10.5 is stored as 10500.
		int v = (int)(value *10000f/10);
		AttributeUtils.setAttrValue(attrSet, -144, v);
	}

	public void setPGFieldType(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -272, value);
	}

	public short[] setPageLineCount(short[] oldAttr, int value) {
		oldAttr = AttributeUtils.setAttr(oldAttr, -33, value);
		return oldAttr;
	}

	public short[] setPageLineSpan(short[] oldAttr, float value) {		
		// Factor 10000 with no divisor: 0.5 becomes 5000.
		oldAttr = AttributeUtils.setAttr(oldAttr, -32, (int)(value * 10000f));
		return oldAttr;
	}

	public void setPageViewZoom(SimpleAttributeSet attrSet, ZoomData2 value) {
		AttributeUtils.setAttrValue(attrSet, 129, value == null ? Integer.MIN_VALUE : getLib().setValue(value, 536870971));
	}

	public short[] setPaperHeight(short[] oldAttrs, float value) {
		// Factor 100: 210.5 becomes 21050.
		return this.setElementAttribute(oldAttrs, null, -29, (int)(value *10000f/ 100));
	}

	public short[] setPaperSize(short[] oldAttrs, int value) {
		return this.setElementAttribute(oldAttrs, null, -31, value);
	}

	public short[] setPaperWidth(short[] oldAttrs, float value) {
		return this.setElementAttribute(oldAttrs, null, -30, (int)(value *10000f/ 100));
	}

	public void setParaAboveBorder(SimpleAttributeSet attrSet, short[] border) {
		// A null border stores Integer.MIN_VALUE + 1 and calls neither setValue nor replaceInt. A
		// non-null border's index is passed to replaceInt together with the system sheet id before
		// it is stored.
		int v = Integer.MIN_VALUE + 1;
		if (border != null) {
			v = getLib().setValue(border, 268435478);
			getLib().replaceInt(-1, -1, -1, 268435478, v, doors.getSysSheet().getID());
		}
		AttributeUtils.setAttrValue(attrSet, 47, v);
	}

	public void setParaAfterSpace(SimpleAttributeSet attrSet, float value) {
		// Encoded as value * 100, then shifted; the low bit is left 0 here.
		int val = (int)(value *10000f/ 100);
		// Indent and spacing values are shifted left one bit so bit 0 can mark by-char units; this
		// setter leaves it 0. 12.5 gives 1250 and then 2500. Inputs beyond about ±10.7 million
		// overflow in the shift.
		val <<= 1;
		AttributeUtils.setAttrValue(attrSet, -323, val);
	}

	public void setParaAfterSpaceByChar(SimpleAttributeSet attrSet, float value) {
		int val = (int)(value *10000f/ 100);
		val <<= 1;
		// Bit 0 set means by-char units, so 12.5 is stored as 2501.
		val |= 1;
		AttributeUtils.setAttrValue(attrSet, -323, val);
	}

	public void setParaAlignType(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -329, value);
	}

	public void setParaBeforeSpace(SimpleAttributeSet attrSet, float value) {
		int val = (int)(value *10000f/ 100);
		val <<= 1;
		AttributeUtils.setAttrValue(attrSet, -324, val);
	}

	public void setParaBeforeSpaceByChar(SimpleAttributeSet attrSet, float value) {
		int val = (int)(value *10000f/ 100);
		val <<= 1;
		val |= 1;
		AttributeUtils.setAttrValue(attrSet, -324, val);
	}

	public void setParaBelowBorder(SimpleAttributeSet attrSet, short[] border) {
		int v = Integer.MIN_VALUE + 1;
		if (border != null) {
			v = getLib().setValue(border, 268435478);
			getLib().replaceInt(-1, -1, -1, 268435478, v, doors.getSysSheet().getID());
		}
		AttributeUtils.setAttrValue(attrSet, 48, v);
	}

	public void setParaBodyIndex(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -52, value);
	}

	public void setParaCentreBorder(SimpleAttributeSet attrSet, short[] border) {
		int v = Integer.MIN_VALUE + 1;
		if (border != null) {
			v = getLib().setValue(border, 268435478);
			getLib().replaceInt(-1, -1, -1, 268435478, v, doors.getSysSheet().getID());
		}
		AttributeUtils.setAttrValue(attrSet, 153, v);
	}

	public void setParaCollapse(SimpleAttributeSet attrSet, boolean value) {
		AttributeUtils.setAttrValue(attrSet, -53, value ? 1 : 0);
	}

	public void setParaIsAfterSpaceAuto(SimpleAttributeSet attrSet, boolean value) {
		AttributeUtils.setAttrValue(attrSet, -308, value ? 1 : 0);
	}

	public void setParaIsBeforeSpaceAuto(SimpleAttributeSet attrSet, boolean value) {
		AttributeUtils.setAttrValue(attrSet, -309, value ? 1 : 0);
	}

	public void setParaLeftBorder(SimpleAttributeSet attrSet, short[] border) {
		int v = Integer.MIN_VALUE + 1;
		if (border != null) {
			v = getLib().setValue(border, 268435478);
			getLib().replaceInt(-1, -1, -1, 268435478, v, doors.getSysSheet().getID());
		}
		AttributeUtils.setAttrValue(attrSet, 49, v);
	}

	public void setParaLeftIndent(SimpleAttributeSet attrSet, float value) {
		// This float sentinel is stored as Integer.MIN_VALUE, and no length is computed from it.
		// Any other value goes through the shift encoding.
		if (value != -2.1474836E09F) {
			int val = (int)(value *10000f/ 100);
			val <<= 1;
			AttributeUtils.setAttrValue(attrSet, -327, val);
		} else {
			AttributeUtils.setAttrValue(attrSet, -327, Integer.MIN_VALUE);
		}
	}

	public void setParaLeftIndentByChar(SimpleAttributeSet attrSet, float value) {
		if (value != -2.1474836E09F) {
			int val = (int)(value *10000f/ 100);
			val <<= 1;
			val |= 1;
			AttributeUtils.setAttrValue(attrSet, -327, val);
		} else {
			AttributeUtils.setAttrValue(attrSet, -327, Integer.MIN_VALUE);
		}
	}

	public void setParaLevel(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -328, value);
	}

	public void setParaLineSpaceType(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -322, value);
	}

	public void setParaLineSpaceValue(SimpleAttributeSet attrSet, float value) {
		int val = (int)(value *10000f/ 100);
		AttributeUtils.setAttrValue(attrSet, -321, val);
	}

	public void setParaPGHidden(SimpleAttributeSet attrSet, boolean value) {
		AttributeUtils.setAttrValue(attrSet, -314, value ? 1 : 0);
	}

	public void setParaRightBorder(SimpleAttributeSet attrSet, short[] border) {
		int v = Integer.MIN_VALUE + 1;
		if (border != null) {
			v = getLib().setValue(border, 268435478);
			getLib().replaceInt(-1, -1, -1, 268435478, v, doors.getSysSheet().getID());
		}
		AttributeUtils.setAttrValue(attrSet, 50, v);
	}

	public void setParaRightIndent(SimpleAttributeSet attrSet, float value) {
		if (value != -2.1474836E09F) {
			int val = (int)(value *10000f/ 100);
			val <<= 1;
			AttributeUtils.setAttrValue(attrSet, -326, val);
		} else {
			AttributeUtils.setAttrValue(attrSet, -326, Integer.MIN_VALUE);
		}
	}

	public void setParaRightIndentByChar(SimpleAttributeSet attrSet, float value) {
		if (value != -2.1474836E09F) {
			int val = (int)(value *10000f/ 100);
			val <<= 1;
			val |= 1;
			AttributeUtils.setAttrValue(attrSet, -326, val);
		} else {
			AttributeUtils.setAttrValue(attrSet, -326, Integer.MIN_VALUE);
		}
	}

	public void setParaShading(SimpleAttributeSet attrSet, short[] value) {
		// A null shading stores Integer.MIN_VALUE and skips the library calls.
		int v = Integer.MIN_VALUE;
		if (value != null) {
			v = getLib().setValue(value, 268435479);
			getLib().replaceInt(-1, -1, -1, 268435479, v, doors.getSysSheet().getID());
		}
		AttributeUtils.setAttrValue(attrSet, 154, v);
	}

	public void setParaSnapToGrid(SimpleAttributeSet attrSet, boolean value) {
		int av = getAttribute(attrSet, -320);
		// Bit 0x20 is set on both branches, so the attribute also records that snap-to-grid was
		// set explicitly; bit 0x04 holds the value. Starting from 0, true gives 0x24 (36) and
		// false gives 0x20 (32). The false mask also clears bit 31, which the true branch leaves
		// as it was.
		av = value ? (av|0x24) : ((av|0x20) & 0x7FFFFFFB);
		AttributeUtils.setAttrValue(attrSet, -320, av);
	}

	public void setParaSpecialIndentByChar(SimpleAttributeSet attrSet, float value) {
		if (value != -2.1474836E09F) {
			// 符号沿用原有特殊缩进的正负
			int val = (getAttribute(attrSet, -325) >= 0 ? 1 : -1) * (int)(Math.abs(value) *10000f/ 100);
			val <<= 1;
			val |= 1;
			AttributeUtils.setAttrValue(attrSet, -325, val);
		} else {
			AttributeUtils.setAttrValue(attrSet, -325, Integer.MIN_VALUE);
		}
	}

	public void setParaSpecialIndentType(SimpleAttributeSet attrSet, int value) {
		int val = getAttribute(attrSet, -325);

		if (val == 0) {
			val = 30;
		}

		// The sign of the stored -325 value is the special indent type: type 2 forces it negative,
		// type 1 forces it positive, and any other type stores 0, dropping the magnitude. A stored
		// 0 has no sign, so it is replaced by 30 first; type 2 on an empty value then stores -30.
		AttributeUtils.setAttrValue(attrSet, -325, value == 2 ? -Math.abs(val) : value == 1 ? Math.abs(val) : 0);
	}

	public void setParaSpecialIndentValue(SimpleAttributeSet attrSet, float value) {
		if (value != -2.1474836E09F) {
			// 符号沿用原有特殊缩进的正负
			int val = (getAttribute(attrSet, -325) >= 0 ? 1 : -1) * (int) (Math.abs(value) * 10000f / 100);
			val <<= 1;
			AttributeUtils.setAttrValue(attrSet, -325, val);
		} else {
			AttributeUtils.setAttrValue(attrSet, -325, Integer.MIN_VALUE);
		}
	}

	public void setParaSpecialType(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -311, value);
	}

	public void setParaVerAlignType(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -258, value);
	}
	
	public void setParaWorkTable(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -48, value);
	}

	public final void setParentPosition(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, 16527, value);
	}

	public void setPinYin(SimpleAttributeSet attrSet, TextRun value) {
		// Uses the auxiliary sheet through setNoneSharedObject, not getLib().
		AttributeUtils.setAttrValue(attrSet, 32733, value == null ? Integer.MIN_VALUE : setNoneSharedObject(doors.getAuxSheet(), 33, value));
	}

	public void setPlaceHolder(SimpleAttributeSet attrSet, byte value) {
		AttributeUtils.setAttrValue(attrSet, -5, value);
	}

	public void setPrintHidden(SimpleAttributeSet attrSet, boolean value) {
		AttributeUtils.setAttrValue(attrSet, -267, value ? 1 : 0);
	}

	public void setPrintType(int type) {
		this.printType = type;
	}
	
	public void setProtectNoDisplay(SimpleAttributeSet attrSet, boolean value) {
		AttributeUtils.setAttrValue(attrSet, -535, value ? 1 : 0);
	}

	public void setRangeShareCount(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, 16291, value);
	}

	public void setReplaceFontName(SimpleAttributeSet attrSet, String name) {
		int v = Integer.MIN_VALUE;
		// Both null and an empty name store Integer.MIN_VALUE, so no empty string is passed to
		// setValue.
		if (name != null && name.length() != 0) {
			v = getLib().setValue(name, 536870972);
		}
		AttributeUtils.setAttrValue(attrSet, 109, v);
	}

	public void setReplaceFontNameIndex(SimpleAttributeSet attrSet, int value) {
		// Writes the same key 109 as setReplaceFontName, but takes an index the caller already
		// holds.
		AttributeUtils.setAttrValue(attrSet, 109, value);
	}

	public void setRevision(SimpleAttributeSet attrSet, int[] value) {
		AttributeUtils.setAttrValue(attrSet, 16042, value == null ? Integer.MIN_VALUE : getLib().setValue(value, 536870967));
	}

	public void setRevisionBalloon(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -390, value);
	}

	public void setRevisionViewMode(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -394, value);
	}

	public short[] setRightMargin(short[] oldAttr, float value) {
		// value is a float, so the int literals still give float arithmetic; 2.5 becomes 250.
		oldAttr = AttributeUtils.setAttr(oldAttr, -44, (int)(value * 10000/ 100));
		return oldAttr;
	}

	public void setScriptType(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -297, value);
	}

	public void setSectAboveBorder(SimpleAttributeSet attrSet, short[] border) {
		// Section borders store Integer.MIN_VALUE for null, unlike the paragraph border setters.
		int v = Integer.MIN_VALUE;
		if (border != null) {
			v = getLib().setValue(border, 268435478);
			getLib().replaceInt(-1, -1, -1, 268435478, v, doors.getSysSheet().getID());
		}
		AttributeUtils.setAttrValue(attrSet, 146, v);
	}

	public void setSectBelowBorder(SimpleAttributeSet attrSet, short[] border) {
		int v = Integer.MIN_VALUE;
		if (border != null) {
			v = getLib().setValue(border, 268435478);
			getLib().replaceInt(-1, -1, -1, 268435478, v, doors.getSysSheet().getID());
		}
		AttributeUtils.setAttrValue(attrSet, 147, v);
	}

	public void setSectLeftBorder(SimpleAttributeSet attrSet, short[] border) {
		int v = Integer.MIN_VALUE;
		if (border != null) {
			v = getLib().setValue(border, 268435478);
			getLib().replaceInt(-1, -1, -1, 268435478, v, doors.getSysSheet().getID());
		}
		AttributeUtils.setAttrValue(attrSet, 148, v);
	}

	public void setSectRightBorder(SimpleAttributeSet attrSet, short[] border) {
		int v = Integer.MIN_VALUE;
		if (border != null) {
			v = getLib().setValue(border, 268435478);
			getLib().replaceInt(-1, -1, -1, 268435478, v, doors.getSysSheet().getID());
		}
		AttributeUtils.setAttrValue(attrSet, 149, v);
	}

	public void setSectionAlignType(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -333, value);
	}

	public void setSectionDirection(SimpleAttributeSet attrSet, int value) {
		this.setDirection(attrSet, value);
	}

	public void setSectionFirstPage(SimpleAttributeSet attrSet, boolean value) {
		int av = getAttribute(attrSet, -365);
		// Bit 0x04 records an explicit setting and bit 0x01 holds the value, so 0 becomes 5 for
		// true or 4 for false.
		av = value ? (av|0x05) : ((av|0x04) & 0x7FFFFFFE);
		AttributeUtils.setAttrValue(attrSet, -365, av);
	}

	public void setSectionGrid(SimpleAttributeSet attrSet, short[] value) {
		// Both null and an empty array store Integer.MIN_VALUE instead of a library index.
		if (value == null || value.length == 0) {
			AttributeUtils.setAttrValue(attrSet, 90, Integer.MIN_VALUE);
		} else {
			AttributeUtils.setAttrValue(attrSet, 90, getLib().setValue((Object) value, 536870963));
		}    
	}

	public void setSectionHeaderFooterFollow(SimpleAttributeSet attrSet, boolean value) {
		AttributeUtils.setAttrValue(attrSet, -364, value ? 1 : 0);
	}

	public void setSectionHidden(SimpleAttributeSet attrSet, boolean value) {
		AttributeUtils.setAttrValue(attrSet, -160, value ? 1 : 0);
	}

	public void setSectionMargin(SimpleAttributeSet attrSet, short[] value) {
		if (value == null || value.length == 0) {
			AttributeUtils.setAttrValue(attrSet, 113, Integer.MIN_VALUE);
		} else {
			AttributeUtils.setAttrValue(attrSet, 113, getLib().setValue((Object) value, 536870964));
		}
	}

	public void setSectionOddEvenPage(SimpleAttributeSet attrSet, boolean value) {
		int av = getAttribute(attrSet, -365);
		// Same scheme as first page, using bit 0x08 as the set marker and bit 0x02 as the value: 0
		// becomes 10 for true or 8 for false.
		av = value ? (av|0x0A) : ((av|0x08) & 0x7FFFFFFD);
		AttributeUtils.setAttrValue(attrSet, -365, av);
	}

	public void setSectionPaper(SimpleAttributeSet attrSet, short[] value) {
		if (value == null || value.length == 0) {
			AttributeUtils.setAttrValue(attrSet, 114, Integer.MIN_VALUE);
		} else {
			AttributeUtils.setAttrValue(attrSet, 114, getLib().setValue((Object) value, 536870965));
		}
	}

	public void setSectionPaperFirst(SimpleAttributeSet attrSet, int value) {
		// Any negative value is normalised to Integer.MIN_VALUE.
		if (value < 0) {
			AttributeUtils.setAttrValue(attrSet, -28, Integer.MIN_VALUE);
		} else {
			AttributeUtils.setAttrValue(attrSet, -28, value);
		}   
	}

	public void setSectionPaperOther(SimpleAttributeSet attrSet, int value) {
		if (value < 0) {
			AttributeUtils.setAttrValue(attrSet, -27, Integer.MIN_VALUE);
		} else {
			AttributeUtils.setAttrValue(attrSet, -27, value);
		}   
	}

	public void setSectionProtected(SimpleAttributeSet attrSet, boolean value) {
		AttributeUtils.setAttrValue(attrSet, -51, value ? 1 : 0);
	}

	public void setSectionTitlePosition(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -2, value);
	}

	public void setSectionType(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -363, value);
	}

	public short[] setShadingBackground(com.android.a.a.g value, short[] oldAttr) {
		// A null color stores -2147483647, which is Integer.MIN_VALUE + 1.
		oldAttr = AttributeUtils.setAttr(oldAttr, -212, value == null ? -2147483647 : value.d());
		return oldAttr;
	}

	public short[] setShadingForeground(com.android.a.a.g value, short[] oldAttr) {
		oldAttr = AttributeUtils.setAttr(oldAttr, -229, value == null ? -2147483647 : value.d());
		return oldAttr;
	}

	public short[] setShadingIndex(int value, short[] oldAttr) {
		oldAttr = AttributeUtils.setAttr(oldAttr, -230, value);
		return oldAttr;
	}

	public void setShadow(SimpleAttributeSet attrSet, boolean value) {
		int av = getAttribute(attrSet, -296);
		// Bit 0x10 is set on both branches; bit 0x01 holds the value. True first clears bits 0x0C
		// and bit 31, then sets 0xD1. False sets 0x10 and clears bit 0 and bit 31.
		av = value ? ((av&0x7FFFFFF3)|0xD1) : ((av|0x10) & 0x7FFFFFFE);
		AttributeUtils.setAttrValue(attrSet, -296, av);
	}
	
	/**
	 * 设置的shareCountSave属性没有逻辑作用
	 * @deprecated
	 */
	@Deprecated
	public final void setShareCountSave(boolean value) {
	}

	public void setShowGridType(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -399, value);
	}

	public void setSmartArtFlag(Paragraph paragraph, int flag) {
		paragraph.setOtherAttr(AttributeUtils.setAttr(paragraph.getOtherAttr(), 16565, flag));
	}

	public void setSource(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, 16369, value);
	}

	public void setStartLineNumber(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -350, value);
	}

	public void setStartPunctuation(SimpleAttributeSet attrSet, String value) {
		AttributeUtils.setAttrValue(attrSet, 120, value == null ? Integer.MIN_VALUE : getLib().setValue(value, 536870966));
	}

	public void setStrikeType(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -298, value);
	}

	public void setStyle(String name, short[] value) {

	}

	public void setStyleById(int id, short[] value) {

	}

	public void setStyleName(int type, String value) {

	}

	public void setStyleName2(int id, String styleId) {

	}

	public void setStyleType(int itemType, int styleId) {
		
	}

	public void setSyllableBreak(SimpleAttributeSet attrSet, boolean value) {
		AttributeUtils.setAttrValue(attrSet, -13, value ? 1 : 0);
	}

	public void setTabset(SimpleAttributeSet attrSet, short[] value) {
		// Null falls back to the editor-type default rather than to Integer.MIN_VALUE.
		AttributeUtils.setAttrValue(attrSet, 145, value == null ? AttributeUtils.getDefaultAttrValue(145, editorType) : getLib().setValue((Object) value, 536870969));
	}

	public void setTarget(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, 16370, value);
	}

	public final void setTemplateType(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, 16525, value);
	}

	public void setTextAdjustWidth(SimpleAttributeSet attrSet, short value) {
		AttributeUtils.setAttrValue(attrSet, 16428, value);
	}

	public void setTextBidiJoint(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -145, value);
	}

	public void setTextDirection(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -362, value);
	}

	public void setText_22font_flag(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -481, value);
	}

	public void setTouchedHyperlinkFontColorScheme(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -262, value);
	}

	public void setTouchedHyperlinkUnderlineColorScheme(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -261, value);
	}

	public void setUnderlineColor(SimpleAttributeSet attrSet, com.android.a.a.g value) {
		AttributeUtils.setAttrValue(attrSet, -299, value == null ? -2147483647 : value.d());
	}

	public void setUnderlineColorRGB(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -299, value);
	}

	public void setUnderlineColorScheme(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -266, value);
	}

	public void setUnderlineType(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -301, value);
	}

	public void setUnitedAsiaFontName(SimpleAttributeSet attrSet, String name) {
		int v = Integer.MIN_VALUE;
		if (name != null && name.length() != 0) {
			v = getLib().setValue(name, 536870972);
		}
		AttributeUtils.setAttrValue(attrSet, 111, v);
	}

	public void setUnitedCharAboveLength(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -274, value);
	}

	public void setUnitedCharFontSize(SimpleAttributeSet attrSet, float value) {
		// Same factor of 1000 as setOriginalFontSize, so 10.5 becomes 10500.
		int v = (int)(value *10000f/10);
		AttributeUtils.setAttrValue(attrSet, -276, v);
	}

	public void setUnitedCharZoom(SimpleAttributeSet attrSet, float value) {
		// Factor 100 with no shift: 1.5 becomes 150.
		int v = (int)(value *10000f/ 100);
		AttributeUtils.setAttrValue(attrSet, -275, v);
	}

	public void setUnitedLatinFontName(SimpleAttributeSet attrSet, String name) {
		int v = Integer.MIN_VALUE;
		if (name != null && name.length() != 0) {
			v = getLib().setValue(name, 536870972);
		}
		AttributeUtils.setAttrValue(attrSet, 110, v);
	}

	public void setUnitedText(SimpleAttributeSet attrSet, String value) {
		AttributeUtils.setAttrValue(attrSet, -6, value == null ? Integer.MIN_VALUE : getLib().setValue(value, 536870966));
	}

	public void setVaribale(SimpleAttributeSet attrSet, AttributeTable2 value) {
		AttributeUtils.setAttrValue(attrSet, 192, value == null ? Integer.MIN_VALUE : getLib().setValue(value, 536870985));
	}

	public void setVolumePageCount(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -37, value);    
	}

	public void setWillDeletedTabset(SimpleAttributeSet attrSet, float[] value) {
		AttributeUtils.setAttrValue(attrSet, 104,value == null ?AttributeUtils.getDefaultAttrValue(104, editorType) :getLib().setValue(value, 536870968));
	}

	public void setZoomFont(int value) {
	}
	
	public void sethasEmphasisMark(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -279, value);
	}
	
	public void setisMaster(SimpleAttributeSet attrSet, boolean value) {
		AttributeUtils.setAttrValue(attrSet, -330, value ? 1 : 0);
	}

	public void setisNoEndNote(SimpleAttributeSet attrSet, boolean value) {
		AttributeUtils.setAttrValue(attrSet, -334, value ? 1 : 0);
	}

	@Override
	public String toString() {
		// Requires doors and its system sheet to be non-null.
		return "AttrStyleManager which based on WorkBook \"" + doors.getSysSheet().getBook().getName()
				+ "\" ,Sheet \"" + doors.getSysSheet().getID() + "\"";
	}

	public void updateStyle(int type, SimpleAttributeSet style, int[] names) {
	}

	public void updateTemplate(String tName, int templateType, short[] templateAttr) {
	}
	
	/**
	 * Pairs an attribute and value with a copy of a style, and can record shared-library
	 * references for them.
	 */
	public static class AttrRecord {

		TextModel style;
		int attr;
		int value;

		public AttrRecord(Document2 doc, TextModel style, int attr, int value, int attrType) {
			if (style != null) {
				// The clone keeps later changes to the caller's style out of this record. update()
				// stores the reference without cloning.
				this.style = (TextModel) style.clone(); // 拷贝！
			}
			this.attr = attr;
			this.value = value;
			// With a null doc the fields are still set, but no references are recorded.
			if (doc == null) {
				return;
			}
			int sheetIndex = doc.getSysSheet().getID();
			// 对以下几种类型在共享属性库中登记引用，成对的类型需登记两次
			if (attrType == 268435470) {
				if (value == -1 || attr == -1) { // -1 表示无效
					return;
				}
				doc.getSharedAttrLib().replaceInt(-1, -1, -1, 268435470, attr, sheetIndex);
				doc.getSharedAttrLib().replaceInt(-1, -1, -1, 268435469, value, sheetIndex);
			} else if (attrType == 268435469) {
				if (attr == -1) { // -1 表示无效
					return;
				}
				doc.getSharedAttrLib().replaceInt(-1, -1, -1, 268435469, attr, sheetIndex);
			} else if (attrType == 268435468) {
				if (attr == -1 || value == -1) { // -1 表示无效
					return;
				}
				doc.getSharedAttrLib().replaceInt(-1, -1, -1, 268435468, attr, sheetIndex);
				doc.getSharedAttrLib().replaceInt(-1, -1, -1, 268435467, value, sheetIndex);
			} else if (attrType == 268435467) {
				if (attr == -1) { // -1 表示无效
					return;
				}
				doc.getSharedAttrLib().replaceInt(-1, -1, -1, 268435467, attr, sheetIndex);
			}

		}

		/**
		 * Changes the fields that hashCode uses, so a record should not be updated while it sits
		 * in a hash-based collection.
		 */
		public void update(TextModel style, int attr, int value) {
			this.style = style;
			this.attr = attr;
			this.value = value;
		}

		@Override
		public boolean equals(Object object) {
			if (object instanceof AttrRecord) {
				AttrRecord otherRecord = (AttrRecord) object;
				// A record is equal only if the other record's style is non-null and equal to this
				// one's, along with matching attr and value.
				return otherRecord.style != null
						&& otherRecord.attr == this.attr
						&& otherRecord.value == this.value
						&& otherRecord.style.equals(this.style);
			}
			return false;
		}

		@Override
		public int hashCode() {
			// Uses only attr and value, both of which equals also compares, so equal records
			// always have equal hashes.
			return this.value ^ this.attr;
		}

		@Override
		public String toString() {
			return this.attr + " " + this.value;
		}

	}

}
