package emo.simpletext.layout;

public class CharStyle2 implements Cloneable
{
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
