package emo.doors.undo;

/**
 * The edits of one command that changes several objects at once (such as clearing their format),
 * undone and redone together.
 */
public class MultiEdit extends CompoundEdit {

	private static final long serialVersionUID = 1L;
}
