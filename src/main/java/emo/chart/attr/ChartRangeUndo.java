/*
 * Keeps the data-range bounds of charts in step with a sheet when a block of cells is moved, when
 * ranges of rows, columns or cells are inserted or removed, or when matching ranges must be marked
 * unusable, and lets that change be undone and redone. Each constructor or shiftAll first calls
 * collectSnapshots, which clones the range records of every chart found in the visible documents.
 * The bounds are then rewritten in those clones: adjustRegion handles a moved block, restoreRegion
 * uses the compute methods for inserted or removed ranges, and shiftRegion marks records.
 * refreshSheets then swaps each clone array with the live array on its sheet, so each later undo
 * or redo swaps them back.
 */
package emo.chart.attr;

import emo.attr.ClipItemAttr;
import emo.editor.control.EditableObject;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.commonkit.AttrHelper;
import app.doors.CellRange;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doors.undo.PasteResult;
import emo.drawing.shape.GroupShape;
import emo.main.MainApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * 图表引用数据范围撤销类
 */
public class ChartRangeUndo extends PasteResult
{
    /**
     * Mode that shifts the c1/c2 bounds (getSizes/getOffsets) of each entry, with 1048575 as their
     * limit; the third constructor picks it when wholeSheet is false and shiftColumns is true.
     */
    private static final int	ROW		= 0;

    /**
     * Mode that shifts the r1/r2 bounds (getPositions/getMargins), with 16383 as their limit;
     * picked when wholeSheet and shiftColumns are both false.
     */
    private static final int	COLUMN	= 1;

    /**
     * Mode for cell-range inserts or removals: a range only counts when it also covers the entry
     * in the other dimension, and shiftColumns chooses which pair of bounds moves.
     */
    private static final int	CELL	= 2;

    /**
     * Compared by equals with each record's text in matchesTarget, so only records naming this
     * sheet are changed.
     */
    private String		sheetName;

    // 一个sheet可以有多个图表，chartIds保存此sheet的所有图表视图id。
    private int[]		chartIds;

    /**
     * Set only by the third constructor; elsewhere it stays 0 (ROW), which does not matter because
     * adjustRegions and shiftAll never read it.
     */
    private int			mode;

    // / 记录赋值之前的快照
    private ArrayList	snapshots;

    /**
     * When true the compute methods add up spans and the result moves edges later; when false a
     * shrinking branch runs and computeShift negates the result.
     */
    private boolean		shiftForward;

    /**
     * Chooses ROW over COLUMN when wholeSheet is false, and in CELL mode chooses
     * computeColumnShift and the c1/c2 pair over computeCellShift and r1/r2.
     */
    private boolean		shiftColumns;

    /**
     * Scratch result of the compute methods: set when a shifted edge passes the limit or an entry
     * falls inside a removed range. restoreRegion clears it before each entry.
     */
    private boolean		overflow;

    /**
     * Vector of CellRange; every compute method walks all of it and sums the parts that lie at or
     * before the edge being moved.
     */
    private Vector		ranges;

    /**
     * Read only in the third constructor, where true selects CELL mode regardless of shiftColumns.
     */
    private boolean		wholeSheet;

    /**
     * One chart's range records, copied from a sheet, together with the keys (document name, sheet
     * key, row) that refreshSheets needs to find the live array again.
     */
    private class RangeSnapshot
    {
        /**
         * Private clones that the adjust, restore and shift methods edit; the live sheet only sees
         * them when refreshSheets swaps them in.
         */
        ClipItemAttr[]	cells;

        /**
         * Key passed to DocumentRegistry.findBinder both when cloning and when swapping.
         */
        String			docName;

        /**
         * Passed to getDoorsSheet and getSheet; collectSnapshots fills it from the chart data
         * sheet's getSheetId.
         */
        int				sheetIndex;

        /**
         * The chart id the records were read for; it is given to clone and is the key
         * refreshSheets uses to look up the live position.
         */
        int				row;

        /**
         * docName, sheetIndex and row are assigned before setCells because setCells reads them to
         * locate the sheet for cloning.
         */
        RangeSnapshot( String docName , int sheetIndex , int row , ClipItemAttr[] cells )
        {
            this.docName = docName;
            this.sheetIndex = sheetIndex;
            this.row = row;
            setCells( cells );
        }

        /**
         * Stores clones of the given elements made against this snapshot's own sheet and row, not
         * the elements themselves; refreshSheets relies on this when it saves the previous live
         * array.
         */
        void setCells( ClipItemAttr[] cells )
        {
            // A null array stays null; callers that loop over getCells would then fail, which is
            // why collectSnapshots only builds snapshots when the array is non-null.
            if ( cells == null )
            {
                this.cells = null;
                return;
            }
            int length = cells.length;
            this.cells = new ClipItemAttr[length];
            DoorsDocument document = DocumentRegistry.findBinder( docName );
            Workbook book = document.getWorkBook();
            // Without a workbook the new array keeps the input length but every slot stays null,
            // and the loops later skip null records.
            if ( book == null )
            {
                return;
            }
            DoorsRecord doorsSheet = book.getDoorsSheet( sheetIndex );
            for ( int i = 0; i < length; i++ )
            {
                // Null slots are kept as null so each index still lines up with the source array.
                this.cells[i] = cells[i] == null ? null
                        : ( ClipItemAttr ) cells[i].clone( doorsSheet , row , doorsSheet , row , 268435456 );
            }
        }

        /**
         * Returns the stored array itself, so the loops in adjustRegions, restoreAll and shiftAll
         * edit the snapshot's clones in place.
         */
        ClipItemAttr[] getCells()
        {
            return cells;
        }
    }

    /**
     * Used for a moved block of cells; the single sheetID becomes the only id matchesTarget
     * accepts. mode, ranges and shiftForward are left unset because adjustRegions does not read
     * them.
     */
    public ChartRangeUndo( String sheetName , int sheetID , int source , int col1 , int row1 , int cols ,
            int rows , int sourceCols , int sourceRows )
    {
        this.sheetName = sheetName;
        chartIds = new int[] { sheetID };

        // snapshots stays null when no chart exists, so undo and redo then only run the superclass
        // behaviour.
        snapshots = null;

        if ( ChartDataUtil.hasChartObjects() )
        {
            // Runs right away, so once construction ends the live sheets already hold the moved
            // bounds and the saved arrays hold the previous ones.
            adjustRegions( source , col1 , row1 , cols , rows , sourceCols , sourceRows );
        }
    }

    /**
     * Collects nothing here; snapshots stays null until shiftAll is called, and until then
     * refreshSheets returns at once.
     */
    public ChartRangeUndo( String sheetName , int[] sheetIds )
    {
        this.sheetName = sheetName;
        this.chartIds = sheetIds;
    }

    /**
     * 插入行列、单元格的Undo类构造方法。
     * 
     * @param sheetName
     *            sheet名称
     * @param ranges
     *            源区域数据范围集
     * @param wholeSheet
     *            为true时按单元格区域方式计算
     * @param shiftForward
     *            由赋值引起的区域大小的确定方向
     * @param shiftColumns
     *            是否按行方向调整区域
     */
    public ChartRangeUndo( String sheetName , int[] sheetIds , Vector ranges , boolean wholeSheet ,
            boolean shiftForward , boolean shiftColumns )
    {
        this.sheetName = sheetName;
        this.chartIds = sheetIds;
        this.wholeSheet = wholeSheet;
        this.shiftForward = shiftForward;
        this.shiftColumns = shiftColumns;
        this.ranges = ranges;

        // Example: wholeSheet=false, shiftColumns=true gives ROW; false/false gives COLUMN;
        // wholeSheet=true gives CELL whatever shiftColumns is.
        this.mode = wholeSheet ? CELL : shiftColumns ? ROW : COLUMN;

        snapshots = null;

        if ( ChartDataUtil.hasChartObjects() )
        {
            // Shifts every matching record and swaps the results in during construction; the first
            // undo then swaps the previous bounds back.
            restoreAll();
        }
    }

    /**
     * 计算调整大小的数量
     * 
     * @param x1
     *            区域左上角x坐标
     * @param y1
     *            区域左上角y坐标
     * @param x2
     *            区域右下角x坐标
     * @param y2
     *            区域右下角y坐标
     * @param ZvsJ
     *            true表示按起始位置计算，false表示按结束位置计算
     * @return 返回真实调整的数量
     */
    private int computeShift( int x1 , int y1 , int x2 , int y2 , boolean ZvsJ )
    {
        // Each compute method returns an unsigned count of rows or columns; only the sign is
        // decided here.
        int result = 0;
        switch ( mode )
        {
        case ROW:
            result = computeRowSpan( x1 , x2 , ZvsJ );
            break;
        case COLUMN:
            result = computeColumnSpan( y1 , y2 , ZvsJ );
            break;
        case CELL:
            if ( shiftColumns )
                result = computeColumnShift( x1 , y1 , x2 , y2 , ZvsJ );
            else
                result = computeCellShift( x1 , y1 , x2 , y2 , ZvsJ );
            break;
        }
        // Example: computeRowSpan counts 3 rows before the edge while shrinking, so -3 is returned
        // and the edge moves 3 rows earlier.
        if ( !shiftForward )
            result = -result;
        return result;
    }

    /**
     * 以行操作的方式，计算调整大小的数量
     * 
     * @param col1
     *            区域左上角x坐标
     * @param col2
     *            区域右下角x坐标
     * @param ZvsJ
     *            true表示按起始位置计算，false表示按结束位置计算
     * @return 返回真实调整的数量
     */
    private int computeRowSpan( int col1 , int col2 , boolean ZvsJ )
    {
        // In ROW mode restoreRegion passes c1/c2 as col1/col2, so x is a row index and is compared
        // with each range's rows.
        int x = ZvsJ ? col1 : col2;
        int result = 0;

        // Growing: every range that starts at or before x adds its full height. Example: ranges
        // rows 2..4 and 10..11 with x=5 give 3; with x=12 they give 3+2=5.
        if ( shiftForward )
        {
            for ( int i = 0 , cnt = ranges.size(); i < cnt; i++ )
            {
                CellRange range = ( CellRange ) ranges.elementAt( i );
                if ( x >= range.getStartRow() ) // 赋值区域的左边界会影响原区域大小
                    result += range.getEndRow() - range.getStartRow() + 1;
            }
            // The moved edge would pass 1048575, so restoreRegion flags the entry and leaves its
            // bounds unchanged.
            if ( x + result > 1048575 )
                overflow = true; // / 扩展后的新区域放不下
        }
        else if ( col2 == -1 ) // / 结束位置为-1的情况
        {
            // End position -1: x lying inside a removed range makes the entry invalid; a range
            // wholly before x counts its full height.
            for ( int i = 0 , cnt = ranges.size(); i < cnt; i++ )
            {
                CellRange range = ( CellRange ) ranges.elementAt( i );
                if ( x >= range.getStartRow() ) // 赋值区域的左边界会影响原区域大小
                {
                    if ( x <= range.getEndRow() ) // 赋值区域的包含原区域
                        overflow = true; // / overflow设置为true，使此次操作不合法
                    else
                        result += range.getEndRow() - range.getStartRow() + 1;
                }
            }
        }
        else
        // // 自缩小，原区域作为源区域，目标区域为介于开始位置和结束位置之间的区域。则原区域里存在的数据均会受影响。
        {
            // Start edge while shrinking. Example: rows 3..5 removed, entry 4..9: x=4 lies inside
            // and col2=9 is after 5, so result is 4-3=1, negated to -1, and the start becomes 3.
            if ( ZvsJ ) // / 正缩小，x为col1
            {
                for ( int i = 0 , cnt = ranges.size(); i < cnt; i++ )
                {
                    CellRange range = ( CellRange ) ranges.elementAt( i );
                    if ( x >= range.getStartRow() ) // 赋值区域的左边界会影响原区域大小
                    {
                        // col2 not past the range end means the whole entry lies inside a removed
                        // range. A range ending before x counts fully; otherwise only the rows
                        // before x count.
                        if ( col2 <= range.getEndRow() ) // 赋值区域的包含原区域
                            overflow = true; // / overflow设置为true，使此次操作不合法
                        else if ( x > range.getEndRow() )
                            result += range.getEndRow() - range.getStartRow() + 1;
                        else
                            result += x - range.getStartRow();
                    }
                }
            }
            else
            // / 负缩小，x为col2
            {
                // End edge while shrinking counts rows up to and including x. Continuing the
                // example: x=9 is past 5, so 3 is counted and the end 9 becomes 6, giving 3..6.
                for ( int i = 0 , cnt = ranges.size(); i < cnt; i++ )
                {
                    CellRange range = ( CellRange ) ranges.elementAt( i );
                    if ( x >= range.getStartRow() ) // 赋值区域的左边界会影响原区域大小
                    {
                        if ( x > range.getEndRow() )
                            result += range.getEndRow() - range.getStartRow() + 1;
                        else
                            result += x - range.getStartRow() + 1;
                    }
                }
            }
        }

        return result;
    }

    /**
     * 以列操作的方式，计算调整大小的数量
     * 
     * @param row1
     *            区域左上角y坐标
     * @param row2
     *            区域右下角y坐标
     * @param ZvsJ
     *            true表示按起始位置计算，false表示按结束位置计算
     * @return 返回真实调整的数量
     */
    private int computeColumnSpan( int row1 , int row2 , boolean ZvsJ )
    {
        // Column counterpart of computeRowSpan: y comes from r1/r2, is compared with range
        // columns, and the growing limit is 16383.
        int y = ZvsJ ? row1 : row2;
        int result = 0;

        if ( shiftForward )
        {
            for ( int i = 0 , cnt = ranges.size(); i < cnt; i++ )
            {
                CellRange range = ( CellRange ) ranges.elementAt( i );
                if ( y >= range.getStartColumn() ) // 赋值区域的左边界会影响原区域大小
                    result += range.getEndColumn() - range.getStartColumn() + 1;
            }
            // The moved column edge would pass 16383; restoreRegion then flags the entry instead
            // of shifting it.
            if ( y + result > 16383 )
                overflow = true; // / 扩展后的新区域放不下
        }
        else if ( row2 == -1 ) // / 结束位置为-1的情况
        {
            // Same -1 rule as in computeRowSpan, applied to columns.
            for ( int i = 0 , cnt = ranges.size(); i < cnt; i++ )
            {
                CellRange range = ( CellRange ) ranges.elementAt( i );
                if ( y >= range.getStartColumn() ) // 赋值区域的左边界会影响原区域大小
                {
                    if ( y <= range.getEndColumn() ) // 赋值区域的包含原区域
                        overflow = true; // / overflow设置为true，使此次操作不合法
                    else
                        result += range.getEndColumn() - range.getStartColumn() + 1;
                }
            }
        }
        else
        // 自缩小，原区域作为源区域，目标区域为介于开始位置和结束位置之间的区域。则原区域里存在的数据均会受影响。
        {
            // Start edge: overflow when row2 also lies inside the range; otherwise the full width
            // or only the columns before y are counted.
            if ( ZvsJ ) // / 正缩小，y为row1
            {
                for ( int i = 0 , cnt = ranges.size(); i < cnt; i++ )
                {
                    CellRange range = ( CellRange ) ranges.elementAt( i );
                    if ( y >= range.getStartColumn() ) // 赋值区域的左边界会影响原区域大小
                    {
                        if ( row2 <= range.getEndColumn() ) // 赋值区域的包含原区域
                            overflow = true; // / overflow设置为true，使此次操作不合法
                        else if ( y > range.getEndColumn() )
                            result += range.getEndColumn() - range.getStartColumn() + 1;
                        else
                            result += y - range.getStartColumn();
                    }
                }
            }
            else
            // / 负缩小，y为row2
            {
                // End edge: counts columns up to and including y, or the full width of ranges that
                // end before it.
                for ( int i = 0 , cnt = ranges.size(); i < cnt; i++ )
                {
                    CellRange range = ( CellRange ) ranges.elementAt( i );
                    if ( y >= range.getStartColumn() ) // 赋值区域的左边界会影响原区域大小
                    {
                        if ( y > range.getEndColumn() )
                            result += range.getEndColumn() - range.getStartColumn() + 1;
                        else
                            result += y - range.getStartColumn() + 1;
                    }
                }
            }
        }

        return result;
    }

    /**
     * 调整区域大小
     * 
     * @param source
     *            区域移动后的目标索引
     * @param col1
     *            源区域起始位置（第一维）
     * @param row1
     *            源区域起始位置（第二维）
     * @param cols
     *            目标区域起始位置（第一维）
     * @param rows
     *            目标区域起始位置（第二维）
     * @param sourceCols
     *            区域第一维的大小
     * @param sourceRows
     *            区域第二维的大小
     */
    private void adjustRegions( int source , int col1 , int row1 , int cols , int rows , int sourceCols ,
            int sourceRows )
    {
        // Rebuilds the snapshots from the visible documents; null means no documents were visible.
        collectSnapshots();

        if ( snapshots == null )
            return;

        for ( int i = 0 , cnt = snapshots.size(); i < cnt; i++ )
        {
            RangeSnapshot snapshot = ( RangeSnapshot ) snapshots.get( i );
            ClipItemAttr[] elements = snapshot.getCells();
            for ( int j = 0 , cnt1 = elements.length; j < cnt1; j++ )
            {
                ClipItemAttr record = elements[j];
                // Each record of each snapshot is edited in its cloned form; null records and
                // records for other sheets return early inside adjustRegion.
                adjustRegion( record , source , col1 , row1 , cols , rows , sourceCols , sourceRows );
            }
        }

        // Swaps the edited clones onto the sheets and keeps the previous arrays for undo.
        refreshSheets();
    }

    /**
     * 调整单个区域的大小
     * 
     * @param record
     *            要调整区域的属性值
     * @param source
     *            区域移动后的目标索引
     * @param col1
     *            源区域起始位置（第一维）
     * @param row1
     *            源区域起始位置（第二维）
     * @param cols
     *            目标区域起始位置（第一维）
     * @param rows
     *            目标区域起始位置（第二维）
     * @param sourceCols
     *            区域第一维的大小
     * @param sourceRows
     *            区域第二维的大小
     */
    private void adjustRegion( ClipItemAttr record , int source , int col1 , int row1 , int cols , int rows ,
            int sourceCols , int sourceRows )
    {
        // Null slots come from snapshots whose workbook was missing.
        if ( record == null ) return;

        // 0x20000 is the bit shiftRegion sets and 0x40000 the bit restoreRegion sets for entry 0
        // on overflow; records carrying either bit are left alone.
        if ( ( record.getFlags() & 0x60000 ) != 0 )
            return;

        // Only records whose text is this sheet name and whose current index is one of chartIds
        // are moved.
        if ( !matchesTarget( record.getText() , record.getIndex() ) )
            return;

        // The four arrays are parallel, one entry per n, and c1's length sets how many entries are
        // walked. If any array is missing or empty, the record is skipped.
        int[] c1 = record.getSizes();
        int[] r1 = record.getPositions();
        int[] c2 = record.getOffsets();
        int[] r2 = record.getMargins();
        if ( c1 == null || r1 == null || c2 == null || r2 == null || c1.length == 0 )
            return;

        int length = c1.length;
        // Offset of the block move. Example: block at col1=2,row1=3 moved to cols=2,rows=10 gives
        // dx=0, dy=7.
        int dx = cols - col1;
        int dy = rows - row1;
        for ( int n = 0; n < length; n++ )
        {
            int x1 = c1[n];
            int y1 = r1[n];
            int x2 = c2[n];
            int y2 = r2[n];

            // Entry wholly inside the source block moves with it and its record takes index
            // source. With the example block (2 cols by 4 rows), entry (2,3)-(3,5) becomes
            // (2,10)-(3,12).
            if ( x1 >= col1 && y1 >= row1 && x2 < col1 + sourceCols && y2 < row1 + sourceRows )
            {
                record.setIndex( source );
                c1[n] = x1 + dx;
                c2[n] = x2 + dx;
                r1[n] = y1 + dy;
                r2[n] = y2 + dy;
            }
            else if ( matchesTarget( record.getText() , source ) )
            {
                // 判断是横向扩展还是列向扩展。
                boolean xShift = x2 <= x1;
                // xShift holds when the entry's c end is not after its c start; yShift holds when
                // the block moved along the r dimension. Together with col1 == cols they select
                // the r-only case below.
                boolean yShift = rows != row1;
                if ( xShift && yShift && col1 == cols ) // / 横向扩展
                {
                    // Entry starts inside the block and the target start is at or before its end.
                    // Example: block rows 3..5 (sourceRows=3) moved to rows=6; entry 4..7 has y2=7
                    // <= 8, so it becomes 6..8.
                    if ( y1 >= row1 && x1 >= col1 && y1 < row1 + sourceRows && x2 < col1 + sourceCols && rows <= y2 )
                    {
                        // When the entry end lies past the moved block's last row, only the start
                        // is shifted by dy.
                        if ( y2 <= rows + sourceRows - 1 )
                        {
                            r1[n] = row1 + sourceRows;
                            r2[n] = rows + sourceRows - 1;
                        }
                        else
                        {
                            r1[n] = y1 + dy;
                        }
                    }
                    else if ( y2 >= row1 && x1 >= col1 && y2 < row1 + sourceRows && x2 < col1 + sourceCols && rows + sourceRows > y1 )
                    {
                        // Entry ends inside the block while the moved block overlaps it. Example:
                        // block rows 10..12 moved to rows=7; entry 8..11 starts at or after 7, so
                        // it becomes 7..9. An entry starting before rows keeps its start and
                        // shifts only its end.
                        if ( y1 < rows )
                        {
                            r2[n] = y2 + dy;
                        }
                        else
                        {
                            r1[n] = rows;
                            r2[n] = row1 - 1;
                        }
                    }
                }
                else if ( !xShift && !yShift && row1 == rows ) // / 列向扩展
                {
                    // c-only move (row1 == rows, entry c end after c start): the same two overlap
                    // cases as above, mirrored onto c1/c2 with cols and sourceCols.
                    if ( x1 >= col1 && y1 >= row1 && x1 < col1 + sourceCols && y2 < row1 + sourceRows && cols <= x2 )
                    {
                        if ( x2 <= cols + sourceCols - 1 )
                        {
                            c1[n] = col1 + sourceCols;
                            c2[n] = cols + sourceCols - 1;
                        }
                        else
                        {
                            c1[n] = x1 + dx;
                        }
                    }
                    else if ( x2 >= col1 && y1 >= row1 && x2 < col1 + sourceCols && y2 < row1 + sourceRows && cols + sourceCols > x1 )
                    {
                        // Entry ends inside the block: it keeps its start and shifts its end by dx
                        // when it starts before cols, otherwise it becomes cols..col1-1.
                        if ( x1 < cols )
                        {
                            c2[n] = x2 + dx;
                        }
                        else
                        {
                            c2[n] = col1 - 1;
                            c1[n] = cols;
                        }
                    }

                } // 列向扩展
            }
        }
    }

    /**
     * True only when the name matches and the id is among chartIds; an empty chartIds array never
     * matches.
     */
    private boolean matchesTarget( String targetName , int targetId )
    {
        if ( !sheetName.equals( targetName ) )
            return false;
        for ( int i = 0 , cnt = chartIds.length; i < cnt; i++ )
        {
            if ( chartIds[i] == targetId )
                return true;
        }
        return false;
    }

    /**
     * Casts each element to ClipItemAttr into a new array; null passes through, and an element of
     * another type raises ClassCastException.
     */
    private ClipItemAttr[] toCells( Object[] elements )
    {
        if ( elements == null )
            return null;

        int length = elements.length;
        ClipItemAttr[] result = new ClipItemAttr[length];
        for ( int i = 0; i < length; i++ )
        {
            result[i] = ( ClipItemAttr ) elements[i];
        }
        return result;
    }

    /**
     * 以单元格区域的方式，按行计算调整大小的数量
     * 
     * @param x1
     *            区域左上角x坐标
     * @param y1
     *            区域左上角y坐标
     * @param x2
     *            区域右下角x坐标
     * @param y2
     *            区域右下角y坐标
     * @param ZvsJ
     *            true表示按起始位置计算，false表示按结束位置计算
     * @return 返回真实调整的数量
     */
    private int computeColumnShift( int x1 , int y1 , int x2 , int y2 , boolean ZvsJ )
    {
        // CELL mode with shiftColumns: like computeRowSpan, but a range only counts when it also
        // covers the entry's r span. isRec is false when x2 is -1.
        int x = ZvsJ ? x1 : x2;
        int result = 0;
        boolean isRec = !( x2 == -1 );

        if ( shiftForward )
        {
            for ( int i = 0 , cnt = ranges.size(); i < cnt; i++ )
            {
                CellRange range = ( CellRange ) ranges.elementAt( i );
                // For a full entry, y1..y2 must lie within the range's columns; for an entry whose
                // end is -1, only y1 must.
                if ( x >= range.getStartRow()
                        && ( ( isRec && y1 >= range.getStartColumn() && y2 <= range.getEndColumn() ) || ( !isRec && y1 >= range
                                .getStartColumn() && y1 <= range.getEndColumn() ) ) )
                {
                    result += range.getEndRow() - range.getStartRow() + 1;
                }
            }
            // The same 1048575 limit as in ROW mode.
            if ( x + result > 1048575 )
                overflow = true; // / 扩展后的新区域放不下
        }
        else if ( !isRec ) // / 结束位置为-1的情况
        {
            for ( int i = 0 , cnt = ranges.size(); i < cnt; i++ )
            {
                CellRange range = ( CellRange ) ranges.elementAt( i );
                // End position -1: same overflow-or-full-height rule, restricted to ranges whose
                // columns contain y1.
                if ( x >= range.getStartRow() && y1 >= range.getStartColumn() && y1 <= range.getEndColumn() ) // 赋值区域的左边界会影响原区域大小
                {
                    if ( x <= range.getEndRow() ) // 赋值区域的包含原区域
                        overflow = true; // / overflow设置为true，使此次操作不合法
                    else
                        result += range.getEndRow() - range.getStartRow() + 1;
                }
            }
        }
        else
        // 自缩小，原区域作为源区域，目标区域为介于开始位置和结束位置之间的区域。则原区域里存在的数据均会受影响。
        {
            if ( ZvsJ ) // / 正缩小，x为x1
            {
                for ( int i = 0 , cnt = ranges.size(); i < cnt; i++ )
                {
                    CellRange range = ( CellRange ) ranges.elementAt( i );
                    // Start edge while shrinking; the full entry must lie inside both the range's
                    // columns and, for overflow, its rows.
                    if ( x >= range.getStartRow() && y1 >= range.getStartColumn() && y2 <= range.getEndColumn() ) // 赋值区域的左边界会影响原区域大小
                    {
                        if ( x2 <= range.getEndRow() ) // 赋值区域的包含原区域
                            overflow = true; // / overflow设置为true，使此次操作不合法
                        else if ( x > range.getEndRow() )
                            result += range.getEndRow() - range.getStartRow() + 1;
                        else
                            result += x - range.getStartRow();
                    }
                }
            }
            else
            // / 负缩小，x为x2
            {
                for ( int i = 0 , cnt = ranges.size(); i < cnt; i++ )
                {
                    CellRange range = ( CellRange ) ranges.elementAt( i );
                    // End edge while shrinking counts rows up to and including x, as in
                    // computeRowSpan.
                    if ( x >= range.getStartRow() && y1 >= range.getStartColumn() && y2 <= range.getEndColumn() ) // 赋值区域的左边界会影响原区域大小
                    {
                        if ( x > range.getEndRow() )
                            result += range.getEndRow() - range.getStartRow() + 1;
                        else
                            result += x - range.getStartRow() + 1;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Applies the inserted or removed ranges to one record, using the same skip rules as
     * adjustRegion.
     */
    private void restoreRegion( ClipItemAttr r )
    {
        if ( r == null ) return;

        if ( ( r.getFlags() & 0x60000 ) != 0 )
            return;

        if ( !matchesTarget( r.getText() , r.getIndex() ) )
            return;

        int[] c1 = r.getSizes();
        int[] r1 = r.getPositions();
        int[] c2 = r.getOffsets();
        int[] r2 = r.getMargins();
        if ( c1 == null || r1 == null || c2 == null || r2 == null || c1.length == 0 )
            return;
        int length = c1.length;
        // mode picks which bounds move: c1/c2 for ROW, r1/r2 for COLUMN, and either pair for CELL
        // according to shiftColumns.
        switch ( mode )
        {
        case ROW:
            for ( int n = 0; n < length; n++ )
            {
                int rowBegin = c1[n];
                int rowEnd = c2[n];
                // Cleared per entry so an overflow of one entry does not flag the next.
                overflow = false;
                // A full-span entry ends work on this whole record, so later entries in it are not
                // shifted either.
                if ( rowBegin == 0 && rowEnd == 1048575 )
                    return;
                // The start is shifted first; the end is then computed from the updated arrays,
                // but with ZvsJ=false only c2/r2 decide the edge.
                int value1 = computeShift( c1[n] , r1[n] , c2[n] , r2[n] , true );
                if ( !overflow )
                {
                    c1[n] = rowBegin + value1;
                    value1 = computeShift( c1[n] , r1[n] , c2[n] , r2[n] , false );
                    c2[n] = rowEnd + value1;
                }
                else
                {
                    // Marks entry n with bit n+18 and sets the record flag: n=0 sets 0x40000,
                    // which the 0x60000 test at the top of this method and of adjustRegion
                    // catches.
                    r.setFlags( r.getFlags() | 1 << ( n + 18 ) );
                    r.setFlag( ( byte ) 1 );
                }
            }
            break;
        case COLUMN:
            for ( int n = 0; n < length; n++ )
            {

                // COLUMN mode reads the r1/r2 pair, whose values are columns under the 16383
                // limit.
                int startCol = r1[n];
                int endCol = r2[n];
                overflow = false;
                // Full-span column entry: same early return as in ROW mode.
                if ( startCol == 0 && endCol == 16383 )
                    return;
                int value1 = computeShift( c1[n] , r1[n] , c2[n] , r2[n] , true );
                if ( !overflow )
                {
                    r1[n] = startCol + value1;
                    value1 = computeShift( c1[n] , r1[n] , c2[n] , r2[n] , false );
                    r2[n] = endCol + value1;
                }
                else
                {
                    r.setFlags( r.getFlags() | 1 << ( n + 18 ) );
                    r.setFlag( ( byte ) 1 );
                }
            }
            break;
        case CELL:
            for ( int n = 0; n < length; n++ )
            {
                // CELL mode runs the start computation before any full-span test, so an
                // overflowing entry is flagged even when it covers a whole span.
                overflow = false;

                int value1 = 0;
                int startCol = c1[n];
                int startRow = r1[n];
                int endCol = c2[n];
                int endRow = r2[n];

                value1 = computeShift( c1[n] , r1[n] , c2[n] , r2[n] , true );

                if ( overflow )
                {
                    r.setFlags( r.getFlags() | 1 << ( n + 18 ) );
                    r.setFlag( ( byte ) 1 );
                }
                else if ( shiftColumns )
                {
                    // With shiftColumns the c pair moves, and a full 0..1048575 entry ends the
                    // record.
                    if ( startCol == 0 && endCol == 1048575 )
                    {
                        return;
                    }

                    c1[n] = startCol + value1;
                    value1 = computeShift( c1[n] , r1[n] , c2[n] , r2[n] , false );
                    c2[n] = endCol + value1;
                }
                else
                {
                    // Otherwise the r pair moves, and a full 0..16383 entry ends the record.
                    if ( startRow == 0 && endRow == 16383 )
                    {
                        return;
                    }

                    r1[n] = startRow + value1;
                    value1 = computeShift( c1[n] , r1[n] , c2[n] , r2[n] , false );
                    r2[n] = endRow + value1;
                }

            }
            break;
        }
    }

    /**
     * CELL mode without shiftColumns: column counterpart of computeColumnShift, where a range
     * counts only when it covers the entry's c span.
     */
    private int computeCellShift( int x1 , int y1 , int x2 , int y2 , boolean ZvsJ )
    {
        int y = ZvsJ ? y1 : y2;
        int result = 0;
        // isRec is false when the r end is -1; x1 alone must then fall inside the range's rows.
        boolean isRec = !( y2 == -1 );

        if ( shiftForward )
        {
            for ( int i = 0 , cnt = ranges.size(); i < cnt; i++ )
            {
                CellRange range = ( CellRange ) ranges.elementAt( i );
                // Growing: full widths of ranges starting at or before y that cover the entry's
                // rows, limited by 16383 below.
                if ( y >= range.getStartColumn()
                        && ( ( isRec && x1 >= range.getStartRow() && x2 <= range.getEndRow() ) || ( !isRec && x1 >= range
                                .getStartRow() && x1 <= range.getEndRow() ) ) )
                {
                    result += range.getEndColumn() - range.getStartColumn() + 1;
                }
            }
            if ( y + result > 16383 )
                overflow = true; // / 扩展后的新区域放不下
        }
        else if ( !isRec ) // / 结束位置为-1的情况
        {
            for ( int i = 0 , cnt = ranges.size(); i < cnt; i++ )
            {
                CellRange range = ( CellRange ) ranges.elementAt( i );
                // End -1 case: y inside a covering range makes the entry invalid; a covering range
                // before y counts its full width.
                if ( y >= range.getStartColumn() && x1 >= range.getStartRow() && x1 <= range.getEndRow() ) // 赋值区域的左边界会影响原区域大小
                {
                    if ( y <= range.getEndColumn() ) // 赋值区域的包含原区域
                        overflow = true; // / overflow设置为true，使此次操作不合法
                    else
                        result += range.getEndColumn() - range.getStartColumn() + 1;
                }
            }
        }
        else
        // 自缩小，原区域作为源区域，目标区域为介于开始位置和结束位置之间的区域。则原区域里存在的数据均会受影响。
        {
            if ( ZvsJ ) // / 正缩小，y为y1
            {
                for ( int i = 0 , cnt = ranges.size(); i < cnt; i++ )
                {
                    CellRange range = ( CellRange ) ranges.elementAt( i );
                    // Start edge: overflow when y2 lies inside the range, otherwise the full width
                    // or the columns before y are counted.
                    if ( y >= range.getStartColumn() && x1 >= range.getStartRow() && x2 <= range.getEndRow() ) // 赋值区域的左边界会影响原区域大小
                    {
                        if ( y2 <= range.getEndColumn() ) // 赋值区域的包含原区域
                            overflow = true; // / overflow设置为true，使此次操作不合法
                        else if ( y > range.getEndColumn() )
                            result += range.getEndColumn() - range.getStartColumn() + 1;
                        else
                            result += y - range.getStartColumn();
                    }
                }
            }
            else
            // / 负缩小，y为y2
            {
                for ( int i = 0 , cnt = ranges.size(); i < cnt; i++ )
                {
                    CellRange range = ( CellRange ) ranges.elementAt( i );
                    // End edge: counts columns up to and including y.
                    if ( y >= range.getStartColumn() && x1 >= range.getStartRow() && x2 <= range.getEndRow() ) // 赋值区域的左边界会影响原区域大小
                    {
                        if ( y > range.getEndColumn() )
                            result += range.getEndColumn() - range.getStartColumn() + 1;
                        else
                            result += y - range.getStartColumn() + 1;
                    }
                }
            }
        }
        return result;
    }

    // 还原所有的区域位置
    private void restoreAll()
    {
        // Same flow as adjustRegions, but each record is shifted by the inserted or removed
        // ranges.
        collectSnapshots();

        if ( snapshots == null )
            return;

        for ( int i = 0 , cnt = snapshots.size(); i < cnt; i++ )
        {
            RangeSnapshot snapshot = ( RangeSnapshot ) snapshots.get( i );
            ClipItemAttr[] elements = snapshot.getCells();
            for ( int j = 0 , cnt1 = elements.length; j < cnt1; j++ )
            {
                ClipItemAttr record = elements[j];
                restoreRegion( record );
            }

        }

        // The shifted clones go live here; the arrays they replace are kept for undo.
        refreshSheets();
    }

    private void refreshSheets()
    {
        // Nothing was collected, so there is nothing to swap or repaint.
        if ( snapshots == null || snapshots.size() == 0 )
            return;

        // 在调整C1，R1，C2，R2的时候,操作需要把已经调整后的值存入到snapshots中。
        // 并把调整前的值赋值到对应坐标位置上。然后刷新所有的视图。
        // 第二次撤消或重做时,再重新赋值。
        for ( int i = 0 , cnt = snapshots.size(); i < cnt; i++ )
        {
            RangeSnapshot snapshot = ( RangeSnapshot ) snapshots.get( i );
            if ( snapshot == null )
                continue;
            // Each snapshot relocates its live array through its document name, sheet key and row.
            DoorsDocument document = DocumentRegistry.findBinder( snapshot.docName );
            Workbook book = document.getWorkBook();
            if ( book == null )
                continue;
            DoorsRecord doorsSheet = book.getDoorsSheet( snapshot.sheetIndex );
            if ( doorsSheet != null )
            {
            	// Position of the chart's record array on the sheet, looked up by the snapshot
            	// row, which is the chart id.
            	int pos = AttrHelper.getIntAttrNoDefault(doorsSheet, snapshot.row, 196608, 16210);
                ClipItemAttr[] old = toCells( doorsSheet.getObjects(pos) );
                // Swap: the snapshot's array goes live and clones of the replaced array are
                // stored. First call installs the edited bounds, undo restores the old ones, redo
                // reinstalls the edited ones.
                doorsSheet.setRow(pos, snapshot.getCells());
                snapshot.setCells( old );
            }

        }

        // Repaints the view for app type 2 when no table is active, or the word view for app type
        // 1 when it exists; other cases do not repaint.
        if ( MainApp.getInstance().getAppType() == 2
                && MainApp.getInstance().getActiveTable() == null )
        {
            MainApp.getInstance().getPptSlideView().invalidate();
        }
        else if ( MainApp.getInstance().getAppType() == 1
                && MainApp.getInstance().getEWord() != null )
        {
            MainApp.getInstance().getEWord().postInvalidate();
        }
    }

    /**
     * Prevents a second snapshot of the same chart: returns false when a stored snapshot has the
     * same row and its sheet has view's sheet id. Snapshots whose document is gone are ignored.
     */
    private boolean isUniqueTo( int row , SheetView view )
    {
        if ( snapshots == null || snapshots.size() == 0 )
            return true;
        for ( int i = 0 , cnt = snapshots.size(); i < cnt; i++ )
        {
            RangeSnapshot snapshot = ( RangeSnapshot ) snapshots.get( i );
            DoorsDocument document = DocumentRegistry.findBinder( snapshot.docName );
            if ( document == null )
                continue;
            Workbook book = document.getWorkBook();
            if ( book == null )
                continue;
            SheetView sheet = book.getSheet( snapshot.sheetIndex );
            if ( sheet.getSheetId() == view.getSheetId() && snapshot.row == row )
                return false;
        }
        return true;
    }

    // 将区域标记为无效
    private boolean shiftRegion( ClipItemAttr record )
    {
        if ( record == null )
            return false;

        if ( !matchesTarget( record.getText() , record.getIndex() ) )
            return false;

        // Index -1 stops matchesTarget from matching later, and 0x20000 makes adjustRegion and
        // restoreRegion skip the record.
        record.setIndex( -1 );
        record.setFlags( record.getFlags() | 0x20000 );

        return true;

    }

    /**
     * Rebuilds the list from scratch on each call, dropping any earlier snapshots.
     */
    private void collectSnapshots()
    {
        Vector docs = DocumentRegistry.getVisibleBinders();
        // No visible documents leaves snapshots null, which callers treat as nothing to do.
        if ( docs == null || docs.size() == 0 )
        {
            snapshots = null;
            return;
        }

        snapshots = new ArrayList();
        for ( int i = 0 , cnt = docs.size(); i < cnt; i++ )
        {
            DoorsDocument document = ( DoorsDocument ) docs.elementAt( i );
            if ( document == null )
                continue;
            Workbook book = document.getWorkBook();
            if ( book == null )
                continue;
            // This local array of sheet indexes hides the chartIds field inside this method;
            // matchesTarget still uses the field.
            int[] chartIds = ChartDataUtil.getSheetIndexes( book );
            if ( chartIds == null )
            {
                continue;
            }
            for ( int j = 0 , cnt2 = chartIds.length; j < cnt2; j++ )
            {
                SheetView sheet = book.getSheet( chartIds[j] );
                DoorsRecord doorsSheet = book.getDoorsSheet( chartIds[j] );
                Iterator itr;
                // Chart sheets hold one main chart plus charts inside shapes; other sheets hold
                // charts in cell values and in row 48 of the record.
                if(sheet.isChartSheet()){
                	ChartObject cObj = (ChartObject) book.getIApplicationChart( chartIds[j]);
                	if(cObj==null)
                		continue;
                	int chartId = cObj.getChartId();
                	// Ids -1 and Integer.MAX_VALUE are skipped throughout this method, as are
                	// charts whose record array is null.
                	if(chartId != -1 && chartId != Integer.MAX_VALUE){
                		int prop = AttrHelper.getIntAttrNoDefault(cObj.getSheetData(), chartId, 196608, 16210);
                		Object[] c = cObj.getSheetData().getObjects(prop);
                		// A snapshot is added only once per chart id and sheet; the two AttrHelper
                		// flags are then set on that chart's data.
                		if(c != null && isUniqueTo(chartId, sheet)) {
                            snapshots.add(new RangeSnapshot(cObj.getSheetData().getOwner().getDocName(), cObj.getSheetData().getSheet().getSheetId(), chartId, toCells(c)));
                            AttrHelper.setFlagAttrSecond(cObj.getSheetData(), chartId, true);
                            AttrHelper.setFlagAttr(cObj.getSheetData(), chartId, true);
                        }
                	}
                	// Shapes on the chart sheet: group children are walked from last to first, and
                	// only type 3 objects whose data is a ChartObject are used.
                	EditableObject[] eobj = cObj.getShapeModel().getCurrentObjects();
                	int num = eobj == null ? 0 : eobj.length;
                	for (int k = 0; k < num; k++) {
						if ( eobj[k] != null ) {
							if(eobj[k] instanceof GroupShape){
		                		EditableObject[] eobjs = ((GroupShape)eobj[k]).getChildren2();
		                		if(eobjs != null){
		                			for ( int t = eobjs.length - 1; t >= 0; t-- )
									{
										if ( eobjs[t] == null )
											continue;
										if(eobjs[t].getType() == 3){
											if(!(eobjs[t].getDataObject() instanceof ChartObject)){
												continue;
											}
											ChartObject cobj = (ChartObject) eobjs[t].getDataObject();
											chartId = cobj.getChartId();
											if( chartId == -1 || chartId == Integer.MAX_VALUE)
												continue;
											Object[] c = cobj.getSheetData().getObjects(AttrHelper.getIntAttrNoDefault(cobj.getSheetData(), chartId, 196608, 16210));
											if(c != null && isUniqueTo(chartId, sheet)){
												snapshots.add(new RangeSnapshot(cobj.getSheetData().getOwner().getDocName(), cobj.getSheetData().getSheet().getSheetId(), chartId, toCells(c)));
												AttrHelper.setFlagAttrSecond(cobj.getSheetData(), chartId, true);
												AttrHelper.setFlagAttr(cobj.getSheetData(),chartId, true);
											}
										}
									}
		                		}
		                	} else if(eobj[k].getType() == 3){
		                		// A type 3 shape with other data is passed over.
		                		if(!(eobj[k].getDataObject() instanceof ChartObject)){
		        					continue;
		        				}
		        				ChartObject cObject = (ChartObject) eobj[k].getDataObject();
		        				chartId = cObject.getChartId();
		        				if( chartId == -1 || chartId == Integer.MAX_VALUE)
									continue;
		        				Object[] c = cObject.getSheetData().getObjects(AttrHelper.getIntAttrNoDefault(cObject.getSheetData(), chartId, 196608, 16210));
		        				if(c != null && isUniqueTo(chartId, sheet)){
		        					snapshots.add(new RangeSnapshot(cObject.getSheetData().getOwner().getDocName(), cObject.getSheetData().getSheet().getSheetId(), chartId, toCells(c)));
		        					AttrHelper.setFlagAttrSecond(cObject.getSheetData(), chartId, true);
		        					AttrHelper.setFlagAttr(cObject.getSheetData(),chartId, true);
		        				}
		        			}
						}
	                }
                } else {
                    // Charts stored as cell values on an ordinary sheet.
                    for ( itr = sheet.getCellIterator(); itr.hasNext(); )
                    {
                        CellAttribute cell = ( CellAttribute ) itr.next();
                        Object ewExcelObj = cell.getCellValue();
                        if ( ewExcelObj instanceof ChartObject )
                        {
                            ChartObject cObj = ( ChartObject ) ewExcelObj;
                            int chartId = cObj.getChartId();
                            if ( chartId == -1 || chartId == Integer.MAX_VALUE )
                                continue;
                            Object[] c = cObj.getSheetData().getObjects(AttrHelper.getIntAttrNoDefault(cObj.getSheetData(), chartId, 196608, 16210));

                            if ( c != null ) {
                                if(isUniqueTo(chartId, sheet)) {
                                    snapshots.add(new RangeSnapshot(cObj.getSheetData().getOwner().getDocName(), cObj.getSheetData().getSheet().getSheetId(), chartId, toCells(c)));
                                    AttrHelper.setFlagAttrSecond(cObj.getSheetData(), chartId, true);
                                    AttrHelper.setFlagAttr(cObj.getSheetData(),chartId, true);
                                }
                            }
                        }
                    }

                    // Charts stored as objects in row 48 of the sheet record.
                    int len = doorsSheet.rowLength( 48 );
                    for ( int k = 0; k < len; ++k )
                    {
                        Object shape = doorsSheet.getObject( 48 , k );
                        if ( shape instanceof ChartObject )
                        {
                            ChartObject cObj = ( ChartObject ) shape;
                            // A chart whose data belongs to another sheet ends the whole
                            // collection, keeping only the snapshots gathered so far.
                            if ( cObj.getSheetData() != null && cObj.getSheetData().getSheetId() != doorsSheet.getSheetId() )
                                return;
                            int chartId = cObj.getChartId();
                            if ( chartId == -1 || chartId == Integer.MAX_VALUE )
                                continue;
                            Object[] c = cObj.getSheetData().getObjects(AttrHelper.getIntAttrNoDefault(cObj.getSheetData(), chartId, 196608, 16210));
                            if ( c != null ) {
                                if(isUniqueTo(chartId, sheet)) {
                                    snapshots.add(new RangeSnapshot(cObj.getSheetData().getOwner().getDocName(), cObj.getSheetData().getSheet().getSheetId(), chartId, toCells(c)));
                                    AttrHelper.setFlagAttrSecond(cObj.getSheetData(), chartId, true);
                                    AttrHelper.setFlagAttr(cObj.getSheetData(),chartId, true);
                                }
                            }
                        }
                        
                    }
                }
            }
        }
    }

    // 将所有匹配的区域标记为无效
    public void shiftAll()
    {
        // Marks every matching record as unusable and swaps the marked clones in; any exception is
        // caught and ignored, leaving whatever was done before it.
        try {
            collectSnapshots();

            if ( snapshots == null )
                return;

            for ( int i = 0 , cnt = snapshots.size(); i < cnt; i++ )
            {
                RangeSnapshot snapshot = ( RangeSnapshot ) snapshots.get( i );
                ClipItemAttr[] elements = snapshot.getCells();
                for ( int j = 0 , cnt1 = elements.length; j < cnt1; j++ )
                {
                    ClipItemAttr record = elements[j];
                    shiftRegion( record );
                }
            }

            // Installs the marked records and keeps the previous ones for undo.
            refreshSheets();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean redo()
    {
        // After the superclass redo, swaps the stored arrays back in; always returns true whatever
        // the superclass returns.
        super.redo();
        refreshSheets();
        return true;
    }

    @Override
    public boolean undo()
    {
        // After the superclass undo, swaps the saved arrays back onto the sheets; each call
        // reverses the previous swap.
        super.undo();
        refreshSheets();
        return true;
    }

}
