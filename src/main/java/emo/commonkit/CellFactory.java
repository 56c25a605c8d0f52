package emo.commonkit;

import emo.book.model.CellAttribute;
import emo.book.model.CellStyle;

/**
 * CellFactory - gives the cells and cell styles a sheet stores. Equal cells and styles share one
 * instance, taken from the pool in {@link CellCache}.
 */
public final class CellFactory {

    private CellFactory() {
    }

    /** A cell holding value and no style of its own. */
    public static CellAttribute getCell(Object value) {
        return CellCache.getCell(value);
    }

    /** A cell holding value with the style number attrIndex. */
    public static CellAttribute getCellWithAttr(Object value, int attrIndex) {
        return CellCache.getCellWithAttr(value, attrIndex);
    }

    /** A row or column style with the given colour, format, alignment and flags. */
    public static CellStyle getStyle(int color, int format, int alignment, int flag) {
        return CellCache.getStyle(color, format, alignment, flag);
    }
}
