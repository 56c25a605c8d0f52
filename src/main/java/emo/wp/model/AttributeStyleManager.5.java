package emo.wp.model;

import emo.commonkit.CharCodes;
import emo.commonkit.MeasureUtil;
import emo.commonkit.link.FileLink;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Paragraph;
import app.doors.DoorsRecord;
import emo.ebeans.ThemeColors;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.TextLayoutUtil;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.TextModel;
import emo.simpletext.style.TextStyle;
import emo.style.BorderStyle;
import emo.wp.funcs.list.BNUtility;
import emo.wp.layout.ViewUtil;

// Paragraph and style attribute helpers.
public class AttributeStyleManager extends STAttrStyleManager {

    @Override
    public void fillParaAttrForView(TextModel model, AttributeSet2 para, CharAttributes attr) {
        // attr and the shared off array are cleared first, so a paragraph without attributes
        // returns with none of the previous paragraph's values.
        attr.reset();
        for (int i = 0; i < off.length; i++) {
            off[i] = 0;
        }

        short[] attr1 = para.getAttributes(doors);
        if (attr1 == null) {
            return;
        }
        short[] attrOther = para.getOtherAttr();

        // Only a Paragraph has a start offset. Other attribute sets measure section spans at
        // offset 0.
        long sp = (para instanceof Paragraph) ?
                ((Paragraph) para).getStartOffset(doors) : 0;

        attr.alignment = (byte) (model.hasAlignment ? getAttributeOrDefault(attr1, -329, attrOther) : WPAttributes.getDocDefaultAttribute(-329, editorType, doors));
        attr.noSpaceBetweenSamePara = isNoSpaceBetweenSamePara(attr1);
        int leftIndent = model.hasOutlineLevel ? getAttributeOrDefault(attr1, -328, attrOther) : WPAttributes.getDefaultAttribute(-328, editorType);
        attr.outlineLevel = (byte) leftIndent;
        // Stored spacing values are halved to get hundredths of a point, then converted to pixels.
        // A raw 2400 becomes 1200, which is 12.0 points, times pixelsPerPoint.
        leftIndent = (model.hasRightIndent ? getAttributeOrDefault(attr1, -326, attrOther) : WPAttributes.getDefaultAttribute(-326, editorType)) >> 1;
        if (isParaRightIndentByChar(attr1)) {
            leftIndent = (int) (leftIndent * TextLayoutUtil.measureSectionSpan(doors, sp));
        }
        attr.rightIndent = leftIndent / 100.0f * MeasureUtil.pixelsPerPoint;

        boolean htmlAutoSpace = !isDocNotUseHtmlParaAutoSpace((AttributeSet2) doors);

        // -324
        if (model.hasSpaceBefore) {
            attr.spaceBeforeAuto = getParaIsBeforeSpaceAuto(attr1);
            if (attr.spaceBeforeAuto) {
                // Auto spacing is 14 points (1400 hundredths) unless the document turns off HTML
                // paragraph auto spacing, in which case it is 5 points.
                leftIndent = htmlAutoSpace ? 14 * 100 : 5 * 100;
            } else {
                leftIndent = getAttributeOrDefault(attr1, -324, attrOther) >> 1;
                // A negative stored spacing is clamped to zero.
                if (leftIndent < 0) {
                    leftIndent = 0;
                }
            }
        } else {
            leftIndent = WPAttributes.getDefaultAttribute(-324, editorType) >> 1;
        }
        // The per-character multiplier applies only to explicit spacing, never to auto spacing.
        if (!attr.spaceBeforeAuto && isParaBeforeSpaceByChar(attr1)) {
            leftIndent = (int) (leftIndent * ViewUtil.getSectionLineSpan(doors, sp));
        }
        attr.spaceBefore = leftIndent / 100.0f * MeasureUtil.pixelsPerPoint;

        // -323
        if (model.hasSpaceAfter) {
            attr.spaceAfterAuto = getParaIsAfterSpaceAuto(attr1);
            if (attr.spaceAfterAuto) {
                leftIndent = htmlAutoSpace ? 14 * 100 : 5 * 100;
            } else {
                leftIndent = getAttributeOrDefault(attr1, -323, attrOther) >> 1;
                if (leftIndent < 0) {
                    leftIndent = 0;
                }
            }
        } else
            leftIndent = WPAttributes.getDefaultAttribute(-323, editorType) >> 1;
        if (!attr.spaceAfterAuto && isParaAfterSpaceByChar(attr1)) {
            leftIndent = (int) (leftIndent * ViewUtil.getSectionLineSpan(doors, sp));
        }
        attr.spaceAfter = leftIndent / 100.0f * MeasureUtil.pixelsPerPoint;

        attr.lineSpacingType = (byte) (model.hasLineSpacingType ? getAttributeOrDefault(attr1, -322, attrOther) : WPAttributes.getDefaultAttribute(-322, editorType));
        leftIndent = model.hasLineSpacing ? getAttributeOrDefault(attr1, -321, attrOther) : WPAttributes.getDefaultAttribute(-321, editorType);
        // Line spacing type 5 is kept as a plain multiple without pixel conversion, so 200 becomes
        // 2.0. All other types are converted to pixels.
        if (attr.lineSpacingType != 5)
            attr.lineSpacing = leftIndent / 100.0f * MeasureUtil.pixelsPerPoint;
        else
            attr.lineSpacing = leftIndent / 100.0f;

        // -320
        leftIndent = getAttributeOrDefault(attr1, -320, attrOther);
        // Bit 2 of the -320 value is snap to grid and bit 4 is wrap mode. The default value is
        // used when the model does not carry the attribute.
        attr.snapToGrid = (model.hasSnapToGrid ? (leftIndent & 2) == 2 : (WPAttributes.getDefaultAttribute(-320, editorType) & 2) == 2);
        attr.wrapMode = (model.hasWrapMode ? (leftIndent & 4) == 4 : (WPAttributes.getDefaultAttribute(-320, editorType) & 4) == 4);
        // forceWrapMode always turns wrapping on, whatever the paragraph says.
        if (model.forceWrapMode) {
            boolean wrapMode = true;
            attr.wrapMode = wrapMode;
        }

        // -319
        leftIndent = getAttributeOrDefault(attr1, -319, attrOther);
        // The -319 default packs the paging flags: 1 isolated control, 2 keep lines together, 4
        // keep with next, 8 page break before, 16 no line number, 32 no dispart word.
        attr.pageBreakBefore = model.hasPageBreakBefore ? isNewPageBeforePara(attr1) : (WPAttributes.getDefaultAttribute(-319, editorType) & 8) == 8;
        attr.noDispartWord = model.hasNoDispartWord ? isNoDispartWord(attr1) : (WPAttributes.getDefaultAttribute(-319, editorType) & 32) == 32;
        attr.keepLinesTogether = model.hasKeepLinesTogether ? isNoNewPageInPara(attr1) : (WPAttributes.getDefaultAttribute(-319, editorType) & 2) == 2;
        attr.keepWithNext = model.hasKeepWithNext ? isInSamePageWithNextPara(attr1) : (WPAttributes.getDefaultAttribute(-319, editorType) & 4) == 4;
        attr.noLineNumber = model.hasNoLineNumber ? isNoLinenumber(attr1) : (WPAttributes.getDefaultAttribute(-319, editorType) & 16) == 16;
        attr.isolatedParaControl = model.hasIsolatedParaControl ? isIsolatedParaControl(attr1) : (WPAttributes.getDefaultAttribute(-319, editorType) & 1) == 1;

        attr.textAlignment = (byte) (model.hasTextAlignment ? getAttributeOrDefault(attr1, -317, attrOther) : WPAttributes.getDefaultAttribute(-317, editorType));

        // get offset 开始
        int nmIndex = getShowBNIndex(attr1);
        byte level = getBNLevel(attr1);
        Float offs = null;
        // Only list levels 0 to 8 are looked up. Any other level, or a negative index, adds no
        // implicit stop.
        if (nmIndex >= 0 && (level < 9) && (level >= 0)) {
            TextStyle style = BNUtility.getSysListLevel(doors, nmIndex, level);
            if (style != null && style.getKind() == 0
                    && !style.isFlagged()) {
                float[] tx = getDeletedTabset(attr1);
                float tf = style.getFirstLineIndentValue();
                offs = new Float(tf);
                if (tx != null) {
                    for (int i = 0; i < tx.length; i++) {
                        // A deleted tab within 1 point of the list's first-line indent drops the
                        // implicit stop that would otherwise be added for it.
                        if (Math.abs(tf - tx[i]) < 1) {
                            offs = null;
                            break;
                        }
                    }
                }
            }
        }
        boolean f = offs != null;
        float offset = -1.0f;
        if (f) {
            offset = offs;
        }
        // get offset 结束
        int pattern;
        if (model.hasTabs) {
            pattern = getAttributeOrDefault(attr1, 145, attrOther);
        } else {
            pattern = WPAttributes.getDefaultAttribute(145, editorType);
        }
        short[] bullet = null;
        if (pattern >= 0) {
            // A negative pattern means the paragraph has no tab set, so only the implicit list
            // stop can apply.
            bullet = (short[]) this.getObject(536870969, pattern);
        }
        float[] offsets = null;
        int[] patterns = null, styles = null;
        if (bullet != null) {
            int length = AttributeUtils.getTabCount(bullet);
            if (f) {
                length += 1;
            }

            int off = 0;
            offsets = new float[length];
            patterns = new int[length];
            styles = new int[length];
            // Merges the paragraph's tab stops with the list's first-line indent in position
            // order. With stops at 20 and 50 and an offset of 36, j=0 takes 20, j=1 inserts 36 and
            // sets off to -1, and j=2 reads stop index 1 (50), giving 20, 36, 50. The result is
            // ordered only when the stored stop positions ascend.
            for (int j = 0; j < length; j++) {
                // If no stored stop lies beyond the offset, off is still 0 here, so the offset
                // goes into the extra slot at the end.
                if (f && off == 0 && j == length - 1) {
                    offsets[j] = offset * MeasureUtil.pixelsPerPoint;
                    patterns[j] = 6;
                    styles[j] = 0;
                    continue;
                }
                int i = j + off;
                float o = AttributeUtils.getTabPosition(bullet, i);
                // A stop at the same position as the offset is kept first, and the offset goes in
                // at a later slot. The offset is inserted at most once, because off stays nonzero
                // afterwards.
                if (!f || off != 0 || !(offset < o)) {
                    offsets[j] = o * MeasureUtil.pixelsPerPoint;
                    patterns[j] = WPAttributes.getTabAlign(bullet, i);
                    styles[j] = WPAttributes.getTabLeader(bullet, i);
                } else {
                    //首行跟缩排
                    offsets[j] = offset * MeasureUtil.pixelsPerPoint;
                    patterns[j] = 6;
                    styles[j] = 0;
                    // Later slots read the stored stop one index back, which makes up for the slot
                    // the inserted offset took.
                    off--;
                }
            }
            attr.tabCount = length;
            attr.tabOffsets = offsets;
            attr.tabPatterns = patterns;
            attr.tabStyles = styles;
        } else {
            // With no tab set, the list indent alone gives a single stop, pattern 6 and style 0.
            // Otherwise the tab arrays are null.
            attr.tabCount = f ? 1 : 0;
            if (attr.tabCount > 0) {
                attr.tabOffsets = new float[]{offset * MeasureUtil.pixelsPerPoint};
                attr.tabPatterns = new int[]{6};
                attr.tabStyles = new int[]{0};
            } else {
                attr.tabOffsets = null;
                attr.tabPatterns = null;
                attr.tabStyles = null;
            }
        }

        if (model.hasDirection)
            attr.direction = (byte) getDirection(attr1);
        else {
            WPAttributes.getDocDefaultAttribute(-8, editorType, doors);
        }

        // A stored left indent is read through getParaLeftIndent. The default is in hundredths of
        // a point.
        attr.leftIndent = (model.hasLeftIndent ? getParaLeftIndent(attr1) : WPAttributes.getDefaultAttribute(-327, editorType) / 100.0f) * MeasureUtil.pixelsPerPoint;
        if (isLeftIndentByChar(attr1)) {
            attr.leftIndent *= TextLayoutUtil.measureSectionSpan(doors, sp);
        }
        attr.specialIndentType = model.hasSpecialIndentType ? (byte) getParaSpecialIndentType(attr1) : (byte) 0;
        if (model.hasSpecialIndentValue) {
            attr.specialIndentValue = getParaSpecialIndentValue(attr1) * MeasureUtil.pixelsPerPoint;
            if (isIndentResetNeeded(attr1)) {
                attr.specialIndentValue = attr.specialIndentValue * ViewUtil.computeLineHeight(doors, sp);
            }
        } else {
            // Without a stored value, only editor type 8 gets a default hanging space. Every other
            // type gets 0.
            attr.specialIndentValue = (editorType == 8 ? getPGDefaulthangingSpace(attr1) : 0) / 100f * MeasureUtil.pixelsPerPoint;
        }
        if (model.hasBorder && (getParaAboveBorder(attr1) != null || getParaBelowBorder(attr1) != null
                || getParaLeftBorder(attr1) != null || getParaRightBorder(attr1) != null
                || getParaCentreBorder(attr1) != null)) {
            // An existing BorderStyle on attr is reused and overwritten. Sides that have no values
            // keep what reset left.
            if (attr.border == null) {
                attr.border = new BorderStyle();
            }
            attr.border.xValues = getParaAboveBorder(attr1);
            attr.border.yValues = getParaBelowBorder(attr1);
            attr.border.zValues = getParaLeftBorder(attr1);
            attr.border.indexValues = getParaRightBorder(attr1);
            attr.border.orderValues = getParaCentreBorder(attr1);


            if (attr.border.xValues != null) {
                attr.border.line1Index = getBorderLineType(attr.border.xValues);
                attr.border.line1Color = getBorderColor(attr.border.xValues);
                // A border without its own color is drawn in ThemeColors.mutedText.
                if (attr.border.line1Color == null) attr.border.line1Color = ThemeColors.mutedText;
                attr.border.line1Width = getBorderWidth(attr.border.xValues) * MeasureUtil.pixelsPerPoint;
            }
            if (attr.border.yValues != null) {
                attr.border.line2Style = getBorderLineType(attr.border.yValues);
                attr.border.line2Color = getBorderColor(attr.border.yValues);
                if (attr.border.line2Color == null) attr.border.line2Color = ThemeColors.mutedText;
                attr.border.line2Width = getBorderWidth(attr.border.yValues) * MeasureUtil.pixelsPerPoint;
            }
            if (attr.border.zValues != null) {
                attr.border.line3Style = getBorderLineType(attr.border.zValues);
                attr.border.line3Color = getBorderColor(attr.border.zValues);
                if (attr.border.line3Color == null) attr.border.line3Color = ThemeColors.mutedText;
                attr.border.line3Width = getBorderWidth(attr.border.zValues) * MeasureUtil.pixelsPerPoint;
            }
            if (attr.border.indexValues != null) {
                attr.border.line4Style = getBorderLineType(attr.border.indexValues);
                attr.border.line4Color = getBorderColor(attr.border.indexValues);
                if (attr.border.line4Color == null) attr.border.line4Color = ThemeColors.mutedText;
                attr.border.line4Width = getBorderWidth(attr.border.indexValues) * MeasureUtil.pixelsPerPoint;
            }
            if (attr.border.orderValues != null) {
                attr.border.line6Style = getBorderLineType(attr.border.orderValues);
                attr.border.line7Color = getBorderColor(attr.border.orderValues);
                if (attr.border.line7Color == null) attr.border.line7Color = ThemeColors.mutedText;
                attr.border.line7Width = getBorderWidth(attr.border.orderValues) * MeasureUtil.pixelsPerPoint;
            }
            short[] setting = getBorderSetting(attr1);
            if (setting != null) {
                attr.border.offsetLeft = getBorderDistanceTop(setting, true) * MeasureUtil.pixelsPerPoint;
                attr.border.offsetTop = getBorderDistanceBottom(setting, true) * MeasureUtil.pixelsPerPoint;
                attr.border.offsetRight = getBorderDistanceLeft(setting, true) * MeasureUtil.pixelsPerPoint;
                attr.border.offsetBottom = getBorderDistanceRight(setting, true) * MeasureUtil.pixelsPerPoint;
                attr.border.filled = getBorderHasShadow(setting);
            }
        }

        // Cleared before the shading check, so a paragraph without shading never keeps an earlier
        // reverse-color result.
        attr.needReverseColor = false;
        attr.shading = model.hasShading ? getParaShading(attr1) : null;
        if (attr.shading != null) {
            attr.shadingBackground = getShadingBackground(attr.shading);
            attr.shadingForeground = getShadingForeground(attr.shading);
            attr.shadingIndex = getShadingIndex(attr.shading);
            attr.needReverseColor = isNeedReverseColor(attr.shadingBackground, attr.shadingForeground, attr.shadingIndex);
        }


        // The -318 default packs line-breaking flags: 2 English word break, 4 punctuation
        // overflow, 8 line-start punctuation compress, 16 Chinese/English spacing, 32
        // Chinese/number spacing.
        attr.allowEnglishNewLineInWord = model.hasAllowEnglishNewLineInWord ? isAllowEnglishNewLineInWord(attr1) : ((WPAttributes.getDefaultAttribute(-318, editorType) & 2) == 2);
        attr.allowLineStartPunctuationCompress = model.hasAllowLineStartPunctuationCompress ? isAllowLineStartPuncuationCompress(attr1) : ((WPAttributes.getDefaultAttribute(-318, editorType) & 8) == 8);
        attr.allowPunctuationOverflow = model.hasAllowPunctuationOverflow ? isAllowPunctuationOverflow(attr1) : ((WPAttributes.getDefaultAttribute(-318, editorType) & 4) == 4);
        attr.autoFitChineseNumberSpace = model.hasAutoFitChineseNumberSpace ? isAutoFitChineseNumberSpace(attr1) : ((WPAttributes.getDefaultAttribute(-318, editorType) & 32) == 32);
        attr.autoFitChineseEnglishSpace = model.hasAutoFitChineseEnglishSpace ? isAutoFitChineseEnglishSpace(attr1) : ((WPAttributes.getDefaultAttribute(-318, editorType) & 16) == 16);

        // When the model lacks this attribute, controlStartEndChar keeps the value reset gave it.
        if (model.hasControlStartEndChar) {
            attr.controlStartEndChar = isControlStartEndChar(attr1);
        }

        attr.needRaoPai = isNeedRaoPai(attr1);
    }

    /**
     * A reduced fill that covers only the right indent, the tabs, the left indent and the special
     * indent. It is gated by attrFilter instead of a TextModel.
     */
    @Override
    public void fillParaAttrForView1(AttributeSet2 para, CharAttributes attr) {
        attr.reset();
        for (int i = 0; i < off.length; i++) {
            off[i] = 0;
        }

        short[] attr1 = para.getAttributes(doors);
        if (attr1 == null) {
            return;
        }
        short[] attrOther = para.getOtherAttr();

        long sp = (para instanceof Paragraph) ?
                ((Paragraph) para).getStartOffset(doors) : 0;


        int leftIndent = (attrFilter.hasRightIndent ? getAttributeOrDefault(attr1, -326, attrOther) : WPAttributes.getDefaultAttribute(-326, editorType)) >> 1;
        if (isParaRightIndentByChar(attr1)) {
            leftIndent = (int) (leftIndent * TextLayoutUtil.measureSectionSpan(doors, sp));
        }
        attr.rightIndent = leftIndent / 100.0f * MeasureUtil.pixelsPerPoint;

        int front = getShowBNIndex(attr1);
        byte level = getBNLevel(attr1);
        Float offs = null;
        if (front >= 0 && (level < 9) && (level >= 0)) {
            TextStyle style = BNUtility.getSysListLevel(doors, front, level);
            if (style != null && style.getKind() == 0
                    && !style.isFlagged()) {
                float[] tx = getDeletedTabset(attr1);
                float tf = style.getFirstLineIndentValue();
                offs = new Float(tf);
                if (tx != null) {
                    for (int i = 0; i < tx.length; i++) {
                        if (Math.abs(tf - tx[i]) < 1) {
                            offs = null;
                            break;
                        }
                    }
                }
            }
        }
        boolean f = offs != null;
        float offset = -1.0f;
        if (f) {
            offset = offs;
        }
        // get offset 结束
        int pattern;
        if (attrFilter.hasTabs) {
            pattern = getAttributeOrDefault(attr1, 145, attrOther);
        } else {
            pattern = WPAttributes.getDefaultAttribute(145, editorType);
        }
        short[] bullet = null;
        if (pattern >= 0) {
            bullet = (short[]) this.getObject(536870969, pattern);
        }
        float[] offsets = null;
        int[] patterns = null, styles = null;
        if (bullet != null) {
            int length = AttributeUtils.getTabCount(bullet);
            if (f) {
                length += 1;
            }

            int off = 0;
            offsets = new float[length];
            patterns = new int[length];
            styles = new int[length];
            for (int j = 0; j < length; j++) {
                if (f && off == 0 && j == length - 1) {
                    offsets[j] = offset * MeasureUtil.pixelsPerPoint;
                    patterns[j] = 6;
                    styles[j] = 0;
                    continue;
                }
                int i = j + off;
                float o = AttributeUtils.getTabPosition(bullet, i);
                if (!f || off != 0 || !(offset < o)) {
                    offsets[j] = o * MeasureUtil.pixelsPerPoint;
                    patterns[j] = WPAttributes.getTabAlign(bullet, i);
                    styles[j] = WPAttributes.getTabLeader(bullet, i);
                } else {
                    //首行跟缩排
                    offsets[j] = offset * MeasureUtil.pixelsPerPoint;
                    patterns[j] = 6;
                    styles[j] = 0;
                    off--;
                }
            }
            attr.tabCount = length;
            attr.tabOffsets = offsets;
            attr.tabPatterns = patterns;
            attr.tabStyles = styles;
        } else {
            attr.tabCount = f ? 1 : 0;
            if (attr.tabCount > 0) {
                attr.tabOffsets = new float[]{offset * MeasureUtil.pixelsPerPoint};
                attr.tabPatterns = new int[]{6};
                attr.tabStyles = new int[]{0};
            } else {
                attr.tabOffsets = null;
                attr.tabPatterns = null;
                attr.tabStyles = null;
            }
        }

        attr.leftIndent = (attrFilter.hasLeftIndent ? getParaLeftIndent(attr1) : WPAttributes.getDefaultAttribute(-327, editorType) / 100.0f) * MeasureUtil.pixelsPerPoint;
        if (isLeftIndentByChar(attr1)) {
            attr.leftIndent *= TextLayoutUtil.measureSectionSpan(doors, sp);
        }
        attr.specialIndentType =  attrFilter.hasSpecialIndentType? (byte) getParaSpecialIndentType(attr1) : (byte) 0;
        if (attrFilter.hasSpecialIndentValue) {
            attr.specialIndentValue = getParaSpecialIndentValue(attr1) * MeasureUtil.pixelsPerPoint;
            if (isIndentResetNeeded(attr1)) {
                attr.specialIndentValue = attr.specialIndentValue * ViewUtil.computeLineHeight(doors, sp);
            }
        } else {
            attr.specialIndentValue = (editorType == 8? getPGDefaulthangingSpace(attr1) : 0) / 100f * MeasureUtil.pixelsPerPoint;
        }
    }

    // Returns the int[] object referenced by the paragraph's other attribute 32654, or null.
    public int[] getOtherIntAttr(AttributeSet2 para) {
        if (para == null)
            return null;
        // A negative position means the paragraph has no such attribute.
        int position = getAttr(para.getOtherAttr(), 32654);
        if (position < 0)
            return null;
        return (int[]) getObject(536870967, position);
    }

    /**
     * 取得当前段落的绝对属性
     * @param para  AttributeSet2
     * @return  short[]
     */
    @Override
	public short[] getAbsoluteAttribute(AttributeSet2 para){
    	short[] attr = para.getAttributes(doors);
		// With no based styles, a copy is returned, so callers can change it without touching the
		// stored attributes.
		int[] ss = getBasedStyles(attr, null);
		if (ss == null){
			short[] tmp = new short[attr.length];
			System.arraycopy(attr, 0, tmp, 0, attr.length);
			return tmp;
		}

		// Styles are merged starting from the last entry of ss toward the first, and the
		// paragraph's own attributes are merged last.
		short[] tmp = getStyle(ss[ss.length - 1]);
		for (int i = ss.length - 2; i >= 0; i--)
			tmp = WPAttributes.mergeAttributes(tmp, getStyle(ss[i]));

		tmp = WPAttributes.mergeAttributes(tmp, attr);

		if (tmp == null || tmp.length < 3) return tmp;

		// 删除-307和-12
		for (int i = 0; i < tmp.length; i += 3) {
			if (tmp[i] == -307 || tmp[i] == -12) {
				short[] tmpStr = new short[tmp.length -3];
				System.arraycopy(tmp, 0, tmpStr, 0, i);
				System.arraycopy(tmp, i+3, tmpStr, i, tmp.length -3 -i);
				tmp = tmpStr;
				i = -3;
			}
		}
		return tmp;
	}

	/**
	 * 取附表中的属性，用于所有样式名
	 */
	@Override
	public String[] getAllStyleNames() {
		DoorsRecord auxSheet = doors.getAuxSheet();
		String names[] = (String[]) getData(auxSheet, 50, 0);
		if (names == null)
			return null;

		int count = names.length;
		// Empty style slots are skipped. The first character of each stored name is dropped, and
		// the result is sorted.
		for (int i = 0; i < names.length; i++)
			if (names[i] == null)
				count--;

		String[] tmp = new String[count];
		for (int i = 0, j = 0; i < names.length; i++) {
			if (names[i] != null)
				tmp[j++] = names[i].substring(1);
		}
		CharCodes.sort(tmp);
		return tmp;
	}

    @Override
    public int getAttribute(AttributeSet2 a1, AttributeSet2 a2, int key){
    	short[] ss = a1.getAttributes(doors);
		short[] ss1 = a2.getAttributes(doors);

		FileLink fv = getHyperLink(a1);
		// A link that has been modified changes how the attribute is resolved. Without a link, the
		// value is false.
		boolean changed =fv == null ? false : fv.isModified();

		return getAttribute(ss, ss1, key, changed);
    }

    /**
	 * 取附表中的属性，用于所有内置样式名
     */
	@Override
	public String[] getCatalogStyleNames() {
		String[] name = (String[]) getData(doors.getAuxSheet(), 50, 0);
		java.util.ArrayList list = new java.util.ArrayList();
		for (int i = 0; i < name.length; i++) {
			if (name[i] != null) {
				int id = getStyleID(getStyle(i));
				// Only styles with IDs 19 through 27 are listed. They keep slot order and are not
				// sorted.
				if (id >= 19 && id <= 27)
					list.add(name[i].substring(1));
			}
		}
		String[] tmp = new String[list.size()];
		list.toArray(tmp);
		return tmp;
	}

}
