/*
 * Holds constant tables for formula code: named math constants, function names with argument
 * counts, sizes computed from screen metrics, color tables and two index arrays. Several tables
 * are parallel arrays read with one shared index, so an entry added to one must go at the same
 * position in its partner. Every field is implicitly public, static and final, and the non-literal
 * ones are computed once, when the interface is initialized.
 */
package emo.d.formula;

import com.android.a.a.g;

import emo.commonkit.MeasureUtil;

public interface FormulaConstants {

	/**
	 * Nine rows of nine 0/1 flags: rows 0 to 3 and 8 are all ones, rows 4, 6 and 7 clear columns 6
	 * and 8, and row 5 also clears column 5.
	 */
	public static final byte allowedMask[][] = {
		{1, 1, 1, 1, 1, 1, 1, 1, 1},
		{1, 1, 1, 1, 1, 1, 1, 1, 1},
		{1, 1, 1, 1, 1, 1, 1, 1, 1},
		{1, 1, 1, 1, 1, 1, 1, 1, 1},
		{1, 1, 1, 1, 1, 1, 0, 1, 0},
		{1, 1, 1, 1, 1, 0, 0, 1, 0},
		{1, 1, 1, 1, 1, 1, 0, 1, 0},
		{1, 1, 1, 1, 1, 1, 0, 1, 0},
		{1, 1, 1, 1, 1, 1, 1, 1, 1}
	};

	// predefined tags and symbols
	public static final String constantSymbols[] = { "\u03c0", "e" };
	/**
	 * Parallel with constantSymbols and constantValues: index 0 links the pi symbol, PI and
	 * 3.1415927f, and index 1 links e, E and 2.7182817f, which are Math.PI and Math.E narrowed to
	 * float.
	 */
	public static final String constantNames[] = { "PI", "E" };
	public static final float constantValues[] = { 3.1415927f, 2.7182817f };

	/**
	 * 36 names matched by position with functionArity, so inserting a name anywhere shifts every
	 * later arity.
	 */
	public static final String functionNames[] = {
		"ln", "lg", "log", "exp", "sqrt", "pow", "abs",
		"sin", "cos", "tan", "cot", "sec", "csc",
		"arcsin", "arccos", "arctan", "arctan2", "arccot", "arcsec", "arccsc",
		"sinh", "cosh", "tanh", "coth", "sech", "csch",
		"arcsinh", "arccosh", "arctanh", "arccoth", "arcsech", "arccsch",
		"round", "trunc", "sgn", "#"
	};

	/**
	 * Counts are stored as floats: log, pow and arctan2 take 2, the final "#" holds -1 instead of
	 * a count, and all others take 1.
	 */
	public static final float functionArity[] = {
		1, 1, 2, 1, 1, 2, 1,
		1, 1, 1, 1, 1, 1,
		1, 1, 1, 2, 1, 1, 1,
		1, 1, 1, 1, 1, 1,
		1, 1, 1, 1, 1, 1,
		1, 1, 1, -1
	};

	// sizes
	static final float cellHeight = (float) (MeasureUtil.screenDpi * 7 / 2.54);
	/**
	 * Width and spacing are 117 and 82 points scaled by pixelsPerPoint, and cellHeight is 7 cm in
	 * pixels (at 160 dpi, 160 * 7 / 2.54 ≈ 440.9); all three keep the metrics in effect when the
	 * interface is initialized.
	 */
	static final float cellWidth = MeasureUtil.pixelsPerPoint * 117f;
	static final float cellSpacing = MeasureUtil.pixelsPerPoint * 82f;

	/**
	 * 56 colors given as red, green, blue; some triples repeat (0x99,0x33,0x66 at indexes 1 and
	 * 37), so a color does not map back to a single index.
	 */
	public static final com.android.a.a.g colorPalette[] = new com.android.a.a.g[] {
		new com.android.a.a.g(0x99, 0x99, 0xff),
		new com.android.a.a.g(0x99, 0x33, 0x66),
		new com.android.a.a.g(0xff, 0xff, 0xcc),
		new com.android.a.a.g(0xcc, 0xff, 0xff),
		new com.android.a.a.g(0x66, 0x00, 0x66),
		new com.android.a.a.g(0xff, 0x80, 0x80),
		new com.android.a.a.g(0x00, 0x66, 0xcc),
		new com.android.a.a.g(0xcc, 0xcc, 0xff),
		new com.android.a.a.g(0x00, 0x00, 0x80),
		new com.android.a.a.g(0xff, 0x00, 0xff),
		new com.android.a.a.g(0xff, 0xff, 0x00),
		new com.android.a.a.g(0x00, 0xff, 0xff),
		new com.android.a.a.g(0x80, 0x00, 0x80),
		new com.android.a.a.g(0x80, 0x00, 0x00),
		new com.android.a.a.g(0x00, 0x80, 0x80),
		new com.android.a.a.g(0x00, 0x00, 0xff),
		new com.android.a.a.g(0x00, 0xcc, 0xff),
		new com.android.a.a.g(0xcc, 0xff, 0xff),
		new com.android.a.a.g(0xcc, 0xff, 0xcc),
		new com.android.a.a.g(0xff, 0xff, 0x99),
		new com.android.a.a.g(0x99, 0xcc, 0xff),
		new com.android.a.a.g(0xff, 0x99, 0xcc),
		new com.android.a.a.g(0xcc, 0x99, 0xff),
		new com.android.a.a.g(0xff, 0xcc, 0x99),
		new com.android.a.a.g(0x33, 0x66, 0xff),
		new com.android.a.a.g(0x33, 0xcc, 0xcc),
		new com.android.a.a.g(0x99, 0xcc, 0x00),
		new com.android.a.a.g(0xff, 0xcc, 0x00),
		new com.android.a.a.g(0xff, 0x99, 0x00),
		new com.android.a.a.g(0xff, 0x66, 0x00),
		new com.android.a.a.g(0x66, 0x66, 0x99),
		new com.android.a.a.g(0x96, 0x96, 0x96),
		new com.android.a.a.g(0x00, 0x33, 0x66),
		new com.android.a.a.g(0x33, 0x99, 0x66),
		new com.android.a.a.g(0x00, 0x33, 0x00),
		new com.android.a.a.g(0x33, 0x33, 0x00),
		new com.android.a.a.g(0x99, 0x33, 0x00),
		new com.android.a.a.g(0x99, 0x33, 0x66),
		new com.android.a.a.g(0x33, 0x33, 0x99),
		new com.android.a.a.g(0x33, 0x33, 0x33),
		new com.android.a.a.g(0x00, 0x00, 0x00),
		new com.android.a.a.g(0xff, 0xff, 0xff),
		new com.android.a.a.g(0xff, 0x00, 0x00),
		new com.android.a.a.g(0x00, 0xff, 0x00),
		new com.android.a.a.g(0x00, 0x00, 0xff),
		new com.android.a.a.g(0xff, 0xff, 0x00),
		new com.android.a.a.g(0xff, 0x00, 0xff),
		new com.android.a.a.g(0x00, 0xff, 0xff),
		new com.android.a.a.g(0x80, 0x00, 0x00),
		new com.android.a.a.g(0x00, 0x80, 0x00),
		new com.android.a.a.g(0x00, 0x00, 0x80),
		new com.android.a.a.g(0x80, 0x80, 0x00),
		new com.android.a.a.g(0x80, 0x00, 0x80),
		new com.android.a.a.g(0x00, 0x80, 0x80),
		new com.android.a.a.g(0xc0, 0xc0, 0xc0),
		new com.android.a.a.g(0x80, 0x80, 0x80)
	};

	/**
	 * 21 widths, the first two zero, read by index.
	 */
	static final int columnWidths[] = {
		0, 0, 55, 211, 81, 71, 13, 87, 83, 116, 58, 64, 
		25, 90, 95, 180, 100, 65, 266, 58, 
		66
	};

	/**
	 * 48 heights, so valid indexes run from 0 to 47.
	 */
	static final int rowHeights[] = {
		213, 80, 65, 13, 80, 70, 118, 60, 60, 28, 90, 85, 
		180, 85, 60, 268, 60, 60, 66, 70, 70, 
		331, 70, 63, 238, 60, 60, 19, 70, 70, 
		152, 70, 65, 36, 60, 80, 201, 70, 70, 
		287, 60, 70, 133, 60, 60, 315, 70, 70
	};

	/**
	 * paletteLight, paletteDark and paletteMedium each hold eight entries, so an index from 0 to 7
	 * is valid in all three; at index 1 they hold gray 240, black and white.
	 */
	static final com.android.a.a.g paletteLight[] = new com.android.a.a.g[] {
		new com.android.a.a.g(240, 240, 240),
		new com.android.a.a.g(240, 240, 240),
		new com.android.a.a.g(234, 241, 251),
		new com.android.a.a.g(253, 238, 234),
		new com.android.a.a.g(235, 247, 234),
		new com.android.a.a.g(253, 242, 234),
		new com.android.a.a.g(225, 251, 251),
		new com.android.a.a.g(245, 242, 249)
	};
	static final com.android.a.a.g paletteDark[] = new com.android.a.a.g[] {
		new com.android.a.a.g(207, 207, 207),
		new com.android.a.a.g(0, 0, 0),
		new com.android.a.a.g(33, 91, 165),
		new com.android.a.a.g(127, 47, 25),
		new com.android.a.a.g(47, 102, 41),
		new com.android.a.a.g(165, 85, 16),
		new com.android.a.a.g(15, 102, 102),
		new com.android.a.a.g(68, 41, 102)
	};
	static final com.android.a.a.g paletteMedium[] = new com.android.a.a.g[] {
		new com.android.a.a.g(130, 130, 130),
		new com.android.a.a.g(255, 255, 255),
		new com.android.a.a.g(223, 235, 249),
		new com.android.a.a.g(251, 227, 221),
		new com.android.a.a.g(228, 244, 227),
		new com.android.a.a.g(250, 225, 205),
		new com.android.a.a.g(215, 249, 249),
		new com.android.a.a.g(239, 233, 245)
	};

	/**
	 * Tangent of pi/6 (30 degrees), about 0.57735, computed in double and narrowed to float.
	 */
	static final float tan30 = (float) Math.tan(Math.PI / 6);

	/**
	 * 19 entries with values up to 43, the same length as inverseIndex; 0 and 32 each appear
	 * twice, so the mapping is not one-to-one.
	 */
	public static final int forwardIndex[] = new int[] {
		0, 32, 17, 16, 36, 8, 32, 38, 23, 2, 3, 10, 11, 26, 35, 18, 43, 7, 0
	};

	public static final int inverseIndex[] = new int[] {
		0, 0, 24, 17, 36, 16, 43, 35, 18, 26, 23, 38, 11, 3, 2, 10, 7, 32, 8
	};
}
