package emo.book.model;

/**
 * CellChangeHandler - asked before a cell of a sheet is edited, and told when cells of an embedded
 * sheet have changed; it can be suspended while a batch of changes runs.
 */
public interface CellChangeHandler {
    void setSuspended(boolean suspended);

    /**
     * Whether the cell at row, column of the controller's sheet may take the content.
     */
    boolean onCellEdit(SheetView controller, int row, int column, Object content);

    void onCellsChanged(emo.ss.embed.EmbeddedSheetView controller, int nB, int nC);
}
