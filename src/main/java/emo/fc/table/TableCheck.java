package emo.fc.table;

import app.doors.DoorsRecord;
import emo.simpletext.model.ComposeElement;
import emo.wp.model.WPDocument;

/**
 * Tells the binary document writer whether the header and footer story has to be written: the odd
 * (row 102) and even (row 103) header and footer cells hold three slots per section row.
 */
public class TableCheck {

	/**
	 * True when any slot of the first rowCount section rows, odd or even, holds an element with
	 * text in it.
	 */
	public static boolean needsTableCells(DoorsRecord cells, int rowCount, WPDocument document) {
		if (cells == null) {
			return false;
		}
		return hasText(cells.getRow(102), rowCount, document) || hasText(cells.getRow(103), rowCount, document);
	}

	private static boolean hasText(Object[] slots, int rowCount, WPDocument document) {
		if (slots == null) {
			return false;
		}
		int count = Math.min(slots.length, rowCount * 3);
		for (int i = 0; i < count; i++) {
			Object slot = slots[i];
			// choice: an element whose range is empty does not count, as writeTableCells measures it as 0
			if (slot instanceof ComposeElement
					&& ((ComposeElement) slot).getEndOffset(document) > ((ComposeElement) slot).getStartOffset(document)) {
				return true;
			}
		}
		return false;
	}
}
