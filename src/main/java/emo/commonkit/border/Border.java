package emo.commonkit.border;

import com.android.a.a.ag;
import com.android.a.a.p;

/**
 * The border box of a paragraph (or page): four side lines in the view's own orientation, the
 * spaces between text and lines, the corners, and how the box joins its neighbours and the page
 * border. Sides snapped to the page border are left to the page border to draw.
 */
public class Border extends BorderBox2 {

    /** Space between the text and the line on each side. */
    public float topSpace;
    public float rightSpace;
    public float bottomSpace;
    public float leftSpace;

    /** Whether the box runs on into the neighbouring paragraph's box on that side. */
    public boolean joinTop;
    public boolean joinRight;
    public boolean joinBottom;
    public boolean joinLeft;

    /** Index of the line drawn between two joined boxes (the centre border). */
    public int innerLineIndex;

    /** Page border options: align paragraph borders with it, and surround header and footer. */
    public boolean snapToPage;
    public boolean snapHeader;
    public boolean snapFooter;

    public Border() {
    }

    /** A new, empty border box. */
    public static Border obtain() {
        return new Border();
    }

    /** Sets the four side lines, in the order top, right, bottom, left. */
    public void setLines(BorderLine top, BorderLine right, BorderLine bottom, BorderLine left) {
        setSides(left, right, bottom, top);
    }

    /**
     * Sets the spaces between text and lines (top, right, bottom, left); filled boxes get the
     * shadow strips along the bottom and right sides.
     */
    public void setSpacing(boolean filled, float top, float right, float bottom, float left) {
        this.topSpace = top;
        this.rightSpace = right;
        this.bottomSpace = bottom;
        this.leftSpace = left;
        setSolid(filled);
    }

    /** Sets the corner offsets, in the order left, bottom, right, top. */
    public void setOutsets(float left, float bottom, float right, float top) {
        setInsets(left, bottom, right, top);
    }

    /** Shows or hides the shadow along the bottom and right sides. */
    public void setShadow(boolean shadow) {
        setSolid(shadow);
    }

    public BorderLine getTopLine() {
        return topSide;
    }

    public BorderLine getRightLine() {
        return rightSide;
    }

    public BorderLine getBottomLine() {
        return bottomSide;
    }

    public BorderLine getLeftLine() {
        return leftSide;
    }

    public void setTopLine(BorderLine line) {
        setTopSide(line);
    }

    public void setRightLine(BorderLine line) {
        setRightSide(line);
    }

    public void setBottomLine(BorderLine line) {
        setBottomSide(line);
    }

    public void setLeftLine(BorderLine line) {
        setLeftSide(line);
    }

    public float getTopLineWidth() {
        return getTopSize();
    }

    public float getRightLineWidth() {
        return getRightSize();
    }

    public float getBottomLineWidth() {
        return getBottomSize();
    }

    public float getLeftLineWidth() {
        return getLeftSize();
    }

    /** The width at zoom of the line on side 0 left, 1 right, 2 top or 3 bottom; 0 without one. */
    public float getLineWidth(int side, float zoom) {
        BorderLine line;
        switch (side) {
            case 0:
                line = leftSide;
                break;
            case 1:
                line = rightSide;
                break;
            case 2:
                line = topSide;
                break;
            case 3:
                line = bottomSide;
                break;
            default:
                line = null;
                break;
        }
        return line == null ? 0.0F : line.scaledLength(zoom);
    }

    // A snapped side is merged into the page border: it is not drawn by this box.

    public void setLeftSnapped(boolean snapped) {
        setFlag(0, !snapped);
    }

    public void setRightSnapped(boolean snapped) {
        setFlag(1, !snapped);
    }

    public void setTopSnapped(boolean snapped) {
        setFlag(2, !snapped);
    }

    public void setBottomSnapped(boolean snapped) {
        setFlag(3, !snapped);
    }

    public boolean isLeftSnapped() {
        return !isFlagSet(0);
    }

    public boolean isRightSnapped() {
        return !isFlagSet(1);
    }

    public boolean isTopSnapped() {
        return !isFlagSet(2);
    }

    public boolean isBottomSnapped() {
        return !isFlagSet(3);
    }

    /** Paints the box around (x, y, width, height) at zoom. */
    public void paint(p g, float x, float y, float width, float height, float zoom, ag clip) {
        draw(g, x, y, width, height, zoom, clip);
    }

    /** Drops the lines, corners, spaces and joins. */
    public void clear() {
        reset();
        topSpace = rightSpace = bottomSpace = leftSpace = 0.0F;
        joinTop = joinRight = joinBottom = joinLeft = false;
        innerLineIndex = 0;
    }
}
