package emo.commonkit.image.plugin.wmf;

import com.android.graphics.awt.Graphics2;

public class MoveToRecord extends Record
{
	private int x;
	private int y;

	public MoveToRecord(int rgnX, int rgnY)
	{
		x = rgnX;
		y = rgnY;
	}

	@Override
	public void paint(Graphics2 g, DCEnvironment dc)
	{
		dc.moveTo(x, y);
	}
}
