package com.javax.swing;

import com.android.a.a.ae;

/*
 * Stands in for the Swing port's utilities (javax.swing.SwingUtilities): rectangle arithmetic, and
 * invokeLater on the Android main thread.
 */
public class SwingUtilities {

    private static android.os.Handler mainHandler;

    private SwingUtilities() {
    }

    /** Runs the task on the main (UI) thread, after the events already queued there. */
    public static void invokeLater(Runnable doRun) {
        synchronized (SwingUtilities.class) {
            if (mainHandler == null) {
                mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
            }
        }
        mainHandler.post(doRun);
    }

    public static boolean isEventDispatchThread() {
        return android.os.Looper.myLooper() == android.os.Looper.getMainLooper();
    }

    /**
     * The point (x, y) of source's coordinates in destination's coordinates (both measured on the
     * screen). A null source or destination stands for the screen itself.
     */
    public static com.android.a.a.ac convertPoint(android.view.View source, int x, int y,
            android.view.View destination) {
        int[] loc = new int[2];
        if (source != null) {
            source.getLocationOnScreen(loc);
            x += loc[0];
            y += loc[1];
        }
        if (destination != null) {
            destination.getLocationOnScreen(loc);
            x -= loc[0];
            y -= loc[1];
        }
        return new com.android.a.a.ac(x, y);
    }

    /** Intersects the rectangle (x, y, width, height) into dest and returns dest. */
    public static ae computeIntersection(int x, int y, int width, int height, ae dest) {
        int x1 = Math.max(x, dest.a);
        int x2 = Math.min(x + width, dest.a + dest.c);
        int y1 = Math.max(y, dest.b);
        int y2 = Math.min(y + height, dest.b + dest.d);
        dest.a = x1;
        dest.b = y1;
        dest.c = x2 - x1;
        dest.d = y2 - y1;
        if (dest.c < 0 || dest.d < 0) {
            dest.a = dest.b = dest.c = dest.d = 0;
        }
        return dest;
    }

    public static ae computeUnion(int x, int y, int width, int height, ae dest) {
        int x1 = Math.min(x, dest.a);
        int x2 = Math.max(x + width, dest.a + dest.c);
        int y1 = Math.min(y, dest.b);
        int y2 = Math.max(y + height, dest.b + dest.d);
        dest.a = x1;
        dest.b = y1;
        dest.c = x2 - x1;
        dest.d = y2 - y1;
        return dest;
    }

    /**
     * The parts of rectA that rectB does not cover, as up to four rectangles that do not overlap:
     * the band above rectB, the parts left and right of it, and the band below it.
     */
    public static ae[] computeDifference(ae rectA, ae rectB) {
        if (rectB == null || !rectA.intersects(rectB) || isRectangleContainingRectangle(rectB, rectA)) {
            return new ae[0];
        }
        java.util.List<ae> parts = new java.util.ArrayList<ae>(4);
        int ax2 = rectA.a + rectA.c, ay2 = rectA.b + rectA.d;
        int top = Math.max(rectA.b, rectB.b), bottom = Math.min(ay2, rectB.b + rectB.d);
        int left = Math.max(rectA.a, rectB.a), right = Math.min(ax2, rectB.a + rectB.c);
        if (top > rectA.b) {
            parts.add(new ae(rectA.a, rectA.b, rectA.c, top - rectA.b));
        }
        if (left > rectA.a) {
            parts.add(new ae(rectA.a, top, left - rectA.a, bottom - top));
        }
        if (right < ax2) {
            parts.add(new ae(right, top, ax2 - right, bottom - top));
        }
        if (bottom < ay2) {
            parts.add(new ae(rectA.a, bottom, rectA.c, ay2 - bottom));
        }
        return parts.toArray(new ae[parts.size()]);
    }

    /** Whether a contains all of b. */
    public static boolean isRectangleContainingRectangle(ae a, ae b) {
        return a.a <= b.a && a.a + a.c >= b.a + b.c && a.b <= b.b && a.b + a.d >= b.b + b.d;
    }
}
