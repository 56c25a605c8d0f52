package emo.commonkit.font;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;

import com.android.compat.awt.BasicStroke2;
import com.android.compat.awt.ColorValue;
import com.android.compat.awt.FontMetrics;
import com.android.compat.awt.FontSpec;
import com.android.compat.awt.Graphics2;
import com.android.compat.awt.Image2;
import com.android.compat.awt.Paint2;
import com.android.compat.awt.Shape;
import com.android.compat.awt.Stroke;
import com.android.compat.awt.font.FontRenderContext;
import com.android.compat.awt.font.GlyphVector;
import com.android.compat.awt.geom.AffineTransform;
import com.android.compat.awt.image.Bitmap2;
import com.java.awt.TexturePaint;

import emo.commonkit.pool.PooledItem;
import emo.ebeans.ThemeColors;
import emo.image.ShapePaints;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.StyleConstants;

/**
 * 文档Graphics类
 */
public class FontGraphics extends Graphics2 implements PooledItem, DeviceIdProvider {
    /*** 预定义的逆时针倾斜 */
    public static AffineTransform ANTICLOCKWISE_SHEAR_AT;
    /**** 字体设置 */
    private CharStyle fontAttrs = CharStyle.DEFAULT;
    /**** 字体大小 */
    private int fontSize;
    /*** 字体方向 */
    private byte charDirection;
    /*** 剪切及变形矩阵 */
    private AffineTransform shearAffine;
    /*** 字体度量 */
    protected FontMetrics fontMetrics;
    /*** 绘制画布 */
    protected Canvas canvas;
    /**
     * Alpha from 0 to 255 applied to shadingPaint during shaded fills; the default 255 is opaque.
     */
    private int alpha = 255;
    private Paint shadingPaint = new Paint();

    Graphics2 mGraphics;
    /**
     * A ColorValue sends fills through mGraphics, and a TexturePaint allows bitmap tiling in
     * fillRect4Shading0.
     */
    private Paint2 cachePaint;
    /**
     * Device 0 allows point rotation for large sizes; device 1 keeps the base font for slanted
     * vertical italics.
     */
    protected int deviceID;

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
            Stroke oldStroke = this.mGraphics.getStroke();
            BasicStroke2 stroke = new BasicStroke2(lineWidth);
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
        Stroke oldStroke = null;
        // The stroke is replaced only above width 1 and restored under the same test, so oldStroke
        // is never used while null.
        if (lineWidth > 1.0F) {
            oldStroke = this.mGraphics.getStroke();
            BasicStroke2 stroke = FontCache.getPaintFont(1, lineWidth, null);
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
        Stroke oldStroke = null;
        if (lineWidth > 1.0F) {
            oldStroke = this.mGraphics.getStroke();
            BasicStroke2 stroke = FontCache.getPaintFont(1, lineWidth, null);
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

    private void fill0(Shape shape) {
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

    private void fillOutline(Graphics2 graphics, char[] data, int x, int y,
                             FontSpec font, boolean ctrlChar, int flags) {
        FontRenderContext renderContext = graphics.getFontRenderContext();
        // The shift by 29 writes into the caller's array, so data[0] stays changed after return.
        if ((ctrlChar) && ((flags & 0x2) != 0))
            data[0] = ((char) (data[0] - 29));
        GlyphVector glyphVector = font.createGlyphVector(renderContext, data);
        // Print devices get a synthetic slant for italic fonts, a −0.15 shear on glyph 0 only. The
        // shear is created once per instance and reused.
        if ((isPrintDevice()) && (font.isItalic())) {
            if (this.shearAffine == null) {
                this.shearAffine = new AffineTransform();
                this.shearAffine.shear(-0.15D, 0.0D);
            }
            glyphVector.setGlyphTransform(0, this.shearAffine);
        }
        Shape outline = glyphVector.getOutline();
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
        if (canvas == null || cachePaint instanceof ColorValue) {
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
        if (canvas == null || cachePaint instanceof ColorValue) {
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
        Bitmap2 image = paint.getImage();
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

    private void fillSpecialOval(int x, int y, int width, int height, ColorValue pattern, int overlineStyle, boolean resetX) {
        boolean needsRestore = false;
        ColorValue oldColor = null;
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

            if (fontAttrs.bold) {
                needsRestore = true;
                oldColor = mGraphics.getColor();
                temp = getOriginalAscent();
                // The shadow offset is round(ascent / 20 × 0.9) with a minimum of 1: ascent 30
                // gives 1 and ascent 60 gives 3.
                int shadowOffset = Math.round((temp / 20.0f) * 0.9f);
                if ((int) (shadowOffset * 1.0F) < 1) {
                    shadowOffset = 1;
                }
                mGraphics.setColor(ColorValue.SHADOW_COLOR);
                mGraphics.fillOval(x + shadowOffset, shadowOffset + y, width, height);
                mGraphics.setColor(oldColor);
            } else if (fontAttrs.italic == 2) {
                needsRestore = true;
                oldColor = mGraphics.getColor();
                mGraphics.setColor(ColorValue.RELIEF_COLOR);
                mGraphics.fillOval(x + 1, y + 1, width, height);
                mGraphics.setColor(oldColor);
            } else if (fontAttrs.italic == 3) {
                needsRestore = true;
                oldColor = mGraphics.getColor();
                mGraphics.setColor(ColorValue.RELIEF_COLOR);
                mGraphics.fillOval(x - 1, y - 1, width, height);
                mGraphics.setColor(oldColor);
            }
            // Italic 1 draws only the outline. When bold, the oval is first filled with the hollow
            // fill color and then outlined in the caller's color.
            if (fontAttrs.italic == 1) {
                if (fontAttrs.bold) {
                    oldColor = mGraphics.getColor();
                    mGraphics.setColor(ColorValue.HOLLOW_FILL_COLOR);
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
                    mGraphics.setColor(ColorValue.FALLBACK_COLOR);
                }
                // Marks 2 pixels wide or less are filled as rectangles.
                if (width > 2) {
                    mGraphics.fillOval(x, y, width, height);
                } else
                    mGraphics.fillRect(x, y, width, height);
            }
        } else {
            float penWidth = fontSize / 20;
            Stroke oldStroke = mGraphics.getStroke();
            BasicStroke2 penStroke = new BasicStroke2(penWidth);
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

    private Bitmap2 getBufferedImageCopy(Image2 source, ColorValue background) {
        int width = source.getWidth(null);
        int height = source.getHeight(null);
        Bitmap2 copy = null;
        // Returns null when width or height is not positive. A Bitmap2 source keeps its own type;
        // any other image uses type 2.
        if ((width > 0) && (height > 0)) {
            int type = (source instanceof Bitmap2) ? ((Bitmap2) source).getType() : 2;
            copy = new Bitmap2(width, height, type);
            Graphics2 graphics = copy.createGraphics();
            graphics.drawImage(source, 0, 0, background, null);
            graphics.dispose();
        }
        return copy;
    }

    /**
     * Returns the font for one character in the given direction. A new size is computed only when
     * strike mode, scale or small caps is set. Direction 1 and orientation 1 rotate by +π/2 and
     * direction 3 by −π/2. Direction 0 keeps the base font unless it is italic and rotated or
     * needs a size reset. Any other direction returns baseFont unchanged.
     */
    private FontSpec getDirectionFont(float x, float y, FontSpec baseFont, byte direction, boolean rotatedGlyph, boolean smallCapsChar, int flags) {
        boolean needReset = (this.fontAttrs.strikeMode != 0) || (this.fontAttrs.scale != 1.0F) || (this.fontAttrs.smallCaps == 1);

        float size = baseFont.getFloatSize();
        FontSpec font;
        if (needReset) {
            if ((this.fontAttrs.smallCaps == 1) && (smallCapsChar))
                size *= 0.8F;
            if (this.fontAttrs.strikeMode == 2)
                size *= FontFileParseKit.SCRIPT[0];
            else if (this.fontAttrs.strikeMode == 1)
                size *= FontFileParseKit.SCRIPT[2];
            if ((this.fontAttrs.scale != 1.0F) && (!rotatedGlyph) && (direction == 3))
                size *= this.fontAttrs.scale;
            font = FontCache.getFont(baseFont.getName(), baseFont.getStyle(), size);
        } else {
            font = baseFont;
        }

        // 大字号时绕绘制点旋转
        boolean pointRotation = (this.deviceID == 0) && ((int) size > 100) && (FontNameUtil.isPointRotation()) && (this.mGraphics.toString().length() != 0);
        AffineTransform transform;

        if (direction == 1) {
            // Point rotation needs device 0 and an integer size above 100, and it turns around (x,
            // y) rather than the origin.
            if (pointRotation)
                transform = AffineTransform.getRotateInstance(Math.PI / 2, x, y);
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
                    transform = AffineTransform.getRotateInstance(Math.PI / 2, x, y);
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
                        int pointSize = font.getSize();
                        if (pointSize < 19 && pointSize > 10) {
                            font = FontCache.getFont("永中仿宋", font.getStyle(), pointSize);
                        }
                    } else if (name.equals("楷体_GB2312") || name.equals("仿宋_GB2312")) {
                        int pointSize = font.getSize();
                        if (pointSize <= 20 && pointSize > 10) {
                            font = FontCache.getFont("永中仿宋", font.getStyle(), pointSize);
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
                    plainFont = FontCache.getFont(font.getName(), style, scriptSize);
                    if (pointRotation) {
                        transform = AffineTransform.getRotateInstance(-1.4279966297716398, x, y);
                    } else {
                        // Built once and shared by every instance: a −π/2 rotation followed by a
                        // 0.3 shear. FontCache receives this same object, so it must not be
                        // modified in place.
                        if (ANTICLOCKWISE_SHEAR_AT == null) {
                            // 逆时针
                            ANTICLOCKWISE_SHEAR_AT = AffineTransform.getRotateInstance(-Math.PI / 2);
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
                    transform = AffineTransform.getRotateInstance(-Math.PI / 2, x, y);
                } else {
                    transform = StyleConstants.NEG_HALF_PI_ROTATION;
                }
                if (needReset) {
                    transform = resetTransformFromFont(transform, rotatedGlyph, smallCapsChar, direction);
                }
                if (ThemeColors.dpiScaleX == 1) {
                    String name = font.getName();
                    if (name.equals("宋体") || name.equals("新宋体") || name.equals("永中宋体")) {
                        int pointSize = font.getSize();
                        if (pointSize < 19 && pointSize > 10) {
                            font = FontCache.getFont("永中仿宋", font.getStyle(), pointSize);
                        }
                    } else if (name.equals("楷体_GB2312") || name.equals("仿宋_GB2312")) {
                        int pointSize = font.getSize();
                        if (pointSize <= 20 && pointSize > 10) {
                            font = FontCache.getFont("永中仿宋", font.getStyle(), pointSize);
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
                    CompatFont plainFont = FontCache.getFont(font.getName(), style, scriptSize);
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
}
