package emo.ss.beans.outline;

import app.doors.DoorsRecord;
import emo.book.model.Sheet;

import java.util.Vector;

/**
 * Puts an outline snapshot of an OutlineEditAction back into the sheet's record store: the three
 * header values into slots 2..4 and the spans from slot 5 on, under 217 (rows) or 218 (columns).
 */
final class DrawingState {

    private DrawingState() {
    }

    /** Undo restores the state captured when the edit was made (getEntries). */
    static void undo(DoorsRecord book, Sheet sheet, OutlineEditAction edit) {
        restore(sheet, edit.getEntries(), edit.isRowMode());
    }

    /** Redo restores the state loaded after the change (getSavedEntries). */
    static void redo(DoorsRecord book, Sheet sheet, OutlineEditAction edit) {
        restore(sheet, edit.getSavedEntries(), edit.isRowMode());
    }

    // choice: only the outline slots are restored; the hidden flags kept in the edit are not
    // written back (the lines' hidden state has its own undo records).
    private static void restore(Sheet sheet, Vector entries, boolean rowMode) {
        if (sheet == null || entries == null || entries.size() < 3) {
            return;
        }
        DoorsRecord store = sheet.getStore();
        int key = rowMode ? 217 : 218;
        Object count = store.getRaw(key, 2);
        int oldSpans = count instanceof Integer ? ((Integer) count).intValue() : 0;
        for (int i = oldSpans + 4; i >= 2; i--) {
            store.setValue(key, i, (Object) null);
        }
        for (int i = 0; i < 3; i++) {
            Object entry = entries.get(i);
            store.setValue(key, i + 2, entry instanceof int[] ? ((int[]) entry).clone() : entry);
        }
        for (int i = 3, n = entries.size(); i < n; i++) {
            store.setValue(key, i + 2, ((OutlineSpan) entries.get(i)).toArray());
        }
    }
}
