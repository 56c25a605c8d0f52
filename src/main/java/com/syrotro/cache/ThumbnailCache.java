/*
 * A lazily created singleton wraps an LruCache that drops the least recently used thumbnails once
 * their total size passes the budget.
 */
package com.syrotro.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Page thumbnails kept in memory under "prefix:page" keys, within a budget of an eighth of the
 * heap.
 */
public class ThumbnailCache {

    private static ThumbnailCache instance;

    private final LruCache<String, Bitmap> cache;

    private ThumbnailCache() {
        // The budget is in bytes: a 256 MB heap limit gives 33554432, and the min keeps the int
        // cast from overflowing.
        int budget = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(budget) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static synchronized ThumbnailCache getInstance() {
        if (instance == null) {
            instance = new ThumbnailCache();
        }
        return instance;
    }

    /**
     * Prefix "doc" and page 3 give "doc:3".
     */
    private static String key(String prefix, int index) {
        return prefix + ":" + index;
    }

    public Bitmap getThumbnail(String prefix, int index) {
        return cache.get(key(prefix, index));
    }

    public void putThumbnail(String prefix, int index, Bitmap bitmap) {
        // Null bitmaps are skipped, since LruCache rejects null values.
        if (bitmap != null) {
            cache.put(key(prefix, index), bitmap);
        }
    }

    /** Forgets the page's thumbnail, after the page changed. */
    public void clearThumbnail(String prefix, int index) {
        cache.remove(key(prefix, index));
    }

    public void clear() {
        cache.evictAll();
    }
}
