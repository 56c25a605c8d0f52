/*
 * Handles a block-transfer record over the scaled rectangle. The constructor reads a bitmap from
 * the stream only for raster codes that take a source. paint sends each listed code to
 * MfImageUtil.drawImage with trans set, fills PATCOPY with the current brush, and fills any other
 * code with whatever paint is current.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.a.a.q;
import com.android.a.a.d.p;

public class PatBltRecord extends RectangleRecord
{

	int recdLen;
	/**
	 * Holds the raster-operation code passed as rop.
	 */
	int mapMod;
	BitMap bmp;

	public PatBltRecord(int left, int top, int width, int height, int rop,
			MetaFileInputStream stream, int recdLen)
	{
		super(left, top, width, height);
		this.recdLen = recdLen;
		this.mapMod = rop;
		switch (rop)
		{
		case 1114278: // NOTSRCERASE
		case 3342344: // NOTSRCCOPY
		case 4457256: // SRCERASE
		case 6684742: // SRCINVERT
		case 8913094: // SRCAND
		case 12255782: // MERGEPAINT
		case 12583114: // MERGECOPY
		case 13369376: // SRCCOPY
		case 15597702: // SRCPAINT
		case 16452105: // PATPAINT
			// Any exception while reading is ignored, so bmp can be null or only partly read when
			// paint runs.
			try
			{
				bmp = new BitMap(stream);
				bmp.readWmfBitMapInfo(recdLen);
			} catch (Exception e)
			{
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void paint(com.android.a.a.q g, DCEnvironment dc)
	{
		com.android.a.a.d.p rect = (com.android.a.a.d.p) getScaledRectangle(dc);
		switch (mapMod)
		{
		case 66: // BLACKNESS
		case 1114278: // NOTSRCERASE
		case 3342344: // NOTSRCCOPY
		case 4457256: // SRCERASE
		case 5570569: // DSTINVERT
		case 5898313: // PATINVERT
		case 6684742: // SRCINVERT
		case 8913094: // SRCAND
		case 12255782: // MERGEPAINT
		case 12583114: // MERGECOPY
		case 13369376: // SRCCOPY
		case 15597702: // SRCPAINT
		case 16452105: // PATPAINT
		case 16711778: // WHITENESS
			// Exceptions from drawImage are caught here. BLACKNESS and WHITENESS never read bmp,
			// so they still draw when no bitmap was read.
			try
			{
				MfImageUtil.drawImage(g, bmp, mapMod, dc, (int) rect.getX(),(int)rect.getY(), (int)rect.getWidth(), (int)rect.getHeight(),true);
			} catch (Exception e)
			{
			}
			break;
		case 15728673: // PATCOPY
			dc.getCurrentBrush().selectObject(g, dc);
			// Only PATCOPY extends the filled height by one pixel.
			g.fillRect((int) rect.getX(), (int) rect.getY(), (int) rect.getWidth(),(int) rect.getHeight() + 1);
			break;

		default:
			g.fillRect((int) rect.getX(), (int) rect.getY(), (int) rect.getWidth(),(int) rect.getHeight());
		}
	}
}
