package emo.wp.view;

import emo.i.i.layout.LayoutView;

/**
 * The layout cache of one view (a linked range, a text frame): it counts the layout passes that
 * use it, so that the shared paragraph cache (AbstractView.paraCache) can let go of caches no pass
 * uses any more.
 */
public class LayoutCache {

    private final LayoutView view;
    private int useCount;

    private LayoutCache(LayoutView view) {
        this.view = view;
    }

    public static LayoutCache create(LayoutView view) {
        return new LayoutCache(view);
    }

    public LayoutView getView() {
        return view;
    }

    /** Marks the start of a layout pass over the view; each call is balanced by endUse. */
    public synchronized void beginUse() {
        useCount++;
    }

    public synchronized void endUse() {
        if (useCount > 0) {
            useCount--;
        }
    }

    public synchronized boolean isInUse() {
        return useCount > 0;
    }

    /**
     * Drops every cache from the shared paragraph cache, in use or not, so that the next passes
     * build their caches anew (a pass that holds one still balances it with endUse).
     */
    public static void invalidate() {
        synchronized (AbstractView.paraCache) {
            AbstractView.paraCache.clear();
        }
    }

    /** Drops from the shared paragraph cache the caches that no layout pass uses. */
    public static void releaseUnused() {
        synchronized (AbstractView.paraCache) {
            for (int i = AbstractView.paraCache.size() - 1; i >= 0; i--) {
                if (!AbstractView.paraCache.get(i).isInUse()) {
                    AbstractView.paraCache.remove(i);
                }
            }
        }
    }
}
