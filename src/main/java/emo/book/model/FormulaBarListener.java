package emo.book.model;

import emo.ss.beans.formulabar.FTextArea;
import emo.ss.embed.SheetView;

/**
 * FormulaBarListener - the spreadsheet's formula bar as the rest of the spreadsheet reaches it:
 * its address box (editing or not), its formula text, the table it shows, and the refresh of its
 * state.
 */
public interface FormulaBarListener {
    boolean isAddressEditing();

    void stopAddressEditing();

    void refreshBarStatus(int mode);

    FTextArea getFormula();

    SheetView getTable();

    void insertFunctionName();
}
