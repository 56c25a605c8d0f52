package emo.book.model;

import android.view.View;

import emo.editor.control.EditorView;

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

	public abstract com.android.a.a.d.p.b getLayout(EditorView spd);

	public abstract void applyStyle(Vector cells, BaseTableView aStyle);

	/**
	 * Evaluates a formula with a style and mode constant, returning a double.
	 */
	public abstract double computeValue(String formula, BaseTableView aStyle, int SCONST);

	public abstract void setActiveRow(int i);

	public abstract void setSelectionPoint(CellSelection spd);

	public abstract void addSelection(CellSelection p);

	public abstract void setComment(String text);

	public abstract void setFlags(boolean flag, boolean x);

	public abstract void setTitle(String sheetName);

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

	public abstract void setStyleFlag(BaseTableView styleSheet, boolean SCONST);

	public abstract void setActiveStyle(BaseTableView style);

	

	public abstract boolean fitToCell(PivotModel pivotModel, int flags);

	public abstract void setListener(ControlObject ft);

	public abstract ControlObject getListener();

	public abstract void setStyleName(BaseTableView bs, String name);

	public abstract void setStyleAt(BaseTableView style, int x);

	public abstract void refresh();

	public abstract void clearSelection();

	/**
	 * Release the sheet with dispose when it is no longer used.
	 */
	public abstract void dispose();

	public abstract int getSheetIndex();

	public abstract void setSelected(boolean b);

	public abstract void setDirty(boolean b);

	/** The view of the active cell editor (an STWord while a cell is edited), or null. */
	public abstract View getActiveView();

	/** Marks that the keyboard is selecting a range (Shift+arrows, or picking a reference). */
	public abstract void setRangeSelecting(boolean selecting);

	public abstract void setRangeSelectionFlag(boolean selecting);

	public abstract boolean isRangeSelecting();
}
