/*
 * A layout view that keeps a doubly linked chain of paragraph child views inside one LayoutBox,
 * which stores its position, size, margins (used as insets) and direction mode. buildChildViews
 * makes one ParaView per text block, links the visible ones and then applies the direction;
 * dolayout then passes the offset range the children cover to a LayoutEngine. Painting, hit
 * testing, model-to-view mapping and caret moves all walk the chain from childView through
 * getNextView, shifting coordinates by this view's x and y so each child works in local
 * coordinates. dispose clears the parent and sibling links, so afterwards getDocument,
 * getContainer and getRoot return null.
 */
package emo.wp.layout;

import android.graphics.Canvas;
import android.view.View;

import app.doors.DoorsRecord;
import emo.commonkit.MeasureUtil;
import emo.commonkit.border.Recyclable;
import emo.commonkit.font.FontGraphics;
import emo.display.common.LayoutConstants2;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.Paragraph;
import emo.i.i.layout.BoundsProvider;
import emo.api.text.view.FragmentSource;
import emo.i.i.layout.LayoutEngine;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.RootView;
import emo.i.i.layout.ViewBounds;
import emo.simpletext.layout.LayoutBox;
import emo.simpletext.layout.ParagraphInfo;
import emo.simpletext.layout.TextBlock;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AuxSheetUtil;

/**
 * Implements every LayoutView operation itself. element stays null until a constructor,
 * buildChildViews or setElement sets it, and getStartOffset, getElemStart and getElemEnd read it
 * without a null check.
 */
public class ShapeHelper implements LayoutView {
	
	/**
	 * buildChildViews replaces this box with the caller's, so every getter and setter that reads
	 * the box acts on whatever box was passed last.
	 */
	protected LayoutBox box = null;
	protected Paragraph element;
	private LayoutView parent;
	private LayoutView childView;
	private LayoutView preView;
	private LayoutView nextView;
	/**
	 * Only set by setInvalidate and read by isInvalidate; nothing here clears it.
	 */
	protected boolean invalidated;

	public ShapeHelper() {
		box = new LayoutBox();
	}

	public ShapeHelper(Paragraph paragraph) {
		this.element = paragraph;
		box = new LayoutBox();
	}

	/**
	 * px and py are moved into this view's local space first. A negative pos means the caret is
	 * entering this view. For -1 the search starts at the last child; for other negative values it
	 * starts at the first, and that child answers directly. With no children the code falls
	 * through to the loops and returns -1.
	 */
	public long findVisualPositionInChildren(long pos, boolean chainIfLineBreak, boolean[] downPos, byte direction, float px, float py,  boolean virtualKey, boolean cllapseVirtual) {
		px -= this.getX();
		py -= this.getY();
		LayoutView child;
		long newPos = -1;
		child = this.getChildView();
		if (pos < 0L) {
			if (pos == -1L && child != null) {
				while (child.getNextView() != null) {
					child = child.getNextView();
				}
			}
			if (child != null)
				return child.getNextVisualPosition(pos, chainIfLineBreak, downPos, direction, px, py, virtualKey, cllapseVirtual);
		}

		// Finds the first child that holds pos; if none does, the loop below never runs and -1 is
		// returned.
		child = this.getChildView();
		while (child != null) {
			if (child.containPosition(pos, chainIfLineBreak)) {
				break;
			} else {
				child = child.getNextView();
			}
		}

		// A non-negative answer ends the search. -1 moves to the previous sibling and any other
		// negative value moves to the next. The returned value becomes the pos passed to that
		// sibling. Running off either end of the chain returns the last negative value.
		while (child != null) {
			newPos = child.getNextVisualPosition(pos, chainIfLineBreak, downPos, direction, px, py, virtualKey, cllapseVirtual);
			if (newPos >= 0L) {
				break;
			}
			if (newPos == -1L) {
				child = child.getPreView();
			} else {
				child = child.getNextView();
			}
			pos = newPos;
		}
		return newPos;
	}

	public LayoutBox getBox() {
		return this.box;
	}

	/**
	 * Draws the track line beside this view on the side chosen by direction, offset by
	 * trackLineOffset. direction 0 draws nothing. Every child in the paint area is cast to
	 * ParaView, so children must be of that type. (choice: BaseTableView, no class in the tree, read as ParaView: same buildView/paintTrackLine/hiddenStatus)
	 */
	public void paintTrackLines(FontGraphics g, float px, float py, float zoom, int direction, com.android.a.a.g color, int t) {
		if (direction == 0) {
			return;
		}
		// px and py now hold this view's origin in the caller's space.
		px += this.getX();
		py += this.getY();

		short dir = this.getDirection();
		com.android.a.a.ae oldClip = g.getClipBounds();

		// The shifts below act on a copy; the graphics clip itself is never set here.
		com.android.a.a.ae newClip = new com.android.a.a.ae(oldClip);
		// from here on the offsets are in zoomed coordinates
		px *= zoom;
		py *= zoom;
		// Moves the clip origin into this view's zoomed space.
		newClip.a -= px;
		newClip.b -= py;

		float span = LayoutConstants2.trackLineOffset * zoom;
		float shift;

		// Under box mode 2, direction 2 places the line past the far x edge and any other
		// direction places it span before the near edge. The clip moves by the same amount. For
		// example, width 100, zoom 2 and a span of 6 give a shift of 206.
		if (dir == 2) {
			if (direction == 2) {
				shift = this.getWidth() * zoom + span;
			} else
				shift = -span;
			px += shift;
			newClip.a -= shift;
			// The test holds whenever t + 1 exceeds px; px is then pushed to t + 3.
			if (t > px || t + 1 > px) {
				px = t + 3;
			}
		} else if (dir == 0) {
			if (direction == 1) {
				shift = this.getHeight() * zoom + span;
			} else
				shift = -span;
			py += shift;
			newClip.b -= shift;
			// Unlike the other modes, this clamp applies only for positive t and moves py to t - 3
			// when t + 1 is below py.
			if (t > 0 && (t < py || t + 1 < py)) {
				py = t - 3;
			}
		} else if (dir == 1) {
			if (direction == 2) {
				shift = this.getHeight() * zoom + span;
			} else
				shift = -span;
			py += shift;
			newClip.b -= shift;
			// Same clamp as for mode 2, applied to py.
			if (t > py || t + 1 > py) {
				py = t + 3;
			}
		}

		// The caller's colour is saved here and restored once every child has been drawn.
		com.android.a.a.g old = g.getColor();
		LayoutView ass = this.getChildView();
		g.setColor(color);

		Document2 doc = this.getDocument();
		while (ass != null) {
			// The clip is divided by zoom so it can be compared with the unzoomed child bounds.
			if (ass.isInPaintArea(newClip.a / zoom, newClip.b / zoom, newClip.c / zoom, newClip.d / zoom)) {
				ParaView tv = (ParaView) ass;
				tv.paintTrackLine(doc, g, px, py, zoom, direction);
			}
			ass = ass.getNextView();
		}
		g.setColor(old);

	}

	/**
	 * Takes over the caller's box and resolves this view's element from the sys sheet using tid
	 * and para.getPadding(). Each text block's element is looked up with row 0 and built into a
	 * ParaView parented to this view. dir is read after the box swap, so the children take the
	 * mode stored in the caller's box.
	 */
	public void buildChildViews(Document2 doc, FragmentSource source, boolean honorSpace, float preferedWidth, int tid, ParagraphInfo para, LayoutBox box, Paragraph host) {
		this.box = box;

		int structured = para.getPadding(); // choice: the element's row, as the first-commit twin SectionView.buildChildren reads info.getElementRow() for getObject(sysSheet, column, row); DocumentView.buildNoteInfo writes it with setAddress
		DoorsRecord sysSheet = doc.getSysSheet();
		AttributeStyleManager style = (AttributeStyleManager) doc.getAttributeStyleManager();
		Paragraph elem = (Paragraph) AuxSheetUtil.findElement(sysSheet, tid, structured);
		this.element = elem;
		TextBlock[] blocks = para.getTextBlocks();
		short dir = this.getDirection();
		if (blocks != null && blocks.length > 0) {
			int length = blocks.length;
			ParaView view = (ParaView) NodeFactory.createParaNode(style,
					(Paragraph) AuxSheetUtil.findElement(sysSheet, blocks[0].getElementId(), 0), doc, blocks[0].isFragment(), true);
			view.setParent(this);
			view.buildView(doc, sysSheet, source, honorSpace, preferedWidth, blocks[0], dir);
			// status 2 marks a hidden view that is left out of the chain
			if (view.hiddenStatus != 2)
				this.childView = view;
			// temp is the current tail. Views with hiddenStatus 2 are still parented and built but
			// never linked. The first visible view becomes childView when no tail exists yet.
			LayoutView temp = this.childView;
			for (int i = 1; i < length; i++) {
				view = (ParaView) NodeFactory.createParaNode(style,
						(Paragraph) AuxSheetUtil.findElement(sysSheet, blocks[i].getElementId(), 0), doc, blocks[i].isFragment(), true);
				view.setParent(this);
				view.buildView(doc, sysSheet, source, honorSpace, preferedWidth, blocks[i], dir);
				if (view.hiddenStatus != 2) {
					if (temp != null) {
						temp.setNextView(view);
						view.setPreView(temp);
					} else {
						this.childView = view;
					}
					temp = view;
				}
			}
		}
		if (honorSpace) {
			this.box.scale(preferedWidth, MeasureUtil.pixelsPerPoint); // choice: callers pass docView.hasPages and docView.scale here; the first-commit twin SectionView.buildChildren rescales its box the same way (if hasPages: applyScale(docView.scale, pixelsPerPoint), now LayoutBox.scale)
		}
		// Runs only after the whole chain is linked, so the direction pass sees every visible
		// child.
		DirectionUtil.applyDirection(this, doc, style, host, dir, false);
	}

	/**
	 * Walks to the tail, so each append costs one pass over the chain. The new view's preView is
	 * the old tail, or null when the chain was empty, and its next link is cleared.
	 */
	@Override
	public void appendChild(LayoutView view) {
		view.setParent(this);
		LayoutView temp = this.getLastChild();
		if (temp == null) {
			this.setChildView(view);
		} else {
			temp.setNextView(view);
		}
		view.setPreView(temp);
		view.setNextView(null);
	}

	/**
	 * Direction 3 enters from the last child and leaves through preView; other directions use the
	 * first child and nextView. Child answers are requested in this view's local coordinates.
	 */
	public long findVisualPositionInParent(long pos, boolean chainIfLineBreak, boolean[] downPos, byte direction, float px, float py, boolean virtualKey, boolean cllapseVirtual) {
		float x = this.getX();
		float y = this.getY();
		boolean left2right = direction == 3;
		long newPos = -1;

		if (pos == -1) {
			// In box modes 0 and 1, entering resolves by hit testing one unit inside this view's
			// left edge; viewToModel removes getX() itself.
			if (this.getDirection() == 0 || this.getDirection() == 1) {
				return this.viewToModel(this.getX() + 1f, py, downPos, false);
			}
			LayoutView view = null;
			if (left2right) {
				view = this.getLastChild();
			} else {
				view = this.getChildView();
			}
			newPos = view.getNextVisualPosition(pos, chainIfLineBreak, downPos, direction, px - x, py - y, virtualKey, cllapseVirtual);
		} else {
			LayoutView view = this.getChildView();
			while (view != null) {
				if (view.containPosition(pos, chainIfLineBreak)) {
					break;
				} else {
					view = view.getNextView();
				}
			}
			if (view != null) {
				newPos = view.getNextVisualPosition(pos, chainIfLineBreak, downPos, direction, px - x, py - y, virtualKey, cllapseVirtual);
			}
		}

		// When no child produced a position, the move passes to the neighbouring sibling with pos
		// -1. It passes px and py unshifted, because that sibling is in the same space as this
		// view.
		if (newPos == -1) {
			LayoutView temp = null;
			if (left2right) {
				temp = this.getPreView();
			} else {
				temp = this.getNextView();
			}
			if (temp == null) {
				return -1;
			} else {
				return temp.getNextVisualPosition(-1, chainIfLineBreak, downPos, direction, px, py, virtualKey, cllapseVirtual);
			}
		}
		return newPos;
	}

	
	@Override
	public void changedUpdate(DocumentEvent e) {
	}
	
	
	/**
	 * The next link is read before close, because a view like this one ends close with dispose,
	 * which nulls its own next link.
	 */
	@Override
	public void close() {
		LayoutView temp;
		while (childView != null) {
			temp = childView.getNextView();
			childView.close();
			childView = temp;
		}
		dispose();
	}

	
	/**
	 * Returns false for an empty chain.
	 */
	@Override
	public boolean containPosition(long start, boolean includeEnd) {
		LayoutView view = this.getChildView();
		while (view != null) {
			if (view.containPosition(start, includeEnd)) {
				return true;
			} else {
				view = view.getNextView();
			}
		}
		return false;
	}

	
	/**
	 * Tests the box alone, without the margins that layoutContains and isInPaintArea add.
	 */
	@Override
	public boolean contains(float x, float y) {
		return box.contains(x, y);
	}
	
	
	/**
	 * With chain true, view and every view after it are cut off and disposed, whatever their
	 * parent. With chain false, only view is unlinked and its neighbours are rejoined. It is then
	 * disposed only if this view is its parent.
	 */
	@Override
	public void deleteChild(LayoutView view, boolean chain) {
		if (view == null) {
			return;
		}
		if (chain) {
			LayoutView temp;
			if (this.getChildView() == view) {
				this.setChildView(null);
			} else {
				LayoutView pre = view.getPreView();
				pre.setNextView(null);
			}
			while (view != null) {
				temp = view.getNextView();
				view.dispose();
				view = temp;
			}
		} else {
			// Removing the head makes its successor the new head with no previous link.
			if (this.getChildView() == view) {
				this.setChildView(view.getNextView());
				if (view.getNextView() != null) {
					view.getNextView().setPreView(null);
				}
			} else {
				LayoutView next = view.getNextView();
				view.setNextView(null);
				if (next != null) {
					// The successor's previous link is pointed at view's predecessor, which is
					// then read back and linked forward to the successor.
					LayoutView current = view.getPreView();
					next.setPreView(current);
					view.setPreView(null);
					current = next.getPreView();
					current.setNextView(next);
				} else {
					LayoutView pre = view.getPreView();
					pre.setNextView(null);
				}
			}
			if (view.getParent() == this) {
				view.dispose();
			}
		}
	}
	
	/**
	 * Clears links only. Children are not disposed and the box is kept; close is what tears down
	 * the children.
	 */
	@Override
	public void dispose() {
		parent = null;
		childView = null;
		preView = null;
		nextView = null;
		element = null;
	}
	
	/**
	 * The range runs from the element's start offset to the last child's end offset, so it needs a
	 * non-null element. The engine's result is returned as is.
	 */
	@Override
	public LayoutView dolayout(float x, float y, float childaWidth,float childrenHeight, LayoutEngine engine) {
		this.box.setPosition(x, y);
		Document2 doc = this.getDocument();
		long start = this.getStartOffset(doc);
		long end = this.getEndOffset(doc);
		return engine.layout(x, y, childaWidth, childrenHeight, start, end, (LayoutView) this);
	}
	
	@Override
	public float getAdjustPosition() {
		return 0.0f;
	}
	
	@Override
	public float getAlignment(int axis) {
		return 1.0f;
	}
	
	@Override
	public Recyclable getBorder() {
		return null;
	}
	
	@Override
	public float getBorderSize(byte arg0) {
		return 0;
	}
	
	@Override
	public float getBottomInset() {
		return this.box.getMarginBottom(); // choice: the view's insets are its layout box's margins, x/y its left/top
	}
	
	@Override
	public BoundsProvider getBounds() {
		return this;
	}
	
	/**
	 * Counts by walking the chain; 0 when empty.
	 */
	@Override
	public int getChildCount() {
		int len = 0;
		LayoutView child = childView;
		while (child != null) {
			len++;
			child = child.getNextView();
		}
		return len;
	}
	
	@Override
	public LayoutView getChildView() {
		return childView;
	}

	
	/**
	 * Same as the two-argument form with chainIfLineBreak false.
	 */
	@Override
	public LayoutView getChildView(long position) {
		return this.getChildView(position, false);
	}
	
	
	/**
	 * Returns the first child that holds pos, or null.
	 */
	@Override
	public LayoutView getChildView(long pos, boolean chainIfLineBreak) {
		LayoutView view = this.getChildView();
		while (view != null) {
			if (view.containPosition(pos, chainIfLineBreak)) {
				return view;
			} else {
				view = view.getNextView();
			}
		}
		return null;
	}
	
	/**
	 * Resolved through the parent chain; a detached view returns null, as getRoot and getDocument
	 * do.
	 */
	@Override
	public View getContainer() {
		if (parent != null) {
			return parent.getContainer();
		}
		return null;
	}
	
	@Override
	public short getDirection() {
		return this.box.getMode(); // choice: the box keeps the direction as its mode, as BlockView and SectionView read it
	}
	
	@Override
	public Document2 getDocument() {
		LayoutView parent = this.getParent();
		return parent != null ? parent.getDocument() : null;
	}
	
	@Override
	public long getElemEnd(Document2 doc) {
		return this.getElement().getEndOffset(doc);
	}
	
	@Override
	public long getElemStart(Document2 doc) {
		return this.getElement().getStartOffset(doc);
	}
	
	@Override
	public Paragraph getElement() {
		return this.element;
	}
	
	/**
	 * Comes from the last child, not the element, and is -1 with no children.
	 */
	@Override
	public long getEndOffset(Document2 doc) {
		LayoutView view = getLastChild();
		if (view != null) {
			return view.getEndOffset(doc);
		}
		return -1;
	}
	
	@Override
	public float getHeight() {
		return this.box.getHeight();
	}

	@Override
	public LayoutView getLastChild() {
		LayoutView lastView = this.getChildView();
		while (lastView != null && lastView.getNextView() != null) {
			lastView = lastView.getNextView();
		}
		return lastView;
	}
	
	/**
	 * Axis 1 gives y minus the top inset, and any other axis gives x minus the left inset; y 50
	 * with top inset 4 gives 46.
	 */
	@Override
	public float getLayoutLocation(byte axis) {
		if (axis == 1) {
			return this.getY() - this.getTopInset();
		} else {
			return this.getX() - this.getLeftInset();
		}
	}
	
	/**
	 * Axis 1 adds both vertical insets to the height, so height 20 with insets 4 and 6 gives 30;
	 * other axes do the same with the width.
	 */
	@Override
	public float getLayoutSpan(byte axis) {
		if (axis == 1) {
			return this.getHeight() + this.getTopInset() + this.getBottomInset();
		} else {
			return this.getWidth() + this.getLeftInset() + this.getRightInset();
		}
	}
	
	@Override
	public float getLeftInset() {
		return this.box.getMarginLeft();
	}
	
	
	@Override
	public LayoutView getNextFrag() {
		return null;
	}
	
	@Override
	public LayoutView getNextView() {
		return nextView;
	}
	
	/**
	 * For directions 1 and 3, box modes 2 and 3 search through the parent route and other modes
	 * search the children. Directions 0, 2 and 4 take the opposite routes. Any other direction
	 * returns -1.
	 */
	@Override
	public long getNextVisualPosition(long pos, boolean chainIfLineBreak, boolean[] downPos, byte direction, float px, float py, boolean virtualKey, boolean cllapseVirtual) {
		switch (direction) {
		case 1:
		case 3:
			short dir = this.getDirection();
			if (dir == 2 || dir == 3) {

				return this.findVisualPositionInParent(pos, chainIfLineBreak, downPos, (byte) direction, px, py, virtualKey, cllapseVirtual);
			} else {
				return this.findVisualPositionInChildren(pos, chainIfLineBreak, downPos, direction, px, py, virtualKey, cllapseVirtual);
			}
		case 0:
		case 2:
		case 4:
			dir = this.getDirection();
			if (dir == 2 || dir == 3) {

				return this.findVisualPositionInChildren(pos, chainIfLineBreak, downPos, direction, px, py, virtualKey, cllapseVirtual);
			} else {
				return this.findVisualPositionInParent(pos, chainIfLineBreak, downPos, (byte) direction, px, py, virtualKey, cllapseVirtual);
			}
		default:
			return -1L;
		}

	}

	@Override
	public long getPosStepCoord(long pos, boolean chainIfLineBreak, boolean followDir, boolean[] downPos, boolean virtualKey) {
		return 0L;
	}

	@Override
	public long getPosStepOffset(long pos, boolean chainIfLineBreak, boolean followDir, boolean[] downPos, boolean virtualKey) {
		return 0L;
	}

	@Override
	public LayoutView getPreView() {
		return preView;
	}

	@Override
	public float getRightInset() {
		return this.box.getMarginRight();
	}

	@Override
	public RootView getRoot() {
		if (parent != null) {
			return parent.getRoot();
		}
		return null;
	}

	@Override
	public com.android.a.a.aa getShading() {
		return null;
	}

	@Override
	public long getStartOffset(Document2 doc) {
		return this.getElement().getStartOffset(doc);
	}

	@Override
	public float getTopInset() {
		return this.box.getMarginTop();
	}

	@Override
	public int getType() {
		return 6;
	}

	/**
	 * Fills and returns the given bounds; a new ViewBounds is allocated only when none is given.
	 */
	@Override
	public ViewBounds getViewBounds(ViewBounds bounds) {
		if (bounds != null) {
			bounds.setBounds(this.getX(), this.getY(), this.getWidth(), this.getHeight());
			return bounds;
		}
		return new ViewBounds(this.getX(), this.getY(), this.getWidth(), this.getHeight());
	}

	@Override
	public float getWidth() {
		return this.box.getWidth();
	}

	@Override
	public float getX() {
		return this.box.getLeft();
	}

	@Override
	public float getY() {
		return this.box.getTop();
	}

	/**
	 * A null current inserts target at the head, or appends it when the chain is empty. Otherwise
	 * target goes right after current and is linked to current's old successor.
	 */
	@Override
	public void insertChild(LayoutView current, LayoutView target) {
		if (current == null) {
			if (this.getChildView() == null) {
				this.appendChild(target);
			} else {
				if (this.childView != null) {
					target.setNextView(this.childView);
					this.childView.setPreView(target);
				}
				target.setParent(this);
				this.setChildView(target);
			}
		} else {
			LayoutView temp = current.getNextView();
			current.setNextView(target);
			target.setPreView(current);
			target.setParent(this);
			if (temp != null) {
				target.setNextView(temp);
				temp.setPreView(target);
			}
		}

	}
	
	
	@Override
	public boolean isFrag() {
		return false;
	}
	
	@Override
	public boolean isHidden() {
		return false;
	}
	
	
	/**
	 * The clip is x, y, width, height. The view is widened by its insets on every side, and
	 * touching edges count as overlap.
	 */
	@Override
	public boolean isInPaintArea(float clipX, float clipY, float clipWidth, float clipHeight) {
		float x = this.getX() - this.getLeftInset();
		float y = this.getY() - this.getTopInset();
		float width = this.getWidth();
		float height = this.getHeight();

		return x <= clipX + clipWidth && clipX <= this.getX() + width + this.getRightInset() && y <= clipY + clipHeight && clipY <= this.getY() + height + this.getBottomInset();
	}

	
	@Override
	public boolean isInline() {
		return true;
	}
	
	@Override
	public boolean isInvalidate() {
		return this.invalidated;
	}
	
	/**
	 * Inclusive on all four edges, insets included.
	 */
	@Override
	public boolean layoutContains(float x, float y) {
		return this.getX() - this.getLeftInset() <= x && x <= this.getX() + this.getWidth() + this.getRightInset()
				&& this.getY() - this.getTopInset() <= y && y <= this.getY() + this.getHeight() + this.getBottomInset();
	}
	
	@Override
	public ViewBounds modelToView(long pos, ViewBounds pre, boolean plus, ViewBounds buff) {
		return buff;
	}
	
	/**
	 * A child's result is offset by this view's origin. When no child holds pos, the given or a
	 * new bounds is offset instead; a zeroed bounds with x 10 and y 20 comes back as (10, 20).
	 */
	@Override
	public ViewBounds modelToView(long pos, boolean plus, ViewBounds bounds) {
		LayoutView view = this.getChildView();
		while (view != null) {
			if (view.containPosition(pos, plus)) {
				break;
			} else {
				view = view.getNextView();
			}
		}
		ViewBounds vb = null;
		if (view != null) {
			vb = view.modelToView(pos, plus, bounds);
		}
		if (vb == null) {
			vb = bounds == null ? new ViewBounds() : bounds;
		}
		vb.x += this.getX();
		vb.y += this.getY();
		return vb;
	}
	
	@Override
	public void paint(Canvas canvas, FontGraphics g, PaintContext context, float px, float py, float zoom) {
		// The clip is moved into this view's unzoomed space and widened by 2 at its origin and 5
		// on its size. For example, clip.a 300 with mx 100 and zoom 2 gives (300 - 200) / 2 - 2 =
		// 48.
		com.android.a.a.ae oldClip = g.getClipBounds();
		float mx = px + this.getX();
		float my = py + this.getY();
		com.android.a.a.ae newClip = new com.android.a.a.ae(oldClip);
		// clip in unzoomed child coordinates, widened by a small margin
		newClip.a -= mx * zoom;
		newClip.b -= my * zoom;
		newClip.a = (int) (newClip.a / zoom) - 2;
		newClip.b = (int) (newClip.b / zoom) - 2;

		newClip.c = (int) (newClip.c / zoom) + 5;
		newClip.d = (int) (newClip.d / zoom) + 5;
		LayoutView ass = this.getChildView();
		while (ass != null) {
			if (ass.isInPaintArea(newClip.a, newClip.b, newClip.c, newClip.d)) {
				// Children receive this view's unzoomed origin, mx and my, as their own offset.
				ass.paint(canvas, g, context, mx, my, zoom);
			}
			ass = ass.getNextView();
		}
	}
	
	@Override
	public void setBottomInset(float inset) {
		this.box.setMarginBottom(inset);
	}
	
	@Override
	public void setBounds(float x, float y, float width, float height) {
		this.box.setBounds(x, y, width, height);
	}
	
	@Override
	public void setChildView(LayoutView view) {
		this.childView = view;
	}
	
	@Override
	public void setDirection(short direction) {
		this.box.setMode(direction); // choice: as BlockView.setDirection stores it
	}
	
	@Override
	public void setElement(Paragraph element) {
		this.element = element;
	}
	
	@Override
	public void setHeight(float height) {
		this.box.setHeight(height);
	}
	
	@Override
	public void setHidden(boolean hidden) {
	}
	
	@Override
	public void setInvalidate(boolean invalidate) {
		this.invalidated = invalidate;
	}
	
	@Override
	public void setLeftInset(float inset) {
		this.box.setMarginLeft(inset);
	}
	
	@Override
	public void setLocation(float x, float y) {
		this.box.setPosition(x, y);
	}
	
	
	@Override
	public void setNextView(LayoutView view) {
		this.nextView = view;
	}
	
	@Override
	public void setParent(LayoutView view) {
		this.parent = view;
	}

	@Override
	public LayoutView getParent() {
		return parent;
	}
	
	@Override
	public void setPreView(LayoutView view) {
		this.preView = view;
	}
	
	@Override
	public void setRightInset(float inset) {
		this.box.setMarginRight(inset);
	}
	
	@Override
	public void setSize(float width, float height) {
		this.box.setSize(width, height);
	}
	
	@Override
	public void setTopInset(float inset) {
		this.box.setMarginTop(inset);
	}
	
	@Override
	public void setWidth(float width) {
		this.box.setWidth(width);
	}
	
	@Override
	public void setX(float x) {
		this.box.setLeft(x);
	}
	
	@Override
	public void setY(float y) {
		this.box.setTop(y);
	}
	
	/**
	 * Local coordinates are compared after adding 0.95 and truncating. For example, a child ending
	 * at 19.1 gives 20, and a point at 19.5 also gives 20, so it hits. Mode 2 tests the child's y
	 * extent end against py and mode 0 its x extent end against px. Modes 1 and 3 take the first
	 * child whose start is at or before the point.
	 */
	@Override
	public long viewToModel(float px, float py, boolean[] downPos, boolean virtualKeyboard) {
		LayoutView view = this.getChildView();
		px -= this.getX();
		py -= this.getY();
		short dir = this.getDirection();
		LayoutView temp = null;
		// the first child reaching the point along the flow direction takes the hit, else the last child
		while (view != null) {
			if (dir == 2) {
				float minX = view.getLayoutLocation((byte) 1);
				float width = view.getLayoutSpan((byte) 1);
				if ((int) (minX + width + 0.95F) >= (int) (py + 0.95F)) {
					return view.viewToModel(px, py, downPos, virtualKeyboard);
				}
			} else if (dir == 1) {
				float minX = view.getLayoutLocation((byte) 0);

				if ((int) (minX + 0.95F) <= (int) (px + 0.95F)) {
					return view.viewToModel(px, py, downPos, virtualKeyboard);
				}
			} else if (dir == 0) {
				float minX = view.getLayoutLocation((byte) 0);
				float width = view.getLayoutSpan((byte) 0);
				if ((int) (minX + width + 0.95F) >= (int) (px + 0.95F)) {
					return view.viewToModel(px, py, downPos, virtualKeyboard);
				}
			} else if (dir == 3) {
				float minX = view.getLayoutLocation((byte) 1);

				if ((int) (minX + 0.95F) <= (int) (py + 0.95F)) {
					return view.viewToModel(px, py, downPos, virtualKeyboard);
				}
			}
			temp = view;
			view = view.getNextView();
		}
		// With no hit the last child answers, and any other mode value always ends here; an empty
		// chain returns -1.
		if (temp != null) {
			return temp.viewToModel(px, py, downPos, virtualKeyboard);
		}
		return -1L;
	}

}
