package emo.simpletext.layout;

public class CharStyle2 implements Cloneable
{

	/** The parts of a picture fill: placement mode (32 and up, or negative, for a named image), alignment, flip, tile offsets and scales, tiling, transparency and image name. */
	public int mode;
	public int alignment;
	public byte flip;
	public float spacing;
	public float secondSpacing;
	public float scale;
	public float secondScale;
	public byte tileFlag;
	public float transparency;
	public String imageName;
	public byte type;
	
	public int order;
	public float width;
	public float height;
	public float top;
	public float bottom;
	
	public byte anchor;
	public byte dock;
	public int index;
	public int flags;
	
	public String label;
	
	public void clear()
	{
		label=null;
	}
	
	@Override
	protected Object clone()
	{
		Object obj=null;
		try
		{
			// super.clone already copies every field shallowly, so the assignments below repeat
			// it. The label String is shared between the original and the clone.
			obj=super.clone();
			((CharStyle2)obj).index=index;
			((CharStyle2)obj).type=type;
			((CharStyle2)obj).flags=flags;
			((CharStyle2)obj).width=width;
			((CharStyle2)obj).height=height;
			((CharStyle2)obj).top=top;
			((CharStyle2)obj).bottom=bottom;
			((CharStyle2)obj).dock=dock;
			((CharStyle2)obj).order=order;
			((CharStyle2)obj).anchor=anchor;
			((CharStyle2)obj).label=label;
		}
		catch (CloneNotSupportedException e)
		{
		}
		return obj;
	}
}
