/*
 * Holds the settings of one workbook view: a level, three flags, a count, a ratio, an int array
 * and an entry key. They are loaded from row `row` of the owner's table 0 and laid out in the same
 * column order by toArray. Only setLevel and setValues write back to the owner, and only when the
 * row is 101 or more. The other setters change memory alone. Loading can force the level to equal
 * the entry key when that key falls in a fixed range.
 */
package emo.ss.model.sheetconfig;

import app.doors.Disposable;
import emo.book.model.PivotCell;
import emo.book.model.PivotModel;
import emo.book.model.Workbook;
import emo.commonkit.ConstantPool;

public class ViewSettings implements Disposable, PivotModel {

    private int[] values;
    private int level, row, entryKey;
    private double ratio;
    private boolean enabled, visible, printable;
    private int count;
    private Workbook owner;

    /** Whether the active sheet is protected: 1 if so, else 0 (SheetView keeps it up to date). */
    public static int protectedState;

    public ViewSettings(Workbook owner) {
        this.owner = owner;
        this.level = 1;
        this.enabled = true;
        this.visible = true;
        this.printable = true;
        this.count = 0;
        // These are the defaults until load finds typed values in the stored row.
        this.ratio = 0.618;
        this.values = new int[]{0};
    }

    @Override
    public Object getPivotValue(int index, Object name) {
        int value;
        switch (index) {
            case 0:
                value = getLevel();
                break;
            case 1:
                value = getRow();
                break;
            case 2:
                return this.toArray();
            default:
                return null;
        }
        return ConstantPool.internInteger(value);
    }

    public void load() {
        // The stored row must have at least eight entries. A null row leaves every field
        // unchanged.
        Object[] values = owner.getDoorsRowObject(0, row);
        if (values == null) return;
        if (values[0] instanceof Integer)
            level = (int) values[0];
        if (values[1] instanceof Boolean)
            enabled = (boolean) values[1];
        if (values[2] instanceof Boolean)
            visible = (boolean) values[2];
        if (values[3] instanceof Boolean)
            printable = (boolean) values[3];
        if (values[4] instanceof Integer)
            count = (int) values[4];
        if (values[5] instanceof Double)
            ratio = (double) values[5];
        if (values[6] instanceof int[])
            this.values = (int[]) values[6];
        if (values[7] instanceof Integer) {
            this.entryKey = (int) values[7];
        }
        // The range check uses whatever entryKey holds now, which is the value set earlier by
        // setEntryKey if slot 7 was not an Integer. Example: entryKey 470000 makes level 470000
        // whatever slot 0 held.
        if (this.entryKey >= 465537 && this.entryKey <= 475536)//是entrykey，强制改变level的值
        {
            int newValue = this.entryKey;
            if (this.level != newValue) {
                this.level = newValue;
            }
        }
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setValues(int[] values) {
        this.values = values;
        // Column 6 of the stored row holds the array, which is kept by reference.
        if (owner != null && row >= 101)
            owner.setDoorsUnit(0, row, 6, values);
    }

    public void setLevel(int level) {
        // An unchanged level is not written again.
        if (this.level != level) {
            this.level = level;
            if (owner != null && row >= 101)
                owner.setDoorsUnit(0, row, 0, level);
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Object[] toArray() {
        // The values array is put in by reference, so changes to it show in this object.
        return new Object[]{level, enabled, visible, printable, count, ratio, values, entryKey};
    }

    public int getRow() {
        return row;
    }

    /**
     * The active sheet of this view: the id that WorkBook stores as the level when a sheet is
     * activated (setLevel(sheet.getSheetID())) and reads back with getSheet(getLevel()).
     */
    public int getSheetIndex() {
        // choice: the "index" is the sheet id, as the caller passes it to Workbook.getSheet(int id)
        return level;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPrintable(boolean printable) {
        this.printable = printable;
    }

    @Override
    public Object clone() {
        // row is not copied and stays 0, so the clone's setters never write to the owner until
        // setRow is called. The array is copied, so the clone does not share it. Because values is
        // null after dispose, clone must not be called on a disposed object.
        ViewSettings configure = new ViewSettings(owner);
        configure.entryKey = this.entryKey;
        configure.visible = this.visible;
        configure.enabled = this.enabled;
        configure.printable = this.printable;
        configure.count = this.count;
        configure.level = this.level;
        configure.values = new int[this.values.length];
        System.arraycopy(this.values, 0, configure.values, 0, this.values.length);
        configure.ratio = this.ratio;
        return configure;
    }

    public int getLevel() {
        return level;
    }

    public void setEntryKey(int i) {
        entryKey = i;
    }

    @Override
    public void dispose() {
        // With owner null, setLevel and setValues stop writing back, and load can no longer be
        // called.
        values = null;
        owner = null;
    }

    public int getCount() {
        return count;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public PivotCell[][] getPivotCell() {
        return null;
    }

    public boolean isPrintable() {
        return printable;
    }

    public double getRatio() {
        return ratio;
    }

    public int[] getValues() {
        return values;
    }

    public int getEntryKey() {
        return entryKey;
    }
}
