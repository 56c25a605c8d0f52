package com.syrotro.thumbnail;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.syrotro.cache.ThumbnailCache;
import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfiumCore;

/**
 * Puts page thumbnails into image views: from the thumbnail cache when there, else rendered by
 * PdfiumCore and cached.
 */
public class ThumbnailLoader {

    private static ThumbnailLoader instance;

    public static synchronized ThumbnailLoader getInstance() {
        if (instance == null) {
            instance = new ThumbnailLoader();
        }
        return instance;
    }

    public ThumbnailCache getCache() {
        return ThumbnailCache.getInstance();
    }

    /**
     * Renders page pageIndex at width x height (unless the cache holds it at that size) and shows
     * it in view.
     */
    public void loadThumbnail(ImageView view, PdfiumCore core, PdfDocument document, String prefix,
                              int pageIndex, int width, int height) {
        Bitmap bitmap = getCache().getThumbnail(prefix, pageIndex);
        if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            if (width <= 0 || height <= 0) {
                return;
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            core.openPage(document, pageIndex);
            core.renderPageBitmap(document, bitmap, pageIndex, 0, 0, width, height);
            getCache().putThumbnail(prefix, pageIndex, bitmap);
        }
        view.setImageBitmap(bitmap);
    }
}
