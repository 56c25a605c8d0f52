package com.cyvelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.cyvelia.events.ZoomListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Pinching a PDF page zooms it: the zoom follows the ratio of the finger spreads, is cut to three
 * decimals and held between the document view's minimum and maximum, and lifting the fingers
 * commits it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MultiTouchZoomTest {

    /** Two fingers on a horizontal line at y 500, spread apart by the given distance. */
    private static MotionEvent two(int action, float spread) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? 100 : 100 + spread;
            coords[i].y = 500;
        }
        return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static final int SECOND_DOWN =
            MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int SECOND_UP =
            MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    /** A zoom model as PDFActivityNormal sets up its document view, telling what it hears. */
    private static ZoomModel model(final List<String> told) {
        ZoomModel model = new ZoomModel();
        model.setZoomValue_Max(3.0f);
        model.addEventListener(new ZoomListener() {
            @Override
            public void zoomChanged(float newZoom, float oldZoom) {
                told.add(oldZoom + "->" + newZoom);
            }

            @Override
            public void commitZoom() {
                told.add("commit");
            }

            @Override
            public void zoomStart() {
                told.add("start");
            }
        });
        return model;
    }

    private static MotionEvent one(int action) {
        return MotionEvent.obtain(0, 0, action, 100, 500, 0);
    }

    @Test
    public void aPinchZoomsByTheSpreadRatioCutToThreeDecimalsWithinTheLimits() {
        List<String> told = new ArrayList<String>();
        ZoomModel model = model(told);
        MultiTouchZoom zoom = new MultiTouchZoom(model);

        assertTrue(zoom.onTouchEvent(two(SECOND_DOWN, 200)));
        // 40 px from the starting spread: inside the 50 px dead zone, no zoom
        zoom.onTouchEvent(two(MotionEvent.ACTION_MOVE, 240));
        assertEquals(1.0f, model.getZoom(), 0f);
        // 1.0 * 300 / 240 = 1.25
        zoom.onTouchEvent(two(MotionEvent.ACTION_MOVE, 300));
        assertEquals(1.25f, model.getZoom(), 0f);
        // 1.25 * 370 / 300 = 1.541666.. cut to 1.541
        zoom.onTouchEvent(two(MotionEvent.ACTION_MOVE, 370));
        assertEquals(1.541f, model.getZoom(), 1e-6f);
        // 1.541 * 900 / 370 = 3.748.. held at the maximum 3.0
        zoom.onTouchEvent(two(MotionEvent.ACTION_MOVE, 900));
        assertEquals(3.0f, model.getZoom(), 0f);
        // 3.0 * 140 / 900 = 0.466.. held at the minimum 1.0
        zoom.onTouchEvent(two(MotionEvent.ACTION_MOVE, 140));
        assertEquals(1.0f, model.getZoom(), 0f);
        assertEquals("[start, 1.0->1.25, 1.25->1.541, 1.541->3.0, 3.0->1.0]", told.toString());
    }

    @Test
    public void liftingTheFingersCommitsAndTheNextPinchStartsAfresh() {
        List<String> told = new ArrayList<String>();
        ZoomModel model = model(told);
        MultiTouchZoom zoom = new MultiTouchZoom(model);

        zoom.onTouchEvent(two(SECOND_DOWN, 200));
        zoom.onTouchEvent(two(MotionEvent.ACTION_MOVE, 400));
        assertEquals(2.0f, model.getZoom(), 0f);
        assertTrue(zoom.onTouchEvent(two(SECOND_UP, 400)));
        // after a finger is lifted, moves no longer zoom
        zoom.onTouchEvent(two(MotionEvent.ACTION_MOVE, 800));
        assertEquals(2.0f, model.getZoom(), 0f);
        assertFalse(zoom.onTouchEvent(one(MotionEvent.ACTION_UP)));
        assertEquals(ZoomModel.ZoomStatus.Zoom_End, model.getZoomStatus());
        assertTrue(zoom.isResetLastPointAfterZoom());

        // a new pinch is measured from its own spread: 2.0 * 300 / 400 = 1.5
        zoom.onTouchEvent(two(SECOND_DOWN, 400));
        zoom.onTouchEvent(two(MotionEvent.ACTION_MOVE, 300));
        assertEquals(1.5f, model.getZoom(), 0f);
        assertEquals("[start, 1.0->2.0, commit, start, 2.0->1.5]", told.toString());
    }
}
