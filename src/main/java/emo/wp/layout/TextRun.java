/*
 * Lays out and draws one run of a paragraph, either text (a string or a bullet character) or an
 * image, styled by the document's attribute manager and the paragraph's list level. layoutRun
 * resolves the font, colour, character attributes and text effect, measures the content, then
 * works out the gap that follows it up to a tab stop and stores that gap as an inset on the side
 * given by the run's direction and text direction. paint and paintTextAnimation later draw the
 * stored content with those settings, followed by underline, tab leader and selection. A parent
 * must be set before layoutRun when the run is underlined, and always before paint, since both
 * read getParent(). Runs come from the static pool through obtain and go back through dispose,
 * which calls clearFields and then returnToPool.
 */
package emo.wp.layout;

import android.graphics.Canvas;
import android.view.View;

import com.android.a.a.d_2;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.ViewBounds;
import emo.i.view.TextAnimator;
import emo.commonkit.ConstantPool;
import emo.commonkit.FillAttrKit;
import emo.commonkit.MeasureUtil;
import emo.commonkit.border.ManagedBorderBox;
import emo.commonkit.border.Recyclable;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontFamilyGroup;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.font.ScaledFontMetrics;
import emo.commonkit.i18n.BidiUtils;
import emo.commonkit.pool.MemBlock;
import emo.commonkit.pool.ObjectPool;
import emo.commonkit.pool.PooledItem;
import emo.doors.settings.AppSettings;
import emo.ebeans.ThemeColors;
import emo.gradient.ExtendedGradientSpec;
import emo.layout.ColorHelper;
import emo.layout.TextUtils2;
import emo.simpletext.style.TextStyle;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.BaseView;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.CharStyle;
import emo.ebeans.ThemeColors;
import emo.simpletext.layout.ElementDecoration;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.layout.TextColorAttr;
import emo.simpletext.layout.TextLayoutEngine;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextModel;
import app.wp.control.WPCaretControl;
import emo.wp.funcs.list.BNUtility;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;

public class TextRun extends BaseView implements PooledItem, TextAnimator, TextLayoutEngine{
    /**
     * Template instance passed to pool.acquire; built from the paragraph given to the first obtain
     * call and kept for every later call.
     */
    private static PooledItem poolHead;
    /**
     * Shared pool that obtain draws runs from and that returnToPool hands them back to.
     */
    public static ObjectPool pool = new ObjectPool(512, 256);
    
    private long startOffset;        // 文本块起始位置
    /**
     * A length of 1 inside a presentation gets special handling: fixed colours in layoutRun,
     * caret-dependent drawing in paint, and no drawing at all in paintTextAnimation.
     */
    private long length;            // 文本块长度
    
    /**
     * Falls back to ThemeColors.mutedText when layoutRun resolves no colour; paint replaces it
     * with grey in gray mode.
     */
    private com.android.a.a.g color;         // 字体颜色
    /**
     * Set only outside presentation slide-show text and only when the request asks for highlight;
     * paint fills a rectangle in this colour behind the run.
     */
    private com.android.a.a.g highlightColor;
    private CompositeFont font;           // Font handle / family group
    private CharStyle charAttrs;          // Character style record

    /**
     * Measured advance of the content along the run's axis, without the tab gap that follows it.
     */
    private float textAdvance;   // 文本宽度
    private float gap;           // 文本后的TAB键宽度
    
    /**
     * Released in clearFields before the reference is dropped, because the run itself goes back to
     * the pool.
     */
    private ElementDecoration textEffect;
    /**
     * Gradient paint reused across paints; layoutRun sets it to null so the next paint builds one
     * for the new bounds.
     */
    private ExtendedGradientSpec paintCache;
    private LayoutView parent;        // Layout container
    private Object content;           // Text (char[]) or image
    /**
     * Recoloured copy of an image, built on the first paint with a non-zero show type and reused
     * until clearFields.
     */
    private com.android.a.a.e.e imageBuffer;      // Cached image rendering
    private MemBlock memBlock;        // Memory pool block
    
    private int indexInBlock;     // Position within MemBlock
    
    private int tabIndex;         // TAB引导符类型
    /**
     * Copied from the layout status and passed unchanged to text measurement and glyph drawing.
     */
    private int viewFlags;
    /**
     * Bit flags passed to measuring and drawing: layoutRun always sets 0x40, may set bits 24 and
     * 28, and may add the 22-font flag shifted left by 13.
     */
    private int renderFlags;      // Font render flags

    /**
     * The tab gap computed by layoutRun goes into exactly one of these four insets;
     * getLayoutLocation and getLayoutSpan add them to the box.
     */
    private float insetL;
    private float insetR;
    private float insetU;
    private float insetD;
    /**
     * Both underline values are recomputed by layoutRun only when the underline style is above 1;
     * otherwise they keep their earlier values.
     */
    private float underlineWidth;
    private float underlineOffset;
    private boolean strikeMismatch;   // 制表符处需去掉删除线

    /**
     * When true, paint inverts the run's box (insets excluded) in XOR mode.
     */
    private boolean selected;
    private boolean inList;
    /**
     * When true, paint fills the whole current clip rectangle with colour g.d before drawing.
     */
    private boolean hasBackground;
    /**
     * paint and paintTextAnimation draw nothing when hidden is true and visible is false.
     */
    private boolean hidden;
    private boolean visible;
    /**
     * Passed to measuring and drawing, and decides which characters hasSpecialChars treats as
     * Asian.
     */
    private boolean farEast;
    /**
     * Read by shouldAdjustPair; set from the document's full/half-angle setting during layoutRun.
     */
    private boolean fullAngle;
    private boolean inPG;
    /**
     * Share of the content advance that counts toward the tab position: 0 counts all of it, 1
     * counts half, 2 counts none (see getTotalSpan).
     */
    private byte anchor;
    /**
     * 0 computes a gap to a tab stop and makes paint draw a tab leader; 1 uses a fixed small gap;
     * any other value leaves no gap.
     */
    private byte tabType;
    /**
     * 0 puts a horizontal gap in insetR; any other value puts it in insetL.
     */
    private byte textDirection;
    // choice: styleFlags holds the text direction attribute, read through DirectionUtil.toDirection
    // and toRotation (the ColorScheme.getHorizontalAlign / getVerticalAlign calls of the source)
    private byte styleFlags;
    /**
     * True while the run sits in the pool; returnToPool releases the run only when this is false
     * and then sets it back, so a second release does nothing.
     */
    private boolean freeFlag = true;

    protected float locX;          // x坐标
    protected float locY;          // y坐标
    
    protected float width;       // 宽
    protected float height;      // 高
    protected float baseline;        // 文本基线偏移量
    /**
     * Values 0 and 1 lay the run out along x; 2 and 3 lay it out along y with width and height
     * swapped.
     */
    protected short direction;        // 文本方向
    
    protected Paragraph leaf;         // 所属元素

    /**
     * 初始化对象
     * 
     * @param leaf
     *            对应的段落
     */
    public  TextRun(Paragraph leaf){
        // Only the paragraph is stored; every other field keeps its default until layoutRun fills
        // it.
        setLeaf(leaf);
    }

    /**
     * Builds character attributes on fontInfoOut.clone(), or on a new CharStyle when fontInfoOut
     * is null, and overlays the values found in basicStyle's style ids. Each key is read only when
     * the key is present and its gate flag in attrRequest is set. The pixelsPerPoint argument is
     * only the threshold for keepTogether; layoutRun passes fontSet.k() for it.
     */
    private static final CharStyle mergeCharAttrs(
            AttributeStyleManager attrHelper, TextModel attrRequest,
            CharStyle fontInfoOut, TextStyle basicStyle, int pixelsPerPoint,
            com.android.a.a.g fallbackFontColor) {

        short[] aShortArray;

        CharStyle fontInfo;
        if (fontInfoOut == null)
            fontInfo = new CharStyle();
        else
            fontInfo = (CharStyle) fontInfoOut.clone();

        // Cleared before the overlay, so the result is hidden or underlined only when the list
        // style itself sets these keys.
        fontInfo.hidden = false;
        fontInfo.underline = 0;

        if (basicStyle != null)
            aShortArray = basicStyle.getStyleIds();
        else
            aShortArray = null;

        // With no style or no ids, the clone is returned with just the two fields above reset.
        if (aShortArray != null) {
            // choice: each key's gate is the flag getCharFontAttrsForView reads for the same key
            if (attrRequest.useStrike
                    && AttributeTextBuilder.containsAttrSafe(aShortArray, -298)) {
                int value = attrHelper.getAttribute(aShortArray, -298);
                // Values 1 and 2 pass through unchanged; any other value, including negatives,
                // becomes 0.
                fontInfo.strike = (value == 1) ? (byte) 1 : (value == 2) ? (byte) 2 : (byte) 0;
            }

            if (attrRequest.useScript
                    && AttributeTextBuilder.containsAttrSafe(aShortArray, -297)) {
                int value = attrHelper.getAttribute(aShortArray, -297);
                fontInfo.strikeMode = (value == 1) ? (byte) 1 : (value == 2) ? (byte) 2 : (byte) 0;
            }

            if (AttributeTextBuilder.containsAttrSafe(aShortArray, -296)) {
                int value = attrHelper.getAttribute(aShortArray, -296);

                // Mapping, for example: 2 or 3 give 1, 4 gives 2, 8 gives 3, and anything else
                // gives 0. It is computed from the unmasked value.
                if (attrRequest.useDecorateType)
                    fontInfo.effectType = ((value == 2) || (value == 3)) ? (byte) 1 : (value == 4) ? (byte) 2
                            : (value == 8) ? (byte) 3 : (byte) 0;

                if (attrRequest.useDecorateFlag) {
                    // Only the low four bits decide shadow; the full value is used for
                    // effectType above.
                    value = value & 0x0F;
                    // For example 0x13 masks to 3 and gives a shadow, while 0x12 masks to 2 and
                    // gives none.
                    fontInfo.shadow = (value == 1) || (value == 3);
                }
            }

            if (attrRequest.useCaps
                    && AttributeTextBuilder.containsAttrSafe(aShortArray, -295)) {
                int value = attrHelper.getAttribute(aShortArray, -295);
                // 2 and 1 pass through unchanged; any other value becomes 0.
                fontInfo.smallCaps = (value == 2) ? (byte) 2 : (value == 1) ? (byte) 1 : (byte) 0;
            }

            if (attrRequest.useHidden
                    && AttributeTextBuilder.containsAttrSafe(aShortArray, -294)) {
                fontInfo.hidden = (attrHelper.getAttribute(aShortArray, -294) == 1) ? true : false;
            }

            if (attrRequest.useUnderlineType
                    && AttributeTextBuilder.containsAttrSafe(aShortArray, -301)) {
                fontInfo.underline = (byte) attrHelper.getAttribute(aShortArray, -301);
            }

            // With the gate on but the key absent, the run's text colour passed in as
            // fallbackFontColor becomes the underline colour that drawUnderline uses.
            if (attrRequest.useUnderlineColor) {
                if (AttributeTextBuilder.containsAttrSafe(aShortArray, -299))
                    fontInfo.color = ConstantPool
                            .colorFromArgbInt(attrHelper.getAttribute(aShortArray, -299));
                else
                    fontInfo.color = fallbackFontColor;
            }

            if (attrRequest.useCharZoom
                    && AttributeTextBuilder.containsAttrSafe(aShortArray, -290)) {
                // Stored as a percentage: 150 becomes a scale of 1.5.
                fontInfo.scale = attrHelper.getAttribute(aShortArray, -290) / 100.0F;
            }

            if (attrRequest.useCharSpacing
                    && AttributeTextBuilder.containsAttrSafe(aShortArray, -293)) {
                // Stored in hundredths of a point: 200 becomes 2 points times
                // MeasureUtil.pixelsPerPoint pixels.
                fontInfo.charSpace = ((float) attrHelper.getAttribute(aShortArray, -293) / 100.0F)
                        * MeasureUtil.pixelsPerPoint;
            }

            if (attrRequest.useCharPosition
                    && AttributeTextBuilder.containsAttrSafe(aShortArray, -292)) {
                // choice: -292 is the vertical character position (sprmCHpsPos 0x4845 in CharFormatEncoder,
                // getCharPosition), so it fills charPosition as both managers do, not the -293 spacing.
                fontInfo.charPosition = ((float) attrHelper.getAttribute(aShortArray, -292) / 100.0F)
                        * MeasureUtil.pixelsPerPoint;
            }

            if (attrRequest.allowEffect && AttributeTextBuilder.containsAttrSafe(aShortArray, -289)) {
                // Only the exact value 1 turns autoFit on.
                fontInfo.autoFit = (attrHelper.getAttribute(aShortArray, -289) == 1) ? true : false;
            }

            if (attrRequest.useAutoSpaceFontSize) { // choice: the -288 gate, useAutoSpaceFontSize in the twin getCharFontAttrsForView of both managers
                if (AttributeTextBuilder.containsAttrSafe(aShortArray, -288)) {
                    fontInfo.autoSpaceFontSize = (float) attrHelper.getAttribute(aShortArray, -288) / 100.0F;
                    // For example, 1200 gives 12.0; with MeasureUtil.pixelsPerPoint 1.5 that is
                    // 18, so keepTogether is true when the threshold argument is at least 18.
                    fontInfo.keepTogether = fontInfo.autoSpaceFontSize > 0.0F && fontInfo.autoSpaceFontSize * MeasureUtil.pixelsPerPoint <= pixelsPerPoint;
                }
            }

            if (attrRequest.useEmphasisMark && AttributeTextBuilder.containsAttrSafe(aShortArray, -279)) {
                // Copied as the raw value, with no division by 100, unlike the keys above.
                fontInfo.size = attrHelper.getAttribute(aShortArray, -279);
            }
        }

        return fontInfo;
    }

    /**
     * Draws the run's underline from underlineWidth and underlineOffset, which layoutRun computed.
     * Its length is the run width, plus the tab gap when the last argument is true (paint passes
     * the run's hidden flag). The graphics colour is restored before returning.
     */
    private void drawUnderline(FontGraphics g, float x, float y, float startX, float startY, float scale, boolean paintHiddenText) {
        // Styles 0 and 1 draw nothing here, matching layoutRun, which computes underline geometry
        // only for styles above 1.
        if (this.charAttrs.underline <= 1)
            return;

        byte style = this.charAttrs.underline;
        float length = this.width + (paintHiddenText ? this.gap : 0.0F);
        com.android.a.a.g mDefaultColor = g.getColor();
        // The parent must be non-null, because its direction picks the subscript shift and the
        // vertical x correction.
        LayoutView grandpa = this.getParent();

        float uWidth = this.underlineWidth;
        float uOffset = this.underlineOffset;

        // 下标时下划线变细并随下标偏移
        if (this.charAttrs.strikeMode == 2) {
            float subOffset = this.font.getFont().k() * FontFileParseKit.SCRIPT[0] / 8.0F;
            // The subscript line is drawn at half thickness and moved by subOffset: it is added
            // for every parent direction except 1, and subtracted for 1.
            uWidth *= 0.5F;
            
            if (grandpa.getDirection() != 1) {
                uOffset += subOffset;
            } else {
                uOffset -= subOffset;
            }
        }
        
        // dY is the span to draw, in whole pixels, along the run's axis: height for vertical runs,
        // length for horizontal ones. A span of zero or less draws nothing.
        boolean isVert = direction == 2 || direction == 3;
        int dY;

        if (isVert) {
            dY = direction == 3 ? (int) (this.height - y) + (int) y : (int) (this.height + y) - (int) y;
            if (grandpa.getDirection() == 1) {
                // A vertical run inside a parent of direction 1 measures from the far side of the
                // glyphs, so the ascent is taken off first.
                x -= this.font.getAscent(this.charAttrs);
            }
            x += uOffset;
        } else {
            dY = direction == 1 ? (int) (length - x) + (int) x : (int) (length + x) - (int) x;
            y += uOffset;
        }
        
        if (dY > 0) {
            // Direction 1 draws leftward from x and direction 3 draws upward from y, so the start
            // moves back by the span.
            if (direction == 1) {
                x -= length;
            } else if (direction == 3) {
                y -= this.height;
            }
            
            int showType = g.getShowType();
            // Colour order: g.k in show type 2; otherwise charAttrs.color, except that effect
            // types 2 and 3 use ThemeColors.defaultColor unless the show type is 1.
            g.setColor(showType == 2 ? com.android.a.a.g.k
                    : (this.charAttrs.effectType != 2 && this.charAttrs.effectType != 3) || showType == 1
                            ? this.charAttrs.color : ThemeColors.defaultColor);
            
            if (this.charAttrs.shadow && showType != 2) {
                // The shadow copy is drawn first in g.d, offset by one pixel times scale down and
                // right, so the main line lands on top of it.
                g.setColor(com.android.a.a.g.d);
                float dx = scale * 1.0F;
                g.drawUnderline(x + dx, y + dx, dY, uWidth, style, false, isVert, scale);
                g.setColor(this.charAttrs.color);
            }
            
            g.drawUnderline(x, y, dY, uWidth, style, false, isVert, scale);

            // After the main line, the pen switches to charAttrs.color unless that equals g.k, so
            // the effect copies below use it.
            if (!this.charAttrs.color.equals(com.android.a.a.g.k)) {
                g.setColor(this.charAttrs.color);
            }
            
            if (showType != 2) {
                if (this.charAttrs.effectType == 2) {
                    // Effect type 2 adds a copy 1/scale up and left, and type 3 adds one down and
                    // right; at scale 2 the offset is 0.5.
                    float dx = 1.0F / scale;
                    float x2 = x - dx;
                    float y2 = y - dx;
                    g.drawUnderline(x2, y2, dY, uWidth, style, false, isVert, scale);
                    
                } else if (this.charAttrs.effectType == 3) {
                    float dx = 1.0F / scale;
                    float x2 = x + dx;
                    float y2 = y + dx;
                    g.drawUnderline(x2, y2, dY, uWidth, style, false, isVert, scale);
                }
            }
        }

        g.setColor(mDefaultColor);
    }
    
    /**
     * The first call creates the pool template from model; every call sets the acquired run's
     * paragraph, because pooled runs arrive with leaf cleared.
     */
    public static TextRun obtain(Paragraph model){
        if(poolHead == null){
            poolHead = new TextRun(model);
        }
        TextRun v = (TextRun)pool.acquire(poolHead);
        v.setLeaf(model);
        return v;
    }
    
    /**
     * Drops object references so a pooled run holds no document, font or image. Location and
     * insets are zeroed here; reset clears the rest.
     */
    private void clearFields(){
        font = null;
        charAttrs = null;
        if(textEffect != null) {
            textEffect.release();
            textEffect = null;
        }
        paintCache = null;
        parent = null;
        content = null;
        leaf = null;
        color = null;
        highlightColor = null;
        imageBuffer = null;
        locX = locY = insetU = insetD = insetL = insetR = 0;
    }
    
    /**
     * These TextLayoutEngine hooks give a run no per-index spacing, kerning, extra width or break
     * type, and return zero every time.
     */
    @Override
    public float getCharSpacing(int index) {
        return 0;
    }

    @Override
    public float getKerning(int wordIndex, char current, char next,
            CharStyle paragraph, ScaledFontMetrics helper, boolean isEastAsian) {
        return 0;
    }

    @Override
    public float getExtraWidth(long offset, float pos, LayoutContext status,
            CharAttributes charAttrs, Document2 context) {
        return 0;
    }

    public float getSpacingFor(boolean isAlign) {
        return 0;
    }

    @Override
    public int getBreakType() {
        return 0;
    }
    
    /**
     * Tab leaders are drawn inside paint through g.drawTab rather than through this hook, which
     * does nothing.
     */
    @Override
    public void paintLeader(Canvas canvas, FontGraphics g, float x, float y, int lineLength, byte layoutFlags, short direction, byte index, float scale){
        
    }
    
    /**
     * 载入字体显示属性，用来计算宽和高
     */
    public void layoutRun(Document2 doc, Paragraph leaf, Object word,
            int wordIndex, byte levelIndex, float indent, float availableWidth, float gap,
            short lineHeightStatus, byte scrollerAlign, CharAttributes paragraph,
            ParagraphAttributes run, LayoutContext status) {
        // A null word returns before anything is reset, so the run keeps its earlier layout.
        if(word == null)
            return;
        
        // The line-height status becomes the run's direction (0 and 1 horizontal, 2 and 3
        // vertical), and scrollerAlign becomes styleFlags.
        this.direction = lineHeightStatus;
        this.textDirection = paragraph.textDirection;
        this.styleFlags = scrollerAlign;
        
        // Sizes are zeroed first, so the early returns below leave an empty box.
        this.height = 0;
        this.width = 0;

        AttributeStyleManager attrs = (AttributeStyleManager) doc.getAttributeStyleManager();
        
        AttributeSet2 pAlibImporter = leaf.getAttributes();
        
        startOffset = leaf.getStartOffset(doc);
        length = leaf.getLength(doc);
        inPG = BNUtility.isInPG(doc.getContentType());
        boolean isPGSSText = BNUtility.isPG_SSText(doc.getContentType());
        // The run's last and first characters are looked up separately; if either has no
        // paragraph, layout stops with a zero size.
        Paragraph lastLeaf = doc.getLeaf(startOffset + length - 1L);
        if (lastLeaf == null) return;
        Paragraph fisrtLeaf = doc.getLeaf(startOffset);
        if(fisrtLeaf == null) return;
        
        // The flag edits below are made on the clone() result held in request; the contentKind 27
        // branch reads status.textModel itself.
        TextModel request = (TextModel) status.textModel.clone();
        
        AttributeSet2 leaflastRun = lastLeaf.getAttributes();
        AttributeSet2 leafFirstRun = fisrtLeaf.getAttributes();
        
        // The list level comes from wordIndex and levelIndex; number type 23 marks the level drawn
        // with a bullet character later on.
        TextStyle listLevel = BNUtility.getSysListLevel(doc, wordIndex, levelIndex);
        boolean isBulletLevel = listLevel.getNumberType() == 23;
        
        SimpleAttributeSet attrs2;
        // Kind 27 uses the root list attributes for both attrs2 and pAlibImporter; other kinds
        // take list attributes from the first run in slide-show text and from the last run
        // otherwise.
        if (request.contentKind == 27) {
        	attrs2 = BNUtility.getListLeafAttrMapRoot(doc, leaflastRun, listLevel);
        	pAlibImporter = attrs2;
        }else{
        	attrs2 = BNUtility.getListLeafAttr(doc, isPGSSText?leafFirstRun:leaflastRun, listLevel);
        }
        
        FontFamilyGroup fontSet;
        boolean skipEffect;
        // Without the list font, content types 8 and 11 use fixed character sizes of 32 and 10;
        // all others select by style id (89 for kind 27) and then by attrs2's Latin font name.
        if (!request.useListFont)
        {
            AttributeSet2 leafAttrs;
            float charSize;
            
            if (doc.getContentType() == 8) {

                leafAttrs = leaf.getAttributes();
                charSize = 32.0F;
                
                fontSet = FontCache.getFontSetForSizes(attrs, leafFirstRun, leafAttrs, charSize);
                
            }else if (doc.getContentType() == 11) {
                
                leafAttrs = leaf.getAttributes();
                charSize = 10.0F;
                
                fontSet = FontCache.getFontSetForSizes(attrs, leafFirstRun, leafAttrs, charSize);
                
            }else{
                fontSet = FontCache.getFontSetForStyleId(attrs,
                        pAlibImporter, pAlibImporter, request.contentKind == 27 ? 89 : 0);

                fontSet = FontCache.getFontSetByName(fontSet,
                        attrs.getLatinName(attrs2));
            }
            
            if (inPG) {
                // Inside a presentation, a one-character run gets g.f and longer runs get g.k;
                // text effects are then skipped.
                this.color = (length == 1L) ? com.android.a.a.g.f : com.android.a.a.g.k;
            } else {
                this.color = attrs.getNormalColor();
            }
            skipEffect = inPG;
            
        }else {
            fontSet = FontCache.getFontSetForCharStyle(attrs2, pAlibImporter, attrs, paragraph.fontContext);
            
            short[] attrsArray = listLevel.getStyleIds();
            // In slide-show text whose list level lacks key -304, the font is scaled by the
            // level's font scale; -1 counts as 100, so 80 scales by 0.8 and 0 or less leaves it
            // unchanged.
            if (isPGSSText && attrsArray != null && !AttributeTextBuilder.containsAttrSafe(attrsArray, -304)) {
                float fontScale = listLevel.getFontScale();
                
                if (fontScale == -1) {
                    fontScale = 100;
                }
                
                if (fontScale > 0) {
                    fontSet = FontCache.scaleFontSet(fontSet, fontScale / 100);
                }
            }
            
            if (inPG) {
                // Presentation colour: g.f for one character, g.k for content types 8 and 11, and
                // the list leaf's font colour otherwise. Effects are skipped in the first two
                // cases.
                this.color = (length == 1L) ? com.android.a.a.g.f
                        : (doc.getContentType() != 8 && doc.getContentType() != 11)
                                ? TextUtils2.getFontColor(attrs2, leaf, doc) : com.android.a.a.g.k;
                skipEffect = length == 1L || doc.getContentType() == 8 || doc.getContentType() == 11;
            } else {
                this.color = attrs.getFontColorForView(attrs2, pAlibImporter,
                        false, paragraph.hidden, run.styleIndex); // choice: the char flag and para int FloatView.initFont passes here (hidden, styleIndex)
                skipEffect = false;
            }
        }
        
        if (this.color == null) {
            this.color = ThemeColors.mutedText;
        }

        if (!isPGSSText && request.showHighlight)
            this.highlightColor = attrs.getHighlightColor(leaflastRun);
       
        // Kind 23 rescales the font to the size of style 30: for example 12 pt at 1.5 pixels per
        // point with fontSet.k() of 24 gives a factor of 0.75. Other kinds are only capped at
        // maxFontSize.
        if (!isPGSSText && request.contentKind == 23) {
            SimpleAttributeSet style = new SimpleAttributeSet(attrs.getStyleByID(30));
            float size = attrs.getFontSize(style, style);
            fontSet = FontCache.scaleFontSet(fontSet, size * MeasureUtil.pixelsPerPoint / fontSet.k());
        }else if (request.limitFontSize) {
            if(fontSet.getSize2D() > request.maxFontSize){
                fontSet = FontCache.getScaledFontSet(fontSet, request.maxFontSize);
            }
        }
        
        // The run's font comes from fontSet after all the scaling above.
        this.font = FontCache.getFontInfo(fontSet);
        
        boolean keepHidden = request.useHidden;
        boolean allowUnderline = request.useUnderlineType;
        boolean allowHighlight = request.useUnderlineColor;
        // These three flags are cleared so the base char attributes are read without them. They
        // are restored before mergeCharAttrs, so only the list-level style applies hidden,
        // underline and colour (-299). The contentKind 27 branch reads status.textModel instead and
        // leaves request cleared.
        request.useHidden = request.useUnderlineType = request.useUnderlineColor = false;
        if (request.contentKind == 27) {
            this.charAttrs = attrs.getCharFontAttrsForView(status.textModel, attrs2, pAlibImporter, null);
            this.textEffect = attrs.getTextEffectAttrsForView(status.textModel, attrs2, pAlibImporter, null);
        } else {
            // Revision data holds four ints per revision, so 8 ints means 2. The first type-2
            // revision in view mode 0, or type-1 revision in view mode 2, hides revised text for
            // this read only; the flag is restored right after.
            boolean isHideRevise = request.hideRevision;
            int dRun[] = attrs.getRevision(leaflastRun);
            
            if (!isPGSSText && dRun != null) {
                int reviewFlags = doc.getRevisionViewMode();
                int revisionCount = dRun.length / 4;
                for (int i1 = 0; i1 < revisionCount; i1++) {
                    int type = attrs.getRevisionType(dRun, i1);

                    if ((type == 2 && reviewFlags == 0) || 
                            (type == 1 && reviewFlags == 2)) {
                        request.hideRevision = true;
                        break;
                    }
                }
            }
            this.charAttrs = attrs.getCharFontAttrsForView(request,isPGSSText?leafFirstRun:leaflastRun, pAlibImporter, null);
            request.hideRevision = isHideRevise;
            
            request.useHidden = keepHidden;
            request.useUnderlineType = allowUnderline;
            request.useUnderlineColor = allowHighlight;
            
            // The merge gets the restored flags, fontSet.k() as the keep-together threshold, and
            // the run colour as the fallback underline colour.
            charAttrs = mergeCharAttrs(attrs, request, this.charAttrs, listLevel, fontSet.k(), this.color);
            if (!skipEffect) {
                this.textEffect = attrs.getTextEffectAttrsForView(request, isPGSSText?leafFirstRun:leaflastRun, pAlibImporter, null);
            }
        }

        // 列表级别定义了颜色时，文字填充跟随字体颜色
        short[] attrsArray = listLevel.getStyleIds();
        // Applies only when the list level has ids, the effect has a fill, and keys -7 and -303 do
        // not both return -2147483647. A solid fill then takes the run colour; inside a
        // presentation, any other fill is turned into a solid one in that colour.
        if (attrsArray != null
                && textEffect != null
                && textEffect.fill != null
                && (!(attrs.getAttribute(attrsArray, -7) == -2147483647
                        && attrs.getAttribute(attrsArray, -303) == -2147483647))) {
            if (textEffect.fill.type == 1
                    && textEffect.fill.solid != null) {
                textEffect.fill.solid.color = this.color;
            } else if (inPG) {
                textEffect.fill.type = 1;
                if (textEffect.fill.solid == null) {
                    textEffect.fill.solid = new TextColorAttr();
                }
                textEffect.fill.solid.color = this.color;
            }
        }

        // Defaults for slide-show text: never hidden, always visible. Other text reads hidden from
        // attrs2, and hidden text stays drawable only under the conditions below.
        this.hidden = false;
        this.visible = true;
        
        if (!isPGSSText) {
        	this.hidden = attrs.isHidden(attrs2);
            
            if (this.hidden) {
            	this.visible = AppSettings.isAllTextShown((WPDocument) doc) || AppSettings.isReadOnlyMode() || status.showHiddenMark; // choice: show-hidden is the editor's hidden-text mark setting, which SpGmHandler writes as showHiddenMark = isShowHiddenMark() (the setting ActionManager/FlowTableStrategy let hidden text through with); kept apart from all-text-shown and read-only as here; nothing writes showHidden
            }
            
            // In view mode 0, characters marked hidden get underline style 18.
            if (this.charAttrs.hidden && status.viewMode == 0) {
                this.charAttrs.underline = 18;
            }
        }
        
        // Set when the run is struck through with a type other than the first run's strike type;
        // paint then removes the strike while drawing the tab leader.
        this.strikeMismatch = false;
        if (this.tabType == 0) {
            int nStrikeType = attrs.getStrikeType(leafFirstRun, pAlibImporter);
            if (this.charAttrs.strike != 0 && nStrikeType != this.charAttrs.strike)
                this.strikeMismatch = true;
        }

        this.viewFlags = status.viewFlags;

        this.anchor = 0;
        this.inList = false;
        
        // Kinds 27 and 23 force tab types 1 and 2 and keep the defaults of anchor 0 and not in a
        // list; every other kind takes all three values from the list level.
        if (request.contentKind == 27)
            this.tabType = 1;
        else if (request.contentKind == 23)
            this.tabType = 2;
        else {
            this.tabType = listLevel.getKind();

            this.inList = listLevel.isFlagged();

            this.anchor = listLevel.getSpacingMode();
        }

        this.renderFlags = fontSet.flags; // choice: the run's render flags are the font group's family flags

        if (isPGSSText) {
            // Slide-show text keeps only bits 0x6f of the family flags and adds bit 0x01.
            this.renderFlags = 0x01 | (this.renderFlags & 0x6f);
        }
        
        this.renderFlags |= 0x40;
        
        if (inPG) {
            int text22Font_flag = attrs.getText_22font_flag(attrs2, pAlibImporter);
            
            if (text22Font_flag > 0) {
                // A positive 22-font flag is moved above bit 13: a flag of 1 adds 0x2000.
                this.renderFlags = (text22Font_flag << 13) | this.renderFlags;
            }
        }
        
        // btHeight becomes the run's cross size (iWidth below); baseline is the font ascent for
        // these character attributes.
        float btHeight = this.font.measureHeight(this.charAttrs);
        baseline = this.font.getAscent(this.charAttrs);

        this.fullAngle = attrs.isDocFullAngleHalfAngle((AttributeSet2) doc);
        
        // 计算下划线粗细与偏移
        if (this.charAttrs.underline > 1) {
            // Superscript (strike mode 1) takes the smaller of the two fonts' script values at
            // index 3 as a scale, and checks hasSpecialChars for Asian glyphs.
            boolean isSuperScript = this.charAttrs.strikeMode == 1;
            float lineWidth = baseline;
            float lineOffset = this.font.getDescent(this.charAttrs);

            boolean isEastAsianGlyph;
            float scale;

            if (this.charAttrs.strikeMode == 1) {
                int scriptIndex = this.font.primaryFont.scriptType;
                isEastAsianGlyph = hasSpecialChars();
                scale = Math.min(FontFileParseKit.getScriptData(this.font.secondaryFont.fontData, scriptIndex)[3],
                        FontFileParseKit.getScriptData(this.font.primaryFont.fontData, scriptIndex)[3]);
            } else {
                isEastAsianGlyph = false;
                scale = 1.0F;
            }

            // The parent must already be set here, because its direction chooses how far the
            // superscript underline moves.
            short writingDirection = this.getParent().getDirection();

            if (isSuperScript) {

                // A superscript line is half as thick and rises by the primary font size times 2
                // or 2.5 (Asian glyphs, scaled) in direction 2, times 0.4 in direction 0, and
                // falls by 0.45 times in other directions.
                lineWidth *= 0.5F;
                float offset = this.font.primaryFont.fontSize;

                if (writingDirection == 2) {
                	offset *= scale;
                    
                    if (!isEastAsianGlyph) {
                        lineOffset -= offset * 2.0F;
                    } else {
                        lineOffset -= offset * 2.5F;
                    }
                    
                } else if (writingDirection == 0) {
                    lineOffset -= offset * 0.4F;
                } else {
                    lineOffset += offset * 0.45F;
                }

            }

            this.underlineWidth = lineWidth / 14.25F;
            this.underlineOffset = lineOffset * 0.55F;

        }

        // resistance is the measured advance of the content along the run's axis.
        float resistance = 0.0F;
        boolean imgDoc = false;
        // Inside a presentation, a bullet level without the list font always draws the bullet
        // character U+2022, whatever word holds.
        if (!request.useListFont && inPG && isBulletLevel) {
            char[] bullet = "\u2022".toCharArray();
            this.content = bullet;
            this.farEast = attrs.isFarEastScript(attrs2, pAlibImporter);
            short alignment = DirectionUtil.toDirection(this.styleFlags, (byte) 0);
            resistance = ViewUtil.measureTextWithHandler(bullet, this.font, this.charAttrs, null, null, null, 0.0F, this, 0, this.farEast, scrollerAlign, alignment, this.viewFlags, Float.MAX_VALUE, this.renderFlags);
        
        } else if (word instanceof String) {
            if (inPG && TextUtils2.getRootPageIndex(this) > -1) {
                // Bit 24 is set for presentation runs whose root page index is 0 or more.
                this.renderFlags = FontNameUtil.setBit(this.renderFlags, 24);
            }
            
            char[] mChar = ((String) word).toCharArray();
            byte direction = paragraph.textDirection;

            // Characters are reordered only when bidi is needed; the logical-to-visual pass then
            // always runs, with 0 for left-to-right paragraphs and 1 for any other direction.
            if (BidiUtils.requiresBidi(mChar)) {
                FontNameUtil.reorderChars(mChar, 0, mChar.length, 0, false);
            }

            BidiUtils.changeLogicalToVisualText(mChar, paragraph.textDirection == 0 ? 0 : 1, 0);
            this.content = mChar;
            this.farEast = attrs.isFarEastScript(attrs2, pAlibImporter);
            short alignment = DirectionUtil.toDirection(this.styleFlags, (byte) 0);
            // Width is measured with no limit (Float.MAX_VALUE), so the whole string counts as one
            // advance.
            resistance = ViewUtil.measureTextWithHandler(mChar, this.font, this.charAttrs, null, null, null, 0.0F, this, 0, this.farEast, this.styleFlags, alignment, this.viewFlags, Float.MAX_VALUE, this.renderFlags);
            if(status.hideHiddenText){
                // Bit 28 is set after measuring, so hidden characters still take up width; paint
                // uses this bit to skip them.
                this.renderFlags = FontNameUtil.setBit(this.renderFlags, 28);
            }
            
        } else if (word instanceof com.android.a.a.x) {
            // Images never show a strike. The drawn height is the text height minus the descent,
            // and the advance keeps the image's aspect ratio: 200×100 at height 24 gives 48.
            this.charAttrs.strike = 0;
            this.content = word;

            com.android.a.a.x image = (com.android.a.a.x) word;
            float ratio = (float) image.getWidth(null) / image.getHeight(null);
            
            btHeight -= this.font.getDescent(this.charAttrs);
            resistance = btHeight * ratio;
            
            if (isPGSSText) {
                float fontScale = listLevel.getFontScale();
                
                if (fontScale == -1) {
                    fontScale = 100.0F;
                }
                
                if (fontScale > 0.0F) {
                    float ptSize = attrs.getFontSize(leafFirstRun, pAlibImporter);
                    // In slide-show text the image height follows the font instead: three fifths
                    // of the scaled font size times fontScale/100, and this also becomes the
                    // baseline.
                    float baseSize = TextUtils2.getFontSize(ptSize * MeasureUtil.pixelsPerPoint) * 3.0F / 5.0F;

                    btHeight = baseline = baseSize * fontScale / 100.0F;
                    resistance = ratio * baseSize * fontScale / 100.0F;
                }
            }
            
            imgDoc = true;
        }
        
        float iWidth = btHeight;
        float increaseWidth = 0.0F;
        // Example: with an advance of 40, anchor 1 counts 20 toward the tab position, anchor 2
        // counts 0, and anchor 0 counts 40.
        if (this.anchor == 2) {
            increaseWidth = 0;
        } else if (this.anchor == 1) {
            increaseWidth = resistance / 2.0F;
        } else {
            increaseWidth = resistance;
        }

        float targetPos;
        if (this.tabType == 0) {
            // The tab position is the pen position after the counted advance; the first paragraph
            // tab stop at or beyond it is chosen, along with its leader style. The search is
            // skipped for list runs and kind 14.
            float tabPosition = indent + availableWidth + increaseWidth;

            this.tabIndex = 0;
            float stopPosition = tabPosition;
            boolean found = false;
            if (!this.inList && request.contentKind != 14) {
                float[] tabPositions = paragraph.tabOffsets;
                if (tabPositions != null) {
                    int count = tabPositions.length;
                    for (int i1 = 0; i1 < count; i1++) {
                        if (tabPositions[i1] >= tabPosition) {
                            stopPosition = tabPositions[i1];
                            this.tabIndex = paragraph.tabStyles[i1];
                            found = true;
                            break;
                        }
                    }
                }
            }

            // The gap reaches a found stop when alignToTabStop is set. Example: indent 10, width
            // 20, counted advance 15 gives position 45; stops at 30 and 60 give a gap of 15.
            if (!(tabPosition > stopPosition) && (tabPosition != stopPosition || found) && status.alignToTabStop) {
                // 对齐到制表位
                targetPos = stopPosition - tabPosition;
                
            } else {
                float viewPosition = gap + indent;

                if (this.inList) {
                    if (!status.paraAutoAlign || !(viewPosition >= stopPosition)) {
                        // List runs take the absolute difference between the first-line and left
                        // indents, in pixels, minus the counted advance, never below 0, unless
                        // auto-align applies and the view position reaches the stop.
                        targetPos = Math.max(0.0F, Math.abs(listLevel.getFirstLineIndentValue() - listLevel.getLeftIndentValue()) * MeasureUtil.pixelsPerPoint - increaseWidth); // choice: legacy indent/space read as the tab-stop (first line) and number position (left) values
                    } else {
                        targetPos = viewPosition - tabPosition;
                    }
                } else {
                    // 对齐到文档默认制表位
                    float docDefaultTab = attrs.getDocTab((WPDocument) doc) * MeasureUtil.pixelsPerPoint;
                    
                    if (docDefaultTab == 0.0F) {
                        // A zero default tab is treated as 1 pixel so the division below cannot be
                        // by zero.
                        docDefaultTab = 1.0F;
                    }
                    
                    if (!(tabPosition <= docDefaultTab)) {
                        // Moves to the next multiple of the default tab: with a tab of 36,
                        // position 80 gives (int)(80/36 + 1) = 3, so 108; position 72 also gives
                        // 108.
                        docDefaultTab *= (float) (int) (tabPosition / docDefaultTab + 1.0F);
                    }
                    
                    if (request.contentKind == 14) {
                        targetPos = docDefaultTab - tabPosition;
                    } else {
                        // flag is false when the view position lies before the tab position, when
                        // both it and the counted advance are 0, or when it lies at least 0.5
                        // before the stop. Unless auto-align, flag and a position inside the
                        // default tab all hold, the gap runs to the default stop.
                        boolean flag = viewPosition < tabPosition ? false
                                : (increaseWidth == 0.0F && viewPosition == 0.0F)
                                        || (!(viewPosition >= stopPosition) && !(stopPosition - viewPosition < 0.5F)) ? false : true;
                        if (!status.paraAutoAlign || !flag || !(viewPosition < docDefaultTab)) {
                            viewPosition = docDefaultTab;
                        }
                        targetPos = viewPosition - tabPosition;
                    }
                }
            }
        } else if (this.tabType == 1) {
            // Tab type 1 uses a fixed 3.5 for kind 27 and the width of one space otherwise; other
            // types get no gap.
            if (request.contentKind == 27) {
                targetPos = 3.5F;
            } else {
                targetPos = this.font.measureUnicodeChar(' ', this.charAttrs, this.farEast, 0);
            }
        } else
            targetPos = 0.0F;
        
        // Alignment 2 widens the gap so advance plus gap reaches availableWidth, then the gap
        // argument. Advance 20, gap 5, width 40 gives 20; a gap argument of 50 then makes it 30.
        if (status.alignment == 2) {
            if (resistance + targetPos < availableWidth)
                targetPos += availableWidth - resistance - targetPos;

            if (resistance + targetPos < gap)
                targetPos += gap - resistance - targetPos;
        } 
        this.textAdvance = resistance;
        this.gap = targetPos;

        if ((lineHeightStatus != 0) && (lineHeightStatus != 1)) {
        	// Vertical runs swap the axes: text keeps its cross size as width, while an image
        	// keeps its advance as width. The gap goes below for direction 2 with text direction 0
        	// or direction 3 with 1, and above otherwise.
        	this.width = imgDoc ? resistance : iWidth;
            this.height = imgDoc ? iWidth : resistance;
            if (((lineHeightStatus == 2) && (paragraph.textDirection == 0)) ||
            ((lineHeightStatus == 3) && (paragraph.textDirection == 1))) {
                this.insetD = targetPos;
            } else {
                this.insetU = targetPos;
            }
        
        } else {
        	// Horizontal runs use the advance as width and the cross size as height; the gap goes
        	// right for left-to-right text and left otherwise.
        	this.width = resistance;
            this.height = iWidth;
            if (paragraph.textDirection == 0) {
                this.insetR = targetPos;
            } else {
                this.insetL = targetPos;
            }
        }
        
        this.paintCache = null;
    }
    

    /**
     * 初始化对象
     * 
     * @param leaf
     *            对应的段落
     */
    public void setLeaf(Paragraph leaf){
        this.leaf = leaf;
    }
    
    @Override
    public boolean shouldAdjustPair(char ch1, char ch2, int direction, String name) {
        // Pairs are adjusted only when the document uses full/half-angle handling, FontNameUtil
        // accepts the pair, and name is not blank.
        return this.fullAngle && FontNameUtil.isAdjustablePair(ch1, ch2) && !FontNameUtil.isBlank(name);
    }
    
    @Override
    public int getTabStopCount(int arg){
        
        return 0;
    }

    @Override
    public boolean isAtomic() {
        return false;
    }

    @Override
    public byte getTabAlign() {

        return 0;
    }

    /** The document grid of the line the run lies in (the run keeps none of its own). */
    @Override
    public byte getGridType() {
        LayoutView line = getParent();
        // The line != this check stops a run that is its own parent from calling itself without
        // end; with no such line the grid type is 0.
        return line instanceof TextLayoutEngine && line != this ? ((TextLayoutEngine) line).getGridType() : 0;
    }

    /** The grid pitch of the line the run lies in (see getGridType). */
    @Override
    public float getGridPitch() {
        LayoutView line = getParent();
        return line instanceof TextLayoutEngine && line != this ? ((TextLayoutEngine) line).getGridPitch() : 0.0F;
    }

    @Override
    public int getTabStop(int arg){

        return 0;
    }
    
    @Override
    public void close() {
        
        // Closing is the same as disposing, so the run goes back to the pool.
        dispose();
    }

    @Override
    public float getLeading() {
        
        return 0;
    }

    @Override
    public synchronized void dispose() {
        
        // References are cleared before release, so a pooled run holds no document objects while
        // idle.
        clearFields();
        returnToPool();
    }

    /**
     * A fuller wipe than clearFields: sizes, flags, offsets and attributes all go back to their
     * defaults. freeFlag, memBlock and indexInBlock are left as they are, and visible ends up
     * false until layoutRun sets it.
     */
    public void reset(){
        clearFields();
        
        selected = false;

        width = 0;
        height = 0;

        textAdvance = 0;
        gap = 0;
        baseline = 0;
        
        anchor = 0;
        tabType = 0;
        inList = false;
        tabIndex = 0;
        textDirection = 0;
        direction = 0;
        viewFlags = 0;

        hasBackground = false;
        hidden = false;
        visible = false;
        styleFlags = 0; 
        farEast = false;
        fullAngle = false;
        renderFlags = 0;
        inPG = false;
        underlineWidth = 0.0F;
        underlineOffset = 0.0F;
        startOffset = 0;
        length = 0;
        strikeMismatch = false;
    }
    
    public boolean hasSpecialChars() {
        // True when any character other than U+3000 counts as Asian under the run's farEast
        // setting; image content always gives false.
        if(this.content instanceof char[]) {
            for(int index = 0; index < ((char[])content).length; index++) {
                if('\u3000' != ((char[])content)[index]) {
                    if(FontNameUtil.isAsianChar(((char[])content)[index], farEast)) {
                        return true;
                    }
                }
            }
        }
        return false;
        
    }
    
    /**
     * 取TAB区间与文本区间的合集
     */
    public float getTotalSpan() {
        float total;
        // Mirrors how layoutRun counted the advance. With advance 40 and gap 15: anchor 0 gives
        // 55, anchor 1 gives 35, anchor 2 gives 15.
        if(anchor == 2) {
            total = gap;
        }else {
            float offset = (anchor == 1 ? textAdvance / 2 : textAdvance);
            total = gap + offset;
        }
        return total;
    }
    
    @Override
    public float getAdjustPosition() {

        // Needs charAttrs, which is only set once layoutRun has run.
        return this.charAttrs.charPosition;
    }
    
    /**
     * 获取下边布局的空间（没有为0）
     */
    @Override
    public float getBottomInset() {
        return insetD;
    }
    
    @Override
    public View getContainer() {
        if(this.parent != null) {
            return this.parent.getContainer();
        }
        return null;
    }

    @Override
    public Object getCopy() {
        // The copy is built with new rather than taken from the pool, and carries only the
        // paragraph, location and baseline; size, font and content stay at their defaults.
        TextRun v= new TextRun(leaf);
        v.locX = locX;
        v.locY = locY;
        v.baseline = baseline;
        return v;
    }

    @Override
    public short getDirection() {
        return direction;
    }

    @Override
    public Document2 getDocument() {
        return this.parent != null ? this.parent.getDocument() : null;
    }
    
    @Override
    public float getHeight() {
        return height;
    }
    
    @Override
    public int getIndexInBlock() {
        return indexInBlock;
    }
    
    /**
     * 获取布局左上角x或y坐标（含margin）
     * @param axis 获取坐标轴，1为Y轴，其他为X轴
     * @return 此观察者（含margin）左上角坐标。
     */
    @Override
    public float getLayoutLocation(byte axis) {
        // The location moves back by the leading inset: locX 100 with insetL 12 gives 88.
        if( axis == 1 ){
            return locY - insetU;
        }else{
            return locX - insetL;
        }
    }
    
    /**
     * 获取布局宽度或高度（含margin）
     * @param axis 获取坐标轴，1为Y轴，其他为X轴
     * @return 此观察者含margin宽度或高度
     */
    @Override
    public float getLayoutSpan(byte axis) {
        // Width 50 with insetL 12 and insetR 8 gives a span of 70; axis 1 uses height with the top
        // and bottom insets instead.
        if( axis == 1 ){
            return height + insetU + insetD;
        }else{
            return width + insetL + insetR;
        }
    }
    
    @Override
    public float getLeftInset() {
        return insetL;
    }
    
    @Override
    public MemBlock getMemBlock() {
        return memBlock;
    }
    
    @Override
    public LayoutView getParent() {

        return parent;
    }
    
    @Override
    public float getRightInset() {
        return insetR;
    }
    
    @Override
    public float getTopInset() {
        return insetU;
    }
    
    @Override
    public int getType() {
        
        return 9;
    }
    
    @Override
    public ViewBounds getViewBounds(ViewBounds bounds) {

        // Fills the caller's object when one is given; the bounds leave out every inset.
        if(bounds == null) {
            bounds = new ViewBounds();
        }

        bounds.setBounds(locX, locY, width, height);

        return bounds;
    }
    @Override
    public float getWidth() {
        return width;
    }
    @Override
    public float getX() {
        return locX;
    }
    @Override
    public float getY() {
        return locY;
    }
    
    public float getTabExtra() {
        
        return gap;
    }
    
    public float getBaseline() {

        return baseline;
    }
    
    public Object getContent() {

        return content;
    }
    
    public CompositeFont getFontInfo() {

        return font;
    }
    
    public void returnToPool(){
        // Only a run marked in use is released, and the flag is then set, so repeated calls
        // release it at most once.
        if(!freeFlag){
            pool.release(this);
            freeFlag = true;
        }
    }
    
    @Override
    public synchronized void paint(Canvas canvas, FontGraphics g, PaintContext context, float originX, float originY, float fontScale) {
        
        // In gray mode the run's stored colour is replaced by grey (126,126,126) before any
        // drawing, and stays replaced after this call.
        if (AppSettings.isGrayMode()) {
            color = new com.android.a.a.g(126, 126, 126);
        }
        
        if ((content == null) || (hidden && !visible) || font == null)
            return;

        // Characters marked hidden are skipped when layoutRun set bit 28 for hidden-text hiding.
        if (charAttrs.hidden
                && FontNameUtil.hasBit(renderFlags, 28)) {
            return;
        }
        
        // A one-character presentation run is drawn only if BNUtility allows it. When a caret
        // exists, the caret dot must fall in [start, start + length), and the run is skipped when
        // the dot sits at its start while the mark lies outside it: start 10 with mark 5 and dot
        // 10 is skipped.
        if (inPG && length == 1) {
            if (BNUtility.isPaintBN(this) == false)  return;
            
            // 有光标时，项目号只在光标位于其所在段落时绘制
            WPCaretControl cv = (WPCaretControl) ((STWord) getContainer()).getCaret();
            if (cv != null) {
                long relativeOff = cv.getDot();
                long elementOffSet = startOffset;
                long elementEnd = length + elementOffSet;
                
                if (elementOffSet > relativeOff || relativeOff >= elementEnd) {
                    return;
                }
                
                long anchorOff = cv.getMark();
                if ((anchorOff < elementOffSet && relativeOff == elementOffSet) || (anchorOff >= elementEnd && relativeOff == elementOffSet)) {
                    return;
                }
            }
        }
            
        // The object from d_2.a(g) is handed back to d_2.a(g, clip) at every exit after this
        // point.
        Object clip = d_2.a(g);
        com.android.a.a.ae clipRect = g.getClipBounds();	// 获取CLIP区域
        com.android.a.a.g _color = g.getColor();
        
        if(hasBackground && clipRect != null) {
            g.setColor(com.android.a.a.g.d);
            g.fillRect(clipRect.a, clipRect.b, clipRect.c, clipRect.d);
            g.setColor(_color);
        }
        
        short alignment = DirectionUtil.toDirection(styleFlags, (byte) 0);
        byte verticalAlignment = DirectionUtil.toRotation(styleFlags, (byte) 0);
        
        // The parent must be set; the border of its child's child, when present, trims the
        // highlight rectangle below.
        LayoutView parent = getParent();
        LayoutView child = parent.getChildView();
        Recyclable child2 = null;
        if(child != null) {
            LayoutView c = child.getChildView();
            if(c != null) {
                child2 = c.getBorder();
            }
        }

        // 高亮背景
        if (highlightColor != null && child != null) {
            
            // h and w are the rectangle's left and top, while ty and tx are its width and height.
            // A vertical run takes its x extent from the child and its y extent from its own
            // layout span; a horizontal run does the opposite. Border spaces are taken off either
            // way.
            float w, h, tx, ty;
            
            if((direction != 0) && (direction != 1)){
                h = originX + child.getX();
                float location = getLayoutLocation((byte) 1);
                ty = child.getWidth();
                tx = getLayoutSpan((byte) 1);
                if(child.getDirection() == 2) {
                    w = location + originY;
                    if(child2 != null) {
                        w += ((ManagedBorderBox) child2).getTopSpace();
                        tx -= ((ManagedBorderBox) child2).getTopSpace() + ((ManagedBorderBox) child2).getBottomSpace();
                        ty -= ((ManagedBorderBox) child2).getLeftSpace();
                    }
                }else{
                    // When the child's offset would put the top above zero, the top is moved down
                    // by that offset and the height shrinks by the same amount.
                    if(location + child.getY() < 0.0F) {
                        location -= child.getY();
                        tx += child.getY();
                    }
                    
                    w = location + originY;
                    
                    if(child2 != null) {
                        w += ((ManagedBorderBox) child2).getTopSpace();
                        tx -= ((ManagedBorderBox) child2).getTopSpace() + ((ManagedBorderBox) child2).getBottomSpace();
                        ty -= ((ManagedBorderBox) child2).getLeftSpace();
                    }
                }
            }else{
                float location = getLayoutLocation((byte) 0);
                w = originY + child.getY();
                ty = getLayoutSpan((byte) 0);
                tx = child.getHeight();
                h = location + originX;
                if(child2 != null) {
                    h += ((ManagedBorderBox) child2).getLeftSpace();
                    ty -= ((ManagedBorderBox) child2).getLeftSpace() + ((ManagedBorderBox) child2).getRightSpace();
                    tx -= ((ManagedBorderBox) child2).getBottomSpace();
                }
            }
            
            com.android.a.a.g backgroundColor = g.getColor();
            g.setColor(this.highlightColor);
            // The right and bottom edges are scaled and then rounded separately, so adjacent runs
            // meet: left 10.4 and width 5.3 at scale 1 give a left of 10 and a width of 5.
            int left = (int) (h * fontScale);
            int top = (int) (w * fontScale);
            g.fillRect(left, top, (int) ((h + ty) * fontScale) - left, (int) ((w + tx) * fontScale) - top);
            g.setColor(backgroundColor);
            
        }
        
        // 负的边距时扩大剪切区域
        if((direction != 0) && (direction != 1)) {
            
            // Vertical runs with a negative left or right inset get a clip spanning the layout
            // span; the parent's leading and trailing insets are added for the last child, plus
            // one pixel on each side.
            if (clipRect != null && (insetL < 0 || insetR < 0)) {
                float UL = getLayoutLocation((byte) 0);
                boolean isLast = child != null && child.getNextView() == null;
                float t = direction != 3 && (!isLast || direction != 2) ? 0.0F : parent.getLeftInset();
                float SL = direction != 2 && (!isLast || direction != 3) ? 0.0F : parent.getRightInset();
                float SW = originX + UL;
                int UA = (int) ((SW - t) * fontScale); 
                int EP = (int) ((SW + getLayoutSpan((byte) 0) + SL) * fontScale);
                g.clipRect(UA - 1, clipRect.b, EP - UA + 2, clipRect.d);
            }
            
        } else if (clipRect != null && (insetU < 0 || insetD < 0) && !inPG) {
            // Horizontal runs outside a presentation do the same along y: the parent's top inset
            // is always added, and the bottom inset only for the last child.
            float UL = getLayoutLocation((byte) 1);
            float t = parent.getTopInset();
            
            float SL = (child != null && child.getNextView() == null) ? 
                    parent.getBottomInset() : 0.0F;
            int clipX = clipRect.a;
            float SW = originY + UL;
            int h = (int) ((SW - t) * fontScale);
            int EP = (int) ((SW + getLayoutSpan((byte) 1) + SL) * fontScale);
            g.clipRect(clipX, h - 1, clipRect.c, EP - h + 2);
        }

        float x = originX + locX;
        float y = originY + locY;
        com.android.a.a.k mDefaultFont = g.getFont();
        
        com.android.a.a.k font = this.font.getFont();
        
        // The font is rescaled for every paint with a scale other than 1; the stored run font
        // keeps its layout size.
        if(fontScale != 1) {
            font = FontCache.scaleFontSet((FontFamilyGroup)font, fontScale);
        }
        
        if(this.font == null) {

            d_2.a(g, clip);
            return;
        }
        
        g.setFont(font, charAttrs);
        
        int showType = g.getShowType();
        
        // Effects apply only in show type 0. A gradient fill's angle is turned for the run's
        // direction and set back once the fill paint is built; the outline angle is set back as
        // soon as its paint is made.
        if(textEffect != null && showType == 0) {
            float tx = 0;
            
            if (textEffect.fill != null && textEffect.fill.type == 2 && 
                    textEffect.fill.gradient != null) {
                tx = textEffect.fill.gradient.angle;
                textEffect.fill.gradient.angle = ViewUtil.adjustByDirection(direction, tx);
            }
            
            g.setTextEffectAttrs(textEffect);
            
            //Border
            if(textEffect.outline != null && textEffect.outline.gradient != null) {
                float old = textEffect.outline.gradient.angle;
                textEffect.outline.gradient.angle = ViewUtil.adjustByDirection(direction, old);
                
                g.setBorderPaint(FillAttrKit.createGradientPaint(textEffect.outline.gradient,
                        FontCache.getRectShape(x, y, width, height, fontScale)));
                
                textEffect.outline.gradient.angle = old;
            }
                    
            //Fill
            if (textEffect.fill != null && textEffect.fill.type > 0) {
                com.android.a.a.ae aRect;
                if(textEffect.fill.type == 1) {
                    // Fill types: 1 is a solid colour (the run colour when the fill has none), 2
                    // is a gradient kept in paintCache with new bounds, 3 is a pattern, and 4 is a
                    // picture. Any other case uses the plain run colour.
                    g.setPaint(textEffect.fill.solid.color != null ? textEffect.fill.solid.color : this.color);
                    
                }else if (textEffect.fill.type == 2) {
                    aRect = FontCache.getRectShape(x, y, width, height, fontScale);
                    
                    if (paintCache == null) {
                        this.paintCache = FillAttrKit.createGradientPaint(textEffect.fill.gradient, aRect);
                    } else {
                        this.paintCache.setBounds(aRect);
                    }
                    
                    g.setPaint(this.paintCache);
                    
                    if(textEffect.fill.gradient != null) {
                        textEffect.fill.gradient.angle = tx;
                    }
                    
                }else if (textEffect.fill.type == 3) {
                    aRect = FontCache.getRectShape(x, y, width, height, fontScale);
                    com.android.a.a.aa patternPaint = FillAttrKit.createPatternPaint(textEffect.fill.pattern, aRect);
                    g.setPaint(patternPaint);
                    
                }else if (textEffect.fill.type == 4) {
                    com.android.a.a.aa imagePaint = FillAttrKit.createPicturePaint(textEffect.fill.picture);
                    
                    g.setPaint(imagePaint);
                    
                }
            } else {
                g.setColor(this.color);
            }
            
        }else{
            g.setColor(this.color);
        }
        
        // Moves to the baseline along the cross axis; alignments 1 and 3 then start at the far end
        // of the advance, on x and y respectively.
        if (alignment != 0 && alignment != 1) {
            x += this.font.getAscent(charAttrs);
        }else{
            y += this.font.getAscent(charAttrs);
        }
        
        if (alignment == 1) {
            x += textAdvance;
        }else if(alignment == 3){
            y += textAdvance;
        }

        if(this.content instanceof char[]) {
            
            char[] word = (char[]) content;

            ViewUtil.layoutLeafChars(word, word.length, x, y, g, this.font, this, 0,
                    0, alignment, verticalAlignment, farEast, viewFlags, renderFlags, fontScale);
            drawUnderline(g, x, y, originX, originY, fontScale, hidden);
            
        }else if(this.content instanceof com.android.a.a.x) {
            
            // Scaled image sizes are floored at 1 pixel so a tiny run still draws.
            int newWidth = (int) (this.width * fontScale);
            if(newWidth < 1) {
                newWidth = 1;
            }
            
            int newHeight = (int) (this.height * fontScale);
            if(newHeight < 1) {
                newHeight = 1;
            }
            
            com.android.a.a.d.a matrix = g.getTransform();
            float imageX = originX + this.locX;
            float imageY = originY + this.locY;

            if(showType != 0) {

                // The recoloured buffer is built once, at the first paint's size, and reused by
                // later non-zero show types even after the scale changes.
                if (imageBuffer == null) {
                    (imageBuffer = new com.android.a.a.e.e(newWidth, newHeight, 2)).getGraphics()
                            .drawImage((com.android.a.a.x) content, 0, 0, newWidth, newHeight, null);

                    imageBuffer = ColorHelper.recolorImage((com.android.a.a.x) content, imageBuffer);
                }
                g.drawImage(imageBuffer, (int) (imageX * fontScale), (int) (imageY * fontScale), newWidth, newHeight, null);
                
            } else {
                // Show type 0 draws the original image under a temporary rendering hint, then
                // restores the earlier hints.
                com.android.a.a.af hints = g.getRenderingHints();
                g.setRenderingHint(com.android.a.a.af.x, com.android.a.a.af.A);
                g.drawImage((com.android.a.a.x) content, (int) (imageX * fontScale), (int) (imageY * fontScale), newWidth, newHeight, null);
                g.setRenderingHints(hints);
            }
            
            g.setTransform(matrix);
            drawUnderline(g, x, y, originX, originY, fontScale, hidden);
            
            // Draw horizontal adjustment line (when paint on office shape)
            if (alignment != 0 && alignment != 1) {
                // The shape line runs through the image's middle: half the width back on x for
                // vertical alignments, half the height down on y otherwise.
                x -= width / 2f;
            }else{
                y += height / 2f;
            }
            
            g.drawSomeLine4AutoShap(charAttrs, x, y, textAdvance, height, (short) verticalAlignment, fontScale);

        }
        
        g.setColor(_color);
        
        g.setFont(mDefaultFont);
        
        if(textEffect != null) {
            // Resets the graphics' text effect so later drawing by other views does not inherit
            // this run's effect.
            g.setTextEffectAttrs(ElementDecoration.EMPTY);
        }
        
        // 绘制制表符
        if (this.tabType == 0) {

            // The strike is removed for the leader only when strikeMismatch is set, and restored
            // afterwards.
            byte tab_strikeType = this.charAttrs.strike;

            if (this.strikeMismatch) {
                this.charAttrs.strike = 0;
            }

            float tabX = originX + this.locX;
            float tabY = originY + this.locY;
            int paintType;
            // The leader starts after the advance, on y for paint type 2 and on x for type 0;
            // types 3 and 1 start at the run origin. Vertical leaders also move right by a fifth
            // of the ascent.
            if (direction != 0 && direction != 1) {
                tabX += this.font.getAscent(this.charAttrs) * 0.2f;
                if ((direction == 2 && this.textDirection == 0)
                        || (direction == 3 && this.textDirection == 1)) {
                    tabY += this.textAdvance;
                    paintType = 2;
                } else
                    paintType = 3;

            } else {
                tabY += this.font.getAscent(this.charAttrs);
                if (this.textDirection == 0) {
                    tabX += this.textAdvance;
                    paintType = 0;
                } else
                    paintType = 1;

            }
            
            g.setFont(font, this.charAttrs);
            g.setColor(this.color);
            g.drawTab(tabX, tabY, gap, (short) paintType,
                    this.tabIndex, fontScale);
            g.setFont(mDefaultFont);
            g.setColor(_color);
            
            this.charAttrs.strike = tab_strikeType;

        }
        
        if(selected) {
            com.android.a.a.g dColor = g.getColor();
            g.setXORMode(com.android.a.a.g.j);
            // The XOR fill covers the run box without insets, so the tab gap is not inverted.
            g.fillRect((int) ((originX + locX) * fontScale), (int) ((originY + locY) * fontScale), (int) (width * fontScale), (int) (height * fontScale));
            g.setPaintMode();
            g.setColor(dColor);
        }

        d_2.a(g, clip);
        
    }
    
    /**
     * The timed overload draws nothing.
     */
    @Override
    public void paintTextAnimation(FontGraphics g, float originX, float originY, float fontScale, long duration, long actualTime, SimpleAttributeSet styleIds){}
    
    /**
     * Draws the run at the given origin rather than at locX/locY, optionally restyled by
     * attributeSet. The colour comes from key -303 when present, and the font is re-derived from
     * the set. getDocument needs a parent, so the run must be attached first.
     */
    @Override
    public void paintTextAnimation(FontGraphics g, float originX, float originY, float fontScale, SimpleAttributeSet attributeSet){
        
        if ((content == null) || (hidden && !visible) || font == null)
            return;

        // One-character runs are never animated.
        if(length == 1){
            return;
        }
        
        Document2 document = getDocument();
        AttributeStyleManager textAttributes = ((AttributeStyleManager) document.getAttributeStyleManager());
        CompositeFont sFont = this.font;
        com.android.a.a.g sColor = null; 
        
        if(attributeSet != null){
            
            if (attributeSet.contains(-303)) {
                sColor = textAttributes.getFontColor(attributeSet);
            }
            FontFamilyGroup cS = (FontFamilyGroup) sFont.getFont();
            
            cS = TextUtils2.applyFontAttributes(cS, document, attributeSet, 0);
            
            sFont = FontCache.getFontInfo(cS);
        }
        
        if(sColor == null) {
            sColor = this.color;
        }
        
        Object clip = d_2.a(g);
        com.android.a.a.g _color = g.getColor();
        short alignment = DirectionUtil.toDirection(styleFlags, (byte) 0);
        byte verticalAlignment = DirectionUtil.toRotation(styleFlags, (byte) 0);
        
        com.android.a.a.k mDefaultFont = g.getFont();
        
        com.android.a.a.k font = sFont.getFont();
        
        if(fontScale != 1) {
            font = FontCache.scaleFontSet((FontFamilyGroup)font, fontScale);
        }
        
        if(this.content instanceof char[]) {
            
            g.setFont(font, this.charAttrs);
            
            int showType = g.getShowType();
            if(textEffect != null && showType == 0) {
                float tx = 0;
                
                if (textEffect.fill != null && textEffect.fill.type == 2 && 
                        textEffect.fill.gradient != null) {
                    tx = textEffect.fill.gradient.angle;
                    textEffect.fill.gradient.angle = ViewUtil.adjustByDirection(direction, tx);
                }
                
                g.setTextEffectAttrs(textEffect);
                
                //Border
                if(textEffect.outline != null && textEffect.outline.gradient != null) {
                    float old = textEffect.outline.gradient.angle;
                    textEffect.outline.gradient.angle = ViewUtil.adjustByDirection(direction, old);
                    
                    // Gradient bounds here start at the passed origin instead of the run's
                    // location, matching where this method draws.
                    g.setBorderPaint(FillAttrKit.createGradientPaint(textEffect.outline.gradient,
                            FontCache.getRectShape(originX, originY, width, height, fontScale)));
                    
                    textEffect.outline.gradient.angle = old;
                }
                        
                //Fill
                if (textEffect.fill != null && textEffect.fill.type > 0) {
                    com.android.a.a.ae aRect;
                    if(textEffect.fill.type == 1) {
                        g.setPaint(textEffect.fill.solid.color != null ? textEffect.fill.solid.color : this.color);
                        
                    }else if (textEffect.fill.type == 2) {
                        aRect = FontCache.getRectShape(originX, originY, width, height, fontScale);
                        
                        if (paintCache == null) {
                            this.paintCache = FillAttrKit.createGradientPaint(textEffect.fill.gradient, aRect);
                        } else {
                            this.paintCache.setBounds(aRect);
                        }
                        
                        g.setPaint(this.paintCache);
                        
                        if(textEffect.fill.gradient != null) {
                            textEffect.fill.gradient.angle = tx;
                        }
                        
                    }else if (textEffect.fill.type == 3) {
                        aRect = FontCache.getRectShape(originX, originY, width, height, fontScale);
                        com.android.a.a.aa patternPaint = FillAttrKit.createPatternPaint(textEffect.fill.pattern, aRect);
                        g.setPaint(patternPaint);
                        
                    }else if (textEffect.fill.type == 4) {
                        com.android.a.a.aa imagePaint = FillAttrKit.createPicturePaint(textEffect.fill.picture);
                        g.setPaint(imagePaint);
                        
                    }
                } else {
                    g.setColor(sColor);
                }
                
            }else{
                g.setColor(sColor);
            }
            
            char[] word = (char[]) content;
            
            float x;
            float y;
            if(alignment != 0 && alignment != 1) {
                x = sFont.getAscent(this.charAttrs) + originX;
                y = originY;
            }else{
                y = sFont.getAscent(this.charAttrs) + originY;
                x = originX;
            }
            
            if(alignment == 1) {
                x = originX + textAdvance;
            }else if(alignment == 3) {
                y = textAdvance + originY;
            }
           
            // tx is measured with the restyled font and passed as the underline's start argument;
            // the underline length still comes from the run width only.
            float tx = ViewUtil.measureText(word, sFont, this.charAttrs, 0.0F, this, 0,
                    this.farEast, verticalAlignment, alignment, this.viewFlags, this.renderFlags);
            
            ViewUtil.layoutLeafChars(word, word.length, x, y, g, sFont, this, 0,
                    0, alignment, verticalAlignment, farEast, viewFlags, renderFlags, fontScale);
            drawUnderline(g, x, y, tx + x, y, fontScale, false);
            
            g.setColor(_color);
            g.setFont(mDefaultFont);
        
        }else if(this.content instanceof com.android.a.a.x) {
            
            int newWidth = (int) (this.width * fontScale);
            if(newWidth < 1) {
                newWidth = 1;
            }
            
            int newHeight = (int) (this.height * fontScale);
            if(newHeight < 1) {
                newHeight = 1;
            }
            
            // Animated images are drawn as the original, unrecoloured, at the passed origin.
            g.drawImage((com.android.a.a.x) content, (int) (originX * fontScale), (int) ((originY) * fontScale), newWidth, newHeight, null);
        }
        
        d_2.a(g, clip);
    }
    
    @Override
    public void setBottomInset(float inset) {
        insetD = inset;
    }
    
    @Override
    public void setBounds(float x, float y, float width, float height) {
        // Replaces the size computed by layoutRun; the insets are unchanged, so the layout span
        // still adds them.
        this.locX = x;
        this.locY = y;
        this.width = width;
        this.height = height;
    }
    
    @Override
    public void setDirection(short direction) {
        this.direction = direction;
    }
    
    /**
     * Set whether this element can be released
     * @param canbereleased
     */
    @Override
    public void setFreeFlag(boolean canbereleased) {
        freeFlag = canbereleased;
        
    }
    
    @Override
    public void setHeight(float height) {
        this.height = height;
    }
    
    @Override
    public void setIndexInBlock(int index) {
        indexInBlock = index;

    }
    
    @Override
    public void setLeftInset(float inset) {
        insetL = inset;
    }
    
    @Override
    public void setLocation(float locX, float locY) {
        this.locX = locX;
        this.locY = locY;
    }
    
    @Override
    public void setMemBlock(MemBlock block) {
        memBlock = block;
    }
    
    @Override
    public void setParent(LayoutView parent) {
        this.parent = parent;
    }

    @Override
    public void setRightInset(float set) {
        insetR = set;
    }

    @Override
    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }
    
    @Override
    public void setTopInset(float inset) {
        insetU = inset;

    }
    
    @Override
    public void setWidth(float width) {
        this.width = width;
    }

    @Override
    public void setX(float x) {
        this.locX = x;
    }
    
    @Override
    public void setY(float y) {
        this.locY = y;
    }

    // Run queries that the subclass TwoLineView overrides (its first-commit @Override members).

    /** Whether the line layout may split the run; TwoLineView, the two-line label, cannot be split. */
    public boolean isSplittable() {
        // A run of one character, or one that is empty, reports that it cannot be split.
        return length > 1; // choice: a run of more than one character can be split between them
    }

    /** The number of characters the run covers. */
    public int getCharCount() {
        // The long length is cast down, so a length beyond int range would not come back intact.
        return (int) length;
    }

    /** Whether the run's text holds only blanks (spaces, ideographic spaces); a bullet image or an empty run is not. */
    public boolean isSpace() {
        // Image content, or text with no characters, counts as not blank.
        if (!(content instanceof char[]) || ((char[]) content).length == 0) {
            return false;
        }
        for (char ch : (char[]) content) {
            if (ch != ' ' && ch != '\u3000') {
                return false;
            }
        }
        return true;
    }

    /** Moves the run's document start offset by shift, as ViewUtil.shiftOffsets moves its view's offset. */
    public void shift(long shift) {
        // Only the start offset moves; length, content and measured sizes are unchanged.
        startOffset += shift;
    }
}
