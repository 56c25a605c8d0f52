package emo.api.table.model;

import com.android.a.a.g;

/**
 * The cell properties of a table or of one of its style parts as a reader collects them (Word
 * tcPr / tblBorders / tcMar): borders of the four sides and of the inside lines, margins, vertical
 * alignment, shading and wrapping. Each value counts only while its has* flag is set.
 */
public class CellAttributes {

    public boolean hasTopBorder;
    public int topBorderStyle;
    /** width in points */
    public float topBorderWidth;
    public g topBorderColor;

    public boolean hasLeftBorder;
    public int leftBorderStyle;
    public float leftBorderWidth;
    public g leftBorderColor;

    public boolean hasBottomBorder;
    public int bottomBorderStyle;
    public float bottomBorderWidth;
    public g bottomBorderColor;

    public boolean hasRightBorder;
    public int rightBorderStyle;
    public float rightBorderWidth;
    public g rightBorderColor;

    public boolean hasInsideHBorder;
    public int insideHBorderStyle;
    public float insideHBorderWidth;
    public g insideHBorderColor;

    public boolean hasInsideVBorder;
    public int insideVBorderStyle;
    public float insideVBorderWidth;
    public g insideVBorderColor;

    /** margins in the reader's units (twips * 50 / 20) */
    public boolean hasTopMargin;
    public int topMargin;
    public boolean hasLeftMargin;
    public int leftMargin;
    public boolean hasBottomMargin;
    public int bottomMargin;
    public boolean hasRightMargin;
    public int rightMargin;

    /** 0 = top, 1 = centre, 2 = bottom */
    public boolean hasVerticalAlign;
    public int verticalAlign;

    /** index of the shading attribute set, -1 for none */
    public boolean hasShading;
    public int shading = -1;

    public boolean hasWrapText;
    public boolean wrapText = true;
}
