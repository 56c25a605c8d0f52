// Stand-in for the afinal library's HTTP part (not on Maven Central): downloads a URL to a file on
// a background thread with HttpURLConnection and reports to the callback on the main thread.
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpHandler<T> {
    private volatile boolean stopped;
    private final Handler main = new Handler(Looper.getMainLooper());

    HttpHandler() {
    }

    public void stop() {
        stopped = true;
    }

    public boolean isStop() {
        return stopped;
    }

    /** Resumes from the file's length when resume is set and the server answers 206. */
    @SuppressWarnings("unchecked")
    void download(String url, Map<String, String> headers, String target, boolean resume, AjaxCallBack<T> cb, int timeout) {
        main.post(cb::onStart);
        new Thread(() -> {
            File file = new File(target);
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(timeout);
                c.setReadTimeout(timeout);
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    c.setRequestProperty(h.getKey(), h.getValue());
                }
                long start = resume && file.exists() ? file.length() : 0;
                if (start > 0) {
                    c.setRequestProperty("Range", "bytes=" + start + "-");
                }
                int code = c.getResponseCode();
                if (code >= 400) {
                    int fc = code;
                    String message = c.getResponseMessage();
                    main.post(() -> cb.onFailure(new java.io.IOException("HTTP " + fc), fc, message));
                    return;
                }
                boolean append = start > 0 && code == 206;
                long total = c.getContentLengthLong() + (append ? start : 0);
                long done = append ? start : 0;
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        if (stopped) {
                            return;
                        }
                        out.write(buf, 0, n);
                        done += n;
                        long d = done;
                        // Progress is posted after every read with no rate limit, whereas afinal's
                        // callback gets onLoading only when progress is switched on, and at most
                        // once per its rate interval.
                        main.post(() -> cb.onLoading(total, d));
                    }
                }
                main.post(() -> cb.onSuccess((T) file));
            } catch (Exception e) {
                main.post(() -> cb.onFailure(e, 0, e.toString()));
            }
        }, "afinal-download").start();
    }
}
