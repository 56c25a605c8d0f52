/*
 * Paints a slide, notes page or handout page onto a graphics target at a chosen position and
 * scale, and remembers which page it shows. Each paint entry point (paint, paintForInkEdit,
 * paintSortView, paintWithOutside) first stores the target rectangle, scale factors and top-left
 * offset in transient fields. It then calls paintBackground, which fills the page background, may
 * overlay a sample watermark, and draws master shapes and header/footer placeholders. After that
 * the page's own objects are drawn through paintObject. getPreviewRect builds its rectangle from
 * those stored fields, so the fields must be set before it is called. The page is held in the
 * slide field or resolved by getSlide from ids kept in the inherited others record, as the type
 * field selects.
 */
package emo.pg.model.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.a.a.c_2;
import com.android.a.a.g;
import com.android.a.a.h;
import com.android.a.a.m;
import com.android.a.a.k;
import com.android.a.a.q;
import com.android.a.a.d_2;
import com.android.a.a.x;
import com.android.a.a.aa;
import com.android.a.a.ae;
import com.android.a.a.af;
import com.android.a.a.ag;
import com.android.a.a.d.n;
import com.android.a.a.d.a;
import com.android.a.a.e.e;
import com.java.awt.TexturePaint;

import emo.chart.attr.ChartObject;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.image.ImageRenderer;
import app.doors.CellRangeUtils;
import app.doors.Disposable;
import app.doors.DoorsBaseObject;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.ebeans.ThemeColors;
import app.shape.edit.LayoutHelper;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.i.view.CellState;
import emo.i.view.ShapeView;
import emo.layout.ColorHelper;
import emo.main.MainApp;
import emo.pg.model.PresentationModel;
import emo.pg.model.SlideHelper;
import emo.pg.model.group.BackgroundSettings;
import emo.pg.model.group.MasterPage;
import emo.pg.model.group.SelectableShapes;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.Slide;
import emo.pg.model.group.SlidePlaceholder;
import emo.pg.ptext.PUtilities;
import emo.presentation.view.AbstractSlideView;
import emo.presentation.view.PageLayout;
import emo.presentation.view.PresentationView;
import emo.style.PictureObject;
import emo.system.link.paste.LinkOptions;
import emo.system.link.paste.PasteLink2;
import app.wp.control.TextObject;
import emo.wp.layout.FlowRootView;
import emo.wp.numbering.list.ListNumberFormatter;

import java.util.Vector;

/**
 * Holds one page reference plus per-paint view state; every field except type is transient and is
 * reset by clone (unless the operation flag is 3) and by dispose.
 */
public final class SlideObject extends DoorsBaseObject implements Disposable, SolidObjectEditor, ShapeView {
    /**
     * Lazily created by getViewArea; dispose detaches it from its model before dropping it.
     */
    private transient PageLayout area;
    /**
     * Refreshed from the page by getCurrentObjects at the start of each paint call and reused by
     * the object loops.
     */
    protected transient EditableObject[] currentObjects;
    /**
     * Zoom from page units to target pixels on the vertical axis, recomputed by every paint entry
     * point before paintBackground reads it.
     */
    private transient float heightScales;
    /**
     * Target height in pixels; with xs, ys and widths it is the source of getPreviewRect.
     */
    private transient int heights;
    private transient com.android.a.a.ae oldRect;
    /**
     * Set only by paintSortView to its sortType and never reset here, so a value of 1 keeps
     * steering paintBackground's paint mode on later paint calls.
     */
    private transient int outline;
    private transient com.android.a.a.ae previewRect;
    private transient float widthScales;
    private transient int widths;
    private transient int xs;
    private transient int ys;
    /**
     * Selects how getSlide finds the page: 0 resolves by stored slide and sheet ids, 1 by a column
     * in row 73 of iSheet, -1 returns the held slide.
     */
    private int type;
    /**
     * Top-left of the target area, passed to every draw call as the offset; paintComments also
     * uses it to place the comment icon.
     */
    private transient com.android.a.a.d.n viewLocation;
    transient boolean recalcLoaction;
    /**
     * The page being painted; getSlide returns it first when set, and setTempSlide and setSlide
     * replace it.
     */
    private transient CellState slide;
    /**
     * Record used to resolve the page when slide is null; getSlide needs it non-null for types 0
     * and 1.
     */
    private transient DoorsRecord iSheet;

    public SlideObject() {
        type = -1;
        viewLocation = new com.android.a.a.d.n.b(0.0f, 0.0f);
        recalcLoaction = true;
    }

    public SlideObject(CellState slide) {
        this(slide, -1);
    }

    /**
     * For type 0 the slide and sheet ids are written into others so the page can still be found by
     * getSlide after the slide reference is cleared; this path expects slide.getSheet() to be
     * non-null.
     */
    public SlideObject(CellState slide, int type) {
        this.type = -1;
        viewLocation = new com.android.a.a.d.n.b(0.0f, 0.0f);
        recalcLoaction = true;
        this.slide = slide;
        this.type = type;
        if (slide.getSheet() != null) {
            this.iSheet = slide.getSheet();
        }
        if (type == 0) {
            setSlideID(slide.getId());
            setSheetID(slide.getSheet().getSheetId());
        }
    }

    /**
     * Scales a 12-point reference font so that the text's width matches the rect's height: size =
     * height * 12 / width at 12 pt. For example, a 300-pixel-high rect and a string 120 pixels
     * wide at 12 pt give size 30.
     */
    private int getAutoWaterFontSize(com.android.a.a.ae rect, String str) {
        Log.i("rect", rect.getHeight() + "");
        return (int) ((((double) rect.getHeight()) * 12.0d) / ((double) FontCache.getFontMetrics(FontCache.getFontByName("\u5b8b\u4f53", 0, 12.0f)).stringWidth(str)));
    }

    /**
     * Handout pages supply their selectable shapes instead of getObjects; the result is also
     * cached in currentObjects, and null comes back when no page is set.
     */
    private EditableObject[] getCurrentObjects() {
        if (this.slide == null) {
            return null;
        }
        if (this.slide.isHandout()) {
            this.currentObjects = ((SelectableShapes) this.slide).getSelectableShapes();
        } else {
            this.currentObjects = this.slide.getObjects();
        }
        return this.currentObjects;
    }

    /**
     * Page setup height divided by 1000, then converted with MeasureUtil.pixelsPerPoint; 720 is
     * used when no page or page setup exists. For instance, 540000 / 1000 gives 540 before the
     * conversion.
     */
    private int getSlideHeight() {
        return (this.slide == null || this.slide.getPageSetup() == null) ? 720 : (int) (((float) (this.slide.getPageSetup().getSlideHeight() / 1000)) * MeasureUtil.pixelsPerPoint);
    }

    /**
     * Fills max with the page size and r with the page rect grown to cover every object. Each
     * object's box is rotated about its own center when its rotation is non-zero. For example, a
     * 100x50 box at the origin rotated by 90 maps to (25,-25)-(75,75), so r grows to y = -25. r is
     * built from max, so max must be non-null whenever r is.
     */
    public static void getSlideObjectBounds(ShapeGroup2 slide, PointF max, RectF r) {
        if (max != null) {
            max.x = slide.getView3();
            max.y = slide.getPageHeight();
        }
        if (r != null) {
            r.set(0.0f, 0.0f, max.x, max.y);
            EditableObject[] objs = slide.getObjects();
            if (objs != null) {
                Matrix m = new Matrix();
                RectF tr = new RectF();
                for (EditableObject so : objs) {
                    com.android.a.a.d.p g = so.getBoundsGeometry();
                    tr.set((float) g.getX(), (float) g.getY(), (float) (g.getX() + g.getWidth()), (float) (g.getY() + g.getHeight()));
                    float a = so.getRotation();
                    if (a != 0.0f) {
                        m.reset();
                        m.setRotate(a, tr.centerX(), tr.centerY());
                        m.mapRect(tr);
                    }
                    r.union(tr);
                }
            }
        }
    }

    /**
     * Same derivation as getSlideHeight on the width, with 960 as the fallback.
     */
    private int getSlideWidth() {
        return (this.slide == null || this.slide.getPageSetup() == null) ? 960 : (int) (((float) (this.slide.getPageSetup().getSlideWidth() / 1000)) * MeasureUtil.pixelsPerPoint);
    }

    /**
     * Skips null and hidden objects (a non-zero hidden state). When hasBackground is false it also
     * skips objects of type 1001; paintSortView is the caller that passes false.
     */
    private void paintAllObject(com.android.a.a.q g, EditableObject[] objects, double wZoom, double hZoom, com.android.a.a.d.n offset, int type, int option, boolean quality, boolean hasBackground) {
        if (objects != null && objects.length != 0) {
            for (int i = 0; i < objects.length; i++) {
                if (objects[i] != null && objects[i].getHiddenState() == 0 && (hasBackground || objects[i].getObjectType() != 1001)) {
                    paintObject(g, objects[i], wZoom, hZoom, offset, type, quality);
                }
            }
        }
    }

    /**
     * Same loop as paintAllObject without the type-1001 filter. In sign view it also draws a
     * border around objects of type 7 after painting them.
     */
    private void paintAllObjectForInkEdit(com.android.a.a.q g, EditableObject[] objects, double wZoom, double hZoom, com.android.a.a.d.n offset, int type, int option, boolean quality) {
        if (objects != null && objects.length != 0) {
            for (int i = 0; i < objects.length; i++) {
                if (objects[i] != null && objects[i].getHiddenState() == 0) {
                    paintObject(g, objects[i], wZoom, hZoom, offset, type, quality);
                    if (MainApp.getInstance().isSignView() && objects[i].getObjectType() == 7) {
                        PUtilities.drawTextBorder(objects[i], g, wZoom, hZoom, offset);
                    }
                }
            }
        }
    }

    /**
     * Paints in a fixed order: base fill, optional page background, optional watermark, master
     * shapes with header/footer placeholders, then handout header/footer. The caller's objects are
     * drawn after this returns.
     */
    private void paintBackground(com.android.a.a.q g, double wZoom, double hZoom, com.android.a.a.d.n offset, com.android.a.a.ae bounds, int type, boolean quality) {
        com.android.a.a.g op = com.android.a.a.g.backgroundColor;
        // The clip applies only to this first base fill; restoring the saved state gives back the
        // caller's clip before the page background is painted.
        Object sa = com.android.a.a.d_2.save(g);
        com.android.a.a.ae clip = new com.android.a.a.ae(bounds);
        g.clip(clip);
        g.setPaint(op);
        g.fill(clip);
        com.android.a.a.d_2.restore(g, sa);
        if (this.slide != null && this.slide.getPageSetup() != null) {
            int backgroundType = this.slide.getPageSetup().getBackgroundMode();
            // Decides whether the page background and watermark are painted. Without quality it is
            // enough that backgroundType is 0 or 3, outline is 1, or type is 0. With quality, type
            // must be 0, and type 3 passes in every case. For example, quality true with type 1
            // and backgroundType 0 skips both.
            if (((backgroundType == 0 || this.outline == 1 || backgroundType == 3 || type == 0) && !quality) || ((quality && type == 0) || type == 3)) {
                if (quality && (type == 0 || backgroundType == 3)) {
                    // The paint built here is not kept; the call only prepares the page's
                    // background paint against the clip before the drawing below.
                    this.slide.createBackgroundPaint(clip, type);
                }
                int signType = this.slide.getBackgroundStyle(); // choice: the page's background fill type (ShapeGroup2.getBackgroundStyle = getFillType, -1 without a fill, as the comment below reads it)
                if (signType == -1 || !quality) {
                    // For fill types other than 2 and -1, the paint is built against a page-sized
                    // rect at the origin, with the graphics translated to the offset. This anchors
                    // the paint at the page's top-left corner; beginDraw is paired with endDraw in
                    // the finally block.
                    if (signType != 2 && signType >= 0) {
                        g.translate(offset.getX(), offset.getY());
                        try {
                            this.slide.beginDraw();
                            CellState cellState = this.slide;
                            com.android.a.a.ae pRect = new com.android.a.a.ae(0, 0, (int) (((double) cellState.getPageSetup().getSlideWidthPx()) * wZoom), (int) (((double) this.slide.getPageSetup().getSlideHeightPx()) * hZoom));
                            // Paint mode: backgroundType 3 forces 1, otherwise outline 1 forces 0,
                            // otherwise type is used. For example, backgroundType 0, outline 1 and
                            // type 2 give mode 0.
                            aa p = cellState.createBackgroundPaint(pRect, backgroundType == 3 ? 1 : this.outline == 1 ? 0 : type);
                            // Type 1 discards the computed paint and fills with the plain
                            // background color.
                            g.setPaint(type == 1 ? com.android.a.a.g.backgroundColor : p);
                            g.fill(clip);
                            g.translate(-offset.getX(), -offset.getY());
                        } finally {
                            this.slide.endDraw();
                        }
                    } else {
                        // Fill type 2 or -1 builds the paint directly against the clip, with no
                        // translation.
                        com.android.a.a.aa p = this.slide.createBackgroundPaint(clip, backgroundType == 3 ? 1 : this.outline == 1 ? 0 : type);
                        g.setPaint(type == 1 ? com.android.a.a.g.backgroundColor : p);
                        g.fill(clip);
                    }
                }
                if (SlideHelper.sampleReady) {
                    // Bold sample mode tiles the sample bitmap scaled by the zoom, for example a
                    // 200x100 bitmap at zoom 0.5 becomes 100x50 tiles. The texture alpha is 50 and
                    // a composite with 0.5 is applied over the clip; the graphics must be a
                    // FontGraphics for the cast.
                    if (SlideHelper.sampleBold) {
                        int pW = SlideHelper.createSampleBitmap().getWidth();
                        int pH = SlideHelper.createSampleBitmap().getHeight();
                        int scaleW = (int) (((double) pW) * wZoom);
                        int scaleH = (int) (((double) pH) * hZoom);
                        TexturePaint tp = new TexturePaint(ImageRenderer.getZoomImage(SlideHelper.createSampleBitmap(), scaleW, scaleH), new com.android.a.a.ae(0, 0, scaleW, scaleH));
                        tp.setAlpha(50);
                        g.setPaint(tp);
                        FontGraphics fg = (FontGraphics) g;
                        com.android.a.a.h ac = fg.getComposite();
                        fg.setComposite(com.android.a.a.c_2.getInstance(6, 0.5f)); // choice: the AlphaComposite factory, as the twin passage SlideView:831 calls it
                        g.fill(clip);
                        g.setComposite(ac);
                    } else {
                        // Otherwise the sample text is drawn diagonally in the sample color, sized
                        // by getAutoWaterFontSize. The delegate's composite is swapped and put
                        // back afterwards.
                        g.setColor(SlideHelper.sampleColor);
                        FontGraphics fg = (FontGraphics) g;
                        com.android.a.a.h ac = fg.getDelegate().getComposite();
                        fg.getDelegate().setComposite(com.android.a.a.c_2.getInstance(6, 0.5f)); // choice: the AlphaComposite factory, as the twin passage SlideView:831 calls it
                        drawString(g, SlideHelper.sampleText, new com.android.a.a.k(ThemeColors.fontNames[0], 0, getAutoWaterFontSize(clip, SlideHelper.sampleText)), clip);
                        fg.getDelegate().setComposite(ac);
                    }
                }
            }
            // Resets the paint before master shapes so they do not inherit the background or
            // watermark paint.
            g.setPaint(com.android.a.a.g.foregroundColor);
            // Master shapes and slide or notes header/footer are drawn only when the page neither
            // hides its background nor skips its master.
            if (!this.slide.isBackgroundHidden() && !this.slide.isSkipMaster()) {
                paintMaster(g, this.slide, wZoom, hZoom, offset, type, quality);
                if (this.slide.getType() == 4) { // choice: page kind 4 is the slide and 5 the notes page, as the casts to Slide and SlidePlaceholder take them; getSlideKind gives the store rows 104/105
                    paintSlideHeaderAndFooter(g, (Slide) this.slide, wZoom, hZoom, offset, type, quality);
                } else if (this.slide.getType() == 5) {
                    paintNotesHeaderAndFooter(g, (SlidePlaceholder) this.slide, this.slide.getPageSetup().getMasterSlide(), wZoom, hZoom, offset, type, quality);
                }
            }
            // Handout header and footer are drawn regardless of the background and master flags.
            if (this.slide.isHandout()) {
                paintHandoutHeaderFooter(g, (SelectableShapes) this.slide, wZoom, hZoom, offset);
            }
            PictureObject.releaseCache();
        }
    }

    /**
     * Draws the comment icon in the top-right corner of the target. size = 60*zoom and margin =
     * 30*zoom, rounded; at zoom 0.5 and width 800 the icon spans left 755 to right 785, top 15 to
     * bottom 45. The canvas is translated so the drawable uses local bounds, while the rect stored
     * on the app instance is offset into target coordinates.
     */
    private void paintComments(com.android.a.a.p g, float zoomScale, int width, int height) {
        if (g instanceof FontGraphics) {
            Canvas canvas = ((FontGraphics) g).getCanvas();
            canvas.save();
            ((PresentationView) MainApp.getInstance().getApplicationPane()).getManager().refreshView();
            Drawable d = MainApp.getInstance().getCommentDrawable();
            canvas.translate((float) this.viewLocation.getX(), (float) this.viewLocation.getY());
            int size = (int) ((60.0f * zoomScale) + 0.5d);
            int margin = (int) ((zoomScale * 30.0f) + 0.5d);
            int left = width - size - margin;
            int right = width - margin;
            int bottom = size + margin;
            d.setBounds(new Rect(left, margin, right, bottom));
            Rect rect = new Rect(left, margin, right, bottom);
            rect.offset((int) this.viewLocation.getX(), (int) this.viewLocation.getY());
            d.draw(canvas);
            canvas.restore();
            MainApp.getInstance().mPgCommentRect = rect;
        }
    }

    private void paintHandoutHeaderFooter(com.android.a.a.q g, SelectableShapes slide, double wZoom, double hZoom, com.android.a.a.d.n offset) {
        com.android.a.a.ag clip = g.getClip();
        BackgroundSettings t = slide.getPresentationModel().getMasterSlide(); // choice: handouts show the notes master's (record 103) header and footer settings
        // Slots: 0 footer, 1 date, 2 number, 3 header. The number slot is always empty here, so
        // placeholder 7 never gets drawn below.
        String[] names = new String[4];
        names[0] = t.isFooterVisible() ? t.getFooterText() : "";
        names[1] = t.isDateVisible() ? t.getDateText() : "";
        if (t.isNumberVisible()) {
            names[2] = "";
        } else {
            names[2] = "";
        }
        names[3] = "";
        // Each placeholder is drawn only when its flag is visible, its text is non-empty, the
        // placeholder exists, and its transformed bounds hit the clip (or no clip is set).
        // Placeholder 6 is the date and 8 the footer.
        if (t.isDateVisible() && names[1].length() > 0) {
            EditableObject so = slide.getPlaceholder(6);
            if (so != null && (clip == null || clip.intersects(ShapeUtils2.transformShape(so.getShape(1), wZoom, hZoom, offset).getBounds()))) {
                AbstractSlideView.replaceHeaderFooter(g, so, names, wZoom, hZoom, offset);
            }
        }
        if (t.isNumberVisible() && names[2].length() > 0) {
            EditableObject so = slide.getPlaceholder(7);
            if (so != null && (clip == null || clip.intersects(ShapeUtils2.transformShape(so.getShape(1), wZoom, hZoom, offset).getBounds()))) {
                AbstractSlideView.replaceHeaderFooter(g, so, names, wZoom, hZoom, offset);
            }
        }
        if (t.isFooterVisible() && names[0].length() > 0) {
            EditableObject so = slide.getPlaceholder(8);
            if (so != null && (clip == null || clip.intersects(ShapeUtils2.transformShape(so.getShape(1), wZoom, hZoom, offset).getBounds()))) {
                AbstractSlideView.replaceHeaderFooter(g, so, names, wZoom, hZoom, offset);
            }
        }
    }

    /**
     * Draws master shapes behind the page's content. Without quality each shape is drawn directly.
     * With quality, consecutive mergeable shapes are batched into images, which keeps their
     * stacking order relative to the shapes drawn between them.
     */
    private void paintMaster(com.android.a.a.q g, CellState slide, double wZoom, double hZoom, com.android.a.a.d.n offset, int type, boolean quality) {
        String aString = "";
        boolean skip = slide.isSkipMaster();
        if (!quality) {
            if (!skip) {
                // Slides take their own master; other page kinds take the master slide from the
                // page setup.
                CellState master = slide.getType() == 4 ? slide.getMaster() : slide.getPageSetup().getMasterSlide();
                if (master != null && !slide.isBackgroundHidden()) {
                    EditableObject[] objs = master.getObjects();
                    com.android.a.a.ag clip = g.getClip();
                    if (objs != null) {
                        String[] names;
                        // Text slots follow the handout layout: 0 footer, 1 date, 2 number, 3
                        // header, with the header left empty on slides. The number is
                        // getSlideNumber plus getNumberOffset, so 2 and 1 give "3". Page kinds
                        // other than slide and notes pass null names.
                        if (slide.isSlideKind()) {
                            names = new String[4];
                            names[0] = slide.isFooterVisible() ? slide.getFooterText() : "";
                            names[1] = slide.isDateVisible() ? slide.getDateText() : "";
                            names[2] = String.valueOf(slide.getPageSetup().getSlideNumber(slide) + slide.getPageSetup().getNumberOffset());
                            names[3] = "";
                        } else if (slide.isNotesKind()) {
                            BackgroundSettings lyt = ((SlidePlaceholder) slide).getLayout();
                            names = new String[4];
                            names[0] = lyt.isFooterVisible() ? lyt.getFooterText() : "";
                            names[1] = lyt.isDateVisible() ? lyt.getDateText() : "";
                            names[2] = String.valueOf(lyt.getPresentationModel().getSlideNumber(slide) + lyt.getPresentationModel().getNumberOffset());
                            names[3] = lyt.isHeaderVisible() ? lyt.getHeaderText() : aString;
                        } else {
                            names = null;
                        }
                        for (int i = 0; i < objs.length; i++) {
                            // Only visible master shapes with sub type 1 are considered.
                            if (objs[i].getHiddenState() == 0 && objs[i].getSubType() == 1) {
                                // The shape is bound to this page while it is tested and drawn, so
                                // header/footer text and effects resolve against the page. The
                                // applyEffect calls after drawing rebind it to the master whether
                                // or not it was drawn.
                                SlideHelper.applyEffect(objs[i], slide);
                                // choice: twin master-shape loop in AbstractSlideView skips text (title/body) placeholders here
                                if (objs[i] != null && !ColorHelper.isTextPlaceholder(objs[i].getPlaceholderType()) && (clip == null
                                        || clip.intersects(ShapeUtils2.transformShape(objs[i].getShape(1), wZoom, hZoom, offset).getBounds()))) {
                                    // The rendering flag is raised only for non-quality drawing
                                    // and cleared after each shape.
                                    if (!quality && !ColorHelper.renderingActive) {
                                        ColorHelper.setRenderingActive(true);
                                    }
                                    SlideHelper.applyEffect(objs[i], slide);
                                    // Shapes with text content go through
                                    // replaceHeaderFooterWithUndo, which receives the names array
                                    // so master placeholders show this page's footer, date and
                                    // number.
                                    if (objs[i].getContent() != null && objs[i].getContent() instanceof TextObject) {
                                        AbstractSlideView.replaceHeaderFooterWithUndo(g, objs[i], names, wZoom, hZoom, offset, type, quality);
                                    } else {
                                        objs[i].draw(g, wZoom, hZoom, offset, false, true, -1, type, quality);
                                    }
                                    SlideHelper.applyEffect(objs[i], master);
                                    ColorHelper.setRenderingActive(false);
                                }
                                SlideHelper.applyEffect(objs[i], master);
                            }
                        }
                    }
                }
            }
        } else if (!skip) {
            CellState master;
            if (slide.getType() == 4) {
                master = ((Slide) slide).isAutoFitWidth();
            } else {
                master = slide.getPageSetup().getMasterSlide();
            }
            if (master != null && !slide.isBackgroundHidden()) {
                EditableObject[] objs = master.getObjects();
                com.android.a.a.ag clip = g.getClip();
                // consecutive shapes that can be merged are collected and drawn together as images
                Vector<EditableObject> vcGroup = new Vector<>(0);
                if (objs != null) {
                    String[] names;
                    if (slide.isSlideKind()) {
                        names = new String[4];
                        names[0] = slide.isFooterVisible() ? slide.getFooterText() : "";
                        names[1] = slide.isDateVisible() ? slide.getDateText() : "";
                        names[2] = String.valueOf(slide.getPageSetup().getSlideNumber(slide) + slide.getPageSetup().getNumberOffset());
                        names[3] = "";
                    } else if (slide.isNotesKind()) {
                        BackgroundSettings lyt = ((SlidePlaceholder) slide).getLayout();
                        names = new String[4];
                        names[0] = lyt.isFooterVisible() ? lyt.getFooterText() : "";
                        names[1] = lyt.isDateVisible() ? lyt.getDateText() : "";
                        names[2] = String.valueOf(lyt.getPresentationModel().getSlideNumber(slide) + lyt.getPresentationModel().getNumberOffset());
                        names[3] = lyt.isHeaderVisible() ? lyt.getHeaderText() : aString;
                    } else {
                        names = null;
                    }
                    for (int i = 0; i < objs.length; i++) {
                        if (objs[i].getHiddenState() == 0 && objs[i].getSubType() == 1) {
                            // The shape's current edit target is saved so it can be restored after
                            // drawing, instead of rebinding to the master.
                            CellState parentSlide = objs[i].getEditInfo();
                            SlideHelper.applyEffect(objs[i], slide);
                            // choice: twin master-shape loop in AbstractSlideView skips text (title/body) placeholders here
                            if (objs[i] != null && !ColorHelper.isTextPlaceholder(objs[i].getPlaceholderType()) && (clip == null
                                    || clip.intersects(ShapeUtils2.transformShape(objs[i].getShape(1), wZoom, hZoom, offset).getBounds()))) {
                                if (!quality && !ColorHelper.renderingActive) {
                                    ColorHelper.setRenderingActive(true);
                                }
                                // Mergeable shapes only join the pending group here. A
                                // non-mergeable shape first flushes the group and then draws
                                // itself, so the earlier shapes stay underneath it.
                                if (LayoutHelper.canMergeWithGroup(objs[i])) {
                                    vcGroup.add(objs[i]);
                                    ColorHelper.setRenderingActive(false);
                                } else {
                                    // A group of 2 to 9 shapes is drawn one by one: shapes
                                    // rendered as images go through a one-element image render,
                                    // and the rest draw normally. A group of exactly one shape
                                    // matches neither branch, so it stays pending and is drawn
                                    // with later merges or in the final flush.
                                    if (vcGroup.size() < 10 && vcGroup.size() > 1) {
                                        EditableObject[] images = null;
                                        for (int j = 0; j < vcGroup.size(); j++) {
                                            EditableObject _so = vcGroup.elementAt(j);
                                            if (_so.isRenderedAsImage()) {
                                                if (images == null) {
                                                    images = new EditableObject[]{_so};
                                                } else {
                                                    images[0] = _so;
                                                }
                                                com.android.a.a.x image2 = ShapeUtils2.renderShapesToImage(images, true);
                                                com.android.a.a.ae dRect = images[0].getBoundsGeometry().getBounds();
                                                for (int k = 1; k < images.length; k++) {
                                                    com.android.a.a.ae.union(dRect, images[k].getBoundsGeometry().getBounds(), dRect);
                                                }
                                                // The union bounds' x and y are scaled by the zoom
                                                // and shifted by the offset, and its c and d extents
                                                // are scaled by the zoom. For example, x = 100 with
                                                // zoom 0.5 and offset 10 lands at 60.
                                                g.drawImage(image2, (int) ((dRect.getX() * wZoom) + offset.getX()), (int) ((dRect.getY() * hZoom) + offset.getY()), (int) (((double) dRect.c) * wZoom), (int) (((double) dRect.d) * hZoom), null);
                                            } else {
                                                vcGroup.elementAt(j).draw(g, wZoom, hZoom, offset, false, true, -1, type, quality);
                                            }
                                        }
                                        vcGroup.clear();
                                    } else if (vcGroup.size() >= 10) {
                                        int size = vcGroup.size();
                                        EditableObject[] images = new EditableObject[size];
                                        vcGroup.toArray(images);
                                        com.android.a.a.x image2 = ShapeUtils2.renderShapesToImage(images, true);
                                        com.android.a.a.ae dRect = images[0].getBoundsGeometry().getBounds();
                                        for (int k = 1; k < size; k++) {
                                            com.android.a.a.ae.union(dRect, images[k].getBoundsGeometry().getBounds(), dRect);
                                        }
                                        g.drawImage(image2, (int) ((dRect.getX() * wZoom) + offset.getX()), (int) ((dRect.getY() * hZoom) + offset.getY()), (int) (((double) dRect.c) * wZoom), (int) (((double) dRect.d) * hZoom), null);
                                        vcGroup.clear();
                                    }
                                    if (objs[i].getContent() != null && objs[i].getContent() instanceof TextObject) {
                                        AbstractSlideView.replaceHeaderFooterWithUndo(g, objs[i], names, wZoom, hZoom, offset, type, quality);
                                    } else {
                                        objs[i].draw(g, wZoom, hZoom, offset, false, true, -1, type, quality);
                                    }
                                    ColorHelper.setRenderingActive(false);
                                }
                            }
                            SlideHelper.applyEffect(objs[i], parentSlide);
                        }
                    }
                    // Whatever is still pending after the loop, of any size, is rendered as a
                    // single image so trailing mergeable shapes are not lost.
                    if (vcGroup.size() > 0) {
                        int size = vcGroup.size();
                        EditableObject[] images = new EditableObject[size];
                        vcGroup.toArray(images);
                        com.android.a.a.x image2 = ShapeUtils2.renderShapesToImage(images, true);
                        com.android.a.a.ae dRect = images[0].getBoundsGeometry().getBounds();
                        for (int k = 1; k < size; k++) {
                            com.android.a.a.ae.union(dRect, images[k].getBoundsGeometry().getBounds(), dRect);
                        }
                        g.drawImage(image2, (int) ((dRect.getX() * wZoom) + offset.getX()), (int) ((dRect.getY() * hZoom) + offset.getY()), (int) (((double) dRect.c) * wZoom), (int) (((double) dRect.d) * hZoom), null);
                        vcGroup.clear();
                    }
                }
            }
        }
    }

    /**
     * The text root is captured before drawing, and after drawing it receives the page's
     * background mode via setLegacyMode. Nothing is drawn when the page or its page setup is
     * missing.
     */
    private void paintObject(com.android.a.a.q g, EditableObject object, double wZoom, double hZoom, com.android.a.a.d.n offset, int type, boolean quality) {
        if (object != null && this.slide != null && this.slide.getPageSetup() != null) {
            int backgroundType = this.slide.getPageSetup().getBackgroundMode();
            FlowRootView root = object.getContent() instanceof TextObject ? ((TextObject) object.getContent()).getSimpleRoot() : null;
            if (!quality && !ColorHelper.renderingActive) {
                ColorHelper.setRenderingActive(true);
            }
            object.draw(g, wZoom, hZoom, offset, false, true, -1, type, quality);
            ColorHelper.setRenderingActive(false);
            if (root != null && object.getContent() instanceof TextObject) {
                root.setLegacyMode(backgroundType);
            }
        }
    }

    /**
     * Returns early when neither the slide's getSubItems nor the model's header flag is set.
     * Otherwise it draws date (6), number (7) and footer (8) placeholders taken from the slide's
     * master page.
     */
    private void paintSlideHeaderAndFooter(com.android.a.a.q g, Slide slide, double wZoom, double hZoom, com.android.a.a.d.n offset, int type, boolean quality) {
        PresentationModel pw = slide.getModel2();
        MasterPage mp = slide.isAutoFitWidth();
        if (!slide.getSubItems() && !pw.isHeaderVisible()) {
            return;
        }
        com.android.a.a.ag clip = g.getClip();
        String[] names = new String[4];
        names[0] = slide.isFooterVisible() ? slide.getFooterText() : "";
        names[1] = slide.isDateVisible() ? slide.getDateText() : "";
        // A slide number of -1 leaves the number slot empty. With a model number format, the
        // offset number is rendered by ListNumberFormatter using that format code; for example, 2
        // plus offset 1 is formatted as 3.
        int number = pw.getSlideNumber(slide);
        if (number != -1) {
            names[2] = String.valueOf(number + pw.getNumberOffset());
            if (pw.hasNumberFormat()) {
                number += pw.getNumberOffset();
                int format = pw.getNumberFormat();
                StringBuffer sb = new StringBuffer();
                ListNumberFormatter.format(number, (byte) format, sb);
                names[2] = sb.toString();
            }
        } else {
            names[2] = "";
        }
        names[3] = "";
        EditableObject _so;
        if (slide.isDateVisible()) {
            _so = mp.getPlaceholder(6);
            if (_so != null && (clip == null || clip.intersects(ShapeUtils2.transformShape(_so.getShape(1), wZoom, hZoom, offset).getBounds()))) {
                // The placeholder is bound to the slide for drawing and rebound to the master page
                // right after, matching the pattern in paintMaster.
                SlideHelper.applyEffect(_so, slide);
                AbstractSlideView.replaceHeaderFooterWithUndo(g, _so, names, wZoom, hZoom, offset, type, quality);
                SlideHelper.applyEffect(_so, mp);
            }
        }
        if (slide.isNumberVisible()) {
            _so = mp.getPlaceholder(7);
            if (_so != null && (clip == null || clip.intersects(ShapeUtils2.transformShape(_so.getShape(1), wZoom, hZoom, offset).getBounds()))) {
                SlideHelper.applyEffect(_so, slide);
                AbstractSlideView.replaceHeaderFooterWithUndo(g, _so, names, wZoom, hZoom, offset, type, quality);
                SlideHelper.applyEffect(_so, mp);
            }
        }
        if (slide.isFooterVisible()) {
            _so = mp.getPlaceholder(8);
            if (_so != null && (clip == null || clip.intersects(ShapeUtils2.transformShape(_so.getShape(1), wZoom, hZoom, offset).getBounds()))) {
                SlideHelper.applyEffect(_so, slide);
                AbstractSlideView.replaceHeaderFooterWithUndo(g, _so, names, wZoom, hZoom, offset, type, quality);
                SlideHelper.applyEffect(_so, mp);
            }
        }
    }

    public void applyFormat(int format) {
    }

    @Override
    public void beginEdit(ViewGroup slideView, float x, float y, float scale, float maxFontSize, double scaledFontSize, float oldFontSize) {
    }

    /**
     * Returns false; the edit callbacks in this class have empty bodies.
     */
    @Override
    public boolean canEdit() {
        return false;
    }

    public void clearContent() {
    }

    /**
     * Unless the operation flag is 3, the copy gets its own fresh view location and loses cached
     * objects, area and rects. Type-1 copies point at the target sheet and drop the slide, so
     * getSlide resolves them again by column.
     */
    @Override
    public DoorsObject clone(DoorsRecord book, int ref, DoorsRecord sheet, int attrType, int operation) {
        SlideObject obj = (SlideObject) super.clone(book, ref, sheet, attrType, operation);
        if (getFlag(operation) != 3) {
            obj.currentObjects = null;
            obj.area = null;
            obj.viewLocation = new com.android.a.a.d.n.b(0.0f, 0.0f);
            obj.previewRect = null;
            obj.oldRect = null;
            if (this.type == 1) {
                obj.iSheet = sheet;
                obj.slide = null;
            }
        }
        return obj;
    }

    public void dispatchEvent(MotionEvent event, View view, float x, float y, float scale, float maxFontSize, double scaledFontSize, float oldFontSize, float offset) {
    }

    /**
     * Clears the object array entries before dropping it and detaches the view area from its
     * model; the object is unusable for painting afterwards.
     */
    @Override
    public void dispose() {
        if (this.currentObjects != null) {
            for (int i = 0; i < this.currentObjects.length; i++) {
                this.currentObjects[i] = null;
            }
            this.currentObjects = null;
        }
        if (this.area != null) {
            this.area.setModel((PresentationModel) null);
            this.area = null;
        }
        this.viewLocation = null;
        this.previewRect = null;
        this.oldRect = null;
        this.slide = null;
        this.iSheet = null;
    }

    /**
     * Rotates by -45 degrees around the bounds' center and centers the text inside the bounds. The
     * x start is half of (bounds extent minus text width), so 400 minus 200 puts the text 100 in
     * from the left. The baseline sits one pixel below ascent plus the vertical half-gap, and the
     * transform is restored afterwards.
     */
    public void drawString(com.android.a.a.q g, String text, com.android.a.a.k font, com.android.a.a.ae bounds) {
        com.android.a.a.d.a oldTransform = g.getTransform();
        g.setFont(font);
        com.android.a.a.m fontMetrics = g.getFontMetrics(font);
        int ascent = fontMetrics.getAscent();
        int height = fontMetrics.getHeight();
        int width = fontMetrics.stringWidth(text);
        g.rotate(-0.7853981633974483d, bounds.getCenterX(), bounds.getCenterY());
        g.drawString(text, bounds.a + ((bounds.c - width) / 2), (((ascent + bounds.b) + ((bounds.d - height) / 2)) + 1));
        g.setTransform(oldTransform);
    }

    @Override
    public void fireAttrChange(int type) {
    }

    @Override
    public int getAttrType() {
        return -1;
    }

    @Override
    public byte[] getBytes(DoorsRecord sheet, int flag) {
        return null;
    }

    @Override
    public int getClickMode() {
        return -1;
    }

    @Override
    public int getContentType() {
        return 11;
    }

    /**
     * Renders at half the page's pixel size through paint with type 0, unit scales and quality
     * off. For example, 960 by 540 gives a 480 by 270 image, with the zoom computed by paint from
     * that width.
     */
    @Override
    public com.android.a.a.x getCopyImage() {
        int width = this.slide.getPageSetup().getSlideWidthPx() / 2;
        int height = this.slide.getPageSetup().getSlideHeightPx() / 2;
        com.android.a.a.e.e res = new com.android.a.a.e.e(width, height, 2);
        paint(res.getGraphics(), 0.0f, 0.0f, (float) width, (float) height, 0.0f, -1, 1.0f, 1.0f, true, 0, false);
        return res;
    }

    public int getDoorsObjectSize() {
        return -1;
    }

    @Override
    public int getDoorsObjectType() {
        return 2359296;
    }

    @Override
    public View getEditor() {
        return null;
    }

    @Override
    public com.android.a.a.d.n getEditorOffset() {
        return new com.android.a.a.d.n.b(0.0f, 0.0f);
    }

    /**
     * Same as getCopyImage at the full pixel size.
     */
    public com.android.a.a.x getImage() {
        int width = this.slide.getPageSetup().getSlideWidthPx();
        int height = this.slide.getPageSetup().getSlideHeightPx();
        com.android.a.a.e.e res = new com.android.a.a.e.e(width, height, 2);
        paint(res.getGraphics(), 0.0f, 0.0f, (float) width, (float) height, 0.0f, -1, 1.0f, 1.0f, true, 0, false);
        return res;
    }

    @Override
    public int getInternalType() {
        return 2359296;
    }

    public com.android.a.a.ae getOldRect() {
        if (this.oldRect == null) {
            this.oldRect = new com.android.a.a.ae();
        }
        return this.oldRect;
    }

    /**
     * Rebuilt from xs, ys, widths and heights on every call, with 0.5 added to the extents. The
     * same instance is returned each time, so paint's in-place 2-pixel inset is undone by the next
     * call. Call it only after a paint entry point has set those fields.
     */
    @Override
    public com.android.a.a.ae getPreviewRect() {
        if (this.previewRect == null) {
            this.previewRect = new com.android.a.a.ae(this.xs, this.ys, this.widths, this.heights);
        }
        this.previewRect.setBounds(this.xs, this.ys, ((double) this.widths) + 0.5d, ((double) this.heights) + 0.5d);
        return this.previewRect;
    }

    /**
     * Renders through the shared SlideObject from SlideHelper, whose slide is replaced here, not
     * through this one. The scale fits the standard size into 240 by 305 while keeping its ratio:
     * a = 960 and b = 540 give min(0.25, 0.565) = 0.25, an image of 240 by 135. paintSortView is
     * called with sortType 1.
     */
    public com.android.a.a.e.e getScaleImageView(Slide slide) {
        SlideObject so = SlideHelper.getSharedSlideObject();
        so.setSlide(slide);
        float scale = Math.min(240.0f / slide.getModel2().getStandardSize().a, 305.0f / slide.getModel2().getStandardSize().b);
        com.android.a.a.e.e img = new com.android.a.a.e.e((int) (slide.getModel2().getStandardSize().a * scale), (int) (slide.getModel2().getStandardSize().b * scale), 1);
        so.paintSortView(img.getGraphics(), 0, 0, (int) (slide.getModel2().getStandardSize().a * scale), (int) (slide.getModel2().getStandardSize().b * scale), 0.0f, -1, scale, scale, true, 1);
        return img;
    }

    /**
     * Stored under key 16276 in others; an invalid reference yields -1.
     */
    public int getSheetID() {
        int ref = CellRangeUtils.lookupRef(this.others, 16276);
        return CellRangeUtils.isValid(ref) ? ref : -1;
    }

    /**
     * A held slide wins. Otherwise type 1 reads row 73 at the stored column, and type 0 finds
     * record 104 by slide id in the sheet with the stored sheet id. That sheet is looked up
     * through the owner when it differs from iSheet, and null is returned if it is not found.
     */
    public CellState getSlide() {
        if (this.slide != null) {
            return this.slide;
        }
        if (this.type == 1) {
            return (CellState) this.iSheet.getRaw(73, CellRangeUtils.lookupRef(this.others, 16274));
        }
        if (this.type == 0) {
            int slideID = getSlideID();
            int sheetId = getSheetID();
            DoorsRecord sheet = this.iSheet;
            if (sheet.getSheetId() != sheetId) {
                sheet = sheet.getOwner().getSheetById(sheetId);
                if (sheet == null) {
                    return null;
                }
            }
            return (CellState) sheet.findObject(104, slideID);
        } else if (this.type == -1) {
            return this.slide;
        } else {
            return null;
        }
    }

    /**
     * Stored under key 16275 in others; an invalid reference yields -1.
     */
    public int getSlideID() {
        int ref = CellRangeUtils.lookupRef(this.others, 16275);
        return CellRangeUtils.isValid(ref) ? ref : -1;
    }

    @Override
    public Object getSolidObject() {
        return null;
    }

    @Override
    public int getType() {
        return this.type;
    }

    public PageLayout getViewArea() {
        if (this.area == null) {
            this.area = new PageLayout();
        }
        return this.area;
    }

    public double getWHScale() {
        return 1.0d;
    }

    @Override
    public boolean hasContent() {
        return true;
    }

    @Override
    public boolean isEditing() {
        return false;
    }

    @Override
    public boolean isLink() {
        return this.type == 0;
    }

    /**
     * Type 100 is a draw mode: it paints as type 0 without the 2-pixel inset and with background
     * quality off. Types 4 and above are reduced by 4, so 5 paints as 1. Notes placeholders use
     * width divided by the page ratio for both axes. Other pages scale each axis separately: width
     * 480 over slide width 960 gives 0.5, and height 300 over 540 gives about 0.556.
     */
    @Override
    public void paint(com.android.a.a.p g, float xCell, float yCell, float width, float height, float baseHeight, int align, float wScale, float hScale, boolean mayclip, int type, boolean quality) {
        boolean isToDraw = type == 100;
        if (isToDraw) {
            type = 0;
        }
        int paintMode = type >= 4 ? type - 4 : type;
        this.currentObjects = getCurrentObjects();
        this.xs = (int) (xCell * wScale);
        this.ys = (int) (yCell * hScale);
        this.widths = (int) (width * wScale);
        this.heights = (int) (height * hScale);
        float xF;
        float yF;
        if (this.slide instanceof SlidePlaceholder) {
            xF = ((float) this.widths) / this.slide.getPageSetup().getRatioValue();
            this.widthScales = xF;
            yF = xF;
        } else {
            this.widthScales = ((float) this.widths) / ((float) getSlideWidth());
            yF = (((float) this.heights) * 1.0f) / ((float) getSlideHeight());
        }
        this.heightScales = yF;
        this.viewLocation.setLocation((double) this.xs, (double) this.ys);
        com.android.a.a.q g2D = (com.android.a.a.q) g;
        g2D.setRenderingHint(com.android.a.a.af.hintKey, com.android.a.a.af.hintValue);
        Object sa = com.android.a.a.d_2.save(g2D);
        g2D.clipRect(this.xs, this.ys, this.widths, this.heights);
        com.android.a.a.ae pRect = getPreviewRect();
        // Outside draw mode the preview rect is inset, a and b grow by 2 and c and d shrink by 2.
        // The background therefore leaves a border inside the clip.
        if (!isToDraw) {
            pRect.a += 2;
            pRect.b += 2;
            pRect.c -= 2;
            pRect.d -= 2;
        }
        paintBackground(g2D, (double) this.widthScales, (double) this.heightScales, this.viewLocation, pRect, paintMode, isToDraw ? false : quality);
        // Objects are drawn only when wScale is positive, with hasBackground true so type-1001
        // objects are included.
        if (this.currentObjects != null && wScale > 0.0f) {
            paintAllObject(g2D, this.currentObjects, (double) this.widthScales, (double) this.heightScales, this.viewLocation, paintMode, align, quality, true);
        }
        com.android.a.a.d_2.restore(g2D, sa);
        // When link display is hidden and this page has the same hash code as the pasted link
        // shape, the slide link is flagged to be skipped.
        if (LinkOptions.isLinkHidden() && PasteLink2.linkShape != null && this.slide != null) {
            if (this.slide.hashCode() == PasteLink2.linkShape.hashCode()) {
                PasteLink2.setSkipSlideLink(true);
            }
        }
    }

    public void paintForInkEdit(com.android.a.a.p g, float xCell, float yCell, float width, float height, float baseHeight, int align, float wScale, float hScale, boolean mayclip, int type, boolean quality) {
        paintForInkEdit(g, xCell, yCell, width, height, baseHeight, align, wScale, hScale, mayclip, type, quality, false);
    }

    /**
     * Same set-up as paint without draw mode or inset. Text borders are added in sign view, and
     * when isPg is set the comment icon is drawn using wScale as its zoom and the unscaled width.
     */
    public void paintForInkEdit(com.android.a.a.p g, float xCell, float yCell, float width, float height, float baseHeight, int align, float wScale, float hScale, boolean mayclip, int type, boolean quality, boolean isPg) {
        int paintMode = type >= 4 ? type - 4 : type;
        this.currentObjects = getCurrentObjects();
        this.xs = (int) (xCell * wScale);
        this.ys = (int) (yCell * hScale);
        this.widths = (int) (width * wScale);
        this.heights = (int) (height * hScale);
        float xF;
        float yF;
        if (this.slide instanceof SlidePlaceholder) {
            xF = ((float) this.widths) / this.slide.getPageSetup().getRatioValue();
            this.widthScales = xF;
            yF = xF;
        } else {
            this.widthScales = ((float) this.widths) / ((float) getSlideWidth());
            yF = (((float) this.heights) * 1.0f) / ((float) getSlideHeight());
        }
        this.heightScales = yF;
        this.viewLocation.setLocation((double) this.xs, (double) this.ys);
        com.android.a.a.q g2D = (com.android.a.a.q) g;
        g2D.setRenderingHint(com.android.a.a.af.hintKey, com.android.a.a.af.hintValue);
        Object sa = com.android.a.a.d_2.save(g2D);
        g2D.clipRect(this.xs, this.ys, this.widths, this.heights);
        paintBackground(g2D, (double) this.widthScales, (double) this.heightScales, this.viewLocation, getPreviewRect(), paintMode, quality);
        if (this.currentObjects != null && wScale > 0.0f) {
            paintAllObjectForInkEdit(g2D, this.currentObjects, (double) this.widthScales, (double) this.heightScales, this.viewLocation, paintMode, align, quality);
        }
        com.android.a.a.d_2.restore(g2D, sa);
        if (isPg) {
            paintComments(g, wScale, (int) width, (int) height);
        }
    }

    /**
     * Header text comes from placeholder 9 of the page setup's master slide, while date (6),
     * footer (8) and number (7) come from the master argument. The header and date texts are
     * filled in whatever their flags say, and the footer only when visible. The number is counted
     * from the notes page's slide.
     */
    protected void paintNotesHeaderAndFooter(com.android.a.a.q g, SlidePlaceholder notes, CellState master, double wZoom, double hZoom, com.android.a.a.d.n offset, int type, boolean quality) {
        CellState master2 = this.slide.getPageSetup().getMasterSlide();
        com.android.a.a.ag clip = g.getClip();
        String[] names = new String[4];
        names[3] = master2.getHeaderText();
        names[1] = master2.getDateText();
        names[0] = master2.isFooterVisible() ? master2.getFooterText() : "";
        names[2] = String.valueOf(this.slide.getPageSetup().getSlideNumber(notes.getSlide()) + this.slide.getPageSetup().getNumberOffset());
        EditableObject _so;
        if (master2.isHeaderVisible()) {
            _so = master2.getPlaceholder(9);
            if (_so != null && (clip == null || clip.intersects(ShapeUtils2.transformShape(_so.getShape(1), wZoom, hZoom, offset).getBounds()))) {
                SlideHelper.applyEffect(_so, notes);
                AbstractSlideView.replaceHeaderFooterWithUndo(g, _so, names, wZoom, hZoom, offset, type, quality);
                SlideHelper.applyEffect(_so, master);
            }
        }
        if (master2.isDateVisible()) {
            _so = master.getPlaceholder(6);
            if (_so != null && (clip == null || clip.intersects(ShapeUtils2.transformShape(_so.getShape(1), wZoom, hZoom, offset).getBounds()))) {
                SlideHelper.applyEffect(_so, notes);
                AbstractSlideView.replaceHeaderFooterWithUndo(g, _so, names, wZoom, hZoom, offset, type, quality);
                SlideHelper.applyEffect(_so, master);
            }
        }
        if (master2.isFooterVisible()) {
            _so = master.getPlaceholder(8);
            if (_so != null && (clip == null || clip.intersects(ShapeUtils2.transformShape(_so.getShape(1), wZoom, hZoom, offset).getBounds()))) {
                SlideHelper.applyEffect(_so, notes);
                AbstractSlideView.replaceHeaderFooterWithUndo(g, _so, names, wZoom, hZoom, offset, type, quality);
                SlideHelper.applyEffect(_so, master);
            }
        }
        if (master2.isNumberVisible()) {
            _so = master.getPlaceholder(7);
            if (_so != null && (clip == null || clip.intersects(ShapeUtils2.transformShape(_so.getShape(1), wZoom, hZoom, offset).getBounds()))) {
                SlideHelper.applyEffect(_so, notes);
                AbstractSlideView.replaceHeaderFooterWithUndo(g, _so, names, wZoom, hZoom, offset, type, quality);
                SlideHelper.applyEffect(_so, master);
            }
        }
    }

    /**
     * The page's sheet is made read-only and its render state locked for the duration, and both
     * are released in finally even if painting throws. The given rect and scales are used
     * directly, with no derivation from the page size.
     */
    public void paintSortView(com.android.a.a.p g, int x, int y, int width, int height, float baseHeight, int align, float wScale, float hScale, boolean mayclip, int sortType) {
        DoorsRecord dws = null;
        if (this.slide != null) {
            dws = this.slide.getSheet();
            dws.setReadOnly(true);
            dws.getRenderState().setLocked(true);
        }
        try {
            this.currentObjects = getCurrentObjects();
            this.xs = x;
            this.ys = y;
            this.widths = width;
            this.heights = height;
            this.widthScales = wScale;
            this.heightScales = hScale;
            this.viewLocation.setLocation((double) x, (double) y);
            this.outline = sortType;
            com.android.a.a.q g2D = (com.android.a.a.q) g;
            Object sa = com.android.a.a.d_2.save(g2D);
            g2D.clipRect(this.xs, this.ys, this.widths, this.heights);
            g2D.setRenderingHint(com.android.a.a.af.hintKey, com.android.a.a.af.hintValue);
            int backgroundType = this.slide.getPageSetup().getBackgroundMode();
            com.android.a.a.ae pRect = getPreviewRect();
            // The page setup's background mode is passed as the paint type, and quality is off.
            paintBackground(g2D, (double) this.widthScales, (double) this.heightScales, this.viewLocation, pRect, this.slide.getPageSetup().getBackgroundMode(), false);
            if (this.currentObjects != null && wScale > 0.0f) {
                for (int i = 0; i < this.currentObjects.length; i++) {
                    // Chart handles are switched off before painting; nothing here switches them
                    // back on.
                    if (this.currentObjects[i].getContent() instanceof ChartObject) {
                        ((ChartObject) this.currentObjects[i].getContent()).getChart().setNeedPaintChartHandler(false);
                    }
                }
                // hasBackground is false, so objects of type 1001 are left out of this view.
                paintAllObject(g2D, this.currentObjects, (double) this.widthScales, (double) this.heightScales, this.viewLocation, backgroundType, align, false, false);
            }
            com.android.a.a.d_2.restore(g2D, sa);
        } finally {
            if (dws != null) {
                dws.setReadOnly(false);
                dws.getRenderState().setLocked(false);
            }
        }
    }

    /**
     * Uses one uniform scale, the smaller of the two axis ratios. For example, 800 by 300 against
     * a 960 by 720 page gives 0.833 and 0.417, so 0.417 is used for both axes. No state is saved
     * and no clip is set; objects are drawn with quality on and type 0.
     */
    public void paintWithOutside(com.android.a.a.q g, float x, float y, float width, float height) {
        this.xs = Math.round(x);
        this.ys = Math.round(y);
        this.widths = Math.round(width);
        this.heights = Math.round(height);
        float sw = (float) getSlideWidth();
        float sh = (float) getSlideHeight();
        this.heightScales = this.heights / sh;
        this.widthScales = this.widths / sw;
        this.widthScales = Math.min(this.widthScales, this.heightScales);
        this.heightScales = this.widthScales;
        this.viewLocation.setLocation((double) this.xs, (double) this.ys);
        g.setRenderingHint(com.android.a.a.af.hintKey, com.android.a.a.af.hintValue);
        paintBackground(g, (double) this.widthScales, (double) this.heightScales, this.viewLocation, getPreviewRect(), 0, false);
        this.currentObjects = this.slide.getObjects();
        if (this.currentObjects != null && this.currentObjects.length != 0) {
            for (int i = 0; i < this.currentObjects.length; i++) {
                if (this.currentObjects[i] != null && this.currentObjects[i].getHiddenState() == 0) {
                    paintObject(g, this.currentObjects[i], (double) this.widthScales, (double) this.heightScales, this.viewLocation, 0, true);
                }
            }
        }
    }

    @Override
    public void resetSize(float x, float y) {
    }

    @Override
    public void resetSize(float x, float y, float ox, float oy, double s) {
    }

    public void setPrintColor(int printColor) {
    }

    public void setSheet(DoorsRecord sheet) {
        this.iSheet = sheet;
    }

    public void setSheetID(int id) {
        this.others = CellRangeUtils.setIntKeep(this.others, 16276, id, false);
    }

    /**
     * For type 1 the page's column in row 73 of iSheet is also written to others, so a later
     * getSlide or clone can find it again.
     */
    @Override
    public void setSlide(CellState slide) {
        this.slide = slide;
        if (this.type == 1) {
            this.others = CellRangeUtils.setIntKeep(this.others, 16274, this.iSheet.indexOfValue(73, slide), false); // choice: the column of the slide in row 73, the inverse of getObjectAt(73, column) in getSlide
        }
    }

    /**
     * Stores the column and loads the page from that column at once; iSheet must already be set.
     */
    public void setSlideColumn(int column) {
        this.others = CellRangeUtils.setIntKeep(this.others, 16274, column, false);
        this.slide = (CellState) this.iSheet.getRaw(73, column);
    }

    public void setSlideID(int id) {
        this.others = CellRangeUtils.setIntKeep(this.others, 16275, id, false);
    }

    @Override
    public void setSolidObject(Object object) {
    }

    /**
     * Swaps the painted page without touching the stored ids or column, unlike setSlide.
     */
    @Override
    public void setTempSlide(CellState slide) {
        if (slide != this.slide) {
            this.slide = slide;
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * setSizeAndOrientation is called only when the area has no view rect yet or its c and d
     * differ from the requested width and height.
     */
    @Override
    public void setViewPortSize(int width, int height) {
        PageLayout vlout = getViewArea();
        if (vlout.getViewArea() == null || vlout.getViewArea().c != width || vlout.getViewArea().d != height) {
            vlout.setSizeAndOrientation(width, height, false);
        }
    }

    @Override
    public void stopEdit(ViewGroup slideView) {
    }
}
