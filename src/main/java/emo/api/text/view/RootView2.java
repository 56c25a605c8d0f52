package emo.api.text.view;

/**
 * The root of a text layout (of a text box, a chart label, a word document) as the code that sizes
 * and turns the box sees it.
 */
public interface RootView2 {

	/** True once the layout is done and the sizes below are known. */
	boolean isReady();

	/** Width the laid-out content takes. */
	float getRootWidth();

	/** Height the laid-out content takes. */
	float getRootHeight();

	/** Width that the content needs to fit without breaking lines. */
	float getFitWidth();

	/** True when the text runs horizontally (not vertically). */
	boolean isHorizontal();

	/** Turns the text by the angle, in radians. */
	void setRotation(double radians);
}
