/*
 * Caches the paint and two colours drawn for a fill on a start/len range of an AttributeTable, and
 * rebuilds each through FillAttrKit only when something it depends on has changed. There are three
 * separate caches that follow one pattern: computePaint (behind both getPaint overloads) keeps a
 * paint guarded by dirty, getLineColor keeps a colour guarded by paintDirty, and getFillColor
 * keeps a colour guarded by gradientDirty. Each cache is keyed on the last range, a colour scheme
 * and a type or mode, and a solid fill always forces recomputation. The mutators write through
 * FillAttrKit and raise all three flags, as invalidate does, except setFillAlpha, which raises
 * them only for a transparent fill with effect index 0. release drops the cached objects.
 */
package emo.style;

import app.doors.AttributeTable;
import com.android.a.a.g;
import com.android.a.a.aa;
import com.android.a.a.ae;
import com.android.a.a.ag;
import com.android.a.a.e.e;
import com.java.awt.TexturePaint;

import emo.commonkit.CellTextUtil;
import emo.commonkit.FillAttrKit;
import emo.commonkit.MeasureUtil;
import emo.gradient.ExtendedGradientSpec;
import emo.gradient.GradientSpec;
import emo.layout.ColorHelper;
import emo.style2.ColorScheme;
import emo.resource.object.format.TextureConstantsObj;

/**
 * 填充属性的画笔
 */
public class FillPainter {
    /**
     * Fill type the cached paint belongs to; it is recorded only when computePaint detects a type
     * or scheme change on a clean cache.
     */
    private int fillType = -1;
    /**
     * Raised by the mutators, invalidate and computePaint's own key checks; cleared only after
     * buildVectorPaint has returned. It starts false, but a null paint still forces the first
     * build.
     */
    private boolean dirty;
    private ColorScheme fillScheme;
    /**
     * Cached paint. On a clean call computePaint adjusts it as a TexturePaint, GradientSpec or
     * ExtendedGradientSpec, or replaces it with a fixed colour.
     */
    private com.android.a.a.aa paint;
    /**
     * Rectangle the cached paint was last fitted to, copied from the ae fields a, b, c and d. A
     * zero width or height turns off the texture adjustments, and only GradientSpec re-bounding
     * remains.
     */
    private int boundsLeft, boundsTop, boundsWidth, boundsHeight;
    private int mode;

    /**
     * Range key of the paint cache: a different start or len marks the paint dirty. isTransparent
     * also writes it.
     */
    private int cachedRow = -1, cachedCol = -1;

    /**
     * Colour cached by getLineColor, guarded by paintDirty and keyed on cachedMode, lineScheme,
     * cachedStartRow and cachedStartCol.
     */
    private com.android.a.a.g lineColor;
    private boolean paintDirty;
    private ColorScheme lineScheme;
    /**
     * cachedMode, cachedStartRow and cachedStartCol key getLineColor, and cachedDepth keys
     * getFillColor. Starting at -1 makes the first call with any other value recompute.
     */
    private int cachedMode = -1,cachedStartRow = -1, cachedStartCol = -1, cachedDepth = -1;
    private int cachedEndRow = -1, cachedEndCol = -1;
    private ColorScheme borderScheme;
    /**
     * Colour cached by getFillColor, guarded by gradientDirty and keyed on cachedDepth,
     * borderScheme, cachedEndRow and cachedEndCol.
     */
    private com.android.a.a.g gradientColor;
    private boolean gradientDirty;


    /**
     * Writes a texture attribute block for the range. Value 0 to 31 gets a block of 6 shorts that
     * also holds a -231 entry and the pending object TextureConstantsObj.key109[value]; other
     * values get 4 shorts. In both cases value itself goes under -220. The block is passed to
     * removeShorts with the range, and that call's result is returned.
     */
    public int buildTexture(AttributeTable t, int start, int len, int value) {
        this.dirty = true;
        this.paintDirty = true;
        this.gradientDirty = true;
        int texture = t.allocShorts((value >= 0 && value < 32) ? 6 : 4);
        t.setShortsAtX(texture, -233, 1);
        t.setShortsAtX(texture, -480, 0);
        t.setShortsAtX(texture, -104, 0);
        if(value != -1 && value < 32) {
            t.setShortsAtX(texture, -231, 1);
            t.setPendingObject(texture, 117, TextureConstantsObj.key109[value],
                    536870966);
        }
        t.setShortsAtX(texture, -220, value);
        return t.removeShorts(texture, start, len);
    }

    /**
     * Invalidates the caches only when the range's fill is transparent and its effect index is 0.
     * Otherwise the cached paint and colours survive the alpha change, and each getter recomputes
     * only if its own keys changed.
     */
    public int setFillAlpha(AttributeTable t, int start, int len, int value) {
        if(emo.commonkit.FillAttrKit.isFillTransparent(t, start, len)
                && FillAttrKit.getFillEffectIndex(t, start, len) == 0) {
            this.dirty = true;
            this.paintDirty = true;
            this.gradientDirty = true;
        }
       return  emo.commonkit.FillAttrKit.setFillAlpha(t, start, len, value);
    }

    /**
     * 构建填充
     */
    public int buildSolidFill(AttributeTable t, int start, int len, int op, com.android.a.a.g color, int tColor, int bufferZ0, int bufferZ1, int bufferZ2, int bufferZ3) {
        // All three caches are marked stale before the write, so the next computePaint,
        // getLineColor and getFillColor rebuild from the table. The setters below follow the same
        // pattern.
        this.dirty = true;
        this.paintDirty = true;
        this.gradientDirty = true;
        return emo.commonkit.FillAttrKit.buildSolidFill(t, start, len, op, color, tColor, bufferZ0, bufferZ1, bufferZ2, bufferZ3);
    }


    /**
     * 构建填充
     */
    public int buildTwoColorFill(AttributeTable t, int start, int len, int op, com.android.a.a.g color0, int style, com.android.a.a.g color1, int bufferZ0, int bufferZ1, int bufferZ2, int bufferZ3) {
        this.dirty = true;
        this.paintDirty = true;
        this.gradientDirty = true;
        return emo.commonkit.FillAttrKit.buildTwoColorFill(t, start, len, op, color0, style, color1, bufferZ0, bufferZ1, bufferZ2, bufferZ3);
    }



    /**
     * 生成填充（渐变）
     */
    public int buildGradientArrayFill(AttributeTable t, int start, int len, int op,
                                      com.android.a.a.g[] colors, float[] positions,
                                      int alpha, int style, int dirs, int background) {
        this.dirty = true;
        this.paintDirty = true;
        this.gradientDirty = true;
        return emo.commonkit.FillAttrKit.buildGradientArrayFill(t, start, len, op,
                colors, positions, alpha, style, dirs, background);
    }

    public int setFillPaint(AttributeTable t, int start, int len, com.android.a.a.aa p) {
        this.dirty = true;
        this.paintDirty = true;
        this.gradientDirty = true;
        return emo.commonkit.FillAttrKit.setFillPaint(t, start, len, p);
    }

    public int setFillColor(AttributeTable t, int start, int len, com.android.a.a.g c) {
        this.dirty = true;
        this.paintDirty = true;
        this.gradientDirty = true;
        return emo.commonkit.FillAttrKit.setFillColor(t, start, len, c);
    }

    public int setFillFlag(AttributeTable t, int start, int len, boolean flagOn) {
        this.dirty = true;
        this.paintDirty = true;
        this.gradientDirty = true;
        return emo.commonkit.FillAttrKit.setFillFlag(t, start, len, flagOn);
    }


    public int setFillVariant(AttributeTable t, int start, int len, int variant) {
        this.dirty = true;
        this.paintDirty = true;
        this.gradientDirty = true;
        return emo.commonkit.FillAttrKit.setFillVariant(t, start, len, variant);
    }

    /** Writes the fill type (-219, read by FillAttrKit.getFillTypeIndex); the caches are invalidated. */
    public int applyFillType(AttributeTable t, int start, int len, int type) {
        this.dirty = true;
        this.paintDirty = true;
        this.gradientDirty = true;
        return emo.commonkit.FillAttrKit.setFillType(t, start, len, type);
    }

    /**
     * Reads back the flag setFillFlag writes (attribute -233) for the range; the given default
     * stands when the range holds no value.
     */
    public boolean getBooleanAttr(AttributeTable t, int start, int len, boolean defaultValue) {
        int v = emo.commonkit.FillAttrKit.getFillEnabled(t, start, len);
        // Any non-zero stored value reads as true.
        return v == -1 ? defaultValue : v != 0;
    }

     public int setFillPattern(AttributeTable t, int start, int len, boolean fillFlag) {
         this.dirty = true;
         this.paintDirty = true;
         this.gradientDirty = true;
         return emo.commonkit.FillAttrKit.setFillPattern(t, start, len, fillFlag);
     }

    public com.android.a.a.aa getPaint(AttributeTable t, int start, int len, com.android.a.a.ag bounds) {
        // Uses no marks, no scheme, fill type 0, no smart print and stage 0.
        return getPaint(t, start, len, bounds, false, null, 0, false ,0);
    }

    public com.android.a.a.aa getPaint(AttributeTable t, int start, int len, com.android.a.a.ag bounds, boolean bUseMark, ColorScheme book, int fillType, boolean smartPrint, int stage) {
        // Always passes false for spreadsheetCache.
        return computePaint(t, start, len, bounds, bUseMark, book, fillType,
                smartPrint, stage, false);
    }

    /**
     * Returns the cached paint, re-fitted to bounds, while nothing it depends on has changed;
     * otherwise it rebuilds with FillAttrKit.buildVectorPaint and stores the new bounds. Effect
     * index 1 or 3 returns null whenever ColorHelper.isEnabled() holds, whatever the cache state.
     */
    public com.android.a.a.aa computePaint(AttributeTable t, int start, int len, com.android.a.a.ag bounds,
                              boolean bUseMark, ColorScheme book, int fillType,
                              boolean smartPrint, int stage, boolean spreadsheetCache) {
        // 如果主题变化，设置位图脏,会触发脏位图重新生成
        if (!dirty && this.fillType != fillType) {
            dirty = true;
            this.fillType = fillType;
            fillScheme = book;
        } else if (!dirty && (fillScheme != null || book != null) && (fillScheme == null || book == null || !fillScheme.equals(book))) {
            dirty = true;
            fillScheme = book;
            this.fillType = fillType;
        }


        // A different range or a solid fill forces a rebuild, so a solid fill is rebuilt on every
        // call. The range is recorded even when the cache was already dirty.
        if(!dirty && (cachedRow != start || cachedCol != len
                || FillAttrKit.isFillSolid(t, start, len))) {
            dirty = true;
        }
        cachedRow = start;
        cachedCol = len;

        // 获取边界
        com.android.a.a.ae rect = null;
        if (bounds != null) {
            // An ae is used as it is; any other ag is reduced to its getBounds() rectangle. Below,
            // rect.c and rect.d serve as width and height.
            rect = (bounds instanceof com.android.a.a.ae) ? (com.android.a.a.ae) bounds : bounds.getBounds();
        }

        int newType	= FillAttrKit.getFillEffectIndex(t, start, len);
        // Effect index 1 or 3 gives null while ColorHelper is enabled; otherwise it forces a
        // rebuild.
        if(newType == 1
        || newType == 3) {
            // 启用时直接返回null
            if(ColorHelper.isEnabled()) {
                return null;
            }

            dirty = true;
        }
        // With no cached paint, either at first use or after release, a rebuild is always needed.
        if(null == paint) {
            dirty = true;
        }

        if(!dirty) {
            // Fill type 2 and CellTextUtil.defaultIndex bypass the cached paint and get a fixed
            // colour below.
            if(fillType != 2 &&  fillType != CellTextUtil.defaultIndex) {
                // Adjusting the cached paint needs a paint, a target rectangle and a non-empty
                // stored size.
                if(paint != null && rect != null
                        && boundsWidth != 0 && boundsHeight != 0)  {

                    int		model = -1;
                    if(newType == 3) {
                        model = emo.commonkit.FillAttrKit.getFillType(t, start, len);
                    }

                    // For a texture, bounds identical to the stored ones return the cached paint
                    // unchanged.
                    if(paint instanceof TexturePaint
                            && (newType == 0 || newType == 1 || newType == 3)) {
                        if(	 rect.a == boundsLeft
                                && rect.b == boundsTop
                                && rect.c == boundsWidth
                                && rect.d == boundsHeight) {
                            return paint;
                        }
                        TexturePaint tp = (TexturePaint)paint;
                        if(	 rect.a != boundsLeft
                                || rect.b != boundsTop
                                || rect.c != boundsWidth
                                || rect.d != boundsHeight) {
                            // 宽高未超出原范围时复用原图片
                            if(rect.c <= boundsWidth && rect.d <= boundsHeight) {
                                // A new rectangle that fits inside the stored size reuses the
                                // existing texture image and only places it again, so the bitmap
                                // is not rebuilt.
                                com.android.a.a.e.e image = tp.getImage();
                                if((newType == 1 && model != 3)
                                        || (newType == 3 && model == 1)) {
                                    boundsLeft = rect.a;
                                    boundsTop = rect.b;
                                    // Crop left and top are converted from points to pixels and
                                    // rounded half up: 3.2 points at 2 pixels per point gives
                                    // (int)(6.4 + 0.5) = 6. Crop right and bottom are passed on
                                    // unconverted.
                                    paint = FillAttrKit.makeTexturePaint(image, rect,
                                            (int)(FillAttrKit.getCropLeft(t, start, len)*MeasureUtil.pixelsPerPoint + 0.5f),
                                            (int)(FillAttrKit.getCropTop(t, start, len)*MeasureUtil.pixelsPerPoint + 0.5f),
                                            FillAttrKit.getCropRight(t, start, len),
                                            FillAttrKit.getCropBottom(t, start, len),
                                            FillAttrKit.getFillGrayscale(t, start, len),
                                            FillAttrKit.getFillSharpness(t, start, len));
                                    return paint;
                                }
                                if(model == 2) {
                                    boundsLeft = rect.a;
                                    boundsTop = rect.b;
                                    boundsWidth = rect.c;
                                    boundsHeight = rect.d;

                                    com.android.a.a.ae rNew = new com.android.a.a.ae(
                                            boundsLeft, boundsTop,
                                            boundsWidth, boundsHeight);
                                    rNew = emo.commonkit.FillAttrKit.fitRectToImage(rNew, image);

                                    tp = new TexturePaint(image, rNew);
                                    paint = tp;
                                    return paint;
                                }
                                // 进行拉伸变化
                                int left = 0, top = 0, right = 0, bottom = 0;
                                // Margins are percentages of the bounds: 10% of a 200-wide rect
                                // gives left = 20. The local top holds -537, the right inset
                                // (scaled by width), and right holds -538, the top inset (scaled
                                // by height): makeTexturePaint takes left, right, top, bottom,
                                // as FillAttrKit's own createCroppedTexture calls do.
                                float l = FillAttrKit.getGradientMarginLeft(t, start, len);
                                if(l != 0) {
                                    left = (int)(rect.c * l / 100f);
                                }
                                float tmp = FillAttrKit.getGradientMarginTop(t, start, len);
                                if(tmp != 0) {
                                    top = (int)(rect.c * tmp / 100f);
                                }
                                tmp = FillAttrKit.getGradientMarginRight(t, start, len);
                                if(tmp != 0) {
                                    // Fractions are truncated: with an 80-high rect and a 12.5
                                    // margin, (int)(80 * 12.5 / 100) = 10.
                                    right = (int)(rect.d * tmp / 100f);
                                }
                                tmp = FillAttrKit.getGradientMarginBottom(t, start, len);
                                if(tmp != 0) {
                                    bottom = (int)(rect.d * tmp / 100f);
                                }

                                // The replacement keeps the option and alpha of the texture it
                                // replaces.
                                model = tp.getOption();
                                int alpha = tp.getAlpha();
                                paint = FillAttrKit.makeTexturePaint(image, rect, left, top, right, bottom, model, alpha);
                            } else if(newType == 0 || (newType == 1 && model != 3)
                                    || (newType == 3 && model == 1)) {
                                // A rectangle larger than the stored size rebuilds the shaded
                                // bitmap for the new bounds.
                                if(newType == 0) {
                                    // 重新构造填充
                                    paint = new TexturePaint(emo.image.ShapePaints.createShadedBitmap(t, start, len, bounds, book, fillType, false), rect);
                                } else {
                                    com.android.a.a.e.e image = null;
                                    if(newType == 1) {
                                        image = FillAttrKit.getFillBitmap(t, start, len);
                                    } else if(newType == 3) {

                                        // 获取图片
                                        boolean toProtect = (emo.commonkit.FillAttrKit.getTransparencyMode(t,
                                                start, len) == 0);
                                        // Transparency mode 0 sets the protect flag passed to
                                        // loadImageFromRef.
                                        image = emo.commonkit.FillAttrKit.loadImageFromRef(emo.commonkit.FillAttrKit.getFillImageRef(t, start, len),
                                                emo.commonkit.FillAttrKit.getFillImagePath(t, start, len), toProtect);
                                    }
                                    if(image != null) {
                                        // Fill type 1 draws a grey copy of the image into a new
                                        // bitmap of the same size.
                                        com.android.a.a.e.e nBitmap = fillType == 1 ? ColorHelper.toGrayImage(image, new com.android.a.a.e.e(
                                                image.getWidth(),
                                                image.getHeight(), 6), true) : image;
                                        image = nBitmap;

                                        paint = FillAttrKit.makeTexturePaint(image, rect,
                                                (int)(FillAttrKit.getCropLeft(t, start, len)*MeasureUtil.pixelsPerPoint + 0.5f),
                                                (int)(FillAttrKit.getCropTop(t, start, len)*MeasureUtil.pixelsPerPoint + 0.5f),
                                                FillAttrKit.getCropRight(t, start, len),
                                                FillAttrKit.getCropBottom(t, start, len),
                                                FillAttrKit.getFillGrayscale(t, start, len),
                                                FillAttrKit.getFillSharpness(t, start, len));

                                    }
                                }
                            } else {
                                // 获取图片
                                boolean toProtect = (emo.commonkit.FillAttrKit.getTransparencyMode(t,
                                        start, len) == 0);
                                com.android.a.a.e.e source = emo.commonkit.FillAttrKit.loadImageFromRef(emo.commonkit.FillAttrKit.getFillImageRef(t, start, len),
                                        emo.commonkit.FillAttrKit.getFillImagePath(t, start, len), toProtect);
                                if(source != null) {
                                    com.android.a.a.e.e effected = FillAttrKit.applyImageEffects(source, t, start, len);
                                    com.android.a.a.ae target = model != 2 ? rect
                                            : new com.android.a.a.ae(rect.a, rect.b, rect.c, rect.d);
                                    if(model == 2) {
                                        target = FillAttrKit.fitRectToImage(target, effected);
                                    }
                                    // The previous texture image is reused while the fitted target
                                    // still lies within the stored size. Otherwise the effected
                                    // image is used, greyed for fill type 1.
                                    com.android.a.a.e.e image = target.c <= boundsWidth && target.d <= boundsHeight
                                            ? tp.getImage()
                                            : fillType == 1 ? ColorHelper.toGrayImage(effected, new com.android.a.a.e.e(
                                                    effected.getWidth(),
                                                    effected.getHeight(), 6), true)
                                            : effected;

                                    // 进行拉伸变化
                                    int left = 0, top = 0, right = 0, bottom = 0;
                                    float l = FillAttrKit.getGradientMarginLeft(t, start, len);
                                    if(l != 0) {
                                        left = (int)(rect.c * l / 100f);
                                    }
                                    float tmp = FillAttrKit.getGradientMarginTop(t, start, len);
                                    if(tmp != 0) {
                                        top = (int)(rect.c * tmp / 100f);
                                    }
                                    tmp = FillAttrKit.getGradientMarginRight(t, start, len);
                                    if(tmp != 0) {
                                        right = (int)(rect.d * tmp / 100f);
                                    }
                                    tmp = FillAttrKit.getGradientMarginBottom(t, start, len);
                                    if(tmp != 0) {
                                        bottom = (int)(rect.d * tmp / 100f);
                                    }

                                    paint = FillAttrKit.makeTexturePaint(image, target, left, top, right, bottom, model, 0);
                                }
                            }

                            // Whichever branch ran, the new rectangle becomes the stored bounds,
                            // so the next call with the same rectangle returns this paint at once.
                            boundsLeft = rect.a;
                            boundsTop = rect.b;
                            boundsWidth = rect.c;
                            boundsHeight = rect.d;
                        }
                    } else if(paint instanceof TexturePaint
                            && FillAttrKit.getFillTransformFlag(t, start, len) == 3) {
                        if(	 rect.a == boundsLeft
                                && rect.b == boundsTop
                                && rect.c == boundsWidth
                                && rect.d == boundsHeight) {
                            return paint;
                        }
                        if(	rect.a != boundsLeft
                                || rect.b != boundsTop
                                || rect.c != boundsWidth
                                || rect.d != boundsHeight) {
                            paint = new TexturePaint(emo.image.ShapePaints.createShadedBitmap(t, start, len, bounds, book, fillType, false), rect);
                        }
                    } else if (paint instanceof GradientSpec) {
                        // Gradients are re-bounded in place: the same object is kept and returned,
                        // so any holder of it sees the new bounds.
                        GradientSpec linear = (GradientSpec) paint;
                        linear.setBounds(rect);
                        paint = linear;
                    } else if (paint instanceof ExtendedGradientSpec) {
                        ExtendedGradientSpec extended = (ExtendedGradientSpec) paint;
                        extended.setBounds(rect);
                        paint = extended;
                    }
                } else if(paint != null && rect != null
                        && (boundsWidth == 0 || boundsHeight == 0)
                        && paint instanceof GradientSpec) {
                    GradientSpec linear = (GradientSpec) paint;
                    linear.setBounds(rect);
                    paint = linear;
                }

                return paint;
            }
            // 固定颜色填充
            com.android.a.a.g color;
            // Stage 2 picks g.stageColor and any other stage picks g.defaultColor. The colour also
            // becomes the cached paint.
            if(stage == 2) {
                color = com.android.a.a.g.stageColor;
            } else {
                color = com.android.a.a.g.defaultColor;
            }
            paint = color;
            return color;
        }

        // Full rebuild. buildVectorPaint receives the arguments plus mode == 1 and a fixed false.
        // Its result is cached even when null, and a null paint forces another rebuild on the next
        // call.
        paint = emo.commonkit.FillAttrKit.buildVectorPaint(t, start, len, bounds, bUseMark, book,	fillType, smartPrint, stage,
                (mode == 1),false,  spreadsheetCache);
        dirty = false;
        // Without bounds, the stored rectangle from the previous build is kept.
        if(rect != null) {
            boundsLeft = rect.a;
            boundsTop = rect.b;
            boundsWidth = rect.c;
            boundsHeight = rect.d;
        }
        return paint;
    }

    public com.android.a.a.g getFillColor(AttributeTable t, int start, int len, ColorScheme book, int flags) {
        // 样式发生变化,需要对缓存数据进行处理
        if(cachedDepth != flags) {
            gradientDirty = true;
            cachedDepth = flags;
        } else if ((borderScheme != null || book != null) && (borderScheme == null || book == null || !borderScheme.equals(book))) {
            // The scheme is compared only when flags are unchanged. A call that changes both
            // records the flags but not the scheme, so the next call sees the scheme change and
            // recomputes once more.
            borderScheme = book;
            gradientDirty = true;
        }

        // gradientDirty starts false, so the first call recomputes only because a key differs from
        // its starting value or a scheme is given.
        if(!gradientDirty && (cachedEndRow != start || cachedEndCol != len
                || FillAttrKit.isFillSolid(t, start, len)) ) {
            gradientDirty = true;
        }
        cachedEndRow = start;
        cachedEndCol = len;

        if(gradientDirty) {
            // The flag is cleared before the lookup, and the result is cached even when null.
            gradientDirty = false;
            gradientColor = emo.commonkit.FillAttrKit.getFillSummaryColor(t, start, len, book, flags); // choice: the colour standing for the whole fill (getFillSummaryColor)
            return gradientColor;
        } else {
            return gradientColor;
        }
    }

    /**
     * 获取颜色，参数未变化时使用缓存
     */
    public com.android.a.a.g getLineColor(AttributeTable t, int start, int len, ColorScheme book, int lineType, int schemeBottom) {
        // 样式发生变化,需要对缓存数据进行处理
        if(cachedMode != lineType) {
            // Keys are checked in the same order as in getFillColor: lineType first, and the
            // scheme only when lineType is unchanged.
            paintDirty = true;
            cachedMode = lineType;
        } else if ((lineScheme != null || book != null) && (lineScheme == null || book == null || !lineScheme.equals(book))) {
            lineScheme = book;
            paintDirty = true;
        }

        // schemeBottom is not part of the key, so a call that differs only in schemeBottom returns
        // the cached colour.
        if(!paintDirty && (cachedStartRow != start || cachedStartCol != len
                || FillAttrKit.isFillSolid(t, start, len)) ) {
            paintDirty = true;
        }
        cachedStartRow = start;
        cachedStartCol = len;


        if(paintDirty) {
            paintDirty = false;
            // lineType is passed as the colour mode and schemeBottom as the fill mode.
            lineColor = emo.commonkit.FillAttrKit.getFillColorWithMode(t, start, len, book, lineType, schemeBottom);
            return lineColor;
        }

        return lineColor;
    }

    public void invalidate() {
        // Marks all three caches stale without dropping them, so each getter rebuilds from the
        // table on its next call.
        dirty = true;
        paintDirty = true;
        gradientDirty = true;
    }

    public boolean isTransparent(AttributeTable a, int index, int len) {
        // The result is FillAttrKit.isFillTransparent for the range. A non-transparent range is
        // stored as the key of the paint and line-colour caches, but not the fill-colour cache, so
        // a following computePaint or getLineColor on it does not count as a range change.
        boolean solid = emo.commonkit.FillAttrKit.isFillTransparent(a, index, len);
        if(!solid) {
            cachedRow = index;
            cachedCol = len;
            cachedStartRow = index;
            cachedStartCol = len;
        }
        return solid;
    }

    public void release() {
        // The dirty flags are left as they are. computePaint still rebuilds, because a null paint
        // forces it, but getLineColor and getFillColor return null until a setter, invalidate or a
        // key change raises their flag.
        fillScheme = null;
        paint = null;

        lineScheme = null;
        lineColor = null;

        borderScheme = null;
        gradientColor = null;
    }

    /** Whether the range carries a fill (see FillAttrKit.hasFill). */
    public boolean hasFill(AttributeTable t, int start, int len) {
        return emo.commonkit.FillAttrKit.hasFill(t, start, len);
    }

    /**
     * The fill colour of the range resolved against the colour scheme: a scheme colour index
     * gives the scheme's colour; colorMode is the colour conversion (0 as is) and fillMode what a
     * solid-flagged fill reports (1 the highlight colour, 2 the muted colour); see
     * FillAttrKit.getFillColorWithMode. Not cached, unlike the painter's colour getters.
     */
    public com.android.a.a.g resolveColor(AttributeTable t, int start, int len, ColorScheme book, int colorMode,
            int fillMode) {
        return emo.commonkit.FillAttrKit.getFillColorWithMode(t, start, len, book, colorMode, fillMode);
    }
}
