/*
 * Undoable table edit whose kind selects one of three actions. Kind 1 swaps a cell's CellRange,
 * kind 2 sets cell attribute 32708 on a sheet to one of two integers, and kind 3 inserts or
 * removes an array of cells in a row. The fields for kind 3 come from the first constructor, for
 * kind 1 from the second and for kind 2 from the third, so the constructor used must match the
 * kind. Every branch works under a document write lock released in finally, and kind 3's undo also
 * reports the change to the listener once.
 */
package emo.table.model.undo;

import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableElement;
import app.table.model.TableModel;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import app.doors.CellRange;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.edit.AbstractEdit;
import emo.table.model.TableChangeEvent;

public class ContentEdit extends AbstractEdit {
	private RowElement row;
	private int offset;
	private Object value;
	private int kind;
	private boolean insert;
	private DocumentEvent listener;
	private boolean suppressed = false;
	private TableModel table;
	private int rowIndex;
	private Document2 document;
	private int sourceIndex;
	private int onValue;
	private int offValue;

	public ContentEdit(RowElement row, int offset, Object value,
			boolean insert, int kind, DocumentEvent listener) {
		this.row = row;
		this.offset = offset;
		this.value = value;
		this.kind = kind;
		this.insert = insert;
		this.listener = listener;
	}

	public ContentEdit(TableModel table, int rowIndex, int offset, Object value, int kind) {
		this.table=table;
		this.rowIndex=rowIndex;
		this.offset=offset;
		this.value = value;
		this.kind = kind;
	}

	public ContentEdit(Document2 document,int wsIndex,int rowIndex, int colIndex, int onValue,int offValue, int kind) {
		this.document=document;
		this.sourceIndex=wsIndex;
		this.rowIndex=rowIndex;
		this.offset=colIndex;
		this.onValue=onValue;
		this.offValue=offValue;
		this.kind = kind;
	}

	/**
	 * The range is swapped rather than set: the cell takes the stored range and its previous range
	 * is cloned into value. Undo and redo both call this, so they alternate between the two
	 * ranges. Nothing happens when table is absent or has no rows.
	 */
	private void restoreRange(){
		if(table != null && table.getChildrenCount() > 0) {
			Document2 doc = table.getDocument();
			try{
				doc.writeLock();
				ElementContainer cell=table.getCell(rowIndex, offset);
				CellRange saved=cell.getRange();
				cell.setRange((CellRange)value);
				value=saved.clone();
			} finally {
				doc.writeUnlock();
			}
		}
	}

	private void applyStyle(boolean on) {
		try{
			document.writeLock();
			// Undo passes true and so writes onValue; redo passes false and writes offValue.
			int value=on?onValue:offValue;
			TableUtils.setCellAttr(TableUtils.getSheetAt(document, sourceIndex), rowIndex, offset, 32708, value);
		} finally {
			document.writeUnlock();
		}
	}

	private void setSuppressed(boolean m) {
		suppressed = m;
	}

	@Override
	public void die() {
		table=null;
		row=null;
		value=null;
	}

	@Override
	public boolean redo() {
		if(canRedo()) {
			switch(kind){
			case 1:
				restoreRange();
				break;
			case 2:
				applyStyle(false);
				break;
			case 3:
				Document2 doc = row.getParent().getDocument();
				try{
					doc.writeLock();
					// On redo, an edit that recorded a removal removes value.length cells at
					// offset again, and one that recorded an insert puts the cells back at offset.
					if(!insert) {
						row.replace(row.getParent().getDocument(), offset,((TableElement[])value).length,null,null,null);
					}else {
						row.replace(row.getParent().getDocument(), offset, 0, (TableElement[])value, null, null);
					}
				} finally {
					doc.writeUnlock();
				}
				break;
			}
			return true;
		}else {
			return false;
		}
	}

	@Override
	public boolean undo() {
		if(canUndo()) {
			switch(kind){
			case 1:
				restoreRange();
				break;
			case 2:
				applyStyle(true);
				break;
			case 3:
				// The row's parent must be a TableModel here, since the cast would fail otherwise.
				TableModel c=(TableModel)row.getParent();
				Document2 doc = c.getDocument();
				try{
					doc.writeLock();
					// Undo does the reverse of redo: an insert is undone by removing value.length
					// cells at offset, and a removal by putting the cells back.
					if(insert) {
						row.replace(row.getParent().getDocument(), offset, ((TableElement[])value).length, null, null, null);
						// suppressed lets the listener hear of this only on the first undo; the
						// cells go in the second array argument here and in the first one in the
						// removal branch.
						if(listener != null && !suppressed){
							TableChangeEvent e=new TableChangeEvent(c,row,row.getIndex(),offset,null,(TableElement[])value,4);
							listener.addMergeInfo(e);
							setSuppressed(true);
						}
					}else {
						row.replace(row.getParent().getDocument(), offset, 0, (TableElement[])value, null, null);
						if(listener != null && !suppressed) {
							TableChangeEvent e=new TableChangeEvent(c,row,row.getIndex(),offset,(TableElement[])value,null,4);
							listener.addMergeInfo(e);
							setSuppressed(true);
						}
					}
				} finally {
					doc.writeUnlock();
				}
				break;
			}
			return true;
		}else {
			return false;
		}
	}

}
