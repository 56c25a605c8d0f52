package emo.ss1.sparse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * A sheet keeps its cells in blocks of this sparse array; clearing, filling and shifting columns
 * must leave every cell at its own row and column, or the sheet shows values in the wrong cells.
 */
public class ChunkedSparseArrayTest {

    private static final int SIZE = 12;

    @Test
    public void cellsSetGrownAndRemovedReadBackAtTheirPositions() {
        ChunkedSparseArray<Object> block = new ChunkedSparseArray<>(SIZE, SIZE);
        block.putAndUpdate(2, 5, "a");
        block.putAndUpdate(2, 3, "b"); // grows the row chunk to the left
        block.putAndUpdate(2, 9, "c"); // and to the right
        block.putAndUpdate(7, 1, "d");
        assertEquals("a", block.get(2, 5));
        assertEquals("b", block.get(2, 3));
        assertEquals("c", block.get(2, 9));
        assertNull(block.get(2, 4));
        assertEquals(7, block.getLastRow());
        assertEquals(9, block.getMaxKey());

        block.putAndUpdate(2, 9, null);
        block.putAndUpdate(7, 1, null);
        assertEquals(2, block.getLastRow());
        assertEquals(5, block.getMaxKey());
        assertEquals(5, block.lastColumn(2));
    }

    @Test
    public void clearingColumnsKeepsTheCellsRightOfTheRange() {
        ChunkedSparseArray<Object> block = new ChunkedSparseArray<>(SIZE, SIZE);
        for (int col = 5; col <= 8; col++) {
            block.putAndUpdate(0, col, "c" + col);
        }
        block.clearColumns(3, 6);
        assertNull(block.get(0, 5));
        assertNull(block.get(0, 6));
        assertEquals("c7", block.get(0, 7));
        assertEquals("c8", block.get(0, 8));
        assertEquals(8, block.getMaxKey());
    }

    @Test
    public void fillingARangeWritesNoValues() {
        ChunkedSparseArray<Object> block = new ChunkedSparseArray<>(SIZE, SIZE);
        block.putAndUpdate(4, 6, "x");
        block.putAndUpdate(4, 7, "y");
        block.fillRange(4, 2, 4, 5);
        for (int col = 0; col < SIZE; col++) {
            Object expected = col == 6 ? "x" : col == 7 ? "y" : null;
            assertEquals("column " + col, expected, block.get(4, col));
        }
    }

    @Test
    public void insertedColumnsPushCellsPastTheLastColumnOutOfTheBlock() {
        ChunkedSparseArray<Object> block = new ChunkedSparseArray<>(SIZE, SIZE);
        block.putAndUpdate(0, 0, "a");
        block.putAndUpdate(0, 8, "b");
        // Insert 4 columns at column 7: "b" moves to column 12, past the block's last column 11.
        Object[] overflow = block.removeHead(7, 4);
        assertEquals("b", ((Object[][]) overflow[0])[0][0]);
        assertEquals(0, block.getMaxKey());
        assertNull(block.get(0, 12));
        // Deleting 4 columns again must not bring "b" back into this block.
        block.removeColumnRange(0, 4);
        for (int col = 0; col < SIZE; col++) {
            assertNull("column " + col, block.get(0, col));
        }
    }

    @Test
    public void rowsMovedInFromTheNextBlockAreAllSeen() {
        // Deleting rows moves the next block's rows up into this one (sliceRows, then mergeRow).
        ChunkedSparseArray<Object> next = new ChunkedSparseArray<>(SIZE, SIZE);
        next.putAndUpdate(0, 0, "p");
        next.putAndUpdate(1, 9, "q");
        next.putAndUpdate(2, 4, "r");
        ChunkedSparseArray<Object> block = new ChunkedSparseArray<>(SIZE, SIZE);
        block.putAndUpdate(5, 1, "a");
        block.putAndUpdate(6, 1, "b");
        block.putAndUpdate(7, 1, "c");
        assertEquals(7, block.getLastRow());
        assertEquals(1, block.getMaxKey());
        block.mergeRow(6, next.sliceRows(0, 2, false));
        assertEquals(8, block.getLastRow());
        assertEquals(9, block.getMaxKey());
        assertEquals(9, block.lastColumn(7));
        int[] pos = {8, 0};
        assertEquals("r", block.findNext(pos));
        assertEquals(4, pos[1]);

        // Rows pushed past the block's end come back; the ones that fit are seen as well.
        ChunkedSparseArray<Object> full = new ChunkedSparseArray<>(SIZE, SIZE);
        full.putAndUpdate(9, 1, "x");
        full.putAndUpdate(10, 1, "y");
        assertEquals(1, full.getMaxKey());
        Object[] rest = full.mergeRow(10, next.sliceRows(0, 2, false));
        assertEquals(1, ((Object[][]) rest[0]).length);
        assertEquals(11, full.getLastRow());
        assertEquals(9, full.getMaxKey());
    }
}
