package emo.fc.oox.notes;

/**
 * A table style: the properties of the whole table and of each conditional part (tblStylePr),
 * with the band sizes. A part that the style does not define stays null.
 */
public class PropertyGroups {

    public PropertySet wholeTable = new PropertySet();
    public PropertySet firstRow;
    public PropertySet lastRow;
    public PropertySet firstCol;
    public PropertySet lastCol;
    public PropertySet band1Vert;
    public PropertySet band2Vert;
    public PropertySet band1Horz;
    public PropertySet band2Horz;
    /** The top right cell. */
    public PropertySet neCell;
    /** The top left cell. */
    public PropertySet nwCell;
    /** The bottom right cell. */
    public PropertySet seCell;
    /** The bottom left cell. */
    public PropertySet swCell;

    /** Rows in one horizontal band. */
    public int rowBandSize = 1;
    /** Columns in one vertical band. */
    public int colBandSize = 1;

    /** Drops every part, so that the style holds nothing. */
    public void clearAll() {
        wholeTable = null;
        firstRow = lastRow = firstCol = lastCol = null;
        band1Vert = band2Vert = band1Horz = band2Horz = null;
        neCell = nwCell = seCell = swCell = null;
    }
}
