package emo.ss.model.pivot2;

import app.doors.CellRange;
import emo.book.model.SheetDataProvider;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.doors.undo.CompoundEdit;
import emo.sheet.FunEvent;
import emo.sheet.FunctionHandler;

import java.util.Vector;

/**
 * The workbook's pivot group: function 14 of the book. It keeps every pivot table (a
 * SheetDataProvider, normally a BorderCalc) of the book in the order they were added, answers
 * which of them lie on a sheet and whether a range runs into one. Only one instance per workbook
 * is registered; a later instance built for a sheet adds the sheet's pivots to the registered one.
 */
public class BorderSpec implements FunctionHandler {
    /** The id under which the group is registered with the workbook. */
    public static final int FUNCTION_ID = 14;

    private Workbook workbook;
    private Vector<SheetDataProvider> providers = new Vector<SheetDataProvider>();

    /**
     * Creates the group for the book and registers it as the book's function 14.
     */
    public BorderSpec(Workbook book) {
        this.workbook = book;
        if (book != null) {
            book.registerFunListener(this);
        }
    }

    /**
     * Loads the pivots that the sheet stores as object ids under property (210, 6). When the book
     * already has a pivot group, the pivots go to that group and this instance stays unregistered.
     */
    public BorderSpec(SheetView sheet) {
        this.workbook = sheet.getWorkbook();
        BorderSpec group = (BorderSpec) workbook.getFunction(FUNCTION_ID);
        if (group == null) {
            workbook.registerFunListener(this);
            group = this;
        }
        Object ids = sheet.getSheetProperty(210, 6);
        if (ids instanceof int[]) {
            int[] objectIds = (int[]) ids;
            for (int i = 0; i < objectIds.length; i++) {
                group.add(new BorderCalc(sheet, objectIds[i], group));
            }
        }
    }

    /** Adds the provider once; a provider already in the group is not added again. */
    public void add(SheetDataProvider provider) {
        if (provider != null && !providers.contains(provider)) {
            providers.addElement(provider);
        }
    }

    /** Same as add: a pivot table registers itself with the group of its book. */
    public void register(SheetDataProvider provider) {
        add(provider);
    }

    /** Same as add: the sheet hands over a provider that was built outside the group. */
    public void setProvider(SheetDataProvider provider) {
        add(provider);
    }

    /** Takes the provider out of the group; returns whether it was there. */
    public boolean remove(SheetDataProvider provider) {
        return provider != null && providers.removeElement(provider);
    }

    /** All pivots of the book, or null when there is none. */
    public SheetDataProvider[] getEntries() {
        if (providers.isEmpty()) {
            return null;
        }
        SheetDataProvider[] result = new SheetDataProvider[providers.size()];
        providers.copyInto(result);
        return result;
    }

    public SheetDataProvider[] getAllTables() {
        return getEntries();
    }

    /** The pivots whose target is the given sheet, in group order, or null when there is none. */
    public SheetDataProvider[] getProviders(SheetView sheet) {
        Vector<SheetDataProvider> found = new Vector<SheetDataProvider>();
        for (int i = 0; i < providers.size(); i++) {
            SheetDataProvider provider = providers.elementAt(i);
            if (provider.getTarget() == sheet) {
                found.addElement(provider);
            }
        }
        if (found.isEmpty()) {
            return null;
        }
        SheetDataProvider[] result = new SheetDataProvider[found.size()];
        found.copyInto(result);
        return result;
    }

    /**
     * Makes the list the sheet's pivots: the group's pivots on the sheet that are not in the list
     * leave the group and those of the list join it. A null list leaves the sheet without pivots.
     */
    public void apply(SheetDataProvider[] list, SheetView sheet) {
        for (int i = providers.size() - 1; i >= 0; i--) {
            SheetDataProvider provider = providers.elementAt(i);
            if (provider.getTarget() != sheet) {
                continue;
            }
            boolean kept = false;
            for (int j = 0; list != null && j < list.length && !kept; j++) {
                kept = list[j] == provider;
            }
            if (!kept) {
                providers.removeElementAt(i);
            }
        }
        if (list != null) {
            for (int j = 0; j < list.length; j++) {
                add(list[j]);
            }
        }
    }

    public SheetDataProvider[] getTables(SheetView sheet) {
        return getProviders(sheet);
    }

    public SheetDataProvider[] getObjects(SheetView sheet) {
        return getProviders(sheet);
    }

    /**
     * True when a pivot on the sheet overlaps rows r1..r2 and columns c1..c2 (inclusive ends):
     * such a range may not be merged, sorted or otherwise changed in part.
     */
    public boolean hasConflict(SheetView sheet, int r1, int c1, int r2, int c2) {
        SheetDataProvider[] onSheet = getProviders(sheet);
        if (onSheet == null) {
            return false;
        }
        for (int i = onSheet.length - 1; i >= 0; i--) {
            if (PivotCellUtils.overlapsPivot(onSheet[i], r1, c1, r2, c2)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasBorderConflict(SheetView sheet, int r1, int c1, int r2, int c2) {
        return hasConflict(sheet, r1, c1, r2, c2);
    }

    @Override
    public void funChanged(FunEvent oper, CompoundEdit oldVal) {
        // Each pivot table follows the sheet's changes itself; a pivot whose sheet has been
        // closed (no target any more) leaves the group.
        for (int i = providers.size() - 1; i >= 0; i--) {
            if (providers.elementAt(i).getTarget() == null) {
                providers.removeElementAt(i);
            }
        }
    }

    @Override
    public void dispose() {
        for (int i = providers.size() - 1; i >= 0; i--) {
            providers.elementAt(i).dispose();
        }
        providers.clear();
    }

    @Override
    public Object canOperate(FunEvent oper, boolean con, int csType) {
        // The group never vetoes an operation; range checks go through hasConflict.
        return null;
    }

    @Override
    public void checkViewStatus(SheetView csd, CellRange[] cs, int code, int funID) {
    }

    /**
     * Writes the object ids of each sheet's pivots back under property (210, 6); a sheet
     * without pivots gets null there.
     */
    @Override
    public void save() {
        if (workbook == null) {
            return;
        }
        for (SheetView sheet : workbook.getSheetVector()) {
            if (sheet.getSheetProperty(210, 6) == null && getProviders(sheet) == null) {
                continue;
            }
            SheetDataProvider[] onSheet = getProviders(sheet);
            int[] ids = null;
            if (onSheet != null) {
                ids = new int[onSheet.length];
                for (int i = 0; i < onSheet.length; i++) {
                    ids[i] = onSheet[i].getSize();
                }
            }
            sheet.setSheetProperty(210, 6, ids);
        }
    }

    @Override
    public int getFunID() {
        return FUNCTION_ID;
    }

    /**
     * The pivot table of the pane's active sheet that holds the pane's active cell, or null.
     */
    public SheetDataProvider resolveFor(emo.ss.embed.SheetView pane) {
        SheetView sheet = pane.getActiveSheet();
        return sheet == null ? null : PivotCellUtils.findPivotAt(sheet, sheet.getActiveRow(), sheet.getActiveColumn());
    }
}
