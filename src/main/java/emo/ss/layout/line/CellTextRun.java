package emo.ss.layout.line;

import android.graphics.Canvas;

import com.android.a.a.g;
import com.android.a.a.k;
import com.android.a.a.aa;
import com.android.a.a.ae;

import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.StyledView;
import emo.i.i.layout.ViewBounds;
import emo.commonkit.ConstantPool;
import emo.commonkit.FillAttrKit;
import emo.commonkit.MeasureUtil;
import emo.commonkit.border.ManagedBorderBox;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontFamilyGroup;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.font.FontNameUtil;
import emo.gradient.ExtendedGradientSpec;
import emo.simpletext.layout.BaseElement;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.ElementDecoration;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.layout.TextLayoutEngine;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextSegment;
import emo.ss.celleditor.CellTextLayout;
import emo.ss.font.cache.FallbackFontMetrics;
import emo.ss.font.cache.FontCache;
import emo.wp.layout.ViewUtil;
import emo.wp.model.AttributeTextBuilder;

public class CellTextRun extends BaseElement implements StyledView, emo.api.text.view.RunView { // the run the cell line (ss LineView) casts its children to

    private FallbackFontMetrics metrics;
    private com.android.a.a.g fontColor;
    private CharStyle attributes;
    private ExtendedGradientSpec paintCache;
    public ElementDecoration textEffects;
    private int relativeStart;
    private int spanLength;
    private int cachedOffset = -1;
    private int styleFlags;


    private byte viewFlags;

    private float extraOffset;

    private byte layoutFlags;

    private float leftInset;
    private float rightInset;

    private byte kind;

    private int measureFlags;

    private byte alignFlags;

    private byte bidiLevel;

    private float spacing;

    private byte paintMode;
    /** The position setPosition keeps (as in PhoneticRun). */
    private byte position;

    public CellTextRun(Paragraph p) {
        this.element = p;
    }

    private void copyStateFrom(CellTextRun source) {
        metrics = source.metrics;
        attributes = source.attributes;
        fontColor = source.fontColor;
        viewFlags = source.viewFlags;
        leftInset = source.leftInset;
        rightInset = source.rightInset;
        border = source.border;
        shading = source.shading;
        measureFlags = source.measureFlags;
        cachedOffset = source.cachedOffset;
        textEffects = source.textEffects != null ? (ElementDecoration) source.textEffects.clone() : null;
    }

    private char[] readChars(Document2 model, long begin, long end, boolean parentFlags) {

        char[] chs = null;

        if ((viewFlags & 4) != 0) {
            long tmpBegin = begin;
            long tmpEnd = end;
            long parentStart = begin;
            long parentEnd = end;
            LayoutView parent = getParent();
            boolean found = false;
            while (parent != null && found == false) {
                int parentType = parent.getType();
                if (parentType == 3 ||
                        parentType == 4) {
                    found = true;
                    parentStart = parent.getElemStart(model);
                    parentEnd = parent.getElemEnd(model);
                    tmpEnd = Math.max(end, parentEnd);
                    tmpBegin = parentStart;
                } else {
                    parent = parent.getParent();
                }
            }

            char[] chars;

            try {
                chars = model.getText(tmpBegin, tmpEnd - tmpBegin).toCharArray();
            } catch (Exception e) {
                return new char[0];
            }

            int from = (int) (begin - tmpBegin);
            int len = (int) (end - begin);
            FontNameUtil.reorderChars(chars, from, len, 0, // choice: the twin TextRun.readChars (chars of the type 3/4 parent, run start, length, 0, bidi joint) calls reorderChars
                    (viewFlags & 8) != 0);
            chs = new char[len];
            System.arraycopy(chars, from, chs, 0, len);

        } else {

            try {
                if (this.cachedOffset == -1 || this.cachedOffset + spanLength > this.element.getLength(model)) {
                    chs = model.getText(begin, end - begin).toCharArray();
                } else {
                    chs = new char[(int) (end - begin)];
                    char[] parentChar = ((TextLeafElement) this.element).getCharsRaw();

                    int parentBegin = this.cachedOffset + (parentFlags ? 0 : (int) (begin - getStartOffset(model)));
                    System.arraycopy(parentChar, parentBegin, chs, 0, chs.length);
                }
            } catch (Exception e) {
                chs = null;
            }
        }

        return chs;

    }

    private boolean isNewlineBefore(long pos) {

        TextSegment seg = getDocument().getText(pos - 1, 1);
        char ch = seg.charAt(seg.begin);
        TextSegment.recycle(seg);

        return ch >= '\n' && ch <= '\u000f';
    }


    private long getParentStart(Document2 model) {
        long parentStart = 0;
        LayoutView parent = getParent();
        while (parent != null) {
            if (parent.getType() == 3 || parent.getType() == 4) {
                parentStart = parent.getElemStart(model);
                break;
            }

            parent = parent.getParent();
        }

        return parentStart;
    }

    private TextLayoutEngine getParentRun() {
        return (TextLayoutEngine) getParent();
    }

    private float getBaseMetric() {
        if (metrics != null) {
            if ((viewFlags & 4) != 0) {
                return metrics.getSymbolAscent(attributes);
            }

            boolean b1 = (styleFlags & 1) != 0;
            boolean b2 = (styleFlags & 2) != 0;
            if ((b1 == true) && (b2 == true)) {
                if (metrics.getAsianHeight(attributes) > metrics.getLatinHeight(attributes)) {
                    return metrics.getAsianAscent(attributes);
                }

                return metrics.getLatinAscent(attributes);

            } else if (b2 == true) {
                return metrics.getAsianAscent(attributes);
            }

            return metrics.getLatinAscent(attributes);
        }

        return 0f;
    }

    @Override
    public float getAdjustedSpan(byte b, float lineHeight) {
        boolean version = (viewFlags & 1) != 0;
        float tatweel_width = metrics.measureChar('\u0640', attributes, version, measureFlags);
        float f = lineHeight - tatweel_width;
        if (f > 0.0F) {
            if (b == 0) {
                width += tatweel_width;
            } else {
                height += tatweel_width;
            }
            return tatweel_width;
        }
        return 0.0F;
    }

    @Override
    public float getAscent(Document2 model) {
        if (metrics == null) {
            return 0f;
        }

        if ((viewFlags & 4) != 0) {
            return metrics.getSymbolDescent(attributes);
        }

        boolean b1 = (styleFlags & 1) != 0;
        boolean b2 = (styleFlags & 2) != 0;
        if ((b1 == true) && (b2 == true)) {
            return Math.max(metrics.getAsianHeight(attributes), metrics.getLatinHeight(attributes));
        }

        if (b2 == true) {
            return metrics.getAsianHeight(attributes);
        }

        return metrics.getLatinHeight(attributes);
    }

    @Override
    public float measureRange(Document2 model, LayoutContext layoutContext, CharAttributes attrs) {
        if ((viewFlags & 2) != 0) {
            return width;
        }

        float ret = 0F;
        TextLayoutEngine parent = getParentRun();
        long begin = getStartOffset(model);
        long end = begin + spanLength;

        char[] chs = readCharsFor(model, begin, end);
        if (direction == 0 || direction == 1 || layoutFlags >> 4 != 0 || (layoutFlags & 15) != 0) {
            ret = CellTextLayout.measureWidth(chs, metrics, attributes, model, layoutContext, attrs,
                    this.y, parent, relativeStart, (viewFlags & 1) != 0, direction,
                    layoutContext.complexTextNumber, Float.MAX_VALUE, measureFlags);

        } else {
            ret = CellTextLayout.measureWidthSimple(chs, metrics, attributes, this.y, parent, relativeStart,
                    (viewFlags & 1) != 0, direction, layoutContext.complexTextNumber,
                    Float.MAX_VALUE, measureFlags);
        }

        return ret;
    }

    @Override
    public float measureSpan(Document2 model, LayoutContext context, CharAttributes attrs, long begin, long end, boolean parentStartOffset) {
        if ((viewFlags & 2) != 0) {
            return width;
        }

        TextLayoutEngine parent = getParentRun();
        float ret = 0.0F;
        char[] chars = readCharsFor(model, begin, end);
        int b = 0;

        long elementStart = getStartOffset(model);
        if (elementStart == begin) {
            b = relativeStart;
        } else {
            b = (int) (relativeStart - (begin - elementStart));
        }

        if (direction == 0 || direction == 1 || layoutFlags >> 4 != 0 || (layoutFlags & 15) != 0) {
            ret = CellTextLayout.measureWidth(chars, metrics, attributes, model, context, attrs
                    , this.y, parent, b,
                    (viewFlags & 1) != 0, direction, context.complexTextNumber, Float.MAX_VALUE, measureFlags);
        } else {
            ret = CellTextLayout.measureWidthSimple(chars, metrics, attributes, this.y, parent, b,
                    (viewFlags & 1) != 0, direction, context.complexTextNumber, Float.MAX_VALUE, measureFlags);
        }

        return ret;

    }

    @Override
    public int getRelativeStart() {
        return relativeStart;
    }

    @Override
    public int getPositionAt(Document2 model, LayoutContext context, ParagraphAttributes pAttr, CharAttributes attrs, float x, int fontHit, Paragraph lastPar) {
        TextLayoutEngine parent = getParentRun();
        long begin = getStartOffset(model);
        long end = begin + spanLength;

        char[] chs = readCharsFor(model, begin, end);
        if (layoutFlags >> 4 == 0 && (layoutFlags & 15) == 0 && direction != 0 && direction != 1) {
            return CellTextLayout.findBreakOffsetWithContext(chs, metrics, attributes, x, parent, relativeStart, (viewFlags & 1) != 0,
                    context.complexTextNumber, this, fontHit, context, pAttr, measureFlags);
        } else {
            return CellTextLayout.findBreakOffset(chs, metrics, attributes, x, parent, relativeStart, (viewFlags & 1) != 0,
                    context.complexTextNumber, this, fontHit, measureFlags);
        }
    }

    @Override
    public LayoutView createView(Document2 model, long start, long end) {
        CellTextRun ret = new CellTextRun(this.element);

        long eleStart = getParentStart(model);

        ret.setRelativeStart((int) (start - eleStart));
        ret.setLength((int) (end - eleStart));
        ret.layoutFlags = layoutFlags;
        ret.kind = kind;
        ret.viewFlags = viewFlags;
        ret.direction = direction;
        ret.leftInset = this.leftInset;
        ret.rightInset = this.rightInset;
        ret.topInset = this.topInset;
        ret.bottomInset = this.bottomInset;
        ret.copyStateFrom(this);

        return ret;

    }

    @Override
    public void setLayoutFlags(byte flag) {
        layoutFlags = flag;
    }

    @Override
    public void setLeftInset(float f) {
        leftInset = f;
    }

    @Override
    public void setRelativeStart(int i) {
        relativeStart = i;
    }

    @Override
    public void setOffset(long offset) {
        this.cachedOffset = (int) offset;
    }

    @Override
    public void layoutText(Document2 model, Paragraph par, LayoutContext editInfo,
                                CharAttributes pAttr, ParagraphAttributes pa) {

        STAttrStyleManager sm = model.getAttributeStyleManager();
        int docType = model.getContentType();
        Paragraph para = this.element;

        FontFamilyGroup fontFamilyGroup = FontCache.getScaledFontSet(para, par, sm, false);
        fontColor = sm.getFontColorForView(para, par, false, pAttr.hidden, pa.styleIndex); // choice: the char flag and para int that the twins (FloatView.initFont, TextRun.layoutText) pass here (colorAttr, backColorAttr in the first commit)

        if (editInfo.viewMode == 1
                && docType == 7
        ) {

            int type = AttributeTextBuilder.getAttrValue(para.getOtherAttr(), 16610); // as the twin TextRun.layoutText
            short[] attrStyle = sm.getLib().getShorts(
                    STAttrStyleManager.getElementAttrType(para), type);

            if (attrStyle != null && attrStyle.length > 0) {
                int penStyle = 0;

                int italic = AttributeTextBuilder.getAttrValue(attrStyle, -305);
                if (italic != Integer.MIN_VALUE && (italic & 1) == 1) {
                    penStyle += 2;
                }

                int bold = AttributeTextBuilder.getAttrValue(attrStyle, -306);
                if (bold != Integer.MIN_VALUE) {
                    penStyle += ((bold & 1) == 1) ? 1 : 0;
                }

                if (penStyle > 0) {
                    fontFamilyGroup = FontCache.getFontSetWithStyle(
                            fontFamilyGroup, penStyle);
                }

                com.android.a.a.g regularColor = ConstantPool.getColor(AttributeUtils.getDefaultValueForSheet(-303, docType, model));
                com.android.a.a.g autoColor = sm.getFontColor(para);

                int linecolor = AttributeTextBuilder.getAttrValue(attrStyle, -303);

                if (autoColor == null ||
                        (regularColor.getRed() == autoColor.getRed()
                                && regularColor.getGreen() == autoColor.getGreen()
                                && regularColor.getBlue() == autoColor.getBlue()
                                && linecolor != -2147483647)) {
                    fontColor = ConstantPool.getColor(linecolor);
                }

            }
        }

        metrics = FontCache.getFontSetWrapper(fontFamilyGroup);
        measureFlags |= 0x80000 | fontFamilyGroup.flags;

        if (1 == editInfo.viewMode) { // displayType in the first commit: the twin TextRun.layoutText tests lc.viewMode here

            viewFlags |= 1 << 5;

            if (1 == editInfo.viewMode &&
                    (FontFileParseKit.isAddSpecialHeightFont(fontFamilyGroup.asianFamily.familyHash) // choice: the int family key isAddSpecialHeightFont takes is CompatFont.familyHash (as TextLayoutUtil passes)
                            || FontFileParseKit.isAddSpecialHeightFont(fontFamilyGroup.normalFamily.familyHash))) {
                viewFlags |= 1 << 4;
            }

            if (fontFamilyGroup.asianFamily.familyHash == 746792
                    || fontFamilyGroup.normalFamily.familyHash == 746792) {
                float sizePoint = fontFamilyGroup.asianFamily.getSize();
                if (sizePoint <= MeasureUtil.pixelsPerPoint * 8 || sizePoint >= 14 * MeasureUtil.pixelsPerPoint) {
                    viewFlags |= 1 << 4;
                }
            }

            measureFlags |= 0x6000;

        } else {
            viewFlags &= -1 ^ (3 << 4);
        }

        if (docType == 15
                || docType == 16
                || docType == 17) {
            measureFlags |= 0x200;
        }

        attributes = sm.getCharFontAttrsForView(editInfo.textModel, para, par, para.getOtherAttr());
        sm.addSSAttr(attributes, para, par, para.getOtherAttr());

        textEffects = sm.getTextEffectAttrsForView(editInfo.textModel, para, par, para.getOtherAttr());

        int other = sm.isFarEastScript(para, par) ? viewFlags | (1 << 0) : viewFlags & ~(1 << 0);
        viewFlags = (byte) (other);

        if (sm.getInputUnderlineType(para) == 0) {
            attributes.underline |= 32;
        }

        shading = ViewUtil.getCharShadingColor(model, par, this); // choice: the field copied after border read as the char shading BaseElement keeps (ViewUtil.getCharShadingColor(doc, para, view), as in the wp runs)

        if (attributes.hidden == true
        ) {
            if (editInfo.viewMode == 0) { // as the twin TextRun.layoutText (lc.viewMode)
                attributes.underline = 18;
            }
        }

        other = sm.getTextBidiJoint(para) == 1
                ? viewFlags | (1 << 3) : viewFlags & ~(1 << 3);
        viewFlags = (byte) other;

        paintCache = null;

    }

    @Override
    public void setWhitespaceOnly(boolean space) {
        int sub = space ? viewFlags | (1 << 1) : viewFlags & ~(1 << 1);
        viewFlags = (byte) sub;
    }


    @Override
    public float getDescent(Document2 model) {
        if (metrics == null) {
            return 0f;
        }

        if ((viewFlags & 4) != 0) {
            return metrics.getSymbolDescent(attributes);
        }

        boolean b1 = (styleFlags & 1) != 0;
        boolean b2 = (styleFlags & 2) != 0;
        if ((b1 == true) && (b2 == true)) {
            return Math.max(metrics.getCjkLeadingGap(attributes) + metrics.getAsianHeight(attributes),
                    metrics.getBaseLeadingGap(attributes) + metrics.getLatinHeight(attributes));
        }

        return (b2 == true) ? metrics.getCjkLeadingGap(attributes)
                + metrics.getAsianHeight(attributes) : metrics.getBaseLeadingGap(attributes)
                + metrics.getLatinHeight(attributes);
    }

    /** The run's font line height: the twin TextRun.getLineHeight body is this run's getAscent. */
    @Override
    public float getLineHeight(Document2 model) {
        return getAscent(model); // choice: same flags and font picks as TextRun.getLineHeight
    }

    /** The run's height with its leading: the twin TextRun.getFullHeight body is this run's getDescent. */
    @Override
    public float getFullHeight(Document2 model) {
        return getDescent(model); // choice: same flags and font picks as TextRun.getFullHeight (leading added)
    }

    @Override
    public int getLength() {
        return spanLength;
    }

    @Override
    public void setKind(byte b) {
        kind = b;
    }

    @Override
    public void setRightInset(float f) {
        rightInset = f;
    }

    @Override
    public void setIndentX(float x) { // choice: the underline thickness the cell LineView sets; paint hands leftInset to drawDecorations in that place (the twin TextRun's extraLeft)
        leftInset = x;
    }

    @Override
    public void setIndentY(float y) { // choice: the underline offset; paint hands rightInset to drawDecorations in that place (the twin TextRun's extraTop)
        rightInset = y;
    }

    @Override
    public void setLength(int offset) {
        spanLength = offset - relativeStart;
    }

    @Override
    public void setSpaceCompressed(boolean spaceCompressed) {
        int sub = spaceCompressed ? viewFlags | (1 << 2) : viewFlags & ~(1 << 2);
        viewFlags = (byte) sub;
    }

    protected char[] readCharsFor(Document2 model, long begin, long end) {
        return readChars(model, begin, end, true);
    }

    @Override
    public byte getLayoutFlags() {
        return layoutFlags;
    }

    @Override
    public float getScale(boolean flag) {
        if (border != null) {
            if (direction == 0 || direction == 1) {
                return ((ManagedBorderBox) border).getRightExtent();
            } else {
                return ((ManagedBorderBox) border).getBottomExtent();
            }
        }
        return 0;
    }

    @Override
    public void clearKindHook(byte b) {
    }

    @Override
    public void setExtraSpace(float f) {
        extraOffset = f;
    }

    @Override
    public void clearHook(int i) {

    }

    public void scanWhitespace(Document2 model) {
        long startPos = getStartOffset(model);
        long endPos = startPos + spanLength;

        char[] chars = readCharsFor(model, startPos, endPos);

        boolean hasEastAsian = false;
        boolean hasOther = false;

        boolean isFarEastScript = isFarEast();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] != 0x3000
                    && FontNameUtil.isAsianChar(chars[i], isFarEastScript)
            ) {
                if (hasEastAsian) {
                    if (hasOther) {
                        return;
                    }
                } else {
                    styleFlags |= 2;
                    hasEastAsian = true;
                }
            } else if (
                    '\n' > chars[i] || chars[i] > '\u000f') {
                if (hasOther) {
                    if (hasEastAsian) {
                        return;
                    }
                } else {
                    styleFlags |= 1;
                    hasOther = true;
                }
            }
        }
    }

    @Override
    public void setSpaceState(byte f) {
        switch (f) {
            case 1:
                styleFlags |= 8;
                break;
            case 2:
                styleFlags |= 0x10;
                break;
            case 3:
                styleFlags |= 0x20;
                break;
            case 4:
                styleFlags |= 0x40;
                break;
            default:
                styleFlags |= 4;
                break;
        }

    }

    @Override
    public void setLineWrapping(boolean is) {
        styleFlags = is ? styleFlags | (1 << 16) : styleFlags & ~(1 << 16);
    }

    @Override
    public boolean isWhitespaceOnly() {
        return (viewFlags & 2) != 0;
    }

    @Override
    public synchronized void dispose() {
        super.dispose();
        metrics = null;
        fontColor = null;
        attributes = null;

        relativeStart = 0;
        spanLength = 0;
        viewFlags = 0;

        extraOffset = 0;
        layoutFlags = 0;
        leftInset = 0;
        rightInset = 0;
        kind = 0;

        this.leftInset = 0;
        this.topInset = 0;
        this.rightInset = 0;
        this.bottomInset = 0;
        direction = 0;

        measureFlags = 0;
        cachedOffset = -1;
        styleFlags = 0;
        state = 0;
        level = 0;
        depth = 0;
        selected = false;
        split = false;
        dirty = false;
        topMargin = 0;
        scaleX = 1.0F;

        if (textEffects != null) {
            textEffects.release();
            textEffects = null;
        }

        paintCache = null;
    }

    public float measureWidth(boolean whit) {
        float w = 0;
        if (whit && !FontNameUtil.isSpecialFamily(metrics.baseFont.fontName)) {
            w = metrics.cjkFont.measureMaxAdvance(attributes);
        } else {
            w = metrics.baseFont.measureCharWithFlags(' ', attributes, (viewFlags & 1) != 0, measureFlags);
        }
        return w;
    }

    @Override
    public boolean isSpaceCompressed() {
        return (viewFlags & 4) != 0;
    }

    @Override
    public CharStyle getParagraph() {
        return attributes;
    }

    @Override
    public CompositeFont getFont() {
        return null;
    }

    @Override
    public float getAdjustPosition() {
        return attributes.charPosition;
    }

    @Override
    public float getAlignment(int alignment2) {
        if (metrics == null) {
            return 0f;
        }

        float total;
        float limited;
        if (alignment2 == 1) {
            if ((viewFlags & 4) != 0) {
                total = metrics.getSymbolDescent(attributes);
                limited = metrics.getSymbolAscent(attributes);

            } else {
                boolean b1 = (styleFlags & 1) != 0;
                boolean b2 = (styleFlags & 2) != 0;
                if ((b1 == true) && (b2 == true)) {

                    float aF = metrics.getAsianHeight(attributes);
                    float eF = metrics.getLatinHeight(attributes);
                    if (aF > eF) {
                        limited = metrics.getAsianAscent(attributes);
                        total = aF;

                    } else {
                        limited = metrics.getLatinAscent(attributes);
                        total = eF;
                    }

                } else if (b2 == true) {
                    limited = metrics.getAsianAscent(attributes);
                    total = metrics.getAsianHeight(attributes);

                } else {
                    limited = metrics.getLatinAscent(attributes);
                    total = metrics.getLatinHeight(attributes);
                }

            }

            return limited / total;
        } else {
            return 0f;
        }

    }

    @Override
    public long getElemEnd(Document2 model) {
        return model.getLeafEndOffset(getStartOffset(model));
    }

    @Override
    public long getElemStart(Document2 model) {
        return model.getLeafStartOffset(getStartOffset(model));
    }

    @Override
    public long getEndOffset(Document2 model) {
        return getStartOffset(model) + spanLength;
    }

    @Override
    public long getNextVisualPosition(long pos, boolean b, boolean[] bias, byte direction, float metricX, float metricY, boolean flag, boolean currentX) {
        if (flag) {
            return stepVisualPositionWrapped(pos, b, bias, direction, metricX, metricY, flag, // the names the twin TextRun.getNextVisualPosition calls
                    currentX);
        }
        return stepVisualPosition(pos, b, bias, direction, metricX, metricY, flag, currentX);
    }

    @Override
    public long getPosStepCoord(long pos, boolean b, boolean step, boolean[] bias, boolean negative) {
        Document2 model = getDocument();
        if (pos < 0) {
            boolean wrap = (pos == -1) ?
                    (direction == 1 || direction == 3)
                    : (direction == 0 || direction == 2);
            if (wrap) {
                long t = getStartOffset(model) + 1;
                if (negative == false && isNewlineBefore(t)) {
                    bias[0] = false;
                    return t;
                } else {
                    bias[0] = true;
                    return t;
                }

            } else {
                bias[0] = false;
                return getEndOffset(model) - 1;

            }

        } else {
            return getPosStepOffset(pos,
                    (direction == 1 || direction == 3)
                            ? !b : b, step, bias, negative);

        }

    }

    @Override
    public long getPosStepOffset(long pos, boolean b, boolean flag, boolean[] bias, boolean currentOperation) {
        long start = 0;
        long end = 0;
        Document2 model = getDocument();

        if (pos == -1) {
            bias[0] = false;
            return getEndOffset(model) - 1;
        } else if (pos == -2) {
            long t = getStartOffset(model) + 1;
            if (currentOperation == false && isNewlineBefore(t)) {
                bias[0] = false;
                return t;
            } else {
                bias[0] = true;
                return t;
            }

        } else if (b == true) {
            end = pos + 1;
            start = getEndOffset(model);

            if (end > start) {
                return -2;
            } else if (end == start) {
                if (currentOperation == false && isNewlineBefore(end) == true) {
                    return -2;
                }

                bias[0] = true;
            }

            start = getStartOffset(model);
            if (end <= start) {
                end = start + 1;
            }
        } else {
            end = pos - 1;
            start = getStartOffset(model);

            if (end < start) {
                return -1;
            } else if (end == start) {
                bias[0] = false;
            }

            start = getEndOffset(model);
            if (end >= start) {
                end = start - 1;
            }
        }

        return end;
    }

    @Override
    public long getStartOffset(Document2 model) {
        return getParentStart(model) + relativeStart;
    }

    @Override
    public int getType() {
        return 50;
    }

    @Override
    public float getLeading() { // choice: StyledView.getLeading, the body of TextRun.getLeading (special runs 0, else the fonts' leading)
        if ((viewFlags & 4) != 0) {
            return 0;
        }

        boolean b1 = (styleFlags & 1) != 0;
        boolean b2 = (styleFlags & 2) != 0;
        if ((b1 == true) && (b2 == true)) {
            return Math.max(metrics.getCjkLeadingGap(attributes), metrics.getBaseLeadingGap(attributes));
        }

        return (b2 == true) ? (metrics.getCjkLeadingGap(attributes)) : (metrics.getBaseLeadingGap(attributes));
    }

    @Override
    public byte getKind() {
        return kind;
    }

    @Override
    public boolean isHidden() {

        return attributes.hidden;


    }

    @Override
    public boolean isInPaintArea(float x, float y, float w, float h) {
        boolean ret = true;
        float level_x = this.x - this.leftInset;
        float level_y = this.y - this.topInset;
        float level_width = width;
        float level_height = height;
        switch (direction) {
            case 0:
                level_width += extraOffset;
                break;

            case 1:
                level_x -= extraOffset;
                level_width += extraOffset;
                break;

            case 2:
                level_height += extraOffset;
                break;

            default:
                level_y -= extraOffset;
                level_height += extraOffset;
                break;
        }
        if (w <= 0 || h <= 0 || level_width < 0 || level_height < 0) {
            ret = false;
            return ret;
        }
        float level_d = level_x + level_width + this.rightInset;
        float level_h = level_y + level_height + this.bottomInset;
        switch (direction) {
            case 0:
            case 1:

                ret = (level_x < x + w) && (x < level_d);
                break;

            case 2:

            case 3:
                ret = (level_y < y + h) && (y < level_h);
                break;

            default:
                ret = false;
                break;
        }

        return ret;

    }

    @Override
    public float getExtraSpace() {
        return extraOffset;
    }

    @Override
    public int getTextIndex() {
        return cachedOffset;
    }

    @Override
    public boolean isFarEast() {
        return (viewFlags & 1) != 0;
    }

    @Override
    public byte getFlags() { // choice: the first-commit getViewFlags (an @Override) under StyledView's name for the run's flag byte
        return viewFlags;
    }

    @Override
    public void setFlags(byte flags) {
        viewFlags = flags;
    }

    @Override
    public void setAlignment(byte align) { // as in TextRun: the align the line layout sets
        alignFlags = align;
    }

    @Override
    public byte getAlignFlags() {
        return alignFlags;
    }

    @Override
    public void setBidiLevel(byte level) {
        bidiLevel = level;
    }

    @Override
    public byte getBidiLevel() {
        return bidiLevel;
    }

    @Override
    public void setSpacing(float wordSpacing) { // as in TextRun: the word spacing the line layout sets
        spacing = wordSpacing;
    }

    @Override
    public float getSpacing() {
        return spacing;
    }

    @Override
    public void setMode(byte mode) { // as in TextRun: setMode keeps the paint mode getPaintMode reads
        paintMode = mode;
    }

    @Override
    public byte getPaintMode() {
        return paintMode;
    }

    @Override
    public void setPosition(byte position) { // as in PhoneticRun: the run keeps the position the line layout sets
        this.position = position;
    }

    @Override
    public byte getPosition() {
        return position;
    }

    @Override
    public synchronized ViewBounds modelToView(long pos, boolean before, ViewBounds ret) {

        Document2 model = getDocument();
        ret = getViewBounds(ret);
        long startPos = getStartOffset(model);
        long endPos = getEndOffset(model);

        if (startPos < pos && pos < endPos) {
            TextLayoutEngine runline = getParentRun();
            float advance = 0;

            int ctn = model.getComplexTextNumber();
            char[] chars = readCharsFor(model, startPos, pos);
            if (chars == null) {
                return ret;
            }

            if (direction == 0 || direction == 1) {
                advance = CellTextLayout.measureWidth(chars, metrics, attributes, model, null, null, this.x, runline, relativeStart,
                        (viewFlags & 1) != 0, direction, ctn, Float.MAX_VALUE, measureFlags);

                if (getBorder() != null) {
                    advance = advance + ((ManagedBorderBox) getBorder()).getTopExtent();
                }
                if (direction == 1) {
                    advance = width - advance;
                }

                ret.setBounds(ret.x + advance, ret.y, 0, getAscent(model));
            } else {

                if (layoutFlags >> 4 == 0 && (layoutFlags & 15) == 0) {
                    advance = CellTextLayout.measureWidthSimple(chars, metrics, attributes, this.y, runline, relativeStart,
                            (viewFlags & 1) != 0, direction, ctn, Float.MAX_VALUE, measureFlags);
                } else {
                    advance = CellTextLayout.measureWidth(chars, metrics, attributes, model, null, null, this.y, runline, relativeStart,
                            (viewFlags & 1) != 0, direction, ctn, Float.MAX_VALUE, measureFlags);

                }
                if (direction == 3) {
                    advance = height - advance;
                }

                ret.setBounds(ret.x, ret.y + advance, getAscent(model), 0);
            }

            return ret;

        } else if (pos <= startPos) {
            switch (direction) {
                case 0:
                    ret.setBounds(ret.x - this.leftInset, ret.y, 0, getAscent(model));
                    break;
                case 1:
                    ret.setBounds(ret.x + ret.width + this.rightInset, ret.y, 0, getAscent(model));
                    break;
                case 2:
                    ret.setBounds(ret.x, ret.y - this.topInset, getAscent(model), 0);
                    break;
                default:
                    ret.setBounds(ret.x, ret.y + ret.height + this.bottomInset, getAscent(model), 0);
                    break;
            }

        } else {
            switch (direction) {
                case 0:
                    ret.setBounds(ret.x + ret.width + extraOffset + this.rightInset, ret.y, 0, getAscent(model));
                    break;
                case 1:
                    ret.setBounds(ret.x - extraOffset - this.leftInset, ret.y, 0, getAscent(model));
                    break;
                case 2:
                    ret.setBounds(ret.x, ret.y + ret.height + extraOffset + this.bottomInset, getAscent(model), 0);
                    break;
                default:
                    ret.setBounds(ret.x, ret.y - extraOffset - this.topInset, getAscent(model), 0);
                    break;
            }
        }

        return ret;

    }

    @Override
    public byte getDirection2() {
        return 0;
    }

    @Override
    public com.android.a.a.g getFontColor() {
        return fontColor;
    }

    @Override
    public byte getTextDirection() {
        if (isWhitespaceOnly()) {
            return 3;
        }

        if ((styleFlags & 4) != 0) {
            return 0;
        }
        if ((styleFlags & 8) != 0) {
            return 1;
        }
        if ((styleFlags & 16) != 0) {
            return 2;
        }
        if ((styleFlags & 32) != 0) {
            return 3;
        }
        if ((styleFlags & 64) != 0) {
            return 4;
        }

        return 0;
    }

    @Override
    public void paint(Canvas g, FontGraphics gc, PaintContext sc, float tx, float ty, float scale) {

        Document2 model = getDocument();
        if (model == null) {
            return;
        }

        TextLayoutEngine parentRun = getParentRun();
        float sx = this.x + tx;
        float sy = this.y + ty;
        char[] chars = null;
        long startPos = getStartOffset(model);
        long endPos = getEndOffset(model);

        int ctn = model.getComplexTextNumber();
        chars = readCharsFor(model, startPos, endPos);
        if (chars == null ) {
            return;
        }
        com.android.a.a.k oldFont = gc.getFont();
        com.android.a.a.g oldColor = gc.getColor();
        com.android.a.a.k selfFF = metrics.getFont();

        if (scale != 1) {
            selfFF = FontCache.scaleFontSet((FontFamilyGroup) selfFF, scale);
        }
        gc.setFont(selfFF, attributes);
        if (textEffects != null) {
            float oldBorderData = 0;
            boolean modifyBorder = false;

            if (textEffects.fill != null && textEffects.fill.type == 2) {
                if (textEffects.fill.gradient != null) {
                    oldBorderData = textEffects.fill.gradient.angle;
                    textEffects.fill.gradient.angle = ViewUtil.rotateAngle(direction, oldBorderData);
                    modifyBorder = true;
                }
            }
            gc.setTextEffectAttrs(textEffects);

            if (textEffects.outline != null && textEffects.outline.gradient != null) {
                float tempAngle = textEffects.outline.gradient.angle;
                textEffects.outline.gradient.angle = ViewUtil.rotateAngle(direction, tempAngle);
                gc.setBorderPaint(FillAttrKit.createGradientPaint(textEffects.outline.gradient,
                        FontCache.getColor(sx, sy, width, height, scale)));
                textEffects.outline.gradient.angle = tempAngle;
            }

            if (textEffects.fill != null && textEffects.fill.type > 0) {
                if (textEffects.fill.type == 1) {
                    com.android.a.a.aa fontColor = null;
                    if (textEffects.fill.solid.color == null) {
                        fontColor = this.fontColor;
                    } else {
                        fontColor = textEffects.fill.solid.color;
                    }
                    gc.setPaint(fontColor);
                } else if (textEffects.fill.type == 2) {
                    com.android.a.a.ae cbounds = FontCache.getColor(sx, sy, width, height, scale);
                    if (paintCache == null) {
                        paintCache = FillAttrKit.createGradientPaint(textEffects.fill.gradient, cbounds);
                    } else {
                        paintCache.setBounds(cbounds);
                    }

                    gc.setPaint(paintCache);

                    if (textEffects.fill.gradient != null && modifyBorder) {
                        textEffects.fill.gradient.angle = oldBorderData;
                    }
                } else if (textEffects.fill.type == 3) {

                    com.android.a.a.ae cbounds = FontCache.getColor(sx, sy, width, height, scale);
                    com.android.a.a.aa fontColor = FillAttrKit.createPatternPaint(textEffects.fill.pattern, cbounds);
                    gc.setPaint(fontColor);
                } else if (textEffects.fill.type == 4) {
                    com.android.a.a.aa fontColor = FillAttrKit.createPicturePaint(textEffects.fill.picture);
                    gc.setPaint(fontColor);
                }
            } else {
                gc.setColor(fontColor);
            }
        } else {
            gc.setColor(fontColor);
        }

        if (direction != 0 && direction != 1) {
            sx += getBaseMetric();
        } else {
            sy += getBaseMetric();
        }
        if (direction == 1) {
            sx += width;
        } else if (direction == 3) {
            sy += height;
        }

        byte tempaf = attributes.decoration;
        attributes.decoration = 0;


        CellTextLayout.drawText(g, chars, chars.length, sx, sy, gc,
                metrics, parentRun, relativeStart, 0,
                direction, layoutFlags, (viewFlags & 1) != 0, ctn,
                measureFlags, scale);

        attributes.decoration = tempaf;
        float advance = getLayoutSpan((byte) 0);

        if (attributes.underline >= 99) {
            sx = sx + 2f;
            advance -= 4f;
            attributes.underline = 2;
        }

        if (attributes.underline > 1 || attributes.decoration != 0) {
            LayoutView nextView = getNextView();

            float unit = scale <= 1.0f ? 2f : 2.0f / scale;
            float px = 0;
            if ((viewFlags & (1 << 5)) != 0) {
                px = scale >= 1.f ? 1 / scale : scale;
            }

            boolean needExtra = false;
            if (nextView instanceof StyledView) {
                StyledView nextViewX = (StyledView) nextView;
                CharStyle nextViewAttr = nextViewX.getParagraph();
                if (nextViewAttr != null && attributes != null) {
                    if (nextViewAttr.underline == attributes.underline) {
                        if (nextViewX.getExtraSpace() <= 0.0f) {
                            needExtra = true;
                        }
                    }
                }
            }

            boolean shapeDirectionH = (direction == 0 || direction == 1);

            float underlineExtra = 0;
            float spanExtra = -unit;
            if (shapeDirectionH) {
                if (needExtra) {
                    underlineExtra = unit;
                }
            } else {
                if (needExtra) {
                    spanExtra = unit;
                }
            }

            CellTextLayout.drawDecorations(this, attributes, gc, metrics, sx - (shapeDirectionH ? -1 : px), sy - (shapeDirectionH ? px : 0),
                    tx, ty, advance + underlineExtra, getLayoutSpan((byte) 1) + spanExtra,
                    leftInset, rightInset, direction, layoutFlags, scale);
        }

        gc.setFont(oldFont);

        gc.setColor(oldColor);

        if (textEffects != null) {
            gc.setTextEffectAttrs(ElementDecoration.EMPTY);
        }
        gc.setBorderPaint(null);
    }

    @Override
    public boolean isLineWrapping() {
        return (styleFlags & 65536) != 0;
    }

    @Override
    public ElementDecoration getTextInfo() {
        return textEffects;
    }

    public boolean isLineBreakOnly() {

        if ((viewFlags & 2) != 0 || spanLength > 2) {
            return false;
        }

        Document2 model = getDocument();
        long startOffset = getStartOffset(model);
        TextSegment seg = model.getText(startOffset, spanLength);
        int offset = seg.begin;

        for (int i = 0, len = seg.count; i < len; i++, offset++) {
            char chr = seg.charAt(offset);
            if (chr < '\n' || chr > '\u000f') {
                TextSegment.recycle(seg);
                return false;
            }
        }
        TextSegment.recycle(seg);
        return true;
    }

    public FallbackFontMetrics getMetrics() {
        return metrics;
    }

    public float[] getMetricsArray() {
        float[] r = new float[3];

        if ((viewFlags & 4) != 0) {
            r[0] = metrics.getSymbolAscent(attributes);
            r[1] = metrics.getSymbolDescent(attributes) - r[0];

            return r;
        }

        boolean b1 = (styleFlags & 1) != 0;
        boolean b2 = (styleFlags & 2) != 0;
        if ((b1 == true) && (b2 == true)) {
            r[2] = metrics.getCjkLeadingGap(attributes);
            float latinLeading = metrics.getBaseLeadingGap(attributes);
            float t1 = metrics.getAsianAscent(attributes) + r[2] * 2 / 5;
            float t2 = metrics.getLatinAscent(attributes) + latinLeading * 2 / 5;
            r[0] = Math.max(t1, t2);
            r[1] = Math.max(metrics.getAsianHeight(attributes) + r[2] - t1, metrics.getLatinHeight(attributes) + latinLeading - t2);
        } else if (b2 == true) {
            r[2] = metrics.getCjkLeadingGap(attributes);
            r[0] = metrics.getAsianAscent(attributes) + r[2] * 2 / 5;
            r[1] = metrics.getAsianHeight(attributes) + r[2] - r[0];
        } else {
            r[2] = metrics.getBaseLeadingGap(attributes);
            r[0] = metrics.getLatinAscent(attributes) + r[2] * 2 / 5;
            r[1] = metrics.getLatinHeight(attributes) + r[2] - r[0];
        }

        return r;
    }

    @Override
    public synchronized long viewToModel(float x, float y, boolean[] bias, boolean zero) {
        Document2 model = getDocument();
        long ret = -1;
        if (model == null) {
            return ret;
        }

        long startPos = getStartOffset(model);
        long endPos = getEndOffset(model);
        TextLayoutEngine runline = getParentRun();
        char[] chars = readCharsFor(model, startPos, endPos);

        if (chars == null || chars.length < 1) {
            return ret;
        }

        int offset = 0;
        char c = chars[chars.length - 1];

        float sx = this.x;
        float sy = this.y;
        if (direction == 1) {
            sx += width;
        } else if (direction == 3) {
            sy += height;
        }

        if (border != null) {
            if (direction == 0 || direction == 1) {
                sx += border != null ? ((ManagedBorderBox) border).getTopExtent() : 0f;
            } else if (direction == 2) {
                sy += border != null ? ((ManagedBorderBox) border).getLeftExtent() : 0f;
            } else {
                sy -= border != null ? ((ManagedBorderBox) border).getRightExtent() : 0f;
            }
        }

        if (direction == 2 || direction == 3) {
            if ((viewFlags & 2) != 0) {
                float beginDiff = Math.abs(y - this.y);
                float endDiff = Math.abs(this.y + height - y);
                offset = (beginDiff < endDiff) ? 0 : 1;
            } else {
                if (layoutFlags >> 4 == 0 && (layoutFlags & 15) == 0) {
                    offset = CellTextLayout.viewToOffset(chars, metrics, attributes, sy, y, runline, relativeStart,
                            direction, (viewFlags & 1) != 0, model.getComplexTextNumber(), measureFlags);
                } else {
                    offset = CellTextLayout.viewToOffset(chars, metrics, attributes, sy, y, runline, relativeStart,
                            direction, (viewFlags & 1) != 0, model.getComplexTextNumber(), measureFlags);
                }
            }
        } else {
            if ((viewFlags & 2) != 0) {
                float beginDiff = Math.abs(x - this.x);
                float endDiff = Math.abs(this.x + width - x);
                offset = (beginDiff < endDiff) ? 0 : 1;
            } else {
                offset = CellTextLayout.viewToOffset(chars, metrics, attributes, sx, x, runline, relativeStart,
                        direction, (viewFlags & 1) != 0, model.getComplexTextNumber(), measureFlags);
            }
        }

        ret = startPos + offset;
        if (ret == endPos) {
            if (c >= '\n' && c <= '\u000f') {
                if (zero) {
                    bias[0] = true;
                    ret = endPos;
                } else {
                    ret = endPos - 1;
                    bias[0] = false;
                }
            } else {
                bias[0] = true;
            }
        } else {
            if (ret == getParent().getStartOffset(model) || ret == startPos) {
                bias[0] = false;

            } else {
                bias[0] = (getDirection() != 0) ? false : true;

            }
        }

        return ret;
    }

    public boolean hasNonSpace() {
        Document2 model = getDocument();
        long startPos = getStartOffset(model);
        long endPos = startPos + spanLength;

        char[] chars = readCharsFor(model, startPos, endPos);

        boolean hasNonspace = false;

        boolean isFarEastScript = isFarEast();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] != 0x3000 && FontNameUtil.isAsianChar(chars[i], isFarEastScript)) {
                hasNonspace = true;
                break;
            }
        }

        return hasNonspace;
    }

    /** The run's font metrics (as getMetrics). */
    public FallbackFontMetrics getFontMetrics() {
        return getMetrics();
    }

    // StyledView members the cell line sets and reads on a run (state of their own where the run
    // kept none).
    private byte state;
    private int level;
    private int depth;
    private boolean selected;
    private boolean split;
    private boolean dirty;
    /** The room above the run setMargin keeps. */
    private float topMargin;
    /** The horizontal scale setScale keeps. */
    private float scaleX = 1.0F;

    @Override
    public byte getAlignmentFlag() {
        return alignFlags; // choice: the align setAlignment keeps (getAlignFlags reads the same field)
    }

    @Override
    public com.android.a.a.g getAttributes() {
        return fontColor; // choice: the run's colour, as the twins TextRun2 and PhoneticRun return theirs
    }

    /** The baseline's distance from the run's top: the ascent of getMetricsArray. */
    @Override
    public float getBaseline() {
        return metrics == null ? 0f : getMetricsArray()[0];
    }

    /** The run's measured width together with its height, as the twin TextRunView gives it. */
    @Override
    public float getElementSpan(Document2 model) {
        return getWidth() + getHeight();
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public int getLevel() {
        return level;
    }

    /** A run holds no lines of its own (as the twins AutoShapeView and PageNumberView). */
    @Override
    public int getLineCount() {
        return 0;
    }

    /** The height of the run's font: the Asian one for a far-east run (as the twin PhoneticRun picks its spacing). */
    @Override
    public float getLineHeight() {
        if (metrics == null) {
            return 0f;
        }
        return isFarEast() ? metrics.getAsianHeight(attributes) : metrics.getLatinHeight(attributes);
    }

    /** A plain text run (as the twins TextRun and TextRun2). */
    @Override
    public byte getRunType() {
        return 0;
    }

    @Override
    public void setState(byte state) {
        this.state = state;
    }

    @Override
    public byte getState() {
        return state;
    }

    @Override
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSplit(boolean split) {
        this.split = split;
    }

    @Override
    public boolean isSplit() {
        return split;
    }

    /** A text run may be split at its characters (as the twin PhoneticRun). */
    @Override
    public boolean isSplittable() {
        return true;
    }

    @Override
    public void setDepth(int depth) {
        this.depth = depth;
    }

    /** The end offset in the paragraph, from which the run keeps its length (as the twin TextRun2). */
    @Override
    public void setIndex(int index) {
        this.spanLength = index - relativeStart; // choice: shares relativeStart/spanLength with setRelativeStart/setLength, as TextRun2 sets its length
    }

    @Override
    public void setMargin(float top) {
        this.topMargin = top;
    }

    @Override
    public void setScale(float scaleX) {
        this.scaleX = scaleX;
    }

    /** Whether the run lies in a vertical direction (2 or 3; the measuring tests 0 and 1 as horizontal). */
    @Override
    public boolean isVertical() {
        return direction != 0 && direction != 1;
    }

    /** Turns the run's direction vertical (2, 3) or horizontal (0, 1), keeping its reversed bit. */
    @Override
    public void setVertical(boolean vertical) {
        direction = (short) ((direction & 1) | (vertical ? 2 : 0));
    }

    /** Whether the run shows placeholder text: its element's placeholder attribute, as STAttrStyleManager.isPlaceHolder reads it (the twin simpletext TextRun). */
    public boolean isPlaceholder() {
        return getDocument().getAttributeStyleManager().isPlaceHolder(getElement().getAttributes());
    }
}
