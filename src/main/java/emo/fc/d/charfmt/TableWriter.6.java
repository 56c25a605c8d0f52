package emo.fc.d.charfmt;

import emo.book.model.CellAttribute;
import emo.api.book.LibSet;
import emo.book.model.SheetView;
import emo.api.book.Workbook;
import emo.i.build.BuildStore;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Paragraph;
import app.table.model.TableModel;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.fc.compound.DirEntry;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.CellUtil;
import emo.interfacekit.lookup.PackedTable;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import java.util.Hashtable;
import java.util.Vector;

@SuppressWarnings({"rawtypes","unchecked"})
public class TableWriter implements BuildStore {
    private Vector<IntArrayList> tableRows;
    private IntArrayList currentRow;
    private int tableCount;
    private int lastTableIndex;
    private AttributeSet2 pm;
    private long[] positionArray;
    private boolean[] flagArray;
    private Vector<Long> offsetList;
    protected DoorsRecord doors;
    private Vector<Paragraph> footNotes;
    private Vector<Paragraph> endNotes;
    private int footNoteCount;
    private int endNoteCount;
    private short[] footNoteNumbers;
    private short[] endNoteNumbers;
    private int[] footNotePositions;
    private int[] endNotePositions;
    private Paragraph firstTrackedRun;
    private boolean trackRuns;
    private boolean atLastRun;
    private Paragraph lastTrackedRun;
    private boolean splitNotes;
    private boolean inNote;
    private int state;
    private int footNoteIndex;
    private int endNoteIndex;
    protected int tableDepth;
    private WPDocument document;
    private Workbook docProps;
    private AttributeStyleManager fieldModel;
    private LibSet libSet;
    private TextStream ph;
    private WPBuffer wpBuffer;
    private RecordWriter recordWriter;
    private DirEntry dirEntry;
    private Hashtable<Integer, Integer> cellCountMap = new Hashtable<>();
    private Hashtable<Integer, Vector<IntArrayList>> elementMap = new Hashtable<>();
    private Vector<Integer> levels = new Vector<>(3);
    private long writeFrom = -1L;

    private void layoutText(final char[] array, long startOffset, final Paragraph para, final boolean isFootNote) {
        char[] rest = array;
        int length = array.length;
        final AttributeSet2 pm = para.getAttributes();
        final int noteTextType = this.fieldModel.getNoteTextType(pm);
        // Note boundaries are found only when splitting is on and the text is not already inside a
        // note. Otherwise the whole array is written as one run.
        if (this.splitNotes && !this.inNote) {
            int count = CellUtil.findBoundaryOffset(this.document, noteTextType, startOffset, length, isFootNote);
            // The loop writes one piece per boundary and stops when the boundary is 0 or goes past
            // the remaining length.
            while (length > 0 && count > 0 && count <= length) {
                final char[] part = CellUtil.subChars(rest, 0, count);
                Paragraph note;
                if (isFootNote) {
                    note = this.document.getFootNote(startOffset);
                }
                else {
                    note = this.document.getEndNote(startOffset);
                }
                if (note != null) {
                    if (isFootNote) {
                        this.footNotes.addElement(note);
                        // Records the output position of the note reference. footNotePositions and
                        // footNoteNumbers must have room at footNoteIndex.
                        this.footNotePositions[this.footNoteIndex] = this.ph.currentPosition();
                        if (noteTextType == 1) {
                            // The count is incremented before it is stored, so the first numbered
                            // footnote is 1. It is cast to short.
                            this.footNoteNumbers[this.footNoteIndex] = (short)++this.footNoteCount;
                            writeCharRun(para, pm, part, count, 1);
                        }
                        else {
                            writeCharRun(para, pm, part, count, 0);
                        }
                        this.footNoteIndex++;
                    }
                    else {
                        this.endNotes.addElement(note);
                        this.endNotePositions[this.endNoteIndex] = this.ph.currentPosition();
                        if (noteTextType == 1) {
                            // The count is incremented before it is stored, so the first numbered
                            // endnote is 1.
                            this.endNoteNumbers[this.endNoteIndex] = (short)++this.endNoteCount;
                            writeCharRun(para, pm, part, count, 1);
                        }
                        else {
                            writeCharRun(para, pm, part, count, 0);
                        }
                        this.endNoteIndex++;
                    }
                }
                else if (noteTextType == 1) {
                    writeCharRun(para, pm, part, count, 1);
                }
                else {
                    writeCharRun(para, pm, part, count, 0);
                }
                rest = CellUtil.skipChars(rest, count);
                startOffset += count;
                length -= count;
                count = CellUtil.findBoundaryOffset(this.document, noteTextType, startOffset, length, isFootNote);
            }
        }
        else if (noteTextType == 1) {
            writeCharRun(para, pm, array, length, 1);
        }
        else {
            writeCharRun(para, pm, array, length, 0);
        }
    }

    private void layoutSheetTable(Object[] parts) {
        this.tableCount++;
        this.tableDepth++;
        int tableIndex = PackedTable.lookup(((Paragraph) parts[0]).getOtherAttr(), 16048);
        if (tableIndex < 0 || tableIndex > this.doors.getLastIndex(89)) {
            return;
        }
        Object tableObject = this.doors.getObject(89, tableIndex);
        if (!(tableObject instanceof TableModel)) {
            return;
        }
        TableModel tableModel = (TableModel) tableObject;
        if (this.tableDepth == 1) {
            // The table is joined to the previous one only when the output already ends with a
            // table, both tables' paragraphs have the same wrap setting, and both tables have the
            // same cell style.
            if (this.ph.endsWithTable() && this.fieldModel.isNeedRaoPai(this.pm) == this.fieldModel.isNeedRaoPai((Paragraph) parts[0])
                    && this.isSameCellStyle(tableIndex, this.lastTableIndex)) {
                this.joinPreviousTable();
            }
            // These are updated only for top-level tables, so nested tables never become the join
            // candidate.
            this.lastTableIndex = tableIndex;
            this.pm = (Paragraph) parts[0];
            this.recordWriter.wrapText = this.fieldModel.isNeedRaoPai((Paragraph) parts[0]);
            this.recordWriter.textWrap = this.fieldModel.getTextWrap((Paragraph) parts[0]);
        }
        int sheetID = tableModel.getSheetID();
        if (this.docProps == null) {
            return;
        }
        SheetView sheet = this.docProps.getSheet(sheetID);
        if (sheet == null) {
            return;
        }
        DoorsRecord sheetRecord = sheet.getRecord();
        if (sheetRecord == null) {
            return;
        }
        if (this.libSet == null) {
            this.libSet = this.docProps.getLibSet();
        }
        Vector mergeList = null;
        // The list is cloned, which copies the Vector, so removing finished merges below leaves
        // the sheet's own list unchanged.
        if (sheet.getMergeList() != null) {
            mergeList = (Vector) sheet.getMergeList().clone();
        }
        final AttributeSet2 attributes = ((Paragraph) parts[0]).getAttributes();
        final int rowCount = tableModel.getRowCount();
        final int lastColumn = tableModel.getColCount() - 1;
        final int columnCount = lastColumn + 1;
        final short[] columnX = new short[columnCount];
        final int[] margins = CellUtil.getCellMargins(sheetRecord);
        // Both margins are averaged and scaled down by 50. For example, margins 300 and 500 give
        // 800 / 2 / 50 = 8, and column 0 then starts at -8.
        final short halfMargin = (short) (int) ((margins[1] + margins[3]) / 2 / 50.0f);
        columnX[0] = (short) (-halfMargin);
        // once the running width reaches 26000, the remaining columns share a fixed width
        boolean squeezed = false;
        short squeezedWidth = 0;
        for (int col = 1; col < columnCount; ++col) {
            int width = sheet.getColumnAttr(col - 1, 16263);
            // An unset column width counts as 25000, which is 500 after scaling.
            if (Integer.MAX_VALUE == width) {
                width = 25000;
            }
            // Widths are scaled by 1/50 and capped at 31680. For example, 1000 becomes 20.
            int rounded = Math.round(width / 50.0f);
            if (rounded > 31680) {
                rounded = 31680;
            }
            int x;
            if (!squeezed) {
                x = columnX[col - 1] + rounded;
                if (x >= 26000) {
                    // The remaining columns share 5680 evenly. With 10 columns and the limit
                    // reached at col 6, each gets 5680 / 4 = 1420. col is always below
                    // columnCount, so the divisor is at least 1.
                    squeezedWidth = (short) (5680 / (columnCount - col));
                    x = columnX[col - 1] + squeezedWidth;
                    squeezed = true;
                }
            }
            else {
                x = columnX[col - 1] + squeezedWidth;
            }
            columnX[col] = (short) x;
        }
        final boolean rightToLeft = this.fieldModel.getDirection(attributes) == 1;
        final int paraAlign = CellUtil.resolveParaAlign(attributes, sheetRecord, rightToLeft, this.document, this.fieldModel);
        final short tableWidth = CellUtil.getTableWidth(sheetRecord);
        final Integer objPro = (Integer) sheetRecord.getObject(203, 0);
        int indent = 0;
        if (objPro != null && objPro > 0) {
            indent = Math.round(CellUtil.roundToTwipStep(objPro) / 50.0f);
        }
        final boolean needRaoPai = this.fieldModel.isNeedRaoPai(attributes);
        this.recordWriter.appendRecords(tableWidth, paraAlign, margins, this.libSet, sheet, sheetRecord, tableModel, rightToLeft, objPro, needRaoPai, halfMargin);
        // This is false when the object is missing or is not the Integer 1.
        final boolean equals = Integer.valueOf(1).equals(sheetRecord.getObject(203, 12));
        final IntArrayList cellX = new IntArrayList();
        final Vector cellStyles = new Vector<>();
        final IntArrayList cellColumns = new IntArrayList();
        final IntArrayList cellAligns = new IntArrayList();
        final IntArrayList cellMerges = new IntArrayList();
        // For a nested table, the parent's open row is appended to the parent's rows, and those
        // rows are parked in elementMap under the parent's sheetID. They are restored when this
        // table finishes.
        if (!this.levels.isEmpty()) {
            this.tableRows.add(this.currentRow);
            this.elementMap.put(this.levels.lastElement(), this.tableRows);
        }
        this.levels.add(sheetID);
        this.tableRows = new Vector<IntArrayList>();
        long offset = 0L;
        for (int row = 0; row < rowCount; ++row) {
            cellStyles.clear();
            cellColumns.clear();
            cellAligns.clear();
            cellMerges.clear();
            cellX.clear();
            this.currentRow = new IntArrayList();
            this.currentRow.add(this.ph.currentPosition());
            final int cellLimit = CellUtil.findLastRowWithCell(row, lastColumn, sheet);
            int nextColumn = 0;
            int col = 0;
            while (col < cellLimit) {
                final CellAttribute cellAttribute = sheet.getCell(row, col);
                if (cellAttribute == null) {
                    col++;
                    continue;
                }
                TextStyle style = this.libSet.cellAt(cellAttribute.getAttrIndex());
                // Only cells whose style has indent set, or whose value is a ComposeElement, are
                // written. Other cells are skipped.
                if ((style != null && style.indent) || TableUtils.getCellValue(sheet, row, col) instanceof ComposeElement) {
                    if (style == null) {
                        style = new TextStyle();
                    }
                    // The merge list is searched only when the style has both hasIndent and indent
                    // set. Otherwise the cell is written as unmerged.
                    if (mergeList != null && style.hasIndent && style.indent) {
                        boolean found = false;
                        for (int size = mergeList.size(), k = 0; k < size; ++k) {
                            final CellRange cellRange = (CellRange) mergeList.get(k);
                            if (cellRange != null && col == cellRange.getStartColumn()) {
                                nextColumn = cellRange.getEndColumn() + 1;
                                final int startRow = cellRange.getStartRow();
                                // On a merge's first row the cell is written with the sheet record
                                // and flagged 1. Later rows of the merge pass null and are flagged
                                // 2.
                                if (row == startRow) {
                                    offset = writeCell(sheetRecord, sheet, row, col, offset);
                                    style = CellUtil.applyCellStyle(style, this.libSet, sheet, row, cellRange.getEndColumn());
                                    cellStyles.add(style);
                                    cellColumns.add(col);
                                    cellAligns.add(sheet.getCellAttr(startRow, col, 16265));
                                    cellX.add(columnX[col]);
                                    cellMerges.add(1);
                                    col += cellRange.getColumnCount();
                                    // A merge that starts and ends on this row is dropped from the
                                    // list, so later rows can't match it.
                                    if (startRow == cellRange.getEndRow()) {
                                        mergeList.remove(k);
                                        cellMerges.pushLast(0);
                                    }
                                    found = true;
                                    break;
                                }
                                if (row > startRow && row < cellRange.getEndRow()) {
                                    offset = writeCell(null, sheet, row, col, offset);
                                    style = CellUtil.applyCellStyle(style, this.libSet, sheet, row, cellRange.getEndColumn());
                                    cellStyles.add(style);
                                    cellColumns.add(col);
                                    cellAligns.add(sheet.getCellAttr(startRow, col, 16265));
                                    cellX.add(columnX[col]);
                                    cellMerges.add(2);
                                    col = cellRange.getColumnCount() + col;
                                    found = true;
                                    break;
                                }
                                if (row == cellRange.getEndRow()) {
                                    offset = writeCell(null, sheet, row, col, offset);
                                    style = CellUtil.applyCellStyle(style, this.libSet, sheet, row, cellRange.getEndColumn());
                                    cellStyles.add(style);
                                    cellColumns.add(col);
                                    cellAligns.add(sheet.getCellAttr(startRow, col, 16265));
                                    cellX.add(columnX[col]);
                                    cellMerges.add(2);
                                    col += cellRange.getColumnCount();
                                    // The merge is finished on its last row, so it is dropped from
                                    // the list.
                                    mergeList.remove(k);
                                    found = true;
                                    break;
                                }
                            }
                        }
                        // No merge starts at this column, so a copy of the style with both indent
                        // flags cleared is used. The shared style is left unchanged.
                        if (!found) {
                            final TextStyle itm = (TextStyle) style.clone();
                            itm.indent = false;
                            itm.hasIndent = false;
                            offset = writeCell(sheetRecord, sheet, row, col, offset);
                            cellStyles.add(itm);
                            cellColumns.add(col);
                            cellAligns.add(sheet.getCellAttr(row, col, 16265));
                            cellX.add(columnX[col]);
                            cellMerges.add(0);
                            nextColumn = col + 1;
                            col = nextColumn;
                        }
                    } else {
                        nextColumn = col + 1;
                        offset = writeCell(sheetRecord, sheet, row, col, offset);
                        cellStyles.add(style);
                        cellColumns.add(col);
                        cellAligns.add(sheet.getCellAttr(row, col, 16265));
                        cellX.add(columnX[col]);
                        cellMerges.add(0);
                        col = nextColumn;
                    }
                    continue;
                }
                col++;
            }
            // Adds the right edge after the last written cell, but only when that edge lies inside
            // the table.
            if (nextColumn > 0 && nextColumn < columnCount) {
                cellX.add(columnX[nextColumn]);
            }
            final TextStyle[] styles = new TextStyle[cellStyles.size()];
            cellStyles.toArray(styles);
            final int[] columns = cellColumns.toArray();
            final int[] merges = cellMerges.toArray();
            final int[] aligns = cellAligns.toArray();
            int xCount = cellX.size();
            if (xCount != 0) {
                final short[] rowX = new short[xCount];
                rowX[0] = tableWidth;
                for (int k = 0; k < xCount; ++k) {
                    rowX[k] = (short) (tableWidth + cellX.at(k));
                }
                Paragraph rowPara = null;
                if (TableUtils.getCellValue(sheet, row, cellLimit) instanceof ComposeElement) {
                    final ComposeElement composeElement = (ComposeElement) TableUtils.getCellValue(sheet, row, cellLimit);
                    final Object[] rowObjects = sheetRecord.getRowObjects(composeElement.getStartRow());
                    if (rowObjects != null && rowObjects.length >= 2) {
                        rowPara = (Paragraph) rowObjects[1];
                    }
                }
                this.recordOffset(offset);
                this.updateBookmark(offset);
                this.updateAnchors(offset);
                final int startMark = this.ph.getMark();
                if (this.tableDepth == 1) {
                    this.ph.putMark(7);
                } else {
                    this.ph.putMark(13);
                }
                this.recordOffset(offset + 1L);
                this.currentRow.add(this.ph.currentPosition());
                // The cell count is keyed by the row-end position. There is one fewer cell than
                // there are x positions.
                this.cellCountMap.put(this.ph.currentPosition(), xCount - 1);
                final int endMark = startMark + 2;
                this.recordWriter.writeParagraphRecord(rowPara, startMark, endMark, 0);
                int rowIndent = sheet.getRowAttr(row, 16260);
                // Integer.MAX_VALUE means no indent was set, so it counts as 0.
                if (rowIndent == Integer.MAX_VALUE) {
                    rowIndent = 0;
                }
                // When row attribute 16269 is 1, the indent is negated.
                if (Integer.valueOf(sheet.getRowAttr(row, 16269)) == 1) {
                    rowIndent = -rowIndent;
                }
                final int rowLeft = (int) (CellUtil.roundToTwipStep(rowIndent) / 50.0f);
                final boolean rowFlag = sheet.getRowAttr(row, 16262) == 1;
                final boolean rowSetting = sheet.getRowAttr(row, 16261) != 0;
                final TextStyle defaultStyle = this.libSet.cellAt(sheet.getDefaultStyleIndex());
                this.recordWriter.buildFontTable(rowLeft, rowX, styles, columns, aligns, paraAlign, margins, merges, rowFlag, rowSetting, defaultStyle, row, sheet, equals, rightToLeft, indent, needRaoPai);
                // long row records are moved to the buffer and replaced by a reference to it
                if (this.recordWriter.dataLength > 485) {
                    final int bufferPosition = this.wpBuffer.getPosition();
                    this.wpBuffer.reserve(this.recordWriter.dataLength);
                    this.wpBuffer.write(this.recordWriter.data, this.recordWriter.dataLength);
                    final int position = this.recordWriter.putShort(this.recordWriter.data, 0, 26182);
                    this.recordWriter.dataLength = this.recordWriter.writeInt(this.recordWriter.data, position, bufferPosition);
                }
                this.recordWriter.appendRun(null, 0, startMark, endMark);
                this.tableRows.add(this.currentRow);
            }
        }
        // At the outermost table the wrap state is cleared. A nested table instead restores the
        // enclosing table's document model and index from the stacks.
        if (--this.tableDepth == 0) {
            this.recordWriter.myDocModel = null;
            this.recordWriter.wrapText = false;
            this.recordWriter.textWrap = null;
        } else {
            if (this.recordWriter.docModelStack != null) {
                this.recordWriter.myDocModel = this.recordWriter.docModelStack.pop();
            }
            if (this.recordWriter.indexStack != null) {
                this.recordWriter.currentIndex = this.recordWriter.indexStack.pop().intValue();
            }
        }
        // This table's rows are stored under its own sheetID before its level is popped.
        if (this.levels.size() > 0) {
            this.elementMap.put(this.levels.lastElement(), this.tableRows);
            this.levels.remove(this.levels.size() - 1);
        }
        // Back in a parent table, its rows are taken out of elementMap, and the row that was open
        // when the nested table began becomes currentRow again.
        if (!this.levels.isEmpty()) {
            this.tableRows = this.elementMap.remove(this.levels.lastElement());
            if (this.tableRows != null && this.tableRows.size() > 0) {
                this.currentRow = this.tableRows.remove(this.tableRows.size() - 1);
            }
        }
    }

    // Sheet tables are routed to layoutSheetTable. Otherwise the runs in parts[1..ptr-1] are
    // written up to the first null, and then the paragraph record is written.
    private void layoutParagraph(Object[] parts, int ptr, boolean flag) {
        ParagraphElement head = (ParagraphElement) parts[0];
        if (TableUtils.isSheetTable((Paragraph) parts[0], this.document)) {
            layoutSheetTable(parts);
            return;
        }
        this.recordWriter.currentPara = head;
        this.recordWriter.currentParaAttr = resolveAttributes(head);
        int basedStyle = this.fieldModel.getBasedStyle(this.recordWriter.currentParaAttr);
        // A negative based style falls back to style 0.
        if (basedStyle < 0) {
            basedStyle = 0;
        }
        this.recordWriter.baseStyleAttr = (AttributeSet2) this.recordWriter.styleCache.get(basedStyle);
        if (this.recordWriter.baseStyleAttr == null) {
            this.recordWriter.baseStyleAttr = new SimpleAttributeSet(this.fieldModel.getStyle(basedStyle));
            this.recordWriter.styleCache.put(basedStyle, this.recordWriter.baseStyleAttr);
            IntHashtable2 styleIndexMap = this.recordWriter.styleIndexMap;
            int newIndex;
            // The first time a style is used, it is cached. Styles 0 to 10 keep their own index,
            // and later ones get the next free index.
            if (basedStyle <= 10) {
                newIndex = basedStyle;
            } else {
                newIndex = this.recordWriter.nextStyleIndex++;
            }
            styleIndexMap.put(basedStyle, Integer.valueOf(newIndex));
            this.recordWriter.usedStyles.add(basedStyle);
        }
        Integer mappedIndex = (Integer) this.recordWriter.styleIndexMap.get(basedStyle);
        int styleIndex = mappedIndex != null ? mappedIndex.intValue() : basedStyle;
        this.recordWriter.styleIndex = styleIndex;
        long startOffset = head.getStartOffset(this.document);
        int startMark = this.ph.getMark();
        this.recordWriter.paraIndex++;
        this.recordWriter.runIndex = 0;
        this.recordWriter.paraCount++;
        for (int i = 1; i < ptr && parts[i] != null; i++) {
            Paragraph run = (Paragraph) parts[i];
            if (i == 1) {
                this.recordWriter.firstRun = run;
                if (this.trackRuns) {
                    this.firstTrackedRun = run;
                }
            }
            // The last run is the one at ptr - 1 or the one just before a null entry.
            if (this.trackRuns && (i == ptr - 1 || parts[i + 1] == null)) {
                this.atLastRun = true;
                this.lastTrackedRun = run;
            }
            char[] chars = ((TextLeafElement) parts[i]).getChars();
            short[] otherAttr = run.getOtherAttr();
            // A run with attribute 16524 equal to 10001 moves writeFrom to the document position
            // of its end. Runs that start before writeFrom are then skipped. writeFrom starts at
            // -1, so at first every run is written.
            if (otherAttr != null && otherAttr.length > 0 && this.fieldModel.getAttribute(otherAttr, 16524) == 10001) {
                this.writeFrom = this.document.getPosition(this.fieldModel.getEndPosition(run.getAttributes()));
            }
            if (startOffset >= this.writeFrom) {
                writeRunChars(run, startOffset, chars);
            }
            // The offset advances even for skipped runs, so later runs keep their true document
            // offsets.
            startOffset += chars.length;
        }
        this.atLastRun = false;
        int endMark = this.ph.getMark();
        this.recordWriter.writeParagraph(head, styleIndex, startMark, endMark, flag ? 11 : 0);
    }

	// Widens each row's start and end so they cover the position lists of spanning cells. The
	// split arrays are filled in place. Any exception is logged and swallowed, so earlier updates
	// to the arrays remain.
	private void alignRowSpans(Vector<IntArrayList>[] pAssistList, int rows, long[] startPosArr, long[] endPosArr, byte[] startSplitArr, byte[] endSplitArr) {
		try {
                int count = pAssistList.length;
                for (int cIdx = 0; cIdx < count; cIdx++) {
                    if (pAssistList[cIdx] != null) {
                        Vector<IntArrayList> pAssistCol = pAssistList[cIdx];
                        int cellCount = pAssistCol.size();
                        for (int i = 0; i < rows; i++) {
                            long endPos = endPosArr[i];
							long startPos = startPosArr[i];
                            // Rows whose end is already split, and empty rows where start equals
                            // end, are left unchanged.
                            if (endSplitArr[i] != 0 || endPos == startPos)
								continue;
							int j;
                            for (j = 0; j < cellCount; j++) {
								int k;
                                IntArrayList arrayList = pAssistCol.elementAt(j);
                                int val = arrayList.size();
                                if (val <= 1)
									continue;
								for (k = 1; k < val; k++) {
									if (endPos != arrayList.get(k))
										continue;
									// Marks the row's end as split at entry k, offset by 128, and
									// moves the end to the cell's last entry. For example, k = 1
									// stores (byte) 129, which is -127.
									endSplitArr[i] = (byte)(k + 128);
									endPos = arrayList.get(val - 1);
									endPosArr[i] = endPos;
									break;
								}
								if (endSplitArr[i] != 0)
									break;
                            } 
							if (endSplitArr[i] == 0 || startSplitArr[i] != 0)
								continue;
							int highestPos = -1;
							boolean isSplit = false;
							for (j = 0; j < cellCount; j++) {
								int k;
                                IntArrayList arrayList = pAssistCol.elementAt(j);
                                int val = arrayList.size();
                                if (val <= 1)
									continue; 
								if (j == 0)
									highestPos = arrayList.get(0); 
								for (k = 0; k < val - 1; k++) {
									if (startPos != arrayList.get(k))
										continue;
									// A match at entry 0 stores 0 here, so isSplit, not the array,
									// is what records that a start was found.
									startSplitArr[i] = (byte)k;
									startPos = arrayList.get(0);
									startPosArr[i] = startPos;
									isSplit = true;
									break;
								} 
								if (isSplit)
									break;
                            } 
							// If no start match was found and the row starts before the first
							// entry of the first list that has more than one entry, the end split
							// is undone. highestPos stays -1 when that first list has one entry or
							// fewer.
							if (!isSplit && startSplitArr[i] == 0 && startPos < highestPos)
								endSplitArr[i] = 0;
                        } 
                    } 
                } 
            } catch (Exception e) {
			ShapeUtil.logException(e);
		} 
	}

	// Any exception, such as a failed cast to TableModel, is logged and treated as a different
	// style.
	private boolean isSameCellStyle(int table1Index, int table2Index) {
		try {
                TableModel tableModel1 = (TableModel)this.doors.getObject(89, table1Index);
                TableModel tableModel2 = (TableModel)this.doors.getObject(89, table2Index);
                if (tableModel1 != null && tableModel2 != null && sameAlignment(tableModel1, tableModel2))
                    return true; 
            } catch (Exception e) {
			ShapeUtil.logException(e);
		} 
		return false;
	} 

}
