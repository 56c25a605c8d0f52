/*
 * Holds a parsed region; painting only registers it as a new object in the DC environment.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.a.a.q;

public class CreateRegionRecord extends Record {
	private GdiRegion region;
    public CreateRegionRecord(GdiRegion region) {
		this.region = region;
    }
    @Override
    public void paint(q g2, DCEnvironment dcEnv) {
		dcEnv.createObject(region);
    }
}
