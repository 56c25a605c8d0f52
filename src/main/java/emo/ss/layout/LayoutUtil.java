/*
 * Converts sheet rows and columns into zoomed measurements: summed row heights and column widths,
 * merged-cell extents, cell rectangles measured from an origin cell, and row header widths derived
 * from the default font. Most measuring methods first read a spacing value from attribute 203 of
 * the sheet's record, which is 0 when the record or value is absent. They add that spacing to each
 * row or column they count and then multiply by the zoom or scale. The range and rectangle methods
 * widen a cell to the merged range it lies in, found through CellTextUtil.getIntersectingRanges,
 * before summing. getRenderer picks a view factory from a cell's unwrapped value, and the span
 * helpers return fixed values.
 */
package emo.ss.layout;

import com.android.a.a.ae;
import com.android.a.a.d.p;

import emo.editor.control.EditableObject;
import emo.sheet.Cell;
import emo.book.model.ViewFactory;
import emo.book.model.SheetView;
import emo.book.model.SheetViewport;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.chart.attr.ChartObject;
import emo.commonkit.CellTextUtil;
import emo.commonkit.link.ChainValue;
import app.doors.CellRange;
import app.doors.DefaultAttrs;
import app.doors.DoorsRecord;
import emo.main.MainTool;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss.render.CellRenderView;
import emo.ss.view.render.ViewportRenderView;

import java.util.Vector;

public class LayoutUtil
{
    /**
     * Sums the heights of rows startRow through endRow inclusive; the column arguments are not
     * read. Each row adds its height, or zero if hidden, plus the spacing, and that amount is
     * zoomed. With spacing 1, zoom 2 and two visible rows of 20, the result is (21 + 21) * 2 = 84.
     * When endRow < startRow the result is 0.
     */
    public static float getRowHeightSum(SheetView sheet, int startRow, int startColumn, int endRow, int endColumn, float zoom)
    {
        // The spacing comes from attribute 203 of the sheet's record and defaults to 0. The cast
        // assumes any stored value is a Float.
        DoorsRecord record = sheet.self();
        float spacing = 0f;
        if (record != null)
        {
            Object value = record.getAttribute(203, 0);
            if (value != null)
            {
                spacing = ((Float) value).floatValue();
            }
        }
        float height = 0f;
        for (int i = startRow; i <= endRow; i++)
        {
            height += ((sheet.isRowHidden(i) ? 0f : sheet.getRowHeight(i)) + spacing) * zoom;
        }
        return height;
    }

    /**
     * 列范围内的总列宽
     */
    public static float getColumnWidthSum(SheetView sheet, int startRow, int startColumn, int endRow, int endColumn, float zoom)
    {
        // Column counterpart of getRowHeightSum over startColumn..endColumn; the row arguments are
        // not read.
        DoorsRecord record = sheet.self();
        float spacing = 0f;
        if (record != null)
        {
            Object value = record.getAttribute(203, 0);
            if (value != null)
            {
                spacing = ((Float) value).floatValue();
            }
        }
        float width = 0f;
        for (int i = startColumn; i <= endColumn; i++)
        {
            // A column for which isColumnVisible returns true adds only the spacing. Any other
            // column adds its width plus the spacing, and the amount is then zoomed.
            width += ((sheet.isColumnVisible(i) ? 0 : sheet.getColumnWidth(i)) + spacing) * zoom;
        }
        return width;
    }

    /**
     * Returns the zoomed height of rows srow..erow; an end index of -1 with a non-negative start
     * means a single row or column. When the range is one cell, it is widened to the smallest
     * start row and largest end row of the intersecting ranges that contain the cell. A cell
     * inside a merge of rows 3 to 5 therefore measures rows 3 through 5.
     */
    public static float getRangeHeight(SheetView sheet, int srow, int scolumn, int erow,
            int ecolumn, float zoom)
    {
        if (srow >= 0 && erow == -1)
        {
            erow = srow;
        }
        if (scolumn >= 0 && ecolumn == -1)
        {
            ecolumn = scolumn;
        }
        DoorsRecord record = sheet.self();
        float spacing = 0f;
        Object obj;
        if (record != null && (obj = record.getAttribute(203, 0)) != null)
        {
            spacing = ((Float) obj).floatValue();
        }
        // 单个单元格时按其所在合并区域的行范围计算
        if (srow == erow && scolumn == ecolumn)
        {
            // A null or empty result leaves the single row unchanged.
            CellRange[] fr = CellTextUtil.getIntersectingRanges(sheet, srow, scolumn, erow, ecolumn);
            if (fr != null && fr.length > 0)
            {
                int start = srow;
                // Ranges are scanned from last to first. Because start only decreases and erow
                // only increases, the result is the union of the row spans of all containing
                // ranges, whatever their order.
                for (int k = fr.length - 1; k >= 0; k--)
                {
                    for (int i = srow; i <= erow; i++)
                    {
                        for (int j = scolumn; j <= ecolumn; j++)
                        {
                            if (fr[k].contains(srow, scolumn))
                            {
                                if ((obj = fr[k].getStartRow()) instanceof Integer)
                                {
                                    int v = (Integer) obj;
                                    if (v < start)
                                    {
                                        start = v;
                                    }
                                }
                                if ((obj = fr[k].getEndRow()) instanceof Integer)
                                {
                                    int v = (Integer) obj;
                                    if (v > erow)
                                    {
                                        erow = v;
                                    }
                                }
                            }

                        }
                    }
                }
                // srow moves back only after every range has been checked, so each containment
                // test still uses the original cell.
                srow = start;
            }
        }
        float height = 0f;
        // Hidden rows add only the spacing.
        for (int i = srow; i <= erow; i++)
        {
            height += ((sheet.isRowHidden(i) ? 0 : sheet.getRowHeight(i)) + spacing) * zoom;
        }
        return height;
    }

    /**
     * Returns 0 for a null sheet, a sheet with no columns, or a column for which isColumnVisible
     * is true; otherwise it returns the unscaled width. The null test comes first, so a null sheet
     * never reaches the other calls.
     */
    private static int getVisibleColumnWidth(SheetView sheet, int idx)
    {
        return sheet == null || sheet.getColumnCount() == 0 || sheet.isColumnVisible(idx) ? 0 : sheet
                .getColumnWidth(idx);
    }

    /**
     * Column counterpart of getRangeHeight. A single cell is widened to the union of the column
     * spans of the containing intersecting ranges, and then each column's width plus spacing is
     * summed and zoomed.
     */
    public static float getRangeWidth(SheetView sheet, int srow, int scolumn, int erow,
            int ecolumn, float zoom)
    {
        if (srow >= 0 && erow == -1)
        {
            erow = srow;
        }
        if (scolumn >= 0 && ecolumn == -1)
        {
            ecolumn = scolumn;
        }
        DoorsRecord record = sheet.self();
        float spacing = 0f;
        Object obj;
        if (record != null && (obj = record.getAttribute(203, 0)) != null)
        {
            spacing = ((Float) obj).floatValue();
        }
        // 单个单元格时按其所在合并区域的列范围计算
        if (srow == erow && scolumn == ecolumn)
        {
            CellRange[] fr = CellTextUtil.getIntersectingRanges(sheet, srow, scolumn, erow, ecolumn);
            if (fr != null && fr.length > 0)
            {
                int start = scolumn;
                for (int k = fr.length - 1; k >= 0; k--)
                {
                    for (int i = srow; i <= erow; i++)
                    {
                        for (int j = scolumn; j <= ecolumn; j++)
                        {
                            if (fr[k].contains(srow, scolumn))
                            {
                                if ((obj = fr[k].getStartColumn()) instanceof Integer)
                                {
                                    int v = (Integer) obj;
                                    if (v < start)
                                    {
                                        start = v;
                                    }
                                }
                                if ((obj = fr[k].getEndColumn()) instanceof Integer)
                                {
                                    int v = (Integer) obj;
                                    if (v > ecolumn)
                                    {
                                        ecolumn = v;
                                    }
                                }
                            }

                        }
                    }
                }
                // scolumn is moved only after the scan, so each containment test uses the original
                // column.
                scolumn = start;
            }
        }
        float width = 0f;
        for (int i = scolumn; i <= ecolumn; i++)
        {
            width += ((sheet.isColumnVisible(i) ? 0 : sheet.getColumnWidth(i)) + spacing) * zoom;
        }
        return width;
    }

    /**
     * Looks up the shared renderer registered for the class through
     * SheetLayoutUtil.getGlobalRenderer.
     */
    private static ViewFactory findFactory(Class cls)
    {
        return SheetLayoutUtil.getGlobalRenderer(cls);
    }

    /**
     * Uses the workbook's default row height, not any height set on the sheet's own rows.
     */
    public static float scaledRowHeight(SheetView sheet, float zoom)
    {
        return sheet.getWorkbook().getDefaultRowHeight() * zoom;
    }

    /**
     * 返回缩放后的左侧窗口宽度
     */
    public static float getRowHeaderWidth(SheetView sheet, int rows, float zoom)
    {
        // The header is four widths of 'X' in the default font with style 1, plus one more width
        // for each decimal digit of (rows + 1) / 100. For rows = 999, 1000 / 100 = 10 has two
        // digits, so the width is 6 character widths before zoom; for rows below 99 it stays at 4.
        // The sheet argument is not read.
        int charWidth = CellTextUtil.getFontMetrics(CellTextUtil.createFont(DefaultAttrs.defaultFontName,
                1, (float) DefaultAttrs.defaultFontSize)).charWidth('X');
        int width = charWidth * 4;
        int i = (rows + 1) / 100;
        while (i > 0)
        {
            width += charWidth;
            i /= 10;
        }
        return width * zoom;
    }

    /**
     * Picks a view factory from a cell's value. A ChainValue is resolved first and a ValueWrapper
     * is unwrapped next. A SheetViewport then gets a new ViewportRenderView on the main context, a
     * ChartObject gets null, and anything else, including a null argument, gets the shared
     * CellRenderView factory. A non-null argument must be a Cell, or the cast throws
     * ClassCastException.
     */
    public static ViewFactory getRenderer(Object object)
    {
        if (object != null)
        {
            object = ((Cell) object).getCellValue();
        }
        else
        {
            object = null;
        }
        if (object instanceof ChainValue)
        {
            // Because resolving comes before unwrapping, a chain that resolves to a wrapper is
            // still unwrapped. A wrapper whose value is a chain is not resolved.
            object = ((ChainValue) object).resolve();
        }
        if (object instanceof ValueWrapper)
        {
            object = ((ValueWrapper) object).getValue();
        }
        if (object instanceof SheetViewport)
        {
            return new ViewportRenderView(MainTool.getContext());
        }
        else if (object instanceof ChartObject)
        {
            return null;
        }
        return findFactory(CellRenderView.class);
    }

    /**
     * 取包含单元格(row, column)的合并区域右下角的可见单元格，不在合并区域内时返回该单元格
     */
    public static int[] getEndCell(SheetView sheet, int row, int column)
    {
        // Starts from the cell itself, so a cell outside every merged range comes back as {row,
        // column}.
        int[] e = new int[] { row, column };
        Vector<CellRange> fr = sheet.getMergedRanges();
        if (fr != null)
        {
            int k = fr.size();
            if (k > 0)
            {
                // The loop checks every merged range without stopping, so if several contain the
                // cell, the last one in the vector decides the result.
                for (int i = 0; i < k; i++)
                {
                    CellRange obj = fr.get(i);
                    if (obj.contains(row, column))
                    {
                        e[0] = obj.getEndRow();
                        e[1] = obj.getEndColumn();
                        // The end row steps upward past rows that isRowHidden reports, but not
                        // above the range's start row. If every row in the range is hidden, e[0]
                        // ends at the start row minus one.
                        while (sheet.isRowHidden(e[0]) && obj.getStartRow() <= e[0])
                        {
                            --e[0];
                        }
                        // The end column steps back the same way while isColumnVisible is true,
                        // ending at most one column before the range's start column.
                        while (sheet.isColumnVisible(e[1]) && obj.getStartColumn() <= e[1])
                        {
                            --e[1];
                        }
                    }
                }
            }
        }
        return e;
    }

    /**
     * Has an empty body, so calling it has no effect.
     */
    public static void initialize()
    {
    }

    public static int getRowHeightPixels(Workbook book, float zoom)
    {
        // Adding 0.5 before truncating rounds to the nearest pixel; a height of 15 at zoom 1.5
        // gives 22.5 + 0.5 = 23.
        return (int) (book.getDefaultRowHeight() * zoom + 0.5);
    }

    /**
     * 返回缩放后的左侧窗口宽度
     */
    public static int getRowHeaderWidthPixels(Workbook book, int rows, float zoom)
    {
        // Uses the same width rule as getRowHeaderWidth but rounds to a whole pixel; the book
        // argument is not read.
        int charWidth = CellTextUtil.getFontMetrics(CellTextUtil.createFont(DefaultAttrs.defaultFontName,
                1, (float) DefaultAttrs.defaultFontSize)).charWidth('X');
        int width = charWidth * 4;
        int i = (rows + 1) / 100;
        while (i > 0)
        {
            width += charWidth;
            i /= 10;
        }
        return (int) (width * zoom + 0.5);
    }

    private static int getRowHeightValue(SheetView sheet, int idx)
    {
        // Returns 0 for a null sheet, a sheet with no rows, or a hidden row; otherwise it returns
        // the unscaled height, which callers scale and round themselves.
        return sheet == null || sheet.getRowCount() == 0 || sheet.isRowHidden(idx) ? 0 : sheet
                .getRowHeight(idx);
    }

    /**
     * Reports whether any current object of the sheet's AutoShapeManager overlaps the given
     * inclusive rows and columns; a missing manager, or one with no visible objects, gives false.
     * An object is counted only when getState() <= 0 and it has a positive width or base width and
     * a positive height or base height. When inner is false, an object of type 10 is also skipped
     * unless it is linked and the page grid type is 2.
     */
    public static boolean intersectsObject(SheetView sheet, int startRow, int endRow, int startColumn,
            int endColumn, boolean inner)
    {
        AutoShapeManager manager = (AutoShapeManager) sheet.getShapeManager();
        if (!(manager == null || !manager.hasVisibleObjects()))
        {
            int m, n, o, p;
            for (EditableObject object : manager.getCurrentObjects())
            {
                if (!(inner ? object.getState() <= 0
                        && (!(object.getWidth() <= 0.0F) || !(object.getBaseWidth() <= 0.0F))
                        && (!(object.getHeight() <= 0.0F) || !(object.getBaseHeight() <= 0.0F))
                        : (object.getObjectType() != 10
                                || object.isLinked() && sheet.getPageSettings().getGridType() == 2)
                        && object.getState() <= 0
                        && (!(object.getWidth() <= 0.0F) || !(object.getBaseWidth() <= 0.0F))
                        && (!(object.getHeight() <= 0.0F) || !(object.getBaseHeight() <= 0.0F))))
                {
                    continue;
                }
                // Start and end may be stored in either order, so min and max normalise the
                // bounds. An object recorded on rows 4 to 2 still overlaps a query on row 3.
                m = Math.min(object.getStartRow(), object.getEndRow());
                n = Math.min(object.getStartColumn(), object.getEndColumn());
                o = Math.max(object.getEndRow(), object.getStartRow());
                p = Math.max(object.getEndColumn(), object.getStartColumn());
                if (startRow <= o && startColumn <= p && m <= endRow && n <= endColumn)
                {
                    return true;
                }
            }
        }
        return false;
    }

    public static int getMergeSpan(SheetView sheet, int select, int row, int column)
    {
        // Delegates with expanded false. The result is 1 for any input, because getMergeSpanFlag
        // returns 1.
        return getMergeSpanFlag(sheet, select, row, column, false);
    }

    public static int getMergeSpanFlag(SheetView sheet, int select, int sky, int row, boolean expanded)
    {
        // Returns 1 regardless of its arguments.
        return 1;
    }

    /**
     * Builds an integer rectangle for the target cell (erow, ecolumn) measured from the origin
     * cell (srow, scolumn). Fields a and b are the x and y offsets, c and d the width and height,
     * scaled by scaleX and scaleY. A null sheet, or a target outside rows 0..1048575 or columns
     * 0..16383, yields a rectangle of zeros. Each row and column is rounded on its own, so
     * rounding differences add up over long ranges.
     */
    public static ae getCellRect(SheetView sheet, int srow, int scolumn, int erow,
            int ecolumn, float scaleX, float scaleY)
    {
        ae rect = new ae(0, 0, 0, 0);
        if (sheet == null)
        {
            return rect;
        }
        if (erow < 0 || ecolumn < 0 || erow > 1048575 ||
                ecolumn > 16383)
        {
            return rect;
        }
        DoorsRecord record = sheet.self();
        float spacing = 0f;
        Object obj;
        if (record != null && (obj = record.getAttribute(203, 0)) != null)
        {
            spacing = ((Float) obj).floatValue();
        }
        // Both offsets start at the spacing truncated to an int, before any rows or columns are
        // added.
        rect.a = rect.b = (int) spacing;
        // 目标单元格在合并区域内时取合并区域的起止行列
        CellRange[] fr = CellTextUtil.getIntersectingRanges(sheet, erow, ecolumn, erow, ecolumn);
        int endRow;
        int endColumn;
        // Only fr[0] is used. erow and ecolumn become that range's top-left cell and endRow and
        // endColumn its bottom-right, so the offset points at the merge's corner and the size
        // covers the whole merge.
        if (fr != null && fr.length > 0)
        {
            ecolumn = fr[0].getStartColumn();
            endColumn = fr[0].getEndColumn();
            erow = fr[0].getStartRow();
            endRow = fr[0].getEndRow();
        }
        else
        {
            endRow = erow;
            endColumn = ecolumn;
        }

        // For a target below the origin, rows srow..erow-1 each add their rounded height without
        // spacing. For a target above, rows erow..srow-1 each subtract height plus spacing.
        if (erow > srow)
        {
            for (int i = srow; i < erow; i++)
            {
                obj = getRowHeightValue(sheet, i);
                // A row of 20 at scaleY 1.25 adds (int) (25 + 0.5) = 25.
                rect.b += (int) ((Integer) obj * scaleY + 0.5);
            }
        }
        else if (erow < srow)
        {
            for (int i = srow - 1; i >= erow; i--)
            {
                obj = getRowHeightValue(sheet, i);
                rect.b -= (int) (((Integer) obj + spacing) * scaleY + 0.5);
            }
        }
        // The rightward branch tests ecolumn and the leftward branch tests endColumn; without a
        // merge both hold the target column.
        if (ecolumn > scolumn)
        {
            for (int i = scolumn; i < ecolumn; i++)
            {
                rect.a += (int) ((getVisibleColumnWidth(sheet, i) + spacing) * scaleX + 0.5);
            }
        }
        else if (endColumn < scolumn)
        {
            for (int i = scolumn - 1; i >= endColumn; i--)
            {
                rect.a -= (int) ((getVisibleColumnWidth(sheet, i) + spacing) * scaleX + 0.5);
            }
        }
        // Width and height cover the target cell or its merge, with the spacing included for each
        // column and row. One column whose getVisibleColumnWidth is 64, with spacing 1 at scaleX
        // 1, gives c = 65.
        for (int i = ecolumn; i <= endColumn; i++)
        {
            rect.c += (int) ((getVisibleColumnWidth(sheet, i) + spacing) * scaleX + 0.5);
        }
        for (int i = erow; i <= endRow; i++)
        {
            rect.d += (int) ((getRowHeightValue(sheet, i) + spacing) * scaleY + 0.5);
        }
        return rect;
    }

    /**
     * Float form of getCellRect with the same validation, merge handling and branch tests. The
     * result is a p.b holding x, y, width and height in a to d, and no rounding is applied, so
     * fractions are kept.
     */
    public static p.b getCellBounds(SheetView sheet, int srow, int scolumn, int erow, 
    		int ecolumn, float scaleX, float scaleY)
	{
		p.b rect = new p.b(0, 0, 0, 0);
		if (sheet == null) return rect;
		if (erow < 0 || ecolumn < 0 ||
				erow > 1048575 || ecolumn > 16383) 
			return rect;
		DoorsRecord record = sheet.self();
		float spacing = 0f;
		Object obj;
		if (record != null && (obj = record.getAttribute(203, 0)) != null)
		{
			spacing = ((Float) obj).floatValue();
		}
		// Both offsets start at the spacing, matching the starting offsets in getCellRect.
		float x = spacing;
		float y = spacing;
		// 目标单元格在合并区域内时取合并区域的起止行列
		CellRange[] fr = CellTextUtil.getIntersectingRanges(sheet, erow, ecolumn, erow, ecolumn);
		int endRow;
		int endColumn;
		if (fr != null && fr.length > 0)
		{
			ecolumn = fr[0].getStartColumn();
			endColumn = fr[0].getEndColumn();
			erow = fr[0].getStartRow();
			endRow = fr[0].getEndRow();
		}
		else
		{
			endRow = erow;
			endColumn = ecolumn;
		}

		if (erow > srow)
		{
			for (int i = srow; i < erow; i++)
			{
				obj = getRowHeightValue(sheet, i);
				// Rows above the target add their height without spacing, matching the downward
				// branch of getCellRect.
				y += (Integer) obj * scaleY;
			}
		}
		else if (erow < srow)
		{
			for (int i = srow- 1; i >= erow; i--)
			{
				obj = getRowHeightValue(sheet, i);
				y -= ((Integer) obj + spacing) * scaleY;
			}
		}
		if (ecolumn > scolumn)
		{
			for (int i = scolumn; i < ecolumn; i++)
			{
				x += (getVisibleColumnWidth(sheet, i) + spacing) * scaleX;
			}
		}
		else if (endColumn < scolumn)
		{
			for (int i = scolumn - 1; i >= endColumn; i--)
			{
				x -= (getVisibleColumnWidth(sheet, i) + spacing) * scaleX;
			}
		}
		float w = 0f;
		float h = 0f;
		for (int i = ecolumn; i <= endColumn; i++)
		{
			w +=  (getVisibleColumnWidth(sheet, i) + spacing) * scaleX;
		}
		 
		 for (int i = erow; i <= endRow; i++)
		{
			 h +=  (getRowHeightValue(sheet, i) + spacing) * scaleY;
		}
		 
		 rect.a = x;
		 rect.b = y;
		 rect.c = w;
		 rect.d = h;
		 
		return rect;
	}
    
    public static int getRowSpan(SheetView view, int select, int sky, int column)
    {
        // Delegates with expanded false; the result is 0 for any input.
        return getRowSpanFlag(view, select, sky, column, false);
    }

    public static int getRowSpanFlag(SheetView view, int select, int sky, int column, boolean expanded)
    {
        // Returns 0 regardless of its arguments.
        return 0;
    }

    public static int getColumnSpan(SheetView view, int select, int sky, int column)
    {
        // Delegates with expanded false; the result is 1 for any input.
        return getColumnSpanFlag(view, select, sky, column, false);
    }

    public static int getColumnSpanFlag(SheetView view, int select, int sky, int column, boolean expanded)
    {
        // Returns 1 regardless of its arguments.
        return 1;
    }

    public static int getRowSpanCount(SheetView view, int select, int sky, int column)
    {
        // Delegates with expanded false; the result is 0 for any input.
        return getRowSpanCountFlag(view, select, sky, column, false);
    }

    public static int getRowSpanCountFlag(SheetView view, int select, int sky, int column, boolean expanded)
    {
        // Returns 0 regardless of its arguments.
        return 0;
    }
}
