/*
 * Moves the pane layout of the host SheetView between one pane and up to four by editing the
 * children of the host's ObjectLayout. updateSelection reads the flag bits: set bits 2-3 collapse
 * the layout to child 0, set bits 0-1 are shifted up into bits 2-3, and with none set a split is
 * placed at the active cell or at the view's middle. It then stores state, flags and split size,
 * marks the owner as needing save, fires a workbook event and refreshes the view. drawSplitLines
 * paints lines at the host's split coordinates, and setFreeze reapplies a split through
 * updateSelection.
 */
package emo.ss.beans.sheet;

import com.android.a.a.g;
import com.android.a.a.p;
import com.android.a.a.q;

import emo.book.model.Sheet;
import app.doors.CellRange;
import app.doors.Disposable;
import emo.ss.embed.SheetView;
import emo.ss.model.sheetconfig.ObjectLayout;
import emo.ss.model.sheetconfig.RegionSettings;

import java.util.Vector;

public class SheetSelectionHandler implements Disposable
{

	private SheetView host;

	public SheetSelectionHandler(SheetView host)
	{
		this.host = host;
	}

	/**
	 * Moves bits 0-1 into bits 2-3; for example 0x1 becomes 0x4 and 0x3 becomes 0xC.
	 */
	private int multiplyByFour(int index)
	{
		return index << 2;
	}

	private int getEndRow(ObjectLayout ob)
	{
		int height = ob.getViewHeight();
		int y = ob.getViewY();
		return this.host.getRowAt(0, y + height, true);
	}

	/**
	 * Starts at child 0's start row and steps past rows that isRowHidden reports, stopping at
	 * 1048575 at most.
	 */
	private int findFreeRow(ObjectLayout ob, Sheet sheet)
	{
		int startRow;
		for (startRow = ((RegionSettings) ob.getChild(0)).getStartRow(); sheet
				.isRowHidden(startRow) && startRow < 1048575; ++startRow)
		{
			;
		}
		return startRow;
	}

	/**
	 * Clones the Vector so the two children do not share one list that later edits would change
	 * for both.
	 */
	private void copyRowData(ObjectLayout so, int index)
	{
		int tiledType = so.getState();
		Vector<CellRange> ranges = so.getChildRefs(tiledType);
		int firstRow = so.getChildFifth(tiledType);
		int lastRow = so.getChildSixth(tiledType);
		so.setChildRefs(index, (Vector) ranges.clone());
		so.setChildRange(index, firstRow, lastRow);
	}

	/**
	 * A negative width or height is replaced by the host's X of column columnRight - 1 or Y of row
	 * rowBottom - 1; for example, columnRight 5 with width -1 uses getColumnX(0, 4).
	 */
	private void updateRange(ObjectLayout so, int index, int rowBottom, int columnRight, int width, int height)
	{
		so.createChild(index);
		so.setChildSpan(index, rowBottom, columnRight);
		so.setChildBounds(index, (width < 0) ? this.host.getColumnX(0, columnRight - 1) : width,
				(height < 0) ? this.host.getRowY(0, rowBottom - 1) : height);
		copyRowData(so, index);
	}

	private int getEndColumn(ObjectLayout ob)
	{
		int width = ob.getViewWidth();
		int x = ob.getViewX();
		return this.host.getColumnAt(0, x + width, true);
	}

	/**
	 * Steps forward while isColumnVisible returns true, stopping at 16383 at most.
	 */
	private int findFreeColumn(ObjectLayout ob, Sheet sheet)
	{
		int startCol;
		for (startCol = ((RegionSettings) ob.getChild(0)).getStartCol(); sheet
				.isColumnVisible(startCol) && startCol < 16383; ++startCol)
		{
			;
		}
		return startCol;
	}

	/**
	 * The row under the view's vertical midpoint, with 0 mapped to 1 so the result is never 0.
	 */
	private int getMiddleRow(ObjectLayout ob)
	{
		int height = ob.getViewHeight();
		int y = ob.getViewY();
		int row = this.host.getRowAt(0, y + height / 2, true);
		return (row != 0) ? row : 1;
	}

	private int getMiddleColumn(ObjectLayout ob)
	{
		int width = ob.getViewWidth();
		int x = ob.getViewX();
		int col = this.host.getColumnAt(0, x + width / 2, true);
		return (col != 0) ? col : 1;
	}

	public void refresh()
	{
		Sheet sheet = this.host
				.getActiveSheet();
		updateSelection(sheet.getActiveRow(this.host.getActiveSheetViewID()),
				sheet.getActiveColumn(this.host.getActiveSheetViewID()));
	}

	/**
	 * The activeColumn parameter is reused as the split column and ends up in setSize alongside
	 * splitRow.
	 */
	public void updateSelection(int activeRow, int activeColumn)
	{
		emo.book.model.SheetView sheet = this.host.getActiveSheet();
		ObjectLayout so = this.host.getSheetViewModel();
		int flagBits = so.getFlagBits();
		int newFlags = 12;
		int newState = 2;
		int splitRow;
		// Bits 2-3 set: only child 0 is kept and the size, flags and state all become 0.
		if ((flagBits & 0xC) != 0)
		{
			copyRowData(so, 0);
			so.removeChild(1);
			so.removeChild(2);
			so.removeChild(3);
			splitRow = 0;
			activeColumn = 0;
			newFlags = 0;
			newState = 0;
		}else
			if ((flagBits & 0x3) != 0)
			{
				// The state is kept, and each side gets a split one past the row or column under
				// the last pixel of the scaled size, or 0 when its promoted bit is clear.
				newState = so.getState();
				newFlags = multiplyByFour(flagBits);
				if ((newFlags & 0x4) != 0)
					splitRow = this.host.getRowAt(0,
							so.getScaledHeight() - 1, true) + 1;
				else
					splitRow = 0;
				if ((newFlags & 0x8) != 0)
					activeColumn = this.host.getColumnAt(0,
							so.getScaledWidth() - 1, true) + 1;
				else
					activeColumn = 0;
				RegionSettings rs = (RegionSettings) so.getChild(0);
				int wLeft = rs.getKind();
				int hTop = rs.getSpan();
				int startRow = findFreeRow(so, sheet);
				int endColumn = findFreeColumn(so, sheet);
				so.setChildBounds(1, this.host.getColumnX(0, activeColumn - 1), hTop);
				so.setChildSpan(1, startRow, activeColumn);
				so.setChildBounds(2, wLeft, this.host.getRowY(0, splitRow - 1));
				so.setChildSpan(2, splitRow, endColumn);
				so.setChildBounds(3,
						this.host.getColumnX(0, activeColumn - 1), this.host.getRowY(0, splitRow - 1));
				so.setChildSpan(3, splitRow, activeColumn);
			}else
			{
				// No bit set: a new split is placed at the active cell when possible.
				RegionSettings rs = (RegionSettings) so.getChild(0);
				int wLeft = rs.getKind();
				int hTop = rs.getSpan();
				int startRow = findFreeRow(so, sheet);
				int endColumnFreeY = findFreeColumn(so, sheet);
				int viewLastRow = getEndRow(so);
				int viewLastColumn = getEndColumn(so);
				// The active cell must lie between the first free row or column and the last
				// visible one, and must not be exactly that first free cell.
				if ((activeRow != startRow
						|| activeColumn != endColumnFreeY)
						&& (activeRow >= startRow)
						&& (activeColumn >= endColumnFreeY)
						&& (activeRow <= viewLastRow)
						&& (activeColumn <= viewLastColumn))
				{
					// Same row as the start: only a column split (flags 8, state 1). Same column:
					// only a row split (flags 4). Otherwise all three children are built, with
					// state 3.
					if (activeRow == startRow)
					{
						updateRange(so, 1, startRow, activeColumn, -1, hTop);
						newFlags = 8;
						splitRow = 0;
						newState = 1;
					}else
						if (activeColumn == endColumnFreeY)
						{
							updateRange(so, 2, activeRow, endColumnFreeY, wLeft,
									-1);
							newFlags = 4;
							splitRow = activeRow;
							activeColumn = 0;
						}else
						{
							updateRange(so, 1, startRow, activeColumn, -1, hTop);
							updateRange(so, 2, activeRow, endColumnFreeY, wLeft,
									-1);
							updateRange(so, 3, activeRow, activeColumn, -1, -1);
							splitRow = activeRow;
							newState = 3;
						}
				}else
				{
					// 活动单元格不在可用区域内时，从视图中间拆分
					splitRow = getMiddleRow(so);
					int splitColumn = getMiddleColumn(so);
					updateRange(so, 1, startRow, splitColumn, -1, hTop);
					updateRange(so, 2, splitRow, endColumnFreeY, wLeft, -1);
					updateRange(so, 3, splitRow, splitColumn, -1, -1);
					// Quadrant trace: row < split and column < split gives 0, and row < split with
					// column >= split gives 1. After those two tests the third can only match row
					// >= split with column >= split, giving 3. Row >= split with column < split
					// keeps the initial state 2.
					if ((activeRow < splitRow) && (activeColumn < splitColumn))
					{
						newState = 0;
					}else
						if ((activeRow < splitRow)
								&& (activeColumn >= splitColumn))
						{
							newState = 1;
						}else
							if ((activeRow < splitRow)
									|| (activeColumn >= splitColumn))
							{
								newState = 3;
							}
					activeColumn = splitColumn;
				}
			}

		// State, flags and size are stored before the save mark, event and refresh, so all three
		// see the new layout.
		so.setState(newState);
		so.setFlagBits(newFlags);
		so.setSize(activeColumn, splitRow);
		sheet.getOwner().mustSave();
		sheet.getWorkbook().fireEvents(sheet,
				this.host.getActiveSheetViewID(), 1099511627776L);
		this.host.refreshView();
	}

	public void drawSplitLines(p graphics)
	{
		// With the Arabic setting, the host transform is applied first and the saved transform is
		// restored afterwards, so the caller's graphics are left as before.
		boolean arabic = this.host.isArabic();
		q g2d = (q) graphics;
		com.android.a.a.d.a transform = g2d.getTransform();
		if (arabic)
			g2d.transform(this.host.getArabicTran());
		ObjectLayout so = this.host.getSheetViewModel();
		int x = this.host.getSplitX() - 1;
		int y = this.host.getSplitY() - 1;
		graphics.setColor(g.j);
		// A line is drawn only when the split coordinate minus 1 is positive; the vertical line
		// runs down to the view's bottom edge.
		if (x > 0)
			graphics.drawLine(x, 0, x, so.getViewY()
					+ so.getViewHeight());
		if (y > 0)
			graphics.drawLine(0, y, so.getViewX() + so.getViewWidth(), y);
		if (arabic)
			g2d.setTransform(transform);
	}

	@Override
	public void dispose()
	{
		// Afterwards setFreeze returns at once, but the other methods would fail on the null host.
		this.host = null;
	}


	/**
	 * Freezes the panes again at the given first unfrozen column and row, as they stood before an
	 * export unfroze them (0 or -1 for a side that was not frozen). Nothing happens when neither
	 * side was frozen or the panes are frozen already.
	 */
	public void setFreeze(int column, int row)
	{
		// A value of -1 is clamped to 0 by Math.max before updateSelection is called.
		if (this.host == null || (column <= 0 && row <= 0))
			return;
		ObjectLayout so = this.host.getSheetViewModel();
		// Bits 2-3 are already set here, and updateSelection would take its collapsing branch, so
		// it is not called.
		if ((so.getFlagBits() & 0xC) != 0)
			return;
		updateSelection(Math.max(row, 0), Math.max(column, 0));
	}

}
