/*
 * Turns OOXML colour elements into g objects built from three 0–255 integers, and records a scheme
 * index and an alpha percentage alongside them. Callers first supply a ColorScheme or theme, an
 * alias map (setColorMap, loadColorMap or setSchemeAndMap) and, for spreadsheet fills, indexed
 * colours. parseColor then picks a base colour from the first recognised child, resolving scheme
 * names through getSchemeColor, and applyTransforms applies that child's modifier elements in
 * document order. The modifiers use integer and float HSL conversions and a 2.22/0.45 gamma pair.
 * Results are kept in fields that each parse clears first, so getters must be read before the next
 * parse.
 */
package emo.fc.ooxml;

import emo.commonkit.format.NumberParser2;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.ColorMath;
import emo.fc.para.FileUtil2;
import emo.fc.html.StyleParser;

import java.util.HashMap;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.Node;
import emo.style2.ColorScheme;

public class ThemeColorParser {

	// *************************************************************************
	// 解析结果
	private com.android.a.a.g color;
	/**
	 * Colour read from a bgColor child in parseColor; the main result is kept in the color field
	 * just above.
	 */
	private com.android.a.a.g bgColor;
	/**
	 * Primary source for scheme names in getSchemeColor; disposed and dropped by reset.
	 */
	private ColorScheme scheme;
	/**
	 * Consulted by getSchemeColor only while scheme is null.
	 */
	private FontNameMapper theme;
	/**
	 * Maps alias attribute names such as bg1 or tx1 to scheme names such as lt1 or dk1, as read
	 * from a clrMap element; null means names are resolved without aliasing.
	 */
	private HashMap<String, String> colorMap;
	/**
	 * -1 means no scheme index; parseColor sets 0–11 for phClr or for docVersion 29, and
	 * applyTransforms clears it again for every child it visits.
	 */
	private int schemeIndex = -1;
	/**
	 * Transparency in percent, 0 being opaque; written only by applyTransforms and clamped to
	 * 0–100 there.
	 */
	private int alpha;// 透明度
	/**
	 * When true, applyTransforms stores lum/lumMod values in lumOffset instead of changing the
	 * lightness.
	 */
	private boolean lumMode;// 是否只记录 lum/lumMod 的偏移值
	/**
	 * Whole-percent value: lumMod val 60000 gives 60 − 100 = −40, and lumOff val 40000 gives 40.
	 */
	private int lumOffset;// 对应lum/lumMod属性

	// *************************************************************************
	public OoxmlDocument context;
	/**
	 * Lookup table for indexed="n" attributes; parseColor only reads entries 0–63.
	 */
	private com.android.a.a.g[] indexedColors;// 索引色
	/**
	 * Compared with 29 in parseColor to decide whether scheme names get numeric indices.
	 */
	private int docVersion;// 文档版本

	/**
	 * 构造函数
	 */
	public ThemeColorParser(int docVersion, OoxmlDocument context) {
		// Scheme, theme, map and indexed colours are left unset here and must come from the
		// setters before parsing.
		this.docVersion = docVersion;
		this.context = context;
	}

	/**
	 * 按照 red/green/blue 属性调整指定通道使用的值
	 *
	 * @param val
	 *            通道数据值
	 * @param sub
	 *            属性后缀（空、off 或 Mod）
	 * @param channel
	 *            调整系数
	 * @return 调整后的通道值，不大于 255
	 */
	private int adjustChannel(int val, String sub, float channel) {
		// A suffix other than "", off or Mod leaves val unchanged apart from the 255 cap.
		int ret = val;
		if (sub.length() == 0)
			ret = (int) (Math.pow(channel < 0 ? 0 : channel, INV_GAMMA)
					* 255 + 0.5);
		else if ("off".equalsIgnoreCase(sub)) {
			// The offset is added in linear space: val is linearised with the 2.22 exponent, the
			// percentage is added, and the sum is re-encoded with 0.45, so val 0 with channel 0.5
			// gives 0.5^0.45·255 ≈ 187.
			float sum = (float) (channel + Math.pow(val / 255.0, colorCorrection));
			ret = (int) (Math.pow(sum < 0 ? 0 : sum, INV_GAMMA) * 255 + 0.5);
		} else if ("Mod".equalsIgnoreCase(sub))
			ret = (int) (val
					* Math.pow(channel < 0 ? 0 : channel, INV_GAMMA)
					+ 0.5);
		// Only the upper bound is enforced; the negative guards above keep pow from producing NaN.
		return ret > 0xff ? 0xff : ret;
	}

	/**
	 * Integer HSL where hue, saturation and lightness all run 0–255 and 85 is one third of the hue
	 * circle; for example h 0, s 255, l 128 gives temp2 255, temp1 1 and the triple (255, 1, 1).
	 */
	private com.android.a.a.g hslToRgb(int h, int s, int l) {
		int r, g, b;
		// With zero saturation all three components equal the lightness, whatever the hue.
		if (s == 0) {
			r = g = b = l * 255 / 255;
		} else {
			int temp1, temp2;
			// temp2 is the upper channel bound: l(1+s) for darker colours and l+s−ls for lighter
			// ones, rounded in 1/255 steps.
			if (l <= 127)
				temp2 = (l * (255 + s) + 127) / 255;
			else
				temp2 = l + s - (l * s + 127) / 255;

			// temp1 mirrors temp2 around l, so the channels range between temp1 and temp2.
			temp1 = 2 * l - temp2;
			// Red samples the hue one third ahead and blue one third behind; hueToChannel wraps
			// the out-of-range values.
			r = (hueToChannel(temp1, temp2, h + 85) * 255 + 127) / 255;
			g = (hueToChannel(temp1, temp2, h) * 255 + 127) / 255;
			b = (hueToChannel(temp1, temp2, h - 85) * 255 + 127) / 255;
		}

		r = (r > 255 ? 255 : r);
		g = (g > 255 ? 255 : g);
		b = (b > 255 ? 255 : b);

		return new com.android.a.a.g(r, g, b);
	}

	/**
	 * Inverse of hslToRgb on the same 0–255 scales; pure red (255, 0, 0) yields l 128, s 255, h 0.
	 */
	private int[] rgbToHsl(com.android.a.a.g color) {
		int r, g, b;

		r = color.c();
		g = color.e();
		b = color.f();

		int min, max, diff, temp;
		int h, s, l;

		max = Math.max(Math.max(r, g), b);
		min = Math.min(Math.min(r, g), b);

		// Average of max and min scaled to 0–255 with rounding: (255+0)·255+255 over 510 gives
		// 128.
		l = ((max + min) * 255 + 255) / 510;
		// For grey input the saturation is 0, so the hue value does not affect hslToRgb.
		if (max == min) {
			// 无彩色时色相取 170
			s = 0;
			h = 170;
		} else {
			diff = max - min;
			// Saturation divides the spread by max+min for dark colours and by 510−max−min for
			// light ones, the same split hslToRgb uses at 127.
			if (l <= 127)
				s = (diff * 255 + (max + min) / 2) / (max + min);
			else
				s = (diff * 255 + (510 - max - min) / 2) / (510 - max - min);

			// Each delta is the channel's distance from max in sixths of the hue circle (42 ≈
			// 255/6), with temp giving half-up rounding.
			temp = diff / 2;
			int rDelta = ((max - r) * 42 + temp) / diff;
			int gDelta = ((max - g) * 42 + temp) / diff;
			int bDelta = ((max - b) * 42 + temp) / diff;

			// The hue sector follows whichever channel is largest: red near 0, green near 85 and
			// blue near 170.
			if (r == max)
				h = bDelta - gDelta;
			else if (g == max)
				h = 85 + rDelta - bDelta;
			else
				h = 170 + gDelta - rDelta;

			// A single wrap by 255 is enough because the deltas stay within ±42.
			if (h < 0)
				h += 255;
			if (h > 255)
				h -= 255;
		}

		return new int[] { h, s, l };
	}

	/**
	 * Piecewise-linear ramp over the 0–255 hue circle: rising across 0–42, flat at m2 up to 127,
	 * falling across 127–170 and flat at m1 beyond.
	 */
	private int hueToChannel(int m1, int m2, int h) {
		if (h < 0)
			h += 255;
		if (h > 255)
			h -= 255;

		// The +21 rounds the division by 42 to nearest.
		if (h < 42)
			return m1 + (((m2 - m1) * h + 21) / 42);
		if (h < 127)
			return m2;
		if (h < 170)
			return m1 + (((m2 - m1) * (170 - h) + 21) / 42);
		return m1;
	}

	/**
	 * 将 background/text 等别名映射为 bg/t 简写名称：w:themeColor 的 background1/text1 等只出现在
	 * DOCX 中，其 w:clrSchemeMapping 的属性名为 bg1、t1、bg2、t2（ECMA-376 Part 1, 17.15.1.20）。
	 */
	private String mapSchemeAlias(String name) {
		if ("background1".equalsIgnoreCase(name))
			name = "bg1";
		else if ("background2".equalsIgnoreCase(name))
			name = "bg2";
		else if ("text1".equalsIgnoreCase(name))
			name = "t1";
		else if ("text2".equalsIgnoreCase(name))
			name = "t2";
		return name;
	}

	/**
	 * 将 colorMap 别名，如 tx1/bg1，映射为标准方案色名称，如 dk1/lt1。若输入本身即是标准名称（
	 * dk1/lt1 等），则直接返回。
	 */
	private String mapToSchemeName(String alias) {
		// Numeric names cover SpreadsheetML theme="n" attributes, so index 0 becomes lt1, 4
		// becomes accent1 and 11 becomes folHlink; an unknown name is returned as it is.
		if ("light1".equalsIgnoreCase(alias) || "bg1".equalsIgnoreCase(alias)
				|| "0".equalsIgnoreCase(alias)) {
			alias = "lt1";
		} else if ("dark1".equalsIgnoreCase(alias)
				|| "tx1".equalsIgnoreCase(alias) || "1".equalsIgnoreCase(alias)) {
			alias = "dk1";
		} else if ("light2".equalsIgnoreCase(alias)
				|| "bg2".equalsIgnoreCase(alias) || "2".equalsIgnoreCase(alias)) {
			alias = "lt2";
		} else if ("dark2".equalsIgnoreCase(alias)
				|| "tx2".equalsIgnoreCase(alias) || "3".equalsIgnoreCase(alias)) {
			alias = "dk2";
		} else if ("4".equalsIgnoreCase(alias)) {
			alias = "accent1";
		} else if ("5".equalsIgnoreCase(alias)) {
			alias = "accent2";
		} else if ("6".equalsIgnoreCase(alias)) {
			alias = "accent3";
		} else if ("7".equalsIgnoreCase(alias)) {
			alias = "accent4";
		} else if ("8".equalsIgnoreCase(alias)) {
			alias = "accent5";
		} else if ("9".equalsIgnoreCase(alias)) {
			alias = "accent6";
		} else if ("hyperlink".equalsIgnoreCase(alias)
				|| "10".equalsIgnoreCase(alias)) {
			alias = "hlink";
		} else if ("followedHyperlink".equalsIgnoreCase(alias)
				|| "11".equalsIgnoreCase(alias)) {
			alias = "folHlink";
		}
		return alias;
	}

	/**
	 * Encoding exponent, about 1/2.22, used to turn linear values back into 0–255 channels.
	 */
	private static final double INV_GAMMA = 0.45;

	/** 反 gamma 校正为线性空间RGB用于计算 */
	private static final double colorCorrection = 2.2222222222222223;

	/**
	 * Blends one channel toward white in linear space: factor 1 keeps it, factor 0 gives 255, and
	 * 0 with factor 0.5 gives 0.5^0.45·255 ≈ 187.
	 */
	public int lighten(int color, float factor) {
		// Linearise first so the blend is done on light intensity rather than on encoded values.
		double channel = Math.pow(color / 255.0, colorCorrection);
		channel = Math.pow((1.0F - factor) + factor * channel, INV_GAMMA);
		return (int) (channel * 255 + 0.5);
	}

	/**
	 * 将色值根据指定的明度系数进行明度调整，以生成过渡色
	 * <p>
	 * 0表示不需要变换
	 * <p>
	 * 正值表示向白色变换，负值表示向黑色变换
	 *
	 * @param c
	 * @param tint
	 *            [-1,1]
	 */
	public com.android.a.a.g tintColor(com.android.a.a.g c, float tint) {
		// The result is g itself when tint is zero, so callers may get back the same object they
		// passed in.
		if (tint == 0)
			return c;

		float l;
		float val;
		// A positive tint scales L by 1−tint and adds tint·255, so tint 0.4 turns L 128 into
		// 0.6·128+102 = 178; a negative tint only scales, so −0.25 turns 128 into 96.
		if (tint > 0) { // 变白，l增加
			l = 1 - tint;
			val = tint;
		} else { // 变黑
			if (tint < 0)
				l = tint + 1;
			else
				l = 0;
			val = 0;
		}

		// Uses the integer HSL helpers, so the result is re-quantised and can differ from the
		// input by a unit even for small tints.
		int[] hsl = rgbToHsl(c);
		hsl[2] = (int) (l * hsl[2] + val * 255);
		return hslToRgb(hsl[0], hsl[1], hsl[2]);
	}

	/**
	 * 根据 schemeClr/val 名称或 colorMap 别名，返回一个已量化的颜色。
	 * <p>
	 * 若给定值含有 “bg1”/“tx2”等别名名称，将经过 colorMap 映射后，映射到配色方案颜色；
	 * <p>
	 * 若给定名称已经是配色方案颜色名称，也可以返回对应的配色颜色。
	 *
	 * @param name
	 *            schemeClr/val 属性值，或 clrMap 元素属性 *Clr 值
	 * @return 由 color scheme 给定的量化颜色
	 */
	public com.android.a.a.g getSchemeColor(String name) {
		// The lookup order is colorMap alias, then scheme-name normalisation, then
		// scheme.getColor; for example, with bg1→lt1 in the map, "background1" becomes bg1, then
		// lt1.
		if (scheme != null) {
			if (colorMap == null)
				return scheme.getColor(mapToSchemeName(name));

			// 映射至 clrMap/*Clr 值，将 bg1 映射为 lt1 等相应的配色方案名
			String mapped = colorMap.get(mapSchemeAlias(name));
			if (mapped != null)
				return scheme.getColor(mapToSchemeName(mapped));

			return scheme.getColor(mapToSchemeName(name));
		}
		// With neither scheme nor theme set, every name resolves to null.
		if (theme != null) {
			// Without a ColorScheme the theme's own colour table answers, with the same mapping.
			String mapped = colorMap == null ? null : colorMap.get(mapSchemeAlias(name));
			return theme.getColor(mapToSchemeName(mapped != null ? mapped : name));
		}

		return null;
	}

	/**
	 * 根据指定的参数信息，为指定的颜色值添加明度、饱和度、色相等信息。
	 *
	 * @param node
	 * @param sample
	 */
	public com.android.a.a.g applyTransforms(Node node, com.android.a.a.g sample) {
		// 明度系数
		float lum = 0;
		// 饱和度
		float sat = 0;
		// 色相
		float hue = 0;
		// 透明度
		alpha = 0;
		// Children are visited in document order and each one modifies the running sample, so
		// lumMod followed by lumOff differs from the reverse.
		List<Node> children = ((Element) node).content();
		if (children != null) {
			int length = children.size();
			for (int i = 0; i < length; i++) {
				// This clears any index parseColor has just set whenever the element has content,
				// so getSchemeIndex stays ≥ 0 only for an empty modifier list.
				schemeIndex = -1;
				Node child = children.get(i);
				// Node type 1 is an element; text and whitespace nodes are skipped after the index
				// has been cleared.
				if (child.getNodeType() == 1) {
					String name = child.getName();
					if ("tint".equalsIgnoreCase(name)) {
						int val = NumberParser2.parseInt(((Element) child)
								.attributeValue("val"), 0);
						// A tint of 100000 would return the same colour, so the range excludes it
						// together with negative values.
						if (val >= 0 && val < 100000) {
							// a*(1-t) + t
							lum = val / 100000f;

							int r = sample.c();
							int g = sample.e();
							int b = sample.f();

							// Each channel is lightened on its own in linear space, which keeps
							// the hue roughly constant.
							r = lighten(r, lum);
							g = lighten(g, lum);
							b = lighten(b, lum);

							sample = new com.android.a.a.g(r, g, b);
						}
					} else if ("shade".equalsIgnoreCase(name)) {
						int val = NumberParser2.parseInt(((Element) child)
								.attributeValue("val"), 0);
						lum = val / 100000f;
						// Out-of-range shade values leave sample unchanged; ColorMath.shade does
						// the work for 0 ≤ lum < 1.
						if (lum >= 0 && lum < 1) {
							sample = ColorMath.shade(sample, lum);
						}
					} else if ("comp".equalsIgnoreCase(name)) {
						int r = sample.c();
						int g = sample.e();
						int b = sample.f();

						// The complement reflects each channel about max+min, so (255, 128, 0)
						// becomes (0, 127, 255).
						int maxHSL = Math.max(r, Math.max(g, b));
						int minHSL = Math.min(r, Math.min(g, b));

						r = maxHSL + minHSL - r;
						g = maxHSL + minHSL - g;
						b = maxHSL + minHSL - b;
						sample = new com.android.a.a.g(r, g, b);
					} else if ("inv".equalsIgnoreCase(name)) {
						int r = sample.c();
						int g = sample.e();
						int b = sample.f();

						// Inversion happens in linear space: 255 becomes 0 and 0 becomes 255, but
						// mid values do not map to 255−x.
						r = (int) (Math.pow(
								1 - Math.pow(r / 255.0, colorCorrection), INV_GAMMA) * 255 + 0.5);
						g = (int) (Math.pow(
								1 - Math.pow(g / 255.0, colorCorrection), INV_GAMMA) * 255 + 0.5);
						b = (int) (Math.pow(
								1 - Math.pow(b / 255.0, colorCorrection), INV_GAMMA) * 255 + 0.5);
						sample = new com.android.a.a.g(r, g, b);
					} else if ("invGamma".equalsIgnoreCase(name)) {
						int r = sample.c();
						int g = sample.e();
						int b = sample.f();

						// invGamma only linearises and gamma only re-encodes, so the two undo each
						// other apart from rounding.
						r = (int) (Math.pow(r / 255.0, colorCorrection) * 255 + 0.5);
						g = (int) (Math.pow(g / 255.0, colorCorrection) * 255 + 0.5);
						b = (int) (Math.pow(b / 255.0, colorCorrection) * 255 + 0.5);

						sample = new com.android.a.a.g(r, g, b);
					} else if ("gray".equalsIgnoreCase(name)) {
						int r = sample.c();
						int g = sample.e();
						int b = sample.f();
						// The weights add up to 1, so white stays 255 and pure red (255, 0, 0)
						// becomes grey 54.
						int val = (int) (r * 0.2125 + g * 0.7154 + b * 0.0721 + 0.5);
						sample = new com.android.a.a.g(val, val, val);
					} else if (name.startsWith("hue")) {
						String value = ((Element) child).attributeValue("val");
						if (value == null)
							continue;

						try {
							int val;
							hue = Integer.parseInt(value) / 100000f;
							int[] hsl = null;
							// A bare hue sets an absolute value, hueOff adds to the current hue on
							// the same scale, and hueMod multiplies it; any other suffix leaves
							// hsl null and the child is skipped.
							if (name.length() == 3) {
								hsl = rgbToHsl(sample);
								// A hue val is in 1/60000 degree units, so hue = val/100000 is 0.6
								// of the degrees and hue/216*255 = degrees*255/360: 360 degrees
								// reaches 255, and results outside 0..255 are clamped below.
								hsl[0] = (int) (hue / 216 * 0xff + 0.5F);
							} else {
								String sub = name.substring(3);
								if ("off".equalsIgnoreCase(sub)) {
									hsl = rgbToHsl(sample);
									// Example: hueOff val 2160000 gives hue 21.6, which adds
									// 21.6/216·255 + 0.5 ≈ 26 to the current hue.
									val = (int) (hsl[0] + hue / 216 * 0xff + 0.5F);
									hsl[0] = val;
								} else if ("Mod".equalsIgnoreCase(sub)) {
									hsl = rgbToHsl(sample);
									val = (int) (hsl[0] * hue);
									hsl[0] = val;
								}
							}

							if (hsl == null)
								continue;

							hsl[0] = FileUtil2.clamp(hsl[0], 0, 255);
							sample = hslToRgb(hsl[0], hsl[1], hsl[2]);
						} catch (NumberFormatException e) {
							continue;
						}
					} else if (name.startsWith("sat")) {
						String value = ((Element) child).attributeValue("val");
						if (value != null) {
							try {
								sat = Integer.parseInt(value) / 100000f;
								float[] hsl = null;
								if (name.length() == 3) {
									// This branch uses ColorMath's float conversion instead of the
									// local integer rgbToHsl, and compares the saturation against
									// 255.
									hsl = ColorMath.rgbToHsl(sample);
									hsl[1] = 0xff * sat + 0.5F;
								} else {
									String sub = name.substring(3);
									if ("off".equalsIgnoreCase(sub)) {
										hsl = ColorMath.rgbToHsl(sample);
										hsl[1] = hsl[1] + 0xff * sat + 0.5F;
									} else if ("Mod".equalsIgnoreCase(sub)) {
										hsl = ColorMath.rgbToHsl(sample);
										hsl[1] *= sat;
									}
								}
								if (hsl != null) {
									// When saturation overflows, lightness is also recomputed as
									// 1.06·L − 15, so L 200 becomes 197, and a result of 255 or
									// more is held at 254.
									if (hsl[1] > 255) {
										hsl[1] = 255;

										double A = -0.06d, B = 15;
										hsl[2] = (int) Math.round(hsl[2] - (hsl[2] * A + B));
										if (hsl[2] < 0x80) {

										} else if (hsl[2] >= 0xff)
											hsl[2] = 254;
									} else if (hsl[1] < 0) {
										hsl[1] = 0;
									}
									sample = ColorMath.hslToRgb(hsl[0],
											hsl[1], hsl[2]);
								}
							} catch (NumberFormatException e) {
							}
						}
					} else if (name.startsWith("lum")) {
						String str = ((Element) child).attributeValue("val");
						if (str == null)
							continue;

						// lum 模式下只记录 lum/lumMod 的偏移值
						if (isLumMode()) {
							// NumberParser2.parseInt is given a default of 0, so a value it cannot
							// parse records 0 (or −100 for lumMod) instead of being skipped.
							lumOffset = NumberParser2.parseInt(str, 0) / 1000;
							if (name.length() > 3) {
								String sub = name.substring(3);
								if ("Mod".equalsIgnoreCase(sub)) {
									lumOffset -= 100;
								}
							}
							continue;
						}

						// 否则解析lum/lumMod属性
						try {
							int val;
							lum = Integer.parseInt(str) / 100000f;
							int hsl[] = null;
							// lum sets lightness outright (val 50000 gives 128), lumOff adds
							// lum·255, and lumMod scales; from L 128, lumMod 60000 then lumOff
							// 40000 give 76 and then 178.
							if (name.length() == 3) {
								hsl = rgbToHsl(sample);
								val = (int) (0xff * lum + 0.5F);
								hsl[2] = val;
							} else {
								String sub = name.substring(3);
								if ("off".equalsIgnoreCase(sub)) {
									hsl = rgbToHsl(sample);
									val = (int) (hsl[2] + lum * 0xff + 0.5F);
									hsl[2] = val;
								} else if ("Mod".equalsIgnoreCase(sub)) {
									hsl = rgbToHsl(sample);
									val = (int) (hsl[2] * lum);
									hsl[2] = val;
								}
							}

							if (hsl == null)
								continue;

							hsl[2] = FileUtil2.clamp(hsl[2], 0, 255);
							sample = hslToRgb(hsl[0], hsl[1], hsl[2]);
						} catch (NumberFormatException e) {
							continue;
						}
					} else if (name.startsWith("alpha")) {
						String str = ((Element) child).attributeValue("val");
						if (str == null) {
							continue;
						}
						try {
							int val;
							// l1 is the opacity fraction, while the alpha field stores
							// transparency as a percentage, hence the 1 − l1.
							float l1 = Integer.parseInt(str) / 100000f;
							if (name.length() == 5) {
								// val 60000 (60 % opaque) gives 100·0.4 + 0.5 = 40.5, stored as
								// 40.
								val = (int) (100f * (1 - l1) + 0.5F);
								alpha = val;
							} else {
								String sub = name.substring(5);
								if ("off".equalsIgnoreCase(sub)) {
									// alphaOff val 10000 subtracts 10 points of transparency from
									// the running alpha.
									val = (int) (alpha - 100f * l1 + 0.5F);
									alpha = val;
								} else if ("Mod".equalsIgnoreCase(sub)) {
									// alphaMod scales the opacity: with alpha 40 and val 50000,
									// opacity 60 becomes 30, giving 100 − 30 + 0.5 = 70.
									val = (int) (100f - (100 - alpha) * l1 + 0.5F);
									alpha = val;
								}
							}
							alpha = FileUtil2.clamp(alpha, 0, 100);
						} catch (NumberFormatException e) {
						}
					} else if (name.startsWith("red")) {
						String str = ((Element) child).attributeValue("val");
						if (str == null)
							continue;
						try {
							// The suffix after "red" (empty, off or Mod) picks the formula in
							// adjustChannel; the same pattern follows for green and blue.
							float l2 = Integer.parseInt(str) / 100000f;
							int val = adjustChannel(sample.c(),
									name.substring(3), l2);
							if (val != sample.c())
								sample = new com.android.a.a.g(val, sample.e(),
										sample.f());
						} catch (NumberFormatException e) {
						}
					} else if (name.startsWith("green")) {
						String str = ((Element) child).attributeValue("val");
						if (str == null)
							continue;
						try {
							float l3 = Integer.parseInt(str) / 100000f;
							int val = adjustChannel(sample.e(),
									name.substring(5), l3);
							if (val != sample.e())
								sample = new com.android.a.a.g(sample.c(), val,
										sample.f());
						} catch (NumberFormatException e) {
						}
					} else if (name.startsWith("blue")) {
						String str = ((Element) child).attributeValue("val");
						if (str == null)
							continue;
						try {
							float l4 = Integer.parseInt(str) / 100000f;
							int val = adjustChannel(sample.f(),
									name.substring(4), l4);
							if (val != sample.f())
								sample = new com.android.a.a.g(sample.c(),
										sample.e(), val);
						} catch (NumberFormatException e) {
						}
					} else if ("gamma".equalsIgnoreCase(name)) {
						// The gamma element only re-encodes each channel with 0.45, which
						// brightens mid values: 128 becomes about 187.
						int r = sample.c();
						int g = sample.e();
						int b = sample.f();

						r = (int) (Math.pow(r / 255.0, INV_GAMMA) * 255 + 0.5);
						g = (int) (Math.pow(g / 255.0, INV_GAMMA) * 255 + 0.5);
						b = (int) (Math.pow(b / 255.0, INV_GAMMA) * 255 + 0.5);
						sample = new com.android.a.a.g(r, g, b);
					}
				}
			}
		}
		return sample;
	}

	/**
	 * parseColor, applyTransforms and setSchemeAndMap all overwrite this value, so it only matters
	 * when set after them.
	 */
	public void setSchemeIndex(int index) {
		schemeIndex = index;
	}

	public void setScheme(ColorScheme scheme) {
		this.scheme = scheme;
	}

	/** Sets the theme whose colours are used when no ColorScheme is set. */
	public void setScheme(FontNameMapper theme) {
		this.theme = theme;
	}

	/**
	 * The map is stored without a copy, so later changes by the caller, and reset's clear(), act
	 * on the same object.
	 */
	public void setColorMap(HashMap<String, String> map) {
		colorMap = map;
	}

	/**
	 * 设置配色方案及颜色映射，并清空上次的解析结果
	 *
	 * @param map
	 * @param scheme
	 */
	public void setSchemeAndMap(HashMap<String, String> map, ColorScheme scheme) {
		// Unlike the two plain setters, this also discards the previous result, which
		// parseColorWithMap depends on.
		setColorMap(map);
		setScheme(scheme);
		schemeIndex = -1;
		color = null;
		bgColor = null;
	}

	/** 从 clrMap 节点中读出别名到方案色名称的映射（属性名到属性值）；节点为空时返回 null。 */
	private static HashMap<String, String> readColorMap(Element node) {
		if (node == null)
			return null;
		HashMap<String, String> map = new HashMap<String, String>();
		// Attribute names are stored as dom4j reports them and looked up case-sensitively in
		// getSchemeColor.
		for (int i = 0; i < node.attributeCount(); i++) {
			org.dom4j.Attribute attr = node.attribute(i);
			map.put(attr.getName(), attr.getValue());
		}
		return map;
	}

	/** 从 clrMap 节点中加载相应的 colorMap 参数。 */
	public void loadColorMap(Element node) {
		// A null node sets colorMap to null, so names then resolve without aliasing.
		colorMap = readColorMap(node);
	}

	/**
	 * 解析指定节点下的颜色子节点（schemeClr、srgbClr、sysClr 等）。
	 * <p>
	 * 最终解析结果可以通过 {@link #getColor()} 获取，填充的背景色则由
	 * {@link #getBgColor()} 获取。
	 * <p>
	 * 应用示例：
	 * <p>
	 *
	 * <pre>
	 * &lt;p:spPr&gt;
	 * &lt;a:solidFill&gt;
	 * &lt;a:schemeClr val="accent6"&gt;
	 * &lt;a:lumMod val="60000"/&gt;
	 * &lt;a:lumOff val="40000"/&gt;
	 * &lt;/a:schemeClr&gt;
	 * &lt;/a:solidFill&gt;
	 * &lt;/p:spPr&gt;
	 * </pre>
	 *
	 * <p>
	 * <dir>solidFill 即为此处的 node 参数
	 * <p>
	 * 因为支持元素个数不固定，所以统称 transforms
	 * <dir>主要支持 schemeClr 属性 ,srgbClr 属性，sysClr 等
	 *
	 * @param node
	 *            颜色设置属性元素（Element）
	 * @param strokeColor
	 *            遇到 phClr 时使用的颜色
	 * @param schemeIndex
	 *            遇到 phClr 时使用的方案索引
	 */
	public void parseColor(Element node, com.android.a.a.g strokeColor, int schemeIndex) {
		// 方案色 ID 索引值，如 dk1/lt1/accent1 等
		try {
			// The output fields are cleared first, so a node with none of the recognised children
			// leaves color and bgColor null.
			this.schemeIndex = -1;
			this.color = null;
			this.bgColor = null;
			this.alpha = 0;

			/*
			 * *******************************************************************
			 * ****************** 优先尝试为方案色 schemeClr 属性
			 * *******************************************************************
			 * ******************
			 */
			Node sub = StyleParser.getChildByName(node, "schemeClr");
			// schemeClr does not return here, so a later srgbClr, sysClr, scrgbClr, prstClr or
			// color child replaces the colour found.
			if (sub != null) {
				String val = ((Element) sub).attributeValue("val");
				if (StyleParser.hasText(val)) {
					if (val.equalsIgnoreCase("phClr")) {
						this.color = strokeColor;
						this.schemeIndex = schemeIndex;
					} else {
						// For this version the names map to indices 0–11, with accent3–accent6
						// taking 8–11 and hlink/folHlink taking 6 and 7.
						if (docVersion == 29) {
							if ("bg1".equalsIgnoreCase(val))
								this.schemeIndex = 0;
							else if ("tx1".equalsIgnoreCase(val))
								this.schemeIndex = 1;
							else if ("bg2".equalsIgnoreCase(val))
								this.schemeIndex = 2;
							else if ("tx2".equalsIgnoreCase(val))
								this.schemeIndex = 3;
							else if ("accent1".equalsIgnoreCase(val))
								this.schemeIndex = 4;
							else if ("accent2".equalsIgnoreCase(val))
								this.schemeIndex = 5;
							else if ("accent3".equalsIgnoreCase(val))
								this.schemeIndex = 8;
							else if ("accent4".equalsIgnoreCase(val))
								this.schemeIndex = 9;
							else if ("accent5".equalsIgnoreCase(val))
								this.schemeIndex = 10;
							else if ("accent6".equalsIgnoreCase(val))
								this.schemeIndex = 11;
							else if ("hlink".equalsIgnoreCase(val))
								this.schemeIndex = 6;
							else if ("folHlink".equalsIgnoreCase(val))
								this.schemeIndex = 7;
						}

						// For phClr the caller's strokeColor and schemeIndex are used instead; in
						// this branch the name goes through colorMap and the scheme.
						this.color = getSchemeColor(val);
					}
				}
				if (this.color != null) {
					// Reads context.hidden, so context must be set whenever a schemeClr child is
					// present.
					if (context.hidden) {
						// hidden 时不保留方案色索引
						if (this.schemeIndex > -1)
							this.schemeIndex = -1;
					}

					// Transforms are applied only when a base colour was found, so a scheme name
					// with no match stays null.
					this.color = applyTransforms(sub, this.color);
				}
			}
			/*
			 * *******************************************************************
			 * ****************** 尝试使用 srgbClr 属性
			 * *******************************************************************
			 * ******************
			 */
			sub = StyleParser.getChildByName(node, "srgbClr");
			// Whether val is empty or present, the transforms are still applied to whatever colour
			// is current, and parsing stops here.
			if (sub != null) {
				String val = ((Element) sub).attributeValue("val");
				if (StyleParser.hasText(val))
					this.color = emo.fc.export.ColorUtil
							.parseColor(val);
				// If val is missing, this.color is still null from the start of the method, and
				// applyTransforms receives that.
				this.color = applyTransforms(sub, this.color);
				return;
			}
			/*
			 * *******************************************************************
			 * ****************** 未提供 srgbClr 属性，则尝试使用 sysClr 属性
			 * *******************************************************************
			 * ******************
			 */
			sub = StyleParser.getChildByName(node, "sysClr");
			if (sub != null) {
				// sysClr is resolved only through its lastClr attribute; the system name in val is
				// not used.
				String val = ((Element) sub).attributeValue("lastClr");
				if (StyleParser.hasText(val))
					this.color = emo.fc.export.ColorUtil
							.parseColor(val);
				this.color = applyTransforms(sub, this.color);
				return;
			}
			/*
			 * *******************************************************************
			 * ****************** 未提供 sysClr 属性，则尝试使用 scrgbClr 属性
			 * *******************************************************************
			 * ******************
			 */
			sub = StyleParser.getChildByName(node, "scrgbClr");
			if (sub != null) {
				int r = 0;
				String val = ((Element) sub).attributeValue("r");
				if (StyleParser.hasText(val))
					r = Integer.parseInt(val);
				int g = 0;
				val = ((Element) sub).attributeValue("g");
				if (StyleParser.hasText(val))
					g = Integer.parseInt(val);
				int b = 0;
				val = ((Element) sub).attributeValue("b");
				if (StyleParser.hasText(val))
					b = Integer.parseInt(val);

				// r, g and b are linear percentages (ECMA-376 20.1.2.3.30), encoded as a:red val is.
				this.color = new com.android.a.a.g(adjustChannel(0, "", r / 100000f),
						adjustChannel(0, "", g / 100000f), adjustChannel(0, "", b / 100000f));
				this.color = applyTransforms(sub, this.color);
				return;
			}
			/*
			 * *******************************************************************
			 * ****************** 未提供 scrgbClr 属性，则尝试使用 prstClr 属性
			 * *******************************************************************
			 * ******************
			 */
			sub = StyleParser.getChildByName(node, "prstClr");
			if (sub != null) {
				String val = ((Element) sub).attributeValue("val");
				if (StyleParser.hasText(val))
					this.color = emo.fc.export.ColorUtil
							.parseColor(val);
				this.color = applyTransforms(sub, this.color);
				return;
			}

			/*
			 * *******************************************************************
			 * ****************** 未提供 prstClr 属性，则尝试使用 fill 属性
			 * *******************************************************************
			 * ******************
			 */
			if (StyleParser.getChildByName(node, "fgColor") != null
					|| StyleParser.getChildByName(node, "bgColor") != null) {
				sub = StyleParser.getChildByName(node, "fgColor");
				String val;
				if (sub != null) {
					// 指定值
					val = ((Element) sub).attributeValue("rgb");
					if (val != null) {
						// An eight-digit ARGB such as FF00B050 loses its opaque prefix and becomes
						// 00B050; other alpha prefixes pass through unchanged.
						if (val.startsWith("FF"))
							val = val.substring(2);
						if (StyleParser.hasText(val))
							this.color = emo.fc.export.ColorUtil
									.parseColor(val);
					}

					// 方案值
					val = ((Element) sub).attributeValue("theme");
					// Attributes are applied in the order rgb, theme and indexed, so the last one
					// present decides the colour; theme goes through getSchemeColor, where "1"
					// resolves to dk1.
					if (val != null) {// 获取方案索引
						this.color = getSchemeColor(val);
						float tint = NumberParser2.parseFloat(((Element) sub)
								.attributeValue("tint"), 0.0F);
						this.color = tintColor(this.color, tint);
					}

					// 索引值
					val = ((Element) sub).attributeValue("indexed");
					if (val != null) {
						int index = NumberParser2.parseInt(val, -1);
						// Indices outside 0–63, or unparsable ones that default to −1, leave the
						// colour unchanged.
						if (index >= 0 && index < 64)
							this.color = indexedColors[index];
					}

					this.color = applyTransforms(sub, this.color);
				}

				// The background is resolved with the same rgb/theme/indexed order but written to
				// bgColor, and both children may be present together.
				sub = StyleParser.getChildByName(node, "bgColor");
				if (sub != null) {
					// 指定值
					val = ((Element) sub).attributeValue("rgb");
					if (val != null) {
						if (val.startsWith("FF"))
							val = val.substring(2);
						if (StyleParser.hasText(val))
							this.bgColor = emo.fc.export.ColorUtil
									.parseColor(val);
					}

					// 方案值
					val = ((Element) sub).attributeValue("theme");
					if (val != null) {// 获取方案索引
						this.bgColor = getSchemeColor(val);
						float tint = NumberParser2.parseFloat(((Element) sub)
								.attributeValue("tint"), 0.0F);
						this.bgColor = tintColor(this.bgColor, tint);
					}

					// 索引值
					val = ((Element) sub).attributeValue("indexed");
					if (val != null) {
						int index = NumberParser2.parseInt(val, -1);
						if (index >= 0 && index < 64)
							this.bgColor = indexedColors[index];
					}

					this.bgColor = applyTransforms(sub, this.bgColor);
				}

				// The color child below is not reached once a fgColor or bgColor child has been
				// handled.
				return;
			}

			/*
			 * *******************************************************************
			 * ****************** 未提供 fill 属性，则尝试使用 color 属性
			 * *******************************************************************
			 * ******************
			 */
			sub = StyleParser.getChildByName(node, "color");
			// Same rgb/theme/indexed order as fgColor, but no transforms are applied to this
			// colour.
			if (sub != null) {
				// 指定值
				String val = ((Element) sub).attributeValue("rgb");
				if (val != null) {
					if (val.startsWith("FF"))
						val = val.substring(2);
					if (StyleParser.hasText(val))
						this.color = emo.fc.export.ColorUtil
								.parseColor(val);
				}
				// 方案值
				val = ((Element) sub).attributeValue("theme");
				if (val != null) {// 获取方案索引
					this.color = getSchemeColor(val);
					float tint = NumberParser2.parseFloat(((Element) sub)
							.attributeValue("tint"), 0.0F);
					this.color = tintColor(this.color, tint);
				}
				// 索引值
				val = ((Element) sub).attributeValue("indexed");
				if (val != null) {
					int index = NumberParser2.parseInt(val, -1);
					if (index >= 0 && index < 64)
						this.color = indexedColors[index];
				}
				return;
			}
		} catch (Exception e) {
			// Any exception is only logged, and the fields keep whatever had been assigned before
			// the failure.
			ShapeUtil.logException(e);
		}
	}

	/**
	 * 使用指定的配色方案和颜色映射表，尝试从指定的 node 参数中解析量化后的颜色。
	 * <p>
	 * 返回的量化颜色可通过 {@link #getColor()} 获取。
	 * <p>
	 * 使用示例：
	 *
	 * <pre>
	 * {
	 * 	&#064;code
	 * 	{
	 * 		parser.parseColorWithMap(node, map, scheme);
	 * 		Color col = parser.getColor();
	 * 		// do anything ...
	 * 	}
	 * }
	 * </pre>
	 *
	 * @param node
	 * @param map
	 * @param scheme
	 */
	public void parseColorWithMap(Element node, HashMap<String, String> map,
			ColorScheme scheme) {
		// 设置配色方案
		setSchemeAndMap(map, scheme);
		// Passing null and −1 means a phClr reference resolves to a null colour with no scheme
		// index.
		parseColor(node, null, -1);
	}

	/**
	 * 设置是否只记录 lum/lumMod 等属性的偏移值
	 */
	public void setLumMode(boolean flag) {
		// Turning lum mode off also zeroes lumOffset, and turning it on keeps the last value until
		// a lum child is parsed.
		lumMode = flag;
		if (!lumMode)
			lumOffset = 0;
	}

	/**
	 * 设置索引色
	 *
	 * @param indexedColors
	 */
	public void setIndexedColors(com.android.a.a.g[] indexedColors) {
		// The array is stored as given; parseColor reads entries 0–63 from it.
		this.indexedColors = indexedColors;
	}

	/**
	 * 引用解析出的索引色，谨慎修改
	 */
	public com.android.a.a.g[] getIndexedColors() {
		// Returns the stored array itself, so writes through it change later indexed lookups.
		return indexedColors;
	}

	public boolean isLumMode() {
		return lumMode;
	}

	/**
	 * 获取 lum/lumMod 属性的偏移值
	 */
	public int getLumOffset() {
		return lumOffset;
	}

	/**
	 * 获取解析出的量化颜色
	 */
	public com.android.a.a.g getColor() {
		return color;
	}

	/**
	 * 获取解析出的背景色（如 bgColor 节点）
	 */
	public com.android.a.a.g getBgColor() {
		return bgColor;
	}

	/**
	 * 获取解析出的量化颜色所使用的方案索引 ID
	 */
	public int getSchemeIndex() {
		return schemeIndex;
	}

	public int getAlpha() {
		return alpha;
	}

	/**
	 * 清空数据
	 */
	public void reset() {
		color = null;
		bgColor = null;

		// The scheme is disposed as well as dropped, and the same object may still be held by the
		// caller that passed it in.
		if (scheme != null) {
			scheme.dispose();
			scheme = null;
		}

		if (colorMap != null) {
			// Because setColorMap keeps the caller's map itself, this empties that caller's map
			// too.
			colorMap.clear();
			colorMap = null;
		}

		// theme, lumMode and lumOffset are not touched here and survive a reset.
		indexedColors = null;

		// context must be assigned again before a schemeClr element is parsed, since parseColor
		// reads context.hidden.
		context = null;
	}
}
