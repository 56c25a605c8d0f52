/*
 * Holds the document-wide PageArea and a maximum unit ID; dispose disposes and clears only the
 * page area, leaving maxUnitID untouched.
 */
package emo.ofd.oobject;

public class OCommonData {
	private PageArea pageArea;
	private int maxUnitID;
	public void dispose(){
		if(pageArea!=null){
			pageArea.dispose();
			pageArea=null;
		}
	}
	public int getMaxUnitID() {
		return maxUnitID;
	}
	public PageArea getPageArea() {
		return pageArea;
	}
	public void setMaxUnitID(int maxUnitID) {
		this.maxUnitID = maxUnitID;
	}
	public void setPageArea(PageArea pageArea) {
		this.pageArea = pageArea;
	}
	
}
