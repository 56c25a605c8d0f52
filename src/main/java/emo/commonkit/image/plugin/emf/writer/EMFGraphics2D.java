/*
 * Turns Graphics2D-style drawing calls into EMF records written to a MetaFileStream. Drawing state
 * (transform, clip, colour, paint, font, hints) is kept in fields. Each call that changes the
 * picture stages its values in the shared tagInfo and then calls tag.write with a record number.
 * The expected order is: construct, call initEnverioment (which creates tag, tagInfo and
 * pathWriter), then beginWriter, then drawing calls, then endFile. Coordinates and translations go
 * into the file doubled (pixel * 2), as toUnit and the transform methods show. create() and
 * dispose() bracket a child graphics between records 33 and 34, and writeImage and drawString use
 * the same pair.
 */
package emo.commonkit.image.plugin.emf.writer;

import android.graphics.Paint;
import android.graphics.Path;

import com.android.a.a.e_2;
import com.android.a.a.c_2;
import com.android.a.a.h;
import com.android.a.a.m;
import com.android.java.awt.GraphicsEnvironment;
import com.android.a.a.p;
import com.android.a.a.q;
import com.android.a.a.x;
import com.android.a.a.aa;
import com.android.a.a.ad;
import com.android.a.a.ae;
import com.android.a.a.af;
import com.android.java.awt.ScreenDevice;
import com.android.a.a.ag;
import com.android.a.a.ah;
import com.android.a.a.ai;
import com.android.a.a.c.d;
import com.android.a.a.c.j;
import com.android.a.a.d.c;
import com.android.a.a.e.e;
import com.android.java.awt.image.CropFilter;
import com.android.java.awt.image.FilteredImageSource;
import com.android.a.a.e.f;
import com.android.a.a.e.w;
import com.android.a.a.e.aj;
import com.java.awt.MediaTracker;
import com.java.awt.TexturePaint;

import emo.commonkit.image.plugin.common.MetaFileStream;
import emo.gradient.GradientSpec;
import emo.system.ErrorLog;

import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.util.Map;
import java.util.Objects;

public class EMFGraphics2D extends com.android.a.a.q {

    private com.android.a.a.ah currentStroke;
    private com.android.a.a.g currentColor;
    private com.android.a.a.g textColor;
    private com.android.a.a.g backColor;
    private com.android.a.a.aa currentPaint;
    /**
     * User-to-device transform mirrored in Java. It is updated alongside every transform record so
     * that getTransform, clip and getClip agree with the file.
     */
    private com.android.a.a.d.a currentTransform;
    private com.android.a.a.af currentHints;
    private com.android.a.a.k currentFont;
    private com.android.a.a.h currentComposite;
    /**
     * Clip kept in device space: it is mapped through currentTransform when set. Null means
     * unclipped. getClip maps it back through the inverse transform.
     */
    private com.android.a.a.d.c userClip;
    private int width;
    private int height;
    private MetaFileStream stream;
    private EMFTagInfo tagInfo;
    private EMFTag tag;
    private EMFPathConstructor pathWriter;
    /**
     * Fill rule last written to the file. writePath writes record 19 only when a shape's rule
     * differs from it. It starts false, which matches the value 2 that beginWriter writes.
     */
    private boolean evenOdd;
    /**
     * Copied by the copy constructor and returned by getGdiObjNum; no method here assigns it
     * otherwise.
     */
    private int gdiObjNum;
    /**
     * True only for graphics made by create(). dispose uses it to write the closing record 34
     * exactly once.
     */
    private boolean doRestoreOnDispose;
    private static final float zoomOut = 0.5f;
    private static final int zoomIn = 2;

    /**
     * Defaults the drawing size to 1024 by 768.
     */
    protected EMFGraphics2D(MetaFileStream stream) {
        this(stream, 1024, 768);
    }

    /**
     * Stores only the stream and size. Tag, tagInfo, pathWriter and every state field stay null
     * until initEnverioment runs, so that call must come before beginWriter or any drawing.
     */
    protected EMFGraphics2D(MetaFileStream stream, int width, int height) {
        this.stream = stream;
        this.width = width;
        this.height = height;
    }

    /**
     * Used by create(): shares the stream and the style objects with the parent, builds new
     * transform and clip objects from the parent's, and gets its own tagInfo, tag and pathWriter
     * on the same stream.
     */
    private EMFGraphics2D(EMFGraphics2D copy, boolean doRestoreOnDispose) {
        currentStroke = copy.currentStroke;
        currentColor = copy.currentColor;
        textColor = copy.textColor;
        backColor = copy.backColor;
        currentPaint = copy.currentPaint;
        currentTransform = new com.android.a.a.d.a(copy.currentTransform);
        currentHints = copy.currentHints;
        currentFont = copy.currentFont;
        currentComposite = copy.currentComposite;

        stream = copy.stream;
        width = copy.width;
        height = copy.height;
        gdiObjNum = copy.gdiObjNum;
        evenOdd = copy.evenOdd;
        // A parent with no clip gives the child a full-page rectangle (0, 0, width, height), so a
        // child never starts unclipped.
        userClip = copy.userClip != null ? new com.android.a.a.d.c(copy.userClip) : new com.android.a.a.d.c(new com.android.a.a.ae(0, 0, width, height));
        this.doRestoreOnDispose = doRestoreOnDispose;
        tagInfo = new EMFTagInfo();
        tag = new EMFTag(tagInfo, stream, this);
        pathWriter = new EMFPathConstructor(this);
    }

    /**
     * Lines are drawn as line shapes through draw(), so they use the same pen and path records as
     * every other outline.
     */
    private void drawLine(double x1, double y1, double x2, double y2) {
        draw(new com.android.a.a.d.k.a(x1, y1, x2, y2));
    }

    private void printException(String method, String parameter, Exception e) {
        String note = "write emf file exception : " + method;
        if (parameter != null) {
            note += " : " + parameter;
        }
        ErrorLog.logError(note, e);
    }

    /**
     * Prints to standard output. Calls that produce no record use it to report themselves.
     */
    private void printInfo(String method, String parameter) {
        System.out.print(method);
        System.out.println(parameter != null ? " : " + parameter : " : The method has not content.");
    }

    /**
     * Writes s as a path followed by record 67 carrying the mode. Callers pass 1 to intersect and
     * 5 to replace. It writes nothing for null, and it never touches userClip.
     */
    private void writeClip(com.android.a.a.ag s, int intersect) {
        if (s == null) {
            return;
        }
        writePath(s);
        tagInfo.setIntValue(intersect);
        tag.write(67);
    }

    /**
     * Returns false without writing for a null image or one with a non-positive size. Any image
     * that is not already type e is first drawn into a new type-6 e of the same size. The image
     * record 114 is enclosed in records 33 and 34 (value -1), so the transform it sets does not
     * outlast the image.
     */
    private boolean writeImage(com.android.a.a.x image, com.android.a.a.d.a xform, com.android.a.a.g bgcolor) {
        if (image == null) {
            return false;
        }
        com.android.a.a.e.e img = null;
        if (image instanceof com.android.a.a.e.e) {
            img = (com.android.a.a.e.e) image;
        } else {
            int width = image.getWidth(null);
            int height = image.getHeight(null);
            if (width > 0 && height > 0) {
                img = new com.android.a.a.e.e(width, height, 6);
                com.android.a.a.p g = img.getGraphics();
                g.drawImage(image, 0, 0, null);
            } else {
                return false;
            }
        }

        tag.write(33);
        // Flips rows before xform applies: with an image 100 high, (0,0) maps to (0,100) and
        // (0,100) maps to (0,0). preConcatenate runs xform after this flip.
        com.android.a.a.d.a at = new com.android.a.a.d.a(1, 0, 0, -1, 0, img.getHeight());
        at.preConcatenate(xform);
        // translation is written in EMF units (pixel * 2)
        com.android.a.a.d.a _at = new com.android.a.a.d.a(at.getScaleX(), at.getShearY(), at.getShearX(), at.getScaleY(), at.getTranslateX() * 2, at.getTranslateY() * 2);
        tagInfo.setObject(_at);
        tagInfo.setIntValue(2);
        tag.write(36);
        // A null background falls back to DEFAULT_COLOR's RGB.
        tagInfo.setIntValue(bgcolor == null ? com.android.a.a.g.DEFAULT_COLOR.getRGB() : bgcolor.getRGB());
        tagInfo.setObject(img);
        tag.write(114);
        tagInfo.setIntValue(-1);
        tag.write(34);
        return true;
    }

    /**
     * Example: with evenOdd false, a shape whose rule is 0 writes record 19 with value 1 and sets
     * evenOdd. A second rule-0 shape writes no rule record. The path itself always sits between
     * records 59 and 60.
     */
    private void writePath(com.android.a.a.ag s) {
        int rule = s.getPathIterator(null).getWindingRule();
        // winding rule 0 selects even-odd filling
        boolean nb = rule == 0;
        if (nb != evenOdd) {
            evenOdd = nb;
            tagInfo.setIntValue(evenOdd ? 1 : 2);
            tag.write(19);
        }

        tag.write(59);
        pathWriter.writePath(s);
        tag.write(60);
    }

    @Override
    public void addRenderingHints(Map<?, ?> hints) {
        // currentHints stays null until initEnverioment, so hints cannot be added before it.
        currentHints.putAll(hints);
    }

    /**
     * Writes the setup records in a fixed order: 17 with 8, the pairs (0,0) and (width,height) for
     * 12/11 and 10/9, 22 with 24, 24 with 0, 19 with 2, then the current transform and clip, then
     * 18 with 1.
     */
    protected void beginWriter() {
        tagInfo.setIntValue(8);
        tag.write(17);
        tagInfo.setIntValues(new int[]{0, 0});
        tag.write(12);
        tagInfo.setIntValues(new int[]{this.width, this.height});
        tag.write(11);
        tagInfo.setIntValues(new int[]{0, 0});
        tag.write(10);
        tagInfo.setIntValues(new int[]{this.width, this.height});
        tag.write(9);
        tagInfo.setIntValue(24);
        tag.write(22);
        tagInfo.setIntValue(0);
        tag.write(24);
        tagInfo.setIntValue(2);
        tag.write(19);
        setTransform(currentTransform);
        // Right after initEnverioment the transform is the identity, so re-mapping userClip
        // through setClip leaves it unchanged and writes it with mode 5.
        setClip(userClip);
        tagInfo.setIntValue(1);
        tag.write(18);
    }

    @Override
    public void clearRect(int x, int y, int width, int height) {
        com.android.a.a.aa paint = getPaint();
        setPaint(getBackground());
        fillRect(x, y, width, height);
        setPaint(paint);
    }

    @Override
    public void clip(com.android.a.a.ag s) {
        com.android.a.a.ag newShape = getTransform().createTransformedShape(s);
        if (userClip != null) {
            if (newShape != null) {
                userClip.intersect(new com.android.a.a.d.c(newShape));
            } else {
                userClip = null;
            }
        } else {
            userClip = newShape != null ? new com.android.a.a.d.c(newShape) : null;
        }

        writeClip(s, 1);
    }

    @Override
    public void clipRect(int x, int y, int width, int height) {
        clip(new com.android.a.a.ae(x, y, width, height));
    }

    @Override
    public void copyArea(int x, int y, int width, int height, int dx, int dy) {
        printInfo("copyArea(int x, int y, int width, int height, int dx, int dy)", null);
    }

    @Override
    public com.android.a.a.p create() {
        try {
            tag.write(33);
            return new EMFGraphics2D(this, true);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void dispose() {
        if (doRestoreOnDispose) {
            tagInfo.setIntValue(-1);
            tag.write(34);
            doRestoreOnDispose = false;
        }
    }

    @Override
    public void draw(com.android.a.a.ag s) {

        if (s == null) {
            return;
        }
        tag.write(95);
        tagInfo.setIntValue(tag.getPenIndex());
        tag.write(37);
        writePath(s);
        tag.write(64);
    }

    @Override
    public void draw3DRect(int x, int y, int width, int height, boolean raised) {
        printInfo("draw3DRect(int x, int y, int width, int height, boolean raised)", null);
    }

    @Override
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        draw(new com.android.a.a.d.b.a(x, y, width, height, startAngle, arcAngle, 0));
    }

    @Override
    public void drawBytes(byte[] data, int offset, int length, int x, int y) {
        // new String(byte[], int, int) decodes with the platform default charset.
        drawString(new String(data, offset, length), x, y);
    }

    @Override
    public void drawChars(char[] data, int offset, int length, int x, int y) {
        drawString(new String(data, offset, length), x, y);
    }

    @Override
    public void drawGlyphVector(com.android.a.a.c.d g, float x, float y) {
        // Glyphs are written as filled outlines at (x, y), not as text records.
        fill(g.getOutline(x, y));
    }

    @Override
    public boolean drawGradientShape(Path path, Paint paint) {
        // Reports success without writing anything.
        return true;
    }

    @Override
    public void drawImage(com.android.a.a.e.e img, f filter, int x, int y) {
        // The filtered result is drawn at (x, y) with no background colour.
        drawImage(filter.filter(img, null), x, y, null);
    }

    @Override
    public boolean drawImage(com.android.a.a.x img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, com.android.a.a.e.w observer) {
        return drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null, observer);
    }

    @Override
    public boolean drawImage(com.android.a.a.x img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, com.android.a.a.g bgcolor, com.android.a.a.e.w observer) {
        // Central image path: crops the source rectangle when needed, then writes one transform
        // combining scale, flip and placement.
        com.android.a.a.x image = img;
        try {
            int sx = Math.min(sx1, sx2);
            int sy = Math.min(sy1, sy2);
            int sw = Math.abs(sx2 - sx1);
            int sh = Math.abs(sy2 - sy1);
            int dw = Math.abs(dx2 - dx1);
            int dh = Math.abs(dy2 - dy1);
            // Cropping is done only when the source rectangle is not the whole image. The call
            // blocks until the cropped image has loaded, and an interrupt simply ends the wait.
            if (sx != 0 || sy != 0 || sw != img.getWidth(observer) || sh != img.getHeight(observer)) {
                CropFilter filter = new CropFilter(sx, sy, sw, sh);
                image = com.android.a.a.ai.getInstance().createImage(new FilteredImageSource(img.getSource(), filter));
                MediaTracker tracker = new MediaTracker();
                tracker.addImage(image, 0);
                try {
                    tracker.waitForAll();
                } catch (InterruptedException e) {
                }
            }

            // An axis flips when exactly one of the source and destination ranges is reversed.
            boolean flipHorizonal = (sx2 < sx1) ^ (dx2 < dx1);
            boolean flipVertical = (sy2 < sy1) ^ (dy2 < dy1);

            double _dx = (double) (flipHorizonal ? dx2 : dx1);
            double _dy = (double) (flipVertical ? dy2 : dy1);
            // Scale is destination size over source size. For example, source 0..50 into
            // destination 10..110 gives _dw 2.0 and _dx 10.
            double _dw = (double) (dw) / (sw);
            _dw *= flipHorizonal ? -1 : 1;
            double _dh = (double) (dh) / sh;
            _dh *= flipVertical ? -1 : 1;

            com.android.a.a.d.a xform = new com.android.a.a.d.a(_dw, 0, 0, _dh, _dx, _dy);
            writeImage(image, xform, bgcolor);
            return true;
        } catch (Exception e) {
            printException("drawImage", "write image fail", e);
            return false;
        }
    }

    @Override
    public boolean drawImage(com.android.a.a.x img, int x, int y, int width, int height, com.android.a.a.e.w observer) {
        return drawImage(img, x, y, width, height, null, observer);
    }

    @Override
    public boolean drawImage(com.android.a.a.x img, int x, int y, int width, int height, com.android.a.a.g bgcolor, com.android.a.a.e.w observer) {
        // Scales the whole image into width by height at (x, y).
        return drawImage(img, x, y, x + width, y + height, 0, 0, img.getWidth(observer), img.getHeight(observer), bgcolor, observer);
    }

    @Override
    public boolean drawImage(com.android.a.a.x img, int x, int y, com.android.a.a.e.w observer) {
        return drawImage(img, x, y, null, observer);
    }

    @Override
    public boolean drawImage(com.android.a.a.x img, int x, int y, com.android.a.a.g bgcolor, com.android.a.a.e.w observer) {
        // Draws the whole image at its natural size.
        int width = img.getWidth(observer);
        int height = img.getHeight(observer);
        return drawImage(img, x, y, x + width, y + height, 0, 0, width, height, bgcolor, observer);
    }

    @Override
    public boolean drawImage(com.android.a.a.x img, com.android.a.a.d.a xform, com.android.a.a.e.w observer) {
        // Skips cropping and ignores the observer, returning writeImage's result: false for null
        // or empty images.
        return writeImage(img, xform, null);
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        drawLine((double) x1, (double) y1, (double) x2, (double) y2);
    }

    @Override
    public void drawOval(int x, int y, int width, int height) {
        draw(new com.android.a.a.d.g.a(x, y, width, height));
    }

    @Override
    public void drawPolygon(com.android.a.a.ad p) {
        // Passes the polygon's fields b, c and a as the x points, y points and point count.
        drawPolygon(p.b, p.c, p.a);
    }

    @Override
    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        // The last argument is true here and false in drawPolyline; that is the only difference
        // between the two.
        draw(pathWriter.createShape(xPoints, yPoints, nPoints, true));
    }

    @Override
    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
        draw(pathWriter.createShape(xPoints, yPoints, nPoints, false));
    }

    @Override
    public void drawRect(int x, int y, int width, int height) {
        draw(new com.android.a.a.ae(x, y, width, height));
    }

    @Override
    public void drawRenderableImage(com.android.a.a.e.a.b img, com.android.a.a.d.a xform) {
        printInfo("drawRenderableImage(RenderableImage img, AffineTransform xform)", "has not display " + img);
    }

    @Override
    public void drawRenderedImage(com.android.a.a.e.aj img, com.android.a.a.d.a xform) {
        // Only type-e images are written, through the transform overload; anything else is
        // reported on standard output.
        if (img instanceof com.android.a.a.e.e) {
            drawImage((com.android.a.a.e.e) img, xform, null);
        } else {
            printInfo("drawRenderedImage(RenderedImage img, AffineTransform xform)", "has not display " + img);
        }
    }

    @Override
    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        draw(new com.android.a.a.d.r.a(x, y, width, height, arcWidth, arcHeight));
    }

    @Override
    public void drawString(String string, float x, float y) {
        // Record 24 is written only when currentColor differs from the last text colour written.
        // textColor starts null, so the first string always writes it.
        if (textColor == null || !textColor.equals(currentColor)) {
            tagInfo.setIntValue(currentColor.getRGB());
            tag.write(24);
            textColor = currentColor;
        }

        // When the GDI font reports needTranslate, the font's TRANSFORM attribute (or the identity
        // if it has none) is written with doubled translation, enclosed in records 33 and 34.
        boolean sign = tag.getGdiFont().needTranslate();
        if (sign) {
            com.android.a.a.d.a at;
            com.android.a.a.c.j t = (com.android.a.a.c.j) getFont().getAttributes().get(TextAttribute.TRANSFORM);
            if (t != null) {
                at = t.getTransform();
            } else {
                at = new com.android.a.a.d.a();
            }
            tag.write(33);
            tagInfo.setIntValue(2);
            tagInfo.setObject(new com.android.a.a.d.a(at.getScaleX(), at.getShearY(), at.getShearX(), at.getScaleY(), at.getTranslateX() * 2, at.getTranslateY() * 2));
            tag.write(36);
        }

        // The text and its unconverted position travel to record 84 as an Object array.
        tagInfo.setObject(new Object[]{string, x, y});
        tag.write(84);
        if (sign) {
            tagInfo.setIntValue(-1);
            tag.write(34);
        }
    }

    @Override
    public void drawString(String string, int x, int y) {
        drawString(string, (float) x, (float) y);
    }

    @Override
    public void drawString(AttributedCharacterIterator iterator, float x, float y) {
        // Attributed text produces no record; it is only reported.
        printInfo("drawString(AttributedCharacterIterator iterator, float x, float y)", null);
    }

    @Override
    public void drawString(AttributedCharacterIterator iterator, int x, int y) {
        drawString(iterator, (float) x, (float) y);
    }

    protected void endFile() {
        // Writes record 35 with the identity, the same record setTransform writes with its 0.5
        // offset.
        tagInfo.setObject(new com.android.a.a.d.a(1f, 0f, 0f, 1f, 0f, 0f));
        tag.write(35);
    }

    @Override
    public void fill(com.android.a.a.ag s) {

        // Null shapes are ignored. Record 39 comes first; a non-negative brush index fills the
        // path directly with record 62.
        if (s == null) {
            return;
        }
        tag.write(39);
        int dc = tag.getBrushIndex();
        if (dc >= 0) {
            tagInfo.setIntValue(dc);
            tag.write(37);
            writePath(s);
            tag.write(62);
        } else {
            // Otherwise the fill is emulated: clip to the shape, draw an image covering its
            // bounds, then restore the clip. Bounds with no positive c or d, the values later used
            // as the image size, end the call here.
            com.android.a.a.ae bound = s.getBounds();
            if (bound == null || bound.c <= 0 || bound.d <= 0) {
                return;
            }
            // Taken before writeClip. Because writeClip leaves userClip alone, this is still the
            // previous clip in user space.
            com.android.a.a.ag oldClip = getClip();
            writeClip(s, 1);
            com.android.a.a.e.e img = tag.getBrushImage();
            // With no brush image, the current paint is painted into a new type-6 image the size
            // of the bounds.
            if (img == null) {
                com.android.a.a.aa paint = getPaint();
                if (paint != null) {
                    img = new com.android.a.a.e.e(bound.c, bound.d, 6);
                    com.android.a.a.q g2 = (com.android.a.a.q) img.getGraphics();
                    g2.setPaint(paint);
                    g2.fillRect(0, 0, bound.c, bound.d);
                }
            }
            drawImage(img, (int) bound.getX(), (int) bound.getY(), null);
            // Mode 5 replaces the shape clip with the saved one.
            writeClip(oldClip, 5);
        }
    }

    @Override
    public void fill3DRect(int x, int y, int width, int height, boolean raised) {
        printInfo("fill3DRect(int x, int y, int width, int height, boolean raised)", null);
    }

    @Override
    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        fill(new com.android.a.a.d.b.a(x, y, width, height, startAngle, arcAngle, 0));
    }

    @Override
    public void fillOval(int x, int y, int width, int height) {
        fill(new com.android.a.a.d.g.a(x, y, width, height));
    }

    @Override
    public void fillPolygon(com.android.a.a.ad p) {
        fillPolygon(p.b, p.c, p.a);
    }

    @Override
    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        fill(pathWriter.createShape(xPoints, yPoints, nPoints, true));
    }

    @Override
    public void fillRect(int x, int y, int width, int height) {
        fill(new com.android.a.a.ae(x, y, width, height));
    }

    @Override
    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        fill(new com.android.a.a.d.r.a(x, y, width, height, arcWidth, arcHeight));
    }

    @Override
    public com.android.a.a.g getBackground() {
        return backColor;
    }

    @Override
    public com.android.a.a.ag getClip() {
        // A transform that cannot be inverted makes this return null, just as if there were no
        // clip.
        if (userClip == null) {
            return null;
        }
        try {
            com.android.a.a.d.a at = currentTransform.createInverse();
            return at.createTransformedShape(userClip);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public com.android.a.a.ae getClipBounds() {
        if (userClip == null) {
            return null;
        }
        return getClip().getBounds();
    }

    @Override
    public com.android.a.a.ae getClipBounds(com.android.a.a.ae r) {
        com.android.a.a.ae result = getClipBounds();
        if (result != null) {
            r.a = result.a;
            r.b = result.b;
            r.c = result.c;
            r.d = result.d;
        } else {
            Objects.requireNonNull(r, "null rectangle parameter");
        }
        return r;
    }

    @Override
    public com.android.a.a.ae getClipRect() {
        return getClipBounds();
    }

    @Override
    public com.android.a.a.g getColor() {
        return currentColor;
    }

    @Override
    public com.android.a.a.h getComposite() {
        return currentComposite;
    }

    @Override
    public com.android.a.a.r getDeviceConfiguration() {
        GraphicsEnvironment localEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
        if (localEnv != null) {
            ScreenDevice[] devices = localEnv.getScreenDevices();
            if (devices != null && devices.length > 0) {
                return devices[0].getDefaultConfiguration();
            }
        }
        return null;
    }

    @Override
    public com.android.a.a.k getFont() {
        return currentFont;
    }

    @Override
    public com.android.a.a.m getFontMetrics() {
        return getFontMetrics(currentFont);
    }

    @Override
    public com.android.a.a.m getFontMetrics(com.android.a.a.k f) {
        return com.android.a.a.ai.getInstance().getFontMetrics(f);
    }

    @Override
    public com.android.a.a.c.a getFontRenderContext() {
        // Always a fresh identity context, whatever currentTransform is.
        return new com.android.a.a.c.a(new com.android.a.a.d.a(1f, 0f, 0f, 1f, 0f, 0f), true, true);
    }

    protected int getGdiObjNum() {
        return gdiObjNum;
    }

    protected int getHeight() {
        return height;
    }

    protected int getMaxRecord() {
        // The number of records counted by tag so far.
        return tag.getTagCount();
    }

    @Override
    public com.android.a.a.aa getPaint() {
        return currentPaint;
    }

    @Override
    public Object getRenderingHint(com.android.a.a.af.a hintKey) {
        return currentHints.get(hintKey);
    }

    @Override
    public com.android.a.a.af getRenderingHints() {
        return currentHints;
    }

    @Override
    public com.android.a.a.ah getStroke() {
        return currentStroke;
    }

    protected EMFTag getTag() {
        return tag;
    }

    protected EMFTagInfo getTagInfo() {
        return tagInfo;
    }

    @Override
    public com.android.a.a.d.a getTransform() {
        // Returns a new object, so changes made by the caller do not reach the stored transform.
        return new com.android.a.a.d.a(currentTransform);
    }

    protected int getWidth() {
        return width;
    }

    @Override
    public boolean hit(com.android.a.a.ae rect, com.android.a.a.ag s, boolean onStroke) {

        if (onStroke && getStroke() != null) {
            s = getStroke().createStrokedShape(s);
        }
        s = getTransform() != null ? getTransform().createTransformedShape(s) : s;
        com.android.a.a.d.c area = new com.android.a.a.d.c(s);
        if (getClip() != null) {
            area.intersect(new com.android.a.a.d.c(getClip()));
        }
        return area.intersects(rect);
    }

    @Override
    public boolean hitClip(int x, int y, int width, int height) {
        // No clip counts as a hit for every rectangle.
        com.android.a.a.ae bounds = getClipBounds();
        if (bounds == null) {
            return true;
        }
        return bounds.intersects(x, y, width, height);
    }

    /**
     * Must run before beginWriter. It creates the tag objects and sets the defaults: stroke width
     * 1, black, white with alpha 0 as background, identity transform, Dialog 12, a full-page clip
     * and composite instance 3. EMFTag.gdiIndex is static, so resetting it here affects every
     * EMFTag.
     */
    protected void initEnverioment() {
        tagInfo = new EMFTagInfo();
        tag = new EMFTag(tagInfo, stream, this);
        pathWriter = new EMFPathConstructor(this);
        currentStroke = new com.android.a.a.e_2(1f, 2, 0, 10f, null, 0f);
        currentColor = com.android.a.a.g.BLACK;
        backColor = new com.android.a.a.g(255, 255, 255, 0);
        currentTransform = new com.android.a.a.d.a();
        currentHints = new com.android.a.a.af(null);
        currentFont = new com.android.a.a.k("Dialog", 0, 12);
        userClip = new com.android.a.a.d.c(new com.android.a.a.ae(0, 0, width, height));
        currentComposite = com.android.a.a.c_2.getInstance(3);
        evenOdd = false;
        EMFTag.gdiIndex = 0;
    }

    @Override
    public void rotate(double theta) {
        currentTransform.rotate(theta);
        double sin = Math.sin(theta), cos = Math.cos(theta);
        tagInfo.setIntValue(2);
        tagInfo.setObject(new com.android.a.a.d.a(cos, sin, -sin, cos, 0, 0));
        tag.write(36);
    }

    @Override
    public void rotate(double theta, double x, double y) {
        // A zero angle is skipped. Otherwise this writes up to three records (translate, rotate,
        // translate back), each also applied to currentTransform.
        if (theta == 0) {
            return;
        }
        translate(x, y);
        rotate(theta);
        translate(-x, -y);
    }

    @Override
    public void scale(double sx, double sy) {

        // Skipped when both factors truncate to 1000 after times 1000, that is 1.0 up to just
        // under 1.001. So 1.0005 is skipped, while 0.9999 gives 999 and is written.
        if ((int) (sx * 1000) == 1000 && (int) (sy * 1000) == 1000) {
            return;
        }
        currentTransform.scale(sx, sy);
        tagInfo.setIntValue(2);
        tagInfo.setObject(new com.android.a.a.d.a(sx, 0, 0, sy, 0, 0));
        tag.write(36);
    }

    @Override
    public void setBackground(com.android.a.a.g color) {
        backColor = color;
    }

    @Override
    public void setClip(int x, int y, int width, int height) {
        setClip(new com.android.a.a.ae(x, y, width, height));
    }

    @Override
    public void setClip(com.android.a.a.ag clip) {
        // Null clears only the Java clip and writes no record, so the file keeps its last clip.
        // Other shapes are stored in device space and written with mode 5.
        if (clip == null) {
            userClip = null;
        } else {
            com.android.a.a.ag newShape = getTransform().createTransformedShape(clip);
            userClip = new com.android.a.a.d.c(newShape);
            writeClip(clip, 5);
        }
    }

    @Override
    public void setColor(com.android.a.a.g c) {
        // Null is ignored. The colour becomes the paint too, and no record is written here;
        // drawString writes the text colour when it needs it.
        if (c == null) {
            return;
        }
        currentColor = c;
        currentPaint = c;
    }

    @Override
    public void setComposite(com.android.a.a.h composite) {
        currentComposite = composite;
    }

    @Override
    public void setFont(com.android.a.a.k font) {
        if (font != null) {
            currentFont = font;
        }
    }

    @Override
    public void setPaint(com.android.a.a.aa paint) {
        // Null and equal paints are ignored. Colours go through setColor. GradientSpec and
        // TexturePaint replace only the paint and leave currentColor as it is. Other types are
        // reported and dropped.
        if (paint == null) {
            return;
        }
        if (paint.equals(getPaint())) {
            return;
        }
        if (paint instanceof com.android.a.a.g) {
            setColor((com.android.a.a.g) paint);
        } else if (paint instanceof GradientSpec
                || paint instanceof TexturePaint) {
            currentPaint = paint;
        } else {
            printInfo("setPaint(Paint paint)", paint.toString());
        }
    }

    @Override
    public void setPaintMode() {
        printInfo("setPaintMode()", null);
    }

    @Override
    public void setRenderingHint(com.android.a.a.af.a hintKey, Object hintValue) {
        // Values the key does not accept are silently dropped.
        if (hintKey.isCompatibleValue(hintValue)) {
            currentHints.put(hintKey, hintValue);
        }
    }

    @Override
    public void setRenderingHints(Map<?, ?> hints) {
        currentHints.clear();
        currentHints.putAll(hints);
    }

    @Override
    public void setStroke(com.android.a.a.ah s) {
        currentStroke = s;
    }

    @Override
    public void setTransform(com.android.a.a.d.a transform) {
        currentTransform.setTransform(transform);
        try {
            com.android.a.a.d.a at = com.android.a.a.d.a.getTranslateInstance(.5, .5);
            tagInfo.setObject(at);
            tag.write(35);

            if (transform.getScaleX() == 1
                    && transform.getShearY() == 0
                    && transform.getShearX() == 0
                    && transform.getScaleY() == 1
                    && transform.getTranslateX() == 0
                    && transform.getTranslateY() == 0) {
                return;
            }

            com.android.a.a.d.a _at = new com.android.a.a.d.a(transform.getScaleX(), transform.getShearY(), transform.getShearX(), transform.getScaleY(), transform.getTranslateX() * 2, transform.getTranslateY() * 2);
            tagInfo.setIntValue(2);
            tagInfo.setObject(_at);
            tag.write(36);
        } catch (Exception e) {
            printException("setTransform", "", e);
        }
    }

    @Override
    public void setXORMode(com.android.a.a.g c1) {
        printInfo("setXORMode(Color c1)", null);
    }

    @Override
    public void shear(double shx, double shy) {
        currentTransform.shear(shx, shy);
        tagInfo.setIntValue(2);
        tagInfo.setObject(new com.android.a.a.d.a(1, shy, shx, 1, 0, 0));
        tag.write(36);
    }

    /**
     * Doubles a pixel coordinate and truncates toward zero: 3.7 gives 7, and -0.3 gives 0.
     */
    protected int toUnit(double coordinate) {
        return (int) (coordinate * 2.0);
    }

    @Override
    public void transform(com.android.a.a.d.a xform) {
        currentTransform.concatenate(xform);
        com.android.a.a.d.a _xform = new com.android.a.a.d.a(xform.getScaleX(), xform.getShearY(), xform.getShearX(), xform.getScaleY(), xform.getTranslateX() * 2, xform.getTranslateY() * 2);
        tagInfo.setIntValue(2);
        tagInfo.setObject(_xform);
        tag.write(36);
    }

    @Override
    public void translate(double tx, double ty) {
        // The offsets are relative to the current transform, so only a move of less than 0.01
        // on both axes is skipped. For example, tx 0.004 and ty 0 write nothing.
        int deltaX = (int) (tx * 100);
        int deltaY = (int) (ty * 100);
        if (deltaX == 0 && deltaY == 0) {
            return;
        }
        // Skipped moves are left out of currentTransform too, so the Java state and the file stay
        // matched.
        currentTransform.translate(tx, ty);
        tagInfo.setIntValue(2);
        // translation is written in EMF units (pixel * 2)
        tagInfo.setObject(new com.android.a.a.d.a(1, 0, 0, 1, tx * 2, ty * 2));
        tag.write(36);
    }

    @Override
    public void translate(int x, int y) {
        translate((double) x, (double) y);
    }
}
