package emo.book.model;

import android.content.Context;
import android.view.ViewGroup;

import emo.editor.control.SolidObjectEditor;
import app.doors.DoorsDocument;
import emo.doors.undo.Edit;

/**
 * Members declared without public abstract are still public and abstract, as in any interface.
 * splitAt returns the SheetObject that holds the rows past the height. The float getters give
 * the table's size; the int getters and setters its first row, row and column counts.
 */
public abstract interface SheetObject extends SolidObjectEditor {
	public abstract void setFirstRow(int paramInt);

	public abstract SheetObject splitAt(float paramFloat);

	public abstract float getWidth();

	void bindSheet(Context context, SheetView syncModel);

	void bindDocument(Context context, DoorsDocument doorsDocument);

	float getHeight(float zoom);

	float getWidth(boolean zoomed);

	public abstract int getFirstRow();

	public abstract boolean needsSave();

	void releaseView();

	/** setOrigin moves the table's editor to x, y; setColumnCount and setRowCount set its size in cells. */
	public abstract void setOrigin(int x, int y);

	public abstract void setColumnCount(int count);

	public abstract void setRowCount(int count);

	public abstract void setRowHeightIndex(int index);

	public abstract Edit createLayout(final ViewGroup viewGroup);

	public abstract float getHeight();

	public abstract float getHeight(boolean zoomed);

	public abstract Sheet getSheet();

	public abstract int getViewHeight();

	public abstract int getViewWidth();

	public abstract int getRowHeightIndex();

	void releaseEditor();

	public abstract void setSavedScroll(int x, int y);

	/** Number of rows and columns the embedded table shows (undo of a table resize restores them). */
	int getRowCount();

	int getColumnCount();


}
