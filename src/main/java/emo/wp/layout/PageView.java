package emo.wp.layout;

import android.graphics.Canvas;

import emo.commonkit.font.FontGraphics;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.FragmentSource;
import emo.i.i.layout.LayoutItem;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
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
public class PageView extends BaseElement implements OffsetAware {

	public float topMargin;
	public float bottomMargin;
	public float leftMargin;
	public float rightMargin;

	protected int pageIndex;
	protected int startIndex;
	protected int endIndex;
	protected int nodeIndex;
	protected int pageNumber;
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

	/** The index of the first node (paragraph) laid out on the page. */
	public int getStartIndex() {
		return startIndex;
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

	public void setMargins(float left, float right, float bottom, float top) {
		leftMargin = left;
		rightMargin = right;
		bottomMargin = bottom;
		topMargin = top;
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

	public boolean isHeaderActive() {
		return headerView != null && showHeaderFooter;
	}

	public boolean hasFooterSection() {
		return footerView != null && showHeaderFooter;
	}

	public float getHeaderHeight() {
		return headerView == null ? 0f : headerView.getHeight();
	}

	public float getFooterHeight() {
		return footerView == null ? 0f : footerView.getHeight();
	}

	/** The header's extent across the page (vertical page layouts). */
	public float getHeaderSpan() {
		return headerView == null ? 0f : headerView.getWidth();
	}

	public float getFooterSpan() {
		return footerView == null ? 0f : footerView.getWidth();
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

	public void removeBlock(BlockView block) {
		blocks.remove(block);
		if (blockView == block) {
			blockView = null;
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

	/** Same as the other form, for the fragment lists of the document view. */
	public void releaseFragments(emo.api.text.view.FragmentSource source, Document2 doc) {
		if (source == null) {
			return;
		}
		for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
			if (child.getElement() != null) {
				source.removeElement(child.getElement(), doc);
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
}
