package emo.paint.gradient;

import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.android.a.a.ae;

import emo.gradient.ExtendedGradientSpec;

/**
 * Makes the android shader of an extended gradient over its bounds. Kind 0 is linear along the
 * spec's angle (degrees, clockwise from the x axis, through the centre of the bounds); the other
 * kinds (circle, rectangle, shape) spread from the centre of the bounds out to its corners. A
 * mirrored spec runs its colors out and back.
 */
public class GradientShaders {

	private GradientShaders() {
	}

	public static Shader createShader(ExtendedGradientSpec spec) {
		com.android.a.a.g[] colors = spec.getColors();
		float[] stops = spec.getStops();
		int n = Math.min(colors.length, stops.length);
		int[] argb = new int[n];
		float[] pos = new float[n];
		for (int i = 0; i < n; i++) {
			argb[i] = colors[i].toArgb();
			pos[i] = stops[i];
		}
		if (spec.isMirrored()) {
			int[] a2 = new int[n * 2 - 1];
			float[] p2 = new float[n * 2 - 1];
			for (int i = 0; i < n; i++) {
				a2[i] = argb[i];
				p2[i] = pos[i] / 2;
				a2[a2.length - 1 - i] = argb[i];
				p2[p2.length - 1 - i] = 1 - pos[i] / 2;
			}
			argb = a2;
			pos = p2;
		}
		ae b = spec.getBounds();
		float cx = b.a + b.c / 2f;
		float cy = b.b + b.d / 2f;
		if (spec.getType() == 0) {
			double rad = Math.toRadians(spec.getAngle());
			float dx = (float) Math.cos(rad);
			float dy = (float) Math.sin(rad);
			float half = (Math.abs(b.c * dx) + Math.abs(b.d * dy)) / 2;
			return new LinearGradient(cx - dx * half, cy - dy * half, cx + dx * half, cy + dy * half, argb, pos,
					Shader.TileMode.CLAMP);
		}
		float radius = (float) Math.max(1, Math.hypot(b.c / 2.0, b.d / 2.0));
		return new RadialGradient(cx, cy, radius, argb, pos, Shader.TileMode.CLAMP);
	}
}
