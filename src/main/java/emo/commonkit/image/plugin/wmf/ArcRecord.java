/*
 * Stores a metafile arc as a bounding rectangle plus start and end points in file coordinates.
 * paint maps them through the environment and converts the points into a start angle and a sweep
 * around the rectangle's centre.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.a.a.d.b;
import com.android.a.a.q;

/**
 * <p>
 * 圆弧函数
 * </P>
 */
public class ArcRecord extends Record
{
	int rectTop;

	int rectRgh;

	int rectBot;

	int rectLft;

	int arcStaX;

	int arcStaY;

	int arcEndX;

	int arcEndY;

	int type;

	public ArcRecord(int type, int arcEndY, int arcEndX, int arcStaY,
			int arcStaX, int rectBot, int rectRgh, int rectTop, int rectLft)
	{
		this.type = type;
		this.arcEndX = arcEndX;
		this.arcEndY = arcEndY;
		this.arcStaX = arcStaX;
		this.arcStaY = arcStaY;

		this.rectTop = rectTop;
		this.rectRgh = rectRgh;
		this.rectBot = rectBot;
		this.rectLft = rectLft;
	}

	@Override
	public void paint(com.android.a.a.q g, DCEnvironment env)
	{
		int rleft = env.adjustX(rectLft);
		int rright = env.adjustX(rectRgh);
		int rtop = env.adjustY(rectTop);
		int rbottom = env.adjustY(rectBot);

		double fromY = env.adjustY(arcStaY);
		double fromX = env.adjustX(arcStaX);
		double toY = env.adjustY(arcEndY);
		double toX = env.adjustX(arcEndX);

		// The centre uses integer halves of the width and height. The angle is negated because
		// screen y grows downward. For example, a start point at the right-middle gives 0, and an
		// end point at the top-middle gives 90, so the sweep is 90.
		double startAngle = -Math.toDegrees(Math.atan2(fromY - (rbottom - rtop)
				/ 2 - rtop, fromX - (rright - rleft) / 2 - rleft));

		double endAngle = -Math.toDegrees(Math.atan2(toY - (rbottom - rtop) / 2
				- rtop, toX - (rright - rleft) / 2 - rleft))
				- startAngle;

		// Both the sweep and the start are normalised into 0 to 360 degrees.
		if (endAngle < 0)
			endAngle += 360;

		if (startAngle < 0)
			startAngle += 360;

		com.android.a.a.d.b.a arc = new com.android.a.a.d.b.a(rleft, rtop, (rright - rleft),
				(rbottom - rtop), startAngle, endAngle, type);
		// Only a non-zero type is filled, and the outline is drawn separately whenever the
		// environment allows drawing.
		if ((type != 0)
				&& canFill(env))
		{
			fillShape(arc, g, env);
		}
		if (canDraw(env))
			drawShape(arc, g, env);
	}
}
