/*
 * Static helpers that build a new int array with one value appended, inserted or removed, and find
 * the largest value; no method changes the array it is given.
 */
package emo.layout;

public class IntArrays {

	public static int max(int[] ints) {
		// Seeding with the first element means the array must not be empty; for {3, 9, 4} the
		// result is 9.
		int i = ints[0];
		for (int j : ints) {
			if (j > i) {
				i = j;
			}
		}
		return i;
	}

	public static int[] addInt(int[] src, int value) {
		int[] src2;
		if (src == null) {
			src2 = new int[1];
			src2[0] = value;
		} else {
			src2 = new int[(src.length + 1)];
			System.arraycopy(src, 0, src2, 0, src.length);
			src2[src2.length - 1] = value;
		}
		return src2;
	}

	/**
	 * pos must lie in 0..length: {1, 2, 3} with 7 at pos 1 gives {1, 7, 2, 3}, and pos 3 appends.
	 */
	public static int[] insertAt(int[] indexes, int index, int pos) {
		int[] insert;
		if (indexes == null) {
			insert = new int[1];
			insert[0] = index;
		} else {
			int oldLen = indexes.length;
			insert = new int[oldLen + 1];
			System.arraycopy(indexes, 0, insert, 0, pos);
			insert[pos] = index;
			if (pos < oldLen) {
				System.arraycopy(indexes, pos, insert, pos + 1, oldLen - pos);
			}
		}
		return insert;
	}

	public static int[] removeAt(int[] dst, int pos) {
		if (dst == null) {
			return null;
		}
		int[] delArr = new int[(dst.length - 1)];
		if (pos > 0) {
			System.arraycopy(dst, 0, delArr, 0, pos);
		}
		if (pos < dst.length - 1) {
			System.arraycopy(dst, pos + 1, delArr, pos, (dst.length - pos) - 1);
		}
		return delArr;
	}
}
