/*
 * Finds, for a changed cell range, the listener registrations whose ranges it touches, and answers
 * whether some stored range encloses a given one. Each added range goes to the finest of ten grid
 * levels where its start and end fall in one grid cell, or else to a single root node; each grid
 * cell is a GridNode. A GridNode keeps a short sorted list and, once that list holds 16 and
 * another arrives, spreads ranges that fit one row band or one column band into per-band lists.
 * collect and hasOverlap walk the root, the levels and the bands, skipping those that cannot reach
 * the query.
 */
package emo.ss.recalc;

import emo.book.model.SheetView;
import app.doors.CellRange;

import java.util.ArrayList;

/**
 * Indexes listener registrations by cell range. Ranges are placed on the finest
 * grid level whose cell holds the whole range; larger ranges go to the root node.
 */
public class SpatialIndex
{
    /**
     * Shift of the cell height per level: a level-n cell spans 1 << rowShifts[n] rows, with index
     * 0 for the root and 10 the finest, so level 10 cells are 32 rows tall.
     */
    private static final int[] rowShifts = {20, 18, 16, 14, 12, 10, 9, 8, 7, 6, 5};
    /**
     * Column counterpart of rowShifts: level 10 cells are 4 columns wide, level 1 cells 4096.
     */
    private static final int[] colShifts = {14, 12, 10, 9, 8, 7, 6, 5, 4, 3, 2};
    /**
     * Node for ranges that fit no level's cell, created on the first such add; rowShifts[0] and
     * colShifts[0] give it band shifts of 16 and 12.
     */
    private GridNode root;
    /**
     * Created on first use and indexed by level 1 to 10; slot 0 stays unused because level 0 is
     * the root.
     */
    private GridLevel[] levels;

    private void removeLocal(CellRange paramCellRange, SheetView paramSheet, ChangeListener paramChangeListener)
    {
        int i = paramCellRange.getStartRow();
        int j = paramCellRange.getEndRow();
        int k = paramCellRange.getStartColumn();
        int m = paramCellRange.getEndColumn();
        int n = 0;
        // The level is chosen by the same rule as in addLocal; if the two differed, a range would
        // be looked for where it was never stored.
        for (int i1 = 10; i1 > 0; i1--)
            if ((i >> rowShifts[i1] == j >> rowShifts[i1]) && (k >> colShifts[i1] == m >> colShifts[i1]))
            {
                n = i1;
                break;
            }
        // A missing root or level means nothing was stored there, so removal does nothing.
        if (n == 0)
        {
            if (this.root == null)
                return;
            this.root.remove(paramCellRange, paramSheet, paramChangeListener);
        }
        else
        {
            if (this.levels == null)
                return;
            GridLevel localGridLevel = this.levels[n];
            if (localGridLevel != null)
                localGridLevel.remove(paramCellRange, paramSheet, paramChangeListener);
        }
    }

    private void addLocal(CellRange paramCellRange, SheetView paramSheet, ChangeListener paramChangeListener, boolean paramBoolean)
    {
        // Wraps the listener in a fresh one-node registration; if an equal range is already
        // stored, only this node is kept, merged into the existing registration.
        ListenerRegistration localListenerRegistration = new ListenerRegistration(paramCellRange, paramSheet, paramChangeListener);
        int i = paramCellRange.getStartRow();
        int j = paramCellRange.getEndRow();
        int k = paramCellRange.getStartColumn();
        int m = paramCellRange.getEndColumn();
        int n = 0;
        // Finest level first. Example rows 0..40, columns 0..3: at level 10, 0>>5 and 40>>5
        // differ; at level 9, 0>>6 and 40>>6 are both 0 and 0>>3 and 3>>3 are both 0, so n is 9. n
        // stays 0 when even level 1 splits the range, as for rows 0..300000.
        for (int i1 = 10; i1 > 0; i1--)
            if ((i >> rowShifts[i1] == j >> rowShifts[i1]) && (k >> colShifts[i1] == m >> colShifts[i1]))
            {
                n = i1;
                break;
            }
        if (n == 0)
        {
            if (this.root == null)
                this.root = new GridNode(rowShifts[0], colShifts[0]);
            this.root.add(paramCellRange, localListenerRegistration, paramBoolean);
        }
        else
        {
            if (this.levels == null)
                this.levels = new GridLevel[11];
            GridLevel localGridLevel = this.levels[n];
            if (localGridLevel == null)
            {
                localGridLevel = new GridLevel(n);
                this.levels[n] = localGridLevel;
            }
            // The level stores it in the cell holding the range's start, which holds the whole
            // range by the choice of n.
            localGridLevel.add(paramCellRange, localListenerRegistration, paramBoolean);
        }
    }

    // Adds the listener when paramBoolean1 is true, otherwise removes it.
    public void add(CellRange paramCellRange, SheetView paramSheet, ChangeListener paramChangeListener, boolean paramBoolean1, boolean paramBoolean2)
    {
        // paramBoolean2 only matters when adding: true skips the duplicate-listener check in
        // ListenerRegistration.add.
        if (paramBoolean1)
            addLocal(paramCellRange, paramSheet, paramChangeListener, paramBoolean2);
        else
            removeLocal(paramCellRange, paramSheet, paramChangeListener);
    }

    /**
     * Appends to paramArrayList, without clearing it, the stored registrations whose ranges
     * intersect paramCellRange: first from the root, then from levels 1 to 10.
     */
    public void collect(CellRange paramCellRange, ArrayList<ListenerRegistration> paramArrayList)
    {
        if (this.root != null)
            this.root.collect(paramCellRange, paramArrayList);
        if (this.levels == null)
            return;
        for (int i = 1; i <= 10; i++)
        {
            GridLevel localGridLevel = this.levels[i];
            if (localGridLevel != null)
                localGridLevel.collect(paramCellRange, paramArrayList);
        }
    }

    /**
     * True when some stored range contains the whole of paramCellRange, not merely when the two
     * intersect.
     */
    public boolean hasOverlap(CellRange paramCellRange)
    {
        if ((this.root != null) && (this.root.hasOverlap(paramCellRange)))
            return true;
        if (this.levels == null)
            return false;
        int i = paramCellRange.getStartRow();
        int j = paramCellRange.getEndRow();
        int k = paramCellRange.getStartColumn();
        int m = paramCellRange.getEndColumn();
        for (int n = 1; n <= 10; n++)
        {
            GridLevel localGridLevel = this.levels[n];
            if (localGridLevel != null)
            {
                int i1 = rowShifts[n];
                int i2 = colShifts[n];
                // A range stored at level n fits one level-n cell, so it can contain only a query
                // that fits that cell too; a query spanning two cells here also spans cells at
                // every finer level, so the loop stops.
                if ((i >> i1 != j >> i1) || (k >> i2 != m >> i2))
                    break;
                if (localGridLevel.hasOverlap(paramCellRange))
                    return true;
            }
        }
        return false;
    }

    /**
     * Sparse table of GridNodes for one level, indexed by cell row (row >> rowShift) and cell
     * column (column >> colShift).
     */
    private static class GridLevel
    {
        private static final  boolean $assertionsDisabled = true;

        // first column index held by each row of cells
        private int[] rowBase;
        /**
         * One array per cell row, made on first use; each covers a run of consecutive cell columns
         * starting at that row's rowBase, with null holes for empty cells.
         */
        private GridNode[][] cells;
        /**
         * Cell shifts for this level, taken from the outer tables.
         */
        private int rowShift;
        private int colShift;

        /**
         * Returns null when the row has no array yet or the column lies outside its run; the row
         * index must lie inside cells.
         */
        private GridNode cellAt(int paramInt1, int paramInt2)
        {
            GridNode[] arrayOfNode = this.cells[paramInt1];
            if (arrayOfNode == null)
                return null;
            int i = paramInt2 - this.rowBase[paramInt1];
            if ((i >= 0) && (i < arrayOfNode.length))
                return arrayOfNode[i];
            return null;
        }

        /**
         * Same lookup as cellAt; a missing row or cell means there is nothing to remove.
         */
        private void removeAt(int paramInt1, int paramInt2, CellRange paramCellRange, SheetView paramSheet, ChangeListener paramChangeListener)
        {
            if ((!$assertionsDisabled) && ((paramInt1 < 0) || (paramInt1 >= this.cells.length)))
                throw new AssertionError();
            if ((!$assertionsDisabled) && (paramInt2 < 0))
                throw new AssertionError();
            GridNode[] arrayOfGridNode = this.cells[paramInt1];
            if (arrayOfGridNode == null)
                return;
            int i = arrayOfGridNode.length;
            int j = paramInt2 - this.rowBase[paramInt1];
            if (j < 0)
                return;
            if (j >= i)
                return;
            GridNode localGridNode = arrayOfGridNode[j];
            if (localGridNode != null)
                localGridNode.remove(paramCellRange, paramSheet, paramChangeListener);
        }

        /**
         * Finds or creates the node for cell (paramInt1, paramInt2), widening that row's run as
         * needed, then adds the registration to it.
         */
        private void addAt(int paramInt1, int paramInt2, CellRange paramCellRange, ListenerRegistration paramListenerRegistration, boolean paramBoolean)
        {
            if ((!$assertionsDisabled) && ((paramInt1 < 0) || (paramInt1 >= this.cells.length)))
                throw new AssertionError();
            if ((!$assertionsDisabled) && (paramInt2 < 0))
                throw new AssertionError();
            GridNode[] arrayOfGridNode = this.cells[paramInt1];
            GridNode localGridNode;
            // First cell in this row: a one-element run based at this column.
            if (arrayOfGridNode == null)
            {
                GridNode[] arrayOfGridNode1 = new GridNode[1];
                localGridNode = new GridNode(this.rowShift, this.colShift);
                arrayOfGridNode1[0] = localGridNode;
                this.cells[paramInt1] = arrayOfGridNode1;
                this.rowBase[paramInt1] = paramInt2;
            }
            else
            {
                int i = arrayOfGridNode.length;
                int j = paramInt2 - this.rowBase[paramInt1];
                // Column left of the run. Example: rowBase 5, length 3 (columns 5..7), column 2
                // gives j = -3, a new length of 6 with the old nodes at 3..5, the new node at 0,
                // and rowBase 2.
                if (j < 0)
                {
                    GridNode[] arrayOfGridNode1 = grow(arrayOfGridNode, i - j, true);
                    System.arraycopy(arrayOfGridNode, 0, arrayOfGridNode1, -j, i);
                    localGridNode = arrayOfGridNode1[0] = new GridNode(this.rowShift, this.colShift);
                    this.cells[paramInt1] = arrayOfGridNode1;
                    this.rowBase[paramInt1] = paramInt2;
                }
                else if (j >= i)
                {
                    // Column right of the run: the array grows to j + 1 and keeps its rowBase,
                    // leaving nulls between the old end and the new cell.
                    GridNode[] arrayOfGridNode1 = grow(arrayOfGridNode, j + 1, false);
                    localGridNode = new GridNode(this.rowShift, this.colShift);
                    arrayOfGridNode1[j] = localGridNode;
                    this.cells[paramInt1] = arrayOfGridNode1;
                }
                else
                {
                    // Inside the run: reuse the node or fill a null hole.
                    localGridNode = arrayOfGridNode[j];
                    if (localGridNode == null)
                    {
                        localGridNode = new GridNode(this.rowShift, this.colShift);
                        arrayOfGridNode[j] = localGridNode;
                    }
                }
            }
            localGridNode.add(paramCellRange, paramListenerRegistration, paramBoolean);
        }

        /**
         * Returns a copy of length paramInt with the old contents at the end when paramBoolean is
         * true, else at the start; returns the same array when paramInt is not larger.
         */
        private GridNode[] grow(GridNode[] paramArrayOfGridNode, int paramInt, boolean paramBoolean)
        {
            int i = paramArrayOfGridNode.length;
            if (paramInt > i)
            {
                GridNode[] arrayOfGridNode = new GridNode[paramInt];
                if (paramBoolean)
                    System.arraycopy(paramArrayOfGridNode, 0, arrayOfGridNode, paramInt - i, i);
                else
                    System.arraycopy(paramArrayOfGridNode, 0, arrayOfGridNode, 0, i);
                return arrayOfGridNode;
            }
            return paramArrayOfGridNode;
        }

        /**
         * Only the start cell is used; the level choice in SpatialIndex ensures the whole range
         * lies in that cell.
         */
        public void remove(CellRange paramCellRange, SheetView paramSheet, ChangeListener paramChangeListener)
        {
            int i = paramCellRange.getStartRow();
            int j = paramCellRange.getStartColumn();
            removeAt(i >> this.rowShift, j >> this.colShift, paramCellRange, paramSheet, paramChangeListener);
        }

        public void add(CellRange paramCellRange, ListenerRegistration paramListenerRegistration, boolean paramBoolean)
        {
            int i = paramCellRange.getStartRow();
            int j = paramCellRange.getStartColumn();
            addAt(i >> this.rowShift, j >> this.colShift, paramCellRange, paramListenerRegistration, paramBoolean);
        }

        /**
         * Visits each cell whose row index lies between those of the query's start and end rows,
         * and whose column index lies both within the query's column span and within that row's
         * run.
         */
        public void collect(CellRange paramCellRange, ArrayList<ListenerRegistration> paramArrayList)
        {
            int i = paramCellRange.getStartRow();
            int j = paramCellRange.getStartColumn();
            int k = paramCellRange.getEndRow();
            int m = paramCellRange.getEndColumn();
            int n = k >> this.rowShift;
            int i1 = j >> this.colShift;
            int i2 = m >> this.colShift;
            int i3 = i >> this.rowShift;
            for (int i4 = i3; i4 <= n; i4++)
                if (this.cells[i4] != null)
                {
                    int i5 = this.rowBase[i4];
                    int i6 = i5 + this.cells[i4].length - 1;
                    int i7 = Math.max(i5, i1);
                    int i8 = Math.min(i6, i2);
                    for (int i9 = i7; i9 <= i8; i9++)
                    {
                         GridNode localGridNode = cellAt(i4, i9);
                        if (localGridNode != null)
                        {
                            // Origins are set only here, just before collectBuckets uses them to
                            // bound which bands to scan.
                            localGridNode.setOrigin(i4, i9);
                            localGridNode.collect(paramCellRange, paramArrayList);
                        }
                    }
                }
        }

        public boolean hasOverlap(CellRange paramCellRange)
        {
            int i = paramCellRange.getStartRow();
            int j = paramCellRange.getStartColumn();
             // Only the cell holding the query's start can hold an enclosing range, because each
             // stored range fits within one cell.
             SpatialIndex.GridNode localGridNode = cellAt(i >> this.rowShift, j >> this.colShift);
            if (localGridNode == null)
                return false;
            return localGridNode.hasOverlap(paramCellRange);
        }

        /**
         * The number of cell rows is 1 << (rowShifts[0] - rowShift): 1 << 15 for level 10 and 4
         * for level 1.
         */
        GridLevel(int paramInt)
        {
            this.rowShift = SpatialIndex.rowShifts[paramInt];
            this.colShift = SpatialIndex.colShifts[paramInt];
            int i = 1 << SpatialIndex.rowShifts[0] - this.rowShift;
            this.cells = new GridNode[i][];
            this.rowBase = new int[i];
        }

        GridLevel()
        {
        }
    }

    /**
     * Listeners stored in one grid cell or in the root: a sorted plain list, plus lists per row
     * band and per column band once that list overflows.
     */
    private static class GridNode
    {
        /**
         * Cell coordinates at its level, set before each collect; the root keeps 0, 0, so its
         * bands are counted from row and column 0.
         */
        private int originRow;
        private int originCol;
        /**
         * Band shifts, equal to the cell's shifts minus 4 and minus 2.
         */
        private int rowShift;
        private int colShift;
        /**
         * Ranges that fit no single band, or every range while no bucket array exists, kept in
         * compareStarts order; capacity 17 leaves room for the entry that triggers redistribution.
         */
        private ArrayList<ListenerRegistration> entries = new ArrayList(17);
        // 16 row bands and 4 column bands inside the node
        private ArrayList<ListenerRegistration>[] rowBuckets;
        /**
         * Lists per column band, indexed 0 to 3, for ranges that span several row bands but only
         * one column band.
         */
        private ArrayList<ListenerRegistration>[] colBuckets;

        /**
         * Appends each registration that intersects the query, and stops at the first
         * non-intersecting one for which RecalcEngine.compareEnds(query, region) is negative; that
         * early stop relies on the order insertSorted keeps.
         */
        private void collectMatches(CellRange paramCellRange, ArrayList<ListenerRegistration> paramArrayList1, ArrayList<ListenerRegistration> paramArrayList2)
        {
            int i = paramArrayList1.size();
            if (i == 0)
                return;
            for (int j = 0; j < i; j++)
            {
                ListenerRegistration localListenerRegistration = (ListenerRegistration)paramArrayList1.get(j);
                if (paramCellRange.intersects(localListenerRegistration.region))
                    paramArrayList2.add(localListenerRegistration);
                else if (RecalcEngine.compareEnds(paramCellRange, localListenerRegistration.region) < 0)
                    return;
            }
        }

        /**
         * Walks back from the end to the last element that compareStarts ranks at or before the
         * new one and inserts right after it, so equal keys keep arrival order and an in-order
         * append costs one comparison; if no element qualifies, the new one goes first.
         */
        private void insertSorted(ArrayList<ListenerRegistration> paramArrayList, ListenerRegistration paramListenerRegistration)
        {
            int i = 0;
            int j = paramArrayList.size() - 1;
            while (j >= 0)
            {
                if (RecalcEngine.compareStarts(paramListenerRegistration, (ListenerRegistration)paramArrayList.get(j)) >= 0)
                {
                    i = j + 1;
                    break;
                }
                j--;
            }
            paramArrayList.add(i, paramListenerRegistration);
        }

        /**
         * Returns true once a registration with an equal range is found, even if none of its
         * listeners matched, and drops that registration from the list when its chain empties; it
         * uses the same early stop as collectMatches.
         */
        private boolean removeFrom(CellRange paramCellRange, SheetView paramSheet, ChangeListener paramChangeListener, ArrayList<ListenerRegistration> paramArrayList)
        {
            int i = paramArrayList.size();
            for (int j = 0; j < i; j++)
            {
                ListenerRegistration localListenerRegistration = (ListenerRegistration)paramArrayList.get(j);
                if (paramCellRange.equals(localListenerRegistration.region))
                {
                    localListenerRegistration.remove(paramSheet, paramChangeListener);
                    if (localListenerRegistration.head == null)
                        paramArrayList.remove(j);
                    return true;
                }
                if (RecalcEngine.compareEnds(paramCellRange, localListenerRegistration.region) < 0)
                    break;
            }
            return false;
        }

        /**
         * Scans the whole list with no early stop; on an equal range the new registration's single
         * head node is merged into the existing one and the new wrapper is discarded.
         */
        private boolean addTo(CellRange paramCellRange, ListenerRegistration paramListenerRegistration, ArrayList<ListenerRegistration> paramArrayList, boolean paramBoolean)
        {
            int i = paramArrayList.size();
            for (int j = 0; j < i; j++)
            {
                ListenerRegistration localListenerRegistration = (ListenerRegistration)paramArrayList.get(j);
                if (paramCellRange.equals(localListenerRegistration.region))
                {
                    localListenerRegistration.add(paramListenerRegistration.head, paramBoolean);
                    return true;
                }
            }
            return false;
        }

        private void collectBuckets(CellRange paramCellRange, ArrayList<ListenerRegistration> paramArrayList)
        {
            if ((this.rowBuckets == null) && (this.colBuckets == null))
                return;
            // The first band is the start's band only when the query starts below the node's first
            // row, else 0; the last is the end's band only when the query ends before the next
            // cell's first row, else 15.
            int i = this.rowShift + 4;
            int j = paramCellRange.getStartRow();
            int k = 0;
            // Example: level 10 (band shift 1, i = 5) with origin row 3 covers rows 96..127; query
            // rows 100..110 gives bands (100>>1)&15 = 2 to (110>>1)&15 = 7.
            if (j > this.originRow << i)
                k = j >> this.rowShift & 0xF;
            int m = 15;
            int n = paramCellRange.getEndRow();
            if (n < this.originRow + 1 << i)
                m = 0xF & n >> this.rowShift;
            int i4;
            ArrayList localArrayList;
            // A row-bucket range lies inside one row band, so bands outside k..m cannot intersect
            // the query.
            if (this.rowBuckets != null)
                for (i4 = k; i4 <= m; i4++)
                {
                    localArrayList = this.rowBuckets[i4];
                    if (localArrayList != null)
                        collectMatches(paramCellRange, localArrayList, paramArrayList);
                }
            // The four column bands are bounded the same way, using colShift + 2 as the cell
            // shift.
            int i1 = this.colShift + 2;
            int i2 = paramCellRange.getStartColumn();
            int i3 = 0;
            if (i2 > this.originCol << i1)
                i3 = i2 >> this.colShift & 3;
            int i5 = 3;
            int i6 = paramCellRange.getEndColumn();
            if (i6 < this.originCol + 1 << i1)
                i5 = 3 & i6 >> this.colShift;
            ArrayList localArrayList1;
            if (this.colBuckets != null)
                for (int i7 = i3; i7 <= i5; i7++)
                {
                    localArrayList1 = this.colBuckets[i7];
                    if (localArrayList1 != null)
                        collectMatches(paramCellRange, localArrayList1, paramArrayList);
                }
        }

        /**
         * An enclosing range in a row bucket lies within one row band, so the query must lie
         * within that band too, and only that band's list is checked; the column buckets are
         * checked the same way.
         */
        private boolean hasOverlapInBuckets(CellRange paramCellRange)
        {
            if ((this.rowBuckets == null) && (this.colBuckets == null))
                return false;
            int i = paramCellRange.getStartRow();
            int j = paramCellRange.getEndRow();
            int k = paramCellRange.getStartColumn();
            int m = paramCellRange.getEndColumn();
            int n;
            if ((n = i >> this.rowShift & 0xF) == (j >> this.rowShift & 0xF))
            {
                ArrayList localArrayList;
                if ((this.rowBuckets != null) && ((localArrayList = this.rowBuckets[n]) != null) && (containsOverlap(paramCellRange, localArrayList)))
                    return true;
            }
            if ((n = k >> this.colShift & 3) == (m >> this.colShift & 3))
            {
                ArrayList localArrayList1;
                if ((this.colBuckets != null) && ((localArrayList1 = this.colBuckets[n]) != null) && (containsOverlap(paramCellRange, localArrayList1)))
                    return true;
            }
            return false;
        }

        /**
         * Mirrors addToBuckets: a range within one row band is looked for in its row bucket,
         * otherwise a range within one column band in its column bucket; a range spanning both
         * gives false.
         */
        private boolean removeFromBuckets(CellRange paramCellRange, SheetView paramSheet, ChangeListener paramChangeListener)
        {
            if ((this.rowBuckets == null) && (this.colBuckets == null))
                return false;
            int i = paramCellRange.getStartRow();
            int j = paramCellRange.getEndRow();
            int k = paramCellRange.getStartColumn();
            int m = paramCellRange.getEndColumn();
            int n;
            if ((n = i >> this.rowShift & 0xF) == (j >> this.rowShift & 0xF))
            {
                ArrayList localArrayList;
                if ((this.rowBuckets != null) && ((localArrayList = this.rowBuckets[n]) != null) && (removeFrom(paramCellRange, paramSheet, paramChangeListener, localArrayList)))
                    return true;
            }
            else if ((n = k >> this.colShift & 3) == (m >> this.colShift & 3))
            {
                ArrayList localArrayList1;
                if ((this.colBuckets != null) && ((localArrayList1 = this.colBuckets[n]) != null) && (removeFrom(paramCellRange, paramSheet, paramChangeListener, localArrayList1)))
                    return true;
            }
            return false;
        }

        /**
         * Uses the row bucket when start and end share a row band, else the column bucket when
         * they share a column band, creating arrays and lists on demand; returns false without
         * allocating when the range fits neither, leaving it for entries.
         */
        private boolean addToBuckets(CellRange paramCellRange, ListenerRegistration paramListenerRegistration, boolean paramBoolean)
        {
            int i = paramCellRange.getStartRow();
            int j = paramCellRange.getEndRow();
            int k = paramCellRange.getStartColumn();
            int m = paramCellRange.getEndColumn();
            int n;
            ArrayList localArrayList;
            if ((n = i >> this.rowShift & 0xF) == (j >> this.rowShift & 0xF))
            {
                if (this.rowBuckets == null)
                    this.rowBuckets = new ArrayList[16];
                localArrayList = this.rowBuckets[n];
                if (localArrayList == null)
                {
                    localArrayList = new ArrayList(16);
                    this.rowBuckets[n] = localArrayList;
                }
                if (addTo(paramCellRange, paramListenerRegistration, localArrayList, paramBoolean))
                    return true;
                insertSorted(localArrayList, paramListenerRegistration);
                return true;
            }
            if ((n = k >> this.colShift & 3) == (m >> this.colShift & 3))
            {
                if (this.colBuckets == null)
                    this.colBuckets = new ArrayList[16];
                localArrayList = this.colBuckets[n];
                if (localArrayList == null)
                {
                    localArrayList = new ArrayList(16);
                    this.colBuckets[n] = localArrayList;
                }
                if (addTo(paramCellRange, paramListenerRegistration, localArrayList, paramBoolean))
                    return true;
                insertSorted(localArrayList, paramListenerRegistration);
                return true;
            }
            return false;
        }

        /**
         * True when some registration's range contains the query; it stops early in the same way
         * as collectMatches.
         */
        private boolean containsOverlap(CellRange paramCellRange, ArrayList<ListenerRegistration> paramArrayList)
        {
            int i = paramArrayList.size();
            if (i == 0)
                return false;
            for (int j = 0; j < i; j++)
            {
                ListenerRegistration localListenerRegistration = (ListenerRegistration)paramArrayList.get(j);
                if (localListenerRegistration.region.contains(paramCellRange))
                    return true;
                if (RecalcEngine.compareEnds(paramCellRange, localListenerRegistration.region) < 0)
                    break;
            }
            return false;
        }

        void setOrigin(int paramInt1, int paramInt2)
        {
            this.originRow = paramInt1;
            this.originCol = paramInt2;
        }

        public void collect(CellRange paramCellRange, ArrayList<ListenerRegistration> paramArrayList)
        {
            collectMatches(paramCellRange, this.entries, paramArrayList);
            collectBuckets(paramCellRange, paramArrayList);
        }

        public boolean hasOverlap(CellRange paramCellRange)
        {
            if (containsOverlap(paramCellRange, this.entries))
                return true;
            return hasOverlapInBuckets(paramCellRange);
        }

        /**
         * Tries the plain list first, because every range sits there while no bucket array exists.
         */
        public boolean remove(CellRange paramCellRange, SheetView paramSheet, ChangeListener paramChangeListener)
        {
            if (removeFrom(paramCellRange, paramSheet, paramChangeListener, this.entries))
                return true;
            return removeFromBuckets(paramCellRange, paramSheet, paramChangeListener);
        }

        /**
         * Returns false only after a redistribution pass, and true otherwise.
         */
        public boolean add(CellRange paramCellRange, ListenerRegistration paramListenerRegistration, boolean paramBoolean)
        {
            int i = this.entries.size();
            if (addTo(paramCellRange, paramListenerRegistration, this.entries, paramBoolean))
                return true;
            // Once buckets exist, only ranges that fit no band go to the plain list, through the
            // insert below.
            if ((this.rowBuckets != null) || (this.colBuckets != null))
            {
                if (addToBuckets(paramCellRange, paramListenerRegistration, paramBoolean))
                    return true;
            }
            else if (i >= 16)
            {
                // the plain list is full: move the entries into the buckets
                this.entries.add(paramListenerRegistration);
                // All 17 registrations, the new one included, are placed again: each goes to a
                // bucket if it fits one band, else back into entries in order. If none fits, no
                // bucket array is made, entries holds 17 again, and the next add repeats the pass.
                ListenerRegistration[] arrayOfListenerRegistration = (ListenerRegistration[])this.entries.toArray(new ListenerRegistration[i + 1]);
                this.entries.clear();
                for (int j = 0; j <= i; j++)
                {
                    ListenerRegistration localListenerRegistration = arrayOfListenerRegistration[j];
                    if (!addToBuckets(localListenerRegistration.region, localListenerRegistration, paramBoolean))
                        insertSorted(this.entries, localListenerRegistration);
                }
                return false;
            }
            insertSorted(this.entries, paramListenerRegistration);
            return true;
        }

        GridNode()
        {
        }

        /**
         * Example: the root passes 20 and 14, giving bands of 1 << 16 rows and 1 << 12 columns; a
         * level-10 cell of 32 rows by 4 columns gets bands of 2 rows by 1 column.
         */
        GridNode(int paramInt1, int paramInt2)
        {
            this.rowShift = (paramInt1 - 4);
            this.colShift = (paramInt2 - 2);
        }
    }
}
