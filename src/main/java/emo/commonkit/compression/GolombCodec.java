package emo.commonkit.compression;

import emo.commonkit.ink.GrowableByteBuffer;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Class representing a Golomb-Rice codec implementation.
 */
public class GolombCodec
{
	/**
	 * Counts the number of occurrences of a given value, inside an array of values.
	 *
	 * @param values	Unordered input values.
	 * @param value		The value to find inside the container.
	 *
	 * @return	0 if value is not found, otherwise a count is returned.
	 */
	private static int countOccurrences(Vector<Integer> values, int value)
	{
		int count = 0;

		for (int i = 0; i < values.size(); ++i)
		{
			if (values.get(i) == value)
				++count;
		}

		return count;
	}
    
    public static short fixedWidth(long[] inputValues)
	{
		return 2;
	}
    
	/**
	 * Encode a value based on the input code table.
	 *
	 * @param bs			The stream that will be used to store the code values.
	 * @param bitSize		The bit-width to use for the encoded value.
	 * @param inputValue	Unencoded input value.
	 */
	private static boolean encodeValue(BitStream bs, int bitSize, long inputValue)
	{
		short bitWidth;
        long value = inputValue;
		byte[] code;
        Vector<Integer> tableEntries = new Vector<Integer>();
		
		
		// Create a temporary buffer to store the code values.
		byte[] bits2;
        
		// Get the quantized portion values.
		int quotient, offsetBits, shift = 0;

		// Create a temporary vector of code table values.
		for (int i = 0; i < 11; ++i)
		{
			// We have reached the last element of the code table.
			if (CodeTable.offsetBitWidths[bitSize][i] == -1)
				break;
            
			// Add the current element.
			tableEntries.add((int)CodeTable.offsetBitWidths[bitSize][i]);
		}

		// Get the bit width of the input value.
		value = inputValue;
		bitWidth = (short)0;
		while (value != 0)
		{
			value /= (long)2;
			++bitWidth;
		}

		// Check if a code table is available for the bit width of the value
		while (countOccurrences(tableEntries, bitWidth) == 0)
		{
			++bitWidth;
		}
        
        // Get absolute value.
        if (inputValue < 0)
            value = -inputValue;
		else
            value = inputValue;

		// Calculate the size of the quantized portion of the code.
		for (quotient = 0+1; quotient < 11; ++quotient, quotient = (short)quotient)
		{
			if (value >= (long)CodeTable.quotientBases[bitSize][quotient])
				continue;
            
            break;
		}       
        
		bits2 = new byte[quotient];
        
		// Write the quantized portion unary bits, the last one stays 0.
		for (int q = 0; q < quotient - 1; ++q)
			bits2[q] = 1;
        
		// Get the bit count for the code offset.
		offsetBits = CodeTable.offsetBitWidths[bitSize][quotient - 1];
		
		// Get an adjusted code value.
		value = (value - (long)CodeTable.quotientBases[bitSize][quotient - 1]);
        // Mask the offset bits and eliminate the last bit.
		value &= (1 << (offsetBits - 1)) - 1;       
        
        // Shift the value left by one bit and mark the sign for negative values.
		if (inputValue < 0)
		{
			value <<= 1;
            value |= 1;
		} else value <<= 1;
            

		// Write the offset value.
		code = new byte[offsetBits];
		for (shift = 0; shift < offsetBits; ++shift)
		{
            // Copy the bit at position shift, starting from the most significant one.
			code[shift] = (byte)((value >> (offsetBits - shift - 1)) & 1);
		}
        
        bs.pushBytes(bits2);
        bs.pushBytes(code);

		return true;
	}
    
	/**
	 * Decodes Golomb-Rice encoded values based on the input code table.
	 *
	 * @param encodedValues		Encoded input values.
	 * @param length			Number of values to decode.
	 * @param bitSize			The bit-width to use for the encoded value.
	 * @param decodedValues		Output container for the decompressed data.
	 */
	public static boolean decodeValues(BitStream encodedValues, long length, int bitSize, ArrayList<Long> decodedValues)
	{
		int currentValue;
        
		boolean isNegative;
        
		// The bit size selects a row of the code table.
		if (bitSize < 0 || bitSize >= CodeTable.offsetBitWidths.length)
			return false;
        
		// Get a quicker look-up for quotient values.
        Vector<Integer> quotientBase = new Vector<Integer>();
        
        // Get a quicker look-up for code table values.
		Vector<Integer> codeValueBase = new Vector<Integer>(11);
		for (int c = 0; c < 11; ++c)
            codeValueBase.add((int)CodeTable.offsetBitWidths[bitSize][c]);

		// Get the quotient bases.
		int qBase = 1;
        quotientBase.add(0);
		for (int i = 0; i < codeValueBase.size(); ++i, i = (short)i)
		{
			currentValue = codeValueBase.get(i);

			// If a base value is -1, we know when to stop.
			if (currentValue == -1)
			{
				codeValueBase.setSize(i);
				break;
			}
            
			// This table entry was not empty based on the gap between the current and next
			// quotient value.
			if (currentValue != 0)
			{
                quotientBase.add(qBase);
				qBase = (int)(qBase + Math.pow(2, currentValue - 1));
			}
		}

		// Decode the encoded values based on the specified bit size.
		int q = 0;
        
		boolean encodedValue;
		while (decodedValues.size() < length)
		{
			// Read the next bit from the stream.
			encodedValue = encodedValues.readBoolBit();
            
			// If the first bit in the sequence is 1, then this is a
			// part of the quotient portion of the code.
			if (encodedValue == true)
			{
                ++q;
			}
			else
			{
				long quotient = 0;
				long data = 0;

				// We know that this part of the code must be a part of the offset code.
				// Try to find what index in the quotient base this quotient value correspond to.
				if (q != 0)
				{
                    if (q < codeValueBase.size())
                    {
                        int b = (int)q;

                        // Read the next quotient's bit size.
                        bitSize = codeValueBase.get(b);

                        // Read the offset bits of the code.
                        data = encodedValues.readBits(bitSize);

                        // Check if the sign bit (lowest bit) is set.
                        isNegative = (data & 1) == 1;
                            
                        // Drop the sign bit.
                        data /= 2;

                        // Fetch the quotient value.
                        quotient = data + quotientBase.get(b);

                        if (isNegative)
                            quotient *= -1;
                    }
                
					q = 0;
				}
				decodedValues.add(quotient);
			}
		}

		return true;
	}
    
	/**
	 * Encode the input values, based on a pre-defined code table.
	 *
	 * @param encodedValues A stream that will be used to store the code values.
	 * @param bitSize The bit-width to use for the encoded value.
	 * @param inputValues Unencoded input values.
	 */
	public static boolean encodeValues(GrowableByteBuffer encodedValues, int bitSize, long[] inputValues)
	{
        BitStream str = new BitStream(encodedValues);
        
		str.alignToByte();

		// Encode values.
		for (int i = 0; i < inputValues.length; ++i)
		{
            // Write the encoded bit value.
			if (!encodeValue(str, bitSize, inputValues[i]))
				return false;
		}
        
		str.flush2();

		str.getSink();

		return true;
	}
}
