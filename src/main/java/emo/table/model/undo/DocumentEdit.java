/*
 * Undoable removal and restoration of a whole table in a word-processing document. Undo saves the
 * table's span as a ProxyRecord and then deletes that span, and redo inserts the record again at
 * the stored offset. Redo therefore needs an undo to have run first to fill savedIds. die disposes
 * the objects that the saved record lists in the aux sheet's slot 91 and drops the document and
 * table.
 */
package emo.table.model.undo;

import emo.book.model.SheetObject;
import app.table.model.TableModel;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import app.doors.Disposable;
import emo.simpletext.model.ProxyDocument.ProxyRecord;
import emo.simpletext.model.edit.AbstractEdit;
import emo.wp.model.WPDocument;

/**
 * 文档变化操作，表格的增加或删除
 * */
public class DocumentEdit extends AbstractEdit {
	private TableModel table;
	private Document2 document;
	private long offset;
	private ProxyRecord savedIds;
	private boolean extendBack;

	public DocumentEdit(Document2 doc, TableModel table, long offset, int mode, Paragraph[] paras, String selectionText, boolean extendBack, long length, short[] tabStops) {
		this.offset = offset;
		this.document = doc;
		this.table = table;
		this.extendBack = extendBack;
	}

	@Override
	public void die() {
		if(savedIds != null) {
			// For each id, the object is read from the aux sheet and its slot is cleared before
			// the object is disposed, so the sheet keeps no reference to a disposed object.
			for(Integer value : savedIds.getLineIndexes(document)) { // choice: the same die() passage in RemoveEdit, FrameEdit and PooledEdit reads the record's slot-91 ids with getLineIndexes(doc)
				int id=value;
				Disposable d = (SheetObject) document.getAuxSheet().getObject(91,id);
				document.getAuxSheet().setObject(91, id, null);
				d.dispose();
			}
			savedIds.clear();
			savedIds=null;
		}
		document=null;
		table=null;
	}

	@Override
	public boolean redo() {
		try{
			document.writeLock();
			// getPM's enabled flag is off while the content changes and is turned back on once the
			// insert returns.
			document.getPM().setEnabled(false);
			((WPDocument)document).getProxyDocument().insertElements(document, this.offset, savedIds,-2);
			document.getPM().setEnabled(true);
		} finally {
			document.writeUnlock();
		}
		return true;
	}

	@Override
	public boolean undo() {
		try{
			document.writeLock();
			document.getPM().setEnabled(false);
			long bak = table.getStartOffset();
			// extendBack widens the range by one position before the table; e.g. start 100 and end
			// 150 give bak 99 and length 51, or bak 100 and length 50 without it.
			if(extendBack){
				bak--;
			}
			long len = table.getEndOffset() - bak;
			
			// Elements are captured before deleteRange removes them, so that redo can put them
			// back.
			this.savedIds=((WPDocument)document).getProxyDocument().getRangeElements(document,bak,len);
			((WPDocument)document).deleteRange(bak,len);
			document.getPM().setEnabled(true);
		} finally {
			document.writeUnlock();
		}
		return true;
	}

}
