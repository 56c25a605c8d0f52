package emo.commonkit.image.plugin.wmf;

import com.android.graphics.awt.Graphics2;
import com.android.graphics.awt.Rect2;
import com.android.graphics.awt.Shape;
import com.android.graphics.awt.geom.DrawingState;

public class ExcludeClipRectRecord extends RectangleRecord
{
	public ExcludeClipRectRecord(int top, int left, int bottom, int right)
	{
		super(top, left, bottom, right);
	}

	public void paint(Graphics2 g, DCEnvironment env)
	{
        DrawingState s = null;
		Shape rect = getScaledRectangle(env);
		Shape imageRec = env.getClipRegion();
		if(imageRec==null)
            imageRec = new Rect2(0, 0, 40000, 40000);
        s = new DrawingState(imageRec);
        DrawingState s1 = new DrawingState(rect);
        s.subtract(s1);
		env.setClipRegion(s);

		env.setClipRegion(g.getClip());
	}

}
