package emo.simpletext.fill;

/**
 * A pattern fill of text: the pattern number (see TexturePatterns) and its two colors.
 */
public class PatternFillInfo implements Cloneable {
	public int pattern;
	public com.android.a.a.g foreground;
	public com.android.a.a.g background;

	@Override
	public PatternFillInfo clone() {
		try {
			return (PatternFillInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
