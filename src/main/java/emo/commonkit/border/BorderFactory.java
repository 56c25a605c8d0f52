package emo.commonkit.border;

import emo.commonkit.cache.NodeValue;
import emo.commonkit.cache.RefValue;

/**
 * Makes the border lines and the corner painters.
 * <p>
 * Line types are numbered as Constants2.borderStyleNames: 0 single, 1 dotted, 2 dash small gap,
 * 3 dashed, 4 dot dash, 5 dot dot dash, 6 double, 7 triple, 8 to 16 the thin-thick lines with a
 * small (8 to 10), medium (11 to 13) or large (14 to 16) gap, in the order thin-thick, thick-thin,
 * thin-thick-thin, 17 wave, 18 double wave, 19 dash dot stroked, 20 3-D emboss, 21 3-D engrave,
 * 22 outset, 23 inset; 64 and up are art borders.
 * <p>
 * A line of width w is made of bands across it (dashes) with gaps between them: the single,
 * outset, inset and art lines are one band of w, the double and triple lines bands of w with gaps
 * of w, the thin-thick lines a thick band of w and thin bands of a third of it with gaps of a
 * third (small), a half (medium) or the whole (large) of w. The dotted and dashed lines are one
 * stroke of w with the dash pattern of their name. The wave lines take three times w (four for the
 * double wave), filled with the tile of PatternPaints; the 3-D lines three bands of w in the shades
 * of getShadeColors.
 */
public class BorderFactory {

	private BorderFactory() {
	}

	/** A new line of the given type, color and width. */
	public static BorderLine getLine(int type, com.android.a.a.g color, float width) {
		BorderLine line = new BorderLine();
		setUp(line, type, color, width);
		return line;
	}

	/** A new line that a cache can hold (see ValuePool). */
	public static NodeValue createLine(int type, com.android.a.a.g color, float width) {
		NodeValue line = new NodeValue();
		setUp(line, type, color, width);
		return line;
	}

	private static void setUp(BorderLine line, int type, com.android.a.a.g color, float width) {
		line.setLineType(type);
		if (type >= 20 && type <= 23) {
			line.setColors(getShadeColors(type, color));
		}
		float[] dash = getStrokeDashes(type, width);
		if (dash != null) {
			line.configure(color, null, null, new com.android.a.a.e_2(Math.max(width, 0.1F), 0, 0, 10.0F, dash, 0.0F));
		} else {
			float[][] bands = getBands(type, width);
			line.configure(color, bands[0], bands[1], null);
		}
	}

	/** The dash pattern of a dotted or dashed line of width w; null for the other types. */
	private static float[] getStrokeDashes(int type, float w) {
		float u = Math.max(w, 0.5F);
		switch (type) {
		case 1:
			return new float[] { u, u };
		case 2:
			return new float[] { 3 * u, u };
		case 3:
			return new float[] { 3 * u, 3 * u };
		case 4:
			return new float[] { 3 * u, u, u, u };
		case 5:
			return new float[] { 3 * u, u, u, u, u, u };
		default:
			return null;
		}
	}

	/** The bands and gaps across a line of width w that is not a stroke. */
	private static float[][] getBands(int type, float w) {
		float thin = w / 3;
		switch (type) {
		case 6:
			return new float[][] { { w, w }, { w } };
		case 7:
			return new float[][] { { w, w, w }, { w, w } };
		case 17:
		case 19:
			return new float[][] { { 3 * w }, null };
		case 18:
			return new float[][] { { 4 * w }, null };
		case 20:
		case 21:
			return new float[][] { { w, w }, { w } };
		default:
			if (type >= 8 && type <= 16) {
				int group = (type - 8) / 3;
				float gap = group == 0 ? thin : group == 1 ? w / 2 : w;
				switch ((type - 8) % 3) {
				case 0:
					return new float[][] { { thin, w }, { gap } };
				case 1:
					return new float[][] { { w, thin }, { gap } };
				default:
					return new float[][] { { thin, w, thin }, { gap, gap } };
				}
			}
			return new float[][] { { w }, null };
		}
	}

	/**
	 * The thickness of a line of the given type and width: its bands and gaps, or the stroke width.
	 */
	public static float computeBorderWidth(int type, float width) {
		if (getStrokeDashes(type, width) != null) {
			return width;
		}
		float[][] bands = getBands(type, width);
		float sum = 0;
		for (int i = 0; i < 2; i++) {
			if (bands[i] != null) {
				for (float v : bands[i]) {
					sum += v;
				}
			}
		}
		return sum;
	}

	/**
	 * The three shades of a 3-D or inset/outset line: [0] for the first band (and the top and left
	 * sides), [1] for the middle, [2] for the last band (and the bottom and right sides). Emboss
	 * and outset go from light to dark, engrave and inset from dark to light. Null for other types.
	 */
	public static com.android.a.a.g[] getShadeColors(int type, com.android.a.a.g color) {
		if (type < 20 || type > 23) {
			return null;
		}
		com.android.a.a.g base = color != null ? color : com.android.a.a.g.e;
		com.android.a.a.g light = base.brighter();
		com.android.a.a.g dark = base.darker();
		if (type == 20 || type == 22) {
			return new com.android.a.a.g[] { light, base, dark };
		}
		return new com.android.a.a.g[] { dark, base, light };
	}

	/**
	 * The painter of the corner where up to four lines meet: the ones going up, right, down and
	 * left from it (null where none goes). The vertical line sets the widths of the corner's bands
	 * across, the horizontal line their heights; a corner with only one of them is square. Null when
	 * no line meets there.
	 */
	public static BorderCorner createCorner(BorderLine up, BorderLine right, BorderLine down, BorderLine left) {
		BorderCorner corner = new BorderCorner();
		return setUpCorner(corner, up != null ? up : down, right != null ? right : left) ? corner : null;
	}

	/** The corner painter for the lines at the left, right, top and bottom of a corner. */
	public static BorderPainter getPainter(BorderLine bl, BorderLine br, BorderLine bt, BorderLine bb) {
		BorderCorner corner = new BorderCorner();
		return setUpCorner(corner, bt != null ? bt : bb, bl != null ? bl : br) ? corner : null;
	}

	/** A corner painter that a cache can hold (see ValuePool). */
	public static RefValue createPainter(BorderLine bl, BorderLine br, BorderLine bt, BorderLine bb) {
		RefValue painter = new RefValue();
		setUpCorner(painter, bt != null ? bt : bb, bl != null ? bl : br);
		return painter;
	}

	private static boolean setUpCorner(BorderPainter painter, BorderLine vertical, BorderLine horizontal) {
		if (vertical == null) {
			vertical = horizontal;
		}
		if (horizontal == null) {
			horizontal = vertical;
		}
		if (vertical == null) {
			return false;
		}
		int type = vertical.getLineType();
		float[] across = vertical.getDashes();
		float[] acrossGaps = vertical.getGaps();
		float[] down = horizontal.getDashes();
		float[] downGaps = horizontal.getGaps();
		painter.setLevel(type);
		int parts = across == null || down == null ? 0 : Math.min(across.length, down.length);
		if (parts == 2 || parts == 3) {
			com.android.a.a.d.p.b[] boxes = new com.android.a.a.d.p.b[parts];
			float x = 0;
			float y = 0;
			for (int i = 0; i < parts; i++) {
				boxes[i] = new com.android.a.a.d.p.b(x, y, across[i], down[i]);
				x += across[i] + (acrossGaps != null && i < acrossGaps.length ? acrossGaps[i] : 0);
				y += down[i] + (downGaps != null && i < downGaps.length ? downGaps[i] : 0);
			}
			painter.setup(0, 0, type, vertical.getColor(), boxes);
		} else {
			// A stroked or one-band line meets in one solid box as thick as the lines.
			painter.setup(vertical.scaledLength(1), horizontal.scaledLength(1), type, vertical.getColor(), null);
		}
		com.android.a.a.g[] shades = vertical.getColors();
		if (shades != null) {
			painter.setColors(shades, shades);
		}
		return true;
	}
}
