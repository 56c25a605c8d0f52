package emo.chart.pie;

import com.android.a.a.ae;
import com.android.a.a.d.b;
import com.android.a.a.d.p;

/**
 * Object describing a slice in a pie chart.
 */

public class SliceLayout {
	/**
	 * Arc, hit region and up to six path rectangles for one slice.
	 */
	protected com.android.a.a.d.b graphics = new com.android.a.a.d.b.a();
	protected com.android.a.a.d.p bounds = new com.android.a.a.d.p.a();
	protected com.android.a.a.ae[] paths = new com.android.a.a.ae[6];
	protected int index;
	protected double start, end, total;
	protected double value;
	protected float x, y;
	protected boolean visible = true;

	/**
	 * Nulls all references, so the layout must not be drawn after clear.
	 */
	public void clear() {
		this.graphics = null;
		this.bounds = null;
		for (int i = 0, k = this.paths.length; i < k; ++i)
			this.paths[i] = null;
		this.paths = null;
	}
}
