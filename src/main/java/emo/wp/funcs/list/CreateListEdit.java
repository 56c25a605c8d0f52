/*
 * Records the creation of the list at index col. Redo saves the new definition and level styles
 * through BNUtility.saveListData, and undo saves null for both in their place. No style-change
 * notice is sent in either direction.
 */
package emo.wp.funcs.list;

import emo.simpletext.style.RangeStyle;
import emo.simpletext.style.TextStyle;
import emo.simpletext.model.edit.AbstractEdit;

public class CreateListEdit extends AbstractEdit {

	private ListHandler listHandler;
	
	private int col;
	
	private RangeStyle newList;
	
	private TextStyle[] newListLevel;
	
	public CreateListEdit(ListHandler listHandler, int col, RangeStyle newList,TextStyle[] newListLevel) {
		super();
		this.listHandler = listHandler;
		this.col = col;
		this.newList = newList;
		this.newListLevel = newListLevel;
	}
	
	/**
	 * Releases only the handler; newList and newListLevel stay referenced.
	 */
	public void die() {
		listHandler = null;
	}

	public boolean redo() {
		BNUtility.saveListData(listHandler.getDocument(), col, newList, newListLevel);
		return true;
	}
	
	public boolean undo() {
		BNUtility.saveListData(listHandler.getDocument(), col, null, null);
		return true;
	}

}
