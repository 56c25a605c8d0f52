/*
 * Every drawing call goes to the Canvas mC. Each shape, text or image call copies mP into a fresh
 * Paint, which applyPaint sets up with the current paint, composite, XOR flag and antialias hint.
 * So mP itself changes only through setColor, setFont and the rendering hints. Transforms go
 * straight to the Canvas matrix. The clip is reset by restoring to baseSave, the save taken when
 * the canvas was given, and dispose restores to that same point.
 */
package com.android.internal.awt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.android.a.a.aa;
import com.android.a.a.ae;
import com.android.a.a.af;
import com.android.a.a.ag;
import com.android.a.a.ah;
import com.android.a.a.c_2;
import com.android.a.a.e_2;
import com.android.a.a.g;
import com.android.a.a.h;
import com.android.a.a.k;
import com.android.a.a.m;
import com.android.a.a.p;
import com.android.a.a.q;
import com.android.a.a.r;
import com.android.a.a.x;
import com.android.a.a.d.a;
import com.android.a.a.d.i;
import com.android.a.a.e.w;

import java.text.AttributedCharacterIterator;
import java.util.Map;

/*
 * Stands in for the AWT-style graphics port's Canvas-backed Graphics2D (the port's AndroidGraphics2D):
 * every call draws on an android.graphics.Canvas with an android.graphics.Paint (mP); the current
 * transform is the Canvas matrix. The office's AndroidCanvasHolder extends it.
 */
public class AndroidGraphics2D extends q {

    private static AndroidGraphics2D instance;

    protected Context mContext;
    protected Canvas mC;
    /** The Paint that fills and text use. */
    public Paint mP;
    /** Scratch matrix for the Canvas transform. */
    public Matrix mM;

    private g color = g.i;
    private aa paint = g.i;
    private g background = g.a;
    private ah stroke = new e_2();
    private k font = new k(k.SANS_SERIF, k.PLAIN, 12);
    /** The composite drawing applies; the subclass reads it for image blits. */
    protected h composite = c_2.d;
    /** The transform the subclass keeps for image blits (the Canvas matrix is the drawing one). */
    protected a transform = new a();
    /** The clip the subclass keeps for image blits; null for none. */
    protected ag clip;
    /** The surface of the Canvas that image blits draw on. */
    protected org.apache.harmony.awt.gl.Surface dstSurf;
    private af hints = new af(null);
    private int baseSave = -1;
    private boolean xor;
    /** The bitmap under mC when the graphics was made on one (copyArea reads its pixels); else null. */
    protected Bitmap mBitmap;
    /** Whether this graphics draws a page of a PDF export (the page keeps no XOR drawing). */
    private boolean saveToPdf;

    public AndroidGraphics2D() {
        mP = new Paint(Paint.ANTI_ALIAS_FLAG);
        mM = new Matrix();
    }

    public AndroidGraphics2D(Context ctx, Canvas canvas, Paint paint) {
        mContext = ctx;
        mC = canvas;
        mP = paint != null ? paint : new Paint(Paint.ANTI_ALIAS_FLAG);
        mM = new Matrix();
        if (mC != null) {
            baseSave = mC.save();
            dstSurf = new org.apache.harmony.awt.gl.Surface(mC);
        }
        applyColor();
    }

    /** A graphics that draws on a canvas over the bitmap, with the paint; copyArea can move its pixels. */
    public AndroidGraphics2D(Context ctx, Canvas canvas, Paint paint, Bitmap target) {
        this(ctx, canvas, paint);
        mBitmap = target;
    }

    /** A graphics that draws on the canvas with the paint. */
    public static AndroidGraphics2D getInstance(Context ctx, Canvas canvas, Paint paint) {
        instance = new AndroidGraphics2D(ctx, canvas, paint);
        return instance;
    }

    /** Drops the last graphics made by getInstance. */
    public static void disposeInstance() {
        instance = null;
    }

    /** The transform as the nine values of an android Matrix (row-major). */
    public static float[] createMatrix(a t) {
        double[] m = new double[6];
        t.getMatrix(m);
        return new float[] {(float) m[0], (float) m[2], (float) m[4], (float) m[1], (float) m[3], (float) m[5], 0f, 0f, 1f};
    }

    /** Radians to degrees, as Canvas.rotate takes them. */
    public static float getDegree(float radians) {
        return (float) Math.toDegrees(radians);
    }

    public Paint getAndroidPaint() {
        return mP;
    }

    public Canvas getAndroidCanvas() {
        return mC;
    }

    /** Sets the Paint that fills and text use. */
    public void setSpaint(Paint paint) {
        mP = paint;
    }

    /** Marks the graphics as drawing a page of a PDF export, where XOR drawing is not kept. */
    public void setSaveToPdf(boolean toPdf) {
        saveToPdf = toPdf;
    }

    public boolean isSaveToPdf() {
        return saveToPdf;
    }

    /** The Canvas matrix as its nine values (row-major, as Matrix.getValues gives them). */
    @SuppressWarnings("deprecation")
    public float[] getMatrix() {
        float[] v = new float[9];
        getAndroidCanvas().getMatrix().getValues(v);
        return v;
    }

    /** The inverse of the Canvas matrix as nine values; the matrix itself when it has no inverse. */
    public float[] getInverseMatrix() {
        Matrix m = new Matrix();
        m.setValues(getMatrix());
        Matrix inv = new Matrix();
        float[] v = new float[9];
        (m.invert(inv) ? inv : m).getValues(v);
        return v;
    }

    /** Draws the bitmap with its top-left corner at (left, top) in user space. */
    public void drawBitmap(Bitmap bitmap, float left, float top, Paint p) {
        getAndroidCanvas().drawBitmap(bitmap, left, top, p);
    }

    /** Draws the bitmap with its top-left corner at (x, y) in user space. */
    public void drawBitmap(Bitmap bitmap, int x, int y, Paint p) {
        drawBitmap(bitmap, (float) x, (float) y, p);
    }

    /** Draws the whole bitmap stretched over the rectangle (x, y, width, height). */
    public void drawBitmap(Bitmap bitmap, int x, int y, int width, int height, Paint p) {
        getAndroidCanvas().drawBitmap(bitmap, null, new Rect(x, y, x + width, y + height), p);
    }

    public void setCanvas(Canvas canvas) {
        mC = canvas;
        baseSave = canvas != null ? canvas.save() : -1;
    }

    private void applyColor() {
        mP.setShader(null);
        mP.setColor(color.d());
    }

    /** The Paint set up to fill with the current paint and composite. */
    protected Paint fillPaint() {
        Paint p = new Paint(mP);
        p.setStyle(Paint.Style.FILL);
        applyPaint(p);
        return p;
    }

    /** The Paint set up to stroke with the current stroke. */
    protected Paint strokePaint() {
        Paint p = new Paint(mP);
        p.setStyle(Paint.Style.STROKE);
        if (stroke instanceof e_2) {
            ((e_2) stroke).applyTo(p);
        } else {
            p.setStrokeWidth(1f);
        }
        applyPaint(p);
        return p;
    }

    private void applyPaint(Paint p) {
        if (paint instanceof g) {
            p.setShader(null);
            p.setColor(((g) paint).d());
        } else if (paint != null) {
            android.graphics.Shader sh = paint.getShader();
            p.setShader(sh);
            if (sh == null) {
                p.setColor(color.d());
            } else {
                // The shader gives the colour; the Paint's alpha still scales it.
                p.setColor(0xFF000000);
                if (paint instanceof com.java.awt.TexturePaint) {
                    p.setAlpha(((com.java.awt.TexturePaint) paint).getAlpha());
                }
            }
        }
        if (composite instanceof c_2) {
            c_2 ac = (c_2) composite;
            if (ac.a() != c_2.RULE_SRC_OVER) {
                p.setXfermode(new PorterDuffXfermode(ac.toMode()));
            }
            if (ac.b() < 1f) {
                p.setAlpha(Math.round(p.getAlpha() * ac.b()));
            }
        }
        if (xor && !saveToPdf) {
            p.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.XOR));
        }
        Object aaHint = hints.get(af.b);
        if (aaHint == af.c) {
            p.setAntiAlias(true);
        } else if (aaHint == af.d) {
            p.setAntiAlias(false);
        }
    }

    /**
     * Unlike an AWT copy, this one is not independent: both graphics draw on one Canvas, so a
     * transform or clip the copy sets also shows in this graphics until the copy is disposed. The
     * XOR flag, saveToPdf and mBitmap are not carried over, so copyArea on the copy moves nothing.
     */
    @Override
    public p create() {
        AndroidGraphics2D g2 = new AndroidGraphics2D(mContext, mC, new Paint(mP));
        g2.color = color;
        g2.paint = paint;
        g2.background = background;
        g2.stroke = stroke;
        g2.font = font;
        g2.composite = composite;
        g2.hints = (af) hints.clone();
        return g2;
    }

    @Override
    public void dispose() {
        if (mC != null && baseSave > 0 && mC.getSaveCount() >= baseSave) {
            mC.restoreToCount(baseSave);
        }
        baseSave = -1;
    }

    @Override
    public void translate(int x, int y) {
        mC.translate(x, y);
    }

    @Override
    public void translate(double tx, double ty) {
        mC.translate((float) tx, (float) ty);
    }

    @Override
    public void rotate(double theta) {
        mC.rotate(getDegree((float) theta));
    }

    @Override
    public void rotate(double theta, double x, double y) {
        mC.rotate(getDegree((float) theta), (float) x, (float) y);
    }

    @Override
    public void scale(double sx, double sy) {
        mC.scale((float) sx, (float) sy);
    }

    @Override
    public void shear(double shx, double shy) {
        mC.skew((float) shx, (float) shy);
    }

    @Override
    public void transform(a tx) {
        mC.concat(tx.toMatrix());
    }

    @Override
    public void setTransform(a tx) {
        mC.setMatrix(tx.toMatrix());
    }

    @Override
    @SuppressWarnings("deprecation")
    public a getTransform() {
        return a.fromMatrix(mC.getMatrix());
    }

    @Override
    public g getColor() {
        return color;
    }

    @Override
    public void setColor(g c) {
        if (c != null) {
            color = c;
            paint = c;
            applyColor();
        }
    }

    @Override
    public void setPaint(aa p) {
        if (p instanceof g) {
            setColor((g) p);
        } else if (p != null) {
            paint = p;
        }
    }

    @Override
    public aa getPaint() {
        return paint;
    }

    @Override
    public void setPaintMode() {
        xor = false;
    }

    /**
     * The colour argument is ignored and drawing switches to PorterDuff XOR, which composites by
     * alpha, whereas AWT XORs pixel colours with the given colour.
     */
    @Override
    public void setXORMode(g c) {
        xor = true;
    }

    @Override
    public k getFont() {
        return font;
    }

    @Override
    public void setFont(k f) {
        if (f != null) {
            font = f;
            f.applyTo(mP);
        }
    }

    @Override
    public m getFontMetrics(k f) {
        return new m(f) {
            private static final long serialVersionUID = 1L;
        };
    }

    @Override
    public com.android.a.a.c.a getFontRenderContext() {
        return new com.android.a.a.c.a(getTransform(), mP.isAntiAlias(), true);
    }

    @Override
    public void setStroke(ah s) {
        if (s != null) {
            stroke = s;
        }
    }

    @Override
    public ah getStroke() {
        return stroke;
    }

    @Override
    public void setComposite(h comp) {
        if (comp != null) {
            composite = comp;
        }
    }

    @Override
    public h getComposite() {
        return composite;
    }

    @Override
    public void setBackground(g c) {
        background = c;
    }

    @Override
    public g getBackground() {
        return background;
    }

    @Override
    public void setRenderingHint(af.a key, Object value) {
        hints.put(key, value);
        if (key == af.b || key == af.n) {
            mP.setAntiAlias(value == af.c || value == af.o);
        }
    }

    @Override
    public Object getRenderingHint(af.a key) {
        return hints.get(key);
    }

    @Override
    public void setRenderingHints(Map<?, ?> m) {
        hints.clear();
        addRenderingHints(m);
    }

    @Override
    public void addRenderingHints(Map<?, ?> m) {
        for (Map.Entry<?, ?> e : m.entrySet()) {
            if (e.getKey() instanceof af.a) {
                setRenderingHint((af.a) e.getKey(), e.getValue());
            }
        }
    }

    @Override
    public af getRenderingHints() {
        return (af) hints.clone();
    }

    // Clip

    @Override
    public ae getClipBounds() {
        Rect r = new Rect();
        if (!mC.getClipBounds(r)) {
            return new ae();
        }
        return new ae(r.left, r.top, r.width(), r.height());
    }

    /**
     * Only the clip's bounding rectangle comes back, and an empty rectangle rather than null when
     * the canvas reports no clip, whereas AWT returns the clip shape itself, or null when no clip
     * is set.
     */
    @Override
    public ag getClip() {
        return getClipBounds();
    }

    @Override
    public void clipRect(int x, int y, int width, int height) {
        mC.clipRect(x, y, x + width, y + height);
    }

    @Override
    public void clip(ag s) {
        if (s == null) {
            return;
        }
        if (s instanceof ae) {
            ae r = (ae) s;
            clipRect(r.a, r.b, r.c, r.d);
        } else {
            mC.clipPath(i.toPath(s));
        }
    }

    /** Drops the clip back to the one the graphics started with, keeping the transform. */
    @SuppressWarnings("deprecation")
    private void resetClip() {
        if (baseSave < 0) {
            return;
        }
        Matrix keep = mC.getMatrix();
        mC.restoreToCount(baseSave);
        baseSave = mC.save();
        mC.setMatrix(keep);
    }

    @Override
    public void setClip(int x, int y, int width, int height) {
        resetClip();
        clipRect(x, y, width, height);
    }

    @Override
    public void setClip(ag s) {
        resetClip();
        clip(s);
    }

    // Drawing

    @Override
    public void draw(ag s) {
        if (stroke instanceof e_2) {
            mC.drawPath(i.toPath(s), strokePaint());
        } else {
            mC.drawPath(i.toPath(stroke.createStrokedShape(s)), fillPaint());
        }
    }

    @Override
    public void fill(ag s) {
        mC.drawPath(i.toPath(s), fillPaint());
    }

    @Override
    public boolean hit(ae rect, ag s, boolean onStroke) {
        if (onStroke) {
            s = stroke.createStrokedShape(s);
        }
        s = getTransform().createTransformedShape(s);
        return s.intersects(rect.a, rect.b, rect.c, rect.d);
    }

    @Override
    public boolean drawGradientShape(Path path, Paint p) {
        mC.drawPath(path, p);
        return true;
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        mC.drawLine(x1, y1, x2, y2, strokePaint());
    }

    @Override
    public void fillRect(int x, int y, int width, int height) {
        mC.drawRect(x, y, x + width, y + height, fillPaint());
    }

    @Override
    public void drawRect(int x, int y, int width, int height) {
        mC.drawRect(x, y, x + width, y + height, strokePaint());
    }

    /**
     * The plain Paint draws in source-over mode, so a translucent background blends with the old
     * pixels and a null or transparent one leaves them unchanged, whereas AWT replaces them with
     * the background colour.
     */
    @Override
    public void clearRect(int x, int y, int width, int height) {
        Paint p = new Paint();
        p.setColor(background != null ? background.d() : 0);
        p.setStyle(Paint.Style.FILL);
        mC.drawRect(x, y, x + width, y + height, p);
    }

    @Override
    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        mC.drawRoundRect(new RectF(x, y, x + width, y + height), arcWidth / 2f, arcHeight / 2f, strokePaint());
    }

    @Override
    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        mC.drawRoundRect(new RectF(x, y, x + width, y + height), arcWidth / 2f, arcHeight / 2f, fillPaint());
    }

    @Override
    public void drawOval(int x, int y, int width, int height) {
        mC.drawOval(new RectF(x, y, x + width, y + height), strokePaint());
    }

    @Override
    public void fillOval(int x, int y, int width, int height) {
        mC.drawOval(new RectF(x, y, x + width, y + height), fillPaint());
    }

    @Override
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        // AWT angles run counter-clockwise from 3 o'clock; Canvas angles run clockwise.
        mC.drawArc(new RectF(x, y, x + width, y + height), -startAngle, -arcAngle, false, strokePaint());
    }

    @Override
    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        mC.drawArc(new RectF(x, y, x + width, y + height), -startAngle, -arcAngle, true, fillPaint());
    }

    private static Path poly(int[] xs, int[] ys, int n, boolean close) {
        Path path = new Path();
        if (n > 0) {
            path.moveTo(xs[0], ys[0]);
            for (int k = 1; k < n; k++) {
                path.lineTo(xs[k], ys[k]);
            }
            if (close) {
                path.close();
            }
        }
        return path;
    }

    @Override
    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
        mC.drawPath(poly(xPoints, yPoints, nPoints, false), strokePaint());
    }

    @Override
    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        mC.drawPath(poly(xPoints, yPoints, nPoints, true), strokePaint());
    }

    @Override
    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        Path path = poly(xPoints, yPoints, nPoints, true);
        path.setFillType(Path.FillType.EVEN_ODD);
        mC.drawPath(path, fillPaint());
    }

    @Override
    public void copyArea(int x, int y, int width, int height, int dx, int dy) {
        copyArea(getAndroidCanvas(), x, y, width, height, dx, dy);
    }

    /**
     * Copies the area (x, y, width, height), in user space, by (dx, dy) on the canvas. A Canvas shows
     * no pixels, so this works on a graphics made over a bitmap (the bitmap under this canvas);
     * on another canvas nothing is moved and the caller's next paint redraws the area.
     */
    @SuppressWarnings("deprecation")
    public void copyArea(Canvas canvas, int x, int y, int width, int height, int dx, int dy) {
        Bitmap bm = canvas == mC ? mBitmap : null;
        if (bm == null || bm.isRecycled() || width <= 0 || height <= 0) {
            return;
        }
        Matrix m = canvas.getMatrix();
        RectF area = new RectF(x, y, x + width, y + height);
        m.mapRect(area);
        float[] d = {dx, dy};
        m.mapVectors(d);
        Rect src = new Rect();
        area.round(src);
        if (!src.intersect(0, 0, bm.getWidth(), bm.getHeight())) {
            return;
        }
        Bitmap part = Bitmap.createBitmap(bm, src.left, src.top, src.width(), src.height());
        if (part == bm) {
            // The whole bitmap: a copy, since a bitmap is not drawn onto itself.
            part = bm.copy(bm.getConfig(), false);
        }
        Paint p = new Paint();
        p.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC));
        int save = canvas.save();
        canvas.setMatrix(null);
        canvas.drawBitmap(part, src.left + Math.round(d[0]), src.top + Math.round(d[1]), p);
        canvas.restoreToCount(save);
        part.recycle();
    }

    // Text

    private Paint textPaint() {
        Paint p = fillPaint();
        font.applyTo(p);
        return p;
    }

    @Override
    public void drawString(String str, int x, int y) {
        mC.drawText(str, x, y, textPaint());
    }

    @Override
    public void drawString(String str, float x, float y) {
        mC.drawText(str, x, y, textPaint());
    }

    @Override
    public void drawString(AttributedCharacterIterator it, int x, int y) {
        drawString(it, (float) x, (float) y);
    }

    /**
     * Text attributes are dropped: the characters are drawn as one plain string in the current
     * font, whereas AWT applies each run's attributes.
     */
    @Override
    public void drawString(AttributedCharacterIterator it, float x, float y) {
        StringBuilder sb = new StringBuilder();
        for (char c = it.first(); c != AttributedCharacterIterator.DONE; c = it.next()) {
            sb.append(c);
        }
        drawString(sb.toString(), x, y);
    }

    @Override
    public void drawChars(char[] data, int offset, int length, int x, int y) {
        mC.drawText(data, offset, length, x, y, textPaint());
    }

    @Override
    public void drawGlyphVector(com.android.a.a.c.d gv, float x, float y) {
        Paint p = fillPaint();
        gv.getFont().applyTo(p);
        mC.drawText(gv.getText(), x, y, p);
    }

    // Images

    private boolean blit(x img, Rect src, RectF dst, g bg) {
        if (img == null) {
            return true;
        }
        Bitmap bm = img.getBitmap();
        if (bm == null || bm.isRecycled()) {
            return false;
        }
        if (bg != null) {
            Paint p = new Paint();
            p.setColor(bg.d());
            mC.drawRect(dst, p);
        }
        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
        applyPaint(p);
        p.setShader(null);
        p.setColor(0xFF000000);
        if (composite instanceof c_2 && ((c_2) composite).b() < 1f) {
            p.setAlpha(Math.round(255 * ((c_2) composite).b()));
        }
        mC.drawBitmap(bm, src, dst, p);
        return true;
    }

    @Override
    public boolean drawImage(x img, int x, int y, w observer) {
        return img == null || blit(img, null, new RectF(x, y, x + img.getWidth(observer), y + img.getHeight(observer)), null);
    }

    @Override
    public boolean drawImage(x img, int x, int y, int width, int height, w observer) {
        return blit(img, null, new RectF(x, y, x + width, y + height), null);
    }

    @Override
    public boolean drawImage(x img, int x, int y, g bgcolor, w observer) {
        return img == null || blit(img, null, new RectF(x, y, x + img.getWidth(observer), y + img.getHeight(observer)), bgcolor);
    }

    @Override
    public boolean drawImage(x img, int x, int y, int width, int height, g bgcolor, w observer) {
        return blit(img, null, new RectF(x, y, x + width, y + height), bgcolor);
    }

    @Override
    public boolean drawImage(x img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, w observer) {
        return blit(img, new Rect(sx1, sy1, sx2, sy2), new RectF(dx1, dy1, dx2, dy2), null);
    }

    @Override
    public boolean drawImage(x img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, g bgcolor,
            w observer) {
        return blit(img, new Rect(sx1, sy1, sx2, sy2), new RectF(dx1, dy1, dx2, dy2), bgcolor);
    }

    @Override
    public boolean drawImage(x img, a xform, w obs) {
        if (img == null) {
            return true;
        }
        int save = mC.save();
        mC.concat(xform.toMatrix());
        boolean done = drawImage(img, 0, 0, obs);
        mC.restoreToCount(save);
        return done;
    }

    @Override
    public void drawImage(com.android.a.a.e.e img, com.android.a.a.e.f op, int x, int y) {
        com.android.a.a.e.e out = op != null ? op.filter(img, null) : img;
        drawImage(out, x, y, null);
    }

    /**
     * Nothing is drawn for an image that is not an x, whereas AWT draws any rendered image.
     */
    @Override
    public void drawRenderedImage(com.android.a.a.e.aj img, a xform) {
        if (img instanceof x) {
            drawImage((x) img, xform, null);
        }
    }

    @Override
    public void drawRenderableImage(com.android.a.a.e.a.b img, a xform) {
        drawRenderedImage(img.createDefaultRendering(), xform);
    }

    @Override
    public r getDeviceConfiguration() {
        return new AndroidGraphicsConfiguration();
    }
}
