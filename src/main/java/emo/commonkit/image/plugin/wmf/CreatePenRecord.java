/*
 * Holds a parsed pen; painting only registers it as a new object in the DC environment.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.a.a.q;

public class CreatePenRecord extends Record{
	private GdiPen gdiPen;
	public CreatePenRecord(GdiPen gdiPen) {
		this.gdiPen = gdiPen;
	}
	@Override
	public void paint(q g2, DCEnvironment dcEnv) {
		dcEnv.createObject(this.gdiPen);
	}
}
