package emo.wp.layout;

import android.graphics.Canvas;

import emo.commonkit.font.FontGraphics;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.api.text.view.FragmentSource;
import emo.i.i.layout.LayoutItem;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.ViewBounds;
import emo.simpletext.layout.BaseElement;
import emo.simpletext.layout.ParagraphAttributes;
import emo.wp.model.AttributeStyleManager;
import emo.wp.view.HeaderFooterView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 一页的排版视图（视图类型8）：页边距、页序号与页码、本页的块（段落块、背景块）、页眉页脚、
 * 浮动对象、批注框，以及本页从哪个节点排到哪个节点。子视图是本页的节与栏。
 */
public class PageView extends BaseElement implements OffsetAware, ParagraphView {

	public float topMargin;
	public float bottomMargin;
	public float leftMargin;
	public float rightMargin;

	protected int pageIndex;
	protected int startIndex;
	protected int endIndex;
	protected int nodeIndex;
	protected int pageNumber;
	/** The layout direction PageLayouter stamps on the view with its page number. */
	protected int layoutDirection;
	protected short layoutType;
	protected int textFlow;
	protected boolean spread;
	protected boolean validPage = true;
	protected boolean showHeaderFooter = true;
	protected boolean endOfParagraph;
	protected boolean firstLine;
	protected boolean printView;

	private ParagraphAttributes attributes;
	private BlockView background;
	private BlockView blockView;
	private final ArrayList<BlockView> blocks = new ArrayList<BlockView>();
	private final ArrayList<LayoutItem> items = new ArrayList<LayoutItem>();
	private final ArrayList<LayoutItem> wrapViews = new ArrayList<LayoutItem>();
	private final ArrayList<Balloon> balloons = new ArrayList<Balloon>();
	private ParagraphView frame;
	private Vector objects;
	private Vector floatingObjects;
	private HeaderFooterView headerView;
	private HeaderFooterView footerView;
	private Object revisionInfo;

	public PageView() {
	}

	public PageView(Paragraph element) {
		super(element);
	}

	@Override
	public int getType() {
		return 8;
	}

	// ---- index and number

	public int getPageIndex() {
		return pageIndex;
	}

	/** Same as getPageIndex. */
	public int a() {
		return pageIndex;
	}

	public void setPageIndex(int index) {
		pageIndex = index;
	}

	public void setPageNumber(int number) {
		pageNumber = number;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setLayoutDirection(int direction) {
		layoutDirection = direction;
	}

	/** The page's number, as the page layouter stamps it with setPageNumber (1 for the first page). */
	public int getStartIndex() {
		return pageNumber;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public int getNodeIndex() {
		return nodeIndex;
	}

	public void setNodeIndex(int index) {
		nodeIndex = index;
		endIndex = Math.max(endIndex, index);
	}

	public boolean isValidPage() {
		return validPage;
	}

	/** Whether the page shows as part of a two-page spread. */
	public boolean isSpread() {
		return spread;
	}

	public void setSpread(boolean spread) {
		this.spread = spread;
	}

	public void setValidPage(boolean valid) {
		validPage = valid;
	}

	/** Whether the page's text ends where a paragraph ends (no paragraph runs on to the next page). */
	public boolean isEndOfParagraph() {
		return endOfParagraph;
	}

	public void setEndOfParagraph(boolean end) {
		endOfParagraph = end;
	}

	/** Whether the page starts with the first line of its section. */
	public boolean isFirstLine() {
		return firstLine;
	}

	public void setFirstLine(boolean first) {
		firstLine = first;
	}

	// ---- page setup

	public void setParagraphAttributes(ParagraphAttributes attrs, boolean print) {
		attributes = attrs;
		printView = print;
	}

	// choice: the third value is the top margin, as the first-commit callers pass it:
	// PageLayouter.applyPageSize gives (marginLeft, marginRight, marginTop, marginBottom), and
	// alignSectionView grows its third value by the header height plus the header distance
	// (ECMA-376 17.6.11 pgMar) and its fourth by the footer's; the body starts at topMargin.
	public void setMargins(float left, float right, float top, float bottom) {
		leftMargin = left;
		rightMargin = right;
		topMargin = top;
		bottomMargin = bottom;
	}

	public float getTopMargin() {
		return topMargin;
	}

	public float getBottomMargin() {
		return bottomMargin;
	}

	public float getLeftMargin() {
		return leftMargin;
	}

	public float getRightMargin() {
		return rightMargin;
	}

	/** Same as getLeftMargin. */
	public float q() {
		return leftMargin;
	}

	/** Same as getRightMargin. */
	public float p() {
		return rightMargin;
	}

	public void setLayoutType(short type) {
		layoutType = type;
	}

	public short getLayoutType() {
		return layoutType;
	}

	public int getTextFlow() {
		return textFlow;
	}

	/** The height the page's content takes: from the top margin to the end of its last child. */
	public float getContentHeight() {
		float bottom = topMargin;
		for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
			bottom = Math.max(bottom, child.getY() + child.getHeight());
		}
		return bottom - topMargin;
	}

	// ---- header and footer

	public void setShowHeaderFooter(boolean show) {
		showHeaderFooter = show;
		if (headerView != null) {
			headerView.setShown(show);
		}
		if (footerView != null) {
			footerView.setShown(show);
		}
	}

	public void setHeaderView(HeaderFooterView header) {
		headerView = header;
	}

	public void setFooterView(HeaderFooterView footer) {
		footerView = footer;
	}

	public HeaderFooterView getHeaderView() {
		return headerView;
	}

	public HeaderFooterView getFooterView() {
		return footerView;
	}

	public HeaderFooterView getHeader() {
		return headerView;
	}

	public HeaderFooterView getFooter() {
		return footerView;
	}

	// The header block BasePageLayouter.alignSectionView has just laid out for this layout type:
	// the frame (type 1, layoutColumn's page.addChild), the block view (type 0,
	// layoutFloatingParagraph's setBlockView), else the style block (type 2, layoutTextFrame's
	// addBlock; first-commit BasePageLayouter.20 takes page.getStyle() and page.getBackground()
	// as the page's header and footer parts). Every footer is the background (layoutParagraphTail,
	// layoutLine, layoutElement).
	private LayoutView headerBlock() {
		return layoutType == 1 ? frame : layoutType == 0 ? blockView : getStyle();
	}

	public boolean isHeaderActive() {
		return headerBlock() != null && showHeaderFooter;
	}

	public boolean hasFooterSection() {
		return background != null && showHeaderFooter;
	}

	public float getHeaderHeight() {
		return headerBlock() == null ? 0f : headerBlock().getHeight();
	}

	public float getFooterHeight() {
		return background == null ? 0f : background.getHeight();
	}

	/** The header's extent across the page (vertical page layouts). */
	public float getHeaderSpan() {
		return headerBlock() == null ? 0f : headerBlock().getWidth();
	}

	public float getFooterSpan() {
		return background == null ? 0f : background.getWidth();
	}

	/** The distance from the footer's top to the end of its content. */
	public float getFooterOffset() {
		return footerView == null ? 0f : footerView.getContentHeight();
	}

	// ---- blocks

	public void setBackground(BlockView block) {
		background = block;
	}

	public BlockView getBackground() {
		return background;
	}

	public void setBlockView(BlockView block) {
		blockView = block;
	}

	public BlockView getBlockView() {
		return blockView;
	}

	public float getContentTop() {
		return topMargin;
	}

	public float getContentBottom() {
		return getHeight() - bottomMargin;
	}

	/** The first block of the page (the left one of two side by side). */
	public BlockView getLeftBox() {
		return blocks.isEmpty() ? blockView : blocks.get(0);
	}

	/** The second block of the page, or null when the page has one. */
	public BlockView getRightBox() {
		return blocks.size() > 1 ? blocks.get(1) : null;
	}

	/** The page's first block, whose layout box gives the page style. */
	public BlockView getStyle() {
		return blocks.isEmpty() ? blockView : blocks.get(0);
	}

	public void addBlock(BlockView block) {
		if (!blocks.contains(block)) {
			blocks.add(block);
		}
	}

	/** Forgets the blocks; with deleted set their views also leave the fragment source. */
	public void markBlocksDeleted(boolean deleted, FragmentSource source, Document2 doc) {
		if (deleted && source != null) {
			for (BlockView b : blocks) {
				if (b.getElement() != null) {
					source.removeChildElement(b.getElement(), doc);
				}
			}
		}
		blocks.clear();
	}

	public void releaseBackground(boolean deleted, FragmentSource source, Document2 doc) {
		if (background != null && deleted && source != null && background.getElement() != null) {
			source.removeChildElement(background.getElement(), doc);
		}
		background = null;
	}

	// ---- items, frames and floating objects

	public void addItem(LayoutItem item) {
		items.add(item);
	}

	public List<LayoutItem> getItems() {
		return items;
	}

	/** A view that text wraps around on this page. */
	public void addWrapView(LayoutItem view) {
		wrapViews.add(view);
	}

	public void addChild(ParagraphView frameView) {
		frame = frameView;
		appendChild(frameView);
	}

	public ParagraphView getFrame() {
		return frame;
	}

	public boolean hasFrameContent() {
		return frame != null && frame.getChildView() != null;
	}

	public void setObjects(Vector objs) {
		objects = objs == null ? null : new Vector(objs);
	}

	public Vector getObjects() {
		return objects;
	}

	public void setFloatingObjects(Vector objs) {
		floatingObjects = objs == null ? null : new Vector(objs);
	}

	public Vector getFloatingObjects() {
		return floatingObjects;
	}

	// ---- sections (the children)

	public boolean hasSections() {
		return getChildView() != null;
	}

	public void clearSections() {
		while (getChildView() != null) {
			deleteChild(getChildView(), false);
		}
		frame = null;
	}

	/** Registers the page's section views in the fragment source so that they are found again. */
	public void attachSection(boolean first, FragmentSource source, Document2 doc) {
		if (source == null) {
			return;
		}
		for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
			if (child.getElement() != null) {
				source.addChildElement(child.getElement(), child, doc);
			}
		}
	}

	/** Takes the page's section views out of the fragment source. */
	public void releaseFragments(FragmentSource source, Document2 doc) {
		if (source == null) {
			return;
		}
		for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
			if (child.getElement() != null) {
				source.removeChildElement(child.getElement(), doc);
			}
		}
	}

	/** Takes the fragment views (the pieces of elements split over pages) out of the source. */
	public void detachFragments(boolean all, FragmentSource source, Document2 doc) {
		if (source == null) {
			return;
		}
		for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
			if ((all || child.isFrag()) && child.getElement() != null) {
				source.removeChildElement(child.getElement(), doc);
			}
		}
	}

	/** Removes the children (and, with recursive set, forgets them in the source). */
	public void resetChildren(boolean recursive, FragmentSource source, Document2 doc) {
		if (recursive) {
			releaseFragments(source, doc);
		}
		clearSections();
	}

	/** Lets go of the views laid out on the page. */
	public void releaseViews(boolean all, FragmentSource source, AttributeStyleManager asm) {
		Document2 doc = getDocument();
		releaseFragments(source, doc);
		clearSections();
		if (all) {
			blocks.clear();
			items.clear();
			wrapViews.clear();
			balloons.clear();
			objects = null;
			floatingObjects = null;
		}
	}

	// ---- balloons and revisions

	public List<Balloon> getBalloons() {
		return balloons;
	}

	@Override
	public List<Balloon> getLines() {
		return balloons;
	}

	public List<Balloon> getComments() {
		return balloons;
	}

	public void addBalloon(Balloon balloon) {
		if (!balloons.contains(balloon)) {
			balloons.add(balloon);
		}
	}

	public void removeBalloon(Balloon balloon, Document2 doc) {
		balloons.remove(balloon);
	}

	public Object getRevisionInfo() {
		return revisionInfo;
	}

	public void setRevisionInfo(Object info, Document2 doc) {
		revisionInfo = info;
	}

	// ---- painting and positions

	/** Paints the background block, the sections and the header and footer of the page. */
	public void paintPage(Canvas canvas, FontGraphics g, PaintContext context, float x, float y, float zoom,
			boolean paintBorders) {
		float px = x + getX();
		float py = y + getY();
		if (background != null) {
			background.paint(canvas, g, context, px, py, zoom);
		}
		if (headerView != null && headerView.isShown()) {
			headerView.paint(canvas, g, context, px + headerView.getX(), py + headerView.getY(), zoom);
		}
		for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
			child.paint(canvas, g, context, px + child.getX(), py + child.getY(), zoom);
		}
		if (footerView != null && footerView.isShown()) {
			footerView.paint(canvas, g, context, px + footerView.getX(), py + footerView.getY(), zoom);
		}
	}

	/** The next caret position when the caret enters the page from its edge. */
	public long nextPositionFromEdge(long pos, boolean bias, boolean[] biasRet, byte dir, float x, float y,
			boolean first, boolean history) {
		return getNextVisualPosition(pos, bias, biasRet, dir, x, y, first, history);
	}

	/** The document offset at page point (x, y); offset when the point hits nothing. */
	public long viewToModelInPage(long offset, float x, float y, boolean[] biasRet, boolean end, boolean borders) {
		long pos = viewToModel(x, y, biasRet, end);
		return pos < 0 ? offset : pos;
	}

	// ---- the paragraph-view side of a page (ParagraphView): the layouter and the view helpers
	// treat pages as paragraph views, with the page index as start index and the margins as space.

	private int level;
	private int indent;
	private int align;
	private int offset;
	private int hiddenParaStatus;
	private boolean lastView;
	private boolean wrapped;
	private boolean highlighted;
	private boolean selected;
	private boolean relayout;

	@Override
	public void setItems(List<LayoutItem> list) {
		items.clear();
		if (list != null) {
			items.addAll(list);
		}
	}

	@Override
	public List<LayoutItem> getLayoutItems() {
		return items;
	}

	/** The floating views of the page, as a list of layout items. */
	@Override
	public List<LayoutItem> getChildren() {
		return items;
	}

	/** Takes the floating views of list (the left or right floats of the layouter) on the page. */
	@Override
	public void setChildren(List list) {
		if (list == null) {
			return;
		}
		for (Object o : list) {
			if (o instanceof LayoutItem && !items.contains(o)) {
				items.add((LayoutItem) o);
			}
		}
	}

	@Override
	public void containChildren(Vector floats) {
		if (floats == null) {
			return;
		}
		for (Object o : floats) {
			if (o instanceof LayoutItem && ((LayoutItem) o).getParent() == this && !items.contains(o)) {
				items.add((LayoutItem) o);
			}
		}
	}

	@Override
	public LayoutItem findItem(Object par) {
		for (LayoutItem item : items) {
			if (item == par || (par != null && par == item.getObject())) {
				return item;
			}
		}
		return null;
	}

	@Override
	public LayoutItem findItemFor(emo.editor.control.EditableObject obj) {
		return obj == null ? null : findItem(obj);
	}

	/** Places the items of list on the page (their parent becomes this page). */
	@Override
	public void layoutItems(Document2 doc, LayoutView v, List<LayoutItem> list) {
		if (list == null) {
			return;
		}
		for (LayoutItem item : list) {
			item.setParent(v != null ? v : this);
			if (!items.contains(item)) {
				items.add(item);
			}
		}
	}

	@Override
	public void attachItems(LayoutView node, LayoutView insetPart, List<LayoutItem> list) {
		if (list == null) {
			return;
		}
		for (LayoutItem item : list) {
			if (item.getParent() == node || item.getParent() == insetPart) {
				item.setParent(this);
			}
			if (!items.contains(item)) {
				items.add(item);
			}
		}
	}

	/** The shape keys (aux-sheet indexes) of the objects laid out on the page. */
	@Override
	public List<Integer> getBreakPoints() {
		List<Integer> keys = new ArrayList<Integer>();
		for (LayoutItem item : items) {
			Object o = item.getObject();
			if (o instanceof emo.editor.control.EditableObject) {
				keys.add(((emo.editor.control.EditableObject) o).getId());
			}
		}
		return keys;
	}

	@Override
	public List<Integer> mapIndices(List<Integer> list) {
		List<Integer> keys = getBreakPoints();
		List<Integer> ret = new ArrayList<Integer>();
		if (list != null) {
			for (Integer i : list) {
				if (keys.contains(i)) {
					ret.add(i);
				}
			}
		}
		return ret;
	}

	/** The column views of the shapes text wraps around on the page. */
	@Override
	public List getShapeColumns() {
		return wrapViews;
	}

	@Override
	public List filterLines(List lines) {
		List ret = new ArrayList();
		if (lines != null) {
			for (Object o : lines) {
				if (balloons.contains(o) || (o instanceof LayoutView && ((LayoutView) o).getParent() == this)) {
					ret.add(o);
				}
			}
		}
		return ret;
	}

	@Override
	public boolean isEmptyLine() {
		return getChildView() == null;
	}

	@Override
	public float getWidth3() {
		return getWidth() - leftMargin - rightMargin;
	}

	@Override
	public float getHeight3() {
		return getBodyHeight();
	}

	@Override
	public long getEndOffset2() {
		LayoutView last = getLastChild();
		Document2 doc = getDocument();
		return last == null ? getEndOffset(doc) : last.getEndOffset(doc);
	}

	@Override
	public boolean isSplit() {
		return !endOfParagraph;
	}

	/** The page index, the key the ink layer files its pages under. */
	@Override
	public int getRowCount() {
		return pageIndex;
	}

	@Override
	public long getOffsetAt(float x, float y, boolean exact) {
		return viewToModel(x, y, new boolean[1], exact);
	}

	@Override
	public long findOffset(long offset, float x, float y, boolean[] allowNext, boolean isSelect, boolean isPrint) {
		boolean[] bias = allowNext != null && allowNext.length > 0 ? allowNext : new boolean[1];
		return viewToModelInPage(offset, x, y, bias, isSelect, isPrint);
	}

	@Override
	public long findOffsetInRange(Document2 document, long start, long end, List<emo.i.i.layout.LayoutInfo> output) {
		// As TableCellView2.collectPositions: with no floating items there is nothing to remove, and 0 is returned.
		if (items.size() > 0) {
			return FloatLayout.removeAffectedItems(document, this, start, end, items, output);
		}
		return 0;
	}

	@Override
	public void setLevel(int level) {
		this.level = level;
	}

	@Override
	public void draw(Canvas canvas, FontGraphics gc, PaintContext rc, float x, float y, float boxWidth, boolean rtl) {
		paintPage(canvas, gc, rc, x, y, 1f, false);
	}

	@Override
	public void setIndent(int indent) {
		this.indent = indent;
	}

	/** Lays the page's section views out again from the fragment source. */
	@Override
	public void layoutChildren(emo.api.text.view.FragmentSource source, Document2 document) {
		releaseFragments(source, document);
		relayout = true;
	}

	/** Lays the given lines out one below the other from the top margin. */
	@Override
	public void layoutLines(List<Balloon> lines, Document2 document) {
		if (lines == null) {
			return;
		}
		float y = topMargin;
		for (Balloon line : lines) {
			line.setLocation(leftMargin, y);
			y += line.getHeight();
		}
	}

	@Override
	public void setHighlighted(boolean selected) {
		highlighted = selected;
	}

	@Override
	public boolean containsRange(Document2 document, long startOffset, long endOffset) {
		return getStartOffset(document) <= startOffset && endOffset <= getEndOffset(document);
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** Where the text of the page breaks: the end of its last child. */
	@Override
	public long computeBreak(long startOffset, boolean useMinLine, boolean[] pendings, byte lineRule, float lineHeight,
			float zoom, boolean sourceMode, boolean layoutVertical) {
		if (pendings != null && pendings.length > 0) {
			pendings[0] = !endOfParagraph;
		}
		return Math.max(startOffset, getEndOffset2());
	}

	@Override
	public void setWrapped(boolean wrapped) {
		this.wrapped = wrapped;
	}

	@Override
	public void setAlign(int alignment) {
		align = alignment;
	}

	/** One screen per page in continuous display. */
	@Override
	public int getScreenNumber() {
		return pageIndex;
	}

	@Override
	public int getIndex() {
		return pageIndex;
	}

	@Override
	public void setIndex(int index) {
		pageIndex = index;
	}

	@Override
	public int getIndexInPage() {
		return pageIndex;
	}

	@Override
	public void setLastView(boolean last) {
		lastView = last;
	}

	@Override
	public float getTopGap() {
		return topMargin;
	}

	@Override
	public float getBodyHeight() {
		return getHeight() - topMargin - bottomMargin;
	}

	@Override
	public float getLeftSpace() {
		return leftMargin;
	}

	@Override
	public float getRightSpace() {
		return rightMargin;
	}

	@Override
	public float getTopSpace() {
		return topMargin;
	}

	@Override
	public float getBottomSpace() {
		return bottomMargin;
	}

	@Override
	public float getExtraOffset() {
		return getTranslateY();
	}

	@Override
	public LayoutView getFirstLine() {
		return getChildView();
	}

	@Override
	public LayoutView getLastLine() {
		return getLastChild();
	}

	@Override
	public void copyFrom(ParagraphView other) {
		if (other == null) {
			return;
		}
		setBounds(other.getX(), other.getY(), other.getWidth(), other.getHeight());
		if (other instanceof PageView) {
			PageView o = (PageView) other;
			setMargins(o.leftMargin, o.rightMargin, o.topMargin, o.bottomMargin);
			pageIndex = o.pageIndex;
			pageNumber = o.pageNumber;
			startIndex = o.startIndex;
			endIndex = o.endIndex;
			nodeIndex = o.nodeIndex;
			layoutType = o.layoutType;
			textFlow = o.textFlow;
			attributes = o.attributes;
		}
	}

	@Override
	public void setHiddenParaStatus(int status) {
		hiddenParaStatus = status;
	}

	@Override
	public void clearFlags() {
		relayout = false;
		hiddenParaStatus = 0;
		setInvalidate(false);
	}

	@Override
	public boolean needsRelayout() {
		return relayout || isInvalidate();
	}

	@Override
	public void setOffset(int offset) {
		this.offset = offset;
	}

	/** A page has no spacing of its own. */
	@Override
	public float getSpacingRatio(byte spacing) {
		return 0f;
	}

	/** Pages are laid out anew as the text flows, never fixed. */
	@Override
	public boolean isFixed() {
		return false;
	}

	@Override
	public float getTopBorder() {
		return getBorderSize((byte) 0);
	}

	@Override
	public float getBottomBorder() {
		return getBorderSize((byte) 1);
	}

	@Override
	public float getLeftBorder() {
		return getBorderSize((byte) 2);
	}

	@Override
	public float getRightBorder() {
		return getBorderSize((byte) 3);
	}

	@Override
	public void setAnnotations(List<Balloon> list, Document2 doc) {
		if (list == balloons) {
			return;
		}
		balloons.clear();
		if (list != null) {
			for (Balloon b : list) {
				if (b != null && !balloons.contains(b)) {
					b.setParentLayout(this);
					balloons.add(b);
				}
			}
		}
	}

	// ---- the cached page: the record DocumentView stores for a laid-out page (sys-sheet table 84)
	// and reads back instead of laying the page out again.

	private boolean lastPage;

	/** Whether the page is the document's last page (set when a restored page is the final record). */
	public boolean isLastPage() {
		return lastPage;
	}

	public void setLastPage(boolean last) {
		lastPage = last;
	}

	/**
	 * The page's state bits stored with its record: 1 valid page, 2 starts with the first line of
	 * its section, 4 ends where a paragraph ends, 8 last page.
	 */
	public int getPageFlags() {
		// choice: bit order of the stored page flags
		return (validPage ? 1 : 0) | (firstLine ? 2 : 0) | (endOfParagraph ? 4 : 0) | (lastPage ? 8 : 0);
	}

	/** Sets the state bits that getPageFlags packs. */
	public void setPageFlags(int flags) {
		validPage = (flags & 1) != 0;
		firstLine = (flags & 2) != 0;
		endOfParagraph = (flags & 4) != 0;
		lastPage = (flags & 8) != 0;
	}

	/**
	 * One box (kind 5) per object laid out on the page, holding the object's id (its index in aux
	 * table 49) and the corner that restoreObjectPositions in DocumentView puts the object back at.
	 */
	public List<emo.simpletext.layout.LayoutBox> getObjectBoxes(Document2 doc, app.doors.DoorsRecord auxSheet) {
		List<emo.simpletext.layout.LayoutBox> boxes = new ArrayList<emo.simpletext.layout.LayoutBox>();
		for (LayoutItem item : items) {
			Object o = item.getObject();
			if (o instanceof emo.editor.control.EditableObject) {
				boxes.add(createObjectBox((emo.editor.control.EditableObject) o, (short) 5));
			}
		}
		return boxes;
	}

	/** The objects placed on the page outside its layout items: the floating objects. */
	public List<Object> getExtraObjects() {
		// choice: the page's extra objects are its floating objects (setFloatingObjects)
		return floatingObjects == null ? null : new ArrayList<Object>(floatingObjects);
	}

	/** The box (kind 11) of extra object index, built like the object boxes; null for a non-object. */
	public emo.simpletext.layout.LayoutBox getExtraObjectBox(Document2 doc, app.doors.DoorsRecord auxSheet, int index) {
		Object o = floatingObjects == null || index < 0 || index >= floatingObjects.size() ? null : floatingObjects.get(index);
		if (!(o instanceof emo.editor.control.EditableObject)) {
			emo.simpletext.layout.LayoutBox box = new emo.simpletext.layout.LayoutBox();
			box.setKind((short) -1);
			return box;
		}
		return createObjectBox((emo.editor.control.EditableObject) o, (short) 11);
	}

	/** The inverse of the placement in DocumentView.restoreObjectPositions. */
	private emo.simpletext.layout.LayoutBox createObjectBox(emo.editor.control.EditableObject object, short kind) {
		emo.simpletext.layout.LayoutBox box = new emo.simpletext.layout.LayoutBox();
		box.setKind(kind);
		box.setObjectIndex(object.getId());
		float left = object.getX();
		float top = object.getY();
		com.android.a.a.d.p bounds = object.getBounds(3);
		if (bounds != null) {
			left += (float) bounds.getX() - object.getOffsetX();
			top += (float) bounds.getY() - object.getOffsetY();
			box.setSize((float) bounds.getWidth(), (float) bounds.getHeight());
		}
		box.setPosition(left, top);
		return box;
	}

	/**
	 * The caret bounds of pos from the page's views as restored, in the page's parent coordinates;
	 * zero-size bounds (a cache miss, so the caller measures the live view) when no section of the
	 * page holds pos.
	 */
	public ViewBounds modelToViewCached(long pos, boolean bias, ViewBounds bounds) {
		for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
			if (child.containPosition(pos, bias)) {
				ViewBounds result = modelToView(pos, bias, bounds);
				if (result != null) {
					return result;
				}
				break;
			}
		}
		if (bounds == null) {
			return new ViewBounds(x, y, 0, 0);
		}
		bounds.setBounds(x, y, 0, 0);
		return bounds;
	}

	/**
	 * The document offset at page-local point (x, y) from the page's views as restored; -1 when the
	 * page holds no section, so the caller searches the live views. Pages whose text flows
	 * vertically (textFlow 1) are searched along the same local coordinates.
	 */
	public long viewToModelCached(float localX, float localY, boolean[] biasRet, boolean end, int textFlow) {
		if (getChildView() == null) {
			return -1L;
		}
		return viewToModel(localX + x, localY + y, biasRet, end);
	}

	/**
	 * Builds the page again from record index of sys-sheet table 84 (written by DocumentView's
	 * buildPageInfo): its element, size and section views. Object boxes are left to
	 * DocumentView.restoreObjectPositions. False when the record or one of its section records is
	 * missing, so the caller lays the pages out again.
	 */
	public boolean restore(Document2 doc, DocumentView docView, int index) {
		app.doors.DoorsRecord sysSheet = doc.getSysSheet();
		Object value = sysSheet == null ? null : emo.wp.model.AuxSheetUtil.getValue(sysSheet, 84, index);
		if (!(value instanceof emo.simpletext.layout.ParagraphInfo)) {
			return false;
		}
		emo.simpletext.layout.ParagraphInfo info = (emo.simpletext.layout.ParagraphInfo) value;
		Paragraph element = emo.wp.model.AuxSheetUtil.getParagraph(sysSheet, info.getPadding(), 0);
		if (element == null) {
			return false;
		}
		setElement(element);
		// ParagraphInfo keeps the width under getRight and the height under getLeft (see its
		// setWidth and setHeight).
		setSize(info.getRight(), info.getLeft());
		emo.simpletext.layout.LayoutBox[] boxes = info.getWItems();
		int first = (info.getColumns() >= 0 ? 1 : 0) + (info.getRows() >= 0 ? 1 : 0);
		LayoutView previous = null;
		for (int i = first; boxes != null && i < boxes.length; i++) {
			emo.simpletext.layout.LayoutBox box = boxes[i];
			if (box == null || box.getKind() == 5 || box.getKind() == 11 || box.getKind() == -1) {
				continue;
			}
			Object sectionValue = emo.wp.model.AuxSheetUtil.getValue(sysSheet, 85, box.getObjectIndex());
			if (!(sectionValue instanceof emo.simpletext.layout.ParagraphInfo)) {
				return false;
			}
			emo.simpletext.layout.ParagraphInfo sectionInfo = (emo.simpletext.layout.ParagraphInfo) sectionValue;
			SectionView section = new SectionView();
			section.setParent(this);
			// choice: section elements are read like the page's own, from table 0 of the sys sheet
			section.buildChildren(doc, docView, this, 0, sectionInfo, box);
			section.setLocation(box.getLeft(), box.getTop());
			section.setSize(box.getWidth(), box.getHeight());
			insertChild(previous, section);
			previous = section;
		}
		setValidPage(true);
		return getChildView() != null;
	}
}
