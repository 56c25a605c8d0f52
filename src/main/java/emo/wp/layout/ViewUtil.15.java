package emo.wp.layout;

import emo.graphics.shape.AutoShape;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.api.text.view.LayoutFormulaView;
import emo.i.i.layout.LayoutView;
import emo.commonkit.MeasureUtil;
import emo.commonkit.border.BorderFactory;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontFamilyGroup;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.i18n.RuleBasedBreakIterator;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.model.TextModel;
import emo.simpletext.model.TextSegment;
import emo.drawing.shape.ShapeHelper;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.AttributeStyleManager;

import java.util.Arrays;

public final class ViewUtil {

    public static final char[] tatweelChars = {0x0640};

    /**
     * Measures the text of a paragraph. The result holds the widest run between breakable
     * spaces plus margins, and the widest break segment limited to the maximal line width.
     * Returns null when the text uses fit-width or two-line characters.
     */
    private static float[] measureBlock(Document2 doc, Paragraph element,
                                        LayoutContext lc, ParagraphAttributes pAttr, CharAttributes aCharAttributes, TextModel tm, long blockStart, long paraStart, long endOffset, float process, float maxWidth, boolean isPageLeft) {
        try {
            float maxLineWidth = MeasureUtil.scaleValue(1584.0F);
            RuleBasedBreakIterator ba = (RuleBasedBreakIterator) FontNameUtil.getLineBreakIterator();
            LayoutView view = null;
            float brushWidth = 0.0F;
            float segmentMax = 0.0F;
            float[] sizeResult = null;
            try {
                if (aCharAttributes != null) {
                    ba.beginIterator(aCharAttributes.chars, isPageLeft);
                }

                ba.lock();

                if (aCharAttributes.segments == null) {
                    CharWidthCalc.buildSegments(
                            doc,
                            blockStart,
                            paraStart,
                            endOffset,
                            lc,
                            aCharAttributes,
                            true);
                }

                AttributeStyleManager attrStyleManager = (AttributeStyleManager) doc.getAttributeStyleManager();
                boolean justify = lc.justify;
                boolean adjustChars = lc.adjustChars || aCharAttributes.hasCharScale
                        || aCharAttributes.hasCharSpacing || aCharAttributes.hasKerning;

                TextSegment line = aCharAttributes.segments.getSegment();
                int pos = line.pos;
                int textEnd = pos + line.count;
                ba.beginIterator(true, false);
                ba.setText(line, pos);

                CharStyle charStyle = null;
                CompositeFont fontInfo = null;
                FontFamilyGroup font = null;
                short[] border = null;
                short[] borderSet = null;
                short[] prevBorder = null;
                short[] prevBorderSet = null;
                boolean hidden = false;
                boolean sameAttrs = false;
                // 0: text, 1: shape, 2: embedded view
                int charKind = 0;
                boolean firstSegment = true;
                float implicitLineBorderWidth = 0.0F;
                float charWidth = 0.0F;

                while (pos < textEnd) {
                    char ch = line.charAt(pos);

                    if (ch != '\b' && aCharAttributes.segments.isHidden(pos)) {
                        pos++;
                        continue;
                    }

                    int segmentEnd = ba.following(pos);
                    if (segmentEnd == textEnd && pos == --segmentEnd) {
                        break;
                    }
                    if (segmentEnd <= pos) {
                        segmentEnd = pos + 1;
                    }

                    if (ch == '\u0010' || ch == '\u0011' || ch == ' '
                            || ch == '\u3000' || ch == '\u2003'
                            || (ch >= '\n' && ch <= '\u000f')) {
                        if (charStyle == null) {
                            aCharAttributes.attrSets = aCharAttributes.segments.getAttrSets(pos, 0,
                                    aCharAttributes.attrSets);
                            font = FontCache.getFont(aCharAttributes.attrSets[0],
                                    aCharAttributes.attrSets[1], attrStyleManager,
                                    false);
                            fontInfo = FontCache.getFontInfo(font);
                            charStyle = attrStyleManager.getCharFontAttrsForView(tm,
                                    aCharAttributes.attrSets[0],
                                    aCharAttributes.attrSets[1],
                                    aCharAttributes.attrSets[0].getOtherAttr());
                            if (attrStyleManager.getTextAdjustWidth(aCharAttributes.attrSets[0]) > 0
                                    || attrStyleManager.getDoubleline(aCharAttributes.attrSets[0]) > 0) {
                                return null;
                            }
                        }

                        if (ch != ' ' && ch != '\u3000' && ch != '\u2003') {
                            brushWidth = Math.max(charWidth, brushWidth);
                            charWidth = 0.0F;
                        } else {
                            boolean applyCharWidth = false;
                            if (justify && ch == ' '
                                    && !FontNameUtil.isSymbolFont(fontInfo
                                    .getNormalFont().getName())) {
                                applyCharWidth = FontNameUtil
                                        .needsAsianSpace(
                                                pos == 0 ? '\0' : line
                                                        .charAt(pos),
                                                line.charAt(pos + 1));
                            }

                            float offset = applyCharWidth ? fontInfo.asianFont
                                    .measureMaxAdvance(charStyle)
                                    : fontInfo.measureUnicodeChar(ch,
                                    charStyle, true, 0);

                            pos = pos + 1;
                            charWidth += offset;
                            segmentEnd = pos;
                        }
                        pos = segmentEnd;
                        sameAttrs = false;
                    } else {
                        float segmentWidth = 0.0F;
                        int segmentStart = pos;
                        int nextOffset = segmentEnd;

                        while (pos < segmentEnd) {
                            if (!sameAttrs) {
                                hidden = aCharAttributes.segments.isHidden(pos);
                            }
                            char c = line.charAt(pos);

                            if (hidden && c != '\b') {
                                sameAttrs = aCharAttributes.segments.hasSameAttrs(pos, 1);
                                if (pos == segmentStart) {
                                    segmentStart++;
                                }
                                pos++;
                                continue;
                            }

                            if (c == ' ' || c == '\u3000' || c == '\u2003') {
                                boolean applyCharWidth = false;
                                if (justify && c == ' '
                                        && !FontNameUtil.isSymbolFont(fontInfo
                                        .getNormalFont().getName())) {
                                    applyCharWidth = FontNameUtil
                                            .needsAsianSpace(
                                                    pos == 0 ? '\0' : line
                                                            .charAt(pos),
                                                    pos == (textEnd - 1) ? '\0' : line
                                                            .charAt(pos + 1));
                                }

                                segmentWidth = applyCharWidth ? fontInfo.asianFont
                                        .measureMaxAdvance(charStyle) : fontInfo
                                        .measureUnicodeChar(c, charStyle, true, 0);
                                charWidth += segmentWidth;
                                nextOffset = pos + 1;
                                break;
                            }

                            if (c >= '\n' && c <= '\u000f') {
                                brushWidth = Math.max(charWidth, brushWidth);
                                charWidth = 0.0F;
                            }

                            short[] charBorder;
                            short[] borderSetting;
                            if (!sameAttrs) {
                                aCharAttributes.attrSets = aCharAttributes.segments.getAttrSets(pos, 0,
                                        aCharAttributes.attrSets);
                                font = FontCache.getFont(aCharAttributes.attrSets[0],
                                        aCharAttributes.attrSets[1], attrStyleManager,
                                        false);
                                fontInfo = FontCache.getFontInfo(font);
                                charStyle = attrStyleManager.getCharFontAttrsForView(tm,
                                        aCharAttributes.attrSets[0],
                                        aCharAttributes.attrSets[1],
                                        aCharAttributes.attrSets[0].getOtherAttr());
                                if (attrStyleManager.getTextAdjustWidth(aCharAttributes.attrSets[0]) > 0
                                        || attrStyleManager.getDoubleline(aCharAttributes.attrSets[0]) > 0) {
                                    return null;
                                }

                                if (c == '\b') {
                                    charKind = 1;
                                } else {
                                    AttributeSet2 attrs = aCharAttributes.attrSets[0];
                                    short[] attributes = attrs.getAttributes(doc);
                                    int layoutFlags = attrStyleManager.getAttribute(attributes,
                                            16040, 64) >> 2 & 3;
                                    if ((layoutFlags == 0 || layoutFlags == 2)
                                            && attrStyleManager.getAttribute(attributes, -282) <= 0
                                            && attrStyleManager.getAttribute(attributes, -277) != 1
                                            && attrStyleManager.getAttribute(attrs.getOtherAttr(), 32733) < 0) {
                                        charKind = 0;
                                    } else {
                                        charKind = 2;
                                    }
                                }

                                charBorder = attrStyleManager.getCharBorder(
                                        aCharAttributes.attrSets[0],
                                        aCharAttributes.attrSets[1]);
                                float lineBorderWidth;
                                if (charBorder != null) {
                                    aCharAttributes.borderFlag = false;
                                    lineBorderWidth = BorderFactory.computeLineWidth(attrStyleManager
                                            .getBorderLineType(charBorder), attrStyleManager
                                            .getBorderWidth(charBorder)
                                            * MeasureUtil.pixelsPerPoint);
                                    borderSetting = attrStyleManager
                                            .getBorderSetting(
                                                    aCharAttributes.attrSets[0],
                                                    aCharAttributes.attrSets[1]);
                                    if (borderSetting != null
                                            && attrStyleManager
                                            .getBorderHasShadow(borderSetting)) {
                                        lineBorderWidth *= 2.0F;
                                    }
                                } else {
                                    borderSetting = null;
                                    lineBorderWidth = 0.0F;
                                }

                                if (border != null && (border != charBorder || !Arrays.equals(borderSet, borderSetting))) {
                                    if (pos > segmentStart) {
                                        segmentWidth += implicitLineBorderWidth;
                                    }
                                    charWidth += implicitLineBorderWidth;
                                }
                                implicitLineBorderWidth = lineBorderWidth;
                                prevBorder = border;
                            } else {
                                borderSetting = borderSet;
                                charBorder = border;
                                borderSet = prevBorderSet;
                            }

                            if (charKind == 1) {
                                com.android.a.a.d.p.b rect = new com.android.a.a.d.p.b();
                                AutoShape shape = ShapeHelper.getShape(doc,
                                        attrStyleManager.getAutoshape(aCharAttributes.attrSets[0]));
                                if (shape == null) {
                                    border = charBorder;
                                    if (pos == segmentStart) {
                                        segmentStart++;
                                    }
                                    prevBorderSet = borderSet;
                                    borderSet = borderSetting;
                                    pos++;
                                    continue;
                                }
                                byte layoutType = shape.getLayoutType();
                                if (layoutType > 3 && (layoutType != 6 || hidden)) {
                                    if (pos == segmentStart) {
                                        segmentStart++;
                                    }
                                } else if (layoutType != 6) {
                                    segmentMax = Math.max(segmentMax,
                                            shapeHeight(doc, element, lc, aCharAttributes,
                                                    aCharAttributes.attrSets[0], shape));
                                } else {
                                    float shapeWidth = WPShapeUtil.getRealRect(shape, rect).c;
                                    segmentWidth += shapeWidth;
                                    charWidth += shapeWidth;
                                    if (firstSegment) {
                                        segmentMax += process;
                                        segmentMax += aCharAttributes.marginLeft + aCharAttributes.marginRight;
                                        segmentMax += aCharAttributes.indentMode == 1 ? aCharAttributes.indentValue : 0.0F;
                                    }
                                }
                            } else if (charKind == 2) {
                                long leafOffset = pos + blockStart;
                                int leafEnd = (int) (doc.getLeafEndOffset(leafOffset) - blockStart);
                                if (view == null) {
                                    view = ViewFactory.createView(element, (short) 4, doc);
                                }
                                LayoutFormulaView viewObj = (LayoutFormulaView) ViewFactory
                                        .createView(doc.getLeaf(leafOffset), (short) 0, doc);
                                viewObj.setParent(view);
                                viewObj.setStartOffset(pos);
                                viewObj.setEndOffset(leafEnd);
                                viewObj.layoutElement(doc, element, lc, aCharAttributes, pAttr);
                                float viewWidth = viewObj.measureRange(doc, lc, aCharAttributes);
                                segmentWidth += viewWidth;
                                charWidth += viewWidth;
                                viewObj.dispose();
                                if (leafEnd >= segmentEnd) {
                                    border = charBorder;
                                    prevBorderSet = borderSet;
                                    borderSet = borderSetting;
                                    nextOffset = leafEnd;
                                    break;
                                }
                                pos = leafEnd;
                            } else {
                                float width;
                                if (c == '\t') {
                                    width = measureTab(doc, lc, pAttr, aCharAttributes, charWidth, element, pos, maxWidth);
                                    if (pos == segmentStart) {
                                        segmentWidth += width;
                                    }
                                } else {
                                    width = fontInfo.measureUnicodeChar(c, charStyle,
                                            attrStyleManager.isFarEastScript(aCharAttributes.attrSets[0]),
                                            font.fontIndex);
                                    if (adjustChars) {
                                        width = CharWidthCalc.adjustWidth(pos, width, null, lc, pAttr, aCharAttributes, doc);
                                    }
                                    segmentWidth += width;
                                }
                                charWidth += width;
                            }

                            prevBorderSet = borderSet;
                            if (charBorder != null) {
                                // border width at the start of a bordered run
                                if (pos == segmentStart) {
                                    segmentWidth += implicitLineBorderWidth;
                                } else if (!sameAttrs) {
                                    if (charBorder != prevBorder || !Arrays.equals(prevBorderSet, borderSetting)) {
                                        segmentWidth += implicitLineBorderWidth;
                                    }
                                }

                                if (firstSegment && pos == segmentStart) {
                                    charWidth += implicitLineBorderWidth;
                                } else if (pos > segmentStart && pos < segmentEnd && !sameAttrs) {
                                    if (charBorder != prevBorder || !Arrays.equals(prevBorderSet, borderSetting)) {
                                        charWidth += implicitLineBorderWidth;
                                    }
                                }
                            }

                            borderSet = borderSetting;
                            border = charBorder;
                            if (segmentWidth + aCharAttributes.marginLeft + aCharAttributes.marginRight > maxLineWidth) {
                                break;
                            }
                            sameAttrs = aCharAttributes.segments.hasSameAttrs(pos, 1);
                            pos++;
                        }

                        if (border != null) {
                            segmentWidth += implicitLineBorderWidth;
                        }
                        float total = segmentWidth + (aCharAttributes.marginLeft + aCharAttributes.marginRight);
                        if (firstSegment) {
                            total = total + (aCharAttributes.indentMode == 1 ? aCharAttributes.indentValue : 0.0F) + process;
                        }
                        if (firstSegment) {
                            segmentMax = total;
                        }
                        float clamped = total >= maxLineWidth ? maxLineWidth : total;
                        if (segmentMax <= maxLineWidth) {
                            segmentMax = Math.max(segmentMax, clamped);
                        } else {
                            segmentMax = Math.min(segmentMax, maxLineWidth);
                        }
                        sameAttrs = aCharAttributes.segments.hasSameAttrs(nextOffset - 1, 1);
                        firstSegment = false;
                        pos = nextOffset;
                    }

                    if (pos >= textEnd - 1) {
                        break;
                    }
                }

                float lastWidth = border != null ? charWidth + implicitLineBorderWidth : charWidth;
                brushWidth = Math.max(brushWidth, lastWidth);
            } catch (Exception e) {
                // a failed measurement keeps the widths gathered so far
            } finally {
                sizeResult = aCharAttributes.sizeResult;
                if (sizeResult == null || sizeResult.length != 2) {
                    sizeResult = new float[2];
                    aCharAttributes.sizeResult = sizeResult;
                }
                sizeResult[0] = brushWidth
                        + (aCharAttributes.marginLeft
                        + aCharAttributes.marginRight
                        + (aCharAttributes.indentMode == 1 ? aCharAttributes.indentValue
                        : 0.0F)) + process;
                sizeResult[1] = segmentMax;

                if (view != null) {
                    view.dispose();
                }

                ba.endIterator();

                ba.unlock();
            }
            return sizeResult;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

}
