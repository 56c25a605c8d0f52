package emo.api.text.view;

import emo.i.i.layout.LayoutView;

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

	/** The kind of root (3 for the text-box roots of a word document and of simple text). */
	int getRootKind();

	/** The nearest ancestor page view of the root, or null when it lies on no page. */
	LayoutView findAncestorView();

	/** True when the root may change its size to fit its content. */
	boolean isResizable();

	/** True when the root's content is locked against editing. */
	boolean isLocked();

	/** The x offset the root's content is painted at (as RootView.setOffset set it). */
	float getOffsetX();

	/** The y offset the root's content is painted at (as RootView.setOffset set it). */
	float getOffsetY();
}
