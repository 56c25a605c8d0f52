package emo.commonkit.font;
import android.graphics.Paint;
import android.graphics.Path;

import com.android.port.awt.BasicStroke2;
import com.android.port.awt.Color;
import com.android.port.awt.FontMetrics;
import com.android.port.awt.FontSpec;
import com.android.port.awt.Graphics2;
import com.android.port.awt.Image2;
import com.android.port.awt.Paint2;
import com.android.port.awt.Stroke;
import com.android.port.awt.font.GlyphVector;
import com.android.port.awt.geom.AffineTransform;
import com.android.port.awt.image.Bitmap2;
import com.android.port.awt.image.ImageObserver;

import emo.commonkit.MeasureUtil;
import emo.commonkit.pool.PooledItem;
import emo.simpletext.layout.CharStyle;

/**
 * 此类扩展了Graphics2类.
 */
public class FontGraphics extends Graphics2 implements PooledItem, ShapeContentWriter {

    private Paint spaint;
    /** 字符方向 */
    private byte charDirection;

    /** 设备标识 */
    protected int deviceID;

    private int fontSize;

    /** <code>font</code> 当前字符对应字体对象实例 */
    protected FontSpec font;

    protected FontMetrics fontMetrics;

    /** <code> fontAttrs</code> 字符样式 */
    private CharStyle fontAttrs = CharStyle.DEFAULT;

    private boolean returnShow;

    private AffineTransform shearAffine;

    private boolean spaceShow;

    private Paint linePaint = new Paint();
    
    /**
     * 描边样式下绘制线条所用的Path
     */
    private Path linePath;

    protected android.graphics.Canvas canvas;

    /**
     * Alpha applied to linePaint and spaint for each draw; 0xFF is fully opaque.
     */
    private int alpha = 0xFF;

    private char[] charArray = new char[]{' '};

    Graphics2 mGraphics;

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
        if (fontAttrs.baseline == 1) {
            // 单删除线
            drawSingleStrikeThrough4Latin(left, top, right, (short) ((isVert) ? 1 : 0), zoom);
        } else if (fontAttrs.baseline == 2) {
            // 双删除线
            drawDoubleStrikeThrough4Latin(left, top, right, (short) ((isVert) ? 1 : 0), zoom);
        }

        // 需要显示空格时，用框出空格方式显示
        if (spaceShow) {
            // The format-mark colour replaces the current colour for the boxes, so the old one is
            // restored afterwards.
            Color oc = getColor();

            // 画网格
            setColor(Color.FORMAT_MARK);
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
    private void drawGlyphVector0(GlyphVector g, float x, float y) {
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
    private void drawGraveChars(Graphics2 g, char[] ch, int x, int y,
                                float zoom, FontSpec font, boolean direction, int run_id) {
        // Device 1 always uses a fixed 1 px offset, draws only the first char of ch, and skips the
        // zoom-based offset below.
        if (deviceID == 1) {
            if (fontAttrs.italic == 3) {
                g.drawChars(ch, 0, 1, x + 1, y + 1);
            } else if (fontAttrs.italic == 2) {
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
            if (fontAttrs.italic == 3) {
                // 字向右下方重叠
                drawCharsUsedGlyphFont(g, charArray, x + grave * 1, y + grave * 1, font);
            } else if (fontAttrs.italic == 2) {
                // 字向左上方重叠
                drawCharsUsedGlyphFont(g, charArray, x - grave * 1, y - grave * 1, font);
            }
        } else {
            GlyphVector gv = font.createGlyphVector(g.getFontRenderContext(),
                    ch);
            // x - grave * -1 equals x + grave, so this matches the right-down case in the branch
            // above.
            if (fontAttrs.italic == 3) {
                // 字向右下方重叠
                g.drawGlyphVector(gv, x - grave * -1, y - grave * -1);
            } else if (fontAttrs.italic == 2) {
                // 字向左上方重叠
                g.drawGlyphVector(gv, x - grave * 1, y - grave * 1);
            }
        }

    }

    /**
     * 绘制IAFS格式字符的标记
     */
    private void drawIAFS(Graphics2 g, int startX, int startY, int width,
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
    private void drawISS(Graphics2 g, int startX, int startY, int width,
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
    private boolean drawImage0(Image2 img, int dx1, int dy1, int dx2,
                               int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver o) {
        return mGraphics.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, o);
    }

    private boolean drawImage0(Image2 img, int dx1, int dy1, int dx2,
                               int dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver o) {
        boolean ret;
        // When the background must be copied into the image, the copy is drawn with a null
        // observer, so o is never notified on that path.
        if (needToCopyBgColorImage()) {
            Bitmap2 jimg = getBufferedImageCopy(img, bgcolor);
            ret = mGraphics.drawImage(jimg, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null);
        } else {
            ret = mGraphics.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, o);
        }

        return ret;
    }

    private boolean drawImage0(Image2 img, int x, int y, int width, int height, ImageObserver o) {
        return mGraphics.drawImage(img, x, y, width, height, o);
    }

    private boolean drawImage0(Image2 img, int x, int y, int width,
                               int height, Color bgcolor, ImageObserver o) {
        boolean ret;
        if (needToCopyBgColorImage()) {
            Bitmap2 jimg = getBufferedImageCopy(img, bgcolor);
            ret = mGraphics.drawImage(jimg, x, y, width, height, null);
        } else {
            ret = mGraphics.drawImage(img, x, y, width, height, bgcolor, o);
        }

        return ret;
    }

    private boolean drawImage0(Image2 img, int x, int y, ImageObserver o) {
        return mGraphics.drawImage(img, x, y, o);
    }

    private boolean drawImage0(Image2 img, int x, int y, Color bgcolor, ImageObserver o) {
        boolean ret;
        if (needToCopyBgColorImage()) {
            Bitmap2 jimg = getBufferedImageCopy(img, bgcolor);
            ret = mGraphics.drawImage(jimg, x, y, null);
        } else {
            ret = mGraphics.drawImage(img, x, y, bgcolor, o);
        }

        return ret;
    }

    /**
     * 绘制LRE格式字符的标记
     */
    private void drawLRE(Graphics2 g, int startX, int startY, int sup,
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
    private void drawLRM(Graphics2 g, int startX, int startY, int width,
                         int braLength, int arrow, boolean isSubScript) {

        // translate and rotate change g's transform, so it is saved here and restored after the
        // arrow. The 45° rotation turns the two axis-aligned strokes of length arrow into a
        // diagonal arrowhead at the end of the bar.
        AffineTransform o = g.getTransform();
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
    private void drawLRO(Graphics2 g, int startX, int startY, int width,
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
        Color oc = mGraphics.getColor();
        Paint2 ot = mGraphics.getPaint();
        mGraphics.setColor(Color.FORMAT_MARK);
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
    private void drawNADS(Graphics2 g, int startX, int startY, int der,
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
    private void drawNODS(Graphics2 g, int startX, int startY, int der,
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
    private void drawOutline(Graphics2 g, char[] data, int offset,
                             int length, int x, int y, FontSpec sfont, boolean font,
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
    private void drawPDF(Graphics2 g, int startX, int startY, int der,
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
    private void drawRLE(Graphics2 g, int startX, int startY, int sup,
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
    private void drawRLM(Graphics2 g, int startX, int startY, int width,
                         int braLength, int arrow, boolean isSubScript) {

        // Same as drawLRM but mirrored: the bar runs left, and the strokes are along +x and -y
        // before rotation.
        AffineTransform o = g.getTransform();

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
    private void drawRLO(Graphics2 g, int startX, int startY, int width,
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
        Color oc = mGraphics.getColor();
        Paint2 ot = mGraphics.getPaint();
        mGraphics.setColor(Color.FORMAT_MARK);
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

    private void drawShadowChars(Graphics2 g, char[] data, int offset, int len, int x, int y, boolean font, int run_id, float widths) {
        Color c = g.getColor();
        // Shadow offset is about 4.5% of fontSize, with a minimum of 1: fontSize 40 gives
        // round(1.8) = 2, and fontSize 10 gives round(0.45) = 0, which becomes 1.
        int step = Math.round(fontSize / 20f * 0.9f);

        if (step < 1) {
            step = 1;
        }

        // 画阴影
        if (FontNameUtil.hasStyleFlag(run_id, 24)) {
            // Style flag 24 selects a dark shadow instead of the default shadow colour.
            g.setColor(Color.DARK);
        } else {
            g.setColor(Color.SHADOW);
        }


        // 假如是打印式样，斜体不显示，转换成矢量图形
        if (fontAttrs.italic == 1 && isPrintDevice() && this.font.isItalic()) {
            // This print-only path draws a sheared vector outline in place of drawChars.
            // shearAffine is built once and reused on every call.
            GlyphVector gv = g.getFont().createGlyphVector(g.getFontRenderContext(),
                    data);

            if (shearAffine == null) {
                shearAffine = new AffineTransform();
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
        Color oc = null;
        boolean b = false;
        // oc is captured only for bold or italic 2 and 3, and only those cases swap LIGHT to DARK
        // below.
        if (fontAttrs.bold || (fontAttrs.italic == 3) || (fontAttrs.italic == 2)) {
            b = true;
            oc = mGraphics.getColor();
        }
        BasicStroke2 bs = null;
        Stroke st = null;
        // A wider stroke is installed only when the thickness exceeds 1, and the old stroke is
        // restored at the end.
        float fontLineSize = getThickness(fontSize);
        if (fontLineSize > 1) {
            st = mGraphics.getStroke();
            bs = FontCache.getPaintFont(0, fontLineSize, null);
            mGraphics.setStroke(bs);
        }
        if (b && oc.equals(Color.LIGHT)) {
            mGraphics.setColor(Color.DARK);
        }
        if (dir == 1) {
            int ascent = getOriginalAscent();
            // 绘制垂直方向的删除线
            if (charDirection == 3) {
                // Unlike the low-nibble test in drawFullwidthSpace0, this compares the whole
                // charDirection byte with 3. The line sits left of x and runs upward from y. For
                // fontSize 20 the offset is 4 when strikeMode is nonzero and 6 otherwise.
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

}
