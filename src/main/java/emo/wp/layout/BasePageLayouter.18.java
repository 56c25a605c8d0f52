package emo.wp.layout;

import app.table.view.node.CellView;
import app.table.view.node.FollowView;
import app.table.view.node.TableView;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutEngine;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.RootView;
import emo.base.format.PageNumberFormat;
import emo.commonkit.BitUtil;
import emo.commonkit.border.ManagedBorderBox;
import emo.interfacekit.table.TableUtils;
import emo.interfacekit.table.TableUtils2;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.layout.TextLayoutUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.TextModel;
import emo.simpletext.model.TextRangeElement;
import emo.table.model.TableRow;
import emo.table.view.TableCellView2;
import emo.wp.funcs.textFrame.TextFrameUtil;
import emo.wp.funcs.track.TrackHandler;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WpTextUtils;
import java.util.List;
import java.util.Vector;

/**
 * BasePageLayouter lays out paragraph fragments into page views.
 */
public class BasePageLayouter implements LayoutEngine {
	protected Paragraph currentElement;
	private boolean deleting;
	protected AttributeStyleManager document;
	protected Document2 document2;
	protected long endLimit;
	protected CharAttributes groupParaStyle;
	protected long lastOffset;
	protected CharAttributes layoutState = new CharAttributes();
	protected Vector leftFloats = new Vector<>();
	protected Object lock = new Object();
	protected ParagraphAttributes paraAttrs = new ParagraphAttributes();
	protected int pageNumber = 1;
	protected long pageLimit;
	protected Vector rightFloats = new Vector<>();
	protected long sectionStart;
	protected ParagraphAttributes textBuffer;
	protected LayoutContext attrSet = new LayoutContext();
	ViewIterator viewCursor;

	/**
	 * Skips hidden sections, starting at the given section, and sections
	 * whose last paragraph is hidden by revisions.
	 * 
	 * @param p
	 *            the section to start from
	 * @param view
	 *            view whose body position is updated when sections are skipped
	 * @return the first visible section, null if the rest of the area is hidden
	 */
	Paragraph skipHiddenSections(Paragraph p, DocumentView view) {
		p.getEndOffset(document2);
		long offset = p.getStartOffset(document2);
		long areaEndOffset = document2.getAreaEndOffset(0L);
		boolean isSectionHidden = document.isSectionHidden(p);
		long nextStart = offset;
		for (; isSectionHidden; isSectionHidden = document.isSectionHidden(p)) {
			nextStart = p.getEndOffset(document2);
			// A hidden run reaching the area end means nothing visible remains, so the cursor is
			// reset, the body view is cleared and null is returned.
			if (nextStart >= areaEndOffset) {
				viewCursor.reset();
				if (view != null) {
					view.bodyIndex = viewCursor.getBodyIndex();
					view.bodyView = null;
				}
				return null;
			}

			p = document2.getSection(nextStart);
		}

		// The cursor and view are moved only when at least one hidden section was skipped.
		if (nextStart > offset) {
			viewCursor.seekBodyOffset(nextStart);
			if (view != null) {
				view.bodyIndex = viewCursor.getBodyIndex();
				view.bodyView = null;
			}
		}

		// Sections whose last paragraph is hidden by revisions are skipped too. The section
		// reaching the area end is returned even if hidden.
		while (true) {
			long endPos = p.getEndOffset(document2);
			if (endPos >= areaEndOffset) {
				return p;
			}
			// End offsets are exclusive. For a section spanning 100 to 250, the last character is
			// at 249, and the next section is looked up at 250.
			long lastPos = endPos - 1L;
			Paragraph leaf = document2.getLeaf(lastPos);
			Paragraph p1 = document2.getParagraph0(lastPos);

			if (!document.isReversionHidden(leaf, p1, this.attrSet)) {
				break;
			}

			p = document2.getSection(lastPos + 1L);
		}

		return p;
	}


	/**
	 * Lays out the given view into the given area.
	 * 
	 * @param x
	 *            begin position
	 * @param y
	 * @param width
	 *            available width
	 * @param height
	 *            available height
	 * @param startPos
	 *            start model's offset
	 * @param endPos
	 *            end model's offset
	 * @param obj
	 *            object to be layout
	 * @return always null
	 */
	@Override
	public LayoutView createLayout(float x, float y, float width,
			float height, long startPos, long endPos, LayoutView obj) {
		// The engine keeps per-call state in fields (current section, float vectors, attrSet,
		// paraAttrs), so every layout call runs under one lock; overlapping calls would overwrite
		// each other's state.
		synchronized (this.lock) {
			int objType = obj.getType();
			// Types 3, 4 and 66 take fragment layout, types 10 and 47 take document layout, and
			// any other type is ignored.
			if (objType != 3 && objType != 4) {
				if (objType == 10 || objType == 47) {
					this.layoutElement((DocumentView) obj, startPos, endPos, x, y);
					return null;
				}
				if (objType != 66) {
					return null;
				}
			}

			this.layoutFragment(x, y, width, height, (ParaView) obj);
			this.finishLayout();
			return null;
		}
	}

	/**
	 * get pre paragraph view's next paragraph, creating it if needed
	 * 
	 * @param reView
	 *            parent view
	 * @param preview
	 *            pre paragraph view
	 * @param p1
	 *            existing paragraph view, or null
	 * @param p
	 *            model's paragraph element
	 * @return paragraph LayoutView
	 */
	protected LayoutView getOrCreateFragment(Document2 doc,
			LayoutView reView, LayoutView preview, LayoutView p1, long start,
			Paragraph p) {
		// With no view, a new node is linked after preview, or as first child. On a type mismatch,
		// a new node is inserted before p1, keeping p1 as its next view. Otherwise p1 is reused
		// and re-pointed at p.
		if (p1 == null) {
			p1 = NodeFactory.createDefaultParaNode(this.document, p, doc);
			if (preview == null) {
				reView.setChildView(p1);
			} else {
				preview.setNextView(p1);
				p1.setPreView(preview);
			}

			p1.setParent(reView);
		} else if (isParaTypeMismatch(p, p1)) {
			LayoutView v = NodeFactory.createDefaultParaNode(this.document, p,
					doc);
			if (preview == null) {
				reView.setChildView(v);
			} else {
				preview.setNextView(v);
				v.setPreView(preview);
			}

			v.setParent(reView);
			v.setNextView(p1);
			p1.setPreView(v);
			p1 = v;
		} else {
			p1.setElement(p);
		}

		((ParaView) p1).setFragOffset(start, doc);
		return p1;
	}

	/**************************************************************************
	 * create para's view, and lay them out into page
	 *************************************************************************/
	protected void layoutFragment(float x0, float y0, float w, float h,
			ParaView o) {
		ParaView paraView = o;
		this.document2 = o.getDocument();
		this.layoutState.layoutActive = true;
		// The annotation vector is reused across calls and emptied so earlier fragments'
		// annotations are not merged into this cell.
		if (this.paraAttrs.annotations == null) {
			this.paraAttrs.annotations = new Vector<>();
		} else {
			this.paraAttrs.annotations.clear();
		}

		// With lastOffset zero, fillPageStyle passes a page limit of 0.
		this.lastOffset = 0L;
		this.endLimit = this.document2.getAreaEndOffset(0L);
		long fragLeftPos = o.getStartOffset(this.document2);
		ParagraphView cell = ViewUtil.findContainerParent(o);
		if (WpTextUtils.getPositionType(fragLeftPos) == 0L) {
			this.currentElement = this.document2.getSection(fragLeftPos);
			this.currentElement = this.nextVisibleSection(this.currentElement);
		} else {
			this.currentElement = cell.getElement();
		}

		long type = WpTextUtils.getPositionType(o.getStartOffset(this.document2));
		this.fillDocStyle(this.document2, this.attrSet);
		this.fillPageStyle(this.currentElement, cell, type, this.paraAttrs);
		DirectionUtil.layoutBullet(cell, this.paraAttrs, this.attrSet);
		Paragraph p = o.getElement();
		long paraRightStart = p.getStartOffset(this.document2);

		if (ViewUtil.getFirstBreakKind(this.document2, this.document,
				this.attrSet, this.paraAttrs,
				this.document2.getParagraph(paraRightStart - 1L))) {
			Paragraph p2 = this.document2.getParagraph(paraRightStart - 1L);
			this.layoutState.revisionMarked = true;
			this.layoutState.revisionStart = ((TrackHandler) this.document2
					.getHandler(22)).getTrackerFind().getMinRevisionStart(
					this.document2, p2.getStartOffset(this.document2));
			this.layoutState.revisionEnd = p2.getEndOffset(this.document2);
			List<Balloon> annos = cell.getLines();
			if (annos != null && annos.size() > 0) {
				// If a balloon of shape type 2 already starts at this revision start, the marking
				// is cancelled.
				for (int i = annos.size() - 1; i >= 0; --i) {
					Balloon anno = annos.get(i);
					if (anno.getShapeType() == 2
							&& anno.getStartOffset(this.document2) == this.layoutState.revisionStart) {
						this.layoutState.revisionMarked = false;
						this.layoutState.revisionStart = -1L;
						break;
					}
				}
			}
		}

		// Layout runs to the larger of the view end and the element end.
		long fragEnd = Math.max(o.getEndOffset(this.document2),
				o.getElemEnd(this.document2));
		this.leftFloats.clear();
		this.rightFloats.clear();
		if (cell != null) {
			cell.filterLines(this.leftFloats);
		}

		boolean inSubArea;
		if (type == 1152921504606846976L || type == 2305843009213693952L) {
			inSubArea = true;
		} else {
			inSubArea = false;
		}

		// Bits 3 and 6 are set only for position type 0, and bit 4 when this is the first
		// fragment. Bit 29 is set in revision areas, and bit 20 only during the multi-fragment
		// loop.
		int flags = 0;
		if (type == 0L) {
			flags = BitUtil.setBit(flags, 3, true);
		}

		this.fillParaStyle((TextRangeElement) p, this.layoutState);
		flags = BitUtil.setBit(flags, 2, true);
		flags = BitUtil.setBit(flags, 8, true);
		flags = BitUtil.setBit(flags, 4, o.getPreView() == null);
		flags = BitUtil.setBit(flags, 6, type == 0L);
		flags = TextLayoutUtil.setBit(flags, 29, RevisionLayoutHelper
				.getInstance().isInRevisionArea(o));
		short direction = o.getDirection();
		if (this.paraAttrs.layoutMode == 0
				&& this.paraAttrs.textFlow != 0
				&& this.paraAttrs.textFlow != 4
				&& inSubArea) {
			this.paraAttrs.textFlow = 0;
		}

		if (type == 4611686018427387904L || type == 3458764513820540928L) {
			this.layoutState.snapToGrid = false;
		}

		LayoutView parent = o.getParent();
		boolean inGb = false;

		// inGb is set when any ancestor is a Balloon, and parent is left pointing at it.
		while (parent != null) {
			if (parent instanceof Balloon) {
				inGb = true;
				break;
			}

			parent = parent.getParent();
		}

		// Inside a balloon, attrSet.model is swapped for a fresh TextModel. The saved model is put
		// back before both returns.
		TextModel savedModel = this.attrSet.model;
		if (inGb) {
			this.attrSet.model = new TextModel();
			int balloonType = ((Balloon) parent).getType();
			RevisionLayoutHelper.fillBalloonModel((byte) balloonType, this.attrSet.model);
			if (this.textBuffer == null) {
				this.textBuffer = new ParagraphAttributes();
			} else {
				this.textBuffer.reset();
			}

			this.textBuffer.textFlow = 0;
			if (this.groupParaStyle == null) {
				this.groupParaStyle = new CharAttributes();
			} else {
				this.groupParaStyle.reset();
			}

			this.document2.getAttributeStyleManager().fillParaAttrForView(
					this.attrSet.model, p, this.groupParaStyle);
			if (balloonType == 1 || balloonType == 2) {
				this.groupParaStyle.lineSpacingRule = 5;
				this.groupParaStyle.lineSpacing = 1.2F;
			}

			this.groupParaStyle.snapToGrid = false;

			ManagedBorderBox border = o.border;
			// The border gap plus the border width becomes each indent. A left space of 4 and a
			// left width of 1 give a left indent of 5.
			if (border != null) {
				this.groupParaStyle.leftIndent = border.leftSpace + border.getLeftWidth();
				this.groupParaStyle.rightIndent = border.rightSpace + border.getRightWidth();
				this.groupParaStyle.spaceBefore = border.topSpace + border.getTopWidth();
				this.groupParaStyle.spaceAfter = border.bottomSpace + border.getBottomWidth();
			}

			if (o.getType() == 4) {
				this.groupParaStyle.revisionStart = this.layoutState.revisionStart;
				this.groupParaStyle.revisionEnd = this.layoutState.revisionEnd;
			}
		}

		// Inside a balloon, separate attribute objects are used, so the shared paraAttrs and
		// layoutState keep their page values.
		ParagraphAttributes paraStyle = inGb ? this.textBuffer : this.paraAttrs;
		CharAttributes paraState = inGb ? this.groupParaStyle : this.layoutState;
		if (o.getParent() instanceof TableCellView2) {
			TableCellView2 tableCell = (TableCellView2) o.getParent();
			boolean merged = tableCell.isMerged();
			TextModel model = this.attrSet.model;
			// allowTableSplit is forced true only while cell attributes are filled, then restored.
			boolean oldAllowSplit = model.allowTableSplit;
			model.allowTableSplit = true;
			if (merged) {
				this.document.fillParaAttrForView(
						TableUtils2.documentModel, p, paraState);
				paraState.cellStyle = tableCell.getTableContext().getCellStyle();
			} else {
				this.document.fillParaAttrForView(model, p, paraState);
			}

			model.allowTableSplit = oldAllowSplit;
			RootView root = tableCell.getRoot();
			int rootType = -1;
			if (root != null) {
				rootType = root.getType();
			}

			if (rootType == 18 || rootType == 14 || rootType == 16) {
				paraState.snapToGrid = false;
			}

			// In compatibility mode, space before is dropped only for a cell's first part, and
			// space after only when the paragraph ends at the fragment end.
			if (this.attrSet.cellSpacingCompat) {
				if (paraState.dropSpaceBefore
						&& tableCell.getPreFollow() == null) {
					paraState.spaceBefore = 0.0F;
				}

				if (paraState.dropSpaceAfter
						&& p.getEndOffset(this.document2) == fragEnd) {
					paraState.spaceAfter = 0.0F;
				}
			}

			if (!this.attrSet.cellLineNumbers) {
				paraState.showLineNumbers = false;
			}

			// Page-flow controls do not apply inside table cells.
			paraState.pageBreakBefore = false;
			paraState.keepTogether = false;
			paraState.keepWithNext = false;
			paraState.widowControl = false;
			paraState.cellLineFactor = 0.35F;
			if (tableCell.getTableContext().isSplitCell(tableCell)
					&& o.getPreView() != null
					&& paraState.alignment == 4) {
				paraState.alignment = 1;
			}

			// For content types 0 to 5, a tracked row marks the whole paragraph as a revision.
			if (this.document2.getContentType() >= 0
					&& this.document2.getContentType() <= 5
					&& ((AttributeStyleManager) this.document2
							.getAttributeStyleManager()).isRowTracked((TableRow) tableCell
							.getCellInfo().getRow(),
							this.attrSet)) {
				paraState.revisionMarked = true;
				paraState.revisionStart = p
						.getStartOffset(this.document2);
				paraState.revisionEnd = p
						.getEndOffset(this.document2);
			}
		}

		// For this view type, rewind to the first fragment through getPreFollow, then lay out
		// every following fragment in order.
		if (o.getType() == 4) {
			flags = BitUtil.setBit(flags, 20, true);
			// start from the first fragment of the paragraph
			while (true) {
				FollowView preFollow = ((TableView) paraView).getPreFollow();
				if (preFollow == null) {
					break;
				}
				paraView = (ParaView) preFollow;
			}

			this.leftFloats.clear();
			ParagraphView prevContainer = null;

			for (; paraView != null; paraView = (ParaView) paraView
					.getNextFrag()) {
				flags = BitUtil.setBit(flags, 4, paraView.getPreView() == null);
				ParagraphView container = ViewUtil.findContainerParent(paraView);
				if (container != null) {
					container.appendChild(paraView);
				}

				// When the container changes, the previous container gets the floats collected for
				// it and is re-laid out as wrapped, and the vector is emptied. The last container
				// is handled after the loop with wrapped false.
				if (container != prevContainer) {
					if (prevContainer != null) {
						prevContainer.setChildren(this.leftFloats);
						prevContainer.layoutRange(this.document2, 0L, Long.MAX_VALUE,
								paraStyle.rangeOption);
						prevContainer.setWrapped(true);
						this.leftFloats.clear();
					}

					if (container != null) {
						container.filterLines(this.leftFloats);
					}

					prevContainer = container;
				}

				float xx = paraView.getX();
				float yy = paraView.getY();
				float ww = paraView.getLayoutSpan((byte) 0);
				float hh = paraView.getHeight();
				if (direction == 2) {
					DirectionUtil.layoutNode(this.document2, this.attrSet,
							paraStyle, paraState, paraView,
							this.leftFloats, this.rightFloats, xx, yy, ww, hh,
							fragEnd, false, flags);
				} else if (direction == 1) {
					DirectionUtil.layoutElement(this.document2, this.attrSet,
							paraStyle, paraState, paraView,
							this.leftFloats, this.rightFloats, xx, yy, ww, hh,
							fragEnd, false, flags);
				} else if (direction == 0) {
					DirectionUtil.layoutElement2(this.document2, this.attrSet,
							paraStyle, paraState, paraView,
							this.leftFloats, this.rightFloats, xx, yy, ww, hh,
							fragEnd, false, flags);
				} else {
					DirectionUtil.layoutNode(this.document2, this.attrSet,
							paraStyle, paraState, paraView,
							this.leftFloats, this.rightFloats, xx, yy, ww, hh,
							fragEnd, false, flags);
				}

				// In sub areas only the first fragment is laid out.
				if (inSubArea) {
					break;
				}
			}

			if (prevContainer != null) {
				prevContainer.setChildren(this.leftFloats);
				prevContainer.layoutRange(this.document2, 0L, Long.MAX_VALUE,
						paraStyle.rangeOption);
				prevContainer.setWrapped(false);
				this.leftFloats.clear();
			}

			flags = BitUtil.setBit(flags, 20, false);
			// Annotations are merged into the cell lines only outside revision areas, and only
			// when there are some.
			if (cell != null
					&& !TextLayoutUtil.isBitSet(flags, 29)
					&& paraStyle.annotations != null
					&& paraStyle.annotations.size() > 0) {
				RevisionLayoutHelper revision = RevisionLayoutHelper
						.getInstance();
				cell.layoutLines(revision.mergeAnnotations(cell,
						this.document2, paraStyle.annotations, cell.getLines()),
						this.document2);
				this.updateView(cell, 2);
			}

			this.attrSet.model = savedModel;
			return;
		}

		// For a floating frame, the frame and its collected objects are the only left floats.
		if (o.getType() == 66) {
			flags = BitUtil.setBit(flags, 8, false);
			this.leftFloats.clear();
			this.leftFloats.add(o);
			((FloatFrameView) o)
					.collectObjects(this.leftFloats);
		}

		if (o.getParent() instanceof CellView) {
			if (!((CellView) o.getParent()).isMerged()) {
				DirectionUtil.applySpacing(o.getPreView(), o,
						paraStyle, paraState,
						direction, false, true);
			}
		} else {
			DirectionUtil.applySpacing(o.getPreView(), o, paraStyle,
					paraState, direction, true, true);
		}

		ManagedBorderBox border = (ManagedBorderBox) o.getBorder();
		if (border != null) {
			// When another fragment follows, the border side facing it is opened and its gap
			// zeroed: bottom for direction 2, left for 1, right for 0.
			if (o.getNextFrag() != null) {
				if (direction == 2) {
					border.setBottomOpen(true);
					border.bottomSpace = 0.0F;
				} else if (direction == 1) {
					border.setLeftOpen(true);
					border.leftSpace = 0.0F;
					w = o.getLayoutLocation((byte) 0);
				} else if (direction == 0) {
					border.setRightOpen(true);
					border.rightSpace = 0.0F;
				}
			}

			if (direction == 2) {
				h = o.getLayoutSpan((byte) 1);
			} else {
				w = o.getLayoutLocation((byte) 0);
			}
		}

		if (o.getParent() instanceof CellView) {
			DirectionUtil.layoutInCell(this.document2, this.attrSet, paraStyle,
					paraState, this.leftFloats, this.rightFloats,
					o, x0, y0, w, h, flags);
		} else if (direction == 2) {
			DirectionUtil
					.layoutNode(this.document2, this.attrSet, paraStyle,
							paraState, o, this.leftFloats,
							this.rightFloats, x0, y0, w, h, fragEnd, false,
							flags);
		} else if (direction == 1) {
			// Direction 1 starts from the right edge, so x0 10 with w 200 starts at 210.
			DirectionUtil.layoutElement(this.document2, this.attrSet, paraStyle,
					paraState, o, this.leftFloats,
					this.rightFloats, x0 + w, y0, w, h, fragEnd, false, flags);
		} else if (direction == 0) {
			DirectionUtil.layoutElement2(this.document2, this.attrSet, paraStyle,
					paraState, o, this.leftFloats,
					this.rightFloats, x0, y0, w, h, fragEnd, false, flags);
		} else {
			DirectionUtil.layoutNode(this.document2, this.attrSet, paraStyle,
					paraState, o, this.leftFloats,
					this.rightFloats, x0, y0, w, h, fragEnd, false, flags);
		}

		if (cell != null
				&& !TextLayoutUtil.isBitSet(flags, 29)
				&& paraStyle.annotations != null
				&& paraStyle.annotations.size() > 0) {
			RevisionLayoutHelper revision = RevisionLayoutHelper.getInstance();
			cell.layoutLines(revision.mergeAnnotations(cell, this.document2,
					paraStyle.annotations, cell.getLines()), this.document2);
			this.updateView(cell, 2);
		}

		if (paraStyle.annotations != null) {
			paraStyle.annotations.clear();
		}

		this.attrSet.model = savedModel;
		paraState.layoutActive = false;
	}

	/**
	 * Fill document's style from root node
	 */
	protected void fillDocStyle(Document2 doc, LayoutContext style) {
		(this.document = (AttributeStyleManager) doc.getAttributeStyleManager())
				.fillDocAttrForView((AttributeSet2) doc, style);
		// renderMode is forced after the fill. This method also sets this.document, which later
		// fills depend on.
		style.model.renderMode = 10;
	}

	/**
	 * Updates the page number at a section start and sets the deleting flag
	 * from the section type and the page parity.
	 */
	protected void updatePageParity(Paragraph nextElem, int offset) {
		boolean result = false;
		boolean leftPage = offset == 0;

		PageNumberFormat format = this.document
				.getPageNumberFormat((AttributeSet2) nextElem);
		boolean continuous;
		if (format != null) {
			continuous = format.isContinuous();
			// Numbering restarts at the format's start number, plus one when the body cursor is
			// already more than one position past the section start.
			if (!continuous) {
				this.pageNumber = format.getStartNumber();
				if (viewCursor.getBodyOffset() > nextElem.getStartOffset(this.document2) + 1L) {
					this.pageNumber++;
				}
			}
		} else {
			continuous = true;
		}

		int type = this.document.getSectionType(nextElem);
		// Type 2 forces an even page number and type 3 an odd one, bumping by one (3 becomes 4, 4
		// becomes 5). deleting becomes true only if a bump happened, offset is non-zero and
		// numbering is continuous. The early returns leave deleting unchanged.
		if (type == 2) {
			int number = this.pageNumber;
			if (number % 2 == 0) {
				return;
			}

			this.pageNumber = number + 1;
			if (!leftPage && continuous) {
				result = true;
			}
		} else {
			if (type != 3) {
				// Other types change deleting only here, and only ever set it. For example,
				// pageNumber 4 with offset 2 compares even against odd, so deleting is set.
				if (type == 0 && this.paraAttrs.oddEvenPages && !leftPage) {
					boolean left = this.pageNumber % 2 == 0;
					boolean right = (offset + 1) % 2 == 0;
					if (left != right) {
						this.deleting = true;
					}
				}

				return;
			}

			int number = this.pageNumber;
			if (number % 2 != 0) {
				return;
			}

			this.pageNumber = number + 1;
			if (!leftPage && continuous) {
				result = true;
			}
		}

		this.deleting = result;
	}

	/**
	 * Fills page style from the section and adjusts widths for the page
	 * layout mode.
	 */
	protected void fillPageStyle(Paragraph nextElem, ParagraphView paraView,
			long nPosType, ParagraphAttributes attrs) {
		// sectionStart holds the section's end offset, which is also copied to attrs.sectionEnd.
		this.sectionStart = nextElem.getEndOffset(this.document2);

		this.document.fillPageAttrForView(nextElem, attrs);
		attrs.sectionEnd = this.sectionStart;
		attrs.pageLimit = this.lastOffset > 0L ? this.pageLimit : 0L;
		attrs.lastOffset = this.lastOffset;
		int l;
		float len = 0f;
		float dx = 0f;
		// Page modes 3 and 4 halve the width. Mode 2 halves the width for orientation 0, otherwise
		// the height.
		if(attrs.pageMode != 2){
			if (attrs.pageMode == 3
					|| attrs.pageMode == 4){
				attrs.pageWidth /=(2.0f);
				// Column widths are rescaled to the space left after margins, the gutter on this
				// axis and all column spaces, keeping their ratio and never going below 1. Widths
				// 100 and 300 with 200 available become 50 and 150. If the widths sum to zero,
				// every result is NaN, the comparison fails and each width becomes 1.
				if((attrs.textFlow == 0 || attrs.textFlow == 4) && attrs.columnCount > 1){
					dx = attrs.pageWidth - attrs.rightMargin  - attrs.leftMargin - ((attrs.gutterPosition == 0 || attrs.gutterPosition == 8) ? attrs.gutter : 0);
					l = attrs.columnSpaces.length;
					for(int j = 0;j < l;j++){
						dx -= attrs.columnSpaces[j];
					}
					l = attrs.columnWidths.length;
					for(int j = 0;j < l;j++){
						len += attrs.columnWidths[j];
					}
					l = attrs.columnWidths.length;
					for(int j = 0;j < l;j++){
						attrs.columnWidths[j] = (attrs.columnWidths[j] * dx / len) > 1f? (attrs.columnWidths[j] * dx / len):1;
					}
				}
			}
		}else if(attrs.orientation == 0){
			attrs.pageWidth /=(2.0f);
			if((attrs.textFlow == 0 || attrs.textFlow == 4) && attrs.columnCount > 1){
				dx = attrs.pageWidth - attrs.rightMargin  - attrs.leftMargin - ((attrs.gutterPosition == 0 || attrs.gutterPosition == 8) ? attrs.gutter : 0);
				l = attrs.columnSpaces.length;
				for(int j = 0;j < l;j++){
					dx -= attrs.columnSpaces[j];
				}
				l = attrs.columnWidths.length;
				for(int j = 0;j < l;j++){
					len += attrs.columnWidths[j];
				}
				l = attrs.columnWidths.length;
				for(int j = 0;j < l;j++){
					attrs.columnWidths[j] = (attrs.columnWidths[j] * dx / len) > 1f? (attrs.columnWidths[j] * dx / len):1;
				}
			}
		}else{
			attrs.pageHeight /=(2.0f);
			// When the height is halved, columns are rescaled along the height, and only for text
			// flows other than 0 and 4.
			if((attrs.textFlow != 0 && attrs.textFlow != 4) && attrs.columnCount > 1){
				dx = attrs.pageHeight - attrs.topMargin  - attrs.bottomMargin - ((attrs.gutterPosition == 2 || attrs.gutterPosition == 2) ? attrs.gutter : 0);
				l = attrs.columnSpaces.length;
				for(int j = 0;j < l;j++){
					dx -= attrs.columnSpaces[j];
				}
				l = attrs.columnWidths.length;
				for(int j = 0;j < l;j++){
					len += attrs.columnWidths[j];
				}
				l = attrs.columnWidths.length;
				for(int j = 0;j < l;j++){
					attrs.columnWidths[j] = (attrs.columnWidths[j] * dx / len) > 1f? (attrs.columnWidths[j] * dx / len):1;
				}
			}
		}
		this.fillSectionStyle(attrs, nPosType, paraView, nextElem);
	}

	void setViewStyle(LayoutContext attrSet) {
		this.attrSet = attrSet;
	}

	protected void fillSectionStyle(ParagraphAttributes attrs, long nPosType,
			ParagraphView paraView, Paragraph nextElem) {
		// Outside grid modes 1 and 2, column handling is off and alignment is on. Table split ends
		// false only for grid type 3 outside the two sub-area position types.
		if (attrs.gridMode != 1 && attrs.gridMode != 2) {
			attrSet.model.handleColumns = false;
			attrSet.model.columnLines = false;
			attrSet.model.columnSpacing = false;
			attrSet.model.alignBaseline = true;
			attrSet.model.alignPictures = true;
			attrSet.model.alignShapes = true;
			attrSet.model.alignFrames = true;
			attrSet.model.alignTables = true;

			if (attrs.gridType != 3 || nPosType == 1152921504606846976L
					|| nPosType == 2305843009213693952L) {
				attrSet.model.allowTableSplit = true;
				return;
			}
		} else {
			// Grid modes outside sub areas turn column handling on. Mode 1 ends with
			// allowTableSplit false, mode 2 leaves it true.
			if (nPosType != 1152921504606846976L
					&& nPosType != 2305843009213693952L) {
				attrSet.model.handleColumns = true;
				attrSet.model.columnLines = true;
				attrSet.model.columnSpacing = true;
				attrSet.model.allowTableSplit = attrs.gridMode == 2;
				attrSet.model.alignBaseline = false;
				attrSet.model.alignPictures = false;
				attrSet.model.alignShapes = false;
				attrSet.model.alignFrames = false;
				attrSet.model.alignTables = false;

				// The temp data is read by index: chars per line, char pitch, lines per page, line
				// pitch, column offset.
				float[] columns = (float[]) ((ComposeElement) nextElem)
						.getTempData(2);
				if (columns != null) {
					attrs.gridType = (attrs.gridMode == 1) ? (byte) 3 : (byte) 1;
					attrs.charsPerLine = (short) columns[0];
					attrs.charPitch = columns[1];
					attrs.linesPerPage = (short) columns[2];
					attrs.linePitch = columns[3];
					attrSet.model.columnOffset = columns[4];
				}

				if (attrs.gridMode != 1) {
					return;
				}
			} else {
				attrSet.model.handleColumns = false;
				attrSet.model.columnLines = false;
				attrSet.model.columnSpacing = false;
				attrSet.model.allowTableSplit = true;
				attrSet.model.alignBaseline = true;
				attrSet.model.alignPictures = true;
				attrSet.model.alignShapes = true;
				attrSet.model.alignFrames = true;
				attrSet.model.alignTables = true;
				return;
			}
		}

		attrSet.model.allowTableSplit = false;
	}

	protected void fillParaStyle(TextRangeElement p, CharAttributes s) {
		// The two sub-area position types are filled without the layout model.
		long type = WpTextUtils.getPositionType(p.getStartOffset(this.document2));
		if (type != 1152921504606846976L && type != 2305843009213693952L) {
			this.document.fillParaAttrForView(this.attrSet.model, p, s);
		} else {
			this.document.fillParaAttrForView(p, s);
		}

		// snapToGrid is only ever set here, never cleared.
		if ((!TableUtils.hasTableAt(this.document2, p.getStartPos()) || p
				.getType(this.document2) == 0)
				&& this.document.getGridSetting(p) != null
				&& !TextFrameUtil.isSpecialPara(this.document2, p)) {
			s.snapToGrid = true;
		}
	}

}
