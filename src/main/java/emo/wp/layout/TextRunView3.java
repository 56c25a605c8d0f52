package emo.wp.layout;

import android.graphics.Canvas;
import android.view.View;

import com.android.a.a.g;
import com.android.a.a.k;
import com.android.a.a.aa;
import com.android.a.a.ae;
import emo.i.view.TextAnimator;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.StyledView;
import emo.i.i.layout.ViewBounds;
import emo.commonkit.FillAttrKit;
import emo.commonkit.MeasureUtil;
import emo.commonkit.border.ManagedBorderBox;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontFamilyGroup;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.pool.MemBlock;
import emo.commonkit.pool.PooledItem;
import emo.doors.settings.AppSettings;
import emo.ebeans.ThemeColors;
import emo.gradient.ExtendedGradientSpec;
import emo.interfacekit.table.MyTabView;
import emo.layout.ColorHelper;
import emo.layout.TextUtils2;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.layout.BaseElement;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.ElementDecoration;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.layout.TextLayoutEngine;
import emo.simpletext.layout.TextLayoutUtil;
import emo.simpletext.model.ElementTreeUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextSegment;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WpTextUtils;

public class TextRunView3 extends BaseElement implements PooledItem, TextAnimator, StyledView {
    protected int offsetInElem;

    protected int length;

    protected CompositeFont font;

    protected CharStyle charAttrs;

    protected com.android.a.a.g color;

    private byte flags;

    protected byte packedFlags;

    public float indentX;

    public float indentY;

    private float extraSpace;

    public byte valign;

    public int styleBits;

    private byte alignFlags;

    public int textIndex = -1;

    private int layoutFlags;

    /** The paint mode setMode keeps and getPaintMode reads (as in TextRunView and TextRun). */
    private byte mode;

    /** The position setPosition keeps (as in PhoneticRun). */
    private byte position;

    private byte extraKind;

    private ElementDecoration decoration;

    private ExtendedGradientSpec fillGradient;

    private String latinName;

    private boolean inFragment;

    private boolean freeFlag = true;

    /**
     * flags取值
     */
    private static final int TEXTFARASIAN_FLAG = 0x1;
    private static final int TAB_FLAG = 0x2;
    private static final int TEXTVERTICAL_FLAG = 0x4;
    private static final int TEXT_BIDI_JOINT = 0x8;
    private static final int STRING_FIT_SPECIAL_HEIGHT_FONT = 0x10;
    private static final int SOMETHING = 0x20;

    /**
     * layoutFlags 文本编排时的临时flag
     */
    private static final int FARASIAN_LATIN = 0x1;
    private static final int FARASIAN_ASIAN = 0x2;
    private static final int ALIGN_ENDLINE = 1 << 16;

    private MemBlock memBlock;
    private int indexInBlock;


    private int layoutLongText(char[] chars, CompositeFont fontSet, CharStyle charStyle, float maxWidth,
                               TextLayoutEngine engine, int offset, boolean farEast, short direction, StyledView view,
                               LayoutContext context, CharAttributes parAttrs, int scriptFlags, long charStart,
                               Paragraph element) {
        float sizeConversion = fontSet.asianFont.measureCharFull(' ', charStyle, farEast, scriptFlags);
        final int length = chars.length;
        final Document2 model = view.getDocument();

        int compositingType = MyTabView.baseOffset != 0 ? MyTabView.baseOffset : 0;
        float changeSize = 0;
        int i = 0;
        int endType = 0;
        // 已排入非空白字符
        boolean textBoxSpace = false;
        float prevSize = 0;
        boolean isFarasian = false;
        float runSize;
        while (true) {
            if (i >= length) {
                runSize = changeSize;
                break;
            }
            char ch = chars[i];
            boolean lastChar = (i == length - 1);
            char ch2 = lastChar ? 0 : chars[i + 1];
            if (!FontNameUtil.isFarEastChar(ch, farEast, scriptFlags)) {
                runSize = changeSize;
                if (ch != ' ' && ch != '\t') {
                    if (TextLayoutUtil.isPrintableChar(ch)) {
                        if (isFarasian) {
                            endType = 3;
                            break;
                        }
                        if (FontNameUtil.isArabic(ch)) {
                            changeSize = prevSize + fontSet.arabFont.measureCharByStyle(ch, charStyle, farEast, scriptFlags);
                            int type = engine != null ? engine.getTabStop(offset + i) : 0;
                            if (type != 0) {
                                // 高8位为需要插入的延长符个数
                                int count = (type & ~0xffffff) >> 24;
                                if (count != 0)
                                    changeSize += fontSet.measureUnicodeChar('\u0640', charStyle, farEast, scriptFlags) * count;
                            }
                        } else {
                            float widthNoIndent = scriptFlags >> 4 == 1 && FontNameUtil.isReservedChar(ch, scriptFlags) // choice: the twin width step ViewUtil:3382 (flag 0x10: isReservedChar picks reservedFont.measureCharWidth)
                                    ? fontSet.reservedFont.measureCharWidth(ch, charStyle, farEast)
                                    : fontSet.normalFont.measureCharFull(ch, charStyle, farEast, scriptFlags);

                            float indentWidth1 = 0;
                            if (engine != null) {
                                indentWidth1 = engine.getCompression(offset + i, widthNoIndent, context, parAttrs, model);
                            }
                            changeSize = prevSize + (widthNoIndent - indentWidth1);

                            if (engine != null && charStyle.keepTogether) {
                                changeSize += engine.getKerning(offset + i, ch, ch2, charStyle, fontSet.normalFont, lastChar);
                            }
                        }
                        compositingType = 1;
                        textBoxSpace = true;
                    } else {
                        if (ch == '\u000b' || ch == '\u000e' || ch == '\u000f') {
                            i++;
                            endType = 3;
                            compositingType = 4;
                            break;
                        }
                        if (ch == '\r' || ch == '\n') {
                            i++;
                            view.setExtraSpace(8.0f);
                            endType = 2;
                            break;
                        }
                        changeSize = prevSize;
                    }
                } else {
                    if (textBoxSpace) {
                        endType = 3;
                        compositingType = 4;
                        break;
                    }
                    prevSize += sizeConversion;
                    compositingType = compositingType != 0 && compositingType != 2 ? 4 : 2;
                    changeSize = prevSize;
                }
            } else {
                float charWidth = fontSet.asianFont.measureCharWithFlags(ch, charStyle, farEast, scriptFlags);
                runSize = changeSize;
                float forwardOffset = 0;
                if (engine != null) {
                    forwardOffset = engine.getCompression(offset + i, charWidth, context, parAttrs, model);
                }
                changeSize = prevSize + (charWidth - forwardOffset);
                if (i != 0 && textBoxSpace) {
                    endType = 3;
                    break;
                }
                if (lastChar && endType != 3) {
                    long endOff = element.getEndOffset(model);
                    AttributeStyleManager manager = (AttributeStyleManager) model.getAttributeStyleManager();
                    p:
                    for (long p = charStart + length; p < endOff; p = model.getLeafEndOffset(p)) {
                        // 过滤掉vanish属性
                        if (manager.isHiddenForView(model.getLeaf(p).getAttributes(), element.getAttributes(),
                                context, true)) {
                            continue;
                        }

                        TextSegment seg = model.getText(p, 1L);
                        int n1 = seg.count;
                        if (n1 < 1) break;
                        for (int k1 = 0; k1 < n1; k1++) {
                            char c1 = seg.charAt(seg.begin + k1);
                            if (c1 >= '\n' && c1 <= '\u000f' && c1 != '\u000b' && c1 != '\u000f' && c1 != '\u000e') {
                                continue;
                            }
                            endType = 3;
                            break p;
                        }
                    }
                }
                compositingType = 1;
                textBoxSpace = true;
                isFarasian = true;
            }
            if (ViewUtil.compareLength(changeSize - maxWidth, 0.0f, 4)) {
                endType = 1;
                break;
            }
            i++;
            prevSize = changeSize;
        }

        view.setLength(offset + i);
        if (direction != 0 && direction != 1)
            view.setHeight(runSize);
        else
            view.setWidth(runSize);
        MyTabView.baseOffset = compositingType;
        return endType;
    }

    @Override
    public void setIndexInBlock(int indexInBlock) {
        this.indexInBlock = indexInBlock;
    }

    @Override
    public int getIndexInBlock() {
        return indexInBlock;
    }

    @Override
    public void setMemBlock(MemBlock memBlock) {
        this.memBlock = memBlock;
    }

    @Override
    public MemBlock getMemBlock() {
        return memBlock;
    }

    @Override
    public void setFreeFlag(boolean pFlag) {
        freeFlag = pFlag;
    }

    private void copyStyleFrom(TextRunView3 view) {
        font = view.font;
        charAttrs = view.charAttrs;
        color = view.color;

        flags = view.flags;
        indentX = view.indentX;
        indentY = view.indentY;
        border = view.border;
        shading = view.shading;
        styleBits = view.styleBits;
        textIndex = view.textIndex;
        decoration = view.decoration != null ? (ElementDecoration) view.decoration.clone() : null;
    }

    private boolean isControlCharBefore(long pos) {
        Document2 model = getDocument();
        TextSegment seg = model.getText(pos - 1, 1);
        char ch = seg.charAt(seg.begin);
        TextSegment.recycle(seg);
        if (ch >= '\n' && ch <= '\u000f') {
            return true;
        }
        return false;
    }

    private LayoutView findOwnerBlock() {
        LayoutView parent = getParent();
        while (parent != null) {
            if (parent instanceof ParaView) {
                break;
            } else {
                parent = parent.getParent();
            }
        }
        return parent;
    }

    protected TextRunView3(Paragraph element) {
        setElement(element);
    }

    @Override
    public synchronized ViewBounds modelToView(long pos, boolean backward, ViewBounds result) {
        Document2 model = getDocument();
        result = getViewBounds(result);
        long start = getStartOffset(model);
        long end = getEndOffset(model);

        if (start < pos && pos < end) {
            TextLayoutEngine engine = getParentContainer();
            int scriptType = model.getComplexTextNumber();
            char[] chars = getDisplayChars(model, start, pos + 1);
            if (chars == null) {
                return result;
            }
            if (direction != 0 && direction != 1) {
                float indentHeight;
                byte kind = alignFlags;

                if ((byte) (kind >> 4) == 0 && (0xf & kind) == 0) {
                    indentHeight = ViewUtil.measureTextWidth(chars, (int) (pos - start), font, charAttrs, y, engine,
                            offsetInElem, (flags & TEXTFARASIAN_FLAG) != 0, direction, scriptType, Float.MAX_VALUE,
                            styleBits);
                    indentHeight += getBorder() != null ? ((ManagedBorderBox) getBorder()).getTopSpace() : 0;
                } else {
                    indentHeight = ViewUtil.measureTextRun(chars, (int) (pos - start), font, charAttrs, model,
                            null, null, y, engine, offsetInElem, (flags & TEXTFARASIAN_FLAG) != 0, alignFlags,
                            direction, scriptType, Float.MAX_VALUE, styleBits);
                    indentHeight += getBorder() != null ? ((ManagedBorderBox) getBorder()).getBottomSpace() : 0;
                }

                if (direction == 3)
                    indentHeight = height - indentHeight;
                result.setBounds(result.x, result.y + indentHeight, getDescent(model), 0);
            } else {
                float indentWidth = ViewUtil.measureTextRun(chars, (int) (pos - start), font, charAttrs, model,
                        null, null, x, engine, offsetInElem, (flags & TEXTFARASIAN_FLAG) != 0, alignFlags,
                        direction, scriptType, Float.MAX_VALUE, styleBits);
                indentWidth += getBorder() != null ? ((ManagedBorderBox) getBorder()).getLeftSpace() : 0;
                if (direction == 1)
                    indentWidth = width - indentWidth;
                result.setBounds(result.x + indentWidth, result.y, 0, getDescent(model));
            }
        } else if (pos <= start) {
            if (direction == 0) {
                result.setBounds(result.x - leftInset, result.y, 0, getDescent(model));
            } else if (direction == 1) {
                result.setBounds(result.x + result.width + rightInset, result.y, 0, getDescent(model));
            } else if (direction == 2) {
                result.setBounds(result.x, result.y - topInset, getDescent(model), 0);
            } else {
                result.setBounds(result.x, result.y + result.height + bottomInset, getDescent(model), 0);
            }
        } else {
            if (direction == 0) {
                result.setBounds(result.x + result.width + extraSpace + rightInset, result.y, 0, getDescent(model));
            } else if (direction == 1) {
                result.setBounds(result.x - extraSpace - leftInset, result.y, 0, getDescent(model));
            } else if (direction == 2) {
                result.setBounds(result.x, result.y + result.height + extraSpace + bottomInset, getDescent(model), 0);
            } else {
                result.setBounds(result.x, result.y - extraSpace - topInset, getDescent(model), 0);
            }
        }
        return result;
    }

    private long getParagraphStart(Document2 model) {
        LayoutView parent = getParent();
        while (parent != null) {
            if (parent.getType() == 3 || parent.getType() == 4) {
                return parent.getElemStart(model);
            } else {
                parent = parent.getParent();
            }
        }
        return 0;
    }

    @Override
    public long getStartOffset(Document2 model) {
        return getParagraphStart(model) + offsetInElem;
    }

    @Override
    public long getEndOffset(Document2 model) {
        return getStartOffset(model) + length;
    }

    @Override
    public long getElemStart(Document2 model) {
        return model.getLeafStartOffset(getStartOffset(model));
    }

    @Override
    public long getElemEnd(Document2 model) {
        return model.getLeafEndOffset(getStartOffset(model));
    }

    @Override
    public int getLength() {
        return length;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public int getRelativeStart() {
        return offsetInElem;
    }

    @Override
    public void setRelativeStart(int offset) {
        offsetInElem = offset;
    }

    @Override
    public void setLength(int offset) {
        updateLength(offset, false);
    }

    public void updateLength(int offset, boolean phyEnd) {
        if (phyEnd) {
            length = offset - offsetInElem;
        } else {
            length = Math.min(((TextLeafElement) element).getChars().length, offset - offsetInElem);
        }
    }

    @Override
    public void setOffset(long index) {
        textIndex = (int) index;
    }

    @Override
    public int getTextIndex() {
        return textIndex;
    }

    public void setElement(Paragraph element) {
        this.element = element;
    }

    @Override
    public synchronized void dispose() {
        super.dispose();
        latinName = null;
        font = null;
        color = null;
        charAttrs = null;
        offsetInElem = 0;
        length = 0;
        flags = 0;
        packedFlags = 0;
        extraSpace = 0;
        alignFlags = 0;
        indentX = 0;
        indentY = 0;
        valign = 0;
        leftInset = 0;
        topInset = 0;
        rightInset = 0;
        bottomInset = 0;
        direction = 0;
        styleBits = 0;
        textIndex = -1;
        layoutFlags = 0;
        mode = 0;
        extraKind = 0;
        inFragment = false;
        state = 0;
        level = 0;
        depth = 0;
        spacing = 0;
        selected = false;
        split = false;
        dirty = false;
        topMargin = 0;
        if (decoration != null) {
            decoration.release();
            decoration = null;
        }
        fillGradient = null;
        recycle();

    }

    protected void copyStateFrom(Document2 model, Paragraph element, LayoutContext context, TextRunView3 src) {
        font = src.font;
        charAttrs = src.charAttrs;
        color = src.color;
        flags = src.flags;
        styleBits = src.styleBits;
        shading = src.shading;
        if (context.textModel.bodyText && !context.textModel.skipBorder) {
            border = ViewUtil.createCharBorder(model, element, this);
        }
        decoration = src.decoration != null ? (ElementDecoration) src.decoration.clone() : null;
    }

    public void initFrom(TextRunView3 src) {
        offsetInElem = 0;
        length = 1;
        font = src.font;
        charAttrs = src.charAttrs;
        color = src.color;
        extraSpace = src.extraSpace;
        alignFlags = src.alignFlags;
        flags = src.flags;
        indentX = src.indentX;
        indentY = src.indentY;
        valign = src.valign;
        styleBits = src.styleBits;
        textIndex = 0;
        x = src.x;
        y = src.y;
        width = src.width;
        height = src.height;
        leftInset = src.leftInset;
        rightInset = src.rightInset;
        topInset = src.topInset;
        bottomInset = src.bottomInset;
        direction = src.direction;
        decoration = src.decoration != null ? (ElementDecoration) src.decoration.clone() : null;
    }

    public void setPaintAttrs(com.android.a.a.g col, CharStyle charAttrs, CompositeFont font) {
        this.color = col;
        this.charAttrs = charAttrs;
        this.font = font;

    }

    @Override
    public com.android.a.a.g getAttributes() {
        return color;
    }

    @Override
    public CharStyle getParagraph() {
        return charAttrs;
    }

    @Override
    public CompositeFont getFont() {
        return font;
    }

    @Override
    public byte getTextDirection() {
        if (isTab())
            return 3;

        int flag = layoutFlags;
        if ((flag & 0x4) != 0) {
            return 0;
        }
        if ((flag & 0x8) != 0) {
            return 1;
        }
        if ((flag & 0x10) != 0) {
            return 2;
        }
        if ((flag & 0x20) != 0) {
            return 3;
        }
        if ((flag & 0x40) != 0) {
            return 4;
        }
        return 0;
    }

    private String getLatinFontName() {
        if (latinName == null) {
            Document2 model = getDocument();
            AttributeStyleManager manager = (AttributeStyleManager) model.getAttributeStyleManager();
            AttributeSet2 attr = element.getAttributes();
            Paragraph p = ElementTreeUtil.paragraphElementAt(model, getParagraphStart(model));
            latinName = manager.getLatinName(attr, p == null ? null : p.getAttributes());
        }
        return latinName;
    }

    public void setInFragment(boolean b) {
        inFragment = b;
    }

    public boolean isInFragment() {
        return inFragment;
    }

    @Override
    public void layoutText(Document2 model, Paragraph element, LayoutContext context,
                           CharAttributes paraAttrs, ParagraphAttributes ctx2) {
        AttributeSet2 attr = this.element.getAttributes();
        AttributeSet2 style = element == null ? null : element.getAttributes();
        AttributeStyleManager manager = (AttributeStyleManager) model.getAttributeStyleManager();
        boolean fill = false;
        // 为true时不取文字效果属性
        boolean fontName = true;

        manager.setIsDobleline(ctx2.keepLinesMode == 0);

        int type = model.getContentType();
        boolean isTextBox = ContentTypeUtil.isTextBox(type);
        FontFamilyGroup fonts;

        if (!context.textModel.bodyText) {
            if (context.textModel.contentKind == 14 || context.textModel.contentKind == 27) {
                int styleIdx = 0;
                if (context.textModel.contentKind == 27)
                    styleIdx = 89;
                fonts = FontCache.getFontSetForStyleIdWithLayout(manager, attr, style, context, styleIdx);
                font = FontCache.getFontMetrics(fonts);
                color = manager.getNormalColor();

                SimpleAttributeSet styleAttr = new SimpleAttributeSet(manager.getStyle(manager.getStyleIndexByID(styleIdx)));
                charAttrs = manager.getCharFontAttrsForView(styleAttr, styleAttr, this.element.getOtherAttr());
                decoration = manager.getTextEffectAttrsForView(styleAttr, styleAttr, this.element.getOtherAttr());

                byte flag = flags;
                flag = (byte) (manager.isFarEastScript(attr, style) ? flag | TEXTFARASIAN_FLAG : flag & ~TEXTFARASIAN_FLAG);
                flags = flag;
                charAttrs.hidden = manager.isHiddenForView(attr, style, context, true);
                charAttrs.inField = manager.isField(attr);
                charAttrs.hasBackground = manager.getTarget(attr) != 0;
                fontName = false;
            } else {
                if (context.textModel.contentKind == 21
                        || (getDocument().getContentType() == 11 && context.textModel.contentKind == 18)) {
                    fonts = FontCache.getFontSetForSizes(manager, attr, style, model.getContentType() == 11 ? 10.0f : 32.0f);
                    int styleStyle = 0;
                    if (model.getContentType() == 11) {
                        if (manager.isItalic(attr, style)) {
                            styleStyle = 2;
                        }
                        if (manager.isBold(attr, style)) {
                            styleStyle++;
                        }
                        fonts = FontCache.getStyledFontSet(fonts, styleStyle);
                    } else {
                        if (manager.isItalic(attr, style)) {
                            styleStyle = 2;
                        }
                        if (manager.getParaLevel(style) == 0) {
                            styleStyle++;
                            fonts = FontCache.getStyledFontSet(fonts, styleStyle);
                        } else if (styleStyle > 0) {
                            fonts = FontCache.getStyledFontSet(fonts, styleStyle);
                        }
                    }
                    font = FontCache.getFontMetrics(fonts);
                    color = com.android.a.a.g.DEFAULT_TEXT_COLOR;
                } else {
                    font = FontCache.getFontMetrics((FontFamilyGroup) null);
                    color = com.android.a.a.g.DEFAULT_TEXT_COLOR;
                    fonts = null;
                    fontName = false;
                }
                fill = true;
            }
        } else {
            boolean useNormalStyle = false;
            if (!isTextBox && context.textModel.contentKind == 23)
                useNormalStyle = true;
            FontCache.getFontSetForAttrCached(attr, style, manager, !useNormalStyle && paraAttrs.useStyles);
            if (context.showRevisions) {
                byte revisionType = RevisionLayoutHelper.getInstance().getRevisionType(context, this);
                if (revisionType != 1 && revisionType != 2)
                    fonts = FontCache.getFontSetFromStyle(manager, 153, null); // choice: the style-153 font set by id, as TwoLineView:599 takes it (getFontSetFromStyle)
                else {
                    FontFamilyGroup baseFonts = FontCache.getRunFontBase(attr, style, manager, paraAttrs.useStyles, true);
                    SimpleAttributeSet styleAttr = new SimpleAttributeSet(manager.getStyleByID(153));
                    fonts = FontCache.scaleFontSet(baseFonts, manager.getFontSize(styleAttr, styleAttr) * MeasureUtil.pixelsPerPoint
                            / baseFonts.getSize());
                }
            } else
                fonts = FontCache.getFontSetForAttrCached(attr, style, manager, paraAttrs.useStyles);

            if (context.textModel.limitFontSize && fonts.getPointSize() > context.textModel.maxFontSize) {
                fonts = FontCache.getScaledFontSet(fonts, context.textModel.maxFontSize);
            }

            if (isTextBox && ViewUtil.needsAutoFit(this)) {
                fonts = ViewUtil.resolveFontForView(fonts, this, model); // choice: the text box font step is the written resolveFontForView (same arguments; reads the box root type 18)
            }
            if (useNormalStyle) {
                SimpleAttributeSet styleAttr = new SimpleAttributeSet(
                        manager.getStyle(manager.getStyleIndexByID(153)));
                fonts = FontCache.scaleFontSet(fonts,
                        manager.getFontSize(styleAttr, styleAttr) * MeasureUtil.pixelsPerPoint / fonts.getSize());
            }

            font = FontCache.getFontMetrics(fonts);

            if (isTextBox) {
                if (model.getContentType() == 8 || model.getContentType() == 11) {
                    color = com.android.a.a.g.DEFAULT_TEXT_COLOR;
                    fontName = true;
                } else {
                    color = ColorHelper.resolveElementColor(this, (ParaView) findOwnerBlock(), model);
                    fontName = false;
                }

            } else {
                if (context.showRevisions) {
                    byte revisionType = RevisionLayoutHelper.getInstance().getRevisionType(context, this);
                    if (revisionType != 1 && revisionType != 2)
                        color = ThemeColors.mutedText;
                    else
                        color = manager.getCharColor(attr, style, false, paraAttrs.hidden,
                                ctx2.styleIndex, true); // choice: getCharColor gives the revision colour; flag and int as in getFontColorForView below
                } else
                    color = manager.getFontColorForView(attr, style, false,
                            paraAttrs.hidden, ctx2.styleIndex); // choice: the char flag and para int FloatView.initFont passes here (hidden, styleIndex)
                fontName = false;
            }
            fill = true;
        }

        if (isTextBox) {
            styleBits = 1;
            int text22flag = manager.getText_22font_flag(attr);
            if (text22flag > 0)
                styleBits = text22flag << 13 | styleBits;
        } else {
            styleBits |= 0x80000;
        }
        styleBits |= fonts.flags; // choice: the group's flags (twin CellTextRun); the east-Asia/latin faces below read as asianFamily/normalFamily

        if (context.viewMode == 1) { // choice: the twin TextRun reads the special-height test off viewMode 1
            flags |= SOMETHING;
            if (context.viewMode == 1
                    && (FontFileParseKit.isAddSpecialHeightFont(fonts.asianFamily.familyHash)
                    || FontFileParseKit.isAddSpecialHeightFont(fonts.normalFamily.familyHash)))
                flags |= STRING_FIT_SPECIAL_HEIGHT_FONT;
            styleBits |= 0x6000;

        } else {
            flags &= ~(SOMETHING | STRING_FIT_SPECIAL_HEIGHT_FONT);
        }

        if (type == 15 || type == 16 || type == 17) {
            styleBits |= 0x200;
        }

        if (fill) {
            this.charAttrs = manager.getCharFontAttrsForView(context.textModel, attr, style, this.element.getOtherAttr()); // choice: the context's TextModel filter (as TextRun.layoutText)
            if (!fontName)
                decoration = manager.getTextEffectAttrsForView(context.textModel, attr, style, this.element.getOtherAttr());
            if (context.showRevisions) {
                byte revisionType = RevisionLayoutHelper.getInstance().getRevisionType(context, this);
                if (revisionType != 1 && revisionType != 2
                        && manager.getAttribute(manager.getStyleByID(153), -298) == 1) {
                    charAttrs.strike = 1;
                }
            }
            byte flag = flags;
            flag = (byte) (manager.isFarEastScript(attr, style) ? flag | TEXTFARASIAN_FLAG : flag & ~TEXTFARASIAN_FLAG);
            flags = flag;
            if (isTextBox) {
                if (charAttrs == CharStyle.DEFAULT)
                    charAttrs = new CharStyle();

                com.android.a.a.g cc;
                if (model.getContentType() != 8 && model.getContentType() != 11) {
                    cc = TextUtils2.getUnderlineColor(this, (ParaView) findOwnerBlock(), model);
                } else {
                    cc = com.android.a.a.g.DEFAULT_LINE_COLOR;
                }
                charAttrs.color = cc;
                charAttrs.underline = TextUtils2.adjustForHyperlink(charAttrs.underline, this.element, element, model);
                if (TextUtils2.getRootPageIndex(this) > -1)
                    styleBits = FontNameUtil.setBit(styleBits, 24);
            }

            if (manager.getInputUnderlineType(attr) == 0) {
                if (isTextBox) {
                    View container = getContainer();
                    if (container != null && container.isFocused()) {
                        charAttrs.underline |= 0x20;
                    }
                } else
                    charAttrs.underline |= 0x20;
            }
        }

        if (context.textModel.bodyText && !context.textModel.skipBorder) {
            border = ViewUtil.createCharBorder(model, element, this);
            shading = ViewUtil.getCharShadingColor(model, element, this); // choice: the second of the border/shading pair read as the char shading BaseElement keeps (ViewUtil.getCharShadingColor(doc, para, view))
        }

        if (charAttrs.hidden && context.viewMode == 0) { // choice: the view mode, as the first-commit wp TextRun twin (status.viewMode == 0)
            charAttrs.underline = 18;
        }

        byte flag = flags;
        flag = (byte) (manager.getTextBidiJoint(attr) == 1 ? flag | TEXT_BIDI_JOINT : flag & ~TEXT_BIDI_JOINT);
        flags = flag;

        if (fonts != null) {
            LayoutView parent = getParent();
            while (parent != null && parent.getType() != 3)
                parent = parent.getParent();
            if (parent != null)
                ((ParaView) parent).setMaxFontSize(fonts.getSize());
        }
        this.fillGradient = null;

        if (context.revisionMark) {
            styleBits = FontNameUtil.setBit(styleBits, 26);
        }

        if (context.commentMark) {
            styleBits = FontNameUtil.setBit(styleBits, 27);
        }
        if (context.hideHiddenText) { // choice: bit 28 after the gradient reset is the hidden-text flag that the TextRun2/TextRunView2 twins set from hideHiddenText
            styleBits = FontNameUtil.setBit(styleBits, 28);
        }

    }

    @Override
    public Object getCopy() {
        TextRunView3 child = new TextRunView3(element);
        child.offsetInElem = offsetInElem;
        child.length = length;
        child.font = font;
        child.color = color;
        child.indentY = indentY;
        child.indentX = indentX;
        child.styleBits = styleBits;
        child.flags = flags;
        child.decoration = decoration != null ? (ElementDecoration) decoration.clone() : null;
        return child;
    }

    protected char[] getChars(Document2 model, long start, long end, boolean deepcopy) {
        char[] chars = null;
        if ((flags & TEXTVERTICAL_FLAG) != 0) {
            LayoutView parent = getParent();
            long minStart = start;
            long maxEnd = end;

            while (parent != null) {
                if (parent.getType() == 3 || parent.getType() == 4) {
                    minStart = parent.getElemStart(model);
                    maxEnd = Math.max(end, parent.getElemEnd(model));
                    break;
                } else
                    parent = parent.getParent();
            }

            long count = maxEnd - minStart;

            char[] parChars = null;
            try {
                parChars = model.getText(minStart, count).toCharArray();
            } catch (Exception exception) {
                return new char[0];
            }
            int head = (int) (start - minStart);
            char[] runChars = new char[(int) (end - start)];
            FontNameUtil.reorderChars(parChars, head, runChars.length, 0, (flags & TEXT_BIDI_JOINT) != 0); // choice: the written bidi reordering of the same (char[],int,int,int,boolean) form, as TextRun:740 and TextLayoutUtil:162 call it
            System.arraycopy(parChars, head, runChars, 0, runChars.length);

            chars = runChars;
        } else {
            try {

                if (textIndex != -1 && textIndex + length <= element.getLength(model)) {
                    final int chLen = (int) (end - start);
                    chars = new char[chLen];
                    long offset = deepcopy ? 0 : start - getStartOffset(model);
                    System.arraycopy(((TextLeafElement) element).getChars(), textIndex + (int) (offset), chars, 0, chLen);
                } else
                    chars = model.getText(start, end - start).toCharArray();
            } catch (Exception e) {
                chars = null;
            }
        }
        return chars;
    }

    public float[] getBaselineOffsets() {
        float[] baselineOffset = new float[3];
        if ((flags & TEXTVERTICAL_FLAG) != 0) {
            baselineOffset[0] = font.measureAsianAscent(charAttrs);
            baselineOffset[1] = font.measureAsianDescent(charAttrs) - baselineOffset[0];
        } else {
            boolean isAsian = (layoutFlags & FARASIAN_ASIAN) != 0;
            String latinName = getLatinFontName();
            boolean cjk = FontFileParseKit.isCJKFont(latinName);
            if (isAsian || cjk) {
                baselineOffset[2] = font.getAsianLeading(charAttrs);
                baselineOffset[0] = font.measureAsianAscent(charAttrs) + baselineOffset[2] * 2 / 5;
                baselineOffset[1] = font.measureAsianDescent(charAttrs) + baselineOffset[2] - baselineOffset[0];
            } else {
                baselineOffset[2] = font.getLeading(charAttrs);
                baselineOffset[0] = font.getAscent(charAttrs) + baselineOffset[2] * 3 / 5;
                baselineOffset[1] = font.getDescent(charAttrs) + baselineOffset[2] - baselineOffset[0];
            }
        }
        return baselineOffset;
    }

    protected char[] getDisplayChars(Document2 model, long start, long end) {
        char[] chars = getChars(model, start, end, true);
        String tempString = null;
        if (chars != null) {
            tempString = String.valueOf(chars).trim();
        }
        if (tempString != null && tempString.length() == 0) {
            // 空白内容时显示默认文字
            tempString = DirectionUtil.applyShowFlag(model.getAttributeStyleManager().getLeafShowDfTextFlag(element),
                    model.getAttributeStyleManager().getLeafShowDfText(element));
            if (tempString != null) {
                return tempString.toCharArray();
            }
        }

        return chars;
    }

    private TextLayoutEngine getParentContainer() {
        return (TextLayoutEngine) getParent();
    }

    protected int getTabIndex() {
        return packedFlags >>> 4;
    }

    protected void setTabIndex(int m) {
        packedFlags |= (m << 4);
    }

    @Override
    public void setTabType(int type) {
        packedFlags = (byte) (type & 0xf | packedFlags);
    }

    @Override
    public byte getFlags() {
        return flags;
    }

    @Override
    public void setMode(byte mode) {
        this.mode = mode;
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

    /** The low byte of the run's layout flags (direction and script bits set while laying out). */
    @Override
    public byte getLayoutFlags() {
        return (byte) layoutFlags;
    }

    @Override
    public void setLayoutFlags(byte flags) { // choice: sets the low byte and keeps the higher state bits (break mark and the like)
        layoutFlags = (layoutFlags & ~0xFF) | (flags & 0xFF);
    }

    @Override
    public boolean isFarEast() {
        return (flags & TEXTFARASIAN_FLAG) != 0;
    }

    public void detectScripts(Document2 model) {
        long start = getStartOffset(model);
        long end = start + length;
        char[] chars = getDisplayChars(model, start, end);
        if (chars == null) return;
        boolean isFirst = false;
        boolean yyFlag = false;
        boolean isFarEast = isFarEast();
        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            if (ch != '\u3000' && FontNameUtil.isAsianChar(ch, isFarEast)) {
                if (isFirst) {
                    if (yyFlag)
                        break;
                } else {
                    layoutFlags |= FARASIAN_ASIAN;
                    isFirst = true;
                }
            } else if (ch >= '\n' && ch <= 0xf) {
                continue;
            } else {
                if (yyFlag) {
                    if (isFirst)
                        break;
                } else {
                    layoutFlags |= FARASIAN_LATIN;
                    yyFlag = true;
                }
            }
        }
    }

    @Override
    public void setFlags(byte alignH) {
        alignFlags = alignH;
    }

    @Override
    public byte getAlignFlags() {
        return alignFlags;
    }

    @Override
    public float getScale(boolean start) {
        if (this.border != null) {
            if (direction != 0 && direction != 1)
                return ((ManagedBorderBox) this.border).getRightSpace();
            else
                return ((ManagedBorderBox) this.border).getBottomSpace();
        }
        return 0;
    }

    @Override
    public void setSpaceState(byte flag) {
        if (flag == -1)
            layoutFlags = 0;
        if (flag == 0) {
            layoutFlags |= 0x4;
        } else if (flag == 1) {
            layoutFlags |= 0x8;
        } else if (flag == 2) {
            layoutFlags |= 0x10;
        } else if (flag == 3) {
            layoutFlags |= 0x20;
        } else if (flag == 4) {
            layoutFlags |= 0x40;
        } else {
            layoutFlags |= 0x4;
        }

    }

    @Override
    public void setTab(boolean on) {
        flags = (byte) (on ? flags | TAB_FLAG : flags & ~TAB_FLAG);
    }

    @Override
    public void setVertical(boolean on) {
        flags = (byte) (on ? flags | TEXTVERTICAL_FLAG : flags & ~TEXTVERTICAL_FLAG);
    }

    @Override
    public boolean isVertical() {
        return (flags & TEXTVERTICAL_FLAG) != 0;
    }

    @Override
    public void setLineWrapping(boolean on) {
        layoutFlags = on ? layoutFlags | ALIGN_ENDLINE : layoutFlags & (~ALIGN_ENDLINE);

    }

    @Override
    public boolean isLineWrapping() {
        return (layoutFlags & ALIGN_ENDLINE) != 0;
    }

    @Override
    public boolean isHidden() {
        return charAttrs.hidden;
    }

    @Override
    public boolean isTab() {
        return (flags & TAB_FLAG) != 0;
    }

    @Override
    public synchronized long viewToModel(float x, float y, boolean[] projectFlag, boolean useSlop) {
        Document2 model = getDocument();
        if (model == null) return -1;
        long start = getStartOffset(model);
        long end = getEndOffset(model);
        long offset = 0;

        TextLayoutEngine engine = getParentContainer();
        int index = 0;

        char ch2 = 0;
        char[] chars = getDisplayChars(model, start, end);
        if (chars == null || chars.length < 1) return -1;
        ch2 = chars[chars.length - 1];

        float xPos = this.x;
        float yPos = this.y;

        if (direction == 1)
            xPos += width;
        else if (direction == 3)
            yPos += height;

        if (border != null) {
            if (direction == 0 || direction == 1) {
                xPos += border != null ? ((ManagedBorderBox) border).getLeftSpace() : 0;
            } else if (direction == 2) {
                yPos += border != null ? ((ManagedBorderBox) border).getTopSpace() : 0;
            } else {
                yPos -= border != null ? ((ManagedBorderBox) border).getBottomSpace() : 0;
            }
        }


        if (direction == 2 || direction == 3) {

            if ((flags & TAB_FLAG) != 0) {
                index = (Math.abs(y - this.y) < Math.abs(this.y + height - y)) ? 0 : 1;
            } else {
                byte kind = alignFlags;
                if ((byte) (kind >> 4) == 0 && (0xf & kind) == 0) {
                    index = ViewUtil.hitTestChar(chars, font, charAttrs, yPos, y, engine,
                            offsetInElem, direction, (flags & TEXTFARASIAN_FLAG) != 0,
                            model.getComplexTextNumber(), styleBits);
                } else {
                    index = ViewUtil.hitTestCluster(chars, font, charAttrs, yPos, y, engine,
                            offsetInElem, kind, direction, (flags & TEXTFARASIAN_FLAG) != 0,
                            model.getComplexTextNumber(), styleBits);
                }
            }
        } else {

            if ((flags & TAB_FLAG) != 0) {
                index = (Math.abs(x - this.x) < Math.abs(this.x + width - x)) ? 0 : 1;
            } else
                index = ViewUtil.hitTestCluster(chars, font, charAttrs, xPos, x, engine,
                        offsetInElem, alignFlags, direction,
                        (flags & TEXTFARASIAN_FLAG) != 0,
                        model.getComplexTextNumber(), styleBits);
        }


        offset = start + Math.min(end - start, index);

        if (offset == end) {

            if ((ch2 >= '\n' && ch2 <= '\u000f')) {
                if (useSlop) {
                    offset = end;
                    projectFlag[0] = true;
                } else {
                    projectFlag[0] = false;
                    offset = end - 1;
                }
            } else {
                projectFlag[0] = true;
            }
        } else if (offset == getParent().getStartOffset(model) || offset == start) {
            projectFlag[0] = false;
        } else {
            projectFlag[0] = getDirection() == 0;
        }

        return offset;
    }


    @Override
    public byte getVAlign() {
        return valign;
    }

    @Override
    public void setVAlign(byte align) {
        valign = align;
    }

    @Override
    public float getDescentWithLeading(Document2 model) {
        if (font == null) return 0;
        if ((flags & TEXTVERTICAL_FLAG) != 0) {
            return font.measureAsianDescent(charAttrs);
        } else {
            int scriptFlags = layoutFlags;
            boolean isLatin = (scriptFlags & FARASIAN_LATIN) != 0;
            boolean isAsian = (scriptFlags & FARASIAN_ASIAN) != 0;
            if (isLatin && isAsian) {
                float leadingAsian = font.getAsianLeading(charAttrs);
                float asianHeight = leadingAsian + font.measureAsianDescent(charAttrs);
                float leadingLatin = font.getLeading(charAttrs);
                float latinHeight = leadingLatin + font.getDescent(charAttrs);
                return Math.max(asianHeight, latinHeight);
            }
            CharStyle cs = charAttrs;
            CompositeFont f = font;
            if (isAsian) {
                float leading = f.getAsianLeading(cs);

                return leading + font.measureAsianDescent(charAttrs);
            }
            float leading = f.getLeading(cs);
            return leading + font.getDescent(charAttrs);
        }
    }

    @Override
    public LayoutView createView(Document2 model, long start, long end) {
        TextRunView3 elemView = (TextRunView3) NodeFactory.createView(element, (short) 1, model);

        long parstart = getParagraphStart(model);
        elemView.setRelativeStart((int) (start - parstart));
        elemView.setLength((int) (end - parstart));
        elemView.alignFlags = alignFlags;
        elemView.direction = direction;
        elemView.flags = flags;
        elemView.valign = valign;
        elemView.leftInset = leftInset;
        elemView.rightInset = rightInset;
        elemView.topInset = topInset;
        elemView.bottomInset = bottomInset;

        elemView.copyStyleFrom(this);

        return elemView;
    }

    @Override
    public void paint(Canvas g, FontGraphics fontGraphics, PaintContext paintCtx, float x, float y, float zoomFactor) {
        drawText(g, fontGraphics, x, y, zoomFactor, color, false);

    }

    public synchronized void drawText(Canvas canvas, FontGraphics g, float x, float y, float zoomFactor,
                                      com.android.a.a.g textColor, boolean reserved) {
        com.android.a.a.g fgcolor = AppSettings.isGrayMode() ? new com.android.a.a.g(126, 126, 126) : textColor;
        if (this.charAttrs.hidden && FontNameUtil.hasBit(styleBits, 28)) {
            return;
        }
        Document2 doc = getDocument();
        if (doc == null) {
            return;
        }
        TextLayoutEngine engine = getParentContainer();
        float xx = this.x + x;
        float yy = this.y + y;
        long start = getStartOffset(doc);
        long end = getEndOffset(doc);
        int scriptType = doc.getComplexTextNumber();
        char[] chars = getDisplayChars(doc, start, end);
        if (chars == null || chars.length == 0) {
            return;
        }
        com.android.a.a.k oldf = g.getFont();
        com.android.a.a.g oldc = g.getColor();

        com.android.a.a.k baseFont = this.font.getFont();
        // 设置字体，颜色，大小什么的。
        g.setFont(zoomFactor != 1.0f ? FontCache.scaleFontSet((FontFamilyGroup) baseFont, zoomFactor) : baseFont, this.charAttrs);
        int showType = g.getShowType();

        // 绘制装饰文档。
        if (decoration != null && showType == 0) {
            float rotation = 0;
            if (decoration.fill != null && decoration.fill.type == 2 && decoration.fill.gradient != null) {
                rotation = decoration.fill.gradient.angle;
                decoration.fill.gradient.angle = ViewUtil.rotateAngle(this.direction, rotation);
            }

            g.setTextEffectAttrs(decoration);
            if (decoration.outline != null && decoration.outline.gradient != null) {
                float boarder = decoration.outline.gradient.angle;
                decoration.outline.gradient.angle = ViewUtil.rotateAngle(this.direction, boarder);
                g.setBorderPaint(FillAttrKit.createGradientPaint(decoration.outline.gradient,
                        FontCache.getRectShape(xx, yy, this.width, this.height, zoomFactor)));
                decoration.outline.gradient.angle = boarder;
            }

            if (decoration.fill != null && decoration.fill.type > 0) {
                if (decoration.fill.type == 1) {
                    com.android.a.a.aa textColor1 = decoration.fill.solid.color != null ? decoration.fill.solid.color : this.color;
                    g.setPaint(textColor1);
                } else if (decoration.fill.type == 2) {
                    com.android.a.a.ae amr = FontCache.getRectShape(xx, yy, this.width, this.height, zoomFactor);
                    if (this.fillGradient == null) {
                        this.fillGradient = FillAttrKit.createGradientPaint(decoration.fill.gradient, amr);
                    } else {
                        this.fillGradient.setBounds(amr);
                    }
                    g.setPaint(this.fillGradient);
                    if (decoration.fill.gradient != null) {
                        decoration.fill.gradient.angle = rotation;
                    }
                    // 渐变填充时取第一个颜色作为文字颜色
                    if (this.fillGradient == null) {
                        g.setColor(fgcolor);
                    } else {
                        com.android.a.a.g[] colors = this.fillGradient.getColors();
                        if (colors != null) {
                            if (colors.length == 0) {
                                g.setColor(fgcolor);
                            } else {
                                g.setColor(colors[0]);
                            }
                        }
                    }
                } else if (decoration.fill.type == 3) {
                    com.android.a.a.ae amr = FontCache.getRectShape(xx, yy, this.width, this.height, zoomFactor);
                    com.android.a.a.aa textImg = FillAttrKit.createTexturePaint(decoration.fill.texture, amr); // kind 3 is the texture fill (as TextRunView paints it)
                    g.setPaint(textImg);
                } else if (decoration.fill.type == 4) {
                    com.android.a.a.aa textPattern = FillAttrKit.createPatternPaint(decoration.fill.pattern);
                    g.setPaint(textPattern);
                }
            } else {
                g.setColor(fgcolor);
            }
        } else {
            g.setColor(fgcolor);
        }

        float textX;
        if (this.direction != 0 && this.direction != 1) {
            textX = xx + measureHeight();
            if (this.border != null) {
                if (this.direction == 2) {
                    yy += ((ManagedBorderBox) this.border).getTopSpace();
                } else {
                    yy -= ((ManagedBorderBox) this.border).getBottomSpace();
                }
            }
        } else {
            yy += measureHeight();
            textX = xx + (this.border == null ? 0 : ((ManagedBorderBox) this.border).getLeftSpace());
        }
        if (this.direction == 1) {
            textX += this.width;
        } else if (this.direction == 3) {
            yy += this.height;
        }

        // 绘制文字时不画删除线，线条在后面统一绘制
        byte strike = this.charAttrs.strike;
        this.charAttrs.strike = 0;
        if ((this.flags & TAB_FLAG) != 0) {
            if (this.direction != 2 && this.direction != 3) {
                g.drawTab(textX, yy, this.width, this.direction, this.packedFlags & 0xf, zoomFactor);
            } else {
                g.drawTab(textX - this.font.getAscent(this.charAttrs) * 0.8f, yy, this.height, this.direction,
                        this.packedFlags & 0xf, zoomFactor);
            }
        } else {
            ViewUtil.layoutLeafChars(chars, chars.length, textX, yy, g, this.font, engine, this.offsetInElem, 0,
                    this.direction, this.alignFlags, (this.flags & TEXTFARASIAN_FLAG) != 0, scriptType,
                    this.styleBits, zoomFactor);
        }
        this.charAttrs.strike = strike;

        boolean horizontal = false;
        float span = getLayoutSpan((byte) 0);
        float lineGap = 2.0f;
        if (this.charAttrs.underline >= 99) {
            textX += 2.0f;
            span -= 4.0f;
            this.charAttrs.underline = 2;
        }
        if (this.charAttrs.underline > 1 || this.charAttrs.strike != 0) {
            LayoutView nextView = getNextView();
            if (!(zoomFactor <= 1.0f)) {
                lineGap = 2.0f / zoomFactor;
            }
            float lineOffset;
            if ((this.flags & SOMETHING) != 0) {
                lineOffset = zoomFactor >= 1.0f ? 1.0f / zoomFactor : zoomFactor;
            } else {
                lineOffset = 0;
            }
            // 与后一段文字下划线相同时连续绘制
            CharStyle nextAttrs;
            boolean joinNext = nextView instanceof StyledView
                    && (nextAttrs = ((StyledView) nextView).getCharStyle()) != null && this.charAttrs != null
                    && nextAttrs.underline == this.charAttrs.underline
                    && ((StyledView) nextView).getExtraSpace() <= 0;
            if (this.direction == 0 || this.direction == 1) {
                horizontal = true;
            }
            if (this.charAttrs.visible) {
                this.charAttrs.shading = g.getPaint();
            }
            float lineX = textX - (horizontal ? -1.0f : lineOffset);
            float lineY = yy - (horizontal ? lineOffset : 0.0f);
            float lineWidth = span + (joinNext && horizontal ? lineGap : 0.0f);
            float lineHeight = getLayoutSpan((byte) 1) + (!joinNext || horizontal ? -lineGap : lineGap);
            ViewUtil.drawTextDecoration(this, this.charAttrs, g, this.font, lineX, lineY, x, y, lineWidth, lineHeight,
                    this.indentX, this.indentY, this.direction, this.alignFlags, this.styleBits, zoomFactor);
        }
        g.setFont(oldf);
        g.setColor(oldc);
        if (decoration != null) {
            g.setTextEffectAttrs(ElementDecoration.EMPTY);
        }
        g.setBorderPaint(null);
    }

    private float measureHeight() {
        if (font == null) {
            return 0;
        }
        float ascent = 0;

        if ((flags & TEXTVERTICAL_FLAG) != 0) {
            ascent = font.measureAsianAscent(charAttrs);
        } else {
            boolean isLatin = (layoutFlags & FARASIAN_LATIN) != 0;
            boolean isAsian = (layoutFlags & FARASIAN_ASIAN) != 0;
            if (isLatin && isAsian) {
                ascent = font.measureAsianDescent(charAttrs);
                float de = font.getDescent(charAttrs);
                if (ascent > de) {
                    ascent = font.measureAsianAscent(charAttrs);
                } else
                    ascent = font.getAscent(charAttrs);
            } else {
                ascent = isAsian ? font.measureAsianAscent(charAttrs) :
                        font.getAscent(charAttrs);
            }
        }
        return ascent;
    }

    @Override
    public float getAlignment(int axis) {
        if (font != null && axis == 1) {
            float ascent;
            float descent;
            if ((flags & TEXTVERTICAL_FLAG) != 0) {
                descent = font.measureAsianDescent(charAttrs);
                ascent = font.measureAsianAscent(charAttrs);
            } else {
                boolean isLatin = (layoutFlags & FARASIAN_LATIN) != 0;
                boolean isAsian = (layoutFlags & FARASIAN_ASIAN) != 0;
                if (isLatin && isAsian) {
                    descent = font.measureAsianDescent(charAttrs);
                    float latinDescent = font.getDescent(charAttrs);
                    if (descent > latinDescent) {
                        ascent = font.measureAsianAscent(charAttrs);
                    } else {
                        ascent = font.getAscent(charAttrs);
                        descent = latinDescent;
                    }
                } else if (isAsian) {
                    descent = font.measureAsianDescent(charAttrs);
                    ascent = font.measureAsianAscent(charAttrs);
                } else {
                    descent = font.getDescent(charAttrs);
                    ascent = font.getAscent(charAttrs);
                }
            }
            return ascent / descent;
        }
        return 0;
    }

    @Override
    public float getAdjustedSpan(byte dir, float glueHeight) {
        float kashidaWidth = font.measureUnicodeChar('\u0640', charAttrs, (flags & TEXTFARASIAN_FLAG) != 0, styleBits);
        if ((glueHeight - kashidaWidth) > 0) {
            if (dir == 0)
                width += kashidaWidth;
            else
                height += kashidaWidth;
            return kashidaWidth;
        }
        return 0;
    }

    @Override
    public float getAdjustPosition() {
        return charAttrs.charPosition;

    }

    @Override
    public float getExtraSpace() {
        return extraSpace;
    }

    @Override
    public float getDescent(Document2 model) {
        if (font == null) return 0;
        if ((flags & TEXTVERTICAL_FLAG) != 0) {
            return font.measureAsianDescent(charAttrs);
        } else {
            int scriptFlags = layoutFlags;
            boolean isLatin = (scriptFlags & FARASIAN_LATIN) != 0;
            boolean isAsian = (scriptFlags & FARASIAN_ASIAN) != 0;
            CompositeFont f = font;
            CharStyle cs = charAttrs;
            if (isLatin && isAsian)
                return Math.max(f.measureAsianDescent(cs), font.getDescent(charAttrs));

            if (isAsian) {
                return f.measureAsianDescent(cs);
            }
            return f.getDescent(cs);
        }
    }

    @Override
    public float getLeading() {
        if ((flags & TEXTVERTICAL_FLAG) != 0) {
            return 0;
        }
        boolean isLatin = (layoutFlags & FARASIAN_LATIN) != 0;
        boolean isAsian = (layoutFlags & FARASIAN_ASIAN) != 0;
        if (isLatin && isAsian) {
            return Math.max(font.getAsianLeading(charAttrs), font.getLeading(charAttrs));
        }
        if (isAsian) {
            return font.getAsianLeading(charAttrs);
        }
        return font.getLeading(charAttrs);
    }

    @Override
    public float measureRange(Document2 model, LayoutContext context, CharAttributes parAttrs) {
        if ((flags & TAB_FLAG) != 0) {
            return width;
        }
        float width = 0;
        TextLayoutEngine engine = getParentContainer();
        long start = getStartOffset(model);
        long end = start + length;
        char[] chars = getDisplayChars(model, start, end);
        if ((byte) (alignFlags >> 4) == 0
                && (0xf & alignFlags) == 0
                && direction != 0
                && direction != 1) {
            width = ViewUtil.measureTextLimit(chars, font, charAttrs, y, engine,
                    offsetInElem, (flags & TEXTFARASIAN_FLAG) != 0, direction,
                    context.complexTextNumber, Float.MAX_VALUE, styleBits);
        } else
            width = ViewUtil.measureTextWithHandler(chars, font, charAttrs, model, context,
                    parAttrs, y, engine, offsetInElem, (flags & TEXTFARASIAN_FLAG) != 0,
                    alignFlags, direction, context.complexTextNumber, Float.MAX_VALUE, styleBits);
        return width;
    }

    @Override
    public float measureSpan(Document2 model, LayoutContext context, CharAttributes parAttrs, long start,
                                   long end, boolean withBorder) {
        if ((flags & TAB_FLAG) != 0) {
            return width;
        }
        TextLayoutEngine engine = getParentContainer();
        char[] chars = getDisplayChars(model, start, end);
        long runStart = getStartOffset(model);
        int offset;
        if (runStart == start) {
            offset = offsetInElem;
        } else {
            offset = offsetInElem - (int) (start - runStart);
        }
        float borderSpace = 0;
        float rangeWidth;
        if ((byte) (alignFlags >> 4) == 0 && (alignFlags & 0xf) == 0 && direction != 0 && direction != 1) {
            rangeWidth = ViewUtil.measureTextLimit(chars, font, charAttrs, y, engine, offset,
                    (flags & TEXTFARASIAN_FLAG) != 0, direction, context.complexTextNumber, Float.MAX_VALUE, styleBits);
            if (!withBorder) {
                return rangeWidth;
            }
            if (getBorder() != null) {
                borderSpace = ((ManagedBorderBox) getBorder()).getTopSpace();
            }
        } else {
            rangeWidth = ViewUtil.measureTextWithHandler(chars, font, charAttrs, model, context, parAttrs, y, engine, offset,
                    (flags & TEXTFARASIAN_FLAG) != 0, alignFlags, direction, context.complexTextNumber, Float.MAX_VALUE,
                    styleBits);
            if (!withBorder) {
                return rangeWidth;
            }
            if (direction != 0 && direction != 1) {
                if (getBorder() != null) {
                    borderSpace = ((ManagedBorderBox) getBorder()).getBottomSpace();
                }
            } else if (getBorder() != null) {
                borderSpace = ((ManagedBorderBox) getBorder()).getLeftSpace();
            }
        }
        rangeWidth += borderSpace;
        return rangeWidth;
    }

    @Override
    public int getPositionAt(Document2 model, LayoutContext context,
                          ParagraphAttributes ctx2, CharAttributes parAttrs, float maxWidth, int layoutMode,
                          Paragraph element) {
        TextLayoutEngine engine = getParentContainer();
        long start = getStartOffset(model);
        long end = start + length;
        char[] chars = getDisplayChars(model, start, end);

        int returnCode = 0;

        // 长字符流
        if (TextLayoutUtil.hasFlag(layoutMode, 15)) {
            returnCode = layoutLongText(chars, font, charAttrs, maxWidth, engine, offsetInElem,
                    (flags & TEXTFARASIAN_FLAG) != 0, direction, this, context, parAttrs,
                    styleBits, start, element);
        } else {
            if ((byte) (alignFlags >> 4) == 0
                    && (0xf & alignFlags) == 0
                    && direction != 0
                    && direction != 1)
                returnCode = ViewUtil.fitLine(chars, font, charAttrs, maxWidth, engine,
                        offsetInElem, (flags & TEXTFARASIAN_FLAG) != 0, context.complexTextNumber, this,
                        layoutMode, context, ctx2, styleBits);

            else {
                long elemPos = WpTextUtils.getAreaMask(start);
                if (extraKind <= 0 && ctx2.gridType >= 3 // choice: tabMode >= 3 picks the layoutRun that lays chars on the character grid (reads pa.lineCharSpan, CharStyle.autoFit); gridType 3 is the char grid (WPStatusControl:1163), the same test in TextRunView/TextRunView3/PageNumberView
                        && elemPos != 1152921504606846976L
                        && elemPos != 2305843009213693952L) {
                    LayoutView view = getPreView();

                    if (view != null && !(view instanceof TextRunView3)) {
                        // 对齐到下一个制表位
                        short dir = ((CompositeView) engine).getDirection();
                        float pos = (dir == 0) ? getX() : getY();
                        while (pos > context.defaultTabStop) // choice: tabWidth is the layout context's default tab width (first-commit ViewUtil context.tabWidth, joined to defaultTabStop)
                            pos -= context.defaultTabStop;
                        float offset = context.defaultTabStop - pos;
                        if (dir == 0) {
                            setLeftInset(offset);
                            setX(getX() + offset);
                        } else if (dir == 2) {
                            setTopInset(offset);
                            setY(getY() + offset);
                        } else if (dir == 3) {
                            setBottomInset(offset);
                            setY(getY() - offset);
                        }
                        maxWidth -= offset;
                    }

                    returnCode = ViewUtil.layoutRun(chars, font, charAttrs, maxWidth, engine,
                            offsetInElem, (flags & TEXTFARASIAN_FLAG) != 0, context.complexTextNumber, this,
                            layoutMode, context, ctx2, model, styleBits, element);
                } else
                    returnCode = ViewUtil.layoutRun(chars, font, charAttrs, maxWidth, engine,
                            offsetInElem, (flags & TEXTFARASIAN_FLAG) != 0, context.complexTextNumber, this,
                            layoutMode, context, ctx2, parAttrs, model, styleBits);
            }
        }
        return returnCode;
    }

    @Override
    public ElementDecoration getTextInfo() {
        return decoration;
    }

    @Override
    public void setIndentX(float x) {
        indentX = x;
    }

    @Override
    public void setIndentY(float y) {
        indentY = y;
    }

    public float getSpaceWidth(boolean fullWidth) {
        return fullWidth && !FontNameUtil.isSymbolFont(font.normalFont.familyName)
                ? font.asianFont.getMaxAdvanceFor(charAttrs) // choice: a full-width space takes the Asian full width, as ViewUtil asianFullWidth
                : font.normalFont.measureCharFull(' ', charAttrs, (flags & TEXTFARASIAN_FLAG) != 0, styleBits);
    }

    public boolean hasFarEastChars() {
        Document2 model = getDocument();
        long start = getStartOffset(model);
        long end = length + start;
        char[] chars = getDisplayChars(model, start, end);
        boolean isFarEast = (flags & TEXTFARASIAN_FLAG) != 0;
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] != '\u3000' && FontNameUtil.isAsianChar(chars[i], isFarEast))
                return true;
        }
        return false;
    }

    @Override
    public void paintTextAnimation(FontGraphics g, float x, float y, float zoomFactor, SimpleAttributeSet textEffect) {
        Document2 doc = this.getDocument();
        paintTextAnimation(g, x, y, zoomFactor, this.getStartOffset(doc),
                this.getEndOffset(doc) - this.getStartOffset(doc), textEffect);
    }

    @Override
    public void paintTextAnimation(FontGraphics g, float x, float y, float zoomFactor,
                                   long textAnimStart, long charLength, SimpleAttributeSet textEffect) {
        Document2 doc = this.getDocument();
        long start = this.getStartOffset(doc);
        long end = this.getEndOffset(doc);
        char[] chars = this.getDisplayChars(doc, start, end);
        if (chars.length == 1 && (chars[0] == '\n' || chars[0] == '\r' || chars[0] == 11)) {
            return;
        }

        float wordWidth = 0;
        AttributeStyleManager manager = (AttributeStyleManager) doc.getAttributeStyleManager();

        // 初始化，主要是计算一些字体的样式什么的。
        com.android.a.a.g fgcolor = null;
        CompositeFont textFont = this.font;
        boolean isUnderline = false;
        int styles = this.styleBits;
        if (textEffect != null) {
            if (textEffect.contains(-303)) {
                fgcolor = manager.getFontColor(textEffect);
            }
            FontFamilyGroup cStyle = TextUtils2.applyFontAttributes((FontFamilyGroup) this.font.getFont(), doc, textEffect);
            textFont = FontCache.getFontMetrics(cStyle);

            isUnderline = textEffect.contains(-301);
            styles = cStyle.flags | 1;
        }

        fgcolor = fgcolor == null ? this.color : fgcolor;
        TextLayoutEngine engine = this.getParentContainer();
        float xx = this.x + x;
        float yy = this.y + y;
        long runStart = this.getStartOffset(doc);
        long animEnd = textAnimStart + charLength;

        CharAttributes parAttr = new CharAttributes();
        Paragraph p = doc.getParagraph(runStart);
        manager.fillParaAttrForView(p, parAttr);
        if (runStart <= textAnimStart) {
            char[] wordChars = this.getChars(doc, runStart, textAnimStart, false);
            wordWidth = ViewUtil.measureTextWithHandler(wordChars, this.font, this.charAttrs, doc, null, parAttr, yy, engine,
                    this.offsetInElem, (this.flags & TEXTFARASIAN_FLAG) != 0, this.alignFlags, this.direction,
                    doc.getComplexTextNumber(), Float.MAX_VALUE, styles);
            if (this.direction == 0) {
                xx += wordWidth;
            } else if (this.direction == 1) {
                xx = xx + this.width - wordWidth;
            }
        }
        int scriptType = doc.getComplexTextNumber();
        long end1 = (charLength > 1) && animEnd == p.getEndOffset(doc) ? animEnd - 1 : animEnd;
        char[] chars1 = this.getChars(doc, textAnimStart, end1, false);

        if (chars1 != null && chars1.length >= 1) {
            com.android.a.a.k oldf = g.getFont();
            com.android.a.a.g oldc = g.getColor();

            com.android.a.a.k tempFont = textFont.getFont();
            // 设置字体，颜色，大小什么的。
            g.setFont(zoomFactor != 1.0f ? FontCache.scaleFontSet((FontFamilyGroup) tempFont, zoomFactor) : tempFont, this.charAttrs);

            // 绘制装饰文档。
            if (decoration != null) {
                float rotation = 0;
                if (decoration.fill != null && decoration.fill.type == 2 && decoration.fill.gradient != null) {
                    rotation = decoration.fill.gradient.angle;
                    decoration.fill.gradient.angle = ViewUtil.rotateAngle(this.direction, rotation);
                }


                g.setTextEffectAttrs(decoration);
                if (decoration.outline != null && decoration.outline.gradient != null) {
                    float boarder = decoration.outline.gradient.angle;
                    decoration.outline.gradient.angle = ViewUtil.rotateAngle(this.direction, boarder);
                    g.setBorderPaint(FillAttrKit.createGradientPaint(decoration.outline.gradient,
                            FontCache.getRectShape(xx, yy, this.width, this.height, zoomFactor)));
                    decoration.outline.gradient.angle = boarder;
                }

                if (decoration.fill != null && decoration.fill.type > 0) {
                    if (decoration.fill.type == 1) {
                        com.android.a.a.aa textColor = decoration.fill.solid.color;
                        if (textColor == null) {
                            textColor = this.color;
                        }
                        g.setPaint(textColor);
                    } else if (decoration.fill.type == 2) {
                        com.android.a.a.ae amr = FontCache.getRectShape(xx, yy, this.width, this.height, zoomFactor);
                        if (this.fillGradient == null) {
                            this.fillGradient = FillAttrKit.createGradientPaint(decoration.fill.gradient, amr);
                        } else {
                            this.fillGradient.setBounds(amr);
                        }

                        g.setPaint(this.fillGradient);
                        if (decoration.fill.gradient != null) {
                            decoration.fill.gradient.angle = rotation;
                        }

                    } else if (decoration.fill.type == 3) {
                        com.android.a.a.ae amr = FontCache.getRectShape(xx, yy, this.width, this.height, zoomFactor);
                        com.android.a.a.aa textImg = FillAttrKit.createTexturePaint(decoration.fill.texture, amr); // kind 3 is the texture fill (as TextRunView paints it)
                        g.setPaint(textImg);
                    } else if (decoration.fill.type == 4) {
                        com.android.a.a.aa textPattern = FillAttrKit.createPatternPaint(decoration.fill.pattern);
                        g.setPaint(textPattern);
                    }
                } else {
                    g.setColor(fgcolor);
                }
            } else {
                g.setColor(fgcolor);
            }

            float offsetAscent;
            if (this.direction != 0 && this.direction != 1) {
                offsetAscent = ((this.flags & TEXTVERTICAL_FLAG) != 0 ? textFont.measureAsianAscent(this.charAttrs)
                        : textFont.getAscent(this.charAttrs)) + xx;
                if (this.border != null) {
                    if (this.direction == 2) {
                        yy += ((ManagedBorderBox) this.border).getTopSpace();
                    } else {
                        yy -= ((ManagedBorderBox) this.border).getBottomSpace();
                    }
                }
            } else {
                yy += (this.flags & TEXTVERTICAL_FLAG) != 0 ? textFont.measureAsianAscent(this.charAttrs)
                        : textFont.getAscent(this.charAttrs);
                offsetAscent = xx + (this.border != null ? ((ManagedBorderBox) this.border).getLeftSpace() : 0);
            }

            float fontSubY;
            if (this.direction == 3) {
                fontSubY = yy + (this.height - wordWidth);
            } else {
                fontSubY = this.direction == 2 ? yy + wordWidth : yy;
            }

            if ((this.flags & TAB_FLAG) != 0) {
                if (this.direction != 2 && this.direction != 3) {
                    g.drawTab(offsetAscent, fontSubY, this.width, this.direction, this.packedFlags & 0xf, zoomFactor);
                } else {
                    g.drawTab(offsetAscent - textFont.getAscent(this.charAttrs) * 0.8f, fontSubY, this.height,
                            this.direction, this.packedFlags & 0xf, zoomFactor);
                }
            } else if (chars1 != null) {
                ViewUtil.layoutLeafChars(chars1,
                        chars1.length,
                        offsetAscent,
                        fontSubY,
                        g,
                        textFont,
                        engine,
                        this.offsetInElem,
                        0,
                        this.direction,
                        this.alignFlags,
                        (this.flags & TEXTFARASIAN_FLAG) != 0,
                        scriptType,
                        styles,
                        zoomFactor);
            }

            if (this.charAttrs.underline > 1 && !isUnderline) {
                float lineWidth = ViewUtil.measureTextWithHandler(chars1, textFont, this.charAttrs, doc, null, parAttr, fontSubY,
                        engine, this.offsetInElem, (this.flags & TEXTFARASIAN_FLAG) != 0,
                        this.alignFlags, this.direction, doc.getComplexTextNumber(), Float.MAX_VALUE, styles);

                if (this.charAttrs.visible) {
                    this.charAttrs.shading = g.getPaint();
                }

                ViewUtil.drawTextDecoration(this, this.charAttrs, g, textFont, offsetAscent, fontSubY, x, y, lineWidth,
                        this.height, this.indentX, this.indentY, this.direction, this.alignFlags,
                        this.styleBits, zoomFactor);

            } else if (isUnderline) {
                byte prevType = this.charAttrs.underline;
                this.charAttrs.underline = 2;


                float lineWidth = ViewUtil.measureTextWithHandler(chars1, textFont, this.charAttrs, doc, null, parAttr, fontSubY,
                        engine, this.offsetInElem, (this.flags & TEXTFARASIAN_FLAG) != 0,
                        this.alignFlags, this.direction, doc.getComplexTextNumber(), Float.MAX_VALUE, styles);

                float bottomSpace = 2 / zoomFactor;
                float fontSize = this.font.getFontSize(this.charAttrs);
                this.charAttrs.color = fgcolor;
                if (this.charAttrs.visible) {
                    this.charAttrs.shading = g.getPaint();
                }

                if (ColorHelper.isLineExtended())
                    lineWidth += 2;

                if (this.direction != 1 && this.direction != 0) {
                    ViewUtil.drawTextDecoration(this, this.charAttrs, g, textFont, offsetAscent, fontSubY, x, y,
                            this.height, lineWidth, bottomSpace, fontSize, this.direction, this.alignFlags,
                            this.styleBits, zoomFactor, isUnderline); // choice: the 17-argument decoration overload (same argument types), as the other runs
                } else {
                    ViewUtil.drawTextDecoration(this, this.charAttrs, g, textFont, offsetAscent, fontSubY, x, y,
                            lineWidth, this.height, bottomSpace, fontSize, this.direction, this.alignFlags,
                            this.styleBits, zoomFactor, isUnderline);
                }
                this.charAttrs.underline = prevType;
            }

            g.setFont(oldf);
            g.setColor(oldc);
            if (decoration != null) {
                g.setTextEffectAttrs(ElementDecoration.EMPTY);
            }

        }


    }

    @Override
    public long getNextVisualPosition(long pos, boolean backward, boolean[] projectFlag,
                                      byte policy, float xLocation, float yLocation, boolean notCheckView, boolean toEnd) {
        if (notCheckView) {
            return stepVisualPositionWrapped(pos, backward, projectFlag, policy,
                    xLocation, yLocation, notCheckView, toEnd); // choice: nextVisualPositionNoCheck/InView -> BaseElement.stepVisualPositionWrapped/stepVisualPosition (same leaf step)
        }
        return stepVisualPosition(pos, backward, projectFlag, policy,
                xLocation, yLocation, notCheckView, toEnd);
    }

    @Override
    public long getPosStepCoord(long pos, boolean moveBackward, boolean sharePos, boolean[] projectFlag, boolean disableLogicalToVisual) {
        Document2 doc = this.getDocument();
        if (pos < 0) {
            boolean goLeft = pos == -1
                    ? direction == 1 || direction == 3
                    : direction == 0 || direction == 2;
            if (goLeft) {
                long startNext = this.getStartOffset(doc) + 1;
                if (!disableLogicalToVisual && this.isControlCharBefore(startNext)) {
                    projectFlag[0] = false;
                    return startNext;
                } else {
                    projectFlag[0] = true;
                    return startNext;
                }
            } else {
                projectFlag[0] = false;
                return this.getEndOffset(doc) - 1;
            }
        }
        return this.getPosStepOffset(pos, direction == 1 || direction == 3 ? !moveBackward : moveBackward,
                sharePos, projectFlag, disableLogicalToVisual);
    }

    @Override
    public long getPosStepOffset(long pos, boolean moveBackward, boolean sharePos, boolean[] projectFlag, boolean disableLogicalToVisual) {
        Document2 doc = this.getDocument();
        long tmp;
        if (pos == -1) {
            projectFlag[0] = false;
            return this.getEndOffset(doc) - 1;
        } else if (pos == -2) {
            long startNext = this.getStartOffset(doc) + 1;
            if (!disableLogicalToVisual && this.isControlCharBefore(startNext)) {
                projectFlag[0] = false;
                return startNext;
            } else {
                projectFlag[0] = true;
                return startNext;
            }
        }
        if (moveBackward) {
            tmp = pos + 1;
            long end = this.getEndOffset(doc);
            if (tmp > end) return -2;
            else if (tmp == end) {
                if (disableLogicalToVisual || !this.isControlCharBefore(tmp))
                    projectFlag[0] = true;
                else
                    return -2;
            }
            long start = this.getStartOffset(doc);
            if (tmp <= start) {
                tmp = start + 1;
            }

        } else {
            tmp = pos - 1;
            long start = this.getStartOffset(doc);
            if (tmp < start) return -1;
            else if (tmp == start) {
                projectFlag[0] = false;
            }
            long end = this.getEndOffset(doc);
            if (tmp >= end) {
                tmp = end - 1;
            }
        }
        return tmp;
    }

    @Override
    public boolean isInPaintArea(float clipX, float clipY, float clipWidth, float clipHeight) {
        float left = x - leftInset;
        float top = y - topInset;
        float areaWidth = width;
        float areaHeight = height;
        if (direction == 0) {
            areaWidth += extraSpace;
        } else if (direction == 1) {
            left -= extraSpace;
            areaWidth += extraSpace;
        } else if (direction == 2) {
            areaHeight += extraSpace;
        } else {
            top -= extraSpace;
            areaHeight += extraSpace;
        }
        if (clipWidth <= 0 || clipHeight <= 0 || areaWidth < 0 || areaHeight < 0) {
            return false;
        }

        float right = areaWidth + (x + rightInset);
        float down = areaHeight + (y + bottomInset);

        return ((direction == 0 || direction == 1)
                && (left < clipWidth + clipX) && (clipX < right))
                || ((direction == 2 || direction == 3)
                && (top < clipHeight + clipY) && (clipY < down));
    }

    @Override
    public byte getKind() {
        return extraKind;
    }

    @Override
    public void setKind(byte kind) {
        this.extraKind = kind;
    }

    @Override
    public void setExtraSpace(float spaceWidth) {
        this.extraSpace = spaceWidth;
    }

    public void recycle() {
        if (!freeFlag) {
            NodeFactory.rPool.release(this);
            freeFlag = true;
        }

    }

    public boolean isLineEndOnly() {
        boolean lineEnd = true;
        if ((flags & TAB_FLAG) != 0 || length > 2)
            return false;


        Document2 model = getDocument();
        long start = getStartOffset(model);
        TextSegment seg = model.getText(start, length);
        int count = seg.count;
        for (int i = 0; i < count; i++) {
            if ((seg.begin + i) < count) {
                char ch = seg.charAt(seg.begin + i);
                if (ch >= '\n' && ch <= '\u000f')
                    continue;
            }
            lineEnd = false;
            break;
        }

        TextSegment.recycle(seg);
        return lineEnd;
    }


    /** Same as {@link #setOffset}, under the name this class's callers use. */
    public void setTextIndex(long index) {
        setOffset(index);
    }

    /** Same as {@link #getAttributes}, under the name this class's callers use. */
    public com.android.a.a.g getColor() {
        return getAttributes();
    }

    /** Same as {@link #getParagraph}, under the name this class's callers use. */
    public CharStyle getCharAttrs() {
        return getParagraph();
    }

    /** Same as {@link #getFont}, under the name this class's callers use. */
    public CompositeFont getCompositeFont() {
        return getFont();
    }

    /** Same as {@link #layoutText}, under the name this class's callers use. */
    public void resetState(Document2 model, Paragraph element, LayoutContext context, CharAttributes paraAttrs, ParagraphAttributes ctx2) {
        layoutText(model, element, context, paraAttrs, ctx2);
    }

    /** Same as {@link #measureRange}, under the name this class's callers use. */
    public float measureWidth(Document2 model, LayoutContext context, CharAttributes parAttrs) {
        return measureRange(model, context, parAttrs);
    }

    /** Same as {@link #getPositionAt}, under the name this class's callers use. */
    public int layoutText(Document2 model, LayoutContext context, ParagraphAttributes ctx2, CharAttributes parAttrs, float maxWidth, int layoutMode, Paragraph element) {
        return getPositionAt(model, context, ctx2, parAttrs, maxWidth, layoutMode, element);
    }

    // StyledView members the line layout sets and reads on a run (state of their own where the run
    // kept none).
    private byte state;
    private int level;
    private int depth;
    private float spacing;
    private boolean selected;
    private boolean split;
    private boolean dirty;
    /** The room above the run setMargin keeps. */
    private float topMargin;

    @Override
    public void setAlignment(byte align) {
        alignFlags = align; // choice: the align byte setFlags(alignH) and getAlignFlags keep
    }

    @Override
    public byte getAlignmentFlag() {
        return alignFlags;
    }

    /** The run's ascent: the first of getBaselineOffsets (leading share included). */
    @Override
    public float getAscent(Document2 model) {
        return font == null ? 0 : getBaselineOffsets()[0];
    }

    /** The baseline's distance from the run's top: its ascent. */
    @Override
    public float getBaseline() {
        return font == null ? 0 : getBaselineOffsets()[0]; // choice: the baseline lies an ascent below the top
    }

    @Override
    public com.android.a.a.g getFontColor() {
        return color;
    }

    @Override
    public void setBidiLevel(byte level) {
        this.alignFlags = level; // the byte the drawing reads (first-commit setAlignFlags)
    }

    @Override
    public byte getBidiLevel() {
        return alignFlags;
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

    /**
     * The height of the run's fonts: the Asian font's in a vertical run or for Asian script, the
     * taller of the two for mixed scripts, else the western line height (the twin TextRun's reading).
     */
    @Override
    public float getLineHeight(Document2 model) {
        if (font == null) return 0;
        if ((flags & TEXTVERTICAL_FLAG) != 0) {
            return font.measureAsianDescent(charAttrs); // the Asian font's height (see CompositeFont.measureAsianDescent)
        }
        boolean isLatin = (layoutFlags & FARASIAN_LATIN) != 0;
        boolean isAsian = (layoutFlags & FARASIAN_ASIAN) != 0;
        if (isLatin && isAsian) {
            return Math.max(font.measureAsianDescent(charAttrs), font.measureHeight(charAttrs));
        }
        return isAsian ? font.measureAsianDescent(charAttrs) : font.measureHeight(charAttrs);
    }

    /** The line height with the fonts' leading (as PageNumberView and PlaceHolderElement add theirs). */
    @Override
    public float getFullHeight(Document2 model) {
        return getLineHeight(model) + getLeading();
    }

    /** The line spacing of the run's font: the Asian one for a far-east run (as the twin PhoneticRun). */
    @Override
    public float getLineHeight() {
        if (font == null) {
            return 0;
        }
        return isFarEast() ? font.getAsianSpacing(charAttrs) : font.getNormalSpacing(charAttrs);
    }

    /** A plain text run (as the twins TextRun and TextRun2). */
    @Override
    public byte getRunType() {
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

    /** The end offset in the paragraph that the fitting reached (ViewUtil sets offset + fitted chars), from which the run keeps its length. */
    @Override
    public void setIndex(int index) {
        length = index - offsetInElem; // choice: as TextRun2, the end offset gives the length (updateLength's physical end)
    }

    @Override
    public void setMargin(float top) {
        this.topMargin = top;
    }

    @Override
    public void setScale(float scaleX) {
        setExtraSpace(scaleX); // the line-end mark width ViewUtil sets (first-commit setExtraSpace)
    }
}
