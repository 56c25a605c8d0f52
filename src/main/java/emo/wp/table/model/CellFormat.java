package emo.wp.table.model;

import emo.style.TextStyle;

/**
 * The format of a table or sheet cell: its text style plus the cell-level flags. A sheet answers
 * it for a cell (whether the cell is locked), and a format request carries it (whether to merge
 * the range and whether to center it).
 */
public class CellFormat extends TextStyle {

	/** Cells are locked unless their format unlocks them; locking takes effect on protection. */
	public boolean locked = true;

	/** In a format request: merge the cells of the range. */
	public boolean applyMerge;

	/** In a format request: center the text across the range. */
	public boolean applyCenter;

	public CellFormat() {
		super();
	}
}
