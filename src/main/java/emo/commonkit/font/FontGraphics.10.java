package emo.commonkit.font;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.android.a.a.aa;
import com.android.a.a.ag;
import com.android.a.a.ah;
import com.android.a.a.e_2;

import emo.commonkit.pool.PooledItem;
import emo.image.ShapePaints;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.StyleConstants;
import java.util.ArrayList;
import java.util.Map;

public class FontGraphics extends com.android.a.a.q implements PooledItem, DeviceIdProvider {
    com.android.a.a.q mGraphics;
    private com.android.a.a.d.a tempTransform = new com.android.a.a.d.a();
    /**
     * 字体信息
     */
    protected com.android.a.a.k font;
    /**
     * 字体属性
     */
    private CharStyle fontAttrs = CharStyle.DEFAULT;
    /**
     * 组合字体
     */
    private FontFamilyGroup cmpstFont;
    /**
     * 字体度量信息
     */
    protected com.android.a.a.m fontMetrics;
    private float[] axis = new float[2];
    private boolean spaceShow;
    private boolean returnShow;
    private boolean tabShow;
    /**
     * 字体尺寸
     */
    private int fontSize;
    protected android.graphics.Canvas canvas;
    /**
     * 是组合字体情况
     */
    protected boolean isCmpstFont;
    /**
     * 0为水平，1为旋转的垂直方向，3为反向
     */
    private byte charDirection;
    private boolean grayFlag;
    private Paint spaint;
    /**
     * 线条画笔
     */
    private Paint linePaint = new Paint();
    /**
     * 透明度
     */
    private int alpha = 255;
    private boolean isShapeDrawMode;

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
            if (fontAttrs.scriptType == 2) {
                if (fontAttrs.offsetScale > 1) {
                    num = 0.3f;
                    den = h * (1 * fontAttrs.offsetScale);
                } else if (fontAttrs.offsetScale < 1) {
                    den = h;
                    num = 0.45000002f;
                } else {
                    den = h;
                    num = 0.3f;
                }
                axis[0] += (den * 0.1f);
            } else if (fontAttrs.scriptType == 1) {
                axis[0] += (h * 0.1f);
                if (fontAttrs.offsetScale > 1) {
                    num = 1;
                    den = h * (1 * 3 * fontAttrs.offsetScale);
                } else if (fontAttrs.offsetScale < 1) {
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
            if (fontAttrs.scriptType == 2) {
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
            fontMetrics = FontCache.getCachedFontMetrics(font);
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
        if (fontAttrs.capsStyle == 1 && isRtl) {
            tempTransform.h(0.8f, 0.8f); // 缩放
        }
        // 上下标处理
        if (fontAttrs.scriptType == 2) {
            tempTransform.h(FontFileParseKit.SCRIPT[0], FontFileParseKit.SCRIPT[0]); // 缩放
        } else if (fontAttrs.scriptType == 1) {
            tempTransform.h(FontFileParseKit.SCRIPT[2], FontFileParseKit.SCRIPT[2]); // 缩放
        }
        if (fontAttrs.offsetScale != 1) {
            // offsetScale goes into the second argument for complex text in vdmode 0 or plain text
            // in vdmode 3. Every other combination uses the first argument.
            if ((isComplex && vdmode == 0) || (!isComplex && vdmode == 3)) {
                tempTransform.h(1, fontAttrs.offsetScale); // 缩放
            } else {
                tempTransform.h(fontAttrs.offsetScale, 1); // 缩放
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
        if (fontAttrs.scriptType == 2) {
            y -= (x * FontFileParseKit.SCRIPT[1] * flag);
        } else if (fontAttrs.scriptType == 1) {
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
        if (fontAttrs.scriptType == 2) {
            x -= (fontMetrics.getDescent() * FontFileParseKit.SCRIPT[1] * flag);
        } else if (fontAttrs.scriptType == 1) {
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
        if (fontAttrs.scriptType == 2
                || fontAttrs.scriptType == 1) {
            xr = x * 0.4;
        } else {
            xr = 0;
        }
        int x1 = (int) (xTo - xr);
        if (fontAttrs.offsetScale != 1) {
            x1 *= fontAttrs.offsetScale;
        }
        return x1;
    }

    private float resetYAxisFromFont(float fontSize, float y) {
        if (fontAttrs.scriptType == 2) {
            y += (fontSize * FontFileParseKit.SCRIPT[1]);
        } else if (fontAttrs.scriptType == 1) {
            y -= (fontSize * FontFileParseKit.SCRIPT[3]);
        }
        return y;
    }

    /**
     * The signs are the opposite of the x variants, and charDirection is not consulted.
     */
    private int resetYAxisFromFont(int y) {
        if (fontAttrs.scriptType == 2) {
            y += (fontMetrics.getDescent() * FontFileParseKit.SCRIPT[1]);
        } else if (fontAttrs.scriptType == 1) {
            y -= (fontMetrics.getAscent() * FontFileParseKit.SCRIPT[3]);
        }
        return y;
    }

    private float resetYAxisToFont(float y) {
        if (fontAttrs.scriptType == 2) {
            y -= (fontMetrics.getAscent() * FontFileParseKit.SCRIPT[1]);
        } else if (fontAttrs.scriptType == 1) {
            y -= (fontMetrics.getAscent() * FontFileParseKit.SCRIPT[3]);
        }
        if (fontAttrs.offsetScale != 1) {
            // offsetScale s adds (s - 1) * ascent. With s = 2, y moves by one full ascent.
            y = y + (fontAttrs.offsetScale - 1) * fontMetrics.getAscent();
        }
        return y;
    }

    private void setLinePaint(int style, e_2 bs) {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(false);
        if (fontAttrs.lineColor != null) {
            linePaint.setColor(fontAttrs.lineColor.d());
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
                isBig5Font = FontFileParseKit.isBig5Font(regGroup.asianFamily.resolveFamilyName());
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
            int var = (int) (size / 2 * ((fontAttrs.scriptType != 0) ? 0.5 : 1.0));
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
        if (fontAttrs.hidden || fontAttrs.animation == 3
                || fontAttrs.animation == 2) {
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
}
