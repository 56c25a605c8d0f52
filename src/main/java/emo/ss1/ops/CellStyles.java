package emo.ss1.ops;

import emo.book.model.LibSet;
import emo.book.model.SheetView;
import emo.style.TextStyle;
import emo.wp.table.model.CellFormat;

/**
 * The format of a sheet cell, read from the book's style library.
 */
public final class CellStyles {

    private CellStyles() {
    }

    /**
     * The cell's format: the library style at the cell's style index, with the lock flag the
     * style sets (cells are locked unless their style unlocks them).
     */
    public static CellFormat getFormat(LibSet library, SheetView sheet, int row, int column) {
        CellFormat format = new CellFormat();
        TextStyle style = library == null ? null : library.cellAt(sheet.getCellAttrIndex(row, column));
        if (style != null) {
            format.mergeFrom(style);
            // The cell lock is the style's spacingBefore (StyleAttrCache.unpackFlags, SheetSearcher).
            if (style.hasSpacingBefore) {
                format.locked = style.spacingBefore;
            }
        }
        return format;
    }
}
