/*
 * Reports, on undo, the removal of one table cell to a DocumentEvent listener as a
 * TableChangeEvent merge info. It does this under the document's write lock and does not itself
 * change the table. The kind picks the event's shape: 4 gives a row-based event and 128 a
 * parent-based one. Redo only reports success.
 */
package emo.table.model.undo;

import app.table.model.ElementContainer;
import app.table.model.MergeInfo;
import app.table.model.RowElement;
import app.table.model.TableElement;
import app.table.model.TableModel;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.simpletext.model.edit.AbstractEdit;
import emo.table.model.TableChangeEvent;

public class CellRemoveEdit extends AbstractEdit {
	private ElementContainer cell;
	private int kind;
	private DocumentEvent listener;
	private boolean suppressed = false;
	private TableModel table;

	public CellRemoveEdit(TableModel table,ElementContainer cell,DocumentEvent listener,int kind) {
		this.table=table;
		this.cell=cell;
		this.listener=listener;
		this.kind=kind;
	}
	
	private MergeInfo buildEdit(TableModel table,ElementContainer cell){
		RowElement row=(RowElement)cell.getParent();
		int index=cell.getIndex();
		// the same array serves as both the old and the new value
		TableElement[] cells={cell};
		// The event locates the cell by its row, that row's index and the cell's own index within
		// the row.
		MergeInfo e=new TableChangeEvent(table,row,row.getIndex(),index,cells,cells,4);
		return e;
	}

	private void setSuppressed(boolean m) {
		suppressed = m;
	}

	@Override
	public void die() {
		cell=null;
		table=null;
	}

	@Override
	public boolean redo() {
		if(canRedo()) {
			return true;
		}else {
			return false;
		}
	}

	@Override
	public boolean undo() {
		if(canUndo()) {
			Document2 doc = table.getDocument();
			try{
				doc.writeLock();
				// suppressed is set after the first report, so repeated undos of this edit add the
				// merge info only once; a kind other than 4 or 128 reports nothing.
				if(listener != null && !suppressed) {
					MergeInfo e;
					switch(kind){
					case 4:
						e=buildEdit(table,cell);
						listener.addMergeInfo(e);
						setSuppressed(true);
						break;
					case 128:
						e=new TableChangeEvent(table,cell.getParent(),new ElementContainer[] {cell}, 128);
						listener.addMergeInfo(e);
						setSuppressed(true);
						break;
					}
				}
			} finally {
				// The finally block releases the lock even if building or adding the event throws.
				doc.writeUnlock();
			}
			return true;
		}else {
			return false;
		}
	}

}
