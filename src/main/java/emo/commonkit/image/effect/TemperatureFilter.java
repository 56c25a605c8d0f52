/*
 * Scales the red, green and blue channels of every pixel by three factors fixed in the
 * constructor: the approximate black-body colour of the requested temperature divided, channel by
 * channel, by that of 6500 K, so 6500 K gives factors of 1 and other temperatures tilt the
 * balance.
 */
package emo.commonkit.image.effect;

/**
 * 色温滤镜：按给定色温（开尔文）的光源颜色调整各通道，6500K 基本不变，低色温偏暖（红），
 * 高色温偏冷（蓝）。透明度不变。
 */
public class TemperatureFilter extends PointFilter {

	private float rFactor, gFactor, bFactor;

	public TemperatureFilter(double temperature) {
		float[] c = blackBody(temperature);
		float[] w = blackBody(6500);
		rFactor = c[0] / w[0];
		gFactor = c[1] / w[1];
		bFactor = c[2] / w[2];
		canFilterIndexColorModel = true;
	}

	/**
	 * 色温对应的光源颜色（0 到 255），用常见的黑体辐射近似公式。
	 */
	private static float[] blackBody(double kelvin) {
		double t = kelvin / 100.0;
		double r, g, b;
		// t is the temperature in hundreds of kelvin; below 6600 K red stays full and green
		// follows a log curve, and above it both fall off as powers of t - 60.
		if (t <= 66) {
			r = 255;
			g = 99.4708025861 * Math.log(t) - 161.1195681661;
		} else {
			r = 329.698727446 * Math.pow(t - 60, -0.1332047592);
			g = 288.1221695283 * Math.pow(t - 60, -0.0755148492);
		}
		// Blue is full from 6600 K up, zero at 1900 K and below, and follows a log curve in
		// between.
		if (t >= 66) {
			b = 255;
		} else if (t <= 19) {
			b = 0;
		} else {
			b = 138.5177312231 * Math.log(t - 10) - 305.0447927307;
		}
		return new float[] { (float) clamp(r), (float) clamp(g), (float) Math.max(1, clamp(b)) };
	}

	private static double clamp(double c) {
		return c < 0 ? 0 : (c > 255 ? 255 : c);
	}

	@Override
	public int filterRGB(int x, int y, int rgb) {
		int a = rgb & 0xff000000;
		// Each scaled channel is rounded and clamped to 0..255, so a factor above 1 can saturate a
		// channel.
		int r = (int) clamp(((rgb >> 16) & 0xff) * rFactor + 0.5f);
		int g = (int) clamp(((rgb >> 8) & 0xff) * gFactor + 0.5f);
		int b = (int) clamp((rgb & 0xff) * bFactor + 0.5f);
		return a | (r << 16) | (g << 8) | b;
	}
}
