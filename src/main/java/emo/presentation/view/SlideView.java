/*
 * Shows and edits one presentation slide at a time. The constructor binds the view to the
 * presentation model taken from the painter, registers for model, state and selection events, and
 * seeds the page layout helper (viewArea) with the page size, aspect ratio and either auto-fit or
 * the stored zoom. Size and scale changes from updateEditorBounds, setViewScale and
 * setAutoFitScale flow into refreshSlideLayout, which lays out the active slide again only when
 * scale or view size differs from what the slide last recorded. getViewLocation rebuilds the
 * scroll point from the layout helper whenever recalcLocation is set, and the desktop scroll
 * interface reads and writes that same point. Painting runs under the shared static lock:
 * background, sample overlay and master shapes first, then objects, then a comment badge.
 */
package emo.presentation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.android.a.a.c_2;
import com.android.a.a.g;
import com.android.a.a.h;
import com.android.a.a.j;
import com.android.a.a.m;
import com.android.a.a.k;
import com.android.a.a.q;
import com.android.a.a.aa;
import com.android.a.a.ac;
import com.android.a.a.ae;
import com.android.a.a.af;
import com.android.a.a.d.n;
import com.android.a.a.d.a;
import com.java.awt.TexturePaint;
import com.syrotro.office.IYozoApplication;

import emo.editor.control.EditableObject;
import emo.editor.control.ViewController;
import emo.doc.model.Document2;
import emo.book.model.PivotModel;
import emo.i.view.event.SelectionEvent;
import emo.i.view.event.SelectionListener;
import emo.commonkit.CellTextUtil;
import emo.commonkit.MeasureUtil;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.image.ImageRenderer;
import emo.ebeans.ThemeColors;
import emo.graphics.ShapeSelectionEvent;
import app.shape.edit.CellChange;
import emo.layout.ColorHelper;
import emo.layout.LayoutUpdater;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.main.YozoApplication;
import emo.pg.model.PresentationModel;
import emo.pg.model.SlideHelper;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.Slide;
import emo.pg.model.listener.ModelListener;
import emo.pg.ptext.PUtilities;
import emo.resource.slide.SlidePromptStrings;
import emo.simpletext.control.ContentTypeUtil;
import emo.ss.embed.SheetView;
import app.wp.control.EWord;
import app.wp.control.TextObject;
import app.wp.control.WPCaretControl;
import emo.wp.funcs.comment.CommentHandler;

import java.util.Objects;

/**
 * 演示文稿单张幻灯片的编辑视图。
 */
public class SlideView extends AbstractSlideView {
    /**
     * Static, so holding it in onDraw serializes drawing across every SlideView instance, not just
     * this one.
     */
    public static final Object lock = new Object();
    static com.android.a.a.d.n zeroLocation = new com.android.a.a.d.n.a(0.0, 0.0);
    static com.android.a.a.d.n zeroLocationAlt = new com.android.a.a.d.n.a(0.0, 0.0);
    /**
     * Taken from the painter in the constructor and set to null by dispose; getCurrentSlide checks
     * for null, so it returns null after disposal.
     */
    PresentationModel present;
    /**
     * Reused result object: getAllSlideSize and getPreferredSize write into it and other methods
     * replace it, so a value returned by one getter is overwritten by the next call.
     */
    private com.android.a.a.j slideSize = new com.android.a.a.j();
    /**
     * Last width passed to updateEditorBounds; refreshSlideLayout compares it with the slide's
     * recorded view width.
     */
    protected int viewWidth;
    /**
     * Read once, on the first paint in "play+" mode; -1 means not read yet.
     */
    private int screenWidth = -1;
    private int screenHeight = -1;
    protected int viewHeight;
    /**
     * Queued by setScaledViewLocation and consumed, then cleared, by the next getViewLocation that
     * has no recalculation pending.
     */
    private PointF scaledViewLocation;
    /**
     * Set with |= on every size or scale change, so it stays true until setAdjustSlides resets it.
     */
    private boolean adjustSlides;
    com.android.a.a.k font;
    String fontName2;
    /**
     * Created only when SystemConfig.DESK is true; otherwise null, and getSlideScrollInterface
     * returns null.
     */
    private IYozoApplication.AppScrollInterface slideScrollInterface;
    /**
     * Installed through the scroll interface's setCallback; both notify methods do nothing until
     * then.
     */
    private IYozoApplication.AppScrollCallback appScrollCallback;


    /**
     * Delegates with viewport set to true.
     */
    public SlideView(Context container, CellChange animatePainter) {
        this(container, animatePainter, true);
    }

    public SlideView(Context container, CellChange animatePainter, boolean viewport) {
        super(container, animatePainter, viewport);
        // Scroll offsets are the negated view location, rounded: a location of (-120.4, -40)
        // reports offsets 120 and 40.
        slideScrollInterface = SystemConfig.DESK ? new IYozoApplication.AppScrollInterface() {
            @Override
            public int getScrollOffset(boolean isHorizontal) {
                com.android.a.a.d.n location = getViewLocation();
                return -(int) Math.round(isHorizontal ? location.getX() : location.getY());
            }

            @Override
            public int getScrollRange(boolean isHorizontal) {
                // The range is the layout helper's full view area size, while the thumb extent is
                // this view's own width or height.
                return isHorizontal ? getSvWidth() : getSvHeight();
            }

            @Override
            public int getThumbExtent(boolean isHorizontal) {
                return isHorizontal ? getWidth() : getHeight();
            }

            @Override
            public void scrollTo(int offsetXPx, int offsetYPx) {
                // Writes straight into the point that getViewLocation returns; a later
                // setRecalcLocation(true) causes that point to be rebuilt from the layout helper,
                // replacing this position.
                getViewLocation().setLocation(-offsetXPx, -offsetYPx);
                postInvalidate();
            }

            @Override
            public void setCallback(IYozoApplication.AppScrollCallback callback) {
                // Null is rejected, and the new callback is at once told that both horizontal and
                // vertical parameters changed.
                Objects.requireNonNull(callback, "不提供这个参数我很难办的。");
                appScrollCallback = callback;
                appScrollCallback.onAppScrollParamChanged(this, true, true);
            }
        } : null;
        // The font size is 1000 divided by pixelsPerPoint; paintBackground measures the
        // empty-presentation prompt with it and undoes that factor to get a real length.
        font = FontCache.getFontByName(fontName2 = ThemeColors.fontNames[0], 0, (int) (1000 / MeasureUtil.pixelsPerPoint));
        // The painter's model must be a PresentationModel; anything else fails here with
        // ClassCastException.
        this.present = (PresentationModel) animatePainter.getModel();
        viewArea.setModel(present);
        viewArea.setPageSize(present.getViewSize());
        // The aspect ratio is passed as the model's view width over its view height.
        viewArea.setRatio(present.getViewSize().getWidth() / present.getViewSize().getHeight());
        // Runs only after present is assigned, because registerListeners dereferences it.
        registerListeners();
        // When present.getTextSize() is true, auto-fit is enabled and the stored zoom ignored;
        // otherwise the zoom percentage becomes a scale, so 75 gives 0.75.
        if (present.getTextSize()) {
            viewArea.setEnabled(present.getTextSize());
        } else {
            viewArea.setScale(present.getSlideZoom() / 100d);
        }
    }

    /**
     * Measures the text at 12 points and scales linearly so its width matches the rectangle's
     * height: a height of 300 and a measured width of 600 give 12 * 300 / 600 = 6. With empty
     * content the width is zero, the double division gives infinity and the int cast yields
     * Integer.MAX_VALUE.
     */
    private int fitFontSize(com.android.a.a.ae rect, String content) {
        Log.i("rect", rect.getHeight() + "");

        com.android.a.a.k font = FontCache.getFontByName("宋体", 0, 12.0F);
        com.android.a.a.m fm = FontCache.getFontMetrics(font);
        double s = fm.stringWidth(content);

        return (int) (12 * rect.getHeight() / s);
    }

    /**
     * 以矩形中心为轴逆时针旋转45度，居中绘制文字
     */
    public void drawRotatedString(com.android.a.a.q g, String text, com.android.a.a.k textFont, com.android.a.a.ae rect) {
        // The transform is saved first so the rotation below can be undone by setTransform;
        // without that, everything drawn afterwards would stay rotated.
        com.android.a.a.d.a transform = g.getTransform();
        g.setFont(textFont);
        com.android.a.a.m fm = g.getFontMetrics(textFont);
        int ascent = fm.getAscent();
        int height = fm.getHeight();
        int width = fm.stringWidth(text);
        g.rotate(-0.7853981633974483, rect.getCenterX(), rect.getCenterY());
        // Horizontally, half of (rect.c minus the text width) is added to rect.a; vertically, half
        // of (rect.d minus the line height) is added to rect.b, plus the ascent and one pixel
        // because drawString takes a baseline. The text is placed as if unrotated and the rotation
        // about the center tilts it in place.
        g.drawString(text, rect.a + (rect.c - width) / 2, rect.b + (rect.d - height) / 2 + ascent + 1);
        g.setTransform(transform);
    }

    /**
     * 在矩形内居中绘制文字
     */
    public void drawCenteredString(com.android.a.a.q g, String text, com.android.a.a.k textFont, com.android.a.a.ae rect) {
        // Same placement arithmetic as drawRotatedString without rotation; the graphics object
        // keeps textFont set afterwards.
        g.setFont(textFont);
        com.android.a.a.m fm = g.getFontMetrics(textFont);
        int ascent = fm.getAscent();
        int height = fm.getHeight();
        int width = fm.stringWidth(text);
        g.drawString(text, rect.a + (rect.c - width) / 2, rect.b + (rect.d - height) / 2 + ascent + 1);
    }

    /**
     * Returns how far the editor's caret lies outside the visible area: the overflow below as a
     * positive value, the distance above the top as a negative one, and zero when it fits or the
     * editor is not an EWord. With a visible height of 600, editor y 500 and caret bottom 150,
     * caretBottom is 650 and 50 is returned. The bottom check runs first, so a caret taller than
     * the view reports the bottom overflow.
     */
    private int caretScrollOffset(int viewH) {
        int offset = 0;
        View editor = getEditor();
        if (editor instanceof EWord) {
            EWord h = (EWord) editor;
            WPCaretControl analytical = (WPCaretControl) h.getCaret();
            Rect r = analytical.refreshCaret();
            android.graphics.Rect visible = new android.graphics.Rect();
            // Only the visible height, bottom minus top, is used from the global visible
            // rectangle.
            getGlobalVisibleRect(visible);
            double caretBottom = h.getY() + r.bottom;
            if (caretBottom > (visible.bottom - visible.top)) {
                double off = (caretBottom - (visible.bottom - visible.top));
                return (int) off;
            }

            double caretTop = h.getY() + r.top;
            if (caretTop < 0) {
                return (int) (caretTop);
            }
        }
        return offset;
    }

    /**
     * Lays out the active slide again only when the scale or view size differs from what the slide
     * last recorded; it always invalidates, so a call with nothing changed still repaints.
     */
    private void refreshSlideLayout() {
        ShapeGroup2 slide = getCurrentSlide();
        if (slide != null && (viewArea.getScale() != slide.getScale()
                || viewWidth != slide.getViewWidth() || viewHeight != slide.getViewHeight())) {
            // Marks the object list dirty so getCurrentObjects reads it again from the active
            // slide.
            changed = true;
            slideSize = getSingleSlideSize();
            onViewBounds(getBounds().a, getBounds().b, slideSize.a, slideSize.b);
            slide.layout(slideSize.a, slideSize.b, viewWidth, viewHeight);
            // setScale records the scale that the next call compares against, so it follows the
            // layout; editor bounds are reset last so they match the new layout.
            slide.setScale(viewArea.getScale());
            resetEditorBounds();
        }
        invalidate();
    }

    /**
     * Unconditional form of refreshSlideLayout without onViewBounds; it needs an active slide and
     * throws NullPointerException without one.
     */
    private void resetSlideSize() {
        ShapeGroup2 slide = getCurrentSlide();
        changed = true;
        slideSize = getSingleSlideSize();
        slide.layout(slideSize.a, slideSize.b, viewWidth, viewHeight);
        slide.setScale(viewArea.getScale());
        resetEditorBounds();
        invalidate();
    }

    @Override
    public void updateEditorBounds(int viewW, int viewH) {
        if (present == null) {
            return;
        }
        // Sticky OR: once a size change is seen the flag stays set, even if a later call restores
        // the old size.
        adjustSlides |= (viewWidth != viewW || viewHeight != viewH);
        viewWidth = viewW;
        viewHeight = viewH;
        // Work happens only when the layout helper has no view area yet or its size differs, so
        // repeated calls with the same size do nothing.
        if (viewArea.getViewArea() == null || viewArea.getViewWidth() != viewW || viewArea.getViewHeight() != viewH) {
            setRecalcLocation(true);
            this.stopMediaPlayback();
            // While shrinkPending is set with an editor open, a caret outside the visible area
            // makes the layout helper shift by that offset and the slide is rebuilt, returning
            // before the ordinary resize.
            if (shrinkPending && getEditor() != null) {
                int offset = caretScrollOffset(viewH);
                if (offset != 0) {
                    viewArea.setSizeAndLayout(offset, viewW, viewH);
                    resetSlideSize();
                    return;
                }
                View editor = getEditor();
                // A sheet editor is synced only when the caret needed no shift.
                if (editor instanceof SheetView) {
                    SheetView ssw = (SheetView) editor;
                    ssw.syncState();
                }
            }
            viewArea.resize(viewW, viewH);
            refreshSlideLayout();
        }
    }

    @Override
    public boolean updateLayoutSize() {
        // Requesting recalculation first means the getViewLocation calls below rebuild the point
        // and save the previous one in lastViewLocation, so the comparisons are between the
        // location before and after this update. Returns true whenever something was repainted:
        // either the slide was laid out for a new single-slide size or the location moved.
        setRecalcLocation(true);
        slideSize = getSingleSlideSize();
        ShapeGroup2 slide = getCurrentSlide();
        if (slide != null) {
            if (slideSize.a != slide.getWidth() || slideSize.b != slide.getHeight()) {
                onViewBounds(getBounds().a, getBounds().b, slideSize.a, slideSize.b);
                slide.layout(slideSize.a, slideSize.b, viewWidth, viewHeight);
                slide.setScale(viewArea.getScale());
                invalidate();
                com.android.a.a.d.n point = getViewLocation();
                if (lastViewLocation == null || point == null
                        || (int) point.getX() != lastViewLocation.x
                        || (int) point.getY() != lastViewLocation.y) {
                    invalidate();
                }
                return true;
            }
        }
        com.android.a.a.d.n point = getViewLocation();
        // A null lastViewLocation counts as a change.
        if (lastViewLocation != null && (int) point.getX() == lastViewLocation.x
                && (int) point.getY() == lastViewLocation.y) {
            return false;
        }
        invalidate();
        return true;
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Either Ctrl key sets pressCtrl on press and clears it on release, consuming the event;
        // onGenericMotionEvent reads the flag to treat the wheel differently. All other keys go to
        // the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_CTRL_LEFT || keyCode == KeyEvent.KEYCODE_CTRL_RIGHT) {
                pressCtrl = true;
                return true;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_CTRL_LEFT || keyCode == KeyEvent.KEYCODE_CTRL_RIGHT) {
                pressCtrl = false;
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void dispose() {
        // Unregisters the three listeners that registerListeners added, clears present and
        // detaches the LayoutUpdater before the superclass cleanup; a second call would
        // dereference the now-null present.
        present.removeSelectionListener((SelectionListener) this);
        present.removeModelListener((ModelListener) this);
        present.removeStateChangeListener(this);
        present = null;
        if (viewChange != null) {
            viewChange.detach();
            viewChange = null;
        }
        super.dispose();
    }

    @Override
    public void modelChanged(SelectionEvent event) {
        super.modelChanged(event);
        int shadowOffset = present.getViewMode();
        boolean crossSlide = shadowOffset == 9 || shadowOffset == 0;
        if (event.getIndex() == 103) {
            changed = true;
            setRecalcLocation(true);
            PageLayout layout = viewArea;
        } else if (event.getIndex() == 104) {
            this.stopEdit();
            changed = true;
            setRecalcLocation(true);
        } else if (event.getIndex() == 105
                || event.getIndex() == 106
                || event.getIndex() == 123) {
            changed = true;
            mediator.resetCursor();
            mediator.deSelectAll(true);
            ShapeGroup2 slideObj = getCurrentSlide();
            if (crossSlide && slideObj != null && slideObj.isDetached()) {
                // Bounds are recalculated before the detached flag is cleared, so a slide is
                // processed once until it is detached again.
                PUtilities.recalcSlideObjectsBounds(slideObj, this);
                slideObj.setDetached(false);
            }
            setRecalcLocation(true);
            if (event.getIndex() != 123) {
                mediator.getModel().fireStateChangeEvent(
                        ShapeSelectionEvent.obtain((ViewController) this, (EditableObject) null));
            }
        } else if (event.getIndex() == 119 || event.getIndex() == 124 || event.getIndex() == 101) {
            setChanged(true);
            mediator.getModel().fireStateChangeEvent(
                    ShapeSelectionEvent.obtain((ViewController) this, (EditableObject) null));
        }
        invalidate();
    }

    /**
     * Registers this view for model, state and selection events, and hooks a LayoutUpdater,
     * created once and then reused, into the text editor obtained for the model with argument 10.
     */
    protected void registerListeners() {
        present.addModelListener((ModelListener) this);
        present.addStateChangeListener(this);
        present.addSelectionListener((SelectionListener) this);/** 观察者 **/

        if (viewChange == null) {
            viewChange = new LayoutUpdater(this);
        }
        ContentTypeUtil.getManager().getTextEditor(present.getModel(), 10).addViewChangeListener(viewChange);
    }

    /**
     * Same caret check as updateEditorBounds but for an unchanged view size: a nonzero offset
     * shifts the layout through layoutView, stops media playback and rebuilds the slide; with no
     * offset nothing happens, not even a repaint.
     */
    public void scrollCaretIntoView() {
        if (shrinkPending && getEditor() != null) {
            int offset = caretScrollOffset(viewArea.getViewHeight());/* 滚动偏移量 */
            if (offset != 0) {
                setRecalcLocation(true);
                this.stopMediaPlayback();
                viewArea.layoutView(offset);
                resetSlideSize();
            }
        }
    }

    /**
     * 通知当前视口滚动偏移发生变化
     */
    public void notifyScrollOffsetChanged() {
        // Reports both axes; scrollTo and getViewLocation do not notify on their own, so this is
        // how the callback learns the view location moved.
        if (appScrollCallback != null) {
            appScrollCallback.onAppScrollOffsetChanged(slideScrollInterface, true, true);
        }
    }

    @Override
    public com.android.a.a.j getAllSlideSize() {
        ShapeGroup2 slideObj = getCurrentSlide();
        if (slideObj != null) {
            slideSize.setSize(slideObj.getWidth(), slideObj.getHeight() * present.getSlideCount());
        } else {
            slideSize.setSize(0, 0);
        }
        return slideSize;
    }

    @Override
    public double getAutoFitScale() {
        // Falls back to 1 before the layout helper exists; otherwise the fit is computed for the
        // helper's current view width and height, with preview mode passed through.
        return viewArea != null ? viewArea.computeFitScale(false, viewArea.getViewWidth(), viewArea.getViewHeight(),
                isPreview()) : 1;
    }

    @Override
    protected com.android.a.a.ac getBaseLocation() {
        // Returns one cached point each time, so callers share it; it takes the view area's a and
        // b values when a view area exists and otherwise copies the superclass view location.
        if (viewArea != null && viewArea.getViewArea() != null) {
            baseLocationCache.setLocation(viewArea.getViewArea().a, viewArea.getViewArea().b);
        } else {
            baseLocationCache.setLocationFrom(super.getViewLocation());
        }
        return baseLocationCache;
    }

    @Override
    public EditableObject[] getCurrentObjects() {
        // Lazily cached: the active slide's page objects are read again only after some path sets
        // changed, and changed is cleared here, so the same array comes back until the next
        // change. No active slide yields null.
        if (changed) {
            ShapeGroup2 slide = this.present.getActiveSlide2();
            if (slide != null) {
                currentObjects = slide.getPage();
            } else {
                currentObjects = null;
            }
            changed = false;
        }
        return currentObjects;
    }

    public ShapeGroup2 getCurrentSlide() {
        return present != null ? present.getActiveSlide2() : null;
    }

    @Override
    EditableObject[] getObjectsForIndex(int index) {
        // The index must be valid, since getSlide's result is dereferenced without a check.
        return present.getSlide(index).getPage();
    }

    public int getCurrentSlideHeight() {
        ShapeGroup2 slide = getCurrentSlide();
        // Falls back to the viewport height when there is no active slide.
        return slide != null ? slide.getHeight() : viewArea.getViewHeight();
    }

    public String getName() {
        return ".P00";
    }

    @Override
    public com.android.a.a.j getPreferredSize() {
        // Before the layout helper exists, each value is 0.33 times the page dimension, truncated,
        // so 960 gives 316; afterwards it is the active slide's size, or zero without one.
        if (viewArea != null) {
            ShapeGroup2 objsHandler = getCurrentSlide();
            if (objsHandler != null) {
                slideSize.setSize(objsHandler.getWidth(), objsHandler.getHeight());
            } else {
                slideSize.setSize(0, 0);
            }
        } else {
            com.android.a.a.j size = present.getPageDimension();
            slideSize.setSize((int) (0.33 * (size.a)), (int) (0.33 * (size.b)));
        }
        return slideSize;
    }

    public PresentationModel getPresent() {
        return present;
    }

    @Override
    public com.android.a.a.ac getSlideLocation() {
        ShapeGroup2 slide = getCurrentSlide();
        int page = present.getCurrentIndex();
        com.android.a.a.ac location = viewArea.getSize();
        location.x = -location.x;
        if (slide != null) {
            location.y = slide.getHeight() * page - location.y;
        }
        return location;
    }

    public IYozoApplication.AppScrollInterface getSlideScrollInterface() {
        return slideScrollInterface;
    }

    public double getSvHScale() {
        // The vertical scale divides the view scale by getWHScale, while the horizontal scale is
        // the view scale itself.
        return getViewScale() / getWHScale();
    }

    public int getSvHeight() {
        // Needs the layout helper to have a view area; unlike getViewLocation these getters do not
        // check for null.
        return viewArea.getViewArea().d;
    }

    public double getSvWScale() {
        return getViewScale();
    }

    public int getSvWidth() {
        return viewArea.getViewArea().c;
    }

    public int getSvX() {
        return viewArea.getSize().x;
    }

    public int getSvY() {
        return viewArea.getSize().y;
    }

    @Override
    public int getTopAllSlideHeight() {
        ShapeGroup2 slide = getCurrentSlide();
        int viewHeight = slide != null ? slide.getHeight() : viewArea.getViewHeight();
        return viewHeight * present.getCurrentIndex();
    }

    @Override
    public com.android.a.a.d.n getViewLocation() {
        // With recalcLocation set, the point is rebuilt from the view area and the previous
        // coordinates, truncated to int, are saved in lastViewLocation for updateLayoutSize.
        // Otherwise a location queued by setScaledViewLocation is applied once and cleared, again
        // saving the previous point. The same viewPoint object is returned each time, and
        // slideSize is replaced with a new zero-valued instance as a side effect.
        if (viewArea != null && viewArea.getViewArea() != null) {
            if (recalcLocation) {
                int oX = (int) viewPoint.getX();
                int oY = (int) viewPoint.getY();
                slideSize = new com.android.a.a.j(0, 0);

                viewPoint.setLocation(viewArea.getViewArea().a + slideSize.a,
                        viewArea.getViewArea().b + slideSize.b);

                // Cleared only here, so each setRecalcLocation(true) causes one rebuild.
                recalcLocation = false;
                if (lastViewLocation == null) {
                    lastViewLocation = new com.android.a.a.ac();
                }
                lastViewLocation.setLocation(oX, oY);
            } else if (scaledViewLocation != null) {
                if (lastViewLocation == null) {
                    lastViewLocation = new com.android.a.a.ac();
                }
                lastViewLocation.setLocationFrom(viewPoint);
                viewPoint.setLocation(scaledViewLocation.x, scaledViewLocation.y);
                scaledViewLocation = null;
            }
            return viewPoint;
        }
        return super.getViewLocation();
    }

    @Override
    public double getViewScale() {
        return viewArea.getScale();
    }

    @Override
    protected int getViewType() {
        return 4;
    }

    /**
     * 通知当前视口可绘制范围变化。
     */
    public void notifyScrollParamChanged() {
        // Called from onSizeChanged and usable after any change to range or thumb extent; the
        // callback is told both axes changed.
        if (appScrollCallback != null) {
            appScrollCallback.onAppScrollParamChanged(slideScrollInterface, true, true);
        }
    }

    @Override
    public void onDraw(Canvas g) {
        // All drawing is skipped while emo.image.Switches.enabled is true; otherwise the
        // superclass draw runs holding the static lock.
        if (emo.image.Switches.enabled) {
            return;
        }
        synchronized (SlideView.lock) {
            super.onDraw(g);
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Wheel events from pointer devices are consumed. With Ctrl held, the vertical wheel
        // triggers application action 21, passing false for negative values and true for positive
        // ones; without Ctrl each axis moves the view by 50 through the gesture handler, the
        // vertical axis inverted so a negative value moves by +50.
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_SCROLL:
                    final float vScroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                    final float hScroll = event.getAxisValue(MotionEvent.AXIS_HSCROLL);

                    if (pressCtrl) {
                        if (vScroll < 0) {
                            YozoApplication.getInstance().performActionFromApplication(21, false);
                        } else if (vScroll > 0) {
                            YozoApplication.getInstance().performActionFromApplication(21, true);
                        }
                    } else {
                        // getMouseEvent must return a PageGestureHandler here, otherwise the cast
                        // fails.
                        if (vScroll < 0) {
                            ((PageGestureHandler) getMouseEvent()).keepViewInBounds(0, 50);
                        } else if (vScroll > 0) {
                            ((PageGestureHandler) getMouseEvent()).keepViewInBounds(0, -50);
                        }
                        if (hScroll < 0) {
                            ((PageGestureHandler) getMouseEvent()).keepViewInBounds(-50, 0);
                        } else if (hScroll > 0) {
                            ((PageGestureHandler) getMouseEvent()).keepViewInBounds(50, 0);
                        }
                    }
                    return true;
                case MotionEvent.ACTION_HOVER_EXIT:
                    // Leaving with the pointer clears pressCtrl, so a Ctrl release that never
                    // arrived cannot keep the Ctrl wheel branch active.
                    pressCtrl = false;
                    break;
            }
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        // Scroll range and thumb extent depend on the view size, so every resize is reported to
        // the scroll callback.
        notifyScrollParamChanged();
    }

    @Override
    public void paintAllObject(com.android.a.a.q gph, EditableObject[] slideObjs, double sclx, double scly,
            com.android.a.a.d.n location, PivotModel page) {
        super.paintAllObject(gph, slideObjs, sclx, scly, location, page);
        String model = present.getModel().getMode();
        // In "play+" mode the screen width and height, the latter being view height plus bar
        // height, are written as text at 200, 200 over the painted objects.
        if(model != null && model.equals("play+")){
            if(screenWidth == -1){
                screenWidth = MainApp.getInstance().getViewWidth();
                screenHeight = MainApp.getInstance().getViewHeight() + MainApp.getInstance().getBarHeight();
            }
            gph.drawString("width: " + screenWidth + " , height: " + screenHeight, 200, 200);
        }
    }

    @Override
    public void paintBackground(com.android.a.a.q g, double currentScale, double currentFitScale, com.android.a.a.d.n location) {
        // Paints in three passes with the transform undone between them: the page fill, or for an
        // empty presentation a dashed outline with a prompt; then an optional sample overlay; then
        // master shapes and header/footer.
        PresentationModel model = present;
        if (model != null) {
            ColorHelper.setMode(model.getZoom());
        }
        int layoutType = -1;
        Slide slideObj = null;
        if (present.getSlideCount() > 0) {
            slideObj = present.getActiveSlide2();
            if (slideObj != null) {
                layoutType = slideObj.getLayoutType();
            }
        }
        com.android.a.a.ae pgRect = null;
        // Layout type 2 draws in view-area coordinates, translating by the location minus the view
        // area's a and b; every other type translates to the location and scales, drawing from
        // 0,0.
        boolean gstate = layoutType != 2;
        if (gstate) {
            if (location != null) {
                g.translate(location.getX(), location.getY());
            }
            g.scale(currentScale, currentFitScale);
            // 绘制初始化地址为0，0
            pgRect = new com.android.a.a.ae(0, 0, present.getScrollY(), present.getScrollX());
        } else {
            pgRect = viewArea.getViewArea();
            g.translate((int) location.getX() - pgRect.a, (int) location.getY() - pgRect.b);
        }
        if (pgRect != null) {
            if (present.getSlideCount() > 0) {
                g.setPaint(com.android.a.a.g.BACKDROP);
                com.android.a.a.aa dcs = com.android.a.a.g.DEFAULT_PAINT;
                try {
                    if (slideObj != null) {
                        // The slide stays locked while its background paint is read and filled;
                        // the finally block unlocks it even if painting throws.
                        slideObj.lock();
                    }
                    // The slide's own background is used only when zoom is 0; otherwise
                    // DEFAULT_PAINT stays. Layout type 3 first fills a rectangle one unit larger
                    // on every side with PAGE_COLOR, and a null background falls back to
                    // PAGE_COLOR.
                    if (slideObj != null && getPresent().getZoom() == 0) {
                        dcs = slideObj.getBackgroundPaint(pgRect);
                        layoutType = slideObj.getLayoutType();
                        boolean isFill = layoutType == 3;
                        if (isFill) {
                            g.setPaint(com.android.a.a.g.PAGE_COLOR);
                            g.fillRect(pgRect.a - 1, pgRect.b - 1, pgRect.c + 2, pgRect.d + 2);
                        }

                        if (dcs == null) {
                            dcs = com.android.a.a.g.PAGE_COLOR;
                        }
                    }
                    g.setPaint(dcs);
                    // Rendering hints are saved and restored around the fill so the type 3 hint
                    // does not leak into later drawing.
                    com.android.a.a.af renderingHint = g.getRenderingHints();
                    if (layoutType == 3) {
                        g.setRenderingHint(com.android.a.a.af.FILL_KEY,
                                com.android.a.a.af.FILL_VALUE);
                    }
                    g.fill(pgRect);
                    g.setRenderingHints(renderingHint);
                } finally {
                    if (slideObj != null) {
                        slideObj.unlock();
                    }
                }
            } else {
                com.android.a.a.af render = g.getRenderingHints();
                g.setRenderingHint(com.android.a.a.af.OUTLINE_KEY,
                        com.android.a.a.af.OUTLINE_VALUE);
                g.setPaint(com.android.a.a.g.OUTLINE_COLOR);
                g.setStroke(thinDashStroke);
                g.draw(pgRect);

                // The prompt is measured with the constructor font and converted to a real length
                // by dividing by 1000 and multiplying by pixelsPerPoint; the font size is the
                // rectangle's height over that length, truncated. A width of 2000 at 1.5 pixels
                // per point gives 3, so a height of 540 gives size 180.
                com.android.a.a.m fm = CellTextUtil.getFontMetrics(font);
                int w = fm.stringWidth(SlidePromptStrings.addSlidePrompt);
                double realLen = (double) w / 1000 * MeasureUtil.pixelsPerPoint;
                double puFont = pgRect.getHeight() / realLen;
                com.android.a.a.k fontSpec = new com.android.a.a.k(fontName2, 0, (int) puFont);
                drawCenteredString(g, SlidePromptStrings.addSlidePrompt, fontSpec, pgRect);
                g.setRenderingHints(render);
            }
            // 恢复变换矩阵
            if (gstate) {
                g.scale(1 / currentScale, 1 / currentFitScale);
                if (location != null) {
                    g.translate(-location.getX(), -location.getY());
                }
            } else {
                g.translate(-((int) location.getX() - pgRect.a),
                        -((int) location.getY() - viewArea.getViewArea().b));
            }
            // The second pass always uses translate and scale, whatever the layout type.
            if (location != null) {
                g.translate(location.getX(), location.getY());
            }
            g.scale(currentScale, currentFitScale);
            // 绘制初始化地址为0，0
            pgRect = new com.android.a.a.ae(0, 0, present.getScrollY(), present.getScrollX());
            // With a sample ready, either the sample bitmap is tiled as a texture over the page
            // with the composite from c_2.getInstance(6, 0.5f), or the sample text is drawn
            // diagonally at a size from fitFontSize.
            if (SlideHelper.sampleReady) {
                if (SlideHelper.sampleBold) {
                    int width = SlideHelper.createSampleBitmap().getWidth();
                    int height = SlideHelper.createSampleBitmap().getHeight();
                    g.setPaint(new TexturePaint(ImageRenderer.getZoomImage(SlideHelper.createSampleBitmap(), width, height),
                            new com.android.a.a.ae(0, 0, width, height)));
                    FontGraphics fontGraphics = (FontGraphics) g;
                    com.android.a.a.h composite = fontGraphics.getComposite();
                    fontGraphics.setComposite(com.android.a.a.c_2.getInstance(6, 0.5f));
                    g.fill(pgRect);
                    g.setComposite(composite);

                } else {
                    int fitSize = fitFontSize(pgRect, SlideHelper.sampleText);
                    g.setColor(SlideHelper.sampleColor);
                    ((FontGraphics) g).getDelegate().setComposite(com.android.a.a.c_2.getInstance(6, 0.5f));
                    drawRotatedString(g, SlideHelper.sampleText, new com.android.a.a.k(ThemeColors.fontNames[0], 0, fitSize), pgRect);
                }
            }

            // 恢复变换矩阵
            g.scale(1 / currentScale, 1 / currentFitScale);
            if (location != null) {
                g.translate(-location.getX(), -location.getY());
            }
            // Master shapes are painted after the transform is undone, as paintPageObjects
            // receives scale and location itself; a hidden background skips them, and
            // header/footer is added only for fill type 4.
            if (slideObj != null && !slideObj.isBackgroundHidden()) {
                // 画背景
                paintPageObjects(g, slideObj.isAutoFitWidth(), slideObj, currentScale, currentFitScale, location); // choice: the background is the master's shapes
                if (slideObj.getFillType() == 4) {
                    paintHeaderFooter(g, slideObj, currentScale, currentFitScale, location, 0, false);
                }
            }
        }
    }


    @Override
    public void paintDisplayComment(com.android.a.a.q g, double currentScale, double currentFitScale, com.android.a.a.d.n location) {
        // While an object of type 23 is being edited, its highlight is painted in its comment's
        // color and the previous graphics color is put back.
        if (this.isEditing() && this.editObject != null && this.editObject.getObjectType() == 23) {
            CommentHandler commentHandler = (CommentHandler) ((TextObject) this.editObject.getDataObject()).getEWord()
                    .getDocument().getHandler(3);
            com.android.a.a.g colorValue = g.getColor();
            g.setColor(commentHandler.getColor(commentHandler.getCommentColor(this.editObject.getCommentIndex()), true));
            this.editObject.paintHighlight(g, currentScale, currentFitScale, location, false, false, 1,
                    ColorHelper.getDefault());
            g.setColor(colorValue);
        }

        // The comment badge needs the underlying Canvas, so it is drawn only through FontGraphics.
        if (g instanceof FontGraphics) {// 批注
            Canvas cs = ((FontGraphics) g).getCanvas();
            cs.save();
            // Needs an active slide, since getCurrentSlide is dereferenced without a check.
            if (present.getCommentManager().hasComments(getCurrentSlide().getScrollX())) { // 说明当前页有批注
                int slidePage = present.getSlideIndex(getCurrentSlide().getScrollX());
                Drawable drawable = MainApp.getInstance().getCommentDrawable();
                cs.translate((float) location.getX(), (float) location.getY());
                // The multi-comment drawable is used when the application's current page index
                // equals this slide's index.
                if (MainApp.getInstance().mPgcurrentPage == slidePage) {
                    drawable = MainApp.getInstance().getCommentMultiDrawable();
                }
                // Badge size and margin scale with the view: at scale 1 the icon is 60 wide with a
                // 30 margin, at 0.5 it is 30 with 15, placed against the right edge of the page
                // area.
                int iconW = (int) (60 * currentScale + 0.5);
                int leftTop = (int) (30 * currentScale + 0.5);
                int rightBottom = iconW + leftTop;
                drawable.setBounds(new Rect(getSvWidth() - iconW - leftTop, leftTop, getSvWidth()
                        - leftTop, rightBottom));
                // A second rectangle with the same bounds is offset by the location and stored on
                // the application as mPgCommentRect, giving the badge's position in view
                // coordinates.
                Rect rect = new Rect(getSvWidth() - iconW - leftTop, leftTop, getSvWidth() - leftTop, rightBottom);

                rect.offset((int) location.getX(), (int) location.getY());
                drawable.draw(cs);
                cs.restore();

                MainApp.getInstance().mPgCommentRect = rect;
            }

        }
    }

    public void setAdjustSlides(boolean adjust) {
        adjustSlides = adjust;
    }

    @Override
    public void setAutoFitScale(boolean scale) {
        if (viewArea.isEnabled() != scale) {
            setRecalcLocation(true);
            double currentScale = viewArea.getScale();
            viewArea.setEnabled(scale);
            double newScale = viewArea.getScale();
            if (Math.abs(currentScale - newScale) >= 0.01d) {
                adjustSlides |= newScale != currentScale;
                refreshSlideLayout();
            } else {
                viewArea.applyScale(currentScale);
                invalidate();
            }
        }
    }

    public void setOutlineDocument(Document2 document) {
    }

    public void setPreview(boolean scale) {
    }

    /**
     * Copies the point, so later changes by the caller do not move the queued location; null
     * cancels it.
     */
    public void setScaledViewLocation(PointF point) {
        if (point != null) {
            scaledViewLocation = new PointF(point.x, point.y);
        } else {
            scaledViewLocation = null;
        }
    }

    /**
     * Non-positive scales are ignored. A queued scaled location suppresses recalculation so
     * getViewLocation applies the queued point instead; going from 1.0 to 1.005 reapplies 1.0,
     * while 1.0 to 1.25 lays out the slide again.
     */
    public void setViewScale(double viewScale) {
        if (viewScale > 0) {
            double oldScale = viewArea.getScale();
            setRecalcLocation(scaledViewLocation == null);
            viewArea.setScale(viewScale);
            if (Math.abs(oldScale - viewScale) >= 0.01d) {
                adjustSlides |= viewScale != oldScale;
                refreshSlideLayout();
            } else {
                viewArea.applyScale(oldScale);
                invalidate();
            }
        }
    }

}
