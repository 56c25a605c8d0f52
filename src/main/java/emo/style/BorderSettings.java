package emo.style;

/**
 * Border settings. The shared instance (getInstance) holds the border pen that the border tools
 * draw with: width and line style, kept apart for the text apps' tables and for the other apps.
 * A cell view's own instance describes its border at the start and end side of a run: line type
 * and width, which the table layout compares with the neighbour's (RowSearch.compareBorders).
 */
public class BorderSettings {
    private static BorderSettings instance;

    /** Line type and width of the border at the start side. */
    public int startType;
    public float startWidth;
    /** Line type and width of the border at the end side. */
    public int endType;
    public float endWidth;

    // choice: a single line of half a point as the starting pen, style -1 meaning "no pen"
    private float tableBorderWidth = 0.5F;
    private int tableBorderStyle = 1;
    private float borderWidth = 0.5F;
    private int borderStyle = 1;

    public BorderSettings() {
    }

    public BorderSettings(int startType, float startWidth, int endType, float endWidth) {
        this.startType = startType;
        this.startWidth = startWidth;
        this.endType = endType;
        this.endWidth = endWidth;
    }

    /** The shared border pen. */
    public static synchronized BorderSettings getInstance() {
        if (instance == null) {
            instance = new BorderSettings();
        }
        return instance;
    }

    /** Pen width of table borders in the text apps (points). */
    public float getTableBorderWidth() {
        return tableBorderWidth;
    }

    public void setTableBorderWidth(float width) {
        this.tableBorderWidth = width;
    }

    /** Pen line style of table borders in the text apps; -1 when none is chosen. */
    public int getTableBorderStyle() {
        return tableBorderStyle;
    }

    public void setTableBorderStyle(int style) {
        this.tableBorderStyle = style;
    }

    /** Pen width of borders in the other apps (points). */
    public float getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(float width) {
        this.borderWidth = width;
    }

    /** Pen line style of borders in the other apps; -1 when none is chosen. */
    public int getBorderStyle() {
        return borderStyle;
    }

    public void setBorderStyle(int style) {
        this.borderStyle = style;
    }
}
