/*
 * Draws and drives one pane-split bar over the sheet view's layout model, whose children 0 to 3
 * are the panes and whose flag bits 1 and 2 mark a row split and a column split; in getDragState,
 * direction 0 pairs with bit 1 and direction 1 with bit 2. handleDrag, which refresh calls with
 * the active cell, either removes an existing split, restores one saved in bits 4 and 8, or
 * creates new splits through updateRowSplit and setSplitWithDimensions. Those two add panes with
 * applyRange and move the selection with copyCellRanges and resetCellRange. Each change fires an
 * event on the sheet's dispatcher, and paint reads the same flags through getDragState.
 */
package emo.ss.beans.sheet;

import com.android.a.a.g;
import com.android.a.a.p;
import com.android.a.a.ae;

import emo.book.model.Sheet;
import app.doors.CellRange;
import app.doors.Disposable;
import emo.ebeans.ThemeColors;
import emo.ss.model.sheetconfig.ObjectLayout;
import emo.ss.model.sheetconfig.RegionSettings;

import java.util.Vector;

/**
 * 窗格bar
 */
public class SplitBar implements Disposable {

	/**
	 * bar的方向
	 */
	private int direction;

	private com.android.a.a.ae bounds;

	private emo.ss.embed.SheetView sheet;

	private emo.book.model.SheetView activeSheet;

	private ObjectLayout sheetModel;

	public SplitBar(emo.ss.embed.SheetView sheet, int i) {
		this.sheet = sheet;
		activeSheet = sheet.getActiveSheet();
		sheetModel = sheet.getSheetViewModel();
		direction = i;
		bounds = new com.android.a.a.ae();

		// A bar built over a sheet that already has a split clears it without firing an event.
		if ((sheetModel.getFlagBits() & 3) != 0) {
			reset(false);
		}
	}

	/**
	 * A negative fourth or sixth is computed from the sheet as the width of columns 0..second-1 or
	 * the height of rows 0..first-1; a split at row 5 gets the height of rows 0 to 4 as its span.
	 * The new pane's selection then becomes its top-left cell.
	 */
	private void applyRange(int state, int first, int second, int fourth, int sixth) {
		sheetModel.createChild(state);
		RegionSettings region = (RegionSettings) sheetModel.getChild(state);
		region.setStartRow(first);
		region.setStartCol(second);
		int k = fourth < 0 ? sheet.getColumnsWidth(0, second - 1) : fourth;
		region.setKind(k);
		int l = sixth < 0 ? sheet.getRowsHeight(0, first - 1) : sixth;
		region.setSpan(l);
		resetCellRange(state);
	}

	public static boolean isEven(int i) {
		return i % 2 == 0;
	}

	/**
	 * Finds the last column the view reaches; handleDrag treats a drag past it as out of view.
	 */
	private int getColumnPosition() {
		int width = sheetModel.getViewWidth();
		int left = sheetModel.getViewX();
		return sheet.getColumnAt(0, left + width, true);
	}

	private int getRowPosition() {
		int height = sheetModel.getViewHeight();
		int top = sheetModel.getViewY();
		return sheet.getRowAt(0, top + height, true);
	}

	public void refresh() {
		int row = activeSheet.getActiveRow(sheet.getActiveSheetViewID());
		int column = activeSheet.getActiveColumn(sheet.getActiveSheetViewID());
		handleDrag(row, column);
	}

	/**
	 * Before panes 1 to 3 are removed, the active pane's selection is copied back to pane 0, which
	 * also makes pane 0 the active pane again.
	 */
	private void reset(boolean update) {
		int i = sheetModel.getState();
		if (i != 0) {
			copyCellRanges(i, 0);
		}
		sheetModel.removeChild(1);
		sheetModel.removeChild(2);
		sheetModel.removeChild(3);
		sheetModel.setSize(0, 0);
		sheetModel.setFlagBits(0);
		if (update) {
			activeSheet.getEventDispatcher().fireEvents(activeSheet, sheet.getActiveSheetViewID(), 1099511627776L);
		}
	}

	/**
	 * Returns 2 when the flags are 0 or hold only the other bar's split (1 with direction 1, 2
	 * with direction 0); otherwise returns 1 when the scaled split position lies past the end of
	 * the view, and 0 when it does not. Any other direction gives 0.
	 */
	private int getDragState() {
		int flags = sheetModel.getFlagBits();

		if (flags == 0) {
			return 2;
		}

		if (flags == 1 && direction == 1) {
			return 2;
		}
		if (flags == 2 && direction == 0) {
			return 2;
		}

		int dim;
		if (direction == 0) {
			dim = sheetModel.getScaledHeight();
			int viewY = sheet.getViewY();
			int viewHeight = sheet.getViewHeight();
			if (dim > (viewY + viewHeight)) {
				return 1;
			} else {
				return 0;
			}
		}

		if (direction == 1) {
			dim = sheetModel.getScaledWidth();
			int viewX = sheet.getViewX();
			int viewWidth = sheet.getViewWidth();
			if (dim > (viewX + viewWidth)) {
				return 1;
			}
		}

		return 0;
	}

	/**
	 * Moves the saved split bits 4 and 8 into the active bits 1 and 2; for example, 12 becomes 3
	 * and 8 becomes 2.
	 */
	private int shiftFlagsRight(int flags) {
		return flags >> 2;
	}

	private int withHorizontalFlag(int flags) {
		return flags | 1;
	}

	// first row from the top pane that is not hidden
	private int findFreeRow() {
		int i = ((RegionSettings) sheetModel.getChild(0)).getStartRow();

		// The loop stops at the fixed limit even if every row it reaches is hidden.
		for (; activeSheet.isRowHidden(i) && i < 0x000fffff; i++)
			;
		return i;
	}

	private void updateRowSplit(int row, int y) {
		int i = sheetModel.getState();
		if (row < 0) {
			int height = sheetModel.getViewHeight();
			int top = sheetModel.getViewY();
			// With no row given, the split goes at the middle of the active pane's view. Row 0 is
			// moved to 1 so the top pane keeps at least one row.
			row = sheet.getRowAt(i, top + height / 2, true);

			if (row == 0) row = 1;

			y = sheet.getRowY(i, row, true);
		}

		int j = sheetModel.getChildThird(0);
		// The bottom-left pane (2) takes pane 0's start column and width; the bottom-right pane
		// (3) is made only when a right pane (1) exists.
		applyRange(2, row, sheetModel.getChildSecond(0), j, -1);
		if (sheetModel.getChild(1) != null) {
			j = sheetModel.getChildThird(1);
			applyRange(3, row, sheetModel.getChildSecond(1), j, -1);
		}

		// When the pane's active row (carried by copyCellRanges as getChildFifth) falls below the
		// split, the selection moves to the pane two places on (the pane below), and the old
		// pane's selection is reset to its start cell.
		if (row <= sheetModel.getChildFifth(i)) {
			copyCellRanges(i, plusTwo(i));
			resetCellRange(i);
		}

		sheetModel.setHeight(y);
		sheetModel.setFlagBits(withHorizontalFlag(sheetModel.getFlagBits()));

		activeSheet.getEventDispatcher().fireEvents(activeSheet, sheet.getActiveSheetViewID(), 1099511627776L);
	}

	private void setSplitWithDimensions(int column, int x) {
		int j = sheetModel.getState();

		if (column < 0) {
			int width = sheetModel.getViewWidth();
			int left = sheetModel.getViewX();
			column = sheet.getColumnAt(j, left + width / 2, true);

			if (column == 0) column = 1;

			x = sheet.getColumnX(j, column, true);
		}

		// This mirrors updateRowSplit for columns: pane 1 takes pane 0's start row and height, and
		// pane 3 is made only when pane 2 exists.
		int k = sheetModel.getChildFourth(0);
		applyRange(1, sheetModel.getChildFirst(0), column, -1, k);
		if (sheetModel.getChild(2) != null) {
			k = sheetModel.getChildFourth(2);
			applyRange(3, sheetModel.getChildFirst(2), column, -1, k);
		}

		// An active column at or right of the split moves the selection to the pane one place on
		// (to the right).
		if (column <= sheetModel.getChildSixth(j)) {
			copyCellRanges(j, plusOne(j));
			resetCellRange(j);
		}

		sheetModel.setWidth(x);
		sheetModel.setFlagBits(withVerticalFlag(sheetModel.getFlagBits()));

		activeSheet.getEventDispatcher().fireEvents(activeSheet, sheet.getActiveSheetViewID(), 1099511627776L);
	}

	private int withVerticalFlag(int flags) {
		return flags | 2;
	}

	// first column from the left pane that is not hidden
	private int findFreeColumn() {
		int i = ((RegionSettings) sheetModel.getChild(0)).getStartCol();

		for (; activeSheet.isColumnVisible(i) && i < 0x00003fff; i++)
			;
		return i;
	}

	private void copyCellRanges(int from, int to) {
		// The refs are cloned so that the two panes do not share one Vector; setState then makes
		// the target the active pane.
		Vector ranges = (Vector) sheetModel.getChildRefs(from).clone();
		sheetModel.setChildRefs(to, ranges);

		int second = sheetModel.getChildFifth(from);
		int top = sheetModel.getChildSixth(from);
		sheetModel.setChildRange(to, second, top);
		sheetModel.setState(to);
	}

	private void resetCellRange(int range) {
		int second = sheetModel.getChildFirst(range);
		int top = sheetModel.getChildSecond(range);
		Vector<CellRange> v = new Vector<>();
		CellRange cellRange = new CellRange(second, top, second, top);
		v.add(cellRange);
		sheetModel.setChildRefs(range, v);
		sheetModel.setChildRange(range, second, top);
	}

	/**
	 * With panes numbered 0 top left to 3 bottom right, adding 1 gives the pane to the right and
	 * adding 2 the pane below, as the split methods use.
	 */
	public static int plusOne(int value) {
		return value + 1;
	}

	public static int plusTwo(int value) {
		return value + 2;
	}

	/**
	 * A negative odd value gives -1 from %, so it returns false.
	 */
	public static boolean isOdd(int i) {
		return i % 2 == 1;
	}

	public static boolean isGreaterThanOne(int i) {
		return i > 1;
	}

	public static boolean isAtMostOne(int column) {
		return column <= 1;
	}

	/**
	 * The bounds fields a, b, c and d then hold x, y, width and height, as contains and paint read
	 * them.
	 */
	public void setBounds(int x, int y, int width, int height) {
		bounds.setBounds(x, y, width, height);
	}

	public void paint(com.android.a.a.p g) {
		com.android.a.a.g lineLight = com.android.a.a.g.lightEdge;
		com.android.a.a.g lineDark = com.android.a.a.g.darkEdge;
		int x = bounds.a;
		g.setColor(ThemeColors.panelColor);
		g.fillRect(x, bounds.b, bounds.c, bounds.d);

		activeSheet = sheet.getActiveSheet();
		int flags = sheetModel.getFlagBits();
		int state = getDragState();
		int scaled;
		// With both splits present, the lines leave a gap of splitBarSize pixels starting at the
		// other split's scaled position, where the crossing bar lies.
		if (state == 0 && flags == 3) {
			if (direction == 0) {
				scaled = sheetModel.getScaledWidth();
				g.setColor(com.android.a.a.g.highlight);
				g.drawLine(x, bounds.b + 1, scaled, bounds.b + 1);
				g.drawLine(scaled + emo.ui.sizes.SheetSizes.splitBarSize, bounds.b + 1, x + bounds.c, bounds.b + 1);
				g.setColor(com.android.a.a.g.shadow);
				g.drawLine(x, bounds.b + bounds.d - 1, scaled, bounds.b + bounds.d - 1);
				g.drawLine(scaled + emo.ui.sizes.SheetSizes.splitBarSize, bounds.b + bounds.d - 1, x + bounds.c, bounds.b
						+ bounds.d - 1);
			} else if (direction == 1) {
				scaled = sheetModel.getScaledHeight();
				g.setColor(lineLight);
				g.drawLine(x + 1, bounds.b, x + 1, scaled);
				g.drawLine(x + 1, scaled + emo.ui.sizes.SheetSizes.splitBarSize, x + 1, bounds.b + bounds.d);
				g.setColor(lineDark);
				g.drawLine(x + bounds.c - 1, bounds.b, x + bounds.c - 1, scaled);
				g.drawLine(x + bounds.c - 1, scaled + emo.ui.sizes.SheetSizes.splitBarSize, x + bounds.c - 1, bounds.b
						+ bounds.d);
			}
		} else {
			if (direction == 0) {
				g.setColor(com.android.a.a.g.highlight);
				g.drawLine(x + 1, bounds.b + 1, bounds.c + x, bounds.b + 1);
				g.setColor(com.android.a.a.g.shadow);
				g.drawLine(x + 1, bounds.b + bounds.d - 1, bounds.c + x, bounds.b + bounds.d - 1);
			} else if (direction == 1) {
				g.setColor(lineLight);
				g.drawLine(x + 1, bounds.b + 1, x + 1, bounds.b + bounds.d);
				g.setColor(lineDark);
				g.drawLine(x + bounds.c - 1, bounds.b + 1, x + bounds.c - 1, bounds.b + bounds.d);
			}

			// Only state 2 also draws the two edges across the bar.
			if (state != 2) {
				return;
			}

			if (direction == 0) {
				g.setColor(lineLight);
				g.drawLine(x + 1, bounds.b + 1, x + 1, bounds.b + bounds.d);
				g.setColor(lineDark);
				g.drawLine(x + bounds.c - 1, bounds.b + 1, x + bounds.c - 1, bounds.b + bounds.d);
			} else if (direction == 1) {
				g.setColor(com.android.a.a.g.highlight);
				g.drawLine(x + 1, bounds.b + 1, bounds.c + x, bounds.b + 1);
				g.setColor(com.android.a.a.g.shadow);
				g.drawLine(x + 1, bounds.b + bounds.d - 1, bounds.c + x, bounds.b + bounds.d - 1);
			}
		}
	}

	public void setActiveSheet(Sheet active) {
		activeSheet = (emo.book.model.SheetView) active;
		sheetModel = sheet.getSheetViewModel();

		if ((sheetModel.getFlagBits() & 3) != 0) {
			reset(false);
		}
	}

	public boolean contains(int x, int y) {
		int width = bounds.c;
		int height = bounds.d;
		int posx = bounds.a;
		int posy = bounds.b;
		// All four edges are inclusive, so a point at x + width still counts as inside.
		return x >= posx && y >= posy && x <= posx + width && y <= posy + height;
	}

	public void handleDrag(int dragRow, int dragCol) {
		int flags = sheetModel.getFlagBits();

		// An existing split means this drag removes it.
		if ((flags & 3) != 0) {
			reset(true);
			return;
		}

		if ((flags & 12) != 0) {
			int newFlags = shiftFlagsRight(flags);
			int viewY = sheetModel.getScaledHeight();
			int viewX = sheetModel.getScaledWidth();
			sheetModel.setFlagBits(newFlags);

			// A restored split gets its height or width from the saved scaled value passed through
			// getRowY or getColumnX.
			if ((newFlags & 1) != 0) {
				int dim = sheet.getRowY(0, viewY, true);
				sheetModel.setHeight(dim);
			}

			if ((newFlags & 2) != 0) {
				int dim = sheet.getColumnX(0, viewX, true);
				sheetModel.setWidth(dim);
			}

			activeSheet.getEventDispatcher().fireEvents(activeSheet, sheet.getActiveSheetViewID(), 1099511627776L);
		} else {
			int activeRow = findFreeRow();
			int activeCol = findFreeColumn();
			int row = getRowPosition();
			int col = getColumnPosition();

			// The split falls back to the middle of the view in both directions when the view is
			// selected, or when the drag cell is the first free cell itself, lies before it, or
			// lies past the last row or column in view.
			if ((sheet.getMediator().getView().isSelected()) || dragRow == activeRow
					&& dragCol == activeCol || dragRow < activeRow || dragCol < activeCol
					|| dragRow > row || dragCol > col) {
				updateRowSplit(-1, -1);
				setSplitWithDimensions(-1, -1);
			} else if (dragRow != activeRow) {
				if (dragCol == activeCol) {
					updateRowSplit(dragRow, sheet.getRowY(0, dragRow, true));
				} else {
					updateRowSplit(dragRow, sheet.getRowY(0, dragRow, true));
					setSplitWithDimensions(dragCol, sheet.getColumnX(0, dragCol, true));
				}
			} else {
				setSplitWithDimensions(dragCol, sheet.getColumnX(0, dragCol, true));
			}
		}

		sheet.invalidate();
	}

	@Override
	public void dispose() {
		sheet = null;
		activeSheet = null;
		sheetModel = null;
		bounds = null;
	}


	// ---- pane tests by place: 0 top left, 1 top right, 2 bottom left, 3 bottom right ----

	/** The pane left of the given one. */
	public static int toLeftPane(int pane) {
		return pane - 1;
	}

	/** The pane above the given one. */
	public static int toTopPane(int pane) {
		return pane - 2;
	}

}
