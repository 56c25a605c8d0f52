package com.peldelia.emp.client.core.nativemodel;

import static com.peldelia.emp.client.Pages.call;
import static com.peldelia.emp.client.Pages.model;
import static com.peldelia.emp.client.Pages.props;
import static org.junit.Assert.assertEquals;

import android.os.Looper;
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
import java.util.ArrayList;

/**
 * A page animates a widget with setAnimal: when a move ends, the widget must be laid out where
 * the move took it, once, whatever other animations ran beside it.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetAnimationTest {

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void aMoveBesideAFadeShiftsTheWidgetOnlyOnce() throws Exception {
        StartUpActivity activity = Pages.start();
        EmpBridge bridge = new EmpBridge(activity);
        activity.createPageOnStart(model("_page", "NativePanel", props("width", "100%", "height", "100%"),
                model("box", "NativePanel", props("width", "50", "height", "50", "position", "absolute"))));
        idle();
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "box", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View box = found.get(0);
        assertEquals(0, box.getLeft());

        // A fade and, listed after it, a move 40 to the right, both 100 ms.
        bridge.fireModelMethod("box", call("setAnimal", "[{\"content\":{\"modelId\":\"box\",\"animalType\":\"alpha\","
                + "\"duration\":100,\"fromAlpha\":1,\"toAlpha\":0.5}},{\"content\":{\"modelId\":\"box\","
                + "\"animalType\":\"translate\",\"duration\":100,\"fromX\":\"0\",\"toX\":\"40\",\"fromY\":\"0\",\"toY\":\"0\"}}]"));
        idle();

        assertEquals(Tools.dip2px(activity, "40"), box.getLeft());
        assertEquals(0, box.getTop());
    }
}
