package emo.ss1.attr;

import emo.ss.model.SheetRangeHelper;

/**
 * Gives the range helper of the registered model services: one per service holder, built on
 * first use and dropped with the holder.
 */
public final class HelperHolder {

    private HelperHolder() {
    }

    /** The shared range helper (with its range clipboard and buffers). */
    public static SheetRangeHelper instance() {
        return ModelServices.getCellModel();
    }
}
