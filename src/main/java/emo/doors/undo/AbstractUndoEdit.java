package emo.doors.undo;

/**
 * A single undoable step; it keeps the done and alive state of PasteResult.
 */
public abstract class AbstractUndoEdit extends PasteResult {

	private static final long serialVersionUID = 1L;
}
