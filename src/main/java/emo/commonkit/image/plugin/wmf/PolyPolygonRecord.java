/*
 * Builds one path out of every polygon and then fills and outlines it, each step only if the
 * environment allows it. Each sub-path runs through points converted by adjustX_ and adjustY_, is
 * closed, and is appended with false. setWindingRule gets 1 when the polygon fill mode is 1 and 0
 * for any other mode.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.a.a.q;
import com.android.a.a.ad;
import com.android.a.a.d.i;

public class PolyPolygonRecord extends Record
{
	private com.android.a.a.ad[] polygons;

	public PolyPolygonRecord(com.android.a.a.ad[] ppt)
	{
		polygons = ppt;
	}

	@Override
	public void paint(com.android.a.a.q g, DCEnvironment dc)
	{
		com.android.a.a.d.i p0 = new com.android.a.a.d.i(dc.getPolyFillMode());
		for (int i = 0, length = polygons.length; i < length; i++)
		{
			com.android.a.a.d.i p = new com.android.a.a.d.i();
			for (int j = 0; j < polygons[i].a; j++)
			{
				final float x = (float) dc.adjustX_(polygons[i].b[j]);
				final float y = (float) dc.adjustY_(polygons[i].c[j]);
				if (j == 0)
					p.moveTo(x, y);
				else
					p.lineTo(x, y);
			}
			p.closePath();
			p0.append(p, false);
		}
		p0.setWindingRule(dc.getPolyFillMode() == 1 ? 1 : 0);
		if (canFill(dc))
			fillShape(p0, g, dc);
		if (canDraw(dc))
			drawShape(p0, g, dc);
	}
}
