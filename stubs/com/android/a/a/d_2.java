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

    /** The graphics that prepare marked: their next applyClip calls set the clip rather than narrow it. */
    private static final java.util.Map<p, Boolean> prepared = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<p, Boolean>());

    /**
     * Marks the graphics for drawing that narrows its clip and then gives back the clip it had:
     * from now on applyClip sets the clip it is given (the graphics goes back to its saved state
     * to widen it) instead of narrowing to it.
     */
    public static void prepare(p g) {
        if (g != null) {
            prepared.put(g, Boolean.TRUE);
        }
    }

    /** The graphics' clip, to be given back to restoreShape. */
    public static Object saveShape(p g) {
        return save(g);
    }

    /** Sets back a clip that saveShape returned. */
    public static void restoreShape(p g, ag clip) {
        g.setClip(clip);
    }

    /** Narrows the clip to the rectangle. */
    public static void clipRect(p g, int x, int y, int width, int height) {
        g.clipRect(x, y, width, height);
    }

    /** Makes the area fully transparent (the pixels are cleared, not painted over). */
    public static void clear(q g, int x, int y, int width, int height) {
        h old = g.getComposite();
        g.setComposite(c_2.a);
        g.fillRect(x, y, width, height);
        g.setComposite(old);
    }

    /** Narrows the clip to the rectangle. */
    public static void applyBounds(q g, ae bounds) {
        g.clipRect(bounds.a, bounds.b, bounds.c, bounds.d);
    }

    /** applyClip for a clip that save returned. */
    public static void applyClip(p g, Object state) {
        applyClip(g, state instanceof ag ? (ag) state : null);
    }

    /** Narrows the clip to the shape; on a graphics that prepare marked, sets the clip to it. */
    public static void applyClip(p g, ag clip) {
        if (clip == null || prepared.containsKey(g)) {
            g.setClip(clip);
            return;
        }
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
