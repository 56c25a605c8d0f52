package app.table.model;

import com.android.a.a.g;

/**
 * The border and format of a table cell (or of the whole table): for each side, the inner
 * horizontal and vertical lines and the two diagonals a line style, width and colour, and the
 * cell's margins, paddings, alignment and text flow. A style of -1 means the side is not set.
 */
public class BorderStyle {

    public int topStyle = -1;
    public float topWidth;
    public g topColor;

    public int leftStyle = -1;
    public float leftWidth;
    public g leftColor;

    public int bottomStyle = -1;
    public float bottomWidth;
    public g bottomColor;

    public int rightStyle = -1;
    public float rightWidth;
    public g rightColor;

    /** Lines between the rows of a range (inside horizontal). */
    public int insideHStyle = -1;
    public float insideHWidth;
    public g insideHColor;

    /** Lines between the columns of a range (inside vertical). */
    public int insideVStyle = -1;
    public float insideVWidth;
    public g insideVColor;

    /** Diagonal from the top left to the bottom right corner. */
    public int diagDownStyle = -1;
    public float diagDownWidth;
    public g diagDownColor;

    /** Diagonal from the bottom left to the top right corner. */
    public int diagUpStyle = -1;
    public float diagUpWidth;
    public g diagUpColor;

    /** The cell area is filled (has shading). */
    public boolean filled;

    private int attrIndex = -1;
    private int flags;
    private int layoutMode;
    private int alignment;
    private byte textFlow;
    private byte textDirection;
    private float leftMargin;
    private float rightMargin;
    private float topMargin;
    private float bottomMargin;
    private float leftPadding;
    private float rightPadding;
    private float topPadding;
    private float bottomPadding;
    private float leftIndent;
    private boolean percentSpan;
    private boolean laidOut;

    public int getAttrIndex() {
        return attrIndex;
    }

    public int getFlags() {
        return flags;
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public byte getTextFlow() {
        return textFlow;
    }

    public byte getTextDirection() {
        return textDirection;
    }

    public float getLeftMargin() {
        return leftMargin;
    }

    public float getRightMargin() {
        return rightMargin;
    }

    public float getTopMargin() {
        return topMargin;
    }

    public float getBottomMargin() {
        return bottomMargin;
    }

    public float getLeftPadding() {
        return leftPadding;
    }

    public float getRightPadding() {
        return rightPadding;
    }

    public float getTopPadding() {
        return topPadding;
    }

    public float getBottomPadding() {
        return bottomPadding;
    }

    public float getLeftIndent() {
        return leftIndent;
    }

    /** The cell width is given as a percentage of the table width. */
    public boolean isPercentSpan() {
        return percentSpan;
    }

    public boolean isLaidOut() {
        return laidOut;
    }

    public boolean hasShading() {
        return filled;
    }

    /** Clears every side back to "not set" so that the object can be reused. */
    public void release() {
        topStyle = leftStyle = bottomStyle = rightStyle = -1;
        insideHStyle = insideVStyle = diagDownStyle = diagUpStyle = -1;
        topWidth = leftWidth = bottomWidth = rightWidth = 0.0F;
        insideHWidth = insideVWidth = diagDownWidth = diagUpWidth = 0.0F;
        topColor = leftColor = bottomColor = rightColor = null;
        insideHColor = insideVColor = diagDownColor = diagUpColor = null;
        filled = false;
        attrIndex = -1;
        flags = 0;
        layoutMode = 0;
        alignment = 0;
        textFlow = 0;
        textDirection = 0;
        leftMargin = rightMargin = topMargin = bottomMargin = 0.0F;
        leftPadding = rightPadding = topPadding = bottomPadding = 0.0F;
        leftIndent = 0.0F;
        percentSpan = false;
        laidOut = false;
    }
}
