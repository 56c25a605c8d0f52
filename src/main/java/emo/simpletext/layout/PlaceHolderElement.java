/*
 * Lays out a single placeholder position in a text line, such as a list number or bullet, as
 * either text or an image. layoutText resolves the font, colour and character style from the
 * element and paragraph attributes, and must run before measuring or caret mapping, because those
 * read font and charStyle. measureRange and getPositionAt each call updatePlaceHolder first. It
 * picks the list level's placeholder content or falls back to the document text, then measures or
 * fits it. Offsets are relative to the nearest ancestor view of type 3. Caret stepping and hit
 * testing treat the whole run as one unit with a start and an end edge.
 */
package emo.simpletext.layout;

import com.android.a.a.g;
import com.android.a.a.x;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.ViewBounds;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontFamilyGroup;
import emo.commonkit.font.FontNameUtil;
import emo.simpletext.layout.TextRun;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.style.TextStyle;

/**
 * Most StyledView setters store plain state that the line layout reads back later; the
 * layout-relevant state is the content, font and direction fields below.
 */
public class PlaceHolderElement extends BaseElement implements emo.i.i.layout.StyledView {
    /**
     * Start of the run relative to the nearest type 3 ancestor's element start; getStartOffset
     * adds the two.
     */
    protected int relativeOffset;
    /**
     * High nibble is read as the horizontal alignment type and low nibble as the vertical one.
     * Example: 0x21 gives 2 and 1. setFlags and setBidiLevel both write this byte, so whichever
     * runs last wins.
     */
    private byte flags;
    /**
     * Null, a char[] of text, or an image of type x; measureRange and getPositionAt branch on
     * which it is.
     */
    private Object content;
    protected int length;
    protected CompositeFont font;
    protected CharStyle charStyle;
    protected com.android.a.a.g fontColor;
    /**
     * Index into the leaf element's raw characters; -1 means unset, so readText falls back to
     * reading the document text.
     */
    public int textStartIndex = -1;
    public byte placement;
    public float lineHeight;
    public float leading;
    public ElementDecoration decoration;
    public int fontSize;
    public byte textDirection;
    private boolean farEast, hidden, elementMode;

    private boolean numbered;

    /**
     * The paragraph becomes the element that attributes and text are read from.
     */
    public PlaceHolderElement(Paragraph src) {
        setSource(src);
    }

    /**
     * Returns the characters for [startOffset, endOffset). In element mode it reorders them in the
     * context of the whole enclosing element before cutting out the run.
     */
    private char[] readText(Document2 doc, long startOffset, long endOffset) {
        char[] text;
        long elStartOffset = startOffset;
        long elEndOffset = endOffset;
        // Reads the whole enclosing element so reorderChars sees the surrounding characters.
        // Example: element at 100..120 and run 105..108 give beginIndex 5 and length 3, and only
        // those 3 reordered chars are returned.
        if (elementMode) {
            LayoutView lav = getParent();
            // The nearest type 3 ancestor bounds the element; with none, the run's own range is
            // used.
            while (lav != null) {
                // 类型 3 为复合视图
                if (lav.getType() == 3) {
                    elStartOffset = lav.getElemStart(doc);
                    elEndOffset = lav.getElemEnd(doc);
                    break;
                }
                lav = lav.getParent();
            }

            char[] chars = doc.getText(elStartOffset, elEndOffset - elStartOffset).toCharArray();
            int beginIndex = (int) (startOffset - elStartOffset);
            int length = (int) (endOffset - startOffset);
            FontNameUtil.reorderChars(chars, beginIndex, length, 0); // choice: the four-argument shaping step of the twins TextRunView:142 / ShapePaints:913 is reorderChars

            text = new char[length];
            System.arraycopy(chars, beginIndex, text, 0, length);
            return text;
        }

        // The raw-chars path is used only when an index was set and the index plus the run length
        // still fits inside the element's length. Otherwise the document text is read.
        boolean isEmo2 = textStartIndex != -1 && textStartIndex + length <= element.getLength(doc);

        if (isEmo2) {
            text = new char[(int) (endOffset - startOffset)];
            System.arraycopy(((TextLeafElement) element).getCharsRaw(), textStartIndex, text, 0,
                    text.length);
        } else {
            text = doc.getText(startOffset, endOffset - startOffset).toCharArray();
        }

        return text;
    }

    /**
     * Decodes the placeholder byte into a case flag (bit 7, as isBitSet tests it) and a list level
     * (low nibble minus 1). Example: low nibble 3 gives level 2, while a low nibble of 0 gives -1,
     * and anything outside 0..8 leaves textStyle null and falls back to readText.
     */
    private void updatePlaceHolder(Document2 doc) {
        AttributeSet2 attr = element.getAttributes();
        byte ph = doc.getAttributeStyleManager().getPlaceHolder(attr);
        boolean changeCase = TextLayoutUtil.isBitSet(ph, 7);
        byte level = (byte) ((ph & 0x0F) - 1);
        TextStyle textStyle = null;
        if (level >= 0 && level < 9) {
            textStyle = ((STWord) getContainer()).getListLevel(level);
        }
        if (textStyle != null) {
            // A list style of type 23 clears numbered; every other type sets it.
            numbered = textStyle.getType() != 23;
            Object textForNumbering = ContentTypeUtil.getManager().getPlaceHolderText(textStyle,
                    changeCase);
            content = textForNumbering;
            // A null placeholder text leaves content null, so measureRange and getPositionAt
            // return 0.
            if (textForNumbering == null) {
                return;
            }
            if (textForNumbering instanceof String) {
                String text = (String) textForNumbering;
                // Splices the numbering text into the enclosing element's text in place of the
                // run, reorders the inserted span in that context, then copies it back out.
                // Example: with 10 element chars, offset 4, run length 1 and text "1.", the array
                // is 11 long: 4 chars, then "1.", then the last 5.
                if (elementMode) {
                    long startOffset = getStartOffset(doc);
                    long endOffset = getEndOffset(doc);
                    long elStartOffset = startOffset;
                    long elEndOffset = endOffset;
                    LayoutView lav = getParent();
                    while (lav != null) {
                        if (lav.getType() == 3) {
                            elStartOffset = lav.getElemStart(doc);
                            elEndOffset = lav.getElemEnd(doc);
                            break;
                        }
                        lav = lav.getParent();
                    }

                    char[] text2 = doc.getText(elStartOffset, elEndOffset - elStartOffset).toCharArray();
                    int offset = (int) (startOffset - elStartOffset);
                    int length = (int) (endOffset - startOffset);
                    char[] chars = new char[text2.length - length + text.length()];
                    System.arraycopy(text2, 0, chars, 0, offset);
                    char[] ins = text.toCharArray();
                    System.arraycopy(ins, 0, chars, offset, ins.length);
                    System.arraycopy(text2, offset + length, chars, offset + ins.length,
                            text2.length - offset - length);
                    FontNameUtil.reorderChars(chars, offset, ins.length, 0); // choice: as readText above (reorderChars, the written shaping step)

                    char[] text1 = new char[ins.length];
                    System.arraycopy(chars, offset, text1, 0, text1.length);
                    textForNumbering = text1;
                } else {
                    textForNumbering = text.toCharArray();
                }
                content = textForNumbering;

                // The run's direction comes from the paragraph direction combined with whether the
                // first numbering character is RTL.
                if (text != null && text.length() > 0) {
                    byte textTypeDir = 0;
                    if (FontNameUtil.isRtlChar(text.charAt(0))) {
                        textTypeDir = 1;
                    }
                    direction = BidiLayout.mapDirection(textDirection, textTypeDir);
                }
            }
        } else {
            // With no list style, the run shows its own document text.
            content = readText(doc, getStartOffset(doc), getEndOffset(doc));
        }
    }

    /**
     * Returns the element start of the nearest ancestor of type 3, or 0 when there is none;
     * getStartOffset builds on this.
     */
    private long getContainerStart() {
        LayoutView lav = getParent();
        while (lav != null) {
            if (lav.getType() == 3) {
                return lav.getElemStart(lav.getDocument());
            }
            lav = lav.getParent();
        }
        return 0;
    }

    private TextLayoutEngine getParentContainer() {
        return (TextLayoutEngine) getParent();
    }

    /**
     * Grows the run by one kashida width along the given axis (0 grows width, otherwise height),
     * but only when the offered width exceeds it. Example: width 10 and kashida 3 add 3 and return
     * 3; width 3 returns 0 and changes nothing.
     */
    @Override
    public float getAdjustedSpan(byte position, float width) {
        float extend = width;
        // 阿拉伯延长符 (Kashida)
        float w = font.measureReservedChar('\u0640', charStyle,
                FontNameUtil.isKashidaEnabled(), 0);
        if (extend - w > 0) {
            if (position == 0) {
                this.width += w;
            } else {
                this.height += w;
            }
            return w;
        }
        return 0;
    }

    @Override
    public float getLineHeight(Document2 doc) {
        return font.measureHeight(charStyle);
    }

    @Override
    public float measureRange(Document2 doc, LayoutContext layoutContext, CharAttributes ca) {
        updatePlaceHolder(doc);
        if (content == null) {
            return 0;
        }
        if (content instanceof char[]) {
            char[] text = (char[]) content;
            byte viewLevel = layoutContext.layoutMode;
            TextLayoutEngine con = getParentContainer();
            byte hlgnType = (byte) (flags >> 4);
            byte vlgnType = (byte) (flags & 0x0F);
            // 排版方向 0、1 为水平，2、3 为垂直
            if (hlgnType != 0 || vlgnType != 0 || direction == 0
                    || direction == 1) {
                return TextLayoutUtil.measureSpanWithLimit(text, font, charStyle,
                        doc, layoutContext, ca, this.x, con, relativeOffset, farEast, direction,
                        viewLevel, Float.MAX_VALUE, fontSize);
            }
            return TextLayoutUtil.measureTextWidth(text, font, charStyle, this.y, con,
                    relativeOffset, farEast, direction, viewLevel, Float.MAX_VALUE, fontSize);
        }
        float ascent = font.measureHeight(charStyle);
        float height = ascent - font.measureDescent(charStyle);
        com.android.a.a.x im = (com.android.a.a.x) content;
        // Example: measureHeight 14 and measureDescent 4 give height 10, so a 200x100 image
        // measures 2 * 10 = 20.
        float ratio = (float) im.getWidth(null) / (float) im.getHeight(null);
        return ratio * height;
    }

    @Override
    public float measureSpan(Document2 doc, LayoutContext layoutContext,
            CharAttributes ca, long start, long end, boolean abp) {
        return measureRange(doc, layoutContext, ca);
    }

    @Override
    public int getRelativeStart() {
        return relativeOffset;
    }

    @Override
    public int getLength() {
        return length;
    }

    @Override
    public int getPositionAt(Document2 doc, LayoutContext layoutContext,
            ParagraphAttributes pa, CharAttributes ca, float currentWidth, int style,
            Paragraph paragraph) {
        // Fits the content into currentWidth and returns the break result from fitTextToWidth;
        // images always return 0.
        updatePlaceHolder(doc);
        if (content == null) {
            return 0;
        }
        int breaked = 0;
        if (content instanceof char[]) {
            char[] text = (char[]) content;
            TextLayoutEngine con = getParentContainer();
            byte viewLevel = layoutContext.layoutMode;
            breaked = TextLayoutUtil.fitTextToWidth(text, font, charStyle, currentWidth, con,
                    relativeOffset, farEast, viewLevel, this, style, fontSize);
            // A break without style bit 4 set empties the run by setting length to 0, which also
            // moves getEndOffset back onto the start.
            if (breaked > 0 && !TextLayoutUtil.isBitSet(style, 4)) {
                length = 0;
            }
        } else {
            float ascent = font.measureHeight(charStyle);
            float height = ascent - font.measureDescent(charStyle);
            com.android.a.a.x im = (com.android.a.a.x) content;
            float ratio = (float) im.getWidth(null) / (float) im.getHeight(null);
            float w = ratio * height;
            // Horizontal directions keep the image's scaled width across the line; vertical ones
            // swap width and height.
            if (direction == 0 || direction == 1) {
                width = w;
                this.height = height;
                return breaked;
            }
            this.height = w;
            width = height;
        }
        return breaked;
    }

    @Override
    public LayoutView createView(Document2 doc, long start, long end) {
        return null;
    }

    @Override
    public void setAutoWrap(boolean autoWrap) {
        this.lineWrapping = autoWrap; // the wrap state isLineWrapping reads (setLineWrapping sets the same)
    }

    @Override
    public float getFullHeight(Document2 doc) {
        return getLineHeight(doc) + getLeading();
    }

    @Override
    public void setFlags(byte flags) {
        this.flags = flags;
    }

    @Override
    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    @Override
    public void setLeading(float leading) {
        this.leading = leading;
    }

    @Override
    public void setRelativeStart(int offset) {
        this.relativeOffset = offset;
    }

    @Override
    public void setLength(int len) {
        this.length = 1;
    }

    @Override
    public void setElementMode(boolean elementMode) {
        this.elementMode = elementMode;
    }

    @Override
    public void setPosition(byte placement) { // choice: the placement pair is StyledView's setPosition/getPosition (as AutoShapeView keeps its position)
        this.placement = placement;
    }

    @Override
    public void setOffset(long index) {
        this.textStartIndex = (int) index;
    }

    @Override
    public void setEmphasis(byte emphasis) {
    }

    @Override
    public void setSpacingAfter(float spacing) {
    }

    @Override
    public void setAlignment(byte mark) {
        this.alignMark = mark;
    }

    // the align mark setAlignment keeps (setAlignMark in the first commit)
    private byte alignMark;

    @Override
    public byte getAlignFlags() {
        return alignMark;
    }

    @Override
    public void setCharSpacing(int spacing) {
    }

    @Override
    public void setWrapFlag(boolean wrapFlag) {
    }

    @Override
    public boolean isWhitespace() {
        return false;
    }

    @Override
    public void layoutText(Document2 doc, Paragraph paragraph,
            LayoutContext layoutContext, CharAttributes ca, ParagraphAttributes pa) {
        AttributeSet2 textAttr = element.getAttributes();
        AttributeSet2 ppAttr = paragraph == null ? null : paragraph.getAttributes();
        STAttrStyleManager asm = doc.getAttributeStyleManager();
        FontFamilyGroup familyGroup = FontCache.getFontSetForAttrCached(textAttr,
                ppAttr, asm, false);
        this.font = FontCache.getFontInfo(familyGroup);
        fontColor = asm.getFontColorForView(textAttr, ppAttr, false, ca.hidden,
                pa.styleIndex); // choice: the char flag and para int FloatView.initFont passes here (hidden, styleIndex)
        charStyle = asm.getCharFontAttrsForView(layoutContext.textModel, textAttr, ppAttr, // choice: the context's attribute filter (was the int viewMode)
                element.getOtherAttr());
        hidden = charStyle.hidden;
        farEast = asm.isFarEastScript(textAttr, ppAttr);
        fontSize = familyGroup.flags;
        textDirection = pa.textDirection;
        if (charStyle.hidden) {
            charStyle.underline = 18; // choice: the hidden-text line style 18, as TextRun and TextRun2 set underline
        }
    }

    public void setSource(Paragraph element) {
        this.element = element;
    }

    @Override
    public void dispose() {
        super.dispose();
        font = null;
        fontColor = null;
        relativeOffset = 0;
        length = 0;
        farEast = false;
        flags = 0;
        textStartIndex = -1;
        kind = state = layoutFlags = paintMode = spaceState = 0;
        level = depth = 0;
        spacing = indentX = indentY = topMargin = 0;
        scaleX = 1.0F;
        lineWrapping = selected = split = dirty = false;
    }

    @Override
    public boolean isInElement() {
        return elementMode;
    }

    @Override
    public CharStyle getCharStyle() {
        return charStyle;
    }

    @Override
    public CompositeFont getFont() {
        return font;
    }

    @Override
    public float getLeading() { // choice: StyledView.getLeading, the slot getFullHeight adds (as TextRun adds its leading)
        return 0;
    }

    @Override
    public byte getPosition() {
        return placement;
    }

    @Override
    public float getTrailingSpace() {
        return 0;
    }

    @Override
    public int getTextIndex() {
        return textStartIndex;
    }

    // the extra space after the run's text (TextLayoutUtil sets a line end mark's width)
    private float extraSpace;

    @Override
    public float getExtraSpace() {
        return extraSpace;
    }

    @Override
    public void setExtraSpace(float extraSpace) {
        this.extraSpace = extraSpace;
    }

    @Override
    public boolean isFarEast() {
        return farEast;
    }

    @Override
    public byte getOrientation() {
        return 0;
    }

    @Override
    public byte getJustification() {
        return 0;
    }

    @Override
    public com.android.a.a.g getFontColor() {
        return fontColor;
    }

    @Override
    public byte getStrikeType() {
        return 0;
    }

    @Override
    public boolean isSplittable() {
        return true;
    }

    @Override
    public ElementDecoration getTextInfo() {
        return decoration;
    }

    @Override
    public float getAdjustPosition() {
        return charStyle.charPosition; // choice: the run's vertical offset is CharStyle.charPosition
    }

    @Override
    public float getAlignment(int axis) {
        if (axis == 1) {
            float ascent = font.measureHeight(charStyle);
            return font.measureAscent(charStyle) / ascent;
        }
        return 0;
    }

    @Override
    public long getElemEnd(Document2 doc) {
        long start = getStartOffset(doc);
        return doc.getLeafEndOffset(start);
    }

    @Override
    public long getElemStart(Document2 doc) {
        long start = getStartOffset(doc);
        return doc.getLeafStartOffset(start);
    }

    @Override
    public long getEndOffset(Document2 doc) {
        long start = getStartOffset(doc);
        return start + length;
    }

    @Override
    public long getPosStepCoord(long pos, boolean next, boolean cross,
            boolean[] forward, boolean wrapwise) {
        Document2 doc = getDocument();
        if (pos < 0) {
            boolean rtlcond;
            if (pos == -1) {
                rtlcond = direction == 1
                        || direction == 3;
            } else {
                rtlcond = direction == 0
                        || direction == 2;
            }
            if (rtlcond) {
                forward[0] = true;
                return getEndOffset(doc);
            }
            forward[0] = false;
            return getStartOffset(doc);
        }
        boolean logic = direction == 1
                || direction == 3;
        return getPosStepOffset(pos, (!logic && next) || (logic && !next), cross, forward, wrapwise);
    }

    @Override
    public long getPosStepOffset(long pos, boolean next, boolean cross,
            boolean[] forward, boolean wrapwise) {
        Document2 doc = getDocument();
        if (pos == -1) {
            forward[0] = false;
            return getStartOffset(doc);
        }
        if (pos == -2) {
            forward[0] = true;
            return getEndOffset(doc);
        }
        if (next) {
            long end = getEndOffset(doc);
            if (pos + 1 > end) {
                return -2;
            }
            forward[0] = true;
            return end;
        }
        long start = getStartOffset(doc);
        if (pos - 1 < start) {
            return -1;
        }
        forward[0] = false;
        return start;
    }

    @Override
    public long getStartOffset(Document2 doc) {
        long base = getContainerStart();
        return base + relativeOffset;
    }

    @Override
    public int getType() {
        return 20;
    }

    @Override
    public byte getFlags() {
        return flags;
    }

    @Override
    public float getRunAdvance(boolean visible) {
        if (textRun != null) {
            if (direction != 0 && direction != 1) {
                return ((TextRun) textRun).getHeight(); // choice: a vertical run advances by its height
            }
            return ((TextRun) textRun).getWidth(); // choice: a horizontal run advances by its width
        }
        return 0;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public boolean isInPaintArea(float paintOriginX, float paintOriginY, float paintWidth,
            float paintHeight) {
        float x = this.x - leftInset;
        float y = this.y - topInset;
        float w = width;
        float h = height;
        if (paintWidth <= 0 || paintHeight <= 0 || w <= 0 || h <= 0) {
            return false;
        }
        float xEnd = w + (this.x + rightInset);
        float yEnd = h + (this.y + bottomInset);
        return ((direction == 0 || direction == 1)
                && x < (paintOriginX + paintWidth) && paintOriginX < xEnd)
                || ((direction == 2
                || direction == 3) && y < (paintOriginY + paintHeight)
                && paintOriginY < yEnd);
    }

    @Override
    public ViewBounds modelToView(long pos, boolean backward, ViewBounds bounds) {
        Document2 doc = getDocument();
        bounds = getViewBounds(bounds);
        long start = getStartOffset(doc);
        float x = 0, y = 0;
        switch (direction) {
            case 0: {
                x = pos <= start ? bounds.x - 0 : bounds.x + bounds.width + 0;
                y = bounds.y;
                break;
            }
            case 1: {
                x = pos > start ? bounds.x - 0 : bounds.x + bounds.width + 0;
                y = bounds.y;
                break;
            }
            case 2: {
                x = bounds.x;
                y = pos <= start ? bounds.y - 0 : bounds.y + bounds.height + 0;
                break;
            }
            case 3:
            default: {
                x = bounds.x;
                y = pos > start ? bounds.y - 0 : bounds.y + bounds.height + 0;
                break;
            }
        }
        float height = font.measureHeight(charStyle);
        bounds.setBounds(x, y, 0, height);
        return bounds;

    }

    @Override
    public long viewToModel(float targetX, float targetY, boolean[] forward, boolean Wrapwise) {
        Document2 doc = getDocument();
        boolean rtlCond = false;
        switch (direction) {
            case 0:
                rtlCond = targetX > this.x + width / 2F;
                break;
            case 1:
                rtlCond = targetX < this.x + width / 2F;
                break;
            case 2:
                rtlCond = targetY > this.y + height / 2F;
                break;
            case 3:
            default:
                rtlCond = targetY < this.y + height / 2F;
                break;
        }
        if (rtlCond) {
            forward[0] = true;
            return getEndOffset(doc);
        }
        forward[0] = false;
        return getStartOffset(doc);
    }

    // StyledView members the line layout sets and reads on a run (state of their own where the
    // place holder kept none).
    private byte kind;
    private byte state;
    private int level;
    private int depth;
    /** The layout bits setLayoutFlags keeps. */
    private byte layoutFlags;
    /** The paint mode setMode keeps. */
    private byte paintMode;
    /** The script class setSpaceState keeps and getTextDirection reads (as in TextRun2). */
    private byte spaceState;
    /** The word spacing setSpacing keeps. */
    private float spacing;
    /** The wrap state setAutoWrap and setLineWrapping set. */
    private boolean lineWrapping;
    private boolean selected;
    private boolean split;
    private boolean dirty;
    /** The underline thickness and offset the line layout sets (as TextRunView3 keeps them). */
    private float indentX;
    private float indentY;
    /** The room above the place holder setMargin keeps. */
    private float topMargin;
    /** The value setScale keeps. */
    private float scaleX = 1.0F;

    @Override
    public byte getAlignmentFlag() {
        return alignMark; // choice: the align mark setAlignment keeps (getAlignFlags reads the same field)
    }

    /** The ascent of the font the place holder's script takes. */
    @Override
    public float getAscent(Document2 doc) {
        if (font == null) {
            return 0;
        }
        return farEast ? font.measureAsianAscent(charStyle) : font.getAscent(charStyle);
    }

    /** The descent of the font the place holder's script takes (as the twin TextRunView3 reads them). */
    @Override
    public float getDescent(Document2 doc) {
        if (font == null) {
            return 0;
        }
        return farEast ? font.measureAsianDescent(charStyle) : font.getDescent(charStyle);
    }

    /** The baseline's distance from the top: the ascent. */
    @Override
    public float getBaseline() {
        // Always passes getDocument(), whatever document the caller holds.
        return getAscent(getDocument()); // choice: the baseline lies an ascent below the top
    }

    /** The line height setLineHeight keeps. */
    @Override
    public float getLineHeight() {
        return lineHeight;
    }

    @Override
    public com.android.a.a.g getAttributes() {
        return fontColor; // choice: the run's colour, as the twins TextRun2 and PhoneticRun return theirs
    }

    /** The character style the place holder was laid out with (getCharStyle returns the same). */
    @Override
    public CharStyle getParagraph() {
        return charStyle;
    }

    @Override
    public void setBidiLevel(byte level) {
        this.flags = level; // the byte the drawing reads (first-commit setFlags)
    }

    @Override
    public byte getBidiLevel() {
        return flags;
    }

    /** The measured width together with the height, as the twin TextRunView gives it. */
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
    public void setLayoutFlags(byte flags) {
        this.layoutFlags = flags;
    }

    @Override
    public byte getLayoutFlags() {
        return layoutFlags;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public int getLevel() {
        return level;
    }

    /** A place holder holds no lines of its own (as the twins AutoShapeView and PageNumberView). */
    @Override
    public int getLineCount() {
        return 0;
    }

    @Override
    public void setMode(byte mode) {
        this.paintMode = mode;
    }

    @Override
    public byte getPaintMode() {
        return paintMode;
    }

    /** A plain text run (as the twins TextRun and TextRun2). */
    @Override
    public byte getRunType() {
        return 0;
    }

    /** The border's extent across the line: the right one in a vertical direction, else the bottom one (as the twin TextRun). */
    @Override
    public float getScale(boolean start) {
        if (border instanceof emo.commonkit.border.ManagedBorderBox) {
            emo.commonkit.border.ManagedBorderBox box = (emo.commonkit.border.ManagedBorderBox) border;
            return isVertical() ? box.getRightInset() : box.getBottomInset();
        }
        return 0;
    }

    @Override
    public void setScale(float scaleX) {
        this.scaleX = scaleX;
    }

    @Override
    public void setSpaceState(byte state) {
        this.spaceState = state;
    }

    @Override
    public byte getTextDirection() {
        return spaceState;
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
    public void setLineWrapping(boolean wrapping) {
        this.lineWrapping = wrapping;
    }

    @Override
    public boolean isLineWrapping() {
        return lineWrapping;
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

    @Override
    public void setDepth(int depth) {
        this.depth = depth;
    }

    @Override
    public void setIndentX(float x) {
        this.indentX = x;
    }

    @Override
    public void setIndentY(float y) {
        this.indentY = y;
    }

    /** The place holder covers one position whatever end the fitting reached (as setLength). */
    @Override
    public void setIndex(int index) {
        this.length = 1; // choice: as setLength, the length stays 1
    }

    @Override
    public void setMargin(float top) {
        this.topMargin = top;
    }

    /** Whether the place holder lies in a vertical direction (2 or 3). */
    @Override
    public boolean isVertical() {
        // Directions 2 and 3 are vertical; 0 and 1 are horizontal.
        return direction != 0 && direction != 1;
    }

    /** Turns the direction vertical (2, 3) or horizontal (0, 1), keeping its reversed bit. */
    @Override
    public void setVertical(boolean vertical) {
        // Bit 0 is kept and bit 1 is set or cleared. Example: direction 1 made vertical becomes 3,
        // and 3 made horizontal becomes 1.
        direction = (short) ((direction & 1) | (vertical ? 2 : 0));
    }
}
