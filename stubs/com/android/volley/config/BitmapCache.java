// Stand-in for the client's own build of Volley (com.android.volley with its config package and the
// extra NetworkImageView members; the Volley on Maven Central lacks them): a request queue with a
// disk cache, an image loader over a memory cache, and a NetworkImageView that loads through them.
package com.android.volley.config;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import java.util.Map;

/** Memory cache of bitmaps, bounded by their byte size (8 MiB unless setMaxSize says otherwise). */
public class BitmapCache implements ImageLoader.ImageCache {
    private LruCache<String, Bitmap> cache = make(8 * 1024 * 1024);

    private static LruCache<String, Bitmap> make(int bytes) {
        return new LruCache<String, Bitmap>(Math.max(1, bytes)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public synchronized void setMaxSize(int bytes) {
        LruCache<String, Bitmap> next = make(bytes);
        for (Map.Entry<String, Bitmap> e : cache.snapshot().entrySet()) {
            next.put(e.getKey(), e.getValue());
        }
        cache = next;
    }

    @Override
    public synchronized Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public synchronized void putBitmap(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            cache.put(url, bitmap);
        }
    }

    public synchronized void remove(String url) {
        cache.remove(url);
    }

    public synchronized void clear() {
        cache.evictAll();
    }

    public synchronized Map<String, Bitmap> getSnapshot() {
        return cache.snapshot();
    }
}
