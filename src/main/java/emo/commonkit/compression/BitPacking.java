package emo.commonkit.compression;

import emo.commonkit.ink.GrowableByteBuffer;

import java.util.ArrayList;

/**
 * Class for bit-packing a list of values.
 */
public class BitPacking
{
	/**
	 * Get the minimum bit length that can be used to encode the longest input value.
	 * @param inputValues Encoded inputs, used to calculate the number of bits to be used to encode values.
	 * @return Bit-width of longest encoded input value, measured in bits.
	 */
	public static short bitWidth(long[] inputValues)
	{
		long highest, value;
        short bitWidth = 0;
        
		for (int i = 0; i < inputValues.length; ++i)
		{
            value = inputValues[i];
			if (value < 0)
				value = -(1 + value);
			
			// Count the bits above the current bit-width.
			for (highest = value >> bitWidth; highest > 0; highest >>= 1)
				++bitWidth;
		}

		return (short)(bitWidth + 1);
	}
    
	/**
	* Read a specified amount of values from the stream.
	*
	* @param inputStream The bit stream to read from.
	* @param valuesCount Amount of values to read.
	* @param bitSize The amount of bits for each value in the stream.
	* @param decodedValues The container for the decoded values.
	* @return Always true.
	*/
	public static boolean readInflated(BitStream inputStream, long valuesCount, int bitSize, ArrayList<Long> decodedValues)
	{
		long i, bitMask, currentValue;
		if (bitSize > 64)
		{
			System.out.println("A block size of" + bitSize + "is too high!");
			bitSize = 64;
		}
        
		// The buffer must have at least one bit left.
		if (inputStream.hasBitsLeft(false))
		{
			System.out.println("Cannot inflate: no more bits available!");
			return true;
		}
        
		bitMask = (long)(Math.pow(2, bitSize-1) * -1) & 0xFFFFFFFFFFFFFFFFL;
		
		// Simple bit read operation.
		for (i = 0; i < valuesCount; ++i)
		{
			currentValue = inputStream.readBits(bitSize);
            
			// Sign-extend negative values.
			if ((currentValue & bitMask) > 0)
				currentValue |= bitMask;
			decodedValues.add(currentValue);
		}
        
		return true;
	}
    
	/**
	 * Pack all the values in block. The user is required to create the array in prior.
	 *
	 * @param outputStream A byte array that will be used to store all the values in block.
	 * @param bitSize The block size the compressor will use to store the values in the input stream, measured in bits.
	 * @param inputValues Encoded inputs, used to calculate the number of bits to be used to encode values.
	 * @return Always true.
	 */
	public static boolean writeBlock(GrowableByteBuffer outputStream, short bitSize, long[] inputValues)
	{
		long value = 0, count, valueMask;
		short bitPos = 8, remainder;        
		if (bitSize > 64)
		{
			System.out.println("A block size of" + bitSize + "is too high!");
			bitSize = 64;
		}
        short bitMask = (short)(1 << (bitSize - 1));

		// Pack values in a byte buffer.
		for (int i = 0; i < inputValues.length; ++i)
		{
            value = inputValues[i];
			// Mark negative values with the sign bit.
            
			if (value < 0)
				value |= bitMask;

			// The value fits into the remaining bits of the current byte.
			if (bitPos >= bitSize)
			{
				count = (short)((0 | value << (short)(bitPos - bitSize)));
                outputStream.append((byte)count);
				bitPos = 8;
			}
			else
			{
                remainder = (short)(0 | value >> (bitSize - bitPos));
                outputStream.append((byte)remainder);
				remainder = (short)(bitSize - bitPos);                
                valueMask = (long)((-1) >> (32 - bitSize)) >> bitPos;
                
				count = value & valueMask;
				while (remainder > 8)
				{
					remainder -= 8;
                   outputStream.append((byte)(count >> remainder));
					valueMask >>= 8;
					count &= valueMask;
				}

				// Write the left bits.
				bitPos = (short)(8 - remainder);
                outputStream.append((byte)(count << (short)(bitPos)));
			}
		}

		return true;
	}
}
