package com.android.a.a.e;

/* Stands in for the AWT-style graphics port's byte lookup table (java.awt.image.ByteLookupTable): one table for every colour band. */
public class g {

    final int offset;
    final byte[] table;

    public g(int offset, byte[] data) {
        this.offset = offset;
        this.table = data;
    }

    /** The table's value for one 0..255 component. */
    int lookup(int v) {
        int k = v - offset;
        return k >= 0 && k < table.length ? table[k] & 0xFF : v;
    }
}
