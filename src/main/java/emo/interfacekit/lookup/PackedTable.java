package emo.interfacekit.lookup;

public class PackedTable {
    /**
     * Constructs and returns a 4-byte packed short pair, containing the most
     * and least significant shorts.
     * @param high         most significant short, leave unshifted
     * @param low          least significant short
     */
    public static int pack(short high, short low) {
        // The low short is masked so that sign extension cannot fill the high half. For example,
        // pack(1, -1) gives 0x0001FFFF.
        return (((int) high) << 16) | (low & 0xffff);
    }

    /**
     * Looks up keyVal in the packed key/value short pair arryTab.
     * Checks every third item.
     * if no match return Integer.MIN_VALUE.
     * @param arrayTab     packed key/value short table
     * @param keyVal       key to look up
     */
    public static int lookup(short arrayTab[], int keyVal) {
        if (arrayTab == null || arrayTab.length == 0) {
            return Integer.MIN_VALUE;
        }
        // Returns the packed value pair for the key, or Integer.MIN_VALUE if no key matches.
        return binarySearch(arrayTab, keyVal);
    }

    /**
     * Searches the key/value triples; short tables are scanned linearly,
     * longer ones are searched by key in sorted order.
     */
    public static final int binarySearch(short[] arrayTab, int keyVal) {
        // The table is a run of (key, high, low) triples. Keys sit at indexes divisible by 3 and
        // must be ascending for the search below.
        int limit = arrayTab.length;
        // Tables of fewer than 12 shorts, that is at most three whole triples, are scanned
        // linearly.
        if ( limit<4*3 ) {
        	for ( int i=0; i<limit; ) {
        		if ( arrayTab[i]==keyVal )
        			return pack(arrayTab[i+1], arrayTab[i+2]);
        		i += 3;
        	}
        	return Integer.MIN_VALUE;
        }

        int index = 0;
        limit -= 1;
        while (true) {
        	if ( index>limit )
        		return Integer.MIN_VALUE;
            // Snaps the midpoint down to the start of a triple. For example, index 0 and limit 17
            // give 8, which becomes 6.
            int mid = 3 * (((index + limit) / 2) / 3);
            int val = arrayTab[mid];
            if (val < keyVal) {
                // The bounds move by whole triples so mid always lands on a key.
                index = mid + 3;
            } else if (val > keyVal) {
                limit = mid - 3;
            } else {
                return pack(arrayTab[mid + 1], arrayTab[mid + 2]);
            }
        }
    }

}
