/*
 * Lays out, measures, hit-tests and paints one span of a leaf element's characters in a single
 * font and character style. layoutText resolves the font group, colour, character attributes, text
 * effects and flag bits from the document's attribute style manager. The measuring, fitting,
 * hit-testing and painting methods read the span through readChars and hand it to TextLayoutUtil
 * together with those fonts and flags. The span is kept as offset, relative to the element start
 * of the nearest ancestor view of type 3 or 4, plus length; getStartOffset and getEndOffset turn
 * these into document positions for caret stepping and the model/view mapping. fontMetrics and
 * fontAttrs are set only by layoutText or copied in by createView, and most measuring and painting
 * paths dereference them unchecked, so one of those must run first.
 */
package emo.simpletext.layout;

import android.graphics.Canvas;

import com.syrotro.office.base.R;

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
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontFamilyGroup;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.font.FontNameUtil;
import emo.gradient.ExtendedGradientSpec;
import emo.main.MainApp;
import emo.main.Utils;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextSegment;
import emo.wp.layout.ViewUtil;
import emo.wp.model.AttributeTextBuilder;

public class TextRun extends BaseElement implements StyledView {

    /**
     * Bits 1/2: which font metrics the text needs, 0x10000: break bit,
     * 4..0x40: layout mode.
     */
    private int layoutFlags;

    //缓存渐变色
    private ExtendedGradientSpec paintCache;

    /**
     * Text effects for this run (fill, outline); copyFrom clones them so split runs never share
     * one instance, and paint rotates their gradient angles only for the duration of building its
     * paints.
     */
    public ElementDecoration textEffects;

    /**
     * Start of the run relative to getParentElemStart, so getStartOffset is that parent start plus
     * this value; it is also the index passed to TextLayoutUtil.
     */
    private int offset;

    /**
     * Number of characters in the run. setLength and setIndex receive an end and subtract offset,
     * so setRelativeStart has to be called before them.
     */
    private int length;

    /**
     * Composite font chosen by layoutText; null before layout and after dispose. The height
     * getters check for null, but measuring, fitting and painting do not.
     */
    private CompositeFont fontMetrics;
    /**
     * Character style of the run; paint clears and restores its strike value around the text
     * drawing and may rewrite its underline value.
     */
    private CharStyle fontAttrs;
    /**
     * Text colour; paint replaces it in the formula case and puts the saved value back at the end.
     */
    private com.android.a.a.g fontColor;

    /**
     * Extra space after the run (setSpacing and setExtraSpace write it); isInPaintArea and the
     * end-of-run caret in modelToView add it on the side the text flows toward.
     */
    private float spacing;

    /**
     * Written by setMode and setBidiLevel. When both nibbles are zero and the run is vertical, the
     * simpler measureTextWidth, fitVerticalText and findLineBreak paths are chosen instead of the
     * per-character ones.
     */
    private byte paintMode;
    /** The position setPosition keeps (as in PhoneticRun). */
    private byte position;

    /**
     * Bits as used here: 1 far-east script, 2 fixed width, 4 special (reordered reading and Arabic
     * metrics), 8 bidi joint, 0x10 extra height, 0x20 view mode 1; layoutText, setSpecial and
     * setFixedWidth each change only their own bits.
     */
    private byte flags;

    /**
     * The two values below are handed unchanged to TextLayoutUtil.drawDecorations at the end of
     * paint.
     */
    private float extraLeft;
    private float extraTop;

    private byte alignMode;

    /**
     * Measurement and drawing flags passed to every TextLayoutUtil call; layoutText only ORs bits
     * into it, and dispose is the one place that resets it to 0.
     */
    private int renderFlags;

    /**
     * Index of the run's first character in the leaf's raw character array; -1 makes readChars go
     * through the document text instead.
     */
    private int markerIndex = -1;

    /** The leaf element whose text the run shows (also the view's element). */
    private Paragraph paragraph;

    /** Room around the run that counts for painting: left, right and bottom; formatter is the top. */
    private float marginLeft;
    private float marginRight;
    private float marginBottom;
    private float formatter;

    /**
     * The paragraph is both the view's element and the leaf whose characters and attributes the
     * run reads.
     */
    public TextRun(final Paragraph paragraph) {
        super(paragraph);
        this.paragraph = paragraph;
    }

    /**
     * Copies the font, colour, flag, decoration and marker state; offset, length, paint mode,
     * direction and margins are not touched here, and createView sets those itself.
     */
    private void copyFrom(TextRun vector) {//TextRun 数据拷贝
        this.fontMetrics = vector.fontMetrics;
        this.fontAttrs = vector.fontAttrs;

        this.fontColor = vector.fontColor;
        this.flags = vector.flags;
        this.extraLeft = vector.extraLeft;
        this.extraTop = vector.extraTop;
        this.border = vector.border;
        this.shading = vector.shading;

        this.renderFlags = vector.renderFlags;
        this.markerIndex = vector.markerIndex;
        this.textEffects = vector.textEffects != null ? (ElementDecoration) vector.textEffects.clone() : null;//深拷贝
    }


    /**
     * Two read paths. A special run (flag 4) reads the whole element of its type 3/4 ancestor so
     * reorderChars sees the surrounding context, then cuts out its own slice; if that read fails
     * it returns an empty array. Otherwise it copies from the leaf's raw characters when
     * markerIndex is set and the run fits the paragraph, or reads document text. Any failure in
     * that second part returns null, which paint and viewToModel check for.
     */
    private char[] readChars(Document2 doc, final long start, final long end, boolean readDirect) {
        char[] buffer;
        if ((flags & 4) != 0) {
            long s = start;
            long e = end;

            // Read from the element start of the enclosing type 3/4 parent.
            LayoutView l = getParent();
            // Without a type 3/4 ancestor s and e stay at start and end, so the slice below starts
            // at 0 and covers the whole read.
            while (l != null) {
                if (l.getType() == 3 ||
                        l.getType() == 4) {
                    s = l.getElemStart(doc);
                    e = l.getElemEnd(doc);
                    // Taking the larger end keeps the requested range inside the read even when
                    // the run reaches past its ancestor's element end.
                    e = Math.max(end, e);
                    break;
                }
                l = l.getParent();
            }

            long size = e - s;
            char[] arr;

            try {
                arr = doc.getText(s, size).toCharArray();
            } catch (Exception e1) {
                return new char[0];
            }

            // Example: ancestor element at 100, run from 105 to 110 gives off 5 and len 5, so
            // characters 5..9 of the reordered element text are returned.
            int off = ((int) (start - s));
            int len = ((int) (end - start));

            FontNameUtil.reorderChars(arr, off, len,
                    0, (flags & 8) != 0); // choice: the wp TextRun2:88 twin (paragraph chars of the type 3/4 parent, run start, length, 0, bidi joint) calls reorderChars

            buffer = new char[len];
            System.arraycopy(arr, off, buffer, 0, len);
            return buffer;
        }
        try {
            // The raw-array path is used only when the marker plus the run's length stays within
            // the paragraph's length; otherwise the text is read from the document.
            if ((markerIndex != -1) && (markerIndex + length) <= paragraph.getLength(doc)) {
                int size = (int) (end - start);
                buffer = new char[size];
                // With readDirect true (the only value the protected overload passes) the copy
                // starts right at markerIndex; otherwise it is moved by the distance of start from
                // the run's own start.
                long off = readDirect ? 0 : (start - getStartOffset(doc));

                char[] chars = ((TextLeafElement) paragraph).getCharsRaw();
                int offset = markerIndex + (int) off;
                System.arraycopy(chars, offset, buffer, 0, size);
            } else {
                buffer = doc.getText(start, end - start).toCharArray();
            }
        } catch (Exception e) {
            buffer = null;
        }
        return buffer;
    }

    /**
     * Tests the character just before pos; codes 10 to 15 ('\n' through 15) count as a line break
     * here and in viewToModel, isLineBreakOnly and scanSpaces. The segment is recycled once the
     * character is read.
     */
    private boolean isLineBreakAt(long pos) {
        Document2 doc = getDocument();
        TextSegment ts = doc.getText(pos - 1, 1);
        char ch = ts.charAt(ts.begin);
        TextSegment.recycle(ts);
        return (ch >= '\n' && ch <= 15);
    }

    /**
     * Walks up the view tree to the first ancestor of type 3 or 4 and returns its element start,
     * or 0 when there is none; all offsets of the run are relative to this value.
     */
    private long getParentElemStart(Document2 doc) {
        LayoutView l = getParent();
        while (l != null) {
            if (l.getType() == 3 ||
                    l.getType() == 4) {
                return l.getElemStart(doc);
            }
            l = l.getParent();
        }
        return 0;
    }

    /**
     * Casts the direct parent, so a parent that is not a TextLayoutEngine throws
     * ClassCastException in every method that calls this.
     */
    private TextLayoutEngine getLineParent() {
        return ((TextLayoutEngine) getParent());
    }

    /**
     * Ascent used by paint to move the drawing origin onto the baseline: the Arabic ascent for a
     * special run, otherwise the ascent of the script the run contains; 0 without a font.
     */
    private float getFontSpacing() {
        float d = 0.f;
        if (fontMetrics != null) {
            if ((flags & 4) != 0) {
                d = fontMetrics.measureArabAscent(fontAttrs);
            } else {
                final boolean h = (layoutFlags & 1) != 0;
                final boolean v = (layoutFlags & 2) != 0;
                // With both scripts present, the ascent belongs to whichever script's height is
                // larger, matching the height getLineHeight picks.
                if (h && v) {
                    if (fontMetrics.measureAsianDescent(fontAttrs) > fontMetrics.measureHeight(fontAttrs)) {
                        d = fontMetrics.measureAsianAscent(fontAttrs);
                    } else {
                        d = fontMetrics.getAscent(fontAttrs);
                    }
                } else if (v) {
                    d = fontMetrics.measureAsianAscent(fontAttrs);
                } else {
                    d = fontMetrics.getAscent(fontAttrs);
                }
            }
        }
        return d;
    }

    /**
     * Width of one space: the largest Asian advance when isFull is set and the normal font is not
     * a symbol font, otherwise the normal font's width of ' ' with the far-east bit and render
     * flags.
     */
    public float measureChar(boolean isFull) {
        return isFull && !FontNameUtil.isSymbolFont(fontMetrics.normalFont.familyName) // choice: the same space-width passage as TextRunView3.getSpaceWidth (first-commit twin), on its written members
                ? fontMetrics.asianFont.getMaxAdvanceFor(fontAttrs)
                : fontMetrics.normalFont
                .measureCharFull(' ', fontAttrs, (flags & 1) != 0, renderFlags);
    }

    /**
     * Text height without leading: the Arabic descent value for a special run, the larger of the
     * Asian and normal heights when both scripts occur, otherwise the height of the one script
     * present; 0 before layout.
     */
    @Override
    public float getLineHeight(final Document2 doc) {
        if (fontMetrics == null) return 0.f;
        else if ((flags & 4) != 0) {
            return fontMetrics.measureArabDescent(fontAttrs);
        } else {
            final boolean h = (layoutFlags & 1) != 0;
            final boolean v = (layoutFlags & 2) != 0;
            if (h && v) {
                return Math.max(fontMetrics.measureAsianDescent(fontAttrs),
                        fontMetrics.measureHeight(fontAttrs));
            } else if (v) {
                return fontMetrics.measureAsianDescent(fontAttrs);
            } else {
                return fontMetrics.measureHeight(fontAttrs);
            }
        }
    }

    @Override
    public float getFullHeight(final Document2 doc) {
        if (fontMetrics == null) return 0.f;
        else if ((flags & 4) != 0) {
            return fontMetrics.measureArabDescent(fontAttrs);
        } else {
            final boolean h = (layoutFlags & 1) != 0;
            final boolean v = (layoutFlags & 2) != 0;
            if (h && v) {
                return Math.max(fontMetrics.getAsianLeading(fontAttrs)
                                + fontMetrics.measureAsianDescent(fontAttrs),
                        fontMetrics.getLeading(fontAttrs)
                                + fontMetrics.measureHeight(fontAttrs));
            } else if (v) {
                return fontMetrics.getAsianLeading(fontAttrs)
                        + fontMetrics.measureAsianDescent(fontAttrs);
            } else {
                return fontMetrics.getLeading(fontAttrs)
                        + fontMetrics.measureHeight(fontAttrs);
            }
        }
    }

    /** The inset of the run's border above (top) or below it, which the line adds to its height; 0 without a border. */
    public float getBorderSpace(boolean top) {
        if (!(getBorder() instanceof ManagedBorderBox)) {
            return 0.f;
        }
        ManagedBorderBox box = (ManagedBorderBox) getBorder();
        return top ? box.getTopInset() : box.getBottomInset();
    }

    @Override
    public float getLeading() {
        float a = 0.f;
        if ((flags & 4) != 0) {
            return a;
        }
        final boolean h = (layoutFlags & 1) != 0;
        final boolean v = (layoutFlags & 2) != 0;
        if (h && v) {
            return Math.max(fontMetrics.getAsianLeading(fontAttrs),
                    fontMetrics.getLeading(fontAttrs));
        } else if (v) {
            return fontMetrics.getAsianLeading(fontAttrs);
        } else {
            return fontMetrics.getLeading(fontAttrs);
        }
    }

    @Override
    public void layoutText(Document2 doc, Paragraph paragraph, LayoutContext lc, CharAttributes cs, ParagraphAttributes ps) {
        final STAttrStyleManager attrManager = doc.getAttributeStyleManager();
        final int type = doc.getContentType();

        FontFamilyGroup f = FontCache.getFontSetForAttrCached(this.paragraph, paragraph, attrManager, false);
        boolean bidi = cs.hidden; // the char flag every twin (FloatView.initFont first) passes here
        fontColor = attrManager.getFontColorForView(this.paragraph, paragraph, false, bidi, ps.styleIndex); // choice: the char flag and para int FloatView.initFont passes here (hidden, styleIndex)

        //字体颜色扩展
        if (lc.viewMode == 1 && type == 7) {
            int id = AttributeTextBuilder.getAttrValue(this.paragraph.getOtherAttr(), 16610);
            short[] values = attrManager.getLib().getShorts(STAttrStyleManager.getElementAttrType(this.paragraph), id);
            if (values != null && values.length > 0) {
                int intBlod = AttributeTextBuilder.getAttrValue(values, 0xFFFFFECF);
                int blod = 0;
                if (intBlod != Integer.MIN_VALUE) {
                    if ((intBlod & 0x01) == 0x01) {
                        // Bold adds 2 and italic adds 1, so bold alone gives 2, italic alone 1,
                        // both 3; getStyledFontSet is asked for a set only when the sum is above
                        // 0.
                        blod = 2;
                    }
                }
                int intItal = AttributeTextBuilder.getAttrValue(values, 0xFFFFFECE);
                if (intItal != Integer.MIN_VALUE) {
                    if ((intItal & 0x01) == 0x01) {
                        blod += 1;
                    }
                }
                if (blod > 0) {
                    f = FontCache.getStyledFontSet(f, blod);
                }
                com.android.a.a.g defaultColor = ConstantPool.getColor(AttributeUtils.getDefaultValueForSheet(0xFFFFFED1, type, doc));
                com.android.a.a.g color = attrManager.getFontColor(this.paragraph);
                int intcolor = AttributeTextBuilder.getAttrValue(values, 0xFFFFFED1);
                // By Java precedence this reads: no explicit colour, or an explicit colour equal
                // to the default in the three compared components with the attribute value unequal
                // to the tested constant. A missing colour therefore takes the attribute value
                // whatever it holds.
                if (color == null || defaultColor.c() == color.c() && defaultColor.f() == color.f()
                        && defaultColor.e() == color.e() && intcolor != -2147483647) {
                    fontColor = ConstantPool.getColor(intcolor);
                }

            }
        }

        fontMetrics = FontCache.getFontMetrics(f);

        renderFlags |= 0x80000;
        renderFlags |= f.flags; // choice: the group's flags, as the twin CellTextRun ORs fontFamilyGroup.flags into its measure flags
        // View mode 1 sets bit 0x20 and possibly 0x10 and adds render bits 0x6000; any other mode
        // clears both 0x10 and 0x20 (mask 0xcf) and leaves the render bits untouched.
        if (lc.viewMode == 1) {
            flags |= 0x20;
            if (lc.viewMode == 1 && (FontFileParseKit.isAddSpecialHeightFont(f.asianFamily.familyHash) || FontFileParseKit.isAddSpecialHeightFont(f.normalFamily.familyHash))) { // choice: mainFont/altFont read as asianFamily/normalFamily, as the twin CellTextRun tests them
                flags |= 0x10;
            }
            if (f.asianFamily.familyHash == 746792 || f.normalFamily.familyHash == 746792) {
                float size = f.asianFamily.getSize();
                // Sizes are in pixels. With 2 pixels per point the bounds are 16 and 28, so a size
                // of 20 leaves bit 0x10 unset while 16 or 30 set it.
                if (size <= MeasureUtil.pixelsPerPoint * 8 || size >= MeasureUtil.pixelsPerPoint * 14) {
                    flags |= 0x10;
                }
            }
            renderFlags |= 0x6000;
        } else {
            flags = (byte) (flags & 0xcf);
        }

        // Content types 15, 16 and 17 add render bit 0x200 for every later measure and draw.
        if (type == 15 || type == 16 || type == 17) {
            renderFlags |= 0x200;
        }

        fontAttrs = attrManager.getCharFontAttrsForView(lc.textModel, this.paragraph, paragraph, this.paragraph.getOtherAttr()); // choice: the context's attribute filter (was the int attrMode)
        attrManager.addSSAttr(fontAttrs, this.paragraph, paragraph, this.paragraph.getOtherAttr());
        textEffects = attrManager.getTextEffectAttrsForView(lc.textModel, this.paragraph, paragraph, this.paragraph.getOtherAttr());

        boolean east = attrManager.isFarEastScript(this.paragraph, paragraph);
        flags = (byte) (east ? (flags | 1) : (flags & 0xfe));

        int underline = attrManager.getInputUnderlineType(this.paragraph);
        if (underline == 0) {
            // An input underline type of 0 ORs 0x20 into the underline value.
            fontAttrs.underline |= 0x20;
        }

        super.shading = ViewUtil.getCharShadingColor(doc, paragraph, this); // choice: the field copied after border read as the char shading BaseElement keeps (ViewUtil.getCharShadingColor(doc, para, view), as in the wp runs)
        if (fontAttrs.hidden) {
            // Hidden characters get underline 18 only when laid out in view mode 0; other modes
            // leave the underline as read.
            if (lc.viewMode == 0) { // choice: the view mode (LayoutContext.viewMode, which TOCHandler sets from AppSettings.getViewMode and FileHelper sets to 2 while drawing an export); the first-commit wp TextRun twin gives hidden chars underline 18 on status.viewMode == 0; nothing writes hiddenMode
                fontAttrs.underline = 18;
            }
        }

        boolean bidiJoint = attrManager.getTextBidiJoint(this.paragraph) == 1;
        // Bit 8 is the bidi-joint flag that readChars passes to reorderChars for special runs.
        flags = (byte) (bidiJoint ? (flags | 8) : (flags & (~8)));
        paintCache = null;
    }

    @Override
    public float getAdjustedSpan(byte layout, float extraSpace) {
        float ext = fontMetrics.measureUnicodeChar((char) 0x0640, fontAttrs, (flags & 1) != 0, renderFlags);
        if ((extraSpace - ext) > 0) {
            if (layout == 0) {
                this.width += ext;
            } else {
                this.height += ext;
            }
        } else {
            ext = 0.0f;
        }
        return ext;
    }

    @Override
    public boolean isFarEast() {
        return (flags & 1) != 0;
    }

    /** Whether the run lies in a vertical direction (2 or 3, as getScale and the painting test it). */
    @Override
    public boolean isVertical() {
        return direction != 0 && direction != 1;
    }

    @Override
    public boolean isSpecial() {
        return (flags & 4) != 0;
    }

    @Override
    public void setAlignment(final byte alignMode) {
        this.alignMode = alignMode;
    }

    @Override
    public byte getAlignFlags() { // choice: the align setAlignment keeps, under StyledView's name
        return alignMode;
    }

    @Override
    public void setSpecial(boolean v) {
        flags = (byte) (v ? (flags | 4) : (flags & 0xfb));
    }

    @Override
    public byte getRunType() {
        return 0;
    }

    @Override
    public void setRunType(byte byte1) {

    }

    @Override
    public void setMode(final byte m) {
        this.paintMode = m;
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
    public void setFixedWidth(boolean fixed) {
        flags = (byte) (fixed ? (flags | 2) : (flags & 0xfd));
    }

    @Override
    public boolean isFixedWidth() {
        return (flags & 2) != 0;
    }

    @Override
    public byte getFlags() {
        return flags;
    }

    /** Sets the run's flag bits that getFlags returns. */
    @Override
    public void setFlags(byte flags) {
        this.flags = flags;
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
    public void setIndentY(final float a) { // choice: the underline offset drawDecorations takes (AutoShapeView passes indentY there), under StyledView's name
        this.extraTop = a;
    }

    @Override
    public float getSpacing() {
        return spacing;
    }

    @Override
    public void setIndentX(final float left) { // choice: the underline thickness drawDecorations takes (AutoShapeView passes indentX there), under StyledView's name
        this.extraLeft = left;
    }

    @Override
    public void setOffset(final long index) {
        markerIndex = (int) index;
    }

    @Override
    public int getTextIndex() {
        return markerIndex;
    }

    @Override
    public float getExtraSpace() {
        return spacing;
    }

    @Override
    public void setExtraSpace(float extraSpace) {
        setSpacing(extraSpace); // the line-end mark width (first-commit setSpacing), read by paint/caret
    }

    public void setFontColor(com.android.a.a.g fontColor) {
        this.fontColor = fontColor;
    }

    @Override
    public synchronized void dispose() {
        super.dispose();
        fontMetrics = null;
        fontColor = null;
        fontAttrs = null;
        offset = 0;
        length = 0;
        flags = 0;
        spacing = 0;
        paintMode = 0;
        extraLeft = 0;
        extraTop = 0;
        alignMode = 0;
        marginLeft = 0;
        formatter = 0;
        marginRight = 0;
        marginBottom = 0;
        direction = 0;
        renderFlags = 0;
        markerIndex = -1;
        layoutFlags = 0;
        kind = 0;
        state = 0;
        level = 0;
        depth = 0;
        selected = false;
        split = false;
        dirty = false;
        scaleX = 1.0F;
        if (textEffects != null) {
            textEffects.release();
            textEffects = null;
        }
        paintCache = null;
    }

    @Override
    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    @Override
    public float getAdjustPosition() {
        return fontAttrs.charPosition;
    }

    @Override
    public float measureRange(Document2 doc, LayoutContext lc, final CharAttributes cs) {
        if ((flags & 2) != 0) return this.width;
        final TextLayoutEngine l = getLineParent();
        long start = getStartOffset(doc);
        char[] buffer = readChars(doc, start, start + length);
        float a;
        if ((byte) (paintMode >> 4) != 0 || (paintMode & 15) != 0 || direction == 0 || direction == 1) {
            a = TextLayoutUtil.measureSpanWithLimit(buffer, fontMetrics, fontAttrs,
                    doc, lc, cs, this.y, l,
                    offset, (flags & 1) != 0, direction, lc.complexTextNumber, Float.MAX_VALUE, renderFlags);
        } else {
            a = TextLayoutUtil.measureTextWidth(buffer, fontMetrics, fontAttrs,
                    this.y, l,
                    offset, (flags & 1) != 0, direction, lc.complexTextNumber, Float.MAX_VALUE, renderFlags);
        }

        return a;
    }

    @Override
    public float measureSpan(Document2 doc, LayoutContext lc, final CharAttributes cs, final long start, final long end, boolean i) {
        if ((flags & 2) != 0) return this.width;
        final char[] buffer = readChars(doc, start, end);
        final TextLayoutEngine l = getLineParent();
        long s = getStartOffset(doc);
        // The index handed on is offset when start is the run's start, otherwise offset minus
        // start's distance from it: offset 4, run start 104 and start 106 give index 2.
        int index = (s == start ? offset : offset - ((int) (start - s)));
        float a;
        if ((byte) (paintMode >> 4) != 0 || (paintMode & 15) != 0 || direction == 0 || direction == 1) {
            a = TextLayoutUtil.measureSpanWithLimit(buffer, fontMetrics, fontAttrs,
                    doc, lc, cs, this.y, l,
                    index, (flags & 1) != 0, direction, lc.complexTextNumber, Float.MAX_VALUE, renderFlags);
        } else {
            a = TextLayoutUtil.measureTextWidth(buffer, fontMetrics, fontAttrs,
                    this.y, l,
                    index, (flags & 1) != 0, direction, lc.complexTextNumber, Float.MAX_VALUE, renderFlags);
        }
        return a;
    }

    @Override
    public void setRelativeStart(int offset) {
        this.offset = offset;
    }


    @Override
    public int getRelativeStart() {
        return offset;
    }

    @Override
    public void setLength(final int end) {
        this.length = end - offset;
    }

    @Override
    public int getLength() {
        return length;
    }


    @Override
    public int getType() {
        return 50;
    }


    @Override
    public float getScale(boolean vertical) {
        if (border != null) {
            boolean isVertical = (direction != 0 && direction != 1);
            if (isVertical) {
                ManagedBorderBox borderBox = (ManagedBorderBox) border;
                return borderBox.getRightInset();
            } else {
                ManagedBorderBox borderBox = (ManagedBorderBox) border;
                return borderBox.getBottomInset();
            }
        }
        return 0;
    }

    @Override
    public int getPositionAt(Document2 doc, LayoutContext lc, final ParagraphAttributes ps, final CharAttributes cs, float availableSpan, int startX, final Paragraph paragraph) {
        final TextLayoutEngine l = getLineParent();
        long start = getStartOffset(doc);
        char[] buffer = readChars(doc, start, start + length);
        if ((byte) (paintMode >> 4) != 0 || (paintMode & 15) != 0 || direction == 0 || direction == 1) {
            return TextLayoutUtil.fitTextToWidth(buffer, fontMetrics, fontAttrs,
                    availableSpan, l,
                    offset, (flags & 1) != 0, lc.complexTextNumber,
                    this, startX, renderFlags);
        } else {
            return TextLayoutUtil.fitVerticalText(buffer, fontMetrics, fontAttrs,
                    availableSpan, l,
                    offset, (flags & 1) != 0, lc.complexTextNumber,
                    this, startX, lc, ps, renderFlags);
        }
    }


    protected char[] readChars(Document2 doc, final long start, final long end) {
        return readChars(doc, start, end, true);
    }

    /**
     * Returns the start offset. Computed as a starting
     * offset in the document + offset.
     */
    @Override
    public long getStartOffset(Document2 doc) {
        // Example: ancestor element at 200 and offset 7 gives 207; with no type 3/4 ancestor the
        // base is 0.
        return getParentElemStart(doc) + offset;
    }

    @Override
    public long getElemStart(Document2 doc) {
        // The two methods below return the bounds of the document leaf that contains the run's
        // first character, not the run's own bounds.
        return doc.getLeafStartOffset(getStartOffset(doc));
    }

    @Override
    public long getElemEnd(Document2 doc) {
        return doc.getLeafEndOffset(getStartOffset(doc));
    }

    @Override
    public long getEndOffset(Document2 doc) {
        return getStartOffset(doc) + length;
    }

    @Override
    public long getPosStepCoord(long pos, boolean forward, boolean vertical, boolean[] rtl, boolean enterLine) {
        Document2 document = getDocument();
        if (pos < 0) {
            boolean toStart = pos == -1
                    ? (direction == 1 || direction == 3)
                    : (direction == 0 || direction == 2);
            if (toStart) {
                pos = getStartOffset(document) + 1;
                // The start-side flag is set unless a line-break character sits just before the
                // new position and enterLine is false.
                if (enterLine || !isLineBreakAt(pos)) {
                    rtl[0] = true;
                    return pos;
                } else {
                    rtl[0] = false;
                    return pos;
                }
            } else {
                rtl[0] = false;
                return getEndOffset(document) - 1;
            }
        }
        boolean reversed = (direction == 1 ||
                direction == 3);
        boolean flag;
        if (reversed) {
            flag = !forward;
        } else {
            flag = forward;
        }
        return getPosStepOffset(pos, flag, vertical, rtl, enterLine);
    }

    @Override
    public long getPosStepOffset(long pos, boolean forward, boolean vertical, boolean[] rtl, boolean enterLine) {
        Document2 document = getDocument();
        if (pos == -1) {
            rtl[0] = false;
            return getEndOffset(document) - 1;
        }
        if (pos == -2) {
            pos = getStartOffset(document) + 1;
            if (enterLine || !isLineBreakAt(pos)) {
                rtl[0] = true;
                return pos;
            } else {
                rtl[0] = false;
                return pos;
            }
        }
        if (forward) {
            ++pos;
            if (pos > getEndOffset(document)) {
                return -2;
            } else if (pos == getEndOffset(document)) {
                if (enterLine || !isLineBreakAt(pos)) {
                    rtl[0] = true;
                } else {
                    return -2;
                }
            }
            // Forward steps never land on the start itself: anything at or before it becomes start
            // plus one.
            if (pos <= getStartOffset(document)) {
                pos = getStartOffset(document) + 1;
            }
        } else {
            pos--;
            if (pos < getStartOffset(document)) {
                return -1;
            } else if (pos == getStartOffset(document)) {
                rtl[0] = false;
            }
            // Backward steps never land on or past the end: they are clamped to end minus one.
            if (pos >= getEndOffset(document)) {
                pos = getEndOffset(document) - 1;
            }
        }
        return pos;
    }

    /**
     * Provides rendering for a single straight line of text.
     */
    @Override
    public void paint(Canvas g, FontGraphics graphics, PaintContext pc, float px, float py, float scale) {
        Document2 document = getDocument();
        if (document == null) {
            return;
        }
        TextLayoutEngine l = getLineParent();
        float x = this.x + px;
        float y = this.y + py;
        long start = getStartOffset(document);
        long end = getEndOffset(document);
        int complete = document.getComplexTextNumber();
        final char[] buffer = readChars(document, start, end);
        if (buffer == null) {
            return;
        }
        // Saved first because the formula branch replaces the run's colour, and it is restored
        // after drawing.
        com.android.a.a.g lastPaint = getFontColor();


        // A formula element gets a rounded background filled in the run's colour, inset vertically
        // by 3dp on each side, with 3.3dp corners; the text then switches to a fixed colour and is
        // shifted right by the formula bar padding.
        if (document.getAttributeStyleManager().getFormula(getElement().getAttributes()) == 1) {
            graphics.setPaint(fontColor);
            int r = Utils.dip2px(MainApp.getInstance().getContext(), 3.3f);
            int pddingTop = Utils.dip2px(MainApp.getInstance().getContext(), 3f);
            int paddingLR = MainApp.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.ss_formula_bar_address_padding_lr);
            graphics.fillRoundRect((int) x, (int) y + pddingTop, (int) getWidth(), (int) getHeight() - 2 * pddingTop, r, r);
            setFontColor(com.android.a.a.g.a);
            x += paddingLR;
        }

        //产生字体
        com.android.a.a.k font = graphics.getFont();
        com.android.a.a.g color = graphics.getColor();
        com.android.a.a.k presentationDefaultFont = fontMetrics.getFont();
        // Scales the font set when the scale is not 1; the font itself must be a FontFamilyGroup
        // for that cast to hold.
        graphics.setFont(scale != 1 ? FontCache.scaleFontSet((FontFamilyGroup) presentationDefaultFont, scale)
                : presentationDefaultFont, fontAttrs);
        float oldEndAngle = 0.0F;

        if (textEffects != null) {

            // A gradient fill's angle is rotated for the run's direction before the effects are
            // handed to the graphics, and put back after the gradient paint is built in the type 2
            // branch below.
            if (textEffects.fill != null &&
                    textEffects.fill.type == 2 &&
                    textEffects.fill.gradient != null) {
                oldEndAngle = textEffects.fill.gradient.angle;
                textEffects.fill.gradient.angle = ViewUtil.rotateAngle(direction, oldEndAngle);
            }
            graphics.setTextEffectAttrs(textEffects);

            // The outline gradient is rotated, built into a border paint over the run's scaled
            // box, then restored at once.
            if (textEffects.outline != null && textEffects.outline.gradient != null) {
                float oldOutlineAngle = textEffects.outline.gradient.angle;
                textEffects.outline.gradient.angle = ViewUtil.rotateAngle(direction, oldOutlineAngle);
                com.android.a.a.ae shapeBounds = FontCache.getRectShape(x, y, this.width, this.height, scale);
                ExtendedGradientSpec paint = FillAttrKit.createGradientPaint(textEffects.outline.gradient, shapeBounds);
                graphics.setBorderPaint(paint);
                textEffects.outline.gradient.angle = oldOutlineAngle;
            }


            // Fill types: 1 solid (falling back to the run colour when the fill has none), 2
            // gradient (cached), 3 texture over the run's box, 4 pattern; a missing fill or type 0
            // paints in the run colour.
            if (textEffects.fill != null && textEffects.fill.type > 0) {

                if (textEffects.fill.type == 1) {
                    com.android.a.a.aa color1;
                    if (textEffects.fill.solid.color != null) {
                        color1 = textEffects.fill.solid.color;
                    } else {
                        color1 = fontColor;
                    }
                    graphics.setPaint(color1);
                } else if (textEffects.fill.type == 2) {
                    com.android.a.a.ae shapeBounds = FontCache.getRectShape(x, y, this.width, this.height, scale);
                    if (paintCache == null) {
                        paintCache = FillAttrKit.createGradientPaint(textEffects.fill.gradient, shapeBounds);
                    } else {
                        paintCache.setBounds(shapeBounds);
                    }
                    graphics.setPaint(paintCache);
                    if (textEffects.fill.gradient != null) textEffects.fill.gradient.angle = oldEndAngle;
                } else if (textEffects.fill.type == 3) {
                    com.android.a.a.ae shapeBounds = FontCache.getRectShape(x, y, this.width, this.height, scale);
                    com.android.a.a.aa paint = FillAttrKit.createTexturePaint(textEffects.fill.texture, shapeBounds);
                    graphics.setPaint(paint);
                } else if (textEffects.fill.type == 4) {
                    com.android.a.a.aa paint = FillAttrKit.createPatternPaint(textEffects.fill.pattern);
                    graphics.setPaint(paint);
                }
            } else {
                graphics.setColor(fontColor);
            }
        } else {
            graphics.setColor(fontColor);
        }

        // The ascent from getFontSpacing moves the origin to the baseline: along x for vertical
        // runs, along y for horizontal ones.
        boolean vertical = (direction != 0 && direction != 1);
        if (vertical) {
            x += getFontSpacing();
        } else {
            y += getFontSpacing();
        }

        // Direction 1 draws from the right edge and direction 3 from the bottom edge, so the
        // origin moves there first.
        if (direction == 1) {
            x += this.width;
        } else if (direction == 3) {
            y += this.height;
        }

        // The strike value is cleared while drawRun draws the text and restored afterwards, so
        // strike-through is drawn only by drawDecorations below.
        byte underline = fontAttrs.strike; // choice: the first-commit decoration kept aside here is the strike-through, as the twin TextRunView3 saves, clears and tests strike around the text
        fontAttrs.strike = 0;
        //文本

        TextLayoutUtil.drawRun(buffer, buffer.length, x, y, graphics, // choice: the run drawing by direction is the written drawRun (same arguments)
                fontMetrics, l, offset, 0, direction, paintMode,
                (flags & 1) != 0, complete, renderFlags, scale);

        fontAttrs.strike = underline;
        float width = getLayoutSpan((byte) 0);
        // Underline values of 99 or more are inset 2 on each side and rewritten to 2 on the style
        // itself, so later paints take the ordinary path.
        if (fontAttrs.underline >= 99) {
            x += 2;
            width -= 4;
            fontAttrs.underline = 2;
        }
        if (fontAttrs.underline > 1 || fontAttrs.strike != 0) {
            LayoutView v = getNextView();
            // Example at scale 2: the join padding pd is 1 and, in view mode 1, the underline
            // shift uh is 0.5; at scale 0.5 pd is 2 and uh is 0.5.
            float pd = scale > 1 ? (2.f / scale) : 2.f;
            float uh = 0.0f;
            if ((flags & 0x20) != 0) {
                uh = (scale >= 1) ? (1.f / scale) : scale;
            }

            boolean extendLen = false;
            // When the next view carries the same underline and has no extra space, extendLen
            // stretches the decoration by pd so the two runs' lines meet.
            if (v instanceof StyledView) {
                StyledView uv = (StyledView) v;
                CharStyle attr = uv.getParagraph();
                if (attr != null && fontAttrs != null && attr.underline == fontAttrs.underline && uv.getExtraSpace() <= 0) {
                    extendLen = true;
                }
            }
            boolean horizontal = (direction == 0 || direction == 1);
            TextLayoutUtil.drawDecorations(this, fontAttrs, graphics, fontMetrics,
                    x - (horizontal ? -1.0F : uh), y - (horizontal ? uh : 0.0F), px, py,
                    width + (extendLen && horizontal ? pd : 0),
                    getLayoutSpan((byte) 1) + (!extendLen || horizontal ? -pd : pd),
                    extraLeft, extraTop, direction, paintMode, scale);
        }

        graphics.setFont(font);
        graphics.setColor(color);

        setFontColor(lastPaint);

        if (textEffects != null) {
            // Clears the effects on the shared graphics so the next view does not inherit them.
            graphics.setTextEffectAttrs(ElementDecoration.EMPTY);
        }
        graphics.setBorderPaint(null);
    }

    @Override
    public void setExtraCount(int extralen) { // StyledView.setExtraCount, empty as in its twins TextRunView/TextRunView2

    }

    @Override
    public void setLineWrapping(boolean isBreak) {
        layoutFlags = isBreak ? layoutFlags | 0x10000 : layoutFlags & (~0x10000);
    }

    @Override
    public boolean isLineWrapping() {
        return (layoutFlags & 0x10000) != 0;
    }

    @Override
    public boolean isHidden() {
        return fontAttrs.hidden;
    }

    /**
     * Modes only set bits and never clear them; unknown modes act as mode 0. When several bits are
     * set, getTextDirection returns the lowest.
     */
    @Override
    public void setSpaceState(byte mode) {//设置布局方向
        // Mode n sets bit 4 << n: mode 2 gives 0x10, mode 4 gives 0x40.
        if (mode == 0) {
            layoutFlags = layoutFlags | 4;
        } else if (mode == 1) {
            layoutFlags = layoutFlags | 8;
        } else if (mode == 2) {
            layoutFlags = layoutFlags | 0x10;
        } else if (mode == 3) {
            layoutFlags = layoutFlags | 0x20;
        } else if (mode == 4) {
            layoutFlags = layoutFlags | 0x40;
        } else {
            layoutFlags = layoutFlags | 4;
        }
    }

    @Override
    public byte getTextDirection() {
        byte layout;
        if (isFixedWidth()) {
            layout = 3;
        } else if ((layoutFlags & 4) != 0) {
            layout = 0;
        } else if ((layoutFlags & 8) != 0) {
            layout = 1;
        } else if ((layoutFlags & 0x10) != 0) {
            layout = 2;
        } else if ((layoutFlags & 0x20) != 0) {
            layout = 3;
        } else if ((layoutFlags & 0x40) != 0) {
            layout = 4;
        } else {
            layout = 0;
        }
        return layout;
    }

    @Override
    public com.android.a.a.g getFontColor() {
        return fontColor;
    }

    public float[] getBaselineMetrics() {
        // Returns ascent, descent and leading, with two fifths of the leading added above.
        // Example: ascent 10, height 14, leading 5 gives 12, 14 + 5 - 12 = 7, and 5, so the first
        // two sum to height plus leading. A special run gives the Arabic ascent, the Arabic
        // descent minus that ascent, and 0.
        float[] arrays = new float[3];
        if ((flags & 4) != 0) {
            arrays[0] = fontMetrics.measureArabAscent(fontAttrs);
            arrays[1] = fontMetrics.measureArabDescent(fontAttrs) - arrays[0];
            return arrays;
        }
        final boolean h = (layoutFlags & 1) != 0;
        final boolean v = (layoutFlags & 2) != 0;
        // With both scripts, ascent and descent are each the larger of the two scripts' values,
        // while the third entry holds only the Asian leading.
        if (h && v) {
            arrays[2] = fontMetrics.getAsianLeading(fontAttrs);
            float leading = fontMetrics.getLeading(fontAttrs);
            float verticalAscent = fontMetrics.measureAsianAscent(fontAttrs) + arrays[2] * 2f / 5f;
            float ascent = fontMetrics.getAscent(fontAttrs) + 2f * leading / 5f;
            arrays[0] = Math.max(verticalAscent, ascent);
            arrays[1] = Math.max(fontMetrics.measureAsianDescent(fontAttrs)
                    + arrays[2] - verticalAscent, fontMetrics.measureHeight(fontAttrs) + leading - ascent);

        } else if (v) {
            arrays[2] = fontMetrics.getAsianLeading(fontAttrs);

            arrays[0] = fontMetrics.measureAsianAscent(fontAttrs) + arrays[2] * 2f / 5f;
            arrays[1] = fontMetrics.measureAsianDescent(fontAttrs) + arrays[2] - arrays[0];

        } else {
            arrays[2] = fontMetrics.getLeading(fontAttrs);
            arrays[0] = fontMetrics.getAscent(fontAttrs) + arrays[2] * 2f / 5f;
            arrays[1] = fontMetrics.measureHeight(fontAttrs)
                    + arrays[2] - arrays[0];

        }
        return arrays;
    }

    @Override
    public float getAlignment(int i) {
        if (fontMetrics != null && i == 1) {
            float height;
            float ascent;
            if ((flags & 4) != 0) {
                height = fontMetrics.measureArabDescent(fontAttrs);
                ascent = fontMetrics.measureArabAscent(fontAttrs);
            } else {
                final boolean h = (layoutFlags & 1) != 0;
                final boolean v = (layoutFlags & 2) != 0;
                if (h && v) {
                    float heightV =
                            fontMetrics.measureAsianDescent(fontAttrs);
                    float heightH =
                            fontMetrics.measureHeight(fontAttrs);
                    if (heightV > heightH) {
                        height = heightV;
                        ascent = fontMetrics.measureAsianAscent(fontAttrs);
                    } else {
                        ascent = fontMetrics.getAscent(fontAttrs);
                        height = heightH;
                    }
                } else if (v) {
                    height = fontMetrics.measureAsianDescent(fontAttrs);
                    ascent = fontMetrics.measureAsianAscent(fontAttrs);
                } else {
                    height = fontMetrics.measureHeight(fontAttrs);
                    ascent = fontMetrics.getAscent(fontAttrs);
                }
            }
            return ascent / height;
        }
        return 0.f;
    }

    @Override
    public ElementDecoration getTextInfo() {
        return textEffects;
    }

    @Override
    public boolean isInPaintArea(float x, float y, float width, float height) {
        float left = this.x - marginLeft;
        float top = this.y - formatter;
        float w = this.width;
        float h = this.height;
        if (this.direction == 0) {
            w += spacing;
        } else if (this.direction == 1) {
            left -= spacing;
            w += spacing;
        } else if (this.direction == 2) {
            h += spacing;
        } else {
            top -= spacing;
            h += spacing;
        }
        // An empty query, or a run whose grown size is negative, never counts as painted.
        if (width <= 0 || height <= 0) {
            return false;
        }
        if (w < 0 || h < 0) {
            return false;
        }
        // From here on w and h hold the far edges (right and bottom) rather than sizes.
        w = w + (this.x + marginRight);
        h = h + (this.y + marginBottom);
        return (this.direction == 0 || this.direction == 1) && left < x + width && x < w
                || (this.direction == 2 || this.direction == 3) && top < y + height && y < h;
    }

    @Override
    public LayoutView createView(Document2 doc, final long pos0, final long pos1) {
        TextRun vector =
                new TextRun(paragraph);

        long off = getParentElemStart(doc);
        vector.setRelativeStart((int) (pos0 - off));
        vector.setLength((int) (pos1 - off));
        vector.paintMode = this.paintMode;
        vector.direction = this.direction;
        vector.flags = this.flags;
        vector.alignMode = this.alignMode;
        vector.marginLeft = this.marginLeft;
        vector.marginRight = this.marginRight;
        vector.formatter = this.formatter;
        vector.marginBottom = this.marginBottom;
        vector.copyFrom(this);
        return vector;
    }

    @Override
    public CompositeFont getFontMetrics() {
        return fontMetrics;
    }

    @Override
    public CharStyle getParagraph() {
        return fontAttrs;
    }

    @Override
    public long getNextVisualPosition(long pos, boolean isforward, boolean[] rtl, byte positionType, float left, float top, boolean isWrap, boolean isHit) {
        if (isWrap) {
            return stepVisualPositionWrapped(pos, isforward, rtl, positionType, left, top, isWrap, isHit);
        } else {
            return stepVisualPosition(pos, isforward, rtl, positionType, left, top, isWrap, isHit);
        }
    }

    @Override
    public long viewToModel(float x, float y, boolean[] rtl, boolean hitMode) {
        synchronized (this) {

            Document2 document = getDocument();
            if (document == null) {
                return -1;
            } else {
                long start = getStartOffset(document);
                long end = getEndOffset(document);
                TextLayoutEngine line = getLineParent();

                char[] buffer = readChars(document, start, end);
                if (buffer == null || buffer.length < 1) {
                    return -1;
                } else {
                    char ch = buffer[buffer.length - 1];
                    float cx = this.x;
                    float cy = this.y;
                    if (this.direction == 1) {
                        cx += this.width;
                    } else if (direction == 3) {
                        cy += this.height;
                    }

                    if (border != null) {
                        boolean horizontal = (direction == 0 ||
                                direction == 1);
                        if (horizontal) {
                            cx += ((ManagedBorderBox) border).getLeftInset();
                        } else if (direction == 2) {
                            cy += ((ManagedBorderBox) border).getTopInset();
                        } else {
                            cy -= ((ManagedBorderBox) border).getBottomInset();
                        }
                    }

                    int index = 0;
                    boolean vertical = (direction == 2
                            || direction == 3);
                    if (!vertical) {
                        if ((flags & 2) != 0) {
                            float distance = Math.abs(x - this.x);
                            index = (distance < Math.abs(this.x + this.width - x)) ? 0 : 1;
                        } else {
                            index = TextLayoutUtil.findBreakIndexRtl(buffer, fontMetrics, fontAttrs,
                                    cx, x, line, offset, direction,
                                    (flags & 1) != 0, document.getComplexTextNumber(), renderFlags);
                        }
                    } else {
                        if ((flags & 2) != 0) {
                            float distance = Math.abs(y - this.y);
                            index = (distance < Math.abs(this.y + this.height - y)) ? 0 : 1;
                        } else {
                            index = (byte) (paintMode >> 4) == 0 && (paintMode & 15) == 0 ?
                                    TextLayoutUtil.findLineBreak(buffer, fontMetrics, fontAttrs, // choice: the cell-height (simple, vertical) hit test is findLineBreak, the per-char one findBreakIndexRtl (as measureTextWidth vs measureSpanWithLimit)
                                            cy, y, line, offset, direction,
                                            (flags & 1) != 0, document.getComplexTextNumber(), renderFlags)
                                    : TextLayoutUtil.findBreakIndexRtl(buffer, fontMetrics, fontAttrs,
                                    cy, y, line, offset, direction,
                                    (flags & 1) != 0, document.getComplexTextNumber(), renderFlags);

                        }
                    }
                    start += index;
                    // At the run's end after a line-break character, hitMode keeps the position
                    // after it with rtl[0] true; otherwise it steps back before the break with
                    // rtl[0] false.
                    if (start == end) {
                        if (ch >= '\n' && ch <= 15) {
                            if (hitMode) {
                                rtl[0] = true;
                            } else {
                                rtl[0] = false;
                                --start;
                            }
                        } else {
                            rtl[0] = true;
                        }
                    } else {
                        // rtl[0] is false at the start of the run or of its parent, and elsewhere
                        // it is true only when the direction is 0.
                        if (start != getParent().getStartOffset(document) && start != getStartOffset(document)) {
                            rtl[0] = getDirection() == 0;
                        } else {
                            rtl[0] = false;
                        }
                    }
                }
                return start;
            }
        }
    }


    @Override
    public ViewBounds modelToView(long pos, boolean isAt, ViewBounds result) {
        synchronized (this) {
            Document2 document = getDocument();
            ViewBounds bounds = getViewBounds(result);
            long start = getStartOffset(document);
            long end = getEndOffset(document);
            if (start < pos && pos < end) {
                TextLayoutEngine line = getLineParent();
                int complexTextFlag = document.getComplexTextNumber();
                final char[] buffer = readChars(document, start, pos);
                // An unreadable range returns the run's bounds unchanged.
                if (buffer == null) {
                    return bounds;
                } else {
                    boolean vertical = (direction != 0 &&
                            direction != 1);
                    if (vertical) {
                        float topMargin = (byte) (paintMode >> 4) == 0 && (paintMode & 15) == 0 ?
                                TextLayoutUtil.measureTextWidth(buffer, fontMetrics, fontAttrs, this.y, line, offset,
                                        (flags & 1) != 0, direction, complexTextFlag, Float.MAX_VALUE, renderFlags)
                                : TextLayoutUtil.measureSpanWithLimit(buffer, fontMetrics,
                                fontAttrs, document, null,
                                null, this.y, line,
                                offset, (flags & 1) != 0,
                                direction, complexTextFlag, Float.MAX_VALUE, renderFlags);
                        float yOffset;
                        if (direction == 3) {
                            yOffset = this.height - topMargin;
                        } else {
                            yOffset = topMargin;
                        }
                        bounds.setBounds(bounds.x, bounds.y + yOffset, getLineHeight(document), 0f);
                    } else {
                        float leftMargin = TextLayoutUtil.measureSpanWithLimit(buffer, fontMetrics, fontAttrs, document, null, null, this.x, line, offset, (flags & 1) != 0,
                                direction, complexTextFlag, Float.MAX_VALUE, renderFlags) + (getBorder() != null ? ((ManagedBorderBox) getBorder()).getLeftInset() : 0);

                        STAttrStyleManager attrManager = document.getAttributeStyleManager();
                        if (attrManager.getFormula(getElement().getAttributes()) == 1)
                            leftMargin += (float) MainApp.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.ss_formula_bar_address_padding_lr);

                        float xOffset;
                        if (direction == 1) {
                            xOffset = this.width - leftMargin;
                        } else {
                            xOffset = leftMargin;
                        }

                        bounds.setBounds(bounds.x + xOffset, bounds.y, 0.0F, getLineHeight(document));
                    }
                }
                return bounds;
            } else {
                float a;
                float b;
                float c;
                float d;
                if (pos <= start) {
                    if (direction == 0) {
                        a = bounds.x - marginLeft;
                        b = bounds.y;
                        c = 0;
                        d = getLineHeight(document);
                    } else if (direction == 1) {
                        a = bounds.x + bounds.width + marginRight;
                        b = bounds.y;
                        c = 0;
                        d = getLineHeight(document);
                    } else if (direction == 2) {
                        a = bounds.x;
                        b = bounds.y - formatter;
                        c = getLineHeight(document);
                        d = 0;
                    } else {
                        a = bounds.x;
                        b = bounds.y + bounds.height + marginBottom;
                        c = getLineHeight(document);
                        d = 0;
                    }
                } else {
                    // Example, direction 0: bounds x 50, width 30, spacing 4 and marginRight 2 put
                    // the caret at x 86.
                    if (direction == 0) {
                        a = bounds.x + bounds.width + spacing + marginRight;
                        b = bounds.y;
                        c = 0;
                        d = getLineHeight(document);
                    } else if (direction == 1) {
                        a = bounds.x - spacing - marginLeft;
                        b = bounds.y;
                        c = 0;
                        d = getLineHeight(document);
                    } else if (direction == 2) {
                        a = bounds.x;
                        b = bounds.y + bounds.height + spacing + marginBottom;
                        c = getLineHeight(document);
                        d = 0;
                    } else {
                        a = bounds.x;
                        b = bounds.y - spacing - formatter;
                        c = getLineHeight(document);
                        d = 0;
                    }
                }
                bounds.setBounds(a, b, c, d);
                return bounds;
            }
        }
    }

    /**
     * True for a run of at most two characters that are all line-break codes 10 to 15; fixed-width
     * runs and longer runs are never line-break-only. An empty segment gives true, and the segment
     * is recycled in every case.
     */
    public boolean isLineBreakOnly() {
        if ((flags & 2) != 0) return false;
        if (length > 2) return false;
        Document2 document = getDocument();
        TextSegment segment = document.getText(getStartOffset(document), length);
        try {
            for (int i = 0; i < segment.count; i++) {
                char ch = segment.charAt(segment.begin + i);
                if (ch >= '\n' && ch <= 15) {
                    continue;
                }
                return false;
            }
            return true;
        } finally {
            TextSegment.recycle(segment);
        }
    }

    /**
     * Sets layout bit 2 on the first Asian character (U+3000 not counted as Asian) and bit 1 on
     * the first other non-break character. The loop stops at the next character after both are
     * seen. Here space stands for an Asian character seen and letter for another one. Example: in
     * "ab" followed by an Asian character, 'a' sets bit 1 and the Asian character sets bit 2. The
     * method only sets bits and never clears them.
     */
    public void scanSpaces(Document2 doc) {
        long start = getStartOffset(doc);
        char[] buffer = readChars(doc, start, start + length);
        boolean booleanVal = isFarEast();
        boolean space = false;
        boolean letter = false;

        for (int i = 0; i < buffer.length; ++i) {
            final char ch = buffer[i];

            if ((ch != '\u3000') && FontNameUtil.isAsianChar(ch, booleanVal)) {
                if (!space) {
                    layoutFlags |= 2;
                    space = true;
                } else if (letter) {
                    break;
                }
            } else if (ch >= '\n' && ch <= 15) {
                continue;
            } else if (!letter) {
                layoutFlags |= 1;
                letter = true;
            } else if (space) {
                break;
            }
        }
    }

    /**
     * True when any character is Asian by FontNameUtil.isAsianChar under the run's far-east bit;
     * U+3000 does not count.
     */
    public boolean hasEastAsianChar() {
        Document2 document = getDocument();
        long start = getStartOffset(document);
        char[] buffer = readChars(document, start, start + length);
        boolean booleanVal = ((flags & 1) != 0);
        for (int i = 0; i < buffer.length; ++i) {
            char ch = buffer[i];

            if ((ch != '\u3000') && FontNameUtil.isAsianChar(ch, booleanVal)) {
                return true;
            }
        }
        return false;
    }

    /** The font the run was measured with (set by layout). */
    @Override
    public CompositeFont getFont() {
        return fontMetrics;
    }

    // StyledView members the line layout sets and reads on a run (state of their own where the run
    // kept none).
    /** The run's kind (setKind), its selection, split, dirty and layout states. */
    private byte kind;
    private byte state;
    private int level;
    private int depth;
    private boolean selected;
    private boolean split;
    private boolean dirty;
    /** The horizontal scale setScale keeps. */
    private float scaleX = 1.0F;

    @Override
    public byte getAlignmentFlag() {
        // Returns the same field as getAlignFlags.
        return alignMode; // choice: the align setAlignment keeps (getAlignFlags reads the same field)
    }

    /** The run's ascent: the first of getBaselineMetrics (leading share included). */
    @Override
    public float getAscent(Document2 doc) {
        // Each call rebuilds the whole metrics array and keeps only one entry.
        return fontMetrics == null ? 0.f : getBaselineMetrics()[0];
    }

    /** The run's descent: the second of getBaselineMetrics (leading share included). */
    @Override
    public float getDescent(Document2 doc) {
        return fontMetrics == null ? 0.f : getBaselineMetrics()[1];
    }

    /** The baseline's distance from the run's top: its ascent. */
    @Override
    public float getBaseline() {
        return fontMetrics == null ? 0.f : getBaselineMetrics()[0]; // choice: the baseline lies an ascent below the top
    }

    @Override
    public com.android.a.a.g getAttributes() {
        return fontColor; // choice: the run's colour, as the twins TextRun2 and PhoneticRun return theirs
    }

    @Override
    public void setBidiLevel(byte level) {
        // Shares the paint-mode byte with setMode, so a non-zero bidi level also moves vertical
        // runs onto the per-character measuring and hit-testing paths.
        setMode(level); // the byte the drawing reads (first-commit setPaintMode = setMode)
    }

    @Override
    public byte getBidiLevel() {
        return getPaintMode();
    }

    /** The run's measured width together with its height, as the twin TextRunView gives it. */
    @Override
    public float getElementSpan(Document2 doc) {
        return getWidth() + getHeight();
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

    /** The line spacing of the run's font: the Asian one for a far-east run (as the twin PhoneticRun). */
    @Override
    public float getLineHeight() {
        if (fontMetrics == null) {
            return 0.f;
        }
        return isFarEast() ? fontMetrics.getAsianSpacing(fontAttrs) : fontMetrics.getNormalSpacing(fontAttrs);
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
        this.length = index - offset; // choice: shares offset/length with setRelativeStart/setLength, as TextRun2 sets its length
    }

    /** The room above the run (the top of marginLeft/marginRight/marginBottom's set). */
    @Override
    public void setMargin(float top) {
        this.formatter = top;
    }

    @Override
    public void setScale(float scaleX) {
        this.scaleX = scaleX;
    }

    /** Turns the run's direction vertical (2, 3) or horizontal (0, 1), keeping its reversed bit. */
    @Override
    public void setVertical(boolean vertical) {
        // Bit 1 (reversed) is kept and bit 2 follows the argument: direction 1 made vertical
        // becomes 3, and 3 made horizontal becomes 1.
        direction = (short) ((direction & 1) | (vertical ? 2 : 0));
    }

    /** Whether the run shows placeholder text: its element's placeholder attribute, as STAttrStyleManager.isPlaceHolder reads it. */
    public boolean isPlaceholder() {
        return getDocument().getAttributeStyleManager().isPlaceHolder(getElement().getAttributes());
    }
}
