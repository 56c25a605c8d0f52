/*
 * Shows a local HTML or MHT file in a TouchWebView that fills this frame. openDocument checks the
 * file's first lines for mail-style headers. MHT input is converted by Html2MHTCompiler.mht2html
 * into an .html file in the cache directory; any other file is copied there unchanged.
 * setupWebView then sets up zoom and touch handling, guesses the text encoding and loads that
 * copy, and ProgressChromeClient dismisses the shared progress dialog. release destroys the
 * WebView and deletes the copy, so it relies on openDocument having set htmlPath.
 */
package emo.web;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.syrotro.office.IYozoApplication;

import emo.commonkit.i18n.encoding.NSDetector;
import emo.commonkit.i18n.encoding.NSICharsetDetectionObserver;
import emo.main.Html2MHTCompiler;
import emo.main.ProgressDialogUtil;
import emo.system.StoragePaths;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WebDocumentView extends FrameLayout {
    private String filePath;
    private TouchWebView webView;
    private IYozoApplication.OpenCallback openCallback;
    private String cacheDir;
    /**
     * Direction of the double-tap zoom cycle: true while stepping in toward 5x, false while
     * stepping back out to 1x.
     */
    private boolean canZoomIn = true;
    /**
     * Set by the detector's observer or by the all-ASCII shortcut; nothing resets them, so they
     * carry over between detections on this instance.
     */
    private boolean encodingKnown = false;
    private String encodingName = null;
    private String htmlPath;
    /**
     * Lets the dialog dismissal be posted only once per load; setupWebView resets it.
     */
    private boolean progressShown = false;
    private Handler handler = new Handler();
    private boolean pendingDismiss = false;

    public WebDocumentView(Context context, String path, IYozoApplication.OpenCallback callback) {
        super(context);

        openCallback = callback;

        filePath = path;

        webView = new TouchWebView(context);

        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        createCacheDir();
    }

    /**
     * Reads the file in 1 KB chunks and returns the charset that was reported, "ASCII" for pure
     * ASCII, the first probable charset, or null if there is none.
     */
    private String detectEncodingWith(File input, NSDetector det) throws IOException {
        NSICharsetDetectionObserver obs = new NSICharsetDetectionObserver() {
            @Override
            public void notify(String charset) {
                encodingKnown = true;
                encodingName = charset;
            }
        };

        det.init(obs);

        BufferedInputStream imp = new BufferedInputStream(new FileInputStream(input));
        byte[] buf = new byte[1024];
        int len;
        boolean done = false;
        boolean isAscii = true;

        while ((len = imp.read(buf, 0, buf.length)) != -1) {
            if (isAscii) isAscii = det.isAscii(buf, len);

            // Chunks reach the detector only from the first non-ASCII chunk onward, and only until
            // doIt reports it is done.
            if (!isAscii && !done) done = det.doIt(buf, len, false);
        }
        det.dataEnd();

        if (isAscii) {
            encodingName = "ASCII";
            encodingKnown = true;
        }

        if (!encodingKnown) {
            String[] prob = det.getProbableCharsets();

            if (prob.length > 0) encodingName = prob[0];
            else return null;
        }

        return encodingName;
    }

    /**
     * Deletes a file, or a directory's children and then the directory itself; any exception ends
     * deletion silently.
     */
    private void deleteRecursively(File file) {
        try {
            if (file.isFile()) {
                file.delete();
                return;
            }

            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files == null || files.length == 1) {
                    file.delete();
                }
                for (File child : files) {
                    deleteRecursively(child);
                }
                file.delete();
            }
        } catch (Exception e) {
        }
    }

    private void createCacheDir() {
        cacheDir = StoragePaths.getPath(6);
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            try {
                // mkdir creates only the last path component, so the parent directory must already
                // exist.
                dir.mkdir();
            } catch (Exception e) {
            }
        }
    }

    private void copyFileToHtml() throws IOException {
        File file = new File(filePath);
        String k = file.getName();
        // Example: report.htm becomes cacheDir/report.html. A name with no dot makes lastIndexOf
        // return -1 and substring throw, and openDocument's catch absorbs that, so nothing is
        // loaded.
        k = k.substring(0, k.lastIndexOf("."));
        k = k + ".html";
        htmlPath = cacheDir + File.separatorChar + k;
        File html = new File(htmlPath);
        if (html.exists()) {
            html.delete();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(filePath);
            out = new FileOutputStream(htmlPath);
            byte[] bytes = new byte[4096];
            int read = 0;
            while ((read = in.read(bytes)) != -1) {
                out.write(bytes, 0, read);
            }
        } catch (Exception e) {
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    private void setupWebView() {
        // LOAD_NO_CACHE makes each load read the freshly written copy.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadsImagesAutomatically(true);
        webView.setOnTouchScreenListener(new TouchWebView.TouchScreenListener() {
            @Override
            public void onTouchDown() {
            }

            @Override
            public void onTouchUp() {

            }

            @Override
            public void onSingleTap() {

            }

            @Override
            public void onDoubleTap() {

                // A double tap zooms in one step at a time until the scale reaches 5x, then zooms
                // out step by step until 1x. Example: at 4.5x a zoom-in that reaches 5x clears
                // canZoomIn, so the next double taps zoom out.
                if (webView.getScale() <= 1f) {
                    canZoomIn = true;
                }

                if (webView.getScale() < 5f && canZoomIn) {
                    webView.zoomIn();
                    if (webView.getScale() >= 5f) {
                        canZoomIn = false;
                    }
                } else {
                    webView.zoomOut();
                    if (webView.getScale() <= 1f) {
                        canZoomIn = true;
                    }
                }
            }
        });
        webView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consuming the long press stops the WebView's own long-press handling from
                // running.
                return true;
            }
        });
        webView.setWebChromeClient(new ProgressChromeClient());
        progressShown = false;
        // utf-8 survives only if detection throws; a null result from detection replaces it.
        String encoding = "utf-8";
        try {
            encoding = detectEncoding(new File(htmlPath));
        } catch (Exception e) {
        }
        webView.getSettings().setDefaultTextEncodingName(encoding);
        webView.loadUrl("file://" + htmlPath);
    }

    public String detectEncoding(File input) throws IOException {
        NSDetector det = new NSDetector();
        return detectEncodingWith(input, det);
    }

    public void openDocument() {

        boolean isMHT = false;
        File file = new File(filePath);
        BufferedReader reader = null;
        try {
            String gtr = "mime-version";
            String str = "from";
            String cnt = "content-type";
            String title = "subject";
            int emailCur = 5;

            reader = new BufferedReader(new FileReader(file));

            // The file is treated as MHT when at least two of its first five lines look like mail headers.
            String line;
            String lower;
            int emailcount = 0;
            while (--emailCur >= 0 && (line = reader.readLine()) != null) {
                // Only lines with a colon are tested, by substring on the lowercased text. For
                // example, "From: a" and "Content-Type: text/html" give two hits, enough to be
                // treated as MHT.
                if (line.indexOf(':') == -1) {
                    continue;
                }
                lower = line.toLowerCase();
                if (lower.indexOf(str) != -1 || lower.indexOf(gtr) != -1 || lower.indexOf(cnt) != -1 || lower.indexOf(title) != -1) {
                    emailcount++;
                }
            }
            if (emailcount >= 2) {
                isMHT = true;
            }
        } catch (Exception e) {
            // If reading fails, the file is handled as plain HTML and copied.
            isMHT = false;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            if (isMHT) {

                File f = new File(filePath);
                String k = f.getName();
                k = k.substring(0, k.lastIndexOf("."));
                k = k + ".html";
                htmlPath = cacheDir + File.separatorChar + k;
                File html = new File(htmlPath);
                if (html.exists()) {
                    html.delete();
                }
                Html2MHTCompiler.mht2html(filePath, htmlPath);

            } else {
                copyFileToHtml();
            }
            // Loading happens only when conversion or copying did not throw; any exception here is
            // swallowed and the view stays empty.
            setupWebView();
        } catch (Exception e) {
        }
    }

    class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The first progress above 30 percent posts a dismissal 200 ms later; progressShown
            // stops later updates from posting it again.
            if (newProgress > 30) {
                if (!progressShown) {
                    progressShown = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDialogUtil.Instance().dismissDlg();
                        }
                    }, 200);
                }
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    public void release() {
        if (webView != null) {
            webView.destroy();
        }
        File f = new File(htmlPath);
        if (f.exists()) {
            deleteRecursively(f);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView's history and consumes the key; with no history, the
        // default handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
