package com.github.barteksc.pdfviewer.isf;

import com.belbevan.java.awt.geom.Point2D;

/**
 * One sampled point of a pen stroke, with the pressure it was drawn at (0..1023).
 */
public class StrokePoint {

	private final Point2D.Float point;
	private final long pressure;

	public StrokePoint(Point2D.Float point, long pressure) {
		this.point = point;
		this.pressure = pressure;
	}

	public float getX() {
		return point.x;
	}

	public float getY() {
		return point.y;
	}

	public long getPressure() {
		return pressure;
	}
}
