package emo.book.model;

import android.content.Context;
import android.view.ViewGroup;

import emo.editor.control.SolidObjectEditor;
import app.doors.DoorsDocument;
import emo.doors.undo.Edit;

/**
 * Members declared without public abstract are still public and abstract, as in any interface.
 * setScale returns a SheetObject, so calls can be chained. setScrollX and both Enabled setters
 * return a float, while setScrollY returns nothing.
 */
public abstract interface SheetObject extends SolidObjectEditor {
	public abstract void setMinScroll(int paramInt);

	public abstract SheetObject setScale(float paramFloat);

	public abstract float getScrollX();

	void bindSheet(Context context, SheetView syncModel);

	void bindDocument(Context context, DoorsDocument doorsDocument);

	float setScrollX(float width);

	float setScrollXEnabled(boolean bVisible);

	public abstract int getCurrentPage();

	public abstract boolean isPaging();

	void scrollToEnd();

	/**
	 * setViewport sets width and height together. setViewWidth and setViewHeight set them one at a
	 * time.
	 */
	public abstract void setViewport(int width, int height);

	public abstract void setViewWidth(int width);

	public abstract void setViewHeight(int height);

	public abstract void setScrollY(int y);

	public abstract Edit createLayout(final ViewGroup viewGroup);

	/** Ends the editing of the sheet in the container and returns its undo edit, or null (as createLayout). */
	default Edit finishEdit(ViewGroup container) {
		return createLayout(container);
	}

	/** Whether the edited sheet's content changed, so that it must be saved. */
	public abstract boolean isContentChanged();

	public abstract float getScrollY();

	public abstract float setScrollYEnabled(boolean bVisible);

	public abstract SheetView getCurrentSheet();

	public abstract int getViewHeight();

	public abstract int getViewWidth();

	public abstract int getPageCount();

	void scrollToStart();

	public abstract void setScrollRange(int begin, int end);

	/** Number of rows and columns the embedded table shows (undo of a table resize restores them). */
	int getRowCount();

	void setRowCount(int count);

	int getColumnCount();

	void setColumnCount(int count);

}
