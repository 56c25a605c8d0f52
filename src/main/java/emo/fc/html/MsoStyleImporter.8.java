package emo.fc.html;

import com.android.graphics.color.ColorValue;
import com.javax.swing.text.AttributeSet;
import com.javax.swing.text.MutableAttributeSet;
import com.javax.swing.text.Style;

import emo.commonkit.font.FontDescriptor;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.format.NumberParser2;
import emo.doc.attr.common.DefaultAttrs;
import emo.fc.log.ErrorLogger;
import emo.fc.para.CellUtil;
import emo.simpletext.control.FontSizeUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.IntArrayList;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import orge.html.css.WStyleSheet;

/**
 * 解析CSS及MS Office（mso-前缀）样式属性，并写入文本属性集。
 */
public class MsoStyleImporter {

    protected boolean inTable;
    protected boolean changed;
    protected boolean hasPageSetup;
    protected int listLevel;
    protected boolean collectFonts;
    protected Hashtable<String, FontDescriptor> fontByName = new Hashtable<>();
    protected Hashtable<String, Boolean> cjkFontCache = new Hashtable<>();
    protected Vector<String> fontNames = new Vector<>();
    protected SimpleAttributeSet baseStyle2 = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
    protected IntArrayList numberBuffer = new IntArrayList();

    private Hashtable<String, AttributeSet> attrCache = new Hashtable<>(100);
    /**
     * Parallel to entryList: the selector at each index belongs to the rule at the same index.
     */
    private Vector<String> styleNames = new Vector<>(100);
    private Vector<StyleRun> entryList = new Vector<>(100);
    private WPDocument document;
    private AttributeStyleManager attrModifier;
    private Vector<StyleRun> matchedRules = new Vector<>();
    /**
     * Matched-rule cache keyed by the combined selector key. It is never cleared in this class.
     */
    private Hashtable<String, StyleRun[]> entriesByName = new Hashtable<>();

    protected void applyCssAttributes(AttributeSet attrs, SimpleAttributeSet dest, boolean block, boolean parent) {
        try {
            String fontList = (String) attrs.getAttribute("font");
            if (StyleParser.hasText(fontList)) {
                int comma = fontList.indexOf(",");
                // Only the part before the first comma is used. A comma at position 0 leaves the
                // string whole.
                if (comma > 0) {
                    fontList = fontList.substring(0, comma);
                }
                // Tokens ending in pt or px set the size, and "bold" sets bold. Every other token
                // is taken as a font name, so the last such token wins. Any "/..." suffix is cut
                // off first.
                for (String token : StyleParser.splitWords(fontList)) {
                    int slash = token.indexOf("/");
                    if (slash > 0) {
                        token = token.substring(0, slash);
                    }
                    if ((token.endsWith("pt")) || (token.endsWith("px"))) {
                        String sz = token.substring(0, token.length());
                        if (StyleParser.hasText(sz)) {
                            float size = StyleParser.roundToHalf(StyleParser.parseCssFloat(sz));
                            if (size < 1.0F) {
                                size = 1.0F;
                            } else if (size > 1638.0F) {
                                size = 1638.0F;
                            }
                            this.attrModifier.setFontSize(dest, size);
                        }
                    } else if ("bold".equalsIgnoreCase(token)) {
                        this.attrModifier.setBold(dest, true);
                    } else {
                        token = capitalize(token);
                        // A CJK font name sets both the Latin and Asian names. A non-CJK name sets
                        // only the Latin name and leaves the Asian name unchanged.
                        if (FontFileParseKit.isCJKFont(token)) {
                            this.attrModifier.setFarEastScript(dest, true);
                            this.attrModifier.setLatinName(dest, token);
                            this.attrModifier.setAsiaName(dest, token);
                        } else {
                            this.attrModifier.setFarEastScript(dest, false);
                            this.attrModifier.setLatinName(dest, token);
                        }
                    }
                }
            }
            boolean vertical = false;
            String moveVertical = (String) attrs.getAttribute("mso-text-raise");
            if (StyleParser.hasText(moveVertical)) {
                if (moveVertical.endsWith("%")) {
                    int percent = NumberParser2.parseInt(moveVertical.substring(0, moveVertical.length() - 1), 0);
                    if (percent > 0) {
                        vertical = true;
                        this.attrModifier.setScriptType(dest, 1);
                    } else if (percent < 0) {
                        vertical = true;
                        this.attrModifier.setScriptType(dest, 2);
                    }
                } else {
                    float pointvalue = StyleParser.parseCssFloat(moveVertical);
                    // The point value times 100 is stored as an integer. For example, "1.5"
                    // becomes 150.
                    int charMovePercent = (int) (10000.0F * pointvalue / 100.0F);
                    AttributeTextBuilder.setAttribute(dest, -292, charMovePercent);
                }
            }
            String fontSize = (String) attrs.getAttribute("font-size");
            if (StyleParser.hasText(fontSize)) {
                float size;
                if (fontSize.endsWith("%")) {
                    fontSize = fontSize.substring(0, fontSize.length() - 1);
                    // A percentage is taken of 12 when this is a parent set or dest has no
                    // attribute -304 yet. Otherwise it is taken of dest's current size. For "150%"
                    // that gives 150 * 12 / 100 = 18.0, or 15.0 on a current size of 10.
                    // Unparsable digits count as 100.
                    if ((parent) || (!AttributeTextBuilder.hasAttribute(dest, -304))) {
                        size = NumberParser2.parseInt(fontSize, 100) * 12 / 100.0F;
                    } else {
                        size = this.attrModifier.getFontSize(dest) * NumberParser2.parseInt(fontSize, 100) / 100.0F;
                    }
                } else {
                    int spacePos = fontSize.indexOf(" ");
                    if (spacePos > 0) {
                        fontSize = fontSize.substring(0, spacePos);
                    }
                    size = StyleParser.parseCssLength(fontSize, 10.0F);
                }
                size = StyleParser.roundToHalf(size);
                if (vertical) {
                    // Percentage text raise scales the size after rounding. For example, 14.5
                    // becomes 44 * 14.5 / 29 = 22.0. This only affects "font-size", not the
                    // mso-ansi or mso-bidi sizes.
                    size = 44.0F * size / 29.0F;
                }
                // The clamp to 1..1638 runs after rounding and raise scaling, so the stored size
                // always stays in range.
                if (size < 1.0F) {
                    size = 1.0F;
                } else if (size > 1638.0F) {
                    size = 1638.0F;
                }
                this.attrModifier.setFontSize(dest, size);
                this.attrModifier.setFontSizeComplexText(dest, size);
            }
            // Read after "font-size", so it replaces only the regular size. "mso-bidi-font-size"
            // likewise replaces only the complex-script size.
            fontSize = (String) attrs.getAttribute("mso-ansi-font-size");
            if (StyleParser.hasText(fontSize)) {
                float size = StyleParser.roundToHalf(StyleParser.parseCssLength(fontSize, 10.0F));
                if (size < 1.0F) {
                    size = 1.0F;
                } else if (size > 1638.0F) {
                    size = 1638.0F;
                }
                this.attrModifier.setFontSize(dest, size);
            }
            fontSize = (String) attrs.getAttribute("mso-bidi-font-size");
            if (StyleParser.hasText(fontSize)) {
                float size = StyleParser.roundToHalf(StyleParser.parseCssLength(fontSize, 10.0F));
                if (size < 1.0F) {
                    size = 1.0F;
                } else if (size > 1638.0F) {
                    size = 1638.0F;
                }
                this.attrModifier.setFontSizeComplexText(dest, size);
            }
            fontSize = (String) attrs.getAttribute("font-family");
            boolean cjk;
            if (StyleParser.hasText(fontSize)) {
                int comma = fontSize.indexOf(",");
                if (comma > 0) {
                    fontSize = fontSize.substring(0, comma);
                }
                fontSize = capitalize(fontSize);
                Boolean detected = this.cjkFontCache.get(fontSize);
                if (detected != null) {
                    cjk = detected.booleanValue();
                } else {
                    FontDescriptor desc = null;
                    // 未收集字体、无字体描述或描述判定为非东亚字体时，按字体名判断
                    if (!this.collectFonts || (desc = this.fontByName.get(fontSize)) == null
                            || !(cjk = FontNameUtil.isFarEast(desc.getExtraData()))) {
                        cjk = FontFileParseKit.isCJKFont(fontSize);
                    }
                    // The result is cached by capitalized name. Later calls reuse it even if
                    // collectFonts or fontByName change afterwards.
                    this.cjkFontCache.put(fontSize, Boolean.valueOf(cjk));
                }
                if (cjk) {
                    this.attrModifier.setFarEastScript(dest, true);
                    this.attrModifier.setLatinName(dest, fontSize);
                    this.attrModifier.setAsiaName(dest, fontSize);
                } else {
                    this.attrModifier.setFarEastScript(dest, false);
                    this.attrModifier.setLatinName(dest, fontSize);
                }
                // Names are collected only when collectFonts is on. Duplicates are skipped with a
                // linear contains check.
                if ((this.collectFonts) && (!this.fontNames.contains(fontSize))) {
                    this.fontNames.addElement(fontSize);
                }
            }
            fontSize = (String) attrs.getAttribute("mso-ascii-font-family");
            if (StyleParser.hasText(fontSize)) {
                fontSize = capitalize(fontSize);
                this.attrModifier.setLatinName(dest, fontSize);
                if ((this.collectFonts) && (!this.fontNames.contains(fontSize))) {
                    this.fontNames.addElement(fontSize);
                }
            }
            fontSize = (String) attrs.getAttribute("mso-fareast-font-family");
            if (StyleParser.hasText(fontSize)) {
                fontSize = capitalize(fontSize);
                this.attrModifier.setAsiaName(dest, fontSize);
                if ((this.collectFonts) && (!this.fontNames.contains(fontSize))) {
                    this.fontNames.addElement(fontSize);
                }
            }
            fontSize = (String) attrs.getAttribute("mso-bidi-font-family");
            if (StyleParser.hasText(fontSize)) {
                fontSize = capitalize(fontSize);
                this.attrModifier.setComplexTextName(dest, fontSize);
                if ((this.collectFonts) && (!this.fontNames.contains(fontSize))) {
                    this.fontNames.addElement(fontSize);
                }
            }
            // "mso-color-alt" takes precedence. "color" is read only when "mso-color-alt" is
            // absent or blank.
            String color = (String) attrs.getAttribute("mso-color-alt");
            if (StyleParser.hasText(color)) {
                applyFontColor(color, dest);
            } else {
                color = (String) attrs.getAttribute("color");
                if (StyleParser.hasText(color)) {
                    applyFontColor(color, dest);
                }
            }
            String display = (String) attrs.getAttribute("display");
            // For a non-parent block, hidden is reset when display is not "none". "mso-hide" is
            // read afterwards and overrides either result.
            if ((StyleParser.hasText(display)) && ("none".equals(display))) {
                this.attrModifier.setHidden(dest, true);
            } else if ((!parent) && (block)) {
                this.attrModifier.setHidden(dest, false);
            }
            display = (String) attrs.getAttribute("mso-hide");
            if (StyleParser.hasText(display)) {
                if ("all".equals(display)) {
                    this.attrModifier.setHidden(dest, true);
                } else {
                    this.attrModifier.setHidden(dest, false);
                }
            }
            display = (String) attrs.getAttribute("font-variant");
            if (StyleParser.hasText(display)) {
                if (display.equals("small-caps")) {
                    this.attrModifier.setCapsType(dest, 1);
                } else if (this.attrModifier.getCapsType(dest) != 2) {
                    this.attrModifier.setCapsType(dest, 0);
                }
            }
            display = (String) attrs.getAttribute("text-transform");
            if (StyleParser.hasText(display)) {
                if ("uppercase".equals(display)) {
                    this.attrModifier.setCapsType(dest, 2);
                } else if (this.attrModifier.getCapsType(dest) != 1) {
                    this.attrModifier.setCapsType(dest, 0);
                }
            }
            display = (String) attrs.getAttribute("letter-spacing");
            if (StyleParser.hasText(display)) {
                float pointvalue = StyleParser.parseCssFloat(display);
                // Same scaling as the text raise: the spacing value times 100, truncated to an
                // int. For example, "2.25" becomes 225.
                int charSpacePercent = (int) (10000.0F * pointvalue / 100.0F);
                AttributeTextBuilder.setAttribute(dest, -293, charSpacePercent);
            }
            display = (String) attrs.getAttribute("mso-highlight");
            boolean highlight = false;
            // This flag tells applyBackground that a highlight was already set from
            // "mso-highlight".
            if (StyleParser.hasText(display)) {
                highlight = true;
                ColorValue bgcolor = StyleParser.parseColor(display);
                this.attrModifier.setHighlightColor(dest, bgcolor);
            }
            display = (String) attrs.getAttribute("mso-font-width");
            int width;
            if ((StyleParser.hasText(display)) && (display.endsWith("%"))) {
                // A non-numeric percentage falls back to 100, that is, a zoom of 1.0. For example,
                // "80%" gives 0.8.
                width = NumberParser2.parseInt(display.substring(0, display.length() - 1), 100);
                this.attrModifier.setCharZoom(dest, width / 100.0F);
            }
            display = (String) attrs.getAttribute("mso-ansi-language");
            if (StyleParser.hasText(display)) {
                width = localeToLcid(display);
                if (width > -1) {
                    this.attrModifier.setNoFareastLanguageMark(dest, width);
                }
            }
            display = (String) attrs.getAttribute("mso-fareast-language");
            if (StyleParser.hasText(display)) {
                width = localeToLcid(display);
                if (width > -1) {
                    this.attrModifier.setLanguageMark(dest, width);
                }
            }
            display = (String) attrs.getAttribute("mso-bidi-language");
            if (StyleParser.hasText(display)) {
                width = localeToLcid(display);
                if (width > -1) {
                    this.attrModifier.setListLevel(dest, width);
                }
            }
            display = (String) attrs.getAttribute("mso-font-kerning");
            if (StyleParser.hasText(display)) {
                float fontkerning = StyleParser.parseCssFloat(display);
                // Zero is kept as is. Any other value below 1, negatives included, is raised to 1.
                // Values above 1638 are capped.
                if ((fontkerning < 1.0F) && (fontkerning != 0.0F)) {
                    fontkerning = 1.0F;
                } else if (fontkerning > 1638.0F) {
                    fontkerning = 1638.0F;
                }
                this.attrModifier.setAutoSpaceFontSize(dest, fontkerning);
            }
            display = (String) attrs.getAttribute("text-effect");
            if (StyleParser.hasText(display)) {
                for (int i = 0, tokenCount = StyleParser.splitWords(display).length; i < tokenCount; i++) {
                    if ("none".equals(display)) {
                        // When the document already has attribute -296, the individual setters are
                        // used. Otherwise the raw code is written into dest.
                        if ((AttributeTextBuilder.hasDocumentAttribute(dest, -296, this.document))) {
                            this.attrModifier.setEmboss(dest, false);
                            this.attrModifier.setEngrave(dest, false);
                            this.attrModifier.setHollow(dest, false);
                        } else {
                            AttributeTextBuilder.setAttribute(dest, -296, 0);
                        }
                        break;
                    }
                    if ("emboss".equals(display)) {
                        AttributeTextBuilder.setAttribute(dest, -296, 244);
                        break;
                    }
                    if ("engrave".equals(display)) {
                        AttributeTextBuilder.setAttribute(dest, -296, 248);
                        break;
                    }
                    if ("outline".equals(display)) {
                        AttributeTextBuilder.setAttribute(dest, -296, 226);
                        break;
                    }
                }
            }
            display = (String) attrs.getAttribute("text-shadow");
            if (StyleParser.hasText(display)) {
                if ("auto".equals(display)) {
                    // "auto" turns the shadow on. Any other value turns it off, using the same
                    // document-attribute branching as text-effect.
                    if ((AttributeTextBuilder.hasDocumentAttribute(dest, -296, this.document))) {
                        this.attrModifier.setShadow(dest, true);
                    } else {
                        AttributeTextBuilder.setAttribute(dest, -296, 209);
                    }
                } else if ((AttributeTextBuilder.hasDocumentAttribute(dest, -296, this.document))) {
                    this.attrModifier.setShadow(dest, false);
                } else {
                    AttributeTextBuilder.setAttribute(dest, -296, 16);
                }
            }
            // The first "line" or "both" token decides. Other tokens are ignored.
            display = (String) attrs.getAttribute("layout-grid-mode");
            if (StyleParser.hasText(display)) {
                String[] tokens = StyleParser.splitWords(display);
                for (int i = 0; i < tokens.length; i++) {
                    if ("line".equals(tokens[i])) {
                        this.attrModifier.setCharSnapToGrid(dest, false);
                        break;
                    }
                    if ("both".equals(tokens[i])) {
                        this.attrModifier.setCharSnapToGrid(dest, true);
                        break;
                    }
                }
            }
            display = (String) attrs.getAttribute("font-emphasize");
            if (StyleParser.hasText(display)) {
                // A value starting or ending with "dot", or equal to "accent", sets mark 1.
                // Anything else sets 0.
                if ((display.startsWith("dot")) || (display.endsWith("dot"))) {
                    this.attrModifier.sethasEmphasisMark(dest, 1);
                } else if ("accent".equals(display)) {
                    this.attrModifier.sethasEmphasisMark(dest, 1);
                } else {
                    this.attrModifier.sethasEmphasisMark(dest, 0);
                }
            }
            // The generic property sets both regular and complex bold. The mso-ansi and mso-bidi
            // variants, read after it, override one side each. Italic follows the same order.
            display = (String) attrs.getAttribute("font-weight");
            if (StyleParser.hasText(display)) {
                applyBold(display, dest);
                applyBoldComplex(display, dest);
            }
            display = (String) attrs.getAttribute("mso-ansi-font-weight");
            if (StyleParser.hasText(display)) {
                applyBold(display, dest);
            }
            display = (String) attrs.getAttribute("mso-bidi-font-weight");
            if (StyleParser.hasText(display)) {
                applyBoldComplex(display, dest);
            }
            display = (String) attrs.getAttribute("font-style");
            if (StyleParser.hasText(display)) {
                applyItalic(display, dest);
                applyItalicComplex(display, dest);
            }
            display = (String) attrs.getAttribute("mso-ansi-font-style");
            if (StyleParser.hasText(display)) {
                applyItalic(display, dest);
            }
            display = (String) attrs.getAttribute("mso-bidi-font-style");
            if (StyleParser.hasText(display)) {
                applyItalicComplex(display, dest);
            }
            display = (String) attrs.getAttribute("text-decoration");
            if (StyleParser.hasText(display)) {
                String[] tokens = StyleParser.splitWords(display);
                // "none" clears underline and strike and stops. Any earlier tokens' settings are
                // cleared too. Plain "underline" always sets type 2, which a later
                // "text-underline" can override.
                for (int i = 0; i < tokens.length; i++) {
                    if ("none".equals(tokens[i])) {
                        this.attrModifier.setUnderlineType(dest, 0);
                        this.attrModifier.setStrikeType(dest, 0);
                        break;
                    }
                    if ("underline".equals(tokens[i])) {
                        this.attrModifier.setUnderlineType(dest, 2);
                    } else if ("line-through".equals(tokens[i])) {
                        this.attrModifier.setStrikeType(dest, 1);
                    }
                }
            }
            // This runs after text-decoration, so it overrides any strike set there. "double"
            // gives 2, and any other value clears it.
            display = (String) attrs.getAttribute("text-line-through");
            if (StyleParser.hasText(display)) {
                if ("double".equals(display)) {
                    this.attrModifier.setStrikeType(dest, 2);
                } else {
                    this.attrModifier.setStrikeType(dest, 0);
                }
            }
            display = (String) attrs.getAttribute("text-underline");
            if (StyleParser.hasText(display)) {
                String[] tokens = StyleParser.splitWords(display);
                for (int i = 0; i < tokens.length; i++) {
                    boolean matched = false;
                    // The index of the matching entry in PresetTables.underlineStyles is used as
                    // the underline type, so that table's order must not change.
                    for (int j = 0; j < PresetTables.underlineStyles.length; j++) {
                        if (!PresetTables.underlineStyles[j].equals(tokens[i]))
                            continue;
                        this.attrModifier.setUnderlineType(dest, j);
                        matched = true;
                        break;
                    }
                    // A token that is not an underline style is read as a color. "windowtext"
                    // clears the underline color to null, and a token that parses to no color is
                    // ignored.
                    if (!matched) {
                        if ("windowtext".equals(tokens[i])) {
                            this.attrModifier.setUnderlineColor(dest, null);
                        } else {
                            ColorValue ulcolor = StyleParser.parseColor(tokens[i]);
                            if (ulcolor != null) {
                                this.attrModifier.setUnderlineColor(dest, ulcolor);
                            }
                        }
                    }
                }
            }
            // The first of super, sub or baseline decides. Being read after "mso-text-raise", it
            // overrides the script type set there.
            display = (String) attrs.getAttribute("vertical-align");
            if (StyleParser.hasText(display)) {
                String[] tokens = StyleParser.splitWords(display);
                for (int i = 0; i < tokens.length; i++) {
                    if ("super".equals(tokens[i])) {
                        this.attrModifier.setScriptType(dest, 1);
                        break;
                    }
                    if ("sub".equals(tokens[i])) {
                        this.attrModifier.setScriptType(dest, 2);
                        break;
                    }
                    if ("baseline".equals(tokens[i])) {
                        this.attrModifier.setScriptType(dest, 0);
                        break;
                    }
                }
            }
            // Background, character border, text fit and text combine are applied only to
            // non-block attribute sets.
            if (!block) {
                applyBackground(attrs, dest, true, highlight);
                boolean shadow = false;
                String border_shadow = (String) attrs.getAttribute("mso-border-shadow");
                if ((StyleParser.hasText(border_shadow)) && ("yes".equalsIgnoreCase(border_shadow))) {
                    shadow = true;
                    short[] borderSetting = this.attrModifier.getBorderSetting(dest);
                    borderSetting = this.attrModifier.setBorderHasShadow(borderSetting, shadow);
                    this.attrModifier.setBorderSetting(dest, borderSetting);
                }
                display = (String) attrs.getAttribute("mso-border-alt");
                short[] border;
                // Border sources in priority order are "mso-border-alt", then
                // "mso-border-top-alt", then "border". Only the first one present is used.
                if (StyleParser.hasText(display)) {
                    border = parseBorderSpec(display, attrs, shadow, 0, false);
                    this.attrModifier.setCharBorder(dest, border);
                    int btyp = this.attrModifier.getBorderLineType(border);
                    // When flipPairedCode maps the line type to a different code, a second border
                    // with that code is stored as well. When the code maps to itself, only one
                    // border is set.
                    int ntyp = FontSizeUtil.flipPairedCode(btyp);
                    if (ntyp != btyp) {
                        // Clone before changing the line type, so the array already handed to
                        // setCharBorder is not modified for the second border.
                        border = (short[]) border.clone();
                        this.attrModifier.setBorderLineType(ntyp, border);
                        this.attrModifier.setCharBorderTwo(dest, border);
                    }
                } else {
                    display = (String) attrs.getAttribute("mso-border-top-alt");
                    if (StyleParser.hasText(display)) {
                        border = parseBorderSpec(display, attrs, shadow, 0, false);
                        this.attrModifier.setCharBorder(dest, border);
                    } else {
                        display = (String) attrs.getAttribute("border");
                        if (StyleParser.hasText(display)) {
                            border = parseBorderSpec(display, attrs, shadow, 0, false);
                            this.attrModifier.setCharBorder(dest, border);
                        }
                    }
                }
                // Text fit and text combine are taken only from the element's own attributes, not
                // from parent sets.
                if (!parent) {
                    display = (String) attrs.getAttribute("mso-text-fit-id");
                    if (StyleParser.hasText(display)) {
                        int id = NumberParser2.parseInt(display, 0);
                        this.listLevel = id;
                        if (id != 0) {
                            display = (String) attrs.getAttribute("text-fit");
                            if (StyleParser.hasText(display)) {
                                // The parsed length times 20. For example, 10.0 becomes 200.
                                // Values that are zero or negative are ignored.
                                int wordms = (int) (StyleParser.parseCssLength(display, 0.0F) * 20.0F);
                                if (wordms > 0) {
                                    this.hasPageSetup = true;
                                    this.attrModifier.setTextAdjustWidth(dest, (short) wordms);
                                }
                            }
                        }
                    }
                    display = (String) attrs.getAttribute("text-combine");
                    if ((StyleParser.hasText(display)) && ("lines".equalsIgnoreCase(display))) {
                        display = (String) attrs.getAttribute("mso-text-combine-id");
                        if (StyleParser.hasText(display)) {
                            int combineId = NumberParser2.parseInt(display, 0);
                            // A combine id of 0 is ignored. When brackets are absent, the bracket
                            // type is reset to 0.
                            if (combineId != 0) {
                                this.attrModifier.setDoubleline(dest, 2);
                                this.attrModifier.setDoublelineID(dest, combineId);
                                display = (String) attrs.getAttribute("mso-text-combine-brackets");
                                if (StyleParser.hasText(display)) {
                                    this.attrModifier.setKuoHaoType(dest, CellUtil.getBorderShapeCode(display));
                                } else {
                                    this.attrModifier.setKuoHaoType(dest, 0);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * The first style seen under a name is stored as is. Later styles with the same name have
     * their attributes added into that stored object, so the stored Style is modified in place.
     */
    protected void collectStyles(WStyleSheet styleSheet) {
        Enumeration<?> names = styleSheet.getStyleNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            Style style = styleSheet.getStyle(name);
            if (style == null)
                continue;
            if (this.attrCache.containsKey(name)) {
                MutableAttributeSet oldAttr = (MutableAttributeSet) this.attrCache.get(name);
                oldAttr.addAttributes(style);
                continue;
            }
            this.attrCache.put(name, style);
        }
    }

    /**
     * 按标签、类、ID及:link伪类查找匹配的样式规则，排序后按选择器缓存。
     */
    protected StyleRun[] getMatchingRules(String tagName, String className, String idName, boolean pseudoLink) {
        // Results are cached under tag + class + id + ":link", concatenated without separators. A
        // selector with no matching rule is not cached and returns null.
        String selectorKey = tagName;
        if (className != null) {
            selectorKey = tagName + className;
        }
        if (idName != null) {
            selectorKey = selectorKey + idName;
        }
        if (pseudoLink) {
            selectorKey = selectorKey + ":link";
        }
        StyleRun[] result = this.entriesByName.get(selectorKey);
        if (result != null)
            return result;
        // matchedRules is a shared scratch vector cleared on every call, so calls must not
        // overlap.
        this.matchedRules.clear();
        String classSel = className != null ? tagName + className : null;
        String idSel = idName != null ? tagName + idName : null;
        String linkSel = null;
        String linkClassSel = null;
        String linkIdSel = null;
        if (pseudoLink) {
            linkSel = tagName + ":link";
            if (className != null) {
                linkClassSel = tagName + className + ":link";
            }
            if (idName != null) {
                linkIdSel = tagName + idName + ":link";
            }
        }
        int count = this.styleNames.size();
        // styleNames.get(i) must be the selector for entryList.get(i), so both vectors must be
        // kept the same length and order.
        for (int i = 0; i < count; i++) {
            String sel = (String) this.styleNames.get(i);
            // A rule matches on the bare tag, on the class or id alone or prefixed by the tag, or
            // on the ":link" form of any of these when pseudoLink is set.
            if ((sel.equals(tagName)) || ((className != null) && ((sel.equals(className)) || (sel.equals(classSel)))) || ((idName != null) && ((sel.equals(idName)) || (sel.equals(idSel)))) || ((pseudoLink) && ((sel.equals(linkSel)) || ((className != null) && ((sel.equals(linkClassSel)) || (sel.equals(className + ":link")))) || ((idName != null) && ((sel.equals(linkIdSel)) || (sel.equals(idName + ":link")))))))
                this.matchedRules.addElement((StyleRun) this.entryList.get(i));
        }
        int size = this.matchedRules.size();
        if (size > 0) {
            result = (StyleRun[]) this.matchedRules.toArray(new StyleRun[size]);
            // StyleRun must be Comparable. The sorted array is cached and returned to every later
            // caller, so callers must not modify it.
            Arrays.sort(result);
            this.entriesByName.put(selectorKey, result);
        }
        return result;
    }
}
