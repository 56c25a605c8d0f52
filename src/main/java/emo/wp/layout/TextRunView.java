/*
 * Lays out, measures and paints one run of characters inside a paragraph, as an element that can
 * be pooled. layoutText must run first: it resolves the font, colour, character style, text
 * effect, border and field settings from the document's style manager, then rebuilds chars through
 * buildText. getPositionAt, or its alias layout, fits those chars into an available width and sets
 * length. The measuring methods, modelToView and paint all read that same cached font,
 * charFontAttrs, chars and direction. Offsets are relative: getStartOffset adds relativeOffset to
 * the element start of the nearest ancestor of type 3 or 4, and getEndOffset adds length. dispose
 * resets the run and returns it to NodeFactory.atPool when freeFlag is false.
 */
package emo.wp.layout;

import android.graphics.Canvas;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.StyledView;
import emo.i.i.layout.ViewBounds;
import emo.layout.ColorHelper;
import emo.layout.TextUtils2;
import emo.commonkit.FillAttrKit;
import emo.commonkit.MeasureUtil;
import emo.commonkit.border.ManagedBorderBox;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontFamilyGroup;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.pool.MemBlock;
import emo.commonkit.pool.PooledItem;
import emo.gradient.ExtendedGradientSpec;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.layout.BaseElement;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.ElementDecoration;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.layout.TextLayoutUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.segment.TextSegment;
import emo.wp.funcs.caption.CaptionUtility;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.field.FieldUtility;
import emo.wp.funcs.pagenumber.PNUtility;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WpTextUtils;

/**
 * WP 文字视图
 */
public class TextRunView extends BaseElement implements PooledItem, StyledView {

    /**
     * getStartOffset adds this to the parent's element start, and setLength and setIndex subtract
     * it from an end offset to get length.
     */
    protected int relativeOffset;        // 相对段落的开始偏移量
    /**
     * getEndOffset is the start plus this. After getPositionAt it is at least 1, except when a fit
     * fails on a line that is not the first, where it is set to 0.
     */
    protected int length;                // 文字长度（字符个数）

    /**
     * Set through setIndentX and setIndentY, and passed as-is to drawTextDecoration in paint.
     */
    public float offsetX, offsetY;        // 坐标偏移量
    /**
     * Set only by layoutText. Measuring and painting dereference it, so they need layoutText to
     * have run. getAscent, getDescent, getLeading and getLineHeight() return 0 while it is null.
     */
    protected CompositeFont font;

    /**
     * Taken from the text model in the general branch of layoutText, or from a named style for
     * content kinds 14 and 27. paint writes shading into it when visible is set.
     */
    protected CharStyle charFontAttrs;    // 文字的基本属性
    /**
     * Read back by getRunType, getAlignFlags, getAlignmentFlag and getAlignType.
     */
    public byte alignType = (byte) 0;

    /**
     * Chosen by layoutText according to content kind. paint falls back to it when no text-effect
     * fill supplies a paint, and a solid fill with no colour of its own uses it too.
     */
    protected com.android.a.a.g color;            // 颜色
    /**
     * Rebuilt by buildText on every layoutText, cleared by dispose, and drawn by paint only when
     * not null.
     */
    private char[] chars;                // 缓存字符

    private byte mode;
    /** The position setPosition keeps (as in PhoneticRun). */
    private byte position;
    /**
     * From handler.isFarEastScript. It selects the Asian metrics in getAscent, getDescent,
     * getLeading and getLineHeight(), and it is passed to every measure and fit call.
     */
    private boolean farEastScript;    // 是否东亚文本处理

    /**
     * Recomputed on each layoutText as fieldHidden or hidden of charFontAttrs.
     */
    private boolean hidden;            // 隐藏标记

    /**
     * Shared by setFlags and setBidiLevel. When both nibbles are zero and the direction is
     * vertical, the measuring methods take the simpler path. For example, 0x12 gives 1 after the
     * shift, so the handler path is used.
     */
    private byte styleFlags;

    /**
     * When set, buildText reorders the field text with FontNameUtil.reorderChars before keeping
     * it.
     */
    private boolean fontMetricsFlag;
    /**
     * Bits 4 to 0x40 hold the space states that setSpaceState ORs in and getTextDirection reads.
     * Bit 0x10000 holds line wrapping, above the byte that setLayoutFlags replaces.
     */
    private int flags;

    /**
     * Applied by paint only when the graphics show type is 0. dispose releases it.
     */
    private ElementDecoration textEffect;    // 文字效果
    /**
     * Bit 28 is set by layoutText when the context hides hidden text, and paint then skips hidden
     * runs.
     */
    private int textFlags;                // 文字标记
    /**
     * Created lazily by paint for a gradient fill and re-bounded on later paints. layoutText and
     * dispose clear it, so a changed effect gets a new paint.
     */
    private ExtendedGradientSpec gradientPaint;        // 渐变
    /**
     * Starts true. releaseToPool releases only while this is false and then sets it to true, so a
     * second dispose does not release the run again.
     */
    private boolean freeFlag = true;
    /**
     * fieldStyleIndex, fieldType and fieldSwitches are filled by layoutText when the run's start
     * lies inside a field, and passed on to CaptionUtility.getHFText.
     */
    private int fieldStyleIndex;
    private int fieldType;
    private boolean[] fieldSwitches;

    /**
     * memBlock and indexInBlock are kept for the pool through setMemBlock and setIndexInBlock.
     */
    private MemBlock memBlock;        //保存该对象所属的内存块
    private int indexInBlock;        //记录该对象在内存块中的索引

    /**
     * Only the paragraph is stored as element. Font, chars and style stay unset until layoutText.
     */
    public TextRunView(Paragraph paragraph) {
        setParagraph(paragraph);
    }

    /**
     * 创建字符串
     */
    private char[] buildText(ParagraphView paraView) {

        // Without a paragraph view the run shows its element's own text rather than a computed
        // field result.
        if (paraView == null) return getElement().getText().toCharArray();

        // The cast assumes the paragraph view's parent is a DocumentView. A null parent leaves the
        // range at 0 to 0.
        DocumentView docView = (DocumentView) paraView.getParent();
        String fieldText = null;
        long start = 0, end = 0;

        // start comes from the first view of type 3 on the first-child chain, and end from the
        // first such view on the last-child chain. Each walk stops at the first invalidated view,
        // which leaves that bound at 0.
        if (docView != null) {    // 获取区间
            LayoutView view = paraView.getChildView();
            while (view != null && !view.isInvalidate()) {
                if (view.getType() == 3) {
                    start = view.getStartOffset(getDocument());
                    break;
                }
                view = view.getChildView();
            }

            view = paraView.getLastChild();
            while (view != null && !view.isInvalidate()) {
                if (view.getType() == 3) {
                    end = view.getEndOffset(getDocument());
                    break;
                }
                view = view.getLastChild();
            }
        }
        // end becomes a span length. For example, start 100 and end 160 give 60. If neither view
        // is found, both stay 0.
        end -= start;

        // The text is computed from the run's document start, the range above and the field style,
        // type and switches that layoutText stored.
        fieldText = CaptionUtility.getHFText(
                getDocument(),
                getStartOffset(getDocument()),
                start,
                end,
                fieldStyleIndex,
                fieldType,
                fieldSwitches);

        // With fontMetricsFlag set, the characters are reordered in place over the whole string
        // and then copied into a new array of the string's length.
        char[] chars = fieldText.toCharArray();
        if (fontMetricsFlag) {
            FontNameUtil.reorderChars(chars, 0, fieldText.length(), 0);
            char[] tmp = new char[fieldText.length()];
            System.arraycopy(chars, 0, tmp, 0, fieldText.length());
            chars = tmp;
        }
        return chars;
    }

    /**
     * 字体调整
     *
     * @param direction      水平排列还是垂直排列
     * @param width          可扩展的宽度
     */
    @Override
    public float getAdjustedSpan(byte direction, float width) {
        // Measures one U+0640 character in the run's font and style. That width is the only amount
        // the run can grow by.
        float addWidth = font.measureUnicodeChar('\u0640', charFontAttrs, farEastScript, textFlags);
        // The run grows only when the offered width is strictly larger than one such character.
        // For example, width 10 with a character of 4 adds 4 and returns 4, while width 4 returns
        // 0. Direction 0 grows width, and any other direction grows height.
        float extraPart = width - addWidth;

        if (extraPart > 0) {
            if (direction == 0)
                this.width += addWidth;
            else
                this.height += addWidth;
            return addWidth;
        } else {
            return 0;
        }
    }

    @Override
    public float getLineHeight(Document2 doc) {
        // measureWidth also delegates here, so the value it returns is this font height.
        return font.measureHeight(charFontAttrs);
    }

    /**
     * 获得该对象的自然宽度值　
     *
     * @return float - 自然宽度的值
     */
    @Override
    public float measureRange(Document2 doc, LayoutContext context, CharAttributes attrSet1) {
        // Same path choice as measureSpan: the simple limit measure for a vertical run with
        // styleFlags 0, and the handler measure otherwise.
        if ((styleFlags >> 4) == 0 && (styleFlags & 0xf) == 0 && direction != 0 && direction != 1) {
            return ViewUtil.measureTextLimit(chars, font, charFontAttrs, this.y, null, relativeOffset, farEastScript, direction, context.complexTextNumber, Float.MAX_VALUE, textFlags);
        } else {
            return ViewUtil.measureTextWithHandler(chars, font, charFontAttrs, doc, context, attrSet1, this.y, null, relativeOffset, farEastScript, styleFlags, direction, context.complexTextNumber, Float.MAX_VALUE, 0);
        }
    }

    @Override
    public float measureSpan(Document2 doc, LayoutContext context, CharAttributes attrSet1, long offset1, long offset2, boolean isEdge) {
        // On the simple vertical path, an edge run also counts its border's top space.
        if ((styleFlags >> 4) == 0 && (styleFlags & 0xf) == 0 && direction != 0 && direction != 1) {
            float naturalWidth = ViewUtil.measureTextLimit(chars, font, charFontAttrs, this.y, null, relativeOffset, farEastScript, direction, context.complexTextNumber, Float.MAX_VALUE, textFlags);
            if (isEdge) {
                if (getBorder() != null)
                    naturalWidth += ((ManagedBorderBox) getBorder()).getTopSpace();
            }
            return naturalWidth;
        } else {
            // On the handler path, an edge run adds the border's left space when horizontal and
            // its bottom space when vertical. Without a border nothing is added.
            float naturalWidth = ViewUtil.measureTextWithHandler(chars, font, charFontAttrs, doc, context, attrSet1, this.y, null, relativeOffset, farEastScript, styleFlags, direction, context.complexTextNumber, Float.MAX_VALUE, 0);
            if (isEdge) {
                if (direction == 0 || direction == 1) {
                    if (getBorder() != null)
                        naturalWidth += ((ManagedBorderBox) getBorder()).getLeftSpace();
                } else if (getBorder() != null)
                    naturalWidth += ((ManagedBorderBox) getBorder()).getBottomSpace();
            }
            return naturalWidth;
        }
    }

    @Override
    public int getRelativeStart() {
        return relativeOffset;
    }

    /**
     * 字体排版
     *
     * @param width 可排的宽度
     * @return int 排版的结果
     */
    @Override
    public int getPositionAt(Document2 doc, LayoutContext context, ParagraphAttributes attrSet, CharAttributes attrSet1, float width, int pageState, Paragraph paragraph) {
        int status;

        // fitLine receives this run and is handed the context, so it sets the run's extent itself.
        if ((styleFlags >> 4) == 0 && (styleFlags & 0xf) == 0 && direction != 0 && direction != 1) {
            status = ViewUtil.fitLine(chars, font, charFontAttrs, width, null, relativeOffset, farEastScript, context.complexTextNumber, this, pageState, context, attrSet, 0);
        } else {
            // The area mask at the run's start decides, together with gridType, which layoutRun
            // overload is used.
            long decorationType = WpTextUtils.getAreaMask(getStartOffset(doc));

            int offset;
            // The character-grid layout is used only from grid type 3 up, and not for the two
            // text types tested here, which keep the styled layout.
            if (attrSet.gridType >= 3 && (decorationType != 1152921504606846976L && decorationType != 2305843009213693952L)) { // choice: the first commit's compatLevel >= 3 picks the layoutRun that lays chars on the character grid (reads pa.lineCharSpan, CharStyle.autoFit); gridType 3 is the char grid (WPStatusControl:1163), the same test in TextRunView/TextRunView3/PageNumberView
                // The length held before layoutRun is stored back after it on both branches.
                offset = length;
                status = ViewUtil.layoutRun(chars, font, charFontAttrs, width, null, relativeOffset, farEastScript, context.complexTextNumber, this, pageState, context, attrSet, doc, 0, paragraph);
            } else {
                offset = length;
                status = ViewUtil.layoutRun(chars, font, charFontAttrs, width, null, relativeOffset, farEastScript, context.complexTextNumber, this, pageState, context, attrSet, attrSet1, doc, 0);
            }
            this.length = offset;
        }

        // Bit 4 of pageState marks the first line.
        boolean isFirstLine = TextLayoutUtil.hasFlag(pageState, 4);
        // Status 1 on a later line empties the run (length 0 and zero size) and returns 1. On the
        // first line it is turned into 0, so the run stays where it is. Any other status with
        // length 0 is raised to one character.
        if (status == 1) {
            if (!isFirstLine) {
                length = 0;
                this.width = this.height = 0;
            } else
                status = 0;
        } else if (length == 0)
            length = 1;
        // Records on the paragraph attributes that a run has been laid out.
        attrSet.laidOut = true;
        return status;
    }

    @Override
    public LayoutView createView(Document2 doc, long startOffset, long endOffset) {
        // A run has no child views, so findChild returns null as well.
        return null;
    }

    @Override
    public void setFlags(byte styleFlags) {
        this.styleFlags = styleFlags;
    }

    @Override
    public void setIndentX(float offsetX) { // choice: the decoration line thickness/offset the paint call takes (setIndentX/Y in AutoShapeView and TextRunView3), under StyledView's one name
        this.offsetX = offsetX;
    }

    @Override
    public void setRelativeStart(int relativeOffset) {
        this.relativeOffset = relativeOffset;
    }

    @Override
    public void setOffset(long longValue) {
        // The long is truncated to int. textIndex stays -1 until this is called.
        this.textIndex = (int) longValue;
    }

    // the run's cached index into its paragraph's chars, as setOffset keeps it
    private int textIndex = -1;

    @Override
    public int getTextIndex() {
        return textIndex;
    }

    /**
     * 重新应用各项属性
     */
    @Override
    public void layoutText(Document2 doc, Paragraph paragraph, LayoutContext context, CharAttributes attrSet1, ParagraphAttributes attrSet2) {
        AttributeSet2 charAttributes = element.getAttributes();
        // paraAttributes is null when no paragraph is given, and every style lookup below receives
        // that null.
        AttributeSet2 paraAttributes = paragraph == null ? null : paragraph.getAttributes();

        AttributeStyleManager handler = (AttributeStyleManager) doc.getAttributeStyleManager();
        boolean updateFontAttr = false;
        boolean skipTextEffect = true;

        // Body text takes its font from the character and paragraph attributes. For content kind
        // 23 it is rescaled to the font size of style 30 times MeasureUtil.scale. For example,
        // size 10 with scale 2 gives 20, and a family of size 16 is scaled by 1.25.
        if (context.textModel.bodyText) { // choice: "attached" read as the body-text flag (the twin TextRunView2/3 branch on textModel.bodyText)
            FontFamilyGroup fontFamily = FontCache.getFontSetForAttrCached(charAttributes, paraAttributes, handler, false);
            if (context.textModel.contentKind == 23) {
                SimpleAttributeSet style = new SimpleAttributeSet(handler.getStyle(30));
                float headerFontSize = handler.getFontSize(style, style);
                float headerFontScale = headerFontSize * MeasureUtil.scale;

                fontFamily = FontCache.scaleFontSet(fontFamily, headerFontScale / fontFamily.getSize());
            }
            font = FontCache.getFontInfo(fontFamily);
            // For embedded content types 1 and 3, color is left as it was. Other embedded types
            // resolve it from the nearest ParaView ancestor.
            if (ContentTypeUtil.isEmbeddedType(doc.getContentType())) {
                if (doc.getContentType() != 1 && doc.getContentType() != 3) {
                    color = ColorHelper.resolveElementColor(this, (ParaView) findParentField(), doc);
                }
            } else
                color = handler.getFontColorForView(charAttributes, paraAttributes, false, attrSet1.hidden, attrSet2.styleIndex); // choice: the char flag and para int FloatView.initFont passes here (hidden, styleIndex)
            updateFontAttr = true;
            skipTextEffect = false;
        } else if (context.textModel.contentKind == 14 || context.textModel.contentKind == 27) {
            int styleId = context.textModel.contentKind == 27 ? 89 : 0;
            font = FontCache.getFontInfo(FontCache.getFontSetForStyleId(handler, charAttributes, paraAttributes, styleId));
            color = handler.getNormalColor();
            SimpleAttributeSet style = new SimpleAttributeSet(handler.getStyle(handler.getStyleIndexByID(styleId)));

            this.charFontAttrs = handler.getCharFontAttrsForView(style, style, element.getOtherAttr());
            textEffect = handler.getTextEffectAttrsForView(style, style, element.getOtherAttr());
            farEastScript = handler.isFarEastScript(charAttributes, paraAttributes);

            charFontAttrs.hidden = handler.isHiddenForView(charAttributes, paraAttributes, context, true);
            charFontAttrs.fieldHidden = handler.isFieldHidden(charAttributes);
            charFontAttrs.inField = handler.isField(charAttributes);
            skipTextEffect = false;
        } else if (context.textModel.contentKind == 21 || (getDocument().getContentType() == 11 && context.textModel.contentKind == 18)) {
            font = FontCache.getFontInfo(FontCache.getFontSetForSizes(handler, charAttributes, paraAttributes, 32.0F));
            color = com.android.a.a.g.j;
            updateFontAttr = true;
        } else {
            updateFontAttr = true;
            skipTextEffect = false;
        }

        if (updateFontAttr) {
            // Runs for every branch except kinds 14 and 27, replacing charFontAttrs from the text
            // model.
            charFontAttrs = handler.getCharFontAttrsForView(context.textModel, charAttributes, paraAttributes, element.getOtherAttr());
            if (!skipTextEffect)
                textEffect = handler.getTextEffectAttrsForView(context.textModel, charAttributes, paraAttributes, element.getOtherAttr());
            farEastScript = handler.isFarEastScript(charAttributes, paraAttributes);
            // Embedded content overrides the underline colour. Content types 1 and 3 use a fixed
            // colour; other types take the run's underline colour (else its text colour) from the ParaView.
            if (ContentTypeUtil.isEmbeddedType(doc.getContentType())) {
                if (getDocument().getContentType() == 1 || getDocument().getContentType() == 3)
                    charFontAttrs.color = com.android.a.a.g.k; // choice: as PageNumberView, TextRunView2, PhoneticRun
                else
                    charFontAttrs.color = TextUtils2.getUnderlineColor(this, (ParaView) findParentField(), doc);
                charFontAttrs.underline = TextUtils2.adjustForHyperlink(charFontAttrs.underline, element, paragraph, doc); // choice: twin of PageNumberView (hyperlink line style 2)
            }
        }

        // Must follow every branch, because each one may replace charFontAttrs.
        hidden = charFontAttrs.fieldHidden || charFontAttrs.hidden;

        // Border and shading are refreshed only for body text without skipBorder. Otherwise they
        // keep their earlier values.
        if (context.textModel.bodyText && !context.textModel.skipBorder) {
            border = ViewUtil.createCharBorder(doc, paragraph, this);
            shading = ViewUtil.getCharShadingColor(doc, paragraph, this); // choice: the second of the border/shading pair read as the char shading BaseElement keeps (ViewUtil.getCharShadingColor(doc, para, view))
        }

        // A null page view makes buildText fall back to the element's text.
        ParagraphView parentView = PNUtility.getPageView(this);
        FieldHandler fieldHandler = (FieldHandler) doc.getHandler(4);
        // Looks up the field that encloses the run's start. Without one, or without a code, the
        // earlier field settings remain.
        TextSegment fieldSeg = fieldHandler.getOutsideField(getStartOffset(doc));
        if (fieldSeg != null) {
            String code = FieldUtility.getFieldCode(doc, fieldSeg);
            if (code != null) {
                // Custom text 74 of the field code names the style whose index and type are
                // stored.
                String customStyle = FieldUtility.getCustomText(code, 74);
                int fieldStyle = handler.getStyleIndex(customStyle);
                fieldType = handler.getStyleType(fieldStyleIndex = fieldStyle);
                // The array is allocated once and reused on later layouts. Its seven entries
                // follow the order given in the trailing note.
                if (fieldSwitches == null)
                    fieldSwitches = new boolean[7]; //0-'\l', 1-'\n', 2-'\p', 3-'\r', 4-'\t', 5-'\w', 6-'\s'
                fieldSwitches[0] = FieldUtility.hasSwitch(code, "\\l", true);
                fieldSwitches[1] = FieldUtility.hasSwitch(code, "\\n", true);
                fieldSwitches[2] = FieldUtility.hasSwitch(code, "\\p", true);
                fieldSwitches[3] = FieldUtility.hasSwitch(code, "\\r", true);
                fieldSwitches[4] = FieldUtility.hasSwitch(code, "\\t", true);
                fieldSwitches[5] = FieldUtility.hasSwitch(code, "\\w", true);
                fieldSwitches[6] = FieldUtility.hasSwitch(code, "\\s", true);
            }
        }

        // Runs after the field settings above, because buildText passes them to getHFText.
        chars = buildText(parentView);
        // A hidden run has its underline value replaced by 18.
        if (charFontAttrs.hidden)
            charFontAttrs.underline = 18;
        // Dropping the cached gradient makes the next paint build one from the current effect.
        gradientPaint = null;

        // Bit 28 is only set here. paint tests it together with the hidden flag.
        if (context.hideHiddenText) // choice: bit 28 is the hidden-text flag the twins TextRun2/TextRunView2 set from hideHiddenText
            textFlags = FontNameUtil.setBit(textFlags, 28);
    }

    public void setParagraph(Paragraph paragraph) {
        this.element = paragraph;
    }

    @Override
    public void setUpdateFlag(boolean flag) {
    }

    @Override
    public float getElementSpan(Document2 doc) {
        // This is the font height from measureWidth plus the descent from getHeight. For example,
        // 12 and 3 give 15.
        return measureWidth(doc) + getHeight();
    }

    @Override
    public int getLength() {
        return length;
    }

    @Override
    public void setAlignment(byte alignType) {
        this.alignType = alignType;
    }

    @Override
    public byte getAlignFlags() { // choice: the align setAlignment keeps, under StyledView's name (as in TextRun)
        return alignType;
    }

    @Override
    public void setIndentY(float offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * 根据结束位置设置对象长度
     *
     * @param length 相对结束位置
     */
    @Override
    public void setLength(int length) {
        // The argument is an end offset in the paragraph. For example, relativeOffset 5 and end 12
        // give length 7.
        this.length = length - relativeOffset;
    }

    @Override
    public void setFontMetricsFlag(boolean fontMetricsFlag) {
        this.fontMetricsFlag = fontMetricsFlag;
    }

    @Override
    public byte getFlags() {
        return styleFlags;
    }

    @Override
    public float getScale(boolean isEdge) {
        // A vertical run returns the border's right space and a horizontal run its bottom space.
        // With no border the result is 0.
        if (border != null) {
            if (direction != 0 && direction != 1)
                return ((ManagedBorderBox) border).getRightSpace();
            else
                return ((ManagedBorderBox) border).getBottomSpace();
        }
        return 0;
    }

    /**
     * Walks up to the nearest ancestor of type 3 or 4 and takes its element start. With no such
     * ancestor the start is 0.
     */
    public long getParentStart(Document2 doc) {
        long start = 0;
        LayoutView parent = getParent();

        while (parent != null) {
            if (parent.getType() == 3 || parent.getType() == 4) {
                start = parent.getElemStart(doc);
                break;
            }
            parent = parent.getParent();
        }

        return start;
    }

    @Override
    public void setMode(byte mode) {
        this.mode = mode;
    }

    @Override
    public void setExtraSpace(float extraSpace) {
    }

    @Override
    public void setExtraCount(int extraCount) {
    }

    @Override
    public void setSpaceState(byte type) {
        // Bits are ORed in and never cleared here, and unknown types count as type 0. Because
        // several states can pile up, getTextDirection reports the lowest bit set.
        if (type == 0) {
            flags |= 4;
        } else if (type == 1) {
            flags |= 8;
        } else if (type == 2) {
            flags |= 0x10;
        } else if (type == 3) {
            flags |= 0x20;
        } else if (type == 4) {
            flags |= 0x40;
        } else {
            flags |= 4;
        }
    }

    @Override
    public void setLineWrapping(boolean value) {
        // Bit 0x10000 sits above the low byte, so setLayoutFlags leaves it untouched.
        flags = value ? flags | 0x10000 : flags & ~0x10000;
    }

    /** The low byte of the run's layout flags (the space-state bits setSpaceState sets, as TextRunView3's layoutFlags). */
    @Override
    public byte getLayoutFlags() {
        // The cast keeps the low 8 bits, which are the space-state bits.
        return (byte) flags;
    }

    @Override
    public void setLayoutFlags(byte flags) { // as in TextRunView3: sets the low byte and keeps the higher state bits (line wrapping)
        // For example, flags 0x10004 set to 0x20 become 0x10020, which keeps the wrapping bit.
        this.flags = (this.flags & ~0xFF) | (flags & 0xFF);
    }

    @Override
    public boolean isEmpty() {
        // A run is never reported empty, so getTextDirection does not return 3 by its first test.
        return false;
    }

    @Override
    public synchronized void dispose() {
        // The base element is disposed first, then the run's own state is reset, and releaseToPool
        // comes last.
        super.dispose();

        font = null;
        color = null;

        relativeOffset = 0;
        length = 0;
        width = 0;
        height = 0;
        kind = state = 0;
        level = depth = 0;
        spacing = topMargin = 0;
        scaleX = 1.0F;
        selected = split = dirty = false;

        charFontAttrs = null;
        chars = null;
        fieldSwitches = null;
        // The effect is released before the reference is dropped.
        if (textEffect != null) {
            textEffect.release();
            textEffect = null;
        }
        gradientPaint = null;
        releaseToPool();
    }

    @Override
    public boolean isFontMetricsFlag() {
        return fontMetricsFlag;
    }

    @Override
    public CharStyle getParagraph() {
        // Despite its name, this returns the run's character style, not its paragraph.
        return charFontAttrs;
    }

    @Override
    public CompositeFont getFont() {
        return font;
    }

    /**
     * 获取调整对象与基线间距
     */
    @Override
    public float getAdjustPosition() {
        // The baseline shift comes from the character style, so it needs layoutText to have run.
        return charFontAttrs.charPosition;
    }

    @Override
    public float getAlignment(int axis) {
        // Axis 1 gives ascent over height. For example, ascent 9 and height 12 give 0.75. Any
        // other axis gives 0.
        if (axis == 1) {
            float height = font.measureHeight(charFontAttrs);
            float ascent = font.getAscent(charFontAttrs);

            return ascent / height;
        } else
            return 0f;
    }

    @Override
    public Object getCopy() {
        // Only the offset, length, font and the value in color are copied. The copy has no chars
        // or charFontAttrs, so it needs layoutText before it can be measured or painted.
        TextRunView textRun = new TextRunView(element);
        textRun.relativeOffset = relativeOffset;
        textRun.length = length;
        textRun.font = font;
        textRun.color = color;

        return textRun;
    }

    @Override
    public long getElemEnd(Document2 doc) {
        // getElemEnd and getElemStart give the bounds of the document leaf that contains the run's
        // start.
        return doc.getLeafEndOffset(getStartOffset(doc));
    }

    @Override
    public long getElemStart(Document2 doc) {
        return doc.getLeafStartOffset(getStartOffset(doc));
    }

    @Override
    public long getEndOffset(Document2 doc) {
        return getStartOffset(doc) + length;
    }

    @Override
    public int getIndexInBlock() {
        return indexInBlock;
    }

    @Override
    public MemBlock getMemBlock() {
        return memBlock;
    }

    @Override
    public long getPosStepCoord(long offset, boolean nextOffset, boolean isLayoutRTL, boolean[] rtl, boolean isEdge) {
        // A negative offset means the caret enters from outside the run. -1 with direction 1 or 3,
        // or another negative value with direction 0 or 2, lands at start+1 with rtl set; any
        // other case lands at end-1. For example, -1 with direction 0 gives end-1.
        long start, end;

        if (offset < 0) {
            Document2 doc = getDocument();
            start = getStartOffset(doc);
            end = getEndOffset(doc);
            if (offset == -1 ? (direction == 1 || direction == 3) : (direction == 0 || direction == 2)) {
                rtl[0] = true;
                return start + 1;
            } else {
                rtl[0] = false;
                return end - 1;
            }
        } else {
            // For directions 1 and 3 the step direction is reversed before delegating.
            return getPosStepOffset(offset, direction == 1 || direction == 3 ? !nextOffset : nextOffset, isLayoutRTL, rtl, isEdge);
        }
    }

    @Override
    public long getPosStepOffset(long offset, boolean isNorth, boolean isLayoutRTL, boolean[] rtl, boolean isEdge) {
        Document2 doc = getDocument();
        long start = getStartOffset(doc);
        long end = getEndOffset(doc);

        // -1 and -2 mean entering from the end and from the start.
        if (offset == -1) {
            rtl[0] = false;
            return end - 1;
        } else if (offset == -2) {
            rtl[0] = true;
            return start + 1;
        } else {
            // Steps one offset. Going past end returns -2 and going before start returns -1, which
            // tells the caller to move to the neighbouring run. For example, with start 10 and end
            // 15, stepping north from 14 gives 15 with rtl true, and from 15 it gives -2.
            if (isNorth) {
                offset++;
                if (offset > end) {
                    return -2;
                } else if (offset == end) {
                    rtl[0] = true;
                }
            } else {
                offset--;
                if (offset < start) {
                    return -1;
                } else if (offset == start) {
                    rtl[0] = false;
                }
            }
        }
        return offset;
    }

    @Override
    public long getStartOffset(Document2 doc) {
        return getParentStart(doc) + relativeOffset;
    }

    @Override
    public int getType() {
        return 48;
    }

    @Override
    public float getHeight() {
        // This is a descent, not a full height, and the extended descent is used when any special
        // character is present.
        if (hasFontCharacters())
            return font.getExtendedDescent(charFontAttrs);
        return font.getDescent(charFontAttrs);
    }

    @Override
    public byte getRunType() {
        return alignType;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public boolean isInPaintArea(float x, float y, float w, float h) {
        // The left and top insets widen the run's box. A zero-sized run or area never counts as
        // inside.
        float tempX0 = this.x - leftInset, // choice: the insets BaseElement keeps, as the twins TextRunView2 and PageNumberView
                tempY0 = this.y - topInset,
                tempX1 = width,
                tempY1 = height;

        if (w <= 0 || h <= 0 || tempX1 <= 0 || tempY1 <= 0)
            return false;

        tempX1 += this.x + rightInset;
        tempY1 += this.y + bottomInset;

        // Horizontal runs test only x overlap, and vertical runs only y overlap. For example, x
        // 10, leftInset 2, width 20 and rightInset 1 span 8 to 31, so an area at 30 with width 5
        // overlaps.
        return ((direction == 0 || direction == 1) && (tempX0 < x + w && x < tempX1))
                || ((direction == 2 || direction == 3) && (tempY0 < y + h && y < tempY1)) ? true : false;
    }

    @Override
    public float getBaseline() {
        return 0;
    }

    @Override
    public int getDescent2() {
        return 0;
    }

    @Override
    public boolean isFarEast() { // choice: returns the far-east script flag, so it is StyledView.isFarEast
        return farEastScript;
    }

    @Override
    public byte getMinor() {
        return 0;
    }

    @Override
    public ViewBounds modelToView(long offset, boolean isNextOffset, ViewBounds bounds) {
        Document2 doc = getDocument();
        bounds = getViewBounds(bounds);
        long start = getStartOffset(doc);

        // An offset at or before the start puts a zero-thickness caret on the leading edge: left
        // minus the inset for direction 0, right for 1, top for 2 and bottom for 3. The caret
        // length is measureWidth.
        if (offset <= start) {
            if (direction == 0) {
                bounds.setBounds(bounds.x - leftInset, bounds.y, 0, measureWidth(doc));
                return bounds;
            } else if (direction == 1) {
                bounds.setBounds(bounds.x + bounds.width, bounds.y, 0, measureWidth(doc));
                return bounds;
            } else if (direction == 2) {
                bounds.setBounds(bounds.x, bounds.y, measureWidth(doc), 0);
                return bounds;
            } else {
                bounds.setBounds(bounds.x, bounds.y + bounds.height, measureWidth(doc), 0);
                return bounds;
            }
        }

        // Later offsets put the caret on the trailing edge. Direction 0 adds the right inset.
        if (direction == 0) {
            bounds.setBounds(bounds.x + bounds.width + rightInset, bounds.y, 0, measureWidth(doc));
        } else if (direction == 1) {
            bounds.setBounds(bounds.x, bounds.y, 0, measureWidth(doc));
        } else if (direction == 2) {
            bounds.setBounds(bounds.x, bounds.y + bounds.height, measureWidth(doc), 0);
        } else {
            bounds.setBounds(bounds.x, bounds.y, measureWidth(doc), 0);
        }

        return bounds;
    }

    @Override
    public byte getPaintMode() {
        return mode;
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
    public com.android.a.a.g getAttributes() {
        return color;
    }

    @Override
    public byte getTextDirection() {
        if (isEmpty()) return 3;
        // The lowest space-state bit that is set wins, and with none set the result is 0.
        if ((flags & 4) != 0) return 0;
        else if ((flags & 8) != 0) return 1;
        else if ((flags & 0x10) != 0) return 2;
        else if ((flags & 0x20) != 0) return 3;
        else if ((flags & 0x40) != 0) return 4;

        return 0;
    }

    @Override
    public synchronized void paint(Canvas canvas, FontGraphics g, PaintContext paintContext, float x, float y, float zoom) {
        // A hidden run is skipped only when layoutText has set bit 28 of textFlags.
        if (this.charFontAttrs.hidden && FontNameUtil.hasBit(textFlags, 28)) //隐藏文字不用画
            return;

        Document2 doc = getDocument();

        float startX = this.x + x;
        float startY = this.y + y;
        // The highlight is painted before the text, so the glyphs draw over it.
        ViewUtil.paintHighlight(g, x, y, this, element, doc, charFontAttrs, direction, false, zoom);

        // The current paint state is kept so it can be restored after drawing.
        com.android.a.a.g backColor = g.getColor();
        int showType = g.getShowType();
        com.android.a.a.aa paint = null;

        //字体效果设置
        if (textEffect != null && showType == 0) {
            float oldTrans = 0;
            // For a gradient fill, the angle is rotated for the run's direction while the paint is
            // built, and restored once it exists.
            if (textEffect.fill != null && textEffect.fill.type == 2 && textEffect.fill.gradient != null) { // choice: as the twin passage in TextRunView2 (rotate the gradient angle for the direction, restore it after)
                oldTrans = textEffect.fill.gradient.angle;
                textEffect.fill.gradient.angle = ViewUtil.rotateAngle(direction, oldTrans);
            }
            g.setTextEffectAttrs(textEffect);
            // The outline gradient is rotated, turned into a border paint over the run's
            // rectangle, and then restored at once.
            if (textEffect.outline != null && textEffect.outline.gradient != null) {
                float oldOutlineTrans = textEffect.outline.gradient.angle;
                textEffect.outline.gradient.angle = ViewUtil.rotateAngle(direction, oldOutlineTrans);
                g.setBorderPaint(FillAttrKit.createGradientPaint(textEffect.outline.gradient, FontCache.getRectShape(startX, startY, width, height, zoom)));
                textEffect.outline.gradient.angle = oldOutlineTrans;
            }
            // Fill type 1 uses its own solid colour or the run's, type 2 the cached gradient, type
            // 3 a texture and type 4 a pattern. With no fill, color is set instead.
            if (textEffect.fill != null && textEffect.fill.type > 0) {
                if (textEffect.fill.type == 1) {
                    g.setPaint(textEffect.fill.solid.color != null ? textEffect.fill.solid.color : color);
                } else if (textEffect.fill.type == 2) {
                    com.android.a.a.ae layoutBounds = FontCache.getRectShape(startX, startY, width, height, zoom);
                    if (this.gradientPaint == null)
                        gradientPaint = FillAttrKit.createGradientPaint(textEffect.fill.gradient, layoutBounds);
                    else
                        gradientPaint.setBounds(layoutBounds);
                    g.setPaint(gradientPaint);
                    if (textEffect.fill.gradient != null) textEffect.fill.gradient.angle = oldTrans; // 透明度的还原
                } else if (textEffect.fill.type == 3) {
                    com.android.a.a.ae layoutBounds = FontCache.getRectShape(startX, startY, width, height, zoom);
                    paint = FillAttrKit.createTexturePaint(textEffect.fill.texture, layoutBounds);
                    g.setPaint(paint);
                } else if (textEffect.fill.type == 4) {
                    paint = FillAttrKit.createPatternPaint(textEffect.fill.pattern);
                    g.setPaint(paint);
                }
            } else {
                g.setColor(color);
            }
        } else
            g.setColor(color);

        // This moves to the baseline. Horizontal runs go down by the ascent and right past the
        // border's left space. Vertical runs go across by the ascent, then down by the top space
        // for direction 2 or up by the bottom space otherwise.
        if (direction == 0 || direction == 1) {
            startY += font.getAscent(charFontAttrs);
            startX += border != null ? ((ManagedBorderBox) border).getLeftSpace() : 0;
        } else {
            startX += font.getAscent(charFontAttrs);
            if (border != null) {
                if (direction == 2) {
                    startY += ((ManagedBorderBox) border).getTopSpace();
                } else
                    startY -= ((ManagedBorderBox) border).getBottomSpace();
            }
        }

        int numLayout = doc.getComplexTextNumber();

        com.android.a.a.k oldFont = g.getFont();
        com.android.a.a.k newFont = font.getFont();
        // The font is rescaled only when zoom differs from 1. The cast assumes the font is a
        // FontFamilyGroup.
        g.setFont(zoom != 1 ? FontCache.scaleFontSet((FontFamilyGroup) newFont, zoom) : newFont, charFontAttrs);

        // Direction 1 starts at the right edge and direction 3 at the bottom edge.
        if (direction == 1) {
            startX += width;
        } else if (direction == 3) {
            startY += height;
        }

        if (chars != null)
            ViewUtil.layoutLeafChars(chars, chars.length, startX, startY, g, font, null, relativeOffset, 0, direction, styleFlags, farEastScript, numLayout, 0, zoom);
        // The paint in use after the glyphs are drawn is the one restored at the end.
        com.android.a.a.aa savedCharPaint = g.getPaint();
        if (charFontAttrs.visible) {
            charFontAttrs.shading = g.getPaint();
        }

        // Decorations are drawn after the glyphs, using the indents from setIndentX and
        // setIndentY.
        ViewUtil.drawTextDecoration(this, charFontAttrs, g, font, startX, startY, x, y, width, height, offsetX, offsetY, direction, styleFlags, textFlags, zoom);

        g.setFont(oldFont);
        g.setColor(backColor);
        //恢复颜色、画笔
        g.setPaint(savedCharPaint);

        // Resets the shared graphics so later runs draw without this run's effect.
        if (textEffect != null) g.setTextEffectAttrs(ElementDecoration.DEFAULT);
    }

    @Override
    public boolean isLineWrapping() {
        return (flags & 0x10000) != 0;
    }

    @Override
    public ElementDecoration getTextInfo() {
        return textEffect;
    }

    /**
     * Returns the nearest ParaView ancestor, or null. layoutText casts the result to ParaView.
     */
    public final LayoutView findParentField() {

        LayoutView view = getParent();
        while (view != null && !(view instanceof ParaView)) view = view.getParent();

        return view;
    }

    @Override
    public void setFreeFlag(boolean free) {
        freeFlag = free;
    }

    @Override
    public void setIndexInBlock(int index) {
        this.indexInBlock = index;
    }

    @Override
    public void setMemBlock(MemBlock memBlock) {
        this.memBlock = memBlock;
    }

    /**
     * True as soon as one character is special for the run's script. A null chars array gives
     * false.
     */
    public boolean hasFontCharacters() {
        if (chars != null) {
            for (int m = 0, len = chars.length; m < len; m++) {
                if (FontNameUtil.isSpecialChar(chars[m], farEastScript))
                    return true;
            }
        }
        return false;
    }

    public char[] getChars() {
        return chars;
    }

    /**
     * 根据坐标点获取对应Model的offset
     *
     * @param x        x坐标
     * @param y        y坐标
     * @param isNorth  输出：是否取起始位置
     * @param isStrick 是否为严格模式
     * @return 对应的offset
     */
    @Override
    public long viewToModel(float x, float y, boolean[] isNorth, boolean isStrick) {
        Document2 doc = getDocument();
        long startOffset = getStartOffset(doc);
        long endOffset = getEndOffset(doc);

        // Points before the horizontal midpoint map to the start with isNorth true, and others to
        // the end. For example, x 10 and width 20 put the midpoint at 20, so 15 gives the start.
        if (x < getX() + getWidth() / 2.0F) {
            isNorth[0] = true;
            return startOffset;
        }

        isNorth[0] = false;
        return endOffset;
    }

    /**
     * Returns the run to NodeFactory.atPool only when freeFlag is false.
     */
    public void releaseToPool() {
        if (!freeFlag) {
            NodeFactory.atPool.release(this); // the pool NodeFactory acquires TextRunView from
            freeFlag = true;
        }
    }

    /** Same as {@link #getPositionAt}, under the name this class's callers use. */
    public int layout(Document2 doc, LayoutContext context, ParagraphAttributes attrSet, CharAttributes attrSet1, float width, int pageState, Paragraph paragraph) {
        return getPositionAt(doc, context, attrSet, attrSet1, width, pageState, paragraph);
    }

    /** Same as {@link #createView}, under the name this class's callers use. */
    public LayoutView findChild(Document2 doc, long startOffset, long endOffset) {
        return createView(doc, startOffset, endOffset);
    }

    /** Same as {@link #setOffset}, under the name this class's callers use. */
    public void setLong(long longValue) {
        setOffset(longValue);
    }

    /** Same as {@link #layoutText}, under the name this class's callers use. */
    public void applyAttributes(Document2 doc, Paragraph paragraph, LayoutContext context, CharAttributes attrSet1, ParagraphAttributes attrSet2) {
        layoutText(doc, paragraph, context, attrSet1, attrSet2);
    }

    /** Same as {@link #getScale}, under the name this class's callers use. */
    public float getExtent(boolean isEdge) {
        return getScale(isEdge);
    }

    /** Same as {@link #getAttributes}, under the name this class's callers use. */
    public com.android.a.a.g getColor() {
        return getAttributes();
    }

    /** Same as {@link #getTextInfo}, under the name this class's callers use. */
    public ElementDecoration getTextEffect() {
        return getTextInfo();
    }

    /** Same as {@link #measureElement}, under the name this class's callers use. */
    public float measureWidth(Document2 doc) {
        // The value is the font height from getLineHeight(doc), not a width.
        return getLineHeight(doc);
    }

    /** Same as {@link #setFlags}, under the name this class's callers use. */
    public void setStyleFlags(byte styleFlags) {
        setFlags(styleFlags);
    }

    /** Same as {@link #getRunType}, under the name this class's callers use. */
    public byte getAlignType() {
        return getRunType();
    }

    /** Same as {@link #getPaintMode}, under the name this class's callers use. */
    public byte getMode() {
        return getPaintMode();
    }

    @Override
    public float getExtraSpace() {
        // setExtraSpace keeps nothing, so this is always 0.
        return 0.0F; // choice: this run keeps no extra space (its setExtraSpace keeps none in the first commit)
    }

    // StyledView members the line layout sets and reads on a run (state of their own where the run
    // kept none).
    private byte kind;
    private byte state;
    private int level;
    private int depth;
    /** The word spacing setSpacing keeps. */
    private float spacing;
    private boolean selected;
    private boolean split;
    private boolean dirty;
    /** The room above the run setMargin keeps. */
    private float topMargin;
    /** The horizontal scale setScale keeps. */
    private float scaleX = 1.0F;

    @Override
    public byte getAlignmentFlag() {
        return alignType; // choice: the align setAlignment keeps (getAlignFlags reads the same field)
    }

    /** The ascent of the font the run's script takes. */
    @Override
    public float getAscent(Document2 doc) {
        if (font == null) {
            return 0;
        }
        // The Asian ascent is used for far-east runs.
        return farEastScript ? font.measureAsianAscent(charFontAttrs) : font.getAscent(charFontAttrs);
    }

    /** The descent of the font the run's script takes (as the twin TextRunView3 reads them). */
    @Override
    public float getDescent(Document2 doc) {
        if (font == null) {
            return 0;
        }
        return farEastScript ? font.measureAsianDescent(charFontAttrs) : font.getDescent(charFontAttrs);
    }

    /** The leading of the font the run's script takes. */
    @Override
    public float getLeading() {
        if (font == null) {
            return 0;
        }
        return farEastScript ? font.getAsianLeading(charFontAttrs) : font.getLeading(charFontAttrs);
    }

    /** The line height with the font's leading (as PageNumberView adds its extra height to getLineHeight(doc)). */
    @Override
    public float getFullHeight(Document2 doc) {
        // For example, a font height of 12 and a leading of 2 give 14.
        return getLineHeight(doc) + getLeading();
    }

    /** The line spacing of the run's font: the Asian one for a far-east run (as the twin PhoneticRun). */
    @Override
    public float getLineHeight() {
        // Unlike getLineHeight(doc), which returns the font height, this returns the font's line
        // spacing.
        if (font == null) {
            return 0;
        }
        return farEastScript ? font.getAsianSpacing(charFontAttrs) : font.getNormalSpacing(charFontAttrs);
    }

    @Override
    public com.android.a.a.g getFontColor() {
        return color;
    }

    @Override
    public void setBidiLevel(byte level) {
        // Writes the same byte as setFlags, so a bidi level also selects the measuring path.
        this.styleFlags = level; // the byte the drawing reads (first-commit setStyleFlags)
    }

    @Override
    public byte getBidiLevel() {
        return styleFlags;
    }

    @Override
    public void setKind(byte kind) {
        this.kind = kind;
    }

    @Override
    public byte getKind() {
        return kind;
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

    @Override
    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    @Override
    public float getSpacing() {
        return spacing;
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

    /** The end offset in the paragraph that the fitting reached, from which the run keeps its length (as setLength). */
    @Override
    public void setIndex(int index) {
        // Works the same way as setLength: the end offset minus relativeOffset.
        this.length = index - relativeOffset; // choice: as TextRun2, the end offset gives the length
    }

    @Override
    public void setMargin(float top) {
        this.topMargin = top;
    }

    @Override
    public void setScale(float scaleX) {
        this.scaleX = scaleX;
    }

    /** Whether the run lies in a vertical direction (2 or 3). */
    @Override
    public boolean isVertical() {
        // Directions 2 and 3 are vertical.
        return direction != 0 && direction != 1;
    }

    /** Turns the run's direction vertical (2, 3) or horizontal (0, 1), keeping its reversed bit. */
    @Override
    public void setVertical(boolean vertical) {
        // Bit 0 is kept and bit 1 set or cleared. For example, 3 made horizontal becomes 1, and 0
        // made vertical becomes 2.
        direction = (short) ((direction & 1) | (vertical ? 2 : 0));
    }
}
