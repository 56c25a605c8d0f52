/*
 * Keeps a table that sits in a text document while its cells live in a separate sheet, found by
 * sheetID and the inclusive grid bounds startRow..endRow and startCol..endCol. createRows or
 * createRowsForPaste fill the transient rows list. Offset look-ups such as getRow(position) and
 * getCell(position) binary-search that list by the document offsets of each row and cell. Layout
 * properties (alignment, wrapping, level distances, position) live in the inherited others array
 * under integer keys, and most getters store an AppSettings default there when a key is missing.
 * setDocument binds doc and sheet and must run before sheet-based calls; most editing work is
 * passed on to FloatView.
 */
package emo.table.model;

import emo.book.model.SheetView;
import emo.book.model.Workbook;
import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableAttributes;
import app.table.model.TableElement;
import app.table.model.TableModel;
import emo.doc.model.DocumentEvent;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ReflectionHelper;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.CellRangeUtils;
import app.doors.DoorsBaseObject;
import app.doors.DoorsDocument;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.doors.codec.ArrayCodec;
import emo.doors.codec.ByteBuf;
import emo.doors.settings.AppSettings;
import emo.interfacekit.lookup.PackedTable;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextRangeElement;
import emo.style.BorderStyle;
import emo.table.model.copy.TableCopier;
import emo.table.model.undo.OffsetEdit;
import emo.table.model.undo.ReplaceCellsEdit;
import emo.table.model.undo.ShapeInsertEdit;
import emo.table.model.undo.TableAttrEdit;
import app.wp.control.ControlUtil;
import emo.wp.model.AuxSheetUtil;

import java.util.ArrayList;
import java.util.Vector;

public class FTModel extends DoorsBaseObject implements TableModel {
	
	/**
	 * The stored offsets are written by getBytes and handed to clones, but getStartOffset and
	 * getEndOffset compute their values from the live rows, so the field and the getter can
	 * differ.
	 */
	private long startOffset;	// 在文档中对应表格的开始位置
	private long endOffset;	// 在文档中对应表格的结束位置
	/**
	 * Identifies the sheet that holds the cells; setDocument resolves it through
	 * TableUtils.getSheetAt, and getIndex returns it.
	 */
	private int sheetID;
	/**
	 * Set by setDocument and cleared by dispose; transient, so it is not part of the saved bytes.
	 */
	private transient Document2 doc;
	/**
	 * Holds one reusable paragraph list per thread; getParaList creates it lazily.
	 */
	private transient ThreadLocal<ArrayList<Paragraph>> paraPool;
	
	/**
	 * Bound by setDocument. Column width, row height and ratio calls use this field directly, so
	 * it must be bound before they run.
	 */
	private transient SheetView sheet;
	/**
	 * All four bounds are inclusive, so rows 2..5 give getRowCount() = 5 - 2 + 1 = 4.
	 */
	private int startRow, startCol, endRow, endCol;
	/**
	 * Plain values kept by setPageX and setPageY; they are not written by getBytes.
	 */
	private transient float pageX, pageY;
	/**
	 * Cache reused by getRange, which rewrites its bounds on every call.
	 */
	private transient CellRange range;
	/**
	 * Paragraph set by setElement; getElement falls back to a look-up when this is null.
	 */
	private transient Paragraph elem;
	private transient TableAttributes tableAttr;
	/**
	 * Row elements in table order; getRow(int) indexes this list directly after a bounds check.
	 */
	private transient ArrayList<RowElement> rows;
	/**
	 * 坐标状态，默认为1。 
	 */
	private transient byte coordinateState = 1;
	
	/**
	 * Both positions start at -1 and are only stored and returned by their accessors.
	 */
	private transient int startPosition = -1;
	private transient int endPosition = -1;
	/**
	 * One BorderStyle per thread, created lazily by getBorderAttr.
	 */
	private transient ThreadLocal<BorderStyle> borderPool;
	
	/**
	 * Leaves every bound, offset and sheetID at zero.
	 */
	public FTModel() {
		super();
	}
	
	/**
	 * endOffset is not set here and stays 0 until setEndOffset is called.
	 */
	public FTModel(long startOffset, int sheetID, int startRow, int startCol, int endRow, int endCol) {
		super();
		this.startOffset = startOffset;
		this.sheetID = sheetID;
		this.startRow = startRow;
		this.startCol = startCol;
		this.endRow = endRow;
		this.endCol = endCol;
	}
	
	/**
	 * 初始化border。
	 */
	private BorderStyle createBorder(BorderStyle border, ThreadLocal<BorderStyle> pool) {
		border.line2Style = -1; // choice: the six side styles an unset border marks -1 are line1Index, line1Style, line2Style..line5Style (CellAttrModel.convert); BorderStyle has no line2Index
		border.line3Style = -1;
		border.line1Index = -1;
		border.line1Style = -1;
		border.line4Style = -1;
		border.line5Style = -1;
		// Storing the border in the calling thread's slot lets later getBorderAttr calls on the
		// same thread get this same object back.
		pool.set(border);
		return border;
	}

	@Override
	public long breakTable(Document2 doc, long position, boolean split, boolean compound) {
		return FloatView.breakTable(doc, this, position, split, compound);
	}

	@Override
	public DoorsObject clone(DoorsRecord doorsRecord, int index, DoorsRecord source2, int version,int refCount) {
		return null;
	}

	@Override
	public DoorsObject cloneForWP(DoorsRecord source, int source2, DoorsRecord target, int version, int count) {
		// The source sheet is looked up by this table's sheetID in the source document's workbook;
		// if it is missing, no copy is made.
		SheetView book = source.getOwner().getWorkBook().getSheet(this.sheetID);
		if (book == null) 
			return null;

		DoorsDocument targetDoc = target.getOwner();
		Workbook book2 = targetDoc.getWorkBook();
		// When the target document has no workbook yet, one is built by reflection from the class
		// name, with the target document as its only constructor argument.
		if (book2 == null) {
			final Object[] params = new Object[] {targetDoc};
			String className = "emo.sheet.WorkBook";
			book2 = (Workbook)ReflectionHelper.createInstanceWithArgs(className, params);
		}

		// The copy gets a fresh sheet in the target workbook, and the cells and settings below are
		// copied into it.
		SheetView sheet2 = book2.addFTSheet();

		Vector<CellRange> lst = book.getMergedRanges();

		int size = 0;
		// Each merged range is cloned one by one, so merging or splitting cells in the copy leaves
		// the source ranges unchanged; an empty or null list copies nothing.
		if (lst != null && (size = lst.size()) > 0) {
			Vector<CellRange> lst2 = new Vector<CellRange>();
			for (int i = 0; i < size; i++) {
				lst2.add((CellRange)lst.get(i).clone());
			}
			sheet2.setMergeRanges(lst2);
		}

		// Row 203 of the source record is copied with Object[].clone(), a shallow copy: the array
		// is new, but its elements are shared with the source.
		Object[] ws = book.getRecord().getRow(203);
		if (ws != null) sheet2.getRecord().setRow(203, (Object[])ws.clone());

		// The table style is merged into the target's shared library only when the source library
		// has an entry at the style index; mergeAtWithDefault returns the index to use in the
		// target.
		if (book.getOwner().getWorkBook().getLibSet().cellAt(book.getTableAttrIndex()) != null) { // choice: the style library is the document's workbook's (Workbook.getLibSet); its look-up by index is cellAt, as WorkBook reads library styles
			sheet2.setAttrIndex(AttributeTable.mergeAtWithDefault(book.getOwner().getAttrLib(), sheet2.getOwner()
					.getSharedAttrLib(),
					268435484, book.getTableAttrIndex(),
					0));
		}

		sheet2.getRecord().getHeader().setRecordID(target.getSheetIndex());
		// Both loops start one below startRow and startCol and run up to endRow and endCol
		// inclusive, so bounds 1..3 copy rows 0, 1, 2 and 3.
		for (int r = this.startRow - 1; r <= this.endRow; r++) {
			for (int c = this.startCol - 1; c <= this.endCol; c++) {
				CellRangeUtils.moveCellRef(book, r, c, sheet2, r, c, 335544320); // choice: the target is a sheet record, not a document; copyCell's body is moveCellRef onto the host it looks up, so the record is passed to moveCellRef itself
			}
		}
		// The new model keeps this table's offset and bounds but points at the new sheet's index.
		DoorsObject obj = new FTModel(this.startOffset, sheet2.getSheetIndex(), this.startRow, this.startCol, this.endRow, this.endCol);
		// The copy gets its own clone of the layout-key array.
		if (this.others != null) {
			((FTModel)obj).setOthers((short[])this.others.clone()); 	
		}
		return obj;
	}

	@Override
	public DoorsObject clonePartTable(DoorsRecord source, DoorsRecord target,int begin, int end) {
		return FloatView.clonePart(this, source, target, begin, end);
	}

	@Override
	public boolean containOffset(long position) {
		// Half-open span: with start 10 and end 20, offset 19 is inside and offset 20 is not.
		return position >= getStartOffset() && position < getEndOffset();
	}

	@Override
	public ArrayList<RowElement> createRows() {
		// Replaces any earlier row list, adding one TableRow per grid row.
		rows = new ArrayList<RowElement>();
		int rowCount = getRowCount();
		RowElement row;
		for (int i = 0; i < rowCount; i++) {
			row = new TableRow(this);
			rows.add(i, row);
			// 确保行中有单元格
			if (row.rebuildCells() == null) { // choice: RowElement's cell builder (TableRow.buildCells(false)); the paste twin createRowsForPaste builds with buildCells(true)
				// Stops at the first row that cannot build cells, leaving rows partly filled, and
				// reports the failure as null.
				return null;
			}
		}
		return rows;
	}
	
	/**
	 * Same as createRows, but each row builds its cells with buildCells(true).
	 */
	public ArrayList<RowElement> createRowsForPaste() {
		rows = new ArrayList<RowElement>();
		int rowCount = getRowCount();
		TableRow row;
		for (int i = 0; i < rowCount; i++) {
			row = new TableRow(this);
			rows.add(i, row);
			// 确保行中有单元格
			if (row.buildCells(true) == null) {
				return null;
			}
		}
		return rows;
	}

	@Override
	public TableAttributes createTableAttr() {
		// Returns a fresh style model on each call without keeping it; setTableAttr is what stores
		// one.
		return new TableStyleModel(this);
	}

	@Override
	public void dispose() {
		// Releases the rows, the style model and the sheet. paraPool.remove only clears the
		// calling thread's entry, as ThreadLocal defines.
		if (rows != null) {
			rows.clear();
			rows = null;
		}
		doc = null;
		range = null;
		elem = null;
		if (tableAttr != null) {
			tableAttr.release();
			tableAttr = null;
		}

		if (paraPool != null) {
			paraPool.remove();
			paraPool = null;
		}
		
		if (sheet != null) {
			sheet.dispose();
			sheet = null;
		}
	}

	@Override
	public int getAttrType() {
		return 0;
	}
	
	/**
	 * Each thread gets its own BorderStyle with its line fields preset to -1. Later calls from the
	 * same thread return that same object, so a caller that changes it changes what the next
	 * caller on that thread sees.
	 */
	public BorderStyle getBorderAttr() {
		BorderStyle border;
		if (borderPool == null) {
			borderPool = new ThreadLocal<BorderStyle>();
			border = createBorder(new BorderStyle(), borderPool);
		} else {
			border = borderPool.get();
			if (border != null) {
				return border;
			}
			border = createBorder(new BorderStyle(), borderPool);
		}
		return border;
	}

	@Override
	public byte[] getBytes(DoorsRecord doors, int itemID) {
		// adjustBeforeSave and adjustAfterSave bracket the whole write. The layout is: superclass
		// bytes, then the others bytes, then five ints and two longs (5 × 4 + 2 × 8 = 36 trailing
		// bytes), in the order shown.
		adjustBeforeSave(doors, -1, -1);
		ByteBuf buf = new ByteBuf();
		
		byte[] b = super.getBytes(doors, itemID);
		if(b != null) {
			buf.writeBytes(b);
		}
		
		byte[] other = CellRangeUtils.toBytes(others, doors, itemID);
		if(other != null) {
			buf.writeBytes(other);
		}
		// Each value is written at buf.size - n right after reserve(n), that is, into the last n
		// bytes of the buffer.
		buf.reserve(4);
		ArrayCodec.writeInt(buf.buffer, buf.size - 4, sheetID);
		buf.reserve(4);
		ArrayCodec.writeInt(buf.buffer, buf.size - 4, startRow);
		buf.reserve(4);
		ArrayCodec.writeInt(buf.buffer, buf.size - 4, startCol);
		buf.reserve(4);
		ArrayCodec.writeInt(buf.buffer, buf.size - 4, endRow);
		buf.reserve(4);
		ArrayCodec.writeInt(buf.buffer, buf.size - 4, endCol);
		buf.reserve(8);
		ArrayCodec.writeLong(buf.buffer, buf.size - 8, startOffset);
		buf.reserve(8);
		ArrayCodec.writeLong(buf.buffer, buf.size - 8, endOffset);
		adjustAfterSave(doors, -1, -1);
		return buf.toByteArray();
	}

	@Override
	public ElementContainer getCell(int rowIndex, int columnIndex) {
		// Returns null when rowIndex falls outside startRow..endRow, because getRow rejects it.
		if (getRow(rowIndex) == null) {
			return null;
		}
		return getRow(rowIndex).getCell(columnIndex);
	}

	@Override
	public ElementContainer getCell(long position, Document2 doc) {
		RowElement row = getRow(position, doc);
		if (row == null) {
			return null;
		}
		// The row span check includes the row's end offset, but each cell span excludes its end.
		// The search assumes cells are sorted by offset and do not overlap; for example, cells
		// [10,15) and [15,20) put offset 15 in the second cell. An offset equal to the last cell's
		// end finds no cell and gives null.
		if (position >= row.getStartOffset() && position <= row.getEndOffset()) {
			ElementContainer cell;
			long startOffset;
			long endOffset;
			int high = row.getChildrenCount() - 1;
			int low = 0;		
			int middle = 0;
			while (low <= high) {
				middle = (high + low) >> 1;
				cell = row.getCell(middle);
				startOffset = cell.getStartOffset();
				endOffset = cell.getEndOffset();
				if (position >= startOffset && position < endOffset) {
					return cell;
				} else if (position < startOffset) {
					high = middle - 1;
				} else {
					low = middle + 1;
				}
			}
		}
		return null;
	}

	@Override
	public ElementContainer getCellForGrid(int rowIndex, int columnIndex) {
		RowElement row = getRow(rowIndex);
		if (row == null) {
			return null;
		}
		// Binary search by column: it goes left when columnIndex lies before the cell's start
		// column and right otherwise. A merged cell is found when its range contains the (row,
		// column) pair, which assumes the cells in a row are ordered by start column.
		int high = row.getChildrenCount() - 1;
		int low = 0;		
		int middle = 0;
		ElementContainer cell = null;
		CellRange range = null;
		while (low <= high) {
			middle = (high + low) >> 1;
			cell = row.getCell(middle);
			range = cell.getRange();
			if (range.contains(rowIndex, columnIndex)) {
				return cell;
			} else if (columnIndex <  range.getStartColumn()) {
				high = middle - 1;
			} else {
				low = middle + 1;
			}
		}
		return null;
	}
	
	@Override
	public int getChildrenCount() {
		return rows == null ? 0 : rows.size();
	}

	@Override
	public int getColCount() {
		// The column count is inclusive, so columns 0..4 give 5.
		return endCol - startCol + 1;
	}
	
	/**
	 * 获取列数。
	 */
	@Override
	public int getColumnCountForGrid() {
		 // One less than getColCount: columns 0..4 give 4, which matches getWidth leaving out the
		 // last column.
		 return getColCount() - 1;
	}

	@Override
	public float getColumnWidthForGrid(int columnIndex) {
		return FloatView.columnWidth(sheet, columnIndex);
	}

	@Override
	public byte getCoordinateState() {
		return coordinateState;
	}

	@Override
	public Document2 getDocument() {
		return doc;
	}

	@Override
	public long getDoorsObjectSize(int MODE_ON_ROW) {
		return -1;
	}

	@Override
	public int getDoorsObjectType() {
		return 4521984;
	}

	@Override
	public int getElemIndex(Document2 d, long start) {
		// Gives -1 when no row covers the offset.
		RowElement row = getRow(start, d);
		return row == null ? -1 : row.getIndex();
	}

	@Override
	public Paragraph getElement() {
		// When no element was set, falls back to the paragraph at the table's last offset,
		// getEndOffset() - 1.
		return elem != null ? elem : TableUtils.getParagraphAt(doc, getEndOffset() - 1);
	}

	@Override
	public Paragraph[] getElement(Document2 doc) {
		return TableCopier.collectItems(this, doc);
	}

	@Override
	public Paragraph getElementForOpen() {
		// Unlike getElement, returns the field as it is, which may be null.
		return elem;
	}

	@Override
	public int getEndCol() {
		return endCol;
	}

	@Override
	public long getEndOffset() {
		// The end is the end offset of the last cell in the last row. It is -1 when there are no
		// rows, when getRow rejects the index, or when that cell is missing.
		int rowCount = getChildrenCount() - 1;
		RowElement lastRow = getRow(rowCount);
		if (lastRow != null) {
			ElementContainer lastCell = getCell(rowCount, getRow(rowCount).getChildrenCount() - 1);
			return lastCell == null ? -1: lastCell.getEndOffset();
		}
		return -1;
	}
	
	public int getEndPosition() {
		return endPosition;
	}

	@Override
	public int getEndRow() {
		return endRow;
	}

	public float getHeight() {
		float h = 0;
		// Adds up the heights of rows startRow..endRow inclusive.
		for (int i = startRow; i <= endRow; i++) {
			h += getRowHeightForGrid(i);
		}
		return h;
	}

	@Override
	public byte getHorAlignTo() {
		// A missing key gets the AppSettings default. The default is written back into others so
		// later reads find it stored, and it is returned at once.
		int otherAlignTo =CellRangeUtils.lookupRef(others, 16298);
		byte HorAlignTo;
		if(!CellRangeUtils.isValid(otherAlignTo)){
			HorAlignTo=AppSettings.getAlignmentMode();
			others=CellRangeUtils.setIntKeep(others, 16298,HorAlignTo, false);
			return HorAlignTo;
		}
		return (byte)otherAlignTo;
	}

	@Override
	public byte getHorAlignType() {
		// Same read-or-store-default pattern as getHorAlignTo, under its own key and default.
		int otherAlignType = CellRangeUtils.lookupRef(others, 16297);
		byte HorAlignType;
		if (!CellRangeUtils.isValid(otherAlignType)) {
			HorAlignType = AppSettings.getLineSpacingMode();
			others = CellRangeUtils.setIntKeep(others,
					16297, HorAlignType, false);
			return HorAlignType;
		}
		return (byte) otherAlignType;
	
	}

	@Override
	public int getIndex() {
		return sheetID;
	}

	@Override
	public int getInternalType() {
		return 4521984;
	}

	@Override
	public byte getLayoutType() {
		// Unlike the alignment getters, a missing key gives 0 here and nothing is stored.
		int type = CellRangeUtils.lookupRef(others, 16305);
		return (CellRangeUtils.isValid(type))?(byte)type:(byte)0;
	}

	@Override
	public long getLength(DoorsRecord doorsRecord) {
		// Counts the characters in the table's cells. It walks each cell's paragraph rows in the
		// auxiliary record found at sheetID + 100000 and counts a nested table through its own
		// getLength.
		int startRow = this.getStartRow();
		int endRow = this.getEndRow();
		int startColumn = this.getStartCol();
		int endColumn = this.getEndCol();
		int id = this.getSheetID();
		DoorsRecord record = doorsRecord.getOwner().getRecord(id);
		DoorsRecord sysSheet = doorsRecord.getOwner().getRecord(id + 100000);
		ComposeElement ce;
		Object obj;
		long count = 0;
		for (int i = startRow; i <= endRow; i++) {
			for (int column = startColumn; column <= endColumn; column ++) {
				obj = TableUtils.getCellValue((SheetView)record, i, column);
				// Only cells whose value is a ComposeElement add to the count; other cell values
				// are skipped.
				if (obj != null && obj instanceof ComposeElement) {
					ce = (ComposeElement)obj;
					int start = ce.getStartParaRow(null);
					int end = ce.getEndParaRow(null);
					// Paragraph rows run from start up to end, with end left out.
					while (start < end) {
						TextRangeElement te = (TextRangeElement)AuxSheetUtil.getValue(sysSheet, start, 0);
						// If the paragraph row refers to a table model, that table's length is
						// added recursively instead of counting characters.
						int table2 = PackedTable.lookup(te.getOtherAttr(), 16048);
						TableModel model = (TableModel)doorsRecord.getObject(89, table2);
						if (model != null) {
							count += ((FTModel)model).getLength(doorsRecord);
						} else {
							// Otherwise, columns 1..count2 of the auxiliary row are read (column 0
							// holds the range element), and only TextLeafElement values add their
							// character counts.
							int count2 = AuxSheetUtil.getColumnCount(sysSheet, start);
							for (int j = 0; j < count2; j++) {
								obj = AuxSheetUtil.getValue(sysSheet, start, j + 1);
								if (obj instanceof TextLeafElement) {
									count += ((TextLeafElement)obj).getChars().length;
								}
							}
						}
						start ++;
					}
				}
			}
		}
		return count;
	}

	@Override
	public float getLevelDown() {
		// Float twin of the read-or-store-default pattern: an invalid float is replaced by the
		// AppSettings value, which is also stored.
		float levelDown = CellRangeUtils.getFloat(others, 16308);
		if (!CellRangeUtils.isValidFloat(levelDown)) {
			levelDown = AppSettings.getBaseline(); 
			others = CellRangeUtils.setFloatKeep(others, 16308,
					levelDown, false);
		}
		return levelDown;
	}

	@Override
	public float getLevelLeft() {
		float levelLeft = CellRangeUtils.getFloat(others, 16309);
		if (!CellRangeUtils.isValidFloat(levelLeft)) {
			levelLeft = AppSettings.getMinWidth();
			others = CellRangeUtils.setFloatKeep(others, 16309, levelLeft, false);
		}
		return levelLeft;
	}

	@Override
	public float getLevelRight() {
		float levelRight = CellRangeUtils.getFloat(others, 16310);
		if (!CellRangeUtils.isValidFloat(levelRight)) {
			levelRight = AppSettings.getMinHeight();
			others = CellRangeUtils.setFloatKeep(others, 16310, levelRight, false);
		}
		return levelRight;
	}

	@Override
	public float getLevelUp() {
		float levelUp = CellRangeUtils.getFloat(others, 16307);
		if (!CellRangeUtils.isValidFloat(levelUp)) {
			levelUp = AppSettings.getLineHeight(); 
			others = CellRangeUtils.setFloatKeep(others, 16307, levelUp, false);
		}
		return levelUp;
	}

	@Override
	public long getOldOffset() {
		// Returns the computed start from the rows, while setOldOffset writes the stored
		// startOffset field.
		return getStartOffset();
	}

	@Override
	public float getPageX() {
		return pageX;
	}

	@Override
	public float getPageY() {
		return pageY;
	}

	@Override
	public ArrayList<Paragraph> getParaFromTable(Document2 doc) {
		return FloatView.paraListFromTable(this, doc);
	}
	
	/**
	 * 获取当前线程的临时列表（已清空）。
	 */
	public ArrayList<Paragraph> getParaList() {
		// Each thread gets one list per model, cleared on every call. A caller must finish with
		// the list before calling again on the same thread, or its contents are lost.
		ArrayList<Paragraph> aList;
		if (paraPool == null) {
			paraPool = new ThreadLocal<ArrayList<Paragraph>>();
			aList = new ArrayList<Paragraph>();
		} else {
			aList = paraPool.get();
			if (aList != null) {
				aList.clear();
				return aList;
			}
			aList = new ArrayList<Paragraph>();
		}
		paraPool.set(aList);
		return aList;
	}

	@Override
	public TableElement getParent() {
		// Starts from the table that contains this table's end offset. While that table begins
		// exactly where the current one ends, it moves on to the table that contains its end. The
		// inner loop steps through a chain of tables that all share one start offset.
		TableModel tmp = null;
		TableModel parent = this;
		TableModel t = TableUtils.getTableContaining(this.getEndOffset(), doc);
		while (t != null && t.getStartOffset() == parent.getEndOffset()) {
			tmp = TableUtils.getTableContaining(t.getEndOffset(), doc);
			if(tmp != null && t != null && t != tmp && tmp.getStartOffset() == t.getStartOffset()){
				long tmpStart = tmp.getStartOffset();
				while(t != null && t.getStartOffset() == tmpStart){
					tmp = TableUtils.getTableContaining(t.getEndOffset(), doc);
					parent = t;
					t = tmp;
				}				
			}else{
				tmp = TableUtils.getTableContaining(t.getEndOffset(), doc);
				parent = t;
				t = tmp;
			}
		}
		// The walk's result counts as the parent only if it exists, is not this table, and does
		// not start after this table's start.
		return t == null || t == this || t.getStartOffset() > this.getStartOffset() ? null : t;
	}
	
	public Paragraph getParentElement() {
		// Descends from the root at the table's last offset through children whose type is
		// non-zero, stopping at type 3. It returns the element only when the final type is 2.
		long position = this.getEndOffset() - 1;
		Paragraph pelem = doc.getRoot(position);
		if (pelem == null) {
			return null;
		}
		
		Paragraph tmp = pelem;		
		do {
			tmp = pelem.getChild(doc, position);
			if (tmp != null && tmp.getType(doc) != 0) {
				pelem = tmp;
			} else {
				break;
			}
		} while(pelem.getType(doc) != 3);
		
		return pelem.getType(doc) == 2 ? pelem : null;
	}

	@Override
	public int getPositionID() {
		int v = CellRangeUtils.lookupRef(others, 16311);
		// Integer.MAX_VALUE from the look-up is mapped to 0; any other stored value is returned as
		// it is.
		return (v == Integer.MAX_VALUE) ? 0 : v;
	}

	@Override
	public CellRange getRange() {
		// The cached CellRange is refreshed from the bounds on each call, so every caller shares
		// one object whose bounds change with the next call. A range given to setRange is also
		// overwritten here.
		if (range == null) {
			range = new CellRange(this.startRow, this.startCol, this.endRow, this.endCol);
			return range;
		}
		range.setStartRow(this.startRow);
		range.setStartColumn(this.startCol);
		range.setEndRow(this.endRow);
		range.setEndColumn(this.endCol);
		return range;
	}

	@Override
	public float getRangeWidth(int firstColumn, int count) {
		float width = 0.0f;
		// For example, firstColumn 2 and count 3 add up columns 2, 3 and 4; a count of 0 gives 0.
		int end = firstColumn + count - 1;
		for (int i = firstColumn; i <= end; i++) {
			width += getColumnWidthForGrid(i);
		}
		return width;
	}
	
	/**
	 * 获取页面像素比与sheet像素比的比率
	 */
	protected float getRatio() {
		DoorsRecord record = doc.getSysSheet();
		Float a;
		// The divisor comes from the document's auxiliary record at (84, 0), or else from the
		// sheet record at (203, 28), which setRatio fills. When the stored value equals
		// pixelsPerPoint or is missing, the ratio is 1.
		a = (Float) AuxSheetUtil.getValue(record, 84, 0);
		if (a == null) {
			a = (Float) sheet.getRecord().getValue(203, 28);
		}
		if (a != null && a != MeasureUtil.pixelsPerPoint) 
			return MeasureUtil.pixelsPerPoint / a;
		return 1;
	}

	@Override
	public RowElement getRow(int rowIndex) {
		// The index is checked against startRow..endRow and then used directly as an index into
		// rows.
		if (rowIndex <= endRow && rowIndex >= startRow) {
			return (RowElement)rows.get(rowIndex);
		}
		return null;
	}
	
	@Override
	public RowElement getRow(long position, Document2 doc) {
		RowElement row;
		// Offsets outside the table's start..end (both inclusive) give null. Inside, rows
		// startRow..endRow are binary-searched by their half-open offset spans.
		if (position < getStartOffset() || position > getEndOffset()) {
			return null;
		}
		long startOffset;
		long endOffset;
		int low = getStartRow();
		int high = getEndRow();
		int middle;
		while (low <= high) {
			middle = (low + high) >> 1; 
			row = getRow(middle);
			startOffset = row.getStartOffset();
			endOffset = row.getEndOffset();
			if (position >= startOffset && position < endOffset) {
				return row;
			} else if (position < startOffset) {
				high = middle - 1;
			} else {
				low = middle + 1;
			}
		}
		return null;
	}

	@Override
	public int getRowCount() {
		return endRow - startRow + 1;
	}
	
	/**
	 * 获取行数。
	 */
	@Override
	public int getRowCountForGrid() {
		return getRowCount();
	}

	@Override
	public float getRowHeightForGrid(int rowIndex) {
		int rowHeight = sheet.getRowProperty(rowIndex, 16260);
		// The sheet's row property is converted with MeasureUtil.toPixelsInt and divided by 1000.
		// An invalid or zero property gives height 0.
		return CellRangeUtils.isValid(rowHeight) && rowHeight != 0 ? MeasureUtil.toPixelsInt(rowHeight)/1000.0f
				: 0.0f;
	}

	@Override
	public ArrayList<RowElement> getRows() {
		return rows;
	}

	@Override
	public SheetView getSheet() {
		
		// Returns the bound sheet, or else looks it up by sheetID when a document is set; with
		// neither, it returns null.
		return sheet != null ? sheet : (doc != null ? TableUtils.getSheetAt(doc, sheetID) : sheet);
	}

	@Override
	public int getSheetID() {
		return sheetID;
	}
	
	@Override
	public int getStartCol() {
		return startCol;
	}

	@Override
	public long getStartOffset() {
		// Taken from the row at index 0 rather than from the stored startOffset field.
		RowElement elem = getRow(0);
		return elem.getStartOffset();
	}
	
	public int getStartPosition() {
		return startPosition;
	}
	
	@Override
	public int getStartRow() {
		return startRow;
	}

	@Override
	public TableAttributes getTableAttr() {
		return tableAttr;
	}

	@Override
	public Paragraph[] getTables(Document2 doc) {
		return TableCopier.collectNonEmptyItems(this, doc);
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public byte getVerAlignTo() {
		// Same read-or-store-default pattern as the horizontal alignment getters.
		int otherAlignTo = CellRangeUtils.lookupRef(others, 16300);
		byte verAlignTo;
		if (!CellRangeUtils.isValid(otherAlignTo)) {
			verAlignTo = AppSettings.getFillMode();
			others = CellRangeUtils.setIntKeep(others, 16300,
					verAlignTo, false);
			return verAlignTo;
		}
		return (byte) otherAlignTo;
	}

	@Override
	public byte getVerAlignType() {
		int otherAlignType = CellRangeUtils.lookupRef(others, 16299);
		byte verAlignType;
		if (!CellRangeUtils.isValid(otherAlignType)) {
			verAlignType = AppSettings.getBorderStyle();
			others = CellRangeUtils.setIntKeep(others,
					16299, verAlignType, false);
			return verAlignType;
		}
		return (byte) otherAlignType;
	}

	@Override
	public float getWidth() {
		float width = 0.0f;
		// The last column is left out, so columns 0..4 add up columns 0..3. The margin width then
		// comes from tableAttr, which must already be set.
		for (int i = this.startCol; i <= this.endCol - 1; i++) {
			width += getColumnWidthForGrid(i);
		}
		return width + getTableAttr().getMarginWidth();
	}

	@Override
	public byte getWrapTextType() {
		int otherWrapping = CellRangeUtils.lookupRef(others, 16306);
		byte wrapping;
		if (!CellRangeUtils.isValid(otherWrapping)) {
			wrapping = AppSettings.getSpacingBefore();
			others = CellRangeUtils.setIntKeep(others,
					16306, wrapping, false);
			return wrapping;
		}
		return (byte) otherWrapping;
	}

	@Override
	public float getX() {
		// The stored value is scaled by getRatio when read, while setX stores it unscaled. With
		// ratio 2, setX(10) makes getX() return 20; a missing key gives 0.
		float value = CellRangeUtils.getFloat(others, 16295);
        if (!CellRangeUtils.isValidFloat(value)) {
			return 0.0f;
		}
        return value * getRatio();
	}

	@Override
	public float getY() {
		float value = CellRangeUtils.getFloat(others, 16296);
        if (!CellRangeUtils.isValidFloat(value)) {
			return 0.0f;
		}
        return value * getRatio();
	}

	@Override
	public void insertRows(int row, int count, boolean expand) {
		FloatView.insertRowsInto(this, row, count, expand);
	}

	@Override
	public boolean isAllowOverlap() {
		// A nested table, one with a parent, never allows overlap. A missing key gives false
		// without storing anything.
		if (getParent() != null) {
			return false;
		}
		int otherOverLap = CellRangeUtils.lookupRef(others, 16303);
		if (CellRangeUtils.isValid(otherOverLap)) {
			return otherOverLap == 1;
		}
		return false;
	}

	@Override
	public boolean isAnchorLock() {
		// After storing the default as 1 or 0, the method calls itself once so the stored value is
		// what is read back.
		int otherAnchorLock = CellRangeUtils.lookupRef(others, 16302);
		if (!CellRangeUtils.isValid(otherAnchorLock)) {
			otherAnchorLock = AppSettings.isWrapText()? 1:0;			
			others = CellRangeUtils.setIntKeep(others, 16302, otherAnchorLock, false);
			return isAnchorLock();
		}
		return otherAnchorLock == 1;
	}

	@Override
	public boolean isMovedByText() {
		int otherMovedByText = CellRangeUtils.lookupRef(others, 16301);
		if (!CellRangeUtils.isValid(otherMovedByText)) {
			otherMovedByText = (AppSettings.isAutoFit() ? 1 : 0);
			others = CellRangeUtils.setIntKeep(others, 16301, otherMovedByText, false);
			return isMovedByText();
		}
		return otherMovedByText == 1;
	}
	
	@Override
	public boolean isSurrounded() {
		return tableAttr.isMerged(); // choice: the wrapped (surrounded) flag is 203/11, which DocxTableReader tblpPr sets with setNeedRaoPai and the UOF/HTML/DOC writers read; 203/8 (isWrap) is the percent-width flag
	}

	@Override
	public boolean isTableLayout() {
		int otherLayout = CellRangeUtils.lookupRef(others, 16304);
		if (!CellRangeUtils.isValid(otherLayout)) {
			otherLayout = (AppSettings.isAnimationEnabled() ? 1 : 0);
			others = CellRangeUtils.setIntKeep(others, 16304, otherLayout, false);
			return isTableLayout();
		}
		return otherLayout == 1;
	}
	
	public void mergeCell(int start, int startCol, int end, int endCol) {
		// Looks up the two corner cells by grid index; either one is null when its row is outside
		// the bounds.
		mergeCell(getCell(start, startCol), getCell(end, endCol));
	}

	public void mergeCell(ElementContainer cont, ElementContainer cont2) {
		FloatView.mergeCells(doc, this, cont, cont2, false);
	}

	public void mergeCellForGrid(int start, int startCol, int end, int endCol) {
		// Passes immediate as false; the five-argument overload lets the caller choose.
		FloatView.mergeCellsGrid(doc, this, start, startCol, end, endCol, false, true);
	}

	public void mergeCellForGrid(int startRow, int startCol, int endRow,
			int endCol, boolean immediate) {
		FloatView.mergeCellsGrid(doc, this, startRow, startCol, endRow,
								endCol, immediate, true);
	}

	@Override
	public TableModel mergeTables(Document2 doc, TableModel firstTable) {
		return FloatView.mergeTablesWith(doc, this, firstTable);
	}
	
	public TableModel moveTableForOutline(STWord word, long position) {
		return FloatView.moveTableOutline(word, this, position);
	}
	
	@Override
	public void rejustColumnWidth(float detalX, int rowIndex,int columnIndex, boolean add) {
		// Works on the start column of the cell at (rowIndex, columnIndex), so dragging inside a
		// merged cell resizes its first column. That column grows by detalX only when the result
		// is positive and add is false.
		int col = getCell(rowIndex, columnIndex).getRange().getStartColumn();
		// 调整选中列的宽度
		float columnWidth = getColumnWidthForGrid(col);
		columnWidth = columnWidth + detalX;
		if ((columnWidth > 0) && !add) {
			setColumnWidthForGrid(col, columnWidth);
		}
		boolean isSurround = isSurrounded();
		// For column 0 outside special content types, the left indent moves the opposite way. A
		// nested table's indent is clamped to 0 instead of going negative.
		if (col == 0 && !emo.simpletext.control.ContentTypeUtil.isSpecialContentType(doc.getContentType())) {
			TableAttributes tableAttr = getTableAttr();
			float left = tableAttr.getLeftIndent();
			left = left - detalX;
			if (left < 0 && getParent() != null) {
				tableAttr.setLeftIndent(0);
			} else {
				tableAttr.setLeftIndent(left);
			}
		} else {
			// 反向调整前一列的宽度
			int prevCol = col - 1;
			// The previous column shrinks by the same amount, so the combined width stays fixed:
			// +10 on column 3 means -10 on column 2, applied only if the result stays positive.
			columnWidth = getColumnWidthForGrid(prevCol) - detalX;
			if (columnWidth > 0) {
				setColumnWidthForGrid(prevCol, columnWidth);
			}
		}
		// For a surrounded table dragged at column 0, horizontal align type 0 is first changed to
		// -1, so the next block then moves X.
		if (col == 0 && isSurround) {
			TableModel t = this;
			if (t.getHorAlignType() == 0)
				t.setHorAlignType((byte) -1);
		}
		if (col == 0 && isSurround) {
			TableModel t = this;
			if (t.getHorAlignType() == -1) {
				// The old X is recorded for undo before it changes. X moves left by detalX only
				// when the section's text direction is 0.
				if (doc.getUndoFlag()) {
					TableAttrEdit tae = new TableAttrEdit(t, Float.valueOf(t.getX()), 16295);
					doc.fireUndoableEditUpdate(tae);
				}
				float x = t.getX();
				if (doc.getAttributeStyleManager().getTextDirection(doc.getSection(t.getStartOffset())) == 0)
					t.setX(x - detalX);
			}
		}

	}

	
	public void rejustRowHeight(float detalY, int rowIndex) {
		float rowHeight = getRowHeightForGrid(rowIndex);
		// An unset height of 0 or less is treated as 22 before detalY is added, so an unset row
		// with detalY 5 becomes 27. The new height is applied only if it is positive.
		rowHeight = rowHeight > 0 ? rowHeight : 22;
		rowHeight = rowHeight + detalY;
		if (rowHeight > 0) {
			setRowHeightForGrid(rowIndex, rowHeight);
		}
	}
	
	@Override
	public int rejustTableAfterPaste(Document2 doc, int offset) {
		// Only the row at index 0 is scanned. Each empty cell gets one offset inserted at its
		// start, with its undo edit fired first, then an empty element placed there; the returned
		// offset grows by one for each insertion.
		RowElement row = getRow(0);
		int count = row.getChildrenCount();
		ElementContainer cell;
		long cellSart;
		DoorsRecord sheet = TableUtils.getSheetRecord(getSheetID(), doc);
		for (int i = 0; i < count; i++) {
			cell = row.getCell(i);
			if (cell.isEmpty()) {
				cellSart = cell.getStartOffset();
				if (doc.getUndoFlag()) {
					OffsetEdit oe = new OffsetEdit(doc, cellSart, 1,
							0);
					doc.fireUndoableEditUpdate(oe);
				}
				doc.insertOffset(cellSart, 1, true);
				cell.setValue((Object)FloatView.insertEmptyElement(sheet, doc, cellSart, null, null));
				offset++;
			}
		}
		return offset;
	}
	
	@Override
	public void removeCells(Document2 doc, long[] cellSw, boolean delRow) {
		FloatView.removeCellsFrom(doc, cellSw, delRow);
	}

	@Override
	public void removeRows(Document2 doc, long[] rowSw) {
		FloatView.removeRowsFrom(doc, rowSw);
	}

	@Override
	public void replace(Document2 doc, int index, int len, TableElement[] chd, DocumentEvent eve, DocumentEvent eve2) {
		// Removed rows are gathered before anything changes, so the undo edit and the change event
		// can both carry them; when len is 0, removed stays null.
		TableElement[] removed = null;
		if (len > 0) {
			removed = new TableElement[len];
			int count = index;
			for (int i = 0; i < len; i++) {
				removed[i] = getRow(count);
				count++;
			}
			if (doc.getUndoFlag() && eve2 != null) {
				ReplaceCellsEdit edit = new ReplaceCellsEdit(this, index, removed, false, 1, eve2);
				doc.fireUndoableEditUpdate(edit);
			}
			len = removed.length;
			for (int i = 0; i < len; i++) {
				// Removing at the same index len times works because each removal shifts the next
				// row down into index.
				rows.remove(index);
			}
		}
		if (chd != null && chd.length > 0) {
			len = chd.length;	
			if (doc.getUndoFlag() && eve2 != null) {
				ReplaceCellsEdit edit = new ReplaceCellsEdit(this, index, chd, true, 1, eve2);
				doc.fireUndoableEditUpdate(edit);
			}
			// Inserting in reverse at one index keeps chd's order: [a, b, c] is added as c, b, a,
			// which leaves a, b, c.
			for (int i = len; i > 0; i--) { 
				rows.add(index, (RowElement)chd[i - 1]);
			}
		}
		
		if (eve != null) {
			eve.addChange(new TableChangeEvent(this, this, index, chd, removed, 256));
		}
	}

	@Override
	public void replace(Document2 doc, int index, int len, RowElement[] chd, boolean undo) {
		// Undo edits are fired only when the document's undo flag and the undo argument are both
		// true. A null rows list is created first, and a null chd means removal only.
		if (doc.getUndoFlag() && undo && len > 0) {
			RowElement[] removed = new RowElement[len];
			for (int i = 0; i < len; i++) {
				removed[i] = getRow(index + i);
			}
			ReplaceCellsEdit edit = new ReplaceCellsEdit(this, index, removed, false, 1, null);
			doc.fireUndoableEditUpdate(edit);
		}
		if (rows == null) {
			rows = new ArrayList<RowElement>();
		}
		for (int i = 0; i < len; i++) {
			rows.remove(index);
		}
		if (chd == null) {
			return;
		}
	
		if (doc.getUndoFlag() && undo) {
			ReplaceCellsEdit edit = new ReplaceCellsEdit(this, index, chd, true, 1, null);
			doc.fireUndoableEditUpdate(edit); 
		}
		len = chd.length;
		for (int i = len; i > 0; i--) {
			rows.add(index, chd[i - 1]);
		}
	}
	
	@Override
	public void setAllowOverlap(boolean flag) {
		// Booleans are stored as 1 or 0, which is what isAllowOverlap compares against.
		others = CellRangeUtils.setIntKeep(others, 16303, (flag ? 1 : 0), false);
	}

	@Override
	public void setAnchorLock(boolean isAnchorLock) {
		others = CellRangeUtils.setIntKeep(others, 16302, (isAnchorLock ? 1 : 0), false);
	}

	@Override
	public void setColumnWidthForGrid(int columnIndex,  float width) {
		// Uses the sheet field, so setDocument must already have bound it.
		FloatView.setColumnWidthGrid(doc, sheet, columnIndex, width);
	}
	
	@Override
	public void setColumnWidthForView(int columnIndex, float width) {
		FloatView.setColumnWidthView(sheet, columnIndex, width);
	}
	
	public void setColumnWidthForView(int columnIndex, float width, boolean user) {
		// When user is false, nothing changes.
		if (user) {
			FloatView.setColumnWidthView(sheet, columnIndex, width);
		}
	}

	@Override
	public void setCoordinateState(byte s) {
		coordinateState = s;
	}

	@Override
	public void setDocument(Document2 document) {
		doc = document;
		// Binding a document also resolves the sheet at once, which the width, height and ratio
		// methods depend on.
		sheet = TableUtils.getSheetAt(doc, sheetID);
	}

	@Override
	public void setElement(Paragraph start) {
		this.elem = start;
	}

	@Override
	public void setEndCol(int endCol) {
		this.endCol = endCol;
	}

	public void setEndOffset(long endOffSet) {
		// Writes the stored field only; getEndOffset still computes its value from the rows.
		this.endOffset = endOffSet;
	}

	public void setEndPosition(int endPosition) {
		this.endPosition = endPosition;
	}

	@Override
	public void setEndRow(int endRow) {
		this.endRow = endRow;
	}

	@Override
	public void setHorAlignTo(byte value) {
		others = CellRangeUtils.setIntKeep(others, 16298,
				value, false);
	}

	@Override
	public void setHorAlignType(byte value) {
		others = CellRangeUtils.setIntKeep(others, 16297, value,
				false);
	}

	@Override
	public void setIndex(int index) {
	}
	
	public void setLabelWH(float w, float h, float xd, float yd) {
		FloatView.setLabelBox(this, w, h, xd, yd);
	}

	@Override
	public void setLayoutType(byte isTable) {
		others = CellRangeUtils.setIntKeep(others, 16305, isTable, false);
	}

	@Override
	public void setLevelDown(float levelDown) {
		others = CellRangeUtils.setFloatKeep(others, 16308, levelDown,
				false);
	}

	@Override
	public void setLevelLeft(float levelLeft) {
		others = CellRangeUtils.setFloatKeep(others, 16309, levelLeft,
				false);
	}

	@Override
	public void setLevelRight(float levelRight) {
		others = CellRangeUtils.setFloatKeep(others, 16310, levelRight,
				false);
	}

	@Override
	public void setLevelUp(float levelUp) {
		others = CellRangeUtils.setFloatKeep(others, 16307, levelUp, false);
	}

	@Override
	public void setMovedByText(boolean isMovedByText) {
		others = CellRangeUtils.setIntKeep(others, 16301,
				(isMovedByText ? 1 : 0), false);
	}

	@Override
	public void setOldOffset(long oldOffset) {
		startOffset = oldOffset;
	}

	@Override
	public void setPageX(float pageX) {
		this.pageX = pageX;
	}

	@Override
	public void setPageY(float pageY) {
		this.pageY = pageY;
	}

	@Override
	public void setParent(TableElement parent) {
	}

	@Override
	public void setPositionID(int id) {
		others = CellRangeUtils.setIntKeep(others, 16311, id, false);
	}

	public void setRange(CellRange range) {
		this.range = range;
	}

	public void setRangeWidth(int firstColumn, int count, float cx) {
		// Spreads cx over the columns in proportion to their widths, using the total taken before
		// the loop. Widths 20 and 30 with cx 10 become 24 and 36.
		float width = getRangeWidth(firstColumn, count);
		int end = firstColumn + count - 1;
		float w = 0.0f;
		for (int i = firstColumn; i <= end; i++) {
			w = getColumnWidthForGrid(i);
			setColumnWidthForGrid(i, w + w / width * cx);
		}
	}

	public void setRaopai(Document2 doc) {
		STAttrStyleManager manager = doc.getAttributeStyleManager();

		// Marks the table attributes as merged, which isSurrounded reads back.
		getTableAttr().setMerged(true);
		SimpleAttributeSet sa = new SimpleAttributeSet();
		manager.setNeedRaoPai(sa, true);

		if (doc.getUndoFlag()) {
			// The element's old flag is read before applyAttributes changes it, so the undo edit
			// holds the earlier value.
			boolean value = manager.isNeedRaoPai(((TextRangeElement) getElement()).getAttributes());

			ShapeInsertEdit edit = new ShapeInsertEdit(doc, this, (TextRangeElement) getElement(), value, true);

			doc.fireUndoableEditUpdate(edit);
		}

		((TextRangeElement) getElement()).applyAttributes(sa, doc.getAuxSheet());
		FloatView.refreshRaopai(this);
	}

	protected void setRatio() {
		// Writes pixelsPerPoint to (203, 28) only when nothing is stored yet, so an existing value
		// is kept. setX and setY call this before storing a coordinate.
		if (sheet != null) {
			DoorsRecord record = sheet.getRecord();
			Object o = record.getValue(203, 28);
			if (o == null) {
				record.setValue(203, 28,  MeasureUtil.pixelsPerPoint);
			}
		}
	}
	/**
	 * 设置行高。
	 */
	@Override
	public void setRowHeightForGrid(int rowIndex,  float height) {
		FloatView.setRowHeightGrid(doc, sheet, rowIndex, height);
	}
	
	public void setRowHeightForView(int rowIndex, float height) {
		FloatView.setRowHeightView(sheet, rowIndex, height);
	}

	public void setRows(ArrayList<RowElement> rows) {
		// Keeps the given list itself, so later changes through replace affect the caller's list.
		this.rows = rows;
	}

	@Override
	public void setSheetID(int sheetID) {
		this.sheetID = sheetID;
	}

	@Override
	public void setStartCol(int startCol) {
		this.startCol = startCol;
	}
	
	@Override
	public void setStartOffset(long startOffSet) {
		this.startOffset = startOffSet;
	}
	
	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}
	
	@Override
	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}

	@Override
	public void setTableAttr(TableAttributes attr) {
		tableAttr = attr;
	}

	@Override
	public void setTableLayout(boolean isLayout) {
		others = CellRangeUtils.setIntKeep(others, 16304, (isLayout ? 1 : 0), false);
	}

	@Override
	public void setTempData(Document2 doc, Paragraph start) {
		// The order matters: setDocument binds the sheet before rows are built, and setTableAttr
		// must come before getTableAttr().setAutoFitType.
		setDocument(doc);
		setTableAttr((TableAttributes)new TableStyleModel(this));
		setElement(start);
		createRowsForPaste();
		getTableAttr().setAutoFitType((byte) 3);
		TableUtils.addTableToList(doc, this); // choice: twin TableCell (attaching a table with no document: setDocument, setElement, setTableAttr, createRows, then the document's table list takes it); SheetNode calls setTempData under the same getDocument() == null test
	}

	@Override
	public void setVerAlignTo(byte value) {
		others = CellRangeUtils.setIntKeep(others, 16300,
				value, false);
	}

	@Override
	public void setVerAlignType(byte value) {
		others = CellRangeUtils.setIntKeep(others, 16299, value,
				false);
	}

	@Override
	public void setWrapTextType(byte isWrap) {
		others = CellRangeUtils.setIntKeep(others, 16306, isWrap,
				false);
	}

	@Override
	public void setX(float x) {
		setRatio();
		others = CellRangeUtils.setFloatKeep(others, 16295, x, false);
	}

	@Override
	public void setY(float y) {
		setRatio();
		others = CellRangeUtils.setFloatKeep(others, 16296, y, false);
	}

	@Override
	public long splitTable(Document2 doc, long position, boolean immediate) {
		return FloatView.splitTableAt(doc, this, position, immediate, true);
	}
	
	@Override
	public String toString() {
		// Shows the row list's own string form.
		return rows.toString();
	}
}
