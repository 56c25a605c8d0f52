/*
 * Builds shadow, mirrored-copy and glow layers for a drawing shape as off-screen CellFrame
 * bitmaps. Settings arrive through the four setters or the public fields, and computeHash folds
 * every one of these fields into a single int. composeShadow and the two glow methods take an
 * already rendered shape frame and return either a new frame or the input unchanged.
 * drawShadowImage and drawInnerShadow paint the cast and inner shadows, and buildOffsetTransform
 * and buildTransform supply the geometry that places those copies. The frames built here keep
 * their left and top origin in RowStart and ColStart, their extents in RowEnd and ColEnd, and the
 * horizontal and vertical padding around the content in BorderStyle and FillStyle.
 */
package app.shape.edit;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

import com.android.a.a.ae;
import com.android.a.a.af;
import com.android.a.a.ag;
import com.android.a.a.c_2;
import com.android.a.a.e_2;
import com.android.internal.awt.AndroidGraphics2D;

import emo.main.MainTool;

/**
 * A mutable holder of effect settings plus the render routines that read them. The methods keep
 * nothing between calls beyond these fields, so one instance can render several layers in a row as
 * long as the fields stay unchanged in between.
 */
public class ShadowEffect {
    /**
     * Colour of the cast and inner shadows; drawShadowImage returns null when it is null.
     */
    public com.android.a.a.g shadowColor;
    public int offsetMode;
    /**
     * Scale terms passed into the first and fourth slots of the matrix built by
     * buildOffsetTransform, swapped in direction cases 1 and 3.
     */
    public float gradientScaleX;
    public float gradientScaleY;
    /**
     * Shear terms for buildOffsetTransform; only the shouldMove branch multiplies gradientPosX by
     * 2.5 first.
     */
    public float gradientPosX;
    public float gradientPosY;
    /**
     * Blur strength for drawShadowImage, which passes the full value to blurBitmap and adds it to
     * the padding, and for drawInnerShadow, which uses half of it as the BlurMaskFilter radius;
     * values below 1 skip the blur in both.
     */
    public float blurRadius;
    /**
     * Shadow direction in degrees, converted to radians as angle / 180 * PI; drawInnerShadow adds
     * 180 degrees and buildOffsetTransform adds 0, 90, 180 or -90 depending on shadowDirection.
     */
    public float shadowAngle;
    /**
     * Offset distance: the x and y shifts are shadowLength times the cosine and sine of the angle,
     * so 10 at 60 degrees gives about (5, 8.66).
     */
    public float shadowLength;
    /**
     * Zero turns the outer glow off; any other value lets applyOuterGlow run and adds half of
     * outerGlowSize to drawShadowImage's padding.
     */
    public int outerGlowEnabled;
    public com.android.a.a.g outerGlowColor;
    public int outerGlowAlpha;
    /**
     * Glow width in pixels: applyOuterGlow grows the frame by this amount on every side and runs
     * only when it is at least 1.
     */
    public float outerGlowSize;
    /**
     * applyInnerGlow runs only when this is non-zero and innerGlowRadius is at least 1.
     */
    public int innerGlowEnabled;
    /**
     * Sets the stamp kernel to (int)(2 * radius) pixels on each side and the number of rings drawn
     * into it.
     */
    public float innerGlowRadius;
    /**
     * Zero makes both compose paths return null before doing any work.
     */
    public int gradientShadowEnabled;
    /**
     * Transparency percent of the mirrored copy at its strongest point: the fill alpha is (100 -
     * offsetAlpha) / 100, so 30 gives 0.7. Only composeGradientShadow clamps that alpha to 0..1.
     */
    public int offsetAlpha;
    /**
     * Percent of the frame's length that the fade covers; 0 is read as 100, so the fade then spans
     * the whole frame.
     */
    public float offsetScale;
    /**
     * Gap between the shape and its mirrored copy. buildTransform applies it after the flip, and
     * the single-frame branch of composeGradientShadow adds it to the copy's top.
     */
    public float offsetOffset;
    /**
     * Blur for the mirrored copy. Both compose paths widen the padding to blurAmount * 2, or * 1.5
     * above 50, rounded, and blur only when it is at least 1. The offset path halves it first; the
     * gradient path passes it whole.
     */
    public float blurAmount;
    /**
     * 1 and 3 mirror the copy left to right in composeOffsetShadow, while 2 and any other value
     * mirror it top to bottom. buildTransform and the shouldMove-false branch of
     * buildOffsetTransform branch on the same values.
     */
    public int shadowDirection;
    /**
     * Set only through setGradientParams. buildOffsetTransform returns null unless this is 1,
     * which in turn makes drawShadowImage return null.
     */
    private int gradientType;
    /**
     * Picks the anchor point on the shape's bounds in buildOffsetTransform: 0 to 7 select fixed
     * points, and any other value falls to the default case.
     */
    private int gradientDirection;

    /**
     * Folds each field into one int with a multiply-by-31 chain; int overflow simply wraps. Floats
     * are multiplied by 13 and truncated, so settings closer than about 1/13 can hash alike:
     * blurRadius 2.0 and 2.05 both add 26. Null colours add 0, and shadowDirection is added last
     * as shadowDirection * 13 with no further multiply.
     */
    public int computeHash() {
        // The glow settings, the inner-glow settings and the two private gradient fields are
        // folded first, and their partial result v then seeds the shadow chain below.
        int base = outerGlowEnabled * 31;
        com.android.a.a.g glowColor = outerGlowColor;
        int v = (((((((base + (glowColor == null ? 0 : glowColor.hashCode())) * 31 + outerGlowAlpha) * 31
                + (int) (outerGlowSize * 13.0F)) * 31 + innerGlowEnabled) * 31 + (int) (innerGlowRadius * 31.0F)) * 31
                + gradientType) * 31 + gradientDirection) * 31;
        com.android.a.a.g color = shadowColor;
        return ((((((((((((((v + (color != null ? color.hashCode() : 0)) * 31 + offsetMode) * 31
                + (int) (gradientScaleX * 13.0F)) * 31 + (int) (gradientScaleY * 13.0F)) * 31
                + (int) (gradientPosX * 13.0F)) * 31 + (int) (gradientPosY * 13.0F)) * 31
                + (int) (blurRadius * 13.0F)) * 31 + (int) (shadowAngle * 13.0F)) * 31
                + (int) (shadowLength * 13.0F)) * 31 + gradientShadowEnabled) * 31 + offsetAlpha) * 31
                + (int) (offsetScale * 13.0F)) * 31 + (int) (offsetOffset * 13.0F)) * 31
                + (int) (blurAmount * 13.0F)) * 31 + shadowDirection * 13;
    }

    /**
     * Dispatches on the gradient flag alone. Both targets return null when gradientShadowEnabled
     * is zero or sourceCont is null, and use extraCont only when sourceCont is also present.
     */
    public CellFrame composeShadow(
            ag sourceShape, CellFrame sourceCont,
            CellFrame extraCont, boolean gradient) {
        if (gradient) {
            return composeGradientShadow(sourceShape, sourceCont,
                    extraCont);
        }

        return composeOffsetShadow(sourceShape, sourceCont, extraCont);
    }

    /**
     * Returns a new frame with the same size and placement as originalShape, with faint white
     * rings stamped along the shape's edges. The edges come from a Laplacian of the
     * opaque/transparent mask. When the inner glow is off or its radius is under 1, originalShape
     * itself comes back.
     */
    public CellFrame applyInnerGlow(ag shape, CellFrame originalShape) {

        if (this.innerGlowEnabled != 0 && this.innerGlowRadius >= 1.0F) {
            // The copy takes the same j() and n() values, type argument 2 and every placement
            // field, so callers can position it exactly as they did originalShape.
            CellFrame temp = new CellFrame(originalShape.j(), originalShape.n(),
                    2);
            temp.setRowStart(originalShape.getRowStart());
            temp.setColStart(originalShape.getColStart());
            temp.setRowEnd(originalShape.getRowEnd());
            temp.setColEnd(originalShape.getColEnd());
            temp.setBorderStyle(originalShape.getBorderStyle());
            temp.setFillStyle(originalShape.getFillStyle());
            temp.setLeftMargin(originalShape.getLeftMargin());
            temp.setTopMargin(originalShape.getTopMargin());
            temp.setRightMargin(originalShape.getRightMargin());
            temp.setBottomMargin(originalShape.getBottomMargin());

            int width = originalShape.j();
            int height = originalShape.n();

            int[] pixels = originalShape.a(0, 0, width, height, null, 0, width);

            // Opaque pixels become 255, transparent ones 0
            int[] alphaMask = new int[width * height];
            for (int i = 0; i < pixels.length; i++) {
                // Any non-zero alpha byte counts as opaque. The signed shift keeps the sign bit,
                // so alpha 0x80 yields -128 here, which is still non-zero and maps to 255.
                alphaMask[i] = (pixels[i] & 0xFF000000) >> 24 != 0 ? 255 : 0;
            }

            // The map's border rows and columns stay 0, and the stamping loop below skips them as
            // well.
            float[] edgeMap = edgeMap(alphaMask, width, height);

            // The peak edge strength normalises the map, so the >= 50 test below is relative. With
            // peak 1020 the scale is 0.25, and a pixel needs raw strength of at least 198, because
            // Math.round lifts 49.5 to 50.
            float maxEdge = edgeMap[0];
            for (int i = 1; i < edgeMap.length; i++) {
                if (edgeMap[i] > maxEdge)
                    maxEdge = edgeMap[i];
            }
            // When the mask has both opaque and clear pixels inside its border, the peak is a
            // multiple of 255 between 255 and 2040, so scale lies between 0.125 and 1.
            float scale = 255.0F / maxEdge;

            float radius = this.innerGlowRadius;
            // Ring alpha drops linearly from 30 at i = 0 towards 0. Radius 5 gives 30, 24, 18, 12
            // and 6. Radius 5.5 also runs i = 5, and that ring gets (int)2.7 = 2.
            float alphaStep = 30.0f / radius;

            // The kernel is (int)(2 * radius) pixels square; radius 5.5 gives 11, whose centre at
            // 5.5 matches the offset used when stamping below.
            com.android.a.a.e.e glowKernel = new com.android.a.a.e.e(
                    (int) (this.innerGlowRadius * 2.0F),
                    (int) (this.innerGlowRadius * 2.0F),
                    2);
            com.android.a.a.q tmp = (com.android.a.a.q) glowKernel.getGraphics();
            tmp.setRenderingHint(af.b,
                    af.c);
            tmp.setStroke(new e_2(2.0F));

            // Concentric rings fading out towards the border of the kernel
            for (int i = 0; i < radius; i++) {
                float size = i * 2;
                // If the first two arguments are read as an origin and the last two as a size,
                // every ring stays centred on (radius, radius) whatever i is, because (radius - i)
                // + 2i / 2 = radius.
                com.android.a.a.d.g.b ellipse = new com.android.a.a.d.g.b(
                        this.innerGlowRadius - i,
                        this.innerGlowRadius - i,
                        size, size);
                tmp.setColor(new com.android.a.a.g(255, 255, 255, (int) (30.0F - i
                        * alphaStep)));
                tmp.draw(ellipse);
            }
            // The kernel's graphics are released before the kernel is drawn into temp.
            tmp.dispose();

            com.android.a.a.q g2d = (com.android.a.a.q) temp.getGraphics();
            // The shape is drawn first, unchanged; the rings then go over it under composite
            // c_2.i, set on the next line.
            g2d.drawImage(originalShape, 0, 0, null);

            g2d.setComposite(c_2.i);
            // The loops skip the outer one-pixel border, where edgeMap holds 0 because the
            // Laplacian was never computed there.
            for (int r = 1; r < height - 1; r++) {
                for (int c = 1; c < width - 1; c++) {
                    if (Math.round((edgeMap[r * width + c] * scale)) >= 50) {
                        // Offsetting by the radius centres the kernel on pixel (c, r); radius 4 at
                        // column 10 draws the kernel from column 6.
                        g2d.drawImage(glowKernel,
                                (int) (c - this.innerGlowRadius),
                                (int) (r - this.innerGlowRadius), null);
                    }
                }
            }

            g2d.dispose();

            // The caller receives temp; originalShape is only read, never drawn into.
            return temp;
        }

        // Inner glow off or radius below 1: the input frame is returned as it was.
        return originalShape;
    }

    /**
     * Renders the cast shadow. The source layer's alpha, optionally blurred, is passed through
     * buildOffsetTransform and painted in shadowColor into a new frame padded for blur and outer
     * glow. Returns null when the shape or the layer is null, when buildOffsetTransform yields
     * null (any gradientType other than 1), or when shadowColor is null.
     */
    public CellFrame drawShadowImage(
            emo.drawing.shape.ShapeObject shapeModel,
            ag sourceShape,
            CellFrame sourceLayer,
            double scaleX,
            double scaleY,
            com.android.a.a.d.n region,
            boolean flipped,
            boolean printing,
            int viewX,
            int viewY,
            boolean clipped) {

        if (sourceShape == null || sourceLayer == null) {
            return null;
        }

        // shouldMove true selects the angled offset, with the anchor chosen only by
        // gradientDirection.
        com.android.a.a.d.a transform = buildOffsetTransform(sourceShape, true);
        if (transform == null) {
            return null;
        }

        if (this.shadowColor == null) {
            return null;
        }

        // transform.a is applied to the shape's bounds. If the result is already an ae it is used
        // as is; otherwise its getBounds() gives the box the shadow frame is sized from.
        ag transformedBounds = transform
                .a(sourceShape.getBounds());

        ae visibleBounds;
        if (transformedBounds instanceof ae) {
            visibleBounds = (ae) transformedBounds;
        } else {
            visibleBounds = transformedBounds.getBounds();
        }

        // Padding covers the blur spread plus half the glow size. Glow size 20 and blur 8 give (10
        // + 8) * 2 + 0.5 = 36.5, stored as 36. Above 50 the factor drops to 1.5, so 40 + 20 gives
        // 90.
        float glowPadding = 0;
        float padFactor = 2.0f;
        if (this.outerGlowEnabled != 0) {
            glowPadding = this.outerGlowSize / 2;
        }

        float blur = this.blurRadius;
        if ((glowPadding + blur) > 50) {
            padFactor = 1.5f;
        }
        int horizontalPadding = (int) ((glowPadding + blur) * padFactor + 0.5);
        // A zero padding is raised to 1 so the frame always keeps a margin.
        if (horizontalPadding == 0) {
            horizontalPadding = 1;
        }
        int verticalPadding = (int) ((glowPadding + blur) * padFactor + 0.5);
        if (verticalPadding == 0) {
            verticalPadding = 1;
        }

        // Frame size is the box's c and d plus padding on both sides. The box goes into the
        // placement fields and the padding into BorderStyle and FillStyle, which is how the other
        // frames here record padding.
        int targetWidth = visibleBounds.c + horizontalPadding * 2;
        int targetHeight = visibleBounds.d + verticalPadding * 2;

        CellFrame result = new CellFrame(targetWidth,
                targetHeight, 2);
        result.setRowStart(visibleBounds.a);
        result.setColStart(visibleBounds.b);
        result.setRowEnd(visibleBounds.c);
        result.setColEnd(visibleBounds.d);
        result.setBorderStyle(horizontalPadding);
        result.setFillStyle(verticalPadding);
        result.setLeftMargin(
                sourceLayer.getLeftMargin());
        result.setTopMargin(sourceLayer.getTopMargin());
        result.setRightMargin(
                sourceLayer.getRightMargin());
        result.setBottomMargin(
                sourceLayer.getBottomMargin());

        // Two offsets are combined into transform around it. The first is the source layer's
        // origin less its padding, which places the layer's pixel (0,0) where its content sits.
        // After j(), the same object is reused with the negated padded origin of the new frame, so
        // the shadow lands inside result after its padding.
        com.android.a.a.d.a contentOffset = new com.android.a.a.d.a();
        int xOffset = sourceLayer.getRowStart()
                - sourceLayer.getBorderStyle();
        int yOffset = sourceLayer.getColStart()
                - sourceLayer.getFillStyle();
        contentOffset.g(xOffset, yOffset);
        transform.b(contentOffset);

        contentOffset.j();
        contentOffset.g(-(visibleBounds.a() - horizontalPadding), -(visibleBounds.b() - verticalPadding));
        transform.c(contentOffset);

        Paint maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        // shadowColor.d() supplies the paint colour. Android tints the alpha-only bitmap from
        // extractAlpha with this colour when it is drawn.
        maskPaint.setColor(this.shadowColor.d());

        Matrix matrix = new Matrix();
        // AndroidGraphics2D.createMatrix turns the combined transform into the nine values that
        // Matrix.setValues expects.
        matrix.setValues(AndroidGraphics2D.createMatrix(transform));

        // Starts from the source layer's own bitmap; only the blur step replaces it with a new
        // one.
        Bitmap buffer = sourceLayer.c();

        if (this.blurRadius >= 1.0F) {
            // Large images are scaled down before blurring
            double ratio = sourceLayer.j() * sourceLayer.n() / 1920 / 1080;
            double sx = 1.0;
            if (ratio >= 1.0) {
                sx = Math.sqrt(ratio);
            }

            // blurBitmap receives the reduced size together with the full blurRadius.
            buffer = emo.image.ImageUtils.blurBitmap(
                    MainTool.getContext(), buffer, (int) (sourceLayer.j() / sx), (int) (sourceLayer.n() / sx),
                    this.blurRadius);
        }

        // extractAlpha keeps only coverage, so the shape's own colours drop out and the paint
        // colour takes their place.
        Bitmap alphaBuffer = buffer.extractAlpha();
        // Drawing on the Canvas from result.d() applies the Android matrix and paint built above.
        result.d().drawBitmap(alphaBuffer, matrix, maskPaint);

        return result;
    }

    /**
     * Paints the inner shadow into targetLayer's canvas and returns targetLayer itself. The shape
     * is moved opposite to shadowAngle + angleOffset by twice the scaled shadow length, the moved
     * copy is cut from the original, and the remaining band is drawn in shadowColor, clipped to
     * the original. Shapes whose bounds have c or d below 2 come back untouched.
     */
    public CellFrame drawInnerShadow(
            float angleOffset,
            ag sourceShape,
            CellFrame targetLayer,
            double scaleX,
            double scaleY) {

        ae sourceBounds = sourceShape.getBounds();
        if (sourceBounds.c >= 2 && sourceBounds.d >= 2) {
            // The + 1.0 inside the parentheses adds 180 degrees, turning the vector against the
            // shadow angle: angle 45, length 10 and scaleX 1 give 10 * cos 225 degrees, about
            // -7.07.
            float transX = (float) (this.shadowLength
                    * Math.cos(((this.shadowAngle + angleOffset) / 180.0 + 1.0) * Math.PI) * scaleX);
            float transY = (float) (this.shadowLength
                    * Math.sin(((this.shadowAngle + angleOffset) / 180.0 + 1.0) * Math.PI) * scaleY);

            com.android.a.a.d.a skewTransform =
                    new com.android.a.a.d.a();
            // skewTransform is loaded with twice the computed shift on each axis before being
            // applied to the shape.
            skewTransform.g(transX * 2.0F, transY * 2.0F);

            ag skewedShape = skewTransform.a(sourceShape);

            Path source = emo.image.ShapePaints.toAndroidPath(sourceShape);
            Path skewed = emo.image.ShapePaints.toAndroidPath(skewedShape);

            Path diff = new Path();
            // DIFFERENCE keeps the part of source that the moved copy does not cover, which is the
            // band along the edge facing away from the shift.
            diff.op(source, skewed, Path.Op.DIFFERENCE);

            Canvas pCanvas = targetLayer.d();

            Paint pPaint = new Paint();
            pPaint.setColor(this.shadowColor.d());
            pPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

            Matrix pMatrix = new Matrix();
            // Both axes get an extra +4 on top of the frame's origin and padding terms.
            pMatrix.setTranslate(-targetLayer.getRowStart() - targetLayer.getBorderStyle() + 4,
                    -targetLayer.getColStart() - targetLayer.getFillStyle() + 4);
            pCanvas.setMatrix(pMatrix);

            // Clipping to the original outline keeps the blurred band from spilling outside the
            // shape.
            pCanvas.clipPath(source);

            if (this.blurRadius >= 1.0F) {
                // BlurMaskFilter gets half of blurRadius, so 8 gives 4. The >= 1 check keeps that
                // radius at 0.5 or more, which keeps it positive.
                pPaint.setMaskFilter(new BlurMaskFilter(this.blurRadius / 2.0F, BlurMaskFilter.Blur.NORMAL));
            }

            pCanvas.drawPath(diff, pPaint);
        }

        return targetLayer;
    }

    /**
     * The only way to set the private gradientType and gradientDirection; the other arguments
     * overwrite public fields. No value is checked, so out-of-range directions reach the default
     * cases of buildOffsetTransform.
     */
    public void setGradientParams(int gradientType, int gradientDirection, com.android.a.a.g shadowColor,
            int offsetMode, float gradientScaleX, float gradientScaleY, float gradientPosX, float gradientPosY,
            float blurRadius, float shadowAngle, float shadowLength) {
        this.gradientType = gradientType;
        this.gradientDirection = gradientDirection;
        this.shadowColor = shadowColor;
        this.offsetMode = offsetMode;
        this.gradientScaleX = gradientScaleX;
        this.gradientScaleY = gradientScaleY;
        this.gradientPosX = gradientPosX;
        this.gradientPosY = gradientPosY;
        this.blurRadius = blurRadius;
        this.shadowAngle = shadowAngle;
        this.shadowLength = shadowLength;
    }

    /**
     * Stores the outer-glow settings. applyOuterGlow reads the enable flag, size and colour, and
     * the hash reads all four.
     */
    public void setGlowParams(int outerGlowEnabled, com.android.a.a.g outerGlowColor, int outerGlowAlpha,
            float outerGlowSize) {
        this.outerGlowEnabled = outerGlowEnabled;
        this.outerGlowColor = outerGlowColor;
        this.outerGlowAlpha = outerGlowAlpha;
        this.outerGlowSize = outerGlowSize;
    }

    /**
     * Both values are checked again in applyInnerGlow, which does nothing unless the flag is
     * non-zero and the radius is at least 1.
     */
    public void setInnerGlow(int innerGlowEnabled, float innerGlowRadius) {
        this.innerGlowEnabled = innerGlowEnabled;
        this.innerGlowRadius = innerGlowRadius;
    }

    /**
     * Sets the mirrored-copy settings that both compose paths read; gradientShadowEnabled 0 makes
     * them return null.
     */
    public void setShadowStyle(int gradientShadowEnabled, int offsetAlpha, float offsetScale, float offsetOffset,
            float blurAmount) {
        this.gradientShadowEnabled = gradientShadowEnabled;
        this.offsetAlpha = offsetAlpha;
        this.offsetScale = offsetScale;
        this.offsetOffset = offsetOffset;
        this.blurAmount = blurAmount;
    }

    /**
     * Returns the absolute 8-neighbour Laplacian of each pixel of a row-major mask, leaving the
     * outer one-pixel border at 0. With a 0/255 mask, solid interior and fully clear areas score
     * 0, and edge pixels score multiples of 255, up to 2040 for an isolated pixel.
     */
    protected float[] edgeMap(int[] pixels, int width, int height) {
        float[] edgeMap = new float[width * height];

        for (int r = 1; r < height - 1; r++) {
            for (int c = 1; c < width - 1; c++) {
                edgeMap[r * width + c] = Math.abs(laplacian(pixels,
                        width, c, r));
            }
        }

        return edgeMap;
    }

    /**
     * Row-major lookup with no bounds check; callers keep x and y between 1 and the size minus 2.
     */
    private int getPixel(int[] bands, int width, int x, int y) {
        return bands[y * width + x];
    }

    /**
     * Sum of the eight neighbours minus eight times the centre. An opaque pixel (255) with three
     * clear neighbours gives 5 * 255 - 8 * 255 = -765, and edgeMap stores 765.
     */
    private final int laplacian(int[] bands, int width, int x, int y) {
        return getPixel(bands, width, x, y - 1)
                + getPixel(bands, width, x, y + 1)
                + getPixel(bands, width, x + 1, y)
                + getPixel(bands, width, x - 1, y)
                + getPixel(bands, width, x - 1, y - 1)
                + getPixel(bands, width, x + 1, y - 1)
                + getPixel(bands, width, x - 1, y + 1)
                + getPixel(bands, width, x + 1, y + 1)
                - getPixel(bands, width, x, y) * 8;
    }

    /**
     * Wraps originalShape in a frame larger by outerGlowSize on every side, draws a glow from
     * ImageUtils.renderShadow at the back and the shape on top, then releases originalShape and
     * returns the new frame. With the glow off or smaller than 1, originalShape comes back
     * unchanged; otherwise the caller must stop using the frame it passed in.
     */
    public CellFrame applyOuterGlow(ag outerGlowShape, CellFrame originalShape) {

        if (this.outerGlowEnabled != 0 && this.outerGlowSize >= 1.0F) {
            // j() 100, n() 60 and size 10 give a 120 by 80 frame, and the padding grows from, say,
            // 2 to 12.
            int targetWidth = (int) (originalShape.j() + this.outerGlowSize * 2);
            int targetHeight = (int) (originalShape.n() + this.outerGlowSize * 2);
            CellFrame outLayer = new CellFrame(targetWidth,
                    targetHeight, 2);
            outLayer.setRowStart(originalShape.getRowStart());
            outLayer.setColStart(originalShape.getColStart());
            outLayer.setRowEnd(originalShape.getRowEnd());
            outLayer.setColEnd(originalShape.getColEnd());
            outLayer.setBorderStyle(
                    (int) (originalShape.getBorderStyle() + this.outerGlowSize));
            outLayer.setFillStyle(
                    (int) (originalShape.getFillStyle() + this.outerGlowSize));
            outLayer.setLeftMargin(
                    originalShape.getLeftMargin());
            outLayer.setTopMargin(originalShape.getTopMargin());
            outLayer.setRightMargin(
                    originalShape.getRightMargin());
            outLayer.setBottomMargin(
                    originalShape.getBottomMargin());

            com.android.a.a.q gLayer = (com.android.a.a.q) outLayer.getGraphics();

            // The original layer's origin less its padding tells renderShadow where
            // originalShape's pixel (0,0) sits.
            int x = outLayer.getRowStart() - originalShape.getBorderStyle();
            int y = outLayer.getColStart() - originalShape.getFillStyle();

            Bitmap image = emo.image.ImageUtils.renderShadow(outerGlowShape, x, y, originalShape.j(),
                    originalShape.n(), (int) this.outerGlowSize, this.outerGlowColor);

            // The glow bitmap goes in first at the frame's corner with no paint, so the shape
            // drawn next covers it.
            outLayer.d().drawBitmap(image, 0.0F, 0.0F, null);

            gLayer.setComposite(c_2.d);
            // The offset is the new padding minus the old one, which is (int)outerGlowSize when
            // the old padding is a whole number: size 10.7 places the shape 10 pixels in.
            gLayer.drawImage(originalShape, outLayer.getBorderStyle()
                    - originalShape.getBorderStyle(), outLayer.getFillStyle()
                    - originalShape.getFillStyle(), null);
            gLayer.dispose();

            originalShape.release(); // choice: a() frees the old layer image (release, not flush)
            originalShape = outLayer;
        }

        return originalShape;
    }

    /**
     * Builds the matrix that places the cast shadow: the gradientScale and gradientPos terms fill
     * its first four slots, and the last two are derived from an anchor point on the bounds plus a
     * (dx, dy) shift. Returns null for a null shape, and whenever gradientType is not 1, because
     * result is assigned only inside that branch.
     */
    public com.android.a.a.d.a buildOffsetTransform(
            ag sourceBounds, boolean shouldMove) {
        com.android.a.a.d.a result = null;
        if (sourceBounds == null) {
            return null;
        }

        // left, right, top and bottom come from the bounds as a, a + c, b and b + d; the switches
        // below overwrite some of them to pick the anchor.
        ae r = sourceBounds.getBounds();
        int left = r.a;
        int right = r.a + r.c;
        int top = r.b;
        int bottom = r.b + r.d;

        if (this.gradientType == 1) {
            if (shouldMove) {
                // Angle 90 and length 20 give dx close to 0 (about 1.2e-15) and dy = 20.
                float dx = (float) (this.shadowLength * Math.cos(this.shadowAngle
                        / 180.0 * Math.PI));
                float dy = (float) (this.shadowLength * Math.sin(this.shadowAngle
                        / 180.0 * Math.PI));
                // Anchor point of the shadow on the shape bounds
                switch (this.gradientDirection) {
                    case 0:
                        break;
                    case 1:
                        // Midpoints use int division and truncate: left 3 and right 8 give 5.
                        left = (right + left) / 2;
                        break;
                    case 2:
                        left = right;
                        break;
                    case 3:
                        top = (top + bottom) / 2;
                        break;
                    case 4:
                        left = (left + right) / 2;
                        top = (top + bottom) / 2;
                        break;
                    case 5:
                        top = (top + bottom) / 2;
                        left = right;
                        break;
                    case 6:
                        top = bottom;
                        break;
                    case 7:
                        left = (left + right) / 2;
                        top = bottom;
                        break;
                    default:
                        // Values outside 0 to 7 land here and anchor at (right, bottom).
                        left = right;
                        top = bottom;
                        break;
                }
                float scaleX = this.gradientScaleX;
                float scaleY = this.gradientScaleY;
                // Only this branch multiplies gradientPosX by 2.5; the other branches use it as
                // stored.
                float shearX = this.gradientPosX * 2.5F;
                float shearY = this.gradientPosY;
                float anchorX = left;
                float anchorY = top;
                // Reading the arguments as (m00, m10, m01, m11, m02, m12), the last two keep the
                // anchor fixed and then add (dx, dy). For example, scaleX 1, shearX 0.5, anchor
                // (0, 100) and dx 10 give m02 = 0 - 50 + 10 = -40, and 1 * 0 + 0.5 * 100 - 40 =
                // 10, which is the anchor's x plus dx.
                result = new com.android.a.a.d.a((double) scaleX, (double) shearY, (double) shearX,
                        (double) scaleY,
                        (double) ((1.0F - scaleX) * anchorX - shearX * anchorY + dx),
                        (double) (anchorY * (1.0F - scaleY) - anchorX * shearY + dy));
            } else {
                // Without shouldMove, both the angle and the anchor table turn with
                // shadowDirection: case 1 adds 90 degrees, case 2 adds 180, case 3 subtracts 90,
                // and any other value reuses the shouldMove table without the 2.5 shear factor.
                switch (this.shadowDirection) {
                    case 1: {
                        float dx = (float) (this.shadowLength * Math.cos((this.shadowAngle + 90.0F)
                                / 180.0 * Math.PI));
                        float dy = (float) (this.shadowLength * Math.sin((this.shadowAngle + 90.0F)
                                / 180.0 * Math.PI));
                        // This table starts from (right, top): case 0 leaves it, 6 gives (left,
                        // top), and the default gives (left, bottom).
                        switch (this.gradientDirection) {
                            case 0:
                                break;
                            case 1:
                                top = (bottom + top) / 2;
                                break;
                            case 2:
                                top = bottom;
                                break;
                            case 3:
                                right = (left + right) / 2;
                                break;
                            case 4:
                                right = (left + right) / 2;
                                top = (top + bottom) / 2;
                                break;
                            case 5:
                                right = (left + right) / 2;
                                top = bottom;
                                break;
                            case 6:
                                right = left;
                                break;
                            case 7:
                                top = (top + bottom) / 2;
                                right = left;
                                break;
                            default:
                                top = bottom;
                                right = left;
                                break;
                        }
                        float scaleY = this.gradientScaleY;
                        float scaleX = this.gradientScaleX;
                        float shearY = this.gradientPosY;
                        float shearX = this.gradientPosX;
                        float anchorX = right;
                        float anchorY = top;
                        // Here gradientScaleY fills the first slot and gradientScaleX the fourth,
                        // and the shear terms swap places, so the two axes trade roles compared
                        // with case 2 and the default.
                        result = new com.android.a.a.d.a((double) scaleY, (double) shearX, (double) shearY,
                                (double) scaleX,
                                (double) ((1.0F - scaleY) * anchorX - shearY * anchorY + dx),
                                (double) (anchorY * (1.0F - scaleX) - anchorX * shearX + dy));
                        break;
                    }
                    case 2: {
                        float dx = (float) (this.shadowLength * Math.cos((this.shadowAngle + 180.0F)
                                / 180.0 * Math.PI));
                        float dy = (float) (this.shadowLength * Math.sin((this.shadowAngle + 180.0F)
                                / 180.0 * Math.PI));
                        // This table starts from (right, top) but case 0 moves it to (right,
                        // bottom); case 6 leaves (right, top), and the default gives (left, top).
                        switch (this.gradientDirection) {
                            case 0:
                                top = bottom;
                                break;
                            case 1:
                                right = (right + left) / 2;
                                top = bottom;
                                break;
                            case 2:
                                top = bottom;
                                right = left;
                                break;
                            case 3:
                                top = (top + bottom) / 2;
                                break;
                            case 4:
                                right = (left + right) / 2;
                                top = (top + bottom) / 2;
                                break;
                            case 5:
                                top = (top + bottom) / 2;
                                right = left;
                                break;
                            case 6:
                                break;
                            case 7:
                                right = (left + right) / 2;
                                break;
                            default:
                                right = left;
                                break;
                        }
                        float scaleX = this.gradientScaleX;
                        float scaleY = this.gradientScaleY;
                        float shearX = this.gradientPosX;
                        float shearY = this.gradientPosY;
                        float anchorX = right;
                        float anchorY = top;
                        result = new com.android.a.a.d.a((double) scaleX, (double) shearY, (double) shearX,
                                (double) scaleY,
                                (double) ((1.0F - scaleX) * anchorX - shearX * anchorY + dx),
                                (double) (anchorY * (1.0F - scaleY) - anchorX * shearY + dy));
                        break;
                    }
                    case 3: {
                        float dx = (float) (this.shadowLength * Math.cos((this.shadowAngle - 90.0F)
                                / 180.0 * Math.PI));
                        float dy = (float) (this.shadowLength * Math.sin((this.shadowAngle - 90.0F)
                                / 180.0 * Math.PI));
                        // This table starts from (left, top): case 0 gives (left, bottom), 2
                        // leaves it, 6 gives (right, bottom), and the default gives (right, top).
                        switch (this.gradientDirection) {
                            case 0:
                                top = bottom;
                                break;
                            case 1:
                                top = (top + bottom) / 2;
                                break;
                            case 2:
                                break;
                            case 3:
                                left = (left + right) / 2;
                                top = bottom;
                                break;
                            case 4:
                                left = (left + right) / 2;
                                top = (top + bottom) / 2;
                                break;
                            case 5:
                                left = (left + right) / 2;
                                break;
                            case 6:
                                left = right;
                                top = bottom;
                                break;
                            case 7:
                                top = (top + bottom) / 2;
                                left = right;
                                break;
                            default:
                                left = right;
                                break;
                        }
                        float scaleY = this.gradientScaleY;
                        float scaleX = this.gradientScaleX;
                        float shearY = this.gradientPosY;
                        float shearX = this.gradientPosX;
                        float anchorX = left;
                        float anchorY = top;
                        // As in case 1, the scale and shear slots are filled in swapped order.
                        result = new com.android.a.a.d.a((double) scaleY, (double) shearX, (double) shearY,
                                (double) scaleX,
                                (double) ((1.0F - scaleY) * anchorX - shearY * anchorY + dx),
                                (double) (anchorY * (1.0F - scaleX) - anchorX * shearX + dy));
                        break;
                    }
                    default: {
                        float dx = (float) (this.shadowLength * Math.cos(this.shadowAngle
                                / 180.0 * Math.PI));
                        float dy = (float) (this.shadowLength * Math.sin(this.shadowAngle
                                / 180.0 * Math.PI));
                        // Same anchor table as the shouldMove branch above.
                        switch (this.gradientDirection) {
                            case 0:
                                break;
                            case 1:
                                left = (right + left) / 2;
                                break;
                            case 2:
                                left = right;
                                break;
                            case 3:
                                top = (top + bottom) / 2;
                                break;
                            case 4:
                                left = (left + right) / 2;
                                top = (top + bottom) / 2;
                                break;
                            case 5:
                                top = (top + bottom) / 2;
                                left = right;
                                break;
                            case 6:
                                top = bottom;
                                break;
                            case 7:
                                left = (left + right) / 2;
                                top = bottom;
                                break;
                            default:
                                left = right;
                                top = bottom;
                                break;
                        }
                        float scaleX = this.gradientScaleX;
                        float scaleY = this.gradientScaleY;
                        float shearX = this.gradientPosX;
                        float shearY = this.gradientPosY;
                        float anchorX = left;
                        float anchorY = top;
                        result = new com.android.a.a.d.a((double) scaleX, (double) shearY, (double) shearX,
                                (double) scaleY,
                                (double) ((1.0F - scaleX) * anchorX - shearX * anchorY + dx),
                                (double) (anchorY * (1.0F - scaleY) - anchorX * shearY + dy));
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Builds the mirrored, fading copy for the non-gradient path. With both frames, it draws them
     * onto one canvas sized to the union of their transformed bounds; with only sourceCont, it
     * mirrors that frame alone. Each branch flips the image according to shadowDirection, fills a
     * white ramp from clear to (100 - offsetAlpha) percent under composite c_2.g, and blurs the
     * result when blurAmount is at least 1.
     */
    private CellFrame composeOffsetShadow(
            ag sourceShape, CellFrame sourceCont,
            CellFrame extraCont) {

        if (this.gradientShadowEnabled == 0) {
            return null;
        }

        CellFrame targetCont;
        if (sourceCont != null && extraCont != null) {
            // Corners as {left, top, right, bottom} from the placement fields, so two points go
            // through mirror.a below.
            float[] sourceBounds = {sourceCont.getRowStart(),
                    sourceCont.getColStart(),
                    sourceCont.getRowStart() + sourceCont.getRowEnd(),
                    sourceCont.getColStart() + sourceCont.getColEnd()};
            float[] extraBounds = {extraCont.getRowStart(),
                    extraCont.getColStart(),
                    extraCont.getRowStart() + extraCont.getRowEnd(),
                    extraCont.getColStart() + extraCont.getColEnd()};

            float[] sourceTrans = new float[4];
            float[] extraTrans = new float[4];
            com.android.a.a.d.a mirror = buildTransform(sourceShape, false);
            mirror.a(sourceBounds, 0, sourceTrans, 0, 2);
            // The transformed corners need not keep their order, so each pair is reordered to keep
            // [0] as the smaller x and [1] as the larger y; rectTop then comes from index 3 and
            // rectBottom from index 1.
            if (sourceTrans[0] > sourceTrans[2]) {
                float temp = sourceTrans[0];
                sourceTrans[0] = sourceTrans[2];
                sourceTrans[2] = temp;
            }
            if (sourceTrans[1] < sourceTrans[3]) {
                float temp = sourceTrans[1];
                sourceTrans[1] = sourceTrans[3];
                sourceTrans[3] = temp;
            }

            mirror.a(extraBounds, 0, extraTrans, 0, 2);
            if (extraTrans[0] > extraTrans[2]) {
                float temp = extraTrans[0];
                extraTrans[0] = extraTrans[2];
                extraTrans[2] = temp;
            }
            if (extraTrans[1] < extraTrans[3]) {
                float temp = extraTrans[1];
                extraTrans[1] = extraTrans[3];
                extraTrans[3] = temp;
            }

            // shapeLeft and shapeTop are the untransformed union origin. Each frame is later drawn
            // offset from it by its own position less its own padding.
            int shapeTop = (int) Math.min(sourceBounds[1], extraBounds[1]);
            int shapeLeft = (int) Math.min(sourceBounds[0], extraBounds[0]);
            int rectTop = (int) Math.min(sourceTrans[3], extraTrans[3]);
            int rectBottom = (int) Math.max(sourceTrans[1], extraTrans[1]);
            int rectLeft = (int) Math.min(sourceTrans[0], extraTrans[0]);
            int rectRight = (int) Math.max(sourceTrans[2], extraTrans[2]);

            // The larger padding of the two frames is kept and then raised for blur: blurAmount 10
            // needs 10 * 2 + 0.5 = 20.5, giving 20, and 60, being over 50, needs 60 * 1.5 + 0.5 =
            // 90.5, giving 90.
            int borderStyle = Math.max(sourceCont
                    .getBorderStyle(), extraCont.getBorderStyle());
            int fillStyle = Math.max(sourceCont
                    .getFillStyle(), extraCont.getFillStyle());
            // Increase the space for the blurring
            if (this.blurAmount != 0) {
                float fb;
                if (this.blurAmount > 50) {
                    fb = 1.5f;
                } else {
                    fb = 2.0f;
                }
                borderStyle = Math.max(borderStyle,
                        (int) (this.blurAmount * fb + 0.5));
                fillStyle = Math.max(fillStyle, (int) (this.blurAmount * fb + 0.5));
            }

            int rectWidth = rectRight - rectLeft;
            int rectHeight = rectBottom - rectTop;

            // Canvas size is the union box plus padding on both sides: a 200 by 80 box with
            // padding 20 gives 240 by 120.
            targetCont = new CellFrame(borderStyle * 2 + rectWidth,
                    rectHeight + fillStyle * 2, 2);
            targetCont.setBorderStyle(borderStyle);
            targetCont.setFillStyle(fillStyle);
            targetCont.setRowStart(rectLeft);
            targetCont.setColStart(rectTop);
            targetCont.setRowEnd(rectWidth);
            targetCont.setColEnd(rectHeight);
            targetCont.setLeftMargin(sourceCont
                    .getLeftMargin());
            targetCont.setTopMargin(sourceCont
                    .getTopMargin());
            targetCont.setRightMargin(sourceCont
                    .getRightMargin());
            targetCont.setBottomMargin(sourceCont
                    .getBottomMargin());

            com.android.a.a.q g2d = (com.android.a.a.q) targetCont.getGraphics();

            com.android.a.a.n paint;
            switch (this.shadowDirection) {
                case 1: {
                    // Translating to the right edge of the content area and scaling x by -1 draws
                    // the frames mirrored left to right. Each frame's own translate is undone
                    // before the next, so both share the mirrored origin.
                    g2d.translate(rectWidth + borderStyle, fillStyle);
                    g2d.scale(-1.0, 1.0);
                    g2d.translate(extraBounds[0] - shapeLeft - extraCont.getBorderStyle(),
                            extraBounds[1] - shapeTop - extraCont.getFillStyle());
                    g2d.drawImage(extraCont, null, 0, 0);
                    g2d.translate(-(extraBounds[0] - shapeLeft - extraCont.getBorderStyle()),
                            -(extraBounds[1] - shapeTop - extraCont.getFillStyle()));
                    g2d.translate(sourceBounds[0] - shapeLeft - sourceCont.getBorderStyle(),
                            sourceBounds[1] - shapeTop - sourceCont.getFillStyle());
                    g2d.drawImage(sourceCont, null, 0, 0);

                    // mirror goes through j() and is then set as the graphics transform before the
                    // ramp is filled.
                    mirror.j();
                    g2d.setTransform(mirror);

                    float size = this.offsetScale;
                    // The ramp runs along the first axis. With j() 200 and offsetScale 40, alpha
                    // is 0 at 120 and rises to (100 - offsetAlpha) / 100 at 200; offsetScale 0
                    // counts as 100 and starts the ramp at 0.
                    float fromStop = targetCont.j() * (1.0F - (size == 0.0F ? 1.0F : size) / 100.0F);
                    com.android.a.a.g fromColor = new com.android.a.a.g(
                            1.0f, 1.0f, 1.0f, 0.0f);
                    float toStop = targetCont.j();
                    com.android.a.a.g toColor = new com.android.a.a.g(
                            1.0f, 1.0f, 1.0f,
                            (100 - this.offsetAlpha) / 100.0f);
                    paint = new com.android.a.a.n(
                            fromStop, 0.0F, fromColor, toStop, 0.0F,
                            toColor, false);
                    break;
                }

                case 2: {
                    // Vertical mirror: translate to the bottom of the content area and scale y by
                    // -1.
                    g2d.translate(borderStyle, rectHeight + fillStyle);
                    g2d.scale(1.0, -1.0);
                    g2d.translate(extraBounds[0] - shapeLeft - extraCont.getBorderStyle(),
                            extraBounds[1] - shapeTop - extraCont.getFillStyle());
                    g2d.drawImage(extraCont, null, 0, 0);
                    g2d.translate(-(extraBounds[0] - shapeLeft - extraCont.getBorderStyle()),
                            -(extraBounds[1] - shapeTop - extraCont.getFillStyle()));
                    g2d.translate(sourceBounds[0] - shapeLeft - sourceCont.getBorderStyle(),
                            sourceBounds[1] - shapeTop - sourceCont.getFillStyle());
                    g2d.drawImage(sourceCont, null, 0, 0);

                    mirror.j();
                    g2d.setTransform(mirror);

                    float size = this.offsetScale;
                    // Same ramp as case 1, but along the second axis, using n() in place of j().
                    float fromStop = targetCont.n() * (1.0F - (size == 0.0F ? 1.0F : size) / 100.0F);
                    com.android.a.a.g fromColor = new com.android.a.a.g(
                            1.0f, 1.0f, 1.0f, 0.0f);
                    float toStop = targetCont.n();
                    com.android.a.a.g toColor = new com.android.a.a.g(
                            1.0f, 1.0f, 1.0f,
                            (100 - this.offsetAlpha) / 100.0f);
                    paint = new com.android.a.a.n(
                            0.0F, fromStop, fromColor,
                            0.0F, toStop, toColor,
                            false);
                    break;
                }

                case 3: {
                    // Same left-to-right flip as case 1, but the ramp below runs the other way.
                    g2d.translate(rectWidth + borderStyle, fillStyle);
                    g2d.scale(-1.0, 1.0);
                    g2d.translate(extraBounds[0] - shapeLeft - extraCont.getBorderStyle(),
                            extraBounds[1] - shapeTop - extraCont.getFillStyle());
                    g2d.drawImage(extraCont, null, 0, 0);
                    g2d.translate(-(extraBounds[0] - shapeLeft - extraCont.getBorderStyle()),
                            -(extraBounds[1] - shapeTop - extraCont.getFillStyle()));
                    g2d.translate(sourceBounds[0] - shapeLeft - sourceCont.getBorderStyle(),
                            sourceBounds[1] - shapeTop - sourceCont.getFillStyle());
                    g2d.drawImage(sourceCont, null, 0, 0);

                    mirror.j();
                    g2d.setTransform(mirror);

                    // Reversed ramp: strongest at 0 and fading to clear at offsetScale percent of
                    // j(); j() 200 and offsetScale 40 put the clear end at 80.
                    com.android.a.a.g fromColor = new com.android.a.a.g(
                            1.0f, 1.0f, 1.0f,
                            (100 - this.offsetAlpha) / 100.0f);
                    float size = this.offsetScale;
                    float toStop = targetCont.j() * (size == 0.0F ? 1.0F : size) / 100.0F;
                    com.android.a.a.g toColor = new com.android.a.a.g(
                            1.0f, 1.0f, 1.0f, 0.0f);
                    paint = new com.android.a.a.n(
                            0.0F, 0.0F, fromColor, toStop, 0.0F,
                            toColor, false);
                    break;
                }

                default: {
                    // Same vertical flip as case 2; the ramp below fades from the top instead.
                    g2d.translate(borderStyle, rectHeight + fillStyle);
                    g2d.scale(1.0, -1.0);
                    g2d.translate(extraBounds[0] - shapeLeft - extraCont.getBorderStyle(),
                            extraBounds[1] - shapeTop - extraCont.getFillStyle());
                    g2d.drawImage(extraCont, null, 0, 0);
                    g2d.translate(-(extraBounds[0] - shapeLeft - extraCont.getBorderStyle()),
                            -(extraBounds[1] - shapeTop - extraCont.getFillStyle()));
                    g2d.translate(sourceBounds[0] - shapeLeft - sourceCont.getBorderStyle(),
                            sourceBounds[1] - shapeTop - sourceCont.getFillStyle());
                    g2d.drawImage(sourceCont, null, 0, 0);

                    mirror.j();
                    g2d.setTransform(mirror);

                    com.android.a.a.g fromColor = new com.android.a.a.g(
                            1.0f, 1.0f, 1.0f,
                            (100 - this.offsetAlpha) / 100.0f);
                    float size = this.offsetScale;
                    // Clear end at offsetScale percent of n(), with 0 counting as 100.
                    float toStop = targetCont.n() * (size == 0.0F ? 1.0F : size) / 100.0F;
                    com.android.a.a.g toColor = new com.android.a.a.g(
                            1.0f, 1.0f, 1.0f, 0.0f);
                    paint = new com.android.a.a.n(
                            0.0F, 0.0F, fromColor, 0.0F, toStop,
                            toColor, false);
                    break;
                }
            }

            // The ramp fills the whole frame, not just the drawn copy; composite c_2.g decides how
            // it combines with the pixels already there.
            g2d.setPaint(paint);
            g2d.setComposite(c_2.g);
            g2d.fillRect(0, 0, targetCont.j(),
                    targetCont.n());
            g2d.dispose();

            // Blur uses half of blurAmount, floored, with a minimum of 1: 5 gives 2 and 1.5 gives
            // 1. The blurred bitmap is handed back through targetCont.a.
            float blur = this.blurAmount;
            if (blur >= 1.0F) {
                int half = (int) (blur / 2.0F);
                int global = half < 1 ? 1 : half;
                targetCont.a(emo.image.ImageUtils.blurBitmap(
                        MainTool.getContext(), targetCont.c(),
                        targetCont.j(),
                        targetCont.n(),
                        global));
            }
        } else if (sourceCont != null) {
            // Only the source frame exists here. Its placement is still transformed to find where
            // the copy goes, but the canvas size comes from its own RowEnd and ColEnd.
            float[] sourceBounds = {sourceCont.getRowStart(),
                    sourceCont.getColStart(),
                    sourceCont.getRowStart() + sourceCont.getRowEnd(),
                    sourceCont.getColStart() + sourceCont.getColEnd()};

            float[] sourceTrans = new float[4];
            buildTransform(sourceShape, false).a(sourceBounds, 0, sourceTrans, 0, 2);

            // Unlike the two-frame branch, the blur padding is applied even when blurAmount is 0;
            // it then adds (int)0.5 = 0 and leaves the frame's own padding in place.
            float fb;
            if (this.blurAmount > 50) {
                fb = 1.5f;
            } else {
                fb = 2.0f;
            }
            int borderStyle = Math.max(sourceCont
                    .getBorderStyle(), (int) (this.blurAmount * fb + 0.5));
            int fillStyle = Math.max(sourceCont
                    .getFillStyle(), (int) (this.blurAmount * fb + 0.5));

            int targetWidth = sourceCont
                    .getRowEnd() + borderStyle * 2;
            int targetHeight = sourceCont
                    .getColEnd() + fillStyle * 2;

            targetCont = new CellFrame(targetWidth,
                    targetHeight, 2);
            targetCont.setBorderStyle(borderStyle);
            targetCont.setFillStyle(fillStyle);

            // min and max choose the corner order here, instead of swapping in place, and give the
            // same top-left and extents.
            int rectTop = (int) Math.min(sourceTrans[1], sourceTrans[3]);
            int rectBottom = (int) Math.max(sourceTrans[1], sourceTrans[3]);
            int rectLeft = (int) Math.min(sourceTrans[0], sourceTrans[2]);
            int rectRight = (int) Math.max(sourceTrans[0], sourceTrans[2]);

            targetCont.setRowStart(rectLeft);
            targetCont.setColStart(rectTop);
            targetCont.setRowEnd(rectRight - rectLeft);
            targetCont.setColEnd(rectBottom - rectTop);

            targetCont.setLeftMargin(sourceCont
                    .getLeftMargin());
            targetCont.setTopMargin(sourceCont
                    .getTopMargin());
            targetCont.setRightMargin(sourceCont
                    .getRightMargin());
            targetCont.setBottomMargin(sourceCont
                    .getBottomMargin());

            com.android.a.a.q g2d = (com.android.a.a.q) targetCont.getGraphics();
            com.android.a.a.q fillGraphics;
            com.android.a.a.n paint;

            switch (this.shadowDirection) {
                case 1: {
                    // The copy is drawn through a flipped g2d that is then disposed, and the ramp
                    // is drawn through a fresh graphics object, so the flip set on g2d does not
                    // carry over to it.
                    g2d.translate(targetCont.getRowEnd() + borderStyle, fillStyle);
                    g2d.scale(-1.0, 1.0);
                    g2d.translate(-sourceCont.getBorderStyle(), -sourceCont.getFillStyle());
                    g2d.drawImage(sourceCont, null, 0, 0);
                    g2d.dispose();
                    fillGraphics = (com.android.a.a.q) targetCont.getGraphics();

                    float size = this.offsetScale;
                    float fromStop = targetCont.j() * (1.0F - (size == 0.0F ? 1.0F : size) / 100.0F);
                    com.android.a.a.g fromColor = new com.android.a.a.g(1.0F, 1.0F, 1.0F, 0.0F);
                    float toStop = targetCont.j();
                    com.android.a.a.g toColor = new com.android.a.a.g(1.0F, 1.0F, 1.0F,
                            (100 - this.offsetAlpha) / 100.0F);
                    paint = new com.android.a.a.n(fromStop, 0.0F, fromColor, toStop, 0.0F, toColor, false);
                    break;
                }

                case 2: {
                    g2d.translate(borderStyle, targetCont.getColEnd() + fillStyle);
                    g2d.scale(1.0, -1.0);
                    g2d.translate(-sourceCont.getBorderStyle(), -sourceCont.getFillStyle());
                    g2d.drawImage(sourceCont, null, 0, 0);
                    g2d.dispose();
                    fillGraphics = (com.android.a.a.q) targetCont.getGraphics();

                    float size = this.offsetScale;
                    float fromStop = targetCont.n() * (1.0F - (size == 0.0F ? 1.0F : size) / 100.0F);
                    com.android.a.a.g fromColor = new com.android.a.a.g(1.0F, 1.0F, 1.0F, 0.0F);
                    float toStop = targetCont.n();
                    com.android.a.a.g toColor = new com.android.a.a.g(1.0F, 1.0F, 1.0F,
                            (100 - this.offsetAlpha) / 100.0F);
                    paint = new com.android.a.a.n(0.0F, fromStop, fromColor, 0.0F, toStop, toColor, false);
                    break;
                }

                case 3: {
                    g2d.translate(targetCont.getRowEnd() + borderStyle, fillStyle);
                    g2d.scale(-1.0, 1.0);
                    g2d.translate(-sourceCont.getBorderStyle(), -sourceCont.getFillStyle());
                    g2d.drawImage(sourceCont, null, 0, 0);
                    g2d.dispose();
                    fillGraphics = (com.android.a.a.q) targetCont.getGraphics();

                    com.android.a.a.g fromColor = new com.android.a.a.g(1.0F, 1.0F, 1.0F,
                            (100 - this.offsetAlpha) / 100.0F);
                    float size = this.offsetScale;
                    float toStop = targetCont.j() * (size == 0.0F ? 1.0F : size) / 100.0F;
                    com.android.a.a.g toColor = new com.android.a.a.g(1.0F, 1.0F, 1.0F, 0.0F);
                    paint = new com.android.a.a.n(0.0F, 0.0F, fromColor, toStop, 0.0F, toColor, false);
                    break;
                }

                default: {
                    g2d.translate(borderStyle, targetCont.getColEnd() + fillStyle);
                    g2d.scale(1.0, -1.0);
                    g2d.translate(-sourceCont.getBorderStyle(), -sourceCont.getFillStyle());
                    g2d.drawImage(sourceCont, null, 0, 0);
                    g2d.dispose();
                    fillGraphics = (com.android.a.a.q) targetCont.getGraphics();

                    com.android.a.a.g fromColor = new com.android.a.a.g(1.0F, 1.0F, 1.0F,
                            (100 - this.offsetAlpha) / 100.0F);
                    float size = this.offsetScale;
                    float toStop = targetCont.n() * (size == 0.0F ? 1.0F : size) / 100.0F;
                    com.android.a.a.g toColor = new com.android.a.a.g(1.0F, 1.0F, 1.0F, 0.0F);
                    paint = new com.android.a.a.n(0.0F, 0.0F, fromColor, 0.0F, toStop, toColor, false);
                    break;
                }
            }

            // Every case, including default, assigns fillGraphics before this point.
            fillGraphics.setPaint(paint);
            fillGraphics.setComposite(c_2.g);
            fillGraphics.fillRect(0, 0, targetCont.j(),
                    targetCont.n());
            fillGraphics.dispose();

            float blur = this.blurAmount;
            if (blur >= 1.0F) {
                int half = (int) (blur / 2.0F);
                int global = half < 1 ? 1 : half;
                targetCont.a(emo.image.ImageUtils.blurBitmap(
                        MainTool.getContext(), targetCont.c(),
                        targetCont.j(),
                        targetCont.n(),
                        global));
            }
        } else {
            targetCont = null;
        }

        return targetCont;
    }

    /**
     * Builds the vertically mirrored copy for the gradient path, whatever shadowDirection holds.
     * With both frames, it flips them about their shared box and fades them with an Android
     * LinearGradient mask. With refX only, it places the flipped copy offsetOffset below the frame
     * and fades it with an ExtendedGradientSpec fill. Returns null when gradientShadowEnabled is 0
     * or refX is null.
     */
    private CellFrame composeGradientShadow(ag sourceShape,
                                            CellFrame refX, CellFrame refY) {

        // Only the single-frame branch reads distance.
        double distance = this.offsetOffset;
        if (this.gradientShadowEnabled == 0) {
            return null;
        }

        float lowerLimit = 0.0F;
        CellFrame targetCont;
        if (refX != null && refY != null) {

            float[] sourceBounds = {refX.getRowStart(),
                    refX.getColStart(),
                    refX.getRowStart() + refX.getRowEnd(),
                    refX.getColStart() + refX.getColEnd()};
            float[] extraBounds = {refY.getRowStart(),
                    refY.getColStart(),
                    refY.getRowStart() + refY.getRowEnd(),
                    refY.getColStart() + refY.getColEnd()};

            float[] sourceTrans = new float[4];
            float[] extraTrans = new float[4];
            // shouldMove true takes buildTransform's first branch, which does not depend on
            // shadowDirection. Index 3 and index 1 are then taken as top and bottom directly.
            com.android.a.a.d.a mirror = buildTransform(sourceShape, true);
            mirror.a(sourceBounds, 0, sourceTrans, 0, 2);
            mirror.a(extraBounds, 0, extraTrans, 0, 2);

            int shapeTop = (int) Math.min(sourceBounds[1], extraBounds[1]);
            int shapeLeft = (int) Math.min(sourceBounds[0], extraBounds[0]);
            int rectTop = (int) Math.min(sourceTrans[3], extraTrans[3]);
            int rectBottom = (int) Math.max(sourceTrans[1], extraTrans[1]);
            int rectLeft = (int) Math.min(sourceTrans[0], extraTrans[0]);
            int rectRight = (int) Math.max(sourceTrans[2], extraTrans[2]);

            // Same padding rule as composeOffsetShadow: the larger of the two frames' paddings,
            // raised to blurAmount * 2 (or * 1.5 above 50) plus 0.5 when blurAmount is non-zero.
            int borderStyle = Math.max(refX
                    .getBorderStyle(), refY.getBorderStyle());
            int fillStyle = Math.max(refX.getFillStyle(),
                    refY.getFillStyle());
            // Increase the space for the blurring
            if (this.blurAmount != 0) {
                float fb;
                if (this.blurAmount > 50) {
                    fb = 1.5f;
                } else {
                    fb = 2.0f;
                }
                borderStyle = Math.max(borderStyle,
                        (int) (this.blurAmount * fb + 0.5));
                fillStyle = Math.max(fillStyle, (int) (this.blurAmount * fb + 0.5));
            }

            int rectWidth = rectRight - rectLeft;
            int rectHeight = rectBottom - rectTop;

            targetCont = new CellFrame(borderStyle * 2 + rectWidth,
                    rectHeight + fillStyle * 2, 2);
            targetCont.setBorderStyle(borderStyle);
            targetCont.setFillStyle(fillStyle);
            targetCont.setRowStart(rectLeft);
            targetCont.setColStart(rectTop);
            targetCont.setRowEnd(rectWidth);
            targetCont.setColEnd(rectHeight);
            targetCont.setLeftMargin(refX
                    .getLeftMargin());
            targetCont
                    .setTopMargin(refX.getTopMargin());
            targetCont
                    .setRightMargin(refX.getRightMargin());
            targetCont.setBottomMargin(refX
                    .getBottomMargin());

            com.android.a.a.q g2d = (com.android.a.a.q) targetCont.getGraphics();

            // Both frames are flipped top to bottom about the bottom of the content area and drawn
            // relative to the union origin, as in composeOffsetShadow's default case.
            g2d.translate(borderStyle, rectHeight + fillStyle);
            g2d.scale(1.0, -1.0);
            g2d.translate(extraBounds[0] - shapeLeft - refY.getBorderStyle(),
                    extraBounds[1] - shapeTop - refY.getFillStyle());
            g2d.drawImage(refY, null, 0, 0);
            g2d.translate(-(extraBounds[0] - shapeLeft - refY.getBorderStyle()),
                    -(extraBounds[1] - shapeTop - refY.getFillStyle()));
            g2d.translate(sourceBounds[0] - shapeLeft - refX.getBorderStyle(),
                    sourceBounds[1] - shapeTop - refX.getFillStyle());
            g2d.drawImage(refX, null, 0, 0);

            mirror.j();
            g2d.setTransform(mirror);

            // Mask start colour: the alpha (100 - offsetAlpha) / 100 is clamped to 0..1, scaled to
            // 255 and shifted into the top byte over white. offsetAlpha 20 gives 204, which is
            // 0xCCFFFFFF, and 120 clamps to lowerLimit, which is 0.
            float f = (100 - this.offsetAlpha) / 100f;
            int m = (int) (255.0F * (!(f < 0.0F) ? f > 1.0F ? 1.0F : f : lowerLimit)) << 24 | 0xFFFFFF;
            int n = 0xFFFFFF;

            // DST_IN keeps the pixels already drawn and scales their alpha by the gradient's: full
            // start alpha at y = 0, fading to clear at 70 percent of n(), with the clear colour
            // held from there to the end.
            Paint pMask = new Paint();
            pMask.setShader(new LinearGradient(0.0F, 0.0F, 0.0F,
                    targetCont.n(), new int[]{m, n},
                    new float[]{0.0F, 0.7f}, Shader.TileMode.MIRROR));
            pMask.setXfermode(new PorterDuffXfermode(
                    PorterDuff.Mode.DST_IN));

            Canvas c = targetCont.d();
            c.drawRect(0.0F, 0.0F, targetCont.j(),
                    targetCont.n(), pMask);

            g2d.dispose();

            // The full blurAmount goes to blurBitmap here, not half of it as in
            // composeOffsetShadow.
            if (this.blurAmount >= 1) {
                targetCont.a(emo.image.ImageUtils.blurBitmap(
                        MainTool.getContext(), targetCont.c(),
                        targetCont.j(),
                        targetCont.n(),
                        this.blurAmount));
            }
        } else if (refX != null) {
            // Padding is raised to blurAmount * 2, or * 1.5 above 50, plus 0.5, even when
            // blurAmount is 0, in which case it adds 0.
            float fb;
            if (this.blurAmount > 50) {
                fb = 1.5f;
            } else {
                fb = 2.0f;
            }
            int borderStyle = Math.max(refX
                    .getBorderStyle(), (int) (this.blurAmount * fb + 0.5));
            int fillStyle = Math.max(refX.getFillStyle(),
                    (int) (this.blurAmount * fb + 0.5));

            int targetWidth = refX.getRowEnd()
                    + borderStyle * 2;
            int targetHeight = refX.getColEnd()
                    + fillStyle * 2;

            targetCont = new CellFrame(targetWidth,
                    targetHeight, 2);
            targetCont.setBorderStyle(borderStyle);
            targetCont.setFillStyle(fillStyle);
            targetCont.setRowStart(refX.getRowStart());
            // The copy sits below the frame by offsetOffset: ColStart 100, ColEnd 50 and offset
            // 5.7 give (int)155.7 = 155.
            targetCont.setColStart((int) (refX.getColStart() + refX
                    .getColEnd() + distance));
            targetCont.setRowEnd(refX.getRowEnd());
            targetCont.setColEnd(refX.getColEnd());
            targetCont.setLeftMargin(refX
                    .getLeftMargin());
            targetCont
                    .setTopMargin(refX.getTopMargin());
            targetCont
                    .setRightMargin(refX.getRightMargin());
            targetCont.setBottomMargin(refX
                    .getBottomMargin());

            com.android.a.a.q g2d = (com.android.a.a.q) targetCont.getGraphics();

            // Flip top to bottom about the bottom of the content area, then shift back by refX's
            // padding so its content starts at the new padding.
            g2d.translate(borderStyle, targetCont.getColEnd() + fillStyle);
            g2d.scale(1.0, -1.0);

            g2d.translate(-refX.getBorderStyle(), -refX.getFillStyle());
            g2d.drawImage(refX, null, 0, 0);

            g2d.dispose();

            com.android.a.a.q fillGraphics = (com.android.a.a.q) targetCont.getGraphics();

            float[] fractions = {0.0F, 1.0F};
            // Clamped alpha for the start colour: offsetAlpha -10 would give 1.1, which is held at
            // 1.
            float f = (100 - this.offsetAlpha) / 100f;
            if (f < 0) {
                f = 0;
            } else {
                if (f > 1) {
                    f = 1;
                }
            }

            com.android.a.a.g[] colors = {
                    new com.android.a.a.g(1.0f, 1.0f, 1.0f, f),
                    new com.android.a.a.g(1, 1, 1, 0)};

            float size = this.offsetScale;
            // The end y is offsetScale percent of n(), with 0 read as 100, so the fade from f to
            // clear covers that share of the height.
            emo.gradient.ExtendedGradientSpec paint = new emo.gradient.ExtendedGradientSpec( // choice: the same (type, x, y, x1, y1, stops, colors, alphas, angle, placement) gradient paint
                    0, 0.0F, 0.0F, targetCont.j(),
                    targetCont.n() * (size == 0.0F ? 1.0F : size) / 100.0F,
                    fractions, colors, null,
                    90, 5);

            fillGraphics.setPaint(paint);
            fillGraphics.setComposite(c_2.g);
            fillGraphics.fillRect(0, 0, targetCont.j(),
                    targetCont.n());
            fillGraphics.dispose();

            if (this.blurAmount >= 1) {
                targetCont.a(emo.image.ImageUtils.blurBitmap(
                        MainTool.getContext(), targetCont.c(),
                        targetCont.j(),
                        targetCont.n(),
                        this.blurAmount));
            }
        } else {
            targetCont = null;
        }
        return targetCont;
    }

    /**
     * Returns a transform loaded by three calls: g with a pivot taken from the bounds, h with a
     * pair holding one -1, then g with the negated pivot shifted by offsetOffset. shouldMove true
     * and the default direction share one recipe on the second axis; cases 1 and 3 use the first
     * axis with (-1, 1), and case 2 uses the second. A null shape gives null.
     */
    public com.android.a.a.d.a buildTransform(ag sourceBounds,
                                              boolean shouldMove) {
        if (sourceBounds == null) {
            return null;
        } else if (shouldMove) {
            ae r = sourceBounds.getBounds();
            com.android.a.a.d.a t = new com.android.a.a.d.a();
            // The pivot is b() + c() here; case 2 uses b() alone, case 1 uses a() alone, and case
            // 3 uses a() + d(), so each direction pivots on a different value.
            t.g(0.0, r.b() + r.c());
            t.h(1.0, -1.0);
            t.g(0.0, -r.b()
                    - r.c()
                    - this.offsetOffset);
            return t;
        }

        switch (this.shadowDirection) {
            // Case 1 is the only recipe that adds offsetOffset after the negated pivot; the others
            // subtract it.
            case 1: {
                ae r = sourceBounds.getBounds();
                com.android.a.a.d.a t = new com.android.a.a.d.a();
                t.g(r.a(), 0.0);
                t.h(-1.0, 1.0);
                t.g(-r.a()
                        + this.offsetOffset, 0.0);
                return t;
            }
            case 2: {
                ae r = sourceBounds.getBounds();
                com.android.a.a.d.a t = new com.android.a.a.d.a();
                t.g(0.0, r.b());
                t.h(1.0, -1.0);
                t.g(0.0, -r.b()
                        - this.offsetOffset);
                return t;
            }

            case 3: {
                ae r = sourceBounds.getBounds();
                com.android.a.a.d.a t = new com.android.a.a.d.a();
                t.g(r.a() + r.d(), 0.0);
                t.h(-1.0, 1.0);
                t.g(-r.a()
                        - r.d()
                        - this.offsetOffset, 0.0);
                return t;
            }

            default: {
                ae r = sourceBounds.getBounds();
                com.android.a.a.d.a t = new com.android.a.a.d.a();
                t.g(0.0, r.b() + r.c());
                t.h(1.0, -1.0);
                t.g(0.0, -r.b()
                        - r.c()
                        - this.offsetOffset);
                return t;
            }
        }
    }
}
