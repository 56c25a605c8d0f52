package emo.ss.formula.calc.ref;

/** A rectangular range that a formula refers to, on the formula's own sheet. */
public class AreaOperand extends CellOperand {
    public int endRow;
    public int endColumn;
    public boolean endRowAbsolute;
    public boolean endColumnAbsolute;

    public AreaOperand(int row, int column, int endRow, int endColumn) {
        super(row, column);
        this.endRow = endRow;
        this.endColumn = endColumn;
    }

    @Override
    public int getDimension() {
        return 2;
    }

}
