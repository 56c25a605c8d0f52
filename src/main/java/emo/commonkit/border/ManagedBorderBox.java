/*
 * Extends the border box with pooled reuse and with the layout values the text layout reads:
 * paddings, thickness, per-side collapse states and cached side lengths. updateCache records each
 * side's total length and collapses absent sides. The extent getters turn those lengths into the
 * space a side takes, doubled for solid boxes unless fixedSide names that side. draw strips
 * collapsed sides and their corners before handing off to the inherited drawing. Boxes come from
 * obtain and go back through recycle or reset, which clear the fields and call release.
 */
package emo.commonkit.border;

import com.android.a.a.ag;
import com.android.a.a.p;

import emo.commonkit.pool.MemBlock;
import emo.commonkit.pool.ObjectPool;
import emo.commonkit.pool.PooledItem;

/**
 * 可容納被管理對象邊框版面的類別
 */
public class ManagedBorderBox extends BorderBox2 implements PooledItem {
	/**
	 * This pool is static, so all boxes share it.
	 */
	public static ObjectPool pool = new ObjectPool(512, 128);
	/**
	 * Read by adjustForFlag; each assignment is paired with setSolid so the parent's flags agree.
	 */
	public boolean solid;
	public float thickness = 0;
	public float topPadding = 0;
	public float rightPadding = 0;
	public float bottomPadding = 0;
	public int mode = 1;
	public boolean showLeft = true;
	public boolean showBottom = true;
	public boolean showTop = true;
	public boolean showRight = true;
    @SuppressWarnings("unused")
	private boolean leftCollapsed;
    @SuppressWarnings("unused")
	private boolean topCollapsed;
    @SuppressWarnings("unused")
	private boolean bottomCollapsed;
    @SuppressWarnings("unused")
	private boolean rightCollapsed;
	public boolean highlighted;
	/**
	 * Cached total lengths, 0 for an absent or collapsed side; the extent getters read these
	 * rather than the lines.
	 */
	private float topSize;
	public float rightSize;
	private float leftSize;
	private float bottomSize;
	/**
	 * Names the side whose extent is not doubled when solid: 0 left, 1 bottom, 2 top, 3 right. It
	 * is -1 after construction and 0 after recycle or reset.
	 */
	public int fixedSide = -1;
	public boolean flagOne;
	public boolean flagTwo;
	public boolean flagThree;
	public boolean flagFour;
	public float cachedLeft;
	public float cachedBottom;
	public float cachedTop;
	public float cachedRight;
	public float cachedWidth;
	public float cachedHeight;
	public float cachedOffsetX;
	public float cachedOffsetY;
	private MemBlock memBlock;
	private int indexInBlock;
	/**
	 * true means the box is not held from the pool; release acts only while it is false.
	 */
	private boolean freeFlag = true;
	/**
	 * The template passed to pool.acquire, created on the first obtain.
	 */
	private static PooledItem templateInstance;

	public ManagedBorderBox() {
	}

	public ManagedBorderBox(BorderLine top, BorderLine left, BorderLine right,
			BorderLine bottom, boolean solid) {
		super(top, left, right, bottom, solid);

		this.solid = solid;
		setSolid(solid);
		// This must run after the sides are set, because it reads them to fill the size cache and
		// the collapse states.
		updateCache();
	}
	
	public ManagedBorderBox(BorderLine top, BorderLine left, BorderLine right,
			BorderLine bottom, boolean solid , float thickness, float topPadding, float rightPadding,
			float bottomPadding, int mode, boolean showLeft, boolean showBottom,
			boolean showTop, boolean showRight) {
		super(top, left, right, bottom, solid);

		this.thickness = thickness;
		this.topPadding = topPadding;
		this.rightPadding = rightPadding;
		this.bottomPadding = bottomPadding;
		this.mode = mode;
		this.showLeft = showLeft;
		this.showBottom = showBottom;
		this.showTop = showTop;
		this.showRight = showRight;
		this.solid = solid;
		setSolid(solid);
		updateCache();
	}

	/**
	 * A collapsed side gives 0, a non-solid box gives the plain size, and a solid box gives size
	 * plus flag. For example, leftSize 1.5 gives 3.0 when solid with fixedSide not 0, and 1.5 when
	 * fixedSide is 0 or the box is not solid.
	 */
	private float adjustForFlag(boolean skip, float size, float flag) {
		if (skip)
			return 0.0F;
		return (!solid) ? size : size + flag;
	}

	
	
	public static ManagedBorderBox obtain() {
		if (templateInstance == null) {
			templateInstance = new ManagedBorderBox();
		}
		// The result is cast, so the pool must return a ManagedBorderBox for this template.
		ManagedBorderBox mbox = (ManagedBorderBox) pool.acquire(templateInstance);
		return mbox;
	}

	private void updateCache() {
		topSize = (topSide == null) ? 0.0F : topSide.getTotalLength();
		leftSize = (leftSide == null) ? 0.0F : leftSide.getTotalLength();
		rightSize = (rightSide == null) ? 0.0F : rightSide.getTotalLength();
		bottomSize = (bottomSide == null) ? 0.0F : bottomSide.getTotalLength();

		topCollapsed = (topSide == null);
		rightCollapsed = (rightSide == null);
		leftCollapsed = (leftSide == null);
		bottomCollapsed = (bottomSide == null);
	}

	/**
	 * The index order is 0 top, 1 right, 2 left, 3 bottom, which differs from fixedSide's
	 * numbering. Any other index, a collapsed side or a missing line returns 0.
	 */
	public float getSideExtent(int index, float zoom) {
		switch (index) {
		case 0:
			return (topCollapsed || topSide == null) ? 0.0F : topSide
					.remainder(zoom);

		case 1:
			return (rightCollapsed || rightSide == null) ? 0.0F : rightSide
					.remainder(zoom);

		case 2:
			return (leftCollapsed || leftSide == null) ? 0.0F : leftSide
					.remainder(zoom);

		case 3:
			return (bottomCollapsed || bottomSide == null) ? 0.0F : bottomSide
					.remainder(zoom);
		}

		return 0.0F;
	}

	/**
	 * Clears every layout value and sets the show flags to false and fixedSide to 0. It makes all
	 * three logical lines visible again, then calls release so a box taken from the pool goes
	 * back.
	 */
	public void recycle() {
		super.recycle();
		solid = false;
		thickness = 0;
		topPadding = 0;
		rightPadding = 0;
		bottomPadding = 0;
		mode = 0;
		showLeft = false;
		showBottom = false;
		showTop = false;
		showRight = false;
		leftCollapsed = false;
		topCollapsed = false;
		bottomCollapsed = false;
		rightCollapsed = false;
		highlighted = false;
		topSize = 0;
		rightSize = 0;
		leftSize = 0;
		bottomSize = 0;
		fixedSide = 0;
		flagOne = false;
		flagTwo = false;
		flagThree = false;
		flagFour = false;
		cachedLeft = 0;
		cachedBottom = 0;
		cachedTop = 0;
		cachedRight = 0;
		cachedWidth = 0;
		cachedHeight = 0;
		cachedOffsetX = 0;
		cachedOffsetY = 0;
		endVisible = true;
		verticalEndVisible = true;
		betweenVisible = true;
		release();
	}

	public void draw(p g, float x, float y, float width, float height,
			float zoom, ag bounds) {
		// These removals persist: setting a collapse flag back to false later does not restore the
		// lines or corners; they must be set again. Each collapsed side clears two corners: left
		// clears top-left and top-right, bottom clears both bottom corners, top clears top-left
		// and bottom-left, and right clears top-right and bottom-right.
		if (leftCollapsed) {
			setLeftSide(null);
			setCornerTopLeft(null);
			setCornerTopRight(null);
		}

		if (bottomCollapsed) {
			setBottomSide(null);
			setCornerBottomLeft(null);
			setCornerBottomRight(null);
		}

		if (topCollapsed) {
			setTopSide(null);
			setCornerTopLeft(null);
			setCornerBottomLeft(null);
		}

		if (rightCollapsed) {
			setRightSide(null);
			setCornerTopRight(null);
			setCornerBottomRight(null);
		}

		super.draw(g, x, y, width, height, zoom, bounds);
	}
	
	/**
	 * The cached size changes with the flag so the extents agree: collapsing gives 0, and
	 * un-collapsing re-reads the line's total length.
	 */
	public void setLeftCollapsed(boolean collapsed) {
		leftSize = (!collapsed && leftSide != null) ? leftSide.getTotalLength()
				: 0.0F;
		leftCollapsed = collapsed;
	}

	/**
	 * updateCache resets each collapse flag from whether the side exists, which undoes earlier
	 * collapse calls on present sides.
	 */
	public void setLayout(boolean isSolid, float thick, float tPadding,
			float rPadding, float bPadding) {
		thickness = thick;
		topPadding = tPadding;
		rightPadding = rPadding;
		bottomPadding = bPadding;
		solid = isSolid;
		setSolid(isSolid);
		updateCache();
	}

	/**
	 * This does the same clearing as recycle, except the three visibility flags are not restored.
	 * It calls BorderBox2.recycle rather than BorderBox2.reset, so flags and enabledMask keep
	 * their values.
	 */
	public void reset() {
		super.recycle();
		solid = false;
		thickness = 0;
		topPadding = 0;
		rightPadding = 0;
		bottomPadding = 0;
		mode = 0;
		showLeft = false;
		showBottom = false;
		showTop = false;
		showRight = false;
		leftCollapsed = false;
		topCollapsed = false;
		bottomCollapsed = false;
		rightCollapsed = false;
		highlighted = false;
		topSize = 0;
		rightSize = 0;
		leftSize = 0;
		bottomSize = 0;
		fixedSide = 0;
		flagOne = false;
		flagTwo = false;
		flagThree = false;
		flagFour = false;
		cachedLeft = 0;
		cachedBottom = 0;
		cachedTop = 0;
		cachedRight = 0;
		cachedWidth = 0;
		cachedHeight = 0;
		cachedOffsetX = 0;
		cachedOffsetY = 0;
		release();
	}

	public void setBottomCollapsed(boolean collapsed) {
		bottomSize = (!collapsed && bottomSide != null) ? bottomSide
				.getTotalLength() : 0.0f;
		bottomCollapsed = collapsed;
	}

	public boolean isLeftCollapsed() {
		return leftCollapsed;
	}

	public boolean isBottomCollapsed() {
		return bottomCollapsed;
	}
	
	public void setTopCollapsed(boolean collapsed) {
		topSize = (!collapsed && topSide != null) ? topSide.getTotalLength()
				: 0.0F;
		topCollapsed = collapsed;
	}

	public boolean isTopCollapsed() {
		return topCollapsed;
	}

	public void setRightCollapsed(boolean collapsed) {
		rightSize = (!collapsed && rightSide != null) ? rightSide
				.getTotalLength() : 0.0F;
		rightCollapsed = collapsed;
	}

	/**
	 * The new box shares the same side line objects, and its constructor sets their directions
	 * again. Sizes and layout values are copied. Corners, insets, fixedSide, the highlight and the
	 * cached values are not copied, and collapse states are recomputed from null sides.
	 */
	public Object getCopy() {
		ManagedBorderBox box = new ManagedBorderBox(topSide, leftSide,
				rightSide, bottomSide, solid);
		box.topSize = topSize;
		box.rightSize = rightSize;
		box.leftSize = leftSize;
		box.bottomSize = bottomSize;
		box.thickness = thickness;
		box.topPadding = topPadding;
		box.rightPadding = rightPadding;
		box.bottomPadding = bottomPadding;
		box.mode = mode;
		box.showLeft = showLeft;
		box.showBottom = showBottom;
		box.showTop = showTop;
		box.showRight = showRight;
		box.solid = solid;

		return box;
	}

	public int getIndexInBlock() {
		return indexInBlock;
	}

	public MemBlock getMemBlock() {
		return memBlock;
	}

	public boolean isRightCollapsed() {
		return rightCollapsed;
	}

	/**
	 * fixedSide 0 marks the left side as the one whose extent is not doubled.
	 */
	public float getLeftExtent() {
		return adjustForFlag(leftCollapsed, leftSize,
				(fixedSide == 0) ? 0.0F : leftSize);
	}

	/**
	 * fixedSide 1 marks the bottom side as the one whose extent is not doubled.
	 */
	public float getBottomExtent() {
		return adjustForFlag(bottomCollapsed, bottomSize,
				(fixedSide == 1) ? 0.0F : bottomSize);
	}

	public float getTopExtent() {
		return adjustForFlag(topCollapsed, topSize,
				(fixedSide == 2) ? 0.0F : topSize);
	}

	public float getRightExtent() {
		return adjustForFlag(rightCollapsed, rightSize,
				(fixedSide == 3) ? 0.0F : rightSize);
	}

	public void setFreeFlag(boolean free) {
		freeFlag = free;
	}

	public void setIndexInBlock(int index) {
		indexInBlock = index;
	}

	public void setMemBlock(MemBlock mb) {
		memBlock = mb;
	}
	
	/**
	 * This acts only after setFreeFlag(false), then sets the flag again, so a second call does not
	 * hand the box to the pool twice. It overrides the interface default that calls recycle, so
	 * recycle and release do not call each other in a loop.
	 */
	public void release() {
		if (!freeFlag) {
			pool.release(this);
			freeFlag = true;
		}
	}

	// The sizes that the text layout reads: the width a side's lines take (its extent), the space
	// between the lines and the text (thickness on the left, the paddings on the other sides),
	// and the inset of the text, the sum of both.

	public float getLeftSpace() {
		return thickness;
	}

	public float getTopSpace() {
		return topPadding;
	}

	public float getRightSpace() {
		return rightPadding;
	}

	public float getBottomSpace() {
		return bottomPadding;
	}

	public float getLeftInset() {
		return getLeftExtent() + thickness;
	}

	public float getTopInset() {
		return getTopExtent() + topPadding;
	}

	public float getRightInset() {
		return getRightExtent() + rightPadding;
	}

	public float getBottomInset() {
		return getBottomExtent() + bottomPadding;
	}

	// Whether the end line, the end line of vertical text and the line between joined paragraphs
	// are drawn; the keep-with-next layout hides the first visible one of the box before a moved
	// chain. These are logical lines (the callers choose one by direction), kept apart from the
	// physical show/collapse flags of the four sides.
	private boolean endVisible = true;
	private boolean verticalEndVisible = true;
	private boolean betweenVisible = true;

	/**
	 * recycle restores all three flags to true; reset leaves them as they are.
	 */
	public void setEndVisible(boolean visible) {
		endVisible = visible;
	}

	public boolean isEndVisible() {
		return endVisible;
	}

	public void setVerticalEndVisible(boolean visible) {
		verticalEndVisible = visible;
	}

	public boolean isVerticalEndVisible() {
		return verticalEndVisible;
	}

	public void setBetweenVisible(boolean visible) {
		betweenVisible = visible;
	}

	public boolean isBetweenVisible() {
		return betweenVisible;
	}
}
