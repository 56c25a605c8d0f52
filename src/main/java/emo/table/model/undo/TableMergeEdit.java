package emo.table.model.undo;

import java.util.ArrayList;

import app.doors.DoorsRecord;
import app.table.model.TableModel;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ParagraphEditor;
import emo.simpletext.model.edit.AbstractEdit;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;

/**
 * Undoable removal of a table whose cells' paragraphs take its place (TableModelOps.removeTable):
 * oldCount paragraph rows at pos (the table) are replaced by newCount rows (the cells' paragraphs).
 * The edit is made before the replacement, so it keeps the table's rows and the aux entry keyed by
 * pros; the cells' rows are taken on the first undo.
 */
public class TableMergeEdit extends AbstractEdit {
	private Document2 document;
	private Paragraph row;
	private TableModel table;
	private long startOffset;
	private long endOffset;
	private int pos;
	private int oldCount;
	private int newCount;
	/** Each cell's paragraph-row start and end in the table's record, -1 for a cell without content. */
	private int[][][] cells;
	private int pros;
	// choice: the kind is kept as given (2 for a table turned into its cells' paragraphs)
	private int kind;
	private Paragraph[][] oldRows;
	private Paragraph[][] newRows;
	private Object oldAuxValue;

	public TableMergeEdit(Document2 doc, Paragraph row, TableModel table, long startOffset, long endOffset,
			int pos, int oldCount, int newCount, int[][][] cells, int pros, int kind) {
		this.document = doc;
		this.row = row;
		this.table = table;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.pos = pos;
		this.oldCount = oldCount;
		this.newCount = newCount;
		this.cells = cells;
		this.pros = pros;
		this.kind = kind;
		this.oldRows = readRows(pos, oldCount);
		this.oldAuxValue = AuxSheetUtil.getValue(doc.getAuxSheet(), 89, pros);
	}

	/** The paragraphs of count rows of the element's record from row start on, row by row. */
	private Paragraph[][] readRows(int start, int count) {
		DoorsRecord sheet = ((ComposeElement) row).getSheet();
		Paragraph[][] rows = new Paragraph[count][];
		for (int i = 0; i < count; i++) {
			int len = AuxSheetUtil.getCount(sheet, start + i);
			ArrayList<Paragraph> list = new ArrayList<Paragraph>();
			for (int k = 0; k < len; k++) {
				list.add(AuxSheetUtil.getElement(sheet, start + i, k));
			}
			rows[i] = list.toArray(new Paragraph[list.size()]);
		}
		return rows;
	}

	/** Puts rows in place of the count rows at pos and tells the document's listeners. */
	private void replaceRows(Paragraph[][] rows, int count) {
		ChangeEvent evt = new ChangeEvent(document, startOffset, endOffset - startOffset, 1, 0);
		ParagraphEditor.INSTANCE.insertComposeElement(startOffset, row, pos, rows, count, evt);
		((WPDocument) document).fireInsertUpdate(evt);
	}

	@Override
	public void die() {
		document = null;
		row = null;
		table = null;
		cells = null;
		oldRows = null;
		newRows = null;
		oldAuxValue = null;
	}

	@Override
	public boolean undo() {
		if (!canUndo()) {
			return false;
		}
		try {
			document.writeLock();
			if (newRows == null) {
				newRows = readRows(pos, newCount);
			}
			replaceRows(oldRows, newCount);
			ArrayList<TableModel> tables = document.getTableList();
			if (!tables.contains(table)) {
				tables.add(table);
			}
			if (oldAuxValue != null) {
				AuxSheetUtil.setValue(document, document.getAuxSheet(), 89, pros, oldAuxValue);
			}
		} finally {
			document.writeUnlock();
		}
		return true;
	}

	@Override
	public boolean redo() {
		if (!canRedo()) {
			return false;
		}
		try {
			document.writeLock();
			replaceRows(newRows, oldCount);
			document.getTableList().remove(table);
			if (oldAuxValue != null) {
				AuxSheetUtil.setValue(document, document.getAuxSheet(), 89, pros, null);
			}
		} finally {
			document.writeUnlock();
		}
		return true;
	}
}
