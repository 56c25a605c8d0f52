/*
 * Undoable change of one integer attribute of one sheet cell, applied through
 * TableUtils.setCellAttr. Undo writes the old value and redo writes the new one, each only when
 * canUndo or canRedo allows it, and each returns whether it ran.
 */
package emo.table.model.undo;

import emo.book.model.SheetView;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.edit.AbstractEdit;

public class CellIntEdit extends AbstractEdit {
	private SheetView sheet;
	private int row;
	private int col;
	private int attribute;
	private int oldValue;
	private int newValue;

	public CellIntEdit(SheetView sheet,int row,int col,int attribute,int oldValue,int newValue) {
		this.sheet=sheet;
		this.row=row;
		this.col=col;
		this.attribute=attribute;
		this.oldValue=oldValue;
		this.newValue=newValue;
	}
	
	/**
	 * Only the value depends on the direction; row, column and attribute are the same both ways.
	 */
	private void applyValue(boolean undo) {
		int val=undo?oldValue:newValue;
		TableUtils.setCellAttr(sheet, row, col, attribute, val);
	}

	@Override
	public void die() {
		sheet=null;
	}

	@Override
	public boolean redo() {
		if(canRedo()) {
			applyValue(false);
			return true;
		}else {
			return false;
		}
	}

	@Override
	public boolean undo() {
		if(canUndo()) {
			applyValue(true);
			return true;
		}else {
			return false;
		}
	}

}
