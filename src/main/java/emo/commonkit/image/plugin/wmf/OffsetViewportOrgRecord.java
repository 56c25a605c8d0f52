package emo.commonkit.image.plugin.wmf;

import com.android.graphics.awt.Graphics2;

public class OffsetViewportOrgRecord extends Record
{
	private int viewOrgX;
	private int viewOrgY;

	public OffsetViewportOrgRecord(int tx, int ty)
	{
		viewOrgX = tx;
		viewOrgY = ty;
	}

	@Override
	public void paint(Graphics2 g, DCEnvironment dc)
	{
		dc.offsetViewportOrg(viewOrgX, viewOrgY);
	}

}
