package com.syrotro.d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.syrotro.cache.ThumbnailCache;
import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfiumCore;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Loads the page thumbnails of the PDF grid off the main thread. Each image view is tagged with
 * the key of the page it waits for (file path and page index); a load can be cancelled by that
 * key, and a finished load is shown only if the view still waits for the same page.
 */
public class PdfThumbLoader {

    private static PdfThumbLoader instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Future<?>> pending = new HashMap<>();

    public static synchronized PdfThumbLoader getInstance() {
        if (instance == null) {
            instance = new PdfThumbLoader();
        }
        return instance;
    }

    /** Shows page position of the document in view at width x height, from the cache when it holds it. */
    public void loadThumbnail(Context context, final ImageView view, final PdfiumCore core, final PdfDocument document,
                              final String filePath, final int position, final int width, final int height) {
        final String key = filePath + "#" + position;
        view.setTag(key);
        Bitmap cached = ThumbnailCache.getInstance().getThumbnail(filePath, position);
        if (cached != null && cached.getWidth() == width && cached.getHeight() == height) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageBitmap(null);
        if (width <= 0 || height <= 0) {
            return;
        }
        Runnable job = new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                synchronized (core) {
                    core.openPage(document, position);
                    core.renderPageBitmap(document, bitmap, position, 0, 0, width, height);
                }
                ThumbnailCache.getInstance().putThumbnail(filePath, position, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (pending) {
                            pending.remove(key);
                        }
                        if (key.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        };
        synchronized (pending) {
            Future<?> old = pending.remove(key);
            if (old != null) {
                old.cancel(false);
            }
            pending.put(key, executor.submit(job));
        }
    }

    /** Stops the load waiting under key, if it has not run yet. */
    public void cancelLoad(String key) {
        synchronized (pending) {
            Future<?> future = pending.remove(key);
            if (future != null) {
                future.cancel(false);
            }
        }
    }
}
