package emo.fc.html;

import emo.api.text.attribute.AttributeSet2;
import emo.doc.attr.core.DefaultAttrs;
import emo.fc.convert.ShapeUtil;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import orge.dom4j.tree.DefaultIValue;

// Turns paragraph, character, section and character-border attributes into HTML style values.
public class CharStyleConverter {

    private short[] cachedAttrs;

    protected float charWidth;
    protected boolean autoSpacing;

    protected boolean inNestedTable;
    protected AttributeSet2 charElement, charAttrs;
    protected int columnIndex;

    protected DefaultIValue gridAttributes = new DefaultIValue();

    private WPDocument document;
    private AttributeStyleManager pageModel;

    protected void addParagraphAttributes(AttributeSet2 attrs,
                                          DefaultIValue result) {
        // Any exception is logged, and result keeps whatever attributes were added before the
        // failure.
        try {

            if (!pageModel.getParaIsBeforeSpaceAuto(attrs)) {
                float spaceBefore = pageModel.getParaBeforeSpace(attrs);
                // Negative before-space is written as 0pt. A space marked auto writes no
                // margin-top.
                if (spaceBefore < 0) {
                    spaceBefore = 0;
                }
                String space_before = Float.toString(spaceBefore);

                result.addAttribute(
                        "margin-top",
                        pageModel.isParaBeforeSpaceByChar(attrs) ? space_before
                                + "gd"
                                : space_before + "pt");
            }

            float rightIndent = pageModel.getParaRightIndent(attrs);

            // A zero right indent writes nothing. Negative indents are still written.
            if (Math.abs(rightIndent) > 0) {
                String indent = Float.toString(rightIndent);
                result
                        .addAttribute(
                                "margin-right",
                                pageModel.isParaRightIndentByChar(attrs) ? indent
                                        + "gd" : indent + "pt");
            }

            if (!pageModel.getParaIsAfterSpaceAuto(attrs)) {
                float spaceAfter = pageModel.getParaAfterSpace(attrs);

                // Negative after-space is clamped to 0 in the same way as before-space.
                if (spaceAfter < 0) {
                    spaceAfter = 0;
                }
                String space_after = Float.toString(spaceAfter);
                String space_after1 = pageModel.isParaAfterSpaceByChar(attrs) ? space_after
                        + "gd"
                        : space_after + "pt";
                result.addAttribute("margin-bottom", space_after1);
            }
            boolean bLeftGD = pageModel.isParaLeftIndentByChar(attrs);
            String leftValue = Float.toString(pageModel
                    .getParaLeftIndent(attrs));
            int alignmentType = pageModel.getParaAlignType(attrs);
            String alignmentValue;
            if (alignmentType == 1) {
                alignmentValue = "center";
                result.addAttribute("text-align", alignmentValue);
            } else if (alignmentType == 2) {
                alignmentValue = "right";
                result.addAttribute("text-align", alignmentValue);
            } else if (alignmentType == 3) {
                result.addAttribute("text-align", "justify");
                result.addAttribute("text-justify",
                        "inter-ideograph");
            } else if (alignmentType == 4) {
                result.addAttribute("text-align", "justify");
                result.addAttribute("text-justify", "distribute-all-lines");
            }

            boolean isParaIndentByChar = pageModel
                    .isParaSpecialIndentByChar(attrs);

            pageModel.isParaSpecialIndentByChar(charElement);

            int indentType = pageModel.getParaSpecialIndentType(attrs);
            float indentValue = pageModel.getParaSpecialIndentValue(attrs);

            // hanging indent: the left margin is shifted by the indent width
            if (indentType == 2) {
                indentValue = -indentValue;

                if (isParaIndentByChar) {
                    // In a hanging indent by characters, the width is five points per character,
                    // and the left margin grows by the same amount so that later lines sit further
                    // in. For example, a 2-character hanging indent turns into -2, so tmp is -10,
                    // margin-left becomes the left indent plus 10pt, and text-indent is -10pt.
                    float tmp = indentValue * 5;

                    String leftIndentValue = bLeftGD ? leftValue
                            + "gd" : (Float.parseFloat(leftValue) - tmp)
                            + "pt";

                    String indentByCharValue = Float.toString(tmp) + "pt";
                    result.addAttribute("margin-left", leftIndentValue);
                    result.addAttribute("text-indent", indentByCharValue);

                } else {

                    // In a hanging indent given in points, the sign was already flipped, so
                    // margin-left is the left indent plus the hang and text-indent is negative.
                    // For example, a left indent of 0 with an 18pt hang gives margin-left 18.0pt
                    // and text-indent -18.0pt. When the left indent is itself in characters, it is
                    // written as "gd" and is not shifted.
                    String value = bLeftGD ? leftValue + "gd"
                            : (Float.parseFloat(leftValue) - indentValue)
                            + "pt";
                    result.addAttribute("margin-left", value);
                    value = Float.toString(indentValue) + "pt";
                    result.addAttribute("text-indent", value);
                }

            } else {
                result.addAttribute("margin-left",
                        bLeftGD ? leftValue + "gd" : leftValue + "pt");
                // For a first-line indent, a by-character value uses the same five points per
                // character as the hanging case, so 2 characters give 10.0pt.
                String indentValueText = isParaIndentByChar ? Float
                        .toString(indentValue * 5f)
                        + "pt"
                        : Float.toString(indentValue) + "pt";

                result.addAttribute("text-indent",
                        indentValueText);
            }

            int lineSpaceType = pageModel.getParaLineSpaceType(attrs);
            String lineTypeValue = null;

            if (lineSpaceType == 1) {
                lineTypeValue = "150%";
                result.addAttribute("line-height", lineTypeValue);
            } else if (lineSpaceType == 2) {
                lineTypeValue = "200%";
                result.addAttribute("line-height", lineTypeValue);
            } else if (lineSpaceType == 5) {
                // A multiple line spacing is a factor, and the cast truncates it. For example, 1.2
                // gives "120%" and 1.155 gives "115%".
                lineTypeValue = (int) (pageModel.getParaLineSpaceValue(attrs) * 100)
                        + "%";
                result.addAttribute("line-height", lineTypeValue);
            } else if (lineSpaceType == 3) {
                float lineSpaceValue = pageModel.getParaLineSpaceValue(attrs);

                // Exact-type spacing smaller than the font size is dropped, so no line-height is
                // written for it.
                if (lineSpaceValue >= pageModel.getFontSize(attrs)) {
                    String spaceValue = lineSpaceValue + "pt";
                    result.addAttribute("line-height", spaceValue);
                }
            } else if (lineSpaceType == 4) {

                lineTypeValue = pageModel.getParaLineSpaceValue(attrs) + "pt";
                result.addAttribute("line-height", lineTypeValue);
            }

            if (pageModel.isNewPageBeforePara(attrs)) {
                result.addAttribute("page-break-before", "always");
            }

            if (pageModel.isInSamePageWithNextPara(attrs)) {
                result.addAttribute("page-break-after", "avoid");
            }
            if (!pageModel.isParaSnapToGrid(attrs)) {
                result.addAttribute("layout-grid-mode", "char");
            }
            if (pageModel.isAllowLineStartPuncuationCompress(attrs)) {
                result.addAttribute("punctuation-trim",
                        "leading");
            }

            if (!pageModel.isAllowPunctuationOverflow(attrs)) {
                result.addAttribute("punctuation-wrap", "simple");
            }
            boolean bafeno = pageModel.isAutoFitChineseNumberSpace(attrs);
            boolean bafew = pageModel.isAutoFitChineseEnglishSpace(attrs);

            String autoTypeValue = null;

            // When both auto-spacing flags are on, text-autospace is not written.
            if (!bafeno && !bafew) {
                autoTypeValue = "none";
                result.addAttribute("text-autospace", autoTypeValue);
            } else if (!bafew) {
                autoTypeValue = "ideograph-numeric";
                result.addAttribute("text-autospace", autoTypeValue);
            } else if (!bafeno) {
                autoTypeValue = "ideograph-other";
                result.addAttribute("text-autospace", autoTypeValue);
            }

            int chineseAlign = pageModel.getChineseAlignType(attrs);
            String typeValue = null;

            if (chineseAlign == 0) {
                typeValue = "top";
                result.addAttribute("vertical-align", typeValue);
            } else if (chineseAlign == 1) {
                typeValue = "middle";
                result.addAttribute("vertical-align", typeValue);
            } else if (chineseAlign == 2) {
                result.addAttribute("vertical-align",
                        "baseline");
            } else if (chineseAlign == 3) {
                typeValue = "bottom";
                result.addAttribute("vertical-align", typeValue);
            }

            if (pageModel.isAllowEnglishNewLineInWord(attrs)) {
                result.addAttribute("word-break", "break-all");
            }

            if (pageModel.getDirection(attrs) == 1) {
                result.addAttribute("direction", "rtl");
            }
            writeBorderPadding(attrs, result);

            addShadingOutput(result, pageModel.getParaShading(attrs));

        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }

    }

    /**
     * Writes the run's character formatting into result. Errors are logged and not rethrown.
     */
    protected void addCharacterAttributes(AttributeSet2 attrs,
                                          DefaultIValue result) {
        try {
            // Only the attributes set directly on attrs are written. replaceAttribute lets each of
            // them override a value already present in result.
            short[] s = attrs.getAttributes(document);

            if (AttributeTextBuilder.hasAttribute(s, -303)) {
                String c = StyleParser.colorToString(pageModel.getFontColor(attrs), "windowtext");
                result.replaceAttribute("color", c);
            }

            if (AttributeTextBuilder.hasAttribute(s, -294)) {
                if (pageModel.isHidden(attrs)) {
                    result.replaceAttribute("display", "none");
                }
            }

            if (AttributeTextBuilder.hasAttribute(s, -295)) {
                int caps = pageModel.getCapsType(attrs);
                if (caps == 1) {

                    result.replaceAttribute("font-variant",
                            "small-caps");
                } else if (caps == 2) {
                    result.replaceAttribute("text-transform", "uppercase");
                } else {
                    result.replaceAttribute("font-variant", "normal");
                    result.replaceAttribute("text-transform", "none");
                }
            }

            if (AttributeTextBuilder.hasAttribute(s, -293)) {

                float charSpace = pageModel.getCharSpace(attrs);

                int spaceType = pageModel.getCharSpaceType(attrs);
                // Spacing type 2 means condensed, so the spacing is negated. For example, 1.5
                // becomes "-1.5pt".
                String alValue = Float.toString((spaceType == 2 ? -charSpace
                        : charSpace))
                        + "pt";

                result.replaceAttribute("letter-spacing", alValue);
            }

            if (AttributeTextBuilder.hasAttribute(s, -296)) {
                int deco = pageModel.getDecorateType(attrs);
                String decoValue = null;
                if (deco == 2) {
                    decoValue = "outline";
                    result.replaceAttribute("text-effect", decoValue);
                } else if (deco == 1) {
                    decoValue = "auto";
                    result.replaceAttribute("text-shadow", decoValue);
                } else if (deco == 3) {
                    result.replaceAttribute("text-shadow", "auto");
                    result.replaceAttribute("text-effect", "outline");
                } else if (deco == 4) {
                    decoValue = "emboss";
                    result.replaceAttribute("text-effect", decoValue);
                } else if (deco == 8) {
                    decoValue = "engrave";
                    result.replaceAttribute("text-effect", decoValue);
                } else {
                    result.replaceAttribute("text-shadow", "none");
                    result.replaceAttribute("text-effect", "none");
                }
            }

            if (AttributeTextBuilder.hasAttribute(s, -289)) {
                result.replaceAttribute("layout-grid-mode",
                        pageModel.isCharSnapToGrid(attrs) ? "both"
                                : "line");
            }

            if (AttributeTextBuilder.hasAttribute(s, -279)) {
                int emphasis = pageModel.hasEmphasisMark(attrs);

                // Emphasis types 1 and 2 both become "dot". Any value other than 1, 2 and 3
                // becomes "none".
                if (emphasis == 1
                        || emphasis == 2) {
                    result.replaceAttribute("font-emphasize", "dot");
                } else if (emphasis == 3) {
                    result.replaceAttribute("font-emphasize", "accent");
                } else {
                    result.replaceAttribute("font-emphasize", "none");
                }
            }

            if (AttributeTextBuilder.hasAttribute(s, -306)) {

                if (pageModel.isBold(attrs)) {
                    result.replaceAttribute("font-weight",
                            "bold");
                } else {
                    result.replaceAttribute("font-weight",
                            "normal");
                }
            }

            if (AttributeTextBuilder.hasAttribute(s, -305)) {
                if (pageModel.isItalic(attrs)) {
                    result.replaceAttribute("font-style",
                            "italic");
                } else {
                    result.replaceAttribute("font-style",
                            "normal");
                }
            }
            if (AttributeTextBuilder.hasAttribute(s, -299)) {
                String c = StyleParser.colorToString(pageModel
                        .getUnderlineColor(attrs), "windowtext");
                result.replaceAttribute("text-underline", c);
            }

            if (AttributeTextBuilder.hasAttribute(s, -301)) {
                int type = pageModel.getUnderlineType(attrs);
                // Underline types outside 1 to underlineStyles.length - 1, including 0 and
                // negative values, are written as no underline, so the table lookup never goes out
                // of range.
                if (type > 0 && type < ModelConst.underlineStyles.length) {
                    result.replaceAttribute("text-decoration",
                            "underline");
                    result.replaceAttribute("text-underline",
                            ModelConst.underlineStyles[type]);
                } else {
                    result.replaceAttribute("text-decoration", "none");
                    result.replaceAttribute("text-underline", "none");
                }
            }
            // Strike-through is handled after underline, and both write text-decoration. When both
            // are set, the strike value replaces "underline".
            if (AttributeTextBuilder.hasAttribute(s, -298)) {
                int sType = pageModel.getStrikeType(attrs);
                if (sType == 1) {
                    result.replaceAttribute("text-decoration", "line-through");
                } else if (sType == 2) {
                    result.replaceAttribute("text-decoration", "line-through");
                    result.replaceAttribute("text-line-through", "double");
                } else {
                    result.replaceAttribute("text-decoration", "none");
                    result.replaceAttribute("text-line-through", "none");
                }

            }

            if (AttributeTextBuilder.hasAttribute(s, -297)) {
                int type = pageModel.getScriptType(attrs);
                // Script types other than 1 and 2 are written as "baseline".
                String typeValue = type == 1 ? "super"
                        : type == 2 ? "sub"
                        : "baseline";
                result.replaceAttribute("vertical-align", typeValue);
            }

            addShadingOutput(result, pageModel.getCharShading(attrs));

            addCharBorderAttributes(attrs, result);

        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

    /**
     * Writes the page size, margins, borders, padding, layout grid and text flow for a section. It
     * also stores the grid in gridAttributes and cachedAttrs.
     */
    protected void addSectionAttributes(AttributeSet2 attrs,
                                        DefaultIValue result) {
        short[] margin = (short[]) pageModel
                .getSectionMargin(attrs);
        short[] paperSize = (short[]) (pageModel.getSectionPaper(attrs));
        float pageWidth = pageModel.getPaperWidth(paperSize);

        int multiType = pageModel.getMultiPageType(document);
        if (multiType == 4
                || multiType == 3) {
            // Layouts 3 and 4 halve only the width, and they do it before "size" is written, so
            // the page size reflects the half width.
            pageWidth /= 2;
        }
        float pageHeight = pageModel.getPaperHeight(paperSize);
        result.addAttribute("size", Float.toString(pageWidth) + "pt "
                + Float.toString(pageHeight) + "pt");
        int direction = pageModel.getMarginDirection(margin);

        // Layout 2 halves the height or the width only after "size" has been written. This affects
        // the grid spans computed below but not the emitted page size.
        if (multiType == 2) {
            if (direction == 1) {
                pageHeight = pageHeight / 2;

            } else {
                pageWidth = pageWidth / 2;

            }
        }
        float topMargin = pageModel.getAboveMargin(margin);
        float rightMargin = pageModel.getRightMargin(margin);
        float bottomMargin = pageModel.getBelowMargin(margin);
        float leftMargin = pageModel.getLeftMargin(margin);
        result.addAttribute("margin", topMargin + "pt " + rightMargin + "pt "
                + bottomMargin + "pt " + leftMargin + "pt");

        float bdistance = pageModel.getBindingLine(margin);
        int bpos = pageModel.getBindingLinePosition(attrs);
        short[] ss = (short[]) pageModel.getBorderSetting(attrs);

        // default padding in points where a side has no border
        float top_paddingLeft = 24.0f;
        float top_paddingTop = 24.0f;
        float top_paddingRight = 24.0f;
        float top_paddingBottom = 24.0f;

        short[] above_ss = (short[]) pageModel.getSectAboveBorder(attrs);

        boolean hasAbove_ss = above_ss != null && above_ss.length > 0;
        // A shadowed border, with a top border present, is written once as the shorthand "border".
        // All four paddings then come from the border distances rather than staying at the 24pt
        // default.
        if (pageModel.getBorderHasShadow(pageModel.getBorderSetting(attrs))
                && hasAbove_ss) {

            writeBorder(above_ss, result, 6, false, "border");
            top_paddingTop = pageModel.getBorderDistanceTop(ss, false);
            top_paddingLeft = pageModel.getBorderDistanceLeft(ss, false);
            top_paddingBottom = pageModel.getBorderDistanceBottom(ss, false);
            top_paddingRight = pageModel.getBorderDistanceRight(ss,false);
        } else {

            // Without a shadow, each side is written on its own, and only the sides that have a
            // border take their padding from the border distances. The other sides keep 24pt.
            if (above_ss != null) {
                writeBorder(above_ss, result, 0, false, "border-top");
                top_paddingTop = pageModel.getBorderDistanceTop(ss, false);
            }
            short[] left_ss = (short[]) pageModel.getSectLeftBorder(attrs);
            if (left_ss != null) {
                writeBorder(left_ss, result, 1, false , "border-left");
                top_paddingLeft = pageModel.getBorderDistanceLeft(ss, false);
            }

            short[] below_ss = (short[]) pageModel.getSectBelowBorder(attrs);
            if (below_ss != null) {
                writeBorder(below_ss, result, 2, false,
                        "border-bottom");
                top_paddingBottom = pageModel.getBorderDistanceBottom(ss, false);
            }
            short[] right_ss = (short[]) pageModel.getSectRightBorder(attrs);
            if (right_ss != null) {
                writeBorder(right_ss, result, 3, false,
                        "border-right");
                top_paddingRight = pageModel.getBorderDistanceRight(ss, false);
            }
        }
        // The padding is written in CSS order: top, right, bottom, left.
        result.addAttribute("padding",
                new StringBuilder().append(Float.toString(top_paddingTop))
                        .append("pt").append(" ").append(
                                Float.toString(top_paddingRight)).append("pt")
                        .append(" ").append(
                                Float.toString(top_paddingBottom)).append("pt")
                        .append(" ").append(
                                Float.toString(top_paddingLeft)).append("pt")
                        .toString());

        int dir = pageModel.getTextDirection(attrs);
        int edit = pageModel.getDraftType(attrs);
        // The field is overwritten on every section call. It falls back to the default grid when
        // the section has none, so gridType and the spans are always read from a non-null array.
        cachedAttrs = (short[]) pageModel.getSectionGrid(attrs);
        if (cachedAttrs == null) {
            cachedAttrs = DefaultAttrs.DEFAULT_GRID;
        }
        int gridType = pageModel.getGridType(cachedAttrs);
        float fs = pageModel.getFontSize(charAttrs);
        String val = "";

        if (edit == 1) {
            int lnChar = pageModel.getDraftRowColumnType(attrs);

            float rowSpan = 0f;
            float colSpan = 0f;
            if (dir == 0
                    || dir == 4) {
                // The usable text height is the page height less the top and bottom margins. For
                // example, 841.9 - 72 - 72 = 697.9, and divided by 20 that gives a span of 34.895.
                // The binding distance comes off the height when bpos is 1 and off the width
                // otherwise.
                float x = pageHeight - topMargin - bottomMargin;
                float y = 0f;
                if (bpos == 1) {
                    y = x - bdistance;
                    rowSpan = y / 20f;
                    y = pageWidth - leftMargin - rightMargin;
                    colSpan = y / 20f;
                } else {
                    rowSpan = x / 20f;
                    y = pageWidth - leftMargin - rightMargin - bdistance;
                    colSpan = y / 20f;
                }
            } else {
                float x = pageHeight - topMargin - bottomMargin;
                float y = 0f;
                if (bpos == 1) {
                    y = x - bdistance;
                    colSpan = y / 20f;
                    y = pageWidth - leftMargin - rightMargin;
                    rowSpan = y / 20f;
                } else {
                    colSpan = x / 20f;
                    y = pageWidth - leftMargin - rightMargin - bdistance;
                    rowSpan = y / 20f;
                }

            }

            // The draft row/column type rescales the spans. Type 0 doubles rowSpan, so 34.895
            // becomes 69.79. Type 1 divides it by 0.75. Type 3 shrinks colSpan by 1.25. Any other
            // type leaves both spans unchanged.
            if (lnChar == 0) {
                rowSpan = rowSpan * 2;
            } else if (lnChar == 1) {
                rowSpan = rowSpan / 0.75f;

            }

            else if (lnChar == 3) {
                colSpan = colSpan / 1.25f;
            }

            // Each span is clamped to the range from fs * 1.36 up to 1584pt. With a 10.5pt font
            // the lower bound is 14.28pt.
            if (rowSpan > 1584f) {
                rowSpan = 1584f;
            } else if (rowSpan < fs * 1.36f) {
                rowSpan = fs * 1.36f;
            }

            if (colSpan > 1584f) {
                colSpan = 1584f;
            } else if (colSpan < fs * 0.9f) {
                colSpan = fs * 0.9f;
            }

            val = "strict " + Float.toString(rowSpan) + "pt " + Float.toString(colSpan) + "pt";
            Integer.toString((int) (colSpan - fs) * 4096);
            result.addAttribute("layout-grid", val);
            gridAttributes.addAttribute("layout-grid", val);
        } else if (edit == 2) {
            int lnChar = pageModel.getDraftRowColumnType(attrs);
            float rowSpan = 0f;
            if (direction == 1) {
                float x = pageHeight - topMargin - bottomMargin;
                // Here the binding distance is subtracted from the height when bpos is 1, but from
                // the width when bpos is not 1.
                float y = bpos == 1 ? x - bdistance
                        : x;
                rowSpan = y / 20f;
            } else {
                float x = pageWidth - leftMargin - rightMargin;
                float y = bpos != 1 ? x - bdistance
                        : x;
                rowSpan = y / 20f;
            }

            if (lnChar == 0) {
                rowSpan = rowSpan * 2;
            } else if (lnChar == 1) {
                rowSpan = rowSpan / 0.75f;
            }

            else if (lnChar == 3) {
                // In this mode, row/column type 3 divides rowSpan by 1.2, whereas the mode above
                // divides colSpan by 1.25.
                rowSpan = rowSpan / 1.2f;
            }

            if (rowSpan > 1584f) {
                rowSpan = 1584f;
            } else if (rowSpan < fs * 1.36f) {
                rowSpan = fs * 1.36f;
            }

            val = Float.toString(rowSpan);
            val = val + "pt";
            result.addAttribute("layout-grid", val);
            gridAttributes.addAttribute("layout-grid", val);

        } else {

            // When there is no draft type, the spans come straight from the grid settings. Only
            // grid type 1 clamps its line span.
            float pageSpan = pageModel.getPageLineSpan(cachedAttrs);
            float charSpan = pageModel.getLineCharSpan(cachedAttrs);

            if (gridType == 1) {
                if (pageSpan > 1584f) {
                    pageSpan = 1584f;
                } else if (pageSpan < fs * 1.36f) {
                    pageSpan = fs * 1.36f;
                }

                val = Float.toString(pageSpan);
                val = val + "pt";
                result.addAttribute("layout-grid", val);
                gridAttributes.addAttribute("layout-grid", val);
            } else if (gridType == 2) {
                // The emitted character span is the extra space beyond the font size. For example,
                // a 15pt span with a 10.5pt font writes 4.5pt.
                charSpan = charSpan - fs;

                result.addAttribute(
                        "layout-grid",
                        new StringBuilder().append(Float.toString(pageSpan))
                                .append("pt").append(" ")
                                .append(Float.toString(charSpan))
                                .append("pt").toString());
                gridAttributes.addAttribute(
                        "layout-grid",
                        new StringBuilder().append(Float.toString(pageSpan))
                                .append("pt").append(" ")
                                .append(Float.toString(charSpan))
                                .append("pt").toString());
            } else if (gridType == 3) {

                // Grid type 3 writes the raw spans with "strict" and no clamping. Any other grid
                // type writes no layout-grid at all.
                result.addAttribute(
                        "layout-grid",
                        new StringBuilder().append("strict ").append(
                                Float.toString(pageSpan)).append("pt").append(
                                " ").append(Float.toString(charSpan)).append(
                                "pt").toString());
                gridAttributes.addAttribute(
                        "layout-grid",
                        new StringBuilder().append("strict ").append(
                                Float.toString(pageSpan)).append("pt").append(
                                " ").append(Float.toString(charSpan)).append(
                                "pt").toString());
            }

        }

        if (dir == 1) {
            result.addAttribute("layout-flow", "vertical-ideographic");
        } else if (dir == 4) {
            result.addAttribute("layout-flow", "horizontal-ideographic");
        }

    }

    /**
     * Writes a character border, or "none" when an explicitly empty border hides an inherited one.
     */
    protected void addCharBorderAttributes(AttributeSet2 attrs,
                                           DefaultIValue result) {

        short[] ss = (short[]) pageModel.getCharBorder(attrs);
        // Shadow takes precedence over a second border setting. Writer mode 6 is used for shadow,
        // 5 when a second border exists, and 7 otherwise.
        if (ss != null && ss.length > 0) {
            short[] ss1 = (short[]) (pageModel.getCharBorderTwo(attrs));
            if (pageModel.getBorderHasShadow(pageModel.getBorderSetting(attrs))) {
                writeBorder(ss, result, 6, true, "border");
            } else if (ss1 != null && ss1.length > 0) {
                writeBorder(ss, result, 5, true, "border");
            } else {
                writeBorder(ss, result, 7, true, "border");
            }

        } else {

            // If the run explicitly sets the border attribute to empty while charElement carries a
            // border, "none" is written to cancel the inherited border.
            if (AttributeTextBuilder.isAttrSet(attrs, -307, document)) {
                ss = (short[]) (pageModel.getCharBorder(charElement));
                if (ss != null && ss.length > 0) {
                    result.addAttribute("border", "none");
                }
            }

        }

    }

}
