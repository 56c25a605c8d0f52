/*
 * Lays out a cell's paragraphs as a linked chain of ParagraphStackView children. The `direction`
 * field picks one of three passes. Direction 2 re-lays each paragraph with
 * CellTextLayout.layoutCellVertical and stacks them downward. Direction 1 re-lays with
 * layoutCellHorizontal, places them side by side, then reassigns x from the right. Direction 0
 * only positions and realigns the existing layout. Each pass stores contentWidth and
 * contentHeight, which getRootWidth and getRootHeight return. rebuildChildren recreates the chain
 * from the document, then refreshes layout.
 */
package emo.ss.layout.line;

import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutSettings;
import emo.simpletext.layout.RootTextView;
import emo.simpletext.layout.TextLayoutUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.ss.celleditor.CellTextLayout;

public class ParagraphContainerView extends RootTextView
{
	public ParagraphContainerView(Document2 doc,
			Paragraph rootElement, LayoutView rootView,
			PaintContext paintContext, int axis, boolean ignoreWrap,
			short hAlign, short vAlign)
	{
		super(doc, rootElement, rootView, paintContext, axis, ignoreWrap, hAlign, vAlign);
	}

	@Override
	public synchronized void layoutContent(long start, long end) {
		super.layoutContent(start, end);
	}

	@Override
	protected void layoutChildren(long start, long end, float w, float h) {

		STAttrStyleManager manager = document.getAttributeStyleManager();

		// Bits 6 and 4 are set for both re-layout passes; bit 9 is added below when the relevant
		// alignment is non-zero.
		int flags = 0;
		flags = TextLayoutUtil.setBit(flags, 6, true);
		flags = TextLayoutUtil.setBit(flags, 4, true);
		boolean indentFlag;

		LayoutView lineView = getChildView();
		if (direction == 2) // choice: RootTextView.layoutContent's twin passage: layoutType is its direction, containerSpan/containerHeight its availableWidth/availableHeight, indent its saved alignment, pageAttrs/paraAttrs swapped
		{
			// When indentFlag or disRotate holds, paragraphs are laid out with alignment 0.
			// disRotate needs a non-ignored angle that stays non-zero at three decimals; for
			// example, an angle of 0.0004 truncates to 0 and counts as unrotated.
			indentFlag = (getHorizontalAlign() == 2) || (horizontalAlign == 1);
			boolean disRotate = !ignoreAngle && ((int) (angle * 1000.0) != 0);

			flags = TextLayoutUtil.setBit(flags, 9, getHorizontalAlign() != 0);
			// The remaining width starts unbounded and shrinks by each paragraph's span.
			float width = Float.MAX_VALUE;
			float maxWidth = 0;

			float height = 0;
			float maxHeight = 0;

			while (lineView != null)
			{
				// Old line views are dropped before re-layout; the loop stops at the first view
				// without a paragraph.
				lineView.deleteChild(lineView.getChildView() , true);
				Paragraph p = lineView.getElement();
				if (p == null)
					break;

				lineView.setLocation(0 , height);
				manager.fillParaAttrForView(p, paraAttrs);
				// The original alignment is kept in this.alignment so it can be restored before the
				// alignment pass after being zeroed for the layout call.
				this.alignment = paraAttrs.alignment;
				if (indentFlag || disRotate)
					paraAttrs.alignment = 0;
				CellTextLayout.layoutCellVertical(document, paintAttrs, pageAttrs, paraAttrs, paintContext, p, (ParagraphStackView) lineView, 0, height, w, width, flags);
				float span = lineView.getLayoutSpan((byte) 1);
				// Type 3 views are measured with the alignment-aware overload; others by their
				// widest line.
				float lineContentWidth = lineView.getType() == 3 ? ((ParagraphStackView) lineView).getPreferredWidth(paraAttrs, getHorizontalAlign() == 2, fitContent)
						: ((ParagraphStackView) lineView).getPreferredWidth();
				// For horizontal align 1 without rotation, the saved alignment is restored, lines
				// are realigned across availableWidth, and the width is re-measured.
				if (!disRotate && (getHorizontalAlign() == 1)) {
					paraAttrs.alignment = alignment;
					applyChildSpan(document, paraAttrs, lineView, availableWidth,
							(short) 2);
					lineContentWidth = ((ParagraphStackView) lineView).getPreferredWidth();
				}

				// height positions the next paragraph, while maxHeight totals the spans;
				// contentWidth is the widest paragraph.
				height += span;
				maxHeight += span;
				maxWidth = Math.max(maxWidth, lineContentWidth);
				width -= span;
				lineView.setInvalidate(false);
				lineView = lineView.getNextView();
			}
			contentHeight = maxHeight;
			contentWidth = maxWidth;
		}
		else if (direction == 1)
		{
			// Mirrors the pass above with the axes swapped: spans add along x and the tallest
			// paragraph sets contentHeight.
			indentFlag = (getVerticalAlign() == 2) || (getVerticalAlign() == 1);
			flags = TextLayoutUtil.setBit(flags, 9, getVerticalAlign() != 0);
			float height = Float.MAX_VALUE;
			float maxHeight = 0;

			float width = 0;
			float maxWidth = 0;
			while (lineView != null)
			{
				lineView.deleteChild(lineView.getChildView(), true);
				Paragraph p = lineView.getElement();
				if (p == null)
					break;
				lineView.setLocation(width , 0);
				manager.fillParaAttrForView(p, paraAttrs);
				this.alignment = paraAttrs.alignment;
				if (indentFlag)
					paraAttrs.alignment = 0;
				CellTextLayout.layoutCellHorizontal(document, paintAttrs, pageAttrs, paraAttrs, paintContext, p, (ParagraphStackView) lineView, width, 0, height, h, flags);
				float lineContentHeight = lineView.getType() == 3 ? ((ParagraphStackView) lineView).getPreferredHeight(paraAttrs, getVerticalAlign() == 2)
						: ((ParagraphStackView) lineView).getPreferredHeight();
				float span = lineView.getLayoutSpan((byte) 0);
				if (getVerticalAlign() == 1) {
					paraAttrs.alignment = alignment;
					applyChildSpan(document, paraAttrs, lineView, availableHeight, (short) 1);
					lineContentHeight = ((ParagraphStackView) lineView).getPreferredHeight();
				}
				width += span;
				height -= span;
				maxWidth += span;
				maxHeight = Math.max(maxHeight, lineContentHeight);
				lineView.setInvalidate(false);
				lineView = lineView.getNextView();
			}
			contentHeight = maxHeight;
			contentWidth = maxWidth;
			lineView = getChildView();
			// Second pass, right to left: refPos starts at availableWidth, or at the total width
			// when horizontal align is 2. Each paragraph sits at refPos minus its span plus its
			// left inset. Example: available 100 with spans 30 and 20 puts x at 70 and 50, plus
			// insets.
			float refPos = getHorizontalAlign() != 2 ? availableWidth
					: maxWidth;

			while (lineView != null) {
				refPos -= lineView.getLayoutSpan((byte) 0);
				lineView.setX(refPos + lineView.getLeftInset());
				lineView = lineView.getNextView();
			}
		}
		else if (direction == 0)
		{
			// No line views are deleted and no cell layout runs; existing spans are positioned
			// side by side, with the tallest setting contentHeight.
			float x = 0f, width = 0f, height = 0f;

			while (lineView != null)
			{
				Paragraph p = lineView.getElement();
				if (p == null)
					break;

				lineView.setLocation(x , 0);
				manager.fillParaAttrForView(p, paraAttrs);
				this.alignment = paraAttrs.alignment;
				float lineContentHeight = lineView.getLayoutSpan((byte) 1);
				float lineContentWidth = lineView.getLayoutSpan((byte) 0);
				applyChildSpan(document, paraAttrs, lineView, availableWidth, (short) 2);
				x += lineContentWidth;
				width += lineContentWidth;
				height = Math.max(height, lineContentHeight);
				lineView.setInvalidate(false);
				lineView = lineView.getNextView();
			}

			contentWidth = width;
			contentHeight = height;
		}
	}

	@Override
	protected void applyChildSpan(Document2 doc, LayoutSettings paraAttrs, // choice: RootTextView.applyChildSpan's parameter type, which this @Override names
			LayoutView paragaphView, float containerSpan, short defHoriAlign) {
		LayoutView lineView = paragaphView
				.getChildView();
		boolean inset = paragaphView.getStartOffset(doc) == paragaphView
				.getElemStart(doc);
		while (lineView != null) {
			((LineView) lineView).layoutLineWithAlign(paintAttrs, pageAttrs, paraAttrs, containerSpan - 0f,
					defHoriAlign);
			lineView = lineView.getNextView();
			if (inset)
				inset = false;
		}
	}

	@Override
	public void rebuildChildren(boolean deepRefresh) {
		LayoutView child = getChildView();
		while (child != null) {
			LayoutView childView = child.getNextView();
			child.close();
			child = childView;
		}
		LayoutView prevView = null;
		setChildView(null);
		contentWidth = 0f;
		contentHeight = 0f;
		LayoutView headParaRoot = this;
		int paraCount = document.getParagraphCount0(element.getStartOffset(document));
		long paraStart = element.getStartOffset(document);

		for (int i = 0; i < paraCount; ++i) {
			Paragraph para = document.getParagraph0(paraStart, i);
			LayoutView paraView = new ParagraphStackView(para);
			paraView.setDirection((short) 2);

			if (prevView == null)
				setChildView(paraView);
			else {
				prevView.setNextView(paraView);
				paraView.setPreView(prevView);
			}
			paraView.setParent(headParaRoot);
			paraView.setInvalidate(true);
			prevView = paraView;
		}

		refreshLayout(deepRefresh);
	}

	@Override
	public float getRootWidth() // choice: RootView2.getRootWidth, which this @Override names (the cell text has no extra 1.0F)
	{
		// Measured size from the last layoutChildren pass, or 0 right after rebuildChildren.
		return contentWidth;
	}

	@Override
	public float getRootHeight() // choice: RootView2.getRootHeight, as getRootWidth
	{
		return contentHeight;
	}
}
