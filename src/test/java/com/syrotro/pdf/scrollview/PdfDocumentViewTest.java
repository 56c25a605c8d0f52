package com.syrotro.pdf.scrollview;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.cyvelia.ZoomModel;
import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfiumCore;
import com.syrotro.pdfium.util.SizeF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The PDF viewer's paging rests on the document view's layout: the pages stand one under the
 * other, each as wide as the view with its own shape, 12 px apart, and the page number, the jump to
 * a page and the fast scroll bar all map between a scroll offset and that layout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class PdfDocumentViewTest {

    /** Page sizes in points, as the renderer reports them; nothing is drawn. */
    private static final class Pages extends PdfiumCore {
        private final SizeF[] sizes;

        Pages(SizeF... sizes) {
            super(RuntimeEnvironment.getApplication());
            this.sizes = sizes;
        }

        @Override public int getPageCount(PdfDocument doc) { return sizes.length; }
        @Override public long openPage(PdfDocument doc, int index) { return 0; }
        @Override public SizeF getPagePointSize(PdfDocument doc, int index) { return sizes[index]; }
        @Override public void renderPageBitmap(PdfDocument doc, Bitmap b, int i, int x, int y, int w, int h) { }
    }

    private static void layout(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    /**
     * A 300 x 500 view with pages of 600x800, 600x400 and 300x600 points: at width 300 they are
     * 400, 200 and 600 high, so their tops are 12, 12+400+12 = 424 and 424+200+12 = 636, and the
     * document is 636+600+12 = 1248 high.
     */
    private static PdfDocumentView threePages(ZoomModel zoom) {
        PdfDocumentView view = new PdfDocumentView(RuntimeEnvironment.getApplication(), null, zoom,
                new Pages(new SizeF(600, 800), new SizeF(600, 400), new SizeF(300, 600)), null);
        layout(view, 300, 500);
        view.showDocument();
        return view;
    }

    @Test
    public void pagesStandOneUnderTheOtherAndAnOffsetFindsItsPage() {
        PdfDocumentView view = threePages(new ZoomModel());
        int[] tops = {12, 424, 636};
        for (int i = 0; i < 3; i++) {
            view.goToPage(i, 0, 0);
            assertEquals("top of page " + i, tops[i], view.getScrollY());
            assertEquals(i, view.getCurrentPage());
        }
        // the gap above a page belongs to that page: page 1 starts at 412, page 2 at 624
        assertEquals(0, view.getScrollOffsetPageIndex(411));
        assertEquals(1, view.getScrollOffsetPageIndex(412));
        assertEquals(1, view.getScrollOffsetPageIndex(623));
        assertEquals(2, view.getScrollOffsetPageIndex(624));

        // half way down page 1 (height 200) is 424 + 100, and it is read back as such
        view.goToPage(1, 0, 0.5f);
        assertEquals(524, view.getScrollY());
        PointF at = view.getDistanceXY(false);
        assertEquals(0.5f, at.y, 1e-6f);
        // the scroll stops at the document's end: 1248 - 500
        view.scrollTo(0, 100000);
        assertEquals(748, view.getScrollY());
    }

    @Test
    public void zoomingKeepsTheTopLeftOnTheSamePointOfTheDocument() {
        ZoomModel zoom = new ZoomModel();
        zoom.setZoomValue_Max(3f);
        PdfDocumentView view = threePages(zoom);
        view.goToPage(1, 0, 0);
        zoom.zoomStart();
        zoom.setZoom(2f);
        zoom.commit();
        // page 1's top doubles to 848 and stays at the top of the screen
        assertEquals(848, view.getScrollY());
        assertEquals(1, view.getCurrentPage());
        assertEquals(424f, view.getViewRect().top, 1e-3f);
        // and from zoom 2 to 3 it moves by 3/2 to 424 * 3 = 1272
        zoom.zoomStart();
        zoom.setZoom(3f);
        zoom.commit();
        assertEquals(1272, view.getScrollY());
        zoom.setZoom(2f);
        // at zoom 2 the document is 600 x 2496 in a 300 x 500 view
        view.scrollTo(100000, 100000);
        assertEquals(300, view.getScrollX());
        assertEquals(1996, view.getScrollY());
    }

    @Test
    public void theFastScrollBarMapsItsThumbToTheScrollRange() {
        final PdfDocumentView view = threePages(new ZoomModel());
        FastScrollBar bar = new FastScrollBar(RuntimeEnvironment.getApplication());
        // density 1: a 48 px thumb on a 548 px bar leaves a 500 px track
        layout(bar, 30, 548);
        bar.setCallback(new FastScrollBar.Callback() {
            @Override
            public void onScrollOffsetChanged(FastScrollBar b, float offset, boolean byUser) {
                if (byUser) {
                    view.scrollTo(0, (int) offset);
                }
            }
            @Override public void onStartTrackingTouch(FastScrollBar b) { }
            @Override public void onStopTrackingTouch(FastScrollBar b) { }
        });
        // the document scrolled to 187 of its 748 range puts the thumb at 187/748*500 = 125
        bar.setValue(748, 187, 0.25f);
        assertEquals(187f, bar.getOffset(), 0f);
        // grab the thumb 5 px below its top and drag it to 375: (375-5)/500*748 = 553.52
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 130, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 375, 0));
        assertEquals(553.52f, bar.getOffset(), 1e-3f);
        assertEquals(553, view.getScrollY());
        assertEquals(1, view.getCurrentPage());
        // dragged past the end, the offset stops at the range
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 900, 0));
        assertEquals(748f, bar.getOffset(), 0f);
    }
}
