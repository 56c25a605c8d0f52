package emo.ss.model.pivot2;

import emo.book.model.PivotCell;
import emo.book.model.SheetDataProvider;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.commonkit.CellCache;
import emo.commonkit.ConstantPool;
import app.doors.CellRange;
import app.doors.Disposable;
import emo.doors.undo.CompoundEdit;
import emo.ss.model.pivot.PivotField;
import emo.ss.model.pivot.PivotItem;
import emo.ss.model.pivot.RowModel;
import emo.ss1.attr.RowHeightCalc;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import java.util.Vector;

public class BorderCalc implements Disposable, SheetDataProvider {

	/**
	 * Static, so every instance shares it.
	 */
	public static Vector<Object> sharedObjects;
	static{
		sharedObjects = new Vector<Object>();
	}
	private IntArrayList style;
	private Vector<Object> cache;
	private int[][] cachedIndexes;

	private PivotLayout headerStyle;
	private PivotLayout arrayInfo;
	private CellRange bodyRange;
	private CellRange headRange;
	private CellRange bodyRange2;
	private CellRange summaryRange;
	private int [][] valueGrid;

	private int[] pairBuffer = new int[2];
	private int lastIndex = -1;

	private Vector<Vector> borderRows;
	{
		borderRows = new Vector<Vector>();
	}

	BorderSpec owner;
    private RowModel model;
    private CellRange sourceRange;

    /**
     * 绘制边框区域。
     */
	private void buildBorderRanges(SheetView sheet, int style, int x, int y, boolean merge, Vector<CellRange> borderRanges) {

		// Styles above 20 draw nothing. Style 20 passes this check but skips the bottom edge in
		// the merged block.
		if (style > 20) {
			return;
		}

	    PivotCell[][] pivotCell = this.arrayInfo.getPivotCell();
        int bodyCol = this.headRange.getColumnCount();
        // Number of body columns to the right of the pivot label columns. For example, 5 head
        // columns with 3 label columns gives 2. It is 1 when there are no pivot cells. A non-null
        // pivotCell needs at least one row. When the result is 0, only the bottom summary column
        // is styled.
        int bodyCol2 = pivotCell == null ? 1 : bodyCol - pivotCell[0].length;
        int firstRow;
        int firstCol;
        int lastRow;
        int lastCol;
        TextStyle style1;
		if (bodyCol2 != 0 && this.model.isBordered()) {
			// x offsets rows and y offsets columns, so headRow and lastCol are absolute sheet
			// positions.
			int headRow = x + this.headRange.r0();
			lastCol = y + this.headRange.c1();
			style1 = new TextStyle();
			style1.hasFlagTwo = true;
			style1.flagTwoIndex = 0;
			style1.flagTwoRatio = (float)0.25; //2*0.125;
			Workbook book = sheet.getWorkbook();
			switch (style) {
			case 0x0A:
			case -1:
				style1.hasFlagFour = true;
				style1.hasFlagOne = true;
				style1.hasFlagThree = true;
				style1.flagFourIndex = 0;
				style1.flagOneIndex = 0;
				style1.flagThreeIndex = 0;
				style1.flagFourRatio = (float)0.25; //2*0.125;
				style1.flagOneRatio = (float)0.25; //2*0.125;
				style1.flagThreeRatio = (float)0.25; //2*0.125;
				if (style == 0x0A && pivotCell == null) {
					style1.setSharedAttr(book, com.android.a.a.g.k);
				}
				break;
			case 0x0F:
				style1.setSharedAttr(book, ConstantPool.paletteOliveDark);
				style1.hasFlagTwo = false;
				style1.flagTwoIndex = -1;
				style1.flagTwoRatio = 0.0f;
				style1.flagTwoColor = com.android.a.a.g.c;
			}
			// A narrow head range (c1 at most 2) gets style1 on the header cell. Wider ranges use
			// a plain left and right edge style, so style1 is not applied to that cell.
			if (lastCol - y <= 2) {
				this.applyCellStyle(sheet, headRow, lastCol, headRow, lastCol, style1);
			} else {
				style1.hasFlagThree = false;
				style1.flagThreeIndex = -1;
				style1.flagThreeRatio = 0.0f;
				style1.hasFlagThree = true;
				style1.flagThreeIndex = 0;
				style1.flagThreeRatio = (float)0.25; //2*0.125;
				TextStyle style2 = new TextStyle();
				style2.hasFlagThree = true;
				style2.hasFlagOne = true;
				style2.flagThreeIndex = 0;
				style2.flagOneIndex = 0;
				style2.flagThreeRatio = (float)0.25; //2*0.125;
				style2.flagOneRatio = (float)0.25; //2*0.125;
				this.applyCellStyle(sheet, headRow, lastCol, headRow, lastCol, style2);
			}

			// Drops the color set by style 0x0F so it reaches only the header cell, unless the
			// next switch sets it again.
			style1.flagTwoColor = null;
			int rowCount = this.headRange.getRowCount(); // 行数
			style1.hasFlagOne = true;
			style1.hasFlagThree = true;
			style1.flagOneIndex = style1.flagThreeIndex = 0;
			style1.flagOneRatio = (float)0.25; //2*0.125;
			style1.flagThreeRatio = (float)0.25; //2*0.125;
			style1.hasFlagFour = false;
			style1.flagFourIndex = -1;
			style1.flagFourRatio = 0.0f;
			int row = headRow + 1;
			style1.hasType = true;
			style1.type = 2;
			style1.setBold(true);
			// Styles not listed here, other than -1, lose every attribute, including the bold and
			// type 2 set just above.
			switch (style) {
			case -1:
				style1.hasType = false;
				style1.type = 0;
				style1.setBold(false);
				break;
			case 0x0A:
				style1.setSharedAttr(book, com.android.a.a.g.k);
				style1.hasColor = true;
				style1.color = com.android.a.a.g.c;
				break;
			case 0x0B:
				style1.type = 3;
				style1.setSharedAttr(book, ConstantPool.paletteMaroonLight);
				style1.hasColor = true;
				style1.color = ConstantPool.paletteIndigo;
				break;
			case 0x0C:
				style1.flagTwoColor = null;
				break;
			case 0x0D:
				style1.type = 3;
				break;
			case 0x0E:
			case 0x11:
			case 0x12:
				style1.type = 1;
				style1.hasLeading = true;
				style1.leading = 90;
				if (style == 0x0E) {
					style1.flagOneColor = com.android.a.a.g.c;
					style1.flagThreeRatio = 1.5F;
					style1.flagTwoRatio = 1.5F;
					style1.hasFontSize = true;
					style1.fontSize = 16.0F;
					if (pivotCell == null) {
						style1.hasColor = true;
						style1.color = com.android.a.a.g.c;
						style1.setSharedAttr(book, com.android.a.a.g.k);
					}
					break;
				}
				if (style == 0x11) {
					style1.hasFlagFour = true;
					style1.flagFourIndex = 0;
					style1.flagFourRatio = (float)0.25;
					style1.hasFontSize = true;
					style1.fontSize = 16.0F;
					break;
				}
				style1.flagThreeRatio = 1.5F;
				style1.flagTwoRatio = 1.5F;
				break;
			case 0x0F:
				style1.hasFlagOne = false;
				style1.flagOneIndex = -1;
				style1.flagOneRatio = 0.0f;
				style1.flagTwoColor = style1.flagThreeColor = ConstantPool.paletteDarkRed;
				style1.setSharedAttr(book, ConstantPool.paletteOliveDeep);
				style1.hasColor = true;
				style1.color = ConstantPool.paletteOliveDark;
				break;
			case 0x10:
				style1.type = 2;
				style1.flagOneColor = com.android.a.a.g.c;
				style1.flagThreeRatio = 1.5F;
				style1.flagTwoRatio = 1.5F;
				break;
			case 0x13:
				style1.setSharedAttr(book, com.android.a.a.g.k);
				style1.hasColor = true;
				style1.color = com.android.a.a.g.s;
				break;
			default:
				style1.resetAll();
				break;
			}
			int mergeRows;
			// Merging needs at least 4 header rows. For example, rowCount 5 gives mergeRows 3, so
			// rows row to row+3 are styled as one block and one single-column range per body
			// column is recorded, starting at lastCol.
			if (merge && (mergeRows = rowCount - 2) > 1) {
				style1.setIndent(true);
				style1.hasType = true;
				style1.type = 2;
				if (style >= -1 && style < 20) {
					style1.hasFlagFour = true;
					style1.flagFourIndex = 0;
					style1.flagFourRatio = (float)0.25;
				}
				if (mergeRows > 0 || bodyCol2 - 1 > 0) {
					this.applyCellStyle(sheet, row, lastCol - bodyCol2, row + mergeRows, lastCol, style1);
				}
				if (mergeRows > 0) {
					for (int i = 0; i < bodyCol2; ++i) {
						int column = lastCol + i;
						borderRanges.addElement(new CellRange(row, column, row + mergeRows, column));
					}
				}
				// Styles below -1 stop after the merged block. Styles above 20 never reach this
				// point.
				if (style < -1 || style > 20) {
					return;
				}
				row += mergeRows;
				// Zero rows left, so the later body blocks are skipped and the final block starts
				// right after the merged rows.
				rowCount = 0;
			} else {
				if (rowCount < 3) {
					style1.hasFlagFour = true;
					style1.flagFourIndex = 0;
					style1.flagFourRatio = (float)0.25;
				}
				if (rowCount > 1) {
					this.applyCellStyle(sheet, row, lastCol - bodyCol2 + 1, row, lastCol, style1);
					++row;
				}
			}

			// Starts the body style from scratch, so nothing from the header or merged block
			// carries over.
			style1.resetAll();
			if (this.model.isVisible()) {
				style1.hasFlagThree = true;
				style1.hasFlagTwo = true;
				style1.flagThreeIndex = style1.flagTwoIndex = 0;
				// Styles 0x0E, 0x10 and 0x12 use the thicker 1.5 ratio. All others use 0.25.
				float ratio = style == 0x0e || style == 0x10 || style == 0x12 ? 1.5f : 0.25f;
				style1.flagThreeRatio = style1.flagTwoRatio = ratio;
				if (rowCount == 1 && pivotCell == null) {
					style1.hasFlagTwo = false;
				}
			} else {
				style1.hasFlagOne = true;
				style1.hasFlagThree = true;
				style1.flagOneIndex = style1.flagThreeIndex = 0;
				style1.flagOneRatio = (float)0.25; //2*0.125;
				style1.flagThreeRatio = (style == 0x0E || style == 0x10 || style == 0x12 ? 1.5f: (float)0.25);
			}
			// Worked example: with row 10 and rowCount 6, firstRow is 13, rows 10 to 13 get the
			// body style, row 13 is then restyled with the bottom edge, and the final block starts
			// at row 14.
			if (rowCount - 3 > 0) {
				firstRow = row + rowCount - 3;
				this.applyCellStyle(sheet, row, lastCol - bodyCol2 + 1, firstRow, lastCol, style1);
			} else {
				firstRow = row;
			}
			// Style 0x0E has no bottom edge on the last body row.
			style1.hasFlagFour = (style != 0x0e);
			style1.flagFourIndex = 0;
			style1.flagFourRatio = (float)0.25;
			if (rowCount > 2) {
				this.applyCellStyle(sheet, firstRow, lastCol - bodyCol2 + 1, firstRow, lastCol, style1);
				++firstRow;
			}
			// Net effect: flagTwo has index 0 and ratio 0.25, while flagOne and flagFour are off.
			style1.hasFlagOne = true;
			style1.flagTwoIndex = style1.flagOneIndex = 0;
			style1.flagTwoRatio = style1.flagOneRatio = style1.flagOneRatio = (float)0.25;
			style1.hasFlagOne = false;
			style1.hasFlagFour = false;
			style1.flagOneIndex = -1;
			style1.flagFourIndex = -1;
			style1.flagOneRatio = style1.flagFourRatio = 0.0f;
			switch (style) {
			case 0x10:
			case 0x0a:
				style1.flagTwoRatio = (float)1.5;
				style1.hasType = true;
				style1.type = 2;
				break;
			case 0x0c:
				style1.setItalic(true);
				style1.flagTwoRatio = (float)0.25;
				break;
			case 0x0d:
				style1.hasType = true;
				style1.type = 3;
				break;
			// Falls through on purpose so that 0x0E is italic and also type 1.
			case 0x0e:
				style1.setItalic(true);
			case 0x12:
			case 0x11:
				style1.hasType = true;
				style1.type = 1;
				break;
			case 0x0f:
				style1.flagTwoColor = style1.flagThreeColor = ConstantPool.paletteDarkRed;
				style1.hasType = true;
				style1.type = 2;
				break;
			case 0x13:
				style1.hasType = true;
				style1.type = 2;
				break;
			default:
				break;
			}
			this.summaryRange.getRowCount();
			// With no cells, the final block gets no flagTwo edge.
			if (this.model.getCellList().getCount() < 1) {
				style1.hasFlagTwo = false;
				style1.flagTwoIndex = -1;
				style1.flagTwoRatio = 0.0f;
			}
			firstCol = lastCol - bodyCol2 + 1;
			lastRow = this.summaryRange.r1() + x;
		} else {
			// 底部汇总区域
			style1 = new TextStyle();
			style1.hasFlagThree = true;
			style1.flagThreeIndex = 0;
			style1.flagThreeRatio = (float)0.25;
			firstCol = y + this.summaryRange.c1();
			lastRow = x + this.summaryRange.r1();
			lastCol = y + this.summaryRange.c1();
			firstRow = x;
		}
		// Shared final block for both branches, from firstRow to lastRow.
		this.applyCellStyle(sheet, firstRow, firstCol, lastRow, lastCol, style1);
    }

	/**
	 * 绘制边缘边框。
	 */
	private void drawSpanBorders(SheetView sheet, int tableStyle, int x, int y, int[] lineTypes) {
		if (lineTypes != null && lineTypes.length != 0) {
			int[] styleIndexes = this.buildStyleIndexes(sheet.getWorkbook(), tableStyle);
			int endRow = this.summaryRange.r1() + x;
			int startColumn = y + this.summaryRange.c0();
			int startRow = x + this.summaryRange.r0();
			// Goes right to left, one column per line type. styleIndexes must hold at least 4
			// entries, and a negative line type would index out of range.
			for (int i = lineTypes.length; --i >= 0;) {
				int column = i + startColumn;
				// 线型大于 3 时使用第 0 种样式
				this.setCellAttrRange(sheet, startRow, column, endRow, column, styleIndexes[lineTypes[i] > 3 ? 0 : lineTypes[i]]);
			}
		}
	}

	/**
	 * 绘制单元格边框。
	 */
	private void drawRangeBorder(SheetView sheet, int row, int column, TextStyle style) {
		this.applyCellStyle(sheet, row, column, row, column, style);
	}

	// 绘制首行字段标题
	private void drawPivotLabel(SheetView sheet, int row, int column, PivotField field, int style) {
		// 超出工作表最大行列时不写入
		if (((row > 1048575 ? 1 : 0) | (column > 16383 ? 1 : 0)) != 0) {
			return;
		}
		sheet.setCell(row, column, CellCache.getCellWithAttr(field.getLabelText(), style));
		int valueColumn = column + 1;
		// column+1 first receives the label and its style, then its value is replaced below.
		sheet.setCell(row, valueColumn, CellCache.getCellWithAttr(field.getLabelText(), style));

		PivotItem[] items = field.getItems();
		int itemCount = items.length;
		int selectedIndex = field.getSelectedIndex();
		int key = field.getKey();
		Object value;
		// -1 means no single item is selected. The text is then "(多项)" if the model is not
		// centered and any item is hidden, and "(全部)" otherwise.
		if (selectedIndex != -1) {
			if (field.getFrameType() > 0) {
				TextStyle style3 = new TextStyle();
				style3.hasFrame = true;
				style3.frameType = field.getFrameType();
				style3.frameText = field.getFrameText();
				sheet.applyStyle(row, valueColumn, style3, 1024);
			}
			// selectedIndex must lie within items.
			value = model.getDisplayValue(key, items[selectedIndex].getItemId(), false, false);
		} else {
			if (!model.isCentered()) {
				for (int i = 0; i < itemCount; ++i) {
					if (items[i].isHidden()) {
						value = "(多项)";
						sheet.putValue(row, valueColumn, value);
						return;
					}
				}
			}
			value = "(全部)";
		}
		sheet.putValue(row, valueColumn, value);
	}

	// 设置单元格的值
	private void setCellValue(SheetView sheet, int i, int j, Object value) {
		// Same sheet limits as drawPivotLabel. Values outside them are dropped without notice.
		if (i <= 1048575 && j <= 16383) {
			sheet.putValue(i, j, value);
		}
	}

	// 自动调整工作表字段标题所在列的列宽。
	private void applyBorders(SheetView sheet, CompoundEdit edit) {
		int startRow = this.sourceRange.getStartRow();
		int startColumn = this.sourceRange.getStartColumn();
		// Extra width for value columns, scaled by zoom. For example, zoom 1.5 gives 24.
		int padding = (int) (sheet.getZoom() * 16.0F);
		if (model.getAttachments().size() > 0) {
			autoFitColumns(sheet, startRow + bodyRange.getStartRow(), startColumn, startRow + bodyRange.getStartRow(),
					startColumn + bodyRange.getEndColumn(), edit, padding);
			if (model.getAttachments().size() > 1) {
				int firstRow = this.bodyRange.getStartRow() + startRow + 1;
				PivotCell[][] pivotCell = this.headerStyle.getPivotCell();
				if (null != pivotCell) {
					// Starts at length-1 and decrements before use, so only levels length-2 down
					// to 0 are fitted. For example, 3 levels fits levels 1 and 0.
					for (int level = pivotCell.length - 1; level-- > 0;) {
						int column = startColumn + level;
						PivotCell[] cells = pivotCell[level];
						int maxWidth = 0;
						for (int k = cells.length; k-- > 0;) {
							if (cells[k] != null && !cells[k].isBlank()) {
								int row = firstRow + k;
								maxWidth = Math.max(maxWidth, RowHeightCalc.getMaxColumnFitWidth(sheet, row, row, column));
							}
						}
						if (sheet.getColumnWidth(column) < maxWidth) {
							sheet.changeColumnWidth(column, maxWidth, false);
						}
					}
				}
			}
		}
		if (this.model.getBottomItems().size() > 0 || this.model.getCellList().getCount() > 0) {
			autoFitColumns(sheet, startRow, startColumn + summaryRange.getStartColumn(), startRow + summaryRange.getEndRow(),
					startColumn + summaryRange.getEndColumn(), edit, padding);
		}
		// In each entry, index 1 is a row offset and index 2 a column offset. The label column
		// fits its content, and the value column to its right gets the padding on top. Widths only
		// grow.
		int[][] cachedIndexes = this.cachedIndexes;
		if (cachedIndexes != null && cachedIndexes.length > 0) {
			for (int i = cachedIndexes.length; i-- > 0;) {
				int row = this.cachedIndexes[i][1] + startRow;
				int column = this.cachedIndexes[i][2] + startColumn;
				int width = RowHeightCalc.getMaxColumnFitWidth(sheet, row, row, column);
				if (width > sheet.getColumnWidth(column)) {
					if (edit != null) {
						edit.addEdit(sheet.changeColumnWidth(column, width, false));
					} else {
						sheet.setColumnWidth(column, width, false, 1);
					}
				}
				++column;
				int valueWidth = RowHeightCalc.getMaxColumnFitWidth(sheet, row, row, column) + padding;
				if (valueWidth > sheet.getColumnWidth(column)) {
					if (edit != null) {
						edit.addEdit(sheet.changeColumnWidth(column, valueWidth, false));
					} else {
						sheet.setColumnWidth(column, valueWidth, false, 1);
					}
				}
			}
		}

		int boundary = RowHeightCalc.getMaxColumnFitWidth(sheet, startRow, this.summaryRange.getEndRow() + startRow,
				this.bodyRange.getEndColumn() + startColumn);
		if (boundary > sheet.getColumnWidth(this.bodyRange.getEndColumn() + startColumn)) {
			int column = this.bodyRange.getEndColumn() + startColumn;
			if (edit != null) {
				edit.addEdit(sheet.changeColumnWidth(column, boundary, false));
			} else {
				sheet.setColumnWidth(column, boundary, false, 1);
			}
		}
		int firstWidth = RowHeightCalc.getMaxColumnFitWidth(sheet, startRow, startRow, startColumn);
		if (firstWidth > sheet.getColumnWidth(startColumn)) {
			if (edit != null) {
				edit.addEdit(sheet.changeColumnWidth(startColumn, firstWidth, false));
			} else {
				sheet.setColumnWidth(startColumn, firstWidth, false, 1);
			}
		}
		int endRow = this.summaryRange.getEndRow() + startRow;
		// With an edit, the change is recorded so it can be undone. Otherwise it is applied
		// directly.
		if (edit != null) {
			edit.addEdit(sheet.changeRowHeights(startRow, endRow));
		} else {
			sheet.adjustRowHeights(startRow, endRow, 1);
		}
	}

	/**
	 * 只在单元格内写上字段项内容，并设置样式。
	 */
	private void drawItemLabels(SheetView sheet, Vector<PivotField> fields, CellRange range) {
		// Entry i of cachedIndexes is paired with field i, so fields must have at least as many
		// entries.
		if (fields != null && fields.size() != 0 && this.cachedIndexes != null) {
			TextStyle pivotLabelStyle = new TextStyle();
			pivotLabelStyle.hasFlagThree = true;
			pivotLabelStyle.hasFlagTwo = true;
			pivotLabelStyle.hasFlagOne = true;
			pivotLabelStyle.hasFlagFour = true;
			pivotLabelStyle.flagThreeIndex = 0;
			pivotLabelStyle.flagTwoIndex = 0;
			pivotLabelStyle.flagOneIndex = 0;
			pivotLabelStyle.flagFourIndex = 0;
			pivotLabelStyle.flagThreeRatio = (float)0.25;
			pivotLabelStyle.flagTwoRatio = (float)0.25;
			pivotLabelStyle.flagOneRatio = (float)0.25;
			pivotLabelStyle.flagFourRatio = (float)0.25;
			pivotLabelStyle.setType(1);
			// The style index is looked up once and shared by every label cell.
			int style2 = sheet.getWorkbook().getLibSet().getStyleIndex(pivotLabelStyle);
			int startRow = range.getStartRow();
			int startColumn = range.getStartColumn();
			for (int i = this.cachedIndexes.length; i-- > 0;) {
				drawPivotLabel(sheet, cachedIndexes[i][1] + startRow, cachedIndexes[i][2] + startColumn, fields.get(i), style2);
			}
		}
	}

}
