// Stand-in for the afinal library's HTTP part (not on Maven Central): downloads a URL to a file on
// a background thread with HttpURLConnection and reports to the callback on the main thread.
package net.tsz.afinal.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public final class HttpHandlers {
    private HttpHandlers() {
    }

    public static HttpHandler<File> start(String url, Map<String, String> headers, String target, boolean resume,
                                          AjaxCallBack<File> cb, int timeout) {
        HttpHandler<File> h = new HttpHandler<>();
        h.download(url, new LinkedHashMap<>(headers), target, resume, cb, timeout);
        return h;
    }
}
