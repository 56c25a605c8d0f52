/*
 * Replays a move-to by passing its stored coordinates to the environment's moveTo.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.a.a.q;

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
	public void paint(com.android.a.a.q g, DCEnvironment dc)
	{
		dc.moveTo(x, y);
	}
}
