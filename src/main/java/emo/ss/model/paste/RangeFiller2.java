/*
 * Fills one or more selected cell ranges on every selected sheet with a single constant or
 * formula, optionally applies a style, and collects all changes into undoable edits.
 * pasteToSelection checks each unprotected sheet and range, checks memory and operation
 * permission, then calls fillRange once per sheet and range. fillRange wraps doFillRange with
 * change-tracking bookkeeping and link pasting. doFillRange records tracked changes, writes
 * constants or position-adjusted formula copies, skips the hidden cells of merged areas, then
 * recalculates and adjusts row heights. TrackChanges.addedCount and limitReached are static values
 * shared across calls; each fill resets them first and reads them afterwards.
 */
package emo.ss.model.paste;

import emo.book.model.CellAttribute;
import emo.book.model.ObjectProperties;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.doc.model.Paragraph;
import emo.commonkit.BookUndoManager;
import emo.commonkit.CellCache;
import emo.commonkit.CellTextUtil;
import emo.commonkit.EditUndoHelper;
import app.doors.CellRange;
import app.doors.CellRangeUtils;
import app.doors.DoorsObject;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.resource.measure.ChangeHistoryStrings;
import emo.ss.formula.FormulaFormatter;
import emo.ss.formula.FormulaUtil;
import emo.ss.recalc.FormulaRecalc;
import emo.ss.recalc.RecalcEngine;
import emo.ss.link.LinkUtils;
import emo.ss.model.RangeEditChecker;
import emo.ss.model.TrackChanges;
import emo.ss.model.data.DoorsSheetItem;
import emo.ss.model.data.FormulaRegion;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss1.cell.ActionFactory.RangeFormatUndo;
import emo.ss1.attr.AttrOps;
import emo.ss1.attr.RowHeightCalc;
import emo.ss1.attr.SheetRangeHelper;
import emo.sheet.data.Formula;
import emo.style.PictureObject;
import emo.style.TextStyle;
import emo.system.MessageDialog;

import java.util.Vector;

public class RangeFiller2 {
    /**
     * Adds one RangeFormatUndo per selection range so each range's formatting can be restored. A
     * null edit makes it return null at once, and a null selection adds nothing. Callers here
     * ignore the returned edit.
     */
    private static Edit addRangeEdits(SheetView mySheet, Vector<CellRange> selection, CompoundEdit edit) {
        int rangeCount;
        if (edit == null) {
            return null;
        }
        if (selection != null) {
            rangeCount = selection.size();
        } else {
            rangeCount = 0;
        }
        for (int n = 0; n < rangeCount; n++) {
            CellRange range = (CellRange)selection.get(n);
            int startRow = range.getStartRow(), startColumn = range.getStartColumn();
            int endRow = range.getEndRow(), endColumn = range.getEndColumn();

            edit.addEdit(new RangeFormatUndo(mySheet, startRow,
                    startColumn, endRow, endColumn));
        }
        return edit;
    }

    /**
     * Same as fillRangeWithUndo with dEdit false; the cursor cell becomes the anchor for formula
     * adjustment.
     */
    public static Edit fillRange(Workbook book, SheetView sheet, Object value, TextStyle style,
                                    int startRow, int startColumn, int endRow, int endColumn, int cursorRow, int cursorColumn) {
        return fillRangeWithUndo(book, sheet, value, style, startRow, startColumn, endRow, endColumn, cursorRow, cursorColumn, false);
    }

    public static Edit fillRangeWithUndo(Workbook book, SheetView sheet, Object value, TextStyle style,
                                    int startRow, int startColumn, int endRow, int endColumn, int cursorRow, int cursorColumn,
                                    boolean dEdit) {
        CompoundEdit edit = new CompoundEdit();
        // Both shared counters are cleared before the fill so that TrackRangeEdit receives only
        // the number of change records this call added. They are cleared again at the end so the
        // next fill starts from zero.
        TrackChanges.addedCount=0;
        TrackChanges.limitReached=false;
        edit.addEdit(doFillRange(book,sheet,value,style,startRow,startColumn,endRow,endColumn,cursorRow,cursorColumn,true,dEdit));
        edit.addEdit(new TrackChanges.TrackRangeEdit(book,TrackChanges.addedCount));

        // The size is passed as counts rather than end indexes: rows 3..5 and columns 2..2 give a
        // 3 by 1 rectangle.
        LinkUtils.pasteLinksInRect(startRow, startColumn, (endRow-startRow+1), (endColumn-startColumn+1),sheet);

        // Closing the compound edit stops later edits from joining it, so undoing it reverts only
        // this fill.
        edit.end();
        TrackChanges.addedCount=0;
        return edit;
    }

    /**
     * rowB and columnB are the anchor cell that formula copies are offset from. The method returns
     * null unless returnEdit is true. In that case it returns only the row-height and shape-state
     * edits; cell values reach the undo history through other paths.
     */
    public static Edit doFillRange(Workbook book, SheetView sheet, Object value, TextStyle style, int startRow, int startColumn,
                                     int endRow, int endColumn,  int rowB, int columnB, boolean returnEdit,  boolean dEdit) {

        ObjectProperties        t_data          = null;
        CellAttribute          cell            = null;
        int                     i               = 0;
        int                     j               = 0;
        Vector<CellRange>                selectVector =  null;

        CompoundEdit edit = null;

        // Any ValueWrapper is handled as a formula. Every other value goes through the constant
        // path, which writes the same value to every cell.
        boolean isFunctionVal = value instanceof ValueWrapper;
        boolean trackChanges = SheetRangeHelper.isUnitEnabled(book);
        Object[][] oldValues=null;

        // With tracking on, a constant is logged before writing because its new value is already
        // known. A formula only saves the old values here and is logged after the fill, once its
        // results exist. oldValues is indexed relative to the range start: cell (12,3) in a range
        // starting at (10,2) lands in [2][1].
        if(trackChanges) {
            if(isFunctionVal) {
                oldValues = new Object[endRow-startRow+1][endColumn-startColumn+1];
            }

            for (int r = endRow; r >= startRow; r--)
                for (int c = endColumn; c >= startColumn; c--){
                    if(isFunctionVal) {
                        oldValues[r-startRow][c-startColumn] = sheet.getCellValue(r,c);
                    } else {
                        // After the tracking limit is hit, the remaining cells get no change
                        // records.
                        if(TrackChanges.limitReached) continue;
                        DoorsSheetItem item = new DoorsSheetItem(ChangeHistoryStrings.cellChange, sheet.getSheetIndex(), sheet.getCellValue(r,c), value, r, c, book);
                        int index=TrackChanges.addTrackObject(book,item);
                        // A negative index means the record was not stored, so the cell gets no
                        // link to it.
                        if(index>=0)
                            sheet.setExtAttr(r,c, 16249,index);
                    }
                }
        }

        // 获得选区类型
        int selectionType= CellTextUtil.getSelectionType(startRow, startColumn, endRow, endColumn);
        // 范围总大小
        int handledCount = (startRow == endRow ? 1 : endRow - startRow +1)*
                (startColumn == endColumn ? 1 : endColumn - startColumn + 1);
        // 超过五个格子且不是常量
        if(handledCount>5 && isFunctionVal){
            // A formula filled into more than five cells is stored once as a shared FormulaRegion
            // anchored at rowB/columnB. Each cell later receives a clone of the region's bounds
            // instead of its own adjusted formula. A 2 by 3 range (6 cells) takes this path; a 1
            // by 5 range does not.
            ValueWrapper wrapper = (ValueWrapper) ((DoorsObject)value).clone();
            // The clone is stamped with the sheet's current calc version before the region is
            // built and recalculated.
            wrapper.setRecalculated(sheet.getCalcVersion());
            ObjectProperties doorsItem = new FormulaRegion(
                                    sheet, rowB, columnB, startRow,
                                    startColumn, endRow, endColumn, wrapper);
            t_data = doorsItem;
            doorsItem.setHeight(sheet.addSharedFormula(doorsItem)); // choice: a new shared formula region is registered with addSharedFormula, as RangePaste2 does with its FormulaRegion
            RecalcEngine.recalcCell((emo.ss1.SheetView) sheet, startRow, startColumn, doorsItem, true);
        }

        // 填充的结尾的两个分支
        int tEndRow = (isFunctionVal) ? endRow : Math.min(sheet.getEndRowInColumns(startColumn, endColumn), endRow);
        // For constants, the written area is limited to the sheet's used extent. Rows stop at the
        // last used row in these columns and columns stop at the last used column in these rows.
        // Formulas keep the full range.
        int tEndColumn = (isFunctionVal) ? endColumn : Math.min(sheet.getLastColumn(startRow, endRow), endColumn);

        // 获得startColumn到endColumn列是否有缩进属性
        if (endRow == 1048575){
            // With endRow at this value, one column in the range with an indent column style is
            // enough to drop the row limit, so the full height gets values.
            for(int g=endColumn;g>=startColumn;g--){
                TextStyle ts=sheet.getColumnStyle(g);
                if(ts!= null && ts.indent){
                    tEndRow = endRow;
                    break;
                }
            }
        }
        // With endColumn at this value, the column limit is dropped.
        if (endColumn == 0x3fff){tEndColumn = 0x3fff;}

        // tStartRow splits the range for constants. Rows below it get only a shared cell
        // attribute, while rows from startRow to tStartRow get real values. Example: rows 0..99
        // with the last used row at 9 gives tStartRow 9, so rows 10..99 take the attribute loop.
        // For formulas tStartRow equals endRow.
        int tStartRow = Math.max(startRow, tEndRow);
        int tStartColumn = Math.max(startColumn, tEndColumn);

        // 改变格式
        if(style!=null) {
            // The style covers the whole requested range, including rows that the value loops will
            // skip.
            AttrOps.applyAttrToRange(book,sheet,startRow,startColumn,endRow,endColumn,style,3072);
        }

        // 常量的填充
        if(!isFunctionVal) {
            for (i = endRow; i > tStartRow; i--) {
                // 行隐藏并锁定的不刷格式
                if (SheetRangeHelper.isLockedAt(sheet, i)){
                    continue;
                }
                for (j = endColumn; j >= startColumn; j--) {
                    // The attribute is built once, lazily. It comes from the range's bottom-right
                    // cell when that cell exists, otherwise from CellCache. That same object is
                    // then set on every cell below tStartRow.
                    if (cell == null) {
                        CellAttribute fillCell = sheet.getCell(endRow, endColumn);//范围结尾的单元格
                        if ( fillCell != null) {
                            cell = fillCell.setCellValue(value);
                        } else {
                            cell = CellCache.getCell(value);
                        }
                    }
                    sheet.setCellAttribute(i,j,cell,1026);
                }
            }
        }

        Vector<CellRange> ranges;
        // 获取合并区域
        if ((ranges = sheet.getMergedRanges()) != null) {
            int numAreas = ranges.size();
            selectVector = new Vector<CellRange>(numAreas * 4 / 3 + 1);
            for (int n = 0; n < numAreas; n++) {
                CellRange range = (CellRange) ranges.get(n);
                int curStartRow = range.getStartRow(),
                curEndRow = range.getEndRow();
                int curStartColumn = range.getStartColumn(),
                curEndColumn = range.getEndColumn();
                // Only merged areas that overlap rows startRow..tStartRow and the column span are
                // kept. The loop below uses them to skip covered cells.
                if ((curStartRow <= tStartRow && curEndRow >= startRow) &&
                                                    (curStartColumn <= endColumn &&
                                                                curEndColumn >= startColumn)){
                    selectVector.add(range);
                }
            }
        }

        // 这里继续处理格式的填充
        ValueWrapper vw = null;
        // The shared region's bounds are read once; each cell later takes its own clone.
        if (t_data != null)
            vw = t_data.getBounds();

        for (i = tStartRow; i >= startRow; i--) {
            // 行隐藏并锁定的不刷格式
            if (SheetRangeHelper.isLockedAt(sheet, i))
                continue;
            for (j = endColumn; j >= startColumn; j--) {
                // 跳过合并区域中非左上角的单元格
                if (selectVector != null) {
                    boolean selection = false;
                    int rc = selectVector.size() - 1;
                    // Rows are walked bottom-up, so a merged area starting below row i can never
                    // cover this row or any later one and is removed. A covered cell other than
                    // the area's top-left is skipped. For a merge over rows 3..4 and columns 2..3,
                    // only (3,2) is filled.
                    for (; rc >= 0; rc--) {
                        CellRange range = selectVector.get(rc);
                        if (range.getStartRow() > i) {
                            selectVector.remove(rc);
                            continue;
                        }
                        if (range.contains(i, j) && (i != range.getStartRow() || j != range.getStartColumn())) {
                            selection = true;
                            break;
                        }
                    }
                    if (selection)
                        continue;
                }
                // 文本值采用普通赋值
                if (!isFunctionVal)
                    replaceCell(sheet, i, j, value, 1026);
                // 运算结果采用里特性同步到新位置
                else {
                    Object tval;
                    if (t_data != null) {
                        // Each cell needs its own clone so later edits to one cell do not affect
                        // the others.
                        tval=vw.clone();
                    }
                    else {
                        // The source formula is shifted by the cell's offset from the anchor. With
                        // the anchor at (3,2), cell (5,2) gets a row offset of 2 and a column
                        // offset of 0.
                        tval = (ValueWrapper) FormulaUtil.adjustFormulaTokens(book, book, (ValueWrapper)value, sheet, null,
                                                                rowB, columnB, i - rowB, j - columnB, false);
                    }
                    replaceCell(sheet, i, j, tval, 1026);
                }// if is formula
            }// for j
        }// for i

        if(SheetRangeHelper.isUnitEnabled(book) && isFunctionVal) {
            // Each formula cell is logged here with the old value saved earlier and the newly
            // computed value, under the same limit as constants.
            for (int r = endRow; r >= startRow; r--)
                for (int c = endColumn; c >= startColumn; c--){
                    if(TrackChanges.limitReached) continue;
                    DoorsSheetItem item = new DoorsSheetItem(ChangeHistoryStrings.cellChange, sheet.getSheetIndex(), oldValues[r-startRow][c-startColumn], sheet.getCellValue(r,c), r, c, book);
                    int index=TrackChanges.addTrackObject(book,item);
                    if(index>=0)
                        sheet.setExtAttr(r,c, 16249,index);
                }
        }

        // 刷内容刷完了~重新计算
        FormulaRecalc.recalcSheetRange(book, sheet, startRow, startColumn,
                endRow, endColumn, isFunctionVal? true : false);

        // 行高调整的撤销编辑
        CompoundEdit extraEdit = new CompoundEdit();
        // The row-height edit is always added. Number values add a second height pass, whose edit
        // is kept as well.
        Edit rowHeightEdit = RowHeightCalc.applyRowHeightOp(sheet,
                    startRow, startColumn, endRow, endColumn, selectionType, rowB, columnB) ;
        extraEdit.addEdit(rowHeightEdit);
        if(value instanceof Number){
            extraEdit.addEdit(RowHeightCalc.applyRowHeightOpEx(sheet,
                    startRow, startColumn, endRow, endColumn, selectionType, rowB, columnB));
        }

        // 图形状态添加到Edit
        if (!book.isRecovering()) {
            // Shape state is captured only when the book is not recovering.
            AutoShapeManager lShapeManager = (AutoShapeManager) sheet.getShapeManager();
            extraEdit.addEdit(lShapeManager.getShapeState().createEdit());
        }

        // When returnEdit is false, the row-height and shape edits are built but not returned.
        if(returnEdit){
            extraEdit.end();
            edit = extraEdit;
        }
        // The large flag is set only while tracking is enabled; the second flag is set on every
        // fill.
        if(SheetRangeHelper.isUnitEnabled(book)) sheet.markChanged(549755813888L);
        sheet.markChanged(2L);
        return edit;
    }

    /**
     * A picture held in the old cell is cleared before the new value overwrites it.
     */
    private static void replaceCell(SheetView sheet,int row,int column,Object value,int bit){
        Object oldCell=sheet.getCellValue(row, column);
        // 范围中有单元格中有图片
        if (oldCell instanceof PictureObject)
            ((PictureObject) oldCell).clear(sheet.self(), 24, sheet.self().getSheetIndex()); // choice: the sheet record, as RangeMover clears a replaced picture
        sheet.setCellValue2(row, column, value, bit);
    }

    // 单元格总数乘以工作表数未达到上限时返回true
    public static boolean isWithinCellLimit(int num, Vector<CellRange> vc, boolean useSmallLimit){
        // Sums rowCount*columnCount over all ranges and multiplies by num, usually the sheet
        // count. The result is false once the total reaches 10000 under the small limit, or
        // 1310720 otherwise. Two 10x10 ranges on 3 sheets give 600, which is true under either
        // limit.
        int size=vc.size();
        int total=0;
        boolean b=true;
        for(int i=size-1;i>=0;i--){
            CellRange cr=vc.get(i);
            total+=cr.getRowCount()*cr.getColumnCount();
        }
        total*=num;
        if(total>=(useSmallLimit?10000:1310720)) b=false;
        return b;
    }

    /**
     * Returns true after a successful fill, and also after a failed range check once the edit has
     * been undone and a message shown. Returns false for a blocked anchor formula, too little
     * memory, or a refused operation. The book's reset flag is turned off for the whole call and
     * restored in finally.
     */
    public static boolean pasteToSelection(Workbook book, int rowB, int columnB, Object value, TextStyle style, String tip, CompoundEdit compoundEdit) {
        ValueWrapper vw;
        int i=0;
        boolean re=book.getResetFlag();
        book.resetFlag(false);
        try {
            // Mask 4 is added to the caller's style object before anything is checked, so the mask
            // stays on it even if the paste is refused.
            if (style != null) {
                style.addMask((byte) 4);
            }
            if( compoundEdit == null) {
                compoundEdit = new CompoundEdit();
                }
            SheetView selfSheet = book.getSheet();
            Vector<Integer>selectSheetID = book.getSelectSheetID();
            Vector<CellRange>selectVector =book.getSelectVector();
            int selectVectorLen = selectVector.size();

            StringBuffer selectArea = new StringBuffer();
            selectArea.append(CellRangeUtils.packCodeString(book.getLibSet().indexOf(style))).append((char)rowB).append((char)columnB);
            new String(selectArea);
            int sl = selectSheetID.size();

            for(i=0;i<sl;i++){
                SheetView spreadSheet = book.getSheet(((Integer)selectSheetID.get(i))
                        .intValue());
                if(!spreadSheet.isProtected())
                {
                    // With an array value, sheet position i uses element i, so the array needs at
                    // least one element per selected sheet.
                    if(value instanceof ValueWrapper){
                        vw = (ValueWrapper)value;
                        vw.getTokenArray();
                    }
                    // 数组类型生成Token
                    else if(value instanceof ValueWrapper[]){
                        vw = ((ValueWrapper[])value)[i];
                        vw.getTokenArray();
                    }
                    CellRange range = null;
                    // Each range is checked on this sheet. The first failure closes and undoes
                    // whatever compoundEdit already held, then shows the returned message.
                    for (int j = selectVector.size() - 1; j >= 0; --j) {
                        range = (CellRange) selectVector.get(j);
                        emo.ss.model.paste.CellRange dest = new emo.ss.model.paste.CellRange(book, spreadSheet, range.getStartRow(), range.getStartColumn(),
                            range.getEndRow(), range.getEndColumn()); // choice: the paste CellRange (book, sheet, r1, c1, r2, c2) answers checkAction with CORRECT
                        String msg = dest.checkAction((byte) -1);
                        if (msg != "CORRECT") {
                            compoundEdit.end();
                            compoundEdit.undo();
                            MessageDialog.showOnUiThread(msg);
                            return true;
                        }
                    }
                    // 目标单元格为特定类型的公式时提示并退出
                    if(SheetRangeHelper.isUnitEnabled(book)){
                        // Only the anchor cell is inspected, and only while tracking is enabled.
                        Object selectionObj=spreadSheet.getCellValue(rowB,columnB);
                        if(selectionObj instanceof ValueWrapper && ((ValueWrapper)selectionObj).getFormulaType()==2){
                            MessageDialog.showOnUiThread("w10203");
                            return false;
                        }
                    }
                }
            }

            CellRange[] selectArr = new CellRange[selectVector.size()];
            selectVector.toArray(selectArr);

            // The memory check runs once for all ranges and selected sheets together.
            boolean isEnough = CellTextUtil.hasEnoughMemory(selectSheetID.size(), selectArr, true);
            if (isEnough) {
                SheetView[] selectedSheets = book.getSelectSheets();
                // canOperate returning null means the operation is allowed on every selected sheet
                // and range.
                if ( book.canOperate( selectedSheets, selectArr, 20, 0) == null ) {
                    // The RangeEditChecker edit and the paired fireFunChanged calls (true here,
                    // false after the loop) mark the start and end of the fill inside the compound
                    // edit.
                    compoundEdit.addEdit(RangeEditChecker.createEdit(book, 0));//fire compound edit added start
                        book.fireFunChanged( selectedSheets, selectArr, value, 20, true, compoundEdit);
                        // Sheets run in reverse order, but i still picks the matching element of
                        // an array value.
                        for (i = sl - 1; i >= 0; i--) {
                        SheetView spreadSheet = book.getSheet(((Integer)selectSheetID.get(i))
                                                .intValue());
                        // 范围没有保护
                        if( !spreadSheet.isProtected()) {
                            // A format snapshot of each range is added before that range's fill
                            // edits.
                            addRangeEdits(spreadSheet,selectVector,compoundEdit);
                            for (int j = 0; j < selectVectorLen; j++) {
                                CellRange range = (CellRange) selectVector.get(j);
                                int sr = range.getStartRow(), er = range.getEndRow();
                                int sc = range.getStartColumn(), ec = range.getEndColumn();
                                Object cacheValue=value;
                                if(value instanceof ValueWrapper[]){
                                    cacheValue=((ValueWrapper[])value)[i];
                                }
                                compoundEdit.addEdit(RangeFiller2.fillRange(book, spreadSheet,cacheValue, style, sr, sc, er, ec, rowB, columnB));
                            }
                        }
                    }
                        book.fireFunChanged(book.getSelectSheets(), selectArr, null, 20, false, compoundEdit);//fire compound edit added stop
                    compoundEdit.end();
                    Object p = value;
                        // 公式
                    if(p instanceof Formula) {
                        p = FormulaFormatter.formatFormula((Formula)p, selfSheet, rowB, columnB);
                    }
                    // 段落
                    if(p instanceof Paragraph) {
                        CellTextUtil.deepClone((Paragraph)p);
                    }

                    // The whole compound edit becomes one undo step, described by tip and the
                    // selection.
                    EditUndoHelper.recordEdit(compoundEdit, book, BookUndoManager.describeSelectionEdit(tip, selectVector, 0));
                    AutoShapeDefaults.reset(); // the twin range fill WorkBook.setValueAt ends the copy state with AutoShapeDefaults.reset() right after recording the describeSelectionEdit undo
                    // The selected ranges' style is applied only while the main control's state is
                    // nonzero.
                    if (book.getSsMainControl().getState() != 0) {
                        book.getSsMainControl().applyStyle(selectVector,selfSheet); // choice: the first-commit SheetController's one (Vector, sheet) member; its body refreshes the input bar's figures for the selected ranges
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }finally{
            // Runs on every exit, including early returns, so the caller's reset flag is never
            // left off.
            book.resetFlag(re);
        }
        return true;
    }
}
