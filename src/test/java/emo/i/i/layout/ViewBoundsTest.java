/*
 * Compares ViewBounds with java.awt.Rectangle over a grid of boxes and points, then checks union
 * and unionInPlace against Rectangle.union.
 */
package emo.i.i.layout;

import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;

import org.junit.Test;

/**
 * The document views hit-test touches and find the views to repaint with these rectangle tests;
 * they follow java.awt.Rectangle (far edges outside, touching rectangles not overlapping, empty
 * rectangles containing and meeting nothing).
 */
public class ViewBoundsTest {

    @Test
    public void overlapsAndContainsFollowAwtRectangle() {
        // Against the box at 3,0 sized 5, the offset -2 with width 5 ends on its left edge, while
        // 8 and 5 lie on its far edges. Widths -1 and 0 give negative and empty boxes, making 400
        // cases in all.
        int[] v = {-2, 0, 3, 5, 8};
        int[] s = {-1, 0, 2, 5};
        for (int x : v) for (int y : v) for (int w : s) for (int h : s) {
            ViewBounds b = new ViewBounds(3, 0, 5, 5);
            Rectangle r = new Rectangle(3, 0, 5, 5);
            String at = x + "," + y + "," + w + "," + h;
            ViewBounds o = new ViewBounds(x, y, w, h);
            assertEquals(at, r.intersects(new Rectangle(x, y, w, h)), b.overlapsBox(x, y, w, h));
            assertEquals(at, r.intersects(new Rectangle(x, y, w, h)), ViewBounds.overlaps(b, o));
            assertEquals(at, r.contains(x, y, w, h), b.containsRect(o));
            assertEquals(at, r.contains(x, y), b.contains(x, y));
            // The roles swap here: the varying box must hold the point 3,0 exactly when Rectangle
            // does, which rules out empty and negative boxes.
            assertEquals(at, new Rectangle(x, y, w, h).contains(3, 0), o.contains(3, 0));
        }
    }

    @Test
    public void unionCoversBoth() {
        ViewBounds a = new ViewBounds(0, 0, 10, 10);
        ViewBounds u = a.union(new ViewBounds(5, -5, 10, 10));
        Rectangle ref = new Rectangle(0, 0, 10, 10).union(new Rectangle(5, -5, 10, 10));
        // The union of 0,0,10,10 and 5,-5,10,10 is 0,-5 sized 15 by 15.
        assertEquals(ref.x, u.x, 0f);
        assertEquals(ref.y, u.y, 0f);
        assertEquals(ref.width, u.width, 0f);
        assertEquals(ref.height, u.height, 0f);
        a.unionInPlace(new ViewBounds(5, -5, 10, 10));
        assertEquals(ref.height, a.height, 0f);
    }
}
