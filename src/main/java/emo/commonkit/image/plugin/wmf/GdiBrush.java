package emo.commonkit.image.plugin.wmf;

import com.android.graphics.awt.ColorValue;
import com.android.graphics.awt.Graphics2;
import com.android.graphics.awt.Paint2;
import com.android.graphics.awt.Rect2;
import com.android.graphics.awt.geom.Geometry;
import com.android.graphics.awt.image.Bitmap2;
import com.java.awt.TexturePaint;

class GdiBrush extends BasicBrush
{
	protected BitMap mBitMap;

	GdiBrush(int style,ColorValue color,int hatch)
	{
		super(style, color, hatch);
	}

	GdiBrush(int style, BitMap bitMap) {
		super(null);
		mBitMap = bitMap;
		lbStyle = 2;
	}

	GdiBrush(Bitmap2 bm)
	{
		super(bm);
	}

	private TexturePaint pattern;

	protected TexturePaint createHatchPattern(int hatch,IDCEnvironment ide)
	{
		final int unit = 8;
		Bitmap2 image = new Bitmap2(unit,unit,6);
		Graphics2 g = image.createGraphics();
		ColorValue bk = ide.getBKMode()==2 ? ide.getBKColor() : new ColorValue(0,true);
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
		return new TexturePaint(image, new Rect2(0,0,unit,unit));
	}

	public void selectObject(Graphics2 g,IDCEnvironment ide1)
	{
		DCEnvironment ide = (DCEnvironment)ide1;

		Paint2 usePaint = lbColor;

		switch( lbStyle )
		{
			case 0:
			{
				usePaint = lbColor;
			}
			break;
			case 1:
			{
				usePaint = new ColorValue(0,true);
			}
			break;
			default:
			{
				if( pattern==null )
					pattern = createHatchPattern(lbHatch,ide);
				usePaint = pattern;
			}
			break;
			case 2:
				if( getBitMap()== null && mBitMap != null)
				{
					int[] intArray;
					Bitmap2 image;
					if(ide.getBKMode() == 2 && ide.getBKColor() != null && ide.getTextColor() != null)
					{
						intArray = mBitMap.getBitMap1(mBitMap.getBmpVal(), ide.getBKColor().getRGB(), ide.getTextColor().getRGB());
						image = new Bitmap2(mBitMap.getBmpWidth(), mBitMap.getBmpHeight(), 2);
					}
					else
					{
						intArray = mBitMap.readBitMapBits();
						image = new Bitmap2(mBitMap.getBmpWidth(), mBitMap.getBmpHeight(), 2);
					}
					image.setRGB(0, 0, mBitMap.getBmpWidth(), mBitMap.getBmpHeight(), intArray, 0, mBitMap.getBmpWidth());
					setBitMap(image);
				}
				Bitmap2 bitmap = getBitMap();
				if(bitmap == null)
					usePaint = lbColor;
				else
				{
					if(pattern == null)
					{
						Geometry.Rect rect = new Geometry.Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
						pattern = new TexturePaint(bitmap,rect);
					}
					usePaint = pattern;
				}
		}
		g.setPaint(usePaint);
		ide.setCurrentBrush(this);
	}
}
