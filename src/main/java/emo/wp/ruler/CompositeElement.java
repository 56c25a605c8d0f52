/*
 * Composite ruler items that send hit-testing and drawing on to their children, using getKind as
 * the child count and findChild(i) to reach each child. findChildAt walks the children in index
 * order and returns the first match. A child with kind 0 is tested by its own bounds. Any other
 * child is searched recursively. The drag callbacks do nothing, so composites react to touches
 * only through the child that findChildAt returns.
 */
package emo.wp.ruler;

import android.view.MotionEvent;

import com.android.a.a.p;
import com.android.a.a.ae;

public abstract class CompositeElement extends RulerItem {
    /**
     * One instance is reused for every leaf bounds test, so after a search it holds the bounds of
     * the last leaf tested.
     */
    private com.android.a.a.ae hitBounds = new com.android.a.a.ae();

    CompositeElement(int type) {
        super(type);
    }

    public CompositeElement(int type, int level) {
        super(type, level);
    }

    public CompositeElement(int type, int level, int extra) {
        super(type, level, extra);
    }

    @Override
    public RulerItem findChildAt(int x, int y) {
        final int kind = this.getKind();
        // A child that has children of its own is never tested against its own bounds, only
        // searched through its descendants.
        for (int i = 0; i < kind; ++i) {
            final RulerItem child = this.findChild(i);
            if (child.getKind() == 0) {
                if (child.resetBounds(this.hitBounds).contains(x, y)) {
                    return child;
                }
            }
            else {
                final RulerItem nested = child.findChildAt(x, y);
                if (nested != null) {
                    return nested;
                }
            }
        }
        // Also reached at once when getKind is 0.
        return null;
    }

    @Override
    public void draw(final com.android.a.a.p graphics) {
        for (int kind = this.getKind(), i = 0; i < kind; ++i) {
            this.findChild(i).draw(graphics);
        }
    }

    @Override
    public void onDragStart(MotionEvent motionEvent) {
    }

    @Override
    public void setDragAnchor(MotionEvent motionEvent, boolean anchored) {
    }

    @Override
    public void onDragEnd(MotionEvent motionEvent) {
    }
}
