package emo.commonkit.image.plugin.wmf;

import com.android.graphics.awt.Graphics2;

public class PaintRegionRecorcd extends Record
{
	private int rgnIndx;

	public PaintRegionRecorcd(int index)
	{
		rgnIndx = index;
	}

	@Override
	public void paint(Graphics2 g, DCEnvironment dc)
	{
		if (canFill(dc))
		{
			GdiObject[] rgns = dc.getGdiObjects();
			if (rgns != null && rgnIndx >= 0 && rgnIndx < rgns.length
					&& rgns[rgnIndx] instanceof GdiRegion)
			{
				GdiRegion rgn = (GdiRegion) rgns[rgnIndx];
				fillShape(rgn.getShape(dc), g, dc);
			}
		}
	}
}
