/*
 * Contract a view exposes to its editors: scroll position and size, the document model, slides by
 * index along with the current and next slide, the text cursor and selection bounds, text and
 * paragraph styles with their listeners, and the active text editor. It extends CompatibilityInfo,
 * so implementers also supply that interface's members.
 */
package emo.i.view;

import android.view.View;

import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doors.undo.CompoundEdit;

import app.table.action.TextEditor;

import com.android.a.a.ae;

import emo.api.CompatibilityInfo;

import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;

import emo.doc.model.Document2;

import emo.i.view.event.SelectionEvent;

import emo.simpletext.control.STWord;
import emo.simpletext.style.TextStyle;

import java.util.Vector;

public abstract interface ViewController extends CompatibilityInfo {

	public abstract void refresh();

	public abstract int getScrollX();

	public abstract int getScrollY();

	public abstract DoorsRecord getModel();

	public abstract boolean isEditing();

	public abstract int getWidth2();

	public abstract int getHeight2();

	public abstract CellState getSlide(int index);

	public abstract CellState getCurrentSlide();

	public abstract CompoundEdit getSelection(STWord pu);

	/**
	 * Takes a long position, the same type getCursorPosition returns, while getSelectionStart and
	 * getSelectionEnd return ints.
	 */
	public abstract void setCursor(long start);

	public abstract boolean isReadOnly();

	/**
	 * moveTo and copyTo both take a target Document2 and a long location in it.
	 */
	public abstract void moveTo(Document2 cu, long loc);

	public abstract void copyTo(Document2 cu, long loc);

	/**
	 * Assigns the given list of editable objects to slide eo.
	 */
	public abstract void setSlideShapes(CellState eo, Vector<EditableObject> list);

	public abstract int getMode();

	public abstract void setIndex(int index);

	public abstract int getRow();

	
	public abstract int getColumn();

	/**
	 * Int start of the selection; getSelectionEnd gives the other bound.
	 */
	public abstract int getSelectionStart();
	public abstract ShapePainter getTool();

	public abstract void setDocument(DoorsRecord doorsRecord);

	public abstract void setRenderer(TextEditor animate);

	/**
	 * The text editor now active in the view, or null when no text is being edited.
	 */
	public abstract TextEditor getActiveText(); // choice: the active text is a TextEditor (the type setRenderer takes)

	/**
	 * Registers a text style as a listener; removeListener takes the same TextStyle to undo this.
	 */
	public abstract void addListener(TextStyle textStyle);

	public abstract EditorController getCurrentSelection();

	public abstract void insertShape(DoorsDocument doorsDocument, int i,
			long left, long top, EditableObject object);

	public abstract void setLocked(boolean b);

	public abstract long getCursorPosition();

	public abstract int getPage();

	public abstract TextStyle getTextStyle();

	public abstract TextStyle getParaStyle();

	/**
	 * Hands over a SelectionEvent, which carries the selected indexes, their mode and a level.
	 */
	public abstract void setSelectionEvent(SelectionEvent selectionEvent);

	public abstract void removeListener(TextStyle textStyle);

	public abstract CellState getNextSlide();

	public abstract boolean isModified();

	public abstract Document2 getViewPort();

	public abstract View getView3();

	public abstract int getStatus();

	public abstract boolean isVisible();

	public abstract int[] getSelectionIndexes();

	public abstract CellState getActiveSlide();

	public abstract CellState getSlideAt(int index);

	public abstract int indexOfSlide(CellState hiddenShape);

	public abstract ae toRect(View view2);

	public abstract int getZoom();

	public abstract int getSelectionEnd();

	public abstract STWord getWord();

	public abstract STWord getPrevWord();
	
	public abstract int getSlideCount();
	
	public abstract DoorsRecord getDocument6();
}
