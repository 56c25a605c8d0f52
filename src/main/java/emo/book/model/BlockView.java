/*
 * Declares the formula bar that sits around a spreadsheet view. It exposes the SheetTable, the
 * FTextArea formula field, the function list pane, the edit-function dialog and the message panel.
 * It also takes calls that set the formula text, the address box and the formula selection, enable
 * the bar, and show or hide the list of function names.
 */
package emo.book.model;

import android.view.KeyEvent;

import emo.simpletext.control.WordSource;
import emo.ss.beans.formulabar.FTextArea;
import emo.ss.beans.formulabar.FormulaBarViewInteractive;
import emo.ss.beans.formulabar.FunctionListPane;
import emo.ss.d.dialog.BaseDialog;
import emo.ss.explain.FormulaBarView;
import emo.ss.view.SheetTable;

public interface BlockView {
    public SheetTable getTable();
    public FunctionListPane getFuncListPane();
    public FormulaBarViewInteractive getFormulaBarViewInteractive();
    public boolean isVisible();
    /**显示公式边框**/
    public void disPlayFormulaBorder();

    public void processFuncListKey(KeyEvent e);
    public boolean getExtend();
    public void setMessagePanelShow(boolean visable);

    public void editingStopped();

    public void cancelButtonClick();

    public void updateUIStyle();
	/**
	 * Takes the formula as a String, like setFormula and setFormularLetter do.
	 */
	public void setFormulaEditorText(String f);
	/**
	 * Takes an int status rather than a boolean flag.
	 */
	public void setEnable(int status);
    public boolean isFormulaFocusOwner();
    public boolean isAddressEditing();
    public void stopAddressEditing();
    public void removeFormulaMessage(boolean animate);
    public void refreshBarStatus(int invalideEditStatus);
    public void setFormula(String f);
    /**
     * Takes start and end as long values, the same type that getFormulaSelectionStart and
     * getFormulaSelectionEnd return.
     */
    public void formulaSelect(long start, long end);
    public void setFormulaBar(int end, int no, String address);
    /**
     * Receives the WordSource whose caret moved.
     */
    public void caretUpdate(WordSource source);

    public void clearField();
    public long getFormulaSelectionEnd();
    public long getFormulaSelectionStart();
    public void insertFunctionName();
    /**
     * 更新名称框名称
     */
    public void setAddrText(String s);

    public void setFormularLetter(String formular);
    public void setAddrLetter(String addr);
    /**显示或隐藏函数列表
     */
    public boolean showFunctionNames(boolean show);
    /**
     * 是否显示函数列表
     */
    public boolean isFunctionNamesShowing();
    /**
     * 显示或者隐藏函数列表
     */
    public void showOrHideFunctionNames();

    public void setSelectRangeStr( String text );
    /**
     * Returns the edit-function dialog as a BaseDialog.
     */
    public BaseDialog getEditFunction();

    public FormulaBarView getMessagePanel();

    public void setAddress(String string);

    public FTextArea getFormula();

	/**
	 * Takes a String to show in a formula bar dialog.
	 */
	public void showFormulaBarDialog(String s);

}
