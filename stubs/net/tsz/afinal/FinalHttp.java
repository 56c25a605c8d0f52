// Stand-in for the afinal library's HTTP part (not on Maven Central): downloads a URL to a file on
// a background thread with HttpURLConnection and reports to the callback on the main thread.
package net.tsz.afinal;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;
import net.tsz.afinal.http.HttpHandlers;

import org.apache.http.conn.ssl.SSLSocketFactory;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class FinalHttp {
    private final Map<String, String> headers = new LinkedHashMap<>();
    private int timeout = 30000;
    private SSLSocketFactory sslSocketFactory;

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void configTimeout(int t) {
        timeout = t;
    }

    /** Kept for the caller; connections use the platform's TLS settings. */
    public void configSSLSocketFactory(SSLSocketFactory factory) {
        sslSocketFactory = factory;
    }

    public HttpHandler<File> download(String url, AjaxParams params, String target, boolean isResume,
                                      AjaxCallBack<File> callBack) {
        return HttpHandlers.start(url, headers, target, isResume, callBack, timeout);
    }
}
