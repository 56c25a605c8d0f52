package app.shape.edit;

/**
 * Holds a cell range given by start and end row and column, a border and fill style, and four
 * margins. The constructor passes rows, cols and bits straight to the superclass, and none of the
 * fields here are set from them. Ints default to 0 and margins to 0.0 until a setter runs.
 */
public class CellFrame extends com.android.a.a.e.e {
    private int rowStart;
    private int colStart;
    private int rowEnd;
    private int colEnd;
    private int borderStyle;
    private int fillStyle;
    private double leftMargin;
    private double topMargin;
    private double rightMargin;
    private double bottomMargin;

    public CellFrame(int rows, int cols, int bits) {
        super(rows, cols, bits);
    }

    public void setLeftMargin(double leftMargin) {
        this.leftMargin = leftMargin;
    }

    public double getTopMargin() {
        return topMargin;
    }

    public void setTopMargin(double topMargin) {
        this.topMargin = topMargin;
    }

    public double getRightMargin() {
        return rightMargin;
    }

    public void setRightMargin(double rightMargin) {
        this.rightMargin = rightMargin;
    }

    public double getLeftMargin() {
        return leftMargin;
    }

    public double getBottomMargin() {
        return bottomMargin;
    }

    public void setBottomMargin(double bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    public int getRowStart() {
        return this.rowStart;
    }

    public int getColStart() {
        return this.colStart;
    }

    public int getRowEnd() {
        return this.rowEnd;
    }

    public int getColEnd() {
        return this.colEnd;
    }

    public int getBorderStyle() {
        return this.borderStyle;
    }

    public int getFillStyle() {
        return this.fillStyle;
    }

    /**
     * Nothing here orders start against end, so a start past the end is stored as given.
     */
    public void setRowStart(int rowStart) {
        this.rowStart = rowStart;
    }

    public void setColStart(int colStart) {
        this.colStart = colStart;
    }

    public void setRowEnd(int rowEnd) {
        this.rowEnd = rowEnd;
    }

    public void setColEnd(int colEnd) {
        this.colEnd = colEnd;
    }

    public void setBorderStyle(int borderStyle) {
        this.borderStyle = borderStyle;
    }

    public void setFillStyle(int fillStyle) {
        this.fillStyle = fillStyle;
    }
}
