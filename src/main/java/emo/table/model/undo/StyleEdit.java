/*
 * Undoable change of one sheet cell's attribute 32708 together with its value. Undo writes
 * oldIndex to the attribute and newValue to the cell, and redo writes -1 and null. Each direction
 * runs only when canUndo or canRedo allows it.
 */
package emo.table.model.undo;

import emo.book.model.SheetView;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.edit.AbstractEdit;

public class StyleEdit extends AbstractEdit {
	private SheetView sheet;
	private int row;
	private int col;
	private Object oldValue;
	private Object newValue;
	private int oldIndex;

	public StyleEdit(SheetView sheet,int row,int col,Object oldValue,Object newValue,int oldIndex) {
		this.sheet=sheet;
		this.row=row;
		this.col=col;
		this.oldValue=oldValue;
		this.newValue=newValue;
		this.oldIndex=oldIndex;
	}
	
	/**
	 * The attribute is written before the value, at the same row and column in both directions;
	 * e.g. undo with oldIndex 3 sets the attribute to 3 and then stores newValue.
	 */
	private void applyStyle(boolean undo) {
		int stylex=undo?oldIndex:-1;
		Object v=undo?newValue:null;
		TableUtils.setCellAttr(sheet, row, col, 32708, stylex);
		sheet.setCellValue(row, col, v);
	}

	@Override
	public void die() {
		sheet=null;
		oldValue=null;
		newValue=null;
	}

	@Override
	public boolean redo() {
		if(canRedo()) {
			applyStyle(false);
			return true;
		}else {
			return false;
		}
	}

	@Override
	public boolean undo() {
		if(canUndo()) {
			applyStyle(true);
			return true;
		}else {
			return false;
		}
	}

}
