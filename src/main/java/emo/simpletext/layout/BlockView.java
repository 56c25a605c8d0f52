/*
 * Holds a paragraph's child views in a doubly linked list and answers geometry and caret queries
 * by delegating to those children; it lays out nothing itself. The list is headed by firstChild
 * and joined through each child's next and previous links. Preferred size takes the largest child
 * span plus positive insets. modelToView and viewToModel find the child for an offset or point and
 * convert between this block's local coordinates and its parent's, and paint forwards to children
 * that overlap the clip. getNextVisualPosition picks one of eight seek methods from the block
 * direction; they use -1 and -2 as sentinels, both as results when a step runs past the first or
 * last child and as incoming offsets. dispose closes every child and marks the block invalidated,
 * after which most queries return early.
 */
package emo.simpletext.layout;

import android.graphics.Canvas;
import android.view.View;
import com.android.a.a.aa;
import com.android.a.a.ae;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.Paragraph;
import emo.i.i.layout.BoundsProvider;
import emo.i.i.layout.LayoutEngine;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.RootView;
import emo.i.i.layout.ViewBounds;
import emo.commonkit.border.Recyclable;
import emo.commonkit.font.FontGraphics;
import emo.wp.layout.CompositeView; // choice: the type-1 child whose extra span is taken off is the wp paragraph view (CompositeView.getType() == 1)

public class BlockView implements ContainerView {
	/**
	 * Bounds are relative to the parent: viewToModel subtracts getX and getY from incoming points
	 * and modelToView adds them to a child's rectangle, so children work in this block's local
	 * space.
	 */
	private float posX;
	private float posY;
	private float width;
	private float height;
	private LayoutView parent;
	/**
	 * Head of a doubly linked child list with no tail pointer; siblings are reached through each
	 * child's getNextView and getPreView, so getLastChild, appendChild and getChildCount walk the
	 * whole list.
	 */
	private LayoutView firstChild;
	/**
	 * This view's own links within its parent's child list, set by the parent's appendChild,
	 * insertChild and deleteChild.
	 */
	private LayoutView prevView;
	private LayoutView nextView;
	/**
	 * Set by dispose or setInvalidate; while true, containPosition reports false,
	 * getNextVisualPosition returns -1, viewToModel returns -2, and paint and modelToView do
	 * nothing.
	 */
	private boolean invalidated;
	/**
	 * Insets widen getLayoutSpan and shift getLayoutLocation outward; the preferred-size methods
	 * add an inset only when it is positive.
	 */
	private float leftInset;
	private float rightInset;
	private float topInset;
	private float bottomInset;
	/**
	 * Chooses the seek method in getNextVisualPosition; values 2 and 3 also make viewToModel and
	 * isInPaintArea work along y instead of x.
	 */
	private short direction;
	/**
	 * Compared with zero (and with 1 in seekVerticalTrail) to decide which sibling order counts as
	 * forward in the seek methods.
	 */
	private byte reversed;
	/**
	 * Supplies the start and end offsets; when null, getStartOffset and getEndOffset return -1 and
	 * paint, modelToView, viewToModel and isInPaintArea return early.
	 */
	private Paragraph element;

	/**
	 * Only the paragraph is stored; bounds, insets, direction and reversed start at zero, and the
	 * block has no children until appendChild or insertChild.
	 */
	public BlockView(Paragraph paramAbstractElement) {
		this.element = paramAbstractElement;
	}

	/**
	 * Replaces an offset lying outside the paragraph. With paramBoolean true, an offset at or past
	 * the end gives -2 and one before the start gives the start. With it false, an offset past the
	 * end gives end - 1 when the paragraph spans more than one offset (otherwise the fallback),
	 * and one before the start gives -1. Inside the range, or with no document, paramLong2 comes
	 * back unchanged. Example with start 10 and end 20: offset 25 yields 19 backward and -2
	 * forward; offset 5 yields -1 backward and 10 forward.
	 */
	private long clampOffset(long paramLong1, long paramLong2, boolean paramBoolean) {
		Document2 localDocument2 = getDocument();
		if (localDocument2 != null) {
			long l1 = getStartOffset(localDocument2);
			long l2 = getEndOffset(localDocument2);
			if (paramLong1 >= l2) {
				if ((l2 - l1 > 1) && (!paramBoolean)) {
					paramLong2 = l2 - 1;
				} else {
					if (paramBoolean)
						paramLong2 = -2;
				}
			} else if (paramLong1 < l1) {
				if (paramBoolean)
					paramLong2 = l1;
				else
					paramLong2 = -1L;
			}
		}
		return paramLong2;
	}

	/**
	 * Steps the caret from offset along targetDirection using the children's getPosStepOffset. For
	 * targetDirection 0, 2 or 4 the step instead leaves the child holding offset and resolves (x,
	 * y) in its previous sibling (0) or next sibling (2, 4) through viewToModel. For any other
	 * value the children are asked to step, and the walk moves across siblings while they refuse.
	 */
	private long seekLineStart(long offset, boolean leading, boolean[] outLeading, byte targetDirection, float x, float y, boolean commit) {
		float localX = getX();
		float localY = getY();
		float localHeight = getHeight();

		int currentAxis = 0;
		boolean forwardTraversal = false;

		if (targetDirection == 0) {
			currentAxis = 1;
			if (offset < 0L) {
				// With a negative offset there is no child to start from, so x is hit-tested at
				// this block's bottom edge (y + height).
				return viewToModel(x, localY + localHeight, outLeading, false);
			}
		} else if ((targetDirection == 2) || (targetDirection == 4)) {
			currentAxis = 1;
			forwardTraversal = true;
			if (offset < 0L) {
				// The same for 2 and 4, but at the top edge; the last viewToModel flag is true
				// only for 4.
				return viewToModel(x, localY, outLeading, targetDirection == 4 ? true : false);
			}
		} else {
			// For 3 the step is forward when reversed is nonzero; for any other value it is
			// forward when reversed is zero. Example: reversed 0 with targetDirection 1 steps
			// forward.
			forwardTraversal = targetDirection == 3 ? reversed != 0 : reversed == 0;
		}

		if (currentAxis != 0) {
			// The neighbour is taken from the child that contains offset; coordinates are made
			// local to this block before the neighbour resolves them.
			LayoutView childView = getChildView(offset, leading);

			if (childView != null) {
				LayoutView neighbor;
				if (forwardTraversal) {
					neighbor = childView.getNextView();
				} else {
					neighbor = childView.getPreView();
				}

				if (neighbor != null) {
					return neighbor.viewToModel(x - localX, y - localY, outLeading, targetDirection == 4 ? true : false);
				}
			}

			// With no containing child or no neighbour, -2 (forward) or -1 (backward) reports that
			// the step ran past this block's last or first child.
			return forwardTraversal ? -2L : -1L;
		}
		// The sentinels also arrive as offsets: -1 resolves to the paragraph's last offset (end -
		// 1) and -2 to its start, with outLeading[0] cleared. Example: start 10 and end 20 give 19
		// for -1 and 10 for -2.
		if (offset == -1L) {
			outLeading[0] = false;
			return getEndOffset(getDocument()) - 1L;
		}
		if (offset == -2L) {
			outLeading[0] = false;

			return getStartOffset(getDocument());
		}

		LayoutView startChild = getChildView(offset, leading);
		long result = offset;

		// No child holds the offset, so clampOffset decides from the paragraph range alone.
		if (startChild == null) {
			return clampOffset(offset, result, forwardTraversal);
		}

		// A negative step result means the child could not move. The walk goes to the next or
		// previous sibling and passes it -2 or -1 in place of the original offset.
		while (startChild != null) {
			result = startChild.getPosStepOffset(offset, forwardTraversal, leading, outLeading, commit);

			if (result < 0L) {
				startChild = forwardTraversal ? startChild.getNextView() : startChild.getPreView();

				if (forwardTraversal)
					offset = -2L;
				else
					offset = -1L;
			} else {
				break;
			}
		}
		// Every child refused, so the forward or backward sentinel is returned.
		return result < 0L ? forwardTraversal ? -2L : -1L : result;
	}

	/**
	 * Follows the same scheme as seekLineStart, with one difference in the direction test:
	 * targetDirection 4 is not grouped with 2. It takes the reversed-based branch instead, where
	 * it counts as forward when reversed is zero. The sibling walk also pairs differently, as
	 * noted below.
	 */
	private long seekLineEnd(long offset, boolean leading, boolean[] outLeading, byte targetDirection, float x, float y, boolean commit) {
		float localX = getX();
		float localY = getY();
		float localHeight = getHeight();

		int currentAxis = 0;

		boolean forwardTraversal = false;
		boolean backwardTraversal = false;

		if (targetDirection == 0) {
			currentAxis = 1;
			if (offset < 0L) {
				return viewToModel(x, localY + localHeight, outLeading, false);
			}
		} else if (targetDirection == 2) {
			currentAxis = 1;
			forwardTraversal = true;
			if (offset < 0L) {
				return viewToModel(x, localY, outLeading, targetDirection == 4 ? true : false);
			}
		} else {
			forwardTraversal = targetDirection == 3 ? reversed != 0 : reversed == 0 ? true : false;

			backwardTraversal = !forwardTraversal;
		}

		if (currentAxis != 0) {
			LayoutView childView = getChildView(offset, leading);

			if (childView != null) {
				LayoutView neighbor;
				if (forwardTraversal) {
					neighbor = childView.getNextView();
				} else {
					neighbor = childView.getPreView();
				}

				if (neighbor != null) {
					return neighbor.viewToModel(x - localX, y - localY, outLeading, targetDirection == 4 ? true : false);
				}
			}

			return forwardTraversal ? -2L : -1L;
		}
		if (offset == -1L) {
			outLeading[0] = false;

			return getEndOffset(getDocument()) - 1L;
		}
		if (offset == -2L) {
			outLeading[0] = false;

			return getStartOffset(getDocument());
		}

		LayoutView startChild = getChildView(offset, leading);
		long result = offset;

		if (startChild == null) {
			return clampOffset(offset, result, forwardTraversal);
		}

		while (startChild != null) {
			result = startChild.getPosStepOffset(offset, forwardTraversal, leading, outLeading, commit);

			if (result < 0L) {
				// When backwardTraversal is set the walk moves to the next child and passes -1;
				// otherwise it moves to the previous child and passes -2. This is the opposite
				// pairing from the other offset-based seeks.
				if (backwardTraversal)
					startChild = startChild.getNextView();
				else {
					startChild = startChild.getPreView();
				}

				if (backwardTraversal)
					offset = -1L;
				else
					offset = -2L;
			} else {
				break;
			}
		}
		return result < 0L ? forwardTraversal ? -2L : -1L : result;
	}

	/**
	 * Offset-based stepping like seekLineStart, but across x. targetDirection 3 (backward) and 1
	 * (forward) leave the containing child for its previous or next sibling, and a negative offset
	 * is hit-tested at the right edge (3) or left edge (1) with y kept. Other values step inside
	 * the children: forward when targetDirection is 0 and reversed is zero, or when
	 * targetDirection is not 0 and reversed is nonzero.
	 */
	private long seekCharForward(long offset, boolean leading, boolean[] outLeading, byte targetDirection, float x, float y, boolean commit) {
		float localX = getX();
		float localY = getY();
		float localWidth = getWidth();
		int currentAxis = 0;
		boolean forwardTraversal = false;

		if (targetDirection == 3) {
			if (offset < 0L) {
				return viewToModel(localX + localWidth, y, outLeading, false);
			}
			currentAxis = 1;
		} else if (targetDirection == 1) {
			currentAxis = 1;
			forwardTraversal = true;
			if (offset < 0L) {
				return viewToModel(localX, y, outLeading, targetDirection == 4 ? true : false);
			}
		} else {
			forwardTraversal = targetDirection == 0 ? reversed == 0 : reversed != 0;
		}

		if (currentAxis != 0) {
			LayoutView childElement = getChildView(offset, leading);

			if (childElement != null) {
				LayoutView navigableChild;
				if (forwardTraversal) {
					navigableChild = childElement.getNextView();
				} else {
					navigableChild = childElement.getPreView();
				}

				if (navigableChild != null) {
					return navigableChild.viewToModel(x - localX, y - localY, outLeading, targetDirection == 4 ? true : false);
				}
			}

			return forwardTraversal ? -2L : -1L;
		}
		if (offset == -1L) {
			outLeading[0] = false;

			return getEndOffset(getDocument()) - 1L;
		}
		if (offset == -2L) {
			outLeading[0] = false;

			return getStartOffset(getDocument());
		}

		LayoutView startChild = getChildView(offset, leading);
		long result = offset;

		if (startChild == null) {
			return clampOffset(offset, result, forwardTraversal);
		}

		while (startChild != null) {
			result = startChild.getPosStepOffset(offset, forwardTraversal, leading, outLeading, commit);

			if (result < 0L) {
				startChild = forwardTraversal ? startChild.getNextView() : startChild.getPreView();

				if (forwardTraversal)
					offset = -2L;
				else
					offset = -1L;
			} else {
				break;
			}
		}
		return result < 0L ? forwardTraversal ? -2L : -1L : result;
	}

	/**
	 * Mirror of seekCharForward. Here 3 steps forward to the next sibling and 1 backward to the
	 * previous one. For other values the step is forward when targetDirection is 0 and reversed is
	 * nonzero, or when targetDirection is not 0 and reversed is zero. The edge hit-tests for
	 * negative offsets are the same.
	 */
	private long seekCharBackward(long offset, boolean leading, boolean[] outLeading, byte targetDirection, float x, float y, boolean commit) {
		float localX = getX();
		float localY = getY();
		float localWidth = getWidth();
		int currentAxis = 0;
		boolean forwardTraversal = false;

		if (targetDirection == 3) {
			if (offset < 0L) {
				return viewToModel(localX + localWidth, y, outLeading, false);
			}
			currentAxis = 1;
			forwardTraversal = true;
		} else if (targetDirection == 1) {
			currentAxis = 1;
			if (offset < 0L) {
				return viewToModel(localX, y, outLeading, targetDirection == 4 ? true : false);
			}
		} else {
			forwardTraversal = targetDirection == 0 ? reversed != 0 : reversed == 0;
		}

		if (currentAxis != 0) {
			LayoutView childElement = getChildView(offset, leading);

			if (childElement != null) {
				LayoutView navigableChild;
				if (forwardTraversal) {
					navigableChild = childElement.getNextView();
				} else {
					navigableChild = childElement.getPreView();
				}

				if (navigableChild != null) {
					return navigableChild.viewToModel(x - localX, y - localY, outLeading, targetDirection == 4 ? true : false);
				}
			}

			return forwardTraversal ? -2L : -1L;
		}
		if (offset == -1L) {
			outLeading[0] = false;

			return getEndOffset(getDocument()) - 1L;
		}
		if (offset == -2L) {
			outLeading[0] = false;

			return getStartOffset(getDocument());
		}

		LayoutView startChild = getChildView(offset, leading);
		long result = offset;

		if (startChild == null) {
			return clampOffset(offset, result, forwardTraversal);
		}

		while (startChild != null) {
			result = startChild.getPosStepOffset(offset, forwardTraversal, leading, outLeading, commit);

			if (result < 0L) {
				startChild = forwardTraversal ? startChild.getNextView() : startChild.getPreView();
				if (forwardTraversal)
					offset = -2L;
				else
					offset = -1L;
			} else {
				break;
			}
		}

		return result < 0L ? forwardTraversal ? -2L : -1L : result;
	}

	/**
	 * Coordinate-based stepping with getPosStepCoord; for targetDirection 0, 2 or 4 it crosses to
	 * a sibling as seekLineStart does. For 3 it passes backward to the children and walks to the
	 * previous child when reversed is zero (next when nonzero). For other values it passes forward
	 * and walks to the next child when reversed is zero. The sentinel returned when no child can
	 * step follows the walk: -1 for previous, -2 for next.
	 */
	private long seekVerticalLead(long offset, boolean leading, boolean[] outLeading, byte targetDirection, float x, float y, boolean commit) {
		float localX = getX();
		float localY = getY();
		float localHeight = getHeight();
		int currentAxis = 0;
		int advanceDirection = 0;
		boolean forwardTraversal = false;

		if (targetDirection == 0) {
			currentAxis = 1;
			if (offset < 0L) {
				return viewToModel(x, localY + localHeight, outLeading, false);
			}
		} else if ((targetDirection == 2) || (targetDirection == 4)) {
			currentAxis = 1;
			forwardTraversal = true;
			if (offset < 0L) {
				return viewToModel(x, localY, outLeading, targetDirection == 4 ? true : false);
			}
		} else if (targetDirection == 3) {
			advanceDirection = reversed == 0 ? 0 : 1;
		} else {
			advanceDirection = reversed == 0 ? 1 : 0;
			forwardTraversal = true;
		}

		if (currentAxis != 0) {
			LayoutView childElement = getChildView(offset, leading);

			if (childElement != null) {
				LayoutView oppositeChild;
				if (forwardTraversal) {
					oppositeChild = childElement.getNextView();
				} else {
					oppositeChild = childElement.getPreView();
				}

				if (oppositeChild != null) {
					return oppositeChild.viewToModel(x - localX, y - localY, outLeading, targetDirection == 4 ? true : false);
				}
			}

			return forwardTraversal ? -2L : -1L;
		}
		if (offset == -1L) {
			// A -1 offset is handed to the last child and -2 to the first child, with the value
			// swapped when reversed is nonzero; with no children the code falls through to the
			// walk below.
			LayoutView lastSubview = getLastChild();
			if (lastSubview != null) {

				long l8 = lastSubview.getPosStepCoord(reversed == 0 ? -1L : -2L, forwardTraversal, leading, outLeading, commit);
				return l8;
			}
		} else if (offset == -2L) {
			LayoutView firstSubview = getChildView();
			if (firstSubview != null) {
				long l9 = firstSubview.getPosStepCoord(reversed == 0 ? -2L : -1L, forwardTraversal, leading, outLeading, commit);
				return l9;
			}
		}

		// If no child contains the offset the loop does not run: a nonnegative offset comes back
		// unchanged, and a sentinel is mapped by advanceDirection.
		LayoutView startChild = getChildView(offset, leading);
		long temp = offset;
		long result = temp;

		while (startChild != null) {
			result = startChild.getPosStepCoord(offset, forwardTraversal, leading, outLeading, commit);

			if (result < 0L) {
				// The sibling is chosen by advanceDirection, while the sentinel passed to it is
				// chosen by forwardTraversal; the two are set separately above.
				startChild = advanceDirection != 0 ? startChild.getNextView() : startChild.getPreView();
				if (forwardTraversal)
					offset = -2L;
				else
					offset = -1L;
			} else {
				break;
			}
		}

		return result < 0L ? advanceDirection == 0 ? -1L : -2L : result;
	}

	/**
	 * Same as seekVerticalLead with three differences. First, targetDirection 4 is not grouped
	 * with 2 and falls to the last branch. Second, the reversed mapping is inverted: for 3 the
	 * walk goes to the next child when reversed is zero, and for other values to the previous
	 * child. Third, the first and last child receive different edge sentinels, as below.
	 */
	private long seekVerticalTrail(long offset, boolean leading, boolean[] outLeading, byte targetDirection, float x, float y,
			boolean commit) {
		float localX = getX();
		float localY = getY();
		float localHeight = getHeight();
		int currentAxis = 0;
		int advanceDirection = 0;
		boolean forwardTraversal = false;

		if (targetDirection == 0) {
			currentAxis = 1;
			if (offset < 0L) {
				return viewToModel(x, localY + localHeight, outLeading, false);
			}
		} else if (targetDirection == 2) {
			currentAxis = 1;
			forwardTraversal = true;
			if (offset < 0L) {
				return viewToModel(x, localY, outLeading, targetDirection == 4 ? true : false);
			}
		} else if (targetDirection == 3) {
			advanceDirection = reversed == 0 ? 1 : 0;
		} else {
			advanceDirection = reversed == 0 ? 0 : 1;
			forwardTraversal = true;
		}

		if (currentAxis != 0) {
			LayoutView childElement = getChildView(offset, leading);

			if (childElement != null) {
				LayoutView oppositeChild;
				if (forwardTraversal) {
					oppositeChild = childElement.getNextView();
				} else {
					oppositeChild = childElement.getPreView();
				}

				if (oppositeChild != null) {
					return oppositeChild.viewToModel(x - localX, y - localY, outLeading, targetDirection == 4 ? true : false);
				}
			}

			return forwardTraversal ? -2L : -1L;
		}
		if (offset == -1L) {
			LayoutView lastSubview = getLastChild();
			if (lastSubview != null) {
				// The last child receives -1 only when reversed equals 1 (otherwise -2), and the
				// first child receives -2 only then (otherwise -1).
				long l8 = lastSubview.getPosStepCoord(reversed == 1 ? -1L : -2L, forwardTraversal, leading, outLeading, commit);
				return l8;
			}
		} else if (offset == -2L) {
			LayoutView firstSubview = getChildView();
			if (firstSubview != null) {
				long l9 = firstSubview.getPosStepCoord(reversed == 1 ? -2L : -1L, forwardTraversal, leading, outLeading, commit);
				return l9;
			}
		}

		LayoutView startChild = getChildView(offset, leading);
		long temp = offset;
		long result = temp;

		while (startChild != null) {
			result = startChild.getPosStepCoord(offset, forwardTraversal, leading, outLeading, commit);

			if (result < 0L) {
				startChild = advanceDirection != 0 ? startChild.getNextView() : startChild.getPreView();
				if (forwardTraversal)
					offset = -2L;
				else
					offset = -1L;
			} else {
				break;
			}
		}

		return result < 0L ? advanceDirection == 0 ? -1L : -2L : result;
	}

	/**
	 * Coordinate-based stepping across x. 3 and 1 cross to the previous or next sibling as in
	 * seekCharForward, with negative offsets hit-tested at the right or left edge. For 0 it steps
	 * backward, walking to the previous child when reversed is zero. For any other value it steps
	 * forward, walking to the next child when reversed is zero. Sentinel handling matches
	 * seekVerticalLead.
	 */
	private long seekHorizontalLead(long offset, boolean leading, boolean[] outLeading, byte targetDirection, float x, float y, boolean commit) {
		float localX = getX();
		float localY = getY();
		float localWidth = getWidth();
		int currentAxis = 0;
		int advanceDirection = 0;
		boolean forwardTraversal = false;

		if (targetDirection == 3) {
			if (offset < 0L) {
				return viewToModel(localX + localWidth, y, outLeading, false);
			}
			currentAxis = 1;
		} else if (targetDirection == 1) {
			currentAxis = 1;
			forwardTraversal = true;
			if (offset < 0L) {
				return viewToModel(localX, y, outLeading, targetDirection == 4 ? true : false);
			}
		} else if (targetDirection == 0) {
			advanceDirection = reversed == 0 ? 0 : 1;
		} else {
			advanceDirection = reversed == 0 ? 1 : 0;
			forwardTraversal = true;
		}

		if (currentAxis != 0) {

			LayoutView childElement = getChildView(offset, leading);

			if (childElement != null) {
				LayoutView oppositeChild;
				if (forwardTraversal) {
					oppositeChild = childElement.getNextView();
				} else {
					oppositeChild = childElement.getPreView();
				}

				if (oppositeChild != null) {
					return oppositeChild.viewToModel(x - localX, y - localY, outLeading, targetDirection == 4 ? true : false);
				}
			}

			return forwardTraversal ? -2L : -1L;
		}

		if (offset == -1L) {
			LayoutView lastSubview = getLastChild();
			if (lastSubview != null) {
				long l8 = lastSubview.getPosStepCoord(reversed == 0 ? -1L : -2L, forwardTraversal, leading, outLeading, commit);
				return l8;
			}
		} else if (offset == -2L) {
			LayoutView firstSubview = getChildView();
			if (firstSubview != null) {
				long l9 = firstSubview.getPosStepCoord(reversed == 0 ? -2L : -1L, forwardTraversal, leading, outLeading, commit);
				return l9;
			}
		}

		LayoutView startChild = getChildView(offset, leading);
		long temp = offset;

		long result = temp;
		while (startChild != null) {
			result = startChild.getPosStepCoord(offset, forwardTraversal, leading, outLeading, commit);

			if (result < 0L) {
				startChild = advanceDirection != 0 ? startChild.getNextView() : startChild.getPreView();
				if (forwardTraversal)
					offset = -2L;
				else
					offset = -1L;
			} else {
				break;
			}
		}

		return result < 0L ? advanceDirection == 0 ? -1L : -2L : result;
	}

	/**
	 * Identical to seekHorizontalLead, except that 3 crosses forward to the next sibling and 1
	 * crosses backward to the previous one.
	 */
	private long seekHorizontalTrail(long offset, boolean leading, boolean[] outLeading, byte targetDirection, float x, float y, boolean commit) {
		float localX = getX();
		float localY = getY();

		float localWidth = getWidth();
		int currentAxis = 0;
		int advanceDirection = 0;
		boolean forwardTraversal = false;

		if (targetDirection == 3) {
			if (offset < 0L) {
				return viewToModel(localX + localWidth, y, outLeading, false);
			}
			currentAxis = 1;
			forwardTraversal = true;
		} else if (targetDirection == 1) {
			currentAxis = 1;
			if (offset < 0L) {
				return viewToModel(localX, y, outLeading, targetDirection == 4 ? true : false);
			}
		} else if (targetDirection == 0) {
			advanceDirection = reversed == 0 ? 0 : 1;
		} else {
			advanceDirection = reversed == 0 ? 1 : 0;
			forwardTraversal = true;
		}

		if (currentAxis != 0) {

			LayoutView childElement = getChildView(offset, leading);

			if (childElement != null) {
				LayoutView oppositeChild;
				if (forwardTraversal) {
					oppositeChild = childElement.getNextView();
				} else {
					oppositeChild = childElement.getPreView();
				}

				if (oppositeChild != null) {
					return oppositeChild.viewToModel(x - localX, y - localY, outLeading, targetDirection == 4 ? true : false);
				}
			}

			return forwardTraversal ? -2L : -1L;
		}

		if (offset == -1L) {
			LayoutView lastSubview = getLastChild();
			if (lastSubview != null) {
				long l8 = lastSubview.getPosStepCoord(reversed == 0 ? -1L : -2L, forwardTraversal, leading, outLeading, commit);
				return l8;
			}
		} else if (offset == -2L) {
			LayoutView firstSubview = getChildView();
			if (firstSubview != null) {
				long l9 = firstSubview.getPosStepCoord(reversed == 0 ? -2L : -1L, forwardTraversal, leading, outLeading, commit);
				return l9;
			}
		}

		LayoutView startChild = getChildView(offset, leading);
		long temp = offset;

		long result = temp;
		while (startChild != null) {
			result = startChild.getPosStepCoord(offset, forwardTraversal, leading, outLeading, commit);

			if (result < 0L) {
				startChild = advanceDirection != 0 ? startChild.getNextView() : startChild.getPreView();
				if (forwardTraversal)
					offset = -2L;
				else
					offset = -1L;
			} else {
				break;
			}
		}

		return result < 0L ? advanceDirection == 0 ? -1L : -2L : result;
	}

	/**
	 * Widest child width span, with a type-1 child's extra span subtracted, plus the left and
	 * right insets if positive. Example: children of span 100 and 120, the 120 one type 1 with
	 * extra span 30, give max(100, 90) = 100. A left inset of 5 and a right inset of -2 then give
	 * 105. An empty block reports only its positive insets.
	 */
	public float getPreferredWidth() {
		float localMaxSpan = 0.0F;
		for (LayoutView localAbstractLayoutItem = getChildView(); localAbstractLayoutItem != null; localAbstractLayoutItem = localAbstractLayoutItem
				.getNextView()) {
			float localSpan = localAbstractLayoutItem.getLayoutSpan((byte) 0);
			if (localAbstractLayoutItem.getType() == 1)
				localSpan -= ((CompositeView) localAbstractLayoutItem).getExtraSpan();
			localMaxSpan = Math.max(localMaxSpan, localSpan);
		}

		float localInset = getLeftInset();
		localMaxSpan += (localInset > 0.0F ? localInset : 0.0F);
		localInset = getRightInset();
		localMaxSpan += (localInset > 0.0F ? localInset : 0.0F);
		return localMaxSpan;
	}

	/**
	 * With paramBoolean false this is getPreferredHeight(). With true it takes the tallest raw
	 * height span, with no extra-span deduction for type-1 children, plus positive top and bottom
	 * insets.
	 */
	public float getPreferredHeight(LayoutSettings paramLayoutSettings, boolean paramBoolean) {
		if (!paramBoolean)
			return getPreferredHeight();
		LayoutView localAbstractLayoutItem = getChildView();
		float localMaxSpan = 0.0F;
		while (localAbstractLayoutItem != null) {
			float localSpan2 = localAbstractLayoutItem.getLayoutSpan((byte) 1);
			if (localAbstractLayoutItem.getType() == 1)
				;
			localMaxSpan = Math.max(localMaxSpan, localSpan2);
			localAbstractLayoutItem = localAbstractLayoutItem.getNextView();
		}
		float localSpan2 = getTopInset();
		localMaxSpan += (localSpan2 > 0.0F ? localSpan2 : 0.0F);
		localSpan2 = getBottomInset();
		localMaxSpan += (localSpan2 > 0.0F ? localSpan2 : 0.0F);
		return localMaxSpan;
	}

	/**
	 * Falls back to getPreferredWidth() only when both flags are false. If either is set it takes
	 * the widest raw width span without the type-1 deduction, plus positive left and right insets.
	 */
	public float getPreferredWidth(LayoutSettings paramLayoutSettings, boolean paramBoolean1, boolean paramBoolean2) {
		if ((!paramBoolean1) && (!paramBoolean2))
			return getPreferredWidth();
		LayoutView localAbstractLayoutItem = getChildView();
		float localMaxSpan = 0.0F;
		while (localAbstractLayoutItem != null) {
			float localSpan2 = localAbstractLayoutItem.getLayoutSpan((byte) 0);
			if (localAbstractLayoutItem.getType() == 1)
				;
			localMaxSpan = Math.max(localMaxSpan, localSpan2);
			localAbstractLayoutItem = localAbstractLayoutItem.getNextView();
		}
		float localSpan2 = getLeftInset();
		localMaxSpan += (localSpan2 > 0.0F ? localSpan2 : 0.0F);
		localSpan2 = getRightInset();
		localMaxSpan += (localSpan2 > 0.0F ? localSpan2 : 0.0F);
		return localMaxSpan;
	}

	/**
	 * Links the view after the current last child, found by walking the list, or makes it the head
	 * of an empty list. Its parent becomes this block, and its next link is cleared so any link it
	 * carried is dropped.
	 */
	@Override
	public void appendChild(LayoutView paramAbstractLayoutItem) {
		paramAbstractLayoutItem.setParent(this);
		LayoutView localAbstractLayoutItem = getLastChild();
		if (localAbstractLayoutItem == null)
			setChildView(paramAbstractLayoutItem);
		else
			localAbstractLayoutItem.setNextView(paramAbstractLayoutItem);
		paramAbstractLayoutItem.setPreView(localAbstractLayoutItem);
		paramAbstractLayoutItem.setNextView(null);
	}

	/**
	 * Tallest child height span, with type-1 children less their extra span, plus positive top and
	 * bottom insets; children are compared by maximum, not summed.
	 */
	public float getPreferredHeight() {
		LayoutView localAbstractLayoutItem = getChildView();
		float localSpan = 0.0F;
		float localMaxSpan = 0.0F;
		while (localAbstractLayoutItem != null) {
			float localSpan2 = localAbstractLayoutItem.getLayoutSpan((byte) 1);
			if (localAbstractLayoutItem.getType() == 1)
				localSpan2 -= ((CompositeView) localAbstractLayoutItem).getExtraSpan();
			localMaxSpan = Math.max(localMaxSpan, localSpan2);
			localAbstractLayoutItem = localAbstractLayoutItem.getNextView();
		}

		localSpan = getTopInset();
		localMaxSpan += (localSpan > 0.0F ? localSpan : 0.0F);
		localSpan = getBottomInset();
		localMaxSpan += (localSpan > 0.0F ? localSpan : 0.0F);
		return localMaxSpan;
	}

	@Override
	public void changedUpdate(DocumentEvent paramDocumentEvent) {
	}

	/**
	 * Delegates to dispose, so closing a block also closes each of its children.
	 */
	@Override
	public void close() {
		dispose();
	}

	/**
	 * Offsets strictly inside the paragraph always match. The start offset matches only when
	 * paramBoolean is false. The end offset matches when paramBoolean is true, or when the end
	 * equals the document's area end for the start. Example with start 10 and end 20: 15 matches,
	 * 10 matches only with false, and 20 with true. A detached or invalidated block matches
	 * nothing.
	 */
	@Override
	public boolean containPosition(long paramLong, boolean paramBoolean) {
		if (this.invalidated)
			return false;
		Document2 localDocument2 = getDocument();
		if (localDocument2 == null)
			return false;
		long l1 = getStartOffset(localDocument2);
		long l2 = getEndOffset(localDocument2);
		return (l1 < paramLong) && (paramLong < l2) ? true : (l1 == paramLong) && (!paramBoolean) ? true
				: (paramLong == l2) && ((paramBoolean) || (l2 == localDocument2.getAreaEndOffset(l1)));
	}

	/**
	 * Point test against the bounds without insets, using FloatUtil.lessOrEqual on each edge;
	 * layoutContains runs the same test over the inset-widened area.
	 */
	@Override
	public boolean contains(float paramFloat1, float paramFloat2) {
		return (FloatUtil.lessOrEqual(this.posX, paramFloat1, 2)) && (FloatUtil.lessOrEqual(paramFloat1, this.posX + this.width, 2))
				&& (FloatUtil.lessOrEqual(this.posY, paramFloat2, 2)) && (FloatUtil.lessOrEqual(paramFloat2, this.posY + this.height, 2));
	}

	/**
	 * With paramBoolean true, the list is cut before the item, and the item and every sibling
	 * after it are closed. With false, only the item is unlinked, its neighbours are joined, and
	 * it is closed if its parent is this block. The item must be in this list: when it is not the
	 * head its getPreView must be set, because the previous sibling is relinked through it.
	 */
	@Override
	public synchronized void deleteChild(LayoutView paramAbstractLayoutItem, boolean paramBoolean) {
		if (paramAbstractLayoutItem == null)
			return;
		if (paramBoolean) {
			if (getChildView() == paramAbstractLayoutItem)
				setChildView(null);
			else
				paramAbstractLayoutItem.getPreView().setNextView(null);
			// The next sibling is read before each close so the walk can continue after it.
			while (paramAbstractLayoutItem != null) {
				LayoutView localAbstractLayoutItem = paramAbstractLayoutItem.getNextView();
				paramAbstractLayoutItem.close();
				paramAbstractLayoutItem = localAbstractLayoutItem;
			}
		} else {
			if (getChildView() == paramAbstractLayoutItem) {
				setChildView(paramAbstractLayoutItem.getNextView());
				if (paramAbstractLayoutItem.getNextView() != null)
					paramAbstractLayoutItem.getNextView().setPreView(null);
			} else {
				LayoutView localAbstractLayoutItem = paramAbstractLayoutItem.getNextView();
				paramAbstractLayoutItem.setNextView(null);
				if (localAbstractLayoutItem != null) {
					localAbstractLayoutItem.setPreView(paramAbstractLayoutItem.getPreView());
					paramAbstractLayoutItem.setPreView(null);
					// The neighbour's pre link was just set to the item's old previous sibling, so
					// this call joins that sibling to the neighbour.
					localAbstractLayoutItem.getPreView().setNextView(localAbstractLayoutItem);
				} else {
					paramAbstractLayoutItem.getPreView().setNextView(null);
				}
			}
			if (paramAbstractLayoutItem.getParent() == this)
				paramAbstractLayoutItem.close();
		}
	}

	/**
	 * Closes each child from the head, reading the next link before each close. It then marks the
	 * block invalidated and drops the parent, children, previous link and paragraph. Afterwards
	 * paint, modelToView and viewToModel return early.
	 */
	@Override
	public synchronized void dispose() {
		while (this.firstChild != null) {
			LayoutView localAbstractLayoutItem = this.firstChild.getNextView();
			this.firstChild.close();
			this.firstChild = localAbstractLayoutItem;
		}

		this.invalidated = true;

		this.parent = null;
		this.firstChild = null;
		this.prevView = null;
		this.element = null;
	}

	/**
	 * Always returns null; nothing in this class lays out children, since bounds are set through
	 * setBounds and children through appendChild or insertChild.
	 */
	@Override
	public LayoutView dolayout(float paramX, float paramY, float paramWidth, float paramHeight, LayoutEngine paramDocRenderer) {
		return null;
	}

	@Override
	public float getAdjustPosition() {
		return 0.0F;
	}

	/**
	 * Returns 1.0 for every axis value.
	 */
	@Override
	public float getAlignment(int paramInt) {
		return 1.0F;
	}

	@Override
	public Recyclable getBorder() {
		return null;
	}

	@Override
	public float getBorderSize(byte paramByte) {
		return 0.0F;
	}

	@Override
	public float getBottomInset() {
		return this.bottomInset;
	}

	/**
	 * The block serves as its own BoundsProvider.
	 */
	@Override
	public BoundsProvider getBounds() {
		return this;
	}

	/**
	 * Counts by walking the list, so the cost grows with the number of children.
	 */
	@Override
	public int getChildCount() {
		LayoutView localAbstractLayoutItem = getChildView();
		int count = 0;
		while (localAbstractLayoutItem != null) {
			++count;
			localAbstractLayoutItem = localAbstractLayoutItem.getNextView();
		}
		return count;
	}

	@Override
	public LayoutView getChildView() {
		return this.firstChild;
	}

	@Override
	public LayoutView getChildView(long paramLong) {
		return getChildView(paramLong, false);
	}

	/**
	 * Returns the first child whose containPosition(offset, flag) is true, or null when none
	 * matches or the list is empty.
	 */
	@Override
	public LayoutView getChildView(long paramLong, boolean flag) {
		LayoutView localAbstractLayoutItem = getChildView();
		if (localAbstractLayoutItem == null) {
			if ((this.element != null) && (getWidth() > 0.0F)) {
				localAbstractLayoutItem = getChildView();
			}
		}
		while (localAbstractLayoutItem != null) {
			if (localAbstractLayoutItem.containPosition(paramLong, flag))
				return localAbstractLayoutItem;
			localAbstractLayoutItem = localAbstractLayoutItem.getNextView();
		}
		return null;
	}

	/**
	 * Climbs the parent chain; a detached block returns null.
	 */
	@Override
	public View getContainer() {
		if (this.parent != null)
			return this.parent.getContainer();
		return null;
	}

	@Override
	public short getDirection() {
		return this.direction;
	}

	/**
	 * Comes from the parent. A detached block has no document, so clampOffset leaves offsets alone
	 * and containPosition returns false.
	 */
	@Override
	public Document2 getDocument() {
		LayoutView localAbstractLayoutItem = getParent();
		return localAbstractLayoutItem != null ? localAbstractLayoutItem.getDocument() : null;
	}

	/**
	 * Calls the paragraph directly, so unlike getEndOffset it needs a non-null element.
	 */
	@Override
	public long getElemEnd(Document2 paramDocument2) {
		return getElement().getEndOffset(paramDocument2);
	}

	@Override
	public long getElemStart(Document2 paramDocument2) {
		return getElement().getStartOffset(paramDocument2);
	}

	@Override
	public Paragraph getElement() {
		return this.element;
	}

	@Override
	public long getEndOffset(Document2 paramDocument2) {
		return this.element == null ? -1L : this.element.getEndOffset(paramDocument2);
	}

	@Override
	public float getHeight() {
		return this.height;
	}

	/**
	 * Walks to the tail; null for an empty list.
	 */
	@Override
	public LayoutView getLastChild() {
		LayoutView localAbstractLayoutItem;
		for (localAbstractLayoutItem = getChildView(); (localAbstractLayoutItem != null)
				&& (localAbstractLayoutItem.getNextView() != null); localAbstractLayoutItem = localAbstractLayoutItem.getNextView())
			;
		return localAbstractLayoutItem;
	}

	/**
	 * Axis 1 gives y minus the top inset; any other value gives x minus the left inset. Example: x
	 * 40 with a left inset of 5 gives 35.
	 */
	@Override
	public float getLayoutLocation(byte paramByte) {
		return (paramByte == 1 ? getY() - getTopInset() : getX() - getLeftInset());
	}

	/**
	 * Axis 1 gives height plus the top and bottom insets; any other value gives width plus left
	 * and right. Example: width 100 with insets 4 and 6 gives 110. viewToModel sums children's
	 * spans of this kind to find the hit child.
	 */
	@Override
	public float getLayoutSpan(byte paramByte) {
		return (paramByte == 1 ? getHeight() + getTopInset() + getBottomInset() : getWidth() + getLeftInset() + getRightInset());
	}

	@Override
	public float getLeftInset() {
		return this.leftInset;
	}

	@Override
	public LayoutView getNextFrag() {
		return null;
	}

	@Override
	public LayoutView getNextView() {
		return this.nextView;
	}

	/**
	 * Picks one of eight seek methods from the block direction. Value 2 uses seekLineStart or
	 * seekVerticalLead, 1 uses seekCharBackward or seekHorizontalTrail, 0 uses seekCharForward or
	 * seekHorizontalLead, and any other value uses seekLineEnd or seekVerticalTrail.
	 * skipLastElement selects the offset-based method of each pair, and skipFirstElement becomes
	 * the chosen method's last flag.
	 */
	@Override
	public long getNextVisualPosition(long offset, boolean leading, boolean[] outLeading, byte direction, float x, float y,
			boolean skipLastElement, boolean skipFirstElement) {
		// An invalidated block answers with the -1 sentinel.
		if (this.invalidated) {
			return -1L;
		}

		// The stepping strategy depends on the layout direction of this block
		short orientation = getDirection();

		if (orientation == 2) {
			if (skipLastElement) {
				return seekLineStart(offset, leading, outLeading, direction, x, y, skipFirstElement);
			}
			return seekVerticalLead(offset, leading, outLeading, direction, x, y, skipFirstElement);
		}
		if (orientation == 1) {
			if (skipLastElement) {
				return seekCharBackward(offset, leading, outLeading, direction, x, y, skipFirstElement);
			}
			return seekHorizontalTrail(offset, leading, outLeading, direction, x, y, skipFirstElement);
		}
		if (orientation == 0) {
			if (skipLastElement) {
				return seekCharForward(offset, leading, outLeading, direction, x, y, skipFirstElement);
			}
			return seekHorizontalLead(offset, leading, outLeading, direction, x, y, skipFirstElement);
		}

		if (skipLastElement) {
			return seekLineEnd(offset, leading, outLeading, direction, x, y, skipFirstElement);
		}
		return seekVerticalTrail(offset, leading, outLeading, direction, x, y, skipFirstElement);
	}

	@Override
	public LayoutView getParent() {
		return this.parent;
	}

	/**
	 * Always returns 0; being nonnegative, it stops a seek loop of the kind in this class instead
	 * of sending it to a sibling.
	 */
	@Override
	public long getPosStepCoord(long offset, boolean leading, boolean atEnd, boolean[] outLeading, boolean preferForward) {
		return 0L;
	}

	/**
	 * Always returns 0, which a seek loop of the kind in this class takes as a found position.
	 */
	@Override
	public long getPosStepOffset(long offset, boolean leading, boolean atEnd, boolean[] outLeading, boolean preferForward) {
		return 0L;
	}

	@Override
	public LayoutView getPreView() {
		return this.prevView;
	}

	@Override
	public float getRightInset() {
		return this.rightInset;
	}

	@Override
	public RootView getRoot() {
		if (this.parent != null)
			return this.parent.getRoot();
		return null;
	}

	@Override
	public aa getShading() {
		return null;
	}

	@Override
	public long getStartOffset(Document2 paramDocument2) {
		return this.element == null ? -1L : this.element.getStartOffset(paramDocument2);
	}

	@Override
	public float getTopInset() {
		return this.topInset;
	}

	/**
	 * The preferred-size methods subtract extra span only from type-1 children, so a nested
	 * BlockView is measured by its full span.
	 */
	@Override
	public int getType() {
		return 3;
	}

	/**
	 * Fills the caller's object with the bounds, insets excluded, and returns that same object.
	 */
	@Override
	public ViewBounds getViewBounds(ViewBounds paramRectangle) {
		paramRectangle.setBounds(getX(), getY(), getWidth(), getHeight());
		return paramRectangle;
	}

	@Override
	public float getWidth() {
		return this.width;
	}

	@Override
	public float getX() {
		return this.posX;
	}

	@Override
	public float getY() {
		return this.posY;
	}

	/**
	 * With a null anchor the new view goes to the head, or through appendChild when the list is
	 * empty. Otherwise it is linked right after the anchor and before the anchor's old next
	 * sibling. The anchor must be a child of this block; the new view's parent is set in every
	 * path.
	 */
	@Override
	public void insertChild(LayoutView paramAbstractLayoutItem1, LayoutView paramAbstractLayoutItem2) {
		if (paramAbstractLayoutItem1 == null) {
			if (getChildView() == null) {
				appendChild(paramAbstractLayoutItem2);
			} else {
				if (this.firstChild != null) {
					paramAbstractLayoutItem2.setNextView(this.firstChild);
					this.firstChild.setPreView(paramAbstractLayoutItem2);
				}
				paramAbstractLayoutItem2.setParent(this);
				setChildView(paramAbstractLayoutItem2);
			}
		} else {
			LayoutView localAbstractLayoutItem = paramAbstractLayoutItem1.getNextView();
			paramAbstractLayoutItem1.setNextView(paramAbstractLayoutItem2);
			paramAbstractLayoutItem2.setPreView(paramAbstractLayoutItem1);
			paramAbstractLayoutItem2.setParent(this);
			if (localAbstractLayoutItem != null) {
				paramAbstractLayoutItem2.setNextView(localAbstractLayoutItem);
				localAbstractLayoutItem.setPreView(paramAbstractLayoutItem2);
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
	 * Tests overlap along one axis only. For direction 2 or 3 it compares the vertical span,
	 * widened by top and bottom insets, with [paramY, paramY + paramHeight]; otherwise the
	 * horizontal span, widened by left and right insets, with [paramX, paramX + paramWidth].
	 * Comparisons are strict, so touching edges do not count. Example: x 50, width 100, no insets,
	 * and an area starting at 150 with width 10 fail on 150 < 150, so the block is skipped.
	 */
	@Override
	public boolean isInPaintArea(float paramX, float paramY, float paramWidth, float paramHeight) {
		if (this.element == null)
			return false;
		// An area with zero or negative width or height never overlaps.
		if ((paramWidth <= 0.0F) || (paramHeight <= 0.0F))
			return false;
		float startX = 0.0F;
		float startY = 0.0F;
		float endX = 0.0F;
		float endY = 0.0F;
		short orientation = getDirection();
		paramWidth += paramX;
		paramHeight += paramY;
		float localX = getX();
		float localY = getY();
		float localWidth = getWidth();
		float localHeight = getHeight();
		boolean preferHorizontal = true;
		if ((orientation == 2) || (orientation == 3)) {
			preferHorizontal = false;
			startY = localY - getTopInset();
			endY = localY + localHeight + getBottomInset();
		} else {
			preferHorizontal = true;
			startX = localX - getLeftInset();
			endX = localX + localWidth + getRightInset();
		}

		return ((preferHorizontal) && (startX < paramWidth) && (paramX < endX)) || ((!preferHorizontal) && (startY < paramHeight) && (paramY < endY));
	}

	@Override
	public boolean isInline() {
		return false;
	}

	@Override
	public boolean isInvalidate() {
		return this.invalidated;
	}

	/**
	 * Same test as contains, but over the inset-widened rectangle from getLayoutLocation and
	 * getLayoutSpan.
	 */
	@Override
	public boolean layoutContains(float paramX, float paramY) {
		float localLocation = getLayoutLocation((byte) 0);
		float localLocation2 = getLayoutLocation((byte) 1);
		float localSpan = getLayoutSpan((byte) 0);
		float localSpan2 = getLayoutSpan((byte) 1);
		return (FloatUtil.lessOrEqual(localLocation, paramX, 2)) && (FloatUtil.lessOrEqual(paramX, localLocation + localSpan, 2))
				&& (FloatUtil.lessOrEqual(localLocation2, paramY, 2)) && (FloatUtil.lessOrEqual(paramY, localLocation2 + localSpan2, 2));
	}

	/**
	 * Ignores its other inputs and returns paramArea as given.
	 */
	@Override
	public ViewBounds modelToView(long paramLong, ViewBounds paramRectangle, boolean paramBoolean, ViewBounds paramArea) {
		return paramArea;
	}

	/**
	 * Asks the first child containing the offset, or the first child when none does, for a
	 * rectangle, then shifts it by this block's x and y into the parent's space. With no children,
	 * or a null answer from the child, a new ViewBounds is shifted instead. The shift is applied
	 * in place to whatever object the child returns.
	 */
	@Override
	public synchronized ViewBounds modelToView(long paramLong, boolean paramBoolean, ViewBounds paramRectangle) {
		if ((this.element == null) || (this.invalidated)) {
			return paramRectangle;
		}
		LayoutView localAbstractLayoutItem = getChildView();
		while ((localAbstractLayoutItem != null) && (!localAbstractLayoutItem.containPosition(paramLong, paramBoolean)))
			localAbstractLayoutItem = localAbstractLayoutItem.getNextView();
		if (localAbstractLayoutItem == null) {
			localAbstractLayoutItem = getChildView();
		}
		ViewBounds localRectangle;
		if (localAbstractLayoutItem == null)
			localRectangle = new ViewBounds();
		else
			localRectangle = localAbstractLayoutItem.modelToView(paramLong, paramBoolean, paramRectangle);
		if (localRectangle == null)
			localRectangle = new ViewBounds();
		localRectangle.x += getX();
		localRectangle.y += getY();
		return localRectangle;
	}

	/**
	 * paramFloat1 and paramFloat2 accumulate the absolute origin, this block's position added to
	 * the parent's, and paramFloat3 is used as a scale factor. Children are tested against the
	 * clip converted to this block's local, unscaled units, and are painted with the accumulated
	 * origin.
	 */
	@Override
	public void paint(Canvas paramCanvas, FontGraphics paramGraphics, PaintContext paramPaintContext, float paramFloat1, float paramFloat2,
			float paramFloat3) {
		if ((this.element == null) || (this.invalidated)) {
			return;
		}
		float localBlockX = getX();
		float localBlockY = getY();
		float localBlockWidth = getWidth();
		float localBlockHeight = getHeight();

		ae localRectangle1 = paramGraphics.getClipBounds();
		paramFloat1 += localBlockX;
		paramFloat2 += localBlockY;
		ae localRectangle2 = new ae(localRectangle1);
		// The first two values of the object built from getClipBounds have the scaled origin
		// removed, are divided by the scale, and are passed through FloatUtil.clamp with 0 and the
		// block's width or height. The last two are only divided by the scale, with 0.5 added
		// before truncation. Example with scale 2 and origin x 10: a first value of 60 becomes (60
		// - 20) / 2 = 20 before clamping.
		localRectangle2.a = (int) (localRectangle2.a - paramFloat1 * paramFloat3);
		localRectangle2.b = (int) (localRectangle2.b - paramFloat2 * paramFloat3);

		localRectangle2.a = ((int) FloatUtil.clamp(0.0F, localBlockWidth, (float) localRectangle2.a / paramFloat3));
		localRectangle2.b = ((int) FloatUtil.clamp(0.0F, localBlockHeight, (float) localRectangle2.b / paramFloat3));
		localRectangle2.c = ((int) ((float) localRectangle2.c / paramFloat3 + 0.5F));
		localRectangle2.d = ((int) ((float) localRectangle2.d / paramFloat3 + 0.5F));

		for (LayoutView localAbstractLayoutItem = getChildView(); localAbstractLayoutItem != null; localAbstractLayoutItem = localAbstractLayoutItem
				.getNextView()) {
			// The converted values are passed as the x, y, width and height of each child's
			// isInPaintArea; only children that answer true are painted.
			if (localAbstractLayoutItem.isInPaintArea(localRectangle2.a, localRectangle2.b, localRectangle2.c, localRectangle2.d)) {
				localAbstractLayoutItem.paint(paramCanvas, paramGraphics, paramPaintContext, paramFloat1, paramFloat2, paramFloat3);
			}
		}
	}

	@Override
	public void setBottomInset(float paramFloat) {
		this.bottomInset = paramFloat;
	}

	/**
	 * Sets position and size together; the insets are kept separately.
	 */
	@Override
	public void setBounds(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4) {
		this.posX = paramFloat1;
		this.posY = paramFloat2;
		this.width = paramFloat3;
		this.height = paramFloat4;
	}

	/**
	 * Replaces only the head. It does not relink siblings or set the parent; appendChild,
	 * insertChild and deleteChild do that themselves.
	 */
	@Override
	public void setChildView(LayoutView paramAbstractLayoutItem) {
		this.firstChild = paramAbstractLayoutItem;
	}

	@Override
	public void setDirection(short paramShort) {
		this.direction = paramShort;
	}

	/**
	 * Changes the offsets this block reports and therefore which positions containPosition
	 * accepts.
	 */
	@Override
	public void setElement(Paragraph paramAbstractElement) {
		this.element = paramAbstractElement;
	}

	@Override
	public void setHeight(float paramFloat) {
		this.height = paramFloat;
	}

	@Override
	public void setHidden(boolean paramBoolean) {
	}

	/**
	 * After dispose the element is null, so clearing this flag does not bring back paint,
	 * modelToView or viewToModel.
	 */
	@Override
	public void setInvalidate(boolean paramBoolean) {
		this.invalidated = paramBoolean;
	}

	@Override
	public void setLeftInset(float paramFloat) {
		this.leftInset = paramFloat;
	}

	@Override
	public void setLocation(float paramFloat1, float paramFloat2) {
		this.posX = paramFloat1;
		this.posY = paramFloat2;
	}

	@Override
	public void setNextView(LayoutView paramAbstractLayoutItem) {
		this.nextView = paramAbstractLayoutItem;
	}

	@Override
	public void setParent(LayoutView paramAbstractLayoutItem) {
		this.parent = paramAbstractLayoutItem;
	}

	@Override
	public void setPreView(LayoutView paramAbstractLayoutItem) {
		this.prevView = paramAbstractLayoutItem;
	}

	@Override
	public void setRightInset(float paramFloat) {
		this.rightInset = paramFloat;
	}

	@Override
	public void setSize(float paramFloat1, float paramFloat2) {
		this.width = paramFloat1;
		this.height = paramFloat2;
	}

	@Override
	public void setTopInset(float paramFloat) {
		this.topInset = paramFloat;
	}

	@Override
	public void setWidth(float paramFloat) {
		this.width = paramFloat;
	}

	@Override
	public void setX(float paramFloat) {
		this.posX = paramFloat;
	}

	@Override
	public void setY(float paramFloat) {
		this.posY = paramFloat;
	}

	/**
	 * Converts the point to local coordinates, picks one child along the block's axis and lets
	 * that child resolve the point. For direction 2 or 3 it works along y: y <= 0 picks the first
	 * child, y beyond the height the last, and otherwise the first child whose accumulated height
	 * span passes y. A block without an element, or an invalidated one, returns -2.
	 */
	@Override
	public synchronized long viewToModel(float paramFloat1, float paramFloat2, boolean[] paramArrayOfBoolean, boolean paramBoolean) {
		if ((this.element == null) || (this.invalidated)) {
			return -2L;
		}

		float localBlockX = paramFloat1 - getX();
		float localBlockY = paramFloat2 - getY();
		float localWidth = getWidth();
		float localHeight = getHeight();
		LayoutView localAbstractLayoutItem = null;
		float localOffset = 0.0F;
		if ((getDirection() != 2) && (getDirection() != 3)) {
			// Direction 0 treats children as running from the left edge. x <= 0 picks the first
			// child, x >= width the last, and otherwise spans are summed until x falls below the
			// running total. Example with spans 30 and 70: x 50 passes 30 but not 100, so the
			// second child is picked.
			if (getDirection() == 0) {
				if (localBlockX <= 0.0F) {
					localAbstractLayoutItem = getChildView();
				} else if (localBlockX >= localWidth) {
					localAbstractLayoutItem = getLastChild();
				} else {
					localAbstractLayoutItem = getChildView();
					while (localAbstractLayoutItem != null) {
						localOffset += localAbstractLayoutItem.getLayoutSpan((byte) 0);
						if (localBlockX < localOffset)
							break;
						localAbstractLayoutItem = localAbstractLayoutItem.getNextView();
					}
				}
			} else if (localBlockX > localWidth) {
				// Any other horizontal direction measures from the right edge. x beyond the width
				// picks the first child, x <= 0 the last, and otherwise each span is taken off the
				// width until x exceeds what remains. Example with width 100 and spans 30 and 70:
				// x 80 exceeds 70 and picks the first child, while x 50 picks the second.
				localAbstractLayoutItem = getChildView();
			} else if (localBlockX <= 0.0F) {
				localAbstractLayoutItem = getLastChild();
			} else {
				localAbstractLayoutItem = getChildView();
				while (localAbstractLayoutItem != null) {
					localWidth -= localAbstractLayoutItem.getLayoutSpan((byte) 0);
					if (localBlockX > localWidth)
						break;
					localAbstractLayoutItem = localAbstractLayoutItem.getNextView();
				}
			}
			// When the spans add up to less than the coordinate, the walk ends without a child and
			// the last child is used.
			if (localAbstractLayoutItem == null)
				localAbstractLayoutItem = getLastChild();
		} else if (localBlockY <= 0.0F) {
			localAbstractLayoutItem = getChildView();
		} else if (localBlockY > localHeight) {
			localAbstractLayoutItem = getLastChild();
		} else {
			localAbstractLayoutItem = getChildView();
			while (localAbstractLayoutItem != null) {
				localOffset += localAbstractLayoutItem.getLayoutSpan((byte) 1);
				if (localBlockY < localOffset)
					break;
				localAbstractLayoutItem = localAbstractLayoutItem.getNextView();
			}
			if (localAbstractLayoutItem == null)
				localAbstractLayoutItem = getLastChild();
		}
		// The child receives local coordinates; every path above ends at the first or last child,
		// which is null only for a block without children.
		return localAbstractLayoutItem.viewToModel(localBlockX, localBlockY, paramArrayOfBoolean, paramBoolean);
	}
}
