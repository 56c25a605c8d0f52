/*
 * Keeps a pool of reusable border boxes that draw up to four side lines of a rectangle, plus
 * optional extra edge lines around them, and work out the content rectangle left inside those
 * lines. Boxes come from obtain or create, which reuse pooled instances up to a cap of 300. They
 * go back through recycle(), which clears every extra edge before pooling the box. Setters fill
 * the side lines, flag bits and extra edges; paint records forceDraw and delegates to the
 * superclass draw. The overridden drawBorder draws each side as a real line, a fallback hairline
 * or nothing, passing measured lengths on to helpers with -1 meaning not yet measured.
 */
package emo.commonkit.border;

import com.android.a.a.ag;
import com.android.a.a.g;
import com.android.a.a.p;
import emo.i.i.layout.ViewBounds;

import java.util.ArrayList;

public class BorderBox
    extends BorderBox2 {
    // number of recycled boxes waiting in the pool
    static volatile int poolSize;
    
    /**
     * Shared by all threads and guarded by its own monitor. Boxes are pushed and popped at the end
     * of the list, so the most recently recycled box is reused first. poolSize is read outside the
     * lock as a quick test, so the list size is checked again under the lock before any change.
     * The initial capacity matches the 300-box cap that recycle enforces.
     */
    static ArrayList<BorderBox> pool = new ArrayList<BorderBox>(300);
    
    /**
     * Drawn by drawUpperEdge in the non-bordered path whenever it is set. Its length comes from
     * measureLowerEdge, which also weighs lowerEdge.
     */
    private BorderLine upperEdge;
    
    /**
     * Never drawn. Apart from the reset in recycle(), only measureLowerEdge reads it, to size
     * upperEdge.
     */
    private BorderLine lowerEdge;
    
    /**
     * Drawn by drawOuterEdge after the right side has been drawn in the non-bordered path. It also
     * sets where the right side line starts, and layoutOuter checks whether it is the very same
     * object as leftSide.
     */
    private BorderLine outerEdge;
    
    /**
     * Never drawn. Apart from the reset in recycle(), only measureInnerEdge reads it, to size
     * outerEdge.
     */
    private BorderLine innerEdge;
    
    /**
     * Drawn by drawStartEdge only after the bottom side has been drawn in the non-bordered path.
     * When rightInset is nonzero, its scaled length also lengthens the top side line.
     */
    private BorderLine startEdge;
    
    /**
     * Never drawn. Apart from the reset in recycle(), only measureEndEdge reads it, to size
     * startEdge.
     */
    private BorderLine endEdge;
    
    /**
     * Drawn by drawCenterEdge after the right side. When there is no bottom-right corner and
     * rightInset is nonzero, it also lengthens the right side line by its length times rightInset.
     */
    private BorderLine centerEdge;
    
    /**
     * Never drawn. Apart from the reset in recycle(), only measureTailEdge reads it, to size
     * centerEdge.
     */
    private BorderLine tailEdge;
    
    /**
     * Up to two extra lines, drawn only in bordered mode over the area left inside the four side
     * lines. Index 0 is drawn with direction 2 and index 1 with direction 3. Null entries and a
     * shorter array are skipped.
     */
    private BorderLine[] sideEdges;
    
    /**
     * Returned by both getSpacing and getWidth and read nowhere else here. recycle() leaves it
     * unchanged, so a reused box keeps its last value until setSpacing is called.
     */
    private float spacing;
    
    /**
     * In bordered mode, stretches the box by 0.6666768: upward when there is no left line, and
     * downward when there is no bottom line.
     */
    private boolean inset;
    
    /**
     * Chooses between the two paths of drawBorder. True draws the four sides and then sideEdges;
     * false draws the four sides together with the upper, start, outer and center edges.
     */
    private boolean bordered = false;
    
    /**
     * Written on every paint call. When true, a side without a drawn line still gets a one-pixel
     * hairline if its flagMask bit is set.
     */
    private boolean forceDraw;
    
    /**
     * Bits written by setFlag2 and setSideEmpty and read by isFlagSet2. drawBorder and layoutBox
     * pair bit 0 with topSide, bit 1 with rightSide, bit 2 with leftSide and bit 3 with
     * bottomSide.
     */
    private int flagMask = 0;
    
    // bit per side: set when setSideVisible hides that side
    private int hiddenMask = 0;
    
    /**
     * takeFromPool sets this to true on every box it hands out, and the static recycle sets it to
     * false when a box enters the pool.
     */
    boolean pooled;
    
    /**
     * Takes a pooled or new box, then installs the four side lines through setEdges, which also
     * sets each line's direction and the solid flag.
     */
    public static BorderBox obtain(BorderLine up, BorderLine left, BorderLine right, BorderLine bottom, boolean solid) {
        BorderBox bb = takeFromPool();
        bb.setEdges(up, left, right, bottom, solid);
        return bb;
    }
    
    /**
     * Draws outerEdge past the right end of the box. When drawBorder passed -1, measureInnerEdge
     * supplies the length here. The left position is x + width shifted by bottomInset lengths: x
     * 10, width 100, bottomInset 0.5 and outerLen 2 give 111.
     */
    private void drawOuterEdge(float outerLen, float scale, float x, float y, float width, float height, ag clip, p canvas) {
        if (outerLen == -1.0f)
            outerLen = measureInnerEdge(scale);
        
        float outerLeft = bottomInset * outerLen + x + width;
        float outerTop;
        
        // Without a left line, or with a zero leftInset, the edge starts at y. Otherwise the value
        // used is leftSide's scaled length divided back by scale, times leftInset.
        if (leftInset == 0 || leftSide == null) {
            outerTop = y;
        } else {
            float size = leftSide.scaledLength(scale);
            outerTop = size / scale * leftInset;
        }
        
        outerEdge.drawWithDirection(canvas, outerLeft, outerTop, outerLen, height, scale, clip, 0);
    }
    
    /**
     * Draws startEdge ending at x, at the y drawBorder passes (the bottom line's position). Its
     * left end is x minus (topInset + 1) lengths: x 10, startLen 2 and topInset 0 give 8. A -1
     * length is measured here through measureEndEdge.
     */
    private void drawStartEdge(float startLen, float scale, float x, float y, float height, ag clip, p canvas) {
        if (startLen == -1.0f)
            startLen = measureEndEdge(scale);
        
        float startLeft = x - startLen * (topInset + 1.0f);
        
        startEdge.drawWithDirection(canvas, startLeft, y, startLen, height, scale, clip, 0);
    }
    
    /**
     * Receives pixel coordinates already multiplied by scale and divides them back, because
     * drawWithDirection takes unscaled positions together with scale. The canvas color is saved
     * first and restored at the end, so a color change made by either line does not reach later
     * drawing.
     */
    private void drawSideEdges(float x, float y, float width, float height, ag clip, p canvas, float scale) {
        g color = canvas.getColor();
        
        if (sideEdges != null && sideEdges.length >= 1 && sideEdges[0] != null) {
            sideEdges[0].drawWithDirection(canvas, x / scale, y / scale, width / scale, height / scale, scale, clip, 2);
        }

        if (sideEdges != null && sideEdges.length >= 2 && sideEdges[1] != null) {
            sideEdges[1].drawWithDirection(canvas, x / scale, y / scale, width / scale, height / scale, scale, clip, 3);
        }
        
        canvas.setColor(color);
    }
    
    /**
     * Places upperEdge the same way drawStartEdge places startEdge, but at the top of the box. Its
     * left end is x - upperLen * (topInset + 1), and its top is y, or leftSide's length over scale
     * times leftInset. A -1 length is measured through measureLowerEdge.
     */
    private void drawUpperEdge(float upperLen, float scale, p canvas, float x, float y, float height, ag clip) {
        if (upperLen == -1.0f)
            upperLen = measureLowerEdge(scale);
        
        float upperLeft = x - upperLen * (topInset + 1.0f);
        float upperTop;
        
        if (leftInset == 0 || leftSide == null) {
            upperTop = y;
        } else {
            float size = leftSide.scaledLength(scale);
            upperTop = size / scale * leftInset;
        }
        
        upperEdge.drawWithDirection(canvas, upperLeft, upperTop, upperLen, height, scale, clip, 0);
    }
    
    /**
     * Adds the box to the pool unless 300 are already waiting. The unlocked poolSize test skips
     * the lock when the pool already looks full. The size is checked again under the lock because
     * other threads can change it in between. A box refused here is not kept anywhere.
     */
    private static void recycle(BorderBox bb) {
        if (poolSize < 300)
            synchronized (pool) {
                if (pool.size() < 300) {
                    poolSize++;
                    pool.add(bb);
                    bb.pooled = false;
                }
            }
    }
    
    /**
     * Returns the larger of topSide's and lowerEdge's scaled lengths, each divided back by the
     * topLen argument, which acts as the scale. With topLen 2, topSide 3 and lowerEdge 5 it
     * returns 2.5. If neither line exists, or both measure 0, it returns one pixel in unscaled
     * units: 0.5 for topLen 2.
     */
    private float measureLowerEdge(float topLen) {
        float width = 0;
        if (topSide != null) {
            float size = topSide.scaledLength(topLen);
            width = size / topLen;
        }
        
        if (lowerEdge != null) {
            float size = lowerEdge.scaledLength(topLen);
            width = Math.max(size / topLen, width);
        }
        
        if (width == 0)
            return 1.0f / topLen;
            
        return width;
    }
    
    /**
     * Draws centerEdge past the right end at the bottom corner. Its left position is x + width +
     * bottomInset * centerLen. Its top is y + height, or bottomSide's length over scale times
     * rightInset when there is a bottom line and rightInset is nonzero. A -1 length is measured
     * through measureTailEdge.
     */
    private void drawCenterEdge(float centerLen, float scale, float x, float y, float width, float height, ag clip, p canvas) {
        if (centerLen == -1.0f)
            centerLen = measureTailEdge(scale);
        
        float centerLeft = bottomInset * centerLen + x + width;
        float centerTop;
        if (rightInset == 0 || bottomSide == null) {
            centerTop = y + height;
        } else  {
            float size = bottomSide.scaledLength(scale);
            centerTop = size / scale * rightInset;
        }
        
        centerEdge.drawWithDirection(canvas, centerLeft, centerTop, centerLen, height, scale, clip, 0);
    }
    
    /**
     * Applies the rule of measureLowerEdge to topSide and endEdge; the result sizes startEdge.
     */
    private float measureEndEdge(float topLen) {
        float start = 0;
        if (topSide != null) {
            float size = topSide.scaledLength(topLen);
            start = size / topLen;
        }
        
        if (endEdge != null) {
            float size = endEdge.scaledLength(topLen);
            start = Math.max(size / topLen, start);
        }
        
        if (start == 0)
            return 1.0f / topLen;
            
        return start;
    }
    
    /**
     * Unlike obtain, installs no side lines; the caller sets the sides and flags on the returned
     * box.
     */
    public static BorderBox create() {
        return takeFromPool();
    }
    
    /**
     * Applies the rule of measureLowerEdge to rightSide and innerEdge; the result sizes outerEdge
     * and feeds the offset in layoutOuter.
     */
    private float measureInnerEdge(float sideLen) {
        float outer = 0;
        if (rightSide != null) {
            float size = rightSide.scaledLength(sideLen);
            outer = size / sideLen;
        }
            
        if (innerEdge != null) {
            float size = innerEdge.scaledLength(sideLen);
            outer = Math.max(outer, size / sideLen);
        }
        
        if (outer == 0)
            return 1.0f / sideLen;
        
        return outer;
    }
    
    /**
     * Applies the rule of measureLowerEdge to rightSide and tailEdge; the result sizes centerEdge.
     */
    private float measureTailEdge(float topLen) {
        float start = 0;
        if (rightSide != null) {
            float size = rightSide.scaledLength(topLen);
            start = size / topLen;
        }
        
        if (tailEdge != null) {
            float size = tailEdge.scaledLength(topLen);
            start = Math.max(start, size / topLen);
        }
        
        if (start == 0)
            return 1.0f / topLen;
            
        return start;
    }
    
    /**
     * Drops every waiting box and zeroes the counter together under the lock, so the next
     * takeFromPool allocates a fresh box. Boxes already handed out are unaffected and can still be
     * recycled afterwards.
     */
    public static void clearPool() {
        synchronized (pool) {
            pool.clear();
            poolSize = 0;
        }
    }
    
    /**
     * Pops the last pooled box or allocates a new one. The unlocked poolSize test avoids locking
     * when the pool looks empty. Under the lock the list size is checked again, and if another
     * thread emptied the pool meanwhile, a new box is made instead.
     */
    private static BorderBox takeFromPool() {
        BorderBox bb;
        
        if (poolSize > 0) {
        	synchronized (pool) {
	            final int n = pool.size();
	            if (n > 0) {
	                bb = pool.remove(n - 1);
	                poolSize--;
	            } else {
	                bb = new BorderBox();
	            }
	            
	            bb.pooled = true;
        	}
        } else {
            bb = new BorderBox();
            bb.pooled = true;
        }
        
        return bb;
    }
    
    /**
     * Computes a right boundary in scaled units, plus one. With a right line: top 10, lefth 2,
     * totalh 1.5, a right line of scaled length 3 and bottomInset -1 give 18 - 3 + 1 = 16. Without
     * a right line, 0.5 is subtracted instead, giving 18.5 for the same inputs.
     */
    public float measureWidth(float top, float lefth, float totalh, boolean grow) {
        float width;
        if (rightSide != null) {
            width = (top + lefth) * totalh + rightSide.scaledLength(totalh) * bottomInset;
        } else {
            if (grow)
                isFlagSet2(1);

            width = (top + lefth) * totalh - 0.5f;
        }
        
        width += 1;

        return width;
    }
    
    /**
     * Returns the scaled length sideLeft * toph. It adds leftSide's scaled length when there is a
     * left line, or adds 1 when there is none but grow is true and flag bit 2 is set. With toph
     * 20, sideLeft 2 and a left line of 3 it returns 43; with no left line, grow and bit 2 it
     * returns 41.
     */
    public float measureSpan(float toph, float sideLeft, boolean grow) {
        if (leftSide != null) {
            float size = leftSide.scaledLength(sideLeft);
            return sideLeft * toph + size;

        } else if (!grow || !isFlagSet2(2)) {
            return sideLeft * toph;
        }

        return 1 + sideLeft * toph;
    }
    
    /**
     * Fills rect with the area inside the four lines, in scaled units, and returns the same rect.
     * Each bound moves inward by its line's scaled length. With no line, solid plus that side's
     * flagMask bit pulls the bound in by one pixel; otherwise it stays on the box edge. The pairs
     * are topSide and bit 0 for l, rightSide and bit 1 for r, leftSide and bit 2 for t, and
     * bottomSide and bit 3 for b.
     */
    public ViewBounds layoutBox(ViewBounds rect, float x, float y, float width, float height, float scale, boolean solid) {
        float t;
        if (leftSide != null) {
            t = y * scale + leftSide.scaledLength(scale);
        } else if (solid && isFlagSet2(2)) {
            // Without a left line the box is first stretched up by 0.6666768, and height grows by
            // the same amount. The bottom bound below is then computed from these adjusted values,
            // adding 0.6666768 once more.
            y -= 0.6666768f;
            height += 0.6666768f;
            t = y * scale + 1;
        } else {
            y -= 0.6666768f;
            height += 0.6666768f;
            t = y * scale;
        }

        float b;
        if (bottomSide != null) {
            float size = bottomSide.scaledLength(scale);
            // Only this bottom value is truncated to a whole pixel by the int cast.
            b = (int)((y + height - size / scale) * scale);
        } else if (solid && isFlagSet2(3)) {
            b = ((y + (height + 0.6666768f)) * scale - 1);
        } else {
            b = ((y + (height + 0.6666768f)) * scale);
        }

        float l;
        // x 10, scale 2 and a top line of scaled length 4 give l = 4 + 20 = 24.
        if (topSide != null) {
            float size = topSide.scaledLength(scale);
            l = size + x * scale;
        } else  if (solid && isFlagSet2(0)) {
            l = x * scale + 1;
        } else {
            l = x * scale;
        }

        float r;
        if (rightSide != null) {
            float size = rightSide.scaledLength(scale);
            // The right line's scaled length is divided back by scale before it is subtracted.
            // With x 10, width 100, scale 2 and a right line of 4, r = (110 - 2) * 2 = 216.
            r = (x + width - size / scale) * scale;
        } else  if (solid && isFlagSet2(1)) {
            r = (x + width) * scale - 1;
        } else {
            r = (x + width) * scale;
        }

        rect.setBounds(l, t, r, b);
        return rect;
    }
    
    /**
     * Returns the rectangle beside the top right corner in scaled units, or null. It is filled
     * when cornerTopRight has style 2, from the corner's width and height. With no top-right
     * corner, it is filled when flags has the value-2 bit and outerEdge is the very same object as
     * leftSide, an identity test. The bottom is always set to 0, and every other case, including a
     * corner of another style, returns null.
     */
    public ViewBounds layoutOuter(ViewBounds result, float x, float y, float width, float scale, boolean wideStroke, byte flags) {
        if (cornerTopRight != null) {
            if (cornerTopRight.getStyle() == 2) {
                float cw = cornerTopRight.measureWidth(scale);
                float ch = cornerTopRight.measureHeight(scale);

                float r = (x + width) * scale;
                float l = cw * bottomInset + r;
                if (rightSide != null) {
                    // A right line moves r outward by its length times (bottomInset + 1). Without
                    // one, wideStroke together with flag bit 1 pulls r back half a pixel.
                    r += rightSide.scaledLength(scale) * (bottomInset + 1);
                } else if (wideStroke && isFlagSet2(1)) {
                    r -= 0.5f;
                }
                float t = y * scale + ch * (leftInset + 1);
                float b = 0;

                result.setBounds(l, t, r, b);
                return result;
            }
        } else if ((flags & 2) > 0) {
            if (outerEdge != null && outerEdge == leftSide) {
                float oh = measureInnerEdge(scale);
                float ow = outerEdge.scaledLength(scale);

                float r = (x + width) * scale;
                // The length from measureInnerEdge is in unscaled units, so it is multiplied by
                // scale again here.
                float l = oh * scale * (bottomInset + 1) + r;
                float t = y * scale + ow * (leftInset + 1);
                float b = 0;

                result.setBounds(l, t, r + 0.5f, b);
                return result;
            }
        }
        return null;
    }
    
    /**
     * Handles the top left corner the way layoutOuter handles the top right one. The rectangle is
     * filled for a cornerTopLeft of style 3, or, with no corner, for the value-1 bit of flags when
     * upperEdge is identical to leftSide. Anything else returns null, and b is always 0.
     */
    public ViewBounds layoutInner(ViewBounds result, float startX, float space, float scale, boolean wideStroke, byte flags) {
        if (cornerTopLeft != null) {
            if (cornerTopLeft.getStyle() == 3) {
                float cw = cornerTopLeft.measureWidth(scale);
                float ch = cornerTopLeft.measureHeight(scale);

                // l starts past the top line by its length times (topInset + 1). Without a top
                // line, wideStroke with flag bit 0 adds half a pixel in net (-0.5 + 1).
                float l = topSide != null ? topSide.scaledLength(scale) * (topInset + 1) + startX * scale
                        : ((wideStroke && isFlagSet2(0)) ? startX * scale - 0.5f + 1 : startX * scale);
                float t = space * scale + ch;
                float r = startX * scale + cw * (topInset + 1);
                float b = 0;

                result.setBounds(l, t, r, b);
                return result;
            }
        } else if ((flags & 1) > 0) {
            if (upperEdge != null && upperEdge == leftSide) {
                // As in layoutOuter, this length is unscaled and is multiplied by scale before
                // use.
                float ow = measureLowerEdge(scale);
                float oh = upperEdge.scaledLength(scale);

                float l = startX * scale + ow * scale * topInset;
                float t = space * scale + oh;
                float r = startX * scale;
                float b = 0;

                result.setBounds(l, t, r, b);
                return result;
            }
        }
        return null;
    }
    
    /**
     * Resets the superclass state first, then clears both bit masks and every extra edge,
     * resetting each line before dropping it. enabledMask returns to 15, with all four low bits
     * set. Returning the box to the pool is the last step, so another thread cannot take it while
     * it still holds old edges. The caller must not use the box afterwards, since takeFromPool may
     * hand it out again.
     */
    @Override
    public void recycle() {
        super.recycle();
        flagMask = 0;
        hiddenMask = 0;
        
        if (startEdge != null) {
            startEdge.reset();
            startEdge = null;
        }
        
        if (endEdge != null) {
            endEdge.reset();
            endEdge = null;
        }
        
        if (centerEdge != null) {
            centerEdge.reset();
            centerEdge = null;
        }
        
        if (tailEdge != null) {
            tailEdge.reset();
            tailEdge = null;
        }
        
        if (upperEdge != null) {
            upperEdge.reset();
            upperEdge = null;
        }
        
        if (lowerEdge != null) {
            lowerEdge.reset();
            lowerEdge = null;
        }
        
        if (outerEdge != null) {
            outerEdge.reset();
            outerEdge = null;
        }
        
        if (innerEdge != null) {
            innerEdge.reset();
            innerEdge = null;
        }
        
        if (sideEdges != null) {
            // Each entry is reset and set to null before the array is dropped. setSideEdges stores
            // the caller's array, so that caller also sees the emptied entries.
            for(int i = 0, n = sideEdges.length; i < n; i++) {
                if (sideEdges[i] != null) {
                    sideEdges[i].reset();
                    sideEdges[i] = null;
                }
            }
        }
        sideEdges = null;

        forceDraw = false;
        bordered  = false;
        flagMask  = 0;
        inset     = false;

        enabledMask = 15;

        recycle(this);
    }
    
    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }
    
    /**
     * Sets or clears bit index of flagMask, the same operation as setSideEmpty. Only bits 0 to 3
     * are read by drawBorder and layoutBox. An index of 32 or more wraps around, because Java uses
     * only the low five bits of an int shift count.
     */
    public void setFlag2(int index, boolean value) {
        flagMask = value ? (1 << index) | flagMask : ~(1 << index) & flagMask;
    }
    
    /**
     * forceDraw is stored in a field because drawBorder reads the field, not a parameter. The
     * value stays set until the next paint or recycle().
     */
    public void paint(p canvas, float x, float y, float width, float height, float scale, ag clip, boolean forceDraw) {
        this.forceDraw = forceDraw;
        super.draw(canvas, x, y, width, height, scale, clip);
    }
    
    /**
     * Unlike setEdges, the single-side setters store the line without changing its direction.
     */
    @Override
    public void setRightSide(BorderLine side) {
        this.rightSide = side;
    }
    
    /**
     * se is drawn after the bottom side; ee only feeds measureEndEdge.
     */
    public void setStartEdges(BorderLine se, BorderLine ee) {
        this.startEdge = se;
        this.endEdge  = ee;
    }
    
    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }
    
    /**
     * Stores the array itself, so recycle() later resets and clears its entries.
     */
    public void setSideEdges(BorderLine[] sides) {
        this.sideEdges = sides;
    }
    
    /**
     * Marks side index as having no line of its own (0 left, 1 right, 2 top, 3 bottom, as the
     * table layout passes them); isFlagSet2 reads the mark back.
     */
    public void setSideEmpty(int index, boolean empty) {
        // choice: the empty marks are the flagMask bits that isFlagSet2 reads
        flagMask = empty ? (flagMask | (1 << index)) : (flagMask & ~(1 << index));
    }

    /** Shows or hides side index (same numbering as setSideEmpty). */
    public void setSideVisible(int index, boolean visible) {
        // A set bit means hidden, so a fresh or recycled box, with a mask of 0, shows every side.
        hiddenMask = visible ? (hiddenMask & ~(1 << index)) : (hiddenMask | (1 << index));
    }

    /**
     * Reads back the bit that setSideVisible writes: true when bit index of hiddenMask is clear.
     */
    public boolean isSideVisible(int index) {
        return ((hiddenMask >>> index) & 0x1) == 0;
    }

    /**
     * Reads bit index of flagMask as written by setFlag2 or setSideEmpty.
     */
    public boolean isFlagSet2(int index) {
        return ((flagMask >>> index) & 0x1) == 1;
    }

    /**
     * Returns the scaled x of the area past the leading line. With a top line, it takes the
     * integer part of top + (line length / scale) * topInset, multiplies by scale and adds the
     * line's scaled length. For example, top 10, scale 2, a line of 4 and topInset 0 give 20 + 4 =
     * 24. Without a top line it returns scale * top, plus half a pixel when wideStroke and flag
     * bit 0 are set.
     */
    public float measureLeft(float top, float scale, boolean wideStroke) {
        float width;
        if (topSide != null) {
            float size = topSide.scaledLength(scale);
            width = (int)(top + (size / scale) * topInset) * scale + size;
        } else {
            width = (wideStroke && isFlagSet2(0)) ? (scale * top - 0.5f + 1) : (scale * top);
        }
        return width;
    }
    
    /**
     * Empty, so calling reset keeps every line, flag and extra edge; clearing happens in
     * recycle().
     */
    @Override
    public void reset() {
    }
    
    /**
     * Draws the sides in a fixed order: leftSide (enabled by isFlagSet(2)), then bottomSide (3),
     * topSide (0) and rightSide (1). A present, enabled line is drawn. Otherwise, when forceDraw
     * and the matching flagMask bit are set, a one-pixel hairline is drawn with the canvas color
     * set to g.d; otherwise nothing is drawn. Where a corner object exists, its width or height
     * decides how far the neighbouring lines run, ahead of the neighbouring line's own length.
     */
    @Override
    protected void drawBorder(p canvas, float x, float y, float width, float height, float scale, ag clip) {
        // widths of -1 have not been measured yet
        boolean rightDrawn = false;
        // Filled only by the non-bordered bottom section and passed to drawCenterEdge; -1 makes
        // that helper measure it.
        float centerLen = -1.0f;
        // How far the right side runs past y + height. It stays 0 when neither a bottom-right
        // corner nor a suitable bottom line or centerEdge contributes.
        float bottomOffset = 0.0f;
        
        if (bordered) {
            // The same fixed overlap that layoutBox adds on sides without a line.
            float overlap = 0.6666768f;
            
            if (inset) {
                if (leftSide == null) {
                    y -= overlap;
                    height += overlap;
                }
                
                if (bottomSide == null)
                    height = overlap + height;
            }
            
            // These record that a hairline, not a real line, was drawn for that side. The
            // sideEdges rectangle then ignores that side's line width, and for the top side moves
            // in by exactly one pixel.
            boolean leftLine, bottomLine, topLine;
            // These cache each line's length divided by scale, with -1 meaning not yet computed.
            // Later sections fill them on demand and reuse them.
            float topSize, leftSize, rightSize, bottomSize;
            
            if (leftSide != null && isFlagSet(2)) {
                float hstart, hline, hend;
                
                if (cornerTopLeft != null) {
                    float size = cornerTopLeft.measureWidth(scale);
                    // A corner's width counts (topInset + 1) times, so with topInset 0 the line
                    // starts past the whole corner: a corner width of 6 at scale 2 gives hstart 3.
                    hstart  = size / scale * (topInset + 1);
                    topSize = -1.0f;
                } else if (topSide != null && topInset != 0) {
                    float size = topSide.scaledLength(scale);
                    topSize = size / scale;
                    hstart  = topInset * topSize;
                } else {
                    hstart  = 0;
                    topSize = -1.0f;
                }
                
                if (leftInset != 0) {
                    float size = leftSide.scaledLength(scale);
                    leftSize = size / scale;
                    hline    = leftInset * leftSize;
                } else {
                    hline    = 0;
                    leftSize = -1.0f;
                }
                
                if (cornerTopRight != null) {
                    float size = cornerTopRight.measureWidth(scale);
                    hend      = size / scale * bottomInset;
                    rightSize = -1.0f;
                } else if (rightSide != null && (bottomInset + 1) != 0) {
                    float size = rightSide.scaledLength(scale);
                    rightSize = size / scale;
                    hend      = (bottomInset + 1) * rightSize;
                } else {
                    hend      = 0;
                    rightSize = -1.0f;
                }

                // Runs from x + hstart, lowered by hline, for width - hstart + hend: width 100,
                // hstart 3 and hend 2 give 99.
                leftSide.drawWithDirection(canvas, x + hstart, y + hline, width - hstart + hend, height, scale, clip, 0);
                
                leftLine = false;
            } else if (forceDraw && isFlagSet2(2)) {
                float hstart, hline, hend;
                
                if (topSide != null) {
                    float size = topSide.scaledLength(scale);
                    topSize = size / scale;
                    hstart  = (topInset + 1) * topSize;
                } else {
                    hstart  = 0;
                    topSize = -1.0f;
                }
                
                if (rightSide != null) {
                    float size = rightSide.scaledLength(scale);
                    rightSize = size / scale;
                    hend      = bottomInset * rightSize;
                } else {
                    hend      = 0;
                    rightSize = -1.0f;
                }
                
                if (leftInset != 0) {
                    hline = 1.0f / scale * leftInset;
                } else {
                    hline = 0;
                }
                
                int ex = (int)((width + x + hend) * scale);
                // The hairline works in whole pixels. When nothing extends it (hend 0), its end
                // loses one pixel: x 10, width 100 and scale 2 end it at 219 instead of 220.
                if (hend == 0)
                    ex--;

                int ly = (int)((y + hline) * scale);
                
                g color = canvas.getColor();
                // The previous color is saved and restored around the hairline, so later drawing
                // keeps the caller's color.
                canvas.setColor(g.d);
                canvas.drawLine((int)((x + hstart) * scale), ly, ex, ly);
                canvas.setColor(color);
                
                leftSize = -1.0f;
                leftLine = true;
            } else {
                topSize   = -1.0f;
                leftSize  = -1.0f;
                rightSize = -1.0f;
                leftLine  = false;
            }

            if (bottomSide != null && isFlagSet(3)) {
                float hstart, hline, hend;
                
                if (cornerBottomLeft != null) {
                    float size = cornerBottomLeft.measureWidth(scale);
                    hstart = size / scale * (topInset + 1);
                } else if (topInset != 0 && topSide != null) {
                    // Reuses topSize when the left section already computed it.
                    if (topSize == -1.0f) {
                        float size = topSide.scaledLength(scale);
                        topSize = size / scale;
                    }
                    hstart = topInset * topSize;
                } else {
                    hstart = 0;
                }
                
                float size = bottomSide.scaledLength(scale);
                bottomSize = size / scale;
                hline      = rightInset * bottomSize;
                
                if (cornerBottomRight != null) {
                    size = cornerBottomRight.measureWidth(scale);
                    hend = size / scale * bottomInset;
                } else if ((bottomInset + 1) == 0 || rightSide == null) {
                    hend = 0;
                } else {
                    if (rightSize == -1.0f) {
                        float size2 = rightSide.scaledLength(scale);
                        rightSize = size2 / scale;
                    }
                    float size2 = rightSide.scaledLength(scale);
                    hend = size2 / scale * (bottomInset + 1);
                }
                
                bottomSide.drawWithDirection(canvas, x + hstart, y + height + hline, width - hstart + hend, height, scale, clip, 0);
                
                bottomLine = false;
            } else if (forceDraw && isFlagSet2(3)) {
                float hstart, hline, hend;
                
                if (topSide != null) {
                    if (topSize == -1.0f) {
                        float size = topSide.scaledLength(scale);
                        topSize = size / scale;
                    }
                    hstart = (topInset + 1) * topSize;
                } else {
                    hstart = 0;
                }
                
                if (rightSide != null) {
                    if (rightSize == -1.0f) {
                        float size = rightSide.scaledLength(scale);
                        rightSize = size / scale;
                    }
                    hend = bottomInset * rightSize;
                } else {
                    hend = 0;
                }
                
                // rightInset counts whole pixels here, converted to unscaled units by dividing by
                // scale.
                hline = 1.0f / scale * rightInset;

                float ex = (width + x + hend) * scale;
                if (hend == 0)
                    ex--;

                // Truncated to a whole pixel row, so the hairline lands on one row.
                int ly = (int)((y + height + hline) * scale);

                g color = canvas.getColor();
                canvas.setColor(g.d);
                canvas.drawLine((int)((x + hstart) * scale), ly, (int) ex, ly);
                canvas.setColor(color);
                
                bottomSize = -1.0f;
                bottomLine = true;
            } else {
                bottomSize = -1.0f;
                bottomLine = false;
            }
            
            // The top line is drawn with direction 1, at x shifted by topInset line widths. It
            // starts below the left line or corner and runs past y + height by the bottom line's
            // rightInset share.
            if (topSide != null && isFlagSet(0)) {
                float hstart, hline, hend;
                
                if (topInset == 0) {
                    hline = 0;
                } else {
                    if (topSize == -1.0f) {
                        float size = topSide.scaledLength(scale);
                        topSize = size / scale;
                    }
                    hline = topInset * topSize;
                }
                
                if (cornerTopLeft != null) {
                    float size = cornerTopLeft.measureHeight(scale);
                    hstart = size / scale * (leftInset + 1);
                } else if (leftSide != null) {
                    if (leftSize == -1.0f) {
                        float size1 = leftSide.scaledLength(scale);
                        leftSize = size1 / scale;
                    }
                    hstart = (leftInset + 1) * leftSize;
                } else {
                    hstart = 0;
                }
                
                if (cornerBottomLeft != null) {
                    float size = cornerBottomLeft.measureHeight(scale);
                    hend = size / scale * rightInset;
                } else if (bottomSide != null) {
                    if (bottomSize == -1.0f) {
                        float size1 = bottomSide.scaledLength(scale);
                        bottomSize = size1 / scale;
                    }
                    hend = rightInset * bottomSize;
                } else {
                    hend = 0;
                }
                
                // The run is height - hstart + hend, so the line does not overlap the left line's
                // area.
                topSide.drawWithDirection(canvas, x + hline, y + hstart, width, height - hstart + hend, scale, clip, 1);
                
                topLine = false;
            } else if (forceDraw && isFlagSet2(0)) {
                float hstart, hline, hend;

                hline = 1.0f / scale * topInset;

                if (leftSide != null) {
                    if (leftSize == -1.0f) {
                        float size = leftSide.scaledLength(scale);
                        leftSize = size / scale;
                    }
                    hstart = (leftInset + 1) * leftSize;
                } else {
                    hstart = 0;
                }
                
                if (bottomSide != null) {
                    if (bottomSize == -1.0f) {
                        float size = bottomSide.scaledLength(scale);
                        bottomSize = size / scale;
                    }
                    hend = rightInset * bottomSize;
                } else {
                    hend = 0;
                }
                
                int x2 = (int)((x + hline) * scale);
                // y1 stops one pixel short of the scaled bottom so the hairline stays inside the
                // box.
                int y1 = (int)((y + height + hend) * scale) - 1;
                
                g color = canvas.getColor();
                canvas.setColor(g.d);
                canvas.drawLine(x2, (int)((y + hstart) * scale), x2, y1);
                canvas.setColor(color);

                topLine = true;
            } else {
                topLine = false;
            }
            
            // The real right line does not set rightDrawn; only the hairline below does. So a real
            // right line still shrinks the sideEdges rectangle by its width, while a hairline
            // leaves the bound at x + width.
            if (rightSide != null && isFlagSet(1)) {
                float hstart, hline;
                
                float size = rightSide.scaledLength(scale);
                hline = size / scale * bottomInset;
                
                if (cornerTopRight != null) {
                    float size1 = cornerTopRight.measureHeight(scale);
                    hstart = size1 / scale * (leftInset + 1);
                } else if (leftSide != null) {
                    if (leftSize == -1.0f) {
                        float size1 = leftSide.scaledLength(scale);
                        leftSize = size1 / scale;
                    }
                    hstart = (leftInset + 1) * leftSize;
                } else {
                    hstart = 0;
                }
                
                if (cornerBottomRight != null) {
                    float size1 = cornerBottomRight.measureHeight(scale);
                    bottomOffset = size1 / scale * rightInset;
                } else if (bottomSide != null) {
                    if (bottomSize == -1.0f) {
                        float size1 = bottomSide.scaledLength(scale);
                        bottomSize = size1 / scale;
                    }
                    bottomOffset = bottomSize * rightInset;
                }
                
                // Placed at x + width, shifted by bottomInset line widths.
                rightSide.drawWithDirection(canvas, x + width + hline, y + hstart, width, height - hstart + bottomOffset, scale, clip, 1);
            } else if (forceDraw && isFlagSet2(1)) {
                float hstart;
                float hline = 1.0f / scale * bottomInset;
                
                if (leftSide != null) {
                    if (leftSize == -1.0f) {
                        float size = leftSide.scaledLength(scale);
                        leftSize = size / scale;
                    }
                    hstart = (leftInset + 1) * leftSize;
                } else {
                    hstart = 0;
                }
                
                if (bottomSide != null) {
                    if (bottomSize == -1.0f) {
                        float size = bottomSide.scaledLength(scale);
                        bottomSize = size / scale;
                    }
                    bottomOffset = bottomSize * rightInset;
                }
                
                int x2 = (int)((x + width + hline) * scale);
                int y1 = (int)((y + height + bottomOffset) * scale) - 1;

                g color = canvas.getColor();
                canvas.setColor(g.d);
                canvas.drawLine(x2, (int)((y + hstart) * scale), x2, y1);
                canvas.setColor(color);

                rightDrawn = true;
            }

            // Builds the sideEdges rectangle in pixels from the area inside the drawn lines,
            // reusing cached sizes or measuring any still at -1. x 10, scale 2 and an uncached top
            // line of scaled length 4 give left = (10 + 2) * 2 = 24.
            if (sideEdges != null) {
                float left = topLine ? x * scale + 1
                        : topSide == null ? x * scale
                        : (x + (topSize == -1.0f ? topSide.scaledLength(scale) / scale : topSize)) * scale;
                float right = (!rightDrawn && rightSide != null
                        ? x + width - (rightSize == -1.0f ? rightSide.scaledLength(scale) / scale : rightSize)
                        : x + width) * scale;
                float top = !leftLine && leftSide != null
                        ? (y + (leftSize == -1.0f ? leftSide.scaledLength(scale) / scale : leftSize)) * scale
                        : y * scale;
                // bottom stays in unscaled units here and is multiplied by scale in the call
                // below.
                float bottom = !bottomLine && bottomSide != null
                        ? y + height - (bottomSize == -1.0f ? bottomSide.scaledLength(scale) / scale : bottomSize)
                        : y + height;
                
                int sideLeft = (int) left;
                int sideTop  = (int) top;
                
                // Width and height are differences of the truncated pixel bounds, so rounding
                // never makes them disagree with the bounds.
                drawSideEdges(sideLeft, sideTop, (int) right - sideLeft, (int)(bottom * scale) - sideTop, clip, canvas, scale);
            }
        } else {
        	// The non-bordered path also draws the extra edges: upperEdge after the left section,
        	// startEdge after the bottom section, and outerEdge and centerEdge after the right
        	// section. upperLen, outerLen, startLen and centerLen carry lengths already measured
        	// into those helpers, with -1 telling them to measure.
        	float upperLen, outerLen;
        	
            // Here the enable test isFlagSet(2) comes first and the test for a line comes inside
            // it; a disabled side leaves both lengths at -1.
            if (isFlagSet(2)) {
                if (leftSide != null) {
                    float hstart, hline, hend;
                	
                    if (cornerTopLeft != null) {
                        float size = cornerTopLeft.measureWidth(scale);
                        hstart   = size / scale * (topInset + 1);
                        upperLen = -1.0f;
                    } else if (upperEdge != null) {
                        upperLen = measureLowerEdge(scale);
                        hstart   = (topInset + 1) * upperLen;
                    } else {
                        hstart   = 0;
                        upperLen = -1.0f;
                    }
                    
                    hline = leftSide.scaledLength(scale) / scale * leftInset;
                    
                    if (cornerTopRight != null) {
                        hend     = cornerTopRight.measureWidth(scale) / scale * bottomInset;
                        outerLen = -1.0f;
                    } else if (outerEdge != null) {
                        outerLen = measureInnerEdge(scale);
                        hend     = bottomInset * outerLen;
                    } else {
                        // With neither a corner nor an outer edge, the run still extends by
                        // bottomInset pixels of 1/scale each.
                        hend     = bottomInset * 1.0f / scale;
                        outerLen = -1.0f;
                    }

                    leftSide.drawWithDirection(canvas, x + hstart, y + hline, width - hstart + hend, height, scale, clip, 0);
                } else if (forceDraw && isFlagSet2(2)) {
                    float hstart, hline, hend;
                    
                    if (cornerTopLeft != null) {
                        float size = cornerTopLeft.measureWidth(scale);
                        hstart   = size / scale * (topInset + 1);
                        upperLen = -1.0f;
                    } else if (upperEdge != null) {
                        upperLen = measureLowerEdge(scale);
                        hstart   = (topInset + 1) * upperLen;
                    } else {
                        hstart   = 0;
                        upperLen = -1.0f;
                    }
                    hline = 1.0f / scale * leftInset;
                    
                    if (cornerTopRight != null) {
                        hend     = cornerTopRight.measureWidth(scale) / scale * bottomInset;
                        outerLen = -1.0f;
                    } else if (outerEdge != null) {
                        outerLen = measureInnerEdge(scale);
                        hend     = bottomInset * outerLen;
                    } else {
                        hend     = 0;
                        outerLen = -1.0f;
                    }
                    
                    g color = canvas.getColor();
                    canvas.setColor(g.d);
                    int ly = (int)((y + hline) * scale);
                    // A hairline with no start offset begins half a pixel earlier, and one with no
                    // end extension ends one pixel earlier; both shifts apply before truncation.
                    canvas.drawLine((int)((x + hstart) * scale - (hstart == 0 ? 0.5f : 0.0f)), ly,
                            (int)((x + width + hend) * scale - (hend == 0 ? 1.0f : 0.0f)), ly);
                    canvas.setColor(color);
                } else {
                    upperLen = -1.0f;
                    outerLen = -1.0f;
                }
            } else {
                upperLen = -1.0f;
                outerLen = -1.0f;
            }
            
            // Here upperEdge's length sets how far below the box top the top line starts.
            // startEdge's length times rightInset sets how far past the bottom it runs, unless
            // corner objects take over.
            if (isFlagSet(0)) {
            	float hstart, hline, hend;
            	
            	if (topSide != null) {
                    hline = topSide.scaledLength(scale) / scale * topInset;
                    
                    if (cornerTopLeft != null) {
                    	float size1 = cornerTopLeft.measureHeight(scale);
                        hstart = size1 / scale * (leftInset + 1);
                    } else {
                        if (upperEdge == null)
                            hstart = 0.0f;
                        else
                        	hstart = upperEdge.scaledLength(scale) / scale * (leftInset + 1);
                    }
                    
                    if (cornerBottomLeft != null)
                        hend = cornerBottomLeft.measureHeight(scale) / scale * rightInset;
                    else {
                        if (startEdge == null || rightInset == 0) {
                            hend = 0.0f;
                        } else {
                            hend = startEdge.scaledLength(scale) / scale * rightInset;
                        }
                    }
                    
                    topSide.drawWithDirection(canvas, x + hline, y + hstart, width, height - hstart + hend, scale, clip, 1);
		        } else if (forceDraw && isFlagSet2(0)) {
		        	// hline is topInset whole pixels, added after scaling when lx is computed.
		        	hline = topInset * 1.0f;
                    
                    if (cornerTopLeft != null) {
                    	float size1 = cornerTopLeft.measureHeight(scale);
                        hstart = size1 / scale * (leftInset + 1);
                    } else {
                        if (upperEdge == null)
                            hstart = 0.0f;
                        else {
                        	float size1 = upperEdge.scaledLength(scale);
                            hstart = size1 / scale * (leftInset + 1);
                        }
                    }
                    
                    if (cornerBottomLeft != null) {
                    	float size1 = cornerBottomLeft.measureHeight(scale);
                        hend = size1 / scale * rightInset;
                    } else {
                        if (startEdge == null || rightInset == 0)
                            hend = 0.0f;
                        else
                        	hend = startEdge.scaledLength(scale) / scale * rightInset;
                    }
                    
                    g color = canvas.getColor();
                    canvas.setColor(g.d);
                    int lx = (int)(x * scale + hline);
                    canvas.drawLine(lx, (int)((y + hstart) * scale), lx, (int)((y + height + hend) * scale) - 1);
                    canvas.setColor(color);
		        }
            }
            
            // upperEdge is drawn whenever it is set, whatever the flags and whether or not the
            // left section drew anything.
            if (upperEdge != null) {
                drawUpperEdge(upperLen, scale, canvas, x, y, height, clip);
            }

            // bottomY moves down by hline when the bottom is drawn, so startEdge lines up with the
            // bottom line.
            float bottomY = y + height;
            float startLen;
            boolean bottomDrawn;
            if (isFlagSet(3)) {
            	float hstart, hline, hend;
            	
                if (bottomSide != null) {
                    if (cornerBottomLeft != null) {
                        float size = cornerBottomLeft.measureWidth(scale);
                        hstart   = size / scale * (topInset + 1);
                        startLen = -1.0f;
                    } else if (startEdge != null) {
                        startLen = measureEndEdge(scale);
                        hstart   = (topInset + 1) * startLen;
                    } else {
                        hstart   = 0;
                        startLen = -1.0f;
                    }
                    
                    hline = bottomSide.scaledLength(scale) / scale * rightInset;
                    
                    if (cornerBottomRight != null) {
                        hend = cornerBottomRight.measureWidth(scale) / scale * bottomInset;
                    } else if (centerEdge != null) {
                        centerLen = measureTailEdge(scale);
                        hend      = bottomInset * centerLen;
                    } else {
                        hend = 0;
                    }
                    
                    bottomY += hline;
                    bottomSide.drawWithDirection(canvas, x + hstart, bottomY, width - hstart + hend, height, scale, clip, 0);
                    
                    bottomDrawn = true;
                } else if (forceDraw && isFlagSet2(3)) {
                    if (cornerBottomLeft != null) {
                        float size = cornerBottomLeft.measureWidth(scale);
                        hstart   = size / scale * (topInset + 1);
                        startLen = -1.0f;
                    } else if (startEdge != null) {
                        startLen = measureEndEdge(scale);
                        hstart   = (topInset + 1) * startLen;
                    } else {
                        hstart   = 0;
                        startLen = -1.0f;
                    }
                    
                    hline = 1.0f / scale * rightInset;
                    
                    if (cornerBottomRight != null) {
                        hend = cornerBottomRight.measureWidth(scale) / scale * bottomInset;
                    } else if (centerEdge != null) {
                        centerLen = measureTailEdge(scale);
                        hend      = bottomInset * centerLen;
                    } else {
                        hend = 0;
                    }
                    
                    bottomY += hline;
                    
                    g color = canvas.getColor();
                    canvas.setColor(g.d);
                    float ly = (y + hline + height) * scale;
                    // Both endpoints sit one pixel above the scaled bottom position so the
                    // hairline stays inside the box.
                    canvas.drawLine((int)((x + hstart) * scale - (hstart == 0 ? 0.5f : 0.0f)), (int)(ly - 1.0f),
                            (int)((x + width + hend) * scale - 0.0f), (int) ly - 1);
                    canvas.setColor(color);

                    bottomDrawn = true;
                } else {
                    bottomDrawn = false;
                    startLen    = -1.0f;
                }
            } else {
                bottomDrawn = false;
                startLen    = -1.0f;
            }
            
            // startEdge is drawn only after a drawn bottom line or hairline.
            if (bottomDrawn && startEdge != null) {
                drawStartEdge(startLen, scale, x, bottomY, height, clip, canvas);
            }
            
            if (isFlagSet(1)) {
                float hstart;
                
                if (rightSide != null) {
                    float hline = rightSide.scaledLength(scale) / scale * bottomInset;
                    
                    if (cornerTopRight != null) {
                        float size1 = cornerTopRight.measureHeight(scale);
                        hstart = size1 / scale * (leftInset + 1);
                    } else {
                        if (outerEdge == null)
                            hstart = 0.0f;
                        else {
                        	float size1 = outerEdge.scaledLength(scale);
                            hstart = size1 / scale * (leftInset + 1);
                        }
                    }
                    
                    // bottomOffset grows only when a bottom-right corner, or a centerEdge with a
                    // nonzero rightInset, is present; otherwise it keeps its initial 0.
                    if (cornerBottomRight != null) {
                        bottomOffset = cornerBottomRight.measureHeight(scale) / scale * rightInset;
                    } else if (centerEdge != null && rightInset != 0) {
                        bottomOffset = centerEdge.scaledLength(scale) / scale * rightInset;
                    }

                    rightSide.drawWithDirection(canvas, x + width + hline, y + hstart, width, height - hstart + bottomOffset, scale, clip, 1);

                    rightDrawn = true;
                } else if (forceDraw && isFlagSet2(1)) {
                    if (cornerTopRight != null) {
                    	float size1 = cornerTopRight.measureHeight(scale);
                        hstart = size1 / scale * (leftInset + 1);
                    } else {
                        if (outerEdge == null)
                            hstart = 0.0f;
                        else {
                        	float size1 = outerEdge.scaledLength(scale);
                            hstart = size1 / scale * (leftInset + 1);
                        }
                    }
                    
                    if (cornerBottomRight != null) {
                        bottomOffset = cornerBottomRight.measureHeight(scale) / scale * rightInset;
                    } else if (centerEdge != null && rightInset != 0) {
                        bottomOffset = centerEdge.scaledLength(scale) / scale * rightInset;
                    }
                    
                    g color = canvas.getColor();
                    canvas.setColor(g.d);
                    // The hairline sits half a pixel left of the scaled right edge before
                    // truncation, keeping it inside the box.
                    int lx = (int)((x + width) * scale - 0.5f);
                    canvas.drawLine(lx, (int)((y + hstart) * scale), lx, (int)((y + bottomOffset + height) * scale) - 1);
                    canvas.setColor(color);

                    rightDrawn = true;
                }
            }

            // outerEdge and centerEdge attach to the right side, so they are drawn only after it
            // has been drawn.
            if (rightDrawn) {
                if (outerEdge != null) {
                    drawOuterEdge(outerLen, scale, x, y, width, height, clip, canvas);
                }

                if (centerEdge != null) {
                    drawCenterEdge(centerLen, scale, x, y, width, height, clip, canvas);
                }
            }
        }
    }
    
    @Override
    public void setLeftSide(BorderLine side) {
        this.leftSide = side;
    }
    
    public void setCenterEdges(BorderLine ce, BorderLine te) {
        this.centerEdge = ce;
        this.tailEdge  = te;
    }
    
    /**
     * Assigns the four sides and gives left and bottom direction 0, top and right direction 1, the
     * same directions drawBorder passes for them. Null sides are stored as null. It then applies
     * solid through the superclass.
     */
    void setEdges(BorderLine up, BorderLine left, BorderLine right, BorderLine bottom, boolean solid) {
        leftSide = left;
        if (leftSide != null)
            leftSide.setDirection(0);
        
        topSide = up;
        if (topSide != null)
            topSide.setDirection(1);
        
        bottomSide = bottom;
        if (bottomSide != null)
            bottomSide.setDirection(0);
        
        rightSide = right;
        if (rightSide != null)
            rightSide.setDirection(1);
        
        setSolid(solid);
    }
    
    public void setInset(boolean inset) {
        this.inset = inset;
    }
    
    @Override
    public void setTopSide(BorderLine side) {
        this.topSide = side;
    }
    
    /**
     * ue is drawn; le only feeds measureLowerEdge. layoutInner compares ue with leftSide by
     * identity.
     */
    public void setUpperEdges(BorderLine ue, BorderLine le) {
        this.upperEdge = ue;
        this.lowerEdge = le;
    }
    
    public float getSpacing() {
        return spacing;
    }
    
    @Override
    public void setBottomSide(BorderLine side) {
        this.bottomSide = side;
    }
    
    /**
     * oe is drawn; ie only feeds measureInnerEdge. layoutOuter compares oe with leftSide by
     * identity.
     */
    public void setOuterEdges(BorderLine oe, BorderLine ie) {
        this.outerEdge = oe;
        this.innerEdge = ie;
    }


    /** Same as setInsets: the order is left, bottom, right, top, each in multiples of its line's width. */
    public void setOffsets(float left, float bottom, float right, float top) {
        setInsets(left, bottom, right, top);
    }

    /** The box's own width, as given through setSpacing when the layout splits a row into boxes. */
    public float getWidth() {
        return spacing;
    }

    /** Draws the box like paint; forceDraw draws the fallback hairlines where a side has none. */
    public void drawBorder(p canvas, float x, float y, float width, float height, float scale, ag clip, boolean forceDraw) {
        paint(canvas, x, y, width, height, scale, clip, forceDraw);
    }

    /**
     * getTop and getTopLine return the same field, as do getBottom and getBottomLine.
     */
    public BorderLine getTop() {
        return topSide;
    }

    public BorderLine getLeft() {
        return leftSide;
    }

    public BorderLine getRight() {
        return rightSide;
    }

    public BorderLine getBottom() {
        return bottomSide;
    }

    public BorderLine getTopLine() {
        return topSide;
    }

    public BorderLine getBottomLine() {
        return bottomSide;
    }

    /**
     * Reports 0 for a missing side, so the width getters need no null check from their callers.
     */
    private static float widthOf(BorderLine line) {
        return line != null ? line.getWidth() : 0;
    }

    public float getTopWidth() {
        return widthOf(topSide);
    }

    public float getBottomWidth() {
        return widthOf(bottomSide);
    }

    public float getLeftWidth() {
        return widthOf(leftSide);
    }

    public float getRightWidth() {
        return widthOf(rightSide);
    }

    /**
     * The width of the line at the start of the box: drawBorder draws topSide upright at x (flag
     * 0), so it is the leading line.
     */
    public float getLeadingWidth() {
        return widthOf(topSide);
    }

    /** The width of the line at the end of the box: rightSide, drawn upright at x + width (flag 1). */
    public float getTrailingWidth() {
        return widthOf(rightSide);
    }
}
