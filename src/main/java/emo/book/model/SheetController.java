package emo.book.model;

import android.view.View;

import emo.editor.control.ViewController;

import app.doors.CellRange;

import java.util.Vector;

/**
 * Controls a sheet: edit session, selection, styles, size and flags.
 */
public abstract interface SheetController {
	/**
	 * beginEdit should be paired with endEdit.
	 */
	public abstract void beginEdit();

	public abstract void endEdit();

	public abstract boolean isSelected();

	public abstract View getView();

	public abstract boolean isGridVisible();

	public abstract boolean isLocked();

	public abstract int getColumnCount();

	public abstract int getActiveRow2();

	public abstract boolean isItalic();

	public abstract void recalc();

	public abstract int getScale();

	public abstract String getName();

	public abstract boolean isDirty();

	public abstract int getZoom();

	abstract boolean isProtected();

	abstract int getRowCount();

	abstract boolean isEditing();
	/** Marks whether a cell edit is in progress. */
	abstract void setEditing(boolean editing);
	/** The active cell editor, or null when none is attached. */
	abstract ControlObject getSheet();

	abstract void setFormula(String formula);

	abstract void setGridVisible(boolean b);

	abstract void setLocked(boolean b);

	abstract void setItalic(boolean b);

	abstract void setBold(boolean b);

	abstract int getActiveColumn2();

	public abstract com.android.a.a.d.p.b getLayout(ViewController spd);

	public abstract void applyStyle(Vector cells, SheetView aStyle);

	/**
	 * Evaluates a formula with a style and mode constant, returning a double.
	 */
	public abstract double computeValue(String formula, SheetView aStyle, int SCONST);

	public abstract void setActiveRow(int i);

	public abstract void setSelection(SelectionListener spd);

	public abstract void addSelection(SelectionListener p);

	public abstract void setComment(String text);

	public abstract void setFlags(boolean flag, boolean x);

	public default void setTitle(String sheetName) {
		setFormula(sheetName);
	}

	public abstract void setLabel(String labelstr);

	public abstract void setNote(String text);

	public abstract void setHidden(boolean hidden);

	public abstract void setFrozen(boolean cell);

	public abstract void setColumns(int DM);

	public abstract void setRows(int DM);

	/**
	 * Sets rows and columns together.
	 */
	public abstract void setRowsAndColumns(int l, int c);

	public abstract void setStyleFlag(SheetView styleSheet, boolean SCONST);

	public abstract void setActiveStyle(SheetView style);

	

	public abstract boolean fitToCell(PivotModel pivotModel, int flags);

	public default void setListener(ControlObject ft) {
		setActiveSheet(ft);
	}

	public default ControlObject getListener() {
		return getSheet();
	}

	public abstract void setStyleName(SheetView bs, String name);

	public abstract void setStyleAt(SheetView style, int x);

	public default void refresh() {
		refreshAll();
	}

	public default void clearSelection() {
		setRangeSelecting(false);
	}

	/**
	 * Release the sheet with dispose when it is no longer used.
	 */
	public default void dispose() {
		endEdit();
	}

	public default int getSheetIndex() {
		return getRowCount();
	}

	public abstract void setSelected(boolean b);

	public default void setDirty(boolean b) {
		setEditable(b);
	}

	/** The view of the active cell editor (an STWord while a cell is edited), or null. */
	public abstract View getActiveView();

	/** Marks that the keyboard is selecting a range (Shift+arrows, or picking a reference). */
	public abstract void setRangeSelecting(boolean selecting);

	public abstract void setRangeSelectionFlag(boolean selecting);

	public abstract boolean isRangeSelecting();

	/** True when keyboard extension moves the anchor end of the selection instead of its far end. */
	public abstract boolean isReverseDirection();

	public abstract void setReverseDirection(boolean reverse);

	/** The active cell editor, or null when none is a cell editor. */
	public default CellEditor getCurrentCellEditor() {
		ControlObject editor = getSheet();
		return editor instanceof CellEditor ? (CellEditor) editor : null;
	}

	/** The active editor control (the cell editor while a cell is edited), or null. */
	public default ControlObject getEditorControl() {
		return getSheet();
	}

	/** True while a reference is being picked with the keyboard or the pointer. */
	public default boolean isRefSelecting() {
		return isRangeSelecting();
	}

	/** True while a cell is being edited. */
	public default boolean isEditingCell() {
		return isEditing();
	}

	/** The editor control the controller works with (set to null when editing stops). */
	public abstract void setActiveSheet(ControlObject editor);

	/** Clears the status bar's extension label and the state display. */
	public abstract void refreshAll();

	public abstract void setEditable(boolean dirty);

	/** Shows the extension label (add / extend) and clears the dirty state. */
	public abstract void setStatus(String ext);

	/** The last statistic mode shown for a single cell. */
	public abstract int getIndex();

	public abstract void undo();

	public abstract void redo();

	/** Sets the cell edit mode (0 input, 1 edit). */
	public default void setEditMode(int mode) {
		setRows(mode);
	}

	/** Sets the cell edit mode (0 input, 1 edit) and shows it in the view's status label. */
	public default void setEditMode(SheetView view, int mode) {
		setRows(mode);
		setActiveStyle(view);
	}

	/** True while a cell reference is being picked for a formula (same as isRangeSelecting). */
	public default boolean isReferencing() {
		return isRangeSelecting();
	}

	/** Same as isReferencing. */
	public default boolean isReferenceMode() {
		return isRangeSelecting();
	}

	/** Same as isReferencing. */
	public default boolean isRangePicking() {
		return isRangeSelecting();
	}

	/** True while a formula is being typed (same as isFormulaMode). */
	public default boolean isFormulaEditing() {
		return isLocked();
	}

	/** The editor control the controller works with (see setActiveSheet), or null. */
	public default ControlObject getActiveControl() {
		return getSheet();
	}

	// ---- members its callers use (see emo.ss.layout.InputStateController) ----
	public abstract boolean isNotifyEnabled();

	public abstract void setNotifyEnabled(boolean enabled);

	public abstract ControlObject getActiveObject();

	public abstract boolean isEditEnabled();

	public abstract void setEditEnabled(boolean enabled);

	public abstract ControlObject getActiveEditor();

	public abstract void attachSheetView(emo.ss.embed.SheetView table);

	/** Drops the given table if it is the attached one (the reverse of attachSheetView, called when the table is disposed). */
	public abstract void removeSheetView(emo.ss.embed.SheetView table);

	public abstract void refreshControls();

	public abstract boolean isInEditMode();

	public abstract int getSheetId();

	public abstract void setSheetId(int id);

	public abstract ControlObject getEditor();

	public abstract void setStatusMessage(SheetView view, String message);

	public abstract int getEditSheetIndex();

	public abstract int getState();

	public abstract void updateSelection(Vector<CellRange> ranges, SheetView view);

	public abstract boolean isViewOnly();

	public abstract int getPendingAction();

	public abstract void applySelection(Vector ranges, SheetView view);

	public abstract void setModified(boolean modified);

	public abstract void stopFormulaEdit(boolean commit, boolean keepFocus);

	public abstract void stopPreviousEdit(int sheetIndex);

	public abstract void setEditText(String text);

	public abstract void setActiveEditor(ControlObject editor);

	public abstract CellEditor getCellEditor();

	public abstract Object getEditingObject();

	public abstract void setInputText(String text);

	/** The text that setInputText last put in the input line. */
	public abstract String getInputText();

	public abstract int getEditingSheetIndex();

	public abstract int getEditingViewId();

	public abstract int getReferenceMode();

	public abstract void addReferences(Vector<CellRange> ranges, SheetView view);

	public abstract View getEditorView();

	public abstract boolean isInputActive();

	public abstract int getActiveBookIndex();

	public abstract int getFocusTarget();

	public abstract View getInputView();

	public abstract int getInputMode();

	public abstract void syncSelection(Vector<CellRange> ranges, SheetView view);

	public abstract void setRangeMode(boolean selecting, boolean reverse);

	public abstract void showCellReference(int row, int column);

	public abstract void updateSheetStatus(Sheet sheet);

	public abstract boolean isKeepSelection();

	public abstract void setTip(String tip);

	public abstract boolean isEditingSheet();

	public abstract boolean isInputBlocked();

	public abstract boolean isObjectSelected();

	public abstract void setObjectSelected(boolean selected);

	public abstract boolean isSplitBarActive();

	public abstract void setSplitBarActive(boolean active);

	public abstract boolean isSelectionLocked();

	public abstract void onSelectionChanged(Vector<CellRange> ranges, SheetView view);

	public abstract boolean isJumpMode();

	public abstract void endJumpMode();

	public abstract int getEndMode();

	public abstract boolean isExtendMode();

	public abstract void setEndModeHandled(boolean handled);

	public abstract boolean isFormulaBarEditing();

	public abstract boolean isExtending();

	public abstract ControlObject getCurrentControl();

	public abstract boolean isSheetLocked();

	public abstract int getActiveViewId();

	public abstract boolean isBusy();

	public abstract void setActionName(String name);

	public abstract void updateAction(Workbook book, String name);

	public abstract void scrollToCell(int row, int column);

	public abstract boolean isCompact();

	public abstract boolean isSheetReady();

	public abstract void notifyRangeSelected(SheetView view, String reference);

	public abstract boolean isEditable();

	public abstract void setStatusText(String text);

	public abstract void setEditStatus(SheetView view, int type);

	public abstract void updateCalcStatus(boolean calculating);

	public abstract void refreshEditor(SheetView view, int type);

	public abstract View getEditingView();

	public abstract com.android.a.a.d.p.b getViewBounds(ViewController controller);

	public abstract boolean isDragging();

	public abstract int getEditState();

	public abstract void commitText(String text);

	public abstract void refresh(SheetView view);

	public abstract void setActiveSheet(SheetView view, boolean update);

	public abstract CellEditor getEditModel();

	/** Marks that a sort of the selected ranges is running (true) or has ended (false). */
	public abstract void setSorting(boolean sorting);

	/**
	 * Checks the text typed into the cell editor as the formula bar does: formula mode is on when
	 * the text starts with a formula prefix (a lone "@" is not formula input), and it is stored
	 * with setFormulaState. Returns the formula mode.
	 */
	public default boolean checkFormulaInput() {
		CellEditor editor = getCellEditor();
		if (editor == null || editor.getWord() == null) {
			return false;
		}
		String text = editor.getWord().getText();
		// The last character of the word text is the trailing paragraph mark.
		if (text.endsWith("\r")) {
			text = text.substring(0, text.length() - 1);
		}
		char first = text.length() > 0 ? text.charAt(0) : '\0';
		boolean prefix = emo.ss.layout.SheetLayoutUtil.isFormulaPrefix(first);
		boolean formulaMode = prefix && !(first == '@' && text.length() <= 1);
		setFlags(formulaMode, prefix);
		return formulaMode;
	}
}
