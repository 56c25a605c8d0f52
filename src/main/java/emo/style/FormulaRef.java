/*
 * Plain holder that pairs a FormulaToken with a start, an end and a label. Start and end are
 * stored as long but set only from int, so they stay within the int range.
 */
package emo.style;

public class FormulaRef {
    private FormulaToken formula;
    private long start;
    private long end;
    private String label;

    public FormulaToken getFormula() {
        return this.formula;
    }

    public void setStart(int start2) {
        this.start = start2;
    }

    public void setFormula(FormulaToken formula2) {
        this.formula = formula2;
    }

    public void setLabel(String label2) {
        this.label = label2;
    }

    public long getStart() {
        return this.start;
    }

    public void setEnd(int end2) {
        this.end = end2;
    }

    public long getEnd() {
        return this.end;
    }

    public String getLabel() {
        return this.label;
    }
}
