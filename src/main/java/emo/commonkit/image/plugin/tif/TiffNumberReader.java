/*
 * Holds a byte array and a read position. readByte returns the next byte and advances, and reset
 * swaps in a new array and rewinds to zero.
 */
package emo.commonkit.image.plugin.tif;

public class TiffNumberReader
{
	protected byte[] data;
	
	private int bytePtr = 0;
	
	public TiffNumberReader(byte[] data)
	{
		this.data = data;
	}
	
	public void dispose()
	{
		data = null;
	}
	
	protected final byte readByte()
	{
		return data[bytePtr++];
	}
	
	protected void reset(byte[] data)
	{
		bytePtr = 0;
		this.data = data;
	}
	
}
