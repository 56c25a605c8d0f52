/*
 * Slides one 100x100 panel through a list of moves sent the way a page script sends them, and lets
 * each slide run before reading where the panel ended. Each move row holds the method name, its
 * JSON argument, and the expected left and top in dp. slide fires the move, runs the looper while
 * drawing frames, then compares the layout margins and the laid-out position. A move with during 0
 * must still land on the same margins.
 */
package com.peldelia.emp.client.core.nativeui;

import static com.peldelia.emp.client.Pages.call;
import static com.peldelia.emp.client.Pages.model;
import static com.peldelia.emp.client.Pages.props;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.peldelia.emp.client.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.EmpBridge;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

/**
 * A page slides a panel to a new place by its margins: moveTo ends on the given left and top,
 * moveToX and moveToY on the one given while the other stays where it was.
 */
@RunWith(RobolectricTestRunner.class)
public class EmpLinerLayoutTest {

    /** Makes each move, lets it play, and checks the left and top in dp the panel ends on. */
    private static void slide(Object[][] moves) throws Exception {
        StartUpActivity activity = Pages.start();
        EmpBridge bridge = new EmpBridge(activity);
        activity.createPageOnStart(model("_page", "NativePanel", props("width", "100%", "height", "100%"),
                model("box", "NativePanel", props("width", "100", "height", "100"))));
        View box = ((BaseWidgetModel) activity.getObjects().get("box")).getNativeWidget();
        // The NativePanel page type must map to exactly this class, or the margins read below
        // would belong to some other panel.
        assertEquals(EmpLinerLayout.class, box.getClass());
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        for (Object[] m : moves) {
            bridge.fireModelMethod("box", call((String) m[0], m[1]));
            // Eight 100 ms steps make 800 ms, past the 300 ms of each slide; drawing the root
            // after each step lets a draw-driven animation advance.
            for (int i = 0; i < 8; i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                box.getRootView().draw(canvas);
            }
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) box.getLayoutParams();
            // Margins are in pixels, so the expected dp go through the same dip2px the widget
            // uses.
            assertEquals(m[0] + " left", Tools.dip2px(activity, (Integer) m[2]), lp.leftMargin);
            assertEquals(m[0] + " top", Tools.dip2px(activity, (Integer) m[3]), lp.topMargin);
            // The shown position must equal the margins, which means the panel was laid out again
            // and not only painted at an offset.
            assertEquals(m[0] + " shown left", lp.leftMargin, box.getLeft());
            assertEquals(m[0] + " shown top", lp.topMargin, box.getTop());
        }
    }

    @Test
    public void moveToEndsOnBothGivenMarginsForwardAndBack() throws Exception {
        slide(new Object[][] {
                {"moveTo", "{\"x\":\"50\",\"y\":\"30\",\"during\":300}", 50, 30},
                {"moveTo", "{\"x\":\"20\",\"y\":\"90\",\"during\":300}", 20, 90},
                {"moveTo", "{\"x\":\"120\",\"y\":\"0\",\"during\":0}", 120, 0}});
    }

    @Test
    public void aOneAxisMoveKeepsTheOtherMargin() throws Exception {
        slide(new Object[][] {
                {"moveTo", "{\"x\":\"50\",\"y\":\"30\",\"during\":300}", 50, 30},
                {"moveToX", "{\"x\":\"5\",\"during\":300}", 5, 30},
                {"moveToY", "{\"y\":\"70\",\"during\":300}", 5, 70},
                {"moveToX", "{\"x\":\"80\",\"during\":300}", 80, 70}});
    }
}
