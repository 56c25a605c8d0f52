/*
 * Switches a bookmark's name between two captured values: undo sets the old name and redo sets the
 * new one, with no handler lookup or repaint.
 */
package emo.wp.funcs.bookmark;

import emo.simpletext.model.edit.AbstractEdit;

public class DocFieldRenameUndoEdit extends AbstractEdit{
	
	private Bookmark bookmark;
	private String oldName;
	private String newName;
	
	public DocFieldRenameUndoEdit(Bookmark bookmark,String oldName,String newName){
		this.bookmark = bookmark;
		this.oldName = oldName;
		this.newName = newName;
	}

	@Override
	public void die() {
		this.bookmark = null;
	}

	@Override
	public boolean redo() {
		this.bookmark.setName(this.newName);
		return true;
	}

	@Override
	public boolean undo() {
		this.bookmark.setName(this.oldName);
		return true;
	}

}
