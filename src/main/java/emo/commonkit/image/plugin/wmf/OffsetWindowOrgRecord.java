/*
 * Replays a window-origin offset by adding the stored deltas through the environment's
 * offsetWindowOrg.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.a.a.q;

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
	public void paint(com.android.a.a.q g, DCEnvironment dc)
	{
		dc.offsetWindowOrg(winOrgX, winOrgY);
	}
}
