/*
 * Lays out and paints one run of base text together with its phonetic (pinyin) annotation. The run
 * reserves room for whichever of the two is wider and draws the annotation beside the text
 * according to the run's direction. layoutText must run first: it resolves the fonts, colours,
 * character attributes and the annotation TextRun that getPositionAt, measureText and both paint
 * paths read. getPositionAt then measures the text and fixes the run's width or height. paint and
 * paintTextAnimation draw the annotation and text through paintPinyin or paintPinyinWithColors and
 * then draw decorations from the returned base-text origin. dispose resets the run's state, and
 * release hands it back to NodeFactory.alPool while freeFlag is clear.
 */
package emo.wp.layout;

import android.graphics.Canvas;

import com.android.a.a.g;
import com.android.a.a.k;
import com.android.a.a.aa;
import com.android.a.a.ae;
import emo.commonkit.FillAttrKit;
import emo.commonkit.MeasureUtil;
import emo.commonkit.border.ManagedBorderBox;
import emo.commonkit.font.CompatFont;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontFamilyGroup;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.pool.MemBlock;
import emo.commonkit.pool.PooledItem;
import emo.ebeans.ThemeColors;
import emo.gradient.ExtendedGradientSpec;
import emo.i.view.TextAnimator;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.StyledView;
import emo.i.i.layout.ViewBounds;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.edit.TextRun;
import emo.simpletext.layout.BaseElement;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.ElementDecoration;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.layout.TextLayoutUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.layout.ColorHelper;
import emo.layout.TextUtils2;
import emo.wp.funcs.phonetic.PinyinUtil;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;

/**
 * Layout leaf that draws a run of base text with its phonetic (pinyin) annotation beside it. The
 * annotation sits above the text in orientations 0 and 1, and to the side in 2 and 3. The run is
 * pooled: release() hands it back to NodeFactory.alPool unless freeFlag is already set.
 */
public class PhoneticRun extends BaseElement implements PooledItem, TextAnimator, StyledView {

    /**
     * Offset of the run from its ancestor's start; getStartOffset adds it to getParentStart.
     */
    protected int relativeStart;
    /**
     * Number of base-text chars in the run; setLength stores it relative to relativeStart, and
     * getPositionAt sets it to 0 when the run does not fit.
     */
    protected int length;
    protected CompositeFont textFont;
    /**
     * Font for the annotation, built in layoutText from pinyinData's own font and halved when the
     * double-line attribute is 2.
     */
    protected CompositeFont pinyinFont;
    protected CharStyle charAttrs;
    /**
     * Annotation attributes built by applyPinyinSpacing from charAttrs; measureText measures the
     * annotation with them.
     */
    protected CharStyle pinyinAttrs;
    protected com.android.a.a.g textColor;
    /**
     * The annotation chars with their size, style index and colour; either read from the element's
     * attributes or generated from the first char in layoutText.
     */
    private TextRun pinyinData;
    /**
     * Thickness and offset handed to ViewUtil.drawTextDecoration by paint.
     */
    public float extraX, extraY;
    public byte position;
    /**
     * Render flags taken from the font group in layoutText; bit 28 is added when the context hides
     * hidden text, and paint then skips hidden runs.
     */
    public int fontStyle;
    /**
     * True while the run owes nothing to the pool; release only returns the run when this is false
     * and then sets it back to true.
     */
    private boolean freeFlag = true;
    /**
     * Index into the element's raw chars, or -1 to read the text from the document instead; set by
     * setOffset.
     */
    public int textIndex = -1;
    private boolean hidden;
    /**
     * Cached base-text and annotation extents; getPositionAt and measureText refresh the text
     * pair, and layoutText refreshes the annotation pair.
     */
    private float textWidth;
    private float textHeight;
    private float pinyinWidth;
    private float pinyinHeight;
    /**
     * lineBreakFlag above 0 lets getPositionAt accept a run wider than the room left; align is
     * passed to every layoutLeafChars call.
     */
    private byte lineBreakFlag, align;
    private ElementDecoration textEffect;
    /**
     * Fill paints for the base text and the annotation strip, cached between paints so gradient
     * paints are only re-bounded; layoutText clears both so the next paint rebuilds them.
     */
    private com.android.a.a.aa pinyinPaint, pinyinBorderPaint;
    private boolean marked;
    /**
     * Pool bookkeeping kept for the PooledItem interface.
     */
    private int indexInBlock;
    private MemBlock memBlock;
    /**
     * Arabic tatweel, measured by getAdjustedSpan as the unit by which the run may be stretched.
     */
    private static final char TATWEEL = '\u0640';

    /**
     * Only binds the element; fonts, colours and pinyinData stay null until layoutText runs.
     */
    public PhoneticRun(Paragraph e) {
        setElement(e);
    }

    /**
     * Sums each annotation char's width in the plain font with default attributes; an empty
     * annotation gives 0. measureText measures with pinyinAttrs instead.
     */
    private float measurePinyinWidth() {
        float w = 0;
        char[] text = pinyinData.getChars();
        for (int i = 0; i < text.length; i++) {
            w += pinyinFont.normalFont.measureCharWithFlags(text[i], CharStyle.DEFAULT, false, fontStyle);
        }
        return w;
    }

    /**
     * Full line height of the annotation font with default attributes.
     */
    private float measurePinyinHeight() {
        return pinyinFont.measureHeight(CharStyle.DEFAULT);
    }

    /**
     * Ascent plus descent of the base-text font, cached as textHeight.
     */
    private float measureTextHeight() {
        return textFont.measureAscent(charAttrs) + textFont.measureDescent(charAttrs);
    }

    /**
     * Draws the annotation and the base text, centring or end-aligning the narrower of the two by
     * pinyinData's style index. Returns the base text's starting point {cx, cy} for the decoration
     * pass, or {0, 0} when the run has no text.
     */
    private float[] paintPinyin(FontGraphics g, float x, float y, long start, long end, float scale) {
        Document2 doc = getDocument();
        char[] text;
        // The raw element array is used only when textIndex is set and the run fits inside the
        // element; for example textIndex 2, length 1 and element length 5 copy one char from index
        // 2. Otherwise the chars come from the document range.
        if (textIndex == -1 || textIndex + length > this.element.getLength(doc)) {
            text = doc.getText(start, end - start).toCharArray();
        } else {
            int count = (int) (end - start);
            text = new char[count];
            System.arraycopy(((TextLeafElement) this.element).getCharsRaw(), textIndex, text, 0, count);
        }
        // An empty range returns early, before any paint state is saved or changed.
        if (text.length == 0) {
            return new float[]{0, 0};
        }
        com.android.a.a.g textDefaultClr;
        int styleIndex = pinyinData.getStyleIndex();
        // Half the width gap between text and annotation, used to centre the narrower one;
        // textWidth 20 and pinyinWidth 12 give dw 4.
        float dw = Math.abs((textWidth - pinyinWidth) / 2);
        float tm;
        // px/py: pinyin position, cx/cy: base text position
        float px, py, cx, cy;
        // In vertical directions the ascent becomes the horizontal offset of the base text from x.
        tm = textFont.measureAscent(charAttrs);
        // Saved here and restored after both draws so later views keep the caller's paint.
        com.android.a.a.aa oldPaint = g.getPaint();

        // Annotation colour: the normal style colour for content kind 27; for content types other
        // than 8 and 11 the annotation's own colour, falling back to textColor; otherwise
        // THEME_LINE.
        if (getRoot().getLayoutContext().textModel.contentKind == 27) { // choice: attrEnv is the context's textModel, boxType its contentKind (TextRun reads contentKind 27 there)
            textDefaultClr = doc.getAttributeStyleManager().getNormalColor();
        } else if (doc.getContentType() != 8
                && doc.getContentType() != 11) {
            textDefaultClr = pinyinData.getColor(AuxSheetUtil.getSysSheetDefaults(getDocument())) == null ? textColor : pinyinData.getColor(AuxSheetUtil.getSysSheetDefaults(getDocument()));
        } else {
            textDefaultClr = com.android.a.a.g.THEME_LINE;
        }

        // Vertical directions put the annotation beside the text on the x axis. Direction 3 places
        // it left of x by its height plus pinyinData's size, and direction 2 places it right of
        // the text's full height plus that size. Text and annotation then share the y start.
        if (direction != 0 && direction != 1) {
            if (direction == 3) {
                px = pinyinFont.measureAscent(CharStyle.DEFAULT) + x - pinyinHeight - pinyinData.getSize();
            } else {
                float base = textFont.measureHeight(charAttrs) + x + pinyinFont.measureAscent(CharStyle.DEFAULT);
                px = pinyinData.getSize() + base;
                tm = textFont.measureAscent(charAttrs);
            }
            cx = tm + x;
            cy = y;
            py = cy;
        } else {
            // Horizontal directions put the annotation's baseline above the text by the annotation
            // height plus pinyinData's size, and the text baseline at y plus the text ascent.
            py = pinyinFont.measureAscent(CharStyle.DEFAULT) + y - pinyinHeight - pinyinData.getSize();
            cy = textFont.measureAscent(charAttrs) + y;
            px = x;
            cx = px;
        }

        // Directions 1 and 3 run reversed, so drawing starts from the far edge of the run's width
        // or height.
        if (direction == 1) {
            px += this.width;
            cx += this.width;
        } else if (direction == 3) {
            py += this.height;
            cy += this.height;
        }

        // Text effects are only applied when the graphics' show type is 0; any other show type
        // draws plain colours.
        int writePaintType = g.getShowType();

        int graphType;
        ExtendedGradientSpec gspBorder;
        ExtendedGradientSpec gspInnerBorder;
        // A gradient fill's angle is turned to match the direction for this paint and put back in
        // the type 2 branch below, so the shared effect object keeps its stored angle.
        if (textEffect != null && writePaintType == 0) {
            float dashsv = 0;
            if (textEffect.fill != null && textEffect.fill.type == 2
                    && textEffect.fill.gradient != null) {
                dashsv = textEffect.fill.gradient.angle;
                textEffect.fill.gradient.angle = ViewUtil.rotateAngle(direction, dashsv);
            }
            g.setTextEffectAttrs(textEffect);

            com.android.a.a.ae bounds = null;
            com.android.a.a.ae borderbounds = null;

            // Bounds are only needed for gradient or texture fills and gradient outlines. bounds
            // covers the run, and borderbounds covers the annotation's strip on the side the
            // direction puts it.
            if ((textEffect.fill != null
                    && (textEffect.fill.type == 2
                    || textEffect.fill.type == 3))
                    || (textEffect.outline != null
                    && textEffect.outline.gradient != null)) {
                bounds = FontCache.getRectShape(x, y, this.width, this.height, scale);
                if (direction == 0) {
                    borderbounds = FontCache.getRectShape(x, y - pinyinHeight, this.width, pinyinHeight, scale);
                }
                if (direction == 2) {
                    borderbounds = FontCache.getRectShape(x + this.width, y, pinyinHeight, this.height, scale);
                }
                if (direction == 3) {
                    borderbounds = FontCache.getRectShape(x - pinyinHeight, y - pinyinHeight, pinyinHeight, this.height, scale);
                }
                if (direction == 1) {
                    borderbounds = FontCache.getRectShape(x, y, this.width, pinyinHeight, scale);
                }
            }

            // A gradient outline gets two paints, one over the run and one over the annotation
            // strip, built with the rotated angle; the angle is then restored.
            if (textEffect.outline != null
                    && textEffect.outline.gradient != null) {
                float borderAngle = textEffect.outline.gradient.angle;
                textEffect.outline.gradient.angle = ViewUtil.rotateAngle(direction, borderAngle);
                gspBorder = FillAttrKit.createGradientPaint(textEffect.outline.gradient, bounds);
                gspInnerBorder = FillAttrKit.createGradientPaint(textEffect.outline.gradient, borderbounds);
                textEffect.outline.gradient.angle = borderAngle;
            } else {
                gspBorder = null;
                gspInnerBorder = null;
            }

            // Fill types: 1 is a solid colour falling back to textColor, 2 a gradient whose cached
            // paints only get new bounds, 3 a texture, and 4 a pattern shared by both paints. Any
            // other type draws with plain colours (graphType 0).
            if (textEffect.fill != null && textEffect.fill.type > 0) {
                if (textEffect.fill.type == 1) {
                    pinyinPaint = textEffect.fill.solid.color == null ? textColor : textEffect.fill.solid.color;
                    graphType = 1;
                } else if (textEffect.fill.type == 2) {
                    if (pinyinPaint == null) {
                        pinyinPaint = FillAttrKit.createGradientPaint(textEffect.fill.gradient, bounds);
                    } else if (pinyinPaint instanceof ExtendedGradientSpec) {
                        ((ExtendedGradientSpec) pinyinPaint).setBounds(bounds);
                    }
                    if (pinyinBorderPaint == null) {
                        pinyinBorderPaint = FillAttrKit.createGradientPaint(textEffect.fill.gradient, borderbounds);
                    } else if (pinyinBorderPaint instanceof ExtendedGradientSpec) {
                        ((ExtendedGradientSpec) pinyinBorderPaint).setBounds(borderbounds);
                    }
                    if (textEffect.fill.gradient != null) {
                        textEffect.fill.gradient.angle = dashsv;
                    }
                    graphType = 1;
                } else if (textEffect.fill.type == 3) {
                    pinyinPaint = FillAttrKit.createTexturePaint(textEffect.fill.texture, bounds);
                    pinyinBorderPaint = FillAttrKit.createTexturePaint(textEffect.fill.texture, borderbounds);
                    graphType = 1;
                } else if (textEffect.fill.type != 4) {
                    graphType = 0;
                } else {
                    pinyinBorderPaint = pinyinPaint = FillAttrKit.createPatternPaint(textEffect.fill.pattern);
                    graphType = 1;
                }
            } else {
                graphType = 0;
            }
        } else {
            gspInnerBorder = null;
            gspBorder = null;
            graphType = 0;
        }

        // Taken before the alignment shifts below, so the decoration origin is the unshifted
        // base-text start.
        float[] advance = new float[]{cx, cy};
        com.android.a.a.k pinyinSpec = pinyinFont.getFont();
        // Fonts are scaled only when drawing at a zoom other than 1.
        if (scale != 1.0f) {
            pinyinSpec = FontCache.scaleFontSet((FontFamilyGroup) pinyinSpec, scale);
        }
        com.android.a.a.k textSpec = textFont.getFont();
        if (scale != 1.0f) {
            textSpec = FontCache.scaleFontSet((FontFamilyGroup) textSpec, scale);
        }
        // Text narrower than the annotation: the annotation is drawn at its origin and the text is
        // shifted instead.
        if (textWidth < pinyinWidth) {
            g.setFont(pinyinSpec, pinyinAttrs);
            if (gspInnerBorder != null) {
                g.setBorderPaint(gspInnerBorder);
            }
            // The annotation uses the strip paint only when an effect fill is active, the
            // annotation has no colour of its own, and a strip paint exists. Even then it is set
            // only for fill types 2 and above; in every other case the resolved annotation colour
            // is used.
            if (graphType != 0 && pinyinData.getColor(AuxSheetUtil.getSysSheetDefaults(getDocument())) == null
                    && pinyinBorderPaint != null) {
                if (textEffect != null && textEffect.fill != null && textEffect.fill.type >= 2) {
                    g.setPaint(pinyinBorderPaint);
                }
            } else {
                g.setColor(textDefaultClr);
            }
            char[] ptext = pinyinData.getChars();
            // The annotation is drawn first, with the annotation font and its own colour or paint.
            if (ptext != null) {
                ViewUtil.layoutLeafChars(ptext, ptext.length, px, py, g, pinyinFont, null, 0, 0, direction, align, false, 0, 0, scale);
            }

            g.setFont(textSpec, charAttrs);
            if (gspBorder != null) {
                g.setBorderPaint(gspBorder);
            }
            if (graphType == 0) {
                g.setColor(textColor);
            } else {
                if (textEffect != null && textEffect.fill != null) {
                    g.setPaint(pinyinPaint);
                }
            }
            // Style index 0 centres the text under the annotation (shift by dw), 1 leaves it at
            // the start, and any other value pushes it to the end (shift by 2·dw). Horizontal
            // example: dw 4 with style 0 moves the text to x+4. In vertical directions px becomes
            // the text's x and cy takes the shifted y.
            if (styleIndex == 0) {
                if (direction != 0) {
                    if (direction == 1) {
                        px -= dw;
                    } else {
                        if (direction == 3) {
                            py -= dw;
                        } else {
                            py += dw;
                        }
                        px = cx;
                        cy = py;
                    }
                } else {
                    px += dw;
                }
            } else if (styleIndex == 1) {
                if (direction != 0 && direction != 1) {
                    px = cx;
                    cy = py;
                }
            } else {
                if (direction != 0) {
                    if (direction == 1) {
                        px -= 2 * dw;
                    } else {
                        if (direction == 3) {
                            py -= 2 * dw;
                        } else {
                            py += 2 * dw;
                        }
                        px = cx;
                        cy = py;
                    }
                } else {
                    px += 2 * dw;
                }
            }
            // charAttrs.size is saved, set to 0 for the base-text draw and restored afterwards, so
            // that call sees no size while paint's decoration check still does.
            byte changeJH = (byte) charAttrs.size;
            charAttrs.size = 0;
            ViewUtil.layoutLeafChars(text, text.length, px, cy, g, textFont, null, 0, 0, direction, align, false, 0, fontStyle, scale);
            charAttrs.size = changeJH;
        } else {
            // Annotation narrower than or as wide as the text: the text stays at (cx, cy) and the
            // annotation is shifted from it. For example, dw 4 in direction 0 with style 0 places
            // the annotation at cx+4.
            g.setFont(pinyinSpec, pinyinAttrs);
            if (gspInnerBorder != null) {
                g.setBorderPaint(gspInnerBorder);
            }

            if (graphType != 0 && pinyinData.getColor(AuxSheetUtil.getSysSheetDefaults(getDocument())) == null
                    && pinyinBorderPaint != null) {
                if (textEffect != null && textEffect.fill != null && textEffect.fill.type >= 2) {
                    g.setPaint(pinyinBorderPaint);
                }
            } else {
                g.setColor(textDefaultClr);
            }
            if (styleIndex == 0) {
                if (direction != 0) {
                    if (direction == 1) {
                        px = cx - dw;
                    } else if (direction == 3) {
                        py = cy - dw;
                    } else {
                        py = cy + dw;
                    }
                } else {
                    px = cx + dw;
                }
            } else if (styleIndex == 1) {
                if (direction != 0 && direction != 1) {
                    py = cy;
                } else {
                    px = cx;
                }
            } else {
                if (direction != 0) {
                    if (direction == 1) {
                        px = cx - 2 * dw;
                    } else if (direction == 3) {
                        py = cy - 2 * dw;
                    } else {
                        py = cy + 2 * dw;
                    }
                } else {
                    px = cx + 2 * dw;
                }
            }
            char[] ptext = pinyinData.getChars();
            if (ptext != null) {
                ViewUtil.layoutLeafChars(ptext, ptext.length, px, py, g, pinyinFont, null, 0, 0, direction, align, false, 0, 0, scale);
            }
            g.setFont(textSpec, charAttrs);
            if (gspBorder != null) {
                g.setBorderPaint(gspBorder);
            }
            if (graphType == 0) {
                g.setColor(textColor);
            } else {
                if (textEffect != null && textEffect.fill != null) {
                    g.setPaint(pinyinPaint);
                }
            }
            byte changeJH = (byte) charAttrs.size;
            charAttrs.size = 0;
            ViewUtil.layoutLeafChars(text, text.length, cx, cy, g, textFont, null, 0, 0, direction, align, false, 0, fontStyle, scale);
            charAttrs.size = changeJH;
        }
        // Effect attributes, border paint and paint are reset so the next view does not inherit
        // them.
        if (textEffect != null) {
            g.setTextEffectAttrs(ElementDecoration.EMPTY);
        }
        if (gspBorder != null || gspInnerBorder != null) {
            g.setBorderPaint(null);
        }
        g.setPaint(oldPaint);
        return advance;
    }

    /**
     * Animation variant of paintPinyin that always reads the text from the document. It draws the
     * base text with the supplied font ccf and colours, and centres using phoneticTextWidth rather
     * than textWidth. The return value is the same unshifted {cx, cy} origin.
     */
    private float[] paintPinyinWithColors(FontGraphics g, float x, float y, long start, long end, float scale,
            com.android.a.a.g textClr, com.android.a.a.g textDefaultClr, CompositeFont ccf, float phoneticTextWidth) {
        Document2 doc = getDocument();
        char[] text;

        text = doc.getText(start, end - start).toCharArray();

        if (text.length == 0) {
            return new float[]{0, 0};
        }
        int styleIndex = pinyinData.getStyleIndex();
        // Half the gap between the animated text width and the annotation width, as in
        // paintPinyin.
        float dw = Math.abs((phoneticTextWidth - pinyinWidth) / 2);
        float tm;
        // px/py: pinyin position, cx/cy: base text position
        float px, py, cx, cy;
        tm = ccf.measureAscent(charAttrs);
        com.android.a.a.aa oldPaint = g.getPaint();

        // Positions are computed as in paintPinyin but from ccf's metrics, so an animated font
        // size moves the annotation too.
        if (direction != 0 && direction != 1) {
            if (direction == 3) {
                px = pinyinFont.measureAscent(CharStyle.DEFAULT) + x - pinyinHeight - pinyinData.getSize();
            } else {
                float base = ccf.measureHeight(charAttrs) + x + pinyinFont.measureAscent(CharStyle.DEFAULT);
                px = pinyinData.getSize() + base;
                tm = ccf.measureAscent(charAttrs);
            }
            cx = tm + x;
            cy = y;
            py = cy;
        } else {
            py = pinyinFont.measureAscent(CharStyle.DEFAULT) + y - pinyinHeight - pinyinData.getSize();
            cy = ccf.measureAscent(charAttrs) + y;
            px = x;
            cx = px;
        }

        if (direction == 1) {
            px += this.width;
            cx += this.width;
        } else if (direction == 3) {
            py += this.height;
            cy += this.height;
        }

        // Captured before the alignment shifts, as in paintPinyin.
        float[] advance = new float[]{cx, cy};
        com.android.a.a.k pinyinSpec = pinyinFont.getFont();
        if (scale != 1.0f) {
            pinyinSpec = FontCache.scaleFontSet((FontFamilyGroup) pinyinSpec, scale);
        }
        com.android.a.a.k textSpec = ccf.getFont();
        if (scale != 1.0f) {
            textSpec = FontCache.scaleFontSet((FontFamilyGroup) textSpec, scale);
        }
        // only bold/italic is carried over to the pinyin attributes
        CharStyle plainAttrs = new CharStyle();
        // The annotation only takes bold/italic values 2 or 3 from the text; every other attribute
        // stays at the CharStyle default.
        if (charAttrs.boldItalic == 2 || charAttrs.boldItalic == 3) {
            plainAttrs.boldItalic = charAttrs.boldItalic;
        }

        int writePaintType = g.getShowType();

        int graphType;
        ExtendedGradientSpec gspBorder;
        ExtendedGradientSpec gspInnerBorder;
        // Effect setup mirrors paintPinyin: the angle is rotated for the direction, and the two
        // bounds and cached paints are rebuilt or re-bounded.
        if (textEffect != null && writePaintType == 0) {
            float dashsv;
            if (textEffect.fill != null && textEffect.fill.type == 2
                    && textEffect.fill.gradient != null) {
                dashsv = textEffect.fill.gradient.angle;
                textEffect.fill.gradient.angle = ViewUtil.rotateAngle(direction, dashsv);
            } else {
                dashsv = 0;
            }
            g.setTextEffectAttrs(textEffect);

            com.android.a.a.ae bounds = null;
            com.android.a.a.ae borderbounds = null;

            if ((textEffect.fill != null
                    && (textEffect.fill.type == 2
                    || textEffect.fill.type == 3))
                    || (textEffect.outline != null
                    && textEffect.outline.gradient != null)) {
                bounds = FontCache.getRectShape(x, y, this.width, this.height, scale);
                if (direction == 0) {
                    borderbounds = FontCache.getRectShape(x, y - pinyinHeight, this.width, pinyinHeight, scale);
                }
                if (direction == 2) {
                    borderbounds = FontCache.getRectShape(x + this.width, y, pinyinHeight, this.height, scale);
                }
                if (direction == 3) {
                    borderbounds = FontCache.getRectShape(x - pinyinHeight, y - pinyinHeight, pinyinHeight, this.height, scale);
                }
                if (direction == 1) {
                    borderbounds = FontCache.getRectShape(x, y, this.width, pinyinHeight, scale);
                }
            }

            if (textEffect.outline != null
                    && textEffect.outline.gradient != null) {
                float borderAngle = textEffect.outline.gradient.angle;
                textEffect.outline.gradient.angle = ViewUtil.rotateAngle(direction, borderAngle);
                gspBorder = FillAttrKit.createGradientPaint(textEffect.outline.gradient, bounds);
                gspInnerBorder = FillAttrKit.createGradientPaint(textEffect.outline.gradient, borderbounds);
                textEffect.outline.gradient.angle = borderAngle;
            } else {
                gspBorder = null;
                gspInnerBorder = null;
            }

            if (textEffect.fill != null && textEffect.fill.type > 0) {
                if (textEffect.fill.type == 1) {
                    pinyinPaint = textEffect.fill.solid.color == null ? textColor : textEffect.fill.solid.color;
                    graphType = 1;
                } else if (textEffect.fill.type == 2) {
                    if (pinyinPaint == null) {
                        pinyinPaint = FillAttrKit.createGradientPaint(textEffect.fill.gradient, bounds);
                    } else if (pinyinPaint instanceof ExtendedGradientSpec) {
                        ((ExtendedGradientSpec) pinyinPaint).setBounds(bounds);
                    }
                    if (pinyinBorderPaint == null) {
                        pinyinBorderPaint = FillAttrKit.createGradientPaint(textEffect.fill.gradient, borderbounds);
                    } else if (pinyinBorderPaint instanceof ExtendedGradientSpec) {
                        ((ExtendedGradientSpec) pinyinBorderPaint).setBounds(borderbounds);
                    }
                    if (textEffect.fill.gradient != null) {
                        textEffect.fill.gradient.angle = dashsv;
                    }
                    graphType = 1;
                } else if (textEffect.fill.type == 3) {
                    pinyinPaint = FillAttrKit.createTexturePaint(textEffect.fill.texture, bounds);
                    pinyinBorderPaint = FillAttrKit.createTexturePaint(textEffect.fill.texture, borderbounds);
                    graphType = 1;
                } else if (textEffect.fill.type != 4) {
                    graphType = 0;
                } else {
                    pinyinBorderPaint = pinyinPaint = FillAttrKit.createPatternPaint(textEffect.fill.pattern);
                    graphType = 1;
                }
            } else {
                graphType = 0;
            }
        } else {
            gspInnerBorder = null;
            gspBorder = null;
            graphType = 0;
        }

        // In this text-narrower branch the strip border paint is not applied before the annotation
        // is drawn, unlike the other branch.
        if (phoneticTextWidth < pinyinWidth) {
            g.setFont(pinyinSpec, plainAttrs);
            if (graphType != 0 && pinyinData.getColor(AuxSheetUtil.getSysSheetDefaults(getDocument())) == null
                    && pinyinBorderPaint != null) {
                if (textEffect != null && textEffect.fill != null && textEffect.fill.type >= 2) {
                    g.setPaint(pinyinBorderPaint);
                }
            } else {
                g.setColor(textDefaultClr);
            }
            char[] ptext = pinyinData.getChars();
            if (ptext != null) {
                ViewUtil.layoutLeafChars(ptext, ptext.length, px, py, g, pinyinFont, null, 0, 0, direction, align, false, 0, fontStyle, scale);
            }
            g.setFont(textSpec, charAttrs);
            if (gspBorder != null) {
                g.setBorderPaint(gspBorder);
            }
            if (graphType == 0) {
                g.setColor(textClr);
            } else {
                if (textEffect != null && textEffect.fill != null) {
                    g.setPaint(pinyinPaint);
                }
            }
            // Same style-index placement as paintPinyin: 0 centres by dw, 1 aligns the starts, any
            // other value aligns the ends by 2·dw.
            if (styleIndex == 0) {
                if (direction != 0) {
                    if (direction == 1) {
                        px -= dw;
                    } else {
                        if (direction == 3) {
                            py -= dw;
                        } else {
                            py += dw;
                        }
                        cy = py;
                        px = cx;
                    }
                } else {
                    px += dw;
                }
            } else if (styleIndex == 1) {
                if (direction != 0 && direction != 1) {
                    cy = py;
                    px = cx;
                }
            } else {
                if (direction != 0) {
                    if (direction == 1) {
                        px -= 2 * dw;
                    } else {
                        if (direction == 3) {
                            py -= 2 * dw;
                        } else {
                            py += 2 * dw;
                        }
                        cy = py;
                        px = cx;
                    }
                } else {
                    px += 2 * dw;
                }
            }
            // Unlike paintPinyin, charAttrs.size is left as it is for this draw.
            ViewUtil.layoutLeafChars(text, text.length, px, cy, g, ccf, null, 0, 0, direction, align, false, 0, fontStyle, scale);
        } else {
            g.setFont(pinyinSpec, plainAttrs);
            if (gspInnerBorder != null) {
                g.setBorderPaint(gspInnerBorder);
            }
            if (graphType != 0 && pinyinData.getColor(AuxSheetUtil.getSysSheetDefaults(getDocument())) == null
                    && pinyinBorderPaint != null) {
                if (textEffect != null && textEffect.fill != null && textEffect.fill.type >= 2) {
                    g.setPaint(pinyinBorderPaint);
                }
            } else {
                g.setColor(textDefaultClr);
            }
            // Annotation shifted from the text's origin by dw or 2·dw; reversed horizontal
            // direction 1 shifts it left.
            if (styleIndex == 0) {
                if (direction == 0) {
                    px = cx + dw;
                } else if (direction != 1) {
                    if (direction == 3) {
                        py = cy - dw;
                    } else {
                        py = cy + dw;
                    }
                } else {
                    px = cx - dw;
                }
            } else if (styleIndex == 1) {
                if (direction != 0 && direction != 1) {
                    py = cy;
                } else {
                    px = cx;
                }
            } else {
                if (direction == 0) {
                    px = cx + dw * 2;
                } else if (direction != 1) {
                    if (direction == 3) {
                        py = cy - 2 * dw;
                    } else {
                        py = cy + 2 * dw;
                    }
                } else {
                    px = cx - dw * 2;
                }
            }
            char[] ptext = pinyinData.getChars();
            if (ptext != null) {
                ViewUtil.layoutLeafChars(ptext, ptext.length, px, py, g, pinyinFont, null, 0, 0, direction, align, false, 0, fontStyle, scale);
            }
            g.setFont(textSpec, charAttrs);
            if (gspBorder != null) {
                g.setBorderPaint(gspBorder);
            }
            if (graphType == 0) {
                g.setColor(textClr);
            } else {
                if (textEffect != null && textEffect.fill != null) {
                    g.setPaint(pinyinPaint);
                }
            }
            // The text origin is truncated to whole units before drawing here.
            ViewUtil.layoutLeafChars(text, text.length, (int) cx, (int) cy, g, ccf, null, 0, 0, direction, align, false, 0, fontStyle, scale);
        }
        if (textEffect != null) {
            g.setTextEffectAttrs(ElementDecoration.EMPTY);
        }
        if (gspBorder != null || gspInnerBorder != null) {
            g.setBorderPaint(null);
        }
        g.setPaint(oldPaint);
        return advance;
    }

    @Override
    public float getAdjustedSpan(byte orientation, float newLength) {
        float w = textFont.measureReservedChar(TATWEEL, charAttrs, false, fontStyle);
        float delta = newLength - w;
        if (delta > 0) {
            if (orientation == 0) {
                this.width += w;
            } else {
                this.height += w;
            }
            return w;
        } else {
            return 0;
        }
    }

    @Override
    public float getTextAscent(Document2 doc) {
        return textFont.measureHeight(charAttrs);
    }

    @Override
    public float measureRange(Document2 doc, LayoutContext ctx, CharAttributes ca) {
        return Math.max((!(pinyinWidth >= textWidth) ? textWidth : pinyinWidth), 1);
    }

    @Override
    public float measureSpan(Document2 doc, LayoutContext ctx, CharAttributes ca, long start, long end, boolean onlyBody) {
        float w = Math.max((!(pinyinWidth >= textWidth) ? textWidth : pinyinWidth), 1);
        if (onlyBody) {
            if (direction != 0 && direction != 1) {
                if (direction == 3) {
                    w += getBorder() != null ? ((ManagedBorderBox) getBorder()).getBottomExtent() : 0;
                } else {
                    w += getBorder() != null ? ((ManagedBorderBox) getBorder()).getTopExtent() : 0;
                }
            } else {
                w += getBorder() != null ? ((ManagedBorderBox) getBorder()).getLeftExtent() : 0;
            }
        }
        return w;
    }

    @Override
    public int getRelativeStart() {
        return relativeStart;
    }

    @Override
    public int getPositionAt(Document2 doc, LayoutContext ctx, ParagraphAttributes pa, CharAttributes ca, float width, int yFit, Paragraph itemInfo) {
        long startOffset = getStartOffset(doc);
        long endOffset = startOffset + length;
        String txt = doc.getTextString(startOffset, endOffset - startOffset);
        textWidth = textFont.measureString(txt, charAttrs, false, fontStyle);
        textHeight = measureTextHeight();
        float fitWidth = getMinWidth(doc, ctx, ca);
        // Both sides are rounded up unless their fraction is below 0.05. fitWidth 20.1 against
        // width 20.0 compares 21 to 20 and fails, while 20.04 against 20.0 compares 20 to 20 and
        // fits.
        if ((int) (fitWidth + 0.95f) > (int) (width + 0.95f)
                && !TextLayoutUtil.isBitSet(yFit, 0x04)
                && lineBreakFlag <= 0) {
            length = 0;
            yFit = 1;
        } else {
            yFit = 0;
        }
        // The fitted span is stored on the axis the text runs along, even when the run was
        // emptied.
        if (direction != 1 && direction != 0) {
            this.height = fitWidth;
        } else {
            this.width = fitWidth;
        }
        return yFit;
    }

    @Override
    public LayoutView createView(Document2 doc, long begin, long offset) {
        return null;
    }

    @Override
    public void setAlignment(byte align) {
        this.align = align;
    }

    @Override
    public void setIndentX(float x) { // choice: the decoration line thickness drawDecorationLines takes, under StyledView's name
        extraX = x;
    }

    @Override
    public void setRelativeStart(int relativeStart) {
        this.relativeStart = relativeStart;
    }

    @Override
    public void setOffset(long i) {
        this.textIndex = (int) i;
    }

    @Override
    public void layoutText(Document2 doc, Paragraph par, LayoutContext lc, CharAttributes ca, ParagraphAttributes pa) {
        AttributeSet2 pas = this.element.getAttributes();
        AttributeSet2 dpas = par == null ? null : par.getAttributes();
        AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
        boolean isThemeOrLayout = ContentTypeUtil.isThemeOrLayout(doc.getContentType());
        boolean isBox = lc.textModel.bodyText; // choice: "inBox" read as textModel.bodyText, as the twins TextRunView2/3 branch (contentKind 23 inside, border unless skipBorder)
        boolean applyCharAttrs = true;
        boolean isTheme;
        FontFamilyGroup ffg;
        // Body text takes its font from the box family. In ordinary documents with content kind
        // 23, the family is rescaled to style 30's size; for instance a style size times ratio of
        // 24 over a family size of 12 doubles it.
        if (isBox) {
            boolean isAutoNum = !isThemeOrLayout && lc.textModel.contentKind == 23;
            ffg = FontCache.createBoxFamily(pas, dpas, asm, !isAutoNum && ca.useStyleFont);
            if (isAutoNum) {
                SimpleAttributeSet sasDefault = new SimpleAttributeSet(asm.getStyleByID(30));
                ffg = FontCache.scaleFontSet(ffg, asm.getFontSize(sasDefault, sasDefault) * MeasureUtil.ratio / ffg.getSize());
            }

            textFont = FontCache.getFontInfo(ffg);
            // Theme and layout documents of content types 8 and 11 use THEME_TEXT; other theme or
            // layout documents resolve the colour from the paragraph view; ordinary documents ask
            // the style manager.
            if (isThemeOrLayout) {
                if ((doc.getContentType() == 8)
                        || (doc.getContentType() == 11)) {
                    textColor = com.android.a.a.g.THEME_TEXT;
                    isTheme = true;
                } else {
                    textColor = ColorHelper.resolveElementColor(this, (ParaView) getLeafParent(), doc);
                    isTheme = false;
                }
            } else {
                textColor = asm.getFontColorForView(pas, dpas, false, ca.hidden, pa.styleIndex); // choice: the char flag and para int FloatView.initFont passes here (hidden, styleIndex)
                isTheme = false;
            }
        } else if (lc.textModel.contentKind == 14 || lc.textModel.contentKind == 27) {
            ffg = FontCache.getFontSetForStyleId(asm, pas, dpas, 0);
            textFont = FontCache.getFontInfo(ffg);
            textColor = asm.getNormalColor();
            SimpleAttributeSet sasDefault = new SimpleAttributeSet(asm.getStyle(0));
            charAttrs = asm.getCharFontAttrsForView(sasDefault, sasDefault, this.element.getOtherAttr());
            textEffect = asm.getTextEffectAttrsForView(sasDefault, sasDefault, this.element.getOtherAttr());
            this.charAttrs.hidden = asm.isHiddenForView(pas, dpas, lc, true);
            this.charAttrs.inField = asm.isField(pas);
            isTheme = false;
            applyCharAttrs = false;
        } else if (lc.textModel.contentKind != 21 && doc.getContentType() != 11 && lc.textModel.contentKind != 18) {
            ffg = null;
            isTheme = false;
        } else {
            // Content type 11 starts from a 10-point set and other contexts here from a 32-point
            // set; level-0 paragraphs in the latter get styled set 1 first.
            if (doc.getContentType() == 11) {
                ffg = FontCache.getFontSetForSizes(asm, pas, dpas, 10.0f);
            } else {
                ffg = FontCache.getFontSetForSizes(asm, pas, dpas, 32.0f);
                if (asm.getParaLevel(dpas) == 0) {
                    ffg = FontCache.getStyledFontSet(ffg, 1);
                }
            }
            if (doc.getContentType() == 11) {
                // The style number adds 2 for italic and 1 for bold (type 11) or for level 0
                // (other contexts), so a bold italic run in type 11 uses set 3.
                int fontsp = asm.isItalic(pas, dpas) ? 2 : 0;
                if (asm.isBold(pas, dpas)) {
                    fontsp++;
                }
                ffg = FontCache.getStyledFontSet(ffg, fontsp);
            } else {
                int fontsp = asm.isItalic(pas, dpas) ? 2 : 0;
                if (asm.getParaLevel(dpas) == 0) {
                    fontsp++;
                    ffg = FontCache.getStyledFontSet(ffg, fontsp);
                } else if (fontsp > 0) {
                    ffg = FontCache.getStyledFontSet(ffg, fontsp);
                }
            }
            textFont = FontCache.getFontInfo(ffg);
            textColor = com.android.a.a.g.THEME_TEXT;
            isTheme = true;
        }
        // Shared step: char attributes come from the text model, effects only outside theme
        // contexts. Theme and layout documents also get an underline colour and a
        // hyperlink-adjusted underline.
        if (applyCharAttrs) {
            charAttrs = asm.getCharFontAttrsForView(lc.textModel, pas, dpas, this.element.getOtherAttr());
            if (!isTheme) {
                textEffect = asm.getTextEffectAttrsForView(lc.textModel, pas, dpas, this.element.getOtherAttr());
            }
            if (isThemeOrLayout) {
                if ((doc.getContentType() != 8)
                        && (doc.getContentType() != 11)) {
                    charAttrs.color = TextUtils2.getUnderlineColor(this, (ParaView) getLeafParent(), doc);
                } else {
                    charAttrs.color = com.android.a.a.g.THEME_LINE;
                }
                charAttrs.underline = TextUtils2.adjustForHyperlink(charAttrs.underline,
                        this.element, par, doc);
            }
        }

        this.hidden = this.charAttrs.hidden;
        // 字符的拼音获得。
        pinyinData = asm.getPinYin(pas);
        // With no stored annotation, one is generated from the element's char at textIndex, so
        // setOffset must already have set a valid index. When no pinyin is found, 'a' is used so
        // the run still has annotation chars to measure and draw.
        if (pinyinData == null) {
            pinyinData = new TextRun();
            pinyinData.applyAttributes((WPDocument) getDocument(), ThemeColors.fontNames[0], 10, Integer.MIN_VALUE);
            String str = PinyinUtil.getPinyin(this.element.getText().charAt(textIndex));
            char[] chars;
            if (str == null || str.length() <= 0) {
                chars = new char[]{'a'};
            } else {
                chars = str.toCharArray();
            }
            pinyinData.setChars(chars);
        }
        //获得字符的FontStyle。
        fontStyle = ffg.flags; // choice: the group's flags, as the twins (CellTextRun, TextRun) take into their render flags

        CompatFont pt = pinyinData.createFont(AuxSheetUtil.getSysSheetDefaults(doc));

        int dl;
        dl = asm.getDoubleline(pas);
        if (dl == 2) {
            // Double-line value 2 halves the annotation font.
            pt = (CompatFont) FontCache.getScaledFont(pt, 0.5f);
        }
        // The same annotation font fills all six slots of the composite.
        pinyinFont = FontCache.getFontInfo(FontCache.getFontsFromKeys(pt, pt, pt, pt, pt, pt));

        // Border and shading are only attached in body text that does not skip borders.
        if (lc.textModel.bodyText && !lc.textModel.skipBorder) {
            border = ViewUtil.createCharBorder(doc, par, this);
            shading = ViewUtil.getCharShadingColor(doc, par, this); // choice: the second of the border/shading pair read as the char shading BaseElement keeps (ViewUtil.getCharShadingColor(doc, para, view))
        }

        // 处理隐藏文字。
        if (charAttrs.hidden) {
            // Hidden text gets underline 0x12; since that exceeds 1, paint always runs its
            // decoration pass for it.
            charAttrs.underline = 0x12;
        }
        // Must follow charAttrs resolution, because the annotation attributes copy bold/italic and
        // spacing from it.
        applyPinyinSpacing();
        // 取得文本的拼音宽度。
        pinyinWidth = measurePinyinWidth();
        pinyinHeight = measurePinyinHeight();
        // Cleared so the next paint builds fresh fill paints for the possibly changed effect.
        pinyinPaint = null;
        pinyinBorderPaint = null;
        // Bit 28 marks hidden text to be skipped; paint returns early when it is set and the chars
        // are hidden.
        if (lc.hideHiddenText) { // choice: bit 28 is the hidden-text flag the twins TextRun2/TextRunView2 set from hideHiddenText
            fontStyle = FontNameUtil.setBit(fontStyle, 28);
        }
    }

    public void setElement(Paragraph paragraph) {
        this.element = paragraph;
    }

    @Override
    public void setLocked(boolean flag) {
    }

    @Override
    public float getFullHeight(Document2 doc) {
        return getTextAscent(doc) + getFontLineHeight();
    }

    @Override
    public int getLength() {
        return length;
    }

    @Override
    public void setPosition(byte pos) {
        position = pos;
    }

    @Override
    public void setIndentY(float y) { // choice: the decoration line offset drawDecorationLines takes, under StyledView's name
        extraY = y;
    }

    @Override
    public void setLength(int len) {
        length = len - relativeStart;
    }

    @Override
    public void setMarked(boolean mark) {
        marked = mark;
    }

    @Override
    public byte getAlignFlags() { // choice: the align setAlignment keeps, under StyledView's name
        return align;
    }

    @Override
    public float getScale(boolean b) {
        float x = 0;
        if (b) {
            x += pinyinHeight + pinyinData.getSize();
        }
        return border != null
                ? x + (direction != 0 && direction != 1
                ? ((ManagedBorderBox) border).getRightExtent() : ((ManagedBorderBox) border).getBottomExtent())
                : x;
    }

    /**
     * Walks up to the first ancestor of type 3 or 4 and returns its element start, or 0 with no
     * such ancestor; run offsets are relative to it.
     */
    public long getParentStart(Document2 doc) {
        LayoutView parent = getParent();
        while (parent != null) {
            if (parent.getType() == 3 || parent.getType() == 4) {
                return parent.getElemStart(doc);
            }
            parent = parent.getParent();
        }
        return 0;
    }

    @Override
    public void setLineBreakFlag(byte flag) {
        lineBreakFlag = flag;
    }

    @Override
    public void setSpaceHint(float blankWidth) {
    }

    @Override
    public void setExtraCount(int flag) { // choice: the empty int setter TextRunView and TextRunView2 name setExtraCount
    }

    @Override
    public void setDecorType(byte b) { // choice: the empty byte setter TextRunView2 and PageNumberView name setDecorType
    }

    /**
     * Re-measures text and annotation without deciding fit. The annotation width is summed with
     * pinyinAttrs, so char spacing and bold/italic count here.
     */
    public void measureText(Document2 doc) {
        long startOffset = getStartOffset(doc);
        long endOffset = startOffset + length;
        String txt = doc.getTextString(startOffset, endOffset - startOffset);
        textWidth = textFont.measureString(txt, charAttrs, false, fontStyle);
        textHeight = measureTextHeight();

        float pw = 0;
        char[] text = pinyinData.getChars();
        for (int i = 0; i < text.length; i++) {
            pw = pw + pinyinFont.normalFont.measureCharWithFlags(text[i], pinyinAttrs, false, fontStyle);
        }
        pinyinWidth = pw;
    }

    @Override
    public void setVisibleFlag(boolean b) {
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public synchronized void dispose() {
        super.dispose();
        textFont = null;
        pinyinFont = null;
        pinyinData = null;
        textColor = null;
        relativeStart = 0;
        length = 0;
        textIndex = -1;
        lineBreakFlag = (byte) 0;
        kind = state = bidiLevel = flags = layoutFlags = paintMode = spaceState = 0;
        level = depth = 0;
        spacing = topMargin = 0;
        scaleX = 1.0F;
        selected = split = dirty = lineWrapping = false;
        if (textEffect != null) {
            textEffect.release();
            textEffect = null;
        }
        pinyinPaint = null;
        pinyinBorderPaint = null;
        release();
    }

    @Override
    public boolean isMarked() {
        return marked;
    }

    @Override
    public CharStyle getParagraph() {
        return charAttrs;
    }

    @Override
    public CompositeFont getFont() {
        return textFont;
    }

    @Override
    public float getAdjustPosition() {
        return charAttrs.charPosition;
    }

    @Override
    public float getAlignment(int orientation) {
        if (orientation == 1) {
            float fh = textFont.measureHeight(charAttrs);
            float as = textFont.measureAscent(charAttrs);
            return as / fh;
        } else {
            return 0;
        }
    }

    @Override
    public Object getCopy() {
        PhoneticRun leaf = new PhoneticRun(this.element);
        leaf.relativeStart = relativeStart;
        leaf.length = length;
        leaf.textFont = textFont;
        leaf.pinyinFont = pinyinFont;
        leaf.pinyinData = pinyinData;
        leaf.textColor = textColor;
        return leaf;
    }

    @Override
    public long getElemEnd(Document2 doc) {
        // Element boundaries come from the document's leaf around the run's start offset.
        return doc.getLeafEndOffset(getStartOffset(doc));
    }

    @Override
    public long getElemStart(Document2 doc) {
        return doc.getLeafStartOffset(getStartOffset(doc));
    }

    @Override
    public long getEndOffset(Document2 doc) {
        return getStartOffset(doc) + length;
    }

    @Override
    public int getIndexInBlock() {
        return indexInBlock;
    }

    @Override
    public float getLayoutLocation(byte orientation) {
        return orientation == 1
                ? (this.y - this.topInset)
                : (this.x - this.leftInset);
    }

    @Override
    public float getLayoutSpan(byte orientation) {
        float extraWidth = pinyinHeight + pinyinData.getSize();
        if (orientation == 1) {
            return this.height + this.topInset + this.bottomInset
                    + (this.direction != 0 && this.direction != 1 ? 0 : extraWidth);
        } else {
            return this.width + this.leftInset + this.rightInset
                    + (this.direction != 2 && this.direction != 3 ? 0 : extraWidth);
        }
    }

    @Override
    public MemBlock getMemBlock() {
        return memBlock;
    }

    @Override
    public long getPosStepCoord(long pos, boolean toEnd, boolean checkSelect, boolean[] doBoundTest, boolean isCoord) {
        Document2 doc = getDocument();
        if (pos < 0) {
            boolean forward = pos == -1L
                    ? (direction == 1 || direction == 3)
                    : (direction == 0 || direction == 2);
            if (forward) {
                doBoundTest[0] = true;
                return getStartOffset(doc) + 1;
            } else {
                doBoundTest[0] = false;
                return getEndOffset(doc) - 1;
            }
        }
        boolean b;
        if (direction == 1 || direction == 3) {
            b = !toEnd;
        } else {
            b = toEnd;
        }
        return getPosStepOffset(pos, b, checkSelect, doBoundTest, isCoord);
    }

    @Override
    public long getPosStepOffset(long pos, boolean toEnd, boolean checkSelect, boolean[] doBoundTest, boolean isCoord) {
        Document2 doc = getDocument();
        if (pos == -1L) {
            doBoundTest[0] = false;
            return getEndOffset(doc) - 1;
        } else if (pos == -2L) {
            doBoundTest[0] = true;
            return getStartOffset(doc) + 1;
        }
        if (toEnd) {
            long endPos = getEndOffset(doc);
            if (pos + 1 > endPos) {
                return -2L;
            }
            if (pos + 1 == endPos) {
                doBoundTest[0] = true;
            }
            return pos + 1;
        } else {
            long startPos = getStartOffset(doc);
            if (pos - 1 < startPos) {
                return -1L;
            }
            if (pos - 1 == startPos) {
                doBoundTest[0] = false;
            }
            return pos - 1;
        }
    }

    @Override
    public long getStartOffset(Document2 doc) {
        return getParentStart(doc) + relativeStart;
    }

    @Override
    public int getType() {
        return 13;
    }

    @Override
    public float getLineHeight() {
        if (hasFarEastChars()) {
            return textFont.getAsianSpacing(charAttrs);
        } else {
            return textFont.getNormalSpacing(charAttrs);
        }
    }

    @Override
    public byte getPosition() {
        return position;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public boolean isInPaintArea(float x, float y, float width, float height) {
        if (width <= 0 || height <= 0) {
            return false;
        }
        float x1 = x + width;
        float y1 = y + height;
        float extraWidth = pinyinHeight + pinyinData.getSize();
        float tmpx = this.x - this.leftInset;
        float tmpy = this.y - this.topInset;
        float sx1 = this.width + this.x + this.rightInset;
        float sy1 = this.height + this.y + this.bottomInset;
        if (direction != 0 && direction != 1) {
            tmpx -= extraWidth;
            sx1 += extraWidth;
        } else {
            tmpy -= extraWidth;
            sy1 += extraWidth;
        }
        return (((direction == 0 || direction == 1)
                && tmpx < x1 && x < sx1)
                || ((direction == 2 || direction == 3)
                && tmpy < y1 && y < sy1));
    }

    @Override
    public float getBaseline() {
        return 0;
    }

    @Override
    public int getTextIndex() {
        return textIndex;
    }

    @Override
    public boolean isSplittable() {
        return true;
    }

    @Override
    public byte getTextDirection() {
        return 0;
    }

    @Override
    public ViewBounds modelToView(long offset, boolean down, ViewBounds bounds) {
        Document2 doc = getDocument();
        bounds = getViewBounds(bounds);
        long startPos = getStartOffset(doc);
        float px, py;
        if (offset <= startPos) {
            if (direction == 0) {
                px = bounds.x - 0 - this.leftInset;
            } else if (direction == 1) {
                px = bounds.x + bounds.width + 0;
            } else if (direction == 2) {
                py = bounds.y - 0;
                bounds.setBounds(bounds.x, py, getTextAscent(doc), 0);
                return bounds;
            } else {
                py = bounds.y + bounds.height + 0;
                bounds.setBounds(bounds.x, py, getTextAscent(doc), 0);
                return bounds;
            }
            py = bounds.y;
            bounds.setBounds(px, py, 0, getTextAscent(doc));
        } else {
            if (direction == 0) {
                px = bounds.x + bounds.width + 0 + this.rightInset;
            } else if (direction == 1) {
                px = bounds.x - 0;
            } else if (direction == 2) {
                py = bounds.y + bounds.height + 0;
                bounds.setBounds(bounds.x, py, getTextAscent(doc), 0);
                return bounds;
            } else {
                py = bounds.y - 0;
                bounds.setBounds(bounds.x, py, getTextAscent(doc), 0);
                return bounds;
            }
            py = bounds.y;
            bounds.setBounds(px, py, 0, getTextAscent(doc));
        }
        return bounds;
    }

    @Override
    public byte getAlignmentFlag() {
        return lineBreakFlag;
    }

    @Override
    public com.android.a.a.g getAttributes() {
        return textColor;
    }

    @Override
    public byte getEmphasis() {
        return 0;
    }

    @Override
    public synchronized void paint(Canvas c, FontGraphics g, PaintContext pt, float x, float y, float scale) {
        // Hidden chars are skipped only when layoutText set bit 28 for a context that hides hidden
        // text.
        if ((charAttrs.hidden) && FontNameUtil.hasBit(fontStyle, 28)) {
            return;
        }
        Document2 doc = getDocument();
        long startOffset = getStartOffset(doc);
        long endOffset = getEndOffset(doc);
        float drawX = this.x + x;
        float drawY = this.y + y;
        // Highlight is drawn before the text so the text lies on top.
        if (!ColorHelper.isBackgroundDisabled()) {
            ViewUtil.paintHighlight(g, x, y, this, this.element, doc, charAttrs, direction, false, scale);
        }

        //Align the x with the border.
        if (direction != 0 && direction != 1) {
            drawY += (border != null ? ((ManagedBorderBox) border).getTopExtent() : 0);
        } else {
            drawX += (border != null ? ((ManagedBorderBox) border).getLeftExtent() : 0);
        }

        // Text starts after the border's leading extent, so it does not overlap the border line.
        float[] advance = paintPinyin(g, drawX, drawY, startOffset, endOffset, scale);//拼音标记总是画

        // Decorations draw when underline is above 1 or size is positive; hidden text always
        // qualifies through its 0x12 underline.
        if (charAttrs.underline > 1 || charAttrs.size > 0) {
            LayoutView nv = getNextView();
            boolean linePresent = false;
            // When the next view has the same underline, horizontal runs extend the line by 2 to
            // join it without a gap.
            if (nv instanceof StyledView) {
                CharStyle cas = ((StyledView) nv).getCharStyle();
                if (cas != null && charAttrs != null) {
                    linePresent = (cas.underline == charAttrs.underline);
                }
            }
            com.android.a.a.aa oldPaint = g.getPaint();
            // A visible fill paint becomes the shading used for the decoration.
            if (charAttrs.visible) {
                if (pinyinPaint != null) {
                    this.charAttrs.shading = pinyinPaint;
                }
            }
            g.setColor(textColor);
            ViewUtil.drawTextDecoration(this, charAttrs, g,
                    textFont, advance[0], advance[1], x, y, this.width + (linePresent
                    && (direction == 0 || direction == 1) ? 2 : 0),
                    this.height, extraX, extraY, direction, align, fontStyle, scale);
            g.setPaint(oldPaint);
        }
    }

    @Override
    public void paintTextAnimation(FontGraphics g, float x, float y, float scale,
            long startOffset, long endOffset, SimpleAttributeSet animAttrs) {
        Document2 doc = getDocument();
        long elemStart = getStartOffset(doc);
        long elemEnd = getEndOffset(doc);
        AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
        com.android.a.a.g c = null;
        CompositeFont ccf = textFont;
        boolean underline = false;
        if (animAttrs != null) {
            if (animAttrs.contains(-303)) {
                c = asm.getFontColor(animAttrs);
            }
            ccf = FontCache.getFontMetrics(TextUtils2.applyFontAttributes((FontFamilyGroup) textFont.getFont(), doc, animAttrs)); // choice: the written applyFontAttributes, as the first-commit twin TextRunView3:1717 (applyAnimationFont on the run font and effect attributes) is now joined; the font as that twin takes it (FontCache.getFontMetrics)
            underline = animAttrs.contains(-301);
        }
        // Without an animation colour the run's own colour applies.
        if (c == null) {
            c = textColor;
        }
        com.android.a.a.k of = g.getFont();
        com.android.a.a.g oc = g.getColor();
        com.android.a.a.aa op = g.getPaint();
        com.android.a.a.k writePF = ccf.getFont();
        if (scale != 1.0f) {
            writePF = FontCache.scaleFontSet((FontFamilyGroup) writePF, scale);
        }
        g.setFont(writePF, charAttrs);
        g.setColor(c);

        float drawX = this.x + x;
        float drawY = this.y + y;

        long m = getStartOffset(doc);
        long n = getEndOffset(doc);
        float writeTextWidth = ccf.measureString(doc.getTextString(m, n - m), charAttrs, false, fontStyle);
        float writeTextHeight = ccf.measureHeight(charAttrs);

        //Align the x with the border.
        if (direction != 0 && direction != 1) {
            drawY += (border != null ? ((ManagedBorderBox) border).getTopExtent() : 0);
        } else {
            drawX += (border != null ? ((ManagedBorderBox) border).getLeftExtent() : 0);
        }

        com.android.a.a.g writeTextColor;
        // c is null here only when textColor is too. In that case the annotation colour follows
        // paintPinyin's rule, and a revision mark in view modes 0 or 2 switches to the author's
        // colour.
        if (c == null) {
            if (getRoot().getLayoutContext().textModel.contentKind == 27) {
                writeTextColor = asm.getNormalColor();
            } else {
                writeTextColor = pinyinData.getColor(AuxSheetUtil.getSysSheetDefaults(doc)) == null ? textColor : pinyinData.getColor(AuxSheetUtil.getSysSheetDefaults(doc));
                int[] attrI = asm.getRevision(this.element.getAttributes());
                if (attrI != null) {
                    int viewMode = doc.getRevisionViewMode();
                    if (viewMode == 0 || viewMode == 2) {
                        writeTextColor = ((WPDocument) doc).getRevisionEditor().getAuthorColor(-1, attrI[0]); // choice: the author's own colour (colour index -1)
                    }
                }
            }
        } else {
            writeTextColor = c;
        }
        float[] advance = paintPinyinWithColors(g, drawX, drawY, elemStart, elemEnd, scale, c, writeTextColor, ccf, writeTextWidth);

        // The forced underline uses style 2 with thickness 2/scale, so it keeps a constant
        // on-screen width. The run's underline is restored after drawing.
        if (underline) {
            byte oa = charAttrs.underline;
            charAttrs.underline = 2;
            float dimension = 2 / scale;
            if (charAttrs.visible) {
                if (pinyinPaint != null) {
                    this.charAttrs.shading = pinyinPaint;
                }
            }
            // Decoration spans the larger of annotation and animated text on each axis.
            ViewUtil.drawTextDecoration(this, charAttrs, g, ccf, advance[0], advance[1], x,
                    y, Math.max(pinyinWidth, writeTextWidth),
                    Math.max(pinyinHeight, writeTextHeight), dimension, extraY,
                    direction, align, fontStyle, scale);
            charAttrs.underline = oa;
        } else {
            if (charAttrs.visible) {
                if (pinyinPaint != null) {
                    this.charAttrs.shading = pinyinPaint;
                }
            }
            ViewUtil.drawTextDecoration(this, charAttrs, g, ccf,
                    advance[0], advance[1], x, y, Math.max(pinyinWidth, writeTextWidth),
                    Math.max(pinyinHeight, writeTextHeight), extraX, extraY,
                    direction, align, fontStyle, scale);
        }

        g.setFont(of);
        g.setColor(oc);
        g.setPaint(op);
    }

    @Override
    public void paintTextAnimation(FontGraphics g, float x, float y, float scale, SimpleAttributeSet animAttrs) {
        paintTextAnimation(g, x, y, scale, getStartOffset(getDocument()),
                getEndOffset(getDocument()) - getStartOffset(getDocument()), animAttrs);
    }

    @Override
    public boolean isRenderable() {
        return true;
    }

    @Override
    public ElementDecoration getTextInfo() {
        return textEffect;
    }

    public final LayoutView getLeafParent() {
        // Nearest ancestor of type 3, or null; layoutText casts it to the paragraph view for
        // colours.
        LayoutView parent = getParent();
        while (parent != null && parent.getType() != 3) {
            parent = parent.getParent();
        }
        return parent;
    }

    @Override
    public void setFreeFlag(boolean freeFlag) {
        this.freeFlag = freeFlag;
    }

    @Override
    public void setIndex(int i) {
        this.indexInBlock = i;
    }

    @Override
    public void setMemBlock(MemBlock block) {
        this.memBlock = block;
    }

    public float getPinyinWidthValue() {
        return this.pinyinWidth;
    }

    public void release() {
        // Only a run still owed to the pool is returned, so a second release does nothing.
        if (!freeFlag) {
            NodeFactory.alPool.release(this); // the pool NodeFactory acquires PhoneticRun from
            freeFlag = true;
        }
    }

    @Override
    public long viewToModel(float x, float y, boolean[] bias, boolean inContent) {
        Document2 doc = getDocument();
        if (direction == 0) {
            bias[0] = x > this.x + this.width / 2;
        } else if (direction == 1) {
            bias[0] = x < this.x + this.width / 2;
        } else if (direction == 2) {
            bias[0] = y > this.y + this.height / 2;
        } else {
            bias[0] = y < this.y + this.height / 2;
        }
        if (bias[0]) {
            return getEndOffset(doc);
        } else {
            return getStartOffset(doc);
        }
    }

    public CharStyle getPinyinAttrs() {
        return pinyinAttrs;
    }

    /**
     * The text is read the same way as paintPinyin reads it. Ideographic spaces (U+3000) are
     * skipped, so a run of only those counts as not far-east.
     */
    public boolean hasFarEastChars() {
        Document2 doc = getDocument();
        long startOffset = getStartOffset(doc);
        long endOffset = getEndOffset(doc);
        char[] text;
        if (textIndex == -1 || textIndex + length > this.element.getLength(doc)) {
            text = doc.getText(startOffset, endOffset - startOffset).toCharArray();
        } else {
            int count = (int) (endOffset - startOffset);
            text = new char[count];
            System.arraycopy(((TextLeafElement) this.element).getCharsRaw(), textIndex, text, 0, count);
        }

        for (int i = 0; i < text.length; i++) {
            if (text[i] != 0x3000) {
                if (FontNameUtil.isAsianChar(text[i], doc.getAttributeStyleManager().isFarEastScript(this.element))) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Bold/italic is copied only for values 2 or 3; char spacing and its unit are always copied so
     * both lines space alike.
     */
    private void applyPinyinSpacing() {
        pinyinAttrs = new CharStyle();
        if (charAttrs.boldItalic == 2 || charAttrs.boldItalic == 3) {
            pinyinAttrs.boldItalic = charAttrs.boldItalic;   //粗斜
        }
        pinyinAttrs.charSpace = charAttrs.charSpace;
        pinyinAttrs.spacingUnit = charAttrs.spacingUnit;
    }


    /** Same as {@link #measureRange}, under the name this class's callers use. */
    public float getMinWidth(Document2 doc, LayoutContext ctx, CharAttributes ca) {
        return measureRange(doc, ctx, ca);
    }

    /** Same as {@link #createView}, under the name this class's callers use. */
    public LayoutView splitAt(Document2 doc, long begin, long offset) {
        return createView(doc, begin, offset);
    }

    /** Same as {@link #setOffset}, under the name this class's callers use. */
    public void setTextIndex(long i) {
        setOffset(i);
    }

    /** Same as {@link #layoutText}, under the name this class's callers use. */
    public void applyAttributes(Document2 doc, Paragraph par, LayoutContext lc, CharAttributes ca, ParagraphAttributes pa) {
        layoutText(doc, par, lc, ca, pa);
    }

    /** Same as {@link #getScale}, under the name this class's callers use. */
    public float getExtraOffset(boolean b) {
        return getScale(b);
    }

    /** Same as {@link #getParagraph}, under the name this class's callers use. */
    public CharStyle getCharAttrs() {
        return getParagraph();
    }

    /** Same as {@link #getFont}, under the name this class's callers use. */
    public CompositeFont getTextFont() {
        return getFont();
    }

    /** Same as {@link #getAttributes}, under the name this class's callers use. */
    public com.android.a.a.g getTextColor() {
        return getAttributes();
    }

    /** Same as {@link #getTextInfo}, under the name this class's callers use. */
    public ElementDecoration getTextEffect() {
        return getTextInfo();
    }

    /** Same as {@link #setIndex}, under the name this class's callers use. */
    public void setIndexInBlock(int i) {
        setIndex(i);
    }

    /** Same as {@link #getLineHeight}, under the name this class's callers use. */
    public float getFontLineHeight() {
        return getLineHeight();
    }

    /** The extra space after the run's text (TextLayoutUtil sets a line end mark's width). */
    private float extraSpace;

    @Override
    public float getExtraSpace() {
        return extraSpace;
    }

    @Override
    public void setExtraSpace(float extraSpace) {
        this.extraSpace = extraSpace;
    }

    // StyledView members the line layout sets and reads on a run (state of their own where the run
    // kept none).
    private byte kind;
    private byte state;
    private int level;
    private int depth;
    private byte bidiLevel;
    /** The flag bits setFlags keeps. */
    private byte flags;
    /** The layout bits setLayoutFlags keeps. */
    private byte layoutFlags;
    /** The paint mode setMode keeps. */
    private byte paintMode;
    /** The script class the line layout passes to setSpaceState. */
    private byte spaceState;
    /** The word spacing setSpacing keeps. */
    private float spacing;
    private boolean selected;
    private boolean split;
    private boolean dirty;
    private boolean lineWrapping;
    /** The room above the run setMargin keeps. */
    private float topMargin;
    /** The horizontal scale setScale keeps. */
    private float scaleX = 1.0F;

    /** The ascent of the base text's font (the Asian one where the text holds far-east chars, as getLineHeight picks). */
    @Override
    public float getAscent(Document2 doc) {
        // Before layoutText has set a font, ascent, descent and leading are 0.
        if (textFont == null) {
            return 0;
        }
        return isFarEast() ? textFont.measureAsianAscent(charAttrs) : textFont.getAscent(charAttrs);
    }

    /** The descent of the base text's font (picked as getAscent). */
    @Override
    public float getDescent(Document2 doc) {
        if (textFont == null) {
            return 0;
        }
        return isFarEast() ? textFont.measureAsianDescent(charAttrs) : textFont.getDescent(charAttrs);
    }

    /** The leading of the base text's font (picked as getAscent). */
    @Override
    public float getLeading() {
        if (textFont == null) {
            return 0;
        }
        return isFarEast() ? textFont.getAsianLeading(charAttrs) : textFont.getLeading(charAttrs);
    }

    /** The first-commit override of this member is getTextAscent(doc) (getFullHeight adds to it). */
    @Override
    public float getLineHeight(Document2 doc) {
        return getTextAscent(doc);
    }

    /** Whether the base text holds far-east chars (getLineHeight picks the Asian spacing by it). */
    @Override
    public boolean isFarEast() {
        return hasFarEastChars();
    }

    @Override
    public com.android.a.a.g getFontColor() {
        return textColor;
    }

    @Override
    public void setBidiLevel(byte level) {
        this.bidiLevel = level;
    }

    @Override
    public byte getBidiLevel() {
        return bidiLevel;
    }

    /** The run's measured width together with its height, as the twin TextRunView gives it. */
    @Override
    public float getElementSpan(Document2 doc) {
        // Width and height added together.
        return getWidth() + getHeight();
    }

    @Override
    public void setFlags(byte flags) {
        this.flags = flags;
    }

    @Override
    public byte getFlags() {
        return flags;
    }

    @Override
    public void setKind(byte kind) {
        this.kind = kind;
    }

    @Override
    public byte getKind() {
        return kind;
    }

    @Override
    public void setLayoutFlags(byte flags) {
        this.layoutFlags = flags;
    }

    @Override
    public byte getLayoutFlags() {
        return layoutFlags;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public int getLevel() {
        return level;
    }

    /** A run holds no lines of its own (as the twins AutoShapeView and PageNumberView). */
    @Override
    public int getLineCount() {
        return 0;
    }

    @Override
    public void setMode(byte mode) {
        this.paintMode = mode;
    }

    @Override
    public byte getPaintMode() {
        return paintMode;
    }

    /** A plain text run (as the twins TextRun and TextRun2). */
    @Override
    public byte getRunType() {
        return 0;
    }

    @Override
    public void setSpaceState(byte state) {
        this.spaceState = state;
    }

    @Override
    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    @Override
    public float getSpacing() {
        return spacing;
    }

    @Override
    public void setState(byte state) {
        this.state = state;
    }

    @Override
    public byte getState() {
        return state;
    }

    @Override
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void setLineWrapping(boolean wrapping) {
        this.lineWrapping = wrapping;
    }

    @Override
    public boolean isLineWrapping() {
        return lineWrapping;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSplit(boolean split) {
        this.split = split;
    }

    @Override
    public boolean isSplit() {
        return split;
    }

    @Override
    public void setDepth(int depth) {
        this.depth = depth;
    }

    @Override
    public void setMargin(float top) {
        this.topMargin = top;
    }

    @Override
    public void setScale(float scaleX) {
        this.scaleX = scaleX;
    }

    /** Whether the run lies in a vertical direction (2 or 3; 1 and 3 run reversed). */
    @Override
    public boolean isVertical() {
        // Directions 2 and 3 are vertical.
        return direction != 0 && direction != 1;
    }

    /** Turns the run's direction vertical (2, 3) or horizontal (0, 1), keeping its reversed bit. */
    @Override
    public void setVertical(boolean vertical) {
        // Keeps bit 0 (reversed) and sets bit 1 for vertical: direction 1 made vertical becomes 3,
        // and 3 made horizontal becomes 1.
        direction = (short) ((direction & 1) | (vertical ? 2 : 0));
    }
}
