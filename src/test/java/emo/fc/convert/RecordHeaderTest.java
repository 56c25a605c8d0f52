package emo.fc.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Floating shapes of a .doc file are placed and wrapped from the FSPA entries ShapeParser reads
 * into RecordHeader, so its getters must take the bit fields where MS-DOC 2.9.88 (FSPA) puts them:
 * fHdr bit 0, bx bits 1-2, by bits 3-4, wr bits 5-8, wrk bits 9-12, fRcaSimple bit 13,
 * fBelowText bit 14 and fAnchorLock bit 15.
 */
public class RecordHeaderTest {

    private static RecordHeader fspa(int fHdr, int bx, int by, int wr, int wrk, int fRcaSimple, int fBelowText,
            int fAnchorLock) {
        RecordHeader h = new RecordHeader();
        // ShapeParser fills the flags with the 16-bit word read after the five ints
        h.flags = (char) (fHdr | bx << 1 | by << 3 | wr << 5 | wrk << 9 | fRcaSimple << 13 | fBelowText << 14
                | fAnchorLock << 15);
        return h;
    }

    @Test
    public void eachFieldIsReadFromItsOwnBits() {
        RecordHeader h = fspa(1, 2, 1, 5, 9, 1, 0, 1);
        assertEquals(2, h.getUnits());
        assertEquals(1, h.getAlignment());
        assertEquals(5, h.getDepth());
        assertEquals(9, h.getLevel());
        assertFalse(h.isHidden());
        assertTrue(h.isLocked());

        h = fspa(0, 1, 2, 3, 4, 0, 1, 0);
        assertEquals(1, h.getUnits());
        assertEquals(2, h.getAlignment());
        assertEquals(3, h.getDepth());
        assertEquals(4, h.getLevel());
        assertTrue(h.isHidden());
        assertFalse(h.isLocked());
    }

    @Test
    public void fullFieldsDoNotSpillIntoTheirNeighbours() {
        // wr at 15 and wrk at 15 with every other bit clear
        RecordHeader h = fspa(0, 0, 0, 15, 0, 0, 0, 0);
        assertEquals(0, h.getAlignment());
        assertEquals(15, h.getDepth());
        assertEquals(0, h.getLevel());
        h = fspa(1, 0, 3, 0, 15, 1, 0, 0);
        assertEquals(0, h.getUnits());
        assertEquals(3, h.getAlignment());
        assertEquals(0, h.getDepth());
        assertEquals(15, h.getLevel());
        assertFalse(h.isHidden());
        assertFalse(h.isLocked());
    }
}
