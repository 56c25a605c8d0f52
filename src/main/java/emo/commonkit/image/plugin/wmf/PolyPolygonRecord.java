package emo.commonkit.image.plugin.wmf;

import com.android.graphics.awt.Graphics2;
import com.android.graphics.awt.Polygon2;
import com.android.graphics.awt.geom.InkPath;

public class PolyPolygonRecord extends Record
{
	private Polygon2[] polygons;

	public PolyPolygonRecord(Polygon2[] ppt)
	{
		polygons = ppt;
	}

	@Override
	public void paint(Graphics2 g, DCEnvironment dc)
	{
		InkPath p0 = new InkPath(dc.getPolyFillMode());
		for (int i = 0, length = polygons.length; i < length; i++)
		{
			InkPath p = new InkPath();
			for (int j = 0; j < polygons[i].pointCount; j++)
			{
				final float x = (float) dc.adjustX_(polygons[i].xPoints[j]);
				final float y = (float) dc.adjustY_(polygons[i].yPoints[j]);
				if (j == 0)
					p.moveTo(x, y);
				else
					p.lineTo(x, y);
			}
			p.closePath();
			p0.append(p, false);
		}
		p0.setWindingRule(dc.getPolyFillMode() == 2 ? 1 : 0);
		if (canFill(dc))
			fillShape(p0, g, dc);
		if (canDraw(dc))
			drawShape(p0, g, dc);
	}
}
