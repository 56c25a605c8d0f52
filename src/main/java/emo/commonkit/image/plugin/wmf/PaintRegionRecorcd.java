/*
 * Fills a region object held in the environment's object table, looked up by the index given at
 * construction.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.a.a.q;

public class PaintRegionRecorcd extends Record
{
	private int rgnIndx;

	public PaintRegionRecorcd(int index)
	{
		rgnIndx = index;
	}

	@Override
	public void paint(com.android.a.a.q g, DCEnvironment dc)
	{
		if (canFill(dc))
		{
			GdiObject[] rgns = dc.getGdiObjects();
			// A null table, an out-of-range index or an object that is not a GdiRegion is skipped
			// silently, as is the whole record when filling is not allowed.
			if (rgns != null && rgnIndx >= 0 && rgnIndx < rgns.length
					&& rgns[rgnIndx] instanceof GdiRegion)
			{
				GdiRegion rgn = (GdiRegion) rgns[rgnIndx];
				fillShape(rgn.getShape(dc), g, dc);
			}
		}
	}
}
