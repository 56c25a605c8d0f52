package emo.wp.layout;

import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.RootView;
import emo.i.i.layout.StyledView;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontNameUtil;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.layout.TextLayoutEngine;
import emo.simpletext.layout.TextLayoutUtil;
import emo.wp.model.WpTextUtils;

public final class ViewUtil {

    /**
     * 按一定规则将段落拆分成多个视图,并累计其占有的宽度值
     * 
     * @param chars
     * 要拆分的字符数组,它是段落中的指定的一部分内容
     * @param font
     * 字符的字体资源
     * @param style
     * 字符的样式描述
     * @param w
     * 视图的可用宽度
     * @param dc
     * 用于计算字符间距的接口,可以为空
     * @param pstart
     * 段落的起始偏移
     * @param digitLang
     * 数字的本地化方式,为 2 时按本地数字计算
     * @param view
     * 当前排版的视图对象
     * @param flag
     * 控制标记
     * @param context
     * 布局环境
     * @return int 视图的截断类型:0 未截断 | 1 超出可用宽度 | 2 换行 | 3 分页符
     */
    public static int layoutRun(char[] chars, CompositeFont font, CharStyle style, float w, TextLayoutEngine dc,
            int pstart, boolean antialiasing, int digitLang, StyledView view, int flag, LayoutContext context,
            ParagraphAttributes paraAttr, CharAttributes charAttr, Document2 doc, int fontType) {
        float shift = 0;

        if (dc instanceof CompositeView && paraAttr.alignMode == 2 && style.autoFit) {
            long area = WpTextUtils.getAreaType(view.getStartOffset(doc));
            if (area != 1152921504606846976L && area != 2305843009213693952L) {
                shift = paraAttr.alignWidth - context.usedWidth;
                CompositeView cv = (CompositeView) dc;
                cv.alignMode = paraAttr.alignMode;
                cv.alignShift = shift;
            }
        }

        // 非零时超出可用宽度仍继续排版
        int overflowMode = view.getLayoutMode() > 0 ? 1 : 0;

        boolean lineWrapping = TextLayoutUtil.isBitSet(flag, 5);
        boolean defaultWrapping = TextLayoutUtil.isBitSet(flag, 4);

        float wspace = font.normalFont.getCharWidth(' ', style, antialiasing, fontType);
        float fespace = font.asianFont.getSpaceWidth(style);

        int count = chars.length;
        byte vallay = view.getTextKind();
        short direction = view.getDirection();
        boolean fullWidthFont = FontNameUtil.isFullWidthFont(vallay, direction, font);

        int wcount = -1;
        int i = 0;
        float width = 0;
        float x = 0;
        int breakLen = 1;
        int ret = 0;
        float fitWidth = 0;
        float charWidth = 0;

        for (; i < count; i++) {
            char chr = chars[i];
            boolean isLastChar = i == count - 1;
            char nextc = 0;
            if (!isLastChar) {
                nextc = chars[i + 1];
            }

            if (digitLang == 2 && Character.isDigit(chr)) {
                if (fontType != 512) {
                    FontNameUtil.localizeDigits(chars, i, 1, digitLang);
                    chr = chars[i];
                }

                charWidth = FontNameUtil.isLatinDigit(chr)
                        ? font.normalFont.getDigitWidth(chr, style, antialiasing, fontType)
                        : font.measureUnicodeChar(chr, style, antialiasing,
                                fontType);
                x = dc == null ? 0 : dc.getCompression(pstart + i, charWidth, context,
                        charAttr, doc);
                width = width + (charWidth - x) + shift / 2;
                if (dc != null && style.keepTogether)
                    width += dc.getKerning(pstart + i, chr, nextc, style,
                            font.normalFont, isLastChar);
                wcount = 0;
            } else if (FontNameUtil.isEastAsianChar(chr, antialiasing, fontType)) {
                wcount = wcount == 0 ? 0 : chr == '　' ? 1 : 0;
                charWidth = !fullWidthFont && !FontNameUtil.isFullWidthChar(chr, vallay, direction)
                        ? FontNameUtil.measureChar(font, chr, style, antialiasing, fontType)
                        : font.asianFont.getFullWidth(style);

                // 全角空格沿用上一个字符的压缩量
                if (chr != '　')
                    x = dc == null ? 0 : dc.getCompression(pstart + i,
                            charWidth, context, charAttr, doc);
                width = width + (charWidth - x) + shift;
            } else if (chr == ' ') {
                wcount = wcount == 0 ? 0 : 1;
                char lastc = i == 0 ? 0 : chars[i - 1];

                float fontWidth = wspace;

                if (dc != null && dc.useAsianSpace(lastc, nextc, pstart + i, font.normalFont.fontRef))
                    fontWidth = fespace;
                else if (dc != null && font.normalFont.metrics.compressSpace) 
                    fontWidth = wspace - dc.getCompression(pstart + i, wspace, context, charAttr, doc);

                width = width + fontWidth + shift / 2;
            } else if (FontNameUtil.isSpaceLike(chr)) {
                width = width + wspace + shift / 2;
                wcount = wcount == 0 ? 0 : 1;
            } else if (chr == '\t') {
                wcount = wcount == 0 ? 0 : 3;
                width += wspace;
            } else if (chr == '\u0010') {
                // 不计宽度
            } else if (TextLayoutUtil.isPrintableChar(chr)) {
                if (FontNameUtil.isArabic(chr)) {
                    width += font.arabFont.getShapedWidth(chr, style, antialiasing,
                            fontType);
                    int arab = dc == null ? 0 : dc.getKashida(pstart + i);
                    if (arab != 0) {
                        // 高 8 位为需补充的延长符个数
                        int eas = (arab & ~0xffffff) >> 24;
                        if (eas != 0) {
                            width += font.measureReservedChar(
                                    '\u0640', style, antialiasing,
                                    fontType)
                                    * eas;

                        }
                    }
                    wcount = 0;
                } else if (FontNameUtil.isArabFontChar(chr)) {
                    charWidth = font.arabFont.getShapedWidth(chr, style, antialiasing,
                            fontType);
                    x = dc == null ? 0 : dc.getCompression(pstart + i, charWidth, context,
                            charAttr, doc);
                    width = width + (charWidth - x) + shift / 2;
                    if (dc != null && style.keepTogether)
                        width += dc.getKerning(pstart + i, chr, nextc, style,
                                font.normalFont, isLastChar);
                    wcount = 0;
                } else if (FontNameUtil.isDevanagari(chr)) {
                    if (!FontNameUtil.isDevanagariMark(nextc)
                            && !(chr == 0x94D && FontNameUtil
                                    .isDevanagariConsonant(nextc))) {
                        charWidth = font.measureCharRange(chars, i + 1
                                - breakLen, i, style, antialiasing, fontType);
                        x = dc == null ? 0 : dc.getCompression(pstart + i, charWidth, context,
                                charAttr, doc);
                        width = width + (charWidth - x) + shift / 2;
                        if (dc != null && style.keepTogether)
                            width += dc.getKerning(pstart + i, chr, nextc, style,
                                    font.normalFont, isLastChar);
                        breakLen = 1;
                        wcount = 0;
                    } else {
                        breakLen++;
                        wcount = 0;
                        continue;
                    }
                } else if (FontNameUtil.isGujarati(chr)) {
                    if (!FontNameUtil.isGujaratiMark(nextc)
                            && !(chr == 2765 && FontNameUtil
                                    .isGujaratiConsonant(nextc))) {
                        charWidth = font.measureCharRange(chars, i + 1
                                - breakLen, i, style, antialiasing, fontType);
                        x = dc == null ? 0 : dc.getCompression(pstart + i, charWidth, context,
                                charAttr, doc);
                        width = width + (charWidth - x) + shift / 2;
                        if (dc != null && style.keepTogether)
                            width += dc.getKerning(pstart + i, chr, nextc, style,
                                    font.normalFont, isLastChar);
                        breakLen = 1;
                        wcount = 0;
                    } else {
                        breakLen++;
                        wcount = 0;
                        continue;
                    }
                } else if (FontNameUtil.isKannada(chr)) {
                    if (!FontNameUtil.isKannadaMark(nextc)
                            && !(chr == 0xCCD && FontNameUtil
                                    .isKannadaConsonant(nextc))) {
                        charWidth = font.measureCharRange(chars, i + 1
                                - breakLen, i, style, antialiasing, fontType);
                        x = dc == null ? 0 : dc.getCompression(pstart + i, charWidth, context,
                                charAttr, doc);
                        width = width + (charWidth - x) + shift / 2;
                        if (dc != null && style.keepTogether)
                            width += dc.getKerning(pstart + i, chr, nextc, style,
                                    font.normalFont, isLastChar);
                        breakLen = 1;
                        wcount = 0;
                    } else {
                        breakLen++;
                        wcount = 0;
                        continue;
                    }
                } else if (FontNameUtil.isMalayalam(chr)) {
                    if (!FontNameUtil.isMalayalamMark(nextc)
                            && !(chr == 0xD4D && FontNameUtil
                                    .isMalayalamConsonant(nextc))) {
                        charWidth = font.measureCharRange(chars, i + 1
                                - breakLen, i, style, antialiasing, fontType);
                        x = dc == null ? 0 : dc.getCompression(pstart + i, charWidth, context,
                                charAttr, doc);
                        width = width + (charWidth - x) + shift / 2;
                        if (dc != null && style.keepTogether)
                            width += dc.getKerning(pstart + i, chr, nextc, style,
                                    font.normalFont, isLastChar);
                        breakLen = 1;
                        wcount = 0;
                    } else {
                        breakLen++;
                        wcount = 0;
                        continue;
                    }
                } else if (FontNameUtil.isGurmukhi(chr)) {
                    if (!FontNameUtil.isGurmukhiMark(nextc)
                            && !(chr == 2637 && FontNameUtil
                                    .isGurmukhiConsonant(nextc))) {
                        charWidth = font.measureCharRange(chars, i + 1
                                - breakLen, i, style, antialiasing, fontType);
                        x = dc == null ? 0 : dc.getCompression(pstart + i, charWidth, context,
                                charAttr, doc);
                        width = width + (charWidth - x) + shift / 2;
                        if (dc != null && style.keepTogether)
                            width += dc.getKerning(pstart + i, chr, nextc, style,
                                    font.normalFont, isLastChar);
                        breakLen = 1;
                        wcount = 0;
                    } else {
                        breakLen++;
                        wcount = 0;
                        continue;
                    }
                } else if (FontNameUtil.isTelugu(chr)) {
                    if (!FontNameUtil.isTeluguMark(nextc)
                            && !(chr == 0xC4D && FontNameUtil
                                    .isTeluguConsonant(nextc))) {
                        charWidth = font.measureCharRange(chars, i + 1
                                - breakLen, i, style, antialiasing, fontType);
                        x = dc == null ? 0 : dc.getCompression(pstart + i, charWidth, context,
                                charAttr, doc);
                        width = width + (charWidth - x) + shift / 2;
                        if (dc != null && style.keepTogether)
                            width += dc.getKerning(pstart + i, chr, nextc, style,
                                    font.normalFont, isLastChar);
                        breakLen = 1;
                        wcount = 0;
                    } else {
                        breakLen++;
                        wcount = 0;
                        continue;
                    }
                } else if (FontNameUtil.isJoiningScript(chr)) {
                    if (!FontNameUtil.isJoiningMark(nextc)) {
                        charWidth = font.measureCharRange(chars, i + 1
                                - breakLen, i, style, antialiasing, fontType);
                        x = dc == null ? 0 : dc.getCompression(pstart + i, charWidth, context,
                                charAttr, doc);
                        width = width + (charWidth - x) + shift / 2;
                        if (dc != null && style.keepTogether)
                            width += dc.getKerning(pstart + i, chr, nextc, style,
                                    font.normalFont, isLastChar);
                        breakLen = 1;
                        wcount = 0;
                    } else {
                        breakLen++;
                        wcount = 0;
                        continue;
                    }
                } else if (FontNameUtil.isStackingScript(chr)) {
                    if (!FontNameUtil.isStackingMark(nextc)) {
                        charWidth = font.measureCharRange(chars, i + 1
                                - breakLen, i, style, antialiasing, fontType);
                        x = dc == null ? 0 : dc.getCompression(pstart + i, charWidth, context,
                                charAttr, doc);
                        width = width + (charWidth - x) + shift / 2;
                        if (dc != null && style.keepTogether)
                            width += dc.getKerning(pstart + i, chr, nextc, style,
                                    font.normalFont, isLastChar);
                        breakLen = 1;
                        wcount = 0;
                    } else {
                        breakLen++;
                        wcount = 0;
                        continue;
                    }
                } else if (FontNameUtil.isOriya(chr)) {
                    if (!FontNameUtil.isOriyaMark(nextc)
                            && !(chr == 0xB4D && FontNameUtil
                                    .isOriyaConsonant(nextc))) {
                        charWidth = font.measureCharRange(chars, i + 1
                                - breakLen, i, style, antialiasing, fontType);
                        x = dc == null ? 0 : dc.getCompression(pstart + i, charWidth, context,
                                charAttr, doc);
                        width = width + (charWidth - x) + shift / 2;
                        if (dc != null && style.keepTogether)
                            width += dc.getKerning(pstart + i, chr, nextc, style,
                                    font.normalFont, isLastChar);
                        breakLen = 1;
                        wcount = 0;
                    } else {
                        breakLen++;
                        wcount = 0;
                        continue;
                    }
                } else if (FontNameUtil.isBengali(chr)) {
                    if (!FontNameUtil.isBengaliMark(nextc)
                            && !(chr == 2509 && FontNameUtil
                                    .isBengaliConsonant(nextc))) {
                        charWidth = font.measureCharRange(chars, i + 1
                                - breakLen, i, style, antialiasing, fontType);
                        x = dc == null ? 0 : dc.getCompression(pstart + i, charWidth, context,
                                charAttr, doc);
                        width = width + (charWidth - x) + shift / 2;
                        if (dc != null && style.keepTogether)
                            width += dc.getKerning(pstart + i, chr, nextc, style,
                                    font.normalFont, isLastChar);
                        breakLen = 1;
                        wcount = 0;
                    } else {
                        breakLen++;
                        wcount = 0;
                        continue;
                    }
                } else if (FontNameUtil.isSyllableScript(chr)) {
                    if (!FontNameUtil.isSyllableMark(nextc)) {
                        charWidth = font.measureCharRange(chars, i + 1
                                - breakLen, i, style, antialiasing, fontType);
                        x = dc == null ? 0 : dc.getCompression(pstart + i, charWidth, context,
                                charAttr, doc);
                        width = width + (charWidth - x) + shift / 2;
                        if (dc != null && style.keepTogether)
                            width += dc.getKerning(pstart + i, chr, nextc, style,
                                    font.normalFont, isLastChar);
                        breakLen = 1;
                        wcount = 0;
                    } else {
                        breakLen++;
                        wcount = 0;
                        continue;
                    }
                } else if (FontNameUtil.isKhmer(chr)) {
                    if (!FontNameUtil.isKhmerMark(nextc) && chr != 0x17D2) {
                        charWidth = font.measureCharRange(chars, i + 1
                                - breakLen, i, style, antialiasing, fontType);
                        x = dc == null ? 0 : dc.getCompression(pstart + i, charWidth, context,
                                charAttr, doc);
                        width = width + (charWidth - x) + shift / 2;
                        if (dc != null && style.keepTogether)
                            width += dc.getKerning(pstart + i, chr, nextc, style,
                                    font.normalFont, isLastChar);
                        breakLen = 1;
                        wcount = 0;
                    } else {
                        breakLen++;
                        wcount = 0;
                        continue;
                    }
                } else if (FontNameUtil.isMyanmar(chr)) {
                    if (!FontNameUtil.isMyanmarMark(nextc) && chr != 0x1039) {
                        charWidth = font.measureCharRange(chars, i + 1
                                - breakLen, i, style, antialiasing, fontType);
                        x = dc == null ? 0 : dc.getCompression(pstart + i, charWidth, context,
                                charAttr, doc);
                        width = width + (charWidth - x) + shift / 2;
                        if (dc != null && style.keepTogether)
                            width += dc.getKerning(pstart + i, chr, nextc, style,
                                    font.normalFont, isLastChar);
                        breakLen = 1;
                        wcount = 0;
                    } else {
                        breakLen++;
                        wcount = 0;
                        continue;
                    }
                } else if (FontNameUtil.isClusterScript(chr)) {
                    if (!FontNameUtil.isClusterMark(nextc)) {
                        charWidth = font.measureCharRange(chars, i + 1
                                - breakLen, i, style, antialiasing, fontType);
                        x = dc == null ? 0 : dc.getCompression(pstart + i, charWidth, context,
                                charAttr, doc);
                        width = width + (charWidth - x) + shift / 2;
                        if (dc != null && style.keepTogether)
                            width += dc.getKerning(pstart + i, chr, nextc, style,
                                    font.normalFont, isLastChar);
                        breakLen = 1;
                        wcount = 0;
                    } else {
                        breakLen++;
                        wcount = 0;
                        continue;
                    }
                } else {
                    charWidth = FontNameUtil.measureScriptChar(font, chr, style,
                            antialiasing, fontType, FontNameUtil
                                    .getCharFlag(chr, fontType));

                    x = dc == null ? 0 : dc.getCompression(pstart + i, charWidth, context,
                            charAttr, doc);

                    width = width + (charWidth - x) + shift / 2;
                    if (dc != null && style.keepTogether) {
                        width += dc.getKerning(pstart + i, chr, nextc, style,
                                font.normalFont, isLastChar);
                    }
                    wcount = 0;
                }
            } else if (chr == '\u000b' || chr == '\n' || chr == '\r') {
                if (wcount != 0)
                    wcount = 2;
                i++;
                view.setScale(8.0F);
                ret = 2;
                break;
            } else if (chr == '\f' || chr == '\u000e' || chr == '\u000f') {
                if (wcount != 0)
                    wcount = 2;
                if (!TextLayoutUtil.isBitSet(flag, 22)) {
                    if (lineWrapping && (i > 0 || view.getPreView() != null || hasContentBefore(view))
                            && (!defaultWrapping || i != 0 || hasContentBefore(view))) {
                        ret = 3;
                        break;
                    }
                    i++;
                    if (chr != '\u000f' || context.ignorePageEnd) {
                        view.setScale(w - width);
                        ret = 3;
                        break;
                    }
                    long addr = view.getStartOffset(doc);
                    if (isLastChar)
                        nextc = doc.getChar(i + addr);
                    if (nextc != '\r' && nextc != '\n' && nextc != '\f'
                            || i + addr + 1L == doc.getLength(addr)) {
                        view.setScale(w - width);
                        ret = 3;
                        break;
                    }
                    // 后面紧跟换行或分页时按换行处理
                    fitWidth = width + 190.0F;
                    i++;
                    view.setScale(8.0F);
                    ret = 2;
                    break;
                }
            }

            // 累计宽度超出可用宽度
            if (compareLength(width, w, 4)) {
                if (overflowMode == 0) {
                    if (!defaultWrapping || i != 0) {
                        if (dc != null && charAttr.allowHanging
                                && !context.noHangingPunct
                                && !TextLayoutUtil.isBitSet(flag, 27)) {
                            int layoutType = doc.getContentType();
                            if (layoutType == 0
                                    && (view.getStartOffset(doc) & ~0xffffffffL) == 5764607523034234880L)
                                layoutType = 13;

                            if (!context.strictFit && !context.hangDisabled && !charAttr.inField
                                    && !charAttr.inComment && !charAttr.inRevision
                                    && FontNameUtil.isHangingPunctuation(chars[i], layoutType))
                            {
                                i++;
                                fitWidth = width;
                            }
                        }
                    } else {
                        i++;
                        fitWidth = width;
                    }

                    if (!context.strictFit && x < 0) {
                        if ((w - (width - charWidth + x)) >= charWidth) {
                            i++;
                            fitWidth = width + x;
                        }
                    }

                    if (FontNameUtil.isDevanagari(chr)
                            || FontNameUtil.isGujarati(chr)
                            || FontNameUtil.isKannada(chr)
                            || FontNameUtil.isMalayalam(chr)
                            || FontNameUtil.isGurmukhi(chr)
                            || FontNameUtil.isTelugu(chr)
                            || FontNameUtil.isOriya(chr)
                            || FontNameUtil.isBengali(chr)
                            || FontNameUtil.isJoiningScript(chr)
                            || FontNameUtil.isSyllableScript(chr)
                            || FontNameUtil.isKhmer(chr)
                            || FontNameUtil.isStackingScript(chr) || FontNameUtil.isClusterScript(chr)) {
                        i++;
                    }

                    ret = 1;
                    break;
                }
                ret = 1;
            }
            fitWidth = width;
        }

        view.setKind((byte) wcount);
        view.setIndex(pstart + i);

        if (direction != 0 && direction != 1) {
            view.setHeight(fitWidth);
        } else {
            view.setWidth(fitWidth);
        }
        return ret;
    }

    protected static long getSignedOffset(RootView root) {
        DocumentEvent e = root.getDocumentModel();

        if (e.getEventType() == 1) {
            return e.getLength();
        } else if (e.getEventType() == 2) {
            return -e.getLength();
        }
        return 0;
    }

    protected static long getOffsetInRange(RootView root, long start, long end) {
        if (root == null)
            return -1;

        DocumentEvent de = root.getDocumentModel();
        if (de == null)
            return -1;
        long offset = de.getOffset();
        if (de.hasChange() && (start <= offset && offset < end))
            return offset;
        return -1;
    }

    public static long getLastChildStart(LayoutView v, Document2 content) {
        long start = -1;
        if (v == null)
            return start;
        LayoutView child = v.getChildView();
        while (child != null && start < 0) {
            start = child.getStartOffset(content);
            child = child.getNextView();
        }
        return start;
    }

    public static long hitTestOffset(STWord word, float x, float y, int type) {
        Document2 doc = word.getDocument();
        RootView root = ContentTypeUtil.getInstance()
                .getIRoot(doc, type);
        if (root == null || root.getType() != type)
            return -1;

        ParagraphView v = findViewInRoot((DocumentView) root, x, y);
        if (v == null)
            return -1;

        return v.getOffsetAt(x, y, word.getHFEditing());
    }

    public static final long getPositionOffset(STWord view, float x, float y,
            boolean isHeader) {
        ParagraphView v = findViewAt(view, x, y);
        if (v != null) {
            LayoutView l = isHeader ? v.getStyle() : v.getBackground();

            if (l != null)
                return l.getElemStart(view.getDocument());
        }
        long off;
        Document2 doc = view.getDocument();
        Paragraph ps = doc.getSection(0L);

        Paragraph element = isHeader ? WpTextUtils.getHeaderElementAtStart(doc, ps)
                : WpTextUtils.getFooterElementAtMid(doc, ps);

        if (element != null) {
            off = element.getStartOffset(doc);
        } else {
            off = doc.getAreaStartOffset(isHeader ? 1152921504606846976L
                    : 2305843009213693952L);
        }
        return off;
    }
}
