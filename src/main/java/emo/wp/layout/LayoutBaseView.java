/*
 * Layout element that moves a caret position through its child views by visual direction.
 * getNextVisualPosition shifts x/y into local coordinates, finds the first child containing the
 * position, and hands off to one of four walkers chosen by this view's direction.
 * moveVisualPosition does a similar search but picks the walk order from both this view's
 * direction and the requested one. Children report failure with a negative result: -1 leads to the
 * previous sibling and any other negative to the next. Painting wraps the base paint in a save and
 * restore of the font graphics state.
 */
package emo.wp.layout;

import android.graphics.Canvas;

import com.android.a.a.d_2;

import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.commonkit.font.FontGraphics;
import emo.simpletext.layout.BaseElement;

public abstract class LayoutBaseView extends BaseElement {

	/**
	 * With layoutMode 0, the walkers try sibling after sibling until one accepts the position;
	 * other modes ask only the found child and keep pos if it fails. Mode 2 also changes
	 * moveVisualPosition.
	 */
	private byte layoutMode;

	/**
	 * 上下移动，考虑排版方向
	 */
	private long moveWithY(long pos, boolean isNext, boolean[] flags,
			byte direction, float x, float y,
			boolean moveToFirst, LayoutView root, boolean isHistory) {
		// Keeps the caller's x and passes each child its own y; a null start child returns pos
		// unchanged.
		LayoutView child = root;
		long resultPos = pos;
		if (layoutMode == 0 || child == null) {
			while (child != null) {
				resultPos = child.getNextVisualPosition(resultPos, isNext,
						flags, direction, x, child.getY(), moveToFirst,
						isHistory);
				// The negative result itself becomes the next position. For example, a child
				// returning -1 makes the previous sibling be asked with -1, and -2 sends the next
				// sibling -2.
				if (resultPos >= 0) {
					break;
				} else if (resultPos == -1) {
					child = child.getPreView();
				} else {
					child = child.getNextView();
				}
			}

		} else {
			resultPos = child.getNextVisualPosition(pos, isNext, flags,
					direction, x, child.getY(), moveToFirst, isHistory);
			if (resultPos < 0) {
				resultPos = pos;
			}
		}

		return resultPos;

	}

	/**
	 * 左右移动，考虑排版方向
	 */
	private long moveWithX(long pos, boolean isNext, boolean[] flags, byte direction,
			float x, float y, boolean moveToFirst,
			LayoutView root, boolean isHistory) {
		// Same walk as moveWithY, but each child gets its own x and the caller's y.
		LayoutView child = root;
		long resultPos = pos;
		if (layoutMode == 0 || child == null) {
			while (child != null) {
				resultPos = child.getNextVisualPosition(resultPos, isNext,
						flags, direction, child.getX(), y, moveToFirst,
						isHistory);
				if (resultPos >= 0) {
					break;
				} else if (resultPos == -1) {
					child = child.getPreView();
				} else {
					child = child.getNextView();
				}
			}

		} else {
			resultPos = child.getNextVisualPosition(pos, isNext, flags,
					direction, child.getX(), y, moveToFirst, isHistory);
			if (resultPos < 0) {
				resultPos = pos;
			}
		}

		return resultPos;

	}

	/**
	 * 左右移动（排版方向为 0 时）
	 */
	private long moveWithXAlt(long pos, boolean preferred, boolean[] flags,
			byte direction, float x, float y, boolean moveToFirst,
			LayoutView root, boolean isHistory) {
		// Same walk and coordinates as moveWithX; chosen when this view's direction is 0.
		LayoutView child = root;
		long resultPos = pos;

		if (layoutMode == 0 || child == null) {
			while (child != null) {
				resultPos = child.getNextVisualPosition(resultPos, preferred,
						flags, direction, child.getX(), y, moveToFirst,
						isHistory);
				if (resultPos >= 0) {
					break;
				} else if (resultPos == -1) {
					child = child.getPreView();
				} else {
					child = child.getNextView();
				}
			}

		} else {
			resultPos = child.getNextVisualPosition(pos, preferred, flags,
					direction, child.getX(), y, moveToFirst, isHistory);
			if (resultPos < 0) {
				resultPos = pos;
			}
		}
		return resultPos;

	}

	/**
	 * 上下移动（其他排版方向）
	 */
	private long moveWithYAlt(long pos, boolean next, boolean[] flags,
			byte direction, float x, float y, boolean moveToFirst,
			LayoutView root, boolean isHistory) {

		// Same walk and coordinates as moveWithY; chosen for any direction other than 0, 1 and 2.
		long resultPos = pos;
		LayoutView child = root;

		if (layoutMode == 0 || child == null) {
			while (child != null) {
				resultPos = child.getNextVisualPosition(resultPos, next, flags,
						direction, x, child.getY(), moveToFirst, isHistory);
				if (resultPos >= 0) {
					break;
				} else if (resultPos == -1) {
					child = child.getPreView();
				} else {
					child = child.getNextView();
				}
			}

		} else {
			resultPos = child.getNextVisualPosition(pos, next, flags,
					direction, x, child.getY(), moveToFirst, isHistory);
			if (resultPos < 0) {
				resultPos = pos;
			}

		}
		return resultPos;

	}

	@Override
	public long getNextVisualPosition(long pos, boolean isNext,
			boolean[] flags, byte direction, float x, float y,
			boolean moveToFirst, boolean isHistory) {
		// Coordinates are made relative to this view before any child sees them.
		x -= this.x;
		y -= this.y;
		// Negative positions are walk signals: -1 enters from the last child, other negatives from
		// the first, and that child's answer is returned directly. With no such child, the search
		// below runs.
		if (pos < 0) {
			LayoutView view;
			if (pos == -1) {
				view = getLastChild();
			} else {
				view = getChildView();
			}
			if (view != null) {
				return view.getNextVisualPosition(pos, isNext, flags,
						direction, x, y, moveToFirst, isHistory);
			}
		}

		LayoutView root = getChildView();

		// If no child contains pos, root is null and every walker returns pos unchanged.
		while (root != null) {
			if (root.containPosition(pos, isNext)) {
				break;
			}
			root = root.getNextView();
		}

		// The view's own direction field, not the direction argument, selects the walker; the
		// argument is passed on to the children.
		if (this.direction == 2) {
			return moveWithY(pos, isNext, flags, direction, x, y,
					moveToFirst, root, isHistory);

		} else if (this.direction == 1) {
			return moveWithX(pos, isNext, flags, direction, x, y,
					moveToFirst, root, isHistory);

		} else if (this.direction == 0) {
			return moveWithXAlt(pos, isNext, flags, direction, x, y,
					moveToFirst, root, isHistory);

		}

		return moveWithYAlt(pos, isNext, flags, direction, x, y,
				moveToFirst, root, isHistory);

	}

	@Override
	public long moveVisualPosition(long pos, boolean isNext,
			boolean[] flags, byte direction, float x, float y,
			boolean moveToFirst, boolean isHistory) {

		LayoutView root = getChildView();

		while (root != null) {
			if (root.containPosition(pos, isNext)) {
				break;
			}
			root = root.getNextView();
		}
		long newPos = pos;
		long resultPos = newPos;
		x -= this.x;
		y -= this.y;
		// In mode 2 a missing child returns pos, which also makes root non-null in the else branch
		// below.
		if (layoutMode == 2 && root == null) {
			return pos;
		}
		if (layoutMode != 2) {

			// changeView holds for the pairs of this view's direction and the requested one: 2
			// with 1, 1 with 0, 0 with 2, and 3 with 3. Failures then step to the next sibling,
			// otherwise to the previous, and each sibling gets the original pos.
			boolean changeView = (((this.direction == 2) && (direction == 1)) || ((this.direction == 1) && (direction == 0)) || ((this.direction == 0) && (direction == 2)) || ((this.direction == 3) && (direction == 3)));

			while (root != null) {
				resultPos = root.getNextVisualPosition(pos, isNext, flags,
						direction, x, y, moveToFirst, isHistory);
				if (resultPos >= 0) {
					break;
				} else {
					if (changeView) {
						root = root.getNextView();
					} else {
						root = root.getPreView();
					}
				}

			}
			// If every sibling fails, the last negative result is returned; with no containing
			// child, pos is returned.
			newPos = resultPos;
		} else {
			resultPos = root.getNextVisualPosition(pos, isNext, flags,
					direction, x, y, moveToFirst, isHistory);
			if (resultPos < 0) {// 如果返回的Position不合法，则将方向键失效
				resultPos = pos;
			}
			newPos = resultPos;

		}

		return newPos;

	}

	@Override
	public void dispose() {
		super.dispose();

	}

	@Override
	public void paint(Canvas g2d, FontGraphics fg, PaintContext context, float x, float y, float outRangeAngle) {		
		// The save before and the restore after keep font-graphics changes made during the base
		// paint out of later painting with fg.
		Object graphicsState = com.android.a.a.d_2.save(fg);
		super.paint(g2d, fg, context, x, y, outRangeAngle);
		com.android.a.a.d_2.restore(fg, graphicsState);
	}

}
