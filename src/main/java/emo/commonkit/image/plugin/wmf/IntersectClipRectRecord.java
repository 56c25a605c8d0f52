package emo.commonkit.image.plugin.wmf;

/**
 * META_INTERSECTCLIPRECT: the new clip region is the current one intersected with the rectangle;
 * without a current clip region the rectangle itself becomes the clip.
 */
public class IntersectClipRectRecord extends RectangleRecord
{
	public IntersectClipRectRecord(int top, int left, int bottom, int right)
	{
		super(top, left, bottom, right);
	}

	public void paint(com.android.a.a.q g, DCEnvironment env)
	{
		com.android.a.a.ag rect = getScaledRectangle(env);
		com.android.a.a.ag imageRec = env.getClipRegion();
		if (imageRec == null) {
			env.setClipRegion(rect);
			return;
		}
		com.android.a.a.d.c s = new com.android.a.a.d.c(imageRec);
		s.intersect(new com.android.a.a.d.c(rect));
		env.setClipRegion(s);
	}

}
