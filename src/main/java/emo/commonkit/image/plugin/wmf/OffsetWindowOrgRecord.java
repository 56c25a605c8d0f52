package emo.commonkit.image.plugin.wmf;

import com.android.graphics.awt.Graphics2;

public class OffsetWindowOrgRecord extends Record
{
	private int winOrgX;
	private int winOrgY;

	public OffsetWindowOrgRecord(int x, int y)
	{
		winOrgX = x;
		winOrgY = y;
	}

	@Override
	public void paint(Graphics2 g, DCEnvironment dc)
	{
		dc.offsetWindowOrg(winOrgX, winOrgY);
	}
}
