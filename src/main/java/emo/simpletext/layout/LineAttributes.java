package emo.simpletext.layout;

/**
 * The attributes a line of a paragraph is laid out with: how its runs align across and down,
 * the direction of its text, its line spacing and whether trailing spaces count.
 */
public class LineAttributes {

	/** Across the line: 0 left (start), 1 centre, 2 right (end), 3 justified, 4 distributed. */
	public byte alignment;

	/** Down the line: 0 baseline, 1 top, 2 centre, 3 bottom. */
	public byte verticalAlign;

	/** 0 left to right, 1 right to left. */
	public byte textDirection;

	/**
	 * The line spacing: 0 single, 1 one and a half, 2 double, 3 at least lineSpacing, 4 exactly
	 * lineSpacing, 5 lineSpacing times the line height.
	 */
	public byte lineSpacingRule;

	/** The spacing, in points or as a multiple, as lineSpacingRule says. */
	public float lineSpacing;

	/** Whether trailing spaces take room at the end of the line. */
	public boolean keepTrailingSpace;

	public LineAttributes() {
	}

	public LineAttributes(LineAttributes other) {
		alignment = other.alignment;
		verticalAlign = other.verticalAlign;
		textDirection = other.textDirection;
		lineSpacingRule = other.lineSpacingRule;
		lineSpacing = other.lineSpacing;
		keepTrailingSpace = other.keepTrailingSpace;
	}
}
