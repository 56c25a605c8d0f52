/*
 * Tracks, for the view identified by anchorViewId, which workbook sheet is active and which sheets
 * are multi-selected, and tells registered SheetChangeListeners when the active sheet changes.
 * Callers pass sheet indexes; the class turns them into sheet IDs through the Workbook and stores
 * IDs, then turns them back into indexes on request. selectSheet records the active ID, moves the
 * workbook's anchor, activates the sheet and fires a type 0 event. dispose drops every reference,
 * so no other method except removeSelectionListener may be called after it.
 */
package emo.ss.beans.tabbar;

import com.javax.swing.event.EventListenerList;

import emo.book.model.SheetChangeEvent;
import emo.book.model.SheetChangeListener;
import emo.book.model.SheetModel;
import emo.book.model.SheetView;
import emo.book.model.Workbook;

public class SheetSelection implements SheetModel {

    /**
     * ID of the sheet last passed to selectSheet, looked up by kind and index; 0 until the first
     * call.
     */
    private int selectedSheetId;
    private Workbook sheetManager;
    private EventListenerList listenerList = new EventListenerList();
    /**
     * Holds sheet IDs rather than indexes; it is empty after construction and null after dispose.
     */
    private int[] selectedSheets;
    /**
     * Fixed by the constructor from the anchor value and passed with every index-to-ID lookup.
     */
    private byte sheetKind;
    private int anchorViewId;
    /**
     * True only while selectSheet is activating the sheet and dispatching its event, so code
     * reading it can tell that the change came from selectSheet.
     */
    boolean switching;

    public SheetSelection(Workbook book, int anchor) {
        sheetManager = book;
        anchorViewId = anchor;
        // views in this ID range use sheet kind 10
        sheetKind = anchor >= 465537 && anchor <= 475536 ? (byte) 10 : (byte) 0;
        selectedSheets = new int[0];
    }


    /**
     * EventListenerList keeps a flat array of (class, listener) pairs, so the loop steps by two
     * from the end and calls listeners in reverse order of registration, skipping entries of other
     * classes.
     */
    private void dispatchEvent(SheetChangeEvent e) {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == SheetChangeListener.class) {
                SheetChangeListener l = (SheetChangeListener) listeners[i + 1];
                l.onRangeChanged(e);
            }
        }
    }

    @Override
    public void selectSheet(int index) {
        selectedSheetId = sheetManager.getSheetID(sheetKind, index);
        sheetManager.setAnchorSheet(anchorViewId, index);
        switching = true;
        SheetView sheet = sheetManager.getSheetFromIndex(sheetKind, index);
        if (sheet != null) {
            sheet.activate();
        }
        notifyChange(0);
        switching = false;
    }

    public void addSelectionListener(SheetChangeListener l) {
        listenerList.add(SheetChangeListener.class, l);
    }

    /**
     * Each index becomes an ID, and only IDs above zero are kept, in their original order; for
     * example, indexes {0,2,5} giving IDs {3,0,7} leave {3,7}. A null array throws
     * NullPointerException at its length.
     */
    public void setSelectedSheets(int[] selectedSheets) {
        int n = selectedSheets.length;
        this.selectedSheets = new int[n];
        for (int i = 0; i < n; i++) {
            this.selectedSheets[i] = sheetManager.getSheetID(sheetKind, selectedSheets[i]);
        }

        int[] temp = new int[n];
        int m = 0;
        for (int i = 0; i < n; i++) {
            if (this.selectedSheets[i] > 0) {
                temp[m++] = this.selectedSheets[i];
            }
        }
        // Reached when the input was empty or nothing mapped to a positive ID, so the selection
        // falls back to one entry for the workbook's current sheet, and the workbook is told to
        // select that sheet for this view.
        if (m == 0) {
            this.selectedSheets = new int[1];
            this.selectedSheets[0] = sheetManager.getSheet().getSheetIndex();
            int index = sheetManager.getSheetIndex(sheetManager.getSheet().getSheetIndex());
            int[] indexes = new int[1];
            indexes[0] = index;
            sheetManager.setSelectSheetsIndex(indexes, anchorViewId, 0L);
        } else {
            this.selectedSheets = new int[m];
            System.arraycopy(temp, 0, this.selectedSheets, 0, m);
        }
    }

    public int[] getSelectedSheets() {
        // Returns the internal array, so a caller that writes into it changes the stored
        // selection.
        return selectedSheets;
    }

    protected void setAnchorViewId(int anchorViewId) {
        this.anchorViewId = anchorViewId;
    }

    public void removeSelectionListener(SheetChangeListener l) {
        // The null check lets this be called after dispose, which nulls the list.
        if (listenerList != null) {
            listenerList.remove(SheetChangeListener.class, l);
        }
    }

    /**
     * Each stored ID is mapped back through the workbook when this is called, not when the
     * selection was stored.
     */
    public int[] getSelectedSheetIndexes() {
        int[] result = new int[selectedSheets.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = sheetManager.getSheetIndex(selectedSheets[i]);
        }
        return result;
    }

    public int getSelectedSheetId() {
        return selectedSheetId;
    }


    public void notifyChange(int type) {
        // The event carries this object as its source, the caller's type, and the workbook's
        // active view ID read at dispatch time.
        dispatchEvent(new SheetChangeEvent(this, type, sheetManager.getActiveViewID()));
    }

    public void dispose() {
        // References are cleared first and every SheetChangeListener is then removed before the
        // list itself is dropped.
        selectedSheets = null;
        sheetManager = null;
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == SheetChangeListener.class) {
                listenerList.remove(SheetChangeListener.class, (SheetChangeListener) listeners[i + 1]);
                listeners[i + 1] = null;
            }
        }
        listenerList = null;
    }
}
