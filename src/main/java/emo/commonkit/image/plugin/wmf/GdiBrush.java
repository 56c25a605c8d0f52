/*
 * A brush that, when selected, sets the paint on the q it is given and becomes the environment's
 * current brush. lbStyle chooses the paint: 0 is lbColor, 1 is a new g(0,true), 2 is a texture
 * built from a bitmap, and any other value is a hatch texture. Textures are built on the first
 * selection and cached in pattern, so the background and text colors seen then stay fixed for
 * later selections.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.a.a.g;
import com.android.a.a.q;
import com.android.a.a.aa;
import com.android.a.a.ae;
import com.android.a.a.d.p;
import com.android.a.a.e.e;
import com.java.awt.TexturePaint;

class GdiBrush extends BasicBrush
{
	protected BitMap mBitMap;

	GdiBrush(int style,com.android.a.a.g color,int hatch)
	{
		super(style, color, hatch);
	}

	/**
	 * The image is built later, in selectObject, from this raw BitMap data, and lbStyle is forced
	 * to 2.
	 */
	GdiBrush(int style, BitMap bitMap) {
		super(null);
		mBitMap = bitMap;
		lbStyle = 2;
	}

	GdiBrush(com.android.a.a.e.e bm)
	{
		super(bm);
	}

	private TexturePaint pattern;

	/**
	 * Draws an 8x8 tile. The background goes first: bkColor when bkMode is 2, otherwise g(0,true).
	 * Then lines in lbColor are drawn by hatch code: 0 is a row at y 3, 1 a column at x 3, 2 and 3
	 * the two diagonals, 4 both straight lines, and 5 both diagonals. Any other code leaves a
	 * plain background tile.
	 */
	protected TexturePaint createHatchPattern(int hatch,IDCEnvironment ide)
	{
		final int unit = 8;
		com.android.a.a.e.e image = new com.android.a.a.e.e(unit,unit,6);
		com.android.a.a.q g = image.createGraphics();
		com.android.a.a.g bk = ide.getBKMode()==2 ? ide.getBKColor() : new com.android.a.a.g(0,true);
		g.setColor( bk );
		g.fillRect( 0,0,unit,unit );
		g.setColor( lbColor );
		switch (hatch)
		{
			case 0:
				g.drawLine( 0, 3 ,unit, 3);
				break;
			case 1:
				g.drawLine( 3, 0 ,3, unit);
				break;
			case 3:
				g.drawLine( 0, unit-1 ,unit-1, 0);
				break;
			case 2:
				g.drawLine( 0, 0 ,unit, unit);
				break;
			case 4:
				g.drawLine( 0, 3 ,unit, 3);
				g.drawLine( 3, 0 ,3, unit);
				break;
			case 5:
				g.drawLine( 0, 0 ,unit, unit);
				g.drawLine( 0, unit-1 ,unit-1, 0);
				break;
		}
		return new TexturePaint(image, new com.android.a.a.ae(0,0,unit,unit));
	}

	public void selectObject(com.android.a.a.q g,IDCEnvironment ide1)
	{
		DCEnvironment ide = (DCEnvironment)ide1;

		com.android.a.a.aa usePaint = lbColor;

		switch( lbStyle )
		{
			case 0:
			{
				usePaint = lbColor;
			}
			break;
			case 1:
			{
				usePaint = new com.android.a.a.g(0,true);
			}
			break;
			// The default label sits above case 2, but Java picks a matching case label first, so
			// style 2 never lands here.
			default:
			{
				if( pattern==null )
					pattern = createHatchPattern(lbHatch,ide);
				usePaint = pattern;
			}
			break;
			case 2:
				// Turns mBitMap into an image only once. When bkMode is 2 and both background and
				// text colors exist, their RGB values go to getBitMap1; otherwise the raw bits are
				// read.
				if( getBitMap()== null && mBitMap != null)
				{
					int[] intArray;
					com.android.a.a.e.e image;
					if(ide.getBKMode() == 2 && ide.getBKColor() != null && ide.getTextColor() != null)
					{
						intArray = mBitMap.getBitMap1(mBitMap.getBmpVal(), ide.getBKColor().getRGB(), ide.getTextColor().getRGB());
						image = new com.android.a.a.e.e(mBitMap.getBmpWidth(), mBitMap.getBmpHeight(), 2);
					}
					else
					{
						intArray = mBitMap.readBitMapBits();
						image = new com.android.a.a.e.e(mBitMap.getBmpWidth(), mBitMap.getBmpHeight(), 2);
					}
					image.setRGB(0, 0, mBitMap.getBmpWidth(), mBitMap.getBmpHeight(), intArray, 0, mBitMap.getBmpWidth());
					setBitMap(image);
				}
				com.android.a.a.e.e bitmap = getBitMap();
				// With no image at all, the brush falls back to its plain color.
				if(bitmap == null)
					usePaint = lbColor;
				else
				{
					if(pattern == null)
					{
						com.android.a.a.d.p.b rect = new com.android.a.a.d.p.b(0,0,bitmap.getWidth(),bitmap.getHeight());
						pattern = new TexturePaint(bitmap,rect);
					}
					usePaint = pattern;
				}
		}
		g.setPaint(usePaint);
		ide.setCurrentBrush(this);
	}
}
