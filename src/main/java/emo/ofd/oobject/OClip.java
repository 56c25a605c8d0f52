/*
 * Holds the OArea a clip uses; dispose cascades to the area and its path, then clears the
 * reference.
 */
package emo.ofd.oobject;

public class OClip {
	private OArea area;
	public OClip(OArea area){
		this.area=area;
	}
	public void dispose(){
		if(area!=null){
			area.dispose();
		}
		area=null;
	}
	public OArea getArea(){
		return area;
	}
	public void setArea(OArea o){
		area=o;
	}
}
