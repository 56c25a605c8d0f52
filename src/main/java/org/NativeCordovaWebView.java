/*
 * Hosts an Apache Cordova web view as a widget model. creatUi builds the view from the parsed
 * config and its plugins, hands the Cordova interface to the activity, and exposes a JavaScript
 * bridge named Emp. render then applies the widget's properties (background, url, inline data,
 * value and zoom) to that view, so creatUi must run before render or any setter that uses
 * nativeView. A broadcast receiver registered in creatUi turns process events into callbacks named
 * after the model id.
 */
package org;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.http.SslError;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.bridge.BaseCapacityBridge;
import com.peldelia.emp.client.core.component.downfile.DownFile;
import com.peldelia.emp.client.core.component.downfile.DownFileProcess;
import com.peldelia.emp.client.core.component.net.ConnCookie;
import com.peldelia.emp.client.core.component.net.imple.CookieStoreManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;
import org.apache.http.client.CookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

public class NativeCordovaWebView extends BaseWidgetModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private WebView nativeView = null;
    private WebProcessEventBroadcast receiver = null;

    public NativeCordovaWebView(BaseActivity activity) {
        super(activity);
    }

    /**
     * Script passed from the page through the Emp bridge is evaluated by the activity's JavaScript
     * engine.
     */
    public class JavascriptHandler {

        @JavascriptInterface
        public void execute(String script) {
            (context instanceof BaseActivity ? context.getJavascriptEngine() : null).evaluate(script);
        }

    }

    @Override
    public void creatUi() {
        // 添加 广播接收
        IntentFilter intentFilter = new IntentFilter();
        // Only broadcasts with this action reach the receiver.
        intentFilter.addAction("cordovaWebProcessEvent");
        receiver = new WebProcessEventBroadcast();

        context.registerReceiver(receiver, intentFilter);


        // Preferences from the parsed config choose the web view engine and plugins. init must
        // follow engine creation, and the interface is stored on the activity so that plugins can
        // reach it.
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(this.context);
        CordovaPreferences preferences = parser.getPreferences();
        CordovaWebViewImpl cordovaWebView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(this.context, preferences));
        nativeView = cordovaWebView.getWebView();
        ArrayList<PluginEntry> pluginEntries = parser.getPluginEntries();
        CordovaInterfaceImpl cordovaInterface = new CordovaInterfaceImpl(this.context);
        cordovaWebView.init(cordovaInterface, pluginEntries, preferences);
        this.context.cordova = cordovaInterface;

        setNativeWidget(nativeView);
        // Page script sees this object as Emp, and only its methods marked @JavascriptInterface
        // can be called.
        nativeView.addJavascriptInterface(new JavascriptHandler(), "Emp");
    }

    private class WebProcessEventBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String eventType = intent.getStringExtra("eventType");
            // Only the onFinished event is forwarded, as a callback named model id + onFinished
            // with an empty argument.
            if (eventType.equals("onFinished")) {
                EventManager.callBack((Activity) nativeView.getContext(), getModelId() + "onFinished", "");
            }
        }

    }

    /**
     * Returns the Content-Disposition header when there is one, otherwise the path of the final
     * URL. It returns null for a null or empty address, and "" when the URL is malformed or the
     * connection fails.
     */
    private String getReallyFileName(String httpPath) {
        URL aURL;
        HttpURLConnection conn = null;
        String attachFileName = "";
        try {
            if (null == httpPath || httpPath.length() < 1) {
                return null;
            }
            aURL = new URL(httpPath);
            conn = (HttpURLConnection) aURL.openConnection();

            conn.connect();
            // Reading the response code forces the request to complete, so the URL and headers
            // reflect the final response.
            conn.getResponseCode();
            URL url = conn.getURL(); // 得到转向后的URL地址
            attachFileName = conn.getHeaderField("Content-Disposition");
            if (null == attachFileName || attachFileName.length() < 1) {

                attachFileName = url.getFile();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != conn) {
                // The connection is released whether or not an exception was thrown.
                conn.disconnect();
            }
        }
        return attachFileName;
    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

            // Asks for confirmation first. On yes, the work moves to a new thread because the name
            // lookup does network I/O, which Android does not allow on the main thread.
            new AlertDialog.Builder(context).setTitle("正在准备下载并打开文件").setMessage("确定吗？").setPositiveButton("是", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //url 是下载的地址
                            String attachFileName = getReallyFileName(url);
                            // Keeps the text after the last slash and strips quotes and
                            // semicolons. Example: a final URL path /files/report.pdf gives
                            // report.pdf.
                            String name = attachFileName.substring(attachFileName.lastIndexOf("/") + 1);
                            name = name.replace("\"", "");
                            name = name.replace(";", "");
                            // The file is saved in the download directory under the cleaned name.
                            final String path = ResourceManager.getDownLoadDir() + name;

                            DownFile down = new DownFile(context, url, path, new DownFileProcess() {

                                @Override
                                public void onSuccess(File file) {

                                    // Each callback is named by the model id followed by the event
                                    // name, so the page can tell widgets apart.
                                    EventManager.callBack(context, getModelId() + "onSuccess", EventManager.getArgs(file.getName()));
                                    // After saving, the file is opened through the capacity bridge
                                    // with a JSON argument built from the saved path.
                                    new BaseCapacityBridge(context).openFile(JSONObject.parseObject("{file:{filename:'" + path + "'}}"));
                                }

                                @Override
                                public void onFailure(int code, String msg) {
                                    EventManager.callBack(context, getModelId() + "onFailure", msg, code);
                                }

                                @Override
                                public void loading(int count, int current) {
                                    Log4j.debug("正在下载：" + count + " " + current);
                                    EventManager.callBack(context, getModelId() + "loading", count, current);
                                }
                            });
                            down.start();

                        }
                    }).start();

                    // Shown right away while the name lookup and download go on in the background.
                    Toast.makeText(context, "正在下载文件，请稍后", Toast.LENGTH_SHORT).show();
                }
            }).setNegativeButton("否", null).show();

        }

    }

    // 解析cookie 存储到本地
    private void dealCookie(String actionUrl) {
        // Copies the web view's cookies for actionUrl into the store kept for that URL, splitting
        // the cookie string on ';' and each pair on '='.
        CookieStore cookieStore = CookieStoreManager.getCookieStore(actionUrl);

        String cookieString = CookieManager.getInstance().getCookie(actionUrl);
        Log.i("cookie", "webview加载完成后同步 cookie:" + cookieString);
        if (null == cookieString) {
            return;
        }
        try {
            String domain = new URL(actionUrl).getHost();
            String[] cookieValues = cookieString.split(";");
            for (int i = 0; i < cookieValues.length; i++) {
                String cookieStr = cookieValues[i];
                String[] keyValue = cookieStr.split("=");
                // A pair whose value contains '=' splits into more than two parts and is skipped.
                if (keyValue.length == 2) {
                    BasicClientCookie basicClientCookie = new BasicClientCookie(keyValue[0], keyValue[1]);
                    basicClientCookie.setDomain(domain);
                    String path = new URL(actionUrl).getPath();
                    if (path != null) {
                        // A URL path that starts with '/' gives index 0 and an empty result.
                        // Example: /app/login becomes "" and the cookie path "/".
                        if (path.indexOf("/") != -1) {
                            path = path.substring(0, path.indexOf("/"));
                        } else {
                            path = "";
                        }
                    }
                    basicClientCookie.setPath("/" + path);
                    cookieStore.addCookie(basicClientCookie);
                }
            }

        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void render() {
        // Properties are applied in this order, so value, which runs after url and loadData, can
        // load over them.
        super.render();
        setBackgroundImage(getProperty("backgroundImage"));
        setUrl(getProperty("url"));
        setLoadData(getProperty("loadData"));
        setValue(getProperty("value"));
        setScaleEnable(getProperty("enableScale"));
    }

    private void setScaleEnable(String scale) {
        if (!Tools.isStrEmpty(scale)) {
            boolean isScale = Boolean.parseBoolean(scale);
            nativeView.getSettings().setBuiltInZoomControls(isScale);
        }

    }

    public void setUrl(String url) {
        if (!Tools.isStrEmpty(url)) {
            // 以http或/开头为远程地址
            if (url.startsWith("http") || url.startsWith("/")) {
                // Remote addresses are resolved through the resource manager, then loaded with
                // synced cookies.
                setHttpUrl(ResourceManager.getRemoteSrc(url));
            } else {
                // 不是远程地址，取到本地路径
                String path = ResourceManager.getResourcePathFromSrcForWebview(url);
                // 如果browsurl中查找到路径则显示，否则使用assets中路径
                if (FileUtil.isFileExist(path.replace("file:", ""))) {
                    setLocalUrl(path);
                } else {
                    // When the file is not found locally, the path is mapped to the bundled assets
                    // instead.
                    setLocalUrl(ResourceManager.convertWebviewHtmlToAssetPath(path));
                }
            }
        }
    }

    @Override
    public void setBackgroundImage(String path) {
        if (Tools.isStrEmpty(path)) {
            return;
        }
        setProperty("backgroundImage", path);
        // A transparent color (0) is set first so that the drawable set next is what shows.
        this.nativeView.setBackgroundColor(0);
        nativeView.setBackgroundDrawable(ImageUtil.bitmap2Drawable(ImageUtil.getBitmapFromSrc(path)));
    }

    // 加载网页
    public void setHttpUrl(String url) {
        if (url != null) {
            // Cookies stored for the URL are pushed into the web view before loading, so the
            // request carries them.
            CookieStore cookieStore = CookieStoreManager.getCookieStore(url);
            ConnCookie.syncToWebview(context, cookieStore, url);
            nativeView.loadUrl(url);
            // 只加载url 方法
            setProperty("httpUrl", url);
        }

    }

    // js 执行方法
    public void execute(String execution) {
        // Runs the script in the current page through a javascript: URL.
        nativeView.loadUrl("javascript:" + execution);
    }

    // 加载本地html 或者 文件
    public void setLocalUrl(String url) {
        if (url != null) {
            nativeView.loadUrl(url);
            // 只加载url 方法
            setProperty("localUrl", url);
        }
    }

    public void setLoadData(String data) {
        if (null == data || "".equals(data)) {
            return;
        }
        // A null encoding makes loadData treat the data as plain text rather than base64; a reload
        // follows.
        nativeView.loadData(data, "text/html; charset=UTF-8", null);
        nativeView.reload();
    }

    public void stop() {
        nativeView.stopLoading();
    }

    public void refresh() {
        nativeView.reload();
    }

    public void goBack() {
        nativeView.goBack();
    }

    public void goForward() {
        nativeView.goForward();
    }

    // 设置值
    @Override
    public void setValue(String value) {
        if (value == null) {
            return;
        }
        // Values that start with http load as a page; anything else is shown as inline HTML.
        if (value.startsWith("http")) {
            setHttpUrl(value);
        } else {
            setLoadData(value);
        }
        super.setValue(value);
    }

    // 获取值
    @Override
    public String getValue() {
        // The page content is not read back, so the value can be set but not read here.
        return null;

    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 在当前的 webview 中跳转到新的 url
            view.loadUrl(url);
            // Returning true tells the WebView that the app handled the navigation itself.
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load instead of proceeding.
            handler.cancel();
        }

    }

}
