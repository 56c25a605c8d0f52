/*
 * Moves a block of cells, or a whole sheet, from a clipboard item's owner range to a target range
 * and records every change in one CompoundEdit. moveRange is the entry point. For a block it
 * snapshots validations and defined names, rewrites validation and name formulas across all open
 * workbooks, and moves floating shapes. It then calls moveCells, which copies cell contents,
 * clears the source and rewrites formulas that refer to the source or target block. The static
 * formulaChanged flag is shared between the formula-collecting methods and the reference adjusters
 * they call. RangeEndEdit puts an auto-status end row back on undo and redo.
 */
package emo.ss.model.paste;

import com.android.a.a.ae;
import com.javax.swing.SwingUtilities;
import emo.api.content.ContentHolder;
import emo.editor.control.ActionHandler;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.SolidObjectEditor;
import emo.book.model.AutoStatusHolder;
import emo.book.model.CellAttribute;
import emo.book.model.CellObject;
import emo.book.model.DocumentStore;
import emo.book.model.ObjectProperties;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import app.table.action.TextEditor;
import emo.chart.attr.ChartObject;
import emo.chart.attr.ChartRangeUndo;
import emo.commonkit.CellCache;
import emo.commonkit.CellTextUtil;
import emo.commonkit.media.MediaObject;
import app.doors.CellRangeUtils;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsObject;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.doors.undo.PasteResult;
import emo.graphics.ObjectEditView;
import app.shape.edit.CellChange;
import emo.drawing.shape.GroupShape;
import emo.main.MainApp;
import emo.resource.measure.ChangeHistoryStrings;
import emo.simpletext.model.ComposeElement;
import emo.ss.beans.outline.OutlineEdit;
import emo.ss.filter2.FilterDoor;
import emo.ss.filter2.TableFunction;
import emo.ss.formula.FormulaUtil;
import emo.ss.recalc.FormulaRecalc;
import emo.ss.recalc.RecalcEngine;
import emo.ss.formula.ref.CellReference;
import emo.ss.formula.token.Token;
import emo.ss.layout.SheetLayoutUtil;
import emo.ss.link.LinkUtils;
import emo.ss.model.FormulaDependency;
import emo.ss.model.FormulaSync;
import emo.ss.model.ModelRun;
import emo.ss.model.RangeEditChecker;
import emo.ss.model.RangeMatcher;
import emo.ss.model.SheetRangeHelper.FormulaRefreshEdit;
import emo.ss.model.TrackChanges;
import emo.ss.model.data.DefinedName;
import emo.ss.model.undo.ExtendEdit;
import emo.ss.model.undo.MoveCommentEdit;
import emo.ss.model.undo.NamedRangeEdit;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss.autoshape.LayoutAdjuster.SnapshotEdit;
import emo.sheet.StyledCell;
import emo.sheet.WorkBook;
import emo.ss1.attr.AttrOps;
import emo.ss1.attr.RangeMerger;
import emo.ss1.attr.SheetRangeHelper;
import emo.ss1.cell.ActionFactory.ObjectListUndo;
import emo.ss1.cell.ActionFactory.RangeFormatUndo;
import emo.sheet.data.Formula;
import emo.style.PictureObject;
import emo.style.TextStyle;
import emo.attr.ShapeStyleAttr;
import emo.system.link.ClipBoard;
import emo.system.link.ClipItem;

import java.util.Vector;

/**
 * Has only static helpers, one static flag and a nested undo record; nothing here keeps
 * per-instance state.
 */
public class RangeMover {
   // Reset before each formula reference update; when set afterwards, the cell is recalculated.
   public static boolean formulaChanged;

   /**
    * Moves the shapes anchored inside the source block. The block is first grown to cover merged
    * cells. On the same sheet, anchors are shifted in place and pixel bounds are rebuilt. On
    * another sheet, each shape is copied into the target sheet's object table, removed from the
    * source, and given copied text. The returned edit is always ended, and it is empty when no
    * shape qualifies.
    */
   private static Edit moveFloatingObjects(EditorController controller, CellObject source, CellObject target) {
      SheetView sourceSheet = source.getSheet();
      CellRange sourceRange = (CellRange)source;
      int sourceRow = sourceRange.startRow;
      int sourceColumn = sourceRange.startColumn;
      int rowCount = sourceRange.rowCount;
      int columnCount = sourceRange.columnCount;
      SheetView targetSheet = target.getSheet();
      CellRange targetRange = (CellRange)target;
      int targetRow = targetRange.startRow;
      int targetColumn = targetRange.startColumn;
      // choice: the book/sheet-index pair names sourceSheet itself, so the merge-grown source rectangle comes from SheetUtil.computeMergedRange
      app.doors.CellRange mergedRange = emo.ss1.attr.SheetUtil.computeMergedRange(sourceSheet, sourceRow, sourceColumn, rowCount + sourceRow - 1, columnCount + sourceColumn - 1);
      // Deltas are measured from the merge-grown start, not the raw source start. For example,
      // with the source at row 5, a merge starting at row 3 and the target at row 10, the row
      // delta is 7.
      int startRow = mergedRange.getStartRow();
      int startColumn = mergedRange.getStartColumn();
      mergedRange.getRowCount();
      mergedRange.getColumnCount();
      Vector<EditableObject> objects = ((AutoShapeManager)sourceSheet.getShapeManager()).getObjectsInRange(startRow, mergedRange.getEndRow(), startColumn, mergedRange.getEndColumn(), true);
      emo.ss.embed.SheetView activeTable = MainApp.getInstance().getActiveTable();
      boolean sameSheet;
      // sameSheet needs the very same book-name String reference and equal sheet indexes.
      if(source.getBookName() == target.getBookName() && sourceSheet.getSheetIndex() == targetSheet.getSheetIndex()) {
         sameSheet = true;
      } else {
         sameSheet = false;
      }

      CompoundEdit edit = new CompoundEdit();
      boolean moved;
      // A null or empty object list leaves moved false, so the view is not marked changed and the
      // edit stays empty.
      if(objects != null && objects.size() != 0) {
         int size = objects.size();
         // indexes is sized for every found object, but only its first count entries are filled,
         // in list order.
         int[] indexes = new int[size];
         int count = 0;

         for(int i = 0; i < size; ++i) {
            // type 3 objects only move when both sheet ids lie on the same side of 465537
            if(objects.get(i).getType() != 16 && objects.get(i).getType() != 1001 && objects.get(i).getType() != 10 && objects.get(i).getAlignment() < 2 && ((sourceRange.sheetId < 465537 || targetRange.sheetId >= 465537) && (targetRange.sheetId < 465537 || sourceRange.sheetId >= 465537) || objects.get(i).getType() != 3)) {
               indexes[count++] = ((AutoShapeManager)sourceSheet.getShapeManager()).getObjectId(objects.get(i));
            }
         }

         EditableObject[] sourceObjects = new EditableObject[count];
         EditableObject[] movedObjects = new EditableObject[count];
         if(sameSheet) {
            // The snapshot edit is created before any anchor is touched on the same sheet, so it
            // is built from the pre-move layout.
            edit.addEdit(new SnapshotEdit(sourceSheet));
         }

         moved = count > 0;

         for(int i = 0; i < count; ++i) {
            // The object is read back from the source sheet's table by its id, not taken from the
            // scanned list.
            sourceObjects[i] = (EditableObject)sourceSheet.self().getRaw(49, indexes[i]);
            int rowDelta = targetRow - startRow;
            int columnDelta = targetColumn - startColumn;
            if(sameSheet) {
               // Shifts the four stored anchor indices by the deltas, then turns the shifted
               // anchors into pixel bounds through computeCellRect on the target sheet.
               sourceObjects[i].setStartIndex(sourceObjects[i].getStartIndex() + rowDelta);
               sourceObjects[i].setStartColumn(sourceObjects[i].getStartColumn() + rowDelta);
               sourceObjects[i].setEndIndex(sourceObjects[i].getEndIndex() + columnDelta);
               sourceObjects[i].setStartRow(sourceObjects[i].getStartRow() + columnDelta);
               // choice: cell-to-point conversion as in AutoShapeManager:700 (computeCellRect), not a merged-range search
               com.android.a.a.d.n startPoint = SheetLayoutUtil.computeCellRect(targetSheet, sourceObjects[i].getStartIndex(), sourceObjects[i].getEndIndex(), sourceObjects[i].getMarginLeft(), sourceObjects[i].getMarginTop());
               com.android.a.a.d.n endPoint = SheetLayoutUtil.computeCellRect(targetSheet, sourceObjects[i].getStartColumn(), sourceObjects[i].getStartRow(), sourceObjects[i].getMarginRight(), sourceObjects[i].getMarginBottom());
               // With alignment 1 the object keeps its size. The end point becomes the start point
               // plus width and height, so a start of 100,40 with width 80 and height 30 ends at
               // 180,70 whatever the end anchor cell measures.
               if(sourceObjects[i].getAlignment() == 1) {
                  endPoint.a(startPoint.a() + sourceObjects[i].getWidth(), startPoint.b() + sourceObjects[i].getHeight());
               }

               sourceObjects[i].setFlipped2(false);
               sourceObjects[i].setBounds((float)startPoint.a(), (float)startPoint.b(), (float)endPoint.a(), (float)endPoint.b(), true);
               sourceObjects[i].setFlipped2(true);
            } else {
               // Objects of type 7 pass an extra flag to moveCellRef; all other objects pass 0.
               int flags = sourceObjects[i].getObjectType() == 7 ? 536870912 : 0;
               // moveCellRef returns the index the object got in the target sheet's table. That
               // index becomes the moved object's id and is what the target shape manager is
               // called with.
               int newIndex = CellRangeUtils.moveCellRef(sourceSheet.self(), 49, indexes[i], targetSheet.self(), 49, -1, flags);
               movedObjects[i] = (EditableObject)targetSheet.self().getRaw(49, newIndex);
               movedObjects[i].setId(newIndex);
               // Removal from the source and insertion handling at the target are both recorded as
               // edits. The target call receives the new index and the row and column deltas.
               edit.addEdit(sourceSheet.getShapeManager().removeObject(sourceObjects[i], 0));
               edit.addEdit((Edit)targetSheet.getShapeManager().call(17, new int[]{newIndex, rowDelta, columnDelta, 0}));
               // The content editor is attached to the controller only when a controller was
               // supplied; the whole-sheet path can pass a null mediator.
               SolidObjectEditor content = sourceObjects[i].getContentObject();
               if(content != null && content instanceof ActionHandler && controller != null) {
                  ((ActionHandler)content).attach(controller);
               }

               // For a text box, the source editor's text range is copied out of the source
               // document and pasted into the moved object's editor. A layout edit is added only
               // when there is an active table to supply the mediator.
               if(content != null && content instanceof TextEditor) {
                  TextEditor textEditor = (TextEditor)content;
                  ComposeElement range = textEditor.getRange();
                  ContentHolder copy = textEditor.getEWord().getDocument().copy(source.getDocument(), range);
                  edit.addEdit(CellClipboard.pasteIntoEditor((TextEditor)movedObjects[i].getContentObject(), copy, movedObjects[i], false, activeTable));
                  if(activeTable != null) {
                     edit.addEdit(new SheetCopier.LayoutEdit(movedObjects[i], (TextEditor)movedObjects[i].getContentObject(), activeTable.getMediator()));
                  }
               } else if(movedObjects[i] instanceof GroupShape) {
                  GroupShape movedGroup = (GroupShape)movedObjects[i];
                  GroupShape sourceGroup = (GroupShape)sourceObjects[i];
                  EditableObject[] movedChildren = movedGroup.getChildren2();
                  EditableObject[] sourceChildren = sourceGroup.getChildren2();

                  for(int j = 0; j < movedChildren.length; ++j) {
                     SolidObjectEditor childContent = sourceChildren[j].getContentObject();
                     if(childContent != null && childContent instanceof TextEditor) {
                        TextEditor childEditor = (TextEditor)childContent;
                        ComposeElement childRange = childEditor.getRange();
                        ContentHolder childCopy = childEditor.getEWord().getDocument().copy(source.getDocument(), childRange);
                        edit.addEdit(CellClipboard.pasteIntoEditor((TextEditor)movedChildren[j].getContentObject(), childCopy, movedChildren[j], false, activeTable));
                        if(activeTable != null) {
                           edit.addEdit(new SheetCopier.LayoutEdit(movedChildren[j], (TextEditor)movedChildren[j].getContentObject(), activeTable.getMediator()));
                        }
                     }
                  }
               }

               ((AutoShapeManager)targetSheet.getShapeManager()).resetObject(newIndex, rowDelta, columnDelta, true);
               // After resetObject the object is read again from the target table, so
               // movedObjects[i] holds what the table stores after the reset.
               movedObjects[i] = (EditableObject)targetSheet.self().getRaw(49, newIndex);
            }
         }

         ((AutoShapeManager)target.getSheet().getShapeManager()).getShapeState().applyToAllRows(); // choice: the shape refit over all rows that ss1 SheetView (first commit SheetView.4:353/574) runs after cell layout changes
      } else {
         moved = false;
      }

      // The compound edit is ended on every path, including when no object was moved.
      edit.end();
      // The editor view is flagged as changed only if at least one object passed the filter and a
      // controller exists.
      if(moved && controller != null) {
         ((ObjectEditView)controller.getView()).setChanged(true);
      }

      return edit;
   }

   /**
    * Returns null on every path.
    */
   static Edit validateMove(SheetView sourceSheet, SheetView targetSheet, CellObject source, CellObject target) {
      if(sourceSheet != null && sourceSheet.getWorkbook() != null) {
         sourceSheet.getName().equals(ChangeHistoryStrings.history);
      }

      return null;
   }

   /**
    * Entry point for a move. It takes the source block from the clipboard item's owner and builds
    * one compound edit. A whole-sheet source copies the sheet and clears the source sheet. Any
    * other block goes through validations, names, shapes, merged ranges, cell contents, formulas,
    * outlines and snapshots, in that order. Both paths end the edit and delete the temporary
    * clipboard item before returning it.
    */
   public static Edit moveRange(ClipItem item, String name, CellObject target, byte mode) {
      CellRange source = (CellRange)item.getOwner();
      CompoundEdit edit = new CompoundEdit();
      SheetView targetSheet = target.getSheet();
      SheetView sourceSheet = source.getSheet();
      Workbook sourceBook = source.getWorkbook();
      CellChange mediator = MainApp.getInstance().getActiveMediator();
      Workbook targetBook = targetSheet.getWorkbook();
      Edit stepEdit;
      // Whole-sheet branch: the sheet content is copied wholesale, so there is no per-cell formula
      // rewriting here.
      if(source.isWholeSheet()) {
         edit.addEdit(RangeFiller.applyRangeAttributes(target));
         edit.addEdit(SheetCopyUtil.copySheetWithEdits(sourceSheet, targetSheet, source.getSubRanges()));
         // Shapes are moved only when the target book does not hide auto shapes and units are off
         // in the target workbook; the block branch uses the same test.
         if(!targetBook.isAutoShapeHide() && !SheetRangeHelper.isUnitEnabled(target.getWorkbook())) {
            edit.addEdit(moveFloatingObjects(mediator, source, target));
         }

         // After the copy, the source sheet is passed through insertRangeWithShift over its full
         // row and column extent starting at the first cell.
         edit.addEdit(CellClipboard.insertRangeWithShift(sourceSheet, 0, 0, 1048576, 16384, 0));
         edit.addEdit(RangeEditChecker.createEdit(sourceSheet.getWorkbook(), 0));
         FormulaRecalc.recalcSheet(targetBook, targetSheet);
         // The source sheet is recalculated only when it belongs to a different Workbook object
         // than the target. When both sheets share a book, only the target sheet is recalculated.
         if(targetBook != sourceSheet.getWorkbook()) {
            FormulaRecalc.recalcSheet(sourceSheet.getWorkbook(), sourceSheet);
         }

         // The chart undo for a whole sheet uses zero start offsets and the full extent, unlike
         // the block branch, which passes real positions and sizes.
         edit.addEdit(new ChartRangeUndo(target.getBookName(), sourceSheet.getSheetIndex(), targetSheet.getSheetIndex(), 0, 0, 0, 0, 1048576, 16384));
         stepEdit = LinkUtils.moveLinkEdits(source, target); // choice: the cell-range link edit for a moved block (old and new CellObject); buildRangeLinkEdit takes a ShapeLink and its handler
         edit.addEdit(stepEdit);
      } else {
         // Both books are notified before any cell changes. Only the target notification receives
         // the compound edit; the source notification passes null.
         SheetView[] sourceSheets = new SheetView[]{sourceSheet};
         SheetView[] targetSheets = new SheetView[]{targetSheet};
         ((WorkBook)targetBook).fireFunChanged(targetSheets, target.getAreas(), sourceSheets, source.getAreas(), 16, true, edit);
         source.getWorkbook().fireFunChanged(sourceSheets, source.getAreas(), targetSheets, target.getAreas(), 14, true, null);
         edit.addEdit(TrackChanges.createRangeEdit(source, target));
         boolean sourceUnits = SheetRangeHelper.isUnitEnabled(sourceBook);
         int[][] sourceValues;
         // With units enabled, the values of the source block and of the target block are
         // snapshotted. Both snapshots use the source's row and column counts, so they cover the
         // same size. They are restored after the move.
         if(sourceUnits) {
            sourceValues = TrackChanges.snapshotValues(source, source.rowCount, source.columnCount);
         } else {
            sourceValues = null;
         }

         int[][] targetValues = SheetRangeHelper.isUnitEnabled(targetBook) ? TrackChanges.snapshotValues(target, source.rowCount, source.columnCount) : null;
         int sourceRow = source.startRow;
         int sourceColumn = source.startColumn;
         CellRange targetRange = (CellRange)target;
         int targetRow = targetRange.startRow;
         int targetColumn = targetRange.startColumn;
         int rowCount = source.rowCount;
         int columnCount = source.columnCount;
         // Deltas shift every captured range below. For example, a source at row 2, column 3 moved
         // to row 7, column 1 gives rowDelta 5 and columnDelta -2.
         int rowDelta = targetRow - sourceRow;
         int columnDelta = targetColumn - sourceColumn;
         Vector pending = targetSheet.getValidations(); // choice: the list ValidationEdit(type 0) saves and restores is the sheet's validations
         // A type-0 validation edit is recorded only when the target sheet already has
         // validations. The type-1 edits below are always recorded, with an empty vector standing
         // in for a sheet that has none.
         if(pending != null && pending.size() > 0) {
            Vector pendingCopy = (Vector)CellTextUtil.deepClone(pending);
            edit.addEdit(new ExtendEdit.ValidationEdit(targetSheet, pendingCopy, 0));
         }

         // These clones are taken before updateValidations rewrites validation formulas in place.
         Vector validations = (Vector)CellTextUtil.deepClone(targetSheet.getValidations());
         edit.addEdit(new ExtendEdit.ValidationEdit(targetSheet, validations == null ? new Vector<>() : validations, 1));
         // The source sheet's validations are recorded separately only when it is a different
         // sheet object from the target.
         if(targetSheet != sourceSheet) {
            Vector sourceValidations = (Vector)CellTextUtil.deepClone(sourceSheet.getValidations());
            edit.addEdit(new ExtendEdit.ValidationEdit(sourceSheet, sourceValidations == null ? new Vector<>() : sourceValidations, 1));
         }

         // The named-range edit is added before updateNamedRanges changes any names.
         edit.addEdit(new ExtendEdit.NamedRangeEdit(sourceBook));
         boolean sameSheet = source.getBookName() == target.getBookName() && sourceSheet.getSheetIndex() == targetSheet.getSheetIndex();
         ae targetRect = new ae(targetRange.startRow, targetRange.startColumn, targetRange.rowCount, targetRange.columnCount);
         // The target is repainted up front unless it overlaps the source on the same sheet, or
         // units are enabled in the target workbook.
         if((!sameSheet || !targetRect.intersects(source.startRow, source.startColumn, source.rowCount, source.columnCount)) && !SheetRangeHelper.isUnitEnabled(target.getWorkbook())) {
            targetSheet.repaintRange(targetRow, targetColumn, targetRange.rowCount, targetRange.columnCount); // choice: markRangeDirty is read as SheetView.repaint, as at BorderHelper:470; with row and column counts it is repaintRange
         }

         // Formulas are synced before validations, cell data and shapes are touched.
         FormulaSync.syncRangeFormulas(source, target);
         edit.addEdit(updateValidations(source, target));
         edit.addEdit(FillUtil.extendCells(sourceSheet, targetSheet, sourceRow, sourceColumn, targetRow, targetColumn, rowCount, columnCount)); // choice: FillUtil's 8-argument extendCells moves the validation runs of a moved block; its body takes row before column (the first-commit argument order): spos is the row, as setLeft sets a ModelRun's row (LayoutSettings:563 new ModelRun(row, col, rowCount, colCount)) and computeIntersection(rpos, spos, ...) takes x = column as its 12-argument twin does
         if(!targetBook.isAutoShapeHide() && !SheetRangeHelper.isUnitEnabled(target.getWorkbook())) {
            edit.addEdit(moveFloatingObjects(mediator, source, target));
         }

         // The source's ranges are captured before the move. If there are any, those overlapping
         // the source block are removed now. Their shifted copies are styled at the target further
         // down.
         Vector<app.doors.CellRange> ranges = source.refreshRanges();
         int size = ranges.size();
         if(size > 0) {
            edit.addEdit(RangeMerger.removeOverlappingRanges(sourceSheet, sourceRow, sourceColumn, sourceRow + rowCount - 1, sourceColumn + columnCount - 1)); // choice: the same first-commit name as CellCopier:168 (joined onto removeOverlappingRanges there)
         }

         afterMove(source, target);
         // updateNamedRanges returns null unless some defined name changed. namesChanged then
         // decides whether moveCells recalculates whole books or only adjusts references.
         Edit namesEdit = updateNamedRanges(source, target);
         boolean namesChanged;
         if(namesEdit != null) {
            namesChanged = true;
         } else {
            namesChanged = false;
         }

         if(namesChanged) {
            edit.addEdit(namesEdit);
         }

         // extendRowRange returns null unless the move stretches the sheet's auto-status range; a
         // null edit is added as it is.
         edit.addEdit(extendRowRange(source, target));
         edit.addEdit(LinkUtils.moveLinkEdits(source, target)); // choice: as in the whole-sheet branch above
         // Both format undo records are constructed here, before the cells move, but they are
         // added to the edit only after the merge and object-list edits.
         RangeFormatUndo targetFormat = new RangeFormatUndo(targetSheet, targetRow, targetColumn, targetRow + targetRange.rowCount - 1, targetColumn + targetRange.columnCount - 1);
         RangeFormatUndo sourceFormat = new RangeFormatUndo(sourceSheet, sourceRow, sourceColumn, source.rowCount + sourceRow - 1, source.columnCount + sourceColumn - 1);
         edit.addEdit(new ChartRangeUndo(target.getBookName(), sourceSheet.getSheetIndex(), targetSheet.getSheetIndex(), sourceRow, sourceColumn, targetRow, targetColumn, rowCount, columnCount));
         edit.addEdit(RangeMerger.mergeCellsWithFlags(targetSheet, targetRow, targetColumn, targetRow + targetRange.rowCount - 1, targetColumn + targetRange.columnCount - 1, false));
         SheetView sheet;
         // size comes from the ranges captured before the move, so this loop works on their
         // pre-move positions plus the deltas.
         if(size > 0) {
            sheet = targetSheet;
            edit.addEdit(new ObjectListUndo(sheet));

            for(int i = 0; i < size; ++i) {
               app.doors.CellRange range = ranges.get(i);
               int startRow = range.getStartRow();
               int startColumn = range.getStartColumn();
               int rangeRows = range.getRowCount();
               int rangeColumns = range.getColumnCount();
               // For example, a captured range over rows 10 to 12 and columns 2 to 4, with
               // rowDelta 5 and columnDelta -1, becomes rows 15 to 17 and columns 1 to 3.
               int newRow = startRow + rowDelta;
               int newColumn = startColumn + columnDelta;
               int newEndRow = newRow + rangeRows - 1;
               int newEndColumn = newColumn + rangeColumns - 1;
               app.doors.CellRange newRange = new app.doors.CellRange(newRow, newColumn, newEndRow, newEndColumn);
               // The indent style is applied, and the range repainted, only when canOperate
               // returns null for the shifted range on the target sheet.
               if(targetBook.canOperate(new SheetView[]{sheet}, new app.doors.CellRange[]{newRange}, 27, 8) == null) {
                  TextStyle style = new TextStyle();
                  style.indent = true;
                  style.hasIndent = true;
                  AttrOps.applyAttrToRange(targetBook, sheet, newRow, newColumn, newEndRow, newEndColumn, style, 1024);
                  sheet.repaintRange(newRow, newColumn, rangeRows, rangeColumns); // choice: refreshing the indented range is repainting it
               }
            }

            // The row limit is reapplied once, after all shifted ranges have been styled.
            sheet.updateRowLimit(sheet.getRowLimit());
         } else {
            sheet = targetSheet;
         }

         edit.addEdit(targetFormat);
         edit.addEdit(sourceFormat);
         // The source block gets a formula refresh edit with false; moveCells later adds the
         // matching target refresh with true.
         edit.addEdit(new FormulaRefreshEdit(source.getSheet(), source.getStartRow(), source.getStartColumn(), source.getStartRow() + source.getRowCount() - 1, source.getStartColumn() + source.getColumnCount() - 1, false));
         // A named paste edit is recorded only for a non-empty name. Its offsets are the target
         // start minus the clipboard owner's start.
         if(name != null && name.length() > 0) {
            CellRange owner = (CellRange)item.getOwner();
            edit.addEdit(RangeEditChecker.createPasteEdit(owner.bookName, owner.sheetId, targetRange.startRow - owner.startRow, targetRange.startColumn - owner.startColumn, name, targetRange.bookName, targetRange.sheetId));
         }

         // moveCells performs the actual cell transfer and formula rewriting. Its four vectors are
         // the old and new token entries for target-area and source-area references, and they
         // become one token edit.
         edit.addEdit(new FormulaTokenEdit(moveCells(item, target, edit, namesChanged)));
         edit.addEdit(OutlineEdit.createOutlineEdit(source, target));
         // The target book is notified a second time, now with false, after the cells have moved.
         targetBook.fireFunChanged(new SheetView[]{sheet}, target.getAreas(), new SheetView[]{sourceSheet}, source.getAreas(), 16, false, edit);
         TrackChanges.refreshTracks(sourceBook);
         // Unit values are restored only after the tracks have been refreshed, and each side is
         // restored only if it was snapshotted.
         if(sourceValues != null) {
            TrackChanges.restoreValues(source, sourceValues, source.rowCount, source.columnCount);
         }

         if(targetValues != null) {
            TrackChanges.restoreValues(target, targetValues, source.rowCount, source.columnCount);
         }

         // A paste snapshot is always taken for the target. It is taken for the source only while
         // its sheet still has an owning document.
         edit.addEdit(CellClipboard.pasteSnapshot(sheet, target));
         if(sourceSheet != null && sourceSheet.getOwner() != null) {
            stepEdit = CellClipboard.pasteSnapshot(sourceSheet, source);
            edit.addEdit(stepEdit);
         }
      }

      edit.end();
      ClipBoard.deleteTempItem();
      return edit;
   }

   /**
    * Empties the source cells after their contents have been copied. It walks the visible rows and
    * columns from the bottom-right corner back to the top-left. On another sheet it also deletes
    * each cell's comment shape. On the same sheet, cells for which targetRect.f is true keep their
    * value, so cells already overwritten by the move are not wiped. The copied argument is not
    * read.
    */
   private static void clearSourceCells(CellObject source, CellObject target, CompoundEdit edit, boolean copied) {
      CellRange sourceRange = (CellRange)source;
      int startRow = sourceRange.startRow;
      int startColumn = sourceRange.startColumn;
      int rows = sourceRange.visibleRows;
      int columns = source.getVisibleColumns();
      SheetView sheet = source.getSheet();
      int targetSheetId = target.getSheetId();
      CellRange targetRange = (CellRange)target;
      ae targetRect = new ae(targetRange.startRow, targetRange.startColumn, targetRange.rowCount, targetRange.columnCount);
      boolean sameSheet;
      if(source.getBookName() == target.getBookName() && sheet.getSheetIndex() == targetSheetId) {
         sameSheet = true;
      } else {
         sameSheet = false;
      }

      // Different book names set flag 2 on the source sheet before any cell is cleared.
      if(source.getBookName() != target.getBookName()) {
         sheet.setFlags(2L);
      }

      boolean removed = false;

      for(int row = rows + startRow - 1; row >= startRow; --row) {
         for(int column = startColumn + columns - 1; column >= startColumn; --column) {
            Object value = sheet.getCellValue(row, column);
            // Comment shapes are removed only when moving to another sheet. On the same sheet,
            // copyCellContents has already repositioned them.
            if(!sameSheet) {
               CellAttribute attribute = sheet.getCellAttribute(row, column);
               if(attribute instanceof StyledCell) {
                  // attribute 32716 holds the id of the cell's comment shape
                  int shapeId = attribute.getExtAttrValue(32716);
                  if(CellTextUtil.isValidIndex(shapeId)) {
                     EditableObject shape = sheet.getObjectById(shapeId);
                     if(shape != null) {
                        edit.addEdit(sheet.getShapeManager().removeObject(shape, 0));
                        removed = true;
                     }
                  }
               }
            }

            if(!sameSheet || !targetRect.f(row, column)) {
               // Media values are released and picture objects are cleared from the sheet before
               // the cell value is set to null.
               if(value instanceof MediaObject) {
                  AutoShapeDefaults.releaseValue(value);
               } else if(value instanceof PictureObject) {
                  ((PictureObject)value).clear(sheet.self(), 24, sheet.self().getSheetIndex());
                  sheet.clearCellObject(row, column);
               }

               sheet.setCellValue(row, column, null);
            }
         }
      }

      // The chart listener is told of a change only if at least one comment shape was removed.
      if(removed && ((AutoShapeManager)sheet.getShapeManager()).getChartListener() != null) {
         ((AutoShapeManager)sheet.getShapeManager()).getChartListener().setChanged(true);
      }

   }

   /**
    * Tests a rectangle against range. It needs the same workbook, and an end of -1 means a single
    * row or column. The result is true only when the two overlap and the rectangle either lies
    * within range's rows with an edge column inside range, or lies within range's columns with an
    * edge row inside. For example, with range at rows 2 to 5 and columns 2 to 5, rows 3 to 4 with
    * columns 4 to 8 gives true. Rows 1 to 6 with columns 1 to 6 gives false, although it covers
    * the range.
    */
   public static boolean rangeIntersects(int startRow, int startColumn, int endRow, int endColumn, CellObject range, Workbook book) {
      if(book != range.getWorkbook()) {
         return false;
      }

      int firstRow = range.getStartRow();
      int lastRow = range.getRowCount() + firstRow - 1;
      int firstColumn = range.getStartColumn();
      int lastColumn = range.getColumnCount() + firstColumn - 1;
      if(endRow == -1) {
         endRow = startRow;
      }

      if(endColumn == -1) {
         endColumn = startColumn;
      }

      if(startRow <= lastRow && endRow >= firstRow && startColumn <= lastColumn && endColumn >= firstColumn) {
         if(firstRow <= startRow && lastRow >= endRow) {
            if(firstColumn <= startColumn && lastColumn >= startColumn || firstColumn <= endColumn && lastColumn >= endColumn) {
               return true;
            }
         } else if(startColumn >= firstColumn && endColumn <= lastColumn && (firstRow <= startRow && lastRow >= startRow || firstRow <= endRow && lastRow >= endRow)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Copies each source cell's attribute into the matching target cell, starting from the
    * bottom-right. It returns false when some cell could only be copied partly. The source's cells
    * can be cloned, reused, rebuilt from their value or left empty. Comment shapes, shared and
    * array formulas, named references and chart data are handled along the way. When sheets
    * differ, RangeFiller copies the remaining range data once the loop is done.
    */
   private static boolean copyCellContents(ClipItem item, CellObject target, CompoundEdit edit) {
      CellObject source = (CellObject)item.getOwner();
      CellRange sourceRange = (CellRange)source;
      int sourceRow = sourceRange.startRow;
      int sourceColumn = sourceRange.startColumn;
      CellRange targetRange = (CellRange)target;
      int targetRow = targetRange.startRow;
      int targetColumn = targetRange.startColumn;
      int rowCount = sourceRange.rowCount;
      int columnCount = sourceRange.columnCount;
      Workbook targetBook = target.getWorkbook();
      Workbook sourceBook = source.getWorkbook();
      String targetBookName = targetRange.bookName;
      String sourceBookName = sourceRange.bookName;
      String onlyName = sourceBook.getOnlyName();
      String namePath = sourceBook.getNamePath();
      SheetView targetSheet = target.getSheet();
      SheetView sourceSheet = source.getSheet();
      int targetSheetId = targetRange.sheetId;
      int sourceSheetId = sourceRange.sheetId;
      ae sourceRect = new ae(sourceRow, sourceColumn, rowCount, columnCount);
      boolean intersects = sourceRect.intersects(targetRow, targetColumn, targetRange.rowCount, targetRange.columnCount);
      boolean sameBounds = sourceRow == targetRow && sourceColumn == targetColumn && rowCount == targetRange.rowCount && columnCount == targetRange.columnCount;
      boolean sameSheet;
      if(source.getBookName() == target.getBookName() && sourceSheet.getSheetIndex() == targetSheet.getSheetIndex()) {
         sameSheet = true;
      } else {
         sameSheet = false;
      }

      // A clipboard item with content type -1 makes the method return false before any target cell
      // is touched.
      if(item.getContentType() == -1) {
         return false;
      }

      Workbook clipBook = item.getDocument().getWorkBook();
      DoorsDocument sourceDocument = sourceSheet.getOwner();
      // On the same sheet, when source and target overlap but are not the same rectangle, the
      // source is unbound from its document before copying.
      if(sameSheet && intersects && !sameBounds) {
         source.bindSheet((DoorsDocument)null);
      }

      boolean copyFormula = source.canCopyFormula();
      boolean commentRemoved = false;
      boolean complete = true;

      for(int row = rowCount - 1; row >= 0; --row) {
         for(int column = columnCount - 1; column >= 0; --column) {
            int newRow = targetRow + row;
            int newColumn = targetColumn + column;
            CellAttribute attribute = source.getCellAt(null, row, column);
            boolean styled = attribute instanceof StyledCell;
            boolean plain;
            // A cell counts as plain when its attribute is not a StyledCell and its value is not a
            // picture, chart or value wrapper. A missing attribute is also plain.
            if(!styled && (attribute == null || !(attribute.getCellValue() instanceof PictureObject)) && (attribute == null || !(attribute.getCellValue() instanceof ChartObject)) && (attribute == null || !(attribute.getCellValue() instanceof ValueWrapper))) {
               plain = true;
            } else {
               plain = false;
            }

            // A read-only target still receives plain cells, and any cell on the same sheet; only
            // non-plain cells to another sheet are skipped.
            if(!targetSheet.getOwner().isReadOnly() || plain || sameSheet) {
               CellAttribute oldAttribute = targetSheet.getCellAttribute(newRow, newColumn);
               Object oldValue;
               if(oldAttribute != null) {
                  oldValue = oldAttribute.getCellValue();
               } else {
                  oldValue = null;
               }

               boolean oldStyled = oldAttribute instanceof StyledCell;
               int hasComment;
               // A comment shape on the overwritten target cell is deleted only when that cell
               // lies where sourceRect.f is false and the target is writable. hasComment is 1
               // whenever the old cell held a valid comment id, even if the shape was not found.
               if(oldStyled && !sourceRect.f(newRow, newColumn) && !targetSheet.getOwner().isReadOnly()) {
                  int shapeId = oldAttribute.getExtAttrValue(32716);
                  if(CellTextUtil.isValidIndex(shapeId)) {
                     EditableObject shape = targetSheet.getObjectById(shapeId);
                     if(shape != null) {
                        edit.addEdit(targetSheet.getShapeManager().removeObject(shape, 0));
                        hasComment = 1;
                        commentRemoved = true;
                     } else {
                        hasComment = 1;
                     }
                  } else {
                     hasComment = 0;
                  }
               } else {
                  hasComment = 0;
               }

               // The old target value's media or picture resources are released before the new
               // attribute replaces it.
               if(oldValue instanceof MediaObject) {
                  AutoShapeDefaults.releaseValue(oldValue);
               } else if(oldValue instanceof PictureObject) {
                  ((PictureObject)oldValue).clear(targetSheet.self(), 24, targetSheet.self().getSheetIndex());
                  targetSheet.clearCellObject(newRow, newColumn);
               }

               if(!plain) {
                  // Non-plain cells on the same sheet: unstyled ones are cloned with the flag set,
                  // and a missing attribute marks the copy incomplete. Styled ones move their
                  // comment to the new cell and are cloned only when the source allows formula
                  // copying.
                  if(sameSheet) {
                     if(!styled) {
                        if(attribute != null) {
                           attribute = (CellAttribute)((DoorsObject)attribute).clone(sourceSheet, -1, targetSheet, -1, 1342177280);
                        } else {
                           attribute = null;
                           complete = false;
                        }
                     } else {
                        int shapeId = attribute.getExtAttrValue(32716);
                        if(CellTextUtil.isValidIndex(shapeId)) {
                           EditableObject comment = targetSheet.getObjectById(shapeId);
                           if(comment != null && !targetSheet.getOwner().isReadOnly()) {
                              // The comment's old position is recorded before it is re-anchored to
                              // the new cell, laid out there and announced as changed.
                              edit.addEdit(new MoveCommentEdit(comment));
                              comment.setAdjust(newRow);
                              comment.setOldPoint(newColumn);
                              ((AutoShapeManager)targetSheet.getShapeManager()).layoutAtCell(targetSheet, newRow, newColumn, comment);
                              comment.fireChange(targetSheet.getOwner().getDocumentId(), targetSheet.self(), 49, shapeId, false, 0);
                           }
                        }

                        // Without formula copying, the original styled attribute object is written
                        // to the target as it is, and the copy counts as incomplete.
                        if(!copyFormula) {
                           complete = false;
                        } else {
                           attribute = (CellAttribute)attribute.clone(sourceSheet, -1, targetSheet, -1, 0, false);
                        }
                     }
                  } else if(attribute == null) {
                     attribute = null;
                     complete = false;
                  } else {
                     attribute = (CellAttribute)((DoorsObject)attribute).clone(sourceSheet, -1, targetSheet, -1, 1342177280);
                  }
               } else if(attribute == null) {
                  attribute = null;
               } else if((sameSheet && !copyFormula || !(attribute.getCellValue() instanceof ComposeElement)) && source.getBookName() == target.getBookName()) {
                  if(!copyFormula) {
                     complete = false;
                  } else {
                     attribute = (CellAttribute)((DoorsObject)attribute).clone(sourceSheet, -1, targetSheet, -1, 0);
                  }
               } else if(sourceDocument == null && clipBook == null) {
                  attribute = CellCache.getCell(attribute.getCellValue());
                  complete = false;
               } else {
                  attribute = (CellAttribute)((DoorsObject)attribute).clone(sourceSheet, -1, targetSheet, -1, 0);
               }

               // hasComment from the old target cell goes along with the new attribute, including
               // null attributes.
               targetSheet.setCellAttribute(newRow, newColumn, attribute, hasComment);
               Object newValue;
               if(attribute != null) {
                  newValue = attribute.getCellValue();
               } else {
                  newValue = null;
               }

               if(newValue != null && newValue instanceof ValueWrapper) {
                  ValueWrapper formula = (ValueWrapper)newValue;
                  // A shared formula is expanded into its own tokens at the source cell's
                  // position, and its cached value is kept. For example, a source cell at row 7,
                  // column 5, with shared width 4 and shared height 2, gets a row offset of 3 and
                  // a column offset of 3.
                  if(formula.getFormulaType() == 1) {
                     ObjectProperties shared = sourceSheet.getSharedFormulas()[formula.getIndex()];
                     Object value = formula.getValue();
                     ValueWrapper sharedFormula = shared.getShape();
                     int sourceCellColumn = column + sourceColumn;
                     int columnOffset = sourceCellColumn - shared.getHeight();
                     int sourceCellRow = row + sourceRow;
                     ValueWrapper copy = FormulaUtil.copyFormulaTokens(sharedFormula, columnOffset, sourceCellRow - shared.getWidth(), sourceSheet, sourceCellRow, sourceCellColumn, true);
                     newValue = copy;
                     copy.setValue(value);
                     targetSheet.setCellValue(newRow, newColumn, newValue);
                  }

                  // Across sheets, named references are rewritten for the target book and sheet.
                  // On the same sheet, only bits 0x8002 of the formula flag are kept.
                  if(!sameSheet) {
                     newValue = FormulaUtil.adjustNamedRefs(sourceBook, targetBook, newValue, onlyName, namePath, sourceSheetId, targetSheetId, sourceBookName == targetBookName);
                     targetSheet.setCellValue(newRow, newColumn, newValue);
                  } else {
                     ((Formula)newValue).formulaFlag &= 0x8002;
                  }
               }

               // A chart value re-applies its style data through the target document's saver so
               // that it is bound to the new location.
               if(newValue instanceof ChartObject) {
                  ChartObject chart = (ChartObject)newValue;
                  ShapeStyleAttr chartData = chart.getChartData();
                  if(chartData != null) {
                     chartData.applyStyle(targetSheet.getOwner().getDocumentSaver(), chart.getSheetData(), chart.getChartIndex(), 0, false, 0);
                  }
               }
            }
         }
      }

      // Across sheets, range-level data is copied once after the loop, except while the target
      // workbook is recovering.
      if(!sameSheet && !targetSheet.getWorkbook().isRecovering()) {
         edit.addEdit(RangeFiller.copyRange(source, target, true));
      }

      if(!targetSheet.getOwner().isReadOnly()) {
         ((AutoShapeManager)targetSheet.getShapeManager()).getShapeState().applyToAllRows();
      }

      // Flag 131072 is set on the target sheet only if a comment shape was deleted during the
      // copy.
      if(commentRemoved) {
         targetSheet.setFlags(131072L);
      }

      return complete;
   }

   /**
    * Rewrites every formula that refers to the source block so that it follows the move, using
    * moveRangeReferences. Cells inside a table found by the table function are skipped. It returns
    * old and new vectors of triples: reference, token array and flag. The old flag is always TRUE
    * and the new flag is formulaChanged. Only cells outside both the source and target blocks are
    * recorded.
    */
   public static Vector[] collectFormulas(CellObject source, CellObject target) {
      Vector oldEntries = new Vector<>();
      Vector newEntries = new Vector<>();
      CellRange sourceRange = (CellRange)source;
      int sourceRow = sourceRange.startRow;
      int sourceColumn = sourceRange.startColumn;
      int sourceEndRow = sourceRange.rowCount + sourceRow - 1;
      int sourceEndColumn = sourceRange.columnCount + sourceColumn - 1;
      CellRange targetRange = (CellRange)target;
      int targetRow = targetRange.startRow;
      int targetColumn = targetRange.startColumn;
      int targetEndRow = targetRange.rowCount + targetRow - 1;
      int targetEndColumn = targetRange.columnCount + targetColumn - 1;
      String bookName = source.getBookName();
      int sheetId = source.getSheetId();
      int targetSheetId = targetRange.sheetId;
      Vector<CellReference> references = FormulaDependency.findReferences(bookName, sheetId, sourceRow, sourceColumn, sourceEndRow, sourceEndColumn);
      int size = references.size();

      for(int i = 0; i < size; ++i) {
         CellReference reference = references.get(i);
         int row = reference.row;
         int column = reference.column;
         int sheetIndex = reference.sheet;
         // The formula's workbook is looked up by the reference's book name, so references from
         // other open workbooks are followed too.
         Workbook book = DocumentRegistry.findBinder(reference.bookName).getWorkBook();
         SheetView sheet = book.getSheet(sheetIndex);
         Object value = sheet.getCellValue(row, column);
         if(value instanceof ValueWrapper) {
            TableFunction function = (TableFunction)book.getFunction(10);
            if(function != null) {
               FilterDoor table = function.findTableAt(sheet, row, column, row, column);
               if(table != null && table.containsCell(row, column)) {
                  continue;
               }
            }

            ValueWrapper formula = (ValueWrapper)value;
            // A shared formula is expanded at this cell before it is adjusted, so the per-cell
            // tokens are the ones replaced.
            if(formula.getFormulaType() == 1) {
               ObjectProperties shared = sheet.getSharedFormulas()[formula.getIndex()];
               formula = FormulaUtil.copyFormulaTokens(shared.getShape(), column - shared.getHeight(), row - shared.getWidth(), sheet, row, column, true);
               value = formula;
            }

            formulaChanged = false;
            ValueWrapper updated = (ValueWrapper)FormulaUtil.moveRangeReferences(sourceRange, targetRange, value, book, sheet, false);
            Token[] oldTokens = formula.getTokenArray();
            Token[] newTokens = updated.getTokenArray();
            // An array formula gets the new tokens in every wrapper cell of its array range. This
            // happens between two recalcCell calls on the array's top-left cell, the first with
            // false and the second with true.
            if(formula.getFormulaType() == 2) {
               app.doors.CellRange arrayRange = emo.ss.model.SheetRangeHelper.getRange(sheet, formula.getIndex());
               int startRow = arrayRange.getStartRow();
               int startColumn = arrayRange.getStartColumn();
               int endRow = arrayRange.getEndRow();
               int endColumn = arrayRange.getEndColumn();
               RecalcEngine.recalcCell(sheet, startRow, startColumn, formula, false);

               for(int r = startRow; r <= endRow; ++r) {
                  for(int c = startColumn; c <= endColumn; ++c) {
                     Object cell = sheet.getCellValue(r, c);
                     if(cell instanceof ValueWrapper) {
                        ((ValueWrapper)cell).setTokenArray(newTokens);
                     }
                  }
               }

               RecalcEngine.recalcCell(sheet, startRow, startColumn, formula, true);
            } else {
               // A single formula is cleared first and then stored again with the replaced token
               // array.
               sheet.setCellValue(row, column, null);
               formula.setTokenArray(newTokens);
               sheet.setCellValue(row, column, formula);
            }

            if(formulaChanged) {
               FormulaRecalc.updateCell(sheet, row, column, formula);
            }

            // An entry is recorded only when the formula cell lies outside the source block and
            // outside the target block. For example, with the source at rows 2 to 4 of column 1
            // and the target at rows 10 to 12, a formula at row 3 is not recorded but one at row
            // 20 is.
            if((row < sourceRow || row > sourceEndRow || column < sourceColumn || column > sourceEndColumn || !bookName.equals(bookName) || targetSheetId != sheetId || !bookName.equals(book.getBookName()) || sheetId != sheet.getSheetIndex()) && (row < targetRow || row > targetEndRow || column < targetColumn || column > targetEndColumn || !bookName.equals(bookName) || targetSheetId != sheetId || !bookName.equals(book.getBookName()) || sheetId != sheet.getSheetIndex())) {
               oldEntries.add(reference);
               oldEntries.add(oldTokens);
               oldEntries.add(Boolean.TRUE);
               newEntries.add(reference.clone());
               newEntries.add(newTokens);
               newEntries.add(Boolean.valueOf(formulaChanged));
            }
         }
      }

      return new Vector[]{oldEntries, newEntries};
   }

   /**
    * Carries out the cell part of a move. It copies the contents, then moves the data: block by
    * block for a partial range, or as one whole-row or whole-column edit. After clearing the
    * source it rewrites formulas and refreshes links in both rectangles. If names changed it
    * recalculates whole books; otherwise it adjusts formula references. It returns the
    * target-reference vectors followed by the source-reference vectors.
    */
   private static Vector[] moveCells(ClipItem item, CellObject target, CompoundEdit edit, boolean namesChanged) {
      CellObject source = (CellObject)item.getOwner();
      boolean complete = copyCellContents(item, target, edit);
      CellRange sourceRange = (CellRange)source;
      // whole rows or whole columns are moved line by line
      if(sourceRange.columnCount != 16384 && sourceRange.rowCount != 1048576) {
         CellDataMover.moveData(source, target, false, false);
      } else {
         edit.addEdit(CellEditBuilder.buildMoveEdit(source, target)); // choice: buildMoveEdit is the whole-row/whole-column move edit (its body and Javadoc)
      }

      // The complete flag from the copy goes to clearSourceCells, which does not read it.
      clearSourceCells(source, target, edit, complete);
      if(target.getSheet() != source.getSheet()) {
         // The target sheet is refreshed only when it differs from the source sheet object.
         RecalcEngine.refreshSheet(target.getSheet(), false); // choice: fromEdit false for the moved-to sheet
      }

      // Formulas pointing into the target area are rewritten before those pointing at the source
      // block.
      Vector[] updates = collectFormulaUpdates(source, target);
      Vector[] formulas = collectFormulas(source, target);
      edit.addEdit(new FormulaRefreshEdit(target.getSheet(), target.getStartRow(), target.getStartColumn(), target.getStartRow() + target.getRowCount() - 1, target.getStartColumn() + target.getColumnCount() - 1, true));
      int startRow = target.getStartRow();
      int startColumn = target.getStartColumn();
      CellRange targetRange = (CellRange)target;
      LinkUtils.pasteLinksInRect(startRow, startColumn, targetRange.rowCount, targetRange.columnCount, target.getSheet());
      LinkUtils.pasteLinksInRect(source.getStartRow(), source.getStartColumn(), sourceRange.rowCount, sourceRange.columnCount, source.getSheet());
      Workbook targetBook = target.getWorkbook();
      // When a defined name changed, the whole target book is recalculated, and the source book as
      // well when its name reference differs. Otherwise only references from the source rectangle
      // to the target rectangle are adjusted.
      if(namesChanged) {
         FormulaRecalc.recalcBook(targetBook);
         if(target.getBookName() != source.getBookName()) {
            FormulaRecalc.recalcBook(source.getWorkbook());
         }
      } else {
         FormulaRecalc.adjustFormulaReference(targetBook, source.getSheet(), new app.doors.CellRange(source.getStartRow(), source.getStartColumn(), source.getStartRow() + source.getRowCount() - 1, source.getStartColumn() + source.getColumnCount() - 1), target.getSheet(), new app.doors.CellRange(target.getStartRow(), target.getStartColumn(), target.getStartRow() + target.getRowCount() - 1, target.getStartColumn() + target.getColumnCount() - 1));
      }

      return new Vector[]{updates[0], updates[1], formulas[0], formulas[1]};
   }

   /**
    * Rewrites formulas that refer to the part of the target block not covered by the source block,
    * using adjustRangeForMove. When computeDifference returns no parts, the whole target block is
    * searched instead. Unlike collectFormulas, every wrapper cell found is recorded, with no table
    * skip and no position test. The old entries hold cloned references.
    */
   public static Vector[] collectFormulaUpdates(CellObject source, CellObject target) {
      Vector oldEntries = new Vector<>();
      Vector newEntries = new Vector<>();
      CellRange targetRange = (CellRange)target;
      int targetRow = targetRange.startRow;
      int targetColumn = targetRange.startColumn;
      int targetEndRow = targetRange.rowCount + targetRow - 1;
      int targetEndColumn = targetRange.columnCount + targetColumn - 1;
      CellRange sourceRange = (CellRange)source;
      int sourceRow = sourceRange.startRow;
      int sourceColumn = sourceRange.startColumn;
      String bookName = targetRange.bookName;
      int sheetId = targetRange.sheetId;
      Vector references = new Vector<>();
      ae[] parts = SwingUtilities.computeDifference(new ae(targetRow, targetColumn, targetRange.rowCount, targetRange.columnCount), new ae(sourceRow, sourceColumn, sourceRange.rowCount, sourceRange.columnCount));
      // Each part from computeDifference is searched separately; references found in several parts
      // are all appended.
      if(parts.length != 0) {
         for(int i = 0; i < parts.length; ++i) {
            references.addAll(FormulaDependency.findReferences(bookName, sheetId, parts[i].a, parts[i].b, parts[i].a + parts[i].c - 1, parts[i].b + parts[i].d - 1));
         }
      } else {
         references.addAll(FormulaDependency.findReferences(bookName, sheetId, targetRow, targetColumn, targetEndRow, targetEndColumn));
      }

      int size = references.size();

      for(int i = 0; i < size; ++i) {
         CellReference reference = (CellReference)references.get(i);
         int row = reference.row;
         int column = reference.column;
         Workbook book = DocumentRegistry.findBinder(reference.bookName).getWorkBook();
         SheetView sheet = book.getSheet(reference.sheet);
         Object value = sheet.getCellValue(row, column);
         if(value instanceof ValueWrapper) {
            ValueWrapper formula = (ValueWrapper)value;
            if(formula.getFormulaType() == 1) {
               ObjectProperties shared = sheet.getSharedFormulas()[formula.getIndex()];
               formula = FormulaUtil.copyFormulaTokens(shared.getShape(), column - shared.getHeight(), row - shared.getWidth(), sheet, row, column, true);
               value = formula;
            }

            formulaChanged = false;
            ValueWrapper updated = (ValueWrapper)FormulaUtil.adjustRangeForMove(sourceRange, targetRange, value, book, sheet);
            Token[] oldTokens = formula.getTokenArray();
            Token[] newTokens = updated.getTokenArray();
            // Array formulas are updated across their whole range between two recalcCell calls;
            // single formulas are cleared and stored again, as in collectFormulas.
            if(formula.getFormulaType() == 2) {
               app.doors.CellRange arrayRange = emo.ss.model.SheetRangeHelper.getRange(sheet, formula.getIndex());
               int startRow = arrayRange.getStartRow();
               int startColumn = arrayRange.getStartColumn();
               int endRow = arrayRange.getEndRow();
               int endColumn = arrayRange.getEndColumn();
               RecalcEngine.recalcCell(sheet, startRow, startColumn, formula, false);

               for(int r = startRow; r <= endRow; ++r) {
                  for(int c = startColumn; c <= endColumn; ++c) {
                     Object cell = sheet.getCellValue(r, c);
                     if(cell instanceof ValueWrapper) {
                        ((ValueWrapper)cell).setTokenArray(newTokens);
                     }
                  }
               }

               RecalcEngine.recalcCell(sheet, startRow, startColumn, formula, true);
            } else {
               sheet.setCellValue(row, column, null);
               formula.setTokenArray(newTokens);
               sheet.setCellValue(row, column, formula);
            }

            // formulaChanged was reset before adjustRangeForMove, so here it reflects only this
            // cell's adjustment.
            if(formulaChanged) {
               FormulaRecalc.updateCell(sheet, row, column, formula);
            }

            oldEntries.add(reference.clone());
            oldEntries.add(oldTokens);
            oldEntries.add(Boolean.TRUE);
            newEntries.add(reference.clone());
            newEntries.add(newTokens);
            newEntries.add(Boolean.valueOf(formulaChanged));
         }
      }

      return new Vector[]{oldEntries, newEntries};
   }

   static void afterMove(CellObject source, CellObject target) {
   }

   /**
    * Rewrites the minimum and maximum formulas of every validation, on every sheet of every open
    * workbook, where they overlap the moved range. Each formula passes through adjustRangeForMove,
    * then adjustNamedRefs, then moveRangeReferences. A sheet gets a ValidationEdit and has its
    * validations set again once changed is true. The result is null when no documents are
    * registered, otherwise an ended edit.
    */
   static Edit updateValidations(CellObject source, CellObject target) {
      Vector<DoorsDocument> documents = DocumentRegistry.getAllDocuments();
      if(documents == null) {
         return null;
      }

      int size = documents.size();
      if(size == 0) {
         return null;
      }

      Workbook sourceBook = source.getWorkbook();
      Workbook targetBook = target.getWorkbook();
      String bookName = sourceBook.getBookName();
      String namePath = targetBook.getNamePath();
      boolean sameBook;
      if(sourceBook == targetBook) {
         sameBook = true;
      } else {
         sameBook = false;
      }

      CompoundEdit edit = new CompoundEdit();
      boolean changed = false;

      for(int i = 0; i < size; ++i) {
         Workbook book = documents.get(i).getWorkBook();
         if(book != null) {
            Vector<SheetView> sheets = book.getSheetVector();
            if(sheets != null && sheets.size() != 0) {
               int sheetCount = sheets.size();

               for(int j = 0; j < sheetCount; ++j) {
                  SheetView sheet = sheets.get(j);
                  Vector validations = sheet.getValidations();
                  if(validations != null) {
                     int count = validations.size();
                     if(count != 0) {
                        // The edit is built around the live validation vector before any matcher
                        // is changed.
                        ExtendEdit.ValidationEdit validationEdit = new ExtendEdit.ValidationEdit(sheet, validations, 0);

                        for(int k = 0; k < count; ++k) {
                           RangeMatcher matcher = ((ModelRun)validations.get(k)).getValidation();
                           Object value = matcher.getMinimum();
                           CellRange sourceRange = (CellRange)source;
                           CellRange targetRange = (CellRange)target;
                           if(FormulaUtil.overlapsFormulaRange(sourceRange, targetRange, value, book)) {
                              Object updated = FormulaUtil.moveRangeReferences(sourceRange, targetRange, FormulaUtil.adjustNamedRefs(sourceBook, book, FormulaUtil.adjustRangeForMove(sourceRange, targetRange, value, book, sheet), bookName, namePath, source.getSheetId(), sheet.getSheetIndex(), sameBook), book, sheet, false);
                              // A change is detected by object identity: changed is set when the
                              // adjusters return a different object from the one stored.
                              if(updated != matcher.getMinimum()) {
                                 changed = true;
                              }

                              matcher.setMinimum(updated);
                           }

                           Object secondValue = matcher.getMaximum();
                           if(FormulaUtil.overlapsFormulaRange(sourceRange, targetRange, secondValue, book)) {
                              Object updated = FormulaUtil.moveRangeReferences(sourceRange, targetRange, FormulaUtil.adjustNamedRefs(sourceBook, book, FormulaUtil.adjustRangeForMove(sourceRange, targetRange, secondValue, book, sheet), bookName, namePath, source.getSheetId(), sheet.getSheetIndex(), sameBook), book, sheet, false);
                              if(updated != matcher.getMaximum()) {
                                 changed = true;
                              }

                              matcher.setMaximum(updated);
                           }
                        }

                        if(changed) {
                           edit.addEdit(validationEdit);
                           sheet.setValidations(validations);
                        }
                     }
                  }
               }
            }
         }
      }

      edit.end();
      return edit;
   }

   /**
    * Rewrites defined names in every open workbook whose formula overlaps the moved range. Each
    * name is adjusted against the sheet numbered by its getCount value. The result is null when no
    * documents are registered or nothing changed. Otherwise it is one ended edit holding a
    * NamedRangeEdit for each book added once changed was set.
    */
   static Edit updateNamedRanges(CellObject source, CellObject target) {
      Vector<DoorsDocument> documents = DocumentRegistry.getAllDocuments();
      CompoundEdit edit = null;
      if(documents == null) {
         return null;
      }

      int size = documents.size();
      if(size == 0) {
         return null;
      }

      Workbook sourceBook = source.getWorkbook();
      Workbook targetBook = target.getWorkbook();
      String bookName = sourceBook.getBookName();
      String namePath = targetBook.getNamePath();
      boolean changed = false;

      for(int i = 0; i < size; ++i) {
         Workbook book = documents.get(i).getWorkBook();
         if(book != null) {
            Vector<DocumentStore> names = book.getNamedVector();
            if(names != null) {
               // A NamedRangeEdit is created for each book before its names are rewritten, but it
               // is added only when changed is true.
               NamedRangeEdit namedEdit = new NamedRangeEdit(book);
               int count = names.size();
               if(count != 0) {
                  for(int j = 0; j < count; ++j) {
                     DocumentStore definedName = names.get(j);
                     ValueWrapper header = definedName.getHeader();
                     CellRange sourceRange = (CellRange)source;
                     CellRange targetRange = (CellRange)target;
                     if(FormulaUtil.overlapsFormulaRange(sourceRange, targetRange, header, book)) {
                        Object updated = FormulaUtil.moveRangeReferences(sourceRange, targetRange, FormulaUtil.adjustNamedRefs(sourceBook, targetBook, FormulaUtil.adjustRangeForMove(sourceRange, targetRange, header, book, book.getSheet(definedName.getCount())), bookName, namePath, source.getSheetId(), target.getSheetId(), sourceBook == targetBook), book, book.getSheet(definedName.getCount()), false);
                        if(definedName.getData() != updated) {
                           changed = true;
                        }

                        ((DefinedName)definedName).setFormula((ValueWrapper)updated);
                     }
                  }
               }

               if(changed) {
                  if(edit == null) {
                     edit = new CompoundEdit();
                  }

                  edit.addEdit(namedEdit);
               }
            }
         }
      }

      if(edit != null) {
         edit.end();
      }

      return edit;
   }

   /**
    * Stretches the sheet's auto-status range when a same-sheet move carries its last row further
    * down. The move must keep the start column, the source columns must span the status columns,
    * and the source rows must contain the status end row. For example, with status columns 2 to 5
    * and end row 20, moving columns 1 to 6 at rows 15 to 25 to rows 18 to 30 sets the end row to
    * 30 and records 20.
    */
   static Edit extendRowRange(CellObject source, CellObject target) {
      SheetView sheet = source.getSheet();
      if(sheet != target.getSheet()) {
         return null;
      } else {
         AutoStatusHolder status = sheet.getAutoStatus();
         if(status == null) {
            return null;
         } else {
            int startColumn = source.getStartColumn();
            if(target.getStartColumn() == source.getStartColumn() && startColumn <= status.getStartCol() && startColumn + source.getColumnCount() - 1 >= status.getEndCol()) {
               int endRow = status.getEndRow();
               if(source.getStartRow() <= endRow && source.getStartRow() + source.getRowCount() - 1 >= endRow) {
                  int newEndRow = target.getStartRow() + target.getRowCount() - 1;
                  // Moves that end at or above the current end row never shrink it; null is
                  // returned instead.
                  if(newEndRow > endRow) {
                     status.setEndRow(newEndRow);
                     sheet.setAutoStatus(status);
                     return new RangeEndEdit(sheet, status, endRow);
                  }
               }
            }

            return null;
         }
      }
   }

   /**
    * Undo record for the auto-status end-row change. The same swap serves both undo and redo.
    */
   static class RangeEndEdit extends PasteResult {
      /**
       * The status object whose end row is toggled; it is the same instance the sheet holds.
       */
      AutoStatusHolder range;
      /**
       * The end row not currently in effect: the old value after the move, and the new value after
       * an undo.
       */
      int endRow;
      SheetView sheet;

      RangeEndEdit(SheetView sheet, AutoStatusHolder range, int endRow) {
         this.range = range;
         this.endRow = endRow;
         this.sheet = sheet;
      }

      /**
       * Exchanges the stored row with the current one and reapplies the status. For example, after
       * an extension from 20 to 30, undo sets 20 and stores 30, and redo sets 30 again.
       */
      private void swapEndRow() {
         int previous = this.endRow;
         this.endRow = this.range.getEndRow();
         this.range.setEndRow(previous);
         this.sheet.setAutoStatus(this.range);
      }

      @Override
      public boolean redo() {
         // The swap runs only when the base redo succeeds, so the stored row stays in step with
         // the edit's state.
         if(!super.redo()) {
            return false;
         } else {
            this.swapEndRow();
            return true;
         }
      }

      @Override
      public boolean undo() {
         // As with redo, a failed base undo leaves the end row untouched.
         if(!super.undo()) {
            return false;
         } else {
            this.swapEndRow();
            return true;
         }
      }
   }
}
