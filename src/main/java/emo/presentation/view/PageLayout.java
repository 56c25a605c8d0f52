/*
 * Places a page of pageSize inside a view of viewWidth by viewHeight, and holds the resulting
 * scale and viewArea. With auto-fit enabled, layoutView fits the page to the view's width or
 * height using ratio, and derives the scale rounded to two decimals. With auto-fit off, the stored
 * scale is kept. In both cases the scaled page is then centred horizontally and either centred
 * vertically or placed by a vertical offset. setSize, setPageSize, setRatio and rescale only store
 * values; layout runs when a later call such as resize or setSizeAndLayout asks for it.
 */
package emo.presentation.view;

import com.android.a.a.ac;
import com.android.a.a.ae;
import com.android.a.a.j;

import emo.commonkit.NumberUtil;
import emo.pg.model.PresentationModel;

public final class PageLayout {

    private boolean lockScale;
    private boolean enabled;
    private boolean vertical;
    /**
     * rescale recomputes this as pageSize.b over pageSize.a. The default is 0.75, and setRatio
     * ignores values at or below 0.
     */
    private double ratio;
    private final int offset = 0;
    private int viewWidth, viewHeight;
    private ac size = new ac();
    private ae viewArea = new ae();
    private ae spareArea;
    private double scale;

    private double scrollOffset;
    private PresentationModel model;
    j pageSize;

    public PageLayout() {
        enabled = true;
        ratio = 0.75;
        pageSize = new j(0, 0);
        spareArea = new ae();
        scrollOffset = 0;
        scale = 0.33;
    }

    /**
     * True only in horizontal orientation when the view, less 20 in each dimension, is taller than
     * its width times ratio; the page is then fitted to the width. At ratio 0.75, a 1080 by 1920
     * view gives 795, which is below 1900, so it is true. A 1920 by 1080 view gives 1425, not
     * below 1060, so the page fits the height instead.
     */
    private boolean isOverflowing() {
        return !vertical && (int) ((viewWidth - 20) * ratio) < viewHeight - 20;
    }

    private void relayout() {
        layoutView(0);
    }

    /**
     * A non-positive scale is replaced by 0.1 and stored, so the returned scale is always
     * positive.
     */
    public double getScale() {
        if (scale <= 0) {
            scale = 0.1;
        }
        return scale;
    }

    /**
     * Builds a fitted rectangle from width and height the way layoutView does. It returns the
     * rectangle's c or d, chosen by vertical, divided by pageSize.a and rounded to two places. The
     * fit-width or fit-height branch is chosen by isOverflowing, which reads the stored view size
     * and orientation rather than these arguments. Example: width 1080 and ratio 0.75 in the
     * overflow branch give h = 810 and y = (height - 810) / 2.
     */
    public double computeFitScale(boolean vertical, int width, int height, boolean isPresent) {
        ae rect2 = new ae();

        if (isOverflowing()) {
            int y = (int) ((height - (width - offset) * ratio) / 2.0);
            int h = (int) ((width - offset) * ratio);
            if (!vertical)
                rect2.a(offset, y, width - offset, h);
            else
                rect2.a(offset, y, h, width - offset);
        } else {
            if (!vertical) {
                rect2.b((int) ((width - (height + offset) / ratio) / 2.0), 0, (int) ((height + offset) / ratio),
                        height - offset);
            } else {
                rect2.a((int) ((width - (height + offset) * ratio) / 2.0), 0, (int) ((height + offset) * ratio),
                        height - offset);
            }
        }

        double scale = 0;
        if (vertical)
            scale = rect2.d;
        else
            scale = rect2.c;
        return NumberUtil.roundToDecimals((double) scale / (double) (pageSize.a), 2.0);
    }


    /**
     * Non-positive input becomes 1. A relayout is due when the scale changed or auto-fit was on.
     * Setting a manual scale turns auto-fit off, and setEnabled(false) itself lays out when
     * auto-fit was on, so in that case layout runs twice.
     */
    public void setScale(double newScale) {
        if (newScale <= 0) {
            newScale = 1;
        }
        boolean notify = scale != newScale || isEnabled();
        scale = NumberUtil.roundToDecimals(newScale, 2.0);
        setEnabled(false);
        if (notify)
            relayout();
    }

    /**
     * Scales the stored view size, the viewArea fields and pageSize by sx and sy, and recomputes
     * ratio from the scaled page size, without laying out.
     */
    public void rescale(float sx, float sy) {
        viewWidth *= sx;
        viewHeight *= sy;
        viewArea.a *= sx;
        viewArea.b *= sy;
        pageSize.a(pageSize.a * sx, pageSize.b * sy);
        ratio = (double) pageSize.b / (double) pageSize.a;
        viewArea.a((int) (viewArea.d() * sx), (int) (viewArea.c() * sy));
    }


    protected void layoutView(int offsetY) {
        // when auto-fit is on, fit the page into the view and derive the scale from it
        if (isEnabled()) {
            if (isOverflowing()) {
                if (!vertical) {
                    viewArea.a(offset, (int) ((viewHeight - (viewWidth - offset) * ratio) / 2.0),
                            viewWidth - offset, (int) ((viewWidth - offset) * ratio));
                } else {
                    viewArea.a(offset, (int) ((viewHeight - (viewWidth - offset) * ratio) / 2.0),
                            (int) ((viewWidth - offset) * ratio), viewWidth - offset);
                }
            } else if (!vertical) {
                viewArea.b((int) ((viewWidth - (viewHeight - offset) / ratio) / 2.0), offset,
                        (int) ((viewHeight - offset) / ratio), viewHeight - offset * 2);
            } else {
                viewArea.a((int) ((viewWidth - (viewHeight - offset) * ratio) / 2.0), offset,
                        (int) ((viewHeight - offset) * ratio), viewHeight - offset * 2);
            }
            // The fitted scale is viewArea's d when vertical, or c otherwise, divided by
            // pageSize.a and rounded to two places.
            if (vertical) {
                scale = (double) viewArea.d / (double) pageSize.a;
            } else {
                scale = (double) viewArea.c / (double) pageSize.a;
            }
            scale = NumberUtil.roundToDecimals(scale, 2.0);
        }

        // From here the stored scale is used whether or not auto-fit ran; vertical swaps which
        // page dimension each side is multiplied from.
        double x, y, w, h;
        w = scale * pageSize.a;
        h = scale * pageSize.b;

        if (vertical) {
            w = scale * pageSize.b;
            h = scale * pageSize.a;
        }

        // Centres horizontally: a view 1080 wide with w 960 gives x 60. A non-zero offsetY places
        // the area at the current viewArea.b() minus offsetY; zero centres it vertically.
        x = (viewWidth - w) / 2;
        if (offsetY != 0)
            y = viewArea.b() - offsetY;
        else
            y = (viewHeight - h) / 2;

        viewArea.a((int) x, (int) y, (int) w, (int) h);

        scrollOffset = 0;
    }


    /** Moves the view area so that its top left corner is at (offsetX, offsetY), keeping its size. */
    public void setOffset(float offsetX, float offsetY) {
        // choice: the offset places the view area's origin; the size stays as laid out
        viewArea.a((int) offsetX, (int) offsetY, viewArea.c, viewArea.d);
    }

    public void setSize(int w, int h) {
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * Unlike resize, which always lays out with offset 0, this passes offsetY to layoutView.
     */
    public void setSizeAndLayout(int offsetY, int w, int h) {
        setSize(w, h);
        layoutView(offsetY);
    }

    public void setSizeAndOrientation(int w, int h, boolean vertical) {
        setSize(w, h);
        this.vertical = vertical;
        relayout();
    }

    /**
     * A null size is ignored. Values are copied into the existing pageSize, and no layout follows.
     */
    public void setPageSize(j d) {
        if (d != null)
            pageSize.a(d.a, d.b);
    }


    public void setModel(PresentationModel model) {
        this.model = model;
    }


    /**
     * Lays out only when the flag actually changes.
     */
    public void setEnabled(boolean b) {
        if (enabled != b) {
            enabled = b;
            relayout();
        }
    }


    public ae getViewArea() {
        return viewArea;
    }


    /**
     * Unlike setScale, this leaves auto-fit alone and does not replace non-positive values. While
     * auto-fit is on, layout replaces the given scale with the fitted one.
     */
    void applyScale(double newScale) {
        scale = NumberUtil.roundToDecimals(newScale, 2.0);
        relayout();
    }


    public void resize(int w, int h) {
        setSize(w, h);
        relayout();
    }


    public void setLockScale(boolean b) {
        if (lockScale != b) {
            lockScale = b;
            relayout();
        }
    }


    public void setRatio(double newRatio) {
        if (newRatio > 0)
            ratio = newRatio;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    /**
     * Writes into the single size instance and returns it, so each call overwrites what earlier
     * callers received.
     */
    public ac getSize() {
        size.a(viewArea.a, viewArea.b);
        return size;
    }
}
