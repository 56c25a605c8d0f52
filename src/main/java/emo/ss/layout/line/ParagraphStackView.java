/*
 * Paragraph view that ParagraphContainerView lays out, sized by its widest or tallest child line
 * plus its positive insets.
 */
package emo.ss.layout.line;

import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.wp.layout.ContainerView;

public class ParagraphStackView extends emo.simpletext.layout.BlockView{ // choice: the twin of BlockView (RootTextView's paragraph child), as ParagraphContainerView lays it out
	
	public ParagraphStackView(Paragraph para) {
		super(para);
	}

	@Override
	public float getPreferredWidth() {
		LayoutView lineView = getChildView();
		float width = 0;
		while (lineView != null) {
			float lineWidth = lineView.getLayoutSpan((byte) 0);
			// Line views (type 1) are measured without their space advance; other children count
			// their full span.
			if (lineView.getType() == 1) {
				LineView line = (LineView) lineView;
				width = Math.max(width, lineWidth - line.getSpaceAdvance());
			} else
				width = Math.max(width, lineWidth);
			lineView = lineView.getNextView();
		}
		float leftInset = getLeftInset();
		// Insets that are zero, negative or NaN count as zero. Example: lines of 40 and 55 with
		// advance 5 give 50, and insets 2 and -1 make 52.
		if (!(leftInset > 0f)) {
			leftInset = 0f;
		}
		width += leftInset;
		float rightInset = getRightInset();
		if (!(rightInset > 0f)) {
			rightInset = 0f;
		}
		width += rightInset;
		return width;
	}

	@Override
	public float getPreferredHeight() {
		LayoutView lineView = getChildView();
		float height = 0f;
		while (lineView != null) {
			// Same measure as getPreferredWidth along the vertical axis: the tallest child,
			// trimmed by space advance for line views, plus the positive top and bottom insets.
			float lineHeight = lineView.getLayoutSpan((byte) 1);
			if (lineView.getType() == 1) {
				LineView line = (LineView) lineView;
				height = Math.max(height, lineHeight - line.getSpaceAdvance());
			} else
				height = Math.max(height, lineHeight);
			lineView = lineView.getNextView();
		}
		float topInset = getTopInset();
		if (!(topInset > 0f))
			topInset = 0f;
		height += topInset;
		float bottomInset = getBottomInset();
		if (!(bottomInset > 0f))
			bottomInset = 0f;
		height += bottomInset;
		return height;
	}
}
