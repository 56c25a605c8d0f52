/*
 * Holds a rectangular block (start row and column plus row and column counts), four boolean flags
 * and an optional int[][] of sub-ranges, and moves them to and from one row of a DoorsRecord. The
 * record constructor reads the flag byte from slot 4, a CellRange from slot 5 and the sub-ranges
 * from slot 6. save writes the same three slots back. setFlags and packFlags share one bit layout:
 * 8 manual, 16 fixed, 32 locked, 64 printed. A flag byte therefore round-trips through them
 * unchanged in those four bits.
 */
package emo.ss.model.named;

import app.doors.CellRange;
import app.doors.Copyable;
import app.doors.DoorsRecord;

public class PageBreakAttr implements Copyable
{
    /**
     * 起始行
     */
    public int startRow;
    /**
     * 起始列
     */
    public int startColumn;
    /**
     * 行数
     */
    public int rowCount;
    /**
     * 列数
     */
    public int columnCount;
    /**
     * Index of the record row this object was read from or last saved to; save replaces it with
     * the index that addRecord returns when a new record is created.
     */
    private int recordId;
    private boolean manualBreak;
    private boolean fixedBreak;
    private boolean lockedBreak;

    private boolean printedBreak;

    private int[][] subRanges;

    private Object[] extra;

    public PageBreakAttr()
    {
    }

    public PageBreakAttr(int startRow, int startCol, int rowCount, int columnCount)
    {
        this.startRow = startRow;
        this.startColumn = startCol;
        this.rowCount = rowCount;
        this.columnCount = columnCount;
    }

    /**
     * Leaves every field at its default when getRecord returns null; a shorter array only skips
     * the missing slots, so a five-element record sets the flags and nothing else. Slot 4 must
     * hold a Byte and slot 5 a CellRange, or the casts throw.
     */
    public PageBreakAttr(DoorsRecord rec, int row)
    {
        recordId = row;
        Object[] dd = rec.getRecord(row);
        if (dd == null)
            return;
        int len = dd.length;
        if (len > 4)
        {
            byte k = ((Byte) dd[4]).byteValue();
            manualBreak = (k & (8)) != 0;
            fixedBreak = (k & (16)) != 0;
            lockedBreak = (k & (32)) != 0;
            printedBreak = (k & (64)) != 0;
        }

        if (len > 5 && dd[5] != null)
        {
            CellRange r = (CellRange) dd[5];
            startRow = r.getStartRow();
            startColumn = r.getStartColumn();
            rowCount = r.getRowCount();
            columnCount = r.getColumnCount();
        }

        if (len > 6 && dd[6] != null)
        {
            subRanges = (int[][]) dd[6];
        }
    }

    public static PageBreakAttr of(DoorsRecord rec, int row)
    {
        return new PageBreakAttr(rec, row);
    }

    /**
     * Turns the counts into an inclusive end, e.g. startRow 2 and rowCount 3 give rows 2..4; a
     * count of 0 yields an end one before the start.
     */
    public CellRange toRange()
    {
        return new CellRange(startRow, startColumn, startRow + rowCount - 1, startColumn
                + columnCount - 1);
    }

    public void setFlags(byte b)
    {
        manualBreak = (b & (8)) != 0;
        fixedBreak = (b & (16)) != 0;
        lockedBreak = (b & (32)) != 0;
        printedBreak = (b & (64)) != 0;
    }

    public void setRange(CellRange r)
    {
        if (r != null)
        {
            startRow = r.getStartRow();
            startColumn = r.getStartColumn();
            rowCount = r.getRowCount();
            columnCount = r.getColumnCount();
        }
    }

    public void setFixed(boolean b)
    {
        fixedBreak = b;
    }

    public void setExtra(Object[] dd)
    {
        extra = dd;
    }

    public void setSubRanges(int[][] range)
    {
        subRanges = range;
    }

    /**
     * Inverse of setFlags; with all four flags set the result is 120, and bits 1, 2, 4 and 128 are
     * never set.
     */
    public int packFlags()
    {
        int b = 0;
        if (manualBreak)
            b |= (8);
        if (fixedBreak)
            b |= (16);
        if (lockedBreak)
            b |= (32);
        if (printedBreak)
            b |= (64);
        return b;
    }

    /**
     * A row of 0 means no record yet: a six-slot array (seven with sub-ranges) is appended, with
     * slots 0 to 2 left null and slot 3 set to 0. Any other row is updated in place, and slot 6 is
     * written even when subRanges is null.
     */
    public int save(DoorsRecord rec, int row)
    {
        recordId = row;
        if (row == 0)
        {
            int lens = (subRanges == null) ? 0 : subRanges.length;
            Object[] dd = new Object[(lens > 0 ? 1 : 0) + 6];
            dd[3] = 0;
            dd[4] = (byte) packFlags();
            dd[5] = toRange();
            if (lens > 0)
                dd[6] = subRanges;
            recordId = rec.addRecord(dd);
        }
        else
        {
            rec.setValue(row, 4, Byte
                    .valueOf((byte) packFlags()));
            rec.setValue(recordId, 5, toRange());
            rec.setValue(recordId, 6, subRanges);
        }
        return recordId;
    }

    public void setLocked(boolean b)
    {
        lockedBreak = b;
    }

    public void setPrinted(boolean b)
    {
        printedBreak = b;
    }

    public int[][] getSubRanges()
    {
        return subRanges;
    }

    /**
     * The copy is shallow, so subRanges and extra are shared with the original; returns null if
     * Object.clone throws.
     */
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException ne)
        {
        }
        return null;
    }

    public void setManual(boolean b)
    {
        manualBreak = b;
    }

    /**
     * Holds fixed, locked and printed in that order; the manual flag is not included.
     */
    public int[] flagsAsInts()
    {
        return new int[] { fixedBreak ? 1 : 0, lockedBreak ? 1 : 0,
                printedBreak ? 1 : 0 };
    }

    public boolean isFixed()
    {
        return fixedBreak;
    }

    public boolean isLocked()
    {
        return lockedBreak;
    }

    public boolean isPrinted()
    {
        return printedBreak;
    }

    public boolean isManual()
    {
        return manualBreak;
    }
    
    public Object[] getExtra()
    {
        return extra;
    }

    // Read as a sort state: the sorted key ranges, the flag byte and the header values.
}
