/*
 * Each test wraps one data widget in a full-size panel page, builds it from JSON props, and then
 * drives it as a user would: item clicks on grid cells, group expansion, taps, long presses, and a
 * drag made of raw touch events. After each action the main looper runs for a short stretch of
 * virtual time. The test then reads either the views on screen, found by their text or class, or
 * the event payloads the bridge heard from the widget.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined;

import static com.peldelia.emp.client.Pages.find;
import static com.peldelia.emp.client.Pages.model;
import static com.peldelia.emp.client.Pages.props;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TabHost;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.EmpBridge;
import com.peldelia.emp.client.core.nativemodel.mydefined.draggridview.DragGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

/**
 * The widgets that show a page's data: the tab bar with its pages, the expandable list and the
 * drag grid, each built from the page's JSON, with its items shown and its events sent back.
 */
@RunWith(RobolectricTestRunner.class)
public class DataWidgetsTest {

    /**
     * With tag set, the label's tag names the item field whose value it shows, so a label tagged
     * title shows a group's title; without it, the text is given directly as value.
     */
    private static JSONObject label(String id, String tagOrValue, boolean tag) {
        return model(id, "NativeLabel", tag ? props("tag", tagOrValue, "width", "200", "height", "40")
                : props("value", tagOrValue, "width", "200", "height", "40"));
    }

    /**
     * The one-element bridge array acts as an out parameter, so the caller gets the bridge along
     * with the activity it returns. Listeners for the named events are registered before the page
     * is built. The looper runs once after building so the widget's views exist before the test
     * looks for them.
     */
    private static StartUpActivity show(EmpBridge[] bridge, JSONObject widget, String... events) throws Exception {
        StartUpActivity activity = Pages.start();
        bridge[0] = new EmpBridge(activity);
        for (String e : events) {
            Pages.listen(activity, e);
        }
        activity.createPageOnStart(model("_page", "NativePanel", props("width", "100%", "height", "100%"), widget));
        frames();
        return activity;
    }

    /**
     * Runs the main-looper tasks posted or delayed by up to 100 ms on Robolectric's clock.
     */
    private static void frames() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void tabBarSwitchesPagesAndTellsThePage() throws Exception {
        JSONArray items = JSONArray.parseArray("[{\"text\":\"待办\"},{\"text\":\"已办\"},{\"text\":\"通知\"}]");
        JSONArray pages = new JSONArray();
        pages.add(label("p0", "待办列表", false));
        pages.add(label("p1", "已办列表", false));
        pages.add(label("p2", "通知列表", false));
        // The pager goes in as a JSON string inside the tab's tabPage prop, and its pages are
        // themselves a JSON string; the three labels pair up by index with the three tab items.
        JSONObject pager = model("tabPager", "NativeViewPager", props("pages", pages.toJSONString()));
        EmpBridge[] bridge = new EmpBridge[1];
        StartUpActivity activity = show(bridge, model("tabs", "NativeTab", props("width", "100%", "height", "400",
                "tabItems", items.toJSONString(), "tabPage", pager.toJSONString())), "tabsonChange");
        View window = activity.getWindow().getDecorView();
        assertNotNull(Pages.findText(window, "已办"));

        GridView bar = find(window, GridView.class);
        bar.performItemClick(bar.getChildAt(2), 2, 2);
        frames();
        // The change event reports the old and new tab indexes, here 0 to 2, and the pager follows
        // to page 2 and shows that page's label.
        assertEquals("[0,2]", Pages.heard(bridge[0], "tabsonChange"));
        assertEquals(2, find(window, android.support.v4.view.ViewPager.class).getCurrentItem());
        assertNotNull(Pages.findText(window, "通知列表"));
        // a count shown on a tab
        bridge[0].fireModelMethod("tabs", Pages.call("setTipText", "{\"tipText\":\"5\",\"tabIndex\":\"1\"}"));
        // The tip lands in the second tab's cell because tabIndex 1 counts from zero.
        assertNotNull(Pages.findText(bar.getChildAt(1), "5"));
    }

    /** A 1x1 icon and a 3x3 selected icon, told apart by the width of the tab's icon background. */
    private static final String ICON = "base64://iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYPgPAAEDAQAIicLsAAAAAElFTkSuQmCC";
    private static final String SELECTED = "base64://iVBORw0KGgoAAAANSUhEUgAAAAMAAAADCAIAAADZSiLoAAAAEElEQVR4nGP4z8AAQQxYWACPjgj4kWPEuQAAAABJRU5ErkJggg==";

    /**
     * Reads the width of the bitmap behind a tab cell's icon view, which is how the test tells
     * which of the two icons a cell shows.
     */
    private static int iconWidth(GridView bar, int tab) {
        View icon = bar.getChildAt(tab).findViewById(com.peldelia.emp.client.core.R.id.icon);
        return ((android.graphics.drawable.BitmapDrawable) icon.getBackground()).getBitmap().getWidth();
    }

    @Test
    public void tabBarShowsTheSelectedIconOnlyOnTheChosenTab() throws Exception {
        JSONArray items = new JSONArray();
        JSONArray pages = new JSONArray();
        for (int i = 0; i < 2; i++) {
            JSONObject item = new JSONObject();
            item.put("text", "T" + i);
            item.put("icon", ICON);
            item.put("selectIcon", SELECTED);
            items.add(item);
            pages.add(label("p" + i, "P" + i, false));
        }
        JSONObject pager = model("tabPager", "NativeViewPager", props("pages", pages.toJSONString()));
        StartUpActivity activity = show(new EmpBridge[1], model("tabs", "NativeTab", props("width", "100%", "height", "400",
                "tabItems", items.toJSONString(), "tabPage", pager.toJSONString())));
        GridView bar = find(activity.getWindow().getDecorView(), GridView.class);
        // Before any click the first tab counts as chosen, so it shows the selected icon while the
        // second shows the plain one.
        assertEquals(3, iconWidth(bar, 0));
        assertEquals(1, iconWidth(bar, 1));

        // Clicking the second tab swaps the icons, so the first tab drops back to its plain icon.
        bar.performItemClick(bar.getChildAt(1), 1, 1);
        frames();
        assertEquals(1, iconWidth(bar, 0));
        assertEquals(3, iconWidth(bar, 1));
    }

    @Test
    public void expandableListShowsGroupsThenTheirRows() throws Exception {
        // The true flag makes fastjson keep the templates in insertion order; each item picks its
        // template by name through its own template field.
        JSONObject templates = new JSONObject(true);
        templates.put("group", model("g", "NativePanel", props("width", "100%", "height", "40"), label("gt", "title", true)));
        templates.put("row", model("r", "NativePanel", props("width", "100%", "height", "40"), label("rn", "name", true)));
        // The second group has an empty subList, so it shows only its header.
        String items = "[{\"title\":\"研发部\",\"template\":\"group\",\"subList\":["
                + "{\"name\":\"张三\",\"template\":\"row\"},{\"name\":\"李四\",\"template\":\"row\"}]},"
                + "{\"title\":\"财务部\",\"template\":\"group\",\"subList\":[]}]";
        EmpBridge[] bridge = new EmpBridge[1];
        StartUpActivity activity = show(bridge, model("dept", "NativeExpandListView", props("width", "100%", "height", "600",
                "items", items, "template", templates.toJSONString())));
        View window = activity.getWindow().getDecorView();
        assertNotNull(Pages.findText(window, "研发部"));
        assertNotNull(Pages.findText(window, "财务部"));
        // Rows stay hidden until their group is expanded, so no row text is on screen yet.
        assertNull(Pages.findText(window, "张三"));

        find(window, ExpandableListView.class).expandGroup(0);
        frames();
        assertNotNull(Pages.findText(window, "张三"));
        assertNotNull(Pages.findText(window, "李四"));
    }

    @Test
    public void aTapOnATaggedWidgetOfARowTellsThatRow() throws Exception {
        JSONObject templates = new JSONObject(true);
        templates.put("group", model("g", "NativePanel", props("width", "100%", "height", "40"), label("gt", "title", true)));
        templates.put("row", model("r", "NativePanel", props("width", "100%", "height", "40"), label("rn", "name", true)));
        String items = "[{\"title\":\"研发部\",\"template\":\"group\",\"subList\":["
                + "{\"name\":\"张三\",\"template\":\"row\"},{\"name\":\"李四\",\"template\":\"row\"}]}]";
        EmpBridge[] bridge = new EmpBridge[1];
        // onClickTags lists the tags whose labels send row events when tapped, here the label
        // tagged name.
        StartUpActivity activity = show(bridge, model("dept", "NativeExpandListView", props("width", "100%", "height", "600",
                "items", items, "template", templates.toJSONString(), "onClickTags", "[\"name\"]")),
                "deptonChildItemClick", "deptonChildItemLongClick");
        View window = activity.getWindow().getDecorView();
        find(window, ExpandableListView.class).expandGroup(0);
        frames();

        Pages.findText(window, "李四").performClick();
        frames();
        // The click payload holds the group index, the row index within it, the tapped tag and the
        // row's item, so tapping the second row gives 0, 1, name and that row's item.
        JSONArray heard = JSONArray.parseArray(Pages.heard(bridge[0], "deptonChildItemClick"));
        assertEquals(0, heard.getIntValue(0));
        assertEquals(1, heard.getIntValue(1));
        assertEquals("name", heard.getString(2));
        assertEquals("李四", heard.getJSONObject(3).getString("name"));

        Pages.findText(window, "张三").performLongClick();
        frames();
        heard = JSONArray.parseArray(Pages.heard(bridge[0], "deptonChildItemLongClick"));
        // The long-click payload has the same layout; the long-pressed row is the group's first,
        // so its row index is 0.
        assertEquals(0, heard.getIntValue(1));
        assertEquals("张三", heard.getJSONObject(3).getString("name"));
    }

    @Test
    public void dragGridShowsItemsAndMovesADraggedOne() throws Exception {
        JSONObject templates = new JSONObject();
        templates.put("app", model("a", "NativePanel", props("width", "80", "height", "80"), label("an", "name", true)));
        String items = "[{\"name\":\"邮件\",\"tag\":\"mail\"},{\"name\":\"审批\",\"tag\":\"flow\"},{\"name\":\"日程\",\"tag\":\"plan\"}]";
        EmpBridge[] bridge = new EmpBridge[1];
        StartUpActivity activity = show(bridge, model("apps", "NativeDragGridView", props("width", "100%", "height", "400",
                "column", "3", "isEnableDragGrid", "true", "items", items, "template", templates.toJSONString())),
                "appsonItemClick", "appsonItemDragChange");
        View window = activity.getWindow().getDecorView();
        assertNotNull(Pages.findText(window, "审批"));

        DragGridView grid = find(window, DragGridView.class);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        frames();
        // The item-click payload starts with the position and then the item's tag, so the second
        // cell gives 1 and flow; the assertion message shows the whole payload if it fails.
        assertTrue(Pages.heard(bridge[0], "appsonItemClick"), Pages.heard(bridge[0], "appsonItemClick").startsWith("[1,\"flow\""));

        View first = grid.getChildAt(0);
        View last = grid.getChildAt(2);
        // Touch points sit 5 pixels inside each cell's top-left corner so they land on that cell.
        Pages.touch(grid, MotionEvent.ACTION_DOWN, first.getLeft() + 5, first.getTop() + 5);
        // Idling past the system long-press timeout lets the held press turn into a drag before
        // the finger moves.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 100));
        Pages.touch(grid, MotionEvent.ACTION_MOVE, last.getLeft() + 5, last.getTop() + 5);
        Pages.touch(grid, MotionEvent.ACTION_UP, last.getLeft() + 5, last.getTop() + 5);
        frames();
        // The drag payload gives the from and to positions and then the reordered items: moving
        // mail from 0 to 2 leaves flow first and mail last.
        JSONArray moved = JSONArray.parseArray(Pages.heard(bridge[0], "appsonItemDragChange"));
        assertEquals(0, moved.getIntValue(0));
        assertEquals(2, moved.getIntValue(1));
        assertEquals("flow", moved.getJSONArray(2).getJSONObject(0).getString("tag"));
        assertEquals("mail", moved.getJSONArray(2).getJSONObject(2).getString("tag"));
    }

    @Test
    public void tabHostShowsItsTabsAndSwitchesThem() throws Exception {
        // Each tab host item carries a page URL; the test checks only the shown text and which tab
        // becomes current.
        String items = "[{\"text\":\"首页\",\"pageUrl\":\"home.html\"},{\"text\":\"我的\",\"pageUrl\":\"mine.html\"}]";
        EmpBridge[] bridge = new EmpBridge[1];
        StartUpActivity activity = show(bridge, model("host", "NativeTabHost", props("width", "100%", "height", "400",
                "tabItems", items)));
        View window = activity.getWindow().getDecorView();
        assertNotNull(Pages.findText(window, "我的"));
        GridView bar = find(window, GridView.class);
        bar.performItemClick(bar.getChildAt(1), 1, 1);
        frames();
        // Clicking the second cell of the host's tab grid makes tab 1 current.
        assertEquals(1, find(window, TabHost.class).getCurrentTab());
    }

    @Test
    public void pullToRefreshListShowsItsRows() throws Exception {
        JSONObject templates = new JSONObject();
        templates.put("row", model("r", "NativePanel", props("width", "100%", "height", "40"), label("rn", "name", true)));
        EmpBridge[] bridge = new EmpBridge[1];
        // The list is given refreshType 1, and its single row must still render from the row
        // template.
        StartUpActivity activity = show(bridge, model("news", "NativeListView", props("width", "100%", "height", "300",
                "refreshType", "1", "items", "[{\"name\":\"通知一\",\"template\":\"row\"}]", "template", templates.toJSONString())));
        assertNotNull(Pages.findText(activity.getWindow().getDecorView(), "通知一"));
    }
}
