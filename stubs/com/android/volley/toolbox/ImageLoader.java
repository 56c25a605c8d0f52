// Stand-in for the client's own build of Volley (com.android.volley with its config package and the
// extra NetworkImageView members; the Volley on Maven Central lacks them): a request queue with a
// disk cache, an image loader over a memory cache, and a NetworkImageView that loads through them.
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.RequestQueue;

public class ImageLoader {
    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }

    public interface ImageListener {
        void onResponse(ImageContainer container, boolean isImmediate);

        void onErrorResponse(Exception error);
    }

    public static class ImageContainer {
        private Bitmap bitmap;
        private final String url;
        private volatile boolean cancelled;

        ImageContainer(Bitmap bitmap, String url) {
            this.bitmap = bitmap;
            this.url = url;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getRequestUrl() {
            return url;
        }

        public void cancelRequest() {
            cancelled = true;
        }
    }

    private final RequestQueue queue;
    private final ImageCache cache;
    private final Handler main = new Handler(Looper.getMainLooper());

    public ImageLoader(RequestQueue queue, ImageCache cache) {
        this.queue = queue;
        this.cache = cache;
    }

    /**
     * The image of url: from the memory cache at once, else from the disk cache or the network on
     * the queue's threads; useMemoryCache says whether the result is kept in memory.
     */
    public ImageContainer get(final String url, final ImageListener listener, final boolean useMemoryCache) {
        Bitmap cached = cache.getBitmap(url);
        if (cached != null) {
            ImageContainer c = new ImageContainer(cached, url);
            listener.onResponse(c, true);
            return c;
        }
        final ImageContainer c = new ImageContainer(null, url);
        listener.onResponse(c, true);
        queue.add(() -> {
            try {
                byte[] data = queue.getCache().get(url);
                if (data == null) {
                    data = queue.getStack().performRequest(url);
                    queue.getCache().put(url, data);
                }
                Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (b == null) {
                    throw new java.io.IOException("not an image: " + url);
                }
                if (useMemoryCache) {
                    cache.putBitmap(url, b);
                }
                main.post(() -> {
                    if (!c.cancelled) {
                        c.bitmap = b;
                        listener.onResponse(c, false);
                    }
                });
            } catch (Exception e) {
                main.post(() -> {
                    if (!c.cancelled) {
                        listener.onErrorResponse(e);
                    }
                });
            }
        });
        return c;
    }
}
