/*
 * Parses the EMF header from a stream placed just after the record type. Bounds are kept as left,
 * top, width and height. The frame is read in hundredths of a millimetre and converted to device
 * pixels using the device pixel and millimetre sizes. After the header, the next record is peeked
 * for DPI values and the position is restored. getMFBounds and getMFFrame build their rectangles
 * on first call and cache them.
 */
package emo.commonkit.image.plugin.emf;

import com.android.a.a.ae;

import emo.commonkit.image.plugin.wmf.MFHeader;
import emo.commonkit.image.plugin.wmf.MetaFileInputStream;

import java.io.IOException;

/**
 * EMF/ENHMETAHEADER
 * Header与其他MF类型不同
 */
class EmfHeader implements MFHeader
{
	private int headSize;
	private int mfBoundsLef;
	private int mfBoundsTop;
	private int mfBoundsRgh;
	private int mfBoundsBot;
	private int mfFrameLef;
	private int mfFrameTop;
	private int mfFrameRgh;
	private int mfFrameBot;
	private ae mfBounds;
	private ae mfFrame;

	private int fileSize;
	private int version;
	private int maxRecord;
	private int numGdiObj;
	private int widthDevPixels;
	private int heightDevPixels;
	private int widthDevMM;
	private int heightDevMM;

	/**
	 * Defaults until readHeader replaces them with the device ratio.
	 */
	private double mmPerPixX = 0.3125;
	private double mmPerPixY = 0.3125;
	
	/**
	 * -1 means no DPI record was found.
	 */
	private int dpiX = -1;
	private int dpiY = -1;
	
	public int getDpiX()
	{
		return dpiX;
	}

	public int getDpiY()
	{
		return dpiY;
	}
	
	private final int mmToPixX(int n)
	{
		// Example: n = 2000, 1920 pixels over 480 mm gives 2000*1920/480/100 = 80; the +0.5 rounds
		// to nearest.
		return (int)((double)n * (double)widthDevPixels / (double)widthDevMM / 100.0 + 0.5);
	}
	
	private final int mmToPixY(int n)
	{
		return (int)((double)n * (double)heightDevPixels / (double)heightDevMM / 100.0 + 0.5);
	}

	public ae getMFBounds()
	{
		if(mfBounds == null)
		{
			// Cached after the first call, so it must follow readHeader or it holds zeros.
			mfBounds = new ae(mfBoundsLef,
				mfBoundsTop,
				mfBoundsRgh,
				mfBoundsBot);
		}
		return mfBounds;
	}

	public ae getMFFrame()
	{
		if(mfFrame == null)
		{
			mfFrame = new ae(mfFrameLef,
				mfFrameTop,
				mfFrameRgh,
				mfFrameBot);
		}
		return mfFrame;
	}

	public int getMFHeadSize()
	{
		return this.headSize;
	}

	public int getMFSize()
	{
		return this.fileSize;
	}

	public int getMFType()
	{
		return 3;
	}

	public int getMFVersion()
	{
		return this.version;
	}

	public int getMaxRecord()
	{
		return this.maxRecord;
	}

	public double getMmPerPixX()
	{
		return mmPerPixX;
	}

	public double getMmPerPixY()
	{
		return mmPerPixY;
	}

	public int getObjNum()
	{
		return numGdiObj;
	}
	
	public ae getPicBounds() {
		return getMFFrame();
	}

	public boolean readHeader(MetaFileInputStream metaFile)
	{
		try
		{
			// Already 4 bytes into the record, which the seek below accounts for.
			int oldPtr = (int)metaFile.getFilePointer();
			
			headSize = metaFile.readInt();
			mfBoundsLef = metaFile.readInt();
			mfBoundsTop = metaFile.readInt();
			// Rgh and Bot end up holding width and height, not edges.
			mfBoundsRgh = metaFile.readInt() - mfBoundsLef;
			mfBoundsBot = metaFile.readInt() - mfBoundsTop;

			mfFrameLef = metaFile.readInt();
			mfFrameTop = metaFile.readInt();
			mfFrameRgh = metaFile.readInt();
			mfFrameBot = metaFile.readInt();
			// 右下边界小于左上边界时取默认宽高
			mfFrameRgh = mfFrameRgh - mfFrameLef < 0 ? mfFrameLef + 200 : mfFrameRgh;
			mfFrameBot = mfFrameBot - mfFrameTop < 0 ? mfFrameTop + 200 : mfFrameBot;

			int magicNum = metaFile.readInt();
			version = metaFile.readInt();
			fileSize = metaFile.readInt();
			maxRecord = metaFile.readInt();
			numGdiObj = metaFile.readUShort();
			// Skips 14 bytes to reach the device pixel size.
			metaFile.skip(14);
			
			widthDevPixels = metaFile.readInt();
			heightDevPixels = metaFile.readInt();
			widthDevMM = metaFile.readInt();
			heightDevMM = metaFile.readInt();
			
			mmPerPixX = (double)widthDevMM/widthDevPixels;
			mmPerPixY = (double)heightDevMM/heightDevPixels;
			// Widths are taken from the raw edges before left and top are converted, so this order
			// must hold.
			mfFrameRgh = mmToPixX(mfFrameRgh - mfFrameLef);
			mfFrameBot = mmToPixY(mfFrameBot - mfFrameTop);
			mfFrameLef = mmToPixX(mfFrameLef);
			mfFrameTop = mmToPixY(mfFrameTop);
			
			// Counting the 4 type bytes, the reads above consume exactly 88 bytes, so only a
			// longer header needs a seek to its end.
			if(headSize > 88)
				metaFile.seek(oldPtr + headSize - 4);
			// 读取头之后的记录，若为EMF+记录则从中取得DPI，读完后回到原位置
			int oldPtr2 = (int)metaFile.getFilePointer();
			magicNum = metaFile.readInt();
			int version = metaFile.readInt();
			int id = 0;
			// The local version shadows the field, so the header version is kept; DPI is read only
			// once, for id 32.
			if(magicNum == 70 && version >= 4)
			{
				id = metaFile.readInt();
				if(id == 32 && dpiX == -1)
				{
					metaFile.skip(24);
					dpiX = (int)metaFile.readInt();
					dpiY = (int)metaFile.readInt();
				}
			}
			// Restores the position so record reading resumes right after the header.
			metaFile.seek(oldPtr2);
			return true;
		}
		catch(IOException exc)
		{
			// On failure, the fields read so far stay set.
			return false;
		}
	}
}
