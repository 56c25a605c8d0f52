package emo.ss.model.named;

/**
 * Orders the row (or column) indexes of a sort by the sort keys of a SortHandler. The order is
 * stable: lines whose keys compare equal keep their original order.
 */
public final class SortHelper {

    private SortHelper() {
    }

    /**
     * Sorts the index array in place with the handler's compareRows on its comparator copies
     * (compareRows with false); the copies are made here with copyComparators, so the handler's
     * keyCount and comparators must be set.
     */
    public static void prepareSortOrder(int[] sortedIndex, SortHandler handler) {
        if (sortedIndex == null || sortedIndex.length < 2) {
            return;
        }
        handler.copyComparators();
        int[] buffer = new int[sortedIndex.length];
        mergeSort(sortedIndex, buffer, 0, sortedIndex.length, handler);
    }

    /** Merge sort of index[from, to); ties take the left run first, which keeps the order stable. */
    private static void mergeSort(int[] index, int[] buffer, int from, int to, SortHandler handler) {
        if (to - from < 2) {
            return;
        }
        int mid = (from + to) >>> 1;
        mergeSort(index, buffer, from, mid, handler);
        mergeSort(index, buffer, mid, to, handler);
        // Already in order: the last of the left run is not after the first of the right run.
        if (handler.compareRows(index[mid - 1], index[mid], false) <= 0) {
            return;
        }
        System.arraycopy(index, from, buffer, from, to - from);
        int left = from;
        int right = mid;
        int out = from;
        while (left < mid && right < to) {
            if (handler.compareRows(buffer[right], buffer[left], false) < 0) {
                index[out++] = buffer[right++];
            } else {
                index[out++] = buffer[left++];
            }
        }
        while (left < mid) {
            index[out++] = buffer[left++];
        }
        while (right < to) {
            index[out++] = buffer[right++];
        }
    }
}
