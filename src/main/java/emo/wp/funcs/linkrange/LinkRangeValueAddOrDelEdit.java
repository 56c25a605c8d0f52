/*
 * Lets undo and redo move a SheetViewport in and out of the aux sheet cell at (86, col), keeping
 * it in lrv only while it is outside the sheet. Type 1 marks an add and type 0 a removal, and undo
 * and redo swap the take-out and put-back steps between them. After the viewport is written back,
 * lrv is set to null.
 */
package emo.wp.funcs.linkrange;

import emo.book.model.SheetViewport;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.simpletext.model.edit.AbstractEdit;
import emo.wp.model.AuxSheetUtil;

public class LinkRangeValueAddOrDelEdit extends AbstractEdit {

	private SheetViewport lrv;
	
	private int col;
	
	private DoorsRecord auxSheet;
	
	private int type;
	
	/**
	 * Add form for a viewport already in the cell: lrv starts null, so the first redo does
	 * nothing, and undo lifts the viewport out and holds it.
	 */
	public LinkRangeValueAddOrDelEdit(int col, DoorsRecord auxSheet) {
		this(null, col, auxSheet, 1);
	}
	
	public LinkRangeValueAddOrDelEdit(SheetViewport lrv, int col, DoorsRecord auxSheet) {
		this(lrv, col, auxSheet, 0);
	}
	
	private LinkRangeValueAddOrDelEdit(SheetViewport lrv, int col, DoorsRecord auxSheet, int type) {
		super();
		this.lrv = lrv;
		this.col = col;
		this.auxSheet = auxSheet;
		this.type = type;
	}
	
	@Override
	public void die() {
		super.die();
		// Clears only a viewport still held outside the sheet; one written back has lrv set to
		// null, so it is left alone.
		if(lrv != null) {
			((DoorsObject)lrv).clear(auxSheet,
					86, auxSheet.getSheetId());
		}
	}

	@Override
	public boolean redo() {
		super.redo();
		if(type == 1) {
			if(lrv != null) {
				auxSheet.setCellObject(86, col, lrv);
				lrv = null;
			}
		} else {
			lrv = (SheetViewport)AuxSheetUtil.getCellObject(auxSheet, 86, col);
			auxSheet.setCellObject(86, col, null);
		}
		return true;
	}
	
	@Override
	public boolean undo() {
		super.undo();
		if(type == 1) {
			lrv = (SheetViewport)AuxSheetUtil.getCellObject(auxSheet, 86, col);
			auxSheet.setCellObject(86, col, null);
		} else { 
			if(lrv != null) {
				auxSheet.setCellObject(86, col, lrv);
				lrv = null;
			}
		}
		return true;
	}

}
