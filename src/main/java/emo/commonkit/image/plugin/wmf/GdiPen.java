package emo.commonkit.image.plugin.wmf;

import com.android.graphics.awt.BasicStroke2;
import com.android.graphics.awt.ColorValue;
import com.android.graphics.awt.Graphics2;

public class GdiPen extends BasicPen
{

	GdiPen(int in_penstyle,float in_penWidth,ColorValue in_penColor)
	{
		super(in_penstyle, in_penWidth, in_penColor);
	}

	public void selectObject(Graphics2 g,IDCEnvironment ide)
	{
		penColor = ide.changeColor(penColor);

		float wd = (strokeLineWidth * ide.getViewport().height)/(ide.getWindow().height);
		if( wd < 0 ) wd = 0;
		if( strokeLineWidth==1 && wd > 1 )
			wd = 1;

		penStroke = new BasicStroke2(wd,strokeCap,strokeJoin,strokeMiterlimit,strokeDash,strokeDashPhase);
		g.setStroke(penStroke);
		if(penColor != null)
		{
			g.setColor(penColor);
		}
		ide.setCurrentPen(this);
	}
}
