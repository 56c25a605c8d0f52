package emo.simpletext.layout;

import com.android.a.a.g;
import emo.commonkit.ConstantPool;

public class FrameAttr implements Cloneable
{

	/** The parts of the outline of a text effect: kind, color and transparency, compound line styles and widths, join and arrow ends. */
	public int type;
	public float transparency;
	public com.android.a.a.g color;
	public int innerStyle;
	public float innerWidth;
	public int outerStyle;
	public float outerWidth;
	public int joinType;
	public int headType;
	public int headSize;
	public int tailType;
	public int tailSize;
	public int borderStyle;
	/** A gradient outline, when the outline is drawn with one; null for a plain color. */
	public emo.simpletext.fill.GradientFillInfo gradient;
		
	public g borderColor;
	
	public float topMargin;
	public float bottomMargin;
	public float leftMargin;
	public float rightMargin;
	public float padding;
	
	public float borderTop;
	public float borderBottom;
	public float borderLeft;
	public float borderRight;
	public int borderFlags;
	
	/**
	 * Drops only the border colour reference. Margins, padding, border sizes and flags keep their
	 * values.
	 */
	public void clear()
	{
		borderColor=null;
	}
	
	@Override
	protected Object clone()
	{
		Object obj=null;
		try
		{
			// Only borderColor needs more than a shallow copy, and it goes through
			// ConstantPool.internColorOf. Every other field is a primitive.
			obj=super.clone();
			((FrameAttr)obj).borderStyle=borderStyle;
			((FrameAttr)obj).borderColor=ConstantPool.internColorOf(borderColor);
			((FrameAttr)obj).topMargin=topMargin;
			((FrameAttr)obj).bottomMargin=bottomMargin;
			((FrameAttr)obj).leftMargin=leftMargin;
			((FrameAttr)obj).rightMargin=rightMargin;
			((FrameAttr)obj).padding=padding;
			((FrameAttr)obj).borderTop=borderTop;
			((FrameAttr)obj).borderBottom=borderBottom;
			((FrameAttr)obj).borderLeft=borderLeft;
			((FrameAttr)obj).borderRight=borderRight;
			((FrameAttr)obj).borderFlags=borderFlags;
		}
		catch (CloneNotSupportedException e)
		{
		}
		return obj;
	}
}
