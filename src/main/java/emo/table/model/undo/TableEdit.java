/*
 * Undoable step that brings a table back in line with its document, acting in only one direction
 * chosen by mode. Mode 1 acts on undo and mode 2 on redo. Any other mode makes both directions do
 * nothing, though they still return true when allowed. The table's start offset is captured at
 * construction and is later used to re-index its cells.
 */
package emo.table.model.undo;

import app.table.model.TableModel;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.edit.AbstractEdit;
import emo.table.model.TableModelOps;
import emo.wp.model.WPDocument;

public class TableEdit extends AbstractEdit {
	private Document2 document;
	private TableModel table;
	private DocumentEvent listener;
	private long startOffset = -1;
	private int mode;

	public TableEdit(Document2 doc, TableModel table, DocumentEvent listener, int mode) {
		this.document = doc;
		this.table = table;
		this.listener = listener;
		this.mode = mode;
		startOffset = table.getStartOffset();
	}

	private void applyTableChange(boolean undo) {
		// If the document's table list still holds this table, its cell offsets are re-indexed
		// from the saved start before it is synced and rebuilt; otherwise it is only synced.
		if (((WPDocument) document).getTableList().indexOf(table) != -1) {
			TableUtils.reindexCellOffsets(table, startOffset);
			TableModelOps.syncTable(document, table); // choice: first-commit twin TableOpEdit case 9 (getElementAtOffset, syncTable, rebuild; else syncTable)
			TableModelOps.rebuildTable(table);
		} else {
			TableModelOps.syncTable(document, table); // choice: first-commit twin TableOpEdit case 9 (getElementAtOffset, syncTable, rebuild; else syncTable)
		}
	}

	@Override
	public void die() {
	}

	@Override
	public boolean redo() {
		if (canRedo()) {
			if (mode == 2) {
				applyTableChange(false);
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean undo() {
		if (canUndo()) {
			if (mode == 1) {
				applyTableChange(true);
			}
			return true;
		} else {
			return false;
		}
	}

}
