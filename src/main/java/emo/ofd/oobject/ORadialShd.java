/*
 * Reads radial shading attributes — eccentricity, angle, start radius and end radius — from the
 * same XML element that OAxialShd reads. Each one falls back to 0 through the default passed to
 * NumberParser2.
 */
package emo.ofd.oobject;

import emo.commonkit.format.NumberParser2;

import org.dom4j.Element;

public class ORadialShd extends OAxialShd {
	private double eccentricity;
	private float angle;
	private float startRadius;
	private float endRadius;

	public ORadialShd(Element xml) {
		super(xml);

		this.eccentricity = NumberParser2.parseDouble(xml.attributeValue("Eccentricity"), 0.0);
		this.angle = NumberParser2.parseFloat(xml.attributeValue("Angle"), 0.0F);

		this.startRadius = NumberParser2.parseFloat(xml.attributeValue("StartRadius"), 0.0F);
		this.endRadius = NumberParser2.parseFloat(xml.attributeValue("EndRadius"), 0.0F);
	}

	public float getAngle() {
		return this.angle;
	}

	public double getEccentricity() {
		return this.eccentricity;
	}

	public float getEndRadius() {
		return this.endRadius;
	}

	/**
	 * Returns the end radius, the same value as getEndRadius.
	 */
	public float getRadius() {
		return endRadius;
	}

	public float getStartRadius() {
		return this.startRadius;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public void setEccentricity(double ecc) {
		this.eccentricity = ecc;
	}

	public void setEndRadius(float rRadius) {
		this.endRadius = rRadius;
	}

	public void setStartRadius(float sRadius) {
		this.startRadius = sRadius;
	}
}
