/*
 * Holds pattern, foreground, background, startColor, endColor and gradientType; clear drops only
 * startColor and endColor, and clone passes those two through ConstantPool.internColorOf.
 */
package emo.simpletext.layout;

import com.android.a.a.g;
import emo.commonkit.ConstantPool;

public class DualColorAttr implements Cloneable
{

	/** The parts of a pattern fill: the pattern and its two colors. */
	public int pattern;
	public com.android.a.a.g foreground;
	public com.android.a.a.g background;
	public g startColor;
	public g endColor;
	public int gradientType;
	
	public void clear()
	{
		startColor=null;
		endColor=null;
	}
	
	@Override
	protected Object clone()
	{
		Object obj=null;
		try
		{
			// Implementing Cloneable keeps super.clone from throwing, so the null return from the
			// catch is not reached.
			obj=super.clone();
			((DualColorAttr)obj).startColor=ConstantPool.internColorOf(startColor);
			((DualColorAttr)obj).endColor=ConstantPool.internColorOf(endColor);
			((DualColorAttr)obj).gradientType=gradientType;
		}
		catch (CloneNotSupportedException e)
		{
		}
		return obj;
	}
}
