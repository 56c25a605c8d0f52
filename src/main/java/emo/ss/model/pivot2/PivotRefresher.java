package emo.ss.model.pivot2;

import emo.book.model.SheetDataProvider;
import emo.ss.embed.SheetView;
import emo.ss.model.layer.edit.PivotEditState;

/**
 * Brings a table view up to date after a pivot table was created or rebuilt (see the BorderCalc
 * constructor, which refreshes the active table after registering a new pivot table).
 */
public final class PivotRefresher {

    private PivotRefresher() {
    }

    /**
     * Rebinds pivot editing to the given pivot table when one is given, then redraws the view.
     * Reading the last argument as "redraw now" is a choice: the only caller passes true.
     */
    public static void refresh(SheetView table, SheetDataProvider pivot, boolean repaint) {
        if (table == null) {
            return;
        }
        if (pivot != null) {
            PivotEditState.refresh(pivot, table, false);
        }
        if (repaint) {
            table.postInvalidate();
        }
    }
}
