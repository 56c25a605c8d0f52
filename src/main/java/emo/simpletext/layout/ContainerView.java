package emo.simpletext.layout;

import emo.i.i.layout.LayoutView;

/**
 * A view that holds and places lines or other views of a paragraph block: the layout view that
 * the bidi and block layouts fill, size and inset.
 */
public interface ContainerView extends LayoutView {

	/** The inset on one side: 0 top, 1 right, 2 bottom, 3 left. */
	default float getInset(byte side) {
		// choice: the sides are the LayoutView insets, numbered as FloatLayout reads them.
		switch (side) {
		case 0:
			return getTopInset();
		case 1:
			return getRightInset();
		case 2:
			return getBottomInset();
		default:
			return getLeftInset();
		}
	}
}
