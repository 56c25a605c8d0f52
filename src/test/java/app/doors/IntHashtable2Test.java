package app.doors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.junit.Test;

/**
 * The sheets, styles and attribute pools keep their objects by int index in IntHashtable2; every
 * put, get, remove and key listing must agree with java.util.HashMap, also across the growth of
 * the table and for negative keys.
 */
public class IntHashtable2Test {

    private static void check(IntHashtable2 table, Map<Integer, Object> ref) {
        assertEquals(ref.size(), table.size());
        int[] keys = table.keys();
        Object[] values = table.values();
        int[] want = new int[ref.size()];
        int n = 0;
        for (Integer k : ref.keySet()) {
            want[n++] = k;
        }
        for (int i = 0; i < keys.length; i++) {
            // keys() and values() come in the same bucket order
            assertEquals(ref.get(keys[i]), values[i]);
        }
        Arrays.sort(keys);
        Arrays.sort(want);
        assertArrayEquals(want, keys);
    }

    private static void runAgainstHashMap(IntHashtable2 table, long seed) {
        Map<Integer, Object> ref = new HashMap<Integer, Object>();
        Random random = new Random(seed);
        for (int step = 0; step < 20000; step++) {
            int key = random.nextInt(3000) - 1000;
            switch (random.nextInt(4)) {
                case 0:
                case 1:
                    String value = "v" + step;
                    assertEquals(ref.put(key, value), table.put(key, value));
                    break;
                case 2:
                    assertEquals(ref.remove(key), table.remove(key));
                    break;
                default:
                    assertEquals(ref.get(key), table.get(key));
                    assertEquals(ref.containsKey(key), table.containsKey(key));
                    break;
            }
            if (step % 1000 == 0) {
                check(table, ref);
            }
        }
        check(table, ref);
    }

    @Test
    public void matchesHashMapThroughGrowth() {
        // the capacities the callers pass: the default, small fixed sizes (capacity 1 starts at
        // load 1.0) and count-sized tables at load 1.0
        runAgainstHashMap(new IntHashtable2(), 1);
        runAgainstHashMap(new IntHashtable2(1), 2);
        runAgainstHashMap(new IntHashtable2(12), 3);
        runAgainstHashMap(new IntHashtable2(5, 1.0F), 4);
    }

    @Test
    public void clearEmptiesAndTableIsUsableAgain() {
        IntHashtable2 table = new IntHashtable2(4);
        for (int i = 0; i < 500; i++) {
            table.put(i * 101, Integer.valueOf(i));
        }
        table.clear();
        assertEquals(0, table.size());
        assertEquals(0, table.keys().length);
        assertEquals(null, table.get(101));
        table.put(-7, "x");
        assertEquals("x", table.get(-7));
        assertEquals(1, table.size());
    }
}
