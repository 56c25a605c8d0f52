package emo.pg.animatic;

import java.util.Hashtable;

/**
 * The cache of animation path frames that AnimaticBuilder.buildShapes and buildCachedShapes
 * share (keyed by effect type and pass); the builder makes it on first use and sets it here.
 */
public final class LayoutSettings {

    private static Hashtable cache;

    private LayoutSettings() {
    }

    public static Hashtable getCache() {
        return cache;
    }

    public static void setCache(Hashtable table) {
        cache = table;
    }
}
