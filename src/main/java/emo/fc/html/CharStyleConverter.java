/*
 * Turns a word-processing document's attribute sets into CSS-style property lists (DefaultIValue)
 * and a few dom4j elements for HTML export, reading every resolved value through the
 * AttributeStyleManager held in pageModel. Character, paragraph and section writers share helpers
 * for borders, shading, tab stops, list bullets and frames. Most writers test the set's own
 * short[] keys first, and compare with charElement, the base set, to write explicit none or normal
 * overrides. Fields carry state between calls, so call order matters: the text-fit and combine
 * counters number consecutive runs, borderAttributes and alignment remember the last character
 * border, minIndent only decreases, and cachedAttrs comes from addSectionAttributes.
 */
package emo.fc.html;

import emo.simpletext.control.STWord;
import emo.wp.layout.ParaView;
import emo.wp.layout.ViewUtil;
import emo.wp.funcs.list.BNUtility;
import emo.wp.model.WPDocument;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;

import java.util.Hashtable;

import org.dom4j.Element;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;
import emo.doc.model.AttributeSet2;
import emo.commonkit.font.FontDescriptor;
import emo.doc.attr.common.DefaultAttrs;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.style.TextStyle;
import emo.style.IntArrayList;
import emo.wp.model.PageSetup;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.CellUtil;
import emo.main.MainControl;
import emo.doc.model.Paragraph;
import com.android.a.a.g;
import emo.fc.d.charfmt.DocFormatConstants;
import app.ui.widget.CharFormat;
import orge.dom4j.tree.IFElement;

/**
 * Converts document formatting into HTML/CSS attributes.
 */
public class CharStyleConverter {
    /**
     * Base attribute set the writers compare against: when the current set lacks a border, strike,
     * bullet or indent that this one has, they write an explicit none, 0 or normal value. It is
     * read without null checks by addFrameAttrs, writeParaBorder, writeCharBorder and others, so
     * it must be set before they run.
     */
    protected emo.doc.model.AttributeSet2 charElement;
    /**
     * Maps a based-style index to a class name. The bullet writers cast the looked-up value to
     * String and put it in the class attribute of a SPAN. It may stay null, and then no class is
     * written.
     */
    protected app.doors.IntHashtable2 elementPool;
    /**
     * Character set whose font size, zoom and -293 value drive getCharHeight. Its font size is
     * also the base for the lower bounds of the layout-grid pitches in addPageSetup and
     * addSectionAttributes.
     */
    protected emo.doc.model.AttributeSet2 charAttrs;
    /**
     * When true, applyParaAttributes and the four-argument writeParaStyle write vertical-align
     * baseline and ignore the paragraph's own vertical alignment.
     */
    protected boolean baselineAlign;
    protected int footNoteStartNumber;
    protected int columnCount;
    protected int columnIndex;
    protected int cellIndex;
    /**
     * When true, font size, colour and underline are resolved against the second (base) set and
     * written even without a key of their own. A missing colour then becomes windowtext, and a
     * zero underline type becomes an explicit none.
     */
    protected boolean inTable;
    /**
     * Second set handed to the bullet writers, so bullet text is styled relative to it.
     */
    protected emo.doc.model.AttributeSet2 charAttributes;
    protected boolean inTable2;
    /**
     * Percentage that addCharAttributes writes as line-height when a run's font size differs from
     * charElement's. For example, level 120 gives line-height 120%; zero or less writes nothing.
     */
    protected int level;
    /**
     * Maps a list id to the ids that override it. writeListAttrs turns the position of a matching
     * id into the lfo number, the position plus 2.
     */
    protected java.util.Hashtable<Integer, emo.style.IntArrayList> listOverrides;
    /**
     * Maps a bullet level's picture path to the src value of the generated img. A missing entry
     * leaves the img without src; the map is read without a null check.
     */
    protected java.util.Hashtable<String, String> attributeCache;
    /**
     * Character border of the previous run, kept by isSameCharBorder together with alignment, so
     * adjacent runs with the same border can be detected and writeMsoFontStyle can write it as an
     * alt border.
     */
    protected short[] borderAttributes;
    /**
     * Border kind remembered with borderAttributes: 6 with shadow, 5 with a second border line, 7
     * plain, -1 no border.
     */
    protected byte alignment;
    /**
     * When true, writeMsoFontStyle writes the run's own character border directly and skips the
     * -307/51 logic that merges it with the base border.
     */
    protected boolean borderSuppressed;
    protected emo.simpletext.model.SimpleAttributeSet defaultParaModel = new emo.simpletext.model.SimpleAttributeSet(emo.doc.attr.common.DefaultAttrs.DEFAULT); // choice: the default attribute set every other new SimpleAttributeSet starts from
    protected app.doors.IntHashtable2 paraPool = new app.doors.IntHashtable2(12);
    /**
     * Maps a font name to its descriptor. cacheFont fills it once per name; release clears it and
     * drops it.
     */
    protected java.util.Hashtable<String, emo.commonkit.font.FontDescriptor> fontCache = new Hashtable<>();
    /**
     * Collects a copy of every layout-grid and mso-layout-grid-char-alt value that the section
     * writers produce.
     */
    protected DefaultIValue gridAttributes = new DefaultIValue();
    /**
     * Running id for mso-text-fit-id. It is bumped whenever a run starts a new fit width or has no
     * fit at all, so a run after an unfitted one never reuses the old id.
     */
    protected int textFitCount;
    /**
     * Fit width of the last fitted run, in the units that are divided by 20 to give points. It is
     * reset to 0 after an unfitted run.
     */
    protected int lastTextFitWidth;
    /**
     * Counter for mso-text-combine-id. It advances for each non-combined run and for each change
     * of bracket type, and skips ids already held in combineIdPool.
     */
    protected int combineCount;
    /**
     * Smallest line-start position seen so far (left margin plus first-line indent, in points).
     * The indent writers only lower it with Math.min, so the caller sets its starting value.
     */
    protected float minIndent;
    /**
     * Set by addPageSetup to the text width: paper width minus the left and right margins, minus
     * the gutter when the binding line position is 0.
     */
    protected float spaceAfter;
    /**
     * Frame setup that addFrameAttrs prefers over the paragraph's own. In useFrameInfo mode, a
     * non-null value is the only trigger for frame output.
     */
    protected emo.wp.model.PageSetup frameInfo;
    /**
     * When true, addFrameAttrs ignores frameInfo in its useFrameInfo mode.
     */
    protected boolean inFrame;
    /**
     * Section grid array stored by addSectionAttributes (an empty default when the section has
     * none) and read by getGridLineSpan. It is null until a section has been written.
     */
    private short[] cachedAttrs;
    /**
     * Used with charWidth and lineSpacing by getParagraphHeight. applyParaAttributes writes it as
     * mso-char-indent-size, and it is the threshold below which at-least line spacing is not
     * written as line-height.
     */
    protected float charIndentSize;
    protected float charWidth;
    protected float lineSpacing;
    /**
     * When true, the character writers add display none to every run, plus mso-hide screen in the
     * mso variants.
     */
    protected boolean autoSpacing;
    /**
     * Attributes that buildParaAttrs starts from before laying a list level's style over them;
     * must be set before any bullet is written.
     */
    protected emo.doc.model.AttributeSet2 currentAttributes;
    /**
     * Combine ids that runs give explicitly through key -489. Generated ids skip these values, so
     * the two kinds never collide.
     */
    private emo.style.IntArrayList combineIdPool = new emo.style.IntArrayList();
    /**
     * Bracket type of the last auto-numbered combined run. It starts at -1, so the first such run
     * always advances combineCount.
     */
    protected int lastKuoHaoType = -1;
    private WPDocument document;
    private AttributeStyleManager pageModel;
    /**
     * Passed to CellUtil.getFontOrDefault by cacheFont to resolve font descriptors.
     */
    private DoorsDocument modelContext;
    /**
     * List table read by the bullet and tab-stop code through getObject and getEntry. The bullet
     * code clamps levels to 0..8 before lookup.
     */
    private DoorsRecord bnTable;
    /**
     * Layout-side word of the document. When it is present, the bullet writers measure the
     * laid-out bullet width; otherwise they fall back to the level's follow kind.
     */
    protected STWord wordHelper;

    /**
     * Stores the document, style manager, font context and list table. Every other state field
     * starts at its default and has to be filled by the caller.
     */
    public CharStyleConverter(WPDocument document, AttributeStyleManager styleManager, DoorsDocument context, DoorsRecord table) {
        this.document = document;
        this.pageModel = styleManager;
        this.modelContext = context;
        this.bnTable = table;
        this.wordHelper = emo.simpletext.control.ContentTypeUtil.getManager().getEWord(document); // choice: the word of a document, as TextObject and PictureBullet get it
    }

    /**
     * Mixes two g values one component at a time: each of c(), e() and f() becomes weight1 times
     * the first plus weight2 times the second, truncated to int. With weights 0.25 and 0.75 and
     * components 200 and 40, the result is (int)(50 + 30) = 80. The callers pass weights that sum
     * to 1.
     */
    private com.android.a.a.g blendColor(double weight1, com.android.a.a.g color1, double weight2, com.android.a.a.g color2) {
        // A null argument is replaced by a fixed constant of g, so the arithmetic below never
        // dereferences null.
        if (color1 == null) {
            color1 = com.android.a.a.g.k;
        }
        if (color2 == null) {
            color2 = com.android.a.a.g.c;
        }
        int first = (int) (color1.c() * weight1 + color2.c() * weight2);
        int second = (int) (color1.e() * weight1 + color2.e() * weight2);
        int third = (int) (color1.f() * weight1 + color2.f() * weight2);
        return new com.android.a.a.g(first, second, third);
    }

    /**
     * Builds the effective attributes of a list level: the current attributes, with the level
     * style's ranges laid over them when it has any. Needs currentAttributes set; a style with no
     * ranges leaves the current attributes unchanged.
     */
    private emo.simpletext.model.SimpleAttributeSet buildParaAttrs(emo.simpletext.style.TextStyle style) {
        short[] attributes = this.currentAttributes.getAttributes(this.document);
        short[] styleAttributes = style.getRanges();
        if ((styleAttributes != null) && (styleAttributes.length > 0)) {
            attributes = AttributeTextBuilder.mergeAttrArray(attributes, styleAttributes); // choice: the short[] overlay of the style attributes over the current ones is AttributeUtils.mergeAttrArray (mergeAttributes is its SimpleAttributeSet form)
        }
        return new emo.simpletext.model.SimpleAttributeSet(attributes);
    }

    /**
     * Writes one border property, or four mirrored sides for types 22 and 23. A width of 0 or
     * less, or type -2, writes none. Otherwise the width goes through getBorderWidth and is raised
     * to at least 1pt, so a 0.5pt type 0 line is written as 1.0pt.
     */
    private void addBorderAttr(com.android.a.a.g color, int borderType, float width, DefaultIValue value, String name, int position, boolean splitSides) {
        if (width <= 0.0F || borderType == -2) {
            value.addAttribute(name, "none");
        } else {
            // Position 6 doubles the width, so a 1pt type 0 line at position 6 becomes 2pt.
            float borderWidth = this.getBorderWidth(width, position == 6, borderType);
            if (borderWidth < 1.0F) {
                borderWidth = 1.0F;
            }
            String colorText = StyleParser.colorToString(color, "windowtext");
            StringBuilder widthBuilder = new StringBuilder();
            widthBuilder.append(Float.toString(borderWidth));
            widthBuilder.append("pt");
            String widthText = widthBuilder.toString();
            // The mirrored form needs all three: splitSides set, type 22 or 23, and position 6 or
            // 7. Every other combination gives one style, colour and width value; for example,
            // type 6 at width 1.0 gives double, the colour text and 3.0pt.
            if ((!splitSides) || ((borderType != 22) && (borderType != 23)) || ((position != 6) && (position != 7))) {
                StringBuilder borderBuilder = new StringBuilder();
                borderBuilder.append(this.toBorderStyle(borderType));
                borderBuilder.append(" ");
                borderBuilder.append(colorText);
                borderBuilder.append(" ");
                borderBuilder.append(widthText);
                value.addAttribute(name, borderBuilder.toString());
            } else {
                // top/left and bottom/right get mirrored styles
                String topLeftStyle = this.toBorderStyle(borderType);
                value.addAttribute("border-top", topLeftStyle);
                value.addAttribute("border-left", topLeftStyle);
                // Forty-five minus the type swaps 22 and 23. For type 22, top and left get outset
                // while bottom and right get inset; type 23 gives the reverse.
                String bottomRightStyle = this.toBorderStyle((45 - borderType));
                value.addAttribute("border-bottom", bottomRightStyle);
                value.addAttribute("border-right", bottomRightStyle);
                value.addAttribute("border-color", colorText);
                value.addAttribute("border-width", widthText);
            }
        }
        return;
    }

    /**
     * Writes a paragraph's visible bullet or number into element as a styled SPAN or semantic tag,
     * holding the list text and a trailing spacer span. It returns without output when the bullet
     * is hidden, the list index is negative, or the list or level entry is missing. The
     * four-argument writeParaStyle calls it before writing any CSS.
     */
    private void writeBulletNumber(emo.doc.model.AttributeSet2 paragraph, Element element, long offset) {
        short[] attributes = paragraph.getAttributes(this.document);
        if (!this.pageModel.isHideBulletNumber(attributes)) {
            int bnIndex = this.pageModel.getBNIndex(attributes);
            // slot 52 holds the list, slot 53 + level its level style
            if ((bnIndex >= 0) && ((emo.simpletext.style.RangeStyle) this.bnTable.getObject(52, bnIndex) != null)) {
                byte bnLevel = this.pageModel.getBNLevel(attributes);
                int index = 0;
                // Levels outside 0..8 are treated as level 0, so the level lookup stays within
                // rows 53 to 61.
                if (bnLevel > 8 || bnLevel < 0) {
                    bnLevel = 0;
                }
                emo.simpletext.style.TextStyle levelStyle = (emo.simpletext.style.TextStyle) this.bnTable.getObject(bnLevel + 53, bnIndex);
                if (levelStyle != null) {
                    emo.simpletext.model.SimpleAttributeSet levelAttrs = this.buildParaAttrs(levelStyle);
                    int basedStyle = 0;
                    int styleID = 0;
                    // A based style is looked up only when the level attributes carry key -307.
                    // styleID then picks the element through addCharStyleElement (for example, 87
                    // gives strong), and only a plain SPAN receives the class name from
                    // elementPool.
                    if (AttributeTextBuilder.hasAttribute(levelAttrs, -307, this.document)) {
                        basedStyle = this.pageModel.getBasedStyle(levelAttrs);
                        styleID = this.pageModel.getStyleID(this.pageModel.getStyle(basedStyle));
                    }
                    Element styleElement = this.addCharStyleElement(element, styleID);
                    if ((styleID > 0) && ((this.elementPool != null) && "SPAN".equals(styleElement.getName()))) {
                        styleElement.addAttribute("class", ((String) this.elementPool.get(basedStyle)));
                    }
                    DefaultIValue styleValue = new DefaultIValue();
                    // Bullet text gets the compact writeFontStyle output, resolved against
                    // charAttributes.
                    this.writeFontStyle(levelAttrs, this.charAttributes, styleValue);
                    if (styleValue.size() > 0) {
                        styleValue.setQuoteStrategy(2);
                        styleElement.add(new CompoundAttribute("style", styleValue));
                    }
                    // The list text depends on the paragraph's sequence numbers at this level. A
                    // null text skips straight to the spacer.
                    Object listText = BNUtility.getListText(this.document, bnIndex, bnLevel, this.pageModel.getParaListSequences(paragraph, bnLevel));
                    if (listText != null) {
                        this.writeListTextOnly(styleElement, levelAttrs, this.charAttributes, levelStyle, listText);
                    }
                    // The spacer span is added before its text is known, so every early return
                    // below leaves it in place, styled but empty.
                    Element spacer = styleElement.addElement("SPAN");
                    DefaultIValue spacerStyle = new DefaultIValue();
                    spacerStyle.setQuoteStrategy(2);
                    spacerStyle.addAttribute("font", "7.0pt Times New Roman");
                    spacer.add(new CompoundAttribute("style", spacerStyle));
                    try {
                        STWord word = this.wordHelper;
                        String text;
                        if (word != null) {
                            // The bullet's laid-out width comes from the paragraph view at offset.
                            // A missing view, a missing bullet run or a non-positive width ends
                            // the method.
                            ParaView paraView = ViewUtil.findParaView(word, offset, false);
                            if ((paraView != null) && (paraView.getType() == 4)) {
                                paraView = emo.interfacekit.table.TableUtils2.findCellAt(paraView, offset, false); // choice: a type-4 view is replaced by the paragraph found at the offset, as WPShapeSelectionControl:111 and ViewUtil:4739 do with findCellAt
                            }
                            if (paraView == null) {
                                return;
                            }
                            emo.wp.layout.TextRun bnView = paraView.getBNView();
                            if (bnView == null) {
                                return;
                            }
                            float bnWidth = bnView.getWidth();
                            if (!(bnWidth > 0.0F)) {
                                return;
                            }
                            // fill the bullet gap with spaces of the 7pt spacer font
                            int spaceCount = Math.round(bnWidth / 7.0F / 0.29F);
                            StringBuffer buffer = new StringBuffer();
                            for (; index < spaceCount; index++) {
                                buffer.appendCodePoint(32);
                            }
                            text = buffer.toString();
                        } else {
                            byte followType = levelStyle.getKind(); // the suffix kind every list loader sets (0 tab, 1 space, 2 nothing)
                            // Without a layout word, kind 0 gets four spaces and kind 1 one space;
                            // any other kind returns with the spacer empty.
                            if (followType == 0) {
                                text = "    ";
                            } else {
                                if (followType != 1) {
                                    return;
                                }
                                text = " ";
                            }
                        }
                        spacer.addText(text);
                    } catch (Exception ex) {
                        return;
                    }
                }
            }
        }
        return;
    }

    /**
     * Writes frame positioning properties for a framed paragraph. With useFrameInfo false, the
     * trigger is key 32654 in the paragraph's other attributes; with it true, the trigger is a
     * non-null frameInfo while inFrame is false. When neither holds, a framed charElement gets a
     * fixed set of neutral frame values instead.
     */
    private void addFrameAttrs(emo.doc.model.AttributeSet2 paragraph, DefaultIValue value, boolean ignoreTextDirection, boolean useFrameInfo) {
        // 32654 marks a framed paragraph
        if (!useFrameInfo && AttributeTextBuilder.containsAttrSafe(paragraph.getOtherAttr(), 32654) || useFrameInfo && !this.inFrame && this.frameInfo != null) {
            emo.wp.model.PageSetup frame = this.frameInfo;
            // frameInfo wins over the paragraph's own frame, so while it stays set it shapes every
            // paragraph that reaches this branch.
            if (frame == null) {
                frame = this.pageModel.getPageSetup(paragraph); // choice: the frame setup is attribute 32654, which getPageSetup reads (RulerControl:326)
            }
            if (frame != null) {
                value.addAttribute("mso-element", "frame");
                // Width is 0pt when getInt1 is 0, and otherwise getFloat2 in points.
                if (frame.getInt1() == 0) {
                    value.addAttribute("mso-element-frame-width", "0pt");
                } else {
                    value.addAttribute("mso-element-frame-width", frame.getFloat2() + "pt");
                }
                // Height rule 0 writes 0pt, 1 writes the height, and any other value writes the
                // height with mso-height-rule exactly.
                int heightRule = frame.getInt3();
                if (heightRule == 0) {
                    value.addAttribute("mso-element-frame-height", "0pt");
                } else if (heightRule == 1) {
                    value.addAttribute("mso-element-frame-height", frame.getFloat4() + "pt");
                } else {
                    value.addAttribute("mso-element-frame-height", frame.getFloat4() + "pt");
                    value.addAttribute("mso-height-rule", "exactly");
                }
                // Spacing comes from getFloat7 and getFloat10. Wrap comes from getInt0: 0 gives
                // no-wrap-beside, anything else gives around.
                value.addAttribute("mso-element-frame-hspace", frame.getFloat7() + "pt");
                value.addAttribute("mso-element-frame-vspace", frame.getFloat10() + "pt");
                value.addAttribute("mso-element-wrap", frame.getInt0() == 0 ? "no-wrap-beside" : "around");
                // For anchors, 0 means margin and 1 page; any other value means paragraph
                // (vertical) or column (horizontal).
                int verticalAnchor = frame.getInt9();
                if (verticalAnchor == 0) {
                    value.addAttribute("mso-element-anchor-vertical", "margin");
                } else if (verticalAnchor == 1) {
                    value.addAttribute("mso-element-anchor-vertical", "page");
                } else {
                    value.addAttribute("mso-element-anchor-vertical", "paragraph");
                }
                int horizontalAnchor = frame.getInt6();
                if (horizontalAnchor == 0) {
                    value.addAttribute("mso-element-anchor-horizontal", "margin");
                } else if (horizontalAnchor == 1) {
                    value.addAttribute("mso-element-anchor-horizontal", "page");
                } else {
                    value.addAttribute("mso-element-anchor-horizontal", "column");
                }
                int horizontalPosition = frame.getInt5();
                String left;
                // The five values just below Integer.MAX_VALUE map to the keyword positions. Every
                // other value is treated as a measured offset.
                if (horizontalPosition == 2147483646) {
                    left = "left";
                } else if (horizontalPosition == 2147483645) {
                    left = "right";
                } else if (horizontalPosition == 2147483644) {
                    left = "center";
                } else if (horizontalPosition == 2147483643) {
                    left = "inside";
                } else if (horizontalPosition == 2147483642) {
                    left = "outside";
                } else {
                    // A measured offset gets 5 added and is divided by 100; for example, 7195
                    // becomes 7200 / 100 = 72.0pt.
                    horizontalPosition += 5;
                    left = horizontalPosition / 100.0F + "pt";
                }
                value.addAttribute("mso-element-left", left);
                int verticalPosition = frame.getInt8();
                String top;
                if (verticalPosition == 2147483646) {
                    top = "top";
                } else if (verticalPosition == 2147483645) {
                    top = "bottom";
                } else if (verticalPosition == 2147483644) {
                    top = "middle";
                } else if (verticalPosition == 2147483643) {
                    top = "inside";
                } else if (verticalPosition == 2147483642) {
                    top = "outside";
                } else {
                    verticalPosition += 5;
                    top = verticalPosition / 100.0F + "pt";
                }
                value.addAttribute("mso-element-top", top);
                value.addAttribute("mso-element-anchor-lock", frame.isFlag11() ? "locked" : "auto");
                // Text direction is skipped when ignoreTextDirection is set. Direction 0 and
                // values above 4 write nothing.
                if (!ignoreTextDirection) {
                    int textDirection = this.pageModel.getTextDirection(paragraph);
                    if (textDirection == 2) {
                        value.addAttribute("mso-rotate", "90");
                    } else if (textDirection == 1) {
                        value.addAttribute("layout-flow", "vertical-ideographic");
                    } else if (textDirection == 3) {
                        value.addAttribute("mso-rotate", "-90");
                    } else if (textDirection == 4) {
                        value.addAttribute("layout-flow", "horizontal-ideographic");
                    }
                }
            }
        } else {
            // This branch also runs when useFrameInfo is true but inFrame is set or frameInfo is
            // null. A framed base set then gets fixed zero-size, left, margin-anchored values.
            if ((AttributeTextBuilder.containsAttrSafe(this.charElement.getOtherAttr(), 32654)) && (this.pageModel.getPageSetup(this.charElement) != null)) { // choice: getPageSetup reads the frame setup of attribute 32654
                value.addAttribute("mso-element", "frame");
                value.addAttribute("mso-element-frame-width", "0pt");
                value.addAttribute("mso-element-frame-height", "0pt");
                value.addAttribute("mso-element-wrap", "auto");
                value.addAttribute("mso-element-anchor-vertical", "margin");
                value.addAttribute("mso-element-anchor-horizontal", "column");
                value.addAttribute("mso-element-left", "left");
                value.addAttribute("mso-element-top", "0pt");
            }
        }
        return;
    }

    /**
     * Writes the bullet of an mso-list paragraph inside an IF element labelled [if !supportLists].
     * Besides the steps of writeBulletNumber, it wraps the bullet in SUP or SUB for script types 1
     * and 2. It styles the run with addCharAttributes, which also advances textFitCount and
     * combineCount. Nothing is written for a null element, a hidden bullet or a missing level
     * style.
     */
    private void writeSupportListBullet(Element element, int bnIndex, byte bnLevel, emo.doc.model.AttributeSet2 paragraph, long offset) {
        if ((element != null) && (!this.pageModel.isHideBulletNumber(paragraph))) {
            emo.simpletext.style.TextStyle levelStyle = (emo.simpletext.style.TextStyle) this.bnTable.getObject(bnLevel + 53, bnIndex);
            if (levelStyle != null) {
                Element container = IFElement.addIFElement(element, "[if !supportLists]", (short) 15);
                emo.simpletext.model.SimpleAttributeSet levelAttrs = this.buildParaAttrs(levelStyle);
                // The SUP or SUB wrapper becomes the new container, so the style element ends up
                // inside it.
                if (AttributeTextBuilder.hasAttribute(levelAttrs, -297, this.document)) {
                    int scriptType = this.pageModel.getScriptType(levelAttrs);
                    if (scriptType == 1) {
                        container = container.addElement("SUP");
                    } else if (scriptType == 2) {
                        container = container.addElement("SUB");
                    }
                }
                int basedStyle = 0;
                int styleID = 0;
                if (AttributeTextBuilder.hasAttribute(levelAttrs, -307, this.document)) {
                    basedStyle = this.pageModel.getBasedStyle(levelAttrs);
                    styleID = this.pageModel.getStyleID(this.pageModel.getStyle(basedStyle));
                }
                Element styleElement = this.addCharStyleElement(container, styleID);
                if ((styleID > 0) && ((this.elementPool != null) && "SPAN".equals(styleElement.getName()))) {
                    styleElement.addAttribute("class", ((String) this.elementPool.get(basedStyle)));
                }
                DefaultIValue styleValue = new DefaultIValue();
                // With every flag false, the non-ASCII path runs, so fonts, languages, highlight,
                // shading, border, text-fit and combine properties are all considered.
                this.addCharAttributes(levelAttrs, this.charAttributes, styleValue, false, false, false, false);
                if (styleValue.size() > 0) {
                    styleValue.setQuoteStrategy(2);
                    styleElement.add(new CompoundAttribute("style", styleValue));
                }
                Object listText = BNUtility.getListText(this.document, bnIndex, bnLevel, this.pageModel.getParaListSequences(paragraph, bnLevel));
                if (listText != null) {
                    // Unlike writeListTextOnly, this variant also marks the element mso-list
                    // Ignore when the list text is not a String.
                    this.writeListTextValue(styleElement, levelAttrs, this.charAttributes, levelStyle, listText);
                }
                Element spacer = styleElement.addElement("SPAN");
                DefaultIValue spacerStyle = new DefaultIValue();
                spacerStyle.setQuoteStrategy(2);
                spacerStyle.addAttribute("font", "7.0pt Times New Roman");
                spacer.add(new CompoundAttribute("style", spacerStyle));
                try {
                    STWord word = this.wordHelper;
                    String text;
                    if (word != null) {
                        ParaView paraView = ViewUtil.findParaView(word, offset, false);
                        if ((paraView != null) && (paraView.getType() == 4)) {
                            paraView = emo.interfacekit.table.TableUtils2.findCellAt(paraView, offset, false); // choice: a type-4 view is replaced by the paragraph found at the offset, as WPShapeSelectionControl:111 and ViewUtil:4739 do with findCellAt
                        }
                        if (paraView == null) {
                            return;
                        }
                        emo.wp.layout.TextRun bnView = paraView.getBNView();
                        if (bnView == null) {
                            return;
                        }
                        float bnWidth = bnView.getWidth();
                        if (!(bnWidth > 0.0F)) {
                            return;
                        }
                        // fill the bullet gap with spaces of the 7pt spacer font
                        int spaceCount = Math.round(bnWidth / 7.0F / 0.29F);
                        StringBuffer buffer = new StringBuffer();
                        for (int index = 0; index < spaceCount; index++) {
                            buffer.appendCodePoint(32);
                        }
                        text = buffer.toString();
                    } else {
                        byte followType = levelStyle.getKind(); // the suffix kind every list loader sets (0 tab, 1 space, 2 nothing)
                        if (followType == 0) {
                            text = "    ";
                        } else {
                            if (followType != 1) {
                                return;
                            }
                            text = " ";
                        }
                    }
                    spacer.addText(text);
                } catch (Exception ex) {
                    return;
                }
            }
        }
        return;
    }

    /**
     * Emits the list text. A String becomes text; a value of type x becomes an img sized to the
     * run's font height, and the element also gets the style mso-list Ignore.
     */
    private void writeListTextValue(Element element, emo.simpletext.model.SimpleAttributeSet attrs, emo.doc.model.AttributeSet2 charSet, emo.simpletext.style.TextStyle levelStyle, Object listText) {
        if ((listText instanceof String)) {
            String text = (String) listText;
            // Under a symbol font (key 106 set and the Latin font recognised as a symbol font),
            // characters whose high byte is 240 keep only their low byte; for example, U+F0A7
            // becomes U+00A7. Other characters pass through unchanged.
            if ((AttributeTextBuilder.hasAttribute(attrs, 106)) && (emo.commonkit.font.FontNameUtil.isSymbolFont(this.pageModel.getLatinNameForFC(attrs)))) {
                int length = text.length();
                char[] chars = new char[length];
                for (int index = 0; index < length; index++) {
                    char ch = text.charAt(index);
                    // map symbol-font private-use characters back to their low byte
                    if ((ch >> 8) == 240) {
                        chars[index] = ((char) (ch & 0xff));
                    } else {
                        chars[index] = ch;
                    }
                }
                element.addText(new String(chars));
            } else {
                element.addText(text);
            }
        } else if ((listText instanceof com.android.a.a.x)) {
            DefaultIValue ignoreStyle = new DefaultIValue();
            ignoreStyle.setQuoteStrategy(2);
            ignoreStyle.addAttribute("mso-list", "Ignore");
            element.add(new CompoundAttribute("style", ignoreStyle));
            Element image = element.addElement("img");
            emo.commonkit.font.CompositeFont fontWrapper = emo.commonkit.font.FontCache.getFontInfo(emo.commonkit.font.FontCache.getFontSetForAttr(attrs, charSet, this.pageModel)); // choice: a font set's metrics are its CompositeFont (FontCache.getMetricsFor)
            emo.simpletext.layout.CharStyle charFontAttrsForView = this.pageModel.getCharFontAttrsForView(attrs, charSet, null);
            com.android.a.a.x picture = (com.android.a.a.x) listText;
            // The width keeps the source's aspect ratio. A 40 by 20 source gives ratio 2, so with
            // ascent 9.5 and descent 2.5 the img is 12 high and 24 wide.
            float ratio = (float) picture.getWidth(null) / picture.getHeight(null);
            int height = (int) (fontWrapper.getDescent(charFontAttrsForView) + fontWrapper.getAscent(charFontAttrsForView)); // choice: bottom minus top of the glyph box is descent plus ascent
            image.addAttribute("width", Integer.toString((int) (height * ratio)));
            image.addAttribute("height", Integer.toString(height));
            String pictureKey = levelStyle.getPath(); // choice: the picture key is the bullet picture's path
            if (pictureKey != null) {
                // A path with no entry in attributeCache leaves src unset, but alt is still
                // written.
                String source = this.attributeCache.get(pictureKey);
                if (source != null) {
                    image.addAttribute("src", source);
                }
            }
            image.addAttribute("alt", "*");
        }
        return;
    }

    /**
     * Passes a shading array's foreground, background and pattern index to addShading; a null
     * array writes nothing. The foreground lands in the backColor slot of addShadingAttributes,
     * where it is weighted by the pattern percentage and named in mso-pattern.
     */
    protected void addShadingAttrs(DefaultIValue value, short[] attributes) {
        if (attributes != null) {
            this.addShading(value, this.pageModel.getShadingForeground(attributes), this.pageModel.getShadingBackground(attributes), this.pageModel.getShadingIndex(attributes));
        }
        return;
    }

    /**
     * Points per character for by-char indents: font size times character zoom, plus twice the
     * -293 value over 100. For example, 10.5pt, zoom 1.0 and a value of 50 give 10.5 + 100 / 100 =
     * 11.5. A zero, negative or NaN result becomes 0, and by-char indents then collapse to 0pt.
     */
    private float getCharHeight() {
        float height = this.pageModel.getFontSize(this.charAttrs) * this.pageModel.getCharZoom(this.charAttrs) + this.pageModel.getAttribute(this.charAttrs, -293) * 2 / 100.0F;
        return !(height > 0.0F) ? 0.0F : height;
    }

    /**
     * Same output as writeListTextValue but without the mso-list Ignore style. writeBulletNumber
     * uses it for the bullet it writes outside the conditional block.
     */
    private void writeListTextOnly(Element element, emo.simpletext.model.SimpleAttributeSet attrs, emo.doc.model.AttributeSet2 charSet, emo.simpletext.style.TextStyle levelStyle, Object listText) {
        if ((listText instanceof String)) {
            String text = (String) listText;
            if ((AttributeTextBuilder.hasAttribute(attrs, 106)) && (emo.commonkit.font.FontNameUtil.isSymbolFont(this.pageModel.getLatinNameForFC(attrs)))) {
                int length = text.length();
                char[] chars = new char[length];
                for (int index = 0; index < length; index++) {
                    char ch = text.charAt(index);
                    // map symbol-font private-use characters back to their low byte
                    if ((ch >> 8) == 240) {
                        chars[index] = ((char) (ch & 0xff));
                    } else {
                        chars[index] = ch;
                    }
                }
                element.addText(new String(chars));
            } else {
                element.addText(text);
            }
        } else if ((listText instanceof com.android.a.a.x)) {
            Element image = element.addElement("img");
            emo.commonkit.font.CompositeFont fontWrapper = emo.commonkit.font.FontCache.getFontInfo(emo.commonkit.font.FontCache.getFontSetForAttr(attrs, charSet, this.pageModel)); // choice: a font set's metrics are its CompositeFont (FontCache.getMetricsFor)
            emo.simpletext.layout.CharStyle charFontAttrsForView = this.pageModel.getCharFontAttrsForView(attrs, charSet, null);
            com.android.a.a.x picture = (com.android.a.a.x) listText;
            float ratio = (float) picture.getWidth(null) / picture.getHeight(null);
            int height = (int) (fontWrapper.getDescent(charFontAttrsForView) + fontWrapper.getAscent(charFontAttrsForView)); // choice: bottom minus top of the glyph box is descent plus ascent
            image.addAttribute("width", Integer.toString((int) (height * ratio)));
            image.addAttribute("height", Integer.toString(height));
            String pictureKey = levelStyle.getPath(); // choice: as the twin in writeListText, the bullet picture's path keys attributeCache
            if (pictureKey != null) {
                String source = this.attributeCache.get(pictureKey);
                if (source != null) {
                    image.addAttribute("src", source);
                }
            }
            image.addAttribute("alt", "*");
        }
        return;
    }

    /**
     * Like addShadingAttrs, but goes through writeBackground, which writes only a background value
     * and no mso-shading or mso-pattern.
     */
    private void addShadingOutput(DefaultIValue value, short[] attributes) {
        if (attributes != null) {
            this.writeBackground(value, this.pageModel.getShadingForeground(attributes), this.pageModel.getShadingBackground(attributes), this.pageModel.getShadingIndex(attributes));
        }
        return;
    }

    /**
     * Points per character for by-char first-line indents: charIndentSize times charWidth, plus
     * twice lineSpacing. For example, 10.5 times 1.0 plus 2 times 0 gives 10.5. A non-positive or
     * NaN result becomes 0.
     */
    protected float getParagraphHeight() {
        float height = this.charIndentSize * this.charWidth + this.lineSpacing * 2.0F;
        return !(height > 0.0F) ? 0.0F : height;
    }

    /**
     * Writes the mso-list property and, when it writes a list name, the conditional bullet markup
     * into element. It returns true exactly when it wrote mso-list (the value none included),
     * which applyParaAttributes uses as isInList. A null element still gets the property; the
     * bullet step then skips itself.
     */
    protected boolean writeListAttrs(emo.doc.model.AttributeSet2 paragraph, DefaultIValue value, Element element, long offset) {
        short[] attributes = paragraph.getAttributes(this.document);
        boolean hideBulletNumber = this.pageModel.isHideBulletNumber(attributes);
        int index = 0;
        // A hidden bullet writes none only when the base set shows a bullet, which cancels the
        // inherited one; otherwise nothing is written.
        if (hideBulletNumber) {
            if ((this.pageModel.getBNIndex(this.charElement) >= 0) && (!this.pageModel.isHideBulletNumber(this.charElement))) {
                value.addAttribute("mso-list", "none");
                return true;
            }
            return false;
        }
        // With key -10, the paragraph names its own list. Without it, the bullet markup is still
        // written, but there is no mso-list property and the result is false.
        if (AttributeTextBuilder.containsAttrSafe(attributes, -10)) {
            int bnIndex = this.pageModel.getBNIndex(attributes);
            if (bnIndex >= 0) {
                byte bnLevel = this.pageModel.getBNLevel(attributes);
                if (bnLevel > 8 || bnLevel < 0) {
                    bnLevel = 0;
                }
                emo.simpletext.style.RangeStyle listStyle = (emo.simpletext.style.RangeStyle) this.bnTable.getObject(52, bnIndex);
                if (listStyle != null) {
                    int listId = listStyle.getStart();
                    int overrideId = listStyle.getStart(); // choice: HtmlExporter fills listOverrides with the overriding RangeStyle's getStart(), the values compared here
                    StringBuilder listBuilder = new StringBuilder();
                    listBuilder.append("l");
                    // A list whose start value is -1 is named after its table index instead. For
                    // example, bnIndex 5 at level 1 gives l5 level2, finished below as l5 level2
                    // lfo1.
                    if (listId == -1) {
                        listBuilder.append(bnIndex);
                    } else {
                        listBuilder.append(listId);
                    }
                    String listName = listBuilder.toString() + " level" + (bnLevel + 1);
                    if (listId != -1) {
                        Hashtable<Integer, emo.style.IntArrayList> overrides = this.listOverrides;
                        if (overrides != null) {
                            // The override's position plus 2 becomes the lfo number: a match at
                            // position 0 gives names such as l3 level1 lfo2, and position 1 gives
                            // lfo3. No match, or no override table, leaves the plain name.
                            emo.style.IntArrayList overrideIds = overrides.get(listId);
                            if (overrideIds != null) {
                                int count = overrideIds.size();
                                for (; index < count; index++) {
                                    if (overrideId == overrideIds.get(index)) {
                                        StringBuilder lfoBuilder = new StringBuilder();
                                        lfoBuilder.append(listName);
                                        lfoBuilder.append(" lfo");
                                        index += 2;
                                        lfoBuilder.append(index);
                                        value.addAttribute("mso-list", lfoBuilder.toString());
                                        this.writeSupportListBullet(element, bnIndex, bnLevel, paragraph, offset);
                                        return true;
                                    }
                                }
                            }
                        }
                        value.addAttribute("mso-list", listName);
                        this.writeSupportListBullet(element, bnIndex, bnLevel, paragraph, offset);
                        return true;
                    }
                    StringBuilder lfoBuilder = new StringBuilder();
                    lfoBuilder.append(listName);
                    lfoBuilder.append(" lfo1");
                    listName = lfoBuilder.toString();
                    value.addAttribute("mso-list", listName);
                    this.writeSupportListBullet(element, bnIndex, bnLevel, paragraph, offset);
                    return true;
                }
            } else if ((AttributeTextBuilder.hasAttribute(this.charElement, -10, this.document)) && (this.pageModel.getBNIndex(this.charElement) >= 0)) {
                value.addAttribute("mso-list", "none");
                return true;
            }
        } else {
            int bnIndex = this.pageModel.getBNIndex(attributes);
            if (bnIndex >= 0) {
                byte bnLevel = this.pageModel.getBNLevel(attributes);
                // Levels outside 0..8 are passed on as 0.
                this.writeSupportListBullet(element, bnIndex, bnLevel <= 8 && bnLevel >= 0 ? bnLevel : (byte) 0, paragraph, offset);
            }
        }
        return false;
    }
	/**
	 * Maps a border line type to one of the few CSS border-style keywords. Multi-line types become
	 * double, and every unlisted type, 17 and 19 included, stays solid. The border writers pair it
	 * with toExtendedBorderStyle for the detailed alt value.
	 */
	private String toBorderStyle(int borderType) { // {{{
		String result = "solid";
		switch (borderType) {
		// 直线
		case 0:
			break;

		// 点线
		case 1:
			result = "dotted";
			break;

		// 双线
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 18:
			result = "double";
			break;

		// 凹入，凸出
		case 22:
			result = "outset";
			break;

		case 23:
			result = "inset";
			break;

		case 20: // THREE_D_EMBOSS
			result = "ridge";
			break;
		case 21: // THREE_D_ENGRAVE
			result = "groove";
			break;

		case 2: // DASH_SMALL_GAP
		case 3: // DASHED
		case 4: // DOT_DASH
		case 5: // DOT_DOT_DASH
			result = "dashed";
			break;

		case 17: // WAVE
			break;

		case 19: // DASH_DOT_STROKED
			break;
		}
		return result;
	} // }}}

	/**
	 * Maps a border line type to its detailed name for the mso-border-*-alt values, with one name
	 * per type from 0 to 23; anything else gives solid. The split-border code pairs neighbours: 4
	 * with 5, 8 with 9, 11 with 12, and 20 with 21.
	 */
	private String toExtendedBorderStyle(int borderType) { // {{{
		String result = "solid";
		switch (borderType) {
		// 直线
		case 0:
			break;

		// 点线
		case 1:
			result = "dotted";
			break;

		case 2:
			result = "dash-small-gap";
			break;
		case 3:
			result = "dashed";
			break;
		case 4:
			result = "dot-dash";
			break;
		case 5:
			result = "dot-dot-dash";
			break;
		case 6:
			result = "double";
			break;
		case 7:
			result = "triple";
			break;
		case 8:
			result = "thin-thick-small-gap";
			break;
		case 9:
			result = "thick-thin-small-gap";
			break;
		case 10:
			result = "thin-thick-thin-small-gap";
			break;
		case 11:
			result = "thin-thick-medium-gap";
			break;
		case 12:
			result = "thick-thin-medium-gap";
			break;
		case 13:
			result = "thin-thick-thin-medium-gap";
			break;
		case 14:
			result = "thin-thick-large-gap";
			break;
		case 15:
			result = "thick-thin-large-gap";
			break;
		case 16:
			result = "thin-thick-thin-large-gap";
			break;

		case 17: // WAVE
			result = "wave";
			break;

		case 18: // DOUBLE WAVE
			result = "double-wave";
			break;

		case 19: // DASH_DOT_STROKED
			result = "dash-dot-stroked";
			break;

		case 20: // THREE_D_EMBOSS
			result = "three-d-emboss";
			break;

		case 21: // THREE_D_ENGRAVE
			result = "three-d-engrave";
			break;

		// 凹入，凸出
		case 22:
			result = "outset";
			break;

		case 23:
			result = "inset";
			break;
		}
		return result;
	} // }}}

	/**
	 * Height in points of one grid line, used by the four-argument writeParaStyle to turn by-line
	 * spacing into points. It gives 12pt when the grid type is 0 or the span is not positive. It
	 * reads cachedAttrs, so addSectionAttributes must run first; for example, 0.5 lines at a
	 * 15.6pt span give 7.8pt.
	 */
	private float getGridLineSpan() { // {{{
		int type = pageModel.getGridType(cachedAttrs);
		if (type == 0)
			return 12.0F;
		float span = pageModel.getPageLineSpan(cachedAttrs);
		return span <= 0 ? 12.0F : span;
	} // }}}

	/**
	 * Maps the index of a page-number switch to its mso-page-numbers format. addPageSetup passes
	 * -1 when the switch is not found, which, like every unlisted index, gives arabic.
	 */
	private String toNumberingFormat(int format) { // {{{
		String res = "arabic";
		switch (format) {
		case 0:
			break;
		case 1:
			res = "roman-upper";
			break;
		case 2:
			res = "roman-lower";
			break;
		case 3:
			res = "alpha-upper";
			break;
		case 4:
			res = "alpha-lower";
			break;
		case 5:
			res = "decimal-full-width";
			break;
		case 6:
			res = "ideograph-traditional";
			break;
		case 7:
			res = "ideograph-zodiak";
			break;
		case 8:
			res = "chinese-legal-simplified";
			break;
		case 9:
			res = "chinese-counting-thousand";
			break;
		case 10:
			res = "num-in-dash";
			break;
		case 11:
			res = "japanese-counting";
			break;
		case 12:
			res = "japanese-legal";
			break;
		case 13:
			res = "decimal-enclosed-circle";
			break;
		}
		return res;
	} // }}}

	// 底纹图案对应的比例（千分之几）
	private int toShadingPercent(int pattern) { // {{{
		// Pattern 0 and unknown patterns give 0, and pattern 1 (solid) gives 1000. Callers divide
		// by 1000 to get the blend weight, so pattern 13 gives 500, an even mix. The numbering
		// matches getPatternName: 2 to 24 are the gray patterns, and higher values are stripes and
		// crosses.
		int res = 0;
		switch (pattern) {
		case 1:
			res = 1000;
			break;
		case 2:
			res = 50;
			break;
		case 3:
			res = 100;
			break;
		case 4:
			res = 125;
			break;
		case 5:
			res = 150;
			break;
		case 6:
			res = 200;
			break;
		case 7:
			res = 250;
			break;
		case 8:
			res = 300;
			break;
		case 9:
			res = 350;
			break;
		case 10:
			res = 375;
			break;
		case 11:
			res = 400;
			break;
		case 12:
			res = 450;
			break;
		case 13:
			res = 500;
			break;
		case 14:
			res = 550;
			break;
		case 15:
			res = 600;
			break;
		case 16:
			res = 625;
			break;
		case 17:
			res = 650;
			break;
		case 18:
			res = 700;
			break;
		case 19:
			res = 750;
			break;
		case 20:
			res = 800;
			break;
		case 21:
			res = 850;
			break;
		case 22:
			res = 875;
			break;
		case 23:
			res = 900;
			break;
		case 24:
			res = 950;
			break;
		case 25:
		case 26:
		case 31:
		case 32:
		case 37:
		case 38:
		case 39:
		case 40:
			res = 133;
			break;
		case 27:
		case 28:
		case 29:
		case 30:
		case 33:
		case 34:
		case 35:
		case 36:
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
		case 54:
		case 57:
		case 58:
		case 59:
		case 60:
			res = 294;
			break;
		case 53:
			res = 500;
			break;
		case 55:
		case 56:
			res = 250;
			break;
		}
		return res;
	} // }}}

	/**
	 * Writes the page border and its padding. With a shadow and a non-empty top border, one border
	 * value covers every side; otherwise each side's array is written separately. Sides without a
	 * border keep 24pt of padding; for example, a top border 4pt away gives padding 4.0pt 24.0pt
	 * 24.0pt 24.0pt.
	 */
	private void writePageBorder(AttributeSet2 attrs, DefaultIValue pageAttrs) { // {{{
		float leftMargin = 24;
		float rightMargin = 24;
		float topMargin = 24;
		float bottomMargin = 24;

		short[] border = pageModel.getBorderSetting(attrs);
		short[] art = pageModel.getSectAboveBorder(attrs);
		AttributeStyleManager man = pageModel;
		boolean useShadow = man.getBorderHasShadow(man
				.getBorderSetting(attrs));
		if (useShadow && art != null && art.length > 0) {
			// sel 2 lets addBorderLine treat types 64 to 227 as art borders, whose names go into
			// the mso-page-border-art properties.
			addBorderLine(art, pageAttrs, 6, 2, "border",
					"mso-border-alt", "mso-page-border-art");

			topMargin = pageModel.getBorderDistanceTop(border, false);
			leftMargin = pageModel.getBorderDistanceLeft(border, false);
			bottomMargin = pageModel.getBorderDistanceBottom(border, false);
			rightMargin = pageModel.getBorderDistanceRight(border, false);
		} else {
			if (art != null) {
				addBorderLine(art, pageAttrs, 0, 2, "border-top",
						"mso-border-top-alt", "mso-page-border-top-art");
				topMargin = pageModel.getBorderDistanceTop(border, false);
			}
			art = pageModel.getSectLeftBorder(attrs);
			if (art != null) {
				addBorderLine(art, pageAttrs, 1, 2, "border-left",
						"mso-border-left-alt", "mso-page-border-left-art");
				leftMargin = pageModel.getBorderDistanceLeft(border, false);
			}
			art = pageModel.getSectBelowBorder(attrs);
			if (art != null) {
				addBorderLine(art, pageAttrs, 2, 2, "border-bottom",
						"mso-border-bottom-alt", "mso-page-border-bottom-art");
				bottomMargin = pageModel.getBorderDistanceBottom(border, false);
			}
			art = pageModel.getSectRightBorder(attrs);
			if (art != null) {
				addBorderLine(art, pageAttrs, 3, 2, "border-right",
						"mso-border-right-alt", "mso-page-border-right-art");
				rightMargin = pageModel.getBorderDistanceRight(border, false);
			}
		}

		String style = "padding";
		String padding = Float.toString(topMargin) + "pt "
				+ Float.toString(rightMargin) + "pt "
				+ Float.toString(bottomMargin) + "pt "
				+ Float.toString(leftMargin) + "pt";
		pageAttrs.addAttribute(style, padding);

		// The first-page flag and the other-pages flag each add an mso-page-border-display entry.
		if (pageModel.getBorderApplyToFirstPage(border))
			pageAttrs.addAttribute("mso-page-border-display", "first-page");
		if (pageModel.getBorderApplyToOtherPage(border))
			pageAttrs.addAttribute("mso-page-border-display",
					"all-pages-except-first");

		if (pageModel.getBorderDistanceFrom(border) == 0)
			pageAttrs.addAttribute("mso-page-border-offset-from", "text");
		if (!pageModel.getBorderIsInFront(border))
			pageAttrs.addAttribute("mso-page-border-z-order", "in-back");
	} // }}}

	/**
	 * Maps a tab type to its tab-stops keyword; unknown types give left. Decimal and Bar keep
	 * their capital letters as written.
	 */
	private String toTabAlignment(int tabType) { // {{{
		switch (tabType) {
		default:
			return "left";
		case 1:
			return "center";
		case 2:
			return "right";
		case 3:
			return "Decimal";
		case 4:
			return "Bar";
		}
	} // }}}

	/**
	 * Writes mso-columns only for more than one column. Equal widths give, for example, 2 even
	 * 21.0pt, using the first spacing. Unequal widths list each width followed by its spacing
	 * where one exists, for example 2 not-even 200.0pt 20.0pt 180.0pt. A missing width or spacing
	 * array leaves just the count and a trailing space.
	 */
	private void writeColumns(AttributeSet2 attrs, DefaultIValue pageAttrs) { // {{{
		int count = pageModel.getColumnCount(attrs);
		String value = "";
		if (count > 1) {
			value = Integer.toString(count) + " ";
			float[] width = pageModel.getColumnWidth(attrs);
			float[] space = pageModel.getColumnSpace(attrs);
			if (width != null && space != null) {
				if (pageModel.getColumnIsSameWidth(attrs)) {
					if (space.length > 0)
						value += "even " + space[0] + "pt";
				} else {
					value += "not-even";
					int i = 0;
					for (int n = width.length; i < n; i++) {
						value += " " + width[i] + "pt";
						if (i < space.length)
							value += " " + space[i] + "pt";
					}
				}
			}
			pageAttrs.addAttribute("mso-columns", value);
			if (pageModel.getColumnHasLines(attrs))
				pageAttrs.addAttribute("mso-column-separator", "solid");
		}
	} // }}}

	/**
	 * Maps a numeric locale identifier to the upper-case tag used in the mso-*-language
	 * properties. Unknown ids give an empty string, and each caller here checks for that before
	 * writing.
	 */
	static String toLanguageTag(int localeId) { // {{{
		String tag = "";
		switch (localeId) {
		case 0x0809:
			tag = "EN-GB";
			break;
		case 0x080a:
			tag = "ES-MX";
			break;
		case 0x0813:
			tag = "NL-BE";
			break;
		case 0x0814:
			tag = "NO-NYN";
			break;
		case 0x0c09:
			tag = "EN-AU";
			break;
		case 0x0c0a:
			tag = "ES";
			break;
		case 0x1009:
			tag = "EN-CA";
			break;
		case 0x100a:
			tag = "ES-GT";
			break;
		case 0x1409:
			tag = "EN-NZ";
			break;
		case 0x140a:
			tag = "ES-CR";
			break;
		case 0x1809:
			tag = "EN-IE";
			break;
		case 0x180a:
			tag = "ES-PA";
			break;
		case 0x0401:
			tag = "AR-SA";
			break;
		case 0x0402:
			tag = "BG";
			break;
		case 0x0403:
			tag = "CA";
			break;
		case 0x0404:
			tag = "ZH-TW";
			break;
		case 0x0405:
			tag = "CS";
			break;
		case 0x0406:
			tag = "DA";
			break;
		case 0x0407:
			tag = "DE";
			break;
		case 0x0408:
			tag = "EL";
			break;
		case 0x0409:
			tag = "EN-US";
			break;
		case 0x040a:
			tag = "ES-TRAD";
			break;
		case 0x040b:
			tag = "FI";
			break;
		case 0x040c:
			tag = "FR";
			break;
		case 0x040d:
			tag = "HE";
			break;
		case 0x040e:
			tag = "HU";
			break;
		case 0x040f:
			tag = "IS";
			break;
		case 0x0410:
			tag = "IT";
			break;
		case 0x0411:
			tag = "JA";
			break;
		case 0x0412:
			tag = "KO";
			break;
		case 0x0413:
			tag = "NL";
			break;
		case 0x0414:
			tag = "NO-BOK";
			break;
		case 0x0415:
			tag = "PL";
			break;
		case 0x0416:
			tag = "PT-BR";
			break;
		case 0x0417:
			tag = "RM";
			break;
		case 0x0418:
			tag = "RO";
			break;
		case 0x0419:
			tag = "RU";
			break;
		case 0x041a:
			tag = "HR";
			break;
		case 0x041b:
			tag = "SK";
			break;
		case 0x041c:
			tag = "SQ";
			break;
		case 0x041d:
			tag = "SV";
			break;
		case 0x041e:
			tag = "TH";
			break;
		case 0x041f:
			tag = "TR";
			break;
		case 0x0420:
			tag = "ER";
			break;
		case 0x0421:
			tag = "IN";
			break;
		case 0x0422:
			tag = "UK";
			break;
		case 0x0423:
			tag = "BE";
			break;
		case 0x0424:
			tag = "SL";
			break;
		case 0x0425:
			tag = "ET";
			break;
		case 0x0426:
			tag = "LV";
			break;
		case 0x0427:
			tag = "LT";
			break;
		case 0x0428:
			tag = "TG";
			break;
		case 0x0429:
			tag = "FA";
			break;
		case 0x042a:
			tag = "VI";
			break;
		case 0x042b:
			tag = "HY";
			break;
		case 0x042c:
			tag = "AZ-LATIN";
			break;
		case 0x042d:
			tag = "EU";
			break;
		case 0x042e:
			tag = "SB";
			break;
		case 0x042f:
			tag = "MK";
			break;
		case 0x0430:
			tag = "SX";
			break;
		case 0x0431:
			tag = "TS";
			break;
		case 0x0432:
			tag = "TN";
			break;
		case 0x0433:
			tag = "VEN";
			break;
		case 0x0434:
			tag = "XH";
			break;
		case 0x0435:
			tag = "ZU";
			break;
		case 0x0436:
			tag = "AF";
			break;
		case 0x0437:
			tag = "GEO\\/KAT";
			break;
		case 0x0438:
			tag = "FO";
			break;
		case 0x0439:
			tag = "HI";
			break;
		case 0x043a:
			tag = "MT";
			break;
		case 0x043b:
			tag = "I-SAMI-NO";
			break;
		case 0x043c:
			tag = "GD";
			break;
		case 0x043e:
			tag = "MS";
			break;
		case 0x043f:
			tag = "KZ";
			break;
		case 0x0440:
			tag = "KY";
			break;
		case 0x0441:
			tag = "SW";
			break;
		case 0x0442:
			tag = "TK";
			break;
		case 0x0443:
			tag = "UZ";
			break;
		case 0x0444:
			tag = "TT";
			break;
		case 0x0445:
			tag = "BN";
			break;
		case 0x0446:
			tag = "PA";
			break;
		case 0x0447:
			tag = "GU";
			break;
		case 0x0448:
			tag = "OR";
			break;
		case 0x0449:
			tag = "TA";
			break;
		case 0x044a:
			tag = "TE";
			break;
		case 0x044b:
			tag = "KN";
			break;
		case 0x044c:
			tag = "ML";
			break;
		case 0x044d:
			tag = "AS";
			break;
		case 0x044e:
			tag = "MR";
			break;
		case 0x044f:
			tag = "SA";
			break;
		case 0x0450:
			tag = "MN";
			break;
		case 0x0451:
			tag = "BO";
			break;
		case 0x0452:
			tag = "CY";
			break;
		case 0x0453:
			tag = "KHM";
			break;
		case 0x0454:
			tag = "LAO";
			break;
		case 0x0455:
			tag = "MY";
			break;
		case 0x0456:
			tag = "GL";
			break;
		case 0x0457:
			tag = "KOK";
			break;
		case 0x0458:
			tag = "MNI";
			break;
		case 0x0459:
			tag = "SD";
			break;
		case 0x0460:
			tag = "KS";
			break;
		case 0x0461:
			tag = "NE";
			break;
		case 0x0462:
			tag = "FY";
			break;
		case 0x0801:
			tag = "AR-IQ";
			break;
		case 0x0804:
			tag = "ZH-CN";
			break;
		case 0x0807:
			tag = "DE-CH";
			break;
		case 0x080c:
			tag = "FR-BE";
			break;
		case 0x0810:
			tag = "IT-CH";
			break;
		case 0x0816:
			tag = "PT";
			break;
		case 0x0818:
			tag = "RO-MO";
			break;
		case 0x0819:
			tag = "RU-MO";
			break;
		case 0x081a:
			tag = "SR";
			break;
		case 0x081d:
			tag = "SV-FI";
			break;
		case 0x082c:
			tag = "AZ-CYR";
			break;
		case 0x083c:
			tag = "GA";
			break;
		case 0x083e:
			tag = "MS-BN";
			break;
		case 0x0843:
			tag = "UZ-CYR";
			break;
		case 0x0c01:
			tag = "AR-EG";
			break;
		case 0x0c04:
			tag = "ZH-HK";
			break;
		case 0x0c07:
			tag = "DE-AT";
			break;
		case 0x0c0c:
			tag = "FR-CA";
			break;
		case 0x0c1a:
			tag = "SR-CYR";
			break;
		case 0x1001:
			tag = "AR-LY";
			break;
		case 0x1004:
			tag = "ZH-SG";
			break;
		case 0x1007:
			tag = "DE-LU";
			break;
		case 0x100c:
			tag = "FR-CH";
			break;
		case 0x1401:
			tag = "AR-DZ";
			break;
		case 0x1404:
			tag = "ZH-MO";
			break;
		case 0x1407:
			tag = "DE-LI";
			break;
		case 0x140c:
			tag = "FR-LU";
			break;
		case 0x1801:
			tag = "AR-MA";
			break;
		case 0x180c:
			tag = "FR-MC";
			break;
		case 0x1c01:
			tag = "AR-TN";
			break;
		case 0x1c09:
			tag = "EN-ZA";
			break;
		case 0x1c0a:
			tag = "ES-DO";
			break;
		case 0x1c0c:
			tag = "FR-WINDIES";
			break;
		case 0x2001:
			tag = "AR-OM";
			break;
		case 0x2009:
			tag = "EN-JM";
			break;
		case 0x200a:
			tag = "ES-VE";
			break;
		case 0x200c:
			tag = "FR-RE";
			break;
		case 0x2401:
			tag = "AR-YE";
			break;
		case 0x2409:
			tag = "EN-CARRIBEAN";
			break;
		case 0x240a:
			tag = "ES-CO";
			break;
		case 0x240c:
			tag = "FR-CD";
			break;
		case 0x2801:
			tag = "AR-SY";
			break;
		case 0x2809:
			tag = "EN-BZ";
			break;
		case 0x280a:
			tag = "ES-PE";
			break;
		case 0x280c:
			tag = "FR-SN";
			break;
		case 0x2c01:
			tag = "AR-JO";
			break;
		case 0x2c09:
			tag = "EN-TT";
			break;
		case 0x2c0a:
			tag = "ES-AR";
			break;
		case 0x2c0c:
			tag = "FR-CM";
			break;
		case 0x3001:
			tag = "AR-LB";
			break;
		case 0x3009:
			tag = "EN-ZW";
			break;
		case 0x300a:
			tag = "ES-EC";
			break;
		case 0x300c:
			tag = "FR-CI";
			break;
		case 0x3401:
			tag = "AR-KW";
			break;
		case 0x3409:
			tag = "EN-PH";
			break;
		case 0x340a:
			tag = "ES-CL";
			break;
		case 0x340c:
			tag = "FR-ML";
			break;
		case 0x3801:
			tag = "AR-AE";
			break;
		case 0x380a:
			tag = "ES-UY";
			break;
		case 0x3c01:
			tag = "AR-BH";
			break;
		case 0x3c0a:
			tag = "ES-PY";
			break;
		case 0x4001:
			tag = "AR-QA";
			break;
		case 0x400a:
			tag = "ES-BO";
			break;
		case 0x440a:
			tag = "ES-SV";
			break;
		case 0x480a:
			tag = "ES-HN";
			break;
		case 0x4c0a:
			tag = "ES-NI";
			break;
		case 0x500a:
			tag = "ES-PR";
			break;
		}
		return tag;
	}
	private DoorsDocument attrCache;

	protected int startIndex;

	protected int endIndex;

	/**
	 * Writes paragraph borders with both mso-padding-alt and padding. A shadowed, non-empty top
	 * border becomes one border value with all four distances. Otherwise each side, plus the
	 * between border in mso-border-between, is written on its own, and only those sides get a
	 * distance; for example, a bottom border 1pt away gives 0.0pt 0.0pt 1.0pt 0.0pt.
	 */
	protected void writeParaBorder(AttributeSet2 attrs,
			DefaultIValue value) {
		short[] borderSetting = pageModel
				.getBorderSetting(attrs);
		short[] border = pageModel
				.getParaAboveBorder(attrs);
		float top = 0.0F;
		float left = 0.0F;
		float bottom = 0.0F;
		float right = 0.0F;
		boolean hasBorder = false;
		if ((border != null) && (border.length > 0)
				&& (pageModel.getBorderHasShadow(borderSetting))) {
			addBorderLine(border, value, 6, 1, "border",
					"mso-border-alt", null);
			hasBorder = true;
			top = pageModel.getBorderDistanceTop(borderSetting, true);
			left = pageModel.getBorderDistanceLeft(borderSetting, true);
			bottom = pageModel.getBorderDistanceBottom(borderSetting, true);
			right = pageModel.getBorderDistanceRight(borderSetting, true);
		} else {
			if ((border != null) && (border.length > 0)) {
				addBorderLine(border, value, 0, 1, "border-top",
						"mso-border-top-alt", null);
				hasBorder = true;
				top = pageModel.getBorderDistanceTop(borderSetting, true);
			}
			border = pageModel.getParaLeftBorder(attrs);
			if ((border != null) && (border.length > 0)) {
				addBorderLine(border, value, 1, 1, "border-left",
						"mso-border-left-alt", null);
				hasBorder = true;
				left = pageModel.getBorderDistanceLeft(borderSetting, true);
			}
			border = pageModel.getParaBelowBorder(attrs);
			if ((border != null) && (border.length > 0)) {
				addBorderLine(border, value, 2, 1, "border-bottom",
						"mso-border-bottom-alt", null);
				hasBorder = true;
				bottom = pageModel.getBorderDistanceBottom(borderSetting, true);
			}
			border = pageModel.getParaRightBorder(attrs);
			if ((border != null) && (border.length > 0)) {
				addBorderLine(border, value, 3, 1, "border-right",
						"mso-border-right-alt", null);
				hasBorder = true;
				right = pageModel.getBorderDistanceRight(borderSetting, true);
			}
			border = pageModel.getParaCentreBorder(attrs);
			if ((border != null) && (border.length > 0)) {
				addBorderLine(border, value, 4, 1,
						"mso-border-between", "mso-border-between", null);
				hasBorder = true;
			}
		}
		if (hasBorder) {
			String str = Float.toString(top) + "pt " + Float.toString(right)
					+ "pt " + Float.toString(bottom) + "pt " + Float.toString(left)
					+ "pt";
			value.addAttribute("mso-padding-alt", str);
			value.addAttribute("padding", str);
		} else {
			// When the paragraph has no border of its own but its base set has any border, it gets
			// border none and zero padding to cancel the inherited one.
			AttributeSet2 baseAttrs = charElement;
			border = pageModel.getParaAboveBorder(baseAttrs);
			boolean baseHasBorder = (border != null) && (border.length > 0);

			if (!baseHasBorder) {
				border = pageModel.getParaLeftBorder(baseAttrs);
				baseHasBorder = (border != null) && (border.length > 0);
			}

			if (!baseHasBorder) {
				border = pageModel.getParaBelowBorder(baseAttrs);
				baseHasBorder = (border != null) && (border.length > 0);
			}

			if (!baseHasBorder) {
				border = pageModel.getParaRightBorder(baseAttrs);
				baseHasBorder = (border != null) && (border.length > 0);
			}

			if (!baseHasBorder) {
				border = pageModel.getParaCentreBorder(baseAttrs);
				baseHasBorder = (border != null) && (border.length > 0);
			}

			if (baseHasBorder) {
				value.addAttribute("border", "none");

				value.addAttribute("mso-padding-alt", "0pt 0pt 0pt 0pt");
			}
		}
	}

	/**
	 * Builds tab-stops from the paragraph's tab set and inserts the list tab at its sorted place.
	 * Each stop is written as alignment, leader and position, for example left Blank 36.0pt. The
	 * list tab is written as List, optional Blank, then the position. It is dropped when a stop
	 * sits exactly on it or the paragraph deleted that position.
	 */
	protected void writeTabStops(AttributeSet2 attrs,
			DefaultIValue value) {
		short[] tabset = pageModel.getTabset(attrs);
		if (tabset == null) {
			return;
		}
		// A null tab set, or one with no stops, writes no tab-stops at all, not even the list tab.
		int count = AttributeUtils.countAttrs(tabset);
		if (count <= 0) {
			return;
		}
		StringBuffer buffer = new StringBuffer("");
		float listTab = 0.0F;

		int bnIndex = pageModel.getBNIndex(attrs);
		int bnLevel = pageModel.getBNLevel(attrs);
		boolean hasListTab = false;
		if ((bnIndex > -1) && (bnLevel > -1)) {
			// numbering definitions are stored from row 53 on, one per level
			TextStyle listStyle = (TextStyle) bnTable.getEntry(53 + bnLevel, bnIndex);
			if ((listStyle != null) && (!listStyle.isFlagged())) { // the flag the loaders clear when they read the level's tab stop, as AbstractUofWriter 2760
				listTab = listStyle.getFirstLineIndentValue(); // in points, like the tab stops written with "pt" below
				hasListTab = true;
				float[] deletedTabs = pageModel
						.getDeletedTabset(attrs);
				// A list tab equal to a deleted tab position is left out.
				if (deletedTabs != null) {
					for (int i = 0; i < deletedTabs.length; i++) {
						if (listTab == deletedTabs[i]) {
							hasListTab = false;
							break;
						}
					}
				}
			}
		}
		for (int index = 0; index < count; index++) {
			float position = AttributeUtils.getFloatAttr(tabset, index);
			if (hasListTab) {
				// Example: a left stop at 36 and a center stop at 144, with a list tab at 72, give
				// left Blank 36.0pt List Blank 72.0pt center Blank 144.0pt. Blank after List is
				// omitted when the list tab comes before the first stop.
				if (position > listTab) {
					buffer.append("List");
					buffer.append(" ");
					if (index > 0) {
						buffer.append("Blank");
						buffer.append(" ");
					}
					buffer.append(listTab);
					buffer.append("pt");
					buffer.append(" ");
					hasListTab = false;
				} else if (position == listTab) {
					hasListTab = false;
				}
			}
			buffer.append(toTabAlignment(AttributeUtils
					.getByteAttr(tabset, index)));
			buffer.append(" ");
			// The leader is the high byte of the stop's entry, named by getBorderDashName; for
			// example, 1 gives dotted.
			int leader = AttributeTextBuilder.getHighByteAttr(tabset, index);
			String str = getBorderDashName(leader);
			buffer.append(str);
			buffer.append(" ");
			buffer.append(position);
			buffer.append("pt");
			buffer.append(" ");
		}
		// A list tab beyond every stop is appended last, always with Blank.
		if (hasListTab) {
			buffer.append("List");
			buffer.append(" ");
			buffer.append("Blank");
			buffer.append(" ");
			buffer.append(listTab);
			buffer.append("pt");
		}
		value.addAttribute("tab-stops", buffer
				.toString());
	}

	/**
	 * Lighter paragraph-border writer used by addParagraphAttributes and the four-argument
	 * writeParaStyle. Borders go through writeBorder, so no alt values are written, and only
	 * padding is set. The between border is written as border-bottom, and only when there is no
	 * bottom border.
	 */
	private void writeBorderPadding(AttributeSet2 attrs,
			DefaultIValue value) {
		short[] borderSetting = pageModel
				.getBorderSetting(attrs);
		short[] border = pageModel
				.getParaAboveBorder(attrs);
		float top = 0.0F;
		float left = 0.0F;
		float bottom = 0.0F;
		float right = 0.0F;
		boolean hasBorder = false;
		if ((border != null) && (border.length > 0)
				&& (pageModel.getBorderHasShadow(borderSetting))) {
			writeBorder(border, value, 6, false, "border");
			hasBorder = true;
			top = pageModel.getBorderDistanceTop(borderSetting, true);
			left = pageModel.getBorderDistanceLeft(borderSetting, true);
			bottom = pageModel.getBorderDistanceBottom(borderSetting, true);
			right = pageModel.getBorderDistanceRight(borderSetting, true);
		} else {
			if ((border != null) && (border.length > 0)) {
				writeBorder(border, value, 0, false,
						"border-top");
				hasBorder = true;
				top = pageModel.getBorderDistanceTop(borderSetting, true);
			}
			border = pageModel.getParaLeftBorder(attrs);
			if ((border != null) && (border.length > 0)) {
				writeBorder(border, value, 1, false,
						"border-left");
				hasBorder = true;
				left = pageModel.getBorderDistanceLeft(borderSetting, true);
			}
			border = pageModel.getParaBelowBorder(attrs);
			if ((border != null) && (border.length > 0)) {
				writeBorder(border, value, 2, false,
						"border-bottom");
				hasBorder = true;
				bottom = pageModel.getBorderDistanceBottom(borderSetting, true);
			} else {
				border = pageModel.getParaCentreBorder(attrs);
				if ((border != null) && (border.length > 0)) {
					writeBorder(border, value, 4, false,"border-bottom");
					hasBorder = true;
				}
			}
			border = pageModel.getParaRightBorder(attrs);
			if ((border != null) && (border.length > 0)) {
				writeBorder(border, value, 3, false, "border-right");
				hasBorder = true;
				right = pageModel.getBorderDistanceRight(borderSetting, true);
			}
		}
		if (hasBorder) {
			value.addAttribute("padding", Float.toString(top)
					+ "pt " + Float.toString(right) + "pt " + Float.toString(bottom)
					+ "pt " + Float.toString(left) + "pt");
		} else {
			// When the paragraph has no border of its own but its base set has one, border none
			// cancels it; unlike writeParaBorder, no zero padding is added.
			AttributeSet2 baseAttrs = charElement;
			border = pageModel.getParaAboveBorder(baseAttrs);
			boolean baseHasBorder = (border != null) && (border.length > 0);

			if (!baseHasBorder) {
				border = pageModel.getParaLeftBorder(baseAttrs);
				baseHasBorder = (border != null) && (border.length > 0);
			}

			if (!baseHasBorder) {
				border = pageModel.getParaBelowBorder(baseAttrs);
				baseHasBorder = (border != null) && (border.length > 0);
			}

			if (!baseHasBorder) {
				border = pageModel.getParaRightBorder(baseAttrs);
				baseHasBorder = (border != null) && (border.length > 0);
			}

			if (!baseHasBorder) {
				border = pageModel.getParaCentreBorder(baseAttrs);
				baseHasBorder = (border != null) && (border.length > 0);
			}

			if (baseHasBorder)
				value.addAttribute("border", "none");
		}
	}

	/**
	 * Converts a line's nominal width to the width written for multi-line styles. For example,
	 * type 6 at 0.5 gives 1.5, type 8 at 0.5 gives 2.0 and type 16 at 0.5 gives 4.0; types 18 and
	 * 19 are fixed at 5.25 and 3.0, and unlisted types keep their width. doubled, passed for
	 * shadowed variants, then doubles the result, so shadowed type 6 at 0.5 gives 3.0.
	 */
	protected float getBorderWidth(float width, boolean doubled,
			int style) {
		switch (style) {
		case 6:
		case 13:
			width *= 3.0F;
			break;
		case 7:
			width *= 5.0F;
			break;
		case 10:
		case 11:
		case 12:
			width *= 2.0F;
			break;
		case 8:
		case 9:
			width = (float) (width + 1.5D);
			break;
		case 19:
			width = 3.0F;
			break;
		case 18:
			width = 5.25F;
			break;
		case 14:
		case 15:
		case 17:
			width = (float) (width + 2.25D);
			break;
		case 20:
		case 21:
			// Types 20 and 21 add 1.5 below 3pt and 3 from 3pt upward; a NaN width takes the 1.5
			// branch.
			if (!(width >= 3.0F)) {
				width = (float) (width + 1.5D);
			} else {
				width += 3.0F;
			}
			break;
		case 16:
			width *= 2.0F;
			width += 3.0F;
			break;
		}
		if (doubled) {
			width *= 2.0F;
		}
		return width;
	}

	/**
	 * Maps a shading pattern index to its mso-pattern name; index 0 and unknown indexes give an
	 * empty string. It uses the same numbering as toShadingPercent, and several stripe indexes
	 * share one name.
	 */
	public String getPatternName(int pattern) {
		String str = "";
		switch (pattern) {
		case 1:
			str = "solid";
			break;
		case 2:
			str = "gray-5";
			break;
		case 3:
			str = "gray-10";
			break;
		case 4:
			str = "gray-125";
			break;
		case 5:
			str = "gray-15";
			break;
		case 6:
			str = "gray-20";
			break;
		case 7:
			str = "gray-25";
			break;
		case 8:
			str = "gray-30";
			break;
		case 9:
			str = "gray-35";
			break;
		case 10:
			str = "gray-375";
			break;
		case 11:
			str = "gray-40";
			break;
		case 12:
			str = "gray-45";
			break;
		case 13:
			str = "gray-50";
			break;
		case 14:
			str = "gray-55";
			break;
		case 15:
			str = "gray-60";
			break;
		case 16:
			str = "gray-625";
			break;
		case 17:
			str = "gray-65";
			break;
		case 18:
			str = "gray-70";
			break;
		case 19:
			str = "gray-75";
			break;
		case 20:
			str = "gray-80";
			break;
		case 21:
			str = "gray-85";
			break;
		case 22:
			str = "gray-875";
			break;
		case 23:
			str = "gray-90";
			break;
		case 24:
			str = "gray-95";
			break;
		case 25:
		case 37:
			str = "thin-reverse-diag-stripe";
			break;
		case 26:
		case 38:
			str = "thin-diag-stripe";
			break;
		case 27:
		case 29:
			str = "reverse-diag-stripe";
			break;
		case 28:
		case 30:
			str = "diag-stripe";
			break;
		case 31:
		case 39:
			str = "thin-vert-stripe";
			break;
		case 32:
		case 40:
			str = "thin-horz-stripe";
			break;
		case 33:
		case 35:
			str = "vert-stripe";
			break;
		case 34:
		case 36:
			str = "horz-stripe";
			break;
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
		case 54:
		case 57:
		case 58:
		case 59:
		case 60:
			str = "horz-cross";
			break;
		case 53:
			str = "diag-cross";
			break;
		case 55:
		case 56:
			str = "thin-horz-cross";
		}

		return str;
	}

	/**
	 * Adds the child element for a character style. Ids 87, 88, 95, 97 to 100 and 102 to 104
	 * become the matching semantic tag, the same names getStyleName returns; every other id
	 * becomes a SPAN. Callers add a class only when the result is a SPAN.
	 */
	protected Element addCharStyleElement(Element parent, int style) {
		String str = null;
		switch (style) {
		case 87:
			str = "strong";
			break;
		case 88:
			str = "em";
			break;
		case 95:
			str = "acronym";
			break;
		case 97:
			str = "cite";
			break;
		case 98:
			str = "code";
			break;
		case 99:
			str = "dfn";
			break;
		case 100:
			str = "kbd";
			break;
		case 102:
			str = "samp";
			break;
		case 103:
			str = "tt";
			break;
		case 104:
			str = "var";
		}
		Element element;
		if (str != null)
			element = parent.addElement(str);
		else {
			element = parent.addElement("SPAN");
		}
		return element;
	}

	/**
	 * Drops every reference held by the converter. The shared tables are cleared before being
	 * dropped, which also empties them for anyone else holding the same instances. No writer may
	 * be called afterwards, because pageModel and fontCache are then null.
	 */
	protected void release() {
		document = null;
		bnTable = null;
		pageModel = null;
		modelContext = null; // choice: pieces 3 and 7's never-set DoorsDocument attrCache is the constructor's modelContext, which nothing read (same type, after document/pageModel in both field lists)
		charElement = null;
		defaultParaModel = null;
		charAttrs = null;
		gridAttributes = null;
		if (paraPool != null) {
			paraPool.clear();
			paraPool = null;
		}
		if (fontCache != null) {
			fontCache.clear();
			fontCache = null;
		}
		charAttributes = null;
		currentAttributes = null;
		if (listOverrides != null) {
			listOverrides.clear();
			listOverrides = null;
		}
		if (attributeCache != null) {
			attributeCache.clear();
			attributeCache = null;
		}
		borderAttributes = null;
		if (elementPool != null) {
			elementPool.clear();
			elementPool = null;
		}
		wordHelper = null;
		cachedAttrs = null;
		frameInfo = null;
	}

	/**
	 * Writes a single border property from an explicit colour, line type and width. Position -1
	 * with no split always produces one value of style, colour and width.
	 */
	protected void addBorderLine(com.android.a.a.g color, int style,
			float width, DefaultIValue value,
			String name) {
		addBorderAttr(color, style, width,
				value, name, -1, false);
	}

	/**
	 * Writes a border as a plain CSS value, and also as an alt value for types 2, 4, 5 and 7 to
	 * 21, or for lines under 1pt. For example, type 8 at 0.75 becomes 2.25pt: name gets double,
	 * the colour and 2.25pt, while altName gets thin-thick-small-gap, the colour and 2.25pt. A
	 * 0.5pt solid line writes 1.0pt to name and the true 0.5pt to altName.
	 */
	protected void addBorderLineWithCss(com.android.a.a.g color,
			int style, float width,
			DefaultIValue value, String name,
			String altName) {
		if ((width <= 0.0F) || (style == -2)) {
			value.addAttribute(name, "none");
			return;
		}
		float lineWidth = getBorderWidth(width, false, style);
		String colorName = StyleParser.colorToString(color, "windowtext"); // choice: the "#rrggbb" writer with a fallback name, as addBorderAttr and the font colours use it
		StringBuffer buffer = new StringBuffer();
		if ((style == 2) || (style == 4) || (style == 5)
				|| ((style > 6) && (style < 22)) || (lineWidth < 1.0F)) {
			buffer.append(toBorderStyle(style));
			buffer.append(" ");

			buffer.append(colorName);
			buffer.append(" ");

			buffer
					.append(Float.toString(lineWidth < 1.0F ? 1.0F
							: lineWidth));
			buffer.append("pt");
			value.addAttribute(name, buffer
					.toString());

			buffer.setLength(0);
			buffer.append(toExtendedBorderStyle(style));
			buffer.append(" ");

			buffer.append(colorName);
			buffer.append(" ");

			buffer.append(Float.toString(lineWidth));
			buffer.append("pt");
			value.addAttribute(altName, buffer
					.toString());
		} else {
			buffer.append(toExtendedBorderStyle(style));
			buffer.append(" ");

			buffer.append(colorName);
			buffer.append(" ");

			buffer.append(Float.toString(lineWidth));
			buffer.append("pt");
			value.addAttribute(name, buffer
					.toString());
		}
	}

	/**
	 * Writes a compact character style for bullet text. Outside tables, font size, colour and most
	 * effects need the set's own key, while font-family is always written. Exceptions are logged,
	 * and the properties written before the failure stay in ele.
	 */
	protected void writeFontStyle(emo.doc.model.AttributeSet2 elem, emo.doc.model.AttributeSet2 elem2, DefaultIValue ele) {
		try {
			short[] array = elem.getAttributes(document);

			String str;
			// Inside a table, the size is resolved against elem2 and always written.
			if(inTable) {
				str = Float.toString(pageModel.getFontSize(elem, elem2)) + "pt";
				ele.addAttribute("font-size", str);
			} else if(AttributeTextBuilder.containsAttrSafe(array, -304)) {
				str = Float.toString(pageModel.getFontSize(elem)) + "pt";
				ele.addAttribute("font-size", str);
			}

			// A replacement font (key 109) wins. Otherwise the Asian name is used for a set
			// flagged far-east under key -58, and the Latin name for every other set.
			ele.addAttribute("font-family",
					AttributeTextBuilder.containsAttrSafe(array, 109) ? pageModel.getReplaceFontName(elem)
							: (AttributeTextBuilder.containsAttrSafe(array, -58))
									&& pageModel.isFarEastScript(elem)
											? pageModel.getAsiaNameForFC(elem, elem2)
											: pageModel.getLatinNameForFC(elem, elem2));

			// In a table, a missing colour becomes windowtext; outside one, the colour needs its
			// own key.
			if(inTable && pageModel.getFontColor(elem, elem2) == null) {
				ele.addAttribute("color", "windowtext");
			} else {
				if(AttributeTextBuilder.containsAttrSafe(array, -303)) {
					str = StyleParser.colorToString(pageModel.getFontColor(elem), "windowtext");
					ele.addAttribute("color", str);
				}
			}

			if(AttributeTextBuilder.containsAttrSafe(array, -294)) {
				if(pageModel.isHidden(elem)) {
					ele.addAttribute("display", "none");
				}
			}

			// Caps type 1 gives small-caps and 2 gives uppercase; any other value resets both
			// properties to normal and none.
			if(AttributeTextBuilder.containsAttrSafe(array, -295)) {
				int type = pageModel.getCapsType(elem);
				if(type == 1) {
					ele.addAttribute("font-variant", "small-caps");
				} else if(type == 2) {
					ele.addAttribute("text-transform", "uppercase");
				} else {
					ele.addAttribute("font-variant", "normal");
					ele.addAttribute("text-transform", "none");
				}
			}

			// Spacing type 2 condenses the text, so a 1.5pt spacing becomes -1.5pt.
			if(AttributeTextBuilder.containsAttrSafe(array, -293)) {
				float schar = pageModel.getCharSpace(elem);
				if(pageModel.getCharSpaceType(elem) == 2)
					schar = -schar;
				str = Float.toString(schar) + "pt";
				ele.addAttribute("letter-spacing", str);
			}

			// Decorate types map as follows: 1 shadow, 2 outline, 3 both, 4 emboss, 8 engrave. Any
			// other value clears both properties.
			if(AttributeTextBuilder.containsAttrSafe(array, -296)) {
				int type = pageModel.getDecorateType(elem);
				if(type == 1) {
					ele.addAttribute("text-shadow", "auto");
				} else if(type == 2) {
					ele.addAttribute("text-effect", "outline");
				} else if(type == 3) {
					ele.addAttribute("text-shadow", "auto");
					ele.addAttribute("text-effect", "outline");
				} else if(type == 4) {
					ele.addAttribute("text-effect", "emboss");
				} else if(type == 8) {
					ele.addAttribute("text-effect", "engrave");
				} else {
					ele.addAttribute("text-shadow", "none");
					ele.addAttribute("text-effect", "none");
				}
			}

			if(AttributeTextBuilder.containsAttrSafe(array, -289)) {
				if(pageModel.isCharSnapToGrid(elem)) {
					ele.addAttribute("layout-grid-mode", "both");
				} else {
					ele.addAttribute("layout-grid-mode", "line");
				}
			}

			if(AttributeTextBuilder.containsAttrSafe(array, -279)) {
				// Emphasis types 1 and 2 write dot, 3 writes accent, and all others write none.
				int type = pageModel.hasEmphasisMark(elem);
				if(type == 1 || type == 2) {
					ele.replaceAttribute("font-emphasize", "dot");
				} else if(type == 3) {
					ele.replaceAttribute("font-emphasize", "accent");
				} else {
					ele.addAttribute("font-emphasize", "none");
				}
			}

			if(AttributeTextBuilder.containsAttrSafe(array, -306)) {
				if(pageModel.isBold(elem)) {
					ele.addAttribute("font-weight", "bold");
				} else {
					ele.addAttribute("font-weight", "normal");
				}
			}
			if(AttributeTextBuilder.containsAttrSafe(array, -305)) {
				if(pageModel.isItalic(elem)) {
					ele.addAttribute("font-style", "italic");
				} else {
					ele.addAttribute("font-style", "normal");
				}
			}

			// u1, u2 and u3 build the text-underline, text-decoration and text-line-through
			// values; each fu flag says whether its value is written. Example: an underline
			// colour, a single strike and underline type 1 give text-underline made of the colour
			// and the style, and text-decoration line-through underline.
			String u1 = "";
			String u2 = "";
			String u3 = "";
			boolean fu1 = false;
			boolean fu2 = false;
			boolean fu3 = false;

			if(AttributeTextBuilder.containsAttrSafe(array, -299)) {
				u1 = StyleParser.colorToString(pageModel.getUnderlineColor(elem), "windowtext");
				fu1 = true;
			}

			if(AttributeTextBuilder.containsAttrSafe(array, -298)) {
				int type = pageModel.getStrikeType(elem);
				if(type == 1) {
					u2 = "line-through";
					fu2 = true;
					u3 = "";
					fu3 = false;
				} else if(type == 2) {
					u2 = "line-through";
					u3 = "double";
					fu2 = true;
					fu3 = true;
				} else if(pageModel.getStrikeType(charElement) != 0) {
					u2 = "none";
					u3 = "none";
					fu2 = true;
					fu3 = true;
				} else {
					fu2 = true;
				}
			}

			// In a table, a zero underline type writes explicit none for both underline and
			// decoration.
			if(inTable && pageModel.getUnderlineType(elem, elem2) == 0) {
				u1 = u1 + (fu1 ? " none" : "none");
				u2 = u2 + (fu2 ? " none" : "none");
				fu1 = fu2 = true;
			} else if(AttributeTextBuilder.containsAttrSafe(array, -301)) {
				int type = pageModel.getUnderlineType(elem);
				// Types outside 1 to one less than the table length count as none.
				if(type > 0 && type < PresetTables.underlineStyles.length) {
					u1 = u1 + (fu1 ? (" " + PresetTables.underlineStyles[type]) : PresetTables.underlineStyles[type]);
					u2 = u2 + (fu2 ? " underline" : "underline");
					fu1 = fu2 = true;
				} else {
					u1 = u1 + (fu1 ? " none" : "none");
					u2 = u2 + (fu2 ? " none" : "none");
					fu1 = fu2 = true;
				}
			}

			if(fu1)
				ele.addAttribute("text-underline", u1);
			if(fu2)
				ele.addAttribute("text-decoration", u2);
			if(fu3)
				ele.addAttribute("text-line-through", u3);

			if(AttributeTextBuilder.containsAttrSafe(array, -297)) {
				int type = pageModel.getScriptType(elem);
				ele.addAttribute("vertical-align", type == 1 ? "super" : (type == 2 ? "sub" : "baseline"));
			}

			// autoSpacing hides every run written while it is set.
			if(autoSpacing)
				ele.addAttribute("display", "none");

			// A highlight takes precedence: shading is written only when there is no highlight
			// key.
			if(AttributeTextBuilder.containsAttrSafe(array, -287)) {
				str = StyleParser.colorToString(pageModel.getHighlightColor(elem), "yellow");
				ele.addAttribute("background", str);
			} else if(AttributeTextBuilder.containsAttrSafe(array, 62)) {
				short[] shading = pageModel.getCharShading(elem);
				if(shading != null && shading.length != 0) {
					addShadingOutput(ele, shading);
				} else {
					ele.addAttribute("background", "transparent");
				}
			}

			addCharBorderAttributes(elem, ele);

			if(AttributeTextBuilder.containsAttrSafe(elem.getOtherAttr(), 16428)) {
				short fitWidth = pageModel.getTextAdjustWidth(elem);
				if(fitWidth > 0) {
					// The fit width is divided by 20 to give points; for example, 1440 gives
					// 72.0pt.
					ele.addAttribute("text-fit", fitWidth / 20f + "pt");
				}
			}

			if(pageModel.getDoubleline(elem) > 0) {
				ele.addAttribute("text-combine", "lines");
			}
		} catch(Exception e) {
			ShapeUtil.logException(e);
		}
	}

	/**
	 * Writes the full character style with mso extensions: size resolved with elem2, fonts for all
	 * three scripts, languages, effects, highlight, shading, character borders, text fit and
	 * combined lines. flag puts the Asian font first in font-family. It advances the shared
	 * text-fit and combine counters, so ids follow the call order.
	 */
	protected void writeMsoFontStyle(emo.doc.model.AttributeSet2 elem, emo.doc.model.AttributeSet2 elem2, DefaultIValue ele,
			boolean flag) {
		try {
			String str;
			short[] array = elem.getAttributes(document);

			str = Float.toString(pageModel.getFontSize(elem, elem2)) + "pt";
			ele.addAttribute("font-size", str);

			if(AttributeTextBuilder.containsAttrSafe(array, -302)) {
				str = Float.toString(pageModel.getFontSizeComplexText(elem)) + "pt";
				ele.addAttribute("mso-bidi-font-size", str);
			}

			String eastName;
			boolean flag2 = false;
			if(AttributeTextBuilder.containsAttrSafe(array, 109)) {
				str = pageModel.getReplaceFontName(elem);
				ele.addAttribute("font-family", str);
				flag2 = true;
			}

			// With a replacement font, the three families are the replacement, the Latin and the
			// Asian font. With flag, font-family gets the Asian font and no separate fareast entry
			// is written. Otherwise the Latin font fills both font-family and
			// mso-ascii-font-family, and the Asian font goes to mso-fareast-font-family.
			if(flag2) {
				str = pageModel.getLatinName(elem, elem2);
				ele.addAttribute("mso-ascii-font-family", str);
				eastName = pageModel.getAsiaName(elem, elem2);
				ele.addAttribute("mso-fareast-font-family", eastName);
			} else if(flag) {
				eastName = pageModel.getAsiaName(elem, elem2);
				ele.addAttribute("font-family", eastName);
				str = pageModel.getLatinName(elem, elem2);
				ele.addAttribute("mso-ascii-font-family", str);
			} else {
				str = pageModel.getLatinName(elem, elem2);
				ele.addAttribute("font-family", str);
				ele.addAttribute("mso-ascii-font-family", str);
				eastName = pageModel.getAsiaName(elem, elem2);
				ele.addAttribute("mso-fareast-font-family", eastName);
			}

			// A complex-script font key sets mso-bidi-font-family through replaceAttribute.
			if(AttributeTextBuilder.containsAttrSafe(array, 108)) {
				str = pageModel.getComplexTextName(elem);
				ele.replaceAttribute("mso-bidi-font-family", str);
			}

			// Colour is always written, resolved against elem2.
			str = StyleParser.colorToString(pageModel.getFontColor(elem, elem2), "windowtext");
			ele.addAttribute("color", str);

			// Hidden text gets display none and mso-hide all; a visible set that carries the key
			// writes mso-hide none.
			if(AttributeTextBuilder.containsAttrSafe(array, -294)) {
				if(pageModel.isHidden(elem)) {
					ele.addAttribute("display", "none");
					ele.addAttribute("mso-hide", "all");
				} else {
					ele.addAttribute("mso-hide", "none");
				}
			}

			// Caps are resolved against elem2, and font-variant and text-transform are both
			// written every time, so each run states its case explicitly.
			int capsType = pageModel.getCapsType(elem, elem2);
			if(capsType == 1) {
				ele.addAttribute("font-variant", "small-caps");
				ele.addAttribute("text-transform", "none");
			} else if(capsType == 2) {
				ele.addAttribute("font-variant", "normal");
				ele.addAttribute("text-transform", "uppercase");
			} else {
				ele.addAttribute("font-variant", "normal");
				ele.addAttribute("text-transform", "none");
			}

			// A type-2 position lowers the text, so a 3pt position becomes -3.0pt.
			if(AttributeTextBuilder.containsAttrSafe(array, -292)) {
				float cposition = pageModel.getCharPosition(elem);
				if(pageModel.getCharPositionType(elem) == 2)
					cposition = -cposition;
				str = Float.toString(cposition) + "pt";
				ele.addAttribute("mso-text-raise", str);
			}

			if(AttributeTextBuilder.containsAttrSafe(array, -293)) {
				float schar = pageModel.getCharSpace(elem);
				if(pageModel.getCharSpaceType(elem) == 2)
					schar = -schar;
				str = Float.toString(schar) + "pt";
				ele.addAttribute("letter-spacing", str);
			}

			if(AttributeTextBuilder.containsAttrSafe(array, -290)) {
				// Zoom 0.8 gives mso-font-width 80%; the product is truncated to an integer.
				float zoom = pageModel.getCharZoom(elem);
				str = Integer.toString((int) (100 * zoom)) + "%";
				ele.addAttribute("mso-font-width", str);
			}

			// Language marks are written as tags from toLanguageTag; unknown ids write nothing.
			if(AttributeTextBuilder.containsAttrSafe(array, -371)) {
				int noFarAsiaLanguageType = pageModel.getNoFareastLanguageMark(elem);
				String noFarAsiaLanguage = toLanguageTag(noFarAsiaLanguageType);
				if(noFarAsiaLanguage.length() > 0) {
					ele.addAttribute("mso-ansi-language", noFarAsiaLanguage);
				}
			}

			if(AttributeTextBuilder.containsAttrSafe(array, -268)) {
				int languageType = pageModel.getLanguageMark(elem);
				String asiaLanguage = toLanguageTag(languageType);
				if(asiaLanguage.length() > 0) {
					ele.addAttribute("mso-fareast-language", asiaLanguage);
				}
			}

			if(AttributeTextBuilder.containsAttrSafe(array, -507)) {
				int ComplexTextLanguageType = pageModel.getBidiLanguageMark(elem);
				String ComplexTextLanguage = toLanguageTag(ComplexTextLanguageType);
				if(ComplexTextLanguage.length() > 0) {
					ele.addAttribute("mso-bidi-language", ComplexTextLanguage);
				}
			}

			if(AttributeTextBuilder.containsAttrSafe(array, -288)) {
				float size = pageModel.getAutoSpaceFontSize(elem);
				str = Float.toString(size) + "pt";
				ele.addAttribute("mso-font-kerning", str);
			}

			if(AttributeTextBuilder.containsAttrSafe(array, -296)) {
				int type = pageModel.getDecorateType(elem);
				if(type == 1) {
					ele.addAttribute("text-shadow", "auto");
				} else if(type == 2) {
					ele.addAttribute("text-effect", "outline");
				} else if(type == 3) {
					ele.addAttribute("text-shadow", "auto");
					ele.addAttribute("text-effect", "outline");
				} else if(type == 4) {
					ele.addAttribute("text-effect", "emboss");
				} else if(type == 8) {
					ele.addAttribute("text-effect", "engrave");
				} else {
					ele.addAttribute("text-shadow", "none");
					ele.addAttribute("text-effect", "none");
				}
			}

			if(AttributeTextBuilder.containsAttrSafe(array, -289)) {
				if(pageModel.isCharSnapToGrid(elem)) {
					ele.addAttribute("layout-grid-mode", "both");
				} else {
					ele.addAttribute("layout-grid-mode", "line");
				}
			}

			if(AttributeTextBuilder.containsAttrSafe(array, -279)) {
				int type = pageModel.hasEmphasisMark(elem);
				if(type == 1 || type == 2) {
					ele.addAttribute("font-emphasize", "dot");
				} else if(type == 3) {
					ele.addAttribute("font-emphasize", "accent");
				} else {
					ele.addAttribute("font-emphasize", "none");
				}
			}

			if(AttributeTextBuilder.containsAttrSafe(array, -306)) {
				if(pageModel.isBold(elem)) {
					ele.addAttribute("font-weight", "bold");
				} else {
					ele.addAttribute("font-weight", "normal");
				}
			}
			if(AttributeTextBuilder.containsAttrSafe(array, -284)) {
				if(pageModel.isBoldComplexText(elem)) {
					ele.addAttribute("mso-bidi-font-weight", "bold");
				} else {
					ele.addAttribute("mso-bidi-font-weight", "normal");
				}
			}
			if(AttributeTextBuilder.containsAttrSafe(array, -305)) {
				if(pageModel.isItalic(elem)) {
					ele.addAttribute("font-style", "italic");
				} else {
					ele.addAttribute("font-style", "normal");
				}
			}
			if(AttributeTextBuilder.containsAttrSafe(array, -283)) {
				if(pageModel.isItalicComplexText(elem)) {
					ele.addAttribute("mso-bidi-font-style", "italic");
				} else {
					ele.addAttribute("mso-bidi-font-style", "normal");
				}
			}

			String u1 = "";
			String u2 = "";
			String u3 = "";
			boolean fu1 = false;
			boolean fu2 = false;
			boolean fu3 = false;

			if(AttributeTextBuilder.containsAttrSafe(array, -299)) {
				u1 = StyleParser.colorToString(pageModel.getUnderlineColor(elem), "windowtext");
				fu1 = true;
			}

			if(AttributeTextBuilder.containsAttrSafe(array, -298)) {
				int type = pageModel.getStrikeType(elem);
				if(type == 1) {
					u2 = "line-through";
					fu2 = true;
					u3 = "";
					fu3 = false;
				} else if(type == 2) {
					u2 = "line-through";
					u3 = "double";
					fu2 = true;
					fu3 = true;
				} else if(pageModel.getStrikeType(charElement) != 0) {
					u2 = "none";
					u3 = "none";
					fu2 = true;
					fu3 = true;
				} else {
					fu2 = true;
				}
			}

			if(inTable && pageModel.getUnderlineType(elem, elem2) == 0) {
				u1 = u1 + (fu1 ? " none" : "none");
				u2 = u2 + (fu2 ? " none" : "none");
				fu1 = fu2 = true;
			} else if(AttributeTextBuilder.containsAttrSafe(array, -301)) {
				int type = pageModel.getUnderlineType(elem);
				if(type > 0 && type < PresetTables.underlineStyles.length) {
					u1 = u1 + (fu1 ? (" " + PresetTables.underlineStyles[type]) : PresetTables.underlineStyles[type]);
					u2 = u2 + (fu2 ? " underline" : "underline");
					fu1 = fu2 = true;
				} else {
					u1 = u1 + (fu1 ? " none" : "none");
					u2 = u2 + (fu2 ? " none" : "none");
					fu1 = fu2 = true;
				}
			}

			if(fu1)
				ele.addAttribute("text-underline", u1);
			if(fu2)
				ele.addAttribute("text-decoration", u2);
			if(fu3)
				ele.addAttribute("text-line-through", u3);

			// Vertical alignment is always written, resolved against elem2.
			int type = pageModel.getScriptType(elem, elem2);
			ele.addAttribute("vertical-align", type == 1 ? "super" : (type == 2 ? "sub" : "baseline"));

			if(autoSpacing) {
				ele.addAttribute("display", "none");
				ele.addAttribute("mso-hide", "screen");
			}

			// When a highlight exists, shading goes to mso-shading so that the highlight remains
			// the background.
			String highlight = null;
			if(AttributeTextBuilder.containsAttrSafe(array, -287)) {
				highlight = StyleParser.colorToString(pageModel.getHighlightColor(elem), "yellow");
				ele.addAttribute("background", highlight);
				ele.addAttribute("mso-highlight", highlight);
			}

			if(AttributeTextBuilder.containsAttrSafe(array, 62)) {
				short[] shading = pageModel.getCharShading(elem);
				if(shading != null && shading.length != 0) {
					addShadingAttributes(ele, pageModel.getShadingForeground(shading),
							pageModel.getShadingBackground(shading), pageModel.getShadingIndex(shading),
							highlight != null);
				} else {
					if(highlight != null) {
						ele.addAttribute("mso-shading", "transparent");
					} else {
						ele.addAttribute("background", "transparent");
					}
				}
			}

			// Without suppression, character borders are handled only for sets carrying key -307.
			// If the set also has key 51, a bordered base set gets border none plus the border
			// remembered by isSameCharBorder as mso-border-alt; otherwise the run's own border is
			// written. Sets without -307 get no border output here.
			if(!borderSuppressed) {
				if(AttributeTextBuilder.containsAttrSafe(array, -307)) {
					if(AttributeTextBuilder.containsAttrSafe(array, 51)) {
						short[] border = pageModel.getCharBorder(charElement);
						if(border != null && border.length > 0) {
							ele.addAttribute("border", "none");

							if((borderAttributes != null) && (borderAttributes.length > 0)) {
								addBorderLineAlt(borderAttributes, ele, alignment, true, "mso-border-alt");
							}
						} else {
							if(AttributeUtils.hasAttribute(charElement, 51, document)) {
								addBorderLineAlt(borderAttributes, ele, alignment, true, "mso-border-alt");
							}
						}
					} else {
						writeCharBorder(elem, ele);
					}
				}
			} else {
				writeCharBorder(elem, ele);
			}

			// consecutive runs with the same fit width share one text-fit id
			if(AttributeTextBuilder.containsAttrSafe(elem.getOtherAttr(), 16428)) {
				// Example, starting with the counter at 0: runs with widths 1440, 1440, none and
				// 1440 get ids 1, 1, no id, and 3. The unfitted run bumps the counter and clears
				// lastTextFitWidth.
				short fitWidth = pageModel.getTextAdjustWidth(elem);
				if(fitWidth > 0) {
					ele.addAttribute("text-fit", fitWidth / 20f + "pt");
					if(fitWidth == lastTextFitWidth) {
						ele.addAttribute("mso-text-fit-id", Integer.toString(textFitCount));
					} else {
						ele.addAttribute("mso-text-fit-id", Integer.toString(++textFitCount));
						lastTextFitWidth = fitWidth;
					}
				}
			} else {
				lastTextFitWidth = 0;
				textFitCount++;
			}

			// Each combined run gets an id. An explicit id (key -489) is used as is and reserved
			// in combineIdPool. Otherwise combineCount advances on a change of bracket type and
			// skips reserved ids; for example, with pool {2} and counter 1, a new bracket type
			// gives 2, which is skipped to 3. Every non-combined run also advances the counter,
			// which separates groups.
			if(pageModel.getDoubleline(elem) > 0) {
				int kuoHaoType = pageModel.getKuoHaoType(elem);
				String brackets = CellUtil.getBorderShapeName(kuoHaoType);
				if(StyleParser.hasText(brackets))
					ele.addAttribute("mso-text-combine-brackets", brackets);
				ele.addAttribute("text-combine", "lines");
				if(AttributeTextBuilder.containsAttrSafe(array, -489)) {
					int icombineID = pageModel.getDoublelineID(elem);
					ele.addAttribute("mso-text-combine-id", Integer.toString(icombineID));
					combineIdPool.append(icombineID);
				} else {
					if(kuoHaoType != lastKuoHaoType) {
						combineCount++;
						lastKuoHaoType = kuoHaoType;
					}
					// skip ids already taken by explicitly numbered runs
					while(combineIdPool.contains(combineCount))
						combineCount++;
					ele.addAttribute("mso-text-combine-id", Integer.toString(combineCount));
				}
			} else {
				combineCount++;
			}
		} catch(Exception e) {
			ShapeUtil.logException(e);
		}
	}


	/**
	 * Writes character properties for a text range, gated on the set's own keys except inside
	 * tables. isAscii selects the single-byte variant: mso-ansi weight and style, plus super and
	 * sub, which only this variant writes. An isAscii call skips languages, highlight, shading,
	 * border, text fit and combine. isSB selects mso-ansi-font-size, isEast decides which script's
	 * font leads font-family, and isBroken suppresses the border under MainControl.forEIOConvert.
	 */
	protected void addCharAttributes(AttributeSet2 a, AttributeSet2 baseCharElement,
			DefaultIValue attr, boolean isAscii, boolean isSB, boolean isEast, boolean isBroken) {
		try {
			String key;
			String value;
			
			short[] aset = a.getAttributes(document);
			if (inTable) {
				key = "font-size";
				value = Float.toString(pageModel.getFontSize(a, baseCharElement))+"pt";
				attr.addAttribute(key, value);

			} else if (AttributeTextBuilder.containsAttrSafe(aset, -304)) {
				float fs = pageModel.getFontSize(a);
				if (isAscii && isSB) {// 分别设置单字节和双字节的字体大小
					key = "mso-ansi-font-size";
					value = Float.toString(fs)+"pt";
					attr.addAttribute(key, value);
				} else {
					key = "font-size";
					value = Float.toString(fs)+"pt";
					attr.addAttribute(key, value);
					// Example: a 14pt run on a 10.5pt base with level 120 also gets line-height
					// 120%.
					if (fs != pageModel.getFontSize(baseCharElement) && (level>0)) 
						attr.addAttribute("line-height", level + "%");// 导出的一行文字(属性一致)的LineHeight等比率放大
				}
			}

			if (AttributeTextBuilder.containsAttrSafe(aset, -302)) { // mso-bidi-font-size
				float fs = pageModel.getFontSizeComplexText(a);
				attr.addAttribute("mso-bidi-font-size", Float.toString(fs)+"pt");
			}

			if (isAscii) {
				// ASCII runs in a far-east script put the Asian font in font-family and the Latin
				// font in mso-ascii-font-family; other ASCII runs do the reverse, using
				// mso-fareast-font-family. Each font is written only when the set carries its own
				// key, 106 or 107.
				if (isEast && AttributeTextBuilder.containsAttrSafe(aset, -58) && pageModel.isFarEastScript(a)) {
					if (AttributeTextBuilder.containsAttrSafe(aset, 107)) {
						String name = pageModel.getAsiaNameForFC(a);
						attr.addAttribute("font-family", name);
						cacheFont(name);
					}
					if (AttributeTextBuilder.containsAttrSafe(aset, 106)) { // fn
						String name = pageModel.getLatinNameForFC(a);
						attr.addAttribute("mso-ascii-font-family", name);
						cacheFont(name);
					}
				} else{
					if(AttributeTextBuilder.containsAttrSafe(aset, 106)) { // fn
						String name = pageModel.getLatinNameForFC(a);
						attr.addAttribute("font-family", name);
						cacheFont(name);
					}

					if (AttributeTextBuilder.containsAttrSafe(aset, 107)) {
						String name = pageModel.getAsiaNameForFC(a);
						attr.addAttribute("mso-fareast-font-family", name);
						cacheFont(name);
					}
				}

			} else {
				// Non-ASCII runs always write font families resolved against the base set, and a
				// replacement font (key 109) takes font-family when present.
				boolean replaceFont = false;
				if(AttributeTextBuilder.containsAttrSafe(aset, 109)){
					String name = pageModel.getReplaceFontName(a);
					attr.addAttribute("font-family", name);
					cacheFont(name);
					replaceFont = true;
				}
				if(replaceFont){
					String name = pageModel.getLatinNameForFC(a, baseCharElement);
					attr.addAttribute("mso-ascii-font-family", name);
					cacheFont(name);
					name = pageModel.getAsiaNameForFC(a, baseCharElement);
					attr.addAttribute("mso-fareast-font-family", name);
					cacheFont(name);
				} else {
					if (!isEast) {
						String name = pageModel.getLatinNameForFC(a, baseCharElement);
						// 非东亚属性的范围，font-family设置为 FE
						attr.addAttribute("font-family", name);
						attr.addAttribute("mso-ascii-font-family", name);
						cacheFont(name);
						name = pageModel.getAsiaNameForFC(a, baseCharElement);
						attr.addAttribute("mso-fareast-font-family", name);
						cacheFont(name);
					} else {
						String name = pageModel.getAsiaNameForFC(a,baseCharElement);
						attr.addAttribute("font-family", name);
						cacheFont(name);

						name = pageModel.getLatinNameForFC(a, baseCharElement);
						attr.addAttribute("mso-ascii-font-family", name);
						cacheFont(name);
					}
				}
			}
			if (AttributeTextBuilder.containsAttrSafe(aset, 108)) {
				String name = pageModel.getComplexTextName(a);
				attr.replaceAttribute("mso-bidi-font-family", name);
				cacheFont(name);
			}

			if (inTable && (pageModel.getFontColor(a, baseCharElement) == null)) {
				attr.addAttribute("color", "windowtext");// 默认黑色，否则无法还原回去
			} else if (AttributeTextBuilder.containsAttrSafe(aset, -303)) {
				// 颜色的引用
				attr.addAttribute("color", StyleParser.colorToString(pageModel.getFontColor(a), "windowtext"));
			}

			if (AttributeTextBuilder.containsAttrSafe(aset, -294)) {
				if (pageModel.isHidden(a)) {
					attr.addAttribute("display", "none");
					attr.addAttribute("mso-hide", "all");
				} else {
					attr.addAttribute("mso-hide", "none");
				}
			}

			if (AttributeTextBuilder.containsAttrSafe(aset, -295)) {
				int caps = pageModel.getCapsType(a);
				if (caps == 1) {
					key = "font-variant";
					value = "small-caps";
					attr.addAttribute(key, value);

				} else if (caps == 2) {
					key = "text-transform";
					value = "uppercase";
					attr.addAttribute(key, value);

				} else {
					attr.addAttribute("font-variant", "normal");
					attr.addAttribute("text-transform", "none");
				}
			}

			if (AttributeTextBuilder.containsAttrSafe(aset, -292)) {
				float pos = pageModel.getCharPosition(a);
				int f = pageModel.getCharPositionType(a);
				if (f == 2) {
					pos = -pos;
				}
				// Raised text is also moved with relative positioning: a 3pt raise gives top
				// -3.0pt and mso-text-raise 3.0pt.
				attr.addAttribute("position", "relative");
				attr.addAttribute("top", Float.toString(-pos)+"pt");
				attr.addAttribute("mso-text-raise", Float.toString(pos)+"pt");
			}

			if (AttributeTextBuilder.containsAttrSafe(aset, -293)) {
				float spc = pageModel.getCharSpace(a);
				int f = pageModel.getCharSpaceType(a);
				if (f == 2) {
					spc = -spc;
				}
				attr.addAttribute("letter-spacing", Float.toString(spc)+"pt");
			}

			if (AttributeTextBuilder.containsAttrSafe(aset, -290)) {
				float scale = pageModel.getCharZoom(a);
				attr.addAttribute("mso-font-width", Integer.toString((int)(scale*100))+"%");
			}

			// The ANSI language is written only for non-ASCII calls.
			if (!isAscii && AttributeTextBuilder.containsAttrSafe(aset, -371)) {
				int id = pageModel.getNoFareastLanguageMark(a);
				String str = toLanguageTag(id);
				if (str.length() > 0) {
					attr.addAttribute("mso-ansi-language", str);
				}
			}
			int enp = 0;
			boolean ismsoEaEmphasis = false;
			if (AttributeTextBuilder.containsAttrSafe(aset, -279)) {
				enp = pageModel.hasEmphasisMark(a);
				ismsoEaEmphasis = true;
			}
			// Emphasis types 2 and 3 set the far-east language to JA, and the set's own language
			// mark is then skipped.
			if (!isAscii) {
				if (enp == 2 || enp == 3) {
					attr.replaceAttribute("mso-fareast-language", "JA");
				} else if (AttributeTextBuilder.containsAttrSafe(aset, -268)) {
					String lan = toLanguageTag(pageModel.getLanguageMark(a));
					if(lan.length() > 0 ) attr.addAttribute("mso-fareast-language", lan);
				}
				if (AttributeTextBuilder.containsAttrSafe(aset, -507)) {
					String lan = toLanguageTag(pageModel.getBidiLanguageMark(a));
					if (lan.length() > 0) attr.addAttribute("mso-bidi-language", lan);
				}
			}

			if (AttributeTextBuilder.containsAttrSafe(aset, -288)) {
				key = "mso-font-kerning";
				float value1 = pageModel.getAutoSpaceFontSize(a);
				value = Float.toString(value1)+"pt";
				attr.addAttribute(key, value);
			}
			
			if (AttributeTextBuilder.containsAttrSafe(aset, -296)) {
				int effect = pageModel.getDecorateType(a);
				if (effect == 1) {
					attr.addAttribute("text-shadow", "auto");
				} else if (effect == 2) {
					key = "text-effect";
					value = "outline";
					attr.addAttribute(key, value);

				} else if (effect == 3) {
					attr.addAttribute("text-shadow", "auto");
					key = "text-effect";
					value = "outline";
					attr.addAttribute(key, value);

				} else if (effect == 4) {
					key = "text-effect";
					value = "emboss";
					attr.addAttribute(key, value);
				} else if (effect == 8) {
					key = "text-effect";
					value = "engrave";
					attr.addAttribute(key, value);
				} else {
					attr.addAttribute("text-shadow", "none");
					attr.addAttribute("text-effect", "none");
				}
			}

			if (AttributeTextBuilder.containsAttrSafe(aset, -289)) {
				boolean value1 = pageModel.isCharSnapToGrid(a);
				attr.addAttribute("layout-grid-mode", value1 ? "both" : "line");
			}

			if (ismsoEaEmphasis) {
				switch (enp) {
				case 1:
				case 2:
					attr.replaceAttribute("font-emphasize", "dot");
					break;
				case 3:
					attr.replaceAttribute("font-emphasize", "accent");
					break;
				default:
					attr.addAttribute("font-emphasize", "none");
					break;
				}
			}

			if (AttributeTextBuilder.containsAttrSafe(aset, -306)) {
				key = isAscii ? "mso-ansi-font-weight" : "font-weight";
				if (pageModel.isBold(a)) {
					value = "bold";
				} else {
					value = "normal";
				}
				attr.addAttribute(key, value);
			}
			if(AttributeTextBuilder.containsAttrSafe(aset, -284)) {
				if (pageModel.isBoldComplexText(a)) {
					attr.addAttribute("mso-bidi-font-weight", "bold");
				} else {
					attr.addAttribute("mso-bidi-font-weight", "normal");
				}
			}

			if (AttributeTextBuilder.containsAttrSafe(aset, -305)) {
				key = isAscii ? "mso-ansi-font-style" : "font-style";
				if (pageModel.isItalic(a)) {
					value = "italic";
				} else {
					value = "normal";
				}
				attr.addAttribute(key, value);
			}
			if(AttributeTextBuilder.containsAttrSafe(aset, -283)) {
				if (pageModel.isItalicComplexText(a)) {
					attr.addAttribute("mso-bidi-font-style", "italic");
				} else {
					attr.addAttribute("mso-bidi-font-style", "normal");
				}
			}

			String linetype = "";
			String otherlineType = "";
			String linethroughType = "";
			boolean line = false;
			boolean otherline = false;
			boolean linethrough = false;

			if (AttributeTextBuilder.containsAttrSafe(aset, -299)) { // 下划线颜色
				linetype = StyleParser.colorToString(pageModel.getUnderlineColor(a), "windowtext");
				line = true;
			}

			// Strike type 1 is a single strike and type 2 a double strike. Type 0 writes none only
			// when the base set is struck; otherwise it leaves text-decoration empty for the
			// underline step to fill.
			if (AttributeTextBuilder.containsAttrSafe(aset, -298)) {
				int value1 = pageModel.getStrikeType(a);
				if (value1 == 1) {
					otherlineType = "line-through";
					otherline = true;

				} else if (value1 == 2) {
					// 双删除线
					linethrough = true;
					otherline = true;
					linethroughType = "double";
					otherlineType = "line-through";
				} else if (pageModel.getStrikeType(charElement) == 0) {
					otherline = true;
				} else {
					linethrough = true;// 设置无格式删除线
					otherline = true;
					linethroughType = "none";
					otherlineType = "none";
				}
			}

			if (inTable && (pageModel.getUnderlineType(a, baseCharElement) == 0)) {
				if (line) {
					linetype += " none";
				} else  {
					linetype = "none";
				}
				if (otherline) {
					otherlineType += " none";
				} else  {
					otherlineType = "none";
				}
				line = true;
				otherline = true;
			} else if (AttributeTextBuilder.containsAttrSafe(aset, -301)) {

				int ulinetype = pageModel.getUnderlineType(a);
				if (ulinetype > 0 && ulinetype < PresetTables.underlineStyles.length) {
					if (line) {
						linetype += " " + PresetTables.underlineStyles[ulinetype];
					} else {
						linetype = PresetTables.underlineStyles[ulinetype];
					}
					if (otherline) {
						otherlineType += " underline";
					} else {
						otherlineType = "underline";
					}
				} else {
					if (line) {
						linetype += " none";
					} else  {
						linetype = "none";
					}
					if (otherline) {
						otherlineType += " none";
					} else  {
						otherlineType = "none";
					}
				}
				line = true;
				otherline = true;
			}

			if (line) {
				attr.addAttribute("text-underline", linetype);
			}
			if (otherline) {
				attr.addAttribute("text-decoration", otherlineType);
			}
			if (linethrough) {
				attr.addAttribute("text-line-through", linethroughType);
			}

			// Super and sub are written only for ASCII calls; any other script type writes
			// baseline for every call.
			if (AttributeTextBuilder.containsAttrSafe(aset, -297)) {
				int scriptype = pageModel.getScriptType(a);
				if (scriptype == 1) {
					if (isAscii) {
						key = "vertical-align";
						value = "super";
						attr.addAttribute(key, value);
					}
				} else if (scriptype == 2) {
					if (isAscii) {
						key = "vertical-align";
						value = "sub";
						attr.addAttribute(key, value);
					}
				} else {
					key = "vertical-align";
					value = "baseline";
					attr.addAttribute(key, value);
				}
			}

			// Everything from here to the end of the method runs only for non-ASCII calls.
			if (!isAscii) {
				if (autoSpacing) {
					attr.addAttribute("display", "none");
					attr.addAttribute("mso-hide", "screen");
				}
				String bkColor = null;
				if (AttributeTextBuilder.containsAttrSafe(aset, -287)) {
					bkColor = StyleParser.colorToString(pageModel.getHighlightColor(a), "yellow");
					attr.addAttribute("background", bkColor);
					attr.addAttribute("mso-highlight", bkColor);
						
				}

				if (AttributeTextBuilder.containsAttrSafe(aset, 62)) {
					
					short [] mask = pageModel.getCharShading(a);
	      		    if(mask==null||mask.length==0){
						if (bkColor != null) { // 考虑到背景色与底纹单一生效的情况
	      				attr.addAttribute("mso-shading", "transparent");
						} else {
							attr.addAttribute("background", "transparent");
						}
	     		    }else {
						addShadingAttributes(attr, pageModel.getShadingForeground(mask), pageModel.getShadingBackground(mask),
								pageModel.getShadingIndex(mask), bkColor != null);
	     		    }
				}

				// 导出字符边框
				if (!MainControl.forEIOConvert || !isBroken) {
					writeCharBorder(a, attr);
				}

				short value1 = 0;
				// Same text-fit numbering as writeMsoFontStyle, sharing textFitCount and
				// lastTextFitWidth with it.
				if (AttributeTextBuilder.containsAttrSafe(a.getOtherAttr(), 16428)) {
					value1 = pageModel.getTextAdjustWidth(a);
					if (value1 > 0) {
						attr.addAttribute("text-fit", value1 / 20f + "pt");
						if (value1 == lastTextFitWidth) {
							attr.addAttribute("mso-text-fit-id", Integer.toString(textFitCount));
						} else {
							attr.addAttribute("mso-text-fit-id", Integer.toString(++textFitCount));
							lastTextFitWidth = value1;
						}
					}
				} else {
					textFitCount++;
					lastTextFitWidth = value1;
				}
				// Same combine numbering as writeMsoFontStyle, sharing combineCount,
				// lastKuoHaoType and combineIdPool with it.
				if (pageModel.getDoubleline(a) > 0) {
					int kuohaoType = pageModel.getKuoHaoType(a);
					String kuohao = CellUtil.getBorderShapeName(kuohaoType);
					if (StyleParser.hasText(kuohao)) {
						attr.addAttribute("mso-text-combine-brackets", kuohao);
					}
					value = "lines";
					key = "text-combine";
					attr.addAttribute(key, value);
					if (AttributeTextBuilder.containsAttrSafe(aset, -489)) {
						int next = pageModel.getDoublelineID(a);
						key = "mso-text-combine-id";
						value = Integer.toString(next);
						attr.addAttribute(key, value);
						combineIdPool.append(next);
					} else {
						if (kuohaoType != lastKuoHaoType) {
							combineCount++;
							lastKuoHaoType = kuohaoType;
						}
						// 跳过已被占用的合并编号
						while (combineIdPool.contains(combineCount)) {
							combineCount++;
						}
						key = "mso-text-combine-id";
						value = Integer.toString(combineCount);
						attr.addAttribute(key, value);
					}
				} else {
					combineCount++;
				}
			}

		} catch (Exception ex) {
			ShapeUtil.logException(ex);
		}
	}
	
    /**
     * 段落属性
     * 
     * @param attrSet 段落样式
     * @param elem    输出属性到elem
     */
    protected void writeParaStyle(AttributeSet2 attrSet, DefaultIValue elem) 
    {
		// Writes a paragraph style's properties without any key checks. The list attributes come
		// first with no element, so only mso-list is written. By-char spacing keeps the gd unit,
		// while by-char indents are written both in points (from getCharHeight) and in gd.
		try {
			writeListAttrs(attrSet, elem, null, -1);
			boolean useAuto = pageModel.getParaIsBeforeSpaceAuto(attrSet);
			float val = 0;
			if (useAuto)
			{
			    elem.addAttribute("mso-margin-top-alt", "auto");
			} else {	
				val = pageModel.getParaBeforeSpace(attrSet);
				// Negative spacing is written as 0. By-char spacing gets the gd unit, so 0.5 lines
				// is written as 0.5gd.
				String sval = Float.toString(val < 0.0f ? 0.0f:val);
				if(pageModel.isParaBeforeSpaceByChar(attrSet))
				{
					sval += "gd";
				} else {
					sval += "pt";
				}
				elem.addAttribute("margin-top", sval);
			}
            // Only a non-zero right indent is written.
            val = pageModel.getParaRightIndent(attrSet);
            if (Math.abs(val) > 0.0f)
            {
                // A by-char right indent is written in points from getCharHeight and also in gd: 2
                // characters at 11.5pt give margin-right 23.0pt and mso-para-margin-right 2.0gd.
                if (pageModel.isParaRightIndentByChar(attrSet)) {
                    elem.addAttribute("margin-right",
                            Float.toString(getCharHeight() * val) + "pt");
                    elem.addAttribute("mso-para-margin-right",
                            Float.toString(val) + "gd");
                } else {
                    elem.addAttribute("margin-right", Float.toString(val) + "pt");
                }
            }
            useAuto = pageModel.getParaIsAfterSpaceAuto(attrSet);
            if (useAuto)
            {
                elem.addAttribute("mso-margin-bottom-alt", "auto");
            } else {	
				val = pageModel.getParaAfterSpace(attrSet);
				String sval = Float.toString(val < 0.0f ? 0.0f:val);
				if(pageModel.isParaAfterSpaceByChar(attrSet))
				{
					sval += "gd";
				} else 
				{
					sval += "pt";
				}
				
                elem.addAttribute("margin-bottom", sval);
            }
            boolean isByChar = pageModel.isParaLeftIndentByChar(attrSet);
            float val1 = pageModel.getParaLeftIndent(attrSet);
            
            if(pageModel.isNoSpaceBetweenSamePara(attrSet))
            {
                elem.addAttribute("mso-add-space", "auto");
            }
            // Alignment 1 gives center, 2 right, 3 justify with inter-ideograph, and 4 justify
            // with distribute-all-lines; anything else gives left.
            int pariAlignType = pageModel.getParaAlignType(attrSet);
            String ialign = "left";
			if(pariAlignType == 1)
			{
				ialign = "center";
                elem.addAttribute("text-align", ialign);

			} else if(pariAlignType == 2) {
				ialign = "right";
                elem.addAttribute("text-align", ialign);
                
			} else if(pariAlignType == 3)
			{
				ialign = "inter-ideograph";
				elem.addAttribute("text-align", "justify");
				elem.addAttribute("text-justify", ialign);
			}
			else if(pariAlignType == 4) {
                ialign = "distribute-all-lines";
                elem.addAttribute("text-align", "justify");
                elem.addAttribute("text-justify", ialign);
            }
			else {
			    elem.addAttribute("text-align", ialign);
			}
			// isCharByChar2 checks the base set, whose by-char first-line indent has to be reset
			// when this paragraph indents in points.
			boolean isByChar2 = pageModel.isParaSpecialIndentByChar(attrSet);
			boolean isCharByChar2 = pageModel.isParaSpecialIndentByChar(charElement);

			int differentFLIndent = pageModel.getParaSpecialIndentType(attrSet);
			
			float spev = pageModel.getParaSpecialIndentValue(attrSet);
			
			// A hanging indent (type 2) is negated, and the left margin grows by the same amount.
			// By char, each character counts as 5pt. For example, 2 characters with a 0pt left
			// indent give spev -10, margin-left 10.0pt, text-indent -10.0pt and a count of -2.0,
			// and minIndent ends up no larger than 0.
			if(differentFLIndent == 2)
			{
				spev = -spev;
				if(isByChar2)
				{
					// 按字符缩进时，每个字符按5pt计算
					float indentCount = spev;
					spev = spev * 5.0f;
					float val2;
					if(isByChar)
					{
						val2 = val1*getCharHeight() - spev;
						elem.addAttribute("margin-left", Float.toString(val2) + "pt");
					    elem.addAttribute("mso-para-margin-left", Float.toString(val1) + "gd");
					}
					else
					{
						val2 = val1 - spev; 
						elem.addAttribute("margin-left", Float.toString(val2) + "pt");
					}
					elem.addAttribute("text-indent", Float.toString(spev) + "pt");
					
					minIndent = Math.min(minIndent, val2 + spev);
					
					elem.addAttribute("mso-char-indent-count", Float.toString(indentCount));
					elem.addAttribute("mso-char-indent-size", "5.0pt");
					
				}
				else
				{
					float val2;
					if(isByChar)
					{
					    val2 = val1*getCharHeight() - spev; 
						elem.addAttribute("margin-left", Float.toString(val2) + "pt");
					    elem.addAttribute("mso-para-margin-left", Float.toString(val1) + "gd");
					}
					else 
					{
					    val2 = val1 - spev;
						elem.addAttribute("margin-left", Float.toString(val2) + "pt");
					}
					
					elem.addAttribute("text-indent", Float.toString(spev) + "pt");
					
					minIndent = Math.min(minIndent, val2 + spev);
					
					// A point-valued hanging indent over a base that indents by char resets the
					// character count and size to 0, so the base's character indent no longer
					// applies.
					if(isCharByChar2)
					{
						elem.addAttribute("mso-char-indent-count", "0");
						elem.addAttribute("mso-char-indent-size", "0pt");
					}
				}
			}
			else
			{
				// By-char left indents are converted with getCharHeight, and val1 is converted as
				// well, so minIndent compares points with points.
				if(isByChar)
				{
					elem.addAttribute("margin-left", Float.toString(getCharHeight() * val1) + "pt");
				    elem.addAttribute("mso-para-margin-left", Float.toString(val1) + "gd");
					val1 *= getCharHeight();
				}
				else
				{
					elem.addAttribute("margin-left", Float.toString(val1) + "pt");
				}
				if(isByChar2)
				{
					float indentCount = spev;
					spev = spev * 5.0f;
					elem.addAttribute("text-indent", Float.toString(spev) + "pt");
					minIndent = Math.min(minIndent, val1 + spev);
				    elem.addAttribute("mso-char-indent-count", Float.toString(indentCount));
					elem.addAttribute("mso-char-indent-size", "5.0pt");
					
				}
				else
				{
					elem.addAttribute("text-indent", Float.toString(spev) + "pt");
					
					minIndent = Math.min(minIndent, val1 + spev);
					if(isCharByChar2)
					{
						elem.addAttribute("mso-char-indent-count", "0");
						elem.addAttribute("mso-char-indent-size", "0pt");
					}
				}
			}
			
			
			// differentFLIndent is reused below for the line-space type, the outline level and the
			// vertical alignment.
			differentFLIndent = pageModel.getParaLineSpaceType(attrSet);
			
			// At-least spacing (type 3) below the font size goes only to mso-line-height-alt. Type
			// 5 multiples become percentages; for example, 1.25 gives 125%.
			if(differentFLIndent == 3) {
			    spev = pageModel.getParaLineSpaceValue(attrSet);
			    if(spev < pageModel.getFontSize(attrSet)) {
                    elem.addAttribute("mso-line-height-alt", spev + "pt");
			    }
			    else {
                    elem.addAttribute("line-height", spev + "pt");
			    }
			} else if(differentFLIndent == 4) {
			    elem.addAttribute("line-height", pageModel.getParaLineSpaceValue(attrSet) + "pt");
			    elem.addAttribute("mso-line-height-rule", "exactly");
			} else if(differentFLIndent == 1) {
			    elem.addAttribute("line-height", "150%");
			    
			} else if(differentFLIndent == 2) {
			    elem.addAttribute("line-height", "200%");
			    
			} else if(differentFLIndent == 5) {
			    int i = (int)(pageModel.getParaLineSpaceValue(attrSet) * 100);
			    elem.addAttribute("line-height", i + "%");
			} else {
			    elem.addAttribute("line-height", "normal");
			}
			
			if (pageModel.isNewPageBeforePara(attrSet))
            {
                elem.addAttribute("page-break-before", "always");
            }
			
			boolean allowWidowOrOrphan = pageModel.isIsolatedParaControl(attrSet);
			boolean keepLinesTogether = pageModel.isNoNewPageInPara(attrSet);
			boolean suppressLineNumbers = pageModel.isNoLinenumber(attrSet);
			
			// The three pagination flags combine into one mso-pagination value; when none is set,
			// none is written.
			if(allowWidowOrOrphan && keepLinesTogether && suppressLineNumbers)
			{	
				elem.addAttribute("mso-pagination", "widow-orphan lines-together no-line-numbers");
			} 
			else if(allowWidowOrOrphan && keepLinesTogether)
			{
				elem.addAttribute("mso-pagination", "widow-orphan lines-together");
			}
			else if(allowWidowOrOrphan && suppressLineNumbers)
			{
				elem.addAttribute("mso-pagination", "widow-orphan no-line-numbers");
			}
			else if(keepLinesTogether && suppressLineNumbers)
			{
				elem.addAttribute("mso-pagination", "lines-together no-line-numbers");
			}
			else if(allowWidowOrOrphan)
			{
				elem.addAttribute("mso-pagination", "widow-orphan");
			}
			else if(keepLinesTogether)
			{
				elem.addAttribute("mso-pagination", "lines-together");
			}
			else if(suppressLineNumbers)
			{
				elem.addAttribute("mso-pagination", "no-line-numbers");
			}
			else {
				elem.addAttribute("mso-pagination", "none");
			}
			
			if (pageModel.isInSamePageWithNextPara(attrSet)) {
			    elem.addAttribute("page-break-after", "avoid");
			}
			
			differentFLIndent = pageModel.getParaLevel(attrSet);
			// Outline levels 1 to 9 are written; 0 and any other value are not.
			if (differentFLIndent > 0 && differentFLIndent <= 9) {
			    elem.addAttribute("mso-outline-level", Integer.toString(differentFLIndent));
			}
			
			if(pageModel.isNoDispartWord(attrSet)) {
			    elem.addAttribute("mso-hyphenate", "none");
			}
			
			// Grid snapping, grid alignment, punctuation and line-break options are written only
			// when they depart from the values this writer leaves unstated.
			if(!pageModel.isParaSnapToGrid(attrSet)) {
			    elem.addAttribute("layout-grid-mode", "char");
			}
			
			if(!pageModel.isAutoFitRightIndentToGrid(attrSet)) {
			    elem.addAttribute("mso-layout-grid-align", "none");
			}
			
			if(pageModel.isAllowLineStartPuncuationCompress(attrSet)) {
			    elem.addAttribute("punctuation-trim", "leading");
			}
			
			if(!pageModel.isAllowPunctuationOverflow(attrSet)) {
			    elem.addAttribute("punctuation-wrap", "simple");
			}
			
            boolean chineseNumberSpace = pageModel.isAutoFitChineseNumberSpace(attrSet);
            boolean  chineseEnglishSpace = pageModel.isAutoFitChineseEnglishSpace(attrSet);
            // With both auto-space options on, nothing is written. With both off, none is written.
            // Number spacing alone gives ideograph-numeric, and English spacing alone gives
            // ideograph-other.
            if(!chineseNumberSpace && !chineseEnglishSpace) {
                elem.addAttribute("text-autospace", "none");
            }
            else if(!chineseEnglishSpace) {
                elem.addAttribute("text-autospace", "ideograph-numeric");
            }
            else if(!chineseNumberSpace) {
                elem.addAttribute("text-autospace", "ideograph-other");
            }
            
            if(!pageModel.isControlStartEndChar(attrSet)) {
                elem.addAttribute("mso-line-break-override", "restrictions");
            }
            
            differentFLIndent = pageModel.getChineseAlignType(attrSet);
            if(differentFLIndent == 0) {
                elem.addAttribute("vertical-align", "top");
                
            } else if(differentFLIndent == 1) {
                elem.addAttribute("vertical-align", "middle");
                
            } else if(differentFLIndent == 2) {
                elem.addAttribute("vertical-align", "baseline");
                
            } else if(differentFLIndent == 3) {
                elem.addAttribute("vertical-align", "bottom");
            }
            
            if (pageModel.isAllowEnglishNewLineInWord(attrSet)) {
                elem.addAttribute("word-break", "break-all");
            }
            
            if(pageModel.getDirection(attrSet) == 1) {
                elem.addAttribute("direction", "rtl");
            }
            
            // Tab stops, borders, shading and frame come last. The frame is written without text
            // direction and is triggered by the paragraph's own frame key.
            writeTabStops(attrSet, elem);
            
            writeParaBorder(attrSet, elem);
            
            addShadingAttrs(elem, pageModel.getParaShading(attrSet));
            
            addFrameAttrs(attrSet, elem, true, false);
            
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
    }
    
    /**
     * Writes a character style's properties through replaceAttribute, each only when the style
     * carries its key. tagkey is the style id. For ids rendered as semantic tags (87 strong, and
     * 88, 97, 99 and 104 for em, cite, dfn and var), a style without its own weight or italic key
     * gets normal unless it is bold or italic, which cancels the tag's default look.
     */
    protected void writeCharStyle(AttributeSet2 attrSet, DefaultIValue element, int tagkey)
    {
		try {
            short[] attrs = attrSet.getAttributes(document);
            // The size goes to mso-ansi-font-size here, not font-size.
            if (AttributeTextBuilder.containsAttrSafe(attrs, -304)) {
                String fontSize = Float.toString(pageModel.getFontSize(attrSet));
                element.replaceAttribute("mso-ansi-font-size", fontSize + "pt");
            }
            if (AttributeTextBuilder.containsAttrSafe(attrs, -302)) {
                String fontSize = Float.toString(pageModel.getFontSizeComplexText(attrSet));
                element.replaceAttribute("mso-bidi-font-size", fontSize + "pt");
            }
            
            if (AttributeTextBuilder.containsAttrSafe(attrs, 106)) {
                String asciiFontFamily = pageModel.getLatinNameForFC(attrSet);
                element.replaceAttribute("mso-ascii-font-family", asciiFontFamily);
                cacheFont(asciiFontFamily);
            }
            if (AttributeTextBuilder.containsAttrSafe(attrs, 107)) {
                String eastAsiaFontFamily = pageModel.getAsiaNameForFC(attrSet);
                element.replaceAttribute("mso-fareast-font-family", eastAsiaFontFamily);
                cacheFont(eastAsiaFontFamily);
            }
            if (AttributeTextBuilder.containsAttrSafe(attrs, 108)) {
                String csFontFamily = pageModel.getComplexTextName(attrSet);
                element.replaceAttribute("mso-bidi-font-family", csFontFamily);
                cacheFont(csFontFamily);
            }
            if (AttributeTextBuilder.containsAttrSafe(attrs, -303)) {
                g fontColor = pageModel.getFontColor(attrSet);
                element.replaceAttribute("color", StyleParser.colorToString(fontColor, "windowtext"));
            }
            if (AttributeTextBuilder.containsAttrSafe(attrs, -294)) {
                if (pageModel.isHidden(attrSet)) {
                    element.replaceAttribute("display", "none");
                    element.replaceAttribute("mso-hide", "all");
                } else {
                    element.replaceAttribute("mso-hide", "none");
                }
            }
            if (AttributeTextBuilder.containsAttrSafe(attrs, -295)) {
                int capsStyle = pageModel.getCapsType(attrSet);
                if (capsStyle == 1) {
                    element.replaceAttribute("font-variant", "small-caps");
                } else if(capsStyle == 2) {
                    element.replaceAttribute("text-transform", "uppercase");
                } else {
                    // 需要返回普通状态
                    element.replaceAttribute("font-variant", "normal");
                    element.replaceAttribute("text-transform", "none");
                }
            }
            
            if (AttributeTextBuilder.containsAttrSafe(attrs, -292)) {
                float val = pageModel.getCharPosition(attrSet);
                int ptype = pageModel.getCharPositionType(attrSet);
                if (ptype == 2) {
                    val = -val;
                }
                element.replaceAttribute("mso-text-raise",  Float.toString(val) + "pt");
            }
            if (AttributeTextBuilder.containsAttrSafe(attrs, -293)) {
                float val = pageModel.getCharSpace(attrSet);
                int ptype = pageModel.getCharSpaceType(attrSet);
                if (ptype == 2) {
                    val = -val;
                }
                element.replaceAttribute("letter-spacing",  Float.toString(val) + "pt");
            }
            
            if (AttributeTextBuilder.containsAttrSafe(attrs, -290)) {
                int val = (int)(pageModel.getCharZoom(attrSet) * 100);
                element.replaceAttribute("mso-font-width",  Integer.toString(val) + "%");
            }

            if (AttributeTextBuilder.containsAttrSafe(attrs, -371)) {
                String lang = toLanguageTag(pageModel.getNoFareastLanguageMark(attrSet));
                if(lang.length() > 0) {
                    element.replaceAttribute("mso-ansi-language", lang);
                }
            }
            
            // Emphasis is read first, because types 2 and 3 also decide the far-east language
            // below.
            boolean found = false;
            int emphaMaskType = 0;
            if (AttributeTextBuilder.containsAttrSafe(attrs, -279)) {
                found = true;
                emphaMaskType = pageModel.hasEmphasisMark(attrSet);
            }
            // 着重号类型为2或3时，远东语言固定为JA
            if (emphaMaskType == 2
                    || emphaMaskType == 3) {
                element.replaceAttribute("mso-fareast-language", "JA");
            } else if (AttributeTextBuilder.containsAttrSafe(attrs, -268)) {
                String lang = toLanguageTag(pageModel.getLanguageMark(attrSet));
                if(lang.length() > 0) {
                    element.replaceAttribute("mso-fareast-language", lang);
                }
            }
            if (AttributeTextBuilder.containsAttrSafe(attrs, -507)) {
                String lang = toLanguageTag(pageModel.getBidiLanguageMark(attrSet));
                if(lang.length() > 0) {
                    element.replaceAttribute("mso-bidi-language", lang);
                }
            }
            if (AttributeTextBuilder.containsAttrSafe(attrs, -288)){
                String fontSize = Float.toString(pageModel.getAutoSpaceFontSize(attrSet));
                element.replaceAttribute("mso-font-kerning", fontSize + "pt");
            }
            if (AttributeTextBuilder.containsAttrSafe(attrs, -296)) {
                int val = pageModel.getDecorateType(attrSet);
                if (val == 1) {  
                    element.replaceAttribute("text-shadow", "auto");
                } else if (val == 2) {
                    // 空心
                    element.replaceAttribute("text-effect", "outline");
                } else if (val == 3) {
                    element.replaceAttribute("text-shadow", "auto");
                    element.replaceAttribute("text-effect", "outline");
                } else if (val == 4) {
                    // 浮雕
                    element.replaceAttribute("text-effect", "emboss");
                } else if (val == 8) {
                    // 刻版
                    element.replaceAttribute("text-effect", "engrave");
                } else {
                    element.replaceAttribute("text-shadow", "none");
                    element.replaceAttribute("text-effect", "none");
                }
            }
            if (AttributeTextBuilder.containsAttrSafe(attrs, -289)) {
                // grid
                 element.replaceAttribute("layout-grid-mode", 
                         pageModel.isCharSnapToGrid(attrSet) ? "both" : "line");
            }
            if(found) {
                if (emphaMaskType == 1 || emphaMaskType == 2) {
                    element.replaceAttribute("font-emphasize", "dot");
                    
                } 
                else if ( emphaMaskType == 3) {
                    element.replaceAttribute("font-emphasize", "accent");
                } else {
                    element.replaceAttribute("font-emphasize", "none");
                }
                
            }
            
            // fontWeight
            if (AttributeTextBuilder.containsAttrSafe(attrs, -306)) {
                // A weight key of the style's own wins. Without one, tag 87 (strong) falls back to
                // normal for a non-bold style.
                if (pageModel.isBold(attrSet)) {
                    element.replaceAttribute("font-weight", "bold");
                } else {
                    element.replaceAttribute("font-weight", "normal");
                }
            } else if (tagkey == 87) {
                if (!pageModel.isBold(attrSet)) {
                    element.replaceAttribute("font-weight", "normal");
                }
            }
            if (AttributeTextBuilder.containsAttrSafe(attrs, -284)) {
                if (pageModel.isBoldComplexText(attrSet)) {
                    element.replaceAttribute("mso-bidi-font-weight", "bold");
                } else {
                    element.replaceAttribute("mso-bidi-font-weight", "normal");
                }
            }
            if (AttributeTextBuilder.containsAttrSafe(attrs, -305)) {
                if (pageModel.isItalic(attrSet)) {
                    element.replaceAttribute("font-style", "italic");
                } else {
                    element.replaceAttribute("font-style", "normal");
                }
            } else if (tagkey == 88 
                    || tagkey == 97
                    || tagkey == 99
                    || tagkey == 104) {
                if (!pageModel.isItalic(attrSet)) {
                    element.replaceAttribute("font-style", "normal");
                }
            }
            if (AttributeTextBuilder.containsAttrSafe(attrs, -283)) {
                if (pageModel.isItalicComplexText(attrSet)) {
                    element.replaceAttribute("mso-bidi-font-style", "italic");
                } else {
                    element.replaceAttribute("mso-bidi-font-style", "normal");
                }
            }

            if (AttributeTextBuilder.containsAttrSafe(attrs, -299)) {
                g val = pageModel.getUnderlineColor(attrSet);
                element.replaceAttribute("text-underline", StyleParser.colorToString(val, "windowtext"));
            }
            if (AttributeTextBuilder.containsAttrSafe(attrs, -301)) {
                int val = pageModel.getUnderlineType(attrSet);
                if(val <= 0 || val  >= PresetTables.underlineStyles.length) {
                    element.replaceAttribute("text-decoration", "none");
                    element.replaceAttribute("text-underline", "none");
                }
                else {
                    element.replaceAttribute("text-decoration", "underline");
                    element.replaceAttribute("text-underline", PresetTables.underlineStyles[val]);
                }
                
            }
            // The strike block follows the underline block, so for a style carrying both keys the
            // strike value is the later text-decoration write.
            if (AttributeTextBuilder.containsAttrSafe(attrs, -298)) {
                int val = pageModel.getStrikeType(attrSet);
                if(val == 1) {
                    element.replaceAttribute("text-decoration", "line-through");
                }
                else if(val == 2) {
                    element.replaceAttribute("text-decoration", "line-through");
                    element.replaceAttribute("text-line-through", "double");
                }
                else {
                    element.replaceAttribute("text-decoration", "none");
                    element.replaceAttribute("text-line-through", "none");
                }
            }
            if (AttributeTextBuilder.containsAttrSafe(attrs, -297)) {
                int stype = pageModel.getScriptType(attrSet);
                element.replaceAttribute("vertical-align", stype ==  1 ? "super" : 
                    (stype == 2 ? "sub" : "baseline"));
            }
            
            // Shading and border are attempted whether or not the style sets them; a null shading
            // array writes nothing.
            addShadingAttrs(element, pageModel.getCharShading(attrSet));
            
            writeCharBorder(attrSet, element);
            
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
    }

	protected float defaultCharWidth;

	protected float defaultCharHeight;

	protected int nestingLevel;

	private WPDocument doc;
	
	/**
	 * Writes a paragraph's direct formatting, each property only when its key or mask bit is
	 * present, followed by list, tab, border, shading and frame output. writeListAttrs runs first,
	 * and its result, isInList, changes how indents are written. Several branches compare with
	 * charElement so that values differing from the base style are stated explicitly. An exception
	 * is logged and stops further output.
	 */
	protected void applyParaAttributes(AttributeSet2 element, DefaultIValue cssMap,
			Element parentElement, long listID, boolean hasIndexBreaker) {
		try {
			boolean isInList = writeListAttrs(element, cssMap,
					parentElement, listID);
			short[] attrs = element.getAttributes(document); // choice: piece 7's never-set doc is the constructor's document (piece 7 lists doc, pageModel, attrCache where the main piece lists document, pageModel, modelContext: same types, same order)
			float temp;
			// SpaceBefore
			if (AttributeTextBuilder.containsAttrSafe(attrs, -324)) {
				// Auto spacing needs both the spacing key and its auto key. Otherwise the value is
				// written, with a negative value as 0.
				if (AttributeTextBuilder.containsAttrSafe(attrs, -309)
						&& pageModel.getParaIsBeforeSpaceAuto(element)) {
					cssMap.addAttribute(
							"mso-margin-top-alt",
							"auto");
				} else {
					temp = pageModel
							.getParaBeforeSpace(element);
					if (temp < 0) {
						temp = 0;
					}
					String spaceBefore = Float
							.toString(temp);
					if (pageModel
							.isParaBeforeSpaceByChar(element)) {
						spaceBefore += "gd";
					} else {
						spaceBefore += "pt";
					}
					cssMap.addAttribute(
							"margin-top", spaceBefore);
				}
			}

			// paraRightIndent
			if (AttributeTextBuilder.containsAttrSafe(attrs, -326)) {
				// By-char right indents are written in points from getCharHeight, together with
				// the gd count.
				float rightIndent = pageModel
						.getParaRightIndent(element);
				String mStr, pStr;
				if (pageModel.isParaRightIndentByChar(element)) {
					mStr = Float.toString(rightIndent * getCharHeight())
							+ "pt";
					pStr = Float.toString(rightIndent) + "gd";
					cssMap.addAttribute(
							"margin-right", mStr);
					cssMap.addAttribute(
							"mso-para-margin-right", pStr);
				} else {
					mStr = Float.toString(rightIndent) + "pt";
					cssMap.addAttribute(
							"margin-right", mStr);
				}
			}

			// SpaceAfter
			if (AttributeTextBuilder.containsAttrSafe(attrs, -323)) {
				if (AttributeTextBuilder.containsAttrSafe(attrs, -308)
						&& pageModel.getParaIsAfterSpaceAuto(element)) {
					cssMap.addAttribute(
							"mso-margin-bottom-alt",
							"auto");
				} else {
					temp = pageModel.getParaAfterSpace(element);
					if (temp < 0) {
						temp = 0;
					}
					String spaceAfter = "";
					spaceAfter = Float.toString(temp);
					if (pageModel
							.isParaAfterSpaceByChar(element)) {
						spaceAfter += "gd";
					} else {
						spaceAfter += "pt";
					}

					cssMap.addAttribute(
							"margin-bottom", spaceAfter);
				}
			}

			float leftIndent = 0f;
			boolean leftIndentByChar = false;
			boolean hasLeftIndent = false;
			// left indent
			if (AttributeTextBuilder.containsAttrSafe(attrs, -327)) {
				hasLeftIndent = true;
				leftIndentByChar = pageModel
						.isParaLeftIndentByChar(element);
				leftIndent = pageModel.getParaLeftIndent(element);
			}

			// paraAlignment
			if (AttributeTextBuilder.containsAttrSafe(attrs, -329)) {
				int paraAlign = pageModel.getParaAlignType(element);
				if (paraAlign == 1) {
					cssMap
							.addAttribute("text-align",
									"center");
				} else if (paraAlign == 2) {
					cssMap
							.addAttribute("text-align",
									"right");
				} else if (paraAlign == 3) {
					cssMap
							.addAttribute("text-align",
									"justify");
					cssMap.addAttribute(
							"text-justify",
							"inter-ideograph");
				} else if (paraAlign == 4) {
					cssMap
							.addAttribute("text-align",
									"justify");
					cssMap.addAttribute(
							"text-justify",
							"distribute-all-lines");
				} else {
					cssMap.addAttribute(
							"text-align",
							"left");
				}

			}

			// special ident
			if (AttributeTextBuilder.containsAttrSafe(attrs, -325)) {
				boolean specialByChar = pageModel
						.isParaSpecialIndentByChar(element);
				int specialType = pageModel
						.getParaSpecialIndentType(element);
				float value = pageModel
						.getParaSpecialIndentValue(element);
				// A hanging indent is negated. By char, the count is multiplied by
				// getParagraphHeight: 2 characters at 10.5 give text-indent -21.0pt and, with no
				// left indent of its own, margin-left 21.0pt. The count -2.0 and charIndentSize
				// are written as well.
				if (specialType == 2) {
					value = -value;
					if (specialByChar) {
						float textIndent = getParagraphHeight() * value;
						float tempL;
						if (hasLeftIndent) {
							if (leftIndentByChar) {
								tempL = getCharHeight() * leftIndent - textIndent;
								cssMap
										.addAttribute(
												"margin-left",
												Float.toString(tempL) + "pt");
								cssMap.addAttribute(
										"mso-para-margin-left",
										Float.toString(leftIndent) + "gd");
							} else {
								tempL = leftIndent - textIndent;
								cssMap
										.addAttribute(
												"margin-left",
												Float.toString(tempL) + "pt");
							}
						} else {
							tempL = -textIndent;
							cssMap
							.addAttribute("margin-left",
									Float.toString(tempL) + "pt");
						}
						minIndent = Math.min(minIndent, tempL + textIndent);
						cssMap
								.addAttribute(
										"text-indent",
										Float.toString(textIndent)
												+ "pt");
						cssMap.addAttribute(
								"mso-char-indent-count", Float.toString(value));
						cssMap.addAttribute(
								"mso-char-indent-size", Float.toString(charIndentSize));
					} else {
						float tempL;
						if (hasLeftIndent) {
							if (leftIndentByChar) {
								cssMap.addAttribute(
										"margin-left", Float
												.toString(getCharHeight() * leftIndent - value)
												+ "pt");
								cssMap.addAttribute(
										"mso-para-margin-left", Float.toString(leftIndent)
												+ "gd");
								tempL = leftIndent * getCharHeight() - value;
							} else {
								tempL = leftIndent - value;
								cssMap.addAttribute(
										"margin-left", Float
												.toString(tempL)
												+ "pt");
							}
						} else {
							// without an own left indent, the style element's left indent is used
							float lIndent = pageModel.getParaLeftIndent(charElement);
							boolean lByChar = pageModel.isParaLeftIndentByChar(charElement);
							String ss = null;
							if (lByChar) {
								lIndent = lIndent * getCharHeight() - value;
								ss = Float.toString(lIndent) + "pt";
							} else {
								lIndent = lIndent - value;
								ss = Float.toString(lIndent) + "pt";
							}
							cssMap.addAttribute(
									"margin-left", ss);
							tempL = lIndent;
						}
						minIndent = Math.min(minIndent, tempL + value);
						cssMap
								.addAttribute(
										"text-indent",
										Float.toString(value) + "pt");
						
						if (pageModel.isParaSpecialIndentByChar(charElement)) {
							cssMap.addAttribute("mso-char-indent-count", "0");
							cssMap.addAttribute("mso-char-indent-size", "0" + "pt");
						}
					}
				} else {
					// Without its own left indent, a list paragraph writes its resolved left
					// indent. Another paragraph writes 0pt only when the base style has a hanging
					// indent with a zero left indent.
					if (hasLeftIndent) {
						if (leftIndentByChar) {
							cssMap.addAttribute(
									"margin-left", Float
											.toString(getCharHeight() * leftIndent)
											+ "pt");
							cssMap.addAttribute(
									"mso-para-margin-left", Float.toString(leftIndent)
											+ "gd");
							leftIndent = getCharHeight() * leftIndent;
						} else {
							cssMap.addAttribute(
									"margin-left", Float
											.toString(leftIndent)
											+ "pt");
						}
					} else {
						if (isInList) {
							cssMap.addAttribute(
									"margin-left", Float
											.toString(pageModel.getParaLeftIndent(element))
											+ "pt");
							leftIndent = pageModel.getParaLeftIndent(element);
						} else {
							if (pageModel.getParaSpecialIndentType(charElement) == 2
									&& pageModel.getParaLeftIndent(charElement) == 0.0f) {
								cssMap.addAttribute("margin-left", "0pt");
							}
							leftIndent = 0f;
						}
					}
					// specialByChar says whether value counts characters.
					if (specialByChar) {
						float tempTI = getParagraphHeight() * value;
						cssMap
								.addAttribute(
										"text-indent",
										Float.toString(tempTI) + "pt");
						cssMap.addAttribute(
								"mso-char-indent-count", Float.toString(value));
						cssMap.addAttribute(
								"mso-char-indent-size", Float.toString(charIndentSize));
						minIndent = Math.min(minIndent, leftIndent + tempTI);
					} else {
						minIndent = Math.min(minIndent, leftIndent + value);
						cssMap
								.addAttribute(
										"text-indent",
										Float.toString(value) + "pt");
						
						if (pageModel.isParaSpecialIndentByChar(charElement)) {
							cssMap.addAttribute("mso-char-indent-count", "0");
							cssMap.addAttribute("mso-char-indent-size", "0" + "pt");
						}
					}
				}
			} else {
				// With no special-indent key, a by-char left indent writes both pt and gd. A point
				// indent over a base that indents by char writes just the margin. Otherwise the
				// resolved special indent is folded in: with left 36 and hanging 18, margin-left
				// is 54.0pt, and in a list text-indent -18.0pt brings minIndent to 36.
				if (hasLeftIndent) {
					if (leftIndentByChar) {
						cssMap.addAttribute(
								"margin-left", Float
										.toString(getCharHeight() * leftIndent)
										+ "pt");
						cssMap.addAttribute(
								"mso-para-margin-left", Float.toString(leftIndent)
										+ "gd");
						minIndent = Math.min(minIndent, leftIndent * getCharHeight());
					} else if (!isInList
							&& pageModel.isParaSpecialIndentByChar(charElement)) {
						cssMap.addAttribute(
								"margin-left", Float
										.toString(leftIndent)
										+ "pt");
						minIndent = Math.min(minIndent, leftIndent);
					} else {
						int spInt = (int) pageModel
								.getParaSpecialIndentType(element);
						float v = pageModel.getParaSpecialIndentValue(element);
						if (spInt == 2) {
							leftIndent = leftIndent + v;
							v = -v;
						}
						cssMap.addAttribute(
								"margin-left", Float
										.toString(leftIndent)
										+ "pt");
						if (isInList) {
							cssMap.addAttribute(
									"text-indent",
									Float.toString(v) + "pt");
							
							if (pageModel.isParaSpecialIndentByChar(charElement)) {
								cssMap.addAttribute("mso-char-indent-count", "0");
								cssMap.addAttribute("mso-char-indent-size", "0" + "pt");
							}
							
							leftIndent = leftIndent + v;
						}
						minIndent = Math.min(minIndent, leftIndent);
					}
				} else {
					// A list paragraph with neither key still writes its resolved left and
					// first-line indents, taken from its list-level formatting.
					if (isInList) {
						leftIndent = pageModel.getParaLeftIndent(element);
						int spInt = (int) pageModel
								.getParaSpecialIndentType(element);
						float v = pageModel.getParaSpecialIndentValue(element);
						if (spInt == 2) {
							leftIndent = leftIndent + v;
							v = -v;
						}
						cssMap.addAttribute(
								"margin-left", Float
										.toString(leftIndent)
										+ "pt");
						cssMap
								.addAttribute("text-indent",
										Float.toString(v) + "pt");
						minIndent = Math.min(minIndent, leftIndent + v);
						
						if (pageModel.isParaSpecialIndentByChar(charElement)) {
							cssMap.addAttribute("mso-char-indent-count", "0");
							cssMap.addAttribute("mso-char-indent-size", "0" + "pt");
						}
					}
				}
			}
			// lineSpace
			if (AttributeTextBuilder.containsAttrSafe(attrs, -322)
					|| AttributeTextBuilder.containsAttrSafe(attrs, -321)) {
				// Line spacing is written when either of its two keys is present. At-least values
				// (type 3) below charIndentSize go to mso-line-height-alt.
				int lineSpaceMode = pageModel.getParaLineSpaceType(element);
				if (lineSpaceMode == 0) {
					cssMap.addAttribute("line-height",
							"normal");
				} else if (lineSpaceMode == 1) {
					cssMap.addAttribute("line-height",
							"150%");
				} else if (lineSpaceMode == 2) {
					cssMap.addAttribute("line-height",
							"200%");
				} else if (lineSpaceMode == 5) {
					float multl = pageModel.getParaLineSpaceValue(element);
					int weizhi = (int) (multl * 100);
					cssMap.addAttribute("line-height",
							weizhi + "%");
				} else if (lineSpaceMode == 4) {
					cssMap.addAttribute("line-height",
							pageModel
									.getParaLineSpaceValue(element)
									+ "pt");
					cssMap
							.addAttribute(
									"mso-line-height-rule",
									"exactly");
				} else if (lineSpaceMode == 3) {
					float spaceHigh = pageModel.getParaLineSpaceValue(element);
					if (spaceHigh < charIndentSize) {
						cssMap
								.addAttribute(
										"mso-line-height-alt",
										spaceHigh + "pt");
					} else {
						cssMap.addAttribute("line-height",
								spaceHigh + "pt");
					}
				}
			}

			// Bits of the -319 mask gate single flags: 512 page-break-before, 256 page-break-after
			// and 2048 mso-hyphenate. Bits 64, 128 and 1024 feed mso-pagination.
			if (AttributeTextBuilder.hasAttrMask(attrs, -319, 512)) {
				if (pageModel.isNewPageBeforePara(element)) {
					cssMap.addAttribute("page-break-before", "always");
				} else {
					cssMap.addAttribute("page-break-before", "auto");
				}
			}
			// pagination options are combined into one mso-pagination value
			boolean hasFlowOption = false;
			boolean isolated = false;
			if (AttributeTextBuilder.hasAttrMask(attrs, -319, 64)) {
				isolated = pageModel.isIsolatedParaControl(element);
				hasFlowOption = true;
			}
			boolean noNewPage = false;
			if (AttributeTextBuilder.hasAttrMask(attrs, -319, 128)) {
				noNewPage = pageModel.isNoNewPageInPara(element);
				hasFlowOption = true;
			}
			boolean noLineNumber = false;
			if (AttributeTextBuilder.hasAttrMask(attrs, -319, 1024)) {
				noLineNumber = pageModel.isNoLinenumber(element);
				hasFlowOption = true;
			}
			if (hasFlowOption) {
				String strFlow;
				if (isolated && noNewPage && noLineNumber) {
					strFlow = "widow-orphan lines-together no-line-numbers";
				} else if (isolated && noNewPage) {
					strFlow = "widow-orphan lines-together";
				} else if (isolated && noLineNumber) {
					strFlow = "widow-orphan no-line-numbers";
				} else if (noNewPage && noLineNumber) {
					strFlow = "lines-together no-line-numbers";
				} else if (isolated) {
					strFlow = "widow-orphan";
				} else if (noNewPage) {
					strFlow = "lines-together";
				} else if (noLineNumber) {
					strFlow = "no-line-numbers";
				} else {
					strFlow = "none";
				}
				cssMap.addAttribute("mso-pagination", strFlow);
			}
			
			if (AttributeTextBuilder.hasAttrMask(attrs, -319, 256)) {
				if (pageModel.isInSamePageWithNextPara(element)) {
					cssMap.addAttribute("page-break-after", "avoid");
				} else {
					cssMap.addAttribute("page-break-after", "auto");
				}
			}
			if (AttributeTextBuilder.containsAttrSafe(attrs, -328)) {
				int level = pageModel.getParaLevel(element);
				// Level 0 is written as body-text, and other levels as numbers.
				if (level == 0) {
					cssMap.addAttribute("mso-outline-level", "body-text");
				} else {
					cssMap.addAttribute("mso-outline-level", Integer.toString(level));
				}
			}
			if (AttributeTextBuilder.hasAttrMask(attrs, -319, 2048)) {
				if (pageModel.isNoDispartWord(element)) {
					cssMap.addAttribute("mso-hyphenate", "none");
				} else {
					cssMap.addAttribute("mso-hyphenate", "auto");
				}
			}
	
			// Bits 32 and 16 of the -320 mask gate layout-grid-mode and mso-layout-grid-align.
			if (AttributeTextBuilder.hasAttrMask(attrs, -320, 32)) {
				if (pageModel.isParaSnapToGrid(element)) {
					cssMap.addAttribute("layout-grid-mode", "both");
				} else {
					cssMap.addAttribute("layout-grid-mode", "char");
				}
			}
			if (AttributeTextBuilder.hasAttrMask(attrs, -320, 16)) {
				if (pageModel.isAutoFitRightIndentToGrid(element)) {
					cssMap.addAttribute("mso-layout-grid-align", "auto");
				} else {
					cssMap.addAttribute("mso-layout-grid-align", "none");
				}
			}
			// Bit 512 of the -318 mask gates the punctuation-trim write and the punctuation-wrap
			// write after it.
			if (AttributeTextBuilder.hasAttrMask(attrs, -318, 512)) {
				if (pageModel.isAllowLineStartPuncuationCompress(element)) {
					cssMap.addAttribute("punctuation-trim", "leading");
				} else {
					cssMap.addAttribute("punctuation-trim", "none");
				}
			}
			if (AttributeTextBuilder.hasAttrMask(attrs, -318, 512)) {
				boolean isP = pageModel.isAllowPunctuationOverflow(element);
				String ss = null;
				if (isP) {
					ss = "hanging";
				} else {
					ss = "simple";
				}
				cssMap.addAttribute("punctuation-wrap", ss);
			}
			boolean hasAutoSpace = false;
			boolean autoFitNumberChinese = false;
			// Bits 2048 and 1024 gate the two auto-space flags; both on gives ideograph-numeric
			// ideograph-other.
			if (AttributeTextBuilder.hasAttrMask(attrs, -318, 2048)) {
				autoFitNumberChinese = pageModel.isAutoFitChineseNumberSpace(element);
				hasAutoSpace = true;
			}
			boolean autoFitChineseEnglish = false;
			if (AttributeTextBuilder.hasAttrMask(attrs, -318, 1024)) {
				autoFitChineseEnglish = pageModel.isAutoFitChineseEnglishSpace(element);
				hasAutoSpace = true;
			}
			if (hasAutoSpace) {
				if (autoFitNumberChinese && autoFitChineseEnglish) {
					cssMap.addAttribute("text-autospace", "ideograph-numeric ideograph-other");
				} else {
					if (autoFitNumberChinese) {
						cssMap.addAttribute("text-autospace", "ideograph-numeric");
					} else {
						if (!autoFitChineseEnglish) {
							cssMap.addAttribute("text-autospace", "none");
						} else {
							cssMap.addAttribute("text-autospace", "ideograph-other");
						}
					}
				}
			}
			// Bit 64 gates the line-break override: a set control writes none, an unset one
			// restrictions.
			if (AttributeTextBuilder.hasAttrMask(attrs, -318, 64)) {
				if (pageModel.isControlStartEndChar(element)) {
					cssMap.addAttribute("mso-line-break-override", "none");
				} else {
					cssMap.addAttribute("mso-line-break-override", "restrictions");
				}
			}
			
			// baselineAlign overrides the paragraph's own setting. Alignment values beyond 3
			// become mso-vertical-align-alt auto.
			if (baselineAlign) {
				cssMap.addAttribute("vertical-align", "baseline");
			} else {
				if (AttributeTextBuilder.containsAttrSafe(attrs, -317)) {
					int verticalAlign = pageModel.getChineseAlignType(element);
					if (verticalAlign == 0) {
						cssMap.addAttribute("vertical-align", "top");
					} else if (verticalAlign == 1) {
						cssMap.addAttribute("vertical-align", "middle");
					} else if (verticalAlign == 2) {
						cssMap.addAttribute("vertical-align", "baseline");
					} else if (verticalAlign == 3) {
						cssMap.addAttribute("vertical-align", "bottom");
					} else {
						cssMap.addAttribute("mso-vertical-align-alt", "auto");
					}
				}
			}
			// Bit 128 of the -318 mask gates word-break.
			if (AttributeTextBuilder.hasAttrMask(attrs, -318, 128)) {
				if (pageModel.isAllowEnglishNewLineInWord(element)) {
					cssMap.addAttribute("word-break", "break-all");
				} else {
					cssMap.addAttribute("word-break", "normal");
				}
			}
			// Key -8 gates direction: 1 gives rtl, anything else ltr.
			if (AttributeTextBuilder.containsAttrSafe(attrs, -8)) {
				int value = pageModel.getDirection(element);
				cssMap.addAttribute("direction", (value == 1) ? "rtl" : "ltr");
			}
			writeTabStops(element, cssMap);
			writeParaBorder(element, cssMap);
			short[] shading = pageModel.getParaShading(element);
			addShadingAttrs(cssMap, shading);
			// hasIndexBreaker switches addFrameAttrs into its frameInfo mode.
			addFrameAttrs(element, cssMap, false, hasIndexBreaker);
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}


	/**
	 * Writes the section's page-border and layout flags, taken from the whole document, and then
	 * the note attributes. The cast requires this object to be an HtmlStyleExporter; any other
	 * subclass throws ClassCastException here.
	 */
	protected void applySectionAttributes(Paragraph para,
			DefaultIValue cssMap) {
		if (pageModel.getBorderIsSurroundHeader(document)) {
			cssMap.addAttribute(
					"mso-page-border-surround-header", "yes");
		} else {
			cssMap.addAttribute(
					"mso-page-border-surround-header", "no");
		}
		
		if (pageModel.getBorderIsSurroundFooter(document)) {
			cssMap.addAttribute(
					"mso-page-border-surround-footer", "yes");
		} else {
			cssMap.addAttribute(
					"mso-page-border-surround-footer", "no");
		}

		if (pageModel.getBorderAlignWithTableSection(document)) {
			cssMap.addAttribute(
					"mso-page-border-aligned", "yes");
		}
		
		// Binding line position 1 is written as a top gutter; every other position writes nothing.
		if (pageModel.getBindingLinePosition(document) == 1) {
			cssMap.addAttribute("mso-gutter-position", "top");
		}
		
		if (pageModel.getSectionOddEvenPage(document)) {
			cssMap.addAttribute("mso-facing-pages", "yes");
		}
		if (pageModel.getMultiPageType(document) == 1) {
			cssMap.addAttribute(
					"mso-mirror-margins", "yes");
		}
		int flags = CellUtil.getRangeFlags(para, document); // choice: the section's note bits, as HtmlExporter passes them to addNoteAttributes (getRangeFlags, see DocumentXmlWriter:965)
		((HtmlStyleExporter) this).addNoteAttributes(para.getAttributes(), cssMap, flags, true); // choice: the note writer (same AttributeSet2, DefaultIValue, note bits, section-end slots; HtmlExporter:1576 calls it for a section's div); HtmlStyleExporter is the converter's only made class
	}

	/**
	 * Looks up a font's descriptor once per name and keeps it in fontCache; later calls with the
	 * same name do nothing. A null name throws from Hashtable, and any call after release fails
	 * because fontCache is null.
	 */
	protected void cacheFont(String name) {
		if (!fontCache.containsKey(name)) {
			FontDescriptor fd = CellUtil.getFontOrDefault(modelContext, name); // choice: the font table twins (RtfWriter.fontIndex, CharFormatEncoder) take each new name's descriptor from getFontOrDefault
			fontCache.put(name, fd);
		}
	}

	/**
	 * Convenience form that always writes a background, never the mso-shading-only variant.
	 */
	protected void addShading(DefaultIValue cssMap, com.android.a.a.g backColor,
			com.android.a.a.g color, int pattern) {
		addShadingAttributes(cssMap, backColor, color, pattern, false);
	}

	protected void addShadingAttributes(DefaultIValue cssMap,
			com.android.a.a.g backColor, com.android.a.a.g color, int pattern,
			boolean useMSOShading) {
		// A pattern of zero or less means a solid fill; the foreground color is used, with
		// "transparent" when it is absent.
		// choice: the colour-with-fallback text below is StyleParser.colorToString, as elsewhere in this class
		if (pattern <= 0) {

			cssMap
					.addAttribute(
							useMSOShading ? "mso-shading"
									: "background", StyleParser.colorToString(color,
											"transparent"));

		} else {
			// With useMSOShading, the background is left untouched, since it already holds a
			// highlight, and only mso-shading and mso-pattern are written.
			if (!useMSOShading) {
				// toShadingPercent returns tenths of a percent, so dividing by 1000 gives a 0 to 1
				// weight. Example: 250 gives 0.25, blending 25% back color with 75% color.
				float zoom = toShadingPercent(pattern) / 1000.0f;

				cssMap.addAttribute("background", StyleParser.colorToString(
						blendColor(zoom, backColor, 1.0f - zoom, color),
						"auto"));
			}
			// mso-pattern pairs the pattern name with the backColor text, for example gray-25
			// followed by that colour.
			cssMap.addAttribute("mso-shading",
					StyleParser.colorToString(color, "windowtext"));
			cssMap.addAttribute("mso-pattern",
					getPatternName(pattern) + " "
							+ StyleParser.colorToString(backColor, "auto"));
		}
	}

	/**
	 * Writes the four sides of a border TextStyle: flag one is top, two left, four bottom and
	 * three right. With changeWidth, each side goes to the plain border-* property, and
	 * addBorderLineWithCss adds the alt value when needed; otherwise it goes to the alt property
	 * only. A missing side, or index -2, writes alt none; a null style writes nothing.
	 */
	protected void addParagraphBorders(DefaultIValue style,
			emo.style.TextStyle border, boolean changeWidth) {
		if (border != null) {
			float width;
			if (border.hasFlagOne && (border.flagOneIndex != -2)) {

				width = border.flagOneRatio;
				addBorderLineWithCss(border.flagOneColor,
						border.flagOneIndex, width, style, 
						changeWidth ? "border-top" : "mso-border-top-alt",
						"mso-border-top-alt");
				
			} else {
				style.addAttribute("mso-border-top-alt", "none");
			}
			if (border.hasFlagTwo && (border.flagTwoIndex != -2)) {
			
				width = border.flagTwoRatio;
				addBorderLineWithCss(border.flagTwoColor,
						border.flagTwoIndex, width, style,
						changeWidth ? "border-left" : "mso-border-left-alt",
						"mso-border-left-alt");
			} else {
				style.addAttribute("mso-border-left-alt", "none");
			}
			if (border.hasFlagFour && (border.flagFourIndex != -2)) {
				
				width = border.flagFourRatio;
				addBorderLineWithCss(border.flagFourColor,
						border.flagFourIndex, width, style,
						changeWidth ? "border-bottom" : "mso-border-bottom-alt",
						"mso-border-bottom-alt");
			} else {
				style.addAttribute("mso-border-bottom-alt", "none");
			}
			if (border.hasFlagThree && (border.flagThreeIndex != -2)) {

				width = border.flagThreeRatio;
				addBorderLineWithCss(border.flagThreeColor,
						border.flagThreeIndex, width, style,
						changeWidth ? "border-right" : "mso-border-right-alt",
						"mso-border-right-alt");
			} else {
				style.addAttribute("mso-border-right-alt", "none");
			}
		}
	}
	
	/**
	 * Writes one border line from its attribute array. sel tells the caller kind as the callers
	 * pass it: 0 character, 1 paragraph, 2 page. type is the side or variant: 0 to 4 the single
	 * sides and the between border, 5 a second line, 6 shadow, 7 plain. originCss gets the plain
	 * value, newCss the detailed alt value and altCss the art name.
	 */
	protected void addBorderLine(short[] line, DefaultIValue style, int type,
			int sel, String originCss, String newCss, String altCss) {
		float width = pageModel.getBorderWidth(line);
		int num = pageModel.getBorderLineType(line);
		if ((width <= 0.0f) || (num == -2)) {
			style.addAttribute(originCss, "none");
			return;
		}
		// Page borders of types 64 to 227 are art borders. Their width is not adjusted, and the
		// art name is clipartNames[type - 64]; for example, type 70 uses entry 6.
		boolean clipart = (sel == 2) && (num >= 64) && (num <= 227);
		if (!clipart) {
			width = getBorderWidth(width, type == 6, num);
		}
		String color = StyleParser
				.colorToString(pageModel.getBorderColor(line), "windowtext");
		String s = Float.toString(width) + "pt";
		String value = color + " " + s;
		if (clipart) {
			style.addAttribute(originCss, value);
			style.addAttribute(altCss, PresetTables.clipartNames[num - 64]);
		} else {
			value = " " + value;
			// Types 2 and 4 to 21, and any line under 1pt, get the plain CSS style in originCss,
			// floored to 1pt, plus a detailed alt value. Example: type 0 at 0.5pt writes solid,
			// the colour and 1.0pt to originCss, and solid, the colour and 0.5pt to newCss.
			if ((num == 2) || ((num > 3) && (num < 22)) || (width < 1.0f)) {
				String thin;
				if (width >= 1.0f) {
					thin = value;
				} else {
					thin = " " + color + " " + Float.toString(1.0f) + "pt";
				}
				String border = toBorderStyle(num);
				style.addAttribute(originCss, border.concat(thin));
				// some styles are written as two halves with different alternate styles
				boolean split = false;
				border = null;
				// Dash and thin-thick types are split when the variant matches. Top and left get
				// the type's own name, and bottom and right get its partner (4 with 5, 8 with 9,
				// 11 with 12). For sel 0, the shadow and plain variants split; for other sels, the
				// second-line variant does.
				if ((num == 8) || (num == 9) || (num == 11) || (num == 12) || (num == 4) || (num == 5)) {
					if (sel == 0 ? (type == 6) || (type == 7) : type == 5) {
						border = toExtendedBorderStyle(num);

						style.addAttribute("mso-border-top-alt", border);
						style.addAttribute("mso-border-left-alt", border);
						num = num + (((num == 4) || (num == 8) || (num == 11)) ? 1
								: -1);
						border = toExtendedBorderStyle(num);
						split = true;
					}
				} else if (((num == 20) || (num == 21))
						&& (sel == 0 ? type == 7 : (type == 5) || (type == 6))) {
					border = toExtendedBorderStyle(num);

					style.addAttribute("mso-border-top-alt", border);
					style.addAttribute("mso-border-left-alt", border);
					border = toExtendedBorderStyle(41 - num);
					split = true;
				}
				// A split writes the colour and width once for all four alt sides, instead of a
				// single newCss value.
				if (split) {
					style.addAttribute("mso-border-bottom-alt", border);
					style.addAttribute("mso-border-right-alt", border);
					style.addAttribute("mso-border-color-alt", color);
					style.addAttribute("mso-border-width-alt", s);
				} else {
					style.addAttribute(newCss, toExtendedBorderStyle(num).concat(value));
				}
			}
			else
				if (((num == 22) || (num == 23))
						&& (sel == 0 ? (type == 6) || (type == 7) : type == 5)) {
					String border = toExtendedBorderStyle(num);

					style.addAttribute("border-top", border);
					style.addAttribute("border-left", border);
					border = toExtendedBorderStyle(45 - num);
					style.addAttribute("border-bottom", border);
					style.addAttribute("border-right", border);

					style.addAttribute("border-color", color);
					style.addAttribute("border-width", s);
				} else {
					String border = toExtendedBorderStyle(num);
					style.addAttribute(originCss, border.concat(value));
				}
		}

		// The shadow variant adds mso-border-shadow yes after every non-empty line, art borders
		// included.
		if (type == 6) {
			style.addAttribute("mso-border-shadow", "yes");
		}
	}

	/**
	 * Writes only the detailed alt form of a border: either to css, or split across the four
	 * mso-border-*-alt sides. A missing line writes nothing. writeMsoFontStyle passes the border
	 * remembered by isSameCharBorder, with change true, so the shadow and plain variants split.
	 */
	protected void addBorderLineAlt(short[] line, DefaultIValue style,
			int type, boolean change, String css) {
		float width = pageModel.getBorderWidth(line);
		int num = pageModel.getBorderLineType(line);
		if ((width <= 0.0f) || (num == -2)) {
			return;
		}
		width = getBorderWidth(width, type == 6, num);
		String color = StyleParser.colorToString(pageModel.getBorderColor(line),
				"windowtext");
		String s = Float.toString(width);
		s = s.concat("pt");
		String value = " " + color + " " + s;

		// some styles are written as two halves with different alternate styles
		boolean split = false;
		String border = null;
		if ((num == 8) || (num == 9) || (num == 11) || (num == 12) || (num == 4)
				|| (num == 5) || (num == 22) || (num == 23)) {
			if (change ? (type == 6) || (type == 7) : type == 5) {
				border = toExtendedBorderStyle(num);

				style.addAttribute("mso-border-top-alt", border);
				style.addAttribute("mso-border-left-alt", border);
				num = num + (((num == 4) || (num == 8) || (num == 11)) ? 1
						: -1);
				border = toExtendedBorderStyle(num);
				split = true;
			}
		} else if (((num == 20) || (num == 21))
				&& (change ? type == 7 : (type == 5) || (type == 6))) {
			border = toExtendedBorderStyle(num);

			style.addAttribute("mso-border-top-alt", border);
			style.addAttribute("mso-border-left-alt", border);
			border = toExtendedBorderStyle(41 - num);
			split = true;
		}

		if (split) {
			style.addAttribute("mso-border-bottom-alt", border);
			style.addAttribute("mso-border-right-alt", border);
			style.addAttribute("mso-border-color-alt", color);
			style.addAttribute("mso-border-width-alt", s);
		} else {
			value = toExtendedBorderStyle(num).concat(value);
			style.addAttribute(css, value);
		}

		if (type == 6) {
			style.addAttribute("mso-border-shadow", "yes");
		}
	}

	/**
	 * Tells whether attr's character border matches the one remembered from the previous call. A
	 * match needs the same kind (6 shadow, 5 with a second line, 7 plain), the same width, and
	 * colours that are equal or both null. On a mismatch, or when attr has no border, the new
	 * border and kind are remembered and false is returned; a match leaves the state as it is.
	 */
	protected boolean isSameCharBorder(AttributeSet2 attr) {
		short[] cb = pageModel.getCharBorder(attr);
		int type;
		if (cb != null && cb.length > 0) {
			short[] cb2 = pageModel.getCharBorderTwo(attr);
			if (pageModel.getBorderHasShadow(pageModel
					.getBorderSetting(attr))) {
				type = 6;
			} else {
				type = (cb2 != null && cb2.length > 0) ? 5 : 7;
			}
			// 如果上一线样式与当前线样式一致
			if (type == alignment) {
				if (borderAttributes != null && borderAttributes.length > 0) {
					// 线宽
					if (pageModel.getBorderWidth(borderAttributes) == pageModel
							.getBorderWidth(cb)
							&& pageModel.getBorderWidth(borderAttributes) == pageModel
									.getBorderWidth(cb)) {
						com.android.a.a.g color = pageModel
								.getBorderColor(borderAttributes);
						com.android.a.a.g col = pageModel.getBorderColor(cb);
						if ((color != null && color.equals(col))
								|| (color == null && col == null)) {
							return true;
						}
					}
				}
			}
		} else {
			// Having no border stores -1, so the next bordered run never counts as a match.
			type = -1;
		}
		borderAttributes = cb;
		alignment = (byte) type;
		return false;
	}

	/**
	 * Maps a tab leader code to the name used in tab-stops: 0 Blank, 1 dotted, 2 dashed, 3 lined,
	 * 4 middot, and an empty string for unknown codes.
	 */
	protected String getBorderDashName(int type) {
		String dash;
		switch (type) {
		case 4:
			dash = "middot";
			break;
		case 3:
			dash = "lined";
			break;
		case 2:
			dash = "dashed";
			break;
		case 1:
			dash = "dotted";
			break;
		case 0:
			dash = "Blank";
			break;
		default:
			dash = "";
		}
		return dash;
	}

	/**
	 * Writes a section's page properties: size, orientation, margins, page numbering, header,
	 * footer and gutter margins, paper trays, vertical alignment, page border, columns, line
	 * numbers, layout grid and text direction. It also sets spaceAfter to the text width. The grid
	 * needs charAttrs for its font size, and every grid value is also copied to gridAttributes.
	 */
	protected void addPageSetup(AttributeSet2 attrs, DefaultIValue style) {
		String s;
		short[] margin = pageModel.getSectionMargin(attrs);
		short[] paper = pageModel.getSectionPaper(attrs);
		float width = pageModel.getPaperWidth(paper);

		int type = pageModel.getMultiPageType(document);
		// Multi-page types 3 and 4 halve the paper width before size is written; for example,
		// 595.0pt becomes 297.5pt. Type 2 halves the width or height only afterwards, so it
		// changes the grid and spaceAfter but not size.
		if ((type == 4) || (type == 3)) {
			width /= 2;
		}
		float height = pageModel.getPaperHeight(paper);
		style.addAttribute("size", Float.toString(width) + "pt " + Float.toString(height) + "pt");
		int direction = pageModel.getMarginDirection(margin);
		if (type == 2) {
			if (direction == 1) {
				height /= 2;
			} else {
				width /= 2;
			}
		}
		style.addAttribute("mso-page-orientation", direction == 0 ? "landscape" : "luprightness");
		float topMargin = pageModel.getAboveMargin(margin);
		float rightMargin = pageModel.getRightMargin(margin);
		float bottomMargin = pageModel.getBelowMargin(margin);
		float leftMargin = pageModel.getLeftMargin(margin);
		style.addAttribute("margin", topMargin + "pt " + rightMargin + "pt "
				+ bottomMargin + "pt " + leftMargin + "pt");

	
		// Page numbering is written when attribute 144 is 0 or more and a format exists. The
		// position of the format string in fieldSwitches picks the style name, with -1 (arabic)
		// when it is absent. A non-continuous format appends its start number, for example
		// roman-upper 5.
		int value = pageModel.getAttribute(attrs, 144);
		if (value >= 0) {
			CharFormat format = pageModel.getPageNumberFormat(attrs);
			if (format != null) {
				int num = format.getStartNumber();
				String name = format.getFormat().trim();
				int len = DocFormatConstants.fieldSwitches.length;
				int i;
				for (i = 0; i < len
						&& !DocFormatConstants.fieldSwitches[i].equals(name); i++)
					;
				if (i >= len) {
					i = -1;
				}
				s = !format.isContinuous() ? toNumberingFormat(i) + " " + num
						: toNumberingFormat(i);
				style.addAttribute("mso-page-numbers", s);
				// Chapter numbering writes header- followed by the style plus 1, so style 0 gives
				// header-1. Separators 2, 3 and 4 are colon, em-dash and en-dash, and any other
				// positive value gives period.
				if (format.isIncludeChapter()) {
					style.addAttribute("mso-page-numbers-chapter-style", "header-"
							+ (format.getChapterStyle() + 1));
					value = format.getSeparator();
					if (value > 0) {
						s = value == 2 ? "colon"
								: value == 3 ? "em-dash" : value == 4 ? "en-dash"
										: "period";
						style.addAttribute("mso-page-numbers-chapter-separator", s);
					}
				}

			}
		}

		boolean flag = pageModel.getSectionFirstPage(attrs);
		if (flag) {
			style.addAttribute("mso-title-page", "yes");
		}
		float spaceTop = pageModel.getHeaderSpace(margin);
		style.addAttribute("mso-header-margin", Float.toString(spaceTop) + "pt");
		float spaceBottom = pageModel.getFooterSpace(margin);
		style.addAttribute("mso-footer-margin", Float.toString(spaceBottom) + "pt");
		float space = pageModel.getBindingLine(margin);
		style.addAttribute("mso-gutter-margin", Float.toString(space) + "pt");
		int pos = pageModel.getBindingLinePosition(attrs);

		// mso-paper-source 0 is written first, and the section's tray numbers may follow below.
		style.addAttribute("mso-paper-source", "0");
		value = pageModel.getSectionAlignType(attrs);
		if (value == 1) {
			s = "middle";
			style.addAttribute("mso-vertical-page-align", s);
		} else if (value == 2) { // -333 holds 1 centre, 2 bottom, 3 justified (MsoStyleImporter reads these names back)
			s = "bottom";
			style.addAttribute("mso-vertical-page-align", s);
		}
		else if (value == 3) {
			s = "justified";
			style.addAttribute("mso-vertical-page-align", s);
		}

		writePageBorder(attrs, style);

		writeColumns(attrs, style);

		int dir = pageModel.getTextDirection(attrs);

		// An unprotected section writes mso-forms-protection no; a protected one writes nothing.
		if (!pageModel.isSectionProtected(attrs)) {
			style.addAttribute("mso-forms-protection", "no");
		}

		if (pageModel.hasLineNumber(attrs)) {
			int num = pageModel.getStartLineNumber(attrs);
			// Line numbering writes start values only from 2 to 32767 and distances only up to
			// 1584pt. A count-by value outside 1 to 100 becomes 1.
			if (num > 1 && num <= 32767) {
				style.addAttribute("mso-line-numbers-start", Integer.toString(num));
			}
			float dis = pageModel.getLineNumberBetweenText(attrs);
			if (dis > 0 && dis <= 1584) {
				style.addAttribute("mso-line-numbers-distance", Float.toString(dis)
						.concat("pt"));
			}
			num = pageModel.getLineNumberSpace(attrs);
			style.addAttribute("mso-line-numbers-count-by", (num < 1 || num > 100 ? "1"
					: Integer.toString(num)));
			num = pageModel.getLineNumberType(attrs);
			if (num == 1) {
				style.addAttribute("mso-line-numbers-restart", "new-section");
			} else if (num == 2) {
				style.addAttribute("mso-line-numbers-restart", "continuous");
			}
		}

		int pos1 = pageModel.getSectionPaperFirst(attrs);
		int pos2 = pageModel.getSectionPaperOther(attrs);
		// Equal first and other trays give one number. Otherwise both are written, with 0 standing
		// in for a missing one; for example, a first tray of 2 alone gives 2 0.
		if (pos1 > 0 && pos2 > 0) {
			s = pos1 == pos2 ? Integer.toString(pos1) : pos1 + " " + pos2;
			style.addAttribute("mso-paper-source", s);
		} else if (pos1 > 0) {
			s = pos1 + " 0";
			style.addAttribute("mso-paper-source", s);
		} else if (pos2 > 0) {
			s = "0 " + pos2;
			style.addAttribute("mso-paper-source", s);
		}

		int draftType = pageModel.getDraftType(attrs);
		short[] grids = pageModel.getSectionGrid(attrs);
		if (grids == null) {
			grids = DefaultAttrs.EMPTY; // choice: STAttrStyleManager.getSectionGrid gives an empty array for a section without a grid, and the grid getters read their defaults from it
		}
		int typeS = pageModel.getGridType(grids);
		final float fontSize = pageModel.getFontSize(charAttrs);
		float xlineSpace, linePitch, charSpace, charPitch;
		float pweight;
		float pheight;

		int draftWhitespace;
		String s2;
		// Draft type 1 sets a strict line and character grid, from the text area split into 20
		// parts. Example: width 600, side margins of 90, height 840, top and bottom margins of 72,
		// no gutter and spacing type 0 give a charPitch of 21 and a linePitch of 696 / 20 × 2 =
		// 69.6. With a 10.5pt font, that writes strict 69.6pt 21.0pt, and (int)(21 - 10.5) × 4096
		// = 40960 as mso-layout-grid-char-alt.
		if (draftType == 1) {
			draftWhitespace = pageModel.getDraftRowColumnType(attrs);
			// Horizontal text (direction 0 or 4) measures lines along the height; other directions
			// swap the two. The gutter is taken from the side that the binding position names.
			if ((dir == 0) || (dir == 4)) {
				pheight = height - topMargin - bottomMargin;
				pweight = width - leftMargin - rightMargin;
				if (pos == 1) {
					linePitch = (pheight - space) / 20.0f;
					charPitch = pweight / 20.0f;
				} else {
					linePitch = pheight / 20.0f;
					charPitch = (pweight - space) / 20.0f;
				}
			} else {
				pheight = width - leftMargin - rightMargin;
				pweight = height - topMargin - bottomMargin;
				if (pos == 1) {
					charPitch = (pweight - space) / 20.0f;
					linePitch = pheight / 20.0f;
				} else {
					charPitch = pweight / 20.0f;
					linePitch = (pheight - space) / 20.0f;
				}
			}
			if (draftWhitespace == 0) {
				linePitch *= 2.0f;
			} else if (draftWhitespace == 1) {
				linePitch /= 0.75f;
			} else if (draftWhitespace == 3) {
				charPitch /= 1.25f;
			}
			// Pitches are clamped to at most 1584pt, and to at least 1.36 times the font size for
			// lines or 0.9 times for characters.
			if (linePitch > 1584) {
				linePitch = 1584;
			} else if (linePitch < fontSize * 1.36f) {
				linePitch = fontSize * 1.36f;
			}
			if (charPitch > 1584) {
				charPitch = 1584;
			} else if (charPitch < fontSize * 0.9f) {
				charPitch = fontSize * 0.9f;
			}
			s = "strict " + Float.toString(linePitch) + "pt "
					+ Float.toString(charPitch) + "pt";
			s2 = Integer.toString((int) (charPitch - fontSize) * 4096);
			style.addAttribute("layout-grid", s);
			style.addAttribute("mso-layout-grid-char-alt", s2);
			gridAttributes.addAttribute("layout-grid", s);
			gridAttributes.addAttribute("mso-layout-grid-char-alt", s2);
		} else if (draftType == 2) {
			draftWhitespace = pageModel.getDraftRowColumnType(attrs);
			if (direction == 1) {
				pheight = height - topMargin - bottomMargin;
				if (pos == 1) {
					pheight -= space;
				}
				xlineSpace = pheight / 20.0f;
			} else {
				pweight = width - leftMargin - rightMargin;
				if (pos != 1) {
					pweight -= space;
				}
				xlineSpace = pweight / 20.0f;
			}
			if (draftWhitespace == 0) {
				xlineSpace *= 2.0f;
			} else if (draftWhitespace == 1) {
				xlineSpace /= 0.75f;
			} else if (draftWhitespace == 3) {
				xlineSpace /= 1.2f;
			}
			if (xlineSpace > 1584) {
				xlineSpace = 1584;
			} else if (xlineSpace < fontSize * 1.36f) {
				xlineSpace = fontSize * 1.36f;
			}
			s = Float.toString(xlineSpace).concat("pt");
			style.addAttribute("layout-grid", s);
			gridAttributes.addAttribute("layout-grid", s);
		} else {
			// Otherwise the section's own grid decides. Type 1 writes the clamped line pitch only,
			// type 2 the line pitch plus the character pitch minus the font size, and type 3 the
			// strict pitches; type 0 writes no grid.
			linePitch = pageModel.getPageLineSpan(grids);
			charPitch = pageModel.getLineCharSpan(grids);
			if (typeS == 1) {
				if (linePitch > 1584) {
					linePitch = 1584;
				} else if (linePitch < fontSize * 1.36f) {
					linePitch = fontSize * 1.36f;
				}
				s = Float.toString(linePitch).concat("pt");
				style.addAttribute("layout-grid", s);
				gridAttributes.addAttribute("layout-grid", s);
			} else if (typeS == 2) {
				charSpace = (float) (charPitch - fontSize);
				s = Float.toString(linePitch) + "pt " + Float.toString(charSpace)
						+ "pt";
				s2 = Integer.toString((int) charSpace * 4096);
				style.addAttribute("layout-grid", s);
				style.addAttribute("mso-layout-grid-char-alt", s2);
				gridAttributes.addAttribute("layout-grid", s);
				gridAttributes.addAttribute("mso-layout-grid-char-alt", s2);
			} else if (typeS == 3) {
				charSpace = (float) (charPitch - fontSize);
				s = "strict " + Float.toString(linePitch) + "pt "
						+ Float.toString(charPitch) + "pt";
				s2 = Integer.toString((int) (charSpace * 4096));
				style.addAttribute("layout-grid", s);
				style.addAttribute("mso-layout-grid-char-alt", s2);
				gridAttributes.addAttribute("layout-grid", s);
				gridAttributes.addAttribute("mso-layout-grid-char-alt", s2);
			}
		}
		// Directions 1 and 4 set layout-flow, and 2 and 3 rotate by 90 and -90.
		switch (dir) {
		case 0:
		default:
			break;

		case 1:
			s = "vertical-ideographic";
			style.addAttribute("layout-flow", s);
			break;

		case 2:
			style.addAttribute("mso-rotate", String.valueOf(90));
			break;
		case 3:
			style.addAttribute("mso-rotate", String.valueOf(-90));
			break;
		case 4:
			s = "horizontal-ideographic";
			style.addAttribute("layout-flow", s);
			break;
		}
		// Example: a page 600 wide with 90pt side margins and an 18pt gutter at position 0 gives a
		// spaceAfter of 402.
		spaceAfter = width - leftMargin - rightMargin;
		if (pos == 0) {
			spaceAfter -= space;
		}
	}

	
	/*
	 * 字符属性转CSS
	 */
	protected void writeCharStyle2(AttributeSet2 set, DefaultIValue tree, int headerLen){
		
		// Writes a character style as plain CSS, without key checks: every property comes from the
		// resolved style. Values matching a default are mostly skipped, such as the windowtext
		// colour, zero spacing or no effect. Styles with headerLen 1 to 6 never write bold.
		try {
			// 1.字符大小
			tree.addAttribute("font-size", Float.toString(pageModel.getFontSize(set))+"pt");
			// 2.字体
			tree.addAttribute("font-family", pageModel.getLatinNameForFC(set));
			
			// 3.字符颜色
			String color = StyleParser.colorToString(pageModel.getFontColor(set), "windowtext");
			if(!"windowtext".equals(color)){
				tree.addAttribute("color", color);
			}
			
			// 4.隐藏文字
			if(pageModel.isHidden(set)){
				tree.addAttribute("display", "none");
			}
			
			// 5.大小写
			int capsType = pageModel.getCapsType(set);
			if(capsType==1){
				// 小型大写字母
				tree.addAttribute("font-variant", "small-caps");
			}else if(capsType==2){
				// 全部大写
				tree.addAttribute("text-transform", "uppercase");
			}
			
			// 6. 字符间距
			float spacing = pageModel.getCharSpace(set);
			// Only positive spacing is written, negated for condensed text (type 2).
			if(spacing>0){
				int spacingType = pageModel.getCharSpaceType(set);
				if(spacingType==2){ //字符紧缩
					 spacing = -spacing;
				}
				tree.addAttribute("letter-spacing", Float.toString(spacing)+"pt");
			}
			
			// 7.文本效果
			int textType = pageModel.getDecorateType(set);
			if(textType==1){
				// 阴影
				tree.addAttribute("text-shadow", "auto");
			}else if(textType==2){//轮廓
				tree.addAttribute("text-effect", "outline");
			}else if(textType==3){//阴影加轮廓
				tree.addAttribute("text-shadow", "auto");
				tree.addAttribute("text-effect", "outline");
			}else if(textType==4){//凸起
				tree.addAttribute("text-effect", "emboss");
			}else if(textType==8){//凹陷
				tree.addAttribute("text-effect", "engrave");
			}
			
			// 8. 贴紧网格
			boolean isCharSnapToGrid = pageModel.isCharSnapToGrid(set);
			if(!isCharSnapToGrid){
				tree.addAttribute("layout-grid-mode", "line");
			}
			
			// 9. 着重号标记
			int emphasisType = pageModel.hasEmphasisMark(set);
			if(emphasisType==1 || emphasisType==2){
				tree.addAttribute("font-emphasize", "dot");
			}else if(emphasisType==3){
				tree.addAttribute("font-emphasize", "accent");
			}
			
			
			// 加粗, 标题 h1-h6 不输出 bold
			if(pageModel.isBold(set) ){
				if((headerLen<1 || headerLen>6))
					tree.addAttribute("font-weight", "bold");
			}else{
				tree.addAttribute("font-weight", "normal");
			}
			
			// 斜体
			if(pageModel.isItalic(set)){
				tree.addAttribute("font-style", "italic");
			}
			
			
			
			// 下划线颜色
			String css = StyleParser.colorToString(pageModel.getUnderlineColor(set), "windowtext");
			// An underline colour that comes back as windowtext counts as no colour: nothing is
			// written for it, and underline stays off unless an underline style is set.
			boolean isDefaultColor = "windowtext".equals(css);
			String decoration = "";
			if(isDefaultColor){
				css = "";
			}
			boolean underline = !isDefaultColor;
			
			// 删除线
			String lineThrough = "";
			boolean hasDecoration = false;
			boolean doubleStrike = false;
			// Strike 1 writes line-through; strike 2 writes line-through plus text-line-through
			// double.
			int delType = pageModel.getStrikeType(set);
			if(delType == 1){
				decoration = "line-through";
				hasDecoration = true;
			}else if(delType==2){
				lineThrough = "double"; // 双线删除线
				decoration = "line-through";
				doubleStrike = true;
				hasDecoration = true;
			}
			
			// 下划线
			int underlineSytle = pageModel.getUnderlineType(set);
			// Example: an underline colour with style 1 gives text-underline made of the colour
			// and the style name; with a single strike as well, text-decoration is line-through
			// underline.
			if(underlineSytle>0 && underlineSytle<PresetTables.underlineStyles.length){
				if(underline){
					css = css + " " + PresetTables.underlineStyles[underlineSytle];
				}else{
					css = PresetTables.underlineStyles[underlineSytle];
				}
				
				// 可以同时取2种， 如：line-through underline
				decoration = hasDecoration ? decoration + " underline" : "underline";
				underline = true;
				hasDecoration = true;
			}
			
			
			if(underline){
				tree.addAttribute("text-underline", css);
			}
			if(hasDecoration){
				tree.addAttribute("text-decoration", decoration);
			}
			if(doubleStrike){
				tree.addAttribute("text-line-through", lineThrough);
			}
			
			
			// 上标、下标
			int subSuperScriptType = pageModel.getScriptType(set);
			if(subSuperScriptType==1){
				tree.addAttribute("vertical-align", "super");
			}else if(subSuperScriptType==2){
				tree.addAttribute("vertical-align", "sub");
			}
		
			
			/**
			 * 背景颜色
			 */
			short[] shading = pageModel.getCharShading(set);
			addShadingOutput(tree, shading);

		} catch (Exception e) {
		    ShapeUtil.logException(e);
		}
	}
	
	
	/**
	 * 段落属性转CSS
	 */
	protected void writeParaStyle(AttributeSet2 as, DefaultIValue tree, Element ptr, long ref){
		
		// Writes a paragraph as plain CSS: the bullet markup into ptr first, then spacing,
		// indents, line height, breaks, grid, punctuation, auto-space, alignment, direction,
		// borders and shading. Every by-char value is converted to points, and zero margins and
		// indents are skipped. ptr must be non-null whenever the paragraph shows a bullet.
		try {
			writeBulletNumber(as, ptr, ref);
			
			// The keys returned here decide which paragraph properties are written. containsAttrSafe and
			// hasAttrMask test this array, not the resolved values.
			short[] tabs = as.getAttributes(document);
			
			// 0.段前距（磅值）
			if(!pageModel.getParaIsBeforeSpaceAuto(as)){
				float space = pageModel.getParaBeforeSpace(as);
				if(space<0){
					space = 0;
				}
				// By-line spacing is multiplied by the grid line height from getGridLineSpan, so 1
				// line at 15.6pt gives margin-top 15.6pt.
				if(pageModel.isParaBeforeSpaceByChar(as)){ 
					space = getGridLineSpan()*space;
				}
				if(Math.abs(space)>0){
					tree.addAttribute("margin-top", Float.toString(space)+"pt");
				}
			}
			
			// 1.段落右缩进
			float rightIndent = pageModel.getParaRightIndent(as);
			
			// A by-char right indent becomes points through getCharHeight; zero writes nothing.
			if(pageModel.isParaRightIndentByChar(as)){ 
				rightIndent = getCharHeight()*rightIndent;
			}
			
			if(Math.abs(rightIndent)>0){
				tree.addAttribute("margin-right", Float.toString(rightIndent)+"pt");
			}
			
			// 2.段后距（磅值）
			if(!pageModel.getParaIsAfterSpaceAuto(as)){
				float space = pageModel.getParaAfterSpace(as);
				if(space<0){
					space = 0;
				}
				
				if(pageModel.isParaAfterSpaceByChar(as)){ 
					space = getGridLineSpan()*space;
				}
				
				if(Math.abs(space)>0){
					tree.addAttribute("margin-bottom", Float.toString(space)+"pt");
				}
			}
			
			// 3.段落对齐
			if(AttributeTextBuilder.containsAttrSafe(tabs, -329)){
				// 对齐方式
				int alignType = pageModel.getParaAlignType(as);
				if(alignType==1){
					tree.addAttribute("text-align", "center"); // left center right,justify
				}else if(alignType==2){//右对齐
					tree.addAttribute("text-align", "right");
				}else if(alignType==3){// 两端对齐
					tree.addAttribute("text-align", "justify");
					tree.addAttribute("text-justify", "inter-ideograph");
				}else if(alignType==4){//分散对齐
					tree.addAttribute("text-align", "justify");
					tree.addAttribute("text-justify", "distribute-all-lines");
				}else{//左对齐
					tree.addAttribute("text-align", "left");
				}
			}
			
			// 4.段落缩进
			// 首行缩进/悬挂缩进,段落的左缩进
			float leftIndent = pageModel.getParaLeftIndent(as);
			// Left and special indents are converted to points with getCharHeight and
			// getParagraphHeight. A hanging indent is negated and then subtracted from the left
			// indent; for example, left 20pt with hanging 10pt gives margin-left 30.0pt and
			// text-indent -10.0pt.
			if(pageModel.isParaLeftIndentByChar(as)){ 
				leftIndent = getCharHeight()*leftIndent;
			}
			
			float paraSpecialIndentValue = pageModel.getParaSpecialIndentValue(as);
			if(pageModel.isParaSpecialIndentByChar(as)){ 
				paraSpecialIndentValue = paraSpecialIndentValue*getParagraphHeight();
			}
			
			// 悬挂缩进
			if(pageModel.getParaSpecialIndentType(as)==2){
				// 悬挂缩进值为负数,左边距相应加大
				paraSpecialIndentValue = -paraSpecialIndentValue;
				leftIndent -= paraSpecialIndentValue;
			}
			
			if(Math.abs(leftIndent)>0 || Math.abs(paraSpecialIndentValue)>0){
				tree.addAttribute("margin-left", Float.toString(leftIndent)+"pt");
			}
			
			if(Math.abs(paraSpecialIndentValue)>0){
				tree.addAttribute("text-indent", Float.toString(paraSpecialIndentValue)+"pt");
			}
			
			// 5, 行距
			if(AttributeTextBuilder.containsAttrSafe(tabs, -322) || AttributeTextBuilder.containsAttrSafe(tabs, -321)){
				int spaceType = pageModel.getParaLineSpaceType(as);
				if(spaceType==0){// 单倍行距
					tree.addAttribute("line-height", "normal");
				}else if(spaceType==1){
					tree.addAttribute("line-height", "150%");
				}else if(spaceType==2){
					tree.addAttribute("line-height", "200%");
				}else if(spaceType==5){ // 多倍行距
					int v = (int) (pageModel.getParaLineSpaceValue(as) * 100);
					tree.addAttribute("line-height", v+"%");
				}else if(spaceType==3){ // 行距最小值
					// At-least spacing below charIndentSize writes nothing.
					float v = pageModel.getParaLineSpaceValue(as);
					if(v>=charIndentSize){
						tree.addAttribute("line-height", v+"pt");
					}
				}else if(spaceType==4){ // 固定值磅值
					float v = pageModel.getParaLineSpaceValue(as);
					tree.addAttribute("line-height", v+"pt");
				}
			}
			
			
			// 6，分页与分节
			// 段前分页
			if(AttributeTextBuilder.hasAttrMask(tabs,-319, 512)){
				if(pageModel.isNewPageBeforePara(as)){
					tree.addAttribute("page-break-before", "always");
				}else{
					tree.addAttribute("page-break-before", "auto");
				}
			}	
			
			// 与下一段同页
			if( AttributeTextBuilder.hasAttrMask(tabs,-319, 256) ){
				if(pageModel.isInSamePageWithNextPara(as)){
					// always , avoid,  auto ,left
					tree.addAttribute("page-break-after", "avoid");
				}else{
					tree.addAttribute("page-break-after", "auto");
				}
			}
			
			//　7.贴紧网格
			if(AttributeTextBuilder.hasAttrMask(tabs,-320, 32)){
				if(pageModel.isParaSnapToGrid(as)){
					tree.addAttribute("layout-grid-mode", "both");
				}else{
					tree.addAttribute("layout-grid-mode", "char");
				}
			}
			
			// 8.行首标点压缩
			if(AttributeTextBuilder.hasAttrMask(tabs,-318, 512)){ 
				if(pageModel.isAllowLineStartPuncuationCompress(as)){
					tree.addAttribute("punctuation-trim", "leading"); // start ,none, adjacent
				}else{
					tree.addAttribute("punctuation-trim", "none");
				}
			}
			
			// 10.标点溢出
			if(AttributeTextBuilder.hasAttrMask(tabs,-318, 512)){
				if(pageModel.isAllowPunctuationOverflow(as)){
					tree.addAttribute("punctuation-wrap", "hanging");
				}else{
					tree.addAttribute("punctuation-wrap", "simple");
				}
			}
			
			// 11.中文字、数字、英文 自动调整间距
			boolean apply = false;
			boolean space1 = false;
			boolean space2 = false; 
			if(AttributeTextBuilder.hasAttrMask(tabs,-318, 2048)){ // 中文和数字
				apply = true;
				space1 = pageModel.isAutoFitChineseNumberSpace(as);
			}
			
			if(AttributeTextBuilder.hasAttrMask(tabs,-318, 1024)){ // 中文和英文
				apply = true;
				space2 = pageModel.isAutoFitChineseEnglishSpace(as);
			}
			
			// Both options give ideograph-numeric ideograph-other, one option gives its own value,
			// and neither gives none.
			if(apply){
				String spaceValue = "none";
				
				if(space1 && space2){
					spaceValue = "ideograph-numeric ideograph-other";
				}else{
					if(space1){
						spaceValue = "ideograph-numeric";
					}
					
					if(space2){
						spaceValue = "ideograph-other";
					}
				}
				tree.addAttribute("text-autospace", spaceValue);
			}
			
			// 13.文字对齐方式  top 顶端对齐,middle 居中,baseline 基线,bottom 底端
			if(baselineAlign){
				tree.addAttribute("vertical-align", "baseline");
			}else if(AttributeTextBuilder.containsAttrSafe(tabs, -317)){
				int alignType =pageModel.getChineseAlignType(as);
				if(alignType==0){
					tree.addAttribute("vertical-align", "top");
				}else if(alignType==1){
					tree.addAttribute("vertical-align", "middle");
				}else if(alignType==2){
					tree.addAttribute("vertical-align", "baseline");
				}else if(alignType==3){
					tree.addAttribute("vertical-align", "bottom");
				}
			}
			
			// 14.英文单词间换行
			if( AttributeTextBuilder.hasAttrMask(tabs,-318, 128) ){
				if(pageModel.isAllowEnglishNewLineInWord(as)){
					tree.addAttribute("word-break", "break-all");
				}else{
					tree.addAttribute("word-break", "normal");
				}
			} 
			
			// 15.从右到左 
			if(AttributeTextBuilder.containsAttrSafe(tabs, -8)){
				if(pageModel.getDirection(as)==1){ // rtl ltr
					tree.addAttribute("direction", "rtl");
				}else{
					tree.addAttribute("direction", "ltr");
				}
			}
			
			/**
			 * 边框与底纹
			 */
			writeBorderPadding(as, tree);

			// 底纹
			short[] shading = pageModel.getParaShading(as);
			addShadingOutput(tree, shading);

		} catch (Exception e) {
		    ShapeUtil.logException(e);
		}
	}
	

	/**
	 * 输出背景色
	 */
	protected void writeBackground(DefaultIValue tree, com.android.a.a.g foreground, com.android.a.a.g background, int shadePer){
		// Writes a single background value. A pattern of 0 or less uses the background colour,
		// falling back to transparent. Otherwise foreground and background are blended by
		// toShadingPercent; for example, pattern 7 mixes 25% foreground with 75% background.
		String mainStyle;
		
		// 无底纹比例时直接输出背景色
	 	if(shadePer<=0){
	 		mainStyle = StyleParser.colorToString(background , "transparent");
	 	}else{
			int per = toShadingPercent( shadePer);
			float v = per/1000.0f;
			
			// 前景与背景色混合
			com.android.a.a.g bgcolor = blendColor(v, foreground, 1-v, background);
			mainStyle =  StyleParser.colorToString(bgcolor, "auto");
	 	}
	 	
	 	tree.addAttribute("background", mainStyle);
	}
	
	
	/**
	 * 输出线条
	 * @param v
	 * @param tree
	 * @param side
	 * @param isPara
	 * @param styleName
	 */
	protected void writeBorder(short[] v, DefaultIValue tree, int side, boolean isPara, String styleName){
		// Writes the border array's colour, type and width through addBorderAttr. side is the
		// position, where 6 doubles the width, and isPara enables the mirrored four-side form for
		// types 22 and 23 at positions 6 and 7.
		pageModel.getBorderWidth(v);
		pageModel.getBorderLineType(v);
		pageModel.getBorderColor(v);
		addBorderAttr(pageModel.getBorderColor(v), pageModel.getBorderLineType(v), pageModel.getBorderWidth(v), tree, styleName, side, isPara);
	}
	
	
	/**
	 * 获取某个ID的CSS样式名称
	 * 
	 * @param ID
	 *            样式的id
	 * @return 样式名称,未知的id返回null
	 */
	protected String getStyleName(int ID) {
		
		// Ids 1 to 6 map to heading tags, and ids 87, 88 and 95 to 104 map to HTML element names,
		// matching addCharStyleElement; id 94 gives an empty name.
		switch (ID) {
		case 0:
			return "MsoNormal";
		case 1:
			return "h1";
		case 2:
			return "h2";
		case 3:
			return "h3";
		case 4:
			return "h4";
		case 5:
			return "h5";
		case 6:
			return "h6";
		case 7:
			return "MsoHeading7";
		case 8:
			return "MsoHeading8";
		case 9:
			return "MsoHeading9";

		case 10:
			return "MsoIndex1";
		case 11:
			return "MsoIndex2";
		case 12:
			return "MsoIndex3";
		case 13:
			return "MsoIndex4";
		case 14:
			return "MsoIndex5";
		case 15:
			return "MsoIndex6";
		case 16:
			return "MsoIndex7";
		case 17:
			return "MsoIndex8";
		case 18:
			return "MsoIndex9";

		case 19:
			return "MsoToc1";
		case 20:
			return "MsoToc2";
		case 21:
			return "MsoToc3";
		case 22:
			return "MsoToc4";
		case 23:
			return "MsoToc5";
		case 24:
			return "MsoToc6";
		case 25:
			return "MsoToc7";
		case 26:
			return "MsoToc8";
		case 27:
			return "MsoToc9";

		case 28:
			return "MsoNormalIndent";
		case 29:
			return "MsoFootnoteText";
		case 30:
			return "MsoCommentText";

		case 31:
			return "MsoHeader";
		case 32:
			return "MsoFooter";
		case 33:
			return "MsoIndexHeading";

		case 34:
			return "MsoCaption";

		case 35:
			return "MsoTof";

		case 36:
			return "MsoEnvelopeAddress";
		case 37:
			return "MsoEnvelopeReturn";

		case 38:
			return "MsoFootnoteReference";
		case 39:
			return "MsoCommentReference";

		case 40:
			return "MsoLineNumber";
		case 41:
			return "MsoPageNumber";
		case 42:
			return "MsoEndnoteReference";
		case 43:
			return "MsoEndnoteText";
		case 44:
			return "MsoToa";

		case 45:
			return "MsoMacroText";
		case 46:
			return "MsoToaHeading";

		case 47:
			return "MsoList";
		case 48:
			return "MsoListBullet";
		case 49:
			return "MsoListNumber";
		case 50:
			return "MsoList2";
		case 51:
			return "MsoList3";
		case 52:
			return "MsoList4";
		case 53:
			return "MsoList5";
		case 54:
			return "MsoListBullet2";
		case 55:
			return "MsoListBullet3";
		case 56:
			return "MsoListBullet4";
		case 57:
			return "MsoListBullet5";
		case 58:
			return "MsoListNumber2";
		case 59:
			return "MsoListNumber3";
		case 60:
			return "MsoListNumber4";
		case 61:
			return "MsoListNumber5";

		case 62:
			return "MsoTitle";

		case 63:
			return "MsoClosing";
		case 64:
			return "MsoSignature";

		case 66:
			return "MsoBodyText";
		case 67:
			return "MsoBodyTextIndent";
		case 68:
			return "MsoListContinue";
		case 69:
			return "MsoListContinue2";
		case 70:
			return "MsoListContinue3";
		case 71:
			return "MsoListContinue4";
		case 72:
			return "MsoListContinue5";
		case 73:
			return "MsoMessageHeader";
		case 74:
			return "MsoSubtitle";
		case 75:
			return "MsoSalutation";
		case 76:
			return "MsoDate";
		case 77:
			return "MsoBodyTextFirstIndent";
		case 78:
			return "MsoBodyTextFirstIndent2";

		case 79:
			return "MsoNoteHeading";

		case 80:
			return "MsoBodyText2";
		case 81:
			return "MsoBodyText3";
		case 82:
			return "MsoBodyTextIndent2";
		case 83:
			return "MsoBodyTextIndent3";
		case 84:
			return "MsoBlockText";

		case 85:
			return "MsoHyperlink";

		case 86:
			return "MsoHyperlinkFollowed";

		case 87:
			return "strong";
		case 88:
			return "em";

		case 89:
			return "MsoDocumentMap";
		case 90:
			return "MsoPlainText";
		case 91:
			return "MsoAutoSig";

		case 94:
			return "";
		case 95:
			return "acronym";
		case 96:
			return "address";
		case 97:
			return "cite";
		case 98:
			return "code";
		case 99:
			return "dfn";
		case 100:
			return "kbd";
		case 101:
			return "pre";
		case 102:
			return "samp";
		case 103:
			return "tt";
		case 104:
			return "var";

		case 106:
			return "MsoCommentSubject";

		case 153:
			return "MsoAcetate";
		}

		
		return null;
		
	}
	
	/**
	 * 字符边框
	 * @param as
	 * @param tree
	 */
	protected void writeCharBorder(AttributeSet2 as, DefaultIValue tree){
		// Writes a character border through addBorderLine as a character line (sel 0): a shadow
		// uses variant 6, a second line variant 5, and anything else variant 7. When there is no
		// border but key -307 is present, a bordered base set gets border none.
		short[] box1 = pageModel.getCharBorder(as);
		
		if(box1!=null && box1.length>0){
			short[] box2 = pageModel.getCharBorderTwo(as);
			if(pageModel.getBorderHasShadow(pageModel.getBorderSetting(as))){
				addBorderLine(box1, tree, 6, 0, "border", "mso-border-alt",null);
			}else{
				if(box2!=null && box2.length>0){// 双边框
					addBorderLine(box1, tree, 5, 0, "border", "mso-border-alt",null);
				}else{
					addBorderLine(box1, tree, 7, 0, "border", "mso-border-alt",null);
				}
			}
			
		}else{
			if(AttributeTextBuilder.hasAttribute(as,-307, document)){
				box1 = pageModel.getCharBorder(charElement);
				
				if(box1!=null && box1.length>0){
					tree.addAttribute("border", "none");
				}
			}
		}
	}
	
	
	/**
	 * 编号格式，如：arabic, roman-upper
	 * @param v
	 * @return 格式名称,未知时返回空串
	 */
	protected static String getNumberFormat(int v){
		// Unlisted ids, such as 8, 15 or 17, give the empty string, as do unknown ones.
		switch( v ){
		
		case 0:		
			return "arabic"; // 十进制数字(如 1, 2, 3, ...)
			
		case 1:		
			return "roman-upper";
		
		case 2:		
			return "roman-lower";
		
		case 3:		
			return "alpha-upper";
		
		
		case 4:		
			return "alpha-lower";
		
		case 5:		
			return "ordinal"; // 序数标志的合写形式（如 1st, 2nd, 3rd, 4th, ...
		
		case 6:		
			return "cardinal-text"; // 基数词的综合形式（如 one, two, three, ...)

		case 7:		
			return  "ordinal-text";// 序数词的合成形式（如 first, second, third, ...）
		
		
		case 9:		
			return "chicago";// 芝加哥风格
		
		// 中文、日文
		case 10:
			return "ideograph-digital";
		
		case 11:			
			return "japanese-counting";

		case 12:			
			return "aiueo"; // 日本假名条目表示法（如 ア、イ 、ウ、エ、オ ... ）-半角
		
		case 13:			
			return "iroha"; // 日本假名条目表示法（如 イ、ロ、ハ、ニ、ホ ... ） -半角
		
		case 14:			
			return "decimal-full-width"; // 全角数字
		
		case 16:			
			return "japanese-legal"; // 日本法律数字标记表示法
		
		case 20:			
			return "aiueo-full-width"; // 日本假名条目表示法（如 ア、イ、ウ、エ、オ ... ）-全角
		
		case 21:			
			return "iroha-full-width"; // 日本假名条目表示法（如 イ、ロ、ハ、ニ、ホ ... ）-全角
		case 22:			
			return "arabic-leading-zero"; // 十进制数字(前导 0，如 01、02、03 ... )
		
		
		case 23:			
			return "bullet";  // 项目符号
		
		case 27:			
			return "decimal-enclosed-paren";//  数字(带括号）
		
		case 28:			
			return "decimal-enclosed-circle-chinese"; //  带圈十进制数字
		
		case 29:			
			return "ideograph-enclosed-circle"; //  带圈汉字数字（如㊀、㊁、㊂、㊃、 ... )
		
		case 30:			
			return "ideograph-traditional"; //  天干(如 甲、乙、丙、丁、... )
		
		case 31:			
			return "ideograph-zodiak"; //  十二地支（如 子、丑、寅、卯、... ）
		
		case 32:			
			return "ideograph-zodiak-traditional";
		
		case 34:			
			return "ideograph-legal-traditional"; //  中文大写数字（如 壹、贰、叁、肆、 ... ）
		
		case 35:			
			return "taiwanese-counting-thousand"; //  中文数字（如 一、二、三、四、 ...）
		
		case 38:			
			return "chinese-legal-simplified";
		
		case 39:			
			return "chinese-counting-thousand";
		}
		
		return "";
	}

    protected boolean inNestedTable;

    /** Export flags the HTML writer keeps here: an open anchor, a nested field, the field-code paragraph and the notes tracking. */
    protected boolean insideAnchor;
    protected boolean inNestedField;
    protected boolean emptyPara;
    protected boolean ignoreNotes;

    /**
     * Writes paragraph properties without key checks and without converting units: by-char spacing
     * and left indents keep the gd suffix, and by-char first-line indents count 5pt per character.
     * Left alignment and single line spacing write nothing. Neither minIndent nor the list
     * attributes are touched.
     */
    protected void addParagraphAttributes(AttributeSet2 attrs,
                                          DefaultIValue result) {
        try {

            if (!pageModel.getParaIsBeforeSpaceAuto(attrs)) {
                float spaceBefore = pageModel.getParaBeforeSpace(attrs);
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
            // Alignment 0 writes no text-align here.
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

                // Example: a 2-character hanging indent with a 36pt left indent gives tmp -10,
                // margin-left 46.0pt and text-indent -10.0pt. A gd left indent is written
                // unchanged.
                if (isParaIndentByChar) {
                    float tmp = indentValue * 5;

                    String leftIndentValue = bLeftGD ? leftValue
                            + "gd" : (Float.parseFloat(leftValue) - tmp)
                            + "pt";

                    String indentByCharValue = Float.toString(tmp) + "pt";
                    result.addAttribute("margin-left", leftIndentValue);
                    result.addAttribute("text-indent", indentByCharValue);

                } else {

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
                String indentValueText = isParaIndentByChar ? Float
                        .toString(indentValue * 5f)
                        + "pt"
                        : Float.toString(indentValue) + "pt";

                result.addAttribute("text-indent",
                        indentValueText);
            }

            // Line-space type 0 writes no line-height.
            int lineSpaceType = pageModel.getParaLineSpaceType(attrs);
            String lineTypeValue = null;

            if (lineSpaceType == 1) {
                lineTypeValue = "150%";
                result.addAttribute("line-height", lineTypeValue);
            } else if (lineSpaceType == 2) {
                lineTypeValue = "200%";
                result.addAttribute("line-height", lineTypeValue);
            } else if (lineSpaceType == 5) {
                lineTypeValue = (int) (pageModel.getParaLineSpaceValue(attrs) * 100)
                        + "%";
                result.addAttribute("line-height", lineTypeValue);
            } else if (lineSpaceType == 3) {
                float lineSpaceValue = pageModel.getParaLineSpaceValue(attrs);

                // At-least spacing smaller than the font size is dropped, so no line-height is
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

            // Same auto-space rule as the two-argument writeParaStyle: both options on writes
            // nothing.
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
     * Writes a character set's own properties through replaceAttribute, each only when the set
     * carries its key, and writes no font size or family. Shading and border are always attempted.
     * The strike block comes after the underline block, so it sets the final text-decoration when
     * both are present.
     */
    protected void addCharacterAttributes(AttributeSet2 attrs,
                                          DefaultIValue result) {
        try {
            short[] s = attrs.getAttributes(document);

            if (AttributeTextBuilder.containsAttrSafe(s, -303)) {
                String c = StyleParser.colorToString(pageModel.getFontColor(attrs), "windowtext");
                result.replaceAttribute("color", c);
            }

            if (AttributeTextBuilder.containsAttrSafe(s, -294)) {
                if (pageModel.isHidden(attrs)) {
                    result.replaceAttribute("display", "none");
                }
            }

            if (AttributeTextBuilder.containsAttrSafe(s, -295)) {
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

            if (AttributeTextBuilder.containsAttrSafe(s, -293)) {

                float charSpace = pageModel.getCharSpace(attrs);

                int spaceType = pageModel.getCharSpaceType(attrs);
                String alValue = Float.toString((spaceType == 2 ? -charSpace
                        : charSpace))
                        + "pt";

                result.replaceAttribute("letter-spacing", alValue);
            }

            if (AttributeTextBuilder.containsAttrSafe(s, -296)) {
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

            if (AttributeTextBuilder.containsAttrSafe(s, -289)) {
                result.replaceAttribute("layout-grid-mode",
                        pageModel.isCharSnapToGrid(attrs) ? "both"
                                : "line");
            }

            if (AttributeTextBuilder.containsAttrSafe(s, -279)) {
                int emphasis = pageModel.hasEmphasisMark(attrs);

                if (emphasis == 1
                        || emphasis == 2) {
                    result.replaceAttribute("font-emphasize", "dot");
                } else if (emphasis == 3) {
                    result.replaceAttribute("font-emphasize", "accent");
                } else {
                    result.replaceAttribute("font-emphasize", "none");
                }
            }

            if (AttributeTextBuilder.containsAttrSafe(s, -306)) {

                if (pageModel.isBold(attrs)) {
                    result.replaceAttribute("font-weight",
                            "bold");
                } else {
                    result.replaceAttribute("font-weight",
                            "normal");
                }
            }

            if (AttributeTextBuilder.containsAttrSafe(s, -305)) {
                if (pageModel.isItalic(attrs)) {
                    result.replaceAttribute("font-style",
                            "italic");
                } else {
                    result.replaceAttribute("font-style",
                            "normal");
                }
            }
            if (AttributeTextBuilder.containsAttrSafe(s, -299)) {
                String c = StyleParser.colorToString(pageModel
                        .getUnderlineColor(attrs), "windowtext");
                result.replaceAttribute("text-underline", c);
            }

            if (AttributeTextBuilder.containsAttrSafe(s, -301)) {
                int type = pageModel.getUnderlineType(attrs);
                if (type > 0 && type < PresetTables.underlineStyles.length) {
                    result.replaceAttribute("text-decoration",
                            "underline");
                    result.replaceAttribute("text-underline",
                            PresetTables.underlineStyles[type]);
                } else {
                    result.replaceAttribute("text-decoration", "none");
                    result.replaceAttribute("text-underline", "none");
                }
            }
            if (AttributeTextBuilder.containsAttrSafe(s, -298)) {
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

            if (AttributeTextBuilder.containsAttrSafe(s, -297)) {
                int type = pageModel.getScriptType(attrs);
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
     * Writes a section's page size, margins, page border with padding, layout grid and text flow.
     * It stores the section grid in cachedAttrs for getGridLineSpan, so it must run before
     * paragraphs that use by-line spacing. Padding defaults to 24pt on sides without a border.
     */
    protected void addSectionAttributes(AttributeSet2 attrs,
                                        DefaultIValue result) {
        short[] margin = (short[]) pageModel
                .getSectionMargin(attrs);
        short[] paperSize = (short[]) (pageModel.getSectionPaper(attrs));
        float pageWidth = pageModel.getPaperWidth(paperSize);

        int multiType = pageModel.getMultiPageType(document);
        // Types 3 and 4 halve the width before size is written; type 2 halves only afterwards,
        // which affects just the grid.
        if (multiType == 4
                || multiType == 3) {
            pageWidth /= 2;
        }
        float pageHeight = pageModel.getPaperHeight(paperSize);
        result.addAttribute("size", Float.toString(pageWidth) + "pt "
                + Float.toString(pageHeight) + "pt");
        int direction = pageModel.getMarginDirection(margin);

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

        // With a shadow and a non-empty top border, one border value and all four distances cover
        // the page. Otherwise each side's array is written, and its distance replaces the 24pt
        // default.
        short[] above_ss = (short[]) pageModel.getSectAboveBorder(attrs);

        boolean hasAbove_ss = above_ss != null && above_ss.length > 0;
        if (pageModel.getBorderHasShadow(pageModel.getBorderSetting(attrs))
                && hasAbove_ss) {

            writeBorder(above_ss, result, 6, false, "border");
            top_paddingTop = pageModel.getBorderDistanceTop(ss, false);
            top_paddingLeft = pageModel.getBorderDistanceLeft(ss, false);
            top_paddingBottom = pageModel.getBorderDistanceBottom(ss, false);
            top_paddingRight = pageModel.getBorderDistanceRight(ss,false);
        } else {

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
        cachedAttrs = (short[]) pageModel.getSectionGrid(attrs);
        if (cachedAttrs == null) {
            cachedAttrs = DefaultAttrs.EMPTY; // choice: STAttrStyleManager.getSectionGrid gives an empty array for a section without a grid, and the grid getters read their defaults from it
        }
        int gridType = pageModel.getGridType(cachedAttrs);
        float fs = pageModel.getFontSize(charAttrs);
        String val = "";

        // Draft type 1 builds a strict grid from the text area split into 20 parts, with the
        // gutter removed from the side the binding position names. Spacing type 0 doubles the line
        // pitch, 1 divides it by 0.75, and 3 divides the character pitch by 1.25; the pitches are
        // then clamped as in addPageSetup. Example: a 696pt text height, no gutter and type 0 give
        // a row pitch of 69.6pt.
        if (edit == 1) {
            int lnChar = pageModel.getDraftRowColumnType(attrs);

            float rowSpan = 0f;
            float colSpan = 0f;
            if (dir == 0
                    || dir == 4) {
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

            if (lnChar == 0) {
                rowSpan = rowSpan * 2;
            } else if (lnChar == 1) {
                rowSpan = rowSpan / 0.75f;

            }

            else if (lnChar == 3) {
                colSpan = colSpan / 1.25f;
            }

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
            // Draft type 2 writes one line pitch, measured along the height for margin direction 1
            // and along the width otherwise, with the gutter removed for the matching binding
            // position. Spacing type 3 divides the pitch by 1.2.
            int lnChar = pageModel.getDraftRowColumnType(attrs);
            float rowSpan = 0f;
            if (direction == 1) {
                float x = pageHeight - topMargin - bottomMargin;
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

            // The section grid decides the rest. Type 1 writes the clamped line span. Type 2
            // writes the line span and the character span minus the font size; for example, 15.6,
            // 15 and 10.5 give 15.6pt 4.5pt. Type 3 writes both spans unchanged after strict.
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

        // Only flow directions 1 and 4 are written here; rotations are not.
        if (dir == 1) {
            result.addAttribute("layout-flow", "vertical-ideographic");
        } else if (dir == 4) {
            result.addAttribute("layout-flow", "horizontal-ideographic");
        }

    }

    /**
     * Like writeCharBorder, but goes through writeBorder. The width is floored at 1pt, no alt
     * values are written, and types 22 and 23 in the shadow or plain variants become four mirrored
     * sides.
     */
    protected void addCharBorderAttributes(AttributeSet2 attrs,
                                           DefaultIValue result) {

        short[] ss = (short[]) pageModel.getCharBorder(attrs);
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

            if (AttributeUtils.hasAttribute(attrs, -307, document)) {
                ss = (short[]) (pageModel.getCharBorder(charElement));
                if (ss != null && ss.length > 0) {
                    result.addAttribute("border", "none");
                }
            }

        }

    }
}
