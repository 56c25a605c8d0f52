package emo.wp.layout;

import com.android.a.a.ae;
import emo.i.i.layout.InsetLayoutNode;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.RootView;
import emo.commonkit.MeasureUtil;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.font.FontNameUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.TextLayoutEngine;

/**
 * Static helpers for drawing vertical text and for finding views by document position.
 */
public final class ViewUtil {

    public static final float defaultSpacing = MeasureUtil.pixelsPerPoint;

    /**
     * 竖排绘制字符，返回绘制结束后的位置
     */
    private static final float layoutChars3(char[] chars, int count, float x, float y, FontGraphics graphics, CompositeFont font, TextLayoutEngine engine, int start, int markStyle, byte direction, boolean fontOption, int digitShape, int charMode, float zoom)
    {
        CharStyle style = graphics.getFontAttr();
        float spaceWidth = font.getEmSize(style);
        float asianSpaceWidth = font.asianFont.getSpaceWidth(style);
        float baseline = font.getBaselineOffset(style);
        // Every character steps down by one em, so the vertical advance ignores the glyph width;
        // charWidth only sets the horizontal placement and the drawn width.
        float advance = font.getEmSize(style);
        com.android.a.a.ae clip = graphics.getClipBounds();
        // Clip bottom in unzoomed units, matching cursor: clip.y 100, height 500 and zoom 2 give a
        // limit of 300.
        int limit = (int)((clip.b + clip.d) / zoom);
        boolean hasEngine = engine != null;
        boolean justify = hasEngine && (engine.getCharSpaceMode() == 3);
        boolean distribute = hasEngine && (engine.getCharSpaceMode() == 4);
        boolean keepDigits = charMode == 512;
        int spaceCount = 0;
        float spaceStart = 0f;
        float charWidth = 0f;
        float kerning = 0f;
        float cursor = y;

        // Drawing stops as soon as cursor passes limit, so characters below the clip are skipped
        // and the returned position is where drawing stopped, not the end of the text.
        for (int index = 0; index < count && !(cursor > limit); ++index)
        {
            char ch = chars[index];
            boolean isLast = index == count - 1;
            char next = isLast ? 0 : chars[index + 1];


            if (digitShape == 2 && Character.isDigit(ch))
            {
                // direction holds two nibbles: the low one is used for digits and non-Asian text,
                // the high one for Asian characters, and upright characters always use 0x10.
                graphics.setCharDirection((byte)(direction & 0xf));
                float extra = 0f;

                if (distribute && engine != null)
                {
                    extra = engine.getExtraSpace(start + index);
                }

                if (engine != null && style.keepTogether)
                {
                    kerning = engine.getKerning(start + index, ch, next, style, font.westernFont, isLast);
                }


                // Converted digits are written back into chars, which is why ch is read again;
                // charMode 512 leaves the digits as they are.
                if (!keepDigits)
                {
                    FontNameUtil.convertDigits(chars, index, 1, digitShape);
                    ch = chars[index];
                }
                // Example: advance 12, extra 2 and kerning -1 move the next character 13 units
                // down.
                float end = cursor + (advance + extra + kerning);

                if (FontNameUtil.useWesternFont(ch))
                {
                    charWidth = font.westernFont.getCharWidth(ch, style, fontOption, charMode);
                }
                else
                {
                    charWidth = font.getCharWidth(ch, style, fontOption, charMode);
                }


                if (FontNameUtil.useAsianFont(ch))
                {
                    // The x offset shifts the glyph left by a third of the em and a third of its
                    // width: with advance 12 and charWidth 6 it is drawn at x - 6.
                    graphics.drawCharsInAsianFont(chars, index, 1, x - advance / 3 - charWidth / 3, y + baseline, charWidth + extra, extra, (short) 2, charMode, zoom);
                }
                else if (FontNameUtil.useWesternFont(ch))
                {
                    graphics.drawCharsInNormalFont(chars, index, 1, x - advance / 3 - charWidth / 3, y + baseline, charWidth + extra, extra, (short) 2, charMode, zoom);
                }
                else
                {
                    graphics.drawCharsInNormalFont(chars, index, 1, x - advance / 3 - charWidth / 3, y + baseline, charWidth + extra + kerning, extra, (short) 2, charMode, zoom);
                }
                // Direction is reset after each character so later draws start from direction 0.
                graphics.setCharDirection((byte)0);
                y = end;
                cursor = y;
            }

            else if (FontNameUtil.isAsianChar(ch, fontOption, charMode))
            {

                if (FontNameUtil.isUprightChar(ch))
                {
                    graphics.setCharDirection((byte)0x10);
                }
                else
                {
                    graphics.setCharDirection((byte)(direction >> 4));
                }

                boolean spread = justify || distribute;
                // engine is only dereferenced when justify or distribute is set, and both require
                // a non-null engine.
                float extra = spread ? engine.getExtraSpace(start + index) : 0;

                // The cursor moves before drawing so a full-width space receives its own length,
                // advance + extra, as cursor - y.
                cursor += advance + extra;
                if (ch == '　' || ch == '\u2003')
                {
                    graphics.drawFullwidthSpace(x, y, 1, true, markStyle, cursor - y, zoom);
                }


                else
                {
                    charWidth = font.asianFont.getCharWidth(ch, style, fontOption, charMode);
                    if (FontNameUtil.isUprightChar(ch) || direction >> 4 == 1)
                    {
                        graphics.drawCharsInAsianFont(chars, index, 1, x, y, charWidth, extra, (short) 2, charMode, zoom);
                    }
                    else
                    {
                        graphics.drawCharsInAsianFont(chars, index, 1, x - 0.8f * baseline, y + baseline, charWidth, extra, (short) 2, charMode, zoom);
                    }

                }

                graphics.setCharDirection((byte)0);
                y = cursor;
            }

            else if (ch == ' ')
            {
                boolean spread = justify || distribute;
                float extra = spread ? engine.getExtraSpace(start + index) : 0;
                // Consecutive spaces are gathered into one run starting at spaceStart and drawn
                // with a single drawSpace call once the next character is not a space or the text
                // ends.
                ++spaceCount;
                if (spaceCount == 1)
                {
                    spaceStart = cursor;
                }
                char previous = index == 0 ? 0 : chars[index - 1];
                // Whether a space uses the Asian space width depends on its neighbours; previous
                // is 0 at the start of the text and next is 0 at its end.
                boolean asianSpace = engine != null && engine.useAsianSpaceWidth(previous, next, start + index, font.westernFont.spaceAdjust);
                cursor += (asianSpace ? asianSpaceWidth + extra : spaceWidth + extra);
                if (isLast || chars[index + 1] != ' ')
                {
                    graphics.drawSpace(x - baseline, spaceStart, spaceCount, true, markStyle, cursor - spaceStart, 0, (short) 2, zoom);
                    spaceCount = 0;
                }
                y = cursor;
            }

            else if (FontNameUtil.isSpecialSpace(ch))
            {
                boolean spread = justify || distribute;
                float extra = spread ? engine.getExtraSpace(start + index) : 0;
                ++spaceCount;
                if (spaceCount == 1)
                {
                    spaceStart = cursor;
                }
                // Special spaces always take the em width and are drawn with flag 1, ordinary
                // spaces with 0.
                cursor += (spaceWidth + extra);
                if (isLast || !FontNameUtil.isSpecialSpace(chars[index + 1]))
                {
                    graphics.drawSpace(x - baseline, spaceStart, spaceCount, true, markStyle, cursor - spaceStart, 1, (short) 2, zoom);
                    spaceCount = 0;
                }
                y = cursor;
            }

            // 制表符只回退位置，不同步绘制位置
            else if (ch == '\t')
            {
                cursor -= spaceWidth;
            }


            else if (ch == '\n' || ch == '\r')
            {
                graphics.drawSpecialReturn(x - baseline + 8, cursor, (short) 2, zoom);
                cursor -= 8;
                y = cursor;
            }

            else if (ch == 0x000b)
            {
                graphics.drawSpecialTextBreak(x, y, (short) 2, zoom);
                cursor -= 8;
                y = cursor;
            }

            else if (ch == 0x0010)
            {
                y = cursor;
            }

            else if (ch == '\f')
            {
                if (engine != null)
                {
                    engine.drawFieldMark(null, graphics, x, cursor, start + index, (byte) 2, (short) 2, direction, zoom);
                }
                y = cursor;
            }

            else if (ch == 0x000e)
            {
                if (engine != null)
                {
                    engine.drawFieldMark(null, graphics, x, cursor, start + index, (byte) 1, (short) 2, direction, zoom);
                }
                y = cursor;
            }

            else if (ch == 0x000f)
            {
                if (engine != null)
                {
                    engine.drawFieldMark(null, graphics, x, y, start + index, (byte) 0, (short) 2, direction, zoom);
                    if (next == '\n' || next == '\r' || next == '\f')
                    {
                        cursor += 190;
                    }
                }
                y = cursor;
            }

            else if (ch == '\uFFFF')
            {
                y = cursor;
            }


            else if (FontNameUtil.isUnicodeControlChar(ch))
            {
                graphics.drawUnicodeCtrlChar(ch, x, y, false, true, zoom);
                y = cursor;
            }
            else
            {

                graphics.setCharDirection((byte)(direction & 0xf));

                if (FontNameUtil.isArabicChar(ch))
                {
                    int kashida = 0;
                    if (engine != null)
                    {
                        kashida = engine.getKashidaInfo(start + index);
                    }

                    if (kashida == 0)
                    {
                        // Arabic marks do not fetch their own width and reuse the previous
                        // charWidth for placement.
                        if (!FontNameUtil.isArabicMark(ch))
                        {
                            charWidth = font.getCharWidth(ch, style, fontOption, charMode);
                        }
                        graphics.drawCharsInArabFont(chars, index, 1, x - advance / 3 - charWidth / 3, y + baseline, charWidth, (short) 2, charMode, zoom);
                        float step = advance + 0;
                        y = cursor + step;
                        cursor = y;
                    }
                    else
                    {
                        // 高8位为连接线个数，次8位为连接线位置（1：字符前，2：字符后）
                        int repeat = (kashida & 0xff000000) >> 24;
                        // Example: 0x02010000 gives repeat 2 and position 1. A top byte of 0x80 or
                        // more gives a negative repeat because >> keeps the sign, and then no
                        // tatweel is drawn.
                        int position = (kashida & 0xff0000) >> 16;

                        if (position == 1)
                        {
                            for (int count1 = 0; count1 < repeat; ++count1)
                            {
                                graphics.drawCharsInArabFont(tatweelChars, 0, 1, x, y, 0f, (short) 2, charMode, zoom);
                                float step = advance + 0;
                                y = cursor + step;
                                cursor = y;
                            }
                        }

                        // The base letter and each tatweel after it advance one em; tatweels
                        // before it are drawn at x, y with zero width.
                        float step = advance + 0;
                        graphics.drawCharsInArabFont(chars, index, 1, x, y, step, (short) 2, charMode, zoom);
                        y = cursor + step;

                        if (position == 2)
                        {
                            for (int count2 = 0; count2 < repeat; ++count2)
                            {
                                charWidth = font.getCharWidth(tatweelChars[0], style, fontOption, charMode);
                                graphics.drawCharsInArabFont(tatweelChars, 0, 1, x - advance / 2 - charWidth / 3, y + baseline, charWidth, (short) 2, charMode, zoom);
                                y += step;
                            }
                        }
                        cursor = y;
                    }
                }
                else if (FontNameUtil.isArabicFontChar(ch))
                {
                    float extra = distribute ? engine.getExtraSpace(start + index) : 0;

                    if (engine != null && style.keepTogether)
                    {
                        kerning = engine.getKerning(start + index, ch, next, style, font.westernFont, isLast);
                    }


                    charWidth = font.getCharWidth(ch, style, fontOption, charMode);
                    graphics.drawCharsInArabFont(chars, index, 1, x - advance / 3 - charWidth / 3, y + baseline, charWidth, (short) 2, charMode, zoom);
                    y = cursor + (advance + extra + kerning);
                    cursor = y;
                }


                else
                {
                    float extra = 0;
                    if (distribute)
                    {
                        extra = engine.getExtraSpace(start + index);
                    }

                    if (engine != null && style.keepTogether)
                    {
                        kerning = engine.getKerning(start + index, ch, next, style, font.westernFont, isLast);
                    }

                    charWidth = font.getCharWidth(ch, style, fontOption, charMode);

                    // Rotated characters are drawn at x, y with direction 1 and without the
                    // horizontal offset.
                    if (FontNameUtil.isRotatedChar(ch))
                    {
                        graphics.setCharDirection((byte)1);
                        graphics.drawCharsInNormalFont(chars, index, 1, x, y, charWidth, extra, (short) 2, charMode, zoom);
                    }
                    else
                    {
                        graphics.drawCharsInNormalFont(chars, index, 1, x - advance / 3 - charWidth / 3, y + baseline, charWidth, extra, (short) 2, charMode, zoom);
                    }

                    y = cursor + (advance + extra + kerning);
                    cursor = y;
                }

                graphics.setCharDirection((byte)0);
            }
        }

        // Draws a run still open when the loop ended early at the clip limit; this call always
        // passes the ordinary-space flag 0.
        if (spaceCount > 0)
        {
            graphics.drawSpace(x - baseline, spaceStart, spaceCount, true, markStyle, cursor - spaceStart, 0, (short) 2, zoom);
        }
        return cursor;
    }


    /**
     *从文档地址上获取基础View（单元格View或者普通文本）
     */
    public static final BaseTableView findViewAt(STWord word, long position, boolean fromEnd)
    {
        // Descends from the document view's child until a type 3 view or a leaf is reached; root
        // views that are not inset nodes, and fixed inset nodes, resolve the position themselves.
        // Returns null unless the view reached is a BaseTableView.
        LayoutView view;
        view = word.getUI().getDocumentView().getChildView();

        while ((view != null) && (view.getType() != 3) && (view.getChildView() != null))
        {
            if ((view instanceof RootView) && (!(view instanceof InsetLayoutNode) || (((view instanceof InsetLayoutNode)) && (((InsetLayoutNode)view).isFixed()))))
            {

                view = ((RootView)view).getViewByPosition(position, fromEnd);
            }
            else
            {
                view = view.getChildView(position, fromEnd);
            }
        }
        return (view instanceof BaseTableView) ? (BaseTableView)view : null;
    }

    /**
     * 是否在特殊的区域容器中
     *
     */
    public static boolean isInSpecialRoot(LayoutView view)
    {
        // True only when the view lies in a page container and either its root or the first child
        // of the root's parent has type 47.
        boolean inContainer = (isInPageContainer(view));
        LayoutView container = null;
        if (inContainer)
        {
            LayoutView root = (LayoutView)view.getRoot();
            if (root != null && root.getType() == 47)
            {
                return true;
            }
            if (root.getParent() != null)
            {
                container = root.getParent().getChildView();
            }

        }
        return container != null && container.getType() == 47;
    }

    /**
     * One-element array so a tatweel (U+0640) can go through the same array-based draw calls as
     * the text.
     */
    public static final char[] tatweelChars = {0x0640};
}
