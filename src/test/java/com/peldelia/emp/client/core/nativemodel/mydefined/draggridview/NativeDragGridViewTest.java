/*
 * Builds a page with a two-column drag grid of four shortcut items, each drawn from one template
 * whose label is bound to the item's name. Tests then remove entries by index through the bridge,
 * or drag one cell onto another with raw touch events. In both cases they compare the item tags
 * the grid reports, in order, as one comma-joined string.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.draggridview;

import static com.peldelia.emp.client.Pages.call;
import static com.peldelia.emp.client.Pages.find;
import static com.peldelia.emp.client.Pages.model;
import static com.peldelia.emp.client.Pages.props;
import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.EmpBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

/**
 * The drag grid holds a page's shortcut list: removing an entry or dragging one to a new cell
 * must leave every other entry exactly once and in its order, as the page reads it back.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeDragGridViewTest {

    /**
     * Four items in a two-column grid fill two rows; their tags are mail, flow, plan and news at
     * positions 0 to 3.
     */
    private static final String ITEMS = "[{\"name\":\"邮件\",\"tag\":\"mail\"},{\"name\":\"审批\",\"tag\":\"flow\"},"
            + "{\"name\":\"日程\",\"tag\":\"plan\"},{\"name\":\"新闻\",\"tag\":\"news\"}]";

    /**
     * Set by show, so each test must call show before using the bridge.
     */
    private EmpBridge bridge;

    private StartUpActivity show(String... events) throws Exception {
        JSONObject templates = new JSONObject();
        templates.put("app", model("a", "NativePanel", props("width", "80", "height", "80"),
                model("an", "NativeLabel", props("tag", "name", "width", "80", "height", "40"))));
        StartUpActivity activity = Pages.start();
        bridge = new EmpBridge(activity);
        for (String e : events) {
            Pages.listen(activity, e);
        }
        activity.createPageOnStart(model("_page", "NativePanel", props("width", "100%", "height", "100%"),
                model("apps", "NativeDragGridView", props("width", "100%", "height", "400", "column", "2",
                        "isEnableDragGrid", "true", "items", ITEMS, "template", templates.toJSONString()))));
        idle(100);
        return activity;
    }

    private static void idle(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Joins the tag field of each object in a JSON array, in array order, with commas, so
     * [{tag:mail},{tag:flow}] becomes mail,flow.
     */
    private static String tags(String json) {
        StringBuilder b = new StringBuilder();
        for (Object o : JSONArray.parseArray(json)) {
            b.append(b.length() == 0 ? "" : ",").append(((JSONObject) o).getString("tag"));
        }
        return b.toString();
    }

    @Test
    public void removingAnItemKeepsTheOthersInOrder() throws Exception {
        show();
        // Each index refers to the list as it stands after the earlier removals: 3 drops news,
        // then 1 drops flow, then 0 drops mail.
        bridge.fireModelMethod("apps", call("removeItem", "3"));
        assertEquals("mail,flow,plan", tags(bridge.fireModelMethod("apps", call("getItems", null))));
        bridge.fireModelMethod("apps", call("removeItem", "1"));
        assertEquals("mail,plan", tags(bridge.fireModelMethod("apps", call("getItems", null))));
        bridge.fireModelMethod("apps", call("removeItem", "0"));
        assertEquals("plan", tags(bridge.fireModelMethod("apps", call("getItems", null))));
    }

    @Test
    public void draggingBackwardsMovesTheItemToTheFront() throws Exception {
        DragGridView grid = find(show("appsonItemDragChange").getWindow().getDecorView(), DragGridView.class);
        View from = grid.getChildAt(3);
        View to = grid.getChildAt(1);
        Pages.touch(grid, MotionEvent.ACTION_DOWN, from.getLeft() + 5, from.getTop() + 5);
        // Holding past the long-press timeout starts the drag before the move.
        idle(android.view.ViewConfiguration.getLongPressTimeout() + 100);
        Pages.touch(grid, MotionEvent.ACTION_MOVE, to.getLeft() + 5, to.getTop() + 5);
        Pages.touch(grid, MotionEvent.ACTION_UP, to.getLeft() + 5, to.getTop() + 5);
        idle(100);
        JSONArray heard = JSONArray.parseArray(Pages.heard(bridge, "appsonItemDragChange"));
        // Dragging news from cell 3 onto cell 1 reports 3 and 1 and inserts news at 1, shifting
        // flow and plan back one place rather than swapping news with flow.
        assertEquals(3, heard.getIntValue(0));
        assertEquals(1, heard.getIntValue(1));
        assertEquals("mail,news,flow,plan", tags(heard.getJSONArray(2).toJSONString()));
    }
}
