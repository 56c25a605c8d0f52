/*
 * Compound undo edit that always counts as significant and never as empty. It trims its edit list
 * when ended, and treats a missing list as a successful undo or redo with nothing to replay.
 */
package emo.wp.model.edit;

import emo.doors.undo.CompoundEdit;

/**
 * <p>
 * 说明：自定义的复合可操作的撤销重做编辑对象
 * 
 */
public class UndoEdit extends CompoundEdit {
	
	private static final long	serialVersionUID	= 1989596699672474541L;
	
	@Override
	public void end() {
		if(edits == null || edits.size() == 0) {
			
		} else {
			edits.trimToSize();
		}
		inProgress = false;
	}
	
	@Override
	public boolean isEmpty() {
		return false;
	}
	
	@Override
	public boolean isSignificant() {
		return true;
	}
	
	@Override
	public boolean redo() {
		if(edits == null) {
			return true;
		}
		if(!super.redo()) {
			return false;
		}
		return true;
	}
	
	@Override
	public boolean undo() {
		if(edits == null) {
			return true;
		}
		if(!super.undo()) {
			return false;
		}
		return true;
	}

}
