package emo.wp.model;

import emo.commonkit.MeasureUtil;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.ebeans.ThemeColors;
import emo.style.BorderStyle;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.TextModel;
import emo.interfacekit.lookup.PackedTable;
import emo.doors.settings.AppSettings;
import app.wp.control.AttrApplier;
import emo.wp.layout.ViewUtil;

/**
 * Fills layout and page attribute holders from stored attribute arrays. Document defaults are used
 * where the model does not flag a value, and lengths are converted from points to pixels.
 */
public class AttributeStyleManager extends STAttrStyleManager {
    @Override
    public void fillDocAttrForView(TextModel model, AttributeSet2 source, LayoutContext target)
    {

        target.reset();
        short[] attributes = source.getAttributes(doors);

        // The stored default is divided by 100 before the point to pixel conversion. For example,
        // a stored 2100 becomes 21 points.
        float factory = model.hasDocTab ? getDocTab(attributes)
                : AttributeTextBuilder.getDefaultValue(-406, editorType)/100f;
        target.defaultTab = factory * MeasureUtil.pixelsPerPoint;

        target.syllableBreak = model.hasSyllableBreak ? isSyllableBreak(attributes) :
                AttributeTextBuilder.getDefaultValue(-13, editorType) == 1;
        target.printPreview = AppSettings.isPrintPreview();
        target.printBackground = AppSettings.isPrintBackground();
        target.tooltipEnabled = AppSettings.isTooltipEnabled();
        // The cell limit stored in target is one more than the setting.
        target.cellLimit = AppSettings.getCellLimit()+1;
        target.readOnlyMode = AppSettings.isReadOnlyMode();
        target.allTextShown = (source instanceof WPDocument || source instanceof Document2) ? AppSettings.isAllTextShown((WPDocument)source) :
                AppSettings.isCloudSyncEnabled();
        target.objectAnimation = true;
        target.showObjects = true;
        target.fullSelect = true;
        target.instantImageRefresh = AppSettings.getRefreshInterval() == 1;
        target.showBackground = isDocShowBackground(attributes);
        target.textDynamicRefresh = true;
        int revMode = doors.getRevisionViewMode();
        // Revision colors are shown only for view modes 0 and 2.
        target.showRevisionColors = revMode == 0 || revMode == 2;
        target.defaultFontSize = getFontSize(new SimpleAttributeSet(getStyle(0))) * MeasureUtil.pixelsPerPoint;
        target.gridHorizontalSpace = getGridHorizontalSpace(attributes) * MeasureUtil.pixelsPerPoint;
        target.gridVerticalSpace = getGridVerticalSpace(attributes) * MeasureUtil.pixelsPerPoint;
        target.spacingEnabled = getAttribute(attributes, -402) == 1;
        // Spacing is stored at 100 times the point value, so 1200 gives 12 points before scaling
        // to pixels.
        target.spacingBefore = getAttribute(attributes, -401) * MeasureUtil.pixelsPerPoint/100f;
        target.spacingAfter = getAttribute(attributes, -400) * MeasureUtil.pixelsPerPoint/100f;
        int punctuation = getAttribute(attributes, -399);
        // Punctuation mode 2 compresses fully and mode 3 compresses partly. Modes 1 and 3 force
        // the punctuation level to 0, and other modes read the level from attribute -397.
        target.compressPunctuation = punctuation == 3 || punctuation == 2;
        target.compressPunctuationFully = punctuation == 2;
        target.punctuationMode = (byte)getAttribute(attributes, -398);
        if(punctuation == 3 || punctuation == 1) {
            target.punctuationLevel = 0;
        }else{
            target.punctuationLevel = (byte)getAttribute(attributes, -397);
        }
        target.charFater = isDocCharFater(attributes);
        target.fullAngleHalfAngle = isDocFullAngleHalfAngle(attributes);
        target.useHtmlParaAutoSpace = !isDocNotUseHtmlParaAutoSpace(attributes);
        target.addTabsetForHanging = !isDocNotAddTabsetForHanging(attributes);
        target.snapToTableRow = isDocSnapToTableRow(attributes);
        target.addUnderlineForEndSpace = isDocAddUnderlineForEndSpace(attributes);
        target.notChangeTableRowHeightToGrid = isDocNotChangeTableRowHeightToGrid(attributes);
        target.addNoSpaceForShift = isAddNoSpaceForShift(attributes);
        // Without the model flag, the field keeps its reset value.
        if (model.hasAdjustEnglishPunctuationSpace) {
            target.adjustEnglishPunctuationSpace = isAdjustEnglishPunctuationSpace(attributes);
        }
        if (model.hasOnlyCompressPunctuationSpace) {
            target.onlyCompressPunctuationSpace = isOnlyCompressPunctuationSpace(attributes);
        }
        // These document-wide flags are read from doors, not from source.
        target.endNotePosition = getEndNotePositionType((AttributeSet2)doors);
        target.viewSetting = ViewUtil.getViewSetting(editorType);
        target.notAllowTableCrossPage = isDocNotAllowTableCrossPage((AttributeSet2)doors);
        target.hideSpace = isDocHideSpace((AttributeSet2)doors);
        target.splitPageBreakAndParaMark = isDocSplitPgBrkAndParaMark((AttributeSet2) doors);
        target.usePuncOver2003 = isDocUsePuncOver2003((AttributeSet2) doors);
        target.notUseHanging = isDocNotUseHanging((AttributeSet2) doors);

        // This block overrides several values set above, so it has to stay after them.
        if(target.hideProprietaryFormat){//隐藏特有格式,显示所有文本
            target.hideSpace = false;
            target.printPreview = false;
            target.printBackground = false;
            target.tooltipEnabled = false;
            target.readOnlyMode = false;
            target.allTextShown = AppSettings.isAllTextShown((WPDocument)source);
        }
    }

    /**
     * 取得页属性。先从doors取默认值，再按model中的标志从source的属性取相关值。
     * @param model 标志哪些属性从source中取
     * @param source 属性来源
     * @param target 属性目标，需由外部传入
     */
    @Override
    public synchronized void fillPageAttrForView(TextModel model, AttributeSet2 source, ParagraphAttributes target)
    {

        // Target is supplied by the caller, and reset clears values left from an earlier fill. It
        // must come before the document defaults below.
        target.reset();
        target.sectionStart = (byte)AttributeTextBuilder.getDocDefaultValue(-363, editorType, doors);
        int temp = AttributeTextBuilder.getDocDefaultValue(-365, editorType, doors);
        // Bit 0 is first page different and bit 1 is odd/even pages. For example, 3 sets both and
        // 2 sets only odd/even.
        target.firstPageDifferent = (temp&1) == 1;
        target.oddEvenPage = (temp&2) == 2;
        target.sectionAlignType = (byte)AttributeTextBuilder.getDocDefaultValue(-333, editorType, doors);

        // On a null source or attribute array, target keeps only the reset values and the document
        // defaults set above. Paper, margin, grid and revision fields are then not filled.
        if(source == null)
            return;

        short[] sht = source.getAttributes(doors);
        if(sht == null)
            return;

        //文档级页码
        if(model.hasSectionOddEvenPage){
            // This reads from doors rather than source and overrides the bit taken from the
            // document default.
            target.oddEvenPage = getSectionOddEvenPage((AttributeSet2)doors);
        }

        target.noEndNote = isNoEndNote(sht);

        short[] paperSetting = null;
        short[] marginSetting = null;
        short[] pageGridSetting = null;

        // 属性数组按三个一组存放：属性号、值的两个半部
        int i = 0;
        // The attribute array is read in groups of three: an attribute id followed by the two
        // halves of its value, which PackedTable.pack joins. Every case reads sht[i+1] and
        // sht[i+2], so the length must be a multiple of three. Ids with no case are skipped by the
        // same step of three.
        while(i < sht.length) {
            switch (sht[i])
            {
                case -351:
                {
                    if (model.hasSectionAttrFlag)
                    {
                        target.sectionAttrFlag = (PackedTable.pack(sht[i+1], sht[i+2])&0x1) == 1;
                    }
                }
                break;
                case -350:
                {
                    if (model.hasSectionAttrValue)
                    {
                        target.sectionAttrValue = PackedTable.pack(sht[i+1], sht[i+2]);
                    }
                }
                break;
                case -349:
                {
                    if (model.hasSectionAttrDistance)
                    {
                        // The distance is divided by 100 but not converted to pixels. For example,
                        // a stored 1800 becomes 18.
                        target.sectionAttrDistance = PackedTable.pack(sht[i+1], sht[i+2]) / 100f;
                    }
                }
                break;
                case -348:
                {
                    if (model.hasSectionAttrNumber)
                    {
                        target.sectionAttrNumber = PackedTable.pack(sht[i+1], sht[i+2]);
                    }
                }
                break;
                case -361:
                {
                    if (!model.hasSectionOption) {
                        break;
                    }
                    target.sectionOption = PackedTable.pack(sht[i + 1], sht[i + 2]) & 0x1;
                }
                break;
                case 101:
                {
                    if (model.hasColumnSpacings)
                    {
                        int value = PackedTable.pack(sht[i+1], sht[i+2]);
                        if (value >= 0)
                        {
                            // A negative index means no stored array, and the field keeps its
                            // reset value. The stored array is converted into a new array, so the
                            // stored object's values are not scaled in place.
                            float[] levelIndents = (float[])getObject(536870968, value);
                            float[] convertedIndents = new float[levelIndents.length];
                            for (int j = 0; j < levelIndents.length; j++) {
                                convertedIndents[j] = levelIndents[j] * MeasureUtil.pixelsPerPoint;
                            }
                            target.columnSpacings = convertedIndents;
                        }
                    }
                }
                break;
                case 100:
                {
                    if (model.hasColumnWidths)
                    {
                        int value = PackedTable.pack(sht[i+1], sht[i+2]);
                        if (value >= 0)
                        {
                            float[] levelIndents = (float[])getObject(536870968, value);
                            float[] convertedIndents = new float[levelIndents.length];
                            for (int j = 0; j < levelIndents.length; j++) {
                                convertedIndents[j] = levelIndents[j] * MeasureUtil.pixelsPerPoint;
                            }
                            target.columnWidths = convertedIndents;
                        }
                    }
                }
                break;
                case 114:
                {
                    int value = PackedTable.pack(sht[i+1], sht[i+2]);
                    if(value >= 0)
                    {
                        paperSetting = (short[])getObject(536870965, value);
                    }
                }
                break;
                case 113:
                {
                    int value = PackedTable.pack(sht[i+1], sht[i+2]);
                    if(value >= 0)
                    {
                        marginSetting = (short[])getObject(536870964, value);
                    }
                }
                break;
                case 90:
                {
                    int value = PackedTable.pack(sht[i+1], sht[i+2]);
                    if(value >= 0)
                    {
                        pageGridSetting = (short[])getObject(536870963, value);
                    }
                }
                break;
                case -365:
                {
                        // Attribute -365 only updates firstPageDifferent. oddEvenPage keeps the
                        // document default or the value read from doors.
                        temp = PackedTable.pack(sht[i + 1], sht[i + 2]);
                        if (model.hasFirstPageDifferent) {
                            target.firstPageDifferent = (temp & 1) == 1;
                        }
                }
                break;
                case -357:
                {
                    // One packed value holds three column settings: bit 0 is equal column width,
                    // bit 1 is the separator, and the bits from 2 up are the column count. For
                    // example, 11 gives count 2, separator on and equal width on.
                    temp = PackedTable.pack(sht[i+1], sht[i+2]);
                    if (model.hasColumnCount)
                        target.columnCount = (byte)(temp >> 2);
                    if (model.hasColumnSeparator)
                        target.columnSeparator = (temp&0x2) == 0x2;
                    if (model.hasEqualColumnWidth)
                        target.equalColumnWidth = (temp&0x1) == 0x1;
                }
                break;
                case -363:
                {
                    if (model.hasSectionStart)
                    {
                        // This overrides the document default set at the top of the method.
                        target.sectionStart = (byte)PackedTable.pack(sht[i + 1], sht[i + 2]);
                    }
                }
                break;
                default:
            }

            i += 3;
        }

        if (model.hasSectionAlignType) {
            target.sectionAlignType = (byte)getSectionAlignType(sht);
        }

        // When a model flag is off, the getter receives null and returns its default. Every length
        // is converted from points to pixels.
        target.paperHeight = model.hasPaperHeight ? getPaperHeight(paperSetting) * MeasureUtil.pixelsPerPoint : getPaperHeight(null) * MeasureUtil.pixelsPerPoint;
        target.paperWidth = model.hasPaperWidth ? getPaperWidth(paperSetting) * MeasureUtil.pixelsPerPoint : getPaperWidth(null) * MeasureUtil.pixelsPerPoint;
        target.aboveMargin = model.hasAboveMargin ? getAboveMargin(marginSetting) * MeasureUtil.pixelsPerPoint : getAboveMargin(null) * MeasureUtil.pixelsPerPoint;
        target.belowMargin = model.hasBelowMargin ? getBelowMargin(marginSetting) * MeasureUtil.pixelsPerPoint : getBelowMargin(null) * MeasureUtil.pixelsPerPoint;
        target.leftMargin = model.hasLeftMargin ? getLeftMargin(marginSetting) * MeasureUtil.pixelsPerPoint : getLeftMargin(null) * MeasureUtil.pixelsPerPoint;
        target.rightMargin = model.hasRightMargin ? getRightMargin(marginSetting) * MeasureUtil.pixelsPerPoint : getRightMargin(null) * MeasureUtil.pixelsPerPoint;
        target.headerSpace = model.hasHeaderSpace ? getHeaderSpace(marginSetting) * MeasureUtil.pixelsPerPoint : getHeaderSpace(null) * MeasureUtil.pixelsPerPoint;
        target.footerSpace = model.hasFooterSpace ? getFooterSpace(marginSetting) * MeasureUtil.pixelsPerPoint : getFooterSpace(null) * MeasureUtil.pixelsPerPoint;

        target.bindingLinePosition = model.hasBindingLinePosition ? (byte)getBindingLinePosition((AttributeSet2)doors) : (byte)AttributeTextBuilder.getDocDefaultValue(-42, editorType, doors);
        target.bindingLine = model.hasBindingLine ? getBindingLine(marginSetting) * MeasureUtil.pixelsPerPoint : getBindingLine(null) * MeasureUtil.pixelsPerPoint;

        target.multiPageType = model.hasMultiPageType ? (byte)getMultiPageType((AttributeSet2)doors) : (byte)AttributeTextBuilder.getDefaultValue(-38, editorType);

        target.volumePageCount = (byte)(model.hasVolumePageCount ? getVolumePageCount((AttributeSet2)doors) : AttributeTextBuilder.getDefaultValue(-37, editorType));

        target.gridType = (byte)(model.hasGridType ? getGridType(pageGridSetting) : getGridType(null));
        target.lineCharSpan = model.hasLineCharSpan ? getLineCharSpan(pageGridSetting) * MeasureUtil.pixelsPerPoint : getLineCharSpan(null) * MeasureUtil.pixelsPerPoint;
        target.lineCharCount = (short)(model.hasLineCharCount ? getLineCharCount(pageGridSetting) : getLineCharCount(null));
        if (model.hasPageLineSpan) {
            float f = getPageLineSpan(pageGridSetting);
                // Float.MIN_VALUE means no line span is stored. The default from AttrApplier is
                // used instead and then converted to pixels the same way.
                if (f == Float.MIN_VALUE) {
                    f = AttrApplier.getDefaultPageLineSpan(doors);
                    f *= MeasureUtil.pixelsPerPoint;
                } else
                    f *= MeasureUtil.pixelsPerPoint;
            target.pageLineSpan = f;
        } else {
            target.pageLineSpan = getPageLineSpan(null) * MeasureUtil.pixelsPerPoint;
        }
        target.pageLineCount = (short)(model.hasPageLineCount ? getPageLineCount(pageGridSetting) : getPageLineCount(null));

        target.marginDirection = (byte)(model.hasMarginDirection ? getMarginDirection(marginSetting) : getMarginDirection(null));
        target.direction = (byte)(model.hasDirection ? getDirection(sht) : AttributeTextBuilder.getDocDefaultValue(-8, editorType, doors));
        target.textDirection = (byte)(model.hasTextDirection ? getTextDirection(sht) : AttributeTextBuilder.getDocDefaultValue(-362, editorType, doors));

        // Revision fields are always read from source, whatever the model flags say.
        target.revisionState = getAttribute((AttributeSet2)source, -386);
        target.revisionNumber = getAttribute((AttributeSet2)source, -385);
        target.revisionNumber2 = getAttribute((AttributeSet2)source, -384);
        target.revisionSeparator = getAttribute((AttributeSet2)source, -382);

        // A border object is only attached when the flag is set and at least one side exists. An
        // existing BorderStyle on target is reused.
        if (model.hasSectionBorder && (getSectAboveBorder(sht) != null || getSectBelowBorder(sht) != null
                || getSectLeftBorder(sht) != null || getSectRightBorder(sht) != null)) {
            if (target.border == null) {
                target.border = new BorderStyle();
            }
            target.border.aboveBorder = getSectAboveBorder(sht);
            target.border.belowBorder = getSectBelowBorder(sht);
            target.border.leftBorder = getSectLeftBorder(sht);
            target.border.rightBorder = getSectRightBorder(sht);

            if (target.border.aboveBorder != null) {
                target.border.aboveLineType = getBorderLineType(target.border.aboveBorder);
                target.border.aboveColor = getBorderColor(target.border.aboveBorder);
                // A side with no stored color falls back to the theme default color.
                if (target.border.aboveColor == null) {
                    target.border.aboveColor = ThemeColors.defaultColor;
                }
                target.border.aboveWidth = getBorderWidth(target.border.aboveBorder) * MeasureUtil.pixelsPerPoint;
            }
            if (target.border.belowBorder != null) {
                target.border.belowLineType = getBorderLineType(target.border.belowBorder);
                target.border.belowColor = getBorderColor(target.border.belowBorder);
                if (target.border.belowColor == null) {
                    target.border.belowColor = ThemeColors.defaultColor;
                }
                target.border.belowWidth = getBorderWidth(target.border.belowBorder) * MeasureUtil.pixelsPerPoint;
            }
            if (target.border.leftBorder != null) {
                target.border.leftLineType = getBorderLineType(target.border.leftBorder);
                target.border.leftColor = getBorderColor(target.border.leftBorder);
                if (target.border.leftColor == null) {
                    target.border.leftColor = ThemeColors.defaultColor;
                }
                target.border.leftWidth = getBorderWidth(target.border.leftBorder) * MeasureUtil.pixelsPerPoint;
            }
            if (target.border.rightBorder != null) {
                target.border.rightLineType = getBorderLineType(target.border.rightBorder);
                target.border.rightColor = getBorderColor(target.border.rightBorder);
                if (target.border.rightColor == null) {
                    target.border.rightColor = ThemeColors.defaultColor;
                }
                target.border.rightWidth = getBorderWidth(target.border.rightBorder) * MeasureUtil.pixelsPerPoint;
            }
            // Border distances and page flags are only set when border settings are stored.
            // Otherwise they keep their previous values.
            short[] settings = getBorderSetting(sht);
            if (settings != null) {
                target.border.distanceFrom = getBorderDistanceFrom(settings);
                target.border.distanceTop = getBorderDistanceTop(settings, false) * MeasureUtil.pixelsPerPoint;
                target.border.distanceBottom = getBorderDistanceBottom(settings, false) * MeasureUtil.pixelsPerPoint;
                target.border.distanceLeft = getBorderDistanceLeft(settings, false) * MeasureUtil.pixelsPerPoint;
                target.border.distanceRight = getBorderDistanceRight(settings, false) * MeasureUtil.pixelsPerPoint;
                target.border.applyToFirstPage = getBorderApplyToFirstPage(settings);
                target.border.applyToOtherPage = getBorderApplyToOtherPage(settings);
                target.border.inFront = getBorderIsInFront(settings);
                target.border.hasShadow = getBorderHasShadow(settings);
            }
            target.border.alignWithTableSection = getBorderAlignWithTableSection((AttributeSet2) doors);
            target.border.surroundFooter = getBorderIsSurroundFooter((AttributeSet2) doors);
            target.border.surroundHeader = getBorderIsSurroundHeader((AttributeSet2) doors);
        }

        target.sectionTitlePosition = (byte)(model.hasSectionTitlePosition ? getSectionTitlePosition(sht) : AttributeTextBuilder.getDefaultValue(-2, editorType));

        // 等宽多栏：每栏取相同的宽度
        if (target.revisionState > 0) {
            // A positive revision state forces a single column, so the equal-width widths are not
            // computed.
            target.columnCount = 1;
        } else if (target.columnCount > 1 && target.equalColumnWidth) {
            // This must run after paper size, margins, binding line, column spacings and text
            // direction have all been filled. Directions 0 and 4 split the width between left and
            // right margins. Directions 1 and 3 split the height between the above and below
            // margins. Direction 2 passes the below and above margins in swapped order. Any other
            // direction splits the height using the left and right margins.
            float virtual_marginWidth = 0;
            if (target.textDirection == 0 || target.textDirection == 4) {
                virtual_marginWidth = AttributeTextBuilder.getColumnWidth(target.columnCount, target.paperWidth, target.leftMargin, target.rightMargin, target.bindingLine, target.bindingLinePosition, target.columnSpacings);
            } else if (target.textDirection == 1 || target.textDirection == 3) {
                virtual_marginWidth = AttributeTextBuilder.getColumnHeight(target.columnCount, target.paperHeight, target.aboveMargin, target.belowMargin, target.bindingLine, target.bindingLinePosition, target.columnSpacings);
            } else if (target.textDirection == 2) {
                virtual_marginWidth = AttributeTextBuilder.getColumnHeight(target.columnCount, target.paperHeight, target.belowMargin, target.aboveMargin, target.bindingLine, target.bindingLinePosition, target.columnSpacings);
            } else {
                virtual_marginWidth = AttributeTextBuilder.getColumnHeight(target.columnCount, target.paperHeight, target.leftMargin, target.rightMargin, target.bindingLine, target.bindingLinePosition, target.columnSpacings);
            }

            // Every column gets the same computed size, which replaces any widths read from
            // attribute 100.
            float[] indents = new float[target.columnCount];
            for (i = 0; i < target.columnCount; i++) {
                indents[i] = virtual_marginWidth;
            }
            target.columnWidths = indents;
        }
    }

}
