package emo.wp.layout;

import emo.commonkit.font.CharMetrics;
import emo.commonkit.font.FontUtil;
import emo.commonkit.font.TextGraphics;
import emo.ebeans.EBeanConstants;
import emo.ofd.control.OUtilities;
import emo.simpletext.view.FontAttr;
import emo.wp.layout.LineView;
import emo.wp.model.OffsetUtil;

/**
 * Helpers that lay out and draw runs of text.
 */
public final class ViewUtil {

    /**
     * Draws {@code count} characters of a run starting at ({@code x}, {@code y}) and returns the x position
     * after the last character drawn. Drawing stops once the pen passes the right edge of the clip.
     */
    private static final float drawText(char[] chars, int count, float x, float y, TextGraphics graphics,
            CharMetrics metrics, LineView view, int startOffset, int markFlags, byte direction, boolean scaled,
            int digitShape, int charset, float zoom) {
        FontAttr fontAttr = graphics.getFontAttr();
        float spaceWidth = metrics.getWidth(' ', fontAttr, scaled, charset);
        float asianSpaceWidth = metrics.asianFont.getSpaceWidth(fontAttr);
        com.android.a.a.ae clipBounds = graphics.getClipBounds();
        int clipRight = (int) ((clipBounds.a + clipBounds.c + 0.5F) / zoom);
        byte gridType;
        int distributed;
        int justified;
        float gridSpacing;
        int halfPunctuation;
        if (view != null) {
            if (view.getAlignment() == 3) {
                justified = 1;
            } else {
                justified = 0;
            }
            if (view.getAlignment() == 4) {
                distributed = 1;
            } else {
                distributed = 0;
            }
            gridType = view.getGridType();
            if (gridType == 2 && fontAttr.snapToGrid) {
                WpLineView lineView = (WpLineView) view;
                long storyBase = OffsetUtil.getStoryBase(lineView.getStartOffset(lineView.getDocument()));
                if (storyBase != 1152921504606846976L && storyBase != 2305843009213693952L) {
                    gridSpacing = view.getGridPitch();
                } else {
                    gridSpacing = 0.0F;
                }
            } else {
                gridSpacing = 0.0F;
            }
            if (view instanceof WpLineView) {
                halfPunctuation = ((WpLineView) view).punctuationCompressed && fontAttr.compressPunctuation ? 1 : 0;
            } else {
                halfPunctuation = 1;
            }
        } else {
            gridType = 0;
            distributed = 0;
            justified = 0;
            gridSpacing = 0.0F;
            halfPunctuation = 1;
        }
        boolean fixedWidth = FontUtil.isFixedWidthDirection(direction, (short) 0, metrics);
        if (gridType == 3 && fontAttr.snapToGrid) {
            char ch = chars[0];
            if (FontUtil.isAsianChar(ch, scaled, charset)) {
                byte punctType = FontUtil.getPunctuationType(ch);
                if (punctType != 0) {
                    float charWidth = 0.0F;
                    float nextX;
                    for (int index = 0; index < count && !(x > clipRight); index++, x = nextX) {
                        if (index == 0) {
                            charWidth = metrics.getAsianWidth(ch, fontAttr, scaled, charset);
                            if (halfPunctuation != 0) {
                                charWidth /= 2.0F;
                            }
                        }
                        ch = chars[index];
                        nextX = x + charWidth;
                        if (punctType == 5 && halfPunctuation != 0) {
                            x -= charWidth;
                        }
                        int dir;
                        if (FontUtil.usesLowDirection(ch)) {
                            dir = direction & 0xf;
                            graphics.setCharDirection((byte) dir);
                        } else if (FontUtil.usesFullDirection(ch)) {
                            graphics.setCharDirection(direction);
                        } else {
                            dir = direction >> 4;
                            graphics.setCharDirection((byte) dir);
                        }
                        graphics.drawCharsInAsianFont(chars, index, 1, x, y, charWidth + 0.0F, 0.0F, (short) 0,
                                charset, zoom);
                        graphics.setCharDirection((byte) 0);
                    }
                    return x;
                }
                float pitch = view.getGridPitch();
                float cellWidth = 0.0F;
                for (int index = 0; index < count && !(x > clipRight); index++) {
                    if (index == 0) {
                        float remaining;
                        float width = remaining = metrics.getAsianWidth(ch, fontAttr, scaled, charset);
                        cellWidth = 0.0F;
                        // round the glyph width up to whole grid cells
                        while (remaining > 0.0F) {
                            remaining -= pitch;
                            cellWidth += pitch;
                        }
                        // from here on, the inset that centers the glyph in its cells
                        pitch = (cellWidth - width) / 2.0F;
                    }
                    ch = chars[index];
                    float drawX = x + pitch;
                    x += cellWidth;
                    int dir;
                    if (FontUtil.usesLowDirection(ch)) {
                        dir = direction & 0xf;
                        graphics.setCharDirection((byte) dir);
                    } else if (FontUtil.usesFullDirection(ch)) {
                        graphics.setCharDirection(direction);
                    } else {
                        dir = direction >> 4;
                        graphics.setCharDirection((byte) dir);
                    }
                    if (ch != '\u3000' && ch != '\u2003') {
                        graphics.drawCharsInAsianFont(chars, index, 1, drawX, y, cellWidth + pitch + 0.0F, 0.0F,
                                (short) 0, charset, zoom);
                    } else {
                        graphics.drawFullwidthSpace(drawX - pitch, y, 1, false, markFlags, x - drawX + pitch, zoom);
                    }
                    graphics.setCharDirection((byte) 0);
                }
                return x;
            }
        }
        int highlight = (fontAttr.flags & 0x20) != 0 ? 1 : 0;
        com.android.a.a.g savedColor = null;
        long highlightStart;
        if (highlight != 0) {
            highlightStart = getHighlightRange()[0];
            if (highlightStart >= 0L) {
                savedColor = graphics.getColor();
            }
        } else {
            highlightStart = -1L;
        }
        float curX = x;
        int colorChanged = 0;
        float spaceStartX = 0.0F;
        int spaceCount = 0;
        int clusterLength = 1;
        float punctAdjust = 0.0F;
        float compression = 0.0F;
        float charWidth = 0.0F;
        for (int i = 0; i < count && !(curX > clipRight); i++) {
            char ch = chars[i];
            int lastIndex = count - 1;
            boolean isLast;
            if (i == lastIndex) {
                isLast = true;
            } else {
                isLast = false;
            }
            if (highlightStart >= 0L && colorChanged == 0 && highlightStart <= startOffset + i) {
                graphics.setColor(EBeanConstants.HIGHLIGHT_COLOR);
                colorChanged = 1;
            }
            char next;
            if (isLast) {
                next = '\0';
            } else {
                next = chars[i + 1];
            }
            if (digitShape == 2 && Character.isDigit(ch)) {
                float extra;
                if (distributed != 0) {
                    extra = view.getExtraSpace(startOffset + i);
                } else {
                    extra = 0.0F;
                }
                if (view != null && fontAttr.compressPunctuation) {
                    punctAdjust = view.getPunctuationAdjust(startOffset + i, ch, next, fontAttr, metrics.latinFont,
                            isLast);
                }
                if (charset != 512) {
                    FontUtil.substituteDigits(chars, i, 1, digitShape);
                    ch = chars[i];
                }
                charWidth = FontUtil.isLatinFontChar(ch)
                        ? metrics.latinFont.getCharWidth(ch, fontAttr, scaled, charset)
                        : metrics.getNormalWidth(ch, fontAttr, scaled, charset);
                float advance = charWidth + extra + punctAdjust;
                float halfSpacing = gridSpacing / 2.0F;
                float endX = curX + advance + halfSpacing;
                if (view != null) {
                    compression = view.getCompression(startOffset + i, 0.0F, null, null, null);
                } else {
                    compression = 0.0F;
                }
                if (isLast && view != null) {
                    int endAdjust = view.getEndAdjust(startOffset + i);
                    if (endAdjust != 0) {
                        x = adjustEndCharX(x, charWidth, endAdjust, 2, 0, metrics, fontAttr, ch, scaled, charset,
                                false);
                    }
                }
                if (FontUtil.isAsianFontChar(ch)) {
                    graphics.drawCharsInAsianFont(chars, i, 1, x, y, advance - compression + halfSpacing, extra,
                            (short) 0, charset, zoom);
                } else {
                    boolean latin = FontUtil.isLatinFontChar(ch);
                    float drawWidth = advance - compression + halfSpacing;
                    if (latin) {
                        graphics.drawCharsInNormalFont(chars, i, 1, x, y, drawWidth, extra, (short) 0, charset, zoom);
                    } else {
                        graphics.drawCharsInNormalFont(chars, i, 1, x, y, drawWidth, extra, (short) 0, charset, zoom);
                    }
                }
                curX = endX - compression;
                x = curX;
            } else if (FontUtil.isAsianChar(ch, scaled, charset)) {
                int dir;
                if (FontUtil.usesLowDirection(ch)) {
                    dir = direction & 0xf;
                    graphics.setCharDirection((byte) dir);
                } else if (FontUtil.usesFullDirection(ch)) {
                    graphics.setCharDirection(direction);
                } else {
                    dir = direction >> 4;
                    graphics.setCharDirection((byte) dir);
                }
                float extra;
                if (justified == 0 && distributed == 0) {
                    extra = 0.0F;
                } else {
                    extra = view.getExtraSpace(startOffset + i);
                }
                if (!fixedWidth && !FontUtil.isFixedWidthChar(ch, direction, (short) 0)) {
                    charWidth = FontUtil.getAsianCharWidth(metrics, ch, fontAttr, scaled, charset);
                } else {
                    charWidth = metrics.asianFont.getFullWidth(fontAttr);
                }
                float advance = charWidth + extra;
                float endX = curX + advance;
                if (ch != '\u3000') {
                    if (view != null) {
                        compression = view.getCompression(startOffset + i, 0.0F, null, null, null);
                    } else {
                        compression = 0.0F;
                    }
                }
                curX = endX + gridSpacing;
                int endAdjust;
                float drawX;
                if (isLast && view != null && (endAdjust = view.getEndAdjust(startOffset + i)) != 0) {
                    drawX = adjustEndCharX(x, charWidth, endAdjust, 0, 0, metrics, fontAttr, ch, scaled, charset,
                            false);
                } else {
                    drawX = x;
                }
                if (ch != '\u3000' && ch != '\u2003') {
                    if (FontUtil.isQuotation(ch)) {
                        if (ch == '\u201c') {
                            graphics.drawCharsInAsianFont(chars, i, 1, drawX, y, advance - compression + gridSpacing,
                                    extra, (short) 0, charset, zoom);
                        } else {
                            graphics.drawCharsInAsianFont(chars, i, 1, drawX - compression, y,
                                    advance - compression + gridSpacing, extra, (short) 0, charset, zoom);
                        }
                    } else {
                        graphics.drawCharsInAsianFont(chars, i, 1, drawX, y, advance - compression + gridSpacing,
                                extra, (short) 0, charset, zoom);
                    }
                    curX -= compression;
                } else {
                    graphics.drawFullwidthSpace(x, y, 1, false, markFlags, curX - x, zoom);
                }
                graphics.setCharDirection((byte) 0);
                x = curX;
            } else {
                if (ch == ' ') {
                    float extra;
                    if (justified == 0 && distributed == 0) {
                        extra = 0.0F;
                    } else {
                        extra = view.getExtraSpace(startOffset + i);
                    }
                    spaceCount++;
                    if (spaceCount == 1) {
                        spaceStartX = curX;
                    }
                    char prev = i == 0 ? '\0' : chars[i - 1];
                    float endX = curX + (view != null
                            && view.useAsianSpace(prev, next, startOffset + i, metrics.latinFont.spaceMetrics)
                                    ? asianSpaceWidth + extra
                                    : spaceWidth + extra)
                            + gridSpacing / 2.0F;
                    if (view != null && metrics.latinFont.settings.compressSpaces) {
                        compression = view.getCompression(startOffset + i, 0.0F, null, null, null);
                    } else {
                        compression = 0.0F;
                    }
                    curX = endX - compression;
                    if (i == lastIndex || chars[i + 1] != ' ') {
                        graphics.drawSpace(spaceStartX, y, spaceCount, false, markFlags, curX - spaceStartX, 0,
                                (short) 0, zoom);
                        spaceCount = 0;
                    }
                    if (OUtilities.isOFDGraphics(graphics)) {
                        graphics.drawChars(chars, i, 1, (int) x, (int) y);
                    }
                } else if (!FontUtil.isSpecialSpace(ch)) {
                    if (ch == '\t') {
                        x = curX + spaceWidth;
                        graphics.drawTab(curX, y, x - curX, (short) 0, 0, zoom);
                        curX = x;
                        continue;
                    }
                    if (ch == '\n' || ch == '\r') {
                        graphics.drawReturn(curX, y, (short) 0, false, zoom);
                        curX += 8.0F;
                        x = curX;
                        continue;
                    }
                    if (ch == '\u000b') {
                        graphics.drawTextBreak(curX, y, (short) 0, false, zoom);
                        curX += 8.0F;
                    } else if (ch != '\u0010') {
                        int markOffset;
                        int markType;
                        if (ch == '\f') {
                            if (view != null) {
                                markOffset = startOffset + i;
                                markType = 2;
                                view.drawMark(null, graphics, curX, y, markOffset, (byte) markType, (short) 0,
                                        direction, zoom);
                            }
                        } else if (ch != '\u000e') {
                            if (ch == '\u000f') {
                                if (view != null) {
                                    view.drawMark(null, graphics, x, y, startOffset + i, (byte) 0, (short) 0,
                                            direction, zoom);
                                    if (next == '\n' || next == '\r' || next == '\f') {
                                        curX += 190.0F;
                                    }
                                }
                            } else if (ch != '\uffff') {
                                if (!FontUtil.isUnicodeControl(ch)) {
                                    if (FontUtil.isArabic(ch)) {
                                        int kashida;
                                        if (view != null) {
                                            kashida = view.getKashida(startOffset + i);
                                        } else {
                                            kashida = 0;
                                        }
                                        if (kashida != 0) {
                                            // high byte: number of tatweels; next byte: 1 draws them before the
                                            // char, 2 after it
                                            int kashidaCount = (~0xffffff & kashida) >> 24;
                                            int kashidaSide = (0xff0000 & kashida) >> 16;
                                            if (kashidaSide == 1) {
                                                char[] tatweel = {'\u0640'};
                                                int k = 0;
                                                while (k < kashidaCount) {
                                                    float tatweelWidth = metrics.getArabicWidth(tatweel[0], fontAttr,
                                                            scaled, charset);
                                                    curX += tatweelWidth;
                                                    graphics.drawCharsInArabFont(tatweel, 0, 1, x, y, tatweelWidth,
                                                            (short) 0, charset, zoom);
                                                    k++;
                                                    x = curX;
                                                }
                                            }
                                            charWidth = metrics.getNormalWidth(ch, fontAttr, scaled, charset);
                                            float halfSpacing = gridSpacing / 2.0F;
                                            curX = curX + charWidth + halfSpacing;
                                            graphics.drawCharsInArabFont(chars, i, 1, x, y, charWidth + halfSpacing,
                                                    (short) 0, charset, zoom);
                                            if (kashidaSide == 2) {
                                                char[] tatweel = {'\u0640'};
                                                int k = 0;
                                                while (k < kashidaCount) {
                                                    charWidth = metrics.getArabicWidth(tatweel[0], fontAttr, scaled,
                                                            charset);
                                                    graphics.drawCharsInArabFont(tatweel, 0, 1, curX, y, charWidth,
                                                            (short) 0, charset, zoom);
                                                    k++;
                                                    curX += charWidth;
                                                }
                                            }
                                        } else {
                                            if (!FontUtil.isArabicMark(ch)) {
                                                charWidth = metrics.getNormalWidth(ch, fontAttr, scaled, charset);
                                                curX = curX + charWidth + gridSpacing / 2.0F;
                                            }
                                            graphics.drawCharsInArabFont(chars, i, 1, x, y,
                                                    charWidth + gridSpacing / 2.0F, (short) 0, charset, zoom);
                                        }
                                        punctAdjust = 0.0F;
                                    } else {
                                        if (!FontUtil.usesArabicFont(ch)) {
                                            if (FontUtil.isDevanagari(ch)) {
                                                if (FontUtil.isDevanagariMark(next)
                                                        || ch == '\u094d' && FontUtil.isDevanagariConsonant(next)) {
                                                    punctAdjust = 0.0F;
                                                    clusterLength++;
                                                    continue;
                                                }
                                                float extra;
                                                if (distributed != 0) {
                                                    extra = view.getExtraSpace(startOffset + i);
                                                } else {
                                                    extra = 0.0F;
                                                }
                                                if (view != null && fontAttr.compressPunctuation) {
                                                    punctAdjust = view.getPunctuationAdjust(startOffset + i, ch, next,
                                                            fontAttr, metrics.latinFont, isLast);
                                                } else {
                                                    punctAdjust = 0.0F;
                                                }
                                                int clusterStart = i + 1 - clusterLength;
                                                charWidth = metrics.getClusterWidth(chars, clusterStart, i, fontAttr,
                                                        scaled, charset);
                                                float halfSpacing = gridSpacing / 2.0F;
                                                curX = curX + (charWidth + extra + punctAdjust) + halfSpacing;
                                                if (view != null) {
                                                    compression = view.getCompression(startOffset + i, 0.0F, null,
                                                            null, null);
                                                } else {
                                                    compression = 0.0F;
                                                }
                                                graphics.drawCharsInHindiFont(chars, clusterStart, clusterLength, x, y,
                                                        charWidth - compression + halfSpacing, extra, (short) 0,
                                                        charset, zoom);
                                            } else if (FontUtil.isGujarati(ch)) {
                                                if (FontUtil.isGujaratiMark(next)
                                                        || ch == '\u0acd' && FontUtil.isGujaratiConsonant(next)) {
                                                    punctAdjust = 0.0F;
                                                    clusterLength++;
                                                    continue;
                                                }
                                                float extra;
                                                if (distributed != 0) {
                                                    extra = view.getExtraSpace(startOffset + i);
                                                } else {
                                                    extra = 0.0F;
                                                }
                                                if (view != null && fontAttr.compressPunctuation) {
                                                    punctAdjust = view.getPunctuationAdjust(startOffset + i, ch, next,
                                                            fontAttr, metrics.latinFont, isLast);
                                                } else {
                                                    punctAdjust = 0.0F;
                                                }
                                                int clusterStart = i + 1 - clusterLength;
                                                charWidth = metrics.getClusterWidth(chars, clusterStart, i, fontAttr,
                                                        scaled, charset);
                                                float halfSpacing = gridSpacing / 2.0F;
                                                curX = curX + (charWidth + extra + punctAdjust) + halfSpacing;
                                                if (view != null) {
                                                    compression = view.getCompression(startOffset + i, 0.0F, null,
                                                            null, null);
                                                } else {
                                                    compression = 0.0F;
                                                }
                                                graphics.drawCharsInHindiFont(chars, clusterStart, clusterLength, x, y,
                                                        charWidth - compression + halfSpacing, extra, (short) 0,
                                                        charset, zoom);
                                            } else if (FontUtil.isKannada(ch)) {
                                                if (FontUtil.isKannadaMark(next)
                                                        || ch == '\u0ccd' && FontUtil.isKannadaConsonant(next)) {
                                                    punctAdjust = 0.0F;
                                                    clusterLength++;
                                                    continue;
                                                }
                                                float extra;
                                                if (distributed != 0) {
                                                    extra = view.getExtraSpace(startOffset + i);
                                                } else {
                                                    extra = 0.0F;
                                                }
                                                if (view != null && fontAttr.compressPunctuation) {
                                                    punctAdjust = view.getPunctuationAdjust(startOffset + i, ch, next,
                                                            fontAttr, metrics.latinFont, isLast);
                                                } else {
                                                    punctAdjust = 0.0F;
                                                }
                                                int clusterStart = i + 1 - clusterLength;
                                                charWidth = metrics.getClusterWidth(chars, clusterStart, i, fontAttr,
                                                        scaled, charset);
                                                float halfSpacing = gridSpacing / 2.0F;
                                                curX = curX + (charWidth + extra + punctAdjust) + halfSpacing;
                                                if (view != null) {
                                                    compression = view.getCompression(startOffset + i, 0.0F, null,
                                                            null, null);
                                                } else {
                                                    compression = 0.0F;
                                                }
                                                graphics.drawCharsInHindiFont(chars, clusterStart, clusterLength, x, y,
                                                        charWidth - compression + halfSpacing, extra, (short) 0,
                                                        charset, zoom);
                                            } else if (FontUtil.isMalayalam(ch)) {
                                                if (FontUtil.isMalayalamMark(next)
                                                        || ch == '\u0d4d' && FontUtil.isMalayalamConsonant(next)) {
                                                    punctAdjust = 0.0F;
                                                    clusterLength++;
                                                    continue;
                                                }
                                                float extra;
                                                if (distributed != 0) {
                                                    extra = view.getExtraSpace(startOffset + i);
                                                } else {
                                                    extra = 0.0F;
                                                }
                                                if (view != null && fontAttr.compressPunctuation) {
                                                    punctAdjust = view.getPunctuationAdjust(startOffset + i, ch, next,
                                                            fontAttr, metrics.latinFont, isLast);
                                                } else {
                                                    punctAdjust = 0.0F;
                                                }
                                                int clusterStart = i + 1 - clusterLength;
                                                charWidth = metrics.getClusterWidth(chars, clusterStart, i, fontAttr,
                                                        scaled, charset);
                                                float halfSpacing = gridSpacing / 2.0F;
                                                curX = curX + (charWidth + extra + punctAdjust) + halfSpacing;
                                                if (view != null) {
                                                    compression = view.getCompression(startOffset + i, 0.0F, null,
                                                            null, null);
                                                } else {
                                                    compression = 0.0F;
                                                }
                                                graphics.drawCharsInHindiFont(chars, clusterStart, clusterLength, x, y,
                                                        charWidth - compression + halfSpacing, extra, (short) 0,
                                                        charset, zoom);
                                            } else if (!FontUtil.isGurmukhi(ch)) {
                                                if (FontUtil.isTelugu(ch)) {
                                                    if (FontUtil.isTeluguMark(next)
                                                            || ch == '\u0c4d' && FontUtil.isTeluguConsonant(next)) {
                                                        punctAdjust = 0.0F;
                                                        clusterLength++;
                                                        continue;
                                                    }
                                                    float extra;
                                                    if (distributed != 0) {
                                                        extra = view.getExtraSpace(startOffset + i);
                                                    } else {
                                                        extra = 0.0F;
                                                    }
                                                    if (view != null && fontAttr.compressPunctuation) {
                                                        punctAdjust = view.getPunctuationAdjust(startOffset + i, ch,
                                                                next, fontAttr, metrics.latinFont, isLast);
                                                    } else {
                                                        punctAdjust = 0.0F;
                                                    }
                                                    int clusterStart = i + 1 - clusterLength;
                                                    charWidth = metrics.getClusterWidth(chars, clusterStart, i,
                                                            fontAttr, scaled, charset);
                                                    float halfSpacing = gridSpacing / 2.0F;
                                                    curX = curX + (charWidth + extra + punctAdjust) + halfSpacing;
                                                    if (view != null) {
                                                        compression = view.getCompression(startOffset + i, 0.0F, null,
                                                                null, null);
                                                    } else {
                                                        compression = 0.0F;
                                                    }
                                                    graphics.drawCharsInHindiFont(chars, clusterStart, clusterLength,
                                                            x, y, charWidth - compression + halfSpacing, extra,
                                                            (short) 0, charset, zoom);
                                                } else if (FontUtil.isSyllabicChar(ch)) {
                                                    if (FontUtil.isSyllabicMark(next)) {
                                                        punctAdjust = 0.0F;
                                                        clusterLength++;
                                                        continue;
                                                    }
                                                    float extra;
                                                    if (distributed != 0) {
                                                        extra = view.getExtraSpace(startOffset + i);
                                                    } else {
                                                        extra = 0.0F;
                                                    }
                                                    if (view != null && fontAttr.compressPunctuation) {
                                                        punctAdjust = view.getPunctuationAdjust(startOffset + i, ch,
                                                                next, fontAttr, metrics.latinFont, isLast);
                                                    } else {
                                                        punctAdjust = 0.0F;
                                                    }
                                                    int clusterStart = i + 1 - clusterLength;
                                                    charWidth = metrics.getClusterWidth(chars, clusterStart, i,
                                                            fontAttr, scaled, charset);
                                                    float halfSpacing = gridSpacing / 2.0F;
                                                    curX = curX + (charWidth + extra + punctAdjust) + halfSpacing;
                                                    if (view != null) {
                                                        compression = view.getCompression(startOffset + i, 0.0F, null,
                                                                null, null);
                                                    } else {
                                                        compression = 0.0F;
                                                    }
                                                    graphics.drawCharsInHindiFont(chars, clusterStart, clusterLength,
                                                            x, y, charWidth - compression + halfSpacing, extra,
                                                            (short) 0, charset, zoom);
                                                } else if (FontUtil.isAbugidaChar(ch)) {
                                                    if (FontUtil.isAbugidaMark(next)) {
                                                        punctAdjust = 0.0F;
                                                        clusterLength++;
                                                        continue;
                                                    }
                                                    float extra;
                                                    if (distributed != 0) {
                                                        extra = view.getExtraSpace(startOffset + i);
                                                    } else {
                                                        extra = 0.0F;
                                                    }
                                                    if (view != null && fontAttr.compressPunctuation) {
                                                        punctAdjust = view.getPunctuationAdjust(startOffset + i, ch,
                                                                next, fontAttr, metrics.latinFont, isLast);
                                                    } else {
                                                        punctAdjust = 0.0F;
                                                    }
                                                    int clusterStart = i + 1 - clusterLength;
                                                    charWidth = metrics.getClusterWidth(chars, clusterStart, i,
                                                            fontAttr, scaled, charset);
                                                    float halfSpacing = gridSpacing / 2.0F;
                                                    curX = curX + (charWidth + extra + punctAdjust) + halfSpacing;
                                                    if (view != null) {
                                                        compression = view.getCompression(startOffset + i, 0.0F, null,
                                                                null, null);
                                                    } else {
                                                        compression = 0.0F;
                                                    }
                                                    graphics.drawCharsInHindiFont(chars, clusterStart, clusterLength,
                                                            x, y, charWidth - compression + halfSpacing, extra,
                                                            (short) 0, charset, zoom);
                                                } else if (FontUtil.isOriya(ch)) {
                                                    if (FontUtil.isOriyaMark(next)
                                                            || ch == '\u0b4d' && FontUtil.isOriyaConsonant(next)) {
                                                        punctAdjust = 0.0F;
                                                        clusterLength++;
                                                        continue;
                                                    }
                                                    float extra;
                                                    if (distributed != 0) {
                                                        extra = view.getExtraSpace(startOffset + i);
                                                    } else {
                                                        extra = 0.0F;
                                                    }
                                                    if (view != null && fontAttr.compressPunctuation) {
                                                        punctAdjust = view.getPunctuationAdjust(startOffset + i, ch,
                                                                next, fontAttr, metrics.latinFont, isLast);
                                                    } else {
                                                        punctAdjust = 0.0F;
                                                    }
                                                    int clusterStart = i + 1 - clusterLength;
                                                    charWidth = metrics.getClusterWidth(chars, clusterStart, i,
                                                            fontAttr, scaled, charset);
                                                    float halfSpacing = gridSpacing / 2.0F;
                                                    curX = curX + (charWidth + extra + punctAdjust) + halfSpacing;
                                                    if (view != null) {
                                                        compression = view.getCompression(startOffset + i, 0.0F, null,
                                                                null, null);
                                                    } else {
                                                        compression = 0.0F;
                                                    }
                                                    graphics.drawCharsInHindiFont(chars, clusterStart, clusterLength,
                                                            x, y, charWidth - compression + halfSpacing, extra,
                                                            (short) 0, charset, zoom);
                                                } else if (!FontUtil.isBengali(ch)) {
                                                    if (FontUtil.isComplexChar(ch)) {
                                                        if (FontUtil.isComplexMark(next)) {
                                                            punctAdjust = 0.0F;
                                                            clusterLength++;
                                                            continue;
                                                        }
                                                        float extra;
                                                        if (distributed != 0) {
                                                            extra = view.getExtraSpace(startOffset + i);
                                                        } else {
                                                            extra = 0.0F;
                                                        }
                                                        if (view != null && fontAttr.compressPunctuation) {
                                                            punctAdjust = view.getPunctuationAdjust(startOffset + i,
                                                                    ch, next, fontAttr, metrics.latinFont, isLast);
                                                        } else {
                                                            punctAdjust = 0.0F;
                                                        }
                                                        int clusterStart = i + 1 - clusterLength;
                                                        charWidth = metrics.getClusterWidth(chars, clusterStart, i,
                                                                fontAttr, scaled, charset);
                                                        float halfSpacing = gridSpacing / 2.0F;
                                                        curX = curX + (charWidth + extra + punctAdjust) + halfSpacing;
                                                        if (view != null) {
                                                            compression = view.getCompression(startOffset + i, 0.0F,
                                                                    null, null, null);
                                                        } else {
                                                            compression = 0.0F;
                                                        }
                                                        graphics.drawCharsInHindiFont(chars, clusterStart,
                                                                clusterLength, x, y,
                                                                charWidth - compression + halfSpacing, extra,
                                                                (short) 0, charset, zoom);
                                                    } else if (FontUtil.isKhmer(ch)) {
                                                        if (FontUtil.isKhmerMark(next) || ch == '\u17d2') {
                                                            punctAdjust = 0.0F;
                                                            clusterLength++;
                                                            continue;
                                                        }
                                                        float extra;
                                                        if (distributed != 0) {
                                                            extra = view.getExtraSpace(startOffset + i);
                                                        } else {
                                                            extra = 0.0F;
                                                        }
                                                        if (view != null && fontAttr.compressPunctuation) {
                                                            punctAdjust = view.getPunctuationAdjust(startOffset + i,
                                                                    ch, next, fontAttr, metrics.latinFont, isLast);
                                                        } else {
                                                            punctAdjust = 0.0F;
                                                        }
                                                        int clusterStart = i + 1 - clusterLength;
                                                        charWidth = metrics.getClusterWidth(chars, clusterStart, i,
                                                                fontAttr, scaled, charset);
                                                        float halfSpacing = gridSpacing / 2.0F;
                                                        curX = curX + (charWidth + extra + punctAdjust) + halfSpacing;
                                                        if (view != null) {
                                                            compression = view.getCompression(startOffset + i, 0.0F,
                                                                    null, null, null);
                                                        } else {
                                                            compression = 0.0F;
                                                        }
                                                        graphics.drawCharsInHindiFont(chars, clusterStart,
                                                                clusterLength, x, y,
                                                                charWidth - compression + halfSpacing, extra,
                                                                (short) 0, charset, zoom);
                                                    } else if (FontUtil.isToneChar(ch)) {
                                                        if (FontUtil.isToneMark(next)) {
                                                            punctAdjust = 0.0F;
                                                            clusterLength++;
                                                            continue;
                                                        }
                                                        float extra;
                                                        if (distributed != 0) {
                                                            extra = view.getExtraSpace(startOffset + i);
                                                        } else {
                                                            extra = 0.0F;
                                                        }
                                                        if (view != null && fontAttr.compressPunctuation) {
                                                            punctAdjust = view.getPunctuationAdjust(startOffset + i,
                                                                    ch, next, fontAttr, metrics.latinFont, isLast);
                                                        } else {
                                                            punctAdjust = 0.0F;
                                                        }
                                                        int clusterStart = i + 1 - clusterLength;
                                                        charWidth = metrics.getClusterWidth(chars, clusterStart, i,
                                                                fontAttr, scaled, charset);
                                                        float halfSpacing = gridSpacing / 2.0F;
                                                        curX = curX + (charWidth + extra + punctAdjust) + halfSpacing;
                                                        if (view != null) {
                                                            compression = view.getCompression(startOffset + i, 0.0F,
                                                                    null, null, null);
                                                        } else {
                                                            compression = 0.0F;
                                                        }
                                                        graphics.drawCharsInHindiFont(chars, clusterStart,
                                                                clusterLength, x, y,
                                                                charWidth - compression + halfSpacing, extra,
                                                                (short) 0, charset, zoom);
                                                    } else {
                                                        if (!FontUtil.isMyanmar(ch)) {
                                                            float extra;
                                                            if (distributed != 0) {
                                                                extra = view.getExtraSpace(startOffset + i);
                                                            } else {
                                                                extra = 0.0F;
                                                            }
                                                            if (view != null && fontAttr.compressPunctuation) {
                                                                punctAdjust = view.getPunctuationAdjust(
                                                                        startOffset + i, ch, next, fontAttr,
                                                                        metrics.latinFont, isLast);
                                                            } else {
                                                                punctAdjust = 0.0F;
                                                            }
                                                            boolean noBreak = FontUtil.isNoBreakSpace(ch, charset);
                                                            charWidth = FontUtil.measureChar(metrics, ch, fontAttr,
                                                                    scaled, charset, noBreak);
                                                            float halfSpacing = gridSpacing / 2.0F;
                                                            float endX = curX + (charWidth + extra + punctAdjust)
                                                                    + halfSpacing;
                                                            if (view != null) {
                                                                compression = view.getCompression(startOffset + i,
                                                                        0.0F, null, null, null);
                                                            } else {
                                                                compression = 0.0F;
                                                            }
                                                            if (isLast && view != null) {
                                                                int endAdjust = view.getEndAdjust(startOffset + i);
                                                                if (endAdjust != 0) {
                                                                    x = adjustEndCharX(x, charWidth, endAdjust, 1, 0,
                                                                            metrics, fontAttr, ch, scaled, charset,
                                                                            noBreak);
                                                                }
                                                            }
                                                            if (noBreak) {
                                                                graphics.drawNoBreakSpace(ch, x, y,
                                                                        charWidth - compression + halfSpacing,
                                                                        (short) 0, zoom);
                                                            } else if (FontUtil.isComplexChar(ch)) {
                                                                int[] composed = FontUtil.composeChars(ch, chars, i,
                                                                        count);
                                                                if (composed[0] > 0) {
                                                                    i = composed[1];
                                                                    graphics.drawComplexChars(composed[0], x, y,
                                                                            charWidth - compression + halfSpacing,
                                                                            extra, (short) 0, charset, zoom);
                                                                } else {
                                                                    graphics.drawCharsInNormalFont(chars, i, 1, x, y,
                                                                            charWidth - compression + halfSpacing,
                                                                            extra, (short) 0, charset, zoom);
                                                                }
                                                            } else {
                                                                graphics.drawCharsInNormalFont(chars, i, 1, x, y,
                                                                        charWidth - compression + halfSpacing, extra,
                                                                        (short) 0, charset, zoom);
                                                            }
                                                            curX = endX - compression;
                                                            x = curX;
                                                            continue;
                                                        }
                                                        if (FontUtil.isMyanmarMark(next) || ch == '\u1039') {
                                                            punctAdjust = 0.0F;
                                                            clusterLength++;
                                                            continue;
                                                        }
                                                        float extra;
                                                        if (distributed != 0) {
                                                            extra = view.getExtraSpace(startOffset + i);
                                                        } else {
                                                            extra = 0.0F;
                                                        }
                                                        if (view != null && fontAttr.compressPunctuation) {
                                                            punctAdjust = view.getPunctuationAdjust(startOffset + i,
                                                                    ch, next, fontAttr, metrics.latinFont, isLast);
                                                        } else {
                                                            punctAdjust = 0.0F;
                                                        }
                                                        int clusterStart = i + 1 - clusterLength;
                                                        charWidth = metrics.getClusterWidth(chars, clusterStart, i,
                                                                fontAttr, scaled, charset);
                                                        float halfSpacing = gridSpacing / 2.0F;
                                                        curX = curX + (charWidth + extra + punctAdjust) + halfSpacing;
                                                        if (view != null) {
                                                            compression = view.getCompression(startOffset + i, 0.0F,
                                                                    null, null, null);
                                                        } else {
                                                            compression = 0.0F;
                                                        }
                                                        graphics.drawCharsInHindiFont(chars, clusterStart,
                                                                clusterLength, x, y,
                                                                charWidth - compression + halfSpacing, extra,
                                                                (short) 0, charset, zoom);
                                                    }
                                                } else {
                                                    if (FontUtil.isBengaliMark(next)
                                                            || ch == '\u09cd' && FontUtil.isBengaliConsonant(next)) {
                                                        punctAdjust = 0.0F;
                                                        clusterLength++;
                                                        continue;
                                                    }
                                                    float extra;
                                                    if (distributed != 0) {
                                                        extra = view.getExtraSpace(startOffset + i);
                                                    } else {
                                                        extra = 0.0F;
                                                    }
                                                    if (view != null && fontAttr.compressPunctuation) {
                                                        punctAdjust = view.getPunctuationAdjust(startOffset + i, ch,
                                                                next, fontAttr, metrics.latinFont, isLast);
                                                    } else {
                                                        punctAdjust = 0.0F;
                                                    }
                                                    int clusterStart = i + 1 - clusterLength;
                                                    charWidth = metrics.getClusterWidth(chars, clusterStart, i,
                                                            fontAttr, scaled, charset);
                                                    float halfSpacing = gridSpacing / 2.0F;
                                                    curX = curX + (charWidth + extra + punctAdjust) + halfSpacing;
                                                    if (view != null) {
                                                        compression = view.getCompression(startOffset + i, 0.0F, null,
                                                                null, null);
                                                    } else {
                                                        compression = 0.0F;
                                                    }
                                                    graphics.drawCharsInHindiFont(chars, clusterStart, clusterLength,
                                                            x, y, charWidth - compression + halfSpacing, extra,
                                                            (short) 0, charset, zoom);
                                                }
                                            } else {
                                                if (FontUtil.isGurmukhiMark(next)
                                                        || ch == '\u0a4d' && FontUtil.isGurmukhiConsonant(next)) {
                                                    punctAdjust = 0.0F;
                                                    clusterLength++;
                                                    continue;
                                                }
                                                float extra;
                                                if (distributed != 0) {
                                                    extra = view.getExtraSpace(startOffset + i);
                                                } else {
                                                    extra = 0.0F;
                                                }
                                                if (view != null && fontAttr.compressPunctuation) {
                                                    punctAdjust = view.getPunctuationAdjust(startOffset + i, ch, next,
                                                            fontAttr, metrics.latinFont, isLast);
                                                } else {
                                                    punctAdjust = 0.0F;
                                                }
                                                int clusterStart = i + 1 - clusterLength;
                                                charWidth = metrics.getClusterWidth(chars, clusterStart, i, fontAttr,
                                                        scaled, charset);
                                                float halfSpacing = gridSpacing / 2.0F;
                                                curX = curX + (charWidth + extra + punctAdjust) + halfSpacing;
                                                if (view != null) {
                                                    compression = view.getCompression(startOffset + i, 0.0F, null,
                                                            null, null);
                                                } else {
                                                    compression = 0.0F;
                                                }
                                                graphics.drawCharsInHindiFont(chars, clusterStart, clusterLength, x, y,
                                                        charWidth - compression + halfSpacing, extra, (short) 0,
                                                        charset, zoom);
                                            }
                                            clusterLength = 1;
                                            x = curX;
                                            continue;
                                        }
                                        float extra = distributed != 0 ? view.getExtraSpace(startOffset + i) : 0.0F;
                                        if (view != null && fontAttr.compressPunctuation) {
                                            punctAdjust = view.getPunctuationAdjust(startOffset + i, ch, next,
                                                    fontAttr, metrics.latinFont, isLast);
                                        } else {
                                            punctAdjust = 0.0F;
                                        }
                                        charWidth = metrics.getArabicWidth(ch, fontAttr, scaled, charset);
                                        float halfSpacing = gridSpacing / 2.0F;
                                        float endX = curX + (charWidth + extra + punctAdjust) + halfSpacing;
                                        if (view != null) {
                                            compression = view.getCompression(startOffset + i, 0.0F, null, null,
                                                    null);
                                        } else {
                                            compression = 0.0F;
                                        }
                                        if (isLast && view != null) {
                                            int endAdjust = view.getEndAdjust(startOffset + i);
                                            if (endAdjust != 0) {
                                                x = adjustEndCharX(x, charWidth, endAdjust, 1, 0, metrics, fontAttr,
                                                        ch, scaled, charset, false);
                                            }
                                        }
                                        graphics.drawCharsInArabFont(chars, i, 1, x, y,
                                                charWidth - compression + halfSpacing, (short) 0, charset, zoom);
                                        curX = endX - compression;
                                    }
                                    x = curX;
                                    continue;
                                }
                                graphics.drawUnicodeCtrlChar(ch, curX, y, false, true, zoom);
                            }
                        } else if (view != null) {
                            markOffset = startOffset + i;
                            markType = 1;
                            view.drawMark(null, graphics, curX, y, markOffset, (byte) markType, (short) 0, direction,
                                    zoom);
                        }
                    }
                } else {
                    float extra = justified == 0 && distributed == 0 ? 0.0F : view.getExtraSpace(startOffset + i);
                    spaceCount++;
                    if (spaceCount == 1) {
                        spaceStartX = curX;
                    }
                    curX += spaceWidth + extra;
                    if (i == lastIndex || !FontUtil.isSpecialSpace(chars[i + 1])) {
                        graphics.drawSpace(spaceStartX, y, spaceCount, false, markFlags, curX - spaceStartX, 1,
                                (short) 0, zoom);
                        spaceCount = 0;
                    }
                }
                x = curX;
            }
        }
        if (colorChanged != 0 && savedColor != null) {
            graphics.setColor(savedColor);
        }
        if (spaceCount > 0) {
            graphics.drawSpace(spaceStartX, y, spaceCount, false, markFlags, curX - spaceStartX, 0, (short) 0, zoom);
        }
        return curX;
    }
}
