/*
 * Font entry whose selection sets the font of q to getFont(1.0) and records itself as the
 * environment's current font.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.a.a.q;

import java.io.IOException;

public class GdiFont extends BasicFont
{

	GdiFont()
	{
		super();
	}

	GdiFont(MetaFileInputStream mif, int size)
		throws IOException
	{
		super(mif, size);
	}

	public void selectObject(com.android.a.a.q g,IDCEnvironment ide)
	{
		g.setFont( getFont(1.0) );
		ide.setCurrentFont(this);
	}

}
