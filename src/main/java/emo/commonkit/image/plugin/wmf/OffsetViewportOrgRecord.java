/*
 * Replays a viewport-origin offset by handing the stored deltas to the environment's
 * offsetViewportOrg.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.a.a.q;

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
	public void paint(com.android.a.a.q g, DCEnvironment dc)
	{
		dc.offsetViewportOrg(viewOrgX, viewOrgY);
	}

}
