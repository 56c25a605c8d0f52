/*
 * Builds a page holding one scalable fit-centre picture, lets it lay out, then sends a two-finger
 * touch whose fingers never move, and checks that the image matrix still places the picture as
 * fit-centre did. The picture is a blank 200x100 PNG made at run time and passed inline as base64
 * text, so no file or network is involved. The pinch helper builds each event of the touch. The
 * four events must go in the order down, second down, second up, up, as a real touch does.
 */
package com.peldelia.emp.client.core.nativeui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;

import com.peldelia.emp.client.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;

/** A page's zoomable picture shown fit-centre: a pinch starts from the picture where it is shown. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmpImageViewTest {

    @Test
    public void aTwoFingerTouchLeavesAFitCentredPictureCentred() throws Exception {
        StartUpActivity activity = Pages.start();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String src = "base64://" + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        activity.createPageOnStart(Pages.model("_page", "NativePanel", Pages.props("width", "100%", "height", "100%"),
                Pages.model("pic", "NativeImage", Pages.props("width", "300", "height", "300",
                        "scaleType", "fitCenter", "scalable", "true", "src", src))));
        // Runs the posted work so the view is measured and its picture is set before its size and
        // matrix are read.
        ShadowLooper.idleMainLooper();
        EmpImageView view = (EmpImageView) ((BaseWidgetModel) activity.getObjects().get("pic")).getNativeWidget();
        // Fit-centre scales by the tighter side, and in a square view the wide picture's width is
        // the tighter one: a 300 px view, for instance, gives 1.5, a shown height of 150 px and 75
        // px above it.
        float scale = view.getWidth() / 200f;

        // The wide 200x100 picture fills the width and is shown centred between top and bottom.
        pinch(view, MotionEvent.ACTION_DOWN, 1);
        // The index shifted into the action names pointer 1, the second finger, as the one going
        // down or up.
        pinch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2);
        pinch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2);
        pinch(view, MotionEvent.ACTION_UP, 1);

        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        assertEquals(scale, values[Matrix.MSCALE_Y], 0.001f);
        assertEquals(0f, values[Matrix.MTRANS_X], 0.5f);
        assertEquals((view.getHeight() - 100 * scale) / 2, values[Matrix.MTRANS_Y], 0.5f);
    }

    /** One event of a still two-finger touch, fingers at (100, 150) and (200, 150). */
    private static void pinch(EmpImageView view, int action, int pointers) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100 + 100 * i;
            coords[i].y = 150;
        }
        long t = SystemClock.uptimeMillis();
        // Both fingers keep their places in every event, so the distance between them never
        // changes and no zoom is asked for; each event uses its own time as both down time and
        // event time.
        MotionEvent e = MotionEvent.obtain(t, t, action, pointers, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
        view.dispatchTouchEvent(e);
        // The event goes back to the platform's pool once dispatched, so it must not be read
        // afterwards.
        e.recycle();
    }
}
