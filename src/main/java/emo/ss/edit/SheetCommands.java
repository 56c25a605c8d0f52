package emo.ss.edit;

import emo.book.model.Sheet;

/**
 * Sheet commands run from prompts outside the tab bar. run follows the empty-password unprotect
 * that a fill over locked cells offers (FillOperation): the sheet is now editable.
 */
public final class SheetCommands {

    private SheetCommands() {
    }

    public static void run(Sheet sheet) {
        SheetProtectHelper.afterUnprotect(sheet);
    }
}
