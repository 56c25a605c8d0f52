/*
 * Drives the gesture password widget through a started page. The test builds a page model that
 * holds a NativeGesturePassword, lays it out, finds the drawing view and feeds it touch events at
 * the centres of grid cells. The first test checks that the finished gesture reaches the page as
 * an event and as the password the model returns. The second checks the colour of each point while
 * a gesture is still being drawn.
 */
package com.peldelia.emp.client.core.gesturepwd;

import static com.peldelia.emp.client.Pages.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.EmpBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A gesture drawn over the nine points shows them in the highlight colour, becomes the password the page reads, and the page is told. */
@RunWith(RobolectricTestRunner.class)
public class GesturePasswordTest {

    /**
     * Searches the view tree depth first and returns the first GestureDrawline it meets, or null
     * when there is none, which the caller asserts against.
     */
    private static GestureDrawline find(View v) {
        if (v instanceof GestureDrawline) {
            return (GestureDrawline) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                GestureDrawline d = find(((ViewGroup) v).getChildAt(i));
                if (d != null) {
                    return d;
                }
            }
        }
        return null;
    }

    @Test
    public void drawnGestureIsThePassword() throws Exception {
        StartUpActivity activity = Pages.start();
        EmpBridge bridge = new EmpBridge(activity);
        JSONObject content = new JSONObject();
        // The page root is a full-size panel whose only child is the gesture widget with model id
        // lock.
        content.put("constructionInfo", JSONObject.parseObject("{\"model\":\"NativePanel\"}"));
        content.put("width", "100%");
        content.put("height", "100%");
        JSONObject gesture = JSONObject.parseObject("{\"modelId\":\"lock\",\"content\":{\"constructionInfo\":"
                + "{\"model\":\"NativeGesturePassword\"},\"width\":\"300\",\"height\":\"300\"},\"children\":[]}");
        JSONObject page = new JSONObject();
        page.put("modelId", "_lockPage");
        page.put("content", content);
        JSONArray children = new JSONArray();
        children.add(gesture);
        page.put("children", children);
        activity.createPageOnStart(page);
        // The listener name joins the model id and the event name, here lock followed by
        // onFinished.
        Pages.listen(activity, "lockonFinished");
        // Runs the posted layout work so the widget's views exist before the tree is searched.
        ShadowLooper.idleMainLooper();

        GestureDrawline line = find(activity.getWindow().getDecorView());
        assertNotNull(line);
        // One grid cell is taken as 28 percent of the screen width, so a point's centre lies at
        // half a cell plus whole cells; on a 320-pixel-wide screen, cell is 89 by integer division
        // and the first centre is at 44.5.
        int cell = activity.getResources().getDisplayMetrics().widthPixels * 28 / 100;
        // the top row from left to right, then down the right column
        Pages.touch(line, MotionEvent.ACTION_DOWN, cell / 2f, cell / 2f);
        Pages.touch(line, MotionEvent.ACTION_MOVE, cell * 1.5f, cell / 2f);
        Pages.touch(line, MotionEvent.ACTION_MOVE, cell * 2.5f, cell / 2f);
        Pages.touch(line, MotionEvent.ACTION_MOVE, cell * 2.5f, cell * 1.5f);
        // Points are numbered row by row from 0, so the path top-left, top-middle, top-right,
        // middle-right gives 0, 1, 2 and 5.
        Pages.touch(line, MotionEvent.ACTION_UP, cell * 2.5f, cell * 1.5f);

        // Waits for the finish event before asking for the password, since the event may arrive
        // after the touch calls return.
        assertTrue(Pages.waitFor(() -> !Pages.heard(bridge, "lockonFinished").isEmpty()));
        assertEquals("0125", bridge.fireModelMethod("lock", call("getPassword", null)));
    }

    @Test
    public void pointsTouchedShowTheHighlightColour() throws Exception {
        StartUpActivity activity = Pages.start();
        // Points are blue until touched and red once they are part of the gesture, so the colours
        // below show each point's state.
        JSONObject gesture = Pages.model("lock", "NativeGesturePassword", Pages.props("width", "300", "height", "300",
                "bigPointBackgroundColor", "#0000ff", "bigPointHighlightColor", "#ff0000"));
        activity.createPageOnStart(Pages.model("_lockPage", "NativePanel", Pages.props("width", "100%", "height", "100%"), gesture));
        ShadowLooper.idleMainLooper();

        GestureDrawline line = find(activity.getWindow().getDecorView());
        GestureContentView grid = Pages.find(activity.getWindow().getDecorView(), GestureContentView.class);
        int cell = activity.getResources().getDisplayMetrics().widthPixels * 28 / 100;
        Pages.touch(line, MotionEvent.ACTION_DOWN, cell / 2f, cell / 2f);
        // No ACTION_UP is sent, so the colours are read while the gesture is still being drawn.
        Pages.touch(line, MotionEvent.ACTION_MOVE, cell * 1.5f, cell / 2f);

        assertEquals(Color.RED, ((PointView) grid.getChildAt(0)).getCurrentBgPaint().getColor());
        assertEquals(Color.RED, ((PointView) grid.getChildAt(1)).getCurrentBgPaint().getColor());
        // The third point was never reached and keeps the background colour.
        assertEquals(Color.BLUE, ((PointView) grid.getChildAt(2)).getCurrentBgPaint().getColor());
    }
}
