package emo.wp.layout;

import static org.junit.Assert.assertEquals;

import java.util.Random;
import java.util.TreeSet;

import org.junit.Test;

/**
 * The word layout keeps a paragraph's per-offset widths in OffsetValueTable (CharWidthCalc fills
 * it with setEntries in offset order), and lookups past 21 entries use a binary search, which must
 * find exactly what a scan of the entries finds, and 0 for an offset with no entry.
 */
public class OffsetValueTableTest {

    private static float scan(int[] offsets, float[] values, int offset) {
        for (int i = 0; i < offsets.length; i++) {
            if (offsets[i] == offset) {
                return values[i];
            }
        }
        return 0;
    }

    @Test
    public void lookupFindsEveryEntryForSmallAndLargeTables() {
        Random r = new Random(3);
        for (int n = 1; n < 70; n++) {
            TreeSet<Integer> set = new TreeSet<Integer>();
            while (set.size() < n) {
                set.add(r.nextInt(n * 4));
            }
            int[] offsets = new int[n];
            float[] values = new float[n];
            int k = 0;
            for (int o : set) {
                offsets[k] = o;
                values[k] = 1.5f + k++;
            }
            OffsetValueTable table = new OffsetValueTable();
            table.setEntries(offsets, values, (short) n);
            for (int q = -1; q <= n * 4; q++) {
                assertEquals("n=" + n + " offset=" + q, scan(offsets, values, q), table.lookup(q), 0f);
            }
        }
    }

    @Test
    public void shiftedOffsetsAreFoundAtTheirNewPlace() {
        int n = 30;
        int[] offsets = new int[n];
        float[] values = new float[n];
        for (int i = 0; i < n; i++) {
            offsets[i] = 10 + 2 * i;
            values[i] = i + 1;
        }
        OffsetValueTable table = new OffsetValueTable();
        table.setEntries(offsets, values, (short) n);
        table.shiftOffsets(-5);
        assertEquals(1f, table.lookup(5), 0f);
        assertEquals(30f, table.lookup(63), 0f);
        assertEquals(0f, table.lookup(10 + 2 * 29), 0f);
    }
}
