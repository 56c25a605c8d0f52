/*
 * Undoable change of a cell handler's option flag and option index, which are set together. Undo
 * restores the old pair and redo the new one, each only when canUndo or canRedo allows it and each
 * returning whether it ran.
 */
package emo.table.model.undo;

import app.table.model.ElementContainer;
import emo.simpletext.model.edit.AbstractEdit;

public class OptionEdit extends AbstractEdit {
	private ElementContainer cell;
	private boolean oldFlag;
	private boolean newFlag;
	private int oldIndex;
	private int newIndex;

	public OptionEdit(ElementContainer cell, boolean oldFlag, boolean newFlag, int oldIndex, int newIndex) {
		this.cell=cell;
		this.oldFlag=oldFlag;
		this.newFlag=newFlag;
		this.oldIndex=oldIndex;
		this.newIndex=newIndex;
	}
	
	/**
	 * The flag and index always come from the same side, so the handler never gets an old flag
	 * with a new index.
	 */
	private void applyState(boolean undo) {
		boolean flag=undo?oldFlag:newFlag;
		int index=undo?oldIndex:newIndex;
		cell.getHandler().setOptionFlag(flag);
		cell.getHandler().setOptionIndex(index);
	}

	@Override
	public void die() {
	}

	@Override
	public boolean redo() {
		if(canRedo()) {
			applyState(false);
			return true;
		}else {
			return false;
		}
	}

	@Override
	public boolean undo() {
		if(canUndo()) {
			applyState(true);
			return true;
		}else {
			return false;
		}
	}

}
