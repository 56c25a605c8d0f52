package emo.wp.layout;

import com.android.a.a.ae;
import com.android.a.a.ah;
import com.android.a.a.e_2;
import emo.commonkit.MeasureUtil;
import emo.commonkit.border.ManagedBorderBox;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.i18n.RuleBasedBreakIterator;
import emo.editor.control.EditableObject;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.ViewBounds;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import app.shape.edit.LayoutHelper;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.TextModel;
import emo.simpletext.model.TextSegment;
import emo.simpletext.table.TableHelper;
import app.wp.control.ControlUtil;
import emo.wp.funcs.adjustWidth.AWHandler;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.AttributeStyleManager;

/**
 * Measuring helpers for laid out text and views.
 */
public final class ViewUtil {

    private static long[] defaultLongArray;

    private static ah dashedStroke = new e_2(1.0F, 0, 1, 10.0F, new float[]{1.0F, 1.0F}, 0.0F);

    public static final float ONE_POINT = MeasureUtil.pixelsPerPoint;

    public static final char[] KASHIDA_CHARS = {'\u0640'};

    public static final float TWELVE_POINTS = MeasureUtil.pixelsPerPoint * 12.0F;

    private static AttributeSet2[] attrPool = new AttributeSet2[2];

    private static ae scratch;

    static {
        ViewUtil.scratch = new ae();
    }

    public static final float clamp(final float min, final float max,
                                    final float value) {
        float f;
        if (value < min) {
            f = min;
        } else if (value > max) {
            f = max;
        } else {
            f = value;
        }
        return f;
    }

    public static float alignedCharOffset(final float startOffset,
            final float totalWidth, final int layoutAlignment,
            final int charType, final int scriptType, final CompositeFont font,
            final CharStyle charStyle, final char ch,
            final boolean isComplex, final int fontFlags,
            final boolean isSymbolBlock) {
        float charWidth;
        final float charOffset = startOffset;
        float alignedOffset = startOffset;
        if (charStyle.firstLineIndent > 0.0f) {
            final float firstIndent = charStyle.firstLineIndent;
            charStyle.firstLineIndent = 0.0f;
            charWidth = 0.0f;
            if (charType == 0) {
                if (scriptType != 0) {
                    charWidth = font.measureCharWithFallback(ch, charStyle,
                            isComplex, fontFlags);
                } else {
                    charWidth = FontNameUtil.measureChar(font, ch, charStyle,
                            isComplex, fontFlags);
                }
            } else if (charType == 1) {
                if (scriptType == 2) {
                    if ((fontFlags & 0x10) == 0x0) {
                        if ((fontFlags & 0x1) != 0x0
                                && FontNameUtil.isArabicForm(ch, fontFlags)) {
                            charWidth = font.arabFont.measureCharWithFlags(ch,
                                    charStyle, isComplex, fontFlags);
                        } else {
                            charWidth = font.measureCharWithFlags(ch, charStyle,
                                    isComplex, fontFlags);
                        }
                    } else {
                        charWidth = font.measureChar(ch, charStyle, isComplex);
                    }
                } else if (scriptType != 1 && scriptType != 3) {
                    charWidth = FontNameUtil.measureScriptChar(font, ch, charStyle, isComplex,
                            fontFlags, isSymbolBlock);
                } else if ((fontFlags & 0x10) == 0x0) {
                    charWidth = font.measureCharWithFlags(ch, charStyle,
                            isComplex, fontFlags);
                } else {
                    charWidth = font.measureChar(ch, charStyle, isComplex);
                }
            } else if (charType == 2) {
                if (FontNameUtil.useNormalFont(ch)) {
                    charWidth = font.normalFont.measureUnicodeChar(ch, charStyle,
                             isComplex, fontFlags);
                } else {
                    charWidth = font.measureUnicodeChar(ch, charStyle, isComplex,
                            fontFlags);
                }
            }
            if (layoutAlignment == 1) {
                final float indent = (totalWidth - charWidth) / 2.0f;
                alignedOffset = ((scriptType == 3) ? (charOffset - indent)
                        : (charOffset + indent));
            } else if (layoutAlignment == 2) {
                alignedOffset = totalWidth - charWidth + charOffset;
            }
            charStyle.firstLineIndent = firstIndent;
        }
        return alignedOffset;
    }

    public static float rotateAngle(final int bodyScrollLock, final float rotation) {
        float r = rotation;
        if (bodyScrollLock == 2) {
            r += 90.0f;
            if (r > 360.0f) {
                r -= 360.0f;
            }
        } else if (bodyScrollLock == 3) {
            r = Math.abs(rotation - 90.0f);
        } else if (bodyScrollLock == 1) {
            r += 180.0f;
            if (r > 360.0f) {
                r -= 360.0f;
            }
        }
        return r;
    }

    public static float sectionSpan(final Document2 document,
                                    final long offset) {
        final STAttrStyleManager attributeStyleManager = document.getAttributeStyleManager();
        final Paragraph p = document.getSection(offset);
        if (p != null) {
            final short[] style = attributeStyleManager.getSectionGrid(p);
            final int type = attributeStyleManager.getGridType(style);
            if (type == 2 || type == 3) {
                return attributeStyleManager.getLineCharSpan(style);
            }
        }
        final short[] stylearray = attributeStyleManager.getStyle(0);
        float lineSpan = attributeStyleManager.getAttribute(stylearray, -304) / 1000.0f
                * (attributeStyleManager.getAttribute(stylearray, -290) / 100.0f)
                + attributeStyleManager.getAttribute(stylearray, -293) * 2 / 100.0f;
        if (!(lineSpan > 0.0f)) {
            lineSpan = 0.0f;
        }
        return lineSpan;
    }

    public static float measureTextHeight(final Document2 document,
            final Paragraph paragraph, final LayoutContext context,
            final ParagraphAttributes paragraphAttributes,
            final CharAttributes charAttributes, final TextModel model,
            final long x, final float baseSymH) {
        final long leafstart = paragraph.getStartOffset(document);
        final long end = paragraph.getEndOffset(document);
        if (end - leafstart == 1L) {
            final char c = document.getChar(leafstart);
            if (c == '\r' || c == '\n') {
                return 0.0f;
            }
        }
        float maxline = 0.0f;
        float lineWidth = 0.0f;
        boolean empty = false;
        try {
            try {
                if (charAttributes.textRuns == null) {
                    CharWidthCalc.buildRuns(document, leafstart, end, x, context, charAttributes);
                }
                final TextSegment data = charAttributes.textRuns.getText();
                final AttributeStyleManager attributeStyleManager = (AttributeStyleManager) document.getAttributeStyleManager();
                int offset = data.begin;
                final int limit = offset + data.count;
                int run = 0;
                while (charAttributes.textRuns.isHidden(offset) && offset < limit) {
                    offset = charAttributes.textRuns.getRunEnd(run);
                    ++run;
                }
                if (offset >= limit) {
                    empty = true;
                } else {
                    charAttributes.runAttrs = charAttributes.textRuns.getAttributes(offset, 2, charAttributes.runAttrs);
                    CompositeFont currentFont = FontCache.getFont(FontCache.resolveFontKey(charAttributes.runAttrs[0], charAttributes.runAttrs[1], attributeStyleManager, false));
                    CharStyle currentStyle = attributeStyleManager.getCharFontAttrsForView(model, charAttributes.runAttrs[0], charAttributes.runAttrs[1], charAttributes.runAttrs[0].getOtherAttr());
                    boolean lastChineseFlag = true;
                    for (; offset < limit; ++offset) {
                        if (charAttributes.textRuns.isHidden(offset)) {
                            lastChineseFlag = false;
                            continue;
                        }
                        if (!lastChineseFlag) {
                            charAttributes.runAttrs = charAttributes.textRuns.getAttributes(offset, 2, charAttributes.runAttrs);
                            currentFont = FontCache.getFont(FontCache.resolveFontKey(charAttributes.runAttrs[0], charAttributes.runAttrs[1], attributeStyleManager, false));
                            currentStyle = attributeStyleManager.getCharFontAttrsForView(model, charAttributes.runAttrs[0], charAttributes.runAttrs[1], charAttributes.runAttrs[0].getOtherAttr());
                        }
                        final char c2 = data.charAt(offset);
                        if (c2 == '\t') {
                            float n = context.tabWidth;
                            if (ControlUtil.isWordDocument(document.getContentType())) {
                                n = document.getAttributeStyleManager().getDocTab(paragraph) * MeasureUtil.pixelsPerPoint;
                            }
                            lineWidth += n;
                        } else {
                            final float n = currentFont.measureUnicodeChar(c2, currentStyle, attributeStyleManager.isFarEastScript(charAttributes.runAttrs[0]), 0);
                            lineWidth += CharWidthCalc.adjustCharWidth(offset, n, null, context, paragraphAttributes, charAttributes, document);
                        }
                        lastChineseFlag = charAttributes.textRuns.isSameAttrs(offset, 1);
                        if (c2 == '\u000b') {
                            maxline = Math.max(maxline, lineWidth);
                            lineWidth = 0.0f;
                        }
                    }
                }
            } catch (Exception ex) {
                // an error keeps the widths measured so far
            }
        } finally {
            if (charAttributes.textRuns != null) {
                charAttributes.textRuns.release();
            }
            if (charAttributes.runCache != null) {
                charAttributes.runCache.clear();
            }
        }
        if (empty) {
            return 0.0f;
        }
        return Math.max(maxline, lineWidth) + (charAttributes.startIndent + charAttributes.endIndent + ((charAttributes.hangingType == 1) ? charAttributes.hangingIndent : 0.0f)) + baseSymH;
    }

    private static float shapeHeight(final Document2 document,
            final Paragraph paragraph, final LayoutContext context,
            final CharAttributes charAttributes, final AttributeSet2 autoshape,
            final EditableObject object) {
        final boolean hidden = ((AttributeStyleManager) document
                .getAttributeStyleManager()).isHiddenForView2(autoshape, paragraph.getAttributes(), context, true);
        if (hidden || object == null) {
            return 0.0f;
        }
        if (context.viewMode == 0 || object.getWrapStyle() != 0) {
            if (LayoutHelper.isMarkShape(object)
                    && ((WPShapeMediator) (document.getHandler(2)))
                            .isMarkHide()) {
                return 0.0f;
            }
            if (!hidden) {
                return WPShapeUtil
                        .getRealRect(object, new com.android.a.a.d.p.b()).c;
            }
        }
        return 0.0f;
    }

    public static float measureHeight(final Document2 document,
            final LayoutView view) {
        return measureViewHeight(document, view, null, null);
    }

    public static float measureViewHeight(final Document2 document,
            final LayoutView view, final LayoutContext context,
            final CharAttributes charAttributes) {
        ViewBounds shapeBar = NodeFactory.obtainBounds();
        final RuleBasedBreakIterator breakIterator = (RuleBasedBreakIterator) FontNameUtil.getLineBreakIterator();
        breakIterator.lock();
        float maxOffset = 0.0f;
        try {
            final long s = view.getStartOffset(document);
            final long e = view.getEndOffset(document);
            AWHandler h = null;
            if (document.existHandler(21)) {
                h = (AWHandler) document.getHandler(21);
            }
            final AttributeStyleManager attrs = (AttributeStyleManager) document.getAttributeStyleManager();
            final TextSegment data = document.getText(s, e - s);
            int p = data.begin;
            final int limit = data.begin + data.count;
            breakIterator.beginIterator(true, false);
            final float rightMostPos = view.getRightInset();
            breakIterator.setText(data, p);
            boolean moreThanOnePointers = false;
            if (charAttributes != null && charAttributes.textRuns != null) {
                moreThanOnePointers = charAttributes.textRuns.hasShapes();
            }
            long lineStart = s;
            float offset = 0.0f;
            boolean line = true;
            while (p < limit) {
                int breakend = breakIterator.following(p);
                if (breakend <= p) {
                    breakend = p + 1;
                }
                final char ch = data.charAt(p);
                if (ch == ' ' || ch == '\u3000' || ch == '\u2003'
                        || ch == '\t' || (ch >= '\n' && ch <= '\u000f')) {
                    p = breakend;
                    continue;
                }
                final boolean fullLine;
                if (FontNameUtil.isFullLineChar(ch, true, 0)) {
                    final long pos = p + s;
                    if (pos - data.begin < lineStart) {
                        maxOffset = Math.max(maxOffset, offset + rightMostPos);
                        p = breakend;
                        continue;
                    }
                    lineStart = document.getLeafEndOffset(pos - data.begin);
                    fullLine = true;
                } else {
                    fullLine = false;
                }
                if (moreThanOnePointers) {
                    for (int i = p; i < breakend; ++i) {
                        if (data.charAt(i) == '\b') {
                            final AttributeSet2 autoshape = document.getLeaf(i + s - data.begin).getAttributes();
                            final EditableObject shape = TableHelper
                                    .getObjectByIndex(document,
                                            attrs.getAutoshape(autoshape));
                            if (shape != null
                                    && shape.getLayoutType() <= 3L) {
                                maxOffset = Math.max(maxOffset,
                                        shapeHeight(document,
                                                view.getElement(),
                                                context, charAttributes,
                                                autoshape, shape));
                            }
                        }
                    }
                }
                final long startChar = p + s - data.begin;
                long endChar = breakend + s - data.begin;
                shapeBar = view.modelToView(startChar, false, shapeBar);
                if (shapeBar == null) {
                    break;
                }
                LayoutView leafView = view;
                while (leafView != null && leafView.getChildView() != null) {
                    leafView = leafView.getChildView(startChar, false);
                }
                if (leafView != null && h != null) {
                    if (attrs.getTextAdjustWidth(leafView.getElement()) > 0) {
                        float shift = endChar;
                        endChar = h.getAWLeafEnd(leafView);
                        final float awEnd = endChar;
                        if (!(shift > awEnd)) {
                            shift = awEnd - shift;
                        }
                        breakend = (int) (breakend + shift);
                    }
                }
                if (leafView != null) {
                    ManagedBorderBox border = (ManagedBorderBox) leafView.getBorder();
                    if (border != null) {
                        if ((float) leafView.getStartOffset(document) == startChar) {
                            final LayoutView preView = leafView.getPreView();
                            if (preView == null || preView.getBorder() != border) {
                                border = null;
                            }
                        }
                        if (border != null) {
                            shapeBar.x -= border.getBorderWidth();
                        }
                    }
                }
                final float startX;
                if (line) {
                    if (p == data.begin) {
                        startX = 0.0f;
                    } else {
                        startX = shapeBar.x;
                    }
                    line = false;
                } else {
                    startX = shapeBar.x;
                }
                shapeBar = view.modelToView(endChar, true, shapeBar);
                if (shapeBar == null) {
                    break;
                }
                LayoutView endView;
                for (endView = view; endView != null && endView.getChildView() != null; endView = endView.getChildView(endChar, true)) {
                }
                if (endView != null) {
                    ManagedBorderBox border = (ManagedBorderBox) endView.getBorder();
                    if (border != null) {
                        if (endView.getEndOffset(document) == endChar) {
                            final LayoutView nextView = endView.getNextView();
                            if (nextView == null || nextView.getBorder() != border) {
                                border = null;
                            }
                        }
                        if (border != null) {
                            shapeBar.x += border.getBorderWidth();
                        }
                    }
                }
                if (fullLine) {
                    offset = shapeBar.x - startX;
                }
                maxOffset = Math.max(maxOffset, shapeBar.x - startX + rightMostPos);
                p = breakend;
            }
            breakIterator.endIterator();
            if (line) {
                maxOffset = view.getLeftInset() + rightMostPos;
                if (view.getType() == 3)
                {
                    ParaView pv = (ParaView) view;
                    if (pv.getBNView() != null)
                    {
                        maxOffset += view.getChildView().getX();
                    }
                }
                if (!(maxOffset > 0.0f)) {
                    maxOffset = 0.0f;
                }
            }
            TextSegment.recycle(data);
        } catch (Exception ex) {
            // an error keeps the width measured so far
        } finally {
            if (shapeBar != null) {
                shapeBar.recycle();
            }
            breakIterator.unlock();
        }
        return maxOffset;
    }

    public static final float wordWidth(final Document2 doc, final LayoutContext context, final float startX, final float directionStart, final float availWidth, final STWord word) {
        return computeBalloonWidth(doc, context, startX, directionStart, availWidth, word, false);
    }
}
