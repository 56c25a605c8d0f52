package emo.wp.layout;

import android.graphics.Canvas;

import emo.commonkit.font.FontGraphics;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.pool.MemBlock;
import emo.commonkit.pool.PooledItem;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.i.view.TextAnimator;
import emo.simpletext.layout.BaseElement;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutBox;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.model.SimpleAttributeSet;

import java.util.ArrayList;

/**
 * 由子视图组成的排版视图（一行、一个容器、一组括号等）：子视图构成双向链表，本视图记录排版
 * 得到的基线、对齐偏移、伸展量、行间距，以及挂在本行上的批注框和修订状态。
 * 视图类型为1。
 */
public class CompositeView extends BaseElement implements TextAnimator, PooledItem {

	/** The paragraph the view lays out. */
	protected Paragraph paragraph;

	// ---- layout results
	protected float alignOffset;
	protected float layoutWidth;
	protected float layoutHeight;
	protected float baseline;
	protected float spacing;
	protected float reservedSpan;
	protected float extraSpan;
	protected float overhang;
	protected float trailingSpace;
	/** 0 and 1 lay the children out along x, other modes along y. */
	protected int mode;

	// ---- state shared with the run layout
	/** The owner (the paragraph layout) of the view; two lines of one owner may share breaks. */
	public Object owner;
	/** The run this line was started from, moved together with the view's offsets. */
	public TextRun textRun;
	/** The index in the paragraph text where the current layout pass pivots. */
	public int pivotOffset = -1;
	/** The offset of the view in its paragraph's text, moved with the view. */
	public long offset;
	public byte alignMode;
	public float alignShift;
	public boolean dirtyFlag;
	public boolean adjustEnabled;
	public boolean compressed;
	public boolean extraFlag;
	/** Font, pitch and colour kept from the paragraph for the runs of the line. */
	public Object font;
	public Object charAttrs;
	public Object color;
	/** The per-offset spacing values of the line, taken from the run metrics (CharWidthCalc.applyMetrics); null when there are none. */
	public OffsetValueTable runStyle;

	protected int startIndex;
	protected int endIndex;

	private ArrayList<Balloon> annotations;
	private boolean tracking;
	private LayoutView cache;

	// ---- pooling
	protected boolean free = true;
	private MemBlock memBlock;
	private int indexInBlock;

	public CompositeView(Paragraph element) {
		super(element);
		this.paragraph = element;
	}

	@Override
	public int getType() {
		return 1;
	}

	// ---- layout

	/**
	 * Lays out the child views one after the other; answers the highest status a child gave
	 * (0 fits, 1 width exceeded, 2 line break, 3 page break).
	 */
	protected int layout(LayoutContext context, ParagraphAttributes paragraphAttrs, CharAttributes charAttrs,
			boolean flag) {
		int status = 0;
		for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
			if (child instanceof CompositeView) {
				status = Math.max(status, ((CompositeView) child).layout(context, paragraphAttrs, charAttrs, flag));
			}
		}
		measure();
		return status;
	}

	/** Places the children side by side (directions 0 and 1) or one under the other. */
	public void layout(LayoutContext context, ParagraphAttributes pAttrs, CharAttributes cAttrs, TextRun prevRun,
			float start, short dir, boolean leadingMargin) {
		mode = dir;
		float pos = start;
		for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
			if (dir == 0 || dir == 1) {
				child.setX(pos);
				pos += child.getWidth();
			} else {
				child.setY(pos);
				pos += child.getHeight();
			}
		}
		measure();
	}

	/**
	 * Places the children of the line within width by the paragraph alignment: 0 at the start,
	 * 1 centred, 2 at the end, 3 and 4 spread over the width (the room left goes between the
	 * children). Directions 0 and 1 run along x, the others along y.
	 */
	public void alignLine(LayoutContext context, ParagraphAttributes pAttrs, Object cAttrs, TextRun bullet, float width,
			short direction) {
		boolean alongX = direction == 0 || direction == 1;
		float content = 0f;
		int count = 0;
		for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
			content += alongX ? child.getWidth() : child.getHeight();
			count++;
		}
		float free = width - content - trailingSpace;
		if (count == 0 || free <= 0) {
			alignOffset = 0f;
			return;
		}
		int mode = pAttrs == null ? 0 : pAttrs.alignMode;
		float shift = mode == 1 ? free / 2f : mode == 2 ? free : 0f;
		float gap = (mode == 3 || mode == 4) && count > 1 ? free / (count - 1) : 0f;
		float pos = shift;
		for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
			if (alongX) {
				child.setX(pos);
				pos += child.getWidth() + gap;
			} else {
				child.setY(pos);
				pos += child.getHeight() + gap;
			}
		}
		alignOffset = shift;
		alignShift = shift;
		measure();
	}

	/** The span, height and baseline taken from the children. */
	protected void measure() {
		float w = 0;
		float h = 0;
		float base = 0;
		for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
			w = Math.max(w, child.getX() + child.getWidth());
			h = Math.max(h, child.getY() + child.getHeight());
			if (child instanceof CompositeView) {
				base = Math.max(base, child.getY() + ((CompositeView) child).getBaseline());
			}
		}
		layoutWidth = w;
		layoutHeight = h;
		if (base > 0) {
			baseline = base;
		} else if (baseline == 0) {
			baseline = h;
		}
	}

	public float getBaseline() {
		return baseline;
	}

	/** The distance from the top (or, in vertical text, the right) edge to the baseline. */
	public float getBaselineOffset() {
		return baseline;
	}

	public float getAlignOffset() {
		return alignOffset;
	}

	/** Extra line spacing that the view adds. */
	public float getSpacing() {
		return spacing;
	}

	/** Space reserved at the start of the line (for a bullet or a number). */
	public float getReservedSpan() {
		return reservedSpan;
	}

	public boolean hasBullet() {
		return reservedSpan > 0;
	}

	public float getExtraSpan() {
		return extraSpan;
	}

	/** The extra span along y (horizontal text) that the view adds to its lines. */
	public float getExtraHeight(CharAttributes ca) {
		return mode == 0 || mode == 1 ? extraSpan : 0f;
	}

	/** The extra span along x (vertical text) that the view adds to its lines. */
	public float getExtraWidth(CharAttributes ca) {
		return mode == 0 || mode == 1 ? 0f : extraSpan;
	}

	/** How far the content reaches past the view's edge (italic overhang). */
	public float getOverhang() {
		return overhang;
	}

	/** The width of the trailing spaces of the line, which do not count for its span. */
	public float f() {
		return trailingSpace;
	}

	public float getTrailingSpaceWidth() {
		return trailingSpace;
	}

	public float getContentHeight() {
		return layoutHeight;
	}

	public void setStartIndex(int index) {
		startIndex = index;
	}

	public void setEndIndex(int index) {
		endIndex = index;
	}

	/** The view's offset inside its paragraph text. */
	public int getOffsetBase() {
		Document2 doc = getDocument();
		if (doc == null || paragraph == null) {
			return (int) offset;
		}
		return (int) (getStartOffset(doc) - paragraph.getStartOffset(doc));
	}

	/** Whether the view shows its paragraph whole (it is not one of several pieces). */
	public boolean isWhole() {
		Document2 doc = getDocument();
		if (doc == null || paragraph == null) {
			return true;
		}
		return getStartOffset(doc) <= paragraph.getStartOffset(doc) && getEndOffset(doc) >= paragraph.getEndOffset(doc);
	}

	/**
	 * Whether the space at index (an offset in the paragraph text) stands between an East Asian
	 * character and a Latin letter or digit, so it takes the East Asian space width, as
	 * emo.simpletext.layout.LineView.shouldAdjustPair tells for a line; fontName is the run's
	 * family name. A '\0' for pre or post is read from the document.
	 */
	public boolean isWordSpace(char pre, char post, int index, String fontName) {
		if (FontNameUtil.isSymbolFont(fontName)) {
			return false;
		}
		Document2 doc = getDocument();
		long at = getStartOffset(doc) - getOffsetBase() + index;
		if (pre == '\0' && at > getStartOffset(doc)) {
			pre = doc.getChar(at - 1);
		}
		if (post == '\0') {
			post = at + 1 < getEndOffset(doc) ? doc.getChar(at + 1) : ' ';
		}
		return FontNameUtil.isAdjustablePair(pre, post);
	}

	// ---- children

	/** The child that holds offset (with notAtStart the one ending there rather than starting). */
	public LayoutView findChild(long offset, boolean notAtStart) {
		return getChildView(offset, notAtStart);
	}

	/** The floating frame among the children, or null. */
	public LayoutView getFrame() {
		for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
			if (child instanceof FloatFrameView) {
				return child;
			}
		}
		return null;
	}

	/** Takes over the lines (children) of other; other is left without children. */
	public void copyLinesFrom(CompositeView other) {
		LayoutView child = other.getChildView();
		other.setChildView(null);
		setChildView(child);
		for (LayoutView c = child; c != null; c = c.getNextView()) {
			c.setParent(this);
		}
		copyFrom(other);
	}

	/** Takes over the layout results of other. */
	public void copyFrom(CompositeView other) {
		other.copyTo(this);
	}

	/** Gives target this view's layout results. */
	public void copyTo(CompositeView target) {
		target.alignOffset = alignOffset;
		target.layoutWidth = layoutWidth;
		target.layoutHeight = layoutHeight;
		target.baseline = baseline;
		target.spacing = spacing;
		target.reservedSpan = reservedSpan;
		target.extraSpan = extraSpan;
		target.overhang = overhang;
		target.trailingSpace = trailingSpace;
		target.mode = mode;
		target.offset = offset;
		target.startIndex = startIndex;
		target.endIndex = endIndex;
		target.setBounds(getX(), getY(), getWidth(), getHeight());
	}

	/** A copy of the view with its layout results (children are not copied). */
	public Object getCopy() {
		CompositeView copy = new CompositeView(paragraph);
		copyTo(copy);
		return copy;
	}

	/** Clears the layout results so that the view can be laid out anew. */
	public void reset() {
		alignOffset = layoutWidth = layoutHeight = 0f;
		baseline = spacing = reservedSpan = extraSpan = overhang = trailingSpace = 0f;
		alignShift = 0f;
		alignMode = 0;
		pivotOffset = -1;
		dirtyFlag = false;
		startIndex = endIndex = 0;
		annotations = null;
		tracking = false;
		if (runStyle != null) {
			runStyle.release();
			runStyle = null;
		}
	}

	/** A cached layout of the view, or null. */
	public LayoutView getCache() {
		return cache;
	}

	public void setCache(LayoutView cache) {
		this.cache = cache;
	}

	// ---- annotations (comment and revision balloons) on this line

	public boolean hasAnnotations() {
		return annotations != null && !annotations.isEmpty();
	}

	public Balloon firstAnnotation() {
		return hasAnnotations() ? annotations.get(0) : null;
	}

	/** Makes balloon the first annotation; null removes them all. */
	public void setFirstAnnotation(Balloon balloon) {
		if (balloon == null) {
			annotations = null;
			return;
		}
		if (annotations == null) {
			annotations = new ArrayList<Balloon>();
		}
		annotations.remove(balloon);
		annotations.add(0, balloon);
	}

	public void addAnnotation(Balloon balloon) {
		if (annotations == null) {
			annotations = new ArrayList<Balloon>();
		}
		if (!annotations.contains(balloon)) {
			annotations.add(balloon);
		}
	}

	/** Whether the line holds tracked changes (its revisions are being laid out). */
	public boolean isTracking() {
		return tracking;
	}

	public void setTracking(boolean tracking) {
		this.tracking = tracking;
	}

	public boolean hasTrackChange() {
		return tracking;
	}

	// ---- painting

	/** Paints the children at their places. */
	protected void paintChildren(Canvas canvas, FontGraphics g, PaintContext context, float x, float y, float zoom) {
		for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
			child.paint(canvas, g, context, x + getX(), y + getY(), zoom);
		}
	}

	@Override
	public void paint(Canvas canvas, FontGraphics g, PaintContext context, float x, float y, float zoom) {
		paintContent(canvas, g, context, x, y, zoom, false);
	}

	public synchronized void paintContent(Canvas canvas, FontGraphics g, PaintContext context, float x, float y,
			float scale, boolean selected) {
		super.paint(canvas, g, context, x, y, scale);
	}

	@Override
	public void paintTextAnimation(FontGraphics g, float x, float y, float scale, long start, long length,
			SimpleAttributeSet attr) {
		for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
			if (child instanceof TextAnimator) {
				((TextAnimator) child).paintTextAnimation(g, x + child.getX(), y + child.getY(), scale, start, length, attr);
			}
		}
	}

	@Override
	public void paintTextAnimation(FontGraphics g, float x, float y, float scale, SimpleAttributeSet attr) {
		for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
			if (child instanceof TextAnimator) {
				((TextAnimator) child).paintTextAnimation(g, x + child.getX(), y + child.getY(), scale, attr);
			}
		}
	}

	// ---- pooling

	public void release() {
		recycle();
	}

	/** Clears the view and gives it back to the pool of line views. */
	public void recycle() {
		if (!free) {
			reset();
			NodeFactory.sPool.release(this);
			free = true;
		}
	}

	public void setFreeFlag(boolean freeFlag) {
		free = freeFlag;
	}

	public int getIndexInBlock() {
		return indexInBlock;
	}

	public void setIndexInBlock(int index) {
		indexInBlock = index;
	}

	public MemBlock getMemBlock() {
		return memBlock;
	}

	public void setMemBlock(MemBlock block) {
		memBlock = block;
	}

	/**
	 * A new box holding this view's current bounds and insets, for the page record that
	 * DocumentView saves (header, footer and note views).
	 */
	public LayoutBox createLayoutBox() {
		LayoutBox box = new LayoutBox();
		box.setPosition(getX(), getY());
		box.setSize(getWidth(), getHeight());
		box.setMargins(getLeftInset(), getTopInset(), getRightInset(), getBottomInset());
		return box;
	}
}
