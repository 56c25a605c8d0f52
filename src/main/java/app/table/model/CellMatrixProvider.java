/*
 * Exposes table cells as a two-dimensional array of CopyContext objects.
 */
package app.table.model;

import emo.doc.model.CopyContext;

public interface CellMatrixProvider {

    CopyContext[][] getCells();
}
