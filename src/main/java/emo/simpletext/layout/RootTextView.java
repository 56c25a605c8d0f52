/*
 * Lays out and paints the paragraphs of one text element, with one BlockView per paragraph, inside
 * a page box whose size and margins come from the style manager's page attributes, and maps
 * between document offsets and view coordinates. The constructor calls rebuildChildren, which
 * builds the child chain and calls refreshLayout; that reads the document and page attributes,
 * picks the layout direction and the available size, and, when asked, runs relayoutAll.
 * relayoutAll calls layoutContent, which runs layoutChildren and then fillChildSizes,
 * layoutRotated and alignChildren. Edits arrive through handleEdit, which rebuilds children or
 * re-reads page attributes, or through changedUpdate, which re-runs the layout. paintContent,
 * modelToBounds, viewToModel and getNextVisualPosition all rely on the textX/textY and offset
 * state that the last layout left. The shared attribute holders (paintAttrs, pageAttrs, paraAttrs)
 * are reused scratch objects, and most entry points synchronize on this view.
 */
package emo.simpletext.layout;

import android.graphics.Canvas;

import com.android.a.a.d_2;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutEngine;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.RootView;
import emo.api.text.view.RootView2;
import emo.i.i.layout.ViewBounds;
import emo.i.i.layout.ErrorPainter;
import app.table.action.ViewMarker;
import emo.commonkit.FillAttrKit;
import emo.commonkit.font.ColorFontPainter;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontGraphics;
import app.doors.AttributeTable;
import emo.simpletext.model.ElementChange;
import emo.simpletext.model.STAttrStyleManager;

public class RootTextView extends BaseElement implements LayoutEngine, RootView, RootView2 {
	/**
	 * Page background paint built by fillBackground; paintContent draws it only when shapeType is
	 * 7 and the text is not drawn rotated.
	 */
	private com.android.a.a.aa backgroundFill;
	/**
	 * The extent left by the last layoutContent: the laid-out width when direction is 2, otherwise
	 * the height; getFitWidth returns it.
	 */
	private float layoutExtent;
	/**
	 * Extra shift set by setOffset and reset to zero at the start of every layoutContent, so it
	 * must be set after layout; paint and modelToBounds add it and viewToModel subtracts it.
	 */
	private float offsetX;
	private float offsetY;
	/**
	 * Passed to the FontGraphics used for painting; any nonzero value makes paintContent wrap the
	 * graphics in a fresh ColorFontPainter.
	 */
	private int showType;
	/**
	 * Single flag answered by both isAutoLayout and isReady.
	 */
	private boolean pendingUpdate;
	/**
	 * Fill effect index found by fillBackground; stays -2 until a positive document fill id is
	 * read.
	 */
	private int fillType;
	/**
	 * Start at Float.MAX_VALUE; layoutContent reads them only when the matching alignment code is
	 * 1 or 2.
	 */
	private float maxWidth;
	private float maxHeight;
	/**
	 * When true, layoutRotated, calcRotatedHeight and paintContent take the unrotated path
	 * whatever the angle.
	 */
	private boolean fixedLayout;
	/**
	 * Alignment codes read through getVerticalAlign and getHorizontalAlign: 0 uses the page's
	 * available size, 1 the maximum size less insets, and 2 the maximum size later narrowed to the
	 * content.
	 */
	private short verticalAlign;
	protected Document2 document;
	protected PaintContext paintContext;
	/**
	 * Passed to fillPageAttrForView to choose page attributes; the value 7 also enables the
	 * background fill in paintContent.
	 */
	private int shapeType;
	/**
	 * Text origin placed by layoutRotated for rotated text; paint translates by it, modelToBounds
	 * adds it and viewToModel subtracts it.
	 */
	private float textX;
	private float textY;
	/**
	 * When true, layoutChildren and fillChildSizes treat the text as unrotated and keep paragraph
	 * alignment; layoutRotated and calcRotatedHeight still use the angle.
	 */
	protected boolean ignoreAngle;
	private boolean autoFit;
	/** The last change handleEdit took in (setAttachment), as FlowRootView keeps it in its model object. */
	private Object attachment;
	/**
	 * Passed to BlockView.getPreferredWidth when measuring horizontal paragraphs.
	 */
	protected boolean fitContent;
	/**
	 * Size of the laid-out content. layoutChildren sums it from the paragraphs, layoutRotated
	 * replaces it with the rotated bounding box, and getRootWidth/getRootHeight report it.
	 */
	protected float contentWidth;
	protected float contentHeight;
	/** Width and height inside the page margins (paper size less the margins). */
	protected float availableWidth;
	protected float availableHeight;
	/**
	 * Rotation in radians; every test compares (int) (angle * 1000), so angles smaller than 0.001
	 * in size count as no rotation.
	 */
	protected double angle;
	protected short horizontalAlign;
	/**
	 * The original alignment of the last paragraph laid out, saved before layoutChildren overrides
	 * paraAttrs.alignment; layoutRotated aligns the rotated block with it.
	 */
	protected byte alignment;
	/**
	 * Document-level settings (paintAttrs), page settings (pageAttrs) and a per-paragraph scratch
	 * holder (paraAttrs) that every fillParaAttrForView call overwrites, so its values only hold
	 * until the next paragraph is read.
	 */
	protected LayoutConfig paintAttrs;
	protected RunStyle pageAttrs;
	protected LayoutSettings paraAttrs;

	public RootTextView(Document2 doc, Paragraph elem, LayoutView parent,
			PaintContext context, int type, boolean rebuild, short horizontalAlign, short verticalAlign) {
		// The fields are set before rebuildChildren because rebuildChildren and refreshLayout read
		// document, element, shapeType and the three attribute holders.
		this.fillType = -2;
		this.maxWidth = 3.4028235E38f;
		this.maxHeight = 3.4028235E38f;
		this.autoFit = true;
		this.textX = 0.0f;
		this.textY = 0.0f;
		this.document = doc;
		this.element = elem;
		this.paintContext = context;
		this.shapeType = type;
		this.horizontalAlign = horizontalAlign;
		this.verticalAlign = verticalAlign;
		setParent(parent);
		this.paintAttrs = new LayoutConfig();
		this.pageAttrs = new RunStyle();
		this.paraAttrs = new LayoutSettings();
		// With rebuild true the full layout runs inside the constructor; with false only the
		// children and page metrics are prepared.
		rebuildChildren(rebuild);
	}

	/**
	 * isResizable answers true in this class, so the stored code is returned as is; a zero code
	 * always stays zero.
	 */
	public short getHorizontalAlign() {
		return ((this.horizontalAlign != 0) && isResizable()) ? this.horizontalAlign : (short) 0;
	}

	public short getVerticalAlign() {
		return ((this.verticalAlign != 0) && isResizable()) ? this.verticalAlign : (short) 0;
	}

	/**
	 * Finds the child paragraph for pos, moves pos onto a position that child (or the next one)
	 * really holds, asks it for bounds and shifts them by the text origin and offset.
	 */
	public ViewBounds modelToBounds(long pos, boolean backward,
			com.android.a.a.d.n.b hint, ViewBounds bounds) {
		LayoutView childView = getViewByPosition(pos, backward);
		// A type-4 child that already contains pos is used as is; any other child has pos clamped
		// into it. For example, with a child covering 10..20, pos 20 with backward false moves to
		// the next child's start with forward bias, while pos 5 snaps to 10.
		if ((childView != null)
				&& (!((childView.getType() == 4) && (childView
						.containPosition(pos, backward))))) {
			long startOffset = childView.getStartOffset(this.document);
			if (pos < startOffset) {
				pos = startOffset;
				backward = false;
			} else {
				long endOffset = childView.getEndOffset(this.document);
				if ((pos > endOffset) || ((pos == endOffset) && (!backward))) {
					childView = childView.getNextView();
					if (childView != null) {
						pos = childView.getStartOffset(this.document);
						backward = false;
					}
				}
			}
		}
		ViewBounds viewBounds = null;
		if (childView != null) {
			viewBounds = childView.modelToView(pos, backward, bounds);
		}
		// When no child matches or the child gives no bounds, the caller's bounds object (or a new
		// empty one) is returned without any shift.
		if (viewBounds == null) {
			return bounds == null ? new ViewBounds() : bounds;
		}
		viewBounds.x += this.textX + this.offsetX; // choice: the origin is the text origin that paint translates by (textX, textY)
		viewBounds.y += this.textY + this.offsetY;
		return viewBounds;
	}

	/**
	 * Dispatches on the parent's type and always returns null; changedUpdate passes this view,
	 * whose type is 49, so that route ends in layoutContent for the whole text.
	 */
	@Override
	public LayoutView createLayout(float f1, float f2, float f3, float f4,
			long startOffset, long endOffset, LayoutView parentView) {
		synchronized (this) {
			switch (parentView.getType()) {
			case 3:
				layoutChild(f1, f2, f3, f4, parentView);
				break;
			case 49:
				layoutContent(startOffset, endOffset);
				break;
			}

			return null;
		}
	}

	/**
	 * Walks index steps along the child chain; offset is not used. Index 0 gives the first child,
	 * index 2 the third, and an index past the end gives null.
	 */
	@Override
	public LayoutView getViewAt(int index, long offset) {
		LayoutView childView = getChildView();
		int i = 0;
		while (childView != null) {
			if (i++ >= index) {
				break;
			}
			childView = childView.getNextView();
		}
		return childView;
	}

	@Override
	public LayoutView getViewByOffset(long offset) {
		return getViewByPosition(offset, false);
	}

	@Override
	public LayoutView getViewByPosition(long offset, boolean upStream) {
		return findChildAt(this.document, offset, upStream);
	}

	@Override
	public void setRotation(double rotAngle) {
		this.angle = rotAngle;
	}

	public void setMaxWidth(float maxWidth) {
		// Only read by layoutContent when the horizontal alignment code is 1 or 2.
		this.maxWidth = maxWidth;
	}

	@Override
	public void setDocumentSize(float w, float h) { // choice: (w, h) read as the document size
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	/**
	 * Picks the logical box, lays out every paragraph, then rotates or aligns the result;
	 * synchronized with painting and editing.
	 */
	public synchronized void layoutContent(long startOffset, long endOffset) {
		float width;
		// Code 0 uses calcRotatedHeight, which returns availableWidth for unrotated text; code 1
		// uses maxWidth less the insets, for example 200 - 10 - 10 = 180; any other code uses
		// maxWidth.
		if (getHorizontalAlign() == 0)
			width = calcRotatedHeight(this.document);
		else if (getHorizontalAlign() == 1)
			width = this.maxWidth - this.leftInset - this.rightInset;
		else {
			width = this.maxWidth;
		}
		float height;
		if (getVerticalAlign() == 0)
			height = this.availableHeight;
		else if (getVerticalAlign() == 1)
			height = this.maxHeight - this.topInset - this.bottomInset;
		else {
			height = this.maxHeight;
		}
		this.offsetY = (this.offsetX = 0.0f);
		// An empty box is skipped only when a side follows the page (code 0); the children then
		// keep their previous layout and offsets stay zero.
		if (((width <= 0.0f) || (height <= 0.0f))
				&& ((getHorizontalAlign() == 0) || (getVerticalAlign() == 0))) {
			return;
		}
		// The offsets are not used by layoutChildren; every paragraph is laid out.
		layoutChildren(startOffset, endOffset, width, height);
		// For horizontal text with code 2 the width shrinks to the widest paragraph and each block
		// is resized; with a nonzero vertical anchor the height used for alignment becomes the
		// content height (code 2) or the available height.
		if (this.direction == 2) {
			if (getHorizontalAlign() == 2) {
				width = Math.min(this.contentWidth, width);
				fillChildSizes(width, height);
			}
			if (this.pageAttrs.verticalAnchor != 0)
				height = getVerticalAlign() == 2 ? this.contentHeight : this.availableHeight;
		} else if ((this.direction == 1) || (this.direction == 0)) {
			if (getVerticalAlign() == 2) {
				height = Math.min(this.contentHeight, height);
				fillChildSizes(width, height);
			}
			if (this.pageAttrs.verticalAnchor != 0)
				width = getHorizontalAlign() == 2 ? this.contentWidth : this.availableWidth;
		}
		// layoutRotated either places rotated text or, for unrotated text, calls alignChildren
		// with these sizes.
		layoutRotated(width, height, this.direction);
		this.layoutExtent = (this.direction != 2 ? height : width);
	}

	/**
	 * Lays out each paragraph along the flow given by direction and records the content size;
	 * option bits 6 and 4 are always set and bit 9 follows a nonzero alignment code.
	 */
	protected void layoutChildren(long startOffset, long endOffset, float logicWidth,
			float logicHeight) {
		STAttrStyleManager styleManager = this.document.getAttributeStyleManager();
		int opts = TextLayoutUtil.setBit(0, 6, true);
		opts = TextLayoutUtil.setBit(opts, 4, true);
		LayoutView childView = getChildView();
		// Direction 2 stacks paragraphs top to bottom. For example, blocks 20 and 30 high with
		// preferred widths 100 and 80 end at y 0 and 20, giving contentHeight 50 and contentWidth
		// 100.
		if (this.direction == 2) {
			// Shrinking or fixed-width boxes and rotated text lay lines out left-aligned first, so
			// the preferred width measures the bare text.
			boolean forceLeft = (getHorizontalAlign() == 2) || (this.horizontalAlign == 1);
			boolean rotated = !this.ignoreAngle && ((int) (this.angle * 1000.0D) != 0);
			int flags = TextLayoutUtil.setBit(opts, 9, getHorizontalAlign() != 0);
			float heightSum = 0.0F;
			float widestLine = 0.0F;
			float y = 0.0F;
			// Space left for the following blocks; it starts unbounded and drops by each block's
			// height.
			float remaining = 3.4028235E+38F;
			for (; childView != null; childView = childView.getNextView()) {
				// Existing lines are removed before the paragraph is laid out again from scratch.
				childView.deleteChild(childView.getChildView(), true);
				Paragraph paragraph = childView.getElement();
				// The first child without a paragraph ends the pass; later children keep their old
				// layout.
				if (paragraph == null)
					break;
				childView.setLocation(0.0F, y);
				// paraAttrs is overwritten here, so the original alignment is saved in
				// this.alignment before it is forced to 0.
				styleManager.fillParaAttrForView(paragraph, this.paraAttrs);
				this.alignment = this.paraAttrs.alignment;
				if ((forceLeft) || (rotated)) {
					this.paraAttrs.alignment = 0;
				}
				BlockView block = (BlockView) childView;
				BidiLayout.layoutBlockHorizontal(this.document, this.paintAttrs, this.pageAttrs,
						this.paraAttrs, this.paintContext, paragraph,
						block, 0.0F, y, logicWidth, remaining, flags);
				float spanH = childView.getLayoutSpan((byte) 1);
				float preferredWidth;
				if (childView.getType() == 3) {
					preferredWidth = block.getPreferredWidth(this.paraAttrs,
							getHorizontalAlign() == 2, this.fitContent);
				} else
					preferredWidth = block.getPreferredWidth();
				// With code 1 and no rotation the lines are re-laid with the paragraph's own
				// alignment across availableWidth, and the preferred width is measured again from
				// that result.
				if ((!rotated) && (getHorizontalAlign() == 1)) {
					this.paraAttrs.alignment = this.alignment;
					applyChildSpan(this.document, this.paraAttrs, childView,
							this.availableWidth, (short) 2);
					preferredWidth = block.getPreferredWidth();
				}
				y += spanH;
				heightSum += spanH;
				widestLine = Math.max(widestLine, preferredWidth);
				remaining -= spanH;

				childView.setInvalidate(false);
			}
			this.contentHeight = heightSum;
			this.contentWidth = widestLine;
		} else if (this.direction == 1) {
			// Direction 1 puts paragraphs side by side, each laid out vertically; the width is
			// summed and the height is the tallest paragraph.
			boolean forceTop = (getVerticalAlign() == 2) || (getVerticalAlign() == 1);
			int flags = TextLayoutUtil.setBit(opts, 9, getVerticalAlign() != 0);
			float remaining = 3.4028235E+38F;
			float x = 0.0F;
			float widthSum = 0.0F;
			float tallestLine = 0.0F;
			for (; childView != null; childView = childView.getNextView()) {
				childView.deleteChild(childView.getChildView(), true);
				Paragraph paragraph = childView.getElement();
				if (paragraph == null)
					break;
				childView.setLocation(x, 0.0F);
				styleManager.fillParaAttrForView(paragraph, this.paraAttrs);
				this.alignment = this.paraAttrs.alignment;
				if (forceTop) {
					this.paraAttrs.alignment = 0;
				}
				BlockView block = (BlockView) childView;
				BidiLayout.layoutBlockVertical(this.document, this.paintAttrs, this.pageAttrs,
						this.paraAttrs, this.paintContext, paragraph,
						block, x, 0.0F, remaining, logicHeight, flags);
				float preferredHeight;
				if (childView.getType() == 3) {
					preferredHeight = block.getPreferredHeight(this.paraAttrs,
							getVerticalAlign() == 2);
				} else
					preferredHeight = block.getPreferredHeight();
				float spanW = childView.getLayoutSpan((byte) 0);
				// Mirrors the horizontal code-1 case, re-laying lines with the real alignment
				// along availableHeight.
				if (getVerticalAlign() == 1) {
					this.paraAttrs.alignment = this.alignment;
					applyChildSpan(this.document, this.paraAttrs, childView,
							this.availableHeight, (short) 1);
					preferredHeight = block.getPreferredHeight();
				}
				x += spanW;
				remaining -= spanW;
				widthSum += spanW;
				tallestLine = Math.max(tallestLine, preferredHeight);

				childView.setInvalidate(false);
			}
			this.contentHeight = tallestLine;
			this.contentWidth = widthSum;
			childView = getChildView();

			// vertical text runs from right to left
			float right = widthSum;
			// A second pass places the paragraphs from the right edge leftward. For example, with
			// availableWidth 100 and spans 30 and 20, the first starts at leftInset + 70 and the
			// second at leftInset + 50; with code 2 the edge is the content width.
			if (getHorizontalAlign() != 2) {
				right = this.availableWidth;
			}
			for (; childView != null; childView = childView.getNextView()) {
				right -= childView.getLayoutSpan((byte) 0);

				childView.setX(childView.getLeftInset() + right);
			}
		} else if (this.direction == 0) {
			// Direction 0 keeps the existing lines, only re-lays them along availableWidth and
			// places paragraphs left to right using their current spans.
			float x = 0.0F;
			float widthSum = 0.0F;
			float tallestLine = 0.0F;
			for (; childView != null; childView = childView.getNextView()) {
				Paragraph paragraph = childView.getElement();
				if (paragraph == null) {
					break;
				}
				childView.setLocation(x, 0.0F);
				styleManager.fillParaAttrForView(paragraph, this.paraAttrs);
				this.alignment = this.paraAttrs.alignment;

				float spanH = childView.getLayoutSpan((byte) 1);
				float spanW = childView.getLayoutSpan((byte) 0);
				applyChildSpan(this.document, this.paraAttrs, childView, this.availableWidth,
						(short) 2);

				x += spanW;
				widthSum += spanW;
				tallestLine = Math.max(tallestLine, spanH);
				
				childView.setInvalidate(false);
			}
			this.contentHeight = tallestLine;
			this.contentWidth = widthSum;
		}
	}

	private void layoutChild(float x, float y, float logicWidth,
			float logicHeight, LayoutView child) {
	}

	@Override
	public synchronized void handleEdit(DocumentEvent e) {
		// Change types 32, 64 and 2048 are ignored here and in changedUpdate.
		if ((e.getChangeType() != 32) && (e.getChangeType() != 64) && (e.getChangeType() != 2048)) {
			// The last event handled is kept as the attachment, so delivering the same event again
			// does nothing.
			if (e.equals(getModelObject())) {
				return;
			}
			// Stored before any work so that a repeat delivery of the same event is skipped even
			// if this one returns early.
			setAttachment((Object) e);
			Document2 doc = getDocument();
			ElementChange change = e.getElementChange();
			if (change != null) {
				// prepare runs before the removed and added arrays are read.
				change.prepare();
				long offset = e.getOffset();
				try {
					// stop when the offset no longer maps to a paragraph
					doc.getIterator(offset).getStartParaIndex(offset);
				} catch (Exception ex) {
					// When the offset no longer resolves, the attribute changes below are skipped
					// as well.
					return;
				}
				Paragraph[] removed = change.getRemovedElements();
				Paragraph[] added = change.getAddedElements();
				// The children are rebuilt without a full relayout, and only when paragraphs were
				// added or removed; plain text edits keep the current chain.
				if ((removed.length > 0) || (added.length > 0)) {
					rebuildChildren(false);
				}
			}
			// Runs even when the event carries no element change, so pure attribute events still
			// refresh page metrics.
			applyAttrChange(e);
		}
	}

	@Override
	public synchronized void onDocumentChange(Document2 doc) {
		// Another document rebuilds and relays out the views from this.document, the field that
		// setDocument sets.
		if (doc == this.document) {
			return;
		}
		rebuildChildren(true);
	}

	public synchronized void paintContent(Canvas canvas, com.android.a.a.p g,
			PaintContext pc, float x, float y, float z) {
		// The content origin is shifted by the offset set through setOffset.
		float tx = x + this.offsetX;
		float ty = y + this.offsetY;
		PaintContext ps = this.paintContext;
		// True when gl is made here and must be disposed after painting; a FontGraphics passed in
		// is used directly and left open.
		boolean local = true;
		FontGraphics gl;
		// A nonzero showType always gets a new ColorFontPainter, keeping the color of g when g
		// already is one.
		if (this.showType != 0) {
			com.android.a.a.g color = null;
			if ((g instanceof ColorFontPainter)) {
				color = ((ColorFontPainter) g).getColor();
			}
			gl = ColorFontPainter.create((com.android.a.a.q) g, color);
			gl.setShowType(this.showType);
		} else {
			if ((g instanceof ColorFontPainter)) {
				com.android.a.a.g color = ((ColorFontPainter) g).getColor();
				gl = ColorFontPainter.create((com.android.a.a.q) g, color);
			} else if ((g instanceof FontGraphics)) {
				local = false;
				gl = (FontGraphics) g;
			} else {
				gl = FontGraphics.createGraphics((com.android.a.a.q) g);
			}
			gl.setShowType(this.showType);
		}
		gl.setShowFormatMark(false, false, false);

		Object state = d_2.a(gl);

		com.android.a.a.ae clip = gl.getClipBounds();
		// Unrotated (or fixed) text paints the background over the available area plus insets, one
		// unit wider, then lets the base class paint the children at (tx, ty).
		if ((this.fixedLayout) || (this.angle == 0.0D)) {
			if ((this.backgroundFill != null) && (this.shapeType == 7)) {
				TextLayoutUtil.fillBackground(gl, tx, ty, this.availableWidth
						+ this.leftInset + this.rightInset + 1.0F,
						this.availableHeight + this.topInset + this.bottomInset,
						z, this, this.backgroundFill);
			}
			super.paint(canvas, gl, ps, tx, ty, z);
		} else {
			// Rotated text saves the transform, moves to the text origin scaled by z, rotates by
			// -angle and paints each child at the origin; the saved transform is restored
			// afterwards, so later painting is not rotated.
			com.android.a.a.d.a matrix = gl.getTransform();
			gl.translate((this.textX + tx) * z, (this.textY + ty) * z);

			gl.rotate(-this.angle);
			com.android.a.a.ae rectClip = new com.android.a.a.ae(clip);
			rectClip.a = (int) (rectClip.a - tx * z);
			rectClip.b = (int) (rectClip.b - ty * z);
			
			for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
				child.paint(canvas, gl, ps, 0.0F, 0.0F, z);
			}
			gl.setTransform(matrix);
		}
		d_2.a(g, state);
		if (local) {
			gl.dispose();
		}
	}

	/**
	 * Applies the attribute side of an edit according to the event flag bits; it does not re-run
	 * the layout itself.
	 */
	private void applyAttrChange(DocumentEvent e) {
		Document2 doc = getDocument();
		int type = e.getFlags();
		STAttrStyleManager manager = doc.getAttributeStyleManager();
		if ((type & 0x100000) != 0) {
			initAttrs(doc, this.paintAttrs);
		}
		// Any of these three bits re-reads the page attributes and recomputes the available size,
		// insets, location, direction and background. For example, paper 600 wide with margins 50
		// and 40 gives availableWidth 510.
		if (((type & 0x40000) != 0) || ((type & 0x20000) != 0)
				|| ((type & 0x80000) != 0)) {
			manager.fillPageAttrForView(this.paintAttrs.attrContext, this.shapeType,
					this.element, this.pageAttrs);
			clearState();
			this.availableWidth = (this.pageAttrs.paperWidth - this.pageAttrs.leftMargin - this.pageAttrs.rightMargin);

			this.availableHeight = (this.pageAttrs.paperHeight - this.pageAttrs.aboveMargin - this.pageAttrs.belowMargin);

			setInsets(this.pageAttrs.leftMargin, this.pageAttrs.rightMargin,
					this.pageAttrs.aboveMargin, this.pageAttrs.belowMargin);
			setLocation(this.pageAttrs.leftMargin, this.pageAttrs.aboveMargin);
			// Text directions 0 and 4 map to 2, 1, 3 and 5 map to 1, and 2 maps to 0; any other
			// value leaves direction unchanged. refreshLayout uses the same mapping.
			if ((this.pageAttrs.textDirection == 0) || (this.pageAttrs.textDirection == 4))
				this.direction = 2;
			else if ((this.pageAttrs.textDirection == 1)
					|| (this.pageAttrs.textDirection == 3)
					|| (this.pageAttrs.textDirection == 5))
				this.direction = 1;
			else if (this.pageAttrs.textDirection == 2) {
				this.direction = 0;
			}
			fillBackground(doc, false);
		}
	}

	private void clearState() {
	}

	/**
	 * Resizes every block to the new logical size less its paragraph indents and, when not
	 * rotated, re-lays its lines. For example, logicWidth 300 with indents 20 and 10 gives 270.
	 */
	private void fillChildSizes(float logicWidth, float logicHeight) {
		boolean rotated = !this.ignoreAngle && ((int) (this.angle * 1000.0D) != 0);
		STAttrStyleManager manager = this.document.getAttributeStyleManager();
		LayoutView child = getChildView();
		float widthValue;
		if (this.direction == 2) {
			while (child != null) {
				Paragraph para = child.getElement();
				// Only the horizontal branch reads the paragraph attributes with the document's
				// attrContext.
				manager.fillParaAttrForView(this.paintAttrs.attrContext, para, this.paraAttrs);
				widthValue = logicWidth - this.paraAttrs.leftIndent
						- this.paraAttrs.rightIndent;

				child.setWidth(widthValue);
				if (!rotated) {
					applyChildSpan(this.document, this.paraAttrs, child,
							widthValue, (short) 2);
				}
				child = child.getNextView();
			}
		} else if (this.direction == 1) {
			while (child != null) {
				manager.fillParaAttrForView(child.getElement(), this.paraAttrs);
				widthValue = logicHeight - this.paraAttrs.leftIndent
						- this.paraAttrs.rightIndent;

				child.setHeight(widthValue);
				if (!rotated) {
					applyChildSpan(this.document, this.paraAttrs, child,
							widthValue, (short) 1);
				}
				child = child.getNextView();
			}
		} else if (this.direction == 0) {
			while (child != null) {
				manager.fillParaAttrForView(child.getElement(), this.paraAttrs);
				widthValue = logicHeight - this.paraAttrs.leftIndent
						- this.paraAttrs.rightIndent;

				child.setHeight(widthValue);
				if (!rotated) {
					applyChildSpan(this.document, this.paraAttrs, child,
							widthValue, (short) 0);
				}
				child = child.getNextView();
			}
		}
	}

	private void initAttrs(Document2 doc, LayoutConfig attributes) {
	}

	/**
	 * For rotated text, returns the line length that fits the available height at that angle,
	 * keeping the tallest font clear of the box edges.
	 */
	private float calcRotatedHeight(Document2 doc) {
		if ((this.fixedLayout) || ((int) (this.angle * 1000.0D) == 0)) {
			return this.availableWidth;
		}
		STAttrStyleManager styleManager = doc.getAttributeStyleManager();

		float value = 0.0F;
		long start = this.element.getStartOffset(doc);
		long end = this.element.getEndOffset(doc);

		AttributeSet2 paraAttributes = null;
		long nextPos = start;
		// Each step moves to the next leaf, and the paragraph attributes are fetched again only
		// once start passes the current paragraph's end.
		while (start < end) {
			if (start >= nextPos) {
				Paragraph p = doc.getParagraph0(start);
				paraAttributes = p.getAttributes();
				nextPos = p.getEndOffset(doc);
			}
			value = Math.max(value, FontCache.getFontInfo(FontCache.getFontSetForAttrCached(
					doc.getLeaf(start).getAttributes(), paraAttributes, styleManager, false))
					.measureHeight(Layout2.FONT_SCALE));

			start = doc.getLeafEndOffset(start);
		}
		// With a = |angle| and tallest font height v, the result is availableHeight / sin a - v
		// cos a sin a - v cos^3 a / sin a. At a quarter turn it equals availableHeight. At a =
		// pi/6 with height 100 and v = 10 it is 200 - 4.33 - 12.99, about 182.7.
		double anglePI = Math.abs(this.angle);
		double hc = this.availableHeight / Math.sin(anglePI);

		return (float) (hc - value * Math.cos(anglePI) * Math.sin(anglePI) - value
				* Math.pow(Math.cos(anglePI), 3.0D) / Math.sin(anglePI));
	}

	@Override
	public RootView getRoot() {
		return this;
	}

	/** The root of the layout tree is this view (as in FlowRootView). */
	@Override
	public LayoutView getRootView() {
		return this;
	}

	/** The spell checker of the STWord that shows this text, as FlowRootView finds it. */
	@Override
	public ErrorPainter getErrorPainter() {
		android.view.View container = getContainer();
		if (container instanceof emo.simpletext.control.STWord) {
			return ((emo.simpletext.control.STWord) container).getChecker();
		}
		return null;
	}

	/** The lines laid out under this root. */
	@Override
	public int getRowCount() {
		return getChildCount(); // choice: the rows of a simple-text root read as its line views
	}

	/** A simple-text root is one page (FlowRootView counts 1 when not linked; this root has no links). */
	@Override
	public int getPageCount() {
		return 1;
	}

	/** The view's own bounds, as a new ViewBounds (setAllocation keeps none). */
	@Override
	public ViewBounds getAllocation() {
		return new ViewBounds(getX(), getY(), getWidth(), getHeight()); // choice: setAllocation stores nothing here, so the bounds the view holds
	}

	/** The layout settings the root lays out with (the paint attributes). */
	@Override
	public LayoutContext getAttributeSet() {
		return this.paintAttrs;
	}

	/**
	 * The root lays out in place (invalidateLayout does nothing) and never asks the layout thread
	 * for more; choice: always false, as the twin FlowRootView answers.
	 */
	@Override
	public boolean isLayoutValid() {
		return false;
	}

	/** Brings the views up to date with a change of the document (as FlowRootView does, through handleEdit). */
	@Override
	public void update(DocumentEvent event) {
		handleEdit(event);
	}

	@Override
	public int getRootKind() {
		return 3;
	}

	@Override
	public void setAllocation(ViewBounds retbounds) {
	}

	public void setAttachment(Object anno) {
		this.attachment = anno;
	}

	@Override
	public ViewBounds modelToView(long pos, boolean backward,
			ViewBounds bounds) {
		return modelToBounds(pos, backward, null, bounds);
	}

	@Override
	public DocumentEvent getDocumentModel() {
		return null;
	}

	@Override
	public int getFillType() {
		return this.fillType;
	}

	@Override
	public void paint(Canvas canvas, FontGraphics g, PaintContext pc, float width, float height,
			float ratio) {
		paintContent(canvas, g, pc, width, height, ratio);
	}

	public void setHorizontalAlign(short v) {
		this.horizontalAlign = v;
	}

	public void setAlignments(short horizontalAlign, short verticalAlign) {
		this.horizontalAlign = horizontalAlign;
		this.verticalAlign = verticalAlign;
	}

	@Override
	public boolean isAutoLayout() { // choice: the pending-update flag pair read as LayoutEngine's only boolean pair, auto layout
		return this.pendingUpdate;
	}

	@Override
	public void setAutoLayout(boolean pendingUpdate) {
		this.pendingUpdate = pendingUpdate;
	}

	public void setMaxHeight(float maxHeight) {
		this.maxHeight = maxHeight;
	}

	public void setDocument(Document2 doc) {
		this.document = doc;
	}

	/**
	 * Closes every existing child, resets the content size, then builds one BlockView per
	 * paragraph of the element and links them both ways.
	 */
	public void rebuildChildren(boolean rebuild) {
		for (LayoutView child = getChildView(); child != null;) {
			LayoutView next = child.getNextView();
			child.close();
			child = next;
		}
		setChildView(null);
		this.contentWidth = 0.0F;
		this.contentHeight = 0.0F;

		LayoutView lastView = null;

		// The paragraph count and each paragraph are looked up from the element's start offset.
		int paraCount = this.document.getParagraphCount0(this.element
				.getStartOffset(this.document));

		long start = this.element.getStartOffset(this.document);
		for (int index = 0; index < paraCount; index++) {
			Paragraph para = this.document.getParagraph0(start, index);
			LayoutView child = new BlockView(para);
			// New blocks start horizontal and invalid; layoutChildren clears the invalid flag once
			// a block is laid out.
			child.setDirection((short) 2);
			if (lastView == null) {
				setChildView(child);
			} else {
				lastView.setNextView(child);
				child.setPreView(lastView);
			}
			child.setParent(this);
			child.setInvalidate(true);

			lastView = child;
		}

		// Page metrics are always refreshed; the layout itself only runs when rebuild is true.
		refreshLayout(rebuild);
	}

	/**
	 * Re-lays every line of a block along maxSpan; each child of parent must be a LineView, since
	 * it is cast to one.
	 */
	protected void applyChildSpan(Document2 doc, LayoutSettings lia,
			LayoutView parent, float maxSpan, short horizontalAlign) {
		LayoutView line = parent.getChildView();
		boolean first = parent.getStartOffset(doc) == parent
				.getElemStart(doc);

		while (line != null) {
			((LineView) line).layoutLine(this.paintAttrs, this.pageAttrs, lia, maxSpan - 0.0F, horizontalAlign);

			line = line.getNextView();
			if (first) {
				first = false;
			}
		}
	}

	/**
	 * Builds the page background from the document fill id; a zero or negative id, or forceRefresh
	 * true, clears the background while fillType keeps its last value.
	 */
	public void fillBackground(Document2 doc, boolean forceRefresh) {
		STAttrStyleManager manager = doc.getAttributeStyleManager();
		int id = manager.getDocFill((AttributeSet2) doc);
		com.android.a.a.ae bounds = null;
		if ((id > 0) && (!forceRefresh)) {
			AttributeTable table = doc.getSysSheet().getOwner().getRecordCache();

			this.fillType = FillAttrKit.getFillEffectIndex(table, 268435479, id);
			float zoom = 1.0F;
			// Fill types 0 and 3 are sized to the paper; type 3 with fillMode 1 scales it. For
			// example, paper 400x300 at scale 1.5 gives 600x450.
			if ((this.fillType == 0) || (this.fillType == 3)) {
				if ((this.fillType == 3) && (this.paintAttrs.fillMode == 1))
					zoom = this.paintContext.measure(doc); // choice: PaintContext's one member (a float per document, 1 in AbstractMeasurer) read as the zoom
				bounds = new com.android.a.a.ae((int) (this.pageAttrs.paperWidth * zoom),
						(int) (this.pageAttrs.paperHeight * zoom));
			}
			this.backgroundFill = FillAttrKit.a(table, 268435479, id, bounds, false); // the page background paint over the page size, as FlowRootView reads it
		} else {
			this.backgroundFill = null;
		}
	}

	@Override
	public void updateRange(long startOffset, long endOffset, long keyOffset) {
	}

	@Override
	public boolean containsPoint(float x, float y) {
		return false;
	}

	@Override
	public boolean isPositionInRange(long startOffset, long endOffset, long keyOffset) {
		return false;
	}

	@Override
	public LayoutEngine getLayoutEngine() {
		return this;
	}

	@Override
	public void setOffset(float x, float y) {
		this.offsetX = x;
		this.offsetY = y;
	}

	/**
	 * Reads document and page attributes under read lock 2, picks the direction and available
	 * size, and when asked lays everything out; the finally block releases the lock even if layout
	 * throws.
	 */
	protected void refreshLayout(boolean rebuild) {
		try {
			this.document.readLock(2);
			STAttrStyleManager styleManager = this.document
					.getAttributeStyleManager();
			styleManager.fillDocAttrForView((AttributeSet2) this.document, this.paintAttrs);
			styleManager.fillPageAttrForView(this.shapeType, this.element, this.pageAttrs);
			if ((this.pageAttrs.textDirection == 0) || (this.pageAttrs.textDirection == 4))
				this.direction = 2;
			else if ((this.pageAttrs.textDirection == 1)
					|| (this.pageAttrs.textDirection == 3)
					|| (this.pageAttrs.textDirection == 5))
				this.direction = 1;
			else if (this.pageAttrs.textDirection == 2)
				this.direction = 0;
			// Available size is the paper less the margins on each axis; the margins also become
			// the view's insets and location.
			this.availableWidth = (this.pageAttrs.paperWidth - this.pageAttrs.leftMargin - this.pageAttrs.rightMargin);

			this.availableHeight = (this.pageAttrs.paperHeight - this.pageAttrs.aboveMargin - this.pageAttrs.belowMargin);

			setInsets(this.pageAttrs.leftMargin, this.pageAttrs.rightMargin,
					this.pageAttrs.aboveMargin, this.pageAttrs.belowMargin);
			setLocation(this.pageAttrs.leftMargin, this.pageAttrs.aboveMargin);

			if (rebuild) {
				relayoutAll();
			}

		} finally {
			this.document.readUnlock(2);
		}
	}

	/**
	 * Re-runs the layout for a change under read lock 2, skipping the same change types that
	 * handleEdit ignores.
	 */
	@Override
	public void changedUpdate(DocumentEvent e) {
		try {
			this.document.readLock(2);
			int type = e.getChangeType();
			if ((type == 32) || (type == 64) || (type == 2048))
				return;
			long start = e.getOffset();

			try {
				// Passing this view as parent routes to layoutContent because getType returns 49;
				// layout errors are printed and swallowed so that the lock is still released.
				createLayout(0.0F, 0.0F, this.availableWidth, this.availableHeight,
						start, start + e.getLength(), this);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} finally {
			this.document.readUnlock(2);
		}
	}

	@Override
	public void close() {
		super.close();
	}

	@Override
	public LayoutEngine getDefaultLayoutEngine() { // choice: RootView has getLayoutEngine written already; this answers this engine
		return this;
	}

	public void setFitContent(boolean fitContent) {
		this.fitContent = fitContent;
	}

	@Override
	public boolean isLocked() {
		return false;
	}

	@Override
	public void invalidateLayout() { // choice: the twin of FlowRootView.invalidateLayout (same place after isLocked, both empty: the root lays out in place)
	}

	@Override
	public ViewMarker getMarker() {
		return null;
	}

	@Override
	public Object getViewObject() { // choice: the last event is what FlowRootView keeps as its view (source) object
		return null;
	}

	@Override
	public Object getModelObject() { // choice: the user object read as the model (info) object
		return this.attachment;
	}

	/** The last change handleEdit took in (kept as the attachment); a second call skips it. */
	@Override
	public DocumentEvent getIgnoredEvent() {
		return this.attachment instanceof DocumentEvent ? (DocumentEvent) this.attachment : null;
	}

	/** The change kept as the view object (as FlowRootView keeps it); only listeners need it again. */
	@Override
	public DocumentEvent getListenerOnlyEvent() {
		Object view = getViewObject();
		return view instanceof DocumentEvent ? (DocumentEvent) view : null;
	}

	public void setAutoFit(boolean autoFit) {
		this.autoFit = autoFit;
	}

	@Override
	public synchronized void dispose() {
		super.dispose();
		this.paintAttrs = null;
		this.pageAttrs = null;
		this.paraAttrs = null;
		this.document = null;
	}

	public void setIgnoreAngle(boolean ignoreAngle) {
		this.ignoreAngle = ignoreAngle;
	}

	@Override
	public Document2 getDocument() {
		return this.document;
	}

	/**
	 * Returns the next caret offset for a move, or -1 when no paragraph view holds pos; the move
	 * is handed to child blocks, and the search continues in neighbouring blocks when a child
	 * cannot answer.
	 */
	@Override
	public long getNextVisualPosition(long pos, boolean backward, boolean[] bias, byte moveDirection,
			float x, float y, boolean moveFlag, boolean wrapFlag) {
		Document2 doc = getDocument();
		LayoutView view = findChildAt(doc, pos, backward);
		if (view == null) {
			return -1L;
		}
		long startOffset;
		// Clamps the starting offset into the found child as modelToBounds does, moving to the
		// next child's start when pos is past its end.
		if ((view.getType() != 4) || (!view.containPosition(pos, backward))) {
			startOffset = view.getStartOffset(doc);
			if (pos >= startOffset) {
				long endOffset = view.getEndOffset(doc);
				if ((pos <= endOffset) && ((pos != endOffset) || backward)) {
					startOffset = pos;
				} else {
					view = view.getNextView();
					if (view == null) {
						startOffset = pos;
					} else {
						startOffset = view.getStartOffset(doc);
						backward = false;
					}
				}
			} else {
				backward = false;
			}
		} else {
			startOffset = pos;
		}
		if (view == null) {
			return -1L;
		}
		// whether the move crosses lines rather than running along them
		short viewDirection = view.getDirection();
		boolean acrossLines = true;
		// With horizontal blocks (direction 2), moves 2 and 4 keep acrossLines true, move 0 sets
		// it true and every other move sets it false; the other view directions map their own pair
		// of move codes the same way.
		if (viewDirection == 2) {
			if ((moveDirection != 2) && (moveDirection != 4)) {
				acrossLines = moveDirection == 0;
			}
		} else if (viewDirection == 1) {
			if (moveDirection != 3) {
				acrossLines = moveDirection == 1;
			}
		} else if (viewDirection == 3) {
			if (moveDirection != 2) {
				acrossLines = moveDirection == 0;
			}
		} else if (moveDirection != 1) {
			acrossLines = moveDirection == 3;
		}
		long next;
		// Across lines, the point is clamped into this view's box and children are tried in turn,
		// going to the previous child after -1 and to the next otherwise; walking off either end
		// returns the start offset with bias[0] set to the current bias.
		if (acrossLines) {
			bias[1] = false;
			float localX = TextLayoutUtil.clamp(0.0F, getWidth(), x - getX() - 0.0F);
			float localY = TextLayoutUtil.clamp(0.0F, getHeight(), y - getY() - 0.0F);
			next = -1L;
			long current = startOffset;
			while (view != null) {
				next = view.getNextVisualPosition(current, backward, bias, moveDirection,
						localX, localY, moveFlag, wrapFlag);
				if (next >= 0L) {
					return next;
				}
				view = next == -1L ? view.getPreView() : view.getNextView();
				if (view == null) {
					bias[0] = backward;
					return startOffset;
				}
				current = next;
			}
			return next;
		}
		// Along lines, a positive answer is returned. An answer of -2 continues in the view found
		// at this child's end, moving forward; any other answer continues in the view found at its
		// start, moving backward. The search stops when the lookup returns the same view.
		bias[1] = true;
		next = -1L;
		while (view != null) {
			next = view.getNextVisualPosition(startOffset, backward, bias, moveDirection,
					x, y, moveFlag, wrapFlag);
			if (next > 0L) {
				return next;
			}
			LayoutView target = null;
			if (next == -2L) {
				LayoutView found = findChildAt(doc, view.getEndOffset(doc), false);
				if (found != view) {
					target = found;
				}
				view = target;
				backward = false;
			} else {
				LayoutView found = findChildAt(doc, view.getStartOffset(doc), true);
				if (found != view) {
					target = found;
				}
				view = target;
				backward = true;
			}
			startOffset = next;
		}
		return next;
	}

	@Override
	public com.android.a.a.aa getShading() {
		return null;
	}

	@Override
	public int getType() {
		// createLayout compares the parent's type against this value, so changedUpdate reaches
		// layoutContent.
		return 49;
	}

	@Override
	public LayoutView findAncestorView() {
		// Nearest ancestor of type 11, or null if the chain reaches the top without one.
		for (LayoutView parent = getParent(); parent != null; parent = parent.getParent()) {
			if (parent.getType() == 11) {
				return parent;
			}
		}
		return null;
	}

	/** The frame (ContainerView2) that holds the root: RootView's name for findAncestorView (PictureBullet's twin). */
	@Override
	public LayoutView getFrameParent() {
		return findAncestorView();
	}

	@Override
	public com.android.a.a.aa getBorderInfo() {
		return null;
	}

	@Override
	public com.android.a.a.x getShadingArea() {
		return null;
	}

	@Override
	public ViewBounds getDirtyBounds() { // choice: the twin of FlowRootView.getDirtyBounds (same type, same null answer)
		return null;
	}

	@Override
	public LayoutConfig getLayoutContext() {
		return this.paintAttrs;
	}

	@Override
	public boolean isResizable() {
		return true;
	}

	@Override
	public float getRootWidth() {
		// Horizontal text (directions 0 and 4) reports one extra unit of width, for example 120
		// becomes 121; other directions add the unit to the height instead.
		if ((this.pageAttrs.textDirection != 0) && (this.pageAttrs.textDirection != 4)) {
			return this.contentWidth;
		}
		return this.contentWidth + 1.0F;
	}

	@Override
	public float getRootHeight() {
		if ((this.pageAttrs.textDirection == 0) || (this.pageAttrs.textDirection == 4)) {
			return this.contentHeight;
		}
		return this.contentHeight + 1.0F;
	}

	@Override
	public float getFitWidth() {
		return this.layoutExtent;
	}

	/** True once the layout is done (the flag isAutoLayout reads, as in FlowRootView). */
	@Override
	public boolean isReady() {
		return this.pendingUpdate; // choice: the same flag as isAutoLayout, as the twin FlowRootView reads one field for both
	}

	/** Directions 0 and 4 run the text horizontally (as getRootWidth reads them). */
	@Override
	public boolean isHorizontal() {
		// A null pageAttrs, as after dispose, counts as horizontal.
		return this.pageAttrs == null || this.pageAttrs.textDirection == 0 || this.pageAttrs.textDirection == 4;
	}

	@Override
	public float getOffsetY() {
		return this.offsetY;
	}

	@Override
	public float getOffsetX() {
		return this.offsetX;
	}

	@Override
	public long viewToModel(float x, float y, boolean[] bias, boolean snap) {
		// Without a container or an element there is nothing to hit, so -1 is returned.
		if ((getContainer() == null) || (this.element == null)) {
			return -1L;
		}

		// The point is moved into text coordinates, undoing the shift that modelToBounds adds.
		x = x - this.textX - this.offsetX;
		y = y - this.textY - this.offsetY;

		getRootWidth();
		getRootHeight();
		LayoutView targetView = null;
		LayoutView candidate;

		// Horizontal flow picks the first paragraph whose bottom lies below y, or the last
		// paragraph when y is past all of them. For example, with blocks 20 and 30 high, y 25 and
		// y 60 both pick the second block.
		if ((this.direction == 2) || (this.direction == 3)) {
			if (y <= 0.0F) {
				targetView = getChildView();
			} else {
				LayoutView child = getChildView();
				while (true) {
					candidate = targetView;
					targetView = child;
					if ((targetView == null) || (y < targetView.getLayoutLocation((byte) 1)
							+ targetView.getLayoutSpan((byte) 1))) {
						break;
					}
					child = targetView.getNextView();
				}
				if (targetView == null) {
					targetView = candidate;
				}
			}
		} else {
			// For right-to-left vertical flow the search starts at the last child, which lies
			// leftmost, and stops at the first child whose right edge is beyond x; when none is,
			// the first child is used.
			if (this.direction != 0) {
				LayoutView child = getLastChild();
				LayoutView previous;
				while (true) {
					previous = targetView;
					targetView = child;
					if ((targetView == null) || (x < targetView.getLayoutLocation((byte) 0)
							+ targetView.getLayoutSpan((byte) 0))) {
						break;
					}
					child = targetView.getPreView();
				}
				candidate = targetView;
				targetView = previous;
			} else if (x <= 0.0F) {
				candidate = getChildView();
			} else {
				LayoutView next;
				for (candidate = getChildView(); (candidate != null)
						&& !(x < candidate.getLayoutLocation((byte) 0)
								+ candidate.getLayoutSpan((byte) 0)); candidate = next) {
					next = candidate.getNextView();
					targetView = candidate;
				}
			}
			if (candidate != null) {
				targetView = candidate;
			}
		}

		if (targetView == null) {
			return -1L;
		}
		return targetView.viewToModel(x, y, bias, snap);
	}

	/**
	 * Finds the paragraph view for pos; negative positions count as 0, and s and t are the end and
	 * start of the area holding pos.
	 */
	private LayoutView findChildAt(Document2 doc, long pos, boolean upstream) {
		if (pos < 0L) pos = 0L;
		LayoutView foundView = getChildView();
		long s = doc.getAreaEndOffset(pos);
		long t = doc.getAreaStartOffset(pos);

		for (; foundView != null; foundView = foundView.getNextView()) {
			long start = foundView.getElemStart(doc);
			long end = foundView.getElemEnd(doc);
			// Matches when pos is strictly inside a child, at its start going downstream, at the
			// area start going upstream, or at its end going upstream or at the area's end. For
			// example, with children 0..10 and 10..20 in an area 0..20, pos 10 downstream gives
			// the second child and upstream gives the first.
			if (((start < pos) && (pos < end))
					|| ((start == pos) && (!upstream))
					|| ((pos == t) && (upstream))
					|| ((pos == end) && ((upstream) || (end == s)))) {

				return foundView;
			}
		}

		return null;
	}

	public synchronized void relayoutAll() {
		// The offsets are -1 because layoutChildren lays out every paragraph anyway.
		layoutContent(-1L, -1L);
	}

	public double getAngle() {
		return this.angle;
	}

	public boolean isFitContent() {
		return this.fitContent;
	}

	/**
	 * Places rotated text by moving each run and setting the text origin, then replaces
	 * contentWidth and contentHeight with the rotated box; unrotated or fixed text is instead
	 * aligned by alignChildren.
	 */
	private void layoutRotated(float dimension, float lengthValue,
			short horizPara) {
		if (!this.fixedLayout && ((int) (this.angle * 1000.0D) != 0)) {
			float cosAngle = (float) Math.cos(Math.abs(this.angle));
			float sinAngle = (float) Math.sin(Math.abs(this.angle));
			float textWidth;
			// A shrinking box uses the bounding box of the rotated content, otherwise the
			// available size. For example, content 100x20 at pi/6 gives a width of 100 * 0.866 +
			// 20 * 0.5 = 96.6 and a height of 100 * 0.5 + 20 * 0.866 = 67.3.
			if (getHorizontalAlign() == 2)
				textWidth = this.contentWidth * cosAngle + this.contentHeight
						* sinAngle;
			else {
				textWidth = this.availableWidth;
			}
			float textHeight;
			if (getVerticalAlign() == 2)
				textHeight = this.contentWidth * sinAngle + this.contentHeight
						* cosAngle;
			else {
				textHeight = this.availableHeight;
			}

			float startX = this.textX = getLeftInset();
			float rotatedWidth;
			float rotatedHeight;
			// the angle is in radians; 1570 marks a quarter turn
			if ((int) (this.angle * 1000.0D) == 1570) {
				// After a quarter turn, contentHeight runs across the box and contentWidth runs
				// down it. The paragraph alignment shifts textX, the vertical anchor shifts textY,
				// and each run moves along the line by the same fraction of its slack.
				this.textY = getTopInset() + textHeight;
				if (this.alignment == 1)
					this.textX += (textWidth - this.contentHeight) * 0.5F;
				else if (this.alignment == 2) {
					this.textX += textWidth - this.contentHeight;
				}
				float alignValue;
				if (this.pageAttrs.verticalAnchor == 0) {
					this.textY -= textHeight - this.contentWidth;
					alignValue = 1.0F;
				} else if (this.pageAttrs.verticalAnchor == 1) {
					this.textY -= (textHeight - this.contentWidth) * 0.5F;
					alignValue = 0.5F;
				} else {
					alignValue = 0.0F;
				}
				for (LayoutView line = getChildView(); line != null; line = line.getNextView())
					for (LayoutView run = line.getChildView(); run != null; run = run.getNextView()) {
						run.setX(run.getX() + (this.contentWidth - run.getWidth())
								* alignValue);
					}
				rotatedWidth = this.contentHeight;
				rotatedHeight = this.contentWidth;
			} else if ((int) (-this.angle * 1000.0D) != 1570) {
				// For a positive angle the runs are walked top to bottom. The first run sets the
				// starting shift and extent, each later run adds height * cos / sin to the shift,
				// and the rotated box is built from those sums.
				if (this.angle > 0.0D) {
					LayoutView line = getChildView();
					this.textY = textHeight + getTopInset();
					float align = 0.0F;
					if (this.alignment == 1)
						align = 0.5F;
					else if (this.alignment == 2) {
						align = 1.0F;
					}
					float extent = 0.0F;
					float maxRunWidth = 0.0F;
					float lineTop = 0.0F;
					float shiftX = 0.0F;
					boolean firstLine = true;
					for (; line != null; line = line.getNextView()) {
						float runY = lineTop;
						for (LayoutView run = line.getChildView(); run != null; run = run.getNextView()) {
							float height = run.getHeight();
							if (firstLine) {
								float longX = height * cosAngle;
								shiftX += longX * sinAngle;
								lineTop = runY - longX * cosAngle;
								extent = height * sinAngle;
								runY = lineTop;
								firstLine = false;
							} else {
								float longX = height * cosAngle;
								shiftX += longX / sinAngle;
								extent += height * sinAngle + longX * cosAngle / sinAngle;
							}

							run.setLocation(shiftX + run.getX()
									+ (this.contentWidth - run.getWidth())
									* align, runY);
							maxRunWidth = Math.max(maxRunWidth, height * cosAngle);
							runY += height;
						}
					}
					rotatedWidth = cosAngle * this.contentWidth + extent;
					rotatedHeight = maxRunWidth + this.contentWidth * sinAngle;
					this.textX += (textWidth - rotatedWidth) * align;

					if (this.pageAttrs.verticalAnchor == 0)
						this.textY -= textHeight - rotatedHeight;
					else if (this.pageAttrs.verticalAnchor == 1) {
						this.textY -= (textHeight - rotatedHeight) * 0.5F;
					}
				} else {
					// For a negative angle the lines and runs are walked from the last, and
					// children that are not type 3 only get their y set. A second pass below moves
					// every line and run down by its own span so that the rotated block starts at
					// the top.
					LayoutView line = getLastChild();
					this.textY = getTopInset();

					float align;
					if (this.alignment == 1)
						align = 0.5F;
					else if (this.alignment == 2) {
						align = 1.0F;
					} else {
						align = 0.0F;
					}

					float lineY = 0.0F;
					float runTop = 0.0F;
					rotatedWidth = 0.0F;
					rotatedHeight = 0.0F;
					float shiftX = 0.0F;
					float extent = 0.0F;
					boolean firstLine = true;
					while (line != null) {
						line.setY(lineY);
						if (line.getType() != 3) {
							line = line.getNextView();
							continue;
						}
						float runY = runTop;
						for (LayoutView run = line.getLastChild(); run != null; run = run.getPreView()) {
							float height = run.getHeight();
							float span = run.getLayoutSpan((byte) 0);
							if (firstLine) {
								float longX = height * cosAngle;
								shiftX += longX * sinAngle;
								runY += -height + longX * cosAngle;
								extent = height * sinAngle;
								runTop = runY;
								firstLine = false;
							} else {
								float longX = height * cosAngle;
								shiftX += longX / sinAngle;
								extent += height * sinAngle + longX * cosAngle
										/ sinAngle;
							}
							run.setLocation(shiftX + run.getX()
									+ (this.contentWidth - run.getWidth())
									* align, runY);
							rotatedHeight = Math.max(rotatedHeight,
									height * cosAngle + span * sinAngle);
							rotatedWidth = Math.max(rotatedWidth,
									span * cosAngle + extent);
							runY -= height;
						}

						lineY -= line.getLayoutSpan((byte) 1);
						line = line.getPreView();
					}
					for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
						child.setY(this.contentHeight + child.getY()
								- child.getLayoutSpan((byte) 1));
						LayoutView run = child.getChildView();
						float span = child.getLayoutSpan((byte) 1);
						while (run != null) {
							run.setY(run.getY() + span);

							run = run.getNextView();
						}
					}

					// The origin moves right by the part of the block that rotation swings left of
					// it, contentHeight * sin, and up by contentHeight * cos.
					this.textX += this.contentHeight * sinAngle + (textWidth - rotatedWidth)
							* align;
					if (this.pageAttrs.verticalAnchor == 2)
						this.textY += textHeight - rotatedHeight;
					else if (this.pageAttrs.verticalAnchor == 1) {
						this.textY += (textHeight - rotatedHeight) * 0.5F;
					}

					this.textY -= this.contentHeight * cosAngle;
				}
			} else {
				// A quarter turn the other way starts the origin contentHeight right of the inset
				// at the top, and the anchors are mirrored, with code 2 pushing the text down.
				this.textX = startX + this.contentHeight;
				this.textY = getTopInset();

				if (this.alignment == 1)
					this.textX += (textWidth - this.contentHeight) * 0.5F;
				else if (this.alignment == 2) {
					this.textX += textWidth - this.contentHeight;
				}
				float alignValue;
				if (this.pageAttrs.verticalAnchor == 2) {
					this.textY += textHeight - this.contentWidth;
					alignValue = 1.0F;
				} else if (this.pageAttrs.verticalAnchor == 1) {
					this.textY += (textHeight - this.contentWidth) * 0.5F;
					alignValue = 0.5F;
				} else {
					alignValue = 0.0F;
				}
				for (LayoutView line = getChildView(); line != null; line = line.getNextView())
					for (LayoutView run = line.getChildView(); run != null; run = run.getNextView()) {
						run.setX(run.getX() + (this.contentWidth - run.getWidth())
								* alignValue);
					}
				rotatedWidth = this.contentHeight;
				rotatedHeight = this.contentWidth;
			}
			// From here on getRootWidth and getRootHeight report the rotated bounding box instead
			// of the unrotated content.
			this.contentHeight = rotatedHeight;
			this.contentWidth = rotatedWidth;
			return;
		}
		alignChildren(dimension, lengthValue, horizPara);
	}

	/**
	 * Moves unrotated blocks inside the box by the vertical anchor: 0 leaves them, 1 centres them,
	 * 2 pushes them to the far side and 3 spreads the free space between them. horizPar is the
	 * direction and picks the axis and sign.
	 */
	private void alignChildren(float width, float height, short horizPar) {
		if (this.pageAttrs.verticalAnchor == 0)
			return;
		float align;
		LayoutView line;
		if (this.pageAttrs.verticalAnchor == 1) {
			// Centring moves by half the free space. For example, height 200 with content 150
			// moves every block down 25 in direction 2, while right-to-left vertical flow (1)
			// moves blocks left.
			if (horizPar == 2) {
				align = (height - this.contentHeight) / 2.0F;
				for (line = getChildView(); line != null; line = line.getNextView())
					line.setY(line.getY() + align);
			} else if (horizPar == 1) {
				align = (width - this.contentWidth) / 2.0F;
				for (line = getChildView(); line != null; line = line.getNextView()) {
					line.setX(line.getX() - align);
				}

			} else if (horizPar == 0) {
				align = (width - this.contentWidth) / 2.0F;
				for (line = getChildView(); line != null; line = line.getNextView()) {
					line.setX(line.getX() + align);
				}

			}

			// Checked on its own after the chain above, so code 3 is also centred, upward.
			if (horizPar == 3) {
				align = (height - this.contentHeight) / 2.0F;
				for (line = getChildView(); line != null; line = line.getNextView())
					line.setY(line.getY() - align);
			}
		} else if (this.pageAttrs.verticalAnchor == 2) {
			if (horizPar == 2) {
				align = height - this.contentHeight;
				for (line = getChildView(); line != null; line = line.getNextView())
					line.setY(line.getY() + align);
			} else if (horizPar == 0) {
				align = width - this.contentWidth;
				for (line = getChildView(); line != null; line = line.getNextView()) {
					line.setX(line.getX() + align);
				}

			} else if (horizPar == 1) {
				align = width - this.contentWidth;
				for (line = getChildView(); line != null; line = line.getNextView()) {
					line.setX(line.getX() - align);
				}

			} else {
				align = height - this.contentHeight;
				for (line = getChildView(); line != null; line = line.getNextView())
					line.setY(line.getY() - align);
			}
		} else if (this.pageAttrs.verticalAnchor == 3) {
			// distribute the free space evenly between the children
			line = getChildView();
			int count = 0;
			while (line != null) {
				line = line.getNextView();
				count++;
			}
			// The gap count is one less than the number of blocks, so a single block or none is
			// left alone. For example, three blocks with height 200 and content 140 give gaps of
			// 30, moving the blocks by 0, 30 and 60.
			count--;
			if (count < 1) {
				return;
			}
			if (horizPar == 2) {
				align = (height - this.contentHeight) / count;
				// No free space, or content that overflows the box, leaves the blocks where they
				// are.
				if (align <= 0.0F)
					return;
				line = getChildView();
				int index = 0;
				while (line != null) {
					line.setY(line.getY() + index * align);
					line = line.getNextView();
					index++;
				}
			} else if (horizPar == 0) {
				align = (width - this.contentWidth) / count;
				if (align <= 0.0F)
					return;
				line = getChildView();
				int index = 0;
				while (line != null) {
					line.setX(line.getX() + index * align);
					line = line.getNextView();
					index++;
				}
			} else if (horizPar == 1) {
				align = (width - this.contentWidth) / count;
				if (align <= 0.0F)
					return;
				line = getChildView();
				int index = 0;
				while (line != null) {
					line.setX(line.getX() - index * align);
					line = line.getNextView();
					index++;
				}
			} else {
				align = (height - this.contentHeight) / count;
				if (align <= 0.0F)
					return;
				line = getChildView();
				int index = 0;
				while (line != null) {
					line.setY(line.getY() - index * align);
					line = line.getNextView();
					index++;
				}
			}
		}
	}

	@Override
	public PaintContext getPaintContext() {
		return this.paintContext;
	}

	/** Whether the text is sized to its content; EmbeddedTextObject sets it back on after painting. */
	private boolean autoSize;

	public void setAutoSize(boolean autoSize) {
		this.autoSize = autoSize;
	}
}
