/*
 * Pairs a graphic object with the page it belongs to; dispose drops both references.
 */
package emo.ofd.oobject;

public class OObjectRef {
	private GraphicUnit obj;
	private OPage page;
	
	public void dispose(){
		page = null;
		obj = null;
	}
	
	public GraphicUnit getObject() {
		return obj;
	}

	public OPage getPage() {
		return page;
	}

	public void setObject(GraphicUnit obj) {
		this.obj = obj;
	}

	public void setPage(OPage page) {
		this.page = page;
	}

}
