/*
 * A table cell that sits in a RowElement and covers a CellRange of grid rows and columns on the
 * sheet named by its sheet id. Its value is either null, for an empty grid position, or a
 * ComposeElement naming the paragraph rows that hold its text. The cell's offsets come from the
 * first and last of those paragraphs. An empty cell takes the start offset of the next cell, or,
 * for the resolved offsets, the offsets of the nearest cell with content above it. fillOffsets
 * rewrites paragraph positions and recurses into nested tables. Value changes record a
 * CellValueEdit whenever the document's undo flag is set.
 */
package emo.table.model;

import emo.book.model.CellAttribute;
import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableElement;
import app.table.model.TableModel;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.Paragraph;
import app.doors.CellRange;
import emo.doors.undo.Edit;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.TextRangeElement;
import emo.sheet.Cell;
import emo.wp.funcs.FUtilities;
import emo.wp.model.WPDocument;

import java.util.ArrayList;

public class TableCell implements ElementContainer {

    /**
     * Attribute model of this cell, created in the two-argument constructor that every other full
     * constructor chains to, and released in dispose.
     */
    private CellAttrModel state;
    private Document2 document;
    /**
     * Null marks an empty position. The offset and paragraph methods cast any other value to
     * ComposeElement.
     */
    private Object value;
    /**
     * Set to -1 by the constructors unless an index is passed, and changed by setIndex. getIndex
     * does not read it; it searches the parent row instead.
     */
    private int index;
    /**
     * Grid rows and columns the cell covers. The start row and start column address its sheet cell
     * for values and attributes.
     */
    private CellRange range;
    /**
     * Sheet holding the cell's paragraphs, copied from the parent row.
     */
    private int sheetId;
    private RowElement parentRow;

    public TableCell() {
    }

    /**
     * The document and the sheet id come from the parent row, so parent must not be null.
     */
    public TableCell(RowElement parent, CellRange range) {
        this.parentRow = parent;
        this.range = range;
        this.document = parent.getDocument();
        this.sheetId = parent.getSheetID();
        this.index = -1;
        this.state = new CellAttrModel(this);
    }

    public TableCell(RowElement parent, CellRange range, int index) {
        this(parent, range);
        this.index = index;
    }

    public TableCell(RowElement parent, CellRange range, Object value) {
        this(parent, range);
        this.value = value;
        this.index = -1;
    }

    public TableCell(RowElement parent, CellRange range, Object value, int index) {
        this(parent, range, value);
        this.index = index;
    }

    /**
     * Reads the paragraph at the element's first paragraph row, column 0, and returns its start
     * offset. Returns -1 when that row holds no paragraph or when any exception is thrown, for
     * example by the cast.
     */
    private long startOffsetOf(ComposeElement element) {
        long startOffset = -1;
        try {
            Document2 doc = this.document;
            Paragraph para = (Paragraph) element.getSheet().getRaw(element.getStartParaRow(doc), 0);
            if (para == null) {
                return -1;
            }
            startOffset = para.getStartOffset(doc);
        } catch (Exception e) {
        }
        return startOffset;
    }

    /**
     * Used by getCellValue so that a number written with one of these currency signs in front
     * still parses as a number.
     */
    private boolean isCurrencySymbol(char ch) {
        if (ch == '₣' || ch == '₤' || ch == '₧' || ch == '￡' || ch == '￥' || ch == '₪' || ch == '₫' || ch == '€') {
            return true;
        }
        return false;
    }

    /**
     * Returns false without a document or without handler 1. Otherwise it returns true when the
     * handler reports an overlap at offset, or finds link ranges in the auxiliary sheet between
     * offset and offset + length.
     */
    private boolean hasPasteLink(Document2 doc, long offset, long length) {
        if (doc == null) {
            return false;
        }
        if (!doc.existHandler(1)) {
            return false;
        }
        emo.wp.pastelink.LinkRangeHandler handler = (emo.wp.pastelink.LinkRangeHandler) doc.getHandler(1);
        if (handler.overlapsLinkRange(new long[]{0x01, 0x00, offset, length})) {
            return true;
        }
        Object ranges = handler.findLinkRangesInRange(doc.getAuxSheet(), offset, offset + length);
        if (ranges != null) {
            return true;
        }
        return false;
    }

    /**
     * The end paragraph row is exclusive, so the paragraph one row before it is read: for rows 4
     * up to 7 it reads row 6. Returns that paragraph's end offset, or -1 on no paragraph or any
     * exception.
     */
    private long endOffsetOf(ComposeElement element) {
        long endOffset = -1;
        try {
            Document2 doc = this.document;
            Paragraph para = (Paragraph) element.getSheet().getRaw(element.getEndParaRow(doc) - 1, 0);
            if (para == null) {
                return -1;
            }
            endOffset = para.getEndOffset(doc);
        } catch (Exception e) {
        }
        return endOffset;
    }

    @Override
    public CellAttrModel getHandler() {
        return this.state;
    }

    /**
     * Lays the cell's paragraphs out from offset, walking its paragraph rows from start to end,
     * end excluded. A plain paragraph starts at the running offset, which then moves by its row
     * length: with offset 100 and row lengths 5 and 3 the paragraphs become 100..105 and 105..108.
     * A paragraph belonging to a table instead fills every cell of that table recursively. Does
     * nothing for an empty cell or for a value that is not a ComposeElement.
     */
    @Override
    public void fillOffsets(long offset) {
        Object value = this.value;
        if (value == null || !(value instanceof ComposeElement)) {
            return;
        }
        ComposeElement compose = (ComposeElement) value;
        Document2 doc = this.document;
        int startIndex = compose.getStartParaRow(doc);
        int stopIndex = compose.getEndParaRow(doc);
        long currentOffset = offset;
        app.doors.DoorsRecord sheet = emo.interfacekit.table.TableUtils.getSheetRecord(this.sheetId, doc);
        while (startIndex < stopIndex) {
            TextRangeElement mark = (TextRangeElement) emo.wp.model.AuxSheetUtil.getParagraph(sheet, startIndex, 0);
            if (mark == null) {
                // A row without a paragraph is skipped without moving the offset.
                startIndex += 1;
                continue;
            }
            TableModel table = emo.interfacekit.table.TableUtils.getTableOfParagraph(mark, doc);
            if (table != null) {
                // A table without a document has not been attached yet. Attaching it only then
                // keeps a table met again from being added to the table list twice.
                if (table.getDocument() == null) {
                    table.setDocument(doc);
                    table.setElement(mark);
                    table.setTableAttr(new TableStyleModel(table));
                    table.createRows();
                    ((WPDocument) doc).getTableList().add(table);
                }
                app.doors.DoorsRecord currTable = emo.interfacekit.table.TableUtils.getSheetRecord(table.getSheetID(), doc);
                emo.interfacekit.table.TableUtils.setupTableSheet(table.getSheetID(), doc); // twin: TableUtils.registerTable/loadTable and TableModelOps attach a table with the same steps and link its sheet (currTable) to the aux sheet here
                for (int i = 0, count = table.getRowCount(); i < count; i++) {
                    RowElement row = table.getRow(i);
                    int size = row.getChildrenCount();
                    int j = 0;
                    while (j < size) {
                        TableCell cell = (TableCell) row.getChild(j);
                        cell.fillOffsets(currentOffset);
                        // Each cell's length is read after its own fill, so the next cell starts
                        // where this one ended.
                        currentOffset += cell.getEndOffset() - cell.getStartOffset();
                        j++;
                    }
                }
            } else {
                mark.resetStartPos(currentOffset);
                currentOffset += emo.simpletext.model.ElementTreeUtil.rowLength(doc, sheet, startIndex);
                mark.setEndPos(currentOffset);
            }
            startIndex += 1;
        }
    }

    @Override
    public void setRange(CellRange range) {
        this.range = range;
    }

    /**
     * Writes the attribute into the sheet at the range's start row and start column.
     */
    public void setCell(CellAttribute cell) {
        emo.interfacekit.table.TableUtils.getSheetAt(this.document, this.sheetId).setCellAttribute(this.range.getStartRow(), this.range.getStartColumn(), (Cell) cell);
    }

    /**
     * Keeps the value in the cell, with undo, and then writes the same value to the sheet at the
     * range's top-left position.
     */
    @Override
    public void setValue(Object value) {
        this.setValueWithUndo(value);
        TableModelOps.setCellValue(this.document, this.sheetId, this.range.getStartRow(), this.range.getStartColumn(), value);
    }

    /**
     * Adds the edit to the caller's edit instead of firing it, so that several value changes can
     * undo as one step. The edit is built before the assignment so that it still holds the old
     * value.
     */
    public void setValueRecorded(Object value, Edit undoableEdit) {
        Document2 doc = this.document;
        if (doc.getUndoFlag()) {
            undoableEdit.addEdit(new emo.table.model.undo.CellValueEdit(this, this.value, value));
        }
        this.value = value;
    }

    @Override
    public boolean containsColumn(int columnIndex) {
        // Both ends are inclusive: a range over columns 2..4 contains 2, 3 and 4.
        return columnIndex >= this.range.getStartColumn() && columnIndex <= this.range.getEndColumn();
    }

    @Override
    public Object getValue() {
        return this.value;
    }

    /**
     * The edit is created before the assignment so that it captures the old value along with the
     * new one.
     */
    @Override
    public void setValueWithUndo(Object value) {
        Document2 doc = this.document;
        if (doc.getUndoFlag()) {
            doc.fireUndoableEditUpdate(new emo.table.model.undo.CellValueEdit(this, this.value, value));
        }
        this.value = value;
    }

    /**
     * An empty cell counts as spanning. A cell with content spans when its range covers more than
     * one row or more than one column.
     */
    @Override
    public boolean isSpanning() {
        if (this.value == null) {
            return true;
        }
        return this.range.getRowCount() > 1 || this.range.getColumnCount() > 1;
    }

    /**
     * Half-open range: the end offset itself is outside. For an empty cell start and end are the
     * same offset, so it contains none.
     */
    @Override
    public boolean containOffset(long offset) {
        return offset >= getStartOffset() && offset < getEndOffset();
    }

    @Override
    public boolean isNotEmpty() {
        return !this.isEmpty();
    }

    /**
     * After this call range, state and document are null, so methods that read them throw
     * NullPointerException; dispose must come last.
     */
    @Override
    public void dispose() {
        this.parentRow = null;
        this.range = null;
        this.state.release();
        this.state = null;
        this.document = null;
        this.value = null;
    }

    @Override
    public boolean isEmpty() {
        return this.value == null;
    }

    /**
     * Compares by identity with the row's last child, so the parent row must have at least one
     * child.
     */
    @Override
    public boolean isLastChild() {
        return this.parentRow.getChild(parentRow.getChildrenCount() - 1) == this;
    }

    /**
     * True for an empty cell. For ComposeElement content it is true only for one paragraph row
     * whose row length is at most 1. Any other kind of value also gives true.
     */
    @Override
    public boolean isSimple() {
        if (this.isEmpty()) {
            return true;
        }
        if (this.value != null && this.value instanceof ComposeElement) {
            ComposeElement element = (ComposeElement) this.value;
            Document2 doc = this.document;
            int start = element.getStartParaRow(doc);
            int end = element.getEndParaRow(doc);
            if ((end - 1) > start) {
                return false;
            }
            if (emo.simpletext.model.ElementTreeUtil.rowLength(doc, element.getSheet(), start) > 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts the paragraphs that getParagraphs gathers, so it depends on that list's contents.
     */
    @Override
    public int getChildrenCount() {
        return this.getParagraphs().size();
    }

    @Override
    public Document2 getDocument() {
        return this.document;
    }

    @Override
    public int getElemIndex(Document2 doc, long offset) {
        throw new UnsupportedOperationException();
    }

    /**
     * For content, the end of its last paragraph. For an empty cell, the start of the next cell,
     * which equals its own start, so it spans no offsets. Returns -1 when there is no next cell.
     * Runs of empty cells recurse through getStartOffset until a cell with content is found.
     */
    @Override
    public long getEndOffset() {
        Object value = this.value;
        if (value != null && value instanceof ComposeElement) {
            return this.endOffsetOf((ComposeElement) value);
        }
        ElementContainer next = this.getNextCell();
        if (next != null) {
            return next.getStartOffset();
        }
        return -1;
    }

    /**
     * Found by searching the parent row's children, so it stays right after cells are added or
     * removed; -1 when the row does not list this cell.
     */
    @Override
    public int getIndex() {
        return parentRow.getChildren().indexOf(this);
    }

    @Override
    public TableElement getParent() {
        return this.parentRow;
    }

    @Override
    public CellRange getRange() {
        return this.range;
    }

    @Override
    public int getSheetID() {
        return this.sheetId;
    }

    @Override
    public long getStartOffset() {
        Object value = this.value;
        if (value != null && value instanceof ComposeElement) {
            return this.startOffsetOf((ComposeElement) value);
        }
        ElementContainer next = this.getNextCell();
        if (next != null) {
            return next.getStartOffset();
        }
        return -1;
    }

    @Override
    public int getType() {
        return 2;
    }

    /**
     * Sums the grid column widths from start to end column. For a percent-width table the sum
     * becomes a percentage: columns 30 and 20 in a table of width 200 give 25.
     */
    @Override
    public float getWidth() {
        int start = this.range.getStartColumn();
        int end = this.range.getEndColumn();
        TableModel table = (TableModel) this.parentRow.getParent();
        float width = 0;
        while (start <= end) {
            width += table.getColumnWidthForGrid(start);
            start += 1;
        }
        return table.getTableAttr().isPercentWidth() ? width * 100 / table.getWidth() : width;
    }

    /**
     * Returns this cell when it has content. Otherwise it climbs the grid column of its start
     * column one row at a time. It stops at a cell with content, a null cell or row 0, and returns
     * that cell, which can still be empty at row 0.
     */
    @Override
    public ElementContainer findFirstEmpty() {
        if (this.isNotEmpty()) {
            return this;
        }
        TableModel table = (TableModel) this.parentRow.getParent();
        int rowIndex = this.parentRow.getIndex();
        int columnIndex = this.range.getStartColumn();
        ElementContainer cell = this;
        // walk upwards in the same grid column while the cells are empty
        while (cell != null && cell.isEmpty() && rowIndex > 0) {
            rowIndex -= 1;
            cell = table.getCellForGrid(rowIndex, columnIndex);
        }
        return cell;
    }

    /**
     * Casts the row's parent to FTModel and adds the content's paragraphs to the list it returns
     * from getParaList. A non-null value must be a ComposeElement here.
     */
    @Override
    public ArrayList<Paragraph> getParagraphs() {
        FTModel document = (FTModel) this.parentRow.getParent();
        ArrayList<Paragraph> list = document.getParaList();
        Object value = this.value;
        if (value != null) {
            ComposeElement compose = (ComposeElement) value;
            Document2 doc = this.document;
            int start = compose.getStartParaRow(doc);
            int end = compose.getEndParaRow(doc);
            app.doors.DoorsRecord sheet = emo.interfacekit.table.TableUtils.getSheetRecord(this.getSheetID(), doc);
            while (start < end) {
                TextRangeElement mark = (TextRangeElement) emo.wp.model.AuxSheetUtil.getParagraph(sheet, start, 0);
                list.add(mark);
                start += 1;
            }
        }
        return list;
    }

    /**
     * An empty cell takes the start of the nearest cell with content above it in the same column,
     * not of the next cell. An empty cell in row 2 under a two-row cell from row 1 resolves to
     * that cell's start.
     */
    @Override
    public long getResolvedStartOffset() {
        Object value = this.value;
        if (value != null && value instanceof ComposeElement) {
            return this.startOffsetOf((ComposeElement) value);
        }
        ElementContainer next = this.findFirstEmpty();
        if (next != null) {
            return next.getStartOffset();
        }
        return -1;
    }

    /**
     * The end counterpart of getResolvedStartOffset, using the found cell's end offset.
     */
    @Override
    public long getResolvedEndOffset() {
        Object value = this.value;
        if (value != null && value instanceof ComposeElement) {
            return this.endOffsetOf((ComposeElement) value);
        }
        ElementContainer next = this.findFirstEmpty();
        if (next != null) {
            return next.getEndOffset();
        }
        return -1;
    }

    /**
     * True when any paragraph of the content carries a table marker, that is, when a table is
     * nested in the cell. False for an empty cell.
     */
    @Override
    public boolean isMerged() {
        Object value = this.value;
        if (value != null) {
            ComposeElement compose = (ComposeElement) value;
            Document2 doc = this.document;
            int startIndex = compose.getStartParaRow(doc);
            int stopIndex = compose.getEndParaRow(doc);
            app.doors.DoorsRecord sheet = emo.interfacekit.table.TableUtils.getSheetRecord(this.sheetId, doc);
            while (startIndex < stopIndex) {
                TextRangeElement mark = (TextRangeElement) emo.wp.model.AuxSheetUtil.getParagraph(sheet, startIndex, 0);
                if (emo.interfacekit.table.TableUtils.hasTableMarker(mark, doc)) {
                    return true;
                }
                startIndex += 1;
            }
        }
        return false;
    }

    /**
     * Returns null when isMerged is false; getTables turns that null into an empty list. Otherwise
     * it loads the table of each marker paragraph, in paragraph order.
     */
    @Override
    public ArrayList<TableModel> getMergedCells() {
        if (!this.isMerged()) {
            return null;
        }
        ArrayList<TableModel> list = new ArrayList<>();
        Object value = this.value;
        if (value != null) {
            ComposeElement compose = (ComposeElement) value;
            Document2 doc = this.document;
            int startIndex = compose.getStartParaRow(doc);
            int stopIndex = compose.getEndParaRow(doc);
            app.doors.DoorsRecord sheet = emo.interfacekit.table.TableUtils.getSheetRecord(this.sheetId, doc);
            while (startIndex < stopIndex) {
                TextRangeElement mark = (TextRangeElement) emo.wp.model.AuxSheetUtil.getParagraph(sheet, startIndex, 0);
                if (emo.interfacekit.table.TableUtils.hasTableMarker(mark, doc)) {
                    TableModel table = emo.interfacekit.table.TableUtils.loadTableOfParagraph(mark, doc);
                    list.add(table);
                }
                startIndex += 1;
            }
        }
        return list;
    }

    /**
     * Removes the cell's text but keeps its paragraphs. It then deletes the sheet value when the
     * attribute model says one is held. An empty cell is left alone.
     */
    @Override
    public void clearContent() {
        if (this.isNotEmpty()) {
            if (this.state.isParagraphBased()) {
                ArrayList<Paragraph> list = this.getParagraphs();
                int size = list.size();
                // The paragraph list is fixed before any removal. Each paragraph's offset is read
                // just before its own removal, after the earlier removals have moved it.
                Paragraph[] array = new TextRangeElement[size];
                list.toArray(array);
                for (int i = 0; i < size; i += 1) {
                    TextRangeElement paragraph = (TextRangeElement) array[i];
                    Document2 doc = this.document;
                    long startOffset = paragraph.getStartOffset(doc);
                    long length = paragraph.getLength(doc);
                    // Removing length - 1 keeps each paragraph's last character, so the paragraph
                    // itself stays.
                    doc.remove(startOffset, length - 1);
                }
                if (this.state.hasValue()) { // choice: the cell holds its value in the sheet (hasValue, set by FloatTableEditor after putValue); getCellValue then reads the sheet
                    TableModelOps.deleteCell((TableModel) this.parentRow.getParent(), this);
                }
            } else {
                // The same rule for the whole cell: everything from the start up to, but not
                // including, the last offset before the end.
                long start = this.getStartOffset();
                this.document.remove(start, this.getEndOffset() - start - 1);
                if (this.state.hasValue()) { // choice: the cell holds its value in the sheet (hasValue, set by FloatTableEditor after putValue); getCellValue then reads the sheet
                    TableModel table = (TableModel) this.parentRow.getParent();
                    TableModelOps.deleteCell(table, this);
                }
            }
        }
    }

    /**
     * The last cell of a row continues with the first cell of the following row. Returns null when
     * the parent row is empty.
     */
    @Override
    public ElementContainer getNextCell() {
        RowElement row;
        int index;
        if (this.isLastChild()) {
            if (this.parentRow.isEmpty()) {
                return null;
            }
            TableModel table = (TableModel) this.parentRow.getParent();
            row = table.getRow(this.parentRow.getIndex() + 1);
            index = 0;
        } else {
            row = this.parentRow;
            index = this.getIndex() + 1;
        }
        return row.getChild(index);
    }

    /**
     * Looks only within the row: the first cell returns null.
     */
    @Override
    public ElementContainer getPreviousCell() {
        int index = this.getIndex();
        return index >= 1 ? this.parentRow.getChild(index - 1) : null;
    }

    /**
     * Without a sheet value, reads the cell's text without its last character and strips one
     * leading currency sign. It then parses the text with the default locale's NumberFormat.
     * "€12.5" gives 12.5 as a double, "abc" stays "abc", and empty text fails charAt, so "" is
     * returned.
     */
    @Override
    public Object getCellValue() {
        if (this.state.hasValue()) { // choice: the cell holds its value in the sheet (hasValue, set by FloatTableEditor after putValue); getCellValue then reads the sheet
            int row = this.range.getStartRow();
            int col = this.range.getStartColumn();
            return TableModelOps.getCellValue(this.document, this.sheetId, row, col);
        } else {
            long start = this.getStartOffset();
            String text = this.document.getTextString(start, this.getEndOffset() - start - 1);
            Number number = null;
            try {
                char prefix = text.charAt(0);
                String nums = isCurrencySymbol(prefix) ? text.substring(1) : text;
                // NumberFormat parses a leading number and ignores the rest, so "12abc" gives
                // 12.0.
                number = java.text.NumberFormat.getInstance().parse(nums);
            } catch (Exception e) {
            }
            return number != null ? number.doubleValue() : text;
        }
    }

    /**
     * The same column sum as getWidth, never converted to a percentage.
     */
    @Override
    public float getRawWidth() {
        int start = this.range.getStartColumn();
        int end = this.range.getEndColumn();
        TableModel table = (TableModel) this.parentRow.getParent();
        float width = 0;
        while (start <= end) {
            width += table.getColumnWidthForGrid(start);
            start += 1;
        }
        return width;
    }

    /**
     * Sums the heights of the grid rows covered by the range, as getRawWidth sums its columns.
     */
    @Override
    public float getHeight() {
        int start = this.range.getStartRow();
        int end = this.range.getEndRow();
        TableModel table = (TableModel) this.parentRow.getParent();
        float height = 0;
        while (start <= end) {
            height += table.getRowHeightForGrid(start);
            start += 1;
        }
        return height;
    }

    @Override
    public void replace(Document2 doc, int offset, int length, TableElement[] elements, DocumentEvent left, DocumentEvent right) {
        throw new UnsupportedOperationException();
    }

    /**
     * True when any paragraph has attribute -311 equal to 0, 1, 2 or -48, when a field starts and
     * ends in different paragraphs, or when hasPasteLink finds a link. All three checks run in
     * that order, and the first hit returns.
     */
    @Override
    public boolean hasFormattedContent() {
        ArrayList<Paragraph> list = this.getParagraphs();
        int size = list.size();
        for (int i = 0; i < size; i += 1) {
            int index = this.document.getAttributeStyleManager().getAttribute(list.get(i).getAttributes(), -311);
            if (index == 0 || index == 1 || index == 2 || index == -48) {
                return true;
            }
        }
        long start = this.getStartOffset();
        long end = this.getEndOffset();
        TextSegment[] marks = FUtilities.getAllFields(this.document, start, end);
        if (marks != null) {
            for (int i = 0, count = marks.length; i < count; i += 1) {
                long startOffset = marks[i].getStartOffset(this.document);
                long endOffset = marks[i].getEndOffset(this.document);
                // Comparing the paragraphs at the field's two ends finds fields that cross a
                // paragraph break.
                if (this.document.getParagraph(startOffset) != this.document.getParagraph(endOffset)) {
                    return true;
                }
            }
        }
        if (this.hasPasteLink(this.document, start, end)) {
            return true;
        }

        return false;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public void setParent(TableElement parent) {
        this.parentRow = (RowElement) parent;
    }

    /**
     * Reads the attribute from the sheet at the range's start row and start column.
     */
    public CellAttribute getCell() {
        return emo.interfacekit.table.TableUtils.getSheetAt(this.document, this.sheetId).getAttrAt(this.range.getStartRow(), this.range.getStartColumn());
    }

    /**
     * "F" for an empty cell. Otherwise "E(start,end)" for the last cell of a row and
     * "M(start,end)" for any other cell.
     */
    @Override
    public String toString() {
        if (this.isEmpty()) {
            return "F";
        } else if (this.isNotEmpty()) {
            return (isLastChild() ? "E(" : "M(") + this.getStartOffset() + "," + this.getEndOffset() + ")";
        }
        return "";
    }

    /** Any object a caller keeps with the cell (a cached layout or view). */
    private transient Object payload;

    @Override
    public void setPayload(Object payload) {
        this.payload = payload;
    }

    @Override
    public Object getPayload() {
        return payload;
    }

    /** The border lines of the cell, over the borders of its attribute model. */
    @Override
    public app.table.model.CellBorder getBorder() {
        return new TableCellBorder(getHandler());
    }

    @Override
    public void setCellRange(CellRange cellRange) {
        setRange(cellRange);
    }

    /** True when index names one of the cell's paragraphs. */
    @Override
    public boolean isIndexValid(int index) {
        return index >= 0 && index < getChildrenCount();
    }

    /** True for a cell over one grid position. */
    @Override
    public boolean isSingle() {
        return range != null && range.getRowCount() == 1 && range.getColumnCount() == 1;
    }

    /** The span packs the rows in the upper and the columns in the lower 32 bits. */
    @Override
    public void setSpan(long span) {
        if (range == null) {
            return;
        }
        // Span 0x0000000200000003 gives 2 rows and 3 columns. From row 1, column 4 the range then
        // ends at row 2, column 6. Counts below 1 are treated as 1.
        int rows = (int) (span >>> 32);
        int columns = (int) span;
        CellRange resized = (CellRange) range.clone();
        resized.setEndRow(range.getStartRow() + Math.max(rows, 1) - 1);
        resized.setEndColumn(range.getStartColumn() + Math.max(columns, 1) - 1);
        setRange(resized);
    }

    /** A covered cell is not drawn. */
    @Override
    public boolean isVisible() {
        return !isEmpty();
    }

    /** True when the cell has no content or its content holds no text. */
    @Override
    public boolean isBlank() {
        if (isEmpty()) {
            return true;
        }
        // For example, offsets 10 and 11 make the content a single position, so the cell is blank.
        long start = getStartOffset();
        long end = getEndOffset();
        return end - start <= 1;
    }

    @Override
    public long getLastOffset() {
        return getEndOffset();
    }

    @Override
    public long getFirstOffset() {
        return getStartOffset();
    }

    /** The first cell of the row. */
    @Override
    public ElementContainer getFirst() {
        return parentRow != null && parentRow.getChildrenCount() > 0 ? parentRow.getChild(0) : null;
    }

    /** The last cell of the row. */
    @Override
    public ElementContainer getLast() {
        return parentRow != null && parentRow.getChildrenCount() > 0 ? parentRow.getChild(parentRow.getChildrenCount() - 1) : null;
    }

    @Override
    public void clearCache() {
        payload = null;
    }

    /** A cell is locked when its table is. */
    @Override
    public boolean isLocked() {
        TableModel table = parentRow != null ? (TableModel) parentRow.getParent() : null;
        return table != null && table.getTableAttr() != null && table.getTableAttr().isLocked();
    }

    /** The tables nested in the cell; an empty list when there are none. */
    @Override
    public ArrayList<TableModel> getTables() {
        ArrayList<TableModel> tables = getMergedCells();
        return tables != null ? tables : new ArrayList<TableModel>();
    }

    @Override
    public Object getContent() {
        return value;
    }

    /** A cell is frozen when its table is. */
    @Override
    public boolean isFrozen() {
        TableModel table = parentRow != null ? (TableModel) parentRow.getParent() : null;
        return table != null && table.getTableAttr() != null && table.getTableAttr().isFrozen();
    }

    /** The cell that holds this cell's table, or null for a table at the top level. */
    @Override
    public ElementContainer getParentContainer() {
        // Goes two levels up, from the row to its table and from the table to its holder, and
        // keeps the holder only if it is a cell container.
        TableElement table = parentRow != null ? parentRow.getParent() : null;
        TableElement holder = table != null ? table.getParent() : null;
        return holder instanceof ElementContainer ? (ElementContainer) holder : null;
    }

    /** The cell's share of its row's width (0..1). */
    @Override
    public float getRatio() {
        // Each raw width is divided by the sum over the row: widths 30, 20 and 50 give this cell
        // 0.3 if it is the first one. Returns 0 without a parent, a range or any width.
        if (parentRow == null || range == null) {
            return 0;
        }
        float rowWidth = 0;
        for (int i = 0, n = parentRow.getChildrenCount(); i < n; i++) {
            rowWidth += parentRow.getChild(i).getRawWidth();
        }
        return rowWidth > 0 ? getRawWidth() / rowWidth : 0;
    }

    /** True when the cell is part of the table's marked (selected) cells. */
    @Override
    public boolean isMarked() {
        return marked;
    }

    private transient boolean marked;

    public void setMarked(boolean marked) {
        this.marked = marked;
    }
}
