package emo.ss.formula.calc.ref;

/**
 * A cell or range in another book, known only by its index in the book's external reference
 * table.
 */
public class ExternalOperand extends AreaOperand {
    public int refIndex;

    public ExternalOperand(int refIndex, int row, int column, int endRow, int endColumn) {
        super(row, column, endRow, endColumn);
        this.refIndex = refIndex;
    }
}
