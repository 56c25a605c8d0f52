package emo.formula.engine;

/**
 * The context a cell's content is measured in: the line height of the cell's text (see
 * TableCellView2.computeContentBounds, which ignores a line height below 1).
 */
public class CellContext {

    /** The height of one text line of the cell. */
    private float lineHeight;

    public CellContext(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }
}
