/*
 * Holds a parsed font; painting only registers it as a new object in the DC environment.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.a.a.q;

public class CreateFontRecord extends Record{
	private GdiFont gdiFnt;

    public CreateFontRecord(GdiFont gdiFnt){
		this.gdiFnt = gdiFnt;
    }

	@Override
	public void paint(q g2, DCEnvironment dcEnv) {
		dcEnv.createObject(this.gdiFnt);
	}
}
