/*
 * Holds style, alpha and per-stop arrays together with line and fill settings. clear nulls every
 * colors slot, then drops colors, heights and offsets. clone gives the copy its own colors,
 * widths, heights and offsets arrays, interning each color through ConstantPool, while fractions,
 * margins and stops stay shared with the source, as super.clone leaves them.
 */
package emo.simpletext.layout;

import com.android.a.a.g;
import emo.commonkit.ConstantPool;

/**
 * 段落样式。
 *
 */
public class ParaStyle implements Cloneable
{

	/** The parts of a gradient: its kind, angle style and alpha, and per stop the colors, positions, margins and alphas. */
	public byte pattern;
	public byte style;
	public float alpha;
	public float[] fractions;
	public float[] margins;
	public float[] stops;
	public byte lineStyle;
	public byte fillStyle;
	public float lineWidth;
	
	public float[] widths;
	public float[] heights;
	public float[] offsets;
	
	public g[] colors;
	
	public void clear()
	{
		if(colors!=null)
		{
			for(int i=0; i<colors.length; i++)
			{
				colors[i]=null;
			}
			colors=null;
		}
		heights=null;
		offsets=null;
	}
	
	@Override
	protected Object clone()
	{
		Object obj=null;
		try
		{
			obj=super.clone();
			((ParaStyle)obj).lineStyle=lineStyle;
			((ParaStyle)obj).fillStyle=fillStyle;
			((ParaStyle)obj).lineWidth=lineWidth;
			// A null colors array stays null in the copy; otherwise the copy gets a new array, so
			// clearing the copy leaves the source's slots untouched.
			if(colors!=null)
			{
				((ParaStyle)obj).colors=new g[colors.length];
				for(int i=0; i<colors.length; i++)
				{
					((ParaStyle)obj).colors[i]=ConstantPool.internColorOf(colors[i]);
				}
			}
			if(widths!=null)
			{
				((ParaStyle)obj).widths=widths.clone();
			}
			if(heights!=null)
			{
				((ParaStyle)obj).heights=heights.clone();
			}
			if(offsets!=null)
			{
				((ParaStyle)obj).offsets=offsets.clone();
			}
		}
		catch (CloneNotSupportedException e)
		{
		}
		return obj;
	}
}
