/*
 * Undo/redo step over a NamedIndexList at a stored position. Redo inserts at position. Undo
 * inserts the holder's order at position, or removes that order when position is past the list
 * size.
 */
package emo.pg.undo;

import emo.doors.undo.PasteResult;
import emo.i.view.CellState;
import emo.style2.NamedIndexList;

public class PositionUndo extends PasteResult {

	private int position;
	private CellState valueHolder;
	private NamedIndexList editor;

	public PositionUndo(NamedIndexList editor, int position, CellState valueHolder) {
		this.editor = editor;
		this.position = position;
		this.valueHolder = valueHolder;
	}

	@Override
	public void clear() {
		this.editor = null;
		this.valueHolder = null;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		editor.insertIndex(position);
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		// A position equal to the size still counts as in range; for example, with size 4 and
		// position 4 the order is inserted at the end.
		if (position <= editor.getSize()) {
			editor.insertIndexAt(position, valueHolder.getOrder());
		} else {
			editor.removeIndex(valueHolder.getOrder());
		}
		return true;
	}
}
