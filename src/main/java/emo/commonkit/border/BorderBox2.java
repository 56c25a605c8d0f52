/*
 * Holds up to four border lines, four corner painters, four inset multipliers and two sets of
 * bits, and paints them around a rectangle at a zoom factor. draw saves the graphics color, paints
 * the enabled sides through drawBorder, paints the corners over them through drawCorners, and then
 * restores the color. Each side or corner is painted only when the enabledMask bits it tests are
 * set. The flags byte adds filled strips beside the bottom and right lines. The side setters also
 * give each line a direction (0 for left and bottom, 1 for top and right), and recycle or reset
 * return the box to an empty state for reuse.
 */
package emo.commonkit.border;

import com.android.a.a.ag;
import com.android.a.a.p;

public class BorderBox2 implements Recyclable, Cloneable {

	/**
	 * Any side may be null; every drawing step tests for null before touching a side.
	 */
	protected BorderLine leftSide;
    protected BorderLine topSide;
    protected BorderLine bottomSide;
    protected BorderLine rightSide;
    
    /**
     * These are multipliers, not lengths: drawing multiplies each one by a line's or corner's
     * zoomed size divided by zoom, so an inset of 1 on a line measuring 1 at zoom 2 shifts it by
     * 0.5. drawBorder and drawCorners decide which inset feeds which offset, for example the top
     * corners' vertical offset reads leftInset.
     */
    protected float leftInset;
    protected float topInset;
    protected float rightInset;
    protected float bottomInset;
    
    /**
     * Bit 1 adds a filled strip outside the bottom line and bit 2 adds one outside the right line;
     * setSolid sets both bits (3) or clears the byte.
     */
    protected byte flags; //双线标识
    /**
     * One bit per side gates drawing. setSideFlags maps left to bit 0, right to 1, top to 2 and
     * bottom to 3. All four bits start set.
     */
    protected int enabledMask = 0xF;
    
    
    /**
     * Optional corner painters. Each is drawn only when both bits drawCorners tests for it are
     * set. Each also shifts the start or length of side lines in drawBorder.
     */
    protected BorderPainter cornerTopLeft;
    protected BorderPainter cornerTopRight;
    protected BorderPainter cornerBottomLeft;
    protected BorderPainter cornerBottomRight;
    
    
    
    // ////////////////////////////////////////////////////////////////
    // /////////////////////// Constructors ///////////////////////////
    // ////////////////////////////////////////////////////////////////
	public BorderBox2(){
		
	}
	
	/**
	 * The parameter order is top, left, right, bottom. Null sides are allowed and stay null.
	 * setSolid then either sets both strip bits or clears the flags.
	 */
	public BorderBox2(BorderLine top, BorderLine left, BorderLine right, BorderLine bottom, boolean solid) {
		this.leftSide = left;
        if(left != null) left.setDirection(0);
        this.topSide = top;
        if(top != null) top.setDirection(1);
        this.bottomSide = bottom;
        if(bottom != null) bottom.setDirection(0);
        this.rightSide = right;
        if(right != null) right.setDirection(1);
        setSolid(solid);
    }
	
	
	/**
	 * Both edges are scaled before truncation and the size is taken as their difference, so
	 * neighbouring fills meet. For rx 1.3, width 2.3 and zoom 2, ax is 2 and xw is (int)7.2 = 7,
	 * giving 5 pixels, where truncating width*zoom alone would give 4. The fill color stays set on
	 * g until draw restores the caller's color.
	 */
	private void fillBox(p g, float rx, float ty, float width, float height, float zoom) {
            g.setColor(com.android.a.a.g.j);
            int ax = (int)(rx * zoom);
            int ay = (int)(ty * zoom);
            int xw = (int)(rx * zoom + width * zoom);
            int yh = ((int)(ty * zoom + height * zoom));
            g.fillRect(ax, ay, xw - ax, yh - ay);
    }
	
	@Override
	public void recycle() {//null out the references
		//把每個角和邊緣都回收
        if (leftSide != null) {
        	leftSide.reset();
        	leftSide = null;
        }

        if (topSide != null) {
        	topSide.reset();
        	topSide = null;
        }

        if (bottomSide != null) {
        	bottomSide.reset();
        	bottomSide = null;
        }

        if (rightSide != null) {
        	rightSide.reset();
        	rightSide = null;
        }

        if (cornerTopLeft != null) {
        	cornerTopLeft.reset();
        	cornerTopLeft = null;
        }

        if (cornerTopRight != null) {
        	cornerTopRight.reset();
        	cornerTopRight = null;
        }

        if (cornerBottomLeft != null) {
        	cornerBottomLeft.reset();
        	cornerBottomLeft = null;
        }

        if (cornerBottomRight != null) {
        	cornerBottomRight.reset();
        	cornerBottomRight = null;
        }

        // flags and enabledMask keep their values here; only reset restores them.
        leftInset   = 0;
        topInset    = 0;
        rightInset  = 0;
        bottomInset = 0;
	}

	/**
	 * The argument order is left, bottom, right, top, which differs from the constructor and
	 * setSides, so callers must match it.
	 */
	public void setInsets(float left, float bottom, float right, float top) {
		leftInset   = left;
        bottomInset = bottom;
        rightInset  = right;
        topInset    = top;
	}
	
	//畫四個角
	protected void drawCorners(p g, float rx, float by, float width, float height, float zoom) {

        // Each corner is painted only if its painter exists and both of its tested bits are set:
        // top-right 2 and 1, bottom-right 1 and 3, bottom-left 0 and 3, top-left 0 and 2. Its
        // anchor is the matching box corner shifted by its own size over zoom times an inset. The
        // right corners' x uses bottomInset and the left corners' x uses topInset. The top
        // corners' y uses leftInset and the bottom corners' y uses rightInset.
        if (cornerTopRight != null && isFlagSet(2) && isFlagSet(1)) {
            // For a corner measuring 6 at zoom 2 with bottomInset 1, xOffset is 3; an inset of 0
            // puts the corner exactly at rx + width.
            float xOffset = (cornerTopRight.measureWidth(zoom) / zoom) * bottomInset;
            float yOffset = (cornerTopRight.measureHeight(zoom) / zoom) * leftInset;
            cornerTopRight.draw(g, rx + width + xOffset, by + yOffset, zoom);
        }

        if (cornerBottomRight != null && isFlagSet(1) && isFlagSet(3)) {
            float xOffset = (cornerBottomRight.measureWidth(zoom) / zoom) * bottomInset;
            float yOffset = (cornerBottomRight.measureHeight(zoom) / zoom) * rightInset;
            cornerBottomRight.draw(g, rx + width + xOffset, by + height + yOffset,  zoom);
        }

        if (cornerBottomLeft != null && isFlagSet(0) && isFlagSet(3)) {
            float xOffset = (cornerBottomLeft.measureWidth(zoom) / zoom) * topInset;
            float yOffset = (cornerBottomLeft.measureHeight(zoom) / zoom) * rightInset;
            cornerBottomLeft.draw(g, rx + xOffset, by + height + yOffset, zoom);
        }

        if (cornerTopLeft != null && isFlagSet(0) && isFlagSet(2)) {
            float xOffset = (cornerTopLeft.measureWidth(zoom) / zoom) * topInset;
            float yOffset = (cornerTopLeft.measureHeight(zoom) / zoom) * leftInset;
            cornerTopLeft.draw(g, rx + xOffset, by + yOffset, zoom);
        }
    }
	
	
	/**
	 * 繪制容器邊框
	 * @param rx 容器的左坐標
	 * @param by 容器的上坐標
	 * @param lx 容器的寬度
	 * @param ty 容器的高度
	 * @param zoom 縮放齡
	 */
    public void draw(p g, float rx, float by, float lx, float ty, float zoom, ag bounds) {
        // Sides are drawn first so that the corners paint over the line ends. The saved color is
        // put back because fillBox replaces it.
        com.android.a.a.g oldColor = g.getColor();
        drawBorder(g, rx, by, lx, ty, zoom,bounds);
        drawCorners(g, rx, by, lx, ty, zoom);
        g.setColor(oldColor);
    }

	public void setCornerTopLeft(BorderPainter borderpainter) {
		cornerTopLeft = borderpainter;
	}

	/**
	 * The argument order is clockwise from top-left: top-left, top-right, bottom-right,
	 * bottom-left. A null is stored and simply skips that corner.
	 */
	public void setCorners(BorderPainter tl, BorderPainter tr, BorderPainter br, BorderPainter bl) {
		this.cornerTopLeft = tl;
        this.cornerTopRight = tr;
        this.cornerBottomLeft = bl;
        this.cornerBottomRight = br;
	}

	/**
	 * The right line gets direction 1, the same as the top line; passing null removes the side.
	 */
	public void setRightSide(BorderLine borderline) {
		rightSide = borderline;
        if (borderline != null) {
            borderline.setDirection(1);
        }
	}


	/**
	 * The order here is left, right, bottom, top; directions match the constructor.
	 */
	public void setSides(BorderLine left, BorderLine right, BorderLine bottom, BorderLine top) {
		this.leftSide = left;
        this.topSide = top;
        this.bottomSide = bottom;
        this.rightSide = right;
        if (left != null) {
            left.setDirection(0);
        }
        if (top != null) {
            top.setDirection(1);
        }
        if (bottom != null) {
            bottom.setDirection(0);
        }
        if (right != null) {
            right.setDirection(1);
        }
	}

	/**
	 * These are the enabledMask bit positions that drawBorder and drawCorners test.
	 */
	public void setSideFlags(boolean left, boolean top, boolean right, boolean bottom) {
		setFlag(0, left);
        setFlag(2, top);
        setFlag(1, right);
        setFlag(3, bottom);
	}

	/**
	 * 重置该类，将所有属性还原为初始状态。
	 */
	public void reset() {
		// Unlike recycle, this drops the references without calling reset on the lines and
		// painters. It also restores flags to 0 and sets all four enabledMask bits again.
		flags        = 0;
        leftSide     = null;
        topSide      = null;
        bottomSide   = null;
        rightSide    = null;
        cornerTopLeft     = null;
        cornerTopRight    = null;
        cornerBottomLeft  = null;
        cornerBottomRight = null;
        leftInset    = 0;
        topInset     = 0;
        rightInset   = 0;
        bottomInset  = 0;
        enabledMask  = 0xF;
	}

	/**
	 * b is a bit index; for example setFlag(3, false) turns 0xF into 0x7. Java uses only the low
	 * five bits of a shift count, so any int is accepted.
	 */
	public void setFlag(int b, boolean value) {
		if (value) {
            enabledMask = enabledMask | 1 << b;
        } else {
            enabledMask = enabledMask & ~(1 << b);
        }
	}
	
	/**
	 * Each side is drawn only when present and its tested bit is set: left line bit 2, top line
	 * bit 0, bottom line bit 3, right line bit 1. Start points and lengths are moved by the
	 * neighbouring corner or line sizes through topVector, leftVector and rightVector, so a side
	 * fits between its corners. x and y are reused as scratch values from step to step.
	 */
	protected void drawBorder(p g, float rx, float by, float width, float height, float zoom, ag bounds) {
		float x;
	    float y;
        if (leftSide != null && isFlagSet(2)) {//画左边的边线
            x = topVector(zoom, cornerTopLeft);//获取上边缩进
            y = leftSide.scaledLength(zoom) / zoom * leftInset;
            float xr = rightVector(zoom, cornerTopRight);
            // The pattern codes are 0 for left, 2 for top, 1 for bottom and 3 for right; each line
            // receives its code just before it is drawn.
            leftSide.setPatternScale(0);
            // The length argument is width - x + xr. For example, width 100 with x 4 from a
            // top-left corner and xr 2 from rightVector gives 98.
            leftSide.draw(g, rx + x, by + y, width - x + xr, height, zoom, bounds);
        }

        if (topSide != null && isFlagSet(0)) {//画顶部的边线
            x = topSide.scaledLength(zoom) / zoom * topInset;
            y = leftVector(zoom, cornerTopLeft);//左边缩进
            float yh = 0;
            // The extension yh comes from the bottom-left corner if there is one, otherwise from
            // the bottom line, scaled by rightInset. With neither, the top line keeps height - y.
            if(cornerBottomLeft != null){
            	yh = (cornerBottomLeft.measureHeight(zoom) / zoom) * rightInset;
            } else if(bottomSide != null) {
            	yh = (bottomSide.scaledLength(zoom) / zoom) * rightInset;
            }
            topSide.setPatternScale(2);
            topSide.draw(g, rx + x, by + y, width, height - y + yh, zoom, bounds);
        }

        if (bottomSide != null && isFlagSet(3)) {
        	x = topVector(zoom, cornerBottomLeft);//获取上边缩进
            y = bottomSide.scaledLength(zoom) / zoom * rightInset;
            float xr = rightVector(zoom, cornerBottomRight);
            
            bottomSide.setPatternScale(1);
            bottomSide.draw(g, rx + x, by + height + y, width - x + xr, height, zoom, bounds);
            // Bit 1 adds a strip one bottom-line width further out (rightInset + 1). x keeps the
            // bottom-left offset unless there is neither a bottom-left corner nor a top line; in
            // that case the strip starts one bottom-line width from rx instead of at rx.
            if ((flags & 1) != 0) { //双线
                if(cornerBottomLeft == null && topSide == null){
                	x = bottomSide.scaledLength(zoom) / zoom;
                } 
                y = bottomSide.scaledLength(zoom) / zoom * (rightInset + 1);
                float ww = 0;
                // ww extends the strip past width by the right line's size times (bottomInset +
                // 2). With no right line it extends by one bottom-line width instead.
                if(rightSide != null){
                	ww = (rightSide.scaledLength(zoom) / zoom) * (bottomInset + 2);
				}else{
					ww = bottomSide.scaledLength(zoom) / zoom;
				}
                fillBox(g, rx + x, by + height + y, width + ww - x, bottomSide.scaledLength(zoom) / zoom, zoom);
            }
        }

        if (rightSide != null && isFlagSet(1)) {
        	x = rightSide.scaledLength(zoom) / zoom * bottomInset;
            y = leftVector(zoom, cornerTopRight);//左边
            float yh = 0;
            // This chooses the extension the same way as for the top line, but from the
            // bottom-right corner.
            if(cornerBottomRight != null){
            	yh = (cornerBottomRight.measureHeight(zoom) / zoom) * rightInset;
            } else if(bottomSide != null) {
            	yh = (bottomSide.scaledLength(zoom) / zoom) * rightInset;
            }
            
            rightSide.setPatternScale(3);
            rightSide.draw(g, rx + width + x, by + y, width, height - y + yh, zoom, bounds);
            
            // Bit 2 adds a strip one right-line width beyond the right line (bottomInset + 1). y
            // keeps the leftVector offset unless there is neither a top-right corner nor a left
            // line; then it becomes one right-line width. When a bottom line exists, the strip's
            // height reaches the bottom strip's outer edge.
            if ((flags & 2) != 0) {
                x = (rightSide.scaledLength(zoom) / zoom) * (bottomInset + 1);
                if(cornerTopRight == null && leftSide == null){
                	y = rightSide.scaledLength(zoom) / zoom;
                }
                float fillHeight = (bottomSide != null ? (bottomSide.scaledLength(zoom) / zoom) * (rightInset + 1) : (rightSide.scaledLength(zoom) / zoom)) - y + height;
                fillBox(g, rx + width + x, by + y, rightSide.scaledLength(zoom) / zoom, fillHeight, zoom);
            }
        }
    }

	/**
	 * 获取左边缩进
	 */
	private float leftVector(float zoom, BorderPainter corner) {
		// With a corner, the result is its measured height over zoom times (leftInset + 1).
		// Without a corner it is the left line's size times (leftInset + 1), and 0 when neither
		// exists. For example, a corner of height 6 at zoom 2 with leftInset 0 gives 3.
		float y;
		if (corner != null) {
			y = (corner.measureHeight(zoom) / zoom) * (leftInset + 1);
		} else if(leftSide == null){
			y = 0;
		}else{
			y = (leftSide.scaledLength(zoom) / zoom) * (leftInset + 1);
		}
		return y;
	}
	
	/**
	 * 获取上边缩进
	 */
	private float topVector(float zoom, BorderPainter corner) {
		// A corner contributes its width times (topInset + 1), but the top line contributes only
		// its size times topInset. So with no corner and topInset 0, the result is 0.
		float x;
		if (corner != null){
			x = (corner.measureWidth(zoom) / zoom) * (topInset + 1);
        } else if(topSide == null) {
        	x = 0;
        } else {
        	x = (topSide.scaledLength(zoom) / zoom) * topInset;
        }
		return x;
	}

	/**
	 * 获取右边缩进
	 */
	private float rightVector(float zoom, BorderPainter corner) {
		// This is the reverse of topVector: a corner contributes its width times bottomInset,
		// while the right line contributes its size times (bottomInset + 1). With bottomInset 0,
		// only a right line adds length.
		float x;
		if (corner != null){
			x = (corner.measureWidth(zoom) / zoom) * bottomInset;
        } else if(rightSide == null) {
        	x = 0;
        } else {
        	x = (rightSide.scaledLength(zoom) / zoom) * (bottomInset + 1);
        }
		return x;
	}

	public void setCornerBottomLeft(BorderPainter borderpainter) {
		cornerBottomLeft = borderpainter;
	}

	public void setLeftSide(BorderLine borderline) {
		leftSide = borderline;
        if (borderline != null) {
            borderline.setDirection(0);
        }
		
	}

	/**
	 * The unsigned shift and mask read bit i alone; for example, isFlagSet(3) on 0x7 is false.
	 */
	public boolean isFlagSet(int i) {
		return (enabledMask >>> i & 1) == 1;
	}

	public void setCornerBottomRight(BorderPainter borderpainter) {
		cornerBottomRight = borderpainter;
	}

	public void setTopSide(BorderLine borderline) {
		topSide = borderline;
        if (borderline != null) {
            borderline.setDirection(1);
        }
		
	}

	/**
	 * This overwrites the whole byte, so it also clears any bit set by setDoubleLine; call
	 * setDoubleLine afterwards if that bit is needed.
	 */
	public void setSolid(boolean solid) {
        flags = solid ? (byte)3 : (byte)0;
    }

	/**
	 * This touches only bit 2, the right-side strip. Bit 1, the bottom strip, is set only through
	 * setSolid.
	 */
	public void setDoubleLine(boolean flag) {
        flags = flag ? (byte)(flags | 2) : (byte)(flags & ~2);
	}

	public void setCornerTopRight(BorderPainter borderpainter) {
		cornerTopRight = borderpainter;
	}

	public void setBottomSide(BorderLine borderline) {
		bottomSide = borderline;
        if (borderline != null) {
            borderline.setDirection(0);
        }
		
	}
	
	@Override
    public Object clone() {
        try {
            return super.clone();
        } catch (Exception e) {
        }
        return null;
    }
	
	// ////////////////////////////////////////////////////////////////
    // ///////////////////////// Properties ///////////////////////////
    // ////////////////////////////////////////////////////////////////

    public BorderLine getBottomSide() {
        return bottomSide;
    }

    
    public BorderLine getRightSide() {
        return rightSide;
    }

    
    public BorderLine getLeftSide() {
        return leftSide;
    }

    
    public BorderLine getTopSide() {
        return topSide;
    }

    
    public float getBottomSize() {
        // Each size is the line's total length, or 0 for a missing side; it ignores enabledMask
        // and the insets.
        return bottomSide != null ? bottomSide.getTotalLength() : 0;
    }

    
    public float getLeftSize() {
        return leftSide != null ? leftSide.getTotalLength() : 0;
    }

    
    public float getTopSize() {
        return topSide != null ? topSide.getTotalLength() : 0;
    }

    
    public float getRightSize() {
        return rightSide != null ? rightSide.getTotalLength() : 0;
    }


    
    public boolean isSolid() {
        // This is true only when flags is exactly 3. setDoubleLine(false) after setSolid(true)
        // leaves 1, which is not solid.
        return flags == 3;
    }

	
}
