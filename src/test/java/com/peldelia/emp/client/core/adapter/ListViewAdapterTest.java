/*
 * Builds a page holding one list widget with a two-label row template and six named items, runs
 * the main looper so the page renders, and checks the rows it draws and the click event it sends
 * back. Each test calls show first. It starts the activity, creates the bridge kept in the static
 * field, registers a listener for the click event, and returns the first ListView found in the
 * window. row and texts then read a drawn row by walking its views depth first and joining the
 * text of every TextView, so a row whose initial label is empty reads as just the name.
 */
package com.peldelia.emp.client.core.adapter;

import static com.peldelia.emp.client.Pages.model;
import static com.peldelia.emp.client.Pages.props;
import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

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
import java.util.ArrayList;
import java.util.List;

/**
 * A page's list binds each row from its own item; with the side bar on, rows are sorted by the
 * pinyin initial of their name and only the first row of each initial shows it as a header, and a
 * tap on a tagged widget tells the page its row and item.
 */
@RunWith(RobolectricTestRunner.class)
public class ListViewAdapterTest {

    /**
     * Set by show and read by the click test to fetch what the page heard; being static, each call
     * to show replaces it, so it always belongs to the most recent page.
     */
    private static EmpBridge bridge;

    /**
     * The varargs are extra key-value property pairs merged over the defaults by putAll, so a
     * caller can add a key such as onClickTags or override a default one; with none, the list uses
     * the side bar and the six items as given.
     */
    private static ListView show(String... more) throws Exception {
        StartUpActivity activity = Pages.start();
        bridge = new EmpBridge(activity);
        Pages.listen(activity, "peopleonItemClick");
        JSONObject templates = new JSONObject();
        // The row holds two labels: the one tagged sortTextDiv shows the initial header, and the
        // one tagged name shows each item's name field.
        templates.put("row", model("r", "NativePanel", props("width", "100%", "height", "40"),
                model("rl", "NativeLabel", props("tag", "sortTextDiv", "width", "40", "height", "40")),
                model("rn", "NativeLabel", props("tag", "name", "width", "200", "height", "40"))));
        // The names mix Chinese and Latin in an unsorted order, and two share an initial, so the
        // test sees both the sorting and the header left off a repeated initial.
        String items = "[{\"name\":\"王五\"},{\"name\":\"李四\"},{\"name\":\"Alice\"},{\"name\":\"李明\"},"
                + "{\"name\":\"张三\"},{\"name\":\"Bob\"}]";
        // Every property value is a string, including the items array and the template map
        // serialised to JSON text.
        JSONObject p = props("width", "100%", "height", "600", "enableSideBar", "true", "items", items,
                "template", templates.toJSONString());
        p.putAll(props(more));
        activity.createPageOnStart(model("_page", "NativePanel", props("width", "100%", "height", "100%"),
                model("people", "NativeListView", p)));
        // Advances the main looper's clock by 100 ms so work posted during page creation runs
        // before the list is looked up.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return Pages.find(activity.getWindow().getDecorView(), ListView.class);
    }

    /**
     * Reads the drawn child at position i, not the adapter's item, which only matches while all
     * six rows are on screen; a 600 high list with 40 high rows leaves room for them.
     */
    private static String row(ListView list, int i) {
        List<String> out = new ArrayList<>();
        texts(list.getChildAt(i), out);
        // trim drops the leading space left when the initial label is empty, so the second row of
        // an initial reads as just its name.
        return String.join(" ", out).trim();
    }

    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void onlyTheFirstRowOfAnInitialShowsIt() throws Exception {
        ListView list = show();
        // All six items become rows; sorting must not drop or merge names that share an initial.
        assertEquals(6, list.getAdapter().getCount());
        // Alice, Bob, Li Si, Li Ming, Wang Wu, Zhang San.
        String[] rows = {"A Alice", "B Bob", "L 李四", "李明", "W 王五", "Z 张三"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals("row " + i, rows[i], row(list, i));
        }
    }

    @Test
    public void aTapOnATaggedWidgetTellsItsRowAndItem() throws Exception {
        // onClickTags lists the tags whose widgets report taps; here only the name label.
        ListView list = show("onClickTags", "[\"name\"]");
        // Rows are tapped out of order, including the second row of a shared initial, so a
        // position counted in tap order would fail.
        for (int i : new int[] {3, 0, 5}) {
            // Strips a leading capital and its space so the text searched for is the bare name,
            // even on a row that shows its initial header.
            Pages.findText(list.getChildAt(i), row(list, i).replaceAll("^[A-Z] ", "")).performClick();
            // The event's arguments arrive as a JSON array: row position, tag, the row's item and
            // the list's id, checked in that order below.
            JSONArray heard = JSONArray.parseArray(Pages.heard(bridge, "peopleonItemClick"));
            assertEquals(i, heard.getIntValue(0));
            assertEquals("name", heard.getString(1));
            assertEquals(row(list, i).replaceAll("^[A-Z] ", ""), heard.getJSONObject(2).getString("name"));
            assertEquals("people", heard.getString(3));
        }
    }
}
