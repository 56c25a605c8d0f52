/*
 * Mutable border record that holds two layers of data. The first is numbered line slots: line1 to
 * line8 colour, width and style, plus short arrays, offsets and switches. The second is named
 * table sides (top, left, bottom, right, inside lines, diagonals) with private layout values and
 * page options. syncSidesFromLines copies the numbered slots into the named sides, count tallies
 * the sides that are set, and clone builds a copy with its own arrays. reset and release each
 * clear a different subset of fields, so reuse must call the one that matches the data that was
 * written.
 */
package emo.style;

import com.android.a.a.g;

public class BorderStyle {
    /**
     * Numbered line slots: within this class only reset and clone write them, and they reach the
     * named sides only through syncSidesFromLines.
     */
    public g line1Color;
    /**
     * syncSidesFromLines reads this as the top side's style.
     */
    public int line1Index;
    public float line1Width;
    public int line1Style;
    public g line2Color;
    public float line2Width;
    public int line2Style;
    public g line3Color;
    public float line3Width;
    public int line3Style;
    public g line4Color;
    public float line4Width;
    public int line4Style;
    public g line5Color;
    public float line5Width;
    public int line5Style;
    public g line6Color;
    public float line6Width;
    public int line6Style;
    public g line7Color;
    public float line7Width;
    public int line7Style;
    public g line8Color;
    public float line8Width;
    public int line8Style;
    /**
     * clone gives the copy its own array for each of these, and reset sets them to null; release
     * leaves them alone.
     */
    public short[] xValues;
    public short[] yValues;
    public short[] zValues;
    public short[] indexValues;
    public short[] orderValues;
    /**
     * Cleared to 0 by reset and copied by clone; release leaves them unchanged.
     */
    public float offsetLeft;
    public float offsetTop;
    public float offsetRight;
    public float offsetBottom;
    /**
     * The only switch that both reset and release clear; hasShading reports it.
     */
    public boolean filled;
    public boolean showTop;
    public boolean showLeft;
    public boolean showBottom;
    public boolean showRight;
    public boolean dashed;
    public boolean bold;

    /**
     * Zeroes or nulls the numbered-line fields it lists, the five arrays, the offsets and all
     * seven switches. The named sides, the private layout values and the page options keep their
     * values; release clears the first two.
     */
    public void reset() {
        this.xValues = null;
        this.line1Index = 0;
        this.line1Color = null;
        this.line1Width = 0.0f;
        this.yValues = null;
        this.line1Style = 0;
        this.line2Color = null;
        this.line2Width = 0.0f;
        this.zValues = null;
        this.line2Style = 0;
        this.line3Color = null;
        this.line3Width = 0.0f;
        this.indexValues = null;
        this.line3Style = 0;
        this.line4Color = null;
        this.line4Width = 0.0f;
        this.orderValues = null;
        this.line6Style = 0;
        this.line7Color = null;
        this.line7Width = 0.0f;
        this.line7Style = 0;
        this.line8Color = null;
        this.line8Width = 0.0f;
        this.filled = false;
        this.offsetLeft = 0.0f;
        this.offsetTop = 0.0f;
        this.offsetRight = 0.0f;
        this.offsetBottom = 0.0f;
        this.line8Style = 0;
        this.showTop = false;
        this.showLeft = false;
        this.showBottom = false;
        this.showRight = false;
        this.dashed = false;
        this.bold = false;
    }

    /**
     * Arrays are duplicated while every g value is the same reference in both objects.
     */
    @Override
    public Object clone() {
        BorderStyle p = new BorderStyle();
        short[] sArr = this.xValues;
        p.xValues = sArr == null ? null : (short[]) sArr.clone();
        short[] sArr2 = this.yValues;
        p.yValues = sArr2 == null ? null : (short[]) sArr2.clone();
        short[] sArr3 = this.zValues;
        p.zValues = sArr3 == null ? null : (short[]) sArr3.clone();
        short[] sArr4 = this.indexValues;
        p.indexValues = sArr4 == null ? null : (short[]) sArr4.clone();
        short[] sArr5 = this.orderValues;
        p.orderValues = sArr5 == null ? null : (short[]) sArr5.clone();
        p.offsetLeft = this.offsetLeft;
        p.offsetTop = this.offsetTop;
        p.offsetRight = this.offsetRight;
        p.offsetBottom = this.offsetBottom;
        p.filled = this.filled;
        p.line1Index = this.line1Index;
        p.line1Color = this.line1Color;
        p.line1Width = this.line1Width;
        p.line1Style = this.line1Style;
        p.line2Color = this.line2Color;
        p.line2Width = this.line2Width;
        p.line2Style = this.line2Style;
        p.line3Color = this.line3Color;
        p.line3Width = this.line3Width;
        p.line3Style = this.line3Style;
        p.line4Color = this.line4Color;
        p.line4Width = this.line4Width;
        p.line4Style = this.line4Style;
        p.line5Color = this.line5Color;
        p.line5Width = this.line5Width;
        p.line5Style = this.line5Style;
        p.line6Color = this.line6Color;
        p.line6Width = this.line6Width;
        p.line6Style = this.line6Style;
        p.line7Color = this.line7Color;
        p.line7Width = this.line7Width;
        p.line7Style = this.line7Style;
        p.line8Color = this.line8Color;
        p.line8Width = this.line8Width;
        p.line8Style = this.line8Style;
        p.showTop = this.showTop;
        p.showLeft = this.showLeft;
        p.showBottom = this.showBottom;
        p.showRight = this.showRight;
        p.dashed = this.dashed;
        p.bold = this.bold;
        p.distanceFrom = this.distanceFrom;
        p.applyToFirstPage = this.applyToFirstPage;
        p.applyToOtherPage = this.applyToOtherPage;
        p.inFront = this.inFront;
        p.alignWithTableSection = this.alignWithTableSection;
        p.surroundHeader = this.surroundHeader;
        p.surroundFooter = this.surroundFooter;
        // The private sides and layout fields are copied by copySidesTo, so clone lists only the
        // public fields itself.
        copySidesTo(p);
        return p;
    }

    /**
     * Page border options of a section: where the distances are measured from (0 text, 1 page
     * edge), which pages get the border, whether it is drawn in front of the text, and whether it
     * aligns with tables and surrounds the header and footer.
     */
    public int distanceFrom;
    /**
     * Like distanceFrom, these page options are copied by clone and left unchanged by both reset
     * and release.
     */
    public boolean applyToFirstPage;
    public boolean applyToOtherPage;
    public boolean inFront;
    public boolean alignWithTableSection;
    public boolean surroundHeader;
    public boolean surroundFooter;

    /*
     * Table cell and table borders: for each side, the inner horizontal and vertical lines and
     * the two diagonals a line style, width and colour, and the cell's margins, paddings,
     * alignment and text flow. A style of -1 means the side is not set.
     */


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


    /**
     * Private layout values: inside this class only setAlignment, release and copySidesTo write
     * them. A new instance therefore keeps attrIndex at -1 and the rest at 0 or false until values
     * are copied in.
     */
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

    /**
     * Reads the same flag as filled, so reset and release both turn shading off.
     */
    public boolean hasShading() {
        return filled;
    }

    /** Clears every side back to "not set" so that the object can be reused. */
    public void release() {
        // Also zeroes filled and the private layout values. The numbered lines, arrays, offsets,
        // other switches and page options keep their values; reset clears most of these except the
        // page options.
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

    /** Copies the table sides, margins, paddings and layout values into another style. */
    private void copySidesTo(BorderStyle p) {
        // The g references are copied as they are, so both styles point at the same g objects.
        p.topStyle = topStyle; p.topWidth = topWidth; p.topColor = topColor;
        p.leftStyle = leftStyle; p.leftWidth = leftWidth; p.leftColor = leftColor;
        p.bottomStyle = bottomStyle; p.bottomWidth = bottomWidth; p.bottomColor = bottomColor;
        p.rightStyle = rightStyle; p.rightWidth = rightWidth; p.rightColor = rightColor;
        p.insideHStyle = insideHStyle; p.insideHWidth = insideHWidth; p.insideHColor = insideHColor;
        p.insideVStyle = insideVStyle; p.insideVWidth = insideVWidth; p.insideVColor = insideVColor;
        p.diagDownStyle = diagDownStyle; p.diagDownWidth = diagDownWidth; p.diagDownColor = diagDownColor;
        p.diagUpStyle = diagUpStyle; p.diagUpWidth = diagUpWidth; p.diagUpColor = diagUpColor;
        p.attrIndex = attrIndex; p.flags = flags; p.layoutMode = layoutMode; p.alignment = alignment;
        p.textFlow = textFlow; p.textDirection = textDirection;
        p.leftMargin = leftMargin; p.rightMargin = rightMargin; p.topMargin = topMargin; p.bottomMargin = bottomMargin;
        p.leftPadding = leftPadding; p.rightPadding = rightPadding; p.topPadding = topPadding; p.bottomPadding = bottomPadding;
        p.leftIndent = leftIndent; p.percentSpan = percentSpan; p.laidOut = laidOut;
    }

    /**
     * Fills the named sides from the numbered lines, as the table attribute models store them:
     * top line1Index/line1Color/line1Width, bottom line1Style/line2Color/line2Width, left
     * line2Style/line3Color/line3Width, right line3Style/line4Color/line4Width, diagonal down
     * line5Style/line6Color/line6Width, diagonal up line4Style/line5Color/line5Width, inside
     * horizontal line6Style/line7Color/line7Width and inside vertical line7Style/line8Color/
     * line8Width. Returns this style.
     */
    public BorderStyle syncSidesFromLines() {
        // Each side takes the previous slot's style with the next slot's colour and width; for
        // example, bottom takes line1Style with line2Color and line2Width. Top is the exception
        // and uses line1Index as its style.
        topStyle = line1Index; topColor = line1Color; topWidth = line1Width;
        bottomStyle = line1Style; bottomColor = line2Color; bottomWidth = line2Width;
        leftStyle = line2Style; leftColor = line3Color; leftWidth = line3Width;
        rightStyle = line3Style; rightColor = line4Color; rightWidth = line4Width;
        diagDownStyle = line5Style; diagDownColor = line6Color; diagDownWidth = line6Width;
        diagUpStyle = line4Style; diagUpColor = line5Color; diagUpWidth = line5Width;
        insideHStyle = line6Style; insideHColor = line7Color; insideHWidth = line7Width;
        insideVStyle = line7Style; insideVColor = line8Color; insideVWidth = line8Width;
        return this;
    }

    /** How many sides of the cell or range borders are set (a style other than -1); 0 for an empty style. */
    public int count() {
        // Example: a new instance counts 0. After syncSidesFromLines with untouched line fields,
        // every style becomes 0 and the count is 8, because only -1 means unset.
        int[] styles = { topStyle, leftStyle, bottomStyle, rightStyle, insideHStyle, insideVStyle, diagDownStyle,
                diagUpStyle };
        int n = 0;
        for (int i = 0; i < styles.length; i++) {
            if (styles[i] != -1) {
                n++;
            }
        }
        return n;
    }
}
