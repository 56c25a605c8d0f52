package emo.book.model;

import emo.ss.beans.formulabar.FTextArea;
import emo.ss.embed.SheetView;

/**
 * FormulaBarListener - the spreadsheet's formula bar as the rest of the spreadsheet reaches it:
 * its address box (editing or not), its formula text, the table it shows, and the refresh of its
 * state.
 */
public interface FormulaBarListener extends app.table.action.CaretListener {
    boolean isAddressEditing();

    void stopAddressEditing();

    void refreshBarStatus(int mode);

    FTextArea getFormula();

    SheetView getTable();

    void insertFunctionName();

    /* Members of the formula bar that the rest of the program calls through this interface. */
    void cancelButtonClick();

    void clearField();

    void disPlayFormulaBorder();

    void editingStopped();

    void formulaSelect(long start, long end);

    emo.ss.d.dialog.BaseDialog getEditFunction();

    boolean getExtend();

    emo.ss.beans.formulabar.FormulaBarViewInteractive getFormulaBarViewInteractive();

    long getFormulaSelectionEnd();

    long getFormulaSelectionStart();

    emo.ss.beans.formulabar.FunctionListPane getFuncListPane();

    emo.ss.explain.FormulaBarView getMessagePanel();

    boolean isFormulaFocusOwner();

    boolean isFunctionNamesShowing();

    boolean isVisible();

    void processFuncListKey(android.view.KeyEvent event);

    void removeFormulaMessage(boolean clear);

    void setAddrLetter(String addrText);

    void setAddrText(String addrText);

    void setAddress(String address);

    void setEnable(int enable);

    void setFormula(String text);

    void setFormulaBar(int row, int column, String value);

    void setFormulaEditorText(String text);

    void setFormularLetter(String formulaText);

    void setMessagePanelShow(boolean messageShow);

    void setSelectRangeStr(String selectRangeStr);

    void showFormulaBarDialog(String text);

    boolean showFunctionNames(boolean show);

    void showOrHideFunctionNames();

    void updateUIStyle();
}
