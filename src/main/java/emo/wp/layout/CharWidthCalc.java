package emo.wp.layout;

import emo.editor.control.EditableObject;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.StyledView;
import emo.commonkit.MeasureUtil;
import emo.commonkit.border.BorderFactory;
import emo.commonkit.border.ManagedBorderBox;
import emo.commonkit.font.CompatFont;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontConstants;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.font.FontFamilyGroup;
import emo.commonkit.i18n.RuleBasedBreakIterator;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.layout.RunMetricsTable;
import emo.simpletext.layout.TextLayoutUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextModel;
import emo.simpletext.model.TextRunCache;
import emo.simpletext.model.TextSegment;
import emo.simpletext.table.TableHelper;
import emo.simpletext.edit.TextRun;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WpTextUtils;

public class CharWidthCalc {
    public static float measureChar(int offset, char c, Document2 doc, TextModel model, CompositeView parentView, LayoutContext ctx, ParagraphAttributes para, CharAttributes ca, int direction, boolean isFirst) {
        return CharWidthCalc.measureCharInRun(offset, c, doc, model, parentView, ctx, para, ca, direction, null, 0, isFirst);
    }

    private static float measureCharInRun(int offset, char c, Document2 doc, TextModel model, CompositeView parentView, LayoutContext ctx, ParagraphAttributes para, CharAttributes ca, int direction, char[] chars, int charsIndex, boolean isFirst) {
        float w;
        ca.attrSets = ca.runCache.getBoundaryElements(offset, direction, ca.attrSets);
        AttributeStyleManager asm = (AttributeStyleManager)doc.getAttributeStyleManager();
        if (asm.getTextAdjustWidth(ca.attrSets[0]) > 0) {
            return 1000.0f;
        }
        LayoutView pview = CharWidthCalc.findBlockParent((LayoutView)parentView);
        long pstart = pview.getElemStart(doc);
        if (asm.isAutoshape(ca.attrSets[0])) {
            com.android.a.a.d.p.b rect = new com.android.a.a.d.p.b();
            EditableObject obj = WPShapeUtil.getShapeByColumn(doc, asm.getAutoshape(ca.attrSets[0]));
            if (obj == null) {
                return 1000.0f;
            }
            short dir = parentView.getDirection();
            if (dir == 1 || dir == 0) {
                w = WPShapeUtil.getRealRect(obj, rect).c;
            } else if (dir == 2 || dir == 3) {
                w = WPShapeUtil.getRealRect(obj, rect).d;
            } else {
                w = 0.0f;
            }
        } else if (asm.isUnitedChar(ca.attrSets[0])) {
            w = CharWidthCalc.measureUnitedChar(doc, asm, model, parentView, ca, offset, direction);
            w *= 2.0f;
        } else if (asm.getCircledCharStyle(ca.attrSets[0]) > 0) {
            w = CharWidthCalc.measureCircled(doc, asm, model, parentView, ca, offset, direction);
            w *= 2.0f;
        } else {
            CompositeFont cfi = FontCache.getFontInfo(FontCache.getFontSetForView(ca.attrSets[0], ca.attrSets[1], asm, ca.useAltFont));
            CharStyle attrs = asm.getCharFontAttrsForView(model, ca.attrSets[0], ca.attrSets[1], ca.attrSets[0].getOtherAttr());
            if (c == ' ') {
                char last = '\u0000';
                if (charsIndex != 0 && chars != null && charsIndex < chars.length) {
                    last = chars[charsIndex - 1];
                }
                if (parentView.isWordSpace(last, c, charsIndex + offset, cfi.normalFont.familyName)) {
                    w = cfi.measureMaxAdvance(attrs); // the western (base) font's max advance
                } else {
                    w = cfi.measureUnicodeChar(c, attrs, asm.isFarEastScript(ca.attrSets[0]), 0);
                }
            } else if (c == '\u00a0') {
                FontFamilyGroup newFontSet = FontCache.getFontSetByName(cfi.fontSet, FontConstants.latinUiFontName);
                CompositeFont nsi = FontCache.getFontInfo(newFontSet);
                w = nsi.measureCharWithFlags(c, attrs, asm.isFarEastScript(ca.attrSets[0]), 0);
            } else {
                w = cfi.measureUnicodeChar(c, attrs, asm.isFarEastScript(ca.attrSets[0]), 0);
            }
            if (isFirst && para != null && ctx != null && para.gridType == 2 && asm.isCharSnapToGrid(ca.attrSets[1])) {
                float extra = para.lineCharSpan - ctx.defaultFontSize; // choice: the char pitch of the grid less the document default font size
                // CJK ideographs take the whole grid gap, other characters half of it
                ca.spaceAdjust = c >= '\u4e00' && c <= '\ufa29' ? extra : extra / 2.0f;
                w += ca.spaceAdjust;
            } else {
                ca.spaceAdjust = 0.0f;
            }
            TextRun py = asm.getPinYin(ca.attrSets[0]);
            if (py != null) {
                long len = doc.getLeaf(offset + pstart).getLength(doc);
                float max = w * len;
                CompatFont font = py.createFont(AuxSheetUtil.getSysSheetDefaults(doc)); // choice: as the twin PhoneticRun passage creates the phonetic font
                FontFamilyGroup pinYinFontSet = FontCache.getFontsFromKeys(font, font, font, font, font, font);
                CompositeFont pinYinFont = FontCache.getFontInfo(pinYinFontSet);
                char[] pinChars = py.getTextString().toCharArray();
                float pinW = 0.0f;
                for (int i = 0; i < pinChars.length; ++i) {
                    pinW += pinYinFont.normalFont.measureCharWithFlags(pinChars[i], CharStyle.DEFAULT, FontNameUtil.getDefaultTextOnly(), 0);
                }
                w = Math.max(max, pinW);
            }
        }
        short[] clist = asm.getCharBorder(ca.attrSets[0]);
        if (clist != null) {
            ca.borderEdge = false;
            long absPos = (long)ca.runCache.adjustOffset(offset, direction == 2) + pstart;
            long startPos = doc.getLeafStartOffset(absPos);
            float bw = BorderFactory.computeBorderWidth(asm.getBorderLineType(clist), asm.getBorderWidth(clist) * MeasureUtil.pixelsPerPoint);
            if (absPos == startPos) {
                w += bw;
                ca.borderEdge = true;
            }
            if (absPos + 1L == doc.getLeafEndOffset(absPos)) {
                w += bw;
                ca.borderEdge = true;
            }
        }
        return w;
    }

    private static float adjustCharSpacing(int offset, float w, char last, char char0, CompositeView parentView, LayoutContext ctx, ParagraphAttributes para, CharAttributes ca, TextModel model) {
        if (last == ' ' || last == '\u3000' || last == '\b') {
            return w;
        }
        CharWidthCalc.classifyChar(char0, ca.nextFlags);
        if (ca.nextFlags[0] || ca.nextFlags[13] && (ca.nextFlags[1] || ca.nextFlags[2])) {
            return CharWidthCalc.adjustRightSpacing(offset, w, last, char0, parentView, ctx, para, ca, model);
        }
        if (ca.nextFlags[1] || ca.nextFlags[2]) {
            return CharWidthCalc.adjustLeadingSpace(offset, w, last, parentView, ctx, para, ca, model);
        }
        if (ca.nextFlags[5]) {
            return CharWidthCalc.adjustMixedSpacing(offset, w, last, char0, parentView, ctx, para, ca, model);
        }
        if (ca.nextFlags[6]) {
            return CharWidthCalc.adjustTrailSpacing(offset, w, last, char0, parentView, ctx, para, ca, model);
        }
        if (ca.nextFlags[8] && !ca.nextFlags[9]) {
            return CharWidthCalc.adjustEdgeSpacing(offset, w, last, char0, parentView, ctx, para, ca, model);
        }
        if (ca.nextFlags[2] && ca.nextFlags[10]) {
            return CharWidthCalc.adjustSimpleSpacing(offset, w, last, parentView, ctx, para, ca, model);
        }
        if (ca.nextFlags[2] && ca.nextFlags[11]) {
            return CharWidthCalc.adjustLeftOnly(offset, w, last, parentView, ctx, para, ca, model);
        }
        return Math.min(w, ca.curWidth);
    }

    private static float adjustLeadingSpace(int offset, float w, char last, CompositeView parentView, LayoutContext ctx, ParagraphAttributes para, CharAttributes ca, TextModel model) {
        float p;
        Document2 doc = parentView.getDocument();
        CharWidthCalc.classifyChar(last, ca.curFlags);
        if (!ca.curFlags[1] && !ca.curFlags[2]) {
            if (!ca.curFlags[6] && !ca.curFlags[5] && ca.curFlags[9]) {
                p = CharWidthCalc.measureChar(offset - 1, last, doc, model, parentView, ctx, para, ca, 1, true);
                float pAfter = ca.metricsTable.getSpacingAt(offset - 1, p) / 2.0f;
                if (w < pAfter) {
                    return Math.min(w, ca.curWidth);
                }
                return Math.min(ca.curWidth, pAfter);
            }
            if (ca.curFlags[13]) {
                p = CharWidthCalc.measureChar(offset - 1, last, doc, model, parentView, ctx, para, ca, 1, true);
                float pAfter = ca.metricsTable.getSpacingAt(offset - 1, p) / 2.0f;
                if (w < pAfter) {
                    return Math.min(w, ca.curWidth);
                }
                return Math.min(ca.curWidth, pAfter);
            }
            if (!ca.curFlags[5] && (ca.curFlags[9] || !ca.curFlags[8])) {
                if (offset < 2) {
                    return Math.min(w, ca.curWidth);
                }
                p = CharWidthCalc.measureChar(offset - 1, last, doc, model, parentView, ctx, para, ca, 1, true);
                float pSpace = ca.metricsTable.getSpacingAt(offset - 1, p);
                char pLast = ca.runCache.charAt(offset - 2, 1);
                CharWidthCalc.classifyChar(pLast, ca.prevFlags);
                if (ca.prevFlags[13]) {
                    if (ca.prevFlags[13] && ca.prevFlags[6] && !ca.prevFlags[9]) {
                        p = CharWidthCalc.measureChar(offset - 2, pLast, doc, model, parentView, ctx, para, ca, 1, true);
                        float ppSpace = ca.metricsTable.getSpacingAt(offset - 2, p);
                        return Math.min(ca.curWidth + pSpace + ppSpace, w);
                    }
                    return Math.min(w, ca.curWidth);
                }
                return w;
            }
            if (offset < 2) {
                return Math.min(w, ca.curWidth);
            }
            p = CharWidthCalc.measureChar(offset - 1, last, doc, model, parentView, ctx, para, ca, 1, true);
            float pSpace = ca.metricsTable.getSpacingAt(offset - 1, p);
            char pLast = ca.runCache.charAt(offset - 2, 1);
            CharWidthCalc.classifyChar(pLast, ca.prevFlags);
            if (ca.prevFlags[13]) {
                return Math.min(w, ca.curWidth);
            }
            if (ca.prevFlags[13] && ca.prevFlags[5] && !ca.prevFlags[9]) {
                return Math.min(ca.curWidth + pSpace, w);
            }
            if (ca.prevFlags[13] && ca.prevFlags[8] && !ca.prevFlags[9]) {
                return Math.min(ca.curWidth + pSpace, w);
            }
            if (!ca.prevFlags[1] && !ca.prevFlags[2]) {
                if (!ca.prevFlags[13] && ca.prevFlags[6] && !ca.prevFlags[9]) {
                    p = CharWidthCalc.measureChar(offset - 2, pLast, doc, model, parentView, ctx, para, ca, 1, true);
                    float ppSpace = ca.metricsTable.getSpacingAt(offset - 2, p);
                    return Math.min(ca.curWidth + pSpace + ppSpace, w);
                }
                return Math.min(w, ca.curWidth);
            }
            return Math.min(ca.curWidth + pSpace, w);
        }
        if (offset < 2) {
            return Math.min(w, ca.curWidth);
        }
        p = CharWidthCalc.measureChar(offset - 1, last, doc, model, parentView, ctx, para, ca, 1, true);
        float pSpace = ca.metricsTable.getSpacingAt(offset - 1, p);
        char pLast = ca.runCache.charAt(offset - 2, 1);
        CharWidthCalc.classifyChar(pLast, ca.prevFlags);
        if (ca.prevFlags[13]) {
            if (ca.prevFlags[9] && ca.prevFlags[5]) {
                return w;
            }
            return Math.min(w, ca.curWidth);
        }
        if (!ca.prevFlags[1] && !ca.prevFlags[2]) {
            if (ca.prevFlags[13] && ca.prevFlags[5] && !ca.prevFlags[9]) {
                return Math.min(ca.curWidth + pSpace, w);
            }
            if (ca.prevFlags[13] && ca.prevFlags[6] && !ca.prevFlags[9]) {
                p = CharWidthCalc.measureChar(offset - 2, pLast, doc, model, parentView, ctx, para, ca, 1, true);
                float ppSpace = ca.metricsTable.getSpacingAt(offset - 2, p);
                return Math.min(ca.curWidth + pSpace + ppSpace, w);
            }
            return w;
        }
        if (ca.asianMode) {
            return w;
        }
        return Math.min(ca.curWidth + pSpace, w);
    }

    private static float fitWordWidth(int offset, float available, float usedWidth, char last, char[] chars, CompositeView parentView, LayoutContext ctx, ParagraphAttributes para, CharAttributes ca, TextModel model) {
        Document2 doc = parentView.getDocument();
        float childrenWidth = CharWidthCalc.sumChildExtent(parentView);
        if (CharWidthCalc.hasWideChar(chars)) {
            float pc = CharWidthCalc.measureChar(offset, chars[0], doc, model, parentView, ctx, null, ca, 2, false);
            if (ViewUtil.compareLength(childrenWidth + pc - usedWidth, available, 4)) {
                return 0.0f;
            }
            ca.curWidth = CharWidthCalc.measureAdjustedWidth(offset, pc, parentView, ctx, para, ca, doc);
            float cc = ca.curWidth + 0.0f;
            float p = CharWidthCalc.adjustCharSpacing(offset, usedWidth, last, chars[0], parentView, ctx, para, ca, model);
            int s = (int)(childrenWidth + ca.curWidth - p + 0.95f);
            float pc3 = available + 0.95f;
            if (s > pc3) {
                return 0.0f;
            }
            float total2 = childrenWidth + ca.curWidth;
            float result;
            int i = 1;
            do {
                s = offset + i;
                pc = CharWidthCalc.measureChar(s, chars[i], doc, model, parentView, ctx, null, ca, 2, false);
                ca.curWidth = CharWidthCalc.measureAdjustedWidth(s, pc, parentView, ctx, para, ca, doc);
                if (i == chars.length - 1 && ViewUtil.compareLength(ca.curWidth - ca.spaceAdjust, pc, 4)) {
                    ca.metricsTable.removeFrom(offset + chars.length - 1);
                    ca.curWidth = pc;
                }
                if (i == chars.length - 1 && ca.allowEnglishNewLineInWord && !ctx.noWrap && FontNameUtil.isLatinBoundary(chars[i], doc.getContentType())) {
                    ca.curWidth = 0.0f;
                }
                cc += ca.curWidth;
                float total3 = ca.metricsTable.getTotalMargin();
                int s2 = (int)(total2 + ca.curWidth - total3 + 0.95f);
                if (s2 > (int)pc3) {
                    return 0.0f;
                }
                total2 += ca.curWidth;
                result = total3;
                ++i;
            } while (i < chars.length);
            ca.curWidth = cc + CharWidthCalc.getBorderWidthAt(offset + chars.length - 1, doc, ca, 2);
            return result;
        }
        if (ca.hideSpace) {
            float pc = CharWidthCalc.measureChar(offset, chars[0], doc, model, parentView, ctx, null, ca, 2, true);
            float pSpace = childrenWidth + pc;
            if (pSpace > available) {
                CharWidthCalc.classifyChar(chars[0], ca.nextFlags);
                if (!ca.allowEnglishNewLineInWord || ctx.noWrap || ca.nextFlags[13] || !ca.nextFlags[6]) {
                    float p = CharWidthCalc.measureChar(offset - 1, last, doc, model, parentView, ctx, para, ca, 1, true);
                    usedWidth = ca.metricsTable.getSpacingAt(offset - 1, p);
                }
                if (pSpace - usedWidth > available) {
                    return usedWidth;
                }
                return pSpace - available;
            }
            int i = 1;
            float half;
            do {
                childrenWidth += pc;
                half = pc / 2.0f;
                pc = CharWidthCalc.measureChar(offset + i, chars[i], doc, model, parentView, ctx, para, ca, 2, true);
                ++i;
            } while (childrenWidth - half > available && i < chars.length);
            return childrenWidth - available;
        }
        float p = 0.0f;
        float cc = 0.0f;
        for (int i = 0; i < chars.length; ++i) {
            int s = offset + i;
            p = CharWidthCalc.measureCharInRun(s, chars[i], doc, model, parentView, null, null, ca, 2, chars, i, false);
            if (i == 0 && ViewUtil.compareLength(childrenWidth + p, available, 4)) {
                return 0.0f;
            }
            ca.curWidth = CharWidthCalc.measureAdjustedWidth(s, p, parentView, ctx, para, ca, doc);
            cc += ca.curWidth;
            if ((int)(childrenWidth + cc + 0.95f) <= (int)(available + 0.95f) || chars.length - i <= 2 || chars.length <= 20) continue;
            ca.curWidth += 1000.0f;
            return 0.0f;
        }
        if (ca.curWidth - ca.spaceAdjust > p) {
            ca.metricsTable.removeFrom(offset + chars.length - 1);
            cc -= ca.curWidth - p;
        }
        ca.curWidth = CharWidthCalc.getBorderWidthAt(offset + chars.length - 1, doc, ca, 2) + cc;
        float total = ca.metricsTable.getTotalMargin();
        float pSpace = childrenWidth + cc;
        if ((int)(pSpace - total + 0.95f) > (int)(available + 0.95f)) {
            return 0.0f;
        }
        return pSpace - available;
    }

    protected static float measureAdjustedWidth(int offset, float w, CompositeView parentView, LayoutContext ctx, ParagraphAttributes para, CharAttributes ca, Document2 doc) {
        int start = ca.runCache.adjustOffset(offset, true);
        AttributeStyleManager asm = (AttributeStyleManager)doc.getAttributeStyleManager();
        int endPos = ca.runCache.getText().count;
        char last = start > 0 ? ca.runCache.charAt(start - 1, 1) : '\u0000';
        char c = ca.runCache.charAt(start, 2);
        int nextPos = start + 1;
        char next = nextPos >= endPos ? '\u0000' : ca.runCache.charAt(nextPos, 2);
        ca.attrSets = ca.runCache.getBoundaryElements(start, 2, ca.attrSets);
        CharWidthCalc.classifyChar(c, ca.nextFlags);
        boolean isVerge;
        if (ca.nextFlags[9] && parentView != null && start != parentView.pivotOffset) {
            // choice: getFlagAt reads the run flag (far-east script) that setup fills beside the language style read below
            isVerge = !FontNameUtil.isKanaMark(c, 0) || ca.runCache.getFlagAt(start);
            if (isVerge) {
                int keyCopy = ca.runCache.getStyleAt(start);
                // Chinese (PRC), Chinese (Taiwan) and unspecified language ids
                if (keyCopy == 2052 || keyCopy == 1028 || keyCopy == 1024) {
                    ca.metricsTable.put(start, w, 0.0f);
                }
            }
        } else {
            isVerge = true;
        }
        adjust:
        {
            if (ca.nextFlags[9]) {
                if (!ctx.adjustEnglishPunctuationSpace) {
                    break adjust;
                }
                if (ca.nextFlags[10]) {
                    if (parentView != null && start == parentView.pivotOffset) {
                        if (!ca.allowLineStartPunctuationCompress || !isVerge) {
                            break adjust;
                        }
                    } else {
                        float autoSpaceFontSize = asm.getAutoSpaceFontSize(ca.attrSets[0], ca.attrSets[1]);
                        float fontSize = asm.getFontSize(ca.attrSets[0], ca.attrSets[1]);
                        if (!(autoSpaceFontSize > 0.0f) || !(autoSpaceFontSize <= fontSize)) {
                            break adjust;
                        }
                        CharWidthCalc.classifyChar(last, ca.curFlags);
                        if (!ca.curFlags[10]) {
                            break adjust;
                        }
                        ca.attrSets = ca.runCache.getBoundaryElements(start - 1, 1, ca.attrSets);
                        if (!ca.runCache.isSpanCovering(start, -1) && asm.isSpecialAttr(ca.attrSets[0])) { // choice: "same run/attrs for the next n chars" is TextRunCache.isSpanCovering(offset, n)
                            return w;
                        }
                        float autoSpaceFontSize1 = asm.getAutoSpaceFontSize(ca.attrSets[0], ca.attrSets[1]);
                        float fontSize1 = asm.getFontSize(ca.attrSets[0], ca.attrSets[1]);
                        if (!(autoSpaceFontSize1 > 0.0f) || !(autoSpaceFontSize1 <= fontSize1) || !isVerge) {
                            break adjust;
                        }
                    }
                } else {
                    float autoSpaceFontSize = asm.getAutoSpaceFontSize(ca.attrSets[0], ca.attrSets[1]);
                    float fontSize = asm.getFontSize(ca.attrSets[0], ca.attrSets[1]);
                    if (!(autoSpaceFontSize > 0.0f) || !(autoSpaceFontSize <= fontSize)) {
                        break adjust;
                    }
                    CharWidthCalc.classifyChar(next, ca.prevFlags);
                    if (!ca.prevFlags[9]) {
                        break adjust;
                    }
                    ca.attrSets = ca.runCache.getBoundaryElements(nextPos, 2, ca.attrSets);
                    if (!ca.runCache.isSpanCovering(start, 1)) {
                        asm.isSpecialAttr(ca.attrSets[0]);
                    }
                    float autoSpaceFontSize1 = asm.getAutoSpaceFontSize(ca.attrSets[0], ca.attrSets[1]);
                    float fontSize1 = asm.getFontSize(ca.attrSets[0], ca.attrSets[1]);
                    if (!(autoSpaceFontSize1 > 0.0f) || !(autoSpaceFontSize1 <= fontSize1) || !isVerge) {
                        break adjust;
                    }
                }
            } else {
                if (!ca.nextFlags[3]) {
                    if (ca.nextFlags[4] || !ca.nextFlags[1] && !ca.nextFlags[2] && !ca.nextFlags[0]) {
                        break adjust;
                    }
                    boolean canSpace = ca.runCache.isSpanCovering(start, 1) || !asm.isSpecialAttr(ca.runCache.getElementAt(nextPos, 2));
                    if (ca.nextFlags[1] ? !ca.autoFitChineseEnglishSpace : ca.nextFlags[2] && !ca.autoFitChineseNumberSpace) { // choice: flag 1 is a Latin letter, flag 2 a digit (classifyChar): the CJK-English and CJK-number auto-space flags
                        canSpace = false;
                    }
                    float extra;
                    if (ca.nextFlags[0] && canSpace) {
                        CharWidthCalc.classifyChar(next, ca.prevFlags);
                        if (!ca.prevFlags[1] && !ca.prevFlags[2] || ca.prevFlags[13] || (!ca.prevFlags[1] || !ca.autoFitChineseEnglishSpace) && (!ca.prevFlags[2] || !ca.autoFitChineseNumberSpace)) {
                            break adjust;
                        }
                        float quarter = -w / 4.0f;
                        ca.metricsTable.put(start, quarter, quarter);
                        extra = w / 4.0f;
                    } else {
                        if (!canSpace || ca.nextFlags[13]) {
                            break adjust;
                        }
                        CharWidthCalc.classifyChar(next, ca.prevFlags);
                        if (!ca.prevFlags[0]) {
                            break adjust;
                        }
                        float f = asm.getFontSize(ca.attrSets[0], ca.attrSets[1]) * MeasureUtil.pixelsPerPoint;
                        ca.metricsTable.put(start, -w / 4.0f, -f / 4.0f);
                        extra = f / 4.0f;
                    }
                    w += extra;
                    break adjust;
                }
                if (!isVerge) {
                    break adjust;
                }
                CharWidthCalc.classifyChar(last, ca.curFlags);
                CharWidthCalc.classifyChar(next, ca.prevFlags);
                if (ca.curFlags[0] || ca.curFlags[3] || ca.prevFlags[0] || ca.prevFlags[3]) {
                    break adjust;
                }
            }
            float half = w / 2.0f;
            ca.metricsTable.put(start, w, half);
            w = half;
        }
        if (para != null && para.gridType == 2 && asm.isCharSnapToGrid(ca.attrSets[1])) {
            float extra = para.lineCharSpan - ctx.defaultFontSize; // choice: as above
            ca.spaceAdjust = ca.nextFlags[13] ? extra : extra / 2.0f;
            w += ca.spaceAdjust;
            long pos = start;
            int idx = ca.metricsTable.indexOf(pos);
            if (idx >= 0) {
                float[] values = ca.metricsTable.getValues();
                float stored = values[idx];
                ca.metricsTable.put(pos, w, stored);
            }
        } else {
            ca.spaceAdjust = 0.0f;
        }
        return w;
    }

    private static float getBorderWidthAt(int offset, Document2 doc, CharAttributes ca, int direction) {
        AttributeStyleManager asm = (AttributeStyleManager)doc.getAttributeStyleManager();
        ca.attrSets = ca.runCache.getBoundaryElements(offset, direction, ca.attrSets);
        short[] clist = asm.getCharBorder(ca.attrSets[0]);
        if (clist != null && !ca.borderEdge) {
            return BorderFactory.computeBorderWidth(asm.getBorderLineType(clist), asm.getBorderWidth(clist) * MeasureUtil.pixelsPerPoint);
        }
        return 0.0f;
    }

    private static float measureUnitedChar(Document2 doc, AttributeStyleManager asm, TextModel model, CompositeView parentView, CharAttributes ca, int offset, int direction) {
        int p1 = ca.runCache.adjustOffset(offset, direction == 2);
        LayoutView pview = CharWidthCalc.findBlockParent((LayoutView)parentView);
        long pstart = pview.getElemStart(doc);
        boolean isEastAsia = asm.isFarEastScript(ca.attrSets[0], ca.attrSets[1]);
        Paragraph leaf = doc.getLeaf(p1 + pstart);
        if (leaf == null) {
            return 1000.0f;
        }
        TextLeafElement el = (TextLeafElement)leaf;
        char[] chars = el.getCharsRaw();
        int len = chars.length;
        float fsize = asm.getFontSize(ca.attrSets[0], ca.attrSets[1]);
        float ufontSize = asm.getUnitedCharFontSize(ca.attrSets[0]);
        FontFamilyGroup fs = FontCache.getFontSetForAttrCached(ca.attrSets[0], ca.attrSets[1], asm, false);
        fs = FontCache.scaleFontSet(fs, ufontSize / fsize);
        CompositeFont iunited = FontCache.getFontInfo(fs);
        CharStyle attrs = asm.getCharFontAttrsForView(model, ca.attrSets[0], ca.attrSets[1], leaf.getOtherAttr());
        if (len >= 5) {
            attrs.scale = asm.getUnitedCharZoom(ca.attrSets[0]); // choice: the united char zoom goes to CharStyle.scale, the -290 character scale FontGraphics and ScaledFontMetrics read
        }
        float a1 = iunited.measureChars(chars, 0, len / 2, attrs, isEastAsia, 0);
        float a2 = iunited.measureChars(chars, len / 2, len, attrs, isEastAsia, 0);
        return Math.max(a1, a2);
    }

    private static float sumChildExtent(CompositeView parentView) {
        float width = 0.0f;
        LayoutView child = parentView.getChildView();
        while (child != null) {
            width += child.getDirection() == 0 ? child.getWidth() : child.getHeight();
            child = child.getNextView();
        }
        return width;
    }

    private static LayoutView findBlockParent(LayoutView view) {
        do {
            view = view.getParent();
        } while (view != null && view.getType() != 3);
        return view;
    }

    // Flags: 0 CJK ideograph, 1 Latin letter, 2 digit, 3 space, 4 tab, 5-11 punctuation classes, 13 above ASCII '}'
    private static void classifyChar(char c, boolean[] cs) {
        int len = cs.length;
        for (int i = 0; i < len; ++i) {
            cs[i] = false;
        }
        if (c > '}') {
            cs[13] = true;
        }
        if (c >= '\u4e00' && c <= '\ufa29') {
            cs[0] = true;
        } else if (c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c >= '\uff21' && c <= '\uff3a' || c >= '\uff41' && c <= '\uff5a') {
            cs[1] = true;
        } else if (c == ' ' || c == '\u3000') {
            cs[3] = true;
        } else if (c == '\t') {
            cs[4] = true;
        } else if (c >= '0' && c <= '9' || c >= '\uff10' && c <= '\uff19') {
            cs[2] = true;
        } else {
            if (FontNameUtil.isStartPunct(c)) {
                cs[5] = true;
                if (FontNameUtil.isEndPunct(c)) {
                    cs[7] = true;
                }
            } else if (FontNameUtil.isEndPunct(c)) {
                cs[6] = true;
                if (FontNameUtil.isStartPunct(c)) {
                    cs[5] = true;
                }
            } else {
                cs[8] = true;
            }
            if (FontNameUtil.isMidPunct(c)) {
                cs[9] = true;
                cs[10] = true;
            }
            if (FontNameUtil.isOtherPunct(c)) {
                cs[9] = true;
                cs[11] = true;
            }
        }
    }

    protected static void layoutRun(int offset, float availableWidth, CompositeView parentView, LayoutContext ctx, ParagraphAttributes para, CharAttributes ca, TextModel textModel, byte content, int adjustFlag) {
        Document2 doc = parentView.getDocument();
        AttributeStyleManager asm = (AttributeStyleManager)doc.getAttributeStyleManager();
        int start = ca.runCache.adjustOffset(offset, true);
        TextSegment text = ca.runCache.getText();
        if (start >= text.count) {
            return;
        }
        boolean mapFlag = ca.runCache.isMapped();
        ca.runCache.setMapped(false);
        char c = ca.runCache.charAt(start, 2);
        int prevPos = start - 1;
        ca.attrSets = ca.runCache.getBoundaryElements(prevPos, 2, ca.attrSets);
        int fromDoubleline = asm.getDoubleline(ca.attrSets[0]);
        ca.attrSets = ca.runCache.getBoundaryElements(start, 2, ca.attrSets);
        if (c == '\b') {
            int autoshape = asm.getAutoshape(ca.attrSets[0]);
            if (autoshape > 0) {
                EditableObject obj = WPShapeUtil.getShapeByColumn(doc, autoshape);
                if (obj != null && obj.getLayoutType() != 6) {
                    return;
                }
            }
        }
        if (fromDoubleline != asm.getDoubleline(ca.attrSets[0])) {
            return;
        }
        if (asm.getNodeType(ca.attrSets[0]) > 0) {
            return;
        }
        ca.runCache.setMapped(mapFlag);
        char last = '\u0000';
        if (start > 0) {
            last = ca.runCache.charAt(prevPos, 1);
        }
        if (c == '\n' || c == '\u000b' || c == '\f' || c == '\u000f' || c == '\r' || c == '\u0000' || c == '\t' || c == '\u000e' || last == '\f' || last == '\u000f' || last == '\r' || last == '\u000b' || last == '\n' || last == '\u0000' || last == '\t' || last == '\u000e') {
            return;
        }
        float w = CharWidthCalc.measureChar(start, c, doc, textModel, parentView, ctx, para, ca, 2, false);
        ca.curWidth = CharWidthCalc.measureAdjustedWidth(start, w, parentView, ctx, para, ca, doc);
        ca.metricsTable.removeFrom(start + (FontNameUtil.isClosingChar(c) || ca.curWidth - w > 0.0f ? 1 : 0));
        if (ca.curWidth - w > 0.0f) {
            ca.metricsTable.removeFrom(start);
            ca.curWidth = w;
        }
        float used = ca.metricsTable.getTotalMargin();
        char[] chars = CharWidthCalc.breakSegment(start, ca);
        if (FontNameUtil.isNonBreaking(c) || FontNameUtil.isNonBreaking(chars[0])) {
            return;
        }
        if (ca.asianMode && chars.length == 1 && FontNameUtil.isStartPunct(c)) {
            return;
        }
        if (chars.length == 1) {
            ca.curWidth += CharWidthCalc.getBorderWidthAt(start, doc, ca, 2);
        }
        float shrink;
        if (chars.length == 1) {
            shrink = CharWidthCalc.adjustCharSpacing(start, used, last, c, parentView, ctx, para, ca, textModel);
        } else {
            shrink = CharWidthCalc.fitWordWidth(start, availableWidth, used, last, chars, parentView, ctx, para, ca, textModel);
        }
        float total = ca.metricsTable.getTotalMargin();
        if (total == 0.0f) {
            return;
        }
        float childrenWidth = CharWidthCalc.sumChildExtent(parentView);
        StyledView lastChild = (StyledView)parentView.getLastChild();
        if (shrink == 0.0f || ViewUtil.compareLength(shrink + availableWidth, ca.curWidth + childrenWidth, 1)) {
            float gap = ca.curWidth + childrenWidth - shrink - availableWidth;
            if (!(gap > 0.0f) || !(gap < 0.05)) {
                float it = ca.metricsTable.getValueAt(prevPos);
                if (it < 0.0f) {
                    if (lastChild.getDirection() == 0) {
                        lastChild.setWidth(lastChild.getWidth() + it);
                    } else {
                        lastChild.setHeight(lastChild.getHeight() + it);
                    }
                    ca.metricsTable.removeFrom(prevPos);
                }
                return;
            }
            shrink += gap;
        }
        if (availableWidth > ca.curWidth + childrenWidth - shrink) {
            shrink = ca.curWidth - (availableWidth - childrenWidth);
        }
        if (shrink > 0.0f) {
            ca.metricsTable.expand(total, shrink); // choice: RunMetricsTable.expand (uncalled) spreads the amount over the entries by the same shares getTotalMargin sums into total
        } else if (availableWidth - childrenWidth < ca.curWidth) {
            return;
        }
        int datalength = chars.length;
        LayoutView blockParent = CharWidthCalc.findBlockParent((LayoutView)parentView);
        Paragraph element = blockParent.getElement();
        long ps = element.getStartOffset(doc);
        long pe = element.getEndOffset(doc);
        long pestart = doc.getLeafEndOffset(lastChild.getStartOffset(doc));
        if (asm.getTextAdjustWidth(doc.getLeaf(ps + (long)start)) > 0) {
            return;
        }
        CharWidthCalc.shiftChildren(parentView, ps, ca);
        long end = ps + (long)start + (long)datalength;
        parentView.dirtyFlag = true;
        if (pestart == doc.getLeafEndOffset(end >= pe ? pe - 1L : end)) {
            if (content == 0 || content == 1 && ca.textAlignment == 1) { // choice: the paragraph's align type (-317, getChineseAlignType) that fillParaAttrForView stores as textAlignment under the alignType filter flag
                if (text.count > start + datalength) {
                    char c3 = text.charAt(start + datalength);
                    while ((c3 == ' ' || c3 == '\u3000') && !ca.hideSpace) {
                        ++datalength;
                        c3 = text.charAt(start + datalength);
                    }
                    ca.nextChar = c3;
                }
            }
            if (ca.nextChar == '\n' || ca.nextChar == '\u000b' || ca.nextChar == '\r') {
                ++datalength;
            }
            if (lastChild instanceof TextRunView3) { // choice: the type-0 run view; updateLength(int, boolean) sets the physical end, as DirectionUtil calls it
                ((TextRunView3)lastChild).updateLength(start + datalength, true);
            } else {
                lastChild.setLength(start + datalength);
            }
            ManagedBorderBox bb = (ManagedBorderBox)lastChild.getBorder();
            if (lastChild.getDirection() == 0) {
                lastChild.setWidth(lastChild.measureRange(doc, ctx, ca) - (ca.nextChar == '\n' || ca.nextChar == '\u000b' ? 8 : 0) + (bb != null ? bb.getRightExtent() + bb.getLeftExtent() : 0.0f));
            } else {
                lastChild.setHeight(lastChild.measureRange(doc, ctx, ca) - (ca.nextChar == '\n' || ca.nextChar == '\u000b' ? 8 : 0) + (bb != null ? bb.getBottomExtent() + bb.getTopExtent() : 0.0f));
            }
            parentView.setEndIndex(start + datalength);
        } else {
            long dl = pestart - lastChild.getEndOffset(doc);
            if (dl > (long)chars.length) {
                dl = chars.length;
            }
            if (dl > 0L) {
                float added = 0.0f;
                boolean sa2 = ca.borderEdge;
                for (int i = 0; (long)i < dl && i < datalength; ++i) {
                    float dw = CharWidthCalc.measureChar(start + i, chars[i], doc, textModel, parentView, ctx, para, ca, 2, true);
                    added += ca.metricsTable.getSpacingAt(start + i, dw);
                }
                if (lastChild instanceof TextRunView3) {
                    ((TextRunView3)lastChild).updateLength((int)((long)start + dl), true);
                } else {
                    lastChild.setLength((int)((long)start + dl));
                }
                ManagedBorderBox bb = (ManagedBorderBox)lastChild.getBorder();
                if (lastChild.getDirection() == 0) {
                    lastChild.setWidth(lastChild.getWidth() + added - (sa2 && bb != null ? bb.getLeftExtent() + bb.getRightExtent() : 0.0f));
                } else {
                    lastChild.setHeight(lastChild.getHeight() + added - (sa2 && bb != null ? bb.getBottomExtent() + bb.getTopExtent() : 0.0f));
                }
                datalength = (int)((long)datalength - dl);
            }
            long epos = lastChild.getEndOffset(doc);
            float remain;
            float x;
            float y;
            if (lastChild.getDirection() == 0) {
                remain = availableWidth - (lastChild.getX() + lastChild.getWidth());
                x = lastChild.getX() + lastChild.getWidth();
                y = parentView.getY();
            } else if (lastChild.getDirection() == 2) {
                remain = availableWidth - (lastChild.getY() + lastChild.getHeight());
                x = parentView.getX();
                y = lastChild.getY() + lastChild.getHeight();
            } else if (lastChild.getDirection() == 3) {
                remain = availableWidth - lastChild.getY();
                x = parentView.getX();
                y = lastChild.getY();
            } else {
                remain = 0.0f;
                y = 0.0f;
                x = 0.0f;
            }
            long ftype = WpTextUtils.getAreaMask(epos);
            boolean checkField = ftype == 0x1000000000000000L || ftype == 0x2000000000000000L || para.inHeaderFooter && ftype == 0x5000000000000000L; // choice: FlowRootView sets inHeaderFooter on the frame's page attributes for the same two areas (0x1.../0x2...)
            boolean retry = false;
            while (epos - ps < (long)text.count && remain > 0.0f && datalength > 0 || retry) {
                StyledView child;
                Paragraph e = doc.getLeaf(epos);
                if (checkField && WpTextUtils.isFieldElement(e, doc)) {
                    int type = WpTextUtils.getFieldValueAt(epos, doc);
                    if (type == 55 || type == 98 || type == 58) {
                        child = (StyledView)NodeFactory.createView(e, (short)11, doc);
                        ((PageNumberView)child).setNumberType(type == 55 ? 0 : type == 58 ? 2 : 1);
                    } else {
                        child = (StyledView)NodeFactory.createView(e, (short)0, doc);
                    }
                } else {
                    child = (StyledView)NodeFactory.createView(e, (short)0, doc);
                }
                retry = false;
                long eend = doc.getLeafEndOffset(epos);
                long estart22 = doc.getLeafStartOffset(epos);
                long childStart = Math.max(estart22, epos);
                if (asm.isHiddenForView(e.getAttributes(), element.getAttributes(), ctx, true)) {
                    if (eend >= pe) {
                        element = doc.getParagraph(eend);
                        pe = element.getEndOffset(doc);
                    }
                    epos = eend;
                    continue;
                }
                int flags = TextLayoutUtil.setBit(adjustFlag, 4, true);
                if (parentView.getDirection() == 0) {
                    ColorScheme.layoutLeftToRight(doc, ctx, para, ca, element, parentView, child, blockParent.getX(), x, y, remain, content, 0, childStart, Math.min(eend, childStart + (long)datalength), ps, flags, true, estart22);
                } else {
                    ColorScheme.layoutRightToLeft(doc, ctx, para, ca, element, parentView, child, blockParent.getX(), x, y, remain, content, 0, childStart, Math.min(eend, childStart + (long)datalength), ps, flags, true, estart22);
                }
                if (child.getDirection() == 0) {
                    remain -= child.getWidth();
                    x += child.getWidth();
                } else if (child.getDirection() == 2) {
                    remain -= child.getHeight();
                    y += child.getHeight();
                } else if (child.getDirection() == 3) {
                    remain -= child.getHeight();
                    y -= child.getHeight();
                }
                datalength = (int)((long)datalength - e.getLength(doc));
                epos = doc.getLeafEndOffset(epos);
                if (datalength == 0 && remain <= 0.0f && child.getType() == 22 && epos < doc.getAreaEndOffset(epos) && doc.getChar(epos) == '\n') {
                    retry = true;
                }
            }
            lastChild = (StyledView)parentView.getLastChild();
            epos = lastChild.getEndOffset(doc);
            if (lastChild != parentView.getChildView() && lastChild.getLength() == 0) {
                parentView.deleteChild(lastChild, false);
                lastChild = (StyledView)parentView.getLastChild();
                epos = lastChild.getEndOffset(doc);
            }
            int extra = 0;
            if (content == 0 || content == 1 && ca.textAlignment == 1) { // choice: the paragraph's align type (-317, getChineseAlignType) that fillParaAttrForView stores as textAlignment under the alignType filter flag
                if ((long)text.count > epos - ps) {
                    int ii = (int)(epos - ps);
                    char c3 = text.charAt(ii);
                    while ((c3 == ' ' || c3 == '\u3000') && !ca.hideSpace) {
                        ++ii;
                        ++extra;
                        c3 = text.charAt(ii);
                    }
                    ca.nextChar = c3;
                }
            }
            if (ca.nextChar == '\n' || ca.nextChar == '\u000b' || ca.nextChar == '\r') {
                char lastOne = doc.getChar(epos - 1L);
                if (epos < pe && lastOne != '\n' && lastOne != '\u000b' && lastOne != '\r') {
                    STAttrStyleManager sm = doc.getAttributeStyleManager();
                    int[] ra2 = sm.getRevision(doc.getLeaf(epos));
                    int rs = sm.getRevisionCount(ra2);
                    boolean countBreak = true;
                    for (int i = 0; i < rs; ++i) {
                        if (sm.getRevisionType(ra2, i) != 2) continue;
                        countBreak = false;
                    }
                    if (countBreak) {
                        ++extra;
                    }
                }
            }
            if (extra > 0) {
                if (lastChild instanceof TextRunView3) {
                    ((TextRunView3)lastChild).updateLength((int)(epos - ps + (long)extra), true);
                } else {
                    lastChild.setLength((int)(epos - ps + (long)extra));
                }
            }
        }
        if (parentView.getRoot().getType() == 10) {
            long es = doc.getAreaEndOffset(ps);
            long epos = lastChild.getEndOffset(doc);
            if (epos < es) {
                while (epos < es && doc.getChar(epos) == '\f') {
                    ++epos;
                }
                if (lastChild instanceof TextRunView3) {
                    ((TextRunView3)lastChild).updateLength((int)(epos - ps), true);
                } else {
                    lastChild.setLength((int)(epos - ps));
                }
            }
        }
        parentView.setEndIndex((int)(lastChild.getEndOffset(doc) - ps));
    }

    protected static void fillRunCache(Document2 doc, long offset, long enableZone, long nearestEnd, LayoutContext ctx, CharAttributes ca) {
        CharWidthCalc.fillRunCacheFull(doc, offset, enableZone, nearestEnd, ctx, ca, false);
    }

    protected static void fillRunCacheFull(Document2 doc, long offset, long enableZone, long nearestEnd, LayoutContext ctx, CharAttributes ca, boolean force) {
        if (!(ctx.scaleFlag || ctx.adjustEnglishPunctuationSpace || ca.autoFitChineseNumberSpace || ca.autoFitChineseEnglishSpace || ca.allowLineStartPunctuationCompress || force)) {
            ca.runCache = null;
            return;
        }
        if (ca.runCache != null) {
            ca.runCache.clear();
        } else {
            ca.runCache = TextRunCache.obtain();
            ca.nextFlags = new boolean[14];
            ca.curFlags = new boolean[14];
            ca.prevFlags = new boolean[14];
            ca.metricsTable = new RunMetricsTable();
            ca.attrSets = new AttributeSet2[2];
        }
        long epos = doc.getAreaEndOffset(offset);
        AttributeStyleManager asm = (AttributeStyleManager)doc.getAttributeStyleManager();
        Paragraph element = doc.getParagraph(offset);
        long es = element.getEndOffset(doc);
        Paragraph lastLeaf = doc.getLeaf(es - 1L);
        int[] revs = asm.getRevision(lastLeaf);
        if ((!ctx.showHiddenMark && !ctx.allTextShown || revs != null && revs.length > 0) && ctx.textModel.contentKind != 14 && ctx.textModel.contentKind != 27) { // choice: hidden text shows with the hidden-mark setting (showHiddenMark, as SpGmHandler writes it from isShowHiddenMark; nothing writes showHidden) or with all text shown (allTextShown, which fillDocAttrForView sets from AppSettings.isAllTextShown; nothing writes showAll)
            while (asm.isHiddenForView(lastLeaf, element, ctx, true) && es < epos && es < nearestEnd) {
                element = doc.getParagraph(es);
                es = element.getEndOffset(doc);
                lastLeaf = doc.getLeaf(es - 1L);
                enableZone = es;
            }
        }
        doc.getFormattedText(offset, (enableZone >= nearestEnd ? nearestEnd : enableZone) - offset, ctx, ca.runCache);
    }

    public static void clearMetrics(CharAttributes ca) {
        if (ca != null && ca.metricsTable != null) {
            ca.metricsTable.clear();
        }
    }

    public static void trimMetrics(CharAttributes ca, long markOffset) {
        if (ca != null && ca.metricsTable != null) {
            ca.metricsTable.removeBefore(markOffset);
        }
    }

    private static void shiftChildren(CompositeView parentView, long ps, CharAttributes ca) {
        Document2 doc = parentView.getDocument();
        LayoutView ch = parentView.getChildView();
        float shift = 0.0f;
        while (ch != null) {
            float ss = ca.metricsTable.sumWidthInRange(ch.getStartOffset(doc) - ps, ch.getEndOffset(doc) - ps);
            if (ch.getDirection() == 0) {
                ch.setWidth(ch.getWidth() - ss);
            } else {
                ch.setHeight(ch.getHeight() - ss);
            }
            shift += ss;
            if ((ch = ch.getNextView()) == null || !(shift > 0.0f)) continue;
            if (ch.getDirection() == 0) {
                ch.setX(ch.getX() - shift);
                continue;
            }
            if (ch.getDirection() == 2) {
                ch.setY(ch.getY() - shift);
                continue;
            }
            if (ch.getDirection() != 3) continue;
            ch.setY(ch.getY() + shift);
        }
    }

    protected static void applyMetrics(CompositeView pview, CharAttributes ca) {
        if (ca.metricsTable.hasValues()) {
            pview.runStyle = OffsetValueTable.obtain(); // choice: RunStyle is the first commit's OffsetValueTable (pooled obtain, offsets/values/count, static pool)
            pview.runStyle.setEntries(ca.metricsTable.getOffsets(), ca.metricsTable.getValues(), ca.metricsTable.size()); // choice: setEntries copies the offsets, values and count
        }
        ca.metricsTable.clear();
    }

    private static boolean hasWideChar(char[] chars) {
        if (chars == null) {
            return false;
        }
        for (int i = 0; i < chars.length; ++i) {
            if (chars[i] <= '}') continue;
            return true;
        }
        return false;
    }

    private static char[] breakSegment(int p, CharAttributes ca) {
        TextSegment text = ca.runCache.getSpanText(p);
        if (text == null) {
            text = ca.runCache.getText();
        }
        RuleBasedBreakIterator rbi = (RuleBasedBreakIterator)FontNameUtil.createBreakIterator();
        rbi.lock();
        try {
            int i2;
            rbi.beginIterator(ca.asianMode, ca.hideSpace);
            rbi.setText(text, p);
            if (p >= text.count) {
                ca.nextChar = p >= text.count ? '\u0000' : text.charAt(p);
                return new char[]{'\u0000'};
            }
            int i1 = rbi.following(p);
            if (i1 - p < 1) {
                ca.nextChar = p >= text.count ? '\u0000' : text.charAt(p);
                return new char[]{'\u0000'};
            }
            if (i1 - 1 > 0 && text.charAt(i1 - 1) == ' ') {
                i1 = p + 1;
            } else if (text.charAt(i1) == '_') {
                for (i2 = i1; i1 < text.count && (text.charAt(i2) == '_' || ca.asianMode && FontNameUtil.isEndPunct(text.charAt(i2))); ++i1, ++i2) {
                }
            } else if (ca.asianMode && FontNameUtil.isEndPunct(text.charAt(i1))) {
                do {
                    ++i1;
                } while (i1 < text.count && FontNameUtil.isEndPunct(text.charAt(i1)));
            } else {
                char p4;
                if (i1 - 1 > 0 && (p4 = text.charAt(i1 - 1)) >= '0' && p4 <= '9') {
                    for (i2 = i1; i1 < text.count && (text.charAt(i2) == '\u2014' || ca.asianMode && FontNameUtil.isEndPunct(text.charAt(i2))); ++i1, ++i2) {
                    }
                }
            }
            if (i1 < text.count && text.charAt(i1) == '\u00a0') {
                ++i1;
            }
            char[] ptts = new char[i1 - p];
            text.getChars(p, i1, ptts);
            ca.nextChar = i1 >= text.count ? '\u0000' : text.charAt(i1);
            if (ca.asianMode && (ca.nextChar == ' ' || ca.nextChar == '\u3000')) {
                for (i2 = i1 + 1; i2 < text.count; ++i2) {
                    char p2 = text.charAt(i2);
                    if (p2 != ' ' && p2 != '\u3000') {
                        if (FontNameUtil.isEndPunct(p2)) {
                            ptts[0] = (char)1424;
                        }
                        break;
                    }
                }
            }
            rbi.endIterator();
            return ptts;
        }
        catch (Exception exception) {
            return new char[]{'\u0000'};
        }
        finally {
            rbi.unlock();
        }
    }

    private static float adjustRightSpacing(int offset, float w, char last, char char0, CompositeView parentView, LayoutContext ctx, ParagraphAttributes para, CharAttributes ca, TextModel textModel) {
        float p;
        Document2 doc = parentView.getDocument();
        CharWidthCalc.classifyChar(last, ca.curFlags);
        if (ca.curFlags[5]) {
            if (ca.curFlags[9]) {
                if (ca.asianMode) {
                    return w;
                }
                p = CharWidthCalc.measureChar(offset - 1, last, doc, textModel, parentView, ctx, para, ca, 1, true);
                float pSpace = ca.metricsTable.getSpacingAt(offset - 1, p);
                return Math.min(ca.curWidth, pSpace / 2.0f);
            }
            p = CharWidthCalc.measureChar(offset - 1, last, doc, textModel, parentView, ctx, para, ca, 1, true);
            float pSpace = ca.metricsTable.getSpacingAt(offset - 1, p);
            if (w <= pSpace / 2.0f) {
                return Math.min(w, ca.curWidth);
            }
            if (ca.asianMode) {
                return Math.min(w, ca.curWidth);
            }
            return Math.min(ca.curWidth, pSpace / 2.0f);
        }
        if (ca.nextFlags[6] && ca.nextFlags[9]) {
            if (offset < 2) {
                return Math.min(w, ca.curWidth);
            }
            p = CharWidthCalc.measureChar(offset - 1, last, doc, textModel, parentView, ctx, para, ca, 1, true);
            float pSpace = ca.metricsTable.getSpacingAt(offset - 1, p);
            CharWidthCalc.classifyChar(ca.runCache.charAt(offset - 2, 1), ca.prevFlags);
            if (!ca.prevFlags[5] && !ca.prevFlags[6]) {
                if (w <= pSpace / 2.0f) {
                    return Math.min(w, ca.curWidth);
                }
                return Math.min(ca.curWidth, pSpace / 2.0f);
            }
            return Math.min(ca.curWidth, pSpace / 2.0f);
        }
        if (ca.curFlags[3]) {
            return w;
        }
        p = CharWidthCalc.measureChar(offset - 1, last, doc, textModel, parentView, ctx, para, ca, 1, true);
        float pSpace = ca.metricsTable.getSpacingAt(offset - 1, p);
        float cSpace = CharWidthCalc.measureChar(offset, char0, doc, textModel, parentView, ctx, para, ca, 2, true);
        if (w <= pSpace / 2.0f) {
            if (ca.curWidth > cSpace) {
                return Math.min(w, ca.curWidth + ca.curWidth - cSpace);
            }
            return Math.min(w, ca.curWidth);
        }
        if (ca.curWidth > cSpace) {
            return Math.min(ca.curWidth, pSpace / 2.0f);
        }
        if (!ca.curFlags[13] && pSpace < ca.curWidth) {
            CharWidthCalc.classifyChar(char0, ca.nextFlags);
            if ((ca.curFlags[2] || ca.curFlags[1]) && ca.nextFlags[0]) {
                return Math.min(ca.curWidth, pSpace / 2.0f - ca.spaceAdjust);
            }
            return ca.curWidth / 2.0f;
        }
        return Math.min(ca.curWidth, pSpace / 2.0f - ca.spaceAdjust);
    }

    private static float adjustLeftOnly(int offset, float w, char char0, CompositeView parentView, LayoutContext ctx, ParagraphAttributes para, CharAttributes ca, TextModel textModel) {
        Document2 doc = parentView.getDocument();
        float p = CharWidthCalc.measureChar(offset - 1, char0, doc, textModel, parentView, ctx, para, ca, 1, true);
        float pSpace = ca.metricsTable.getSpacingAt(offset - 1, p);
        CharWidthCalc.classifyChar(char0, ca.curFlags);
        if (ca.curFlags[9] && ca.curFlags[5]) {
            if (offset < 2) {
                return Math.min(w, ca.curWidth);
            }
            CharWidthCalc.classifyChar(ca.runCache.charAt(offset - 2, 1), ca.prevFlags);
            if (ca.prevFlags[9] && ca.prevFlags[5]) {
                if (w < pSpace / 2.0f) {
                    return Math.min(w, ca.curWidth);
                }
                return Math.min(ca.curWidth, pSpace / 2.0f);
            }
            return Math.min(ca.curWidth, pSpace / 2.0f);
        }
        if (ca.curFlags[9] && (ca.curFlags[8] || ca.curFlags[6])) {
            if (offset < 2) {
                return Math.min(w, ca.curWidth);
            }
            CharWidthCalc.classifyChar(ca.runCache.charAt(offset - 2, 1), ca.prevFlags);
            if (ca.prevFlags[9] && ca.prevFlags[5]) {
                if (w < pSpace / 2.0f) {
                    return Math.min(w, ca.curWidth);
                }
                return Math.min(ca.curWidth, pSpace / 2.0f);
            }
            return Math.min(ca.curWidth, pSpace / 2.0f);
        }
        if (w < pSpace / 2.0f) {
            return Math.min(w, ca.curWidth);
        }
        return Math.min(ca.curWidth, pSpace / 2.0f);
    }

    private static float measureCircled(Document2 doc, AttributeStyleManager asm, TextModel model, CompositeView parentView, CharAttributes ca, int offset, int direction) {
        char[] circles = asm.getCircle(ca.attrSets[0]).toCharArray();
        if (circles == null) {
            return 1000.0f;
        }
        int p1 = ca.runCache.adjustOffset(offset, direction == 2);
        LayoutView pview = CharWidthCalc.findBlockParent((LayoutView)parentView);
        long pstart = pview.getElemStart(doc);
        Paragraph leaf = doc.getLeaf((long)p1 + pstart);
        asm.isFarEastScript(ca.attrSets[0], ca.attrSets[1]);
        FontFamilyGroup fs = FontCache.getFontSetForAttrCached(ca.attrSets[0], ca.attrSets[1], asm, false);
        CompositeFont iunited = FontCache.getFontInfo(fs);
        CharStyle attrs = asm.getCharFontAttrsForView(model, ca.attrSets[0], ca.attrSets[1], leaf.getOtherAttr());
        float ctimes = asm.getCircleSize(ca.attrSets[0]);
        int circledCharStyle = asm.getCircledCharStyle(ca.attrSets[0]);
        FontFamilyGroup fs2 = fs;
        if (ctimes != 1.0) {
            if (circledCharStyle == 1) {
                fs2 = FontCache.scaleFontSet(fs, 1.0f / ctimes);
            }
            if (circledCharStyle == 2) {
                fs = FontCache.scaleFontSet(fs, ctimes);
                iunited = FontCache.getFontInfo(fs);
            }
        }
        char[] charMarks = circles;
        float circleWidth = iunited.measureChars(charMarks, 0, charMarks.length, attrs, true, fs.flags);
        char[] chars = ((TextLeafElement)leaf).getCharsRaw();
        CompositeFont iunited2 = FontCache.getFontInfo(fs2);
        return Math.max(circleWidth, iunited2.measureChars(chars, 0, chars.length, attrs, true, fs.flags));
    }

    private static float adjustMixedSpacing(int offset, float w, char last, char char0, CompositeView parentView, LayoutContext ctx, ParagraphAttributes para, CharAttributes ca, TextModel textModel) {
        Document2 doc = parentView.getDocument();
        float p = CharWidthCalc.measureChar(offset - 1, last, doc, textModel, parentView, ctx, para, ca, 1, true);
        float pSpace = ca.metricsTable.getSpacingAt(offset - 1, p);
        CharWidthCalc.classifyChar(char0, ca.nextFlags);
        CharWidthCalc.classifyChar(last, ca.curFlags);
        if (ca.nextFlags[9]) {
            if (ca.curFlags[9] && (ca.curFlags[5] || ca.curFlags[6])) {
                return Math.min(ca.curWidth, pSpace / 2.0f);
            }
            if (w < pSpace / 2.0f) {
                return Math.min(w, ca.curWidth);
            }
            return Math.min(ca.curWidth, pSpace / 2.0f);
        }
        if (!ca.nextFlags[13]) {
            int ccount = 0;
            if (offset >= 2) {
                ccount = 1;
            }
            char p2 = '\u0000';
            if (ccount != 0) {
                p2 = ca.runCache.charAt(offset - 2, 1);
                CharWidthCalc.classifyChar(p2, ca.prevFlags);
            }
            if (!ca.curFlags[13] && !ca.curFlags[9] && ca.curFlags[6]) {
                if (ccount == 0) {
                    return Math.min(w, ca.curWidth);
                }
                if (!ca.prevFlags[13] && !ca.prevFlags[9] && ca.prevFlags[6]) {
                    return ca.curWidth;
                }
                return Math.min(ca.curWidth + pSpace, w);
            }
            if (!ca.curFlags[2] && !ca.curFlags[1]) {
                if (!ca.curFlags[13] && !ca.curFlags[9] && ca.curFlags[5]) {
                    if (ccount == 0) {
                        return Math.min(w, ca.curWidth);
                    }
                    if (!ca.prevFlags[13] && ca.prevFlags[8]) {
                        return Math.min(w, ca.curWidth);
                    }
                    return Math.min(ca.curWidth + pSpace, w);
                }
                if (ca.curFlags[9] && (ca.curFlags[5] || ca.curFlags[6])) {
                    return Math.min(ca.curWidth, pSpace / 2.0f);
                }
                if (w < pSpace / 2.0f) {
                    return Math.min(w, ca.curWidth);
                }
                return Math.min(ca.curWidth, pSpace / 2.0f);
            }
            if (ccount == 0) {
                return Math.min(w, ca.curWidth);
            }
            if (!ca.prevFlags[13] && !ca.prevFlags[9]) {
                if (ca.prevFlags[5]) {
                    return Math.min(ca.curWidth + pSpace, w);
                }
                if (ca.prevFlags[6]) {
                    float ppWidth = CharWidthCalc.measureChar(offset - 2, p2, doc, textModel, parentView, ctx, para, ca, 1, true);
                    float ppSpace = ca.metricsTable.getSpacingAt(offset - 2, ppWidth);
                    return Math.min(ca.curWidth + pSpace + ppSpace, w);
                }
            }
            return Math.min(w, ca.curWidth);
        }
        if (ca.curFlags[9] && (ca.curFlags[5] || ca.curFlags[6])) {
            return Math.min(ca.curWidth, pSpace / 2.0f);
        }
        if (w < pSpace / 2.0f) {
            return Math.min(w, ca.curWidth);
        }
        return Math.min(ca.curWidth, pSpace / 2.0f);
    }

    private static float adjustSimpleSpacing(int offset, float w, char char0, CompositeView parentView, LayoutContext ctx, ParagraphAttributes para, CharAttributes ca, TextModel textModel) {
        Document2 doc = parentView.getDocument();
        float p = CharWidthCalc.measureChar(offset - 1, char0, doc, textModel, parentView, ctx, para, ca, 1, true);
        float pSpace = ca.metricsTable.getSpacingAt(offset - 1, p);
        CharWidthCalc.classifyChar(char0, ca.curFlags);
        if (ca.curFlags[9] && ca.curFlags[5]) {
            return Math.min(ca.curWidth, pSpace / 2.0f);
        }
        if (ca.curFlags[9] && (ca.curFlags[8] || ca.curFlags[6])) {
            return Math.min(ca.curWidth, pSpace / 2.0f);
        }
        if (w < pSpace / 2.0f) {
            return Math.min(w, ca.curWidth);
        }
        return Math.min(ca.curWidth, pSpace / 2.0f);
    }

    private static float adjustTrailSpacing(int offset, float w, char last, char char0, CompositeView parentView, LayoutContext ctx, ParagraphAttributes para, CharAttributes ca, TextModel textModel) {
        Document2 doc = parentView.getDocument();
        CharWidthCalc.classifyChar(char0, ca.nextFlags);
        if (ca.nextFlags[9]) {
            if (ca.asianMode) {
                return w;
            }
            CharWidthCalc.classifyChar(last, ca.curFlags);
            if (ca.curFlags[13]) {
                if (ca.curFlags[9] && (ca.curFlags[6] || ca.curFlags[8])) {
                    if (ca.asianMode) {
                        return w;
                    }
                    float p = CharWidthCalc.measureChar(offset - 1, last, doc, textModel, parentView, ctx, para, ca, 1, true);
                    float pSpace = ca.metricsTable.getSpacingAt(offset - 1, p);
                    return Math.min(ca.curWidth, pSpace / 2.0f);
                }
                if (ca.asianMode) {
                    return w;
                }
                float p = CharWidthCalc.measureChar(offset - 1, last, doc, textModel, parentView, ctx, para, ca, 1, true);
                float pSpace = ca.metricsTable.getSpacingAt(offset - 1, p);
                return Math.min(ca.curWidth, pSpace / 2.0f);
            }
            if (ca.asianMode) {
                return w;
            }
            float p = CharWidthCalc.measureChar(offset - 1, last, doc, textModel, parentView, ctx, para, ca, 1, true);
            float pSpace = ca.metricsTable.getSpacingAt(offset - 1, p);
            return Math.min(ca.curWidth, pSpace / 2.0f);
        }
        float p = CharWidthCalc.measureChar(offset - 1, last, doc, textModel, parentView, ctx, para, ca, 1, true);
        float pSpace = ca.metricsTable.getSpacingAt(offset - 1, p);
        if (ca.nextFlags[13]) {
            if (w < pSpace / 2.0f) {
                return Math.min(w, ca.curWidth);
            }
            if (ca.asianMode) {
                return w;
            }
            return Math.min(ca.curWidth, pSpace);
        }
        CharWidthCalc.classifyChar(last, ca.curFlags);
        if (ca.curFlags[13]) {
            if (w < pSpace / 2.0f) {
                return Math.min(w, ca.curWidth);
            }
            return Math.min(ca.curWidth, pSpace / 2.0f);
        }
        if (offset < 2) {
            return Math.min(w, ca.curWidth);
        }
        CharWidthCalc.classifyChar(ca.runCache.charAt(offset - 2, 1), ca.prevFlags);
        if (ca.prevFlags[13]) {
            return Math.min(ca.curWidth, pSpace / 2.0f);
        }
        if (ca.allowEnglishNewLineInWord && !ctx.noWrap) {
            return w;
        }
        return Math.min(ca.curWidth + pSpace, w);
    }

    private static float adjustEdgeSpacing(int offset, float w, char last, char char0, CompositeView parentView, LayoutContext ctx, ParagraphAttributes para, CharAttributes ca, TextModel textModel) {
        Document2 doc = parentView.getDocument();
        CharWidthCalc.classifyChar(char0, ca.nextFlags);
        float p = CharWidthCalc.measureChar(offset - 1, last, doc, textModel, parentView, ctx, para, ca, 1, true);
        float pSpace = ca.metricsTable.getSpacingAt(offset - 1, p);
        if (ca.nextFlags[13]) {
            return Math.min(ca.curWidth, pSpace / 2.0f);
        }
        CharWidthCalc.classifyChar(last, ca.curFlags);
        if (!ca.curFlags[9] && ca.curFlags[8]) {
            if (ca.curFlags[13]) {
                return Math.min(ca.curWidth, pSpace / 2.0f);
            }
            if (offset < 2) {
                return Math.min(w, ca.curWidth);
            }
            char pLast = ca.runCache.charAt(offset - 2, 1);
            CharWidthCalc.classifyChar(pLast, ca.prevFlags);
            if (ca.prevFlags[13]) {
                return Math.min(w, ca.curWidth);
            }
            if (ca.prevFlags[2]) {
                return Math.min(w, ca.curWidth);
            }
            if (!ca.prevFlags[9] && ca.prevFlags[6]) {
                if (ca.allowEnglishNewLineInWord && !ctx.noWrap) {
                    float ppSpace = CharWidthCalc.measureChar(offset - 2, pLast, doc, textModel, parentView, ctx, para, ca, 1, true);
                    float ss = ca.metricsTable.getSpacingAt(offset - 2, ppSpace);
                    return Math.min(ca.curWidth + pSpace + ss, w);
                }
                return Math.min(ca.curWidth + pSpace, w);
            }
            return Math.min(ca.curWidth + pSpace, w);
        }
        if (ca.curFlags[2] || ca.curFlags[1]) {
            if (offset < 2) {
                return Math.min(w, ca.curWidth);
            }
            CharWidthCalc.classifyChar(ca.runCache.charAt(offset - 2, 1), ca.prevFlags);
            if (ca.prevFlags[13]) {
                return Math.min(w, ca.curWidth);
            }
            if (ca.curFlags[13]) {
                if (!ca.prevFlags[9] && ca.prevFlags[6]) {
                    if (ca.allowEnglishNewLineInWord) {
                        return w;
                    }
                    return Math.min(ca.curWidth + pSpace, w);
                }
                return Math.min(ca.curWidth + pSpace, w);
            }
            if (!ca.prevFlags[9] && ca.prevFlags[6]) {
                return Math.min(w, ca.curWidth);
            }
            return Math.min(ca.curWidth + pSpace, w);
        }
        if (ca.curFlags[5] || ca.curFlags[6]) {
            if (ca.curFlags[9]) {
                return Math.min(ca.curWidth, pSpace / 2.0f);
            }
            if (offset < 2) {
                return Math.min(w, ca.curWidth);
            }
            char pLast = ca.runCache.charAt(offset - 2, 1);
            CharWidthCalc.classifyChar(pLast, ca.prevFlags);
            if (ca.curFlags[6]) {
                if (ca.curFlags[13]) {
                    return Math.min(w, ca.curWidth);
                }
                if (ca.prevFlags[9] && ca.prevFlags[6]) {
                    if (ca.allowEnglishNewLineInWord) {
                        float ppSpace = CharWidthCalc.measureChar(offset - 2, pLast, doc, textModel, parentView, ctx, para, ca, 1, true);
                        float ss = ca.metricsTable.getSpacingAt(offset - 2, ppSpace);
                        return Math.min(ca.curWidth + pSpace + ss, w);
                    }
                    return Math.min(ca.curWidth + pSpace, w);
                }
                return Math.min(ca.curWidth + pSpace, w);
            }
            if (ca.prevFlags[13]) {
                if (!ca.prevFlags[9]) {
                    if (ca.allowEnglishNewLineInWord) {
                        return Math.min(ca.curWidth + pSpace, w);
                    }
                    return Math.min(w, ca.curWidth);
                }
                return Math.min(ca.curWidth, w);
            }
            if (!ca.prevFlags[9] && ca.prevFlags[6]) {
                if (ca.allowEnglishNewLineInWord) {
                    float ppSpace = CharWidthCalc.measureChar(offset - 2, pLast, doc, textModel, parentView, ctx, para, ca, 1, true);
                    float ss = ca.metricsTable.getSpacingAt(offset - 2, ppSpace);
                    return Math.min(ca.curWidth + pSpace + ss, w);
                }
                return Math.min(ca.curWidth + pSpace, w);
            }
            return Math.min(ca.curWidth + pSpace, w);
        }
        if (w < pSpace / 2.0f) {
            return Math.min(w, ca.curWidth);
        }
        if (ca.curFlags[3]) {
            return w;
        }
        return Math.min(ca.curWidth, pSpace / 2.0f);
    }
}
