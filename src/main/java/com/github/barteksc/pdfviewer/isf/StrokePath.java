package com.github.barteksc.pdfviewer.isf;

import android.graphics.Path;

/**
 * The outline of the stroke being drawn, kept as an Android Path that the track view paints.
 */
public class StrokePath {

	public Path path;

	public StrokePath() {
		path = new Path();
		path.setFillType(Path.FillType.WINDING);
	}

	public void reset() {
		if (path != null) {
			path.reset();
		}
	}

	/**
	 * After release the path is gone: the builder calls skip it.
	 */
	public void release() {
		path = null;
	}

	public void moveTo(float x, float y) {
		if (path != null) {
			path.moveTo(x, y);
		}
	}

	public void lineTo(float x, float y) {
		if (path != null) {
			path.lineTo(x, y);
		}
	}

	public void quadTo(float x1, float y1, float x2, float y2) {
		if (path != null) {
			path.quadTo(x1, y1, x2, y2);
		}
	}
}
