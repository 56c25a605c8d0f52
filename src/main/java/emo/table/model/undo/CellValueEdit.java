/*
 * Undoable change that swaps one table cell's value between the stored old and new objects. Each
 * swap happens under the cell's document write lock, which a finally block releases. undo and redo
 * run only when canUndo or canRedo allow it and return whether they did.
 */
package emo.table.model.undo;

import app.table.model.ElementContainer;
import emo.doc.model.Document2;
import emo.simpletext.model.edit.AbstractEdit;

public class CellValueEdit extends AbstractEdit {
	private ElementContainer cell;
	private Object oldValue;
	private Object newValue;

	public CellValueEdit(ElementContainer cell,Object oldValue,Object newValue) {
		this.cell=cell;
		this.oldValue=oldValue;
		this.newValue=newValue;
	}
	
	private void applyValue(boolean undo) {
		// The document is taken from the cell each time a value is applied.
		Document2 doc = cell.getDocument();
		try{
			doc.writeLock();
			Object o=undo?oldValue:newValue;
			cell.setValue(o);
		} finally {
			doc.writeUnlock();
		}
	}

	@Override
	public void die() {
		cell=null;
		oldValue=null;
		newValue=null;
	}

	@Override
	public boolean redo() {
		if (canRedo()) {
			applyValue(false);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean undo() {
		if (canUndo()) {
			applyValue(true);
			return true;
		} else {
			return false;
		}
	}

}
