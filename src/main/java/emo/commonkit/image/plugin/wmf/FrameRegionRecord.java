/*
 * Fills a frame around a table region. The mapped rectangle and an inner rectangle are appended to
 * one d.i, which is then filled with the table brush after that brush is made current. The inner
 * rectangle is inset by frmWidh on the left and right and by frmHigh on the top and bottom.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.a.a.q;
import com.android.a.a.d.p;
import com.android.a.a.d.i;

public class FrameRegionRecord extends FillRegionRecord
{
	int frmHigh;
	int frmWidh;

	public FrameRegionRecord(int indx_rgn, int indx_bsh, int high, int width)
	{
		super( indx_rgn, indx_bsh );
		this.frmHigh = high;
		this.frmWidh = width;
	}

	public void paint(com.android.a.a.q g, DCEnvironment env)
	{
		GdiObject[] objs = env.getGdiObjects();
		if( objs == null || rgnIndx < 0 || rgnIndx >= objs.length || bshIndx < 0 || bshIndx >= objs.length )
			return;
		com.android.a.a.d.i frm = new com.android.a.a.d.i(0);
		GdiObject object = objs[rgnIndx];
		if( object instanceof GdiRegion )
		{
			GdiRegion rgn = (GdiRegion)object;
            com.android.a.a.d.p rect = (com.android.a.a.d.p) rgn.getShape(env);
			frm.append(rect, false);
			// Inset example: x 10 and width 100 with frmWidh 5 give an inner x of 15 and width of
			// 90.
			rect.setRect(rect.getX()+frmWidh, rect.getY()+frmHigh, rect.getWidth()-(2*frmWidh), rect.getHeight()-(2*frmHigh));
			frm.append(rect, false);
			object = objs[bshIndx];
			if( object instanceof GdiBrush )
			{
				GdiBrush bsh = (GdiBrush)object;
				env.setCurrentBrush(bsh);
				fillShape(frm,g,env);
			}
		}
	}

}
