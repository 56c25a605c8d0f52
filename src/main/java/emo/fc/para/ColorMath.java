package emo.fc.para;

import com.android.a.a.g;

/**
 * Colour arithmetic for theme colour transforms. HSL values are floats on a 0..255 scale for
 * each of hue, saturation and lightness (hue is a 0..255 circle: red 0, green 85, blue 170).
 */
public class ColorMath {

    /** Exponent that turns an sRGB channel into linear light. */
    private static final double GAMMA = 2.2222222222222223;
    /** Exponent that turns linear light back into an sRGB channel. */
    private static final double INV_GAMMA = 0.45;

    private ColorMath() {
    }

    /**
     * Darkens the colour by scaling each channel in linear light by the factor (0..1), keeping
     * alpha.
     */
    public static g shade(g color, float factor) {
        int r = shadeChannel(color.c(), factor);
        int gr = shadeChannel(color.e(), factor);
        int b = shadeChannel(color.f(), factor);
        return new g(r, gr, b, color.g());
    }

    private static int shadeChannel(int channel, float factor) {
        double linear = Math.pow(channel / 255.0, GAMMA) * factor;
        int value = (int) (Math.pow(linear < 0 ? 0 : linear, INV_GAMMA) * 255 + 0.5);
        return value > 255 ? 255 : value;
    }

    /**
     * Hue, saturation and lightness of the colour, each on 0..255.
     */
    public static float[] rgbToHsl(g color) {
        float r = color.c() / 255f;
        float gr = color.e() / 255f;
        float b = color.f() / 255f;
        float max = Math.max(r, Math.max(gr, b));
        float min = Math.min(r, Math.min(gr, b));
        float l = (max + min) / 2f;
        float h;
        float s;
        if (max == min) {
            h = 0;
            s = 0;
        } else {
            float d = max - min;
            s = l > 0.5f ? d / (2f - max - min) : d / (max + min);
            if (max == r) {
                h = (gr - b) / d + (gr < b ? 6f : 0f);
            } else if (max == gr) {
                h = (b - r) / d + 2f;
            } else {
                h = (r - gr) / d + 4f;
            }
            h /= 6f;
        }
        return new float[] { h * 255f, s * 255f, l * 255f };
    }

    /**
     * The colour of the hue, saturation and lightness, each on 0..255 (out-of-range values are
     * clamped; hue wraps).
     */
    public static g hslToRgb(float h, float s, float l) {
        float hue = (h / 255f) % 1f;
        if (hue < 0) {
            hue += 1f;
        }
        float sat = clamp(s / 255f);
        float light = clamp(l / 255f);
        float r, gr, b;
        if (sat == 0) {
            r = gr = b = light;
        } else {
            float q = light < 0.5f ? light * (1f + sat) : light + sat - light * sat;
            float p = 2f * light - q;
            r = hueToChannel(p, q, hue + 1f / 3f);
            gr = hueToChannel(p, q, hue);
            b = hueToChannel(p, q, hue - 1f / 3f);
        }
        return new g(Math.round(r * 255f), Math.round(gr * 255f), Math.round(b * 255f));
    }

    private static float hueToChannel(float p, float q, float t) {
        if (t < 0) {
            t += 1f;
        }
        if (t > 1) {
            t -= 1f;
        }
        if (t < 1f / 6f) {
            return p + (q - p) * 6f * t;
        }
        if (t < 0.5f) {
            return q;
        }
        if (t < 2f / 3f) {
            return p + (q - p) * (2f / 3f - t) * 6f;
        }
        return p;
    }

    private static float clamp(float v) {
        return v < 0 ? 0 : (v > 1 ? 1 : v);
    }
}
