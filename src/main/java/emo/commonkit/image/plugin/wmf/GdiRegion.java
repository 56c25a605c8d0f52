/*
 * Rectangular region entry with type code 4, stored as four logical edges. getShape maps them
 * through RectangleRecord.getScaledRectangle on each call, so the shape follows the environment's
 * mapping at that moment. Selecting a region does nothing.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.a.a.q;
import com.android.a.a.ag;

public class GdiRegion implements GdiObject
{

	int rectBot;
	int rectRgh;
	int rectTop;
	int rectLft;

	/**
	 * The arguments arrive as bottom, right, top, left, while getShape passes them on as left,
	 * top, right, bottom.
	 */
	public GdiRegion(int bottom, int right, int top, int left)
	{
		this.rectBot = bottom;
		this.rectRgh = right;
		this.rectTop = top;
		this.rectLft = left;
	}

	public GdiRegion clone()
	{
		try
		{
			return (GdiRegion)super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			return null;
		}
	}

	public int getGdiType()
	{
		return 4;
	}

	public com.android.a.a.ag getShape(DCEnvironment env)
	{
		return RectangleRecord.getScaledRectangle(env, rectLft,rectTop,rectRgh,rectBot);
	}

	public void selectObject(com.android.a.a.q g, IDCEnvironment ide)
	{

	}

}
