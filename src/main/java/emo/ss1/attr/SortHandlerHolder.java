package emo.ss1.attr;

import emo.ss.model.named.SortHandler;

/**
 * Holds the one sort handler of the application; it is made on first use.
 */
public final class SortHandlerHolder {

    private static SortHandler instance;

    private SortHandlerHolder() {
    }

    public static synchronized SortHandler getInstance() {
        if (instance == null) {
            instance = new SortHandler();
        }
        return instance;
    }
}
