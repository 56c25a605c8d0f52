package emo.ss.model.layer.edit;

import emo.book.model.SheetDataProvider;
import emo.ss.embed.SheetView;

/**
 * PivotEditState - whether a pivot table of the spreadsheet is being edited, and which pivot
 * table (and on which table view). Selecting a cell of a pivot table switches editing to it;
 * selecting elsewhere, or protecting the sheet, ends it. When edits cannot be undone the
 * selection only records a request to edit the pivot table.
 */
public final class PivotEditState {

    private static final PivotEditState INSTANCE = new PivotEditState();

    private static boolean active;
    private static SheetDataProvider provider;
    private static SheetView table;

    /** Pivot table (and view) whose editing was asked for but not started. */
    private SheetDataProvider requestedProvider;
    private SheetView requestedTable;

    private PivotEditState() {
    }

    public static PivotEditState getInstance() {
        return INSTANCE;
    }

    public static boolean isActive() {
        return active;
    }

    /** Turns editing on or off; the pivot table being edited is kept (see deactivate). */
    public static void setActive(boolean on) {
        active = on;
    }

    /** Ends editing and forgets the pivot table. */
    public static void deactivate() {
        active = false;
        provider = null;
        table = null;
    }

    /** Edits another pivot table while editing is on. */
    public static void switchTo(SheetDataProvider pivot, SheetView view) {
        provider = pivot;
        table = view;
        active = true;
        INSTANCE.requestedProvider = null;
        INSTANCE.requestedTable = null;
    }

    /**
     * Binds editing to a pivot table that was (re)built. Editing that is off stays off unless
     * activate is true.
     */
    public static void refresh(SheetDataProvider pivot, SheetView view, boolean activate) {
        if (active || activate) {
            switchTo(pivot, view);
        }
    }

    /** The pivot table being edited, or null. */
    public static SheetDataProvider getProvider() {
        return provider;
    }

    /** The table view of the pivot table being edited, or null. */
    public static SheetView getTable() {
        return table;
    }

    /** Records a request to edit pivot on view without switching editing to it. */
    public void requestEdit(SheetDataProvider pivot, SheetView view) {
        requestedProvider = pivot;
        requestedTable = view;
    }

    public SheetDataProvider getRequestedProvider() {
        return requestedProvider;
    }

    public SheetView getRequestedTable() {
        return requestedTable;
    }
}
