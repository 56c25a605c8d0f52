/*
 * Subtracts the mapped rectangle from the current clip, or from a new ae(0, 0, 40000, 40000) when
 * no clip is set, by wrapping both in d.c and calling subtract. The result is stored as the clip,
 * and then the clip of q replaces it.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.a.a.q;
import com.android.a.a.ae;
import com.android.a.a.ag;
import com.android.a.a.d.c;

public class ExcludeClipRectRecord extends RectangleRecord
{
	public ExcludeClipRectRecord(int top, int left, int bottom, int right)
	{
		super(top, left, bottom, right);
	}

	public void paint(com.android.a.a.q g, DCEnvironment env)
	{
        com.android.a.a.d.c s = null;
		com.android.a.a.ag rect = getScaledRectangle(env);
		com.android.a.a.ag imageRec = env.getClipRegion();
		if(imageRec==null)
            imageRec = new com.android.a.a.ae(0, 0, 40000, 40000);
        s = new com.android.a.a.d.c(imageRec);
        com.android.a.a.d.c s1 = new com.android.a.a.d.c(rect);
        s.subtract(s1);
		env.setClipRegion(s);

		env.setClipRegion(g.getClip());
	}

}
