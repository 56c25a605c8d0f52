package com.github.barteksc.pdfviewer.isf;

/**
 * Grows the outline of the stroke being drawn as points come in: a quadratic through the
 * midpoints of the last segments, so the live line is smooth before the stroke is built.
 */
public class StrokeEditor {

	private float lastX;
	private float lastY;
	private float midX;
	private float midY;
	private boolean highlight;
	private boolean started;

	public void setHighlight(boolean highlight) {
		this.highlight = highlight;
	}

	public void start(float x, float y) {
		lastX = midX = x;
		lastY = midY = y;
		started = false;
	}

	/**
	 * Adds the segment to (x, y). width is the pen width there (-1 for the highlighter, which
	 * keeps its own); fast skips smoothing when the pen moves quickly. Returns whether the path
	 * changed.
	 */
	public boolean addSegment(StrokePath path, float x, float y, float width, boolean fast) {
		if (path == null || path.path == null) {
			return false;
		}
		if (!started) {
			path.moveTo(lastX, lastY);
			started = true;
		}
		float newMidX = (lastX + x) / 2;
		float newMidY = (lastY + y) / 2;
		if (fast || highlight) {
			path.lineTo(newMidX, newMidY);
		} else {
			path.quadTo(lastX, lastY, newMidX, newMidY);
		}
		midX = newMidX;
		midY = newMidY;
		lastX = x;
		lastY = y;
		return true;
	}

	/**
	 * Runs the outline to the last point.
	 */
	public void end(StrokePath path, float x, float y) {
		if (path == null || path.path == null) {
			return;
		}
		if (!started) {
			path.moveTo(lastX, lastY);
			started = true;
		}
		path.quadTo(lastX, lastY, x, y);
		lastX = midX = x;
		lastY = midY = y;
	}
}
