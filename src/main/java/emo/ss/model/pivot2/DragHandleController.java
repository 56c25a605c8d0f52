/*
 * Builds and paints two sets of on-sheet controls for the pivot table that the SheetDataProvider
 * supplies. One set is ViewAnchor handles, each bound to a FilterHandler, for the first-range, row
 * and column fields; the other is CellHighlighter hints for pivot item cells that report a
 * collapsed state. rebuild throws both arrays away and recreates them from the provider's first
 * ranges, sections, layers and layout matrix. paint and draw build them lazily when they are null,
 * and updatePosition shifts every handle by a scroll delta. The view field is used by every
 * construction path, so setView or rebuild must set it before handles are made.
 */
package emo.ss.model.pivot2;

import com.android.a.a.p;
import com.android.a.a.q;

import emo.book.model.FilterBase;
import emo.book.model.Sheet;
import emo.book.model.SheetDataProvider;
import emo.commonkit.EditUndoHelper;
import app.doors.CellRange;
import emo.ss.embed.SheetView;
import emo.ss.model.filter.FilterHandler;
import emo.ss.model.h.render.CellHighlighter;
import emo.ss.model.pivot.ItemTable;
import emo.ss.model.pivot.PivotField;
import emo.ss.model.pivot.PivotItem;

import java.util.Vector;

public class DragHandleController {

	private ViewAnchor[] handles;
	private CellHighlighter[] hints;
	private SheetDataProvider selection;
	private SheetView view;

	public DragHandleController(SheetDataProvider pv) {
		selection = pv;
	}

	// Returns {collapsed, type == 18} for a pivot item cell, otherwise null.
	private Object getCellFlags(SheetView sheet, SheetDataProvider pv, int row, int col) {
		Object flags;
		CellRange base = pv.getSource();
		// row and col are sheet coordinates; subtracting the source start turns them into offsets
		// inside the pivot, e.g. row 12 with a source starting at row 10 gives r = 2.
		int r = row - base.getStartRow();
		int c = col - base.getStartColumn();
		long info = PivotCellUtils.getPivotCellFlags(pv, r, c);
		int type = PivotCellUtils.getCellType(info);
		int subType = PivotCellUtils.getPivotKind(info);
		if (type == 3 || type == 18 || type == 13) {
			// Kind 2 reads the cell object through BorderCalc.getObjectAtMode and kind 3 through
			// fetchValue; any other kind yields null.
			if (subType == 2) {
				Object attr = ((BorderCalc) pv).getObjectAtMode(r, c, false, true);
				flags = null;
				// Only a PivotItem carries a collapsed state, so any other object also yields
				// null.
				if (attr instanceof PivotItem) {
					boolean[] tmp = new boolean[2];
					tmp[0] = ((PivotItem) attr).isCollapsed();
					tmp[1] = (boolean) (type == 18);
					flags = tmp;
				}
			} else if (subType == 3) {
				Object attr = pv.fetchValue(r, c, false);
				flags = null;
				if (attr instanceof PivotItem) {
					boolean[] tmp = new boolean[2];
					tmp[0] = ((PivotItem) attr).isCollapsed();
					tmp[1] = (boolean) (type == 18);
					flags = tmp;
				}
			} else {
				flags = null;
			}
		} else
			flags = null;
		return flags;
	}

	/**
	 * Fills handles from index base: row-axis handles go along the column range's top row, then
	 * column-axis handles along the data range's top row. A spanning axis gets a single combined
	 * handle, flagged if any field is filtered and sorted by the first nonzero sort mode.
	 * Otherwise each PivotField gets its own handle at column offset i. A non-PivotField entry
	 * takes no slot but still uses up its i, so later fields keep their column positions.
	 */
	private void addHandles(Vector<FilterBase> rows, Vector<FilterBase> columns, int ncols, int base) {
		CellRange rowRange = PivotCellUtils.getPivotColumnRange(selection);
		if (rowRange != null) {
			final int nrows = rows.size();
			if (isSpanning(rows)) {
				handles[base++] = new ViewAnchor(view, rowRange.getStartRow(), rowRange.getStartColumn(),
						containsFlagged(rows), getFirstSpan(rows));
				// base was already advanced, so base - 1 is the handle just created.
				handles[(base - 1)].setModel(new FilterHandler(view, selection, rows));
			} else {
				for (int i = 0; i < nrows; ++i) {
					FilterBase axis = rows.get(i);
					if (axis instanceof PivotField) {
						PivotField field = (PivotField) axis;
						handles[base++] = new ViewAnchor(view, rowRange.getStartRow(), rowRange.getStartColumn() + i,
								field.isFiltered(), field.getSortMode());
						handles[(base - 1)].setModel(
								new FilterHandler(view, selection, (PivotField) rows.get(i), false));
					}
				}
			}
			CellRange columnRange = PivotCellUtils.getPivotDataRange(selection);
			if (isSpanning(columns)) {
				// base is not advanced here because no handle is added after the column handles.
				handles[base] = new ViewAnchor(view, columnRange.getStartRow(), columnRange.getStartColumn(),
						containsFlagged(columns), getFirstSpan(columns));
				handles[base].setModel(new FilterHandler(view, selection, columns));
			} else {
				// The bound is ncols rather than columns.size(), so when rebuild sets ncols to 0,
				// no column handles are made.
				for (int i = 0; i < ncols; ++i) {
					FilterBase axis = columns.get(i);
					if (axis instanceof PivotField) {
						PivotField field = (PivotField) axis;
						handles[base++] = new ViewAnchor(view, columnRange.getStartRow(),
								columnRange.getStartColumn() + i, field.isFiltered(), field.getSortMode());
						handles[(base - 1)].setModel(
								new FilterHandler(view, selection, (PivotField) columns.get(i), false));
					}
				}
			}
		}
	}

	/**
	 * True only for more than one entry with at least one shown but not selectable; an empty or
	 * single-entry vector never spans.
	 */
	private boolean isSpanning(Vector<FilterBase> vector) {
		if (vector.size() > 1) {
			for (FilterBase filterAxis : vector) {
				// choice: "active" taken as the written FilterBase.isShown (a field shown in the table)
				if (filterAxis.isShown() && !filterAxis.isSelectable()) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean containsFlagged(Vector<FilterBase> vector) {
		for (FilterBase filterAxis : vector) {
			if (filterAxis instanceof PivotField && ((PivotField) filterAxis).isFiltered()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Yields the sort mode of the first PivotField whose mode is nonzero, or 0 when there is none.
	 */
	private int getFirstSpan(Vector<FilterBase> vector) {
		for (int i = 0, len = vector.size(); i < len; ++i) {
			FilterBase filterAxis = vector.elementAt(i);
			if (filterAxis instanceof PivotField) {
				int m = ((PivotField) filterAxis).getSortMode();
				if (m != 0) {
					return m;
				}
			}
		}
		return 0;
	}

	/**
	 * Returns 12 when a hint matches (wx, wy) (it is measured; drawn unless paintMode is false or it
	 * is a data item), otherwise 0. Hints are built on first use.
	 */
	public int draw(com.android.a.a.q g, SheetView pane, Sheet view, int wx, int wy, int x, int y,
			float scale) {
		boolean paintMode;
		// Hints are built here on first use, before view is updated, so this first build uses the
		// pane passed in directly.
		if (hints == null) {
			createHandles(selection, pane);
		}
		if (pane != null) {
			this.view = pane;
		}
		paintMode = true;
		// Painting is switched off while format painting is active and the model is not compact.
		if (EditUndoHelper.isFormatPaintingActive() && (!((BorderCalc) selection).getModel().isCompact())) {
			paintMode = false;
		}
		// createHandles can return without building anything (drag disabled or a range missing),
		// which leaves hints null.
		if (hints == null) {
			return 0;
		}
		// Only the first matching hint is measured (and drawn).
		for (int i = 0, len = hints.length; i < len; ++i) {
			if (hints[i].matches(wx, wy)) {
				hints[i].measure(g, pane, (emo.book.model.SheetView) view, x, y, scale, paintMode);
				return 12;
			}
		}
		return 0;
	}

	/**
	 * Applies the same delta to every handle; slots can be null because the array is sized by
	 * entry counts while spanning axes and non-PivotField entries fill fewer.
	 */
	public void updatePosition(int deltaX, int deltaY) {
		if (handles != null && handles.length != 0) {
			for (int i = 0, len = handles.length; i < len; ++i) {
				if (handles[i] != null) {
					handles[i].scroll(deltaX, deltaY);
				}
			}
		}
	}

	public void paint(com.android.a.a.p g, SheetView pane, int visibleExtent) {
		if (pane != null) {
			// setView also adds the selection border to the pane, before any rebuild.
			this.setView(pane);
		}
		if (handles == null) {
			this.rebuild(pane);
		}
		if (handles == null) {
			return;
		}
		for (int i = 0, len = handles.length; i < len; ++i) {
			if (handles[i] != null) {
				handles[i].draw(g, view, visibleExtent);
			}
		}
	}

	/**
	 * Scans every cell of the column range and then of the data range, adding a CellHighlighter
	 * for each cell whose getCellFlags result is a boolean pair. The array is first sized for
	 * every cell, then trimmed to the count div. For example, 2x3 and 4x2 ranges allocate 14
	 * slots, and if 5 cells qualify the final array has length 5.
	 */
	public void createHandles(SheetDataProvider pt, SheetView pane) {
		int index;
		if (!((BorderCalc) pt).getModel().isDragEnabled()) {
			return;
		}
		CellRange rr = PivotCellUtils.getPivotColumnRange(pt);
		CellRange cr = PivotCellUtils.getPivotDataRange(pt);
		if ((rr == null) || (cr == null)) {
			return;
		}
		int div = 0;
		hints = new CellHighlighter[(rr.getRowCount() * rr.getColumnCount()) + (cr.getRowCount() * cr.getColumnCount())];
		// r0..r1 and c0..c1 are inclusive bounds, hence the + 1 on each end.
		for (int i = rr.r0(), endR = rr.r1(); i < endR + 1; ++i) {
			for (int j = rr.c0(), endC = rr.c1(); j < endC + 1; ++j) {
				Object attr = this.getCellFlags(pane, pt, i, j);
				if (attr == null || (!(attr instanceof boolean[]))) {
					continue;
				}
				boolean[] flags = (boolean[]) attr;
				hints[div++] = new CellHighlighter(pane, i, j, flags[0], flags[1]);
			}
		}
		for (int i = cr.r0(), endR = cr.r1(); i < endR + 1; ++i) {
			for (int j = cr.c0(), endC = cr.c1(); j < endC + 1; ++j) {
				Object attr;
				// a merged cell is looked up at its top-left corner
				CellRange range = pt.getTarget().getMergedRange(i, j);
				if (range != null) {
					attr = this.getCellFlags(pane, pt, range.getStartRow(), range.getStartColumn());
				} else {
					attr = this.getCellFlags(pane, pt, i, j);
				}
				if (attr == null || (!(attr instanceof boolean[]))) {
					continue;
				}
				boolean[] flags = (boolean[]) attr;
				// The hint sits at (i, j) even when the flags came from the merged corner, so
				// every cell of a merged range gets its own hint with the corner's state.
				hints[div++] = new CellHighlighter(pane, i, j, flags[0], flags[1]);
			}
		}
		// Trimming leaves no null entries, which draw's loop relies on when it calls matches.
		CellHighlighter[] sls = new CellHighlighter[index = div];
		System.arraycopy(hints, 0, sls, 0, index);
		hints = sls;
	}

	/**
	 * A null pane is ignored, and view keeps its last value.
	 */
	public void setView(SheetView pane) {
		if (pane != null) {
			PivotCellUtils.addSelectBorder(pane);
			this.view = pane;
		}
	}

	public void rebuild(SheetView pane) {
		this.setView(pane);
		// Both arrays are nulled before the rebuild, so draw and paint see no stale entries while
		// the new ones are made.
		if (handles != null) {
			for (int i = 0, len = handles.length; i < len; ++i) {
				handles[i] = null;
			}
			handles = null;
		}
		if (hints != null) {
			for (int k = 0, len = hints.length; k < len; ++k) {
				hints[k] = null;
			}
			hints = null;
		}
		Vector<PivotField> first = ((BorderCalc) selection).getFirstRanges();
		Vector<FilterBase> rows = selection.getSections();
		Vector<FilterBase> columns = selection.getLayers();
		int ncols = columns.size();
		if (((BorderCalc) selection).getModel().visible && ncols == 1 && columns.get(0) instanceof ItemTable) { // choice: RowModel.visible, the flag the twin tests in PivotCellUtils (size == 1 && ItemTable && getModel().visible) and BorderCalc's range setup
			// A single ItemTable column axis in a visible model gets no column handles.
			ncols = 0;
		}
		// Sized for every entry as an upper bound; entries that get no handle leave null slots.
		handles = new ViewAnchor[first.size() + rows.size() + ncols];
		int base = 0;
		int[][] layout = selection.getMatrix();
		CellRange source = selection.getSource();
		if (layout != null) {
			for (int i = 0, len = layout.length; i < len; ++i) {
				PivotField pff = first.get(i);
				// An expanded field is flagged when filtered; a collapsed one when any index is
				// selected (not -1).
				boolean flag = pff.isExpanded() ? pff.isFiltered() : pff.getSelectedIndex() != -1;
				// Each layout row gives offsets from the source start, e.g. a source starting at
				// (5, 0) with layout[i][1] = 2 and layout[i][2] = 1 puts the handle at row 7,
				// column 2.
				handles[base++] = new ViewAnchor(view, (source.getStartRow() + layout[i][1]),
						(source.getStartColumn() + layout[i][2] + 1), flag);
				handles[(base - 1)].setModel(new FilterHandler(view, selection, first.get(i), true));
			}
		}
		// Row and column handles are added only when the model shows fields.
		if (((BorderCalc) selection).getModel().isShowFields()) {
			this.addHandles(rows, columns, ncols, base);
		}
		if (((BorderCalc) selection).getModel().isDragEnabled()) {
			// Hints are rebuilt here too, using the view that setView set at the start.
			this.createHandles(selection, view);
		}
	}


	// The table's names for these steps.
}
