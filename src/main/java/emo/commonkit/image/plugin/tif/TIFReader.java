/*
 * Reads TIFF files in two ways. getImage runs the whole file through TIFDecoder and copies its
 * pixels into an RGB image. getMetedata(String) reads only the 8-byte header and the first IFD to
 * find the width and height, and returns null when the compression or photometric value is outside
 * fixed lists. Both entry points are synchronized, so one instance serves one call at a time.
 * getMetedata(byte[]) always returns null.
 */
package emo.commonkit.image.plugin.tif;

import com.android.a.a.e.e;

import emo.commonkit.image.IMetedata;
import emo.commonkit.image.PictureMetedata;
import emo.commonkit.image.PictureParser;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class TIFReader implements PictureParser
{
	public void dispose()
	{
	}

	public IMetedata getMetedata(byte[] imageData)
	{
		return null;
	}

	/**
	 * Any exception, or a decoded width or height of zero or less, gives null. The decoder is
	 * disposed in the finally block on every path, including the early return.
	 */
	public synchronized com.android.a.a.e.e getImage(String file, int width, int height, int r, double[] matrix)
	{
		TIFDecoder decoder = new TIFDecoder();
		try
		{
			resetVarible();
			decoder.initDecoder(file);
			decoder.driveDecoder();
			int w = decoder.getWidth();
			int h = decoder.getHeight();
			if(w <= 0 || h <= 0)
				return null;
			com.android.a.a.e.e image = new com.android.a.a.e.e(w, h, 2);
			image.setRGB(0, 0, w, h, decoder.getImageData(), 0, w);
			return image;
		}catch (Exception e)
		{
			return null ;
		}finally
		{
			decoder.dispose();
		}
	}
	
	private void resetVarible()
	{		
			
	}

	public synchronized IMetedata getMetedata(String file)
	{
		FileInputStream is = null;
		try
		{
			is = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is, 2048);
			DataInputStream dis = new DataInputStream(bis);
			int byteOrder = dis.readShort();
			// 19789 is "MM" (big-endian), 18761 is "II" (little-endian)
			if(byteOrder != 19789 && byteOrder != 18761)
			{				
				return null;
			}
			boolean reverse = byteOrder == 19789;
			// The byte order has been read as a big-endian short, and the reader is built with 2
			// to match the two bytes already consumed from the buffered stream.
			SeekInputStream sis = new SeekInputStream(reverse, bis, 2);
			short magic = sis.readShort();
			int start = sis.readInt();
		    
		    // TIFF requires 42 after the byte-order mark, and the first IFD offset cannot fall
		    // inside the 8-byte header.
		    if(magic != 42 || start < 8)
		    {
				return null;
			 }
			 
		 
            sis.seek(start);
            int ifdElementNum = sis.readUnsignedShort();
            int width = -1, height = -1;
            // Byte size of each TIFF field type, indexed by type code 1 to 12, with index 0 as
            // filler. A type code above 12 or below 0 throws, and the catch turns that into null.
            int dataType[] = {1, 1, 1, 2, 4, 8, 1, 1, 2, 4, 8, 4, 8};
            for(int i = 0; i < ifdElementNum; i++)
            {
				// Each IFD entry is 12 bytes: tag, type, count, then a 4-byte value-or-offset
				// field. Every branch below consumes exactly those last 4 bytes, so the loop stays
				// aligned.
				int tag = sis.readShort(); //Tag
				int type = sis.readShort();//Type
				int dataCount = sis.readInt(); //Length				
				// Only ImageWidth (256), ImageLength (257), Compression (259) and
				// PhotometricInterpretation (262) are examined.
				if(tag == 256 || tag == 257 || tag == 259 || tag == 262)
				{
					int readCount = dataType[type] * dataCount;
					int temp1 = 0;
					// A value longer than 4 bytes is stored elsewhere, so temp1 holds only its
					// offset.
					if(readCount > 4)
					{
						 temp1 = sis.readInt();
					}
					else
					{
						
						// The 4 bytes are packed so that the first stored value lands in the high
						// bits. For example, a SHORT width of 640 becomes 640 << 16, and the shift
						// below recovers 640.
						switch(type)
						{
						case 1:
							temp1 =  (sis.readUnsignedByte() << 24)+(sis.readUnsignedByte() << 16)+(sis.readUnsignedByte() << 8)+sis.readUnsignedByte();
							break;
						case 2:
							temp1 =  (sis.readUnsignedByte() << 24)+(sis.readUnsignedByte() << 16)+(sis.readUnsignedByte() << 8)+sis.readUnsignedByte();
							break;
						case 3:
							temp1 = (sis.readUnsignedShort() << 16)+sis.readUnsignedShort();
							break;
						case 8:
							temp1 = (sis.readUnsignedShort() << 16)+sis.readUnsignedShort();
							break;
						case 6:
						case 7:
							temp1 =  (sis.readUnsignedByte() << 24)+(sis.readUnsignedByte() << 16)+(sis.readUnsignedByte() << 8)+sis.readUnsignedByte();
							break;
						default:
							temp1 = sis.readInt();
							break;
						}
					}
					// Only single-valued fields are used. Types 6 and 8 are sign-extended, types 4
					// and 9 keep the whole int, and any other type gives 0.
					if(dataCount == 1)
					{
						switch(type)
						{
						case 1:
							temp1 = temp1 >> 24 &0xFF;
							break;
						case 3:
							temp1 = temp1 >> 16 &0xFFFF;
							break;
						case 4:
							break;
						case 6:
							temp1 = (byte)(temp1 >> 24 &0xFF);
							break;
						case 8:
							temp1 = (short)(temp1 >> 16 &0xFFFF);
							break;
						case 9:
							break;
						default: temp1 = 0;
						}
						if(tag == 256)
							width = temp1;
						else if(tag == 257)
							height = temp1;
						else if(tag == 259)
						{
							// Compression values 1 to 5 and the four listed vendor values pass.
							// Every other value ends parsing with null.
							switch(temp1)
							{
								case 1:
								case 2:
								case 3:
								case 4:
								case 5:
								case 32766:
								case 32771:
								case 32773:
								case 32809:
									break;
								case 6:
								case 7:
								default:
									return null;
							}
						}
						else if(tag == 262)
						{
							// Photometric values 0, 1, 2, 3 and 5 pass. Any other value ends
							// parsing with null.
							switch(temp1)
							{
								case 0:
								case 1:
								case 2:
								case 3:
								case 5:
									break;
								case 4:
								case 6:
								case 8:
									return null;
								case 7:
								default:
									return null;
							}								
						}
					}
				}
				else
				{
					sis.skipBytes(4);
				}
            }
            // If either dimension was missing or not positive, control falls through to the final
            // null.
            if(width > 0 && height > 0)
            {
            	return new PictureMetedata(7, width, height, new String[]{"tif", "tiff"}, false, false);
            }
		 } catch (Exception e)
		 {
		 } finally
		 {
			try
            {
	            if(is != null)
	            {
	            	is.close();
	            }
            }catch (IOException e)
            {
            	e.printStackTrace();
            }
         }
		return null;
	}
}
