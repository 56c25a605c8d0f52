/*
 * Lays out, measures and paints a text run drawn in one of two special forms: a circled character,
 * where the text sits inside enclosure glyphs, or a two-in-one run, whose characters are split
 * into an upper and a lower row. layoutText must run first, because it picks the font groups,
 * colour, CharStyle, decoration and renderFlags from the document's AttributeStyleManager.
 * measureRange or getPositionAt then reads the characters through getTextChars and stores the
 * widths and rows used for painting. paint and paintTextAnimation set the foreground, move to the
 * baseline and hand off to paintCircled or paintUnited. Offsets are relative to the nearest
 * ancestor of type 3, caret steps treat the run as one unit, and dispose resets the run and
 * returns it to the pool.
 */
package emo.wp.layout;

import android.graphics.Canvas;

import com.android.a.a.g;
import com.android.a.a.k;
import com.android.a.a.aa;
import com.android.a.a.ae;

import emo.i.view.TextAnimator;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.StyledView;
import emo.i.i.layout.ViewBounds;
import emo.commonkit.FillAttrKit;
import emo.commonkit.MeasureUtil;
import emo.commonkit.border.ManagedBorderBox;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontFamilyGroup;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.pool.MemBlock;
import emo.commonkit.pool.PooledItem;
import emo.layout.ColorHelper;
import emo.layout.TextUtils2;
import emo.gradient.ExtendedGradientSpec;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.layout.BaseElement;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.ElementDecoration;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.layout.TextLayoutEngine;
import emo.simpletext.layout.TextLayoutUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.wp.model.AttributeStyleManager;

/**
 * Implements PooledItem through memBlock, indexInBlock and freeFlag, and TextAnimator through the
 * two paintTextAnimation overloads. It implements StyledView through the many small setters and
 * getters near the end, most of which only keep a value for the line layout to read back.
 */
public class TextRunView2 extends BaseElement implements PooledItem, TextAnimator, StyledView {

    /**
     * Offset of the run's first character from the start of the nearest ancestor whose getType()
     * is 3. getStartOffset adds the two, and setLength and setIndex subtract it from the end
     * offset they are given, so it must be set before either of them.
     */
    protected int offsetInParent;
    /**
     * Number of document characters in the run. getPositionAt sets it to 0 when the run is wider
     * than the page, and the caret stepping methods move by exactly this amount.
     */
    protected int length;
    /**
     * Metrics used for the line. For united runs they come from baseFont scaled by 2, and for
     * circle style 2 from the circle-scaled font, so they do not always match baseFont.
     */
    protected CompositeFont fontMetrics;
    protected CharStyle charAttrs;

    /**
     * Number of characters in the upper row of a two-in-one run. layoutText reads it from the
     * attributes and, when the stored value is negative, falls back to 1 for up to 2 characters
     * and 2 for more.
     */
    public int aboveLength;
    /**
     * 0 means no enclosure, and any positive value sends measuring and painting down the circled
     * path. In layoutText, styles 1 and 2 choose whether the text shrinks or the enclosure grows.
     */
    private int circleStyle;
    /**
     * Characters of the enclosure, from manager.getCircle. paintCircled compares circleChars[0]
     * with '△' and '◇' to tune its offsets.
     */
    private char[] circleChars;
    /**
     * Font group for the run's own characters (the text inside the enclosure, or both two-in-one
     * rows). layoutText derives it from layoutFont through the circle or united scaling.
     */
    private FontFamilyGroup baseFont;
    private boolean unitedChar;
    private char[] upperChars;
    private char[] lowerChars;
    /**
     * Measured by measureRange or getPositionAt (updateCircleSize also refreshes textWidth). The
     * painters read these values, so they are stale until a measure has run after layoutText.
     */
    private float upperWidth;
    private float lowerWidth;
    private float textWidth;

    /**
     * Width of circleChars measured with fontMetrics. It is compared with textWidth to decide
     * which of the two is centred on the other.
     */
    private float circleWidth;
    /**
     * Size ratio of the enclosure, from manager.getCircleSize. A value of 1 selects the unscaled
     * placement branches in paintCircled.
     */
    private float circleScale;

    /**
     * The group chosen in layoutText before any circle or united scaling is applied, exposed
     * through getLayoutFont.
     */
    private FontFamilyGroup layoutFont;

    protected com.android.a.a.g color;

    private MemBlock memBlock;
    private int indexInBlock;

    private boolean selected;
    /**
     * Starts true, so releaseToPool does nothing until setFreeFlag(false) clears it.
     */
    private boolean freeFlag = true;

    /**
     * Its low 4 bits and high 4 bits are tested separately. paintUnited and paintTextDecoration
     * take their alternate vertical offsets only when both halves equal 3.
     */
    private byte bidiLevel;

    private ElementDecoration textEffect;

    public float offsetX;
    public float offsetY;

    private byte mode;

    private boolean wrapped;

    private byte styleFlags;

    /**
     * Index of the run's first character in the leaf element's raw char buffer. While it is -1,
     * getTextChars reads the characters from the document instead.
     */
    public int textOffset = -1;

    public byte alignType;

    /**
     * Bit set passed to every measure and paint call. layoutText rebuilds it from the font group's
     * flags, then adds bits for simple text, circled runs, vertical united runs, root pages and
     * hidden-text hiding.
     */
    public int renderFlags;

    /**
     * Gradient fill paint cached between paints. layoutText and dispose drop it, so the next paint
     * builds it again from the current decoration.
     */
    private ExtendedGradientSpec gradientPaint;


    /**
     * Only stores the paragraph as the element. Fonts, colour and CharStyle stay null until
     * layoutText runs.
     */
    protected TextRunView2(Paragraph paragraph) {
        setAttrSet(paragraph);
    }

    // 画带圈字符
    private void paintCircled(FontGraphics g2d, char[] text, float x, float y, float dx, float dy, TextLayoutEngine engine, int renders, int flags, float zoom) {
        // An empty array paints nothing, but null text still draws the enclosure and the
        // decoration. The font on g2d is saved here and put back at the end.
        if (text != null && text.length == 0) {
            return;
        }

        com.android.a.a.k oldFont = g2d.getFont();
        float fontHeight = fontMetrics.normalFont.getHeight(); // choice: the western font's line height (ascent + descent + leading)

        float circleX;
        float circleY;
        float numberX;
        float numberY;
        // extra shift of the enclosing character
        float lb = 0;
        float vr = 0;

        // Vertical directions place the text along y. With a scaled enclosure the text is pulled
        // back by vDistance, which is a seventh of fontHeight for a triangle and a tenth
        // otherwise; fontHeight 28 gives 4 or 2.8.
        if (direction != 0 && direction != 1) {
            float vDistance = fontHeight / (circleChars[0] == '△' ? 7 : 10);
            if (circleScale != 1D) {
                // mod flips the sign of the offsets for direction 3. When the enclosure is wider,
                // the text is centred by half the width difference (a triangle in direction 2
                // divides by 1.5, shifting further). Otherwise the enclosure is moved by vr, which
                // is circleWidth/2.5.
                int mod = direction == 3 ? -1 : 1;
                float vb;
                if (circleWidth > textWidth) {
                    if (circleChars[0] == '△' && mod == 1) {
                        vb = (circleWidth - textWidth) / 1.5f;
                    } else {
                        vb = (circleWidth - textWidth) / 2;
                    }
                } else {
                    vr = circleWidth / 2.5f * mod;
                    vb = 0;
                }

                // Style 1 keeps the enclosure at x and moves only the text back by vDistance.
                // Other styles move the enclosure back by vDistance and the text by twice that.
                if (circleStyle == 1) {
                    numberX = x - vDistance;
                    numberY = y + vb * mod;
                    circleX = x;
                } else {
                    circleX = x - vDistance;
                    numberX = x - vDistance * 2f;
                    numberY = y + vb * mod;
                }
                circleY = y;
            } else {
                // With an unscaled enclosure, whichever of the two is narrower is centred on the
                // other along y. The other one gets a fixed shift of fontHeight/8.
                if (circleWidth > textWidth) {
                    numberX = x;
                    circleX = x;
                    circleY = y + fontHeight / 8;
                    numberY = y + (circleWidth - textWidth) / 2;
                } else {
                    numberX = x;
                    circleX = x;
                    numberY = y + fontHeight / 8;
                    circleY = y + (textWidth - circleWidth) / 2;
                }
            }
        } else {
            // In horizontal directions with a scaled enclosure, lr centres the text inside a wider
            // enclosure, and lb moves a narrower enclosure by a sixth of its width. Unscaled, the
            // narrower one is centred: a circle 30 wide with text 20 wide moves the text 5 along
            // x.
            float lr;
            float baseX;
            if (circleScale != 1F) {
                if (circleWidth > textWidth) {
                    circleX = x;
                    lr = (circleWidth - textWidth) / 2;
                } else {
                    circleX = x;
                    lb = circleWidth / 6;
                    lr = 0;
                }
                baseX = circleX;
            } else {
                if (circleWidth > textWidth) {
                    baseX = x + (circleWidth - textWidth) / 2;
                    circleX = x + fontHeight / 8;
                } else {
                    circleX = x + (textWidth - circleWidth) / 2;
                    baseX = x;
                }
                lr = 0;
            }

            // fontPadding is fontHeight/8, so 32 gives 4. mod makes lr count backwards in
            // direction 1, where paint starts drawing from the right edge.
            float fontPadding = fontHeight / 8;
            int mod = direction == 1 ? -1 : 1;
            numberX = baseX + lr * mod;
            // Style 1 lifts the text above the baseline by a multiple of fontPadding: 1.2 for '◇',
            // 0.5 for strikeMode 2, 1.7 for strikeMode 1 and 1 otherwise. The shape is tested
            // first, so fontPadding 4 puts the text of a '◇' 4.8 up whatever the strike.
            if (circleStyle == 1) {
                if (circleChars[0] == '◇') {
                    numberY = y - 1.2f * fontPadding;
                } else if (charAttrs.strikeMode == 2) {
                    numberY = y - 0.5f * fontPadding;
                } else if (charAttrs.strikeMode != 1) {
                    numberY = y - fontPadding;
                } else {
                    numberY = y - 1.7f * fontPadding;
                }

                circleY = y - fontPadding * 0.12f;
            } else {
                // Other styles keep the text on the baseline unless strikeMode is 2 (moved by +0.5
                // padding) or 1 (moved by -0.6 padding). They move the enclosure by one full
                // fontPadding.
                if (charAttrs.strikeMode == 2) {
                    numberY = y + 0.5f * fontPadding;
                } else if (charAttrs.strikeMode == 1) {
                    numberY = y - 0.6f * fontPadding;
                } else {
                    numberY = y;
                }
                circleY = y + fontPadding;
            }
        }

        // The enclosure is drawn with fontMetrics' font and the text with baseFont, each scaled
        // only when zoom is not 1. This carries the two different sizes set in layoutText into the
        // drawing.
        com.android.a.a.k font = fontMetrics.getFont();

        g2d.setFont(zoom != 1 ? FontCache.scaleFontSet((FontFamilyGroup) font, zoom) : font, charAttrs);

        if (circleChars != null) {
            ViewUtil.layoutLeafChars(circleChars, circleChars.length, circleX + lb, circleY + vr, g2d, fontMetrics, engine,
                    offsetInParent, renders, direction, bidiLevel, true, flags, renderFlags, zoom);
        }

        g2d.setFont(zoom != 1 ? FontCache.scaleFontSet(baseFont, zoom) : baseFont, charAttrs);
        if (text != null) {
            byte decorationFlags = charAttrs.strike; // choice: the strike the twin TextRunView3 clears around layoutLeafChars (lines drawn afterwards)
            charAttrs.strike = 0;
            ViewUtil.layoutLeafChars(text, text.length, numberX, numberY, g2d, FontCache.getFontInfo(baseFont), engine,
                    offsetInParent, renders, direction, bidiLevel, selected, flags, renderFlags, zoom);
            // The saved strike value is put back before drawTextDecoration, so the decoration pass
            // still sees it.
            charAttrs.strike = decorationFlags;
        }
        // With a visible CharStyle, the current paint is stored as its shading first. The
        // decoration is placed at the enclosure's coordinates, not at the text's.
        if (charAttrs.visible) {
            charAttrs.shading = g2d.getPaint();
        }
        ViewUtil.drawTextDecoration(this, charAttrs, g2d, fontMetrics, circleX, circleY, dx, dy, getLayoutSpan((byte) 0),
                getLayoutSpan((byte) 1), offsetX, offsetY, direction, bidiLevel, renderFlags, zoom);

        // Only the font is restored here; the caller sets the colour back.
        g2d.setFont(oldFont);
    }


    //绘制二合一
    private void paintUnited(FontGraphics g, float x, float y, TextLayoutEngine engine, int offsetInLine, int renders, float scale) {
        // Nothing is drawn until a measure has stored positive widths for both rows.
        if (this.upperWidth <= 0 || this.lowerWidth <= 0) {
            return;
        }

        com.android.a.a.k oldFont = g.getFont();

        // Both rows use baseFont scaled by the paint zoom. The doubled fontMetrics is not used to
        // draw here.
        FontFamilyGroup fc = scale != 1 ? FontCache.scaleFontSet(baseFont, scale) : baseFont;
        g.setFont(fc, charAttrs);
        // width is how much wider the upper row is than the lower. The narrower row is shifted by
        // half of it, so upper 30 and lower 20 give 10 and the lower row moves 5 along the text
        // axis.
        float width = upperWidth - lowerWidth;
        int size = baseFont.k(); // choice: the font's whole size (the family group keeps pixel sizes)

        float x0;
        float y0;
        float x1;
        float y1;

        float shiftX;
        float shiftY = 0;

        // mod ends as -1 for directions 1 and 3 and 1 otherwise, which turns the centring shift
        // against the drawing direction.
        int mod = -1;
        if (direction != 0 && direction != 1) {
            if (direction != 3) {
                mod = 1;
            }

            // In vertical text the rows stand side by side. When both bidiLevel halves are 3,
            // shiftX is minus the font size and x moves back by size/1.5. Otherwise shiftX is the
            // size and x moves back by a fifth of it.
            if ((byte) (bidiLevel & 0xf) == 3 && (byte) (bidiLevel >> 4) == 3) {
                shiftX = -size;
                x -= (size / 1.5f);
            } else {
                shiftX = size;
                x -= (size * 0.2f);
            }
            if (width < 0) {
                y0 = -width / 2 * mod;
                x0 = 0;
                x1 = 0;
                y1 = 0;
            } else {
                y1 = width / 2 * mod;
                x0 = 0;
                y0 = 0;
                x1 = 0;
            }
        } else {
            // Horizontal text stacks the rows. With shiftY equal to the size, paintTextDecoration
            // puts the upper row 0.8 of it above y and the lower row 0.3 below, so size 20 gives
            // 16 up and 6 down.
            if (direction != 1) {
                mod = 1;
            }
            if (width < 0) {
                x0 = -width / 2 * mod;
                x1 = 0;
            } else {
                x1 = width / 2 * mod;
                x0 = 0;
            }
            shiftY = size;
            shiftX = 0;
            y0 = 0;
            y1 = 0;
        }
        paintTextDecoration(upperChars, lowerChars, x, y, x0, y0, x1, y1, shiftX, shiftY, g, engine, offsetInParent, offsetInLine, direction, bidiLevel, selected, renders, scale);
        g.setFont(oldFont);
    }


    // draws both rows of a two-in-one character and, if required, their underlines
    private void paintTextDecoration(char[] upperText, char[] lowerText, float x, float y, float x0, float y0, float x1, float y1, float sx, float sy, FontGraphics g, TextLayoutEngine engine, int offsetInLine, int renders, short layoutDirection, byte bidiLevel, boolean selected, int flags, float scale) {
        // Only directions 2 and 3 count as vertical. The flag picks the underline offsets below
        // and is passed to drawUnderline.
        boolean vertical;
        if (layoutDirection != 2 && layoutDirection != 3) {
            vertical = false;
        } else {
            vertical = true;
        }
        // Each row adds its centring shift (x0/y0 or x1/y1) and a share of sx/sy. The upper row
        // moves by +0.3 sx and -0.8 sy, the lower row by -0.8 sx and +0.3 sy, so the rows split
        // around (x, y).
        float upperX = x + x0 + sx * 0.3f;
        float upperY = y + y0 - sy * 0.8f;
        // Both rows are laid out with metrics for baseFont, the same group paintUnited set on g.
        CompositeFont font = FontCache.getFontInfo(baseFont);
        if (upperText != null) {
            ViewUtil.layoutLeafChars(upperText, upperText.length, upperX, upperY, g, font, engine, offsetInLine, renders,
                    layoutDirection, bidiLevel, selected, flags, renderFlags, scale);
        }
        float lowerX = x + x1 - sx * 0.8f;
        float lowerY = y + y1 + sy * 0.3f;
        if (lowerText != null) {
            ViewUtil.layoutLeafChars(lowerText, lowerText.length, lowerX, lowerY, g, font, engine, offsetInLine, renders,
                    layoutDirection, bidiLevel, selected, flags, renderFlags, scale);
        }
        // Underlines are drawn here only when charAttrs.underline exceeds 1. Each row gets one
        // line with its measured width, truncated to int.
        if (charAttrs.underline > 1) {
            com.android.a.a.g oldColor = g.getColor();
            int size = baseFont.k(); // choice: the font's whole size (the family group keeps pixel sizes)
            // In vertical text with both bidi halves equal to 3, each line moves back along y by
            // its row's width and forward on x by a fifth of size. Other vertical text moves x
            // back by the full size, and horizontal lines drop by a tenth of size.
            if (vertical) {
                if ((byte) (bidiLevel & 0xf) == 3 && (byte) (bidiLevel >> 4) == 3) {
                    upperY -= upperWidth;
                    lowerY -= lowerWidth;
                    float shift = size * 0.2f;
                    upperX += shift;
                    lowerX += shift;
                } else {
                    float shift = size;
                    upperX -= shift;
                    lowerX -= shift;
                }
            } else {
                float shift = size * 0.1f;
                upperY += shift;
                lowerY += shift;
            }
            com.android.a.a.aa paint = g.getPaint();
            // With a visible CharStyle and a paint present, that paint is recorded as the shading;
            // otherwise the CharStyle colour is set. Both the colour and the paint are put back
            // after drawing.
            if (charAttrs.visible && paint != null) {
                charAttrs.shading = paint;
            } else {
                g.setColor(charAttrs.color);
            }
            g.drawUnderline((int) upperX, (int) upperY, (int) upperWidth, vertical, scale);
            g.drawUnderline((int) lowerX, (int) lowerY, (int) lowerWidth, vertical, scale);
            g.setColor(oldColor);
            g.setPaint(paint);
        }
    }

    /**
     * Walks up to the first ancestor whose getType() is 3 and returns its element start. With no
     * such ancestor the run's offsets count from 0.
     */
    private long getParentStart(Document2 doc) {
        LayoutView parent = getParent();
        long start = 0;
        while (parent != null) {
            if (parent.getType() == 3) {
                start = parent.getElemStart(doc);
                break;
            }
            parent = parent.getParent();
        }
        return start;
    }

    /**
     * Returns a new array holding the run's characters from start to end.
     */
    private char[] getTextChars(Document2 doc, long start, long end) {
        char[] cs;
        // A wrapped run reads the whole element text of its type-3 ancestor, reorders the run's
        // slice in place, then copies that slice out. An element starting at 100 with a run from
        // 104 to 107 reorders and copies 3 chars from index 4.
        if (wrapped) {
            LayoutView parent = getParent();
            long sad = start;
            long eed = end;
            while (parent != null) {
                if (parent.getType() == 3) {
                    sad = parent.getElemStart(doc);
                    eed = parent.getElemEnd(doc);
                    break;
                }
                parent = parent.getParent();
            }
            cs = doc.getText(sad, eed - sad).toCharArray();
            int ss = (int) (start - sad);
            int ee = (int) (end - start);
            FontNameUtil.reorderChars(cs, ss, ee, 0, (doc.getAttributeStyleManager().getTextBidiJoint(element.getAttributes()) == 1)); // choice: the TextRunView3:901 twin (paragraph chars, run start, length, 0, bidi joint) calls reorderChars
            char[] ncs = new char[ee];
            System.arraycopy(cs, ss, ncs, 0, ee);
            cs = ncs;
        } else {
            // The element's raw buffer is used only when textOffset is known and textOffset +
            // length stays within the element's length. Every other case reads from the document.
            if (this.textOffset != -1 && this.textOffset + length <= element.getLength(doc)) {
                int len = (int) (end - start);
                cs = new char[len];
                System.arraycopy(((TextLeafElement) element).getCharsRaw(), this.textOffset, cs, 0, len);
            } else {
                cs = doc.getText(start, end - start).toCharArray();
            }
        }

        return cs;
    }

    @Override
    public Object getCopy() {
        // Builds a new run on the same element and shares the arrays, fonts and colour by
        // reference. Only the fields assigned here carry over; the rest keep their declared
        // defaults.
        TextRunView2 rv = new TextRunView2(element);
        rv.offsetInParent = offsetInParent;
        rv.length = length;
        rv.fontMetrics = fontMetrics;
        rv.color = color;
        rv.circleStyle = circleStyle;
        rv.circleChars = circleChars;
        rv.baseFont = baseFont;
        rv.unitedChar = unitedChar;
        rv.upperWidth = upperWidth;
        rv.lowerWidth = lowerWidth;
        rv.upperChars = upperChars;
        rv.renderFlags = renderFlags;
        rv.textWidth = textWidth;
        rv.circleWidth = circleWidth;
        return rv;
    }


    @Override
    public float getAdjustedSpan(byte ch, float deltaW) {
        // Adds one 'ـ' glyph to the width (ch 0) or the height (other values) when deltaW is
        // strictly larger than that glyph, and returns the amount added. A 6-wide glyph with
        // deltaW 10 adds 6; with deltaW 6 it adds nothing.
        float w = fontMetrics.measureReservedChar('ـ', charAttrs, selected, renderFlags);
        if (deltaW - w > 0) {
            if (ch == 0) {
                width += w;
            } else {
                height += w;
            }
            return w;
        } else {
            return 0;
        }
    }


    @Override
    public float getAscent(Document2 doc) {
        return fontMetrics.measureHeight(charAttrs);
    }

    @Override
    public float measureRange(Document2 doc, LayoutContext context, CharAttributes record) {
        // A run that is neither circled nor united measures 0. Circled runs store circleWidth and
        // textWidth and return the larger. United runs split into rows at aboveLength and return
        // the wider row.
        float w = 0f;
        char[] chars = getTextChars(doc, getStartOffset(doc), getEndOffset(doc));
        if (circleStyle > 0) {
            CompositeFont font = fontMetrics;

            circleWidth = font.measureChars(circleChars, 0, circleChars.length, charAttrs, true, renderFlags);

            CompositeFont baseFm = FontCache.getFontMetrics(baseFont);
            textWidth = baseFm.measureChars(chars, 0, chars.length, charAttrs, selected, renderFlags);

            w = Math.max(textWidth, circleWidth);
        } else if (unitedChar) {
            CompositeFont font = FontCache.getFontMetrics(baseFont);
            // With more characters than aboveLength, the first aboveLength go up and the rest go
            // down, so 4 chars with aboveLength 2 give two rows of 2. Otherwise everything goes up
            // and the lower row is a single ideographic space.
            if (length > aboveLength) {
                upperChars = new char[aboveLength];
                System.arraycopy(chars, 0, upperChars, 0, aboveLength);
                lowerChars = new char[length - aboveLength];
                System.arraycopy(chars, aboveLength, lowerChars, 0, lowerChars.length);
            } else {
                upperChars = new char[length];
                upperChars = chars;
                lowerChars = new char[]{'\u3000'};
            }

            upperWidth = font.measureChars(upperChars, 0, upperChars.length, charAttrs, selected, renderFlags);
            lowerWidth = font.measureChars(lowerChars, 0, lowerChars.length, charAttrs, selected, renderFlags);

            float s = 1f;
            w = Math.max(s * upperWidth, s * lowerWidth);
        }

        return w;
    }


    @Override
    public float measureSpan(Document2 doc, LayoutContext lc, CharAttributes cd, long start, long end, boolean include) {
        // When include is true, adds the border insets along the run's axis: top and bottom for
        // vertical directions, left and right for horizontal ones.
        float w = measureWidth(doc, lc, cd);

        ManagedBorderBox border = (ManagedBorderBox) getBorder();
        if (include && border != null) {
            if (direction != 0 && direction != 1) {
                w += (border.getBottomInset() + border.getTopInset());
            } else {
                w += (border.getLeftInset() + border.getRightInset());
            }
        }

        return w;
    }


    @Override
    public int getRelativeStart() {
        return offsetInParent;
    }

    @Override
    public int getPositionAt(Document2 doc, LayoutContext lc, ParagraphAttributes pgd, CharAttributes cd, float pageWidth, int renders, Paragraph atomView) {
        // Measures exactly as measureRange does, over start to start + length. It then stores the
        // result as the width in horizontal directions or the height in vertical ones.
        long start = getStartOffset(doc);
        long end = start + length;
        char[] chars = getTextChars(doc, start, end);
        float w = 0;
        if (circleStyle > 0) {
            CompositeFont font = fontMetrics;

            circleWidth = font.measureChars(circleChars, 0, circleChars.length, charAttrs, true, renderFlags);

            CompositeFont baseFm = FontCache.getFontMetrics(baseFont);
            textWidth = baseFm.measureChars(chars, 0, chars.length, charAttrs, selected, renderFlags);
            w = Math.max(textWidth, circleWidth);
        } else if (unitedChar) {
            CompositeFont font = FontCache.getFontMetrics(baseFont);
            if (length > aboveLength) {
                upperChars = new char[aboveLength];
                System.arraycopy(chars, 0, upperChars, 0, aboveLength);
                lowerChars = new char[length - aboveLength];
                System.arraycopy(chars, aboveLength, lowerChars, 0, lowerChars.length);
            } else {
                upperChars = new char[length];
                upperChars = chars;
                lowerChars = new char[]{'\u3000'};
            }

            upperWidth = font.measureChars(upperChars, 0, upperChars.length, charAttrs, selected, renderFlags);
            lowerWidth = font.measureChars(lowerChars, 0, lowerChars.length, charAttrs, selected, renderFlags);

            float s = 1f;
            w = Math.max(s * upperWidth, s * lowerWidth);
        }

        if (direction == 0 || direction == 1) {
            setWidth(w);
        } else {
            setHeight(w);
        }

        // A run wider than pageWidth gets length 0 and returns 1, unless
        // TextLayoutUtil.isBitSet(renders, 4) holds. A run that fits returns 0 and keeps its
        // length.
        boolean nf = (w > pageWidth && !TextLayoutUtil.isBitSet(renders, 4));
        if (nf) {
            length = 0;
        }

        return nf ? 1 : 0;
    }


    @Override
    public LayoutView createView(Document2 doc, long startOffset, long endOffset) {
        // Always returns null, so no child view is created for any range.
        return null;
    }


    @Override
    public void setBidiLevel(byte level) {
        this.bidiLevel = level;
    }


    @Override
    public void setIndentX(float x) { // choice: the decoration line thickness/offset the paint call takes (setIndentX/Y in AutoShapeView and TextRunView3), under StyledView's one name
        offsetX = x;
    }


    @Override
    public void setRelativeStart(int offset) {
        offsetInParent = offset;
    }


    @Override
    public void setOffset(long offset) {
        // Narrows the offset to int. -1 keeps getTextChars on the document path.
        this.textOffset = (int) offset;
    }

    @Override
    public void layoutText(Document2 doc, Paragraph paragraph, LayoutContext lc, CharAttributes cd, ParagraphAttributes pgd) {
        // These two flags steer the block near the end. makePageFont rebuilds charAttrs from the
        // text model, and a false usePageFont also rebuilds textEffect there.
        boolean usePageFont = true;
        boolean makePageFont = false;
        AttributeSet2 attr = element.getAttributes();
        AttributeSet2 pattr = paragraph == null ? null : paragraph.getAttributes();

        AttributeStyleManager manager = (AttributeStyleManager) doc.getAttributeStyleManager();

        boolean simpleText = ContentTypeUtil.isSimpleEditor(doc.getContentType());

        // Read before the font choice, because body-text united runs build their group from the
        // united Latin and Asian font names.
        unitedChar = manager.isUnitedChar(attr);
        FontFamilyGroup fc;
        // Outside the body, content kinds 14 and 27 take font, colour, CharStyle and decoration
        // from a fixed style id (89 for 27, 0 for 14). They also set bit 0x01 of styleFlags and
        // skip the makePageFont block.
        if (!lc.textModel.bodyText) {
            if (lc.textModel.contentKind == 14 || lc.textModel.contentKind == 27) {
                int id;
                if (lc.textModel.contentKind == 27) {
                    id = 89;
                } else {
                    id = 0;
                }
                fc = FontCache.getFontSetForStyleId(manager, attr, pattr, id);
                fontMetrics = FontCache.getFontMetrics(fc);

                color = manager.getNormalColor();

                SimpleAttributeSet mf = new SimpleAttributeSet(manager.getStyle(manager.getStyleIndexByID(id)));

                charAttrs = manager.getCharFontAttrsForView(mf, mf, element.getOtherAttr());

                textEffect = manager.getTextEffectAttrsForView(mf, mf, element.getOtherAttr());
                styleFlags |= 0x01;

                // The hidden, field and background flags still come from the run's own attributes,
                // not from the style.
                charAttrs.hidden = manager.isHiddenForView(attr, pattr, lc, true);
                charAttrs.inField = manager.isField(attr);
                charAttrs.hasBackground = (manager.getTarget(attr) != 0);
                usePageFont = false;
            } else {
                // Other kinds get the default metrics and colour with a null group. The exceptions
                // are kind 21, and kind 18 in content type 11, which size the font at 10 for type
                // 11 and 32 otherwise.
                if (lc.textModel.contentKind != 21 && (getDocument().getContentType() != 11 || lc.textModel.contentKind != 18)) {
                    fontMetrics = FontCache.getFontMetrics((FontFamilyGroup) null);

                    color = com.android.a.a.g.TEXT_DEFAULT;
                    fc = null;
                    usePageFont = false;
                } else {
                    fc = FontCache.getFontSetForSizes(manager, attr, pattr, doc.getContentType() == 11 ? 10.0F : 32.0F);
                    // The style value is 2 for italic plus 1 for bold. Type 11 takes bold from the
                    // attributes. Other types make level-0 paragraphs bold and restyle only when
                    // the value is non-zero.
                    if (doc.getContentType() == 11) {
                        int style = 0;
                        if (manager.isItalic(attr, pattr)) {
                            style = 2;
                        }
                        if (manager.isBold(attr, pattr)) {
                            style += 1;
                        }
                        fc = FontCache.getStyledFontSet(fc, style);
                    } else {
                        int style = 0;
                        if (manager.isItalic(attr, pattr)) {
                            style = 2;
                        }
                        if (manager.getParaLevel(pattr) == 0) {
                            style += 1;
                            fc = FontCache.getStyledFontSet(fc, style);
                        } else if (style > 0) {
                            fc = FontCache.getStyledFontSet(fc, style);
                        }
                    }
                    fontMetrics = FontCache.getFontMetrics(fc);
                    color = com.android.a.a.g.TEXT_DEFAULT;
                }
                makePageFont = true;
            }
        } else {
            // In body text, a united run rebuilds the group at its point size (pixel size /
            // pixelsPerPoint, truncated to int) from the united Latin and Asian names. It keeps
            // the arabic, reserved, secondary and tertiary families of the normal group.
            if (unitedChar) {
                FontFamilyGroup group = FontCache.getFontByName(attr, pattr, manager, cd.baseFontSize);
                int size = (int) (group.getSize() / MeasureUtil.pixelsPerPoint);
                int style = group.getStyle();
                String name = manager.getUnitedLatinFontName(attr);
                float fontSize = size;
                fc = FontCache.getFontsFromKeys(FontCache.getFontByName(name, style, fontSize),
                        FontCache.getFontByName(manager.getUnitedAsiaFontName(attr), style, fontSize),
                        group.arabFamily, group.reservedFamily, group.secondaryFont, group.tertiaryFont);

            } else {
                fc = FontCache.getFontByName(attr, pattr, manager, cd.baseFontSize);
            }

            // With limitFontSize on, any group above maxFontSize points is scaled down to that
            // limit.
            if (lc.textModel.limitFontSize && fc.getPointSize() > lc.textModel.maxFontSize) {
                fc = FontCache.getScaledFontSet(fc, lc.textModel.maxFontSize);
            }

            // Content kind 23 outside simple text rescales the group to the font size of style 30.
            // The factor is target pixels over current size, so 24 over 16 gives 1.5.
            if (!simpleText && lc.textModel.contentKind == 23) {
                SimpleAttributeSet mf = new SimpleAttributeSet(manager.getStyleByID(30));
                fc = FontCache.scaleFontSet(fc, manager.getFontSize(mf, mf) * MeasureUtil.pixelsPerPoint / fc.getSize()); // choice: the group's pixel size is its font size getSize (AutoShapeView divides by f.getSize() in the same rescale)
            }

            fontMetrics = FontCache.getFontMetrics(fc);

            // Simple text takes its colour from the paragraph view, found by skipping the direct
            // parent and walking up to a type-3 ancestor. Content types 8 and 11 instead use the
            // default colour and set makePageFont.
            if (simpleText) {
                if (doc.getContentType() != 8 && doc.getContentType() != 11) {
                    LayoutView pry = getParent();
                    do {
                        pry = pry.getParent();
                    } while (pry != null && pry.getType() != 3);
                    if (pry != null) {
                        color = ColorHelper.resolveElementColor(this, (ParaView) pry, doc);
                    } else {
                        color = com.android.a.a.g.TEXT_DEFAULT;
                    }
                } else {
                    color = com.android.a.a.g.TEXT_DEFAULT;
                    makePageFont = true;
                }
            } else {
                color = manager.getFontColorForView(attr, pattr, false, cd.hidden, pgd.styleIndex); // choice: the char flag and para int FloatView.initFont passes here (hidden, styleIndex)
            }
            charAttrs = manager.getCharFontAttrsForView(lc.textModel, attr, pattr, element.getOtherAttr()); // choice: the context's state is its TextModel textModel (the filter fillParaAttrForView takes, as in FrameLayoutEngine)
            // Body text always ends with makePageFont true, so the block below rebuilds charAttrs.
            // usePageFont takes the earlier value, so textEffect is rebuilt for all body text
            // except simple text in content types 8 and 11.
            usePageFont = makePageFont;
            makePageFont = true;
        }

        renderFlags = simpleText ? 1 : 0;
        renderFlags = fc.flags | (simpleText ? 1 : 0); // choice: the group's flags (twin CellTextRun); asia/latin family read as asianFamily/normalFamily below

        if (lc.viewMode == 1) { // choice: the twin TextRun reads the special-height test off viewMode 1
            if (lc.viewMode == 1 && (FontFileParseKit.isAddSpecialHeightFont(fc.asianFamily.familyHash) ||
                    FontFileParseKit.isAddSpecialHeightFont(fc.normalFamily.familyHash))) {
                styleFlags = (byte) (styleFlags | 0x10);
            }
        } else {
            // Outside view mode 1, bit 0x10 is cleared. Inside it the bit is only added, when
            // either family needs the special height.
            styleFlags = (byte) (styleFlags & 0xef);
        }

        if (makePageFont) {
            charAttrs = manager.getCharFontAttrsForView(lc.textModel, attr, pattr, element.getOtherAttr());

            if (!usePageFont) {
                textEffect = manager.getTextEffectAttrsForView(lc.textModel, attr, pattr, element.getOtherAttr());
            }

            // Bit 0x01 of styleFlags is set for far-east script and cleared otherwise.
            boolean faf = manager.isFarEastScript(attr, pattr);
            styleFlags = (byte) (faf ? styleFlags | 0x01 : styleFlags & 0xfe);

            if (simpleText) {
                // CharStyle.DEFAULT is replaced by a new instance before its colour and underline
                // change, so the DEFAULT object itself is not modified.
                if (charAttrs == CharStyle.DEFAULT) {
                    charAttrs = new CharStyle();
                }

                if (doc.getContentType() != 8 && doc.getContentType() != 11) {
                    charAttrs.color = TextUtils2.getUnderlineColor(this, (ParaView) findParentBlock(), doc);
                } else {
                    charAttrs.color = com.android.a.a.g.LINE_DEFAULT;
                }

                charAttrs.underline = TextUtils2.adjustForHyperlink(charAttrs.underline, element, paragraph, doc);

                // When TextUtils2.getRootPageIndex returns an index above -1, bit 0x18 is set in
                // renderFlags through FontNameUtil.setBit.
                int status = TextUtils2.getRootPageIndex(this);
                if (status > -1) {
                    renderFlags = FontNameUtil.setBit(renderFlags, 0x18);
                }
            }
        }

        layoutFont = fc;
        // Border and shading are rebuilt only for body text that does not skip borders. Otherwise
        // the values already held are kept.
        if (lc.textModel.bodyText && !lc.textModel.skipBorder) {
            border = ViewUtil.createCharBorder(doc, paragraph, this);
            shading = ViewUtil.getCharShadingColor(doc, paragraph, this); // choice: the second of the border/shading pair read as the char shading BaseElement keeps (ViewUtil.getCharShadingColor(doc, para, view))
        }

        // Circled runs add bit 0x80. Style 1 shrinks the text to 1/circleScale, times 0.95 with
        // strikeMode 1 or 2, so circleScale 1.25 gives 0.8 or 0.76; the enclosure keeps the
        // unscaled fontMetrics.
        circleStyle = manager.getCircledCharStyle(attr);
        if (circleStyle > 0) {
            renderFlags |= 0x80;

            circleChars = manager.getCircle(attr).toCharArray();
            circleScale = manager.getCircleSize(attr);

            if (circleScale != 1) {
                if (circleStyle == 1) {
                    float scale = 1 / circleScale;
                    if (charAttrs.strikeMode == 1 || charAttrs.strikeMode == 2) {
                        scale = scale * 0.95f;
                    }
                    baseFont = FontCache.scaleFontSet(fc, scale);
                } else if (circleStyle == 2) {
                    if (charAttrs.strikeMode == 1 || charAttrs.strikeMode == 2) {
                        baseFont = FontCache.scaleFontSet(fc, 0.95f);
                    } else {
                        baseFont = fc;
                    }
                    FontFamilyGroup df = FontCache.scaleFontSet(fc, circleScale);
                    if ((lc.textModel.limitFontSize) && df.getPointSize() > lc.textModel.maxFontSize) {
                        df = FontCache.getScaledFontSet(df, lc.textModel.maxFontSize);
                        baseFont = FontCache.scaleFontSet(df, 1 / circleScale);
                    }
                    fontMetrics = FontCache.getFontMetrics(df);
                }
            } else {
                baseFont = fc;
            }
        } else {
            // United runs shrink baseFont by the united size over the font size, so 10 over 20
            // gives 0.5 (content type 11 keeps fc). The result is capped at half of maxFontSize,
            // and lines are measured with baseFont doubled so they hold both rows.
            if (unitedChar) {
                float size = manager.getFontSize(attr, pattr);
                float uc = manager.getUnitedCharFontSize(attr);
                if (doc.getContentType() != 11) {
                    baseFont = FontCache.scaleFontSet(fc, uc / size);
                } else {
                    baseFont = fc;
                }

                if ((lc.textModel.limitFontSize) && baseFont.getPointSize() > lc.textModel.maxFontSize / 2.0F) {
                    baseFont = FontCache.getScaledFontSet(baseFont, lc.textModel.maxFontSize / 2.0F);
                }
                fontMetrics = FontCache.getFontMetrics(FontCache.scaleFontSet(baseFont, 2.0F));
                // Runs of five or more characters also take the united zoom as charAttrs.scale.
                if (length >= 5) {
                    charAttrs.scale = manager.getUnitedCharZoom(attr);
                }
                aboveLength = (int) manager.getUnitedCharAboveLength(attr);
                if (aboveLength < 0) {
                    if (length <= 2) {
                        aboveLength = 1;
                    } else if (length > 2) {
                        aboveLength = 2;
                    }
                }
                // Vertical united runs add bit 0x200000 to renderFlags.
                if (direction == 2 || direction == 3) {
                    renderFlags |= 0x200000;
                }
            }
        }

        // After all other settings, hidden text gets underline value 18.
        if (charAttrs.hidden) {
            charAttrs.underline = 18;
        }

        // Dropping the cached gradient makes the next paint rebuild it for the new layout.
        gradientPaint = null;

        // With hideHiddenText, bit 0x1C is set, and paint then skips the run whenever
        // charAttrs.hidden is also true.
        if (lc.hideHiddenText) {
            renderFlags = FontNameUtil.setBit(renderFlags, 0x1C);
        }
    }


    public void setAttrSet(Paragraph attributeSet) {
        this.element = attributeSet;
    }


    @Override
    public void setDirty(boolean isDirty) {
        this.dirty = isDirty;
    }


    @Override
    public float getLineHeight(Document2 doc) {
        // Height plus normal spacing of fontMetrics. For united runs that is the doubled font, so
        // the line makes room for both rows.
        float fontAdvance = fontMetrics.measureHeight(charAttrs);
        float normalSpacing = fontMetrics.getNormalSpacing(charAttrs);
        return fontAdvance + normalSpacing;
    }


    @Override
    public int getLength() {
        return length;
    }


    @Override
    public void setWrapped(boolean wrapped) {
        this.wrapped = wrapped;
    }


    @Override
    public byte getBidiLevel() {
        return bidiLevel;
    }

    @Override
    public void setLocked(boolean isBlockLocked) {
    }


    @Override
    public boolean isSplittable() {
        return false;
    }


    @Override
    public void setAlignment(byte alignType) {
        this.alignType = alignType;
    }

    @Override
    public byte getAlignFlags() { // choice: the align setAlignment keeps, under StyledView's name (as in TextRun)
        return alignType;
    }


    @Override
    public void setIndentY(float offsetY) {
        this.offsetY = offsetY;
    }


    @Override
    public void setLength(int length) {
        // Takes an end offset counted from the same start as offsetInParent: offsetInParent 5 and
        // an argument of 8 give length 3. setRelativeStart must therefore come first.
        this.length = length - offsetInParent;
    }


    @Override
    public float getScale(boolean ltor) {
        // Returns the border's bottom inset for horizontal directions or its right inset for
        // vertical ones, and 0 without a border.
        if (border != null) {
            float h = 0;
            if (direction == 0 || direction == 1) {
                h = ((ManagedBorderBox) border).getBottomInset();
            } else {
                h = ((ManagedBorderBox) border).getRightInset();
            }
            return h;
        } else {
            return 0;
        }
    }


    @Override
    public void setMode(byte mode) {
        this.mode = mode;
    }


    @Override
    public void setExtraSpace(float space) {
        this.extraSpace = space;
    }

    // the extra space after the run's text, as setExtraSpace keeps it
    private float extraSpace;


    @Override
    public void setExtraCount(int count) {
    }


    public void updateCircleSize(Document2 doc) {
        // Re-measures circleWidth and textWidth without touching the run's width or height.
        // Non-circled runs still read their characters but change nothing.
        long start = getStartOffset(doc);
        long end = start + length;
        char[] chars = getTextChars(doc, start, end);

        if (circleStyle > 0) {
            CompositeFont font = fontMetrics;

            circleWidth = font.measureChars(circleChars, 0, circleChars.length, charAttrs, true, renderFlags);

            CompositeFont baseFm = FontCache.getFontMetrics(baseFont);
            textWidth = baseFm.measureChars(chars, 0, chars.length, charAttrs, selected, renderFlags);

        }
    }


    @Override
    public void setDecorType(byte type) {
    }


    @Override
    public synchronized void dispose() {
        // Resets the layout, measuring and StyledView state, releases textEffect, and hands the
        // run back through releaseToPool. The method is synchronized like paint, so it cannot
        // reset a run while paint is running on it.
        super.dispose();

        fontMetrics = null;
        color = null;
        offsetInParent = length = 0;
        selected = false;
        bidiLevel = 0;
        kind = state = layoutFlags = spaceState = position = 0;
        level = depth = 0;
        spacing = topMargin = 0;
        scaleX = 1.0F;
        split = dirty = lineWrapping = false;
        circleStyle = 0;
        circleChars = null;
        baseFont = null;

        unitedChar = false;
        upperWidth = lowerWidth = textWidth = circleWidth = 0;

        renderFlags = 0;

        textOffset = -1;
        if (textEffect != null) {
            textEffect.release();
            textEffect = null;
        }
        gradientPaint = null;
        releaseToPool();
    }


    @Override
    public boolean isWrapped() {
        return wrapped;
    }


    @Override
    public CharStyle getParagraph() {
        return charAttrs;
    }


    @Override
    public CompositeFont getFont() {
        return fontMetrics;
    }


    @Override
    public float getAdjustPosition() {
        return charAttrs.charPosition;
    }


    @Override
    public float getAlignment(int axis) {
        // For axis 1 returns ascent over height, so 24 over 30 gives 0.8. Any other axis returns
        // 0.
        if (axis == 1) {
            float height = fontMetrics.measureHeight(charAttrs);
            float ascent = fontMetrics.measureAscent(charAttrs);
            return ascent / height;
        }
        return 0;
    }


    @Override
    public ViewBounds modelToView(long viewOffset, boolean backward, ViewBounds bound) {
        // Returns a zero-width caret as tall as the font, at one edge of the run. In direction 0,
        // offsets at or before start sit on the left edge and direction 1 mirrors that; direction
        // 2 puts later offsets at the bottom and direction 3 puts them at the top.
        Document2 doc = getDocument();

        bound = getViewBounds(bound);
        long start = getStartOffset(doc);
        float x = 0;
        float y = 0;
        if (direction == 0) {
            if (viewOffset <= start) {
                x = bound.x;
            } else {
                x = bound.x + bound.width;
            }
            y = bound.y;
        } else if (direction == 1) {
            if (viewOffset > start) {
                x = bound.x;
            } else {
                x = bound.x + bound.width;
            }
            y = bound.y;
        } else {
            if (direction == 2 ? viewOffset > start : viewOffset <= start) {
                x = bound.x;
                y = bound.y + bound.height;
            } else {
                x = bound.x;
                y = bound.y;
            }
        }

        bound.setBounds(x, y, 0, fontMetrics.measureHeight(charAttrs));

        return bound;
    }


    @Override
    public synchronized void paint(Canvas canvas, FontGraphics g, PaintContext ctx, float px, float py, float zoom) {
        // 隐藏文本且要求其按隐藏显示时则直接返回
        if (charAttrs.hidden && FontNameUtil.hasBit(renderFlags, 0x1C)) {
            return;
        }
        Document2 doc = getDocument();
        float x = this.x + px;
        float y = this.y + py;

        // The caller's colour is saved here and set back at the end.
        com.android.a.a.g rgb = g.getColor();

        // Determine foreground
        int showtype = g.getShowType();

        // Text effects apply only when the graphics' show type is 0. Otherwise the run's plain
        // colour is used.
        if (textEffect != null && showtype == 0) {
            float angle = 0;
            // The fill gradient's angle is rotated for the run's direction while
            // setTextEffectAttrs reads it, and the gradient branch puts the saved angle back after
            // building its paint. The outline angle is rotated and restored around its own paint.
            if (textEffect.fill != null && textEffect.fill.type == 2 && textEffect.fill.gradient != null) {
                angle = textEffect.fill.gradient.angle;
                textEffect.fill.gradient.angle = ViewUtil.rotateAngle(direction, angle);
            }
            g.setTextEffectAttrs(textEffect);
            if (textEffect.outline != null && textEffect.outline.gradient != null) {
                float outlineAngle = textEffect.outline.gradient.angle;
                textEffect.outline.gradient.angle = ViewUtil.rotateAngle(direction, outlineAngle);
                g.setBorderPaint(FillAttrKit.createGradientPaint(textEffect.outline.gradient, FontCache.getRectShape(x, y, width, height, zoom)));
                textEffect.outline.gradient.angle = outlineAngle;
            }
            // Fill type 1 is solid (the run's colour when the solid has none), 2 a gradient over
            // the zoomed run rectangle reused across paints, 3 a pattern and 4 a picture. No fill,
            // or type 0, falls back to the colour.
            if (textEffect.fill != null && textEffect.fill.type > 0) {
                com.android.a.a.aa paint;
                if (textEffect.fill.type == 1) {
                    paint = textEffect.fill.solid.color == null ? color : textEffect.fill.solid.color;
                    g.setPaint(paint);

                } else if (textEffect.fill.type == 2) {
                    com.android.a.a.ae rect = FontCache.getRectShape(x, y, width, height, zoom);
                    if (gradientPaint == null) {
                        gradientPaint = FillAttrKit.createGradientPaint(textEffect.fill.gradient, rect);
                    } else {
                        gradientPaint.setBounds(rect);
                    }
                    g.setPaint(gradientPaint);
                    if (textEffect.fill.gradient != null) {
                        textEffect.fill.gradient.angle = angle;
                    }
                } else if (textEffect.fill.type == 3) {
                    com.android.a.a.ae rect = FontCache.getRectShape(x, y, width, height, zoom);
                    paint = FillAttrKit.createPatternPaint(textEffect.fill.pattern, rect);
                    g.setPaint(paint);

                } else if (textEffect.fill.type == 4) {
                    paint = FillAttrKit.createPicturePaint(textEffect.fill.picture);
                    g.setPaint(paint);
                }

            } else {
                g.setColor(color);
            }
        } else {
            g.setColor(color);
        }

        float textX = 0;
        float textY = 0;

        // Horizontal text moves y down to the baseline and x past the left border inset. Vertical
        // text moves x by the ascent and y past the top inset (direction 2) or back by the bottom
        // inset (direction 3).
        if (direction == 0 || direction == 1) {
            y += fontMetrics.measureAscent(charAttrs);
            textX = x + (border != null ? ((ManagedBorderBox) border).getLeftInset() : 0);
            textY = y;
        } else {
            x += fontMetrics.measureAscent(charAttrs);
            if (border != null) {
                if (direction == 2) {
                    y += ((ManagedBorderBox) border).getTopInset();
                } else {
                    y -= ((ManagedBorderBox) border).getBottomInset();
                }
            }
            textX = x;
            textY = y;
        }

        long start = getStartOffset(doc);
        long end = getEndOffset(doc);
        // The document's complex text number is passed on to the circle and united painters.
        int offsetInLine = doc.getComplexTextNumber();

        char[] chars = getTextChars(doc, start, end);

        // Directions 1 and 3 start drawing from the far edge: direction 1 from the right and
        // direction 3 from the bottom.
        if (direction == 1) {
            textX += width;
        } else if (direction == 3) {
            textY += height;
        }

        // A run that is neither circled nor united draws nothing here. Both painters get a null
        // engine.
        if (circleStyle > 0) {
            paintCircled(g, chars, textX, textY, px, py, null, 0, offsetInLine, zoom);
        } else if (unitedChar) {
            paintUnited(g, textX, textY, null, 0, offsetInLine, zoom);
        }


        // restore graphicsContext
        g.setColor(rgb);
        // Whenever the run has a decoration, the graphics' effect attributes are reset to
        // ElementDecoration.EMPTY.
        if (textEffect != null) {
            g.setTextEffectAttrs(ElementDecoration.EMPTY);
        }
    }


    @Override
    public void setIndexInBlock(int index) {
        this.indexInBlock = index;
    }

    @Override
    public boolean isContentLeaf() {
        return true;
    }


    @Override
    public ElementDecoration getTextInfo() {
        return textEffect;
    }


    @Override
    public com.android.a.a.g getAttributes() {
        return color;
    }


    public final LayoutView findParentBlock() {
        // Returns the nearest ParaView ancestor, or null if there is none. layoutText casts the
        // result to get the simple-text underline colour.
        LayoutView parent = getParent();
        while (parent != null && !(parent instanceof ParaView)) {
            parent = parent.getParent();
        }
        return parent;
    }

    @Override
    public byte getPaintMode() {
        return 0;
    }


    @Override
    public long getElemEnd(Document2 doc) {
        // Both element ends come from the leaf containing the run's start offset, not from the
        // run's length.
        long start = getStartOffset(doc);
        return doc.getLeafEndOffset(start);
    }


    @Override
    public void setFreeFlag(boolean freeFlag) {
        this.freeFlag = freeFlag;
    }


    @Override
    public long getElemStart(Document2 doc) {
        long start = getStartOffset(doc);
        return doc.getLeafStartOffset(start);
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
    public MemBlock getMemBlock() {
        return memBlock;
    }


    @Override
    public long getPosStepCoord(long start, boolean forward, boolean turn, boolean[] state, boolean firstEnd) {
        // A negative start asks for an entry edge. -1 enters at the end in directions 1 and 3, any
        // other negative value enters at the end in directions 0 and 2, and state[0] records
        // whether the end was chosen. For other starts, directions 1 and 3 swap forward before
        // stepping.
        Document2 doc = getDocument();
        if (start < 0) {
            boolean isRtoL = (start == -1 && (this.direction == 1 || this.direction == 3)) || (start != -1 && (this.direction == 0 || this.direction == 2));
            if (isRtoL) {
                state[0] = true;
                return getEndOffset(doc);
            }
            state[0] = false;
            return getStartOffset(doc);

        } else {
            if (this.direction == 1 || this.direction == 3) {
                forward = !forward;
            }
            return getPosStepOffset(start, forward, turn, state, firstEnd);
        }
    }


    @Override
    public long getPosStepOffset(long viewOffset, boolean forward, boolean turn, boolean[] end, boolean firstEnd) {
        Document2 doc = getDocument();
        // -1 and -2 name the start and end edges. Steps move by the whole length, so with start
        // 100 and length 1, forward from 100 gives 101 and forward from 101 gives -2. Backward
        // from 101 gives 100 with end[0] false, and backward from 100 gives -1.
        if (viewOffset == -1) {
            end[0] = false;
            return getStartOffset(doc);
        } else if (viewOffset == -2) {
            end[0] = true;
            return getEndOffset(doc);
        }

        long p0 = 0;
        if (forward) {
            p0 = viewOffset + length;
            if (p0 > getEndOffset(doc)) {
                p0 = -2;
                return p0;
            } else {
                end[0] = true;
                return p0;
            }
        } else {
            p0 = viewOffset - length;
            long start = getStartOffset(doc);
            if (p0 < start) {
                p0 = -1;
                return p0;
            } else {
                if (p0 == start) {
                    end[0] = false;
                }
            }
            return p0;
        }
    }


    @Override
    public long getStartOffset(Document2 doc) {
        // The type-3 ancestor's element start plus offsetInParent, found again by walking the
        // parents on each call.
        return getParentStart(doc) + offsetInParent;
    }


    @Override
    public int getType() {
        return 19;
    }


    @Override
    public float getDescent(Document2 doc) {
        // The normal spacing of fontMetrics serves as the descent; getLineHeight adds the same
        // term.
        return fontMetrics.getNormalSpacing(charAttrs);
    }


    @Override
    public byte getRunType() {
        return alignType;
    }


    @Override
    public boolean isHidden() {
        return charAttrs.hidden;
    }


    @Override
    public boolean isInPaintArea(float cx, float cy, float cw, float ch) {
        // rw and rh turn from sizes into right and bottom edges: x 100, width 50 and rightInset 2
        // give 152. A zero or negative size on either rectangle is never visible; otherwise
        // horizontal runs test overlap on x and vertical runs on y.
        float rx = this.x - leftInset; // choice: the insets BaseElement keeps (PageNumberView's twin uses them)
        float ry = this.y - topInset;
        float rw = this.width;
        float rh = this.height;
        if (cw <= 0 || ch <= 0 || rw <= 0 || rh <= 0) {
            return false;
        }
        rw += this.x + rightInset;
        rh += this.y + bottomInset;
        boolean isVisual = ((direction == 0 || direction == 1) && rx < cx + cw && cx < rw) || ((direction == 2 || direction == 3) && ry < cy + ch && cy < rh);


        return isVisual;
    }


    @Override
    public float getExtraSpace() {
        return extraSpace;
    }


    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public int getTextIndex() {
        return textOffset;
    }


    @Override
    public byte getFlags() {
        return styleFlags;
    }

    /** Sets the style flags that getFlags returns (as TextRunView does). */
    @Override
    public void setFlags(byte styleFlags) {
        this.styleFlags = styleFlags;
    }


    @Override
    public byte getMode() {
        return mode;
    }


    public FontFamilyGroup getBaseFont() {
        return baseFont;
    }


    @Override
    public void paintTextAnimation(FontGraphics g2d, float x, float y, float zoom, long start, long end, SimpleAttributeSet style) {
        // Paints the whole run with the style through the overload below.
        paintTextAnimation(g2d, x, y, zoom, style);
    }


    @Override
    public void paintTextAnimation(FontGraphics g2d, float px, float py, float zoom, SimpleAttributeSet style) {
        // Overrides colour, baseFont and fontMetrics from the animation style for this call only.
        // The saved values and renderFlags are put back at the end.
        Document2 doc = getDocument();
        AttributeStyleManager manager = (AttributeStyleManager) doc.getAttributeStyleManager();

        FontFamilyGroup oldbase = baseFont;
        CompositeFont oldmetrics = fontMetrics;
        com.android.a.a.g oldpaint = color;
        int oldrenders = renderFlags;
        boolean useAni = false;

        if (style != null) {
            color = style.contains(-303) ? manager.getFontColor(style) : color;
            FontFamilyGroup group;
            // With key -304, fontMetrics is rebuilt only when the group changes, doubled for
            // united runs as in layoutText. Without that key, baseFont is still replaced, but
            // doubled metrics are built only when none exist.
            if (style.contains(-304)) {
                group = TextUtils2.applyFontAttributes(baseFont, doc, style);
                if (group != baseFont) {
                    baseFont = group;
                    if (unitedChar) {
                        group = FontCache.scaleFontSet(group, 2);
                    }
                    fontMetrics = FontCache.getFontMetrics(group);

                }
            } else {
                group = TextUtils2.applyFontAttributes(baseFont, doc, style);
                baseFont = group;
                if (fontMetrics == null) {
                    group = FontCache.scaleFontSet(group, 2);
                    fontMetrics = FontCache.getFontMetrics(group);
                }
            }
            // Key -301 turns on the extra animation underline drawn after the glyphs.
            useAni = style.contains(-301);
        }

        float x = this.x + px;
        float y = this.y + py;
        com.android.a.a.g rgb = g2d.getColor();

        // Determine foreground
        int showtype = g2d.getShowType();

        // Picks the foreground the same way paint does, but without rotating gradient angles for
        // the direction.
        if (textEffect != null && showtype == 0) {
            g2d.setTextEffectAttrs(textEffect);
            com.android.a.a.aa paint;
            if (textEffect.outline != null && textEffect.outline.gradient != null) {
                g2d.setBorderPaint(FillAttrKit.createGradientPaint(textEffect.outline.gradient, FontCache.getRectShape(x, y, width, height, zoom)));
            }
            if (textEffect.fill != null && textEffect.fill.type > 0) {
                if (textEffect.fill.type == 1) {
                    paint = textEffect.fill.solid.color == null ? color : textEffect.fill.solid.color;
                    g2d.setPaint(paint);

                } else if (textEffect.fill.type == 2) {
                    com.android.a.a.ae rect = FontCache.getRectShape(x, y, width, height, zoom);
                    if (gradientPaint == null) {
                        gradientPaint = FillAttrKit.createGradientPaint(textEffect.fill.gradient, rect);
                    } else {
                        gradientPaint.setBounds(rect);
                    }
                    paint = gradientPaint;
                    g2d.setPaint(paint);

                } else if (textEffect.fill.type == 3) {
                    com.android.a.a.ae rect = FontCache.getRectShape(x, y, width, height, zoom);
                    paint = FillAttrKit.createPatternPaint(textEffect.fill.pattern, rect);
                    g2d.setPaint(paint);

                } else if (textEffect.fill.type == 4) {
                    paint = FillAttrKit.createPicturePaint(textEffect.fill.picture);
                    g2d.setPaint(paint);
                }
            } else {
                g2d.setColor(color);
            }
        } else {
            g2d.setColor(color);
        }

        float textX = 0;
        float textY = 0;

        if (direction == 0 || direction == 1) {
            y += fontMetrics.measureAscent(charAttrs);
            textX = x + (border != null ? ((ManagedBorderBox) border).getLeftInset() : 0);
            textY = y;
        } else {
            x += fontMetrics.measureAscent(charAttrs);
            if (border != null) {
                if (direction == 2) {
                    y += ((ManagedBorderBox) border).getTopInset();
                } else {
                    y -= ((ManagedBorderBox) border).getBottomInset();
                }
            }
            textX = x;
            textY = y;
        }

        long start = getStartOffset(doc);
        long end = getEndOffset(doc);
        int offsetInLine = doc.getComplexTextNumber();

        char[] chars = getTextChars(doc, start, end);

        if (direction == 1) {
            textX += width;
        } else if (direction == 3) {
            textY += height;
        }

        // While the glyphs are drawn, an underline of 0 or more is hidden by setting -1, so only
        // the animation line shows. The value is restored afterwards.
        byte oldUnder = charAttrs.underline;
        if (useAni) {
            if (charAttrs.underline >= 0) {
                charAttrs.underline = -1;
            }
        }
        if (circleStyle > 0) {
            paintCircled(g2d, chars, textX, textY, px, py, null, 0, offsetInLine, zoom);
        } else if (unitedChar) {
            paintUnited(g2d, textX, textY, null, 0, offsetInLine, zoom);
        }

        if (useAni) {
            // The animation line uses underline type 2 with no colour, is 2/zoom thick (zoom 2
            // gives 1) and is offset by the font's descent. It is drawn at the text position.
            charAttrs.underline = 2;
            com.android.a.a.g oldLintColor = charAttrs.color;
            float lineWidth = 2 / zoom;
            float offY = fontMetrics.measureDescent(charAttrs);
            charAttrs.color = null;

            if (charAttrs.visible) {
                charAttrs.shading = g2d.getPaint();
            }

            ViewUtil.drawTextDecoration(this, charAttrs, g2d, fontMetrics, textX, textY, px, py, getLayoutSpan((byte) 0),
                    getLayoutSpan((byte) 1), lineWidth, offY, direction, bidiLevel, renderFlags, zoom);

            charAttrs.underline = oldUnder;
            charAttrs.color = oldLintColor;
        }

        // restore graphicsContext
        g2d.setColor(rgb);
        fontMetrics = oldmetrics;
        color = oldpaint;
        baseFont = oldbase;
        renderFlags = oldrenders;
    }


    @Override
    public void setMemBlock(MemBlock memBlock) {
        this.memBlock = memBlock;
    }


    public void releaseToPool() {
        // Only a run with freeFlag false goes back to NodeFactory.fPool. Setting the flag
        // afterwards makes any second call do nothing.
        if (!freeFlag) {
            NodeFactory.fPool.release(this);
            freeFlag = true;
        }
    }


    @Override
    public long viewToModel(float x, float y, boolean[] endOffset, boolean ignore) {
        Document2 doc = getDocument();
        // Hits past the run's midpoint in its reading direction map to the end, all others to the
        // start. With x 10 and width 20 in direction 0, a click at 25 gives the end and sets
        // endOffset[0] to true.
        boolean ltrTtb = true;//是否为左到右或上到下
        endOffset[0] = false;
        if (direction == 0) {
            ltrTtb = x > this.x + width / 2f;
        } else if (direction == 1) {
            ltrTtb = x < this.x + width / 2f;
        } else if (direction == 2) {
            ltrTtb = y > this.y + height / 2f;
        } else {
            ltrTtb = y < this.y + height / 2f;
        }

        if (ltrTtb) {
            endOffset[0] = true;
            return getEndOffset(doc);
        }
        return getStartOffset(doc);
    }


    public FontFamilyGroup getLayoutFont() {
        return layoutFont;
    }

    public int getCircleStyle() {
        return circleStyle;
    }

    /** Same as {@link #measureRange}, under the name this class's callers use. */
    public float measureWidth(Document2 doc, LayoutContext context, CharAttributes record) {
        return measureRange(doc, context, record);
    }

    /** Same as {@link #getPositionAt}, under the name this class's callers use. */
    public int fitToWidth(Document2 doc, LayoutContext lc, ParagraphAttributes pgd, CharAttributes cd, float pageWidth, int renders, Paragraph atomView) {
        return getPositionAt(doc, lc, pgd, cd, pageWidth, renders, atomView);
    }

    /** Same as {@link #setOffset}, under the name this class's callers use. */
    public void setTextOffset(long offset) {
        setOffset(offset);
    }

    /** Same as {@link #layoutText}, under the name this class's callers use. */
    public void applyAttributes(Document2 doc, Paragraph paragraph, LayoutContext lc, CharAttributes cd, ParagraphAttributes pgd) {
        layoutText(doc, paragraph, lc, cd, pgd);
    }

    /** Same as {@link #getParagraph}, under the name this class's callers use. */
    public CharStyle getCharAttrs() {
        return getParagraph();
    }

    /** Same as {@link #getFont}, under the name this class's callers use. */
    public CompositeFont getFontMetrics() {
        return getFont();
    }

    /** Same as {@link #getTextInfo}, under the name this class's callers use. */
    public ElementDecoration getTextEffect() {
        return getTextInfo();
    }

    /** Same as {@link #getAttributes}, under the name this class's callers use. */
    public com.android.a.a.g getColor() {
        return getAttributes();
    }

    // StyledView members the line layout sets and reads on a run (state of their own where the run
    // kept none).
    private byte kind;
    private byte state;
    private int level;
    private int depth;
    /** The word spacing setSpacing keeps. */
    private float spacing;
    /** The layout bits setLayoutFlags keeps. */
    private byte layoutFlags;
    /** The script class setSpaceState keeps and getTextDirection reads (as in TextRun2). */
    private byte spaceState;
    /** The position setPosition keeps (as in PhoneticRun). */
    private byte position;
    private boolean split;
    private boolean dirty;
    private boolean lineWrapping;
    /** The room above the run setMargin keeps. */
    private float topMargin;
    /** The horizontal scale setScale keeps. */
    private float scaleX = 1.0F;

    @Override
    public byte getAlignmentFlag() {
        return alignType; // choice: the align setAlignment keeps (getAlignFlags reads the same field)
    }

    /** The baseline's distance from the run's top: the western font's ascent (the run measures with the western font). */
    @Override
    public float getBaseline() {
        return fontMetrics == null ? 0 : fontMetrics.getAscent(charAttrs);
    }

    /** The leading of the western font the run measures with. */
    @Override
    public float getLeading() {
        return fontMetrics == null ? 0 : fontMetrics.getLeading(charAttrs);
    }

    /** The line spacing of the run's (western) font, as the twin PhoneticRun gives it. */
    @Override
    public float getLineHeight() {
        return fontMetrics == null ? 0 : fontMetrics.getNormalSpacing(charAttrs);
    }

    /** The line height with the font's leading (as PageNumberView adds its extra height to getLineHeight(doc)). */
    @Override
    public float getFullHeight(Document2 doc) {
        return getLineHeight(doc) + getLeading();
    }

    /** The run measures with the western font (getLineHeight(doc) and getDescent read the normal font). */
    @Override
    public boolean isFarEast() {
        return false; // choice: getLineHeight(doc)/getDescent(doc) measure the normal (western) font only
    }

    /** The run's measured width together with its height, as the twin TextRunView gives it. */
    @Override
    public float getElementSpan(Document2 doc) {
        return getWidth() + getHeight();
    }

    @Override
    public com.android.a.a.g getFontColor() {
        return color;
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
    public void setPosition(byte position) {
        this.position = position;
    }

    @Override
    public byte getPosition() {
        return position;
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
    public void setSpaceState(byte state) {
        this.spaceState = state;
    }

    @Override
    public byte getTextDirection() {
        return spaceState;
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

    /** The end offset in the paragraph that the fitting reached, from which the run keeps its length (as setLength). */
    @Override
    public void setIndex(int index) {
        this.length = index - offsetInParent; // choice: as TextRun2, the end offset gives the length
    }

    @Override
    public void setMargin(float top) {
        this.topMargin = top;
    }

    @Override
    public void setScale(float scaleX) {
        this.scaleX = scaleX;
    }

    /** Whether the run lies in a vertical direction (2 or 3, as its layout tests them). */
    @Override
    public boolean isVertical() {
        return direction != 0 && direction != 1;
    }

    /** Turns the run's direction vertical (2, 3) or horizontal (0, 1), keeping its reversed bit. */
    @Override
    public void setVertical(boolean vertical) {
        // Keeps the value-1 bit of direction and adds 2 for vertical. Direction 1 made vertical
        // becomes 3, and direction 2 made horizontal becomes 0.
        direction = (short) ((direction & 1) | (vertical ? 2 : 0));
    }
}
