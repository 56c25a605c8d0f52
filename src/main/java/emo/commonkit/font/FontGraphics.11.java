package emo.commonkit.font;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.android.java.awt.BasicStroke2;
import com.android.java.awt.ColorValue;
import com.android.java.awt.FontMetrics;
import com.android.java.awt.FontSpec;
import com.android.java.awt.Graphics;
import com.android.java.awt.Graphics2;
import com.android.java.awt.Image2;
import com.android.java.awt.Paint2;
import com.android.java.awt.RenderingHintKeys;
import com.android.java.awt.Shape;
import com.android.java.awt.Stroke;
import com.android.java.awt.font.FontRenderContext;
import com.android.java.awt.font.GlyphVector;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.image.Bitmap2;
import com.android.java.awt.image.ImageObserver;
import com.android.java.awt.image.ImageOperation;
import com.android.java.awt.image.RenderedImage;
import com.android.java.awt.image.renderable.RenderableImage;

import emo.commonkit.pool.PooledItem;
import emo.image.ShapePaints;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.StyleConstants;
import emo.simpletext.layout.TextEffectAttributes;

import java.lang.reflect.Method;

public class FontGraphics extends Graphics2 implements PooledItem, ShapeContentWriter {

    private Paint2 borderPaint;
    private Paint2 cachePaint;
    protected Canvas canvas;
    private byte charDirection;
    private CompositeFont cmpstFont;
    protected FontSpec font;
    protected FontMetrics fontMetrics;
    private int fontSize;
    private boolean grayFlag;
    protected boolean isCmpstFont;
    Graphics2 mGraphics;
    private AffineTransform shearAffine;
    private boolean spaceShow;
    private CharStyle fontAttrs = CharStyle.DEFAULT;
    public TextEffectAttributes textEffectAttrs = null;
    private Paint linePaint = new Paint();
    private int alpha = 255;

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
        ColorValue oldColor = null;
        if (fontAttrs.autoLineColor || fontAttrs.underlineType == 3
                || fontAttrs.underlineType == 2) {
            oldColor = this.mGraphics.getColor();
            alter = true;
        }
        float lineWidth = getThickness(fontSize);
        Stroke oldStroke = null;
        if (lineWidth > 1) {
            oldStroke = this.mGraphics.getStroke();
            BasicStroke2 stroke = FontCache.getPaintFont(0, lineWidth, null);
            this.mGraphics.setStroke(stroke);
        }

        if (alter && oldColor.equals(ColorValue.LIGHT)) {
            this.mGraphics.setColor(ColorValue.DARK);
        }

        if (direction == 1) {
            if (charDirection != 1) {
                if (fontAttrs.positionMode == 0) {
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
                if (fontAttrs.positionMode != 0) {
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

    public void drawEffectChars(Graphics2 g2, char[] tss, int offset,
                                int length, int x, int y, FontSpec cmpstFont,
                                boolean useKerning, int floatSuperNum, float mag) {
        FontRenderContext frc = g2.getFontRenderContext();
        GlyphVector fragGlyphVector = null;

        if (textEffectAttrs != null && textEffectAttrs.outlineWidth * mag > 2) {
            int numberExtend = (int) (textEffectAttrs.outlineWidth * mag / 2);
            FontSpec paintFont = FontCache.getFontBySize(cmpstFont.getFontName(), cmpstFont.getStyle(), cmpstFont.getSize() + numberExtend);
            fragGlyphVector = paintFont.createGlyphVector(frc, tss);
        }
        GlyphVector glyphVector = cmpstFont.createGlyphVector(frc, tss);

        if (isPrintDevice()) {
            if (cmpstFont.isItalic()) {
                if (shearAffine == null) {
                    shearAffine = new AffineTransform();
                    shearAffine.setToShear(-0.15, 0);
                }
                glyphVector.setGlyphTransform(0, shearAffine);
            }
        }
        g2.setRenderingHint(RenderingHintKeys.KEY_ANTIALIASING,
                RenderingHintKeys.VALUE_ANTIALIAS_ON);
        Shape ros = glyphVector.getOutline(x, y);
        Paint2 p2 = g2.getPaint();
        ColorValue c = g2.getColor();//使文字效果的变化不影响整体的字符写入
        if (textEffectAttrs != null && textEffectAttrs.outlineWidth > 0) {//先画轮廓，再画内部
            ColorValue c2 = textEffectAttrs.outlineColor;
            g2.setColor(c2);
            Stroke stroke = this.mGraphics.getStroke();
            if (fragGlyphVector != null) {
                BasicStroke2 fStroke = FontCache.getPaintFont(1, 2, null);
                g2.setStroke(fStroke);
                ros = fragGlyphVector.getOutline(x, y);
            }
            g2.draw(ros);
            g2.setColor(c);
            g2.setStroke(stroke);
        }
        g2.setPaint(p2);

        if (textEffectAttrs != null && (textEffectAttrs.fill == null || (textEffectAttrs.fill != null && textEffectAttrs.fill.type > 0))) {
            g2.fill(ros);
        }

        if (textEffectAttrs != null
                && (fontSize > 5 || (fontSize <= 5
                && textEffectAttrs.fill != null
                && textEffectAttrs.fill.type == 0))
                && textEffectAttrs.border != null
                && textEffectAttrs.border.type > 0) {
            paintOutline(g2, textEffectAttrs.border.width, ros, mag);
            if (grayFlag) {
                if (textEffectAttrs.border.type == 1) {
                    ColorValue lineColor = textEffectAttrs.border.color;
                    setBorderPaint(StyleConstants.WHITE_ALPHA);
                    paintOutline(g2, textEffectAttrs.border.width, ros, mag);
                    g2.setColor(lineColor);
                } else if (textEffectAttrs.border.type == 2) {
                    Paint2 linePaint = borderPaint;
                    setBorderPaint(StyleConstants.WHITE_ALPHA);
                    paintOutline(g2, textEffectAttrs.border.width, ros, mag);
                    setBorderPaint(linePaint);
                }
            }
        }

        g2.setPaint(p2);

        g2.setRenderingHint(RenderingHintKeys.KEY_ANTIALIASING,
                RenderingHintKeys.VALUE_ANTIALIAS_OFF);
    }

    /**
     * 绘制全角空格
     */
    public void drawFullwidthSpace(float x, float y, int type, boolean visable, int lw, float width, float height) {
        drawFullwidthSpace0(x, y, type, visable, lw, width, height);
        if (grayFlag) {
            ColorValue oldColor = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawFullwidthSpace0(x, y, type, visable, lw, width, height);
            setColor(oldColor);
        }
    }

    @Override
    public void drawGlyphVector(GlyphVector glyphVector, float x, float y) {
        drawGlyphVector0(glyphVector, x, y);
        if (grayFlag) {
            ColorValue oldColor = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawGlyphVector0(glyphVector, x, y);
            setColor(oldColor);
        }
    }

    @Override
    public void drawImage(Bitmap2 img, ImageOperation observer, int x, int y) {
        mGraphics.drawImage(img, observer, x, y);
    }

    @Override
    public boolean drawImage(Image2 img, int dx1, int dy1, int dx2, int dy2,
                             int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {
        boolean flag = drawImage0(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
        if (grayFlag && flag) {
            ColorValue oldColor = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            fillRect0(dx1, dy1, dx2 - dx1, dy2 - dy1);
            setColor(oldColor);
        }
        return flag;
    }

    @Override
    public boolean drawImage(Image2 img, int dx1, int dy1, int dx2, int dy2,
                             int sx1, int sy1, int sx2, int sy2, ColorValue bgcolor,
                             ImageObserver observer) {
        boolean flag = drawImage0(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2,
                bgcolor, observer);
        if (grayFlag && flag) {
            ColorValue oldColor = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            fillRect0(dx1, dy1, dx2 - dx1, dy2 - dy1);
            setColor(oldColor);
        }
        return flag;
    }

    @Override
    public boolean drawImage(Image2 img, int x, int y, int width, int height,
                             ImageObserver observer) {
        if (null == img) {
            return false;
        }
        Bitmap2 im = (Bitmap2) img;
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
            ColorValue oldColor = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            fillRect0(x, y, width, height);
            setColor(oldColor);
        }
        return flag;
    }

    public boolean drawImageDirect(String filename, Image2 img, int x, int y,
                                   int width, int height, ImageObserver observer, float alpha, int isWidget) {
        boolean flag = true;
        Class c[] = new Class[]{String.class, Image2.class, int.class, int.class,
                int.class, int.class, ImageObserver.class, float.class, int.class};
        Object[] params = new Object[]{filename, img, x, y, width, height, observer, alpha, isWidget};
        try {
            // 反射调用底层 Graphics 的 drawImageDirect
            Method dro = Graphics.class.getDeclaredMethod("drawImageDirect", c);
            if (dro == null) {
                flag = false;
            } else {
                flag = Boolean.valueOf(dro.invoke(mGraphics, params).toString());
            }
        } catch (Exception e) {
            return false;
        }
        if (grayFlag && flag) {
            ColorValue oldColor = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            fillRect0(x, y, width, height);
            setColor(oldColor);
        }
        return flag;
    }

    @Override
    public boolean drawImage(Image2 img, int x, int y, int width, int height,
                             ColorValue bgcolor, ImageObserver observer) {
        boolean flag = drawImage0(img, x, y, width, height, bgcolor, observer);
        if (grayFlag && flag) {
            ColorValue oldColor = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            fillRect0(x, y, width, height);
            setColor(oldColor);
        }
        return flag;
    }

    @Override
    public boolean drawImage(Image2 img, int x, int y, ImageObserver observer) {
        if (null == img) {
            return false;
        }
        Bitmap2 im = (Bitmap2) img;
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
            ColorValue oldColor = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            fillRect0(x, y, img.getWidth(observer), img.getHeight(observer));
            setColor(oldColor);
        }
        return flag;
    }

    @Override
    public boolean drawImage(Image2 img, int x, int y, ColorValue bgcolor, ImageObserver observer) {
        boolean flag = drawImage0(img, x, y, bgcolor, observer);
        if (grayFlag && flag) {
            ColorValue oldColor = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            fillRect0(x, y, img.getWidth(observer), img.getHeight(observer));
            setColor(oldColor);
        }
        return flag;
    }

    @Override
    public boolean drawImage(Image2 img, AffineTransform xform,
                             ImageObserver observer) {
        return mGraphics.drawImage(img, xform, observer);
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        drawLine0(x1, y1, x2, y2);
        if (grayFlag) {
            ColorValue oldColor = getColor();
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
                    cd = cmpstFont.baseFont.getStyle();
                if (cd == 1 || cd == 3) {
                    lineWidth = lineWidth * 2;
                }
                // 记录当前画笔的样式
                Stroke oldBasicStroke = this.mGraphics.getStroke();
                // 根据点的大小设置新的画笔
                if (lineWidth > 1) {
                    BasicStroke2 stroke = new BasicStroke2(lineWidth);
                    mGraphics.setStroke(stroke);
                }
                drawNoBreakSpace0(c, x, y, w, noBreakSpaceY, d, cd, mag);
                if (grayFlag) {
                    ColorValue oldColor = getColor();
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

                FontSpec ft = this.mGraphics.getFont();

                if (isCmpstFont) {
                    this.mGraphics.setFont(this.cmpstFont.baseFont);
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

    private static char[] hyphens = null;

    public void drawNoBreakSpace0(char c, float x, float y, float w, float noBreakSpaceY, short d, int charDirection,
                                  float mag) {
        if (fontAttrs.strikeType == 1) {// 删除线
            drawSingleStrikeThrough4Latin((int) x, (int) y, (int) w, d, mag);
        } else if (fontAttrs.strikeType == 2) {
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
            ColorValue oldColor = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawOval0(x, y, width, height);
            setColor(oldColor);
        }
    }

    @Override
    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        drawPolygon0(xPoints, yPoints, nPoints);
        if (grayFlag) {
            ColorValue oldColor = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawPolygon0(xPoints, yPoints, nPoints);
            setColor(oldColor);
        }
    }

    @Override
    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
        drawPolyline0(xPoints, yPoints, nPoints);
        if (grayFlag) {
            ColorValue oldColor = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawPolyline0(xPoints, yPoints, nPoints);
            setColor(oldColor);
        }
    }

    @Override
    public void drawRect(int x, int y, int width, int height) {
        if (cachePaint instanceof ColorValue) {
            super.drawRect(x, y, width, height);
        } else {
            int oldAlpha = linePaint.getAlpha();
            linePaint.setAlpha(this.alpha);
            ShapePaints.drawRect(x, y, width, height, canvas, linePaint, cachePaint);
            linePaint.setAlpha(oldAlpha);
        }
    }

    @Override
    public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
        mGraphics.drawRenderableImage(img, xform);
    }

    @Override
    public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
        mGraphics.drawRenderedImage(img, xform);
    }
}
