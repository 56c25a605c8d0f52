package emo.simpletext.model;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.ebeans.ThemeColors;
import emo.interfacekit.lookup.PackedTable;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.ParagraphAttributes;
import emo.style.BorderStyle;
import emo.commonkit.MeasureUtil;

/**
 * Fills view-side page and paragraph attribute objects from a document's packed attribute arrays.
 * Each value is taken from the attributes when the matching TextModel flag is on, and from an
 * AttrUtil default otherwise.
 */
public class STAttrStyleManager {

    /**
     * A shared filter for every instance, used by the two-argument fillParaAttrForView.
     */
    public static TextModel attrFilter = new TextModel();

    protected Document2 doors;

    protected int editorType;

    protected int off[] = new int[3];

    /**
     * 填充ParagraphAttributes参数(还有节属性).
     * @param textModel 属性筛选器
     * @param attrSet 段落属性或章节属性
     * @param pageAttrs 需要填充的ParagraphAttributes实例，没有的属性值使用默认值
     */
    public synchronized void fillPageAttrForView(TextModel textModel,
                                                 AttributeSet2 attrSet,
                                                 ParagraphAttributes pageAttrs) {
        // Reset first, so any field that no branch below assigns keeps its reset value. The
        // document defaults are applied before the null checks, so a null attrSet or null attrs
        // still leaves those four fields at document defaults.
        pageAttrs.reset();

        pageAttrs.sectionStart = (byte) AttrUtil.getDocDefault(-363, editorType, doors);
        int flags = AttrUtil.getDocDefault(-365, editorType, doors);
        // Bit 0 of the document flags means a different first page and bit 1 means different odd
        // and even pages. For example, flags 3 sets both.
        pageAttrs.differentFirstPage = (flags & 0x01) == 1;
        pageAttrs.differentOddEven = (flags & 0x02) == 0x02;
        pageAttrs.alignType = (byte) AttrUtil.getDocDefault(-333, editorType, doors);
        if (attrSet == null) return;
        short[] attrs = attrSet.getAttributes(doors);
        if (attrs == null) return;
        // The odd and even setting is read from the document itself, not from this section's
        // attrs.
        if(textModel.oddEvenPage) {
	        pageAttrs.differentOddEven = getSectionOddEvenPage((AttributeSet2)doors);
        }
        pageAttrs.noEndNote = isNoEndNote(attrs);

        short[] pageSetup = null;
        short[] pageMargin = null;
        short[] gridAttr = null;

        // attrs holds triples: an attribute id followed by two shorts that PackedTable.pack joins
        // into one int value. The length must be a multiple of 3, or attrs[i + 2] runs past the
        // end.
        for (int i = 0; i < attrs.length; i += 3) {
            switch (attrs[i]) {
                // Only bit 0 is taken from the section here. Odd and even pages come from the
                // document defaults, or from the document when the oddEvenPage filter is on.
                case -365: {
                        int pack = PackedTable.pack(attrs[i + 1], attrs[i + 2]);
                        if (textModel.differentFirstPage) {
                            pageAttrs.differentFirstPage = (pack & 0x01) == 1;
                        }
                    }
                    break;
                case -363:
                    if (textModel.sectionStart) {
                        pageAttrs.sectionStart = (byte) PackedTable.pack(attrs[i + 1], attrs[i + 2]);
                    }
                    break;
                case -361:
                	// Only bit 0 of the packed value is used.
                	if(textModel.endnoteColumn)pageAttrs.endnoteColumn = PackedTable.pack(attrs[i + 1], attrs[i + 2])&1;
                	break;
                case -357: {
                        int pack = PackedTable.pack(attrs[i + 1], attrs[i + 2]);
                        if (textModel.columnArea) {
                            // One packed value carries three fields: bits 2 and up give
                            // columnArea, bit 1 gives columnAreaOption and bit 0 gives
                            // columnAreaAlign. For example, 11 (binary 1011) gives area 2, option
                            // true and align true.
                            pageAttrs.columnArea = (byte) (pack >> 2);
                        }
                        if (textModel.columnAreaOption) {
                            pageAttrs.columnAreaOption = (pack & 0x02) == 0x02;
                        }
                        if (textModel.columnAreaAlign) {
                            pageAttrs.columnAreaAlign = (pack & 0x01) == 1;
                        }
                    }
                    break;
                case 90: {
                        int pack = PackedTable.pack(attrs[i + 1], attrs[i + 2]);
                        // A negative index means no stored object. The matching array then stays
                        // null, and the getters below receive null.
                        if (pack >= 0) {
                            gridAttr = (short[]) getObject(0x20000033, pack);
                        }
                    }
                    break;
                case 113: {
                        int pack = PackedTable.pack(attrs[i + 1], attrs[i + 2]);
                        if (pack >= 0) {
                            pageMargin = (short[]) getObject(0x20000034, pack);
                        }
                    }
                    break;
                case 114: {
                        int pack = PackedTable.pack(attrs[i + 1], attrs[i + 2]);
                        if (pack >= 0) {
                            pageSetup = (short[]) getObject(0x20000035, pack);
                        }
                    }
                    break;
                case 100:
                    if (textModel.splitColumn) {
                        int pack = PackedTable.pack(attrs[i + 1], attrs[i + 2]);
                        if (pack >= 0) {
                            // The stored widths are copied into a new array while being scaled, so
                            // the object returned by getObject is not changed. Case 101 does the
                            // same for imposed columns.
                            float[] columnWidth = (float[]) getObject(0x20000038, pack);
                            float[] factWidth = new float[columnWidth.length];
                            for (int k = 0; k < columnWidth.length; k++) {
                                factWidth[k] = columnWidth[k] * MeasureUtil.scale;
                            }
                            pageAttrs.splitColumnWidths = factWidth;
                        }
                    }
                    break;
                case 101:
                    if (textModel.imposeColumn) {
                        int pack = PackedTable.pack(attrs[i + 1], attrs[i + 2]);
                        if (pack >= 0) {
                            float[] columnWidth = (float[]) getObject(0x20000038, pack);
                            float[] factWidth = new float[columnWidth.length];
                            for (int k = 0; k < columnWidth.length; k++) {
                                factWidth[k] = columnWidth[k] * MeasureUtil.scale;
                            }
                            pageAttrs.imposeColumnWidths = factWidth;
                        }
                    }
                    break;
                case -351:
                    if (textModel.columnType) {
                        pageAttrs.columnType = (PackedTable.pack(attrs[i + 1], attrs[i + 2]) & 0x01) == 1;
                    }
                    break;
                case -350:
                    if (textModel.columnCount) {
                        pageAttrs.columnCount = PackedTable.pack(attrs[i + 1], attrs[i + 2]);
                    }
                    break;
                case -348:
                    if (textModel.columnSplit) {
                        pageAttrs.columnSplit = PackedTable.pack(attrs[i + 1], attrs[i + 2]);
                    }
                    break;
                case -349:
                    if (textModel.columnSplitWidth) {
                        // The value is stored in hundredths and, unlike the other lengths, is not
                        // multiplied by MeasureUtil.scale. For example, 250 gives 2.5f.
                        pageAttrs.columnSplitWidth = PackedTable.pack(attrs[i + 1], attrs[i + 2]) / 100f;
                    }
                    break;
                default:
                    break;
            }
        }
        if (textModel.alignType) {
            // The section align type is read after the loop, from the whole attribute array.
            pageAttrs.alignType = (byte) getSectionAlignType(attrs);
        }

        // When a filter flag is off, or the section has no page setup or margin entry, each getter
        // is passed null and the value comes from its default.
        pageAttrs.paperHeight = (textModel.paperHeight ? getPaperHeight(pageSetup) : getPaperHeight(null)) * MeasureUtil.scale;
        pageAttrs.paperWidth = (textModel.paperWidth ? getPaperWidth(pageSetup) : getPaperWidth(null)) * MeasureUtil.scale;
        pageAttrs.topMargin = (textModel.topMargin ? getAboveMargin(pageMargin) : getAboveMargin(null)) * MeasureUtil.scale;
        pageAttrs.bottomMargin = (textModel.bottomMargin ? getBelowMargin(pageMargin) : getBelowMargin(null)) * MeasureUtil.scale;
        pageAttrs.leftMargin = (textModel.leftMargin ? getLeftMargin(pageMargin) : getLeftMargin(null)) * MeasureUtil.scale;
        pageAttrs.rightMargin = (textModel.rightMargin ? getRightMargin(pageMargin) : getRightMargin(null)) * MeasureUtil.scale;
        pageAttrs.headerSpace = (textModel.headerSpace ? getHeaderSpace(pageMargin) : getHeaderSpace(null)) * MeasureUtil.scale;
        pageAttrs.footerSpace = (textModel.footerSpace ? getFooterSpace(pageMargin) : getFooterSpace(null)) * MeasureUtil.scale;
        // Binding line position, multi-page type and volume page count are read from the document,
        // not the section. Their defaults come from AttrUtil.
        pageAttrs.bindingLinePosition = (byte) ((textModel.bindingLinePosition) ? getBindingLinePosition((AttributeSet2)doors) : AttrUtil.getDocDefault(-42, editorType, doors));
        pageAttrs.bindingLine = (textModel.bindingLine ? getBindingLine(pageMargin) : getBindingLine(null)) * MeasureUtil.scale;
        pageAttrs.multiPageType = (byte) ((textModel.multiPageType ? getMultiPageType((AttributeSet2)doors) : AttrUtil.getDefault(-38, editorType)));
        pageAttrs.volumePageCount = (byte) (textModel.volumePageCount ? getVolumePageCount((AttributeSet2)doors) : AttrUtil.getDefault(-37, editorType));
        pageAttrs.gridType = (byte) (textModel.gridType ? getGridType(gridAttr) : getGridType(null));
        pageAttrs.lineCharSpan = (textModel.lineCharSpan ? getLineCharSpan(gridAttr) : getLineCharSpan(null)) * MeasureUtil.scale;
        pageAttrs.lineCharCount = (short) (textModel.lineCharCount ? getLineCharCount(gridAttr) : getLineCharCount(null));
        // 网格中读取的行跨度为MIN_VALUE时按0处理
        float lineSpace = (textModel.pageLineSpan ? getPageLineSpan(gridAttr) : getPageLineSpan(null));
        // Float.MIN_VALUE read from the grid is treated as a zero line span, but only when the
        // pageLineSpan filter is on. The default path is scaled unchanged.
        pageAttrs.pageLineSpan = textModel.pageLineSpan && lineSpace == Float.MIN_VALUE ? 0f * MeasureUtil.scale : lineSpace * MeasureUtil.scale;
        pageAttrs.pageLineCount = (short) (textModel.pageLineCount ? getPageLineCount(gridAttr) : getPageLineCount(null));
        pageAttrs.marginDirection = (byte) (textModel.marginDirection ? getMarginDirection(pageMargin) : getMarginDirection(null));
        // The default direction and text direction come from document defaults rather than plain
        // defaults.
        pageAttrs.direction = (byte) (textModel.direction ? getDirection(attrs) : AttrUtil.getDocDefault(-8, editorType, doors));
        pageAttrs.textDirection = (byte) (textModel.textDirection ? getTextDirection(attrs) : AttrUtil.getDocDefault(-362, editorType, doors));

        // These four values are read on every call, whatever the filter says.
        pageAttrs.blankColumnNum = getAttribute(attrs, -386);   //插入空白分栏数量
        pageAttrs.blankColumnPos = getAttribute(attrs, -385);   //插入空白分栏位置
        pageAttrs.columnLayout = getAttribute(attrs, -384);      //分栏布局信息
        pageAttrs.columnSize = getAttribute(attrs, -382);        //分栏尺寸操作信息

        if (textModel.sectionBorder) {
            // A BorderStyle is created only when at least one side exists, and an existing one is
            // reused. Sides that are absent are set to null, and a side with no color falls back
            // to ThemeColors.defaultColor.
            if (getSectAboveBorder(attrs) != null || getSectBelowBorder(attrs) != null || getSectLeftBorder(attrs) != null || getSectRightBorder(attrs) != null) {
                if (pageAttrs.border == null) pageAttrs.border = new BorderStyle();
                pageAttrs.border.topBorder = getSectAboveBorder(attrs);
                pageAttrs.border.bottomBorder = getSectBelowBorder(attrs);
                pageAttrs.border.leftBorder = getSectLeftBorder(attrs);
                pageAttrs.border.rightBorder = getSectRightBorder(attrs);
                if (pageAttrs.border.topBorder != null) {
                    pageAttrs.border.topType = getBorderLineType(pageAttrs.border.topBorder);
                    pageAttrs.border.topColor = getBorderColor(pageAttrs.border.topBorder);
                    if (pageAttrs.border.topColor == null) {
                        pageAttrs.border.topColor = ThemeColors.defaultColor;
                    }
                    pageAttrs.border.topWidth = getBorderWidth(pageAttrs.border.topBorder) * MeasureUtil.scale;
                }
                if (pageAttrs.border.bottomBorder != null) {
                    pageAttrs.border.bottomType = getBorderLineType(pageAttrs.border.bottomBorder);
                    pageAttrs.border.bottomColor = getBorderColor(pageAttrs.border.bottomBorder);
                    if (pageAttrs.border.bottomColor == null) {
                        pageAttrs.border.bottomColor = ThemeColors.defaultColor;
                    }
                    pageAttrs.border.bottomWidth = getBorderWidth(pageAttrs.border.bottomBorder) * MeasureUtil.scale;
                }
                if (pageAttrs.border.leftBorder != null) {
                    pageAttrs.border.leftType = getBorderLineType(pageAttrs.border.leftBorder);
                    pageAttrs.border.leftColor = getBorderColor(pageAttrs.border.leftBorder);
                    if (pageAttrs.border.leftColor == null) {
                        pageAttrs.border.leftColor = ThemeColors.defaultColor;
                    }
                    pageAttrs.border.leftWidth = getBorderWidth(pageAttrs.border.leftBorder) * MeasureUtil.scale;
                }
                if (pageAttrs.border.rightBorder != null) {
                    pageAttrs.border.rightType = getBorderLineType(pageAttrs.border.rightBorder);
                    pageAttrs.border.rightColor = getBorderColor(pageAttrs.border.rightBorder);
                    if (pageAttrs.border.rightColor == null) {
                        pageAttrs.border.rightColor = ThemeColors.defaultColor;
                    }
                    pageAttrs.border.rightWidth = getBorderWidth(pageAttrs.border.rightBorder) * MeasureUtil.scale;
                }

                short[] sborderSetting = getBorderSetting(attrs);
                if (sborderSetting != null) {
                	// Passing false selects the section form of the border distances. The
                	// paragraph path below passes true.
                	pageAttrs.border.distanceFrom = getBorderDistanceFrom(sborderSetting);
                    pageAttrs.border.distanceTop = getBorderDistanceTop(sborderSetting, false) * MeasureUtil.scale;
                    pageAttrs.border.distanceBottom = getBorderDistanceBottom(sborderSetting, false) * MeasureUtil.scale;
                    pageAttrs.border.distanceLeft = getBorderDistanceLeft(sborderSetting, false) * MeasureUtil.scale;
                    pageAttrs.border.distanceRight = getBorderDistanceRight(sborderSetting, false) * MeasureUtil.scale;
                    pageAttrs.border.applyToFirstPage = getBorderApplyToFirstPage(sborderSetting);
                    pageAttrs.border.applyToOtherPage = getBorderApplyToOtherPage(sborderSetting);
                    pageAttrs.border.inFront = getBorderIsInFront(sborderSetting);
                    pageAttrs.border.hasShadow = getBorderHasShadow(sborderSetting);
                }

                // These three border options are read from the document rather than the section.
                pageAttrs.border.alignWithTableSection = getBorderAlignWithTableSection((AttributeSet2)doors);
                pageAttrs.border.surroundFooter = getBorderIsSurroundFooter((AttributeSet2)doors);
                pageAttrs.border.surroundHeader = getBorderIsSurroundHeader((AttributeSet2)doors);
            }
        }
        pageAttrs.sectionTitlePosition = (byte) (textModel.sectionTitlePosition ? getSectionTitlePosition(attrs) : AttrUtil.getDefault(-2, editorType));
        //兼容word空白分栏和分栏布局对齐方式的操作
        if (pageAttrs.blankColumnNum > 0) {
            // Blank columns force columnArea to 1, overriding whatever case -357 set.
            pageAttrs.columnArea = 1;
        } else if (pageAttrs.columnArea > 1 && pageAttrs.columnAreaAlign == true) {
        }


    }

	/**
     * 填充CharAttributes参数(还有节属性).
     * @param attrSet 段落属性或章节属性
     * @param charAttrs 需要填充的CharAttributes实例，没有的属性值使用默认值
     */
    public void fillParaAttrForView(AttributeSet2 attrSet,
                                    CharAttributes charAttrs) {
        // Uses the shared static attrFilter, so changes to its flags affect every caller of this
        // overload.
        fillParaAttrForView(attrFilter, attrSet, charAttrs);
    }

    /**
     * 填充CharAttributes参数(还有节属性)，同时设定了属性筛选器.
     * @param textModel 属性筛选器
     * @param attrSet 段落属性或章节属性
     * @param charAttrs 需要填充的CharAttributes实例，没有的属性值使用默认值
     */
    public void fillParaAttrForView(TextModel textModel ,
                                    AttributeSet2 attrSet,
                                    CharAttributes charAttrs) {
        charAttrs.reset();

        // off is instance state and is zeroed at the start of every paragraph fill.
        for (int i = 0; i < off.length; i ++) {off[i] = 0;}

        // attrSet must not be null here, unlike in fillPageAttrForView.
        short[] attrs = attrSet.getAttributes(doors);
        {
            // With no attributes, every field keeps its reset value rather than an AttrUtil
            // default.
            if (attrs == null) return;

            charAttrs.paraAlign = (byte) (textModel.paraAlign ? getAttributeFaster(attrs, -329) : AttrUtil.getDocDefault(-329, editorType, doors));
            charAttrs.noSpaceBetweenSamePara = isNoSpaceBetweenSamePara(attrs); // 同段前后空格
            charAttrs.spaceBetweenText = (byte) (textModel.spaceBetweenText ? getAttributeFaster(attrs, -328) : AttrUtil.getDefault(-328, editorType));//东亚语体裁字符间距
            int spaceBeRi = (textModel.rightIndent ? getAttributeFaster(attrs, -326) : AttrUtil.getDefault(-326, editorType));
            // The stored value is shifted right once, which drops its lowest bit, and is then read
            // as hundredths. For example, a raw 2000 becomes 1000, then 10.0 times
            // MeasureUtil.scale.
            charAttrs.rightIndent = (spaceBeRi >> 1) / 100f * MeasureUtil.scale;

            // 段前距自动
            boolean isSpaceAgainAuto = !isDocNotUseHtmlParaAutoSpace((AttributeSet2) doors);

            {
                int spaceBefore = -1;
                boolean bSpaceBeforeAuto = false;

                if (textModel.spaceBefore) {
                    charAttrs.beforeSpaceAuto = getParaIsBeforeSpaceAuto(attrs);
                    if(charAttrs.beforeSpaceAuto) {
                    	// Auto spacing ignores the stored -324 value. It uses 1400 hundredths
                    	// (14.0) when the document allows HTML auto paragraph spacing, otherwise
                    	// 500 (5.0), before scaling.
                    	spaceBefore = isSpaceAgainAuto ? 14 * 100 : 250 * 2;
                    }else {
                    	spaceBefore = ((getAttributeFaster(attrs, -324)) >> 1);
                        // A negative stored spacing is clamped to 0. The default branch below is
                        // not clamped.
                        if (spaceBefore < 0) spaceBefore = 0;
                    }
                }else {
                	// With the filter off, beforeSpaceAuto keeps its reset value, and only the
                	// default spacing is used.
                	spaceBefore = (AttrUtil.getDefault(-324, editorType)) >> 1;
                }
                bSpaceBeforeAuto = charAttrs.beforeSpaceAuto;
                charAttrs.spaceBefore = (float) spaceBefore / 100f * MeasureUtil.scale;
            }

            {
                int spaceAfter = -1;
                boolean bSpaceAfterAuto = false;

                if (textModel.spaceAfter) {
                	charAttrs.afterSpaceAuto = getParaIsAfterSpaceAuto(attrs);
                	if(charAttrs.afterSpaceAuto) {
                		// Same auto rule as space before: 14.0 or 5.0 before scaling, chosen by
                		// the document flag.
                		spaceAfter = isSpaceAgainAuto ? 14 * 100 : 250 * 2;
                	}else {
                		spaceAfter = (getAttributeFaster(attrs, -323)) >> 1;
                        if (spaceAfter < 0) spaceAfter = 0;
                	}
                }else {
                	spaceAfter = (AttrUtil.getDefault(-323, editorType)) >> 1;
                }
                bSpaceAfterAuto = charAttrs.afterSpaceAuto;
                charAttrs.spaceAfter = (float) spaceAfter / 100f * MeasureUtil.scale;
            }


            charAttrs.lineSpaceType = (byte) (textModel.lineSpaceType ? getAttributeFaster(attrs, -322) : AttrUtil.getDefault(-322, editorType));
            int lineSpac = (textModel.lineSpace ? getAttributeFaster(attrs, -321) : AttrUtil.getDefault(-321, editorType));

            // 行距类型为5时行距不做单位换算
            charAttrs.lineSpace = (charAttrs.lineSpaceType != 5) ?
                ((float) lineSpac / 100f) * MeasureUtil.scale : (float) lineSpac / 100f;
            // Bit 1 of -320 is standardLineAlign and bit 2 is latinCharSpacing. The default
            // branches test the same bits on the default value.
            int vilj = getAttributeFaster(attrs, -320);//是否全角律制品；半角拉丁字符间距
            //是否把逐行对齐与标准文档一致
            charAttrs.standardLineAlign = ( textModel.standardLineAlign ? (vilj & 0x02) == 0x02:(AttrUtil.getDefault(-320, editorType) & 0x02) == 0x02);
            charAttrs.latinCharSpacing = (textModel.latinCharSpacing ? (vilj & 0x04) == 0x04 : (AttrUtil.getDefault(-320, editorType) & 0x04) == 0x04);
            // forceLatinCharSpacing overrides both the stored value and the default.
            if(textModel.forceLatinCharSpacing)
            	charAttrs.latinCharSpacing = true;

            int lplt = getAttributeFaster(attrs, -319);

            // The default bits of -319 are: 0x01 isolated paragraph control, 0x02 no page break in
            // paragraph, 0x04 keep with next, 0x08 page break before, 0x10 no line number, 0x20 no
            // word split.
            charAttrs.newPageBeforePara = textModel.newPageBeforePara ?  isNewPageBeforePara(attrs) :(AttrUtil.getDefault(-319, editorType)&0x08) == 0x08;
            charAttrs.noDispartWord = textModel.noDispartWord ? isNoDispartWord(attrs) : (AttrUtil.getDefault(-319, editorType)&0x20) == 0x20;
            charAttrs.noNewPageInPara = textModel.noNewPageInPara ? isNoNewPageInPara(attrs) : (AttrUtil.getDefault(-319, editorType)&0x02) == 0x02;
            charAttrs.inSamePageWithNextPara = textModel.inSamePageWithNextPara ? isInSamePageWithNextPara(attrs) : (AttrUtil.getDefault(-319, editorType)&0x04) == 0x04;
            charAttrs.noLineNumber = textModel.noLineNumber ? isNoLinenumber(attrs) : (AttrUtil.getDefault(-319, editorType)&0x10) == 0x10;

            charAttrs.isolatedParaControl = textModel.isolatedParaControl ? isIsolatedParaControl(attrs) : (AttrUtil.getDefault(-319, editorType)&0x01) == 0x01;

            // This field is gated by the alignType filter flag, the same one that controls the
            // section align type.
            charAttrs.alignSectorLine = (byte) (textModel.alignType ? getAttributeFaster(attrs, -317) : AttrUtil.getDefault(-317, editorType));

            int tabSpec = textModel.tabs ? getAttributeFaster(attrs, 145) : AttrUtil.getDefault(145, editorType);

            //制表位
            short[] tabsAttr = tabSpec >= 0 ? (short[])getObject(0x20000039, tabSpec) : null;
            if(tabsAttr == null) {
            	charAttrs.tabCount = 0;
                if(charAttrs.tabCount > 0) {
                	charAttrs.tabPositions = new float[]{-1 * MeasureUtil.scale};
                	charAttrs.tabTypes = new int[]{6};
                	charAttrs.tabLeaders = new int[]{0} ;
                } else {
                	charAttrs.tabPositions = null;
                	charAttrs.tabTypes = null;
                	charAttrs.tabLeaders = null;
                }
            }

            if(textModel.paraDirection) {
               charAttrs.direction = (byte) getDirection(attrs);
            } else {
               AttrUtil.getDocDefault(-8, editorType, doors);
            }
            // The default indent is in hundredths and is divided by 100 before scaling, to match
            // the getter's units.
            charAttrs.leftIndent = (textModel.leftIndent ? getParaLeftIndent(attrs) : AttrUtil.getDefault(-327, editorType)/100f) * MeasureUtil.scale;
            charAttrs.specialIndentType = (byte) (textModel.specialIndentType ? (byte) getParaSpecialIndentType(attrs) : 0);
            // Only editorType 8 takes a hanging-indent default from getPGDefaulthangingSpace.
            // Every other editor type defaults to 0.
            charAttrs.specialIndentValue = (textModel.specialIndentValue ? getParaSpecialIndentValue(attrs) :
                (editorType == 8 ? getPGDefaulthangingSpace(attrs) : 0) / 100f) * MeasureUtil.scale;
            if (textModel.paraBorder) {
                // Paragraph borders also check a centre border, which section borders do not have.
                if (getParaAboveBorder(attrs) != null || getParaBelowBorder(attrs) != null || getParaLeftBorder(attrs) != null || getParaRightBorder(attrs) != null || getParaCentreBorder(attrs) != null) {
                    if (charAttrs.border == null) charAttrs.border = new BorderStyle();
                    charAttrs.border.topBorder = getParaAboveBorder(attrs);
                    charAttrs.border.bottomBorder = getParaBelowBorder(attrs);
                    charAttrs.border.leftBorder = getParaLeftBorder(attrs);
                    charAttrs.border.rightBorder = getParaRightBorder(attrs);
                    charAttrs.border.centreBorder = getParaCentreBorder(attrs);

                    if (charAttrs.border.topBorder != null) {
                        charAttrs.border.topType = getBorderLineType(charAttrs.border.topBorder);
                        charAttrs.border.topColor = getBorderColor(charAttrs.border.topBorder);
                        if (charAttrs.border.topColor == null) {
                            charAttrs.border.topColor = ThemeColors.defaultColor;
                        }
                        charAttrs.border.topWidth = getBorderWidth(charAttrs.border.topBorder) * MeasureUtil.scale;
                    }

                    if (charAttrs.border.bottomBorder != null) {
                        charAttrs.border.bottomType = getBorderLineType(charAttrs.border.bottomBorder);
                        charAttrs.border.bottomColor = getBorderColor(charAttrs.border.bottomBorder);
                        if (charAttrs.border.bottomColor == null) {
                            charAttrs.border.bottomColor = ThemeColors.defaultColor;
                        }
                        charAttrs.border.bottomWidth = getBorderWidth(charAttrs.border.bottomBorder) * MeasureUtil.scale;
                    }

                    if (charAttrs.border.leftBorder != null) {
                        charAttrs.border.leftType = getBorderLineType(charAttrs.border.leftBorder);
                        charAttrs.border.leftColor = getBorderColor(charAttrs.border.leftBorder);
                        if (charAttrs.border.leftColor == null) {
                            // A side with no color falls back to the theme default, the same as
                            // for section borders.
                            charAttrs.border.leftColor = ThemeColors.defaultColor;
                        }
                        charAttrs.border.leftWidth = getBorderWidth(charAttrs.border.leftBorder) * MeasureUtil.scale;
                    }

                    if (charAttrs.border.rightBorder != null) {
                        charAttrs.border.rightType = getBorderLineType(charAttrs.border.rightBorder);
                        charAttrs.border.rightColor = getBorderColor(charAttrs.border.rightBorder);
                        if (charAttrs.border.rightColor == null) {
                            charAttrs.border.rightColor = ThemeColors.defaultColor;
                        }
                        charAttrs.border.rightWidth = getBorderWidth(charAttrs.border.rightBorder) * MeasureUtil.scale;
                    }

                    if (charAttrs.border.centreBorder != null) {
                        charAttrs.border.centreType = getBorderLineType(charAttrs.border.centreBorder);
                        charAttrs.border.centreColor = getBorderColor(charAttrs.border.centreBorder);
                        if (charAttrs.border.centreColor == null) {
                            charAttrs.border.centreColor = ThemeColors.defaultColor;
                        }
                        charAttrs.border.centreWidth = getBorderWidth(charAttrs.border.centreBorder) * MeasureUtil.scale;
                    }

                    short[] sborderSetting = getBorderSetting(attrs);
                    if (sborderSetting != null) {
                        // Passing true selects the paragraph form of the border distances.
                        charAttrs.border.distanceTop = getBorderDistanceTop(sborderSetting, true) * MeasureUtil.scale;
                        charAttrs.border.distanceBottom = getBorderDistanceBottom(sborderSetting, true) * MeasureUtil.scale;
                        charAttrs.border.distanceLeft = getBorderDistanceLeft(sborderSetting, true) * MeasureUtil.scale;
                        charAttrs.border.distanceRight = getBorderDistanceRight(sborderSetting, true) * MeasureUtil.scale;
                        charAttrs.border.hasShadow = getBorderHasShadow(sborderSetting);
                    }
                }
            }

            // reverseColor is cleared first and recomputed only when shading is present, so a
            // paragraph with no shading never reverses colors.
            charAttrs.reverseColor = false;
            if (textModel.paraShading) {
                charAttrs.shading = getParaShading(attrs);
            } else {
                // With shading null, the background, foreground and index below are skipped and
                // keep their reset values.
                charAttrs.shading = null;
            }
            if (charAttrs.shading != null) {
                charAttrs.shadingBackground = getShadingBackground(charAttrs.shading);
                charAttrs.shadingForeground = getShadingForeground(charAttrs.shading);
                charAttrs.shadingIndex = getShadingIndex(charAttrs.shading);
                charAttrs.reverseColor = isNeedReverseColor(charAttrs.shadingBackground, charAttrs.shadingForeground, charAttrs.shadingIndex);
            }

            // The default bits of -318 are: 0x02 English line break in word, 0x04 punctuation
            // overflow, 0x08 line-start punctuation compress, 0x10 Chinese-English spacing, 0x20
            // Chinese-number spacing.
            charAttrs.allowEnglishNewLineInWord = textModel.allowEnglishNewLineInWord ? isAllowEnglishNewLineInWord(attrs) : (AttrUtil.getDefault(-318, editorType) & 0x02) == 0x02;
            charAttrs.lineStartPunctuationCompress = textModel.lineStartPunctuationCompress ? isAllowLineStartPuncuationCompress(attrs) : (AttrUtil.getDefault(-318, editorType) & 0x08) == 0x08;
            charAttrs.punctuationOverflow = textModel.punctuationOverflow ? isAllowPunctuationOverflow(attrs) : (AttrUtil.getDefault(-318, editorType) & 0x04) == 0x04;
            charAttrs.autoFitChineseNumberSpace = textModel.autoFitChineseNumberSpace ? isAutoFitChineseNumberSpace(attrs) : (AttrUtil.getDefault(-318, editorType) & 0x20) == 0x20;
            charAttrs.autoFitChineseEnglishSpace = textModel.autoFitChineseEnglishSpace ? isAutoFitChineseEnglishSpace(attrs) : (AttrUtil.getDefault(-318, editorType) & 0x10) == 0x10;
            if(textModel.controlStartEndChar){
                // With the filter off, controlStartEndChar keeps its reset value.
                charAttrs.controlStartEndChar = isControlStartEndChar(attrs);
            }
            // This is read on every call, whatever the filter says.
            charAttrs.needRaoPai = isNeedRaoPai(attrs);
        }
    }
}
