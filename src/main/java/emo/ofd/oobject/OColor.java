/*
 * Holds a colour as a component array plus alpha, with an optional axial or radial gradient, each
 * set independently. equals and toString read these values back.
 */
package emo.ofd.oobject;

import java.util.Arrays;

public class OColor {
	private short[] value;
	private int alpha;
	private OAxialShd axialShd; //轴向渐变
	private ORadialShd radialShd; //径向渐变
	/**
	 * Only the component array is dropped; alpha and both gradients are kept.
	 */
	public void dispose() {
		value=null;
	}
	
	/**
	 * OColor 比较未考虑渐变色
	 */
	public boolean equals(OColor c){
		// Arrays.equals treats two null arrays as equal and a null array against a non-null one as
		// unequal, so alpha plus the count and values of the components decide the result.
		return getAlpha()==c.getAlpha()&&Arrays.equals(getValue(), c.getValue());
	}
	public int getAlpha() {
		return alpha;
	}

	public OAxialShd getAxialShd(){
		return axialShd;
	}
	public ORadialShd getRadialShd(){
		return radialShd;
	}
	public short[] getValue() {
		return value;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}
	public void setAxialShd(OAxialShd axialShd) {
		this.axialShd = axialShd;
	}
	public void setRadialShd(ORadialShd radialShd) {
		this.radialShd = radialShd;
	}
	public void setValue(short[] value) {
		this.value = value;
	}
	
	public String toString(){
		StringBuilder des = new StringBuilder();
		des.append("value = ");
		if(value==null){
			des.append("NULL");
		}else{
			for(short s : value){
				des.append(s).append("\t");
			}
		}
		des.append(", alpha = ").append(alpha);
		des.append(", axialShd = ");
		des.append(axialShd == null ? "NULL" : axialShd.toString());
		des.append(", radialShd = ");
		des.append(radialShd == null ? "NULL" : radialShd.toString());
		return des.toString();
	}
}
