/*
 * Holds a parsed palette; painting only registers it as a new object in the DC environment.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.a.a.q;

public class CreatePaletteRecord extends Record{
	private GdiPalette palette;
	public CreatePaletteRecord(GdiPalette palette) {
		this.palette = palette;
	}
	@Override
	public void paint(q g2, DCEnvironment dcEnv) {
		dcEnv.createObject(this.palette);
	}
}
