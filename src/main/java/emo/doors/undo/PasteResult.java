package emo.doors.undo;

/**
 * The base of the undoable edits: keeps whether the edit is done and alive, and the names shown
 * for it. Subclasses call super.undo() / super.redo() first and go on only when it answers true.
 */
public class PasteResult implements Edit, java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/** Prefix of the name shown for undo. */
	public static final String UNDO_NAME = "撤消";

	/** Prefix of the name shown for redo. */
	public static final String REDO_NAME = "恢复";

	protected boolean hasBeenDone = true;

	protected boolean alive = true;

	protected String presentationName;

	protected String[] bookSheetFlag;

	public PasteResult() {
	}

	public boolean undo() {
		if (!canUndo()) {
			return false;
		}
		hasBeenDone = false;
		return true;
	}

	public boolean redo() {
		if (!canRedo()) {
			return false;
		}
		hasBeenDone = true;
		return true;
	}

	public boolean canUndo() {
		return alive && hasBeenDone;
	}

	public boolean canRedo() {
		return alive && !hasBeenDone;
	}

	public void die() {
		clear();
	}

	public void clear() {
		alive = false;
	}

	public boolean isAlive() {
		return alive;
	}

	public boolean isDone() {
		return hasBeenDone;
	}

	public boolean addEdit(Edit anEdit) {
		return false;
	}

	public boolean replaceEdit(Edit anEdit) {
		return false;
	}

	public boolean isSignificant() {
		return true;
	}

	public String getPresentationName() {
		return presentationName == null ? "" : presentationName;
	}

	public void setPresentationName(String name) {
		presentationName = name;
	}

	public String getUndoPresentationName() {
		String name = getPresentationName();
		return name.length() == 0 ? UNDO_NAME : UNDO_NAME + " " + name;
	}

	public String getRedoPresentationName() {
		String name = getPresentationName();
		return name.length() == 0 ? REDO_NAME : REDO_NAME + " " + name;
	}

	public String[] getBookSheetFlag() {
		return bookSheetFlag;
	}

	public void setBookSheetFlag(String[] flag) {
		bookSheetFlag = flag;
	}

	@Override
	public String toString() {
		return super.toString() + " hasBeenDone: " + hasBeenDone + " alive: " + alive;
	}
}
