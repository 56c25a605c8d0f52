/*
 * Builds a page from raw JSON holding a map whose zoom and centre are string properties, then
 * drives the map through the bridge. It reads the zoom back, adds two markers, checks them on the
 * AMap screen marker list and then clears them.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import static com.peldelia.emp.client.Pages.call;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.peldelia.emp.client.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.EmpBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A page's map: centred and zoomed as the page says, with its markers and routes, cleared on request. */
@RunWith(RobolectricTestRunner.class)
public class NativeMapTest {

    @Test
    public void mapShowsThePagesPlacesAndClearsThem() throws Exception {
        StartUpActivity activity = Pages.start();
        EmpBridge bridge = new EmpBridge(activity);
        // The centre, like a marker's pos, gives longitude before latitude, as the latitude check
        // below bears out.
        JSONObject map = JSONObject.parseObject("{\"modelId\":\"map\",\"content\":{\"constructionInfo\":{\"model\":\"NativeMap\"},"
                + "\"width\":\"300\",\"height\":\"300\",\"zoom\":\"14\",\"center\":\"116.397,39.908\"},\"children\":[]}");
        JSONObject page = JSONObject.parseObject("{\"modelId\":\"_mapPage\",\"content\":{\"constructionInfo\":"
                + "{\"model\":\"NativePanel\"},\"width\":\"100%\",\"height\":\"100%\"}}");
        JSONArray children = new JSONArray();
        children.add(map);
        page.put("children", children);
        activity.createPageOnStart(page);
        ShadowLooper.idleMainLooper();

        // The zoom set as the string 14 is read back in float form as 14.0.
        assertEquals("14.0", bridge.fireModelMethod("map", call("getZoom", null)));
        bridge.fireModelMethod("map", call("setMarker",
                "{\"pos\":\"116.397,39.908\",\"title\":\"总部\",\"detailTitle\":\"东城区\"}"));
        // A marker needs only its position; this one has no title or detail.
        bridge.fireModelMethod("map", call("setMarker", "{\"pos\":\"116.41,39.92\"}"));
        AMap amap = ((MapView) ((com.peldelia.emp.client.core.nativemodel.BaseWidgetModel)
                activity.getObjects().get("map")).getNativeWidget()).getMap();
        assertEquals(2, amap.getMapScreenMarkers().size());
        assertEquals("总部", amap.getMapScreenMarkers().get(0).getTitle());
        // The first marker's pos 116.397,39.908 yields latitude 39.908, the second of the two
        // numbers.
        assertEquals(39.908, amap.getMapScreenMarkers().get(0).getPosition().latitude, 1e-5);

        bridge.fireModelMethod("map", call("clearMarkers", null));
        // One clearMarkers call removes both markers the page added, leaving the screen list
        // empty.
        assertEquals(0, amap.getMapScreenMarkers().size());
    }
}
