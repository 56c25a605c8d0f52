package emo.wp.layout;

import emo.i.i.layout.LayoutView;

/**
 * A view that holds laid out paragraphs between margins (a page): its margins, the top and
 * bottom of its content area, the blocks at its left and right, and the clip of its content.
 */
public interface OffsetAware extends LayoutView {

	float getLeftMargin();

	float getRightMargin();

	float getTopMargin();

	float getBottomMargin();

	/** The top of the content area. */
	float getContentTop();

	/** The bottom of the content area. */
	float getContentBottom();

	/** The block laid out at the left (first) side, or null. */
	BlockView getLeftBox();

	/** The block laid out at the right (second) side, or null. */
	BlockView getRightBox();

	/** Whether the content is clipped at getClipHeight below getTopOffset. */
	default boolean isClipped() {
		return false;
	}

	default float getClipHeight() {
		return getHeight();
	}

	default float getTopOffset() {
		return 0f;
	}
}
