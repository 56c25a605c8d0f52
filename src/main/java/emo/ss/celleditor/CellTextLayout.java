package emo.ss.celleditor;

import android.graphics.Canvas;

import emo.commonkit.font.FontGraphics;
import emo.doc.model.Document2;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.StyledView;
import emo.simpletext.layout.BaseElement;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.layout.TextLayoutEngine;
import emo.simpletext.layout.TextLayoutUtil;
import emo.ss.font.cache.FallbackFontMetrics;
import emo.ss.h.edit.SheetEditWord;

/**
 * Text measuring, hit testing and drawing for the runs of a cell's text, and lookup of the
 * layout node of the cell editor at an offset. Advances come from the cell font's
 * {@link FallbackFontMetrics}; runs in direction 2 or 3 advance along y, the others along x.
 */
public final class CellTextLayout {

    private CellTextLayout() {
    }

    /** Advance of one character of a run. */
    private static float advance(char ch, FallbackFontMetrics metrics, CharStyle attr, boolean bold, int flags) {
        if (ch == '\r' || ch == '\n') {
            return 0F;
        }
        return metrics.measureGlyph(ch, attr, bold, flags);
    }

    /** Width of the characters up to the last one that still ends within maxWidth. */
    private static float sum(char[] chars, FallbackFontMetrics metrics, CharStyle attr, boolean bold,
                             float maxWidth, int flags) {
        if (chars == null || metrics == null) {
            return 0F;
        }
        float total = 0F;
        for (char ch : chars) {
            float w = advance(ch, metrics, attr, bold, flags);
            if (total + w > maxWidth) {
                break;
            }
            total += w;
        }
        return total;
    }

    /** Width of a run measured with the document context (styled or horizontal runs). */
    public static float measureWidth(char[] chars, FallbackFontMetrics metrics, CharStyle attr, Document2 model,
                                     LayoutContext context, CharAttributes attrs, float start,
                                     TextLayoutEngine parent, int relativeStart, boolean bold, short direction,
                                     int complexTextNumber, float maxWidth, int flags) {
        return sum(chars, metrics, attr, bold, maxWidth, flags);
    }

    /** Width of a plain vertical run. */
    public static float measureWidthSimple(char[] chars, FallbackFontMetrics metrics, CharStyle attr, float start,
                                           TextLayoutEngine parent, int relativeStart, boolean bold, short direction,
                                           int complexTextNumber, float maxWidth, int flags) {
        return sum(chars, metrics, attr, bold, maxWidth, flags);
    }

    /** Number of characters that fit in the span x; at least one so that a run always advances. */
    public static int findBreakOffset(char[] chars, FallbackFontMetrics metrics, CharStyle attr, float x,
                                      TextLayoutEngine parent, int relativeStart, boolean bold, int complexTextNumber,
                                      StyledView view, int fontHit, int flags) {
        if (chars == null || chars.length == 0) {
            return 0;
        }
        float total = 0F;
        for (int i = 0; i < chars.length; i++) {
            total += advance(chars[i], metrics, attr, bold, flags);
            if (total > x) {
                return Math.max(i, 1);
            }
        }
        return chars.length;
    }

    /** As {@link #findBreakOffset}, for vertical runs laid out in a paragraph context. */
    public static int findBreakOffsetWithContext(char[] chars, FallbackFontMetrics metrics, CharStyle attr, float x,
                                                 TextLayoutEngine parent, int relativeStart, boolean bold,
                                                 int complexTextNumber, StyledView view, int fontHit,
                                                 LayoutContext context, ParagraphAttributes pAttr, int flags) {
        return findBreakOffset(chars, metrics, attr, x, parent, relativeStart, bold, complexTextNumber, view,
                fontHit, flags);
    }

    /** Index of the character boundary nearest to pos, for a run that starts at start. */
    public static int viewToOffset(char[] chars, FallbackFontMetrics metrics, CharStyle attr, float start, float pos,
                                   TextLayoutEngine parent, int relativeStart, short direction, boolean bold,
                                   int complexTextNumber, int flags) {
        if (chars == null || pos <= start) {
            return 0;
        }
        float edge = start;
        for (int i = 0; i < chars.length; i++) {
            float w = advance(chars[i], metrics, attr, bold, flags);
            if (pos < edge + w) {
                return pos < edge + w / 2 ? i : i + 1;
            }
            edge += w;
        }
        return chars.length;
    }

    /**
     * Draws count characters at the baseline point (x, y). Horizontal runs draw as one string;
     * vertical runs (direction 2, 3) stack the characters downwards (upwards for 3).
     */
    public static void drawText(Canvas g, char[] chars, int count, float x, float y, FontGraphics gc,
                                FallbackFontMetrics metrics, TextLayoutEngine parent, int relativeStart, int mark,
                                short direction, byte layoutFlags, boolean bold, int complexTextNumber, int flags,
                                float scale) {
        if (chars == null || gc == null || count <= 0) {
            return;
        }
        count = Math.min(count, chars.length);
        if (direction == 0 || direction == 1) {
            String text = new String(chars, 0, count);
            if (direction == 1) {
                x -= sum(chars, metrics, gc.getFontAttr(), bold, Float.MAX_VALUE, flags);
            }
            gc.drawString(text, x, y);
            return;
        }
        CharStyle attr = gc.getFontAttr();
        float pos = y;
        for (int i = 0; i < count; i++) {
            float w = advance(chars[i], metrics, attr, bold, flags);
            if (direction == 3) {
                pos -= w;
            }
            gc.drawString(String.valueOf(chars[i]), x, direction == 3 ? pos : pos + w);
            if (direction != 3) {
                pos += w;
            }
        }
    }

    /**
     * Draws the underline (underlineType above 1) and the strike-through (decoration not 0)
     * of a run whose baseline starts at (x, y) and whose advance is width.
     */
    public static void drawDecorations(StyledView view, CharStyle attr, FontGraphics gc, FallbackFontMetrics metrics,
                                       float x, float y, float tx, float ty, float width, float height,
                                       float leftInset, float rightInset, short direction, byte layoutFlags,
                                       float scale) {
        if (gc == null || attr == null) {
            return;
        }
        boolean horizontal = direction == 0 || direction == 1;
        float descent = metrics != null ? metrics.getBaseDescent(attr) : 0F;
        float ascent = metrics != null ? metrics.getBaseAscent(attr) : 0F;
        if (attr.underline > 1) {
            float off = Math.max(1F, descent / 2F);
            line(gc, horizontal, x, y, width, horizontal ? off : -off);
        }
        if (attr.decoration != 0) {
            float off = -ascent / 3F;
            line(gc, horizontal, x, y, width, horizontal ? off : -off);
        }
    }

    private static void line(FontGraphics gc, boolean horizontal, float x, float y, float length, float off) {
        if (horizontal) {
            int ly = Math.round(y + off);
            gc.drawLine(Math.round(x), ly, Math.round(x + length), ly);
        } else {
            int lx = Math.round(x + off);
            gc.drawLine(lx, Math.round(y), lx, Math.round(y + length));
        }
    }

    /** The innermost layout node of the cell editor's text that holds offset. */
    public static LayoutView layoutAt(SheetEditWord word, long offset, boolean after) {
        return TextLayoutUtil.findView(word, offset, after);
    }

    /** The text element of the cell editor at offset, or null when the node there is not one. */
    public static BaseElement getElementAt(SheetEditWord word, long offset, boolean after) {
        LayoutView view = layoutAt(word, offset, after);
        return view instanceof BaseElement ? (BaseElement) view : null;
    }
}
