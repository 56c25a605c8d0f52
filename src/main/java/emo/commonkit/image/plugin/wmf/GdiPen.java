/*
 * Pen that, when selected, remaps its color through the environment and builds an e_2 stroke from
 * its stored stroke settings. It then applies the stroke, and the color when present, to q and
 * becomes current. penColor keeps the remapped value afterward.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.a.a.e_2;
import com.android.a.a.g;
import com.android.a.a.q;

public class GdiPen extends BasicPen
{

	GdiPen(int in_penstyle,float in_penWidth,com.android.a.a.g in_penColor)
	{
		super(in_penstyle, in_penWidth, in_penColor);
	}

	public void selectObject(com.android.a.a.q g,IDCEnvironment ide)
	{
		penColor = ide.changeColor(penColor);

		// Width scales by viewport.d over window.d: width 3 with extents 2 and 1 gives 6. Negative
		// results clamp to 0, and a width-1 pen never grows past 1.
		float wd = (strokeLineWidth * ide.getViewport().d)/(ide.getWindow().d);
		if( wd < 0 ) wd = 0;
		if( strokeLineWidth==1 && wd > 1 )
			wd = 1;

		penStroke = new com.android.a.a.e_2(wd,strokeCap,strokeJoin,strokeMiterlimit,strokeDash,strokeDashPhase);
		g.setStroke(penStroke);
		if(penColor != null)
		{
			g.setColor(penColor);
		}
		ide.setCurrentPen(this);
	}
}
