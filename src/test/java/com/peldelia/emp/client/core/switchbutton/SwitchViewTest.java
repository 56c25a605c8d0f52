package com.peldelia.emp.client.core.switchbutton;

import static com.peldelia.emp.client.Pages.model;
import static com.peldelia.emp.client.Pages.props;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.peldelia.emp.client.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.EmpBridge;
import com.peldelia.emp.client.uitl.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

/**
 * A page's on/off switch flips on a tap or on a short drag toward the other side, tells the page
 * the old and new state, and slides its thumb to the matching end of its track.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchViewTest {

    private static EmpBridge bridge;

    private static SwitchView show(String status) throws Exception {
        StartUpActivity activity = Pages.start();
        bridge = new EmpBridge(activity);
        Pages.listen(activity, "swonChange");
        bridge.setContextValue("swonChange", "");
        activity.createPageOnStart(model("_page", "NativePanel", props("width", "100%", "height", "100%"),
                model("sw", "NativeSwitchButton", props("switchStatus", status))));
        SwitchView sw = Pages.find(activity.getWindow().getDecorView(), SwitchView.class);
        frames(sw);
        // The track is 60 x 35 dp and the rounded thumb a square as tall as the track.
        assertEquals(Tools.dip2px(activity, "60"), sw.getWidth());
        assertEquals(Tools.dip2px(activity, "35"), sw.getThumbView().getWidth());
        return sw;
    }

    /** Runs the looper and draws the window so the thumb's slide plays to its end. */
    private static void frames(View v) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 8; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            v.getRootView().draw(canvas);
        }
    }

    private static void assertState(SwitchView sw, boolean on, String heard) {
        View thumb = sw.getThumbView();
        assertEquals(heard, Pages.heard(bridge, "swonChange"));
        assertEquals(on ? sw.getWidth() - thumb.getWidth() : 0, thumb.getLeft());
        assertEquals(on ? sw.getWidth() : thumb.getWidth(), thumb.getRight());
        assertEquals(on, sw.getOnBackground().getVisibility() == View.VISIBLE);
    }

    @Test
    public void tapAndDragFlipTheSwitchAndTellThePage() throws Exception {
        SwitchView sw = show("false");
        assertState(sw, false, "");

        Pages.touch(sw, MotionEvent.ACTION_DOWN, 10, 10);
        Pages.touch(sw, MotionEvent.ACTION_UP, 12, 10);
        frames(sw);
        assertState(sw, true, "[\"false\",\"true\"]");

        // A drag toward the off side turns it off; a drag further the same way does nothing more.
        Pages.touch(sw, MotionEvent.ACTION_DOWN, 50, 10);
        Pages.touch(sw, MotionEvent.ACTION_MOVE, 40, 10);
        Pages.touch(sw, MotionEvent.ACTION_UP, 40, 10);
        frames(sw);
        assertState(sw, false, "[\"true\",\"false\"]");
        Pages.touch(sw, MotionEvent.ACTION_DOWN, 50, 10);
        Pages.touch(sw, MotionEvent.ACTION_MOVE, 30, 10);
        Pages.touch(sw, MotionEvent.ACTION_UP, 30, 10);
        frames(sw);
        assertState(sw, false, "[\"true\",\"false\"]");

        Pages.touch(sw, MotionEvent.ACTION_DOWN, 10, 10);
        Pages.touch(sw, MotionEvent.ACTION_MOVE, 30, 10);
        Pages.touch(sw, MotionEvent.ACTION_UP, 30, 10);
        frames(sw);
        assertState(sw, true, "[\"false\",\"true\"]");
    }

    @Test
    public void aSwitchShownOnStartsAtTheRightEnd() throws Exception {
        SwitchView sw = show("true");
        assertState(sw, true, "");
        Pages.touch(sw, MotionEvent.ACTION_DOWN, 10, 10);
        Pages.touch(sw, MotionEvent.ACTION_UP, 10, 10);
        frames(sw);
        assertState(sw, false, "[\"true\",\"false\"]");
    }
}
