package emo.shape.picture;

import android.graphics.RectF;

/**
 * A picture kept in the document's aux sheet (entry 93) for picture bullets: the source image and
 * the area it is drawn into. toBitmap draws the image into that area and gives the result.
 */
public class PictureImage {

	private final com.android.a.a.e.e image;
	private float x;
	private float y;
	private float width;
	private float height;

	public PictureImage(com.android.a.a.e.e image) {
		this.image = image;
		this.width = image.j();
		this.height = image.n();
	}

	/** Width of the source image in pixels. */
	public float getImageWidth() {
		return image.j();
	}

	/** Height of the source image in pixels. */
	public float getImageHeight() {
		return image.n();
	}

	/** Sets the area the image is drawn into by toBitmap. */
	public void setBounds(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/** The image drawn, scaled, into its bounds; the result is as large as the bounds reach. */
	public com.android.a.a.e.e toBitmap() {
		int w = Math.max(1, (int) Math.ceil(x + width));
		int h = Math.max(1, (int) Math.ceil(y + height));
		if (x == 0 && y == 0 && w == image.j() && h == image.n()) {
			return image;
		}
		com.android.a.a.e.e out = new com.android.a.a.e.e(w, h, com.android.a.a.e.e.TYPE_INT_ARGB);
		out.d().drawBitmap(image.toBitmap(), null, new RectF(x, y, x + width, y + height), null);
		return out;
	}
}
