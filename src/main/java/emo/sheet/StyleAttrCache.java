/*
 * Builds, reads and caches cell attribute records kept in the workbook's shared AttributeTable,
 * and removes attribute data, names, styles and sheet objects that nothing references. A main
 * record in group 268435484 holds up to eight keys (25, 26, 10, 18, 19, -495, 163 and -479), and
 * most of them point at sub-records in other groups. indexOf encodes a TextStyle into sub-records
 * plus a main record, and resolveAttr, cellAt and rowAt decode one back, taking missing parts from
 * the StylesManager style named by key 163. buildAttr, mergeAttr and computeOffset derive new main
 * records by copying, replacing or dropping keys of an existing one. Four fixed 128-slot caches
 * with hit counters hold decoded styles, merged styles, fill painters and cell results; a full
 * cache overwrites its least-hit slot. compact walks every sheet to count attribute references and
 * mark used names, styles and external refs, hands the counts to the table, empties the caches and
 * then drops whatever stayed unmarked.
 */
package emo.sheet;

import com.android.a.a.g;
import emo.api.chart.ChartElement;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.book.model.LibSet;
import emo.book.model.CellAttribute;
import emo.book.model.CellStyle;
import emo.book.model.DocumentStore;
import emo.book.model.ValueWrapper;
import emo.book.model.ObjectProperties;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import app.table.model.TableModel;
import emo.chart.attr.ChartEditUtil;
import emo.chart.attr.ChartObject;
import emo.commonkit.AttrHelper;
import emo.commonkit.CellCache;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ConstantPool;
import emo.commonkit.link.FileLink;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.Disposable;
import app.doors.DoorsDocument;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import app.doors.ShortPair;
import emo.drawing.shape.GroupShape;
import emo.drawing.shape.ShapeObject;
import emo.ebeans.basic.EnvDefaults;
import emo.autosave.DocumentSaver;
import app.doors.DoorsRecord; // was ChartEditUtilRows: its row counts are read as DoorsRecord.rowLength
import emo.simpletext.model.ComposeElement;
import emo.ss.d.collect.ObjectCollector;
import emo.ss.formula.token.Token;
import emo.ss.formula.FormulaUtil;
import emo.ss.model.MergeRange;
import emo.ss.model.ModelRun;
import emo.ss.model.RangeMatcher;
import emo.ss.model.data.DefinedName;
import emo.ss.model.data.ModelItem;
import emo.ss.model.data.ModelList;
import emo.ss.model.format.ExternalRefTable;
import emo.ss.model.named.NamedRangeManager;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss.style.StyleRecord;
import emo.ss.style.StylesManager;
import emo.sheet.data.Formula;
import emo.ss1.sparse.CellIterator;
import emo.style.FillPainter;
import emo.style.TextStyle;
import app.wp.control.TextObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

public class StyleAttrCache implements Disposable, LibSet {

    /**
     * Strings of row 17 of sheetStore. Created by loadNames when that row has entries, or on
     * demand by indexOfName. While it is null, size-based methods treat the name count as zero.
     */
    private NameTable nameTable;
    /**
     * Set through setStyles, or fetched from book.getFunction(1) the first time resolveAttr runs.
     * Most readers check it for null, but readFlagsFor calls it directly whenever key 163 is
     * present.
     */
    private StylesManager styleManager;
    /**
     * Cache of decoded styles filled by cellAt. Slot i is keyed by attrKeys[i] and scored by
     * attrHits[i], and attrCount never passes 128.
     */
    private TextStyle[] attrs;
    private int attrCount;
    /**
     * Cache of rowAt results, which are the book default merged with a decoded record. It is keyed
     * by altKeys and scored by altHits.
     */
    private TextStyle[] altAttrs;
    private int altCount;
    /**
     * FillPainter objects per fill index, handed out by getFillObject and used by readFillColor.
     */
    private FillPainter[] handles;
    private int handleCount;
    /**
     * Cache used through cacheCell and findCachedIndex. Slot i pairs a Cell and a row with the int
     * result in cellValues[i]. The count is a short, which is enough because it stops at 128.
     */
    private Cell[] cells;
    private short cellCount;
    /**
     * Every parallel key and hit array is allocated at 128 entries, the same limit each cache
     * checks before it starts evicting.
     */
    private int[] attrKeys = new int[128];
    private long[] attrHits = new long[128];
    private int[] altKeys = new int[128];
    private long[] altHits = new long[128];
    private int[] handleKeys = new int[128];
    private long[] handleHits = new long[128];
    private int[] cellHits = new int[128];
    private int[] cellRows = new int[128];
    private int[] cellValues = new int[128];
    /**
     * Passed to every FormulaUtil.markUsedNames call made while compacting.
     */
    private Vector<Token[]> tokenArrays = new Vector<>();
    private WorkBook book;
    private DocumentSaver mainSave;
    private DoorsRecord sheetStore;
    /**
     * The table that every encode, decode and merge method reads and writes. dispose does not
     * clear it.
     */
    private AttributeTable sharedLib;

    /**
     * The save helper and the shared attribute table are read from the book once, here. sheetStore
     * is the record whose row 17 holds the name strings.
     */
    public StyleAttrCache(WorkBook book, DoorsRecord sheetStore) {
        this.book = book;
        this.mainSave = book.getMainSave();
        this.sheetStore = sheetStore;
        this.sharedLib = book.getSharedAttrLib();
    }

    /**
     * Reads sub-key arg2 of record arg1 in group 268435478 and compares it with i through
     * compareAttrs. The result is 1 for equal, 0 for different, and -1 when either value is not a
     * valid index. Keys outside 52..57 give -1. Example: i=7 with record arg1 holding 7 under 53
     * and arg2=53 gives 1.
     */
    private int attrForStyle(int i, int arg1, int arg2) {
        switch (arg2) {
            case 52:
                return this.compareAttrs(i, this.sharedLib.getShortValue(268435478, arg1, 52));
            case 53:
                return this.compareAttrs(i, this.sharedLib.getShortValue(268435478, arg1, 53));
            case 54:
                return this.compareAttrs(i, this.sharedLib.getShortValue(268435478, arg1, 54));
            case 55:
                return this.compareAttrs(i, this.sharedLib.getShortValue(268435478, arg1, 55));
            case 56:
                return this.compareAttrs(i, this.sharedLib.getShortValue(268435478, arg1, 56));
            case 57:
                return this.compareAttrs(i, this.sharedLib.getShortValue(268435478, arg1, 57));
            default:
                return -1;
        }
    }

    /**
     * Builds one group-268435478 sub-record from a 2-slot builder: key -205 gets indexValue, key
     * -204 gets colorValue.getValue() only when colorValue is non-null, and key -203 gets the
     * float scale. The index returned by removeShorts is what encodeColorAttr stores under keys
     * 52..57.
     */
    private int createAttr(int indexValue, com.android.a.a.g colorValue, float scale) {
        int index = this.sharedLib.allocShorts(2);
        this.sharedLib.setShortsAtX(index, -205, indexValue);
        if (colorValue != null) {
            this.sharedLib.setShortsAtX(index, -204, colorValue.getValue());
        }
        this.sharedLib.setFloatAttr(index, -203, scale);
        return this.sharedLib.removeShorts(index, 268435478, -1);
    }

    /**
     * A new entry takes the next free slot. Once all 128 slots are used, the entry overwrites the
     * first slot with the lowest hit count. Its count starts at 0, so it is the next eviction
     * candidate unless getFillObject hits it first.
     */
    private void cacheHandle(int index, FillPainter fillPainter) {
        if (this.handles == null) {
            this.handles = new FillPainter[128];
        }

        if (this.handleCount == 128) {
            long min = Long.MAX_VALUE;
            int minIndex = 0;
            for (int i2 = 0; i2 < this.handleCount; ++i2) {
                if (this.handleHits[i2] < min) {
                    min = this.handleHits[i2];
                    minIndex = i2;
                }
            }
            this.handleHits[minIndex] = 0L;
            this.handles[minIndex] = fillPainter;
            this.handleKeys[minIndex] = index;
            return;
        }
        this.handleHits[this.handleCount] = 0L;
        this.handles[this.handleCount] = fillPainter;
        this.handleKeys[this.handleCount] = index;
        this.handleCount = this.handleCount + 1;
    }

    /**
     * Trims the row-23 objects and the rows of a sheet down to what one TableModel range still
     * uses. The sheet is taken from the model, or looked up by its id, and the method gives up
     * when neither yields one. Row-23 entries that no cell of the range points at (through key
     * 32708) are cleared. After that, the rows outside the row spans of the remaining
     * ComposeElements are cleared.
     */
    private void releaseRangeElements(DoorsDocument document, TableModel data) {
        DoorsRecord sheet = data.getSheet();
        if (sheet == null) {
            sheet = document.getSheetById(data.getSheetID());
            if (sheet == null) {
                return;
            }
        }
        // Assumes every sheet record reached here is a SheetView.
        SheetView view = (SheetView) sheet;
        DoorsRecord sheetData = view.getRecord();
        int count = sheetData.rowLength(23);
        // canCompactRange decides from the cell count and the merged ranges whether trimming is
        // worthwhile. When it says no, nothing is touched.
        if (!canCompactRange(data, view, count)) {
            return;
        }
        int[] indices = collectRangeIndices(view, sheetData, data, count);
        int length = indices.length;
        // Columns are cleared only when the referenced indices do not cover every row-23 entry.
        if (length != count) {
            clearColumns(sheetData, indices, count);
        }
        ComposeElement[] elements = new ComposeElement[length];
        for (int i = 0; i < length; i++) {
            Object current = sheetData.getObject(23, indices[i]);
            // A missing or non-ComposeElement entry stops the method before any rows are cleared,
            // but after the column clearing above has already happened.
            if (current == null || !(current instanceof ComposeElement)) {
                return;
            }
            elements[i] = (ComposeElement) current;
        }
        clearUnusedRows(sheetData, elements);
    }

    private void clearCell(DoorsRecord src, int rowIdx, int colIdx) {
        src.setObject(rowIdx, colIdx, null);
    }

    /**
     * Clears every cell of rows rowIdx..rowCount inclusive, skipping rows whose rowLength is 0.
     * Row index3 is spared only when it is positive and inside that range. Example: (251, 260,
     * 255) clears 251-254 and 256-260, while (251, 260, -1) clears all ten rows.
     */
    private void clearRows(DoorsRecord src, int rowIdx, int rowCount, int index3) {
        if (index3 <= 0 || index3 < rowIdx || index3 > rowCount) {
            while (rowIdx <= rowCount) {
                int count = src.rowLength(rowIdx); // choice: row count taken as DoorsRecord.rowLength
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        clearCell(src, rowIdx, i);
                    }
                }
                rowIdx++;
            }
            return;
        }
        while (rowIdx <= rowCount) {
            int count2 = src.rowLength(rowIdx);
            if (count2 > 0 && rowIdx != index3) {
                for (int j = 0; j < count2; j++) {
                    clearCell(src, rowIdx, j);
                }
            }
            rowIdx++;
        }
    }

    /**
     * Marks flags[column] for each column offset that a shape's text range points at. A GroupShape
     * passes its children back in, an array is walked from its last element, and chart content is
     * handed to ChartEditUtil. Offsets outside the flags array are ignored.
     */
    private void markUsedColumns(DoorsRecord sheetData, Object value, boolean[] flags) {
        int column;
        if (value instanceof GroupShape) {
            markUsedColumns(sheetData, ((GroupShape) value).getChildren(), flags);
        } else if (value instanceof ShapeObject) {
            SolidObjectEditor content = ((ShapeObject) value).getContentObject();
            if (content instanceof TextObject) {
                ComposeElement textRange = ((TextObject) content).getRange();
                if (textRange instanceof ComposeElement) {
                    column = textRange.getOffsetCol();
                    if (column >= 0 && column < flags.length) {
                        flags[column] = true;
                    }
                }
            } else if (content instanceof ChartObject) {
                ChartEditUtil.collectEditingOffsets(sheetData, (ChartObject) content, flags);
            }
        } else if (value instanceof EditableObject[]) {
            EditableObject[] children = (EditableObject[]) value;
            for (int i = children.length - 1; i >= 0; i--) {
                markUsedColumns(sheetData, children[i], flags);
            }
        }
    }

    /**
     * Sorts cols in place, so the caller's array is reordered. It then clears every row-23 entry
     * that is not listed: those below the first index, those in gaps between neighbours, and those
     * after the last one. Example: cols {4,1,2} with totalCols 6 becomes {1,2,4} and clears 0, 3
     * and 5. Duplicate indices leave no gap.
     */
    private void clearColumns(DoorsRecord src, int[] cols, int totalCols) {
        if (cols == null || cols.length == 0) {
            return;
        }
        Arrays.sort(cols);
        int count = cols.length;
        int first = cols[0];
        if (first > 0) {
            for (int i = 0; i < first; i++) {
                clearCell(src, 23, i);
            }
        }
        int prev = 1;
        while (prev < count) {
            int gapStart = cols[prev - 1];
            int gapEnd = cols[prev];
            if (gapEnd - gapStart > 1) {
                for (int j = gapStart + 1; j < gapEnd; j++) {
                    clearCell(src, 23, j);
                }
            }
            prev++;
        }
        int last = cols[count - 1];
        // The tail is cleared only when totalCols exceeds the number of listed indices, not the
        // last index.
        if (totalCols > count) {
            for (int k = last + 1; k < totalCols; k++) {
                clearCell(src, 23, k);
            }
        }
    }

    /**
     * Frees rows that no ComposeElement spans. All start and end rows go into one array that is
     * sorted as a whole. The method clears from row 251 up to the lowest start, the gaps between
     * each value and the next sorted value, and the rows from the highest value to lastRow.
     * Example: spans 260-270 and 280-290 give [260,270,280,290] and clear 251-259, 271-279 and
     * 291..lastRow. Rows below 251 are never cleared.
     */
    private void clearUnusedRows(DoorsRecord sheetData, ComposeElement[] value) {
        int lastRow = sheetData.getLastRow();
        int count = value.length;
        if (count == 0) {
            return;
        }
        // The first int of property (210, 8), when present, names a row that clearRows spares.
        Object property = sheetData.getProperty(210, 8);
        int revisionRow = -1;
        if (property != null && (property instanceof int[])) {
            revisionRow = ((int[]) property)[0];
        }
        int[] indices = new int[(count * 2)];
        for (int i = 0; i < count; i++) {
            indices[(i * 2)] = value[i].getStartRow();
            indices[(i * 2) + 1] = value[i].getEndRow();
        }
        Arrays.sort(indices);
        if (indices[0] > 251) {
            clearRows(sheetData, 251, indices[0] - 1, revisionRow);
        }
        for (int j = 1; j < count; j++) {
            int first = indices[(j * 2) - 1];
            int last = indices[j * 2];
            if (last - first > 1) {
                clearRows(sheetData, first + 1, last - 1, revisionRow);
            }
        }
        if (lastRow > indices[(indices.length - 1)]) {
            clearRows(sheetData, indices[(indices.length - 1)] + 1, lastRow, revisionRow);
        }
    }

    /**
     * Adds one reference to counts for every style's own attribute index that falls in
     * 1..length-1, so attributes owned by styles survive compaction.
     */
    private void countStyleRefs(WorkBook book, int[] tokens) {
        StylesManager styleManager = this.styleManager;
        if (styleManager == null) {
            return;
        }
        Vector<StyleRecord> styles = styleManager.getStyles();
        int length = tokens.length;
        for (int i = styles.size() - 1; i >= 0; i--) {
            StyleRecord style = styles.get(i);
            if (style != null) {
                int index = style.getIndex();
                if (index >= 1 && index < length) {
                    tokens[index] = tokens[index] + 1;
                }
            }
        }
    }

    /**
     * Marks names referenced by defined-name formulas and by the bookmarks of the selected sheets.
     * Each token array goes to FormulaUtil.markUsedNames together with the used-flag arrays. A
     * missing name vector or selection ends the method early.
     */
    private void markNamedRefs(WorkBook book, boolean[][] metadata) {
        if (metadata.length < 1) {
            return;
        }
        Vector<DocumentStore> names = book.getNamedVector();
        if (names == null) {
            return;
        }
        int size = names.size();
        for (int i = 0; i < size; i++) {
            DefinedName definedName = (DefinedName) names.get(i);
            FormulaUtil.markUsedNames(definedName.getHeader().getTokenArray(), book, definedName.getCount(), metadata, this.tokenArrays);
        }
        SheetView[] sheets = book.getSelectSheets();
        if (sheets == null) {
            return;
        }
        int length = sheets.length;
        while (--length >= 0) {
            // Selected sheets are cast to emo.ss1.SheetView to reach their bookmarks.
            DocumentStore[] bookmarks = ((emo.ss1.SheetView) sheets[length]).getBookmarks();
            if (bookmarks == null) {
                continue;
            }
            int i2 = bookmarks.length;
            while (--i2 >= 0) {
                FormulaUtil.markUsedNames(bookmarks[i2].getHeader().getTokenArray(), book, bookmarks[i2].getCount(), metadata, this.tokenArrays);
            }
        }
    }

    /**
     * The per-sheet step of compact. It moves attributes that repeat row or column headers out of
     * the cells, and counts each attribute reference in counts. It marks names, styles and
     * external refs used by formulas in flags. It then releases column infos, shapes, compose
     * elements and links that no cell or drawing object uses.
     */
    private void compactSheetAttrs(emo.ss1.SheetView sheet, int[] counts, boolean[][] flags) {
        int length = counts.length;
        int recoveredViewId = sheet.getRecoveredViewId();
        // The recovered view attribute counts as one reference, so it survives even when no cell
        // uses it.
        if (recoveredViewId >= 1 && recoveredViewId < length) {
            counts[sheet.getRecoveredViewId()]++;
        }
        Object property = sheet.getProperty(210, 15);
        // Column info ids stored under property (210, 15). usedColumnInfos records which ones
        // shared formulas still reach.
        int[] columnInfoIds = property instanceof int[] ? (int[]) property : null;
        int columnInfoCount = columnInfoIds != null ? columnInfoIds.length : 0;
        boolean[] usedColumnInfos = new boolean[columnInfoCount];
        int sheetIndex = sheet.getSheetIndex();
        DoorsRecord document = sheet.getDocumentRecord();
        // In formula mode the compose (row 23) and link (row 30) counts are 0, so no compose
        // element or link can be released for such a sheet.
        int composeCount = sheet.isFormulaMode() ? 0 : document.rowLength(23);
        boolean[] usedComposes = new boolean[composeCount];
        int linkCount = sheet.isFormulaMode() ? 0 : document.rowLength(30);
        boolean[] usedLinks = new boolean[linkCount];
        int shapeCount = document.rowLength(49);
        boolean[] usedShapes = new boolean[shapeCount];
        AutoShapeManager autoShapeManager = (AutoShapeManager) sheet.getRenderer();
        EditableObject[] objects;
        // The focused object is marked before the object list is taken, so text being edited keeps
        // its compose element.
        if (autoShapeManager != null) {
            markUsedColumns(document, autoShapeManager.getFocusObject(), usedComposes);
            objects = autoShapeManager.listObjects();
        } else {
            objects = null;
        }
        CellStyle defaultColumn = CellCache.getStyle(sheet.getDefaultColumnWidth(), 0, 0, EnvDefaults.current());
        emo.ss1.CellCache grid = sheet.grid; // choice: setCellAt flags 0 below (the flags are not read there)
        // Column headers live in grid row 0 and are walked from the highest column downward.
        int column = grid.findPrevious(0);
        // attribute of each column header; -1 marks a header that carries no own attribute
        int[] columnAttrs = null;
        for (; column >= 0; column--) {
            CellAttribute header = grid.getCell(0, column);
            if (header != null) {
                int attrIndex = header.getAttrIndex();
                boolean isDefault = defaultColumn.equals(header.getCellValue());
                // Three cases. A header whose attribute equals the recovered view attribute and
                // whose width is the default is removed. One with that attribute but another width
                // keeps the width and loses the attribute. Any other header loses only a default
                // width value and has its attribute recorded.
                if (attrIndex == recoveredViewId && isDefault) {
                    grid.setCellAt(0, column, null, 0);
                    if (columnAttrs != null) {
                        columnAttrs[column] = -1;
                    }
                } else if (attrIndex == recoveredViewId) {
                    if (attrIndex != -1) {
                        grid.setCellAt(0, column, header.setAttrIndex(-1), 0);
                    }
                    if (columnAttrs != null) {
                        columnAttrs[column] = -1;
                    }
                } else {
                    if (isDefault) {
                        grid.setCellAt(0, column, header.setCellValue(null), 0);
                    }
                    if (columnAttrs == null) {
                        // Allocated at the first column found with its own attribute. Because the
                        // walk goes downward, column+1 entries cover every column reached later.
                        columnAttrs = new int[column + 1];
                    }
                    columnAttrs[column] = attrIndex;
                }
            }
        }
        // Row headers live in grid column 0 and are walked from the last row upward to row 0, in
        // the same way as the columns.
        int row = grid.lastRowInColumn(0);
        CellStyle defaultRow = CellCache.getStyle(sheet.getDefaultRowHeight(), 0, 0, EnvDefaults.current());
        int[] rowAttrs = null;
        for (; row >= 0; row--) {
            CellAttribute header = grid.getCell(row, 0);
            if (header != null) {
                int attrIndex = header.getAttrIndex();
                boolean isDefault = defaultRow.equals(header.getCellValue());
                // While any column attribute exists, row headers keep their attribute and only
                // drop a default height, so the cell pass below can still tell the two kinds of
                // header apart.
                if (columnAttrs != null) {
                    if (isDefault) {
                        grid.setCellAt(row, 0, header.setCellValue(null), 0);
                    }
                    if (rowAttrs == null && attrIndex != -1) {
                        rowAttrs = new int[row + 1];
                    }
                    if (rowAttrs != null) {
                        rowAttrs[row] = attrIndex;
                    }
                } else if (attrIndex == recoveredViewId && isDefault) {
                    grid.setCellAt(row, 0, null, 0);
                    if (rowAttrs != null) {
                        rowAttrs[row] = attrIndex;
                    }
                } else if (attrIndex == recoveredViewId) {
                    if (attrIndex != -1) {
                        grid.setCellAt(row, 0, header.setAttrIndex(-1), 0);
                    }
                    if (rowAttrs != null) {
                        rowAttrs[row] = attrIndex;
                    }
                } else {
                    if (isDefault) {
                        grid.setCellAt(row, 0, header.setCellValue(null), 0);
                    }
                    if (rowAttrs == null) {
                        rowAttrs = new int[row + 1];
                    }
                    rowAttrs[row] = attrIndex;
                }
            }
        }
        int styleCount = flags[2].length;
        int rowAttrCount = rowAttrs != null ? rowAttrs.length : 0;
        int columnAttrCount = columnAttrs != null ? columnAttrs.length : 0;
        CellIterator<CellAttribute> cellIterator = sheet.getCellIterator();
        boolean noPendingCalc = true;
        while (cellIterator.hasNext()) {
            CellAttribute next = cellIterator.next();
            int attrIndex = next.getAttrIndex();
            // Key 163 of the cell's attribute names a style. When the StylesManager has no style
            // at that index, the key is dropped through computeOffset with bit 64 and the cell is
            // written back. Otherwise the style is marked as used.
            int styleIndex = columnOf(attrIndex);
            if (styleIndex != -1) {
                if (styleManager.getStyleFromIndex(styleIndex) == null) {
                    attrIndex = computeOffset(attrIndex, (short) 64);
                    // Iterator positions are one less than grid coordinates, hence the +1 when
                    // writing back to the grid.
                    int cellRow = cellIterator.currentRowIndex() + 1;
                    int cellColumn = cellIterator.currentColIndex();
                    next = next.setAttrIndex(attrIndex);
                    grid.setCellAt(cellRow, cellColumn + 1, next, 0);
                } else if (styleIndex < styleCount) {
                    flags[2][styleIndex] = true;
                }
            }
            // The count is taken before the cell attribute may be cleared below.
            if (attrIndex >= 1 && attrIndex < length) {
                counts[attrIndex]++;
            }
            if (next.getOthersArray() != null) {
                if (objects != null) {
                    // A shape index is read from extended key 32716, falling back to 32709. Shapes
                    // are tracked only when the renderer has objects.
                    int extAttrValue = next.getExtAttrValue(32716);
                    if (!CellTextUtil.isValidIndex(extAttrValue)) {
                        extAttrValue = next.getExtAttrValue(32709);
                    }
                    if (CellTextUtil.isValidIndex(extAttrValue) && extAttrValue >= 0 && extAttrValue < shapeCount) {
                        usedShapes[extAttrValue] = true;
                    }
                }
                int linkIndex = next.getExtAttrValue(32715);
                if (CellTextUtil.isValidIndex(linkIndex) && linkIndex >= 0 && linkIndex < linkCount) {
                    usedLinks[linkIndex] = true;
                }
            }
            Object cellValue = next.getCellValue();
            if (cellValue instanceof DoorsObject) {
                int doorsObjectType = ((DoorsObject) cellValue).getDoorsObjectType();
                // Formula cells (type 2883584) mark the names their tokens use. A formula of type
                // 1 is replaced by its column info's shape formula and marks that column info as
                // used. When the column info is missing, continue skips the remaining checks for
                // this cell.
                if (doorsObjectType == 2883584) {
                    ValueWrapper formula = (Formula) cellValue;
                    if (formula.getFormulaType() == 1) {
                        int index = formula.getIndex();
                        ObjectProperties columnInfo = sheet.getColumnInfo(index);
                        if (columnInfo == null) {
                            continue;
                        }
                        formula = columnInfo.getShape();
                        if (index < columnInfoCount) {
                            usedColumnInfos[index] = true;
                        }
                    }
                    FormulaUtil.markUsedNames(((Formula) formula).getTokenArray(), book, sheetIndex, flags, tokenArrays);
                    // Once any formula needs calculation, the flag stays false. It is later stored
                    // through setOptionD.
                    if (noPendingCalc && formula.needCalculate()) {
                        noPendingCalc = false;
                    }
                } else if (doorsObjectType == 995328) {
                    int offsetCol = ((ComposeElement) cellValue).getOffsetCol();
                    if (offsetCol >= 0 && offsetCol < composeCount) {
                        usedComposes[offsetCol] = true;
                    }
                } else if (doorsObjectType == 65536) {
                    ChartEditUtil.collectEditingOffsets(document, (ChartObject) cellValue, usedComposes);
                }
                // Only cells holding a DoorsObject reach this header check. A row attribute takes
                // precedence over a column attribute. The cell's attribute becomes -1 only when it
                // equals that header attribute. Example: row 5 header 12 with cell (5,3) at 12
                // gives -1, while a cell at 13 is kept.
                if (attrIndex != -1) {
                    int cellRow = cellIterator.currentRowIndex() + 1;
                    int cellColumn = cellIterator.currentColIndex() + 1;
                    if (cellRow != 0 && cellColumn != 0) {
                        // drop a cell attribute that only repeats its row or column attribute
                        if (cellRow < rowAttrCount && rowAttrs[cellRow] != -1) {
                            if (rowAttrs[cellRow] != attrIndex) {
                                continue;
                            }
                        } else {
                            // With no row or column attribute, only a cell carrying the recovered
                            // view attribute is reset.
                            if (cellColumn >= columnAttrCount || columnAttrs[cellColumn] == -1) {
                                if (recoveredViewId == attrIndex) {
                                    grid.setCellAt(cellRow, cellColumn, next.setAttrIndex(-1), 0);
                                }
                                continue;
                            }
                            if (columnAttrs[cellColumn] != attrIndex) {
                                continue;
                            }
                        }
                        grid.setCellAt(cellRow, cellColumn, next.setAttrIndex(-1), 0);
                    }
                }
            }
        }
        // Any attribute with more than 524287 references is examined column by column. A column
        // whose last row exceeds 524287 and that holds more than 524287 cells with it gets the
        // attribute moved into its header.
        for (int attr = counts.length - 1; attr >= 0; attr--) {
            if (counts[attr] > 524287) {
                for (int column2 = grid.getColumnLimit(); column2 > 0; column2--) {
                    int lastRowIndex = grid.lastRowInColumn(column2);
                    if (lastRowIndex > 524287) {
                        int matches = 0;
                        for (int i11 = lastRowIndex; i11 > 0; i11--) {
                            CellAttribute current = grid.getCell(i11, column2);
                            if (current != null && current.getAttrIndex() == attr) {
                                matches++;
                            }
                        }
                        if (matches > 524287) {
                            // move the dominant attribute into the column header
                            CellAttribute header = grid.getCell(0, column2);
                            // The header's previous attribute becomes -2 when there is no header
                            // or it had -1. That value goes to cells that had no attribute, so
                            // their appearance stays as it was.
                            int oldAttr = header != null ? header.getAttrIndex() : -2;
                            if (oldAttr == -1) {
                                oldAttr = -2;
                            }
                            CellAttribute newHeader = header != null ? header.setAttrIndex(attr) : CellCache.getCellWithAttr(null, attr);
                            grid.setCellAt(0, column2, newHeader, 0);
                            CellAttribute replacement = CellCache.getCellWithAttr(null, oldAttr);
                            CellAttribute previous = null;
                            // Cells carrying the moved attribute become -1, cells with -1 take
                            // oldAttr, empty cells get a new cell with oldAttr, and cells with any
                            // other attribute are skipped. A cell that is the same object as the
                            // previously handled one reuses its replacement.
                            for (; lastRowIndex > 0; lastRowIndex--) {
                                CellAttribute current = grid.getCell(lastRowIndex, column2);
                                if (current == previous) {
                                    grid.setCellAt(lastRowIndex, column2, replacement, 0);
                                } else {
                                    if (current != null) {
                                        if (current.getAttrIndex() != attr) {
                                            if (current.getAttrIndex() != -1) {
                                                continue;
                                            }
                                            replacement = current.setAttrIndex(oldAttr);
                                            grid.setCellAt(lastRowIndex, column2, replacement, 0);
                                        } else {
                                            replacement = current.setAttrIndex(-1);
                                            grid.setCellAt(lastRowIndex, column2, replacement, 0);
                                        }
                                    } else {
                                        replacement = CellCache.getCellWithAttr(null, oldAttr);
                                        grid.setCellAt(lastRowIndex, column2, replacement, 0);
                                    }
                                    previous = current;
                                }
                            }
                            // The count drops by matches plus one. Example: 600000 matching cells
                            // lower it by 600001.
                            counts[attr] = counts[attr] - (matches + 1);
                        }
                    }
                }
            }
        }
        sheet.setOptionD(!noPendingCalc);
        markDataRefs(sheet, counts, flags);
        markFormulaRefs(sheet, flags);
        Vector<Object> collectObjects = ObjectCollector.collectObjects(sheet);
        if (collectObjects != null) {
            for (int i = collectObjects.size() - 1; i >= 0; i--) {
                FormulaUtil.markUsedNames(((Formula) collectObjects.get(i)).getTokenArray(), book, sheetIndex, flags, tokenArrays);
            }
        }
        // Column info ids are kept from index 0 up to the highest used one, including unused ids
        // below it. Only unused ids above the highest used index that exceed 250 are released.
        // Example: ids [300,301,302] with only index 1 used keeps [300,301] and releases 302.
        int[] keptInfoIds = null;
        for (int i = columnInfoCount - 1; i >= 0; i--) {
            if (usedColumnInfos[i]) {
                if (keptInfoIds == null) {
                    keptInfoIds = new int[i + 1];
                }
                keptInfoIds[i] = columnInfoIds[i];
            } else if (keptInfoIds != null) {
                keptInfoIds[i] = columnInfoIds[i];
            } else if (columnInfoIds[i] > 250) {
                sheet.releaseValues(columnInfoIds[i]);
            }
        }
        sheet.setStored(210, 15, keptInfoIds, 0);
        // The stored column infos are cleared after the id list is rewritten.
        sheet.setColumnInfos((ObjectProperties[]) null);
        // Unused shapes of content type 10 are cleared, disposed, removed from row 49 and
        // unregistered from the manager.
        for (int i = 0; i < shapeCount; i++) {
            if (!usedShapes[i]) {
                Object object = document.getObject(49, i);
                if (object instanceof ShapeObject) {
                    ShapeObject shape = (ShapeObject) object;
                    if (shape.getContentType() == 10) {
                        shape.clear(shape.getSheetRef(), 49, shape.getSheetRef().getSheetIndex());
                        shape.dispose();
                        document.setObject(49, i, null);
                        autoShapeManager.removeId(i);
                    }
                }
            }
        }
        // A sheet chart or a list of drawing objects marks compose offsets and sets linkCount to
        // 0, so no links are released for such a sheet.
        ChartObject chart = sheet.getChart();
        if (chart != null) {
            ChartEditUtil.collectEditingOffsets(document, chart, usedComposes);
            linkCount = 0;
        }
        if (objects != null) {
            markUsedColumns(document, objects, usedComposes);
            linkCount = 0;
        }
        // Documents of kind 4 skip collecting matching chart attributes.
        ArrayList<ChartElement> arrayList = document.getKind() == 4 ? null : AttrHelper.collectMatchingAttrs(document);
        if (arrayList != null) {
            int size = arrayList.size();
            for (int i = 0; i < size; i++) {
                // A chart whose offsets cannot be collected is skipped, and the remaining charts
                // are still processed.
                try {
                    ChartEditUtil.collectEditingOffsets(arrayList.get(i).getSheetData(), (ChartObject) arrayList.get(i), usedComposes);
                } catch (Exception e) {
                    // charts that cannot be inspected are skipped
                }
            }
        }
        // Compose elements that nothing marked are disposed and removed from row 23.
        for (int i = 0; i < composeCount; i++) {
            if (!usedComposes[i]) {
                Object object = document.getObject(23, i);
                if (object instanceof ComposeElement) {
                    ((ComposeElement) object).dispose();
                    document.setObject(23, i, null);
                }
            }
        }
        // Links that no cell marked are cleared and removed from row 30.
        for (int i = 0; i < linkCount; i++) {
            if (!usedLinks[i]) {
                Object object2 = document.getObject(30, i);
                if (object2 instanceof FileLink) {
                    ((FileLink) object2).clear(document, 30, -1);
                    document.setObject(30, i, null);
                }
            }
        }
    }

    /**
     * The minimum and maximum of each validation rule are checked for formulas that use names.
     */
    private void markFormulaRefs(emo.ss1.SheetView sheet, boolean[][] flags) {
        Vector vector = sheet.getValidations();
        if (vector == null) {
            return;
        }
        int sheetIndex = sheet.getSheetIndex();
        int size = vector.size();
        while (--size >= 0) {
            ModelRun modelRun = (ModelRun) vector.get(size);
            if (modelRun != null) {
                RangeMatcher matcher = modelRun.getValidation();
                if (matcher != null) {
                    markFormula(matcher.getMinimum(), sheetIndex, this.book, flags);
                    markFormula(matcher.getMaximum(), sheetIndex, this.book, flags);
                }
            }
        }
    }

    /**
     * Only Formula values are scanned, so constants and nulls are ignored.
     */
    private void markFormula(Object formula, int i, WorkBook workbook, boolean[][] zArr) {
        if (formula instanceof Formula) {
            FormulaUtil.markUsedNames(((Formula) formula).getTokenArray(), workbook, i, zArr, this.tokenArrays);
        }
    }

    /**
     * Sheets are visited from last to first. A sheet in formula mode also has its sub-document's
     * table ranges trimmed through refreshSheets.
     */
    private void compactSheets(Vector<SheetView> sheetVector, int[] counts, boolean[][] refFlags) {
        for (int i = (sheetVector != null && sheetVector.size() > 0) ? sheetVector.size() : 0; i > 0; i--) {
            emo.ss1.SheetView sheet = (emo.ss1.SheetView) sheetVector.get(i - 1);
            if (sheet != null) {
                compactSheetAttrs(sheet, counts, refFlags);
                if (sheet.isFormulaMode()) {
                    refreshSheets(sheet.getSubDocument());
                }
            }
        }
    }

    /**
     * rowCount starts as the range's cell count. When rangeCount equals it, trimming goes ahead
     * only if merged ranges exist. Otherwise each merged range subtracts its area minus one, and
     * an exact match means nothing to trim. Example: 3x4 with one 2x2 merge gives 12-3=9, so
     * rangeCount 9 returns false and 10 returns true.
     */
    private boolean canCompactRange(TableModel model, SheetView sheetView, int rangeCount) {
        Vector<CellRange> mergedRanges = sheetView.getMergedRanges();
        int rowCount = model.getRowCount() * model.getColCount();
        if (rangeCount == rowCount) {
            return mergedRanges != null && mergedRanges.size() != 0;
        }
        if (mergedRanges != null) {
            int size = mergedRanges.size();
            for (int i = 0; i < size; i++) {
                CellRange range = mergedRanges.get(i);
                rowCount -= (range.getColumnCount() * range.getRowCount()) - 1;
            }
            if (rowCount == rangeCount) {
                return false;
            }
        }
        return true;
    }

    /**
     * Walks the inclusive rectangle between the model's start and end cells and collects each
     * key-32708 value in 0..rangeCount-1. Values can repeat. The result is trimmed to the number
     * collected.
     */
    private int[] collectRangeIndices(SheetView sheetView, DoorsRecord sheetData, TableModel model, int rangeCount) {
        int[] tempIndices = new int[rangeCount];
        int count2 = 0;
        int rowIndex = model.getStartRow();
        int colIndex = model.getStartCol();
        int rowCount = model.getEndRow();
        int colCount = model.getEndCol();
        while (rowIndex <= rowCount) {
            int currentCol = colIndex;
            while (currentCol <= colCount) {
                int intValue = sheetView.getIntAt(rowIndex, currentCol, 32708);
                if (intValue >= 0 && intValue < rangeCount) {
                    tempIndices[count2] = intValue;
                    count2++;
                }
                currentCol++;
            }
            rowIndex++;
        }
        int[] finalIndices = new int[count2];
        System.arraycopy(tempIndices, 0, finalIndices, 0, count2);
        return finalIndices;
    }

    /**
     * Each model with an index of 1 or more adds a reference to that attribute when the index fits
     * counts. Its start and end values are also scanned for names.
     */
    private void markDataRefs(emo.ss1.SheetView sheet, int[] counts, boolean[][] flags) {
        Vector<MergeRange> ranges = sheet.getDataRanges();
        if (ranges != null) {
            int sheetIndex = sheet.getSheetIndex();

            for (int i = ranges.size(); --i >= 0; ) {
                MergeRange range = ranges.get(i);
                if (range != null) {
                    ModelList modelList = range.getData();
                    if (modelList != null) {
                        ModelItem[] models = modelList.getModels();
                        int length = models.length;

                        for (int j = length; --j >= 0; ) {
                            int index = models[j].getIndex();
                            if (index >= 1) {
                                if (index < counts.length) {
                                    ++counts[index];
                                }

                                this.markFormula(models[j].getStartColor(), sheetIndex, this.book, flags);
                                this.markFormula(models[j].getEndColor(), sheetIndex, this.book, flags);
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Reports whether record index in group 268435484 has a key selected by styleType. The bit
     * mapping is 25→1, 26→2, 10→4, 18→8, 19→16, -495→32, 163→64 and -479→128. Records are read as
     * triples of key and two value halves. Example: a record with keys 26 and 163 gives true for
     * styleType 2 and false for 4.
     */
    private boolean hasFlag(int index, short styleType) {
        short[] values = this.sharedLib.getShorts(268435484, index);
        if (values == null) {
            return false;
        }
        int length = values.length;
        for (int i = 0; i < length; i += 3) {
            switch (values[i]) {
                case 10:
                    if ((styleType & 4) != 0) {
                        return true;
                    }
                    break;
                case 18:
                    if ((styleType & 8) != 0) {
                        return true;
                    }
                    break;
                case 19:
                    if ((styleType & 16) != 0) {
                        return true;
                    }
                    break;
                case 25:
                    if ((styleType & 1) != 0) {
                        return true;
                    }
                    break;
                case 26:
                    if ((styleType & 2) != 0) {
                        return true;
                    }
                    break;
                // Key -495 falls through, so it also answers bit 64.
                case -495:
                    if ((styleType & 32) != 0) {
                        return true;
                    }
                    // falls through to the 163 check
                case 163:
                    if ((styleType & 64) != 0) {
                        return true;
                    }
                    break;
                case -479:
                    if ((styleType & 128) != 0) {
                        return true;
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * Only styles with hasFrame get a record. frameType goes under -260 and frameText is attached
     * as a pending object under 124, then the result is placed in group 268435485. Otherwise -1 is
     * returned.
     */
    private int encodeHyperlink(TextStyle clazz) {
        if (!clazz.hasFrame) {
            return -1;
        }
        int handle = this.sharedLib.allocShorts(2);
        this.sharedLib.setShortsAtX(handle, -260, clazz.frameType);
        this.sharedLib.setPendingObject(handle, 124, clazz.frameText, 536870966);
        return this.sharedLib.removeShorts(handle, 268435485, -1);
    }

    /**
     * Sets hasFrame and reads frameType and frameText back only when a group-268435485 record
     * exists at index.
     */
    private void decodeHyperlink(int index, TextStyle style) {
        if (index < 1) {
            return;
        }
        if (this.sharedLib.getShorts(268435485, index) == null) {
            return;
        }
        style.hasFrame = true;
        style.frameType = this.sharedLib.getShortValue(268435485, index, -260);
        style.frameText = (String) this.sharedLib.getNestedObject(268435485, index, 124, 536870966);
    }

    /**
     * Writes each present field under its own key, then packs six booleans into key -254. The high
     * 16 bits say which flags are present and the low bits hold their values. Example: wrap true
     * with type 7 plus hasSnap with snap false gives s=3, b=1, stored as 0x30001. The record goes
     * to group 268435486.
     */
    private int encodeFontAttr(TextStyle style) {
        int handle = this.sharedLib.allocShorts(0);
        short s = 0;
        if (style.hasType) {
            this.sharedLib.setShortsAtX(handle, -259, style.type);
        }
        if (style.hasTextDirection) {
            this.sharedLib.setShortsAtX(handle, -258, style.textDirection);
        }
        if (style.hasRotation) {
            this.sharedLib.setShortsAtX(handle, -257, style.rotation);
        }
        if (style.hasScale) {
            this.sharedLib.setShortsAtX(handle, -244, style.scale);
        }
        if (style.hasKerning) {
            this.sharedLib.setShortsAtX(handle, -246, style.kerning);
        }
        if (style.hasOffset) {
            this.sharedLib.setShortsAtX(handle, -245, style.offset);
        }
        if (style.hasLeading) {
            this.sharedLib.setShortsAtX(handle, -255, style.leading);
        }
        if (style.hasCharset) {
            this.sharedLib.setShortsAtX(handle, -66, style.charset);
        }
        short b;
        if (style.hasWrap) {
            // Wrap is forced off, on the passed style itself, unless type is 7, rotation and
            // leading are 0 and snap is off.
            if (style.type != 7 || style.rotation != 0 || style.snap || style.leading != 0) {
                style.wrap = false;
            }
            s = 1;
            b = style.wrap ? (short) 1 : 0;
        } else {
            b = 0;
        }
        if (style.hasSnap) {
            s |= 2;
            if (style.snap) {
                b |= 2;
            }
        }
        if (style.hasKeepTogether) {
            s |= 4;
            if (style.keepTogether) {
                b |= 4;
            }
        }
        if (style.hasHideFlag) {
            s |= 8;
            if (style.hidden) {
                b |= 8;
            }
        }
        // indent and breakFlag are packed as present only when true, without looking at hasIndent
        // or hasBreakFlag.
        if (style.indent) {
            s |= 16;
            b |= 16;
        }
        if (style.breakFlag) {
            s |= 32;
            b |= 32;
        }
        int i = (s << 16) | b;
        // A word of 0 is not written, so a style without flags adds no -254 key.
        if (i != 0) {
            this.sharedLib.setShortsAtX(handle, -254, i);
        }
        return this.sharedLib.removeShorts(handle, 268435486, -1);
    }

    /**
     * Rebuilds the name table from row 17, leaving non-string entries null. When the row is empty,
     * any existing table is left as it was.
     */
    private void loadNames() {
        int count = this.sheetStore.rowLength(17);
        if (count > 0) {
            this.nameTable = new NameTable(count);
            for (int i = 0; i < count; i++) {
                Object value = this.sheetStore.getValue(17, i);
                if (value instanceof String) {
                    this.nameTable.strings[i] = (String) value;
                }
            }
        }
    }

    /**
     * Reverses encodeFontAttr by reading triples and joining the two value halves with
     * ShortPair.join.
     */
    private void decodeFlags(int index, TextStyle style) {
        if (index < 1) {
            return;
        }
        short[] values = this.sharedLib.getShorts(268435486, index);
        if (values == null) {
            return;
        }
        int length = values.length;
        for (int i = 0; i < length; i += 3) {
            switch (values[i]) {
                case -259:
                    style.hasType = true;
                    style.type = ShortPair.join(values[i + 1], values[i + 2]);
                    break;
                case -258:
                    style.hasTextDirection = true;
                    style.textDirection = ShortPair.join(values[i + 1], values[i + 2]);
                    break;
                case -257:
                    style.hasRotation = true;
                    style.rotation = ShortPair.join(values[i + 1], values[i + 2]);
                    break;
                case -255:
                    style.hasLeading = true;
                    style.leading = ShortPair.join(values[i + 1], values[i + 2]);
                    break;
                // In the -254 word, a value bit sets both the flag and its present marker. A
                // present bit alone sets only the marker and leaves the value untouched. Example:
                // 0x30001 gives wrap true and hasSnap true with snap unchanged.
                case -254:
                    int value = ShortPair.join(values[i + 1], values[i + 2]);
                    short highByte = (short) (value >> 16);
                    if ((value & 1) != 0) {
                        style.wrap = true;
                        style.hasWrap = true;
                    }
                    else if ((highByte & 1) != 0) {
                        style.hasWrap = true;
                    }

                    if ((value & 2) != 0) {
                        style.snap = true;
                        style.hasSnap = true;
                    }
                    else if ((highByte & 2) != 0) {
                        style.hasSnap = true;
                    }

                    if ((value & 4) != 0) {
                        style.keepTogether = true;
                        style.hasKeepTogether = true;
                    }
                    else if ((highByte & 4) != 0) {
                        style.hasKeepTogether = true;
                    }

                    if ((value & 8) != 0) {
                        style.hidden = true;
                        style.hasHideFlag = true;
                    }
                    else if ((highByte & 8) != 0) {
                        style.hasHideFlag = true;
                    }

                    if ((value & 16) != 0) {
                        style.indent = true;
                        style.hasIndent = true;
                    }
                    else if ((highByte & 16) != 0) {
                        style.hasIndent = true;
                    }

                    if ((value & 32) != 0) {
                        style.breakFlag = true;
                    }
                    else if ((highByte & 32) == 0) {
                        // Neither break bit set: continue moves to the next triple without setting
                        // hasBreakFlag.
                        continue;
                    }

                    style.hasBreakFlag = true;
                    break;
                case -246:
                    style.hasKerning = true;
                    style.kerning = ShortPair.join(values[i + 1], values[i + 2]);
                    break;
                case -245:
                    style.hasOffset = true;
                    style.offset = ShortPair.join(values[i + 1], values[i + 2]);
                    break;
                case -244:
                    style.hasScale = true;
                    style.scale = ShortPair.join(values[i + 1], values[i + 2]);
                    break;
                case -66:
                    style.hasCharset = true;
                    style.charset = ShortPair.join(values[i + 1], values[i + 2]);
                    break;
            }
        }
    }

    /**
     * Packs spacing before and after the same way as the -254 word: presence in the high half,
     * values in the low half. Neither present gives 0, which indexOf does not store.
     */
    private int packFlags(TextStyle clazz) {
        short b;
        short s = 0;
        if (clazz.hasSpacingBefore) {
            s = 1;
            b = clazz.spacingBefore ? (short) 1 : 0;
        } else {
            b = 0;
        }
        if (clazz.hasSpacingAfter) {
            s |= 2;
            if (clazz.spacingAfter) {
                b |= 2;
            }
        }
        return (s << 16) | b;
    }

    private void readOutlineAttr(int index, TextStyle style) {
        int styleIndex = this.sharedLib.getShortValue(268435484, index, 163);
        if (CellTextUtil.isValidIndex(styleIndex)) {
            style.hasOutline = true;
            style.outlineLevel = styleIndex;
        }
    }

    /**
     * The fill index itself becomes tabs. extraFlagF comes from the cached FillPainter for that
     * index.
     */
    private void readFillColor(int attrIndex, TextStyle clazz) {
        if (CellTextUtil.isValidIndex(attrIndex)) {
            clazz.hasTabs = true;
            clazz.tabs = attrIndex;
            clazz.extraFlagF = this.getFillObject(attrIndex).hasFill(this.sharedLib, 268435479, attrIndex);
        }
    }

    /**
     * -1 is what lookupNeg returns for a missing key, so nothing is set.
     */
    private void unpackFlags(int i, TextStyle clazz) {
        if (i == -1) {
            return;
        }
        short highWord = (short) (i >> 16);
        short lowWord = (short) i;
        if ((highWord & 1) != 0) {
            clazz.hasSpacingBefore = true;
            clazz.spacingBefore = (lowWord & 1) != 0;
        }
        if ((highWord & 2) != 0) {
            clazz.hasSpacingAfter = true;
            clazz.spacingAfter = (lowWord & 2) != 0;
        }
    }

    /**
     * Uses the same slot and eviction rules as cacheHandle. It does not look for an existing entry
     * with the same key; cellAt calls it only after a miss.
     */
    private void cacheObject(int i, TextStyle attrValue) {
        if (this.attrs == null) {
            this.attrs = new TextStyle[128];
        }

        int k = this.attrCount;
        if (k == 128) {
            long l1 = Long.MAX_VALUE;
            int minIndex = 0;

            for (int j = 0; j < this.attrCount; ++j) {
                if (this.attrHits[j] < l1) {
                    l1 = this.attrHits[j];
                    minIndex = j;
                }
            }

            this.attrHits[minIndex] = 0L;
            this.attrs[minIndex] = attrValue;
            this.attrKeys[minIndex] = i;
        } else {
            this.attrHits[k] = 0L;
            this.attrs[k] = attrValue;
            this.attrKeys[k] = i;
            this.attrCount = k + 1;
        }
    }

    /**
     * Returns a color only when the group-268435478 record referenced by borderKey has key -204.
     * The int found there goes through ConstantPool.colorFromArgbInt.
     */
    private com.android.a.a.g createColor(int borderKey, int attrIndex) {
        AttributeTable lib = this.sharedLib;
        if (lib.hasAttr(268435478, lib.getShortValue(268435478, attrIndex, borderKey), -204)) {
            return ConstantPool.colorFromArgbInt(this.sharedLib.getIntAt(268435478, attrIndex, borderKey, -204));
        }
        return null;
    }

    /**
     * An entry with the same key is replaced in place with its hit count reset. Otherwise the
     * entry is appended, or overwrites the least-hit slot once 128 are used.
     */
    private void cacheAttr(int index, TextStyle attr) {
        if (this.altAttrs == null) {
            this.altAttrs = new TextStyle[128];
        }

        int alt;
        for (alt = 0; alt < this.altCount; ++alt) {
            if (this.altKeys[alt] == index) {
                this.altHits[alt] = 0L;
                this.altAttrs[alt] = attr;
                return;
            }
        }

        long v3 = Long.MAX_VALUE;
        int v5 = 0;

        if (this.altCount == 128) {
            for (int i = 0; i < this.altCount; i++) {
                if (this.altHits[i] < v3) {
                    v3 = this.altHits[i];
                    v5 = i;
                }
            }
            this.altHits[v5] = 0L;
            this.altAttrs[v5] = attr;
            this.altKeys[v5] = index;
        } else {
            this.altHits[this.altCount] = 0L;
            this.altAttrs[this.altCount] = attr;
            this.altKeys[this.altCount] = index;
            this.altCount++;
        }
    }

    /**
     * Key 26 of attrIndex, falling back to key 26 of defaultValue, or -1 when both lack it.
     */
    private int lookupNumAttr(int attrIndex, int defaultValue) {
        int attr = this.sharedLib.getShortValue(268435484, attrIndex, 26);
        if (!CellTextUtil.isValidIndex(attr)) {
            attr = this.lookupStyle(defaultValue);
        }
        return attr;
    }

    /**
     * Replaces key 26 with a freshly encoded flag record. When encoding yields no record, -1 is
     * passed and buildAttr drops the key.
     */
    private int encodeAttrIndex(int attrIndex, TextStyle hyperlink) {
        int attrIdx = -1;

        if (hyperlink != null) {
            int encoded = encodeFontAttr(hyperlink);
            if (encoded >= 1) {
                attrIdx = encoded;
            }
        }

        return this.buildAttr(attrIndex, (short) 2, attrIdx);
    }

    /**
     * Decodes only the key-26 part of a main record. Returns null when it has none.
     */
    private TextStyle readAttr(int index) {
        int ref = lookupStyle(index);
        if (ref < 1) {
            return null;
        }
        TextStyle attr = new TextStyle();
        this.decodeFlags(ref, attr);
        return attr;
    }

    /**
     * Key 10 of styleIndex, falling back to key 10 of fallback.
     */
    private int lookupCode(int styleIndex, int fallback) {
        int style = this.sharedLib.getShortValue(268435484, styleIndex, 10);

        if (!CellTextUtil.isValidIndex(style)) {
            style = this.lookupAdjust(fallback);
        }

        return style;
    }

    /**
     * A hit raises the slot's count, which protects it from eviction.
     */
    private TextStyle findCachedAttr(int index) {
        if (this.attrs == null) {
            this.attrs = new TextStyle[128];
        }

        for (int i = 0; i < this.attrCount; ++i) {
            if (this.attrKeys[i] == index) {
                ++this.attrHits[i];
                return this.attrs[i];
            }
        }

        return null;
    }

    /**
     * Key 19 with a fallback. A missing key ends as Integer.MAX_VALUE from lookupMax, so callers
     * test the result with isValidIndex rather than >= 1.
     */
    private int lookupKey(int attrIndex, int styleIndex) {
        int attr = this.sharedLib.getShortValue(268435484, attrIndex, 19);
        if (!CellTextUtil.isValidIndex(attr))
            attr = this.lookupMax(styleIndex);
        return attr;
    }

    private TextStyle findAltAttr(int index) {
        if (this.altAttrs == null) {
            this.altAttrs = new TextStyle[128];
        }

        for (int i = 0; i < this.altCount; ++i) {
            if (this.altKeys[i] == index) {
                ++this.altHits[i];
                return this.altAttrs[i];
            }
        }

        return null;
    }

    private int lookupStyle(int attrIndex) {
        int attr = this.sharedLib.getShortValue(268435484, attrIndex, 26);

        if (!CellTextUtil.isValidIndex(attr))
            return -1;

        return attr;
    }

    /**
     * Key -495 of attrIndex, falling back to key -495 of styleIndex.
     */
    private int lookupCount(int attrIndex, int styleIndex) {
        int attr = this.sharedLib.getShortValue(268435484, attrIndex, -495);
        if (!CellTextUtil.isValidIndex(attr))
            attr = this.lookupNeg(styleIndex);
        return attr;
    }

    /** The key-10 record index (font pool 268435470) of the attributes at index, or -1 when it has none. */
    public int getBorderLine(int index) {
        return lookupAdjust(index);
    }

    private int lookupAdjust(int index) {
        int attr = this.sharedLib.getShortValue(268435484, index, 10);

        if (!CellTextUtil.isValidIndex(attr))
            return -1;

        return attr;
    }

    /**
     * Builds a group-268435478 record that keeps only those sub-keys 52..57 of attrIndex whose
     * value equals the same sub-key of styleIndex. Example: both hold 7 under 52 and differ under
     * 53, so the result holds only 52=7.
     */
    private int mergeFontAttrs(int attrIndex, int styleIndex) {
        int handle = this.sharedLib.allocShorts(0);

        int left = this.sharedLib.getShortValue(268435478, attrIndex, 52);
        if (CellTextUtil.isValidIndex(left) && this.attrForStyle(left, styleIndex, 52) == 1) {
            this.sharedLib.setShortsAtX(handle, 52, left);
        }

        int right = this.sharedLib.getShortValue(268435478, attrIndex, 53);
        if (CellTextUtil.isValidIndex(right) && this.attrForStyle(right, styleIndex, 53) == 1) {
            this.sharedLib.setShortsAtX(handle, 53, right);
        }

        int top = this.sharedLib.getShortValue(268435478, attrIndex, 54);
        if (CellTextUtil.isValidIndex(top) && this.attrForStyle(top, styleIndex, 54) == 1) {
            this.sharedLib.setShortsAtX(handle, 54, top);
        }

        int bottom = this.sharedLib.getShortValue(268435478, attrIndex, 55);
        if (CellTextUtil.isValidIndex(bottom) && this.attrForStyle(bottom, styleIndex, 55) == 1) {
            this.sharedLib.setShortsAtX(handle, 55, bottom);
        }

        int center = this.sharedLib.getShortValue(268435478, attrIndex, 56);
        if (CellTextUtil.isValidIndex(center) && this.attrForStyle(center, styleIndex, 56) == 1) {
            this.sharedLib.setShortsAtX(handle, 56, center);
        }

        int middle = this.sharedLib.getShortValue(268435478, attrIndex, 57);
        if (CellTextUtil.isValidIndex(middle) && this.attrForStyle(middle, styleIndex, 57) == 1) {
            this.sharedLib.setShortsAtX(handle, 57, middle);
        }

        return this.sharedLib.removeShorts(handle, 268435478, -1);
    }

    /**
     * Unlike the other lookups, a missing key 19 yields Integer.MAX_VALUE instead of -1.
     */
    private int lookupMax(int index) {
        int attr = this.sharedLib.getShortValue(268435484, index, 19);

        if (!CellTextUtil.isValidIndex(attr))
            return Integer.MAX_VALUE;

        return attr;
    }

    /**
     * The result is three-valued: 1 for equal, 0 for different, and -1 when either side is not a
     * valid index.
     */
    private int compareAttrs(int styleA, int styleB) {
        if (CellTextUtil.isValidIndex(styleA) && CellTextUtil.isValidIndex(styleB)) {
            return styleA == styleB ? 1 : 0;
        }
        return -1;
    }

    private int lookupNeg(int index) {
        int attr = this.sharedLib.getShortValue(268435484, index, -495);

        if (!CellTextUtil.isValidIndex(attr))
            return -1;

        return attr;
    }

    /**
     * Removes key 18. A record index that differs from the input gets both flags cleared, as
     * buildAttr does for new records.
     */
    private int unshare(int attrIndex) {
        int newIndex = this.sharedLib.removeValue(268435484, attrIndex, 18);
        if (newIndex != attrIndex) {
            this.sharedLib.setFlagAt2(268435484, newIndex, false);
            this.sharedLib.setFlagAt(268435484, newIndex, false);
        }

        return newIndex;
    }

    @Override
    public int computeIndex(int i, int value) {
        // Replaces key 163 (bit 64) with value and keeps every other key of i.
        return this.buildAttr(i, (short) 64, value);
    }

    /**
     * Reads sub-key flags (52..57) of group-268435478 record attrIndex and compares it with
     * sub-key attrValue of resIndex. Returns 1, 0 or -1 as attrForStyle does, and -1 for any other
     * flags value.
     */
    public int setStyleAt(int attrIndex, int resIndex, int flags, int attrValue) {
        int attr;

        switch (flags) {
            case 52:
                attr = this.sharedLib.getShortValue(268435478, attrIndex, 52);
                break;
            case 53:
                attr = this.sharedLib.getShortValue(268435478, attrIndex, 53);
                break;
            case 54:
                attr = this.sharedLib.getShortValue(268435478, attrIndex, 54);
                break;
            case 55:
                attr = this.sharedLib.getShortValue(268435478, attrIndex, 55);
                break;
            case 56:
                attr = this.sharedLib.getShortValue(268435478, attrIndex, 56);
                break;
            case 57:
                attr = this.sharedLib.getShortValue(268435478, attrIndex, 57);
                break;
            default:
                return -1;
        }

        return this.attrForStyle(attr, resIndex, attrValue);
    }

    /**
     * 检查属性的 key 是否存在，
     * 检查成功则在原属性的基础上，逐个判断属性 key 的值，
     * 把原属性 key 的值合并至新属性。
     */
    public int mergeAttr(int attrIndex, int styleIndex, short styleType) {
        // A zero styleType selects no keys, so the record is returned unchanged.
        if (styleType == 0) {
            return attrIndex;
        } else if (attrIndex < 1) {
            // Without a record of its own, the result is styleIndex keeping only the keys selected
            // by styleType.
            return clearFlag(styleIndex, styleType);
        } else if (!this.hasFlag(styleIndex, styleType)) {
            return attrIndex;
        } else {
            int attr;
            // The attribute record of the named style that key 163 of styleIndex points at serves
            // as the second source for each selected key.
            int flag = this.readFlagsFor(styleIndex);
            int bitFlags = this.sharedLib.allocShorts(0);
            // For each key whose bit is set, the value comes from styleIndex, then from the named
            // style, then from attrIndex if still below 1. Unselected keys always come from
            // attrIndex.
            if ((styleType & 1) == 0 || (attr = this.readFillIndex(styleIndex, flag)) < 1) {
                attr = this.lookupHyperlink(attrIndex);
            }

            if (attr >= 1) {
                this.sharedLib.setShortsAtX(bitFlags, 25, attr);
            }

            if ((styleType & 2) == 0 || (attr = this.lookupNumAttr(styleIndex, flag)) < 1) {
                attr = this.lookupStyle(attrIndex);
            }

            if (attr >= 1) {
                this.sharedLib.setShortsAtX(bitFlags, 26, attr);
            }

            if ((styleType & 4) == 0 || (attr = this.lookupCode(styleIndex, flag)) < 1) {
                attr = this.lookupAdjust(attrIndex);
            }

            if (attr >= 1) {
                this.sharedLib.setShortsAtX(bitFlags, 10, attr);
            }

            if ((styleType & 8) == 0 || (attr = this.readHyperlinkIndex(styleIndex, flag)) < 1) {
                attr = this.lookupFontAttr(attrIndex);
            }

            if (attr >= 1) {
                this.sharedLib.setShortsAtX(bitFlags, 18, attr);
            }

            // Key 19 is checked with isValidIndex because its lookups use Integer.MAX_VALUE for
            // missing.
            if ((styleType & 16) == 0 || !CellTextUtil.isValidIndex(attr = this.lookupKey(styleIndex, flag))) {
                attr = this.lookupMax(attrIndex);
            }

            if (CellTextUtil.isValidIndex(attr)) {
                this.sharedLib.setShortsAtX(bitFlags, 19, attr);
            }

            if ((styleType & 32) == 0 || (attr = this.lookupCount(styleIndex, flag)) < 1) {
                attr = this.lookupNeg(attrIndex);
            }

            if (attr >= 1) {
                this.sharedLib.setShortsAtX(bitFlags, -495, attr);
            }

            // Key 163 has no named-style fallback, since it is the key that names the style.
            if ((styleType & 64) == 0 || (attr = this.columnOf(styleIndex)) < 1) {
                attr = this.columnOf(attrIndex);
            }

            if (attr >= 1) {
                this.sharedLib.setShortsAtX(bitFlags, 163, attr);
            }

            // lookupGroup returns 0 for missing, hence the test for a value above 0.
            if ((styleType & 128) == 0 || (attr = this.lookupGroup(styleIndex)) < 1) {
                attr = this.lookupGroup(attrIndex);
            }

            if (attr > 0) {
                this.sharedLib.setShortsAtX(bitFlags, -479, attr);
            }

            attr = this.sharedLib.removeShorts(bitFlags, 268435484, -1);
            if (attr >= 1) {
                this.sharedLib.setFlagAt2(268435484, attr, false);
                this.sharedLib.setFlagAt(268435484, attr, false);
            }

            return attr;
        }
    }

    @Override
    public int computeOffset(int corrupted, short type) { // 移除指定的属性 key 后重算索引
        if ((corrupted >= 1) && (type != 0)) {
            if (!this.hasFlag(corrupted, type)) {
                return corrupted;
            }
            int attr = this.sharedLib.createKeyList(0);
            if ((type & 1) != 0) {
                this.sharedLib.addKey(attr, 25);
            }
            if ((type & 2) != 0) {
                this.sharedLib.addKey(attr, 26);
            }
            if ((type & 4) != 0) {
                this.sharedLib.addKey(attr, 10);
            }
            if ((type & 8) != 0) {
                this.sharedLib.addKey(attr, 18);
            }
            if ((type & 16) != 0) {
                this.sharedLib.addKey(attr, 19);
            }
            if ((type & 32) != 0) {
                this.sharedLib.addKey(attr, -495);
            }
            if ((type & 64) != 0) {
                this.sharedLib.addKey(attr, 163);
            }
            if ((type & 128) != 0) {
                this.sharedLib.addKey(attr, -479);
            }

            // Both flags are cleared on the source record before removeKeys, and again on the
            // result.
            this.sharedLib.setFlagAt2(268435484, corrupted, false);
            this.sharedLib.setFlagAt(268435484, corrupted, false);
            corrupted = this.sharedLib.removeKeys(attr, 268435484, corrupted);

            if (corrupted >= 1) {
                this.sharedLib.setFlagAt2(268435484, corrupted, false);
                this.sharedLib.setFlagAt(268435484, corrupted, false);
            }

        }
        return corrupted;
    }

    /**
     * Copies every key of attrIndex except those selected by styleType, which take styleValue
     * instead. A key is written only when its value is at least 1 (key 19: valid index; key -479:
     * above 0), so styleValue -1 drops the selected keys. Example: (a, 8, 42) is a with key 18 set
     * to 42. With several bits set, each selected key gets styleValue.
     */
    public int buildAttr(int attrIndex, short styleType, int styleValue) {
        int value;

        int bitFlags = this.sharedLib.allocShorts(0);
        if ((styleType & 1) != 0) {
            value = styleValue;
        } else {
            value = this.lookupHyperlink(attrIndex);
        }

        if (value >= 1) {
            this.sharedLib.setShortsAtX(bitFlags, 25, value);
        }

        if ((styleType & 2) != 0) {
            value = styleValue;
        } else {
            value = this.lookupStyle(attrIndex);
        }

        if (value >= 1) {
            this.sharedLib.setShortsAtX(bitFlags, 26, value);
        }

        if ((styleType & 4) != 0) {
            value = styleValue;
        } else {
            value = this.lookupAdjust(attrIndex);
        }

        if (value >= 1) {
            this.sharedLib.setShortsAtX(bitFlags, 10, value);
        }

        if ((styleType & 8) != 0) {
            value = styleValue;
        } else {
            value = this.lookupFontAttr(attrIndex);
        }

        if (value >= 1) {
            this.sharedLib.setShortsAtX(bitFlags, 18, value);
        }

        if ((styleType & 16) != 0) {
            value = styleValue;
        } else {
            value = this.lookupMax(attrIndex);
        }

        if (CellTextUtil.isValidIndex(value)) {
            this.sharedLib.setShortsAtX(bitFlags, 19, value);
        }

        if ((styleType & 32) != 0) {
            value = styleValue;
        } else {
            value = this.lookupNeg(attrIndex);
        }

        if (value >= 1) {
            this.sharedLib.setShortsAtX(bitFlags, -495, value);
        }

        if ((styleType & 64) != 0) {
            value = styleValue;
        } else {
            value = this.columnOf(attrIndex);
        }

        if (value >= 1) {
            this.sharedLib.setShortsAtX(bitFlags, 163, value);
        }

        if ((styleType & 128) != 0) {
            value = styleValue;
        } else {
            value = this.lookupGroup(attrIndex);
        }

        if (value > 0) {
            this.sharedLib.setShortsAtX(bitFlags, -479, value);
        }

        value = this.sharedLib.removeShorts(bitFlags, 268435484, -1);
        if (value >= 1) {
            this.sharedLib.setFlagAt2(268435484, value, false);
            this.sharedLib.setFlagAt(268435484, value, false);
        }

        return value;
    }

    /**
     * Key 18 of layoutId when present. Otherwise, with correctRect set, the key-18 value of the
     * attribute record of the style named by key 163, and -1 when none is found.
     */
    public int findStyleIndex(int layoutId, boolean correctRect) {
        int styleIndex = this.sharedLib.getShortValue(268435484, layoutId, 18);

        if (CellTextUtil.isValidIndex(styleIndex)) {
            return styleIndex;
        }

        if (correctRect) {
            int itemIndex = this.sharedLib.getShortValue(268435484, layoutId, 163);
            StylesManager styleManager = this.styleManager;
            if (styleManager != null) {
                int attrIndex = styleManager.getAttrIndex(itemIndex);
                if (attrIndex != -1) {
                    return this.lookupFontAttr(attrIndex);
                }
            }
        }

        return -1;
    }

    @Override
    public int indexOf(TextStyle style) {
        if (style == null) {
            return -1;
        } else {
            boolean isBusy = this.mainSave.isBusy();
            this.mainSave.onAutoSave(true);
            int refIndex;
            int handle = this.sharedLib.allocShorts(0);

            refIndex = this.encodeHyperlink(style);
            if (refIndex >= 1) {
                this.sharedLib.setShortsAtX(handle, 25, refIndex);
            }

            refIndex = this.encodeFontAttr(style);
            if (refIndex >= 1) {
                this.sharedLib.setShortsAtX(handle, 26, refIndex);
            }

            refIndex = this.encodeBorderAttr(style);
            if (refIndex >= 1) {
                this.sharedLib.setShortsAtX(handle, 10, refIndex);
            }

            refIndex = this.encodeColorAttr(style);
            if (refIndex >= 1) {
                this.sharedLib.setShortsAtX(handle, 18, refIndex);
            }

            if (style.hasTabs) {
                this.sharedLib.setShortsAtX(handle, 19, style.tabs);
            }

            refIndex = this.packFlags(style);
            if (refIndex > 0) {
                this.sharedLib.setShortsAtX(handle, -495, refIndex);
            }

            if (style.hasOutline) {
                this.sharedLib.setShortsAtX(handle, 163, style.outlineLevel);
            }

            refIndex = this.sharedLib.removeShorts(handle, 268435484, -1);
            if (refIndex >= 1) {
                this.sharedLib.setFlagAt2(268435484, refIndex, false);
                this.sharedLib.setFlagAt(268435484, refIndex, false);
            }

            this.mainSave.onAutoSave(isBusy);
            return refIndex;
        }
    }

    /**
     * Matches on the identity of the cell's value, its attribute index and the row. A hit raises
     * the slot's count. A miss returns -1.
     */
    public int findCachedIndex(Object value, int attrIndex, int row) {
        for (int i = 0; i < this.cellCount; ++i) {
            if (this.cells[i].value == value && this.cells[i].getAttrIndex() == attrIndex && this.cellRows[i] == row) {
                ++this.cellHits[i];
                return this.cellValues[i];
            }
        }

        return -1;
    }

    public int indexOfName(String name) {
        if (name == null) {
            return -1;
        } else {
            if (this.nameTable == null) {
                this.nameTable = new NameTable();
            }

            // Adds name to row 17 of sheetStore through the table and returns the index addString
            // gives.
            return this.nameTable.addString(this.sheetStore, 17, name, false);
        }
    }

    @Override
    public TextStyle cellAt(int index) {
        if (index < 1) {
            return null;
        } else if (this.book.isRecovering()) {
            return this.resolveAttr(index, null);
        } else {
            TextStyle cached = this.findCachedAttr(index);
            if (cached != null) {
                return cached;
            } else {
                TextStyle resolved = this.resolveAttr(index, cached);
                if (resolved.needsRebuild()) {
                    this.cacheObject(index, resolved);
                    return resolved;
                }
                return null;
            }
        }
    }

    /**
     * Each of the six sub-record references is read from the main record first. Any left missing
     * is taken from the attribute record of the named style given by key 163, and each part is
     * then decoded into style, which is created when null. Example: a record with key 163=3 and no
     * key 10 takes its key-10 record from style 3 when that style's bit 4 is set.
     */
    public TextStyle resolveAttr(int index, TextStyle style) {
        StyleRecord namedStyle = null;
        if (index < 1) {
            return null;
        } else {
            if (style == null) {
                style = new TextStyle();
            }

            this.readOutlineAttr(index, style);

            int hyperlink = this.lookupHyperlink(index);
            int flagsRef = this.lookupStyle(index);
            int borderRef = this.lookupAdjust(index);
            int colorRef = this.lookupFontAttr(index);
            int fillRef = this.lookupMax(index);
            int packed = this.lookupNeg(index);
            if (this.styleManager == null) {
                // The styles manager is fetched here on first use, so later calls that depend on
                // it see it set.
                this.styleManager = (StylesManager) this.book.getFunction(1);
            }

            if (style.hasOutline && this.styleManager != null) {
                namedStyle = this.styleManager.getStyleFromIndex(style.outlineLevel);
            }

            if (namedStyle != null) {
                // The six "style includes" bits (number, alignment, font, border, fill, protection)
                // and the style's own attribute, read by the same lookups (StylesManager.getAttrIndex).
                short styleFlags = namedStyle.getPatternIndex();
                int styleAttr = namedStyle.getAttrIndex();
                if (hyperlink == -1 && (styleFlags & 1) != 0) {
                    hyperlink = this.lookupHyperlink(styleAttr);
                }

                if (flagsRef == -1 && (styleFlags & 2) != 0) {
                    flagsRef = this.lookupStyle(styleAttr);
                }

                if (borderRef == -1 && (styleFlags & 4) != 0) {
                    borderRef = this.lookupAdjust(styleAttr);
                }

                if (colorRef == -1 && (styleFlags & 8) != 0) {
                    colorRef = this.lookupFontAttr(styleAttr);
                }

                // fillRef is tested with isValidIndex because lookupMax uses Integer.MAX_VALUE for
                // a missing key.
                if (!CellTextUtil.isValidIndex(fillRef) && (styleFlags & 16) != 0) {
                    fillRef = this.lookupMax(styleAttr);
                }

                if (packed == -1 && (styleFlags & 32) != 0) {
                    packed = this.lookupNeg(styleAttr);
                }
            }

            this.decodeHyperlink(hyperlink, style);
            this.decodeFlags(flagsRef, style);
            this.decodeBorderAttr(borderRef, style);
            this.readColorAttr(colorRef, style);
            this.readFillColor(fillRef, style);
            this.unpackFlags(packed, style);
            return style;
        }
    }

    @Override
    public void reset() {
        this.loadNames();
    }

    /**
     * Trims table ranges on every sheet whose mode is 1 and whose kind is not 4. Each non-null
     * row-89 object is treated as a TableModel and passed to releaseRangeElements.
     */
    public void refreshSheets(DoorsDocument document) {
        int[] sheetIds = document.getSheetIds();

        for (int sheetId : sheetIds) {
            DoorsRecord sheet = document.getSheet(sheetId);
            if (sheet != null && sheet.getMode() == 1 && sheet.getKind() != 4) {
                int count = sheet.rowLength(89);
                if (count > 0) {
                    for (int i = 0; i < count; ++i) {
                        Object object = sheet.getObject(89, i);
                        if (object != null) {
                            this.releaseRangeElements(document, (TableModel) object);
                        }
                    }
                }
            }
        }

    }

    public void setStyles(StylesManager styles) {
        this.styleManager = styles;
    }

    /**
     * Uses the same append and least-hit eviction as the other caches, with int hit counts.
     * Because the count is kept in a short, it is written back after each append.
     */
    public void cacheCell(Cell cell, int row, int value) {
        if (this.cells == null) {
            this.cells = new Cell[128];
        }

        int count = this.cellCount;
        if (count == 128) {
            int minHits = Integer.MAX_VALUE;
            int minIndex = 0;

            for (int i = 0; i < this.cellCount; ++i) {
                if (this.cellHits[i] < minHits) {
                    minHits = this.cellHits[i];
                    minIndex = i;
                }
            }

            this.cellHits[minIndex] = 0;
            this.cells[minIndex] = cell;
            this.cellRows[minIndex] = row;
            this.cellValues[minIndex] = value;
        } else {
            this.cellHits[count] = 0;
            this.cells[count] = cell;
            this.cellRows[count] = row;
            this.cellValues[count] = value;
            ++count;
            this.cellCount = (short) count;
        }

    }

    /**
     * Does nothing for a null book. counts has one slot per group-268435484 record, and the book's
     * own attribute counts as one reference. used[0], used[1] and used[2] flag external refs,
     * names and styles. Names and style-owned attributes are marked before the sheets, so every
     * source of references is counted before anything is removed.
     */
    public void compact(WorkBook book) {
        if (book != null) {
            Vector<SheetView> sheets = book.getSheetVector();
            Vector<SheetView> ftSheets = book.getFTSheetVector();
            Vector<SheetView> tableSheets = book.getTableSheetVector();
            int total = this.sharedLib.countOf(268435484);
            int[] counts = new int[total];
            int bookAttrIndex = book.getBookAttrIndex();
            if (bookAttrIndex >= 0 && bookAttrIndex < total) {
                ++counts[bookAttrIndex];
            }

            boolean[][] used = new boolean[3][];
            ExternalRefTable externTable = (ExternalRefTable) book.getExternDataManager();
            used[0] = new boolean[externTable != null ? externTable.getRefCount() : 0];
            used[1] = new boolean[this.nameTable != null ? this.nameTable.size() : 0];
            used[2] = new boolean[this.styleManager != null ? this.styleManager.getStyles().size() : 0];
            this.markNamedRefs(book, used);
            this.countStyleRefs(book, counts);
            this.compactSheets(sheets, counts, used);
            this.compactSheets(ftSheets, counts, used);
            this.compactSheets(tableSheets, counts, used);

            // Both flags are set on every record from index 1 upward before setIndexes receives
            // the counts. Index 0 is left out.
            for (int i = 1; i < total; ++i) {
                this.sharedLib.setFlagAt2(268435484, i, true);
                this.sharedLib.setFlagAt(268435484, i, true);
            }

            if (this.styleManager != null) {
                this.styleManager.clearUnused(used[2]);
            }

            this.sharedLib.setIndexes(counts);
            // The caches are emptied after setIndexes, so no entry keyed by an index from before
            // compaction survives.
            this.advance();
            this.clearCells();
            int nameCount = used[1].length;

            // Unmarked names are cleared from row 17 only after the sheets have been scanned.
            // External refs are pruned last.
            for (int i = 0; i < nameCount; ++i) {
                if (!used[1][i]) {
                    this.nameTable.clearString(this.sheetStore, 17, i);
                }
            }

            if (externTable != null) {
                externTable.removeUnusedRefs(used[0]);
            }

        }
    }

    /**
     * Does nothing when no names are loaded.
     */
    public void putName(String oldName, String newName) {
        if (this.nameTable != null) {
            this.nameTable.replaceString(this.sheetStore, 17, oldName, newName);
        }

    }

    /**
     * Passes each non-null name through NamedRangeManager.validateReference and stores the result.
     * The first null result returns false, leaving names before it already rewritten.
     */
    public boolean resolveNames(boolean flag) {
        int count = this.nameTable != null ? this.nameTable.size() : 0;

        for (int i = 0; i < count; ++i) {
            String name = this.nameTable.getString(i);
            if (name != null) {
                String resolved = NamedRangeManager.validateReference(this.book, null, name, flag);
                if (resolved == null) {
                    return false;
                }

                this.nameTable.setString(this.sheetStore, 17, i, resolved);
            }
        }

        return true;
    }

    /**
     * Copies sub-keys 52..57 of attrIndex into a new group-268435478 record, leaving out skipKey.
     * A value must be at least 1 and a valid index to be copied. Returns -2 when the result is
     * below 1. Example: skipKey 54 gives the same record without 54.
     */
    public int mergeBorderAttrs(int attrIndex, int skipKey) {
        int handle = this.sharedLib.allocShorts(0);
        int value;

        value = skipKey == 52 ? -2 : this.sharedLib.getShortValue(268435478, attrIndex, 52);
        if (value >= 1 && CellTextUtil.isValidIndex(value)) {
            this.sharedLib.setShortsAtX(handle, 52, value);
        }

        value = skipKey == 53 ? -2 : this.sharedLib.getShortValue(268435478, attrIndex, 53);
        if (value >= 1 && CellTextUtil.isValidIndex(value)) {
            this.sharedLib.setShortsAtX(handle, 53, value);
        }

        value = skipKey == 54 ? -2 : this.sharedLib.getShortValue(268435478, attrIndex, 54);
        if (value >= 1 && CellTextUtil.isValidIndex(value)) {
            this.sharedLib.setShortsAtX(handle, 54, value);
        }

        value = skipKey == 55 ? -2 : this.sharedLib.getShortValue(268435478, attrIndex, 55);
        if (value >= 1 && CellTextUtil.isValidIndex(value)) {
            this.sharedLib.setShortsAtX(handle, 55, value);
        }

        value = skipKey == 56 ? -2 : this.sharedLib.getShortValue(268435478, attrIndex, 56);
        if (value >= 1 && CellTextUtil.isValidIndex(value)) {
            this.sharedLib.setShortsAtX(handle, 56, value);
        }

        value = skipKey == 57 ? -2 : this.sharedLib.getShortValue(268435478, attrIndex, 57);
        if (value >= 1 && CellTextUtil.isValidIndex(value)) {
            this.sharedLib.setShortsAtX(handle, 57, value);
        }

        value = this.sharedLib.removeShorts(handle, 268435478, -1);
        return value >= 1 ? value : -2;
    }

    public int clearFlag(int attrIndex, short style) {
        // Removes every key whose bit is not in style, so only the selected keys remain. Example:
        // style 0x0A keeps keys 26 and 18 and removes mask 0xF5.
        return this.computeOffset(attrIndex, (short) (~style & 0xff));
    }

    /**
     * Writes the font names as pending string objects and the other present fields as ints into a
     * group-268435470 record. Bold and italic are derived from fontStyle bits 1 and 2, written as
     * 1 or 0, and also stored back on style. fontSize is scaled by 1000 and truncated, so 12.5
     * becomes 12500.
     */
    public int encodeBorderAttr(TextStyle style) {
        int handle = this.sharedLib.allocShorts(0);
        int nullColors = 0;
        if (style.hasFontName) {
            this.sharedLib.setPendingObject(handle, 106, style.fontName, 536870972);
        }

        if (style.hasFontNameEa) {
            this.sharedLib.setPendingObject(handle, 107, style.fontNameEa, 536870972);
        }

        if (style.hasFontFamily) {
            this.sharedLib.setPendingObject(handle, 108, style.fontFamily, 536870972);
        }

        if (style.hasFontSecondary) {
            this.sharedLib.setPendingObject(handle, 109, style.fontSecondary, 536870972);
        }

        if (style.hasFontStyle) {
            style.isBold = (style.fontStyle & 1) != 0;
            this.sharedLib.setShortsAtX(handle, -306, style.isBold ? 1 : 0);
        }

        if (style.hasFontStyle) {
            style.isItalic = (style.fontStyle & 2) != 0;
            this.sharedLib.setShortsAtX(handle, -305, style.isItalic ? 1 : 0);
        }

        if (style.hasFontSize) {
            this.sharedLib.setShortsAtX(handle, -304, (int) (style.fontSize * 1000.0F));
        }

        if (style.hasColor) {
            if (style.color != null) {
                this.sharedLib.setShortsAtX(handle, -303, style.color.getValue());
            } else {
                nullColors |= 1;
            }
        }

        if (style.hasAlign) {
            this.sharedLib.setShortsAtX(handle, -301, style.align);
        }

        if (style.hasBgColor) {
            if (style.bgColor != null) {
                this.sharedLib.setShortsAtX(handle, -299, style.bgColor.getValue());
            } else {
                nullColors |= 2;
            }
        }

        if (style.hasUnderline) {
            this.sharedLib.setShortsAtX(handle, -298, style.underline);
        }

        if (style.hasDecoration) {
            this.sharedLib.setShortsAtX(handle, -297, style.decoration);
        }

        if (style.hasFlagBits) {
            this.sharedLib.setShortsAtX(handle, -296, style.flagBits);
        }

        if (style.hasTextAlign) {
            this.sharedLib.setShortsAtX(handle, -295, style.textAlign);
        }

        // A present but null color or bgColor is recorded in the -143 mask (1 for color, 2 for
        // bgColor), so decoding can restore an explicit null.
        if (nullColors != 0) {
            this.sharedLib.setShortsAtX(handle, -143, nullColors);
        }

        return this.sharedLib.removeShorts(handle, 268435470, -1);
    }

    @Override
    public TextStyle rowAt(int index) {
        TextStyle defAttr = this.book.getDefAttr();
        if (defAttr == null) {
            defAttr = new TextStyle();
        }

        if (index < 1) {
            return defAttr;
        } else {
            TextStyle cached = this.findAltAttr(index);
            if (cached != null) {
                return cached;
            } else {
                TextStyle attr = this.cellAt(index);
                if (attr == null) {
                    return defAttr;
                } else {
                    TextStyle merged = (TextStyle) defAttr.clone();
                    merged.mergeFrom(attr);
                    this.cacheAttr(index, merged);
                    return merged;
                }
            }
        }
    }

    @Override
    public void advance() {
        int i;

        for (i = 0; i < this.attrCount; ++i) {
            this.attrs[i] = null;
            this.attrKeys[i] = 0;
            this.attrHits[i] = 0L;
        }

        this.attrCount = 0;
        this.clearAltAttrs();

        for (i = 0; i < this.handleCount; ++i) {
            this.handles[i] = null;
            this.handleKeys[i] = 0;
            this.handleHits[i] = 0L;
        }

        this.handleCount = 0;
    }

    /**
     * Reverses encodeBorderAttr by reading triples. fontStyle is updated bit by bit as bold and
     * italic arrive, and fontSize is divided by 1000. Whichever of -303 or -143 comes later in the
     * record decides color, and the same holds for -299 and bgColor.
     */
    public void decodeBorderAttr(int index, TextStyle style) {
        if (index < 1) {
            return;
        }
        short[] values = this.sharedLib.getShorts(268435470, index);
        if (values == null) {
            return;
        }
        int length = values.length;
        for (int i = 0; i < length; i += 3) {
            switch (values[i]) {
                case -306:
                    style.isBold = ShortPair.join(values[i + 1], values[i + 2]) == 1;
                    style.hasFontStyle = true;
                    style.fontStyle = style.isBold ? style.fontStyle | 1 : style.fontStyle & 0xfe;
                    break;
                case -305:
                    style.isItalic = ShortPair.join(values[i + 1], values[i + 2]) == 1;
                    style.hasFontStyle = true;
                    style.fontStyle = style.isItalic ? style.fontStyle | 2 : style.fontStyle & 0xfd;
                    break;
                case -304:
                    style.hasFontSize = true;
                    style.fontSize = ShortPair.join(values[i + 1], values[i + 2]) / 1000.0F;
                    break;
                case -303:
                    style.hasColor = true;
                    if (this.sharedLib.hasAttr(268435470, index, -303)) {
                        style.color = ConstantPool.colorFromArgbInt(ShortPair.join(values[i + 1], values[i + 2]));
                    }
                    break;
                case -301:
                    style.hasAlign = true;
                    style.align = ShortPair.join(values[i + 1], values[i + 2]);
                    break;
                case -299:
                    style.hasBgColor = true;
                    if (this.sharedLib.hasAttr(268435470, index, -299)) {
                        style.bgColor = ConstantPool.colorFromArgbInt(ShortPair.join(values[i + 1], values[i + 2]));
                    }
                    break;
                case -298:
                    style.hasUnderline = true;
                    style.underline = ShortPair.join(values[i + 1], values[i + 2]);
                    break;
                case -297:
                    style.hasDecoration = true;
                    style.decoration = ShortPair.join(values[i + 1], values[i + 2]);
                    break;
                case -296:
                    style.hasFlagBits = true;
                    style.flagBits = ShortPair.join(values[i + 1], values[i + 2]);
                    break;
                case -295:
                    style.hasTextAlign = true;
                    style.textAlign = ShortPair.join(values[i + 1], values[i + 2]);
                    break;
                case -143:
                    // colors that were explicitly stored as empty
                    int nullColors = ShortPair.join(values[i + 1], values[i + 2]);
                    if ((nullColors & 1) != 0) {
                        style.hasColor = true;
                        style.color = null;
                    }
                    if ((nullColors & 2) != 0) {
                        style.hasBgColor = true;
                        style.bgColor = null;
                    }
                    break;
                case 106:
                    style.hasFontName = true;
                    style.fontName = (String) this.sharedLib.getNestedObject(268435470, index, 106, 536870972);
                    break;
                case 107:
                    style.hasFontNameEa = true;
                    style.fontNameEa = (String) this.sharedLib.getNestedObject(268435470, index, 107, 536870972);
                    break;
                case 108:
                    style.hasFontFamily = true;
                    style.fontFamily = (String) this.sharedLib.getNestedObject(268435470, index, 108, 536870972);
                    break;
                case 109:
                    style.hasFontSecondary = true;
                    style.fontSecondary = (String) this.sharedLib.getNestedObject(268435470, index, 109, 536870972);
                    break;
            }
        }
        // An East Asian font name, when present, also becomes fontName, before normalize runs on
        // the result.
        if (style.hasFontNameEa) {
            style.hasFontName = true;
            style.fontName = style.fontNameEa;
        }
        style.normalize();
    }

    public boolean containsName(String name) {
        NameTable nameTable = this.nameTable;
        // False when no names are loaded.
        return nameTable != null ? nameTable.containsString(name, 0) : false;
    }

    @Override
    public int columnOf(int attrIndex) {
        int attr = this.sharedLib.getShortValue(268435484, attrIndex, 163);

        if (!CellTextUtil.isValidIndex(attr))
            return -1;

        return attr;
    }

    public int setHyperlinkIndex(int attrIndex, int value) {
        return this.buildAttr(attrIndex, (short) 1, value);
    }

    /**
     * Turns each present flag group into a createAttr sub-record under its key (Two→52, Three→53,
     * One→54, Four→55, Five→56, Six→57). The result goes to group 268435478, which readColorAttr
     * reverses.
     */
    public int encodeColorAttr(TextStyle style) {
        int handle = this.sharedLib.allocShorts(0);
        if (style.hasFlagTwo) {
            this.sharedLib.setShortsAtX(handle, 52, this.createAttr(style.flagTwoIndex, style.flagTwoColor, style.flagTwoRatio));
        }
        if (style.hasFlagThree) {
            this.sharedLib.setShortsAtX(handle, 53, this.createAttr(style.flagThreeIndex, style.flagThreeColor, style.flagThreeRatio));
        }
        if (style.hasFlagOne) {
            this.sharedLib.setShortsAtX(handle, 54, this.createAttr(style.flagOneIndex, style.flagOneColor, style.flagOneRatio));
        }
        if (style.hasFlagFour) {
            this.sharedLib.setShortsAtX(handle, 55, this.createAttr(style.flagFourIndex, style.flagFourColor, style.flagFourRatio));
        }
        if (style.hasFlagFive) {
            this.sharedLib.setShortsAtX(handle, 56, this.createAttr(style.flagFiveIndex, style.flagFiveColor, style.flagFiveRatio));
        }
        if (style.hasFlagSix) {
            this.sharedLib.setShortsAtX(handle, 57, this.createAttr(style.flagSixIndex, style.flagSixColor, style.flagSixRatio));
        }
        return this.sharedLib.removeShorts(handle, 268435478, -1);
    }

    @Override
    public void clear() {
        // Empties only the cell cache; the style caches are emptied by advance.
        clearCells();
    }

    public void clearCells() {
        for (int i = 0; i < this.cellCount; i++) {
            this.cells[i] = null;
            this.cellRows[i] = 0;
            this.cellHits[i] = 0;
            this.cellValues[i] = 0;
        }
        this.cellCount = 0;
    }

    /**
     * For each sub-key 52..57 whose -205 value is valid, sets the matching flag group with that
     * index, the color from createColor and the -203 ratio.
     */
    public void readColorAttr(int index, TextStyle style) {
        if (index < 1) {
            return;
        }
        int left = this.sharedLib.getIntAt(268435478, index, 52, -205);
        if (CellTextUtil.isValidIndex(left)) {
            style.hasFlagTwo = true;
            style.flagTwoIndex = left;
            style.flagTwoColor = this.createColor(52, index);
            style.flagTwoRatio = this.sharedLib.getFloatAt(268435478, index, 52, -203);
        }
        int right = this.sharedLib.getIntAt(268435478, index, 53, -205);
        if (CellTextUtil.isValidIndex(right)) {
            style.hasFlagThree = true;
            style.flagThreeIndex = right;
            style.flagThreeColor = this.createColor(53, index);
            style.flagThreeRatio = this.sharedLib.getFloatAt(268435478, index, 53, -203);
        }
        int top = this.sharedLib.getIntAt(268435478, index, 54, -205);
        if (CellTextUtil.isValidIndex(top)) {
            style.hasFlagOne = true;
            style.flagOneIndex = top;
            style.flagOneColor = this.createColor(54, index);
            style.flagOneRatio = this.sharedLib.getFloatAt(268435478, index, 54, -203);
        }
        int bottom = this.sharedLib.getIntAt(268435478, index, 55, -205);
        if (CellTextUtil.isValidIndex(bottom)) {
            style.hasFlagFour = true;
            style.flagFourIndex = bottom;
            style.flagFourColor = this.createColor(55, index);
            style.flagFourRatio = this.sharedLib.getFloatAt(268435478, index, 55, -203);
        }
        int center = this.sharedLib.getIntAt(268435478, index, 56, -205);
        if (CellTextUtil.isValidIndex(center)) {
            style.hasFlagFive = true;
            style.flagFiveIndex = center;
            style.flagFiveColor = this.createColor(56, index);
            style.flagFiveRatio = this.sharedLib.getFloatAt(268435478, index, 56, -203);
        }
        int middle = this.sharedLib.getIntAt(268435478, index, 57, -205);
        if (CellTextUtil.isValidIndex(middle)) {
            style.hasFlagSix = true;
            style.flagSixIndex = middle;
            style.flagSixColor = this.createColor(57, index);
            style.flagSixRatio = this.sharedLib.getFloatAt(268435478, index, 57, -203);
        }
    }

    public int lookupHyperlink(int attrIndex) {
        int attr = this.sharedLib.getShortValue(268435484, attrIndex, 25);

        if (!CellTextUtil.isValidIndex(attr))
            return -1;

        return attr;
    }

    public int setBorderIndex(int attrIndex, int value) {
        return this.buildAttr(attrIndex, (short) 4, value);
    }

    public void clearAltAttrs() {
        for (int i = 0; i < this.altCount; i++) {
            this.altAttrs[i] = null;
            this.altKeys[i] = 0;
            this.altHits[i] = 0L;
        }
        this.altCount = 0;
    }

    /**
     * Clears only the name table, book and sheetStore; the shared table and the caches keep their
     * contents.
     */
    @Override
    public void dispose() {
        this.nameTable = null;
        this.book = null;
        this.sheetStore = null;
    }

    public int lookupFontAttr(int attrIndex) {
        int attr = this.sharedLib.getShortValue(268435484, attrIndex, 18);

        if (!CellTextUtil.isValidIndex(attr))
            return -1;

        return attr;
    }

    public int setFontIndex(int attrIndex, int value) {
        return this.buildAttr(attrIndex, (short) 8, value);
    }

    /**
     * Maps key 163 to the attribute record of that style through styleManager, which must already
     * be set, or returns -1 when the key is missing.
     */
    public int readFlagsFor(int attrIndex) {
        int attr = this.sharedLib.getShortValue(268435484, attrIndex, 163);
        if (CellTextUtil.isValidIndex(attr)) {
            return this.styleManager.getAttrIndex(attr);
        }
        return -1;
    }

    public int setGroupIndex(int attrIndex, int value) {
        return this.buildAttr(attrIndex, (short) 128, value);
    }

    /**
     * A missing -479 key gives 0 rather than -1, which is why callers test for a value above 0.
     */
    public int lookupGroup(int index) {
        int attr = this.sharedLib.getShortValue(268435484, index, -479);
        if (!CellTextUtil.isValidIndex(attr))
            return 0;
        return attr;
    }

    /**
     * Key 25 of attrIndex, falling back to key 25 of defaultValue.
     */
    public int readFillIndex(int attrIndex, int defaultValue) {
        int attr = this.sharedLib.getShortValue(268435484, attrIndex, 25);

        if (!CellTextUtil.isValidIndex(attr)) {
            attr = this.lookupHyperlink(defaultValue);
        }

        return attr;
    }

    /**
     * Removes key -479. A new record index gets both flags cleared, as unshare does.
     */
    public int unshareGroup(int attrIndex) {
        int newIndex = this.sharedLib.removeValue(268435484, attrIndex, -479);
        if (newIndex != attrIndex) {
            this.sharedLib.setFlagAt2(268435484, newIndex, false);
            this.sharedLib.setFlagAt(268435484, newIndex, false);
        }
        return newIndex;
    }

    public int readHyperlinkIndex(int attrIndex, int defaultValue) {
        int attr = this.sharedLib.getShortValue(268435484, attrIndex, 18);

        if (!CellTextUtil.isValidIndex(attr)) {
            attr = this.lookupFontAttr(defaultValue);
        }

        return attr;
    }

    /**
     * When attrIndex has key 18, it is dropped if baseIndex has none. Otherwise it is replaced by
     * the sub-keys on which both records agree, or dropped when they agree on none. An indent set
     * in the key-26 record is then cleared by re-encoding it, and key -479 is removed last.
     */
    public int reconcileAttrs(int attrIndex, int baseIndex) {
        int font = this.lookupFontAttr(attrIndex);
        int baseFont = this.lookupFontAttr(baseIndex);
        if (font >= 1) {
            if (baseFont < 1) {
                attrIndex = this.unshare(attrIndex);
            } else {
                int merged = this.mergeFontAttrs(font, baseFont);
                attrIndex = this.buildAttr(attrIndex, (short) 8, merged < 1 ? -1 : merged);
            }
        }
        TextStyle style = this.readAttr(attrIndex);
        if (style != null && style.hasIndent && style.indent) {
            style.indent = false;
            attrIndex = this.encodeAttrIndex(attrIndex, style);
        }
        return this.unshareGroup(attrIndex);
    }

    public String getName(int index) {
        NameTable nameTable = this.nameTable;
        // Returns null when no names are loaded or the index is past the end.
        if (nameTable != null && nameTable.size() > index) {
            return this.nameTable.getString(index);
        }
        return null;
    }

    /**
     * A miss creates a new FillPainter and caches it, so a later call with the same index gets the
     * same object until it is evicted or advance empties the cache.
     */
    public FillPainter getFillObject(int index) {
        if (this.handles == null) {
            this.handles = new FillPainter[128];
        }
        for (int i = 0; i < this.handleCount; i++) {
            if (this.handleKeys[i] == index) {
                this.handleHits[i] += 1L;
                return this.handles[i];
            }
        }
        FillPainter painter = new FillPainter();
        this.cacheHandle(index, painter);
        return painter;
    }
}
