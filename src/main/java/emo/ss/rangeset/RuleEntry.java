/*
 * Groups the cell ranges a rule applies to with a ModelItem and an int, reports the smallest start
 * row and start column over those ranges, and clones itself by copying the ranges and the
 * ModelItem.
 */
package emo.ss.rangeset;

import emo.commonkit.CellTextUtil;
import app.doors.CellRange;
import app.doors.Copyable;
import emo.ss.model.data.ModelItem;

import java.util.Vector;

public class RuleEntry implements Copyable
{
    /**
     * 这个规则应用到的cell区域.
     */
    private Vector<CellRange> data;

    private ModelItem sheetIndex;

    private int sheetIndex2;

    public RuleEntry(Vector<CellRange> data, ModelItem sheetIndex, int sheetIndex2)
    {
        this.data = data;
        this.sheetIndex = sheetIndex;
        this.sheetIndex2 = sheetIndex2;
    }

    public ModelItem getData()
    {
        return sheetIndex;
    }

    /**
     * 获取所有range中最小的起始行.
     */
    public int minStartRow()
    {
        // Starts at Integer.MAX_VALUE, which is also the result for an empty range list; ranges
        // starting at rows 5 and 2 give 2.
        int ret = Integer.MAX_VALUE;
        for (CellRange range : data)
        {
            if (range.getStartRow() < ret)
            {
                ret = range.getStartRow();
            }
        }

        return ret;
    }

    /**
     * 获取所有range中最小的起始列.
     */
    public int minStartColumn()
    {
        int ret = Integer.MAX_VALUE;
        for (CellRange range : data)
        {
            if (range.getStartColumn() < ret)
            {
                ret = range.getStartColumn();
            }
        }

        return ret;
    }

    @Override
    public Object clone()
    {
        // sheetIndex must be non-null or the next line throws NullPointerException; the int
        // sheetIndex2 is copied by value.
        Vector<CellRange> data = (Vector<CellRange>) CellTextUtil.deepClone(this.data);
        ModelItem sheetIndex = (ModelItem) this.sheetIndex.clone();
        return new RuleEntry(data, sheetIndex, sheetIndex2);
    }

    public Vector<CellRange> getRanges()
    {
        return data;
    }
}
