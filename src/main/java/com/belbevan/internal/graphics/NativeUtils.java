package com.belbevan.internal.graphics;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Helper calls for java.awt.Graphics methods.
 *
 */
public final class NativeUtils {

    /**
     * A private constructor stops this class from being instantiated.
     * 
     */
    private NativeUtils() {
    }

    // Scrolling a canvas area is not supported; always reports failure.
    public static boolean nativeScrollRect(Canvas canvas, Rect rect, int dx, int dy) {
        // Callers must fall back to repainting the area, since no pixels are moved.
        return false;
    }

}
