package app.table.model;

import emo.book.text.model.CopyContext;

/**
 * Two-dimensional copy context for a table's cells.
 */
public interface CellMatrixProvider {

    CopyContext[][] getMatrix();
}
