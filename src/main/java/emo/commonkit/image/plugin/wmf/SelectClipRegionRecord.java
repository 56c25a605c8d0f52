package emo.commonkit.image.plugin.wmf;

import com.android.a.a.ae;
import com.android.a.a.ag;
import com.android.a.a.d_2;
import com.android.a.a.q;

/**
 * <p>
 * If the specified rgnIndx parameter is valid, set the clipping region to the 
 * corresponding region. Any previous clipping region is discarded. 
 * </p>
 * 
 *
 */
public class SelectClipRegionRecord extends Record {

	// index of the region to be selected
	private int rgnIndx;
	
	public SelectClipRegionRecord(int indx) {
		this.rgnIndx = indx;
	}

	@Override
	public void paint(q graphics, DCEnvironment env) {

		GdiObject[] objects = env.getGdiObjects();
		GdiObject obj = null;
		// Indexes outside the table, or a null table, fall through to the window rule below.
		if(objects != null && rgnIndx >= 0 && rgnIndx < objects.length) {
			obj = objects[rgnIndx];
		}
		ag region = null;
		if(obj instanceof GdiRegion) {
			GdiRegion gr = (GdiRegion)obj;
			region = gr.getShape(env);
		}
		
		// without a region, clip to the window if it is larger than one unit
		if(obj == null || region == null) {
			ae window = env.getWindow();
			// When either extent field is 1 or less, region stays null and is passed on as the
			// clip.
			if (window.c > 1 && window.d > 1) {
				region = RectangleRecord.createShape(window.a, window.b,
							window.a + window.c, window.b+window.d);
			}

		}
		env.setClipRegion(region);
		d_2.a(graphics, region);
	}
}
