package emo.simpletext.model.edit;

import emo.doors.undo.AbstractUndoEdit;
import emo.doors.undo.UndoEdit;

/**
 * The base of the text model's undoable edits (inserting and removing notes, sections, objects,
 * style and offset changes ...). It keeps whether the edit is done and alive: a subclass calls
 * super.undo() / super.redo() first and does its own work only when that answers true, and
 * releases what it holds in die() after super.die().
 */
public class AbstractEdit extends AbstractUndoEdit implements UndoEdit {

	private static final long serialVersionUID = 1L;

	public AbstractEdit() {
		super();
	}
}
