package emo.wp.layout;

import emo.commonkit.i18n.BidiUtils;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.RootView;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.TextLayoutEngine;
import emo.simpletext.layout.TextLayoutUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.funcs.adjustWidth.AWHandler;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WpTextUtils;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontNameUtil;

public final class ViewUtil {

    public static final float measureTextRun(char[] text, int count, com.android.a.a.m fontMetrics, CharStyle charStyle,
                                             Document2 doc, LayoutContext layoutContext, CharAttributes charAttributes, float currentX,
                                             TextLayoutEngine layoutEngine, int startPos, boolean isCombining, byte adjust100Width,
                                             short flag, int eastAsianMode, float maxWidth, int textAlign) {
        if (text == null || text.length == 0 || count == 0) {
            return 0.0f;
        }
        float x = currentX;
        float csw = 0;
        boolean isField = false;
        boolean isAdjust100 = true;
        float formShadowWidth = 0;
        boolean isForm = false;
        byte displayMode = 0;
        if (layoutEngine != null) {
            int viewType = layoutEngine.getViewType();
            isField = (viewType == 3);
            isForm = (viewType == 4);
            displayMode = layoutEngine.getGridType();
            long cType;
            if (displayMode == 2 && charStyle.snapToGrid
                    && (cType = WpTextUtils.getZone(((CompositeView) layoutEngine).getStartOffset(doc))) != 0x1000000000000000L
                    && cType != 0x2000000000000000L) {
                formShadowWidth = layoutEngine.getGridPitch();
            }
            isAdjust100 = !(layoutEngine instanceof CompositeView)
                    || ((CompositeView) layoutEngine).adjustEnabled && charStyle.adjustSpacing;
        }
        CompositeFont cf = FontCache.getCompositeFont(fontMetrics.getFont());
        float spaceWidth = cf.getWidth(' ', charStyle, isCombining, textAlign);
        float spaceWidth_100 = cf.asianFont.getSpaceWidth(charStyle);
        int breakPos = Math.min(text.length, count);
        boolean isLatin = FontNameUtil.isUniformWidth(adjust100Width, flag, cf);
        // 按字符网格排版时, 东亚字符按网格宽度计算
        if (displayMode == 3 && charStyle.snapToGrid) {
            char ch = text[0];
            if (FontNameUtil.isEastAsian(ch, isCombining, textAlign)) {
                float w = layoutEngine.getGridPitch();
                byte script = FontNameUtil.getCharClass(ch);
                if (script == 6 && isAdjust100) {
                    for (int n = 0; n < breakPos; n++) {
                        if (n == 0) {
                            csw = cf.getAdvance(ch, charStyle, isCombining, textAlign) / 2;
                        }
                        x += csw;
                    }
                    return x - currentX;
                } else if (script == 5 && isAdjust100) {
                    for (int n = 0; n < breakPos; n++) {
                        if (n == 0) {
                            csw = cf.getAdvance(ch, charStyle, isCombining, textAlign) / 2;
                        }
                        x += csw;
                    }
                    return x - currentX;
                } else {
                    float gridWidth = 0;
                    for (int n = 0; n < breakPos; n++) {
                        if (n == 0) {
                            float rw = cf.getAdvance(ch, charStyle, isCombining, textAlign);
                            gridWidth = 0;
                            while (rw > 0) {
                                rw -= w;
                                gridWidth += w;
                            }
                        }
                        x += gridWidth;
                    }
                    return x - currentX;
                }
            }
        }
        boolean needAdjust;
        char nextChar;
        float chw;
        int conjunctCharacterCount = 1;
        for (int n = 0; n < breakPos; n++) {
            char ch = text[n];
            needAdjust = false;
            if (n == (text.length - 1)) {
                needAdjust = true;
            }
            nextChar = (needAdjust ? 0 : text[n + 1]);
            if (eastAsianMode == 2 && Character.isDigit(ch)) {
                if (textAlign != 512) {
                    FontNameUtil.substituteDigits(text, n, 1, eastAsianMode);
                    ch = text[n];
                }
                chw = FontNameUtil.usesBaseFontDigit(ch)
                        ? cf.baseFont.getDigitWidth(ch, charStyle, isCombining, textAlign)
                        : cf.getDigitWidth(ch, charStyle, isCombining, textAlign);
                x = x + (chw - (layoutEngine != null ? layoutEngine.getCompression(startPos + n, chw, layoutContext, charAttributes, doc) : 0))
                        + formShadowWidth / 2;
                if (isForm) {
                    x += layoutEngine.getExtraSpace(startPos + n);
                }
                if (layoutEngine != null && charStyle.adjustSpacing) {
                    x += layoutEngine.getCharSpacing(startPos + n, ch, nextChar, charStyle, cf.baseFont, needAdjust);
                }
            } else if (!FontNameUtil.isEastAsian(ch, isCombining, textAlign)) {
                if (ch == ' ') {
                    char lastChar = (n == 0 ? 0 : text[n - 1]);
                    x = (layoutEngine != null && layoutEngine.useNarrowSpace(lastChar, nextChar, startPos + n, cf.baseFont.fontInfo)
                            ? x + spaceWidth_100
                            : x + spaceWidth) + formShadowWidth / 2;
                    if (isField || isForm) {
                        x += layoutEngine.getExtraSpace(startPos + n);
                    }
                    x = x - (layoutEngine != null && cf.baseFont.options.adjustSpace
                            ? layoutEngine.getCompression(startPos + n, 0, null, null, null) : 0);
                } else if (FontNameUtil.isSpaceLike(ch)) {
                    x = x + spaceWidth + formShadowWidth / 2;
                    if (isField || isForm) {
                        x += layoutEngine.getExtraSpace(startPos + n);
                    }
                } else if (ch == '\t') {
                    x += spaceWidth;
                } else if (ch != '\u000b' && ch != '\n' && ch != '\r') {
                    if (TextLayoutUtil.isComplexChar(ch)) {
                        boolean isArabic = FontNameUtil.isArabic(ch);
                        if (isArabic) {
                            x += cf.getComplexWidth(ch, charStyle, isCombining, textAlign);
                            int m = layoutEngine != null ? layoutEngine.getKashida(startPos + n) : 0;
                            if (m != 0) {
                                // 高字节为需要插入的连接线个数
                                int count2 = (m & 0xff000000) >> 24;
                                if (count2 != 0) {
                                    x += (cf.getComplexWidth('\u0640', charStyle, isCombining, textAlign) * count2);
                                }
                            }
                        } else if (FontNameUtil.isNonClusterChar(ch)) {
                            chw = cf.getComplexWidth(ch, charStyle, isCombining, textAlign);
                            x = x + (chw - (layoutEngine != null ? layoutEngine.getCompression(startPos + n, chw, layoutContext, charAttributes, doc) : 0))
                                    + formShadowWidth / 2;
                            if (layoutEngine != null && charStyle.adjustSpacing) {
                                x += layoutEngine.getCharSpacing(startPos + n, ch, nextChar, charStyle, cf.baseFont, needAdjust);
                            }
                        } else if (FontNameUtil.isDevanagari(ch)) {
                            // 组合字符未结束时累计, 结束时整体测量
                            if (FontNameUtil.isDevanagariSign(nextChar)
                                    || ch == '\u094d' && FontNameUtil.isDevanagariConsonant(nextChar)) {
                                conjunctCharacterCount++;
                                continue;
                            }
                            chw = cf.getClusterWidth(text, n + 1 - conjunctCharacterCount, n, charStyle, isCombining, textAlign);
                            x = x + (chw - (layoutEngine != null ? layoutEngine.getCompression(startPos + n, chw, layoutContext, charAttributes, doc) : 0))
                                    + formShadowWidth / 2;
                            if (layoutEngine != null && charStyle.adjustSpacing) {
                                x += layoutEngine.getCharSpacing(startPos + n, ch, nextChar, charStyle, cf.baseFont, needAdjust);
                            }
                            conjunctCharacterCount = 1;
                        } else if (FontNameUtil.isGujarati(ch)) {
                            if (FontNameUtil.isGujaratiSign(nextChar)
                                    || ch == '\u0acd' && FontNameUtil.isGujaratiConsonant(nextChar)) {
                                conjunctCharacterCount++;
                                continue;
                            }
                            chw = cf.getClusterWidth(text, n + 1 - conjunctCharacterCount, n, charStyle, isCombining, textAlign);
                            x = x + (chw - (layoutEngine != null ? layoutEngine.getCompression(startPos + n, chw, layoutContext, charAttributes, doc) : 0))
                                    + formShadowWidth / 2;
                            if (layoutEngine != null && charStyle.adjustSpacing) {
                                x += layoutEngine.getCharSpacing(startPos + n, ch, nextChar, charStyle, cf.baseFont, needAdjust);
                            }
                            conjunctCharacterCount = 1;
                        } else if (FontNameUtil.isKannada(ch)) {
                            if (FontNameUtil.isKannadaSign(nextChar)
                                    || ch == '\u0ccd' && FontNameUtil.isKannadaConsonant(nextChar)) {
                                conjunctCharacterCount++;
                                continue;
                            }
                            chw = cf.getClusterWidth(text, n + 1 - conjunctCharacterCount, n, charStyle, isCombining, textAlign);
                            x = x + (chw - (layoutEngine != null ? layoutEngine.getCompression(startPos + n, chw, layoutContext, charAttributes, doc) : 0))
                                    + formShadowWidth / 2;
                            if (layoutEngine != null && charStyle.adjustSpacing) {
                                x += layoutEngine.getCharSpacing(startPos + n, ch, nextChar, charStyle, cf.baseFont, needAdjust);
                            }
                            conjunctCharacterCount = 1;
                        } else if (FontNameUtil.isMalayalam(ch)) {
                            if (FontNameUtil.isMalayalamSign(nextChar)
                                    || ch == '\u0d4d' && FontNameUtil.isMalayalamConsonant(nextChar)) {
                                conjunctCharacterCount++;
                                continue;
                            }
                            chw = cf.getClusterWidth(text, n + 1 - conjunctCharacterCount, n, charStyle, isCombining, textAlign);
                            x = x + (chw - (layoutEngine != null ? layoutEngine.getCompression(startPos + n, chw, layoutContext, charAttributes, doc) : 0))
                                    + formShadowWidth / 2;
                            if (layoutEngine != null && charStyle.adjustSpacing) {
                                x += layoutEngine.getCharSpacing(startPos + n, ch, nextChar, charStyle, cf.baseFont, needAdjust);
                            }
                            conjunctCharacterCount = 1;
                        } else if (FontNameUtil.isGurmukhi(ch)) {
                            if (FontNameUtil.isGurmukhiSign(nextChar)
                                    || ch == '\u0a4d' && FontNameUtil.isGurmukhiConsonant(nextChar)) {
                                conjunctCharacterCount++;
                                continue;
                            }
                            chw = cf.getClusterWidth(text, n + 1 - conjunctCharacterCount, n, charStyle, isCombining, textAlign);
                            x = x + (chw - (layoutEngine != null ? layoutEngine.getCompression(startPos + n, chw, layoutContext, charAttributes, doc) : 0))
                                    + formShadowWidth / 2;
                            if (layoutEngine != null && charStyle.adjustSpacing) {
                                x += layoutEngine.getCharSpacing(startPos + n, ch, nextChar, charStyle, cf.baseFont, needAdjust);
                            }
                            conjunctCharacterCount = 1;
                        } else if (FontNameUtil.isTelugu(ch)) {
                            if (FontNameUtil.isTeluguSign(nextChar)
                                    || ch == '\u0c4d' && FontNameUtil.isTeluguConsonant(nextChar)) {
                                conjunctCharacterCount++;
                                continue;
                            }
                            chw = cf.getClusterWidth(text, n + 1 - conjunctCharacterCount, n, charStyle, isCombining, textAlign);
                            x = x + (chw - (layoutEngine != null ? layoutEngine.getCompression(startPos + n, chw, layoutContext, charAttributes, doc) : 0))
                                    + formShadowWidth / 2;
                            if (layoutEngine != null && charStyle.adjustSpacing) {
                                x += layoutEngine.getCharSpacing(startPos + n, ch, nextChar, charStyle, cf.baseFont, needAdjust);
                            }
                            conjunctCharacterCount = 1;
                        } else if (FontNameUtil.isClusterScript(ch)) {
                            if (FontNameUtil.isClusterSign(nextChar)) {
                                conjunctCharacterCount++;
                                continue;
                            }
                            chw = cf.getClusterWidth(text, n + 1 - conjunctCharacterCount, n, charStyle, isCombining, textAlign);
                            x = x + (chw - (layoutEngine != null ? layoutEngine.getCompression(startPos + n, chw, layoutContext, charAttributes, doc) : 0))
                                    + formShadowWidth / 2;
                            if (layoutEngine != null && charStyle.adjustSpacing) {
                                x += layoutEngine.getCharSpacing(startPos + n, ch, nextChar, charStyle, cf.baseFont, needAdjust);
                            }
                            conjunctCharacterCount = 1;
                        } else if (FontNameUtil.isSyllabicScript(ch)) {
                            if (FontNameUtil.isSyllabicSign(nextChar)) {
                                conjunctCharacterCount++;
                                continue;
                            }
                            chw = cf.getClusterWidth(text, n + 1 - conjunctCharacterCount, n, charStyle, isCombining, textAlign);
                            x = x + (chw - (layoutEngine != null ? layoutEngine.getCompression(startPos + n, chw, layoutContext, charAttributes, doc) : 0))
                                    + formShadowWidth / 2;
                            if (layoutEngine != null && charStyle.adjustSpacing) {
                                x += layoutEngine.getCharSpacing(startPos + n, ch, nextChar, charStyle, cf.baseFont, needAdjust);
                            }
                            conjunctCharacterCount = 1;
                        } else if (FontNameUtil.isOriya(ch)) {
                            if (FontNameUtil.isOriyaSign(nextChar)
                                    || ch == '\u0b4d' && FontNameUtil.isOriyaConsonant(nextChar)) {
                                conjunctCharacterCount++;
                                continue;
                            }
                            chw = cf.getClusterWidth(text, n + 1 - conjunctCharacterCount, n, charStyle, isCombining, textAlign);
                            x = x + (chw - (layoutEngine != null ? layoutEngine.getCompression(startPos + n, chw, layoutContext, charAttributes, doc) : 0))
                                    + formShadowWidth / 2;
                            if (layoutEngine != null && charStyle.adjustSpacing) {
                                x += layoutEngine.getCharSpacing(startPos + n, ch, nextChar, charStyle, cf.baseFont, needAdjust);
                            }
                            conjunctCharacterCount = 1;
                        } else if (FontNameUtil.isBengali(ch)) {
                            if (FontNameUtil.isBengaliSign(nextChar)
                                    || ch == '\u09cd' && FontNameUtil.isBengaliConsonant(nextChar)) {
                                conjunctCharacterCount++;
                                continue;
                            }
                            chw = cf.getClusterWidth(text, n + 1 - conjunctCharacterCount, n, charStyle, isCombining, textAlign);
                            x = x + (chw - (layoutEngine != null ? layoutEngine.getCompression(startPos + n, chw, layoutContext, charAttributes, doc) : 0))
                                    + formShadowWidth / 2;
                            if (layoutEngine != null && charStyle.adjustSpacing) {
                                x += layoutEngine.getCharSpacing(startPos + n, ch, nextChar, charStyle, cf.baseFont, needAdjust);
                            }
                            conjunctCharacterCount = 1;
                        } else if (FontNameUtil.isJoiningScript(ch)) {
                            if (FontNameUtil.isJoiningSign(nextChar)) {
                                conjunctCharacterCount++;
                                continue;
                            }
                            chw = cf.getClusterWidth(text, n + 1 - conjunctCharacterCount, n, charStyle, isCombining, textAlign);
                            x = x + (chw - (layoutEngine != null ? layoutEngine.getCompression(startPos + n, chw, layoutContext, charAttributes, doc) : 0))
                                    + formShadowWidth / 2;
                            if (layoutEngine != null && charStyle.adjustSpacing) {
                                x += layoutEngine.getCharSpacing(startPos + n, ch, nextChar, charStyle, cf.baseFont, needAdjust);
                            }
                            conjunctCharacterCount = 1;
                        } else if (FontNameUtil.isKhmer(ch)) {
                            if (FontNameUtil.isKhmerSign(nextChar) || ch == '\u17d2') {
                                conjunctCharacterCount++;
                                continue;
                            }
                            chw = cf.getClusterWidth(text, n + 1 - conjunctCharacterCount, n, charStyle, isCombining, textAlign);
                            x = x + (chw - (layoutEngine != null ? layoutEngine.getCompression(startPos + n, chw, layoutContext, charAttributes, doc) : 0))
                                    + formShadowWidth / 2;
                            if (layoutEngine != null && charStyle.adjustSpacing) {
                                x += layoutEngine.getCharSpacing(startPos + n, ch, nextChar, charStyle, cf.baseFont, needAdjust);
                            }
                            conjunctCharacterCount = 1;
                        } else if (FontNameUtil.isAbugidaScript(ch)) {
                            if (FontNameUtil.isAbugidaSign(nextChar)) {
                                conjunctCharacterCount++;
                                continue;
                            }
                            chw = cf.getClusterWidth(text, n + 1 - conjunctCharacterCount, n, charStyle, isCombining, textAlign);
                            x = x + (chw - (layoutEngine != null ? layoutEngine.getCompression(startPos + n, chw, layoutContext, charAttributes, doc) : 0))
                                    + formShadowWidth / 2;
                            if (layoutEngine != null && charStyle.adjustSpacing) {
                                x += layoutEngine.getCharSpacing(startPos + n, ch, nextChar, charStyle, cf.baseFont, needAdjust);
                            }
                            conjunctCharacterCount = 1;
                        } else if (FontNameUtil.isMyanmar(ch)) {
                            if (FontNameUtil.isMyanmarSign(nextChar) || ch == '\u1039') {
                                conjunctCharacterCount++;
                                continue;
                            }
                            chw = cf.getClusterWidth(text, n + 1 - conjunctCharacterCount, n, charStyle, isCombining, textAlign);
                            x = x + (chw - (layoutEngine != null ? layoutEngine.getCompression(startPos + n, chw, layoutContext, charAttributes, doc) : 0))
                                    + formShadowWidth / 2;
                            if (layoutEngine != null && charStyle.adjustSpacing) {
                                x += layoutEngine.getCharSpacing(startPos + n, ch, nextChar, charStyle, cf.baseFont, needAdjust);
                            }
                            conjunctCharacterCount = 1;
                        } else {
                            chw = FontNameUtil.getScriptCharWidth(cf, ch, charStyle, isCombining, textAlign,
                                    FontNameUtil.getScript(ch, textAlign));
                            x = x + (chw - (layoutEngine != null ? layoutEngine.getCompression(startPos + n, chw, layoutContext, charAttributes, doc) : 0))
                                    + formShadowWidth / 2;
                            if (layoutEngine != null && charStyle.adjustSpacing) {
                                x += layoutEngine.getCharSpacing(startPos + n, ch, nextChar, charStyle, cf.baseFont, needAdjust);
                            }
                        }
                        if (isForm && !isArabic) {
                            x += layoutEngine.getExtraSpace(startPos + n);
                        }
                    } else if (ch == '\u000f'
                            && ((nextChar == '\n' || nextChar == '\r' || nextChar == '\f') && doc != null && doc instanceof AttributeSet2
                            && !doc.getAttributeStyleManager().isDocSplitPgBrkAndParaMark((AttributeSet2) doc))) {
                        x += 190;
                    }
                } else {
                    x += 8;
                }
            } else {
                if (!isLatin && !FontNameUtil.isUniformWidthChar(ch, adjust100Width, flag)) {
                    chw = FontNameUtil.getCharWidth(cf, ch, charStyle, isCombining, textAlign);
                } else {
                    chw = cf.asianFont.getFullWidth(charStyle);
                }
                x += chw;
                if (ch != '\u3000') {
                    x -= (layoutEngine != null ? layoutEngine.getCompression(startPos + n, chw, layoutContext, charAttributes, doc) : 0);
                }
                x += formShadowWidth;
                if (isField || isForm) {
                    x += layoutEngine.getExtraSpace(startPos + n);
                }
            }

            if (x - currentX > maxWidth) {
                break;
            }
        }
        return (x - currentX);
    }

    public static final float measureText(char[] text, com.android.a.a.m fontMetrics, CharStyle charStyle,
                                          float currentX, TextLayoutEngine layoutEngine, int startPos, boolean isCombining, byte adjust100, short flag, int eastAsianMode, final int textAlign) {
        if (BidiUtils.requiresBidi(text)) {
            FontNameUtil.reorderBidi(text, 0, text.length, 0);
        }
        return measureTextWithHandler(text, fontMetrics, charStyle, null, null, null, currentX, layoutEngine,
                startPos, isCombining, adjust100,  flag, eastAsianMode, Float.MAX_VALUE, textAlign);
    }

    public static final float measureTextLimit(char[] text, com.android.a.a.m fontMetrics, CharStyle charStyle, float currentX,
                                               TextLayoutEngine layoutEngine,
                                               int startPos, boolean isCombining,
                                               short flag, int eastAsianMode,
                                               final float maxX, final int textAlign) {
        if (text == null || text.length == 0) {
            return 0;
        }
        return measureTextWidth(text, text.length, fontMetrics,
                charStyle, currentX, layoutEngine,
                startPos, isCombining, flag,
                eastAsianMode, maxX, textAlign);
    }

    public static final float measureTextWithHandler(char[] str, com.android.a.a.m fontMetrics, CharStyle charStyle, Document2 doc,
                                                     LayoutContext layoutContext, CharAttributes charAttributes, float currentX,
                                                     TextLayoutEngine layoutEngine,
                                                     int start, boolean isCombining,
                                                     byte dir, short flag,
                                                     int eastAsianMode, final float maxX,
                                                     final int textAlign) {
        if (str == null || str.length == 0) {
            return 0;
        }
        return measureTextRun(str, str.length, fontMetrics, charStyle, doc, layoutContext, charAttributes, currentX,
                layoutEngine, start, isCombining, dir, flag,
                eastAsianMode, maxX, textAlign);
    }

    public static int getCharKind(int ch) {
        if ((ch >= 0 && ch <= 5) || ch == 13
                || ch == 23 || ch == 25) {
            return 0;
        } else if (ContentTypeUtil.isBlankType(ch)) {
            return 2;
        } else if (ch == 6 || ch == 7 || ch == 12) {
            return 1;
        } else if (ch == 27) {
            return 4;
        } else {
            return 3;
        }
    }


    /**
     * 获取RootView中的view索引
     */
    public static int getViewIndex(int x, int y, STWord editText) {
        int type = getRootViewType(editText, 0);
        return getViewIndex(x, y, editText, type);
    }

    public static int getViewIndex(int x, int y, STWord editText, int type) {
        RootView rv = ContentTypeUtil.getViewManager().getIRoot(editText.getDocument(), type);
        if (rv == null || rv.getType() != type) {
            return 1;
        }
        return getViewIndexAt((DocumentView) rv, (float) x, (float) y);
    }

    /**
     * 获取RootView中的view索引
     */
    public static int getViewIndexAtOffset(long offset, boolean isStart, STWord editText) {
        int type = getRootViewType(editText, 0);
        return getViewIndexAtOffset(offset, isStart, editText, type);
    }

    public static int getViewIndexAtOffset(long offset, boolean isStart, STWord editText, int type) {
        OffsetAware rowView = findRowView(editText, offset, isStart, type);
        RootView rv = ContentTypeUtil.getViewManager().getIRoot(editText.getDocument(), type);
        int index = 1;
        if (rv != null && rv.getType() == type) {
            LayoutView child = ((DocumentView) rv).getChildView();
            while (child != null) {
                if (child == rowView) {
                    return index;
                }
                child = child.getNextView();
                index++;
            }
        }
        return index;
    }

    // 统计区间内文本类型为 1 的批注个数
    private static int countVisibleNotes(Document2 doc, long offset, long range, int type, LayoutView root) {
        int voffset = WpTextUtils.getNoteCount(doc, range, offset);
        int ztype = (offset == 0x4000000000000000L ? 105 : 104);
        AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
        int from = resolveSectionOffset(doc, offset, range, type, root);
        int len = voffset - from;
        for (int k = voffset - 1; k >= from; --k) {
            int pos = ((ComposeElement) doc.getElement(ztype, k)).getPositionID();
            if (asm.getNoteTextType(doc.getLeaf(doc.getPM().getOffset(pos)).getAttributes()) != 1) {
                --len;
            }
        }
        return len;
    }

    public static int getAWLayoutInfoBetween(Document2 dc , Paragraph p0, Paragraph p1, STAttrStyleManager sm,
			LayoutContext context, CompositeView root, long offset, long range, short h) {
    	return ((AWHandler)dc.getHandler(21)).getAWLayoutInfo(p0, p1, sm, context, root, offset, range, h);
    }
}
