package emo.commonkit.font;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.android.compat.awt.BasicStroke2;
import com.android.compat.awt.ColorValue;
import com.android.compat.awt.FontMetrics;
import com.android.compat.awt.FontSpec;
import com.android.compat.awt.Graphics2;
import com.android.compat.awt.Paint2;
import com.android.compat.awt.Stroke;
import emo.commonkit.pool.PooledItem;
import emo.simpletext.layout.CharStyle;

/**
 * Draws tab leaders, tab arrows and paragraph-break marks for text runs. Every drawing method that
 * changes the shared graphics state (alpha, font, stroke, color, paint) puts it back before
 * returning.
 */
public class BookmarkState extends Graphics2 implements PooledItem, ShapeContentWriter {
    protected Canvas canvas;
    private CharStyle fontAttrs = CharStyle.DEFAULT;
    protected FontSpec font;
    protected FontMetrics fontMetrics;
    private FontFamilyGroup cmpstFont;
    protected boolean isCmpstFont;
    Graphics2 mGraphics;

    private char[] tabChars = new char[1];
    private Paint linePaint = new Paint();
    private int alpha = 255;
    private boolean tabShow;// 制表符是否显示
    private boolean returnShow;// 回车符是否显示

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
        if (this.fontAttrs.baseline == 1) {
            drawSingleStrikeThrough4Latin(x, y, l, (short) (ver ? 1 : 0), scale);
        } else if (this.fontAttrs.baseline == 2) {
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
                    FontSpec font3 = this.mGraphics.getFont();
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
                    Stroke stroke3 = mGraphics.getStroke();
                    // Rounded to the nearest whole pixel, for example 2.51 becomes 3.
                    float s = (int) (strokeWidth + 0.5f);
                    float[] gap2 = null;
                    if (mGraphics.getFont().getFontType() == 1)
                        gap2 = new float[]{s, gap};
                    else
                        gap2 = new float[]{s, gap};
                    setStroke(new BasicStroke2(s, 0, 0,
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
                Stroke stroke3 = mGraphics.getStroke();
                setStroke(new BasicStroke2(unit, 0, 0,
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
                Stroke stroke3 = mGraphics.getStroke();
                setStroke(new BasicStroke2(unit));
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
                    fillSpecialOval(ovalX, ovalY, ovalWidth, ovalWidth, ColorValue.LEADER_COLOR, 0,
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
            ColorValue tempColor = mGraphics.getColor();
            Paint2 tempPaint = mGraphics.getPaint();
            mGraphics.setColor(ColorValue.MARK_COLOR);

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
            ColorValue tempColor = mGraphics.getColor();
            mGraphics.setColor(ColorValue.MARK_COLOR);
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
}
