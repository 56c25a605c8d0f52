package emo.simpletext.layout;

/**
 * Shared measuring values of the simple-text layout.
 */
public class Layout2 {

	/**
	 * The character style line heights are measured with when no run style is at hand (the
	 * rotated-frame height of RootTextView): the unscaled default style, scale 1. The font metrics
	 * measure the line height from the font alone, as FloatView measures with the default style.
	 */
	public final static CharStyle FONT_SCALE = CharStyle.DEFAULT;
}
