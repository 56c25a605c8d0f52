/*
 * Undoable shift of document offsets. Kind 0 records an insertion of length positions at position
 * and kind 1 a removal, so undo and redo call insertOffset and removeOffset in opposite orders.
 * Kind 2 re-indexes a table's cell offsets from position in both directions. Each direction works
 * under the document write lock with getPM disabled, and its finally block re-enables getPM,
 * adjusts the spell checker and unlocks.
 */
package emo.table.model.undo;

import app.table.model.TableModel;
import app.table.action.DocumentChecker;
import emo.doc.model.Document2;
import emo.doors.settings.AppSettings;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.edit.AbstractEdit;
import emo.wp.funcs.spgm.EngSpGmChecker;

public class OffsetEdit extends AbstractEdit {
	private Document2 document;
	private long position;
	private long length;
	private int kind;
	private TableModel table;

	public OffsetEdit(Document2 document, long position, long length, int k) {
		this.document = document;
		this.position = position;
		this.length = length;
		this.kind = k;
	}

	/**
	 * Clears the spelling-and-grammar flag only when the document has a word manager, comments or
	 * page breaks are shown, and the checker is an EngSpGmChecker; in any other case it does
	 * nothing.
	 */
	private void disableSpellCheck() {
		STWord dc = ContentTypeUtil.getManager().getEWord(document);
		if (dc != null) {
			if (AppSettings.isShowComments() || AppSettings.isShowPageBreaks()) {
				DocumentChecker c = dc.getChecker();
				if (c != null) {
					if (c instanceof EngSpGmChecker) {
						((EngSpGmChecker) c).setSpGmCheckerFlag(false);
					}
				}
			}
		}
	}

	@Override
	public void die() {
		document = null;
		table = null;
	}

	@Override
	public boolean redo() {
		if (canRedo()) {
			try {
				document.writeLock();
				document.getPM().setEnabled(false);
				switch (kind) {
				case 0:
					document.insertOffset(position, length, true);
					break;
				case 1:
					document.removeOffset(position, length, true);
					break;
				case 2:
					TableUtils.reindexCellOffsets(table, position);
					break;
				}
			} finally {
				document.getPM().setEnabled(true);
				disableSpellCheck();
				document.writeUnlock();
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean undo() {
		if (canUndo()) {
			try {
				document.writeLock();
				document.getPM().setEnabled(false);
				switch (kind) {
				// Undo inverts the recorded change: kind 0 removes what was inserted, and kind 1
				// inserts again what was removed.
				case 0:
					document.removeOffset(position, length, true);
					break;
				case 1:
					document.insertOffset(position, length, true);
					break;
				case 2:
					TableUtils.reindexCellOffsets(table, position);
					break;
				}
			} finally {
				document.getPM().setEnabled(true);
				disableSpellCheck();
				document.writeUnlock();
			}
			return true;
		} else {
			return false;
		}
	}
}
