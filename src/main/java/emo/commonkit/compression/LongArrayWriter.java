package emo.commonkit.compression;

import emo.commonkit.MeasureUtil;
import emo.commonkit.ink.GrowableByteBuffer;

import java.util.ArrayList;

/**
* Class representing a Delta Zip compression.
 * The Delta Zip compressor is based on these compression algorithms:
 * <ul>
 *      <li>Bit-packing</li>
 *      <li>Differential</li>
 *      <li>Golomb-Rice codec</li>
 * </ul>
*/
public class LongArrayWriter
{
	/**
	 * Decompresses a compressed byte buffer, using the Delta Zip algorithm.
	 *
	 * @param str - The original byte buffer to decompress.
	 * @param elementLength - The amount of values in str.
	 * @param output - The container for the decompressed values.
	 */
	public static boolean decodeStream(BitStream str, long elementLength, ArrayList<Long> output)
	{
		// Bit operations.
		short bitSize;
		int compressionType;

		// Compression type, bit size and data type byte.
		short bitSizeMark = 0;

		boolean result = false;
        
		if (str.hasBitsLeft(false))
			return false;

		// First the compression type byte.
		bitSizeMark = (short)(str.readByte(false));
		bitSize = (short)(bitSizeMark & 0xFF);
        
		compressionType = (short)(bitSize & 0xF0);
        
		// Check the compression type, by masking the byte str.
		if ((compressionType & 0xF0) == 0xF0)
		{
			System.out.println("Unknown decompression method!");
			System.out.println("[Information - type: best, " + "byte:" + (int)str.readByte(false) + "hex]");
			return false;
		}

		// Let's read the zip modes. 
		if ((compressionType & 0xC0) == 0xC0 ||
				(compressionType & 0x80) == 0x80)
		{
            
			// Golomb-coded compression mode.
			bitSize = (short)(bitSizeMark & 0x3F);
			compressionType = 0x80;
		}
		else
		{
			if (compressionType == 0x00)
			{
				// Bit-packing compression mode.
				bitSize = (short)(bitSizeMark & 0x3F);
				compressionType = 0;
			}
			else
			{
				if (compressionType == 0x10)
				{
					// Read value as 16-bit value
					for (int i = 0; i < elementLength; i++)
					{
						long value = 0;
						value = ((((short)(str.readByte(false) & 0xFF)) << 8L) | (((short)(str.readByte(false) & 0xFF)) << 0L));
						output.add((long)(value / 20L / MeasureUtil.pixelsPerPoint));
					}
					return true;
				}
				else
				{                   
					// Unknown mode
					compressionType = -1;
				}
			}
		}

		switch (compressionType)
		{
		case 0: // Fixed-width mode.

			// Read in the data stream bytes, and regenerate the original values.
			if ((bitSizeMark & 0x20) > 0)
				result = BitPacking.readInflated(str, elementLength, (int)(short)(bitSize ^ 0x20), output);
			else
				result = BitPacking.readInflated(str, elementLength, (int)(short)bitSize, output);
			if (result && (bitSizeMark & 0x20) > 0)
			{
				// Do a cumulative sum to remove the differential encoding.
				result = DeltaCodec.undeltaList(output);
			}
			break;

		case 128: // Dynamic-width, Golomb-coded mode.

			// Read in the data stream bytes, and regenerate the original values.
			result = GolombCodec.decodeValues(str, elementLength, bitSize, output);
			if (result)
			{
				// Do a cumulative sum to remove the differential encoding.
				result = DeltaCodec.undeltaList(output);
			}
			break;

		default:

			System.out.println("Unknown decompression method!");
			str.skipBits(-1);
			result = false;
			break;
		}

		// If the buffer is not completely parsed,
		// let's make sure the byte padding is correct.
		if (!str.hasBitsLeft(false))
			str.alignToByte();
        
		return result;
	}
    
	/**
	* Compresses the input values, using the Delta Zip algorithm.
	* Some overhead data is appended to the compressed output buffer, including the compression type
	* and the bit size.
	*
	* @param destination - The destination byte buffer for the compressed values.
	* @param input - The values to compress.
	*
	*/
	public static boolean encodeStream(GrowableByteBuffer destination, long[] input)
	{
		// Bit operations.
		short bitSize;
		int compressionType;        
		boolean result = false;
        
		// Use bit-packing for a single value, Golomb coding otherwise.
		compressionType = input.length==1 ? 0 : 128;
        switch (compressionType)
		{
			case 0: // Fixed-bitwidth mode.

                // Get initial zip information.
                bitSize = BitPacking.bitWidth(input);

                // Write the compressor mode and the bit-width.
                destination.append((byte)(bitSize | 0x00));

                // Perform the appropriate compressor protocol.
                result = BitPacking.writeBlock(destination, bitSize, input);
				break;               

            default:
                
                // Get initial zip information first.
				bitSize = GolombCodec.fixedWidth(input);

				// Write the compressor mode and the bit-width.
				destination.appendChar((char)(bitSize | 0x80));

				// Apply the differential encoding.
                result = DeltaCodec.undelta(input);
                    
                // Perform the appropriate compressor protocol.
				if (result)
				{
                    result = GolombCodec.encodeValues(destination, bitSize, input);
                }
				break;
		}

		return result;
	}

	/**
	 * Decompresses a compressed byte buffer, using the Delta Zip algorithm.
	 *
	 * @param str - The original byte buffer to decompress.
	 * @param elementLength - The amount of values in str.
	 * @param output - The container for the decompressed values.
	 */
	public static boolean decodeStreamAlt(BitStream str, long elementLength, ArrayList<Long> output)
	{
		// Bit operations.
		short bitSize;
		int compressionType;

		// Compression type, bit size and data type byte.
		short bitSizeMark = 0;

		boolean result = false;
        
		if (str.hasBitsLeft(false))
			return false;
        
		// First the compression type byte.
		bitSizeMark = (short)(str.readByte(false));
		bitSize = (short)bitSizeMark;

		compressionType = (short)(bitSize & 0xF0);
        
		// Check the compression type, by masking the byte str.
		if ((compressionType & 0xC0) == 0xC0)
		{
			System.out.println("Unknown decompression method!");
			System.out.println("[Information - type: default, " + "byte:" + (int)str.readByte(false) + "hex]");
			return false;
		}

		// Let's read the zip modes. 
		if ((compressionType & 0xF0) == 0xF0 ||
				(compressionType & 0x80) == 0x80)
		{
            
			// Golomb-coded compression mode.
			bitSize = (short)(bitSizeMark & 0x3F);
			compressionType = 0x80;
		}
		else
		{
            
			if ((compressionType & 0xA0) == 0xA0)
			{
				// Lempel-Ziv compression mode.
				compressionType = 0xA0;
			}
			else
			{            
				if ((compressionType & 0x00) == 0x00)
				{
					// Fixed-width bit-packing compression mode.
					bitSize = (short)(bitSizeMark & 0x1F);
					compressionType = 0x00;
				}
				else
				{
            
					if ((compressionType & 0x20) == 0x20)
					{
						// Bit-packing word compression mode.
						bitSize = (short)(bitSizeMark & 0x1F);
						compressionType = 0x20;
					}
					else
					{
            
						if ((compressionType & 0x40) == 0x40)
						{
							// Bit-packing long compression mode.
							bitSize = (short)(bitSizeMark & 0x3F);
							compressionType = 0x40;
						}
						else
                           
							// Unknown mode
							compressionType = -1;
					}
				}
			}
		}

		switch (compressionType)
		{
		case 0x00: // Fixed-width bit-packing mode.

			// Read in the data stream bytes, and regenerate the original values.
			result = FixedWidthDecoder.readFixedPacked(str, elementLength, bitSize, output);
			break;

		case 0x20: // Bit-packing word mode.
			System.out.println("Stream data is compressed with non implemented algorithm!");
			System.out.println("[Information - algorithm: Bit Packing Word]");
			return false;

		case 0x40: // Bit-packing long mode.
			System.out.println("Stream data is compressed with non implemented algorithm!");
			System.out.println("[Information - algorithm: Bit Packing Long]");
			return false;

		case 0x80: // Dynamic-width, Golomb-coded mode.

			// Read in the data stream bytes, and regenerate the original values.
			result = GolombCodec.decodeValues(str, elementLength, bitSize, output);
			if (result)
			{
				// Do a cumulative sum to remove the differential encoding.
				result = DeltaCodec.undeltaList(output);
			}
			break;

		case 0xA0: // Lempel-Ziv mode.
			System.out.println("Stream data is compressed with non implemented algorithm!");
			System.out.println("[Information - algorithm: Limpel-Ziv]");
			return false;

		default:

			System.out.println("Unknown decompression method!");
			str.skipBits(-1);
			result = false;
			break;
		}

		// If the buffer is not completely parsed,
		// let's make sure the byte padding is correct.
		if (!str.hasBitsLeft(false))
			str.alignToByte();
        
		return result;
	}
    
}
