package emo.commonkit.font;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.android.a.a.aa;
import com.android.a.a.af;
import com.android.a.a.ag;
import com.android.a.a.k;
import com.android.a.a.m;
import com.android.a.a.q;
import com.android.internal.awt.AndroidGraphics2D;

import emo.commonkit.pool.MemBlock;
import emo.commonkit.pool.ObjectPool;
import emo.commonkit.pool.PooledItem;
import emo.image.ShapePaints;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.ElementDecoration;
import emo.simpletext.layout.StyleConstants;
import java.util.ArrayList;
import com.android.a.a.ah;
import com.android.a.a.e_2;
import com.android.a.a.g;
import com.android.a.a.x;
import com.android.a.a.c.d;
import com.android.a.a.d.a;
import com.android.a.a.e.e;
import com.android.a.a.e.w;
import emo.commonkit.MeasureUtil;
import java.text.AttributedCharacterIterator;
import com.android.a.a.ae;
import com.android.a.a.d.i;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import com.java.awt.TexturePaint;
import emo.ebeans.ThemeColors;
import app.shape.edit.CurveUtil;
import emo.elbow.ShapeObject;
import emo.gradient.ShapeFactory;
import java.util.Map;
import com.android.a.a.p;
import com.android.a.a.e.f;
import com.android.a.a.e.aj;
import com.android.a.a.e.a.b;
import java.lang.reflect.Method;
import emo.graphics.common.GUtilities;
import android.graphics.Region;
import android.graphics.Typeface;
import com.android.a.a.c_2;
import com.android.a.a.d_2;
import com.android.a.a.h;
import com.android.a.a.r;

public class FontGraphics extends q implements PooledItem, DeviceIdProvider {
    public static final int BITMAP_DEVICE = 2;
    public static final int PRINT_DEVICE = 1;
    public static final int SCREEN_DEVICE = 0;
    private static com.android.a.a.d.a SHEAR_AT2;
    private static char[] hyphens;
    private static int lastX0 = -1000;
    private static char[] mark;
    private static ArrayList<GlyphKey> reflectArray;
    private static ArrayList<GlyphKey> shadowArray;
    private static ArrayList<GlyphKey> shapeArray;
    public static com.android.a.a.d.a ANTICLOCKWISE_SHEAR_AT;
    public static ObjectPool eioGraphicsPool = new ObjectPool(5, 5);
    private static PooledItem eioGraphicsType = new FontGraphics();
    private aa borderPaint;
    private aa cachePaint;
    protected Canvas canvas;
    private byte charDirection;
    protected int deviceID;
    private Paint linePaint = new Paint();
    protected k font;
    private byte leafDir;
    private Path linePath;
    protected MemBlock block;
    private int fontSize;
    protected m fontMetrics;
    protected boolean freeFlag;
    protected int indexInBlock;
    protected boolean isCmpstFont;
    private boolean isPaintShading;
    private FontFamilyGroup cmpstFont;
    private com.android.a.a.d.a shearAffine;
    private boolean spaceShow;
    private Paint spaint;
    private boolean tabShow;
    public ElementDecoration textEffectAttrs = null;
    private com.android.a.a.g esealColor;
    private boolean grayFlag;
    protected int pageOrientation;
    protected int showType;
    private boolean returnShow;
    private int alpha = 255;
    private Paint shadingPaint = new Paint();
    private boolean isPaintRowCrunode;
    private boolean isPaintAutofitToTextUnderLine;
    private boolean isShapeDrawMode;
    private boolean isShowDashedFrame;
    private boolean isPrintTable;
    private float[] axis = new float[2];
    private String replaceFontName = null;
    private boolean needF0 = false;
    private int[] glyph = new int[1];
    private com.android.a.a.d.c mCurrClip;
    private Rect canvasRect = new Rect();
    /**
     * Single-char buffer shared by the per-char drawing loops and rewritten on every iteration. A
     * nested call into these loops on the same instance would overwrite it.
     */
    private char[] charArray = {' '};
    private char[] tabChars = new char[1];
    private CharStyle fontAttrs = CharStyle.DEFAULT;
    private com.android.a.a.d.a tempTransform = new com.android.a.a.d.a();
    q mGraphics;

    private void _drawStyleChars(q paramGraphics2, char[] paramArrayOfChar, int beginIndex, int endIndex, float x, float y, float z, k paramFontSpec, boolean paramBoolean1, int styleAttr, float factor, int beginIndex2, int charNo) {
        // The mapFont() result picks an in-place remap, so the caller's char array is modified
        // before drawing.
        int i = mapFont();
        switch (i) {
            case -1973574318:
                SymbolFontMapper.mapChars(paramArrayOfChar, -1973574318, this.needF0);
                break;
            case -1803656776:
                mapSpecialFont(paramArrayOfChar, -1803656776, this.needF0);
                break;
            case -1338801284:
                SymbolFontMapper.mapChars(paramArrayOfChar, -1338801284, this.needF0);
                break;
            case -723146697:
                mapSpecialFont(paramArrayOfChar, -723146697, this.needF0);
                break;
            case 1862291946:
                mapSpecialFont(paramArrayOfChar, 1862291946, this.needF0);
                break;
            default:
                break;
        }

        // Text effects take precedence. The chars are drawn once in the effect color, then the
        // color, paint and rendering hint are restored and no bold or italic styling runs.
        if (this.textEffectAttrs != null && (this.textEffectAttrs.zoom > 0.0F || this.textEffectAttrs.style != null && this.textEffectAttrs.style.size > 0)) {
            paramGraphics2.setRenderingHint(af.b, af.c);
            aa localPaint = paramGraphics2.getPaint();
            com.android.a.a.g localColor = paramGraphics2.getColor();
            if (this.textEffectAttrs.zoom > 0.0F) {
                paramGraphics2.setColor(this.textEffectAttrs.ruler);
            } else if (this.textEffectAttrs.frame != null) {
                if (this.textEffectAttrs.frame.type == 3) {
                    paramGraphics2.setColor(com.android.a.a.g.k);
                } else if (this.textEffectAttrs.frame.type == 4) {
                    paramGraphics2.setColor(this.textEffectAttrs.frame.borderColor);
                }
            }
            paramGraphics2.drawChars(paramArrayOfChar, beginIndex, endIndex, beginIndex2, charNo);
            paramGraphics2.setColor(localColor);
            paramGraphics2.setPaint(localPaint);
            paramGraphics2.setRenderingHint(af.b, af.d);
            return;
        }
        // Shadow goes first so the outline is painted over it. Bitmap devices skip the shadow.
        if (fontAttrs.effectType == 1 && fontAttrs.shadow) {
            if (this.showType != BITMAP_DEVICE) {
                drawShadowChars(paramGraphics2, paramArrayOfChar, beginIndex, endIndex, beginIndex2, charNo, paramBoolean1, styleAttr, factor);
            }
            drawOutline(paramGraphics2, paramArrayOfChar, beginIndex, endIndex, beginIndex2, charNo, paramFontSpec, paramBoolean1, styleAttr);
        } else if (fontAttrs.effectType == 1) {
            drawOutline(paramGraphics2, paramArrayOfChar, beginIndex, endIndex, beginIndex2, charNo, paramFontSpec, paramBoolean1, styleAttr);
        } else if (fontAttrs.shadow) {
            if (this.showType != BITMAP_DEVICE) {
                drawShadowChars(paramGraphics2, paramArrayOfChar, beginIndex, endIndex, beginIndex2, charNo, paramBoolean1, styleAttr, factor);
            }
            paramGraphics2.drawChars(paramArrayOfChar, beginIndex, endIndex, beginIndex2, charNo);
        } else {
            // The current color is saved before each override so it can be put back after drawing.
            com.android.a.a.g localColor = null;
            if (this.showType != BITMAP_DEVICE) {
                if ((fontAttrs.effectType == 3) || (fontAttrs.effectType == 2)) {
                    localColor = paramGraphics2.getColor();
                    paramGraphics2.setColor(StyleConstants.GRAY_COLOR);
                }
            }

            if (this.showType == BITMAP_DEVICE) {
                localColor = paramGraphics2.getColor();
                paramGraphics2.setColor(com.android.a.a.g.k);
            }
            if (this.esealColor != null) {
                localColor = paramGraphics2.getColor();
                paramGraphics2.setColor(this.esealColor);
            }
            paramGraphics2.drawChars(paramArrayOfChar, beginIndex, endIndex, beginIndex2, charNo);
            if (this.esealColor != null) {
                paramGraphics2.setColor(localColor);
            }
            // The main glyphs are drawn gray. The extra grave pass runs after the original color
            // is restored.
            if (this.showType != BITMAP_DEVICE) {
                if ((fontAttrs.effectType == 3) || (fontAttrs.effectType == 2)) {
                    if (localColor != null) {
                        paramGraphics2.setColor(localColor);
                    }
                    drawGraveChars(paramGraphics2, paramArrayOfChar, beginIndex2, charNo, 1.0F, paramFontSpec, paramBoolean1, styleAttr);
                }
            }
            if (localColor != null) {
                paramGraphics2.setColor(localColor);
            }
        }
    }

    private boolean changeCanavs(byte paramByte, float paramFloat1, float paramFloat2, boolean isVer, boolean cjk) {
        if (fontAttrs.scale != 1.0F) {
            spaint.setTextScaleX(fontAttrs.scale);
        }
        // The byte holds two directions: the low value and the high nibble. (byte)(0x13 >> 4) is
        // 1, so 0x13 rotates 90 degrees just like 1. A true result means canvas.save() ran, so the
        // caller must pass it to restoreCanvas to keep save/restore balanced.
        if ((paramByte == 1) || ((byte) (paramByte >> 4) == 1)) {
            canvas.save();
            canvas.rotate(90.0F, paramFloat1, paramFloat2);
            return true;
        }
        if (paramByte == 3) {
            canvas.save();
            canvas.rotate(-90.0F, paramFloat1, paramFloat2);
            return true;
        }
        return false;
    }

    private void closeRenderingHint(boolean paramBoolean1, float scale, int paramInt) {
        // Nothing changes when flag 25 is set.
        if (FontNameUtil.hasBit(paramInt, 25)) {
            return;
        }
        boolean b = false;
        if (fontAttrs.strikeMode != 0) { // choice: strikeMode is the superscript/subscript kind (attribute -297) that the style fillers (STAttrStyleManager/AttributeStyleManager getCharFontAttrsForView, TextRun) set; the session's scriptType is joined onto it
            // With a strike mode set, the size is halved before the threshold checks, so a 40
            // becomes 20.
            scale /= 2.0F;
        }
        if (FontNameUtil.getHintMode() == FontNameUtil.HINT_MODE_BY_SIZE) {
            // CJK text checks bits 0x10000 and 0x20000 in that order. Other text treats either bit
            // (mask 0x60000) as large, and 0x100000 as always on. The hint is only ever set here,
            // never cleared.
            if (paramBoolean1) {
                if ((paramInt & 0x10000) != 0) {
                    b = scale > StyleConstants.SMALL_FONT_SIZE;
                } else if ((paramInt & 0x20000) != 0) {
                    b = scale > StyleConstants.LARGE_FONT_SIZE;
                } else {
                    b = scale > StyleConstants.BODY_FONT_SIZE;
                }
            } else if ((paramInt & 0x60000) != 0) {
                b = scale > StyleConstants.LARGE_FONT_SIZE;
            } else if ((paramInt & 0x100000) != 0) {
                b = true;
            } else {
                b = scale > StyleConstants.TITLE_FONT_SIZE;
            }
            if (b) {
                mGraphics.setRenderingHint(af.n, af.p);
            }
        } else if (FontNameUtil.getHintMode() == FontNameUtil.HINT_MODE_ALWAYS) {
            mGraphics.setRenderingHint(af.n, af.p);
        }
    }

    /**
     * A null config falls back to ARGB_4444. A recycled source gives a blank bitmap of the target
     * size, not an exception.
     */
    private static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix m) {
        Bitmap result = null;
        android.graphics.Canvas canvas = new android.graphics.Canvas();
        Paint paint;
        Bitmap.Config config = source.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_4444;
        }
        if (m == null || m.isIdentity()) {
            result = Bitmap.createBitmap(width, height, config);
            paint = null;
        } else {
            // The output is sized to the transformed bounds: a 100x50 region rotated 90 degrees
            // gives a 50x100 bitmap. Translating by -left/-top moves the transformed content to
            // the origin.
            RectF rect = new RectF(0, 0, width, height);
            m.mapRect(rect);
            result = Bitmap.createBitmap(Math.round(rect.width()), Math.round(rect.height()), config);
            canvas.translate(-rect.left, -rect.top);
            canvas.concat(m);
            paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            // Anti-aliasing is only needed when the matrix rotates or skews, so edges are no
            // longer axis-aligned.
            if (!m.rectStaysRect()) {
                paint.setAntiAlias(true);
            }
        }
        result.setDensity(source.getDensity());
        canvas.setBitmap(result);
        Rect srcR = new Rect(x, y, x + width, y + height);
        RectF dstR = new RectF(0, 0, width, height);
        if (!source.isRecycled()) {
            canvas.drawBitmap(source, srcR, dstR, paint);
        }
        return result;
    }

    /**
     * Instances come from eioGraphicsPool, using eioGraphicsType as the pooled type.
     */
    public static FontGraphics createGraphics(Context ctx, Canvas g) {
        FontGraphics fgs = (FontGraphics) eioGraphicsPool.acquire(eioGraphicsType);
        Paint paint = new Paint();
        fgs.setDelegate(AndroidGraphics2D.getInstance(ctx, g, paint));
        fgs.init(ctx, g, paint);
        return fgs;
    }

    public static FontGraphics createGraphics(Context ctx, Canvas g, Paint paint) {
        FontGraphics fgs = (FontGraphics) eioGraphicsPool.acquire(eioGraphicsType);
        fgs.setDelegate(AndroidGraphics2D.getInstance(ctx, g, paint));
        fgs.init(ctx, g, paint);
        return fgs;
    }

    /**
     * This variant skips init(). The canvas is resolved from the wrapped graphics, and a fresh
     * Paint is created.
     */
    public static FontGraphics createGraphics(q g) {
        FontGraphics fgs = (FontGraphics) eioGraphicsPool.acquire(eioGraphicsType);
        fgs.setDelegate(g);
        fgs.canvas = ShapePaints.resolveCanvas(g);
        fgs.spaint = new Paint();
        return fgs;
    }

    /**
     * The delegate is the given graphics, but init() still uses the separate canvas passed in.
     */
    public static FontGraphics createGraphics(q testG, Context ctx, Canvas g) {
        FontGraphics fgs = (FontGraphics) eioGraphicsPool.acquire(eioGraphicsType);
        Paint paint = new Paint();
        fgs.setDelegate(testG);
        fgs.init(ctx, g, paint);
        return fgs;
    }

    private void draw0(ag path) {
        if (canvas != null) {
            // The instance alpha is applied only for this stroke. linePaint's own alpha is put
            // back afterwards.
            int paintAlpha = linePaint.getAlpha();
            linePaint.setAlpha(alpha);
            ShapePaints.strokePath(ShapePaints.toAndroidPath(path), canvas, linePaint, cachePaint);
            linePaint.setAlpha(paintAlpha);
        } else {
            mGraphics.draw(path);
        }
    }

    private void draw3DRect0(int x, int y, int width, int height, boolean raised) {
        mGraphics.draw3DRect(x, y, width, height, raised);
    }

    private void drawAAFS(q g, int x, int y, int dfa, int w, boolean ver) {
        // w is halved. For dfa=20 and w=8: the stem goes to y-16, and the triangle has its apex at
        // y-24 and its base from x-4 to x+4 at y-16.
        w = w / 2;

        int newY = y - (dfa - w);
        g.drawLine(x, y, x, newY);
        int[] xPoints = new int[3];
        xPoints[0] = x;
        xPoints[1] = x - w;
        xPoints[2] = x + w;
        int[] yPoints = new int[3];
        yPoints[0] = y - dfa - w;
        yPoints[1] = newY;
        yPoints[2] = newY;
        // Drawing the outline and then filling it covers the edge pixels too.
        g.drawPolygon(xPoints, yPoints, 3);
        g.fillPolygon(xPoints, yPoints, 3);
    }

    private void drawArc0(int x, int y, int width, int height, int startAngle, int arcAngle) {
        mGraphics.drawArc(x, y, width, height, startAngle, arcAngle);
    }

    private void drawASS(q g, int x, int y, int dfa, int w, boolean ver) {
        int half = w / 2;
        // The square spans y-dfa-half to y-dfa+half. The stem stops getOriginalAscent()/24 below
        // it: with dfa=20, w=8 and ascent 48, the square runs from y-24 to y-16 and the stem ends
        // at y-14.
        g.drawLine(x, y, x, y - (dfa - half) + getOriginalAscent() / 24);
        g.drawRect(x - half, y - (dfa + half), w, w);
    }

    private void drawChars0(char[] chars, int start, int length, int x, int y) {
        // drawX is where the next drawn char starts; totalLength also counts the skipped chars
        int drawX = x;
        int totalLength = x;
        int styleAttr = 0;
        for (int i = start; i < start + length; i++) {
            // Skipped chars are not drawn, but their width still counts toward totalLength.
            if (!FontNameUtil.isSkippedChar(chars[i])) {
                if (FontNameUtil.isAsianChar(chars[i], false)) {
                    int width;
                    // Once 0x800 is set it stays set for every later Asian char in this call. The
                    // width then comes from the fallback font named in the literal.
                    if (!FontFileParseKit.canDisplay()) {
                        styleAttr |= 0x800;
                        width = FontCache.getFontMetrics("\u5b8b\u4f53", 0, this.font.k()).charWidth(chars[i]);
                    } else {
                        width = fontMetrics.charWidth(chars[i]);
                    }
                    int newWidth = totalLength + width;
                    drawCharsInAsianFont0(chars, i, 1, drawX, y, 0.0f, 0.0f, (short) 0, styleAttr, 1);
                    drawX = newWidth;
                } else {
                    boolean isArab = FontNameUtil.isArabicChar(chars[i]);
                    if (isArab) {
                        drawCharsInArabFont0(chars, i, 1, drawX, y, 0.0f, (short) 0, 0, 1);
                    } else {
                        // 0x80 suppresses the emphasis mark, as the Arabic loops check.
                        drawCharsInNormalFont0(chars, i, 1, drawX, y, 0.0f, 0.0f, (short) 0, 128, 1);
                    }
                    drawX = totalLength + fontMetrics.charWidth(chars[i]);
                }
                totalLength = drawX;
            } else {
                totalLength += fontMetrics.charWidth(chars[i]);
            }
        }
        // The width covers the whole run, skipped chars included.
        int width = totalLength - x;
        if (fontAttrs.strike == 1) {
            drawSingleStrikeThrough4Latin(drawX, y, width, (short) 0, 1);
        } else if (fontAttrs.strike == 2) {
            drawDoubleStrikeThrough4Latin(drawX, y, width, (short) 0, 1);
        }
        if (fontAttrs.underline >= 1) {
            drawUnderline0(drawX, y, width, false, 1, 1);
        }
    }

    private void drawCharsInArabFont0(char[] chars, int start, int length, float x, float y, float pw, short typeset, int fontAttrs, float factor) {
        // Coordinates are scaled by factor here. Typeset 0 means horizontal, any other value
        // vertical.
        x *= factor;
        y *= factor;
        pw *= factor;
        if (typeset == 0) {
            drawCharsInArabFont4Hor(chars, start, length, x, y, pw, typeset, fontAttrs, factor);
        } else {
            drawCharsInArabFont4Ver(chars, start, length, x, y, pw, typeset, fontAttrs, factor);
        }
    }

    private void drawCharsInArabFont4Hor(char[] paramArrayOfChar, int beginIndex, int endIndex, float x, float y, float advanceWidth, short paramShort, int fontAttrs, float factor) {
        float offsetX = x;
        k localFontSpec = null;
        for (int i = beginIndex; i < beginIndex + endIndex; i++) {
            charArray[0] = paramArrayOfChar[i];
            // With direction 3, each char moves right by 0.9 of the font size, and y drops by
            // fontSize/5 in integer division (12 gives 2).
            if (this.charDirection == 3) {
                offsetX += (float) resetXAxisToFont(fontSize * 0.9F);
                y += (float) (fontSize / 5);
            }
            float offsetY = resetYAxisFromFont(fontSize, y);
            int markWidth = 0;
            if ((this.fontAttrs.size > 0) && ((fontAttrs & 0x80) == 0) && (charArray[0] != '\n')) {
                markWidth = fontMetrics.charWidth(charArray[0]);
                drawEmphasisMark(offsetX, offsetY, fontSize, markWidth, false, fontAttrs, 0.0f, false);
            }
            // The font is resolved once, from the first char, and reused for the rest of the run.
            if (localFontSpec == null) {
                localFontSpec = getDirectionFont(offsetX, offsetY, (isCmpstFont) ? cmpstFont.arabFamily : font, charDirection, false, false, fontAttrs);
            }
            // The font is set only when it differs from the current one.
            if (mGraphics.getFont() != localFontSpec) {
                mGraphics.setFont(localFontSpec);
            }
            // Each hint open is paired with a close, and each canvas change with a restore, around
            // a single char.
            openRenderingHint(false, fontSize, fontAttrs, false);
            boolean b = changeCanavs(charDirection, offsetX, offsetY, false, false);
            drawStyleChars(charArray, 0, 1, offsetX, offsetY, advanceWidth, localFontSpec, false, fontAttrs, factor);
            restoreCanvas(b);
            closeRenderingHint(false, fontSize, fontAttrs);
            drawSomeLine4Latin(paramArrayOfChar, beginIndex, endIndex, x, offsetY, paramShort, advanceWidth, fontAttrs, factor);
        }
    }

    private void drawCharsInArabFont4Ver(char[] paramArrayOfChar, int beginIndex, int endIndex, float x, float y, float advanceWidth, short paramShort, int fontAttrs, float factor) {
        // Typeset 2 adjusts y once; other vertical typesets adjust x. After that, positions come
        // per char from resetAxisForVertical.
        if (paramShort == 2) {
            y = resetYAxisFromFont(fontSize, y);
        } else {
            x = resetXAxisFromFont(fontSize, x);
        }
        k localFontSpec = null;
        for (int i = beginIndex; i < beginIndex + endIndex; i++) {
            float[] arrayOfFloat = resetAxisForVertical(x, y, fontSize, paramShort, true);
            float offsetX = arrayOfFloat[0];
            float offsetY = arrayOfFloat[1];
            charArray[0] = paramArrayOfChar[i];
            int markWidth = 0;
            if ((this.fontAttrs.size > 0) && ((fontAttrs & 0x80) == 0) && (charArray[0] != '\n')) {
                markWidth = fontMetrics.charWidth(charArray[0]);
                drawEmphasisMark(offsetX, offsetY, fontSize, markWidth, true, fontAttrs, 0.0f, false);
            }
            if (localFontSpec == null) {
                localFontSpec = getDirectionFont(offsetX, offsetY, (isCmpstFont) ? cmpstFont.arabFamily : font, charDirection, true, false, fontAttrs);
            }
            if (localFontSpec != mGraphics.getFont()) {
                mGraphics.setFont(localFontSpec);
            }
            openRenderingHint(false, fontSize, fontAttrs, false);
            boolean b = changeCanavs(charDirection, offsetX, offsetY, true, false);
            drawStyleChars(charArray, 0, 1, offsetX, offsetY, advanceWidth, localFontSpec, false, fontAttrs, factor);
            restoreCanvas(b);
            closeRenderingHint(false, fontSize, fontAttrs);
            drawSomeLine4Latin(charArray, 0, 1, offsetX, offsetY, paramShort, advanceWidth, fontAttrs, factor);
        }
    }

    private void drawCharsInAsianFont0(char[] chars, int start, int length, float x, float y, float width, float paramFloat2, short paramShort, int fontAttrs, float factor) {
        x *= factor;
        y *= factor;
        width *= factor;
        if (paramShort == 0) {
            drawCharsInAsianFont4Hor(chars, start, length, x, y, width, paramFloat2, paramShort, fontAttrs, factor);
        } else {
            drawCharsInAsianFont4Ver(chars, start, length, x, y, width, paramFloat2, paramShort, fontAttrs, factor);
        }
    }

    private void drawCharsInAsianFont4Hor(char[] chars, int start, int length, float x, float y, float paramFloat2, float paramFloat3, short paramShort, int fontAttrs, float factor) {
        float offsetX = x;
        k localFontSpec = null;
        for (int i = start; i < start + length; i++) {
            charArray[0] = chars[i];
            // The vertical-form substitute is used only when the high nibble of charDirection is
            // 3. The emphasis mark width below is measured on the substituted char.
            if (FontNameUtil.hasVerticalForm(chars[i])) {
                if (((byte) (this.charDirection >> 4)) == 3) {
                    charArray[0] = FontNameUtil.toVerticalForm(chars[i]);
                }
            }
            if (this.charDirection == 3) {
                offsetX += (float) resetXAxisToFont(fontSize * 0.9F);
                // fontSize/8 is integer division, so 16 gives 2.
                y += (float) (fontSize / 8);
            }
            float offsetY = resetYAxisFromFont(fontSize, y);
            float charY = offsetY;
            // The horTranslateAxis result replaces offsetX for this char and all later ones. charY
            // applies to this char only.
            if ((FontNameUtil.isShiftedChar(chars[i])) || (FontNameUtil.isShiftedSymbol(chars[i]))) {
                float[] arrayOfFloat = horTranslateAxis(offsetX, offsetY, chars[i], this.charDirection, fontSize);
                offsetX = arrayOfFloat[0];
                charY = arrayOfFloat[1];
            }
            int markWidth = 0;
            if (this.fontAttrs.size > 0) {
                markWidth = fontMetrics.charWidth(charArray[0]);
                // The mark is placed at the run start x on the unshifted baseline, not at the
                // shifted glyph position.
                drawEmphasisMark(x, offsetY, fontSize, markWidth, false, fontAttrs, paramFloat3, true);
            }
            float i2 = fontSize;
            // With 0x1000, the size used for the hint thresholds is multiplied by the transform's
            // b() value.
            if ((fontAttrs & 0x1000) != 0) {
                com.android.a.a.d.a localAffineTransform = mGraphics.getTransform();
                if (localAffineTransform != null) {
                    i2 = (float) (i2 * localAffineTransform.b());
                }
            }
            if (localFontSpec == null) {
                localFontSpec = handleCJKFont(chars, offsetX, charY, fontAttrs, i, false);
            }
            if (localFontSpec != mGraphics.getFont()) {
                mGraphics.setFont(localFontSpec);
            }
            openRenderingHint(true, i2, fontAttrs, false);
            boolean b = changeCanavs(this.charDirection, offsetX, charY, false, true);
            drawStyleChars(charArray, 0, 1, offsetX, charY, paramFloat2, localFontSpec, false, fontAttrs, factor);
            restoreCanvas(b);
            closeRenderingHint(true, i2, fontAttrs);
            drawSomeLine4Asian(chars, start, length, x, offsetY, paramShort, paramFloat2, fontAttrs, factor);
        }
    }

    /**
     * Draws a vertical CJK run one character at a time. Each character gets its own punctuation
     * swap, rotation offset, emphasis mark and decoration lines.
     */
    private void drawCharsInAsianFont4Ver(char[] buf, int off, int len, float x, float y, float maxWidth, float origPtY,
                                          short pgDirection, int attributes, float zoom) {
        // Direction 2 shifts the baseline on y, and any other vertical direction shifts x.
        if (pgDirection == 2) {
            y = resetYAxisFromFont(fontSize, y);
        } else {
            x = resetXAxisFromFont(fontSize, x);
        }
        k font = null;

        for (int i = off; i < off + len; i++) {

            float[] tmpXY = resetAxisForVertical(x, y, fontSize, pgDirection, false); // 还原真正坐标
            float tmpX = tmpXY[0], tmpY = tmpXY[1];

            charArray[0] = buf[i];
            //  竖排标点转化
            if (FontNameUtil.hasVerticalForm(buf[i])
                    && (byte) (charDirection >> 4) != 1
                    && (byte) (charDirection & 0x0F) != 3
                    && pgDirection != 2) {
                // Vertical punctuation forms are used only when the high nibble of charDirection
                // is not 1, the low nibble is not 3 and the page direction is not 2.
                charArray[0] = FontNameUtil.toVerticalForm(buf[i]);
            }
            float fixX = tmpX;
            float fixY = tmpY;
            // 竖排中需旋转的字符，重新计算坐标
            if (pgDirection != 2 && FontNameUtil.isRotatedInVertical(buf[i])) {
                // Rotated characters get their own offsets only when the page direction is not 2.
                // The emphasis mark below still uses the unrotated tmpX, tmpY.
                float[] xy = verTranslateAxis(tmpX, tmpY, buf[i], charDirection, fontSize, cmpstFont);
                fixX = xy[0];
                fixY = xy[1];
            }

            // 竖排着重号
            if (fontAttrs.size > 0 && (attributes & 0x80) == 0 && charArray[0] != '\n') {
                int width = fontMetrics.charWidth(charArray[0]);
                drawEmphasisMark(tmpX, tmpY, fontSize, width, true, attributes, origPtY, true);
            }

            // The font is chosen once, from the first character of the run, and reused for every
            // later character.
            if (font == null) {
                font = handleCJKFont(buf, fixX, fixY, attributes, i, true);
            }
            if (font != mGraphics.getFont()) {
                mGraphics.setFont(font);
            }

            // 字符锐化处理
            openRenderingHint(true, fontSize, attributes, false);

            // 文字多个方向显示处理
            boolean needRestore = changeCanavs(charDirection, fixX, fixY, true, true);

            drawStyleChars(charArray, 0, 1, fixX, fixY, maxWidth, font, false, attributes, zoom);

            // Undoes changeCanavs only when it reported a change. The rendering hint is closed
            // after this, so the two stay nested.
            restoreCanvas(needRestore);
            closeRenderingHint(true, fontSize, attributes);

            // Decoration lines are placed from the unrotated position, not from fixX, fixY.
            drawSomeLine4Asian(charArray, 0, 1, tmpX, tmpY, pgDirection, maxWidth, attributes, zoom);
        }
    }

    /**
     * 用挑选好的印地语字体绘制印地语字符序列.
     */
    private void drawCharsInHindiFont0(char[] buf, int off, int len,
                                       float x, float y, float maxWidth, float origPtY,
                                       short pgDirection, int attributes, float zoom) {
        // 按缩放比例换算坐标
        x *= zoom;
        y *= zoom;
        maxWidth *= zoom;

        // x, y and maxWidth are scaled here (x 40 at zoom 1.5 becomes 60), while origPtY stays
        // unscaled. Only direction 0 is horizontal.
        if (pgDirection == 0) {
            drawCharsInHindiFont4Hor(buf, off, len, x, y, maxWidth, origPtY, pgDirection, attributes, zoom);
        } else {
            drawCharsInHindiFont4Ver(buf, off, len, x, y, maxWidth, origPtY, pgDirection, attributes, zoom);
        }
    }

    /**
     * 水平印地语文本绘制
     */
    private void drawCharsInHindiFont4Hor(char[] buf, int off, int len, float x, float y, float maxWidth, float origPtY,
                                          short pgDirection, int attributes, float zoom) {
        float fixX = x;

        if (charDirection == 3) {
            fixX += resetXAxisToFont(fontSize * 0.90f);
            // This uses integer division: size 12 adds 2, size 14 adds 2, size 4 adds 0.
            y += fontSize / 5;
        }

        float fixY = resetYAxisFromFont(fontSize, y);

        float tmp = fontSize;
        // With bit 0x1000 set, only the size handed to the rendering hint is multiplied by
        // tran.b(). A null transform leaves it at fontSize.
        if ((attributes & 0x1000) != 0) {
            com.android.a.a.d.a tran = mGraphics.getTransform();
            if (tran != null) {
                tmp *= tran.b();
            }
        }
        // Unlike the Latin path, the whole run goes to drawStyleChars in one call, with one font
        // chosen for index 0.
        charArray[0] = buf[0];
        k font = handleLatinFont(buf, fixX, fixY, attributes, 0, false, false);
        if (mGraphics.getFont() != font) {
            mGraphics.setFont(font);
        }
        openRenderingHint(false, tmp, attributes, false);
        boolean needRestore = changeCanavs(charDirection, fixX, fixY, false, false);
        drawStyleChars(buf, off, len, fixX, fixY, maxWidth, font, true, attributes, zoom);

        restoreCanvas(needRestore);
        closeRenderingHint(false, tmp, attributes);

        drawSomeLine4Latin(buf, off, len, x, fixY, pgDirection, maxWidth, attributes, zoom);

    }

    /**
     * 竖排印地语文本绘制
     */
    private void drawCharsInHindiFont4Ver(char[] buf, int off, int len, float x, float y, float maxWidth, float origPtY,
                                          short pgDirection, int attributes, float zoom) {
        if (pgDirection == 2) {
            y = resetYAxisFromFont(fontSize, y);
        } else {
            x = resetXAxisFromFont(fontSize, x);
        }
        k font = null;
        // The mask 0x16 covers bits 0x02, 0x04 and 0x10, and any of them counts as bold for
        // character mapping.
        boolean isBoldStyle = (attributes & 0x16) != 0;
        float[] tmpXY = resetAxisForVertical(x, y, fontSize, pgDirection, false); // 还原真正坐标
        float tmpX = tmpXY[0], tmpY = tmpXY[1];
        charArray[0] = FontNameUtil.mapStyledChar(charArray[0], isBoldStyle, attributes);

        // 着重号
        if (fontAttrs.size > 0 && (attributes & 0x80) == 0 && charArray[0] != '\n') {
            int width = fontMetrics.charWidth(charArray[0]);
            // Vertical emphasis marks move left by fontSize / 4 in integer division, which is 2
            // pixels at size 10.
            drawEmphasisMark(tmpX - fontSize / 4, tmpY, fontSize, width, true, attributes, origPtY, false);
        }
        font = handleLatinFont(buf, tmpX, tmpY, attributes, 0, true, false);
        if (font != mGraphics.getFont()) {
            mGraphics.setFont(font);
        }
        openRenderingHint(false, fontSize, attributes, false);
        boolean needRestore = changeCanavs(charDirection, tmpX, tmpY, true, false);
        drawStyleChars(buf, off, len, tmpX, tmpY, maxWidth, font, true, attributes, zoom);

        restoreCanvas(needRestore);
        closeRenderingHint(false, fontSize, attributes);

        drawSomeLine4Latin(buf, off, len, tmpX, tmpY, pgDirection, maxWidth, attributes, zoom);
    }

    private void drawCharsInNormalFont0(char[] buf, int off, int len, float x, float y, float maxWidth, float origPtY,
                                        short pgDirection, int attributes, float zoom) {
        // 按缩放比例换算坐标
        x *= zoom;
        y *= zoom;
        maxWidth *= zoom;

        // Same split as the Hindi path: only direction 0 is horizontal, and origPtY is passed
        // unscaled.
        if (pgDirection == 0) { // 1. 水平排列
            drawCharsInNormalFont4Hor(buf, off, len, x, y, maxWidth, origPtY, pgDirection, attributes, zoom);
        } else { // 2.竖排
            drawCharsInNormalFont4Ver(buf, off, len, x, y, maxWidth, origPtY, pgDirection, attributes, zoom);
        }
    }

    /**
     * 拉丁文水平排列绘制.
     */
    private void drawCharsInNormalFont4Hor(char[] buf, int off, int len, float x, float y, float maxWidth, float origPtY,
                                           short pgDirection, int attributes, float zoom) {
        float tmpx = x;

        k font = null;
        boolean isSmallCaps = false;
        for (int i = off; i < off + len; i++) {
            boolean isBoldStyle = (attributes & 0x16) != 0;
            // 空字符跳过；控制字符单独绘制
            if (buf[i] != '\0') {
                // Outside the bold bits, skippable characters are dropped. U+F049 is the
                // exception: it falls through to normal drawing without the control-character
                // check, and the vertical path has no such exception.
                if (!isBoldStyle && FontNameUtil.isSkippedChar(buf[i])) {
                    if (buf[i] != '\uf049') {
                        continue;
                    }
                } else if (FontNameUtil.isOtherCtrlChar(buf[i])) {
                    // Control characters are drawn at the run's x, y, not at tmpx.
                    drawOtherCtrlChar(buf[i], x, y, maxWidth, pgDirection, zoom);
                    continue;
                }
                if (fontAttrs.smallCaps == 2 || fontAttrs.smallCaps == 1) {
                    if (Character.isLowerCase(buf[i])) {
                        charArray[0] = Character.toUpperCase(buf[i]);
                        isSmallCaps = true;
                    } else {
                        charArray[0] = buf[i];
                    }
                } else {
                    charArray[0] = buf[i];
                }
                charArray[0] = FontNameUtil.mapStyledChar(charArray[0], isBoldStyle, attributes);
                // For this composite font below size 12, each ':' or 'W' adds one pixel to tmpx,
                // which carries over to every later character in the run.
                if (isCmpstFont && fontSize < 12 && cmpstFont.normalFamily.familyHash == 63529059 && (charArray[0] == ':'
                        || charArray[0] == 'W')) {
                    tmpx += 1;
                }

                if (charDirection == 3) {
                    tmpx += resetXAxisToFont(fontSize * 0.90f);
                    y += fontSize / 5;
                }
                float fixX = tmpx;
                float fixY = resetYAxisFromFont(fontSize, y);

                // 着重号
                if (fontAttrs.size > 0 && (attributes & 0x80) == 0 && charArray[0] != '\n') {
                    int width = fontMetrics.charWidth(charArray[0]);
                    drawEmphasisMark(fixX, fixY, fontSize, width, false, attributes, origPtY, false);
                }
                float tmp = fontSize;
                if ((attributes & 0x1000) != 0) {
                    com.android.a.a.d.a tran = mGraphics.getTransform();
                    if (tran != null) {
                        tmp *= tran.b();
                    }
                }
                // The font is chosen once, from the first character actually drawn, and reused for
                // the rest of the run. isSmallCaps is never reset, but it reaches handleLatinFont
                // only at that first lookup.
                if (font == null) {
                    font = handleLatinFont(buf, fixX, fixY, attributes, i, false, isSmallCaps);
                }
                if (mGraphics.getFont() != font) {
                    mGraphics.setFont(font);
                }
                // Matches on the String hash of font.b() only, and only the digits 4 and 7 get the
                // extra rendering-hint flag.
                boolean isArialUnicode = font.b().hashCode() == 746792 && (buf[i] == '4' || buf[i] == '7');
                openRenderingHint(false, tmp, attributes, isArialUnicode);
                boolean needRestore = changeCanavs(charDirection, fixX, fixY, false, false);
                drawStyleChars(charArray, 0, 1, fixX, fixY, maxWidth, font, true, attributes, zoom);
                restoreCanvas(needRestore);
                closeRenderingHint(false, tmp, attributes);

                drawSomeLine4Latin(buf, off, len, x, fixY, pgDirection, maxWidth, attributes, zoom);

            }
        }

    }

    /**
     * 拉丁文竖排列绘制.
     */
    private void drawCharsInNormalFont4Ver(char[] buf, int off, int len, float x, float y, float maxWidth, float origPtY,
                                           short pgDirection, int attributes, float zoom) {
        float fixX, fixY;

        if (pgDirection == 2) {
            fixY = resetYAxisFromFont(fontSize, y);
            fixX = x;
        } else {
            fixX = resetXAxisFromFont(fontSize, x);
            fixY = y;
        }

        k font = null;
        boolean isSmallCaps = false;
        for (int i = off; i < off + len; i++) {
            boolean isBoldStyle = (attributes & 0x16) != 0;
            // 空字符跳过；控制字符单独绘制
            if (buf[i] == '\0' || (!isBoldStyle && FontNameUtil.isSkippedChar(buf[i]))) {
                continue;
            } else if (FontNameUtil.isOtherCtrlChar(buf[i])) {
                drawOtherCtrlChar(buf[i], x, y, maxWidth, pgDirection, zoom);
                continue;
            } else {
                float[] tmpXY = resetAxisForVertical(fixX, fixY, fontSize, pgDirection, false);
                float tmpX = tmpXY[0], tmpY = tmpXY[1];
                // 如果是ALL CAPS样式,将此字符转为大写字符.
                if (fontAttrs.smallCaps == 2 || fontAttrs.smallCaps == 1) {
                    if (Character.isLowerCase(buf[i])) {
                        charArray[0] = Character.toUpperCase(buf[i]);
                        isSmallCaps = true;
                    } else {
                        charArray[0] = buf[i];
                    }
                } else {
                    charArray[0] = buf[i];
                }

                charArray[0] = FontNameUtil.mapStyledChar(charArray[0], isBoldStyle, attributes);

                // 着重号
                if (fontAttrs.size > 0 && (attributes & 0x80) == 0 && charArray[0] != '\n') {
                    int width = fontMetrics.charWidth(charArray[0]);
                    drawEmphasisMark(tmpX - fontSize / 4, tmpY, fontSize, width, true, attributes, origPtY, false);
                }
                if (font == null) {
                    font = handleLatinFont(buf, tmpX, tmpY, attributes, i, true, isSmallCaps);
                }
                if (font != mGraphics.getFont()) {
                    mGraphics.setFont(font);
                }

                boolean isArialUnicode = font.b().hashCode() == 746792 && (buf[i] == '4' || buf[i] == '7');

                openRenderingHint(false, fontSize, attributes, isArialUnicode);

                boolean needRestore = changeCanavs(charDirection, tmpX, tmpY, true, false);
                drawStyleChars(charArray, 0, 1, tmpX, tmpY, maxWidth, font, true, attributes, zoom);
                restoreCanvas(needRestore);
                closeRenderingHint(false, fontSize, attributes);

                drawSomeLine4Latin(charArray, 0, 1, tmpX, tmpY, pgDirection, maxWidth, attributes, zoom);
            }

        }
    }

    /**
     * Turns the first character code into a glyph index by subtracting 29, e.g. 'A' (65) becomes
     * glyph 36, and a code below 29 gives a negative index. Only buf[0] is drawn, and the shared
     * glyph array is overwritten on every call.
     */
    private com.android.a.a.c.d drawCharsUsedGlyphFont(q g, char[] buf, float x, float y, k font) {
        // 字符码换算为字形索引
        glyph[0] = buf[0];
        glyph[0] -= 29;
        com.android.a.a.c.d gv = font.a(mGraphics.getFontRenderContext(), glyph);
        g.drawGlyphVector(gv, x, y);

        return gv;
    }

    private void drawComplexChars0(int glyphIndex, float x, float y, float maxWidth, float origPtY, short pgDirection,
                                   int attributes, float zoom) {
        // 按缩放比例换算坐标
        x *= zoom;
        y *= zoom;
        maxWidth *= zoom;

        // Same split as the Hindi path: only direction 0 is horizontal, and origPtY is passed
        // unscaled.
        if (pgDirection == 0) { // 1. 水平排列
            drawComplexChars4Hor(glyphIndex, x, y, maxWidth, origPtY, pgDirection, attributes, zoom);
        } else { // 2.竖排
            drawComplexChars4Ver(glyphIndex, x, y, maxWidth, origPtY, pgDirection, attributes, zoom);
        }
    }

    private void drawComplexChars4Hor(int glyphIndex, float x, float y, float maxWidth, float origPtY,
                                      short pgDirection, int attributes, float zoom) {
        float fixX = x;

        if (charDirection == 3) {
            fixX += resetXAxisToFont(fontSize * 0.90f);
            y += fontSize / 5;
        }
        float fixY = resetYAxisFromFont(fontSize, y);

        // 着重号
        if (fontAttrs.size > 0 && (attributes & 0x80) == 0 && charArray[0] != '\n') {
            int width = fontMetrics.charWidth(charArray[0]);
            drawEmphasisMark(fixX, fixY, fontSize, width, false, attributes, origPtY, false);
        }
        // Needs cmpstFont to be set. The font is resolved at the unshifted x, y, while the glyph
        // is drawn at fixX, fixY.
        k directionFont = getDirectionFont(x, y, cmpstFont.arabFamily, charDirection, true, false, attributes);
        if (mGraphics.getFont() != directionFont) {
            mGraphics.setFont(directionFont);
        }

        openRenderingHint(false, fontSize, attributes, false);

        // A fresh one-element array holds the glyph index, so the shared glyph field is left
        // untouched.
        com.android.a.a.c.d gv = directionFont.a(mGraphics.getFontRenderContext(), new int[]{glyphIndex});
        mGraphics.drawGlyphVector(gv, fixX, fixY);

        closeRenderingHint(false, fontSize, attributes);

        // There is no character buffer for a glyph index, so null is passed with a length of 1.
        drawSomeLine4Latin(null, 0, 1, x, fixY, pgDirection, maxWidth, attributes, zoom);

    }

    private void drawComplexChars4Ver(int glyphIndex, float x, float y, float maxWidth, float origPtY,
                                      short pgDirection, int attributes, float zoom) {
        float fixX, fixY;

        if (pgDirection == 2) {
            fixX = x;
            fixY = resetYAxisFromFont(fontSize, y);
        } else {
            fixX = resetXAxisFromFont(fontSize, x);
            fixY = y;
        }

        float[] tmpXY = resetAxisForVertical(fixX, fixY, fontSize, pgDirection, false); // 还原真正坐标
        float tmpX = tmpXY[0], tmpY = tmpXY[1];

        // 着重号
        if (fontAttrs.size > 0 && (attributes & 0x80) == 0 && charArray[0] != '\n') {
            int width = fontMetrics.charWidth(charArray[0]);
            drawEmphasisMark(tmpX - fontSize / 4, tmpY, fontSize, width, true, attributes, origPtY, false);
        }

        k directionFont = getDirectionFont(x, y, cmpstFont.arabFamily, charDirection, true, false, attributes);
        if (directionFont != mGraphics.getFont()) {
            mGraphics.setFont(directionFont);
        }

        openRenderingHint(false, fontSize, attributes, false);

        drawStyleChars(charArray, 0, 1, tmpX, tmpY, maxWidth, directionFont, true, attributes, zoom);

        closeRenderingHint(false, fontSize, attributes);

        drawSomeLine4Latin(charArray, 0, 1, tmpX, tmpY, pgDirection, maxWidth, attributes, zoom);

    }

    /**
     * 按缩放比例绘制回车标记.
     */
    private void drawDTTEnter(int x, int y, float zoom) {
        // Color and paint are both saved and restored, and the translate is undone before that.
        g oldColor = mGraphics.getColor();
        aa oldPaint = mGraphics.getPaint();
        mGraphics.setColor(g.f);
        mGraphics.translate(x, y);

        // The mark is a fixed pixel shape per zoom band. Below 0.4 nothing is drawn; from 0.4 up
        // to 0.6 it has two segments, from 0.6 up to 1 four, and from 1 up five.
        if (zoom >= 0.4 && zoom < 0.6) {
            mGraphics.drawLine(2, -1, 2, -1);
            mGraphics.drawLine(3, -3, 5, -3);
        } else if (zoom >= 0.6 && zoom < 1) {
            mGraphics.drawLine(2, -1, 2, -1);
            mGraphics.drawLine(1, -2, 3, -2);
            mGraphics.drawLine(2, -3, 2, -3);
            mGraphics.drawLine(3, -4, 7, -4);
        } else if (zoom >= 1) {
            mGraphics.drawLine(2, -1, 2, -1);
            mGraphics.drawLine(1, -2, 3, -2);
            mGraphics.drawLine(1, -3, 4, -3);
            mGraphics.drawLine(2, -4, 2, -5);
            mGraphics.drawLine(3, -6, 7, -6);
        }
        mGraphics.translate(-x, -y);
        mGraphics.setColor(oldColor);
        mGraphics.setPaint(oldPaint);
    }

    private void drawDTTTextBreak(int x, int y, float progress) {
    }

    private void drawDoubleStrikeThrough4Latin(int x, int y, int width, short verticalDirection, float zoom) {
        // Zero or negative width draws nothing and leaves color and stroke untouched.
        if (width <= 0) {
            return;
        }
        g color = null;
        ah stroke = null;
        boolean changedColor = false;
        if (fontAttrs.shadow || fontAttrs.effectType == 3 || fontAttrs.effectType == 2) {
            color = mGraphics.getColor();
            changedColor = true;
        }
        float weight = getThickness(fontSize);
        // The stroke is replaced only when the weight exceeds 1. The clamp below only raises
        // values under 1, so the restore test at the end sees the same decision.
        if (weight > 1) {
            stroke = mGraphics.getStroke();
            final e_2 stk = FontCache.getPaintFont(0, weight, null);
            mGraphics.setStroke(stk);
        }
        // color is non-null whenever changedColor is true, so the short-circuit keeps equals from
        // running on null.
        if (changedColor && color.equals(g.c)) {
            mGraphics.setColor(g.k);
        }
        if (verticalDirection == 1) {
            int fontAsc = getOriginalAscent();
            if (weight < 1) {
                weight = 1;
            }
            float underlineX = x + (float) fontAsc / 4;
            int strikeX1 = (int) (underlineX + weight);
            int strikeX2 = (int) (underlineX - weight);
            int y1;
            int y2;
            // Direction 3 draws upward from y - width to y. Both lines move left by half the font
            // size, or by 0.4 of it when verticalShiftMode is set: 5 or 4 pixels at size 10.
            if (charDirection == 3) {
                y1 = y - width;
                y2 = y;
                float offset = 0.5f * fontSize;
                if (fontAttrs.strikeMode != 0) {
                    offset = 0.4f * fontSize;
                }
                strikeX1 = (int) (strikeX1 - offset);
                strikeX2 = (int) (strikeX2 - offset);
            } else {
                y1 = y;
                y2 = y + width;
            }
            mGraphics.drawLine(strikeX1, y1, strikeX1, y2);
            mGraphics.drawLine(strikeX2, y1, strikeX2, y2);

        } else {
            int fontAsc = getOriginalAscent();
            int xend = x + width;
            if (weight < 1) {
                weight = 1;
            }
            // Two lines sit one weight above and below a point a quarter of the ascent above y.
            // With ascent 12 and weight 1 the centre is y - 3 and the lines are at y - 4 and y -
            // 2.
            float underlineY = y - (float) fontAsc / 4;
            int strikeY1 = (int) (underlineY - weight);
            int strikeY2 = (int) (underlineY + weight);

            mGraphics.drawLine(x, strikeY1, xend, strikeY1);
            mGraphics.drawLine(x, strikeY2, xend, strikeY2);
        }
        if (changedColor) {
            mGraphics.setColor(color);
        }
        if (weight > 1) {
            mGraphics.setStroke(stroke);
        }
    }


    //绘制着重号
    private void drawEmphasisMark(float x, float y, float height, int width,
                                  boolean isVertical, int charSpace, float yShift, boolean isChangeWidth) {
        // Descent measured against a 28-unit height. For example, descent 3 at height 21 gives
        // 4.0. It is only read for subscript (scriptType 2), where values in (2.3, 4.0] get the larger downward
        // shift.
        float charShift = fontMetrics.getDescent() * 28.0F / height;// 下降高度与字号的比例
        int drawX = (int) x;
        int drawY = (int) y;
        com.android.a.a.g oldColor = mGraphics.getColor();    // 中存旧的画笔颜色
        com.android.a.a.aa oldPaint = mGraphics.getPaint();     // 中存旧画笔
        float scaleOffset = 0.0F;
        float bullSize = 0.0F;
        // Dot width and height factors by size tier. Height 16 gives offset 0.145 and height
        // factor 0.5.
        if (height > 20.0F) {
            scaleOffset = 0.16F;
            bullSize = 0.4F;
        } else if (height > 13.0F) {
            scaleOffset = 0.145F;
            bullSize = 0.5F;
        } else {
            scaleOffset = 0.2F;
            bullSize = 0.5F;
        }


        // 字号大于11磅且charSpace含0x40标志时
        if (height > 11.0F && (charSpace & 0x40)!=0) {
            if (!isVertical) { // 横排时
                if (height < 16.0F) {
                    bullSize = 0.35F;
                } else if (height < 21.5f) {
                    bullSize = 0.32f;
                } else if (height == 35) {
                    bullSize = 0.22F;
                } else {
                    bullSize = 0.25F;
                }
            } else {

                if (charDirection == 0) {
                    drawX = (int) (drawX + height * scaleOffset * 0.9f);
                }
            }


        }

        // Reference dot width. Height 24 gives 24 * 0.16 = 3.84, plus scale / 2 when scale is
        // above 1.
        float charWidth = height * scaleOffset; // 根据高度取着重号的参考宽度
        if (fontAttrs.scale > 1.0F) { // 小于1.0F按照字体原来的高度计算
            charWidth += fontAttrs.scale/ 2.0F;
        }
        // Shadow offset is height/25 truncated, never below 1. Height 24 gives 0, raised to 1;
        // height 50 gives 2.
        int bullSize1 = (int) (height/ 25.0F); // 阴影偏移
        if (bullSize1 < 1)
            bullSize1 = 1;
        // Height 24 with factor 0.4 gives 9.6 before script scaling.
        float bullHeight = height * bullSize;//着重号的高度
        // 基于上标下标进行缩放处理
        float superScale;
        float subScale;
        // scriptType 2 scales by SCRIPT[0] and scriptType 1 by SCRIPT[2]; the other factor stays
        // 1.0. Later checks on superScale != 1 and subScale != 1 rely on at most one of them
        // differing.
        if (fontAttrs.strikeMode == 2) { // 下标; choice: 2 is subscript (attribute -297: ActionManager case 6 sets 2 as 下标, footnote references set 1; resetYAxisFromFont moves 2 down and 1 up; CharStyle.strikeMode Javadoc), so the first-commit 上标/下标 marks here were swapped; superScale/subScale keep their first-commit names
            superScale = FontFileParseKit.SCRIPT[0];
            charWidth *= superScale;
            if(isChangeWidth&&height>28){
                charWidth*= 0.8;
            }
            bullHeight *= superScale;
            // width is an int, so the compound multiply truncates. For example, 25 * 0.6 gives 15.
            width *= superScale;
            subScale = 1.0F;
        } else {
            if (fontAttrs.strikeMode == 1) { // 上标; 1 is superscript (see the note above)
                subScale = FontFileParseKit.SCRIPT[2];
                charWidth *= subScale;
                if(isChangeWidth&&height>28){
                    charWidth*= 0.8;
                }
                bullHeight *= subScale;
                width *= subScale;
            } else {
                subScale = 1.0F;
            }
            superScale = 1.0F;
        }

        // Floors of 1 keep the oval size and the offsets nonzero after scaling small heights down.
        if (charWidth < 1.0F)
            charWidth = 1.0F;
        if (bullHeight < 1.0F)
            bullHeight = 1.0F;
        if (width < 1)
            width = 1;

        float bullArgument = charWidth / 2.0F;
        // The mark is raised by its height less half its width. At height 24: charWidth 3.84 and
        // bullHeight 9.6 give 9.6 - 1.92 = 7.68.
        float bullRaiseHeight = bullHeight - bullArgument; // 根据 着重号高度和中间位置位基准生成
        float bullLeft = 0.0F;
        // Size 3 draws a glyph, so bullLeft stays 0. For script text, width / 2 is integer
        // division. Otherwise width 24 gives 24 / 1.8 - 1.92, about 11.41.
        if (fontAttrs.size != 3){
            if (fontAttrs.strikeMode != 0)
                // 偏移半个字符的位置
                bullLeft = width / 2;
            else
                // 左偏移量
                bullLeft = width / 1.8F - bullArgument;
            if (bullLeft < 0.0F)
                bullLeft = 0.0F;
        }
        // Nonzero whenever scale is not 1. It shifts the mark right for scale > 1 and left by a
        // third or a half of it otherwise.
        float bullHead_Move = 0;//计算点开头移动距离
        if (fontAttrs.scale != 1.0F)
            bullHead_Move = fontAttrs.scale * width / 4.0F;

        // direction signs the along-column offset in vertical text. It stays -1 only in the size
        // 2/3 vertical branch for charDirection 3; every other path sets it to 1.
        int direction = -1;
        float bullCell = 0.0F;
        // Size 1 positions the mark through drawX/drawY alone with bullCell 0. Sizes 2 and 3 push
        // it a whole cell (bullCell) away from the character.
        if(fontAttrs.size != 2 && fontAttrs.size != 3){
            if (isVertical) {
                // charDirection is matched both as a whole value and by its high nibble (>> 4), so
                // 1 and 0x1n take the same branch, as do 3 and 0x3n.
                if(charDirection != 1 && charDirection >> 4 != 1){
                    if(charDirection != 3 && charDirection >> 4 != 3){
                        if (charDirection == 0) {
                            drawX = (int) (drawX - (height > 20.0F ? height * 0.55F : height * 0.6F));
                            drawY = (int) (drawY - height * 0.8F);
                            if (superScale != 1.0F) {
                                drawX = (int) (drawX + 0.4F * height * superScale);
                                drawY = (int) (drawY + height * 0.6F * superScale);
                            } else if (subScale != 1.0F) {
                                drawX = (int) (drawX + 0.2F * height * subScale);
                                drawY = (int) (drawY + height * 0.6F * subScale);
                            }
                        }
                        direction = 1;// 着重号位置
                    }else{
                        if (isChangeWidth) {
                            if (superScale != 1.0F) {
                                drawY = (int) (drawY - height * superScale);
                            } else if (subScale != 1.0F) {
                                drawY = (int) (drawY - height * subScale);
                            } else {
                                drawY = (int) (drawY - height);
                            }
                            drawX = (int) (drawX - height * 0.05F);
                        } else {
                            drawX = (int) (drawX + height * 0.2F);
                            drawY -= width;
                        }
                        if (superScale != 1.0F) {
                            drawX = (int) (drawX + (height > 29.0F ? 0.06F * height : height * 0.1F) * superScale);
                        } else if (subScale != 1.0F) {
                            if (height > 29.0F) {
                                drawX = (int) (drawX + 0.05F * height * subScale);
                            } else {
                                drawX = (int) (drawX + 0.2F * height * subScale);
                            }
                        }
                    }
                }else{
                    if (isChangeWidth) {
                        drawX = (int) (drawX - (height > 15.0F ? 0.65F * height : height * 0.8F));
                    } else {
                        drawX = (int) (drawX - (height > 15.0F ? 0.4F * height : height * 0.55F));
                    }
                    if (superScale != 1.0F) {
                        drawX = (int) (drawX + height * 0.3F * superScale);
                    } else if (subScale != 1.0F) {
                        drawX = (int) (drawX + height * 0.3F * subScale);
                    }
                    direction = 1;
                }
            } else {
                if (fontAttrs.scale > 1.0F) {
                    drawX = (int) (drawX + bullHead_Move);
                } else {
                    if(isChangeWidth){
                        if(charDirection == 3){
                            drawY = (int) (drawY - height/8f);
                        }
                        drawX = (int) (drawX - bullHead_Move/3);
                    } else {
                        drawX = (int) (drawX - bullHead_Move/2);
                    }

                    // Only for a composite font whose normal family hash equals this constant, and
                    // only for heights strictly between 11 and 15, the mark moves up by 8% of the
                    // height. For example, height 14 lifts it by 1.12, truncated with drawY.
                    if (cmpstFont != null && cmpstFont.normalFamily.familyHash == 499763907 && height > 11.0f && height < 15.0f) {//特殊字体做特殊处理
                        drawY = (int) (drawY - 0.08f * height);
                    }

                    if (fontAttrs.strikeMode == 1) {
                        drawY = (int) (drawY + 0.27f * height * subScale);
                    } else if (fontAttrs.strikeMode == 2) {
                        if (charShift > 2.3f && charShift <= 4.0f) {
                            drawY = (int) (drawY + 0.18f * height * superScale);
                        } else {
                            drawY = (int) (drawY + 0.1f * height * superScale);
                        }
                    }
                }
                direction = 1;
            }
            // Script text widens the dot only after all positioning is done: by 1.5 when
            // isChangeWidth, otherwise by 1.2.
            if (isChangeWidth) {
                if(fontAttrs.strikeMode != 0)
                    charWidth *= 1.5f;
            } else if(fontAttrs.strikeMode != 0)
                charWidth *= 1.2f;
            bullCell = 0.0f;
        } else{
            if (isVertical) {
                if(charDirection == 1
                        || charDirection >> 4 == 1 ){
                    drawX = (int) (drawX - height * 0.3f);
                    bullCell = height;
                    direction = 1;
                }else if(charDirection == 3 || charDirection >> 4 == 3){
                    drawY = (int) (drawY - 0.4f * height);
                    bullCell = height;
                    direction = -1;
                }else {
                    if(charDirection == 0 || charDirection >> 4 == 3){
                        drawX = (int) (drawX - 0.2f * height);
                        drawY = (int) (drawY - height * 0.8f);
                    }
                    bullCell = height;
                    direction = 1;
                }

            } else {
                // Horizontal sizes 2 and 3 ignore bullRaiseHeight and lift the mark by a full
                // height, or by 0.7 of it for script text.
                bullCell = fontAttrs.strikeMode != 0 ? 0.7F * height : height;
                bullRaiseHeight = 0.0F;
                direction = 1;
            }

        }
        // Diameter is never below 2 pixels, so tiny fonts still show a dot.
        float bullRadius=(charWidth >= 2.0f ? charWidth : 2.0f);

        // Anti-aliasing is switched on only from height 12 upward. The matching call below
        // switches it off rather than restoring the earlier hint.
        if ((fontAttrs.size == 1) || (fontAttrs.size == 2)) {// 圆点着重号
            if (height >= 12.0f)
                mGraphics.setRenderingHint(com.android.a.a.af.KEY_ANTIALIASING,
                        com.android.a.a.af.VALUE_ANTIALIAS_ON);
            if (!isVertical) {
                // Bold italic draws a shadow offset by bullSize1, then a white fill, then the
                // outline on top. showType 2 skips the shadow and the fill.
                if (fontAttrs.effectType == 1
                        && fontAttrs.shadow) {
                    if (fontAttrs.shadow && showType != 2) {
                        mGraphics.setColor(com.android.a.a.g.SHADOW);
                        mGraphics.fillOval(((int) bullLeft + drawX
                                        + bullSize1),
                                ((int) bullRaiseHeight + drawY + bullSize1 - (int) bullCell),
                                (int) bullRadius,
                                (int) bullRadius);
                        mGraphics.setColor(com.android.a.a.g.WHITE);
                        mGraphics.fillOval((int) bullLeft + drawX,
                                (int) bullRaiseHeight + drawY
                                        - (int) bullCell,
                                (int) bullRadius,
                                (int) bullRadius);
                        mGraphics.setColor(oldColor);
                    }
                    mGraphics.drawOval(drawX + (int) bullLeft,
                            drawY + (int) bullRaiseHeight - (int) bullCell,
                            (int) bullRadius,
                            (int) bullRadius);
                } else if (fontAttrs.effectType == 1) {
                    mGraphics.drawOval(drawX + (int) bullLeft,
                            drawY + (int) bullRaiseHeight - (int) bullCell,
                            (int) bullRadius,
                            (int) bullRadius);
                } else if (fontAttrs.shadow) {
                    if (showType != 2) {
                        mGraphics.setColor(com.android.a.a.g.SHADOW);
                        mGraphics.fillOval(((int) bullLeft + drawX + bullSize1),
                                ((int) bullRaiseHeight + drawY + bullSize1 - (int) bullCell),
                                (int) bullRadius,
                                (int) bullRadius);
                        mGraphics.setColor(oldColor);
                    }
                    mGraphics.fillOval(drawX + (int) bullLeft,
                            drawY + (int) bullRaiseHeight - (int) bullCell,
                            (int) bullRadius,
                            (int) bullRadius);
                } else {
                    // Styles 2 and 3 draw a gray oval, then a copy in the old color offset by one
                    // pixel: down-right for 3, up-left for 2. showType 2 draws a single black
                    // oval.
                    if (showType != 2) {
                        if (fontAttrs.effectType == 3
                                || fontAttrs.effectType == 2) {
                            mGraphics.setColor(StyleConstants.GRAY_COLOR);
                        }
                    } else {
                        mGraphics.setColor(com.android.a.a.g.BLACK);
                    }
                    mGraphics.fillOval((int) bullLeft + drawX,
                            (int) bullRaiseHeight + drawY - (int) bullCell,
                            (int) bullRadius,
                            (int) bullRadius);
                    mGraphics.setColor(oldColor);
                    if (showType != 2) {
                        if (fontAttrs.effectType == 3){
                            mGraphics.fillOval(drawX + (int) (bullLeft + 1.0F),
                                    drawY + (int) (bullRaiseHeight + 1.0F)
                                            - (int) bullCell,
                                    (int) bullRadius,
                                    (int) bullRadius);
                        }else if (fontAttrs.effectType == 2){
                            mGraphics.fillOval(drawX + (int) (bullLeft - 1.0F),
                                    drawY + (int) (bullRaiseHeight - 1.0F)
                                            - (int) bullCell,
                                    (int) bullRadius,
                                    (int) bullRadius);
                        }
                    }
                }
            } else {
                // Vertical text swaps the axes: the raise plus the cell goes along x, and the side
                // offset times direction goes along y.
                if (fontAttrs.effectType == 1 && fontAttrs.shadow) {
                    if (fontAttrs.shadow && showType != 2) {
                        mGraphics.setColor(com.android.a.a.g.SHADOW);
                        mGraphics.fillOval(((int) (bullRaiseHeight + bullCell) + drawX + bullSize1),
                                ((int) bullLeft * direction + drawY + bullSize1),
                                (int) bullRadius,
                                (int) bullRadius);
                        mGraphics.setColor(com.android.a.a.g.WHITE);
                        mGraphics.fillOval(((int) (bullRaiseHeight + bullCell) + drawX),
                                ((int) bullLeft * direction + drawY),
                                (int) bullRadius,
                                (int) bullRadius);
                        mGraphics.setColor(oldColor);
                    }
                    mGraphics.drawOval((drawX + (int) (bullRaiseHeight + bullCell)),
                            (drawY + (int) bullLeft * direction),
                            (int) bullRadius,
                            (int) bullRadius);
                } else if (fontAttrs.effectType == 1) {
                    mGraphics.drawOval((drawX + (int) (bullRaiseHeight + bullCell)),
                            (drawY + (int) bullLeft * direction),
                            (int) bullRadius,
                            (int) bullRadius);
                } else if (fontAttrs.shadow) {
                    if (showType != 2) {
                        mGraphics.setColor(com.android.a.a.g.SHADOW);
                        mGraphics.fillOval(((int) (bullCell + bullRaiseHeight) + drawX + bullSize1),
                                ((int) bullLeft * direction + drawY + bullSize1),
                                (int) bullRadius,
                                (int) bullRadius);
                        mGraphics.setColor(oldColor);
                    }
                    mGraphics.fillOval((drawX + (int) (bullRaiseHeight + bullCell)),
                            (drawY + (int) bullLeft * direction),
                            (int) bullRadius,
                            (int) bullRadius);
                } else {
                    if (showType != 2) {
                        if (fontAttrs.effectType == 3
                                || fontAttrs.effectType == 2) {
                            mGraphics.setColor(StyleConstants.GRAY_COLOR);
                        }
                    } else {
                        mGraphics.setColor(com.android.a.a.g.BLACK);
                    }
                    float cellX = bullRaiseHeight + bullCell;
                    float sign = direction;
                    // direction is +1 or -1, so multiplying cellY by direction again gives back
                    // bullLeft truncated toward zero. For example, bullLeft 11.4 with direction -1
                    // gives cellY -11.4, cast to -11, times -1 is 11.
                    float cellY = bullLeft * sign;
                    mGraphics.fillOval(((int) cellX + drawX),
                            ((int) cellY * direction + drawY),
                            (int) bullRadius,
                            (int) bullRadius);
                    if (showType != 2 && (fontAttrs.effectType == 3 || fontAttrs.effectType == 2)) {
                        // In vertical text the one-pixel offset copy is filled white, while
                        // horizontal text uses the old color.
                        mGraphics.setColor(com.android.a.a.g.WHITE);
                        if (fontAttrs.effectType == 3) {
                            mGraphics.fillOval((drawX + (int) (cellX + 1)),
                                    (drawY + (int) (cellY + sign) * direction),
                                    (int) bullRadius,
                                    (int) bullRadius);

                        } else if (fontAttrs.effectType == 2) {
                            mGraphics.fillOval((drawX + (int) (cellX - 1)),
                                    (drawY + (int) (cellY - sign) * direction),
                                    (int) bullRadius,
                                    (int) bullRadius);

                        }
                    }
                }

            }
            if (height >= 12.0f)
                mGraphics.setRenderingHint(com.android.a.a.af.KEY_ANTIALIASING,
                        com.android.a.a.af.VALUE_ANTIALIAS_OFF);
        }else if(fontAttrs.size == 3){
            //顿号
            if (mark == null) {
                // Created once on first use and shared by every instance, since the field is
                // static.
                mark = new char[]{'\u3001'};
            }
            // The current font is saved here and put back after the glyph is drawn. The mark font
            // is taken by name at the text height.
            com.android.a.a.k tFont = mGraphics.getFont();
            CompatFont mFont = FontCache.getFontByName("宋体",
                    0, height);
            // The glyph sits 0.6 of the width along the column in vertical text. For example,
            // width 20 gives 12.
            float arg2 = width * 0.6f;
            mGraphics.setFont(getDirectionFont(drawX,drawY,mFont,(byte) 0,isVertical,false,charSpace));
            if (isVertical) {
                //竖向
                if(fontAttrs.effectType == 1 && fontAttrs.shadow){//先输出阴影，再填充白色，再输出字符
                    if (fontAttrs.shadow && showType != 2) {
                        mGraphics.setColor(com.android.a.a.g.SHADOW);
                        int markX = (int) (bullRaiseHeight + bullCell) + drawX;
                        int markY = (int) arg2 * direction + drawY;
                        mGraphics.drawChars(mark, 0, 1,
                                markX + bullSize1,
                                markY + bullSize1);
                        mGraphics.setColor(com.android.a.a.g.WHITE);
                        mGraphics.drawChars(mark, 0, 1,
                                markX,
                                markY);
                        mGraphics.setColor(oldColor);
                    }
                    mGraphics.drawChars(mark,
                            0, 1, (int) (bullRaiseHeight + bullCell) + drawX, (int) arg2 * direction + drawY);

                }else if(fontAttrs.effectType == 1){
                    drawOutline(mGraphics, mark,0,1,
                            drawX + (int) (bullRaiseHeight + bullCell),
                            drawY + (int) arg2 * direction,
                            mFont,true,0);
                }else if(fontAttrs.shadow){
                    if (showType != 2) {
                        mGraphics.setColor(com.android.a.a.g.SHADOW);
                        mGraphics.drawChars(mark, 0, 1,
                                (int) (bullCell + bullRaiseHeight) + drawX + bullSize1,
                                (int) arg2 * direction + drawY + bullSize1);
                        mGraphics.setColor(oldColor);
                    }
                    mGraphics.drawChars(mark,
                            0, 1, (int) (bullRaiseHeight + bullCell) + drawX,
                            (int) arg2 * direction + drawY);
                }else{
                    if (showType != 2){
                        if(fontAttrs.effectType == 3 ||
                                fontAttrs.effectType == 2){
                            mGraphics.setColor(StyleConstants.GRAY_COLOR);
                        }
                    }else{
                        mGraphics.setColor(com.android.a.a.g.BLACK);
                    }
                    float cellX = bullRaiseHeight + bullCell;
                    float sign = direction;
                    float cellY = arg2 * sign;
                    mGraphics.drawChars(mark,
                            0, 1, (int) cellX + drawX, (int) cellY * direction + drawY);
                    //画阴影
                    if (showType != 2 && (fontAttrs.effectType == 3 || fontAttrs.effectType == 2)){
                        mGraphics.setColor(com.android.a.a.g.WHITE);
                        if(fontAttrs.effectType == 3){
                            mGraphics.drawChars(mark,
                                    0, 1, drawX + (int) (cellX + 1),
                                    (int) (cellY + sign) * direction + drawY);
                        }else if(fontAttrs.effectType == 2){
                            mGraphics.drawChars(mark,
                                    0, 1, drawX + (int) (cellX - 1),
                                    (int) (cellY - sign) * direction + drawY);
                        }
                    }
                }

            }else{
                if(fontAttrs.effectType == 1 && fontAttrs.shadow){
                    if (fontAttrs.shadow && showType != 2) {
                        mGraphics.setColor(com.android.a.a.g.SHADOW);
                        int markY = (int) bullRaiseHeight + drawY;
                        mGraphics.drawChars(mark, 0, 1,
                                drawX + bullSize1,
                                markY + bullSize1 - (int) bullCell);
                        mGraphics.setColor(com.android.a.a.g.WHITE);
                        mGraphics.drawChars(mark, 0, 1,
                                drawX,
                                markY - (int) bullCell);
                        mGraphics.setColor(oldColor);
                    }
                    mGraphics.drawChars(mark,
                            0, 1, drawX,
                            drawY + (int) bullRaiseHeight - (int) bullCell);

                }else if(fontAttrs.effectType == 1){
                    drawOutline(mGraphics, mark,0,1,
                            drawX,
                            drawY + (int) bullRaiseHeight - (int) bullCell,
                            mFont,true,0);
                }else if(fontAttrs.shadow){
                    if (showType != 2) {
                        mGraphics.setColor(com.android.a.a.g.SHADOW);
                        mGraphics.drawChars(mark, 0, 1,
                                drawX + bullSize1,
                                (int) bullRaiseHeight + drawY + bullSize1 - (int) bullCell);
                        mGraphics.setColor(oldColor);
                    }
                    mGraphics.drawChars(mark,
                            0, 1, drawX,
                            drawY + (int) bullRaiseHeight - (int) bullCell);
                }else{
                    if (showType != 2){
                        if(fontAttrs.effectType == 3 ||
                                fontAttrs.effectType == 2){
                            mGraphics.setColor(StyleConstants.GRAY_COLOR);
                        }
                    }else{
                        mGraphics.setColor(com.android.a.a.g.BLACK);
                    }
                    int cell = (int) bullCell;
                    mGraphics.drawChars(mark,
                            0, 1, drawX,
                            (int) bullRaiseHeight + drawY - cell);
                    mGraphics.setColor(oldColor);
                    //画阴影
                    if (showType != 2){
                        if(fontAttrs.effectType == 3){
                            mGraphics.drawChars(mark,
                                    0, 1, 1 + drawX,
                                    drawY + (int) (bullRaiseHeight + 1.0F) - cell);

                        }else if(fontAttrs.effectType == 2){
                            mGraphics.drawChars(mark,
                                    0, 1, drawX - 1,
                                    drawY + (int) (bullRaiseHeight - 1.0F) - cell);
                        }

                    }
                }
            }
            mGraphics.setFont(tFont);
        }
        // Color and paint are restored on every path. The font is only swapped, and restored, in
        // the size 3 branch.
        mGraphics.setColor(oldColor);// 恢复旧颜色
        mGraphics.setPaint(oldPaint);
    }

    /**
     * 绘制全角空格：按字符样式绘制删除线，需要显示空格时用方框标出空格。
     *
     * @param x
     *            - 横坐标。
     * @param y
     *            - 纵坐标。
     * @param subCount
     *            - 方框的个数。
     * @param isVert
     *            - 是否竖排。
     * @param maxX
     *            - 删除线的最大横坐标。
     * @param spaceWidth
     *            - 空格的宽度。
     * @param zoom
     *            - 缩放比例。
     */
    private void drawFullwidthSpace0(float x, float y, int subCount, boolean isVert,
                                     int maxX, float spaceWidth, float zoom) {
        int left = (int) (x * zoom);
        int top = (int) (y * zoom);

        spaceWidth *= zoom;
        int right = (int) spaceWidth;
        // Clamp the strike-through so it never passes maxX and never goes negative. For example,
        // left 100, zoomed width 30 and maxX 120 give right 20; left 130 gives -10, which becomes
        // 0, and drawSingleStrikeThrough4Latin then draws nothing.
        if (left + right > maxX) {
            right = maxX - left;
            if (right < 0) {
                right = 0;
            }
        }
        // baseline 1 draws a single strike-through and 2 a double; other values draw none.
        // Vertical text passes direction 1.
        if (fontAttrs.strike == 1) {
            // 单删除线
            drawSingleStrikeThrough4Latin(left, top, right, (short) ((isVert) ? 1 : 0), zoom);
        } else if (fontAttrs.strike == 2) {
            // 双删除线
            drawDoubleStrikeThrough4Latin(left, top, right, (short) ((isVert) ? 1 : 0), zoom);
        }

        // 需要显示空格时，用框出空格方式显示
        if (spaceShow) {
            // The format-mark colour replaces the current colour for the boxes, so the old one is
            // restored afterwards.
            com.android.a.a.g oc = getColor();

            // 画网格
            setColor(com.android.a.a.g.FORMAT_MARK);
            int ascent = getOriginalAscent();
            int fontHeight = fontMetrics.getHeight();

            // 一个方框的宽度
            int sW = (int) spaceWidth / subCount;
            // sW comes from the zoomed width before clamping, so the boxes cover the whole space
            // even when the strike-through was cut at maxX. Each box is 3 px narrower than its
            // step to leave a gap. A subCount of 0 throws ArithmeticException in the integer
            // division.
            int beginX;
            int beginY;
            if (isVert) {
                // In vertical layout the axes swap: the box column is placed from
                // resetYAxisFromFont(left), and its depth is fontHeight - ascent / 2.
                beginX = (resetYAxisFromFont(left)) - fontHeight + ascent / 2;
                beginY = top + 1;

                for (int i = 0; i < subCount; i++) {
                    // Only the low four bits of charDirection are tested here. When they equal 3,
                    // each box starts one box width above beginY, so the boxes still step downward
                    // by sW but are shifted up by one box.
                    if (((charDirection & 0xf) == 3)) {
                        drawRect(beginX, beginY - sW, fontHeight - ascent / 2, sW - 3);
                    } else {
                        drawRect(beginX, beginY, fontHeight - ascent / 2, sW - 3);
                    }
                    beginY += sW;
                }
            } else {
                beginX = left + 1;
                beginY = (resetYAxisFromFont(top)) - fontHeight + ascent / 2;

                for (int i = 0; i < subCount; i++) {
                    drawRect(beginX, beginY, sW - 3, fontHeight - ascent / 2);
                    beginX += sW;
                }
            }
            // 恢复为原色
            setColor(oc);
        }
    }

    /**
     * 渲染指定<code>GlyphVector</code>对象的文本.
     *
     * @param g
     *            - 需呈现的<code>GlyphVector</code>
     * @param x
     *            - 在<code>GlyphVector</code>对象渲染处的x坐标
     * @param y
     *            - 在<code>GlyphVector</code>对象渲染处的y坐标
     */
    private void drawGlyphVector0(com.android.a.a.c.d g, float x, float y) {
        mGraphics.drawGlyphVector(g, x, y);
    }

    /**
     * 按字符样式将字符偏移后重叠绘制
     *
     * @param g
     *            画笔对象
     * @param ch
     *            字符数组
     * @param x
     *            字符开始的横坐标
     * @param y
     *            字符开始的纵坐标
     * @param zoom
     *            缩放比例
     * @param font
     *            字体
     */
    private void drawGraveChars(com.android.a.a.q g, char[] ch, int x, int y,
                                float zoom, com.android.a.a.k font, boolean direction, int run_id) {
        // Device 1 always uses a fixed 1 px offset, draws only the first char of ch, and skips the
        // zoom-based offset below.
        if (deviceID == 1) {
            if (fontAttrs.effectType == 3) {
                g.drawChars(ch, 0, 1, x + 1, y + 1);
            } else if (fontAttrs.effectType == 2) {
                g.drawChars(ch, 0, 1, x - 1, y - 1);
            }
            return;
        }

        float grave = 0;
        // The overlap offset is fixed for fonts up to 16 (0.3 when bit 0x1000 of run_id is set, 1
        // otherwise). Larger fonts use 1.4 / zoom, so the offset stays about 1.4 px once zoom is
        // applied; zoom 2 gives 0.7.
        if (fontSize <= 16) {
            if ((run_id & 0x1000) != 0) {
                grave = 0.3f;
            } else {
                grave = 1f;
            }
        } else {
            grave = 1.4f / zoom;
        }


        if (direction && (run_id & 2) != 0) {
            if (fontAttrs.effectType == 3) {
                // 字向右下方重叠
                drawCharsUsedGlyphFont(g, charArray, x + grave * 1, y + grave * 1, font);
            } else if (fontAttrs.effectType == 2) {
                // 字向左上方重叠
                drawCharsUsedGlyphFont(g, charArray, x - grave * 1, y - grave * 1, font);
            }
        } else {
            com.android.a.a.c.d gv = font.createGlyphVector(g.getFontRenderContext(),
                    ch);
            // x - grave * -1 equals x + grave, so this matches the right-down case in the branch
            // above.
            if (fontAttrs.effectType == 3) {
                // 字向右下方重叠
                g.drawGlyphVector(gv, x - grave * -1, y - grave * -1);
            } else if (fontAttrs.effectType == 2) {
                // 字向左上方重叠
                g.drawGlyphVector(gv, x - grave * 1, y - grave * 1);
            }
        }

    }

    /**
     * 绘制IAFS格式字符的标记
     */
    private void drawIAFS(com.android.a.a.q g, int startX, int startY, int width,
                          int lust, boolean isSubScript) {
        // y grows downward. For startY 100, width 20 and lust 6, the line runs from 100 to 83, and
        // the triangle has its apex at 83 and its base at 77 from startX-3 to startX+3.
        int gravel = lust / 2;

        // 先画竖线
        int braST = startY - width + gravel;
        g.drawLine(startX, startY, startX, braST);

        // 竖线上方的三角形
        int[] xPoints = {startX, startX - gravel, startX + gravel};
        int[] yPoints = {braST, startY - width - gravel,
                startY - width - gravel};

        g.drawPolygon(xPoints, yPoints, 3);
        g.fillPolygon(xPoints, yPoints, 3);
    }
    /**
     * 绘制ISS格式字符的标记
     */
    private void drawISS(com.android.a.a.q g, int startX, int startY, int width,
                         int lust, boolean isSubScript) {
        // 先画竖线
        int braST = startY - width - lust / 2;
        // 垂直线纵坐标
        g.drawLine(startX, startY, startX, braST);

        int x1 = startX - lust / 2;
        int x2 = startX + lust / 2;

        // Two bars lust apart, centred on startY - width; the vertical line reaches the upper one.
        int above = startY - width + lust / 2;
        g.drawLine(x1, above, x2, above);

        g.drawLine(x1, braST, x2, braST);

    }

    /**
     * 画图片
     *
     * @return <code>boolean</code> 是否正常绘制完了图片
     */
    private boolean drawImage0(com.android.a.a.x img, int dx1, int dy1, int dx2,
                               int dy2, int sx1, int sy1, int sx2, int sy2, com.android.a.a.e.w o) {
        return mGraphics.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, o);
    }

    private boolean drawImage0(com.android.a.a.x img, int dx1, int dy1, int dx2,
                               int dy2, int sx1, int sy1, int sx2, int sy2, com.android.a.a.g bgcolor, com.android.a.a.e.w o) {
        boolean ret;
        // When the background must be copied into the image, the copy is drawn with a null
        // observer, so o is never notified on that path.
        if (needToCopyBgColorImage()) {
            com.android.a.a.e.e jimg = getBufferedImageCopy(img, bgcolor);
            ret = mGraphics.drawImage(jimg, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null);
        } else {
            ret = mGraphics.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, o);
        }

        return ret;
    }

    private boolean drawImage0(com.android.a.a.x img, int x, int y, int width, int height, com.android.a.a.e.w o) {
        return mGraphics.drawImage(img, x, y, width, height, o);
    }

    private boolean drawImage0(com.android.a.a.x img, int x, int y, int width,
                               int height, com.android.a.a.g bgcolor, com.android.a.a.e.w o) {
        boolean ret;
        if (needToCopyBgColorImage()) {
            com.android.a.a.e.e jimg = getBufferedImageCopy(img, bgcolor);
            ret = mGraphics.drawImage(jimg, x, y, width, height, null);
        } else {
            ret = mGraphics.drawImage(img, x, y, width, height, bgcolor, o);
        }

        return ret;
    }

    private boolean drawImage0(com.android.a.a.x img, int x, int y, com.android.a.a.e.w o) {
        return mGraphics.drawImage(img, x, y, o);
    }

    private boolean drawImage0(com.android.a.a.x img, int x, int y, com.android.a.a.g bgcolor, com.android.a.a.e.w o) {
        boolean ret;
        if (needToCopyBgColorImage()) {
            com.android.a.a.e.e jimg = getBufferedImageCopy(img, bgcolor);
            ret = mGraphics.drawImage(jimg, x, y, null);
        } else {
            ret = mGraphics.drawImage(img, x, y, bgcolor, o);
        }

        return ret;
    }

    /**
     * 绘制LRE格式字符的标记
     */
    private void drawLRE(com.android.a.a.q g, int startX, int startY, int sup,
                         int braLength, boolean isSubScript) {
        // 先画竖线
        int offs = startY - sup;
        // 垂直线起始点的纵坐标位置
        g.drawLine(startX, startY, startX, offs);

        // 再画短水平线
        g.drawLine(startX, offs, startX + braLength, offs);
    }

    /**
     * 绘制LRM格式字符的标记
     * */
    private void drawLRM(com.android.a.a.q g, int startX, int startY, int width,
                         int braLength, int arrow, boolean isSubScript) {

        // translate and rotate change g's transform, so it is saved here and restored after the
        // arrow. The 45° rotation turns the two axis-aligned strokes of length arrow into a
        // diagonal arrowhead at the end of the bar.
        com.android.a.a.d.a o = g.getTransform();
        // 先画竖线
        int offs = startY - width;
        // 垂直线起始点的纵坐标位置
        g.drawLine(startX, startY, startX, offs);

        // 再画短水平线
        int l = startX + braLength;
        g.drawLine(startX, offs, l, offs);

        // 画箭头
        g.translate(l, offs);

        g.rotate(Math.PI / 4.0);
        g.drawLine(0, 0, 0, arrow);
        g.drawLine(0, 0, -arrow, 0);

        g.setTransform(o);

    }

    /**
     * 绘制LRO格式字符的标记
     */
    private void drawLRO(com.android.a.a.q g, int startX, int startY, int width,
                         int arrow, boolean isSubScript) {
        // The bracket opens to the right, with its vertical side at startX - gravel.
        int gravel = arrow / 2;
        // 先画竖线
        int offs = startY - width + gravel;
        // 垂直线纵坐标
        g.drawLine(startX, startY, startX, offs);

        int x1 = startX - gravel;
        g.drawLine(x1, offs, x1, startY - width - gravel);

        int x2 = startX + gravel;
        g.drawLine(x1, offs, x2, offs);

        g.drawLine(x1, startY - width - gravel, x2, startY - width - gravel);
    }

    /**
     * f is the zoom. Its range picks one of three mark sizes, and below 0.4 nothing is drawn.
     * Coordinates are relative to (startX, offsetY) after translate, which is undone at the end
     * along with colour and paint.
     */
    private void drawLTREnter(int startX, int offsetY, float f) {
        com.android.a.a.g oc = mGraphics.getColor();
        com.android.a.a.aa ot = mGraphics.getPaint();
        mGraphics.setColor(com.android.a.a.g.FORMAT_MARK);
        mGraphics.translate(startX, offsetY);

        if (f >= 0.4 && f < 0.6) {
            mGraphics.drawLine(1, -4, 1, -4);
            mGraphics.drawLine(3, -4, 3, -6);
        } else if (f >= 0.6 && f < 1) {
            mGraphics.drawLine(1, -4, 1, -4);
            mGraphics.drawLine(2, -3, 2, -5);

            mGraphics.drawLine(2, -4, 3, -4);

            mGraphics.drawLine(4, -5, 4, -8);
        } else if (f >= 1) {
            mGraphics.drawLine(1, -4, 1, -4);
            mGraphics.drawLine(2, -3, 2, -5);
            mGraphics.drawLine(3, -2, 3, -6);

            mGraphics.drawLine(4, -4, 6, -4);

            mGraphics.drawLine(7, -5, 7, -8);
        }

        mGraphics.translate(-startX, -offsetY);
        mGraphics.setColor(oc);
        mGraphics.setPaint(ot);
    }

    private void drawLTRTextBreak(int i, int offset, float f) {
        mGraphics.drawLine(i + 5, offset, i + 5, offset - 8);
        mGraphics.drawLine(i + 3, offset - 2, i + 7, offset - 2);
        mGraphics.drawLine(i + 4, offset - 1, i + 6, offset - 1);
    }

    /**
     * 用linePaint在canvas上绘制直线
     *
     * @param startX
     *            开始的横坐标
     * @param startY
     *            开始的纵坐标
     * @param endX
     *            结束时的横坐标
     * @param endY
     *            结束时的纵坐标
     */
    private void drawLine0(int startX, int startY, int endX, int endY) {
        // The shared alpha is applied only for this draw, and linePaint's own alpha is restored
        // afterwards.
        int oldAlpha = linePaint.getAlpha();
        linePaint.setAlpha(alpha);

        // STROKE style is drawn through a Path, and linePath is reused across calls.
        if (android.graphics.Paint.Style.STROKE.equals(linePaint.getStyle())) {
            if (linePath == null) {
                linePath = new Path();
            } else {
                linePath.reset();
            }
            linePath.moveTo(startX, startY);
            linePath.lineTo(endX, endY);
            canvas.drawPath(linePath, linePaint);
        } else {
            canvas.drawLine(startX, startY, endX, endY, linePaint);
        }
        linePaint.setAlpha(oldAlpha);
    }

    /**
     * 绘制NADS格式字符的标记
     */
    private void drawNADS(com.android.a.a.q g, int startX, int startY, int der,
                          int lust, boolean isSubScript) {
        // Diamond centred at startY - der with half-diagonal gravel; the vertical line ends at its
        // lower tip.
        int gravel = lust / 2;
        // 先画竖线
        int offset = startY - der + gravel;
        // 垂直线纵坐标
        g.drawLine(startX, startY, startX, offset);

        // 画菱形
        int[] xPoints = {startX, startX - gravel, startX,
                startX + gravel};
        int offsets = startY - der;
        int[] yPoints = {offsets + gravel, offsets, offsets - gravel,
                offsets};

        g.drawPolygon(xPoints, yPoints, 4);
    }

    /**
     * 绘制NODS格式字符的标记
     */
    private void drawNODS(com.android.a.a.q g, int startX, int startY, int der,
                          int lust, boolean isSubScript) {
        // 先画竖线
        int offset = startY - der - lust / 2;
        // 垂直线纵坐标
        g.drawLine(startX, startY, startX, offset);

        // The lower bar spans the full lust width; the upper bar runs only from x1 to startX.
        int x1 = startX - lust / 2;
        int x2 = startX + lust / 2;
        int above = startY - der + lust / 2;
        g.drawLine(x1, above, x2, above);

        g.drawLine(x1, offset, startX, offset);
    }

    /**
     * 用描边的方式在canvas上绘制轮廓字.
     *
     * @param data
     *            - 字符数组。
     * @param offset
     *            - 开始的字符位置。
     * @param length
     *            - 字符个数。
     * @param x
     *            - 横坐标。
     * @param y
     *            - 纵坐标。
     */
    private void drawOutline(com.android.a.a.q g, char[] data, int offset,
                             int length, int x, int y, com.android.a.a.k sfont, boolean font,
                             int run_id) {
        // Alpha and style are changed only for the outline draw, and both are restored afterwards.
        int oldAlpha = spaint.getAlpha();
        spaint.setAlpha(alpha);

        android.graphics.Paint.Style style = spaint.getStyle();
        g.getColor();
        //处理轮廓字体,使用了描边的方式
        spaint.setStyle(android.graphics.Paint.Style.STROKE);

        //绘制轮廓字
        canvas.drawText(data, offset, length, x, y, spaint);
        spaint.setStyle(style);

        spaint.setAlpha(oldAlpha);
    }

    /**
     * 在指定矩形区域内画一个椭圆.
     *
     * @param x
     *            - 所作椭圆的矩形的最左边x坐标
     * @param y
     *            - 所作椭圆的矩形的最上边y坐标
     * @param width
     *            - 椭圆的宽(矩形的宽)
     * @param height
     *            - 椭圆的高(矩形的高)
     */
    private void drawOval0(int x, int y, int width, int height) {
        mGraphics.drawOval(x, y, width, height);
    }

    /**
     * 绘制PDF格式字符的标记
     */
    private void drawPDF(com.android.a.a.q g, int startX, int startY, int der,
                         int lust, boolean isSubScript) {
        // The square has side lust and is centred on startX and on startY - der; the vertical line
        // ends at its lower edge.
        int gravel = lust / 2;
        // 先画竖线
        int offset = startY - der + gravel;
        // 垂直线纵坐标
        g.drawLine(startX, startY, startX, offset);

        // 再画方块
        int x = startX - gravel;
        int y = startY - der - gravel;

        g.drawRect(x, y, lust, lust);
        g.fillRect(x, y, lust, lust);
    }

    /**
     * 用多个点绘制一系列首尾相连的直线段并形成一个封闭的多边形.
     *
     * @param xPoints
     *            - 多边形的x坐标数组。
     * @param yPoints
     *            - 多边形的y坐标数组。
     * @param nPoints
     *            - 点的总数。
     */
    private void drawPolygon0(int[] xPoints, int[] yPoints, int nPoints) {
        mGraphics.drawPolygon(xPoints, yPoints, nPoints);
    }

    /**
     * 用多个点绘制一系列首尾相连的直线段,不封闭.
     *
     * @param xPoints
     *            - 多边形的x坐标数组。
     * @param yPoints
     *            - 多边形的y坐标数组。
     * @param nPoints
     *            - 多边形总点数。
     */
    private void drawPolyline0(int[] xPoints, int[] yPoints, int nPoints) {
        mGraphics.drawPolyline(xPoints, yPoints, nPoints);
    }

    /**
     * 绘制RLE格式字符的标记
     */
    private void drawRLE(com.android.a.a.q g, int startX, int startY, int sup,
                         int braLength, boolean isSubScript) {

        // 先画竖线
        int offs = startY - sup;
        // 垂直线起始点的纵坐标位置
        g.drawLine(startX, startY, startX, offs);

        // 再画短水平线
        g.drawLine(startX, offs, startX - braLength, offs);
    }

    /**
     * 绘制RLM格式字符的标记
     */
    private void drawRLM(com.android.a.a.q g, int startX, int startY, int width,
                         int braLength, int arrow, boolean isSubScript) {

        // Same as drawLRM but mirrored: the bar runs left, and the strokes are along +x and -y
        // before rotation.
        com.android.a.a.d.a o = g.getTransform();

        // 先画竖线
        int offs = startY - width;
        // 垂直线起始点的纵坐标位置
        g.drawLine(startX, startY, startX, offs);

        // 再画短水平线
        int l = startX - braLength;
        g.drawLine(startX, offs, l, offs);

        // 画箭头
        g.translate(l, offs);

        g.rotate(Math.PI / 4.0);
        g.drawLine(0, 0, arrow, 0);
        g.drawLine(0, 0, 0, -arrow);

        g.setTransform(o);

    }

    /**
     * 绘制RLO格式字符的标记
     */
    private void drawRLO(com.android.a.a.q g, int startX, int startY, int width,
                         int arrow, boolean isSubScript) {
        // Mirror of drawLRO: the bracket's vertical side is at startX + gravel.
        int gravel = arrow / 2;
        // 先画竖线
        int offset = startY - width + gravel;
        // 垂直线纵坐标
        g.drawLine(startX, startY, startX, offset);

        int x1 = startX + gravel;
        g.drawLine(x1, offset, x1, startY - width - gravel);

        int x2 = startX - gravel;
        g.drawLine(x2, offset, x1, offset);

        g.drawLine(x2, startY - width - gravel, x1, startY - width - gravel);
    }

    private void drawRTLEnter(int startX, int baseline, float f) {
        com.android.a.a.g oc = mGraphics.getColor();
        com.android.a.a.aa ot = mGraphics.getPaint();
        mGraphics.setColor(com.android.a.a.g.FORMAT_MARK);
        mGraphics.translate(startX, baseline);
        if (f >= 0.4 && f < 0.6) {
            mGraphics.drawLine(-2, -4, -2, -4);
            mGraphics.drawLine(-4, -4, -4, -6);
        } else if (f >= 0.6 && f < 1) {
            mGraphics.drawLine(-1, -4, -1, -4);
            mGraphics.drawLine(-2, -3, -2, -5);

            mGraphics.drawLine(-3, -4, -3, -4);

            mGraphics.drawLine(-4, -5, -4, -8);

        } else if (f >= 1) {
            mGraphics.drawLine(-1, -4, -1, -4);
            mGraphics.drawLine(-2, -3, -2, -5);
            mGraphics.drawLine(-3, -2, -3, -6);

            mGraphics.drawLine(-4, -4, -6, -4);

            mGraphics.drawLine(-7, -5, -7, -8);

        }
        mGraphics.translate(-startX, -baseline);
        mGraphics.setColor(oc);
        mGraphics.setPaint(ot);
    }

    private void drawRTLTextBreak(int i, int offset, float f) {
        // The RTL break mark is shifted left by (int)(f * 8); f 1.5 moves it 12 px.
        int x = i - (int) (f * 8);
        mGraphics.drawLine(x + 5, offset, x + 5, offset - 8);
        mGraphics.drawLine(x + 3, offset - 2, x + 7, offset - 2);
        mGraphics.drawLine(x + 4, offset - 1, x + 6, offset - 1);
    }

    /**
     * 在指定的矩形区域内画一个圆角矩形.
     *
     * @param x
     *            - 要绘制矩形左边框的x值。
     * @param y
     *            - 要绘制矩形上边框的y值。
     * @param width
     *            - 矩形的宽度。
     * @param height
     *            - 矩形的高度。
     * @param arcWidth
     *            - 圆角的宽度。
     * @param arcHeight
     *            - 圆角的高度。
     */
    private void drawRoundRect0(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        mGraphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    private void drawReturn0(float x, float y, short c, boolean isVer, float f) {
        if (!returnShow) {
            return;
        }
        // The mark is skipped when the zoomed font size is under 9 points in pixels; fontSize 12
        // at f 0.5 gives 6, which is below the limit whenever pixelsPerPoint is at least 1.
        float value = fontSize * f;
        if (value < MeasureUtil.pixelsPerPoint * 9) {
            return;
        }
        x *= f;
        y *= f;
        if (isVer) {
            x = resetXAxisFromFont((int) x);
        } else {
            y = resetYAxisFromFont((int) y);
        }
        // c selects the direction: 0 LTR, 1 RTL, 2 and 3 the other two methods. Any other value
        // draws nothing.
        switch (c) {
            case 1:
                drawRTLEnter((int) x, (int) y, f);
                break;
            case 2:
                drawTTDEnter((int) x, (int) y, f);
                break;
            case 3:
                drawDTTEnter((int) x, (int) y, f);
                break;
            case 0:
                drawLTREnter((int) x, (int) y, f);
        }
    }

    private void drawShadowChars(com.android.a.a.q g, char[] data, int offset, int len, int x, int y, boolean font, int run_id, float widths) {
        com.android.a.a.g c = g.getColor();
        // Shadow offset is about 4.5% of fontSize, with a minimum of 1: fontSize 40 gives
        // round(1.8) = 2, and fontSize 10 gives round(0.45) = 0, which becomes 1.
        int step = Math.round(fontSize / 20f * 0.9f);

        if (step < 1) {
            step = 1;
        }

        // 画阴影
        if (FontNameUtil.hasBit(run_id, 24)) {
            // Style flag 24 selects a dark shadow instead of the default shadow colour.
            g.setColor(com.android.a.a.g.DARK);
        } else {
            g.setColor(com.android.a.a.g.SHADOW);
        }


        // 假如是打印式样，斜体不显示，转换成矢量图形
        if (fontAttrs.effectType == 1 && isPrintDevice() && this.font.isItalic()) {
            // This print-only path draws a sheared vector outline in place of drawChars.
            // shearAffine is built once and reused on every call.
            com.android.a.a.c.d gv = g.getFont().createGlyphVector(g.getFontRenderContext(),
                    data);

            if (shearAffine == null) {
                shearAffine = new com.android.a.a.d.a();
                shearAffine.shear(-0.15, 0);
            }

            // Only glyph 0 receives the shear transform.
            gv.setGlyphTransform(0, shearAffine);
            g.fill(gv.getOutline(x + step, y + step));
        } else {
            g.drawChars(data, offset, len, x + step, y + step);
        }
        g.setColor(c);
    }

    /**
     * 单删除线
     */
    private void drawSingleStrikeThrough4Latin(int x, int y, int len, short dir, float f) {
        // Nothing is drawn for zero or negative length, including a length clamped to 0 by the
        // caller.
        if (len <= 0) {
            return;
        }
        com.android.a.a.g oc = null;
        boolean b = false;
        // oc is captured only for bold or italic 2 and 3, and only those cases swap LIGHT to DARK
        // below.
        if (fontAttrs.shadow || (fontAttrs.effectType == 3) || (fontAttrs.effectType == 2)) {
            b = true;
            oc = mGraphics.getColor();
        }
        com.android.a.a.e_2 bs = null;
        com.android.a.a.ah st = null;
        // A wider stroke is installed only when the thickness exceeds 1, and the old stroke is
        // restored at the end.
        float fontLineSize = getThickness(fontSize);
        if (fontLineSize > 1) {
            st = mGraphics.getStroke();
            bs = FontCache.getPaintFont(0, fontLineSize, null);
            mGraphics.setStroke(bs);
        }
        if (b && oc.equals(com.android.a.a.g.LIGHT)) {
            mGraphics.setColor(com.android.a.a.g.DARK);
        }
        if (dir == 1) {
            int ascent = getOriginalAscent();
            // 绘制垂直方向的删除线
            if (charDirection == 3) {
                // Unlike the low-nibble test in drawFullwidthSpace0, this compares the whole
                // charDirection byte with 3. The line sits left of x and runs upward from y. For
                // fontSize 20 the offset is 4 when scriptType is nonzero and 6 otherwise.
                int fw;
                if (fontAttrs.strikeMode != 0) {
                    fw = (int) (x - fontSize * 0.2f);
                } else {
                    fw = (int) (x - fontSize * 0.3f);
                }
                mGraphics.drawLine(fw, y - len, fw, y);
            } else {
                // Other directions draw downward from y at a quarter of the ascent right of x.
                int t = (int) (x + ascent / 4f);
                mGraphics.drawLine(t, y, t, y + len);
            }

        } else {
            // Horizontal: a quarter of the ascent above y; ascent 16 puts the line 4 px above.
            int t = (int) (y - getOriginalAscent() / 4f);
            mGraphics.drawLine(x, t, x + len, t);
        }
        if (b) {
            mGraphics.setColor(oc);
        }
        if (fontLineSize > 1) {
            mGraphics.setStroke(st);
        }
    }

    /**
     * 为东亚字符绘制删除线和下划线
     */
	private void drawSomeLine4Asian(char data[], int offset, int len, float x, float y, short atrr, float startPt, int realw, float scalefactor) {
		// Rounds to nearest only for non-negative values, e.g. 3.5 becomes 4.
		int _x = (int)(x + 0.5F);
		int _y = (int)(y + 0.5F);

		// Bit 0x80 of realw skips both strike-through and underline.
		if((realw & 0x80) != 0){
			return;
		}

		//画删除线
		if (fontAttrs.strike == 1) {
			drawSingleStrikeThrough4Asian(_x, _y, (int)startPt, atrr, scalefactor);// 单删除线
		} else if (fontAttrs.strike == 2){
			drawDoubleStrikeThrough4Asian(_x, _y, (int)startPt, atrr, scalefactor);// 双删除线
		}

		//画下划线
		if ((fontAttrs.underline&0xff-0x20) == 1) {
			drawWordOnlyUnderline4Asian(_x, _y, (int)startPt, atrr != 0, atrr, realw, scalefactor);
		}
	}

	/**
	 * 按缩放比例绘制删除线和下划线，颜色取自传入的字符属性
	 */
	private void drawSomeLine4AutoShap0(CharStyle cs, float startPixel, float endPixel, float y, float height, short flag, float scalefactor) {

		com.android.a.a.q g = mGraphics;

		// Scaled values are truncated to whole pixels, e.g. 10.7 * 1.5 = 16.05 becomes 16.
		startPixel = (int) (startPixel * scalefactor);
		endPixel = (int) (endPixel * scalefactor);
		y = (int) (y * scalefactor);
		height = (int) (height * scalefactor);

		com.android.a.a.g color;
		aa paint2;

		if(cs.strike == 1){//画删除线
			color = g.getColor();
			paint2 = g.getPaint();
			if (cs.visible && cs.shading != null) {
				g.setPaint(cs.shading);
			} else {
				g.setColor(cs.color);
			}
			// The strike line sits half the (truncated) height above y.
			drawSingleStrikeThrough4Latin((int) startPixel, (int) y - (int) height/2, (int) endPixel, flag, scalefactor);
			// Color and paint are restored after each line so later drawing is unaffected.
			g.setColor(color);
			g.setPaint(paint2);
		}else if(cs.strike == 2){
			color = g.getColor();
			paint2 = g.getPaint();
			if (cs.visible && cs.shading != null) {
				g.setPaint(cs.shading);
			} else {
				g.setColor(cs.color);
			}
			drawDoubleStrikeThrough4Latin((int) startPixel, (int) y - (int) height/2, (int) endPixel, flag, scalefactor);
			g.setColor(color);
			g.setPaint(paint2);
		}
		if(cs.underline == 1){	//画下划线
			color = g.getColor();
			paint2 = g.getPaint();
			if (cs.visible && cs.shading != null) {
				g.setPaint(cs.shading);
			} else {
				g.setColor(cs.color);
			}
			drawWordOnlyUnderline4Latin((int)startPixel, (int) y, (int) endPixel, flag != 0, flag, 0, scalefactor);
			g.setColor(color);
			g.setPaint(paint2);
		}

	}

	/**
	 * 为西文字符绘制删除线和下划线
	 */
	private void drawSomeLine4Latin(char data[], int offset, int len, float x,  float y, short flag, float startPt, int realw, float scalefactor) {
		int _x = (int)(x + 0.5F);
		int _y = (int)(y + 0.5F);

		// Bit 0x80 of realw skips both strike-through and underline.
		if((realw & 0x80) != 0){
			return;
		}

		//画删除线
		if (fontAttrs.strike == 1) {
			drawSingleStrikeThrough4Latin(_x, _y, (int)startPt, flag, scalefactor);// 单删除线
		} else if (fontAttrs.strike == 2){
			drawDoubleStrikeThrough4Latin(_x, _y, (int)startPt, flag, scalefactor);// 双删除线
		}

		//画下划线
		if ((fontAttrs.underline&0xff-0x20) == 1) {
			drawWordOnlyUnderline4Latin(_x, _y, (int)startPt, flag != 0, flag, realw, scalefactor);
		}
	}
    /**
     * 为空格画删除线，显示空格时再画出空格标记
     */
    private void drawSpace0(float x, float y, int w, boolean htl, int y1, float startPt, int flag, short atrr, float scalefactor) {
    	x *= scalefactor;
    	y *= scalefactor;
    	startPt *= scalefactor;
    	int _w = (int)startPt;
    	if(htl){
    		// A negative width is clamped to 0 only once the end passes y1. The vertical case
    		// tests y, the horizontal case tests x.
    		if(y + startPt > y1 && _w < 0){
    			_w = 0;
    		}
    	}else if(x + startPt > y1 && _w < 0){
    		_w = 0;
    	}
    	int w_org = getOriginalAscent();
    	float _x, _y;
    	float size = fontSize;
    	if(htl){
    		_x = resetXAxisFromFont(size, x) + (w_org / 3f);
    		_y = y;
    	} else {
    		_y = resetYAxisFromFont(size, y);
    		_x = x;
        }

    	if (fontAttrs.strike == 1) {
			drawSingleStrikeThrough4Latin((int)(_x + 0.5f), (int)(_y + 0.5f), _w, htl ? (short) 1 : (short) 0, scalefactor);
		} else if (fontAttrs.strike == 2){
			drawDoubleStrikeThrough4Latin((int)(_x + 0.5f), (int)(_y + 0.5f), _w, htl ? (short) 1 : (short) 0, scalefactor);
		}

    	if(spaceShow){
    		int descent = getOriginalDescent();
    		// Mark diameter is half the descent rounded, e.g. descent 7 gives 4.
    		int w_plus = (int)(descent / 2F + 0.5F);
	    	// Each mark gets an equal share of startPt, e.g. 30 / 3 = 10, giving marks near 5, 15
	    	// and 25. With w of 0 the loops draw nothing.
	    	float w_share = startPt / w;

	    	if(htl){
	    		_x = resetXAxisFromFont((int)x) + w_org/2;
	    		_y = y + w_share/2 - descent/4;
	    		for(int i = 0; i < w; i++){
	    			fillSpecialOval((int)_x, (int)_y, w_plus, w_plus, null, flag, true);
	    			_y += w_share;
	    		}
	    	}else{
	    		_x = x + w_share/2 - descent/4;
	    		_y = resetYAxisFromFont((int)y) - w_org/3;
	    		for(int i = 0; i < w; i++){
	    			fillSpecialOval((int)_x, (int)_y, w_plus, w_plus, null, flag, false);
	    			_x += w_share;
	    		}
	    	}
    	}

    }

    /**
     * 按缩放比例在 (x, y) 处绘制回车标记
     */
    private void drawSpecialTTDEnter(int x, int y, float proportion) {
		com.android.a.a.q g = mGraphics;
    	com.android.a.a.g c = g.getColor();
    	aa p = g.getPaint();
    	g.setColor(com.android.a.a.g.f);
    	g.translate(x, y);
    	// Below 0.4 no mark is drawn. The three tiers draw progressively larger marks.
    	if(proportion >= 0.4D && proportion < 0.6D){
    		g.drawLine(-4, 2, -4, 2);
    		g.drawLine(-7, 3, -5, 3);
    	} else if(proportion >= 0.6D && proportion < 1){
    		g.drawLine(-4, 1, -4, 1);
    		g.drawLine(-5, 2, -3, 2);
    		g.drawLine(-4, 3, -4, 4);
    		g.drawLine(-8, 4, -5, 4);
    	}else if(proportion >= 1){
    		g.drawLine(-4, 1, -4, 1);
    		g.drawLine(-5, 2, -3, 2);
    		g.drawLine(-6, 3, -2, 3);
    		g.drawLine(-4, 4, -4, 6);
    		g.drawLine(-8, 7, -5, 7);
    	}
    	// Must undo the translate above, or every later drawing call is shifted.
    	g.translate(-x, -y);
    	g.setColor(c);
    	g.setPaint(p);
    }

    /**
     * 按缩放比例在 (x, y) 处绘制回车标记（线条向上方绘制）
     */
    private void drawSpecialDTTEnter(int x, int y, float proportion) {
		com.android.a.a.q g = mGraphics;
    	com.android.a.a.g c = g.getColor();
    	aa p = g.getPaint();
    	g.setColor(com.android.a.a.g.f);
    	g.translate(x, y);
    	if(proportion >= 0.4D && proportion < 0.6D){
    		g.drawLine(-4, -2, -4, -2);
    		g.drawLine(-7, -3, -5, -3);
    	} else if(proportion >= 0.6D && proportion < 1){
    		g.drawLine(-4, -1, -4, -1);
    		g.drawLine(-5, -2, -3, -2);
    		g.drawLine(-4, -3, -4, -4);
    		g.drawLine(-8, -4, -5, -4);
    	}else if(proportion >= 1){
    		g.drawLine(-4, -1, -4, -1);
    		g.drawLine(-5, -2, -3, -2);
    		g.drawLine(-6, -3, -2, -3);
    		g.drawLine(-4, -4, -4, -6);
    		g.drawLine(-8, -7, -5, -7);
    	}
    	g.translate(-x, -y);
    	g.setColor(c);
    	g.setPaint(p);
    }
    /**
     * 在按缩放比例偏移后的位置绘制文本换行标记
     */
	private void drawSpecialTTDTextBreak(int x, int y, float proportion) {
		// Shifts up and left by proportion * 8 truncated, e.g. 1.5 gives 12 pixels.
		int i = (int)(proportion * 8F);
		x -= i;
		y -= i;
		mGraphics.drawLine(x, y + 4, x + 8, y + 4);
		mGraphics.drawLine(x + 6, y + 2, x + 6, y + 2 + 4);
		mGraphics.drawLine(x + 7, y + 3, x + 7, y + 3 + 2);
	}

	private void drawSpecialDTTTextBreak(int x, int y, float proportion) {
	}
	private void drawSpecialReturn0(float x, float y, short type, float scalefactor){
		x *= scalefactor;
		y *= scalefactor;
		int x_new = (int)x;
		int y_new = (int)y;
		// Marks are drawn only when returnShow is set, and only for types 2 and 3. The scale
		// factor is passed on as the mark size.
		if(returnShow){
			x_new = resetXAxisFromFont(x_new);
			if(type == 2){
				drawSpecialTTDEnter(x_new, y_new, scalefactor);
			}else if(type == 3){
				drawSpecialDTTEnter(x_new, y_new, scalefactor);
			}
		}
	}

	private void drawSpecialTextBreak0(float x, float y, short type, float scalefactor){
		x *= scalefactor;
		y *= scalefactor;
		int x_new = (int)x;
		int y_new = (int)y;
		if(returnShow){
			x_new = resetXAxisFromFont(x_new);
			// The fixed mark color is applied only around the break mark, then the previous color
			// comes back.
			com.android.a.a.g color = mGraphics.getColor();
			mGraphics.setColor(com.android.a.a.g.f);
			if(type == 2){
				drawSpecialTTDTextBreak(x_new, y_new, scalefactor);
			}else if(type == 3){
				drawSpecialDTTTextBreak(x_new, y_new, scalefactor);
			}
			mGraphics.setColor(color);
		}
	}

	private void drawString0(String text, float x, float y) {
		char[] chars = text.toCharArray();
		// Coordinates are truncated toward zero here, not rounded.
		drawChars0(chars, 0, chars.length, (int)x, (int)y);
	}
	private void drawString0(String text, int x, int y) {
		char[] chars = text.toCharArray();
		drawChars0(chars, 0, chars.length, x, y);
	}
	private void drawString0(AttributedCharacterIterator iterator, float x, float y) {
		mGraphics.drawString(iterator, x, y);
	}
	private void drawString0(AttributedCharacterIterator iterator, int x, int y) {
		mGraphics.drawString(iterator, x, y);
	}

	private void drawStringInAsianFont0(String s, int x, int y, int align, short atrr, float scalefactor) {
		char[] chars = s.toCharArray();
		drawCharsInAsianFont0(chars, 0, chars.length, x, y, align, 0.0F, atrr, 0, scalefactor);
	}
	private void drawStyleChars(char[] chars, int offset, int len, float x, float y, float orgX, com.android.a.a.k realFont, boolean isVerticalFlag, int showpassw, float scalefactor){
		int _x = (int)(x + 0.5F);
		int _y = (int)(y + 0.5F);
		if (isVerticalFlag){
			// 竖排时根据标志调整首字符的编码区
			if (((showpassw & 0x10) != 0) && (showpassw & 1) == 0 || (showpassw & 4) != 0) {
				if (chars[0] < 0x2000 || chars[0] > 0x2500) {
					if ( (chars[0] & 0xF000) == 0 ){
						// Moves a character whose top nibble is zero into the 0xF000 block, e.g.
						// 0x0041 becomes 0xF041.
						chars[0] += 0xF000;
					} else {
						// Clears bits 8-11 while keeping the top nibble, e.g. 0xF141 becomes
						// 0xF041.
						chars[0] &= 0xF0FF;
					}
				}
			} else if ((showpassw & 2) != 0) {
				if ( (chars[0] & 0xF000) == 0 ){
					chars[0] += 0xF000;
				}
			}
		}
		if(textEffectAttrs != null){
			// Nothing is drawn for a type-0 border with no style, or with a style below type 2
			// whose width is 0.
			if((textEffectAttrs.frame != null && textEffectAttrs.frame.type == 0 && textEffectAttrs.style == null)
					|| (textEffectAttrs.frame != null && textEffectAttrs.frame.type == 0 && textEffectAttrs.style != null && textEffectAttrs.style.type < 2 && textEffectAttrs.frame.innerWidth == 0F)){
				return;
			}
		}
		_drawStyleChars(mGraphics, chars, offset, len, x, y, orgX, realFont, isVerticalFlag, showpassw, scalefactor, _x, _y);
	}

	private void drawStyleLine4Other(int x1, int y1, int x2, int y2, float A, boolean isVerticalAlphabet) {
		com.android.a.a.q g = mGraphics;
		com.android.a.a.g color = g.getColor();
		aa paint2 = g.getPaint();

		// Italic values 2 and 3 draw in gray unless showType is 1. Any other non-zero showType
		// uses a fixed color, and only showType 0 uses the font's shading or color.
		if((fontAttrs.effectType == 2 || fontAttrs.effectType == 3) && showType != 1){
			g.setColor(StyleConstants.GRAY_COLOR);
		} else if (showType != 0) {
			g.setColor(com.android.a.a.g.k);
		} else if (fontAttrs.visible && (fontAttrs.shading != null)){
			g.setPaint(fontAttrs.shading);
		} else if (fontAttrs.color != null) {
			g.setColor(fontAttrs.color);
		}

		if(fontAttrs.effectType == 1 && fontAttrs.underline <= 4){
			// With thickness A of at least 3, the line is drawn as a rectangle A - 1 pixels thick
			// instead of a single line.
			if(A >= 3){
				g.setStroke(FontCache.getPaintFont(1, 1F, null));
				if(fontAttrs.shadow && showType != 2){
					g.setColor(com.android.a.a.g.d);
					// fontSize / 20 is integer division before the 0.9 factor: size 30 gives
					// round(0.9) = 1, and any size below 20 gives no offset.
					float delta1 = (fontSize / 20 * 0.9F);
					int delta = Math.round(delta1);
					if(isVerticalAlphabet){
						g.drawRect(x1+delta, y1+delta, (int)(A-1), y2 - y1);
					} else {
						g.drawRect(x1+delta, y1+delta, x2 - x1, (int)(A-1));
					}
					// The color saved on entry is restored after the offset copy, so the main
					// rectangle uses that color, not the font color.
					mGraphics.setColor(color);
				}
				if(isVerticalAlphabet){
					g.drawRect(x1, y1, (int)(A-1), y2 - y1);
				} else {
					g.drawRect(x1, y1, x2 - x1, (int)(A-1));
				}
			} else {
				if(fontAttrs.shadow && showType != 2){
					float delta1 = (fontSize / 20 * 0.9F);
					int delta = Math.round(delta1);
					mGraphics.setColor(com.android.a.a.g.d);
					mGraphics.drawLine(x1 + delta, y1 + delta, x2 + delta, y2 + delta);
					mGraphics.setColor(color);
				}
				g.drawLine(x1, y1, x2, y2);
			}
		} else {
			if(fontAttrs.shadow && showType != 2){
				float delta1 = (fontSize / 20 * 0.9F);
				int delta = Math.round(delta1);
				mGraphics.setColor(com.android.a.a.g.d);
				mGraphics.drawLine(x1 + delta, y1 + delta, x2 + delta, y2 + delta);
				mGraphics.setColor(color);
			}
			if(fontAttrs.visible && fontAttrs.shading != null){
				g.setPaint(fontAttrs.shading);
			} else if (fontAttrs.color != null){
				g.setColor(fontAttrs.color);
			} else {
				g.setColor(color);
			}
			g.drawLine(x1, y1, x2, y2);

			// Italic 2 adds a copy one pixel up-left, italic 3 one pixel down-right.
			if(showType != 2 && fontAttrs.effectType == 2){
				g.drawLine(x1 - 1, y1 - 1, x2 - 1, y2 - 1);
			} else if(showType != 2 && fontAttrs.effectType == 3){
				g.drawLine(x1 + 1, y1 + 1, x2 + 1, y2 + 1);
			}
		}
		g.setColor(color);
		g.setPaint(paint2);
	}

   /**
    * 按缩放比例在 (x + 4, y) 处绘制回车标记
    */
    private void drawTTDEnter(int x, int y, float proportion){

    	// Shifts right by 4 so the marks drawn at -4 line up with the original x.
    	x += 4;
    	com.android.a.a.q g = mGraphics;
    	com.android.a.a.g color = g.getColor();
    	aa paint2 = g.getPaint();
    	g.setColor(com.android.a.a.g.f);
    	g.translate(x, y);
    	if(proportion >= 0.4 && proportion < 0.6){
    		g.drawLine(-4, 0 + 1, -4, 0 + 1);
    		g.drawLine(-4 + 1, 0 + 3, -4 + 3, 0 + 3);
    	} else if(proportion >= 0.6 && proportion < 1){
    		g.drawLine(-4, 0 + 1, -4, 0 + 1);
    		g.drawLine(-4 - 1, 0 + 2, -4 + 1, 0 + 2);
    		g.drawLine(-4, 0 + 3, -4, 0 + 3);
    		g.drawLine(-4 + 1, 0 + 4, -4 + 4, 0 + 4);
    	} else if(proportion >= 1){
    		g.drawLine(-4, 0 + 1, -4, 0 + 1);
    		g.drawLine(-4 - 1, 0 + 2, -4 + 1, 0 + 2);
    		g.drawLine(-4 - 2, 0 + 3, -4 + 2, 0 + 3);
    		g.drawLine(-4, 0 + 4, -4, 0 + 6);
    		g.drawLine(-4 + 1, 0 + 7, -4 + 4, 0 + 7);
    	}
    	g.translate(-x, -y);
    	g.setColor(color);
    	g.setPaint(paint2);
    }

    /**
     * 在按缩放比例左移后的位置绘制文本换行标记
     */
    private void drawTTDTextBreak(int x, int y, float proportion) {
		// Only x moves here. The vertical position is left unchanged.
		int x_new = x - (int) (proportion * 8);
		mGraphics.drawLine(x_new, y + 4, x_new + 8, y + 4);
		mGraphics.drawLine(x_new + 1, y + 3, x_new + 1, y + 3 + 2);
		mGraphics.drawLine(x_new + 2, y + 2, x_new + 2, y + 2 + 4);
	}

    /**
     * Draws one decoration line of style fontStyle for a run at (x0, y0), with size given before
     * scale is applied. When isEmulate is set, the line runs vertically and w is measured down
     * from y. Styles other than 2 to 18 draw nothing. Canvas branches reset linePaint after
     * drawing. The mGraphics branches that change the stroke put the previous stroke back.
     */
    private void drawUnderline0(float x0, float y0, float width, float height, int fontStyle,
                                boolean is2PtInt, boolean isEmulate, float scale) {

        // Positions and width are truncated after scaling, while height rounds half up. Example:
        // height 0.6 at scale 1.5 gives 0.9 + 0.5, so h is 1.
        int x = (int) (x0 * scale);
        int y = float2Int4Underline(y0 * scale);
        int w = (int) (width * scale);
        int h = (int) (height * scale + 0.5f);
        // emuS is the integer part of scale when zoomed in and 0 at scale 1 or below. The wave
        // styles step by emuS * 2 + 6 pixels per period, so scale 2.5 gives emuS 2 and a 10 pixel
        // period.
        int emuS = (scale > 1) ? (int) scale : 0;

        // At least one pixel, so the widths derived below never fall to zero from h.
        if (h < 1) {
            h = 1;
        }

        // Line widths derived from h. Example: h = 2 gives hals 1.52 and yhld 1.8.
        float hals = 0.76f * h;
        float yhld = 0.9f * h;

        // Both widths are multiplied by 2.5 and floored at 2. Example: h = 1 gives hals 1.9,
        // raised to 2, and yhld 2.25.
        if (is2PtInt) {
            hals *= 2.5;
            yhld *= 2.5;

            if (hals < 2) {
                hals = 2;
            }
            if (yhld < 2) {
                yhld = 2;
            }
        }

        // yhld is never below 1.5 for any style.
        if (yhld < 1.5f) {
            yhld = 1.5f;
        }

        // 绘制时使用当前透明度，结束后恢复原透明度
        int saveAlpha = linePaint.getAlpha();
        linePaint.setAlpha(alpha);
        // Stroke width for style 16 below scale 3, and the wave amplitude for style 17 unless its
        // own value reaches 2.
        int hun = 2;

        if (!isEmulate) {
            switch (fontStyle) {
                case 2: {
                    // Both ends are pulled in by about half the rounded width aw, so the span
                    // drawn is always e - d = w - aw; an odd aw puts the extra pixel on the right.
                    // Example: x = 10, w = 40, hals = 2.6 gives aw 3, awB 1, d 11, e 48, span 37.
                    int aw = (int) (0.5f + hals);
                    int awB = aw / 2;
                    int d = x + awB;
                    int e = x + w - (aw % 2 != 0 ? awB + 1 : awB);
                    // With italic set and a width of at least 2, a filled rect is drawn instead of
                    // a stroked line; from 3 up its height is one less than hals.
                    if (hals >= 2f && fontAttrs.effectType == 1) {
                        if (hals >= 3f) {
                            this.mGraphics.drawRect(d, y, e - d, (int) (hals - 1));
                        } else {
                            this.mGraphics.drawRect(d, y, e - d, (int) hals);
                        }
                    } else {
                        // At width 1 or less setLinePaint is skipped, so the line uses linePaint
                        // as it stands, with only its alpha set here.
                        if (hals > 1) {
                            this.mGraphics.getStroke();
                            setLinePaint(fontStyle, FontCache.getPaintFont(fontStyle, hals, null));
                        }
                        canvas.drawLine(d, y, e, y, linePaint);
                        linePaint.reset();
                    }
                    break;
                }
                case 3: {
                    int aw = (int) (hals + 0.5f);
                    int awB = aw / 2;
                    int d = x + awB;
                    // The right end reaches one pixel further than in style 2.
                    int e = x + w - (aw % 2 != 0 ? awB + 1 : awB) + 1;
                    // The upper line sits about one scaled unit above y, rounded. Example: y = 20,
                    // scale 1.5 gives f = 19; with h = 2, g = 22 and the stroked lower line lands
                    // at 25.
                    int f = (int) (y - scale + 0.5f);
                    int g = y + h;
                    if (hals >= 3f && fontAttrs.effectType == 1) {
                        int rectH = (int) (hals - 1);
                        this.mGraphics.drawRect(d, f, e - d, rectH);
                        this.mGraphics.drawRect(d, g, e - d, rectH);
                    } else {
                        if (hals > 1) {
                            this.mGraphics.getStroke();
                            setLinePaint(fontStyle, FontCache.getPaintFont(fontStyle, hals, null));
                        }
                        canvas.drawLine(d, f, e, f, linePaint);
                        canvas.drawLine(d, g + (h + 1), e, g + (h + 1), linePaint);
                        linePaint.reset();
                    }
                    break;
                }
                case 4: {
                    // This style uses yhld for the inset, and dotW = 1.5 * yhld as the width.
                    // Example: yhld 1.8 gives aw 2 and dotW 2.7.
                    int aw = (int) (0.5f + yhld);
                    float dotW = yhld * 1.5f;
                    int awB = aw / 2;
                    int d = x + awB;
                    int e = x + w - (aw % 2 != 0 ? awB + 1 : awB);
                    if (dotW >= 3f && fontAttrs.effectType == 1) {
                        this.mGraphics.drawRect(d, y, e - d, (int) dotW);
                    } else {
                        this.mGraphics.getStroke();
                        setLinePaint(fontStyle, FontCache.getPaintFont(fontStyle,
                                scale > 3 && fontSize <= 24 ? dotW + 3 : dotW, null));
                        canvas.drawLine(d, y, e, y, linePaint);
                        linePaint.reset();
                    }
                    break;
                }
                case 5: {
                    this.mGraphics.getStroke();
                    // ht scales the pattern lengths passed to getPaintFont with zoom, with a floor
                    // of 2. Example: scale 1.5 gives {3, 3}.
                    int ht = (int) (scale * 2);
                    ht = ht <= 2 ? 2 : ht;
                    float[] paintArgs = {ht, ht};
                    com.android.a.a.e_2 newStroke = FontCache.getPaintFont(fontStyle, hals, paintArgs);
                    int gss = (int) (hals + 0.5f);
                    int missIon = gss / 2;
                    setLinePaint(fontStyle, newStroke);
                    canvas.drawLine(x + missIon, y, x + w - (gss % 2 != 0 ? missIon + 1 : missIon), y, linePaint);
                    linePaint.reset();
                    break;
                }
                case 6: {
                    this.mGraphics.getStroke();
                    // Styles 6, 8, 10, 12 and 14 use 1.8 * yhld as width, while 5, 7, 9, 11 and 13
                    // use hals. Example: h = 2 gives lineW 3.24 against hals 1.52.
                    float lineW = yhld * 1.8f;
                    int ht = (int) (scale * 2);
                    ht = ht <= 2 ? 2 : ht;
                    float[] paramDuoG = {ht, ht};
                    com.android.a.a.e_2 duoGStroke = FontCache.getPaintFont(fontStyle, lineW, paramDuoG);
                    this.mGraphics.setStroke(duoGStroke);
                    int gssd = (int) (lineW + 0.5f);
                    int i0d = gssd / 2;
                    setLinePaint(fontStyle, duoGStroke);
                    canvas.drawLine(x + i0d, y, x + w - (gssd % 2 != 0 ? i0d + 1 : i0d), y, linePaint);
                    linePaint.reset();
                    break;
                }
                case 7: {
                    this.mGraphics.getStroke();
                    // Styles 7 and 8 use 4 * scale and styles 9 and 10 use 8 * scale, each with
                    // the pattern {2ht, ht}. Example: scale 1 gives {8, 4} here and {16, 8} for
                    // style 9.
                    int ht = (int) (scale * 4);
                    if (ht <= 2) {
                        ht = 2;
                    }
                    com.android.a.a.e_2 strokef = FontCache.getPaintFont(fontStyle, hals, new float[]{ht * 2, ht});
                    int gss = (int) (hals + 0.5f);
                    int half = gss / 2;
                    setLinePaint(fontStyle, strokef);
                    canvas.drawLine(x + half, y, x + w - (gss % 2 != 0 ? half + 1 : half), y, linePaint);
                    linePaint.reset();
                    break;
                }
                case 8: {
                    this.mGraphics.getStroke();
                    float lineW = yhld * 1.8f;
                    int ht = (int) (scale * 4);
                    if (ht <= 2) {
                        ht = 2;
                    }
                    com.android.a.a.e_2 stroke = FontCache.getPaintFont(fontStyle, lineW, new float[]{ht * 2, ht});
                    int gssss = (int) (lineW + 0.5f);
                    int i0ssss = gssss / 2;
                    setLinePaint(fontStyle, stroke);
                    canvas.drawLine(x + i0ssss, y, x + w - (gssss % 2 != 0 ? i0ssss + 1 : i0ssss), y, linePaint);
                    linePaint.reset();
                    break;
                }
                case 9: {
                    this.mGraphics.getStroke();
                    int ht = (int) (scale * 8);
                    if (ht <= 2) {
                        ht = 2;
                    }
                    com.android.a.a.e_2 newstroke = FontCache.getPaintFont(fontStyle, hals, new float[]{ht * 2, ht});
                    int gss = (int) (hals + 0.5f);
                    int i0 = gss / 2;
                    setLinePaint(fontStyle, newstroke);
                    canvas.drawLine(x + i0, y, x + w - (gss % 2 != 0 ? i0 + 1 : i0), y, linePaint);
                    linePaint.reset();
                    break;
                }
                case 10: {
                    this.mGraphics.getStroke();
                    float lineW = yhld * 1.8f;
                    int ht = (int) (scale * 8);
                    if (ht <= 2) {
                        ht = 2;
                    }
                    com.android.a.a.e_2 strokenew = FontCache.getPaintFont(fontStyle, lineW, new float[]{ht * 2, ht});
                    int gss0 = (int) (lineW + 0.5f);
                    int i01 = gss0 / 2;
                    setLinePaint(fontStyle, strokenew);
                    canvas.drawLine(x + i01, y, x + w - (gss0 % 2 != 0 ? i01 + 1 : i01), y, linePaint);
                    linePaint.reset();
                    break;
                }
                case 11: {
                    this.mGraphics.getStroke();
                    // Styles 11 to 14 floor ht at 1, not 2, and use patterns of four or six
                    // lengths.
                    int ht = (int) (scale * 2);
                    ht = ht <= 1 ? 1 : ht;
                    float[] paramDuo = {ht, ht, 4f * ht, ht};
                    com.android.a.a.e_2 strokenew = FontCache.getPaintFont(fontStyle, hals, paramDuo);
                    int gss01 = (int) (hals + 0.5f);
                    int i03 = gss01 / 2;
                    setLinePaint(fontStyle, strokenew);
                    canvas.drawLine(x + i03, y, x + w - (gss01 % 2 != 0 ? i03 + 1 : i03), y, linePaint);
                    linePaint.reset();
                    break;
                }
                case 12: {
                    this.mGraphics.getStroke();
                    float lineW = yhld * 1.8f;
                    int ht = (int) (scale * 2);
                    ht = ht <= 1 ? 1 : ht;
                    float[] bfDuo = {ht, ht, 4f * ht, ht};
                    com.android.a.a.e_2 strokeWithObjectPair = FontCache.getPaintFont(fontStyle, lineW, bfDuo);
                    int gss011 = (int) (lineW + 0.5f);
                    int i031 = gss011 / 2;
                    setLinePaint(fontStyle, strokeWithObjectPair);
                    canvas.drawLine(x + i031, y, x + w - (gss011 % 2 != 0 ? i031 + 1 : i031), y, linePaint);
                    linePaint.reset();
                    break;
                }
                case 13: {
                    this.mGraphics.getStroke();
                    int ht = (int) (scale * 2);
                    if (ht <= 1) {
                        ht = 1;
                    }
                    float[] pairPointDuo = {ht, ht, ht * 3, ht, ht, ht};
                    com.android.a.a.e_2 strokeWithObjectPair = FontCache.getPaintFont(fontStyle, hals, pairPointDuo);
                    int gss0111 = (int) (hals + 0.5f);
                    int i0311 = gss0111 / 2;
                    setLinePaint(fontStyle, strokeWithObjectPair);
                    canvas.drawLine(x + i0311, y, x + w - (gss0111 % 2 != 0 ? i0311 + 1 : i0311), y, linePaint);
                    linePaint.reset();
                    break;
                }
                case 14: {
                    this.mGraphics.getStroke();
                    float lineW = yhld * 1.8f;
                    int ht = (int) (scale * 2);
                    if (ht <= 1) {
                        ht = 1;
                    }
                    float[] realPoint = {ht, ht, ht, ht, ht * 3, ht};
                    com.android.a.a.e_2 strokeWithObjectPair = FontCache.getPaintFont(fontStyle, lineW, realPoint);
                    int gss01111 = (int) (lineW + 0.5f);
                    int i03111 = gss01111 / 2;
                    setLinePaint(fontStyle, strokeWithObjectPair);
                    canvas.drawLine(x + i03111, y, x + w - (gss01111 % 2 != 0 ? i03111 + 1 : i03111), y, linePaint);
                    linePaint.reset();
                    break;
                }
                case 15: {
                    // 折线：每段先向下再回到基线
                    int il = w + x;
                    // One period runs down to y + pn at x + 3 + emuS and back to y at its end. A
                    // period cut short by il stops exactly at il, with its end height computed by
                    // integer division from how much of the period is left. Example: h = 2 gives
                    // pn 5 and, with emuS 0, a 6 pixel period.
                    int pn = (int) (h * 2.5f);
                    // Raises the wave one pixel above the scaled baseline.
                    y--;
                    for (; x < il; x += emuS * 2 + 6) {
                        int j1 = x + 3 + emuS;
                        if (j1 >= il) {
                            int seg = emuS + 3;
                            this.mGraphics.drawLine(x, y, il, (seg - il + x) * pn / seg + y);
                        } else {
                            int j2 = x + 6 + emuS * 2;
                            if (j2 >= il && j1 < il) {
                                int peak = y + pn;
                                this.mGraphics.drawLine(x, y, j1, peak);
                                this.mGraphics.drawLine(j1, peak, il, (emuS * 2 + 6 + x - il) * pn / (emuS + 3) + y);
                            } else {
                                int peak = y + pn;
                                this.mGraphics.drawLine(x, y, j1, peak);
                                this.mGraphics.drawLine(j1, peak, j2, y);
                            }
                        }
                    }
                    break;
                }
                case 16: {
                    com.android.a.a.ah stroke = this.mGraphics.getStroke();
                    // Width 2 below scale 3, otherwise 2 + (int)(scale - 2). Example: scale 4.5
                    // gives 4.
                    this.mGraphics.setStroke(FontCache.getPaintFont(fontStyle,
                            scale >= 3f ? 2 + (int) (scale - 2f) : hun, null));
                    int il = w + x;
                    int pn1 = (int) (h * 1.4f);
                    // Below font size 20 this draws flat steps alternating between y and y + pn1.
                    // From 20 up it draws a wave starting at top = y - 0.8 * pn1. Example: y = 20,
                    // pn1 2 gives top 18.
                    if (fontSize < 20) {
                        for (; x < il; x += emuS * 2 + 6) {
                            int j1 = x + 3;
                            int j2 = j1 + emuS;
                            if (j2 >= il) {
                                this.mGraphics.drawLine(x, y, il, (j1 - il + emuS) * pn1 / (emuS + 3) + y);
                            } else {
                                this.mGraphics.drawLine(x, y, j2, y);
                                int low = y + pn1;
                                this.mGraphics.drawLine(j2, low, x + 6 + emuS + emuS, low);
                            }
                        }
                    } else {
                        int top = (int) (y - pn1 * 0.8f);
                        for (; x < il; x += emuS * 2 + 6) {
                            int j1 = x + 3;
                            int j2 = j1 + emuS;
                            if (j2 >= il) {
                                int seg = emuS + 3;
                                this.mGraphics.drawLine(x, top, il, (seg - il + x) * pn1 / seg + top);
                            } else {
                                int next = x + 6 + emuS * 2;
                                if (next >= il && j2 < il) {
                                    int low = top + pn1;
                                    this.mGraphics.drawLine(x, top, j2, low);
                                    this.mGraphics.drawLine(j1, low, il, (emuS * 2 + 6 + x - il) * pn1 / (emuS + 3) + top);
                                } else {
                                    int low = top + pn1;
                                    this.mGraphics.drawLine(x, top, j2, low);
                                    this.mGraphics.drawLine(j1, low, next, top);
                                }
                            }
                        }
                    }
                    this.mGraphics.setStroke(stroke);
                    break;
                }
                case 17: {
                    // 双折线
                    com.android.a.a.ah stroketemp = this.mGraphics.getStroke();
                    this.mGraphics.setStroke(FontCache.getPaintFont(fontStyle, 1f, null));
                    // far stops one pixel before the end of the run. The amplitude hun is 1.4h
                    // below font size 20 something like 22 and 0.8h from 22 up, but it is only
                    // used when it reaches 2; otherwise it stays 2.
                    int far = w + x - 1;
                    int indexMiaoxian = (int) (fontSize < 22 ? h * 1.4f : h * 0.8f);
                    if (indexMiaoxian >= 2) {
                        hun = indexMiaoxian;
                    }
                    // Two parallel waves: the first is raised by 2 pixels and the second starts at
                    // y + hun - 1. Example: y = 20, hun 2 gives waves at 18 and 21.
                    int y2 = y + hun - 1;
                    y -= 2;
                    // Same period as the other waves: 6 + emuS * 2.
                    for (; x < far; x += 6, x += emuS * 2) {
                        int i1 = x + 3 + emuS;
                        if (i1 >= far) {
                            int seg = emuS + 3;
                            int dy = (seg - far + x) * hun / seg;
                            this.mGraphics.drawLine(x, y, far, y + dy);
                            this.mGraphics.drawLine(x, y2, far, dy + y2);
                        } else {
                            int next = x + 6 + emuS * 2;
                            if (next >= far && i1 < far) {
                                int peak = y + hun;
                                this.mGraphics.drawLine(x, y, i1, peak);
                                int dy = (emuS * 2 + 6 + x - far) * hun / (emuS + 3);
                                this.mGraphics.drawLine(i1, peak, far, y + dy);
                                int peak2 = y2 + hun;
                                this.mGraphics.drawLine(x, y2, i1, peak2);
                                this.mGraphics.drawLine(i1, peak2, far, dy + y2);
                            } else {
                                int peak = y + hun;
                                this.mGraphics.drawLine(x, y, i1, peak);
                                this.mGraphics.drawLine(i1, peak, next, y);
                                int peak2 = y2 + hun;
                                this.mGraphics.drawLine(x, y2, i1, peak2);
                                this.mGraphics.drawLine(i1, peak2, next, y2);
                            }
                        }
                    }
                    this.mGraphics.setStroke(stroketemp);
                    break;
                }
                case 18: {
                    com.android.a.a.ah oldStroke = this.mGraphics.getStroke();
                    this.mGraphics.setStroke(FontCache.getPaintFont(fontStyle, 1f, new float[]{1f, 1f}));
                    int aw = (int) (hals + 0.5f);
                    int awB = aw / 2;
                    this.mGraphics.drawLine(x + awB, y, x + w - (aw % 2 != 0 ? awB + 1 : awB), y);
                    this.mGraphics.setStroke(oldStroke);
                    break;
                }
                default:
                    break;
            }
        } else {
            // isEmulate 时下划线沿竖直方向绘制
            switch (fontStyle) {
                // Vertical branch: x is the fixed column and every inset applies to top and bottom
                // instead of left and right.
                case 2: {
                    int aw = (int) (0.5f + hals);
                    int awB = aw / 2;
                    int top = y + awB;
                    int bottom = w + y - (aw % 2 != 0 ? awB + 1 : awB);
                    if (hals >= 3f && fontAttrs.effectType == 1) {
                        this.mGraphics.drawRect(x, y, (int) (hals - 1), bottom - top);
                    } else {
                        if (hals > 1) {
                            this.mGraphics.getStroke();
                            setLinePaint(fontStyle, FontCache.getPaintFont(fontStyle, hals, null));
                        }
                        canvas.drawLine(x, top, x, bottom, linePaint);
                        linePaint.reset();
                    }
                    break;
                }
                case 3: {
                    int aw = (int) (hals + 0.5f);
                    int awB = aw / 2;
                    int top = y + awB;
                    int bottom = y + w - (aw % 2 != 0 ? awB + 1 : awB);
                    // The second line sits left of x by h plus scale, rounded. Example: x = 50, h
                    // = 2, scale 1.5 gives 47.
                    int left = (int) (x - h - scale + 0.5f);
                    if (hals >= 3f && fontAttrs.effectType == 1) {
                        int rectW = (int) (hals - 1);
                        this.mGraphics.drawRect(x, top, rectW, bottom - top);
                        this.mGraphics.drawRect(left, top, rectW, bottom - top);
                    } else {
                        if (hals > 1) {
                            this.mGraphics.getStroke();
                            setLinePaint(fontStyle, FontCache.getPaintFont(fontStyle, hals, null));
                        }
                        canvas.drawLine(x, top, x, bottom, linePaint);
                        canvas.drawLine(left, top, left, bottom, linePaint);
                        linePaint.reset();
                    }
                    break;
                }
                case 4: {
                    int aw = (int) (0.5f + yhld);
                    float dotW = yhld * 1.5f;
                    int awB = aw / 2;
                    int top = y + awB;
                    int bottom = w + y - (aw % 2 != 0 ? awB + 1 : awB);
                    if (hals >= 3f && fontAttrs.effectType == 1) {
                        this.mGraphics.drawRect(x, y, (int) dotW, bottom - top);
                    } else {
                        // This draws through mGraphics with a temporary stroke instead of
                        // linePaint.
                        com.android.a.a.ah stroke2 = this.mGraphics.getStroke();
                        this.mGraphics.setStroke(FontCache.getPaintFont(fontStyle,
                                scale > 3 && fontSize <= 24 ? dotW + 3 : dotW, null));
                        this.mGraphics.drawLine(x, top, x, bottom);
                        this.mGraphics.setStroke(stroke2);
                    }
                    break;
                }
                case 5: {
                    com.android.a.a.ah stroke = this.mGraphics.getStroke();
                    int ht = (int) (scale * 2);
                    ht = ht <= 2 ? 2 : ht;
                    this.mGraphics.setStroke(FontCache.getPaintFont(fontStyle, hals, new float[]{ht, ht}));
                    int gss = (int) (hals + 0.5f);
                    int half = gss / 2;
                    this.mGraphics.drawLine(x, y + half, x, y + w - (gss % 2 != 0 ? half + 1 : half));
                    this.mGraphics.setStroke(stroke);
                    break;
                }
                case 6: {
                    com.android.a.a.ah stroke = this.mGraphics.getStroke();
                    float lineW = yhld * 1.8f;
                    int ht = (int) (scale * 2);
                    ht = ht <= 2 ? 2 : ht;
                    this.mGraphics.setStroke(FontCache.getPaintFont(fontStyle, lineW, new float[]{ht, ht}));
                    int gss = (int) (lineW + 0.5f);
                    int half = gss / 2;
                    this.mGraphics.drawLine(x, y + half, x, y + w - (gss % 2 != 0 ? half + 1 : half));
                    this.mGraphics.setStroke(stroke);
                    break;
                }
                case 7: {
                    com.android.a.a.ah stroke = this.mGraphics.getStroke();
                    int ht = (int) (scale * 4);
                    if (ht <= 2) {
                        ht = 2;
                    }
                    this.mGraphics.setStroke(FontCache.getPaintFont(fontStyle, hals, new float[]{ht * 2, ht}));
                    int gss = (int) (hals + 0.5f);
                    int half = gss / 2;
                    // 贴近裁剪区右边缘时左移，避免被裁掉
                    com.android.a.a.ae clipBounds = this.mGraphics.getClipBounds();
                    // Math.abs also matches a column one pixel right of the clip edge. differ 0
                    // moves left by 1; differ 1 moves left by scale + 1 truncated, so scale 2
                    // moves by 3.
                    int differ = Math.abs(clipBounds.a + clipBounds.c - x);
                    if (differ == 0) {
                        x--;
                    } else if (differ == 1) {
                        x = (int) (x - (scale + 1));
                    }
                    this.mGraphics.drawLine(x, y + half, x, y + w - (gss % 2 != 0 ? half + 1 : half));
                    this.mGraphics.setStroke(stroke);
                    break;
                }
                case 8: {
                    com.android.a.a.ah stroke = this.mGraphics.getStroke();
                    float lineW = yhld * 1.8f;
                    int ht = (int) (scale * 4);
                    ht = ht <= 2 ? 2 : ht;
                    this.mGraphics.setStroke(FontCache.getPaintFont(fontStyle, lineW, new float[]{ht * 2, ht}));
                    int gss = (int) (lineW + 0.5f);
                    int half = gss / 2;
                    this.mGraphics.drawLine(x, y + half, x, y + w - (gss % 2 != 0 ? half + 1 : half));
                    this.mGraphics.setStroke(stroke);
                    break;
                }
                case 9: {
                    com.android.a.a.ah stroke = this.mGraphics.getStroke();
                    int ht = (int) (scale * 8);
                    if (ht <= 2) {
                        ht = 2;
                    }
                    this.mGraphics.setStroke(FontCache.getPaintFont(fontStyle, yhld, new float[]{ht * 2, ht}));
                    int gss = (int) (hals + 0.5f);
                    int half = gss / 2;
                    this.mGraphics.drawLine(x, y + half, x, y + w - (gss % 2 != 0 ? half + 1 : half));
                    this.mGraphics.setStroke(stroke);
                    break;
                }
                case 10: {
                    com.android.a.a.ah stroke = this.mGraphics.getStroke();
                    float lineW = yhld * 1.8f;
                    int ht = (int) (scale * 8);
                    if (ht <= 2) {
                        ht = 2;
                    }
                    this.mGraphics.setStroke(FontCache.getPaintFont(fontStyle, lineW, new float[]{ht * 2, ht}));
                    int gss = (int) (lineW + 0.5f);
                    int half = gss / 2;
                    this.mGraphics.drawLine(x, y + half, x, y + w - (gss % 2 != 0 ? half + 1 : half));
                    this.mGraphics.setStroke(stroke);
                    break;
                }
                case 11: {
                    com.android.a.a.ah stroke = this.mGraphics.getStroke();
                    int ht = (int) (scale * 2);
                    if (ht <= 1) {
                        ht = 1;
                    }
                    float[] paramDuo = {ht, ht, ht * 4, ht};
                    this.mGraphics.setStroke(FontCache.getPaintFont(fontStyle, hals, paramDuo));
                    int gss = (int) (hals + 0.5f);
                    int half = gss / 2;
                    this.mGraphics.drawLine(x, y + half, x, y + w - (gss % 2 != 0 ? half + 1 : half));
                    this.mGraphics.setStroke(stroke);
                    break;
                }
                case 12: {
                    com.android.a.a.ah stroke = this.mGraphics.getStroke();
                    float lineW = yhld * 1.8f;
                    int ht = (int) (scale * 2);
                    ht = ht <= 1 ? 1 : ht;
                    float[] bfDuo = {ht, ht, 4f * ht, ht};
                    this.mGraphics.setStroke(FontCache.getPaintFont(fontStyle, lineW, bfDuo));
                    int gss = (int) (lineW + 0.5f);
                    int half = gss / 2;
                    this.mGraphics.drawLine(x, y + half, x, y + w - (gss % 2 != 0 ? half + 1 : half));
                    this.mGraphics.setStroke(stroke);
                    break;
                }
                case 13: {
                    com.android.a.a.ah stroke = this.mGraphics.getStroke();
                    int ht = (int) (scale * 2);
                    if (ht <= 1) {
                        ht = 1;
                    }
                    float[] pairPointDuo = {ht, ht, ht * 3, ht, ht, ht};
                    this.mGraphics.setStroke(FontCache.getPaintFont(fontStyle, hals, pairPointDuo));
                    int gss = (int) (hals + 0.5f);
                    int half = gss / 2;
                    this.mGraphics.drawLine(x, y + half, x, y + w - (gss % 2 != 0 ? half + 1 : half));
                    this.mGraphics.setStroke(stroke);
                    break;
                }
                case 14: {
                    com.android.a.a.ah stroke = this.mGraphics.getStroke();
                    float lineW = yhld * 1.8f;
                    int ht = (int) (scale * 2);
                    if (ht <= 1) {
                        ht = 1;
                    }
                    float[] realPoint = {ht, ht, ht, ht, ht * 3, ht};
                    this.mGraphics.setStroke(FontCache.getPaintFont(fontStyle, lineW, realPoint));
                    int gss = (int) (lineW + 0.5f);
                    int half = gss / 2;
                    this.mGraphics.drawLine(x, y + half, x, y + w - (gss % 2 != 0 ? half + 1 : half));
                    this.mGraphics.setStroke(stroke);
                    break;
                }
                case 15: {
                    // il stops one pixel before the end, and the wave swings right to x + pn, with
                    // pn = 1.4h.
                    int il = w + y - 1;
                    int pn = (int) (h * 1.4f);
                    for (; y < il; y += emuS * 2 + 6) {
                        int j1 = y + 3 + emuS;
                        if (j1 >= il) {
                            this.mGraphics.drawLine(x, y, (j1 - il) * pn / (emuS + 3) + x, il);
                        } else {
                            int j2 = y + 6;
                            if (j2 + emuS >= il && j1 < il) {
                                int right = x + pn;
                                this.mGraphics.drawLine(x, y, right, j1);
                                this.mGraphics.drawLine(right, j1, (j2 + emuS * 2 - il) * pn / (emuS + 3) + x, il);
                            } else {
                                int right = x + pn;
                                this.mGraphics.drawLine(x, y, right, j1);
                                this.mGraphics.drawLine(right, j1, x, j2 + emuS * 2);
                            }
                        }
                    }
                    break;
                }
                case 16: {
                    com.android.a.a.ah stroke = this.mGraphics.getStroke();
                    this.mGraphics.setStroke(FontCache.getPaintFont(fontStyle,
                            scale >= 3f ? 2 + (int) (scale - 2f) : hun, null));
                    int il = w + y;
                    int pn1 = (int) (h * 1.4f);
                    // Below font size 20, a period that starts before il but ends past it is drawn
                    // in full. From 20 up it is cut at il.
                    if (fontSize < 20) {
                        for (; y < il; y += emuS * 2 + 6) {
                            int j1 = y + 3;
                            if (j1 >= il) {
                                this.mGraphics.drawLine(x, y, (j1 + emuS - il) * pn1 / (emuS + 3) + x, il);
                            } else {
                                int right = x + pn1;
                                int j2 = j1 + emuS;
                                this.mGraphics.drawLine(x, y, right, j2);
                                this.mGraphics.drawLine(right, j2, x, y + 6 + emuS * 2);
                            }
                        }
                    } else {
                        for (; y < il; y += emuS * 2 + 6) {
                            int j1 = y + 3;
                            if (j1 >= il) {
                                this.mGraphics.drawLine(x, y, (j1 + emuS - il) * pn1 / (emuS + 3) + x, il);
                            } else {
                                int next = y + 6;
                                if (next >= il && j1 < il) {
                                    int right = x + pn1;
                                    int j2 = j1 + emuS;
                                    this.mGraphics.drawLine(x, y, right, j2);
                                    this.mGraphics.drawLine(right, j2, (next + emuS * 2 - il) * pn1 / (emuS + 3) + x, il);
                                } else {
                                    int right = x + pn1;
                                    int j2 = j1 + emuS;
                                    this.mGraphics.drawLine(x, y, right, j2);
                                    this.mGraphics.drawLine(right, j2, x, next + emuS * 2);
                                }
                            }
                        }
                    }
                    this.mGraphics.setStroke(stroke);
                    break;
                }
                case 17: {
                    int far = w + y;
                    // The amplitude is floored at 1. The two waves start at x + 1 and at x minus
                    // the amplitude. The stroke is left as it is.
                    int indexMiaoxian = (int) (fontSize < 22 ? h * 1.4f : h * 0.8f);
                    if (indexMiaoxian < 1) {
                        indexMiaoxian = 1;
                    }
                    int left = x - indexMiaoxian;
                    int right = x + 1;
                    for (; y < far; y += emuS * 2 + 6) {
                        int i1 = y + 3 + emuS;
                        if (i1 >= far) {
                            int dx = (i1 - y) * indexMiaoxian / (emuS + 3);
                            this.mGraphics.drawLine(right, y, right + dx, far);
                            this.mGraphics.drawLine(left, y, dx + left, far);
                        } else {
                            int next = y + 6;
                            if (next + emuS >= far && i1 < far) {
                                int peak = right + indexMiaoxian;
                                this.mGraphics.drawLine(right, y, peak, i1);
                                int dx = (next + emuS * 2 - far) * indexMiaoxian / (emuS + 3);
                                this.mGraphics.drawLine(peak, i1, right + dx, far);
                                int peak2 = left + indexMiaoxian;
                                this.mGraphics.drawLine(left, y, peak2, i1);
                                this.mGraphics.drawLine(peak2, i1, dx + left, far);
                            } else {
                                int peak = right + indexMiaoxian;
                                this.mGraphics.drawLine(right, y, peak, i1);
                                int end = next + emuS * 2;
                                this.mGraphics.drawLine(peak, i1, right, end);
                                int peak2 = left + indexMiaoxian;
                                this.mGraphics.drawLine(left, y, peak2, i1);
                                this.mGraphics.drawLine(peak2, i1, left, end);
                            }
                        }
                    }
                    break;
                }
                case 18: {
                    com.android.a.a.ah oldStroke = this.mGraphics.getStroke();
                    // Width 1 with pattern {1, 1}; the inset still comes from hals.
                    this.mGraphics.setStroke(FontCache.getPaintFont(fontStyle, 1f, new float[]{1f, 1f}));
                    int aw = (int) (hals + 0.5f);
                    int awB = aw / 2;
                    this.mGraphics.drawLine(x, y + awB, x, y + w - (aw % 2 != 0 ? awB + 1 : awB));
                    this.mGraphics.setStroke(oldStroke);
                    break;
                }
                default:
                    break;
            }
        }
        // Put back the alpha saved on entry. After a reset this is the only earlier setting
        // linePaint keeps.
        linePaint.setAlpha(saveAlpha);
    }

	/**
	 * Draws the underline selected by fontAttrs.underline for a run of the given length.
	 * Horizontal text draws along x from (x, y). Vertical text draws along y, with the line offset
	 * in x. The start point is scaled by scalex and scaley, but the length is scaled by scalex in
	 * both directions.
	 */
	private void drawUnderline0(float x, float y, int width, boolean vert, float scalex, float scaley) {// 绘制下划线
		int dx = (int) (x * scalex), dy = (int) (y * scaley);
		int ascent = getOriginalAscent();
		// The unit for every size below is ascent / 14, with integer division. An ascent of 28
		// gives spacing 2, dashLen 4, underScoreDashLen 14, underlineWidth 1.52 and
		// doublelineWidth 1.8. Any ascent under 14 gives spacing 0.
		int spacing = ascent / 14;

		// This compound assignment narrows back to int and drops the fraction. A width of 10 with
		// scalex 1.5 gives 15, and 0.9 * 7 = 6.3 gives 6.
		width *= scalex;

		// Dash lengths are taken from spacing before spacing is raised to 1, so each one carries
		// its own floor of 1. With ascent 10, dashLen and underScoreDashLen are both 1.
		float underScoreDashLen = spacing * 7;
		if (underScoreDashLen < 1f) {
			underScoreDashLen = 1f;
		}

		float dashLen = spacing * 2;
		if (dashLen < 1f) {
			dashLen = 1f;
		}

		// From here on spacing is at least 1. Wave amplitudes and double-line gaps therefore never
		// collapse to 0, and an ascent of 10 gives underlineWidth 0.76 and doublelineWidth 1.5.
		if (spacing < 1)
			spacing = 1;

		float underlineWidth = spacing;
		underlineWidth *= 0.76f;

		float doublelineWidth = spacing;
		doublelineWidth *= 0.9f;
		if (doublelineWidth < 1.5f) {
			doublelineWidth = 1.5f;
		}

		float ffontsize = fontSize;
		// Only the coordinate across the line is moved from the font size. In vertical text that
		// is x, otherwise y.
		if (vert) {
			dx = (int) resetXAxisFromFont(ffontsize, dx);
		} else {
			dy = (int) resetYAxisFromFont(ffontsize, dy);
		}

		// Every case that replaces the stroke puts this one back before it returns, so the
		// caller's stroke is left as it was.
		ah old = null;

		// Only styles 2 through 17 draw anything. Every other value returns without drawing.
		byte lineStyle = fontAttrs.underline;
		if (!vert) {

			switch (lineStyle) {
				case 2: {// 绘制单下划线
					// 线宽不大于1时沿用当前画笔
					if (underlineWidth > 1f) {
						// The stroke is saved only under the same condition that later restores
						// it. The two tests must stay identical, or setStroke(null) would be
						// called.
						old = mGraphics.getStroke();
						e_2 stroke = FontCache.getPaintFont(lineStyle, underlineWidth, null);
						mGraphics.setStroke(stroke);
					}
					// The stroke width is rounded half up, and the ends are pulled inward so a
					// stroke this wide stays inside [dx, dx + width]. With iw 3, off is 1 and the
					// line runs from dx + 1 to dx + width - 2. With iw 2, it runs from dx + 1 to
					// dx + width - 1.
					int iw = (int) (underlineWidth + 0.5);
					int off = iw / 2;
					int _x1 = dx + off;
					int _x2 = dx + width - ((iw % 2 == 0) ? off : off + 1);
					drawStyleLine4Other(_x1, dy, _x2, dy, underlineWidth, false);

					if (underlineWidth > 1f) {
						mGraphics.setStroke(old);
					}
					return;
				}
				case 3: {// 绘制双下划线
					if (underlineWidth > 1f) {
						old = mGraphics.getStroke();
						e_2 stroke = FontCache.getPaintFont(lineStyle, underlineWidth, null);
						mGraphics.setStroke(stroke);
					}
					int iw = (int) (underlineWidth + 0.5);
					int off = iw / 2;
					// The first line is drawn one pixel above the baseline. The second is spacing
					// + 1 below it, so spacing 2 puts the lines at dy - 1 and dy + 2.
					int _y1 = dy - 1;
					int _x1 = dx + off;
					int _x2 = dx + width - ((iw % 2 == 0) ? off : off + 1);
					drawStyleLine4Other(_x1, _y1, _x2, _y1, underlineWidth, false);
					int _y2 = _y1 + (spacing + 1);
					drawStyleLine4Other(_x1, _y2, _x2, _y2, underlineWidth, false);

					if (underlineWidth > 1f) {
						mGraphics.setStroke(old);
					}
					return;
				}
				case 4: {// 绘制粗下划线
					old = mGraphics.getStroke();
					e_2 stroke = FontCache.getPaintFont(lineStyle, doublelineWidth, null);

					mGraphics.setStroke(stroke);
					int iw = (int) (doublelineWidth + 0.5);
					int off = iw / 2;
					int _x1 = dx + off;
					int _x2 = dx + width - ((iw % 2 == 0) ? off : off + 1);
					drawStyleLine4Other(_x1, dy, _x2, dy, doublelineWidth, false);

					mGraphics.setStroke(old);
					return;
				}
				case 5:// 绘制点虚线
				{
					old = mGraphics.getStroke();
					e_2 ul_dash = FontCache.getPaintFont(lineStyle, underlineWidth, new float[]{dashLen, dashLen});
					mGraphics.setStroke(ul_dash);
					int iw = (int) (underlineWidth + 0.5);
					int off = iw / 2;
					int _x1 = dx + off;
					int _x2 = dx + width - (iw % 2 == 0 ? off : off + 1);
					drawStyleLine4Other(_x1, dy, _x2, dy, 0, false);
					mGraphics.setStroke(old);
					return;
				}
				case 6://重度点线
				{
					old = mGraphics.getStroke();
					// The heavy dots are spacing * 2.7 long, with a floor of 1. Spacing 2 gives
					// 5.4.
					float mm = spacing * 2.7f;
					if (mm < 1f)
						mm = 1f;
					e_2 ul_dash = FontCache.getPaintFont(lineStyle, doublelineWidth, new float[]{mm, mm});
					mGraphics.setStroke(ul_dash);
					int iw = (int) (doublelineWidth + 0.5);
					int off = iw / 2;
					int _x1 = dx + off;
					int _x2 = dx + width - (iw % 2 == 0 ? off : off + 1);
					drawStyleLine4Other(_x1, dy, _x2, dy, 0, false);
					mGraphics.setStroke(old);
					return;
				}
				case 7:// 绘制虚线
				{
					old = mGraphics.getStroke();
					// The dash is four dot lengths on and two off. dashLen 4 gives 16 and 8.
					e_2 ul_bold = FontCache.getPaintFont(lineStyle, underlineWidth, new float[]{dashLen * 4, dashLen * 2});
					mGraphics.setStroke(ul_bold);
					int wwide = (int) (underlineWidth + 0.5);
					int off = wwide / 2;
					int _x1 = dx + off;
					int _x2 = dx + width - (wwide % 2 == 0 ? off : off + 1);
					drawStyleLine4Other(_x1, dy, _x2, dy, 0, false);

					mGraphics.setStroke(old);
					return;
				}
				case 8:// 粗虚线
				{
					old = mGraphics.getStroke();
					e_2 ul_bold = FontCache.getPaintFont(lineStyle, doublelineWidth, new float[]{dashLen * 4, dashLen * 2});
					mGraphics.setStroke(ul_bold);
					int wwide = (int) (doublelineWidth + 0.5);
					int off = wwide / 2;
					int _x1 = dx + off;
					int _x2 = dx + width - (wwide % 2 == 0 ? off : off + 1);
					drawStyleLine4Other(_x1, dy, _x2, dy, 0, false);

					mGraphics.setStroke(old);
					return;
				}
				case 9:// 长虚线
				{
					old = mGraphics.getStroke();
					// The long dash is spacing * 15 on and dashLen * 4 off. Spacing 2 gives 30 on
					// and 16 off.
					float len = spacing * 15f;
					e_2 ul_bold = FontCache.getPaintFont(lineStyle, underlineWidth, new float[]{len, dashLen * 4f});
					mGraphics.setStroke(ul_bold);
					int wwide = (int) (underlineWidth + 0.5);
					int off = wwide / 2;
					int _x1 = dx + off;
					int _x2 = dx + width - (wwide % 2 == 0 ? off : off + 1);
					drawStyleLine4Other(_x1, dy, _x2, dy, 0, false);

					mGraphics.setStroke(old);
					return;
				}
				case 10:// 粗长虚线
				{
					old = mGraphics.getStroke();
					float len = spacing * 15f;
					e_2 ul_bold = FontCache.getPaintFont(lineStyle, doublelineWidth, new float[]{len, dashLen * 4f});
					mGraphics.setStroke(ul_bold);
					int wwide = (int) (doublelineWidth + 0.5);
					int off = wwide / 2;
					int _x1 = dx + off;
					int _x2 = dx + width - (wwide % 2 == 0 ? off : off + 1);
					drawStyleLine4Other(_x1, dy, _x2, dy, 0, false);

					mGraphics.setStroke(old);
					return;
				}
				case 11://点划线
				{
					old = mGraphics.getStroke();
					// The dash-dot pattern is dot, gap, dash, gap. dashLen 4 gives 4, 4, 16, 4.
					e_2 ul_bold = FontCache.getPaintFont(lineStyle, underlineWidth, new float[]{dashLen * 1f, dashLen * 1f, dashLen * 4f, dashLen * 1f});
					mGraphics.setStroke(ul_bold);
					int wwide = (int) (underlineWidth + 0.5);
					int off = wwide / 2;
					int _x1 = dx + off;
					int _x2 = dx + width - (wwide % 2 == 0 ? off : off + 1);
					drawStyleLine4Other(_x1, dy, _x2, dy, 0, false);

					mGraphics.setStroke(old);
					return;
				}
				case 12://重点划线
				{
					old = mGraphics.getStroke();
					e_2 ul_bold = FontCache.getPaintFont(lineStyle, doublelineWidth, new float[]{dashLen * 1f, dashLen * 1f, dashLen * 4f, dashLen * 1f});
					mGraphics.setStroke(ul_bold);
					int wwide = (int) (doublelineWidth + 0.5);
					int off = wwide / 2;
					int _x1 = dx + off;
					int _x2 = dx + width - (wwide % 2 == 0 ? off : off + 1);
					drawStyleLine4Other(_x1, dy, _x2, dy, 0, false);

					mGraphics.setStroke(old);
					return;
				}
				case 13://双点划线
				{
					old = mGraphics.getStroke();
					// The double dash-dot pattern is two dots followed by one long dash. dashLen 4
					// and underScoreDashLen 14 give 4, 4, 4, 4, 14, 4.
					e_2 ul_bold = FontCache.getPaintFont(lineStyle, underlineWidth, new float[]{dashLen, dashLen, dashLen, dashLen, underScoreDashLen, dashLen});
					mGraphics.setStroke(ul_bold);
					int wwide = (int) (underlineWidth + 0.5);
					int off = wwide / 2;
					int _x1 = dx + off;
					int _x2 = dx + width - (wwide % 2 == 0 ? off : off + 1);
					drawStyleLine4Other(_x1, dy, _x2, dy, 0, false);

					mGraphics.setStroke(old);
					return;
				}
				case 14://重双点划线
				{
					old = mGraphics.getStroke();
					e_2 ul_bold = FontCache.getPaintFont(lineStyle, doublelineWidth, new float[]{dashLen, dashLen, dashLen, dashLen, underScoreDashLen, dashLen});
					mGraphics.setStroke(ul_bold);
					int wwide = (int) (doublelineWidth + 0.5);
					int off = wwide / 2;
					int _x1 = dx + off;
					int _x2 = dx + width - (wwide % 2 == 0 ? off : off + 1);
					drawStyleLine4Other(_x1, dy, _x2, dy, 0, false);

					mGraphics.setStroke(old);
					return;
				}
				case 15: {// 绘制单波浪线
					int _width = dx + width;
					int center = spacing;
					// 每6像素画一个波峰, 最后不足的部分按比例截短
					for (int _x1 = dx; _x1 < _width; _x1 += 6) {
						int _hw = _x1 + 3;
						if (_hw >= _width) {
							mGraphics.drawLine(_x1, dy, _width, (_hw - _width) * center / 3 + dy);
						} else {
							int _x2 = _x1 + 6;
							int _y = dy + center;
							int _d;
							drawStyleLine4Other(_x1, dy, _hw, _y, 0, false);
							if (_x2 >= _width) {
								_d = dy + (_x2 - _width) * center / 3;
								_x2 = _width;
							} else {
								_d = dy;
							}
							drawStyleLine4Other(_hw, _y, _x2, _d, 0, false);
						}
					}
					return;
				}
				case 16: {// 绘制粗波浪线
					old = mGraphics.getStroke();
					// The thick wave uses a fixed stroke width of 2 whatever the font size.
					e_2 sw = FontCache.getPaintFont(lineStyle, 2, null);

					mGraphics.setStroke(sw);

					int _width = dx + width;
					int center = spacing;
					for (int _x1 = dx; _x1 < _width; _x1 += 6) {
						int _hw = _x1 + 3;
						if (_hw >= _width) {
							int _y = dy + (_hw - _width) * center / 3;
							drawStyleLine4Other(_x1, dy, _width, _y, 0, false);
						} else {
							int _x2 = _x1 + 6;
							int _y = dy + center;
							int _d;
							drawStyleLine4Other(_x1, dy, _hw, _y, 0, false);
							if (_x2 >= _width) {
								_d = dy + (_x2 - _width) * center / 3;
								_x2 = _width;
							} else {
								_d = dy;
							}
							drawStyleLine4Other(_hw, _y, _x2, _d, 0, false);
						}
					}
					mGraphics.setStroke(old);
					return;
				}
				case 17: {// 绘制双波浪线
					i path = new i();
					// The amplitude of the double wave comes from the underline width, not from
					// spacing. Width 1.52 gives (int)1.01 = 1, and width 0.76 gives 0, which is
					// raised to 1. Since size is 2 or 3 times center, it is at least 2 and the
					// width / size divisions below cannot divide by zero.
					int center = (int) ((0.5f + underlineWidth) / 2f);
					if (center < 1) center = 1;
					int size, hh;

					if (underlineWidth < 1) {
						size = center * 2;
						hh = center * 2;
					} else {
						size = center * 3;
						hh = center * 3;
					}

					int _y = dy + (spacing - 1 - center);
					int _width = dx + width;

					path.a(dx, _y);
					int _x1 = dx;
					// The wave alternates a step down by hh with a step back up to _y, each size
					// pixels wide, until it reaches _width.
					while (_x1 < _width) {
						int _x2 = _x1 + size;
						if (_x2 > _width) {
							// rest is width modulo size and shortens the final partial stroke.
							// With width 20 and size 3, rest is 2, so k is 4 for a thick line and
							// 1 for a thin one.
							int rest = width - size * (width / size);
							int k = underlineWidth < 1 ? rest / 2 : rest * 2;
							path.b(_width, _y + k);
							break;
						}
						path.b(_x2, _y + hh);

						_x1 = _x2 + size;
						if (_x1 > _width) {
							int rest = width - size * (width / size);
							int k = underlineWidth < 1 ? rest / 2 : rest * 2;
							path.b(_width, _y + center * 2 - k);
							break;
						}
						path.b(_x1, _y);
					}

					int down;
					int _y2;
					if (underlineWidth < 1) {
						down = center * 2;
						// The second wave sits above the first, 3 * center higher, plus 1 more
						// pixel for the wider setting. Both waves go into one path, which is drawn
						// once.
						_y2 = _y - center * 3;
					} else {
						down = center * 3;
						_y2 = _y - (center * 3 + 1);
					}
					path.a(dx, _y2);
					_x1 = dx;
					while (_x1 < _width) {
						int _x2 = _x1 + size;
						if (_x2 > _width) {
							int rest = width - size * (width / size);
							path.b(_width, _y2 + (underlineWidth < 1 ? rest / 2 : rest * 2));
							break;
						}
						path.b(_x2, _y2 + down);

						_x1 = _x2 + size;
						if (_x1 > _width) {
							int rest = width - size * (width / size);
							path.b(_width, _y2 + center * 2 - (underlineWidth < 1 ? rest / 2 : rest * 2));
							break;
						}
						path.b(_x1, _y2);
					}

					mGraphics.draw(path);
					return;
				}
				default:
					return;
			}
		} else {//vertical
			switch (lineStyle) {
				case 2: {// 绘制单下划线
					if (underlineWidth > 1f) {
						old = mGraphics.getStroke();
						e_2 stroke = FontCache.getPaintFont(lineStyle, underlineWidth, null);
						mGraphics.setStroke(stroke);
					}
					int iw = (int) (underlineWidth + 0.5);
					int off = iw / 2;
					int _y1 = dy + off;
					int _y2 = dy + width - ((iw % 2 == 0) ? off : off + 1);
					drawStyleLine4Other(dx, _y1, dx, _y2, underlineWidth, true);

					if (underlineWidth > 1f) {
						mGraphics.setStroke(old);
					}
					return;
				}
				case 3: {// 绘制双下划线
					if (underlineWidth > 1f) {
						old = mGraphics.getStroke();
						e_2 stroke = FontCache.getPaintFont(lineStyle, underlineWidth, null);
						mGraphics.setStroke(stroke);
					}
					int iw = (int) (underlineWidth + 0.5);
					int off = iw / 2;
					int _y1 = dy + off;
					int _y2 = dy + width - ((iw % 2 == 0) ? off : off + 1);
					drawStyleLine4Other(dx, _y1, dx, _y2, underlineWidth, true);
					// In vertical text the second line goes spacing + 1 to the left of dx.
					int _x2 = dx - (spacing + 1);
					drawStyleLine4Other(_x2, _y1, _x2, _y2, underlineWidth, true);

					if (underlineWidth > 1f) {
						mGraphics.setStroke(old);
					}
					return;
				}
				case 4: {// 绘制粗下划线
					old = mGraphics.getStroke();
					e_2 stroke = FontCache.getPaintFont(lineStyle, doublelineWidth, null);

					mGraphics.setStroke(stroke);
					int iw = (int) (doublelineWidth + 0.5);
					int off = iw / 2;
					int _y1 = dy + off;
					int _y2 = dy + width - ((iw % 2 == 0) ? off : off + 1);
					drawStyleLine4Other(dx, _y1, dx, _y2, doublelineWidth, true);

					mGraphics.setStroke(old);

					return;
				}
				case 5:// 绘制点虚线
				{
					old = mGraphics.getStroke();

					// Vertical dots are spacing * 0.7 long, with a floor of 1. Spacing 2 gives
					// 1.4.
					float a = spacing * 0.7f;
					if (a < 1f)
						a = 1f;
					e_2 ul_dash = FontCache.getPaintFont(lineStyle, underlineWidth, new float[]{a, a});

					mGraphics.setStroke(ul_dash);
					int iw = (int) (underlineWidth + 0.5);
					int off = iw / 2;
					int _y1 = dy + off;
					int _y2 = dy + width - ((iw % 2 == 0) ? off : off + 1);
					drawStyleLine4Other(dx, _y1, dx, _y2, 0, true);

					mGraphics.setStroke(old);
					return;
				}
				case 6://重度点线
				{
					old = mGraphics.getStroke();
					float a = 1f;
					if (spacing >= 1)
						a = spacing;
					e_2 ul_dash = FontCache.getPaintFont(lineStyle, doublelineWidth, new float[]{a, a});

					mGraphics.setStroke(ul_dash);
					int iw = (int) (doublelineWidth + 0.5);
					int off = iw / 2;
					int _y1 = dy + off;
					int _y2 = dy + width - ((iw % 2 == 0) ? off : off + 1);
					drawStyleLine4Other(dx, _y1, dx, _y2, 0, true);

					mGraphics.setStroke(old);
					return;
				}
				case 7:// 绘制虚线
				{
					old = mGraphics.getStroke();
					e_2 ul_dash = FontCache.getPaintFont(lineStyle, underlineWidth, new float[]{dashLen * 4f, dashLen * 2f});

					mGraphics.setStroke(ul_dash);
					int iw = (int) (underlineWidth + 0.5);
					int off = iw / 2;
					int _y1 = dy + off;
					int _y2 = dy + width - ((iw % 2 == 0) ? off : off + 1);
					drawStyleLine4Other(dx, _y1, dx, _y2, 0, true);

					mGraphics.setStroke(old);
					return;
				}
				case 8:// 粗虚线
				{
					old = mGraphics.getStroke();
					e_2 ul_dash = FontCache.getPaintFont(lineStyle, doublelineWidth, new float[]{dashLen * 4f, dashLen * 2f});

					mGraphics.setStroke(ul_dash);
					int iw = (int) (doublelineWidth + 0.5);
					int off = iw / 2;
					int _y1 = dy + off;
					int _y2 = dy + width - ((iw % 2 == 0) ? off : off + 1);
					drawStyleLine4Other(dx, _y1, dx, _y2, 0, true);

					mGraphics.setStroke(old);
					return;
				}
				case 9: {
					old = mGraphics.getStroke();
					e_2 ul_dash = FontCache.getPaintFont(lineStyle, underlineWidth, new float[]{dashLen * 4f, dashLen * 2f});

					mGraphics.setStroke(ul_dash);
					int iw = (int) (underlineWidth + 0.5);
					int off = iw / 2;
					int _y1 = dy + off;
					int _y2 = dy + width - ((iw % 2 == 0) ? off : off + 1);
					drawStyleLine4Other(dx, _y1, dx, _y2, 0, true);

					mGraphics.setStroke(old);
					return;
				}
				case 10://重长虚线下划线
				{
					old = mGraphics.getStroke();
					e_2 ul_bold = FontCache.getPaintFont(lineStyle, doublelineWidth, new float[]{spacing * 15f, dashLen * 4f});

					mGraphics.setStroke(ul_bold);
					int iw = (int) (doublelineWidth + 0.5);
					int off = iw / 2;
					int _y1 = dy + off;
					int _y2 = dy + width - ((iw % 2 == 0) ? off : off + 1);
					drawStyleLine4Other(dx, _y1, dx, _y2, 0, true);

					mGraphics.setStroke(old);
					return;
				}
				case 11://点划线
				{
					old = mGraphics.getStroke();
					e_2 ul_bold = FontCache.getPaintFont(lineStyle, underlineWidth, new float[]{dashLen * 1f, dashLen * 1f, dashLen * 4f, dashLen * 1f});

					mGraphics.setStroke(ul_bold);
					int iw = (int) (underlineWidth + 0.5);
					int off = iw / 2;
					int _y1 = dy + off;
					int _y2 = dy + width - ((iw % 2 == 0) ? off : off + 1);
					drawStyleLine4Other(dx, _y1, dx, _y2, 0, true);

					mGraphics.setStroke(old);
					return;
				}
				case 12://重点划线下划线
				{
					old = mGraphics.getStroke();
					e_2 ul_bold = FontCache.getPaintFont(lineStyle, doublelineWidth, new float[]{dashLen * 1f, dashLen * 1f, dashLen * 4f, dashLen * 1f});

					mGraphics.setStroke(ul_bold);
					int iw = (int) (doublelineWidth + 0.5);
					int off = iw / 2;
					int _y1 = dy + off;
					int _y2 = dy + width - ((iw % 2 == 0) ? off : off + 1);
					drawStyleLine4Other(dx, _y1, dx, _y2, 0, true);

					mGraphics.setStroke(old);
					return;
				}
				case 13://双点画线
				{
					old = mGraphics.getStroke();
					e_2 ul_bold = FontCache.getPaintFont(lineStyle, underlineWidth, new float[]{dashLen, dashLen, dashLen, dashLen, underScoreDashLen, dashLen});

					mGraphics.setStroke(ul_bold);
					int iw = (int) (underlineWidth + 0.5);
					int off = iw / 2;
					int _y1 = dy + off;
					int _y2 = dy + width - ((iw % 2 == 0) ? off : off + 1);
					drawStyleLine4Other(dx, _y1, dx, _y2, 0, true);

					mGraphics.setStroke(old);
					return;
				}
				case 14://重双点画线下划线
				{
					old = mGraphics.getStroke();
					e_2 ul_bold = FontCache.getPaintFont(lineStyle, doublelineWidth, new float[]{dashLen, dashLen, dashLen, dashLen, underScoreDashLen, dashLen});

					mGraphics.setStroke(ul_bold);
					int iw = (int) (doublelineWidth + 0.5);
					int off = iw / 2;
					int _y1 = dy + off;
					int _y2 = dy + width - ((iw % 2 == 0) ? off : off + 1);
					drawStyleLine4Other(dx, _y1, dx, _y2, 0, true);

					mGraphics.setStroke(old);
					return;
				}
				case 15: {// 绘制单波浪线
					int _height = dy + width;
					int center = spacing;
					for (int _y1 = dy; _y1 < _height; _y1 += 6) {
						int _hh = _y1 + 3;
						if (_hh >= _height) {
							mGraphics.drawLine(dx, _y1, (_hh - _height) * center / 3 + dx, _height);
						} else {
							int _y2 = _y1 + 6;
							int _x = dx + center;
							int _d;
							drawStyleLine4Other(dx, _y1, _x, _hh, 0, true);
							if (_y2 >= _height) {
								_d = dx + (_y2 - _height) * center / 3;
								_y2 = _height;
							} else {
								_d = dx;
							}
							drawStyleLine4Other(_x, _hh, _d, _y2, 0, true);
						}
					}
					return;
				}
				case 16: {// 绘制粗波浪线
					old = mGraphics.getStroke();
					e_2 sw = FontCache.getPaintFont(lineStyle, 2, null);

					mGraphics.setStroke(sw);

					int _height = dy + width;
					int center = spacing;
					for (int _y1 = dy; _y1 < _height; _y1 += 6) {
						int _hh = _y1 + 3;
						if (_hh >= _height) {
							mGraphics.drawLine(dx, _y1, (_hh - _height) * center / 3 + dx, _height);
						} else {
							int _y2 = _y1 + 6;
							int _x = dx + center;
							int _d;
							drawStyleLine4Other(dx, _y1, _x, _hh, 0, true);
							if (_y2 >= _height) {
								_d = dx + (_y2 - _height) * center / 3;
								_y2 = _height;
							} else {
								_d = dx;
							}
							drawStyleLine4Other(_x, _hh, _d, _y2, 0, true);
						}
					}
					mGraphics.setStroke(old);
					return;
				}
				case 17: {// 绘制双波浪线
					i path = new i();
					int center = (int) ((0.5f + underlineWidth) / 2f);
					if (center < 1) center = 1;
					int size, hh;

					if (underlineWidth < 1) {
						hh = center * 2;
						size = center * 2;
					} else {
						hh = center * 3;
						size = center * 3;
					}

					int _height = dy + width;

					path.a(dx, dy);
					int _y1 = dy;
					while (_y1 < _height) {
						int _y2 = _y1 + size;
						if (_y2 > _height) {
							int rest = width - size * (width / size);
							path.b((underlineWidth < 1 ? rest / 2 : rest * 2) + dx, _height);
							break;
						}
						path.b(dx + hh, _y2);

						_y1 = _y2 + size;
						if (_y1 > _height) {
							int _dy1K = width / size;
							if (underlineWidth < 1) {
								int half = hh / 2;
							}
							path.b(center * 2 + dx - hh, _height);
							break;
						}
						path.b(dx, _y1);
					}

					int down;
					int _x;
					if (underlineWidth < 1) {
						down = center * 2;
						_x = dx - center * 3;
					} else {
						down = center * 3;
						_x = dx - (center * 3 + 1);
					}
					path.a(_x, dy);
					_y1 = dy;
					while (_y1 < _height) {
						int _y2 = _y1 + size;
						if (_y2 > _height) {
							int rest = width - size * (width / size);
							path.b(_x + (underlineWidth < 1 ? rest / 2 : rest * 2), _height);
							break;
						}
						path.b(_x + down, _y2);

						_y1 = _y2 + size;
						if (_y1 > _height) {
							int rest = width - size * (width / size);
							path.b(_x + center * 2 - (underlineWidth < 1 ? rest / 2 : rest * 2), _height);
							break;
						}
						path.b(_x, _y1);
					}

					mGraphics.draw(path);
					return;
				}
				default:
					return;
			}
		}
	}

    /*** 绘制Unicode方向控制字符的可视标记 */
    private void drawUnicodeCtrlChar0(char ch, float x, float y, boolean rotated, boolean showMarks, float zoom) {
        // Coordinates are scaled by zoom and truncated. Marks are sized from the ascent: 48 gives
        // line width 2, mark width 40, arrow 6 and mark height 10.
        int drawX = (int) (x * zoom);
        int drawY = (int) (y * zoom);

        if (showMarks) {
            int ascent = getOriginalAscent();

            int lineWidth = ascent / 24;
            int markWidth = ascent * 5 / 6;

            int arrowSize = markWidth / 6;
            int markHeight = markWidth / 4;
            // Small ascents give line width 0; for example 20 / 24 is 0, so the width is raised to
            // 1.
            if (lineWidth < 1)
                lineWidth = 1;

            int baseY = resetYAxisFromFont(drawY) + 4 * lineWidth;
            com.android.a.a.ah oldStroke = this.mGraphics.getStroke();
            com.android.a.a.e_2 stroke = new com.android.a.a.e_2(lineWidth);
            this.mGraphics.setStroke(stroke);
            if (ch == '\u200e')
                drawLRM(this.mGraphics, drawX, baseY, markWidth, markHeight, arrowSize, rotated);
            else if (ch == '\u200f')
                drawRLM(this.mGraphics, drawX, baseY, markWidth, markHeight, arrowSize, rotated);
            else if (ch == '\u202a')
                drawLRE(this.mGraphics, drawX, baseY, markWidth, markHeight, rotated);
            else if (ch == '\u202b')
                drawRLE(this.mGraphics, drawX, baseY, markWidth, markHeight, rotated);
            else if (ch == '\u202c')
                drawPDF(this.mGraphics, drawX, baseY, markWidth, markHeight, rotated);
            else if (ch == '\u202d')
                drawLRO(this.mGraphics, drawX, baseY, markWidth, markHeight, rotated);
            else if (ch == '\u202e')
                drawRLO(this.mGraphics, drawX, baseY, markWidth, markHeight, rotated);
            else if (ch == '\u206a')
                drawISS(this.mGraphics, drawX, baseY, markWidth, markHeight, rotated);
            else if (ch == '\u206b')
                drawASS(this.mGraphics, drawX, baseY, markWidth, markHeight, rotated);
            else if (ch == '\u206c')
                drawIAFS(this.mGraphics, drawX, baseY, markWidth, markHeight, rotated);
            else if (ch == '\u206d')
                drawAAFS(this.mGraphics, drawX, baseY, markWidth, markHeight, rotated);
            else if (ch == '\u206e')
                drawNADS(this.mGraphics, drawX, baseY, markWidth, markHeight, rotated);
            else if (ch == '\u206f')
                drawNODS(this.mGraphics, drawX, baseY, markWidth, markHeight, rotated);
            // The caller's stroke is restored even when ch matches none of the listed characters
            // and nothing was drawn.
            this.mGraphics.setStroke(oldStroke);
        }
    }

    private void drawWordOnlyUnderline4Asian(int x, int y, int length, boolean rotated, short lineType, int attrFlags, float scale) {
        if (length <= 0)
            return;
        float ascent = this.fontMetrics.getAscent();
        int size = this.fontSize;
        // Bit 0x10000 divides the size by 1.8, so 18 becomes 10.
        if ((attrFlags & 0x10000) != 0)
            size = (int) (size / 1.8F);
        // Thickness scales with ascent: an ascent of 14.25 gives 20 before getThickness. Line
        // width is 0.66 of the thickness, and the offset is twice the thickness, truncated.
        float thickness = 20.0F * (ascent / 14.25F);
        thickness = getThickness(thickness);
        if (thickness < 1.0F)
            thickness = 1.0F;
        float lineWidth = thickness * 0.66F;
        int offset = (int) (thickness * 2.0F);
        com.android.a.a.ah oldStroke = null;
        // The stroke is replaced only above width 1 and restored under the same test, so oldStroke
        // is never used while null.
        if (lineWidth > 1.0F) {
            oldStroke = this.mGraphics.getStroke();
            com.android.a.a.e_2 stroke = FontCache.getPaintFont(1, lineWidth, null);
            this.mGraphics.setStroke(stroke);
        }
        int x1;
        int y1;
        int x2;
        int y2;
        boolean vertical;
        if (rotated) {
            if (this.charDirection == 3) {
                x1 = (int) (x + 0.24F * size) - offset;
                x2 = x1;
                y1 = y - length;
                y2 = y;
                vertical = true;
            } else if (this.charDirection == 0) {
                if (lineType == 2) {
                    x1 = x;
                    x2 = x + length;
                    y1 = y + offset;
                    y2 = y1;
                    vertical = false;
                } else {
                    int top;
                    if (this.fontAttrs.strikeMode == 0) {
                        x = (int) (x + 0.13F * size);
                        top = (int) (y - 0.78F * size);
                    } else
                        top = (int) (y - 0.4F * size);
                    x1 = x - offset;
                    x2 = x1;
                    y1 = top;
                    y2 = top + length;
                    vertical = true;
                }
            } else {
                if (this.fontAttrs.strikeMode != 0)
                    x = (int) (x - 0.1F * size);
                x1 = x - offset;
                x2 = x1;
                y1 = y;
                y2 = y + length;
                vertical = true;
            }
        } else {
            // Unrotated text with bit 1 set and size below 20 moves the line up 2 pixels.
            if ((size < 20) && ((attrFlags & 0x1) != 0))
                y -= 2;
            x1 = x;
            x2 = x + length;
            y1 = y + offset;
            y2 = y1;
            vertical = false;
        }

        drawStyleLine4Other(x1, y1, x2, y2, lineWidth, vertical);
        if (lineWidth > 1.0F)
            this.mGraphics.setStroke(oldStroke);
    }

    private void drawWordOnlyUnderline4Latin(int x, int y, int length, boolean rotated, short lineType, int attrFlags, float scale) {
        if (length <= 0)
            return;
        float thickness = 20.0F * (this.fontMetrics.getAscent() / 14.25F);
        thickness = getThickness(thickness);
        if (thickness < 1.0F)
            thickness = 1.0F;
        float lineWidth = thickness * 0.66F;
        // The offset here is rounded, unlike the truncation in the Asian variant: thickness 1.3
        // gives 2.6 + 0.5, so offset 3 instead of 2.
        int offset = (int) (thickness * 2.0F + 0.5F);
        com.android.a.a.ah oldStroke = null;
        if (lineWidth > 1.0F) {
            oldStroke = this.mGraphics.getStroke();
            com.android.a.a.e_2 stroke = FontCache.getPaintFont(1, lineWidth, null);
            this.mGraphics.setStroke(stroke);
        }
        int x1;
        int y1;
        int x2;
        int y2;
        boolean vertical;
        if (rotated && this.charDirection == 3) {
            x1 = (int) (x + 0.24F * this.fontSize) - offset;
            x2 = x1;
            y1 = y - length;
            y2 = y;
            vertical = true;
        } else if (rotated && this.charDirection != 0) {
            // Other rotated directions place the line 1.35 offsets left of x.
            x1 = x - (int) (1.35F * offset);
            x2 = x1;
            y1 = y;
            y2 = y + length;
            vertical = true;
        } else {
            x1 = x;
            x2 = x + length;
            y1 = y + offset;
            y2 = y1;
            vertical = false;
        }
        drawStyleLine4Other(x1, y1, x2, y2, lineWidth, vertical);
        if (lineWidth > 1.0F)
            this.mGraphics.setStroke(oldStroke);
    }

    private void fill0(com.android.a.a.ag shape) {
        if (canvas == null) {
            mGraphics.fill(shape);
        } else {
            // shadingPaint is shared, so its alpha is set to this.alpha only for this fill and
            // then restored. Only a null canvas falls back to mGraphics here.
            int pattern_alpha = shadingPaint.getAlpha();
            shadingPaint.setAlpha(alpha);
            ShapePaints.fillPath(ShapePaints.toAndroidPath(shape), shape.getBounds2D(), canvas, shadingPaint, cachePaint, this);
            shadingPaint.setAlpha(pattern_alpha);
        }
    }

    private void fill3DRect0(int x, int y, int width, int height, boolean raised) {
        mGraphics.fill3DRect(x, y, width, height, raised);
    }

    private void fillArc0(int x, int y, int width, int height, int startAngle, int arcAngle) {
        mGraphics.fillArc(x, y, width, height, startAngle, arcAngle);
    }

    private void fillOutline(com.android.a.a.q graphics, char[] data, int x, int y,
                             com.android.a.a.k font, boolean ctrlChar, int flags) {
        com.android.a.a.c.a renderContext = graphics.getFontRenderContext();
        // The shift by 29 writes into the caller's array, so data[0] stays changed after return.
        if ((ctrlChar) && ((flags & 0x2) != 0))
            data[0] = ((char) (data[0] - 29));
        com.android.a.a.c.d glyphVector = font.createGlyphVector(renderContext, data);
        // Print devices get a synthetic slant for italic fonts, a −0.15 shear on glyph 0 only. The
        // shear is created once per instance and reused.
        if ((isPrintDevice()) && (font.isItalic())) {
            if (this.shearAffine == null) {
                this.shearAffine = new com.android.a.a.d.a();
                this.shearAffine.shear(-0.15D, 0.0D);
            }
            glyphVector.setGlyphTransform(0, this.shearAffine);
        }
        com.android.a.a.ag outline = glyphVector.getOutline();
        // The outline is built at the origin, so the graphics is moved to (x, y) and then moved
        // back.
        graphics.translate(x, y);
        graphics.fill(outline);
        graphics.translate(-x, -y);
    }

    private void fillOval0(int x, int y, int width, int height) {
        mGraphics.fillOval(x, y, width, height);
    }

    private void fillPolygon0(int[] x, int[] y, int count) {
        // A null canvas or a plain ColorValue paint goes through mGraphics. Otherwise x must hold
        // at least one point, since x[0] is read before the loop.
        if (canvas == null || cachePaint instanceof com.android.a.a.g) {
            mGraphics.fillPolygon(x, y, count);
        } else {
            Path path = new Path();
            // Even-odd filling leaves regions covered twice by a self-crossing outline unfilled.
            path.setFillType(Path.FillType.EVEN_ODD);
            path.moveTo(x[0], y[0]);
            for (int i = 1; i < x.length; i++) {
                path.lineTo(x[i], y[i]);
            }
            path.close();
            int pattern_alpha = shadingPaint.getAlpha();
            shadingPaint.setAlpha(alpha);
            ShapePaints.fillPath(path, null /* rect */, canvas, shadingPaint, cachePaint, this);
            shadingPaint.setAlpha(pattern_alpha);
        }
    }

    private void fillRect0(int x, int y, int width, int height) {
        if (canvas == null || cachePaint instanceof com.android.a.a.g) {
            mGraphics.fillRect(x, y, width, height);
        } else {
            int pattern_alpha = shadingPaint.getAlpha();
            shadingPaint.setAlpha(alpha);
            ShapePaints.fillRect(x, y, width, height, canvas, shadingPaint, cachePaint, this);
            shadingPaint.setAlpha(pattern_alpha);
        }
    }

    private void fillRect4Shading0(int x, int y, int width, int height) {
        if (!(cachePaint instanceof TexturePaint)) {
            fillRect(x, y, width, height);
            return;
        }
        // Non-texture paints fall back to fillRect. A texture bitmap is tiled with REPEAT across
        // the rect, an image without a bitmap is drawn once at (x, y), and a null image draws
        // nothing.
        Rect rect = new Rect(x, y, x + width, y + height);
        TexturePaint paint = (TexturePaint) cachePaint;
        com.android.a.a.e.e image = paint.getImage();
        if (image != null) {
            Bitmap bitmap = image.getBitmap();
            if (bitmap == null) {
                mGraphics.drawImage(image, x, y, null);
            } else {
                int alpha = shadingPaint.getAlpha();
                shadingPaint.setAlpha(this.alpha);
                BitmapShader shader = new BitmapShader(
                        bitmap,
                        Shader.TileMode.REPEAT,
                        Shader.TileMode.REPEAT);
                shadingPaint.setShader(shader);
                canvas.drawRect(rect, shadingPaint);
                shadingPaint.setAlpha(alpha);
                // reset clears the shader so later plain fills are not textured; it also returns
                // the paint's other settings to defaults.
                shadingPaint.reset();
            }
        }
    }

    private void fillRoundRect0(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        mGraphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    private void fillSpecialOval(int x, int y, int width, int height, com.android.a.a.g pattern, int overlineStyle, boolean resetX) {
        boolean needsRestore = false;
        com.android.a.a.g oldColor = null;
        float temp;
        // Small caps shrink the mark to 80%, so 10 becomes 8.
        if (fontAttrs.smallCaps == 1) {
            width = (int) (width * .8f);
            height = (int) (height * .8f);
        }
        if (overlineStyle == 0) {
            // At font size 6 or more, a width below 3 is forced to a 2 by 2 mark.
            if (width < 3 && fontSize >= 6) {
                width = 2;
                height = 2;
            }

            if (fontAttrs.shadow) {
                needsRestore = true;
                oldColor = mGraphics.getColor();
                temp = getOriginalAscent();
                // The shadow offset is round(ascent / 20 × 0.9) with a minimum of 1: ascent 30
                // gives 1 and ascent 60 gives 3.
                int shadowOffset = Math.round((temp / 20.0f) * 0.9f);
                if ((int) (shadowOffset * 1.0F) < 1) {
                    shadowOffset = 1;
                }
                mGraphics.setColor(com.android.a.a.g.SHADOW_COLOR);
                mGraphics.fillOval(x + shadowOffset, shadowOffset + y, width, height);
                mGraphics.setColor(oldColor);
            } else if (fontAttrs.effectType == 2) {
                needsRestore = true;
                oldColor = mGraphics.getColor();
                mGraphics.setColor(com.android.a.a.g.RELIEF_COLOR);
                mGraphics.fillOval(x + 1, y + 1, width, height);
                mGraphics.setColor(oldColor);
            } else if (fontAttrs.effectType == 3) {
                needsRestore = true;
                oldColor = mGraphics.getColor();
                mGraphics.setColor(com.android.a.a.g.RELIEF_COLOR);
                mGraphics.fillOval(x - 1, y - 1, width, height);
                mGraphics.setColor(oldColor);
            }
            // Italic 1 draws only the outline. When bold, the oval is first filled with the hollow
            // fill color and then outlined in the caller's color.
            if (fontAttrs.effectType == 1) {
                if (fontAttrs.shadow) {
                    oldColor = mGraphics.getColor();
                    mGraphics.setColor(com.android.a.a.g.HOLLOW_FILL_COLOR);
                    mGraphics.fillOval(x, y, width, height);
                    mGraphics.setColor(oldColor);
                    mGraphics.drawOval(x, y, width, height);
                } else {
                    mGraphics.drawOval(x, y, width, height);
                }
            } else {
                needsRestore = true;
                oldColor = mGraphics.getColor();
                if (pattern == null) {
                    mGraphics.setColor(com.android.a.a.g.FALLBACK_COLOR);
                }
                // Marks 2 pixels wide or less are filled as rectangles.
                if (width > 2) {
                    mGraphics.fillOval(x, y, width, height);
                } else
                    mGraphics.fillRect(x, y, width, height);
            }
        } else {
            float penWidth = fontSize / 20;
            com.android.a.a.ah oldStroke = mGraphics.getStroke();
            com.android.a.a.e_2 penStroke = new com.android.a.a.e_2(penWidth);
            mGraphics.setStroke(penStroke);
            // The outlined circle has a diameter of ascent / 4. For ascent 40 it is 10, shifted 4
            // left when resetX or 28 up otherwise.
            temp = fontMetrics.getAscent();
            temp *= .25f;
            if (resetX)
                x -= temp * .4f;
            else
                y -= temp * 2.8f;

            mGraphics.drawOval(x, y, (int) temp, (int) temp);
            needsRestore = false;
            mGraphics.setStroke(oldStroke);
        }

        // Any color changed on the fill path is put back here. The outline path changes only the
        // stroke, which it restores itself.
        if (needsRestore) {
            mGraphics.setColor(oldColor);
        }
    }

    private int float2Int4Underline(float value) {
        int intValue = (int) value;
        // Rounds up only from a fraction of 0.6: 2.59 gives 2 and 2.6 gives 3.
        return ((value - intValue >= 0.6F) ? intValue + 1 : intValue);
    }

    private com.android.a.a.e.e getBufferedImageCopy(com.android.a.a.x source, com.android.a.a.g background) {
        int width = source.getWidth(null);
        int height = source.getHeight(null);
        com.android.a.a.e.e copy = null;
        // Returns null when width or height is not positive. A Bitmap2 source keeps its own type;
        // any other image uses type 2.
        if ((width > 0) && (height > 0)) {
            int type = (source instanceof com.android.a.a.e.e) ? ((com.android.a.a.e.e) source).getType() : 2;
            copy = new com.android.a.a.e.e(width, height, type);
            com.android.a.a.q graphics = copy.createGraphics();
            graphics.drawImage(source, 0, 0, background, null);
            graphics.dispose();
        }
        return copy;
    }

    /**
     * Returns the font for one character in the given direction. A new size is computed only when
     * script type, scale or small caps is set. Direction 1 and orientation 1 rotate by +π/2 and
     * direction 3 by −π/2. Direction 0 keeps the base font unless it is italic and rotated or
     * needs a size reset. Any other direction returns baseFont unchanged.
     */
    private com.android.a.a.k getDirectionFont(float x, float y, com.android.a.a.k baseFont, byte direction, boolean rotatedGlyph, boolean smallCapsChar, int flags) {
        boolean needReset = (this.fontAttrs.strikeMode != 0) || (this.fontAttrs.scale != 1.0F) || (this.fontAttrs.smallCaps == 1);

        float size = baseFont.getFloatSize();
        com.android.a.a.k font;
        if (needReset) {
            if ((this.fontAttrs.smallCaps == 1) && (smallCapsChar))
                size *= 0.8F;
            if (this.fontAttrs.strikeMode == 2)
                size *= FontFileParseKit.SCRIPT[0];
            else if (this.fontAttrs.strikeMode == 1)
                size *= FontFileParseKit.SCRIPT[2];
            if ((this.fontAttrs.scale != 1.0F) && (!rotatedGlyph) && (direction == 3))
                size *= this.fontAttrs.scale;
            font = FontCache.getFontByName(baseFont.getName(), baseFont.getStyle(), size);
        } else {
            font = baseFont;
        }

        // 大字号时绕绘制点旋转
        boolean pointRotation = (this.deviceID == 0) && ((int) size > 100) && (FontNameUtil.isPointRotation()) && (this.mGraphics.toString().length() != 0);
        com.android.a.a.d.a transform;

        if (direction == 1) {
            // Point rotation needs device 0 and an integer size above 100, and it turns around (x,
            // y) rather than the origin.
            if (pointRotation)
                transform = com.android.a.a.d.a.getRotateInstance(Math.PI / 2, x, y);
            else
                transform = StyleConstants.HALF_PI_ROTATION;
            if (needReset)
                transform = resetTransformFromFont(transform, rotatedGlyph, smallCapsChar, direction);
        } else {
            // The high nibble of direction is read as an orientation. For example 0x13 gives
            // orientation 1, so this branch is taken before the low values 3 and 0 are tested, and
            // FontCache is keyed by the orientation rather than the full direction.
            byte orientation = (byte) (direction >> 4);
            if (orientation == 1) {
                if (pointRotation) {
                    transform = com.android.a.a.d.a.getRotateInstance(Math.PI / 2, x, y);
                } else {
                    transform = StyleConstants.HALF_PI_ROTATION;
                }
                if (needReset) {
                    transform = resetTransformFromFont(transform, rotatedGlyph, smallCapsChar, direction);
                }
                // Substitution runs only when dpiScaleX is 1. Sizes 11 to 18 qualify for the first
                // group of names and 11 to 20 for the second. The same rule repeats for direction
                // 3.
                if (ThemeColors.dpiScaleX == 1) {
                    String name = font.getName();
                    if (name.equals("宋体") || name.equals("新宋体") || name.equals("永中宋体")) {
                        int pointSize = (int) font.getSize();
                        if (pointSize < 19 && pointSize > 10) {
                            font = FontCache.getFontByName("永中仿宋", font.getStyle(), pointSize);
                        }
                    } else if (name.equals("楷体_GB2312") || name.equals("仿宋_GB2312")) {
                        int pointSize = (int) font.getSize();
                        if (pointSize <= 20 && pointSize > 10) {
                            font = FontCache.getFontByName("永中仿宋", font.getStyle(), pointSize);
                        }
                    }
                }
                return FontCache.getDirectionalFont(font, orientation, transform);
            }
            if (direction == 3) {
                int style;
                float scriptSize;
                CompatFont plainFont;
                // An upright italic glyph in direction 3 gets a non-italic font (style 1 if bold,
                // else 0), and the slant comes from the transform. Its size starts from
                // this.fontSize with only the script factor, so small caps and scale are not
                // applied here.
                if ((!rotatedGlyph) && (font.isItalic())) {
                    style = 0;
                    if (font.isBold())
                        style++;
                    scriptSize = this.fontSize;
                    if (this.fontAttrs.strikeMode == 2)
                        scriptSize *= FontFileParseKit.SCRIPT[0];
                    else if (this.fontAttrs.strikeMode == 1)
                        scriptSize *= FontFileParseKit.SCRIPT[2];
                    plainFont = FontCache.getFontByName(font.getName(), style, scriptSize);
                    if (pointRotation) {
                        transform = com.android.a.a.d.a.getRotateInstance(-1.4279966297716398, x, y);
                    } else {
                        // Built once and shared by every instance: a −π/2 rotation followed by a
                        // 0.3 shear. FontCache receives this same object, so it must not be
                        // modified in place.
                        if (ANTICLOCKWISE_SHEAR_AT == null) {
                            // 逆时针
                            ANTICLOCKWISE_SHEAR_AT = com.android.a.a.d.a.getRotateInstance(-Math.PI / 2);
                            ANTICLOCKWISE_SHEAR_AT.shear(0.0, 0.3);
                        }

                        transform = ANTICLOCKWISE_SHEAR_AT;
                    }
                    // Device 1 gets the base font back unchanged, without the synthetic slant or
                    // rotation.
                    if (this.deviceID == 1) {
                        return baseFont;
                    }
                    return FontCache.getDirectionalFont(plainFont, direction, transform);
                }
                if (pointRotation) {
                    transform = com.android.a.a.d.a.getRotateInstance(-Math.PI / 2, x, y);
                } else {
                    transform = StyleConstants.NEG_HALF_PI_ROTATION;
                }
                if (needReset) {
                    transform = resetTransformFromFont(transform, rotatedGlyph, smallCapsChar, direction);
                }
                if (ThemeColors.dpiScaleX == 1) {
                    String name = font.getName();
                    if (name.equals("宋体") || name.equals("新宋体") || name.equals("永中宋体")) {
                        int pointSize = (int) font.getSize();
                        if (pointSize < 19 && pointSize > 10) {
                            font = FontCache.getFontByName("永中仿宋", font.getStyle(), pointSize);
                        }
                    } else if (name.equals("楷体_GB2312") || name.equals("仿宋_GB2312")) {
                        int pointSize = (int) font.getSize();
                        if (pointSize <= 20 && pointSize > 10) {
                            font = FontCache.getFontByName("永中仿宋", font.getStyle(), pointSize);
                        }
                    }
                }
            } else if (direction == 0) {
                if (rotatedGlyph && font.isItalic()) {
                    int style = 0;
                    if (font.isBold()) {
                        style = 1;
                    }
                    float scriptSize = this.fontSize;
                    if (this.fontAttrs.strikeMode == 2) {
                        scriptSize *= FontFileParseKit.SCRIPT[0];
                    } else if (this.fontAttrs.strikeMode == 1) {
                        scriptSize *= FontFileParseKit.SCRIPT[2];
                    }
                    CompatFont plainFont = FontCache.getFontByName(font.getName(), style, scriptSize);
                    // Device 1 and point-rotated text keep baseFont; otherwise the plain font is
                    // drawn with the skew transform.
                    return this.deviceID == 1 ? baseFont : (pointRotation) ? baseFont : FontCache.getDirectionalFont(plainFont, direction, StyleConstants.SKEW_TRANSFORM);
                }

                if (needReset) {
                    // With a size reset and no rotation, the font's own transform is the one
                    // adjusted.
                    transform = font.getTransform();
                    transform = resetTransformFromFont(transform, rotatedGlyph, smallCapsChar, direction);
                } else {
                    return baseFont;
                }
            } else {
                return baseFont;
            }
        }
        return FontCache.getDirectionalFont(font, direction, transform);
    }

	{
		// The axis buffer is reused by every horTranslateAxis call.
		axis = new float[2];
		replaceFontName = null;
	}

	private int getOriginalAscent() {
		return fontMetrics.getAscent();
	}

	private int getOriginalDescent() {
		return fontMetrics.getDescent();
	}

	/**
	 * Codes pass through unchanged except one, which is remapped onto another. This lets two font
	 * names resolve to the same MappedFonts entry. Keep mapFont's three lookups going through this
	 * method so they agree.
	 */
	private int getProperHashCode(int code) {
		if (code == 104531780) {
			return -1803656776;
		}
		return code;
	}

	/**
	 * Picks the display font for a CJK character from the composite font's families or the cache,
	 * based on sty bits and canDisplay(). The result then goes through getDirectionFont.
	 */
	private com.android.a.a.k handleCJKFont(char[] array, float hightOffset,
			float widthOffset, int sty, int arr_idx, boolean isNeedRot0) {

		com.android.a.a.k displayFont;
		if (isCmpstFont) {// 中文部分
			// In a composite font, EUDC characters go to an EUDC font unless canDisplay() holds.
			// 0xe7c7 is the one exception and uses the extended Song font.
			if (FontFileParseKit.canDisplay() || !CharKit.isEudcChar(charArray[0])) {
				if ((sty & 0x20) != 0) {
					displayFont = cmpstFont.tertiaryFont;
				} else {
					if ((sty & 0x200) != 0
							&& !FontFileParseKit.canDisplay()) {
						if (CharKit.isLatinUiChar(charArray[0])) {
							displayFont = FontCache.getFontByName(
									FontConstants.latinUiFontName,
									cmpstFont.getStyle(), fontSize);
						} else if (CharKit.isLucidaSansChar(charArray[0])) {
							displayFont = FontCache.getFontByName("Lucida Sans", 0,
									fontSize);
						} else if (CharKit.isJapaneseGothicChar(charArray[0])) {
							displayFont = FontCache
									.getFontByName(
											FontConstants.japaneseGothicFont,
											cmpstFont.getStyle(), fontSize);
						} else {
							if (CharKit.isBatangAltChar(charArray[0])) {
								displayFont = FontCache.getFontByName("Batang",
										cmpstFont.getStyle(), fontSize);
							} else {
								displayFont = FontCache.getFontByName("宋体",
										cmpstFont.getStyle(), fontSize);
							}
						}
					} else {
						// This rewrites the shared charArray, so the caller sees 0xb7 in place of
						// 0x30fb after the call.
						if (charArray[0] == 0x30fb
								&& !FontFileParseKit.canDisplay()) {
							charArray[0] = 0xb7;
							displayFont = cmpstFont.asianFamily;
						} else if (CharKit.isSongChar(charArray[0])) {
							if (!FontFileParseKit.canDisplay()) {
								displayFont = FontCache.getFontByName("宋体",
										cmpstFont.getStyle(), fontSize);
							} else {
								displayFont = cmpstFont.asianFamily;
							}
						} else if (cmpstFont.asianFamily.familyHash == -2024151349
								&& CharKit.isSongAltChar(charArray[0])) {
							displayFont = FontCache.getFontByName("宋体",
									cmpstFont.getStyle(), fontSize);
						} else if (!FontFileParseKit.canDisplay()) {
							if (CharKit.isJapaneseGothicChar(charArray[0])) {
								displayFont = FontCache
										.getFontByName(
												FontConstants.japaneseGothicFont,
												cmpstFont.getStyle(), fontSize);
							} else if (CharKit.isJapaneseMinchoChar(charArray[0])) {
								displayFont = FontCache
										.getFontByName(
												FontConstants.japaneseMinchoFont,
												cmpstFont.getStyle(), fontSize);
							} else if (CharKit.isBatangChar(charArray[0])
									|| CharKit.isBatangAltChar(charArray[0])) {
								displayFont = FontCache.getFontByName("Batang",
										cmpstFont.getStyle(), fontSize);
							} else if (CharKit.isSimplifiedPuaChar(charArray[0])) {
								displayFont = FontCache.getFontByName(
										FontConstants.simplifiedSongPuaFont,
										cmpstFont.getStyle(), fontSize);
							} else if ((cmpstFont.normalFamily.cjk)
									&& (charArray[0] == 0x2611 || charArray[0] == 0x2610)) {
								displayFont = FontCache.getFontByName(
										"Segoe UI Symbol", cmpstFont.getStyle(),
										fontSize);
							} else if (charArray[0] == 0x2194) {
								displayFont = FontCache.getFontByName(
										FontConstants.latinUiFontName,
										cmpstFont.getStyle(), fontSize);
							} else {
								displayFont = FontCache.getFontByName("宋体",
										cmpstFont.getStyle(), fontSize);
							}
						} else {
							displayFont = cmpstFont.asianFamily;
						}
					}
				}
			} else {
				if (charArray[0] == 0xe7c7) {
					displayFont = FontCache
							.getFontByName(
									FontConstants.simplifiedSongExtendedFont,
									cmpstFont.getStyle(), fontSize);
				} else {
					displayFont = FontCache.getFontByName("EUDC", cmpstFont.getStyle(),
							fontSize);
				}
			}
		} else {
			// The single-font path checks array[arr_idx]. The composite path checks charArray[0].
			if (CharKit.isEudcChar(array[arr_idx])) {
				displayFont = FontCache.getFontByName("EUDC", font.getStyle(),
						font.getSize());
			} else {
				if ((sty & 0x800) != 0) {
					displayFont = FontCache.getFontByName("宋体", 0, fontSize);
				} else {
					displayFont = font;
				}
			}
		}
		// 指定字体在特定字号下改用仿宋
		if (emo.ebeans.ThemeColors.dpiScaleX == 1 && displayFont.isPlain()) {
			int v_hash = displayFont.getName().hashCode();
			int vsize = (int) displayFont.getSize();
			if (((v_hash == 1807630902 || v_hash == 1807631054
					|| v_hash == 1807631438 || v_hash == 525804158)
					&& (vsize >= 11 && vsize <= 16))
					|| (v_hash == 802953074 && vsize >= 12 && vsize <= 15)
					|| ((v_hash == 1280674 || v_hash == 845843031) && vsize == 16)
					|| ((v_hash == 746792 || v_hash == 332100999 || v_hash == 845309149) && (vsize >= 12 && vsize <= 16))) {
				displayFont = FontCache.getFontByName(
						FontConstants.fangSongFont,
						displayFont.getStyle(), vsize);
			}
		}

		return getDirectionFont(hightOffset, widthOffset, displayFont,
				charDirection, isNeedRot0, false, sty);
	}

	/**
	 * Latin counterpart of handleCJKFont. Without a composite font it always starts from font.
	 */
	private com.android.a.a.k handleLatinFont(char[] array, float hightOffset,
			float widthOffset, int sty, int arr_idx, boolean isNeedRot0,
			boolean forceLatin) {

		com.android.a.a.k displayFont;
		if (isCmpstFont) {
			String fontName = "Lucida Sans";
			// No bit of 0x16 set means the western part of a composite font. The 0x10 cases are
			// handled below.
			if ((sty & 0x16) == 0) {// 西文部分
				if (!FontFileParseKit.canDisplay()
						&& CharKit.isEudcChar(charArray[0])) {
					displayFont = FontCache.getFontByName("EUDC", cmpstFont.getStyle(),
							fontSize);
				} else if (CharKit.isLatinUiAltChar(charArray[0])) {
					displayFont = FontCache.getFontByName(FontConstants.latinUiFontName,
							cmpstFont.getStyle(), fontSize);
				} else if (CharKit.isMicrosoftSansChar(charArray[0])) {
					if (FontFileParseKit.canDisplay()) {
						displayFont = cmpstFont.normalFamily;
					} else {
						displayFont = FontCache.getFontByName(
								"Microsoft Sans Serif", cmpstFont.getStyle(), fontSize);
					}
				} else if (CharKit.isArialUnicodeChar(charArray[0])
						|| CharKit.isArialUnicodeAltChar(charArray[0])) {
					if (FontFileParseKit.canDisplay()) {
						displayFont = cmpstFont.normalFamily;
					} else {
						displayFont = FontCache.getFontByName(
								"Arial Unicode MS", cmpstFont.getStyle(), fontSize);
					}
				} else if ((sty & 8) != 0) {
					displayFont = cmpstFont.secondaryFont;
				} else if ((sty & 0x100) != 0) {
					if (FontFileParseKit.canDisplay()
							|| !CharKit.isSpecialQChar(charArray[0])) {
						displayFont = cmpstFont.asianFamily;
					} else {
						displayFont = FontCache.getFontByName(fontName,
								cmpstFont.getStyle(), fontSize);
					}
				} else if ((sty & 0x200) != 0) {
					if (CharKit.isLatinUiChar(charArray[0])) {
						if (FontFileParseKit.canDisplay()) {
							displayFont = cmpstFont.reservedFamily;
						} else {
							displayFont = FontCache.getFontByName(
									FontConstants.latinUiFontName,
									cmpstFont.getStyle(), fontSize);
						}
					} else {
						// 符号区字符只取低字节
						if (CharKit.isPuaMaskChar(charArray[0])) {
							// This also rewrites charArray[0]. For example 0xF041 becomes 0x41
							// before the family is checked for that glyph.
							charArray[0] = (char) (0xff & charArray[0]);
						}
						if (FontFileParseKit.canDisplay(
								cmpstFont.normalFamily.family,
								cmpstFont.getStyle(), charArray[0])) {
							displayFont = cmpstFont.normalFamily;
						} else {
							displayFont = FontCache.getFontByName(fontName,
									cmpstFont.getStyle(), fontSize);
						}
					}
				} else if (cmpstFont.normalFamily.familyHash == 73192120
						|| cmpstFont.normalFamily.familyHash == -1819189267
						|| cmpstFont.normalFamily.familyHash == 2112042689) {
					// The range test spans 'A' through 'z'. So the six characters between 'Z' and
					// 'a' also take the Latin UI font.
					if (charArray[0] < 'A' || charArray[0] > 'z') {
						displayFont = cmpstFont.normalFamily;
					} else {
						displayFont = FontCache.getFontByName(
								FontConstants.latinUiFontName,
								cmpstFont.getStyle(), fontSize);
					}
				} else if (cmpstFont.normalFamily.familyHash == 81170311) {
					if (FontFileParseKit.canDisplay()) {
						displayFont = cmpstFont.normalFamily;
					} else {
						displayFont = FontCache
								.getFontByName("Arial", cmpstFont.getStyle(), fontSize);
					}
				} else if (!FontFileParseKit.canDisplay()
						&& CharKit.isLucidaSansChar(charArray[0])) {
					if (charArray[0] != 0x2022) {
						displayFont = FontCache.getFontByName("Lucida Sans",
								0, fontSize);
					} else {
						displayFont = FontCache.getFontByName(
								FontConstants.latinUiFontName, 0,
								fontSize);
					}
				} else if ((sty & 1) == 0) {
					if (!FontFileParseKit.canDisplay()
							&& CharKit.isSpecialQChar(charArray[0])) {
						if (cmpstFont.normalFamily.cjk) {
							displayFont = FontCache.getFontByName("宋体",
									cmpstFont.getStyle(), fontSize);
						} else {
							displayFont = FontCache.getFontByName(fontName,
									cmpstFont.getStyle(), fontSize);
						}
					} else if (CharKit.isSpecialNChar(charArray[0])) {
						if (cmpstFont.normalFamily.familyHash == -1797328664) {
							displayFont = cmpstFont.normalFamily;
						} else {
							displayFont = FontCache.getFontByName(fontName,
									cmpstFont.getStyle(), fontSize);
						}
					} else if (charArray[0] == 0x25b2) {
						displayFont = FontCache.getFontByName("宋体",
								cmpstFont.getStyle(), fontSize);
					} else if (charArray[0] == 0x20a1) {
						displayFont = FontCache.getFontByName("Dialog",
								cmpstFont.getStyle(), fontSize);
					} else if ((cmpstFont.normalFamily.cjk)
							&& (charArray[0] == 0x2611 || charArray[0] == 0x2610)) {
						displayFont = FontCache.getFontByName(
								"Segoe UI Symbol", cmpstFont.getStyle(),
								fontSize);
					} else if (FontFileParseKit.canDisplay()) {
						displayFont = cmpstFont.normalFamily;
					} else {
						displayFont = FontCache.getFontByName(
								FontConstants.latinUiFontName, 0, fontSize);
					}
				} else {
					if (!FontFileParseKit.canDisplay()
							&& CharKit.isSpecialRChar(charArray[0])) {
						displayFont = FontCache.getFontByName(fontName,
								cmpstFont.getStyle(), fontSize);
					} else if (CharKit.isLatinUiStyleChar(charArray[0], sty)) {
						displayFont = cmpstFont.arabFamily;
					} else if (charArray[0] == 0xb7) {
						displayFont = FontCache.getFontByName(
								FontConstants.latinUiFontName,
								cmpstFont.getStyle(), fontSize);
					} else {
						displayFont = cmpstFont.normalFamily;
					}
				}
			} else if ((sty & 0x10) != 0 && (sty & 0x200) != 0) {
				if (CharKit.isPuaMaskChar(charArray[0])) {
					displayFont = cmpstFont.reservedFamily;
				} else if (charArray[0] > 0x20 && charArray[0] <= 0xff) {
					displayFont = cmpstFont.reservedFamily;
				} else {
					displayFont = FontCache.getFontByName(fontName,
							cmpstFont.getStyle(), fontSize);
				}
			} else if ((sty & 0x10) != 0
					&& CharKit.isJapaneseMinchoStyleChar(charArray[0], sty)) {
				displayFont = cmpstFont.reservedFamily;
			} else {
				displayFont = cmpstFont.normalFamily;
			}
		} else {
			displayFont = font;
		}

		return getDirectionFont(hightOffset, widthOffset, displayFont,
				charDirection, isNeedRot0, forceLatin, sty);
	}

	private float[] horTranslateAxis(float hightOffset, float widthOffset,
			char temp_char, byte style, int tHeight) {

		// The result is the shared axis field, overwritten on each call. Callers must read or copy
		// both values before calling again.
		this.axis[0] = hightOffset;
		this.axis[1] = widthOffset;

		// Only style 3 shifts the glyph. Every other style gets the two offsets back unchanged.
		if (style != 3) {
			return this.axis;
		}

		// Fonts whose leading is more than 0.15 of their height skip the shift. Leading 3 with
		// height 20 is exactly 0.15, so that font is still shifted.
		if (fontMetrics.getLeading() * 1.f / (fontMetrics.getHeight() * 1.f) > 0.15) {
			return this.axis;
		}

		// The offset is half the passed height, then halved again when scriptType is nonzero.
		// Integer division runs first, so 21 gives 10, and with scriptType set it gives 5.
		tHeight = (int) (tHeight / 2 * (fontAttrs.strikeMode != 0 ? 0.5 : 1.0));

		switch (temp_char) {
		/* 逗号，句号等要满格移动一次。 */
		case '，':
		case '。':
		case '；':
		case '：':
		case '、':
			// Comma, full stop, semicolon, colon and enumeration comma move a full step on both
			// axes. Question and exclamation marks move only axis[1]. Everything else moves
			// axis[0] by 0.8 of the step, so a step of 10 gives 8.
			this.axis[0] -= tHeight;
			this.axis[1] -= tHeight;
			break;
		/* 问号、感叹号等要改变一个baseline。 */
		case '？':
		case '！':
			this.axis[1] -= tHeight;
			break;
		default:
			this.axis[0] -= 0.8F * tHeight;
		}

		return this.axis;
	}

	// 带下伸部的小写字母
	private boolean isDownSpecial(char c) {
		// Only these ASCII lowercase letters count as having descenders.
		return c == 'g' || c == 'j' || c == 'p' || c == 'q' || c == 'y';
	}

	private boolean isNeedResetFont(com.android.a.a.k newFont) {
		// Fonts are compared by identity. A reset is also needed when the paint size differs from
		// fontSize by more than 0.05. With a null paint and the same font object, no reset is
		// needed.
		if (mGraphics.getFont() == newFont) {
			Paint spaint = this.spaint;
			if (spaint == null
					|| !(Math.abs(spaint.getTextSize() - fontSize) > 0.05F)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Lookup order is the current font name, then replaceFontName, then the NamedFont original
	 * name. The first name found in MappedFonts wins, and 0 means none matched.
	 */
	private int mapFont() {
		com.android.a.a.k currentFont = mGraphics.getFont();
		String name = currentFont.getName();
		if (name != null) {
			int properHashCode = getProperHashCode(name.hashCode());
			if (MappedFonts.contains(properHashCode)) {
				return properHashCode;
			}
		}
		String replaceFontName = this.replaceFontName;
		if (replaceFontName != null) {
			int properHashCode = getProperHashCode(replaceFontName.hashCode());
			if (MappedFonts.contains(properHashCode)) {
				return properHashCode;
			}
		}
		if (currentFont != null && currentFont instanceof CompatFont) {
			String originalName = ((CompatFont) currentFont).fallbackFamily;
			if (originalName != null) {
				int properHashCode = getProperHashCode(originalName.hashCode());
				if (MappedFonts.contains(properHashCode)) {
					return properHashCode;
				}
			}
		}
		return 0;
	}

	private boolean needToCopyBgColorImage() {
		// True when either bit 0x10 or bit 0x20 is set in the transform type.
		return (getTransform().getType() & 0x30) != 0;
	}

	private void openRenderingHint(boolean v_shift, float fontHeaderHeight,
			int sty, boolean notNeededAdjust) {

		// Style 25 and gray drawing leave the rendering hints untouched.
		if (CharKit.hasStyle(sty, 25)) {
			return;
		}

		if (grayFlag) {
			return;
		}

		byte strikeMode = fontAttrs.strikeMode;
		mGraphics.setRenderingHint(com.android.a.a.af.KEY_TEXT_ANTIALIASING,
				CharKit.getRenderingHintValue());
	}

	/**
	 * 描边效果
	 * 
	 * @param g
	 *            栅格图形对象
	 * @param style
	 *            样式
	 * @param shape
	 *            字体轮廓形状
	 * @param lineWidth
	 *            基础线宽
	 */
	private void paintOutline(com.android.a.a.q g, int style, com.android.a.a.ag shape, float lineWidth) {
		if (this.textEffectAttrs == null) {
			return;
		}

		// Color, paint and stroke are saved here. Every branch restores them before returning.
		com.android.a.a.ah oldStroke = g.getStroke();
		com.android.a.a.aa oldPaint = g.getPaint();
		com.android.a.a.g oldColor = g.getColor();
		if (this.borderPaint != null) {
			g.setPaint(this.borderPaint);
		} else {
			g.setColor(this.textEffectAttrs.frame.color);
		}
		float[] width = null;
		ArrayList intersect = null;
		float[] offset = null;
		// Styles 1 to 3 use two widths and offsets, and style 4 uses three. Any other style skips
		// the curve work and draws once with stroke0.
		if (style >= 1 && style <= 4) {
			if (style > 0 && style < 4) {
				width = new float[2];
				offset = new float[2];
			} else if (style == 4) {
				width = new float[3];
				offset = new float[3];
			} else {
				width = null;
				offset = null;
			}
			intersect = new ArrayList<>();
		}
		// The stroke width is never below 1. For example, size 0.5 times lineWidth 1.5 is 0.75,
		// which becomes 1.
		float size = this.textEffectAttrs.frame.innerWidth * lineWidth < 1.0f ? 1
				: this.textEffectAttrs.frame.innerWidth * lineWidth;
		com.android.a.a.e_2 stroke0 = ShapeFactory.getSymbol(
				this.textEffectAttrs.frame.innerStyle, size,
				this.textEffectAttrs.frame.headType,
				this.textEffectAttrs.frame.joinType);
		if (style > 0 && style < 5) {
			width = CurveUtil
					.computeDashArray(style, size, -1.0f, width, intersect);
			// Styles 2 and 3 copy the intersections into offset and then clear the list. The list
			// is reused below to collect segment types from parseShape.
			if (style != 1 && style != 4) {
				int length = intersect == null ? 0 : intersect.size();
				for (int j = 0; j < length; j++) {
					offset[j] = ((Float) intersect.get(j)).floatValue();
				}
				intersect.clear();
			}
			if (style == 1) {// 外部轮廓
				float u = 0;
				// Each width counts as at least 1. Widths {0.5, 2} give u = 3.
				for (int i = 0; i < width.length; i++) {
					u += Math.abs(width[i] < 1 ? 1 : width[i]);
				}
				u = u < 0 ? 1 : u;

				// Outer outline: the glyph is widened by u, then that outline is drawn with
				// width[0].
				com.android.a.a.e_2 basicStroke = new com.android.a.a.e_2(u, 1, 0);
				com.android.a.a.ag t_shape = basicStroke.createStrokedShape(shape);
				g.setStroke(ShapeFactory.getSymbol(
						this.textEffectAttrs.frame.innerStyle,
						width[0] < 0 ? 1 : width[0],
						this.textEffectAttrs.frame.headType,
						this.textEffectAttrs.frame.joinType));
				g.draw(t_shape);
				g.setColor(oldColor);
				g.setPaint(oldPaint);
				g.setStroke(oldStroke);
			} else if (style == 4) {// 二维轮廓,双向
				float u = 0;
				for (int i = 0; i < width.length; i++) {
					u += Math.abs(width[i] < 1 ? 1 : width[i]);
				}
				u = u < 0 ? 1 : u;
				g.setStroke(ShapeFactory.getSymbol(
						this.textEffectAttrs.frame.innerStyle,
						width[1] < 0 ? 1 : width[1],
						this.textEffectAttrs.frame.headType,
						this.textEffectAttrs.frame.joinType));

				// Style 4 draws the glyph edge with width[1] first. It then draws a u-wide outline
				// of it with width[0].
				g.draw(shape);
				com.android.a.a.ag t_shape = FontCache.getPaintFont(0, u, null)
						.createStrokedShape(shape);
				g.setStroke(ShapeFactory.getSymbol(
						this.textEffectAttrs.frame.innerStyle,
						width[0] < 0 ? 1 : width[0],
						this.textEffectAttrs.frame.headType,
						this.textEffectAttrs.frame.joinType));

				g.draw(t_shape);
				g.setColor(oldColor);
				g.setPaint(oldPaint);
				g.setStroke(oldStroke);
			} else {
				ArrayList<Integer> lineList = new ArrayList<>();
				float[] point = parseShape(shape, null, intersect, lineList);
				int length1 = intersect == null ? 0 : intersect.size();

				// Segment codes are 0 move, 1 line, 2 quad and 3 cubic. They consume 2, 2, 4 and 6
				// coordinates of pointPos, in order.
				int[] rect = new int[length1];
				for (int j = 0; j < rect.length; j++) {
					rect[j] = ((Integer) intersect.get(j)).intValue();
				}
				intersect.clear();
				com.android.a.a.d.i gPath = new com.android.a.a.d.i();
				gPath = CurveUtil.buildPath(gPath, point, rect);
				float pointPos[] = null;
				com.android.a.a.d.i generalPath = null;
				// One closed path is drawn per width, each scaled with its own offset.
				for (int j = 0; j < width.length; j++) {
					pointPos = getScaleArray(point, pointPos, ShapeObject.tempPoint,
							offset[j], gPath, lineList);
					g.setStroke(ShapeFactory.getSymbol(
							this.textEffectAttrs.frame.innerStyle, width[j]));
					if (generalPath == null) {
						generalPath = new com.android.a.a.d.i();
					} else {
						generalPath.reset();
					}
					int m = 0;
					for (int i = 0; i < length1; i++) {
						if (rect[i] == 0) {
							// Adding 0.5 before the int cast rounds non-negative coordinates to
							// the nearest pixel, so 3.6 becomes 4.
							generalPath.moveTo((int) (pointPos[m] + 0.5),
									(int) (pointPos[m + 1] + 0.5));
							m += 2;
						} else if (rect[i] == 1) {
							generalPath.lineTo((int) (pointPos[m] + 0.5),
									(int) (pointPos[m + 1] + 0.5));
							m += 2;
						} else if (rect[i] == 2) {
							generalPath.quadTo((int) (pointPos[m] + 0.5),
									(int) (pointPos[m + 1] + 0.5),
									(int) (pointPos[m + 2] + 0.5),
									(int) (pointPos[m + 3] + 0.5));
							m += 4;
						} else if (rect[i] == 3) {
							generalPath.cubicTo((int) (pointPos[m] + 0.5),
									(int) (pointPos[m + 1] + 0.5),
									(int) (pointPos[m + 2] + 0.5),
									(int) (pointPos[m + 3] + 0.5),
									(int) (pointPos[m + 4] + 0.5),
									(int) (pointPos[m + 5] + 0.5));
							m += 6;
						}
					}
					generalPath.close();
					g.draw(generalPath);
				}
				g.setColor(oldColor);
				g.setPaint(oldPaint);
				g.setStroke(oldStroke);
			}
			return;
		}
		g.setStroke(stroke0);
		g.draw(shape);
		g.setColor(oldColor);
		g.setPaint(oldPaint);
		g.setStroke(oldStroke);
	}

    /**
     * 根据文字方向和上下标重置绘制坐标
     *
     * @param x     x轴
     * @param y     y轴
     */
    private float[] resetAxisForVertical(float x, float y, float width, short attrMask,
                                         boolean isHindiFont) {
        axis[0] = x;
        axis[1] = y;
        // Besides charDirection 1, any value whose high four bits equal 1 (0x10 to 0x1F, e.g. 0x11
        // >> 4 = 1) takes the vertical branch.
        if (charDirection == 1 || (byte) (charDirection >> 4) == 1) {
            // A quarter of the width; the later shift adds a third of it. Width 48 gives 12, which
            // adds 4 to x.
            float cfontSize = width / 4;
            // Hindi text in a composite font takes its extent from the arab family's metrics, not
            // the current fontMetrics.
            if (isHindiFont && isCmpstFont) {
                ScaledFontMetrics rlFontMetrics = FontCache.getFontInfo(
                        cmpstFont.arabFamily);
                axis[0] += (float) (rlFontMetrics.getDescent() - rlFontMetrics.getAscent());
            } else {
                axis[0] += (float) (fontMetrics.getDescent() - fontMetrics.getAscent());
            }
            // With attrMask 2, vertical text keeps only the descent-minus-ascent shift, and
            // horizontal text keeps x and y unchanged.
            if (attrMask == 2) {
                return axis;
            }
            axis[0] += (cfontSize / 3);
        } else if (charDirection == 0) {//水平
            if (attrMask == 2) {
                return axis;
            }
            float num = 0;
            float den = 0;
            float h = fontMetrics.getHeight();
            if (fontAttrs.strikeMode == 2) {
                if (fontAttrs.scale > 1) {
                    num = 0.3f;
                    den = h * (1 * fontAttrs.scale);
                } else if (fontAttrs.scale < 1) {
                    den = h;
                    num = 0.45000002f;
                } else {
                    den = h;
                    num = 0.3f;
                }
                axis[0] += (den * 0.1f);
            } else if (fontAttrs.strikeMode == 1) {
                axis[0] += (h * 0.1f);
                if (fontAttrs.scale > 1) {
                    num = 1;
                    den = h * (1 * 3 * fontAttrs.scale);
                } else if (fontAttrs.scale < 1) {
                    den = h;
                    num = 3;
                } else {
                    den = h;
                    num = 1;
                }
            } else {
                axis[0] += h * 0.1f;
                den = h;
                num = 1;
            }
            // Y is lifted by den / (10 * num). With h = 20 and no script type this is 20 / 10 = 2.
            // With scriptType 1 and offsetScale 0.5 it is 20 / 30, about 0.67. With scriptType 1
            // and offsetScale 2, den = 120, so the lift is 12. With scriptType 2 and offsetScale 1
            // it is 20 / 3, about 6.67.
            axis[1] -= den / (10 * num);
            float d = fontMetrics.getDescent();
            // A font whose descent is over 15% of its height gets a further lift of 20% of the
            // descent. With h = 20 and d = 4, the ratio is 0.2, so y drops by a further 0.8.
            if ((d / h * 1.0f) > 0.15f) {
                axis[1] -= (d * 0.2f);
            }
            if (fontAttrs.strikeMode == 2) {
                // This cancels the den * 0.1 added to x above, so for scriptType 2 x ends where it
                // started.
                axis[0] -= (den / 10);
            }
            // Script and offsetScale corrections from resetYAxisToFont are applied on top of the
            // shifts above.
            axis[1] = resetYAxisToFont(axis[1]);
        }
        return axis;
    }

    /**
     * 重置字体参数
     *
     * @param font   字体
     */
    private void resetFontProperties(final com.android.a.a.k font) {
        // The flag and fontSize are refreshed on every call. The metrics are reloaded only when
        // the font differs by equals.
        isCmpstFont = false;
        if (this.font == null || !this.font.equals(font)) {
            this.font = font;
            fontMetrics = FontCache.getMetricsFor(font);
            if (fontMetrics == null) {
                // A cache miss falls back to mGraphics, so mGraphics must be set at that point.
                fontMetrics = mGraphics.getFontMetrics(font);
            }
        }
        fontSize = font.k();
    }

    /**
     * 重置字体度量信息
     *
     * @param font 组合字体对象
     */
    private void resetFontProperties(final FontFamilyGroup font) {
        isCmpstFont = true;
        if (this.font == null || !this.font.equals(font)) {
            this.font = font;
            fontMetrics = FontCache.getFontInfo(font);
        }
        cmpstFont = font;
        fontSize = cmpstFont.k();
    }

    private void resetFontProperties(CompatFont compatFont) {
        isCmpstFont = false;
        if (this.font == null || !this.font.equals(compatFont)) {
            this.font = compatFont;
            fontMetrics = FontCache.getFontWrapper(compatFont);
        }
        fontSize = compatFont.k();
    }

    /**
     * 根据绘制或度量,特殊属性, 重置变换对象
     */
    private com.android.a.a.d.a resetTransformFromFont(com.android.a.a.d.a af, boolean isComplex,
                                                          boolean isRtl, byte vdmode) {
        // The returned object is the shared tempTransform, rebuilt on every call. A caller must
        // not keep it across two calls.
        tempTransform.a(af);// 重置变换对象
        if (fontAttrs.smallCaps == 1 && isRtl) {
            tempTransform.h(0.8f, 0.8f); // 缩放
        }
        // 上下标处理
        if (fontAttrs.strikeMode == 2) {
            tempTransform.h(FontFileParseKit.SCRIPT[0], FontFileParseKit.SCRIPT[0]); // 缩放
        } else if (fontAttrs.strikeMode == 1) {
            tempTransform.h(FontFileParseKit.SCRIPT[2], FontFileParseKit.SCRIPT[2]); // 缩放
        }
        if (fontAttrs.scale != 1) {
            // offsetScale goes into the second argument for complex text in vdmode 0 or plain text
            // in vdmode 3. Every other combination uses the first argument.
            if ((isComplex && vdmode == 0) || (!isComplex && vdmode == 3)) {
                tempTransform.h(1, fontAttrs.scale); // 缩放
            } else {
                tempTransform.h(fontAttrs.scale, 1); // 缩放
            }
        }
        return tempTransform;
    }

    /**
     * The second argument is what gets adjusted, by the first times the script factor.
     * charDirection 3 reverses the sign.
     */
    private float resetXAxisFromFont(float x, float y) {
        int flag = 1;
        if (charDirection == 3) {
            flag = -1;
        }
        if (fontAttrs.strikeMode == 2) {
            y -= (x * FontFileParseKit.SCRIPT[1] * flag);
        } else if (fontAttrs.strikeMode == 1) {
            y += (x * FontFileParseKit.SCRIPT[3] * flag);
        }
        return y;
    }

    /**
     * Compound assignment truncates the float product to int. scriptType 2 uses descent and
     * scriptType 1 uses ascent.
     */
    private int resetXAxisFromFont(int x) {
        int flag = 1;
        if (charDirection == 3) {
            flag = -1;
        }
        if (fontAttrs.strikeMode == 2) {
            x -= (fontMetrics.getDescent() * FontFileParseKit.SCRIPT[1] * flag);
        } else if (fontAttrs.strikeMode == 1) {
            x += (fontMetrics.getAscent() * FontFileParseKit.SCRIPT[3] * flag);
        }
        return x;
    }

    /**
     * Script text loses 40% of x before the offsetScale multiply, and both steps truncate. x =
     * 10.7 gives 10 - 4.28 = 5.72, so 5; with offsetScale 2 it gives 10.
     */
    private int resetXAxisToFont(float x) {
        double xr;
        int xTo = (int) (x);
        if (fontAttrs.strikeMode == 2
                || fontAttrs.strikeMode == 1) {
            xr = x * 0.4;
        } else {
            xr = 0;
        }
        int x1 = (int) (xTo - xr);
        if (fontAttrs.scale != 1) {
            x1 *= fontAttrs.scale;
        }
        return x1;
    }

    private float resetYAxisFromFont(float fontSize, float y) {
        if (fontAttrs.strikeMode == 2) {
            y += (fontSize * FontFileParseKit.SCRIPT[1]);
        } else if (fontAttrs.strikeMode == 1) {
            y -= (fontSize * FontFileParseKit.SCRIPT[3]);
        }
        return y;
    }

    /**
     * The signs are the opposite of the x variants, and charDirection is not consulted.
     */
    private int resetYAxisFromFont(int y) {
        if (fontAttrs.strikeMode == 2) {
            y += (fontMetrics.getDescent() * FontFileParseKit.SCRIPT[1]);
        } else if (fontAttrs.strikeMode == 1) {
            y -= (fontMetrics.getAscent() * FontFileParseKit.SCRIPT[3]);
        }
        return y;
    }

    private float resetYAxisToFont(float y) {
        if (fontAttrs.strikeMode == 2) {
            y -= (fontMetrics.getAscent() * FontFileParseKit.SCRIPT[1]);
        } else if (fontAttrs.strikeMode == 1) {
            y -= (fontMetrics.getAscent() * FontFileParseKit.SCRIPT[3]);
        }
        if (fontAttrs.scale != 1) {
            // offsetScale s adds (s - 1) * ascent. With s = 2, y moves by one full ascent.
            y = y + (fontAttrs.scale - 1) * fontMetrics.getAscent();
        }
        return y;
    }

    private void setLinePaint(int style, e_2 bs) {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(false);
        if (fontAttrs.color != null) {
            linePaint.setColor(fontAttrs.color.d());
        }
        // Alpha is set after the color because Paint.setColor also overwrites alpha. When
        // lineColor is null, the previous line color stays.
        linePaint.setAlpha(alpha);
        ShapePaints.applyStrokeStyle(style, bs, this);
    }

    /**
     * 竖排时标点符号位置校正
     */
    private float[] verTranslateAxis(float x, float y, char vcode, byte vdmode,
                                     int size, FontFamilyGroup regGroup) {
        axis[0] = x;
        axis[1] = y;
        // Only vdmode 0 is corrected; every other mode returns x and y as given.
        if (vdmode == 0) {
            boolean isWPSGroup = false;
            boolean isBig5Font = false;
            if (regGroup != null) {
                isWPSGroup = regGroup.asianFamily.familyHash == 1216112;
                isBig5Font = FontFileParseKit.isBig5Font(regGroup.asianFamily.getFamily());
            }
            float leading = fontMetrics.getHeight() * 1f; // 行间距
            float leadScale = fontMetrics.getLeading() / leading;
            // This is checked before the group test. If leading is over 15% of height, the axis
            // returns unchanged.
            if (leadScale > 0.15f) { // 行间距占比超过15%  不适用该算法
                return axis;
            }
            if (isWPSGroup) {
                return axis;
            }
            float varScale = 0;
            if (isBig5Font) {
                // For a Big5 font the shift shrinks by a third of the size. Size 21 gives 10 - 7 =
                // 3.
                varScale = (size / 3f);
            }
            // size / 2 is integer division before the script halving. Size 21 gives 10, or 5 when
            // scriptType is not 0.
            int var = (int) (size / 2 * ((fontAttrs.strikeMode != 0) ? 0.5 : 1.0));
            // Listed punctuation moves right and up by the same amount. '？' and '！' only move
            // right, by the full var without the Big5 reduction.
            if (vcode == '、' || vcode == '，' || vcode == '。' || vcode == '；'
                    || vcode == '：') {
                axis[0] += (var - varScale);
                axis[1] -= (var - varScale);
            } else if (vcode == '？' || vcode == '！') {
                axis[0] += (int) var;
            }
        }
        return axis;
    }

    /**
     * Adds the specified hints to the current collection of hints in this
     * <code>Graphics</code> object. No hints already in the current
     * collection are affected; only hint keys that are in both the current
     * collection and the specified hints collection are affected by this
     * method.
     *
     * @param hints the rendering hints to be added to the current rendering
     *              hint set of this <code>Graphics</code> object
     * @see #getRenderingHints
     * @see #setRenderingHints
     */
    @Override
    public void addRenderingHints(Map hints) {
        mGraphics.addRenderingHints(hints);
    }

    /**
     * 下反直线/流程分支符(线与线高度不等)处理 紧后座标
     */
    public int anotherLocation(float cPoints[], int start, boolean isNextChar,
                               ArrayList<Integer> ca) {
        // cPoints holds x,y pairs, so start must be the index of an x value. ca is read at the
        // same indices as cPoints. The method returns -1 when a ca entry is 0, the index of the
        // first other point found, or start when the scan finds none.
        int length = cPoints.length;
        float start_x = cPoints[start];
        float start_y = cPoints[start + 1];
        if (isNextChar) {
            for (int i = start + 2; i < length; i = i + 2) {
                if (ca.get(i).intValue() == 0) {
                    return -1;
                }
                if (Math.abs(cPoints[i] - start_x) < 1.0) {
                    // fontSize / 2 is integer division; fontSize 5 gives 2.
                    if ((Math.abs(cPoints[i + 1] - start_y) < 1.0)
                            && (Math.abs(cPoints[i] - start_x) < fontSize / 2)
                            && (Math.abs(cPoints[i + 1] - start_y) > fontSize / 2)) {
                        continue;
                    }
                }
                return i;// 不同高度的下反直线处理
            }
        } else {
            // Going backwards, only the entry at start is checked in ca.
            if (ca.get(start).intValue() == 0) {
                return -1;
            }
            for (int i = start - 2; i >= 0; i = i - 2) {
                if (Math.abs(cPoints[i] - start_x) < 1.0) {
                    if ((Math.abs(cPoints[i + 1] - start_y) < 1.0)
                            && (Math.abs(cPoints[i] - start_x) < fontSize / 2)
                            && (Math.abs(cPoints[i + 1] - start_y) > fontSize / 2)) {
                        continue;
                    }
                }
                return i;// 不同高度的下反直线处理
            }
        }
        return start;
    }

    /**
     * canvas恢复
     */
    public void canvas_Restore() {
        // Canvas.restore throws if called more times than save, so calls must stay paired with
        // canvas_Save.
        if (canvas != null) {
            canvas.restore();
        }
    }

    /**
     * canvas保存
     */
    public void canvas_Save() {
        if (canvas != null) {
            canvas.save();
        }
    }

    /**
     * Clears the specified rectangle by filling it with the background
     * color of the current drawing surface. This operation does not
     * use the current paint mode.
     * <p/>
     * Beginning with Java&nbsp;1.1, the background color
     * of offscreen images may be system dependent. Applications should
     * use <code>setColor</code> followed by <code>fillRect</code> to
     * ensure that an offscreen image is cleared to a specific color.
     *
     * @param x      the x coordinate of the rectangle to clear.
     * @param y      the y coordinate of the rectangle to clear.
     * @param width  the width of the rectangle to clear.
     * @param height the height of the rectangle to clear.
     */
    @Override
    public void clearRect(int x, int y, int width, int height) {
        mGraphics.clearRect(x, y, width, height);
    }

    /**
     * Intersects the current clip with the specified shape and sets the
     * current clip to the resulting intersection. The specified shape is
     * transformed with the current <code>Graphics2D</code> transform
     * before being intersected with the current clip. This method is used
     * to make the current clip smaller. To make the clip larger, use
     * <code>setClip</code>. The <i>user clip</i>
     * modified by this method is independent of the clip associated
     * with the device. Initially, the user clip
     * is set to match the device-specific clip.
     *
     * @param s the shape used to intersect the current clip
     * @see #getClip
     * @see #clipRect
     */
    @Override
    public void clip(ag s) {
        mGraphics.clip(s);
    }

    /**
     * Sets the current clip to the rectangle specified by the given
     * coordinates. The rendering context's current
     * clip defaults to a rectangle matching the dimensions of the
     * <code>Drawable</code>. The <i>user clip</i> can be
     * changed to a new rectangle. The new user clip will be the intersection
     * of the current user clip and the rectangle specified in this call.
     * <p>Note: This method sets the <i>user clip</i>, which is
     * independent of the clipping associated with device boundaries
     * and window visibility.
     *
     * @param x      the x coordinate of the rectangle to use to intersect the current
     *               clip
     * @param y      the y coordinate of the rectangle to use to intersect the current
     *               clip
     * @param width  the width of the rectangle to use to intersect the current
     *               clip
     * @param height the height of the rectangle to use to intersect the current
     *               clip
     * @see #getClip
     * @see #clip
     */
    @Override
    public void clipRect(int x, int y, int width, int height) {
        mGraphics.clipRect(x, y, width, height);
    }

    /**
     * Copies an area of the component by a distance specified by
     * <code>dx</code> and <code>dy</code>. From the point specified
     * by <code>x</code> and <code>y</code>, this method
     * copies downwards and to the right. To copy an area of the
     * component to the left or upwards, specify a negative value for
     * <code>dx</code> or <code>dy</code>.
     * If a portion of the source rectangle lies outside the bounds
     * of the component, or is obscured by a window or another
     * component,
     * <code>copyArea</code> will be unable to copy the associated
     * pixels. The area that is omitted can be refreshed by calling
     * the component's <code>paint</code> method.
     *
     * @param x      the <i>x</i> coordinate of the source rectangle.
     * @param y      the <i>y</i> coordinate of the source rectangle.
     * @param width  the width of the source rectangle.
     * @param height the height of the source rectangle.
     * @param dx     the horizontal distance to copy the pixels.
     * @param dy     the vertical distance to copy the pixels.
     */
    @Override
    public void copyArea(int x, int y, int width, int height, int dx, int dy) {
        mGraphics.copyArea(x, y, width, height, dx, dy);
    }

    /**
     * Creates a new <code>Graphics</code> object that is
     * a copy of this <code>Graphics</code> object.
     *
     * @return a new graphics context that is a copy of
     * this graphics context.
     */
    @Override
    public com.android.a.a.p create() {
        // Only grayFlag is copied here. Any other state in the copy comes from createGraphics.
        FontGraphics g = createGraphics((com.android.a.a.q) mGraphics.create());
        g.grayFlag = grayFlag;
        return g;
    }

    /**
     * Disposes of this graphics context and releases
     * any system resources that it is using.
     * A <code>Graphics</code> object cannot be used after
     * <code>dispose</code>has been called.
     * <p>
     * When a Java program runs, a large number of <code>Graphics</code>
     * objects can be created within a short time frame.
     * Although the finalization process of the garbage collector
     * also disposes of the same system resources, it is preferable
     * to manually free the associated resources by calling this
     * method rather than to rely on a finalization process which
     * may not run to completion for a long period of time.
     * <p>
     * Graphics objects which are provided as arguments to the
     * <code>paint</code> and <code>update</code> methods
     * of components are automatically released by the system when
     * those methods return. For efficiency, programmers should
     * call <code>dispose</code> when finished using
     * a <code>Graphics</code> object only if it was created
     * directly from a component or another <code>Graphics</code> object.
     *
     * @see #finalize
     * @see Component#paint
     * @see Component#update
     */
    @Override
    public void dispose() {
        // dispose does not dispose mGraphics; disposeView does. fontAttrs, alpha, grayFlag and
        // isShapeDrawMode keep their values.
        this.font = null;
        this.cmpstFont = null;
        this.fontMetrics = null;
        this.mGraphics = null;
        this.spaceShow = false;
        this.returnShow = false;
        this.tabShow = false;
        this.canvas = null;
        this.spaint = null;
        free();
    }

    public void disposeView() {
        if (mGraphics != null) {
            mGraphics.dispose();
        }
        mGraphics = null;
        fontMetrics = null;
    }

    /**
     * Draws the outline of the specified shape; in gray mode it is drawn
     * again in the gray color.
     *
     * @param shape the shape to be drawn
     */
    @Override
    public void draw(ag shape) {
        // In gray mode the shape is drawn twice, the second time in light gray, and the caller's
        // color is restored afterwards.
        draw0(shape);
        if (grayFlag) {
            com.android.a.a.g oldColor = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            draw0(shape);
            setColor(oldColor);
        }
    }

    /**
     * Draws a 3-D highlighted outline of the specified rectangle.
     * The edges of the rectangle are highlighted so that they appear
     * to be beveled and lit from the upper left corner.
     * <p>
     * The colors used for the highlighting effect are determined based
     * on the current color.
     * The resulting rectangle covers an area that is
     * <code>width&nbsp;+&nbsp;1</code> pixels wide
     * by <code>height&nbsp;+&nbsp;1</code> pixels tall.
     *
     * @param x      the <i>x</i> coordinate of the rectangle to be drawn.
     * @param y      the <i>y</i> coordinate of the rectangle to be drawn.
     * @param width  the width of the rectangle to be drawn.
     * @param height the height of the rectangle to be drawn.
     * @param raised a boolean that determines whether the rectangle
     *               appears to be raised above the surface
     *               or sunk into the surface.
     * @see #fill3DRect(int, int, int, int, boolean)
     */
    @Override
    public void draw3DRect(int x, int y, int width, int height, boolean raised) {
        draw3DRect0(x, y, width, height, raised);
        if (grayFlag) {
            com.android.a.a.g oldColor = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            draw3DRect0(x, y, width, height, raised);
            setColor(oldColor);
        }
    }

    /**
     * Draws the outline of an arc covering the specified rectangle.
     * <p>
     * The resulting arc begins at <code>startAngle</code> and extends
     * for <code>arcAngle</code> degrees, using the current color.
     * Angles are interpreted such that 0&nbsp;degrees
     * is at the 3&nbsp;o'clock position.
     * A positive value indicates a counter-clockwise rotation
     * while a negative value indicates a clockwise rotation.
     * <p>
     * The center of the arc is the center of the rectangle whose origin
     * is (<i>x</i>,&nbsp;<i>y</i>) and whose size is specified by the
     * <code>width</code> and <code>height</code> arguments.
     * <p>
     * The resulting arc covers an area
     * <code>width&nbsp;+&nbsp;1</code> pixels wide
     * by <code>height&nbsp;+&nbsp;1</code> pixels tall.
     * <p>
     * The angles are specified relative to the non-square extents of
     * the bounding rectangle such that 45 degrees always falls on the
     * line from the center of the ellipse to the upper right corner of
     * the bounding rectangle. As a result, if the bounding rectangle is
     * noticeably longer in one axis than the other, the angles to the
     * start and end of the arc segment will be skewed farther along the
     * longer axis of the bounds.
     *
     * @param x          the <i>x</i> coordinate of the
     *                   upper-left corner of the arc to be drawn
     * @param y          the <i>y</i> coordinate of the
     *                   upper-left corner of the arc to be drawn
     * @param width      the width of the arc to be drawn
     * @param height     the height of the arc to be drawn
     * @param startAngle the beginning angle
     * @param arcAngle   the angular extent of the arc,
     *                   relative to the start angle
     * @see #fillArc(int, int, int, int, int, int)
     */
    @Override
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        drawArc0(x, y, width, height, startAngle, arcAngle);
        if (grayFlag) {
            com.android.a.a.g oldColor = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawArc0(x, y, width, height, startAngle, arcAngle);
            setColor(oldColor);
        }
    }

    /**
     * 图片缩放并按比例绘制，平铺模式绘制
     *
     * @param x            在页面中位置
     * @param y            在页面中位置
     * @param desiredWidth 描边等软件中页面中宽度
     * @param desiredHeigh 描边等软件中页面中高度
     */
    public void drawBitmap(Bitmap bmp, int x, int y,
                           int desiredWidth, int desiredHeigh, Paint paint) {
        // The paint's alpha is swapped for this object's alpha and restored afterwards.
        // Anti-aliasing is left on whatever it was before.
        int tempAlpha = paint.getAlpha();
        paint.setAlpha(alpha);
        paint.setAntiAlias(true);
        int bmpWidth = bmp.getWidth();//图片的实际宽度
        int bmpHeigh = bmp.getHeight();//图片的实际高度
        Rect src = new Rect(0, 0, bmpWidth, bmpHeigh);//源图区域
        Rect dst = new Rect(x, y, bmpWidth + x, bmpHeigh + y);//绘制区域
        // A 100x50 bitmap with a desired size of 200x100 at (10,10) is stretched into
        // (10,10)-(210,110). canvas must not be null here.
        if (bmpWidth != desiredWidth || bmpHeigh != desiredHeigh) {//图片实际宽高与页面中宽高不一致时，在这里缩放至页面中宽画
            dst = new Rect(x, y, desiredWidth + x, desiredHeigh + y);
        }
        canvas.drawBitmap(bmp, src, dst, paint);
        paint.setAlpha(tempAlpha);
        paint.setAntiAlias(true);
    }

    /**
     * 图片实际大小绘制，不缩放。
     *
     * @param x     位置
     */
    public void drawBitmap(Bitmap bmp, int x, int y, Paint paint) {
        // The paint is used as given, without this object's alpha.
        canvas.drawBitmap(bmp, x, y, paint);
    }

    /**
     * Draws the text given by the specified character array, using this
     * graphics context's current font and color. The baseline of the
     * leftmost character is at position (<i>x</i>,&nbsp;<i>y</i>) in this
     * graphics context's coordinate system.
     *
     * @param data   the array of characters to be drawn
     * @param offset the start offset in the data
     * @param length the number of characters to be drawn
     * @param x      the <i>x</i> coordinate of the baseline of the text
     * @param y      the <i>y</i> coordinate of the baseline of the text
     * @see #drawBytes(byte[], int, int, int, int)
     * @see #drawString(String, int, int)
     */
    @Override
    public void drawChars(char[] data, int offset, int length, int x, int y) {
        drawChars0(data, offset, length, x, y);
        if (grayFlag) {
            com.android.a.a.g oldColor = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawChars0(data, offset, length, x, y);
            setColor(oldColor);
        }
    }

    /**
     * @param text        绘制的字符串
     * @param startOffset 字符开始的偏移, 从0开始
     * @param length      被绘制字符串的长度
     * @param originalX   原始的X值,与startPos的结合可以计算出start当前的值
     * @param originalY   原始的Y值
     * @param vdmode      垂直或水平模式
     * @param attrMask    特殊模式 和 方向
     * @param paintWidth  绘制宽度
     */
    public void drawCharsInArabFont(char[] text, int startOffset, int length,
                                      float originalX, float originalY, float cfontSize, short vdmode,
                                      int attrMask, float paintWidth) {
        drawCharsInArabFont0(text, startOffset, length, originalX, originalY, cfontSize, vdmode, attrMask,
                paintWidth); //调用普通绘制
        if (grayFlag) {
            com.android.a.a.g oldColor = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawCharsInArabFont0(text, startOffset, length, originalX, originalY, cfontSize, vdmode, attrMask,
                    paintWidth);
            setColor(oldColor);
        }
    }

    /**
     * 亚洲字符集字符串绘制
     *
     * @param text        绘制的字符串
     * @param startOffset 字符开始的偏移, 从0开始
     * @param length      被绘制字符串的长度
     * @param originalX   原始的X值,与startPos的结合可以计算出start当前的值
     * @param originalY   原始的Y值
     * @param cfontSize   字体大小
     * @param vdmode      垂直或水平模式
     * @param attrMask    特殊模式 和 水平 和垂直方向
     */
    public void drawCharsInAsianFont(char[] text, int startOffset, int length, float originalX,
                                     float originalY, float cfontSize, float rotateAxisX, short vdmode, int attrMask, float paintWidth) {
        // isShapeDrawMode is saved because the inner draw may change it. It is restored before the
        // gray pass, so both passes see the same mode.
        boolean showGridLine = isShapeDrawMode;
        //调用普通绘制
        drawCharsInAsianFont0(text, startOffset, length, originalX, originalY, cfontSize, rotateAxisX, vdmode,
                attrMask, paintWidth);
        isShapeDrawMode = showGridLine;
        if (grayFlag) {
            // These gray passes save and restore the paint, not just the color.
            aa oldColor = getPaint();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawCharsInAsianFont0(text, startOffset, length, originalX, originalY, cfontSize, rotateAxisX,
                    vdmode, attrMask, paintWidth);
            setPaint(oldColor);
        }
    }

    /**
     * 绘制印地语字体
     *
     * @param strData     绘制的字符串
     * @param startOffset 字符开始的偏移, 从0开始
     * @param length      被绘制字符串的长度
     * @param x           原始的X值,与startPos的结合可以计算出start当前的值
     * @param y           原始的Y值
     * @param sfontSize   字体大小
     * @param rotateAxisX Y值原始的X值,与startPos的结合可以计算出start当前的值
     * @param vdmode      垂直或水平模式
     * @param attrMask    特殊模式 和 水平 和垂直方向
     */
    public void drawCharsInHindiFont(char[] strData, int startOffset, int length, float x,
                                       float y, float sfontSize, float rotateAxisX, short vdmode, int attrMask, float paintWidth) {
        drawCharsInHindiFont0(strData, startOffset, length, x, y, sfontSize, rotateAxisX, vdmode, attrMask,
                paintWidth);
        if (grayFlag) {
            aa oldColor = getPaint();
            // Hidden text is overdrawn in GRAY_COLOR, other text in light gray.
            setColor(!fontAttrs.hidden ? StyleConstants.LIGHT_GRAY_ALPHA
                    : StyleConstants.GRAY_COLOR);
            drawCharsInHindiFont0(strData, startOffset, length, x, y, sfontSize, rotateAxisX, vdmode, attrMask,
                    paintWidth);
            setPaint(oldColor);
        }
    }

    /**
     * 在普通模式字符集下绘制字符串
     *
     * @param strData     绘制的字符串
     * @param startOffset 字符开始的偏移
     * @param length      被绘制字符串的长度
     * @param x           绘制字符串位置在X轴的位置
     * @param y           绘制字符串位置在Y轴的位置
     * @param sfontSize   字体大小
     * @param rotateAxisX 字体旋转的旋转点，X轴的位置
     * @param vdmode      普通字体下，是否为垂直方向排列
     * @param attrMask    特殊效果及方向
     * @param paintWidth  绘制宽度
     */
    public void drawCharsInNormalFont(char[] strData, int startOffset, int length, float x,
                                      float y, float sfontSize, float rotateAxisX, short vdmode, int attrMask, float paintWidth) {
        drawCharsInNormalFont0(strData, startOffset, length, x, y, sfontSize, rotateAxisX, vdmode, attrMask,
                paintWidth);
        if (grayFlag) {
            aa oldColor = getPaint();
            setColor(!fontAttrs.hidden ? StyleConstants.LIGHT_GRAY_ALPHA
                    : StyleConstants.GRAY_COLOR);
            drawCharsInNormalFont0(strData, startOffset, length, x, y, sfontSize, rotateAxisX, vdmode, attrMask,
                    paintWidth);
            setPaint(oldColor);
        }
    }

    @Override
    public void drawComplexChars(int pos, float originalX, float originalY, float cfontSize, float rotateAxisX,
                                 short vdmode, int attrMask, float paintWidth) {
        drawComplexChars0(pos, originalX, originalY, cfontSize, rotateAxisX, vdmode, attrMask,
                paintWidth); //调用普通绘制
        if (grayFlag) {
            com.android.a.a.g oldColor = getColor();
            setColor(!fontAttrs.hidden ? StyleConstants.LIGHT_GRAY_ALPHA : StyleConstants.GRAY_COLOR);
            drawComplexChars0(pos, originalX, originalY, cfontSize, rotateAxisX, vdmode, attrMask,
                    paintWidth);
            setColor(oldColor);
        }
    }

    /**
     * 绘制双删除线
     *
     * @param scaleX 坐标和宽度的放缩比例
     */
    public void drawDoubleStrikeThrough(float x, float y, float width, short attrMask, boolean isAsian,
                                          float scaleX) {
        // A zero or negative width draws nothing and leaves spaint untouched. spaint must not be
        // null.
        if (width <= 0) {
            return;
        }
        int tempAlpha = spaint.getAlpha();
        spaint.setAlpha(alpha);
        // Scaled values truncate. 10.6 * 1.5 = 15.9 becomes 15.
        int ux = (int) (x * scaleX);
        int uy = (int) (y * scaleX);
        int uw = (int) (width * scaleX);
        boolean changeGrayFlag = false;
        ah tempStroke = null;
        com.android.a.a.g tempClr = null;
        if (fontAttrs.hidden || fontAttrs.effectType == 3
                || fontAttrs.effectType == 2) {
            tempClr = mGraphics.getColor();
            changeGrayFlag = true;
        }
        // This local thickness hides the fontSize field. A stroke of that width is installed only
        // when it exceeds 1.
        float fontSize = getThickness(this.fontSize);
        if (fontSize > 1) {
            tempStroke = mGraphics.getStroke();
            e_2 bs = FontCache.getPaintFont(0, fontSize, null);
            mGraphics.setStroke(bs);
        }
        if (isAsian) {
            // The float variant shifts ux by the full font size times the script factor, reversed
            // for charDirection 3.
            int startPoint = (int) resetXAxisFromFont(this.fontSize, ux);
            int offset = getOriginalAscent();
            if (fontSize < 1) {
                fontSize = 1;
            }
            // 两条竖线分居中心线两侧，间距为线宽的两倍
            float offsetX = startPoint - offset / 2.5f;
            int offX = (int) (offsetX + fontSize);
            int offsetX3 = (int) (offsetX - fontSize);
            // Only these mGraphics lines use the stroke installed above.
            mGraphics.drawLine(offX, uy, offX, uy + uw);
            mGraphics.drawLine(offsetX3, uy, offsetX3, uy + uw);
        } else {
            int offset = getOriginalAscent();
            // 80% of the size is used, truncated. Size 20 gives 16.
            int startPoint = (int) resetYAxisFromFont((int) (this.fontSize * 0.8f), uy);
            if (fontSize < 1) {
                fontSize = 1;
            }
            float offsetY = startPoint - offset / 4f;
            int offX = (int) (offsetY - fontSize);
            int offsetX2 = (int) (offsetY + fontSize);
            // Lines closer than 3 apart are pushed further apart. Thickness 1 around 50 gives 49
            // and 51, and the lower one moves to 52.
            if (offsetX2 - offX < 3) {
                offsetX2 = offsetX2 + 1;
            }
            // These horizontal lines are drawn with spaint, so they use its width, not the
            // mGraphics stroke.
            canvas.drawLine(ux, offX, ux + uw, offX,
                    spaint);
            canvas.drawLine(ux, offsetX2, ux + uw, offsetX2,
                    spaint);
        }
        if (changeGrayFlag) {
            mGraphics.setColor(tempClr);
        }
        // This still matches the earlier test, since the clamp only raises values below 1.
        if (fontSize > 1) {
            mGraphics.setStroke(tempStroke);
        }
        spaint.setAlpha(tempAlpha);
    }

    @Override
    public boolean drawGradientShape(Path path, Paint paint) {
        return true;//不支持渐变
    }

    public void drawDoubleStrikeThrough4Asian(int x, int y, int length,
                                              short direction, float mag) {
        if (length <= 0) {
            return;
        }
        boolean alter = false;
        com.android.a.a.g oldColor = null;
        // choice: effect types 3 and 2 alter the strike colour, as in drawSingleStrikeThrough4Asian
        if (fontAttrs.shadow || fontAttrs.effectType == 3
                || fontAttrs.effectType == 2) {
            oldColor = this.mGraphics.getColor();
            alter = true;
        }
        float lineWidth = getThickness(fontSize);
        com.android.a.a.ah oldStroke = null;
        if (lineWidth > 1) {
            oldStroke = this.mGraphics.getStroke();
            com.android.a.a.e_2 stroke = FontCache.getPaintFont(0, lineWidth, null);
            this.mGraphics.setStroke(stroke);
        }

        if (alter && oldColor.equals(com.android.a.a.g.LIGHT)) {
            this.mGraphics.setColor(com.android.a.a.g.DARK);
        }

        if (direction == 1) {
            if (charDirection != 1) {
                if (fontAttrs.strikeMode == 0) {
                    x += 0.25f * fontSize;
                    y -= 0.8f * fontSize;
                } else {
                    y -= 0.4f * fontSize;
                }
            }
            int le = getOriginalAscent();
            float drawWidth = lineWidth < 1 ? 1.0f : lineWidth;
            float x1 = x + le / 4.0f;
            float x2 = x + le / 4.0f;
            x1 += drawWidth;
            x2 -= drawWidth;
            if (charDirection == 3) {
                float offset = 0.8f * fontSize;
                if (fontAttrs.strikeMode != 0) {
                    offset = 0.4f * fontSize;
                }
                x1 = (int) x1 - offset;
                x2 = (int) x2 - offset;
                y += offset;
                this.mGraphics.drawLine((int) x1, (int) y - length, (int) x1, (int) y);
                this.mGraphics.drawLine((int) x2, (int) y - length, (int) x2, (int) y);
            } else {
                this.mGraphics.drawLine((int) x1, y, (int) x1, y + length);
                this.mGraphics.drawLine((int) x2, y, (int) x2, y + length);
            }
        } else {
            int le = getOriginalAscent();
            float drawWidth = lineWidth < 1 ? 1.0f : lineWidth;
            float y2 = y - le / 4.0f;
            float y1 = y - le / 4.0f;
            y1 -= drawWidth;
            y2 += drawWidth;
            this.mGraphics.drawLine(x, (int) y1, x + length, (int) y1);
            this.mGraphics.drawLine(x, (int) y2, x + length, (int) y2);
        }

        if (alter) {
            this.mGraphics.setColor(oldColor);
        }
        if (lineWidth > 1) {
            this.mGraphics.setStroke(oldStroke);
        }
    }

    public void drawEffectChars(com.android.a.a.q g2, char[] tss, int offset,
                                int length, int x, int y, com.android.a.a.k cmpstFont,
                                boolean useKerning, int floatSuperNum, float mag) {
        com.android.a.a.c.a frc = g2.getFontRenderContext();
        com.android.a.a.c.d fragGlyphVector = null;

        if (textEffectAttrs != null && textOutlineWidth() * mag > 2) {
            int numberExtend = (int) (textOutlineWidth() * mag / 2);
            com.android.a.a.k paintFont = FontCache.getFontBySize(cmpstFont.getFontName(), cmpstFont.getStyle(), cmpstFont.getSize() + numberExtend);
            fragGlyphVector = paintFont.createGlyphVector(frc, tss);
        }
        com.android.a.a.c.d glyphVector = cmpstFont.createGlyphVector(frc, tss);

        if (isPrintDevice()) {
            if (cmpstFont.isItalic()) {
                if (shearAffine == null) {
                    shearAffine = new com.android.a.a.d.a();
                    shearAffine.setToShear(-0.15, 0);
                }
                glyphVector.setGlyphTransform(0, shearAffine);
            }
        }
        g2.setRenderingHint(com.android.a.a.af.KEY_ANTIALIASING,
                com.android.a.a.af.VALUE_ANTIALIAS_ON);
        com.android.a.a.ag ros = glyphVector.getOutline(x, y);
        com.android.a.a.aa p2 = g2.getPaint();
        com.android.a.a.g c = g2.getColor();//使文字效果的变化不影响整体的字符写入
        if (textEffectAttrs != null && textOutlineWidth() > 0) {//先画轮廓，再画内部
            com.android.a.a.g c2 = textOutlineColor();
            g2.setColor(c2);
            com.android.a.a.ah stroke = this.mGraphics.getStroke();
            if (fragGlyphVector != null) {
                com.android.a.a.e_2 fStroke = FontCache.getPaintFont(1, 2, null);
                g2.setStroke(fStroke);
                ros = fragGlyphVector.getOutline(x, y);
            }
            g2.draw(ros);
            g2.setColor(c);
            g2.setStroke(stroke);
        }
        g2.setPaint(p2);

        if (textEffectAttrs != null && (textEffectAttrs.styleSet == null || (textEffectAttrs.styleSet != null && textEffectAttrs.styleSet.fillType > 0))) {
            g2.fill(ros);
        }

        if (textEffectAttrs != null
                && (fontSize > 5 || (fontSize <= 5
                && textEffectAttrs.styleSet != null
                && textEffectAttrs.styleSet.fillType == 0))
                && textEffectAttrs.frame != null
                && textEffectAttrs.frame.type > 0) {
            paintOutline(g2, textEffectAttrs.frame.outerStyle, ros, mag);
            if (grayFlag) {
                if (textEffectAttrs.frame.type == 1) {
                    com.android.a.a.g lineColor = textEffectAttrs.frame.color;
                    setBorderPaint(StyleConstants.WHITE_ALPHA);
                    paintOutline(g2, textEffectAttrs.frame.outerStyle, ros, mag);
                    g2.setColor(lineColor);
                } else if (textEffectAttrs.frame.type == 2) {
                    com.android.a.a.aa linePaint = borderPaint;
                    setBorderPaint(StyleConstants.WHITE_ALPHA);
                    paintOutline(g2, textEffectAttrs.frame.outerStyle, ros, mag);
                    setBorderPaint(linePaint);
                }
            }
        }

        g2.setPaint(p2);

        g2.setRenderingHint(com.android.a.a.af.KEY_ANTIALIASING,
                com.android.a.a.af.VALUE_ANTIALIAS_OFF);
    }

    /**
     * 绘制全角空格
     */
    public void drawFullwidthSpace(float x, float y, int type, boolean visable, int lw, float width, float height) {
        drawFullwidthSpace0(x, y, type, visable, lw, width, height);
        if (grayFlag) {
            com.android.a.a.g oldColor = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawFullwidthSpace0(x, y, type, visable, lw, width, height);
            setColor(oldColor);
        }
    }

    @Override
    public void drawGlyphVector(com.android.a.a.c.d glyphVector, float x, float y) {
        drawGlyphVector0(glyphVector, x, y);
        if (grayFlag) {
            com.android.a.a.g oldColor = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawGlyphVector0(glyphVector, x, y);
            setColor(oldColor);
        }
    }

    @Override
    public void drawImage(com.android.a.a.e.e img, com.android.a.a.e.f observer, int x, int y) {
        mGraphics.drawImage(img, observer, x, y);
    }

    @Override
    public boolean drawImage(com.android.a.a.x img, int dx1, int dy1, int dx2, int dy2,
                             int sx1, int sy1, int sx2, int sy2, com.android.a.a.e.w observer) {
        boolean flag = drawImage0(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
        if (grayFlag && flag) {
            com.android.a.a.g oldColor = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            fillRect0(dx1, dy1, dx2 - dx1, dy2 - dy1);
            setColor(oldColor);
        }
        return flag;
    }

    @Override
    public boolean drawImage(com.android.a.a.x img, int dx1, int dy1, int dx2, int dy2,
                             int sx1, int sy1, int sx2, int sy2, com.android.a.a.g bgcolor,
                             com.android.a.a.e.w observer) {
        boolean flag = drawImage0(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2,
                bgcolor, observer);
        if (grayFlag && flag) {
            com.android.a.a.g oldColor = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            fillRect0(dx1, dy1, dx2 - dx1, dy2 - dy1);
            setColor(oldColor);
        }
        return flag;
    }

    @Override
    public boolean drawImage(com.android.a.a.x img, int x, int y, int width, int height,
                             com.android.a.a.e.w observer) {
        if (null == img) {
            return false;
        }
        com.android.a.a.e.e im = (com.android.a.a.e.e) img;
        Bitmap bit = im.getBitmap();
        if (bit != null) {
            Paint paint = im.getPaint();
            if (paint == null) {
                paint = new Paint();
            }
            int tm = paint.getAlpha();
            paint.setAlpha(this.alpha);
            drawBitmap(bit, x, y, width, height, paint);
            paint.setAlpha(tm);
            return true;
        }
        boolean flag = drawImage0(img, x, y, width, height, observer);
        if (grayFlag && flag) {
            com.android.a.a.g oldColor = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            fillRect0(x, y, width, height);
            setColor(oldColor);
        }
        return flag;
    }

    public boolean drawImageDirect(String filename, com.android.a.a.x img, int x, int y,
                                   int width, int height, com.android.a.a.e.w observer, float alpha, int isWidget) {
        boolean flag = true;
        Class c[] = new Class[]{String.class, com.android.a.a.x.class, int.class, int.class,
                int.class, int.class, com.android.a.a.e.w.class, float.class, int.class};
        Object[] params = new Object[]{filename, img, x, y, width, height, observer, alpha, isWidget};
        try {
            // 反射调用底层 Graphics 的 drawImageDirect
            Method dro = com.android.a.a.p.class.getDeclaredMethod("drawImageDirect", c);
            if (dro == null) {
                flag = false;
            } else {
                flag = Boolean.valueOf(dro.invoke(mGraphics, params).toString());
            }
        } catch (Exception e) {
            return false;
        }
        if (grayFlag && flag) {
            com.android.a.a.g oldColor = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            fillRect0(x, y, width, height);
            setColor(oldColor);
        }
        return flag;
    }

    @Override
    public boolean drawImage(com.android.a.a.x img, int x, int y, int width, int height,
                             com.android.a.a.g bgcolor, com.android.a.a.e.w observer) {
        boolean flag = drawImage0(img, x, y, width, height, bgcolor, observer);
        if (grayFlag && flag) {
            com.android.a.a.g oldColor = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            fillRect0(x, y, width, height);
            setColor(oldColor);
        }
        return flag;
    }

    @Override
    public boolean drawImage(com.android.a.a.x img, int x, int y, com.android.a.a.e.w observer) {
        if (null == img) {
            return false;
        }
        com.android.a.a.e.e im = (com.android.a.a.e.e) img;
        Bitmap bit = im.getBitmap();
        if (bit != null) {
            Paint paint = im.getPaint();
            if (paint == null) {
                paint = new Paint();
            }
            int tm = paint.getAlpha();
            paint.setAlpha(this.alpha);
            drawBitmap(bit, x, y, paint);
            paint.setAlpha(tm);
            return true;
        }
        boolean flag = drawImage0(img, x, y, observer);
        if (grayFlag && flag) {
            com.android.a.a.g oldColor = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            fillRect0(x, y, img.getWidth(observer), img.getHeight(observer));
            setColor(oldColor);
        }
        return flag;
    }

    @Override
    public boolean drawImage(com.android.a.a.x img, int x, int y, com.android.a.a.g bgcolor, com.android.a.a.e.w observer) {
        boolean flag = drawImage0(img, x, y, bgcolor, observer);
        if (grayFlag && flag) {
            com.android.a.a.g oldColor = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            fillRect0(x, y, img.getWidth(observer), img.getHeight(observer));
            setColor(oldColor);
        }
        return flag;
    }

    @Override
    public boolean drawImage(com.android.a.a.x img, com.android.a.a.d.a xform,
                             com.android.a.a.e.w observer) {
        return mGraphics.drawImage(img, xform, observer);
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        drawLine0(x1, y1, x2, y2);
        if (grayFlag) {
            com.android.a.a.g oldColor = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawLine0(x1, y1, x2, y2);
            setColor(oldColor);
        }
    }

    /**
     * 绘制不换行空格等控制字符的显示标记
     */
    public void drawNoBreakSpace(char c, float x, float y, float w, short d, float mag) {
        x = x * mag;
        y = y * mag;
        w = w * mag;

        if (c == '\u00a0') {//不换行空格
            if (spaceShow) {
                float lineWidth;
                if (fontSize <= 20) {//字体较小不设粗
                    lineWidth = 1;
                } else {
                    lineWidth = fontSize / 20;
                }
                float noBreakSpaceY = fontMetrics.getAscent() * 0.25f;
                int cd = 0;
                if (cmpstFont != null)
                    cd = cmpstFont.normalFamily.getStyle();
                if (cd == 1 || cd == 3) {
                    lineWidth = lineWidth * 2;
                }
                // 记录当前画笔的样式
                com.android.a.a.ah oldBasicStroke = this.mGraphics.getStroke();
                // 根据点的大小设置新的画笔
                if (lineWidth > 1) {
                    com.android.a.a.e_2 stroke = new com.android.a.a.e_2(lineWidth);
                    mGraphics.setStroke(stroke);
                }
                drawNoBreakSpace0(c, x, y, w, noBreakSpaceY, d, cd, mag);
                if (grayFlag) {
                    com.android.a.a.g oldColor = getColor();
                    setColor(StyleConstants.LIGHT_GRAY_ALPHA);
                    drawNoBreakSpace0(c, x, y, w, noBreakSpaceY, d, cd, mag);
                    setColor(oldColor);
                }
                // 绘制完毕后将画笔的大小回复
                this.mGraphics.setStroke(oldBasicStroke);
            }
        } else if (c == '\u001a') {
            float x1 = 0;
            float x2 = 0;
            float iw = w - 8 * mag;
            if (d == 0) {
                x1 = x + 4 * mag;
                x2 = y - iw;
            } else {
                x1 = x - iw;
                x2 = y + 4 * mag;
            }
            mGraphics.drawRect((int) x1, (int) x2, (int) iw, (int) iw);
        } else if (c == '\u001f') {
            if (spaceShow) {
                if (hyphens == null) { // 初始化
                    // U+00AC:¬
                    hyphens = new char[]{'\u00ac'};
                }

                com.android.a.a.k ft = this.mGraphics.getFont();

                if (isCmpstFont) {
                    this.mGraphics.setFont(this.cmpstFont.normalFamily);
                } else {
                    this.mGraphics.setFont(this.font);
                }
                mGraphics.drawChars(hyphens, 0, 1, (int) x, (int) y);

                this.mGraphics.setFont(ft);
            }
        } else if (c == '\u2011') {//不换行连字号
            float linePosition = 0;
            if (d == 0) {
                linePosition = y - fontMetrics.getHeight() / 3;
                mGraphics.drawLine((int) x, (int) linePosition, (int) (x + w), (int) linePosition);
            } else {
                mGraphics.drawLine((int) x, (int) y, (int) x, (int) (y + w));
            }
        } else if (c == '\u0007') {
            if (d == 0) {
                y = y - w / 1.5f;
                x = x + w / 3;
            }
            mGraphics.fillOval((int) x, (int) y, (int) (w / 2.5f), (int) (w / 2.5f));
        }
    }

    public void drawNoBreakSpace0(char c, float x, float y, float w, float noBreakSpaceY, short d, int charDirection,
                                  float mag) {
        if (fontAttrs.strike == 1) {// 删除线
            drawSingleStrikeThrough4Latin((int) x, (int) y, (int) w, d, mag);
        } else if (fontAttrs.strike == 2) {
            drawDoubleStrikeThrough4Latin((int) x, (int) y, (int) w, d, mag);
        }
        boolean rowFlag = (d == 0 ? false : true);

        if (rowFlag) {
            x -= 0.4f * noBreakSpaceY;
        } else {
            y -= 2.8f * noBreakSpaceY;
        }
        if (noBreakSpaceY <= 2) {
            mGraphics.fillRect((int) x, (int) y, (int) noBreakSpaceY, (int) noBreakSpaceY);
        } else {
            mGraphics.drawOval((int) x, (int) y, (int) noBreakSpaceY, (int) noBreakSpaceY);
        }

    }

    public void drawOtherCtrlChar(char c, float x, float y, float w, short d, float mag) {
        int pp = fontMetrics.getAscent();
        float sh;
        switch (c) {
            case 1:
                y = y - pp / 2;
                sh = x + w / 2;
                mGraphics.drawLine((int) sh, (int) y, (int) sh, (int) (y + w / 2));
                mGraphics.drawLine((int) sh, (int) y, (int) (sh + w / 4), (int) y);
                break;
            case 3:
                y = y - pp / 2;
                sh = x + w / 4;
                mGraphics.drawLine((int) sh, (int) (y - w / 2), (int) sh, (int) y);
                mGraphics.drawLine((int) sh, (int) y, (int) (sh + w / 4), (int) y);
                break;
            case 4:
                y = y - pp / 2;
                x = x + w / 2;
                mGraphics.drawLine((int) x, (int) y, (int) x, (int) (y - w / 1.5f));
                mGraphics.drawLine((int) x, (int) y, (int) (x - w / 4), (int) y);
                break;
        }
    }

    @Override
    public void drawOval(int x, int y, int width, int height) {
        drawOval0(x, y, width, height);
        if (grayFlag) {
            com.android.a.a.g oldColor = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawOval0(x, y, width, height);
            setColor(oldColor);
        }
    }

    @Override
    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        drawPolygon0(xPoints, yPoints, nPoints);
        if (grayFlag) {
            com.android.a.a.g oldColor = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawPolygon0(xPoints, yPoints, nPoints);
            setColor(oldColor);
        }
    }

    @Override
    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
        drawPolyline0(xPoints, yPoints, nPoints);
        if (grayFlag) {
            com.android.a.a.g oldColor = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawPolyline0(xPoints, yPoints, nPoints);
            setColor(oldColor);
        }
    }

    @Override
    public void drawRect(int x, int y, int width, int height) {
        if (cachePaint instanceof com.android.a.a.g) {
            super.drawRect(x, y, width, height);
        } else {
            int oldAlpha = linePaint.getAlpha();
            linePaint.setAlpha(this.alpha);
            ShapePaints.drawRect(x, y, width, height, canvas, linePaint, cachePaint);
            linePaint.setAlpha(oldAlpha);
        }
    }

    @Override
    public void drawRenderableImage(com.android.a.a.e.a.b img, com.android.a.a.d.a xform) {
        mGraphics.drawRenderableImage(img, xform);
    }

    @Override
    public void drawRenderedImage(com.android.a.a.e.aj img, com.android.a.a.d.a xform) {
        mGraphics.drawRenderedImage(img, xform);
    }

    public void drawReturn( float x, float y, short chType, boolean lcOffset, float dx ) {
        drawReturn0(x, y, chType, lcOffset, dx);
        if (grayFlag) {
            com.android.a.a.g color = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawReturn0(x, y, chType, lcOffset, dx);
            setColor(color);
        }
    }

	@Override
	public void drawRoundRect( int x, int y, int w, int h, int x1, int x2 ) {
        drawRoundRect0(x, y, w, h, x1, x2);
        if (grayFlag) {
            com.android.a.a.g color = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawRoundRect0(x, y, w, h, x1, x2);
            setColor(color);
        }
    }
	public void drawSingleStrikeThrough( float x1, float y, float x2, short chType, boolean strikeThrough, float scale ) {
		// x2 is a length. Nothing is drawn when it is zero or negative, so color and stroke are
		// not touched either.
		if ( x2 <= 0 ) {
			return;
		}
		// Bit 0x1 means the color was saved and bit 0x2 means the stroke was replaced. Only the
		// flagged state is restored at the end.
		int colorFlag = 0;
		int px = (int)(x1 * scale);
		int py = (int)(y * scale);
		int len = (int)(x2 * scale);
		com.android.a.a.g color = null;
		if ( fontAttrs.shadow || fontAttrs.effectType == 3 || fontAttrs.effectType == 2 ) {
			colorFlag |= 0x1;
			color = mGraphics.getColor();
		}
		ah stroke = null;
		float thickness = getThickness( fontSize );
		if ( thickness > 1f ) {
			colorFlag |= 0x2;
			stroke = mGraphics.getStroke();
			e_2 nstroke = FontCache.getPaintFont(0,thickness,null);
			mGraphics.setStroke( nstroke );
		}
		if ( strikeThrough ) {
			int lc = getOriginalAscent();
			// A true strikeThrough draws a vertical line, backed off from the font-based x by a
			// fraction of the ascent. With ascent 20 the offset is 8 for chType 1 and 5 otherwise.
			int linePosX = (int)((int)resetXAxisFromFont( fontSize * 0.8f, px ) - ( ( chType == 1 ) ? lc / 2.5f : lc / 4f ));
			mGraphics.drawLine( linePosX, py, linePosX, py + len );
		}
		else {
			int linePosY = (int)((int)resetYAxisFromFont( fontSize * 0.8f, py ) - getOriginalAscent() / 4f );
			mGraphics.drawLine( px, linePosY, px + len, linePosY );
		}
		if ( ( colorFlag & 0x1 ) != 0 ) {
			mGraphics.setColor( color );
		}
		if ( ( colorFlag & 0x2 ) != 0 ) {
			mGraphics.setStroke( stroke );
		}
	}
	
	public void drawSingleStrikeThrough4Asian( int startX, int startY, int length, short ctrlChar, float scale ) {
		if ( length <= 0 ) return;
		int colorFlag = 0;
		com.android.a.a.g color = null;
		if ( fontAttrs.shadow || fontAttrs.effectType == 3 || fontAttrs.effectType == 2 ) {
			colorFlag |= 0x1;
			color = mGraphics.getColor();
		}
		
		ah stroke = null;
		float thickness = getThickness( fontSize );
		if ( thickness > 1f ) {
			colorFlag |= 0x2;
			stroke = mGraphics.getStroke();
			e_2 nstroke = FontCache.getPaintFont(0,thickness,null);
			mGraphics.setStroke( nstroke );
		}
		
		if ( ( colorFlag & 0x1 ) != 0 ) {
			// Only when the saved color equals g.c is it swapped for g.k while drawing. The saved
			// color is put back below.
			if ( color.equals( com.android.a.a.g.c ) ) {
				mGraphics.setColor( com.android.a.a.g.k );
			}
		}
		if(ctrlChar == 1)
		{
			int lc = this.getOriginalAscent();
			// Direction 1 keeps the start point as given. Other directions shift it by fractions
			// of fontSize. With fontSize 20 and slantType 0, startX gains 5 and startY loses 16.
			if ( this.charDirection == 1 ) {
				//不修正
			} else {
				if ( fontAttrs.strikeMode == 0){
				startX = (int)(startX + fontSize * 0.25f);
				startY = (int)(startY - fontSize * 0.8f);}
				else
				{startY = (int)(startY - fontSize * 0.4f);}
				
				
			}
			// Direction 3 draws upward, ending at the adjusted startY. Other vertical cases draw
			// downward from startY.
			if ( this.charDirection == 3 ) {
				if( fontAttrs.strikeMode !=0)
				{startX = (int)(startX - fontSize * 0.2f);
				startY = (int)(startY + fontSize * 0.4f);}
				else
				{startX = (int)(startX - fontSize * 0.5f);
				startY = (int)(startY + fontSize * 0.85f);}
				mGraphics.drawLine( startX, startY - length, startX, startY );
			} else {
				int linePosX = (int)(startX + lc / 4f);
				mGraphics.drawLine( linePosX, startY, linePosX, startY + length );
			}
		}
		else
		{
			int linePosY = (int)(startY - getOriginalAscent() / 4f);
			mGraphics.drawLine( startX, linePosY, startX + length, linePosY ); 
		}
		
		if ( ( colorFlag & 0x1 ) != 0 ) {
			mGraphics.setColor( color );
		}
		if ( ( colorFlag & 0x2 ) != 0 ) {
			mGraphics.setStroke( stroke );
		}
	}
	
	
	 public void drawSomeLine4AutoShap( CharStyle attr, float startX, float startY, float endX, float endY, short shapeType, float scale ) {
	        drawSomeLine4AutoShap0(attr, startX, startY, endX, endY, shapeType, scale);
	        if (grayFlag) {
	            com.android.a.a.g color = getColor();
	            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
	            drawSomeLine4AutoShap0(attr, startX, startY, endX, endY, shapeType, scale);
	            setColor(color);
	        }
	    }
	
	
	 public void drawSpace( float x, float y, int wscLen, boolean isWs, int b, float dx, int cursorX, short chType, float scale ) {
	        drawSpace0(x, y, wscLen, isWs, b, dx, cursorX, chType, scale);
	        if (grayFlag) {
	            com.android.a.a.g color = getColor();
	            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
	            drawSpace0(x, y, wscLen, isWs, b, dx, cursorX, chType, scale);
	            setColor(color);
	        }
	    }
	 public void drawSpecialReturn( float x, float y, short chType, float dx ) {
	        drawSpecialReturn0(x, y, chType, dx);
	        if (grayFlag) {
	            com.android.a.a.g color = getColor();
	            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
	            drawSpecialReturn0(x, y, chType, dx);
	            setColor(color);
	        }
	    }
	    public void drawSpecialTextBreak( float x, float y, short chType, float width ) {
	        drawSpecialTextBreak0(x, y, chType, width);
	        if (grayFlag) {
	            com.android.a.a.g color = getColor();
	            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
	            drawSpecialTextBreak0(x, y, chType, width);
	            setColor(color);
	        }
	    }
	@Override
	public void drawString( String str, float x, float y ) {
        drawString0(str, x, y);
        if (grayFlag) {
            com.android.a.a.g color = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawString0(str, x, y);
            setColor(color);
        }
    }
	@Override
	public void drawString( String str, int x, int y ) {
        drawString0(str, x, y);
        if (grayFlag) {
            com.android.a.a.g color = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawString0(str, x, y);
            setColor(color);
        }
    }

	@Override
	public void drawString( AttributedCharacterIterator iterator, float x, float y ) {
        drawString0(iterator, x, y);
        if (grayFlag) {
            com.android.a.a.g color = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawString0(iterator, x, y);
            setColor(color);
        }
	}
	@Override
	public void drawString( AttributedCharacterIterator iterator, int x, int y ) {
        drawString0(iterator, x, y);
        if (grayFlag) {
            com.android.a.a.g color = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawString0(iterator, x, y);
            setColor(color);
        }
	}
	public void drawStringInAsianFont( String str, int x, int y, int size, short lineType, float scale ) {
        drawStringInAsianFont0(str, x, y, size, lineType, scale);

        if (grayFlag) {
            com.android.a.a.g color = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawStringInAsianFont0(str, x, y, size, lineType, scale);
            setColor(color);
        }
    }
	
    public void drawTab( float x, float y, float width, short lineType, int clipStart, float clipLen ) {
        drawTab0(x, y, width, lineType, clipStart, clipLen);
        if (grayFlag) {
            com.android.a.a.g color = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawTab0(x, y, width, lineType, clipStart, clipLen);
            setColor(color);
        }
    }
	public void drawTextBreak( float x, float y, short chType, boolean lcOffset, float dx ) {
        drawTextBreak0(x, y, chType, lcOffset, dx);
        if (grayFlag) {
            com.android.a.a.g color = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawTextBreak0(x, y, chType, lcOffset, dx);
            setColor(color);
        }
    }

	public void drawUnderline (float x, float y, float width, float thickness, int lineType, boolean isBslash, boolean isSlash, float dx) {
        int tmpLineType;
        tmpLineType = lineType;
        // Clears bit 0x20 and every bit above 0xff before drawing. For example, 0x125 becomes
        // 0x05.
        tmpLineType &= 0xdf;
        drawUnderline0(x, y, width, thickness, tmpLineType, isBslash, isSlash, dx);
        if (grayFlag) {
            com.android.a.a.g color = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawUnderline0(x, y, width, thickness, tmpLineType, isBslash, isSlash, dx);
            setColor(color);
        }
    }

    public void drawUnderline( int x, int y, int width, float thickness, float dx ) {
        com.android.a.a.d.a curTransform = mGraphics.getTransform();
        final float scaleX = (float) curTransform.b();
        final float scaleY = (float) curTransform.c();
        // Lifts the line by a tenth of fontSize and widens it by thickness plus 1. With fontSize
        // 20, width 100 and thickness 2, y moves up 2 and width becomes 103.
        y = (int) (y - fontSize / 10f);
        width = (int) (width + thickness + 1f);
        // Divides out the scale read from the current transform. The original transform is put
        // back at the end, so the caller's transform is unchanged.
        mGraphics.scale(1f / scaleX, 1f / scaleY);
        com.android.a.a.g currentPenColor = mGraphics.getColor();
        aa currentPaint = mGraphics.getPaint();
        if (fontAttrs.visible && fontAttrs.shading != null) {
            mGraphics.setPaint(fontAttrs.shading);
        } else {
            mGraphics.setColor(fontAttrs.color);
        }
        // This overload uses the paint or color chosen just above. It does not pick the style
        // paint again itself.
        drawUnderline(x, y, width, false, dx * scaleX);
        //恢复
        mGraphics.setColor(currentPenColor);
        mGraphics.setPaint(currentPaint);
        mGraphics.setTransform(curTransform);
    }
    /**
     * 根据受 横向拉伸比率 和 纵向拉伸比率的约束来 画下划线
     */
    public void drawUnderline(int x, int y, int width, float thickness, float scaleX, float scaleY) {
        com.android.a.a.d.a curTransform = mGraphics.getTransform();
        y = (int) (y - fontSize / 10f);
        width = (int) (width + thickness + 1f);
        mGraphics.scale(1f / scaleX, 1f / scaleY);
        com.android.a.a.g currentPenColor = mGraphics.getColor();
        aa currentPaint = mGraphics.getPaint();
        if (fontAttrs.visible && fontAttrs.shading != null) {
            mGraphics.setPaint(fontAttrs.shading);
        } else {
            mGraphics.setColor(fontAttrs.color);
        }
        drawUnderline(x, y, width, false, scaleX, scaleY);
        //恢复
        mGraphics.setColor(currentPenColor);
        mGraphics.setPaint(currentPaint);
        mGraphics.setTransform(curTransform);
    }


	
	 /**
     * 绘制下划线，横向与纵向拉伸比率均为dx
     */
    public void drawUnderline(final int x, final int y, final int width, final boolean isSlash, final float dx) {
        float ansx = x;
        float ansy = y;
        int answ = width;
        float scaleX = dx, scaleY = dx;
        drawUnderline0(ansx, ansy, answ, isSlash, scaleX, scaleY);
        if (grayFlag) {
            /**设置灰色值,绘制下划线*/
            com.android.a.a.g color = mGraphics.getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawUnderline0(ansx, ansy, answ, isSlash, scaleX, scaleY);
            // Only the color is put back here. Any paint the caller set stays in place.
            mGraphics.setColor(color);
        }
    }

    /**
     * 根据横向拉伸比率 和 纵向拉伸比率的约束来 画下划线
     *
     * @param scaleX 横向拉伸比率
     * @param scaleY 纵向拉伸比率
     */
    public void drawUnderline(int x, int y, int width, boolean isSlash, float scaleX, float scaleY) {
        // Selects the style's paint or color itself, then restores both color and paint after the
        // normal and gray passes.
        com.android.a.a.g currentPenColor = mGraphics.getColor();
        aa currentPaint = mGraphics.getPaint();
        if (fontAttrs.visible && fontAttrs.shading != null) {
            mGraphics.setPaint(fontAttrs.shading);
        } else {
            mGraphics.setColor(fontAttrs.color);
        }
        float ansx = x;
        float ansy = y;
        int answ = width;
        drawUnderline0(ansx, ansy, answ, isSlash, scaleX, scaleY);
        if (grayFlag) {
            /**设置灰色值,绘制下划线*/
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawUnderline0(ansx, ansy, answ, isSlash, scaleX, scaleY);
        }
        mGraphics.setColor(currentPenColor);
        mGraphics.setPaint(currentPaint);
    }

	 public void drawUnderline4Input( float x1, float y, float x2, float d, int lineType, boolean s1, boolean s2, float dx,
	            boolean s3 ) {
	    int pX = (int) (x1 * dx);
	    int pY = (int) (y * dx);
	    int len = (int) (x2 * dx);
	    // The scaled thickness is rounded and is never below 1. With d 2 and dx 1.5, width is 3
	    // and lineWidth is 2.28. With s1 set, lineWidth becomes 5.7, and it is never below 2.
	    int width = (int) (d * dx + 0.5f);
	    if ( width < 1 ) {
	        width = 1;
	    }
	    float lineWidth = width * 0.76f;
	    
	     if(s1){
	            lineWidth = (float) (lineWidth * 2.5);
	            if(lineWidth < 2){
	                lineWidth = 2;
	            }
	        }

	    com.android.a.a.g color = null;
	    ah stroke = null;
	    // When s2 is false the line is horizontal, nudged 2 left and 1 down. When s2 is true the
	    // line is vertical.
	    if ( !s2 ) {
	        pX -= 2;
	        pY++;
	        if ( s3 ) {
	            stroke = mGraphics.getStroke();
	            // Draws a {2, 1} dashed line. This branch returns early because the color was
	            // never changed.
	            e_2 stk = FontCache.getPaintFont(lineType,lineWidth,new float[] { 2, 1 });
	            mGraphics.setStroke( stk );
	            int tex = (int) (lineWidth + 0.5f);
	            int tey = tex / 2;
	            // Insets both ends by about half the rounded width, and an odd width gives the
	            // extra pixel to the far end. For tex 3, tey is 1 and others is 2.
	            int others = (tex % 2) != 0 ? tey + 1 : tey;
	            mGraphics.drawLine( pX + tey, pY, pX + len - others, pY );
	            mGraphics.setStroke( stroke );
	            return;
	        }
	        else {
	            color = mGraphics.getColor();
	            int tex = (int) (0.5f + lineWidth);
	            int tey = tex / 2;
	            mGraphics.setColor( ThemeColors.INPUT_UNDERLINE_COLOR );
	            int others = (tex % 2) != 0 ? tey + 1 : tey;
	            // A stroked line is used when the line is thin or effectType is not 1. Otherwise a
	            // rectangle outline lineWidth - 1 high is drawn.
	            if ( lineWidth < 3 || fontAttrs.effectType != 1 ) {
	                if ( lineWidth > 1f ) {
	                    stroke = mGraphics.getStroke();
	                    e_2 stk = FontCache.getPaintFont(lineType,lineWidth,null);
	                    mGraphics.setStroke( stk );
	                }
	                mGraphics.drawLine( pX + tey, pY, pX + len - others, pY );
	                if ( lineWidth > 1f ) {
	                    mGraphics.setStroke( stroke );
	                }
	            }
	            else {
	                mGraphics.drawRect( pX + tey, pY, pX + len - others - (pX + tey), (int) (lineWidth - 1f) );
	            }
	        }
	    }
	    else {
	        if ( s3 ) {
	            stroke = mGraphics.getStroke();
	            e_2 stk = FontCache.getPaintFont(lineType,lineWidth,new float[] { 2, 1 });
	            mGraphics.setStroke( stk );
	            int tex = (int) (lineWidth + 0.5f);
	            int tey = tex / 2;
	            int others = (tex % 2) != 0 ? tey + 1 : tey;
	            mGraphics.drawLine( pX, pY + tey, pX, pY + len - others );
	            mGraphics.setStroke( stroke );
	            return;
	        }
	        else {
	            color = mGraphics.getColor();
	            int tex = (int) (0.5f + lineWidth);
	            int tey = tex / 2;
	            mGraphics.setColor( ThemeColors.INPUT_UNDERLINE_COLOR );
	            int others = (tex % 2) != 0 ? tey + 1 : tey;
	            if ( lineWidth < 3 || fontAttrs.effectType != 1 ) {
	                if ( lineWidth > 1f ) {
	                    stroke = mGraphics.getStroke();
	                    e_2 stk = FontCache.getPaintFont(lineType,lineWidth,null);
	                    mGraphics.setStroke( stk );
	                }
	                mGraphics.drawLine( pX, pY + tey, pX, pY + len - others );
	                if ( lineWidth > 1f ) {
	                    mGraphics.setStroke( stroke );
	                }
	            }
	            else {
	                mGraphics.drawRect( pX, pY, (int) (lineWidth - 1f), pY + len - others - (pY + tey) );
	            }
	        }
	    }
	    // Restores the color saved in the non-dashed branches.
	    mGraphics.setColor( color );
	}
	
    public void drawUnderline4SS(float x, float y, int width, boolean isSlash, float dx) {
        int tmpWidth = width;
        float ansx = x;
        float ansy = y;
        int answ = tmpWidth;
        float scaleX = dx, scaleY = dx;
        drawUnderline0(ansx, ansy, answ, isSlash, scaleX, scaleY);
        if (grayFlag) {
            /**设置灰色值,绘制下划线*/
            com.android.a.a.g color = mGraphics.getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawUnderline0(ansx, ansy, answ, isSlash, scaleX, scaleY);
            mGraphics.setColor(color);
        }
    }

    public void drawUnicodeCtrlChar( char ch, float x, float y, boolean hasBg, boolean checkCtrl, float scale ) {
        // choice: the public X / private X0 pair of this class (drawString/drawString0, drawTab/drawTab0,
        // drawlineUserCanvas/drawlineUserCanvas0 ...): drawUnicodeCtrlChar0 (another piece) takes the same
        // (char, float, float, boolean, boolean, float) and nothing else calls it; callers pass
        // (ch, x, y, false, true, zoom), its (rotated, showMarks, zoom)
        drawUnicodeCtrlChar0(ch, x, y, hasBg, checkCtrl, scale);
        if (grayFlag) {
            com.android.a.a.g color = mGraphics.getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawUnicodeCtrlChar0(ch, x, y, hasBg, checkCtrl, scale);
            mGraphics.setColor(color);
        }
	}
	 public void drawlineUserCanvas(int x,int y,int x1,int y1)
	 {
		 drawlineUserCanvas0(x, y, x1, y1);
	     if (grayFlag) {
	         com.android.a.a.g color = getColor();
	         setColor(StyleConstants.LIGHT_GRAY_ALPHA);
	         drawlineUserCanvas0(x, y, x1, y1);
	         setColor(color);
	     }
	 }
	public void drawlineUserCanvas0(int x,int y,int x1,int y1)
	{
		// Swaps in this object's alpha, which starts at 255, for the one call and then puts
		// linePaint's own alpha back.
		int c=linePaint.getAlpha();
		linePaint.setAlpha(this.alpha);
		canvas.drawLine(x, y , x1, y1, linePaint );
		linePaint.setAlpha(c);
	}
	@Override
	public void fill( ag s ) {
        fill0(s);
        if (grayFlag) {
            com.android.a.a.g color = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            fill0(s);
            setColor(color);
        }
    }

	@Override
	public void fill3DRect( int x, int y, int width, int height, boolean raised ) {
        fill3DRect0(x, y, width, height, raised);
        if (grayFlag) {
            com.android.a.a.g color = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            fill3DRect0(x, y, width, height, raised);
            setColor(color);
        }
	}

	@Override
	public void fillArc( int x, int y, int width, int height, int startAngle, int arcAngle ) {
        fillArc0(x, y, width, height, startAngle, arcAngle);
        if (grayFlag) {
            com.android.a.a.g color = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            fillArc0(x, y, width, height, startAngle, arcAngle);
            setColor(color);
        }
    }
	@Override
	public void fillOval( int x, int y, int width, int height ) {
        fillOval0(x, y, width, height);
        if (grayFlag) {
            com.android.a.a.g color = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            fillOval0(x, y, width, height);
            setColor(color);
        }
    }
	@Override
	public void fillPolygon( int[] xPoints, int[] yPoints, int nPoints ) {
        fillPolygon0(xPoints, yPoints, nPoints);
        if (grayFlag) {
            com.android.a.a.g color = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            fillPolygon0(xPoints, yPoints, nPoints);
            setColor(color);
        }
    }
	
	@Override
	public void fillRect( int x, int y, int width, int height ) {
        fillRect0(x, y, width, height);
        if (grayFlag) {
            com.android.a.a.g color = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            // The gray pass for rectangles draws through ShapePaints with shadingPaint at alpha
            // 135 instead of repeating fillRect0. shadingPaint's alpha is restored afterwards.
            int c=shadingPaint.getAlpha();
			shadingPaint.setAlpha(135);
			ShapePaints.fillRect(x, y, width, height, this.canvas, shadingPaint, cachePaint, this);
			shadingPaint.setAlpha(c);
            setColor(color);
        }
    }
	 public void fillRect4Shading( int x, int y, int width, int height ) {
	        fillRect4Shading0(x, y, width, height);
	        if (grayFlag) {
	            com.android.a.a.g color = getColor();
	            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
	            fillRect4Shading0(x, y, width, height);
	            setColor(color);
	        }
	    }
	    @Override
	    public void fillRoundRect( int x, int y, int width, int height, int x2, int y2 ) {
	        fillRoundRect0(x, y, width, height, x2, y2);
	        if (grayFlag) {
	            com.android.a.a.g color = getColor();
	            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
	            fillRoundRect0(x, y, width, height, x2, y2);
	            setColor(color);
	        }
	    }


	/**
	 * freeFlag stops the same object from being released into the pool twice. A second call does
	 * nothing.
	 */
	public void free() {
		if ( !freeFlag ) {
			eioGraphicsPool.release( this );
			freeFlag = true;
		}
	}

	/**
	 * 求点A(x1,y1)沿∠BAC平分线方向偏移dx后的坐标，B(x2,y2)、C(x3,y3)为另两点。
	 * 若偏移后的点与bArea要求的区域关系不符，则改向相反方向偏移。
	 * @param newPoint 存放结果坐标的数组。
	 * @param dx 偏移值
	 * @param bArea 点一定在区域内。
	 * @param allArea 所有区域。
	 * @return 返回点的最终坐标。
	 */
	public float[] getAnotherPoint (float x1, float y1, float x2, float y2, float x3, float y3, float[] newPoint, double dx, boolean bArea, ag allArea) {
		
		// Returns A unchanged when dx is 0, or when B lies within 2 of A on both axes. Point C is
		// not checked here.
		if (dx==0 || (Math.abs(x2-x1)<2 && Math.abs(y1-y2)<2)){
			newPoint[0] =x1;
			newPoint[1]=y1;
			return newPoint;
		}
		double dr = GUtilities.computAngleRad(x1, y1, x2, y2, x3, y3,0)/2.0;
		// When the full angle equals exactly this constant, newPoint is returned without being
		// written, so the caller gets whatever the array already held.
		if (dr*2.0==0.08726646259971647)
			return newPoint;
		// Distance along the bisector that keeps the point dx away from each side. At a 90° angle
		// with dx 2, d is about 2.83. Small angles give very large distances.
		double d = dx/Math.sin(dr);
		// The bisector direction is the mean of the directions from A to B and from A to C.
		double dAngle = (GUtilities.computAngleRad(x1, y1, x2, y2, 0)+GUtilities.computAngleRad(x1, y1, x3, y3,0))/2.0;
		newPoint[0] = (float)(x1+d*Math.cos(dAngle));
		newPoint[1] = (float)(y1+d*Math.sin(dAngle));
		boolean inCou = allArea.contains(newPoint[0], newPoint[1]);
		// If the point's inside/outside result disagrees with bArea, it is mirrored to the other
		// side of A. The mirrored point is returned whatever its containment.
		if ((inCou && !bArea) || (!inCou && bArea) ){
			newPoint[0] = (float)(x1-d*Math.cos(dAngle));
			newPoint[1] = (float)(y1-d*Math.sin(dAngle));
		}
		inCou = allArea.contains(newPoint[0], newPoint[1]);
		return newPoint;
	}

	@Override
	public com.android.a.a.g getBackground() {
		return mGraphics.getBackground();
	}

	public Canvas getCanvas() {
		return canvas;
	}

	@Override
	public ag getClip() {
		// Returns the clip bounds of mGraphics, not the clip shape itself.
		return mGraphics.getClipBounds();
	}// 回车符是否显示

    private void drawTab0(float start_x, float start_y,
                          float length, short lineType, int leadingType, float scale) {
        // Alpha is set only for this call and restored at the end, so later users of linePaint
        // keep their own alpha.
        int oldAlpha = linePaint.getAlpha();
        linePaint.setAlpha(alpha);
        int x = (int) ((int) (start_x * scale) - ((lineType == 1 ? length : 0)));
        int y = (int) ((int) (start_y * scale) - ((lineType == 3 ? length : 0)));
        int l = (int) (length * scale);
        // Line types 2 and 3 are vertical; for them the leaders and arrows advance along y instead
        // of x.
        boolean ver = (lineType == 2 || lineType == 3);
        if (this.fontAttrs.strike == 1) {
            drawSingleStrikeThrough4Latin(x, y, l, (short) (ver ? 1 : 0), scale);
        } else if (this.fontAttrs.strike == 2) {
            drawDoubleStrikeThrough4Latin(x, y, l, (short) (ver ? 1 : 0), scale);
        }
        // Leaders are drawn only for a non-zero leader type and a scaled length of at least 2
        // pixels.
        if (leadingType != 0 && l > 1) {
            float size = 0.8F * getOriginalDescent();
            // 线宽单位，随字号变化
            float unit = 0.18F * size + 1F;
            float gap = (float) (10F * unit);
            float width = (float) (4F * unit);
            float strokeWidth = unit * 1.03F;
            int start = (int) (size + 0);
            // Scale is held at 1 or more; it is used after this only as the offset of the type 3
            // line.
            scale = scale < 1 ? 1 : scale;
            int originalAscent = getOriginalAscent();
            int resetY = resetYAxisFromFont(y);
            int resetX = resetXAxisFromFont(x);
            if (leadingType == 1) {
                int gap_off = 1;
                float dot_size = fontMetrics.charWidth('.');
                tabChars[0] = '.';
                if (isCmpstFont && dot_size > gap_off) {
                    // 如果支持复杂字体，且符号宽度大于1
                    CompatFont font = this.cmpstFont.normalFamily;
                    // The current font is kept so the dots can use the composite normal font; it
                    // is set back after the loop.
                    com.android.a.a.k font3 = this.mGraphics.getFont();
                    this.mGraphics.setFont(font);
                    float gap2 = (float) (4 * start);
                    float temp = 0;
                    gap2 = l - gap2;
                    // A dot is drawn only while a whole dot still fits before l minus 4*start.
                    // Each step moves by the integer part of the dot width.
                    while (temp < gap2 - dot_size) {
                        temp += dot_size;
                        int step = (int) (dot_size);
                        if (ver) {
                            resetY += step;
                            this.mGraphics.drawChars(tabChars, 0, 1, resetX, resetY);
                        } else {
                            resetX += step;
                            this.mGraphics.drawChars(tabChars, 0, 1, resetX, resetY);
                        }
                    }
                    mGraphics.setFont(font3);
                } else {
                    com.android.a.a.ah stroke3 = mGraphics.getStroke();
                    // Rounded to the nearest whole pixel, for example 2.51 becomes 3.
                    float s = (int) (strokeWidth + 0.5f);
                    float[] gap2 = null;
                    if (mGraphics.getFont().getFontType() == 1)
                        gap2 = new float[]{s, gap};
                    else
                        gap2 = new float[]{s, gap};
                    setStroke(new com.android.a.a.e_2(s, 0, 0,
                            10F, gap2, 0F));
                    if (ver)
                        canvas.drawLine(resetX + start, y + start, resetX + start,
                                y + l - 3 * start, linePaint);
                    else
                        canvas.drawLine(x + start, resetY - start, x + l - 3
                                * start, resetY - start, linePaint);
                    setStroke(stroke3);
                }
            } else if (leadingType == 2) {
                com.android.a.a.ah stroke3 = mGraphics.getStroke();
                setStroke(new com.android.a.a.e_2(unit, 0, 0,
                        10F, new float[]{width, unit}, 0.0F));
                int fourth = originalAscent / 4;
                if (ver) {
                    canvas.drawLine(resetX + fourth - start, y + start,
                            resetX + fourth - start, y + l - 3 * start, linePaint);
                } else {
                    canvas.drawLine(x + start, resetY - fourth + start, x + l - 3
                            * start, resetY - fourth + start, linePaint);
                }
                setStroke(stroke3);
            } else if (leadingType == 3) {
                com.android.a.a.ah stroke3 = mGraphics.getStroke();
                setStroke(new com.android.a.a.e_2(unit));
                if (ver)
                    canvas.drawLine(resetX - start, y + start, resetX - start, y + l - 3
                            * start, linePaint);
                else
                    canvas.drawLine(x + start, (int) (resetY + start + scale), x + l
                            - 3 * start, (int) (resetY + start + scale), linePaint);
                setStroke(stroke3);
            } else if (leadingType == 4) {
                int descent = getOriginalDescent();
                int third = originalAscent / 3;
                int ovalX;
                int ovalY;
                if (ver) {
                    ovalX = resetX + third - start;
                    ovalY = y;
                } else {
                    ovalY = resetY - third + start;
                    ovalX = x;
                }
                // Ovals are at least 2 pixels wide and spaced three widths apart.
                int ovalWidth = descent * 2 / 3;
                if (ovalWidth < 2) {
                    ovalWidth = 2;
                }
                int temp = ovalWidth * 3;
                // Example: descent 9 gives width 6 and spacing 18; with l = 100 this gives 94 / 18
                // = 5 ovals. A zero count is raised to 1, so one oval is always drawn. The
                // position advances before each draw, so the first oval sits one spacing from the
                // start.
                int sum = (l - ovalWidth) / temp;
                if (sum == 0) {
                    sum = 1;
                }
                sum--;
                while (sum >= 0) {
                    if (ver) {
                        ovalY += temp;
                    } else {
                        ovalX += temp;
                    }
                    fillSpecialOval(ovalX, ovalY, ovalWidth, ovalWidth, com.android.a.a.g.LEADER_COLOR, 0,
                            ver);
                    sum--;
                }
            }
        }
        if (tabShow && l > 1) {
            int parr_x[] = new int[3];
            int parr_y[] = new int[3];
            int ascent = getOriginalAscent(); // 原字号大小（有可能被放大或缩小过）
            int descent = getOriginalDescent();
            com.android.a.a.g tempColor = mGraphics.getColor();
            com.android.a.a.aa tempPaint = mGraphics.getPaint();
            mGraphics.setColor(com.android.a.a.g.MARK_COLOR);

            int halfL = l / 2;
            // The arrow shaft reaches at most 5 pixels on each side of the midpoint and at least
            // 2.
            int deltax = Math.max(halfL, 2);
            if (ver) // 垂直
            {
                x = resetXAxisFromFont(x);
                parr_y[2] = y;
                parr_x[0] = parr_x[1] = x;
                parr_y[2] += halfL;
                parr_y[0] = parr_y[2] - Math.min(deltax, 5);
                parr_y[1] = parr_y[2] + Math.min(deltax, 5);
                parr_x[0] = parr_x[1] = x + ascent / 3;
                // 画竖线
                mGraphics.drawLine(parr_x[0], parr_y[0], parr_x[1], parr_y[1]);

                // The arrowhead tip is at the far end of the shaft, except for line type 3, where
                // it moves to the near end.
                if (lineType == 3) {
                    parr_y[1] = parr_y[2] - Math.min(deltax, 5);
                }
                parr_y[0] = parr_y[2];
                parr_x[0] = x + ascent / 3;
                parr_x[2] = parr_x[0] + 3;
                parr_x[0] = parr_x[0] - 3;
                // 填充箭头
                mGraphics.fillPolygon(parr_x, parr_y, 3);
            } else {
                y = resetYAxisFromFont(y);
                parr_x[0] = x;
                parr_x[2] = parr_x[0] + halfL;
                parr_x[1] = parr_x[2] + halfL;
                parr_x[0] = parr_x[2] - Math.min(deltax, 5);
                parr_x[1] = parr_x[2] + Math.min(deltax, 5);
                parr_y[0] = parr_y[1] = y - ascent / 3;
                // 画横线
                mGraphics.drawLine(parr_x[0], parr_y[0], parr_x[1], parr_y[1]);
                // For line type 1 the tip moves to the left end.
                if (lineType == 1) {
                    parr_x[1] = parr_x[2] - Math.min(deltax, 5);
                }
                parr_x[0] = parr_x[2];
                parr_y[2] = y - ascent / 3;
                parr_y[0] = parr_y[2] - 3;
                parr_y[2] = parr_y[2] + 3;
                // 填充箭头
                mGraphics.fillPolygon(parr_x, parr_y, 3);
            }
            mGraphics.setColor(tempColor);
            mGraphics.setPaint(tempPaint);
        }
        linePaint.setAlpha(oldAlpha);
    }

    /**
     * Draws nothing unless returnShow is set. Break types 0 to 3 choose the mark direction; any
     * other value draws nothing but still leaves the color unchanged.
     */
    private void drawTextBreak0(float start_x, float start_y,
                                short breakType, boolean isXAxis, float scale) {
        int x = (int) (start_x * scale);
        int y = (int) (start_y * scale);
        if (returnShow) {
            if (isXAxis) {
                x = resetXAxisFromFont(x);
            } else {
                y = resetYAxisFromFont(y);
            }
            com.android.a.a.g tempColor = mGraphics.getColor();
            mGraphics.setColor(com.android.a.a.g.MARK_COLOR);
            if (breakType == 0) {
                drawLTRTextBreak(x, y, scale);
            } else if (breakType == 1) {
                drawRTLTextBreak(x, y, scale);
            } else if (breakType == 2) {
                drawTTDTextBreak(x, y, scale);
            } else if (breakType == 3) {
                drawDTTTextBreak(x, y, scale);
            }
            mGraphics.setColor(tempColor);
        }
    }

    public void init(Context context, Canvas canvas, Paint spaint) {
        this.canvas = canvas;
        this.spaint = spaint;
    }

    public void init(Canvas canvas, Paint spaint) {
        this.canvas = canvas;
        this.spaint = spaint;
    }

    /**
     * Without a canvas, the delegate's clip is returned. Otherwise the canvas clip is converted
     * from left/top/right/bottom to x, y, width and height.
     */
    public com.android.a.a.ae getClipBounds() {
        if (this.canvas == null) {
            return this.mGraphics.getClipBounds();
        }
        this.canvasRect.setEmpty();
        this.canvas.getClipBounds(this.canvasRect);
        return new com.android.a.a.ae(this.canvasRect.left, this.canvasRect.top, this.canvasRect.width(), this.canvasRect.height());
    }

    public com.android.a.a.g getColor() {
        return this.mGraphics.getColor();
    }

    public com.android.a.a.h getComposite() {
        return this.mGraphics.getComposite();
    }

    /**
     * Returns a fresh instance that carries none of this object's state.
     */
    public Object getCopy() {
        return new FontGraphics();
    }

    public com.android.a.a.q getDelegate() {
        return this.mGraphics;
    }

    public com.android.a.a.r getDeviceConfiguration() {
        return this.mGraphics.getDeviceConfiguration();
    }

    public int getDeviceID() {
        return this.deviceID;
    }

    /**
     * Falls back to the delegate's font when none is set here.
     */
    public com.android.a.a.k getFont() {
        com.android.a.a.k fontSpec = this.font;
        return fontSpec != null ? fontSpec : this.mGraphics.getFont();
    }

    public CharStyle getFontAttr() {
        return this.fontAttrs;
    }

    public com.android.a.a.m getFontMetrics(com.android.a.a.k fontSpec) {
        com.android.a.a.m cachedMetrics = this.fontMetrics;
        // The cached metrics are used only when they are present and this.font equals the
        // requested font. Otherwise the metrics are looked up by font type, and the cache is not
        // updated.
        return (cachedMetrics == null || !this.font.equals(fontSpec)) ? fontSpec instanceof CompatFont ? FontCache.getFontWrapper((CompatFont) fontSpec) : fontSpec instanceof FontFamilyGroup ? FontCache.getFontInfo((FontFamilyGroup) fontSpec) : this.mGraphics.getFontMetrics(fontSpec) : cachedMetrics;
    }

    public com.android.a.a.c.a getFontRenderContext() {
        return this.mGraphics.getFontRenderContext();
    }

    public boolean getGrayFlag() {
        return this.grayFlag;
    }

    public int getIndexInBlock() {
        return this.indexInBlock;
    }

    public Paint getLineAndroidPaint() {
        return this.linePaint;
    }

    public MemBlock getMemBlock() {
        return this.block;
    }

    public int getPageOrient() {
        return this.pageOrientation;
    }

    public com.android.a.a.aa getPaint() {
        return this.mGraphics.getPaint();
    }

    public Object getRenderingHint(com.android.a.a.af.a key) {
        return this.mGraphics.getRenderingHint(key);
    }

    public com.android.a.a.af getRenderingHints() {
        return this.mGraphics.getRenderingHints();
    }

    public String getReplaceFontName() {
        return this.replaceFontName;
    }

    /**
     * Computes one output point for each input point, reading x and y at even and odd indices. The
     * result buffer is reused only when its length matches points; otherwise a new array is
     * returned. coordTypes needs one entry per coordinate, as parseShape fills it.
     */
    public float[] getScaleArray(float[] points, float[] resultBuffer, float[] pointBuffer, float distance, com.android.a.a.ag shape, ArrayList<Integer> coordTypes) {
        float[] result;
        int length = points.length;
        if (resultBuffer == null || resultBuffer.length != length) {
            result = new float[length];
        } else {
            result = resultBuffer;
        }
        float[] point = pointBuffer;
        int pre = 0;
        for (int i = 0; i < length; i += 2) {
            // Type 0 marks a move-to, so pre holds the x index of the current subpath start. A
            // point with no neighbour on either side copies that start point.
            if (coordTypes.get(i).intValue() == 0) {
                pre = i;
            }
            int prev = anotherLocation(points, i, false, coordTypes);
            if (prev == -1) {
                result[i] = points[pre];
                result[i + 1] = points[pre + 1];
            } else {
                int nextPrev = prev + 1;
                int next = anotherLocation(points, i, true, coordTypes);
                if (next == -1) {
                    result[i] = points[pre];
                    result[i + 1] = points[pre + 1];
                } else {
                    // Coordinates are rounded by adding 0.5 and truncating toward zero. For
                    // example, 3.6 gives 4 and 3.4 gives 3, but -1.7 gives -1.
                    float x = (float) ((int) (points[i] + 0.5));
                    int yIndex = i + 1;
                    float[] anotherPoint = getAnotherPoint(x, (float) ((int) (points[yIndex] + 0.5)), (float) ((int) (points[prev] + 0.5)), (float) ((int) (points[nextPrev] + 0.5)), (float) ((int) (points[next] + 0.5)), (float) ((int) (points[next + 1] + 0.5)), point, (double) distance, distance < 0.0f, shape);
                    // The returned array is passed back in as the buffer for the next point.
                    point = anotherPoint;
                    result[i] = anotherPoint[0];
                    result[yIndex] = anotherPoint[1];
                }
            }
        }
        return result;
    }

    public Paint getShadingPaint() {
        return this.shadingPaint;
    }

    public int getShowType() {
        return this.showType;
    }

    public Paint getSpaint() {
        return this.spaint;
    }

    public com.android.a.a.ah getStroke() {
        return this.mGraphics.getStroke();
    }

    /**
     * The base thickness is size / 20, so size 40 gives 2.0. Strike modes 2 and 1 scale it by a
     * SCRIPT entry; other modes return the base value.
     */
    protected float getThickness(float size) {
        float f2;
        float f3 = size / 20.0f;
        if (this.fontAttrs.strikeMode == 2) {
            f2 = FontFileParseKit.SCRIPT[0];
        } else {
            if (this.fontAttrs.strikeMode != 1) {
                return f3;
            }
            f2 = FontFileParseKit.SCRIPT[2];
        }
        return f3 * f2;
    }

    public com.android.a.a.d.a getTransform() {
        return this.mGraphics.getTransform();
    }

    public boolean hit(com.android.a.a.ae rect2, com.android.a.a.ag shape, boolean onStroke) {
        return this.mGraphics.hit(rect2, shape, onStroke);
    }

    protected void initDeviceID() {
        this.deviceID = 0;
    }

    public boolean isPaintAutofitToTextUnderLine() {
        return this.isPaintAutofitToTextUnderLine;
    }

    public boolean isPaintRowCrunode() {
        return this.isPaintRowCrunode;
    }

    public boolean isPaintShading() {
        return this.isPaintShading;
    }

    /**
     * Device ID 1 marks a print device, and initDeviceID sets the ID to 0.
     */
    public boolean isPrintDevice() {
        return this.deviceID == 1;
    }

    public boolean isPrintTable() {
        return this.isPrintTable;
    }

    public boolean isReturnShow() {
        return this.returnShow;
    }

    public boolean isShowDashedFrame() {
        return this.isShowDashedFrame;
    }

    public boolean isSpaceShow() {
        return this.spaceShow;
    }

    public boolean isTabShow() {
        return this.tabShow;
    }

    /**
     * For three specific font hashes, this switches the Android paint to a symbol typeface.
     * Otherwise it falls back to SymbolFontMapper.mapChars. chars is changed in place.
     */
    public void mapSpecialFont(char[] chars, int fontHash, boolean inPrivateArea) {
        Typeface typeface;
        if (fontHash == -1803656776) {
            typeface = SymbolFontMapper.getPrimaryTypeface();
        } else if (fontHash != -723146697) {
            typeface = fontHash != 1862291946 ? null : SymbolFontMapper.getTertiaryTypeface();
        } else {
            typeface = SymbolFontMapper.getSecondaryTypeface();
        }
        boolean needMapping = true;
        if (typeface != null) {
            boolean unsupported = false;
            if (!inPrivateArea) {
                if (SymbolFontMapper.isSymbolRangeText(chars)) {
                    // move the characters into the private use area of the symbol font
                    for (int i = 0; i < chars.length; i++) {
                        // OR with 0xF000 keeps the low byte, so 'A' (0x41) becomes 0xF041.
                        chars[i] = (char) (chars[i] | 61440);
                    }
                } else {
                    unsupported = true;
                }
            } else if (!SymbolFontMapper.isPrivateAreaText(chars)) {
                unsupported = true;
            }
            // The typeface switch needs an AndroidGraphics2D delegate. Without one, the chars
            // still go through mapChars.
            if (!unsupported && this.mGraphics instanceof AndroidGraphics2D) {
                Paint androidPaint = ((AndroidGraphics2D) this.mGraphics).getAndroidPaint();
                androidPaint.setTypeface(typeface);
                int style = this.mGraphics.getFont().getStyle();
                // Style 1 gets fake bold, style 2 a -0.2 skew, and style 3 both. Other styles
                // leave the paint as is, and nothing here undoes these settings afterwards.
                if (style == 1) {
                    androidPaint.setFakeBoldText(true);
                } else if (style != 2) {
                    if (style == 3) {
                        androidPaint.setFakeBoldText(true);
                        androidPaint.setTextSkewX(-0.2f);
                    }
                } else {
                    androidPaint.setTextSkewX(-0.2f);
                }
                needMapping = false;
            }
        }
        if (needMapping) {
            SymbolFontMapper.mapChars(chars, fontHash, inPrivateArea);
        }
    }

    /**
     * Flattens the path into one coordinate list. segmentTypes gets one entry per segment and
     * coordTypes one entry per coordinate, so a cubic adds one segment type and six coordinate
     * types. A null shape returns null and leaves both lists untouched.
     */
    public float[] parseShape(com.android.a.a.ag shape, float[] points, ArrayList<Integer> segmentTypes, ArrayList<Integer> coordTypes) {
        if (shape == null) {
            return null;
        }
        if (segmentTypes != null) {
            segmentTypes.clear();
        }
        if (coordTypes != null) {
            coordTypes.clear();
        }
        ArrayList coords = new ArrayList();
        com.android.a.a.d.m pathIterator = shape.getPathIterator(null);
        float[] segment = new float[6];
        while (!pathIterator.isDone()) {
            int currentSegment = pathIterator.currentSegment(segment);
            // Types 0 to 3 carry one, one, two and three points. Any other segment type adds
            // nothing to any list.
            if (currentSegment == 0) {
                coords.add(Float.valueOf(segment[0]));
                coords.add(Float.valueOf(segment[1]));
                coordTypes.add(0);
                coordTypes.add(0);
                segmentTypes.add(0);
            } else if (currentSegment == 1) {
                coords.add(Float.valueOf(segment[0]));
                coords.add(Float.valueOf(segment[1]));
                coordTypes.add(1);
                coordTypes.add(1);
                segmentTypes.add(1);
            } else if (currentSegment == 2) {
                coords.add(Float.valueOf(segment[0]));
                coords.add(Float.valueOf(segment[1]));
                coords.add(Float.valueOf(segment[2]));
                coords.add(Float.valueOf(segment[3]));
                coordTypes.add(2);
                coordTypes.add(2);
                coordTypes.add(2);
                coordTypes.add(2);
                segmentTypes.add(2);
            } else if (currentSegment == 3) {
                coords.add(Float.valueOf(segment[0]));
                coords.add(Float.valueOf(segment[1]));
                coords.add(Float.valueOf(segment[2]));
                coords.add(Float.valueOf(segment[3]));
                coords.add(Float.valueOf(segment[4]));
                coords.add(Float.valueOf(segment[5]));
                coordTypes.add(3);
                coordTypes.add(3);
                coordTypes.add(3);
                coordTypes.add(3);
                coordTypes.add(3);
                coordTypes.add(3);
                segmentTypes.add(3);
            }
            pathIterator.next();
        }
        int size = coords.size();
        // points is reused only when its length matches the coordinate count.
        if (points == null || points.length != size) {
            points = new float[size];
        }
        for (int i = 0; i < size; i++) {
            // Rounds each value to two decimals, so 12.3456 becomes 12.35.
            points[i] = ((float) Math.round(((Float) coords.get(i)).floatValue() * 100.0f)) / 100.0f;
        }
        return points;
    }

    /**
     * Undoes any text scale other than 1 and pops one canvas save. It must pair with saveCanvas
     * and needs a non-null canvas.
     */
    public void restoreCanvas() {
        if (this.fontAttrs.scale != 1.0f) {
            this.spaint.setTextScaleX(1.0f);
        }
        this.canvas.restore();
    }

    /**
     * The text scale is reset in every case, but the canvas is popped only when restore is true
     * and a canvas is set.
     */
    public void restoreCanvas(boolean restore) {
        if (this.fontAttrs.scale != 1.0f) {
            this.spaint.setTextScaleX(1.0f);
        }
        Canvas canvas = this.canvas;
        if (canvas != null && restore) {
            canvas.restore();
        }
    }

    public void rotate(double theta) {
        this.mGraphics.rotate(theta);
    }

    public void rotate(double theta, double x, double y) {
        this.mGraphics.rotate(theta, x, y);
    }

    public void saveCanvas() {
        this.canvas.save();
    }

    public void scale(double sx, double sy) {
        this.mGraphics.scale(sx, sy);
    }

    public void setBackground(com.android.a.a.g colorValue) {
        this.mGraphics.setBackground(colorValue);
    }

    public void setBorderPaint(com.android.a.a.aa borderPaint) {
        this.borderPaint = borderPaint;
    }

    public void setCharDirection(byte charDirection) {
        this.charDirection = charDirection;
    }

    public void setClip(int x, int y, int width, int height) {
        this.mGraphics.setClip(x, y, width, height);
    }

    /**
     * A null shape resets the clip to the whole canvas, or to 800 x 600 when there is no canvas.
     * That reset goes to the delegate, not to the canvas.
     */
    public void setClip(com.android.a.a.ag shape) {
        if (shape == null) {
            Canvas canvas = this.canvas;
            int width = canvas != null ? canvas.getWidth() : 800;
            int height = canvas != null ? canvas.getHeight() : 600;
            setClip(0, 0, width, height);
        } else if (shape instanceof com.android.a.a.ae) {
            com.android.a.a.ae rect2 = (com.android.a.a.ae) shape;
            float x = (float) rect2.getX();
            float y = (float) rect2.getY();
            float width = (float) rect2.getWidth();
            float height = (float) rect2.getHeight();
            // Without REPLACE support, the rectangle is only intersected with the current clip, so
            // the clip can shrink but never grow.
            if (com.android.a.a.d_2.isClipReplaceUnsupported()) {
                this.canvas.clipRect(x, y, x + width, height + y);
                return;
            }
            this.canvas.clipRect(x, y, x + width, y + height, Region.Op.REPLACE);
        } else if (com.android.a.a.d_2.isClipReplaceUnsupported()) {
            this.canvas.clipPath(ShapePaints.toAndroidPath(shape));
        } else {
            this.canvas.clipPath(ShapePaints.toAndroidPath(shape), Region.Op.REPLACE);
        }
    }

    /**
     * A null color is ignored. Otherwise linePaint's color follows the new color.
     */
    public void setColor(com.android.a.a.g colorValue) {
        if (colorValue != null) {
            this.mGraphics.setColor(colorValue);
            this.cachePaint = colorValue;
            this.linePaint.setColor(colorValue.getRGB());
        }
    }

    /**
     * A null composite restores full opacity. The same alpha goes to spaint, linePaint and
     * shadingPaint, and it is kept so setSpaint can reapply it. spaint must be set before this
     * call.
     */
    public void setComposite(com.android.a.a.h composite) {
        if (composite == null) {
            this.alpha = 255;
            this.spaint.setAlpha(255);
            this.linePaint.setAlpha(255);
            this.shadingPaint.setAlpha(255);
        } else {
            // The composite must be a CellRange. The product is truncated, so alpha 0.5 gives 127.
            int alphaValue = (int) (((com.android.a.a.c_2) composite).getAlpha() * 255.0f);
            this.alpha = alphaValue;
            this.spaint.setAlpha(alphaValue);
            this.linePaint.setAlpha(this.alpha);
            this.shadingPaint.setAlpha(this.alpha);
        }
        this.mGraphics.setComposite(composite);
    }

    /**
     * A FontGraphics argument is unwrapped to its own delegate, so this wrapper forwards straight
     * to that delegate and copies the gray flag. Any other graphics clears the flag.
     */
    public void setDelegate(com.android.a.a.q graphics) {
        boolean grayFlag;
        if (graphics instanceof FontGraphics) {
            FontGraphics fontGraphics = (FontGraphics) graphics;
            this.mGraphics = fontGraphics.getDelegate();
            grayFlag = fontGraphics.grayFlag;
        } else {
            this.mGraphics = graphics;
            grayFlag = false;
        }
        this.grayFlag = grayFlag;
        // deviceID is reset to 0 only when a delegate is given, so a null delegate keeps the
        // current device ID.
        if (graphics != null) {
            initDeviceID();
        }
    }

    public void setDeviceID(int deviceID) {
        this.deviceID = deviceID;
    }

    public void setEsealColor(com.android.a.a.g esealColor) {
        this.esealColor = esealColor;
    }

    public void setFont(com.android.a.a.k fontSpec) {
        setFont(fontSpec, CharStyle.DEFAULT);
    }

    /**
     * fontAttrs is replaced even when fontSpec is null. The one-argument form resets it to
     * DEFAULT.
     */
    public void setFont(com.android.a.a.k fontSpec, CharStyle fontAttr) {
        if (fontSpec instanceof CompatFont) {
            resetFontProperties((CompatFont) fontSpec);
        } else if (fontSpec instanceof FontFamilyGroup) {
            resetFontProperties((FontFamilyGroup) fontSpec);
        } else if (fontSpec != null) {
            resetFontProperties(fontSpec);
        }
        this.fontAttrs = fontAttr;
    }

    public void setFontAttrs(CharStyle charStyle) {
        this.fontAttrs = charStyle;
    }

    public void setFreeFlag(boolean freeFlag) {
        this.freeFlag = freeFlag;
    }

    public void setGrayFlag(boolean grayFlag) {
        this.grayFlag = grayFlag;
    }

    public void setIndexInBlock(int indexInBlock) {
        this.indexInBlock = indexInBlock;
    }

    public void setIsPrintTable(boolean isPrintTable) {
        this.isPrintTable = isPrintTable;
    }

    // directions 1 and 2 are swapped, the others are kept
    public void setLeafDir(byte leafDir) {
        if (leafDir != 0) {
            if (leafDir == 1) {
                leafDir = 2;
            } else if (leafDir == 2) {
                leafDir = 1;
            }
        } else {
            leafDir = 0;
        }
        this.leafDir = leafDir;
    }

    public void setMemBlock(MemBlock memBlock) {
        this.block = memBlock;
    }

    public void setNeedF0(boolean needF0) {
        this.needF0 = needF0;
    }

    public void setPageOrient(int pageOrientation) {
        this.pageOrientation = pageOrientation;
    }

    public void setPaint(com.android.a.a.aa paint) {
        this.cachePaint = paint;
        this.mGraphics.setPaint(paint);
    }

    public void setPaintAutofitToTextUnderLine(boolean isPaintAutofitToTextUnderLine) {
        this.isPaintAutofitToTextUnderLine = isPaintAutofitToTextUnderLine;
    }

    public void setPaintMode() {
        this.mGraphics.setPaintMode();
    }

    public void setPaintRowCrunode(boolean isPaintRowCrunode) {
        this.isPaintRowCrunode = isPaintRowCrunode;
    }

    public void setPaintShading(boolean isPaintShading) {
        this.isPaintShading = isPaintShading;
    }

    public void setRenderingHint(com.android.a.a.af.a key, Object value) {
        this.mGraphics.setRenderingHint(key, value);
    }

    public void setRenderingHints(Map hints) {
        this.mGraphics.setRenderingHints(hints);
    }

    public void setReplaceFontName(String replaceFontName) {
        this.replaceFontName = replaceFontName;
    }

    public void setShowDashedFrame(boolean isShowDashedFrame) {
        this.isShowDashedFrame = isShowDashedFrame;
    }

    public void setShowFormatMark(boolean showTab, boolean showSpace, boolean showReturn) {
        this.tabShow = false;
        this.spaceShow = false;
        this.returnShow = false;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setSpaint(Paint spaint) {
        this.spaint = spaint;
        Paint current = this.spaint;
        if (current != null) {
            current.setAlpha(this.alpha);
        }
    }

    /**
     * A null stroke resets linePaint entirely, including its color and alpha. Strokes other than
     * BasicStroke2 leave linePaint unchanged.
     */
    public void setStroke(com.android.a.a.ah stroke) {
        this.mGraphics.setStroke(stroke);
        if (stroke == null) {
            this.linePaint.reset();
        } else if (stroke instanceof com.android.a.a.e_2) {
            setLinePaint(0, (com.android.a.a.e_2) stroke);
        }
    }

    /** The width of the outline drawn around the glyphs (the text effect's outline width), 0 for none. */
    private float textOutlineWidth() {
        return textEffectAttrs != null && textEffectAttrs.textStyle != null ? textEffectAttrs.textStyle.outlineWidth : 0F;
    }

    /** The colour of the glyph outline: the outline's own colour, else the run's line colour (CharStyle.color). */
    private com.android.a.a.g textOutlineColor() {
        if (textEffectAttrs != null && textEffectAttrs.frame != null && textEffectAttrs.frame.color != null) {
            return textEffectAttrs.frame.color;
        }
        return fontAttrs != null ? fontAttrs.color : null;
    }

    public void setTextEffectAttrs(ElementDecoration elementDecoration) {
        this.textEffectAttrs = elementDecoration;
    }

    public void setTransform(com.android.a.a.d.a transform) {
        this.mGraphics.setTransform(transform);
    }

    public void setXORMode(com.android.a.a.g colorValue) {
        this.mGraphics.setXORMode(colorValue);
    }

    public void shear(double shx, double shy) {
        this.mGraphics.shear(shx, shy);
    }

    public void transform(com.android.a.a.d.a transform) {
        this.mGraphics.transform(transform);
    }

    public void translate(double tx, double ty) {
        this.mGraphics.translate(tx, ty);
    }

    public void translate(int x, int y) {
        this.mGraphics.translate(x, y);
    }
}
