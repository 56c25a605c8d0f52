package emo.ss.model.named;

import emo.book.model.SheetView;
import emo.ss.model.data.DefinedName;

/**
 * A further source of names that NamedRangeManager asks after its own sheet and book tables and
 * before the table provider: keys are half-width and lower-cased, as the manager's.
 */
public interface DrawingState {

    /** The name known under key for the sheet, or null. */
    DefinedName lookupRange(SheetView sheet, String key);

    /** A name that covers exactly rows startRow..endRow and columns startCol..endCol, or null. */
    DefinedName lookupRangeAt(SheetView sheet, int startRow, int startCol, int endRow, int endCol);

    /** Whether the name is taken for the sheet (for the whole book when sheet is null). */
    boolean containsRange(SheetView sheet, String name);
}
