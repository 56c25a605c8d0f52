/*
 * Holds color, transparency, shadowColor and shadowWidth; clear drops only shadowColor, and clone
 * passes shadowColor through ConstantPool.internColorOf.
 */
package emo.simpletext.layout;

import com.android.a.a.g;
import emo.commonkit.ConstantPool;

public class TextColorAttr implements Cloneable
{

	/** The parts of a solid fill: its color and transparency (0 to 100). */
	public com.android.a.a.g color;
	public float transparency;
	public g shadowColor;
	public float shadowWidth;
	
	public void clear()
	{
		shadowColor=null;
	}
	
	@Override
	protected Object clone()
	{
		Object obj=null;
		try
		{
			// super.clone copies all fields first; only shadowColor is then replaced.
			obj=super.clone();
			((TextColorAttr)obj).shadowColor=ConstantPool.internColorOf(shadowColor);
			((TextColorAttr)obj).shadowWidth=shadowWidth;
		}
		catch (CloneNotSupportedException e)
		{
		}
		return obj;
	}
}
