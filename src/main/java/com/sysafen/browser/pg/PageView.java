package com.sysafen.browser.pg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.sysafen.browser.BrowserKit;

/**
 * One slide in the reader: the whole slide drawn once at the size that fits the reader, and,
 * while the reader is zoomed in, a sharp patch of the part on screen drawn at the zoomed size.
 * Both are drawn off the main thread by the browser kit.
 */
public class PageView extends View {

    private static final int BACKGROUND = Color.WHITE;

    private final BrowserKit browserKit;
    private final Point parentSize;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int pageIndex = -1;
    /** The slide's size in the kit's units; the fit size keeps its aspect. */
    private int pageWidth;
    private int pageHeight;
    private Bitmap entire;
    private Bitmap patch;
    /** Where the patch lies in the view's coordinates at patchScale. */
    private final Rect patchArea = new Rect();
    private CancellableAsyncTask<Void, Bitmap> entireTask;
    private CancellableAsyncTask<Void, Bitmap> patchTask;

    public PageView(Context context, BrowserKit browserKit, Point parentSize) {
        super(context);
        this.browserKit = browserKit;
        this.parentSize = parentSize;
        setBackgroundColor(BACKGROUND);
    }

    public int getPage() {
        return pageIndex;
    }

    /** The size of the slide when it fits the reader, keeping its aspect. */
    public Point getFitSize() {
        if (pageWidth <= 0 || pageHeight <= 0 || parentSize.x <= 0 || parentSize.y <= 0) {
            return new Point(Math.max(parentSize.x, 1), Math.max(parentSize.y, 1));
        }
        float scale = Math.min(parentSize.x / (float) pageWidth, parentSize.y / (float) pageHeight);
        return new Point(Math.max(1, Math.round(pageWidth * scale)), Math.max(1, Math.round(pageHeight * scale)));
    }

    /** Shows slide index, of pageWidth x pageHeight, drawing it anew. */
    public void setPage(int index, int pageWidth, int pageHeight) {
        if (index == pageIndex && entire != null && this.pageWidth == pageWidth && this.pageHeight == pageHeight) {
            return;
        }
        releaseBitmaps();
        pageIndex = index;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        final Point fit = getFitSize();
        final int page = index;
        entireTask = new CancellableAsyncTask<Void, Bitmap>(new RenderTask() {
            @Override
            public Bitmap doInBackground(Void... params) {
                Bitmap bitmap = Bitmap.createBitmap(fit.x, fit.y, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(BACKGROUND);
                synchronized (browserKit) {
                    browserKit.getPgPageView(page, bitmap, fit.x, fit.y, 0, 0, fit.x, fit.y);
                }
                return bitmap;
            }
        }) {
            @Override
            public void onPostExecute(Bitmap result) {
                if (page == pageIndex) {
                    entire = result;
                    invalidate();
                }
            }
        };
        entireTask.execute();
        requestLayout();
    }

    /**
     * Draws the part of the slide that the reader shows (visible, in this view's coordinates) at
     * the view's current size, when that is larger than the fit size.
     */
    public void updateHq(final Rect visible) {
        cancelPatch();
        final int viewWidth = getWidth();
        final int viewHeight = getHeight();
        Point fit = getFitSize();
        if (pageIndex < 0 || viewWidth <= fit.x || visible.isEmpty()) {
            patch = null;
            invalidate();
            return;
        }
        final Rect area = new Rect(visible);
        if (!area.intersect(0, 0, viewWidth, viewHeight)) {
            return;
        }
        final int page = pageIndex;
        patchTask = new CancellableAsyncTask<Void, Bitmap>(new RenderTask() {
            @Override
            public Bitmap doInBackground(Void... params) {
                Bitmap bitmap = Bitmap.createBitmap(area.width(), area.height(), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(BACKGROUND);
                synchronized (browserKit) {
                    browserKit.getPgPageView(page, bitmap, viewWidth, viewHeight, area.left, area.top,
                            area.width(), area.height());
                }
                return bitmap;
            }
        }) {
            @Override
            public void onPostExecute(Bitmap result) {
                if (page == pageIndex && viewWidth == getWidth() && viewHeight == getHeight()) {
                    patch = result;
                    patchArea.set(area);
                    invalidate();
                }
            }
        };
        patchTask.execute();
    }

    /** Drops the sharp patch, as when the zoom changes; the whole slide stays. */
    public void removeHq() {
        cancelPatch();
        patch = null;
        invalidate();
    }

    /** Stops the drawing under way and lets go of the slide's bitmaps. */
    public void releaseBitmaps() {
        if (entireTask != null) {
            entireTask.cancel();
            entireTask = null;
        }
        cancelPatch();
        entire = null;
        patch = null;
        pageIndex = -1;
        invalidate();
    }

    private void cancelPatch() {
        if (patchTask != null) {
            patchTask.cancel();
            patchTask = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (entire != null) {
            canvas.drawBitmap(entire, null, new Rect(0, 0, getWidth(), getHeight()), paint);
        }
        if (patch != null) {
            canvas.drawBitmap(patch, null, patchArea, paint);
        }
    }

    /** A drawing job with nothing to stop midway or clean up: cancelling drops its result. */
    private abstract static class RenderTask implements CancellableTaskDefinition<Void, Bitmap> {
        @Override
        public void doCleanup() {
        }

        @Override
        public void doCancel() {
        }
    }
}
