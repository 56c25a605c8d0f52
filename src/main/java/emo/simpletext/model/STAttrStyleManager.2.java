package emo.simpletext.model;

import com.android.a.a.g;
import emo.commonkit.ConstantPool;
import emo.commonkit.MeasureUtil;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import app.doors.AttributeTable;
import emo.ebeans.ThemeColors;
import emo.interfacekit.lookup.PackedTable;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.style.BorderStyle;
import emo.wp.model.WpTextUtils;

public class STAttrStyleManager {
    /**
     * Shared by every instance. The overloads that take no TextModel use it as their filter.
     */
    public static TextModel attrFilter = new TextModel();


    /**
     * 管理所有样式属性的属性表
     */
    protected AttributeTable lib;
    protected short[] currentStyle;
    protected CharStyle defaultFontAttrs;

    protected int[] off = new int[3];
    protected int[][] attrMemory;
    protected Document2 doors;

    /**
     * 当前应用类型
     */
    protected int editorType;

    public void closeForPrint() {
        defaultFontAttrs = null;
    }

    /**
     * After dispose, methods that read doors, lib or attrMemory fail with null references.
     */
    public void dispose() {
        currentStyle = null;
        defaultFontAttrs = null;
        doors = null;
        lib = null;
        off = null;
        attrMemory = null;
    }

    /**
     * Fills borderStyle from the paragraph's five borders. It returns false, with only the five
     * border references set (all null), when none exists. Widths and distances are read in points
     * and stored in pixels. A side without a color gets ThemeColors.mutedText.
     */
    public boolean fillBorderAttr(BorderStyle borderStyle, AttributeSet2 attrs) {
        borderStyle.aboveBorder = getParaAboveBorder(attrs);
        borderStyle.belowBorder = getParaBelowBorder(attrs);
        borderStyle.leftBorder = getParaLeftBorder(attrs);
        borderStyle.rightBorder = getParaRightBorder(attrs);
        borderStyle.centreBorder = getParaCentreBorder(attrs);
        if (borderStyle.aboveBorder != null || borderStyle.belowBorder != null || borderStyle.leftBorder != null || borderStyle.rightBorder != null || borderStyle.centreBorder != null) {
            if (borderStyle.aboveBorder != null) {
                borderStyle.aboveLineType = getBorderLineType(borderStyle.aboveBorder);
                borderStyle.aboveColor = getBorderColor(borderStyle.aboveBorder);
                if (borderStyle.aboveColor == null) {
                    borderStyle.aboveColor = ThemeColors.mutedText;
                }

                borderStyle.aboveWidth = getBorderWidth(borderStyle.aboveBorder) * MeasureUtil.pixelsPerPoint;
            }

            if (borderStyle.belowBorder != null) {
                borderStyle.belowLineType = getBorderLineType(borderStyle.belowBorder);
                borderStyle.belowColor = getBorderColor(borderStyle.belowBorder);
                if (borderStyle.belowColor == null) {
                    borderStyle.belowColor = ThemeColors.mutedText;
                }

                borderStyle.belowWidth = getBorderWidth(borderStyle.belowBorder) * MeasureUtil.pixelsPerPoint;
            }

            if (borderStyle.leftBorder != null) {
                borderStyle.leftLineType = getBorderLineType(borderStyle.leftBorder);
                borderStyle.leftColor = getBorderColor(borderStyle.leftBorder);
                if (borderStyle.leftColor == null) {
                    borderStyle.leftColor = ThemeColors.mutedText;
                }

                borderStyle.leftWidth = getBorderWidth(borderStyle.leftBorder) * MeasureUtil.pixelsPerPoint;
            }

            if (borderStyle.rightBorder != null) {
                borderStyle.rightLineType = getBorderLineType(borderStyle.rightBorder);
                borderStyle.rightColor = getBorderColor(borderStyle.rightBorder);
                if (borderStyle.rightColor == null) {
                    borderStyle.rightColor = ThemeColors.mutedText;
                }

                borderStyle.rightWidth = getBorderWidth(borderStyle.rightBorder) * MeasureUtil.pixelsPerPoint;
            }

            if (borderStyle.centreBorder != null) {
                borderStyle.centreLineType = getBorderLineType(borderStyle.centreBorder);
                borderStyle.centreColor = getBorderColor(borderStyle.centreBorder);
                if (borderStyle.centreColor == null) {
                    borderStyle.centreColor = ThemeColors.mutedText;
                }

                borderStyle.centreWidth = getBorderWidth(borderStyle.centreBorder) * MeasureUtil.pixelsPerPoint;
            }

            short[] borderSetting = getBorderSetting(attrs);
            if (borderSetting != null) {
                borderStyle.distanceTop = getBorderDistanceTop(borderSetting, true) * MeasureUtil.pixelsPerPoint;
                borderStyle.distanceBottom = getBorderDistanceBottom(borderSetting, true) * MeasureUtil.pixelsPerPoint;
                borderStyle.distanceLeft = getBorderDistanceLeft(borderSetting, true) * MeasureUtil.pixelsPerPoint;
                borderStyle.distanceRight = getBorderDistanceRight(borderSetting, true) * MeasureUtil.pixelsPerPoint;
                borderStyle.hasShadow = getBorderHasShadow(borderSetting);
            } else {
                // Distances and shadow are zeroed when no setting exists, so a reused BorderStyle
                // cannot keep values from an earlier paragraph.
                borderStyle.distanceTop = 0.0F;
                borderStyle.distanceBottom = 0.0F;
                borderStyle.distanceLeft = 0.0F;
                borderStyle.distanceRight = 0.0F;
                borderStyle.hasShadow = false;
            }

            return true;
        } else {
            return false;
        }
    }

    public void changeStyleRevisionMode() {
        int i = 0;

        // Swaps rows 50 and 51 of the aux sheet for each column from 2 on. It stops at the first
        // column with no row-51 data or after 50 swaps. Both values are read before either write;
        // otherwise the second write would copy back the value just stored.
        for (int j = 2; i < 50; ++j) {
            short[] revisionData = (short[]) this.getData(this.doors.getAuxSheet(), 51, j);
            if (revisionData == null) {
                return;
            }

            short[] styleData = (short[]) this.getData(this.doors.getAuxSheet(), 50, j);
            BlockView.setRangeValue(this.doors, this.doors.getAuxSheet(), 50, j, revisionData);
            BlockView.setRangeValue(this.doors, this.doors.getAuxSheet(), 51, j, styleData);
            ++i;
        }

    }

    /**
     * Merges the triples in attrs, laid out as [code, high, low] and repeated, into a copy of
     * ele's attributes. attrs.length must be a multiple of 3, or attrs[i + 2] goes out of bounds.
     * When ele2 is given, its attributes go to every setElementAttribute call as the second set.
     * The codes -313 and -9 return at once, so any triples after them are never applied.
     */
    public short[] addAttributes(Paragraph ele, Paragraph ele2, short[] attrs) {
        // This local shadows the lib field, so reads here go to the document's shared table. Only
        // the 47–50 branch writes through getLib().
        AttributeTable lib = doors.getSharedAttrLib();
        int type = getElementAttrType(ele);
        short[] attrsShort = lib.getShorts(type, ele.getAttrsID());
        if (attrsShort == null) {
            attrsShort = new short[0];
        }
        attrsShort = AttrUtil.copyAttributes(attrsShort);
        short[] attrsShort2 = null;
        if (ele2 != null) {
            type = getElementAttrType(ele2);
            attrsShort2 = lib.getShorts(type, ele2.getAttrsID());
        }

        int len = attrs.length;

        for (int i = 0; i < len; i += 3) {
            int attrCode = attrs[i];
            int attrIndex = PackedTable.pack(attrs[i + 1], attrs[i + 2]);
            // PackedTable.lookup returns Integer.MIN_VALUE for a missing code (see the checks
            // against it below), so a packed MAX_VALUE is treated as "no value" in the same way.
            if (attrIndex == Integer.MAX_VALUE) {
                attrIndex = Integer.MIN_VALUE;
            }

            switch (attrCode) {
                case -313:
                    // keeps only the style and the -48 / -311 attributes, then stops
                    //[attrCode attrValue attrValue]
                    short[] sUnitedAttrs = new short[]{-307, 0, 0};
                    // If ele has no -307 style, the result still carries -307 with value 0.
                    int sSheetStyle = PackedTable.lookup(attrsShort, -307);
                    if (sSheetStyle != Integer.MIN_VALUE) {
                        sUnitedAttrs = new short[]{-307, 0, (short) sSheetStyle};
                    }

                    int sCount = attrsShort.length;

                    for (int j = 0; j < sCount; j += 3) {
                        short code = attrsShort[j];
                        int value = PackedTable.pack(attrsShort[j + 1], attrsShort[j + 2]);
                        if (code == -48 || code == -311) {
                            sUnitedAttrs = AttrUtil.setAttr(sUnitedAttrs, code, value);
                        }
                    }

                    short[] sOtherAttrs = removeListSequenceOtherAttribute(ele.getOtherAttr());
                    sOtherAttrs = AttrUtil.removeAttr(sOtherAttrs, 32735);
                    ele.setOtherAttr(sOtherAttrs);
                    attrsShort = sUnitedAttrs;
                    return attrsShort;
                case -302:
                case -304:
                    // A united-char element mirrors the value into -276 as well, but only when a
                    // value is present. Without a value, only attrCode is set.
                    if (isUnitedChar(ele) && attrIndex != Integer.MIN_VALUE) {
                        attrsShort = setElementAttribute(attrsShort, attrsShort2, attrCode, attrIndex);
                        attrsShort = setElementAttribute(attrsShort, attrsShort2, -276, attrIndex);
                    } else {
                        attrsShort = setElementAttribute(attrsShort, attrsShort2, attrCode, attrIndex);
                    }
                    break;
                // The kept set depends on the element. A TextRangeElement in an embedded editor
                // type or in type 12 keeps only -307, forced to 0, plus -48 and -311. Any other
                // element keeps the listed codes with their values and -276 reset to the sheet
                // default of -304. It keeps -307 only when the other attribute 32728 is
                // non-negative and the value equals the index of style ID 85. Every other code is
                // dropped.
                case -9:
                    // filters the element's attributes down to a kept set, then stops
                    short[] unitedAttrs;
                    short[] otherAttrs;
                    int count;
                    if (ele instanceof TextRangeElement && (ContentTypeUtil.isEmbeddedTextType(this.editorType) || this.editorType == 12)) {
                        unitedAttrs = new short[]{-307, 0, 0};
                        count = attrsShort.length;

                        for (int k = 0; k < count; k += 3) {
                            short code = attrsShort[k];
                            int value = PackedTable.pack(attrsShort[k + 1], attrsShort[k + 2]);
                            if (code == -48 || code == -311) {
                                unitedAttrs = AttrUtil.setAttr(unitedAttrs, code, value);
                            }
                        }
                    } else {
                        unitedAttrs = new short[0];
                        boolean hasOtherStyle = false;
                        int otherStyle = PackedTable.lookup(ele.getOtherAttr(), 32728);
                        if (otherStyle >= 0) {
                            hasOtherStyle = true;
                        }

                        count = attrsShort.length;

                        for (int k = 0; k < count; k += 3) {
                            short code = attrsShort[k];
                            int value = PackedTable.pack(attrsShort[k + 1], attrsShort[k + 2]);
                            if (code != -274 && code != -275 && code != 127 && code != -277 && code != -265 && code != 16040
                                    && code != 16370 && code != 16369 && code != 109 && code != -278 && code != -282 && code != 152
                                    && code != -6 && code != -11 && code != -141) {
                                // Reached only for codes outside the kept list, where -276 takes a
                                // new value and -307 passes only under the style-85 condition.
                                if (code == -276) {
                                    value = AttrUtil.getDefaultValueForSheet(-304, -1, doors);
                                } else if (code != -307 || !hasOtherStyle || value != getStyleIndexByID(85)) {
                                    continue;
                                }
                            }

                            unitedAttrs = AttrUtil.setAttr(unitedAttrs, code, value);
                        }
                    }

                    attrsShort = unitedAttrs;
                    otherAttrs = removeListSequenceOtherAttribute(ele.getOtherAttr());
                    otherAttrs = AttrUtil.removeAttr(otherAttrs, 32735);
                    if (otherAttrs != null && otherAttrs.length != 0 && AttrUtil.hasAttrSafe(otherAttrs, 16428)) {
                        otherAttrs = AttrUtil.removeAttr(otherAttrs, 16428);
                    }

                    // An empty other-attribute array is stored as null, never as length 0.
                    if (otherAttrs != null && otherAttrs.length != 0) {
                        ele.setOtherAttr(otherAttrs);
                    } else {
                        ele.setOtherAttr(null);
                    }

                    return attrsShort;
                case -290:
                    // A united-char element mirrors the value into -275, even when the value is
                    // absent. The 106 → 110 and 107 → 111 cases below work the same way.
                    if (isUnitedChar(ele)) {
                        attrsShort = setElementAttribute(attrsShort, attrsShort2, attrCode, attrIndex);
                        attrsShort = setElementAttribute(attrsShort, attrsShort2, -275, attrIndex);
                    } else {
                        attrsShort = setElementAttribute(attrsShort, attrsShort2, attrCode, attrIndex);
                    }
                    break;
                case 47:
                case 48:
                case 49:
                case 50:
                    // A negative index, which includes the "no value" sentinel, is replaced by the
                    // index of a new empty entry in table 268435478. These codes therefore always
                    // point at a real entry.
                    if (attrIndex < 0) {
                        attrIndex = this.getLib().setShortsAt(new short[0], 268435478);
                    }

                    attrsShort = setElementAttribute(attrsShort, attrsShort2, attrCode, attrIndex);
                    break;
                case 104:
                case 145:
                    attrsShort = setElementAttribute(attrsShort, attrsShort2, attrCode, attrIndex);
                    break;
                case 106:
                    if (isUnitedChar(ele)) {
                        attrsShort = setElementAttribute(attrsShort, attrsShort2, attrCode, attrIndex);
                        attrsShort = setElementAttribute(attrsShort, attrsShort2, 110, attrIndex);
                    } else {
                        attrsShort = setElementAttribute(attrsShort, attrsShort2, attrCode, attrIndex);
                    }
                    break;
                case 107:
                    if (isUnitedChar(ele)) {
                        attrsShort = setElementAttribute(attrsShort, attrsShort2, attrCode, attrIndex);
                        attrsShort = setElementAttribute(attrsShort, attrsShort2, 111, attrIndex);
                    } else {
                        attrsShort = setElementAttribute(attrsShort, attrsShort2, attrCode, attrIndex);
                    }
                    break;
                case -328:
                    int styleId = PackedTable.lookup(attrsShort, -307);
                    // A style ID of 1 to 9 on the element replaces the incoming value. For
                    // example, with -307 = 3, -328 is set to 3 whatever attrs held.
                    if (styleId >= 1 && styleId <= 9) {
                        attrIndex = styleId;
                    }

                    attrsShort = setElementAttribute(attrsShort, attrsShort2, attrCode, attrIndex);
                    break;
                default:
                    attrsShort = setElementAttribute(attrsShort, attrsShort2, attrCode, attrIndex);
                    break;
            }
        }

        return attrsShort;
    }

    public int addStyle(short[] attr, String name, int styleLevel) {
        return 0;
    }

    public int addStyle(short[] attr, String name, int styleIndex, int flag) {
        return 0;
    }

    public int addStyle(short[] attr, String name, int styleStartIndex, int flag, boolean arg4) {
        return 0;
    }

    public int addStyle2(short[] attr, String name, int styleLevel) {
        return 0;
    }

    public int addStyle2(short[] attr, String name, int styleStartIndex, int flag) {
        return 0;
    }

    public void addStyleInUse(int newStyleNumber) {
        if (editorType != 12) {
            // Aux sheet cell (50, 1) holds the int[] of style numbers in use. A number already
            // listed returns early with no write. Editor type 12 never records anything here.
            int[] styles = (int[]) this.getData(this.doors.getAuxSheet(), 50, 1);
            boolean isExists = false;
            if (styles != null) {
                for (int i = 0; i < styles.length; ++i) {
                    if (newStyleNumber == styles[i]) {
                        isExists = true;
                        break;
                    }
                }

                if (!isExists) {
                    styles = this.addOne(styles, newStyleNumber);
                } else {
                    return;
                }
            } else {
                styles = new int[]{newStyleNumber};
            }

            BlockView.setRangeValue(this.doors, this.doors.getAuxSheet(), 50, 1, styles);
        }
    }

    public int addStyleToElement(Paragraph para, int styleIndex, AttributeSet2 attrSet) {
        int attrsId = para.getAttrsID();

        return attrsId;
    }

    public void addStyleValid(int styleNumber) {
        if (editorType != 12) {
            if (styleNumber < 0) {
                return;
            }

            this.addValid(styleNumber);
            // Walks the -307 parent chain, marking each style valid until a style has no parent.
            // The loop depends on that chain ending.
            int parentStyle = PackedTable.lookup(this.getStyle(styleNumber), -307);
            Object parentData = this.getData(this.doors.getAuxSheet(), 50, 2 + parentStyle);
            // No data stored for the parent's slot (2 + parentStyle) means only styleNumber itself
            // is marked.
            if (parentData == null) {
                return;
            }

            for (; parentStyle != Integer.MIN_VALUE; parentStyle = PackedTable.lookup(this.getStyle(parentStyle), -307)) {
                this.addValid(parentStyle);
            }

        }
    }

    public synchronized void fillPageAttrForView(AttributeSet2 attrSet, ParagraphAttributes attrs) {
        this.fillPageAttrForView(attrFilter, attrSet, attrs);
    }

    /**
     * The type is swapped in only for this call and restored in finally, even if filling throws.
     * Synchronized keeps other synchronized calls on this instance from seeing the temporary type.
     */
    public synchronized void fillPageAttrForView(int type, AttributeSet2 attr1, ParagraphAttributes attr2) {
        int previousType = this.editorType;

        try {
            this.editorType = type;
            this.fillPageAttrForView(attrFilter, attr1, attr2);
        } finally {
            this.editorType = previousType;
        }

    }

    public synchronized void fillPageAttrForView(TextModel textModel, int type, AttributeSet2 attr1, ParagraphAttributes attr2) {
        int previousType = this.editorType;

        try {
            this.editorType = type;
            this.fillPageAttrForView(textModel, attr1, attr2);
        } finally {
            this.editorType = previousType;
        }

    }

    public void fillDocAttrForView(AttributeSet2 attr1, LayoutContext attr2) {
        this.fillDocAttrForView(attrFilter, attr1, attr2);
    }

    public void fillDocAttrForView(TextModel textModel, AttributeSet2 attr1, LayoutContext attr2) {
        // Reset comes first, because some fields are written only when a TextModel flag is on. For
        // example, with useEnglishPunctuationSpace false, adjustEnglishPunctuationSpace keeps its
        // reset value.
        attr2.reset();
        short[] attrs = attr1.getAttributes(this.doors);
        float docTab;
        if (textModel.useDocTab) {
            docTab = this.getDocTab(attrs);
        } else {
            // The default is held in hundredths of a point, so 1200 becomes 12.0 points before
            // conversion to pixels.
            docTab = AttrUtil.getDefaultAttrValue(-406, this.editorType) / 100.0F;
        }

        attr2.defaultTabStop = docTab * MeasureUtil.pixelsPerPoint;
        if (textModel.useSyllableBreak) {
            attr2.syllableBreak = this.isSyllableBreak(attrs);
        } else {
            attr2.syllableBreak = AttrUtil.getDefaultAttrValue(-13, this.editorType) == 1;
        }

        attr2.charSpacingEnabled = true;
        attr2.lineSpacingEnabled = true;
        attr2.widowControlEnabled = true;
        attr2.showBackground = this.isDocShowBackground(attrs);
        attr2.backgroundPrintEnabled = true;
        int value = this.getRevisionViewMode((AttributeSet2) this.doors);
        // Revisions are shown for view modes 0 and 2 only.
        attr2.showRevisions = value == 0 || value == 2;
        // The default font size comes from style 0.
        attr2.defaultFontSize = this.getFontSize(new SimpleAttributeSet(this.getStyle(0))) * MeasureUtil.pixelsPerPoint;
        attr2.gridHorizontalSpace = this.getGridHorizontalSpace(attrs) * MeasureUtil.pixelsPerPoint;
        attr2.gridVerticalSpace = this.getGridVerticalSpace(attrs) * MeasureUtil.pixelsPerPoint;
        attr2.gridFollowMargins = this.getAttribute(attrs, -402) == 1;
        // The grid origins are stored in hundredths of a point. For example, 1800 becomes 18.0
        // points times pixelsPerPoint.
        attr2.gridOriginX = (float) this.getAttribute(attrs, -401) * MeasureUtil.pixelsPerPoint / 100.0F;
        attr2.gridOriginY = (float) this.getAttribute(attrs, -400) * MeasureUtil.pixelsPerPoint / 100.0F;
        value = this.getAttribute(attrs, -399);
        // Grid mode 2 means line and character grid, and mode 3 means character grid only. In mode
        // 3 gridCharEvery is forced to 0 instead of read from -397.
        attr2.charGridEnabled = value == 3 || value == 2;
        attr2.lineAndCharGrid = value == 2;
        attr2.gridLineEvery = (byte) this.getAttribute(attrs, -398);
        if (value == 3) {
            attr2.gridCharEvery = 0;
        } else {
            attr2.gridCharEvery = (byte) this.getAttribute(attrs, -397);
        }

        attr2.docCharFater = this.isDocCharFater(attrs);
        attr2.fullAngleHalfAngle = this.isDocFullAngleHalfAngle(attrs);
        attr2.useHtmlParaAutoSpace = !this.isDocNotUseHtmlParaAutoSpace(attrs);
        attr2.addTabsetForHanging = !this.isDocNotAddTabsetForHanging(attrs);
        attr2.snapToTableRow = this.isDocSnapToTableRow(attrs);
        attr2.addUnderlineForEndSpace = this.isDocAddUnderlineForEndSpace(attrs);
        attr2.notChangeTableRowHeightToGrid = this.isDocNotChangeTableRowHeightToGrid(attrs);
        attr2.addNoSpaceForShift = this.isAddNoSpaceForShift(attrs);
        if (textModel.useEnglishPunctuationSpace) {
            attr2.adjustEnglishPunctuationSpace = this.isAdjustEnglishPunctuationSpace(attrs);
        }

        if (textModel.useCompressPunctuationSpace) {
            attr2.onlyCompressPunctuationSpace = this.isOnlyCompressPunctuationSpace(attrs);
        }

        attr2.endNotePositionType = this.getEndNotePositionType((AttributeSet2) this.doors);
        attr2.productType = this.getProductType(this.editorType);
        attr2.notAllowTableCrossPage = this.isDocNotAllowTableCrossPage((AttributeSet2) this.doors);
        attr2.hideSpace = this.isDocHideSpace((AttributeSet2) this.doors);
    }

    public void changeCase(Document2 doc, EditContext context, long position, int length, int mode, int flag) {

    }

    public void changeIndexStyle(int styleIndex) {

    }

    public void changeTOCStyle(int arg1) {

    }

    public void addSSAttr(CharStyle textAttr, AttributeSet2 charAttrs, AttributeSet2 charOtherAttrs, short[] styleAttr) {
        // Applies only to editor type 7. The style named by 16610 (table 268435470) fills bold,
        // italic, underline, font and color, but only where the character attributes leave that
        // code unset.
        if (editorType == 7 && styleAttr != null) {
            int styleID = AttrUtil.getAttrValue(styleAttr, 16610);
            short[] sStyleAttr = this.getLib().getShorts(268435470, styleID);
            int sCharStyleAttr;
            if (sStyleAttr != null && sStyleAttr.length > 0) {
                sCharStyleAttr = AttrUtil.getAttrValue(sStyleAttr, -298);
                int sTmp1 = AttrUtil.getAttrValue(charAttrs.getAttributes(this.doors), -298);
                if (sTmp1 == Integer.MIN_VALUE && sCharStyleAttr != Integer.MIN_VALUE) {
                    // Style values other than 1 or 2 map to state 0.
                    textAttr.boldState = (byte) (sCharStyleAttr == 1 ? 1 : (sCharStyleAttr == 2 ? 2 : 0));
                }

                sCharStyleAttr = AttrUtil.getAttrValue(sStyleAttr, -297);
                sTmp1 = AttrUtil.getAttrValue(charAttrs.getAttributes(this.doors), -297);
                if (sTmp1 == Integer.MIN_VALUE && sCharStyleAttr != Integer.MIN_VALUE) {
                    textAttr.italicState = (byte) (sCharStyleAttr == 1 ? 1 : (sCharStyleAttr == 2 ? 2 : 0));
                }

                sCharStyleAttr = AttrUtil.getAttrValue(sStyleAttr, -295);
                sTmp1 = AttrUtil.getAttrValue(charAttrs.getAttributes(this.doors), -295);
                int sTmp2 = 0;
                if (sTmp1 == Integer.MIN_VALUE && sCharStyleAttr != Integer.MIN_VALUE) {
                    if (sCharStyleAttr == 2) {
                        sTmp2 = 2;
                    } else if (sCharStyleAttr == 1) {
                        sTmp2 = 1;
                    }

                    textAttr.underlineState = (byte) sTmp2;
                }

                sCharStyleAttr = AttrUtil.getAttrValue(sStyleAttr, -301);
                sTmp1 = AttrUtil.getAttrValue(charAttrs.getAttributes(this.doors), -301);
                if (sTmp1 == Integer.MIN_VALUE && sCharStyleAttr != Integer.MIN_VALUE) {
                    textAttr.fontIndex = (byte) sCharStyleAttr;
                }

                sCharStyleAttr = AttrUtil.getAttrValue(sStyleAttr, -299);
                sTmp1 = AttrUtil.getAttrValue(charAttrs.getAttributes(this.doors), -299);
                if (sTmp1 == Integer.MIN_VALUE && sCharStyleAttr != Integer.MIN_VALUE) {
                    textAttr.color = ConstantPool.colorFromArgbInt(sCharStyleAttr);
                }
            }
        }

    }

    public short[] createBorderAttribute(g color, int lineType, float width) {
        // The calls nest, so color is set first, then width, then line type, each on the array the
        // previous call returned.
        return setBorderLineType(lineType, setBorderWidth(width, setBorderColor(color, new short[0])));
    }

    public short[] createShadingAttribute(g foreground, g background, int val) {
        return setShadingIndex(val, setShadingBackground(background, setShadingForeground(foreground, new short[0])));
    }

    public short[] createGrid(int type, int color, float rowSpace,
                              int colSpace, float charSpace) {
        short[] array = new short[0];
        array = setElementAttribute(array, null, -36, type);
        array = setElementAttribute(array, null, -35, color);
        // The spacings are scaled by 10000 and truncated. For example, a rowSpace of 0.25 is
        // stored as 2500.
        array = setElementAttribute(array, null, -34, (int) (rowSpace * 10000));
        array = setElementAttribute(array, null, -33, colSpace);
        array = setElementAttribute(array, null, -32, (int) (charSpace * 10000));
        return array;
    }

    public short[] createPaper(int paperSize, float width, float height, int paperSource, int orientation) {
        short[] array = new short[0];
        array = setElementAttribute(array, null, -31, paperSize);
        // width * 10000 / 100 is width scaled by 100 and truncated. For example, 612.0 becomes
        // 61200.
        array = setElementAttribute(array, null, -30, (int) (width * 10000.0f / 100.0f));
        array = setElementAttribute(array, null, -29, (int) (height * 10000.0f / 100.0f));
        array = setElementAttribute(array, null, -28, paperSource);
        array = setElementAttribute(array, null, -27, orientation);
        return array;
    }

    public short[] createMargin(float marginTop, float marginBottom, float marginLeft, float marginRight,
                                float headerDistance, int footerDistance, float gutter, float gutterPos, int bookFold, int orientation, int bookVFold) {
        short[] array = new short[0];
        array = setElementAttribute(array, null, -47, (int) (marginTop * 10000.0f / 100.0f));
        array = setElementAttribute(array, null, -46, (int) (marginBottom * 10000.0f / 100.0f));
        array = setElementAttribute(array, null, -45, (int) (marginLeft * 10000.0f / 100.0f));
        array = setElementAttribute(array, null, -44, (int) (marginRight * 10000.0f / 100.0f));
        array = setElementAttribute(array, null, -43, (int) (headerDistance * 10000.0f / 100.0f));
        array = setElementAttribute(array, null, -42, footerDistance);
        array = setElementAttribute(array, null, -41, (int) (gutter * 10000.0f / 100.0f));
        array = setElementAttribute(array, null, -40, (int) (gutterPos * 10000.0f / 100.0f));
        array = setElementAttribute(array, null, -39, bookFold);
        array = setElementAttribute(array, null, -38, orientation);
        array = setElementAttribute(array, null, -37, bookVFold);
        return array;
    }

    /**
     * A negative styleId adds an empty attribute set. Otherwise the set holds the single triple
     * -307 = styleId.
     */
    public int createElementAttrs(int styleId, int num) {
        if (styleId < 0) {
            return addAttrToPool(new short[0], num);
        }
        return addAttrToPool(new short[]{-307, 0, (short) styleId}, num);
    }

    /**
     * Splits the triples into [0] normal and [1] special-char codes, keeping their order. With no
     * special codes, [0] is the input array itself and [1] stays null. attrs.length must be a
     * multiple of 3.
     */
    public short[][] divideAttrs(short[] attrs) {
        short[][] attrss = new short[2][];
        int len = attrs.length;
        int num = 0;
        int i = 0;
        while (i < len) {
            if (WpTextUtils.isSpecialCharCode(attrs[i])) {
                num++;
            }
            i += 3;
        }
        if (num == 0) {
            attrss[0] = attrs;
            return attrss;
        }
        int specailLen = num * 3;
        short[] attrsAtMain = new short[(len - specailLen)];
        short[] attrsAtSepcial = new short[specailLen];
        i = 0;
        int m = 0;
        int n = 0;
        while (i < len) {
            boolean find = false;
            if (WpTextUtils.isSpecialCharCode(attrs[i])) {
                attrsAtSepcial[m] = attrs[i];
                int m2 = m + 1;
                attrsAtSepcial[m2] = attrs[i + 1];
                m2++;
                attrsAtSepcial[m2] = attrs[i + 2];
                m = m2 + 1;
                find = true;
            }
            if (!find) {
                int n2 = n + 1;
                attrsAtMain[n] = attrs[i];
                int n3 = n2 + 1;
                attrsAtMain[n2] = attrs[i + 1];
                n = n3 + 1;
                attrsAtMain[n3] = attrs[i + 2];
            }
            i += 3;
        }
        attrss[0] = attrsAtMain;
        attrss[1] = attrsAtSepcial;
        return attrss;
    }

}
