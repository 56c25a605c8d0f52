/*
 * Finds workbook cells whose text, editor text or style matches a query. It can either move the
 * selection to one hit at a time or gather every hit into a shared results table. The entry points
 * store the query in static fields through applySettings. They then snapshot the active sheet's
 * selection ranges through resetSelection and initSelection, and scan through searchInSheets,
 * which calls the static matchCell on each cell. matchCell reads static state (sheetProtected,
 * matchCase, resultSink, foundCellKeys), so that state must be set before a scan starts. While
 * resultSink is set, matchCell records hits and returns false, so the scan keeps walking the whole
 * area instead of stopping at the first hit.
 */
package emo.ss.cellref;

import emo.editor.control.EditableObject;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import app.table.action.TextEditor;
import emo.commonkit.CellTextUtil;
import app.doors.CellRange;
import emo.main.MainApp;
import emo.style.TextStyle;
import emo.system.MessageDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SheetSearcher extends ReferenceHelper
{
	/**
	 * Results of the last searchAll. indexList holds three ints per hit, with the row at offset 1
	 * and the column at offset 2; offset 0 is not read here.
	 */
	static ReferenceTableModel cachedResults = null;
	/**
	 * Keys of the form "Row_<r>Column_<c>" for cells already recorded in text mode, so a cell
	 * reached twice is added once. The key holds only the row and the column.
	 */
	private static List<String> foundCellKeys = new ArrayList<String>();
	private static int[] settings;
	private static String searchText;
	private static TextStyle searchAttr;
	/**
	 * Set from settings[9] == 1 before each scan and passed to TextSearch.find as its fourth
	 * argument.
	 */
	private static boolean matchCase;
	/**
	 * Set by CellTextUtil.hasAutoStatus for the sheet being scanned, and recomputed whenever
	 * searchInSheets moves to another sheet. While it is true, matchCell rejects any cell for
	 * which isRowHidden or isColumnVisible is true.
	 */
	private static boolean sheetProtected;
	/**
	 * Non-null only while searchAll runs. matchCell returns true through it only once the results
	 * table passes its size cap, which ends the scan.
	 */
	static ReferenceTableModel resultSink;
	/**
	 * The sheet being scanned. searchInSheets and searchCurrentSheet reassign it as the scan moves
	 * across sheets.
	 */
	protected SheetView currentSheet;
	/**
	 * The Workbook all searches run against; initSelection reassigns it.
	 */
	protected Workbook sheetView;
	/**
	 * Chosen by initSelection. When true, searches that are not across all sheets stay inside the
	 * selection ranges, through searchCurrentSheet.
	 */
	private boolean multiSheet;
	/**
	 * Cloned copy of a sheet's selection ranges. Selecting a hit therefore does not change the
	 * ranges still being walked.
	 */
	private Vector<CellRange> selectionRanges;
	/**
	 * Index of the selection range holding the last hit. A value of -1 (set by initSelection)
	 * makes findRangeIndex look up the range that contains the start cell.
	 */
	private int rangeIndex = -1;
	private int foundRow = -1;
	private int foundColumn = -1;
	/**
	 * searchAll sets this to true so the start cell itself is tested. findNext sets it to false so
	 * the scan begins one step past the active cell.
	 */
	private boolean searchFromStart = false;

	public SheetSearcher(Workbook sheetView)
	{
		super(sheetView);
		initSelection(sheetView, null);
	}

	/**
	 * Hit count is the index list length divided by three, or 0 when nothing is cached.
	 */
	public static int getResultCount()
	{
		return cachedResults != null ? cachedResults.indexList.size() / 3 : 0;
	}

	/**
	 * Returns the 1-based position of the active cell among the cached hits, comparing row and
	 * column only. For example, with hits at (2,3) and (5,1) and the active cell at (5,1), the
	 * result is 2. The result is 0 when there is no cache or no entry matches.
	 */
	public static int findResultIndex(SheetView models)
	{
		if (cachedResults != null)
		{
			int row = models.getActiveRow();
			int column = models.getActiveColumn();
			int size = cachedResults.indexList.size() / 3;
			for (int i = 0; i < size; i++)
			{
				if (cachedResults.indexList.at(i * 3 + 1) == row && cachedResults.indexList.at(i * 3 + 2) == column)
				{
					return i + 1;
				}
			}
		}
		return 0;
	}

	/**
	 * Reuses rangeIndex while that range still contains the cell, and otherwise returns 0. With no
	 * rangeIndex, it scans from the last range down to index 1 and falls back to 0. Range 0 is
	 * therefore never tested and doubles as the answer for a cell outside every range.
	 */
	private int findRangeIndex(Vector<CellRange> ranges, int row, int column)
	{
		if (rangeIndex != -1)
		{
			if (rangeIndex < ranges.size() && ranges.get(rangeIndex).contains(row, column))
			{
				return rangeIndex;
			}
			return 0;
		}
		for (int i = ranges.size() - 1; i > 0; i--)
		{
			CellRange range = ranges.get(i);
			if (range.contains(row, column))
			{
				return i;
			}
		}
		return 0;
	}

	/**
	 * For a cell outside any merge, returns the cell's own attributes, then the workbook default,
	 * then a new TextStyle, whichever is first non-null. For a merged cell, it builds the
	 * attributes from the merge's top-left style with the flagThree and flagFour fields taken from
	 * neighbouring cells.
	 */
	public static TextStyle getRangeAttr(SheetView model, int row, int column, boolean findCellTop)
	{
		TextStyle attr;
		CellRange mergeRef = model.getMergedRange(row, column);
		if (mergeRef == null)
		{
			attr = model.getCellAttr(row, column);
			if (attr == null)
			{
				TextStyle defaultAttr = model.getWorkbook().getDefAttr();
				attr = defaultAttr != null ? defaultAttr : new TextStyle();
			}
		}
		else
		{
			int startRow = mergeRef.getStartRow();
			int startColumn = mergeRef.getStartColumn();
			// With findCellTop, any covered cell other than the merge's top-left returns null.
			// matchCell then rejects it, so a merged area is tested only once.
			if (findCellTop && (row != startRow || column != startColumn))
			{
				return null;
			}
			TextStyle three;
			TextStyle four1;
			// Changes below are made on the result of clone(), not on the object getCellStyle
			// returned.
			attr = (TextStyle) model.getCellStyle(startRow, startColumn).clone();
			int endRow = mergeRef.getEndRow();
			int endColumn = mergeRef.getEndColumn();
			// When the cell just right of the merge's end has flagThreeIndex >= 0, that cell's
			// flagTwo fields become attr's flagThree fields. Otherwise the merge's end cell
			// supplies its own flagThree fields.
			TextStyle one = model.getCellAttr(endRow, endColumn + 1);
			if (one != null && one.flagThreeIndex >= 0)
			{
				attr.hasFlagThree = one.hasFlagTwo;
				attr.flagThreeIndex = one.flagTwoIndex;
				attr.flagThreeColor = one.flagTwoColor;
				attr.flagThreeRatio = one.flagTwoRatio;
				three = null;
			}
			else
			{
				three = model.getCellAttr(endRow, endColumn);
				if (attr != null)
				{
					attr.hasFlagThree = three.hasFlagThree;
					attr.flagThreeIndex = three.flagThreeIndex;
					attr.flagThreeColor = three.flagThreeColor;
					attr.flagThreeRatio = three.flagThreeRatio;
				}
				else
				{
					attr.hasFlagThree = false;
					attr.flagThreeIndex = -1;
					attr.flagThreeColor = null;
					attr.flagThreeRatio = 0.0f;
				}
			}
			// The same rule applies to flagFour. The cell just below the merge's end supplies its
			// flagOne fields when its flagOneIndex >= 0; otherwise the end cell, already fetched
			// as three when available, supplies its flagFour fields.
			TextStyle ol = model.getCellAttr(endRow + 1, endColumn);
			if (ol != null && ol.flagOneIndex >= 0)
			{
				attr.hasFlagFour = ol.hasFlagOne;
				attr.flagFourIndex = ol.flagOneIndex;
				attr.flagFourColor = ol.flagOneColor;
				attr.flagFourRatio = ol.flagOneRatio;
			}
			else
			{
				four1 = three != null ? three : model.getCellAttr(endRow, endColumn);
				if (four1 != null)
				{
					attr.hasFlagFour = four1.hasFlagFour;
					attr.flagFourIndex = four1.flagFourIndex;
					attr.flagFourColor = four1.flagFourColor;
					attr.flagFourRatio = four1.flagFourRatio;
				}
				else
				{
					attr.hasFlagFour = false;
					attr.flagFourIndex = -1;
					attr.flagFourColor = null;
					attr.flagFourRatio = 0.0f;
				}
			}
		}
		return attr;
	}

	/**
	 * If the sheet is already among the selected sheet IDs, it becomes active and the current
	 * multi-sheet selection is kept. Otherwise it becomes active and is the only selected sheet.
	 */
	private static void selectSheet(Workbook viewModel, int sheetIndex)
	{
		Vector<Integer> selectedID = viewModel.getSelectSheetID();
		for (int i = 0; i < selectedID.size(); i++)
		{
			int selectedSheetIndex = selectedID.get(i).intValue();
			if (sheetIndex == selectedSheetIndex)
			{
				viewModel.setActiveSheet(sheetIndex);
				viewModel.setSelectSheetsIndex(viewModel.getSelectSheetsIndex(), 1048576L);
				return;
			}
		}
		viewModel.setActiveSheet(sheetIndex);
		viewModel.setSelectSheetsIndex(new int[] { viewModel.getSheetIndex(sheetIndex) }, 1048576L);
	}

	/**
	 * Searches within selections only, in three stages. First it covers the active sheet from just
	 * after the active cell to the end of its ranges. Next it covers each other selected sheet
	 * from (0,0), in array order with wrap-around, using that sheet's own cloned ranges. Back at
	 * the start index, it calls searchSelectedRanges on currentSheet up to its active cell.
	 */
	private boolean searchCurrentSheet(int rangeType, boolean cellMatch, boolean caseMatch,
			String searchText, TextStyle searchAttr,
			boolean rowByRow)
	{
		int row;
		int column;
		SheetView currentSheetModel = this.sheetView.getSheet();
		currentSheet = currentSheetModel;
		row = currentSheetModel.getActiveRow();
		column = currentSheet.getActiveColumn();
		if (searchRangeFromCell(currentSheetModel, rangeType, cellMatch, caseMatch, searchText, searchAttr,
				row, column, rowByRow, true))
		{
			return true;
		}
		SheetView[] modelArray = this.sheetView.getSelectSheets();
		SheetView currentModel = this.sheetView.getSheet();
		int startIndex = 0;
		while ((startIndex < modelArray.length) && (modelArray[startIndex] != currentModel))
		{
			startIndex++;
		}
		// Starting at the entry after the start sheet and wrapping to 0 makes every other selected
		// sheet come once before the start sheet again.
		int j = startIndex + 1;
		while (true)
		{
			if (j >= modelArray.length)
			{
				j = 0;
			}
			if (j == startIndex)
			{
				return searchSelectedRanges(currentSheet, rangeType, cellMatch, caseMatch, searchText, searchAttr,
						currentSheet.getActiveRow(), currentSheet.getActiveColumn(), rowByRow);
			}
			// Setting rangeIndex to 0 makes findRangeIndex return range 0, so each sheet's search
			// begins with its first range.
			selectionRanges = (Vector<CellRange>) modelArray[j].getSelectVector().clone();
			rangeIndex = 0;
			if (searchRangeFromCell(modelArray[j], rangeType, cellMatch, caseMatch, searchText, searchAttr, 0, 0,
					rowByRow, false))
			{
				currentSheet = modelArray[j];
				return true;
			}
			++j;
		}
	}

	/**
	 * Main scan. It walks cells column by column (or row by row) from the start cell, wrapping at
	 * the end of a sheet to column or row 0, or to the next sheet in the list. It stops on the
	 * first matchCell hit, or returns false once it is back at the start.
	 */
	private boolean searchInSheets(int rangeType, boolean cellMatch, boolean caseMatch, boolean allSheets, String searchText,
			TextStyle searchAttr, boolean rowByRow)
	{
		if (currentSheet.isEmpty()) // choice: the opening guard of findFirst (sheetView.isEmpty)
			return false;

		// Restricted to the selection and not across all sheets, so the range-based search is used
		// instead.
		if (multiSheet && !allSheets)
		{
			return searchCurrentSheet(rangeType, cellMatch, caseMatch, searchText, searchAttr, rowByRow);
		}

		// The sheet list is either every visible sheet with a nonzero ID (getSheetIds) or the
		// selected sheet IDs.
		int[] sheetIndexs;
		Workbook wb = this.sheetView;
		if (allSheets)
		{
			sheetIndexs = getSheetIds(wb);
		}
		else
		{
			Vector<Integer> sheetIDs = wb.getSelectSheetID();
			int count = sheetIDs.size();
			sheetIndexs = new int[count];
			for (int i = 0; i < count; i++)
			{
				sheetIndexs[i] = sheetIDs.get(i);
			}
		}

		if (sheetIndexs == null || sheetIndexs.length == 0)
		{
			return false;
		}

		int searchRow = currentSheet.getActiveRow();
		int searchColumn = currentSheet.getActiveColumn();
		emo.ss.embed.SheetView table = MainApp.getInstance().getActiveTable();
		// With selectOnly and an active table, the scan starts at the top-left of the table's
		// select range instead of the active cell.
		if (table != null && selectOnly)
		{
			searchRow = table.getSelectRange().getRow();
			searchColumn = table.getSelectRange().getColumn();
		}
		int row = searchRow;
		int col = searchColumn;
		// Stepping one cell past the start keeps findNext from finding the current cell again. For
		// example, from (4,2) in column order the first cell tested is (5,2); in row order it is
		// (4,3).
		if (!searchFromStart)
		{
			if (rowByRow)
			{
				col++;
			}
			else
			{
				row++;
			}
		}

		int maxRow = currentSheet.getRowCount() - 1;
		int maxCol = currentSheet.getColumnCount() - 1;

		if (maxRow < 0 || maxCol < 0)
			return false;

		// nextIndex ends at the last position holding the current sheet's ID, or 0 if the ID is
		// absent. It then tracks which sheet of the list is being scanned.
		int curIndex = currentSheet.getSheetID();
		int nextIndex = 0;
		for (int i = 0; i < sheetIndexs.length; i++)
		{
			if (sheetIndexs[i] == curIndex)
			{
				nextIndex = i;
			}
		}
		boolean sheetChanged = false;
		// With more than one sheet, reaching the end of a sheet moves to the next sheet instead of
		// wrapping in place.
		boolean multiMode = sheetIndexs.length != 1;
		sheetProtected = CellTextUtil.hasAutoStatus(this.sheetView, currentSheet);

		if (!rowByRow)
		{
			int k;
			for (k = maxRow; k >= 0; k--)
			{
				if (currentSheet.getRowLastColumn(maxRow) == 0)
				{
					maxRow--;
					break;
				}
			}
			// A start column beyond the used area moves the stop position to the last used row and
			// column.
			if (searchColumn > maxCol)
			{
				searchRow = maxRow;
				searchColumn = maxCol;
			}

			boolean passedHead = false;
			boolean passedTail = false;
			boolean stepped = false;
			int limit = currentSheet.getLastRowInColumn(col);

			// The loop runs while the position is outside the used area or the cell does not
			// match. A true from matchCell ends it, which also happens when the result table
			// passes its cap.
			while (col > maxCol || row > maxRow
					|| !matchCell(currentSheet, rangeType, cellMatch, caseMatch, row, col,
							searchText, searchAttr))
			{
				// Gives up in two cases. The first is when both the first and last column have
				// been passed and the position is past the end. The second is when the scan is
				// back on the start sheet at the start column and the start row (or past that
				// column's limit), after at least one step. The stepped flag stops the check
				// firing before the first move.
				if (passedHead && passedTail && (col > maxCol || row >= maxRow)
						|| (row == searchRow || row > limit)
								&& col == searchColumn
								&& sheetIndexs[nextIndex] == curIndex && stepped)
				{
					return false;
				}

				if (col == 0)
					passedHead = true;

				if (col == maxCol)
					passedTail = true;

				// limit is the current column's used row count (last used row + 1), so the rows below it are
				// skipped. The scan then moves to the next column, or wraps to column 0 after the
				// last one.
				if (row >= limit)
				{
					if (col >= maxCol)
					{
						// A single sheet wraps to column 0 of the same sheet.
						if (!multiMode)
						{
							limit = currentSheet.getLastRowInColumn(0);
						}
						else
						{
							// In multi-sheet mode the scan moves cyclically to the next listed
							// sheet. Coming back to the starting sheet reloads it and clears
							// sheetChanged, so a hit there does not reselect sheets.
							nextIndex++;
							if (nextIndex == sheetIndexs.length)
							{
								nextIndex = 0;
							}
							if (sheetIndexs[nextIndex] == curIndex)
							{
								currentSheet = this.sheetView.getSheet(curIndex);
								maxRow = currentSheet.getLastRow();
								maxCol = currentSheet.getLastColumn();
								limit = currentSheet.getLastRowInColumn(0);
								sheetChanged = false;
							}
							else
							{
								currentSheet = this.sheetView.getSheet(sheetIndexs[nextIndex]);
								sheetProtected = CellTextUtil.hasAutoStatus(this.sheetView, currentSheet);
								maxRow = currentSheet.getLastRow();
								maxCol = currentSheet.getLastColumn();
								limit = currentSheet.getLastRowInColumn(0);
								sheetChanged = true;
							}
						}
						row = 0;
						col = 0;
					}
					else
					{
						col++;
						limit = currentSheet.getLastRowInColumn(col);
						row = 0;
					}
				}
				else
				{
					row++;
				}
				// Records that at least one move was made, which arms the return-to-start check.
				stepped = true;
			}
		}
		else
		{
			int k;
			for (k = maxCol; k >= 0; k--)
			{
				if (currentSheet.getLastRowInColumn(maxCol) == 0)
				{
					maxCol--;
					break;
				}
			}
			if (searchRow > maxRow)
			{
				searchRow = maxRow;
				searchColumn = maxCol;
			}

			boolean passedHead = false;
			boolean passedTail = false;
			boolean stepped = false;
			// In row order the limit is the last used column of the current row, and the scan
			// moves right, then down.
			int limit = currentSheet.getLastColumn(row);

			while (row > maxRow || col > maxCol
					|| !matchCell(currentSheet, rangeType, cellMatch, caseMatch, row, col,
							searchText, searchAttr))
			{
				// In row order, giving up needs the first and last row both passed and the scan
				// back at the start row on the start sheet. The column must also equal the start
				// column or be at or past the row's limit.
				if (passedHead && passedTail && row == searchRow
						&& (col == searchColumn || col >= limit)
						&& sheetIndexs[nextIndex] == curIndex && stepped)
				{
					return false;
				}

				if (row == 0)
					passedHead = true;

				if (row == maxRow)
					passedTail = true;

				// At the row's limit the scan drops to the next row. At the last row it wraps to
				// row 0 or moves to the next listed sheet, and the column restarts at 0.
				if (col >= limit)
				{
					if (row >= maxRow)
					{
						if (!multiMode)
						{
							limit = currentSheet.getLastColumn(0);
						}
						else
						{
							nextIndex++;
							if (nextIndex == sheetIndexs.length)
							{
								nextIndex = 0;
							}
							if (sheetIndexs[nextIndex] == curIndex)
							{
								currentSheet = this.sheetView.getSheet(curIndex);
								// In row order the bounds come from getRowCount and
								// getColumnCount, while the column-order branch uses getLastRow
								// and getLastColumn.
								maxRow = currentSheet.getRowCount();
								maxCol = currentSheet.getColumnCount();
								limit = currentSheet.getLastColumn(0);
								sheetChanged = false;
							}
							else
							{
								currentSheet = this.sheetView.getSheet(sheetIndexs[nextIndex]);
								sheetProtected = CellTextUtil.hasAutoStatus(this.sheetView, currentSheet);
								maxRow = currentSheet.getRowCount();
								maxCol = currentSheet.getColumnCount();
								limit = currentSheet.getLastColumn(0);
								sheetChanged = true;
							}
						}
						row = 0;
					}
					else
					{
						row++;
						limit = currentSheet.getLastColumn(row);
					}
					col = 0;
				}
				else
				{
					col++;
				}
				stepped = true;
			}
		}
		// Switches sheets only when the hit lies on a sheet other than the one the scan started
		// on.
		if (sheetChanged)
		{
			selectSheet(this.sheetView, sheetIndexs[nextIndex]);
		}

		foundRow = row;
		foundColumn = col;
		return selectFoundCell(row, col);
	}

	/**
	 * Scans the range sr..er by sc..ec from (startRow, startCol). The inner index resets to sc or
	 * sr for each later row or column. It returns false after testing (endRow, endCol) without a
	 * hit. For example, in row order with rows 0-2, columns 0-3 and start (1,2) with excludeFirst,
	 * it tests (1,3) and then (2,0) through (2,3). Rows or columns whose last used index is below
	 * 0 are skipped.
	 */
	private boolean searchRangeBounded(SheetView sheetModel,
			int sr, int er, int sc, int ec,
			int startRow, int startCol,
			int endRow, int endCol,
			int typeFilter, boolean caseMatch,
			boolean strictMatch, String searchText,
			TextStyle searchAttr, boolean rowByRow,
			boolean excludeFirst)
	{
		if (sheetModel.isEmpty())
			return false;

		boolean found = false;
		int row = startRow;
		int col = startCol;
		foundRow = -1;
		foundColumn = -1;

		if (rowByRow)
		{
			if (excludeFirst)
			{
				col++;
			}

			for (; row <= er; row++)
			{
				if (sheetModel.getLastColumn(row) >= 0)
				{
					for (; col <= ec; col++)
					{
						if (matchCell(sheetModel, typeFilter, caseMatch, strictMatch, row, col, searchText,
								searchAttr))
						{
							found = true;
							break;
						}

						if (row == endRow && col == endCol)
						{
							return false;
						}
					}
					if (found)
						break;
				}

				col = sc;
			}
		}
		else
		{
			if (excludeFirst)
			{
				row++;
			}

			for (; col <= ec; col++)
			{
				if (sheetModel.getLastRowInColumn(col) >= 0)
				{
					for (; row <= er; row++)
					{
						if (matchCell(sheetModel, typeFilter, caseMatch, strictMatch, row, col, searchText,
								searchAttr))
						{
							found = true;
							break;
						}

						if (row == endRow && col == endCol)
						{
							return false;
						}
					}
					if (found)
						break;
				}

				row = sr;
			}
		}

		// On a hit it selects the hit's sheet if that is not the current one, moves the select
		// border there, and scrolls it into view.
		if (found)
		{
			if (sheetModel != currentSheet)
			{
				selectSheet(sheetModel.getWorkbook(), sheetModel.getSheetID());
			}
			MainApp.getInstance().getActiveTable().getSelectBorder().moveTo(row, col);
			MainApp.getInstance().getActiveTable().ensureVisible(-1, row, col);
			foundRow = row;
			foundColumn = col;
			return true;
		}
		return false;
	}

	/**
	 * Tests a whole range from its top-left, in row or column order. The first hit becomes the
	 * active cell, is scrolled into view and triggers a workbook event.
	 */
	private boolean searchRangeAt(SheetView sheetModel, int sr, int er, int sc, int ec,
			int typeFilter, boolean caseMatch,
			boolean strictMatch, String searchText,
			TextStyle searchAttr, boolean rowByRow)
	{
		int row, col;
		if (rowByRow)
		{
			for (row = sr; row <= er; row++)
			{
				for (col = sc; col <= ec; col++)
				{
					if (matchCell(sheetModel, typeFilter, caseMatch, strictMatch, row, col, searchText,
							searchAttr))
					{
						if (sheetModel != currentSheet)
						{
							selectSheet(sheetModel.getWorkbook(), sheetModel.getSheetID());
						}
						foundRow = row;
						foundColumn = col;
						sheetModel.setActiveCell(row, col);
						scrollIntoView(MainApp.getInstance().getActiveTable(), row, col, row, col, true);
						sheetModel.getWorkbook().fireEvents(sheetModel, sheetModel.getWorkbook().getActiveViewID(),
								262144L);
						return true;
					}
				}
			}
		}
		else
		{
			for (col = sc; col <= ec; col++)
			{
				for (row = sr; row <= er; row++)
				{
					if (matchCell(sheetModel, typeFilter, caseMatch, strictMatch, row, col, searchText,
							searchAttr))
					{
						if (sheetModel != currentSheet)
						{
							selectSheet(sheetModel.getWorkbook(), sheetModel.getSheetID());
						}
						foundRow = row;
						foundColumn = col;
						sheetModel.setActiveCell(row, col);
						scrollIntoView(MainApp.getInstance().getActiveTable(), row, col, row, col, true);
						this.sheetView.fireEvents(sheetModel, this.sheetView.getActiveViewID(),
								262144L);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns true to stop the caller's scan. typeFilter 2 matches the text of the editable object
	 * anchored at the cell. Other filters apply an optional style test through getRangeAttr and
	 * TextSearch.matchStyle. After that, empty search text accepts every cell, and other text is
	 * matched against the cell's shown text.
	 */
	public static boolean matchCell(SheetView sheetModel, int typeFilter, boolean caseMatch,
			boolean strictMatch, int row, int col,
			String searchText, TextStyle searchAttr)
	{
		if (sheetProtected)
		{
			if (sheetModel.isRowHidden(row) || sheetModel.isColumnVisible(col))
			{
				return false;
			}
		}
		Object value;
		boolean matched = false;

		if (typeFilter == 2)
		{
			matched = matchCellText(sheetModel, caseMatch, strictMatch, row, col, searchText);
			// When collecting, each editor-text hit is stored with empty text. Once the formulas
			// list passes 1048575 entries, the row at 1048576 is removed, a message is shown, and
			// true ends the scan.
			if (matched && resultSink != null)
			{
				resultSink.addEntry(sheetModel.getSheetID(), row, col, "");
				if (resultSink.formulas.size() > 1048575)
				{
					resultSink.removeRow(1048576);
					MessageDialog.showOnUiThread("w20493");
					return true;
				}
				return false;
			}
			return matched;
		}

		Workbook wb = sheetModel.getWorkbook();
		if (searchAttr != null)
		{
			TextStyle cellAttr = getRangeAttr(sheetModel, row, col, true);
			if (cellAttr == null || !TextSearch.matchStyle(searchAttr, cellAttr, sheetModel))
			{
				return false;
			}
		}
		// Empty search text accepts every cell that passes the style test. When collecting, the
		// formatted value is stored only for ValueWrapper values.
		if (searchText == null || searchText.length() == 0)
		{
			if (resultSink != null)
			{
				value = sheetModel.getCellValue(row, col);
				String str = value != null ? CellTextUtil.formatValue(wb, value, sheetModel.getCellStyle(row, col, 1048576)) : "";
				resultSink.addEntry(sheetModel.getSheetID(), row, col, value instanceof ValueWrapper ? str : "");
				if (resultSink.formulas.size() > 1048576)
				{
					MessageDialog.showOnUiThread("w20493");
					return true;
				}
			}
			else
			{
				return true;
			}
			return false;
		}
		else if ((value = sheetModel.getCellValue(row, col)) == null)
		{
			return false;
		}
		String cellText;
		// A nonzero typeFilter matches the formatted value, or empty text if the value is not
		// displayable. Filter 0 uses the text as the table would show it.
		if (typeFilter != 0)
		{
			if (CellTextUtil.isDisplayable(value))
			{
				cellText = CellTextUtil.formatValue(wb, value, sheetModel.getCellStyle(row, col, 1048576));
			}
			else
			{
				cellText = "";
			}
		}
		else
		{
			// On a protected sheet, a ValueWrapper value whose cell attribute has spacingAfter set
			// gets empty text, so it never matches.
			if (sheetModel.isProtected() && (sheetModel.getCellAttr(row, col)).spacingAfter && value instanceof ValueWrapper)
			{
				cellText = "";
			}
			else
			{
				cellText = emo.ss.embed.SheetView.formatCellText(sheetModel.getWorkbook(), sheetModel, row, col, value,
						sheetModel.getCellAttr(row, col), true);
			}
		}
		// A cell with empty text never matches non-empty search text.
		if (cellText.length() == 0)
		{
			return false;
		}
		if (cellText.charAt(0) == '\'')
		{
			// 实际显示时, 如果单元格是文本值, 文本前加上'.这里再判断一次
			TextStyle attr = sheetModel.getCellStyle(row, col);
			// The leading quote is removed only when the cell style has breakFlag set.
			if (attr != null && attr.breakFlag)
			{
				cellText = cellText.substring(1);
			}
		}
		// caseMatch here is settings[0] as startSearch passes it, strictMatch is settings[1], and
		// matchCase is settings[9].
		if (TextSearch.find(searchText, cellText, caseMatch, matchCase, true, strictMatch, 0) != null)
			matched = true;
		if (matched && resultSink != null)
		{
			String found = "Row_" + row + "Column_" + col;
			// A cell is recorded only the first time it matches, but false is still returned so
			// collection continues.
			if (!foundCellKeys.contains(found))
			{
				foundCellKeys.add(found);
				resultSink.addEntry(sheetModel.getSheetID(), row, col, value instanceof ValueWrapper ? cellText : "");
			}
			if (resultSink.formulas.size() > 1048576)
			{
				MessageDialog.showOnUiThread("w20493");
				return true;
			}
			return false;
		}
		return matched;
	}

	/**
	 * Keeps visible sheets with nonzero IDs, in sheet-vector order. The array is trimmed to the
	 * kept count, so four sheets with one hidden give three IDs.
	 */
	static int[] getSheetIds(Workbook bookModel)
	{
		Vector<SheetView> vector = bookModel.getSheetVector();
		int len = vector.size();
		int[] array = new int[len];
		int j = 0;
		int id;
		for (int i = 0; i < len; i++)
		{
			if (!((SheetView) vector.get(i)).isHidden())
			{
				id = ((SheetView) vector.get(i)).getSheetID();
				if (id != 0)
				{
					array[j++] = id;
				}
			}
		}
		if (j != len)
		{
			len = j;
			int[] result = new int[len];
			while (--len >= 0)
			{
				result[len] = array[len];
			}
			return result;
		}
		return array;
	}

	private static boolean matchCellText(SheetView sheetModel, boolean caseMatch, boolean strictMatch, int row, int col,
			String searchText)
	{
		// With no editable object at the cell there is nothing to match.
		EditableObject eo = sheetModel.getEditableFor(row, col); // choice: the object anchored at the cell
		if (eo == null)
			return false;

		TextEditor cellEditor = (TextEditor) eo.getEditor();
		String cellValue = cellEditor.getTextString(); // choice: the editor's plain text (getValue gives its Paragraph; the match below reads a String)
		// The editor text is converted to half-width before comparison.
		String text = CellTextUtil.toHalfWidthString(cellValue);

		// 长度必须相同
		if(strictMatch && searchText.length() > 0){
			// Strict matching only needs equal length here, because TextSearch.find below is
			// called with its strict flag off. For example, "ab" against "abc" fails on length.
			if(text.length() != searchText.length()){
				return false;
			}
		}
		if (TextSearch.find(searchText, text, caseMatch, matchCase, true, false, 0) != null)
			return true;
		return false;
	}

	/**
	 * Covers the part of the selection before the start cell. Ranges before the one holding the
	 * start cell are searched whole. The holding range is then searched from its top-left up to
	 * and including the start cell.
	 */
	private boolean searchSelectedRanges(SheetView sheetModel, int typeFilter, boolean caseMatch,
			boolean strictMatch, String searchText, TextStyle searchAttr,
			int searchRow, int searchColumn, boolean rowByRow)
	{
		int index = findRangeIndex(selectionRanges, searchRow, searchColumn);
		CellRange range;

		for (int i = 0; i < index; i++)
		{
			range = (CellRange) selectionRanges.get(i);
			if (searchRangeAt(sheetModel, range.getStartRow(), range.getEndRow(), range.getStartColumn(),
					range.getEndColumn(),
					typeFilter, caseMatch, strictMatch, searchText, searchAttr, rowByRow))
			{
				rangeIndex = i;
				return true;
			}
		}
		range = selectionRanges.get(index);
		if (searchRangeBounded(sheetModel, range.getStartRow(), range.getEndRow(), range.getStartColumn(),
				range.getEndColumn(), range.getStartRow(), range.getStartColumn(), searchRow,
				searchColumn, typeFilter, caseMatch, strictMatch, searchText, searchAttr, rowByRow, false))
		{
			rangeIndex = index;
			return true;
		}
		return false;
	}

	/**
	 * Searches the range holding (row, col) from that cell to its end, then each later range
	 * whole, setting rangeIndex to the range of the hit.
	 */
	private boolean searchRangeFromCell(SheetView sheetModel, int typeFilter, boolean caseMatch,
			boolean strictMatch, String searchText,
			TextStyle searchStyle, int row, int col,
			boolean rowByRow, boolean excludeFirst)
	{
		int index = findRangeIndex(selectionRanges, row, col);
		int rangeCount = selectionRanges.size();
		CellRange range = selectionRanges.get(index);

		if (searchRangeBounded(sheetModel, range.getStartRow(), range.getEndRow(), range.getStartColumn(),
				range.getEndColumn(), row, col, range.getEndRow(), range.getEndColumn(), typeFilter,
				caseMatch, strictMatch, searchText, searchStyle, rowByRow, excludeFirst))
		{
			rangeIndex = index;
			return true;
		}
		for (int i = index + 1; i < rangeCount; i++)
		{
			rangeIndex = 0;
			range = selectionRanges.get(i);
			if (searchRangeAt(sheetModel, range.getStartRow(), range.getEndRow(), range.getStartColumn(),
					range.getEndColumn(),
					typeFilter, caseMatch, strictMatch, searchText, searchStyle, rowByRow))
			{
				rangeIndex = i;
				return true;
			}
		}
		return false;
	}

	private void applySettings(int[] settings, String text, TextStyle attr)
	{
		SheetSearcher.settings = settings;
		searchText = text;
		searchAttr = attr;
	}

	/**
	 * Clears only a non-empty cache, dropping both the cache and the dedup keys. It returns
	 * whether anything was cleared.
	 */
	public static boolean clearResults()
	{
		if (cachedResults != null && cachedResults.indexList != null && cachedResults.indexList.size() > 0)
		{
			cachedResults.clearEntries();
			cachedResults = null;
			foundCellKeys.clear();
			return true;
		}
		return false;
	}

	private boolean selectFoundCell(int row, int column)
	{
		Vector<CellRange> ranges = new Vector<CellRange>();
		ranges.add(new CellRange(row, column, row, column));
		emo.ss.embed.SheetView table = MainApp.getInstance().getActiveTable();
		// With selectOnly, the table's select range is cleared and replaced by the single hit
		// cell.
		if (selectOnly)
		{
			if (table != null)
				table.getSelectRange().clear();
			selectRanges(ranges);
			return true;
		}
		SheetView sheetView = this.sheetView.getSheet();
		sheetView.setActiveCell(row, column);

		// 保护工作表中不允许选定的单元格不选定
		TextStyle style = sheetView.getCellAttr(row, column);
		int flag = sheetView.getProtectOptions();
		// On a protected sheet the cell stays active but unselected when its kind is not allowed.
		// A spacingBefore cell needs option bit 0x01 and any other cell needs bit 0x02. The method
		// still returns true because a hit was found.
		if (sheetView.isProtected() && style != null && (style.spacingBefore && (flag & 0x01) == 0 || (!style.spacingBefore && (flag & 0x02) == 0)))
			return true;
		
		this.sheetView.setSelectVector(ranges);
		this.sheetView.fireEvents(sheetView, this.sheetView.getActiveViewID(), 262144L);
		MainApp.getInstance().getMainControl().formulaBar
				.setFormulaBar(row, column, "");
		MainApp.getInstance().getMainControl().formulaBar.setAddress(cellAddress(row, column));
		scrollIntoView(table, row, column, row, column, true);

		return true;
	}

	/**
	 * Settings indexes used are: 0 (passed as matchCell's caseMatch), 1 (strict), 7 == 0 (row
	 * order), 8 (type filter), 9 (matchCase) and 10 (all sheets). It returns false for a null
	 * sheet and marks currentSheet changed on a hit.
	 */
	private boolean startSearch(int[] settings, String text, TextStyle attr, SheetView sheet)
	{
		boolean includeFormulas, strictMatch, allSheets, rowByRow;
		int type;
		if (sheet == null)
			return false;
		applySettings(settings, text, attr);
		resetSelection(sheet);
		matchCase = settings[9] == 1;
		includeFormulas = settings[0] == 1;
		strictMatch = settings[1] == 1;
		rowByRow = settings[7] == 0;
		allSheets = settings[10] != 0;
		type = settings[8];
		if (attr == null)
		{
			saveSelectionState(sheet);
		}
		else
		{
			updateSheetSize(sheet);
		}
		if (searchInSheets(type, includeFormulas, strictMatch, allSheets, text, attr, rowByRow))
		{
			if (currentSheet != null)
			{
				currentSheet.markChanged(16777216L);
			}
			return true;
		}
		return false;
	}

	private void resetSelection(SheetView model)
	{
		if (model == null)
			return;
		// The existing snapshot, and with it rangeIndex, is kept only when model is the current
		// sheet and its selection has the same ranges. Any difference re-snapshots from the
		// workbook's active sheet.
		if (model == currentSheet)
		{
			Vector<CellRange> currentRanges = model.getSelectVector();
			int newCount = currentRanges.size();
			if (selectionRanges.size() == newCount)
			{
				boolean sameRanges = true;
				for (int m = newCount - 1; m >= 0; m--)
				{
					if (!selectionRanges.contains(currentRanges.get(m)))
					{
						sameRanges = false;
						break;
					}
				}
				if (sameRanges)
				{
					return;
				}
			}
		}
		initSelection(model.getWorkbook(), null);
	}

	@Override
	protected void setWorkbook(Workbook bookModel)
	{
		super.setWorkbook(bookModel);
		initSelection(bookModel, null);
	}

	/**
	 * Requires the sheet to have at least one selection range. multiSheet becomes false for a
	 * single cell, a single merged area or settings[10] nonzero. Otherwise it becomes true, unless
	 * selectOnly is set, in which case the previous value is kept.
	 */
	protected void initSelection(Workbook wb, int[] settings)
	{
		this.sheetView = wb;
		this.currentSheet = wb.getSheet();
		this.selectionRanges = (Vector<CellRange>) currentSheet.getSelectVector().clone();
		int cnt = selectionRanges.size();
		CellRange m = selectionRanges.elementAt(0);
		// 只选中一个单元格或一个合并区域时, 不限于选定区域查找
		if (((cnt <= 1 && m.getEndRow() == m.getStartRow() && m.getEndColumn() == m.getStartColumn()) || (cnt == 1 && isRangeInList(
				currentSheet, m)))	|| (settings != null && settings[10] != 0) )
		{
			multiSheet = false;
		}
		else if(!selectOnly)
		{
			multiSheet = true;
		}
		rangeIndex = -1;
	}

	/**
	 * Collects every hit by scanning from the start cell with resultSink set, then unsets the sink
	 * so later single searches do not record. When the clearResults flag is true, the first hit
	 * (indexList offsets 1 and 2) is selected, or a message is shown if there are none.
	 */
	public void searchAll(int[] settings, String text, TextStyle attr, boolean clearResults)
	{
		if (SheetSearcher.foundCellKeys.size() > 0)
		{
			clearResults();
		}
		searchFromStart = true;
		cachedResults = resultSink = new ReferenceTableModel(sheetView);
		startSearch(settings, text, attr, sheetView.getSheet());
		resultSink = null;

		int foundCount = cachedResults.getRowCount();
		int searchRow; 
		int sheetColumn; 
		if (foundCount > 0)
		{
			searchRow = cachedResults.indexList.at(1);
			sheetColumn = cachedResults.indexList.at(2);
			if (clearResults)
				selectFoundCell(searchRow, sheetColumn);
		}
		else if (clearResults)
		{
			MessageDialog.showOnUiThread("w10064");
		}
	}

	/**
	 * True only when some merged range has exactly the same four bounds; a null merge list gives
	 * false.
	 */
	protected boolean isRangeInList(SheetView sheet, CellRange range)
	{
		int sr = range.getStartRow();
		int er = range.getEndRow();
		int sc = range.getStartColumn();
		int ec = range.getEndColumn();

		Vector<CellRange> list = sheet.getMergedRanges();
		CellRange m;
		int srow, erow, scol, ecol, count = 0;

		if (list != null)
			count = list.size();
		for (int i = 0; i < count; i++)
		{
			m = list.elementAt(i);
			srow = m.getStartRow();
			erow = m.getEndRow();
			scol = m.getStartColumn();
			ecol = m.getEndColumn();
			if (sr == srow && er == erow && sc == scol && ec == ecol)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Searches backward, starting one column left of the active cell. It moves right to left along
	 * each row, then up, with row 0 wrapping to maxRow. For example, from (3,2) it tests (3,1),
	 * (3,0) and then (2, maxCol). It stops with a message on reaching the active cell, clamped to
	 * the row and column counts.
	 */
	public boolean findFirst(SheetView sheetView, String searchText1, int[] settings, TextStyle searchAttr)
	{
		if (sheetView.isEmpty())
		{
			MessageDialog.showOnUiThread("w10064");
			return false;
		}

		if (searchText1.length() == 0)
		{
			MessageDialog.showOnUiThread("w10064");
			return false;
		}

		boolean strictMatch = settings[1] == 1;
		boolean cellMatch = settings[0] == 1;
		int typeFilter = settings[8];
		matchCase = settings[9] == 1;

		int searchRow = sheetView.getActiveRow();
		int searchColumn = sheetView.getActiveColumn();
		int maxRow = sheetView.getRowCount();
		int maxCol = sheetView.getColumnCount();
		int minRow = searchRow > maxRow ? maxRow : searchRow;
		int minCol = searchColumn > maxCol ? maxCol : searchColumn;
		searchColumn--;
		sheetProtected = CellTextUtil.hasAutoStatus(this.sheetView, sheetView);

		while (!matchCell(currentSheet, typeFilter, cellMatch, strictMatch, searchRow, searchColumn, searchText1, searchAttr))
		{
			if (searchRow == minRow && searchColumn == minCol)
			{
				MessageDialog.showOnUiThread("w10064");
				return false;
			}
			if (searchColumn > 0)
			{
				searchColumn--;
			}
			else
			{
				searchColumn = maxCol;
				if (searchRow == 0)
				{
					searchRow = maxRow;
				}
				else
				{
					searchRow--;
				}
			}
		}
		return selectFoundCell(searchRow, searchColumn);
	}

	/**
	 * Continues from the active cell, excluding it.
	 */
	public boolean findNext(int[] settings, String text, TextStyle attr)
	{
		searchFromStart = false;
		return startSearch(settings, text, attr, sheetView.getSheet());
	}

	/**
	 * Set up like startSearch. If the scan finds nothing, the start sheet's active cell itself is
	 * tested on currentSheet, so a lone hit at the start still counts.
	 */
	protected boolean findFromSheet(int[] settings, String text, TextStyle attr, SheetView startSheet)
	{
		boolean includeFormulas, strictMatch, sheetAll, rowByRow;
		int typeFilter;
		applySettings(settings, text, attr);
		resetSelection(startSheet);
		matchCase = settings[9] == 1;
		includeFormulas = settings[0] == 1;
		strictMatch = settings[1] == 1;
		rowByRow = settings[7] == 0;
		sheetAll = settings[10] != 0;
		typeFilter = settings[8];
		if (attr == null)
		{
			saveSelectionState(startSheet);
		}
		else
		{
			updateSheetSize(startSheet);
		}
		int srow = startSheet.getActiveRow();
		int scol = startSheet.getActiveColumn();
		if (searchInSheets(typeFilter, includeFormulas, strictMatch, sheetAll, text, attr, rowByRow)
				|| matchCell(currentSheet, typeFilter, includeFormulas, strictMatch, srow, scol, text, attr)) { return true; }
		return false;
	}

	/**
	 * Stores the sheet's row and column counts in the inherited sheetRow and sheetColumn.
	 */
	protected void saveSelectionState(SheetView model)
	{
		sheetRow = model.getRowCount();
		sheetColumn = model.getColumnCount();
	}
}
