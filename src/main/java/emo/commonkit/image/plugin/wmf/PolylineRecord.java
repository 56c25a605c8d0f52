/*
 * Strokes an open polyline through the first nPoints stored points with the current pen. Each
 * point passes through adjustX_ and adjustY_, and the path is neither closed nor filled.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.a.a.q;
import com.android.a.a.d.i;

public class PolylineRecord extends Record
{
	private int[] xPoints;
	private int[] yPoints;
	private int nPoints;

	public PolylineRecord(int[] xPoints, int[] yPoints, int nPoints)
	{
		this.xPoints = xPoints;
		this.yPoints = yPoints;
		this.nPoints = nPoints;
	}

	@Override
	public void paint(com.android.a.a.q g, DCEnvironment dc)
	{

		com.android.a.a.d.i path = new com.android.a.a.d.i();
		// Point 0 is read unconditionally, so the arrays need at least one element even when
		// nPoints is 0 or 1.
		path.moveTo((float) dc.adjustX_(xPoints[0]), (float) dc.adjustY_(yPoints[0]));

		int j = 1;
		while (j < nPoints)
		{
			float x = (float) dc.adjustX_(xPoints[j]);
			float y = (float) dc.adjustY_(yPoints[j]);
			path.lineTo(x, y);
			j++;
		}

		drawShape(path, g, dc);
	}
}
