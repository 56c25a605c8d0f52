/*
 * Softens a bitmap with a 3×3 weighted average. The red, green and blue values are first copied
 * into arrays, and each pixel is then rewritten from those copies, so neighbours that are already
 * blurred never feed back in. The ImageData is changed in place and returned.
 */
package emo.commonkit.image.effect;

import android.graphics.Bitmap;
import app.doors.ImageData;

/**
 * 高斯模糊滤镜（柔化）：每个像素取 3×3 邻域按 1-2-1 权重的加权平均，边缘像素只用图内的邻点。
 */
public class GaussianBlurFilter {

	private ImageData image = null;

	/**
	 * 构造方法，传入要滤镜化的图片
	 */
	public GaussianBlurFilter(Bitmap bitmap) {
		image = new ImageData(bitmap);
	}

	/**
	 * 图形模糊处理
	 */
	public ImageData imageProcess() {
		int width = image.getWidth();
		int height = image.getHeight();
		int[] red = new int[width * height];
		int[] green = new int[width * height];
		int[] blue = new int[width * height];
		// 先取出全部原色，写回时只读原值
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int i = y * width + x;
				red[i] = image.getRComponent(x, y);
				green[i] = image.getGComponent(x, y);
				blue[i] = image.getBComponent(x, y);
			}
		}
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int r = 0, g = 0, b = 0, total = 0;
				for (int dy = -1; dy <= 1; dy++) {
					int yy = y + dy;
					if (yy < 0 || yy >= height) {
						continue;
					}
					for (int dx = -1; dx <= 1; dx++) {
						int xx = x + dx;
						if (xx < 0 || xx >= width) {
							continue;
						}
						// The centre weighs 4, each side neighbour 2 and each corner 1, so an
						// inside pixel sums to 16, an edge pixel to 12 and a corner pixel to 9.
						int weight = (dx == 0 ? 2 : 1) * (dy == 0 ? 2 : 1);
						int i = yy * width + xx;
						r += red[i] * weight;
						g += green[i] * weight;
						b += blue[i] * weight;
						total += weight;
					}
				}
				// Adding half the total rounds half up. The total is never zero, because the
				// centre always counts.
				image.setPixelColor(x, y, (r + total / 2) / total, (g + total / 2) / total, (b + total / 2) / total);
			}
		}
		return image;
	}
}
