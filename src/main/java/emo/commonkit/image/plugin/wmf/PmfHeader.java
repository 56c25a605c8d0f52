/*
 * Reads a placeable-metafile header: the bounding box and the units per inch. It converts the box
 * to screen pixels, checks the value that opens the standard header at offset 22 and lets
 * SmfHeader read that header. If the width or height comes out zero, adjustWidthHeight scans the
 * records for a window-extent record and takes its size, then restores the stream position. Bounds
 * and frame report the same pixel box, whose last two values are extents.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.a.a.ae;
import com.android.a.a.ai;

import java.io.IOException;

/**
 * Placeable Metafile Header 可移植的图元文件的文件头，可通过判断前四个字节是否为：0xD7，0xCD，0xC6，0x9A
 * 判断可移植的图元文件
 */
public class PmfHeader extends SmfHeader
{

	// 图元文件中使用的单位 每英寸中逻辑点的数目
	private float twPerInch;
	// win api逻辑点尺寸到系统度量尺寸分辨率的比
	private double scaleXY;

	
	/**
	 * 包围盒宽高为 0 时，从 SETWINDOWEXT 记录中读取宽高
	 */
	private void adjustWidthHeight(MetaFileInputStream st)
	{
		int n;
		int recSize;
		int func;
		// pos is restored in the finally block so the caller's read position is unchanged, and n
		// tracks the start of the next record.
		int pos = st.getFilePointer();
		n = pos;

		try
		{
			while (true)
			{
				// The size field counts 16-bit words, hence the doubling.
				recSize = st.readInt() * 2;
				if (recSize == 0) //作为文件结束判断
					break;
				func = st.readUShort();
				if (func == 0x020C) // SETWINDOWEXT
				{
					// Height comes before width in this record.
					short height = st.readShort();
					short width = st.readShort();
					if (width != 0 && height != 0)
					{
						// The extents go into rectRgh and rectBot, which hold width and height
						// rather than edge coordinates.
						rectRgh = width;
						rectBot = height;
						break;
					}
				}
				else
				{
					// Other records are skipped by seeking to the next record start, and the scan
					// also stops at the end of the stream.
					n = n + recSize;
					st.seek(n);
					if (st.getFilePointer() >= st.getLength())
						break;
				}
			}
		} catch (Exception e)
		{

		} finally {
			try
			{
				st.seek(pos);
			} catch (Exception e)
			{
			}
		}
	}
	
	private int tiToPixel(int ti, int dpi)
	{
		// ti times dpi is an int product, divided as a float by twPerInch and truncated. Example:
		// 1440 units at 96 dpi with twPerInch 1440 gives 96.
		return (int)(ti * dpi / twPerInch);
	}

	@Override
	public com.android.a.a.ae getMFBounds()
	{
		return new com.android.a.a.ae(rectLef, rectTop, rectRgh, rectBot);
	}

	@Override
	public com.android.a.a.ae getMFFrame()
	{
		return getMFBounds();
	}

	@Override
	public int getMFType()
	{
		return 2;
	}

	public double getScaleXY()
	{
		return scaleXY;
	}

	public float getTwPerInch()
	{
		return twPerInch;
	}

	@Override
	public boolean readHeader(MetaFileInputStream st)
	{
		try
		{
			int dpi;
			// Two bytes are skipped before the bounding box.
			st.skip(2);
			// 像图形单位定义的包围盒坐标
			rectLef = st.readShort();
			rectTop = st.readShort();
			// From here on, rectRgh and rectBot hold width and height, not right and bottom.
			rectRgh = st.readShort() - rectLef;
			rectBot = st.readShort() - rectTop;
			// 使用的单位
			twPerInch = st.readUShort();
			// 取得dpi，每英寸长的像素点数表示，也可表示为该设备的分辨率。
			dpi = com.android.a.a.ai.getInstance().getScreenResolution();
			// 对边框坐标进行放缩
			rectLef = tiToPixel(rectLef, dpi);
			rectTop = tiToPixel(rectTop, dpi);
			int width = tiToPixel(rectRgh, dpi);
			// scaleXY is the ratio of pixel width to file-unit width. Example: 2880 units at 96
			// dpi with 1440 units per inch gives 192 pixels and a scaleXY of about 0.0667.
			scaleXY = (double) width / rectRgh;
			rectRgh = width;
			rectBot = tiToPixel(rectBot, dpi);
			//跳到第一个Header位置
			st.seek(22);

			// 常规图元文件的第一个Header才有用。
			if (st.readInt() != 589825)
			{
				return false;
			}
			
			super.readHeader(st);
			
			// The record scan runs only after super has read its header.
			if ((rectRgh == 0) || (rectBot == 0))
				adjustWidthHeight(st);
		} catch (IOException e)
		{
			return false;
		}
		return true;
	}
}
