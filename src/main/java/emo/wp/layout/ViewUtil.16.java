package emo.wp.layout;

import com.android.a.a.m;
import com.android.a.a.aa;
import com.android.a.a.ae;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontNameUtil;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.RootView;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.gradient.TexturePatterns;
import emo.simpletext.control.RootViewProvider;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.TextLayoutEngine;
import emo.simpletext.layout.TextLayoutUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.model.OffsetUtil;

public final class ViewUtil {

    /**
     * 命中测试以字为单位, 从起始位置向左逐字度量.
     * @param chars            要测试的字符
     * @param g                所用的文本工具
     * @param p                字符样式
     * @param left             起始位置
     * @param x                要命中测试的位置
     * @param gap              字间距等信息
     * @param start            开始偏移量
     * @param hit              是否靠近字符中点
     * @return 命中的字符索引
     */
    public static final int hitTestChar(char[] chars, com.android.a.a.m g, CharStyle p, float left, float x, TextLayoutEngine gap, int start,
                                        boolean hit, boolean flag, int flag2, int allowNoBreakNBSP) {
        if (left <= x) {
            return 0;
        }
        boolean wordlike_fixed;
        boolean wordlike_exact;
        if (gap != null) {
            int ruleType = gap.getSpacingRule();
            wordlike_fixed = ruleType == 4; //固定值
            wordlike_exact = ruleType == 3; //最小值
        } else {
            wordlike_fixed = false;
            wordlike_exact = false;
        }

        CompositeFont compositeFont = FontCache.getCompositeFont(g.getFont());
        float spaceChar = compositeFont.getDefaultWidth(p);
        float asianSpaceChar = compositeFont.asianFont.getSpaceAdvance(p);
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            char ch = chars[i];
            boolean isLast = i == len - 1;
            char next = isLast ? '\0' : chars[i + 1];
            float nextLeft;
            if (flag2 == 2 && Character.isDigit(ch)) {
                if (allowNoBreakNBSP != 512) {
                    FontNameUtil.convertDigits(chars, i, 1, flag2);
                    ch = chars[i];
                }
                nextLeft = left - (FontNameUtil.isWesternDigit(ch)
                        ? compositeFont.westernFont.getDigitWidth(ch, p, flag, allowNoBreakNBSP)
                        : compositeFont.getDigitWidth(ch, p, flag, allowNoBreakNBSP));
                if (wordlike_fixed && gap != null) {
                    nextLeft -= gap.getCharSpacing(start + i);
                }
                if (gap != null && p.continuousUnderline) {
                    nextLeft -= gap.getUnderlineAdjust(start + i, ch, next, p, compositeFont.westernFont, isLast);
                }
            } else if (FontNameUtil.isWideChar(ch, flag, allowNoBreakNBSP)) {
                nextLeft = left - compositeFont.getDefaultWidth(p);
                if (wordlike_exact || wordlike_fixed) {
                    nextLeft -= gap.getCharSpacing(start + i);
                }
            } else if (ch == ' ') {
                char be_ch = i == 0 ? '\0' : chars[i - 1];
                if (gap != null && gap.useAsianSpace(be_ch, next, start + i, compositeFont.westernFont.scriptType)) {
                    nextLeft = left - asianSpaceChar;
                } else {
                    nextLeft = left - spaceChar;
                }
                if (wordlike_exact || wordlike_fixed) {
                    nextLeft -= gap.getCharSpacing(start + i);
                }
            } else if (FontNameUtil.isSpaceVariant(ch)) {
                nextLeft = left - spaceChar;
                if (wordlike_exact || wordlike_fixed) {
                    nextLeft -= gap.getCharSpacing(start + i);
                }
            } else if (ch == '\t') {
                nextLeft = left - spaceChar;
            } else if (!TextLayoutUtil.isPrintable(ch)) {
                nextLeft = left;
            } else {
                boolean isKashidaChar = FontNameUtil.isKashidaChar(ch);
                float w = compositeFont.getDefaultWidth(p);
                if (isKashidaChar) {
                    nextLeft = left - w;
                    int ex_edvance; //克什达宽径
                    if (gap != null) {
                        ex_edvance = gap.getKashidaInfo(start + i);
                    } else {
                        ex_edvance = 0;
                    }
                    if (ex_edvance != 0) {
                        // 高8位为克什达个数
                        int count = (ex_edvance & ~0xffffff) >> 24;
                        if (count != 0) {
                            nextLeft -= compositeFont.getJoiningWidth('\u0640', p, flag, allowNoBreakNBSP) * count;
                        }
                    }
                } else {
                    nextLeft = left - w;
                    if (gap != null && p.continuousUnderline) {
                        gap.getUnderlineAdjust(start + i, ch, next, p, compositeFont.westernFont, isLast);
                    }
                }
                if (wordlike_fixed && !isKashidaChar) {
                    nextLeft -= gap.getCharSpacing(start + i);
                }
            }
            if (x <= left && x > nextLeft) {
                if (hit && !(left - x < x - nextLeft)) {
                    return i + 1;
                }
                return i;
            }
            left = nextLeft;
        }

        return len;
    }

    /**
     * 命中测试以簇为单位
     * @param chars             要测试的字符
     * @param compositeFont     所用的字体
     * @param p                 字符样式
     * @param left              起始位置
     * @param x                 要命中测试的位置
     * @param gap               字间距等信息
     * @param start             文本开始偏移量
     * @param hit               是否考虑点的位置，自动靠近字符中点
     */
    public final static int hitTestCluster(char[] chars, CompositeFont compositeFont, CharStyle p, float left, float x,
                                           TextLayoutEngine gap, int start, boolean hit, byte engineIndex, short engineSize, boolean flag, int flag2,
                                           int allowNoBreakNBSP) {
        if (x <= left) {
            return 0;
        }
        byte gridType;
        boolean underlineGrid;
        boolean wordlike_fixed;
        boolean wordlike_exact;
        float d;
        if (gap != null) {
            int gapType = gap.getSpacingRule();
            wordlike_exact = gapType == 3; //最小值
            wordlike_fixed = gapType == 4; //固定值
            gridType = gap.getGridType();
            if (gridType == 2 && p.snapToGrid) {
                LineView lineView = (LineView) gap;
                long region = OffsetUtil.getRegion(lineView.getStartOffset(lineView.getDocument()));
                if (region != 1152921504606846976L && region != 2305843009213693952L) {
                    d = gap.getGridPitch();
                } else {
                    d = 0.0F;
                }
            } else {
                d = 0.0F;
            }
            if (gap instanceof LineView) {
                boolean underlineEnabled = ((LineView) gap).underlineEnabled;
                underlineGrid = p.continuousUnderline & underlineEnabled;
            } else {
                underlineGrid = false;
            }
        } else {
            gridType = 0;
            underlineGrid = false;
            wordlike_fixed = false;
            wordlike_exact = false;
            d = 0.0F;
        }

        float spaceChar = compositeFont.getCharWidth(' ', p, flag, allowNoBreakNBSP);
        float asianSpaceChar = compositeFont.asianFont.getSpaceWidth(p);
        int len = chars.length;
        boolean fixedWidthEngine = FontNameUtil.isFixedWidthEngine(engineIndex, engineSize, compositeFont);

        // 按网格排列时, 全角字符的宽度取网格宽度的整数倍
        if (gridType == 3 && p.snapToGrid) {
            char ch = chars[0];
            if (FontNameUtil.isWideChar(ch, flag, allowNoBreakNBSP)) {
                float advance = gap.getGridPitch();
                boolean halfWidth = underlineGrid && FontNameUtil.getCompressType(ch) != 0;
                float edvance = 0.0F;
                for (int i = 0; i < len; i++) {
                    if (i == 0) {
                        float w = compositeFont.getWideCharWidth(ch, p, flag, allowNoBreakNBSP);
                        if (halfWidth) {
                            edvance = w / 2.0F;
                        } else {
                            edvance = 0.0F;
                            while (w > 0.0F) {
                                w -= advance;
                                edvance += advance;
                            }
                        }
                    }
                    float tempX = left + edvance;
                    if (x >= left && x < tempX) {
                        return hit && !(x - left < tempX - x) ? i + 1 : i;
                    }
                    left = tempX;
                }
                return len;
            }
        }

        float prevLeft = left;
        int back = 1;
        for (int i = 0; i < len; i++) {
            char ch = chars[i];
            boolean isLast = i == len - 1;
            char next = isLast ? '\0' : chars[i + 1];
            if (Character.isDigit(ch)) {
                if (flag2 == 2) {
                    FontNameUtil.convertDigits(chars, i, 1, flag2);
                    ch = chars[i];
                }
                float edvance = FontNameUtil.isWesternDigit(ch)
                        ? compositeFont.westernFont.getDigitWidth(ch, p, flag, allowNoBreakNBSP)
                        : compositeFont.getDigitWidth(ch, p, flag, allowNoBreakNBSP);
                float w = gap != null ? gap.getCompressWidth(start + i, edvance, null, null, null) : 0.0F;
                left = left + (edvance - w) + d / 2.0F;
                if (wordlike_fixed) {
                    left += gap.getCharSpacing(start + i);
                }
                if (gap != null && p.continuousUnderline) {
                    left += gap.getUnderlineAdjust(start + i, ch, next, p, compositeFont.westernFont, isLast);
                }
            } else if (FontNameUtil.isWideChar(ch, flag, allowNoBreakNBSP)) {
                float edvance = !fixedWidthEngine && !FontNameUtil.isFixedWidthChar(ch, engineIndex, engineSize)
                        ? compositeFont.getWideCharWidth(ch, p, flag, allowNoBreakNBSP)
                        : compositeFont.asianFont.getFixedWidth(p);
                float tempX = left + edvance;
                // 全角空格不参与压缩
                if (ch != '\u3000') {
                    tempX -= gap != null ? gap.getCompressWidth(start + i, edvance, null, null, null) : 0.0F;
                }
                left = tempX + d;
                if (wordlike_exact || wordlike_fixed) {
                    left += gap.getCharSpacing(start + i);
                }
            } else if (ch == ' ') {
                char be_ch = i == 0 ? '\0' : chars[i - 1];
                float tempX = (gap != null && gap.useAsianSpace(be_ch, next, start + i, compositeFont.westernFont.scriptType)
                        ? left + asianSpaceChar : left + spaceChar) + d / 2.0F;
                if (wordlike_exact || wordlike_fixed) {
                    tempX += gap.getCharSpacing(start + i);
                }
                left = tempX - (gap != null && compositeFont.westernFont.options.compressSpace
                        ? gap.getCompressWidth(start + i, 0.0F, null, null, null) : 0.0F);
            } else if (FontNameUtil.isSpaceVariant(ch)) {
                left = left + spaceChar + d / 2.0F;
                if (wordlike_exact || wordlike_fixed) {
                    left += gap.getCharSpacing(start + i);
                }
            } else if (ch == '\t') {
                left += spaceChar;
            } else if (!TextLayoutUtil.isPrintable(ch)) {
                Document2 doc;
                // 分页符后的段落标记按固定宽度度量
                if (ch == '\u000f' && ((next == '\n' || next == '\r' || next == '\f') && gap instanceof LayoutView)
                        && (doc = ((LayoutView) gap).getDocument()) != null && doc instanceof AttributeSet2
                        && !doc.getAttributeStyleManager().isDocSplitPgBrkAndParaMark((AttributeSet2) doc)) {
                    left += 190.0F;
                }
            } else {
                boolean isKashidaChar = FontNameUtil.isKashidaChar(ch);
                if (isKashidaChar) {
                    left = left + compositeFont.getJoiningWidth(ch, p, flag, allowNoBreakNBSP) + d / 2.0F;
                    int ex_edvance;
                    if (gap != null) {
                        ex_edvance = gap.getKashidaInfo(start + i);
                    } else {
                        ex_edvance = 0;
                    }
                    if (ex_edvance != 0) {
                        // 高8位为克什达个数
                        int count = (ex_edvance & ~0xffffff) >> 24;
                        if (count != 0) {
                            left += compositeFont.getJoiningWidth('\u0640', p, flag, allowNoBreakNBSP) * count;
                        }
                    }
                } else {
                    float edvance;
                    if (FontNameUtil.isJoiningChar(ch)) {
                        edvance = compositeFont.getJoiningWidth(ch, p, flag, allowNoBreakNBSP);
                    } else {
                        boolean hasfind = true;
                        boolean joinsNext;
                        if (FontNameUtil.isDevanagari(ch)) {
                            joinsNext = FontNameUtil.isDevanagariMark(next)
                                    || ch == '\u094d' && FontNameUtil.isDevanagariConsonant(next);
                        } else if (FontNameUtil.isGujarati(ch)) {
                            joinsNext = FontNameUtil.isGujaratiMark(next)
                                    || ch == '\u0acd' && FontNameUtil.isGujaratiConsonant(next);
                        } else if (FontNameUtil.isKannada(ch)) {
                            joinsNext = FontNameUtil.isKannadaMark(next)
                                    || ch == '\u0ccd' && FontNameUtil.isKannadaConsonant(next);
                        } else if (FontNameUtil.isMalayalam(ch)) {
                            joinsNext = FontNameUtil.isMalayalamMark(next)
                                    || ch == '\u0d4d' && FontNameUtil.isMalayalamConsonant(next);
                        } else if (FontNameUtil.isGurmukhi(ch)) {
                            joinsNext = FontNameUtil.isGurmukhiMark(next)
                                    || ch == '\u0a4d' && FontNameUtil.isGurmukhiConsonant(next);
                        } else if (FontNameUtil.isTelugu(ch)) {
                            joinsNext = FontNameUtil.isTeluguMark(next)
                                    || ch == '\u0c4d' && FontNameUtil.isTeluguConsonant(next);
                        } else if (FontNameUtil.isComplexScript(ch)) {
                            joinsNext = FontNameUtil.isComplexScriptMark(next);
                        } else if (FontNameUtil.isClusterScript(ch)) {
                            joinsNext = FontNameUtil.isClusterScriptMark(next);
                        } else if (FontNameUtil.isOriya(ch)) {
                            joinsNext = FontNameUtil.isOriyaMark(next)
                                    || ch == '\u0b4d' && FontNameUtil.isOriyaConsonant(next);
                        } else if (FontNameUtil.isBengali(ch)) {
                            joinsNext = FontNameUtil.isBengaliMark(next)
                                    || ch == '\u09cd' && FontNameUtil.isBengaliConsonant(next);
                        } else if (FontNameUtil.isSyllabicScript(ch)) {
                            joinsNext = FontNameUtil.isSyllabicScriptMark(next);
                        } else if (FontNameUtil.isKhmer(ch)) {
                            joinsNext = FontNameUtil.isKhmerMark(next) || ch == '\u17d2';
                        } else if (FontNameUtil.isAbugidaScript(ch)) {
                            joinsNext = FontNameUtil.isAbugidaScriptMark(next);
                        } else if (FontNameUtil.isMyanmar(ch)) {
                            joinsNext = FontNameUtil.isMyanmarMark(next) || ch == '\u1039';
                        } else {
                            hasfind = false;
                            joinsNext = false;
                        }
                        // 与后一字符同属一簇时, 留待簇尾一起度量
                        if (joinsNext) {
                            back++;
                            continue;
                        }
                        if (hasfind) {
                            edvance = compositeFont.getClusterWidth(chars, i + 1 - back, i, p, flag, allowNoBreakNBSP);
                        } else {
                            edvance = FontNameUtil.getCharWidth(compositeFont, ch, p, flag, allowNoBreakNBSP,
                                    FontNameUtil.getCharType(ch, allowNoBreakNBSP));
                        }
                    }
                    float wx = gap == null ? 0.0F : gap.getCompressWidth(start + i, edvance, null, null, null);
                    left = left + (edvance - wx) + d / 2.0F;
                    if (gap != null && p.continuousUnderline) {
                        left += gap.getUnderlineAdjust(start + i, ch, next, p, compositeFont.westernFont, isLast);
                    }
                }
                if (wordlike_fixed && !isKashidaChar) {
                    left += gap.getCharSpacing(start + i);
                }
            }

            if (x >= prevLeft && x < left) {
                if (hit && !(x - prevLeft < left - x)) {
                    return i + 1;
                }
                return i - back + 1;
            }
            prevLeft = left;
            back = 1;
        }

        return len;
    }

    /**
     * 得到最后一个孩子的结束偏移量.
     */
    public static long lastEndOffset(LayoutView v, Document2 doc) {
        long res = -1;
        if (v == null) {
            return -1;
        }
        LayoutView child = v.getLastChild();
        while ((child != null) && (res < 0)) {
            res = child.getEndOffset(doc);
            child = child.getPreView();
        }
        return res;
    }

    public static com.android.a.a.aa getCharShadingColor(Document2 doc, Paragraph para, LayoutView v) {
        STAttrStyleManager mg = doc.getAttributeStyleManager();
        com.android.a.a.aa paty = null;
        short[] siShading = mg.getCharShading(v.getElement().getAttributes(), para);
        if (siShading != null) {
            int patterns = mg.getShadingIndex(siShading);
            paty = TexturePatterns.createPaint(patterns, mg.getShadingForeground(siShading), mg.getShadingBackground(siShading), true);
        }
        return paty;
    }


    /**
     * 根据当前传入的坐标点，获取STWord中对应的字框.
     *
     * @param x     float, 文档坐标系中的x坐标点.
     * @param y     float, 文档坐标系中的y坐标点.
     * @param rect  Rect, 将此字框的尺寸信息填入并返回.
     * @param word  STWord, 原始字.
     * @param scale float, 缩放比例.
     */
    public static com.android.a.a.ae getWordRect(float x, float y, com.android.a.a.ae rect, STWord word, float scale) {
        return getWordRectAt(x, y, rect, word, scale, getRootViewType(word, 0));
    }

    /**
     * 根据集合的位置信息从对应的视图中获取字的矩形框信息.
     *
     * @param x     float, X坐标信息
     * @param y     float, Y坐标信息
     * @param rect  Rect, 要填充的矩形框
     * @param word  STWord, 字
     * @param scale float, 缩放比例
     * @param type  int, 文档布局树的类型
     * @return Rect, 返回矩形框
     */
    public static com.android.a.a.ae getWordRectAt(float x, float y, com.android.a.a.ae rect, STWord word, float scale, int type) {
        final WordComponentView c = (WordComponentView) word.getUI().getComponent();
        if (rect == null) {
            rect = new com.android.a.a.ae();
        }
        RootView rootv = RootViewProvider.getInstance().getIRoot(word.getDocument(), type);
        if (rootv != null && rootv.getType() == type) {
            DocumentView pv = (DocumentView) rootv;
            if (!pv.isLayoutReady()) {
                return getRectAtPointScaled(x, y, rect, word, scale);
            }
            ParagraphView t = findViewAt(pv, x / scale, y / scale);
            if (t != null) {
                // 注意，加入了偏移量的支持
                rect.a = (int) ((t.getX() + c.getX() + pv.getX()) * scale);
                rect.b = (int) ((t.getY() + t.getTopInset() + c.getY() + pv.getY()) * scale);
                rect.c = (int) (t.getLayoutSpan((byte) 0) * scale);
                rect.d = (int) (t.getLayoutSpan((byte) 1) * scale);
            }
        }
        return rect;
    }

}
