package emo.wp.ruler;

import android.view.MotionEvent;

import com.android.a.a.ae;

/**
 * An item of the ruler (a marker, a tick, an element holding other items): its kind (type),
 * level and extra value, its position x along the ruler and its parent item. The root item
 * knows the ruler it is shown on. Dragging moves x; the anchor and the last position are kept
 * for the drag.
 */
public abstract class RulerItem implements Cloneable {

	/** Height of the default tick an item draws. */
	private static final int TICK_HEIGHT = 4;

	protected int type;
	protected int level;
	protected int extra;
	protected int subType;
	protected float x;
	protected float lastX;
	protected float anchorX;
	private RulerItem parent;
	private RulerView ruler;

	protected RulerItem(int type) {
		this.type = type;
	}

	protected RulerItem(int type, int level) {
		this.type = type;
		this.level = level;
	}

	protected RulerItem(int type, int level, int extra) {
		this.type = type;
		this.level = level;
		this.extra = extra;
	}

	public int getType() {
		return type;
	}

	public int getLevel() {
		return level;
	}

	public int getExtra() {
		return extra;
	}

	public float getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public RulerItem getParent() {
		return parent;
	}

	public void setParent(RulerItem parent) {
		this.parent = parent;
	}

	/** Shows the item (and the items under it) on the ruler. */
	public void setRuler(RulerView ruler) {
		this.ruler = ruler;
	}

	/** The ruler the item is shown on: its own, or its parent's. */
	public RulerView getRuler() {
		for (RulerItem item = this; item != null; item = item.parent) {
			if (item.ruler != null) {
				return item.ruler;
			}
		}
		return null;
	}

	/** Number of child items; a plain item has none. */
	public int getKind() {
		return 0;
	}

	public RulerItem findChild(int index) {
		return null;
	}

	/** The item under the point: this item when its bounds hold it. */
	public RulerItem findChildAt(int px, int py) {
		return resetBounds(new ae()).contains(px, py) ? this : null;
	}

	/** Sets r to the item's bounds (a tick wide box at x) and answers it. */
	public ae resetBounds(ae r) {
		r.a = (int) x - TICK_HEIGHT / 2;
		r.b = 0;
		r.c = TICK_HEIGHT;
		r.d = TICK_HEIGHT * 2;
		return r;
	}

	/** Draws the item: a short tick at x. */
	public void draw(com.android.a.a.p graphics) {
		graphics.drawLine((int) x, 0, (int) x, TICK_HEIGHT);
	}

	/** Starts a drag: the item's place is remembered as the anchor. */
	public void onDragStart(MotionEvent event) {
		anchorX = x;
		lastX = x;
	}

	/** Sets the anchor of the drag to the touch point (anchored) or to the item's place. */
	public void setDragAnchor(MotionEvent event, boolean anchored) {
		anchorX = anchored && event != null ? event.getX() : x;
	}

	/** Ends a drag: the last position becomes the item's place. */
	public void onDragEnd(MotionEvent event) {
		lastX = x;
	}

	@Override
	protected Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
