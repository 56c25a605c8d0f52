package emo.commonkit.compression;

/**
 * Code tables of the ink packet codecs.
 * <p>
 * offsetBitWidths holds, for each Golomb-Rice table (the bit size of a packet stream selects the
 * row), the number of offset bits that follow a quotient of 0, 1, 2 ... ones; -1 ends a row. These
 * are the Huffman bit amounts of the Ink Serialized Format specification. quotientBases holds the
 * first value that each quotient codes, derived from the widths as the decoder does: a width w
 * codes 2^(w-1) magnitudes (its lowest offset bit is the sign). Entries past the end of a row are
 * Integer.MAX_VALUE, so no value reaches them.
 * <p>
 * packedBitWidths holds, for the fixed-width packing style, the bits of each value for a bit size
 * of 0 to 24 (a bit size of 0 still reads one bit per value).
 */
final class CodeTable {
	static final short[][] offsetBitWidths = {
		{ 0, 1, 2, 4, 6, 8, 12, 16, 24, 32, -1 },
		{ 0, 1, 1, 2, 4, 8, 12, 16, 24, 32, -1 },
		{ 0, 1, 1, 1, 2, 4, 8, 14, 22, 32, -1 },
		{ 0, 2, 2, 3, 5, 8, 12, 16, 24, 32, -1 },
		{ 0, 3, 4, 5, 8, 12, 16, 24, 32, -1, -1 },
		{ 0, 4, 6, 8, 12, 16, 24, 32, -1, -1, -1 },
		{ 0, 6, 8, 12, 16, 24, 32, -1, -1, -1, -1 },
		{ 0, 7, 8, 12, 16, 24, 32, -1, -1, -1, -1 },
	};

	static final int[][] quotientBases = new int[offsetBitWidths.length][11];

	static final short[][] packedBitWidths = new short[25][1];

	static {
		for (int row = 0; row < offsetBitWidths.length; row++) {
			long base = 1;
			int q = 0;
			quotientBases[row][q++] = 0;
			for (int i = 0; i < offsetBitWidths[row].length && q < 11; i++) {
				int width = offsetBitWidths[row][i];
				if (width == -1) {
					break;
				}
				if (width != 0) {
					quotientBases[row][q++] = (int) Math.min(base, Integer.MAX_VALUE);
					base += 1L << (width - 1);
				}
			}
			while (q < 11) {
				quotientBases[row][q++] = Integer.MAX_VALUE;
			}
		}
		for (int bits = 0; bits < packedBitWidths.length; bits++) {
			packedBitWidths[bits][0] = (short) (bits == 0 ? 1 : bits);
		}
	}

	private CodeTable() {
	}
}
