/*
 * Fills a region from the object table with a brush from the same table. Both indexes are
 * bounds-checked first. Nothing is drawn unless the region slot holds a GdiRegion and the brush
 * slot a GdiBrush, and the brush is made current before fillShape runs.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.a.a.q;
import com.android.a.a.ag;

public class FillRegionRecord extends Record
{
	/**
	 * Package-visible so that FrameRegionRecord can read them.
	 */
	int rgnIndx;
	int bshIndx;


	public FillRegionRecord(int indx_rgn, int indx_bsh)
	{
		this.rgnIndx = indx_rgn;
		this.bshIndx = indx_bsh;
	}

	public void paint(com.android.a.a.q g, DCEnvironment env)
	{
		com.android.a.a.ag shp = null;
		GdiObject[] objs = env.getGdiObjects();
		if( objs == null || rgnIndx < 0 || rgnIndx >= objs.length || bshIndx < 0 || bshIndx >= objs.length )
			return;
		GdiObject object = objs[rgnIndx];
		if( object instanceof GdiRegion )
		{
			GdiRegion rgn = (GdiRegion)object;
			object = objs[bshIndx];
			if( object instanceof GdiBrush )
			{
				GdiBrush bsh = (GdiBrush)object;
				env.setCurrentBrush(bsh);
				shp = rgn.getShape( env );
				fillShape(shp,g,env);
			}
		}
	}

}
