package emo.ss.model.pivot2;

import emo.book.model.FilterBase;
import emo.book.model.PivotCell;
import emo.book.model.SheetDataProvider;
import app.doors.CellRange;
import app.doors.Disposable;
import emo.ss.model.pivot.ItemTable;
import emo.ss.model.pivot.PivotField;
import emo.ss.model.pivot.RowModel;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Walks the pivot cell tree level by level and evaluates one value per output cell. The recursion
 * shares rowIndex and colIndex as cursors into the output grid, and pairBuffer holds the source
 * column range of the cell being handled. Each loop therefore sets its own index from a cursor
 * after a recursive call instead of counting locally.
 */
public class BorderCalc implements Disposable, SheetDataProvider {
    private int rowIndex;

    private int colIndex;

    private Vector<Object> altDivisors;

    private PivotLayout arrayInfo;

    private CellRange bodyRange;

    private CellRange summaryRange;

    private int[][] valueGrid;

    private int activeIndex2;

    private int[] pairBuffer = new int[2];

    private int lastIndex = -1;

    private int overrideIndex = -1;

    private Vector<Vector> borderRows = new Vector<Vector>();

    BorderSpec owner;

    private RowModel model;

    private CellRange sourceRange;

    /**
     * Writes one cell per group when the layout is grouped, otherwise a single cell, advancing
     * colIndex each time. activeIndex2 selects the group during each call and is put back
     * afterwards so the caller's group survives.
     */
    private void emitRowRecords(PivotLayout layout, int depth, int top, int bottom, int value) {
        int groupCount;
        if (layout.isGrouped()) {
            groupCount = this.model.getCellList().getCount();

            int savedGroup = this.activeIndex2;
            for (int i = 0; i < groupCount; i++) {
                this.activeIndex2 = i;
                evaluateCell(this.rowIndex, this.colIndex++, depth, top,
                        0, layout.getCursor(), value);
            }
            this.activeIndex2 = savedGroup;

        } else {
            evaluateCell(this.rowIndex, this.colIndex++, depth, top,
                    0, layout.getCursor(), value);
        }
    }

    /**
     * Evaluates every leaf column under rowCells[from..to) at this level; col..lastEnd is the
     * parent's source column range. The loop index i moves in step with the shared colIndex
     * cursor, so a null slot still uses up one output column.
     */
    private void emitLeafCells(PivotLayout layout, int levelIndex, int from, int to,
                               int col, int lastEnd, int flag) {

        PivotCell[][] cellTree = layout.getPivotCell();
        if (cellTree == null)
            return;

        int treeDepth =cellTree.length;
        if (levelIndex >= treeDepth) {
            evaluateCell(rowIndex,colIndex,col,lastEnd,from,to,flag);
            colIndex++;
            return;
        } else {
            // Whether the lowest layers of row / column levels in the pivot table?
            boolean isBottom = levelIndex==(treeDepth-1);
            // A level also counts as the bottom when it is second to last and the last level is
            // the group level, since that group level adds no items of its own.
            isBottom =isBottom?
                    isBottom:levelIndex==(treeDepth-2)&&
                            layout.getGroupIndex()==(treeDepth-1);
            PivotField topField = null;
            FilterBase field = (FilterBase) this.model.getBottomItems().get(levelIndex);
            int topKey = 0;
            int topCount=0;
            if(field instanceof PivotField){
                topField = (PivotField) field;
                topKey = topField.getKey();
                if(!isBottom){
                    int[] ids;
                    if((ids=topField.getIds())!=null){
                        int groupNum = ids.length;
                        // topCount is the number of trailing subtotal columns inside a parent's
                        // span. It is subtracted from the span so the recursion stops before them,
                        // and the subtotal loop below handles them. With grouping below this
                        // level, each id repeats once per pinned cell: 2 ids and 3 pinned cells
                        // give 6.
                        if(layout.getGroupIndex()>levelIndex){
                            topCount = groupNum*model.getPinnedCells().size();
                        }else{
                            topCount = groupNum;
                        }
                    }
                }
            }
            PivotCell[] rowCells = cellTree[levelIndex];
            for (int i = from, c = col; i < to; ) {

                PivotCell current = rowCells[i];
                if (current == null) {
                    i++;
                    colIndex++;
                    continue;
                }

                // A merged cell descends into the next level over its span
                if(current.isMerged()){
                    activeIndex2 = current.getDataIndex();
                    emitLeafCells(layout, levelIndex + 1, i, i + current.getSpan(), c, lastEnd, flag);
                    // The recursion has moved colIndex past the merged span, so the loop resumes
                    // there rather than at i + span.
                    i = colIndex;
                    continue;
                }
                int savedLast = lastIndex;
                int start;
                int d;
                int next;
                // A total cell covers the whole parent column range
                if(current.isTotal()){
                    pairBuffer[0] = col;
                    pairBuffer[1] = lastEnd;
                    // next stays at c because a total takes up no source columns of its own, so
                    // the sibling after it starts at the same position.
                    updateTopmost(current.getTotalIndex());
                    start = col;
                    d = lastEnd;
                    next = c;
                }else{
                    int v;
                    // v is the number of source columns this item owns, starting at c. With c = 4
                    // and v = 3 the item covers 4..6 and the next sibling starts at 7.
                    v = compactValues(valueGrid, topKey,c, lastEnd, current.getDataIndex());
                    next = c + v;
                    d = next - 1;
                    pairBuffer[0] = c;
                    pairBuffer[1] = d;
                    // With no matching source columns, the cell is evaluated over the empty range
                    // 0..-1, and only one output column is used up.
                    if(v==0){
                        evaluateCellResult(rowIndex,colIndex,0,-1,from,to,flag,rowCells[colIndex].getItemIndex());
                        colIndex++;
                        i = colIndex;
                        c = next;
                        continue;
                    }
                    start = c;
                }
                if(isBottom || ((CellValue) current).enabled){
                    emitLeafCells(layout, levelIndex + 1, i, i + current.getSpan() - topCount,
                            start, d, flag);
                    // The subtotal loop below overwrites activeIndex2 and pairBuffer, so both are
                    // saved here and restored after it. This lets later siblings see the range of
                    // the item that was just processed.
                    int oldOverride = overrideIndex;
                    int oldIndex = activeIndex2;

                    // Subtotals of a grouped layout are evaluated with group 0.
                    activeIndex2 = arrayInfo.isGrouped()?0:activeIndex2;
                    int neighborFrom = pairBuffer[0];
                    int neighborTo = pairBuffer[1];
                    // Subtotal cells that follow on this level
                    while (colIndex < to) {
                        PivotCell sub = rowCells[colIndex];
                        if (sub == null || !(sub.isSubtotal()))
                            break;
                        pairBuffer[0] = start;
                        pairBuffer[1] = d;
                        evaluateCellResult(rowIndex, colIndex, start,d, from, to, flag, sub.getItemIndex());
                        colIndex++;
                    }
                    pairBuffer[0] = neighborFrom;
                    pairBuffer[1] = neighborTo;
                    activeIndex2 = oldIndex;

                    overrideIndex = oldOverride;
                    i = colIndex;
                    lastIndex = savedLast;
                }else{
                    // When grouping lies below this level, a non-expanded item still gets one
                    // output column per group, each evaluated with activeIndex2 set to that group.
                    if(layout.isGrouped()&&layout.getGroupIndex()>levelIndex){
                        int groupNum = this.model.getCellList().getCount();
                        for(int g=0;g<groupNum;g++){
                            activeIndex2 = g;
                            evaluateCell(rowIndex,colIndex, start, d, from, to, flag);
                            colIndex++;
                        }
                    }else{
                        evaluateCell(rowIndex,colIndex, start, d, from, to, flag);
                        colIndex++;
                    }
                    i=colIndex;
                    lastIndex = savedLast;
                }
                c = next;
            }
        }
    }

    /**
     * Same walk as emitLeafCells, but it only looks values up. collector.add(colIndex, val)
     * inserts at the position given by the cursor, so the collector must already hold at least
     * colIndex entries. If collector is null the values are dropped, but the cursor still
     * advances.
     */
    private void collectLeafValues(PivotLayout layout, int levelIndex, int from, int to,
                                   int col, int lastEnd, Vector<Object> collector) {

        PivotCell[][] cellTree = layout.getPivotCell();
        if (cellTree == null)
            return;

        int treeDepth = cellTree.length;
        if (levelIndex >= treeDepth) {
            Object val = lookupCellValue(valueGrid, col, lastEnd);

            if (collector != null) {
                collector.add(colIndex, val);
            }
            colIndex++;
            return;
        } else {

            // Whether the lowest layers of row / column levels in the pivot table?
            boolean isBottom = levelIndex==(treeDepth-1);
            isBottom =isBottom?
                    isBottom:levelIndex==(treeDepth-2)&&
                            layout.getGroupIndex()==(treeDepth-1);
            PivotField topField = null;
            FilterBase field = (FilterBase) this.model.getBottomItems().get(levelIndex);
            int topKey = 0;
            int topCount=0;
            if(field instanceof PivotField){
                topField = (PivotField) field;
                topKey = topField.getKey();
                if(!isBottom){
                    int[] ids;
                    if((ids=topField.getIds())!=null){
                        int groupNum = ids.length;
                        if(layout.getGroupIndex()>levelIndex){
                            topCount = groupNum*model.getPinnedCells().size();
                        }else{
                            topCount = groupNum;
                        }
                    }
                }
            }
            PivotCell[] rowCells = cellTree[levelIndex];

            for (int i = from, c = col; i < to; ) {

                PivotCell current = rowCells[i];
                if (current == null) {
                    i++;
                    colIndex++;
                    continue;
                }

                // A merged cell descends into the next level over its span
                if(current.isMerged()){
                    activeIndex2 = current.getDataIndex();
                    collectLeafValues(layout, levelIndex + 1, i, i + current.getSpan(), c, lastEnd, collector);
                    i = colIndex;
                }else{
                    int savedLast = lastIndex;
                    int start;
                    int d;
                    // A total cell covers the whole parent column range
                    if(current.isTotal()){
                        pairBuffer[0] = col;
                        pairBuffer[1] = lastEnd;
                        updateTopmost(current.getTotalIndex());
                        start = col;
                        d = lastEnd;
                    }else{
                        int v;
                        v = compactValues(valueGrid, topKey,c, lastEnd, current.getDataIndex());
                        int next = c + v;
                        d = next - 1;
                        pairBuffer[0] = c;
                        pairBuffer[1] = d;
                        if(v==0){
                            Object val = lookupCellValue(valueGrid, 0,-1);
                            if (collector != null) {
                                collector.add(colIndex, val);
                            }
                            i = colIndex + 1;
                            colIndex=i;
                            c = next;
                            continue;
                        }
                        start = c;
                        // c moves on here, before the recursion, so the bottom of the loop needs
                        // no update. A total leaves c unchanged.
                        c = next;
                    }
                    if (isBottom || ((CellValue) current).enabled){
                        collectLeafValues(layout, levelIndex + 1, i, i + current.getSpan() - topCount,
                                start, d, collector);
                        int oldOverride = overrideIndex;
                        int oldIndex = activeIndex2;

                        activeIndex2 = arrayInfo.isGrouped()?0:activeIndex2;
                        int neighborFrom = pairBuffer[0];
                        int neighborTo = pairBuffer[1];
                        // Subtotal cells that follow on this level
                        while (colIndex < to) {
                            PivotCell sub = rowCells[colIndex];
                            if (sub == null || !(sub.isSubtotal()))
                                break;

                            pairBuffer[0] = start;
                            pairBuffer[1] = d;

                            Object val = computeValue(valueGrid, start, d, sub.getItemIndex());
                            if (collector != null) {
                                collector.add(colIndex, val);
                            }

                            colIndex++;
                            if (rowCells.length > colIndex + 1) {
                                if (rowCells[colIndex + 1] == null) {
                                    activeIndex2 = activeIndex2;
                                }else{
                                    activeIndex2 = rowCells[colIndex+1].getGroupIndex();
                                }
                            }
                        }
                        pairBuffer[0] = neighborFrom;
                        pairBuffer[1] = neighborTo;
                        activeIndex2 = oldIndex;

                        overrideIndex = oldOverride;
                        i = colIndex;
                        lastIndex = savedLast;
                        // The subtotal loop has already set i and the cursors, so the remaining
                        // branch is skipped.
                        continue;
                    }
                    if(layout.isGrouped()&&layout.getGroupIndex()>levelIndex){
                        int groupNum = this.model.getCellList().getCount();

                        // The group loop changes activeIndex2, so it is saved and restored for the
                        // siblings that follow.
                        int tempIndex = activeIndex2;
                        for(int g=0;g<groupNum;g++){
                            activeIndex2 = g;
                            Object val = lookupCellValue(valueGrid, start, d);
                            if (collector != null) {
                                collector.add(colIndex, val);
                            }
                            colIndex++;
                        }
                        activeIndex2 = tempIndex;
                    }else{
                        Object val = lookupCellValue(valueGrid, start, d);
                        if (collector != null) {
                            collector.add(colIndex, val);
                        }
                        colIndex++;
                    }
                    i=colIndex;
                    lastIndex = savedLast;
                }
            }
        }
    }

    /**
     * Like emitLeafCells, but it stores each value in store at the colIndex position and builds a
     * tree of Vectors: every non-null cell adds its own child Vector to collector. Writing stops
     * as soon as colIndex reaches store.length, so a short store truncates the output without
     * error.
     */
    private void fillLeafArray(PivotLayout layout, int levelIndex, int from, int to,
                               int col, int lastEnd, Object[] store, Vector collector) {

        PivotCell[][] cellTree = layout.getPivotCell();
        if (colIndex>=store.length)
            return;
        // Without a cell tree, a single value is stored over the whole range. colIndex is not
        // advanced here.
        if (cellTree == null) {

            store[colIndex] = evaluateCell(rowIndex, colIndex, col, lastEnd, from, to, 0);
            collector.add(store[colIndex]);
            return;
        }

        int treeDepth = cellTree.length;
        if (levelIndex >= treeDepth) {

            store[colIndex] = evaluateCell(rowIndex,colIndex, col, lastEnd, from, to, 0);
            collector.add(store[colIndex]);
            colIndex++;
            return;
        } else {

            // Whether the lowest layers of row / column levels in the pivot table?
            boolean isBottom = levelIndex==(treeDepth-1);
            isBottom =isBottom?
                    isBottom:levelIndex==(treeDepth-2)&&
                            layout.getGroupIndex()==(treeDepth-1);
            PivotField topField = null;
            FilterBase field = (FilterBase) this.model.getBottomItems().get(levelIndex);
            int topKey = 0;
            int topCount=0;
            if(field instanceof PivotField){
                topField = (PivotField) field;
                topKey = topField.getKey();
                if(!isBottom){
                    int[] ids;
                    if((ids=topField.getIds())!=null){
                        int groupNum = ids.length;
                        if(layout.getGroupIndex()>levelIndex){
                            topCount = groupNum*model.getPinnedCells().size();
                        }else{
                            topCount = groupNum;
                        }
                    }
                }
            }

            PivotCell[] rowCells = cellTree[levelIndex];

            for (int i = from, c = col; i < to; ) {

                PivotCell current = rowCells[i];
                if (current == null) {
                    i++;
                    colIndex++;
                    continue;
                }
                Vector rv = new Vector();
                collector.add(rv);

                // A merged cell descends into the next level over its span
                if(current.isMerged()){
                    activeIndex2 = current.getDataIndex();
                    fillLeafArray(layout, levelIndex + 1, i, i + current.getSpan(), c, lastEnd, store, rv);

                    i = colIndex;
                    continue;
                }
                int savedLast = lastIndex;
                int start;
                int d;
                int next;
                if(current.isTotal()){
                    pairBuffer[0] = col;
                    pairBuffer[1] = lastEnd;
                    updateTopmost(current.getTotalIndex());
                    d = lastEnd;
                    next = c;
                    start = col;
                }else{
                    int v;
                    v = compactValues(valueGrid, topKey,c, lastEnd, current.getDataIndex());
                    next = c + v;
                    d = next - 1;
                    pairBuffer[0] = c;
                    pairBuffer[1] = d;
                    if (v == 0) {
                        // An item with no source columns still recurses so that its descendants
                        // get their slots. If the recursion used up no column (i still equals
                        // colIndex), one empty-range value is written for the item itself.
                        fillLeafArray(layout, levelIndex+1,i,i+current.getSpan()-topCount,c,d,store,rv);
                        if (i==colIndex) {
                            if (colIndex >= store.length) {
                                return;
                            }
                            store[colIndex] = evaluateCell(rowIndex, colIndex, 0, -1, from, to, 0);
                            rv.add(store[colIndex]);
                            colIndex++;
                        }
                        i = colIndex;
                        c = next;
                        continue;
                    }
                    start = c;
                }
                if (isBottom || ((CellValue) current).enabled) {
                    fillLeafArray(layout, levelIndex + 1, i, i + current.getSpan() - topCount,
                            start, d, store, rv);

                    int oldOverride = overrideIndex;

                    // Subtotal slots follow the children only when topCount > 0; fillHeaderRow
                    // fills them from the values gathered in rv.
                    if (topCount>0) {
                        fillHeaderRow(layout, levelIndex,store, rv);
                    }
                    overrideIndex = oldOverride;
                    i = colIndex;
                    lastIndex = savedLast;
                }else{
                    if(layout.isGrouped()&&layout.getGroupIndex()>levelIndex){
                        int groupNum = this.model.getCellList().getCount();
                        for(int g=0;g<groupNum;g++){
                            activeIndex2 = g;
                            if (colIndex>=store.length) {
                                return;
                            }
                            store[colIndex] = evaluateCell(rowIndex, colIndex, start, d, from, to, 0);
                            rv.add(store[colIndex]);
                            colIndex++;
                        }
                    }else{
                        if (colIndex>=store.length) {
                            return;
                        }
                        store[colIndex] = evaluateCell(rowIndex, colIndex, start, d, from, to, 0);
                        rv.add(store[colIndex]);
                        colIndex++;
                    }
                    i=colIndex;
                    lastIndex = savedLast;
                }
                c = next;
            }
        }
    }

    /**
     * Writes the subtotal values built from collector into store and onto the sheet. The sheet row
     * is offset by both range origins: rowIndex 2, summary start 5 and source start 10 give row
     * 17.
     */
    private void fillHeaderRow(PivotLayout layout, int levelIndex, Object[] store, Vector collector) {

        int currentRow = rowIndex+summaryRange.getStartRow()+sourceRange.getStartRow();

        if(layout.isGrouped()&&layout.getGroupIndex()>levelIndex){
            for(int g=0; g<this.model.getCellList().getCount(); g++){

                if (colIndex >= store.length)
                    return;
                // Grouping below this level gives one subtotal per group. sumValues receives how
                // many levels separate the group level from this one.
                store[colIndex] = sumValues(collector, layout.getGroupIndex()-levelIndex, g);

                int column = summaryRange.getStartColumn() + sourceRange.getStartColumn() + colIndex;
                // Writing stops once the absolute column passes 16383. colIndex is not advanced in
                // that case.
                if (column > 16383) {
                    return;
                }

                setCellValue(currentRow, column, store[colIndex]);
                colIndex++;
            }
            return;
        }

        if (colIndex >= store.length)
            return;
        store[colIndex] = sumValues(collector,-1,0);

        int column = summaryRange.getStartColumn() + sourceRange.getStartColumn() + colIndex;
        if (column > 16383) {
            return;
        }

        setCellValue(currentRow, column, store[colIndex]);
        colIndex++;
    }

    /**
     * Walks the row levels. rowIndex is the output row cursor, and the loop index i follows it
     * after each recursion or emitted row. Once every row level has been passed, the column side
     * is evaluated for one complete output row.
     */
    private void writeRecords(PivotLayout childLayout, PivotLayout parentLayout, int levelIndex,
                              int from, int to, int col, int lastEnd, boolean includeSubMain) {

        PivotCell[][] cellTree = childLayout.getPivotCell();
        if (cellTree == null)
            return;

        Vector<FilterBase> levelModels = this.model.getRowItems();

        if (levelIndex >= levelModels.size()) {

            // At this point the path is a complete row. colIndex restarts at 0 so the column walk
            // writes this row from its first column, and rowIndex then moves to the next row.
            this.altDivisors = computeAllColumns(parentLayout, col, lastEnd);
            this.colIndex = 0;
            emitLeafCells(parentLayout, 0, 0, parentLayout.getCursor(), col, lastEnd, 0);

            pairBuffer[0] = col;
            pairBuffer[1] = lastEnd;

            if(includeSubMain){
                emitRowRecords(parentLayout, col, lastEnd, levelIndex - 1, 0);
            }

            this.rowIndex++;
            return;
        }

        FilterBase field = levelModels.get(levelIndex);
        PivotField topField = field instanceof PivotField?(PivotField) field:null;

        int lastLevel = levelModels.size()-1;
        boolean isBottom = levelIndex==lastLevel;
        isBottom =isBottom?
                   isBottom:levelIndex==levelModels.size()-2 &&
                    childLayout.getGroupIndex()==lastLevel;
        // A frozen field that is not on the last level takes up one extra row after each of its
        // items.
        boolean isFrozen = topField!=null&&topField.isFrozen()&&levelIndex!=lastLevel;
        boolean isItemLevel = levelIndex==lastLevel || field instanceof ItemTable;
        boolean isShown;
        if (topField == null) {
            isShown = ((ItemTable) levelModels.get(levelIndex)).isSelectable(true);
        } else if (isItemLevel) {
            isShown = true;
        } else {
            isShown = topField.isSelectable();
        }

        // A hidden, sortable field with at most one id is collapsed. It does not list its ids as
        // separate rows, except when several groups share a grouped layout.
        boolean isCollapsed = topField!=null&&!isShown&&topField.isSortable()&&
                topField.getIds().length<=1&&!(this.model.getCellList().getCount()>1&&childLayout.isGrouped());

        if (topField == null) {
            ((ItemTable) levelModels.get(levelIndex)).isShown(true);
        } else if (!topField.isSelectable()) {
            topField.isShown();
        }
        // ids are the field's item rows written after each expanded item. The bottom level has
        // none.
        int[] ids = topField!=null&&!isBottom?topField.getIds():null;

        int topKey = topField!=null?topField.getKey():0;

        PivotCell[] rowCells = cellTree[levelIndex];

        int i = from;
        int c = col;
        while (i < to) {

            PivotCell current = rowCells[i];
            if (current == null) {
                i++;
                continue;
            }

            // A merged cell descends into the next level over its span
            if(current.isMerged()){

                // A hidden non-bottom field still takes up one row before its merged children.
                if(!isShown&&!isBottom){
                    this.rowIndex++;
                }

                activeIndex2 = current.getDataIndex();

                writeRecords(childLayout, parentLayout, levelIndex + 1, i, i + current.getSpan(), c, lastEnd, includeSubMain);

                // If the recursion did not move rowIndex, the row is advanced here so the loop
                // always makes progress.
                if(i==this.rowIndex){
                    this.rowIndex++;
                }

                i = this.rowIndex;
                continue;
            }

            int savedLast = lastIndex;
            int next;
            int b1;

            // A total cell covers the whole parent column range
            if(current.isTotal()){
                pairBuffer[0] = col;
                pairBuffer[1] = lastEnd;
                updateTopmost(current.getTotalIndex());
                c = col;
                next = c;
                b1 = lastEnd;
            }else{
                int v = compactValues(valueGrid, topKey,c, lastEnd, current.getDataIndex());
                // On an item level with no source columns, one empty-range block is written and a
                // single row is used up.
                if(v==0&&isItemLevel){
                        computeBlock(current.getItemIndex(), parentLayout, includeSubMain, 0, -1, levelIndex, 0);
                        i = this.rowIndex+1;
                        this.rowIndex=i;
                        continue;
                }
                next = c+v;
                b1 = next-1;
                pairBuffer[0] = c;
                pairBuffer[1] = b1;
            }

            if(isBottom || ((CellValue) current).enabled) {

                // A hidden field takes up one row ahead of its children, and a collapsed field
                // with exactly one id fills that row with the value of that id.
                if(!isShown){
                    if(isCollapsed&&ids!=null&&ids.length==1){
                       computeBlock(ids[0],parentLayout,includeSubMain,c,b1,levelIndex,0);
                    }
                    this.rowIndex++;
                }

                writeRecords(childLayout, parentLayout, levelIndex + 1, i, i + current.getSpan(), c, b1, includeSubMain);

                // Restore the parent's column range
                pairBuffer[0] = col;
                pairBuffer[1] = lastEnd;

                ArrayList<PivotCell> children = (ArrayList) current.getChildren();
                if (children != null && children.size() != 0) {
                    for (int l = 0; l < children.size(); l++) {
                        children.get(l);
                    }
                }

                // Items of the row field
                if(!isCollapsed&&ids!=null){
                    // Writing ids stops when rowIndex reaches to, so the rows never run past this
                    // level's span.
                    for(int j=0;j<ids.length&&this.rowIndex<to;j++){
                        // When the group level is at or above this one, each id takes one row.
                        // Otherwise each id repeats once per pinned cell, with activeIndex2 set to
                        // that pinned position.
                        if(childLayout.getGroupIndex()<=levelIndex){
                            computeBlock(ids[j],parentLayout,includeSubMain,c,b1,levelIndex,0);
                            this.rowIndex++;
                        }else{
                            int groupNum = this.model.getPinnedCells().size();

                            int oldActive=activeIndex2;
                            for(int g=0;g<groupNum;g++){
                                activeIndex2=g;
                                computeBlock(ids[j],parentLayout,includeSubMain,c,b1,levelIndex,0);
                                this.rowIndex++;
                            }
                            activeIndex2 = oldActive;
                        }
                    }
                }

                if(isFrozen){
                    this.rowIndex++;
                }

                i = this.rowIndex;
                lastIndex=savedLast;
            }else{
                if(childLayout.isGrouped()&&childLayout.getGroupIndex()>levelIndex){
                    if(!isShown){
                        this.rowIndex++;
                    }
                    int groupNum = this.model.getPinnedCells().size();

                    int oldActive=activeIndex2;
                    for(int g=0;g<groupNum;g++){
                        activeIndex2=g;
                        computeBlock(current.getItemIndex(), parentLayout, includeSubMain, c, b1, levelIndex, 0);
                        this.rowIndex++;
                    }
                    activeIndex2 = oldActive;
                }else{
                    // A single row is written from the first column.
                    this.colIndex = 0;
                    computeBlock(current.getItemIndex(), parentLayout, includeSubMain, c, b1, levelIndex, 0);
                    this.rowIndex++;
                }

                if(isFrozen){
                    this.rowIndex++;
                }

                lastIndex=savedLast;
                i = this.rowIndex;
            }
            c = next;
        }
    }
}
