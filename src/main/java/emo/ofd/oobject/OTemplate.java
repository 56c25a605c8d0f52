/*
 * Represents a page template with a position, a size and an array of layers that it paints in
 * order. Width and height come from a page area, which is fetched from the document's common data
 * on first use. Both paint methods fill the page rectangle, paint every layer, optionally add a
 * shadow and a border, then restore the transform, the clip and the stroke. setZOrder maps a
 * z-order name onto one of the three layer-type constants kept as the template's type.
 */
package emo.ofd.oobject;

import com.android.a.a.ah;
import com.android.a.a.c_2;
import com.android.a.a.d.a;
import com.android.a.a.d_2;
import com.android.a.a.g;
import com.android.a.a.q;

public class OTemplate extends Base {
	/**
	 * Values that setZOrder stores as the template type. Back is the default.
	 */
	public static final int LAYERTYPE_BACK = 192;
	public static final int LAYERTYPE_BODY = 193;
	public static final int LAYERTYPE_FORE = 191;

	public static final int SHADOW_SIZE = 3;

	public static float SPACE = 10.0F;

	/**
	 * Shared by all templates. Fill colour, shadow and border are set once in the static block.
	 */
	private static g pageColor;
	private static g pageShadowColor;
	private static g pageBorderColor;

	private String ZOrder;
	private PageArea area;
	private float height;
	private OLayer[] layers;

	private transient ODocument doc;
	/**
	 * -1 until setPageIndex is called.
	 */
	private transient  int index;
	private int mType;
	private transient  boolean invalidate;
	private float width;
	private float x;
	private float y;

	static {
		pageColor = g.a;
		pageShadowColor = new g(3355443);

		pageBorderColor = new g(0);
	}

	public OTemplate(ODocument doc) {
		this.index = -1;
		this.invalidate = true;

		this.mType = LAYERTYPE_BACK;

		this.doc = doc;
		setID(doc.getObjectID());
	}

	/**
	 * Expects every entry in layers to be non-null.
	 */
	public void dispose() {
		if (this.area != null) {
			this.area.dispose();
			this.area = null;
		}
		if (this.layers != null) {
			int len = this.layers.length;
			for (int i = 0; i < len; i++) {
				this.layers[i].dispose();
				this.layers[i] = null;
			}
			this.layers = null;
		}
	}

	/**
	 * Caches the document's page area on first call and then overwrites height with the area's
	 * maximum height. A value from setHeight survives only while no area is found. paint reads the
	 * field directly, so this or getWidth must run before it to refresh the size.
	 */
	public float getHeight() {
		if (this.area == null) {
			this.area = this.doc.getCommonData().getPageArea();
		}
		if (this.area != null) {
			this.height = this.area.getMaxHeigth();
		}
		return this.height;
	}

	/**
	 * Returns the first layer whose type matches, or null when none does or no layers are set.
	 */
	public OLayer getLayer(int type) {
		if (this.layers != null) {
			int len = this.layers == null ? 0 : this.layers.length;
			for (int i = 0; i < len; i++) {
				if (this.layers[i].getType() == type) {
					return this.layers[i];
				}
			}
		}
		return null;
	}

	public OLayer[] getLayers() {
		return this.layers;
	}

	public PageArea getPageArea() {
		return this.area;
	}

	public int getPageIndex() {
		return this.index;
	}

	public int getType() {
		return this.mType;
	}

	public float getWidth() {
		if (this.area == null) {
			this.area = this.doc.getCommonData().getPageArea();
		}
		if (this.area != null) {
			this.width = this.area.getMaxWidth();
		}
		return this.width;
	}

	public float getX() {
		return this.x;
	}

	public float getY() {
		return this.y;
	}

	public String getZOrder() {
		return this.ZOrder;
	}

	public boolean isInvalidate() {
		return this.invalidate;
	}

	/**
	 * The y offset subtracts my after scaling. For example, y=100 with ratio 0.5 and my=20
	 * translates by 30. The x offset is x*ratio cut to an int.
	 */
	public void paint(q g, float ratio, int mx, int my, boolean isNotRender) {
		g.setColor(pageColor);

		ah stroke = g.getStroke();
		a trans = g.getTransform();
		Object obj = d_2.a(g);

		float darCapH = x * ratio;
		int dHeight = (int) (y * ratio) - my;
		g.translate((int) darCapH, dHeight);

		// the clip leaves room for the page shadow
		g.clipRect(0, 0, (int) (width * ratio) + SHADOW_SIZE, (int) (height * ratio) + SHADOW_SIZE);

		// The page is filled before the layers so that they paint over it.
		g.fillRect(0, 0, (int) (width * ratio), (int) (height * ratio));

		// This variant alone sets a composite before the layers, and it is not restored at the
		// end.
		g.setComposite(c_2.a(10, 1.0F));
		g.setColor(com.android.a.a.g.j);
		if (this.layers != null) {
			int count = this.layers.length;
			for (int i = 0; i < count; i++) {
				this.layers[i].paint(g, ratio);
			}
		}

		g.setStroke(stroke);

		// The shadow and border are added only when isNotRender is false.
		if (!isNotRender) {
			paintDecorator(g, ratio);
		}

		g.setTransform(trans);
		d_2.a(g, obj);
	}

	/**
	 * Same steps as the offset variant, but without the scroll offsets and without setting the
	 * composite.
	 */
	public void paint(q g, float ratio, boolean isNotRender) {
		g.setColor(pageColor);

		ah stroke = g.getStroke();
		a trans = g.getTransform();
		Object obj = d_2.a(g);

		float darCapH = x * ratio;
		int dHeight = (int) (y * ratio);
		g.translate((int) darCapH, dHeight);

		// the clip leaves room for the page shadow
		g.clipRect(0, 0, (int) (width * ratio) + SHADOW_SIZE, (int) (height * ratio) + SHADOW_SIZE);

		g.fillRect(0, 0, (int) (width * ratio), (int) (height * ratio));

		g.setColor(com.android.a.a.g.j);
		if (this.layers != null) {
			int count = this.layers.length;
			for (int i = 0; i < count; i++) {
				this.layers[i].paint(g, ratio);
			}
		}

		g.setStroke(stroke);

		if (!isNotRender) {
			paintDecorator(g, ratio);
		}

		g.setTransform(trans);
		d_2.a(g, obj);
	}

	/**
	 * Draws 3-pixel shadow strips along the bottom and right edges, shifted 3 pixels in. These
	 * fall in the extra room the clip allows. For example, with width 200 at ratio 1 the right
	 * strip covers x 200–203. The border is drawn last along the page edge.
	 */
	public void paintDecorator(q g, float ratio) {
		g.setColor(pageShadowColor);
		g.fillRect(SHADOW_SIZE, (int) (height * ratio), (int) (width * ratio), SHADOW_SIZE);

		g.fillRect((int) (width * ratio), SHADOW_SIZE, SHADOW_SIZE, (int) (height * ratio));

		g.setColor(pageBorderColor);

		g.drawRect(0, 0, (int) (width * ratio), (int) (height * ratio));
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setInvalidate(boolean settingPage) {
		this.invalidate = settingPage;
	}

	/**
	 * Appends by copying into a new array one slot longer, so the layers keep the order in which
	 * they were added.
	 */
	public void setLayer(OLayer layer) {
		if (this.layers == null) {
			this.layers = new OLayer[1];
			this.layers[0] = layer;
		} else {
			OLayer[] tempOLayers = new OLayer[this.layers.length + 1];
			System.arraycopy(this.layers, 0, tempOLayers, 0, this.layers.length);
			tempOLayers[this.layers.length] = layer;
			this.layers = tempOLayers;
		}
	}

	public void setLayers(OLayer[] layers) {
		this.layers = layers;
	}

	public void setPageArea(PageArea pageArea) {
		this.area = pageArea;
	}

	public void setPageIndex(int index) {
		this.index = index;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	/**
	 * Matching ignores case. Any other value, including null, maps to the background type.
	 */
	public void setZOrder(String zorder) {
		this.ZOrder = zorder;
		this.mType = "Foreground".equalsIgnoreCase(this.ZOrder) ? LAYERTYPE_FORE
				: ("Body".equalsIgnoreCase(this.ZOrder) ? LAYERTYPE_BODY : LAYERTYPE_BACK);
	}
}
