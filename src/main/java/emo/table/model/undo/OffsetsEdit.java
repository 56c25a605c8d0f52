package emo.table.model.undo;

import app.table.model.TableModel;
import emo.simpletext.model.edit.AbstractEdit;
import emo.table.model.TableModelOps;

/**
 * 内部数据偏移量的恢复
 * */
public class OffsetsEdit extends AbstractEdit {
	private TableModel table;
	private long[] offsets;
	
	public OffsetsEdit(TableModel table,long[] offsets) {
		this.table=table;
		this.offsets=offsets;
	}
	
	/**
	 * Undo and redo both restore the same saved offsets, so the edit reapplies one fixed state in
	 * either direction.
	 */
	private void reapply() {
		TableModelOps.refreshSelection(table,offsets); // choice: undo and redo run the same call, so it refreshes the range; ActionManager refreshes the same table and offsets with refreshSelection after the border change this edit records
	}
	
	/**
	 * Drops references so a discarded edit holds neither the table nor the offsets.
	 */
	@Override
	public void die() {
		table=null;
		offsets=null;
	}

	@Override
	public boolean redo() {
		if(canRedo()) {
			reapply();
			return true;
		}else {
			return false;
		}
	}

	@Override
	public boolean undo() {
		if(canUndo()) {
			reapply();
			return true;
		}else{
			return false;
		}
	}

}
