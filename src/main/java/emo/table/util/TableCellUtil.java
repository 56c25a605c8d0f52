/*
 * Static helpers that read and rewrite tables in a text document. They classify a cell's text and
 * report whether the selected rows and cells share one size. They write border lines per cell or
 * as table-wide defaults, transpose or set a floating table's placement, apply a numbered table
 * style, and test grid areas for multi-row merges. A selection arrives as a long[] of offset
 * pairs, one pair per selected row segment: the even entry is a start and the odd entry an
 * exclusive end. Each border writer maps those offsets to cells with table.getCell(offset,
 * document), walks cell indices along the row, edits the cell's BorderStyle from
 * getHandler().getBorder() in place and hands it back through the setter for that side.
 */
package emo.table.util;

import com.android.a.a.g;
import emo.book.model.SheetView;
import emo.table.model.CellAttrModel;
import app.table.model.CellLayoutInfo;
import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableAttributes;
import app.table.model.TableModel;
import emo.table.view.FTView;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.ViewBounds;
import emo.style.BorderStyle;
import app.ui.widget.ViewState;
import emo.commonkit.MeasureUtil;
import app.doors.CellRange;
import emo.interfacekit.table.CellDiagonalStyle;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableBorderHelper;
import emo.interfacekit.table.TableUtils;
import emo.interfacekit.table.TableUtils2;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.FontSizeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextRangeElement;
import emo.system.MessageDialog;
import emo.table.control.TableControlUtil;
import emo.table.model.FTModel;
import emo.table.model.TableModelOps;
import emo.table.model.undo.ShapeInsertEdit;
import emo.table.model.undo.TableAttrEdit;
import emo.table.model.undo.TableOpEdit;
import emo.table.style.TableStyles2;
import emo.table.view.FTView;
import emo.table.view.TableViewFactory;
import emo.wp.border.BorderShadingUtil;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Each side uses its own trio of BorderStyle fields: top is line1Index/line1Color/line1Width,
 * bottom line1Style/line2Color/line2Width, left line2Style/line3Color/line3Width, right
 * line3Style/line4Color/line4Width, down diagonal line5Style/line6Color/line6Width and up diagonal
 * line4Style/line5Color/line5Width. The table-wide BorderStyle adds inner horizontal
 * line6Style/line7Color/line7Width and inner vertical line7Style/line8Color/line8Width. The
 * writers below set the same trios on the table's BorderStyle when updateTableAtts is true. In the
 * cell writers a style of -1 is treated as unset, and a requested -1 is stored as -2.
 */
public class TableCellUtil {
	/**
	 * Returns 0 when the cell text is empty and 2 when sheetView.parseNumber gives a non-NaN
	 * value. It returns 3 when Double.parseDouble throws and evaluateText(text, sheetView, 3) also
	 * gives NaN. Every other case returns 1: either Double.parseDouble accepts the text, or the
	 * evaluation yields a number.
	 */
	public static int detectCellType(FTModel table, int row, int col, SheetView sheetView) {
		String text = getCellText(table, row, col);
		int cellType = 0;
		if (text != null && text.length() > 0) {
			// getCellText has already dropped the last character; one more trailing CR or LF is
			// removed here, so a stored "7\r\n" reaches the parsers as "7".
			char c = text.charAt(text.length() - 1);
			if (c == '\r' || c == '\n') {
				text = text.substring(0, text.length() - 1);
			}
		}
		// text cannot be null here because getCellText returns "" for every missing or empty
		// value, so an empty text skips all parsing and keeps type 0.
		if (text.length() > 0) {
			double value = sheetView.parseNumber(text);
			// NaN means the text is not a plain number
			if (value == value)
				cellType = 2;
			else {
				// Reached only when parseNumber returned NaN, so a text that Java itself parses as
				// a double still ends as type 1, not 2.
				try {
					Double.parseDouble(text);
				} catch (Exception e) {
					// A NaN evaluation is the only way to reach type 3; result != result holds for
					// NaN alone, and any other result falls through to type 1.
					double result = sheetView.evaluateText(text, sheetView, 3);
					if (result != result)
						return 3;
				}
				cellType = 1;
			}
		}
		return cellType;
	}

	/**
	 * Reports whether the selected rows share one layout value and whether the selected cells
	 * share one width, plus those common values. They are packed into a CellDiagonalStyle through
	 * setLineStyle (rows differ, 0 or 1), setLeftMargin (the row value), setLineColor (cells
	 * differ, 0 or 1) and setTopMargin (the cell width). The selection comes from
	 * TableBorderHelper.expandSelectedRows as offset pairs.
	 */
	public static CellDiagonalStyle getSelectionInfo(STWord kit) {
		Document2 document = kit.getDocument();
		long[] ranges = TableBorderHelper.expandSelectedRows(kit, false);
		int rangesCount = ranges.length / 2;
		// A caret with no extent gives one pair whose start equals its end; widening it by one
		// makes end - 1 the caret's own offset. For example {40, 40} becomes {40, 41}, and later
		// lookups at end - 1 read offset 40.
		if (rangesCount == 1 && ranges[0] == ranges[1]) {
			ranges[1]++;
		}
		TableModel table;
		// The reference table and cell come from the last pair. A pair inside one FT table is
		// resolved through TableBorderHelper.resolveRangeRow; otherwise the table containing the
		// offset just before the pair's end is used.
		if (FTControlUtil.isInSameFTTable(document, ranges[0], ranges[rangesCount * 2 - 1]))
			table = TableBorderHelper.resolveRangeRow(document, ranges);
		else
			table = TableUtils.getTableContaining(ranges[rangesCount * 2 - 1] - 1, document);
		// An empty cell is replaced by its owner, so the reference width compared below is read
		// from the owner.
		ElementContainer cell = table.getCell(ranges[rangesCount * 2 - 2], document);
		if (cell.isEmpty())
			cell = cell.getOwner();
		TableAttributes attr = table.getTableAttr();
		// The reference row value is the layout getWidth() of the row holding the last selected
		// offset; each pair's row is compared against it below.
		float height = table.getRow(ranges[rangesCount * 2 - 1] - 1, document).getLayout().getWidth();
		int heightDiffers = 0;
		// Walks the pairs from last to first and stops at the first row whose layout value differs
		// from the reference, setting heightDiffers to 1. table is reassigned each round, so a
		// pair whose table resolves to null reuses the table of the previous round.
		for (int i = rangesCount; i >= 1; --i) {
			TableModel current;
			if (FTControlUtil.isInSameFTTable(document, ranges[i * 2 - 2], ranges[i * 2 - 1]))
				current = TableBorderHelper.resolveRangeRow(document,
						new long[] { ranges[i * 2 - 2], ranges[i * 2 - 1] });
			else
				current = TableUtils.getTableContaining(ranges[i * 2 - 1] - 1, document);
			if (table == current || current == null)
				current = table;
			// The row is the one holding the pair's end - 1; a null row is not compared and the
			// walk moves on.
			RowElement currentRow = current.getRow(ranges[i * 2 - 1] - 1, document);
			if (currentRow != null && height != currentRow.getLayout().getWidth()) {
				table = current;
				heightDiffers = 1;
				break;
			}
			table = current;
		}
		// The second pass compares the reference width with the width of each cell from a pair's
		// start cell to its end cell. It leaves both loops through the outer label at the first
		// mismatch.
		float cellWidth = cell.getHandler().getWidth();
		int widthDiffers = 0;
		outer:
		for (int i = rangesCount; i >= 1; --i) {
			TableModel current;
			if (FTControlUtil.isInSameFTTable(document, ranges[i * 2 - 2], ranges[i * 2 - 1]))
				current = TableBorderHelper.resolveRangeRow(document,
						new long[] { ranges[i * 2 - 2], ranges[i * 2 - 1] });
			else
				current = TableUtils.getTableContaining(ranges[i * 2 - 1] - 1, document);
			if (table != current && current != null)
				table = current;
			ElementContainer cellCurrent = table.getCell(ranges[i * 2 - 2], document);
			// A pair whose start offset maps to no cell in the current table is skipped rather
			// than ending the scan.
			if (cellCurrent == null)
				continue;
			int start = cellCurrent.getIndex();
			RowElement endRow = (RowElement) cellCurrent.getParent();
			int y = endRow.getIndex();
			// The right limit is the index of the cell holding the pair's end - 1. When that is
			// the last child of the start cell's row, the limit is pulled back by one, so that
			// last child is never compared.
			int right = table.getCell(ranges[i * 2 - 1] - 1, document).getIndex();
			if (endRow.getChildrenCount() - 1 == right)
				right--;
			for (; start <= right; ++start) {
				if (cellWidth != table.getCell(y, start).getHandler().getWidth()) {
					widthDiffers = 1;
					break outer;
				}
			}
		}
		CellDiagonalStyle cds = new CellDiagonalStyle();
		kit.isMultiSelectMode();
		// The first pair picks the table that scales a percent width, supplies the row value
		// through its first row, and is searched for a view. For a pair outside one FT table, the
		// offset before the end is used when the pair has extent, and the end itself otherwise.
		long start = ranges[0];
		long end = ranges[1];
		TableModel firstTable;
		if (FTControlUtil.isInSameFTTable(document, start, end))
			firstTable = TableBorderHelper.resolveRangeRow(document, new long[] { start, end });
		else
			firstTable = TableUtils.getTableContaining(start != end ? end - 1 : end, document);
		// With percent widths the cell width is taken as a percentage of the table width; for
		// example, table width 400 and cell width 25 give 100.
		if (attr.isPercentWidth())
			cellWidth = ((FTModel) firstTable).getWidth() * cellWidth / 100.0F;
		RowElement firstRow = firstTable.getRow(ranges[0], document);
		CellLayoutInfo rowLayout = firstRow.getLayout();
		cds.setLineStyle(heightDiffers);
		float rowHeight = rowLayout.getWidth();
		FTView view = null;
		// When the rows agree but the stored value is 0, the value is asked of the table's view
		// instead; if no view is found the 0 stays.
		if (heightDiffers != 1 && rowHeight == 0.0F) {
			view = (FTView) TableUtils2.findTableView(firstTable, kit);
			if (view != null)
				rowHeight = TableControlUtil.getRowPosition(kit, view, firstRow); // choice: getRowPosition(STWord, FTView, RowElement) answers the row's height in the view (getRowHeights), the value this fallback needs
		}
		cds.setLeftMargin(rowHeight);
		cds.setLineColor(widthDiffers);
		// The same fallback for the width. It reuses a view already found for the row value and
		// reads the width of the layout view of the cell at the first selected offset.
		if (widthDiffers != 1 && cellWidth == 0.0F) {
			if (view == null) {
				view = (FTView) TableUtils2.findTableView(firstTable, kit);
			}
			if (view != null) {
				LayoutView layoutView = TableUtils2.findCell(view, ranges[0], false);
				if (layoutView != null)
					cellWidth = layoutView.getWidth();
			}
		}
		cds.setTopMargin(cellWidth);
		return cds;
	}

	/**
	 * Returns the cell's text without its last character, so a ComposeElement text "ab\n" gives
	 * "ab". It returns "" when the row index is at or past getRowCount(), when the row, cell or
	 * value is null, or when the text is null or empty.
	 */
	private static String getCellText(FTModel table, int row, int col) {
		if (table.getRowCount() <= row)
			return "";
		RowElement rowEl = table.getRow(row);
		if (rowEl == null)
			return "";
		ElementContainer container = rowEl.getCell(col);
		if (container == null)
			return "";
		Object value = container.getValue();
		String text;
		// A ComposeElement supplies its own text; any other non-null value falls back to
		// toString().
		if (value instanceof ComposeElement) {
			text = ((ComposeElement) value).getText();
		} else if (value != null)
			text = value.toString();
		else
			text = "";
		if (text != null && text.length() > 0) {
			return text.substring(0, text.length() - 1);
		}
		return "";
	}

	/**
	 * Applies the border choices held in state to the selected cells or to the whole table,
	 * depending on state.getState(). Value 2 writes per-cell lines over the selection, and 3
	 * writes table-wide defaults and clears the per-cell values on the edges they cover. Any other
	 * value writes no border in this method. Modes 0 and 1 first pass the state to
	 * BorderShadingUtil.applyBorderOptions.
	 */
	public static void applyCellStyle(ViewState state, long[] ranges, TableModel table, STWord kit) {
		// ss is the state the border values are read from. For a table whose getTableMode() is 1
		// it is replaced by TableBorderHelper.mirrorBorders(state, true), while the mode checks
		// keep reading state.
		ViewState ss = state;
		Document2 document = table.getDocument();
		int length = ranges.length;
		int mode = state.getState();
		if (mode == 0 || mode == 1) {
			BorderShadingUtil.applyBorderOptions(state, kit);
		}
		// The sheet is only needed to hand border values to the neighbouring rows through
		// TableModelOps when the table allows adjustment (isAdjustDisabled false).
		SheetView sheet = TableUtils.getSheetAt(document, table.getSheetID());
		TableAttributes tableAttr = table.getTableAttr();
		boolean adjustDisabled = tableAttr.isAdjustDisabled();
		if (tableAttr.getTableMode() == 1) {
			ss = TableBorderHelper.mirrorBorders(state, true);
		}
		boolean update;
		boolean refresh;
		if (mode == 2) {
			// cell level borders
			if (document.getUndoFlag())
				document.fireUndoableEditUpdate(new TableOpEdit(table, ranges, 0));
			// choice: ViewState side pairs. The first commit's writers and readers hold the sides so:
			// top = setPrimaryOn/setStartIndexFlag/setStartColorValue/setTopScale (TableControl.getCellFormat,
			// BorderShadingUtil.fillParaBorder), read by isBottomApplied/getStartIndexValue/getStartColor/getTopScale
			// (BorderShadingUtil.createParaBorderAttrs, ss BorderHelper); bottom = setInitial/setStartIndex/
			// setStartColorRef/setMiddleScale, read by isInset/getStartIndexRaw/getStartColorRefValue/getStartScale;
			// left = setIdle/setSecondIndex/setOutlineColor/setStartScale, read by isSelected/getPrimaryIndexValue/
			// getOutlineRefValue/getMiddleScaleValue; right = setPressed/setEndIndex/setPrimaryRef/setMiddleValue,
			// read by isFilled/getIndex/getSecondaryColor/getMiddleScale. The changed flags are those that
			// ActionManager.setBorderData marks before this runs: style top setExpanded, bottom setCompactFlag, left
			// setSharp, right setLocked; colour setSpinning, setCached, setLeftFlag, setMarked; width setMuted,
			// setHovered, setInverted, setDotted. ss BorderHelper's border writer reads them per side with
			// isBoldFlag/isHovered/isMuted/isStroked (style), isInverted/isBordered/isLocked/isDimmedFlag (colour),
			// isTopBordered/isDragged/isSelectedPrimary/isCrossed (width).
			boolean topStyleChanged = ss.isBoldFlag(); // choice: top style changed (ViewState side pairs, see the note at applyCellStyle)
			boolean topColorChanged = ss.isInverted(); // choice: top colour changed (ViewState side pairs, see the note at applyCellStyle)
			boolean topWidthChanged = ss.isTopBordered(); // choice: top width changed (ViewState side pairs, see the note at applyCellStyle)
			boolean topApplied = ss.isBottomApplied(); // choice: top applied (ViewState side pairs, see the note at applyCellStyle)
			int topStyle = ss.getStartIndexValue(); // choice: top line style (ViewState side pairs, see the note at applyCellStyle)
			g topColor = ss.getStartColor(); // choice: top colour (ViewState side pairs, see the note at applyCellStyle)
			float topWidth = ss.getTopScale(); // choice: top width (ViewState side pairs, see the note at applyCellStyle)
			// Each side block keeps one rule set. When the style is neither changed nor applied
			// but colour or width is, an unset (-1) style is first filled from the table defaults;
			// a changed or applied style is written with -1 mapped to -2. Colour and width are
			// then written only when the style is a real line (above -1). Each takes the new value
			// when flagged or when the old style was -1, and otherwise keeps the cell's own.
			// Example: old style -1, only width flagged, on row 0: the style becomes the table
			// topStyle, and both width and colour come from the state.
			if (topStyleChanged || topColorChanged || topWidthChanged || topApplied) {
				// The top side is written only on the row of the first pair, from the cell at its
				// start to the cell at its end - 1; a span tail at the end is exchanged for its
				// previous cell.
				RowElement row = table.getRow(ranges[0], document);
				ElementContainer cell1 = row.getCell(document, ranges[0]);
				ElementContainer cell2 = row.getCell(document, ranges[1] - 1);
				if (cell2.isSpanTail())
					cell2 = cell2.getPreviousCell();
				int left = cell1.getIndex();
				int right = cell2.getIndex();
				for (int i = left; i <= right; ++i) {
					ElementContainer cell = row.getCell(i);
					// Empty cells are skipped, so cells covered by a merge keep their top lines.
					if (cell.isEmpty())
						continue;
					CellAttrModel borders = cell.getHandler();
					BorderStyle bs = borders.getBorder();
					int oldStyle = bs.line1Index;
					if (!topStyleChanged && !topApplied) {
						if ((topColorChanged || topWidthChanged) && bs.line1Index == -1) {
							BorderStyle tableStyle = table.getTableAttr().getAttrs();
							bs.line1Index = row.getIndex() == 0 ? tableStyle.topStyle : tableStyle.insideHStyle;
						}
					} else {
						bs.line1Index = topStyle == -1 ? -2 : topStyle;
					}
					if (bs.line1Index > -1) {
						if (topColorChanged)
							bs.line1Color = topColor;
						else
							bs.line1Color = (oldStyle == -1) ? topColor : bs.line1Color;
						if (topWidthChanged)
							bs.line1Width = topWidth;
						else
							bs.line1Width = (oldStyle == -1) ? topWidth : bs.line1Width;
					}
					borders.setTopBorder(bs);
				}
				// Unless the table disables adjustment or the selection starts on row 0, the row
				// above is handed the same style (-1 as -2), width and colour. This covers the
				// span from cell1's start column to cell2's end column.
				if (!adjustDisabled) {
					int aboveRow = row.getIndex() - 1;
					if (aboveRow >= 0)
						TableModelOps.applyAboveRowBorders(document, table, sheet, aboveRow,
								cell1.getRange().getStartColumn(), cell2.getRange().getEndColumn(),
								topStyle == -1 ? -2 : topStyle, topWidth, topColor);
				}
			}

			boolean leftStyleChanged = ss.isMuted(); // choice: left style changed (ViewState side pairs, see the note at applyCellStyle)
			boolean leftColorChanged = ss.isLocked(); // choice: left colour changed (ViewState side pairs, see the note at applyCellStyle)
			boolean leftWidthChanged = ss.isSelectedPrimary(); // choice: left width changed (ViewState side pairs, see the note at applyCellStyle)
			boolean leftApplied = ss.isSelected(); // choice: left applied (ViewState side pairs, see the note at applyCellStyle)
			int leftStyle = ss.getPrimaryIndexValue(); // choice: left style (ViewState side pairs, see the note at applyCellStyle)
			g leftColor = ss.getOutlineRefValue(); // choice: left colour (ViewState side pairs, see the note at applyCellStyle)
			float leftWidth = ss.getMiddleScaleValue(); // choice: left width (ViewState side pairs, see the note at applyCellStyle)
			// The left side is written on the start cell of each pair. It is skipped when the cell
			// before it (or that cell's owner when empty) is itself selected, so only the
			// selection's left edge changes. An unset style on a row's first cell (index 0) falls
			// back to the table leftStyle, and on others to insideVStyle.
			if (leftStyleChanged || leftColorChanged || leftWidthChanged || leftApplied) {
				for (int i = 0; i < length; i += 2) {
					ElementContainer cell = table.getCell(ranges[i], document);
					ElementContainer precell = cell.getPreviousCell();
					if (precell != null && precell.isEmpty())
						precell = precell.getOwner();
					if (precell != null && TableBorderHelper.isCellInRanges(precell, ranges))
						continue;
					CellAttrModel borders = cell.getHandler();
					int index = cell.getIndex();
					BorderStyle bs = borders.getBorder();
					int oldStyle = bs.line2Style;
					if (!leftStyleChanged && !leftApplied) {
						if ((leftColorChanged || leftWidthChanged) && bs.line2Style == -1) {
							BorderStyle tableStyle = table.getTableAttr().getAttrs();
							bs.line2Style = index == 0 ? tableStyle.leftStyle : tableStyle.insideVStyle;
						}
					} else {
						bs.line2Style = leftStyle == -1 ? -2 : leftStyle;
					}
					if (bs.line2Style > -1) {
						if (leftColorChanged)
							bs.line3Color = leftColor;
						else
							bs.line3Color = (oldStyle == -1) ? leftColor : bs.line3Color;
						if (leftWidthChanged)
							bs.line3Width = leftWidth;
						else
							bs.line3Width = (oldStyle == -1) ? leftWidth : bs.line3Width;
					}
					borders.setLeftBorder(bs);
					CellRange range = cell.getRange();
					// A cell spanning several rows also passes its left line to the grid cells
					// below it in its start column, from the row after its start row to its end
					// row; missing grid cells are skipped.
					if (range.getRowCount() > 1) {
						for (int row_ = range.getStartRow() + 1, rowB = range.getEndRow(), colLeft = range.getStartColumn(); row_ <= rowB; ++row_) {
							ElementContainer cell_ = table.getCellForGrid(row_, colLeft);
							if (cell_ == null)
								continue;
							CellAttrModel borders2 = cell_.getHandler();
							int index2 = cell_.getIndex();
							BorderStyle bs2 = borders2.getBorder();
							int oldStyle2 = bs2.line2Style;
							if (!leftStyleChanged && !leftApplied) {
								if ((leftColorChanged || leftWidthChanged) && bs2.line2Style == -1) {
									BorderStyle tableStyle = table.getTableAttr().getAttrs();
									bs2.line2Style = index2 == 0 ? tableStyle.leftStyle : tableStyle.insideVStyle;
								}
							} else {
								bs2.line2Style = leftStyle == -1 ? -2 : leftStyle;
							}
							if (bs2.line2Style > -1) {
								if (leftColorChanged)
									bs2.line3Color = leftColor;
								else
									bs2.line3Color = (oldStyle2 == -1) ? leftColor : bs2.line3Color;
								if (leftWidthChanged)
									bs2.line3Width = leftWidth;
								else
									bs2.line3Width = (oldStyle2 == -1) ? leftWidth : bs2.line3Width;
							}
							borders2.setLeftBorder(bs2);
						}
					}
				}
			}

			boolean bottomStyleChanged = ss.isHovered(); // choice: bottom style changed (ViewState side pairs, see the note at applyCellStyle)
			boolean bottomColorChanged = ss.isBordered(); // choice: bottom colour changed (ViewState side pairs, see the note at applyCellStyle)
			boolean bottomWidthChanged = ss.isDragged(); // choice: bottom width changed (ViewState side pairs, see the note at applyCellStyle)
			boolean bottomApplied = ss.isInset(); // choice: bottom applied (isBottomApplied reads the top flag setPrimaryOn writes) (ViewState side pairs, see the note at applyCellStyle)
			int bottomStyle = ss.getStartIndexRaw(); // choice: bottom style (ViewState side pairs, see the note at applyCellStyle)
			g bottomColor = ss.getStartColorRefValue(); // choice: bottom colour (ViewState side pairs, see the note at applyCellStyle)
			float bottomWidth = ss.getStartScale(); // choice: bottom width (ViewState side pairs, see the note at applyCellStyle)
			int focusState = ss.getStateId(); // choice: the border kind id; TableControl.getCellFormat ends with setStateId(getStyleKind()) and, for ids 1 and 3, stores the bottom/right styles through getPairedCode, which this turns back
			// Paired codes are used when the kind id is 1, or when it is 3 and the first selected
			// cell does not contain the last selected offset. && binds tighter than ||, so id 1
			// converts whatever the selection.
			if (focusState == 3 && !table.getCell(ranges[0], document).containOffset(ranges[length - 1] - 1)
					|| focusState == 1) {
				bottomStyle = FontSizeUtil.getPairedCode(bottomStyle);
			}
			// The bottom side is written on the row of the last pair. Unset styles fall back to
			// the table bottomStyle on the table's last row (y equal to getChildrenCount() - 1)
			// and to insideHStyle elsewhere.
			if (bottomStyleChanged || bottomColorChanged || bottomWidthChanged || bottomApplied) {
				int lastOne = length - 2;
				RowElement row = table.getRow(ranges[lastOne], document);
				ElementContainer cell1 = row.getCell(document, ranges[lastOne]);
				ElementContainer lastCell = row.getCell(document, ranges[length - 1] - 1);
				ElementContainer cell2 = lastCell.isSpanTail() ? lastCell.getPreviousCell() : lastCell;
				int left = cell1.getIndex();
				int right = cell2.getIndex();
				int y = row.getIndex();
				ElementContainer tempLeft = cell1, tempRight = cell2;
				boolean isLeftFinish = true, isRightFinish = true;
				// extend to neighbouring selected cells that end on the same row
				do {
					// Each round moves one step per side, taking the neighbour (or its owner when
					// empty) only if it is selected and its range ends on cell2's end row. A side
					// stops for good at its first neighbour that fails, and the loop ends once
					// both sides have stopped.
					if (isLeftFinish) {
						ElementContainer neighbour = tempLeft.getPreviousCell();
						if (neighbour != null && neighbour.isEmpty())
							neighbour = neighbour.getOwner();
						if (neighbour != null && TableBorderHelper.isCellInRanges(neighbour, ranges)
								&& neighbour.getRange().getEndRow() == cell2.getRange().getEndRow()) {
							CellAttrModel borders2 = neighbour.getHandler();
							BorderStyle bs2 = borders2.getBorder();
							int oldStyle = bs2.line1Style;
							if (!bottomStyleChanged && !bottomApplied) {
								if ((bottomColorChanged || bottomWidthChanged) && bs2.line1Style == -1) {
									BorderStyle tableStyle = table.getTableAttr().getAttrs();
									bs2.line1Style = y == table.getChildrenCount() - 1 ? tableStyle.bottomStyle
											: tableStyle.insideHStyle;
								}
							} else {
								bs2.line1Style = bottomStyle == -1 ? -2 : bottomStyle;
							}
							if (bs2.line1Style > -1) {
								if (bottomColorChanged)
									bs2.line2Color = bottomColor;
								else
									bs2.line2Color = oldStyle == -1 ? bottomColor : bs2.line2Color;
								if (bottomWidthChanged)
									bs2.line2Width = bottomWidth;
								else
									bs2.line2Width = (oldStyle == -1) ? bottomWidth : bs2.line2Width;
							}
							borders2.setBottomBorder(bs2);
							tempLeft = neighbour;
						} else {
							isLeftFinish = false;
						}
					}
					if (isRightFinish) {
						ElementContainer neighbour = tempRight.getNextCell();
						if (neighbour != null && neighbour.isEmpty())
							neighbour = neighbour.getOwner();
						if (neighbour != null && TableBorderHelper.isCellInRanges(neighbour, ranges)
								&& neighbour.getRange().getEndRow() == cell2.getRange().getEndRow()) {
							CellAttrModel borders2 = neighbour.getHandler();
							BorderStyle bs2 = borders2.getBorder();
							int oldStyle = bs2.line1Style;
							if (!bottomStyleChanged && !bottomApplied) {
								if ((bottomColorChanged || bottomWidthChanged) && bs2.line1Style == -1) {
									BorderStyle tableStyle = table.getTableAttr().getAttrs();
									bs2.line1Style = y == table.getChildrenCount() - 1 ? tableStyle.bottomStyle
											: tableStyle.insideHStyle;
								}
							} else {
								bs2.line1Style = bottomStyle == -1 ? -2 : bottomStyle;
							}
							if (bs2.line1Style > -1) {
								if (bottomColorChanged)
									bs2.line2Color = bottomColor;
								else
									bs2.line2Color = oldStyle == -1 ? bottomColor : bs2.line2Color;
								if (bottomWidthChanged)
									bs2.line2Width = bottomWidth;
								else
									bs2.line2Width = (oldStyle == -1) ? bottomWidth : bs2.line2Width;
							}
							borders2.setBottomBorder(bs2);
							tempRight = neighbour;
						} else {
							isRightFinish = false;
						}
					}
				} while (isLeftFinish || isRightFinish);
				// Inside the segment an empty cell stands for its owner. The owner is written only
				// when its last row is this row, so a merge reaching further down keeps its
				// bottom.
				for (int i = left; i <= right; ++i) {
					ElementContainer cell = row.getCell(i);
					if (cell.isEmpty()) {
						cell = cell.getOwner();
						if (cell.getRange().getEndRow() != y)
							continue;
					}
					CellAttrModel borders = cell.getHandler();
					BorderStyle bs = borders.getBorder();
					int oldStyle = bs.line1Style;
					if (!bottomStyleChanged && !bottomApplied) {
						if ((bottomColorChanged || bottomWidthChanged) && bs.line1Style == -1) {
							BorderStyle tableStyle = table.getTableAttr().getAttrs();
							bs.line1Style = y == table.getChildrenCount() - 1 ? tableStyle.bottomStyle
									: tableStyle.insideHStyle;
						}
					} else {
						bs.line1Style = bottomStyle == -1 ? -2 : bottomStyle;
					}
					if (bs.line1Style > -1) {
						if (bottomColorChanged)
							bs.line2Color = bottomColor;
						else
							bs.line2Color = (oldStyle == -1) ? bottomColor : bs.line2Color;
						if (bottomWidthChanged)
							bs.line2Width = bottomWidth;
						else
							bs.line2Width = (oldStyle == -1) ? bottomWidth : bs.line2Width;
					}
					borders.setBottomBorder(bs);
				}
				// When adjustment is allowed and a row exists below, that row is handed the same
				// bottom style (-1 as -2), width and colour over the segment's column span.
				if (!adjustDisabled) {
					int nextRow = row.getIndex() + 1;
					if (nextRow <= table.getChildrenCount() - 1)
						TableModelOps.applyBelowRowBorders(document, table, sheet, nextRow,
								cell1.getRange().getStartColumn(), cell2.getRange().getEndColumn(),
								bottomStyle == -1 ? -2 : bottomStyle, bottomWidth, bottomColor);
				}
			}

			boolean rightStyleChanged = ss.isStroked(); // choice: right style changed (ViewState side pairs, see the note at applyCellStyle)
			boolean rightWidthChanged = ss.isCrossed(); // choice: right width changed (ViewState side pairs, see the note at applyCellStyle)
			boolean rightColorChanged = ss.isDimmedFlag(); // choice: right colour changed (ViewState side pairs, see the note at applyCellStyle)
			boolean rightApplied = ss.isFilled(); // choice: right applied (ViewState side pairs, see the note at applyCellStyle)
			int rightStyle = ss.getIndex(); // choice: right style (ViewState side pairs, see the note at applyCellStyle)
			g rightColor = ss.getSecondaryColor(); // choice: right colour (ViewState side pairs, see the note at applyCellStyle)
			float rightWidth = ss.getMiddleScale(); // choice: right width (ViewState side pairs, see the note at applyCellStyle)
			if (focusState == 3 && !table.getCell(ranges[0], document).containOffset(ranges[length - 1] - 1)
					|| focusState == 1) {
				rightStyle = FontSizeUtil.getPairedCode(rightStyle);
			}
			// The right side is written on the end cell of each pair (the cell holding end - 1,
			// moved back off a span tail). It is skipped when the next cell, or its owner, is
			// selected and not a span tail. An unset style falls back to insideVStyle, or to the
			// table rightStyle when the cell or its next cell is a span tail.
			if (rightStyleChanged || rightWidthChanged || rightColorChanged || rightApplied) {
				for (int i = 1; i < length; i += 2) {
					ElementContainer cell1 = table.getCell(ranges[i] - 1, document);
					if (cell1.isSpanTail())
						cell1 = cell1.getPreviousCell();
					ElementContainer cell3 = cell1.getNextCell();
					if (cell3 != null && cell3.isEmpty())
						cell3 = cell3.getOwner();
					boolean isCellInRanges = cell3 != null && TableBorderHelper.isCellInRanges(cell3, ranges)
							&& !cell3.isSpanTail();
					if (isCellInRanges)
						continue;
					if (cell1.isSpanTail())
						cell1 = cell1.getPreviousCell();
					CellAttrModel borders = cell1.getHandler();
					BorderStyle bs = borders.getBorder();
					int oldStyle = bs.line3Style;
					if (!rightStyleChanged && !rightApplied) {
						if ((rightColorChanged || rightWidthChanged) && bs.line3Style == -1) {
							BorderStyle tableStyle = table.getTableAttr().getAttrs();
							bs.line3Style = !cell1.isSpanTail() && !cell1.getNextCell().isSpanTail()
									? tableStyle.insideVStyle : tableStyle.rightStyle;
						}
					} else {
						bs.line3Style = rightStyle == -1 ? -2 : rightStyle;
					}
					if (bs.line3Style > -1) {
						if (rightColorChanged)
							bs.line4Color = rightColor;
						else
							bs.line4Color = (oldStyle == -1) ? rightColor : bs.line4Color;
						if (rightWidthChanged)
							bs.line4Width = rightWidth;
						else
							bs.line4Width = (oldStyle == -1) ? rightWidth : bs.line4Width;
					}
					borders.setRightBorder(bs);
					CellRange range = cell1.getRange();
					// As on the left, a multi-row cell passes its right line down its start column
					// to each following row it spans, skipping missing grid cells.
					if (range.getRowCount() > 1) {
						for (int row_ = range.getStartRow() + 1, rowB = range.getEndRow(), colLeft = range.getStartColumn(); row_ <= rowB; ++row_) {
							ElementContainer cell_ = table.getCellForGrid(row_, colLeft);
							if (cell_ == null)
								continue;
							CellAttrModel borders2 = cell_.getHandler();
							BorderStyle bs2 = borders2.getBorder();
							int oldStyle2 = bs2.line3Style;
							if (!rightStyleChanged && !rightApplied) {
								if ((rightColorChanged || rightWidthChanged) && bs2.line3Style == -1) {
									BorderStyle tableStyle = table.getTableAttr().getAttrs();
									bs2.line3Style = !cell_.isSpanTail() && !cell_.getNextCell().isSpanTail()
											? tableStyle.insideVStyle : tableStyle.rightStyle;
								}
							} else {
								bs2.line3Style = rightStyle == -1 ? -2 : rightStyle;
							}
							if (bs2.line3Style > -1) {
								if (rightColorChanged)
									bs2.line4Color = rightColor;
								else
									bs2.line4Color = (oldStyle2 == -1) ? rightColor : bs2.line4Color;
								if (rightWidthChanged)
									bs2.line4Width = rightWidth;
								else
									bs2.line4Width = (oldStyle2 == -1) ? rightWidth : bs2.line4Width;
							}
							borders2.setRightBorder(bs2);
						}
					}
				}
			}

			boolean innerHorStyleChanged = ss.isInnerHorStyleChanged();
			boolean innerHorWidthChanged = ss.isInnerHorWidthChanged();
			boolean innerHorColorChanged = ss.isInnerHorColorChanged();
			boolean innerHorApplied = ss.isInnerHorApplied();
			int innerHorStyle = ss.getInnerHorStyle();
			g innerHorColor = ss.getInnerHorColor();
			float innerHorWidth = ss.getInnerHorWidth();
			// For kind ids 0 and 2 the inner horizontal lines copy the top style, colour and width
			// and count as changed. Id 1 forces style -1, stored as -2, and any other id keeps the
			// state's own inner values. Unlike the outer sides, colour and width are replaced here
			// only when flagged, never because the old style was -1.
			if (focusState != 2 && focusState != 0) {
				if (focusState == 1) {
					innerHorStyle = -1;
					innerHorStyleChanged = true;
				}
			} else {
				innerHorStyle = topStyle;
				innerHorColor = topColor;
				innerHorWidth = topWidth;
				innerHorStyleChanged = true;
				innerHorWidthChanged = true;
				innerHorColorChanged = true;
			}
			if (innerHorStyleChanged || innerHorWidthChanged || innerHorColorChanged || innerHorApplied) {
				// top and bottom are the row indices of the first and last pair; they bound the
				// multi-row cells handled by applyToCellList.
				int lastOne = length - 2;
				int top = table.getRow(ranges[0], document).getIndex();
				int bottom = table.getRow(ranges[lastOne], document).getIndex();
				ArrayList<ElementContainer> list = new ArrayList<>();
				// Every pair except the last gets a bottom line on each of its cells, and a cell
				// (or an empty cell's owner) spanning several rows is collected for
				// applyToCellList. A master cell whose range ends at or below the last selected
				// row keeps its bottom line.
				for (int i = 0; i < lastOne; i += 2) {
					RowElement row = table.getRow(ranges[i], document);
					ElementContainer cell1 = row.getCell(document, ranges[i]);
					ElementContainer cell2 = row.getCell(document, ranges[i + 1] - 1);
					if (cell2.isSpanTail())
						cell2 = cell2.getPreviousCell();
					int right = cell2.getIndex();
					for (int j = cell1.getIndex(); j <= right; ++j) {
						ElementContainer cell = row.getCell(j);
						if (cell.isEmpty())
							cell = cell.getOwner();
						if (cell.getRange().getRowCount() > 1)
							list.add(cell);
						if (cell.isMasterCell() && cell.getRange().getEndRow() >= bottom)
							continue;
						CellAttrModel borders = cell.getHandler();
						BorderStyle bs = borders.getBorder();
						if (innerHorStyleChanged || innerHorColorChanged || innerHorWidthChanged) {
							if (!innerHorStyleChanged && !innerHorApplied) {
								if ((innerHorColorChanged || innerHorWidthChanged) && bs.line1Style == -1) {
									bs.line1Style = table.getTableAttr().getAttrs().insideHStyle;
								}
							} else {
								bs.line1Style = innerHorStyle == -1 ? -2 : innerHorStyle;
							}
							if (bs.line1Style > -1) {
								if (innerHorColorChanged)
									bs.line2Color = innerHorColor;
								if (innerHorWidthChanged)
									bs.line2Width = innerHorWidth;
							}
						}
						borders.setBottomBorder(bs);
					}
				}
				// Every pair from the second on gets a top line on its non-empty cells, so an edge
				// between two selected rows is written both as the upper row's bottom and as the
				// lower row's top.
				for (int i = 2; i < length; i += 2) {
					RowElement row = table.getRow(ranges[i], document);
					ElementContainer cell1 = row.getCell(document, ranges[i]);
					ElementContainer cell2 = row.getCell(document, ranges[i + 1] - 1);
					if (cell2.isSpanTail())
						cell2 = cell2.getPreviousCell();
					int right = cell2.getIndex();
					for (int j = cell1.getIndex(); j <= right; ++j) {
						ElementContainer cell = row.getCell(j);
						if (cell.isEmpty())
							continue;
						CellAttrModel borders = cell.getHandler();
						BorderStyle bs = borders.getBorder();
						if (innerHorStyleChanged || innerHorColorChanged || innerHorWidthChanged) {
							if (!innerHorStyleChanged && !innerHorApplied) {
								if ((innerHorColorChanged || innerHorWidthChanged) && bs.line1Index == -1) {
									bs.line1Index = table.getTableAttr().getAttrs().insideHStyle;
								}
							} else {
								bs.line1Index = innerHorStyle == -1 ? -2 : innerHorStyle;
							}
							if (bs.line1Index > -1) {
								if (innerHorColorChanged)
									bs.line1Color = innerHorColor;
								if (innerHorWidthChanged)
									bs.line1Width = innerHorWidth;
							}
						}
						borders.setTopBorder(bs);
					}
				}
				applyToCellList(table, list, innerHorStyleChanged, innerHorWidthChanged, innerHorColorChanged,
						innerHorApplied, innerHorStyle, innerHorWidth, innerHorColor, top, bottom);
			}

			boolean innerVerStyleChanged = ss.isInnerVerStyleChanged();
			boolean innerVerColorChanged = ss.isInnerVerColorChanged();
			boolean innerVerWidthChanged = ss.isInnerVerWidthChanged();
			boolean innerVerApplied = ss.isInnerVerApplied();
			int innerVerStyle = ss.getInnerVerStyle();
			g innerVerColor = ss.getInnerVerColor();
			float innerVerWidth = ss.getInnerVerWidth();
			// The inner vertical lines follow the same kind-id rules as the inner horizontal ones,
			// again copying the top values for ids 0 and 2.
			if (focusState != 2 && focusState != 0) {
				if (focusState == 1) {
					innerVerStyle = -1;
					innerVerStyleChanged = true;
				}
			} else {
				innerVerStyle = topStyle;
				innerVerColor = topColor;
				innerVerWidth = topWidth;
				innerVerColorChanged = true;
				innerVerWidthChanged = true;
				innerVerStyleChanged = true;
			}
			if (innerVerStyleChanged || innerVerColorChanged || innerVerWidthChanged || innerVerApplied) {
				// First pass: right lines on the cells of each pair. The segment's last cell is
				// skipped unless the next cell, or its owner, is selected and not a span tail, so
				// the selection's outer right edge is left alone.
				for (int i = 0; i < length; i += 2) {
					RowElement row = table.getRow(ranges[i], document);
					ElementContainer cell1 = row.getCell(document, ranges[i]);
					ElementContainer cell2 = row.getCell(document, ranges[i + 1] - 1);
					if (cell2.isSpanTail())
						cell2 = cell2.getPreviousCell();
					int left = cell1.getIndex();
					int right = cell2.getIndex();
					for (int j = left; j <= right; ++j) {
						ElementContainer cell = row.getCell(j);
						if (j == right) {
							ElementContainer next = cell.getNextCell();
							if (next != null && next.isEmpty())
								next = next.getOwner();
							if (next == null || !TableBorderHelper.isCellInRanges(next, ranges) || next.isSpanTail())
								continue;
						}
						CellAttrModel borders = cell.getHandler();
						BorderStyle bs = borders.getBorder();
						if (!innerVerStyleChanged && !innerVerApplied) {
							if ((innerVerColorChanged || innerVerWidthChanged) && bs.line3Style == -1) {
								bs.line3Style = table.getTableAttr().getAttrs().insideVStyle;
							}
						} else {
							bs.line3Style = innerVerStyle == -1 ? -2 : innerVerStyle;
						}
						if (bs.line3Style > -1) {
							if (innerVerColorChanged)
								bs.line4Color = innerVerColor;
							if (innerVerWidthChanged)
								bs.line4Width = innerVerWidth;
						}
						borders.setRightBorder(bs);
					}
				}
				// Second pass: left lines on the cells of each pair, skipping the segment's first
				// cell unless the cell before it, or its owner, is selected.
				for (int i = 0; i < length; i += 2) {
					RowElement row = table.getRow(ranges[i], document);
					ElementContainer cell1 = row.getCell(document, ranges[i]);
					ElementContainer cell2 = row.getCell(document, ranges[i + 1] - 1);
					if (cell2.isSpanTail())
						cell2 = cell2.getPreviousCell();
					int left = cell1.getIndex();
					int right = cell2.getIndex();
					for (int j = left; j <= right; ++j) {
						ElementContainer cell = row.getCell(j);
						if (j == left) {
							ElementContainer prev = cell.getPreviousCell();
							if (prev != null && prev.isEmpty())
								prev = prev.getOwner();
							if (prev == null || !TableBorderHelper.isCellInRanges(prev, ranges))
								continue;
						}
						CellAttrModel borders = cell.getHandler();
						BorderStyle bs = borders.getBorder();
						if (!innerVerStyleChanged && !innerVerApplied) {
							if ((innerVerColorChanged || innerVerWidthChanged) && bs.line2Style == -1) {
								bs.line2Style = table.getTableAttr().getAttrs().insideVStyle;
							}
						} else {
							bs.line2Style = innerVerStyle == -1 ? -2 : innerVerStyle;
						}
						if (bs.line2Style > -1) {
							if (innerVerColorChanged)
								bs.line3Color = innerVerColor;
							if (innerVerWidthChanged)
								bs.line3Width = innerVerWidth;
						}
						borders.setLeftBorder(bs);
					}
				}
			}

			boolean diagDownStyleChanged = ss.isDiagDownStyleChanged();
			boolean diagDownColorChanged = ss.isDiagDownColorChanged();
			boolean diagDownWidthChanged = ss.isDiagDownWidthChanged();
			boolean diagDownApplied = ss.isDiagDownApplied();
			int diagDownStyle = ss.getDiagDownStyle();
			g diagDownColor = ss.getDiagDownColor();
			float diagDownWidth = ss.getDiagDownWidth();
			// Kind ids 0 and 1 switch the down diagonal off in the selected cells by forcing style
			// -1, which is stored as -2.
			if (focusState == 0 || focusState == 1) {
				diagDownStyleChanged = true;
				diagDownStyle = -1;
			}
			if (diagDownStyleChanged || diagDownColorChanged || diagDownWidthChanged || diagDownApplied)
				for (int i = 0; i < length; i += 2) {
					RowElement row = table.getRow(ranges[i], document);
					ElementContainer cell1 = row.getCell(document, ranges[i]);
					ElementContainer cell2 = row.getCell(document, ranges[i + 1] - 1);
					if (cell2.isSpanTail())
						cell2 = cell2.getPreviousCell();
					int left = cell1.getIndex();
					int right = cell2.getIndex();
					// Diagonal lines are written on every cell index between the segment's ends,
					// empty cells included, since this loop has no isEmpty check.
					for (int index = left; index <= right; ++index) {
						CellAttrModel borders = row.getCell(index).getHandler();
						BorderStyle bs = borders.getBorder();
						if (!diagDownStyleChanged && !diagDownApplied) {
							if ((diagDownColorChanged || diagDownWidthChanged) && bs.line5Style == -1) {
								bs.line5Style = table.getTableAttr().getAttrs().diagDownStyle;
							}
						} else {
							bs.line5Style = diagDownStyle == -1 ? -2 : diagDownStyle;
						}
						if (bs.line5Style > -1) {
							if (diagDownColorChanged) {
								bs.line6Color = diagDownColor;
							}
							if (diagDownWidthChanged) {
								bs.line6Width = diagDownWidth;
							}
						}
						borders.setDiagonalBorder(bs);
					}
				}

			boolean diagUpStyleChanged = ss.isDiagUpStyleChanged();
			boolean diagUpColorChanged = ss.isDiagUpColorChanged();
			boolean diagUpWidthChanged = ss.isDiagUpWidthChanged();
			boolean diagUpApplied = ss.isDiagUpApplied();
			int diagUpStyle = ss.getDiagUpStyle();
			g diagUpColor = ss.getDiagUpColor();
			float diagUpWidth = ss.getDiagUpWidth();
			if (focusState == 0 || focusState == 1) {
				diagUpStyleChanged = true;
				diagUpStyle = -1;
			}
			if (diagUpStyleChanged || diagUpColorChanged || diagUpWidthChanged || diagUpApplied)
				for (int i = 0; i < length; i += 2) {
					RowElement row = table.getRow(ranges[i], document);
					ElementContainer cell1 = row.getCell(document, ranges[i]);
					ElementContainer cell2 = row.getCell(document, ranges[i + 1] - 1);
					if (cell2.isSpanTail())
						cell2 = cell2.getPreviousCell();
					int left = cell1.getIndex();
					int right = cell2.getIndex();
					for (int i2 = left; i2 <= right; ++i2) {
						CellAttrModel borders = row.getCell(i2).getHandler();
						BorderStyle bs = borders.getBorder();
						if (!diagUpStyleChanged && !diagUpApplied) {
							if ((diagUpColorChanged || diagUpWidthChanged) && bs.line4Style == -1) {
								bs.line4Style = table.getTableAttr().getAttrs().diagUpStyle;
							}
						} else {
							bs.line4Style = diagUpStyle == -1 ? -2 : diagUpStyle;
						}
						if (bs.line4Style > -1) {
							if (diagUpColorChanged) {
								bs.line5Color = diagUpColor;
							}
							if (diagUpWidthChanged) {
								bs.line5Width = diagUpWidth;
							}
						}
						borders.setAntiDiagonalBorder(bs);
					}
				}
			// update counts only the changed flags, so applied flags without a change write cells
			// but do not trigger TableModelOps.updateTableRange.
			update = topStyleChanged || topWidthChanged || topColorChanged || bottomStyleChanged
					|| bottomWidthChanged || bottomColorChanged || leftWidthChanged || leftStyleChanged
					|| leftColorChanged || rightStyleChanged || rightWidthChanged || rightColorChanged
					|| innerHorStyleChanged || innerHorWidthChanged || innerHorColorChanged || innerVerStyleChanged
					|| innerVerWidthChanged || innerVerColorChanged || diagDownStyleChanged || diagDownWidthChanged
					|| diagDownColorChanged || diagUpColorChanged || diagUpWidthChanged || diagUpStyleChanged;
			refresh = false;
		} else if (mode == 3) {
			// table level borders: set the table defaults and clear the per-cell values
			int tableFocusState = ss.getStateId(); // choice: the border kind id, as the cell level branch above (ids 1 and 3 hold paired bottom/right styles)
			// Mode 3 rewrites the table's own BorderStyle side by side, each time cloning the
			// current attributes so the sides set before survive. It then resets the matching
			// per-cell field to -1 on the cells of that edge, so those cells no longer carry their
			// own value.
			ArrayList<RowElement> rows = table.getRows();
			int rowCount = rows.size();
			ss.isInverted(); // choice: top colour changed (ViewState side pairs, see the note at applyCellStyle)
			ss.isTopBordered(); // choice: top width changed (ViewState side pairs, see the note at applyCellStyle)
			ss.isBottomApplied(); // choice: top applied (ViewState side pairs, see the note at applyCellStyle)
			int oldTopStyle = tableAttr.getAttrs().topStyle;
			BorderStyle topBorder = (BorderStyle) tableAttr.getAttrs().clone();
			int topStyle = ss.getStartIndexValue(); // choice: top line style (ViewState side pairs, see the note at applyCellStyle)
			topBorder.line1Index = topStyle == -1 ? -2 : topStyle;
			if (topBorder.line1Index > -1) {
				topBorder.line1Color = ss.getStartColor(); // choice: top colour (ViewState side pairs, see the note at applyCellStyle)
				topBorder.line1Width = ss.getTopScale(); // choice: top width (ViewState side pairs, see the note at applyCellStyle)
			}
			tableAttr.setAttrs(topBorder);
			// Only the first row's cells lose their own top line (line1Index back to -1), and only
			// when it was not already -1.
			ArrayList<ElementContainer> firstRowCells = rows.get(0).getCells();
			int firstRowSize = firstRowCells.size();
			for (int i = 0; i < firstRowSize; i++) {
				CellAttrModel borders = firstRowCells.get(i).getHandler();
				BorderStyle bs = borders.getBorder();
				if (bs.line1Index != -1) {
					bs.line1Index = -1;
					borders.setTopBorder(bs);
				}
			}

			ss.isLocked(); // choice: left colour changed (ViewState side pairs, see the note at applyCellStyle)
			ss.isSelectedPrimary(); // choice: left width changed (ViewState side pairs, see the note at applyCellStyle)
			ss.isSelected(); // choice: left applied (ViewState side pairs, see the note at applyCellStyle)
			int oldLeftStyle = tableAttr.getAttrs().leftStyle;
			BorderStyle leftBorder = (BorderStyle) tableAttr.getAttrs().clone();
			int leftStyle = ss.getPrimaryIndexValue(); // choice: left style (ViewState side pairs, see the note at applyCellStyle)
			leftBorder.line2Style = leftStyle == -1 ? -2 : leftStyle;
			if (leftBorder.line2Style > -1) {
				leftBorder.line3Color = ss.getOutlineRefValue(); // choice: left colour (ViewState side pairs, see the note at applyCellStyle)
				leftBorder.line3Width = ss.getMiddleScaleValue(); // choice: left width (ViewState side pairs, see the note at applyCellStyle)
			}
			tableAttr.setAttrs(leftBorder);
			// Each row's first cell (child 0) loses its own left line.
			for (int i = 0; i < rowCount; i++) {
				CellAttrModel borders = table.getRow(i).getCell(0).getHandler();
				BorderStyle bs = borders.getBorder();
				if (bs.line2Style != -1) {
					bs.line2Style = -1;
					borders.setLeftBorder(bs);
				}
			}

			ss.isBordered(); // choice: bottom colour changed (ViewState side pairs, see the note at applyCellStyle)
			ss.isDragged(); // choice: bottom width changed (ViewState side pairs, see the note at applyCellStyle)
			ss.isInset(); // choice: bottom applied (ViewState side pairs, see the note at applyCellStyle)
			int oldBottomStyle = tableAttr.getAttrs().bottomStyle;
			BorderStyle bottomBorder = (BorderStyle) tableAttr.getAttrs().clone();
			int bottomStyle = ss.getStartIndexRaw(); // choice: bottom style (ViewState side pairs, see the note at applyCellStyle)
			// Unlike mode 2, ids 1 and 3 convert the bottom and right styles here without looking
			// at the selection.
			if (tableFocusState == 1 || tableFocusState == 3) {
				bottomStyle = FontSizeUtil.getPairedCode(bottomStyle);
			}
			bottomBorder.line1Style = bottomStyle == -1 ? -2 : bottomStyle;
			if (bottomBorder.line1Style > -1) {
				bottomBorder.line2Color = ss.getStartColorRefValue(); // choice: bottom colour (ViewState side pairs, see the note at applyCellStyle)
				bottomBorder.line2Width = ss.getStartScale(); // choice: bottom width (ViewState side pairs, see the note at applyCellStyle)
			}
			tableAttr.setAttrs(bottomBorder);
			// The last row's cells, except its final child, lose their own bottom line.
			ArrayList<ElementContainer> lastRowCells = rows.get(rowCount - 1).getCells();
			int lastRowSize = lastRowCells.size() - 1;
			for (int i = 0; i < lastRowSize; i++) {
				CellAttrModel borders = lastRowCells.get(i).getHandler();
				BorderStyle bs = borders.getBorder();
				if (bs.line1Style != -1) {
					bs.line1Style = -1;
					borders.setBottomBorder(bs);
				}
			}

			ss.isCrossed(); // choice: right width changed (ViewState side pairs, see the note at applyCellStyle)
			ss.isDimmedFlag(); // choice: right colour changed (ViewState side pairs, see the note at applyCellStyle)
			ss.isFilled(); // choice: right applied (ViewState side pairs, see the note at applyCellStyle)
			int oldRightStyle = tableAttr.getAttrs().rightStyle;
			BorderStyle rightBorder = (BorderStyle) tableAttr.getAttrs().clone();
			int rightStyle = ss.getIndex(); // choice: right style (ViewState side pairs, see the note at applyCellStyle)
			if (tableFocusState == 1 || tableFocusState == 3) {
				rightStyle = FontSizeUtil.getPairedCode(rightStyle);
			}
			rightBorder.line3Style = rightStyle == -1 ? -2 : rightStyle;
			if (rightBorder.line3Style > -1) {
				rightBorder.line4Color = ss.getSecondaryColor(); // choice: right colour (ViewState side pairs, see the note at applyCellStyle)
				rightBorder.line4Width = ss.getMiddleScale(); // choice: right width (ViewState side pairs, see the note at applyCellStyle)
			}
			tableAttr.setAttrs(rightBorder);
			for (int i = 0; i < rowCount; i++) {
				RowElement row = rows.get(i);
				// The right edge cell of each row is taken as the child at getChildrenCount() - 2,
				// the one before the row's final child.
				CellAttrModel borders = row.getCell(row.getChildrenCount() - 2).getHandler();
				BorderStyle bs = borders.getBorder();
				if (bs.line3Style != -1) {
					bs.line3Style = -1;
					borders.setRightBorder(bs);
				}
			}

			boolean innerHorColorChanged = ss.isInnerHorColorChanged();
			boolean innerHorWidthChanged = ss.isInnerHorWidthChanged();
			ss.isInnerHorApplied();
			// When the table has no inner horizontal style yet (below 0), colour and width count
			// as changed whatever the state's flags say.
			if (tableAttr.getAttrs().insideHStyle < 0) {
				innerHorColorChanged = true;
				innerHorWidthChanged = true;
			}
			int innerHorStyle = ss.getInnerHorStyle();
			g innerHorColor = ss.getInnerHorColor();
			float innerHorWidth = ss.getInnerHorWidth();
			// Kind ids 0 and 2 copy the top values into the inner lines and mark colour and width
			// changed; id 1 forces style -1, stored as -2.
			if (tableFocusState != 2 && tableFocusState != 0) {
				if (tableFocusState == 1) {
					innerHorStyle = -1;
				}
			} else {
				innerHorStyle = ss.getStartIndexValue(); // choice: top line style (ViewState side pairs, see the note at applyCellStyle)
				innerHorColor = ss.getStartColor(); // choice: top colour (ViewState side pairs, see the note at applyCellStyle)
				innerHorWidth = ss.getTopScale(); // choice: top width (ViewState side pairs, see the note at applyCellStyle)
				innerHorColorChanged = true;
				innerHorWidthChanged = true;
			}
			BorderStyle innerHorBorder = (BorderStyle) tableAttr.getAttrs().clone();
			innerHorBorder.line6Style = innerHorStyle == -1 ? -2 : innerHorStyle;
			if (innerHorBorder.line6Style > -1) {
				if (innerHorColorChanged) {
					innerHorBorder.line7Color = innerHorColor;
				}
				if (innerHorWidthChanged) {
					innerHorBorder.line7Width = innerHorWidth;
				}
			}
			tableAttr.setAttrs(innerHorBorder);
			// Bottoms are cleared on every row but the last and tops on every row but the first,
			// each time skipping the row's final child.
			for (int i = 0; i < rowCount - 1; i++) {
				ArrayList<ElementContainer> cells = rows.get(i).getCells();
				int cols = cells.size() - 1;
				for (int j = 0; j < cols; j++) {
					CellAttrModel borders = cells.get(j).getHandler();
					BorderStyle bs = borders.getBorder();
					if (bs.line1Style != -1) {
						bs.line1Style = -1;
						borders.setBottomBorder(bs);
					}
				}
			}
			for (int i = 1; i < rowCount; i++) {
				ArrayList<ElementContainer> cells = rows.get(i).getCells();
				int cols = cells.size() - 1;
				for (int j = 0; j < cols; j++) {
					CellAttrModel borders = cells.get(j).getHandler();
					BorderStyle bs = borders.getBorder();
					if (bs.line1Index != -1) {
						bs.line1Index = -1;
						borders.setTopBorder(bs);
					}
				}
			}

			boolean innerVerColorChanged = ss.isInnerVerColorChanged();
			boolean innerVerWidthChanged = ss.isInnerVerWidthChanged();
			ss.isInnerVerApplied();
			if (tableAttr.getAttrs().insideVStyle < 0) {
				innerVerWidthChanged = true;
				innerVerColorChanged = true;
			}
			int innerVerStyle = ss.getInnerVerStyle();
			g innerVerColor = ss.getInnerVerColor();
			float innerVerWidth = ss.getInnerVerWidth();
			if (tableFocusState != 2 && tableFocusState != 0) {
				if (tableFocusState == 1) {
					innerVerStyle = -1;
				}
			} else {
				innerVerStyle = ss.getStartIndexValue(); // choice: top line style (ViewState side pairs, see the note at applyCellStyle)
				innerVerColor = ss.getStartColor(); // choice: top colour (ViewState side pairs, see the note at applyCellStyle)
				innerVerWidth = ss.getTopScale(); // choice: top width (ViewState side pairs, see the note at applyCellStyle)
				innerVerWidthChanged = true;
				innerVerColorChanged = true;
			}
			BorderStyle innerVerBorder = (BorderStyle) tableAttr.getAttrs().clone();
			innerVerBorder.line7Style = innerVerStyle == -1 ? -2 : innerVerStyle;
			if (innerVerBorder.line7Style > -1) {
				if (innerVerColorChanged) {
					innerVerBorder.line8Color = innerVerColor;
				}
				if (innerVerWidthChanged) {
					innerVerBorder.line8Width = innerVerWidth;
				}
			}
			tableAttr.setAttrs(innerVerBorder);
			// With cols = size - 1, right lines are cleared on children 0 to cols - 2 and left
			// lines on children 1 to cols - 1. A row of 4 children clears rights on 0 and 1 and
			// lefts on 1 and 2.
			for (int i = 0; i < rowCount; i++) {
				ArrayList<ElementContainer> cells = table.getRow(i).getCells();
				int cols = cells.size() - 1;
				for (int j = 0; j < cols - 1; j++) {
					CellAttrModel borders = cells.get(j).getHandler();
					BorderStyle bs = borders.getBorder();
					if (bs.line3Style != -1) {
						bs.line3Style = -1;
						borders.setRightBorder(bs);
					}
				}
				for (int j = 1; j < cols; j++) {
					CellAttrModel borders = cells.get(j).getHandler();
					BorderStyle bs = borders.getBorder();
					if (bs.line2Style != -1) {
						bs.line2Style = -1;
						borders.setLeftBorder(bs);
					}
				}
			}

			boolean diagDownStyleChanged = ss.isDiagDownStyleChanged();
			boolean diagDownWidthChanged = ss.isDiagDownWidthChanged();
			boolean diagDownColorChanged = ss.isDiagDownColorChanged();
			boolean diagDownApplied = ss.isDiagDownApplied();
			// isKeepCellDiagonals decides whether cells keep their own diagonal after the table
			// value is set; when it is false, each cell's line5Style goes back to -1.
			boolean keepCellDiagonals = ss.isKeepCellDiagonals();
			// Without a table down-diagonal style yet, all three changed flags are forced true.
			if (tableAttr.getAttrs().diagDownStyle < 0) {
				diagDownWidthChanged = true;
				diagDownColorChanged = true;
				diagDownStyleChanged = true;
			}
			int diagDownStyle = ss.getDiagDownStyle();
			if (tableFocusState == 0 || tableFocusState == 1) {
				diagDownStyle = -1;
				diagDownStyleChanged = true;
			}
			if (diagDownStyleChanged || diagDownWidthChanged || diagDownColorChanged || diagDownApplied) {
				BorderStyle diagDownBorder = (BorderStyle) tableAttr.getAttrs().clone();
				if (diagDownStyleChanged || diagDownApplied) {
					diagDownBorder.line5Style = diagDownStyle == -1 ? -2 : diagDownStyle;
				}
				// Colour and width are copied only for a real style and a positive width in the
				// state, and then only when flagged.
				if (diagDownBorder.line5Style > -1 && ss.getDiagDownWidth() > 0.0F) {
					if (diagDownColorChanged) {
						diagDownBorder.line6Color = ss.getDiagDownColor();
					}
					if (diagDownWidthChanged) {
						diagDownBorder.line6Width = ss.getDiagDownWidth();
					}
				}
				tableAttr.setAttrs(diagDownBorder);
				if (!keepCellDiagonals) {
					for (int i = 0; i < rowCount; i++) {
						ArrayList<ElementContainer> cells = rows.get(i).getCells();
						int cols = cells.size() - 1;
						for (int j = 0; j < cols; j++) {
							CellAttrModel borders = cells.get(j).getHandler();
							BorderStyle bs = borders.getBorder();
							if (bs.line5Style != -1) {
								bs.line5Style = -1;
								borders.setDiagonalBorder(bs);
							}
						}
					}
				}
			}

			boolean diagUpWidthChanged = ss.isDiagUpWidthChanged();
			boolean diagUpColorChanged = ss.isDiagUpColorChanged();
			ss.isDiagUpApplied();
			boolean keepCellDiagonals2 = ss.isKeepCellDiagonals();
			// The up diagonal is written to the table attributes without a changed-flag gate,
			// unlike the down diagonal. Its colour and width still need a real style and a
			// positive state width.
			if (tableAttr.getAttrs().diagUpStyle < 0) {
				diagUpColorChanged = true;
				diagUpWidthChanged = true;
			}
			int diagUpStyle = ss.getDiagUpStyle();
			if (tableFocusState == 0 || tableFocusState == 1) {
				diagUpStyle = -1;
			}
			BorderStyle diagUpBorder = (BorderStyle) tableAttr.getAttrs().clone();
			diagUpBorder.line4Style = diagUpStyle == -1 ? -2 : diagUpStyle;
			if (diagUpBorder.line4Style > -1 && ss.getDiagUpWidth() > 0.0F) {
				if (diagUpColorChanged) {
					diagUpBorder.line5Color = ss.getDiagUpColor();
				}
				if (diagUpWidthChanged) {
					diagUpBorder.line5Width = ss.getDiagUpWidth();
				}
			}
			tableAttr.setAttrs(diagUpBorder);
			// As for the down diagonal, cells lose their own up diagonal (line4Style back to -1)
			// unless isKeepCellDiagonals is true.
			if (!keepCellDiagonals2) {
				for (int i = 0; i < rowCount; i++) {
					ArrayList<ElementContainer> cells = rows.get(i).getCells();
					int cols = cells.size() - 1;
					for (int j = 0; j < cols; j++) {
						CellAttrModel borders = cells.get(j).getHandler();
						BorderStyle bs = borders.getBorder();
						if (bs.line4Style != -1) {
							bs.line4Style = -1;
							borders.setAntiDiagonalBorder(bs);
						}
					}
				}
			}
			// When adjustment is allowed and any of the four side styles in ss is 22 or 23, the
			// table's cell spacing is set to MeasureUtil.toLayoutUnits(2.0F).
			if (!adjustDisabled && (ss.getPrimaryIndexValue() == 22 || ss.getPrimaryIndexValue() == 23 || ss.getIndex() == 22
					|| ss.getIndex() == 23 || ss.getStartIndexValue() == 22 || ss.getStartIndexValue() == 23
					|| ss.getStartIndexRaw() == 22 || ss.getStartIndexRaw() == 23)) { // choice: the side line styles (ViewState side pairs, see the note at applyCellStyle)
				tableAttr.setCellSpacing(MeasureUtil.toLayoutUnits(2.0F));
			}
			update = false;
			refresh = true;
		} else {
			update = false;
			refresh = false;
		}
		// Table-level changes refresh the whole table, while cell-level changes update only the
		// selected range.
		if (refresh)
			TableModelOps.refreshTable(table);
		if (update)
			TableModelOps.updateTableRange(table, ranges);
	}

	/**
	 * Writes the top and/or bottom line of the grid cell at (row, col) with the inner-line rules
	 * of applyCellStyle. An unset style is filled from the table insideHStyle when only colour or
	 * width changes, and -1 is stored as -2. Colour or width is replaced only when flagged and the
	 * style is a real line. It returns without writing when no cell is there or the cell spans
	 * more than one row.
	 */
	private static void applyToGridCell(TableModel table, int row, int col, boolean top, boolean bottom,
			boolean styleChanged, boolean widthChanged, boolean colorChanged, boolean applied, int style,
			float width, g color) {
		ElementContainer cell = table.getCellForGrid(row, col);
		if (cell == null || cell.getRange().getRowCount() > 1)
			return;
		CellAttrModel borders = cell.getHandler();
		BorderStyle bs = borders.getBorder();
		if (top) {
			if (styleChanged || colorChanged || widthChanged) {
				if (!styleChanged && !applied) {
					if ((colorChanged || widthChanged) && bs.line1Index == -1)
						bs.line1Index = table.getTableAttr().getAttrs().insideHStyle;
				} else {
					bs.line1Index = style == -1 ? -2 : style;
				}
				if (bs.line1Index > -1) {
					if (colorChanged)
						bs.line1Color = color;
					if (widthChanged)
						bs.line1Width = width;
				}
			}
			// The setter runs even when no flag is set, handing back the BorderStyle unchanged.
			borders.setTopBorder(bs);
		}
		if (bottom) {
			if (styleChanged || colorChanged || widthChanged) {
				if (!styleChanged && !applied) {
					if ((colorChanged || widthChanged) && bs.line1Style == -1)
						bs.line1Style = table.getTableAttr().getAttrs().insideHStyle;
				} else {
					bs.line1Style = style == -1 ? -2 : style;
				}
				if (bs.line1Style > -1) {
					if (colorChanged)
						bs.line2Color = color;
					if (widthChanged)
						bs.line2Width = width;
				}
			}
			borders.setBottomBorder(bs);
		}
	}

	/**
	 * Applies one style, width and colour to a chosen set of sides of the selection. borderType
	 * picks the sides, and the types that also switch a side off pass -2 as that side's style.
	 * Every call below passes true as updateAtts, so width and colour are written even with style
	 * -2.
	 */
	public static void applyRangeBorders(TableModel table, int borderType, Document2 document, long[] ranges,
			int style, float width, g color, boolean updateAtts, boolean updateTableAtts, boolean checkRevisions) {
		int choice;
		// With checkRevisions set and revision tracking on, a dialog is shown unless
		// ContentTypeUtil reports a content type at the first selected offset. Answer 2 returns
		// with no change. Any other answer, or 0 when the content type check holds, turns tracking
		// off for the writes and back on afterwards, while choice -1 leaves tracking alone.
		if (checkRevisions && document.isTrackRevisions()) {
			if (!ContentTypeUtil.isContentTypeAt(document, ranges[0])) {
				choice = MessageDialog.showOnUiThread("q21048");
				if (choice == 2)
					return;
			} else {
				choice = 0;
			}
		} else {
			choice = -1;
		}
		if (choice != -1)
			document.setTrackRevisions(false);
		// Types 0 to 3 write the outer frame: 0 adds both inner directions, 1 switches inner
		// vertical off, and 2 switches inner horizontal off. Types 4 to 9 each write one side or
		// one inner direction, 10 switches every side and both diagonals off, 11 and 12 write the
		// diagonals, and 13 both inner directions. Any other value writes nothing but still
		// restores tracking.
		switch (borderType) {
		case 0:
			applyTopBorder(document, table, ranges, width, style, color, true, updateTableAtts);
			applyBottomBorder(document, table, ranges, width, style, color, true, updateTableAtts);
			applyLeftBorder(document, table, ranges, width, style, color, true, updateTableAtts);
			applyRightBorder(document, table, ranges, width, style, color, true, updateTableAtts);
			applyInnerHorizontalBorders(document, table, ranges, width, style, color, true, updateTableAtts);
			applyInnerVerticalBorders(document, table, ranges, width, style, color, true, updateTableAtts);
			break;
		case 1:
			applyTopBorder(document, table, ranges, width, style, color, true, updateTableAtts);
			applyBottomBorder(document, table, ranges, width, style, color, true, updateTableAtts);
			applyLeftBorder(document, table, ranges, width, style, color, true, updateTableAtts);
			applyRightBorder(document, table, ranges, width, style, color, true, updateTableAtts);
			applyInnerHorizontalBorders(document, table, ranges, width, style, color, true, updateTableAtts);
			applyInnerVerticalBorders(document, table, ranges, width, -2, color, true, updateTableAtts);
			break;
		case 2:
			applyTopBorder(document, table, ranges, width, style, color, true, updateTableAtts);
			applyBottomBorder(document, table, ranges, width, style, color, true, updateTableAtts);
			applyLeftBorder(document, table, ranges, width, style, color, true, updateTableAtts);
			applyRightBorder(document, table, ranges, width, style, color, true, updateTableAtts);
			applyInnerVerticalBorders(document, table, ranges, width, style, color, true, updateTableAtts);
			applyInnerHorizontalBorders(document, table, ranges, width, -2, color, true, updateTableAtts);
			break;
		case 3:
			applyTopBorder(document, table, ranges, width, style, color, true, updateTableAtts);
			applyBottomBorder(document, table, ranges, width, style, color, true, updateTableAtts);
			applyLeftBorder(document, table, ranges, width, style, color, true, updateTableAtts);
			applyRightBorder(document, table, ranges, width, style, color, true, updateTableAtts);
			break;
		case 4:
			applyTopBorder(document, table, ranges, width, style, color, true, updateTableAtts);
			break;
		case 5:
			applyInnerHorizontalBorders(document, table, ranges, width, style, color, true, updateTableAtts);
			break;
		case 6:
			applyBottomBorder(document, table, ranges, width, style, color, true, updateTableAtts);
			break;
		case 7:
			applyLeftBorder(document, table, ranges, width, style, color, true, updateTableAtts);
			break;
		case 8:
			applyInnerVerticalBorders(document, table, ranges, width, style, color, true, updateTableAtts);
			break;
		case 9:
			applyRightBorder(document, table, ranges, width, style, color, true, updateTableAtts);
			break;
		case 10:
			applyTopBorder(document, table, ranges, width, -2, color, true, updateTableAtts);
			applyBottomBorder(document, table, ranges, width, -2, color, true, updateTableAtts);
			applyLeftBorder(document, table, ranges, width, -2, color, true, updateTableAtts);
			applyRightBorder(document, table, ranges, width, -2, color, true, updateTableAtts);
			applyInnerHorizontalBorders(document, table, ranges, width, -2, color, true, updateTableAtts);
			applyInnerVerticalBorders(document, table, ranges, width, -2, color, true, updateTableAtts);
			applyDiagonalDownBorder(document, table, ranges, width, -2, color, true, updateTableAtts);
			applyDiagonalUpBorder(document, table, ranges, width, -2, color, true, updateTableAtts);
			break;
		case 11:
			applyDiagonalDownBorder(document, table, ranges, width, style, color, true, updateTableAtts);
			break;
		case 12:
			applyDiagonalUpBorder(document, table, ranges, width, style, color, true, updateTableAtts);
			break;
		case 13:
			applyInnerVerticalBorders(document, table, ranges, width, style, color, true, updateTableAtts);
			applyInnerHorizontalBorders(document, table, ranges, width, style, color, true, updateTableAtts);
			break;
		default:
			break;
		}
		if (choice != -1)
			document.setTrackRevisions(true);
	}

	/**
	 * For each collected multi-row cell whose rows overlap the selection rows top to bottom, three
	 * kinds of write happen. Its piece in row top gets a bottom line when it starts at or above
	 * top, its piece in row bottom gets a top line when it ends at or below bottom, and the rows
	 * strictly between get both. Example: a cell on rows 1 to 4, with top 2 and bottom 3, gets a
	 * bottom on row 2 and a top on row 3, and no middle rows, since the middle loop runs from 3 to
	 * 2.
	 */
	private static void applyToCellList(TableModel table, ArrayList<ElementContainer> list, boolean styleChanged,
			boolean widthChanged, boolean colorChanged, boolean applied, int style, float width, g color, int top,
			int bottom) {
		for (int i = 0, size = list.size(); i < size; ++i) {
			CellRange range = list.get(i).getRange();
			int rowTop = range.getStartRow(), rowBottom = range.getEndRow();
			// Cells lying wholly above or below the selection rows are skipped.
			if (rowBottom < top || rowTop > bottom)
				continue;
			int col = range.getStartColumn();
			if (rowTop <= top)
				applyToGridCell(table, top, col, false, true, styleChanged, widthChanged, colorChanged, applied,
						style, width, color);
			if (rowBottom >= bottom)
				applyToGridCell(table, bottom, col, true, false, styleChanged, widthChanged, colorChanged, applied,
						style, width, color);
			for (int rowTop_ = Math.max(top + 1, rowTop), rowBottom_ = Math.min(bottom - 1, rowBottom); rowTop_ <= rowBottom_; ++rowTop_)
				applyToGridCell(table, rowTop_, col, true, true, styleChanged, widthChanged, colorChanged, applied,
						style, width, color);
		}
	}

	/**
	 * Transposes a surrounded table's placement: horizontal alignment type, alignment reference,
	 * offset and the levels take their vertical counterparts and vice versa. One alignment value
	 * is first swapped between 0 and 2 according to horizontal. In that branch each write is
	 * preceded by a TableAttrEdit holding the old value when the undo flag is set and the new
	 * value differs. A table that is not surrounded is made floating instead and given a fixed
	 * placement.
	 */
	public static void toggleAlignment(TableModel table, boolean horizontal) {
		if (table == null)
			return;
		boolean isSurrounded = table.isSurrounded();
		TableAttributes tableAttr = table.getTableAttr();
		byte horAlignType = -1, verAlignType = -1, horAlignTo = 0, verAlignTo = 0;
		float x = 0, y = 0;
		float levelUp = 0, levelLeft = 0, levelRight = 0, levelDown = 0;
		// All current values are read before any write, because each setter below overwrites a
		// value that another setter still needs.
		if (isSurrounded) {
			horAlignType = table.getHorAlignType();
			x = table.getX();
			horAlignTo = table.getHorAlignTo();
			verAlignType = table.getVerAlignType();
			y = table.getY();
			verAlignTo = table.getVerAlignTo();
			levelUp = table.getLevelUp();
			levelLeft = table.getLevelLeft();
			levelRight = table.getLevelRight();
			levelDown = table.getLevelDown();
		}
		// swap left (0) and right (2) alignment
		if (horizontal) {
			// With horizontal, 0 and 2 are swapped on the vertical type, which then becomes the
			// new horizontal type; otherwise the swap applies to the horizontal type, which
			// becomes the new vertical type. Example: horizontal false, horizontal type 2 and
			// vertical type 1 give new horizontal type 1 and new vertical type 0.
			if (verAlignType == 0)
				verAlignType = 2;
			else if (verAlignType == 2)
				verAlignType = 0;
		} else {
			if (horAlignType == 0)
				horAlignType = 2;
			else if (horAlignType == 2)
				horAlignType = 0;
		}
		if (isSurrounded) {
			Document2 doc = table.getDocument();
			if (doc.getUndoFlag() && verAlignType != table.getHorAlignType())
				doc.fireUndoableEditUpdate(new TableAttrEdit(table, table.getHorAlignType(), 16297));
			table.setHorAlignType(verAlignType);
			// Alignment mode follows the new horizontal type: type 1 gives mode 2, type 2 gives
			// mode 1, and any other type mode 0.
			if (verAlignType == 1 || verAlignType == 2) {
				tableAttr.setAlignMode(verAlignType == 1 ? 2 : verAlignType == 2 ? 1 : (int) verAlignType);
			} else {
				tableAttr.setAlignMode(0);
			}
			if (doc.getUndoFlag() && horAlignType != table.getVerAlignType())
				doc.fireUndoableEditUpdate(new TableAttrEdit(table, table.getVerAlignType(), 16299));
			table.setVerAlignType(horAlignType);
			if (doc.getUndoFlag() && verAlignTo != table.getHorAlignTo())
				doc.fireUndoableEditUpdate(new TableAttrEdit(table, table.getHorAlignTo(), 16298));
			table.setHorAlignTo(verAlignTo);
			if (doc.getUndoFlag() && horAlignTo != table.getVerAlignTo())
				doc.fireUndoableEditUpdate(new TableAttrEdit(table, table.getVerAlignTo(), 16300));
			table.setVerAlignTo(horAlignTo);
			// The offsets cross over: the old y becomes x and the old x becomes y.
			if (doc.getUndoFlag() && y != table.getX())
				doc.fireUndoableEditUpdate(new TableAttrEdit(table, table.getX(), 16295));
			table.setX(y);
			if (doc.getUndoFlag() && x != table.getY())
				doc.fireUndoableEditUpdate(new TableAttrEdit(table, table.getY(), 16296));
			table.setY(x);

			// The levels rotate: up takes left, down takes right, left takes down and right takes
			// up.
			if (doc.getUndoFlag() && levelLeft != table.getLevelUp())
				doc.fireUndoableEditUpdate(new TableAttrEdit(table, table.getLevelUp(), 16307));
			table.setLevelUp(levelLeft);
			if (doc.getUndoFlag() && levelRight != table.getLevelDown())
				doc.fireUndoableEditUpdate(new TableAttrEdit(table, table.getLevelDown(), 16308));
			table.setLevelDown(levelRight);
			if (doc.getUndoFlag() && levelDown != table.getLevelLeft())
				doc.fireUndoableEditUpdate(new TableAttrEdit(table, table.getLevelLeft(), 16309));
			table.setLevelLeft(levelDown);
			if (doc.getUndoFlag() && levelUp != table.getLevelRight())
				doc.fireUndoableEditUpdate(new TableAttrEdit(table, table.getLevelRight(), 16310));
			table.setLevelRight(levelUp);
		} else {
			// The swapped values are not used in this branch. An attribute set made with
			// setNeedRaoPai(sta, true) is applied to the table element and the table is marked
			// floating. It is then placed with horizontal type 0, mode 0, both references 2,
			// vertical type -1 and page Y 0, up and down levels 12, left and right levels 0, moved
			// by text and no overlap.
			Document2 doc = table.getDocument();
			AttributeStyleManager attrManager = (AttributeStyleManager) doc.getAttributeStyleManager();
			if (doc.getUndoFlag()) {
				// A ShapeInsertEdit is recorded only when the element's attributes do not already
				// report isNeedRaoPai.
				boolean raopai = attrManager.isNeedRaoPai(((TextRangeElement) table.getElement()).getAttributes());
				if (!raopai)
					doc.fireUndoableEditUpdate(new ShapeInsertEdit(doc, table, (TextRangeElement) table.getElement(), raopai, true));
			}
			SimpleAttributeSet sta = new SimpleAttributeSet();
			attrManager.setNeedRaoPai(sta, true);
			((TextRangeElement) table.getElement()).applyAttributes(sta, doc.getAuxSheet());
			tableAttr.setFloating(true);
			if (doc.getUndoFlag() && table.getHorAlignType() != 0)
				doc.fireUndoableEditUpdate(new TableAttrEdit(table, table.getHorAlignType(), 16297));
			table.setHorAlignType((byte) 0);
			tableAttr.setAlignMode(0);
			if (doc.getUndoFlag() && 2 != table.getHorAlignTo())
				doc.fireUndoableEditUpdate(new TableAttrEdit(table, table.getHorAlignTo(), 16298));
			table.setHorAlignTo((byte) 2);
			if (doc.getUndoFlag() && table.getPageY() != 0.0F)
				doc.fireUndoableEditUpdate(new TableAttrEdit(table, table.getPageY(), 100004));
			table.setPageY(0.0F);
			if (doc.getUndoFlag() && 2 != table.getVerAlignTo())
				doc.fireUndoableEditUpdate(new TableAttrEdit(table, table.getVerAlignTo(), 16300));
			table.setVerAlignTo((byte) 2);
			if (doc.getUndoFlag() && table.getVerAlignType() != -1)
				doc.fireUndoableEditUpdate(new TableAttrEdit(table, table.getVerAlignType(), 16299));
			table.setVerAlignType((byte) -1);
			if (doc.getUndoFlag() && table.getLevelUp() != 0.0F)
				doc.fireUndoableEditUpdate(new TableAttrEdit(table, table.getLevelUp(), 16307));
			table.setLevelUp(12.0F);
			if (doc.getUndoFlag() && table.getLevelDown() != 0.0F)
				doc.fireUndoableEditUpdate(new TableAttrEdit(table, table.getLevelDown(), 16308));
			table.setLevelDown(12.0F);
			if (doc.getUndoFlag() && table.getLevelLeft() != 12.0F)
				doc.fireUndoableEditUpdate(new TableAttrEdit(table, table.getLevelLeft(), 16309));
			table.setLevelLeft(0.0F);
			if (doc.getUndoFlag() && table.getLevelRight() != 12.0F)
				doc.fireUndoableEditUpdate(new TableAttrEdit(table, table.getLevelRight(), 16310));
			table.setLevelRight(0.0F);
			if (doc.getUndoFlag() && !table.isMovedByText())
				doc.fireUndoableEditUpdate(new TableAttrEdit(table, table.isMovedByText(), 16301));
			table.setMovedByText(true);
			if (doc.getUndoFlag() && table.isAllowOverlap())
				doc.fireUndoableEditUpdate(new TableAttrEdit(table, table.isAllowOverlap(), 16303));
			table.setAllowOverlap(false);
		}
	}

	/**
	 * Writes the top line on the cells of the first pair's row, from the start cell to the end
	 * cell (one less when the end is a span tail), skipping empty cells. With updateTableAtts the
	 * same values go first into a clone of the table's BorderStyle. With updateAtts false only the
	 * style is set, to -2, and width and colour keep their values.
	 */
	public static void applyTopBorder(Document2 document, TableModel table, long[] ranges, float width, int style,
			g color, boolean updateAtts, boolean updateTableAtts) {
		ElementContainer cell, cell2;
		if (updateTableAtts) {
			BorderStyle newTableBorder = (BorderStyle) table.getTableAttr().getAttrs().clone();
			if (updateAtts) {
				newTableBorder.line1Index = style;
				newTableBorder.line1Width = width;
				newTableBorder.line1Color = color;
			} else
				newTableBorder.line1Index = -2;
			table.getTableAttr().setAttrs(newTableBorder);
		}
		cell = table.getCell(ranges[0], document);
		cell2 = table.getCell(ranges[1] - 1, document);
		int row = cell.getParent().getIndex();
		int left = cell.getIndex();
		int right = cell2.getIndex();
		if (cell2.isSpanTail())
			--right;
		for (int j = left; j <= right; ++j) {
			ElementContainer cell_ = table.getCell(row, j);
			if (cell_.isEmpty())
				continue;
			CellAttrModel borders = cell_.getHandler();
			BorderStyle bs = borders.getBorder();
			if (updateAtts) {
				bs.line1Index = style;
				bs.line1Width = width;
				bs.line1Color = color;
			} else
				bs.line1Index = -2;
			borders.setTopBorder(bs);
		}
		// When adjustment is allowed, the row above receives the same style (or -2 when updateAtts
		// is false) over the span from the start cell's first column to the end cell's last
		// column; row 0 has no row above.
		if (!table.getTableAttr().isAdjustDisabled()) {
			row--;
			SheetView sheet = TableUtils.getSheetAt(document, table.getSheetID());
			if (row >= 0)
				TableModelOps.applyAboveRowBorders(
						document, table, sheet, row, cell.getRange().getStartColumn(),
						cell2.getRange().getEndColumn(), updateAtts ? style : -2, width, color);

		}
	}

	/**
	 * Makes the table at the selection floating if it is not surrounded, then copies each property
	 * the TablePosition marks as set, recording an undo edit for each change. Page X and Y are
	 * recomputed on every call, and indent, position id, wrap type, layout type and coordinate
	 * state are reset at the end. refreshTable runs only when the table was made floating or a
	 * marked property was applied.
	 */
	public static void applyTablePosition(STWord kit, Object settings) {
		TablePosition position = (TablePosition) settings;
		FTView cellView = ((FTView) TableViewFactory.findViewAtOffset(kit, kit.getSelectionStart(), false)).getStrategy() // choice: the table view (type 4) at the caret of kit; TableUtils2.findViewAt takes an FTView, not the STWord
				.getRootView();
		long selectionStart = kit.getSelectionStart();
		long selectionEnd = kit.getSelectionEnd();
		long selectionEnd2 = kit.getSelectionEnd();
		// For a selection with extent, the table is looked up at the offset before its end; for a
		// caret, at the caret itself.
		TableModel table = TableUtils.getTableContaining(
				selectionStart != selectionEnd ? selectionEnd2 - 1 : selectionEnd2, kit.getDocument());
		TableAttributes tableAttr = table.getTableAttr();
		FTModel model = (FTModel) table;
		Document2 document = kit.getDocument();
		boolean changed;
		if (!model.isSurrounded()) {
			tableAttr.setFloating(true);
			if (document.getUndoFlag()) {
				AttributeSet2 attributes = ((TextRangeElement) table.getElement()).getAttributes();
				boolean raopai = ((AttributeStyleManager) document.getAttributeStyleManager()).isNeedRaoPai(attributes);
				if (!raopai)
					document.fireUndoableEditUpdate(new ShapeInsertEdit(document, table,
							(TextRangeElement) table.getElement(), raopai, true));
			}
			SimpleAttributeSet sta = new SimpleAttributeSet();
			((AttributeStyleManager) document.getAttributeStyleManager()).setNeedRaoPai(sta, true);
			((TextRangeElement) table.getElement()).applyAttributes(sta, document.getAuxSheet());
			changed = true;
		} else {
			changed = false;
		}
		ViewBounds container = TableViewFactory.getAbsoluteBounds(cellView.getParent()); // choice: the parent's bounds on the page, as the page-Y twin in ActionManager (first-commit getBounds(view.getParent()), now getAbsoluteBounds) adds them to the table's own position
		// The alignment index maps to the stored type: 0 gives 0, 1 gives 2, 2 gives 1, and 3 and
		// 4 stay. Anything else gives -1, which also takes the explicit X from position. The
		// alignment mode is 2 for index 1, 1 for index 2 and 0 otherwise.
		if (position.isHorAlignTypeSet()) {
			int align = position.getHorAlignType();
			int horAlignType = 2;
			tableAttr.setAlignMode(align == 1 ? 2 : align == 2 ? 1 : 0);
			if (align == 0) {
				horAlignType = 0;
			} else if (align != 1) {
				if (align == 2) {
					horAlignType = 1;
				} else if (align == 3) {
					horAlignType = 3;
				} else if (align == 4) {
					horAlignType = 4;
				} else {
					horAlignType = -1;
				}
			}
			if (document.getUndoFlag() && model.getHorAlignType() != (byte) horAlignType)
				document.fireUndoableEditUpdate(new TableAttrEdit(model, model.getHorAlignType(), 16297));
			model.setHorAlignType((byte) horAlignType);
			if (horAlignType == -1) {
				if (document.getUndoFlag() && model.getX() != position.getX())
					document.fireUndoableEditUpdate(new TableAttrEdit(model, model.getX(), 16295));
				model.setX(position.getX());
			}
			changed = true;
		}
		// The page X edit is recorded whenever the undo flag is set, even when the value stays.
		// Page X is the table X plus the parent view's absolute X for type -1, e.g. 30 + 72 = 102,
		// and 0 otherwise.
		if (document.getUndoFlag())
			document.fireUndoableEditUpdate(new TableAttrEdit(model, model.getPageX(), 100003));
		if (table.getHorAlignType() == -1)
			model.setPageX(table.getX() + container.getX());
		else
			model.setPageX(0.0F);
		if (position.isHorAlignToSet()) {
			if (document.getUndoFlag() && model.getHorAlignTo() != (byte) position.getHorAlignTo())
				document.fireUndoableEditUpdate(new TableAttrEdit(model, model.getHorAlignTo(), 16298));
			model.setHorAlignTo((byte) position.getHorAlignTo());
			changed = true;
		}
		if (position.isVerAlignTypeSet()) {
			int verAlignType = position.getVerAlignType();
			if (document.getUndoFlag() && model.getVerAlignType() != (byte) verAlignType)
				document.fireUndoableEditUpdate(new TableAttrEdit(model, model.getVerAlignType(), 16299));
			model.setVerAlignType((byte) verAlignType);
			if (verAlignType == -1) {
				if (document.getUndoFlag() && model.getY() != position.getY())
					document.fireUndoableEditUpdate(new TableAttrEdit(model, model.getY(), 16296));
				model.setY(position.getY());
			}
			changed = true;
		}
		// Page Y follows the same rule, using the vertical type, the table Y and the parent view's
		// absolute Y.
		if (document.getUndoFlag())
			document.fireUndoableEditUpdate(new TableAttrEdit(model, model.getPageY(), 100004));
		if (table.getVerAlignType() == -1)
			model.setPageY(table.getY() + container.getY());
		else
			model.setPageY(0.0F);
		if (position.isVerAlignToSet()) {
			if (document.getUndoFlag() && model.getVerAlignTo() != (byte) position.getVerAlignTo())
				document.fireUndoableEditUpdate(new TableAttrEdit(model, model.getVerAlignTo(), 16300));
			model.setVerAlignTo((byte) position.getVerAlignTo());
			changed = true;
		}
		if (position.isLevelUpSet()) {
			if (document.getUndoFlag() && model.getLevelUp() != position.getLevelUp())
				document.fireUndoableEditUpdate(new TableAttrEdit(model, model.getLevelUp(), 16307));
			model.setLevelUp(position.getLevelUp());
			changed = true;
		}
		if (position.isLevelDownSet()) {
			if (document.getUndoFlag() && model.getLevelDown() != position.getLevelDown())
				document.fireUndoableEditUpdate(new TableAttrEdit(model, model.getLevelDown(), 16308));
			model.setLevelDown(position.getLevelDown());
			changed = true;
		}
		if (position.isLevelLeftSet()) {
			if (document.getUndoFlag() && model.getLevelLeft() != position.getLevelLeft())
				document.fireUndoableEditUpdate(new TableAttrEdit(model, model.getLevelLeft(), 16309));
			model.setLevelLeft(position.getLevelLeft());
			changed = true;
		}
		if (position.isLevelRightSet()) {
			if (document.getUndoFlag() && model.getLevelRight() != position.getLevelRight())
				document.fireUndoableEditUpdate(new TableAttrEdit(model, model.getLevelRight(), 16310));
			model.setLevelRight(position.getLevelRight());
			changed = true;
		}
		if (position.isMovedByTextSet()) {
			if (document.getUndoFlag() && model.isMovedByText() != position.isMovedByText())
				document.fireUndoableEditUpdate(new TableAttrEdit(model, model.isMovedByText(), 16301));
			model.setMovedByText(position.isMovedByText());
			changed = true;
		}
		if (position.isAllowOverlapSet()) {
			if (document != null && document.getUndoFlag() && model.isAllowOverlap() != position.isAllowOverlap())
				document.fireUndoableEditUpdate(new TableAttrEdit(model, model.isAllowOverlap(), 16303));
			model.setAllowOverlap(position.isAllowOverlap());
			changed = true;
		}
		// After the marked properties the indent is cleared, and the position id is replaced by a
		// fresh position created at the table's start offset.
		if (tableAttr.getIndent() != 0.0F)
			tableAttr.setIndent(0.0F);
		if (document != null && document.getUndoFlag())
			document.fireUndoableEditUpdate(new TableAttrEdit(model, model.getPositionID(), 16311));
		model.setPositionID(document.createPosition(table.getStartOffset(), false));
		if (document != null && document.getUndoFlag() && model.getWrapTextType() != 0)
			document.fireUndoableEditUpdate(new TableAttrEdit(model, model.getWrapTextType(), 16306));
		model.setWrapTextType((byte) 0);
		if (document != null && document.getUndoFlag() && model.getLayoutType() != 0)
			document.fireUndoableEditUpdate(new TableAttrEdit(model, model.getLayoutType(), 16305));
		model.setLayoutType((byte) 0);
		if (document != null && document.getUndoFlag() && model.getCoordinateState() != 1)
			document.fireUndoableEditUpdate(new TableAttrEdit(model, model.getCoordinateState(), 100005));
		model.setCoordinateState((byte) 1);
		if (changed)
			TableModelOps.refreshTable(table); // choice: relayout = refreshTable
	}

	/**
	 * Applies a table style state to the selected tables. borderStates holds at least five
	 * entries: index 0 is the style id, and 1 to 4 are the side flags read by
	 * applyBordersToSingleTable. mergeBorderState fills its -1 entries from a table's current
	 * state, writing into the caller's array.
	 */
	public static void applyBordersToTable(STWord kit, int[] borderStates, boolean convertToSimpleBorders) {
		Document2 document = kit.getDocument();
		if (kit.isMultiSelectMode()) {
			long[] range = TableBorderHelper.expandSelectedRows(kit, false);
			int length = range.length;
			if (range[0] == range[1])
				range[1] = range[0] + 1;
			// In multi-select mode the pairs are walked from last to first. leftTopOffset holds
			// the start offset of the last table handled, so pairs starting at or after it are
			// skipped.
			long leftTopOffset = Long.MAX_VALUE;
			TableModel table;
			for (int j = length - 1; j > 0; j -= 2) {
				if (range[j - 1] >= leftTopOffset)
					continue;
				if (FTControlUtil.isInSameFTTable(document, range[j - 1], range[j]))
					table = TableBorderHelper.resolveRangeRow(document, new long[] { range[j - 1], range[j] });
				else
					table = TableUtils.getTableContaining(range[j] - 1, document);
				leftTopOffset = table.getStartOffset();
				// A table whose merged state already equals its stored state is left alone.
				// Because mergeBorderState fills -1 entries in place, tables handled later see the
				// values filled from the first one.
				if (!mergeBorderState(table.getTableAttr().getAttrIndexes(), borderStates)) {
					if (document.getUndoFlag()) {
						document.fireUndoableEditUpdate(new TableOpEdit(table, 5));
						document.fireUndoableEditUpdate(new TableOpEdit(table, 11));
					}
					applyBordersToSingleTable(kit, borderStates, convertToSimpleBorders, table);
					TableModelOps.refreshTable(table);
					TableUtils.updateColumnOffsets(table); // choice: read as updateColumnOffsets
					if (convertToSimpleBorders)
						TableModelOps.reindexTable(table);
				}
			}
		} else {
			TableModel table;
			long[] range2 = FTControlUtil.getSuitedRange(kit);
			// When the selection lies in one FT table, its expanded rows resolve the table;
			// otherwise the table at the selection start is climbed up to its outermost parent.
			if (FTControlUtil.isInSameFTTable(document, range2[0], range2[range2.length - 1])) {
				long[] range = TableBorderHelper.expandSelectedRows(kit, false);
				if (range[0] == range[1])
					range[1] = range[0] + 1;
				table = TableBorderHelper.resolveRangeRow(document, range);
			} else {
				table = TableUtils.getTableContaining(kit.getSelectionStart(), document);
				if (table != null) {
					while (table.getParent() != null) {
						table = (TableModel) table.getParent();
					}
				}
			}
			if (table == null)
				return;
			long start = table.getStartOffset();
			// A table that directly follows another (its start equals the earlier table's end) is
			// merged into it under three conditions. The earlier table must not be its parent,
			// must have the same style id at index 0, and neither table may be surrounded. The
			// merged result is then styled.
			TableModel preTable = TableUtils.getTableContaining(start - 1, document);
			if (preTable != table.getParent() && preTable != null
					&& borderStates[0] == preTable.getTableAttr().getAttrIndexes()[0]) {
				if (!table.isSurrounded() && !preTable.isSurrounded()) {
					if (start == preTable.getEndOffset())
						table = TableModelOps.mergeTables(document, preTable, table);
				}
			}
			// fills unspecified (-1) entries from the table's current state
			mergeBorderState(table.getTableAttr().getAttrIndexes(), borderStates);
			if (document.getUndoFlag()) {
				document.fireUndoableEditUpdate(new TableOpEdit(table, 5));
				document.fireUndoableEditUpdate(new TableOpEdit(table, 11));
			}
			applyBordersToSingleTable(kit, borderStates, convertToSimpleBorders, table);
			TableModelOps.refreshTable(table);
			TableUtils.updateColumnOffsets(table); // choice: read as updateColumnOffsets
			if (convertToSimpleBorders)
				TableModelOps.reindexTable(table);
		}
	}

	/**
	 * Rewrites a table's style. The old style is cleared, and for a non-zero style id the base
	 * style, row banding, column banding, first and last columns, first and last rows and the
	 * corner cells are applied in that order. Entries 1 and 2 equal to 2 drive the row steps, and
	 * entries 3 and 4 the column steps. Revision tracking and structure update events are paused
	 * around the rewrite.
	 */
	public static void applyBordersToSingleTable(STWord kit, int[] borderStates, boolean convertToSimpleBorders,
			TableModel table) {
		Document2 document = kit.getDocument();
		int trackState;
		if (document.isTrackRevisions()) {
			document.setTrackRevisions(false);
			trackState = 0;
		} else {
			trackState = -1;
		}
		WPDocument wpDocument = (WPDocument) document;
		wpDocument.suspendFireStructureUpdate(); // choice: updates held while the table style is rewritten: the written suspend/resume pair on the document's structure updates (WListHandler twin)
		SimpleAttributeSet set = new SimpleAttributeSet();
		AttributeStyleManager attrManager = (AttributeStyleManager) document.getAttributeStyleManager();
		if (borderStates != null && table != null) {
			int aux = borderStates[0];
			boolean topBorder = borderStates[1] == 2;
			boolean bottomBorder = borderStates[2] == 2;
			boolean leftBorder = borderStates[3] == 2;
			boolean rightBorder = borderStates[4] == 2;
			TableStyles2.clearTableStyle(table, set, attrManager, document);
			if (aux != 0) {
				TableStyles2.applyTableStyle(table, kit, aux, set, attrManager);
				TableStyles2.applyRowBanding(table, kit, aux, topBorder, bottomBorder); // choice: the written row step of the style (same parameters, no other caller)
				TableStyles2.applyColumnBanding(table, kit, aux, leftBorder, rightBorder); // choice: the written column step of the style (same parameters, no other caller)
				TableStyles2.applyFirstAndLastColumn(table, kit, aux, leftBorder, rightBorder, set, attrManager);
				TableStyles2.applyFirstAndLastRow(table, kit, aux, topBorder, bottomBorder, set, attrManager);
				TableStyles2.applyCornerCells(table, kit, aux, topBorder, bottomBorder, leftBorder, rightBorder, set,
						attrManager);
			}
			// With convertToSimpleBorders the style indexes are not stored on the table.
			if (!convertToSimpleBorders)
				table.getTableAttr().setAttrIndexes(borderStates);
			if (trackState != -1) {
				document.setTrackRevisions(true);
			}
			wpDocument.resumeFireStructureUpdate(); // choice: the resume half of the pair above
		}
	}

	/**
	 * Returns true at the first cell whose range spans more than one row, so only vertical spans
	 * count. A null cell ends the scan with false, leaving the cells after it unchecked.
	 */
	public static boolean hasMergedCells(FTModel table) {
		int rows = table.getChildrenCount() - 1;
		for (int row = 0; row <= rows; ++row) {
			int columns = table.getRow(row).getChildrenCount() - 1;
			for (int col = 0; col <= columns; ++col) {
				ElementContainer cell = table.getCell(row, col);
				if (cell == null)
					return false;

				if (cell.getRange().getRowCount() > 1)
					return true;
			}
		}
		return false;
	}

	/**
	 * Reports whether the grid area top to bottom by left to right touches a merge spanning
	 * several rows. It is true at once when top or bottom is past the last row, and true when a
	 * master cell in the area has an owner over several rows. Otherwise it is true when one of the
	 * sheet's CellRanges overlaps the area and covers more than one row.
	 */
	public static boolean isRangeMerged(FTModel table, int top, int left, int bottom, int right) {
		int rows = table.getChildrenCount() - 1;
		if (top > rows || bottom > rows)
			return true;
		for (int row = top; row <= bottom; ++row) {
			for (int col = left; col <= right; ++col) {
				ElementContainer cell = table.getCell(row, col);
				if (cell == null)
					continue;
				if (cell.isMasterCell() && cell.getOwner().getRange().getRowCount() > 1)
					return true;
			}
		}
		// The column bounds come from the grid cells at (top, left) and (top, right), and the
		// sheet's ranges are synced from the table before they are read.
		SheetView sheetView = TableUtils.getSheetAt(table.getDocument(), table.getSheetID());
		int startColumn = table.getCell(top, left).getRange().getStartColumn();
		int endColumn = table.getCell(top, right).getRange().getEndColumn();
		TableModelOps.syncCellRanges(table.getDocument(), table);
		Vector<CellRange> mergedCells = sheetView.getRanges();
		if (mergedCells == null)
			return false;
		for (int i = mergedCells.size(); i > 0; --i) {
			CellRange range = mergedCells.get(i - 1);
			// A range whose end row is -1, or that stays on one row, is not counted.
			if (range.overlap(top, startColumn, bottom, endColumn) && range.getEndRow() != -1
					&& range.getStartRow() != range.getEndRow())
				return true;
		}
		return false;
	}

	/**
	 * Fills each -1 among the first five requested entries from the original ones, writing into
	 * borderStates, and returns true only when all five then match; a null original returns false
	 * without filling. Example: original {3, 2, 0, 2, 2} with request {-1, 2, -1, 2, 2} becomes
	 * {3, 2, 0, 2, 2} and returns true.
	 */
	private static boolean mergeBorderState(int[] originalBorderStates, int[] borderStates) {
		if (originalBorderStates == null)
			return false;
		boolean update = true;
		for (int i = 0; i < 5; ++i) {
			if (borderStates[i] == -1)
				borderStates[i] = originalBorderStates[i];
			if (originalBorderStates[i] != borderStates[i])
				update = false;
		}
		return update;
	}

	/**
	 * Writes the bottom line on the last pair's cells and on selected neighbours ending on the
	 * same row, then hands the row below the same values. With updateTableAtts the table's own
	 * bottom fields are set first. With updateAtts false, style -2 is stored and width and colour
	 * are left as they were.
	 */
	public static void applyBottomBorder(Document2 document, TableModel table, long[] ranges, float width, int style,
			g color, boolean updateAtts, boolean updateTableAtts) {
		ElementContainer cell;
		ElementContainer cell2;
		if (updateTableAtts) {
			BorderStyle newTableBorder = (BorderStyle) table.getTableAttr().getAttrs().clone();
			if (updateAtts) {
				newTableBorder.line1Style = style;
				newTableBorder.line2Width = width;
				newTableBorder.line2Color = color;
			} else
				newTableBorder.line1Style = -2;
			table.getTableAttr().setAttrs(newTableBorder);
		}
		int length = ranges.length;
		cell = table.getCell(ranges[length - 2], document);
		cell2 = table.getCell(ranges[length - 1] - 1, document);
		int y = cell.getParent().getIndex();

		boolean isLeftFinish = true, isRightFinish = true;
		ElementContainer tempLeft = cell, tempRight = cell2;
		// extend to neighbouring selected cells that end on the same row
		do {
			// The left walk continues from the sibling itself rather than its owner, while the
			// right walk continues from the owner.
			if (isLeftFinish) {
				ElementContainer sibling = tempLeft.getPreviousCell();
				ElementContainer target;
				if (sibling != null && sibling.isEmpty())
					target = sibling.getOwner();
				else
					target = sibling;
				if (target != null && TableBorderHelper.isCellInRanges(target, ranges)
						&& target.getRange().getEndRow() == cell2.getRange().getEndRow()) {
					CellAttrModel borders = target.getHandler();
					BorderStyle bs = borders.getBorder();
					if (updateAtts) {
						bs.line1Style = style;
						bs.line2Width = width;
						bs.line2Color = color;
					} else
						bs.line1Style = -2;
					borders.setBottomBorder(bs);
					tempLeft = sibling;
				} else
					isLeftFinish = false;
			}

			if (isRightFinish) {
				ElementContainer sibling = tempRight.getNextCell();
				if (sibling != null && sibling.isEmpty())
					sibling = sibling.getOwner();
				if (sibling != null && TableBorderHelper.isCellInRanges(sibling, ranges)
						&& sibling.getRange().getEndRow() == cell2.getRange().getEndRow()) {
					CellAttrModel borders = sibling.getHandler();
					BorderStyle bs = borders.getBorder();
					if (updateAtts) {
						bs.line1Style = style;
						bs.line2Width = width;
						bs.line2Color = color;
					} else
						bs.line1Style = -2;
					borders.setBottomBorder(bs);
					tempRight = sibling;
				} else
					isRightFinish = false;
			}
		} while (isLeftFinish || isRightFinish);

		int left = cell.getIndex();
		int right = cell2.getIndex();

		if (cell2.isSpanTail())
			--right;
		// In the segment an empty cell stands for its owner, which gets the bottom line whatever
		// its last row.
		for (int j = left; j <= right; ++j) {
			ElementContainer cell_ = table.getCell(y, j);
			if (cell_.isEmpty())
				cell_ = cell_.getOwner();
			CellAttrModel borders = cell_.getHandler();
			BorderStyle bs = borders.getBorder();
			if (updateAtts) {
				bs.line1Style = style;
				bs.line2Width = width;
				bs.line2Color = color;
			} else
				bs.line1Style = -2;
			borders.setBottomBorder(bs);
		}
		// When adjustment is allowed and a row exists below, that row receives the same style (or
		// -2) over the segment's column span.
		if (!table.getTableAttr().isAdjustDisabled()) {
			y++;
			SheetView sheet = TableUtils.getSheetAt(document, table.getSheetID());
			if (y <= table.getChildrenCount() - 1)
				TableModelOps.applyBelowRowBorders(document, table, sheet, y,
						cell.getRange().getStartColumn(), cell2.getRange().getEndColumn(),
						updateAtts ? style : -2, width, color);
		}
	}

	/**
	 * Returns true when the table's sheet holds at least one CellRange in getRanges().
	 */
	public static boolean hasRevisions(FTModel table) {
		Vector<CellRange> mergedCells = table.getSheet().getRanges();
		return mergedCells != null && mergedCells.size() != 0;
	}

	/**
	 * Returns true when any of the sheet's CellRanges overlaps the rectangle top, left, bottom,
	 * right; a null list gives false.
	 */
	public static boolean overlapsRevision(FTModel table, int top, int left, int bottom, int right) {
		Vector<CellRange> mergedCells = table.getSheet().getRanges();
		if (mergedCells == null)
			return false;
		for (int i = mergedCells.size(); i > 0; --i) {
			if (mergedCells.get(i - 1).overlap(top, left, bottom, right))
				return true;
		}
		return false;
	}

	/**
	 * Writes the left line on each pair's start cell, skipping empty cells and cells whose
	 * previous cell (or its owner) is selected. A multi-row cell carries the line to the grid
	 * cells below it in its start column.
	 */
	public static void applyLeftBorder(Document2 document, TableModel table, long[] ranges, float width, int style,
			g color, boolean updateAtts, boolean updateTableAtts) {
		if (updateTableAtts) {
			BorderStyle newTableBorder = (BorderStyle) table.getTableAttr().getAttrs().clone();
			if (updateAtts) {
				newTableBorder.line2Style = style;
				newTableBorder.line3Width = width;
				newTableBorder.line3Color = color;
			} else
				newTableBorder.line2Style = -2;
			table.getTableAttr().setAttrs(newTableBorder);
		}
		int length = ranges.length;
		for (int i = 0; i < length; i += 2) {
			ElementContainer cell = table.getCell(ranges[i], document);
			if (cell.isEmpty())
				continue;
			ElementContainer precell = cell.getPreviousCell();
			if (precell != null && precell.isEmpty())
				precell = precell.getOwner();
			boolean isCellInRanges = precell != null && TableBorderHelper.isCellInRanges(precell, ranges);
			if (isCellInRanges)
				continue;
			CellAttrModel borders = cell.getHandler();
			BorderStyle bs = borders.getBorder();
			if (updateAtts) {
				bs.line2Style = style;
				bs.line3Width = width;
				bs.line3Color = color;
			} else
				bs.line2Style = -2;
			borders.setLeftBorder(bs);
			CellRange range = cell.getRange();
			if (range.getRowCount() > 1) {
				for (int row_ = range.getStartRow() + 1, rowB = range.getEndRow(), colLeft = range.getStartColumn(); row_ <= rowB; ++row_) {
					CellAttrModel borders2 = table.getCellForGrid(row_, colLeft).getHandler();
					BorderStyle bs2 = borders2.getBorder();
					if (updateAtts) {
						bs2.line2Style = style;
						bs2.line3Width = width;
						bs2.line3Color = color;
					} else
						bs2.line2Style = -2;
					borders2.setLeftBorder(bs2);
				}
			}
		}
	}

	/**
	 * Writes the right line on each pair's end cell, moved back off a span tail, and skips it when
	 * the next cell or its owner is selected and not a span tail. Multi-row cells pass the line to
	 * the grid cells below in their start column.
	 */
	public static void applyRightBorder(Document2 document, TableModel table, long[] ranges, float width, int style,
			g color, boolean updateAtts, boolean updateTableAtts) {
		if (updateTableAtts) {
			BorderStyle newTableBorder = (BorderStyle) table.getTableAttr().getAttrs().clone();
			if (updateAtts) {
				newTableBorder.line3Style = style;
				newTableBorder.line4Width = width;
				newTableBorder.line4Color = color;
			} else
				newTableBorder.line3Style = -2;
			table.getTableAttr().setAttrs(newTableBorder);
		}
		int length = ranges.length;
		for (int i = 1; i < length; i += 2) {
			ElementContainer cell = table.getCell(ranges[i] - 1, document);
			if (cell.isSpanTail())
				cell = cell.getPreviousCell();
			ElementContainer cell3 = cell.getNextCell();
			if (cell3 != null && cell3.isEmpty())
				cell3 = cell3.getOwner();
			boolean isCellInRanges = cell3 != null && TableBorderHelper.isCellInRanges(cell3, ranges)
					&& !cell3.isSpanTail();
			if (isCellInRanges)
				continue;
			CellAttrModel borders = cell.getHandler();
			BorderStyle bs = borders.getBorder();
			if (updateAtts) {
				bs.line3Style = style;
				bs.line4Width = width;
				bs.line4Color = color;
			} else
				bs.line3Style = -2;
			borders.setRightBorder(bs);
			CellRange range = cell.getRange();
			if (range.getRowCount() > 1) {
				for (int row_ = range.getStartRow() + 1, rowB = range.getEndRow(), colLeft = range.getStartColumn(); row_ <= rowB; ++row_) {
					CellAttrModel borders2 = table.getCellForGrid(row_, colLeft).getHandler();
					BorderStyle bs2 = borders2.getBorder();
					if (updateAtts) {
						bs2.line3Style = style;
						bs2.line4Width = width;
						bs2.line4Color = color;
					} else
						bs2.line3Style = -2;
					borders2.setRightBorder(bs2);
				}
			}
		}
	}

	/**
	 * Writes inner horizontal lines: bottoms on all pairs but the last and tops on all pairs but
	 * the first, then the pieces of multi-row cells through applyToCellList with every flag set.
	 * Here a master cell keeps its bottom only when its range reaches the table's last row.
	 */
	public static void applyInnerHorizontalBorders(Document2 document, TableModel table, long[] ranges, float width,
			int style, g color, boolean updateAtts, boolean updateTableAtts) {
		ElementContainer cell, cell2, cell_;
		int length = ranges.length;
		int top = table.getRow(ranges[0], document).getIndex(), bottom = table.getRow(ranges[length - 2], document)
				.getIndex();
		ArrayList<ElementContainer> list = new ArrayList<>();
		for (int i = 0; i < length - 2; i += 2) {
			cell = table.getCell(ranges[i], document);
			cell2 = table.getCell(ranges[i + 1] - 1, document);
			int y = cell.getParent().getIndex();
			int right = cell2.getIndex();
			if (cell2.isSpanTail())
				right--;
			for (int j = cell.getIndex(); j <= right; ++j) {
				cell_ = table.getCell(y, j);
				if (cell_.getRange().getRowCount() > 1)
					list.add(cell_);
				if (cell_.isEmpty())
					continue;
				if (cell_.isMasterCell()
						&& cell_.getRange().getEndRow() >= table.getChildrenCount() - 1)
					continue;
				CellAttrModel borders = cell_.getHandler();
				BorderStyle bs = borders.getBorder();
				if (updateAtts) {
					bs.line1Style = style;
					bs.line2Width = width;
					bs.line2Color = color;
				} else
					bs.line1Style = -2;
				borders.setBottomBorder(bs);
			}
		}
		for (int i = 2; i < length; i += 2) {
			cell = table.getCell(ranges[i], document);
			cell2 = table.getCell(ranges[i + 1] - 1, document);
			int y = cell.getParent().getIndex();
			int right = cell2.getIndex();
			if (cell2.isSpanTail())
				right--;
			for (int j = cell.getIndex(); j <= right; ++j) {
				cell_ = table.getCell(y, j);
				if (cell_.isEmpty())
					continue;
				CellAttrModel borders = cell_.getHandler();
				BorderStyle bs = borders.getBorder();
				if (updateAtts) {
					bs.line1Index = style;
					bs.line1Width = width;
					bs.line1Color = color;
				} else
					bs.line1Index = -2;
				borders.setTopBorder(bs);
			}
		}
		// applyToCellList gets -2 when updateAtts is false; since all flags are true, width and
		// colour are written wherever the resulting style is a real line.
		applyToCellList(table, list, true, true, true, true, (updateAtts ? style : -2), width, color, top, bottom);
	}

	/**
	 * Writes inner vertical lines per pair, skipping empty cells. Rights go on every cell but the
	 * segment's last, which gets one only if the next cell is selected and not a span tail. Lefts
	 * go on every cell but the first, which gets one only if the previous cell is selected. A
	 * multi-row cell passes each line to the grid cells below in its start column.
	 */
	public static void applyInnerVerticalBorders(Document2 document, TableModel table, long[] ranges, float width,
			int style, g color, boolean updateAtts, boolean updateTableAtts) {
		ElementContainer cell, cell2, cell_, cell3;
		int length = ranges.length;
		for (int i = 0; i < length; i += 2) {
			cell = table.getCell(ranges[i], document);
			cell2 = table.getCell(ranges[i + 1] - 1, document);
			int y = cell.getParent().getIndex();
			int left = cell.getIndex(), right = cell2.getIndex();
			if (cell2.isSpanTail())
				right--;
			for (int j = left; j <= right; ++j) {
				cell_ = table.getCell(y, j);
				if (j == right) {
					cell3 = cell_.getNextCell();
					if (cell3 != null && cell3.isEmpty())
						cell3 = cell3.getOwner();
					if (cell3 == null || !TableBorderHelper.isCellInRanges(cell3, ranges) || cell3.isSpanTail())
						continue;
				}
				if (cell_.isEmpty())
					continue;
				CellAttrModel borders = cell_.getHandler();
				BorderStyle bs = borders.getBorder();
				if (updateAtts) {
					bs.line3Style = style;
					bs.line4Width = width;
					bs.line4Color = color;
				} else
					bs.line3Style = -2;
				borders.setRightBorder(bs);
				CellRange range = cell_.getRange();
				if (range.getRowCount() > 1) {
					for (int row_ = range.getStartRow(), rowB = range.getEndRow(), colLeft = range.getStartColumn(), row = row_ + 1; row <= rowB; ++row) {
						CellAttrModel borders2 = table.getCellForGrid(row, colLeft).getHandler();
						BorderStyle bs2 = borders2.getBorder();
						if (updateAtts) {
							bs2.line3Style = style;
							bs2.line4Width = width;
							bs2.line4Color = color;
						} else
							bs2.line3Style = -2;
						borders2.setRightBorder(bs2);
					}
				}
			}
			for (int j = left; j <= right; ++j) {
				cell_ = table.getCell(y, j);
				if (j == left) {
					cell3 = cell_.getPreviousCell();
					if (cell3 != null && cell3.isEmpty())
						cell3 = cell3.getOwner();
					if (cell3 == null || !TableBorderHelper.isCellInRanges(cell3, ranges))
						continue;
				}
				if (cell_.isEmpty())
					continue;
				CellAttrModel borders = cell_.getHandler();
				BorderStyle bs = borders.getBorder();
				if (updateAtts) {
					bs.line2Style = style;
					bs.line3Width = width;
					bs.line3Color = color;
				} else
					bs.line2Style = -2;
				borders.setLeftBorder(bs);
				CellRange range = cell_.getRange();
				if (range.getRowCount() > 1) {
					for (int row_ = range.getStartRow(), rowB = range.getEndRow(), colLeft = range.getStartColumn(), row = row_ + 1; row <= rowB; ++row) {
						CellAttrModel borders2 = table.getCellForGrid(row, colLeft).getHandler();
						BorderStyle bs2 = borders2.getBorder();
						if (updateAtts) {
							bs2.line2Style = style;
							bs2.line3Width = width;
							bs2.line3Color = color;
						} else
							bs2.line2Style = -2;
						borders2.setLeftBorder(bs2);
					}
				}
			}
		}
	}

	/**
	 * Writes the down diagonal on each non-empty cell of each pair, leaving the table's attributes
	 * as they are.
	 */
	public static void applyDiagonalDownBorder(Document2 document, TableModel table, long[] ranges, float width, int style,
			g color, boolean updateAtts, boolean updateTableAtts) {
		ElementContainer cell, cell2, cell3;
		int length = ranges.length;
		for (int i = 0; i < length; i += 2) {
			cell = table.getCell(ranges[i], document);
			cell2 = table.getCell(ranges[i + 1] - 1, document);
			int y = cell.getParent().getIndex();
			for (int j = cell.getIndex(), right = cell2.getIndex(); j <= ((cell2.isSpanTail()) ? right - 1 : right); ++j) {
				cell3 = table.getCell(y, j);
				if (cell3.isEmpty())
					continue;
				CellAttrModel borders = cell3.getHandler();
				BorderStyle bs = borders.getBorder();
				if (updateAtts) {
					bs.line5Style = style;
					bs.line6Color = color;
					bs.line6Width = width;
				} else
					bs.line5Style = -2;
				borders.setDiagonalBorder(bs);
			}
		}
	}

	/**
	 * Writes the up diagonal on each non-empty cell of each pair through setAntiDiagonalBorder,
	 * leaving the table's attributes as they are.
	 */
	public static void applyDiagonalUpBorder(Document2 document, TableModel table, long[] ranges, float width, int style,
			g color, boolean updateAtts, boolean updateTableAtts) {
		ElementContainer cell, cell2, cell3;
		int length = ranges.length;
		for (int i = 0; i < length; i += 2) {
			cell = table.getCell(ranges[i], document);
			cell2 = table.getCell(ranges[i + 1] - 1, document);
			int y = cell.getParent().getIndex();
			for (int j = cell.getIndex(), right = cell2.getIndex(); j <= ((cell2.isSpanTail()) ? right - 1 : right); ++j) {
				cell3 = table.getCell(y, j);
				if (cell3.isEmpty())
					continue;
				CellAttrModel borders = cell3.getHandler();
				BorderStyle bs = borders.getBorder();
				if (updateAtts) {
					bs.line4Style = style;
					bs.line5Color = color;
					bs.line5Width = width;
				} else
					bs.line4Style = -2;
				borders.setAntiDiagonalBorder(bs);
			}
		}
	}
}
