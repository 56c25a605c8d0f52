/*
 * Undoable change of one sheet cell's value, made through SheetView.setCellValue at a fixed row
 * and column. Undo writes the old object and redo the new one, each only when canUndo or canRedo
 * allows it and each returning whether it ran. die clears the sheet and both values.
 */
package emo.table.model.undo;

import emo.book.model.SheetView;
import emo.simpletext.model.edit.AbstractEdit;

public class ObjectValueEdit extends AbstractEdit {
	private SheetView sheet;
	private int row;
	private int col;
	private Object oldValue;
	private Object newValue;

	public ObjectValueEdit(SheetView sheet,int row,int col,Object oldValue,Object newValue) {
		this.sheet=sheet;
		this.row=row;
		this.col=col;
		this.oldValue=oldValue;
		this.newValue=newValue;
	}
	
	private void applyValue(boolean undo) {
		Object o=undo?oldValue:newValue;
		sheet.setCellValue(row, col, o);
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
