/*
 * Keeps an indexed array of strings in which null slots count as free, and can mirror each change
 * into a column of a DoorsRecord row. addString removes duplicates by returning the index of an
 * existing equal entry, reuses the highest free slot, or grows the array by one. Cleared slots
 * keep their position, so indices handed out earlier stay valid.
 */
package emo.sheet;

import emo.commonkit.format.CellFormatUtil;
import app.doors.DoorsRecord;

public class NameTable {
    public String[] strings;

    public NameTable() {
        strings = new String[0];
    }

    public NameTable(int s) {
        strings = new String[s];
    }

    public int size() {
        return strings == null ? -1 : strings.length;
    }

    /**
     * Returns the index of an equal entry; otherwise stores the name in the
     * highest free slot, or appends it when there is none.
     *
     * @param record doors record
     * @param row row
     * @param name name
     * @param strict strict
     * @return index
     */
    public int addString(DoorsRecord record, int row, String name,boolean strict) {
        int i = -1;
        // The backward scan keeps the first null it meets, which is the highest free index, and
        // still checks every entry for a match. With {"a", null, "b", null} and "c", slot 3 is
        // remembered, nothing matches and "c" goes to 3; adding "b" instead returns 2 and writes
        // nothing.
        for (int ii = strings.length - 1; ii >= 0; ii--) {
            if (strings[ii] == null) {
                if (i == -1) i = ii;
            } else if (strict ? name.equals(strings[ii]) : CellFormatUtil.equalsIgnoreWidth(name, strings[ii])) {
                return ii;
            }
        }
        if (i != -1) {
            strings[i] = name;
            if (record != null)
                record.setValue(
                        row, i, name);
        } else {
            // With no free slot the array is copied one longer, and the record column written is
            // the old length, which becomes the new entry's index.
            String[] newStr = new String[strings.length + 1];
            System.arraycopy(strings, 0, newStr, 0, strings.length);
            newStr[strings.length] = name;
            if (record != null)
                record.setValue(
                        row, strings.length, name);
            strings = newStr;
            i = strings.length - 1;
        }
        return i;
    }

    public String getString(int i) {
        return strings != null && i < strings.length ? strings[i] : null;
    }

    /**
     * Only a slot holding a string is cleared; an index at or past the end, or an already empty
     * slot, leaves both the array and the record alone.
     */
    public void clearString(DoorsRecord record, int row, int col) {
        if (col < size()) {
            String str = strings[col];
            if (str == null) {
                return;
            }

            strings[col] = null;
            if (record != null) {
                record.setStored(row, col, null, 0);
            }
        }
    }

    public void setString(DoorsRecord record, int row, int col, String name) {
        // Indices outside the array are ignored silently instead of growing it.
        if (strings != null && strings.length > col && col >= 0) {
            strings[col] = name;
            if (record != null)
                record.setValue(
                        row, col, name);
        }
    }

    /**
     * replace string.
     * @param record doors record
     * @param row row
     * @param oldName old string
     * @param newName new string
     */

    public void replaceString(DoorsRecord record, int row, String oldName, String newName) {

        // Only the highest-indexed exact match is replaced, and the record is written without a
        // null check, so callers must pass one.
        for (int ii = strings.length - 1; ii >= 0; ii--) {
            if (strings[ii] != null && oldName.equals(strings[ii])) {
                strings[ii] = newName;
                record.setValue(row, ii, newName);
                return;
            }
        }
    }

    public boolean containsString(String name, int base) {

        if (name == null || name.length() == 0) {
            return false;
        }

        // The search covers indices from base to the end only, with exact equality, so entries
        // below base are never reported.
        if (strings == null || strings.length <= base) {
            return false;
        }
        for (int ii = strings.length - 1; ii >= base; ii--) {
            if (name.equals(strings[ii])) {
                return true;
            }
        }
        return false;
    }
}
