/*
 * Declares the one rendering call that metafile drawers implement.
 */
package emo.commonkit.image.plugin.emf;

import com.android.a.a.e.e;

abstract class MFDrawer
{
	public abstract e getImage(int maxSize, int maxColor, double[] zoom);
}
