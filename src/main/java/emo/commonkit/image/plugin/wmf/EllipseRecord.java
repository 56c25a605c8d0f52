/*
 * Plays an ellipse record using the rectangle from getScaledRectangle. When canFill allows, it
 * fills a new d.g.a built from that rectangle's position and size. When canDraw allows, it then
 * outlines a second such shape, so the outline lands on top of the fill.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.a.a.q;
import com.android.a.a.ag;
import com.android.a.a.d.p;
import com.android.a.a.d.g;

public class EllipseRecord extends RectangleRecord
{
	public EllipseRecord(int top, int left, int bottom, int right)
	{
		super(top, left, bottom, right);
	}

	public void paint(com.android.a.a.q g, DCEnvironment env)
	{
		com.android.a.a.d.p rect = (com.android.a.a.d.p) getScaledRectangle(env);
        com.android.a.a.ag state = null;
        if(canFill(env))
        {
            state = new com.android.a.a.d.g.a(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
            fillShape(state, g, env);
        }
        if(canDraw(env))
        {
            state = new com.android.a.a.d.g.a(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
            drawShape(state, g, env);
        }
	}

}
