/*
 * Maps one table cell's formatting onto per-cell attributes held in its sheet view, always at the
 * start row and column of the cell's range. Two stores are used: integer attributes read with
 * getCellAttrValue and written with TableUtils.setCellAttr, and a TextStyle read with getCellAttr
 * and written back with FloatView.setCellStyle. Style getters fall back from the cell's style to
 * the sheet's default style and then to a fixed value. Borders are kept as six flag groups on
 * TextStyle and translated to and from BorderStyle lines; when the table's cell spacing is 0,
 * border setters also copy the shared side into adjoining cells. Several setters record a
 * TableAttrEdit before writing, and the lower half keeps plain fields for states that other table
 * code sets and reads.
 */
package emo.table.model;

import emo.doc.model.Document2;
import emo.book.model.SheetView;
import emo.table.model.CellAttribute;
import app.table.model.ElementContainer;
import app.table.model.TableModel;
import emo.commonkit.MeasureUtil;
import app.doors.CellRange;
import app.doors.CellRangeUtils;
import emo.interfacekit.table.TableUtils;
import emo.style.BorderStyle;
import emo.style.TextStyle;
import emo.table.model.undo.TableAttrEdit;

/**
 * Holds the owning cell, the sheet view found from the cell's sheet id, the document and one
 * reusable BorderStyle; all references stay fixed until release clears them.
 */
public class CellAttrModel implements CellAttribute {
	private SheetView attrStore;
	private ElementContainer cell;

	private int sheetId;
	private Document2 document;
	/**
	 * Reused by convert and getOwnBorder for each border read, so a read overwrites the fields an
	 * earlier read filled; getInheritedAttr also replaces it with what getOwnBorder returns.
	 */
	private BorderStyle cachedAttr;

	public CellAttrModel(ElementContainer cell) {
		this.cell = cell;
		this.sheetId = cell.getSheetID();
		document = cell.getDocument();
		// The sheet view is resolved once here, so every later read and write goes to the sheet
		// the cell had when this model was built.
		this.attrStore = TableUtils.getSheetAt(document, sheetId);
	}

	/**
	 * Translates the stored flag groups into BorderStyle lines: group two to the left line
	 * (line2Style, line3Color, line3Width), one to the top (line1Index, line1Color, line1Width),
	 * five to the down diagonal (line5Style, line6*), six to the up diagonal (line4Style, line5*),
	 * three to the right (line3Style, line4*) and four to the bottom (line1Style, line2*). A group
	 * not present becomes style -1, and a stored width of 0 reads back as 0.5.
	 */
	private BorderStyle convert(TextStyle attr) {
		if (cachedAttr == null) {
			cachedAttr = new BorderStyle();
		}
		if (attr.hasFlagTwo) {
			cachedAttr.line2Style = attr.flagTwoIndex;
			cachedAttr.line3Color = attr.flagTwoColor;
			cachedAttr.line3Width = (attr.flagTwoRatio == 0) ? 0.5f : attr.flagTwoRatio;
		} else {
			cachedAttr.line2Style = -1;
		}
		if (attr.hasFlagOne) {
			cachedAttr.line1Index = attr.flagOneIndex;
			cachedAttr.line1Color = attr.flagOneColor;
			cachedAttr.line1Width = (attr.flagOneRatio == 0) ? 0.5f : attr.flagOneRatio;
		} else {
			cachedAttr.line1Index = -1;
		}
		if (attr.hasFlagFive) {
			cachedAttr.line5Style = attr.flagFiveIndex;
			cachedAttr.line6Color = attr.flagFiveColor;
			cachedAttr.line6Width = (attr.flagFiveRatio == 0) ? 0.5f :  attr.flagFiveRatio;
		} else {
			cachedAttr.line5Style = -1;
		}
		if (attr.hasFlagSix) {
			cachedAttr.line4Style = attr.flagSixIndex;
			cachedAttr.line5Color = attr.flagSixColor;
			cachedAttr.line5Width = (attr.flagSixRatio == 0) ? 0.5f :  attr.flagSixRatio;
		} else {
			cachedAttr.line4Style = -1;
		}

		// A cell spanning columns has its right side read from its top-right grid cell, where
		// setBorder and setRightBorder write it; for a cell over rows 2..4 and columns 1..3 that
		// is (2,3).
		CellRange range = this.getRange();
		if (range.getColumnCount() > 1) {
			int startRow = range.getStartRow(), endCol = range.getEndColumn();
			TextStyle endAttr = TableUtils.getLibStyleAt(attrStore, startRow, endCol);
			if (endAttr != null && endAttr.hasFlagThree) {
				cachedAttr.line3Style = endAttr.flagThreeIndex;
				cachedAttr.line4Color = endAttr.flagThreeColor;
				cachedAttr.line4Width = (endAttr.flagThreeRatio == 0) ? 0.5f : endAttr.flagThreeRatio;
			} else {
				cachedAttr.line3Style = -1;
			}
		} else if (attr.hasFlagThree) {
			cachedAttr.line3Style = attr.flagThreeIndex;
			cachedAttr.line4Color = attr.flagThreeColor;
			cachedAttr.line4Width = (attr.flagThreeRatio == 0) ? 0.5f : attr.flagThreeRatio;
		} else {
			cachedAttr.line3Style = -1;
		}

		// Likewise a cell spanning rows has its bottom read from its bottom-left grid cell, (4,1)
		// in the example above. attr is reassigned only in this branch, so the single-row branch
		// still reads the cell's own style.
		if (range.getRowCount() > 1) {
			int row = range.getEndRow(), col = range.getStartColumn();
			attr = TableUtils.getLibStyleAt(attrStore, row, col);
			if (attr != null && attr.hasFlagFour) {
				cachedAttr.line1Style = attr.flagFourIndex;
				cachedAttr.line2Color = attr.flagFourColor;
				cachedAttr.line2Width = (attr.flagFourRatio == 0) ? 0.5f : attr.flagFourRatio;
			} else {
				cachedAttr.line1Style = -1;
			}
		} else if (attr.hasFlagFour) {
			cachedAttr.line1Style = attr.flagFourIndex;
			cachedAttr.line2Color = attr.flagFourColor;
			cachedAttr.line2Width = (attr.flagFourRatio == 0) ? 0.5f : attr.flagFourRatio;
		} else {
			cachedAttr.line1Style = -1;
		}

		return cachedAttr.syncSidesFromLines();
	}

	/**
	 * Starts from the cell's own sides and fills each side still at -1 from the table's default
	 * border, choosing outer or inner lines by position: the first cell of a row takes the outer
	 * left, other cells the inner vertical line (line7Style, line8*); the first row takes the
	 * outer top, other rows the inner horizontal line (line6Style, line7*). Diagonals are copied
	 * without a position test.
	 */
	protected BorderStyle getInheritedAttr() {
		TableModel table = (TableModel) cell.getParent().getParent();
		BorderStyle styneContainer = table.getTableAttr().getDefaultBorder();
		cachedAttr = getOwnBorder();
		if (cachedAttr.line2Style == -1) {
			if (cell.getIndex() == 0) {
				cachedAttr.line2Style = styneContainer.line2Style;
				cachedAttr.line3Color = styneContainer.line3Color;
				cachedAttr.line3Width = styneContainer.line3Width;
			} else {
				cachedAttr.line2Style = styneContainer.line7Style;
				cachedAttr.line3Color = styneContainer.line8Color;
				cachedAttr.line3Width = styneContainer.line8Width;
			}
		}
		if (cachedAttr.line1Index == -1) {
			if (cell.getParent().getIndex() == 0) {
				cachedAttr.line1Index = styneContainer.line1Index;
				cachedAttr.line1Color = styneContainer.line1Color;
				cachedAttr.line1Width = styneContainer.line1Width;
			} else {
				cachedAttr.line1Index = styneContainer.line6Style;
				cachedAttr.line1Color = styneContainer.line7Color;
				cachedAttr.line1Width = styneContainer.line7Width;
			}
		}
		if (cachedAttr.line5Style == -1) {
			cachedAttr.line5Style = styneContainer.line5Style;
			cachedAttr.line6Color = styneContainer.line6Color;
			cachedAttr.line6Width = styneContainer.line6Width;
		}
		if (cachedAttr.line4Style == -1) {
			cachedAttr.line4Style = styneContainer.line4Style;
			cachedAttr.line5Color = styneContainer.line5Color;
			cachedAttr.line5Width = styneContainer.line5Width;
		}
		if (cachedAttr.line3Style == -1) {
			// The cell at childrenCount - 2 sits just before the row's last child, which
			// getFontSize treats as an end mark, so it counts as the rightmost cell and takes the
			// outer right line.
			if (cell.getIndex() == cell.getParent().getChildrenCount() - 2) {
				cachedAttr.line3Style = styneContainer.line3Style;
				cachedAttr.line4Color = styneContainer.line4Color;
				cachedAttr.line4Width = styneContainer.line4Width;
			} else {
				cachedAttr.line3Style = styneContainer.line7Style;
				cachedAttr.line4Color = styneContainer.line8Color;
				cachedAttr.line4Width = styneContainer.line8Width;
			}
		}
		if (cachedAttr.line1Style == -1) {
			// Only a cell whose range ends on the table's last row takes the outer bottom; in a
			// table ending at row 4, a cell ending at row 2 takes the inner horizontal line.
			if (cell.getRange().getEndRow() == table.getEndRow()) {
				cachedAttr.line1Style = styneContainer.line1Style;
				cachedAttr.line2Color = styneContainer.line2Color;
				cachedAttr.line2Width = styneContainer.line2Width;
			} else {
				cachedAttr.line1Style = styneContainer.line6Style;
				cachedAttr.line2Color = styneContainer.line7Color;
				cachedAttr.line2Width = styneContainer.line7Width;
			}
		}
		return cachedAttr.syncSidesFromLines();
	}

	@Override
	public byte getTextDirection() {
		// Lookup order is the cell's style, then the sheet's default style, then 0; the stored int
		// is narrowed to a byte.
		TextStyle cellAttr = getCellAttr();
		if (cellAttr != null && cellAttr.hasTextDirection) {
			return (byte) cellAttr.textDirection;
		}

		cellAttr = FloatView.getDefaultStyle(attrStore);
		return cellAttr != null && cellAttr.hasTextDirection ? (byte) cellAttr.textDirection : 0;
	}

	@Override
	public void setCharset(byte charset) {
		// Like the other style setters, this marks the field present on the style from
		// getOrCreateCellAttr and stores it back at the cell's start position with
		// FloatView.setCellStyle.
		TextStyle style = getOrCreateCellAttr();
		style.hasCharset = true;
		style.charset = charset;
		FloatView.setCellStyle(document, attrStore, getStartRow(), getStartColumn(), style);
	}

	@Override
	public void setFontSize(float size) {
		// The current size comes from the cell's handler; an equal size returns before any undo
		// entry or write, so a call that changes nothing leaves the undo history untouched.
		float oldSize = cell.getHandler().getFontSize();
		if (size == oldSize) return;

		// The undo entry carries the old size with key 16265 and is fired before the new value is
		// written.
		if (document.getUndoFlag()) {
			TableAttrEdit attrEdit = new TableAttrEdit(cell, oldSize, 16265);
			document.fireUndoableEditUpdate(attrEdit);
		}

		// The size is stored as thousandths truncated to int: 10.5 becomes 10500. Outside absolute
		// units TableUtils.round3 is applied first, and getFontSize converts the stored value with
		// MeasureUtil.toPixelsInt when reading it back.
		if (isAbsoluteUnit()) {
			TableUtils.setCellAttr(attrStore, getStartRow(), getStartColumn(), 16265, (int)(size*1000));
		} else {
			size = TableUtils.round3(size);
			TableUtils.setCellAttr(attrStore, getStartRow(), getStartColumn(), 16265, (int)(size*1000));
		}
	}

	@Override
	public void setTextDirection(int diretion) {
		TextStyle attr = getOrCreateCellAttr();
		attr.hasTextDirection = true;
		attr.textDirection = diretion;
		FloatView.setCellStyle(document, attrStore, getStartRow(), getStartColumn(), attr);
	}

	@Override
	public void setRangeBorder(BorderStyle border) {
		// Only a cell spanning more than one row or column is changed; a 1x1 cell returns without
		// writing.
		CellRange range = cell.getRange();
		boolean isRange = range.getRowCount() > 1 || range.getColumnCount() > 1;
		if (isRange) {
			setBorder(border);
		}
	}

	@Override
	public void setTextWrap(boolean on) {
		// Same pattern as setFontSize: skip when unchanged, record the old value with key 16264,
		// then store 1 or 0, which isTextWrap compares with 1.
		boolean oldValue = cell.getHandler().isTextWrap();
		if (oldValue == on) {
			return;
		}
		if (document.getUndoFlag()) {
			TableAttrEdit attrEdit = new TableAttrEdit(cell,oldValue, 16264);
			document.fireUndoableEditUpdate(attrEdit);
		}
		if (on) {
			TableUtils.setCellAttr(attrStore, getStartRow(), getStartColumn(), 16264, 1);
		} else {
			TableUtils.setCellAttr(attrStore, getStartRow(), getStartColumn(), 16264, 0);
		}
	}

	@Override
	public float getCharSpacing() {
		if (isTableFormat()) {
			TableModel table = (TableModel) cell.getParent().getParent();
			return table.getTableAttr().getTop(); // kerning, offset, rotation, scale are the top, bottom, left, right cell margins (203/1-4)
		}
		// Without table format the value is the cell's kerning, else the sheet default's, else 0;
		// a stored value goes through MeasureUtil.toPixelsInt and is divided by 1000.
		TextStyle cellAttr = getCellAttr();
		if (cellAttr != null && cellAttr.hasKerning) {
			return MeasureUtil.toPixelsInt(cellAttr.kerning) / 1000f;
		}

		cellAttr = FloatView.getDefaultStyle(attrStore);
		return cellAttr != null && cellAttr.hasKerning ? MeasureUtil.toPixelsInt(cellAttr.kerning) / 1000f : 0f;
	}

	@Override
	public void setAlignment(int alignment) {
		// The handler's alignment is used for the no-change check; the stored int under key 16270
		// is what getAlignment reads back, with invalid values mapped to 0.
		int oldValue = cell.getHandler().getAlignment();
		if (oldValue == alignment){
			return;
		}
		if (document.getUndoFlag()) {
			TableAttrEdit attrEdit = new TableAttrEdit(cell,oldValue, 16270);
			document.fireUndoableEditUpdate(attrEdit);
		}
		TableUtils.setCellAttr(attrStore, getStartRow(), getStartColumn(), 16270, alignment);
	}

	@Override
	public void setBorder(BorderStyle style) {
		// Left, top and both diagonals go on the top-left grid cell; bottom and right go on the
		// bottom-left and top-right grid cells when the cell spans rows or columns, matching where
		// convert reads them. Every group is marked present, so a side passed as -1 reads back as
		// -1, as an unset side does.
		CellRange range = cell.getRange();
		int startRow = range.getStartRow();
		int startCol = range.getStartColumn();
		TextStyle attr = getOrCreateCellAttr();

		attr.hasFlagTwo = true;
		attr.flagTwoIndex = style.line2Style;
		attr.flagTwoColor = style.line3Color;
		attr.flagTwoRatio = style.line3Width;
		attr.hasFlagOne = true;
		attr.flagOneIndex = style.line1Index;
		attr.flagOneColor = style.line1Color;
		attr.flagOneRatio = style.line1Width;
		attr.hasFlagFive = true;
		attr.flagFiveIndex = style.line5Style;
		attr.flagFiveColor = style.line6Color;
		attr.flagFiveRatio = style.line6Width;
		attr.hasFlagSix = true;
		attr.flagSixIndex = style.line4Style;
		attr.flagSixColor = style.line5Color;
		attr.flagSixRatio = style.line5Width;

		// For a cell over rows 2..4 and columns 1..3 the bottom goes to (4,1) and the right to
		// (2,3); a 1x1 cell keeps all six groups in its one style.
		if (range.getRowCount() > 1) {
			int row = range.getEndRow();
			TextStyle other = TableUtils.getStyleCopy(attrStore, row, startCol);
			other.hasFlagFour = true;
			other.flagFourIndex = style.line1Style;
			other.flagFourColor = style.line2Color;
			other.flagFourRatio = style.line2Width;
			FloatView.setCellStyle(document, attrStore, row, startCol, other);
		} else {
			attr.hasFlagFour = true;
			attr.flagFourIndex = style.line1Style;
			attr.flagFourColor = style.line2Color;
			attr.flagFourRatio = style.line2Width;
		}

		if (range.getColumnCount() > 1) {
			int col = range.getEndColumn();
			TextStyle other = TableUtils.getStyleCopy(attrStore, startRow, col);
			other.hasFlagThree = true;
			other.flagThreeIndex = style.line3Style;
			other.flagThreeColor = style.line4Color;
			other.flagThreeRatio = style.line4Width;
			FloatView.setCellStyle(document, attrStore, startRow, col, other);
		} else {
			attr.hasFlagThree = true;
			attr.flagThreeIndex = style.line3Style;
			attr.flagThreeColor = style.line4Color;
			attr.flagThreeRatio = style.line4Width;
		}
		// The top-left style is stored after the bottom-left and top-right ones and carries every
		// group set on attr above.
		FloatView.setCellStyle(document, attrStore, startRow, startCol, attr);
	}

	@Override
	public void setTableFormat(boolean on) {
		// Key 16267 is also written by setAutoSumField without an undo entry, and isTableFormat
		// treats any non-zero value as on.
		boolean oldValue = cell.getHandler().isTableFormat();
		if (oldValue == on) {
			return;
		}
		if (document.getUndoFlag()) {
			TableAttrEdit attrEdit = new TableAttrEdit(cell, oldValue, 16267);
			document.fireUndoableEditUpdate(attrEdit);
		}
		if (on) {
			TableUtils.setCellAttr(attrStore, getStartRow(), getStartColumn(), 16267, 1);
		} else {
			TableUtils.setCellAttr(attrStore, getStartRow(), getStartColumn(), 16267, 0);
		}
	}

	@Override
	public float getOffset() {
		// When table format is on, the table's bottom cell margin (203/2) wins over any cell or sheet value.
		if ( isTableFormat()) {
			TableModel table = (TableModel) cell.getParent().getParent();
			return table.getTableAttr().getBottom();
		}
		TextStyle cellAttr = getCellAttr();
		// Without table format the cell's offset is used when present, else the sheet default's,
		// else 0.
		if (cellAttr != null && (cellAttr == null || cellAttr.hasOffset)) {
			return MeasureUtil.toPixelsInt(cellAttr.offset) / 1000f;
		}

		cellAttr = FloatView.getDefaultStyle(attrStore);
		return cellAttr != null && (cellAttr == null || cellAttr.hasOffset) ? MeasureUtil.toPixelsInt(cellAttr.offset) / 1000f : 0f;
	}

	@Override
	public void setTabs(int tabs) {
		// Tabs share the hasTabs and tabs fields with setFillIndex, getFillIndex and clearFill, so
		// setting one changes what the others read.
		TextStyle attr = getOrCreateCellAttr();
		if (attr == null) {
			attr = new TextStyle();
		}
		attr.hasTabs = true;
		attr.tabs = tabs;
		FloatView.setCellStyle(document, attrStore, getStartRow(), getStartColumn(), attr);
	}

	@Override
	public void setLeftBorder(BorderStyle attr) {
		// Only the left values of the argument are used; they become group two of the top-left
		// grid cell.
		int index = attr.line2Style;
		com.android.a.a.g color = attr.line3Color;
		float ratio = attr.line3Width;

		TableModel table = (TableModel) cell.getParent().getParent();
		CellRange range = cell.getRange();
		int startRow = range.getStartRow();
		int endRow = range.getEndRow();
		int col = range.getStartColumn();

		TextStyle style = TableUtils.getStyleCopy(attrStore, startRow, col);
		style.hasFlagTwo = true;
		style.flagTwoIndex = index;
		style.flagTwoColor = color;
		style.flagTwoRatio = ratio;
		FloatView.setCellStyle(document, attrStore, startRow, col, style);

		//单元格间距为0时，同步左侧相邻单元格的共用边框
		boolean grid = table.getTableAttr().getCellSpacing() == 0.0f;
		// With zero spacing adjoining cells draw one shared line, so for each row the cell spans,
		// the cell found in grid column start-1 gets the same values as its right side (group
		// three), written at that row and the neighbour's end column. A first cell (index 0) has
		// no neighbour to update. A cell over columns 3..4 and rows 1..2 beside a cell over
		// columns 1..2 writes (1,2) and (2,2).
		if (grid && cell.getIndex() != 0) {
			col = col - 1;
			for (int i = startRow; i <= endRow; i++) {
				// A grid position for which getCellForGrid returns null is skipped.
				ElementContainer e = table.getCellForGrid(i, col);
				if(e!=null) {
					int neighborCol = e.getRange().getEndColumn();
					style = TableUtils.getStyleCopy(attrStore, i, neighborCol);
					style.hasFlagThree = true;
					style.flagThreeIndex = index;
					style.flagThreeColor = color;
					style.flagThreeRatio = ratio;
					FloatView.setCellStyle(document, attrStore, i, neighborCol, style);
				}
			}
		}
	}

	@Override
	public void setTableLocked(boolean one) {
		// The lock is set on the whole table's attributes, not on this cell; setLocked is the
		// per-cell form.
		TableModel table = (TableModel) cell.getParent().getParent();
		table.getTableAttr().setLocked(one);
	}

	@Override
	public float getRotation() {
		// With table format on, the table's left margin is returned; otherwise the cell's
		// rotation, the sheet default's, or 7.2 when neither is present.
		if ( isTableFormat()) {
			TableModel table = (TableModel) cell.getParent().getParent();
			return table.getTableAttr().getLeft();
		}
		TextStyle cellAttr = getCellAttr();
		if (cellAttr != null && (cellAttr == null || cellAttr.hasRotation)) {
			return MeasureUtil.toPixelsInt(cellAttr.rotation) / 1000f;
		}

		cellAttr = FloatView.getDefaultStyle(attrStore);
		return cellAttr != null && cellAttr.hasRotation ? MeasureUtil.toPixelsInt(cellAttr.rotation) / 1000f : 7.2f;
	}

	@Override
	public void setRightBorder(BorderStyle attr) {
		// Uses the argument's right values; a cell spanning columns keeps them on its top-right
		// grid cell, where convert reads them, a single-column cell in its own style.
		int index = attr.line3Style;
		com.android.a.a.g color = attr.line4Color;
		float ratio = attr.line4Width;

		TableModel table = (TableModel) cell.getParent().getParent();
		CellRange range = cell.getRange();
		int startRow = range.getStartRow();
		int endRow = range.getEndRow();
		int startCol = range.getStartColumn();
		int endCol = range.getEndColumn();

		if (range.getColumnCount() > 1) {
			TextStyle style = TableUtils.getStyleCopy(attrStore, startRow, endCol);
			style.hasFlagThree = true;
			style.flagThreeIndex = index;
			style.flagThreeColor = color;
			style.flagThreeRatio = ratio;
			FloatView.setCellStyle(document, attrStore, startRow, endCol, style);
		} else {
			TextStyle style = getOrCreateCellAttr();
			style.hasFlagThree = true;
			style.flagThreeIndex = index;
			style.flagThreeColor = color;
			style.flagThreeRatio = ratio;
			FloatView.setCellStyle(document, attrStore, startRow, startCol, style);
		}

		//单元格间距为0时，同步右侧相邻单元格的共用边框
		boolean grid = table.getTableAttr().getCellSpacing() == 0.0f;
		// The right-hand neighbour's shared line is its left side, group two, written at each
		// spanned row and the neighbour's start column; nothing is updated when this cell is the
		// row's last child.
		if (grid && !cell.isLastChild()) {
			endCol++;
			for (int i = startRow; i <= endRow; i++) {
				ElementContainer e = table.getCellForGrid(i, endCol);
				if(e!=null) {
					int neighborCol = e.getRange().getStartColumn();
					TextStyle style = TableUtils.getStyleCopy(attrStore, i, neighborCol);
					style.hasFlagTwo = true;
					style.flagTwoIndex = index;
					style.flagTwoColor = color;
					style.flagTwoRatio = ratio;
					FloatView.setCellStyle(document, attrStore, i, neighborCol, style);
				}
			}
		}
	}

	@Override
	public void setStyleEnabled(boolean one) {
		// Turning the flag off also stores a null style for the cell, dropping every style field
		// such as borders, charset and tabs; turning it on again does not bring them back, and
		// isStyleEnabled needs both the flag and a stored style.
		boolean oldValue = cell.getHandler().isStyleEnabled();
		if (oldValue == one){
			return;
		}
		if (document.getUndoFlag()) {
			TableAttrEdit attrEdit = new TableAttrEdit(cell, oldValue, 16318);
			document.fireUndoableEditUpdate(attrEdit);
		}
		if (one) {
			TableUtils.setCellAttr(attrStore, getStartRow(), getStartColumn(), 16318, 1);
		} else {
			TableUtils.setCellAttr(attrStore, getStartRow(), getStartColumn(), 16318, 0);
			FloatView.setCellStyle(document, attrStore, getStartRow(), getStartColumn(), (Object) null);
		}
	}

	@Override
	public float getScale() {
		// With table format on, the table's right margin is returned; otherwise the cell's scale,
		// the sheet default's, or 8.
		if ( isTableFormat()) {
			TableModel table = (TableModel) cell.getParent().getParent();
			return table.getTableAttr().getRight();
		}
		TextStyle cellAttr = getCellAttr();
		if (cellAttr != null && cellAttr.hasScale) {
			return MeasureUtil.toPixelsInt(cellAttr.scale) / 1000f;
		}

		cellAttr = FloatView.getDefaultStyle(attrStore);
		return cellAttr != null && cellAttr.hasScale ? MeasureUtil.toPixelsInt(cellAttr.scale) / 1000f : 8f;
	}

	@Override
	public void setTopBorder(BorderStyle attr) {

		// Uses line1Index, line1Color and line1Width and writes them as group one of the top-left
		// grid cell.
		int index = attr.line1Index;
		com.android.a.a.g color = attr.line1Color;
		float ratio = attr.line1Width;

		TableModel table = (TableModel) cell.getParent().getParent();
		CellRange range = cell.getRange();
		int startRow = range.getStartRow();
		int startCol = range.getStartColumn();
		int endCol = range.getEndColumn();

		TextStyle style = TableUtils.getStyleCopy(attrStore, startRow, startCol);
		style.hasFlagOne = true;
		style.flagOneIndex = index;
		style.flagOneColor = color;
		style.flagOneRatio = ratio;
		FloatView.setCellStyle(document, attrStore, startRow, startCol, style);

		//单元格间距为0时，同步上方相邻单元格的共用边框
		boolean grid = table.getTableAttr().getCellSpacing() == 0.0f;
		// Unless the cell starts on grid row 0, each cell in row start-1 whose columns lie wholly
		// within this cell's columns gets the same line as its bottom (group four), written at
		// that cell's start row and column. A cell above reaching past either edge is left alone;
		// one covering several of the columns is written once per column with the same values.
		if (grid && startRow != 0) {
			startRow = startRow - 1;
			for (int i = startCol; i <= endCol; i++) {
				ElementContainer e = table.getCellForGrid(startRow, i);
				if(e!=null) {
					CellRange r = e.getRange();
					if (r.getStartColumn() >= range.getStartColumn() &&
							r.getEndColumn() <= range.getEndColumn()) {
						style = TableUtils.getStyleCopy(attrStore, r.getStartRow(), r.getStartColumn());
						style.hasFlagFour = true;
						style.flagFourIndex = index;
						style.flagFourColor = color;
						style.flagFourRatio = ratio;
						FloatView.setCellStyle(document, attrStore, r.getStartRow(), r.getStartColumn(), style);
					}
				}
			}
		}
	}

	@Override
	public void setAlignmentFlag(boolean one) {
		// Turning the flag off also resets the alignment to 0 through setAlignment, which can
		// record a second undo entry after this one.
		boolean oldValue = cell.getHandler().hasAlignment();
		if (oldValue == one){
			return;
		}
		if (document.getUndoFlag()) {
			TableAttrEdit attrEdit = new TableAttrEdit(cell, oldValue, 16268);
			document.fireUndoableEditUpdate(attrEdit);
		}
		if (one) {
			TableUtils.setCellAttr(attrStore, getStartRow(), getStartColumn(), 16268, 1);
		} else {
			TableUtils.setCellAttr(attrStore, getStartRow(), getStartColumn(), 16268, 0);
			setAlignment(0);
		}
	}

	@Override
	public void setBottomBorder(BorderStyle attr) {
		// Uses line1Style, line2Color and line2Width; a cell spanning rows stores them on its
		// bottom-left grid cell, otherwise in its own style.
		int index = attr.line1Style;
		com.android.a.a.g color = attr.line2Color;
		float ratio = attr.line2Width;

		TableModel table = (TableModel) cell.getParent().getParent();
		CellRange range = cell.getRange();
		int startRow = range.getStartRow();
		int endRow = range.getEndRow();
		int startCol = range.getStartColumn();
		int endCol = range.getEndColumn();
		if (range.getRowCount() > 1) {
			TextStyle style = TableUtils.getStyleCopy(attrStore, endRow, startCol);
			style.hasFlagFour = true;
			style.flagFourIndex = index;
			style.flagFourColor = color;
			style.flagFourRatio = ratio;
			FloatView.setCellStyle(document, attrStore, endRow, startCol, style);
		} else {
			TextStyle style = getOrCreateCellAttr();
			style.hasFlagFour = true;
			style.flagFourIndex = index;
			style.flagFourColor = color;
			style.flagFourRatio = ratio;
			FloatView.setCellStyle(document, attrStore, startRow, startCol, style);
		}

		//单元格间距为0时，同步下方相邻单元格的共用边框
		boolean grid = table.getTableAttr().getCellSpacing() == 0.0f;
		// Unless the cell ends on the table's last row, each grid position in row end+1 under this
		// cell whose cell lies within this cell's columns gets group one (top), written at that
		// row and grid column. A lower cell over columns 2..3 under a cell over 1..3 is written at
		// both (end+1,2) and (end+1,3).
		if (grid && endRow != table.getEndRow()) {
			endRow = endRow + 1;
			for (int i = startCol; i <= endCol; i++) {
				ElementContainer e = table.getCellForGrid(endRow, i);
				if(e!=null) {
					CellRange r = e.getRange();
					if (r.getStartColumn() >= range.getStartColumn() &&
							r.getEndColumn() <= range.getEndColumn()) {
						TextStyle style = TableUtils.getStyleCopy(attrStore, endRow, i);
						style.hasFlagOne = true;
						style.flagOneIndex = index;
						style.flagOneColor = color;
						style.flagOneRatio = ratio;
						FloatView.setCellStyle(document, attrStore, endRow, i, style);
					}
				}
			}
		}
	}

	@Override
	public void setFollowLayout(boolean on) {
		// Same undo pattern with key 16609; clearTabs calls this with false.
		boolean oldValue = cell.getHandler().isFollowLayout();
		if (oldValue == on){
			return;
		}
			if (document.getUndoFlag()) {
				TableAttrEdit attrEdit = new TableAttrEdit(cell, oldValue, 16609);
				document.fireUndoableEditUpdate(attrEdit);
			}
			if (on) {
				TableUtils.setCellAttr(attrStore, getStartRow(), getStartColumn(), 16609, 1);
			} else {
				TableUtils.setCellAttr(attrStore, getStartRow(), getStartColumn(), 16609, 0);
			}
	}

	@Override
	public boolean isKeepTogether() {
		// When the cell has no style yet, this getter stores one with keepTogether on and returns
		// true, so a read can create a stored style.
		TextStyle textStyle = getCellAttr();
		if(textStyle == null) {
			setKeepTogether(true);
			return true;
		}else {
			return textStyle.keepTogether;
		}
	}

	@Override
	public void setDiagonalBorder(BorderStyle attr) {
		// Uses line5Style, line6Color and line6Width as group five of the cell's own style;
		// diagonals are kept on the top-left grid cell, as in setBorder.
		int index = attr.line5Style;
		com.android.a.a.g color = attr.line6Color;
		float ratio = attr.line6Width;

		TextStyle style = getOrCreateCellAttr();
		style.hasFlagFive = true;
		style.flagFiveIndex = index;
		style.flagFiveColor = color;
		style.flagFiveRatio = ratio;
		FloatView.setCellStyle(document, attrStore, getStartRow(), getStartColumn(), style);
	}

	public void setKeepTogether(boolean on) {
		TextStyle textStyle = getOrCreateCellAttr();
		textStyle.hasKeepTogether = true;
		textStyle.keepTogether = on;
		FloatView.setCellStyle(document, attrStore, getStartRow(), getStartColumn(), textStyle);
	}

	@Override
	public boolean isHidden() {
		TextStyle textStyle = getCellAttr();
		// A cell without a style reads as not hidden.
		return textStyle == null ? false : textStyle.hidden;
	}

	/** Stores the lock state that isHidden reads back (the cell style's hidden flag). */
	public void setLocked(boolean locked) {
		TextStyle textStyle = getOrCreateCellAttr();
		textStyle.hidden = locked;
		FloatView.setCellStyle(document, attrStore, getStartRow(), getStartColumn(), textStyle);
	}

	/** True when tables are nested in the cell. */
	public boolean hasNestedTable() {
		return cell.hasNestedTables();
	}

	/** True when the row of the cell keeps a fixed height (its layout is fixed). */
	public boolean isFixedHeight() {
		app.table.model.TableElement row = cell.getParent();
		app.table.model.CellLayoutInfo layout = row instanceof app.table.model.RowElement
				? ((app.table.model.RowElement) row).getLayout() : null;
		return layout != null && layout.isFixed();
	}

	@Override
	public byte getCharset() {
		// Merged cells, the row's last child and cells with an alignment (which hasAlignment
		// counts only on unmerged cells) report 0 before any style is read.
		if (cell.isMerged() || cell.isLastChild() || hasAlignment()) {
			return 0;
		}
		TextStyle cellAttr = getCellAttr();
		if (cellAttr == null || !cellAttr.hasCharset) {
			cellAttr = FloatView.getDefaultStyle(attrStore);
			if (cellAttr == null || !cellAttr.hasCharset) {
				return 0;
			}
		}

		return (byte) cellAttr.charset;
	}

	@Override
	public void setAntiDiagonalBorder(BorderStyle attr) {
		// Uses line4Style, line5Color and line5Width as group six of the cell's own style.
		int index = attr.line4Style;
		com.android.a.a.g color = attr.line5Color;
		float ratio = attr.line5Width;

		TextStyle style = getOrCreateCellAttr();
		style.hasFlagSix = true;
		style.flagSixIndex = index;
		style.flagSixColor = color;
		style.flagSixRatio = ratio;
		FloatView.setCellStyle(document, attrStore, getStartRow(), getStartColumn(), style);
	}

	@Override
	public void setAllBorders(BorderStyle attr) {
		// setBorder writes the cell's own six sides first; the updates below then repeat the
		// shared sides into adjoining cells when cell spacing is 0.
		setBorder(attr);

		TableModel table = (TableModel) cell.getParent().getParent();
		CellRange range = cell.getRange();
		int startRow = range.getStartRow();
		int endRow = range.getEndRow();
		int startCol = range.getStartColumn();
		int endCol = range.getEndColumn();

		//单元格间距为0时，同步四周相邻单元格的共用边框
		boolean grid = table.getTableAttr().getCellSpacing() == 0.0f;
		if (grid) {
			// For each row the cell spans, the cell in grid column start-1 gets group three from
			// the left values, written at that row and the neighbour's start column.
			if (cell.getIndex() != 0) {
				int col = startCol - 1;
				for (int i = startRow; i <= endRow; i++) {
					ElementContainer e = table.getCellForGrid(i, col);
					if(e!=null) {
						int neighborCol = e.getRange().getStartColumn();
						TextStyle style = TableUtils.getStyleCopy(attrStore, i, neighborCol);
						style.hasFlagThree = true;
						style.flagThreeIndex = attr.line2Style;
						style.flagThreeColor = attr.line3Color;
						style.flagThreeRatio = attr.line3Width;
						FloatView.setCellStyle(document, attrStore, i, neighborCol, style);
					}
				}
			}
			// The cell in grid column end+1 gets group two from the right values unless this cell
			// is the row's last child.
			if (!cell.isLastChild()) {
				int col = endCol + 1;
				for (int i = startRow; i <= endRow; i++) {
					ElementContainer e = table.getCellForGrid(i, col);
					if(e!=null) {
						int neighborCol = e.getRange().getStartColumn();
						TextStyle style = TableUtils.getStyleCopy(attrStore, i, neighborCol);
						style.hasFlagTwo = true;
						style.flagTwoIndex = attr.line3Style;
						style.flagTwoColor = attr.line4Color;
						style.flagTwoRatio = attr.line4Width;
						FloatView.setCellStyle(document, attrStore, i, neighborCol, style);
					}
				}
			}

			// Cells above and below are filtered as in setTopBorder and setBottomBorder: only
			// those wholly inside this cell's columns get the top values as group four or the
			// bottom values as group one.
			if (startRow != 0) {
				startRow = startRow - 1;
				for (int i = startCol; i <= endCol; i++) {
					ElementContainer e = table.getCellForGrid(startRow, i);
					if(e!=null) {
						CellRange r = e.getRange();
						if (r.getStartColumn() >= range.getStartColumn() &&
								r.getEndColumn() <= range.getEndColumn()) {
							TextStyle style = TableUtils.getStyleCopy(attrStore, r.getStartRow(), r.getStartColumn());
							style.hasFlagFour = true;
							style.flagFourIndex = attr.line1Index;
							style.flagFourColor = attr.line1Color;
							style.flagFourRatio = attr.line1Width;
							FloatView.setCellStyle(document, attrStore, r.getStartRow(), r.getStartColumn(), style);
						}
					}
				}
			}

			if (endRow != table.getEndRow()) {
				endRow = endRow + 1;
				for (int i = startCol; i <= endCol; i++) {
					ElementContainer e = table.getCellForGrid(endRow, i);
					if(e!=null) {
						CellRange r = e.getRange();
						if (r.getStartColumn() >= range.getStartColumn() &&
								r.getEndColumn() <= range.getEndColumn()) {
							TextStyle style = TableUtils.getStyleCopy(attrStore, endRow, i);
							style.hasFlagOne = true;
							style.flagOneIndex = attr.line1Style;
							style.flagOneColor = attr.line2Color;
							style.flagOneRatio = attr.line2Width;
							FloatView.setCellStyle(document, attrStore, endRow, i, style);
						}
					}
				}
			}
		}
	}

	@Override
	public boolean isTextWrap() {
		// Only the stored value 1 counts as wrapped; 0 or any other value reads as off.
		int wrap = attrStore.getCellAttrValue(getStartRow(), getStartColumn(), 16264);
		return wrap == 1;
	}

	@Override
	public boolean isTableFormat() {
		return attrStore.getCellAttrValue(getStartRow(), getStartColumn(), 16267) != 0;
	}

	@Override
	public boolean isAbsoluteUnit() {
		TableModel table = (TableModel) cell.getParent().getParent();
		return table.getTableAttr().isWrap(); // choice: the table flag 203/8 under which TableStyleModel.getHeight/setHeight keep thousandths unconverted and unrounded, as getFontSize/setFontSize do here
	}

	@Override
	public boolean isStyleEnabled() {
		return attrStore.getCellAttrValue(getStartRow(), getStartColumn(), 16318) == 1 && FloatView.getCellStyle(attrStore, getStartRow(), getStartColumn()) != null;
	}

	@Override
	public float getFontSize() {
		if(cell.isLastChild()) {
			//结束标记单元格直接返回默认值12
			return 12;
		}
		// The stored thousandths are checked with CellRangeUtils.isValid and an invalid value
		// reads as 0. With absolute units 10500 reads back as 10.5; otherwise it goes through
		// MeasureUtil.toPixelsInt before the division.
		int ptSize = this.attrStore.getCellAttrValue(getStartRow(), getStartColumn(), 16265);
		if(CellRangeUtils.isValid(ptSize)) {
			if(isAbsoluteUnit()){
				return ((float)ptSize) / 1000;
			} else {
				return MeasureUtil.toPixelsInt((float) ptSize) / 1000f;
			}
		} else {
			return 0;
		}
	}

	@Override
	public void clearTabs() {
		// Besides clearing the tab fields, which fills also use, this turns follow layout off
		// through setFollowLayout, which can record its own undo entry before the style is stored.
		TextStyle attr = getOrCreateCellAttr();
		if(attr != null) {
			attr.hasTabs = false;
			attr.tabs = 0;
			setFollowLayout(false);
			FloatView.setCellStyle(document, attrStore, getStartRow(), getStartColumn(), attr);
		}
	}

	/**
	 * 获取单元格边框
	 *
	 * @return {@link BorderStyle}
	 */
	@Override
	public BorderStyle getBorder() {
		// The row's last child or a cell without a style reports the table's border attribute as a
		// whole; otherwise the stored groups are converted, and a side not set comes back as -1
		// rather than from the table.
		TextStyle cellAttr = getCellAttr();
		if (cell.isLastChild() || cellAttr == null) {
			FTModel table = (FTModel) cell.getParent().getParent();
			return table.getBorderAttr();
		} else {
			return convert(cellAttr);
		}
	}

	/**
	 * 获取单元格自身的边框属性，未设置的边为-1
	 *
	 * @return {@link BorderStyle}
	 */
	@Override
	public BorderStyle getOwnBorder() {
		// The fallback sets only the six styles to -1; colors and widths left in cachedAttr by an
		// earlier read stay as they were.
		TextStyle cellAttr = getCellAttr();
		if (cell.isLastChild() || cellAttr == null) {
			if (cachedAttr == null) {
				cachedAttr = new BorderStyle();
			}
			cachedAttr.line2Style = -1;
			cachedAttr.line3Style = -1;
			cachedAttr.line1Index = -1;
			cachedAttr.line1Style = -1;
			cachedAttr.line4Style = -1;
			cachedAttr.line5Style = -1;
			return cachedAttr.syncSidesFromLines();
		} else {
			return convert(cellAttr);
		}
	}

	@Override
	public boolean hasAlignment() {
		return !cell.isMerged() && getAlignment() != 0;
	}

	@Override
	public int getAlignment() {
		// Invalid stored values read as 0, which hasAlignment treats as no alignment.
		int ret = this.attrStore.getCellAttrValue(getStartRow(), getStartColumn(), 16270);
		return !CellRangeUtils.isValid(ret) ? 0 : ret;
	}

	@Override
	public int getTabs() {
		// The row's last child reports 0; the fallback is the sheet default style found by
		// document and sheet id, not through the sheet view.
		if(cell.isLastChild()) {
			return 0;
		}
		TextStyle textStyle = getCellAttr();
		if(textStyle != null && textStyle.hasTabs) {
			return textStyle.tabs;
		}
		textStyle = FloatView.getSheetDefaultStyle(document, sheetId);
		if(textStyle != null && textStyle.hasTabs) {
			return textStyle.tabs;
		}
		return 0;
	}

	@Override
	public boolean isFollowLayout() {
		return attrStore.getCellAttrValue(getStartRow(), getStartColumn(), 16609) == 1;
	}

	/**
	 * 释放对象
	 */
	@Override
	public void release() {
		// After release every member that reaches the cell, document or sheet view throws on the
		// null reference, so it has to be the last call; the cached BorderStyle is reset before
		// being dropped.
		this.cell = null;
		if (cachedAttr != null) {
			cachedAttr.reset();
			cachedAttr = null;
		}
		document = null;
		attrStore = null;
	}

	public CellRange getRange() {
		return cell.getRange();
	}

	public int getStartRow() {
		return getRange().getStartRow();
	}

	public int getStartColumn() {
		return getRange().getStartColumn();
	}

	/**
	 * Getters use this and check for null, which means the cell has no style.
	 */
	public TextStyle getCellAttr() {
		return TableUtils.getLibStyleAt(attrStore, getStartRow(), getStartColumn());
	}

	/**
	 * Setters change the style this returns and then store it back with FloatView.setCellStyle at
	 * the same position.
	 */
	public TextStyle getOrCreateCellAttr() {
		return TableUtils.getStyleCopy(attrStore, getStartRow(), getStartColumn());
	}

	// The names below are the forms the table code calls; each answers through the member
	// above that holds the value.

	/** Sets the sides that the style sets (a style of -1 leaves the side as it is). */
	public void mergeBorder(BorderStyle style) {
		// Each side is tested on the style key its single-side setter reads (line1Index for top,
		// line1Style for bottom, line2Style left, line3Style right, line5Style and line4Style for
		// the diagonals), and each setter it calls may also update neighbours.
		if (style.line1Index != -1) {
			setTopBorder(style);
		}
		if (style.line1Style != -1) {
			setBottomBorder(style);
		}
		if (style.line2Style != -1) {
			setLeftBorder(style);
		}
		if (style.line3Style != -1) {
			setRightBorder(style);
		}
		if (style.line5Style != -1) {
			setDiagonalBorder(style);
		}
		if (style.line4Style != -1) {
			setAntiDiagonalBorder(style);
		}
	}

	/** 0 no diagonal, 1 down, 2 up, 3 both. */
	public int getDiagonalType() {
		// Only styles above 0 count, so -1 and 0 both mean no line: line5Style 1 with line4Style
		// -1 gives 1, both positive gives 3.
		BorderStyle b = getBorder();
		return (b.line5Style > 0 ? 1 : 0) | (b.line4Style > 0 ? 2 : 0);
	}

	/** Sets the fill (shading) of the cell: an index of a fill in the attribute table. */
	public void setFillIndex(int fillIndex) {
		// The fill index is kept in the style's tabs fields, the same storage setTabs and getTabs
		// use.
		TextStyle style = getOrCreateCellAttr();
		style.hasTabs = true;
		style.tabs = fillIndex;
		FloatView.setCellStyle(document, attrStore, getStartRow(), getStartColumn(), style);
	}

	/** The fill index of the cell, or -1 when it has none. */
	public int getFillIndex() {
		TextStyle style = getCellAttr();
		// The index is -1 when the presence flag is off, whatever value tabs still holds.
		return style != null && style.hasTabs ? style.tabs : -1;
	}

	/** Removes the fill (shading) of the cell. */
	public void clearFill() {
		TextStyle style = getOrCreateCellAttr();
		// Only the presence flag is cleared; the old index stays in tabs but getFillIndex no
		// longer reports it.
		style.hasTabs = false;
		FloatView.setCellStyle(document, attrStore, getStartRow(), getStartColumn(), style);
	}

	// Cell states that the table editing code sets and reads on the cell (width, formula, value
	// and format marks, level). They live with this cell's model, which the
	// cell keeps for its lifetime.
	private float width = -1f;
	private float preferredWidth;
	private int widthType;
	private boolean formula;
	private boolean hasValue;
	private boolean formatted;
	private int format;
	private int flags;
	private boolean richFlag;
	private int level;
	private boolean fitText;
	private boolean fixed;
	/**
	 * Starts true, so a new model reports auto fit until it is turned off.
	 */
	private boolean autoFit = true;
	private boolean autoColumnWidth;
	private boolean amf;
	private boolean highlight;
	private boolean breakFlag;
	private int rowCount;

	/** True when the cell has a diagonal line (down or up). */
	public boolean isDiagonal() {
		return getDiagonalType() != 0;
	}

	/** The cell's own border lines; a side left to the table has style -1. */
	public emo.border.Borders getBorders() {
		BorderStyle b = getOwnBorder();
		emo.border.Borders r = new emo.border.Borders();
		r.topStyle = b.line1Index;
		r.topWidth = b.line1Width;
		r.bottomStyle = b.line1Style;
		r.bottomWidth = b.line2Width;
		r.leftStyle = b.line2Style;
		r.leftWidth = b.line3Width;
		r.rightStyle = b.line3Style;
		r.rightWidth = b.line4Width;
		r.diagDownStyle = b.line5Style;
		r.diagDownWidth = b.line6Width;
		r.diagUpStyle = b.line4Style;
		r.diagUpWidth = b.line5Width;
		r.innerHStyle = -1;
		r.innerVStyle = -1;
		return r;
	}

	/** The fill (shading) index of the cell, 0 when it has none. */
	public int getShading() {
		// The -1 that getFillIndex gives for no fill is clamped to 0.
		int fill = getFillIndex();
		return fill < 0 ? 0 : fill;
	}

	public boolean isShaded() {
		// Fill index 0 counts as unshaded, like no fill.
		return getFillIndex() > 0;
	}

	public boolean hasFormula() {
		return formula;
	}

	public boolean isFormula() {
		return formula;
	}

	public void setFormula(boolean formula) {
		this.formula = formula;
	}

	public void setHasValue(boolean hasValue) {
		this.hasValue = hasValue;
	}

	public boolean hasValue() {
		return hasValue;
	}

	public void setFormatted(boolean formatted) {
		this.formatted = formatted;
	}

	public boolean isFormatted() {
		return formatted;
	}

	public void setFormat(int format) {
		this.format = format;
	}

	public int getFormat() {
		return format;
	}

	/** A cell is marked empty when it holds no value of its own (only its end mark). */
	public boolean isEmptyMarked() {
		return !hasValue && cell.isEmpty();
	}

	/** The cell width set on the model, or the cell's laid-out width when none is set. */
	public float getWidth() {
		// Any negative width, including the initial -1, falls back to the cell's laid-out width; 0
		// is a set width.
		return width >= 0 ? width : cell.getWidth();
	}

	public void setWidth(float width) {
		this.width = width;
	}

	/** Preferred width: a percentage of the table width when the width type is 1, else points. */
	public void setPreferredWidth(float preferredWidth) {
		this.preferredWidth = preferredWidth;
	}

	public float getPreferredWidth() {
		return preferredWidth;
	}

	public void setWidthType(int widthType) {
		this.widthType = widthType;
	}

	public int getWidthType() {
		return widthType;
	}

	public boolean isPercentSpan() {
		// Only width type 1 counts as a percentage.
		return widthType == 1;
	}

	/** Wrap type of the text in the cell: 0 none, 1..3 wrapped, from the wrap setting. */
	public int getWrapType() {
		// Only 0 or 1 is returned here, from isTextWrap.
		return isTextWrap() ? 1 : 0;
	}

	public boolean isFitText() {
		return fitText;
	}

	public void setFitText(boolean fitText) {
		this.fitText = fitText;
	}

	/** A fixed cell keeps its text direction when the table direction changes. */
	public boolean isFixed() {
		return fixed;
	}

	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public int getFlags() {
		return flags;
	}

	public void setRichFlag(boolean richFlag) {
		this.richFlag = richFlag;
	}

	public boolean isRichFlag() {
		return richFlag;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setAutoFit(boolean autoFit) {
		this.autoFit = autoFit;
	}

	public boolean isAutoFit() {
		return autoFit;
	}

	// TableAttrEdit's undo codes 16264/16267/16268/16270/16609/16318 swap the cell attribute that the setter above recording that code writes.
	public boolean isAutoAdjust() {
		// Shares key 16264 with isTextWrap and setTextWrap; the setter below writes without the
		// no-change check and undo entry that setTextWrap has.
		return isTextWrap();
	}

	public void setAutoAdjust(boolean autoAdjust) {
		TableUtils.setCellAttr(attrStore, getStartRow(), getStartColumn(), 16264, autoAdjust ? 1 : 0);
	}

	public boolean isAutoColumnWidth() {
		return autoColumnWidth;
	}

	public void setAutoColumnWidth(boolean autoColumnWidth) {
		this.autoColumnWidth = autoColumnWidth;
	}

	public boolean isAutoSumField() {
		// Shares key 16267 with isTableFormat, so any non-zero value reads as on; the setter
		// writes without an undo entry.
		return isTableFormat();
	}

	public void setAutoSumField(boolean autoSumField) {
		TableUtils.setCellAttr(attrStore, getStartRow(), getStartColumn(), 16267, autoSumField ? 1 : 0);
	}

	public boolean isTotalField() {
		// Reads key 16268, which setAlignmentFlag also writes; only 1 counts.
		return attrStore.getCellAttrValue(getStartRow(), getStartColumn(), 16268) == 1;
	}

	public void setTotalField(boolean totalField) {
		TableUtils.setCellAttr(attrStore, getStartRow(), getStartColumn(), 16268, totalField ? 1 : 0);
	}

	public int getTotalType() {
		// The total type is the alignment value under key 16270, read and written without the undo
		// entry of setAlignment.
		return getAlignment();
	}

	public void setTotalType(int totalType) {
		TableUtils.setCellAttr(attrStore, getStartRow(), getStartColumn(), 16270, totalType);
	}

	public boolean isTotalCustom() {
		// Shares key 16609 with isFollowLayout and setFollowLayout; the setter writes without an
		// undo entry.
		return isFollowLayout();
	}

	public void setTotalCustom(boolean totalCustom) {
		TableUtils.setCellAttr(attrStore, getStartRow(), getStartColumn(), 16609, totalCustom ? 1 : 0);
	}

	public boolean isAutoWrap() {
		// Reads key 16318 alone, whereas isStyleEnabled also needs a stored style.
		return attrStore.getCellAttrValue(getStartRow(), getStartColumn(), 16318) == 1;
	}

	public void setAutoWrap(boolean autoWrap) {
		TableUtils.setCellAttr(attrStore, getStartRow(), getStartColumn(), 16318, autoWrap ? 1 : 0);
	}

	/** Writes the stored size (attribute 16265, in thousandths) back without an undo entry. */
	public void setScale(float scale) {
		TableUtils.setCellAttr(attrStore, getStartRow(), getStartColumn(), 16265, (int) (scale * 1000));
	}

	public void setOptionFlag(boolean optionFlag) {
		setAutoAdjust(optionFlag); // OptionEdit: wrapped flag and level (TableModelOps.clearCellFlags)
	}

	public boolean getOptionFlag() {
		return isTextWrap();
	}

	public void setOptionIndex(int optionIndex) {
		// The option index is stored as the level, so setLevel and getLevel see the same value.
		setLevel(optionIndex);
	}

	public int getOptionIndex() {
		return getLevel();
	}

	/** The cell's AMF mark, which TableStructureEditor carries over when a cell range is moved. */
	public boolean isAmf() {
		return amf;
	}

	public void setAmf(boolean amf) {
		this.amf = amf;
	}

	/** The cell's highlight mark, carried over with the AMF mark when a cell range is moved. */
	public boolean isHighlight() {
		return highlight;
	}

	public void setHighlight(boolean highlight) {
		this.highlight = highlight;
	}

	/** The page-break mark of the cell, which a cell split restores on the first-row cell. */
	public boolean isBreak() {
		return breakFlag;
	}

	public void setBreak(boolean breakFlag) {
		this.breakFlag = breakFlag;
	}

	/** The row count of the cell, which a cell split restores on the first-row cell. */
	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	/** The cell's laid-out height (the height counterpart of getWidth, which has no model value). */
	public float getHeight() {
		return cell.getHeight();
	}

	// The left and right side-line marks (左侧边线 / 右侧边线) and the left width that the cell
	// split and copy code of TableModelOps reads off one cell and sets on the cell that takes its
	// place. Nothing else stores these values, so they live with this model like the states above.
	private boolean leftSet;
	private int leftWidth;
	private boolean rightSet;

	/** True when the cell carries its left side line (左侧边线). */
	public boolean isLeftSet() {
		return leftSet;
	}

	public void setLeftSet(boolean leftSet) {
		this.leftSet = leftSet;
	}

	/** The width of the left side line, which moves to the cell that takes this cell's place. */
	public int getLeftWidth() {
		return leftWidth;
	}

	public void setLeftWidth(int leftWidth) {
		this.leftWidth = leftWidth;
	}

	/** True when the cell carries its right side line (右侧边线), which moves with the cell's value. */
	public boolean isRightSet() {
		return rightSet;
	}

	public void setRightSet(boolean rightSet) {
		this.rightSet = rightSet;
	}

	/** The width of the top border line, 0 when the side is not set. */
	public float getTop() {
		// Builds a new TableCellBorder over this model on each call.
		return new TableCellBorder(this).getTopWidth();
	}

	/** The width of the bottom border line, 0 when the side is not set. */
	public float getBottom() {
		return new TableCellBorder(this).getBottomWidth();
	}

	/** Whether a width was set on the cell (setWidth); without one getWidth gives the laid-out width. */
	public boolean hasWidth() {
		return width >= 0;
	}
}
