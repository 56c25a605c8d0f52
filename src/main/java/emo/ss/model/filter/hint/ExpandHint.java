package emo.ss.model.filter.hint;

import com.android.a.a.g;
import com.android.a.a.q;

import emo.book.model.Sheet;
import emo.ss.embed.SheetView;

/**
 * The expand/collapse button of one pivot item cell: a small box at the cell's leading edge
 * showing "-" for an expanded item and "+" for a collapsed one. Data-field items (cell type 18)
 * get the same button.
 */
public class ExpandHint {

	/** Side of the box at 100% zoom, in pixels. */
	private static final int BOX_SIZE = 9;

	private final SheetView pane;

	private final int row;

	private final int column;

	private final boolean collapsed;

	private final boolean dataItem;

	public ExpandHint(SheetView pane, int row, int column, boolean collapsed, boolean dataItem) {
		this.pane = pane;
		this.row = row;
		this.column = column;
		this.collapsed = collapsed;
		this.dataItem = dataItem;
	}

	/** Whether this hint belongs to the cell at (row, column). */
	public boolean contains(int row, int column) {
		return this.row == row && this.column == column;
	}

	public boolean isCollapsed() {
		return collapsed;
	}

	public boolean isDataItem() {
		return dataItem;
	}

	/**
	 * Paints the button with the cell's top-left corner at (x, y); while another tool is active
	 * (paintMode false) the button is drawn greyed.
	 */
	public void paintHint(q gr, SheetView pane, Sheet view, int x, int y, float scale, boolean paintMode) {
		int size = Math.max(5, Math.round(BOX_SIZE * scale));
		int left = x + Math.max(1, Math.round(2 * scale));
		int top = y + Math.max(1, Math.round(2 * scale));
		gr.setColor(g.a);
		gr.fillRect(left, top, size, size);
		gr.setColor(paintMode ? g.e : g.c);
		gr.drawRect(left, top, size - 1, size - 1);
		gr.setColor(paintMode ? g.i : g.e);
		int mid = size / 2;
		int inset = Math.max(2, size / 4);
		gr.drawLine(left + inset, top + mid, left + size - 1 - inset, top + mid);
		if (collapsed) {
			gr.drawLine(left + mid, top + inset, left + mid, top + size - 1 - inset);
		}
	}
}
