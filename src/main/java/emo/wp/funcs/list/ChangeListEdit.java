/*
 * Switches the list stored at index col between its old and new definition and per-level styles.
 * Redo and undo each write their pair through BNUtility.saveListData. Each then reports a style
 * change from offset 0 to getLength(0L), so the whole text is announced as changed.
 */
package emo.wp.funcs.list;

import emo.simpletext.style.RangeStyle;
import emo.simpletext.style.TextStyle;
import emo.simpletext.model.edit.AbstractEdit;

public class ChangeListEdit extends AbstractEdit {
	
	private ListHandler listHandler;
	
	private int col;
	
	private RangeStyle oldList;
	
	private RangeStyle newList;
	
	private TextStyle[] oldListLevel;
	
	private TextStyle[] newListLevel;
	
	public ChangeListEdit(ListHandler listHandler, int col, RangeStyle oldList, TextStyle[] oldListLevel,
			RangeStyle newList, TextStyle[] newListLevel) {
		super();
		this.listHandler = listHandler;
		this.col = col;
		this.oldList = oldList;
		this.newList = newList;
		this.oldListLevel = oldListLevel;
		this.newListLevel = newListLevel;
	}
	
	/**
	 * Releases references only, so redo or undo after die would hit a null listHandler; die must
	 * be the last call.
	 */
	public void die() {
		this.listHandler = null;
		this.oldList = null;
		this.newList = null;
		this.oldListLevel = null;
		this.newListLevel = null;
	}

	public boolean redo() {
        BNUtility.saveListData(listHandler.getDocument(), col, newList, newListLevel);
        listHandler.getDocument().styleChanged(0L, listHandler.getDocument().getLength(0L));
		return true;
	}
	
	public boolean undo() {
        BNUtility.saveListData(listHandler.getDocument(), col, oldList, oldListLevel);
        listHandler.getDocument().styleChanged(0L, listHandler.getDocument().getLength(0L));
		return true;
	}

}
