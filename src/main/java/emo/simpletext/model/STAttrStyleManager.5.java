package emo.simpletext.model;

import emo.action.model.ClickActionInfo;
import emo.commonkit.ConstantPool;
import emo.commonkit.MeasureUtil;
import emo.commonkit.font.FontConstants;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.link.FileLink;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import app.doors.DoorsRecord;
import emo.simpletext.layout.CharStyle;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Reads typed values out of the document's attribute arrays. Sizes and distances are stored as
 * scaled integers: font sizes in thousandths, spacing, zoom and tabs in hundredths. A negative
 * index attribute means the value is not set.
 */
public class STAttrStyleManager {
	protected Document2 doors;
	protected int editorType;
	/**
	 * Cached style for text with no character attributes, filled by getCharFontAttrsForView. Once
	 * set, it is returned for every later default call, whatever flags that call passes.
	 */
	protected CharStyle defaultFontAttrs;
	/****************************************************************************/
	/**************************************字体**********************************/
	/****************************************************************************/

	/** 遍历文本区域的叶子元素，按字体名收集用到的字符 */
	public Hashtable getFontAndChar() {
		// Walks leaf paragraphs from offset 0 and stops at the first one that ends past the end of
		// area 0.
		ElementCursor traverser = doors.getLeafPath(0L);
		Hashtable font_long = new Hashtable();

		// p keeps the last non-null cursor so it can be recycled after the loop leaves traverser
		// null.
		ElementCursor p = traverser;
		while (traverser != null) {
			p = traverser;
			if (traverser.getEndOffset() > doors.getAreaEndOffset(0L)) {
				break;
			}
			Paragraph paragraph = traverser.getElement();
			long offset = traverser.getStartOffset2();
			if (paragraph != null && paragraph.getAttributes(doors) != null) {
				String vfn = getAsiaName(paragraph, doors.getParagraph(offset));
				String hfn = getLatinName(paragraph, doors.getParagraph(offset));
				String cfn = getComplexTextName(paragraph, doors.getParagraph(offset));
				// Every character is recorded under all three font names (Asian, Latin and complex
				// script), because any of them may be used to render it.
				char[] chars = paragraph.getText().toCharArray();
				for (int j = 0; j < chars.length; j++) {
					// addFontChar returns the table, so the result is reassigned on each call.
					font_long = addFontChar(vfn, chars[j], font_long);
					font_long = addFontChar(hfn, chars[j], font_long);
					font_long = addFontChar(cfn, chars[j], font_long);
				}
			}
			traverser = traverser.next();
		}
		ElementCursor.recycle(p);

		return font_long;
	}

	/**
	 * 取得显示用的字符属性。flags 决定各项是从属性中读取还是取默认值；
	 * 无任何属性时结果会缓存到 defaultFontAttrs。
	 */
	public CharStyle getCharFontAttrsForView(ViewAttrFlags flags, AttributeSet2 charAttr, AttributeSet2 paraAttr,
			short[] extraAttrs) {
		short[] charAttrs = charAttr.getAttributes(doors);
		short[] paraAttrs = paraAttr.getAttributes(doors);
		// A null attribute array gives a fresh style that is not cached.
		if (charAttrs == null) {
			return new CharStyle();
		}
		// Counts as default only when there are no character attributes, slot 0 of the paragraph
		// attributes is zero, and there are no extra attributes. Only then is the result cached at
		// the end.
		boolean isDefault = charAttrs.length == 0 && getAttr(paraAttrs, 0) == 0 && extraAttrs == null;
		if (isDefault && defaultFontAttrs != null) {
			return defaultFontAttrs;
		}
		if (charAttr != null && paraAttr != null) {
			FileLink link = getHyperLink(charAttr);
			// A hyperlink changes attribute lookup only when its link reports isModified.
			boolean hasLink = link != null && link.isModified();
			CharStyle style = new CharStyle();
			int strikeType;
			if (flags.readStrike) {
				strikeType = getStrikeType(charAttrs, paraAttrs, hasLink);
			} else {
				strikeType = AttributeUtils.getDefaultValueForSheet(-298, editorType, doors);
			}
			// Any strike value other than 1 or 2 becomes 0. The script and caps mappings below
			// follow the same rule.
			style.strikeType = strikeType == 1 ? (byte) 1 : strikeType == 2 ? (byte) 2 : (byte) 0;
			int scriptType;
			if (flags.readScript) {
				scriptType = getScriptType(charAttrs, paraAttrs, hasLink);
			} else {
				scriptType = AttributeUtils.getDefaultValueForSheet(-297, editorType, doors);
			}
			style.scriptType = scriptType == 1 ? (byte) 1 : scriptType == 2 ? (byte) 2 : (byte) 0;
			int decorateType;
			if (flags.readDecorate) {
				decorateType = getDecorateType(charAttrs, paraAttrs, hasLink);
			} else {
				decorateType = AttributeUtils.getDefaultValueForSheet(-296, editorType, doors);
			}
			// Decorate values 2 and 3 map to effect 1, 4 to 2, 8 to 3, and anything else to 0.
			style.effectType = decorateType != 2 && decorateType != 3
					? decorateType == 4 ? (byte) 2 : decorateType == 8 ? (byte) 3 : (byte) 0 : (byte) 1;
			// When readShadow is false, decorateType still holds the value from the decorate step,
			// so shadow comes from that value instead.
			if (flags.readShadow) {
				decorateType = getDecorateType(charAttrs, paraAttrs, hasLink);
			}
			// Decorate values 1 and 3 carry a shadow. Value 3 therefore gives both effect 1 and a
			// shadow.
			style.shadow = decorateType == 1 || decorateType == 3;
			int capsType;
			if (flags.readCaps) {
				capsType = getCapsType(charAttrs, paraAttrs, hasLink);
			} else {
				capsType = AttributeUtils.getDefaultValueForSheet(-295, editorType, doors);
			}
			style.capsType = capsType == 2 ? (byte) 2 : capsType == 1 ? (byte) 1 : (byte) 0;
			style.hidden = flags.readHidden ? isHidden(charAttrs, paraAttrs, hasLink)
					: AttributeUtils.getDefaultValueForSheet(-294, editorType, doors) == 1;
			style.fieldHidden = flags.readFieldHidden ? isFieldHidden(charAttr)
					: (AttributeUtils.getDefaultValue(16043, editorType) & 2) == 2;
			style.inField = flags.readField ? isField(charAttr)
					: (AttributeUtils.getDefaultValue(16043, editorType) & 1) == 1;
			// hasTarget is left at the CharStyle default when the flag is off.
			if (flags.readTarget) {
				style.hasTarget = getTarget(charAttr) != 0;
			}
			style.underlineType = (byte) (flags.readUnderlineType ? getUnderlineType(charAttrs, paraAttrs, hasLink)
					: AttributeUtils.getDefaultValue(-301, editorType));
			style.underlineColor = flags.readUnderlineColor ? getUnderlineColorForView(charAttrs, paraAttrs, hasLink)
					: ConstantPool.colorFromRgb(0, 0, 0);
			style.charZoom = flags.readCharZoom ? getCharZoom(charAttrs, paraAttrs, hasLink)
					: AttributeUtils.getDefaultValue(-290, editorType) / 100.0F;
			// The value is stored in hundredths and then scaled to view units. For example, 150
			// becomes 1.5 * unitScale.
			style.charSpace = (flags.readCharSpace ? getAttribute(charAttrs, paraAttrs, -293, hasLink)
					: AttributeUtils.getDefaultValue(-293, editorType)) / 100.0F * MeasureUtil.unitScale;
			style.charPosition = (flags.readCharPosition ? getAttribute(charAttrs, paraAttrs, -292, hasLink)
					: AttributeUtils.getDefaultValue(-292, editorType)) / 100.0F * MeasureUtil.unitScale;
			float fontSize;
			if (flags.readFontSize) {
				fontSize = getFontSize(charAttrs, paraAttrs, hasLink);
			} else {
				fontSize = AttributeUtils.getDefaultValue(-304, editorType) / 100.0F;
			}
			// The cap is applied before the auto-space comparison, so that comparison sees the
			// capped size.
			if (flags.limitFontSize && fontSize > flags.maxFontSize) {
				fontSize = flags.maxFontSize;
			}
			if (flags.forceAutoSpace) {
				style.autoSpaceEnabled = true;
			} else {
				style.autoSpaceEnabled = getAttribute(charAttrs, paraAttrs, -289, hasLink) == 1;
			}
			if (flags.readAutoSpaceFontSize) {
				style.autoSpaceFontSize = getAutoSpaceFontSize(charAttrs, paraAttrs, hasLink);
			} else {
				style.autoSpaceFontSize = AttributeUtils.getDefaultValue(-288, editorType) / 100.0F;
			}
			// Auto space applies only when its threshold is positive and not larger than the font
			// size. For example, a threshold of 10.5 with a 12-point font applies it.
			style.autoSpaceApplied = style.autoSpaceFontSize <= fontSize && style.autoSpaceFontSize > 0.0F;
			style.emphasisMark = flags.readEmphasisMark ? hasEmphasisMark(charAttrs, paraAttrs, hasLink)
					: AttributeUtils.getDefaultValue(-279, editorType);
			if (isDefault) {
				this.defaultFontAttrs = style;
			}
			return style;
		}
		return this.defaultFontAttrs;
	}

	public float getCharPosition(AttributeSet2 attrset) {
		// This gives the magnitude only, and the sign is reported by getCharPositionType. For
		// example, -300 becomes 3.0.
		return Math.abs(getAttribute(attrset, -292) / 100.0F);
	}

	public float getCharPosition(AttributeSet2 attrset, AttributeSet2 paraAttr) {
		return Math.abs(getAttribute(attrset, paraAttr, -292) / 100.0F);
	}

	/** 0 为无偏移，1 为正值，2 为负值 */
	public int getCharPositionType(AttributeSet2 attrset) {
		int value = getAttribute(attrset, -292);
		if (value == 0) {
			return 0;
		}
		if (value > 0) {
			return 1;
		}
		return 2;
	}

	public int getCharPositionType(AttributeSet2 attrset, AttributeSet2 paraAttr) {
		int value = getAttribute(attrset, paraAttr, -292);
		if (value == 0) {
			return 0;
		}
		if (value > 0) {
			return 1;
		}
		return 2;
	}

	public short[] getCharShading(AttributeSet2 attrset) {
		return getCharShading(attrset.getAttributes(doors));
	}

	public short[] getCharShading(AttributeSet2 attrset, AttributeSet2 paraAttr) {
		int idx = getAttribute(attrset, paraAttr, 62);
		// A negative index means no shading, which gives null.
		return idx < 0 ? null : getLib().getAttrArray(268435479, idx);
	}

	public short[] getCharShading(short[] attrs) {
		int idx = getAttribute(attrs, 62);
		return idx < 0 ? null : getLib().getAttrArray(268435479, idx);
	}

	public short[] getCharShading(short[] charAttr, short[] paraAttr, boolean hasHyperLink) {
		int idx = getAttribute(charAttr, paraAttr, 62, hasHyperLink);
		return idx < 0 ? null : getLib().getAttrArray(268435479, idx);
	}

	public float getCharSpace(AttributeSet2 attrset) {
		return Math.abs(getAttribute(attrset, -293) / 100.0F);
	}

	public float getCharSpace(AttributeSet2 attrset, AttributeSet2 paraAttr) {
		return Math.abs(getAttribute(attrset, paraAttr, -293) / 100.0F);
	}

	/** 0 为标准，1 为加宽，2 为紧缩 */
	public int getCharSpaceType(AttributeSet2 attrset) {
		int value = getAttribute(attrset, -293);
		if (value == 0) {
			return 0;
		}
		if (value > 0) {
			return 1;
		}
		return 2;
	}

	public int getCharSpaceType(AttributeSet2 attrset, AttributeSet2 paraAttr) {
		int value = getAttribute(attrset, paraAttr, -293);
		if (value == 0) {
			return 0;
		}
		if (value > 0) {
			return 1;
		}
		return 2;
	}

	public float getCharZoom(AttributeSet2 attrset) {
		return getAttribute(attrset, -290) / 100.0F;
	}

	public float getCharZoom(AttributeSet2 attrset, AttributeSet2 paraAttr) {
		return getAttribute(attrset, paraAttr, -290) / 100.0F;
	}

	public float getCharZoom(short[] charAttr, short[] paraAttr, boolean hasHyperLink) {
		return getAttribute(charAttr, paraAttr, -290, hasHyperLink) / 100.0F;
	}

	public final int[] getChildren(AttributeSet2 attrset) {
		// Tree links are kept in the other-attribute set, not the main attributes.
		int idx = getAttribute(attrset.getOtherAttr(), 16526);
		if (idx < 0) {
			return null;
		}
		int[] children = (int[]) doors.getAuxSheet().getAuxObject(77, idx);
		if (children != null && children.length != 0) {
			// Returns a copy so callers cannot alter the stored array. A missing or empty array
			// gives null.
			return children.clone();
		}
		return null;
	}

	public int getChineseAlignType(AttributeSet2 attrset) {
		return getChineseAlignType(attrset.getAttributes(doors));
	}

	public int getChineseAlignType(short[] attrs) {
		return getAttribute(attrs, -317);
	}

	public String getCircle(AttributeSet2 attrset) {
		int idx = getAttribute(attrset, 152);
		if (idx < 0) {
			return null;
		}
		String circle = (String) getObject(536870966, idx);
		// An empty circle string becomes a single space, while null stays null.
		return circle != null && circle.length() == 0 ? " " : circle;
	}

	public float getCircleSize(AttributeSet2 attrset) {
		// Stored in thousandths.
		return getAttribute(attrset, -11) / 1000.0F;
	}

	public int getCircledCharStyle(AttributeSet2 attrset) {
		return getAttribute(attrset, -282);
	}

	public String getCircledText(AttributeSet2 attrset) {
		int idx = getAttribute(attrset, -6);
		return idx < 0 ? null : (String) getObject(536870966, idx);
	}

	public ClickActionInfo getClickActionInfo(AttributeSet2 attrset) {
		return null;
	}

	/****************************************************************************/
	/*************************************文档***********************************/
	/****************************************************************************/

	public int getDocProtectMode(AttributeSet2 set) {
		return getAttribute(set, -388);
	}

	public int getDocProtectSpinCount(AttributeSet2 set) {
		return getAttribute(set, -629);
	}

	public int getDocFCPassword(AttributeSet2 set) {
		return getAttribute(set, -142);
	}

	public String getDocProtectCode(AttributeSet2 set) {
		int idx = getAttribute(set, 121);
		return idx < 0 ? null : (String) getObject(536870966, idx);
	}

	public String getDocProtectHash(AttributeSet2 set) {
		int idx = getAttribute(set, 189);
		return idx < 0 ? null : (String) getObject(536870966, idx);
	}

	public String getDocProtectSalt(AttributeSet2 set) {
		int idx = getAttribute(set, 188);
		return idx < 0 ? null : (String) getObject(536870966, idx);
	}

	public int getDocViewType(AttributeSet2 set) {
		return getAttribute(set, -387);
	}

	public Document2 getDocument() {
		return doors;
	}

	/**
	 * 获取编辑器类型
	 * 
	 * @return 编辑器类型
	 */
	public int getEditorType() {
		return editorType;
	}

	@Deprecated
	public int getDoublelineID(AttributeSet2 set) {
		return getAttribute(set, -489);
	}

	public int getDoubleline(AttributeSet2 attrset) {
		return getAttribute(attrset, -487);
	}

	public int getEndNoteNumberFormat(AttributeSet2 attrset) {
		return getAttribute(attrset, -331);
	}

	public int getEndNoteBeginNumber(AttributeSet2 attrset) {
		return getAttribute(attrset, -358);
	}

	public int getEndNoteNumberType(AttributeSet2 attrset) {
		// The number type is held in bits 1 and 2. For example, 6 gives (6 >> 1) & 3 = 3.
		return (getAttribute(attrset, -359, 16) >> 1) & 3;
	}

	public int getEndNotePositionType(AttributeSet2 attrset) {
		// The position type is bit 0.
		return getAttribute(attrset, -359, 8) & 1;
	}

	public final int getEndPosition(AttributeSet2 attrset) {
		return getAttribute(attrset.getOtherAttr(), 16528);
	}

	public int getFootNoteNumberFormat(AttributeSet2 attrset) {
		return getAttribute(attrset, -332);
	}

	public int getFootNoteBeginNumber(AttributeSet2 attrset) {
		return getAttribute(attrset, -360);
	}

	public int getFootNoteNumberType(AttributeSet2 attrset) {
		// Same bit layout as the endnote value: bits 1 and 2 hold the type.
		return (getAttribute(attrset, -361, 16) >> 1) & 3;
	}

	public int getFootNotePositionType(AttributeSet2 attrset) {
		return getAttribute(attrset, -361, 8) & 1;
	}

	public float getDocTab(AttributeSet2 attrset) {
		return getDocTab(attrset.getAttributes(doors));
	}

	public float getDocTab(short[] attrs) {
		return ((float) getAttribute(attrs, -406)) / 100.0f;
	}

	public int getDocLanguageType(AttributeSet2 set) {
		return getAttribute(set, -14);
	}

	public int getDocFill(AttributeSet2 set) {
		return getAttribute(set, 61);
	}

	public String getEndPunctuation(AttributeSet2 attr2) {
		String punc = FontNameUtil.defaultEndPunctuation;
		int idx = getAttribute(attr2, 119);
		if (idx < 0) {
			// The default punctuation is used only when no index is stored.
			return punc;
		} else {
			return (String) getObject(536870966, idx);
		}
	}

	public int getFormula(AttributeSet2 attr2) {
		return getAttribute(attr2, 16658);
	}

	public int getColumnCount(AttributeSet2 attrset) {
		// Layout: the bits above bit 1 hold the count, bit 1 holds the lines flag and bit 0 holds
		// the equal-width flag. For example, 11 means 2 columns, with lines, of equal width.
		return getAttribute(attrset, -357) >> 2;
	}

	public boolean getColumnHasLines(AttributeSet2 attrset) {
		return (getAttribute(attrset, -357) & 2) == 2;
	}

	public boolean getColumnIsSameWidth(AttributeSet2 attrset) {
		return (getAttribute(attrset, -357) & 1) == 1;
	}

	public float[] getColumnSpace(AttributeSet2 attrset) {
		int idx = getAttribute(attrset, 101);
		if (idx < 0) {
			return null;
		}
		float[] values = (float[]) getObject(536870968, idx);
		// An empty stored array is reported as null, the same as a missing one.
		return values != null && values.length == 0 ? null : values;
	}

	public float[] getColumnWidth(AttributeSet2 attrset) {
		int idx = getAttribute(attrset, 100);
		if (idx < 0) {
			return null;
		}
		float[] values = (float[]) getObject(536870968, idx);
		return values != null && values.length == 0 ? null : values;
	}

	/** 自定义样式（样式 ID 为 4094）的名称，去掉首字符 */
	public String[] getCustomizedStyleNames() {
		DoorsRecord auxSheet = doors.getAuxSheet();
		String[] data = (String[]) getData(auxSheet, 50, 0);
		if (data == null) {
			return null;
		}
		ArrayList<String> list = new ArrayList<>();
		for (int i = 0; i < data.length; i++) {
			// Only styles whose ID is 4094 are listed. The first character of each stored name is
			// dropped.
			if (data[i] != null && getStyleID(getStyle(i)) == 4094) {
				list.add(data[i].substring(1));
			}
		}
		// Returns an empty array when no style matches, and null only when there is no name data.
		String[] names = new String[list.size()];
		list.toArray(names);
		return names;
	}

	public Object getData(DoorsRecord sheet, int type, int index) {
		return sheet.getValue(type, index);
	}

	public int getDecorateType(AttributeSet2 attrset) {
		return getAttribute(attrset, -296) & 0xf;
	}

	public int getDecorateType(AttributeSet2 attrset, AttributeSet2 paraAttr) {
		return getAttribute(attrset, paraAttr, -296) & 0xf;
	}

	public int getDecorateType(short[] charAttr, short[] paraAttr, boolean hasHyperLink) {
		return getAttribute(charAttr, paraAttr, -296, hasHyperLink) & 0xf;
	}

	public float[] getDeletedTabset(AttributeSet2 attrset) {
		return getDeletedTabset(attrset.getAttributes(doors));
	}

	public float[] getDeletedTabset(short[] attrs) {
		int idx = getAttr(attrs, 155);
		return idx < 0 ? null : (float[]) getObject(536870968, idx);
	}

	public int getDirection(AttributeSet2 attrset) {
		return getDirection(attrset.getAttributes(doors));
	}

	public int getDirection(short[] attrs) {
		return getAttribute(attrs, -8);
	}

	public com.android.a.a.g getDraftColor(AttributeSet2 attrset) {
		int value = getAttribute(attrset, -384);
		// Integer.MIN_VALUE + 1 marks "no color" and gives null.
		if (value == -2147483647) {
			return null;
		}
		return ConstantPool.colorFromArgbInt(value);
	}

	public int getDraftLineType(AttributeSet2 attrset) {
		return getAttribute(attrset, -382);
	}

	public int getDraftRowColumnType(AttributeSet2 attrset) {
		return getAttribute(attrset, -385);
	}

	public int getDraftType(AttributeSet2 attrset) {
		return getDraftType(attrset.getAttributes(doors));
	}

	public int getDraftType(short[] attrs) {
		return getAttribute(attrs, -386);
	}

	/** 取得页脚边距 */
	public float getFooterSpace(short[] attrs) {
		return ((float) getAttribute(attrs, -40)) / 100.0f;
	}

	/**
	 * 获取网格是否隐藏
	 * 
	 * @param attrs
	 *            属性数组
	 * @return 网格是否隐藏
	 */
	public boolean getGridHidden(short[] attrs) {
		return getAttribute(attrs, -484) == 1;
	}

	/**
	 * 获取网格颜色
	 * 
	 * @param attrs
	 *            属性数组
	 * @return 网格颜色
	 */
	public com.android.a.a.g getGridColor(short[] attrs) {
		int value = getAttribute(attrs, -485);
		// Grid color uses Integer.MIN_VALUE as its unset marker, unlike the font and draft colors,
		// and falls back to a fixed color instead of null.
		if (value == Integer.MIN_VALUE) {
			return com.android.a.a.g.e;
		}
		return ConstantPool.colorFromArgbInt(value);

	}

	/**
	 * 获取水平网格间距
	 * 
	 * @param attrset
	 *            属性集合
	 * @return 水平网格间距
	 */
	public float getGridHorizontalSpace(AttributeSet2 attrset) {
		return getGridHorizontalSpace(attrset.getAttributes(doors));
	}

	/**
	 * 获取水平网格间距
	 * 
	 * @param paraAttr
	 *            段落属性
	 * @param sectAttr
	 *            节属性
	 * @return 水平网格间距
	 */
	public float getGridHorizontalSpace(AttributeSet2 paraAttr, AttributeSet2 sectAttr) {
		// When the paragraph value is unset, half of the section's line character span is used, or
		// of the default span when the grid has none. For example, a span of 21 gives 10.5.
		int value = getAttribute(paraAttr, -404);
		if (value == Integer.MIN_VALUE) {
			short[] grid = getSectionGrid(sectAttr);
			float span = getLineCharSpan(grid);
			if (span == Float.MIN_VALUE) {
				span = getDefaultLineCharSpan();
			}
			return span / 2;
		} else {
			return (float) value / 100;
		}
	}

	/**
	 * 获取水平网格间距
	 * 
	 * @param attrs
	 *            段落属性
	 * @return 水平网格间距
	 */
	public float getGridHorizontalSpace(short[] attrs) {
		int value = getAttribute(attrs, -404);
		if (value == Integer.MIN_VALUE) {
			// Float.MIN_VALUE, the smallest positive float, is returned as the unset marker.
			// Callers must test for it instead of checking for a negative value.
			return Float.MIN_VALUE;
		} else {
			return (float) value / 100;
		}
	}

	protected int getDefault(int mask, int editorType, Document2 doc) {
		return AttributeUtils.getDefaultValueForSheet(mask, editorType, doc);
	}

	public String getComplexTextName(AttributeSet2 set) {
		return getComplexTextName(set.getAttributes(doors));
	}

	public String getComplexTextName(AttributeSet2 attr, AttributeSet2 paraAttr) {
		int index = getAttribute(attr, paraAttr, 108);
		if (index < 0) {
			// Without a stored complex-script font, the default Latin font name is used.
			return FontConstants.defaultLatinFontName;
		}
		return (String) getObject(536870972, index);
	}

	public String getComplexTextName(short[] attrs) {
		int index = getAttribute(attrs, 108);
		if (index < 0) {
			return FontConstants.defaultLatinFontName;
		}
		return (String) getObject(536870972, index);
	}

	public String getComplexTextName(short[] charAttr, short[] paraAttr, boolean hasHyperLink) {
		int index = getAttribute(charAttr, paraAttr, 108, hasHyperLink);
		if (index < 0) {
			return FontConstants.defaultLatinFontName;
		}
		return (String) getObject(536870972, index);
	}

	public int getComplexTextNameIndex(AttributeSet2 set) {
		return getAttribute(set, 108);
	}

	public float getFontSizeComplexText(AttributeSet2 attrset) {
		return ((float) getAttribute(attrset, -302)) / 1000.0f;
	}

	public float getFontSizeComplexText(AttributeSet2 attrset, AttributeSet2 paraAttr) {
		return ((float) getAttribute(attrset, paraAttr, -302)) / 1000.0f;
	}

	public float getFontSizeComplexText(short[] charAttr, short[] paraAttr, boolean hasHyperLink) {
		return ((float) getAttribute(charAttr, paraAttr, -302, hasHyperLink)) / 1000.0f;
	}

	public int getFollowStyle(AttributeSet2 attrset) {
		return getAttribute(attrset, -12);
	}

	public com.android.a.a.g getFontColor(AttributeSet2 attrset) {
		int value = getAttribute(attrset, -303);
		if (value == -2147483647) {
			return null;
		}
		return ConstantPool.colorFromArgbInt(value);
	}

	public com.android.a.a.g getFontColor(short[] charAttr, short[] paraAttr, boolean hasHyperLink) {
		int value = getAttribute(charAttr, paraAttr, -303, hasHyperLink);
		if (value == -2147483647) {
			return null;
		}
		return ConstantPool.colorFromArgbInt(value);
	}

	public com.android.a.a.g getFontColor(AttributeSet2 attrset, AttributeSet2 paraAttr) {
		int value = getAttribute(attrset, paraAttr, -303);
		if (value == -2147483647) {
			return null;
		}
		return ConstantPool.colorFromArgbInt(value);
	}

	public com.android.a.a.g getFontColorForView(AttributeSet2 attrset, AttributeSet2 paraAttr) {
		return getFontColorForView(attrset, paraAttr, true, false);
	}

	public com.android.a.a.g getFontColorForView(AttributeSet2 charAttr, AttributeSet2 paraAttr,
			boolean ignoreColor, boolean isWordStyle) {
		return getFontColorForView(charAttr, paraAttr, ignoreColor, isWordStyle, 0);
	}

	public com.android.a.a.g getFontColorForView(AttributeSet2 charAttr, AttributeSet2 paraAttr,
			boolean ignoreColor, boolean isWordStyle, int updateFlag) {
		short[] charAttrs = charAttr.getAttributes(doors);
		short[] paraAttrs = paraAttr.getAttributes(doors);
		boolean hasLink = false;
		FileLink link = getHyperLink(charAttr);
		// A hyperlink counts only when it reports isModified.
		if (link != null && link.isModified()) {
			hasLink = true;
		}
		return getFontColorForView(charAttrs, paraAttrs, hasLink, ignoreColor, isWordStyle, 0);
	}

	public int getFontColorRGB(AttributeSet2 attrset) {
		return getAttribute(attrset, -303);
	}

	public int getFontColorScheme(AttributeSet2 attrset) {
		return getAttribute(attrset, -7);
	}

	public int getFontColorScheme(AttributeSet2 attrset, AttributeSet2 paraAttr) {
		return getAttribute(attrset, paraAttr, -7);
	}

	public int getFontColorScheme(short[] charAttr, short[] paraAttr, boolean hasHyperLink) {
		return getAttribute(charAttr, paraAttr, -7, hasHyperLink);
	}

	/** 字体大小 */
	public float getFontSize(AttributeSet2 attrset) {
		// Stored in thousandths. For example, 12000 becomes 12.0 points.
		return ((float) getAttribute(attrset, -304)) / 1000.0f;
	}

	public float getFontSize(AttributeSet2 attrset, AttributeSet2 paraAttr) {
		return ((float) getAttribute(attrset, paraAttr, -304)) / 1000.0f;
	}

	public float getFontSize(short[] charAttr, short[] paraAttr, boolean hasHyperLink) {
		return ((float) getAttribute(charAttr, paraAttr, -304, hasHyperLink)) / 1000.0f;
	}
}
