package emo.simpletext.model;

import emo.commonkit.ConstantPool;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.link.FileLink;
import app.doors.AttributeTable;
import app.doors.DefaultAttrs;
import emo.ebeans.ThemeColors;
import emo.interfacekit.lookup.PackedTable;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.style2.ShapeStyle;
import emo.simpletext.spacing.ZoomData2;
import java.util.ArrayList;

public class STAttrStyleManager {

	protected AttributeTable lib;
	protected Document2 doors;
	protected boolean isDoubleline;
	protected int openDocViewType;
	protected int editorType;

	/**
	 * 获取指定网格的水平间距
	 */
	public int getGridHorizontalSpan(AttributeSet2 pg) {
		return getAttribute(pg, -398);
	}

	/**
	 * 获取指定网格的起始点的横坐标离页边的距离
	 */
	public float getGridHorizontalStart(AttributeSet2 pg) {
		// Stored in hundredths, so 2540 gives 25.4.
		return (float) getAttribute(pg, -401) / 100;
	}

	/**
	 * 获取网格的类型
	 */
	public int getGridType(short[] attr) {
		// For app type 3 the grid type is always 0, whatever the attribute holds.
		if (doors.getSysSheet().getAppType() == 3) {
			return 0;
		}
		return getAttribute(attr, -36);
	}

	/**
	 * 获取指定网格的垂直间距
	 */
	public float getGridVerticalSpace(AttributeSet2 pg) {
		return getGridVerticalSpace(pg.getAttributes(doors));
	}

	public float getGridVerticalSpace(short[] attr) {
		return 5;
	}

	/**
	 * 获取指定网格的垂直跨度
	 */
	public int getGridVerticalSpan(AttributeSet2 pg) {
		return getAttribute(pg, -397);
	}

	/**
	 * 获取指定网格的起始点的纵坐标离页边的距离
	 */
	public float getGridVerticalStart(AttributeSet2 pg) {
		return (float) getAttribute(pg, -400) / 100;
	}

	/**
	 * 获取页眉的边距
	 */
	public float getHeaderSpace(short[] attr) {
		return (float) getAttribute(attr, -41) / 100;
	}

	/**
	 * 获取高亮色。
	 * 
	 * @return 高亮色，未设置时为 null
	 */
	public com.android.a.a.g getHighlightColor(AttributeSet2 pg) {
		return getHighlightColor(pg.getAttributes(doors));
	}

	public com.android.a.a.g getHighlightColor(short[] attr) {
		int index = getAttribute(attr, -287);
		// Integer.MIN_VALUE means no highlight is set, so the result is null.
		if (index == Integer.MIN_VALUE) {
			return null;
		}
		return ConstantPool.colorFromArgbInt(index);
	}

	public FileLink getHyperLink(AttributeSet2 pg) {
		return null;
	}

	public int getHyperlinkFontColorScheme(AttributeSet2 pg) {
		return getAttribute(pg, -264);
	}

	public int getHyperlinkFontColorScheme(AttributeSet2 pg,AttributeSet2 leaf) {
		return getAttribute(pg,leaf, -264);
	}

	public int getHyperlinkUnderlineColorScheme(AttributeSet2 pg) {
		return getAttribute(pg, -263);
	}

	public int getHyperlinkUnderlineColorScheme(AttributeSet2 pg,AttributeSet2 leaf) {
		return getAttribute(pg,leaf, -263);
	}

	public String[] getIndexStyleNames() {
		String[] allStyles = (String[]) getData(doors.getAuxSheet(), 50, 0);
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < allStyles.length; i++) {
			if (allStyles[i] == null) {
				continue;
			}
			short[] attr = getStyle(i);
			int id = getStyleID(attr);
			// 筛选索引
			if (id >= 10 && id <= 18) {
				// The first character of the stored name is dropped.
				list.add(allStyles[i].substring(1));
			}
		}
		String[] result = new String[list.size()];
		list.toArray(result);
		return result;
	}

	public int getInputUnderlineType(AttributeSet2 pg) {
		return getAttribute(pg, -478);
	}

	public boolean getIsDobleline() {
		return isDoubleline;
	}

	public int getKuoHaoType(AttributeSet2 pg) {
		return getAttribute(pg, -488);
	}

	public int getLBCOperand(AttributeSet2 pg) {
		int anno = getAttribute(pg, -630);
		// An unset value is reported as 0.
		return anno != Integer.MIN_VALUE?anno:0;
	}

	public int getLangScript(AttributeSet2 pg) {
		return getAttribute(pg, -616);
	}
	
	public int getLangScript(AttributeSet2 pg,AttributeSet2 leaf) {
		return getAttribute(pg,leaf, -616);
	}

	public int getLanguageMark(AttributeSet2 attr) {
		return getAttribute(attr, -268);
	}
	
	public int getLanguageMark(AttributeSet2 pg,AttributeSet2 leaf) {
		return getAttribute(pg,leaf, -268);
	}

	public String getLatinName(AttributeSet2 pg) {
		return getLatinName(pg.getAttributes(doors));
	}

	public String getLatinName(AttributeSet2 pg, AttributeSet2 leaf) {
		int index = getAttribute(pg, leaf, 106);
		// A negative index means no font is set. Editor type 12 falls back to DefaultAttrs; all
		// others use theme font name 2. A set name is passed through getRealFamily, while the
		// ForFC variants return the stored name unchanged.
		if (index < 0) {
			if (editorType == 12) {
				return DefaultAttrs.latinFontName;
			}
			return ThemeColors.fontNames[2];
		}
		return FontFileParseKit.getRealFamily((String) getObject(536870972, index), 0);
	}

	public String getLatinName(short[] attr) {
		int index = getAttribute(attr, 106);
		if (index < 0) {
			if (editorType == 12) {
				return DefaultAttrs.latinFontName;
			}
			return ThemeColors.fontNames[2];
		}
		return FontFileParseKit.getRealFamily((String) getObject(536870972, index), 0);
	}
	
	public String getLatinName(short[] pg, short[] leaf, boolean style) {
		int index = getAttribute(pg, leaf, 106, style);
		if (index < 0) {
			if (editorType == 12) {
				return DefaultAttrs.latinFontName;
			}
			return ThemeColors.fontNames[2];
		}
		return FontFileParseKit.getRealFamily((String) getObject(536870972, index), 0);
	}

	public String getLatinNameForFC(AttributeSet2 pg) {
		int index = getAttribute(pg, 106);
		if (index < 0) {
			if (editorType == 12) {
				return DefaultAttrs.latinFontName;
			}
			return ThemeColors.fontNames[2];
		}
		return (String) getObject(536870972, index);
	}

	public String getLatinNameForFC(AttributeSet2 pg, AttributeSet2 leaf) {
		int index = getAttribute(pg, leaf, 106);
		if (index < 0) {
			if (editorType == 12) {
				return DefaultAttrs.latinFontName;
			}
			return ThemeColors.fontNames[2];
		}
		return (String) getObject(536870972, index);
	}

	public int getLatinNameIndex(AttributeSet2 pg) {
		return getAttribute(pg, 106);
	}

	public short[] getLeafAbsoluteAttribute(AttributeSet2 pg, AttributeSet2 leaf) {
		short[] pgattr = pg.getAttributes(doors);
		short[] attr = leaf.getAttributes(doors);
		// The paragraph's based styles are passed in when the leaf's are collected. The last index
		// in the result is the style whose attributes are subtracted below. With no based styles,
		// a copy of the paragraph attributes is returned so the caller never holds the element's
		// own array.
		int[] defindexes = getBasedStyles(attr, getBasedStyles(pgattr, null));
		if (defindexes == null) {
			short[] result = new short[pgattr.length];
			System.arraycopy(pgattr, 0, result, 0, pgattr.length);
			return result;
		}
		short[] basePGAttr = getStyle(defindexes[defindexes.length - 1]);

		short[] result = AttrUtil.subtractLeafAttributes(basePGAttr, pgattr);

		// 去除结果中的 -307 和 -12 属性
		if (result == null || result.length < 3) {
			return result;
		}
		// Attribute arrays hold entries as triples of key, then two value shorts. Each -307 or -12
		// key found is cut out by copying the shorts before and after it into an array three
		// shorts shorter.
		for (int i = 0; i < result.length; i += 3) {
			if (result[i] == -307 || result[i] == -12) {
				short[] tmpResult = new short[result.length - 3];
				System.arraycopy(result, 0, tmpResult, 0, i);
				System.arraycopy(result, i + 3, tmpResult, i, result.length - 3 - i);
				result = tmpResult;
				i = 0;
			}
		}
		return result;
	}

	public String getLeafShowDfText(AttributeSet2 leaf) {
		int index = getAttribute(leaf, 187);
		if (index < 0) {
			return null;
		}
		return (String) getObject(536870966, index);
	}

	public int getLeafShowDfTextFlag(AttributeSet2 leaf) {
		return getAttribute(leaf, -619);
	}

	public String[] getLeafStyleNames() {
		String[] allStyles = (String[]) getData(doors.getAuxSheet(), 50, 0);
		int cnt = 0;
		// The first pass only counts entries, so the result array is sized exactly. Both passes
		// must use the same test, or the fill overruns or leaves nulls.
		for (int i = 0; i < allStyles.length; i++) {
			if (allStyles[i] != null && (getStyleType(i) == 0 || getStyleType(i) == 2)) {
				cnt++;
			}
		}
		String[] result = new String[cnt];
		cnt = 0;
		for (int i = 0; i < allStyles.length; i++) {
			if (allStyles[i] != null && (getStyleType(i) == 0 || getStyleType(i) == 2)) {
				result[cnt++] = allStyles[i].substring(1);
			}
		}
		return result;
	}

	public int getLeafType(AttributeSet2 attr) {
		short[] style = attr.getAttributes(doors);
		// Bits 2 and 3 of attribute 16040, read with 64 as the default. For example, 64 >> 2 is
		// 16, and 16 & 3 is 0, so the default counts as a normal note text type. Only values 1 and
		// 3 give type 15.
		int noteFlag = getAttribute(style, 16040, 64) >> 2 & 3;
		if (noteFlag != 0 && noteFlag != 2) {
			return 15;
		}
		if (getAttribute(style, -282) > 0 || getAttribute(style, -277) == 1) {
			return 19;
		}
		// Only the low four bits are read. Values 1 to 9 make type 20; 0 and 10 to 15 fall
		// through.
		int ligature = getAttribute(style, -5) & 0x0000000f;
		if (ligature > 0 && ligature <= 9) {
			return 20;
		}
		short[] attrs = attr.getOtherAttr();
		// Key 32733 is checked before 32732, so an element carrying both is reported as 13.
		if (getAttribute(attrs, 32733) >= 0) {
			return 13;
		} else if (getAttribute(attrs, 32732) >= 0) {
			return 22;
		}
		return 0;
	}

	public float getLeftMargin(short[] attr) {
		return (float) getAttribute(attr, -45) / 100;
	}

	public AttributeTable getLib() {
		// Without a document, the table held in the field is used. With one, the document model's
		// table is always used instead.
		if (doors == null) {
			return lib;
		}
		return doors.getSysSheet().getModel().getAttributeTable();
	}
	
	public int getLineCharCount(short[] attr) {
		return getAttribute(attr, -35);
	}

	public float getLineCharSpan(short[] attr) {
		int spaLine = getAttribute(attr, -34);
		// Stored in ten-thousandths, so 52500 gives 5.25. Integer.MIN_VALUE marks the value as
		// unset.
		return spaLine == Integer.MIN_VALUE ? getDefaultLineCharSpan() : ((float) spaLine) / 10000;
	}

	public float getLineNumberBetweenText(AttributeSet2 pg) {
		// Stored in tenths, so 25 gives 2.5.
		return getAttribute(pg, -349) / 10.0f;
	}

	public int getLineNumberSpace(AttributeSet2 pg) {
		return getAttribute(pg, -348);
	}

	public int getLineNumberType(AttributeSet2 pg) {
		return getAttribute(pg, -347);
	}

	public int getLinkrange(AttributeSet2 pg) {
		return getAttribute(pg, -265);
	}

	public int getMarginDirection(short[] attr) {
		return getAttribute(attr, -39);
	}

	public ShapeStyle getMoveActionInfo(AttributeSet2 pg) {
		return null;
	}

	public int getMultiPageType(AttributeSet2 pg) {
		return getAttribute(pg, -38);
	}

	public int getNoFareastLanguageMark(AttributeSet2 pg) {
		return getAttribute(pg, -371);
	}

	public int getNoFareastLanguageMark(AttributeSet2 pg,AttributeSet2 leaf) {
		return getAttribute(pg,leaf, -371);
	}

	public final int getNodeType(AttributeSet2 element) {
		return getAttribute(element.getOtherAttr(), 16524);
	}

	public com.android.a.a.g getNormalColor() {
		// Style 0 is used as both the paragraph and the leaf.
		SimpleAttributeSet attr = new SimpleAttributeSet(getStyle(0));
		return getFontColorForView(attr, attr);
	}

	public int getNoteTextType(AttributeSet2 pg) {
		return getAttribute(pg, 16040, 64) >> 2 & 3;
	}

	public int getNoteType(AttributeSet2 pg) {
		return getAttribute(pg, 16040, 16) & 3;
	}

	public Object getObject(int type, int index) {
		AttributeTable lib = getLib();
		// Returns null when no attribute table is available.
		if (lib != null) {
			return lib.getObjectAt(type, index);
		}
		return null;
	}

	public int getObjectAlignType(AttributeSet2 pg) {
		return getAttribute(pg, -405);
	}
	
	public int getOpenDocViewType() {
		return openDocViewType;
	}

	public float getOriginalFontSize(AttributeSet2 pg) {
		// Stored in thousandths, so 10500 gives 10.5.
		return (float) getAttribute(pg, -144) / 1000;
	}
	
	public float getOriginalFontSize(AttributeSet2 pg,AttributeSet2 leaf) {
		return (float) getAttribute(pg,leaf, -144) / 1000;
	}
	
	protected int getOtherAttribute(AttributeSet2 abstractElement, int i) {
		return getAttribute(abstractElement.getOtherAttr(), i);
	}

	protected int getOtherAttribute(AttributeSet2 abstractElement, int i, int defaultAttValue) {
		return getAttribute(abstractElement.getOtherAttr(), i, defaultAttValue);
	}

	protected int getPGDefaulthangingSpace(short[] attr) {
		// The default hanging space of 2700 applies only when a bullet or number index is above 0
		// and not hidden.
		return getBNIndex(attr) > 0 && !isHideBulletNumber(attr) ? 2700 : 0;
	}

	public int getPGFieldType(AttributeSet2 pg) {
		return getAttribute(pg, -272);
	}

	public int getPageLineCount(short[] attr) {
		return getAttribute(attr, -33);
	}

	public float getPageLineSpan(short[] attr) {
		int spaLine = getAttribute(attr, -32);
		// An unset value gives 5. Otherwise the value is in ten-thousandths.
		return spaLine == Integer.MIN_VALUE ? 5f : ((float) spaLine) / 10000;
	}

	public ZoomData2 getPageViewZoom(AttributeSet2 leaf) {
		int zoomID = getAttribute(leaf, 129);
		// Without a zoom index, a fixed default ZoomData2 at 100 is built.
		return zoomID < 0? new ZoomData2((short)100, (byte)0, (byte)-30, (byte)-30, 0) : (ZoomData2) getObject(536870971, zoomID);
	}

	public float getPaperHeight(short[] attr) {
		return (float) getAttribute(attr, -29) / 100;
	}

	public int getPaperSize(short[] attr) {
		return getAttribute(attr, -31);
	}

	public float getPaperWidth(short[] attr) {
		return (float) getAttribute(attr, -30) / 100;
	}

	public short[] getParaAboveBorder(AttributeSet2 para) {
		return getParaAboveBorder(para.getAttributes(doors));
	}

	public short[] getParaAboveBorder(short[] attr) {
		int index = getAttribute(attr, 47);
		// A negative index means no border. All four side borders and the centre border come from
		// table type 268435478.
		if (index < 0) {
			return null;
		}
		return getLib().getShorts(268435478, index);
	}

	public short[] getParaAbsoluteAttribute(AttributeSet2 pgElement) {
		short[] pgattr = pgElement.getAttributes(doors);
		int[] defindexes = getBasedStyles(pgattr, null);
		if (defindexes == null) {
			short[] result = new short[pgattr.length];
			System.arraycopy(pgattr, 0, result, 0, pgattr.length);
			return result;
		}
		short[] basePGAttr = getStyle(defindexes[defindexes.length - 1]);
		short[] result = AttrUtil.subtractParaAttributes(basePGAttr, pgattr);
		// 去除结果中的 -307 和 -12 属性
		if (result == null || result.length < 3) {
			return result;
		}
		// Same triple removal as in the leaf version: each -307 or -12 entry shrinks the array by
		// three shorts.
		for (int i = 0; i < result.length; i += 3) {
			if (result[i] == -307 || result[i] == -12) {
				short[] tmpResult = new short[result.length - 3];
				System.arraycopy(result, 0, tmpResult, 0, i);
				System.arraycopy(result, i + 3, tmpResult, i, result.length - 3 - i);
				result = tmpResult;
				i = 0;
			}
		}
		return result;
	}

	public float getParaAfterSpace(AttributeSet2 para) {
		return getParaAfterSpace(para.getAttributes(doors));
	}

	public float getParaAfterSpace(short[] attr) {
		// Bit 0 is not part of the spacing. For example, 2400 >> 1 is 1200, which gives 12.0.
		return (getAttribute(attr, -323) >> 1)/100.0f;
	}

	public int getParaAlignType(AttributeSet2 para) {
		return getParaAlignType(para.getAttributes(doors));
	}

	public int getParaAlignType(short[] attr) {
		return getAttribute(attr, -329);
	}

	public int getParaBNIndex(AttributeSet2 para) {
		// Integer.MIN_VALUE is returned when the paragraph itself does not carry key -10.
		return AttrUtil.hasAttribute(para, -10, doors) ?
				getAttribute(para, -10) : Integer.MIN_VALUE;
	}

	public byte getParaBNLevel(AttributeSet2 para) {
		if (AttrUtil.hasAttribute(para, -54, doors)) {
			int level = getAttribute(para, -54);
			// -1 is returned both when the key is absent and when its value is unset.
			return level == Integer.MIN_VALUE ? -1 : (byte) level;
		}
		return -1;
	}
	
	public float getParaBeforeSpace(AttributeSet2 para) {
		return getParaBeforeSpace(para.getAttributes(doors));
	}

	public float getParaBeforeSpace(short[] attr) {
		// A negative before-space is returned as 0.
		float v = (getAttribute(attr, -324) >> 1)/100.0f;
		if(v<0){
			return 0;
		}else{
			return v; 
		}
	}

	public short[] getParaBelowBorder(AttributeSet2 para) {
		return getParaBelowBorder(para.getAttributes(doors));
	}

	public short[] getParaBelowBorder(short[] attr) {
		int index = getAttribute(attr, 48);
		if (index < 0) {
			return null;
		}
		return getLib().getShorts(268435478, index);
	}

	public int getParaBodyIndex(AttributeSet2 para) {
		return getAttribute(para, -52);
	}

	public short[] getParaCentreBorder(AttributeSet2 para) {
		return getParaCentreBorder(para.getAttributes(doors));
	}

	public short[] getParaCentreBorder(short[] attr) {
		int index = getAttribute(attr, 153);
		if (index < 0) {
			return null;
		}
		return getLib().getShorts(268435478, index);
	}

	public boolean getParaIsAfterSpaceAuto(AttributeSet2 para) {
		return getParaIsAfterSpaceAuto(para.getAttributes(doors));
	}

	public boolean getParaIsAfterSpaceAuto(short[] attr) {
		return getAttribute(attr, -308) == 1;
	}

	public boolean getParaIsBeforeSpaceAuto(AttributeSet2 para) {
		return getParaIsBeforeSpaceAuto(para.getAttributes(doors));
	}

	public boolean getParaIsBeforeSpaceAuto(short[] attr) {
		return getAttribute(attr, -309) == 1;
	}

	public short[] getParaLeftBorder(AttributeSet2 para) {
		return getParaLeftBorder(para.getAttributes(doors));
	}

	public short[] getParaLeftBorder(short[] attr) {
		int index = getAttribute(attr, 49);
		if (index < 0) {
			return null;
		}
		return getLib().getShorts(268435478, index);
	}

	public float getParaLeftIndent(AttributeSet2 para) {
		return getParaLeftIndent(para.getAttributes(doors));
	}

	/**
	 * Scans the raw triples instead of using getAttribute. A direct -327 value wins. Otherwise a
	 * -307 value is treated as a style index and that style's left indent is used. With neither,
	 * the editor type's default is used.
	 */
	public float getParaLeftIndent(short[] attr) {
		int rightSpace = Integer.MIN_VALUE;
		int hangSpace = Integer.MIN_VALUE;
		if(attr!=null&&attr.length!=0){
			for (int i = 0; i < attr.length; i += 3) {
				if(attr[i] == -327){
					rightSpace = PackedTable.pack(attr[i+1], attr[i+2]);
				}else if(attr[i] == -307){
					hangSpace = PackedTable.pack(attr[i+1], attr[i+2]);
				}
			}
		}
		if(rightSpace!=Integer.MIN_VALUE){
			// The low bit is dropped and the rest is in hundredths. For example, 1800 >> 1 is 900,
			// which gives 9.0.
			return (rightSpace >> 1)/100.0f;
		}else if(hangSpace!=Integer.MIN_VALUE){
			return getParaLeftIndent(new SimpleAttributeSet(getStyle(hangSpace)));
		}
		int left = AttrUtil.getDefaultValue(-327,editorType) >> 1;
		return (float) left/100;
	}

	public int getParaLevel(AttributeSet2 para) {
		return getParaLevel(para.getAttributes(doors));
	}

	public int getParaLevel(short[] attr) {
		return getAttribute(attr, -328);
	}

	public int getParaLineSpaceType(AttributeSet2 para) {
		return getParaLineSpaceType(para.getAttributes(doors));
	}

	public int getParaLineSpaceType(short[] attr) {
		return getAttribute(attr, -322);
	}

	public float getParaLineSpaceValue(AttributeSet2 para) {
		return getParaLineSpaceValue(para.getAttributes(doors));
	}

	public float getParaLineSpaceValue(short[] attr) {
		return (float) getAttribute(attr, -321) / 100;
	}

	public int getParaListSequence(AttributeSet2 para, byte level) {
		// Levels 0 to 8 map to keys 16372 to 16380. A level outside that range, or a missing key,
		// gives 0.
		if (level < 0 || level > 8) {
			return 0;
		}
		short[] attrs = para.getOtherAttr();
		int atIndex = 16372 + level;
		return AttrUtil.containsKey(attrs, atIndex) ? getAttribute(attrs, atIndex) : 0;
	}

	public int[] getParaListSequences(AttributeSet2 para, byte level) {
		short[] attrs = para.getOtherAttr();
		// The level is clamped to 0..8. When key 16372 is present, the result always has nine
		// slots. Slot 0 holds that key's value, and slots above the level, or with no key, stay 0.
		// Without key 16372 the result is null.
		if (level < 0) {
			level = 0;
		} else if (level > 8) {
			level = 8;
		}
		if (AttrUtil.containsKey(attrs, 16372)) {
			int listRestart = getAttribute(attrs, 16372);
			int[] result = new int[9];
			result[0] = listRestart;
			for (int i = 1; i < level + 1; i++) {
				int atIndex = 16372 + i;
				if (AttrUtil.containsKey(attrs, atIndex)) {
					result[i] = getAttribute(attrs, atIndex);
				}
			}
			return result;
		}
		return null;
	}

	public short[] getParaRightBorder(AttributeSet2 para) {
		return getParaRightBorder(para.getAttributes(doors));
	}

	public short[] getParaRightBorder(short[] attr) {
		int index = getAttribute(attr, 50);
		if (index < 0) {
			return null;
		}
		return getLib().getShorts(268435478, index);
	}

	public float getParaRightIndent(AttributeSet2 para) {
		int param = getAttribute(para, -326);
		// Same encoding as the other indents: shift out bit 0, then divide by 100.
		return (param >> 1) / 100.0f;
	}

	public short[] getParaShading(AttributeSet2 para) {
		return getParaShading(para.getAttributes(doors));
	}

	public short[] getParaShading(short[] attr) {
		int index = getAttribute(attr, 154);
		if (index < 0) {
			return null;
		}
		return getLib().getShorts(268435479, index);
	}

	public int getParaSpecialIndentType(AttributeSet2 para) {
		return getParaSpecialIndentType(para.getAttributes(doors));
	}

}
