package app.doors;

import android.graphics.Bitmap;

/**
 * The pixels of a picture that an image filter works on: the source pixels are read one color
 * component at a time, the filtered pixels are written to a copy, which is then taken back as a
 * bitmap. Pixels that are not written keep the source color.
 */
public class ImageData {
	private final Bitmap dst;
	private final int width;
	private final int height;
	private final int[] pixels;
	private final int[] out;

	public ImageData(Bitmap src) {
		this.width = src.getWidth();
		this.height = src.getHeight();
		this.pixels = new int[width * height];
		src.getPixels(pixels, 0, width, 0, 0, width, height);
		this.out = pixels.clone();
		this.dst = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getRComponent(int x, int y) {
		return (pixels[y * width + x] >> 16) & 0xFF;
	}

	public int getGComponent(int x, int y) {
		return (pixels[y * width + x] >> 8) & 0xFF;
	}

	public int getBComponent(int x, int y) {
		return pixels[y * width + x] & 0xFF;
	}

	/** The red of the pixel offset places after (x, y) in row order: offset width is the pixel below. */
	public int getRComponent(int x, int y, int offset) {
		return (pixels[y * width + x + offset] >> 16) & 0xFF;
	}

	public int getGComponent(int x, int y, int offset) {
		return (pixels[y * width + x + offset] >> 8) & 0xFF;
	}

	public int getBComponent(int x, int y, int offset) {
		return pixels[y * width + x + offset] & 0xFF;
	}

	/** Sets the color of a pixel, keeping its alpha; components are clamped to 0..255. */
	public void setPixelColor(int x, int y, int r, int g, int b) {
		int i = y * width + x;
		out[i] = (pixels[i] & 0xFF000000) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
	}

	/** The filtered picture. */
	public Bitmap getDstBitmap() {
		dst.setPixels(out, 0, width, 0, 0, width, height);
		return dst;
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : v > 255 ? 255 : v;
	}
}
