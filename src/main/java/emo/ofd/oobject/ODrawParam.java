/*
 * Drawing parameters for a graphic: line width, miter limit, and fill and stroke colours. dispose
 * disposes both colours, which drops their component arrays, but keeps the references to them.
 */
package emo.ofd.oobject;

public class ODrawParam extends Base {
	private double lineWidth;
	private double miterLimit;
	private OColor fillColor;
	private OColor strokeColor;
	public void dispose(){
		if(fillColor!=null)
			fillColor.dispose();
		if(strokeColor!=null)
			strokeColor.dispose();
	}
	public OColor getFillColor() {
		return fillColor;
	}

	public double getLineWidth() {
		return lineWidth;
	}

	public double getMiterLimit() {
		return miterLimit;
	}

	public OColor getStrokeColor() {
		return strokeColor;
	}

	public void setFillColor(OColor fillColor) {
		this.fillColor = fillColor;
	}
	public void setLineWidth(double lineWidth) {
		this.lineWidth = lineWidth;
	}
	public void setMiterLimit(double miterLimit) {
		this.miterLimit = miterLimit;
	}
	public void setStrokeColor(OColor strokeColor) {
		this.strokeColor = strokeColor;
	}
}
