/*
 * Paints a border marker made of two or three rectangular parts, or of a single width-by-height
 * box when no parts are given, and measures the scaled extent the marker will take. A caller
 * configures it with setup, optionally adjusted by setLevel, setStyle, setColors and setNode, and
 * then calls draw with a scale factor. draw picks the two-part, three-part or single-box route
 * from partCount. The part routes scale each part into the shared cells array, keeping every gap
 * at one pixel or more, and a style switch then fills rectangles built from those cells. Under
 * show type 2 of a FontGraphics, the configured colors give way to fixed constants.
 */
package emo.commonkit.border;

import com.android.a.a.g;
import com.android.a.a.q;
import com.android.a.a.aa;
import com.android.a.a.ae;
import com.android.a.a.d.a;
import com.java.awt.TexturePaint;
import emo.commonkit.font.FontGraphics;
import emo.ebeans.ThemeColors;

/**
 * After reset, draw paints nothing until setup supplies parts or a positive size.
 */
public class BorderPainter implements Cloneable {
	/**
	 * width and height form the box size, used only when partCount is 0. draw needs both to be
	 * positive, while measureWidth and measureHeight each test only their own dimension.
	 */
	protected float width;
	protected float height;
	/**
	 * Selects layout case 0 to 10 in the cell painters, and any other value paints nothing there.
	 * In the pattern path of fillBox it is passed on offset by 4.
	 */
	private int style;
	/**
	 * Mirrors parts.length, or is 0 when parts is null. draw recognises only 0, 2 and 3.
	 */
	private int partCount;
	/**
	 * Read as a sequence: the gap between neighbours is one entry's a minus the previous entry's a
	 * plus c, and likewise b against b plus d.
	 */
	private com.android.a.a.d.p.b[] parts;
	/**
	 * Single paint color for the plain paths. null falls back to ThemeColors.mutedText, and
	 * setNode writes this field as well.
	 */
	private com.android.a.a.g color;
	/**
	 * Per-band colors read at indices 0, 1 and 2 by drawWithColors. The arrays are kept by
	 * reference, not copied.
	 */
	private com.android.a.a.g[] innerColors;
	private com.android.a.a.g[] outerColors;
	/**
	 * Scratch cells reused across draws. draw allocates them lazily with 2 or 3 entries, and reset
	 * drops them.
	 */
	private com.android.a.a.ae cells[];
	/**
	 * At 64 or more, fillBox paints with a pattern texture. Levels 20 and 21 route two-part
	 * borders through drawWithColors, and below 22 drawWithColors also paints its middle bands.
	 */
	private int level;

	public BorderPainter() {
	}

	/**
	 * Returns a whole number of pixels, though typed float. Without parts it rounds width times
	 * factorX and clamps the result to 1. With parts it sums each part's rounded c and, between
	 * neighbours, the rounded gap, each clamped to at least 1: parts (a=0, c=1) and (a=3, c=1) at
	 * factor 2 give 2 + 4 + 2 = 8. When partCount is 0 and width is 0 or less, the loop never runs
	 * and 0 is returned.
	 */
	public float measureWidth(float factorX) {
		if (partCount == 0 && width > 0) {
			// Adding 0.5 before the int cast rounds half up for non-negative values. A width of
			// 0.3 at factor 1 truncates to 0 and is raised to 1.
			int result = (int) (width * factorX + 0.5F);
			if (result < 1) {
				result = 1;
			}
			return result;
		} else {

			int result = 0;
			for (int i = 0; i < partCount; i++) {
				int w = (int) (parts[i].c * factorX + 0.5F);
				if (w < 1) {
					w = 1;
				}
				result += w;
				// Gaps count only between neighbours, so n parts add n - 1 gaps.
				if (i > 0) {
					// Measures from the end of the previous part to the start of this one. A
					// touching or overlapping pair still costs one pixel.
					int space = (int) ((parts[i].a - parts[i - 1].a - parts[i - 1].c) * factorX + 0.5F);
					if (space < 1) {
						space = 1;
					}
					result += space;
				}
			}

			return result;
		}
	}

	/**
	 * Vertical counterpart of measureWidth, using each part's b and d with factorY. The same
	 * half-up rounding, one-pixel minimum and zero result for an empty, non-positive box apply.
	 */
	public float measureHeight(float factorY) {

		if (partCount == 0 && height > 0) {
			int result = (int) (height * factorY + 0.5F);
			if (result < 1) {
				result = 1;
			}
			return result;
		} else {

			int result = 0;
			for (int i = 0; i < partCount; i++) {
				int w = (int) (parts[i].d * factorY + 0.5F);
				if (w < 1) {
					w = 1;
				}
				result += w;
				if (i > 0) {
					int space = (int) ((parts[i].b - parts[i - 1].b - parts[i - 1].d) * factorY + 0.5F);
					if (space < 1) {
						space = 1;
					}
					result += space;
				}
			}

			return result;
		}
	}

	/**
	 * Scales both parts into cells and positions the second one. The gap is parts[1].a minus
	 * parts[0].c: with parts[0].c = 1, parts[1].a = 3 and factor 2, the gap is 4 and cells[1].a
	 * becomes 2 + 4 = 6. The extent handed on is the second cell's far edge. Both axes, including
	 * the y origin, are scaled by factorX.
	 */
	private void drawTwoPart(com.android.a.a.p g, float x, float y, float factorX) {
		float left = x * factorX;
		float top = y * factorX;
		for (int i = 0; i < 2; i++) {
			// Each cell restarts at 0,0. The clamps that follow keep its c and d at one pixel or
			// more, so thin parts stay visible.
			cells[i].a(0, 0, (int) (parts[i].c * factorX + 0.5F), (int) (parts[i].d * factorX + 0.5F));
			if (cells[i].c < 1)
				cells[i].c = 1;
			if (cells[i].d < 1)
				cells[i].d = 1;
			// Only the second cell is offset. The first stays at 0,0 relative to left and top.
			if (i > 0) {
				int d = (int) ((parts[i].a - parts[0].c) * factorX + 0.5F);
				if (d < 1)
					d = 1;
				// The position is the first cell's already rounded c plus a separately rounded
				// gap, so each piece is rounded on its own.
				cells[i].a = cells[0].c + d;

				d = (int) ((parts[i].b - parts[0].d) * factorX + 0.5F);
				if (d < 1)
					d = 1;
				cells[i].b = cells[0].d + d;
			}
		}

		drawTwoCells(g, left, top, cells[1].a + cells[1].c, cells[1].b + cells[1].d, cells);
	}

	/**
	 * Like drawTwoPart, but each cell is placed after its immediate predecessor, so offsets
	 * accumulate. At factor 1, with c of 2 for each part and a of 0, 4 and 8, the gaps are 2 and
	 * 2. That puts the cells at 0, 4 and 8, and drawThreeCellsScaled receives an extent of 8 + 2 =
	 * 10.
	 */
	private void drawThreePart(com.android.a.a.p g, float x, float y, float factorX) {
		float left = x * factorX;
		float top = y * factorX;
		for (int i = 0; i < 3; i++) {
			cells[i].a(0, 0, (int) (parts[i].c * factorX + 0.5F), (int) (parts[i].d * factorX + 0.5F));
			if (cells[i].c < 1)
				cells[i].c = 1;
			if (cells[i].d < 1)
				cells[i].d = 1;
			if (i > 0) {
				int d = (int) ((parts[i].a - parts[i - 1].a - parts[i - 1].c) * factorX + 0.5F);
				if (d < 1)
					d = 1;
				// Builds on the previous cell's rounded position and size, so positions are sums
				// of individually rounded pieces.
				cells[i].a = cells[i - 1].a + cells[i - 1].c + d;

				d = (int) ((parts[i].b - parts[i - 1].b - parts[i - 1].d) * factorX + 0.5F);
				if (d < 1)
					d = 1;
				cells[i].b = cells[i - 1].b + cells[i - 1].d + d;
			}
		}

		drawThreeCellsScaled(g, left, top, cells[2].a + cells[2].c, cells[2].b + cells[2].d, cells);
	}

	/**
	 * f is the scale factor. partCount of 2 or 3 uses the cell painters, and 0 with positive width
	 * and height paints one box. Any other combination paints nothing.
	 */
	public void draw(com.android.a.a.p g, float x, float y, float f) {
		if (partCount == 2) {
			// Allocated on first use and then kept, so repeated draws do not allocate. reset sets
			// it back to null.
			if (cells == null) {
				cells = new com.android.a.a.ae[2];
				for (int i = 0; i < 2; i++)
					cells[i] = new com.android.a.a.ae();
			}
			drawTwoPart(g, x, y, f);
		} else if (partCount == 3) {
			if (cells == null) {
				cells = new com.android.a.a.ae[3];
				for (int i = 0; i < 3; i++)
					cells[i] = new com.android.a.a.ae();
			}
			drawThreePart(g, x, y, f);
		} else if (partCount == 0 && width > 0 && height > 0) {
			drawScaled(g, x, y, f);
		}
	}

	/**
	 * Fills one rectangle rounded to whole pixels, at least 1x1. Below level 64 it is a plain fill
	 * in the border color; from 64 up it is a pattern texture. The graphics color is restored on
	 * both return paths, and in the pattern path the paint and transform are restored too.
	 */
	private void fillBox(com.android.a.a.p g, float x, float y, float w, float h) {
		com.android.a.a.g oldColor = g.getColor();
		com.android.a.a.g nborder = color != null ? color : ThemeColors.mutedText;

		// Show type 2 overrides the configured color with the constant com.android.a.a.g.k.
		if ((g instanceof FontGraphics) && ((FontGraphics) g).getShowType() == 2) {
			nborder = com.android.a.a.g.k;
		}

		g.setColor(nborder);
		// Adding 0.5 rounds half up: a scaled width of 0.4 becomes 0 and is then raised to 1.
		int wi = (int) (w + 0.5F);
		int hi = (int) (h + 0.5F);
		if (wi < 1)
			wi = 1;
		if (hi < 1)
			hi = 1;

		// The cast means that at these levels g must be a com.android.a.a.q, or a
		// ClassCastException is thrown.
		if (level >= 64) {
			com.android.a.a.q g2 = (com.android.a.a.q) g;
			// Show type 0, which also covers graphics that are not FontGraphics, keeps the
			// configured color for the pattern. Any other show type uses the constant
			// com.android.a.a.g.j.
			int showType = (g instanceof FontGraphics) ? ((FontGraphics) g).getShowType() : 0;
			// the pattern tile is square, sized by the box width
			TexturePaint pt = PatternPaints.createPatternPaint(level, style + 4, showType == 0 ? color : com.android.a.a.g.j, false,
					wi, wi);
			// With no texture, only the color is restored and nothing is painted.
			if (pt == null) {
				g.setColor(oldColor);
				return;
			}
			com.android.a.a.aa opaint = g2.getPaint();
			g2.setPaint(pt);
			com.android.a.a.d.a oat = g2.getTransform();
			// Translating, rather than offsetting the rectangle, puts the tile grid at the box
			// corner. The casts drop the fractions of x and y.
			g2.translate((int) x, (int) y);
			g.fillRect(0, 0, wi, hi);
			// Transform and paint are put back so later drawing on g is not affected by the
			// texture.
			g2.setTransform(oat);
			g2.setPaint(opaint);
		} else
			g.fillRect((int) x, (int) y, wi, hi);

		g.setColor(oldColor);
	}

	/**
	 * Scales the box origin and size by f, then delegates to fillBox, which rounds and clamps
	 * again.
	 */
	private void drawScaled(com.android.a.a.p g, float x, float y, float f) {

		float left = x, top = y, w = width, h = height;

		// The scaling is skipped when f is 1 at thousandth precision: 1.0004 gives 1000 and is
		// skipped, while 0.9995 gives 999 and is scaled.
		if ((int) (f * 1000) != 1000) {
			left *= f;
			top *= f;
			w *= f;
			h *= f;

			if (w < 1)
				w = 1;
			if (h < 1)
				h = 1;
		}

		fillBox(g, left, top, w, h);
	}

	/**
	 * Paints a two-cell border in the configured color according to style. Levels 20 and 21 hand
	 * the work to drawWithColors, which sets its own color per band, and there g must be a
	 * com.android.a.a.q. w and h span from the origin to the far edge of the second cell. A style
	 * outside 0 to 10 paints nothing, but the color is still restored.
	 */
	private void drawTwoCells(com.android.a.a.p g, float left, float top, float w, float h, com.android.a.a.ae[] cells) {
		com.android.a.a.g oldColor = g.getColor();
		com.android.a.a.g nborder = color != null ? color : ThemeColors.mutedText;

		if ((g instanceof FontGraphics) && ((FontGraphics) g).getShowType() == 2) {
			nborder = com.android.a.a.g.k;
		}

		g.setColor(nborder);

		if (level >= 20 && level < 22) {
			drawWithColors((com.android.a.a.q) g, left, top, w, h, cells);
		} else {
			switch (style) {
			case 0:
				// Style 0 fills a strip of the first cell's c across the full h, a top strip along
				// the rest of w, and the second cell at its own position.
				g.fillRect((int) left, (int) top, cells[0].c, (int) h);
				g.fillRect((int) left + cells[0].c, (int) top, (int) w - cells[0].c, cells[0].d);
				g.fillRect((int) left + cells[1].a, (int) top + cells[1].b, cells[1].c, cells[1].d);
				break;
			case 1:
				g.fillRect((int) left, (int) top, (int) w, cells[0].d);
				// This strip runs from just under the top band down to the second cell's bottom
				// edge: with d0 = 2, b1 = 6 and d1 = 2 its extent is 6.
				g.fillRect((int) left + cells[1].a, (int) top + cells[0].d, cells[1].c,
						cells[1].d + cells[1].b - cells[0].d);
				g.fillRect((int) left, (int) top + cells[1].b, cells[0].c, cells[1].d);
				break;
			case 2:
				g.fillRect((int) left, (int) top, cells[0].c, (int) h);
				g.fillRect((int) left + cells[0].c, (int) top + cells[1].b,
						cells[1].c + cells[1].a - cells[0].c, cells[1].d);
				g.fillRect((int) left + cells[1].a, (int) top, cells[1].c, cells[0].d);
				break;
			case 3:
				g.fillRect((int) left, (int) top, cells[0].c, cells[0].d);
				g.fillRect((int) left, (int) top + cells[1].b, (int) w, cells[1].d);
				g.fillRect((int) left + cells[1].a, (int) top, cells[1].c, cells[1].b);
				break;
			case 4:
				// Style 4 fills two strips spanning the whole h, at the first and second cells'
				// horizontal offsets.
				g.fillRect((int) left, (int) top, cells[0].c, (int) h);
				g.fillRect((int) left + cells[1].a, (int) top, cells[1].c, (int) h);
				break;
			case 5:
				// Style 5 fills two strips spanning the whole w, at the top and at the second
				// cell's b offset.
				g.fillRect((int) left, (int) top, (int) w, cells[0].d);
				g.fillRect((int) left, (int) top + cells[1].b, (int) w, cells[1].d);
				break;
			case 6:
				g.fillRect((int) left, (int) top, (int) w, cells[0].d);
				g.fillRect((int) left, (int) top + cells[1].b, cells[0].c, cells[1].d);
				g.fillRect((int) left + cells[1].a, (int) top + cells[1].b, cells[1].c, cells[1].d);
				break;
			case 7:
				g.fillRect((int) left, (int) top, cells[0].c, (int) h);
				g.fillRect((int) left + cells[1].a, (int) top, cells[1].c, cells[0].d);
				g.fillRect((int) left + cells[1].a, (int) top + cells[1].b, cells[1].c, cells[1].d);
				break;
			case 8:
				g.fillRect((int) left, (int) top, cells[0].c, cells[0].d);
				g.fillRect((int) left, (int) top + cells[1].b, cells[0].c, cells[1].d);
				g.fillRect((int) left + cells[1].a, (int) top, cells[1].c, (int) h);
				break;
			case 9:
				g.fillRect((int) left, (int) top, cells[0].c, cells[0].d);
				g.fillRect((int) left + cells[1].a, (int) top, cells[1].c, cells[0].d);
				g.fillRect((int) left, (int) top + cells[1].b, (int) w, cells[1].d);
				break;
			case 10:
				// Style 10 fills only the four corner cells, using the first cell's c or d for the
				// near side and the second cell's for the far side.
				g.fillRect((int) left, (int) top, cells[0].c, cells[0].d);
				g.fillRect((int) left + cells[1].a, (int) top, cells[1].c, cells[0].d);
				g.fillRect((int) left, (int) top + cells[1].b, cells[0].c, cells[1].d);
				g.fillRect((int) left + cells[1].a, (int) top + cells[1].b, cells[1].c, cells[1].d);
				break;
			}
		}
		g.setColor(oldColor);
	}

	/**
	 * Three-cell counterpart of drawTwoCells, with the same color choice and restore but no
	 * level-based delegation. Some rectangles reach from a cell edge to w or h. Styles outside 0
	 * to 10 paint nothing.
	 */
	private void drawThreeCellsScaled(com.android.a.a.p g, float left, float top, float w, float h, com.android.a.a.ae[] cells) {
		com.android.a.a.g oldColor = g.getColor();
		com.android.a.a.g nborder = color != null ? color : ThemeColors.mutedText;

		if ((g instanceof FontGraphics) && ((FontGraphics) g).getShowType() == 2) {
			nborder = com.android.a.a.g.k;
		}

		g.setColor(nborder);

		switch (style) {
		case 0:
			g.fillRect((int) left + cells[0].c, (int) top, (int) w - cells[0].c, cells[0].d);
			g.fillRect((int) left + cells[1].a + cells[1].c, (int) top + cells[1].b,
					(int) w - cells[1].a + cells[1].c, cells[1].d);
			g.fillRect((int) left, (int) top, cells[0].c, (int) h);
			g.fillRect((int) left + cells[1].a, (int) top + cells[1].b, cells[1].c, (int) h - cells[1].b);

			g.fillRect((int) left + cells[2].a, (int) top + cells[2].b, cells[2].c, cells[2].d);
			break;
		case 1:
			g.fillRect((int) left, (int) top, (int) w, cells[0].d);
			g.fillRect((int) left, (int) top + cells[1].b, cells[1].a + cells[1].c, cells[1].d);
			g.fillRect((int) left, (int) top + cells[2].b, cells[0].c, cells[2].d);
			// Subtracting d0 from h makes this strip start under the top band and end at the
			// bottom edge.
			g.fillRect((int) left + cells[2].a, (int) top + cells[0].d, cells[2].c,
					(int) h - cells[0].d);

			// Starts just below the middle cell and runs down to h.
			g.fillRect((int) left + cells[1].a, (int) top + cells[1].b + cells[1].d, cells[1].c,
					(int) h - (cells[1].b + cells[1].d));
			break;
		case 2:
			g.fillRect((int) left, (int) top, cells[0].c, (int) h);
			g.fillRect((int) left + cells[1].a, (int) top, cells[1].c, cells[1].b + cells[1].d);
			g.fillRect((int) left + cells[2].a, (int) top, cells[2].c, cells[0].d);
			g.fillRect((int) left + cells[1].a + cells[1].c, (int) top + cells[1].b,
					(int) w - (cells[1].a + cells[1].c), cells[1].d);

			g.fillRect((int) left + cells[0].c, (int) top + cells[2].b, (int) w - cells[0].c,
					cells[2].d);
			break;
		case 3:
			g.fillRect((int) left, (int) top, cells[0].c, cells[0].d);
			g.fillRect((int) left, (int) top + cells[1].b, cells[1].a + cells[1].c, cells[1].d);
			g.fillRect((int) left, (int) top + cells[2].b, (int) w, cells[2].d);

			g.fillRect((int) left + cells[1].a, (int) top, cells[1].c, cells[1].b);
			g.fillRect((int) left + cells[2].a, (int) top, cells[2].c, (int) h - cells[2].d);
			break;
		case 4:
			// Style 4 fills three strips spanning h, one at each cell's horizontal offset. Style 5
			// does the same across w at each cell's vertical offset.
			g.fillRect((int) left, (int) top, cells[0].c, (int) h);
			g.fillRect((int) left + cells[1].a, (int) top, cells[1].c, (int) h);
			g.fillRect((int) left + cells[2].a, (int) top, cells[2].c, (int) h);
			break;
		case 5:
			g.fillRect((int) left, (int) top, (int) w, cells[0].d);
			g.fillRect((int) left, (int) top + cells[1].b, (int) w, cells[1].d);
			g.fillRect((int) left, (int) top + cells[2].b, (int) w, cells[2].d);
			break;
		case 6:
			g.fillRect((int) left, (int) top, (int) w, cells[0].d);
			g.fillRect((int) left, (int) top + cells[1].b, (int) w, cells[1].d);
			g.fillRect((int) left, (int) top + cells[2].b, cells[0].c, cells[2].d);

			g.fillRect((int) left + cells[1].a, (int) top + cells[1].b + cells[1].d, cells[1].c,
					(int) h - (cells[1].b + cells[1].d));
			g.fillRect((int) left + cells[2].a, (int) top + cells[2].b, cells[2].c, cells[2].d);
			break;
		case 7:
			g.fillRect((int) left, (int) top, cells[0].c, (int) h);
			g.fillRect((int) left + cells[1].a, (int) top, cells[1].c, (int) h);
			g.fillRect((int) left + cells[2].a, (int) top, cells[2].c, cells[0].d);

			g.fillRect((int) left + cells[1].a + cells[1].c, (int) top + cells[1].b,
					(int) w - (cells[1].a + cells[1].c), cells[1].d);
			g.fillRect((int) left + cells[2].a, (int) top + cells[2].b, cells[2].c, cells[2].d);
			break;
		case 8:
			g.fillRect((int) left, (int) top, cells[0].c, cells[0].d);
			g.fillRect((int) left + cells[1].a, (int) top, cells[1].c, (int) h);
			g.fillRect((int) left + cells[2].a, (int) top, cells[2].c, (int) h);
			g.fillRect((int) left, (int) top + cells[1].b, cells[1].a, cells[1].d);

			g.fillRect((int) left, (int) top + cells[2].b, cells[0].c, cells[2].d);
			break;
		case 9:
			g.fillRect((int) left, (int) top, cells[0].c, cells[0].d);
			g.fillRect((int) left + cells[1].a, (int) top, cells[1].c, cells[1].b);
			g.fillRect((int) left + cells[2].a, (int) top, cells[2].c, cells[0].d);
			g.fillRect((int) left, (int) top + cells[1].b, (int) w, cells[1].d);

			g.fillRect((int) left, (int) top + cells[2].b, (int) w, cells[2].d);
			break;
		case 10:
			g.fillRect((int) left, (int) top, cells[0].c, cells[0].d);
			g.fillRect((int) left + cells[1].a, (int) top, cells[1].c, (int) h);
			g.fillRect((int) left + cells[2].a, (int) top, cells[2].c, cells[0].d);
			g.fillRect((int) left, (int) top + cells[1].b, cells[1].a, cells[1].d);

			g.fillRect((int) left + cells[1].a + cells[1].c, (int) top + cells[1].b,
					(int) w - (cells[1].a + cells[1].c), cells[1].d);

			g.fillRect((int) left, (int) top + cells[2].b, cells[0].c, cells[2].d);

			g.fillRect((int) left + cells[2].a, (int) top + cells[2].b, cells[2].c, cells[2].d);
			break;
		}

		g.setColor(oldColor);
	}

	/**
	 * Changes only the box size. parts and partCount are untouched, so a painter that has parts
	 * still draws from its cells.
	 */
	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public int getStyle() {
		return style;
	}

	/**
	 * Replaces only the single paint color. null makes the painters fall back to
	 * ThemeColors.mutedText.
	 */
	public void setNode(com.android.a.a.g lineColor) {
		this.color = lineColor;
	}

	/**
	 * Stores parts by reference and derives partCount from its length, or 0 when parts is null.
	 * level, the band colors and cells keep their previous values.
	 */
	public void setup(float width, float height, int style, com.android.a.a.g color, com.android.a.a.d.p.b[] parts) {

		this.partCount = 0;
		this.parts = parts;
		if (parts != null) {
			this.partCount = parts.length;
		}

		this.color = color;
		this.style = style;
		this.width = width;
		this.height = height;

	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Returns every field to its initial zero or null state.
	 */
	public void reset() {

		width = height = 0;
		color = null;
		parts = null;
		innerColors = null;
		outerColors = null;

		partCount = 0;
		style = 0;
		level = 0;
		cells = null;

	}

	/**
	 * Object.clone makes a shallow copy, so parts, cells and the color arrays are shared with the
	 * original. A draw on either one rewrites the shared cell objects.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (Exception ex) {
			return null;
		}
	}

	public void setStyle(int style) {
		this.style = style;
	}

	/**
	 * Both arrays are stored by reference. drawWithColors reads indices 0 to 2 of each array that
	 * is not null.
	 */
	public void setColors(com.android.a.a.g[] innerColors, com.android.a.a.g[] outerColors) {
		this.innerColors = innerColors;
		this.outerColors = outerColors;

	}

	/**
	 * Paints a two-cell border band by band, picking an inner or outer color by index for each
	 * band. A null array or null entry falls back to ThemeColors.mutedText. Bands drawn in index 1
	 * lie between the cells and are painted only below level 22. g is left set to the last color
	 * used, and drawTwoCells restores the color afterwards.
	 */
	public void drawWithColors(com.android.a.a.q g, float left, float top, float w, float h, com.android.a.a.ae[] cells) {

		// Entries are overwritten in place with the constant com.android.a.a.g.k. These are the
		// arrays passed to setColors, so the change persists into later draws.
		if ((g instanceof FontGraphics) && ((FontGraphics) g).getShowType() == 2) {
			for (int i = 0; i < innerColors.length; i++)
				innerColors[i] = com.android.a.a.g.k;
			for (int i = 0; i < outerColors.length; i++)
				outerColors[i] = com.android.a.a.g.k;
		}

		switch (style) {
		case 0:

			g.setColor(outerColors != null ? outerColors[0] != null ? outerColors[0] : ThemeColors.mutedText
					: ThemeColors.mutedText);
			g.fillRect((int) left, (int) top, cells[0].c, (int) h);

			g.setColor(innerColors != null ? innerColors[0] != null ? innerColors[0] : ThemeColors.mutedText
					: ThemeColors.mutedText);
			g.fillRect((int) left + cells[0].c, (int) top, cells[1].c + cells[1].a - cells[0].c,
					cells[0].d);

			// Middle bands between the cells, using index 1 of each array.
			if (level < 22) {
				g.setColor(innerColors != null ? innerColors[1] != null ? innerColors[1] : ThemeColors.mutedText
						: ThemeColors.mutedText);
				g.fillRect((int) left + cells[0].c, (int) top + cells[0].d,
						cells[1].c + cells[1].a - cells[0].c, cells[1].b - cells[0].d);

				g.setColor(outerColors != null ? outerColors[1] != null ? outerColors[1] : ThemeColors.mutedText
						: ThemeColors.mutedText);
				g.fillRect((int) left + cells[0].c, (int) top + cells[1].b, cells[1].a - cells[0].c,
						cells[1].d);
			}

			g.setColor(innerColors != null ? innerColors[2] != null ? innerColors[2] : ThemeColors.mutedText
					: ThemeColors.mutedText);
			g.fillRect((int) left + cells[1].a, (int) top + cells[1].b, cells[1].c, cells[1].d);
			break;
		case 1:

			// Style 1 uses outer index 2 for the right strip below the top band.
			g.setColor(outerColors != null ? outerColors[2] != null ? outerColors[2] : ThemeColors.mutedText
					: ThemeColors.mutedText);
			g.fillRect((int) left + cells[1].a, (int) top + cells[0].d, cells[1].c,
					cells[1].d + cells[1].b - cells[0].d);
			g.setColor(innerColors != null ? innerColors[0] != null ? innerColors[0] : ThemeColors.mutedText
					: ThemeColors.mutedText);
			g.fillRect((int) left, (int) top, (int) w, cells[0].d);

			if (level < 22) {
				g.setColor(innerColors != null ? innerColors[1] != null ? innerColors[1] : ThemeColors.mutedText
						: ThemeColors.mutedText);
				g.fillRect((int) left, (int) top + cells[0].d, cells[1].a, cells[1].b - cells[0].d);

				g.setColor(outerColors != null ? outerColors[1] != null ? outerColors[1] : ThemeColors.mutedText
						: ThemeColors.mutedText);
				g.fillRect((int) left + cells[0].c, (int) top + cells[1].b, cells[1].a - cells[0].c,
						cells[1].d);
			}
			g.setColor(innerColors != null ? innerColors[2] != null ? innerColors[2] : ThemeColors.mutedText
					: ThemeColors.mutedText);
			g.fillRect((int) left, (int) top + cells[1].b, cells[0].c, cells[1].d);

			break;
		case 2:

			g.setColor(outerColors != null ? outerColors[0] != null ? outerColors[0] : ThemeColors.mutedText
					: ThemeColors.mutedText);
			g.fillRect((int) left, (int) top, cells[0].c, (int) h);

			g.setColor(innerColors != null ? innerColors[2] != null ? innerColors[2] : ThemeColors.mutedText
					: ThemeColors.mutedText);
			g.fillRect((int) left + cells[0].c, (int) top + cells[1].b, (int) w - cells[0].c,
					cells[1].d);

			if (level < 22) {
				g.setColor(innerColors != null ? innerColors[1] != null ? innerColors[1] : ThemeColors.mutedText
						: ThemeColors.mutedText);
				g.fillRect((int) left + cells[0].c, (int) top + cells[0].d, (int) w - cells[0].c,
						cells[1].b - cells[0].d);

				g.setColor(outerColors != null ? outerColors[1] != null ? outerColors[1] : ThemeColors.mutedText
						: ThemeColors.mutedText);
				g.fillRect((int) left + cells[0].c, (int) top, cells[1].a - cells[0].c, cells[0].d);
			}

			g.setColor(innerColors != null ? innerColors[0] != null ? innerColors[0] : ThemeColors.mutedText
					: ThemeColors.mutedText);
			g.fillRect((int) left + cells[1].a, (int) top, cells[1].c, cells[0].d);

			break;
		case 3:

			g.setColor(innerColors != null ? innerColors[0] != null ? innerColors[0] : ThemeColors.mutedText
					: ThemeColors.mutedText);
			g.fillRect((int) left, (int) top, cells[0].c, cells[0].d);

			if (level < 22) {
				g.setColor(innerColors != null ? innerColors[1] != null ? innerColors[1] : ThemeColors.mutedText
						: ThemeColors.mutedText);
				g.fillRect((int) left, (int) top + cells[0].d, cells[1].a, cells[1].b - cells[0].d);

				g.setColor(outerColors != null ? outerColors[1] != null ? outerColors[1] : ThemeColors.mutedText
						: ThemeColors.mutedText);
				g.fillRect((int) left + cells[0].c, (int) top, cells[1].a - cells[0].c, cells[0].d);
			}

			g.setColor(innerColors != null ? innerColors[2] != null ? innerColors[2] : ThemeColors.mutedText
					: ThemeColors.mutedText);
			g.fillRect((int) left, (int) top + cells[1].b, cells[1].a, cells[1].d);

			g.setColor(outerColors != null ? outerColors[2] != null ? outerColors[2] : ThemeColors.mutedText
					: ThemeColors.mutedText);
			g.fillRect((int) left + cells[1].a, (int) top, cells[1].c, (int) h);

			break;

		case 4:
			g.setColor(innerColors != null ? innerColors[0] != null ? innerColors[0] : ThemeColors.mutedText
					: ThemeColors.mutedText);
			g.fillRect((int) left, (int) top, cells[0].c, (int) h);

			if (level < 22) {
				g.setColor(innerColors != null ? innerColors[1] != null ? innerColors[1] : ThemeColors.mutedText
						: ThemeColors.mutedText);
				g.fillRect((int) left + cells[0].c, (int) top, cells[1].a - cells[0].c, (int) h);
			}

			g.setColor(innerColors != null ? innerColors[2] != null ? innerColors[2] : ThemeColors.mutedText
					: ThemeColors.mutedText);
			g.fillRect((int) left + cells[1].a, (int) top, cells[1].c, (int) h);
			break;

		case 5:
			g.setColor(innerColors != null ? innerColors[0] != null ? innerColors[0] : ThemeColors.mutedText
					: ThemeColors.mutedText);
			g.fillRect((int) left, (int) top, (int) w, cells[0].d);

			if (level < 22) {
				g.setColor(innerColors != null ? innerColors[1] != null ? innerColors[1] : ThemeColors.mutedText
						: ThemeColors.mutedText);
				g.fillRect((int) left, (int) top + cells[0].d, (int) w, cells[1].b - cells[0].d);
			}

			g.setColor(innerColors != null ? innerColors[2] != null ? innerColors[2] : ThemeColors.mutedText
					: ThemeColors.mutedText);
			g.fillRect((int) left, (int) top + cells[1].b, (int) w, cells[1].d);
			break;

		case 6:
			g.setColor(innerColors != null ? innerColors[0] != null ? innerColors[0] : ThemeColors.mutedText
					: ThemeColors.mutedText);
			g.fillRect((int) left, (int) top, (int) w, cells[0].d);

			if (level < 22) {
				g.setColor(innerColors != null ? innerColors[1] != null ? innerColors[1] : ThemeColors.mutedText
						: ThemeColors.mutedText);
				g.fillRect((int) left, (int) top + cells[0].d, (int) w, cells[1].b - cells[0].d);

				// Still painted in inner index 1, since no setColor comes before it.
				g.fillRect((int) left + cells[0].c, (int) top + cells[1].b, cells[1].a - cells[0].c,
						cells[1].d);
			}

			g.setColor(innerColors != null ? innerColors[2] != null ? innerColors[2] : ThemeColors.mutedText
					: ThemeColors.mutedText);
			g.fillRect((int) left, (int) top + cells[1].b, cells[0].c, cells[1].d);

			g.fillRect((int) left + cells[1].a, (int) top + cells[1].b, cells[1].c, cells[1].d);

			break;
		case 7:
			g.setColor(innerColors != null ? innerColors[0] != null ? innerColors[0] : ThemeColors.mutedText
					: ThemeColors.mutedText);
			g.fillRect((int) left, (int) top, cells[0].c, (int) h);

			// Still painted in inner index 0, the same as the left strip.
			g.fillRect((int) left + cells[1].a, (int) top, cells[1].c, cells[0].d);

			if (level < 22) {
				g.setColor(innerColors != null ? innerColors[1] != null ? innerColors[1] : ThemeColors.mutedText
						: ThemeColors.mutedText);
				g.fillRect((int) left + cells[1].a, (int) top + cells[0].d, (int) cells[1].c,
						cells[1].b - cells[0].d);
				g.fillRect((int) left + cells[0].c, (int) top, (int) cells[1].a - cells[0].c, (int) h);
			}

			g.setColor(innerColors != null ? innerColors[2] != null ? innerColors[2] : ThemeColors.mutedText
					: ThemeColors.mutedText);
			g.fillRect((int) left + cells[1].a, (int) top + cells[1].b, cells[1].c, cells[1].d);
			break;
		case 8:
			g.setColor(innerColors != null ? innerColors[0] != null ? innerColors[0] : ThemeColors.mutedText
					: ThemeColors.mutedText);
			g.fillRect((int) left, (int) top, cells[0].c, cells[0].d);

			g.fillRect((int) left, (int) top + cells[1].b, cells[0].c, cells[1].d);

			if (level < 22) {
				g.setColor(innerColors != null ? innerColors[1] != null ? innerColors[1] : ThemeColors.mutedText
						: ThemeColors.mutedText);
				g.fillRect((int) left, (int) top + cells[0].d, cells[1].c, cells[1].b - cells[0].d);
				g.fillRect((int) left + cells[0].c, (int) top, cells[1].a - cells[0].c, (int) h);
			}

			g.setColor(innerColors != null ? innerColors[2] != null ? innerColors[2] : ThemeColors.mutedText
					: ThemeColors.mutedText);
			g.fillRect((int) left + cells[1].a, (int) top, cells[1].c, (int) h);
			break;

		case 9:
			// This nested condition yields innerColors[0] when the array and that entry are
			// non-null, and mutedText otherwise, the same result as the other cases.
			g.setColor(innerColors != null
					? (innerColors == null ? true
							: (innerColors[0] != null ? innerColors[0] != null ? true : false : false))
							? innerColors[0] : ThemeColors.mutedText
					: ThemeColors.mutedText);
			g.fillRect((int) left, (int) top, cells[0].c, cells[0].d);
			g.fillRect((int) left + cells[1].a, (int) top, cells[1].c, cells[0].d);

			if (level < 22) {
				g.setColor(innerColors != null ? innerColors[1] != null ? innerColors[1] : ThemeColors.mutedText
						: ThemeColors.mutedText);
				g.fillRect((int) left, (int) top + cells[0].d, (int) w, cells[1].b - cells[0].d);
				// Both edges are truncated from absolute float positions, so the width meets
				// neighbouring fills. With left = 0.6, c0 = 2, w = 10 and c1 = 2, the edges are 2
				// and 8, giving a width of 6.
				g.fillRect((int) (left + cells[0].c), (int) top,
						(int) (left + (w - cells[1].c)) - (int) (left + cells[0].c),
						(int) (top + cells[0].d) - (int) top);
			}

			g.setColor(innerColors != null ? innerColors[2] != null ? innerColors[2] : ThemeColors.mutedText
					: ThemeColors.mutedText);
			g.fillRect((int) left, (int) top + cells[1].b, (int) w, cells[1].d);

			break;

		case 10:
			g.setColor(innerColors != null ? innerColors[0] != null ? innerColors[0] : ThemeColors.mutedText
					: ThemeColors.mutedText);
			g.fillRect((int) left, (int) top, cells[0].c, cells[0].d);
			g.fillRect((int) left + cells[1].a, (int) top, cells[1].c, cells[0].d);

			if (level < 22) {
				g.setColor(innerColors != null ? innerColors[1] != null ? innerColors[1] : ThemeColors.mutedText
						: ThemeColors.mutedText);
				g.fillRect((int) left, (int) top + cells[0].d, (int) w, cells[1].b - cells[0].d);

				g.fillRect((int) left + cells[0].c, (int) top, cells[1].a - cells[0].c, cells[0].d);

				g.fillRect((int) left + cells[0].c, (int) top + cells[1].b, cells[1].a - cells[0].c,
						cells[1].d);
			}

			// The bottom-left corner reuses inner index 0, not index 2.
			g.setColor(innerColors != null ? innerColors[0] != null ? innerColors[0] : ThemeColors.mutedText
					: ThemeColors.mutedText);
			g.fillRect((int) left, (int) top + cells[1].b, cells[0].c, cells[1].d);

			g.setColor(innerColors != null ? innerColors[2] != null ? innerColors[2] : ThemeColors.mutedText
					: ThemeColors.mutedText);
			g.fillRect((int) left + cells[1].a, (int) top + cells[1].b, cells[1].c, cells[1].d);

			break;

		}

	}

}
