/*
 * Holds a parsed brush; painting only registers it as a new object in the DC environment.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.a.a.q;

public class CreateBrushRecord extends Record{
	private GdiBrush gdiBrush;
    public CreateBrushRecord(GdiBrush gdiBrush) {
		this.gdiBrush = gdiBrush;
    }
	@Override
    public void paint(q g2, DCEnvironment dcEnv) {
		dcEnv.createObject(this.gdiBrush);
    }
}
