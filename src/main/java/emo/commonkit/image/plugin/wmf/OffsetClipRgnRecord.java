package emo.commonkit.image.plugin.wmf;

import com.android.graphics.awt.GraphicsState;
import com.android.graphics.awt.Graphics2;
import com.android.graphics.awt.Shape;
import com.android.graphics.awt.geom.DrawingState;
import com.android.graphics.awt.geom.Transform2;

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
	public void paint(Graphics2 g, DCEnvironment dc)
	{
		Shape shape = g.getClip();
		if (shape != null)
		{
			DrawingState d = new DrawingState(shape);
			Transform2 transform = new Transform2();
			int x = dc.adjustX(destX);
			int y = dc.adjustY(destY);
			transform.translate(x, y);
			d.transform(transform);
			GraphicsState.applyClip(g, d);
			dc.setClipRegion(g.getClip());
		}
	}

}
