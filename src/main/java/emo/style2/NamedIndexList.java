/*
 * Keeps a name and an int array of indices; each edit passes the array to an IntArrayUtils helper
 * and stores the array that helper returns. removeValue calls insertIndex for each position whose
 * entry equals its argument, and getSize treats a missing array as empty.
 */
package emo.style2;

import app.doors.DoorsBaseObject;
import app.doors.Host;
import emo.layout.IntArrayUtils;

import java.util.Vector;

public final class NamedIndexList extends DoorsBaseObject {
    private String name;
    private int[] indices;

    public String getName() {
        return this.name;
    }

    public void setName(String str) {
        this.name = str;
    }

    public void setIndices(Vector<Integer> indices) {
        // A null vector or a null element throws here; only the int values are kept, not the
        // vector.
        int length = indices.size();
        this.indices = new int[length];
        for (int i = 0; i < length; i++) {
            this.indices[i] = indices.get(i).intValue();
        }
    }

    public void insertIndex(int index) {
        this.indices = IntArrayUtils.removeAt(this.indices, index);
    }

    public void insertIndexAt(int position, int value) {
        this.indices = IntArrayUtils.insertAt(this.indices, position, value);
    }

    public void removeIndex(int value) {
        this.indices = IntArrayUtils.append(this.indices, value);
    }

    public void removeValue(int index) {
        for (int i = 0; i < this.indices.length; i++) {
            if (index == this.indices[i]) {
                insertIndex(i);
            }
        }
    }

    public int[] getIndices() {
        // Returns the held array itself, not a copy, so writing into it changes this list.
        return this.indices;
    }

    public int getIndex(int index) {
        // Positions outside the array give -1; the array must already have been set.
        if (index < 0 || index >= this.indices.length) {
            return -1;
        }
        return this.indices[index];
    }

    public int getSize() {
        if (this.indices != null) {
            return this.indices.length;
        }
        return 0;
    }

    public Object clone() {
        try {
            NamedIndexList copy = (NamedIndexList) super.clone();
            // The copy gets its own array, so edits on one list do not reach the other; any
            // exception, such as one from an unset array, makes clone return null.
            copy.indices = new int[this.indices.length];
            for (int i = 0; i < this.indices.length; i++) {
                copy.indices[i] = this.indices[i];
            }
            return copy;
        } catch (Exception e) {
            return null;
        }
    }

    @Override // app.doors.DoorsBaseObject
    public int getAttrType() {
        return 0;
    }

    @Override // app.doors.DoorsBaseObject
    public byte[] getBytes(app.doors.DoorsRecord pDoorsDocument, int nActionId) {
        return null;
    }

    @Override // app.doors.DoorsBaseObject
    public int getDoorsObjectType() {
        return 2621440;
    }

    @Override // app.doors.DoorsBaseObject
    public int getInternalType() {
        return 2621440;
    }
}
