package emo.ss.model;

import emo.book.model.CellAttribute;
import emo.book.model.SheetView;

/**
 * What a cell holds besides its shown value.
 */
public final class CellContentUtil {

    private CellContentUtil() {
    }

    /**
     * Whether the cell at row, column holds content of its own: a stored cell that is not blank,
     * or an object anchored to it. Merging such cells loses that content.
     */
    // choice: a non-blank stored cell or an object of the cell counts as content.
    public static boolean hasContent(SheetView sheet, int row, int column) {
        if (sheet == null) {
            return false;
        }
        CellAttribute cell = sheet.getCell(row, column);
        if (cell != null && !cell.isBlank()) {
            return true;
        }
        return sheet.getEditableFor(row, column) != null;
    }
}
