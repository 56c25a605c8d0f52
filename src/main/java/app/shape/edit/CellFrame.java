/*
 * Stores a cell range, border and fill style numbers, four margins and the placement of a cached
 * image of a shape, with one plain getter and setter per field and no validation. Only the image
 * width and height carry logic. Until a non-negative size is set for either, it falls back to the
 * superclass's value, so callers can read a usable size before any size has been recorded.
 */
package app.shape.edit;

public class CellFrame extends com.android.a.a.e.e {
    /**
     * These are the cell range bounds. The setters accept any int, and nothing here keeps a start
     * at or below its end.
     */
    private int rowStart;
    private int colStart;
    private int rowEnd;
    private int colEnd;
    private int borderStyle;
    private int fillStyle;
    /**
     * These margins are held as doubles, separate from the integer margins marginX and marginY of
     * the cached image.
     */
    private double leftMargin;
    private double topMargin;
    private double rightMargin;
    private double bottomMargin;

    /**
     * All three arguments go unchanged to the superclass constructor. Every field here starts at
     * zero except imageWidth and imageHeight, which start at -1.
     */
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

    // ------------------------------------------------------------------ placement of a cached image
    // A shape drawn into this image once is drawn again from it: the image covers the shape's
    // bounds at (imageX, imageY) in device pixels with a margin on each side, for the scale and
    // the view offset it was drawn at.

    private int imageX;
    private int imageY;
    /**
     * -1 marks an unset size, and the getters treat any negative value the same way. Zero counts
     * as a real size.
     */
    private int imageWidth = -1;
    private int imageHeight = -1;
    private int marginX;
    private int marginY;
    private double offsetX;
    private double offsetY;
    private double scaleX;
    private double scaleY;

    public int getImageX() {
        return imageX;
    }

    public void setImageX(int imageX) {
        this.imageX = imageX;
    }

    public int getImageY() {
        return imageY;
    }

    public void setImageY(int imageY) {
        this.imageY = imageY;
    }

    /** The width of the shape's bounds in the image; the image's own width until one is set. */
    @Override
    public int getImageWidth() {
        // Example: while imageWidth is still -1, the superclass's width is returned. After
        // setImageWidth(40) the result is 40, and a later setImageWidth(-5) brings the fallback
        // back.
        return imageWidth < 0 ? super.getImageWidth() : imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    @Override
    public int getImageHeight() {
        // This uses the same fallback as the width: a negative imageHeight defers to the
        // superclass's height, and setting it to 0 makes this return 0.
        return imageHeight < 0 ? super.getImageHeight() : imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public int getMarginX() {
        return marginX;
    }

    public void setMarginX(int marginX) {
        this.marginX = marginX;
    }

    public int getMarginY() {
        return marginY;
    }

    public void setMarginY(int marginY) {
        this.marginY = marginY;
    }

    public double getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(double offsetX) {
        this.offsetX = offsetX;
    }

    public double getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(double offsetY) {
        this.offsetY = offsetY;
    }

    public double getScaleX() {
        return scaleX;
    }

    public void setScaleX(double scaleX) {
        this.scaleX = scaleX;
    }

    public double getScaleY() {
        return scaleY;
    }

    public void setScaleY(double scaleY) {
        this.scaleY = scaleY;
    }
}
