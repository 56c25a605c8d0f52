/*
 * A CellGrid whose cells are an array of rows, each row an Object[] of entries, edited through
 * ArrayUtils. The span and row entry points ignore position 0 and pass any other position to
 * insertRange, removeRange, insertRows or deleteRows, so row or column 0 is never shifted through
 * them. insertRows replaces cells with the array that ArrayUtils.insertRows returns, adding one
 * spare row when the array has to grow.
 */
package app.doors;

/*
 * 以行为链表的（存单元属性引用ID等）
 */
public class IndexedRowStore extends CellGrid {
    
    protected IndexedRowStore() {
        super(null, 0, 0);
    }


    @Override
    public void insertSpan(int tp, int cp, int rc, int cc) {
        if(tp != 0) {
            insertRange(tp, cp, rc, cc);
        }
    }

    @Override
    public void removeSpan(int tp, int cp, int rc, int cc) {
        if(tp != 0) {
            removeRange(tp, cp, rc, cc);
        }
    }

    
    @Override
    public void insertEmptyAt(int rp, int rc) {
        if(rp != 0) {
           insertRows(rp, rc);
        }
    }

    @Override
    public void deleteColumns(int rp, int rc) {
        if(rp != 0) {
            deleteRows(rp, rc);
        }
    }    

    @Override
    public boolean insertRows(int rp, int rc) {
        
        cells = ArrayUtils.insertRows(cells, rp, rc, 1);
            
        return true;
    }

    @Override
    public boolean deleteRows(int rpn, int rcn) {
        
        ArrayUtils.removeRowRange(cells, rpn, rcn);
        return true;
    }

    @Override
    public void dispose() {
        // Clears the owner, disposes the cell values through CellRangeUtils, and drops both the
        // cells and the undo manager.
        owner = null;
        CellRangeUtils.disposeValue(cells);
        cells = null;
        undoManager = null;
    }


	@Override
	public boolean insertRange(int rp, int cp, int rc, int cc) {
		int tp = firstCellIndex(cp, cp + cc - 1);
		int rn = rp + rc;
		int tcn = maxLengthInRange(rp, rn - 1);
		
		// Columns are shifted only when rp is below firstCellIndex's result or cp is left of
		// maxLengthInRange's result. Rows past the array are not touched: with cells.length 4, rp
		// 2 and rc 5, only rows 2 and 3 change.
		if (rp < tp || cp < tcn) {
            int last = cells.length <= rn ? cells.length : rn;
            for (int i = rp; i < last; i ++) {
                cells[i] = ArrayUtils.insertElements(cells[i], cp, cc);
            }
		}

        return true;
	}


	@Override
	public boolean removeRange(int rp, int cp, int rc, int cc) {
        int tp = firstCellIndex(cp, cp + cc - 1);
        int rn = rp + rc;
        int col = maxLengthInRange(rp, rn - 1);

        // Returns false without changing anything when neither test holds.
        if (rp >= tp && cp >= col)
            return false;

        int last = firstCellIndex(cp, maxRowLength());

        for (int i = rp; i < Math.min(last, rn); i ++) {
            if (cells[i] != null)
                ArrayUtils.removeRange(cells[i], cp, cc);
        }

        return true;
	}

}
