/*
 * Raises or lowers colour saturation through PointFilter's per-pixel filterRGB by moving each
 * channel away from, or toward, the pixel's weighted luminance, leaving the alpha bits as they
 * were.
 */
package emo.commonkit.image.effect;

/**
 * 饱和度滤镜：每个像素在其灰度（亮度）与原色之间按饱和度比例插值，1 不变，0 为灰度，
 * 大于 1 时更鲜艳。透明度不变。
 */
public class SaturationFilter extends PointFilter {

	private float amount;

	public SaturationFilter(float amount) {
		this.amount = amount;
		canFilterIndexColorModel = true;
	}

	@Override
	public int filterRGB(int x, int y, int rgb) {
		if (amount == 1.0f) {
			return rgb;
		}
		int a = rgb & 0xff000000;
		int r = (rgb >> 16) & 0xff;
		int g = (rgb >> 8) & 0xff;
		int b = rgb & 0xff;
		// 亮度按 ITU-R BT.601 的权重
		float v = 0.299f * r + 0.587f * g + 0.114f * b;
		// Adding 0.5 before the cast rounds the value; for r=200, g=100, b=50, v is 124.2, so
		// amount 0 gives 124 in every channel and amount 2 gives r 275.8, clamped to 255.
		r = clamp((int) (v + amount * (r - v) + 0.5f));
		g = clamp((int) (v + amount * (g - v) + 0.5f));
		b = clamp((int) (v + amount * (b - v) + 0.5f));
		return a | (r << 16) | (g << 8) | b;
	}

	private static int clamp(int c) {
		return c < 0 ? 0 : (c > 255 ? 255 : c);
	}
}
