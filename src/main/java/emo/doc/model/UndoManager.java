/*
 * Adds undo and redo history to the IUndoListener callbacks. Undo and redo answer a boolean, edits
 * are collected between startCollectEdit and endCollectEdit, which returns a CompoundEdit, and an
 * active edit can be set, read, cleared or deleted.
 */
package emo.doc.model;

import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;

public interface UndoManager extends IUndoListener, emo.api.doc.model.IUndoManager {
	
	boolean undo();

	boolean redo();

	void startCollectEdit(int type);

	CompoundEdit endCollectEdit(int type);

	@Deprecated
	void fireUndoEdit(CompoundEdit compoundEdit, String para3);

	boolean compoundUndo(int type);

	Edit getActiveUndoEdit();

	String getUndoPresentationName();
	
	void clearActiveEdit();

	void editBreak();

	void initActiveEdit(CompoundEdit edit);
	

	boolean compoundRedo(int type);

	void deleteActiveEdit();

	/** Drops the whole undo and redo history. */
	void discardAllEdits();
	
	

}
