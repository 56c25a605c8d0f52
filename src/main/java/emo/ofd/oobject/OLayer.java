/*
 * One layer of a page: paints its page blocks in order, uses the inherited paint only when it has
 * none, then paints its annotations on top. The type constants mark background, content and
 * foreground layers and their template variants, and OPage.getLayer finds layers by this type.
 */
package emo.ofd.oobject;

import com.android.a.a.q;

import java.util.Vector;

public class OLayer extends PageBlock implements IBase{
	public static int LAYERTYPE_BACK = 0x04;
	public static int LAYERTYPE_BACK_TEMPLATE = 0x05;
	public static int LAYERTYPE_FORE = 0x00;
	public static int LAYERTYPE_FORE_TEMPLATE = 0x01;
	public static int LAYERTYPE_CONTENT = 0x02;
	public static int LAYERTYPE_CONTENT_TEMPLATE = 0x03;
	private Vector<PageBlock> pageBlocks;
	private Vector<GraphicUnit> annots;
	private int type = LAYERTYPE_CONTENT;

	public OLayer(int id) {
		super(id);
	}

	/**
	 * Only annotations are disposed and cleared here; pageBlocks stay as they are.
	 */
	public void dispose(){
		super.dispose();
		int len = annots==null? 0 : annots.size();
		if(len > 0){
			for(int i = 0; i < len; i++){
				annots.get(i).dispose();
			}
			annots.clear();
			annots = null;
		}
	}
	
	public Vector<GraphicUnit> getAnnots() {
		return annots;
	}

	public Vector<PageBlock> getPageBlocks() {
		return pageBlocks;
	}

	public int getType() {
		return type;
	}
	
	public void paint(q g, float scale){
		Vector<PageBlock> units = getPageBlocks();
		int len = units == null? 0 : units.size();
		for(int i = 0; i < len; ++i){
			units.get(i).paint(g, scale);
		}
		// The inherited paint runs only when the block list is null or empty.
		if(len == 0){
			super.paint(g, scale);
		}
		
		Vector<GraphicUnit> annots = getAnnots();
		len = annots==null? 0 : annots.size();
		for(int i = 0; i < len; i++){
			annots.get(i).paint(g, scale);
		}
	}

	public void setAnnots(Vector<GraphicUnit> annots) {
		this.annots = annots;
	}

	public void setPageBlocks(Vector<PageBlock> pageBlocks) {
		this.pageBlocks = pageBlocks;
	}

	public void setType(int type) {
		this.type = type;
	}

}
