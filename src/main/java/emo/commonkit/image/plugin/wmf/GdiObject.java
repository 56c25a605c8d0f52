package emo.commonkit.image.plugin.wmf;

import com.android.graphics.awt.Graphics2;

public interface GdiObject extends Cloneable{
	int getGdiType();

	void selectObject(Graphics2 g,IDCEnvironment ide);
}
