package com.peldelia.emp.client;

import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.EmpBridge;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** What the tests of the client's jobs share: the started client and calls as a page makes them. */
public final class Pages {

    private Pages() {
    }

    public static TextView findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = findText(g.getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The first view of the type in the tree under v. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** A widget of a page's JSON, as the server sends it: its id, model, properties and children. */
    public static JSONObject model(String id, String name, JSONObject props, JSONObject... children) {
        JSONObject content = props == null ? new JSONObject() : props;
        content.put("constructionInfo", JSONObject.parseObject("{\"model\":\"" + name + "\"}"));
        JSONObject m = new JSONObject();
        m.put("modelId", id);
        m.put("content", content);
        JSONArray kids = new JSONArray();
        for (JSONObject c : children) {
            kids.add(c);
        }
        m.put("children", kids);
        return m;
    }

    /** Widget properties from name, value pairs. */
    public static JSONObject props(String... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put(kv[i], kv[i + 1]);
        }
        return o;
    }

    /** Runs the main looper until the condition holds or twenty seconds pass. */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The client started as the launcher starts it, its entry page shown. */
    public static StartUpActivity start() throws InterruptedException {
        StartUpActivity activity = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        assertNotNull("entry page shown", waitFor(() ->
                findText(activity.getWindow().getDecorView(), "欢迎使用移动办公客户端") != null) ? "" : null);
        return activity;
    }

    /** The JSON a page passes for a method call: {"method": ..., "value": ...}. */
    public static String call(String method, Object value) {
        JSONObject c = new JSONObject();
        c.put("method", method);
        if (value != null) {
            c.put("value", value);
        }
        return c.toJSONString();
    }

    /** Makes a native object as Emp's scripts do, with the given properties. */
    public static String createObject(EmpBridge bridge, String id, String model, JSONObject props) {
        JSONObject content = props == null ? new JSONObject() : props;
        JSONObject info = new JSONObject();
        info.put("model", model);
        content.put("constructionInfo", info);
        JSONObject m = new JSONObject();
        m.put("modelId", id);
        m.put("content", content);
        return bridge.createNativeObject(m.toJSONString());
    }

    /** Lets the page's script keep what a native callback passes it, under the event's name. */
    public static void listen(BaseActivity page, String event) {
        page.getJavascriptEngine().evaluate("Emp.on('" + event + "', function () {"
                + " jstojava('setContextValue', '" + event + "', JSON.stringify(Array.prototype.slice.call(arguments))); });");
    }

    public static String heard(EmpBridge bridge, String event) {
        return bridge.getContextValue(event);
    }

    /** Sends one touch event at (x, y) of v, as a finger does. */
    public static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
