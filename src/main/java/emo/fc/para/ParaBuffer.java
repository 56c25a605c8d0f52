package emo.fc.para;

import app.doors.DoorsRecord;

/**
 * The positions that DocxTableReader hands out while it reads (anchors, field parts, table
 * starts, bookmarks), written into the document by apply once the text is in.
 */
public class ParaBuffer extends IdAllocator {

    public ParaBuffer() {
    }

    public int toIndex(long offset, boolean forward) {
        return allocate(offset, forward);
    }

    public int toOffset(long offset, boolean forward) {
        return allocate(offset, forward);
    }

    public int positionOf(long offset, boolean forward) {
        return allocate(offset, forward);
    }

    public int positionId(long offset, boolean forward) {
        return allocate(offset, forward);
    }

    public void apply(DoorsRecord sheet) {
        allocate(sheet);
    }

    public void clear() {
        release();
    }
}
