package emo.commonkit.spell.search;

/**
 * <h3>BinarySearch</h3>
 */
public class BinarySearch {
	
	/**
	 * Searches a sorted array of keys for a key. Returns the array position of the key or -1 if no key matches.
	 */
	public static int search(KeyComparable[] keyArray, KeyComparable key) {
		int left = 0;
		int right = keyArray.length - 1;
		int where = -1;
		// The keys must be sorted in the order compareWith defines, or a present key can be
		// missed.
		while (left <= right) {
			where = (left + right) / 2;
			int result = key.compareWith(keyArray[where]);
			if (result < 0)
				right = where - 1;
			else if (result > 0)
				left = where + 1;
			else
				return where;
		}
		// -1 also results for an empty array, since the loop never runs.
		return -1;
	}
	
}
