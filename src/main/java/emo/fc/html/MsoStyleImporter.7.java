package emo.fc.html;

import static emo.fc.html.StyleParser.hasText;
import static emo.fc.html.StyleParser.splitWords;

import com.javax.swing.text.AttributeSet;
import emo.commonkit.format.NumberParser2;
import emo.data.attr.core.DefaultAttrs;
import emo.doc.model.AttributeSet2;
import emo.fc.convert.ShapeUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.IntArrayList;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;

public class MsoStyleImporter {
    protected boolean enabled;

    protected IntArrayList numberBuffer = new IntArrayList();
    protected SimpleAttributeSet baseStyle2 = new SimpleAttributeSet(
            DefaultAttrs.DEFAULT);

    private AttributeStyleManager attrModifier;

    // Converts the paragraph level MSO/CSS attributes (margins, indents, line spacing,
    // pagination and related settings) onto a paragraph style.
    protected void parseParagraphStyle(final AttributeSet inheritableAttributes,
                                       SimpleAttributeSet targetAttrs,
                                       int positionId,
                                       boolean keepListIndent,
                                       boolean isPlainTextProcess) {
        // Any exception is logged and swallowed. Attributes already written to targetAttrs before
        // the failure stay in place.
        try {
            final String mso_list = (String) inheritableAttributes
                    .getAttribute("mso-list");
            final boolean list = hasText(mso_list);
            boolean mix_margin_indent = false;
            if (list) {
                // The list level is parsed first, so every later attribute in this method is
                // applied on top of it.
                parseListLevel(mso_list, targetAttrs, positionId);
            }

            String dir = (String) inheritableAttributes
                    .getAttribute("direction");
            if (hasText(dir)) {
                // Direction is matched without regard to case. Every other keyword in this method
                // is compared with its exact case.
                if (dir.equalsIgnoreCase("rtl")) {
                    attrModifier.setDirection(targetAttrs, 1);
                } else if (dir.equalsIgnoreCase("ltr")) {
                    attrModifier.setDirection(targetAttrs, 0);
                }
            }

            boolean margin_occur = false;
            String css_margin = (String) inheritableAttributes
                    .getAttribute("margin");
            if (hasText(css_margin)) {
                String margin[] = splitWords(css_margin);
                if (margin.length == 1) {
                    // A single value ending in "gd" is taken as a count of characters and goes to
                    // the by-character setters. For example, "2gd" sets 2 on all four sides. A
                    // bare "gd" has no number and sets nothing.
                    if (css_margin.toLowerCase().endsWith("gd")) {
                        if (css_margin.length() <= 2) {
                            margin_occur = false;
                        } else {
                            float margin1 = NumberParser2.parseFloat(
                                    css_margin
                                            .substring(0, css_margin.length() - 2),
                                    0f);
                            attrModifier.setParaBeforeSpaceByChar(targetAttrs,
                                    margin1);
                            attrModifier.setParaAfterSpaceByChar(targetAttrs,
                                    margin1);
                            attrModifier.setParaLeftIndentByChar(targetAttrs, margin1);
                            attrModifier.setParaRightIndentByChar(targetAttrs,
                                    margin1);

                            attrModifier.setParaIsBeforeSpaceAuto(targetAttrs,
                                    false);
                            attrModifier
                                    .setParaIsAfterSpaceAuto(targetAttrs, false);
                            margin_occur = true;
                        }
                    } else {

                        // A unitless or CSS-unit value goes through parseCssFloat and sets the
                        // same value on all four sides as plain values.
                        float margin2 = StyleParser.parseCssFloat(css_margin);

                        // a zero margin does not override an indent that is already set
                        if (margin2 == 0f && ((AttributeTextBuilder.hasAttribute(
                                targetAttrs, -327)
                                && attrModifier
                                        .getParaLeftIndent(targetAttrs) != 0f)
                                || (AttributeTextBuilder.hasAttribute(targetAttrs,
                                        -326)
                                        && attrModifier
                                                .getParaRightIndent(targetAttrs) != 0))) {
                            margin_occur = false;
                        } else {
                            attrModifier.setParaBeforeSpace(targetAttrs, margin2);
                            attrModifier.setParaAfterSpace(targetAttrs, margin2);
                            attrModifier.setParaLeftIndent(targetAttrs, margin2);
                            attrModifier.setParaRightIndent(targetAttrs, margin2);

                            attrModifier.setParaIsBeforeSpaceAuto(targetAttrs,
                                    false);
                            attrModifier
                                    .setParaIsAfterSpaceAuto(targetAttrs, false);
                            margin_occur = true;
                        }

                    }
                } else if (margin.length == 4) {
                    // Four values run clockwise as top, right, bottom, left. Any other count of
                    // more than one value is ignored and leaves margin_occur false.
                    setParaBeforeSpaceValue(margin[0], targetAttrs);
                    applyRightIndent(margin[1], targetAttrs);
                    applyAfterSpace(margin[2], targetAttrs);
                    applyLeftIndent(margin[3], targetAttrs);
                    margin_occur = true;
                } else if (margin.length == 3) {
                    setParaBeforeSpaceValue(margin[0], targetAttrs);
                    applyRightIndent(margin[1], targetAttrs);
                    applyAfterSpace(margin[2], targetAttrs);
                    // Three values mean top, left/right, bottom. The second value therefore serves
                    // both the right and the left indent.
                    applyLeftIndent(margin[1], targetAttrs);
                    margin_occur = true;
                } else if (margin.length == 2) {
                    // Two values mean vertical, horizontal. For example, "6pt 12pt" gives 6 before
                    // and after and 12 on both indents.
                    setParaBeforeSpaceValue(margin[0], targetAttrs);
                    applyRightIndent(margin[1], targetAttrs);
                    applyAfterSpace(margin[0], targetAttrs);
                    applyLeftIndent(margin[1], targetAttrs);
                    margin_occur = true;
                } else {
                    margin_occur = false;
                }
            }

            // The side-specific margins run after the shorthand, so a margin-top given alongside
            // margin wins for that side.
            String mso_margin_top_alt = (String) inheritableAttributes
                    .getAttribute("mso-margin-top-alt");
            if (hasText(mso_margin_top_alt)
                    && "auto".equals(mso_margin_top_alt)) {
                attrModifier.setParaIsBeforeSpaceAuto(targetAttrs, true);
                // An auto top margin is stored as the auto flag plus a fixed 5.
                attrModifier.setParaBeforeSpace(targetAttrs, 5f);
            } else {
                String mso_margin_top = (String) inheritableAttributes
                        .getAttribute("mso-para-margin-top");
                // The mso-para-margin-* form takes precedence over the plain CSS margin-* form.
                // The same rule holds for right, bottom and left.
                if (!hasText(mso_margin_top)) {
                    mso_margin_top = (String) inheritableAttributes
                            .getAttribute("margin-top");
                    if (hasText(mso_margin_top)) {
                        setParaBeforeSpaceValue(mso_margin_top, targetAttrs);
                    }
                } else {
                    setParaBeforeSpaceValue(mso_margin_top, targetAttrs);
                }
            }

            String mso_margin_right = (String) inheritableAttributes
                    .getAttribute("mso-para-margin-right");
            if (!hasText(mso_margin_right)) {
                mso_margin_right = (String) inheritableAttributes
                        .getAttribute("margin-right");
                if (hasText(mso_margin_right)) {
                    applyRightIndent(mso_margin_right, targetAttrs);
                }
            } else {
                applyRightIndent(mso_margin_right, targetAttrs);
            }

            String mso_margin_bottom_alt = (String) inheritableAttributes
                    .getAttribute("mso-margin-bottom-alt");
            if (hasText(mso_margin_bottom_alt)
                    && "auto".equals(mso_margin_bottom_alt)) {
                attrModifier.setParaIsAfterSpaceAuto(targetAttrs, true);
                attrModifier.setParaAfterSpace(targetAttrs, 5f);
            } else {
                String mso_margin_bottom = (String) inheritableAttributes
                        .getAttribute("mso-para-margin-bottom");
                if (!hasText(mso_margin_bottom)) {
                    mso_margin_bottom = (String) inheritableAttributes
                            .getAttribute("margin-bottom");
                    if (hasText(mso_margin_bottom)) {
                        applyAfterSpace(mso_margin_bottom, targetAttrs);
                    }
                } else {
                    applyAfterSpace(mso_margin_bottom, targetAttrs);
                }
            }

            String mso_margin_left = (String) inheritableAttributes
                    .getAttribute("mso-para-margin-left");
            if (!hasText(mso_margin_left)) {
                mso_margin_left = (String) inheritableAttributes
                        .getAttribute("margin-left");
                // An "auto" left margin is skipped. Only the left side, never top, right or
                // bottom, marks margin_occur for the indent handling below.
                if (hasText(mso_margin_left)
                        && !"auto".equals(mso_margin_left)) {
                    applyLeftIndent(mso_margin_left, targetAttrs);
                    margin_occur = true;
                }
            } else {
                applyLeftIndent(mso_margin_left, targetAttrs);
                margin_occur = true;
            }

            String mso_add_space = (String) inheritableAttributes
                    .getAttribute("mso-add-space");
            if (hasText(mso_add_space) && "auto".equals(mso_add_space)) {
                attrModifier.setNoSpaceBetweenSamePara(targetAttrs, true);
            }

            String textalign = (String) inheritableAttributes
                    .getAttribute("text-align");
            if (hasText(textalign)) {
                if ("left".equals(textalign)) {
                    attrModifier.setParaAlignType(targetAttrs, 0);
                } else if ("center".equals(textalign)) {
                    attrModifier.setParaAlignType(targetAttrs, 1);
                } else if ("right".equals(textalign)) {
                    attrModifier.setParaAlignType(targetAttrs, 2);
                } else if ("justify".equals(textalign)) {
                    String text_justify = (String) inheritableAttributes
                            .getAttribute("text-justify");
                    // A justify alignment without a recognised text-justify value leaves the
                    // alignment type unchanged.
                    if (hasText(text_justify)) {
                        if ("inter-ideograph".equals(text_justify)) {
                            attrModifier.setParaAlignType(targetAttrs, 3);
                        } else if ("distribute-all-lines".equals(text_justify)) {
                            attrModifier.setParaAlignType(targetAttrs, 4);
                        }
                    }
                }
            }

            boolean text_indent = false;
            float ft = 0f;
            String mso_text_indent = (String) inheritableAttributes
                    .getAttribute("mso-text-indent-alt");
            // mso-text-indent-alt takes precedence, and text-indent is read only when it is
            // absent.
            if (hasText(mso_text_indent)) {
                ft = StyleParser.parseCssFloat(mso_text_indent);
                text_indent = true;
            } else {
                mso_text_indent = (String) inheritableAttributes
                        .getAttribute("text-indent");
                if (hasText(mso_text_indent)) {
                    ft = StyleParser.parseCssFloat(mso_text_indent);
                    text_indent = true;
                }
            }

            boolean by_char = false;
            String mso_char_indent_count = (String) inheritableAttributes
                    .getAttribute("mso-char-indent-count");
            if (hasText(mso_char_indent_count)) {
                float ftc = NumberParser2.parseFloat(mso_char_indent_count, 0f);
                // A positive count gives special indent type 1 and a negative count gives type 2.
                // Zero sets neither.
                if (ftc > 0f) {
                    by_char = true;
                    attrModifier.setParaSpecialIndentType(targetAttrs, 1);
                    attrModifier.setParaSpecialIndentByChar(targetAttrs, ftc);
                } else if (ftc < 0f) {
                    by_char = true;
                    attrModifier.setParaSpecialIndentType(targetAttrs, 2);
                    attrModifier.setParaSpecialIndentByChar(targetAttrs, ftc);
                }
                // This is set even when the count parses to zero. That zero case is what lets the
                // branches below override or convert an inherited character-based indent.
                mix_margin_indent = true;
            }

            // A text-indent only applies when no non-zero character count was given. It also needs
            // either an mso-char-indent-count that parsed to zero, or a target that is not already
            // indenting by characters.
            if (text_indent
                    && !by_char
                    && (mix_margin_indent || !attrModifier
                            .isParaSpecialIndentByChar(targetAttrs))) {
                if (ft >= 0) {
                    attrModifier.setParaSpecialIndentType(targetAttrs, 1);
                } else {
                    attrModifier.setParaSpecialIndentType(targetAttrs, 2);
                }
                attrModifier.setParaSpecialIndentValue(targetAttrs, ft);
            } else if (!text_indent && !by_char && mix_margin_indent
                    && attrModifier.isParaSpecialIndentByChar(targetAttrs)) {
                // convert the indent given in characters to a plain value
                ft = attrModifier
                        .getParaSpecialIndentValue(targetAttrs)
                        * fontSizeOf((AttributeSet2)targetAttrs);
                attrModifier.setParaSpecialIndentValue(targetAttrs,
                        ft);
                text_indent = true;
            }

            if (margin_occur) {
                if (!attrModifier.isParaLeftIndentByChar(targetAttrs)) {
                    if (text_indent) {
                        // A negative (hanging) indent is folded into the left indent. For example,
                        // a left indent of 36 with ft of -18 leaves 18.
                        if (ft < 0) {
                            attrModifier.setParaLeftIndent(targetAttrs,
                                    attrModifier.getParaLeftIndent(targetAttrs)
                                            + ft);
                        }
                    } else if (!by_char) {
                        int id = attrModifier.getBasedStyle(targetAttrs);
                        SimpleAttributeSet base = getSectionAttrs(id);
                        int indentType = attrModifier
                                .getParaSpecialIndentType(base);
                        // With a margin but no indent of its own, a non-character hanging indent
                        // from the based-on style is taken back out of the left indent.
                        if (indentType == 2
                                && !attrModifier
                                        .isParaSpecialIndentByChar(base)) {
                            attrModifier.setParaLeftIndent(
                                    targetAttrs,
                                    attrModifier.getParaLeftIndent(targetAttrs)
                                            - attrModifier
                                                    .getParaSpecialIndentValue(base));
                        }
                    }
                }
            } else if (text_indent) {
                if (ft < 0) {
                    int id = attrModifier.getBasedStyle(targetAttrs);
                    SimpleAttributeSet base = getSectionAttrs(id);
                    if (!attrModifier.isParaLeftIndentByChar(base)) {
                        // Without any margin, a hanging indent starts from the based-on style's
                        // left indent. The base's own non-character hanging value is added to ft
                        // first.
                        float ll = ft;
                        int mix_indent_type = attrModifier
                                .getParaSpecialIndentType(base);
                        if (mix_indent_type == 2
                                && !attrModifier
                                        .isParaSpecialIndentByChar(base)) {
                            ll += attrModifier
                                    .getParaSpecialIndentValue(base);
                        }
                        attrModifier.setParaLeftIndent(targetAttrs,
                                attrModifier.getParaLeftIndent(base) + ll);
                    }
                }
            } else {
                // Both text_indent and by_char are false here, so ft is always 0. The base left
                // indent and special indent are copied unchanged. Lists skip this when
                // keepListIndent is set.
                if (!by_char && list && !keepListIndent) {
                    int id = attrModifier.getBasedStyle(targetAttrs);
                    SimpleAttributeSet base = getSectionAttrs(id);
                    if (!attrModifier.isParaLeftIndentByChar(base)) {
                        attrModifier.setParaLeftIndent(targetAttrs,
                                attrModifier.getParaLeftIndent(base) + ft);
                    }
                    if (!attrModifier.isParaSpecialIndentByChar(base)) {

                        int indentType = attrModifier
                                .getParaSpecialIndentType(base);
                        attrModifier.setParaSpecialIndentType(targetAttrs,
                                indentType);
                        float indent = attrModifier
                                .getParaSpecialIndentValue(base);
                        attrModifier
                                .setParaSpecialIndentValue(targetAttrs, indent);
                    }
                }
            }

            String line_height = (String) inheritableAttributes
                    .getAttribute("line-height");
            if (hasText(line_height)) {
                if ("normal".equals(line_height)) {
                    attrModifier.setParaLineSpaceType(targetAttrs, 0);
                } else if (!line_height.endsWith("%")) {
                    // A non-percentage height is stored as a value. The type is 4 when
                    // mso-line-height-rule is "exactly" and 3 otherwise.
                    float line_height1 = StyleParser.parseCssFloat(line_height);
                    attrModifier.setParaLineSpaceValue(targetAttrs, line_height1);

                    String mso_line_height_rule = (String) inheritableAttributes
                            .getAttribute("mso-line-height-rule");
                    if (hasText(mso_line_height_rule)
                            && "exactly".equals(mso_line_height_rule)) {
                        attrModifier.setParaLineSpaceType(targetAttrs, 4);
                    } else {
                        attrModifier.setParaLineSpaceType(targetAttrs, 3);
                    }
                } else {
                    // A percentage line height drops the "%" sign and parses the rest as an
                    // integer. An unreadable number falls back to 100. For example, "150%" gives
                    // type 1, "200%" gives type 2, and "100%" gives type 0. "120%" gives type 5
                    // with a value of 1.2.
                    String tline = line_height.substring(0,
                            line_height.length() - 1);
                    int ft2 = NumberParser2.parseInt(tline, 100);
                    if (ft2 != 100) {
                        if (ft2 == 150) {
                            attrModifier.setParaLineSpaceType(targetAttrs, 1);
                        } else {
                            if (ft2 == 200) {
                                attrModifier.setParaLineSpaceType(targetAttrs,
                                        2);
                            } else {
                                attrModifier.setParaLineSpaceType(targetAttrs,
                                        5);
                                attrModifier.setParaLineSpaceValue(targetAttrs,
                                        ((float) ft2) / 100);
                            }
                        }

                    } else {
                        attrModifier.setParaLineSpaceType(targetAttrs, 0);
                    }
                }
            }

            String mso_line_height_atl = (String) inheritableAttributes
                    .getAttribute("mso-line-height-alt");
            // This runs after line-height, so when present it always overrides both the type and
            // the value with type 3.
            if (hasText(mso_line_height_atl)) {
                attrModifier.setParaLineSpaceType(targetAttrs, 3);
                float line_height_atl = StyleParser.parseCssFloat(mso_line_height_atl);
                attrModifier
                        .setParaLineSpaceValue(targetAttrs, line_height_atl);
            }

            String page_break_before = (String) inheritableAttributes
                    .getAttribute("page-break-before");
            if (hasText(page_break_before)) {
                // Any value other than "always" turns the page break off rather than leaving it as
                // it was.
                if ("always".equals(page_break_before)) {
                    attrModifier.setNewPageBeforePara(targetAttrs, true);
                } else {
                    attrModifier.setNewPageBeforePara(targetAttrs, false);
                }
            }

            int para_format = 0;
            String pagination = (String) inheritableAttributes
                    .getAttribute("mso-pagination");
            if (hasText(pagination)) {
                String p[] = splitWords(pagination);
                int l = p.length;
                for (int i = 0; i < l; i++) {
                    if ("none".equals(p[i])) {
                        // A "none" word replaces whatever earlier words had built and stops the
                        // scan. "widow-orphan none" therefore yields 1216 (0x4c0), which leaves
                        // bits 1, 2 and 16 cleared by the mask below.
                        para_format = 1216;
                        break;
                    }
                    if ("widow-orphan".equals(p[i])) {
                        para_format |= 0x4c1;
                    } else if ("lines-together".equals(p[i])) {
                        para_format |= 0x4c2;
                    } else if ("no-line-numbers".equals(p[i])) {
                        para_format |= 0x4d0;
                    }
                }

                // Unknown words leave para_format at 0, so the stored flags are only touched when
                // at least one known word was seen.
                if (para_format != 0) {
                    int old = attrModifier.getAttribute(targetAttrs, -319);
                    // The mask keeps every existing bit except 1, 2, 16 and the sign bit, then ORs
                    // in the parsed flags. For example, "widow-orphan lines-together" gives 0x4c1
                    // | 0x4c2 = 0x4c3, so bits 1 and 2 are set and bit 16 stays cleared.
                    AttributeTextBuilder.setAttribute(targetAttrs,
                            -319, (old & 0x7fffffec) | para_format);
                }
            }

            String mso_page_break_after = (String) inheritableAttributes
                    .getAttribute("page-break-after");
            if (hasText(mso_page_break_after)) {
                // Any value other than "avoid" clears the keep-with-next setting.
                if ("avoid".equals(mso_page_break_after)) {
                    attrModifier.setInSamePageWithNextPara(targetAttrs, true);
                } else {
                    attrModifier.setInSamePageWithNextPara(targetAttrs, false);
                }
            }

            String outline_level = (String) inheritableAttributes
                    .getAttribute("mso-outline-level");
            if (hasText(outline_level)) {
                if ("body-text".equals(outline_level)) {
                    attrModifier.setParaLevel(targetAttrs, 0);
                } else {
                    try {
                        // "body-text" maps to level 0, and any other value must parse as an
                        // integer.
                        int level = NumberParser2.toInt(outline_level);
                        attrModifier.setParaLevel(targetAttrs, level);
                    } catch (Exception e) {
                        // an unreadable outline level is ignored
                    }
                }
            }

            String mso_hyphenate = (String) inheritableAttributes
                    .getAttribute("mso-hyphenate");
            if (hasText(mso_hyphenate)) {
                // Any value other than "auto" turns word splitting off.
                if ("auto".equals(mso_hyphenate)) {
                    attrModifier.setNoDispartWord(targetAttrs, false);
                } else {
                    attrModifier.setNoDispartWord(targetAttrs, true);
                }
            }

            String grid_mode = (String) inheritableAttributes
                    .getAttribute("layout-grid-mode");
            if (hasText(grid_mode)) {
                String grid[] = splitWords(grid_mode);
                int l = grid.length;
                // The first word that is "char" or "both" decides the snap setting, and anything
                // after it is ignored.
                for (int i = 0; i < l; i++) {
                    if ("char".equals(grid[i])) {
                        attrModifier.setParaSnapToGrid(targetAttrs, false);
                        break;
                    }
                    if ("both".equals(grid[i])) {
                        attrModifier.setParaSnapToGrid(targetAttrs, true);
                        break;
                    }
                }
            }

            String mso_layout_grid_align = (String) inheritableAttributes
                    .getAttribute("mso-layout-grid-align");
            if (hasText(mso_layout_grid_align)) {
                if ("auto".equals(mso_layout_grid_align)) {
                    attrModifier.setAutoFitRightIndentToGrid(targetAttrs, true);
                } else {
                    attrModifier
                            .setAutoFitRightIndentToGrid(targetAttrs, false);
                }
            }

            String punctuation_trim = (String) inheritableAttributes
                    .getAttribute("punctuation-trim");
            if (hasText(punctuation_trim)) {
                if ("leading".equals(punctuation_trim)) {
                    attrModifier.setAllowLineStartPuncuationCompress(
                            targetAttrs, true);
                } else {
                    attrModifier.setAllowLineStartPuncuationCompress(
                            targetAttrs, false);
                }
            }

            String punctuation_wrap = (String) inheritableAttributes
                    .getAttribute("punctuation-wrap");
            if (hasText(punctuation_wrap)) {
                if ("hanging".equals(punctuation_wrap)) {
                    attrModifier.setAllowPunctuationOverflow(targetAttrs, true);
                } else {
                    attrModifier
                            .setAllowPunctuationOverflow(targetAttrs, false);
                }
            }

            String text_autospace = (String) inheritableAttributes
                    .getAttribute("text-autospace");
            if (hasText(text_autospace)) {
                String as[] = splitWords(text_autospace);
                int l = as.length;
                for (int i = 0; i < l; i++) {
                    // "none" turns off both spacing settings and ends the scan. Any earlier
                    // "ideograph-numeric" or "ideograph-other" in the same list is overwritten by
                    // this.
                    if ("none".equals(as[i])) {
                        attrModifier
                                .setAutoFitChineseNumberSpace(targetAttrs, false);
                        attrModifier.setAutoFitChineseEnglishSpace(targetAttrs,
                                false);
                        break;
                    }
                    if ("ideograph-numeric".equals(as[i])) {
                        attrModifier
                                .setAutoFitChineseNumberSpace(targetAttrs, true);
                    } else if ("ideograph-other".equals(as[i])) {
                        attrModifier.setAutoFitChineseEnglishSpace(targetAttrs,
                                true);
                    }
                }
            }

            String mso_line_break_override = (String) inheritableAttributes
                    .getAttribute("mso-line-break-override");
            if (hasText(mso_line_break_override)) {
                if ("restrictions".equals(mso_line_break_override)) {
                    attrModifier.setControlStartEndChar(targetAttrs, false);
                } else {
                    attrModifier.setControlStartEndChar(targetAttrs, true);
                }
            }

            String vertical_align = (String) inheritableAttributes
                    .getAttribute("vertical-align");
            if (hasText(vertical_align)) {
                String vs[] = splitWords(vertical_align);
                int l = vs.length;
                // Only the first recognised word takes effect, and later words are ignored.
                for (int i = 0; i < l; i++) {
                    if ("top".equals(vs[i])) {
                        attrModifier
                                .setChineseAlignType(targetAttrs, 0);
                        break;
                    }
                    if ("middle".equals(vs[i])) {
                        attrModifier
                                .setChineseAlignType(targetAttrs, 1);
                        break;
                    }
                    if ("baseline".equals(vs[i])) {
                        attrModifier
                                .setChineseAlignType(targetAttrs, 2);
                        break;
                    }
                    if ("bottom".equals(vs[i])) {
                        attrModifier
                                .setChineseAlignType(targetAttrs, 3);
                        break;
                    }
                }
            }

            String vertical_align_alt = (String) inheritableAttributes
                    .getAttribute("mso-vertical-align-alt");
            // This runs after vertical-align, so an "auto" value replaces any alignment chosen
            // there with 4.
            if (hasText(vertical_align_alt) && "auto".equals(vertical_align_alt)) {
                attrModifier
                        .setChineseAlignType(targetAttrs, 4);
            }

            String word_break = (String) inheritableAttributes
                    .getAttribute("word-break");
            if (hasText(word_break)) {
                if ("break-all".equals(word_break)) {
                    attrModifier.setAllowEnglishNewLineInWord(targetAttrs, true);
                } else {
                    attrModifier.setAllowEnglishNewLineInWord(targetAttrs, false);
                }
            }

            String tabs = (String) inheritableAttributes
                    .getAttribute("tab-stops");
            if (hasText(tabs)) {
                applyTabs(tabs, targetAttrs);
            }

            // Borders, background and frame are left out for plain-text processing. The frame
            // parse is told whether a position id other than -1 was supplied.
            if (!isPlainTextProcess) {
                applyParaBorders(inheritableAttributes, targetAttrs);

                applyBackground(inheritableAttributes, targetAttrs, false, false);

                parseFrame(inheritableAttributes, targetAttrs, positionId != -1);

            }
        } catch (Exception e) {

            ShapeUtil.logException(e);
        }

    }

	protected void applyParagraphStyle(final AttributeSet inheritableAttributes,
            SimpleAttributeSet paraStyle, boolean keepListIndent) {
        // This passes keepListIndent through and always sends false as the last flag.
        applyCssAttributes(inheritableAttributes, paraStyle, keepListIndent, false);
    }


}
