package emo.simpletext.layout;

import emo.i.i.layout.LayoutView;

/**
 * A paragraph view of the simple-text layout (view type 51): the parent of text runs that keeps
 * extra space at its end, which the run decorations (underline) must not reach into.
 */
public interface ParagraphView extends LayoutView {

	/** The extra space the paragraph keeps beyond its laid-out content. */
	public float getExtraSpace();
}
