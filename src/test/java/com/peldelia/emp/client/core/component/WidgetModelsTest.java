/*
 * Creates, one at a time, a page holding a single widget of each listed model name, and collects
 * each name whose model is missing, has no native widget, or throws while the page is built, so
 * one assertion reports all of them at once. model builds the minimal JSON a page needs for a
 * widget: an id, a content map with the model name and a fixed size, and an empty child list. A
 * second test adds an input from the page's script and reads its value back through the bridge's
 * context values.
 */
package com.peldelia.emp.client.core.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.nativemodel.interf.IModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Every widget model a page can name is built from the page's JSON and shown in the window
 * (the data-bound containers, tabs, the expandable list and the drag grid, need their items and
 * are left out; so is the progress bar, whose render needs a widget that creatUi does not make).
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetModelsTest {

    /**
     * Only names in this list are checked, each passed to the page as written.
     */
    static final String[] MODELS = {"NativePanel", "NativeLabel", "NativeButton", "NativeImage", "NativeInputText",
            "NativeSpinner", "NativeDate", "NativeRadioGroup", "NativeCheckBox", "NativeWebView",
            "NativeListView", "NativeViewPager", "NativeMap", "NativeCamera", "NativeVideo", "NativeGesturePassword", "NativeSwitchButton",
            "NativeSeekBar", "NativeSideMenu", "NativeSideBar", "NativeDateView", "NativeYearCalendar",
            "NativeSignature", "NativeImageGraffiti", "NativeCameraView", "NestScrollView", "NativeNewImage",
            "NativeGIFImage"};

    /**
     * The model name sits under content.constructionInfo.model, and width and height are strings
     * in the content map.
     */
    private static JSONObject model(String id, String name) {
        JSONObject content = new JSONObject();
        JSONObject info = new JSONObject();
        info.put("model", name);
        content.put("constructionInfo", info);
        content.put("width", "300");
        content.put("height", "200");
        JSONObject m = new JSONObject();
        m.put("modelId", id);
        m.put("content", content);
        m.put("children", new JSONArray());
        return m;
    }

    @Test
    public void everyModelOfAPageIsShown() throws Exception {
        StartUpActivity activity = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        // Turns the main looper and sleeps about five seconds in all, so start-up work, including
        // any on other threads, settles before pages are created.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        List<String> failed = new ArrayList<>();
        for (String name : MODELS) {
            JSONObject page = model("_page_" + name, "NativePanel");
            // The page panel fills the window while the widget inside keeps its 300 by 200 size.
            page.getJSONObject("content").put("width", "100%");
            page.getJSONObject("content").put("height", "100%");
            page.getJSONArray("children").add(model("w_" + name, name));
            // Throwable is caught, not just Exception, so an error thrown for one model is
            // recorded and the loop goes on to the next.
            try {
                activity.createPageOnStart(page);
                ShadowLooper.idleMainLooper();
                // The widget is found by its id in the activity's object map; every page uses its
                // own id, so a widget from an earlier page cannot answer for this one.
                IModel m = activity.getObjects().get("w_" + name);
                // A model that is built but has no native widget counts as a failure too.
                if (m == null || ((com.peldelia.emp.client.core.nativemodel.BaseWidgetModel) m).getNativeWidget() == null) {
                    failed.add(name + ": no widget");
                }
            } catch (Throwable e) {
                failed.add(name + ": " + e);
            }
        }
        // Comparing with an empty list makes the failure message print every collected name and
        // error.
        assertEquals(new ArrayList<String>(), failed);
    }

    /** A page reads back what a shown widget holds (core.js asked for getValue(String), which no model has). */
    @Test
    public void aPageReadsAShownWidgetsValue() throws Exception {
        StartUpActivity activity = com.peldelia.emp.client.Pages.start();
        com.peldelia.emp.client.core.component.EmpBridge bridge = new com.peldelia.emp.client.core.component.EmpBridge(activity);
        // The script adds the input, renders the page, then stores the read value as the context
        // value named got for the bridge to read back; String() turns whatever getValue returns
        // into text.
        activity.getJavascriptEngine().evaluate("var inp = Emp.page.add(new Emp.Input({id: 'name', value: '张三'}));"
                + " Emp.page.render(); jstojava('setContextValue', 'got', String(inp.getValue()));");
        assertEquals("张三", bridge.getContextValue("got"));
    }
}
