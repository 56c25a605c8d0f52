/*
 * Undoable edit that sets a table's end row or end column to an old or new value. Kind 1 targets
 * the end row and kind 2 the end column; any other kind makes undo and redo no-ops that still
 * return true.
 */
package emo.table.model.undo;

import app.table.model.TableModel;
import emo.doc.model.Document2;
import emo.simpletext.model.edit.AbstractEdit;

public class SpanEdit extends AbstractEdit {
	private TableModel table;
	private int oldValue;
	
	private int newValue;
	
	private int kind;
	
	public SpanEdit(TableModel table, int oldValue, int newValue, int kind) {
		super();
		this.table = table;
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.kind = kind;
	}

	
	private void applySpan(boolean isUndo) {
		// Undo applies oldValue and redo newValue; the write lock is taken only inside a matching
		// case.
		int value = isUndo ? oldValue : newValue;
		Document2 d = table.getDocument();
		switch (kind) {
			case 1 : {
				try {
					d.writeLock();
					table.setEndRow(value);
				}
				finally {
					d.writeUnlock();
				}
			}
				break;
			case 2 : {
				try {
					d.writeLock();
					table.setEndCol(value);
				}
				finally {
					d.writeUnlock();
				}
			}
				break;
		}
	}

	@Override
	public void die() {
		this.table = null;
	}
	
	@Override
	public boolean redo() {
		if (canRedo()) {
			applySpan(false);
			return true;
		}
		return false;
	}
	
	@Override
	public boolean undo() {
		if (canUndo()) {
			applySpan(true);
			return true;
		}
		return false;
	}

}
