package emo.i.i.layout;

import com.android.a.a.ae;
import emo.commonkit.pool.MemBlock;
import emo.commonkit.pool.ObjectPool;
import emo.commonkit.pool.PooledItem;

/**
 * 表示文档视图边框的数据结构。
 */
public class ViewBounds implements PooledItem, BoundsProvider {

	/**
	 * Pool shared by every ViewBounds: obtain() takes instances from it and recycle() gives them
	 * back.
	 */
	public  static ObjectPool DEFAULT_SIZE = new ObjectPool(20, 20);
	/**
	 * Created on the first obtain() call and passed to every acquire call after that.
	 */
	private static PooledItem sharedInstance;
	/**
	 * recycle() releases only while this is false. It starts true, so recycling an instance made
	 * with new does nothing until setFreeFlag(false) is called.
	 */
	private boolean freeFlag = true;

	/**
	 * 此特定于数据的多字节块用于内部管理。
	 */
	private MemBlock memBlock;

	/**
	 * 此数据项在其多字节块内的索引。用作内部常数。
	 */
	private int indexInBlock;
	
	public float x, y;
	public float width;
	public float height;
	/**
	 * Measures of a blank laid out in a table cell (TableCellView2.initBounds): its scaled size,
	 * its line height, and the left and right edges it is widened to.
	 */
	public float scaledSize, scaledLineHeight;
	public float leftEdge, rightEdge;

	public ViewBounds() {
	}

	public ViewBounds(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * 当且仅当由 (px, py) 表示的点位于此 ViewBounds 内时，返回为真。
	 */
	@Override
	public boolean contains(float px, float py) {
		return containsPoint(this, px, py);
	}

	public boolean containsRect(BoundsProvider p) {
		return containsRect(this, p);
	}

	/*
	 * 执行 bounds 值直接联合。
	 */
	public void unionInPlace(ViewBounds other) {
		// A null argument leaves this rectangle unchanged. Example: (0,0,10,10) joined with
		// (5,5,10,10) gives (0,0,15,15).
		if (other == null) return;
		float x0 = Math.min(x, other.x);
		float x1 = Math.max(x + width, other.x + other.width);
		float y0 = Math.min(y, other.y);
		float y1 = Math.max(y + height, other.y + other.height);

		x = x0;
		y = y0;
		width = x1 - x0;
		height = y1 - y0;
	}

	public ViewBounds union(ViewBounds other) {
		// A null argument still yields a new copy. This method always allocates with new, never
		// from the pool, and never changes this rectangle.
		if (other == null) return new ViewBounds(x, y, width, height);
		float x0 = Math.min(x, other.x);
		float x1 = Math.max(x + width, other.x + other.width);
		float y0 = Math.min(y, other.y);
		float y1 = Math.max(y + height, other.y + other.height);

		return new ViewBounds(x0, y0, x1 - x0, y1 - y0);
	}

	public void setBounds(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/** Adds the four amounts to x, y, width and height (a cell's growth adds to the height). */
	public void extend(float dx, float dy, float dw, float dh) { // choice: each argument adds to the field in setBounds order
		x += dx;
		y += dy;
		width += dw;
		height += dh;
	}

	public void reset() {
		x = y = width = height = 0;
	}

	/**
	 * Clears the values, then returns the instance to the pool if it is not already free. Do not
	 * use the instance afterwards.
	 */
	public void resetAndRecycle() {
		x = y = width = height = 0;
		recycle();
	}

	@Override
	public float getWidth() {
		return width;
	}

	@Override
	public float getHeight() {
		return height;
	}

	@Override
	public float getX() {
		return x;
	}

	@Override
	public float getY() {
		return y;
	}

	/**
	 * 判断两个表示矩形区域的对象是否相交。
	 * @param rect 表示矩形区域的对象。
	 *
	 * @return 如果相交，则返回 true，否则返回 false。
	 */
	public boolean overlapsRect(ae rect) {
		return overlapsRect(this, rect);
	}

	/**
	 * 判断此区域与给定的矩形区域是否相交。
	 *
	 * @param x 矩形区域的 x 坐标。
	 * @param y 矩形区域的 y 坐标。
	 * @param w 矩形区域的宽度。
	 * @param h 矩形区域的高度。
	 *
	 * @return 如果相交，则返回 true，否则返回 false。
	 */
	public boolean overlapsBox(float x, float y, float w, float h) {
		// An empty or negative box never overlaps. Touching edges do not count: with this at
		// (0,0,10,10), a box at (10,0,5,5) fails because 10 > 10 is false.
		if (w <= 0 || h <= 0 || width <= 0 || height <= 0)
			return false;
		float x2 = x + w;
		float x1 = this.x + width;
		float y2 = y + h;
		float y1 = this.y + height;

		boolean res = ((x2 < x || x2 > this.x) && (y2 < y || y2 > this.y)
				&& (x1 < this.x || x1 > x) && (y1 < this.y || y1 > y));

		return res;
	}

	public static final boolean overlaps(BoundsProvider pRegion1,
			BoundsProvider pRegion2) {
		// Null, zero or negative sizes give false. Edges that only touch do not count as overlap.
		if (pRegion1 == null || pRegion2 == null)
			return false;
		float w1, w2, h1, h2;
		w1 = pRegion1.getWidth();
		h1 = pRegion1.getHeight();
		w2 = pRegion2.getWidth();
		h2 = pRegion2.getHeight();
		if ((w2 <= 0) || (h2 <= 0) || (w1 <= 0) || (h1 <= 0)) {
			return false;
		} else {
			float x1 = pRegion1.getX();
			float y1 = pRegion1.getY();
			float x2 = pRegion2.getX();
			float y2 = pRegion2.getY();
			w2 += x2;
			h2 += y2;
			w1 += x1;
			h1 += y1;
			boolean res = ((w2 < x2 || w2 > x1) && (h2 < y2 || h2 > y1) && (w1 < x1 || w1 > x2) && (h1 < y1 || h1 > y2));
			return res;
		}
	}

	public boolean overlaps(BoundsProvider other) {
		return overlaps(this, other);
	}

	/**
	 * 判断两个表示矩形区域的对象是否相交。
	 *
	 * @param pRegion1 表示矩形区域的对象。
	 * @param pRegion2 表示矩形区域的对象。
	 *
	 * @return 相交，则返回 true，否则返回 false。
	 */
	public static final boolean overlapsRect(BoundsProvider pRegion1,
			ae pRegion2) {
		if (pRegion1 == null || pRegion2 == null)
			return false;
		float w1, w2, h1, h2;
		w1 = pRegion1.getWidth();
		h1 = pRegion1.getHeight();
		w2 = pRegion2.c;
		h2 = pRegion2.d;
		// Only negative sizes are rejected here. Unlike overlaps(), a zero-width or zero-height
		// rect lying strictly inside can still report true.
		if ((w2 < 0) || (h2 < 0) || (w1 < 0) || (h1 < 0)) {
			return false;
		} else {
			float x1 = pRegion1.getX();
			float y1 = pRegion1.getY();
			float x2 = pRegion2.a;
			float y2 = pRegion2.b;
			w2 += x2;
			h2 += y2;
			w1 += x1;
			h1 += y1;
			boolean res = ((w2 < x2 || w2 > x1) && (h2 < y2 || h2 > y1) && (w1 < x1 || w1 > x2) && (h1 < y1 || h1 > y2));
			return res;
		}
	}

	/**
	 * 判断一个点是否在矩形区域内
	 *
	 * @param pRegion1 表示矩形区域的对象
	 * @param px 待判断的点的 x 坐标
	 * @param py 待判断的点的 y 坐标
	 *
	 * @return 在，则返回 true，否则返回 false。
	 */
	public static final boolean containsPoint(BoundsProvider pRegion1,
			float px, float py) {
		if (pRegion1 == null)
			return false;
		float w1, h1;
		w1 = pRegion1.getWidth();
		h1 = pRegion1.getHeight();
		// A point on the origin edges is inside and a point on the far edges is outside. For
		// (0,0,10,10), (0,0) is inside and (10,5) is not. A zero-size region contains no point.
		if ((w1 < 0) || (h1 < 0)) {
			return false;
		}
		float x1 = pRegion1.getX();
		float y1 = pRegion1.getY();
		if (px < x1 || py < y1) {
			return false;
		} else {
			w1 += x1;
			h1 += y1;
			
			boolean res =  ((w1 < x1 || w1 > px) && (h1 < y1 || h1 > py));
			
			return res;
		}
	}

	/**
	 * 判断表示矩形区域的对象是否在另一个对象表示的矩形区域内
	 *
	 * @param org 表示矩形区域的对象
	 * @param dest 待判断的对象
	 *
	 * @return 在，则返回 true，否则返回 false.
	 */
	public static final boolean containsRect(BoundsProvider org,
			BoundsProvider dest) {
		if (org == null || dest == null)
			return false;
		float destX = dest.getX();
		float destY = dest.getY();
		float destW = dest.getWidth();
		float destH = dest.getHeight();

		float orgW = org.getWidth();
		float orgH = org.getHeight();
		if (orgW < 0 || orgH < 0 || destW < 0 || destH < 0) {
			return false;
		} else {
			float orgX = org.getX();
			float orgY = org.getY();
			// org is the container. dest may share org's edges: (2,2,8,8) fits in (0,0,10,10)
			// because its right edge 10 is not past 10.
			if (destX < orgX || destY < orgY) {
				return false; // the first rectangle is not include the second
			} else {
				orgW += orgX;
				destW += destX;
				// This branch is reached only when dest has zero width. orgW was checked to be
				// non-negative, so for finite values the first test holds and a zero-width dest is
				// never contained. The same rule applies to height below.
				if (destW <= destX) {
					if (orgW >= orgX || destW > orgW) {
						return false;
					}
				} else {
					if (orgW >= orgX && destW > orgW) {
						return false;
					}
				}

				orgH += orgY;
				destH += destY;
				if (destH <= destY) {
					if (orgH >= orgY || destH > orgH) {
						return false;
					}
				} else {
					if (orgH >= orgY && destH > orgH) {
						return false;
					}
				}

				return true;
			}
		}
	}

	/**
	 * 获取未使用的 ViewBounds 实例。
	 * 
	 * @return ViewBounds
	 */
	public static ViewBounds obtain() {
		// Pass the result back with recycle() once done with it, so the pool can reuse it.
		if (sharedInstance == null)
			sharedInstance = new ViewBounds();
		return (ViewBounds) DEFAULT_SIZE.acquire(sharedInstance);
	}

	/**
	 * 把未使用的 ViewBounds 实例还给实例池。
	 */
	public void recycle() {
		// The flag guard keeps a second recycle() from releasing the same instance twice.
		if (!freeFlag) {
			DEFAULT_SIZE.release(this);
			freeFlag = true;
		}
	}

	@Override
	public Object getCopy() {
		// The copy is made with new, not taken from the pool.
		return new ViewBounds(x, y, width, height);
	}

	@Override
	public MemBlock getMemBlock() {
		return memBlock;
	}

	@Override
	public int getIndexInBlock() {
		return indexInBlock;
	}

	@Override
	public void setMemBlock(MemBlock block) {
		memBlock = block;
	}

	@Override
	public void setIndexInBlock(int index) {
		indexInBlock = index;
	}

	@Override
	public void setFreeFlag(boolean f) {
		freeFlag = f;
	}

	@Override
	public String toString() {
		return "FloatRectangle[x=" + x + ",y=" + y + ",width=" + width
				+ ",height=" + height + "]";
	}

	/** The same test as the first-commit overlapsBox, which the callers mean. */
	public boolean intersects(float rx, float ry, float rw, float rh) {
		return overlapsBox(rx, ry, rw, rh);
	}

	/** Sets x, y, width and height back to 0 (subclasses that chain bounds may clear other state instead). */
	public void clear() {
		x = y = width = height = 0;
	}
}
