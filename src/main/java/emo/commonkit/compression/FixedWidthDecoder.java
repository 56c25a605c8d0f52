package emo.commonkit.compression;

import java.util.ArrayList;

/**
* Class representing a decoder that decodes for the fixed-width packing style.
*/
public class FixedWidthDecoder
{
	/**
	 * Read values that where packed into in a byte stream, using the fixed-width packing style.
	 *
	 * @param str - The byte buffer to read from.
	 * @param bitSize - The amount of bits for each value in the stream.
	 * @param length - The amount of bytes in the stream.
	 * @param result - The container for the decoded values.
	 */
	public static boolean readFixedPacked(BitStream str, long length, int bitSize,
			ArrayList<Long> result)
	{
		long value, i;
        
		if (bitSize > 24)
			bitSize = 24;

		// The bit size selects a row of the code table.
		if (bitSize < 0 || bitSize >= CodeTable.packedBitWidths.length)
			return false;

		// The buffer must have at least one bit left.
		if (str.hasBitsLeft(false))
			return true;
        
		int bitsPerByte = (int)CodeTable.packedBitWidths[bitSize][0];
		int bytesCount = (int)(length * 8 / bitsPerByte);

		for (i = 0; i < bytesCount; ++i)
		{
			Long res = str.readBitsBoxed(bitsPerByte, false);

			if (res == null)
				return false;

			value = res;
			result.add(value);
		}
        
		return true;
	}
}
