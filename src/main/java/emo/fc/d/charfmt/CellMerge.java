package emo.fc.d.charfmt;

/**
 * The vertical merge flags of one table cell as the DOC reader takes them from the row
 * definition (MS-DOC TC80 in sprmTDefTable): merged is fVertMerge, continued is fVertRestart (the
 * cell opens a merged range that continues into the rows below). BorderPool lines up the cell
 * edges of consecutive rows with them: a merged cell that is not a restart follows the cell above.
 */
public class CellMerge {
    /** The cell belongs to a vertically merged range (TC80 fVertMerge). */
    public boolean merged;
    /** The cell starts the vertically merged range (TC80 fVertRestart). */
    public boolean continued;
}
