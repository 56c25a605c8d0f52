package emo.ss.model.pivot2;

import emo.book.model.FilterBase;
import emo.book.model.SheetDataProvider;
import emo.book.model.SheetView;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ConstantPool;
import app.doors.CellRange;
import app.doors.Disposable;
import emo.doors.undo.CompoundEdit;
import emo.ss.model.pivot.PivotField;
import emo.ss.model.pivot.PivotItem;
import emo.ss.model.pivot.RowModel;
import emo.sheet.StyleAttrCache;
import emo.sheet.StyledCell;
import emo.ss1.attr.AttrOps;
import emo.ss1.attr.RowHeightCalc;
import emo.style.IntArrayList;
import emo.style.PictureObject;
import emo.style.TextStyle;
import java.util.Vector;

public class BorderCalc implements Disposable, SheetDataProvider {
	LayoutSettings context2;
	private int[][] cachedIndexes;
	private AreaInfo firstArea;
	private AreaInfo secondArea;
	private CellRange headRange;
	private CellRange bodyRange;
	private CellRange sourceRange;
	private CellRange summaryRange;
	private int[] indexPair = new int[2];
	private int currentIndex = -1;
	
	private Vector<Vector> borderRows = new Vector<Vector>();
	private LayoutData layoutData;
	private RowModel model;
	
	// Replaces the positional field indexes in keys and the item indexes in itemIds
	// by the field keys and item ids they point to.
	private void resolveCellFormats(IntArrayList keys, IntArrayList itemIds) {
		int index = keys.size();
		
		Vector<FilterBase> attachments = model.getAttachments();
		Vector<FilterBase> bottomItems = model.getBottomItems();
		Vector<PivotField> frontCells = model.getFrontCells();
		while (--index >= 0) {
			// Keys index one combined list: attachments first, then bottom items, then front
			// cells. With 3 attachments and 2 bottom items, key 4 is bottom item 1 and key 5 is
			// front cell 0. A key past all three lists stays as it is.
			int keyIndex = keys.at(index);
			
			if (keyIndex < attachments.size()) {
				PivotField field = (PivotField) attachments.get(keyIndex);
				keys.set(index, field.getKey());
				
				PivotItem item = field.getItems()[itemIds.at(index)];
				itemIds.set(index, item.getItemId());
			} else {
				keyIndex -= attachments.size();
				if (keyIndex < bottomItems.size()) {
					PivotField field = (PivotField) bottomItems.get(keyIndex);
					keys.set(index, field.getKey());
					
					PivotItem item = field.getItems()[itemIds.at(index)];
					itemIds.set(index, item.getItemId());
				} else {
					keyIndex -= bottomItems.size();
					if (keyIndex < frontCells.size()) {
						PivotField field = frontCells.get(keyIndex);
						keys.set(index, field.getKey());
						
						// Front cells take their item from the field's selected index; the
						// incoming item index is not read.
						PivotItem item = field.getItems()[field.getSelectedIndex()];
						itemIds.set(index, item.getItemId());
					}
				}
			}
		}
	}
	
	private void fillEmptyRange(CellRange range) {
		if (this.model.getFrontCells().size() == 0) {
			int[][] cached = this.cachedIndexes;
			if (cached != null && cached.length > 0) {
				int columnCount = cached.length;
			}
			
			// Applies only when there are no front cells. The end column falls back to 6 when
			// there is no head range.
			range.setStartColumn(0);
			range.setStartRow(-2);
			range.setEndRow(-2);
			range.setEndColumn(this.headRange == null ? 6 : this.headRange.getEndColumn());
		}
	}
	
	private void resetCell(SheetView sheet, int row, int column) {
		// Extended attribute 32716 is the fallback when 32709 holds no valid index. Either way it
		// survives the reset on a fresh StyledCell, and otherwise the cell is emptied.
		int attr = sheet.getCellExtAttr(row, column, 32709);
		if (!CellTextUtil.isValidIndex(attr)) {
			attr = sheet.getCellExtAttr(row, column, 32716);
		}
		
		Object obj = sheet.getCellObject(row, column);
		// Pictures are cleared before the cell object is replaced.
		if (obj instanceof PictureObject) {
			((PictureObject) obj).clear(sheet.getOwner(), 24, sheet.getOwner().getId());
		}
		
		if (CellTextUtil.isValidIndex(attr)) {
			StyledCell cell = new StyledCell();
			cell.setExtAttrValue(32716, attr);
			sheet.setCellObject(row, column, cell);
		} else
			sheet.setCellObject(row, column, null);
	}
	
	private void drawOuterBorder(SheetView sheet, int role, int topRow, int leftColumn) {
		if (role < -1 || role > 20) return;
		// Needs at least one row above the body and one head column; otherwise the ranges below
		// would be empty or inverted.
		if (this.bodyRange.r0() < 1 || this.headRange.c0() < 1) return;
		
		TextStyle style = new TextStyle();
		int nextRow = topRow + 1;
		// The left edge is drawn only when the body starts more than one row below topRow, that is
		// when bodyRange.r0() exceeds 1.
		if (nextRow < this.bodyRange.r0() + topRow) {
			if (role == 15 || role == 12 || role == -1) {
				style.hasLeftBorder = true;
				style.leftBorderStyle = 0;
				style.leftBorderWidth = 0.25F;
				if (role == 15)
					style.leftBorderColor = com.android.a.a.g.g;
			}
			
			this.applyCellStyle(sheet,
				nextRow, leftColumn, this.bodyRange.r0() + topRow - 1, leftColumn, style);
			// Reset so the top-edge settings below don't inherit the left border.
			style.resetAll();
		}
		
		if (role == 15 || role == -1) {
			style.hasTopBorder = true;
			style.topBorderStyle = 0;
			style.topBorderWidth = 0.25F;
		}
		if (role == 15) {
			style.topBorderColor = com.android.a.a.g.g;
		}
		
		int columnIndex = leftColumn + 1;
		this.applyCellStyle(sheet, topRow, columnIndex, topRow, this.headRange.c0() + leftColumn - 1, style);
		
		if (nextRow < this.bodyRange.r0() + topRow) {
			style.resetAll();
			
			this.applyCellStyle(sheet, nextRow, columnIndex,
					this.bodyRange.r0() + topRow - 1,
					leftColumn + this.bodyRange.getColumnCount(), style);
		}
		
		// Roles 19 and 17 leave the corner cell unstyled.
		if (role != 19 && role != 17) {
			style.resetAll();
			
			if (role != 15 && role != -1) {
				style.setBold(true);
				if (role == 12) {
					style.hasLeftBorder = true;
					style.leftBorderStyle = 0;
					style.leftBorderWidth = 0.25F;
				}
			} else {
				style.hasRightBorder = true;
				style.hasTopBorder = true;
				style.hasLeftBorder = true;
				style.rightBorderStyle = 0;
				style.topBorderStyle = 0;
				style.leftBorderStyle = 0;
				style.rightBorderWidth = 0.25F;
				style.topBorderWidth = 0.25F;
				style.leftBorderWidth = 0.25F;
				if (role == 15)
					style.leftBorderColor = com.android.a.a.g.g;
			}
			
			this.drawRangeBorder(sheet, topRow, leftColumn, style);
		}
	}
	
	// Merges the attribute into every cell of the range, clipped to the sheet's limits.
	private void setCellAttrRange(SheetView sheet, int rowStart, int colStart, int rowEnd, int colEnd, int attr) {
		// An attr of -1 means nothing to merge. Starts outside the grid are ignored, and ends are
		// clipped to the last row 1048575 and last column 16383.
		if (attr != -1 && rowStart <= 1048575
				&& colStart <= 16383
				&& rowStart >= 0 && colStart >= 0) {
			if (rowEnd > 1048575)
				rowEnd = 1048575;
			if (colEnd > 16383)
				colEnd = 16383;
			
			for (int i = rowEnd; i >= rowStart; i--) {
				for (int j = colEnd; j >= colStart; j--) {
					int backAttrId = sheet.getCellAttrId(i, j);
					backAttrId = ((StyleAttrCache) sheet.getWorkbook().getLibSet()).mergeAttr(
							backAttrId, attr, (short) 255);
					sheet.setCellAttrId(i, j, backAttrId, 0);
				}
			}
		}
	}

	private void drawLineBorders(SheetView sheet, int firstRow, int startColumn, int totalColumns, int spanWidth, int shiftOffset, boolean drawEdges, Vector<CellRange> borderRegions, int[] styleIndices) {
		// With edges off or a zero span, the row splits into a first cell, inner cells and an edge
		// cell. With spanWidth 0 the edge cell is the first cell, so styleIndices[2] overwrites
		// styleIndices[0] and the inner range is empty.
		boolean hasBorder = (drawEdges && spanWidth > 0);
		if (!hasBorder) {
			this.setCellAttrRange(sheet, firstRow, startColumn, firstRow, startColumn, styleIndices[0]);
			int edgeColumn = startColumn + spanWidth;
			this.setCellAttrRange(sheet, firstRow, startColumn + 1, firstRow, edgeColumn - 1, styleIndices[1]);
			this.setCellAttrRange(sheet, firstRow, edgeColumn, firstRow, edgeColumn, styleIndices[2]);
		} else {
			int lastColumn = startColumn + spanWidth;
			this.setCellAttrRange(sheet, firstRow, startColumn, firstRow, lastColumn, styleIndices[0]);
			borderRegions.addElement(new CellRange(firstRow, startColumn, firstRow, lastColumn));
		}
		
		// Columns after the span get styled only when the cell list is non-empty; styleIndices
		// must then hold at least four entries.
		if (this.model.getCellList().getCount() > 0) {
			this.setCellAttrRange(sheet, firstRow, startColumn + spanWidth + 1, firstRow, totalColumns - 1, styleIndices[1]);
			this.setCellAttrRange(sheet, firstRow, totalColumns, firstRow, totalColumns, styleIndices[3]);
		}
	}
	
	private void applyCellStyle(SheetView sheet, int rowStart, int colStart,
			int rowEnd, int colEnd, TextStyle style) {
		if (style == null) {
			return;
		}
		// Only the upper limits are checked here; ends beyond the grid are clipped.
		if (rowStart <= 1048575
				&& colStart <= 16383) {
			if (rowEnd > 1048575)
				rowEnd = 1048575;
			if (colEnd > 16383)
				colEnd = 16383;
			
			AttrOps.applyAttrToRange(sheet.getWorkbook(), sheet, rowStart, colStart,
					rowEnd, colEnd, style, 1024);
		}
	}
	
	// Sets every column of the range to the widest fitting width found in its rows.
	private void autoFitColumns(SheetView sheet, int topRow, int leftColumn, int bottomRow, int rightColumn, CompoundEdit edit, int extraPadding) {
		// One width is shared by all columns. The top row counts with extraPadding added, and the
		// rows below count without it.
		int maxWidth = 0;
		for (int column = leftColumn; column <= rightColumn; column++) {
			if (sheet.getCellObject(topRow, column) != null) {
				maxWidth = Math.max(RowHeightCalc.getMaxColumnFitWidth(sheet, topRow, topRow, column) + extraPadding, maxWidth);
			}
			if (bottomRow >= topRow + 1) {
				maxWidth = Math.max(RowHeightCalc.getMaxColumnFitWidth(sheet, topRow + 1, bottomRow, column), maxWidth);
			}
		}
		
		for (; leftColumn <= rightColumn; leftColumn++) {
			// With an edit, widths are recorded as undoable edits rather than set directly.
			if (edit != null) {
				edit.addEdit(sheet.createColumnWidthEdit(leftColumn, maxWidth, false));
			} else {
				sheet.setColumnWidth(leftColumn, maxWidth, false, 1);
			}
		}
	}
	
	private void drawTitleBorders(SheetView sheet, int role, int startRow, int startCol, int lineCount, boolean drawBorder, Vector<CellRange> borderRegions) {
		TextStyle style = new TextStyle();
		style.hasBottomBorder = true;
		style.hasLeftBorder = true;
		style.hasTopBorder = true;
		style.topBorderStyle = 0;
		style.bottomBorderStyle = 0;
		style.leftBorderStyle = 0;
		style.topBorderWidth = 0.25F;
		style.bottomBorderWidth = 0.25F;
		style.leftBorderWidth = 0.25F;
		style.setBold(role != -1);
		switch (role) {
		case 10:
			style.setBackground(sheet.getWorkbook(), com.android.a.a.g.c);
			break;
		case 11:
			style.hasFontColor = true;
			style.fontColor = ConstantPool.paletteIndigoGrey;
			style.hasTopBorder = false;
			style.topBorderStyle = -1;
			style.topBorderWidth = 0.0F;
			style.bottomBorderWidth = 2.0F;
			style.setBackground(sheet.getWorkbook(), com.android.a.a.g.e);
			break;
		case 12:
			style.topBorderWidth = 1.5F;
			style.bottomBorderWidth = 1.5F;
			break;
		case 13:
			style.bottomBorderWidth = 2.0F;
			style.setBackground(sheet.getWorkbook(), ConstantPool.createColor(255, 255, 204));
			break;
		case 14:
			style.topBorderWidth = 2.0F;
			break;
		case 15:
			style.hasFontSize = true;
			style.fontSize = 14.0F;
			style.bottomBorderColor = style.topBorderColor = ConstantPool.paletteDarkRed;
			style.topBorderWidth = 2.0F;
			break;
		case 16:
			style.topBorderWidth = 1.5F;
			style.bottomBorderWidth = 1.5F;
			style.leftBorderWidth = 1.5F;
			style.setBackground(sheet.getWorkbook(), com.android.a.a.g.e);
			break;
		case 17:
			style.hasFontSize = true;
			style.fontSize = 14.0F;
			style.topBorderWidth = 2.0F;
			break;
		case 18:
			style.setBackground(sheet.getWorkbook(), com.android.a.a.g.e);
			break;
		case 19:
			style.hasFontColor = true;
			style.fontColor = com.android.a.a.g.s;
			style.setBackground(sheet.getWorkbook(), com.android.a.a.g.k);
			break;
		case 21:
			style.resetAll();
			break;
		default:
			break;
		}
		
		// Clone before centering and the right border are added, so the fill columns keep the
		// role's borders without them.
		TextStyle fillStyle = (TextStyle) style.clone();
		int column = startCol + this.bodyRange.c0();
		int row = startRow + this.bodyRange.r1();
		
		int totalColumns = this.bodyRange.getColumnCount();
		int lastOffset;
		int nextColumn;
		
		// A multi-column body with drawBorder gets one centered style across the row, and each
		// line is recorded as a border region.
		if (drawBorder && (lastOffset = totalColumns - 1) > 0) {
			style.setCentered(true);
			style.hasHorizontalAlignment = true;
			style.horizontalAlignment = 2;
			int rightColumn = totalColumns + column - 1;
			this.applyCellStyle(sheet, row, column, row + lineCount - 1, rightColumn, style);
			for (int i = 0; i < lineCount; ++i) {
				borderRegions.addElement(new CellRange(row + i, column, row + i, rightColumn));
			}
			nextColumn = column + lastOffset;
		} else {
			if (totalColumns > 1) {
				int bottomRow = row + lineCount - 1;
				int middleColumn = column + 1;
				this.applyCellStyle(sheet, row, column, bottomRow, column, style);
				// Middle columns lose the left border and bold, except for roles -1, 10, 12, 14
				// and 15, which keep it with a changed colour.
				if (role != -1 && role != 10 && role != 12 && role != 14 && role != 15) {
					style.hasLeftBorder = false;
					style.leftBorderStyle = -1;
					style.leftBorderWidth = 0.0F;
					style.setBold(false);
				} else {
					style.leftBorderColor = com.android.a.a.g.c;
				}
				
				// Moves column onto the last body column. With 4 columns starting at 2, the middle
				// range is 3..5 and column becomes 5.
				column = middleColumn + (totalColumns - 2);
				this.applyCellStyle(sheet, row, middleColumn, bottomRow, column, style);
			}
			if (role != 11) {
				style.hasRightBorder = true;
				style.rightBorderStyle = 0;
				style.rightBorderWidth = 1.0F;
				// Right border width by role: 12 and 14 get 2.0, 16 and 18 get 1.5, -1 gets 0.25,
				// others keep 1.0; role 11 gets none.
				if (role != 14 && role != 12) {
					if (role != 16 && role != 18) {
						if (role == -1) {
							style.rightBorderWidth = 0.25F;
						}
					} else {
						style.rightBorderWidth = 1.5F;
					}
				} else {
					style.rightBorderWidth = 2.0F;
				}
			}
			nextColumn = column + 1;
			this.applyCellStyle(sheet, row, column, row + lineCount - 1, column, style);
		}
		
		int headColumns = this.headRange.getColumnCount();
		fillStyle.hasLeftBorder = false;
		fillStyle.leftBorderStyle = -1;
		fillStyle.leftBorderWidth = 0.0F;
		// With an empty cell list the fill also drops its top border.
		if (this.model.getCellList().getCount() < 1) {
			fillStyle.hasTopBorder = false;
			fillStyle.topBorderStyle = -1;
			fillStyle.topBorderWidth = 0.0F;
		}
		
		if (headColumns > 0) {
			this.applyCellStyle(sheet,
					row,
					nextColumn,
					row + lineCount - 1,
					startCol + this.bodyRange.c1() + headColumns,
					fillStyle);
		}
	}
	
}
