package emo.commonkit.font;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.android.a.a.e_2;
import com.android.a.a.g;
import com.android.a.a.m;
import com.android.a.a.k;
import com.android.a.a.q;
import com.android.a.a.aa;
import com.android.a.a.ah;
import emo.commonkit.pool.PooledItem;
import emo.simpletext.layout.CharStyle;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import com.android.a.a.ae;
import com.android.a.a.af;
import com.android.a.a.ag;
import com.android.a.a.c_2;
import com.android.a.a.d_2;
import com.android.a.a.h;
import com.android.a.a.r;
import com.android.internal.awt.AndroidGraphics2D;
import emo.commonkit.pool.MemBlock;
import emo.image.ShapePaints;
import emo.simpletext.layout.ElementDecoration;
import java.util.ArrayList;
import java.util.Map;
import emo.ss1.attr.ShapeContentWriter;

/**
 * Draws tab leaders, tab arrows and paragraph-break marks for text runs. Every drawing method that
 * changes the shared graphics state (alpha, font, stroke, color, paint) puts it back before
 * returning.
 */
public class BookmarkState extends com.android.a.a.q implements PooledItem, ShapeContentWriter {
    protected Canvas canvas;
    private CharStyle fontAttrs = CharStyle.DEFAULT;
    protected com.android.a.a.k font;
    protected com.android.a.a.m fontMetrics;
    private FontFamilyGroup cmpstFont;
    protected boolean isCmpstFont;
    com.android.a.a.q mGraphics;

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
    protected MemBlock block;
    private byte charDirection;
    protected int deviceID;
    private com.android.a.a.g esealColor;
    protected boolean freeFlag;
    private boolean grayFlag;
    protected int indexInBlock;
    private boolean isPaintAutofitToTextUnderLine;
    private boolean isPaintRowCrunode;
    private boolean isPaintShading;
    private boolean isPrintTable;
    private boolean isShowDashedFrame;
    private byte leafDir;
    protected int pageOrientation;
    protected int showType;
    private boolean spaceShow;
    private Paint spaint;
    public ElementDecoration textEffectAttrs = null;
    private Paint shadingPaint = new Paint();

    private com.android.a.a.aa borderPaint;
    private com.android.a.a.aa cachePaint;

    private String replaceFontName = null;
    private boolean needF0 = false;

    private Rect canvasRect = new Rect();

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
        return new BookmarkState();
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
     * A BookmarkState argument is unwrapped to its own delegate, so this wrapper forwards straight
     * to that delegate and copies the gray flag. Any other graphics clears the flag.
     */
    public void setDelegate(com.android.a.a.q graphics) {
        boolean grayFlag;
        if (graphics instanceof BookmarkState) {
            BookmarkState bookmarkState = (BookmarkState) graphics;
            this.mGraphics = bookmarkState.getDelegate();
            grayFlag = bookmarkState.grayFlag;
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
    }

    public void setRenderingHints(Map hints) {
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
