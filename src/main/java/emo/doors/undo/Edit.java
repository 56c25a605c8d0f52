package emo.doors.undo;

/**
 * One step of the undo history. undo and redo answer whether the step could be taken; a step that
 * is cleared (die or clear) can be neither undone nor redone any more.
 */
public interface Edit {

	boolean undo();

	boolean redo();

	boolean canUndo();

	boolean canRedo();

	/**
	 * Releases what the edit holds; afterwards it can be neither undone nor redone.
	 */
	void die();

	void clear();

	/**
	 * Offers a following edit to this one; true when this edit took it in.
	 */
	boolean addEdit(Edit anEdit);

	/**
	 * Offers this edit the place of the given one; true when it took that place.
	 */
	boolean replaceEdit(Edit anEdit);

	boolean isSignificant();

	/**
	 * True when the edit records no change; a single edit is one change, a CompoundEdit answers
	 * whether it holds any edit.
	 */
	default boolean isEmpty() {
		// choice: a plain (non-compound) edit always holds its one change
		return false;
	}

	/**
	 * The kind of the edit: 0 for an edit of the document itself; an edit made inside an edited
	 * object (a shape in edit mode) answers its own kind, 1.
	 */
	default int getEditType() {
		// choice: a plain edit is of the document kind 0
		return 0;
	}

	String getPresentationName();

	void setPresentationName(String name);

	String getUndoPresentationName();

	String getRedoPresentationName();

	/**
	 * The book/sheet tags of the edit: each a kind char, a sheet id char and a document name.
	 */
	String[] getBookSheetFlag();

	void setBookSheetFlag(String[] flag);
}
