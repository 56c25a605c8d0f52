package emo.commonkit.font;

import com.android.a.a.aa;
import com.android.a.a.ah;
import com.android.a.a.e_2;
import com.android.a.a.g;
import com.android.a.a.k;
import com.android.a.a.m;
import com.android.a.a.q;
import emo.commonkit.pool.PooledItem;
import emo.simpletext.layout.CharStyle;

/**
 * Draws text runs in horizontal and vertical layout through mGraphics. charArray and glyph are
 * scratch buffers shared by all draw calls, so one instance must not draw on two threads at once.
 */
public class FontGraphics extends q implements PooledItem, DeviceIdProvider {

    private char[] charArray = new char[]{' '};
    /**
     * Holds two packed values. The vertical CJK path tests the high and low four bits separately,
     * while the other paths compare the whole byte with 3.
     */
    private byte charDirection;
    private int fontSize;

    private DrawingState cmpstFont;

    protected boolean isCmpstFont;

    q mGraphics;

    protected m fontMetrics;

    private int[] glyph = new int[1];
    private CharStyle fontAttrs = CharStyle.DEFAULT;

    /**
     * Draws a vertical CJK run one character at a time. Each character gets its own punctuation
     * swap, rotation offset, emphasis mark and decoration lines.
     */
    private void drawCharsInAsianFont4Ver(char[] buf, int off, int len, float x, float y, float maxWidth, float origPtY,
                                          short pgDirection, int attributes, float zoom) {
        // Direction 2 shifts the baseline on y, and any other vertical direction shifts x.
        if (pgDirection == 2) {
            y = resetYAxisFromFont(fontSize, y);
        } else {
            x = resetXAxisFromFont(fontSize, x);
        }
        k font = null;

        for (int i = off; i < off + len; i++) {

            float[] tmpXY = resetAxisForVertical(x, y, fontSize, pgDirection, false); // 还原真正坐标
            float tmpX = tmpXY[0], tmpY = tmpXY[1];

            charArray[0] = buf[i];
            //  竖排标点转化
            if (FontNameUtil.isVerticalPunct(buf[i])
                    && (byte) (charDirection >> 4) != 1
                    && (byte) (charDirection & 0x0F) != 3
                    && pgDirection != 2) {
                // Vertical punctuation forms are used only when the high nibble of charDirection
                // is not 1, the low nibble is not 3 and the page direction is not 2.
                charArray[0] = FontNameUtil.toVerticalPunct(buf[i]);
            }
            float fixX = tmpX;
            float fixY = tmpY;
            // 竖排中需旋转的字符，重新计算坐标
            if (pgDirection != 2 && FontNameUtil.isRotatedInVertical(buf[i])) {
                // Rotated characters get their own offsets only when the page direction is not 2.
                // The emphasis mark below still uses the unrotated tmpX, tmpY.
                float[] xy = verTranslateAxis(tmpX, tmpY, buf[i], charDirection, fontSize, cmpstFont);
                fixX = xy[0];
                fixY = xy[1];
            }

            // 竖排着重号
            if (fontAttrs.emphasisMark > 0 && (attributes & 0x80) == 0 && charArray[0] != '\n') {
                int width = fontMetrics.charWidth(charArray[0]);
                drawEmphasisMark(tmpX, tmpY, fontSize, width, true, attributes, origPtY, true);
            }

            // The font is chosen once, from the first character of the run, and reused for every
            // later character.
            if (font == null) {
                font = handleCJKFont(buf, fixX, fixY, attributes, i, true);
            }
            if (font != mGraphics.getFont()) {
                mGraphics.setFont(font);
            }

            // 字符锐化处理
            openRenderingHint(true, fontSize, attributes, false);

            // 文字多个方向显示处理
            boolean needRestore = changeCanavs(charDirection, fixX, fixY, true, true);

            drawStyleChars(charArray, 0, 1, fixX, fixY, maxWidth, font, false, attributes, zoom);

            // Undoes changeCanavs only when it reported a change. The rendering hint is closed
            // after this, so the two stay nested.
            restoreCanvas(needRestore);
            closeRenderingHint(true, fontSize, attributes);

            // Decoration lines are placed from the unrotated position, not from fixX, fixY.
            drawSomeLine4Asian(charArray, 0, 1, tmpX, tmpY, pgDirection, maxWidth, attributes, zoom);
        }
    }

    /**
     * 用挑选好的印地语字体绘制印地语字符序列.
     */
    private void drawCharsInHindiFont0(char[] buf, int off, int len,
                                       float x, float y, float maxWidth, float origPtY,
                                       short pgDirection, int attributes, float zoom) {
        // 按缩放比例换算坐标
        x *= zoom;
        y *= zoom;
        maxWidth *= zoom;

        // x, y and maxWidth are scaled here (x 40 at zoom 1.5 becomes 60), while origPtY stays
        // unscaled. Only direction 0 is horizontal.
        if (pgDirection == 0) {
            drawCharsInHindiFont4Hor(buf, off, len, x, y, maxWidth, origPtY, pgDirection, attributes, zoom);
        } else {
            drawCharsInHindiFont4Ver(buf, off, len, x, y, maxWidth, origPtY, pgDirection, attributes, zoom);
        }
    }

    /**
     * 水平印地语文本绘制
     */
    private void drawCharsInHindiFont4Hor(char[] buf, int off, int len, float x, float y, float maxWidth, float origPtY,
                                          short pgDirection, int attributes, float zoom) {
        float fixX = x;

        if (charDirection == 3) {
            fixX += resetXAxisToFont(fontSize * 0.90f);
            // This uses integer division: size 12 adds 2, size 14 adds 2, size 4 adds 0.
            y += fontSize / 5;
        }

        float fixY = resetYAxisFromFont(fontSize, y);

        float tmp = fontSize;
        // With bit 0x1000 set, only the size handed to the rendering hint is multiplied by
        // tran.b(). A null transform leaves it at fontSize.
        if ((attributes & 0x1000) != 0) {
            com.android.a.a.d.a tran = mGraphics.getTransform();
            if (tran != null) {
                tmp *= tran.b();
            }
        }
        // Unlike the Latin path, the whole run goes to drawStyleChars in one call, with one font
        // chosen for index 0.
        charArray[0] = buf[0];
        k font = handleLatinFont(buf, fixX, fixY, attributes, 0, false, false);
        if (mGraphics.getFont() != font) {
            mGraphics.setFont(font);
        }
        openRenderingHint(false, tmp, attributes, false);
        boolean needRestore = changeCanavs(charDirection, fixX, fixY, false, false);
        drawStyleChars(buf, off, len, fixX, fixY, maxWidth, font, true, attributes, zoom);

        restoreCanvas(needRestore);
        closeRenderingHint(false, tmp, attributes);

        drawSomeLine4Latin(buf, off, len, x, fixY, pgDirection, maxWidth, attributes, zoom);

    }

    /**
     * 竖排印地语文本绘制
     */
    private void drawCharsInHindiFont4Ver(char[] buf, int off, int len, float x, float y, float maxWidth, float origPtY,
                                          short pgDirection, int attributes, float zoom) {
        if (pgDirection == 2) {
            y = resetYAxisFromFont(fontSize, y);
        } else {
            x = resetXAxisFromFont(fontSize, x);
        }
        k font = null;
        // The mask 0x16 covers bits 0x02, 0x04 and 0x10, and any of them counts as bold for
        // character mapping.
        boolean isBoldStyle = (attributes & 0x16) != 0;
        float[] tmpXY = resetAxisForVertical(x, y, fontSize, pgDirection, false); // 还原真正坐标
        float tmpX = tmpXY[0], tmpY = tmpXY[1];
        charArray[0] = FontNameUtil.mapStyledChar(charArray[0], isBoldStyle, attributes);

        // 着重号
        if (fontAttrs.emphasisMark > 0 && (attributes & 0x80) == 0 && charArray[0] != '\n') {
            int width = fontMetrics.charWidth(charArray[0]);
            // Vertical emphasis marks move left by fontSize / 4 in integer division, which is 2
            // pixels at size 10.
            drawEmphasisMark(tmpX - fontSize / 4, tmpY, fontSize, width, true, attributes, origPtY, false);
        }
        font = handleLatinFont(buf, tmpX, tmpY, attributes, 0, true, false);
        if (font != mGraphics.getFont()) {
            mGraphics.setFont(font);
        }
        openRenderingHint(false, fontSize, attributes, false);
        boolean needRestore = changeCanavs(charDirection, tmpX, tmpY, true, false);
        drawStyleChars(buf, off, len, tmpX, tmpY, maxWidth, font, true, attributes, zoom);

        restoreCanvas(needRestore);
        closeRenderingHint(false, fontSize, attributes);

        drawSomeLine4Latin(buf, off, len, tmpX, tmpY, pgDirection, maxWidth, attributes, zoom);
    }

    private void drawCharsInNormalFont0(char[] buf, int off, int len, float x, float y, float maxWidth, float origPtY,
                                        short pgDirection, int attributes, float zoom) {
        // 按缩放比例换算坐标
        x *= zoom;
        y *= zoom;
        maxWidth *= zoom;

        // Same split as the Hindi path: only direction 0 is horizontal, and origPtY is passed
        // unscaled.
        if (pgDirection == 0) { // 1. 水平排列
            drawCharsInNormalFont4Hor(buf, off, len, x, y, maxWidth, origPtY, pgDirection, attributes, zoom);
        } else { // 2.竖排
            drawCharsInNormalFont4Ver(buf, off, len, x, y, maxWidth, origPtY, pgDirection, attributes, zoom);
        }
    }

    /**
     * 拉丁文水平排列绘制.
     */
    private void drawCharsInNormalFont4Hor(char[] buf, int off, int len, float x, float y, float maxWidth, float origPtY,
                                           short pgDirection, int attributes, float zoom) {
        float tmpx = x;

        k font = null;
        boolean isSmallCaps = false;
        for (int i = off; i < off + len; i++) {
            boolean isBoldStyle = (attributes & 0x16) != 0;
            // 空字符跳过；控制字符单独绘制
            if (buf[i] != '\0') {
                // Outside the bold bits, skippable characters are dropped. U+F049 is the
                // exception: it falls through to normal drawing without the control-character
                // check, and the vertical path has no such exception.
                if (!isBoldStyle && FontNameUtil.isSkippedChar(buf[i])) {
                    if (buf[i] != '\uf049') {
                        continue;
                    }
                } else if (FontNameUtil.isOtherCtrlChar(buf[i])) {
                    // Control characters are drawn at the run's x, y, not at tmpx.
                    drawOtherCtrlChar(buf[i], x, y, maxWidth, pgDirection, zoom);
                    continue;
                }
                if (fontAttrs.capsMode == 2 || fontAttrs.capsMode == 1) {
                    if (Character.isLowerCase(buf[i])) {
                        charArray[0] = Character.toUpperCase(buf[i]);
                        isSmallCaps = true;
                    } else {
                        charArray[0] = buf[i];
                    }
                } else {
                    charArray[0] = buf[i];
                }
                charArray[0] = FontNameUtil.mapStyledChar(charArray[0], isBoldStyle, attributes);
                // For this composite font below size 12, each ':' or 'W' adds one pixel to tmpx,
                // which carries over to every later character in the run.
                if (isCmpstFont && fontSize < 12 && cmpstFont.font.i == 63529059 && (charArray[0] == ':'
                        || charArray[0] == 'W')) {
                    tmpx += 1;
                }

                if (charDirection == 3) {
                    tmpx += resetXAxisToFont(fontSize * 0.90f);
                    y += fontSize / 5;
                }
                float fixX = tmpx;
                float fixY = resetYAxisFromFont(fontSize, y);

                // 着重号
                if (fontAttrs.emphasisMark > 0 && (attributes & 0x80) == 0 && charArray[0] != '\n') {
                    int width = fontMetrics.charWidth(charArray[0]);
                    drawEmphasisMark(fixX, fixY, fontSize, width, false, attributes, origPtY, false);
                }
                float tmp = fontSize;
                if ((attributes & 0x1000) != 0) {
                    com.android.a.a.d.a tran = mGraphics.getTransform();
                    if (tran != null) {
                        tmp *= tran.b();
                    }
                }
                // The font is chosen once, from the first character actually drawn, and reused for
                // the rest of the run. isSmallCaps is never reset, but it reaches handleLatinFont
                // only at that first lookup.
                if (font == null) {
                    font = handleLatinFont(buf, fixX, fixY, attributes, i, false, isSmallCaps);
                }
                if (mGraphics.getFont() != font) {
                    mGraphics.setFont(font);
                }
                // Matches on the String hash of font.b() only, and only the digits 4 and 7 get the
                // extra rendering-hint flag.
                boolean isArialUnicode = font.b().hashCode() == 746792 && (buf[i] == '4' || buf[i] == '7');
                openRenderingHint(false, tmp, attributes, isArialUnicode);
                boolean needRestore = changeCanavs(charDirection, fixX, fixY, false, false);
                drawStyleChars(charArray, 0, 1, fixX, fixY, maxWidth, font, true, attributes, zoom);
                restoreCanvas(needRestore);
                closeRenderingHint(false, tmp, attributes);

                drawSomeLine4Latin(buf, off, len, x, fixY, pgDirection, maxWidth, attributes, zoom);

            }
        }

    }

    /**
     * 拉丁文竖排列绘制.
     */
    private void drawCharsInNormalFont4Ver(char[] buf, int off, int len, float x, float y, float maxWidth, float origPtY,
                                           short pgDirection, int attributes, float zoom) {
        float fixX, fixY;

        if (pgDirection == 2) {
            fixY = resetYAxisFromFont(fontSize, y);
            fixX = x;
        } else {
            fixX = resetXAxisFromFont(fontSize, x);
            fixY = y;
        }

        k font = null;
        boolean isSmallCaps = false;
        for (int i = off; i < off + len; i++) {
            boolean isBoldStyle = (attributes & 0x16) != 0;
            // 空字符跳过；控制字符单独绘制
            if (buf[i] == '\0' || (!isBoldStyle && FontNameUtil.isSkippedChar(buf[i]))) {
                continue;
            } else if (FontNameUtil.isOtherCtrlChar(buf[i])) {
                drawOtherCtrlChar(buf[i], x, y, maxWidth, pgDirection, zoom);
                continue;
            } else {
                float[] tmpXY = resetAxisForVertical(fixX, fixY, fontSize, pgDirection, false);
                float tmpX = tmpXY[0], tmpY = tmpXY[1];
                // 如果是ALL CAPS样式,将此字符转为大写字符.
                if (fontAttrs.capsMode == 2 || fontAttrs.capsMode == 1) {
                    if (Character.isLowerCase(buf[i])) {
                        charArray[0] = Character.toUpperCase(buf[i]);
                        isSmallCaps = true;
                    } else {
                        charArray[0] = buf[i];
                    }
                } else {
                    charArray[0] = buf[i];
                }

                charArray[0] = FontNameUtil.mapStyledChar(charArray[0], isBoldStyle, attributes);

                // 着重号
                if (fontAttrs.emphasisMark > 0 && (attributes & 0x80) == 0 && charArray[0] != '\n') {
                    int width = fontMetrics.charWidth(charArray[0]);
                    drawEmphasisMark(tmpX - fontSize / 4, tmpY, fontSize, width, true, attributes, origPtY, false);
                }
                if (font == null) {
                    font = handleLatinFont(buf, tmpX, tmpY, attributes, i, true, isSmallCaps);
                }
                if (font != mGraphics.getFont()) {
                    mGraphics.setFont(font);
                }

                boolean isArialUnicode = font.b().hashCode() == 746792 && (buf[i] == '4' || buf[i] == '7');

                openRenderingHint(false, fontSize, attributes, isArialUnicode);

                boolean needRestore = changeCanavs(charDirection, tmpX, tmpY, true, false);
                drawStyleChars(charArray, 0, 1, tmpX, tmpY, maxWidth, font, true, attributes, zoom);
                restoreCanvas(needRestore);
                closeRenderingHint(false, fontSize, attributes);

                drawSomeLine4Latin(charArray, 0, 1, tmpX, tmpY, pgDirection, maxWidth, attributes, zoom);
            }

        }
    }

    /**
     * Turns the first character code into a glyph index by subtracting 29, e.g. 'A' (65) becomes
     * glyph 36, and a code below 29 gives a negative index. Only buf[0] is drawn, and the shared
     * glyph array is overwritten on every call.
     */
    private com.android.a.a.c.d drawCharsUsedGlyphFont(q g, char[] buf, float x, float y, k font) {
        // 字符码换算为字形索引
        glyph[0] = buf[0];
        glyph[0] -= 29;
        com.android.a.a.c.d gv = font.a(mGraphics.getFontRenderContext(), glyph);
        g.drawGlyphVector(gv, x, y);

        return gv;
    }

    private void drawComplexChars0(int glyphIndex, float x, float y, float maxWidth, float origPtY, short pgDirection,
                                   int attributes, float zoom) {
        // 按缩放比例换算坐标
        x *= zoom;
        y *= zoom;
        maxWidth *= zoom;

        // Same split as the Hindi path: only direction 0 is horizontal, and origPtY is passed
        // unscaled.
        if (pgDirection == 0) { // 1. 水平排列
            drawComplexChars4Hor(glyphIndex, x, y, maxWidth, origPtY, pgDirection, attributes, zoom);
        } else { // 2.竖排
            drawComplexChars4Ver(glyphIndex, x, y, maxWidth, origPtY, pgDirection, attributes, zoom);
        }
    }

    private void drawComplexChars4Hor(int glyphIndex, float x, float y, float maxWidth, float origPtY,
                                      short pgDirection, int attributes, float zoom) {
        float fixX = x;

        if (charDirection == 3) {
            fixX += resetXAxisToFont(fontSize * 0.90f);
            y += fontSize / 5;
        }
        float fixY = resetYAxisFromFont(fontSize, y);

        // 着重号
        if (fontAttrs.emphasisMark > 0 && (attributes & 0x80) == 0 && charArray[0] != '\n') {
            int width = fontMetrics.charWidth(charArray[0]);
            drawEmphasisMark(fixX, fixY, fontSize, width, false, attributes, origPtY, false);
        }
        // Needs cmpstFont to be set. The font is resolved at the unshifted x, y, while the glyph
        // is drawn at fixX, fixY.
        k directionFont = getDirectionFont(x, y, cmpstFont.font, charDirection, true, false, attributes);
        if (mGraphics.getFont() != directionFont) {
            mGraphics.setFont(directionFont);
        }

        openRenderingHint(false, fontSize, attributes, false);

        // A fresh one-element array holds the glyph index, so the shared glyph field is left
        // untouched.
        com.android.a.a.c.d gv = directionFont.a(mGraphics.getFontRenderContext(), new int[]{glyphIndex});
        mGraphics.drawGlyphVector(gv, fixX, fixY);

        closeRenderingHint(false, fontSize, attributes);

        // There is no character buffer for a glyph index, so null is passed with a length of 1.
        drawSomeLine4Latin(null, 0, 1, x, fixY, pgDirection, maxWidth, attributes, zoom);

    }

    private void drawComplexChars4Ver(int glyphIndex, float x, float y, float maxWidth, float origPtY,
                                      short pgDirection, int attributes, float zoom) {
        float fixX, fixY;

        if (pgDirection == 2) {
            fixX = x;
            fixY = resetYAxisFromFont(fontSize, y);
        } else {
            fixX = resetXAxisFromFont(fontSize, x);
            fixY = y;
        }

        float[] tmpXY = resetAxisForVertical(fixX, fixY, fontSize, pgDirection, false); // 还原真正坐标
        float tmpX = tmpXY[0], tmpY = tmpXY[1];

        // 着重号
        if (fontAttrs.emphasisMark > 0 && (attributes & 0x80) == 0 && charArray[0] != '\n') {
            int width = fontMetrics.charWidth(charArray[0]);
            drawEmphasisMark(tmpX - fontSize / 4, tmpY, fontSize, width, true, attributes, origPtY, false);
        }

        k directionFont = getDirectionFont(x, y, cmpstFont.font, charDirection, true, false, attributes);
        if (directionFont != mGraphics.getFont()) {
            mGraphics.setFont(directionFont);
        }

        openRenderingHint(false, fontSize, attributes, false);

        drawStyleChars(charArray, 0, 1, tmpX, tmpY, maxWidth, directionFont, true, attributes, zoom);

        closeRenderingHint(false, fontSize, attributes);

        drawSomeLine4Latin(charArray, 0, 1, tmpX, tmpY, pgDirection, maxWidth, attributes, zoom);

    }

    /**
     * 按缩放比例绘制回车标记.
     */
    private void drawDTTEnter(int x, int y, float zoom) {
        // Color and paint are both saved and restored, and the translate is undone before that.
        g oldColor = mGraphics.getColor();
        aa oldPaint = mGraphics.getPaint();
        mGraphics.setColor(g.f);
        mGraphics.translate(x, y);

        // The mark is a fixed pixel shape per zoom band. Below 0.4 nothing is drawn; from 0.4 up
        // to 0.6 it has two segments, from 0.6 up to 1 four, and from 1 up five.
        if (zoom >= 0.4 && zoom < 0.6) {
            mGraphics.drawLine(2, -1, 2, -1);
            mGraphics.drawLine(3, -3, 5, -3);
        } else if (zoom >= 0.6 && zoom < 1) {
            mGraphics.drawLine(2, -1, 2, -1);
            mGraphics.drawLine(1, -2, 3, -2);
            mGraphics.drawLine(2, -3, 2, -3);
            mGraphics.drawLine(3, -4, 7, -4);
        } else if (zoom >= 1) {
            mGraphics.drawLine(2, -1, 2, -1);
            mGraphics.drawLine(1, -2, 3, -2);
            mGraphics.drawLine(1, -3, 4, -3);
            mGraphics.drawLine(2, -4, 2, -5);
            mGraphics.drawLine(3, -6, 7, -6);
        }
        mGraphics.translate(-x, -y);
        mGraphics.setColor(oldColor);
        mGraphics.setPaint(oldPaint);
    }

    private void drawDTTTextBreak(int x, int y, float progress) {
    }

    private void drawDoubleStrikeThrough4Latin(int x, int y, int width, short verticalDirection, float zoom) {
        // Zero or negative width draws nothing and leaves color and stroke untouched.
        if (width <= 0) {
            return;
        }
        g color = null;
        ah stroke = null;
        boolean changedColor = false;
        if (fontAttrs.adjustLineColor || fontAttrs.lineColorMode == 3 || fontAttrs.lineColorMode == 2) {
            color = mGraphics.getColor();
            changedColor = true;
        }
        float weight = getThickness(fontSize);
        // The stroke is replaced only when the weight exceeds 1. The clamp below only raises
        // values under 1, so the restore test at the end sees the same decision.
        if (weight > 1) {
            stroke = mGraphics.getStroke();
            final e_2 stk = FontCache.getPaintFont(0, weight, null);
            mGraphics.setStroke(stk);
        }
        // color is non-null whenever changedColor is true, so the short-circuit keeps equals from
        // running on null.
        if (changedColor && color.equals(g.c)) {
            mGraphics.setColor(g.k);
        }
        if (verticalDirection == 1) {
            int fontAsc = getOriginalAscent();
            if (weight < 1) {
                weight = 1;
            }
            float underlineX = x + (float) fontAsc / 4;
            int strikeX1 = (int) (underlineX + weight);
            int strikeX2 = (int) (underlineX - weight);
            int y1;
            int y2;
            // Direction 3 draws upward from y - width to y. Both lines move left by half the font
            // size, or by 0.4 of it when verticalShiftMode is set: 5 or 4 pixels at size 10.
            if (charDirection == 3) {
                y1 = y - width;
                y2 = y;
                float offset = 0.5f * fontSize;
                if (fontAttrs.verticalShiftMode != 0) {
                    offset = 0.4f * fontSize;
                }
                strikeX1 = (int) (strikeX1 - offset);
                strikeX2 = (int) (strikeX2 - offset);
            } else {
                y1 = y;
                y2 = y + width;
            }
            mGraphics.drawLine(strikeX1, y1, strikeX1, y2);
            mGraphics.drawLine(strikeX2, y1, strikeX2, y2);

        } else {
            int fontAsc = getOriginalAscent();
            int xend = x + width;
            if (weight < 1) {
                weight = 1;
            }
            // Two lines sit one weight above and below a point a quarter of the ascent above y.
            // With ascent 12 and weight 1 the centre is y - 3 and the lines are at y - 4 and y -
            // 2.
            float underlineY = y - (float) fontAsc / 4;
            int strikeY1 = (int) (underlineY - weight);
            int strikeY2 = (int) (underlineY + weight);

            mGraphics.drawLine(x, strikeY1, xend, strikeY1);
            mGraphics.drawLine(x, strikeY2, xend, strikeY2);
        }
        if (changedColor) {
            mGraphics.setColor(color);
        }
        if (weight > 1) {
            mGraphics.setStroke(stroke);
        }
    }
}
