/*
 * One page with position, size, layers, an optional template and a page area. getWidth and
 * getHeight take the size from the page area, falling back to the document's common page area.
 * Both paint methods fill the page, paint each layer in array order and, unless drawing a
 * thumbnail, add shadow and border; the first also paints a type 192 template and shifts up by
 * offsetY. Transform, stroke and clip are saved before drawing and restored after.
 */
package emo.ofd.oobject;

import com.android.a.a.ah;
import com.android.a.a.c_2;
import com.android.a.a.d.a;
import com.android.a.a.d_2;
import com.android.a.a.g;
import com.android.a.a.q;

public class OPage extends Base{
	public static final int SHADOW_SIZE = 3;
	public static float SPACE = 10F;
	private float x;
	private float y;
	private float width;
	private float height;
	private OLayer[] layers;
	private PageArea area;
	private OTemplate template;
	/**
	 * Stays -1 until setPageIndex assigns one.
	 */
	private transient int index = -1;
	private transient boolean invalidate = true;
	private transient ODocument doc;
	/**
	 * Static, so shared by all pages; the template branch of paint replaces pageColor for every
	 * page drawn after it.
	 */
	private static g pageColor;
	private static g pageShadowColor;
	private static g pageBorderColor;

	static{
		pageColor = g.a;
		pageShadowColor = new g(0x333333);
		pageBorderColor = new g(0);
	}

	public OPage(ODocument doc){
		this.doc = doc;
		this.setID(doc.getObjectID());
	}

	/**
	 * Fills in the template's area and geometry from the page wherever the template has none; zero
	 * counts as unset, so a template at exactly 0 takes the page's value.
	 */
	private void resetTemplateArea(){
		if(template.getPageArea() == null){
			template.setPageArea(area);
		}
		if(template.getX() == 0){
			template.setX(x);
		}
		if(template.getY() == 0){
			template.setY(y);
		}
		if(template.getWidth() == 0){
			template.setWidth(width);
		}
		if(template.getHeight() == 0){
			template.setHeight(height);
		}
	}
	
	/**
	 * The template and document reference are kept.
	 */
	public void dispose(){
		int len = 0;
		if(area != null){
			area.dispose();
			area = null;
		}
		if(layers != null){
			len = layers.length;
			for(int i = 0; i < len; i++){
				layers[i].dispose();
				layers[i] = null;
			}
			layers = null;
		}
	}

	/**
	 * Caches the common page area when none is set and overwrites height from it, so a setHeight
	 * value lasts only while no area exists.
	 */
	public float getHeight() {
		if(area == null){
			area = doc.getCommonData().getPageArea();
		}
		if(area != null){
			height = area.getMaxHeigth();
		}
		return height;
	}

	/**
	 * Returns the first layer of that type in array order, or null.
	 */
	public OLayer getLayer(int layerType) {
		if(layers != null){
			int len = layers == null ? 0 : layers.length;
			for(int i = 0; i < len; i++){
				if(layers[i].getType() == layerType){
					return layers[i];
				}
			}
		}
		return null;
	}

	public OLayer[] getLayers() {
		return layers;
	}

	public PageArea getPageArea() {
		return area;
	}

	public int getPageIndex() {
		return index;
	}

	public float getWidth() {
		if(area == null){
			area = doc.getCommonData().getPageArea();
		}
		if(area != null){
			width = area.getMaxWidth();
		}
		return width;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public boolean isInvalidate() {
		return invalidate;
	}
	
	public void paint(q g, float scale, int offsetX, int offsetY, boolean isThumbnail){
		if(template != null && template.getType() == 192){
			resetTemplateArea();
			template.paint(g, scale, offsetX, offsetY, isThumbnail);
			// The page fill runs under c_2.a(10, 0.0F) after a template, and the composite
			// switches to c_2.a(10, 1.0F) before the layers.
			g.setComposite(c_2.a(10, 0.0F));
			pageColor = com.android.a.a.g.b;
		}
		g.setColor(pageColor);
		ah s = g.getStroke(); 
		a af = g.getTransform();
		Object saveClip = d_2.a(g);
		// Example: y 500, scale 0.5 and offsetY 100 put the page top at 150.
		g.translate((int)(x*scale), ((int)(y*scale)-offsetY));

		// The clip reaches SHADOW_SIZE pixels past the page so the shadow from paintDecorator
		// stays visible.
		g.clipRect(0, 0, (int)(width*scale)+SHADOW_SIZE, (int)(height*scale)+SHADOW_SIZE);
		
		g.fillRect(0, 0, (int)(width*scale), (int)(height*scale));
		g.setComposite(c_2.a(10, 1.0F));
		g.setColor(com.android.a.a.g.j);
		int len = 0;
		if(layers != null){
			len = layers.length;
			for(int i = 0; i < len; i++){
				layers[i].paint(g, scale);
			}
		}
		
		g.setStroke(s);
		if(!isThumbnail){
			paintDecorator(g, scale);
		}
		g.setTransform(af);
		d_2.a(g, saveClip);
	}

	public void paint(q g, float scale, boolean isThumbnail){
		g.setColor(pageColor);
		ah s = g.getStroke(); 
		a af = g.getTransform();
		Object saveClip = d_2.a(g);
		g.translate((int)(x*scale), (int)(y*scale));

		g.clipRect(0, 0, (int)(width*scale)+SHADOW_SIZE, (int)(height*scale)+SHADOW_SIZE);
		g.fillRect(0, 0, (int)(width*scale), (int)(height*scale));
		g.setColor(com.android.a.a.g.j);
		int len = 0;
		if(layers != null){
			len = layers.length;
			for(int i = 0; i < len; i++){
				layers[i].paint(g, scale);
			}
		}
		
		g.setStroke(s);
		if(!isThumbnail){
			paintDecorator(g, scale);
		}
		g.setTransform(af);
		d_2.a(g, saveClip);
	}

	/**
	 * Expects the origin at the page's top-left; the border is drawn after the shadow strips so it
	 * lies over them.
	 */
	public void paintDecorator(q g, float scale) {
		g.setColor(pageShadowColor);
		g.fillRect(SHADOW_SIZE,(int)(height*scale),(int)(width*scale),SHADOW_SIZE); // bottom
		g.fillRect((int)(width*scale), SHADOW_SIZE, SHADOW_SIZE, (int)(height*scale)); // right
		g.setColor(pageBorderColor);
		g.drawRect(0, 0, (int)(width*scale), (int)(height*scale));
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setInvalidate(boolean b) {
		invalidate = b;
	}

	/**
	 * Appends by copying into an array one longer; call order sets paint order.
	 */
	public void setLayer(OLayer layer) {
		if(layers == null){
			layers = new OLayer[1];
			layers[0] = layer;
		}else{
			OLayer[] nlayer = new OLayer[layers.length+1];
			System.arraycopy(layers, 0, nlayer, 0, layers.length);
			nlayer[layers.length] = layer;
			layers = nlayer;
		}
	}

	public void setLayers(OLayer[] layers) {
		this.layers = layers;
	}

	public void setPageArea(PageArea ed) {
		this.area = ed;
	}
	
	public void setPageIndex(int index) {
		this.index = index;
	}

	public void setTemplate(OTemplate template) {
		this.template = template;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setX(float xdis) {
		this.x = xdis;
	}

	public void setY(float ydis) {
		this.y = ydis;
	}

}
