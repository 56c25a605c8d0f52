package com.android.a.a;

/*
 * Stands in for the AWT-style graphics port's clip helpers: save and restore a graphics' clip, and set
 * or narrow it, in the way the Canvas allows (from API 28 a Canvas clip can only narrow, so a wider clip
 * is set by going back to the saved state). Short-scheme members: a() whether that limit applies,
 * a(g) save, a(g, state) restore or set, a(g, x, y, w, h) set.
 */
public final class d_2 {

    private d_2() {
    }

    /** Whether the Canvas clip can only narrow (API 28 and later). */
    public static boolean a() {
        return android.os.Build.VERSION.SDK_INT >= 28;
    }

    public static boolean usesCanvasClip() {
        return a();
    }

    public static boolean isClipReplaceRestricted() {
        return a();
    }

    public static Object saveClip(p g) {
        return save(g);
    }

    /** Sets back a saved clip; the count of Canvas saves made since is not needed here. */
    public static void restoreClip(p g, Object state, int count) {
        restore(g, state);
    }

    public static boolean isClipReplaceUnsupported() {
        return a();
    }

    /** The graphics' clip, to be given back to restore. */
    public static Object save(p g) {
        return g.getClip();
    }

    public static Object a(p g) {
        return save(g);
    }

    public static Object saveState(p g) {
        return save(g);
    }

    /** Sets back a clip that save returned. */
    public static void restore(p g, Object state) {
        g.setClip(state instanceof ag ? (ag) state : null);
    }

    public static void a(p g, Object state) {
        restore(g, state);
    }

    public static void restoreState(p g, Object state) {
        restore(g, state);
    }

    public static void restoreClip(p g, Object state) {
        restore(g, state);
    }

    public static void setClip(p g, ag clip) {
        g.setClip(clip);
    }

    public static void a(p g, ag clip) {
        setClip(g, clip);
    }

    public static void setClip(p g, int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
    }

    public static void a(p g, int x, int y, int width, int height) {
        setClip(g, x, y, width, height);
    }

    public static void setClipBounds(p g, int x, int y, int width, int height) {
        setClip(g, x, y, width, height);
    }

    /** Narrows the clip to the shape. */
    public static void applyClip(p g, ag clip) {
        if (g instanceof q) {
            ((q) g).clip(clip);
        } else {
            ae r = clip.getBounds();
            g.clipRect(r.a, r.b, r.c, r.d);
        }
    }

    public static void clip(p g, ag clip) {
        applyClip(g, clip);
    }
}
