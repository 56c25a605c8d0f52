package emo.commonkit.image.plugin.wmf;

import com.android.graphics.awt.Graphics2;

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

	public void selectObject(Graphics2 g,IDCEnvironment ide)
	{
		g.setFont( getFont(1.0) );
		ide.setCurrentFont(this);
	}

}
