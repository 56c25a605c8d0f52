package emo.ofd.oobject;

/**
 * A rectangle of an OFD page: the position of its top left corner and its size.
 */
public class OBox {
	private float x;
	private float y;
	private float width;
	private float height;

	public OBox() {
	}

	public OBox(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	/**
	 * The box in view pixels: document units times scale, moved by the page's left and top in the
	 * view.
	 */
	public android.graphics.RectF getViewRectF(float left, float top, float scale) {
		return new android.graphics.RectF(left + x * scale, top + y * scale,
				left + (x + width) * scale, top + (y + height) * scale);
	}
}
