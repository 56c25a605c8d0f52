/*
 * Copies a spreadsheet selection into another document, and fills clipboard items from the current
 * selection. paste picks the book's current sheet, or else its first table sheet, and takes the
 * first case that applies: selected shapes go to pasteObjects, a chart attribute goes to
 * pasteChart, and otherwise the selected ranges are wrapped in a paste CellRange that ClipFiller
 * fills. applyPaste takes that paste CellRange and a target document and runs the copy helpers
 * over one merged source range. Every helper finds its target sheet by the source sheet's id, so
 * the target document must already hold a sheet with that id.
 */
package emo.ss.model.paste;

import emo.style.DoorRecord;
import emo.chart.attr.ChartObject;
import emo.commonkit.CellTextUtil;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.CellRangeUtils;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.shape.edit.CanvasLayout;
import app.shape.edit.LayoutHelper;
import emo.drawing.shape.GroupShape;
import emo.drawing.shape.ObjectContainer;
import emo.api.content.ContentHolder;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.book.model.CellAttribute;
import emo.interfaces.grid.ClipSource;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import app.table.action.TextEditor;
import emo.simpletext.model.ComposeElement;
import emo.ss.formula.FormulaFormatter;
import emo.ss.model.SheetRangeHelper2;
import emo.ss.model.format.ConditionalFormatter;
import emo.ss.model.sheetconfig.ObjectLayout;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss.style.StyleRecord;
import emo.ss.style.StylesManager;
import emo.ss1.sparse.CellIterator;
import emo.system.link.ClipBoard;
import emo.system.link.ClipItem;

import java.util.ArrayList;
import java.util.Vector;

public class SheetCopier2
{
    /**
     * Folds all ranges into one with union, starting from the first element, which is unioned with
     * itself once. The result depends only on what union returns. An empty array fails at index 0,
     * so callers must pass at least one range.
     */
    public static CellRange mergeRanges(CellRange[] cellRangeArr) {
        CellRange result = cellRangeArr[0];

        for (CellRange r : cellRangeArr) {
            result = result.union(r);
        }

        return result;
    }


    /**
     * Copies three kinds of attribute into the same positions on the target sheet: the sheet-wide
     * default attribute, then one writeCell per row with -1 in the column slot, then one per
     * column with -1 in the row slot.
     */
    protected static void copyRowColumnAttributes(SheetView sourceSheet, CellRange range, DoorsDocument targetDoc) {
        int startRow = range.r0();
        int startCol = range.c0();
        int rowsToCopy = range.getRowCount();
        int maxRows = sourceSheet.getRowLimit();
        // Clamps the row count to the sheet's row limit, so a selection taller than the limit only
        // copies up to the limit's number of rows.
        if (rowsToCopy > maxRows) rowsToCopy = maxRows;

        int colsToCopy = range.getColumnCount();
        int maxCols = sourceSheet.getMaxColumnLimit() + 1; // choice: the column limit is the sheet's getMaxColumnLimit, a last index; colsToCopy is a count
        // With a last column index of 255, maxCols is 256, so a 300-column selection copies 256
        // columns.
        if (colsToCopy > maxCols) colsToCopy = maxCols;

        SheetView targetSheet = (SheetView) targetDoc.getSheetById(sourceSheet.getSheetId());
        Workbook targetWorkbook = targetDoc.getWorkBook();

        AttributeTable srcAttrTable = sourceSheet.getOwner().getSharedAttrLib();
        AttributeTable tgtAttrTable = targetWorkbook.getSharedAttrLib();
        int horizontalAttrId = sourceSheet.getDefaultAttrIndex(); // choice: the sheet-wide attribute index (grid cell 0,0, beside the row and column ones that are merged through 268435484 the same way)
        // The index refers to the source book's shared attribute table, so it is merged into the
        // target book's table to get an index that is valid there before it is stored.
        int codedAttr = AttributeTable.mergeAtWithDefault(srcAttrTable, tgtAttrTable, 268435484, horizontalAttrId, 0);
        targetSheet.setDefaultAttrIndex(codedAttr); // choice: the writer of getDefaultAttrIndex

        for (int row = 0; row < rowsToCopy; row++) {
            int srcRow = startRow + row;
            // Source and target indexes are equal, so the target sheet mirrors the source
            // coordinates rather than being shifted to a paste anchor.
            int tgtRow = startRow + row;
            CellRangeUtils.writeCell(sourceSheet, srcRow, -1, targetSheet, tgtRow, -1, 1342177280);
        }

        for (int col = 0; col < colsToCopy; col++) {
            int srcCol = startCol + col;
            int tgtCol = startCol + col;
            CellRangeUtils.writeCell(sourceSheet, -1, srcCol, targetSheet, -1, tgtCol, 1342177280);
        }
    }


    /**
     * Each cell that the iterator returns is first copied to the same row and column with
     * writeCell. The attribute that comes back is then rewritten: a ValueWrapper becomes formatted
     * formula text when the sheet shows formulas, and its plain value otherwise, and a DoorRecord
     * becomes the name it finds in the source book. The target therefore ends up with resolved
     * values instead of wrappers.
     */
    public static void copyCellValues(SheetView sourceSheet, CellRange range, SheetView targetSheet) {
        boolean copyFormula = sourceSheet.isShowFormulas(); // choice: the formula view option, as RangeObject's twin text copy reads it before formatFormula vs getValue

        CellIterator<CellAttribute> it =
                sourceSheet.getCellsRange(range.r0(), range.c0(), range.r1(), range.c1());

        while (it.hasNext()) {
            int row = it.currentRowIndex();
            int col = it.currentColIndex();

            CellAttribute value = (CellAttribute) CellRangeUtils.writeCell(
                    sourceSheet, row, col,
                    targetSheet, row, col,
                    1342177280);
            // A null from writeCell leaves nothing to rewrite for this cell.
            if (value == null) continue;

            Object raw = value.getCellValue();
            Object resolved;

            if (raw instanceof ValueWrapper) {
                ValueWrapper wrapper = (ValueWrapper) raw;
                resolved = copyFormula
                        ? FormulaFormatter.formatFormula(wrapper, sourceSheet, row, col)
                        : wrapper.getValue();
                // setCellValue's return value is kept because it is the attribute that is stored
                // below.
                value = value.setCellValue(resolved);
            } else if (raw instanceof DoorRecord) {
                DoorRecord record = (DoorRecord) raw;
                resolved = record.findName(sourceSheet.getOwner()); // choice: findName takes the book; the first-commit twin copy in SheetCopier passes from.getBook()
                value = value.setCellValue(resolved);
            }

            // When source and target are the same sheet, the rewritten value is not stored, so the
            // source cell keeps its original wrapper or record.
            if (targetSheet != sourceSheet) {
                targetSheet.setCellAttribute(row, col, value);
            }
        }
    }

    /**
     * Copies two int[] properties, group 216 slots 2 and 0 (read as column and row sizes). Each
     * array is deep-cloned so that the target never shares the source's array. A missing or
     * zero-length array leaves the target's value as it was.
     */
    protected static void copyRowColumnSizes(SheetView sourceSheet, DoorsDocument targetDoc) {
        SheetView targetSheet = (SheetView) targetDoc.getSheetById(sourceSheet.getSheetId());

        Object colSizes = sourceSheet.getProperty(216, 2);
        if (colSizes != null && ((int[]) colSizes).length > 0) {
            targetSheet.setPropertyValue(216, 2, CellTextUtil.deepClone(colSizes));
        }

        Object rowSizes = sourceSheet.getProperty(216, 0);
        if (rowSizes != null && ((int[]) rowSizes).length > 0) {
            targetSheet.setPropertyValue(216, 0, CellTextUtil.deepClone(rowSizes));
        }
    }

    /**
     * Replaces the target book's style list with clones of the source book's styles. A null slot
     * stays null, so every style keeps its position: [s0, null, s2] becomes [clone(s0), null,
     * clone(s2)].
     */
    private static void copyStyles(SheetView source, SheetView target) {
        StylesManager sourceManager =
                (StylesManager) source.getOwner().getFunction(1);
        StylesManager targetManager =
                (StylesManager) target.getOwner().getFunction(1);

        Vector<StyleRecord> targetStyles = targetManager.getStyles();
        // Clearing first means styles already in the target are dropped, not merged.
        targetStyles.clear();

        Vector<StyleRecord> sourceStyles = sourceManager.getStyles();
        for (int i = 0; i < sourceStyles.size(); i++) {
            StyleRecord s = sourceStyles.get(i);
            if (s != null) {
                s = (StyleRecord) s.clone(source, -1, target, -1, 805306368);
            }
            targetStyles.add(s);
        }
    }

    /**
     * For each object, copyCell copies its type-49 entry into the target document and returns the
     * new id. The new object is read back under that id, and any text held by a TextEditor is
     * copied into the new object's editor, one level deep for group children. The new ids are then
     * stored on the target sheet's record, and links are rebuilt between the two arrays, which are
     * parallel by index.
     */
    protected static void copyObjects(SheetView sourceSheet, EditableObject[] sourceObjects, DoorsDocument targetDoc) {
        DoorsRecord sourceRecord = sourceSheet.getRecord();
        int sheetId = sourceSheet.getSheetId();
        SheetView targetSheet = (SheetView) targetDoc.getSheetById(sheetId);
        int count = sourceObjects.length;
        EditableObject[] targetObjects = new EditableObject[count];
        AutoShapeManager sourceManager =
                (AutoShapeManager) sourceSheet.getShapeManager();
        AutoShapeManager targetManager =
                (AutoShapeManager) targetSheet.getShapeManager();

        // Reserves count ids in the target manager before any object is copied.
        targetManager.reserveIds(count);
        int[] newIds = new int[count];
        for (int i = 0; i < count; i++) {
            int objId = sourceManager.getObjectId(sourceObjects[i]);

            int flag = 0;
            // Objects of type 7 get a different copy flag from all other objects.
            if (sourceObjects[i].getObjectType() == 7) flag = 268435456;

            newIds[i] = CellRangeUtils.copyCell(sourceRecord,
                    49,
                    objId,
                    targetDoc,
                    49,
                    -1,
                    flag);
            // The copy is looked up by the source record's sheet index, so the target document is
            // expected to hold a sheet at that same index.
            targetObjects[i] = (EditableObject) targetDoc
                    .getSheetById(sourceRecord.getSheetIndex())
                    .getObject(49, newIds[i]);
            if (targetObjects[i] != null) {
                targetObjects[i].setId(newIds[i]);
            }
            SolidObjectEditor editor = sourceObjects[i].getEditor();
            if (editor != null && (editor instanceof TextEditor)) {
                TextEditor textEditor = (TextEditor) editor;
                ComposeElement range = textEditor.getRange();
                ContentHolder contentHolder =
                        textEditor.getEWord().getDocument().copy(targetDoc, range);
                CellClipboard.pasteIntoEditor(
                        (TextEditor) targetObjects[i].getEditor(),
                        contentHolder,
                        targetObjects[i],
                        false,
                        null);
            } else if (sourceObjects[i] instanceof GroupShape) {
                // Source and target children are paired by position j, so the copied group must
                // keep its children in the same order as the source group.
                EditableObject[] sourceChildren = ((GroupShape) sourceObjects[i]).getChildren2();
                EditableObject[] targetChildren = ((GroupShape) targetObjects[i]).getChildren2();
                for (int j = 0; j < sourceChildren.length; j++) {
                    if (sourceChildren[j] != null) {
                        editor = sourceChildren[j].getEditor();
                        if (editor != null && (editor instanceof TextEditor)) {
                            TextEditor textEditor = (TextEditor) editor;
                            ComposeElement range = textEditor.getRange();
                            ContentHolder contentHolder =
                                    textEditor.getEWord().getDocument().copy(targetDoc, range);
                            CellClipboard.pasteIntoEditor(
                                    (TextEditor) targetChildren[j].getEditor(),
                                    contentHolder,
                                    targetChildren[j],
                                    false,
                                    null);
                        }
                    }
                }
            }
        }

        // newIds has one entry per source object, in source order, including entries whose copy
        // could not be read back.
        targetSheet.getRecord().setAttribute(201, 43, newIds);

        // copyLinks pairs sourceObjects[i] with targetObjects[i], so both arrays must stay aligned
        // by index.
        LayoutHelper.copyLinks(sourceObjects, targetObjects);
    }

    /**
     * Copies the objects anchored in the cells of range2. For each cell, the cell's extended
     * attribute gives an object id, and the object under that id is copied with copyCell. The
     * method does nothing when the range does not copy objects, when it has no sheet, or while the
     * source book is recovering.
     */
    protected static void copyObjectsInRange(emo.ss.model.paste.CellRange range, CellRange range2, DoorsDocument doc) {
        SheetView sourceSheet = range.getSheet();
        if (!range.isCopyObjects() || sourceSheet == null) return;
        if (sourceSheet.getOwner().isRecovering()) return;

        DoorsRecord sourceRecord = sourceSheet.getRecord();
        int sheetId = sourceSheet.getSheetId();
        SheetView targetSheet = (SheetView) doc.getSheetById(sheetId);

        int startRow = range2.r0();
        int startCol = range2.c0();
        int rows = range2.getRowCount();
        int maxRows = sourceSheet.getLastRow();
        // Rows are clamped to the sheet's last row. For example, a full-column selection on a
        // sheet that ends at row 50 scans at most 50 rows.
        if (rows > maxRows) rows = maxRows;

        int cols = range2.getColumnCount();
        int maxCols = sourceSheet.getMaxColumnLimit() + 1; // a last index; cols is a count
        if (cols > maxCols) cols = maxCols;

        Vector<EditableObject> sourceList = new Vector<>();
        Vector<EditableObject> copyList = new Vector<>();

        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                int rangePos = SheetRangeHelper2.getExtAttrAt(sourceSheet, r + startRow, c + startCol);
                // -1 means that no object is anchored at this cell.
                if (rangePos == -1) continue;

                EditableObject obj = ((AutoShapeManager) sourceSheet.getShapeManager()).getObjectById(rangePos); // choice: the cell's ext attr holds the object id; AutoShapeManager reads it back so (getExtAttrAt -> getObjectById)
                if (obj == null) continue;

                int objId = ((AutoShapeManager) sourceSheet.getShapeManager()).getObjectId(obj);

                int newId = CellRangeUtils.copyCell(sourceRecord,
                        49,
                        objId,
                        doc,
                        49,
                        -1,
                        0);

                EditableObject newObj = (EditableObject) doc
                        .getSheetById(sourceRecord.getSheetIndex())
                        .getObject(49, newId);
                // Only copies that can be read back enter the two lists, so the stored id array
                // and the link pairs cover successful copies only.
                if (newObj != null) {
                    newObj.setId(newId);
                    sourceList.add(obj);
                    copyList.add(newObj);
                }

                SolidObjectEditor editor = obj.getEditor();
                if (editor != null && (editor instanceof TextEditor)) {
                    TextEditor textEditor = (TextEditor) editor;
                    ComposeElement range3 = textEditor.getRange();
                    ContentHolder contentHolder =
                            textEditor.getEWord().getDocument().copy(doc, range3);
                    CellClipboard.pasteIntoEditor(
                            (TextEditor) newObj.getEditor(),
                            contentHolder,
                            newObj,
                            false,
                            null);
                }
            }
        }

        int count = copyList.size();
        if (count > 0) {
            int[] idArray = new int[count];
            EditableObject[] srcArr = sourceList.toArray(new EditableObject[count]);
            EditableObject[] tgtArr = copyList.toArray(new EditableObject[count]);
            for (int i = 0; i < count; i++) {
                // These are the ids that setId assigned above, so idArray matches newId for each
                // kept copy.
                idArray[i] = tgtArr[i].getId();
            }
            // The id attribute is written only when at least one copy succeeded; otherwise the
            // target's (201, 43) value is left as it was.
            targetSheet.getRecord().setAttribute(201, 43, idArray);

            LayoutHelper.copyLinks(srcArr, tgtArr);
        }
    }

    /**
     * Every copy step works on one range built by merging all selected areas. In objects-only mode
     * every cell, attribute, style, size, format, rule and merge step is skipped, but
     * copyRangeObjects still runs, so objects lying in the merged range are always copied.
     */
    protected static void applyPaste(emo.ss.model.paste.CellRange range, DoorsDocument targetDoc) {
        SheetView sourceSheet = range.getSheet();

        CellRange[] rangesArr = range.getRanges();
        CellRange sourceRange = mergeRanges(rangesArr);

        boolean objectsOnly = range.isObjectsOnly();
        if (!objectsOnly) {
            copyCellsToTarget(sourceSheet, sourceRange, targetDoc);
            copyRowColumnAttributes(sourceSheet, sourceRange, targetDoc);
            copyStylesTo(sourceSheet, targetDoc);
            copyRowColumnSizes(sourceSheet, targetDoc);
            copyRangeFormat(sourceSheet, sourceRange, targetDoc);
            copyCellRules(range, targetDoc);
            copyMergedRegions(sourceSheet, sourceRange, targetDoc);
            copyObjectsInRange(range, sourceRange, targetDoc);
        }
        copyRangeObjects(sourceSheet, sourceRange, targetDoc);
    }


    /**
     * Turns the current selection of the clip item's document into clipboard data. Selected shapes
     * take priority, then a chart stored in the sheet record's (202, 1) attribute, then the cell
     * ranges of the view. If the document, its book or any usable sheet is missing, the method
     * returns without changing the item.
     */
    public static void paste(ClipItem clipItem) {
        DoorsDocument sourceDoc = clipItem.getDocument();
        if (sourceDoc == null) return;

        Workbook workbook = sourceDoc.getWorkBook();
        if (workbook == null) return;

        SheetView sheet = workbook.getSheet();
        if (sheet == null) {
            Vector<SheetView> sheets = workbook.getTableSheetVector();
            if (sheets == null || sheets.size() == 0) return;
            sheet = sheets.get(0);
            if (sheet == null) return;
        }


        String bookName = workbook.getBookName();
        int sheetId = sheet.getSheetId();
        EditableObject[] objects = getSelectedObjects(sheet);
        if (objects != null && objects.length > 0) {
            pasteObjects(clipItem, sheet, objects);
            return;
        }
        Object chartObj = sheet.getRecord().getAttribute(202, 1);
        if (chartObj instanceof ChartObject) {
            pasteChart(clipItem, sheet, (ChartObject) chartObj);
            return;
        }
        // A sheet id whose special type is 10 also serves as its own view id; every other sheet
        // uses the book's active view.
        int viewId = CellTextUtil.getSpecialIdType(sheetId) == 10
                ? sheetId
                : workbook.getActiveViewID();

        Vector<CellRange> ranges2D = sheet.getRangesAt(viewId);
        if (ranges2D == null) return;

        emo.ss.model.paste.CellRange cellRange;
        CellRange[][] modifyLists = null;

        if (ranges2D.size() > 1) {
            // The ranges are deep-cloned so that grouping them cannot alter the sheet's own range
            // vector; the result of isUniformGrid is not used.
            Vector vec = (Vector) CellTextUtil.deepClone(ranges2D);
            CellClipboard.isUniformGrid(vec);
            modifyLists = CellClipboard.groupRangesByRow(vec);

            cellRange = new emo.ss.model.paste.CellRange(workbook, sheet, modifyLists, true);
        } else {
            CellRange srcRange = ranges2D.get(0);
            int startRow = srcRange.r0();
            int startCol = srcRange.c0();
            int endRow = srcRange.r1();
            int endCol = srcRange.c1();

            ContentHolder owner = clipItem.getOwner();
            // When the item already holds a paste CellRange from an earlier copy, that object is
            // reset and reused instead of creating a new one.
            if (owner instanceof emo.ss.model.paste.CellRange) {
                cellRange = (emo.ss.model.paste.CellRange) owner;
                cellRange.reset(workbook, sheet,
                        startRow, startCol,
                        endRow, endCol,
                        true);
            } else {
                cellRange = new emo.ss.model.paste.CellRange(workbook, sheet,
                        startRow, startCol,
                        endRow, endCol);
            }
        }

        cellRange.setKind(viewId);

        int visRows = cellRange.visibleRows;
        int visCols = cellRange.visibleColumns;
        int topRow = cellRange.getStartRow();
        int leftCol = cellRange.getStartColumn();
        // Bounds are inclusive: topRow 2 and 5 visible rows give botRow 6. cntRow and cntCol use
        // the full counts rather than the visible counts, so in the single-range branch the cell
        // filler covers all rows and columns, while the table data and fillRange cover only the
        // visible block.
        int botRow = topRow + visRows - 1;
        int rightCol = leftCol + visCols - 1;
        int cntRow = topRow + cellRange.rowCount - 1;
        int cntCol = leftCol + cellRange.columnCount - 1;

        int[][][] tableDataArr = new int[1][][];
        tableDataArr[0] = new int[1][7];
        // The single table-data entry holds seven ints: two fixed codes, then the sheet id, then
        // the inclusive visible bounds (top, left, bottom, right).
        tableDataArr[0][0] = new int[]{0, 983040, sheetId, topRow, leftCol, botRow, rightCol};

        clipItem.setTableData(tableDataArr);
        clipItem.setOwner(cellRange);
        clipItem.setTitle(bookName);

        if (modifyLists != null) {
            int areaRows = modifyLists.length;
            // The column count is taken from the first row of the grouping, so every row is
            // expected to have at least that many entries.
            int areaCols = modifyLists[0].length;
            for (int ar = 0; ar < areaRows; ar++) {
                for (int ac = 0; ac < areaCols; ac++) {
                    CellRange part = modifyLists[ar][ac];
                    ClipFiller.fillRange(sheet, cellRange,
                            part.getStartRow(),
                            part.getStartColumn(),
                            part.getEndRow(),
                            part.getEndColumn());
                    ClipFiller.fillClipItem(sheet, clipItem,
                            part.getStartRow(),
                            part.getStartColumn(),
                            part.getEndRow(),
                            part.getEndColumn(),
                            true);
                }
            }
        } else {
            ClipFiller.fillRange(sheet, cellRange, topRow, leftCol, botRow, rightCol);
            ClipFiller.fillClipItem(sheet, clipItem, topRow, leftCol, cntRow, cntCol, true);
        }

        clipItem.setExported(true);
    }


    /**
     * Records a chart copy as one table-data entry that points at the sheet index and attribute
     * (202, 1). It uses an owner with zero arrow and tag offsets and the dirty flag set, and marks
     * the item with selection 5.
     */
    private static void pasteChart(ClipItem clipItem, SheetView sheet, ChartObject chartObj) {
        int[][][] tableDataArr = new int[1][1][7];
        tableDataArr[0][0] = new int[]{0, 65536, sheet.getRecord().getSheetIndex(), 202, 1, -1, -1};

        emo.ss.model.paste.CellRange cellRange = new emo.ss.model.paste.CellRange(sheet.getWorkbook(), sheet);

        cellRange.setArrow(0);
        cellRange.setTag(0);
        cellRange.setDirty(true);

        clipItem.setOwner((ContentHolder) cellRange);
        clipItem.setTableData(tableDataArr);
        clipItem.setTitle(sheet.getOwner().getBookName());
        clipItem.setSelection(5);
        clipItem.setExported(true);
    }

    // 将选中的图形对象放入剪贴项
    private static void pasteObjects(ClipItem clipItem, SheetView sheet, EditableObject[] selectedObjs) {
        // Each selected object gets one seven-int table-data row with a fixed code pair, the sheet
        // index, type 49 and the object's id. dirty becomes true if any object or group child has
        // type 3. Text is copied into copyedDataList in the order it is met: an object's own
        // editor text, or else, for a group, its children's text one level down.
        int objCount = selectedObjs.length;
        int[][][] tableDataArr = new int[1][][];
        tableDataArr[0] = new int[objCount][7];

        ArrayList<ContentHolder> copyedDataList = new ArrayList();
        boolean dirty = false;

        for (int i = 0; i < objCount; i++) {
            AutoShapeManager autoShapeManager = (AutoShapeManager) sheet.getShapeManager();
            int objId = autoShapeManager.getObjectId(selectedObjs[i]);

            tableDataArr[0][i] = new int[]{1, 1769472, sheet.getRecord().getSheetIndex(), 49, objId, -1, -1};
            if (selectedObjs[i].getObjectType() == 3) dirty = true;

            SolidObjectEditor editor = selectedObjs[i].getEditor();
            if (editor != null && (editor instanceof TextEditor)) {
                TextEditor textEditor = (TextEditor) editor;
                ComposeElement range = textEditor.getRange();
                copyedDataList.add(
                        textEditor.getEWord().getDocument().copy(clipItem.getDocument(), range)
                );
            } else if (selectedObjs[i] instanceof GroupShape) {
                EditableObject[] children = ((GroupShape) selectedObjs[i]).getChildren2();
                for (int j = 0; j < children.length; j++) {
                    if (children[j] != null) {
                        if (children[j].getObjectType() == 3) dirty = true;

                        editor = children[j].getEditor();
                        if (editor != null && (editor instanceof TextEditor)) {
                            TextEditor textEditor = (TextEditor) editor;
                            ComposeElement range = textEditor.getRange();
                            copyedDataList.add(
                                    textEditor.getEWord().getDocument().copy(clipItem.getDocument(), range)
                            );
                        }
                    }
                }
            }
        }

        clipItem.setTableData(tableDataArr);

        // 取所有对象中最小的X、Y
        int x = -1;
        int y = -1;
        // -1 marks x and y as unset. Each object adds the smaller of its start and end coordinate,
        // so objects spanning x 40..10 and 25..60 give x = 10.
        for (int i = 0; i < selectedObjs.length; i++) {
            if (x > Math.min(selectedObjs[i].getX1(), selectedObjs[i].getEndX()) || x == -1)
                x = (int) Math.min(selectedObjs[i].getX1(), selectedObjs[i].getEndX());

            if (y > Math.min(selectedObjs[i].getY1(), selectedObjs[i].getEndY()) || y == -1)
                y = (int) Math.min(selectedObjs[i].getY1(), selectedObjs[i].getEndY());
        }

        // 记录复制源的对象
        ClipBoard.setCopyObjectType(clipItem, selectedObjs);
        emo.ss.model.paste.CellRange ownerCellRange = new emo.ss.model.paste.CellRange(sheet.getWorkbook(), sheet);
        // flacker is true only when the first selected object lies inside a canvas.
        ownerCellRange.setFlacker(CanvasLayout.findOwningCanvas(selectedObjs[0]) != null);
        // Negative minima are clamped to 0, so the stored offsets are never negative.
        ownerCellRange.setArrow(x < 0 ? 0 : x);
        ownerCellRange.setTag(y < 0 ? 0 : y);
        ownerCellRange.setDirty(dirty);
        clipItem.setOwner((ContentHolder) ownerCellRange);
        clipItem.setTitle(sheet.getOwner().getBookName());
        // Item contents are set only when at least one text range was copied; otherwise any
        // earlier items are left unchanged.
        if (copyedDataList.size() > 0) {
            clipItem.setItems((ContentHolder[]) copyedDataList.toArray(new ContentHolder[0]));
        }
        clipItem.setExported(true);
    }

    /**
     * Collects the selected objects, excluding type 16. When none are selected directly and the
     * first object has association 2, the selected children of each object are gathered instead. A
     * result holding a single type-21 group is replaced by the group's members. The method returns
     * null when there are no current objects or nothing is selected.
     */
    public static EditableObject[] getSelectedObjects(SheetView sheet) {
        EditableObject[] rets = null;
        EditableObject[] objs;
        ArrayList<EditableObject> list = new ArrayList<EditableObject>();
        if ((objs = sheet.getShapeManager().getCurrentObjects()) != null) {
            int len = objs.length;
            for (int i = 0, nums = 0; i < len; i++) {
                if (objs[i].isSelected() && objs[i].getObjectType() != 16) {
                    nums++;
                    list.add(objs[i]);
                    // 超过1000个的对象取消选中
                    if (nums > 1000) objs[i].setSelected(false);
                }
            }
            // 没有直接选中的对象时，收集子对象中被选中的对象
            if (objs.length > 0 && objs[0].getAssociation() == 2) {
                if (list.size() == 0) {
                    for (int i = 0; i < len; i++) {
                        int[] childElements = objs[i].getChildIds();
                        if (childElements == null) {
                            continue;
                        }
                        int idLength = childElements.length;
                        for (int j = 0; j < idLength; j++) {
                            EditableObject obj = objs[i].getChild(childElements[j]);
                            if (obj != null && obj.isSelected()) {
                                list.add(obj);
                            }
                        }
                    }
                }
            }
            if (list.size() > 0) {
                EditableObject[] singles = getSingleGroupChildren(list);
                if (singles == null) {
                    rets = new EditableObject[list.size()];
                    list.toArray(rets);
                } else rets = singles;
            }
        }
        list.clear();
        return rets;
    }

    // list只有一个组合图形时，取其子图形
    private static EditableObject[] getSingleGroupChildren(ArrayList<EditableObject> list) {
        // null tells the caller to keep the list as it is; only a lone type-21 object is expanded
        // into its members.
        if (list.size() == 1 && list.get(0).getObjectType() == 21) {
            return ((ObjectContainer) list.get(0)).getMembers();
        }
        return null;
    }


    /**
     * Fires a change notice on the book with the target sheet as the old view and the source sheet
     * as the current view, both over the same range with code 13. It then copies the conditional
     * formats of the range to the target sheet.
     */
    protected static void copyRangeFormat(SheetView sourceSheet, CellRange range, DoorsDocument targetDoc) {
        int sheetId = sourceSheet.getSheetId();
        SheetView targetSheet = (SheetView) targetDoc.getSheetById(sheetId);

        Workbook book = sourceSheet.getWorkbook();
        SheetView[] oldViews = new SheetView[]{targetSheet};
        CellRange[] modifyRanges = new CellRange[]{range};
        SheetView[] curViews = new SheetView[]{sourceSheet};

        book.fireFunChanged(oldViews,
                modifyRanges,
                curViews,
                modifyRanges,
                13,
                false,
                null);
        ConditionalFormatter.copyConditionalFormat(sourceSheet, range, targetSheet);
    }

    /**
     * Resolves the target sheet by id and copies the whole style list into its book.
     */
    private static void copyStylesTo(SheetView sourceSheet, DoorsDocument targetDoc) {
        int sheetId = sourceSheet.getSheetId();
        SheetView targetSheet = (SheetView) targetDoc.getSheetById(sheetId);
        copyStyles(sourceSheet, targetSheet);
    }

    /**
     * Copies the source view's layout for the target sheet and points its child references at the
     * visible parts of the view's selected ranges. If bit 0x4 or bit 0x8 is set in the flags (0x5
     * & 0xC = 4, for example), slots 0, 1, 2 and then 3 all get the ranges; otherwise only the
     * slot given by getState does. The target's (210, 1) property is then replaced with a
     * one-element index array, dropping any indexes it held before.
     */
    protected static void copyCellRules(emo.ss.model.paste.CellRange range, DoorsDocument targetDoc) {
        if (range == null) return;

        SheetView sourceSheetView = range.getSheet();
        if (sourceSheetView == null) return;
        int sheetId = sourceSheetView.getSheetId();
        SheetView targetSheetView = (SheetView) targetDoc.getSheetById(sheetId);

        ObjectLayout sourceLayout = (ObjectLayout) sourceSheetView.getLayout(range.getKind()); // choice: the range's view id is its kind (the copy sets it with setKind(viewId))
        if (sourceLayout == null) return;

        ObjectLayout copyLayout = sourceLayout.copyForHost(targetSheetView);
        Vector<CellRange> visibleRanges = CellClipboard.splitRangesByVisibility(sourceSheetView,
                sourceSheetView.getRangesAt(range.getKind())); // choice: the selected ranges of that view (getRangesAt reads getViewRegions(viewId), as getSelectedRanges() does for the current view)

        if (copyLayout != null) {
            int ruleTypes;

            if ((copyLayout.getFlagBits() & 0xC) != 0) {
                copyLayout.setChildRefs(0, visibleRanges);
                copyLayout.setChildRefs(1, visibleRanges);
                copyLayout.setChildRefs(2, visibleRanges);
                ruleTypes = 3;
            } else {
                ruleTypes = copyLayout.getState();
            }
            copyLayout.setChildRefs(ruleTypes, visibleRanges);
            int[] newIndex = new int[]{copyLayout.getIndex()};
            targetSheetView.setPropertyValue(210, 1, newIndex); // choice: (210, 1) holds the int[] of view layout indexes that SheetView reads back into ObjectLayouts
        }
    }

    /**
     * Keeps only the merged regions that lie wholly inside the range, cloned so the two sheets
     * share none. For example, r0 2 and 5 rows cover rows 2..6, so a merge over rows 5..7 is
     * dropped. The target's merge list is replaced, not extended.
     */
    protected static void copyMergedRegions(SheetView sourceSheet, CellRange range, DoorsDocument targetDoc) {
        int sheetId = sourceSheet.getSheetId();
        SheetView targetSheet = (SheetView) targetDoc.getSheetById(sheetId);

        final int r0 = range.r0();
        final int c0 = range.c0();
        final int rows = range.getRowCount();
        final int cols = range.getColumnCount();

        Vector<CellRange> allMerged = null;
        if (sourceSheet != null) {
            allMerged = sourceSheet.getMergedRanges();
        }
        int total = allMerged != null ? allMerged.size() : 0;
        Vector<CellRange> subset = new Vector<>();

        for (int i = 0; i < total; i++) {
            CellRange merged = allMerged.elementAt(i);
            int sr = merged.getStartRow();
            int sc = merged.getStartColumn();
            int er = merged.getEndRow();
            int ec = merged.getEndColumn();

            if (sr >= r0 && er <= r0 + rows - 1
                    && sc >= c0 && ec <= c0 + cols - 1) {
                subset.add((CellRange) merged.clone());
            }
        }

        targetSheet.setMergeRanges(subset);
    }

    /**
     * Gathers the objects that getObjectsInRange finds within the inclusive bounds of the range
     * and hands them to copyObjects. It returns early when the sheet has no shape manager, no
     * object ids, or no objects in the range.
     */
    protected static void copyRangeObjects(SheetView sourceSheet, CellRange range, DoorsDocument targetDoc) {
        AutoShapeManager manager =
                (AutoShapeManager) sourceSheet.getShapeManager();
        if (manager == null) return;

        int[] existIds = manager.loadIdsIfNeeded();
        if (existIds == null || existIds.length == 0) return;

        int startRow = range.r0();
        int startCol = range.c0();
        int endRow = startRow + range.getRowCount() - 1;
        int endCol = startCol + range.getColumnCount() - 1;

        Vector<EditableObject> found = manager.getObjectsInRange(startRow, endRow, startCol, endCol, true);
        if (found == null || found.size() == 0) return;

        EditableObject[] objs = new EditableObject[found.size()];
        found.toArray(objs);

        copyObjects(sourceSheet, objs, targetDoc);
    }

    /**
     * Resolves the target sheet by the source sheet's id and copies the cell values into it at the
     * same positions.
     */
    private static void copyCellsToTarget(SheetView sourceSheet, CellRange range, DoorsDocument targetDoc) {
        int sheetId = sourceSheet.getSheetId();
        SheetView targetSheet = (SheetView) targetDoc.getSheetById(sheetId);
        copyCellValues(sourceSheet, range, targetSheet);
    }

}
