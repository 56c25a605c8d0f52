package emo.commonkit.image.plugin.wmf;

import com.android.graphics.awt.Graphics2;
import com.android.graphics.awt.Shape;
import com.android.graphics.awt.geom.Geometry;
import com.android.graphics.awt.geom.ShapeGeometry;

public class EllipseRecord extends RectangleRecord
{
	public EllipseRecord(int top, int left, int bottom, int right)
	{
		super(top, left, bottom, right);
	}

	public void paint(Graphics2 g, DCEnvironment env)
	{
		Geometry rect = (Geometry) getScaledRectangle(env);
        Shape state = null;
        if(canFill(env))
        {
            state = new ShapeGeometry.Ellipse(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
            fillShape(state, g, env);
        }
        if(canDraw(env))
        {
            state = new ShapeGeometry.Ellipse(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
            drawShape(state, g, env);
        }
	}

}
