/*
 * Swaps one table property, or a set of them, between a stored value and the table's live value.
 * Undo and redo both call the same swap. Each call writes the stored value into the table and
 * keeps the value it replaced. Two calls in a row therefore restore the start state. The action
 * type picks which property is swapped.
 */
package emo.ss.filter2;

import app.doors.CellRange;
import emo.doors.undo.PasteResult;

import java.util.HashMap;
import java.util.Set;

public class PropertyUndoEdit extends PasteResult {
    private FilterDoor target;
    /**
     * Holds the value that the next undo or redo writes in. After each swap it holds the value
     * that was replaced.
     */
    private Object value;
    // 0 range, 1 extended flag, 2 total row, 3 name, 4 enabled, 5 auto filter shown,
    // 6 map of several of these, 8 column names
    private int actionType = -1;

    public PropertyUndoEdit(FilterDoor target, Object obj, int type) {
        this.target = target;
        if (type == 0) {
            // A range is cloned so that later changes to the caller's CellRange do not alter the
            // recorded value.
            value = ((CellRange) obj).clone();
        } else {
            value = obj;
        }

        actionType = type;
    }

    /**
     * Worked example for type 3, with stored "B" and live name "A": the table is named "B", the
     * manager renames "A" to "B", and "A" is stored, so the next call reverses it.
     */
    private void applyValue() {
        Object previous;
        if (actionType == 0) {
            previous = target.getRange().clone();
            target.setRange((CellRange) value);
        } else if (actionType == 5) {
            previous = target.isAutoFilterShown();
            target.setAutoFilterShown((Boolean) value);
        } else if (actionType == 1)  {
            previous = target.extended;
            target.extended = (Boolean) value;
        } else if (actionType == 2) {
            previous = target.hasTotalRow;
            target.hasTotalRow = (Boolean)value;
        } else if (actionType == 3) {
            previous = target.getName();
            target.setName((String) value);
            // The manager is told the old and new name together, so its lookup follows the table's
            // rename.
            target.manager.renameTable((String) previous,(String) value);
        } else if (actionType == 4) {
            previous = target.enabled;
            target.enabled = (Boolean) value;
        } else {
            // The map and column-name types return early. The map case swaps its entries in place,
            // so value keeps pointing at the same map. Action types not listed here change
            // nothing.
            if (actionType == 6) {
                HashMap map = (HashMap) value;
                boolean tableRange = false;
                boolean canDisplay = false;
                boolean total = false;
                boolean tableName = false;
                boolean enable = false;
                boolean autofilter = false;

                // This loop only records which keys are present. The swaps below then run in a
                // fixed order (range, extended, total row, name, enabled, auto filter), whatever
                // order the map's keys come in.
                for (Integer obj : (Set<Integer>) map.keySet()) {
                    int i = obj;
                    switch (i) {
                        case 0:
                            tableRange = true;
                            break;
                        case 5:
                            autofilter = true;
                            break;
                        case 1:
                            canDisplay = true;
                            break;
                        case 2:
                            total = true;
                            break;
                        case 3:
                            tableName = true;
                            break;
                        case 4:
                            enable = true;
                            break;
                    }
                }

                if(tableRange) {
                    // Each branch reads the live value first, writes the map's value into the
                    // table, then stores the live value under the same key. The map then holds the
                    // inverse for the next call.
                    CellRange res = (CellRange) target.getRange().clone();
                    target.setRange((CellRange) map.get(new Integer(0)));
                    map.put(new Integer(0),res);
                }
                if(canDisplay) {
                    boolean value = target.extended;
                    target.extended = (Boolean)map.get(new Integer(1));
                    map.put(new Integer(1),value);
                }
                if(total) {
                    boolean value = target.hasTotalRow;
                    target.hasTotalRow = (Boolean)map.get(new Integer(2));
                    map.put(new Integer(2),value);
                }
                if(tableName) {
                    String value = target.getName();
                    target.setName((String)map.get(new Integer(3)));
                    target.manager.renameTable(value,(String) map.get(new Integer(3)));
                    map.put(new Integer(3),value);
                }
                if(enable) {
                    boolean value = target.enabled;
                    target.enabled = (Boolean)map.get(new Integer(4));
                    map.put(new Integer(4),value);
                }
                if(autofilter) {
                    boolean value = target.isAutoFilterShown();
                    target.setAutoFilterShown((Boolean)map.get(new Integer(5)));
                    map.put(new Integer(5),value);
                }
            }

            if (actionType == 8) {
                // The current column names are read before they are replaced, so the next call can
                // put them back.
                String[] columnNames = target.getColumnNames();
                target.setColumnNames((String[]) value);
                value = columnNames;
            }
            return;
        }

        value = previous;
    }

    public void clear() {
        target = null;
        value = null;
    }

    public boolean redo() {
        if (!super.redo()) {
            return false;
        } else {
            applyValue();
            return true;
        }
    }

    public boolean undo() {
        if (!super.undo()) {
            return false;
        } else {
            applyValue();
            return true;
        }
    }
}
