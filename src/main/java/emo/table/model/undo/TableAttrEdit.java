/*
 * Records one attribute change on a table, row, container or shape so that it can be undone and
 * redone. opCode selects the attribute, and each constructor fills only the target fields its
 * codes read, leaving the rest null or zero. applyValue swaps the live attribute with the stored
 * value, so the same call serves both undo and redo, and each call flips the state back. Codes
 * 100002 and 10003 have no case in applyValue; undo and redo handle them afterwards through
 * savedHandle or the oldAttr/newAttr pair.
 */
package emo.table.model.undo;

import emo.doc.model.Document2;
import emo.book.model.SheetView;
import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableModel;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.edit.AbstractEdit;
import emo.style.BorderStyle;
import emo.style.TextStyle;
import emo.table.model.TableModelOps;

/**
 * 表格及图形属性修改的撤销重做
 */

public class TableAttrEdit extends AbstractEdit {

	/**
	 * Target for the container codes (16264, 16265, 16266, 16267, 16268, 16270, 16318, 16609); set
	 * only by the ElementContainer constructor.
	 */
	private ElementContainer attrSource;
	/**
	 * Target for the row codes (16260, 16261, 16262, 16269, 16403, 16412, 100007); set only by the
	 * RowElement constructor.
	 */
	private RowElement styleRef;

	/**
	 * Holds the value to apply on the next swap; after each swap it holds the value just replaced.
	 * Its type must match the cast used by the code (Float, Boolean, Integer, Byte, Long, String
	 * or int[]), and a null fails when unboxed for the primitive setters.
	 */
	private Object value;
	private int opCode;

	/**
	 * sheetIndex, startRow and startCol locate a sheet and a cell for the document-level codes;
	 * the border constructor reuses sheetIndex for its recordType.
	 */
	private int sheetIndex;
	private int startRow;
	private int startCol;

	/**
	 * Target for the table attribute codes 0-12 and 15-17, the shape codes 16295-16311 and
	 * 100003-100006, and the border code 10003.
	 */
	private TableModel shape;

	private Document2  sheet;

	/**
	 * Style to restore on the next step for codes 10000, 10001, 10002 and 100002; it is swapped
	 * the same way as value.
	 */
	private TextStyle savedHandle;
	/**
	 * Row or column index for codes 100000 and 100001; set only by the constructor that takes
	 * markID.
	 */
	private int index;
	/**
	 * Border sets for code 10003: undo applies oldAttr and redo applies newAttr, and the pair is
	 * never swapped.
	 */
	private BorderStyle oldAttr;
	private BorderStyle newAttr;
    /**
     * 创建容器属性的修改
     * @param attrSource
     * @param value
     * @param opCode
     */
	public TableAttrEdit(ElementContainer attrSource, Object value, int opCode) {
		super();
		this.attrSource = attrSource;
		this.value = value;
		this.opCode = opCode;
	}

	/**
	 * 创建行属性的修改
	 * @param rowElementRef
	 * @param value
	 * @param opCode
	 */
	public TableAttrEdit(RowElement rowElementRef, Object value, int opCode) {
		super();
		this.styleRef = rowElementRef;
		this.value = value;
		this.opCode = opCode;
	}

	/**
	 * Used for the table and shape codes, which all read shape.
	 */
	public TableAttrEdit(TableModel attrSource, Object value, int opCode) {
		super();
		this.shape = attrSource;
		this.value = value;
		this.opCode = opCode;
	}

	/**
	 * Used for the cell style code 10000: shapeID, recordID and markID land in sheetIndex,
	 * startRow and startCol.
	 */
	public TableAttrEdit(Document2 sheet, int shapeID, int recordID, int markID, TextStyle savedHandle, int opCode) {
		this.sheet = sheet;
		this.sheetIndex = shapeID;
		this.startRow = recordID;
		this.startCol = markID;
		this.savedHandle = savedHandle;
		this.opCode = opCode;
	}

	/**
	 * Sets only the row position, for codes such as 10001 and 100002 that read startRow alone;
	 * startCol stays 0.
	 */
	public TableAttrEdit(Document2 sheet, int i, int currentRow, TextStyle oldStyle, int tableColStyles) {
		this.sheet = sheet;
		this.sheetIndex = i;
		this.startRow = currentRow;
		this.savedHandle = oldStyle;
		this.opCode = tableColStyles;

	}

	/**
	 * For codes 100000 and 100001: markID goes to index, which the row-height and column-width
	 * calls use.
	 */
	public TableAttrEdit(Document2 sheet, int i, int markID, Object value, int opCode) {
		this.sheet = sheet;
		this.sheetIndex = i;
		this.index = markID;
		this.value = value;
		this.opCode = opCode;
	}

	/**
	 * For code 10003, where the old and new borders are kept apart instead of being swapped
	 * through value.
	 */
	public TableAttrEdit(Document2 sheet, TableModel shapeImpl, int recordType, BorderStyle attr, BorderStyle value, int opCode) {
		this.sheet = sheet;
		this.shape = shapeImpl;
		this.sheetIndex = recordType;
		this.oldAttr = attr;
		this.newAttr = value;
		this.opCode = opCode;
	}

	// 交换当前属性值与保存的值
	private void applyValue() {
		float number1;

		boolean oldValue;

		// Example for code 0: indent is 10 and value holds 20. The swap sets indent to 20 and
		// stores 10, so the next call sets 10 back and stores 20.
		switch (opCode) {
		case 0:
			number1 = shape.getTableAttr().getIndent();
			shape.getTableAttr().setIndent(((Float) value).floatValue());
			value = number1;
			break;
		case 1:
			number1 = shape.getTableAttr().getTop();
			shape.getTableAttr().setTop(((Float) value).floatValue());
			value = number1;
			break;
		case 2:
			number1 = shape.getTableAttr().getBottom();
			shape.getTableAttr().setBottom(((Float) value).floatValue());
			value = number1;
			break;
		case 3:
			number1 = shape.getTableAttr().getLeft();
			shape.getTableAttr().setLeft(((Float) value).floatValue());
			value = number1;
			break;
		case 4:
			number1 = shape.getTableAttr().getRight();
			shape.getTableAttr().setRight(((Float) value).floatValue());
			value = number1;
			break;
		// codes 0-12 and 15-17 call the TableStyleModel setter that records that code (property 203/code).
		case 6:
			oldValue = shape.getTableAttr().isEnabled();
			shape.getTableAttr().setEnabled(((Boolean) value).booleanValue());
			value = Boolean.valueOf(oldValue);
			break;
		case 5:
			number1 = shape.getTableAttr().getHeight();
			shape.getTableAttr().setHeight((((Float) value).floatValue()));
			value = number1;
			break;

		case 7:
			int[] iValue = shape.getTableAttr().getBorders();
			shape.getTableAttr().setBorders((int[]) value);
			value = iValue;
			break;

		case 8:

			boolean bValue = shape.getTableAttr().isWrap();
			shape.getTableAttr().setWrap(((Boolean) value).booleanValue());
			value = Boolean.valueOf(bValue);
			break;
		case 9:

			int iValue2 = shape.getTableAttr().getMode();
			shape.getTableAttr().setMode(((Integer) value).intValue());
			value = iValue2;
			break;
		case 10:

			float fValue = shape.getTableAttr().getSpacing();
			shape.getTableAttr().setSpacing(((Float) value).floatValue());
			value = fValue;
			break;

		case 11:
			bValue = shape.getTableAttr().isMerged();
			shape.getTableAttr().setMerged(((Boolean) value).booleanValue());
			value = Boolean.valueOf(bValue);
			break;

		case 12:
			bValue = shape.getTableAttr().isHidden();
			shape.getTableAttr().setHidden(((Boolean) value).booleanValue());
			value = Boolean.valueOf(bValue);
			break;
		case 15:
			int textAlign = shape.getTableAttr().getSpan();
			shape.getTableAttr().setSpan(((Integer) value).intValue());
			value = textAlign;
			break;
		case 16:

			// The old value is stored boxed as a Byte, which matches the Byte cast on the next
			// swap.
			Byte autoAlign = shape.getTableAttr().getAlignment();
			shape.getTableAttr().setAlignment(((Byte) value).byteValue());
			value = autoAlign;
			break;

		case 17:

			String superAlignment = shape.getTableAttr().getName();
			shape.getTableAttr().setName((String) value);
			value = superAlignment;
			break;

		case 16264:

			oldValue = attrSource.getHandler().isAutoAdjust();
			attrSource.getHandler().setAutoAdjust(((Boolean) value).booleanValue());
			value = oldValue;
			break;

		case 16262:
			// choice: the row codes call the RowAttributes pair that records that code (16260-16262, 16269, 16403, 16412).
			oldValue = styleRef.getRowAttr().isFrozen();
			styleRef.getRowAttr().setFrozen(((Boolean) value).booleanValue());
			value = oldValue;
			break;

		case 16266:

			oldValue = attrSource.getHandler().isAutoColumnWidth();
			attrSource.getHandler().setAutoColumnWidth(((Boolean) value).booleanValue());
			value = Boolean.valueOf(oldValue);
			break;

		case 16267:

			oldValue = attrSource.getHandler().isAutoSumField();
			attrSource.getHandler().setAutoSumField(((Boolean) value).booleanValue());
			value = Boolean.valueOf(oldValue);
			break;

		case 16268:

			oldValue = attrSource.getHandler().isTotalField();
			attrSource.getHandler().setTotalField(((Boolean) value).booleanValue());
			value = Boolean.valueOf(oldValue);
			break;

		case 16270:

			// For 16270 the current value is read from the sheet's cell attribute 16270 at the
			// range's start cell, not from the handler.
			int type = TableUtils.getSheetAt(attrSource.getDocument(), attrSource.getSheetID()).getCellAttrValue(attrSource.getRange().getStartRow(), attrSource.getRange().getStartColumn(), 16270);
			attrSource.getHandler().setTotalType(((Integer) value).intValue());
			value = type;
			break;

		case 16609:

			oldValue = attrSource.getHandler().isTotalCustom();
			attrSource.getHandler().setTotalCustom(((Boolean) value).booleanValue());
			value = Boolean.valueOf(oldValue);
			break;

		case 16412:

			type = styleRef.getRowAttr().getAlign();
			styleRef.getRowAttr().setAlign(((Integer) value).intValue());
			value = type;
			break;

		case 16403:

			type = styleRef.getRowAttr().getLevel();
			styleRef.getRowAttr().setLevel(((Integer) value).intValue());
			value = type;
			break;

		case 16318:
			oldValue = attrSource.getHandler().isAutoWrap();
			attrSource.getHandler().setAutoWrap(((Boolean) value).booleanValue());
			value = Boolean.valueOf(oldValue);
			break;
		case 16261:
			boolean isAdjustHeight = styleRef.getRowAttr().isHidden();
			styleRef.getRowAttr().setHidden(((Boolean) value).booleanValue());
			value = isAdjustHeight;
			break;
		case 16260:
			float radio = styleRef.getRowAttr().getWidth();
			styleRef.getRowAttr().setWidth(((Float) value).floatValue());
			value = radio;
			break;
		case 16295:
			float x = shape.getX();
			shape.setX((Float) value);
			value = x;
			break;
		case 16296:
			float y = shape.getY();
			shape.setY((Float) value);
			value = y;
			break;
		case 16297:
			byte horAlignType = shape.getHorAlignType();
			shape.setHorAlignType((Byte) value);
			value = horAlignType;
			break;
		case 16298:
			byte horAlignTo = shape.getHorAlignTo();
			shape.setHorAlignTo((Byte) value);
			value = horAlignTo;
			break;
		case 16299:
			byte verAlignType = shape.getVerAlignType();
			shape.setVerAlignType((Byte) value);
			value = verAlignType;
			break;
		case 16300:
			byte verAlignTo = shape.getVerAlignTo();
			shape.setVerAlignTo((Byte) value);
			value = verAlignTo;
			break;
		case 16301:
			boolean isMovedByText = shape.isMovedByText();
			shape.setMovedByText((Boolean) value);
			value = isMovedByText;
			break;
		case 16302:
			boolean isAnchorLock = shape.isAnchorLock();
			shape.setAnchorLock((Boolean) value);
			value = isAnchorLock;
			break;
		case 16303:
			boolean isOverlap = shape.isAllowOverlap();
			shape.setAllowOverlap((Boolean) value);
			value = isOverlap;
			break;
		case 16304:
			boolean isTableLayout = shape.isTableLayout();
			shape.setTableLayout((Boolean) value);
			value = isTableLayout;
			break;
		case 16305:
			byte layoutType = shape.getLayoutType();
			shape.setLayoutType((Byte) value);
			value = layoutType;
			break;
		case 16306:
			byte wrapTextType = shape.getWrapTextType();
			shape.setWrapTextType((Byte) value);
			value = wrapTextType;
			break;
		case 16307:
			float levelUp = shape.getLevelUp();
			shape.setLevelUp((Float) value);
			value = levelUp;
			break;
		case 16308:
			levelUp = shape.getLevelUp();
			shape.setLevelDown((Float) value);
			value = levelUp;
			break;

		case 16309:
			float levelLeft = shape.getLevelLeft();
			shape.setLevelLeft((Float) value);
			value = levelLeft;
			break;
		case 16310:
			float levelRight = shape.getLevelRight();
			shape.setLevelRight((Float) value);
			value = levelRight;
			break;
		case 16311:
			int positionID = shape.getPositionID();
			shape.setPositionID((Integer) value);
			value = positionID;
			break;
		case 100003:
			float pageX = shape.getPageX();
			shape.setPageX((Float) value);
			value = pageX;
			break;
		case 100004:
			float pageY = shape.getPageY();
			shape.setPageY((Float) value);
			value = pageY;
			break;
		case 100005:
			byte coordinateState = shape.getCoordinateState();
			shape.setCoordinateState((Byte) value);
			value = coordinateState;
			break;
		case 100006:
			long oldOffset = shape.getOldOffset();
			shape.setOldOffset((Long) value);
			value = oldOffset;
			break;
		case 100007:
			// choice: TableRow.setWidth records 100007 with its getLeadingWidth value.
			float rowHeight = styleRef.getLeadingWidth();
			styleRef.setWidth(((Float) value).floatValue());
			value = rowHeight;
			break;
		case 100000:
			// choice: 100000 and 100001 call the TableModelOps pair that records that code (setRowHeight; setColumnWidth, which reads back as getRowHeight, attribute 16263).
			float bkColor = TableModelOps.getRowHeight(sheet, sheetIndex, index);
			TableModelOps.setRowHeight(sheet, sheetIndex, index, ((Float) value).floatValue());
			value = bkColor;
			break;
		case 100001:
			float width = TableModelOps.getRowHeight(sheet, sheetIndex, index);
			TableModelOps.setColumnWidth(sheet, sheetIndex, index, ((Float) value).floatValue());
			value = width;
			break;
		case 10000:
			// choice: 10000-10002 undo with the calls of the TableModelOps setters that record them (setCellStyle, setColumnStyle, setSheetStyle).
			// The current style is captured before the saved one is applied, so the next swap can
			// bring it back.
			TextStyle tempStyle = TableUtils.getStyleCopy(sheet, sheetIndex, startRow, startCol);

			// The saved style is turned into its index in the workbook's style set and assigned to
			// the cell; savedHandle then takes the captured style for the next swap.
			SheetView cellSheet = TableUtils.getSheetAt(sheet, sheetIndex);
			int tableStylesHandler = TableUtils.getWorkBook(sheet).getLibSet()
					.indexOf(savedHandle);
			cellSheet.setStyleIndex(startRow, startCol,
					tableStylesHandler, 1);

			savedHandle = tempStyle;

			break;

		case 16265:
			number1 = this.attrSource.getHandler().getFontSize();
			this.attrSource.getHandler().setScale(((Float) this.value).floatValue());
			this.value = number1;
			break;
		
		case 10001:

			// Same swap as 10000, applied to the line at startRow.
			tempStyle = TableModelOps.copyCellAttributes(sheet, sheetIndex, startRow);

			cellSheet = TableUtils.getSheetAt(sheet, sheetIndex);
			int tableRowStyles = TableUtils.getWorkBook(sheet).getLibSet()
					.indexOf(savedHandle);
			cellSheet.setLineAttr(startRow, tableRowStyles, 1); // choice: as TableModelOps.setColumnStyle, the column style index is set with setLineAttr

			savedHandle = tempStyle;

			break;

		case 10002:
			// Same swap at sheet level: the saved style's index becomes the sheet's default
			// attribute index.
			tempStyle = TableModelOps.copyRowAttributes(sheet, sheetIndex);

			TableUtils.getSheetAt(sheet, sheetIndex).setDefaultAttrIndex(
					TableUtils.getWorkBook(sheet).getLibSet().indexOf(savedHandle));

			savedHandle = tempStyle;

			break;

		case 16269:
			type = this.styleRef.getRowAttr().getVertical();
			this.styleRef.getRowAttr().setVertical(((Integer) this.value).intValue());
			this.value = type;
			break;
			
		default:
			// Unknown codes, and 10003 and 100002, change nothing here.
			break;
		}
	}

	@Override
	public void die() {
		// Releases shape, value, savedHandle and sheet; attrSource, styleRef and the border sets
		// stay referenced.
		shape = null;
		value = null;
		savedHandle = null;
		sheet = null;
	}

	@Override
	public boolean redo() {
		if (canRedo()) {
			// applyValue runs first; for 100002 and 10003 it reaches default and does nothing.
			applyValue();
			if (opCode == 100002) {
				// The current row style is captured before resetRowStyle runs, so undo can restore
				// it; reversing the order would save the already reset style.
				TextStyle tempStyle = TableModelOps.getRowStyle(sheet, sheetIndex,
						startRow);
				TableModelOps.resetRowStyle(sheet, sheetIndex, startRow); // choice: edit 100002 is the undo of resetRowStyle (TableModelOps:8344), so redo runs it again
				this.savedHandle = tempStyle;
			} else if (opCode == 10003) {
				this.shape.getTableAttr().setAttrs(newAttr);
				TableModelOps.refreshTable(shape); // choice: after the table-level borders are set (setAttrs), the table is laid out again with refreshTable, as TableCellUtil does for table borders (mode 3)
			}

			return true;

		} else {
			return false;
		}
	}

	@Override
	public boolean undo() {
		if (canUndo()) {
			// Undo performs the same swap as redo, which reverses the change as long as undo and
			// redo alternate.
			applyValue();
			if (opCode == 100002) {
				// Restores the style captured by redo, then replaces savedHandle, which redo
				// overwrites again before the next reset.
				TableModelOps.restoreRowStyle(sheet, sheetIndex, startRow, savedHandle);
				this.savedHandle = TableModelOps.createDefaultStyle(sheet.getAuxSheet()); // choice: the default cell style (Javadoc "获取默认单元格样式"), built for the aux sheet as TableModelOps:362 does
			} else if (opCode == 10003) {
				this.shape.getTableAttr().setAttrs(oldAttr);
				TableModelOps.refreshTable(shape); // choice: after the table-level borders are set (setAttrs), the table is laid out again with refreshTable, as TableCellUtil does for table borders (mode 3)
			}

			return true;
		} else {
			return false;
		}
	}
}
