/*
 * Applies, merges, remaps and clears cell formatting on a sheet. Each cell, row, column and the
 * sheet default holds an index into a shared style library, and -1 means "inherit from the next
 * level out". Public entry points classify the target with CellTextUtil.getSelectionType into
 * shape 0 (a cell range), 1 (columns, using only the column bounds), 2 (rows, using only the row
 * bounds) or 3 (the whole sheet), and dispatch to a worker for that shape. Most workers walk
 * indices from the high end down and reuse the last source-to-result index pair to avoid repeated
 * library lookups. When bit 4 of opt is set, they return their changes as a CompoundEdit.
 */
package emo.ss1.attr;

import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.book.model.Workbook;
import emo.commonkit.CellCache;
import emo.commonkit.CellTextUtil;
import app.doors.CellRange;
import app.doors.DefaultAttrs;
import app.doors.DoorsRecord;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.simpletext.model.ComposeElement;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss.layout.ElementOps;
import emo.sheet.StyleAttrCache;
import emo.sheet.SheetTransfer;
import emo.ss1.sparse.CellIterator;
import emo.ss1.cell.ActionFactory.CellValueUndo;
import emo.ss1.cell.ActionFactory.IndexArrayUndo;
import emo.ss1.cell.ActionFactory.IndexUndo;
import emo.ss1.cell.ActionFactory.IntToggleUndo;
import emo.ss1.cell.ActionFactory.MatrixUndo;
import emo.ss1.cell.ActionFactory.ModeUndo;
import emo.ss1.cell.ActionFactory.RangeFormatUndo;
import emo.style.TextStyle;

import java.util.Vector;

/**
 * Only static helpers and no fields; all state read or written lives in the sheet, its cell store
 * and the style library reached through the workbook or sheet context.
 */
public class AttrOps {

    /**
     * Returns a value that occurs at least three times in an array of three to five entries.
     * Positions are scanned from the left, so the earliest such value wins. A null array, any
     * other length, or no triple gives -1, so a triple of -1 looks the same as "not found".
     * Example: {4, 1, 4, 9, 4} counts 4 at positions 0, 2 and 4 and returns 4 on the third match.
     */
    protected static int findTripleValue(int[] arr) {
        int count;
        // The size limit also bounds the nested scan to at most ten comparisons for five entries.
        if (arr == null || arr.length < 3 || arr.length > 5) {
            return -1;
        }
        for (int i = 0; i < arr.length; i++) {
            int key = arr[i];
            // The count restarts for each key, so a value is tallied only from its first position
            // onward, and the inner loop returns as soon as the third match is seen.
            count = 1;
            for (int j = i + 1; j < arr.length; j++) {
                if (key == arr[j]) {
                    count++;
                    if (count == 3) {
                        return key;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Resolves the index from getCellAttrIndex through the workbook library without checking it,
     * so what cellAt returns for -1 decides the result for an unstyled cell.
     */
    public static TextStyle getCellAttr(Workbook book, SheetView sheet, int row, int col) {
        int index = sheet.getCellAttrIndex(row, col);
        return book.getLibSet().cellAt(index);
    }

    /**
     * Reads the index from getCellStyleIndex and looks it up in the row table when the sheet is
     * row indexed, and in the cell table otherwise; a null library gives null.
     */
    public static TextStyle getLibAttr(TableCursor library, SheetView sheetView, int row, int col) {
        if (library == null) {
            return null;
        }
        int styleId = sheetView.getCellStyleIndex(row, col);
        if (sheetView.isRowIndexed()) {
            return library.rowAt(styleId);
        }
        return library.cellAt(styleId);
    }

    /**
     * Returns an IntToggleUndo holding the previous default so it can be restored, then sets the
     * default to -1. When no default is set it changes nothing and returns null, which callers
     * pass to addEdit as is.
     */
    static Edit startAttrClear(SheetView sheet) {
        int idx = sheet.getDefaultAttrIndex();
        if (idx == -1) {
            return null;
        }
        Edit mu = new IntToggleUndo(sheet, idx);
        sheet.setDefaultAttrIndex(-1);
        return mu;
    }

    /**
     * Removes formatting from the whole sheet by clearing the default, the row attributes and the
     * column attributes with their cells.
     */
    static Edit clearAttrRows(SheetView sheet, int opt) {
        CompoundEdit compoundEdit;
        // With undo recording, the default is cleared first, so encodeRangeAttrs and
        // clearAttrRangeAll see -1 as the default and only touch rows and columns that carry their
        // own style index.
        if ((opt & 4) != 0) {
            compoundEdit = new CompoundEdit();
            compoundEdit.addEdit(startAttrClear(sheet));
            compoundEdit.addEdit(encodeRangeAttrs(sheet, 0, 1048575, opt));
            compoundEdit.addEdit(clearAttrRangeAll(sheet, 0, 16383, opt));
            compoundEdit.end();
        } else {
            startAttrClear(sheet);
            clearAttrRangeAll(sheet, 0, 16383, opt);
            startAttrClear(sheet);
            compoundEdit = null;
        }
        return compoundEdit;
    }

    /**
     * Writes -2 into each line attribute from startRow to endRow inclusive whose own index, or the
     * default when it has none, is a library style (1 or above). Entries below 1, including -2,
     * are left as they are. The bounds go to getLineAttr and setLineAttr, so clearAttrRangeAll
     * passes its column bounds here.
     */
    public static Edit clearAttrRange(SheetView sheet, int startRow, int endRow, int opt) {
        int idx;
        CompoundEdit compoundEdit = null;
        if ((opt & 4) != 0) {
            compoundEdit = new CompoundEdit();
        }
        int def = sheet.getDefaultAttrIndex();
        for (int row = startRow; row <= endRow; row++) {
            int styleId = sheet.getLineAttr(row);
            if (styleId == -1) {
                styleId = def;
            }
            if (styleId >= 1) {
                if (compoundEdit != null) {
                    idx = row;
                    // One IndexArrayUndo per changed index, recorded before the write so it holds
                    // the old value.
                    compoundEdit.addEdit(new IndexArrayUndo(sheet, idx, idx, false));
                }
                sheet.setLineAttr(row, -2, opt);
            }
        }
        // Null comes back both when undo is off and when no entry changed, so callers never get an
        // empty compound.
        if (compoundEdit == null || compoundEdit.isEmpty()) {
            return null;
        }
        compoundEdit.end();
        return compoundEdit;
    }

    public static Edit applyAttrRange(SheetView sheet, int startRow, int startCol, int endRow, int endCol, int opt) {
        return applyAttrByCategory(sheet, startRow, startCol, endRow, endCol, opt);
    }

    /**
     * Whole-sheet pass for applyStyleChange. The default and then every stored entry are replaced
     * by StyleAttrCache.mergeAttr(index, selector, flag). When bit 4 is set, one MatrixUndo
     * spanning rows 0..1048575 and columns 0..16383 is recorded before anything changes.
     */
    private static Edit remapCellAttrs(SheetView sheet, int selector, short flag, int opt) {
        CompoundEdit undo = null;
        if ((opt & 4) != 0) {
            undo = new CompoundEdit();
            undo.addEdit(new MatrixUndo(sheet, 0, 0, 1048575, 16383, opt));
        }
        TableCursor lib = ((emo.ss1.SheetView) sheet).context.getLibSet();
        int def = sheet.getDefaultAttrIndex();
        sheet.setDefaultAttrIndex(((StyleAttrCache) lib).mergeAttr(def, selector, flag));
        int prevAttr = -1;
        int prevNewAttr = -1;
        // Rows run from getRowCount()-1 down to -1 and columns from getRowSize(row)-1 down to -1,
        // so the -1 line and column positions are merged along with the cells; locked rows are
        // skipped whole.
        for (int row = sheet.getRowCount() - 1; row >= -1; row--) {
            if (!SheetRangeHelper.isLockedAt(sheet, row)) {
                for (int col = sheet.getRowSize(row) - 1; col >= -1; col--) {
                    int styleId = sheet.getCellAttrIndex(row, col);
                    if (styleId != -1) {
                        // prevAttr and prevNewAttr cache the last mapping, so a run of equal
                        // indices calls mergeAttr once. Example: three neighbouring cells at index
                        // 12 cost one merge and three writes.
                        if (prevAttr != styleId) {
                            prevNewAttr = ((StyleAttrCache) lib).mergeAttr(styleId, selector, flag);
                            prevAttr = styleId;
                        }
                        sheet.setCellAttr(row, col, prevNewAttr, opt);
                    }
                }
            }
        }
        if (undo != null) {
            undo.end();
        }
        return undo;
    }

    /**
     * Row-selection pass for applyStyleChange. Each row attribute in endRow..startRow is merged
     * with selector and flag, then the cells of that row are merged. A merged row index equal to
     * the sheet default is stored as -1, so the row falls back to the default instead of repeating
     * it.
     */
    private static Edit remapAttrsInRange(SheetView sheet, int selector, short flag, int startRow, int endRow, int opt) {
        CompoundEdit undo = null;
        if ((opt & 4) != 0) {
            undo = new CompoundEdit();
            undo.addEdit(new MatrixUndo(sheet, startRow, 0, endRow, 16383, opt));
        }
        // Column attributes across the full width; they supply what an unstyled cell inherits when
        // its row has no attribute.
        int[] cellAttrs = collectLineAttrs(sheet, 0, 16383);
        int len = 0;
        if (cellAttrs != null) {
            len = cellAttrs.length;
        }
        TableCursor lib = ((emo.ss1.SheetView) sheet).context.getLibSet();
        int newDefault = sheet.getDefaultAttrIndex();
        int prevAttr = -1;
        int prevNewAttr = -1;
        for (int row = endRow; row >= startRow; row--) {
            int rowIdx = sheet.getRowAttr(row);
            int newAttr = ((StyleAttrCache) lib).mergeAttr(rowIdx, selector, flag);
            if (newAttr == newDefault) {
                newAttr = -1;
            }
            sheet.setRowAttr(row, newAttr, opt);
            // When the row now has no attribute, cells up to the last styled column are visited
            // even past the row's stored length, because they inherit column styles that also need
            // the merge.
            int colSize = sheet.getRowSize(row);
            if (newAttr == -1 && colSize < len) {
                colSize = len;
            }
            for (int col = colSize - 1; col >= 0; col--) {
                int styleId = sheet.getCellAttrIndex(row, col);
                // A cell with no index is skipped if the row has an attribute, since the merged
                // row already covers it. Otherwise it takes the column index, then the default.
                if (styleId == -1) {
                    if (newAttr != -1) {
                        continue;
                    }
                    styleId = col < len ? cellAttrs[col] : -1;
                    if (styleId == -1) {
                        styleId = newDefault;
                    }
                }
                if (prevAttr != styleId) {
                    prevNewAttr = ((StyleAttrCache) lib).mergeAttr(styleId, selector, flag);
                }
                // clearMatchingAttr stores -1 when the merged index equals what the cell would
                // inherit anyway (column, else new row, else default), so cells do not repeat an
                // outer style.
                clearMatchingAttr(sheet, row, col, prevNewAttr, newAttr, col < len ? cellAttrs[col] : -1, newDefault);
                prevAttr = styleId;
            }
        }
        if (undo != null) {
            undo.end();
        }
        return undo;
    }

    /**
     * Merges selector and flag into the cells of the target, choosing the worker by selection
     * shape. A zero flag returns null with nothing changed, and a shape outside 0..3 also returns
     * null.
     */
    public static Edit applyStyleChange(SheetView sheet, int selector, short flag, int startRow, int startCol, int endRow, int endCol, int opt) {
        if (flag == 0) {
            return null;
        }
        if (flag == 0) {
            return null;
        }
        Edit undo = null;
        switch (CellTextUtil.getSelectionType(startRow, startCol, endRow, endCol)) {
            case 0:
                return applyAttrCellsWithBounds(sheet, selector, flag, startRow, startCol, endRow, endCol, opt);
            case 1:
                return applyAttrRowsLeft(sheet, selector, flag, startCol, endCol, opt);
            case 2:
                return remapAttrsInRange(sheet, selector, flag, startRow, endRow, opt);
            case 3:
                return remapCellAttrs(sheet, selector, flag, opt);
            default:
                return undo;
        }
    }

    /**
     * Copies the side flags of style onto the cells just outside the range, one side per block in
     * the order marked below. A side is handled only if the style has that flag, bit 16384 or the
     * side's own bit (32768, 65536, 131072 or 262144) of opt is set, and the range does not
     * already touch that sheet edge. A null style returns null with nothing changed.
     */
    public static Edit propagateAttrToNeighbors(SheetView sheet, TableCursor styleTable, int startRow, int startCol, int endRow, int endCol, TextStyle style, int opt) {
        int mergedIdx;
        int borderIdx;
        CompoundEdit compound = null;
        if (style == null) {
            return null;
        }
        StyleAttrCache sp = (StyleAttrCache) styleTable;
        // colorIdx is computed once from style and passed to every setStyleAt call below.
        int colorIdx = sp.encodeColorAttr(style);
        int selType = CellTextUtil.getSelectionType(startRow, startCol, endRow, endCol);
        boolean forceApply = (opt & 16384) != 0;
        if ((opt & 4) != 0) {
            compound = new CompoundEdit();
        }
        // Top border -> row above
        if (style.hasFlagOne && (forceApply || (32768 & opt) != 0) && startRow > 0) {
            int borderEndCol;
            // For a row selection, the row above also has its row attribute (or the default)
            // updated. The scan then runs to that row's span end column instead of endCol.
            if (selType == 2) {
                int row = startRow - 1;
                int attr = sheet.getRowAttr(row);
                if (attr == -1) {
                    attr = sheet.getDefaultAttrIndex();
                }
                int bStyle = sp.findStyleIndex(attr, true);
                // A neighbour is rewritten only if findStyleIndex gives an index other than -1 and
                // setStyleAt returns 0. The new index is setFontIndex of the old index with the
                // merged result. The top side uses the code pair 55/52 and the bottom side the
                // mirrored 52/55.
                if (bStyle != -1 && sp.setStyleAt(bStyle, colorIdx, 55, 52) == 0) {
                    int merged = sp.setFontIndex(attr, sp.mergeBorderAttrs(bStyle, 55));
                    if (compound != null) {
                        compound.addEdit(new IndexArrayUndo(sheet, row, row, true));
                    }
                    sheet.setRowAttr(row, merged, opt);
                }
                borderEndCol = sheet.getSpanEndColumn(row, row);
            } else {
                borderEndCol = endCol;
            }
            if (compound != null) {
                // One MatrixUndo for the neighbouring strip is recorded before any cell in it
                // changes.
                compound.addEdit(new MatrixUndo(sheet, startRow - 1, startCol, startRow - 1, borderEndCol));
            }
            for (int col = startCol; col <= borderEndCol; col++) {
                int styleIdx = sheet.getCellStyleIndex(startRow - 1, col);
                borderIdx = sp.findStyleIndex(styleIdx, true);
                if (borderIdx != -1 && sp.setStyleAt(borderIdx, colorIdx, 55, 52) == 0) {
                    mergedIdx = sp.setFontIndex(styleIdx, sp.mergeBorderAttrs(borderIdx, 55));
                    sheet.setCellAttr(startRow - 1, col, mergedIdx, opt);
                }
            }
        }
        // Left border -> column left
        if (style.hasFlagTwo && (forceApply || (65536 & opt) != 0) && startCol > 0) {
            int borderEndRow;
            // The top-side steps mirrored to columns. A column selection updates the column
            // attribute to the left and extends the scan to getSpanEndRow. The left side uses the
            // pair 54/53 and the right side 53/54.
            if (selType == 1) {
                int col = startCol - 1;
                int attr = sheet.getLineAttr(col);
                if (attr == -1) {
                    attr = sheet.getDefaultAttrIndex();
                }
                int bStyle = sp.findStyleIndex(attr, true);
                if (bStyle != -1 && sp.setStyleAt(bStyle, colorIdx, 54, 53) == 0) {
                    int merged = sp.setFontIndex(attr, sp.mergeBorderAttrs(bStyle, 54));
                    if (compound != null) {
                        compound.addEdit(new IndexArrayUndo(sheet, col, col, false));
                    }
                    sheet.setLineAttr(col, merged, opt);
                }
                borderEndRow = sheet.getSpanEndRow(col, col);
            } else {
                borderEndRow = endRow;
            }
            if (compound != null) {
                compound.addEdit(new MatrixUndo(sheet, startRow, startCol - 1, borderEndRow, startCol - 1));
            }
            for (int row = startRow; row <= borderEndRow; row++) {
                int styleIdx = sheet.getCellStyleIndex(row, startCol - 1);
                borderIdx = sp.findStyleIndex(styleIdx, true);
                if (borderIdx != -1 && sp.setStyleAt(borderIdx, colorIdx, 54, 53) == 0) {
                    mergedIdx = sp.setFontIndex(styleIdx, sp.mergeBorderAttrs(borderIdx, 54));
                    sheet.setCellAttr(row, startCol - 1, mergedIdx, opt);
                }
            }
        }
        // Right border -> column right
        if (style.hasFlagThree && (forceApply || (131072 & opt) != 0) && endCol < 16383) {
            int borderEndRow;
            if (selType == 1) {
                int col = endCol + 1;
                int attr = sheet.getLineAttr(col);
                if (attr == -1) {
                    attr = sheet.getDefaultAttrIndex();
                }
                int bStyle = sp.findStyleIndex(attr, true);
                if (bStyle != -1 && sp.setStyleAt(bStyle, colorIdx, 53, 54) == 0) {
                    int merged = sp.setFontIndex(attr, sp.mergeBorderAttrs(bStyle, 53));
                    if (compound != null) {
                        compound.addEdit(new IndexArrayUndo(sheet, col, col, false));
                    }
                    sheet.setLineAttr(col, merged, opt);
                }
                borderEndRow = sheet.getSpanEndRow(col, col);
            } else {
                borderEndRow = endRow;
            }
            if (compound != null) {
                // The right side records a RangeFormatUndo for its strip, where the other three
                // sides record a MatrixUndo.
                compound.addEdit(new RangeFormatUndo(sheet, startRow, endCol + 1, borderEndRow, endCol + 1, true, true));
            }
            for (int row = startRow; row <= borderEndRow; row++) {
                int styleIdx = sheet.getCellStyleIndex(row, endCol + 1);
                borderIdx = sp.findStyleIndex(styleIdx, true);
                if (borderIdx != -1 && sp.setStyleAt(borderIdx, colorIdx, 53, 54) == 0) {
                    mergedIdx = sp.setFontIndex(styleIdx, sp.mergeBorderAttrs(borderIdx, 53));
                    sheet.setCellAttr(row, endCol + 1, mergedIdx, opt);
                }
            }
        }
        // Bottom border -> row below
        if (style.hasFlagFour && (forceApply || (262144 & opt) != 0) && endRow < 1048575) {
            if (selType == 2) {
                int row = endRow + 1;
                int attr = sheet.getRowAttr(row);
                if (attr == -1) {
                    attr = sheet.getDefaultAttrIndex();
                }
                int bStyle = sp.findStyleIndex(attr, true);
                if (bStyle != -1 && sp.setStyleAt(bStyle, colorIdx, 52, 55) == 0) {
                    int merged = sp.setFontIndex(attr, sp.mergeBorderAttrs(bStyle, 52));
                    if (compound != null) {
                        compound.addEdit(new IndexArrayUndo(sheet, row, row, true));
                    }
                    sheet.setRowAttr(row, merged, opt);
                }
                // For a row selection this overwrites the endCol parameter with the span end, so
                // later code sees the span end, not the caller's value.
                endCol = sheet.getSpanEndColumn(row, row);
            }
            if (compound != null) {
                compound.addEdit(new MatrixUndo(sheet, endRow + 1, startCol, endRow + 1, endCol));
            }
            for (int col = startCol; col <= endCol; col++) {
                int styleIdx = sheet.getCellStyleIndex(endRow + 1, col);
                borderIdx = sp.findStyleIndex(styleIdx, true);
                if (borderIdx != -1 && sp.setStyleAt(borderIdx, colorIdx, 52, 55) == 0) {
                    mergedIdx = sp.setFontIndex(styleIdx, sp.mergeBorderAttrs(borderIdx, 52));
                    sheet.setCellAttr(endRow + 1, col, mergedIdx, opt);
                }
            }
        }
        // The compound is closed only after all four sides, so one undo reverts every neighbour
        // change.
        if (compound != null) {
            compound.end();
        }
        return compound;
    }

    /**
     * Whole-sheet pass for applyShortAttrRange. The default, the column attributes, the unlocked
     * row attributes and the cells are mapped through StyleAttrCache.computeOffset(index,
     * selector). With selector bit 4 the undo is a RangeFormatUndo and cell values are refreshed;
     * without it the undo is a MatrixUndo.
     */
    private static Edit remapAttrsFull(SheetView sheet, short selector, int opt) {
        CompoundEdit undo = null;
        if ((opt & 4) != 0) {
            new CompoundEdit();
            undo = new CompoundEdit();
            if ((selector & 4) != 0) {
                undo.addEdit(new RangeFormatUndo(sheet, 0, 0, 1048575, 16383));
            } else {
                undo.addEdit(new MatrixUndo(sheet, 0, 0, 1048575, 16383));
            }
        }
        // Selector 255 bypasses computeOffset. The default becomes -1, and each cell from
        // getForwardCells is stored with index -1 and a cloned value whose element text is
        // cleared.
        if (selector == 255) {
            sheet.setDefaultAttrIndex(-1);
            CellIterator<CellAttribute> it = sheet.getForwardCells();
            while (it.hasNext()) {
                CellAttribute cell = it.next();
                sheet.setCellAttribute(it.currentRowIndex(), it.currentColIndex(), cloneCellValue(sheet, cell).setAttrIndex(-1));
            }
            if (undo != null) {
                undo.end();
            }
            return undo;
        }
        TableCursor lib = ((emo.ss1.SheetView) sheet).context.getLibSet();
        int prevAttr = sheet.getDefaultAttrIndex();
        int prevNewAttr;
        int newDefault;
        // The default is mapped only when it is a style; a result below 1 stores -1. newDefault
        // keeps the raw result and later decides whether a cleared column or row gets -2 (a
        // default style remains) or -1.
        if (prevAttr >= 1) {
            if (-1 != prevAttr) {
                prevNewAttr = ((StyleAttrCache) lib).computeOffset(prevAttr, selector);
            } else {
                prevNewAttr = -1;
                prevAttr = -1;
            }
            sheet.setDefaultAttrIndex(prevNewAttr >= 1 ? prevNewAttr : -1);
            newDefault = prevNewAttr;
        } else {
            newDefault = prevAttr;
            prevNewAttr = -1;
            prevAttr = -1;
        }
        // Column pass over the column-attribute line, whose length is getRowSize(-1). The
        // prevAttr/prevNewAttr cache is shared with the default step, so a column holding the old
        // default index reuses that mapping.
        for (int col = sheet.getRowSize(-1) - 1; col >= 0; col--) {
            int styleAttr = sheet.getLineAttr(col);
            if (styleAttr >= 1) {
                if (prevAttr != styleAttr) {
                    prevNewAttr = ((StyleAttrCache) lib).computeOffset(styleAttr, selector);
                    prevAttr = styleAttr;
                }
                if (prevNewAttr != styleAttr) {
                    if (prevNewAttr >= 1) {
                        sheet.setLineAttr(col, prevNewAttr, opt);
                    } else {
                        sheet.setLineAttr(col, newDefault < 1 ? -1 : -2, opt);
                    }
                }
            }
        }
        // Row pass from getLastIndex() down to 0, skipping locked rows. rowAttr is set to the
        // value actually written, so the cell loop compares against the row's new state.
        for (int row = sheet.getLastIndex(); row >= 0; row--) {
            if (!SheetRangeHelper.isLockedAt(sheet, row)) {
                int rowAttr = sheet.getRowAttr(row);
                if (rowAttr >= 1) {
                    if (prevAttr != rowAttr) {
                        prevNewAttr = ((StyleAttrCache) lib).computeOffset(rowAttr, selector);
                        prevAttr = rowAttr;
                    }
                    if (prevNewAttr != rowAttr) {
                        if (prevNewAttr >= 1) {
                            sheet.setRowAttr(row, prevNewAttr, opt);
                            rowAttr = prevNewAttr;
                        } else {
                            rowAttr = newDefault >= 1 ? -2 : -1;
                            sheet.setRowAttr(row, rowAttr, opt);
                        }
                    }
                }
                for (int col = sheet.getRowSize(row) - 1; col >= 0; col--) {
                    int colAttrIndex = sheet.getCellAttrIndex(row, col);
                    // Cells with no style of their own (below 1) are not mapped; they only have
                    // their value refreshed when selector bit 4 is set.
                    if (colAttrIndex < 1) {
                        if ((selector & 4) == 0) {
                            continue;
                        }
                    } else {
                        if (prevAttr != colAttrIndex) {
                            prevNewAttr = ((StyleAttrCache) lib).computeOffset(colAttrIndex, selector);
                            prevAttr = colAttrIndex;
                        }
                        if (prevNewAttr != colAttrIndex) {
                            if (prevNewAttr >= 1) {
                                sheet.setCellAttr(row, col, prevNewAttr, opt);
                            } else {
                                // A cell whose mapping falls below 1 becomes -2 when its row still
                                // has a style, so it does not take the row style, and -1
                                // otherwise.
                                sheet.setCellAttr(row, col, rowAttr >= 1 ? -2 : -1, opt);
                            }
                        }
                        if ((selector & 4) == 0) {
                            continue;
                        }
                    }
                    refreshCellValue(sheet, row, col);
                }
            }
        }
        if (undo != null) {
            undo.end();
        }
        return undo;
    }

    /**
     * Column-selection pass for applyShortAttrRange. It works directly on the cell store: first
     * the column attributes in store row 0, then each row's cells in the selected columns, mapped
     * through computeOffset.
     */
    private static Edit remapAttrsWithin(SheetView sheet, short selector, int startCol, int endCol, int opt) {
        CompoundEdit undo = null;
        if ((opt & 4) != 0) {
            undo = new CompoundEdit();
            if ((selector & 4) != 0) {
                undo.addEdit(new RangeFormatUndo(sheet, 0, startCol, 1048575, endCol, opt));
            } else {
                undo.addEdit(new MatrixUndo(sheet, 0, startCol, 1048575, endCol, opt));
            }
        }
        // the cell store is 1-based: row 0 and column 0 hold the line attributes
        ++startCol;
        ++endCol;
        emo.ss1.SheetView workSheet = (emo.ss1.SheetView) sheet;
        TableCursor tl = workSheet.context.getLibSet();
        int def = sheet.getDefaultAttrIndex();
        emo.ss1.CellCache cellCache = workSheet.getCellCache();
        int prevAttr = -1;
        int prevNewAttr = -1;
        for (int col = endCol; col >= startCol; col--) {
            CellAttribute attr = cellCache.getAttribute(0, col);
            int colAttr = attr != null ? attr.getAttrIndex() : -1;
            // A column without an attribute is treated as holding the default; with no default
            // style it stays -1 and is skipped.
            if (colAttr == -1) {
                if (def < 1) continue;
                colAttr = def;
            }
            if (prevAttr != colAttr) {
                prevNewAttr = ((StyleAttrCache) tl).computeOffset(colAttr, selector);
                prevAttr = colAttr;
            }
            if (prevNewAttr != colAttr) {
                // The result is stored as -1 when it equals the default, -2 when the mapping
                // cleared the style, and as the mapped index otherwise. Example: with def 5, a
                // column at 7 that maps to 5 stores -1, and one that maps to -1 stores -2.
                int newColAttr = prevNewAttr != def ? (prevNewAttr == -1 ? -2 : prevNewAttr) : -1;
                // A missing store entry is created through CellCache.getCellWithAttr instead of
                // setAttrIndex.
                cellCache.setAttribute(0, col, attr != null ? attr.setAttrIndex(newColAttr) : CellCache.getCellWithAttr(null, newColAttr), opt);
            }
        }
        // Store rows run from getRowCount() down to 1. Store column 0 of each row holds the row
        // attribute read into rowAttr.
        for (int row = sheet.getRowCount(); row >= 1; row--) {
            if (SheetRangeHelper.isLockedAt(sheet, row)) continue;
            int rowSize = cellCache.getRowLength(row);
            CellAttribute attr = cellCache.getAttribute(row, 0);
            int rowAttr = attr != null ? attr.getAttrIndex() : -1;
            for (int col = endCol; col >= startCol; col--) {
                // Columns at or past the row's stored length are treated as empty, without reading
                // the store.
                CellAttribute attr2 = col < rowSize ? cellCache.getAttribute(row, col) : null;
                int colAttr = attr2 != null ? attr2.getAttrIndex() : -1;
                if (colAttr == -1) {
                    // An unstyled cell in an unstyled row keeps -1. Its value is refreshed only
                    // when an entry exists and selector bit 4 is set.
                    if (rowAttr < 1) {
                        if (attr2 != null && (selector & 4) != 0) {
                            refreshCellValue(sheet, row, col);
                        }
                        continue;
                    }
                    colAttr = rowAttr;
                }
                if (prevAttr != colAttr) {
                    prevNewAttr = ((StyleAttrCache) tl).computeOffset(colAttr, selector);
                    prevAttr = colAttr;
                }
                if (prevNewAttr != colAttr) {
                    int newRoAttr = -1;
                    // newRoAttr stays -1 when the result equals the row attribute, so the cell
                    // inherits it. A cleared result becomes -2.
                    if (prevNewAttr != rowAttr) {
                        newRoAttr = prevNewAttr != -1 ? prevNewAttr : -2;
                    }
                    if (attr2 != null) {
                        attr2 = attr2.setAttrIndex(newRoAttr);
                    } else {
                        attr2 = CellCache.getCellWithAttr(null, newRoAttr);
                    }
                    cellCache.setAttribute(row, col, attr2, opt);
                }
                if (attr2 == null || (selector & 4) == 0) continue;
                refreshCellValue(sheet, row, col);
            }
        }
        if (undo != null) {
            undo.end();
        }
        return undo;
    }

    /**
     * Maps the target through computeOffset with selector, choosing the worker by selection shape.
     * A zero selector returns null with nothing changed.
     */
    public static Edit applyShortAttrRange(SheetView sheet, short selector, int startRow, int startCol, int endRow, int endCol, int opt) {
        if (selector == 0) {
            return null;
        }
        int type = CellTextUtil.getSelectionType(startRow, startCol, endRow, endCol);
        Edit undo = null;
        switch (type) {
            case 2: {
                undo = applyRowAttrs(sheet, selector, startRow, endRow, opt);
                break;
            }
            case 1: {
                undo = remapAttrsWithin(sheet, selector, startCol, endCol, opt);
                break;
            }
            case 3: {
                undo = remapAttrsFull(sheet, selector, opt);
                break;
            }
            case 0: {
                undo = applyRectAttrs(sheet, selector, startRow, startCol, endRow, endCol, opt);
            }
        }
        return undo;
    }

    /**
     * Applies a full TextStyle to a range through the worker for its selection shape, then widens
     * columns for wrapping text, adds a shape-state edit and marks the sheet changed. Column-width
     * edits are recorded only if the worker returned an edit. The shape-state edit creates a
     * compound when none exists yet.
     */
    public static Edit applyAttrToRange(Workbook book, SheetView sheet, int startRow, int startCol, int endRow, int endCol, TextStyle attrStyle, int opt) {
        CompoundEdit compound = null;
        if (attrStyle == null) {
            return null;
        }
        int selType = CellTextUtil.getSelectionType(startRow, startCol, endRow, endCol);
        Edit baseUndo = null;
        switch (selType) {
            case 3: {
                baseUndo = applyDefaultAttr(book, sheet, attrStyle, opt);
                break;
            }
            case 2: {
                baseUndo = applyRowStyle(book, sheet, startRow, endRow, attrStyle, opt);
                break;
            }
            case 1: {
                baseUndo = applyAttrToRow(book, sheet, startCol, endCol, attrStyle, opt);
                break;
            }
            case 0: {
                baseUndo = applyRangeStyle(book, sheet, startRow, startCol, endRow, endCol, attrStyle, opt);
            }
        }
        if (baseUndo != null) {
            compound = new CompoundEdit();
            compound.addEdit(baseUndo);
        }
        boolean structuralChange = false;
        // Columns are resized only when the style needsBreak and bit 2048 is clear.
        // computeTextLineHeights receives a flag that is true for style types 4, 5 and 11. Its
        // result holds one value per column, starting at startCol.
        if (attrStyle.needsBreak() && (opt & 2048) == 0) {
            int[] textHeights = RowHeightCalc.computeTextLineHeights(sheet, startRow, startCol, endRow, endCol, attrStyle.type == 4 || attrStyle.type == 5 || attrStyle.type == 11);
            if (textHeights != null) {
                int i = textHeights.length - 1;
                while (i >= 0) {
                    int value = textHeights[i];
                    int col = startCol + i;
                    // Columns only widen here: a value at or below getColumnWidth(col, true) is
                    // ignored. Example: values {80, 40} over two columns of width 60 set startCol
                    // to 80 and leave startCol+1 at 60.
                    if (value > sheet.getColumnWidth(col, true)) {
                        if (compound != null) {
                            compound.addEdit(new IndexUndo(sheet, col, false));
                        }
                        sheet.setColumnWidth(col, textHeights[i], false, 0);
                        structuralChange = true;
                    }
                    --i;
                }
            }
        }
        // The shape-state edit is added when bit 1024 is clear or any column width changed.
        if ((opt & 1024) == 0 || structuralChange) {
            if (compound == null) {
                compound = new CompoundEdit();
            }
            compound.addEdit(((AutoShapeManager) sheet.getShapeManager()).getShapeState().createEdit());
        }
        if (compound != null) {
            compound.end();
        }
        // Bit 128 suppresses the markChanged notification.
        if ((opt & 128) == 0) {
            sheet.markChanged(4194304L);
        }
        // A style with a frame also clears the chart cache held by SheetTransfer.
        if (attrStyle.hasFrame) {
            SheetTransfer.clearChartCache();
        }
        return compound;
    }

    /**
     * Applies newStyle to the columns startCol..endCol. Each column attribute, then each stored
     * cell in those columns, gets the library index of its old style merged with newStyle. It gets
     * newStyle itself when bit 524288 of opt is set or there is no old style. Borders then spread
     * to the neighbouring columns. Unless bit 1024 is set, the default row height and the affected
     * row heights are recomputed.
     */
    static Edit applyAttrToRow(Workbook book, SheetView sheet, int startCol, int endCol, TextStyle newStyle, int opt) {
        TextStyle newStyle0 = newStyle;
        TableCursor library = book.getLibSet();
        int selectorIndex = library.indexOf(newStyle);
        int rowCount = sheet.getLastIndex() + 1;
        CompoundEdit undo = null;
        if ((opt & 4) != 0) {
            undo = new CompoundEdit();
        }
        int textHeight = RowHeightCalc.getTextHeight(newStyle);
        boolean[] rowHasEdit = new boolean[rowCount];
        boolean tokenPath = (524288 & opt) == 0;
        boolean ignoreMerge = SheetRangeHelper.isSpecialRange(sheet);
        int defIndex = sheet.getDefaultAttrIndex();
        // Row attributes are read once before the column loop; cells with no index of their own
        // inherit these.
        int[] rowAttrs = new int[rowCount];
        for (int row = 0; row < rowCount; ++row) {
            rowAttrs[row] = sheet.getCellAttrIndex(row, -1);
        }
        // lastSelAttr and lastNewAttr remember the last source index and its merged result, so
        // repeated column attributes are merged once.
        int lastSelAttr = -1;
        int lastNewAttr = -1;
        for (int col = endCol; col >= startCol; --col) {
            int colAttr = sheet.getLineAttr(col);
            // A column without an attribute inherits the default. With a default, it gets the
            // default merged with newStyle, or no change when newStyle already is the default.
            // With no default, it gets newStyle's index directly.
            if (colAttr == -1) {
                if (defIndex != -1) {
                    if (selectorIndex != defIndex) {
                        if (lastSelAttr == defIndex) {
                            if (undo != null) {
                                undo.addEdit(new CellValueUndo(sheet, -1, col, colAttr, opt));
                            }
                            sheet.setLineAttr(col, lastNewAttr, opt);
                        } else {
                            TextStyle oriStyle = library.cellAt(defIndex);
                            if (oriStyle != null) {
                                oriStyle = (TextStyle) oriStyle.clone();
                            }
                            if (oriStyle != null && tokenPath) {
                                oriStyle.mergeFrom(newStyle);
                            } else {
                                oriStyle = newStyle0;
                            }
                            if (undo != null) {
                                undo.addEdit(new CellValueUndo(sheet, -1, col, colAttr, opt));
                            }
                            lastNewAttr = library.indexOf(oriStyle);
                            sheet.setLineAttr(col, lastNewAttr, opt);
                            lastSelAttr = defIndex;
                        }
                    }
                } else {
                    if (undo != null) {
                        undo.addEdit(new CellValueUndo(sheet, -1, col, colAttr, opt));
                    }
                    sheet.setLineAttr(col, selectorIndex, opt);
                }
            } else if (selectorIndex != colAttr) {
                if (lastSelAttr == colAttr) {
                    if (undo != null) {
                        undo.addEdit(new CellValueUndo(sheet, -1, col, colAttr, opt));
                    }
                    sheet.setLineAttr(col, lastNewAttr, opt);
                } else {
                    TextStyle oriStyle = library.cellAt(colAttr);
                    if (oriStyle != null && tokenPath) {
                        newStyle0 = (TextStyle) oriStyle.clone();
                        newStyle0.mergeFrom(newStyle);
                    }
                    if (undo != null) {
                        undo.addEdit(new CellValueUndo(sheet, -1, col, colAttr, opt));
                    }
                    lastNewAttr = library.indexOf(newStyle0);
                    sheet.setLineAttr(col, lastNewAttr, opt);
                    lastSelAttr = colAttr;
                }
            }
            int newRowAttr = selectorIndex;
            int cellSelAttr = -1;
            for (int row = rowCount - 1; row >= 0; --row) {
                // Rows with a negative getColumnFlag are not visited.
                if (sheet.getColumnFlag(row) < 0) continue;
                CellAttribute cell = sheet.getCellAttribute(row, col);
                int oattr;
                if (cell != null) {
                    if (cell.getCellValue() != null) {
                        rowHasEdit[row] = true;
                    }
                    oattr = cell.getAttrIndex();
                } else {
                    oattr = -1;
                }
                // The effective index is the cell's own, else its row's cached attribute.
                int attr = oattr == -1 ? rowAttrs[row] : oattr;
                // In a special range, locked rows only have their inherited index written onto the
                // cell with opt 0 (-2 when it is -1), instead of taking newStyle.
                if (ignoreMerge && sheet.isRowLocked(row)) {
                    if (undo != null) {
                        undo.addEdit(new CellValueUndo(sheet, row, col, oattr, opt));
                    }
                    if (attr == -1) {
                        sheet.setCellAttr(row, col, -2, 0);
                        continue;
                    }
                    sheet.setCellAttr(row, col, attr, 0);
                    continue;
                }
                // Cells with nothing to inherit take the new column attribute. Cells already at
                // newStyle's index need no change.
                if (attr == -1 || attr == selectorIndex) continue;
                // cellSelAttr and newRowAttr cache the last cell merge within one column and start
                // fresh for each column.
                if (attr == cellSelAttr) {
                    if (undo != null) {
                        undo.addEdit(new CellValueUndo(sheet, row, col, oattr, opt));
                    }
                    sheet.setCellAttr(row, col, newRowAttr, opt);
                    rowHasEdit[row] = true;
                    continue;
                }
                TextStyle oriStyle = library.cellAt(attr);
                TextStyle newStyle1 = newStyle;
                if (oriStyle != null && tokenPath) {
                    newStyle1 = (TextStyle) oriStyle.clone();
                    newStyle1.mergeFrom(newStyle);
                }
                if (undo != null) {
                    undo.addEdit(new CellValueUndo(sheet, row, col, oattr, opt));
                }
                newRowAttr = library.indexOf(newStyle1);
                sheet.setCellAttr(row, col, newRowAttr, opt);
                rowHasEdit[row] = true;
                cellSelAttr = attr;
            }
            // Reset because the merge branch above can leave newStyle0 pointing at a merged clone,
            // and the next column's fallback must be the plain newStyle.
            newStyle0 = newStyle;
        }
        // Borders spread to the columns beside the selection over rows 0 to
        // DefaultAttrs.COL_LIMIT.
        Edit undo2 = propagateAttrToNeighbors(sheet, library, 0, startCol, DefaultAttrs.COL_LIMIT, endCol, newStyle, opt);
        if (undo != null && undo2 != null) {
            undo.addEdit(undo2);
        }
        // Heights are recomputed only when bit 1024 is clear, newStyle displays normally and the
        // sheet is not protected.
        if ((opt & 1024) == 0 && newStyle.isNormalDisplay() && !sheet.isProtected()) {
            TextStyle defStyle;
            if (sheet.getDefaultAttrIndex() >= 1) {
                defStyle = library.cellAt(sheet.getDefaultAttrIndex());
            } else {
                defStyle = null;
            }
            if (book.getDefAttr() != null) {
                if (defStyle != null) {
                    defStyle.mergeFrom(book.getDefAttr());
                } else {
                    defStyle = book.getDefAttr();
                }
            }
            // The new default row height is the larger of the default style's text height (or the
            // book's default row height when there is no style) and newStyle's text height.
            // Example: a default of 18 and newStyle at 24 sets 24, and the ModeUndo keeps the old
            // height and row mode.
            int newHeight = defStyle != null ? RowHeightCalc.getTextHeight(defStyle) : book.getDefaultRowHeight();
            if (textHeight > newHeight) {
                newHeight = textHeight;
            }
            int oldRHeight = sheet.getDefaultRowHeight();
            if (newHeight != oldRHeight) {
                sheet.setDefaultRowHeight(newHeight);
                if (undo != null) {
                    undo.addEdit(new ModeUndo(sheet, oldRHeight, sheet.getRowMode(), true));
                }
            }
            // A row gets its own height only if rowHasEdit marks it, its auto height differs from
            // the new default and it is not locked.
            for (int row3 = rowCount - 1; row3 >= 0; --row3) {
                if (!rowHasEdit[row3]) continue;
                int autoHeight = RowHeightCalc.getRowAutoHeight(sheet, row3);
                if (autoHeight != newHeight && !sheet.isRowLocked(row3)) {
                    Edit pageEdit = sheet.setRowHeightEdit(row3, autoHeight, false, opt);
                    if (undo != null) {
                        undo.addEdit(pageEdit);
                    }
                }
            }
        }
        if (undo != null) {
            undo.end();
        }
        return undo;
    }

    /**
     * Calls applyRowStyle with row as both first and last row, so the style goes to that single
     * row.
     */
    public static Edit applyAttrToSingleCell(Workbook book, SheetView sheet, int row, TextStyle attrStyle, int opt) {
        return applyRowStyle(book, sheet, row, row, attrStyle, opt);
    }

    /**
     * Thin delegate to the whole-sheet default worker.
     */
    static Edit applyDefaultAttr(Workbook book, SheetView sheet, TextStyle newStyle, int opt) {
        return applyDefaultStyle(book, sheet, newStyle, opt);
    }

    /**
     * Applies the same selector to every range in vRagne on every sheet, sheet by sheet. Each edit
     * goes into one compound when bit 4 is set. Without that bit, the edits are dropped and null
     * is returned.
     */
    public static Edit applyAttrToSelections(SheetView[] sheet, Vector<CellRange> vRagne, short attrSnap, int opt) {
        Edit undo = null;
        CompoundEdit compound = null;
        if ((opt & 4) != 0) {
            compound = new CompoundEdit();
        }
        for (int i = 0; i < sheet.length; ++i) {
            int rgCount = vRagne.size();
            for (int j = 0; j < rgCount; ++j) {
                CellRange cRange = vRagne.get(j);
                int startRow = cRange.getStartRow();
                int startCol = cRange.getStartColumn();
                int endRow = cRange.getEndRow();
                int endCol = cRange.getEndColumn();
                undo = AttrOps.applyShortAttrRange(sheet[i], attrSnap, startRow, startCol, endRow, endCol, opt);
                if (compound == null) continue;
                compound.addEdit(undo);
            }
        }
        if (compound != null) {
            compound.end();
        }
        return compound;
    }

    /**
     * If the value is a ComposeElement, it is replaced by a clone tied to the sheet's owner
     * record, with its element text cleared by ElementOps.clearElementText. Other values are left
     * as they are. The result of setCellValue is returned, so it may be a different object from
     * the argument.
     */
    private static CellAttribute cloneCellValue(SheetView sheet, CellAttribute cell) {
        Object cobject = cell.getCellValue();
        if (cobject instanceof ComposeElement) {
            ComposeElement elm2 = (ComposeElement) cobject;
            DoorsRecord record = sheet.getOwnerRecord();
            ComposeElement elm = (ComposeElement) elm2.clone(record, -1, record, -1, 0);
            ElementOps.clearElementText(sheet, elm);
            cell = cell.setCellValue(elm);
        }
        return cell;
    }

    /**
     * A cell is rewritten through cloneCellValue only when it exists and has a value.
     */
    private static void refreshCellValue(SheetView ADL, int row, int col) {
        CellAttribute cell0 = ADL.getCellAttribute(row, col);
        if (cell0 != null && cell0.getCellValue() != null) {
            CellAttribute cell1 = AttrOps.cloneCellValue(ADL, cell0);
            ADL.setCellAttribute(row, col, cell1);
        }
    }

    /**
     * Writes mappedAttr to the cell, or -1 when it equals the index the cell would inherit: the
     * column attribute if set, else the row attribute if set, else the default. Example:
     * columnAttr -1, rowAttr 8 and mappedAttr 8 write -1, while mappedAttr 9 writes 9. Every write
     * uses opt 0.
     */
    private static void clearMatchingAttr(SheetView ADL, int row, int col, int mappedAttr, int rowAttr, int columnAttr, int defaultAttr) {
        int newAttr = mappedAttr;
        if (columnAttr != -1 ? mappedAttr == columnAttr : rowAttr != -1 ? mappedAttr == rowAttr : mappedAttr == defaultAttr) {
            newAttr = -1;
        }
        ADL.setCellAttr(row, col, newAttr, 0);
    }

    /**
     * Same lookup as getCellAttr, but through getCellStyleIndex instead of getCellAttrIndex.
     */
    public static TextStyle getCellAttrByIndex(Workbook book, SheetView sheet, int row, int col) {
        int index = sheet.getCellStyleIndex(row, col);
        return book.getLibSet().cellAt(index);
    }

    /**
     * Clears the column attributes of startCol..endCol through clearAttrRange, then resets the
     * cells of those columns in rows 0 to getLastIndex()-1.
     */
    static Edit clearAttrRangeAll(SheetView sheet, int startCol, int endCol, int opt) {
        CompoundEdit compoundEdit = null;
        if ((opt & 4) != 0) {
            compoundEdit = new CompoundEdit();
        }
        Edit undo = clearAttrRange(sheet, startCol, endCol, opt);
        if (compoundEdit != null) {
            compoundEdit.addEdit(undo);
        }
        // The cell reset is skipped when getLastIndex() - 1 is below 0.
        int lastRow = sheet.getLastIndex() - 1;
        if (lastRow >= 0) {
            Edit undo2 = AttrOps.resetAttrRange(sheet, 0, startCol, lastRow, endCol, opt);
            if (compoundEdit != null) {
                compoundEdit.addEdit(undo2);
            }
        }
        // Only a clear spanning columns 0 to 16383 also drops the sheet default.
        if (startCol == 0 && endCol == 16383 && sheet.getDefaultAttrIndex() != -1) {
            sheet.setDefaultAttrIndex(-1);
        }
        if (compoundEdit != null) {
            compoundEdit.end();
        }
        return compoundEdit;
    }

    /**
     * Clearing counterpart of applyAttrToRange, dispatched on the same selection shapes. Shape 0
     * resets cells, 1 clears columns, 2 clears rows and 3 clears the whole sheet.
     */
    public static Edit applyAttrByCategory(SheetView sheet, int startRow, int startCol, int endRow, int endCol, int opt) {
        Edit undo = null;
        int type = CellTextUtil.getSelectionType(startRow, startCol, endRow, endCol);
        switch (type) {
            case 0: {
                undo = AttrOps.resetAttrRange(sheet, startRow, startCol, endRow, endCol, opt);
                break;
            }
            case 1: {
                undo = AttrOps.clearAttrRangeAll(sheet, startCol, endCol, opt);
                break;
            }
            case 2: {
                undo = AttrOps.clearRowAttrs(sheet, startRow, endRow, opt);
                break;
            }
            case 3: {
                undo = AttrOps.clearAttrRows(sheet, opt);
            }
        }
        return undo;
    }

    /**
     * Column-selection pass for applyStyleChange. Column attributes are merged first, and a result
     * equal to the default becomes -1. Then the cells of those columns on unlocked rows are merged
     * and written through clearMatchingAttr. The sheet is marked changed with 16777216 on every
     * call, with or without undo.
     */
    private static Edit applyAttrRowsLeft(SheetView sheet, int selector, short flag, int startCol, int endCol, int opt) {
        CompoundEdit undo = null;
        if ((opt & 4) != 0) {
            undo = new CompoundEdit();
            undo.addEdit(new MatrixUndo(sheet, 0, startCol, 1048575, endCol, opt));
        }
        int rowCount = sheet.getRowCount();
        TableCursor lib = ((emo.ss1.SheetView) sheet).context.getLibSet();
        int def = sheet.getDefaultAttrIndex();
        for (int i = endCol; i >= startCol; --i) {
            int newAttr = -1;
            int attr = sheet.getLineAttr(i);
            if (attr == -1) {
                attr = def;
            }
            int merged = ((StyleAttrCache) lib).mergeAttr(attr, selector, flag);
            if (merged != def) {
                newAttr = merged;
            }
            sheet.setLineAttr(i, newAttr, opt);
        }
        // Collected after the column update, so clearMatchingAttr compares cells with the new
        // column attributes and cells that now match become -1.
        int[] cellAttrs = collectLineAttrs(sheet, startCol, endCol);
        int len = 0;
        if (cellAttrs != null) {
            len = cellAttrs.length;
        }
        int prevAttr = -1;
        int prevNewAttr = -1;
        for (int row = rowCount - 1; row >= 0; --row) {
            if (SheetRangeHelper.isLockedAt(sheet, row)) continue;
            int rowAttr = sheet.getRowAttr(row);
            for (int col = endCol; col >= startCol; --col) {
                int styleId = sheet.getCellAttrIndex(row, col);
                // A cell with no index of its own takes its row index. If both are -1 the cell is
                // skipped and keeps inheriting the updated column.
                if (styleId == -1) {
                    styleId = rowAttr;
                }
                if (styleId == -1) continue;
                if (prevAttr != styleId) {
                    prevNewAttr = ((StyleAttrCache) lib).mergeAttr(styleId, selector, flag);
                }
                clearMatchingAttr(sheet, row, col, prevNewAttr, rowAttr, col < len ? cellAttrs[col] : -1, def);
                prevAttr = styleId;
            }
        }
        if (undo != null) {
            undo.end();
        }
        sheet.markChanged(16777216L);
        return undo;
    }

    /**
     * Rectangle pass for applyStyleChange. Each cell's effective index (own, row, column, default,
     * in that order) is merged with selector and flag, then written through clearMatchingAttr
     * against the cell's column attribute.
     */
    private static Edit applyAttrCellsWithBounds(SheetView sheet, int selector, short flag, int startRow, int startCol, int endRow, int endCol, int opt) {
        CompoundEdit undo = null;
        if ((opt & 4) != 0) {
            undo = new CompoundEdit();
            undo.addEdit(new MatrixUndo(sheet, startRow, startCol, endRow, endCol, opt));
        }
        int[] cellAttrs = collectLineAttrs(sheet, startCol, endCol);
        int len = 0;
        if (cellAttrs != null) {
            len = cellAttrs.length;
        }
        StyleAttrCache tl = (StyleAttrCache) ((emo.ss1.SheetView) sheet).context.getLibSet();
        // Seeded with the merge of -1. When the first effective index is -1 (no style at any
        // level), the cache check leaves this seed as the value written.
        int commAttr = tl.mergeAttr(-1, selector, flag);
        int def = sheet.getDefaultAttrIndex();
        int prevAttr = -1;
        for (int row = endRow; row >= startRow; --row) {
            if (SheetRangeHelper.isLockedAt(sheet, row)) continue;
            int rowAttr = sheet.getRowAttr(row);
            for (int col = endCol; col >= startCol; --col) {
                int attr = sheet.getCellAttrIndex(row, col);
                if (attr == -1) {
                    attr = rowAttr == -1 ? (col < len ? cellAttrs[col] : -1) : rowAttr;
                    if (attr == -1) {
                        attr = def;
                    }
                }
                if (prevAttr != attr) {
                    commAttr = tl.mergeAttr(attr, selector, flag);
                }
                // The column attribute as read before any change is the inheritance base for
                // clearMatchingAttr.
                int orgColAttr = col < len ? cellAttrs[col] : -1;
                clearMatchingAttr(sheet, row, col, commAttr, rowAttr, orgColAttr, def);
                prevAttr = attr;
            }
        }
        if (undo != null) {
            undo.end();
        }
        return undo;
    }

    /**
     * Row-selection pass for applyShortAttrRange. Each unlocked row attribute, or the default when
     * the row has none, is mapped with computeOffset. Then every cell up to the longer of the
     * row's length and the column-attribute array is mapped.
     */
    private static Edit applyRowAttrs(SheetView sheet, short selector, int startRow, int endRow, int opt) {
        CompoundEdit undo = null;
        if ((opt & 4) != 0) {
            new CompoundEdit();
            undo = new CompoundEdit();
            if ((selector & 4) != 0) {
                undo.addEdit(new RangeFormatUndo(sheet, startRow, 0, endRow, 16383));
            } else {
                undo.addEdit(new MatrixUndo(sheet, startRow, 0, endRow, 16383));
            }
        }
        int[] cellAttrs = collectLineAttrs(sheet, 0, 16383);
        int len = 0;
        if (cellAttrs != null) {
            len = cellAttrs.length;
        }
        TableCursor tl = ((emo.ss1.SheetView) sheet).context.getLibSet();
        int def = sheet.getDefaultAttrIndex();
        int prevAttr = -1;
        int prevNewAttr = -1;
        for (int row = endRow; row >= startRow; --row) {
            if (SheetRangeHelper.isLockedAt(sheet, row)) continue;
            int rowAttr = sheet.getRowAttr(row);
            if (rowAttr == -1) {
                rowAttr = def;
            }
            int newRowAttr;
            if (prevAttr != rowAttr) {
                newRowAttr = ((StyleAttrCache) tl).computeOffset(rowAttr, selector);
                // A row result equal to the default becomes -1. A cleared result becomes -2 while
                // a default style exists, so the row does not fall back to it, and -1 when there
                // is none. Example: def 5 and a row at 7 that maps to 0 store -2.
                if (newRowAttr >= 1) {
                    if (newRowAttr == def) {
                        newRowAttr = -1;
                    }
                } else if (def >= 1) {
                    newRowAttr = -2;
                } else {
                    newRowAttr = -1;
                }
                prevAttr = rowAttr;
            } else {
                newRowAttr = prevNewAttr;
            }
            sheet.setRowAttr(row, newRowAttr, opt);
            // Reaches columns whose attribute applies to this row even past the row's stored
            // length.
            int colEnd = Math.max(sheet.getRowSize(row), len) - 1;
            prevNewAttr = newRowAttr;
            for (int col = colEnd; col >= 0; --col) {
                int styleId = sheet.getCellAttrIndex(row, col);
                // An unstyled cell takes the new row attribute, else the column attribute.
                if (styleId == -1) {
                    if (newRowAttr == -1) {
                        styleId = col < len ? cellAttrs[col] : -1;
                    } else {
                        styleId = newRowAttr;
                    }
                }
                if (prevAttr != styleId) {
                    prevNewAttr = ((StyleAttrCache) tl).computeOffset(styleId, selector);
                    prevAttr = styleId;
                }
                // A styled source whose mapping gives -1 becomes -2 here. clearMatchingAttr then
                // decides whether the cell can be left to inherit.
                int newAttr = styleId >= 1 && prevNewAttr == -1 ? -2 : prevNewAttr;
                clearMatchingAttr(sheet, row, col, newAttr, newRowAttr, col < len ? cellAttrs[col] : -1, def);
                if ((selector & 4) != 0) {
                    refreshCellValue(sheet, row, col);
                }
            }
        }
        if (undo != null) {
            undo.end();
        }
        return undo;
    }

    /**
     * Rectangle pass for applyShortAttrRange. A cell with no index of its own is written only when
     * its inherited index (row, else column, else default) is a style and the mapping changes it.
     * Otherwise the cell stays -1.
     */
    static Edit applyRectAttrs(SheetView sheet, short selector, int startRow, int startCol, int endRow, int endCol, int opt) {
        CompoundEdit undo = null;
        if ((opt & 4) != 0) {
            undo = new CompoundEdit();
            if ((selector & 4) != 0) {
                undo.addEdit(new RangeFormatUndo(sheet, startRow, startCol, endRow, endCol, opt));
            } else {
                undo.addEdit(new MatrixUndo(sheet, startRow, startCol, endRow, endCol, opt));
            }
        }
        int[] cellAttrs = collectLineAttrs(sheet, startCol, endCol);
        int len = cellAttrs != null ? cellAttrs.length : 0;
        TableCursor tl = ((emo.ss1.SheetView) sheet).context.getLibSet();
        int def = sheet.getDefaultAttrIndex();
        int prevAttr = -1;
        int prevNewAttr = -1;
        for (int row = endRow; row >= startRow; --row) {
            if (SheetRangeHelper.isLockedAt(sheet, row)) continue;
            int rowAttr = sheet.getRowAttr(row);
            for (int col = endCol; col >= startCol; --col) {
                int attr = sheet.getCellAttrIndex(row, col);
                if (attr == -1) {
                    int inherited = rowAttr == -1 ? (col < len ? cellAttrs[col] : -1) : rowAttr;
                    if (inherited == -1) {
                        inherited = def;
                    }
                    if (inherited >= 1) {
                        if (prevAttr != inherited) {
                            prevNewAttr = ((StyleAttrCache) tl).computeOffset(inherited, selector);
                            prevAttr = inherited;
                        }
                        if (prevNewAttr != inherited) {
                            // A cleared mapping of an inherited style becomes -2, so the cell
                            // stops taking the outer style.
                            sheet.setCellAttr(row, col, prevNewAttr >= 1 ? prevNewAttr : -2, opt);
                        }
                    }
                } else {
                    if (prevAttr != attr) {
                        prevNewAttr = ((StyleAttrCache) tl).computeOffset(attr, selector);
                        prevAttr = attr;
                    }
                    // For a cell's own index, a mapped style is written. A cleared one becomes -1
                    // only when no row, column or default style exists, and -2 otherwise.
                    if (prevNewAttr >= 1) {
                        sheet.setCellAttr(row, col, prevNewAttr, opt);
                    } else if (rowAttr < 1 && sheet.getLineAttr(col) < 1 && def < 1) {
                        sheet.setCellAttr(row, col, -1, opt);
                    } else {
                        sheet.setCellAttr(row, col, -2, opt);
                    }
                }
                // Values are refreshed only with selector bit 4, on every visited cell including
                // unchanged ones.
                if ((selector & 4) == 0) continue;
                refreshCellValue(sheet, row, col);
            }
        }
        if (undo != null) {
            undo.end();
        }
        return undo;
    }

    /**
     * Applies newStyle to every cell of a rectangle. Each cell's effective index is resolved
     * through cell, row, column and default, that style is merged with newStyle unless bit 524288
     * is set, and the library index is written. Borders then spread to the neighbours. Unless bit
     * 1024 is set or the sheet is protected, rows startRow..endRow are auto-fitted.
     */
    static Edit applyRangeStyle(Workbook book, SheetView sheet, int startRow, int startCol, int endRow, int endCol, TextStyle newStyle, int opt) {
        TextStyle newStyle0 = newStyle;
        TableCursor library = book.getLibSet();
        int selectorIndex = library.indexOf(newStyle);
        CompoundEdit undo = null;
        if ((opt & 4) != 0) {
            undo = new CompoundEdit();
            undo.addEdit(new MatrixUndo(sheet, startRow, startCol, endRow, endCol, opt));
        }
        boolean tokenPath = (524288 & opt) == 0;
        boolean needCalcRowHeight = (opt & 1024) == 0;
        emo.ss1.CellCache cellCache = sheet.getCellCache();
        CellAttribute baseAttr = CellCache.getCellWithAttr(null, selectorIndex);
        int rowCount = endRow - startRow;
        // When the column span times the row span exceeds DefaultAttrs.COL_LIMIT, opt keeps only
        // bit 2 for the writes that follow. The undo compound and the row-height choice were
        // already taken from the full opt.
        if ((endCol - startCol) * rowCount > DefaultAttrs.COL_LIMIT) {
            opt &= 2;
        }
        boolean notPageMode = sheet.getViewMode() != 20;
        boolean ignoreMerge = SheetRangeHelper.isSpecialRange(sheet);
        // One more than the row span. Example: startRow 3 and endRow 7 give rowCount 4 and 5 here,
        // so the auto-fit covers rows 3..7.
        int quickCalcRowHeightIndex = rowCount + 1;
        boolean[] bRows = new boolean[quickCalcRowHeightIndex];
        boolean isHasLabel = false;
        int lastSelAttr = -1;
        int lastNewAttr = -1;
        for (int row = endRow; row >= startRow; --row) {
            // Outside view mode 20, locked rows in a special range are skipped unless newStyle has
            // its indent flag set.
            if (notPageMode && ignoreMerge && sheet.isRowLocked(row) && !newStyle.hasIndent) continue;
            int rowAttr = sheet.getCellAttrIndex(row, -1);
            for (int col = endCol; col >= startCol; --col) {
                CellAttribute cell = sheet.getCellAttribute(row, col);
                int colIndex = cell != null ? cell.getAttrIndex() : -1;
                if (colIndex == -1) {
                    colIndex = rowAttr;
                }
                if (colIndex == -1) {
                    colIndex = sheet.getCellAttrIndex(-1, col);
                }
                if (colIndex == -1) {
                    colIndex = sheet.getDefaultAttrIndex();
                }
                // With no style at any level, an empty cell gets baseAttr written straight into
                // the cell store at (row+1, col+1), whose indices start at 1. A cell that exists
                // just gets newStyle's index.
                if (colIndex == -1) {
                    if (cell == null) {
                        cellCache.setAttribute(row + 1, col + 1, baseAttr, opt);
                        if (newStyle.isNormalDisplay()) {
                            bRows[rowCount] = true;
                        }
                    } else {
                        sheet.setCellAttr(row, col, selectorIndex, opt);
                    }
                } else if (selectorIndex != colIndex) {
                    if (lastSelAttr == colIndex) {
                        if (lastNewAttr != colIndex) {
                            sheet.setCellAttr(row, col, lastNewAttr, opt);
                        }
                        if (col == endCol) {
                            bRows[rowCount] = isHasLabel;
                        }
                    } else {
                        TextStyle oriStyle = library.cellAt(colIndex);
                        if (oriStyle != null) {
                            oriStyle = (TextStyle) oriStyle.clone();
                        }
                        if (oriStyle != null && tokenPath) {
                            // With bit 16777216, a frame in newStyle is dropped when the original
                            // already has frame text. This clears hasFrame on the caller's
                            // newStyle itself, so later cells in this call and the caller see the
                            // change.
                            if ((opt & 16777216) != 0 && newStyle.hasFrame && oriStyle.frameText != null && oriStyle.frameText.length() > 0) {
                                newStyle.hasFrame = false;
                            }
                            oriStyle.mergeFrom(newStyle);
                        } else {
                            oriStyle = newStyle0;
                        }
                        isHasLabel = oriStyle.isNormalDisplay();
                        if (isHasLabel) {
                            bRows[rowCount] = true;
                        }
                        lastNewAttr = library.indexOf(oriStyle);
                        // A -1 index while the row, the column or the sheet's defaultRowStyleId is
                        // set becomes -2, so the cell does not take that outer style.
                        if (lastNewAttr == -1 && (lastNewAttr != rowAttr || lastNewAttr != sheet.getCellAttrIndex(-1, col) || lastNewAttr != ((emo.ss1.SheetView) sheet).defaultRowStyleId)) {
                            lastNewAttr = -2;
                        }
                        // The write is skipped when the merged index equals the cell's current
                        // effective index.
                        if (lastNewAttr != colIndex) {
                            sheet.setCellAttr(row, col, lastNewAttr, opt);
                        }
                        lastSelAttr = colIndex;
                    }
                }
            }
        }
        Edit undo2 = AttrOps.propagateAttrToNeighbors(sheet, library, startRow, startCol, endRow, endCol, newStyle, opt);
        if (undo != null && undo2 != null) {
            undo.addEdit(undo2);
        }
        if (needCalcRowHeight && !sheet.isProtected()) {
            Edit pageEdit = RowHeightCalc.autoFitRowRange(sheet, startRow, startRow + quickCalcRowHeightIndex - 1, opt);
            if (undo != null) {
                undo.addEdit(pageEdit);
            }
        }
        if (undo != null && (opt & 4) != 0) {
            undo.end();
        }
        return undo;
    }

    /**
     * Applies newStyle to the rows row..endRow. Each unlocked row attribute, and each cell that
     * has its own index or inherits a column style, gets its old style merged with newStyle.
     * Heights of unlocked rows are recomputed when bit 1024 is clear and a resulting style
     * displays normally. Borders then spread above and below.
     */
    static Edit applyRowStyle(Workbook book, SheetView sheet, int row, int endRow, TextStyle newStyle, int opt) {
        TextStyle newStyle0 = newStyle;
        TableCursor library = book.getLibSet();
        int selectorIndex = library.indexOf(newStyle);
        CompoundEdit undo = null;
        if ((opt & 4) != 0) {
            undo = new CompoundEdit();
            undo.addEdit(new IndexArrayUndo(sheet, row, endRow, true));
            undo.addEdit(new MatrixUndo(sheet, row, 0, endRow, sheet.getMaxColumn() - 1, opt));
        }
        boolean tokenPath = (524288 & opt) == 0;
        boolean isResetObj = (opt & 1024) == 0;
        boolean prevCalcHeight = false;
        if (isResetObj) {
            prevCalcHeight = newStyle.isNormalDisplay();
        }
        int colCount = sheet.getRowSize(-1);
        boolean hasCellAttr = false;
        // hasCellAttr is true when any column has a style. Rows then get an explicit attribute
        // even when it equals the default, because the lookup used in this class reads the row
        // before the column.
        for (int col = colCount - 1; col >= 0; --col) {
            if (sheet.getLineAttr(col) < 1) continue;
            hasCellAttr = true;
            break;
        }
        int defIndex = sheet.getDefaultAttrIndex();
        int lastSelAttr = -1;
        int lastNewAttr = -1;
        for (int row2 = endRow; row2 >= row; --row2) {
            if (SheetRangeHelper.isLockedAt(sheet, row2)) continue;
            // Height recompute is allowed for this row only when bit 1024 is clear and the row is
            // not locked.
            boolean calcHeight = isResetObj && !sheet.isRowLocked(row2);
            int attr = sheet.getRowAttr(row2);
            if (attr == -1) {
                if (defIndex != -1) {
                    if (selectorIndex != defIndex) {
                        if (lastSelAttr == defIndex) {
                            sheet.setRowAttr(row2, lastNewAttr, opt);
                        } else {
                            TextStyle oriStyle = library.cellAt(defIndex);
                            if (oriStyle != null) {
                                oriStyle = (TextStyle) oriStyle.clone();
                            }
                            if (oriStyle != null && tokenPath) {
                                oriStyle.mergeFrom(newStyle);
                            } else {
                                oriStyle = newStyle0;
                            }
                            lastNewAttr = library.indexOf(oriStyle);
                            sheet.setRowAttr(row2, lastNewAttr, opt);
                            lastSelAttr = defIndex;
                        }
                    } else if (hasCellAttr) {
                        sheet.setRowAttr(row2, selectorIndex, opt);
                    }
                } else if (selectorIndex != defIndex || hasCellAttr) {
                    sheet.setRowAttr(row2, selectorIndex, opt);
                }
            } else if (selectorIndex != attr) {
                // The cached result is reused when this row attribute equals the previous source
                // index.
                if (lastSelAttr != attr) {
                    TextStyle oriStyle = library.cellAt(attr);
                    TextStyle newStyle1;
                    if (oriStyle != null && tokenPath) {
                        newStyle1 = (TextStyle) oriStyle.clone();
                        newStyle1.mergeFrom(newStyle);
                    } else {
                        newStyle1 = newStyle0;
                    }
                    lastNewAttr = library.indexOf(newStyle1);
                    sheet.setRowAttr(row2, lastNewAttr, opt);
                    lastSelAttr = attr;
                } else {
                    sheet.setRowAttr(row2, lastNewAttr, opt);
                }
            }
            int colEnd = Math.max(colCount, sheet.getRowSize(row2)) - 1;
            boolean rowNeedsHeight = prevCalcHeight;
            for (int col = colEnd; col >= 0; --col) {
                int cellAttr = sheet.getCellAttrIndex(row2, col);
                // attr still holds the row's original attribute. Cells with no index in a row that
                // had one are covered by the new row attribute; otherwise they take the column
                // attribute.
                if (cellAttr == -1 && attr != -1) continue;
                if (cellAttr == -1) {
                    cellAttr = sheet.getLineAttr(col);
                }
                if (cellAttr == -1 || cellAttr == selectorIndex) continue;
                if (lastSelAttr == cellAttr) {
                    sheet.setCellAttr(row2, col, lastNewAttr, opt);
                    continue;
                }
                TextStyle oriStyle = library.cellAt(cellAttr);
                TextStyle newStyle1;
                if (oriStyle != null && tokenPath) {
                    newStyle1 = (TextStyle) oriStyle.clone();
                    newStyle1.mergeFrom(newStyle);
                    // rowNeedsHeight starts from newStyle's display state and turns true once any
                    // merged cell style displays normally.
                    if (calcHeight && !rowNeedsHeight) {
                        rowNeedsHeight = newStyle1.isNormalDisplay();
                    }
                } else {
                    newStyle1 = newStyle0;
                }
                lastNewAttr = library.indexOf(newStyle1);
                sheet.setCellAttr(row2, col, lastNewAttr, opt);
                lastSelAttr = cellAttr;
            }
            if (calcHeight && rowNeedsHeight) {
                Edit pageEdit = sheet.setRowHeightEdit(row2, RowHeightCalc.getRowAutoHeight(sheet, row2), false, opt);
                if (undo != null) {
                    undo.addEdit(pageEdit);
                }
            }
        }
        // Borders spread to the rows above and below across columns 0 to DefaultAttrs.MAX_COLUMN.
        Edit undo2 = AttrOps.propagateAttrToNeighbors(sheet, library, row, 0, endRow, DefaultAttrs.MAX_COLUMN, newStyle, opt);
        if (undo != null && undo2 != null) {
            undo.addEdit(undo2);
        }
        if (undo != null) {
            undo.end();
        }
        return undo;
    }

    /**
     * Merges defaultStyle into the sheet default, then into every column, row and cell style
     * stored in the cell store, replacing -2 markers with the new default index. A whole-sheet
     * MatrixUndo is always recorded before any write, whatever bit 4 says. The store writes below
     * use opt 0 or replaceCell.
     */
    private static Edit applyDefaultStyle(Workbook book, SheetView sheet, TextStyle defaultStyle, int opt) {
        boolean indent;
        TextStyle lineAttr;
        TextStyle defaultStyle0 = defaultStyle;
        TableCursor library = book.getLibSet();
        CompoundEdit undo = new CompoundEdit();
        undo.addEdit(new MatrixUndo(sheet, 0, 0, 1048575, 16383, opt));
        // An existing default style is cloned before merging, so its library entry is not changed.
        // With no default, defaultStyle becomes the default index directly.
        if (sheet.getDefaultAttrIndex() >= 1) {
            lineAttr = library.cellAt(sheet.getDefaultAttrIndex());
            if (lineAttr != null) {
                lineAttr = (TextStyle) lineAttr.clone();
                lineAttr.mergeFrom(defaultStyle);
            } else {
                lineAttr = defaultStyle0;
            }
            sheet.setDefaultAttrIndex(library.indexOf(lineAttr));
            indent = lineAttr.indent;
        } else {
            sheet.setDefaultAttrIndex(library.indexOf(defaultStyle));
            indent = defaultStyle.indent;
        }
        boolean needCalc = (1024 & opt) == 0;
        // The default row size follows defaultStyle's text height unless bit 1024 is set, the
        // sheet is protected or the resulting default has indent.
        if (needCalc && !sheet.isProtected() && !indent) {
            undo.addEdit(sheet.createSizeEdit(RowHeightCalc.getTextHeight(defaultStyle), opt));
        }
        emo.ss1.CellCache cellCache = ((emo.ss1.SheetView) sheet).getCellCache();
        int rowCount = cellCache.getTotalRows();
        int prevAttr = -1;
        int prevNewAttr = 0;
        if (rowCount >= 0) {
            // row 0 of the cell store holds the column attributes
            for (int j = cellCache.getRowLength(0); j >= 1; --j) {
                CellAttribute attr = cellCache.getAttribute(0, j);
                if (attr == null) continue;
                int attrIndex = attr.getAttrIndex();
                if (attrIndex == -1) continue;
                // -2 entries take the new default index; -1 entries are left to inherit.
                if (attrIndex == -2) {
                    attr = attr.setAttrIndex(sheet.getDefaultAttrIndex());
                } else {
                    // The prevAttr/prevNewAttr cache carries over into the row pass below, so a
                    // row style equal to a column style reuses its merge.
                    if (attrIndex != prevAttr) {
                        lineAttr = library.cellAt(attrIndex);
                        if (lineAttr != null) {
                            lineAttr = (TextStyle) lineAttr.clone();
                            lineAttr.mergeFrom(defaultStyle);
                        } else {
                            lineAttr = defaultStyle0;
                        }
                        prevNewAttr = library.indexOf(lineAttr);
                        cellCache.setAttribute(0, j, attr.setAttrIndex(prevNewAttr), 0);
                        prevAttr = attrIndex;
                        continue;
                    }
                    attr = attr.setAttrIndex(prevNewAttr);
                }
                cellCache.setAttribute(0, j, attr, 0);
            }
        }
        // Store rows 1..rowCount map to sheet rows 0..rowCount-1, hence rowHasEdit[i - 1]. A
        // non-empty row is flagged whenever recompute is on.
        if (rowCount >= 1) {
            boolean[] rowHasEdit = new boolean[rowCount];
            for (int i = rowCount; i >= 1; --i) {
                int colSize = cellCache.getRowLength(i);
                if (colSize <= 0) continue;
                rowHasEdit[i - 1] = needCalc;
                for (int j = colSize; j >= 1; --j) {
                    CellAttribute attr = cellCache.getAttribute(i, j);
                    if (attr == null) continue;
                    int attrIndex = attr.getAttrIndex();
                    if (attrIndex == -1) continue;
                    if (attrIndex == -2) {
                        cellCache.replaceCell(i, j, attr.setAttrIndex(sheet.getDefaultAttrIndex()));
                        continue;
                    }
                    if (attrIndex == prevAttr) {
                        cellCache.replaceCell(i, j, attr.setAttrIndex(prevNewAttr));
                        rowHasEdit[i - 1] = true;
                        continue;
                    }
                    lineAttr = library.cellAt(attrIndex);
                    if (lineAttr != null) {
                        lineAttr = (TextStyle) lineAttr.clone();
                        lineAttr.mergeFrom(defaultStyle);
                    } else {
                        lineAttr = defaultStyle0;
                    }
                    prevNewAttr = library.indexOf(lineAttr);
                    cellCache.replaceCell(i, j, attr.setAttrIndex(prevNewAttr));
                    rowHasEdit[i - 1] = true;
                    prevAttr = attrIndex;
                }
                // Store column 0 holds the row attribute and gets the same treatment after the
                // row's cells.
                CellAttribute attr = cellCache.getAttribute(i, 0);
                if (attr == null) continue;
                int attrIndex = attr.getAttrIndex();
                if (attrIndex == -1) continue;
                if (attrIndex == -2) {
                    cellCache.replaceCell(i, 0, attr.setAttrIndex(sheet.getDefaultAttrIndex()));
                    continue;
                }
                if (attrIndex == prevAttr) {
                    cellCache.replaceCell(i, 0, attr.setAttrIndex(prevNewAttr));
                    rowHasEdit[i - 1] = true;
                    continue;
                }
                lineAttr = library.cellAt(attrIndex);
                if (lineAttr != null) {
                    lineAttr = (TextStyle) lineAttr.clone();
                    lineAttr.mergeFrom(defaultStyle);
                } else {
                    lineAttr = defaultStyle0;
                }
                prevNewAttr = library.indexOf(lineAttr);
                cellCache.replaceCell(i, 0, attr.setAttrIndex(prevNewAttr));
                rowHasEdit[i - 1] = true;
                prevAttr = attrIndex;
            }
            // Only flagged, unlocked rows get a new auto height, and each height edit joins the
            // undo.
            if (needCalc) {
                for (int i = 0; i < rowCount; ++i) {
                    if (!rowHasEdit[i] || sheet.isRowLocked(i)) continue;
                    Edit pageEdit = sheet.setRowHeightEdit(i, RowHeightCalc.getRowAutoHeight(sheet, i), false, opt);
                    undo.addEdit(pageEdit);
                }
            }
        }
        undo.end();
        return undo;
    }

    /**
     * Returns the column attributes of startCol..endCol in an array indexed by column number. It
     * is sized one past the highest column whose attribute is not -1, or null when every column in
     * the range is -1, and entries below startCol stay 0. Example: range 2..5 with column 4 at 9
     * and the others -1 gives {0, 0, -1, -1, 9}; callers test col < len first.
     */
    private static int[] collectLineAttrs(SheetView sheet, int startCol, int endCol) {
        int[] cellAttrs = null;
        for (int i = endCol; i >= startCol; --i) {
            int attr = sheet.getLineAttr(i);
            if (attr != -1) {
                if (cellAttrs == null) {
                    cellAttrs = new int[i + 1];
                }
                cellAttrs[i] = attr;
                continue;
            }
            if (cellAttrs == null) continue;
            cellAttrs[i] = attr;
        }
        return cellAttrs;
    }

    /**
     * Marks with -2 each unlocked row in startRow..endRow whose attribute, or the default when it
     * has none, is a style. One IndexArrayUndo is recorded per row. Null is returned when undo is
     * off or no row changed.
     */
    public static Edit encodeRangeAttrs(SheetView sheet, int startRow, int endRow, int opt) {
        CompoundEdit undo = null;
        if ((opt & 4) != 0) {
            undo = new CompoundEdit();
        }
        int def = sheet.getDefaultAttrIndex();
        for (int row = startRow; row <= endRow; ++row) {
            if (SheetRangeHelper.isLockedAt(sheet, row)) continue;
            int attr = sheet.getRowAttr(row);
            if (attr == -1) {
                attr = def;
            }
            if (attr < 1) continue;
            if (undo != null) {
                undo.addEdit(new IndexArrayUndo(sheet, row, row, true));
            }
            sheet.setRowAttr(row, -2, opt);
        }
        if (undo != null && !undo.isEmpty()) {
            undo.end();
            return undo;
        }
        return null;
    }

    /**
     * Clears formatting from the cells of a rectangle on unlocked rows. Cells whose effective
     * style is a library entry get -2, ComposeElement values get their element formatting cleared,
     * and row heights are refitted. The shape state is recorded when any height changed.
     */
    static Edit resetAttrRange(SheetView sheet, int startRow, int startCol, int endRow, int endCol, int opt) {
        CompoundEdit undo = null;
        if ((opt & 4) != 0) {
            undo = new CompoundEdit();
            undo.addEdit(new RangeFormatUndo(sheet, startRow, startCol, endRow, endCol));
        }
        TableCursor tl = ((emo.ss1.SheetView) sheet).context.getLibSet();
        // A new style with only the indent flag set. With bit 0x800000, its library index replaces
        // indented styles, so indent survives while everything else is cleared.
        TextStyle newStyle = new TextStyle();
        newStyle.hasIndent = true;
        newStyle.indent = true;
        int newAttr = tl.indexOf(newStyle);
        int rDefault = sheet.getDefaultAttrIndex();
        boolean isNeedheight = false;
        for (int row = endRow; row >= startRow; --row) {
            if (SheetRangeHelper.isLockedAt(sheet, row)) continue;
            int rAttr = sheet.getRowAttr(row);
            for (int col = endCol; col >= startCol; --col) {
                int attr = sheet.getCellAttrIndex(row, col);
                if (attr == -1) {
                    // The effective index is the cell's own, else the row's, else the column's,
                    // else the default.
                    attr = rAttr == -1 ? sheet.getLineAttr(col) : rAttr;
                    if (attr == -1) {
                        attr = rDefault;
                    }
                }
                if (attr >= 1) {
                    if ((0x800000 & opt) != 0 && tl.cellAt(attr).indent) {
                        sheet.setCellAttr(row, col, newAttr, opt);
                    } else {
                        sheet.setCellAttr(row, col, -2, opt);
                    }
                }
                // ComposeElement values are replaced by a clone tied to the owner record, cleared
                // by ElementOps.clearElement.
                Object cellObject = sheet.getCellValue(row, col);
                if (!(cellObject instanceof ComposeElement)) continue;
                ComposeElement elm2 = (ComposeElement) cellObject;
                DoorsRecord record = sheet.getOwnerRecord();
                ComposeElement elm = (ComposeElement) elm2.clone(record, -1, record, -1, 0);
                ElementOps.clearElement(sheet, elm);
                sheet.setCellObject(row, col, elm);
            }
            // Heights are refitted unless bit 1024 is set or the row is locked. An auto height of
            // -1, or one equal to the current height, leaves the row alone.
            if ((opt & 1024) != 0 || sheet.isRowLocked(row)) continue;
            int oldRHeight = sheet.getRowHeightValue(row);
            int newHeight = RowHeightCalc.getRowAutoHeight(sheet, row);
            if (newHeight == -1 || newHeight == oldRHeight) continue;
            if (undo != null) {
                undo.addEdit(new IndexUndo(sheet, row, true));
            }
            sheet.setRowHeightEdit(row, newHeight, false, opt);
            isNeedheight = true;
        }
        // The shape-state edit is taken only when some row height changed.
        if (isNeedheight) {
            Edit sstate = ((AutoShapeManager) sheet.getShapeManager()).getShapeState().createEdit();
            if (undo != null) {
                undo.addEdit(sstate);
            }
        }
        if (undo != null) {
            undo.end();
        }
        return undo;
    }

    /**
     * Sets the style of one cell. With bit 524288 of opt set, newStyle's index is written
     * directly. Otherwise the cell's current style from getCellStyleIndex is cloned and merged
     * with newStyle. This bit sense is the reverse of the tokenPath flag in the other methods. The
     * row is then refitted when the result would display normally.
     */
    public static Edit setCellAttr(Workbook book, SheetView sheet, int row, int col, TextStyle newStyle, int opt) {
        TextStyle preStyle0 = newStyle;
        CompoundEdit undo = null;
        if (newStyle == null) {
            return null;
        }
        boolean tokenPath = (524288 & opt) != 0;
        boolean needCalc = (opt & 1024) == 0;
        TextStyle defAttr = book.getDefAttr();
        // needCalc is judged on a clone of the book default merged with newStyle, or on newStyle
        // alone when there is no book default.
        if (needCalc) {
            if (defAttr != null) {
                defAttr = (TextStyle) defAttr.clone();
                defAttr.mergeFrom(newStyle);
                needCalc = defAttr.isNormalDisplay();
            } else {
                needCalc = newStyle.isNormalDisplay();
            }
        }
        if ((opt & 4) != 0) {
            undo = new CompoundEdit();
            undo.addEdit(new MatrixUndo(sheet, row, col, row, col));
        }
        TableCursor library = book.getLibSet();
        int selectorIndex = library.indexOf(newStyle);
        if (tokenPath) {
            sheet.setCellAttr(row, col, selectorIndex, opt);
        } else {
            TextStyle oriStyle = AttrOps.getCellAttrByIndex(book, sheet, row, col);
            if (oriStyle != null) {
                preStyle0 = (TextStyle) oriStyle.clone();
                // When merging, the cell's old style also joins the clone used for the height test
                // before newStyle is merged into it.
                if (needCalc && defAttr != null) {
                    defAttr.mergeFrom(preStyle0);
                    needCalc = defAttr.isNormalDisplay();
                }
                preStyle0.mergeFrom(newStyle);
            }
            sheet.setCellAttr(row, col, library.indexOf(preStyle0), opt);
        }
        // The height changes only for an unlocked row, and for an indented style only when
        // getMergeType reports 0 for the cell. A non-positive auto height is ignored.
        if (needCalc && !sheet.isRowLocked(row) && (preStyle0 == null || !preStyle0.indent || RangeMerger.getMergeType(sheet.getMergeAreas(), row, col) == 0)) {
            int newHeight = RowHeightCalc.getRowAutoHeight(sheet, row);
            if (newHeight > 0) {
                Edit pageEdit = sheet.changeRowHeight(row, newHeight, false);
                if (undo != null) {
                    undo.addEdit(pageEdit);
                }
            }
        }
        if (undo != null) {
            undo.end();
        }
        return undo;
    }

    /**
     * Clears formatting from the rows startRow..endRow. The row attribute becomes -2 when it or
     * the default is a style, and each cell up to the row's span end column is reset as in
     * resetAttrRange. ComposeElement values get their formatting cleared, and rows are refitted
     * unless bit 1024 is set.
     */
    static Edit clearRowAttrs(SheetView sheet, int startRow, int endRow, int opt) {
        CompoundEdit undo = null;
        if ((opt & 4) != 0) {
            undo = new CompoundEdit();
            undo.addEdit(new IndexArrayUndo(sheet, startRow, endRow, true));
            undo.addEdit(new RangeFormatUndo(sheet, startRow, 0, endRow, 16383));
        }
        boolean needCalc = (opt & 1024) == 0;
        sheet.prepareRows();
        TableCursor tl = ((emo.ss1.SheetView) sheet).context.getLibSet();
        TextStyle newStyle = new TextStyle();
        newStyle.hasIndent = true;
        newStyle.indent = true;
        int newAttr = tl.indexOf(newStyle);
        int rDefault = sheet.getDefaultAttrIndex();
        for (int row = endRow; row >= startRow; --row) {
            if (SheetRangeHelper.isLockedAt(sheet, row)) continue;
            int attr = sheet.getRowAttr(row);
            if (attr == -1) {
                attr = rDefault;
            }
            if (attr >= 1) {
                sheet.setRowAttr(row, -2, opt);
            }
            for (int col = sheet.getSpanEndColumn(row, row); col >= 0; --col) {
                attr = sheet.getCellAttrIndex(row, col);
                // Cells with no index fall back to the column attribute only, not to the row or
                // the default.
                if (attr == -1) {
                    attr = sheet.getLineAttr(col);
                }
                if (attr >= 1) {
                    if ((0x800000 & opt) != 0 && tl.cellAt(attr).indent) {
                        sheet.setCellAttr(row, col, newAttr, opt);
                    } else {
                        sheet.setCellAttr(row, col, -2, opt);
                    }
                }
                Object cellObject = sheet.getCellValue(row, col);
                if (cellObject == null || !(cellObject instanceof ComposeElement)) continue;
                ComposeElement elm2 = (ComposeElement) cellObject;
                DoorsRecord record = sheet.getOwnerRecord();
                ComposeElement elm = (ComposeElement) elm2.clone(record, -1, record, -1, 0);
                ElementOps.clearElement(sheet, elm);
                sheet.setCellObject(row, col, elm);
            }
            if (!needCalc || sheet.isRowLocked(row)) continue;
            int oldRHeight = sheet.getRowHeightValue(row);
            int newHeight = RowHeightCalc.getRowAutoHeight(sheet, row);
            // An auto height of -1, or one equal to the stored height, leaves the row unchanged
            // and records no undo.
            if (newHeight == -1 || newHeight == oldRHeight) continue;
            if (undo != null) {
                undo.addEdit(new IndexUndo(sheet, row, true));
            }
            sheet.setRowHeightEdit(row, newHeight, false, opt);
        }
        if (undo != null) {
            undo.end();
        }
        return undo;
    }
}
