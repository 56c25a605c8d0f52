package emo.simpletext.layout;

public class SpacingAttr implements Cloneable
{

	/** The parts of the shadow of a text effect: kind, style, direction, distance and blur. */
	public int type;
	public int style;
	public float direction;
	public float distance;
	public float blur;
	public int rows;
	public int columns;
	public float topMargin;
	public float bottomMargin;
	public float leftMargin;
	
	/**
	 * Leaves every field as it is.
	 */
	public void reset()
	{
	}
	
	@Override
	protected Object clone()
	{
		Object obj=null;
		try
		{
			// All fields are primitives, so the shallow super.clone is already a full copy.
			obj=super.clone();
			((SpacingAttr)obj).rows=rows;
			((SpacingAttr)obj).columns=columns;
			((SpacingAttr)obj).topMargin=topMargin;
			((SpacingAttr)obj).bottomMargin=bottomMargin;
			((SpacingAttr)obj).leftMargin=leftMargin;
		}
		catch (CloneNotSupportedException e)
		{
		}
		return obj;
	}
}
