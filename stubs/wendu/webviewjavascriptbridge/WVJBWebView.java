// Stand-in for the WebView JavaScript bridge library's wendu.webviewjavascriptbridge.WVJBWebView
// (not on Maven Central): a WebView whose page calls registered Java handlers through
// window.WVJBInterface.call(name, data, callbackId); each handler's answer goes back to the page
// as WVJBInterface.onResult(callbackId, result).
package wendu.webviewjavascriptbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Only the page-to-Java direction is here; the library's WVJBWebView also has callHandler, for
 * Java to call handlers that the page registers.
 */
public class WVJBWebView extends WebView {

    public interface WVJBResponseCallback<T> {
        void onResult(T data);
    }

    public interface WVJBHandler<T, R> {
        void handler(T data, WVJBResponseCallback<R> callback);
    }

    private final Map<String, WVJBHandler> handlers = new HashMap<>();

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WVJBWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void call(String name, String data, final String callbackId) {
                post(() -> dispatch(name, data, callbackId));
            }
        }, "WVJBInterface");
    }

    @SuppressWarnings("unchecked")
    void dispatch(String name, String data, final String callbackId) {
        WVJBHandler handler = handlers.get(name);
        if (handler == null) {
            return;
        }
        handler.handler(data, new WVJBResponseCallback<Object>() {
            @Override
            public void onResult(Object result) {
                String js = "window.WVJBInterface && WVJBInterface.onResult && WVJBInterface.onResult("
                        + JSONObject.quote(callbackId) + "," + JSONObject.quote(String.valueOf(result)) + ")";
                evaluateJavascript(js, null);
            }
        });
    }

    public void registerHandler(String name, WVJBHandler handler) {
        handlers.put(name, handler);
    }

    public void removeHandler(String name) {
        handlers.remove(name);
    }
}
