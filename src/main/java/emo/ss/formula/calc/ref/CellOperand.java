package emo.ss.formula.calc.ref;

/**
 * One cell that a formula refers to: its position, the absolute flags of row and column, and
 * whether it came from inside a defined name. FormulaUtil.buildOperands collects the same
 * references as FormulaRecalc.CellRef and its subclasses, which the recalculation reads.
 */
public class CellOperand {
    public int row;
    public int column;
    public boolean rowAbsolute;
    public boolean columnAbsolute;
    /** True when the reference was reached through a defined name. */
    public boolean nested;

    public CellOperand(int row, int column) {
        this.row = row;
        this.column = column;
    }

    /** 1 for a single cell, 2 for a range, 3 for a range across several sheets. */
    public int getDimension() {
        return 1;
    }

}
