package emo.pg.undo;

import emo.doors.undo.PasteResult;
import emo.editor.control.EditableObject;

/**
 * Records the object type of a media object whose media was replaced (for example a picture that
 * became a movie); undo gives the object its old type back and redo the new one.
 */
public class MediaTypeEdit extends PasteResult {
	private EditableObject object;
	private int newType, oldType;

	public MediaTypeEdit(EditableObject object, int newType, int oldType) {
		this.object = object;
		this.newType = newType;
		this.oldType = oldType;
	}

	@Override
	public void clear() {
		object = null;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		object.setObjectType(newType);
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		object.setObjectType(oldType);
		return true;
	}

}
