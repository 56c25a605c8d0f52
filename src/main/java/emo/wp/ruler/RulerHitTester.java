package emo.wp.ruler;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a ruler that a touch can grab (indent, margin and column items), in the order
 * they were added: finds the item under a point and paints them all.
 */
public class RulerHitTester {

    private final List<RulerItem> items = new ArrayList<RulerItem>();
    private RulerView ruler;

    /** The ruler the items belong to; items added later are bound to it. */
    public void setRuler(RulerView ruler) {
        this.ruler = ruler;
        for (RulerItem item : items) {
            item.setRuler(ruler);
        }
    }

    public void addItem(RulerItem item) {
        if (item == null || items.contains(item)) {
            return;
        }
        if (ruler != null) {
            item.setRuler(ruler);
        }
        items.add(item);
    }

    /** Removes item; null or an item not held is ignored. */
    public void removeItem(RulerItem item) {
        if (item != null) {
            items.remove(item);
        }
    }

    public void clear() {
        items.clear();
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * The item (or, for a composite item, the child) under the point; the item added last wins
     * where items overlap, as it is painted on top. Null when there is none.
     */
    public RulerItem findItemAt(int x, int y) {
        for (int i = items.size() - 1; i >= 0; i--) {
            RulerItem hit = items.get(i).findChildAt(x, y);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /**
     * The item under the point of a right-to-left ruler, whose items are placed from the far
     * end: x is mirrored across the ruler's width before the search.
     */
    public RulerItem findItemAtReversed(int x, int y) {
        int width = ruler == null ? 0 : ruler.getWidth();
        return findItemAt(width - x, y);
    }

    /** Paints every item, in the order they were added. */
    public void paintItems(com.android.a.a.p g) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).draw(g);
        }
    }
}
