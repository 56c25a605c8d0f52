/*
 * Rewrites a sheet's list of validation runs when an area is cut out of them or when rows or
 * columns are removed or inserted. applyValidationEdit, addRange and shiftAllRanges cut an area
 * out of each overlapping run by replacing the run with the rectangles left over. Each piece
 * carries a copy of the rule whose formulas shiftValidation offsets by the piece's distance from
 * the old corner. The private shrink, grow and widen helpers change one run's rows or columns in
 * place. The public shift, grow and widen methods apply them to every run, or only to runs inside
 * a band, and return a new Vector of the same run objects in reverse order.
 */
package emo.ss.model;

import com.android.a.a.ae;
import com.javax.swing.SwingUtilities;

import emo.doors.undo.Edit;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.ss.formula.FormulaUtil;
import emo.ss.model.undo.ExtendEdit;

import java.util.Vector;

/*
 * 此类包含一些数据有效性使用的通用功能
 */
public class RangeEdits
{
     
    /**
     * 从已有的数据有效性中去掉与当前操作区域重叠的部分，并生成对应的edit
     * @param left 当前操作区域的左边界
     * @param top 当前操作区域的上边界
     * @param width 当前操作区域的宽度
     * @param height 当前操作区域的高度
     * @param sheet 所在的表
     * @return 有效性有改动时返回edit，否则返回null
     */
     public static Edit applyValidationEdit(int left, int top, 
         int width, int height, SheetView sheet){
         Vector validations = sheet.getValidations();
         if(validations == null || validations.size() == 0){
             return null;
         }
         // The edit is built before any change and is returned only if at least one run was
         // replaced.
         Edit edit = new ExtendEdit.ValidationEdit(sheet, validations, 0);
         boolean flag = false;
         // Walking from the end means the pieces appended below, and the removal of oldRun, never
         // disturb the indices still to be visited.
         for(int i=validations.size() - 1; i >= 0; i--){
             ModelRun oldRun = (ModelRun)validations.elementAt(i);
             int j = oldRun.getLeft();
             int k = oldRun.getTop();
             // rangeHeight holds the column count and rangeWidth the row count. Both go to the ae
             // constructor in the same top, left, rows, columns order that ModelRun.toRectangle
             // uses.
             int rangeHeight = oldRun.getColumnCount();
             int rangeWidth = oldRun.getRowCount();
             ae old = new ae(k, j, rangeWidth, rangeHeight);
             ae incommon = new ae(top, left, height, width);
             if(old.contains(incommon)){
                 //当前操作区域包含于该有效性范围内
                 return null;
             }
             
             ae[] cut = SwingUtilities.computeDifference(old, incommon);
             // An empty difference for a run not inside the area is skipped unchanged. For a run
             // lying wholly in the area, a 1x1 run with an unshifted rule copy is kept only when
             // both share the same top-left cell. For example, old (2,2)-(4,4) with area
             // (2,2)-(5,5) leaves a single cell at (2,2).
             if(cut.length == 0){
                 if(!incommon.contains(old)){
                     continue;
                 }
                 if(j == left && k == top){
                     RangeMatcher newMatcher = shiftValidation((RangeMatcher)oldRun.getValidation().clone(),
                             left - j, top - k);
                     ModelRun newRun = new ModelRun(left, top, 1, 1, newMatcher);
                     validations.add(newRun);
                 }
             }else {
                 for(int m = 0; m < cut.length; m++){
                     ae cutRect = cut[m];
                     // Each leftover piece gets a rule copy shifted by its offset from the old
                     // top-left corner. For old left 2, top 3 and a piece at left 5, top 3, the
                     // offsets are 3 and 0.
                     RangeMatcher newMatcher = shiftValidation((RangeMatcher)oldRun.getValidation().clone(),
                             cutRect.b - j, cutRect.a - k);
                     ModelRun newRun = new ModelRun(cutRect.b, cutRect.a, cutRect.d, cutRect.c, newMatcher);
                     validations.add(newRun);
                 }
                 if(old.f(top, left)){
                     //原有效性范围包含当前操作区域的左上角时，为该位置生成一个新的有效性
                    RangeMatcher newMatcher = shiftValidation((RangeMatcher)oldRun.getValidation().clone(),
                            left - j, top - k);
                    ModelRun newRun = new ModelRun(left, top, 1, 1, newMatcher);
                    validations.add(newRun);
                 }
             }
             // Reached only for runs that lost cells. The original is dropped from the list, and
             // its rule and record rows are freed through release.
             validations.remove(oldRun);
             oldRun.release(sheet.getRecord());
             flag = true;
         }
         // The same Vector is stored back even when nothing changed.
         sheet.setValidations(validations);
         if(flag){
             return edit;
         }else {
             return null;
        }
    }
    
    /**
     * 由于位移而引起的数据有效性的改变，包括下面所引用的公式的改变
     * @param validation 原有效性
     * @param xOffset 位移的x分量
     * @param yOffset 位移的y分量
     * @return 位移后的有效性副本
     */
    public static RangeMatcher shiftValidation(RangeMatcher validation, int xOffset, int yOffset){
        // Reads the bounds from the given matcher, clones it again, and replaces only ValueWrapper
        // bounds with offset formulas. Plain values reach the copy through clone. The argument
        // itself is not modified here, and callers in this class already pass a clone.
        Object minimum = validation.getMinimum();
        Object maximum = validation.getMaximum();
        RangeMatcher newMatcher = (RangeMatcher)validation.clone();
        if(minimum != null && minimum instanceof ValueWrapper){
            newMatcher.setMinimum(FormulaUtil.offsetFormula((ValueWrapper)minimum, xOffset, yOffset));
        }
        if(maximum != null && maximum instanceof ValueWrapper){
            newMatcher.setMaximum(FormulaUtil.offsetFormula((ValueWrapper)maximum, xOffset, yOffset));
        }
        return newMatcher;
    }
    
    /**
     * 向上移动缩放有效性区域
     * @param from 删除的起始位置
     * @param to 删除的数量
     * @param run
     * @return 调整后的区域，区域被完全删除时返回null
     */
    private static ModelRun shrinkBefore(int from, int to, ModelRun run) {
        // Works on rows. from is the first removed row and end the last, so from 4 with to 3 gives
        // end 6. The run is changed in place.
        int end = from + to - 1;
        int top = run.getTop();
        int bottom = run.getBottom();
        int rowCount = bottom - top + 1;
        // For a run starting at or after from and ending after the deletion: it moves back by to,
        // or, if it starts inside the deletion, keeps only its columns after it. For example,
        // columns 6 to 10 become 5 to 7.
        if ((top >= from) && (bottom > end)) {
            if (top > end)
                run.setTop(top - to);
            else {
                run.setTop(from);
                run.setRowCount(bottom - end);
            }
            return run;
        }
        // A run lying wholly inside the removed rows is reported as deleted by returning null.
        if ((top >= from) && (bottom <= end))
            return null;
        // A run spanning the whole removal loses exactly to rows. With rows 4 to 6 removed, rows 2
        // to 10 become 2 to 7, and a run ending at end, such as 2 to 6, becomes 2 to 3.
        if ((top < from) && (bottom >= end)) {
            run.setRowCount(rowCount - to);
            return run;
        }
        // A run ending inside the removal is cut to end just before from: with rows 4 to 6
        // removed, rows 2 to 5 become 2 to 3. Runs wholly above from fall through unchanged.
        if ((top < from) && (bottom < end) && (bottom >= from))
            run.setRowCount(from - top);
        return run;
    }
    /**
     * 向上移动缩放有效性区域
     * @param sheet
     * @param from 删除的起始位置
     * @param to 删除的数量
     * @return
     */
    public static Vector shiftRowsUp(SheetView sheet, int from, int to)
    {
        // Returns null when the sheet has no list. Runs are taken last to first, so the result is
        // reversed. Runs that shrinkBefore deletes are left out and are not released here. The
        // others are the same objects, already changed.
        Vector result = new Vector();
        Vector validations = sheet.getValidations();
        if (validations == null)
            return null;
        int i = validations.size() - 1;
        while (i >= 0)
        {
            ModelRun run = (ModelRun) validations.elementAt(i);
            if (run != null) {
                run = shrinkBefore(from, to, run);
                if (run != null) {
                    result.add(run);
                }
            }
            i--;
        }
        return result;
    }
    
    /**
     * 只调整完全落在受影响区域内的有效性
     * @param sheet
     * @param toTop 删除的起始位置
     * @param top 受影响区域的起始位置
     * @param currentRowAxis 删除的数量
     * @param oldCount 受影响区域的大小
     * @return
     */
    public static Vector shiftRangeUp(SheetView sheet, int toTop, int top, int currentRowAxis, int oldCount)
    {
        Vector result = new Vector();
        // bottom closes the band of rows from top to top+oldCount-1; for top 3 and oldCount 5 the
        // band is rows 3 to 7. Only runs whose rows lie wholly in that band have their columns
        // shrunk by shrinkAfter, with toTop as the first removed column and currentRowAxis as the
        // count. The rest are kept as they are.
        int bottom = oldCount + top - 1;
        Vector validations = sheet.getValidations();
        if (validations == null)
            return null;
        int i = validations.size() - 1;
        while (i >= 0) {
            ModelRun run = (ModelRun) validations.elementAt(i);
            if (run != null) {
                if ((run.getTop() < top) || (run.getBottom() > bottom))
                    result.add(run);
                else {
                    run = shrinkAfter(toTop, currentRowAxis, run);
                    if (run != null)
                        result.add(run);
                }
            }
            i--;
        }
        return result;
    }
    
    public static Vector shiftAllRanges(Vector ranges, SheetView sheet, int left, int top,
            int folds, int bolds)
    {
        // Cuts the area at left, top with folds columns and bolds rows out of every run in ranges,
        // in place, and returns the same Vector. Going backwards keeps the pieces that
        // removeOverlap appends from being visited.
        int n = ranges.size();
        if (n == 0)
            return ranges;
        int i = n - 1;
        while (i >= 0) {
            ModelRun run = (ModelRun) ranges.elementAt(i);
            removeOverlap(ranges, sheet, run, left, top, folds, bolds);
            i--;
        }
        return ranges;
    }

    public static Vector addRange(Vector validations, SheetView sheet, ModelRun modelRun)
    {
        int n = validations.size();
        if (n == 0)
        {
            validations.addElement(modelRun);
            return validations;
        }
        // Every existing run first loses the cells of modelRun, and then modelRun is appended
        // last, so on those cells the new rule is the only one left. An empty list just receives
        // modelRun.
        int left = modelRun.getLeft();
        int top = modelRun.getTop();
        int folds = modelRun.getColumnCount();
        int bolds = modelRun.getRowCount();
        int i = n - 1;
        while (i >= 0)
        {
            ModelRun run = (ModelRun) validations.elementAt(i);
            removeOverlap(validations, sheet, run, left, top, folds, bolds);
            i--;
        }
        validations.addElement(modelRun);
        return validations;
    }

    private static void removeOverlap(Vector ranges, SheetView sheet, ModelRun modelRun, int left,
            int top, int folds, int bolds)
    {
        int mLeft = modelRun.getLeft();
        int mTop = modelRun.getTop();
        // mRight and mBottom hold the column and row counts, not edges.
        int mRight = modelRun.getColumnCount();
        int mBottom = modelRun.getRowCount();
        ae run = new ae(mTop, mLeft, mBottom, mRight);
        ae incommon = new ae(top, left, bolds, folds);
        ae[] cut = null;
        cut = SwingUtilities.computeDifference(run, incommon);
        int numOverlaps = cut.length;
        // An empty difference either leaves the run alone, unreleased, when the area does not
        // cover it, or removes the run when the area covers it whole.
        if (numOverlaps == 0)
        {
            if (!incommon.contains(run))
            {
                return;
            }
            ranges.remove(modelRun);
        }
        else
        {
            ranges.remove(modelRun);
            for (int i = 0; i < numOverlaps; i++)
            {
                ae cutRect = cut[i];
                // Pieces get rule copies offset by their distance from the old run's top-left
                // corner, as in applyValidationEdit.
                RangeMatcher newMatcher = shiftValidation((RangeMatcher)modelRun.getValidation().clone(),
                        cutRect.b - mLeft, cutRect.a - mTop);
                ModelRun newRun = new ModelRun(cutRect.b, cutRect.a, cutRect.d, cutRect.c, newMatcher);
                ranges.add(newRun);
            }
        }
        // Reached only when the run was removed from ranges, so its rule and record rows are
        // freed.
        modelRun.release(sheet.getRecord());
    }

    /**
     * 向左移动缩放有效性区域
     * @param from 删除的起始位置
     * @param to 删除的数量
     * @param run
     * @return 调整后的区域，区域被完全删除时返回null
     */
    private static ModelRun shrinkAfter(int from, int to, ModelRun run) {
        // The column counterpart of shrinkBefore, with the same four cases applied to left and
        // right.
        int end = from + to - 1;
        int left = run.getLeft();
        int right = run.getRight();
        int folds = right - left + 1;
        if ((left >= from) && (right > end)) {
            if (left > end)
                run.setLeft(left - to);
            else {
                run.setLeft(from);
                // setLeft first moves right along with left, but the count uses the old right.
                // With columns 4 to 6 removed, columns 5 to 10 become 4 to 7, the same result
                // shrinkBefore gives for rows.
                run.setColumnCount((right - to) - from + 1);
            }
            return run;
        }
        if ((left >= from) && (right <= end))
            return null;
        if ((left < from) && (right >= end)) {
            run.setColumnCount(folds - to);
            return run;
        }
        if ((left < from) && (right < end) && (right >= from))
            run.setColumnCount(from - left);
        return run;
    }

    public static Vector shiftRowsDown(SheetView sheet, int toLeft, int toRight)
    {
        // Applies shrinkAfter, so column spans change, with toLeft as the first removed column and
        // toRight as the count. Null, order and dropped runs behave as in shiftRowsUp.
        Vector result = new Vector();
        Vector validations = sheet.getValidations();
        if (validations == null)
            return null;
        int i = validations.size() - 1;
        while (i >= 0) {
            ModelRun run = (ModelRun) validations.elementAt(i);
            if (run != null) {
                run = shrinkAfter(toLeft, toRight, run);
                if (run != null)
                {
                    result.add(run);
                }
            }
            i--;
        }
        return result;
    }

    public static Vector shiftRangeDown(SheetView sheet, int left, int movedLeft, int currentFolds, int oldFold)
    {
        Vector result = new Vector();
        // end closes the column band from left to left+currentFolds-1. Runs wholly inside it have
        // their rows shrunk by shrinkBefore, starting at movedLeft for oldFold rows, and the rest
        // pass through unchanged.
        int end = currentFolds + left - 1;
        Vector validations = sheet.getValidations();
        if (validations == null)
            return null;
        int i = validations.size() - 1;
        while (i >= 0)
        {
            ModelRun run = (ModelRun) validations.elementAt(i);
            if (run != null) {
                if ((run.getLeft() < left) || (run.getRight() > end))
                    result.add(run);
                else {
                    run = shrinkBefore(movedLeft, oldFold, run);
                    if (run != null)
                        result.add(run);
                }
            }
            i--;
        }
        return result;
    }

    private static ModelRun growRange(int nRow, int nCount, ModelRun run) {
        // Works on rows and returns the run on every path, never null.
        int top = run.getTop();
        int bottom = run.getBottom();
        // A run starting above nRow grows by nCount when its bottom is at nRow-1 or lower, as long
        // as the new bottom stays within 16383. For example, rows 2 to 4 with two rows inserted at
        // 5 become 2 to 6.
        int rowCount = bottom - top + 1;
        // A run at or below nRow moves down by nCount, so 5 to 7 becomes 7 to 9 for nRow 5 and
        // nCount 2. If either new edge would pass 16383, the run stays where it is.
        if (top >= nRow) {
            top += nCount;
            bottom += nCount;
            if ((top > 16383) || (bottom > 16383))
                return run;
            run.setTop(top);
        } else if ((top < nRow) && (bottom >= nRow - 1) && (bottom + nCount <= 16383))
            run.setRowCount(rowCount + nCount);
        return run;
    }

    public static Vector growColumns(SheetView sheet, int nCol, int nCount)
    {
        // Passes nCol to growRange as the insertion index, so every run's row span is moved or
        // extended. Null, reversed order and in-place changes behave as in shiftRowsUp.
        Vector result = new Vector();
        Vector validations = sheet.getValidations();
        if (validations == null)
            return null;
        int i = validations.size() - 1;
        while (i >= 0)
        {
            ModelRun run = (ModelRun) validations.elementAt(i);
            if (run != null) {
                run = growRange(nCol, nCount, run);
                if (run != null)
                    result.add(run);
            }
            i--;
        }
        return result;
    }

    public static Vector growRangeIn(SheetView sheet, int left, int nCol, int columnCount, int nCount)
    {
        // end closes the column band from left to left+columnCount-1, and only runs wholly inside
        // it go through growRange. The rest are kept as they are.
        int end = columnCount + left - 1;
        Vector result = new Vector();
        Vector validations = sheet.getValidations();
        if (validations == null)
            return null;
        int i = validations.size() - 1;
        while (i >= 0) {
            ModelRun run = (ModelRun) validations.elementAt(i);
            if (run != null) {
                if ((run.getLeft() < left) || (run.getRight() > end))
                    result.add(run);
                else {
                    run = growRange(nCol, nCount, run);
                    if (run != null)
                        result.add(run);
                }
            }
            i--;
        }
        return result;
    }

    private static ModelRun widenRange(int from, int gap, ModelRun run) {
        // Column counterpart of growRange, with no upper limit.
        int left = run.getLeft();
        int right = run.getRight();
        int folds = right - left + 1;
        // A run starting at or after from moves right by gap and keeps its width: 6 to 8 becomes 8
        // to 10 for from 6 and gap 2. A run starting before from that ends at from-1 or later
        // widens by gap: 3 to 5 becomes 3 to 7. Runs further left return before setColumnCount.
        if (left >= from)
            run.setLeft(left + gap);
        else if ((left < from) && (right >= from - 1))
            folds += gap;
        else
            return run;
        run.setColumnCount(folds);
        return run;
    }

    public static Vector widenColumns(SheetView sheet, int from, int gap)
    {
        // Applies widenRange to every run. Null, reversed order and in-place changes behave as in
        // shiftRowsUp.
        Vector result = new Vector();
        Vector validations = sheet.getValidations();
        if (validations == null)
            return null;
        if (validations != null) {
            int i = validations.size() - 1;
            while (i >= 0) {
                ModelRun run = (ModelRun) validations.elementAt(i);
                if (run != null) {
                    run = widenRange(from, gap, run);
                    if (run != null)
                        result.add(run);
                }
                i--;
            }
        }
        return result;
    }

    public static Vector widenRangeIn(SheetView sheet, int columnFrom, int rowFrom, int gap, int rowCount)
    {
        Vector result = new Vector();
        Vector validations = sheet.getValidations();
        if (validations == null)
            return null;
        // rowEnd closes the row band from rowFrom to rowFrom+rowCount-1. Only runs whose rows lie
        // wholly inside it are widened at columnFrom.
        int rowEnd = rowCount + rowFrom - 1;
        int i = validations.size() - 1;
        while (i >= 0) {
            ModelRun run = (ModelRun) validations.elementAt(i);
            if (run != null) {
                if ((run.getTop() < rowFrom) || (run.getBottom() > rowEnd))
                    result.add(run);
                else {
                    run = widenRange(columnFrom, gap, run);
                    if (run != null)
                        result.add(run);
                }
            }
            i--;
        }
        return result;
    }
}
