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
            } else if (this.textEffectAttrs.border != null) {
                if (this.textEffectAttrs.border.type == 3) {
                    paramGraphics2.setColor(com.android.a.a.g.k);
                } else if (this.textEffectAttrs.border.type == 4) {
                    paramGraphics2.setColor(this.textEffectAttrs.border.fill.color);
                }
            }
            paramGraphics2.drawChars(paramArrayOfChar, beginIndex, endIndex, beginIndex2, charNo);
            paramGraphics2.setColor(localColor);
            paramGraphics2.setPaint(localPaint);
            paramGraphics2.setRenderingHint(af.b, af.d);
            return;
        }
        // Shadow goes first so the outline is painted over it. Bitmap devices skip the shadow.
        if (fontAttrs.italic == 1 && fontAttrs.bold) {
            if (this.showType != BITMAP_DEVICE) {
                drawShadowChars(paramGraphics2, paramArrayOfChar, beginIndex, endIndex, beginIndex2, charNo, paramBoolean1, styleAttr, factor);
            }
            drawOutline(paramGraphics2, paramArrayOfChar, beginIndex, endIndex, beginIndex2, charNo, paramFontSpec, paramBoolean1, styleAttr);
        } else if (fontAttrs.italic == 1) {
            drawOutline(paramGraphics2, paramArrayOfChar, beginIndex, endIndex, beginIndex2, charNo, paramFontSpec, paramBoolean1, styleAttr);
        } else if (fontAttrs.bold) {
            if (this.showType != BITMAP_DEVICE) {
                drawShadowChars(paramGraphics2, paramArrayOfChar, beginIndex, endIndex, beginIndex2, charNo, paramBoolean1, styleAttr, factor);
            }
            paramGraphics2.drawChars(paramArrayOfChar, beginIndex, endIndex, beginIndex2, charNo);
        } else {
            // The current color is saved before each override so it can be put back after drawing.
            com.android.a.a.g localColor = null;
            if (this.showType != BITMAP_DEVICE) {
                if ((fontAttrs.italic == 3) || (fontAttrs.italic == 2)) {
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
                if ((fontAttrs.italic == 3) || (fontAttrs.italic == 2)) {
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
        if (FontNameUtil.hasFlag(paramInt, 25)) {
            return;
        }
        boolean b = false;
        if (fontAttrs.strikeMode != 0) {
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
        if (fontAttrs.baseline == 1) {
            drawSingleStrikeThrough4Latin(drawX, y, width, (short) 0, 1);
        } else if (fontAttrs.baseline == 2) {
            drawDoubleStrikeThrough4Latin(drawX, y, width, (short) 0, 1);
        }
        if (fontAttrs.borderStyle >= 1) {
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
                localFontSpec = getDirectionFont(offsetX, offsetY, (isCmpstFont) ? cmpstFont.baseFont : font, charDirection, false, false, fontAttrs);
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
                localFontSpec = getDirectionFont(offsetX, offsetY, (isCmpstFont) ? cmpstFont.baseFont : font, charDirection, true, false, fontAttrs);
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
}
