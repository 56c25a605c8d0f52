/*
 * Base layout view tied to a Paragraph element. It keeps a box (x, y, width, height) with four
 * insets outside it, a parent link, sibling links and the head of a child list, all LayoutView
 * nodes in a doubly linked list. Hit testing (viewToModel), caret placement (modelToView), caret
 * moves (findVisualPosition, moveVisualPosition) and painting walk that list. They find the child
 * whose offset range or span holds the target and hand the work down with coordinates made
 * relative to this view. Document, root and container come from the parent chain, so a detached
 * view gets null for them. Offsets come from the element, which must be set before any offset
 * query.
 */
package emo.simpletext.layout;

import android.graphics.Canvas;
import android.view.View;
import com.android.a.a.aa;
import com.android.a.a.ae;
import emo.commonkit.border.Recyclable;
import emo.commonkit.font.FontGraphics;
import emo.i.i.layout.BoundsProvider;
import emo.i.i.layout.LayoutEngine;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.RootView;
import emo.i.i.layout.ViewBounds;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.Paragraph;

public abstract class BaseElement implements LayoutView{

	/**
	 * Origin of the box in the parent's coordinate space; viewToModel subtracts it before
	 * searching children and modelToView adds it to a child's answer.
	 */
	protected float x;

	protected float y;

	/**
	 * Size of the box without insets; getLayoutSpan, layoutContains and isInPaintArea add the
	 * insets on the outside.
	 */
	protected float width;

	protected float height;

	// 左边框的宽度
	protected float leftInset;

	// 右边框的宽度
	protected float rightInset;

	/**
	 * Top and bottom insets grow the box upward and downward, as the left and right ones do
	 * sideways.
	 */
	protected float topInset;

	protected float bottomInset;
	
	/**
	 * Only stored here, through setInvalidate, and read through isInvalidate.
	 */
	protected boolean invalidated;
	
	/**
	 * Flow code: findVisualPosition picks a different navigator code for 'previous' and a
	 * different edge for each of 0 to 3, and the step methods treat 2 and 3 as vertical.
	 */
	protected short direction;

	/**
	 * Border and shading are only stored and returned here; dispose drops both.
	 */
	protected Recyclable border;

	protected aa shading;

	/**
	 * Owner in the view tree; getDocument, getRoot and getContainer climb through it, so they
	 * return null once dispose clears it.
	 */
	private LayoutView parent;

	/**
	 * Head of the child list; the rest is reached through getNextView, so getLastChild and
	 * getChildCount each walk the whole list.
	 */
	private LayoutView childView;

	/**
	 * Sibling links kept in step by appendChild, insertChild and deleteChild; the first child
	 * appended to an empty list gets a null preView.
	 */
	private LayoutView preView;

	private LayoutView nextView;

	/**
	 * Model paragraph supplying start and end offsets; each offset method calls into it without a
	 * null check.
	 */
	protected Paragraph element;

	public BaseElement(){
		
	}
	
	public BaseElement(Paragraph element) {
		this.element = element;
	}
	
	

	/**
	 * Places the caret in the neighbour of the child that holds globalOffset, moving with
	 * navigator code nevigator. One reference coordinate is moved to an edge of this box first.
	 * With globalOffset -1 it hit-tests this view directly. Otherwise it steps from the containing
	 * child to its previous (flag) or next sibling and hit-tests that one. Returns -1 when there
	 * is no containing child or no such sibling.
	 */
	public long findVisualPosition(long globalOffset,boolean doFirst, boolean[] inOut, byte nevigator, float referenceX,float referenceY, boolean targetInCell, boolean isText) {
		short direction = this.direction;// 文字方向
		// 要分为横排还是竖排
		// flag chooses the previous sibling instead of the next one
		boolean flag;
		if (direction == 1) {
			flag = (nevigator == 1);
			// Example: x = 10, width = 50 gives 11 for a previous move, 60 for a forward move
			// entering with -1, and 9 for a forward move from a known offset.
			referenceX = x + (flag ? 1 : (globalOffset == -1) ? width : -1);
		} else if (direction == 3) {
			flag = (nevigator == 2);
			referenceY = y + (flag ? 1 : (globalOffset == -1) ? height : -1);
		} else if (direction == 2) {
			flag = (nevigator == 0);
			// Direction 2 and the default branch reverse the sense: a forward (not flag) move gets
			// the origin plus 1, and a previous move entering with -1 gets the far edge.
			referenceY = y + (!flag ? 1 : (globalOffset == -1) ? height : -1);
		} else {
			flag = (nevigator == 3);
			referenceX = x + (!flag ? 1 : (globalOffset == -1) ? width : -1);
		}
		// Entering from outside: no child is known yet, so this view is hit-tested at the adjusted
		// point; nevigator 4 sets the force argument.
		if (globalOffset == -1)
			return viewToModel(referenceX, referenceY, inOut, nevigator == 4);
		// Linear search for the child holding the offset; doFirst is passed as containPosition's
		// isEnd bias.
		LayoutView nextView = getChildView();
		while (nextView != null) {
			if (nextView.containPosition(globalOffset, doFirst))
				break;
			nextView = nextView.getNextView();
		}
		if (nextView != null) {
				if (flag)
					nextView = nextView.getPreView();
				else
					nextView = nextView.getNextView();
			// The sibling is a child of this view, so it receives the reference point relative to
			// this view's origin.
			if (nextView != null)
				return nextView.viewToModel(referenceX - x, referenceY - y, inOut, nevigator == 4);

		}
		return -1;
	}

	public void setInsets(float left, float right, float top, float bottom) {
		leftInset = left;
		rightInset = right;
		topInset = top;
		bottomInset = bottom;
	}

	/**
	 * Moves the caret one step by asking children's getNextVisualPosition. Entering with position
	 * -1, directions 0 and 1 hit-test just inside the left edge. Other directions start at the
	 * last child for nevigator 3 and at the first child otherwise. With a known position the child
	 * holding it is asked. A -1 result continues into this view's previous sibling (nevigator 3)
	 * or next sibling, entered with -1.
	 */
	public long moveVisualPosition(long position, boolean firstVisual, boolean[] inOut, byte nevigator, float referenceX, float referenceY, boolean targetInCell, boolean isText) {
		
		LayoutView selectedView = null;
		boolean flag = (nevigator == 3);
		long out2;
		if (position == -1) {

			short direction = this.direction;
			// x + 1 lands one unit inside the left edge; referenceY is used as given.
			if (direction == 0 || direction == 1)
				return viewToModel(getX() + 1, referenceY, inOut, false);
			selectedView = flag ? getLastChild() : getChildView();
			
			out2 = selectedView.getNextVisualPosition(position, firstVisual,
					inOut, nevigator, referenceX - x, referenceY - y,
					targetInCell, isText);
		} else {
			selectedView = getChildView();
			while (selectedView != null) {
				if (selectedView.containPosition(position, firstVisual))
					break;
				selectedView = selectedView.getNextView();
			}
			out2 = -1;
			if (selectedView != null) {
				out2 = selectedView.getNextVisualPosition(position, firstVisual,
						inOut, nevigator, referenceX - x, referenceY - y,
						targetInCell, isText);
			}
		}
		// Siblings share this view's parent, so they get the reference point unshifted rather than
		// relative to x and y.
		if (out2 == -1) {
			selectedView = flag ? getPreView() : getNextView();
			if (selectedView != null) {
				out2 = selectedView.getNextVisualPosition(-1L, firstVisual,
						inOut, nevigator, referenceX, referenceY, targetInCell,
						isText);
			}
		}
		return out2;
	}

	/**
	 * Links view after the current tail, or as the head of an empty list, and makes this its
	 * parent. Its next link is cleared so it becomes the tail. Finding the tail walks the list.
	 */
	@Override
	public void appendChild(LayoutView view) {
		view.setParent(this);
		LayoutView nextView = getLastChild();
		if (nextView == null) {
			setChildView(view);
		} else {
			nextView.setNextView(view);
		}
		view.setPreView(nextView);
		view.setNextView(null);
	}

	public void adjustLocation(float offX, float offY) {

	}

	public void changedUpdate(DocumentEvent documentEvent) {
		
	}

	/**
	 * Closes children from the head one at a time, moving childView on before each next round,
	 * then disposes this view; childView ends null.
	 */
	@Override
	public void close() {
		
		LayoutView nextView = this.childView;
		
		while (nextView != null) {
			// The successor is read before the close, because close on a BaseElement child
			// disposes it and so clears its next link.
			LayoutView nextNextView = nextView.getNextView();
			this.childView.close();
			this.childView = nextNextView;
			nextView = this.childView;
		}
		
		dispose();
	}


	/**
	 * Boundary offsets are shared by adjoining views, and the bias picks one. Strictly inside
	 * always matches. The start matches only when isEnd is false. The end matches when isEnd is
	 * true, or when it is also the area end for startOffset. Example, range 5 to 9: 5 matches only
	 * with isEnd false, and 9 with isEnd false matches only if the area ends at 9.
	 */
	@Override
	public boolean containPosition(long offset, boolean isEnd) {
		Document2 doc = getDocument();
		long startOffset = getStartOffset(doc);
		long endOffset = getEndOffset(doc);

		boolean flag1 = ((startOffset < offset) && (offset < endOffset));
		boolean flag2 = ((startOffset == offset) && !isEnd);
		boolean flag3 = ((offset == endOffset) && (isEnd || endOffset == doc.getAreaEndOffset(startOffset)));
		return flag1 || flag2 || flag3;
	}

	/**
	 * Hit test on the box alone, edges included; layoutContains is the same test with insets.
	 */
	public boolean contains(float x, float y) {
		return (this.x <= x && x <= this.x + width) && (this.y <= y && y <= this.y + height);
	}

	/**
	 * Recursive mode cuts the list at child and disposes child and every later sibling. Otherwise
	 * only child is unlinked, its neighbours are joined, and it is disposed if this is its parent.
	 * A child that is not the head needs a non-null preView in both modes.
	 */
	public void deleteChild(LayoutView child, boolean isRecursive) {
		
		if (child == null) {
			return;
		}
		if (isRecursive) {
			if (getChildView() == child ){
				setChildView(null);
			}else{
				// Not the head, so its predecessor becomes the new tail.
				child.getPreView().setNextView(null);
			}
			
			// Successor read before dispose, since dispose on a BaseElement clears nextView.
			while (child != null) {
				LayoutView nextView = child.getNextView();
				child.dispose();
				child = nextView;
			}
		} else {
			if (getChildView() == child) {
				setChildView(child.getNextView());
				if (child.getNextView() != null)
					child.getNextView().setPreView(null);
			} else {
				// Middle or tail child: the successor takes child's predecessor, then that
				// predecessor is pointed at the successor, closing the gap.
				LayoutView nextView = child.getNextView();
				child.setNextView(null);
				if (nextView != null) {
					nextView.setPreView(child.getPreView());
					child.setPreView(null);
					LayoutView sibling = nextView.getPreView();
					sibling.setNextView(nextView);
				}else{
					child.getPreView().setNextView(null);
				}
			}	
			
			// Only a child owned by this view is disposed; one with another parent keeps its
			// state.
			if(child.getParent() == this){
				child.dispose();
			}
		}
	}

	/**
	 * Drops all links and the element and zeroes the insets. Box, direction and flags are left as
	 * they were. Children are released without being closed; close closes them first.
	 */
	public void dispose() {
		parent = null;

		this.childView = null;
		this.preView = null;
		this.nextView = null;
		this.element = null;

		this.leftInset = 0;
		this.rightInset = 0;
		this.topInset = 0;
		this.bottomInset = 0;
		this.border = null;
		this.shading = null;
	}

	/**
	 * Sets the origin, then passes the element's offset range to the engine, which builds and
	 * returns the layout; width and height are only forwarded, not stored.
	 */
	public LayoutView dolayout(float startX, float startY, float width,
			float height, LayoutEngine engine) {
		x = startX;
		y = startY;

		Document2 doc = getDocument();
		long startOffset = getStartOffset(doc);
		long endOffset = getEndOffset(doc);

		return engine.createLayout(startX, startY, width, height, startOffset,
				endOffset, this);
	}

	//偏移 基线
	public float getAdjustPosition() {
		return 0;
	}


	public float getAlignment(int param) {
		return 1;
	}

	public Recyclable getBorder() {
		return border;
	}

	public float getBorderSize(byte param) {
		return 0;
	}

	public float getBottomInset() {
		return bottomInset;
	}

	public BoundsProvider getBounds() {
		return this;
	}


	/**
	 * Counts by walking sibling links from the head; 0 for no children.
	 */
	public int getChildCount() {
		LayoutView nextView = childView;
		int count = 0;
		while (nextView != null) {
			count++;
			nextView = nextView.getNextView();
		}
		return count;
	}

	
	public LayoutView getChildView() {
		return childView;
	}

	
	@Override
	public LayoutView getChildView(long offset) {
		return getChildView(offset, false);
	}

	/**
	 * First child whose range holds offset, with targetInCell as the isEnd bias, or null; the
	 * one-argument form uses bias false.
	 */
	@Override
	public LayoutView getChildView(long offset, boolean targetInCell) {
		LayoutView nextView = getChildView();
		while (nextView != null) {
			if (nextView.containPosition(offset, targetInCell)) {
				break;
			}
			nextView = nextView.getNextView();
		}
		return nextView;
	}


	
	public View getContainer() {
		if (parent != null)
			return parent.getContainer();
		else
			return null;
	}


	public short getDirection() {
		return direction;
	}

	public Document2 getDocument() {
		return parent != null ? parent.getDocument() : null;
	}

	public long getElemEnd(Document2 doc) {
		return getElement().getEndOffset(doc);
	}

	public long getElemStart(Document2 doc) {
		return getElement().getStartOffset(doc);
	}

	/**
	 * <p>把layout和textmodel相关联起来</p>
	 * Gets the data model for this view.
	 * @return data model Paragraph.
	 */
	public Paragraph getElement() {
		return element;
	}

	public long getEndOffset(Document2 doc) {
		return getElement().getEndOffset(doc);
	}

	public float getHeight() {
		return height;
	}

	/**
	 * Walks to the tail; null when there are no children.
	 */
	public LayoutView getLastChild() {
		LayoutView nextView = getChildView();
		while ((nextView != null) && (nextView.getNextView() != null)) {
			nextView = nextView.getNextView();
		}
		return nextView;
	}

	/**
	 * Type 1 is vertical and any other type horizontal; the location is the outer edge, e.g. y =
	 * 20 with topInset 4 gives 16.
	 */
	public float getLayoutLocation(byte type) {
		return (type == 1) ? y - topInset : x - leftInset;
	}

	/**
	 * Extent with both insets: height 30 with insets 4 and 2 gives 36. viewToModel sums these
	 * spans to pick a child.
	 */
	public float getLayoutSpan(byte type) {
		return (type == 1) ? height + topInset + bottomInset : width
				+ leftInset + rightInset;
	}

	public float getLeftInset() {
		return leftInset;
	}

	public LayoutView getNextFrag() {
		return null;
	}

	public LayoutView getNextView() {
		return nextView;
	}


	public long getNextVisualPosition(long param1, boolean param2,
			boolean[] param3, byte param4, float param5, float param6,
			boolean param7, boolean param8) {
		return -1;
	}

	/**
	 * Caret step inside a leaf run by coordinates (the leaf form of BlockView's seekHorizontalLead /
	 * seekVerticalLead): a move across the line leaves the run (-2 forward, -1 back) or, entering
	 * (pos < 0), hit-tests the run at the given place; a move along the line steps one offset with
	 * getPosStepCoord, which turns the step round for the reversed directions 1 and 3.
	 */
	protected long stepVisualPosition(long pos, boolean leading, boolean[] bias, byte positionType,
			float px, float py, boolean byOffset, boolean commit) {
		boolean vertical = direction == 2 || direction == 3;
		// choice: targets 1/3 cross a horizontal line and 0/2/4 a vertical one, forward as BlockView's seeks read them
		boolean across = vertical ? positionType == 0 || positionType == 2 || positionType == 4
				: positionType == 1 || positionType == 3;
		// Example: direction 0, positionType 0 moves along the line forward, reaching
		// getPosStepCoord with forward true. positionType 3 crosses it backward and gives -1 for a
		// known pos.
		boolean forward = vertical ? (across ? positionType != 0 : positionType != 3)
				: (across ? positionType == 1 : positionType == 0);
		if (across) {
			// positionType 4 passes force true to the hit test used when entering with a negative
			// pos.
			return pos < 0 ? viewToModel(px, py, bias, positionType == 4) : (forward ? -2L : -1L);
		}
		return getPosStepCoord(pos, forward, leading, bias, commit);
	}

	/**
	 * Caret step inside a leaf run by offsets (the leaf form of BlockView's seekCharForward /
	 * seekLineStart): as stepVisualPosition, but a move along the line steps the logical offset
	 * with getPosStepOffset.
	 */
	protected long stepVisualPositionWrapped(long pos, boolean leading, boolean[] bias, byte positionType,
			float px, float py, boolean byOffset, boolean commit) {
		boolean vertical = direction == 2 || direction == 3;
		boolean across = vertical ? positionType == 0 || positionType == 2 || positionType == 4
				: positionType == 1 || positionType == 3;
		boolean forward = vertical ? (across ? positionType != 0 : positionType != 3)
				: (across ? positionType == 1 : positionType == 0);
		if (across) {
			return pos < 0 ? viewToModel(px, py, bias, positionType == 4) : (forward ? -2L : -1L);
		}
		// Same across and forward choice as stepVisualPosition; only the along-the-line hook
		// differs.
		return getPosStepOffset(pos, forward, leading, bias, commit);
	}

	public LayoutView getParent() {
		return parent;
	}


	public long getPosStepCoord(long param1, boolean param2, boolean param3,
			boolean[] param4, boolean param5) {
		return 0;
	}


	public long getPosStepOffset(long param1, boolean param2, boolean param3,
			boolean[] param4, boolean param5) {
		return 0;
	}


	public LayoutView getPreView() {
		return preView;
	}

	public float getRightInset() {
		return rightInset;
	}

	// 把root拿到
	public RootView getRoot() {
		return parent != null ? parent.getRoot() : null;
	}

	//背景
	public aa getShading() {
		return shading;
	}

	/**
	 * <p>与element联系起来</p>
	 * 
	 * Gets the starting offset in the model for the view.
	 * @param doc = document 文档
	 * @return the starting offset 
	 */
	public long getStartOffset(Document2 doc) {
		return getElement().getStartOffset(doc);
	}

	public float getTopInset() {
		return topInset;
	}

	/**
	 * Writes the box (without insets) into param, or into a new ViewBounds when param is null, so
	 * a caller can reuse one object.
	 */
	public ViewBounds getViewBounds(ViewBounds param) {
		if (param == null)
			param = new ViewBounds();
		param.setBounds(x, y, width, height);
		return param;
	}

	public float getWidth() {
		return width;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	/**
	 * Links view after prevView, or at the head when prevView is null, using appendChild for an
	 * empty list; each branch sets this as parent. view is expected to arrive unlinked. A head
	 * insertion leaves its preView as it was, and one after the tail leaves its nextView.
	 */
	public void insertChild(LayoutView prevView, LayoutView view) {
		if (prevView == null) {		
			if (getChildView() == null) {
				appendChild(view);
			} else {
				if (childView != null) {
					view.setNextView(childView);
					childView.setPreView(view);
				}				
				view.setParent(this);
				setChildView(view);
			}
		} else {
			LayoutView nextView = prevView.getNextView();

			prevView.setNextView(view);
			view.setPreView(prevView);
			view.setParent(this);
			if (nextView != null) {
				view.setNextView(nextView);
				nextView.setPreView(view);
			}
		}
	}

	@Override
	public boolean isFrag() {
		return false;
	}

	public boolean isHidden() {
		return false;
	}

	/**
	 * Overlap of the box plus insets with the clip. Touching edges do not count, and an empty clip
	 * or zero-size box never paints. Example: x = 10, width 20, insets 2 and 3 span 8 to 33, so a
	 * clip starting at 33 misses.
	 */
	public boolean isInPaintArea(float clipX, float clipY, float clipWidth,
			float clipHeight) {
		if ((clipWidth <= 0) || (clipHeight <= 0))
			return false;

		if (width <= 0 || height <= 0) {
			return false;
		}
		float x0 = x - leftInset;
		float y0 = y - topInset;
		float x1 = x + width + rightInset;
		float y1 = y + height + bottomInset;
		return x0 < clipX + clipWidth
				&& y0 < clipY + clipHeight
				&& clipX < x1
				&& clipY < y1;
	}

	//内联式对象
	public boolean isInline() {
		return true;
	}
	
	public boolean isInvalidate() {
		return invalidated;
	}

	public boolean layoutContains(float x, float y) {
		return (this.x - leftInset <= x && x <= this.x + width + rightInset)
				&& (this.y - topInset <= y && y <= this.y + height
						+ bottomInset);
	}

	/**
	 * Returns ret untouched; the three-argument form does the work.
	 */
	public ViewBounds modelToView(long offset, ViewBounds viewBounds,boolean b,ViewBounds ret) {
		return ret;
	}

	/**
	 * Asks the child holding offset, or the first child if none holds it, and shifts its bounds by
	 * this origin into the parent's space. With no children it reports a zero-size box at (x, y),
	 * reusing outBounds when given.
	 */
	public ViewBounds modelToView(long offset, boolean bias, ViewBounds outBounds) {
		LayoutView selectedView = getChildView();
		while (selectedView != null) {
			if (selectedView.containPosition(offset, bias)) {
				break;
			}
			selectedView = selectedView.getNextView();
		}
		if (selectedView == null) {
			selectedView = getChildView();
		}

		if (selectedView == null) {
			if (outBounds != null) {
				outBounds.setBounds(x, y, 0, 0);
				return outBounds;
			} else {
				return new ViewBounds(x, y, 0, 0);
			}
		}
		// Each level adds its own origin once, so nested views add up to coordinates in the
		// outermost caller's space.
		ViewBounds result = selectedView.modelToView(offset, bias, outBounds);
		if (result != null) {
			result.x += x;
			result.y += y;
		}
		return result;
	}


	/**
	 * Paints children that meet the clip. Dividing the shifted clip by scaleFactor puts the test
	 * in layout units. Example: offX 0, x 10, scale 2 turns a clip start of 40 into 20, which is
	 * 10 units into this view. Children get xPos and yPos as offsets, so origins build up down the
	 * tree.
	 */
	public void paint(Canvas canvas, FontGraphics depict,
			PaintContext paintContext, float offX, float offY, float scaleFactor) {
		ae clip = depict.getClipBounds();

		float xPos = offX + x;
		float yPos = offY + y;

		// 裁剪区域换算到本视图的坐标系
		ae clipRect = new ae(clip);
		clipRect.a -= xPos * scaleFactor;
		clipRect.b -= yPos * scaleFactor;

		LayoutView nextView = getChildView();
		while (nextView != null) {
			ae frag = clipRect;
			if (nextView.isInPaintArea(frag.a / scaleFactor, frag.b / scaleFactor, frag.c / scaleFactor, frag.d / scaleFactor)) {
				nextView.paint(canvas, depict, paintContext, xPos, yPos, scaleFactor);
			}
			nextView = nextView.getNextView();
		}
	}

	public void setBottomInset(float inset) {
		this.bottomInset = inset;
	}

	public void setBounds(float param1, float param2, float param3, float param4) {
		x = param1;
		y = param2;
		width = param3;
		height = param4;
	}

	/**
	 * Only replaces the head pointer; sibling and parent links are left to the caller.
	 */
	public void setChildView(LayoutView view) {
		this.childView = view;
	}

	public void setDirection(short param) {
		direction = param;
	}

	/**
	 * <p>把layout和textmodel相关联起来</p>
	 * @param elem
	 */
	public void setElement(Paragraph elem) {
		element = elem;
	}

	public void setHeight(float param) {
		height = param;
	}

	public void setHidden(boolean param) {
	}

	public void setInvalidate(boolean param) {
		invalidated = param;
	}

	public void setLeftInset(float leftInset) {
		this.leftInset = leftInset;
	}

	/**
	 * The element's translation, that is its location in its parent: for a root element the
	 * scroll offset of the whole text.
	 */
	public float getTranslateX() {
		return x;
	}

	public float getTranslateY() {
		return y;
	}

	public void setLocation(float param1, float param2) {
		x = param1;
		y = param2;
	}

	public void setNextView(LayoutView view) {
		nextView = view;
	}

	public void setParent(LayoutView pr) {
		parent = pr;
	}

	public void setPreView(LayoutView view) {
		this.preView = view;
	}

	public void setRightInset(float inset) {
		this.rightInset = inset;
	}

	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public void setTopInset(float inset) {
		this.topInset = inset;
	}

	public void setWidth(float param) {
		width = param;
	}

	public void setX(float param) {
		x = param;
	}

	public void setY(float param) {
		y = param;
	}

	public float getAscent(){
		return 0;
	}
	
	public float getDescent(){
		return 0;
	}
	
	
	/**
	 * Maps a point in the parent's space to an offset. It makes the point relative to this view,
	 * picks a child by summed layout spans (insets included) and recurses into it. If the spans
	 * run short it falls back to the last child. Returns -1 with no children.
	 */
	public long viewToModel(float trueXpos, float trueYpos, boolean[] inOut,boolean force) {
		trueXpos -= x;
		trueYpos -= y;
		float width = this.width;
		float height = this.height;
		float sp = 0;
		LayoutView child;

		// directions 2 and 3 stack children vertically, 0 runs left to right, the others right to left
		switch (direction) {
		case 2:
		case 3:
			// A point exactly at height is still searched; only a point below it goes straight to
			// the last child.
			if (trueYpos <= 0)
				child = getChildView();
			else if (trueYpos > height)
				child = getLastChild();
			else {
				LayoutView next = getChildView();
				while (next != null) {
					// Example: spans 12 and 20, trueYpos 15: sp reaches 12 (not above 15), then
					// 32, so the second child is chosen.
					sp += next.getLayoutSpan((byte) 1);
					if (trueYpos < sp)
						break;
					next = next.getNextView();
				}
				child = next;
				
				if (null == child) {
					child = getLastChild();
				}
			}
			break;
		case 0:
			// Unlike the vertical case, a point exactly at width already goes to the last child.
			if (trueXpos <= 0)
				child = getChildView();
			else if (trueXpos >= width)
				child = getLastChild();
			else {
				LayoutView next = getChildView();
				while (next != null) {
					sp += next.getLayoutSpan((byte) 0);
					if (trueXpos < sp)
						break;
					next = next.getNextView();
				}
				child = next;
				
				if (null == child) {
					child = getLastChild();
				}
			}
			break;
		// Counted from the right edge: os starts at width and drops by each span. The first child
		// whose left boundary lies left of the point wins. Example: width 50, spans 20 and 20,
		// trueXpos 25: os 30, then 10, so the second child.
		default:
			if (trueXpos > width)
				child = getChildView();
			else if (trueXpos <= 0)
				child = getLastChild();
			else {
				float os = width;
				LayoutView next = getChildView();
				while (next != null) {
					os -= next.getLayoutSpan((byte) 0);
					if (trueXpos > os)
						break;
					next = next.getNextView();
				}
				child = next;
				
				if (null == child) {
					child = getLastChild();
				}
			}
			break;
		}

		if (child == null) {
			return -1;
		}
		return child.viewToModel(trueXpos, trueYpos, inOut,force);
	}

	/** The run may take extra space when a line is justified (CJK or space-separated text). */
	protected boolean adjustable;

	/** The run is laid out right to left (its bidi level is odd). */
	protected boolean rightToLeft;

	/** Offset of a list mark or tab leader from the start of the run. */
	protected float markOffset;

	public void setAdjustable(boolean adjustable) {
		this.adjustable = adjustable;
	}

	public boolean isAdjustable() {
		return adjustable;
	}

	public void setRightToLeft(boolean rightToLeft) {
		this.rightToLeft = rightToLeft;
	}

	public boolean isRightToLeft() {
		return rightToLeft;
	}

	public void setMarkOffset(float markOffset) {
		this.markOffset = markOffset;
	}

	public float getMarkOffset() {
		return markOffset;
	}
}
