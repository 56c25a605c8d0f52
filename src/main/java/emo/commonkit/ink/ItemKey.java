/*
 * A key made of an offset, a capacity and a j value built with (8, 8), where equals compares all
 * three.
 */
package emo.commonkit.ink;

import com.android.a.a.j;

class ItemKey {
    int offset = 0;

    int capacity = 16;

    com.android.a.a.j key;

    {
        key = new com.android.a.a.j(8, 8);
    }

    @Override
    public boolean equals(Object info) {
        ItemKey peer = (ItemKey) info;
        return offset == peer.offset
                && key.equals(peer.key)
                && capacity == peer.capacity;
    }
}
