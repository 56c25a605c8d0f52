package emo.commonkit.font;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;

import com.android.java.awt.Graphics2;
import com.android.java.awt.Paint2;
import com.android.java.awt.Rect2;
import com.android.java.awt.RenderingHintKeys;
import com.android.java.awt.Shape;
import com.android.java.awt.Stroke;
import com.android.java.awt.CellRange;
import com.android.java.awt.GraphicsState;
import com.android.java.awt.BasicStroke2;
import com.android.java.awt.ColorValue;
import com.android.java.awt.Composite;
import com.android.java.awt.DeviceConfiguration;
import com.android.java.awt.FontSpec;
import com.android.java.awt.FontMetrics;
import com.android.java.awt.font.FontRenderContext;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.PathIterator;
import com.android.internal.awt.AndroidGraphics2D;
import emo.commonkit.pool.MemBlock;
import emo.commonkit.pool.PooledItem;
import emo.image.ShapePaints;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.ElementDecoration;
import java.util.ArrayList;
import java.util.Map;

/**
 * A Graphics2 that forwards most calls to the delegate mGraphics, while clips, text paint and line
 * paints are applied to an Android canvas. The fields block and indexInBlock record where this
 * object sits in a MemBlock pool.
 */
public class BookmarkState extends Graphics2 implements PooledItem, ShapeContentWriter {
    protected MemBlock block;
    protected Canvas canvas;
    private byte charDirection;
    protected int deviceID;
    private ColorValue esealColor;
    protected FontSpec font;
    protected FontMetrics fontMetrics;
    protected boolean freeFlag;
    private boolean grayFlag;
    protected int indexInBlock;
    private boolean isPaintAutofitToTextUnderLine;
    private boolean isPaintRowCrunode;
    private boolean isPaintShading;
    private boolean isPrintTable;
    private boolean isShowDashedFrame;
    private byte leafDir;
    Graphics2 mGraphics;
    protected int pageOrientation;
    private boolean returnShow;
    protected int showType;
    private boolean spaceShow;
    private Paint spaint;
    private boolean tabShow;
    private CharStyle fontAttrs = CharStyle.DEFAULT;
    public ElementDecoration textEffectAttrs = null;

    private Paint linePaint = new Paint();
    private Paint shadingPaint = new Paint();

    private Paint2 borderPaint;
    private Paint2 cachePaint;
    private int alpha = 255;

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
    public Rect2 getClipBounds() {
        if (this.canvas == null) {
            return this.mGraphics.getClipBounds();
        }
        this.canvasRect.setEmpty();
        this.canvas.getClipBounds(this.canvasRect);
        return new Rect2(this.canvasRect.left, this.canvasRect.top, this.canvasRect.width(), this.canvasRect.height());
    }

    public ColorValue getColor() {
        return this.mGraphics.getColor();
    }

    public Composite getComposite() {
        return this.mGraphics.getComposite();
    }

    /**
     * Returns a fresh instance that carries none of this object's state.
     */
    public Object getCopy() {
        return new BookmarkState();
    }

    public Graphics2 getDelegate() {
        return this.mGraphics;
    }

    public DeviceConfiguration getDeviceConfiguration() {
        return this.mGraphics.getDeviceConfiguration();
    }

    public int getDeviceID() {
        return this.deviceID;
    }

    /**
     * Falls back to the delegate's font when none is set here.
     */
    public FontSpec getFont() {
        FontSpec fontSpec = this.font;
        return fontSpec != null ? fontSpec : this.mGraphics.getFont();
    }

    public CharStyle getFontAttr() {
        return this.fontAttrs;
    }

    public FontMetrics getFontMetrics(FontSpec fontSpec) {
        FontMetrics cachedMetrics = this.fontMetrics;
        // The cached metrics are used only when they are present and this.font equals the
        // requested font. Otherwise the metrics are looked up by font type, and the cache is not
        // updated.
        return (cachedMetrics == null || !this.font.equals(fontSpec)) ? fontSpec instanceof CompatFont ? FontCache.getFontWrapper((CompatFont) fontSpec) : fontSpec instanceof FontFamilyGroup ? FontCache.getFontInfo((FontFamilyGroup) fontSpec) : this.mGraphics.getFontMetrics(fontSpec) : cachedMetrics;
    }

    public FontRenderContext getFontRenderContext() {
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

    public Paint2 getPaint() {
        return this.mGraphics.getPaint();
    }

    public Object getRenderingHint(RenderingHintKeys.Key key) {
        return this.mGraphics.getRenderingHint(key);
    }

    public RenderingHintKeys getRenderingHints() {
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
    public float[] getScaleArray(float[] points, float[] resultBuffer, float[] pointBuffer, float distance, Shape shape, ArrayList<Integer> coordTypes) {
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

    public Stroke getStroke() {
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

    public AffineTransform getTransform() {
        return this.mGraphics.getTransform();
    }

    public boolean hit(Rect2 rect2, Shape shape, boolean onStroke) {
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
    public float[] parseShape(Shape shape, float[] points, ArrayList<Integer> segmentTypes, ArrayList<Integer> coordTypes) {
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
        PathIterator pathIterator = shape.getPathIterator(null);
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

    public void setBackground(ColorValue colorValue) {
        this.mGraphics.setBackground(colorValue);
    }

    public void setBorderPaint(Paint2 borderPaint) {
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
    public void setClip(Shape shape) {
        if (shape == null) {
            Canvas canvas = this.canvas;
            int width = canvas != null ? canvas.getWidth() : 800;
            int height = canvas != null ? canvas.getHeight() : 600;
            setClip(0, 0, width, height);
        } else if (shape instanceof Rect2) {
            Rect2 rect2 = (Rect2) shape;
            float x = (float) rect2.getX();
            float y = (float) rect2.getY();
            float width = (float) rect2.getWidth();
            float height = (float) rect2.getHeight();
            // Without REPLACE support, the rectangle is only intersected with the current clip, so
            // the clip can shrink but never grow.
            if (GraphicsState.isClipReplaceUnsupported()) {
                this.canvas.clipRect(x, y, x + width, height + y);
                return;
            }
            this.canvas.clipRect(x, y, x + width, y + height, Region.Op.REPLACE);
        } else if (GraphicsState.isClipReplaceUnsupported()) {
            this.canvas.clipPath(ShapePaints.toAndroidPath(shape));
        } else {
            this.canvas.clipPath(ShapePaints.toAndroidPath(shape), Region.Op.REPLACE);
        }
    }

    /**
     * A null color is ignored. Otherwise linePaint's color follows the new color.
     */
    public void setColor(ColorValue colorValue) {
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
    public void setComposite(Composite composite) {
        if (composite == null) {
            this.alpha = 255;
            this.spaint.setAlpha(255);
            this.linePaint.setAlpha(255);
            this.shadingPaint.setAlpha(255);
        } else {
            // The composite must be a CellRange. The product is truncated, so alpha 0.5 gives 127.
            int alphaValue = (int) (((CellRange) composite).getAlpha() * 255.0f);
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
    public void setDelegate(Graphics2 graphics) {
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

    public void setEsealColor(ColorValue esealColor) {
        this.esealColor = esealColor;
    }

    public void setFont(FontSpec fontSpec) {
        setFont(fontSpec, CharStyle.DEFAULT);
    }

    /**
     * fontAttrs is replaced even when fontSpec is null. The one-argument form resets it to
     * DEFAULT.
     */
    public void setFont(FontSpec fontSpec, CharStyle fontAttr) {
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

    public void setPaint(Paint2 paint) {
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

    public void setRenderingHint(RenderingHintKeys.Key key, Object value) {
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
    public void setStroke(Stroke stroke) {
        this.mGraphics.setStroke(stroke);
        if (stroke == null) {
            this.linePaint.reset();
        } else if (stroke instanceof BasicStroke2) {
            setLinePaint(0, (BasicStroke2) stroke);
        }
    }

    public void setTextEffectAttrs(ElementDecoration elementDecoration) {
        this.textEffectAttrs = elementDecoration;
    }

    public void setTransform(AffineTransform transform) {
        this.mGraphics.setTransform(transform);
    }

    public void setXORMode(ColorValue colorValue) {
        this.mGraphics.setXORMode(colorValue);
    }

    public void shear(double shx, double shy) {
        this.mGraphics.shear(shx, shy);
    }

    public void transform(AffineTransform transform) {
        this.mGraphics.transform(transform);
    }

    public void translate(double tx, double ty) {
        this.mGraphics.translate(tx, ty);
    }

    public void translate(int x, int y) {
        this.mGraphics.translate(x, y);
    }
}
