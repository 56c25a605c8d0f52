package emo.fc.html;

import emo.simpletext.control.STWord;
import emo.wp.layout.ParaView;
import emo.wp.layout.ViewUtil;
import emo.wp.funcs.list.BNUtility;
import emo.wp.model.WPDocument;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;

import java.util.Hashtable;

import orge.dom4j.Element;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

/**
 * Converts document formatting into HTML/CSS attributes.
 */
public class CharStyleConverter {
    protected emo.api.text.element.AttributeSet2 charElement;
    protected app.doors.IntHashtable2 elementPool;
    protected emo.api.text.element.AttributeSet2 charAttrs;
    protected boolean baselineAlign;
    protected int footNoteStartNumber;
    protected int columnCount;
    protected int columnIndex;
    protected int cellIndex;
    protected boolean inTable;
    protected emo.api.text.element.AttributeSet2 charAttributes;
    protected boolean inTable2;
    protected int level;
    protected java.util.Hashtable<Integer, emo.style.IntArrayList> listOverrides;
    protected java.util.Hashtable<String, String> attributeCache;
    protected short[] borderAttributes;
    protected byte alignment;
    protected boolean borderSuppressed;
    protected emo.simpletext.model.SimpleAttributeSet defaultParaModel = new emo.simpletext.model.SimpleAttributeSet(emo.data.attr.common.AttributeDefaults.DEFAULT);
    protected app.doors.IntHashtable2 paraPool = new app.doors.IntHashtable2(12);
    protected java.util.Hashtable<String, emo.commonkit.font.FontDescriptor> fontCache = new Hashtable<>();
    protected DefaultIValue gridAttributes = new DefaultIValue();
    protected int textFitCount;
    protected int lastTextFitWidth;
    protected int combineCount;
    protected float minIndent;
    protected float spaceAfter;
    protected emo.wp.model.PageSetup frameInfo;
    protected boolean inFrame;
    private short[] cachedAttrs;
    protected float charIndentSize;
    protected float charWidth;
    protected float lineSpacing;
    protected boolean autoSpacing;
    protected emo.api.text.element.AttributeSet2 currentAttributes;
    private emo.style.IntArrayList combineIdPool = new emo.style.IntArrayList();
    protected int lastKuoHaoType = -1;
    private WPDocument document;
    private AttributeStyleManager pageModel;
    private app.doors.ModelContext modelContext;
    private app.doors.ObjectTable bnTable;
    protected STWord wordHelper;

    public CharStyleConverter(WPDocument document, AttributeStyleManager styleManager, app.doors.ModelContext context, app.doors.ObjectTable table) {
        this.document = document;
        this.pageModel = styleManager;
        this.modelContext = context;
        this.bnTable = table;
        this.wordHelper = emo.simpletext.control.EWordManager.getInstance().getEWord(document);
    }

    private com.android.a.a.g blendColor(double weight1, com.android.a.a.g color1, double weight2, com.android.a.a.g color2) {
        if (color1 == null) {
            color1 = com.android.a.a.g.k;
        }
        if (color2 == null) {
            color2 = com.android.a.a.g.c;
        }
        // Each channel is a weighted sum truncated to an int. The weights should add up to about 1
        // so the result stays within 0..255. A null color is replaced with a default before
        // blending.
        int first = (int) (color1.c() * weight1 + color2.c() * weight2);
        int second = (int) (color1.e() * weight1 + color2.e() * weight2);
        int third = (int) (color1.f() * weight1 + color2.f() * weight2);
        return new com.android.a.a.g(first, second, third);
    }

    private emo.simpletext.model.SimpleAttributeSet buildParaAttrs(emo.simpletext.style.TextStyle style) {
        short[] attributes = this.currentAttributes.getAttributes(this.document);
        short[] styleAttributes = style.getCharAttributes();
        if ((styleAttributes != null) && (styleAttributes.length > 0)) {
            // The style's character attributes are merged over the current attributes only when
            // the style has any. The currentAttributes field must be set before this call.
            attributes = AttributeTextBuilder.mergeAttributes(attributes, styleAttributes);
        }
        return new emo.simpletext.model.SimpleAttributeSet(attributes);
    }

    private void addBorderAttr(com.android.a.a.g color, int borderType, float width, DefaultIValue value, String name, int position, boolean splitSides) {
        // A zero or negative width, or border type -2, writes "none" instead of a style.
        if (width <= 0.0F || borderType == -2) {
            value.addAttribute(name, "none");
        } else {
            float borderWidth = this.getBorderWidth(width, position == 6, borderType);
            // Widths below 1pt are raised to 1pt, so a thin but visible border still shows in the
            // HTML output.
            if (borderWidth < 1.0F) {
                borderWidth = 1.0F;
            }
            String colorText = StyleParser.colorToString(color, "windowtext");
            StringBuilder widthBuilder = new StringBuilder();
            widthBuilder.append(Float.toString(borderWidth));
            widthBuilder.append("pt");
            String widthText = widthBuilder.toString();
            // The split into separate top/left and bottom/right declarations happens only when
            // splitSides is set, the type is 22 or 23, and the position is 6 or 7. Every other
            // combination gets a single "style color width" value.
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
                // Border types 22 and 23 are paired: 45 - 22 = 23 and 45 - 23 = 22, so the bottom
                // and right sides take the partner style of the top and left sides.
                String bottomRightStyle = this.toBorderStyle((45 - borderType));
                value.addAttribute("border-bottom", bottomRightStyle);
                value.addAttribute("border-right", bottomRightStyle);
                value.addAttribute("border-color", colorText);
                value.addAttribute("border-width", widthText);
            }
        }
        return;
    }

    private void writeBulletNumber(emo.api.text.element.AttributeSet2 paragraph, Element element, long offset) {
        short[] attributes = paragraph.getAttributes(this.document);
        if (!this.pageModel.isHideBulletNumber(attributes)) {
            int bnIndex = this.pageModel.getBNIndex(attributes);
            // slot 52 holds the list, slot 53 + level its level style
            if ((bnIndex >= 0) && ((emo.simpletext.style.RangeStyle) this.bnTable.getObject(52, bnIndex) != null)) {
                byte bnLevel = this.pageModel.getBNLevel(attributes);
                int index = 0;
                // Levels outside 0..8 fall back to level 0, so the lookup at 53 + level stays
                // within slots 53..61.
                if (bnLevel > 8 || bnLevel < 0) {
                    bnLevel = 0;
                }
                emo.simpletext.style.TextStyle levelStyle = (emo.simpletext.style.TextStyle) this.bnTable.getObject(bnLevel + 53, bnIndex);
                if (levelStyle != null) {
                    emo.simpletext.model.SimpleAttributeSet levelAttrs = this.buildParaAttrs(levelStyle);
                    int basedStyle = 0;
                    int styleID = 0;
                    if (AttributeTextBuilder.hasAttribute(levelAttrs, -307, this.document)) {
                        basedStyle = this.pageModel.getBasedStyle(levelAttrs);
                        styleID = this.pageModel.getStyleID(this.pageModel.getStyle(basedStyle));
                    }
                    Element styleElement = this.addCharStyleElement(element, styleID);
                    // A class name is added only for a positive style ID, when the pool exists and
                    // the element is a SPAN.
                    if ((styleID > 0) && ((this.elementPool != null) && "SPAN".equals(styleElement.getName()))) {
                        styleElement.addAttribute("class", ((String) this.elementPool.get(basedStyle)));
                    }
                    DefaultIValue styleValue = new DefaultIValue();
                    this.writeFontStyle(levelAttrs, this.charAttributes, styleValue);
                    if (styleValue.size() > 0) {
                        styleValue.setQuoteStrategy(2);
                        styleElement.add(new CompoundAttribute("style", styleValue));
                    }
                    Object listText = BNUtility.getListText(this.document, bnIndex, bnLevel, this.pageModel.getParaListSequences(paragraph, bnLevel));
                    if (listText != null) {
                        this.writeListTextOnly(styleElement, levelAttrs, this.charAttributes, levelStyle, listText);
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
                            // A paragraph view of type 4 is resolved again through the table
                            // utilities to reach the paragraph inside the table at this offset.
                            if ((paraView != null) && (paraView.getType() == 4)) {
                                paraView = emo.interfacekit.table.TableUtils2.resolveParaView(paraView, offset, false);
                            }
                            if (paraView == null) {
                                return;
                            }
                            emo.wp.layout.TextRun bnView = paraView.getBNView();
                            if (bnView == null) {
                                return;
                            }
                            float bnWidth = bnView.getWidth();
                            // This negated comparison also returns when the width is NaN, not just
                            // when it is zero or negative.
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
                            // When there is no layout helper, the gap comes from the level's
                            // follow type: 0 gives four spaces, 1 gives one space, and any other
                            // type leaves the spacer empty.
                            byte followType = levelStyle.getFollowType();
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

    private void addFrameAttrs(emo.api.text.element.AttributeSet2 paragraph, DefaultIValue value, boolean ignoreTextDirection, boolean useFrameInfo) {
        // 32654 marks a framed paragraph
        if (!useFrameInfo && AttributeTextBuilder.containsAttribute(paragraph.getOtherAttr(), 32654) || useFrameInfo && !this.inFrame && this.frameInfo != null) {
            emo.wp.model.PageSetup frame = this.frameInfo;
            // When no frame was stored on this converter, the frame setup is read from the
            // paragraph itself.
            if (frame == null) {
                frame = this.pageModel.getFrameSetup(paragraph);
            }
            if (frame != null) {
                value.addAttribute("mso-element", "frame");
                if (frame.getWidthRule() == 0) {
                    value.addAttribute("mso-element-frame-width", "0pt");
                } else {
                    value.addAttribute("mso-element-frame-width", frame.getWidth() + "pt");
                }
                int heightRule = frame.getHeightRule();
                // Height rule 0 writes 0pt, rule 1 writes the height, and any other rule writes
                // the height and marks it as exact.
                if (heightRule == 0) {
                    value.addAttribute("mso-element-frame-height", "0pt");
                } else if (heightRule == 1) {
                    value.addAttribute("mso-element-frame-height", frame.getHeight() + "pt");
                } else {
                    value.addAttribute("mso-element-frame-height", frame.getHeight() + "pt");
                    value.addAttribute("mso-height-rule", "exactly");
                }
                value.addAttribute("mso-element-frame-hspace", frame.getHorizontalSpace() + "pt");
                value.addAttribute("mso-element-frame-vspace", frame.getVerticalSpace() + "pt");
                value.addAttribute("mso-element-wrap", frame.getWrapType() == 0 ? "no-wrap-beside" : "around");
                int verticalAnchor = frame.getVerticalAnchor();
                if (verticalAnchor == 0) {
                    value.addAttribute("mso-element-anchor-vertical", "margin");
                } else if (verticalAnchor == 1) {
                    value.addAttribute("mso-element-anchor-vertical", "page");
                } else {
                    value.addAttribute("mso-element-anchor-vertical", "paragraph");
                }
                int horizontalAnchor = frame.getHorizontalAnchor();
                if (horizontalAnchor == 0) {
                    value.addAttribute("mso-element-anchor-horizontal", "margin");
                } else if (horizontalAnchor == 1) {
                    value.addAttribute("mso-element-anchor-horizontal", "page");
                } else {
                    value.addAttribute("mso-element-anchor-horizontal", "column");
                }
                int horizontalPosition = frame.getHorizontalPosition();
                String left;
                // Values counting down from 2147483646 are named alignments, not distances. Any
                // other value is treated as an offset in hundredths of a point.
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
                    // Adding 5 before dividing by 100 rounds a position in hundredths of a point
                    // to the nearest tenth when printed. For example, 1234 becomes 1239, which
                    // prints as 12.39pt instead of 12.34pt.
                    horizontalPosition += 5;
                    left = horizontalPosition / 100.0F + "pt";
                }
                value.addAttribute("mso-element-left", left);
                int verticalPosition = frame.getVerticalPosition();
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
                    // This uses the same rounding offset as the horizontal position: for example,
                    // 500 becomes 505, which prints as 5.05pt.
                    verticalPosition += 5;
                    top = verticalPosition / 100.0F + "pt";
                }
                value.addAttribute("mso-element-top", top);
                value.addAttribute("mso-element-anchor-lock", frame.isAnchorLocked() ? "locked" : "auto");
                // The rotation and layout-flow values are skipped when the caller asks to ignore
                // text direction. Direction values other than 1 to 4 write nothing.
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
            // The fallback writes a fixed zero-sized frame anchored at the margin and column when
            // the character element is framed.
            if ((AttributeTextBuilder.containsAttribute(this.charElement.getOtherAttr(), 32654)) && (this.pageModel.getFrameSetup(this.charElement) != null)) {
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

    private void writeSupportListBullet(Element element, int bnIndex, byte bnLevel, emo.api.text.element.AttributeSet2 paragraph, long offset) {
        if ((element != null) && (!this.pageModel.isHideBulletNumber(paragraph))) {
            emo.simpletext.style.TextStyle levelStyle = (emo.simpletext.style.TextStyle) this.bnTable.getObject(bnLevel + 53, bnIndex);
            if (levelStyle != null) {
                // The bullet is wrapped in a conditional block, so it renders only where lists are
                // not supported natively.
                Element container = element.addIFElement("[if !supportLists]", (short) 15);
                emo.simpletext.model.SimpleAttributeSet levelAttrs = this.buildParaAttrs(levelStyle);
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
                this.addCharAttributes(levelAttrs, this.charAttributes, styleValue, false, false, false, false);
                if (styleValue.size() > 0) {
                    styleValue.setQuoteStrategy(2);
                    styleElement.add(new CompoundAttribute("style", styleValue));
                }
                Object listText = BNUtility.getListText(this.document, bnIndex, bnLevel, this.pageModel.getParaListSequences(paragraph, bnLevel));
                if (listText != null) {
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
                            paraView = emo.interfacekit.table.TableUtils2.resolveParaView(paraView, offset, false);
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
                        byte followType = levelStyle.getFollowType();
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

    private void writeListTextValue(Element element, emo.simpletext.model.SimpleAttributeSet attrs, emo.api.text.element.AttributeSet2 charSet, emo.simpletext.style.TextStyle levelStyle, Object listText) {
        if ((listText instanceof String)) {
            String text = (String) listText;
            if ((AttributeTextBuilder.hasOwnAttribute(attrs, 106)) && (emo.commonkit.font.FontNameUtil.isSymbolFont(this.pageModel.getLatinNameForFC(attrs)))) {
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
            // Marking the span with mso-list Ignore is what distinguishes this method from
            // writeListTextOnly, which writes no such style.
            DefaultIValue ignoreStyle = new DefaultIValue();
            ignoreStyle.setQuoteStrategy(2);
            ignoreStyle.addAttribute("mso-list", "Ignore");
            element.add(new CompoundAttribute("style", ignoreStyle));
            Element image = element.addElement("img");
            emo.commonkit.font.FontWrapper fontWrapper = emo.commonkit.font.FontCache.getFontWrapper(emo.commonkit.font.FontCache.getFontSetForAttr(attrs, charSet, this.pageModel));
            emo.simpletext.layout.CharStyle charFontAttrsForView = this.pageModel.getCharFontAttrsForView(attrs, charSet, null);
            com.android.a.a.x picture = (com.android.a.a.x) listText;
            // The image keeps the picture's aspect ratio and is sized to the font's top-to-bottom
            // height. For example, a 20x10 picture with a 12pt line height gives a 24x12 image. A
            // picture with zero height makes the ratio infinite or NaN.
            float ratio = (float) picture.getWidth(null) / picture.getHeight(null);
            int height = (int) (fontWrapper.getBottom(charFontAttrsForView) - fontWrapper.getTop(charFontAttrsForView));
            image.addAttribute("width", Integer.toString((int) (height * ratio)));
            image.addAttribute("height", Integer.toString(height));
            String pictureKey = levelStyle.getPictureKey();
            if (pictureKey != null) {
                // The source is written only when the picture key has an entry in attributeCache.
                // The attributeCache must be set before a picture bullet is written.
                String source = this.attributeCache.get(pictureKey);
                if (source != null) {
                    image.addAttribute("src", source);
                }
            }
            image.addAttribute("alt", "*");
        }
        return;
    }

    private void addShadingAttrs(DefaultIValue value, short[] attributes) {
        if (attributes != null) {
            this.addShading(value, this.pageModel.getShadingForeground(attributes), this.pageModel.getShadingBackground(attributes), this.pageModel.getShadingIndex(attributes));
        }
        return;
    }

    private float getCharHeight() {
        // Attribute -293 is in hundredths and is counted twice. For example, a size of 10, a zoom
        // of 1 and a value of 50 give 10 + 1 = 11. Results that are not positive, including NaN,
        // return 0.
        float height = this.pageModel.getFontSize(this.charAttrs) * this.pageModel.getCharZoom(this.charAttrs) + this.pageModel.getAttribute(this.charAttrs, -293) * 2 / 100.0F;
        return !(height > 0.0F) ? 0.0F : height;
    }

    private void writeListTextOnly(Element element, emo.simpletext.model.SimpleAttributeSet attrs, emo.api.text.element.AttributeSet2 charSet, emo.simpletext.style.TextStyle levelStyle, Object listText) {
        if ((listText instanceof String)) {
            String text = (String) listText;
            if ((AttributeTextBuilder.hasOwnAttribute(attrs, 106)) && (emo.commonkit.font.FontNameUtil.isSymbolFont(this.pageModel.getLatinNameForFC(attrs)))) {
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
            emo.commonkit.font.FontWrapper fontWrapper = emo.commonkit.font.FontCache.getFontWrapper(emo.commonkit.font.FontCache.getFontSetForAttr(attrs, charSet, this.pageModel));
            emo.simpletext.layout.CharStyle charFontAttrsForView = this.pageModel.getCharFontAttrsForView(attrs, charSet, null);
            com.android.a.a.x picture = (com.android.a.a.x) listText;
            float ratio = (float) picture.getWidth(null) / picture.getHeight(null);
            int height = (int) (fontWrapper.getBottom(charFontAttrsForView) - fontWrapper.getTop(charFontAttrsForView));
            image.addAttribute("width", Integer.toString((int) (height * ratio)));
            image.addAttribute("height", Integer.toString(height));
            String pictureKey = levelStyle.getPictureKey();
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

    private void addShadingOutput(DefaultIValue value, short[] attributes) {
        if (attributes != null) {
            this.writeBackground(value, this.pageModel.getShadingForeground(attributes), this.pageModel.getShadingBackground(attributes), this.pageModel.getShadingIndex(attributes));
        }
        return;
    }

    private float getParagraphHeight() {
        // The sum is clamped the same way: any result that is not positive, including NaN, returns
        // 0.
        float height = this.charIndentSize * this.charWidth + this.lineSpacing * 2.0F;
        return !(height > 0.0F) ? 0.0F : height;
    }

    private boolean writeListAttrs(emo.api.text.element.AttributeSet2 paragraph, DefaultIValue value, Element element, long offset) {
        short[] attributes = paragraph.getAttributes(this.document);
        boolean hideBulletNumber = this.pageModel.isHideBulletNumber(attributes);
        int index = 0;
        if (hideBulletNumber) {
            // For a paragraph with its bullet hidden, an explicit "mso-list: none" is written only
            // when the character element still carries a visible list. Otherwise nothing is
            // written and the method returns false.
            if ((this.pageModel.getBNIndex(this.charElement) >= 0) && (!this.pageModel.isHideBulletNumber(this.charElement))) {
                value.addAttribute("mso-list", "none");
                return true;
            }
            return false;
        }
        if (AttributeTextBuilder.containsAttribute(attributes, -10)) {
            int bnIndex = this.pageModel.getBNIndex(attributes);
            if (bnIndex >= 0) {
                byte bnLevel = this.pageModel.getBNLevel(attributes);
                if (bnLevel > 8 || bnLevel < 0) {
                    bnLevel = 0;
                }
                emo.simpletext.style.RangeStyle listStyle = (emo.simpletext.style.RangeStyle) this.bnTable.getObject(52, bnIndex);
                if (listStyle != null) {
                    int listId = listStyle.getListId();
                    int overrideId = listStyle.getOverrideId();
                    StringBuilder listBuilder = new StringBuilder();
                    listBuilder.append("l");
                    // A list ID of -1 falls back to the bullet index in the list name, for example
                    // "l3 level2".
                    if (listId == -1) {
                        listBuilder.append(bnIndex);
                    } else {
                        listBuilder.append(listId);
                    }
                    String listName = listBuilder.toString() + " level" + (bnLevel + 1);
                    if (listId != -1) {
                        Hashtable<Integer, emo.style.IntArrayList> overrides = this.listOverrides;
                        if (overrides != null) {
                            emo.style.IntArrayList overrideIds = overrides.get(listId);
                            if (overrideIds != null) {
                                int count = overrideIds.size();
                                for (; index < count; index++) {
                                    if (overrideId == overrideIds.get(index)) {
                                        StringBuilder lfoBuilder = new StringBuilder();
                                        lfoBuilder.append(listName);
                                        lfoBuilder.append(" lfo");
                                        // The lfo number is the override's position plus 2, so the
                                        // first override is lfo2. A list without a list ID always
                                        // uses lfo1.
                                        index += 2;
                                        lfoBuilder.append(index);
                                        value.addAttribute("mso-list", lfoBuilder.toString());
                                        this.writeSupportListBullet(element, bnIndex, bnLevel, paragraph, offset);
                                        return true;
                                    }
                                }
                            }
                        }
                        // When the override is not registered, the list name is written without an
                        // lfo suffix.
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
                // Paragraphs without attribute -10 still get the fallback bullet, but the method
                // returns false because no mso-list value was written.
                this.writeSupportListBullet(element, bnIndex, bnLevel <= 8 && bnLevel >= 0 ? bnLevel : (byte) 0, paragraph, offset);
            }
        }
        return false;
    }
}
