/*
 * Offsets either the viewport origin or the window origin of the environment by the stored
 * amounts, chosen by the flag given at construction.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.a.a.q;

public class OffsetOrgRecord extends Record
{
	private boolean isView;
	private int orgX;
	private int orgY;

	public OffsetOrgRecord(boolean view, int x, int y)
	{
		isView = view;
		orgX = x;
		orgY = y;
	}

	@Override
	public void paint(com.android.a.a.q g, DCEnvironment dc)
	{
		if (isView)
			dc.offsetViewportOrg(orgX, orgY);
		else
			dc.offsetWindowOrg(orgX, orgY);
	}
}
