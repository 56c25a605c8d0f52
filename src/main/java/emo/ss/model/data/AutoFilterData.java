/*
 * Holds one sheet auto-filter: its cell range, a per-column operator code, FilterRule and sort
 * type, plus hides and blues arrays. It reads and writes these as a six-slot DoorsRecord entry: 0
 * range, 1 operators, 2 record indexes of the stored rules, 3 hides, 4 blues, 5 sort types.
 * validate keeps rows within 0..1048575 and columns within 0..16383, and sizes the per-column
 * arrays to the column count; the constructors and the array setters run it. doorsRow links the
 * object to its stored entry, and the attached AutoFilter answers which rows are hidden.
 */
package emo.ss.model.data;

import app.doors.CellRange;
import app.doors.Copyable;
import app.doors.Disposable;
import app.doors.DoorsRecord;
import emo.book.model.AutoStatusHolder;
import emo.book.model.SheetView;
import emo.commonkit.CellTextUtil;
import emo.commonkit.EditUndoHelper;
import emo.ss.d.sorted.AutoFilter;
import emo.style.DatabaseRange;

public class AutoFilterData implements Disposable, Copyable, AutoStatusHolder {
    /**
     * Header row of the range; isAutoFilterHideRow asks the AutoFilter about data rows by their
     * offset from the row below this one.
     */
    private int row = -1;        //this row is FilterRange's start row
    private int endRow = -1;
    private int startCol = -1;   //FilterRange's start col
    private int endCol = -1;
    private int[] operatorType;  //one operator type per column of the FilterRange
    /**
     * One FilterRule per column; in the record each rule is a separate entry, and slot 2 holds
     * their indexes.
     */
    private FilterRule[] filtered;
    /**
     * Index of this filter's entry in the DoorsRecord; 0 means not written yet, which makes
     * setDoors add an entry instead of updating one and makes disposeDoors do nothing.
     */
    private int doorsRow;

    /**
     * Absolute row numbers hidden in doors mode; isAutoFilterHideRow uses the first and last
     * entries as bounds, so the array must be in ascending order.
     */
    private int[] hides;

    private AutoFilter autoFilter;

    /**
     * Kept as given; only setDoorsForListFilter and the record constructor move it to or from slot
     * 4.
     */
    private int[] blues;
    /**
     * One code per column, -1 meaning no sort; validate and the record constructor pad with -1.
     */
    private int[] sortType;

    public AutoFilterData(){
    }

    /**
     * The arrays may be null or of any length, because validate clamps the range and resizes them:
     * startCol 2 and endCol 4 give three columns, so a five-entry operatorType keeps only its
     * first three entries.
     */
    public AutoFilterData(int row, int endRow, int startCol, int endCol, int[] operatorType, FilterRule[] filtered){
        this.row = row;
        this.endRow = endRow;
        this.startCol = startCol;
        this.endCol = endCol;
        this.operatorType = operatorType;
        this.filtered = filtered;
        validate();
    }

    public AutoFilterData(DoorsRecord doors, int htsub_index){
        Object[] items = doors.getRecord(htsub_index);
        // Without a record every field keeps its -1 or null default and doorsRow stays 0, so the
        // object is linked to no entry.
        if (items == null){
            return;
        }
        this.doorsRow = htsub_index;
        CellRange range = (CellRange)items[0];
        row = (int)range.getStartRow();
        endRow = (int)range.getEndRow();
        startCol = (int)range.getStartColumn();
        endCol = (int)range.getEndColumn();

        if (items[1] != null){
            this.operatorType = (int[])items[1];
        }
        else{
            // With no stored operators each column gets 0, the code isShowAll treats as no filter.
            this.operatorType = new int[this.endCol - this.startCol + 1];
        }

        if (items[2] == null){
            // No stored rules leaves an array of nulls and returns before slots 3 to 5 are read,
            // so hides, blues and sortType stay null and getSortType answers -1.
            this.filtered = new FilterRule[this.operatorType.length];
            return;
        }

        // The rule count comes from the index array, and operatorType must have at least that many
        // entries because the same loop indexes it.
        int[] index = (int[])items[2];
        this.filtered = new FilterRule[index.length];
        for(int i=0; i < index.length; i++){
            this.filtered[i] = new FilterRule(doors, index[i]); // choice: read from the record the rules are stored in (setDoors(doors) below)

        	// For operator codes 1 and 4, the rule's classify result replaces the stored code
        	// unless that result is negative.
        	if(operatorType[i] == 1 || operatorType[i] == 4){
        		int type = this.filtered[i].classify();
        		if( type >= 0){
        			this.operatorType[i] = type;
        		}
        	}
        }

        // Records shorter than six slots are accepted; a missing or null slot 3 or 4 leaves hides
        // or blues null.
        if(items.length>3 && items[3]!=null){
            hides = (int[])items[3];
        }

        if(items.length>4 && items[4]!=null){
            blues = (int[])items[4];
        }

        if(items.length>5 && items[5]!=null){
            this.sortType = (int[])items[5];
        }
        else{
            // A missing sort slot gives -1 for each column, so columns 2..4 give {-1, -1, -1}.
            this.sortType = new int[this.endCol - this.startCol + 1];
            java.util.Arrays.fill(this.sortType, -1);
        }

    }

    /**
     * Never answers false: it returns true or throws, NullPointerException when there are no rules
     * and ArrayIndexOutOfBoundsException when where is outside 0..length-1.
     */
    private boolean isValid(int where){
        if(this.filtered==null||this.filtered.length<=0)
            throw new NullPointerException("No AutoFiltered Data");

        if(where<0||where>=this.filtered.length)
            throw new ArrayIndexOutOfBoundsException("ArrayIndexOutOfBounds: " + "index:" + where + ","+ "length:" + this.filtered.length);
        return true;
    }

    /**
     * Clamps each bound on its own, then raises an end that lies below its start: row 10 with
     * endRow -3 gives endRow 0 and then 10, and startCol -1 with endCol 20000 gives 0 and 16383.
     */
    private void validate(){
        if(row<0)
            row = 0;
        else if(row>1048575)
            row = 1048575;

        if(this.endRow<0)
            this.endRow = 0;
        else if(this.endRow>1048575)
            this.endRow = 1048575;


        if(startCol<0)
            startCol = 0;
        else if(startCol>16383)
            startCol = 16383;

        if(this.endCol<0)
            this.endCol = 0;
        else if(this.endCol>16383)
            this.endCol = 16383;

        if(this.endRow<this.row)
            this.endRow = this.row;

        if(this.endCol<this.startCol)
            this.endCol = this.startCol;


        long num = this.endCol - this.startCol + 1;

        // Growing pads with 0 and shrinking keeps the leading entries; either way a new array
        // replaces the caller's one.
        if(operatorType==null)
            operatorType = new int[(int)num];
        else if(operatorType.length<num){
            int[] p_newType = new int[(int)num];
            System.arraycopy(operatorType, 0, p_newType, 0, operatorType.length);
            this.operatorType = p_newType;
        }
        else if(operatorType.length>num){
            int[] p_newType = new int[(int)num];
            System.arraycopy(operatorType, 0, p_newType, 0, (int)num);
            this.operatorType = p_newType;

        }

        // New entries are filled with -1 before the old ones are copied over them, so only the
        // added tail reads -1.
        if(this.sortType==null){
            this.sortType = new int[(int)num];
            java.util.Arrays.fill(this.sortType, -1);
        }
        else if(this.sortType.length<num){
            int[] p_newType = new int[(int)num];
            java.util.Arrays.fill(p_newType, -1);
            System.arraycopy(this.sortType, 0, p_newType, 0, this.sortType.length);
            this.sortType = p_newType;
        }
        else if(this.sortType.length>num){
            int[] p_newType = new int[(int)num];
            System.arraycopy(this.sortType, 0, p_newType, 0, (int)num);
            this.sortType = p_newType;
        }

        // Grown arrays get empty rules only in the new tail; null entries within the old length
        // stay null.
        if(filtered==null){
            filtered = new FilterRule[(int)num];
            for(int i=0;i<filtered.length;i++){
                filtered[i] = new FilterRule();
            }
        }else if(filtered.length<num){
            FilterRule[] p_newType = new FilterRule[(int)num];
            System.arraycopy(filtered, 0, p_newType, 0, filtered.length);
            for(int i=filtered.length;i<p_newType.length;i++){
                p_newType[i] = new FilterRule();
            }
            filtered = p_newType;
        }else if(filtered.length>num){
            FilterRule[] p_newType = new FilterRule[(int)num];
            System.arraycopy(filtered, 0, p_newType, 0, (int)num);
            filtered = p_newType;
        }

    }

    /**
     * Rules are cloned one by one and the operator and sort arrays are copied, while hides and
     * blues stay shared through the shallow super.clone. doorsRow 0 makes the copy write a new
     * entry of its own, and the AutoFilter is shared. Returns null if super.clone refuses.
     */
    @Override
    public Object clone(){
        try{
            AutoFilterData clone = (AutoFilterData)super.clone();
            int column = filtered.length;
            clone.filtered = new FilterRule[column];
            for(int i=0;i<column;i++){
                if(filtered[i]==null)
                    continue;
                clone.filtered[i] = (FilterRule)filtered[i].clone();
            }
            if(operatorType!=null)
                clone.operatorType = (int[])operatorType.clone();
            if(sortType!=null)
                clone.sortType = (int[])sortType.clone();
            clone.doorsRow = 0;
            clone.autoFilter = this.autoFilter;
            return clone;
        }
        catch(CloneNotSupportedException ex){
            return null;
        }
    }

    /**
     * Drops the operator and sort arrays and hands the rules to CellTextUtil.disposeObject; the
     * range, hides and doorsRow are kept, and getOperator then answers 0 and getSortType -1.
     */
    @Override
    public void dispose(){
        this.operatorType = null;
        this.sortType = null;
        CellTextUtil.disposeObject(this.filtered);
    }

    /**
     * Acts only on a stored filter: it removes each rule entry named in slot 2, from the last
     * index to the first, then this filter's own entry. doorsRow is not reset afterwards.
     */
    @Override
    public void disposeDoors(SheetView sheet){
        if (this.doorsRow > 0){
            Object[] items = sheet.getRowData(this.doorsRow);
            if (items != null && items.length > 2 && items[2] instanceof int[]){
                int[] index = (int[])items[2];
                for(int i= index.length; i > 0; i--){
                    sheet.removeRecord(index[i - 1]);
                }
            }
            sheet.removeRecord(this.doorsRow); // choice: removeRecord of the sheet's row store (removeRowObject/removeStoredObject are its siblings)
        }
    }

    @Override
    public AutoFilter getAutoFilter() {
        return autoFilter;
    }

    @Override
    public int[] getBlues() {
        return blues;
    }

    @Override
    public int getEndCol() {
        return endCol;
    }

    @Override
    public int getEndRow() {
        return endRow;
    }

    /**
     * Passes the start column and row plus a width and height, so columns 1..3 and rows 0..9 give
     * width 3 and height 10; the reference style follows EditUndoHelper.isRCMode.
     */
    public String getFilterRange(boolean isAbsoluteRef){
        return CellTextUtil.formatRangeAddress(0, 0, this.startCol, this.row,
                this.endCol - this.startCol + 1,
                this.endRow - this.row + 1,
                isAbsoluteRef, EditUndoHelper.isRCMode());
    }

    /**
     * Returns the live rule, not a copy; a bad index throws through isValid instead of yielding
     * null.
     */
    public FilterRule getFilteredData(int where){
        if(isValid(where))
            return filtered[where];
        return null;
    }

    public FilterRule[] getFilteredData(){
        return filtered;
    }

    @Override
    public int[] getHides() {
        return hides;
    }

    /**
     * @param where index
     */
    @Override
    public int getOperator(int where){
        return operatorType==null?0:(where>=operatorType.length?operatorType.length-1:operatorType[where]);
    }

    @Override
    public int[] getOperator(){
        return operatorType;
    }

    @Override
    public int getRow(){
        return row;
    }

    @Override
    public int getSortType(int where){
        return this.sortType==null?-1:(where>=this.sortType.length
                ?this.sortType.length - 1
                :this.sortType[where]);
    }

    @Override
    public int getStartCol(){
        return startCol;
    }

    @Override
    public DatabaseRange getStartRange(){
        return new DatabaseRange(row, endRow, startCol, endCol);
    }

    /**
     * Rows outside the range, or with no AutoFilter attached, are never hidden. In doors mode a
     * row listed in hides is hidden. Any other row falls through to isRowFlagged with its offset
     * from the first data row, so row 5 under header row 4 asks for offset 0.
     */
    public boolean isAutoFilterHideRow(int p_row){
        if (p_row < this.row || p_row > this.endRow)
            return false;
        if(autoFilter==null)
            return false;

        if (this.autoFilter.isDoorsMode()){
            if(hides==null){
                return false;
            }

            int len = hides.length;
            // Rejects a row quickly by using the ascending order of hides, before the linear scan.
            if(p_row < this.hides[0] || p_row > this.hides[len-1])
                return false;
            for(int i=0; i < len; i++){
                if(p_row==hides[i])
                    return true;
            }
        }
        return this.autoFilter.isRowFlagged(p_row - this.row - 1);
    }

    /**
     * Any column whose code is neither 0 nor 7 makes the filter active. Code 7 counts as inactive
     * here but still makes isShowAll false, so an all-7 array is neither. The operator array must
     * be non-null.
     */
    @Override
    public boolean isAutoStatus(){
        for(int i= operatorType.length-1; i>=0; --i){
            int j = operatorType[i]==7?0:operatorType[i];
            if(j!=0){
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isShowAll(){
        if(operatorType==null||operatorType.length==0)
            return true;
        for(int i= operatorType.length;i>0;--i){
            if(operatorType[i-1]!=0)
                return false;
        }
        return true;
    }

    @Override
    public void setAutoFilter(AutoFilter autoFilter) {
        this.autoFilter = autoFilter;
    }

    @Override
    public void setBlues(int[] blues) {
        this.blues = blues;
    }

    /**
     * The first call builds a six-slot entry, stores every rule and leaves slots 3 and 4 null.
     * Later calls rewrite slots 0, 1, 2 and 5 in place and never touch hides or blues. Each call
     * stores the rules again, so slot 2 holds the indexes from the latest store.
     */
    @Override
    public int setDoors(DoorsRecord doors){
        if (this.doorsRow == 0){
            Object[] array = new Object[6];
            array[0] = new CellRange(row, startCol, endRow, endCol);
            array[1] = operatorType;
            int[] index = new int[this.filtered.length];
            for(int i = 0; i < this.filtered.length; i++)
                index[i] = this.filtered[i].store(doors);
            array[2] = index;
            array[5] = this.sortType;
            this.doorsRow = doors.addRecord(array);
        }
        else{
            int[] index = new int[this.filtered.length];
            for(int i=0; i<this.filtered.length; i++)
                index[i] = this.filtered[i].store(doors);
            doors.setValue(this.doorsRow, 2, index);

            doors.setValue(this.doorsRow, 0, new CellRange(row, startCol, endRow, endCol));
            doors.setValue(this.doorsRow, 1, operatorType);
            doors.setValue(this.doorsRow, 5, this.sortType);
        }
        return this.doorsRow;
    }

    /**
     * Makes the same add-or-update choice as setDoors, but also writes hides and blues to slots 3
     * and 4 on both paths.
     */
    public int setDoorsForListFilter(DoorsRecord doors) {
        if (this.doorsRow == 0) {
            Object[] array = new Object[6];
            array[0] = new CellRange(row, startCol, endRow, endCol);
            array[1] = operatorType;
            int[] index = new int[this.filtered.length];
            for (int i = 0; i < this.filtered.length; i++)
                index[i] = this.filtered[i].store(doors);
            array[2] = index;
            array[3] = hides;
            array[4] = blues;
            array[5] = sortType;
            this.doorsRow = doors.addRecord(array);
        }
        else {
            doors.setValue(this.doorsRow, 0, new CellRange(row, startCol, endRow, endCol));
            doors.setValue(this.doorsRow, 1, operatorType);
            int[] index = new int[this.filtered.length];
            for (int i = 0; i < this.filtered.length; i++)
                index[i] = this.filtered[i].store(doors);
            doors.setValue(this.doorsRow, 2, index);
            doors.setValue(this.doorsRow, 3, hides);
            doors.setValue(this.doorsRow, 4, blues);
            doors.setValue(this.doorsRow, 5, sortType);
        }
        return this.doorsRow;
    }

    /**
     * Always adds a new entry and leaves doorsRow unchanged, so this object stays linked to its
     * old entry. Rules go through toRecord rather than store, and the operator and sort arrays are
     * cloned, so sortType must be non-null.
     */
    public int setDoorsNewSheet(DoorsRecord doors){
        Object[] array = new Object[6];
        array[0] = new CellRange(row, startCol, endRow, endCol);
        array[1] = operatorType.clone();
        int[] index = new int[this.filtered.length];
        for(int i = 0; i < this.filtered.length; i++)
            index[i] = this.filtered[i].toRecord(doors);
        array[2] = index;
        array[5] = this.sortType.clone();
        return doors.addRecord(array);
    }

    /**
     * Unlike the array setters, the bound setters do not call validate, so no clamping or
     * per-column resizing follows a change.
     */
    @Override
    public void setEndCol(int endCol) {
        this.endCol = endCol;
    }

    @Override
    public void setEndRow(int endRow) {
        this.endRow = endRow;
    }

    /**
     * An existing rule is updated field by field, so holders of that object see the new values; an
     * empty slot takes item itself. item must be non-null when the slot is filled.
     */
    @Override
    public void setFilteredData(int where, FilterRule item){
        if(!isValid(where))
            return;
        FilterRule filter = (FilterRule)filtered[where];
        if (filter != null){
            filter.setMiniOrMax(item.isMiniOrMax());
            filter.setAndOrOr(item.isAndOrOr());
            filter.setHowMuch(item.getHowMuch());
            filter.setComData1(item.getComData1());
            filter.setComData2(item.getComData2());
            filter.setCompare1(item.getCompare1());
            filter.setCompare2(item.getCompare2());
            filter.setItemOrPer(item.isItemOrPer());
            filter.setVisible(item.isVisible());
            filter.setNegated(item.isNegated());
            filter.setSortKey(item.getSortKey());
        }
        else
            filtered[where] = item;
    }

    /**
     * Passing null gives an empty rule for each column through validate; an array of the wrong
     * length is copied into a resized one.
     */
    @Override
    public void setFilteredData(FilterRule[] p_filtered){
        this.filtered = p_filtered;
        validate();
    }

    @Override
    public void setHides(int[] hides) {
        this.hides = hides;
    }

    /**
     * An index at or past the end is ignored and a negative one throws; validate still runs
     * afterwards.
     */
    @Override
    public void setOperator(int where, int p_value){
        int length = operatorType.length;
        if(where>=length) return;
        operatorType[where] = p_value;
        validate();
    }

    /**
     * The caller's array is kept only when its length equals the column count; otherwise validate
     * replaces it with a padded or cut copy.
     */
    @Override
    public void setOperator(int[] operatorData){
        this.operatorType = operatorData;
        validate();
    }

    @Override
    public void setRow(int p_row){
        row = p_row;
    }

    /**
     * An index past the end is ignored, and no validate follows.
     */
    @Override
    public void setSortType(int where, int value){
        if(where >= this.sortType.length) return;
        this.sortType[where] = value;
    }

    @Override
    public void setStartCol(int p_startCol){
        startCol = p_startCol;
    }

    @Override
    public String toString(){
        String opStr = " Operator Data:";
        if(filtered!=null){
            for(int i = 0; i < filtered.length; i++)
                opStr += "["+i+"]"+filtered[i];
        }
        return "row: " + row + ", startCol:" + startCol + ", endCol: "+ endCol + opStr;
    }
}
