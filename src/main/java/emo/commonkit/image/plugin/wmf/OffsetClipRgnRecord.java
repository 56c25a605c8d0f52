/*
 * Shifts the graphics object's current clip by the record's offset, converted through the
 * environment's adjustX and adjustY. The shifted clip is applied back to the graphics object and
 * then stored in the environment.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.a.a.d_2;
import com.android.a.a.q;
import com.android.a.a.ag;
import com.android.a.a.d.c;
import com.android.a.a.d.a;

public class OffsetClipRgnRecord extends Record
{
	private int destX;
	private int destY;

	public OffsetClipRgnRecord(int x, int y)
	{
		destX = x;
		destY = y;
	}

	@Override
	public void paint(com.android.a.a.q g, DCEnvironment dc)
	{
		com.android.a.a.ag shape = g.getClip();
		// With no clip set nothing happens, and the environment's stored clip region is left as it
		// was.
		if (shape != null)
		{
			com.android.a.a.d.c d = new com.android.a.a.d.c(shape);
			com.android.a.a.d.a transform = new com.android.a.a.d.a();
			int x = dc.adjustX(destX);
			int y = dc.adjustY(destY);
			transform.translate(x, y);
			d.transform(transform);
			com.android.a.a.d_2.applyClip(g, d);
			dc.setClipRegion(g.getClip());
		}
	}

}
