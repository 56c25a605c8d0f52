/*
 * Contract for object-table entries: report a type code and apply themselves to a q and an
 * environment.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.a.a.q;

public interface GdiObject extends Cloneable{
	int getGdiType();

	void selectObject(com.android.a.a.q g,IDCEnvironment ide);
}
