/*
 * Lays out and paints one paragraph-level layout view that stacks child views along a line and can
 * frame them with a pair of bracket characters taken from BracketChars.PAIRS. Painting draws the
 * brackets first through drawBrackets, then paints each child that falls inside the clip area. The
 * text-animation paths use drawAnimatedBrackets, which can restyle the brackets with an attribute
 * set. Hit testing (viewToModel), caret bounds (modelToView), spans and offsets are all delegated
 * to the children and translated by this view's x and y. Instances are pooled: memBlock,
 * indexInBlock and freeFlag track pool membership, release returns the view to
 * ViewPools.columnPool, and dispose clears the bracket state so that a reused view starts with no
 * brackets.
 */
package emo.wp.layout;

import android.graphics.Canvas;

import com.android.a.a.g;
import com.android.a.a.k;
import com.android.a.a.d_2;
import com.android.a.a.aa;
import com.android.a.a.ae;

import emo.i.view.TextAnimator;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.RootView;
import emo.i.i.layout.StyledView;
import emo.i.i.layout.ViewBounds;
import emo.commonkit.FillAttrKit;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.PrintGraphics;
import emo.commonkit.pool.MemBlock;
import emo.doors.settings.AppSettings;
import emo.layout.TextUtils2;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.layout.ElementDecoration;
import emo.simpletext.layout.TextLayoutUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.model.AttributeStyleManager;
import emo.wp.border.ShadingRenderer;

/**
 * Directions 0 and 1 are handled as one case throughout, with brackets in the left and right
 * insets and children stacked by height. Every other direction puts brackets in the top and bottom
 * insets and stacks children by width.
 */
public class ColumnView
extends CompositeView {
    /**
     * Bracket pair index: value i selects PAIRS[2i] as the opening character and PAIRS[2i+1] as
     * the closing one. Any negative value makes both bracket-drawing methods return without
     * drawing, and dispose sets it back to -1.
     */
    private int decorIndex = -1;
    /**
     * Pool bookkeeping, stored and returned unchanged by setMemBlock/getMemBlock and
     * setIndexInBlock/getIndexInBlock.
     */
    private MemBlock memBlock;
    private int indexInBlock;
    /**
     * Bit set written by setFlag. Bit 0 draws the opening bracket in the left inset and bit 1 the
     * closing one in the right inset, used for directions 0 and 1. Bits 2 and 3 do the same in the
     * top and bottom insets for the other directions.
     */
    private byte styleFlags;
    /**
     * Shift added across the line direction when placing bracket text: to x for directions other
     * than 0 and 1, and to y for directions 0 and 1.
     */
    private float offset;
    /**
     * True means the view is not held by the pool owner. release frees the view only when this is
     * false and then sets it to true, so a second release does nothing.
     */
    protected boolean freeFlag = true;

    protected ColumnView(Paragraph elem) {
        super(elem);
    }

    /*
     * Draws the start and/or end bracket characters while a text animation is running.
     */
    private void drawAnimatedBrackets(Canvas canvas, FontGraphics g, float x, float y, float scale,
            SimpleAttributeSet dattr, boolean drawStart, boolean drawEnd) {
        // With no bracket pair assigned, nothing is drawn and the graphics state is left
        // untouched.
        if (this.decorIndex < 0) {
            return;
        }
        Document2 doc = this.getDocument();
        AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
        float left = x + this.x;
        float top = y + this.y;
        LayoutView decorView;
        // Walks down the first-child chain to the first StyledView; that run supplies the font,
        // colour, shading and effects used for the brackets.
        for (decorView = this.getChildView(); decorView != null && !(decorView instanceof StyledView); decorView = decorView.getChildView()) {
        }
        if (decorView == null || decorView.getElement() == null) {
            return;
        }
        // The current font and colour are saved here and put back at the end, because the bracket
        // drawing replaces both.
        com.android.a.a.k f = g.getFont();
        com.android.a.a.g c = g.getColor();
        LayoutView parent = this.getParent();
        // The clip bounds are read before clipRect narrows them, so the new clip keeps two edges
        // of the old one.
        com.android.a.a.ae rect = g.getClipBounds();
        StyledView part = (StyledView) decorView;
        CharStyle charStyle = part.getCharStyle();
        // The saved state is restored after drawing, which undoes the clipRect narrowing done
        // below.
        Object state = com.android.a.a.d_2.save(g);
        short nociDirection;
        if (parent != null) {
            // For directions other than 0 and 1, alignment follows the grandparent's direction (0
            // when there is no grandparent), and the clip is cut across using the parent's axis-0
            // span. Content type 15 skips the clipping.
            if (this.direction != 0 && this.direction != 1) {
                nociDirection = parent.getParent() != null ? parent.getParent().getDirection() : (short) 0;
                float height = parent.getLayoutSpan((byte) 0);
                if (this.getDocument().getContentType() != 15) {
                    g.clipRect((int) (x * scale), rect.b, (int) (height * scale), rect.d);
                }
            } else {
                float width = parent.getLayoutSpan((byte) 1);
                if (this.getDocument().getContentType() != 15) {
                    g.clipRect(rect.a, (int) (y * scale), rect.c, (int) (width * scale));
                }
                nociDirection = 0;
            }
        } else {
            nociDirection = 0;
        }
        com.android.a.a.k f2;
        CompositeFont fontInfo;
        // A type-19 run whose run type is 2 takes its font from the TextRunView2 itself. In that
        // case fontInfo stays null.
        if (part.getType() == 19 && ((TextRunView2) part).getRunType() == 2) {
            CompositeFont compositeFont = ((TextRunView2) part).getFont();
            com.android.a.a.k runFont;
            if (dattr != null) {
                runFont = TextUtils2.applyFontAttributes((emo.commonkit.font.FontFamilyGroup) compositeFont.getFont(), doc, dattr); // choice: the written applyFontAttributes, as TextRunView3 applies an effect to its run font (FontFamilyGroup) this.font.getFont()
            } else {
                runFont = compositeFont.getFont();
            }
            // Bracket metrics come from the run font scaled by 2.0f (f3 below). The zoom scale is
            // applied on top of that only when it differs from 1.
            f2 = FontCache.getScaledFont(runFont, 2.0f);
            fontInfo = null;
        } else {
            fontInfo = part.getFont();
            f2 = FontCache.getScaledFont(dattr != null ? TextUtils2.applyFontAttributes((emo.commonkit.font.FontFamilyGroup) fontInfo.getFont(), doc, dattr)
                    : fontInfo.getFont(), 2.0f); // choice: applyFontStyle -> applyFontAttributes, the twin branch above applies dattr to the run font the same way
        }
        com.android.a.a.g c2 = part.getFontColor();
        float fascent = fontInfo.getAscent(charStyle);
        // When the attribute set carries key -303, the animation colour from the style manager
        // replaces the run's font colour.
        if (dattr != null && dattr.contains(-303)) {
            c2 = asm.getFontColor(dattr);
        }
        CompositeFont f3 = FontCache.getFontMetrics(f2);
        com.android.a.a.k paintFont = scale != 1.0f ? FontCache.getScaledFont(f2, scale) : f2;
        com.android.a.a.aa shading = part.getShading();
        g.setFont(paintFont, charStyle);
        g.setColor(c2);
        // A null background colour means no background fill is painted behind either bracket.
        com.android.a.a.g bg = this.getBackgroundColor(g, part);
        float pw = parent.getWidth();
        float ph = parent.getHeight();
        // Alignment 3 is used when the grandparent direction is 0, and alignment 1 otherwise. It
        // decides where the bracket text and underline start along the inset.
        if (this.direction != 0 && this.direction != 1) {
            int align;
            if (nociDirection == 0) {
                align = 3;
            } else {
                align = 1;
            }
            float textX = left + this.offset;
            float textY;
            float lineX;
            // For alignment 3 the baseline is pushed down by the ascent plus twice the character
            // spacing. For example, top 10, ascent 8 and charSpace 1 give textY 20. Alignment 1
            // instead keeps textY at top and moves the underline start back by one ascent.
            if (align == 3) {
                textY = fascent + charStyle.charSpace * 2.0f + top;
                lineX = textX;
            } else {
                lineX = textX - fascent;
                textY = top;
                top = 0.2f * fascent + top;
            }
            // The opening bracket needs both style bit 2 and the caller's drawStart.
            // paintTextAnimation sets drawStart only when the animated range covers this view's
            // start offset.
            if (TextLayoutUtil.isBitSet(this.styleFlags, 2) && drawStart) {
                if (shading != null) {
                    // Shading and background fill cover the top inset across the parent's full
                    // width; the text colour is set again after each fill.
                    ShadingRenderer.drawShading(canvas, g, x + this.x, y + this.y, pw, this.topInset, scale, shading);
                    g.setColor(c2);
                }
                if (bg != null) {
                    g.setColor(bg);
                    g.fillRect((int) ((x + this.x) * scale), (int) ((y + this.y) * scale), (int) (pw * scale),
                            (int) (this.topInset * scale));
                    g.setColor(c2);
                }
                // With alignment 3 the opening bracket's baseline sits a further height plus
                // topInset below textY. With alignment 1 it is drawn at textY itself.
                ViewUtil.layoutLeafChars(BracketChars.PAIRS[this.decorIndex * 2], 1, textX,
                        align == 3 ? textY + this.getHeight() + this.topInset : textY, g, f3, null, 0, 0,
                        this.direction, (byte) align, true, 0, part.getTextInfo(), scale);
                // Only underline styles above 1 are drawn under brackets. The underline length is
                // the measured width of the bracket's first character, and its thickness is 5% of
                // the ascent.
                if (charStyle.underline > 1) {
                    g.setColor(charStyle.color);
                    g.drawUnderline(lineX, top, f3.primaryFont.measureCharWithFlags(BracketChars.PAIRS[this.decorIndex * 2][0], charStyle, true, 0),
                            fascent * 0.05f, charStyle.underline, false, true, scale);
                    g.setColor(c2);
                }
                // The end-bracket underline below starts from these reset values, not from the
                // ones shifted for the opening bracket.
                lineX = textX;
                top = textY;
            }
            if (TextLayoutUtil.isBitSet(this.styleFlags, 3) && drawEnd) {
                float height1 = this.getHeight();
                float lineY;
                if (align != 3) {
                    // With alignment 1 the closing bracket moves past the content: height plus
                    // topInset plus the overhang scaled by the zoom.
                    textY += height1 + this.topInset + this.getOverhang() * scale;
                    lineX -= fascent;
                    lineY = textY;
                } else {
                    // With alignment 3 the underline y is top + height - ascent + bottomInset,
                    // while the text stays at textY.
                    lineY = top + (height1 - fascent + this.bottomInset);
                }
                if (shading != null) {
                    // The closing bracket's fill starts below the content at y + height +
                    // bottomInset and is bottomInset tall.
                    ShadingRenderer.drawShading(canvas, g, x + this.x, y + this.y + this.getHeight() + this.bottomInset,
                            pw, this.bottomInset, scale, shading);
                    g.setColor(c2);
                }
                if (bg != null) {
                    g.setColor(bg);
                    g.fillRect((int) ((x + this.x) * scale), (int) ((y + this.y + this.getHeight() + this.bottomInset) * scale),
                            (int) (pw * scale), (int) (this.bottomInset * scale));
                    g.setColor(c2);
                }
                ViewUtil.layoutLeafChars(BracketChars.PAIRS[this.decorIndex * 2 + 1], 1, textX, textY, g, f3, null, 0, 0,
                        this.direction, (byte) align, true, 0, part.getTextInfo(), scale);
                if (charStyle.underline > 1) {
                    g.setColor(charStyle.color);
                    g.drawUnderline(lineX, lineY, f3.primaryFont.measureCharWithFlags(BracketChars.PAIRS[this.decorIndex * 2 + 1][0], charStyle, true, 0),
                            fascent * 0.05f, charStyle.underline, false, true, scale);
                    g.setColor(c2);
                }
            }
        } else {
            // Directions 0 and 1 place both brackets on one baseline, shifted by offset, with the
            // opening bracket at the view's left edge.
            float textY = top + this.offset;
            if (TextLayoutUtil.isBitSet(this.styleFlags, 0) && drawStart) {
                if (shading != null) {
                    // The fill for the opening bracket covers the left inset over the parent's
                    // full height.
                    ShadingRenderer.drawShading(canvas, g, x + this.x, y + this.y, this.leftInset, ph, scale, shading);
                    g.setColor(c2);
                }
                if (bg != null) {
                    g.setColor(bg);
                    g.fillRect((int) ((x + this.x) * scale), (int) ((y + this.y) * scale), (int) (this.leftInset * scale),
                            (int) (ph * scale));
                    g.setColor(c2);
                }
                ViewUtil.layoutLeafChars(BracketChars.PAIRS[this.decorIndex * 2], 1, left, textY, g, f3, null, 0, 0,
                        this.direction, (byte) 0, true, 0, part.getTextInfo(), scale);
                if (charStyle.underline > 1) {
                    // Thickness is 5% of the ascent, so an ascent of 20 gives a 1-unit line drawn
                    // 1 unit below the baseline.
                    float thickness = fascent * 0.05f;
                    float lineY = textY + thickness;
                    // Vertical align 1 raises the underline by lineMetrics[3] times the ascent. // choice: vertical align 1 is the superscript scriptType (as ViewUtil places the underline by scriptType)
                    float underlineY = charStyle.strikeMode == 1 ? lineY - f3.primaryFont.getScriptData()[3] * fascent : lineY;
                    g.setColor(charStyle.color);
                    g.drawUnderline(left, underlineY, f3.primaryFont.measureCharWithFlags(BracketChars.PAIRS[this.decorIndex * 2][0], charStyle, true, 0),
                            thickness, charStyle.underline, false, false, scale);
                    g.setColor(c2);
                }
            }
            if (TextLayoutUtil.isBitSet(this.styleFlags, 1) && drawEnd) {
                // The closing bracket starts just past the content: left + width + leftInset,
                // which is the start of the right inset.
                float endX = left + (this.getWidth() + this.leftInset);
                if (shading != null) {
                    ShadingRenderer.drawShading(canvas, g, x + this.x + this.getWidth() + this.leftInset, y + this.y,
                            this.rightInset, ph, scale, shading);
                    g.setColor(c2);
                }
                if (bg != null) {
                    g.setColor(bg);
                    g.fillRect((int) ((x + this.x + this.getWidth() + this.leftInset) * scale), (int) ((y + this.y) * scale),
                            (int) (this.rightInset * scale), (int) (ph * scale));
                    g.setColor(c2);
                }
                ViewUtil.layoutLeafChars(BracketChars.PAIRS[this.decorIndex * 2 + 1], 1, endX, textY, g, f3, null, 0, 0,
                        this.direction, (byte) 0, true, 0, part.getTextInfo(), scale);
                if (charStyle.underline > 1) {
                    float thickness = fascent * 0.05f;
                    float lineY = textY + thickness;
                    // Same raise as for the opening bracket: when strikeMode is 1, the line moves
                    // up by scriptData[3] times the ascent.
                    if (charStyle.strikeMode == 1) {
                        lineY -= fascent * f3.primaryFont.scriptData[3];
                    }
                    g.setColor(charStyle.color);
                    g.drawUnderline(endX, lineY, f3.primaryFont.measureCharWithFlags(BracketChars.PAIRS[this.decorIndex * 2 + 1][0], charStyle, true, 0),
                            thickness, charStyle.underline, false, false, scale);
                    g.setColor(c2);
                }
            }
        }
        // The clip is restored before font and colour, so the caller gets back the clip, font and
        // colour it had before the call.
        com.android.a.a.d_2.restore(g, state); // choice: the state came from d_2.save (line 100), restored as at line 548
        g.setFont(f);
        g.setColor(c);
    }

    /*
     * Draws the start and end bracket characters, applying the text effects of the decorated run.
     */
    private void drawBrackets(Canvas canvas, FontGraphics g, float x, float y, float scale, boolean selected) {
        if (this.decorIndex < 0) {
            return;
        }
        float left = x + this.x;
        float top = y + this.y;
        LayoutView decorView;
        for (decorView = this.getChildView(); decorView != null && !(decorView instanceof StyledView); decorView = decorView.getChildView()) {
        }
        if (decorView == null || decorView.getElement() == null) {
            return;
        }
        com.android.a.a.k f = g.getFont();
        com.android.a.a.g c = g.getColor();
        LayoutView parent = this.getParent();
        com.android.a.a.ae rect = g.getClipBounds();
        StyledView part = (StyledView) decorView;
        CharStyle charStyle = part.getCharStyle();
        Object state = com.android.a.a.d_2.save(g);
        short direction;
        if (parent != null) {
            if (this.direction != 0 && this.direction != 1) {
                if (parent.getParent() != null) {
                    direction = parent.getParent().getDirection();
                } else {
                    direction = 0;
                }
                float height = parent.getLayoutSpan((byte) 0);
                if (this.getDocument().getContentType() != 15) {
                    g.clipRect((int) (x * scale), rect.b, (int) (height * scale), rect.d);
                }
            } else {
                float width = parent.getLayoutSpan((byte) 1);
                if (this.getDocument().getContentType() != 15) {
                    g.clipRect(rect.a, (int) (y * scale), rect.c, (int) (width * scale));
                }
                direction = 0;
            }
        } else {
            direction = 0;
        }
        com.android.a.a.k runFont;
        // A type-19 run with run type 2 supplies its own composite font. Any other run uses the
        // StyledView's font.
        if (part.getType() == 19 && ((TextRunView2) part).getRunType() == 2) {
            CompositeFont compositeFont = ((TextRunView2) part).getFont();
            runFont = compositeFont.getFont();
        } else {
            runFont = part.getFont().getFont();
        }
        // Metrics come from the font doubled by getScaledFont. The zoom scale is applied to the
        // painted font only when it is not 1.
        com.android.a.a.k f2 = FontCache.getScaledFont(runFont, 2.0f);
        CompositeFont f3 = FontCache.getFontMetrics(f2);
        com.android.a.a.k paintFont = scale != 1.0f ? FontCache.getScaledFont(f2, scale) : f2;
        com.android.a.a.aa shading = part.getShading();
        g.setFont(paintFont, charStyle);
        com.android.a.a.g c2 = part.getFontColor();
        ElementDecoration effect = part.getTextInfo();
        int showType = g.getShowType();
        // Text effects are applied only for show type 0. Any other show type, or a run without
        // effects, paints the brackets in the plain font colour.
        if (effect != null && showType == 0) {
            // Gradient angles are rotated for the layout direction while painting and restored afterwards
            float fillAngle;
            // A gradient fill's angle is rewritten for the layout direction before
            // setTextEffectAttrs runs. It is put back in the fill-type-2 branch below, which is
            // always reached whenever this rewrite happened.
            if (effect.fill != null && effect.fill.type == 2 && effect.fill.gradient != null) {
                fillAngle = effect.fill.gradient.angle;
                effect.fill.gradient.angle = ViewUtil.adjustByDirection(this.direction, fillAngle);
            } else {
                fillAngle = 0.0f;
            }
            g.setTextEffectAttrs(effect);
            // The outline gradient's angle is changed only while its border paint is built over
            // this view's rectangle at the current scale, and is restored straight away.
            if (effect.outline != null && effect.outline.gradient != null) {
                float outlineAngle = effect.outline.gradient.angle;
                effect.outline.gradient.angle = ViewUtil.adjustByDirection(this.direction, outlineAngle);
                g.setBorderPaint(FillAttrKit.createGradientPaint(effect.outline.gradient,
                        FontCache.getRectShape(this.x, this.y, this.width, this.height, scale)));
                effect.outline.gradient.angle = outlineAngle;
            }
            // Fill types: 1 is solid, falling back to the font colour when no colour is set; 2 is
            // gradient, where only the angle is restored; 3 is a texture sized to this view's
            // rectangle; 4 is a pattern. Type 0, negative types or no fill use the plain font
            // colour.
            if (effect.fill != null && effect.fill.type > 0) {
                com.android.a.a.aa paint;
                if (effect.fill.type == 1) {
                    if (effect.fill.solid.color == null) {
                        g.setPaint(c2);
                    } else {
                        paint = effect.fill.solid.color;
                        g.setPaint(paint);
                    }
                } else if (effect.fill.type == 2) {
                    if (effect.fill.gradient != null) {
                        effect.fill.gradient.angle = fillAngle;
                    }
                } else if (effect.fill.type == 3) {
                    com.android.a.a.ae bounds = FontCache.getRectShape(this.x, this.y, this.width, this.height, scale);
                    paint = FillAttrKit.createTexturePaint(effect.fill.texture, bounds); // the texture and pattern paints as TextRunView makes them
                    g.setPaint(paint);
                } else if (effect.fill.type == 4) {
                    paint = FillAttrKit.createPatternPaint(effect.fill.pattern);
                    g.setPaint(paint);
                }
            } else {
                g.setColor(c2);
            }
        } else {
            g.setColor(c2);
        }
        // The ascent comes from the doubled-font metrics f3, so it matches the glyphs actually
        // drawn.
        float fascent = f3.getAscent(charStyle);
        com.android.a.a.g bg = this.getBackgroundColor(g, part);
        float pw = parent.getWidth();
        float ph = parent.getHeight();
        if (this.direction != 0 && this.direction != 1) {
            int align;
            if (direction == 0) {
                align = 3;
            } else {
                align = 1;
            }
            float textX = left + this.offset;
            float lineX;
            float lineY;
            // With alignment 3 the underline keeps the original top as lineY, while top itself
            // moves to the baseline and serves as the text position from here on.
            if (align == 3) {
                float textY = top + (fascent + charStyle.charSpace * 2.0f);
                lineX = textX;
                lineY = top;
                top = textY;
            } else {
                // With alignment 1 the underline starts one ascent before the text and 20% of an
                // ascent lower. For example, an ascent of 10 gives lineX = textX - 10 and lineY =
                // top + 2.
                lineX = textX - fascent;
                lineY = top + 0.2f * fascent;
            }
            if (TextLayoutUtil.isBitSet(this.styleFlags, 2)) {
                if (shading != null) {
                    ShadingRenderer.drawShading(canvas, g, x + this.x, y + this.y, pw, this.topInset, scale, shading);
                    g.setColor(c2);
                }
                if (bg != null) {
                    g.setColor(bg);
                    g.fillRect((int) ((x + this.x) * scale), (int) ((y + this.y) * scale), (int) (pw * scale),
                            (int) (this.topInset * scale));
                    g.setColor(c2);
                }
                ViewUtil.layoutLeafChars(BracketChars.PAIRS[this.decorIndex * 2], 1, textX,
                        align == 3 ? top + this.getHeight() + this.topInset : top, g, f3, null, 0, 0,
                        this.direction, (byte) align, true, 0, part.getTextInfo(), scale);
                if (charStyle.underline > 1) {
                    g.setColor(charStyle.color);
                    g.drawUnderline(lineX, lineY, f3.primaryFont.measureCharWithFlags(BracketChars.PAIRS[this.decorIndex * 2][0], charStyle, true, 0),
                            fascent * 0.05f, charStyle.underline, false, true, scale);
                    g.setColor(c2);
                }
                // Once the opening bracket has been drawn, the closing underline starts from the
                // text position, not from the offsets worked out above.
                lineX = textX;
                lineY = top;
            }
            if (TextLayoutUtil.isBitSet(this.styleFlags, 3)) {
                float height1 = this.getHeight();
                float endLineY;
                if (align != 3) {
                    // With alignment 1 the closing baseline and underline both move past the
                    // content by height + topInset + overhang * scale, and top follows them.
                    endLineY = top + (height1 + this.topInset + this.getOverhang() * scale);
                    lineX -= fascent;
                    top = endLineY;
                } else {
                    // With alignment 3 the closing underline sits height - ascent + bottomInset
                    // below the opening underline's y, while the glyph stays at top.
                    endLineY = lineY + (height1 - fascent + this.bottomInset);
                }
                if (shading != null) {
                    ShadingRenderer.drawShading(canvas, g, x + this.x, y + this.y + this.getHeight() + this.bottomInset,
                            pw, this.bottomInset, scale, shading);
                    g.setColor(c2);
                }
                if (bg != null) {
                    g.setColor(bg);
                    g.fillRect((int) ((x + this.x) * scale), (int) ((y + this.y + this.getHeight() + this.bottomInset) * scale),
                            (int) (pw * scale), (int) (this.bottomInset * scale));
                    g.setColor(c2);
                }
                ViewUtil.layoutLeafChars(BracketChars.PAIRS[this.decorIndex * 2 + 1], 1, textX, top, g, f3, null, 0, 0,
                        this.direction, (byte) align, true, 0, part.getTextInfo(), scale);
                if (charStyle.underline > 1) {
                    g.setColor(charStyle.color);
                    g.drawUnderline(lineX, endLineY, f3.primaryFont.measureCharWithFlags(BracketChars.PAIRS[this.decorIndex * 2 + 1][0], charStyle, true, 0),
                            fascent * 0.05f, charStyle.underline, false, true, scale);
                    g.setColor(c2);
                }
            }
        } else {
            // Directions 0 and 1: both brackets share a baseline shifted by offset. The opening
            // bracket fills the left inset and the closing bracket the right inset.
            float textY = top + this.offset;
            if (TextLayoutUtil.isBitSet(this.styleFlags, 0)) {
                if (shading != null) {
                    ShadingRenderer.drawShading(canvas, g, x + this.x, y + this.y, this.leftInset, ph, scale, shading);
                    g.setColor(c2);
                }
                if (bg != null) {
                    g.setColor(bg);
                    g.fillRect((int) ((x + this.x) * scale), (int) ((y + this.y) * scale), (int) (this.leftInset * scale),
                            (int) (ph * scale));
                    g.setColor(c2);
                }
                ViewUtil.layoutLeafChars(BracketChars.PAIRS[this.decorIndex * 2], 1, left, textY, g, f3, null, 0, 0,
                        this.direction, (byte) 0, true, 0, part.getTextInfo(), scale);
                if (charStyle.underline > 1) {
                    float thickness = fascent * 0.05f;
                    float lineY = textY + thickness;
                    // strikeMode 1 lifts the underline by scriptData[3] times the ascent. Any
                    // other mode keeps it one thickness below the baseline.
                    float underlineY = charStyle.strikeMode == 1 ? lineY - f3.primaryFont.getScriptData()[3] * fascent : lineY;
                    g.setColor(charStyle.color);
                    g.drawUnderline(left, underlineY, f3.primaryFont.measureCharWithFlags(BracketChars.PAIRS[this.decorIndex * 2][0], charStyle, true, 0),
                            thickness, charStyle.underline, false, false, scale);
                    g.setColor(c2);
                }
            }
            if (TextLayoutUtil.isBitSet(this.styleFlags, 1)) {
                float endX = left + (this.getWidth() + this.leftInset);
                float endLeft = x + this.x + this.getWidth() + this.leftInset;
                // The closing fill is widened leftwards by the larger of overhang and rightInset.
                // For example, endLeft 100, overhang 3 and rightInset 5 give fillX 95 and
                // fillWidth 10, so the fill also covers the last glyph's overhang.
                float overhang = Math.max(this.getOverhang(), this.getRightInset());
                float fillX = endLeft - overhang;
                float fillWidth = this.rightInset + overhang;
                if (shading != null) {
                    ShadingRenderer.drawShading(canvas, g, fillX, y + this.y, fillWidth, ph, scale, shading);
                    g.setColor(c2);
                }
                if (bg != null) {
                    g.setColor(bg);
                    g.fillRect((int) (fillX * scale), (int) ((y + this.y) * scale), (int) (fillWidth * scale), (int) (ph * scale));
                    g.setColor(c2);
                }
                ViewUtil.layoutLeafChars(BracketChars.PAIRS[this.decorIndex * 2 + 1], 1, endX, textY, g, f3, null, 0, 0,
                        this.direction, (byte) 0, true, 0, part.getTextInfo(), scale);
                if (charStyle.underline > 1) {
                    float thickness = fascent * 0.05f;
                    float lineY = textY + thickness;
                    if (charStyle.strikeMode == 1) {
                        lineY -= fascent * f3.primaryFont.scriptData[3];
                    }
                    g.setColor(charStyle.color);
                    g.drawUnderline(endX, lineY, f3.primaryFont.measureCharWithFlags(BracketChars.PAIRS[this.decorIndex * 2 + 1][0], charStyle, true, 0),
                            thickness, charStyle.underline, false, false, scale);
                    g.setColor(c2);
                }
            }
        }
        com.android.a.a.d_2.restore(g, state);
        g.setFont(f);
        g.setColor(c);
    }

    @Override
    protected int layout(LayoutContext context, ParagraphAttributes paragraphAttrs, CharAttributes charAttrs, boolean flag) {
        // Only the largest child, chosen by getLargestChild, is laid out, and its result is
        // returned. The view must have at least one child, because a childless view gives a null
        // here.
        return ((CompositeView) this.getLargestChild()).layout(context, paragraphAttrs, charAttrs, flag);
    }

    /**
     * Returns null when the view has no root. Otherwise it asks ViewUtil for a highlight colour.
     * Background fill is allowed for root type 14 only when the background setting is on, and for
     * other root types only outside shape content.
     */
    public com.android.a.a.g getBackgroundColor(FontGraphics g, StyledView part) {
        RootView root = this.getRoot();
        if (root == null) {
            return null;
        }
        int type = root.getType();
        Document2 doc = this.getDocument();
        int contentType = doc.getContentType();
        boolean shapeText = ContentTypeUtil.isShapeType(contentType);
        boolean slideText = ContentTypeUtil.isPresentationType(contentType);
        // Because of operator precedence this reads (type 14 and background shown) or (not shape
        // text and type not 14).
        boolean showFill = type == 14 && AppSettings.isShowBackground() || !shapeText && type != 14;
        boolean viewMode = AppSettings.getViewMode() == 1;
        boolean printing = g.isPrintDevice(); // choice: a FontGraphics is never a PrintGraphics; it tells printing by isPrintDevice
        return ViewUtil.getHighlightedFieldColor((AttributeStyleManager) doc.getAttributeStyleManager(), slideText, showFill, part, viewMode, // choice: the run background colour; the first-commit ViewUtil member of this form (style manager, flag, fill flag, view, flag, false, flag), called so in the cell-shading twin
                false, printing);
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    /**
     * Index 0 to 3 selects the bracket bit described at styleFlags; the other bits keep their
     * values.
     */
    public void setFlag(int index, boolean value) {
        this.styleFlags = (byte) TextLayoutUtil.setFlag(this.styleFlags, index, value);
    }

    @Override
    public synchronized void paintContent(Canvas canvas, FontGraphics g, PaintContext context, float x, float y, float scale,
            boolean selected) {
        this.drawBrackets(canvas, g, x, y, scale, selected);
        com.android.a.a.ae clipBounds = g.getClipBounds();
        float left = x + this.x;
        float top = y + this.y;
        // Clip area translated into this view's unscaled coordinates
        com.android.a.a.ae area = new com.android.a.a.ae(clipBounds);
        // The clip origin is moved into this view's frame, divided by the zoom and clamped to [0,
        // width] and [0, height]. For example, clip a 200 with left 50 at scale 2 gives 200 - 100
        // = 100, then 50, then min(50, width).
        area.a = (int) (area.a - left * scale);
        area.b = (int) (area.b - top * scale);
        area.a = (int) ViewUtil.clamp(0.0f, this.width, area.a / scale);
        area.b = (int) ViewUtil.clamp(0.0f, this.height, area.b / scale);
        // The other two clip fields are only divided by the scale and rounded half up, not
        // shifted.
        area.c = (int) (area.c / scale + 0.5f);
        area.d = (int) (area.d / scale + 0.5f);
        for (LayoutView child = this.getChildView(); child != null; child = child.getNextView()) {
            if (child.isInPaintArea(area.a, area.b, area.c, area.d)) {
                // Children get this view's absolute origin (left, top) and add their own x and y
                // when painting.
                child.paint(canvas, g, context, left, top, scale);
            }
        }
    }

    @Override
    public void setElement(Paragraph element) {
        // Assigns the field directly without going through the superclass setter.
        this.element = element;
    }

    public void setDecorationIndex(int index) {
        this.decorIndex = index;
    }

    @Override
    public synchronized void dispose() {
        // After the superclass cleanup, the bracket state is cleared so a pooled instance reused
        // later draws no brackets until setDecorationIndex and setFlag are called again.
        super.dispose();
        this.styleFlags = 0;
        this.decorIndex = -1;
        this.offset = 0.0f;
    }

    @Override
    public void release() {
        // A view is returned to the column pool only once per acquisition; setFreeFlag(false) has
        // to be called again before another release will free it.
        if (!this.freeFlag) {
            ViewPools.columnPool.free(this);
            this.freeFlag = true;
        }
    }

    @Override
    public float getOverhang() {
        // Returns the largest overhang among the children, or 0 with no children. Each child must
        // be a CompositeView for the cast to succeed.
        LayoutView child = this.getChildView();
        float max = 0.0f;
        for (; child != null; child = child.getNextView()) {
            max = Math.max(max, ((CompositeView) child).getOverhang());
        }
        return max;
    }

    public boolean hasSingleChild() {
        return this.getChildCount() == 1;
    }

    @Override
    public Object getCopy() {
        // The copy shares this view's paragraph element, and copyTo fills in the rest of its
        // state.
        ColumnView copy = new ColumnView(this.element);
        this.copyTo(copy);
        this.styleFlags = 0;
        this.decorIndex = 0;
        this.offset = 0.0f;
        return copy;
    }

    @Override
    public long getEndOffset(Document2 doc) {
        // The end offset is the last child's, so the view must have at least one child.
        return this.getLastChild().getEndOffset(doc);
    }

    @Override
    public float getHeight() {
        return this.height;
    }

    @Override
    public int getIndexInBlock() {
        return this.indexInBlock;
    }

    @Override
    public float getLayoutSpan(byte axis) {
        // Directions other than 2 and 3 add the children's axis-1 spans and take the largest
        // axis-0 span; directions 2 and 3 do the reverse. Axis 0 then adds the left and right
        // insets and axis 1 the top and bottom insets, while any other axis returns the raw span.
        // For example, axis-1 child spans 10 and 12 with insets 2 and 3 give 27.
        LayoutView child = this.getChildView();
        short direction = this.direction;
        float span = 0.0f;
        if (direction != 2 && this.direction != 3) {
            for (; child != null; child = child.getNextView()) {
                if (axis == 1) {
                    span += child.getLayoutSpan(axis);
                } else if (axis == 0) {
                    span = Math.max(span, child.getLayoutSpan(axis));
                }
            }
        } else {
            for (; child != null; child = child.getNextView()) {
                if (axis == 0) {
                    span += child.getLayoutSpan(axis);
                } else if (axis == 1) {
                    span = Math.max(span, child.getLayoutSpan(axis));
                }
            }
        }
        float before;
        float after;
        if (axis == 0) {
            before = this.leftInset;
            after = this.rightInset;
        } else {
            if (axis != 1) {
                return span;
            }
            this.getChildCount();
            before = this.topInset;
            after = this.bottomInset;
        }
        span += before + after;
        return span;
    }

    @Override
    public MemBlock getMemBlock() {
        return this.memBlock;
    }

    @Override
    public long getStartOffset(Document2 doc) {
        // The start offset is the first child's, so a childless view cannot answer this.
        return this.getChildView().getStartOffset(doc);
    }

    @Override
    public int getType() {
        return 41;
    }

    @Override
    public float getWidth() {
        return this.width;
    }

    @Override
    public float getBaseline() {
        // The result is cached in the baseline field on every call. With a single child, direction
        // 0 adds the child's topInset minus its depth below the baseline. For example, baseline 8,
        // height 10 and topInset 2 give 8 + (2 - 2) = 8. Direction 3 adds the child's width,
        // direction 2 its right inset, and direction 1 keeps the child's baseline unchanged.
        if (this.hasSingleChild()) {
            LayoutView child = this.getChildView();
            this.baseline = ((CompositeView) child).getBaseline();
            if (this.direction == 0) {
                this.baseline = this.baseline + (child.getTopInset() - (child.getHeight() - this.baseline));
            } else if (this.direction == 3) {
                this.baseline = this.baseline + child.getWidth();
            } else if (this.direction == 2) {
                this.baseline = this.baseline + child.getRightInset();
            }
            return this.baseline;
        }
        CompositeView first = (CompositeView) this.getChildView();
        CompositeView last = (CompositeView) this.getLastChild();
        // With several children the value is the first child's baseline plus the last child's
        // baseline.
        this.baseline = first.getBaseline() + last.getBaseline();
        return this.baseline;
    }

    /*
     * Returns the child with the largest extent across the line direction.
     */
    protected LayoutView getLargestChild() {
        LayoutView child = this.getChildView();
        short direction = this.direction;
        float max = 0.0f;
        LayoutView largest;
        if (direction != 2 && this.direction != 3) {
            largest = child;
            for (; child != null; child = child.getNextView()) {
                if (max < child.getWidth()) {
                    max = child.getWidth();
                    largest = child;
                }
            }
        } else {
            largest = child;
            for (; child != null; child = child.getNextView()) {
                if (max < child.getHeight()) {
                    max = child.getHeight();
                    largest = child;
                }
            }
        }
        return largest;
    }

    @Override
    public ViewBounds modelToView(long pos, boolean bias, ViewBounds bounds) {
        // Uses the first child that contains the position. If none contains it, the first child is
        // used.
        LayoutView child;
        for (child = this.getChildView(); child != null && !child.containPosition(pos, bias); child = child.getNextView()) {
        }
        if (child == null) {
            child = this.getChildView();
        }
        // A childless view reports a zero-size box at its own origin, reusing the caller's bounds
        // object when one is given.
        if (child == null) {
            if (bounds == null) {
                return new ViewBounds(this.x, this.y, 0.0f, 0.0f);
            }
            bounds.setBounds(this.x, this.y, 0.0f, 0.0f);
            return bounds;
        }
        // The child's box is shifted by this view's x and y, so the result is in the parent's
        // coordinates.
        ViewBounds result = child.modelToView(pos, bias, bounds == null ? new ViewBounds(this.x, this.y, 0.0f, 0.0f) : bounds);
        if (result != null) {
            result.x += this.x;
            result.y += this.y;
        }
        Document2 doc = this.getDocument();
        // For a position at or beyond the end offset, the box is stretched across the whole view:
        // x and width for directions other than 0 and 1, and y and height for directions 0 and 1.
        if (doc != null && this.getEndOffset(doc) <= pos) {
            if (this.direction != 0 && this.direction != 1) {
                result.x = this.x;
                result.width = this.width;
            } else {
                result.y = this.y;
                result.height = this.height;
            }
        }
        return result;
    }

    @Override
    public void paintTextAnimation(FontGraphics g, float x, float y, float scale, long start, long length,
            SimpleAttributeSet attr) {
        LayoutView child = this.getChildView();
        Document2 doc = this.getDocument();
        // Offsets are compared as floats, so the range test uses float precision.
        float startOffset = this.getStartOffset(doc);
        float endOffset = this.getEndOffset(doc);
        float from = start;
        // The opening bracket is drawn only when the animated range [start, start + length) covers
        // this view's start offset.
        if (from <= startOffset && startOffset < start + length) {
            // The view's x and y are subtracted because the bracket drawing adds them back.
            this.drawAnimatedBrackets(null, g, x - this.x, y - this.y, scale, attr, true, false);
        }
        // The closing bracket is drawn only when the range covers the end offset, with the range
        // end counted as included.
        if (from < endOffset && endOffset <= start + length) {
            this.drawAnimatedBrackets(null, g, x - this.x, y - this.y, scale, attr, false, true);
        }
        long end = start + length;
        // Children are visited only while they implement TextAnimator, so the first child that
        // does not stops the loop. Each child's range start is raised to its own start offset, and
        // the loop stops once that passes the range end.
        for (; child != null && child instanceof TextAnimator; child = child.getNextView()) {
            long childStart = child.getStartOffset(doc);
            if (start < childStart) {
                start = childStart;
            }
            if (start > end) {
                break;
            }
            ((TextAnimator) child)
                    .paintTextAnimation(g, x + child.getX(), y + child.getY(), scale, start, end - start, attr);
        }
    }

    @Override
    public void paintTextAnimation(FontGraphics g, float x, float y, float scale, SimpleAttributeSet attr) {
        // Whole-view animation: both brackets are drawn with the animation attributes, then every
        // leading TextAnimator child is painted.
        this.drawAnimatedBrackets(null, g, x - this.x, y - this.y, scale, attr, true, true);
        for (LayoutView child = this.getChildView(); child != null && child instanceof TextAnimator; child = child.getNextView()) {
            ((TextAnimator) child).paintTextAnimation(g, x + child.getX(), y + child.getY(), scale, attr);
        }
    }

    @Override
    public void setFreeFlag(boolean freeFlag) {
        this.freeFlag = freeFlag;
    }

    @Override
    public void setIndexInBlock(int index) {
        this.indexInBlock = index;
    }

    @Override
    public void setMemBlock(MemBlock block) {
        this.memBlock = block;
    }

    @Override
    public synchronized long viewToModel(float x, float y, boolean[] biasOut, boolean flag) {
        // Coordinates are made local to this view and passed to the chosen child in that local
        // form.
        float localX = x - this.x;
        float localY = y - this.y;
        float viewWidth = this.width;
        float viewHeight = this.height;
        short direction = this.direction;
        float span = 0.0f;
        LayoutView child;
        if (direction != 0 && this.direction != 1) {
            // Directions other than 0, 1 and 2 scan children by accumulated width plus left and
            // right insets. Points at or before the left edge map to the first child, points past
            // the width to the last child, and a scan that runs out falls back to the first child.
            if (this.direction != 2) {
                if (localX <= 0.0f) {
                    child = this.getChildView();
                } else if (!(localX > viewWidth)) {
                    for (child = this.getChildView(); child != null; child = child.getNextView()) {
                        span += child.getWidth() + child.getLeftInset() + child.getRightInset();
                        if (localX <= span) {
                            break;
                        }
                    }
                } else {
                    child = this.getLastChild();
                }
                if (child == null) {
                    child = this.getChildView();
                }
            } else {
                // Direction 2 maps points at or before the left edge to the last child and points
                // past the width to the first child. A scan that runs out falls back to the last
                // child.
                if (localX <= 0.0f) {
                    child = this.getLastChild();
                } else if (!(localX > viewWidth)) {
                    for (child = this.getChildView(); child != null; child = child.getNextView()) {
                        span += child.getWidth() + child.getLeftInset() + child.getRightInset();
                        if (localX > span) {
                            break;
                        }
                    }
                } else {
                    child = this.getChildView();
                }
                if (child == null) {
                    child = this.getLastChild();
                }
            }
        } else if (localY <= 0.0f) {
            child = this.getChildView();
        } else if (!(localY > viewHeight)) {
            // Directions 0 and 1 stack by height plus top and bottom insets. For example, a first
            // child of height 10 with insets 1 and 1 and a second of height 8: localY 15 fails 15
            // < 12 but passes 15 < 20, so it maps to the second child.
            for (child = this.getChildView(); child != null; child = child.getNextView()) {
                span += child.getHeight() + child.getTopInset() + child.getBottomInset();
                if (localY < span) {
                    break;
                }
            }
            if (child == null) {
                child = this.getChildView();
            }
        } else {
            child = this.getLastChild();
        }
        if (child == null) {
            // A view with no children maps every point to offset 0.
            return 0L;
        }
        return child.viewToModel(localX, localY, biasOut, flag);
    }
}
