package emo.simpletext.layout;

import com.android.a.a.aa;
import com.android.a.a.g;

/**
 * 字符样式。
 *
 */
public class CharStyle implements Cloneable
{
	/**
	 * 默认字符样式。
	 */
	public final static CharStyle DEFAULT=new CharStyle();
	public boolean italic;
	public boolean bold;
	public byte underline;
	public byte strike;
	public boolean hidden;
	public boolean visible;
	public boolean smallCaps;
	/**
	 * scale starts at 1 and autoFit at true. Every other field starts at zero, false or null.
	 */
	public float scale=1F;
	public byte baseline;
	
	public int size;
	public float firstLineIndent;
	public float lineSpacing;
	public aa shading;
	public g color;
	
	public byte strikeMode;
	public byte borderStyle;
    public boolean autoFit=true;

	public boolean hasBackground;
    public float spaceBefore;
	public boolean keepTogether;

	public byte dirtyFlag;
	
	@Override
	public Object clone()
	{
		Object obj=null;
		try
		{
			// Shallow copy: shading and color references are shared with the clone.
			obj=super.clone();
		}
		catch(CloneNotSupportedException ex)
		{
		}
		return obj;
	}
}
