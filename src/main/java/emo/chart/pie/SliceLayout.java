package emo.chart.pie;

import com.android.shim.awt.Rect2;
import com.android.shim.awt.geom.Arc;
import com.android.shim.awt.geom.Region;

/**
 * Object describing a slice in a pie chart.
 */

public class SliceLayout {
	/**
	 * Arc, hit region and up to six path rectangles for one slice.
	 */
	protected Arc graphics = new Arc.Default();
	protected Region bounds = new Region.Default();
	protected Rect2[] paths = new Rect2[6];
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
