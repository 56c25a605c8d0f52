/*
 * Pastes cell-anchored shape contents from a source range into a target sheet, and collects the
 * edits it creates into one CompoundEdit per call. The fill and copy methods each walk source
 * cells from the last row and column backwards. Each consumes one ContentHolder per qualifying
 * source cell and takes a shape id from ext keys 32716 or 32709 at the target cell. It moves that
 * shape through the shape manager's call 17, pastes the held content into the shape's TextEditor
 * and lays the shape out at the cell. After its loops, each of these methods refreshes the active
 * editor once and hands the changed objects to PasteLinkUtil.
 */
package emo.ss.model.paste;

import com.android.a.a.ae;

import emo.book.model.CellAttribute;
import emo.book.model.CellObject;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.api.content.ContentHolder;
import emo.doc.model.CopyContext;
import app.table.action.TextEditor;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.SolidObjectEditor;
import emo.commonkit.CellTextUtil;
import app.doors.CellRangeUtils;
import app.doors.DoorsDocument;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.graphics.ObjectEditView;
import emo.graphics.ShapeSelectionEvent;
import emo.main.MainApp;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss.autoshape.control.SheetMediator;
import emo.ss.model.SheetRangeHelper2;
import emo.sheet.StyledCell;
import emo.ss1.cell.ActionFactory.RangeFormatUndo;
import emo.system.link.paste.PasteLinkUtil;

import java.util.Vector;

/**
 * Static methods only; each call builds its own CompoundEdit and object list, so calls share no
 * state apart from the MainApp singleton, whose active mediator and table are read while a call
 * runs.
 */
public class RangeFiller {

    /**
     * Returns null when contents is null or empty or source is null, and otherwise returns the
     * ended CompoundEdit, which can be empty. Target must be non-null, since its sheet index and
     * workbook are read first.
     */
    protected static Edit fillFromSheet(SheetView source, SheetView target, ContentHolder[] contents) {
        if (contents != null && contents.length != 0 && source != null) {
            int sheetIndex = target.getSheetIndex();
            Workbook book = target.getWorkbook();
            CompoundEdit compoundEdit = new CompoundEdit();
            Edit edit = null;
            // The sheet is fetched again from the target's workbook by index; layoutAtCell and the
            // later repaint use this sheet, while object lookup and call 17 go through target's
            // shape manager.
            SheetView sheet = book.getSheet(sheetIndex);
            AutoShapeManager shapeManager = (AutoShapeManager) sheet.getShapeManager();
            // sameSheet only controls the fallback to key 32709 below; on the same sheet, key
            // 32716 alone is consulted.
            boolean sameSheet = source.getWorkbook().getBookName() == book.getBookName() && source.getSheetIndex() == target.getSheetIndex();
            Vector objects = new Vector();
            boolean changed = false;
            int contentIndex = 0;

            // scan every cell of the sheet, starting from the last one
            for(int row = 1048575; row >= 0; --row) {
                // This walks 1,048,576 rows by 16,384 columns. The nth qualifying source cell met
                // in this descending order is paired with contents[n], so contents must be ordered
                // the same way and hold at least as many entries as there are qualifying cells.
                for(int column = 16383; column >= 0; --column) {
                    CellAttribute sourceCell = null;
                    if (source != null) {
                        sourceCell = source.getCell(0 + row, 0 + column);
                    }

                    // Cells that are not StyledCells, or whose value from getValidExtAttrValue is
                    // -1, are skipped without advancing contentIndex.
                    if (sourceCell != null && sourceCell instanceof StyledCell && SheetRangeHelper2.getValidExtAttrValue(sourceCell) != -1) {
                        int current = contentIndex++;
                        CopyContext content = (CopyContext)contents[current];
                        int targetRow = 0 + row;
                        int targetColumn = 0 + column;
                        CellAttribute targetCell = sheet.getCell(targetRow, targetColumn);
                        if (targetCell instanceof StyledCell) {
                            // Key 32716 on the target cell is tried first; key 32709 is read only
                            // when 32716 gives an invalid index and the source lies on another
                            // sheet.
                            int attrValue = targetCell.getExtAttrValue(32716);
                            if (!CellTextUtil.isValidIndex(attrValue) && !sameSheet) {
                                attrValue = targetCell.getExtAttrValue(32709);
                            }

                            if (CellTextUtil.isValidIndex(attrValue)) {
                                EditableObject object = ((AutoShapeManager)target.getShapeManager()).getObjectById(attrValue);
                                if (object != null) {
                                    // Call 17 receives the id, a row offset, a column offset and
                                    // 1; here the offsets are targetRow - row and targetColumn -
                                    // column, which are both zero because the target cell has the
                                    // same coordinates as the source cell.
                                    edit = (Edit)target.getShapeManager().call(17, new int[]{attrValue, targetRow + 0 - row, targetColumn + 0 - column, 1});
                                    compoundEdit.addEdit(edit);
                                    // The object's editor is cast to TextEditor without a check,
                                    // so it must be one for this paste to succeed.
                                    CellClipboard.pasteIntoEditor((TextEditor)object.getEditor(), contents[current], object, false, MainApp.getInstance().getActiveTable());
                                    // A LayoutEdit joins the compound edit only when the active
                                    // mediator is a SheetMediator, so the layout step is recorded
                                    // for undo only in that case.
                                    if (MainApp.getInstance().getActiveMediator() != null && MainApp.getInstance().getActiveMediator() instanceof SheetMediator) {
                                        compoundEdit.addEdit(new SheetCopier.LayoutEdit(object, (TextEditor)object.getEditor(), (SheetMediator)MainApp.getInstance().getActiveMediator()));
                                    }

                                    // The target row and column are handed to the object before
                                    // layoutAtCell positions it at that cell, and the id is set
                                    // back to attrValue afterwards; the object is kept for the
                                    // refresh after the loops.
                                    object.setAdjust(targetRow);
                                    object.setOldPoint(targetColumn);
                                    shapeManager.layoutAtCell(sheet, targetRow, targetColumn, object);
                                    object.setId(attrValue);
                                    objects.add(object);
                                }

                                // changed becomes true for any valid id, even when no object
                                // exists for it, so the view can be marked changed while the
                                // object list is empty.
                                changed = true;
                            }
                        }
                    }
                }
            }

            // The refresh runs once after all cells rather than per cell. Without a SheetMediator,
            // each object repaints itself through onPaint, last object first. With a
            // SheetMediator, one ShapeSelectionEvent carries every object. Link shapes are applied
            // in both cases.
            EditorController mediator = MainApp.getInstance().getActiveMediator();
            if (changed && mediator != null) {
                ((ObjectEditView)mediator.getView()).setChanged(true);
                EditableObject[] changedObjects = (EditableObject[])objects.toArray(new EditableObject[0]);
                if (!(mediator instanceof SheetMediator)) {
                    for(int i = changedObjects.length - 1; i >= 0; --i) {
                        changedObjects[i].onPaint(sheet.getOwner().getDocumentSaver(), sheet.getRecord(), 49, changedObjects[i].getShapeType(), false, 0);
                    }
                } else {
                    mediator.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(mediator.getView(), changedObjects, true));
                }

                PasteLinkUtil.applyLinkShapes(changedObjects);
            }

            // end() closes the compound edit on every non-null return path, including when no edit
            // was added.
            compoundEdit.end();
            return compoundEdit;
        } else {
            return null;
        }
    }


    /**
     * Converts start plus count into inclusive end coordinates: a range starting at row 3 with 4
     * rows ends at row 6. It returns the Edit from clearExtAttrsInRange with mode 4. The range
     * must be a CellRange, because it is cast to one.
     */
    protected static Edit applyRangeAttributes(CellObject range) {
        int startRow = range.getStartRow();
        int startColumn = range.getStartColumn();
        CellRange cellRange = (CellRange)range;
        int endRow = cellRange.rowCount + startRow - 1;
        int endColumn = cellRange.columnCount + startColumn - 1;
        return SheetRangeHelper2.clearExtAttrsInRange(range.getSheet(), startRow, startColumn, endRow, endColumn, 4);
    }

    /**
     * Tiles the source block across the target range and returns the ended CompoundEdit. It
     * returns null when the workbook's selection id array does not hold exactly one entry, or when
     * the source has no sub-ranges.
     */
    private static Edit fillBlockForward(CellObject source, CellObject target) {
        if (target.getWorkbook().getSelectID().length != 1) {
            return null;
        } else {
            Edit edit = null;
            ContentHolder[] contents = source.getSubRanges();
            if (contents != null && contents.length != 0) {
                int startRow = ((CellRange)source).startRow;
                int startColumn = ((CellRange)source).startColumn;
                int rowCount = ((CellRange)source).rowCount;
                int columnCount = ((CellRange)source).columnCount;
                SheetView sourceSheet = source.getSheet();
                int targetRow = ((CellRange)target).startRow;
                int targetColumn = ((CellRange)target).startColumn;
                // Integer division sets the repeat counts: a 2×3 source on a 4×7 target gives
                // rowRepeats 2 and columnRepeats 2, so the seventh column is never filled. A
                // target smaller than the source in either dimension gives 0 repeats, and no cell
                // is written.
                int rowRepeats = ((CellRange)target).rowCount / rowCount;
                int columnRepeats = ((CellRange)target).columnCount / columnCount;
                SheetView targetSheet = target.getSheet();
                CompoundEdit compoundEdit = new CompoundEdit();
                Vector objects = new Vector();
                // sameSheet compares book and sheet ids. It decides whether the source cell's own
                // position is skipped inside the tiling loops.
                boolean sameSheet = target.getBookId() == source.getBookId() && target.getSheetId() == source.getSheetId();
                boolean intersects = (new ae(startRow, startColumn, rowCount, columnCount)).intersects(targetRow, targetColumn, ((CellRange)target).rowCount, ((CellRange)target).columnCount);
                boolean sameRange = startRow == targetRow && startColumn == targetColumn && rowCount == ((CellRange)target).rowCount && columnCount == ((CellRange)target).columnCount;
                // When the target overlaps the source on the same sheet without being exactly the
                // same range, source.bindSheet(null) is called before any target cell is written.
                if (sameSheet && intersects && !sameRange) {
                    source.bindSheet((DoorsDocument)null);
                }

                boolean changed = false;
                int contentIndex = 0;

                for(int row = rowCount - 1; row >= 0; --row) {
                    for(int column = columnCount - 1; column >= 0; --column) {
                        // Source cells are addressed relative to the source block through
                        // getCellAt. The same pairing rule as in fillFromSheet applies: the nth
                        // qualifying cell in descending row-then-column order uses contents[n].
                        if (SheetRangeHelper2.getValidExtAttrValue(source.getCellAt(null, row, column)) != -1) {
                            int current = contentIndex++;
                            CopyContext content = (CopyContext)contents[current];

                            for(int rowRepeat = rowRepeats - 1; rowRepeat >= 0; --rowRepeat) {
                                for(int columnRepeat = columnRepeats - 1; columnRepeat >= 0; --columnRepeat) {
                                    // Example: a source at row 5 with rowCount 2 and a target at
                                    // row 10 send source row 1 in repeat 1 to 2*1+10+1 = 13;
                                    // columns follow the same pattern with columnCount.
                                    int cellRow = rowCount * rowRepeat + targetRow + row;
                                    int cellColumn = targetColumn + columnCount * columnRepeat + column;
                                    // the source cell itself is left untouched
                                    if (!sameSheet || cellRow != startRow + row || cellColumn != startColumn + column) {
                                        // The replacement StyledCell keeps the old value and
                                        // attribute index, or null and -1 when no cell exists. It
                                        // also keeps the old others array with its 32716 and 32709
                                        // references removed, so the old shape links are dropped
                                        // before a new one is set.
                                        CellAttribute oldCell = target.getSheet().getCell(cellRow, cellColumn);
                                        short[] others = null;
                                        if (oldCell != null && oldCell instanceof StyledCell) {
                                            others = ((StyledCell)oldCell).getOthersArray();
                                        }

                                        StyledCell newCell;
                                        if (oldCell == null) {
                                            newCell = new StyledCell(null, -1);
                                        } else {
                                            newCell = new StyledCell(oldCell.getCellValue(), oldCell.getAttrIndex());
                                        }

                                        others = CellRangeUtils.removeRef(CellRangeUtils.removeRef(others, 32716), 32709);
                                        newCell.setOthersArray(others);
                                        SheetView sheet = source.getSheet();
                                        int sourceRow = startRow + row;
                                        int sourceColumn = startColumn + column;
                                        // locate maps the source cell's 32716 reference from the
                                        // source doors to the target doors, with flag 1342177280,
                                        // and key 32709 is tried when that gives an invalid index.
                                        // The source cell is cast to StyledCell, so it must be
                                        // one.
                                        int attrValue = CellRangeUtils.locate(32716, CellRangeUtils.lookupRef(((StyledCell)sheet.getCell(sourceRow, sourceColumn)).getOthersArray(), 32716), sourceSheet.getDoors(), target.getSheet().getDoors(), 1342177280);
                                        if (!CellTextUtil.isValidIndex(attrValue)) {
                                            attrValue = CellRangeUtils.locate(32709, CellRangeUtils.lookupRef(((StyledCell)source.getSheet().getCell(sourceRow, sourceColumn)).getOthersArray(), 32709), sourceSheet.getDoors(), target.getSheet().getDoors(), 1342177280);
                                        }

                                        // When neither key yields a valid index, the prepared cell
                                        // is discarded and the target cell stays as it was.
                                        if (CellTextUtil.isValidIndex(attrValue)) {
                                            // The undo record is created before setCellAttribute, while the
                                            // cell still holds its old contents.
                                            compoundEdit.addEdit(new RangeFormatUndo(target.getSheet(), cellRow, cellColumn, cellRow, cellColumn));
                                            newCell.setExtAttrValue(32716, attrValue);
                                            target.getSheet().setCellAttribute(cellRow, cellColumn, newCell, 1);
                                            // The offsets reduce to the distance from the source
                                            // origin to this tile's origin. With source row 5,
                                            // target row 10, rowCount 2 and rowRepeat 1, the row
                                            // offset is 10+2-5 = 7 for every cell of that tile.
                                            edit = (Edit)targetSheet.getShapeManager().call(17, new int[]{attrValue, cellRow - startRow - row, cellColumn - startColumn - column, 1});
                                            compoundEdit.addEdit(edit);
                                            // The object is looked up after call 17 has run. Here
                                            // changed is set only when the object exists.
                                            EditableObject object = ((AutoShapeManager)targetSheet.getShapeManager()).getObjectById(attrValue);
                                            if (object != null) {
                                                CellClipboard.pasteIntoEditor((TextEditor)object.getEditor(), contents[current], object, false, MainApp.getInstance().getActiveTable());
                                                if (MainApp.getInstance().getActiveMediator() != null && MainApp.getInstance().getActiveMediator() instanceof SheetMediator) {
                                                    compoundEdit.addEdit(new SheetCopier.LayoutEdit(object, (TextEditor)object.getEditor(), (SheetMediator)MainApp.getInstance().getActiveMediator()));
                                                }

                                                object.setAdjust(cellRow);
                                                object.setOldPoint(cellColumn);
                                                ((AutoShapeManager)targetSheet.getShapeManager()).layoutAtCell(targetSheet, cellRow, cellColumn, object);
                                                object.setId(attrValue);
                                                objects.add(object);
                                                changed = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Same refresh as fillFromSheet, done against targetSheet's document saver and
                // record.
                EditorController mediator = MainApp.getInstance().getActiveMediator();
                if (changed && mediator != null) {
                    ((ObjectEditView)mediator.getView()).setChanged(true);
                    EditableObject[] changedObjects = (EditableObject[])objects.toArray(new EditableObject[0]);
                    if (!(mediator instanceof SheetMediator)) {
                        for(int i = changedObjects.length - 1; i >= 0; --i) {
                            changedObjects[i].onPaint(targetSheet.getOwner().getDocumentSaver(), targetSheet.getRecord(), 49, changedObjects[i].getShapeType(), false, 0);
                        }
                    } else {
                        mediator.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(mediator.getView(), changedObjects, true));
                    }

                    PasteLinkUtil.applyLinkShapes(changedObjects);
                }

                compoundEdit.end();
                return compoundEdit;
            } else {
                return null;
            }
        }
    }

    /**
     * transposed false goes to fillBlockForward and true to fillBlockReversed; both return null
     * under the same conditions.
     */
    public static Edit fillRange(CellObject source, CellObject target, boolean transposed) {
        return !transposed ? fillBlockForward(source, target) : fillBlockReversed(source, target);
    }

    // same as fillBlockForward, with rows and columns of the source swapped in the target
    private static Edit fillBlockReversed(CellObject source, CellObject target) {
        // Requires exactly one selection id and a non-empty set of sub-ranges, like
        // fillBlockForward; otherwise returns null.
        if (target.getWorkbook().getSelectID().length != 1) {
            return null;
        } else {
            Edit edit = null;
            ContentHolder[] contents = source.getSubRanges();
            if (contents != null && contents.length != 0) {
                int startRow = ((CellRange)source).startRow;
                int startColumn = ((CellRange)source).startColumn;
                int rowCount = ((CellRange)source).rowCount;
                int columnCount = ((CellRange)source).columnCount;
                SheetView sourceSheet = source.getSheet();
                int targetRow = ((CellRange)target).startRow;
                int targetColumn = ((CellRange)target).startColumn;
                // Source rows run along target columns, so rowRepeats is target columns / source
                // rows and columnRepeats is target rows / source columns. For a 2-row by 3-column
                // source on a 3-row by 4-column target, these are 4/2 = 2 and 3/3 = 1.
                int rowRepeats = ((CellRange)target).columnCount / rowCount;
                int columnRepeats = ((CellRange)target).rowCount / columnCount;
                SheetView targetSheet = target.getSheet();
                CompoundEdit compoundEdit = new CompoundEdit();
                Vector objects = new Vector();
                boolean sameSheet = target.getBookId() == source.getBookId() && target.getSheetId() == source.getSheetId();
                // The overlap test receives the target counts in swapped order, column count then
                // row count, while sameRange compares the counts unswapped.
                boolean intersects = (new ae(startRow, startColumn, rowCount, columnCount)).intersects(targetRow, targetColumn, ((CellRange)target).columnCount, ((CellRange)target).rowCount);
                boolean sameRange = startRow == targetRow && startColumn == targetColumn && rowCount == ((CellRange)target).rowCount && columnCount == ((CellRange)target).columnCount;
                if (sameSheet && intersects && !sameRange) {
                    source.bindSheet((DoorsDocument)null);
                }

                boolean changed = false;
                int contentIndex = 0;

                for(int row = rowCount - 1; row >= 0; --row) {
                    for(int column = columnCount - 1; column >= 0; --column) {
                        if (SheetRangeHelper2.getValidExtAttrValue(source.getCellAt(null, row, column)) != -1) {
                            int current = contentIndex++;
                            ContentHolder content = contents[current];

                            for(int rowRepeat = rowRepeats - 1; rowRepeat >= 0; --rowRepeat) {
                                for(int columnRepeat = columnRepeats - 1; columnRepeat >= 0; --columnRepeat) {
                                    // Example: with the sizes above and a target at (0,0), source
                                    // row 1 column 2 lands at row 0*3+0+2 = 2, and at column
                                    // 0+2*rowRepeat+1, which is 1 or 3.
                                    int cellRow = columnCount * columnRepeat + targetRow + column;
                                    int cellColumn = targetColumn + rowCount * rowRepeat + row;
                                    // No check excludes the source cell's own position here, so
                                    // every computed position is written, including on the same
                                    // sheet.
                                    CellAttribute oldCell = target.getSheet().getCell(cellRow, cellColumn);
                                    short[] others = null;
                                    if (oldCell != null && oldCell instanceof StyledCell) {
                                        others = ((StyledCell)oldCell).getOthersArray();
                                    }

                                    StyledCell newCell;
                                    if (oldCell == null) {
                                        newCell = new StyledCell(null, -1);
                                    } else {
                                        newCell = new StyledCell(oldCell.getCellValue(), oldCell.getAttrIndex());
                                    }

                                    others = CellRangeUtils.removeRef(CellRangeUtils.removeRef(others, 32716), 32709);
                                    newCell.setOthersArray(others);
                                    SheetView sheet = source.getSheet();
                                    int sourceRow = startRow + row;
                                    int sourceColumn = startColumn + column;
                                    // The reference is read from the source cell at its
                                    // untransposed coordinates, startRow+row and
                                    // startColumn+column.
                                    int attrValue = CellRangeUtils.locate(32716, CellRangeUtils.lookupRef(((StyledCell)sheet.getCell(sourceRow, sourceColumn)).getOthersArray(), 32716), sourceSheet.getDoors(), target.getSheet().getDoors(), 1342177280);
                                    if (!CellTextUtil.isValidIndex(attrValue)) {
                                        attrValue = CellRangeUtils.locate(32709, CellRangeUtils.lookupRef(((StyledCell)source.getSheet().getCell(sourceRow, sourceColumn)).getOthersArray(), 32709), sourceSheet.getDoors(), target.getSheet().getDoors(), 1342177280);
                                    }

                                    if (CellTextUtil.isValidIndex(attrValue)) {
                                        compoundEdit.addEdit(new RangeFormatUndo(target.getSheet(), cellRow, cellColumn, cellRow, cellColumn));
                                        newCell.setExtAttrValue(32716, attrValue);
                                        target.getSheet().setCellAttribute(cellRow, cellColumn, newCell, 1);
                                        // The offsets use the same formula as fillBlockForward,
                                        // applied to the transposed cellRow and cellColumn.
                                        edit = (Edit)targetSheet.getShapeManager().call(17, new int[]{attrValue, cellRow - startRow - row, cellColumn - startColumn - column, 1});
                                        compoundEdit.addEdit(edit);
                                        EditableObject object = ((AutoShapeManager)targetSheet.getShapeManager()).getObjectById(attrValue);
                                        if (object != null) {
                                            CellClipboard.pasteIntoEditor((TextEditor)object.getEditor(), content, object, false, MainApp.getInstance().getActiveTable());
                                            if (MainApp.getInstance().getActiveMediator() != null && MainApp.getInstance().getActiveMediator() instanceof SheetMediator) {
                                                compoundEdit.addEdit(new SheetCopier.LayoutEdit(object, (TextEditor)object.getEditor(), (SheetMediator)MainApp.getInstance().getActiveMediator()));
                                            }

                                            object.setAdjust(cellRow);
                                            object.setOldPoint(cellColumn);
                                            ((AutoShapeManager)targetSheet.getShapeManager()).layoutAtCell(targetSheet, cellRow, cellColumn, object);
                                            object.setId(attrValue);
                                            objects.add(object);
                                            changed = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Same refresh as in the other fill methods, against targetSheet.
                EditorController mediator = MainApp.getInstance().getActiveMediator();
                if (changed && mediator != null) {
                    ((ObjectEditView)mediator.getView()).setChanged(true);
                    EditableObject[] changedObjects = (EditableObject[])objects.toArray(new EditableObject[0]);
                    if (!(mediator instanceof SheetMediator)) {
                        for(int i = changedObjects.length - 1; i >= 0; --i) {
                            changedObjects[i].onPaint(targetSheet.getOwner().getDocumentSaver(), targetSheet.getRecord(), 49, changedObjects[i].getShapeType(), false, 0);
                        }
                    } else {
                        mediator.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(mediator.getView(), changedObjects, true));
                    }

                    PasteLinkUtil.applyLinkShapes(changedObjects);
                }

                compoundEdit.end();
                return compoundEdit;
            } else {
                return null;
            }
        }
    }

    /**
     * Writes no cell attributes: it reads shape ids already stored in target cells and re-pastes
     * source content into those shapes. It has no selection-id check and returns null only when
     * the source has no sub-ranges.
     */
    protected static Edit copyRange(CellObject source, CellObject target, boolean option) {
        Edit edit = null;
        ContentHolder[] contents = source.getSubRanges();
        if (contents != null && contents.length != 0) {
            int startRow = ((CellRange)source).startRow;
            int startColumn = ((CellRange)source).startColumn;
            int rowCount = ((CellRange)source).rowCount;
            int columnCount = ((CellRange)source).columnCount;
            int targetRow = ((CellRange)target).startRow;
            int targetColumn = ((CellRange)target).startColumn;
            // The repeat counts are computed before the clamping below, so they use the original
            // source sizes while cell positions use the clamped sizes.
            int rowRepeats = ((CellRange)target).rowCount / rowCount;
            int columnRepeats = ((CellRange)target).columnCount / columnCount;
            int sheetIndex = ((CellRange)target).sheetId;
            Workbook book = target.getWorkbook();
            SheetView targetSheet = target.getSheet();
            CompoundEdit compoundEdit = new CompoundEdit();
            AutoShapeManager shapeManager = null;
            SheetView sourceSheet = source.getSheet();
            // clamp the copied block to the extent of the source sheet
            int maxRow = sourceSheet.getMaxRow();
            // Example: a rowCount of 1048576 on a source sheet whose max row is 40 becomes 40; a
            // count equal to the maximum is also reset, to the same value.
            if (rowCount >= maxRow) {
                rowCount = maxRow;
            }

            int maxColumn = sourceSheet.getMaxColumn();
            if (columnCount >= maxColumn) {
                columnCount = maxColumn;
            }

            // This sheet, taken from the target workbook by the target's sheetId, supplies the
            // shape manager used for layoutAtCell; object lookup and call 17 go through
            // targetSheet.
            SheetView sheet = book.getSheet(sheetIndex);
            shapeManager = (AutoShapeManager)sheet.getShapeManager();
            boolean sameSheet = source.getBookId() == target.getBookId() && sourceSheet.getSheetIndex() == targetSheet.getSheetIndex();
            Vector objects = new Vector();
            int contentIndex = 0;
            boolean changed = false;

            for(int row = rowCount - 1; row >= 0; --row) {
                for(int column = columnCount - 1; column >= 0; --column) {
                    if (sourceSheet == null) {
                        return null;
                    }

                    CellAttribute cell = source.getCellAt(null, row, column);
                    // Only StyledCells with a valid ext attribute consume a content entry. The
                    // cell variable is then reused for the target cell inside the repeat loops.
                    if (cell != null && cell instanceof StyledCell && SheetRangeHelper2.getValidExtAttrValue(cell) != -1) {
                        int current = contentIndex++;
                        CopyContext content = (CopyContext)contents[current];

                        for(int rowRepeat = rowRepeats - 1; rowRepeat >= 0; --rowRepeat) {
                            for(int columnRepeat = columnRepeats - 1; columnRepeat >= 0; --columnRepeat) {
                                int cellRow = targetRow + rowCount * rowRepeat + row;
                                int cellColumn = targetColumn + columnCount * columnRepeat + column;
                                // The loops count down, so lastBlock is true only for the first
                                // tile visited. For example, with 2 row and 3 column repeats, only
                                // tile (1,2) is the last block. The 32709 fallback applies only
                                // there, and only across sheets.
                                boolean lastBlock = rowRepeat == rowRepeats - 1 && columnRepeat == columnRepeats - 1;
                                cell = sheet.getCell(cellRow, cellColumn);
                                if (cell instanceof StyledCell) {
                                    int attrValue = cell.getExtAttrValue(32716);
                                    if (!CellTextUtil.isValidIndex(attrValue) && lastBlock && !sameSheet) {
                                        attrValue = cell.getExtAttrValue(32709);
                                    }

                                    if (CellTextUtil.isValidIndex(attrValue)) {
                                        EditableObject object = ((AutoShapeManager)targetSheet.getShapeManager()).getObjectById(attrValue);
                                        if (object != null) {
                                            SolidObjectEditor editor = object.getEditor();
                                            // An object whose editor is not a TextEditor gets no
                                            // move or paste; continue moves on to the next column
                                            // repeat, and changed is not set for that tile.
                                            if (!(editor instanceof TextEditor)) {
                                                continue;
                                            }

                                            // The row offset equals targetRow + rowCount*rowRepeat
                                            // - startRow, the same for every cell of one tile.
                                            edit = (Edit)targetSheet.getShapeManager().call(17, new int[]{attrValue, cellRow - startRow - row, cellColumn - startColumn - column, 1});
                                            compoundEdit.addEdit(edit);
                                            CellClipboard.pasteIntoEditor((TextEditor)editor, contents[current], object, false, MainApp.getInstance().getActiveTable());
                                            if (MainApp.getInstance().getActiveMediator() != null && MainApp.getInstance().getActiveMediator() instanceof SheetMediator) {
                                                compoundEdit.addEdit(new SheetCopier.LayoutEdit(object, (TextEditor)editor, (SheetMediator)MainApp.getInstance().getActiveMediator()));
                                            }

                                            object.setAdjust(cellRow);
                                            object.setOldPoint(cellColumn);
                                            // In this method the id is set before layoutAtCell
                                            // runs, rather than after it as in the fill methods.
                                            object.setId(attrValue);
                                            shapeManager.layoutAtCell(sheet, cellRow, cellColumn, object);
                                            objects.add(object);
                                        }

                                        // changed becomes true for any valid id, even when no
                                        // object exists for it.
                                        changed = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Refresh as in fillFromSheet, against the sheet fetched by the target's sheetId.
            EditorController mediator = MainApp.getInstance().getActiveMediator();
            if (changed && mediator != null) {
                ((ObjectEditView)mediator.getView()).setChanged(true);
                EditableObject[] changedObjects = (EditableObject[])objects.toArray(new EditableObject[0]);
                if (!(mediator instanceof SheetMediator)) {
                    for(int i = changedObjects.length - 1; i >= 0; --i) {
                        changedObjects[i].onPaint(sheet.getOwner().getDocumentSaver(), sheet.getRecord(), 49, changedObjects[i].getShapeType(), false, 0);
                    }
                } else {
                    mediator.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(mediator.getView(), changedObjects, true));
                }

                PasteLinkUtil.applyLinkShapes(changedObjects);
            }

            // The compound edit is ended and returned even when no tile changed.
            compoundEdit.end();
            return compoundEdit;
        } else {
            return null;
        }
    }
}
