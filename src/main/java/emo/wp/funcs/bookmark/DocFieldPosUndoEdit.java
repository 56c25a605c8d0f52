/*
 * Keeps a bookmark's start and end positions from before and after a move. Undo writes back the
 * old pair and redo writes the new pair, each setting start before end, with no repaint.
 */
package emo.wp.funcs.bookmark;

import emo.simpletext.model.edit.AbstractEdit;

public class DocFieldPosUndoEdit extends AbstractEdit{

	private Bookmark bookmark;
	private int oldSatrtPos;
	private int newSatrtPos;
	private int oldEndPos;
	private int newEndPos;

	public DocFieldPosUndoEdit(Bookmark bookmark,int oldSatrtPos,int newSatrtPos,int oldEndPos,int newEndPos){
		this.bookmark = bookmark;
		this.oldSatrtPos = oldSatrtPos;
		this.newSatrtPos = newSatrtPos;
		this.oldEndPos = oldEndPos;
		this.newEndPos = newEndPos;
	}
	
	@Override
	public void die() {
		// Once the bookmark is cleared here, undo and redo must not be called again.
		this.bookmark = null;
	}

	@Override
	public boolean redo() {
		this.bookmark.setStart(this.newSatrtPos);
		this.bookmark.setEnd(this.newEndPos);
		return true;
	}

	@Override
	public boolean undo() {
		this.bookmark.setStart(this.oldSatrtPos);
		this.bookmark.setEnd(this.oldEndPos);
		return true;
	}

}
